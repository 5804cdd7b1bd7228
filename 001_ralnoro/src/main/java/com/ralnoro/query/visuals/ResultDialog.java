/*
 * Shows a query's results and its SQL on two tabs of a resizable dialog, each tab with a Close
 * button. The constructor stores the query, filter tree and final where/having nodes, builds
 * ResultPanel and SqlPanel from them, then puts those panels into a JTabbedPane. When the dialog
 * gains focus, it selects the having node in the filter tree, or the where node if there is no
 * having node, and asks the query's message handler to fire property changes. The window's close
 * box and both Close buttons use DialogCloser, which disposes the dialog.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.FilterTree;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ResultDialog extends JDialog 
{

  //=================================================================
  // instance variables

  protected      Query        m_query;
  protected      Frame        m_parentFrame;
  /**
   * Null when the short constructor is used; the focus listener then does nothing.
   */
  protected      FilterTree   m_filterTree;

  /**
   * Passed unchanged to both panels; on focus gain, m_finalHavingNode is selected instead of this
   * node whenever it is non-null.
   */
  protected      FilterNode   m_finalWhereNode;
  protected      FilterNode   m_finalHavingNode;

  // visual components
  protected      JTabbedPane  m_tabbedPane;
  /**
   * Created in _initialization and used as the SQL tab itself; _layoutSqlWidgets adds a Close
   * button to it.
   */
  protected      SqlPanel     m_sqlPanel;
  protected      ResultPanel  m_resultPanel;

  // presentation values
  protected      String         m_strTitle;

  // resource bundle for this class
  static QueryResource bundle = new QueryResource(ResultDialog.class);

  //=================================================================
  // constructors
  public ResultDialog(Query query, Frame parentFrame, boolean bModalFlag )   
  {
    // Passes null for the filter tree and both final nodes, so the panels receive nulls and focus
    // changes select nothing.
    this(query, null, null, null, parentFrame, bModalFlag );
  }

  //=================================================================
  public ResultDialog
  ( Query query, 
    FilterTree filterTree,
    FilterNode finalWhereNode, 
    FilterNode finalHavingNode,
    Frame parentFrame, 
    boolean bModalFlag ) 
  {
    // The blank title is replaced by the bundle title when _layoutWidgets calls setTitle.
    super( parentFrame, " ", bModalFlag );
    //-------------------------
    // save our instance variables
    m_filterTree     = filterTree;
    m_finalWhereNode    = finalWhereNode;
    m_finalHavingNode   = finalHavingNode;
    m_parentFrame = parentFrame;
    m_query = query;

    // The fields must be set before _initialization, since the panels are built from m_query and
    // the final nodes. _initialization must also run before _layoutWidgets, which reads m_strTitle
    // and both panels.
    _initialization();
    _layoutWidgets();
    enableEvents(AWTEvent.FOCUS_EVENT_MASK);

    addFocusListener
    ( new FocusListener()
      { 
        public void focusGained(FocusEvent e)
        { 
          FilterNode node = m_finalWhereNode;
          // the final 'having' node supercedes the final 'where' node
          if(m_finalHavingNode != null) 
            node = m_finalHavingNode;
          // Without a filter tree there is nothing to select, so no property change is fired
          // either.
          if(m_filterTree != null)
          { 
            m_filterTree.setSelectedNode(node);               
            // tell the main frame to update
            m_query.getMessageHandler().firePropertyChanges();
          }
        }
        public void focusLost(FocusEvent e)
        {  }
      });
  
  }

  /**
   * Hands every focus event to JDialog's own processing, which delivers it to the listener added
   * in the constructor.
   */
  public void processFocusEvent(FocusEvent event)
  {
    super.processFocusEvent(event);
  }

  //
  //=================================================================
  // initialization and layout
  //=================================================================

  //=================================================================
  protected void _initialization()
  {
    //---------------------------
    // presentation values
    m_strTitle        =bundle.getString("ResultDialog.Title.txt");

    m_resultPanel     = new ResultPanel(m_query, m_finalWhereNode, m_finalHavingNode);
    m_sqlPanel        = new SqlPanel(m_query, m_finalWhereNode, m_finalHavingNode);
  }

  //=================================================================
  protected void _layoutWidgets()
  {
    setResizable(true);

    JPanel contentPane = new JPanel();
    contentPane.setLayout( new BorderLayout() );
    contentPane.setBorder  
    ( BorderFactory.createEmptyBorder(8,8,8,8) ); 
    m_tabbedPane = new JTabbedPane();
    m_tabbedPane.addTab
    ( bundle.getString("ResultDialog.TabLabel.Results.txt"), _layoutResultWidgets() );
    m_tabbedPane.addTab
    ( bundle.getString("ResultDialog.TabLabel.Sql.txt"), _layoutSqlWidgets() );

    contentPane.add( m_tabbedPane);

    getContentPane().add( contentPane );
    setTitle( m_strTitle );
    // Places the top-left corner at 100,100 in pixels, 670 wide and 340 tall; the user can resize
    // the dialog afterward because setResizable(true) runs first.
    setBounds( 100, 100, 670, 340 );

    //---------------------------
    // register event handlers
    addWindowListener( new DialogCloser(this) );
  }

  //=================================================================
  protected JPanel _layoutSqlWidgets()
  {
    GridBagLayout    gridbag;
    GridBagConstraints gbc;
    JButton        button;
    //---------------------------
    // layout widgets using GridBagLayout manager
    gridbag      = (GridBagLayout) m_sqlPanel.getLayout();

    //---------------------------
    // close button
    button = new JButton( bundle.getString("Standard.ButtonLabel.Close.txt") );

    // Column 1, row 1 of the SqlPanel's grid. The cast above assumes SqlPanel uses a GridBagLayout
    // and throws ClassCastException if it does not.
    gbc          = new GridBagConstraints();
    gbc.gridx    = 1;
    gbc.gridy    = 1;
    gbc.anchor    = GridBagConstraints.NORTHEAST;
    gbc.fill    = GridBagConstraints.HORIZONTAL;
    gbc.insets    = new Insets(12,8,12,12);
    gridbag.setConstraints( button, gbc );
    m_sqlPanel.add( button );
    // Each button gets its own DialogCloser; all of them only dispose this dialog.
    button.addActionListener( new DialogCloser(this) );

    //---------------------------
    // the SQL text is read-only here
    m_sqlPanel.getTextPanel().setEditable(false);

    // Returns the same SqlPanel object, now holding the Close button, to be added as the SQL tab.
    return m_sqlPanel;
  }

  //=================================================================
  protected JPanel _layoutResultWidgets()
  {
    GridBagLayout    gridbag;
    GridBagConstraints gbc;
    JButton        button;
    //---------------------------
    // layout widgets using GridBagLayout manager
    gridbag      = (GridBagLayout) m_resultPanel.getLayout();

    //---------------------------
    // close button
    button = new JButton( bundle.getString("Standard.ButtonLabel.Close.txt") );

    // Row 3 is the free cell below the Refresh button and the Auto-refresh box.
    gbc          = new GridBagConstraints();
    gbc.gridx    = 1;
    gbc.gridy    = 3;
    gbc.anchor    = GridBagConstraints.NORTHEAST;
    gbc.fill    = GridBagConstraints.HORIZONTAL;
    gbc.insets    = new Insets(12,8,12,12);
    gridbag.setConstraints( button, gbc );
    m_resultPanel.add( button );
    button.addActionListener( new DialogCloser(this) );

    // Returns the same ResultPanel object, now holding the Close button, to be added as the
    // Results tab.
    return m_resultPanel;
  }

  //=================================================================
  //=================================================================
  // class DialogCloser
  //=================================================================
  //=================================================================
  protected static final class DialogCloser 
    extends WindowAdapter implements ActionListener 
  {
    /**
     * The dialog that both windowClosing and actionPerformed dispose.
     */
    JDialog m_dialog;

    DialogCloser( JDialog dialog )
    {
      m_dialog = dialog;
    }

    //---------------------------
    public void windowClosing( WindowEvent e )
    {
      // Handles the window's close box.
      m_dialog.dispose();
    }

    //---------------------------
    // ActionListener Methods
    public void actionPerformed( ActionEvent event )
    {
      // Handles the Close button on either tab.
      m_dialog.dispose();
    }
  }
}
