/* Stand-in for the outside library type com.ralnoro.awt.print.PrintJob: only the members this project calls. */
package com.ralnoro.awt.print;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Prints a component with a page header and footer. A PrintableInterface prints page by page;
 * any other component is printed on one page.
 */
public class PrintJob
{
  private final PrinterGraphics m_printer;
  private Component m_printable;
  private PageFormat m_format;

  private PrintJob(PrinterGraphics printer)
  {
    m_printer = printer;
  }

  public static PrintJob getPrintJob(PrinterGraphics printer)
  {
    return new PrintJob(printer);
  }

  public void setPrintable(Component printable, PageFormat format)
  {
    m_printable = printable;
    m_format = format;
  }

  public void print()
  {
    java.awt.PrintJob job = m_printer.m_job;
    Dimension page = job.getPageDimension();
    PrintableInterface pages = m_printable instanceof PrintableInterface ? (PrintableInterface) m_printable : null;
    try
    {
      if (pages != null)
      {
        Graphics scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        pages.printInitialize(scratch);
        scratch.dispose();
      }
      for (int n = 0; pages == null ? n == 0 : pages.pageExists(n); n++)
      {
        Graphics g = job.getGraphics();
        int top = 0;
        int bottom = page.height;
        if (m_format.m_header != null)
        {
          m_format.m_header.draw(g, 0, page.width);
          top = m_format.m_header.getHeight(g);
        }
        if (m_format.m_footer != null)
        {
          bottom -= m_format.m_footer.getHeight(g);
          m_format.m_footer.draw(g, bottom, page.width);
        }
        Graphics body = g.create(0, top, page.width, bottom - top);
        if (pages != null)
          pages.print(body, n, page.width, bottom - top);
        else
          m_printable.printAll(body);
        body.dispose();
        g.dispose();
      }
      if (pages != null)
        pages.printFinalize();
    }
    finally
    {
      job.end();
    }
  }
}
