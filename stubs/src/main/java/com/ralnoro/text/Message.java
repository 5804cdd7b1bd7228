/* Stand-in for the outside library type com.ralnoro.text.Message: only the members this project calls. */
package com.ralnoro.text;

import java.text.MessageFormat;

/** Message text formatting. */
public class Message
{
  /** pattern with {0} replaced by arg. */
  public static String format(String pattern, String arg)
  {
    return MessageFormat.format(pattern, arg);
  }
}
