/*
 * Lists the query's result items in return order in an AWT List, with buttons to move the selected
 * item first, up, down or last, plus Add and Delete buttons. The constructor creates the widgets,
 * pre-selects the row holding the given result item, lays everything out in two nested
 * GridBagLayouts, and then sets which buttons are enabled. Each selection change in the list
 * re-runs _setState, so the move and Delete buttons track the current selection. The list
 * component itself is handed out through getList.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Builds the widgets, arranges them and sets their enabled state; no action listeners are attached
 * to the buttons here.
 */
class ResultItemListPanel extends Panel
{

  //
  //===============================================================
  // instance variables
  //===============================================================
  protected   Query      m_query;
  /**
   * The item to pre-select. It is compared by identity against each item in the query's list, so
   * an equal but distinct object selects nothing.
   */
  protected   ResultItem    m_resultItem;

  protected      Label     m_label;

  /**
   * Rows are display strings in the same order as m_query.getResultItems() at construction, so a
   * row index matches that item's index in the query's list.
   */
  protected      List      m_listView;

  /**
   * Enabled and disabled together with m_moveUpButton; likewise m_moveLastButton goes together
   * with m_moveDownButton.
   */
  protected      Button     m_moveFirstButton;
  protected      Button     m_moveUpButton;
  protected      Button     m_moveDownButton;
  protected      Button     m_moveLastButton;
  /**
   * _setState leaves this button's enabled state untouched.
   */
  protected      Button     m_newButton;
  protected      Button     m_deleteButton;

  // resource bundle for this class
  static QueryResource bundle = new QueryResource(ResultItemListPanel.class);

  //
  //===============================================================
  // constructors
  //===============================================================
  ResultItemListPanel(Query query, ResultItem resultItem)
  {
    //---------------------------
    // save our instance variables
    m_query    = query;
    m_resultItem  = resultItem;
    // Order matters: _initialize creates the widgets that _layoutWidgets adds, and _setState reads
    // the selection that _initialize made.
    _initialize();    
    _layoutWidgets();
    _setState();
  }

  /**
   * Returns the live list component, so callers see its current selection and can change it.
   */
  public java.awt.List getList()
  {    return m_listView;  }

  //
  //===============================================================
  // initialization and layout
  //===============================================================

  //===============================================================
  protected void _initialize()
  {
    m_label         = new Label(bundle.getString("ResultItemListPanel.ResultItems(inReturnOrder).txt"));

    m_listView        = new List();
    // If m_resultItem is null or not in this list, no row is selected, and _setState then disables
    // all four move buttons and Delete.
    ResultItemList resultItemList = m_query.getResultItems();
    for(int i=0;i<resultItemList.size();i++)
    {  
        ResultItem resultItem 
          = resultItemList.elementAt(i);
        m_listView.addItem(resultItem.getDisplayString());
        if ( resultItem == m_resultItem )
          m_listView.select(i);
    }

    // After construction, each user selection change reaches _setState through ListHandler.
    m_listView.addItemListener( new ListHandler() );

    m_moveFirstButton   = new Button(bundle.getString("ResultItemListPanel.MoveFirst.txt"));
    m_moveUpButton    = new Button(bundle.getString("ResultItemListPanel.MoveUp.txt"));
    m_moveDownButton  = new Button(bundle.getString("ResultItemListPanel.MoveDown.txt"));
    m_moveLastButton  = new Button(bundle.getString("ResultItemListPanel.MoveLast.txt"));

    m_newButton       = new Button(bundle.getString("Common.Add....txt"));
    m_deleteButton    = new Button(bundle.getString("Common.Delete.txt"));
  }

  //===============================================================
  // Enables and disables the move and delete buttons for the current selection.
  protected void _setState()
  {
    int    nSelected;
    boolean    bCanMoveUp = true;
    boolean    bCanMoveDown = true;
    // Example with three rows: index 1 enables all four move buttons, index 2 disables down and
    // last, and index 0 disables first and up.
    nSelected = m_listView.getSelectedIndex();

    // Index 0 cannot move up. Index -1 means nothing is selected, so neither direction is allowed.
    // The last index cannot move down; a one-item list is both first and last.
    if (    nSelected == 0 )
    { bCanMoveUp   = false; }
    else if (    nSelected == -1 )
    { bCanMoveUp   = false;    bCanMoveDown = false; }
    // On an empty list, nSelected and getItemCount()-1 are both -1, and the branch above has
    // already disabled both directions.
    if (  nSelected == m_listView.getItemCount()-1 )
    { bCanMoveDown = false; }

    m_moveFirstButton.setEnabled(  bCanMoveUp   );
    m_moveUpButton.setEnabled(    bCanMoveUp   );
    m_moveDownButton.setEnabled(  bCanMoveDown );
    m_moveLastButton.setEnabled(  bCanMoveDown );

    // Delete is disabled only when nothing is selected. It is enabled again here once an item
    // is selected.
    m_deleteButton.setEnabled( nSelected != -1 );

  }

  //===============================================================
  protected void _layoutWidgets()
  {
    GridBagLayout    gridbag;
    GridBagConstraints gbc;
    Panel        p;
    GridBagLayout    gridbag2;
    //---------------------------
    // layout widgets using GridBagLayout manager
    gridbag    = new GridBagLayout();
    // Outer grid: row 0 holds the label across three columns, and row 1 holds panel p, which takes
    // all spare space through its weights.
    setLayout( gridbag );

    int nRow = 0;  
    //---------------------------
    // label
    gbc          = new GridBagConstraints();
    gbc.gridx    = 0;
    gbc.gridy    = nRow;
    gbc.gridwidth    = 3;
    gbc.anchor    = GridBagConstraints.NORTHWEST;
    gbc.fill    = GridBagConstraints.NONE;
    gbc.insets    = new Insets(0,4, 0,0);

    gridbag.setConstraints( m_label, gbc );
    add( m_label );

    nRow++; 
    //---------------------------
    // (list) panel for multiple widgets
    p          = new Panel();
    // Inner grid inside p: the list spans columns 0-1 and rows 0-5, the move buttons sit in column
    // 2 at rows 1 to 4, and Add and Delete share row 7.
    gridbag2      = new GridBagLayout();
    p.setLayout( gridbag2 );

    gbc          = new GridBagConstraints();
    gbc.gridx    = 0;
    gbc.gridy    = nRow;
    gbc.gridwidth    = 3;
    gbc.weightx    = 1;
    gbc.weighty    = 1;
    gbc.anchor    = GridBagConstraints.NORTHWEST;
    gbc.fill    = GridBagConstraints.BOTH;
    gbc.insets    = new Insets(0,0,0,0);

    gridbag.setConstraints( p, gbc );
    add( p );

    //---------------------------
    // list view
    gbc          = new GridBagConstraints();
    gbc.gridx    = 0;
    gbc.gridy    = 0;
    gbc.gridwidth    = 2;
    // Six rows tall so the four move buttons in rows 1-4 stay beside the list, leaving rows 0 and
    // 5 of column 2 empty.
    gbc.gridheight  = 6;
    gbc.weightx    = 1;
    gbc.weighty    = 1;
    gbc.anchor    = GridBagConstraints.NORTHWEST;
    gbc.fill    = GridBagConstraints.BOTH;
    gbc.insets    = new Insets(6,4,0,8);

    gridbag2.setConstraints( m_listView, gbc );
    p.add( m_listView );

    //---------------------------
    // move first button
    gbc          = new GridBagConstraints();
    // No weightx is set here, so column 2 stays as wide as the buttons while the list takes the
    // extra width.
    gbc.gridx    = 2;
    gbc.gridy    = 1;
    gbc.anchor    = GridBagConstraints.CENTER;
    gbc.fill    = GridBagConstraints.HORIZONTAL;

    gridbag2.setConstraints( m_moveFirstButton, gbc );
    p.add( m_moveFirstButton );

    //---------------------------
    // move up button
    gbc          = new GridBagConstraints();
    gbc.gridx    = 2;
    gbc.gridy    = 2;
    gbc.anchor    = GridBagConstraints.CENTER;
    gbc.fill    = GridBagConstraints.HORIZONTAL;

    gridbag2.setConstraints( m_moveUpButton, gbc );
    p.add( m_moveUpButton );

    //---------------------------
    // move down button
    gbc          = new GridBagConstraints();
    gbc.gridx    = 2;
    gbc.gridy    = 3;
    gbc.anchor    = GridBagConstraints.CENTER;
    gbc.fill    = GridBagConstraints.HORIZONTAL;

    gridbag2.setConstraints( m_moveDownButton, gbc );
    p.add( m_moveDownButton );

    //---------------------------
    // move last button
    gbc          = new GridBagConstraints();
    gbc.gridx    = 2;
    gbc.gridy    = 4;
    gbc.anchor    = GridBagConstraints.CENTER;
    gbc.fill    = GridBagConstraints.HORIZONTAL;

    gridbag2.setConstraints( m_moveLastButton, gbc );
    p.add( m_moveLastButton );

    nRow++;

    //---------------------------
    // new button
    gbc          = new GridBagConstraints();
    gbc.gridx    = 0;
    // Row 7 puts Add and Delete below the list's last row, which is row 5; nothing is placed in
    // row 6.
    gbc.gridy    = 7;
    // Add and Delete have equal weightx, so they split the spare width between columns 0 and 1.
    gbc.weightx    = 1;
    gbc.anchor    = GridBagConstraints.WEST;
    gbc.fill    = GridBagConstraints.HORIZONTAL;
    gbc.insets    = new Insets(8,20,0,10);

    gridbag2.setConstraints( m_newButton, gbc );
    p.add( m_newButton );

    //---------------------------
    // delete button
    gbc          = new GridBagConstraints();
    gbc.gridx    = 1;
    gbc.gridy    = 7;
    gbc.weightx    = 1;
    gbc.anchor    = GridBagConstraints.EAST;
    gbc.fill    = GridBagConstraints.HORIZONTAL;
    gbc.insets    = new Insets(8,10,0,20);

    gridbag2.setConstraints( m_deleteButton, gbc );
    p.add( m_deleteButton );
  }

  //
  //===============================================================
  // Panel overrides
  //===============================================================
  public Dimension getPreferredSize()
  {
    // Fixed size, no matter how many result items the list holds.
    return new Dimension( 250, 280 );
  }

  //===============================================================
  //===============================================================
  // class ListHandler
  //===============================================================
  //===============================================================
  class ListHandler implements ItemListener
  {
    /**
     * Runs on both selection and deselection, so the buttons follow the new getSelectedIndex
     * value.
     */
    public void itemStateChanged( ItemEvent event )
    {
      _setState();
    }
  }

  //===============================================================
} // of ResultItemListPanel
