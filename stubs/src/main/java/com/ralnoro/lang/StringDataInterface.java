/* Stand-in for the outside library type com.ralnoro.lang.StringDataInterface: only the members this project calls. */
package com.ralnoro.lang;

/** A component whose data is a string. */
public interface StringDataInterface
{
  String getText();

  void setText(String text);
}
