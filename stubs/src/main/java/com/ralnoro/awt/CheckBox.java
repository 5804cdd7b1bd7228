/* Stand-in for the outside library type com.ralnoro.awt.CheckBox: only the members this project calls. */
package com.ralnoro.awt;

/** Check box with a label and a state. */
public class CheckBox extends java.awt.Checkbox
{
  public CheckBox(String label, boolean state)
  {
    super(label, state);
  }
}
