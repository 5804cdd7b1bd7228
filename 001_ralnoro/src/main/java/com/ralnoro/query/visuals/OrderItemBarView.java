/*
 * A bar that shows the query's order-by items as parts and rebuilds them from the query's order
 * item list whenever the query reports a change to those items. The constructor registers it as a
 * listener and fills it, and closing removes it. Delete and move change the query first, then
 * update the bar, show messages and fire property changes.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.OrderItemList;

import java.awt.Color;

import javax.swing.JDialog;

public class OrderItemBarView extends BarView
{

  public OrderItemBarView(Query query)
  {
    super(query, bundle.getString("OrderItemBarView.OrderBy.txt"), 
          new Color(0, 0xCC, 0xFF), Color.black);
    // Listens only for changes to the order items; each change arrives at modelChangeCallback,
    // which rebuilds the bar.
    m_query.addPropertyListener(this, PCA_ORDER_ITEMS);
  
    refresh();
  }

  public void closing() 
  {
    m_query.removePropertyListener(this);
  } // closing()

  public void refresh() 
  {
    OrderItemList list = m_query.getOrderItems();
    
    
    removeAllParts();
    for (int index = 0; index < list.size(); ++index)
    {
      OrderItem item = list.elementAt(index);
      try
      {
        // Each part holds its item and that item's no-argument getDisplayString method, found by
        // reflection. An item whose lookup fails is left out and two errors are recorded.
        BarNoun noun = new BarNoun(item, item.getClass().getMethod("getDisplayString", null));
        addPart(noun);
      }
      catch (Exception e)
      {
        m_query.getMessageHandler().addError("Error creating OrderItem BarNoun ");
        m_query.getMessageHandler().addInternalError(e);
      }
    }
  
    // Called after the parts are rebuilt, so the base refresh works on the new parts.
    super.refresh();
  }

  public void modelChangeCallback(ModelChangeEvent event) 
  {
    refresh();
  } 
  
  public boolean hasEditor()
  {
    return false;
  }
  
  public void onEditBar()
  {
  }
  
  public void onEdit() {
    OrderItem item = getSelectedItem();
    QueryComponentInterface propertyPanel = new OrderItemPropertyView(m_query, item);
    JDialog editDialog = 
        new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel,"BUG - need Prefix");
    WindowUtil.centerOverWindow(editDialog, this);
    editDialog.setModal(true);
    editDialog.pack();
    editDialog.setVisible(true);
    propertyPanel.closing();

    displayMessages();
  } // onEdit()

  public void onInsert() 
  {
  }

  public void onDelete() 
  {
    OrderItem item = (OrderItem)getSelectedPart().getData();
    m_query.deleteOrderItem(item);
    super.onDelete();

    displayMessages();
    firePropertyChanges();
  } 


  public void onMovePart(int oldIndex, int newIndex) 
  {
    // The query is changed only for a real move, but the bar is rebuilt in both cases, which puts
    // a part dropped back in place into its proper position.
    if (oldIndex != newIndex)
    {
      m_query.moveOrderItem(oldIndex, newIndex);
    }
    refresh();
    
    displayMessages();
    
    firePropertyChanges();
  }
  
  protected OrderItem getSelectedItem() 
  {
    // Null when no part is selected; otherwise the selected part's data, cast to OrderItem.
    OrderItem item = null;
    if (getSelectedPart() != null)
      item = (OrderItem) getSelectedPart().getData();
    return item;
  } // getSelectedItem()
  

}
