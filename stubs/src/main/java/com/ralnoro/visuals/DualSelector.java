/* Stand-in for the outside library type com.ralnoro.visuals.DualSelector: only the members this project calls. */
package com.ralnoro.visuals;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.ralnoro.collection.OrderedCollection;
import com.ralnoro.collection.StaticOrderedCollectionInterface;

/**
 * Two lists side by side: the user moves items from list 1 to list 2 and back, and may reorder
 * list 2 with its Up/Down controls. Every change to list 2 fires the bound property "list2Items".
 */
public class DualSelector extends JPanel {

  private final DefaultListModel m_list1 = new DefaultListModel();
  private final DefaultListModel m_list2 = new DefaultListModel();
  private final JList m_view1 = new JList(m_list1);
  private final JList m_view2 = new JList(m_list2);
  private final JLabel m_label1 = new JLabel();
  private final JLabel m_label2 = new JLabel();
  private final JPanel m_list2Controls = new JPanel(new GridLayout(0, 1, 0, 4));

  public void setList1Label(String text) {
    m_label1.setText(text);
  }

  public void setList2Label(String text) {
    m_label2.setText(text);
  }

  public void setList2ControlsVisible(boolean visible) {
    m_list2Controls.setVisible(visible);
  }

  /** Fills list 1 with the items of the collection (none for null). */
  public void setModelInterface(OrderedCollection items) {
    fill(m_list1, items);
  }

  /** Fills list 2 with the items of the collection (none for null). */
  public void setList2ModelInterface(OrderedCollection items) {
    StaticOrderedCollectionInterface old = getList2Items();
    fill(m_list2, items);
    firePropertyChange("list2Items", old, getList2Items());
  }

  /** @return a copy of the items now in list 2, in order */
  public StaticOrderedCollectionInterface getList2Items() {
    OrderedCollection items = new OrderedCollection();
    for (int i = 0; i < m_list2.size(); i++) {
      items.add(m_list2.get(i));
    }
    return items;
  }

  /** Lays out the lists and the buttons that move items between them. */
  public void initialize() {
    removeAll();
    setLayout(new GridLayout(1, 0, 6, 0));
    JButton add = new JButton(RB.getStringResource("DualSelector.add.txt"));
    JButton remove = new JButton(RB.getStringResource("DualSelector.remove.txt"));
    JButton up = new JButton(RB.getStringResource("DualSelector.up.txt"));
    JButton down = new JButton(RB.getStringResource("DualSelector.down.txt"));
    add.addActionListener(e -> move(m_view1, m_list1, m_list2));
    remove.addActionListener(e -> move(m_view2, m_list2, m_list1));
    up.addActionListener(e -> shift(-1));
    down.addActionListener(e -> shift(1));

    JPanel moveButtons = new JPanel();
    moveButtons.setLayout(new BoxLayout(moveButtons, BoxLayout.Y_AXIS));
    moveButtons.add(Box.createVerticalGlue());
    moveButtons.add(add);
    moveButtons.add(Box.createVerticalStrut(4));
    moveButtons.add(remove);
    moveButtons.add(Box.createVerticalGlue());
    m_list2Controls.removeAll();
    m_list2Controls.add(up);
    m_list2Controls.add(down);

    JPanel left = new JPanel(new BorderLayout(4, 0));
    left.add(m_label1, BorderLayout.NORTH);
    left.add(new JScrollPane(m_view1), BorderLayout.CENTER);
    left.add(moveButtons, BorderLayout.EAST);
    JPanel right = new JPanel(new BorderLayout(4, 0));
    right.add(m_label2, BorderLayout.NORTH);
    right.add(new JScrollPane(m_view2), BorderLayout.CENTER);
    JPanel controls = new JPanel(new BorderLayout());
    controls.add(m_list2Controls, BorderLayout.NORTH);
    right.add(controls, BorderLayout.EAST);
    add(left);
    add(right);
  }

  private static void fill(DefaultListModel list, OrderedCollection items) {
    list.clear();
    for (int i = 0; items != null && i < items.count(); i++) {
      list.addElement(items.get(i));
    }
  }

  private void move(JList from, DefaultListModel fromItems, DefaultListModel toItems) {
    int[] selected = from.getSelectedIndices();
    if (selected.length == 0) {
      return;
    }
    StaticOrderedCollectionInterface old = getList2Items();
    for (int i = 0; i < selected.length; i++) {
      toItems.addElement(fromItems.get(selected[i]));
    }
    for (int i = selected.length - 1; i >= 0; i--) {
      fromItems.remove(selected[i]);
    }
    firePropertyChange("list2Items", old, getList2Items());
  }

  private void shift(int step) {
    int i = m_view2.getSelectedIndex();
    int j = i + step;
    if (i < 0 || j < 0 || j >= m_list2.size()) {
      return;
    }
    StaticOrderedCollectionInterface old = getList2Items();
    Object item = m_list2.remove(i);
    m_list2.add(j, item);
    m_view2.setSelectedIndex(j);
    firePropertyChange("list2Items", old, getList2Items());
  }
}
