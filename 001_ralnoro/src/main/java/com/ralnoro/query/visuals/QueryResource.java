package com.ralnoro.query.visuals;

import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.models.MessageHandler;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Convenience class for GUI string resources. Loaded bundles are
 * cached, so each properties file is loaded only once.
 *
 * Creating an instance of QueryResource looks as follows:
 * QueryResource bundle = new QueryResource( MyClass.class );
 *
 * Then you can access keys like:
 * String myString = bundle.getString( "MyStringKey" );
 */
public class QueryResource{

    protected boolean m_bResourceFileMissing = false;
    protected String m_strResourceFileName; // cache filename as well
    protected ResourceBundle m_bundle;
    /**
     * Static and shared by all instances. It is created lazily without synchronization, so
     * concurrent first use from several threads can race.
     */
    static protected Hashtable m_bundleCache; // bundles shared by all instances, keyed by bundle path


  /**
   * Constructor.
   * @param strResourceFileName The name of the property file to load.
   */
  public QueryResource(String strResourceFileName){
    m_bundle = _getBundle(strResourceFileName);

  }


  /**
   * Constructor.
   * @param source The class from which to resolve the resource file (the package.)
   */
  public QueryResource(Class source){
      String strClassName = source.getName();
      // Fails for a class in the default package, because lastIndexOf returns -1 and substring
      // throws.
      String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));

      m_bundle = _getBundle(strPackageName +".PropertyBundle");
  }


  /**
   * Return list of keys available in resource file, or null if
   * the resource file could not be loaded.
   */
  public Enumeration getKeys()
  {
  	if (m_bundle == null || m_bResourceFileMissing)
    	   return null;
	else
	   return m_bundle.getKeys();
  }


  /**
   * Look up a cached bundle.
   */
  protected ResourceBundle getCachedBundle(String name){
    if(m_bundleCache == null)
      m_bundleCache = new Hashtable();
    return (ResourceBundle)m_bundleCache.get(name);
  }


  /**
   * private method to cache a bundle.
   */
  protected void cacheBundle(String name, ResourceBundle bundle){
    // Safe only after getCachedBundle has created the table; _getBundle always calls that first.
    m_bundleCache.put(name, bundle);
  }


  /**
   * Load the bundle for the default locale, using the cache.
   * Returns null and flags the resource file as missing if it cannot be loaded.
   */
  protected ResourceBundle _getBundle(String strBundlePath){
    ResourceBundle returnValue = getCachedBundle(strBundlePath);
    if(returnValue != null)
      return returnValue;
    Locale locale = Locale.getDefault();

    try {
      returnValue = ResourceBundle.getBundle(strBundlePath, locale);
    }
    catch(Throwable ignoredException){ /** try again */
      try {
        returnValue = PropertyResourceBundle.getBundle(strBundlePath,locale);
      }catch (Throwable t2){
        // A load failure is not cached, so every new instance tries to load the bundle again.
        m_bResourceFileMissing = true;
        return null;
      }
    }

    cacheBundle(strBundlePath, returnValue);
    // The file name is recorded only after a load from file, not on a cache hit, so error texts
    // for a cached bundle show null.
    m_strResourceFileName = strBundlePath;
    return returnValue;

  }

  /**
   * Get a string object from a resource file, given its key.
   *
   * @param key The key, corresponding to the entry in the xxx.properties
   * file for which a string is required.
   *
   * @return The string corresponding to the given key, or an error text
   * if no such key or resource file could be found.
   */
  public String getString(String key) {
    String retValue = "";
    if (m_bundle == null) {
      // The error text is looked up through a second QueryResource for this package; if that also
      // fails, the text is given in English.
      QueryResource common = new QueryResource( QueryResource.class );
      retValue = (common.m_bundle == null ? "Unable to load the resource file containing " : common.messageString("CommonUI.unableLoadResourceContaining.txt")) + key;
      MessageHandler.addStaticError( retValue );
      // The Throwable is thrown only to capture a stack trace of the caller for the message
      // handler.
      try {throw new Throwable();} catch (Throwable t) { MessageHandler.addStaticError(t); }
    } else if (m_bResourceFileMissing) {
      retValue = "Missing resource file " + m_strResourceFileName;
      MessageHandler.addStaticError( retValue );
    } else {
      try {
        retValue = m_bundle.getString(key);
      } catch (Throwable t) {
        retValue = "Missing resource " + key;
        MessageHandler.addStaticError( t );
        MessageHandler.addStaticError( retValue );
      }
    }
    return retValue;
  }

  /**
   * Gets a raw string object with no warning or error messages.
   *
   * @param key The key, corresponding to the entry in the xxx.properties
   * file for which a string is required.
   *
   * @return The string corresponding to the given key, else null
   */
  public String getRawString(String key) {
    String retValue = null;
    if ((m_bundle != null) && (! m_bResourceFileMissing)) {
      try {
        retValue = m_bundle.getString(key);
        // Only this accessor trims the value; getString returns it unchanged.
        retValue = retValue.trim();
      } catch (Throwable t) {}
    }
    return retValue;
  }

  /**
   * Gets an int, given resource string key, else 0.  No messageHandler.
   *
   * @param key The key, corresponding to the entry in the xxx.properties
   * file for which a string is required.
   *
   * @return The int corresponding to the given key, or 0 if no
   * resource is found.
   */
  public int getInt( String key) {
    return getInt(key, 0);
  }

  /**
   * Gets an int, given resource string key, else notFoundReturnValue.  No messageHandler.
   *
   * @param key The key, corresponding to the entry in the xxx.properties
   * file for which a string is required.
   *
   * @return The int corresponding to the given key, or the default value if no
   * resource is found.
   */
  public int getInt( String key, int notFoundReturnValue ) {
    String strValue;
    try {
      strValue = m_bundle.getString( key);
      // Values that are not numbers, or not whole numbers, also give the default, and so does a
      // missing bundle, since the null dereference is caught.
      return ((new Integer(strValue)).intValue());
    } catch (Throwable t) {
      return notFoundReturnValue;
    }
  }



  /**
   * get an ImageIcon keyed by strings in the .properties file
   * @param key a key string
   * @return ImageIcon built from the hex-encoded image bytes, or null
   */
  public ImageIcon getImageIcon(String key){
    String strValue;
    try {
      strValue = m_bundle.getString(key);
      // The literal value "null" in the properties file means no icon.
      if ("null".equals(strValue))
        return null;
      byte[] byteArray = QueryUtils.convertHexStringToByteArray(strValue);
      return new ImageIcon(byteArray);
    } catch (Throwable t) {
      return null;
    }
  }


  /**
   * Insert dynamic strings into a basic string resource of form MyLabel0...{n}
   *
   * @param key The key, corresponding to the entry in the xxx.properties
   * file for which a string is required.
   *
   * @return The formatted string.
   */
  public String messageString(String key) {
    // No arguments are substituted, so the pattern is returned as stored, including any {0}
    // placeholders.
    String pattern = getString(key);
    return pattern;
  }

  /**
   * Insert dynamic strings into a basic string resource of form MyLabel0...{n}
   *
   * @param key The key, corresponding to the entry in the xxx.properties
   * file for which a string is required.
   * @param parm1  the first parameter in the string
   * @return The formatted string.
   */
  public String messageString(String key, Object parm1) {
    String pattern = getString(key);
    // A null parameter throws a NullPointerException. A pattern that holds an error text is still
    // run through MessageFormat, so quotes in it change the output.
    Object[] args = {parm1.toString()};
    return MessageFormat.format(pattern, args);
  }

  /**
   * Insert dynamic strings into a basic string resource of form MyLabel0...{n}
   *
   * @param key The key, corresponding to the entry in the xxx.properties
   * file for which a string is required.
   * @param parm1  the first parameter in the string
   * @param parm2 the second parameter in the string
   * @return The formatted string.
   */
  public String messageString(String key, Object parm1, Object parm2) {
    String pattern = getString(key);
    Object[] args = {parm1.toString(), parm2.toString()};
    return MessageFormat.format(pattern, args);
  }

  /**
   * Insert dynamic strings into a basic string resource of form MyLabel0...{n}
   *
   * @param key The key, corresponding to the entry in the xxx.properties
   * file for which a string is required.
   * @param parm1  the first parameter in the string
   * @param parm2  the second parameter in the string
   * @param parm3  the third parameter in the string
   * @return The formatted string.
   */
  public String messageString(String key, Object parm1, Object parm2, Object parm3) {
    String pattern = getString(key);
    Object[] args = {parm1.toString(), parm2.toString(), parm3.toString()};
    return MessageFormat.format(pattern, args);
  }

  /**
   * Insert dynamic strings into a basic string resource of form MyLabel0...{n}
   *
   * @param key The key, corresponding to the entry in the xxx.properties
   * file for which a string is required.
   * @param parm1  the first parameter in the string
   * @param parm2  the second parameter in the string
   * @param parm3  the third parameter in the string
   * @param parm4  the fourth parameter in the string
   * @return The formatted string.
   */
  public String messageString(String key, Object parm1, Object parm2, Object parm3, Object parm4) {
    String pattern = getString(key);
    Object[] args = {parm1.toString(), parm2.toString(), parm3.toString(), parm4.toString()};
    return MessageFormat.format(pattern, args);
  }

  /**
   * Insert dynamic strings into a basic string resource of form MyLabel0...{n}
   *
   * @param key The key, corresponding to the entry in the xxx.properties
   * file for which a string is required.
   * @param parm1  the first parameter in the string
   * @param parm2  the second parameter in the string
   * @param parm3  the third parameter in the string
   * @param parm4  the fourth parameter in the string
   * @param parm5  the fifth parameter in the string
   * @return The formatted string.
   */
  public String messageString(String key, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5) {
    String pattern = getString(key);
    Object[] args = {parm1.toString(), parm2.toString(), parm3.toString(), parm4.toString(), parm5.toString()};
    return MessageFormat.format(pattern, args);
  }

  /**
   * Insert dynamic strings into a basic string resource of form MyLabel0...{n}
   *
   * @param key The key, corresponding to the entry in the xxx.properties
   * file for which a string is required.
   * @param parm1  the first parameter in the string
   * @param parm2  the second parameter in the string
   * @param parm3  the third parameter in the string
   * @param parm4  the fourth parameter in the string
   * @param parm5  the fifth parameter in the string
   * @param parm6  the sixth parameter in the string
   * @return The formatted string.
   */
  public String messageString(String key, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5, Object parm6) {
    String pattern = getString(key);
    Object[] args = {parm1.toString(), parm2.toString(), parm3.toString(), parm4.toString(), parm5.toString(), parm6.toString()};
    return MessageFormat.format(pattern, args);
  }

}
