/* Stand-in for the outside library type com.ralnoro.awt.print.PrintableInterface: only the members this project calls. */
package com.ralnoro.awt.print;

import java.awt.Graphics;

/** A component that prints itself page by page. */
public interface PrintableInterface
{
  void printInitialize(Graphics g);

  boolean pageExists(int pageNumber);

  void print(Graphics graphics, int pageNumber, int pageWidth, int pageHeight);

  void printFinalize();
}
