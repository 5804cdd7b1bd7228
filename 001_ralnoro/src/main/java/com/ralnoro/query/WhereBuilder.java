package com.ralnoro.query;

import com.ralnoro.query.models.Table;
import com.ralnoro.query.visuals.DataFilterSection;
import com.ralnoro.query.visuals.JReferableTreeView;
import com.ralnoro.query.visuals.StandardView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/*  ------------------------------------------------------------------------
 *  MAIN CLASS: WhereBuilder
 *  ------------------------------------------------------------------------
 */

public class WhereBuilder extends StandardView implements Cloneable
{
    private JSplitPane m_splitter;
    private JReferableTreeView m_referableTreeView;
    private DataFilterSection m_dataFilterSection;

    /**
     * _initialize is called only after super(query), because it builds child views from m_query.
     */
    public WhereBuilder(Query query)
    {
        super(query);
        _initialize();
    }

    protected void _initialize()
    {
        //  Set panel background to normal window color
        setBackground(SystemColor.control);
        _constructPanel();
    }

    public void removeAllListeners()
    {
        // The splitter's children are removed before it is dropped, so its subviews are not kept
        // alive through it.
        if(m_splitter != null)
        {
            m_splitter.removeAll();
            m_splitter = null;
        }
        removeAll();
    }

    /*  ------------------------------------------------------------------------
     *  setupHelp - Used to bring up the Help screens
     *  ------------------------------------------------------------------------
     */
    private void setupHelp(Query query)
    {
        HelpSet hs = null;
        try
        {
            // Use ClassLoader to get help file; works with applets and applications
            ClassLoader cl = this.getClass().getClassLoader();
            // Locate the help set
            URL url = HelpSet.findHelpSet(cl, "com/ralnoro/query/app/Help/Queryhlp");
            if (url != null)
            {
                // Create the HelpSet and build the model
                hs = new HelpSet(cl, url);
            }
        }
        catch (Throwable t)
        {
            // do nothing
        }

        // null if error or file not found
        HelpBroker m_hb = null;

        if(hs != null)
        {
            // create the help broker
            m_hb = hs.createHelpBroker();
            m_query.registerHelpBroker(m_hb);
        }

        // If broker is OK, enable help
        if (m_hb != null)
        {
            m_query.enableHelpKey(this, "top");
        }
    }

    /**
     * Undoes the property listener and tells the filter section to close before the references are
     * cleared.
     */
    public void closing()
    {
        m_query.removePropertyListener(this);
        if(m_splitter != null)
        {
            m_splitter.removeAll();
            m_splitter = null;
        }
        if(m_referableTreeView != null)
        {
            m_referableTreeView.removeAll();
            m_referableTreeView = null;
        }
        if(m_dataFilterSection != null)
        {
            m_dataFilterSection.removeAll();
            m_dataFilterSection.closing();
            m_dataFilterSection = null;
        }
    }

    /**
     * The copy is constructed afresh around its own Query clone and builds new child views,
     * so it does not share the original's components.
     */
    public Object clone() throws CloneNotSupportedException
    {
        WhereBuilder newObject;
        newObject = new WhereBuilder((Query)m_query.clone());

        newObject.addNotify();
        return newObject;
    }

    protected void _constructPanel()
    {
        //  First construct the splitter
        m_splitter = new JSplitPane();
        m_splitter.setBorder(BorderFactory.createEmptyBorder());

        //  Construct the Tables view and set to left column
        m_referableTreeView = new JReferableTreeView(m_query, 2);
        m_referableTreeView.setDefaultAction(1);
        m_splitter.setLeftComponent(m_referableTreeView);

        //  Construct data filter section, and set to the right column
        m_dataFilterSection = new DataFilterSection( m_query, 1L);
        m_splitter.setRightComponent(m_dataFilterSection);

        //  Now layout the components.  Use the grid bag packing algorithm.
        GridBagLayout gridBagLayout = new GridBagLayout();
        this.setLayout(gridBagLayout);


        //  Define the constraints to be used on the splitter component and set
        //    the component and contraints in the layout
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gridBagLayout.setConstraints(m_splitter,gbc);
        this.add(m_splitter);

        //  Set initial divider location
        m_splitter.setDividerLocation(210);
    }

    public Query getModel()
    {
        return m_query;
    }

    public void validateQuery()
    {
        m_query.validateQuery();
    }

    public String getSql()
    {
        return m_query.getSql();
    }

    public String getSelectedColumnString()
    {
        return m_query.getSelectedColumnString();
    }

    public String getWhereString()
    {
        return m_query.getWhereString();
    }

    public String getOrderByString()
    {
        return m_query.getOrderByString();
    }

    public String getGroupByString()
    {
        return m_query.getGroupByString();
    }

    public String getHavingString()
    {
        return m_query.getHavingString();
    }

    public Table setSelectedTable(String tableName)
    {
        return m_query.addTable(tableName);
    }

    public void addAllColumnsSelected(Table table)
    {
        m_query.addResultItems(table);
    }
}
