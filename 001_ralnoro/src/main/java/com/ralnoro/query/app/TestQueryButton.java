/*
 * Shows a single QueryButton, built with true, in a frame that run packs to the button's size and
 * makes visible; closing the window exits the JVM.
 */
package com.ralnoro.query.app;

import com.ralnoro.awt.Frame;
import com.ralnoro.query.visuals.QueryButton;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class TestQueryButton extends com.ralnoro.awt.Frame
{ 
   QueryButton qbutt;
   
   public static void main(String args[])
   {
      TestQueryButton testFrame = new TestQueryButton("Test the QueryButton");
      testFrame.run();
	}
   
  	public TestQueryButton(String title)
	{		
		setTitle(title); 
		// pack() in run later replaces this 205x105 size with the preferred size of the added
		// button.
		setSize(205, 105);
		addWindowListener(new AppCloser());
	}

   public void run()
   {  
      qbutt = new QueryButton( true);
      add( qbutt);
      pack();
      setVisible( true);
   }   
   
   protected static final class AppCloser extends WindowAdapter 
	{
		public void windowClosing(WindowEvent e)
		{
			System.exit(0);
		}
	}
}
