/* Stand-in for the outside library type com.ralnoro.awt.Button: only the members this project calls. */
package com.ralnoro.awt;

/** Push button whose label is its text. */
public class Button extends java.awt.Button
{
  public Button(String text)
  {
    super(text);
  }

  public String getText()
  {
    return getLabel();
  }

  public void setText(String text)
  {
    setLabel(text);
  }
}
