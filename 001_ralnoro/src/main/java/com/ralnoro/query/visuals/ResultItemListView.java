package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionList;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.GroupItemList;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.OrderItemList;
import com.ralnoro.query.models.PropertyChangeConstants;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Provides an interface for manipulating query result items.
 *
 */
public class ResultItemListView extends StandardView {
  static QueryResource bundle = new QueryResource(ResultItemListView.class);

  /** The result items shown in the table. **/
  protected ResultItemList m_resultItems = null;

  /** The table containing result item details. **/
  protected JTable             m_tableView;

  /** The scroll pane for the table. **/
  protected JScrollPane        m_scrollpane;

  /** The Edit button appears in the GUI. **/
  protected JButton            m_editButton;

  /** The Delete button appears in the GUI. **/
  protected JButton            m_deleteButton;

  /** The Move First button appears in the GUI. **/
  protected JButton            m_moveFirstButton;

  /** The Move Up button appears in the GUI. **/
  protected JButton            m_moveUpButton;

  /** The Move Down button appears in the GUI. **/
  protected JButton            m_moveDownButton;

  /** The Move Last button appears in the GUI. **/
  protected JButton            m_moveLastButton;

  protected String[] m_labels = { "",
                                bundle.getString("Common.ResultItem.txt"),
                                bundle.getString("Common.Direction.txt")
  };
  protected int[]    m_minSize = { 35,
                                   200,
                                   80
  };

  /**
   * Constructor that takes the query that is to serve
   * as a model, to which the GUI will listen for changes,
   * to be refreshing the display as needed.
   *
   * @param query The object from which information is to be retrieved
   * and displayed by this GUI.
   */
  public ResultItemListView(Query query) {

    super(query);

    /*
     * Use a JTable to display the result items
     */
    m_tableView = new JTable(new ResultItemTableModel(this, query)) {

      // Button states are recomputed after every model change and every selection change, so rows
      // removed or moved by the query keep the buttons consistent.
      @Override
      public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        // JTable's constructor sets the model before m_tableView is assigned.
        if (m_tableView != null)
          _setState();
      }

      @Override
      public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        _setState();
      }

    };

    m_tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    /*
     * Put an icon in the header of the aggregate column.
     */
    TableCellRenderer headerRenderer = m_tableView.getColumnModel().getColumn(0).getHeaderRenderer();
    // The icon is set only when the header renderer is a DefaultTableCellRenderer. Otherwise the
    // header is left without an icon.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      URL url = this.getClass().getResource("res/aggregate.gif");
      ImageIcon icon = new ImageIcon(url);
      ((DefaultTableCellRenderer) headerRenderer).setIcon(icon);
    }

    /*
     * Set the column widths minimum sizes.
     */
    for (int i = 0; i < m_minSize.length; ++i) {
      // The table columns are assumed to line up one to one with m_minSize. Both it and m_labels
      // have three entries.
      m_tableView.getColumnModel().getColumn(i).setMinWidth(m_minSize[i]);
    }

    /*
     * Add a combo box to the first column
     * so that aggregation can be specified.
     */
    m_tableView.getColumnModel().getColumn(0).setCellEditor(new AggregateCellEditor(this));

    /*
     * Add a combo box to the third column
     * so that order can be specified.
     */
    JComboBox comboBox = new JComboBox();
    comboBox.addItem(bundle.getString("Common.defaultinBrackets.txt"));
    comboBox.addItem(bundle.getString("Common.Ascending.txt"));
    comboBox.addItem(bundle.getString("Common.Descending.txt"));
    // The order of these items matches sorting directions 0, 1 and 2 as read back in getValueAt.
    m_tableView.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(comboBox));

    /*
     * Wrap the table with a scrollable pane.
     */
    m_scrollpane = new JScrollPane(m_tableView);
    WindowUtil.fixupJScrollPane(m_scrollpane);

    /*
     * Define all of the buttons required by this editor.
     */
    m_editButton = new JButton(bundle.getString("Common.Edit....txt"));
    m_editButton.addActionListener(new EditButtonHandler());
    m_deleteButton = new JButton(bundle.getString("Common.Delete.txt"));
    m_deleteButton.addActionListener(new DeleteButtonHandler());
    URL url = this.getClass().getResource("res/upFirst.gif");
    ImageIcon defaultIcon = new ImageIcon(url);
    m_moveFirstButton = new JButton(bundle.getString("Common.First.txt"));
    m_moveFirstButton.setMargin(new Insets(2, 2, 2, 2));
    m_moveFirstButton.addActionListener(new MoveButtonHandler("First"));
    url = this.getClass().getResource("res/upArrow.gif");
    defaultIcon = new ImageIcon(url);
    m_moveUpButton = new JButton(bundle.getString("Common.Up.txt"));
    m_moveUpButton.setMargin(new Insets(2, 2, 2, 2));
    m_moveUpButton.addActionListener(new MoveButtonHandler("Up"));
    url = this.getClass().getResource("res/downArrow.gif");
    defaultIcon = new ImageIcon(url);
    m_moveDownButton = new JButton(bundle.getString("Common.Down.txt"));
    m_moveDownButton.setMargin(new Insets(2, 2, 2, 2));
    m_moveDownButton.addActionListener(new MoveButtonHandler("Down"));
    url = this.getClass().getResource("res/downLast.gif");
    defaultIcon = new ImageIcon(url);
    m_moveLastButton = new JButton(bundle.getString("Common.Last.txt"));
    m_moveLastButton.setMargin(new Insets(2, 2, 2, 2));
    m_moveLastButton.addActionListener(new MoveButtonHandler("Last"));

    /*
     * Lay out the buttons with a grid bag layout.
     */
    JPanel        listPanel = new JPanel();
    GridBagLayout listPanelGridBagLayout = new GridBagLayout();
    listPanel.setLayout(listPanelGridBagLayout);
    listPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    listPanelGridBagLayout.setConstraints(m_editButton, gridBagConstraints);
    listPanel.add(m_editButton);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    listPanelGridBagLayout.setConstraints(m_deleteButton, gridBagConstraints);
    listPanel.add(m_deleteButton);
    JPanel spacer = new JPanel();
    spacer.setSize(10, 80);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    listPanelGridBagLayout.setConstraints(spacer, gridBagConstraints);
    listPanel.add(spacer);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    listPanelGridBagLayout.setConstraints(m_moveFirstButton, gridBagConstraints);
    listPanel.add(m_moveFirstButton);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    listPanelGridBagLayout.setConstraints(m_moveUpButton, gridBagConstraints);
    listPanel.add(m_moveUpButton);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    listPanelGridBagLayout.setConstraints(m_moveDownButton, gridBagConstraints);
    listPanel.add(m_moveDownButton);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    listPanelGridBagLayout.setConstraints(m_moveLastButton, gridBagConstraints);
    listPanel.add(m_moveLastButton);

    setLayout(new BorderLayout());
    add(m_scrollpane);
    add("East", listPanel);
    if (m_tableView.getRowCount() > 0)
      m_tableView.setRowSelectionInterval(0, 0);
    _setState();

    setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createBevelBorder(
              BevelBorder.LOWERED, SystemColor.controlLtHighlight,
                                              SystemColor.controlHighlight, SystemColor.controlDkShadow,
                                              SystemColor.controlShadow),
                                              BorderFactory.createEmptyBorder(12, 12, 12, 12)));

  }


  @Override
  public void closing() {
    // This unregisters the table model that the constructor registered, so the query stops calling
    // back into a closed view.
    m_query.removePropertyListener((ResultItemTableModel) m_tableView.getModel());
  }


  protected class EditButtonHandler implements ActionListener {

    EditButtonHandler() {}

    public void actionPerformed(ActionEvent actionEvent) {
      onEdit();
    }

  }


  /**
   * This method is called by the action listener when the user clicks edit.
   * This allows the user to edit the result item.
   */
  public void onEdit() {
    ResultItem           item = getSelectedItem();
    QueryComponentInterface panel = new ResultItemPropertyView(m_query, item);

    JDialog dlg = new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, panel, "BUG - need Prefix");
    WindowUtil.centerOverWindow(dlg, this);
    dlg.setModal(true);
    dlg.pack();
    dlg.setVisible(true);
    // The modal dialog blocks until it is closed, so the panel is closed only after the user is
    // done with it.
    panel.closing();
  }

  protected class DeleteButtonHandler implements ActionListener {

    DeleteButtonHandler() {}

    public void actionPerformed(ActionEvent actionEvent) {
      onDelete();
      _setState();
    }

  }


  /**
   * This method is called by the action listener when the user clicks delete.
   * This deletes the selected result item from the query.
   */
  public void onDelete() {
    ResultItem item = getSelectedItem();
    m_query.deleteResultItem(item);

    displayMessages();
    firePropertyChanges();
  }

  protected class MoveButtonHandler implements ActionListener {

    String m_strAction;

    MoveButtonHandler(String strAction) {
      m_strAction = strAction;
    }

    public void actionPerformed(ActionEvent actionEvent) {
      int index = m_tableView.getSelectedRow();

      if (m_strAction.equals("First")) {
        // moveResultItem takes the final index of the moved item.
        m_query.moveResultItem(index, 0);
        // Reselecting the moved row keeps the selection on the same item, so the next move
        // continues from there.
        m_tableView.setRowSelectionInterval(0, 0);
      } else if (m_strAction.equals("Up")) {
        m_query.moveResultItem(index, index - 1);
        m_tableView.setRowSelectionInterval(index - 1, index - 1);
      } else if (m_strAction.equals("Down")) {
        m_query.moveResultItem(index, index + 1);
        m_tableView.setRowSelectionInterval(index + 1, index + 1);
      } else if (m_strAction.equals("Last")) {
        m_query.moveResultItem(index, m_resultItems.size() - 1);
        // m_resultItems is read after moveResultItem, so a refresh during the move is reflected
        // here. The item count is unchanged, so size() - 1 is the last row.
        m_tableView.setRowSelectionInterval(m_resultItems.size() - 1, m_resultItems.size() - 1);
      }

      displayMessages();
      firePropertyChanges();
    }

  }


  public void valueChanged(ListSelectionEvent e) {
    _setState();
  }


  /**
   * Sets the state of the widgets.
   */
  protected void _setState() {
    int     index = m_tableView.getSelectedRow();

    boolean bMoveUp = true;
    boolean bMoveDown = true;

    /*
     * Enable the first/up buttons or not
     */
    if (m_tableView.getRowCount() == 0 || index > m_tableView.getRowCount() - 1) {
      index = -1;
    }
    // A lone selected row is both first and last, so both move directions are disabled for it.
    if (index == 0) {
      bMoveUp = false;
    } else if (index == -1) {
      bMoveUp = false;
      bMoveDown = false;
    }
    if (index == m_tableView.getRowCount() - 1) {
      bMoveDown = false;
    }

    m_moveFirstButton.setEnabled(bMoveUp);
    m_moveUpButton.setEnabled(bMoveUp);
    m_moveDownButton.setEnabled(bMoveDown);
    m_moveLastButton.setEnabled(bMoveDown);
    // Edit and delete are disabled exactly when no valid row is selected.
    if (index == -1) {
      m_editButton.setEnabled(false);
      m_deleteButton.setEnabled(false);
    } else {
      m_editButton.setEnabled(true);
      m_deleteButton.setEnabled(true);
    }

  }


  /**
   * Retrieves the result item that is selected,
   * or (if more than one is selected), will
   * return the first of them.  Note that this will
   * return null if there are none selected.
   * @return The result item that is selected,
   * or null if nothing is selected.
   */
  protected ResultItem getSelectedItem() {
    ResultItem item = null;
    int    index = m_tableView.getSelectedRow();
    // With single-selection mode, getSelectedRow is the only selected row, or -1 when there is
    // none.
    if (index != -1) {
      item = m_resultItems.elementAt(index);
    }
    return item;
  }


//--------------------------------------------------------------------------------
// ResultItemTableModel
/**
 * Backs the result item table view.
 *
 * @see ResultItemList
 */
static class ResultItemTableModel
  extends AbstractTableModel
  implements PropertyChangeConstants, ModelChangeListener {

  /** Selection state of the result items. **/
  Hashtable isItemSelectedList;

  /** The view whose result items this model backs. **/
  private final ResultItemListView owner;

  public ResultItemTableModel(ResultItemListView owner, Query query) {
    super();
    this.owner = owner;
    isItemSelectedList = new Hashtable();
    // The query holds this model as a listener. closing() removes it, and without that call the
    // query keeps the model and its owner view reachable.
    query.addPropertyListener(this, PCA_RESULT_ITEMS | PCA_GROUP_ITEMS | PCA_ORDER_ITEMS);
    // refresh() writes owner.m_resultItems here, during the JTable's construction, so owner must
    // already be assigned above.
    refresh();
  }

  public int getColumnCount() {
    return owner.m_labels.length;
  }

  public String getColumnName(int columnIndex) {
    return owner.m_labels[columnIndex];
  }

  public Class getColumnClass(int c) {
    return String.class;
  }

  public int getRowCount() {
    return owner.m_resultItems.size();
  }

  public Object getValueAt(int row, int col) {

    // Rows index the snapshot held in m_resultItems, not the live query list, so they stay valid
    // only until refresh() replaces the snapshot.
    ResultItem         item = owner.m_resultItems.elementAt(row);
    if (item.getExpression().isAggregation()) {
      if (col == 0) {
        return item.getExpression().getAggregationType();
      } else if (col == 1) {
        // For an aggregated item the name column shows the aggregation's first parameter rather
        // than the whole expression. The cast relies on every aggregation being a
        // CompoundExpression.
        return ((CompoundExpression) item.getExpression()).getParameter(0).getDisplayString();
      }
    } else {
      if (col == 0) {
        GroupItemList itemList = owner.m_query.getGroupItems();
        for (int i = 0; i < itemList.size(); ++i) {
          // Group and order entries are matched to result items by identity (==), not equals, so a
          // copied ResultItem never shows as grouped or ordered.
          if (item == itemList.elementAt(i).getResultItem()) {
            return bundle.getString("Common.groupinBrackets.txt");
          }
        }
        return "";
      } else if (col == 1) {
        return item.getDisplayString();
      }
    }

    if (col == 2) {
      OrderItemList itemList = owner.m_query.getOrderItems();
      for (int i = 0; i < itemList.size(); ++i) {
        OrderItem orderItem = itemList.elementAt(i);
        if (item == orderItem.getResultItem()) {
          // Sorting direction 0, 1 and 2 map to the same three labels, in the same order, as the
          // direction combo box built in the constructor. Any other value falls through and the
          // cell shows an empty string.
          if (orderItem.getSortingDirection() == 0) {
            return ResultItemListView.bundle.getString("Common.defaultinBrackets.txt");
          } else if (orderItem.getSortingDirection() == 1) {
            return ResultItemListView.bundle.getString("Common.Ascending.txt");
          } else if (orderItem.getSortingDirection() == 2) {
            return ResultItemListView.bundle.getString("Common.Descending.txt");
          }
        }
      }
      return "";
    }

    // This is reached only for an aggregated item when col is neither 0 nor 1 nor 2.
    return bundle.getString("Common.nullinBrackets.txt");
  }

  public boolean isCellEditable(int row, int col) {
    // Every cell reports itself not editable, so JTable never opens the aggregate or direction
    // editors installed in the constructor.
    boolean bEditable = false;
    return bEditable;
  }

  public void setValueAt(Object value, int row, int col) {

    ResultItem item = owner.m_resultItems.elementAt(row);
    // Column -1 is never a real table column. It is handled here only for direct calls, and it
    // toggles membership in the query using isItemSelectedList. That table is never filled here,
    // so get returns null for an item not put there first, and unboxing it throws.
    if (col == -1) {
      Boolean isReturned = (Boolean) isItemSelectedList.get(item);
      if (isReturned.booleanValue()) {
        owner.m_query.deleteResultItem(item);
      } else {
        owner.m_query.addResultItem(item);
      }
    } else if (col == 0) {
      Expression exp = item.getExpression();
      // Any existing aggregation is removed before the new one is applied, so a cell holds at most
      // one aggregation. If the value is not a Function, for example the blank or group entry, the
      // item's expression is left unchanged.
      if (exp.isAggregation()) {
        exp = exp.deleteAggregation();
      }
      if (value instanceof Function) {
        exp = exp.addAggregation((Function) value);
        item.setExpression(exp);
        GroupItemList groupList = owner.m_query.getGroupItems();
        // Once any item is aggregated, every item that is not aggregated and not already grouped
        // is added as a group item. Items that are already grouped are skipped, so no duplicate
        // group items are added.
        for (int i=0; i < owner.m_resultItems.size(); ++i) {
          if (owner.m_resultItems.elementAt(i).getExpression().isAggregation() == false) {
            boolean bAlreadyGrouped = false;
            for (int j=0; j < groupList.size(); ++j) {
              if (owner.m_resultItems.elementAt(i) == groupList.elementAt(j).getResultItem()) {
                bAlreadyGrouped = true;
              }
            }
            if (bAlreadyGrouped == false) {
              owner.m_query.addGroupItem(owner.m_resultItems.elementAt(i));
            }
          }
        }
      }
    }

    owner.displayMessages();
    owner.firePropertyChanges();
  }

  public void refresh() {

    // The rows are copied into a new list before the reference is swapped, so getValueAt never
    // reads a list that is half rebuilt. The old snapshot stays unchanged for anyone still holding
    // it.
    ResultItemList newResultItems = new ResultItemList();

    newResultItems.add(owner.m_query.getResultItems());

    owner.m_resultItems = newResultItems;

    TableModelEvent event = new TableModelEvent(this);
    // A TableModelEvent built from the source alone means the whole table changed. The overridden
    // JTable.tableChanged then calls _setState again.
    fireTableChanged(event);
  }

  public void modelChangeCallback(ModelChangeEvent event) {
    refresh();
  }

}


//--------------------------------------------------------------------------------
// AggregateCellEditor
/** this cell editor is preset with a combo box **/
static class AggregateCellEditor extends DefaultCellEditor {
  /** The view whose table uses this editor. **/
  private final ResultItemListView owner;

  AggregateCellEditor(ResultItemListView owner) {
    super(new JComboBox());
    this.owner = owner;
  }

  public AggregateCellEditor(ResultItemListView owner, JComboBox comboBox) {
    super(comboBox);
    this.owner = owner;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

    JComboBox comboBox = (JComboBox) this.getComponent();
    // The combo box is filled only on its first use. Its choices come from the data type of
    // whichever row is edited first, and those same choices are reused for all later rows.
    if (comboBox != null && comboBox.getItemCount() == 0) {
      FunctionList functionList = owner.m_query.getDataSourceFunctions();
      functionList = functionList.getSubsetByFunctionType(1);
      functionList = functionList.getSubsetByPrimaryParmType((owner.m_resultItems.elementAt(row)).getExpression().getDataType());
      // The first two entries are the blank and group choices. The function entries follow them.
      comboBox.addItem(" ");
      comboBox.addItem(bundle.getString("Common.groupinBrackets.txt"));
      for (int i = 0; i < functionList.size(); ++i) {
        comboBox.addItem(functionList.elementAt(i));
      }
      // This handler is bound to the row that was edited first, and its action does nothing.
      comboBox.addActionListener(new ComboHandler(owner.m_resultItems.elementAt(row)));
    } else {
      return comboBox;
    }

    return comboBox;
  }

  // ----------------------------------------
  // ComboHandler
  protected class ComboHandler implements ActionListener {

    ResultItem m_item;

    ComboHandler(ResultItem item) {
      m_item = item;
    }

    public void actionPerformed(ActionEvent e) {
    }

  }

  }
}
