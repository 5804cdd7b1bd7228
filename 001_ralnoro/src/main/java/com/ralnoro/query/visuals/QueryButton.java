package com.ralnoro.query.visuals;

import com.ralnoro.collection.OrderedCollection;
import com.ralnoro.collection.StaticOrderedCollectionInterface;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.datasources.WebAfDataSource;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.visuals.PushButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JFrame;

/**
 *  A convenience class which encapsulates most functionality needed
 *  to display the SAS Query Builder.
 */
public class QueryButton extends PushButton implements ActionListener {

    protected Query model;  //Query that the GUI manipulates
    protected QueryTabView m_qTabView;  //contains all the tabs
    protected JFrame m_appFrame;
    protected WebAfDataSource m_dataSource;

    /**
     * These variables control how much of the tab groups are shown.
     */
    protected boolean m_showQuery;
    protected boolean m_showWhere;
    protected boolean m_showGroup;
    protected boolean m_showResults;
    protected boolean m_showSQL;

    /**
     * These variables control if the field labels for the tables are used,
     * or the strings are returned from the database.
     */
    protected boolean m_showLabels;

    //Name of the application server computer
    protected String remoteHost = "queryhost.example";

    /**
     * Creates a button that displays the query tabs.
     *
     * @param defaultQuery  If true then the default query is created.
     */
    public QueryButton(boolean defaultQuery) {
        // The no-argument constructor runs first, so the tab view already exists when
        // createDefaultQuery hands it a model.
        this();
        if (defaultQuery) {
            createDefaultQuery();
        }
    }

    /**
     * Default constructor; Creates a button that displays the query tabs.
     */
    public QueryButton() {
        setText("Query");
        m_qTabView = new QueryTabView();

    }

    /**
     *  Create the default model.
     */
    private void createDefaultQuery(){
        MessageHandler messages = new MessageHandler();
          try{
            // The data source is built for this fixed host, not for remoteHost, so calling
            // setRemoteHost beforehand does not change the default query's connection.
            WebAfDataSource dso = new WebAfDataSource("queryhost.example", messages);
            Query tmp = new Query(dso);
            setModel(tmp);
          }
          catch (QueryException e){
            // On failure no model is set, so displayQuery does nothing until setModel is called
            // with a working query.
            e.printStackTrace();
          }
    }

    /**
     * Set the query model and create the frame that displays it.
     *
     * @param query The Query to pass to this dialog for display.
     */
    public void setModel(Query query) {
        // Every call replaces the model and rebinds the tab view, but the frame is built only on
        // the first call and keeps that view.
        model = query;
        m_qTabView.setQuery(model);
        if (m_appFrame == null) {
            m_appFrame = new JFrame("Query Builder");
            Dimension iSize = m_qTabView.getPreferredSize();
            // The frame is made 16 pixels wider and taller than the view's preferred size, for
            // example 600x400 gives a 616x416 frame.
            m_appFrame.setSize(iSize.width + 16, iSize.height + 16);
            try {
                m_appFrame.getContentPane().add(m_qTabView);
            }
            catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the query model.
     */
    public Query getModel() {
        return model;
    }

    /**
     * Set the query using SQL.
     *
     * @param sqlString The SQL syntax to use to set the query.
     */
    public void setSQL(String sqlString) {
        if (model != null) {
            model.setSQL(sqlString);
        }
    }

    /**
     * Return the SQL string of the query.
     */
    public String getSQL() {
        // With no model this returns an empty string, never null.
        String retString = "";
        if (model != null) {
            retString = model.getSql();
        }
        return retString;
    }


    /**
     * Set to see or not see the Tab.
     *
     * @param visible If true then make this Tab visible.
     */
    public void setQueryTabVisible(boolean visible) {
        // The m_show flags are only stored here; nothing in this class reads them when the tabs
        // are built or shown.
        m_showQuery = visible;
    }

    /**
     * Set to see or not see the Tab.
     *
     * @param visible If true then make this Tab visible.
     */
    public void setWhereTabVisible(boolean visible) {
        m_showWhere = visible;
    }

    /**
     * Set to see or not see the Tab.
     *
     * @param visible If true then make this Tab visible.
     */
    public void setGroupTabVisible(boolean visible) {
        m_showGroup = visible;
    }

    /**
     * Set to see or not see the Tab.
     *
     * @param visible If true then make this Tab visible.
     */
    public void setResultsVisible(boolean visible) {
        m_showResults = visible;
    }


    /**
     * Set to see or not see the Tab.
     *
     * @param visible If true then make this Tab visible.
     */
    public void setSQLTabVisible(boolean visible) {
        m_showSQL = visible;
    }

    /**
     * Allow displaying of table or column name or the label from the table.
     *
     * @param useLabels If true then use labels.
     */
    public void setUseLabels(boolean useLabels) {
        m_showLabels = useLabels;
        if (model != null) {
            model.setShowLabels(useLabels);
        }
    }

    /**
     * Display the Query Builder.
     */
    public void displayQuery(){
        // Without a model m_appFrame may still be null, so this check also keeps setVisible from
        // failing.
        if (model != null) {
            // Tabs are reordered on every display, so tab order changes take effect the next time
            // the builder is opened.
            m_qTabView.orderTabs();
            m_appFrame.setVisible(true);
        }
    }

    public void actionPerformed(ActionEvent event) {
        super.actionPerformed(event);

        // The button's model is the event source when the button itself is pressed; other sources
        // still reach super but do not open the builder.
        if (event.getSource() == getButtonModel()) {
            displayQuery();
        }
    }

    /**
     *   Get the name of the machine to connect to.
     *  @return remoteHost  Name of the fully qualified domain where
     *  the application server is running on.
     */
    public String getRemoteHost() {
        return (remoteHost);
    }

    /**
     *  Set the name of the machine to connect to.
     *  @param newhost  Name of the fully qualified domain where
     *  the application server is running on.
     */
    public void setRemoteHost(String newhost) {
        // remoteHost changes only after the data source is built, so a failing host leaves both
        // the old name and the old data source in place.
        try {
            // This data source is kept in m_dataSource and is not given to the current model.
            m_dataSource = new WebAfDataSource(newhost, new MessageHandler());
            remoteHost = newhost;
        } catch (QueryException e) {e.printStackTrace();}
    }

    /**
     *  Set the tab order of the query tabs.  The available options will be
     *  in the order they are stored in the StaticOrderedCollection.
     *
     *  @param tabOrder StaticOrderedCollectionInterface Collection of string names for tabs.
     *  @see getFormattedDefaultTabs()
     */
    public void setTabOrder(StaticOrderedCollectionInterface tabOrder) {
        Enumeration x = tabOrder.getItems();
        int i = 0;
        // The array size is taken from count(), so the enumeration must yield exactly that many
        // Strings; more throws an index error and any non-String throws a ClassCastException.
        String[] tOrder = new String[tabOrder.count()];
        while (x.hasMoreElements()) {
            String temp = (String)x.nextElement();
            tOrder[i++] = temp;
        }
        setTabOrder(tOrder);
    }
    /**
     *  Set the tab order of the query tabs.
     *
     *  @param orderArray int[] Array of the order the tabs should be placed in.
     *  @see getFormattedDefaultTabs()
     */
    public void setTabOrder(int[] orderArray) {
        m_qTabView.setTabOrder(orderArray);
    }

    /**
     * Set the new tab order.
     * @param orderArray String[] Array of tab names in the order to show them.
     */
    public void setTabOrder(String[] orderArray) {
        m_qTabView.setTabOrder(orderArray);
    }

    /**
     * Get the current order of the tabs.
     * @return int[] The current order of the tabs.
     * @see setTabOrder
     */
    public int[] getTabOrder() {
        return m_qTabView.getTabOrder();
    }

    /**
     * Returns a list of formatted tabs that are available in this QueryButton.
     *
     * @return com.ralnoro.collection.OrderedCollection - a list of Strings, each of which
     *         is a tab title in this QueryButton.
     */
    public OrderedCollection getFormattedDefaultTabs() {
        return m_qTabView.getFormattedDefaultTabs();
    }

    /**
    * Returns a list of formatted tabs that are currently available in this QueryButton.
    *
    * @return com.ralnoro.collection.OrderedCollection - a list of Strings, each of which
    *         is a tab title in this QueryButton.
    */
    public OrderedCollection getFormattedCurrentTabs() {
      // m_qTabView is set in the constructor, so this guard matters only if a subclass clears it.
      if (m_qTabView == null) {
        return new OrderedCollection();
      }
      return m_qTabView.getFormattedCurrentTabs();
    }
}
