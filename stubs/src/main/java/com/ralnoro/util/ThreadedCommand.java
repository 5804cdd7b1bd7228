/* Stand-in for the outside library type com.ralnoro.util.ThreadedCommand: only the members this project calls. */
package com.ralnoro.util;

/** A command run on a worker thread, which can be interrupted. */
public interface ThreadedCommand
{
  void execute(Object argument);

  void interrupt();
}
