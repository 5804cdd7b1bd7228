/* Stand-in for the outside library type com.ralnoro.workspace.WAdminResource: only the members this project calls. */
package com.ralnoro.workspace;

import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * The strings of a class's package, from its PropertyBundle (e.g. com.ralnoro.query.wa.PropertyBundle).
 * A key that is not there is returned as it is.
 */
public class WAdminResource
{
    protected Class<?> m_class;
    protected ResourceBundle m_bundle;

    protected WAdminResource(Class<?> cls)
    {
        m_class = cls;
        try
        {
            m_bundle = ResourceBundle.getBundle(cls.getPackage().getName() + ".PropertyBundle",
                java.util.Locale.getDefault(), cls.getClassLoader());
        }
        catch (MissingResourceException e)
        {
            m_bundle = null;
        }
    }

    public static WAdminResource getBundle(Class<?> cls)
    {
        return new WAdminResource(cls);
    }

    public String getString(String key)
    {
        return m_bundle != null && m_bundle.containsKey(key) ? m_bundle.getString(key) : key;
    }

    /** The string with {0}, {1}, ... filled in. */
    public String messageString(String key, Object... args)
    {
        return MessageFormat.format(getString(key), args);
    }

    /** The image whose file name (relative to the class) the key gives; null if there is none. */
    public ImageIcon getImageIcon(String key)
    {
        URL url = m_class.getResource(getString(key));
        return url == null ? null : new ImageIcon(url);
    }
}
