/* Stand-in for the outside library type com.ralnoro.awt.WindowInitThread: only the members this project calls. */
package com.ralnoro.awt;

/** Runs the rest of a window's startup off the caller's thread. */
public class WindowInitThread extends Thread
{
  private final WindowInitInterface m_window;

  public WindowInitThread(WindowInitInterface window)
  {
    m_window = window;
  }

  public void run()
  {
    m_window.createROCFComponents();
    m_window.initConnections();
    m_window.postInit();
  }
}
