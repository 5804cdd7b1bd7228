/* Stand-in for the outside library type com.ralnoro.awt.print.PrinterGraphics: only the members this project calls. */
package com.ralnoro.awt.print;

/** The printer side of a print job: hands out one Graphics per page. */
public class PrinterGraphics
{
  final java.awt.PrintJob m_job;

  public PrinterGraphics(java.awt.PrintJob job)
  {
    m_job = job;
  }
}
