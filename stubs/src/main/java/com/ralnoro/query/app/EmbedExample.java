/* Stand-in for a calling program that embeds the query beans and views: an example of their use, no library code. */
package com.ralnoro.query.app;

import com.ralnoro.query.HavingBuilder;
import com.ralnoro.query.JQueryFrame;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryDefiner;
import com.ralnoro.query.QueryString;
import com.ralnoro.query.QueryTextArea;
import com.ralnoro.query.WhereBuilder;
import com.ralnoro.query.datasources.WebAfDataSource;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.rmi.Connection;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows one view on the analytics-server stand-in: the first argument names it (JQueryFrame,
 * JQueryFrameQS, QueryDefiner, WhereBuilder, HavingBuilder, QueryTextArea), the second is the
 * table (default SAMPLE.CUSTOMERS) that each of them starts from. Closing the window prints the
 * query's SQL.
 */
public class EmbedExample
{
  public static void main(String[] args) throws Exception
  {
    String view = args.length > 0 ? args[0] : "JQueryFrame";
    String table = args.length > 1 ? args[1] : "SAMPLE.CUSTOMERS";
    Connection conn = new Connection();
    conn.setHost("queryhost.example");
    QueryString qs = new QueryString(conn, "SELECT * FROM " + table);
    Query query = new Query(new WebAfDataSource(conn, new MessageHandler()));
    query.addResultItems(query.addTable(table));
    SwingUtilities.invokeAndWait(() -> show(view, conn, qs, query));
  }

  /** Builds and shows the view; Swing components are made on the event thread. */
  static void show(String view, Connection conn, QueryString qs, Query query)
  {
    final JFrame frame;
    if (view.equals("JQueryFrame"))
    {
      frame = new JQueryFrame(conn, view);
      // The frame made from the connection starts empty; it is given the same SQL on the table.
      ((JQueryFrame) frame).getQueryString().setSQL(qs.getSQL());
    }
    else if (view.equals("JQueryFrameQS"))
      frame = new JQueryFrame(qs, view);
    else
    {
      JComponent c = view.equals("QueryDefiner") ? new QueryDefiner(query)
        : view.equals("WhereBuilder") ? new WhereBuilder(query)
        : view.equals("HavingBuilder") ? new HavingBuilder(query) : new QueryTextArea(qs);
      frame = new JFrame(view);
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.getContentPane().add(c);
    }
    frame.setSize(800, 700);
    // Acts once the window is really gone: a JQueryFrame stays open when its save question is
    // cancelled.
    frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosed(WindowEvent e)
      {
        System.out.println(frame instanceof JQueryFrame ? ((JQueryFrame) frame).getQueryString().getSQL()
          : view.equals("QueryTextArea") ? qs.getSQL() : query.getSql());
        System.exit(0);
      }
    });
    frame.setVisible(true);
  }
}
