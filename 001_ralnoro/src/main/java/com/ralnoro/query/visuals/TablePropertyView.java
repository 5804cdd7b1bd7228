/*
 * Shows a Table's correlation name in an editable text field and the qualified name of its data
 * source table in a read-only field, laid out as two label-and-field rows above a filler panel.
 * doDataExchange moves values both ways: false loads the fields from the table, and true trims the
 * typed name, turns an empty result into null and stores it only when it differs. setTable saves
 * edits into the current table before switching, so typed text is not lost when another table is
 * shown.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.datasources.SqlProperties;
import com.ralnoro.query.models.FixedLengthPlainDocument;
import com.ralnoro.query.models.Table;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * TablePropertyView is a GUI component used to display the properties of a
 * Table object in Query UI.
 * 
 */
public class TablePropertyView extends JPanel implements QueryComponentInterface {
 
    // Constructors
    // ------------

    /**
     * TablePropertyView constructor.
     * 
     * @param table The table whose properties we want to view/edit.
     */
    TablePropertyView(Table table) {
	super();
	m_table = table;

	// _initialize reads the name length limit from the table's SqlProperties, so the table passed
	// in is dereferenced here, and the fields it creates must exist before _layoutWidgets adds
	// them.
	_initialize();
	_layoutWidgets();
	_setState();
    }

    // Public methods
    // --------------
    public void setTable(Table table) {
	// Writes pending edits into the outgoing table before the swap; with no current table this
	// returns at once.
	doDataExchange(true);
	m_table = table;
	// Fills the fields from the new table; with null it returns early and the fields keep their
	// previous text.
	doDataExchange(false);

	if (m_table == null) {
	    setEnabled(false);
	} else {
	    setEnabled(true);
	}
	// Disabling a Swing panel does not disable its children, so the two fields are switched
	// separately.
	m_nameText.setEnabled(m_table != null);
	m_underlyingTableText.setEnabled(m_table != null);
    }
    
    
    // Public methods implementing the QueryComponentInterface interface
    // -----------------------------------------------------------------
    @Override
    public void closing(){
	//no state to save
    }

    @Override
    public boolean validateInput() {
	return true;
    }

    @Override
    public void doDataExchange(boolean bSaveToModel) {
	String strCorrelationName;

	if (m_table == null) {
	    return;
	}

	if (bSaveToModel) {
	    // Store information from UI in corresponding Table
	    strCorrelationName = m_nameText.getText();
	    if (strCorrelationName != null) {
		strCorrelationName = strCorrelationName.trim();
	    }
	    // Blank input such as "   " trims to an empty string and is stored as null.
	    if (strCorrelationName != null && strCorrelationName.length() == 0) {
		strCorrelationName = null;
	    }

	    // The setter is called only when the value changed, so an untouched field leaves the table
	    // alone.
	    if (!QueryUtils.equals(strCorrelationName, m_table
		    .getCorrelationName())) {
		m_table.setCorrelationName(strCorrelationName);
	    }
	} else {
	    // Send information from Table to UI
	    m_nameText.setText(m_table.getCorrelationName());
	    m_underlyingTableText.setText(m_table.getDataSourceTable()
		    .getQualifiedName());
	}
    }

    protected void _initialize() {
	int maxStrLength = _getSqlProperties().getMaxTableNameLength();

	// Initialise widget
	m_nameText = new JTextField();
	// The text document is built from the maximum table name length in SqlProperties.
	m_nameText.setDocument(new FixedLengthPlainDocument(maxStrLength));
	m_nameText.setColumns(28);

	m_underlyingTableText = new JTextField();
	// Display only; doDataExchange never reads this field back.
	m_underlyingTableText.setEditable(false);

	if (m_table == null) {
	    setEnabled(false);
	}
    }

    protected SqlProperties _getSqlProperties() {
	return m_table.getSqlProperties();
    }

    protected void _layoutWidgets() {
	GridBagLayout gridBagLayout = new GridBagLayout();

	setLayout(gridBagLayout);

	// Label for table name
	int gridy = 0;
	JLabel label = new JLabel(
		bundle.getString("Table.Label.CorrelationName.txt"));
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = gridy;

	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(8, 2, 0, 8);
	gridBagLayout.setConstraints(label, gbc);
	add(label);

	// Table name TextField
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = gridy;
	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(8, 0, 0, 0);
	gridBagLayout.setConstraints(m_nameText, gbc);
	add(m_nameText);

	// Label for "Underlying table name"
	gridy++;
	label = new JLabel(bundle.getString("Table.Label.UnderlyingTable.txt"));
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = gridy;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(8, 2, 0, 8);
	gridBagLayout.setConstraints(label, gbc);
	add(label);

	// Underlying table name TextField
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = gridy;
	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(8, 0, 0, 0);
	gridBagLayout.setConstraints(m_underlyingTableText, gbc);
	add(m_underlyingTableText);

	// Filler panel takes up the extra space
	gridy++;
	// The filler spans both columns and takes all extra width and height (weighty 1.0), keeping
	// the two rows pinned to the top.
	JPanel dummy = new JPanel();
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = gridy;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.BOTH;
	gridBagLayout.setConstraints(dummy, gbc);
	add(dummy);
    }

    // Protected methods
    // -----------------
    protected void _setState() {
    }

    // Member variables
    // ----------------
    protected Table m_table;

    protected JTextField m_nameText;

    protected JTextField m_underlyingTableText;

    /**
     * Supplies the label texts.
     */
    static QueryResource bundle = new QueryResource(TablePropertyView.class);

}
