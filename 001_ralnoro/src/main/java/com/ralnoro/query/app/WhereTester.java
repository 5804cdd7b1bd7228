/*
 * Applet that restores its panels, tree, table view, text fields, button, connection and server
 * models from the WhereTester.ser resource, then adds them with their stored constraints.
 * createROCFComponents connects connection1 through an Rocf and swaps the design-time models for
 * remote instances. initConnections then binds the library list to the tree and the data set to
 * the table view, and links the selected table and where text to the data set. The where button
 * opens a WhereCustomizerDialog seeded with the data set name and current where text, and it
 * writes back the edited clause only when the dialog was confirmed.
 */
package com.ralnoro.query.app;

import com.ralnoro.Component;
import com.ralnoro.GlobalInfoTable;
import com.ralnoro.ObjectLoader;
import com.ralnoro.ObjectLoaderInterface;
import com.ralnoro.awt.WindowInitInterface;
import com.ralnoro.awt.WindowInitThread;
import com.ralnoro.rmi.Connection;
import com.ralnoro.rmi.ConnectionUtility;
import com.ralnoro.rmi.RemoteDesignTimeBaseClient;
import com.ralnoro.rmi.Rocf;
import com.ralnoro.sasserver.dataset.WhereCustomizerDialog;
import com.ralnoro.util.AppletHost;
import com.ralnoro.util.ParamObjectBase;
import com.ralnoro.util.PropertySerializer;
import com.ralnoro.visuals.MessageBox;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The ObjectLoaderInterface role lets ObjectLoader call readObjects back, and the
 * WindowInitInterface role lets a WindowInitThread drive the setup that init starts.
 */
public class WhereTester extends Applet implements Runnable, WindowInitInterface, ObjectLoaderInterface
{
  //{{DECLARE_XXX_COMPONENTS
  transient params1InnerClass params1;
  transient com.ralnoro.visuals.BorderedPanel treePanel;   // Instantiated from .ser file
  /**
   * Layout constraint read from the same .ser table and passed to add with treePanel; the other
   * __...Constraint fields work the same way.
   */
  transient Object __treePanelConstraint;
  transient com.ralnoro.visuals.TreeView tableTree;         // Instantiated from .ser file
  transient com.ralnoro.visuals.BorderedPanel wherePanel;   // Instantiated from .ser file
  transient Object __wherePanelConstraint;
  transient com.ralnoro.awt.TextField whereClause;   // Instantiated from .ser file
  transient com.ralnoro.awt.TextField selectedTable; // Instantiated from .ser file
  transient com.ralnoro.visuals.PushButton whereButton;       // Instantiated from .ser file
  transient com.ralnoro.table.TableView dataView;          // Instantiated from .ser file
  transient Object __dataViewConstraint;
  transient com.ralnoro.rmi.Connection connection1;          // Instantiated from .ser file
  transient com.ralnoro.sasserver.dataset.DataSetInterface dataSet; // Instantiated from .ser file
  transient com.ralnoro.sasserver.librarylist.LibraryListInterface libraryListInterface2; // Instantiated from .ser file
  //}}

  transient com.ralnoro.rmi.Rocf __rocf = null;
  /**
   * Set only after connect returns without an exception.
   */
  transient boolean __rocfConnected = false;

  public  WhereTester()
  {
    // Registered in the constructor, before init, so that code run during component loading can
    // already find the applet.
    GlobalInfoTable.setApplet(this);
  }

  /**
   * The order matters: addComponents needs the fields filled by createComponents, and the
   * WindowInitThread is started only once the components are in place.
   */
  public void init()
  {
    super.init();
    createComponents();
    addComponents();
    WindowInitThread __init = new WindowInitThread(this);
    __init.start();
  }


  public void postInit()
  {
  }
  
  public Rocf getClassFactory()
  { return __rocf;
  }
  public Connection getConnection1()
  {  return connection1;
  }
  /**
   * The modal box is parented on a new hidden Frame because an applet has no frame of its own.
   */
  public void showException(Exception e)
  {
    MessageBox mb = new MessageBox(new Frame(), "WhereTester", true,
      "Fatal error: " + e.getMessage(), 1, 1, 2);
    mb.initialize();
    mb.setVisible(true);
    mb.getSelectedButton();
  }

  /**
   * <code>params1InnerClass</code> Component to get applet params.
   *
   */
  public static class params1InnerClass extends Component
  {
    /**
     * Wraps the applet passed in, so getParam reads that applet's parameters.
     */
    ParamObjectBase __param;   // Variable holding applet param methods.
    private final WhereTester owner;
    public params1InnerClass(WhereTester owner, Applet p1)
    {
      this.owner = owner;
      __param = new ParamObjectBase(p1);
    }
    /**
     * Passes null as the default, so the result is null when the remhost parameter is not set.
     */
    public String getRemhost()
    {
      return __param.getParam("remhost", null);
    }
  }

  /**
   * Nulling __rocf after stop makes a second call, for example from finalize, skip the stop.
   */
  public void destroy()
  {
    // cleanly disconnect from server
    if (__rocf != null)
    {
      __rocf.stop();
      __rocf = null;
    }
    super.destroy();
}

  public void paint(Graphics g)
  {
    super.paint(g);
  }


/**
 * Holds the one worker thread that start creates; stop sets it back to null so that the next start
 * creates a fresh thread.
 */
private transient Thread __appletThread = null;

//////////////////////////////////////////////////////
//
// Here are the Applet methods
//
//////////////////////////////////////////////////////

  public String getAppletInfo()
  {
    return "WhereTester 1.0";
  }

  public void start()
  {
    super.start();
    if (__appletThread == null)
    {
      __appletThread = new Thread(this);
      __appletThread.start();
    }
  }

  public void stop()
  {
    if ((__appletThread != null) && __appletThread.isAlive())
    {
      __appletThread.stop();
    }
    __appletThread = null;
    super.stop();
  }

  public void run()
  {
    
  }

  public static void main(String[] args)
  {
    new AppletHost("WhereTester", 919, 400, args);
  }

  /**
   * destroy tolerates a repeated call because of its null check on __rocf.
   */
  protected void finalize()
  {
    destroy();
  }


  /**
   * Objects come back keyed by name; a missing key leaves its field null. The "Frame WhereTester"
   * entry, when present, applies its stored properties to this applet. Any failure, including the
   * missing resource, is printed and shown, and the fields that are not yet assigned stay null.
   */
  public void createComponents()
  {
     try
     {
      ObjectLoader __objectLoader = new ObjectLoader(this);

      // load objects from .ser file
      String __resource = "WhereTester.ser";
      InputStream __input = getClass().getResourceAsStream(__resource);
      if (__input == null)
        throw new IOException("Resource not found: " + __resource);
      java.util.Vector __models = new java.util.Vector();
      // __models is filled by the loader as a side output; only the table of named objects is used
      // here.
      java.util.Hashtable __objectTable = __objectLoader.loadObjects(__input, __models);
      __input.close();
      PropertySerializer __ps = (PropertySerializer)__objectTable.get("Frame WhereTester");
      if (__ps != null)
      { __ps.updateSafeObject(this);
      }
      this.treePanel = (com.ralnoro.visuals.BorderedPanel)__objectTable.get("treePanel");
      __treePanelConstraint = __objectTable.get("__treePanelConstraint");

      this.tableTree = (com.ralnoro.visuals.TreeView)__objectTable.get("tableTree");

      this.wherePanel = (com.ralnoro.visuals.BorderedPanel)__objectTable.get("wherePanel");
      __wherePanelConstraint = __objectTable.get("__wherePanelConstraint");

      this.whereClause = (com.ralnoro.awt.TextField)__objectTable.get("whereClause");
      this.selectedTable = (com.ralnoro.awt.TextField)__objectTable.get("selectedTable");

      this.whereButton = (com.ralnoro.visuals.PushButton)__objectTable.get("whereButton");
      this.dataView = (com.ralnoro.table.TableView)__objectTable.get("dataView");
      __dataViewConstraint = __objectTable.get("__dataViewConstraint");

      this.connection1 = (com.ralnoro.rmi.Connection)__objectTable.get("connection1");

      this.dataSet = (com.ralnoro.sasserver.dataset.DataSetInterface)__objectTable.get("dataSet");

      this.libraryListInterface2 = (com.ralnoro.sasserver.librarylist.LibraryListInterface)__objectTable.get("libraryListInterface2");

     }
     catch (Exception e)
     {
        //NLS: use your own exception handler (or go interactive (see ErrorHandler))
        System.out.println(e);
        showException(e);
     }
  }
  
  /**
   * Needs createComponents to have run. params1 is created here because the parameters are read
   * from the applet itself.
   */
  public void addComponents()
  {
    params1 = new params1InnerClass (this, this);
    add(treePanel,__treePanelConstraint);
    add(wherePanel,__wherePanelConstraint);
    add(dataView,__dataViewConstraint);
	
	String rHost = params1.getRemhost();
    // The host from the stored connection is kept unless the page gives a remhost parameter.
    if (rHost != null)
    {
    	connection1.setHost(rHost);
    }
  }

  /**
   * The Rocf is created only once, so repeated calls reuse it. Only models that are still
   * RemoteDesignTimeBaseClient instances are replaced by remote instances created on connection1;
   * models that are already remote are left as they are.
   */
  public void createROCFComponents()
  {
    if(__rocf == null)
    {
       __rocf = new Rocf (this);
    }
    try
    {
     ConnectionUtility __util = new ConnectionUtility(this);
     __util.setBusy(true);
     repaint();
     Vector __connections = new Vector();

       __connections.addElement(connection1);
     __util.connect(__rocf, __connections);
     __rocfConnected = true;

     if(dataSet instanceof RemoteDesignTimeBaseClient)
     {
        dataSet = (com.ralnoro.sasserver.dataset.DataSetInterface)__rocf.newInstance(
           connection1, (com.ralnoro.rmi.RemoteDesignTimeBaseClient)dataSet);
     }
     if(libraryListInterface2 instanceof RemoteDesignTimeBaseClient)
     {
        libraryListInterface2 = (com.ralnoro.sasserver.librarylist.LibraryListInterface)__rocf.newInstance(
           connection1, (com.ralnoro.rmi.RemoteDesignTimeBaseClient)libraryListInterface2);
     }

     __util.setBusy(false);
    }
    catch (Exception e)
    {
      //NLS: use your own exception handler (or go interactive (see ErrorHandler))
      e.printStackTrace();
      showException(e);
    }

  }

  /**
   * Expects createROCFComponents to have replaced the models, since the tree and table view are
   * handed whichever dataSet and libraryListInterface2 objects the fields hold at this point.
   */
  public void initConnections()
  {
    tableTree.setModelInterface(libraryListInterface2);
    // Together with the next three links, this ties the tree's selectedItem to selectedTable's
    // text, selectedTable's text to the data set's dataSet property, and whereClause's text to the
    // data set's where property.
    selectedTable.addLink("text", tableTree, "selectedItem");
    dataView.setModelInterface(dataSet);
    dataSet.addLink("where", whereClause, "text");
    dataSet.addLink("dataSet", selectedTable, "text");
    WhereTesterInnerAdapter1 WhereTesterInnerAdapter1_Instance = new WhereTesterInnerAdapter1( this );
    tableTree.addPropertyChangeListener( WhereTesterInnerAdapter1_Instance );
    WhereTesterInnerAdapter0 WhereTesterInnerAdapter0_Instance = new WhereTesterInnerAdapter0( this );
    whereButton.addActionListener( WhereTesterInnerAdapter0_Instance );
    showStatus("");
    repaint();
  }

  /**
   * Callback for ObjectLoader; the stream's next object must be a Hashtable, or the cast throws.
   */
  public Hashtable readObjects(ObjectInputStream in) throws Exception
  {
    return (Hashtable)in.readObject();
  }

  private class WhereTesterInnerAdapter1 implements PropertyChangeListener
  { 
    WhereTester container;

    /**
    * <p>Constructor of WhereTesterInnerAdapter1.</p>
    * 
    * @param container of type WhereTester
     */
    public WhereTesterInnerAdapter1(WhereTester container)
    { this.container = container;
    }

    /**
    * <p>propertyChange.</p>
    * 
    * @param event of type PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent event)
    {
      // Only selectedItem changes from tableTree reach the handler; a null property name, which
      // the bean convention uses for several changed properties at once, is skipped.
      try
      { if (event.getSource() == tableTree )
        { if ((event.getPropertyName() != null) && (event.getPropertyName().equals("selectedItem") ))
          { tableTreePropertyChangeHandler3(event);
          }
        }
      }
      catch (Exception ex) 
      { ex.printStackTrace(); }
    }

   public void tableTreePropertyChangeHandler3(PropertyChangeEvent event)
   {
   }
  }

  private class WhereTesterInnerAdapter0 implements ActionListener
  { 
    WhereTester container;

    /**
    * <p>Constructor of WhereTesterInnerAdapter0.</p>
    * 
    * @param container of type WhereTester
     */
    public WhereTesterInnerAdapter0(WhereTester container)
    { this.container = container;
    }

    /**
    * <p>actionPerformed.</p>
    * 
    * @param event of type ActionEvent
     */
    public void actionPerformed(ActionEvent event)
    {
      // Exceptions from the handler are printed, so a failing dialog does not propagate into the
      // AWT event dispatch.
      try
      { if (event.getSource() == whereButton )
        { whereButtonActionPerformedHandler1(event);
        }
      }
      catch (Exception ex) 
      { ex.printStackTrace(); }
    }

   public void whereButtonActionPerformedHandler1(ActionEvent event)
   {
	   // The frame that holds the tree becomes the dialog's owner.
	   Frame x = com.ralnoro.awt.util.Util.getParentFrame(container.tableTree);
	   showWhereDialog(x);
   }
   
   public void showWhereDialog(Frame x)
   {
		
   		// Seeded with the data set's current name and the where text now in the field, so the
   		// dialog starts from the clause being shown.
   		WhereCustomizerDialog whrDialog = new WhereCustomizerDialog(x, connection1, container.dataSet.getDataSetName(), whereClause.getText());
   		whrDialog.setSize(whrDialog.getPreferredSize());
   		whrDialog.pack();
   		whrDialog.initialize();
   		whrDialog.setVisible(true);	
		// The field is replaced only when the dialog reports confirmation; on cancel the previous
		// clause stays.
		if(whrDialog.wasConfirmed())
			whereClause.setText(whrDialog.getWhere());
    }

  }

}
