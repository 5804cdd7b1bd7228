/* Stand-in for the applet container (a browser page) that runs QueryApplet: it does the host's part only. */
package com.ralnoro.query.app;

import com.ralnoro.util.AppletHost;

/** Runs QueryApplet in a frame 800x600; arguments name=value are its applet parameters. */
public class QueryAppletHost
{
  public static void main(String[] args)
  {
    new AppletHost("QueryApplet", 800, 600, args);
  }
}
