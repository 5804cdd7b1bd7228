/*
 * A modal dialog that opens either a defined connection, from the first tab, or a recently used
 * saved query, from the second tab, through ConnectionHandler. Construction loads the resource
 * strings and both lists, builds the shared button column and then each tab, and _setState works
 * out the New, Edit and Delete buttons and the second tab's enabled state from the current tab and
 * selection. Each tab change and each list selection event calls _setState again. onOk opens the
 * chosen entry and either disposes the dialog or shows it again on failure, after which callers
 * read getDataSource, getQuery or getSql. Errors collect in the shared MessageHandler and are
 * shown by MessageUtil.displayMessages after each action.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.models.ConnectionHandler;
import com.ralnoro.query.models.DefinedConnection;
import com.ralnoro.query.models.MessageHandler;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Vector;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OpenQueryDialog extends JDialog {

  //
  // Protected instance variables
  //

  protected Query                  m_query;
  /**
   * The dialog's result: set by onOk, and reset to null when a logon pop-up is cancelled, when
   * opening fails, or when a delete records a failure.
   */
  protected DataSource             m_dataSource = null;
  protected Frame             m_parentFrame;
  protected MessageHandler m_messages;
  
  /**
   * Backs m_dataSourceList, and is replaced by _refreshDefinedConnectionList after a connection is
   * added, edited or deleted.
   */
  protected Vector            m_connectList;
  /**
   * Backs m_savedQueryList and is loaded once, in _initialization; when it is empty, _setState
   * disables the second tab.
   */
  protected Vector            m_recentList;

  protected String            m_strTitle;
  protected String            m_strOkLabel;
  protected String            m_strCancelLabel;

  protected JTabbedPane       m_tabbedPane;
  
  protected JPanel            m_dataSourceTab;
  protected JTextField        m_dataSourceText;
  protected JList             m_dataSourceList;

  protected JPanel            m_queryTab;
  protected JTextField        m_savedQueryText;
  protected JList             m_savedQueryList;
  
  protected JButton           m_newButton;
  protected JButton           m_editButton;
  protected JButton           m_deleteButton;
  protected JButton           m_helpButton;

  /**
   * When null, _layoutWidgets adds no Help button, so onHelp is only reached with a location set.
   */
  protected transient String  m_helpSetLocation;

  //
  // Resource bundle for internationalization
  //

  static QueryResource bundle = new QueryResource(OpenQueryDialog.class);

  //
  // Constructors
  //

  public OpenQueryDialog(Frame parentFrame, MessageHandler messages, String helpSetLocation) {

    // Modal, so a caller's setVisible(true) blocks until the dialog is hidden or disposed; the
    // empty title is replaced in _initialization.
    super(parentFrame, "", true);
    
    // Fix up dialog icons when there is no parent frame
    if ( null == parentFrame )
    {
      WindowUtil.fixupDialogIcons();
    }

    m_messages = messages;
    
    m_helpSetLocation = helpSetLocation; 

    // Walk the registered JDBC drivers so that they are loaded before
    // the connection lists are queried.
    for (Enumeration e = DriverManager.getDrivers(); e.hasMoreElements() ;){
      e.nextElement();
    }

    _initialization();
  }

  //
  // Protected initialization method
  //

  protected void _initialization() {

    // Set up internationalization

    m_strTitle       = bundle.getString("OpenDataSource.Title.txt");
    // The Open and Cancel labels must be set before _layoutWidgets, which uses them to build those
    // two buttons.
    m_strOkLabel     = bundle.getString("Standard.ButtonLabel.Open.txt");
    m_strCancelLabel = bundle.getString("Standard.ButtonLabel.Cancel.txt");

    // Retrieve connection models/DBDs registered with ConnectionHandler

    m_connectList = ConnectionHandler.getDefinedConnectionList(m_messages);
    // Both lists must be loaded before the tab layouts, because each JList is built directly over
    // one of these Vectors.
    m_recentList  = ConnectionHandler.getUserDefinedRecentQueryList(m_messages);

    // Lay out widgets and inventory their state

    _layoutWidgets();
    // _layoutWidgets must run first: it creates m_tabbedPane, which the tab layouts add to, and
    // the buttons that _setState changes when the list listeners fire during tab layout.
    _layoutDataSourceTabWidgets();
    _layoutQueryTabWidgets();
    _setState();
    
    // Shows any errors recorded while the two lists were loaded.
    MessageUtil.displayMessages(m_messages);

    setTitle(m_strTitle);
    // Sets only the starting size; the dialog stays resizable.
    setSize(415,275);

    // Center window

    WindowUtil.center(this);

    // Set up close listener so that we can clean up as if the user clicked cancel

    addWindowListener(new WindowAdapter(){
        public void windowClosing(WindowEvent e){
          // Closing the window takes the same path as Cancel.
          onCancel();
        }
      });

  } // _initialization()

  //
  // Protected connection management methods
  //

  protected void _refreshDefinedConnectionList(DefinedConnection selectedConnection) {

    m_connectList = ConnectionHandler.getDefinedConnectionList(m_messages);

    m_dataSourceList.removeAll();
    // Replaces the list model with the reloaded Vector; the old selection is not carried over, so
    // it is set again below.
    m_dataSourceList.setListData(m_connectList);

    if (m_connectList.size() > 0) {
      if (selectedConnection != null) {
        int size = m_connectList.size();
        for (int i=0; i < size; i++) {
          DefinedConnection connect = (DefinedConnection) m_connectList.elementAt(i);
          // Matches by equals(), so the new or edited connection is reselected at its new
          // position; for example, one added at index 2 selects index 2. If nothing matches, the
          // loop ends with no selection.
          if (connect.equals(selectedConnection)) {
            m_dataSourceList.setSelectedIndex(i);
            
    // Messages are shown here too, because the return skips the display at the end of the method.
    MessageUtil.displayMessages(m_messages);
    
            return;
          }
        }
      } else {
        // With no connection to keep, the first entry is selected, as happens after a delete.
        m_dataSourceList.setSelectedIndex(0);
      }
    }
    
    MessageUtil.displayMessages(m_messages);
  }

  //
  // Public methods
  //

  public DataSource getDataSource() {

    return m_dataSource;

  } // getDataSource()

  public String getSql() {

     // Stays null when a connection was opened instead of a saved query, since m_query is only set
     // on the second tab.
     String returnValue = null;

     if (m_query != null) {
       returnValue = m_query.getSql();
     }

     return returnValue;

   } // getSql()

  /* This method returns the Query object associated with the dialog.
     It will return NULL if a data source connection was opened.
  */
  public Query getQuery() {

    return m_query;

  } // getQuery()

  //
  // Event processing methods
  //

  public void onOk() {

    // Every path below turns the busy state off again before the dialog is shown again or
    // disposed.
    WindowUtil.busyOn(this);

    try	{
      // Tab index 0 is the connection tab, because _layoutDataSourceTabWidgets adds its tab first.
      // The selected list entry is opened, not the text typed in the field.
      if (m_tabbedPane.getSelectedIndex() == 0) {
      	// New data source -> create new query
        Object selectedConnection = m_dataSourceList.getSelectedValue();
        m_dataSource = ConnectionHandler.openDataSource(selectedConnection, m_messages);
      } else {
      	// Select saved query as a data source 
        Object selectedQuery = m_savedQueryList.getSelectedValue();
        m_query = ConnectionHandler.openSavedQuery(selectedQuery, m_messages);
        // For a saved query, the data source is taken from the opened query.
        m_dataSource = m_query.getDataSource();
      }
    } catch (QueryException e) {
      if (e.getErrorCode() == QueryException.USER_CANCELLED_CONNECTION) {
        // This is the case when the user cancelled a pop-up such as
        // the logon window.  We just need to display the dialog again
        // with the same information in it.  There is no problem.
        m_dataSource = null;
        // This early return skips the busyOff further down, so it is called here.
        WindowUtil.busyOff(this);
        setVisible(true);
        return;
      } else if (!m_messages.failureHasOccurred()) {
        // A generic internal error is added only when the handler has not already recorded a
        // failure, so the user is not shown two messages for one problem.
        m_messages.addError(e, bundle, "Standard.Message.InternalError.fmt.txt");        
      }
    } catch (Exception e) 
    {
      if (!m_messages.failureHasOccurred()) {
        m_messages.addError(e, bundle, "Standard.Message.InternalError.fmt.txt");
      }
    }
    
    WindowUtil.busyOff(this);

    // A recorded failure keeps the dialog open with a null data source; otherwise the messages are
    // shown and the dialog is disposed, which returns control to the caller.
    if (m_messages.failureHasOccurred()) {
      m_dataSource = null;
      MessageUtil.displayMessages(m_messages);
      setVisible(true);
    } else {
      MessageUtil.displayMessages(m_messages);
      dispose();
    }

  } // onOk()
  
  /**
   * m_dataSource keeps its value, which is null unless an earlier open succeeded.
   */
  public void onCancel() {

    // Just get rid of the dialog

    dispose();

  } // onCancel()

  public void onHelp() {

    // Opens the help set as Help > Help Topics does, in a window this modal dialog lets the user
    // reach.
    try {
      ClassLoader cl = OpenQueryDialog.class.getClassLoader();
      // The help set is found through this class's loader. Any failure, including a broker that is
      // not a DefaultHelpBroker, is caught below and reported as an internal error.
      DefaultHelpBroker broker = (DefaultHelpBroker)new HelpSet(cl, HelpSet.findHelpSet(cl, m_helpSetLocation)).createHelpBroker();
      broker.setActivationWindow(this);
      broker.setDisplayed(true);
    } catch (Exception e) {
      m_messages.addError(e, bundle, "Standard.Message.InternalError.fmt.txt");
      MessageUtil.displayMessages(m_messages);
    }

  } // onHelp()
  
  /**
   * Works only on the connection tab; on the saved-query tab it just flushes messages.
   */
  public void onNew() {
    if (m_tabbedPane.getSelectedIndex() == 0) {
      DefinedConnection connection = new DefinedConnection();
      // Marking the new connection as local is what later lets _setState offer Edit, rather than
      // View, and Delete for it.
      connection.setIsLocalDefinition(true);
      DefinedConnectionPropertyView propertyPanel = new DefinedConnectionPropertyView(m_query, connection);
      QueryComponentDialog editDialog = 
          new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel,"DefinedConnection.Title.txt");
      WindowUtil.center(editDialog);
      // Being modal makes setVisible block until the editor closes, so getReturnValue can be read
      // right after it.
      editDialog.setModal(true);
      editDialog.pack();
      editDialog.setVisible(true);
    
      // A return value of 1 means the editor was accepted. The connection is then stored and the
      // list reloaded with it selected.
      if (editDialog.getReturnValue() == 1) {
        ConnectionHandler.addDefinedConnection(connection, m_messages);
        _refreshDefinedConnectionList(connection);
      }
    }
    MessageUtil.displayMessages(m_messages);
  } // onNew()
  
  public void onEdit() {
    if (m_tabbedPane.getSelectedIndex() == 0 && m_dataSourceList.getSelectedValue() != null) {
      // Edits a clone so cancelling leaves the listed object untouched. changeDefinedConnection
      // receives both the old and new versions so it can replace the right entry. Does nothing
      // without a selection, since _setState() also enables Edit when local definitions are
      // accessible.
      DefinedConnection oldConnection = (DefinedConnection) m_dataSourceList.getSelectedValue();
      DefinedConnection connection = (DefinedConnection) oldConnection.clone();
      DefinedConnectionPropertyView propertyPanel = new DefinedConnectionPropertyView(m_query, connection);
      QueryComponentDialog editDialog = 
          new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel,"DefinedConnection.Title.txt");
      // Connections that are not local definitions open read-only and without Cancel, matching the
      // View label _setState gives them.
      if (oldConnection.isLocalDefinition() == false) {
        propertyPanel.setReadOnly();
        editDialog.removeCancelButton();
      }
      WindowUtil.center(editDialog);
      editDialog.setModal(true);
      editDialog.pack();
      editDialog.setVisible(true);
      
      if (editDialog.getReturnValue() == 1) {
        ConnectionHandler.changeDefinedConnection(oldConnection, connection, m_messages);
        // The list is reloaded with the edited clone selected, found by equals() against the
        // stored entries.
        _refreshDefinedConnectionList(connection);
      }      
    }    
    MessageUtil.displayMessages(m_messages);
  } // onEdit()
  
  public void onDelete() {
    // On the connection tab, the selected connection is deleted and the list reloaded with its
    // first entry selected. On the other tab, the selected saved query is deleted.
    if (m_tabbedPane.getSelectedIndex() == 0) {
      DefinedConnection temp = (DefinedConnection) m_dataSourceList.getSelectedValue();
      ConnectionHandler.deleteDefinedConnection(temp, m_messages);
      _refreshDefinedConnectionList(null);
      
    } 
    else {
      Object temp = m_savedQueryList.getSelectedValue();
      ConnectionHandler.deleteSavedQuery(temp, m_messages);
    }
    
    MessageUtil.displayMessages(m_messages);
    
    // A failed delete also clears the dialog's result.
    if (m_messages.failureHasOccurred()) {
      m_dataSource = null;
    }
  } // onDelete()
  
  //
  // Protected layout method (entire dialog)
  //

  protected void _layoutWidgets() {

    // Allow the dialog to be resized

    setResizable(true);

    // Add key listener for ESCAPE and RETURN cancelling and opening query respectively

    this.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent event) {}
      public void keyTyped(KeyEvent event) {}
      // Keys are handled on release. Escape cancels and Enter opens, as the buttons do.
      public void keyReleased(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
          onCancel();
        } else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
          onOk();
        }
      }
    });

    // Two columns: the tabbed pane in column 0 and the buttons stacked in column 1, from row 0 for
    // Open down to row 5 for Help.
    GridBagLayout gridBagLayout = new GridBagLayout();
    this.getContentPane().setLayout(gridBagLayout);

    GridBagConstraints gbc = new GridBagConstraints();

    // Build tabbed pane holding the data source and saved query tabs

    gbc.gridx     = 0;
    gbc.gridy     = 0;
    // Spanning 10 rows lets the button column stack beside the tabbed pane without stretching it.
    gbc.gridheight= 10;
    // All extra space on resize goes to the tabbed pane; the buttons have zero weight.
    gbc.weightx   = 1;
    gbc.weighty   = 1;
    gbc.anchor    = GridBagConstraints.NORTHWEST;
    gbc.fill      = GridBagConstraints.BOTH;
    gbc.insets    = new Insets(14, 12, 12, 10);

    m_tabbedPane = new JTabbedPane();
    gridBagLayout.setConstraints(m_tabbedPane, gbc);
    this.getContentPane().add(m_tabbedPane);

    m_tabbedPane.addChangeListener(new ChangeListener(){
        public void stateChanged(ChangeEvent event){
          // Switching tabs changes which buttons apply, so their state is worked out again.
          _setState();
        }
      });

    // Add accept button that commits the changes entered on the dialog

    JButton addButton = new JButton(m_strOkLabel);

    gbc            = new GridBagConstraints();
    gbc.gridx      = 1;
    gbc.gridy      = 0;
    gbc.anchor     = GridBagConstraints.NORTHEAST;
    gbc.fill       = GridBagConstraints.HORIZONTAL;
    gbc.insets     = new Insets(16, 8, 0, 12);

    gridBagLayout.setConstraints(addButton, gbc);
    this.getContentPane().add(addButton);

    // Listen for clicks

    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onOk();
      }
    });
    // Outline the OK button to set it apart from cancel
    Border defaultBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),addButton.getBorder());
    // Wraps the button's own border in a black line, marking Open as the default action.
    addButton.setBorder(defaultBorder);
    // Add cancel button that cancels changes made on the dialog

    JButton closeButton = new JButton(m_strCancelLabel);

    gbc            = new GridBagConstraints();
    gbc.gridx      = 1;
    gbc.gridy      = 1;
    gbc.anchor     = GridBagConstraints.NORTHEAST;
    gbc.fill       = GridBagConstraints.HORIZONTAL;
    gbc.insets     = new Insets(8, 8, 8, 12);

    gridBagLayout.setConstraints(closeButton, gbc);
    this.getContentPane().add(closeButton);

    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onCancel();
      }
    });

    // Make new button

    m_newButton = new JButton(bundle.getString("OpenDataSource.ButtonLabel.New.txt"));
    
    gbc            = new GridBagConstraints();
    gbc.gridx      = 1;
    gbc.gridy      = 2;
    gbc.anchor     = GridBagConstraints.NORTHEAST;
    gbc.fill       = GridBagConstraints.HORIZONTAL;
    // The larger top inset separates New, Edit and Delete from Open and Cancel.
    gbc.insets     = new Insets(16, 8, 8, 12);

    gridBagLayout.setConstraints(m_newButton, gbc);
    this.getContentPane().add(m_newButton);

    m_newButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onNew();
      }
    });

    // Make edit button

    m_editButton = new JButton(bundle.getString("OpenDataSource.ButtonLabel.Edit.txt"));
    
    gbc            = new GridBagConstraints();
    gbc.gridx      = 1;
    gbc.gridy      = 3;
    gbc.anchor     = GridBagConstraints.NORTHEAST;
    gbc.fill       = GridBagConstraints.HORIZONTAL;
    gbc.insets     = new Insets(0, 8, 8, 12);

    gridBagLayout.setConstraints(m_editButton, gbc);
    this.getContentPane().add(m_editButton);

    m_editButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onEdit();
      }
    });

    // Make delete button

    m_deleteButton = new JButton(bundle.getString("Standard.ButtonLabel.Delete.txt"));
        
    gbc            = new GridBagConstraints();
    gbc.gridx      = 1;
    gbc.gridy      = 4;
    gbc.anchor     = GridBagConstraints.NORTHEAST;
    gbc.fill       = GridBagConstraints.HORIZONTAL;
    gbc.insets     = new Insets(0, 8, 8, 12);

    gridBagLayout.setConstraints(m_deleteButton, gbc);
    this.getContentPane().add(m_deleteButton);

    m_deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onDelete();
      }
    });

    // Make help button
    
    if (m_helpSetLocation != null)
    {
      // Added only when a help set location was given.
      m_helpButton = new JButton(bundle.getString("Common.Help.txt"));
          
      gbc            = new GridBagConstraints();
      gbc.gridx      = 1;
      gbc.gridy      = 5;
      gbc.anchor     = GridBagConstraints.NORTHEAST;
      gbc.fill       = GridBagConstraints.HORIZONTAL;
      gbc.insets     = new Insets(0, 8, 8, 12);

      gridBagLayout.setConstraints(m_helpButton, gbc);
      this.getContentPane().add(m_helpButton);

      m_helpButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          onHelp();
        }
      });
    }
  }

  //
  // Protected layout method (data sources tab)
  //

  protected void _layoutDataSourceTabWidgets() {

    setResizable(true);

    m_dataSourceTab = new JPanel();
    GridBagLayout gridBagLayout = new GridBagLayout();

    m_dataSourceTab.setLayout(gridBagLayout);

    // Build text box for user to type in name of data source to open

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx       = 0;
    gbc.gridy       = 0;
    gbc.weightx     = 1;
    gbc.anchor      = GridBagConstraints.NORTHWEST;
    gbc.fill        = GridBagConstraints.HORIZONTAL;
    gbc.insets      = new Insets(10, 10, 10, 10);

    // ListListener fills this field with the selected entry's text. Enter here calls onOk, which
    // opens the list selection, not the typed text.
    m_dataSourceText = new JTextField();
    gridBagLayout.setConstraints(m_dataSourceText, gbc);
    m_dataSourceTab.add(m_dataSourceText);

    m_dataSourceText.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onOk();
      }
    });

    // Build list box to display defined connections for users
    // to select from

    gbc             = new GridBagConstraints();
    gbc.gridx       = 0;
    gbc.gridy       = 1;
    gbc.weightx     = 1;
    gbc.weighty     = 1;
    // REMAINDER puts the list in the last row, below the text field.
    gbc.gridheight  = GridBagConstraints.REMAINDER;
    gbc.anchor      = GridBagConstraints.NORTHWEST;
    gbc.fill        = GridBagConstraints.BOTH;
    gbc.insets      = new Insets(10, 10, 10, 10);

    // The JList shares m_connectList until _refreshDefinedConnectionList gives it a new Vector.
    m_dataSourceList = new JList<>(m_connectList);
    JScrollPane scrollPane = new JScrollPane(m_dataSourceList);
    WindowUtil.fixupJScrollPane(scrollPane);
    gridBagLayout.setConstraints(scrollPane, gbc);
    m_dataSourceTab.add(scrollPane);
    
    m_dataSourceList.addListSelectionListener(new ListListener());

    MouseListener mouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double-click opens the entry under the pointer, because the first click has already
        // selected it.
        if (e.getClickCount() == 2) {
          onOk();
        }
      }
    };    

    m_dataSourceList.addMouseListener(mouseListener);

    m_dataSourceList.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent event) {}
      public void keyTyped(KeyEvent event) {}
      public void keyReleased(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
          onOk();
        }
      }
    });

    // Try to default to first item in the list

    if (m_connectList.size() > 0) {
      // Selecting here fires ListListener right away. It fills the text field and runs _setState
      // while the tab is not yet added, so every button starts disabled.
      m_dataSourceList.setSelectedIndex(0);
    }

    // Added at index 0, the index that onOk, onNew, onEdit, onDelete and _setState treat as the
    // connection tab.
    m_tabbedPane.addTab(bundle.getString("OpenDataSource.TabLabel.New.txt"), m_dataSourceTab);
  }

  //
  // Protected layout method (query tab)
  //

  protected void _layoutQueryTabWidgets() {

    setResizable(true);

    m_queryTab = new JPanel();
    GridBagLayout gridBagLayout = new GridBagLayout();

    m_queryTab.setLayout(gridBagLayout);

    // Build text box for user to type in name of saved query to open

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx       = 0;
    gbc.gridy       = 0;
    gbc.weightx     = 1;
    gbc.anchor      = GridBagConstraints.NORTHWEST;
    gbc.fill        = GridBagConstraints.HORIZONTAL;
    gbc.insets      = new Insets(10, 10, 10, 10);

    m_savedQueryText = new JTextField();
    gridBagLayout.setConstraints(m_savedQueryText, gbc);
    m_queryTab.add(m_savedQueryText);

    m_savedQueryText.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onOk();
      }
    });

    // Build list box to display recently used queries for users
    // to select from

    gbc             = new GridBagConstraints();
    gbc.gridx       = 0;
    gbc.gridy       = 1;
    gbc.weightx     = 1;
    gbc.weighty     = 1;
    gbc.gridheight  = GridBagConstraints.REMAINDER;
    gbc.anchor      = GridBagConstraints.NORTHWEST;
    gbc.fill        = GridBagConstraints.BOTH;
    gbc.insets      = new Insets(10, 10, 10, 10);

    // Built over m_recentList, which is never reloaded while the dialog is open.
    m_savedQueryList = new JList<>(m_recentList);
    JScrollPane scrollPane = new JScrollPane(m_savedQueryList);
    WindowUtil.fixupJScrollPane(scrollPane);
    gridBagLayout.setConstraints(scrollPane, gbc);
    m_queryTab.add(scrollPane);
    
    m_savedQueryList.addListSelectionListener(new ListListener());

    MouseListener mouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          onOk();
        }
      }
    };    

    m_savedQueryList.addMouseListener(mouseListener);

    m_savedQueryList.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent event) {}
      public void keyTyped(KeyEvent event) {}
      public void keyReleased(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
          onOk();
        }
      }
    });

    // Try to default to first item in the list

    if (m_recentList.size() > 0) {
      // This selection event runs _setState while only the connection tab exists, so it works from
      // that tab's selection.
      m_savedQueryList.setSelectedIndex(0);
    }

    // Added at index 1; _setState enables it only when m_recentList has entries.
    m_tabbedPane.addTab(bundle.getString("OpenDataSource.TabLabel.Recent.txt"), m_queryTab);
  }

  //
  // _setState()
  //

  protected void _setState() {

    // All three start disabled, so on the saved-query tab New, Edit and Delete stay off.
    boolean bNewEnabled = false;
    boolean bEditEnabled = false;
    boolean bDeleteEnabled = false;
    String strEditLabel = bundle.getString("OpenDataSource.ButtonLabel.Edit.txt");

    // _setState also runs from list listeners while the tabs are still being added, so tab 1 is
    // touched only once it exists.
    if (m_tabbedPane.getTabCount() > 1) {
      m_tabbedPane.setEnabledAt(1, m_recentList.size() > 0);
    }
    
    if (m_tabbedPane.getSelectedIndex() == 0) {
      DefinedConnection temp = (DefinedConnection) m_dataSourceList.getSelectedValue();
      bNewEnabled = ConnectionHandler.isLocalDefineAccessable();
      // Edit is on whenever local definitions are accessible, or for a selected non-local
      // connection, which can still be viewed. For example, with local definitions not accessible
      // and a non-local selection, Edit is on and labelled View, while New and Delete are off.
      bEditEnabled = ConnectionHandler.isLocalDefineAccessable() || ((temp != null) && (temp.isLocalDefinition() == false));
      if ((temp != null) && (temp.isLocalDefinition() == false)) {
        strEditLabel = bundle.getString("OpenDataSource.ButtonLabel.View.txt");
      }
      // Only a selected local definition can be deleted, and only while local definitions are
      // accessible.
      bDeleteEnabled = ConnectionHandler.isLocalDefineAccessable() && (temp != null) && (temp.isLocalDefinition() == true);
    } 

    m_newButton.setEnabled(bNewEnabled);
    // The focus ring is painted only on enabled buttons.
    m_newButton.setFocusPainted(bNewEnabled);
    m_editButton.setText(strEditLabel);
    m_editButton.setEnabled(bEditEnabled);
    m_editButton.setFocusPainted(bEditEnabled);
    m_deleteButton.setEnabled(bDeleteEnabled);
    m_deleteButton.setFocusPainted(bDeleteEnabled);
  }
  
  //
  // ListListener - copies the list selection into the matching text field
  //

  protected class ListListener implements ListSelectionListener {
    /**
     * Runs for both lists. When the selection is cleared, the text field keeps its old text, but
     * the buttons are still updated.
     */
    public void valueChanged(ListSelectionEvent event) {

      if (event.getSource() == m_dataSourceList && m_dataSourceList.getSelectedValue() != null) {
        m_dataSourceText.setText(m_dataSourceList.getSelectedValue().toString());
      } else
      if (event.getSource() == m_savedQueryList && m_savedQueryList.getSelectedValue() != null) {
        m_savedQueryText.setText(m_savedQueryList.getSelectedValue().toString());
      }

      _setState();
    } 
  }

} // OpenQueryDialog class
