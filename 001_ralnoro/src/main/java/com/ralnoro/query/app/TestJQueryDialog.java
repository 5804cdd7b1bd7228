/*
 * Manual test that builds a QueryString on a connection and opens a JQueryDialog on it under a
 * plain parent frame. It toggles the filter tabs and the join and label options, prints two
 * settings, shows the dialog, then prints the SQL of the dialog's query string and disposes it.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.JQueryDialog;
import com.ralnoro.query.QueryString;
import com.ralnoro.rmi.Connection;

import java.awt.Frame;

public class TestJQueryDialog
{
   public JQueryDialog jd;
   public QueryString qString;
   public Connection remoteConn;

   public TestJQueryDialog()
   {
   }

   /**
    * Must run before the dialog is built, since the dialog is constructed with qString.
    */
   public void initialize() throws Exception
   {
      qString = new QueryString();
      remoteConn = new Connection();
      remoteConn.setHost("queryhost.example");
      qString.setConnection(remoteConn);
   }

   public static void main(String[] args)
   {
      TestJQueryDialog dg = new TestJQueryDialog();
      dg.run();
   }

   public void run()
   {
      try
      {
         initialize();
         Frame testFrame = new Frame("Parent Frame");
         JQueryDialog jd = new JQueryDialog(testFrame, qString, "Started with a QueryString");

         // Each filter tab is hidden and then shown again, so both end visible.
         jd.setGroupFiltersTabVisible(false);   
         jd.setDataFiltersTabVisible(false);
         jd.setGroupFiltersTabVisible(true);   
         jd.setDataFiltersTabVisible(true);
         jd.setAdvancedJoinsAllowed(true);
         boolean test = jd.isAdvancedJoinsAllowed();
         System.out.println("AllowAdvanced joins set to true: " + test);
         jd.setShowLabels(false);
         test = jd.areColumnLabelsUsed();
         System.out.println("ShowLabels set to true: " + test);
         // The dialog is sized to its preferred size before it is shown.
         jd.setSize(jd.getPreferredSize());
         jd.setVisible(true);
         // getSQL is read after setVisible returns, from the dialog's query string at that point.
         System.out.println(jd.getQueryString().getSQL());
         jd.dispose();

      }
      catch (Exception e)
      {
         // Failures from the connection setup or the dialog are only printed.
         e.printStackTrace();
      }
   }
}
