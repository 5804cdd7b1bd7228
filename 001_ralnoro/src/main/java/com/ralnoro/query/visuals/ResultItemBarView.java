package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ConstantExpression;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;

/**
 * Bar that shows the query's result items as parts, in list order. Each part displays its item
 * through getDisplayString.
 */
public class ResultItemBarView extends BarView
{
  public ResultItemBarView(Query query)
  {
    super( query,
            bundle.getString("ResultItemBarView.Results.txt"),
            new Color( 0, 204, 255 ),
            Color.black );

    // Registers for property code 4. closing() must be called to remove this listener, or the
    // query keeps a reference to the view.
    m_query.addPropertyListener(this, PCA_RESULT_ITEMS);
    refresh();
  }

  public void closing()
  {
    m_query.removePropertyListener(this);
  }

  /**
  * Returns the result item of the selected part, or null if no part is selected.
  */
  protected ResultItem getSelectedItem()
  {
    ResultItem selected = null;
    if ( getSelectedPart() != null )
      selected = (ResultItem)getSelectedPart().getData();
    return selected;
  }

  /**
  * reflect the list
  */
  public void refresh()
  {
    ResultItemList resultItemList = m_query.getResultItems();
    // The whole bar is rebuilt from the query list on every refresh, so part indexes always match
    // result item indexes.
    removeAllParts();
    for ( int i = 0; i < resultItemList.size(); i++ )
    {
      ResultItem item = resultItemList.elementAt(i);
      try
      {
        // getDisplayString is looked up by reflection for each item. If the lookup fails, that
        // item is reported as an internal error and skipped, and the rest are still shown.
        BarNoun part = new BarNoun
              ( item,
        item.getClass().getMethod("getDisplayString", null) );

        addPart( part );
      }
      catch(Exception e)
      {
        m_query.getMessageHandler().addInternalError(e);
      }
    }
    super.refresh();
  }

  /**
  * A model changed. If it is one we listen to, take appropriate action.
  * Sadly, we're sort of a "catch all" here--there is no condition under
  * which we don't just refresh.
  */
  public void modelChangeCallback(ModelChangeEvent e)
  {
    // redisplay possibly changed pieces
    refresh();
  }

  //
  //===============================================================
  // 'manager' callbacks
  //===============================================================
  public JPopupMenu getPartPopmenu()
  {
    // The menu is built once and cached, so the separator and the two extra items are added only
    // on the first call.
    if (m_partPopmenu == null)
    {
      m_partPopmenu = super.getPartPopmenu();
      m_partPopmenu.addSeparator();
      m_partPopmenu.add(new PopMenuItem(bundle.getString("Common.OrderBy.txt"), "onOrderBy", this));
      m_partPopmenu.add(new PopMenuItem(bundle.getString("Common.GroupBy.txt"), "onGroupBy", this));

    }
    return m_partPopmenu;
  }
  public void onOrderBy()
  {
    // This may be null when no part is selected. It is passed to the query unchanged.
    ResultItem resultItem = getSelectedItem();
    m_query.addOrderItem(resultItem);
    displayMessages();
    firePropertyChanges();
  }

  public void onGroupBy()
  {
    ResultItem resultItem = getSelectedItem();
    m_query.addGroupItem(resultItem);
    displayMessages();
    firePropertyChanges();
  }

  public void onEditBar()
  {
      ResultItem resultItem = getSelectedItem();

      JDialog dialog = new ResultItemsEditDialog
        ( WindowUtil.getParentFrame(this), m_query, resultItem);
      WindowUtil.centerOverWindow(dialog, this);
      dialog.setModal(true);
      dialog.pack();
      dialog.setVisible(true);
      displayMessages();
  }

  public void onEdit()
  {
      ResultItem resultItem = getSelectedItem();
      QueryComponentInterface view 
          = new ResultItemPropertyView(m_query, resultItem);

      JDialog dialog = new QueryComponentDialog
        (WindowUtil.getParentFrame(this), m_query, view, "BUG - need Prefix");
      WindowUtil.centerOverWindow(dialog, this);
      dialog.setModal(true);
      dialog.pack();
      dialog.setVisible(true);
      // Called only after the modal dialog returns, so the view keeps listening to the query while
      // the dialog is open.
      view.closing();
      displayMessages();
  }

  //===============================================================
  public void onInsert()
  {
      ResultItem resultItem = null;

      // the new result item starts out with a constant expression
      resultItem = new ResultItem(m_query, new ConstantExpression());

      QueryComponentInterface view 
          = new ResultItemPropertyView(m_query, resultItem);


      QueryComponentDialog dialog = new QueryComponentDialog
          (WindowUtil.getParentFrame(this), m_query, view, "BUG - need Prefix");
      dialog.setModal(true);
      dialog.pack();
      dialog.setVisible(true);

      // A return value of 1 is the only result that adds the item; any other value throws the new
      // item away.
      if (dialog.getReturnValue() == 1)
      {
        // The new item is inserted at the selected position, or appended to the end when nothing
        // is selected.
        if ( getSelectedIndex() != -1 )
          m_query.addResultItem(resultItem, getSelectedIndex());
        else
          m_query.addResultItem(resultItem);
      }   

      //---------------------------
      // its now safe to tell the query component about closing
      // after dialog is disposed. This ensures the component is still
      // listening to query when the change is made.
      view.closing();
      displayMessages();
      firePropertyChanges();
  }


  //===============================================================
  public void onDelete()
  {
    // Assumes a part is selected; getSelectedPart() returning null would throw here.
    ResultItem resultItem 
      = (ResultItem)getSelectedPart().getData();

    // remove from query
    m_query.deleteResultItem(resultItem);
    // remove the part itself--
    // this may should be BEFORE the query deletion
    super.onDelete();
    displayMessages();
    firePropertyChanges();
  }
 //----------------------------------------------
  public void onMovePart(int nFromIndex, int nToIndex)
  {    
      // A move onto the same index leaves the query alone, but the bar still refreshes and fires
      // changes.
      if ( nFromIndex != nToIndex ) 
        m_query.moveResultItem(nFromIndex, nToIndex);
      refresh();
      displayMessages();
      firePropertyChanges();
  }

}
