/* Stand-in for the outside library type com.ralnoro.beans.ExtendedBeanInfo: only the members this project calls. */
package com.ralnoro.beans;

/**
 * Extra design-time information about a bean: per property a list of {name, value} pairs, the
 * default input and output properties and a short description.
 */
public class ExtendedBeanInfo
{
  public String[][][] propertyMetadata;
  public String defaultInputPropertyName;
  public String defaultOutputPropertyName;
  public String shortDescription;
}
