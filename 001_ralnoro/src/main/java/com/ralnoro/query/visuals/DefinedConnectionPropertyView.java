/*
 * Edits one DefinedConnection in a tabbed Swing panel. The first tab is a nested general view with
 * fields for description, type, user name, password and connect string; a second tab appears when
 * the connection's type names a properties definer class, which is loaded by reflection.
 * doDataExchange copies values from the widgets to the model or back: the general tab first, then
 * the definer's property set. Changing the type in the combo box saves the current state and swaps
 * the definer tab. The shared m_doingDataExchange flag keeps that combo handler from reacting to
 * selections made during an exchange. A tab listener grows the enclosing window to fit a larger
 * tab and restores its size on return to the first tab.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.datasources.DataSourceClassInfo;
import com.ralnoro.query.datasources.DataSourceClassInfoList;
import com.ralnoro.query.models.DefinedConnection;
import com.ralnoro.query.models.MessageHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Visual for a property view of a defined Connection object.
 */

public class DefinedConnectionPropertyView extends StandardView 
    implements QueryComponentInterface, SqlTextHelperConstants 
{
    /**
     * the connection being edited
     */
    protected DefinedConnection m_connection;

    /**
     * window restore size
     */
    protected Dimension m_windowRestoreSize;

    /**
     * index of the currently selected tab
     */
    protected int m_selectedTabIndex;

    /**
     * flag set during doDataExchange() processing
     */
    protected boolean m_doingDataExchange = false;

    /**
     * Tabbed pane that contains the property and connection info panels
     */
    public JTabbedPane m_tabPane;

    /**
     * first property tab
     */
    public DefinedConnectionGeneralPropertyView m_genPropertyView;

    /**
     * the connection property definer, can be null.
     */
    public ConnectionPropertiesDefiner m_connectionDefiner;

    /**
     * Resource bundle for this class.
     */
    static QueryResource bundle = new QueryResource(DefinedConnectionPropertyView.class);


    /**
     * DataSource type list.
     */
    static DataSourceClassInfoList m_classInfoList = new DataSourceClassInfoList();

    /**
     * DefinedConnectionPropertyView constructor comment.
     * @param query Query
     * @param connection the connection to display, can be null
     */
    public DefinedConnectionPropertyView(Query query, DefinedConnection connection) 
    {
        // m_connection must be set before _initialize, because that method picks the definer from
        // the connection's type and builds the general view, whose layout reads the connection.
        // _layoutWidgets must come after, since it adds the tab pane and definer created there.
        super(query);
        m_connection = connection;
        _initialize();
        _layoutWidgets();
    }

    public void setReadOnly()
    {
        // The definer is null when the connection's type has no definer class or the class failed
        // to load.
        m_genPropertyView.setReadOnly();
        if (m_connectionDefiner != null)
            m_connectionDefiner.setReadOnly();
    }
    /**
     * set a new connection, commit the old connection exchange and display the new connection
     * @param connection
     */
    public void setConnection(DefinedConnection connection)
    {
        // Edits are first saved into the outgoing connection; with a null current connection this
        // save does nothing. The definer tab built in the constructor is kept as is. With a null
        // new connection nothing is loaded and the widgets keep their old values, so the panel is
        // disabled instead.
        doDataExchange(true);
        m_connection = connection;
        doDataExchange(false);
        if (m_connection == null)
            this.setEnabled(false);
        else
            this.setEnabled(true);
    }

    /**
     * impliment QueryComponentInterface
     */
    public void closing()    {}       

    /**
     * Input is always accepted; no field is checked.
     */
    public boolean validateInput() {return true;}

    /**
     * Exchange data between the UI and the connection.
     * @param bSaveToModel, when true exchange from UI to model
     */
    public void doDataExchange(boolean bSaveToModel) 
    {
        // With no connection there is nothing to read from or write to.
        if (m_connection == null)
            return;
        
        // The general fields are exchanged first in both directions, then the definer's property
        // set as a whole.
        m_genPropertyView.doDataExchange(bSaveToModel);

        if (bSaveToModel) {
            if (m_connectionDefiner != null)
                m_connection.setConnectionProperties(m_connectionDefiner.getConnectionProperties());
        }
        else {
            if (m_connectionDefiner != null)
                m_connectionDefiner.setConnectionProperties(m_connection.getConnectionProperties());
        }
    }
    /**
     * Initialize this panel and create the widgets.
     */
    protected void _initialize() 
    {
        // The change listener is registered before any tab is added. While the panel has no
        // enclosing window, the listener finds no window, and it ignores the first tab's selection
        // because the index matches the stored 0.
        m_tabPane = new JTabbedPane();
        m_tabPane.addChangeListener(new TabChangeListner());

        // The general view gets this panel as owner: its _initialize attaches a ComboHandler bound
        // to this instance, and its layout reads m_connection.
        m_genPropertyView = new DefinedConnectionGeneralPropertyView(this, m_query);

        // The definer stays null when the connection or its type is null, the type is not in the
        // list, the class name is null or empty, or loading fails.
        m_connectionDefiner = null;
        // Note: m_connection may not be filled in yet, don't assume it is
        if (m_connection != null && m_connection.getType() != null) {
            // The list is keyed by the type string; get returns null for an unknown type.
            DataSourceClassInfo selectedDataSourceInfo = 
                (DataSourceClassInfo)m_classInfoList.get(m_connection.getType());

            String propertyDefinerClass = null;
            if (selectedDataSourceInfo != null)
                propertyDefinerClass = selectedDataSourceInfo.getPropertiesDefiner();

            // An empty class name means the data source type has no connection tab.
            if (propertyDefinerClass != null && !propertyDefinerClass.equals("")) {
                try {
                    // newInstance needs an accessible no-argument constructor. A missing class, a
                    // failed construction or a class that is not a ConnectionPropertiesDefiner all
                    // throw and land in the catch below.
                    Class dataSourcePropertyDefinerClass = Class.forName(propertyDefinerClass);
                    m_connectionDefiner = (ConnectionPropertiesDefiner)dataSourcePropertyDefinerClass.newInstance();        
                }
                catch (Exception e) {
                    MessageHandler messages = new MessageHandler();
                    // The failure is reported with the exception's message, and the panel is still
                    // built, with only the general tab.
                    messages.addError(bundle.getString("DefinedConnection.ClassLoadError.txt")+"\n"+e.getMessage());
                    MessageUtil.displayMessages(messages);
                }
            }
        }
    }

    /**
     * Layout the widgets.
     */
    protected void _layoutWidgets() 
    {
        // Tabs
        m_tabPane.addTab(bundle.getString("DefinedConnection.Label.GeneralTab.txt"), m_genPropertyView);    
        // Only a loaded definer gets the second tab.
        if (m_connectionDefiner != null)
            m_tabPane.addTab(bundle.getString("DefinedConnection.Label.ConnectTab.txt"), m_connectionDefiner);    
        // end tabs

        GridBagLayout gridBagLayout;
        GridBagConstraints gbc;

        gridBagLayout = new GridBagLayout();
        this.setLayout(gridBagLayout);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        // gridheight and gridwidth of 0 equal GridBagConstraints.REMAINDER, so the tab pane takes
        // the whole grid. The weights of 1.0 let it take all extra space, and BOTH fill stretches
        // it. Insets are 6 top, 4 left, 4 bottom, 0 right.
        gbc.gridheight = 0;
        gbc.gridwidth = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(6, 4, 4, 0);
        gridBagLayout.setConstraints(m_tabPane, gbc);
        this.add(m_tabPane);

    }


    /**
     * class ComboHandler
     * action listener to handle change of type
     */
    protected class ComboHandler implements ActionListener
    {
        /**
         * The type combo box of the general tab; its selected items are display names.
         */
        JComboBox m_combo;

        ComboHandler(JComboBox combo)
        {
            m_combo = combo;
        }
        public void actionPerformed(ActionEvent event) 
        {
            // Selections made by doDataExchange fire action events too; the flag makes this
            // handler ignore them.
            if (m_doingDataExchange) return;

            // Nothing to rebuild when there is no selection or the type is unchanged. The
            // selection is a display name, so it is mapped back to its type key before comparing.
            if (m_combo.getSelectedItem() == null || 
                m_classInfoList.getClassInfoByDisplayName((String) m_combo.getSelectedItem()).getClassType().equals(m_connection.getType()))
                return;

            // write current state and clear tab pane
            doDataExchange(true);

            // The old definer tab is removed first, so at most one connection tab exists.
            if (m_connectionDefiner != null) {
                m_tabPane.remove(m_connectionDefiner);
                m_connectionDefiner = null;
            }

            DataSourceClassInfo selectedDataSourceInfo = null;
            // The combo box holds only display names taken from the class info list, so this
            // lookup finds an entry.
            selectedDataSourceInfo = m_classInfoList.getClassInfoByDisplayName((String)m_combo.getSelectedItem());

            String propertyDefinerClass = selectedDataSourceInfo.getPropertiesDefiner();
            if (propertyDefinerClass != null && !propertyDefinerClass.equals("")) {

                try {
                    Class dataSourcePropertyDefinerClass = Class.forName(propertyDefinerClass);
                    m_connectionDefiner = (ConnectionPropertiesDefiner)dataSourcePropertyDefinerClass.newInstance();
                }
                catch (Exception e) {
                    MessageHandler messages = new MessageHandler();
                    messages.addError(bundle.getString("DefinedConnection.ClassLoadError.txt")+"\n"+e.getMessage());
                    MessageUtil.displayMessages(messages);
                    // Reset on failure, so no tab is added for a half-built definer.
                    m_connectionDefiner = null;
                }
            }
            // The new definer's tab is appended after the general tab. Because the combo box
            // already shows the new selection, the save above wrote the new type into the
            // connection, together with the old definer's properties. A second event for the same
            // selection then returns early.
            if (m_connectionDefiner != null)
               m_tabPane.add("Connection Info", m_connectionDefiner);
        }
    }

    /**
    * class TabChangeListner
    * listens for tab changes and resizes the enclosing window
    */
    protected class TabChangeListner implements ChangeListener
    {
        /**
         * The enclosing window, found on the first change event that occurs while the panel sits
         * inside a window, and then reused.
         */
        protected Window m_window;

        public void stateChanged(ChangeEvent e) 
        {
            JTabbedPane tabber = (JTabbedPane)e.getSource();
            int tabIndex = tabber.getSelectedIndex();

            if (m_window == null) {
                // The parent walk starts at the outer panel, not the tab pane, and stops at the
                // first Window ancestor; it ends with null when there is none.
                Component cmponent = DefinedConnectionPropertyView.
                                                this;
                while (cmponent != null) {
                    cmponent = cmponent.getParent();
                    if (cmponent instanceof Window)
                        break;
                }
                if (cmponent != null) {
                    m_window = (Window)cmponent;
                }
            }

            // Events that keep the same index, such as adding the first tab, change nothing.
            if (tabIndex != m_selectedTabIndex) {
                // Moving from a later tab back to the first restores the size saved when the first
                // tab was last left.
                if (m_selectedTabIndex > 0 && tabIndex == 0) { 
                    // back to the first tab, restore the saved size
                    m_window.setSize(m_windowRestoreSize);
                    m_window.invalidate();
                    m_window.doLayout();
                }
                else if (tabIndex > 0) {

                    // The tab being left is found at the stored previous index. Its current size
                    // is compared with the new tab's preferred size.
                    Component oldCom = tabber.getComponentAt(m_selectedTabIndex);
                    Component newCom = tabber.getComponentAt(tabIndex);

                    Dimension oldComSize = oldCom.getSize();
                    Dimension newComSize = newCom.getPreferredSize();

                    // This grows the window only by how much the new tab's preferred size is larger
                    // than the old tab, clamped at 0. Example: with an old size of 400x300 and
                    // a preferred size of 350x320, the delta is 0x20.
                    Dimension deltaSize = new Dimension(
                                         Math.max(0, newComSize.width - oldComSize.width),
                                         Math.max(0, newComSize.height - oldComSize.height));
                     // The restore size is captured only when leaving the first tab and before any
                     // growth. Moving between later tabs keeps the original size.
                     if (m_selectedTabIndex == 0)
                            m_windowRestoreSize = m_window.getSize();
                    
                    // does the new window require more room
                    if (deltaSize.width > 0 || deltaSize.height > 0) {
                        // The window grows by the delta on each axis. Example: a 600x500 window
                        // with a delta of 0x20 becomes 600x520. The window never shrinks here.
                        Dimension newSize = new Dimension(m_window.getSize().width+deltaSize.width,
                                                          m_window.getSize().height+deltaSize.height);
                        m_window.setSize(newSize);
                        m_window.invalidate();
                        m_window.doLayout();
                    }
                }
                // Recorded for the next event's comparison and for choosing the tab that was left.
                m_selectedTabIndex = tabIndex;
            }
        }
    }

// ----------------------------------------

    /**
     * class DefinedConnectionGeneralPropertyView 
     * defines the property tab for a connection.
     */
    protected static class DefinedConnectionGeneralPropertyView extends StandardView
        implements QueryComponentInterface, SqlTextHelperConstants
    {

        /**
         * (Text field) entry for display string
         */
        public JTextField m_displayStringText;

        /**
         * (JComboBox) entry for connection type
         */
        public JComboBox m_typeChoice;

        /**
         * (Text field) entry for user name
         */
        public JTextField m_userNameText;

        /**
         * (Text field) entry for password
         */
        public JPasswordField m_passwordText;

        /**
         * (Text field) entry for connect string
         */
        public JTextField m_connectStringText;

        /**
         * The nested class is static, so the owning panel is passed in explicitly. Through it the
         * class reads m_connection and sets the shared m_doingDataExchange flag.
         */
        private final DefinedConnectionPropertyView owner;

        /**
         * DefinedConnectionGeneralPropertyView constructor comment.
         */
        public DefinedConnectionGeneralPropertyView(DefinedConnectionPropertyView owner, Query query) 
        {
            // owner is assigned before _initialize, which creates a ComboHandler through
            // owner.new, and before _layoutWidgets, which reads owner.m_connection.
            super(query);
            this.owner = owner;
            _initialize();
            _layoutWidgets();
        }

        public void setReadOnly()
        {
            m_displayStringText.setEditable(false);
            // The combo box is disabled, not made non-editable, so the type cannot be changed at
            // all.
            m_typeChoice.setEnabled(false);
            m_userNameText.setEditable(false);
            m_passwordText.setEditable(false);
            m_connectStringText.setEditable(false);
        }
        /**
         * impliment QueryComponentInterface
         */
        public void closing()    {}       

        /**
         * Input is always accepted.
         */
        public boolean validateInput() {return true;}

        /**
         * Exchange data between the UI and the connection.
         * @param bSaveToModel, when true exchange from UI to model
         */
        public void  doDataExchange(boolean bSaveToModel) 
        {
            // Raised before any widget changes, so the ComboHandler ignores the events fired by
            // setSelectedItem. It is lowered on both exits.
            owner.m_doingDataExchange = true;
            
            if (owner.m_connection == null)    {
                owner.m_doingDataExchange = false;
                return;
            }

            if (bSaveToModel) {
                String displayString = m_displayStringText.getText();
                owner.m_connection.setDisplayString(displayString);

                Object selectedObject = m_typeChoice.getSelectedItem();
                // The selected display name is mapped back to its class info to get the type key
                // stored in the model.
                DataSourceClassInfo m_classInfo = m_classInfoList.getClassInfoByDisplayName((String)selectedObject);
                owner.m_connection.setType(m_classInfo.getClassType());

                owner.m_connection.setUserName(m_userNameText.getText());
                // The model keeps the password only as returned by QueryUtils.safeEncrypt. The
                // load branch decrypts it with safeDecrypt for display.
                owner.m_connection.setPassword(QueryUtils.safeEncrypt(new String(m_passwordText.getPassword())));
                owner.m_connection.setConnectString(m_connectStringText.getText());
            }
            else {
                m_displayStringText.setText(owner.m_connection.getDisplayString());
                
                // A null or empty type leaves the combo box selection as it was. A type that is
                // not in the class info list also leaves it as it was.
                if (owner.m_connection.getType() != null && owner.m_connection.getType().length() != 0) {
                    // The class info list is keyed by type, and the combo box shows the matching
                    // display name.
                    DataSourceClassInfo typeInfo = (DataSourceClassInfo)m_classInfoList.get(owner.m_connection.getType());
                    if (typeInfo != null)
                        m_typeChoice.setSelectedItem(typeInfo.getDisplayName());
                }
                m_userNameText.setText(owner.m_connection.getUserName());
                m_passwordText.setText(QueryUtils.safeDecrypt(owner.m_connection.getPassword()));
                m_connectStringText.setText(owner.m_connection.getConnectString());
            }
            owner.m_doingDataExchange = false;
        }

        /**
         * Create new object-components used by this panel.
         */
        protected void _initialize() 
        {
            m_displayStringText = new JTextField();

            m_typeChoice = new JComboBox();
            // The combo box is filled with display names in the list's order. The ComboHandler and
            // doDataExchange map these names back to types.
            Enumeration infolist = m_classInfoList.elements();

            while (infolist.hasMoreElements())
                m_typeChoice.addItem(((DataSourceClassInfo)infolist.nextElement()).getDisplayName());

            // The listener is added only after filling. The addItem calls, the first of which
            // selects an item, therefore trigger no ComboHandler. owner.new binds the handler to
            // the owning panel.
            m_typeChoice.addActionListener(owner.new ComboHandler(m_typeChoice));

            m_userNameText = new JTextField();
            m_passwordText = new JPasswordField();
            m_connectStringText = new JTextField();
        }

        /**
         * layout the widgets.
         */
        protected void _layoutWidgets() 
        {
            GridBagLayout gridBagLayout;
            GridBagConstraints gbc;

            gridBagLayout = new GridBagLayout();
            // The layout is a two-column grid: labels sit in column 0, and fields sit in column 1
            // with weightx 1.0 and horizontal fill. gridy counts the rows.
            this.setLayout(gridBagLayout);

            Border titleBorder;
            // With no connection at construction, the system title is shown.
            if (owner.m_connection != null && owner.m_connection.isLocalDefinition()) {
                titleBorder = BorderFactory.createTitledBorder(bundle.getString("DefinedConnection.BorderTitle.Personal.txt"));
            }
            else {
                titleBorder = BorderFactory.createTitledBorder(bundle.getString("DefinedConnection.BorderTitle.System.txt"));
            }
            // The compound border puts the title outside and 8 pixels of empty padding on each
            // side inside it.
            this.setBorder(BorderFactory.createCompoundBorder(titleBorder, BorderFactory.createEmptyBorder(8, 8, 8, 8)));

            int gridy = 0;
            JLabel label = new JLabel(bundle.getString("DefinedConnection.Label.Description.txt"));
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = gridy;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(0, 0, 0, 0);
            gridBagLayout.setConstraints(label, gbc);
            this.add(label);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = gridy;
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 8, 0, 0);
            gridBagLayout.setConstraints(m_displayStringText, gbc);
            this.add(m_displayStringText);
            // Twenty-two columns set this field's preferred width, which sets the width of column
            // 1. The other fields fill that width horizontally.
            m_displayStringText.setColumns(22);

            gridy++;
            label = new JLabel(bundle.getString("DefinedConnection.Label.Type.txt"));
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = gridy;
            gbc.gridheight = 0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(10, 0, 0, 0);
            gridBagLayout.setConstraints(label, gbc);
            this.add(label);
    
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = gridy;
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(8, 8, 0, 0);
            gridBagLayout.setConstraints(m_typeChoice, gbc);
            this.add(m_typeChoice);

            gridy++;
            label = new JLabel(bundle.getString("DefinedConnection.Label.UserName.txt"));
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = gridy;
            gbc.gridheight = 0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(10, 0, 0, 0);
            gridBagLayout.setConstraints(label, gbc);
            this.add(label);
    
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = gridy;
            gbc.weightx = 1.0;  
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(8, 8, 0, 0);
            gridBagLayout.setConstraints(m_userNameText, gbc);
            this.add(m_userNameText);

            gridy++;
            // The asterisk links this label to the footnote added in the last row.
            label = new JLabel(bundle.getString("DefinedConnection.Label.Password.txt")+"*");
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = gridy;
            gbc.gridheight = 0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(10, 0, 0, 0);
            gridBagLayout.setConstraints(label, gbc);
            this.add(label);
    
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = gridy;
            gbc.weightx = 1.0;  
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(8, 8, 0, 0);
            gridBagLayout.setConstraints(m_passwordText, gbc);
            this.add(m_passwordText);

            gridy++;
            label = new JLabel(bundle.getString("DefinedConnection.Label.ConnectString.txt"));
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = gridy;
            gbc.gridheight = 0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(10, 0, 0, 0);
            gridBagLayout.setConstraints(label, gbc);
            this.add(label);
    
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = gridy;
            gbc.weightx = 1.0;  
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(8, 8, 0, 0);
            gridBagLayout.setConstraints(m_connectStringText, gbc);
            this.add(m_connectStringText);
    
            gridy++;
            label = new JLabel("* "+bundle.getString("DefinedConnection.Note.Password.txt"));
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = gridy;
            // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the footnote label ends its
            // row.
            gbc.gridwidth = 0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(15, 0, 0, 0);
            gridBagLayout.setConstraints(label, gbc);
            this.add(label);
        }
    }
}
