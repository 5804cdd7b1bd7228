package com.ralnoro.query;

import com.ralnoro.query.visuals.QueryResource;

public class QueryConfiguration {
   /**
    * Loaded lazily by getQueryConfiguration without synchronisation, so concurrent first calls may
    * each build a bundle.
    */
   protected static QueryResource configBundle;

   /** Return the ResourceBundle where the configuration information
    *  is stored.
    */
   public static QueryResource getQueryConfiguration() {
      if (configBundle == null)
      {
         configBundle = new QueryResource("com.ralnoro.query.Configuration");
      }
      return configBundle;
   }

   /**
    *  Get a configuration String, or null if doesn't exist.
    */
   public static String getConfigurationString(String propertyName) {
      // Returns null when the key is absent.
      return getQueryConfiguration().getRawString(propertyName);
   }

   /**
    *  Get a configuration String, or the given default if it doesn't exist.
    */
   public static String getConfigurationString(String propertyName,String notDefinedReturn) {
       String ret = getConfigurationString(propertyName);
       if (ret == null) ret=notDefinedReturn;
       return ret;
   }
   /**
    *  Get a configuration key's boolean value.
    */
   public static boolean getConfigurationBoolean(String propertyName, boolean notDefinedReturnValue) {
      String propValue = getQueryConfiguration().getRawString(propertyName);
      if (propValue == null) return notDefinedReturnValue;
       
      // "1" and "true" give true, while "0" and "false" give false; any other text, even "FALSE"
      // or "no", gives true.
      if (propValue.equals("1"))
         return true;
      else if (propValue.equals("0"))
         return false;
      else if (propValue.equals("true"))
         return true;
      else
         return !(propValue.equals("false"));
   }

   /**
    *  Get a configuration key's integer value.
    */
   public static int getConfigurationInt(String propertyName, int notDefinedReturn) {
      // The fallback value is handled by QueryResource.getInt.
      return getQueryConfiguration().getInt(propertyName, notDefinedReturn);
   }
} // QueryConfiguration
