package com.ralnoro.query.models;

import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.visuals.QueryResource;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class represents data about a defined datasource
 */
public class DefinedConnection {

   /* Is this a new definition that has been added to the local properties */
   protected boolean   m_bLocalDefinition;

   /* The display string */
   protected String    m_displayString;

   /* The database engine type */
   protected String    m_type;

   /* The username/group name to connect as */
   protected String    m_userName;

   /* The password to use */
   protected String    m_password = "";

   /* The connect string */
   protected String    m_connectString;

   /* Extra engine specific and other properties */
   protected Properties m_extraProperties;

/**
 * An empty constructor
 */
public DefinedConnection() {
   super();
}

/**
 * This overloaded constructor initializes this object
 * given a QueryResource object and index number
 * @param connectProperties the metadata information
 * @param index the entry number index
 */
public DefinedConnection(QueryResource connectProperties, int index) {
   super();
   // Keys are "DefinedDataSource" plus the index with no separator, so the startsWith test below
   // includes the following "." to keep entry 1 from matching keys of entry 10, 11 and so on.
   String prefix = ("DefinedDataSource" + index);
   // Entries read from the resource bundle are remote definitions, not local ones.
   m_bLocalDefinition = false;
   m_displayString = connectProperties.getRawString(prefix + ".DisplayString.txt");
   m_type          = connectProperties.getRawString(prefix + ".Type");
   m_userName      = connectProperties.getRawString(prefix + ".Username");
   m_password      = connectProperties.getRawString(prefix + ".Password");
   m_connectString = connectProperties.getRawString(prefix + ".ConnectString");
   m_extraProperties = new Properties();

   // Spin through all entries that have the prefix and add those we don't know about
   // to the extra properties which will be added when this is used
   Enumeration keys = connectProperties.getKeys();
   // getKeys may return null here, in which case no extra properties are collected.
   while (keys != null &&
      keys.hasMoreElements()) {
      String strKey = (String)(keys.nextElement());
      // The five known keys are compared ignoring case, but the prefix test is case sensitive. Any
      // other key under the prefix goes into the extra properties with the prefix and its
      // following character removed. For example, "DefinedDataSource2.Port" is stored as "Port".
      if (!strKey.equalsIgnoreCase(prefix + ".DisplayString.txt") &&
         !strKey.equalsIgnoreCase(prefix + ".Type")                &&
         !strKey.equalsIgnoreCase(prefix + ".Username")            &&
         !strKey.equalsIgnoreCase(prefix + ".Password")            &&
         !strKey.equalsIgnoreCase(prefix + ".ConnectString")       &&
         strKey.startsWith(prefix + ".")) {
         m_extraProperties.put(
            strKey.substring(prefix.length()+1),
            connectProperties.getRawString(strKey));
      }
   }

}

/**
 * This overloaded constructor initializes this object
 * given a properties structure and index number
 * @param connectProperties the metadata information
 * @param index the entry number index
 */
public DefinedConnection(Properties connectProperties, int index) {
   super();
   String prefix = ("DefinedDataSource" + index);
   // Entries read from a Properties object count as local definitions.
   m_bLocalDefinition = true;
   m_displayString = connectProperties.getProperty(prefix + ".DisplayString.txt");
   m_type          = connectProperties.getProperty(prefix + ".Type");
   m_userName      = connectProperties.getProperty(prefix + ".Username");
   m_password      = connectProperties.getProperty(prefix + ".Password");
   m_connectString = connectProperties.getProperty(prefix + ".ConnectString");
   m_extraProperties = new Properties();

   // Spin through all entries that have the prefix and add those we don't know about
   // to the extra properties which will be added when this is used
   Enumeration keys = connectProperties.keys();
   while (keys.hasMoreElements()) {
      String strKey = (String)(keys.nextElement());
      if (!strKey.equalsIgnoreCase(prefix + ".DisplayString.txt") &&
         !strKey.equalsIgnoreCase(prefix + ".Type")                &&
         !strKey.equalsIgnoreCase(prefix + ".Username")            &&
         !strKey.equalsIgnoreCase(prefix + ".Password")            &&
         !strKey.equalsIgnoreCase(prefix + ".ConnectString")       &&
         strKey.startsWith(prefix + ".")) {
         m_extraProperties.put(
            strKey.substring(prefix.length()+1),
            connectProperties.getProperty(strKey));
      }
   }

}

/**
 * This method tests whether an object is structurally equal
 * to another object
 * @param object the object to test against
 * @return true if the objects are the same, false if not
 */
public boolean equals(Object object) {
   // Fields are compared allowing null values. Extra properties are not compared. This overrides
   // equals(Object), so Vector
   // lookups such as removeElement find a connection that was read again from the file.
   if (!(object instanceof DefinedConnection)) {
      return false;
   }
   DefinedConnection otherObject = (DefinedConnection) object;
   return
   (m_bLocalDefinition == otherObject.m_bLocalDefinition) &&
   sameString(m_displayString, otherObject.m_displayString) &&
   sameString(m_type, otherObject.m_type)                   &&
   sameString(m_userName, otherObject.m_userName)           &&
   sameString(m_password, otherObject.m_password)           &&
   sameString(m_connectString, otherObject.m_connectString);
}

private static boolean sameString(String a, String b) {
   return (a == null) ? (b == null) : a.equals(b);
}

/**
 * This method returns a new instance containing a copy
 * of this connection
 * @return a cloned connection
 */
public Object clone() {
   DefinedConnection newObject = null;
   // The clone is shallow. m_extraProperties is shared, so changing the clone's properties also
   // changes this object's properties.
   try { newObject = (DefinedConnection)super.clone(); }
   catch (CloneNotSupportedException DimensionSupportedException) {
      newObject = new DefinedConnection();
   }
   newObject.m_bLocalDefinition = this.m_bLocalDefinition;
   newObject.m_displayString = this.m_displayString;
   newObject.m_type          = this.m_type;
   newObject.m_userName      = this.m_userName;
   newObject.m_password      = this.m_password;
   newObject.m_connectString = this.m_connectString;
   newObject.m_extraProperties = this.m_extraProperties;
   return newObject;
}

/**
 * Converts the object to a string suitable for display to
 * a user.
 *
 */
public String toString() {
   return m_displayString;
}

/**
 * This method dumps this class to a file
 * @param output the writer to use
 * @param index the index of this connection
 */
public void dump(Writer output, int index) throws IOException {
   // Writes entries in the same key format the constructors read, so an entry dumped at an index
   // can be read back with the same index. Each value is passed through doubleslashes before it is
   // written.
   String prefix = ("DefinedDataSource" + index);
   output.write("\n");
   output.write(prefix + ".DisplayString.txt=" + QueryUtils.doubleslashes(m_displayString));
   output.write("\n");
   output.write(prefix + ".Type="              + QueryUtils.doubleslashes(m_type));
   output.write("\n");
   output.write(prefix + ".Username="          + QueryUtils.doubleslashes(m_userName));
   output.write("\n");
   output.write(prefix + ".Password="          + QueryUtils.doubleslashes(m_password));
   output.write("\n");
   output.write(prefix + ".ConnectString="     + QueryUtils.doubleslashes(m_connectString));
   output.write("\n");
   // Extra properties are written back with the prefix restored. They are written in hash order,
   // so the order they had when read is not kept.
   if (m_extraProperties != null) {
      Enumeration keys = m_extraProperties.keys();
      while (keys.hasMoreElements()) {
         String strKey = (String)(keys.nextElement());
         String strValue = (String)(m_extraProperties.get(strKey));
         output.write(prefix + "." + strKey + "=" + QueryUtils.doubleslashes(strValue));
         output.write("\n");
      }
   }
}

/**
 * @return true if this is an absolute local definition, false if local "copies"
 * of a remote definition
 */
public boolean isLocalDefinition() {
   return m_bLocalDefinition;
}

/**
 * @return the display string
 */
public String getDisplayString() {
   return m_displayString;
}

/**
 * @return the database type
 */
public String getType() {
   return m_type;
}

/**
 * @return the username to connect as
 */
public String getUserName() {
   return m_userName;
}

/**
 * @return the password to connect with
 */
public String getPassword() {
   return m_password;
}

/**
 * @return the connectstring
 */
public String getConnectString() {
   return m_connectString;
}

/**
 * @return the connection properties
 */
public Properties getConnectionProperties() {
   return m_extraProperties;
}

/**
 * @param value marks whether this is a local definition
 */
public void setIsLocalDefinition(boolean value) {
   m_bLocalDefinition = value;
}

/**
 * @param value sets the DisplayString field
 * @see #getDisplayString()
 */
public void setDisplayString(String value) {
   m_displayString = value;
}

/**
 * @param value sets the Type field
 * @see #getType()
 */
public void setType(String value) {
   m_type = value;
}

/**
 * @param value sets the username field
 * @see #getUserName()
 */
public void setUserName(String value) {
   m_userName = value;
}

/**
 * @param value sets the Password field
 * @see #getPassword()
 */
public void setPassword(String value) {
   m_password = value;
}

/**
 * @param value sets the connect string field
 * @see #getConnectString
*/
public void setConnectString(String value) {
   m_connectString = value;
}

/**
 * @param value sets the connection properties field
 * @see #getConnectionProperties
 */
public void setConnectionProperties(Properties value) {
   m_extraProperties = value;
}

}
