/*
 * Shows and edits one query table's correlation name, beside a read-only field holding the
 * qualified name of the table's data source table. The constructor builds the widgets, lays them
 * out and then runs the empty state hook, but it fills no text. The fields are loaded only when
 * setTable calls doDataExchange(false). setTable first writes the name field back into the table
 * it is leaving, then swaps m_table and loads from the new table, so an edit is kept before the
 * reference changes.
 */
package com.ralnoro.query.wa;

import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.datasources.SqlProperties;
import com.ralnoro.query.models.FixedLengthPlainDocument;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.visuals.QueryComponentInterface;
import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  Property view for a query table.
 */

public class TablePropertyView extends javax.swing.JPanel
                               implements QueryComponentInterface
{
    /**
     * Table reflected by the view. setTable may set it to null, and then each data exchange
     * returns at once and the panel is disabled.
     */
    protected Table m_table;

    /**
     * The user types the correlation name here. Its length is capped by the table's SQL
     * properties.
     */
    protected JTextField m_nameText;
    protected JTextField m_underlyingTableText;

    private WAdminResource bundle = WAdminResource.getBundle(TablePropertyView.class);

    //=====================================================================
    // Initialization methods
    //=====================================================================
    TablePropertyView(Table table)
    {
        super();

        // Must be assigned before _initialize, because _initialize reads the table's SQL
        // properties to size the name field.
        m_table = table;

        _initialize();
        _layoutWidgets();
        _setState();
    }

    /**
     *  Set the table to reflect in this view.
     */
    public void setTable(Table table)
    {
        // Save data for the selected attribute into the Table before it gets overwritten.
        //
        doDataExchange(true);
            
        // Reassigned only after the save above, so the old table gets the pending edit and the new
        // table does not.
        m_table = table;
        
        //  Display data for the newly selected attribute
        //
        doDataExchange(false);

        if( m_table == null ) {
            setEnabled(false);
        }
        else {
            setEnabled(true);
        }
        // The two text fields are toggled directly, because Container.setEnabled does not pass
        // down to child components.
        m_nameText.setEnabled(m_table != null);
        m_underlyingTableText.setEnabled(m_table != null);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.query.visuals.QueryComponentInterface#closing()
     */
    public void closing()
    {
    }

    /* (non-Javadoc)
     * @see com.ralnoro.query.visuals.QueryComponentInterface#validateInput()
     */
    public boolean validateInput()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.query.visuals.QueryComponentInterface#doDataExchange(boolean)
     */
    public void doDataExchange(boolean bSaveToModel)
    {
        // With no table there is nothing to read from or write to, so both directions do nothing.
        if( m_table == null ) {
            return;
        }
        
        if( bSaveToModel ) {
            // Blank input is stored as null. For example, "  " and "" both clear the name, and "
            // t1 " is saved as "t1".
            String strCorrelationName = m_nameText.getText();
            
            if( strCorrelationName != null ) {
                strCorrelationName = strCorrelationName.trim();
            }
            
            if( strCorrelationName != null && strCorrelationName.length() == 0 ) {
                strCorrelationName = null;
            }
                
            // The model is written only when the value differs. QueryUtils.equals is used because
            // strCorrelationName may be null here.
            if( !QueryUtils.equals(strCorrelationName, m_table.getCorrelationName()) ) {
                m_table.setCorrelationName(strCorrelationName);
            }
        }
        else {
            m_nameText.setText(m_table.getCorrelationName());
            // Read-only display of where the table comes from. It is refreshed on each load and
            // never saved back.
            m_underlyingTableText.setText(m_table.getDataSourceTable().getQualifiedName());
        }
    }

    /**
     *  Initialize the data fields for this panel
     */
    protected void _initialize()
    {
        // Maximum string length
        int maxStrLength = _getSqlProperties().getMaxTableNameLength();

        // Create name widget
        m_nameText = new JTextField();
        // The document limits typed text to the maximum table name length that _getSqlProperties
        // reports.
        m_nameText.setDocument(new FixedLengthPlainDocument(maxStrLength));
        // Preferred width of 28 columns. The layout can still stretch the field horizontally.
        m_nameText.setColumns(28);

        // Create underlying table text widget
        m_underlyingTableText = new JTextField();
        // Not editable, because doDataExchange never saves this field to the model.
        m_underlyingTableText.setEditable(false);

        // Initialize the enable state for the panel's components.
        if( m_table == null )
            setEnabled(false);
    }

    /**
     * Depends on m_table being non-null, since it dereferences the table directly.
     */
    protected SqlProperties _getSqlProperties()
    {
        return m_table.getSqlProperties();
    }

    /**
     *  Layout the widgets in a column.
     */
    protected void _layoutWidgets()
    {
        // Grid row index. It goes up after each label and field pair.
        int row = 0;

        GridBagLayout  gridBagLayout  = new GridBagLayout();
        setLayout(gridBagLayout);

        // Widget for name
        JLabel label = new JLabel(bundle.getString("Table.Label.CorrelationName.txt"));
        
        // Labels go in column 0 at their natural size. Their right inset of 8 separates them from
        // the fields.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(8,2,0,8);
        gridBagLayout.setConstraints(label, gbc);
        add(label);

        gbc = new GridBagConstraints();
        gbc.gridx   = 1;
        gbc.gridy   = row;
        // weightx 1.0 gives this column all the extra width, so the fields stretch and the labels
        // stay fixed.
        gbc.weightx = 1.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill    = GridBagConstraints.HORIZONTAL;
        gbc.insets  = new Insets(8,0,0,0);
        gridBagLayout.setConstraints(m_nameText, gbc);
        add(m_nameText);

        row++;
        label = new JLabel(bundle.getString("Table.Label.UnderlyingTable.txt"));

        gbc = new GridBagConstraints();
        gbc.gridx   = 0;
        gbc.gridy   = row;
        gbc.anchor  = GridBagConstraints.WEST;
        gbc.fill    = GridBagConstraints.NONE;
        gbc.insets  = new Insets(8,2,0,8);
        gridBagLayout.setConstraints(label, gbc);
        add(label);

        gbc = new GridBagConstraints();
        gbc.gridx   = 1;
        gbc.gridy   = row;
        gbc.weightx = 1.0;
        gbc.anchor  = GridBagConstraints.EAST;
        gbc.fill    = GridBagConstraints.HORIZONTAL;
        gbc.insets  = new Insets(8,0,0,0);
        gridBagLayout.setConstraints(m_underlyingTableText, gbc);
        add(m_underlyingTableText);

        // Dummy panel (for Java layout voodoo)
        //
        row++;

        // The filler row spans both columns and takes all the spare vertical space (weighty 1.0).
        // This holds the two rows at the top instead of letting them center.
        JPanel dummy = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx   = 0;
        gbc.gridy   = row;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor  = GridBagConstraints.WEST;
        gbc.fill    = GridBagConstraints.BOTH;
        gridBagLayout.setConstraints(dummy, gbc);
        add(dummy);
    }

    /**
     *  Set the enable state of the panel's components.
     */
    protected void _setState()
    {
    }
    
}
