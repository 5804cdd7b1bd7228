package com.ralnoro.query.visuals;

import com.ralnoro.query.models.MessageHandler;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Image loading shares static state across every instance: the applet, the message handler and one
 * icon cache keyed by full resource path.
 */
public class ImageHandler
{
    protected static Applet m_applet;
    protected static MessageHandler m_messages;
    protected static Hashtable m_imageCache;


    public ImageHandler()
    {
    }

    public ImageHandler(MessageHandler messages)
    {
        // Each constructor overwrites the shared static handler, so the last instance built
        // decides where load errors go.
        m_messages = messages;
    }

    public ImageHandler(Applet applet, MessageHandler messages)
    {
        m_applet = applet;
        m_messages = messages;
    }

    /**
     * Obtain an ImageIcon
     *
     * First the bundle's image for strName is used. If it is not found, then
     * try to load the file named by <strName>File.image from ImageLocation.notrans.
     *
     * @param bundle The resource bundle holding the image entries.
     * @param strName A string that describes the owning class 'base' for the image.
     * @return An image icon with the specified resource, null if not found.
     */
    public static ImageIcon getImageIcon(QueryResource bundle, String strName)
    {
        // Null means not found; the resolved icon is returned and cached under strIconPath.
        ImageIcon iconReturn = null;

        // Generate the generic relative path and see if we have cached this resource before
        String strIconFileName = bundle.getString(strName + "File.image");
        // The cache key is the location prefix plus the file name, e.g. "images/" + "open.gif"
        // gives "images/open.gif".
        String strIconPath = bundle.getString("ImageLocation.notrans");
        strIconPath += strIconFileName;

        // Insure cache exists and look for the entry
        if (m_imageCache == null)
            m_imageCache = new Hashtable();
        else
        {
            // The first call only creates the cache, so lookups start from the second call onward.
            iconReturn = (ImageIcon) m_imageCache.get(strIconPath);
            if (iconReturn != null) return iconReturn;
        }

        // First look for one in the resource bundle directly.
        if (bundle != null)
            iconReturn = bundle.getImageIcon(strName);

        // If that failed, try an alternative approach
        if (iconReturn == null)
        {
            // A missing resource surfaces as an exception from the ImageIcon constructor and is
            // reported instead of thrown.
            try {
                // Load resource via the classLoader
                URL url = ClassLoader.getSystemResource(strIconPath);
                iconReturn = new ImageIcon(url);
            }
            catch (Exception ex) {
                // With no message handler registered, load failures are dropped silently and null
                // is returned.
                if (m_messages != null)
                    m_messages.addInternalError(bundle.messageString("ImageHandler.loadImage.fmt.txt", strIconPath, ex.toString()));
            }
        }

        // Caching?
        if (iconReturn != null)
            m_imageCache.put(strIconPath, iconReturn);

        // Failed loads are never cached, so each later call retries them.
        return iconReturn;
    }

    /**
     * Retrieve the applet
     */
    public static Applet getApplet(Component container)
    {
        // The search starts at the parent, so an Applet passed in directly is not returned; null
        // means no Applet ancestor.
        Container component = container.getParent();
        while (component != null)
        {
            if (component instanceof Applet)
                break;
            component = component.getParent();
        }
        return (Applet) component;
    }
}
