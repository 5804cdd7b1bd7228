/* Stand-in for the outside library type com.ralnoro.awt.Frame: only the members this project calls. */
package com.ralnoro.awt;

/** Top-level frame. */
public class Frame extends java.awt.Frame
{
  public Frame()
  {
  }
}
