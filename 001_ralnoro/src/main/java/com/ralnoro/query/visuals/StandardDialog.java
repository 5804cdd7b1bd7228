/*
 * A base for modal or modeless dialogs that places a caller-supplied main panel on the left and an
 * OK button above a Cancel button on the right, and records which one closed the dialog. Each
 * constructor runs _initialization, which loads the button labels, builds the buttons, installs
 * the key handler and makes OK the default button; setMainPanel then adds the content and gives it
 * the same key handler. OK and Enter in a text field go through onOK. Cancel, Escape and the
 * window close box go through onCancel. Both set m_returnValue and call dispose, which strips
 * listeners and clears the fields.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.text.Message;
import com.ralnoro.visuals.MessageBox;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EventListener;
import java.util.Stack;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
*
* A basic dialog with Ok and Cancel buttons
* 
*/
public abstract class StandardDialog extends JDialog
{

  /**
   * Values returned by getReturnValue: OK only after onOK has run, otherwise CANCEL.
   */
  public static final int OK = 1;
  public static final int CANCEL = 2;

  protected Query m_query;
  protected Container m_mainPanel;

  protected Frame m_parentFrame;
  
  /**
   * Starts as CANCEL, so a dialog closed by any path other than onOK reports CANCEL.
   */
  protected int m_returnValue = CANCEL;

  protected GridBagLayout m_gridBagLayout;
  protected JButton m_okButton;
  protected JButton m_closeButton;
    
  protected String m_strDialogResourceKey;
  protected String m_strTitle;  
  protected String m_strOkLabel;  
  protected String m_strCancelLabel;  

  protected boolean m_layedOut;

  protected Component m_defaultFocus;

  /**
   * Shared by every instance; supplies the button labels and the texts used in showException.
   */
  static QueryResource bundle = new QueryResource( StandardDialog.class );
  
  /**
   * Registered on every descendant present when _addKeyListeners runs; dispose detaches it and
   * sets it to null.
   */
  protected KeyHandler m_keyHandler;

public StandardDialog( Query query,
                       Frame parentFrame,
                       boolean bModal,
                       Container mainPanel,
                       String strDialogResourceKey )
{
    // Chaining first builds the buttons and key handler, so setMainPanel below can give the panel
    // that handler.
    this( query, parentFrame, bModal );
    
    setStrDialogResourceKey( strDialogResourceKey );
    setMainPanel( mainPanel );
}


public StandardDialog( Query query,
                       Frame parentFrame,
                       final boolean bModal )
{
    this( parentFrame, bModal );
    
    setQuery( query );
}


public StandardDialog( Frame parentFrame, final boolean bModal )
{
    // The blank title is only temporary: _layoutWidgets replaces it with m_strTitle.
    super( parentFrame, " ", bModal );

    setBackground(SystemColor.control);
    
    _initialization();

}


public StandardDialog()
{
    super();

    setBackground(SystemColor.control);
    
    _initialization();
}


/**
 * Public so subclasses or callers can accept the dialog programmatically; like onCancel it ends in
 * dispose.
 */
public void onOK()
{
    m_returnValue = OK;
    dispose();
}

protected void onCancel()
{
    m_returnValue = CANCEL;
    dispose();
}

public void busyOn()
{
  WindowUtil.busyOn( this );
}

public void busyOff()
{
  WindowUtil.busyOff( this );
}

public int getReturnValue()
{
    return m_returnValue;
}

/**
 * Uses both buttons, so it must run before dispose clears them. The hidden button still counts in
 * adjustButtonSizes.
 */
public void removeCancelButton()
{
    m_closeButton.setVisible( false );

    adjustButtonSizes();
}

/**
 * Once dispose has cleared m_okButton, only the field is updated; otherwise the text changes and
 * both buttons are resized to match.
 */
public void setOkLabel( String strOkLabel )
{
    m_strOkLabel = strOkLabel;

    if ( m_okButton != null )
    {
        m_okButton.setText( strOkLabel );
        adjustButtonSizes();
    }
}

/**
 * Gives both buttons the larger of their two preferred sizes as their minimum size. For example,
 * OK at 60x25 and Cancel at 75x25 both get a 75x25 minimum, so the stacked buttons line up.
 */
private void adjustButtonSizes()
{       
    Dimension dSize = m_okButton.getPreferredSize();
    Dimension eSize = m_closeButton.getPreferredSize();
    
    Dimension d = new Dimension( Math.max( eSize.width, dSize.width ),
                                 Math.max( eSize.height, dSize.height ) );
    m_okButton.setMinimumSize( d );
    m_closeButton.setMinimumSize( d );
}

/**
 * The order matters: the labels must be loaded before _layoutWidgets creates the buttons, and the
 * key handler and default button need those buttons to exist.
 */
protected void _initialization()
{  
    m_strTitle = "Test Standard Dialog";

    m_strOkLabel = bundle.getString( "Standard.ButtonLabel.Ok.txt" );
    m_strCancelLabel = bundle.getString( "Standard.ButtonLabel.Cancel.txt" );
    _layoutWidgets();

    m_keyHandler = new KeyHandler( this );
    _addKeyListeners( this, m_keyHandler );
    
    m_okButton.setDefaultCapable( true );
    this.getRootPane().setDefaultButton(m_okButton);
}

/**
 * The buttons sit in grid column 3, in rows 1 and 2. setMainPanel puts the content in column 1
 * with all the weight, so extra space goes to the content and the buttons stay at the top right.
 */
public void _layoutWidgets()
{
  Container content = getContentPane();
  content.setBackground( SystemColor.control );

  GridBagConstraints gbc;
  setResizable( true );

  m_gridBagLayout = new GridBagLayout();
  content.setLayout( m_gridBagLayout );
  
  m_okButton = new JButton( m_strOkLabel );
  gbc = new GridBagConstraints();
  gbc.gridx = 3;
  gbc.gridy = 1;
  gbc.anchor = GridBagConstraints.NORTHEAST;
  gbc.fill = GridBagConstraints.HORIZONTAL;
  gbc.insets = new Insets( 14, 8, 0, 12 );
  m_gridBagLayout.setConstraints( m_okButton, gbc );
  content.add( m_okButton );
  m_okButton.addActionListener( new ActionHandler() );

  m_closeButton = new JButton( m_strCancelLabel );
  gbc = new GridBagConstraints();
  gbc.gridx = 3;
  gbc.gridy = 2;
  gbc.anchor = GridBagConstraints.NORTHEAST;
  gbc.fill = GridBagConstraints.NONE;
  gbc.insets = new Insets( 8, 8, 8, 12 );
  m_gridBagLayout.setConstraints( m_closeButton, gbc );
  content.add( m_closeButton );

  // A separate DialogCloser instance serves the Cancel button; a second instance is added as the
  // window listener below.
  m_closeButton.addActionListener( new DialogCloser( this ) );

  adjustButtonSizes();

  setTitle( m_strTitle );

  addWindowListener( new DialogCloser( this ) );
}

/**
 * Sends both the Cancel button click and the window close request to the dialog's onCancel.
 */
static final class DialogCloser extends WindowAdapter implements ActionListener
{
    StandardDialog m_dialog;

    DialogCloser( StandardDialog dlg )
    {
        m_dialog = dlg;
    }

    public void windowClosing(WindowEvent we)
    {  
        m_dialog.onCancel();
    }


    public void actionPerformed(ActionEvent ae)
    {
        m_dialog.onCancel();
    }
}

/**
 * An inner class that reads the enclosing dialog's m_okButton, so it calls onOK only for events
 * whose source is that button.
 */
class ActionHandler implements ActionListener
{
    public void actionPerformed(ActionEvent ev)
    {
      if (ev.getSource() == m_okButton)
      {
        onOK();
      }
    }
}


/**
 * Escape and Enter are caught as typed characters on each component it is registered on, not as
 * key codes.
 */
class KeyHandler extends KeyAdapter
{
  StandardDialog m_dialog;
  
  public KeyHandler(StandardDialog dialog)
  {
    super();
    m_dialog = dialog;
  }

  /**
   * Breaks the link back to the dialog so dispose can drop it.
   */
  public void detach()
  {
    m_dialog = null;
  }

  public void keyTyped(KeyEvent ke)
  {
    // VK_ESCAPE has the same value as the Escape character, so comparing it with the typed char
    // detects Escape.
    if (ke.getKeyChar() == KeyEvent.VK_ESCAPE)
    {
      m_dialog.onCancel();
    }
    // Enter accepts the dialog only when typed in a text field and while OK is still the root
    // pane's default button.
    if (ke.getKeyChar() == '\r' &&
        ke.getSource() instanceof JTextField &&
        m_dialog.m_okButton.isDefaultButton())
    {
      m_dialog.onOK();
    }
  } 

}


/**
 * Walks the tree depth-first and adds the listener to each descendant of the container, not to the
 * container itself. Components added later get no listener.
 */
protected void _addKeyListeners( Container container,
                                 KeyHandler keyHandler )
{
  Component[] components = container.getComponents();

  for ( int i = 0; i < components.length; i++ )
  {
    components[i].addKeyListener( keyHandler );
    if ( components[i] instanceof Container )
    {
      _addKeyListeners( (Container)components[i], keyHandler );
    }
  }
}


public void setParentFrame( Frame parent )
{
    m_parentFrame = parent;
}

public Frame getParentFrame()
{
    return m_parentFrame;
}


/**
 * The argument is cast to Container, so a Component that is not a Container throws
 * ClassCastException.
 */
public void setMainPanel( Component comp )
{
  setMainPanel( (Container)comp );
}


/**
 * Puts the panel at grid cell (1,1) spanning all remaining rows, with both weights set to 1 and
 * fill BOTH, so it absorbs all resizing.
 */
public void setMainPanel( Container panel )
{
    m_mainPanel = panel;

    if ( m_gridBagLayout == null )
    {
        m_gridBagLayout = new GridBagLayout();
    }
    
    GridBagConstraints gbc;
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets( 14, 12, 12, 0 );
    m_gridBagLayout.setConstraints( m_mainPanel, gbc );
    getContentPane().add( m_mainPanel );

    // Tabbed content gets the OK button pushed down 24 more pixels.
    if ( panel instanceof JTabbedPane || panel instanceof QueryTabView )
    {
        alignForTabbedPane();
    }
    
    _addKeyListeners( panel, m_keyHandler );
} 


/**
 * GridBagLayout.getConstraints returns a copy, so changing its insets has no effect until the copy
 * is passed back to setConstraints.
 */
protected void alignForTabbedPane()
{
    GridBagConstraints okGbc = m_gridBagLayout.getConstraints( m_okButton );
    
    Insets curInsets = okGbc.insets;
    curInsets.top += 24;
    m_gridBagLayout.setConstraints( m_okButton, okGbc );
}


public Component getMainPanel()
{
  return ( m_mainPanel );
}



public void setQuery( Query query )
{
  m_query = query;
}

public Query getQuery()
{
  return m_query;
}


public void setStrDialogResourceKey( String key )
{
  m_strDialogResourceKey = key;
}

public String getStrDialogResourceKey()
{
  return m_strDialogResourceKey;
}

public void setDefaultFocus( Component comp )
{
  m_defaultFocus = comp;
}

/**
 * Despite its name, this overload only returns the component stored by setDefaultFocus.
 */
public Component setDefaultFocus()
{
  return m_defaultFocus;
}


/**
 * Focus is requested before the window becomes visible.
 */
public void show()
{
  if ( m_defaultFocus != null )
  {
    m_defaultFocus.requestFocus();
  }
  super.show();
}


/**
 * The window is released first. The closing hook then runs, and after that listeners are stripped
 * from the dialog's tree and from the root pane, and the fields are cleared. After this, calls
 * that use the buttons, such as removeCancelButton, can no longer work.
 */
public void dispose()
{
  super.dispose();

  closing();

  removeAllListeners( this );

  if ( m_keyHandler != null )
  {
    m_keyHandler.detach();
    m_keyHandler = null;
  }

  removeAll();
  
  m_mainPanel = null;
  m_parentFrame = null;
  m_gridBagLayout = null;
  m_okButton = null;
  m_closeButton = null;
  m_defaultFocus = null;
  m_strCancelLabel = null;
  m_strOkLabel = null;
  m_strTitle = null;
  
  if ( this.getRootPane() != null )
  {
    removeAllListeners( this.getRootPane() );
    this.setRootPane( null );
  }
  this.setTitle( null );
}

/**
 * An empty hook that dispose calls after releasing the window; subclasses override it to clean up.
 */
public void closing()
{
}


/**
 * Post-order: every child's removeNotify runs before the component's own.
 */
protected void removeAllNotifies( Component comp )
{
  if ( comp != null )
  {
    if ( comp instanceof Container )
    {
      Component components[] = ((Container)comp).getComponents();
      for (int i = 0; i < components.length; i++)
      {
        removeAllNotifies( components[i] );
      }
    }
    comp.removeNotify();
  }
} // end removeAllNotifies


/**
 * Iterative depth-first traversal using an explicit stack. It removes component, focus, key, mouse
 * and mouse-motion listeners from every component, plus container, window and action listeners
 * where the type allows.
 */
protected void removeAllListeners( Component comp )
{
  if ( comp != null )
  {
    EventListener[] listeners = null;
    Stack<Component> stack = new Stack<Component>();
    stack.push( comp );
    
    while ( !stack.empty() )
    {
      comp = stack.pop();

      // COMPONENT
      
      listeners = comp.getListeners( ComponentListener.class );
      for ( int i = 0; i < listeners.length; i++ )
      {
        comp.removeComponentListener( (ComponentListener)listeners[i] );
      }

      listeners = comp.getListeners( FocusListener.class );
      for ( int i = 0; i < listeners.length; i++ )
      {
        comp.removeFocusListener( (FocusListener)listeners[i] );
      }

      listeners = comp.getListeners( KeyListener.class );
      for ( int i = 0; i < listeners.length; i++ )
      {
        comp.removeKeyListener( (KeyListener)listeners[i] );
      }

      listeners = comp.getListeners( MouseListener.class );
      for ( int i = 0; i < listeners.length; i++ )
      {
        comp.removeMouseListener( (MouseListener)listeners[i] );
      }

      listeners = comp.getListeners( MouseMotionListener.class );
      for ( int i = 0; i < listeners.length; i++ )
      {
        comp.removeMouseMotionListener( (MouseMotionListener)listeners[i] );
      }

      // CONTAINER
      
      if ( comp instanceof Container )
      {
        Container container = (Container)comp;

        listeners = container.getListeners(ContainerListener.class);
        for ( int i = 0; i < listeners.length; i++ )
        {
          container.removeContainerListener(
                    (ContainerListener)listeners[i] );
        }
        
        // Children are pushed so the loop visits the whole subtree; a null or empty container ends
        // the walk immediately.
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++)
        {
          stack.push( components[i] );
        }
      }

      // WINDOW
      
      if ( comp instanceof Window )
      {
        listeners = comp.getListeners( WindowListener.class );
        for ( int i = 0; i < listeners.length; i++ )
        {
          ((Window)comp).removeWindowListener( (WindowListener)listeners[i] );
        }
      }

      // BUTTON (ActionListener)
      
      if ( comp instanceof Button )
      {
        listeners = comp.getListeners( ActionListener.class );
        for ( int i = 0; i < listeners.length; i++ )
        {
          ((Button)comp).removeActionListener( (ActionListener)listeners[i] );
        }
      }

      // ABSTRACT BUTTON (ActionListener)
      
      if ( comp instanceof AbstractButton )
      {
        listeners = comp.getListeners( ActionListener.class );
        for ( int i = 0; i < listeners.length; i++ )
        {
          ((AbstractButton)comp).removeActionListener( (ActionListener)listeners[i] );
        }
      }

    }
  }
} // end removeAllListeners



/**
 * Prints the stack trace, then shows a modal MessageBox owned by the parent frame. The bundle text
 * is used as the title, and also as the pattern that Message.format fills with the exception's
 * message.
 */
protected void showException( Exception e )
{
  e.printStackTrace( );
  MessageBox mb = new MessageBox( m_parentFrame,
    bundle.messageString( "StandardDialog.badExcMsgInQuery.txt" ),
    true, Message.format(
	  bundle.messageString( "StandardDialog.badExcMsgInQuery.txt" ),
	  e.getMessage() ),
  1, 1, 2 );

  mb.setVisible( true );
} // end showException



} //end class StandardDialog
