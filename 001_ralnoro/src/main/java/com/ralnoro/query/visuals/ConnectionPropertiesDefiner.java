package com.ralnoro.query.visuals;

import java.util.Properties;

import javax.swing.JPanel;

/**
 * This ConnectionPropertiesDefiner class defines the <code>JPanel</code>
 * that will contain the connection properties associated with
 * a database.
 * NOTE: ConnectionPropertiesDefiner should be overridden for a specific 
 * library driver in order to add any additional properties that would not
 * be included in this connectionPropertiesDefiner. 
 * <P>
 **/

public class ConnectionPropertiesDefiner extends JPanel {

  protected Properties m_info;

  public ConnectionPropertiesDefiner() {
    m_info = new Properties();
  }
  
  public ConnectionPropertiesDefiner(Properties info) {
    // The given properties become defaults of a new object rather than entries in it; later puts
    // do not change the caller's object.
    m_info = new Properties(info);
  }
  
  public Properties getConnectionProperties() {
    return m_info;
  }
  
  public void setConnectionProperties(Properties info) {
    m_info = new Properties(info);
  }
  
  /**
   * Does nothing in this class.
   */
  public void setReadOnly() {
    // no-op by default; subclasses may override
  }
}
