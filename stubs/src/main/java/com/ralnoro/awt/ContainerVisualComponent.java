/* Stand-in for the outside library type com.ralnoro.awt.ContainerVisualComponent: only the members this project calls. */
package com.ralnoro.awt;

import com.ralnoro.visuals.BaseBorder;

/** A visual container with a border. */
public interface ContainerVisualComponent
{
  BaseBorder getBorder();
}
