/* Stand-in for the native analytics session that opens the query window: it does the host's part only. */
package com.ralnoro.query.app;

/** Calls NativeSasApp.runFromSas with the session handle given as the first argument (default 1). */
public class NativeSasHost
{
  public static void main(String[] args)
  {
    NativeSasApp.runFromSas(args.length > 0 ? Integer.parseInt(args[0]) : 1);
  }
}
