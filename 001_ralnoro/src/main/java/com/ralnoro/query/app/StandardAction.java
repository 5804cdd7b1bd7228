/*
 * Base for menu and toolbar actions. The constructor looks up the label, mnemonic, icon and
 * tooltip in AppSupport's bundle under keys built from the action name, stores them as Action
 * values, and subscribes to the query that AppSupport holds. Subclasses override _setState, which
 * runs on every model change. actionPerformed fires a vetoable change on AppSupport and records in
 * m_changedVetoed whether a listener vetoed it.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.visuals.ImageHandler;
import com.ralnoro.query.visuals.MenuUtil;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.query.visuals.QueryResource;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.MissingResourceException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Abstract action class off of which "action" buttons are based.
 *
 */
public abstract class StandardAction extends AbstractAction implements ModelChangeListener {

    /**
     * Property that is shared by all standard actions, indicating the standard
     * key name the action corresponds to.
     */
    public static final String KEY_NAME = "PropertyKeyName";
    
	/**
	 * Bundle key prefix given to the constructor; it is also stored under KEY_NAME.
	 */
	protected transient String m_keyName;
    /**
     * Localized label, or null when the bundle lacks name.Label.txt.
     */
    protected transient String m_name;
    protected transient String m_mneumonic;
    protected transient String m_tooltip;
    protected transient ImageIcon m_icon;
    protected transient AppSupport m_app;
    /**
     * Prevents adding this listener twice to the same query.
     */
    protected transient boolean m_bListenerAdded = false;

    protected boolean m_changedVetoed;  // in case of property change veto, flag that the property change was not successful


    public StandardAction(AppSupport app, String name)
    {
        super(name);
        m_app = app;
        m_keyName = name;
        // Each lookup yields null when its key is missing, because _getResourceString catches
        // MissingResourceException.
        m_name = _getResourceString(name+".Label.txt");
        m_mneumonic = _getResourceString(name+".Accelerator.txt");
        // The icon key has no dot: name fileOpen looks up fileOpenImage, while its label key is
        // fileOpen.Label.txt.
        String strIcon = _getResourceString(name+"Image");
        if (strIcon!=null){
            QueryResource  images = new QueryResource(MenuUtil.class);
            m_icon = ImageHandler.getImageIcon(images, strIcon);
        }
        m_tooltip = _getResourceString(name+".Tooltip.txt");

        setEnabled(true);   // initialize as enabled for now
        putValue(LONG_DESCRIPTION, m_tooltip);
        putValue(SMALL_ICON, m_icon);

        putValue(SHORT_DESCRIPTION, m_tooltip);
        putValue(NAME, m_name);
        putValue(KEY_NAME, m_keyName);

        if (m_mneumonic != null)
            putValue(MNEMONIC_KEY, new Integer((int)m_mneumonic.charAt(0)));

        _addListener();
        // _addListener already calls _setState once subscribed; this call also covers the case
        // where the app has no query yet.
        _setState();
    }
    
    public void actionPerformed(ActionEvent evt) {
        m_changedVetoed = false;
        try {
            // Uses the label as the property name, with null old and new values; a
            // PropertyVetoException from any listener marks the action vetoed.
            m_app.fireVetoableChange(m_name, null, null);
        } catch (PropertyVetoException ex) {
            m_changedVetoed = true;
        }
    }
    
    public void setApp(AppSupport app)
    {
        // Unsubscribes from the old app's query before switching, because _removeListener reads
        // the query through m_app.
        if (m_app != null)
            _removeListener();

        m_app = app;
        _addListener();
    }
    
    protected void displayMessages()
    {
        MessageUtil.displayMessages(m_app.getQuery().getMessageHandler());
    }

    public void modelChangeCallback(ModelChangeEvent event) {
        _setState();
    }
    
    protected void _setState() {
    }

    protected void _addListener() {
        // Does nothing until the app holds a query; a later call then subscribes.
        if (!m_bListenerAdded && m_app.getQuery() != null) {
            m_app.getQuery().addPropertyListener(this);
            m_bListenerAdded = true;
            _setState();
        }
    }

    protected void _removeListener() {
        if (m_bListenerAdded && m_app.getQuery() != null) {
            m_app.getQuery().removePropertyListener(this);
            m_bListenerAdded = false;
        }
    }

    protected String _getResourceString(String nm) {
        String str;
        try {
            // Reads AppSupport's static bundle, so every action shares one set of keys.
            str = AppSupport.bundle.getRawString(nm);
        } catch (MissingResourceException mre) {
            str = null;
        }
        return str;
    }

}
