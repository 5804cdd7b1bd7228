/* Stand-in for the outside library type com.ralnoro.awt.PanelVisualComponent: only the members this project calls. */
package com.ralnoro.awt;

/** A visual panel that builds its contents in initialize(). */
public interface PanelVisualComponent
{
  void initialize();
}
