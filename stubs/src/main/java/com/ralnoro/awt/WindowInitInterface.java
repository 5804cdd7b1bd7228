/* Stand-in for the outside library type com.ralnoro.awt.WindowInitInterface: only the members this project calls. */
package com.ralnoro.awt;

/** Startup steps that a WindowInitThread runs after the window's components are added. */
public interface WindowInitInterface
{
  void createROCFComponents();

  void initConnections();

  void postInit();
}
