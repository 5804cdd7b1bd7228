package com.ralnoro.query;

import com.ralnoro.ComponentInterfaceSupport;
import com.ralnoro.ModelInterface;
import com.ralnoro.awt.Button;
import com.ralnoro.awt.Container;
import com.ralnoro.awt.TextArea;
import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.lang.StringDataInterface;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.rmi.Connection;
import com.ralnoro.util.Util;
import com.ralnoro.visuals.CompositePanel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 ****************************************************************************************************
 * QueryTextArea is a SQL text editor built around a TextArea to provide SQL text-specific features.
 * It contains an Edit button that controls the opening of JQueryDialog. It contains an Apply button
 * that will send the current SQL text to the Query object directly.
 */
public class QueryTextArea extends CompositePanel implements ActionListener, TextListener,
        QueryEventListener, PropertyChangeListener, StringDataInterface {
    /** @exclude */
    static final long serialVersionUID = -4473625631484032470L;

    /** @exclude */
    static final String RB_KEY = "QueryTextArea.";

    /** @exclude */
    static final String RB_KEY_BEAN = "QueryTextAreaBeanInfo.";

    /** @exclude */
    private static String[] requiredInterfacesString = {
        "com.ralnoro.query.QueryStringInterface" };

    /** query resource bundle for translatable texts. */
    static QueryResource bundle = new QueryResource(QueryTextArea.class);

    /** QueryString this viewer references. Currently just 1. */
    protected QueryString m_queryString;

    /** Edit button that brings up JQueryDialog. */
    protected Button m_queryEditButton;

    /** Button that the user can click to send the current SQL text in the viewer back to the Query. */
    protected Button m_queryApplyButton;

    /** TextArea that contains either unapplied changes, or the SQL of the current QueryString. */
    protected TextArea m_sqlText;

    /** View name used when saving the applied SQL of the QueryString. */
    protected String m_viewName;

    /** JQueryDialog containing fancy query text GUI options. */
    protected JQueryDialog m_editDialog;

    /** Indicator that unapplied changes exist (and thus need to be applied). */
    protected boolean m_unappliedChangesFlag = false;

    /** Default width of component. */
    protected static int defaultWidth = 320;

    /** Default height of component. */
    protected static int defaultHeight = 70;

    /**
     * Default Constructor.
     * <p>
     * Instantiates a default QueryTextArea instance.
     */
    public QueryTextArea() {
        m_viewName = "_qtxtvw";
    }

    /**
     * Constructor that sets a specific QueryString.
     * <P>
     * Instantiates a default QueryTextArea instance and sets the QueryString.
     * 
     * @param qString --- the QueryString associate with the query.
     */
    public QueryTextArea(QueryString qString) {
        this();
        // The fixed default is set first, and setModel may replace it with the model's view name.
        m_viewName = "_qtxtvw";
        setModel(qString);
    }

    /**
     * Initialize the components of this QueryTextArea.
     * <p>
     */
    public void initializeComponent() {
        super.initializeComponent();
        _createComponents();
    }

    /**
     * Get Text for the Edit button on QueryTextArea.
     * 
     * @return Localized text String of Edit button text
     */
    public String getEditButtonText() {
        return this.m_queryEditButton.getText();
    }

    /**
     * Get Text for the Apply button on QueryTextArea.
     * 
     * @return Localized text String of Apply button text
     */
    public String getApplyButtonText() {
        return this.m_queryApplyButton.getText();
    }

    /**
     * Set Text for the Edit button on QueryTextArea.
     * 
     * @param newText --- localized text String to use in the Edit button text.
     */
    public void setEditButtonText(String newText) {
        setButtonText(this.m_queryEditButton, newText);
    }

    /**
     * Set Text for the Apply button on QueryTextArea.
     * 
     * @param newText --- localized text String to use in the Apply button text.
     */
    public void setApplyButtonText(String newText) {
        setButtonText(this.m_queryApplyButton, newText);
    }

    /** @exclude */
    private void setButtonText(Button b, String newText) {
        b.setText(newText);
        invalidate();
        // A button label of a different length changes the preferred size, so the parent is
        // revalidated when the panel has a parent.
        if (getParent() != null) getParent().validate();
    }

    /**
     * Returns SQL text from viewer. This may include changes not yet applied to the QueryString
     * involved.
     * <p>
     */
    public String getText() {
        String retText = null;
        if (this.m_sqlText != null) {
            retText = this.m_sqlText.getText();
        }
        if (retText == null)
            retText = "";
        return retText;
    }

    /**
     * Sets SQL text of viewer and marks it as having unapplied changes. Also refer to
     * {@link #getText() } for more details.
     * 
     * @param newText --- SQL string to set for QueryTextArea.
     */
    public void setText(String newText) {
        String oldValue = getText();
        // Util.unequal decides whether anything changes; only a real change touches the text area,
        // sets the dirty flag and fires the bound "text" event. Before the components exist, the
        // event still fires with the old value "" and the text is not stored.
        if (com.ralnoro.util.Util.unequal(newText, oldValue)) {
            if (this.m_sqlText != null) {
                this.m_sqlText.setText(newText);
                setDirtyFlag();
            }
            firePropertyChange("text", oldValue, newText);
        }
    }

    /**
     * Set default View name to use for saving temporary SQL text.
     * 
     * @param name --- the View name for where to save temporary SQL data.
     */
    public void setDefaultViewName(String name) {
        this.m_viewName = name;
    }

    /**
     * get default View name.
     * 
     * @return String containing the currently set View name to use for saving temporary SQL text
     *         with QueryTextArea.
     */
    public String getDefaultViewName() {
        // This is reached only when the view name was set to null. Without a model it throws
        // NullPointerException.
        if (this.m_viewName == null) setDefaultViewName(this.m_queryString.getViewName());
        return this.m_viewName;
    }

    /** @exclude Creates UI components */
    private void _createComponents() {
        Container m_queryContainer = new Container();
        m_queryContainer.setInsets(9, 4, 4, 4);

        GridBagLayout qLayout = new GridBagLayout();
        m_queryContainer.setLayout(qLayout);

        this.m_queryEditButton = new Button(bundle.getString("QueryTextArea.EditButton.txt"));
        // Both buttons start disabled when no model was set before the components were built;
        // setModel and the listeners enable them later.
        this.m_queryEditButton.setEnabled(this.m_queryString != null);

        this.m_queryApplyButton = new Button(bundle.getString("QueryTextArea.ApplyButton.txt"));
        this.m_queryApplyButton.setEnabled(this.m_queryString != null);

        this.m_sqlText = new TextArea("", 4, 40, 1);
        this.m_sqlText.setColumns(40);
        // Text events then come only when an edit is committed, not on each key, so the dirty flag
        // and button states are updated per commit.
        this.m_sqlText.setKeystrokeUpdate(false); // Set property to disable update on keystroke.

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.05;
        // The buttons sit in column 6, to the right of the text area's columns 0 to 4. Only the
        // text area takes vertical weight, so extra height goes to it.
        gbc.gridx = 6;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 4, 4, 4);
        m_queryContainer.add(this.m_queryEditButton, gbc);

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.05;
        gbc.gridx = 6;
        gbc.gridy = 1;
        gbc.insets = new Insets(4, 4, 4, 4);
        m_queryContainer.add(this.m_queryApplyButton, gbc);

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 4;
        gbc.gridwidth = 5;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 4, 4, 4);
        m_queryContainer.add(this.m_sqlText, gbc);

        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridheight = 4;
        gbc.gridwidth = 8;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(4, 4, 4, 4);
        add(m_queryContainer, gbc);

        this.m_queryEditButton.addActionListener(this);
        this.m_queryApplyButton.addActionListener(this);
        this.m_sqlText.addTextListener(this);
    }

    /**
     * Returns connection as held by QueryString.
     * <p>
     * 
     * @return Connection if one exists for QueryString.
     */
    private Connection getConnection() {
        Connection retCon = null;
        if (this.m_queryString != null) {
            retCon = this.m_queryString.getConnection();
        }
        return retCon;
    }

    /** @exclude Prints message via console for now. */
    private void printMessage(Object message) {
        System.out.println((String) message);
    }

    /**
     * Open the Query Edit dialog... called when the Edit button is pushed.
     * <p>
     * 
     */
    protected void onEdit() {
        Frame pFrame = WindowUtil.getParentFrame(this);

        // turn on wait cursor
        Cursor curCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // The dialog is built once and reused; later Edit presses only hand it the current
            // QueryString, keeping its first size.
            if (this.m_editDialog == null) {
                this.m_editDialog = new JQueryDialog(pFrame, this.m_queryString,
                        bundle.getString("QueryTextArea.EditorTitle.txt"));

                // set queryDialog size to it's preferred size
                Dimension dialogSize = this.m_editDialog.getPreferredSize();
                this.m_editDialog.setSize(dialogSize);
            } else {
                this.m_editDialog.setQueryString(this.m_queryString);
            }

            // The dialog is shown only when the connection reports connected. getReturnValue is
            // still read below, so a result from an earlier session can reload the SQL without
            // showing the dialog.
            if (this.m_queryString.getConnection().isConnected()) {
                // show it
                this.m_editDialog.setVisible(true);
            }

            // if the user clicks on OK, show the query's SQL in the text area
            if (this.m_editDialog.getReturnValue() == 1) {
                this.m_sqlText.setText(this.m_queryString.getFormattedSQL());
                setDirtyFlag();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // The cursor saved before the wait cursor is always restored, even when building or
            // showing the dialog throws.
            setCursor(curCursor);
        }
    }

    /** Method for handling Apply button press. */
    protected void onApply() {
        if (this.m_queryString != null) {
            Cursor curCursor = getCursor();

            String sql = this.m_sqlText.getText();
            // apply dirty SQL text IF there isn't just the default text.
            if (!sql.equalsIgnoreCase("SELECT  \nFROM") && !sql.equals("")) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                try {
                    this.m_queryString.setSQL(this.m_sqlText.getText());
                    // The flag is cleared before the save, so a failing saveQueryToView still
                    // leaves the SQL applied and the viewer clean; the throwable is only printed.
                    clearDirtyFlag();

                    // only save it when this widget does the changing
                    this.m_queryString.saveQueryToView(this.m_viewName);

                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    setCursor(curCursor);
                }
            }

            if (this.m_queryEditButton.isVisible()) this.m_queryEditButton.requestFocus();

        }
    }

    /** Sets the cursor on this component, its buttons and its text area. */
    public void setCursor(Cursor tmpCursor) {
        super.setCursor(tmpCursor);

        this.m_queryApplyButton.setCursor(tmpCursor);
        this.m_queryEditButton.setCursor(tmpCursor);
        this.m_sqlText.setCursor(tmpCursor);
    }

    /** Turns editing (Edit button) on/off */
    public void setEditState(boolean s) {
        boolean oldVal = this.m_queryEditButton.isEnabled();
        if (s != oldVal) {
            this.m_queryEditButton.setEnabled(s);
            // The property change carries null old and new values, so listeners must read the
            // state from isEnabled on the button.
            firePropertyChange("editState", null, null);
        }
    }

    /** Sees if editing should be enabled (if a connection is set on the QueryString). */
    public void setEditState() {
        if (this.m_queryString != null) {
            // Enable Edit button if we have a connection.
            boolean state = this.m_queryString.getConnection() != null;
            setEditState(state);
        }
    }

    /** Sets the enabled state of the Apply button (depending if dirty or not). */
    public void setApplyState() {
        boolean isPossibleToEnable = false;
        if ((this.m_queryString != null) && (isConnected() == true)) {
            isPossibleToEnable = true;
        }
        // Apply is enabled only when there is a model, it is connected, and there are unapplied
        // changes.
        if (isPossibleToEnable == true) setApplyState(this.getDirtyFlag());
        else
            setApplyState(false);
    }

    /**
     * Method that determines the enable setting of the Apply enable state of the Apply button.
     * 
     * @param s --- true to enable Apply button, false to disable Apply button.
     */
    public void setApplyState(boolean s) {
        boolean oldVal = this.m_queryApplyButton.isEnabled();
        if (s != oldVal) {
            this.m_queryApplyButton.setEnabled(s);
            firePropertyChange("applyState", null, null);
        }
    }

    /** Returns whether or not we really think we have a connection underneath. */
    public boolean isConnected() {
        boolean isIt = false;
        if (getConnection() != null) isIt = getConnection().isConnected();
        return isIt;
    }

    /**
     * Get default horizontal size of query control.
     */
    public static int getDefaultWidth() {
        return defaultWidth;
    }

    /**
     * Get default vertical size of query control.
     */
    public static int getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * Set enabled state of component (Edit button, Apply button, TextArea).
     */
    public void setEnabled(boolean enabled) {
        Component[] allcomps = getComponents();
        boolean oldValue = isEnabled();
        // The method returns early when nothing changes, so children are only touched and the
        // event only fires on a real change. Only direct children, here the inner container, are
        // set; whether that reaches the buttons depends on the container.
        if (enabled == oldValue) {
            return;
        }
        super.setEnabled(enabled);
        for (int i = 0; i < allcomps.length; i++) {
            allcomps[i].setEnabled(enabled);
        }
        ComponentInterfaceSupport.firePropertyChange(this, "enabled", enabled);
    }

    /**
     * Sets visibility of Apply button.
     */
    public void setApplyButtonVisible(boolean visible) {
        this.m_queryApplyButton.setVisible(visible);
    }

    /**
     * Sets Model component for the QueryTextArea. Right now only one QueryString is allowed to be
     * named at a time for the QueryTextArea. The QueryString property is bound meaning changing the
     * QueryString will cause a PropertyChanged event to be fired.
     * 
     * @param newModel --- QueryString to use for QueryTextArea. It is set as the model.
     */
    public void setModel(QueryString newModel) {
        QueryString oldModel = this.m_queryString;
        String oldView = "";

        // Remove all lisener IFF the QueryString we have right now is valid. Also make sure the
        // reference is nulled out.
        if (this.m_queryString != null) {
            this.m_queryString.removeQueryEventListener(this);
            this.m_queryString.removePropertyChangeListener(this);
            this.m_queryString = null;
        } else if (oldModel != null) {
            oldView = oldModel.getViewName();
        }

        // Add if the incoming QueryString parameter is valid.
        if (newModel != null) {
            this.m_queryString = newModel;
            this.m_queryString.addPropertyChangeListener(this);
            this.m_queryString.addQueryEventListener(this);

            String view1 = this.m_queryString.getViewName();
            // A null view name leaves the current default in place, which the constructors set to
            // "_qtxtvw".
            if (view1 != null) {
                // We have a valid View name, use it.
                setDefaultViewName(view1);
            }

            // QueryString missing connection
            if (getConnection() == null) {
                printMessage(bundle.getString("QueryTextArea.NoConnectionMessage.fmt.txt"));
            } else {
                // Set all contents when a connection is present
                this.m_sqlText.setText(this.m_queryString.getFormattedSQL());
                clearDirtyFlag();
                setEditState(true);
                setApplyState(false);
            }
        }
        firePropertyChange("model", oldModel, newModel);
    }

    /**
     * ExtendedBeanInfo meta-data information for QueryTextArea component.
     * 
     */
    public static ExtendedBeanInfo getExtendedBeanInfo() {
        String[][][] propertyMetadata = {
            {
                /* Property 1 */ { "Name", "text" },
                { "Bound", "true" },
                { "Description", bundle.getString("QueryTextAreaBeanInfo.SqlTextDesc.txt") } },
            {
                /* Property 2 */ { "Name", "model" },
                { "Expert", "true" },
                { "Bound", "true" },
                { "Description", bundle.getString("QueryTextAreaBeanInfo.QueryStringDesc.txt") } } };
        ExtendedBeanInfo ebi = TextArea.getExtendedBeanInfo();
        ebi.propertyMetadata = propertyMetadata;
        ebi.defaultInputPropertyName = "text";
        ebi.defaultOutputPropertyName = "text";
        ebi.shortDescription = bundle.getString("QueryTextAreaBeanInfo.ShortDesc.txt");

        return ebi;
    }

    /**
     * returns the list of required interfaces.
     * 
     */
    public Vector getRequiredInterfaces() {
        Vector requiredI = new Vector();
        // Each interface name is added as its own element.
        for (int i = 0; i < QueryTextArea.requiredInterfacesString.length; i++) {
            requiredI.addElement(QueryTextArea.requiredInterfacesString[i]);
        }
        return requiredI;
    }

    /**
     * refresh attached view data now.
     * 
     */
    public void refresh(ModelInterface tmpModel) {
        super.refresh(tmpModel);
        // getText never returns null, so this is true only for an empty viewer. The reset to ""
        // happens only at design time with no model attached.
        boolean isTextBlank = (getText() == null || getText().equals("")) ? true : false;
        if (isDesignTime() == true && isTextBlank == true && tmpModel == null) {
            setText("");
        }
    }

    /**
     * Detaches a specified model from a visual component.
     */
    public void detachModel(ModelInterface tmpModel) {
        if (tmpModel != null) {
            super.detachModel(tmpModel);

            try {
                setModel(null);
            } catch (ClassCastException e) {
                printMessage(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Attach a model with the visual component. If <code>tmpModel</code> is null, the attached
     * model is removed.
     */
    public void attachModel(ModelInterface tmpModel) {
        if (tmpModel != null) {
            super.attachModel(tmpModel);

            QueryString x;
            try {
                // A model that is not a QueryString is still attached by the superclass; only this
                // viewer's binding is skipped, with the cast error printed.
                x = (QueryString) tmpModel;
                setModel(x);
            } catch (ClassCastException e) { // superclass's bean property might not be a querystring
                printMessage(e.getLocalizedMessage());
            }
        } else {
            // setModel(null) only unbinds a QueryString. A non-QueryString model attached earlier
            // is not detached from the superclass here.
            setModel(null); // the prior model, if not a
            // QueryString, may be forgotten here...
        }
    }

    /**
     * Apply any pending changes in the QueryTextArea to the QueryString it is attached to (if any,
     * and if they differ).
     * <p>
     */
    protected void applyToModelIfPendingChanges() {
        if (this.m_queryString != null) {
            // apply dirty SQL text to the model
            String viewerSQL = this.m_sqlText.getText();
            // The comparison ignores case, so a viewer edit that changes only letter case is not
            // pushed to the model and the dirty flag stays set.
            if (!viewerSQL.equalsIgnoreCase(this.m_queryString.getSQL())) {
                this.m_queryString.setSQL(viewerSQL);
                clearDirtyFlag();
            }
        }
    }

    // //////////////////////////////////////////////////////////////
    // Event Listener implementation for QueryTextArea
    // //////////////////////////////////////////////////////////////
    /**
     * Implements ActionListener interface to process button presses.
     * <p>
     */
    public void actionPerformed(ActionEvent e) {
        Button source = (Button) e.getSource();
        if (source == this.m_queryEditButton) {
            // Unapplied viewer text is pushed into the QueryString first, so the dialog opens on
            // what the user typed rather than the last applied SQL.
            applyToModelIfPendingChanges();
            onEdit();
        } else if (source == this.m_queryApplyButton) {
            onApply();
        }
    }

    /**
     * Set visual indication that unapplied changes have been made.
     */
    protected void setDirtyFlag() {
        // These guards make repeated calls cheap and mean the Apply state is recomputed only when
        // the flag actually flips.
        if (this.m_unappliedChangesFlag) return; // already dirty
        this.m_unappliedChangesFlag = true;
        setApplyState();
    }

    /**
     * clear visual indication that unapplied changes have been made.
     * 
     */
    protected void clearDirtyFlag() {
        if (!this.m_unappliedChangesFlag) return; // already clear
        this.m_unappliedChangesFlag = false;
        setApplyState();
    }

    /**
     * get visual indication that unapplied changes have been made.
     * <p>
     * 
     * @return Whether there are pending, "dirty" changes in QueryTextArea.
     */
    protected boolean getDirtyFlag() {
        return this.m_unappliedChangesFlag;
    }

    /**
     * Listens for text changes in GUI. If the text changes, updates pending change (or "dirty") flag.
     * <P>
     * Also records whether a new connection is potentially available, by checking if there is
     * already a connection attached to model.
     */
    public void textValueChanged(TextEvent e) {
        Object source = e.getSource();
        if (source == this.m_sqlText) {
            setDirtyFlag();
        }
        // Edit and Apply states are recomputed on every text event, whatever its source, to pick
        // up a connection added since the model was set.
        setEditState();
        setApplyState();
    }

    /**
     * Called when the model fires a change event; reloads the SQL text from the QueryString.
     */
    public void modelChangeCallback(ModelChangeEvent event) {
        // setText marks the viewer dirty when the text differs, so the flag is cleared right
        // after; the reload is a model change, not a user edit.
        setText(this.m_queryString.getFormattedSQL());
        clearDirtyFlag(); // the viewer doesn't have unapplied changes
    }

    public void propertyChange(PropertyChangeEvent e) {
        // A "sql" change from the model reloads the text through setText, which sets the dirty
        // flag. Unlike modelChangeCallback, this path does not clear it.
        super.propertyChange(e);
        if (e.getSource() == this.m_queryString) {
            String property = e.getPropertyName();
            if (property.equals("connection")) {
                setEditState();
                setApplyState();
            } else if (property.equals("sql")) {
                QueryString model = (QueryString) e.getSource();
                setText(model.getFormattedSQL());
            }
        }
    }

    /**
     * Implements QueryEventListener interface
     * <p>
     * Used to listen to query events fired from QueryString.
     * 
     * @param event --- fired by QueryString.
     */
    public void queryActionPerformed(QueryEvent event) {
        String actionName = event.getActionName();

        // save/restore are not handled by us
        if (actionName != QueryEvent.SAVE_VIEW_EVENT && actionName == QueryEvent.OPEN_VIEW_EVENT) {
            // no-op: no additional processing needed at this level.
        }
    }
}
