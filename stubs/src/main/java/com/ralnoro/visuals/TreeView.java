/* Stand-in for the outside library type com.ralnoro.visuals.TreeView: only the members this project calls. */
package com.ralnoro.visuals;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.ralnoro.sasserver.librarylist.LibraryListInterface;

/**
 * Shows the items of its model as nodes of a tree, each with its members under it. Selecting a
 * node fires the bound property "selectedItem" with the node's item.
 */
public class TreeView extends JPanel {

  private final DefaultMutableTreeNode m_root = new DefaultMutableTreeNode();
  private final JTree m_tree = new JTree(new DefaultTreeModel(m_root));
  private Object m_selectedItem;

  public TreeView() {
    super(new BorderLayout());
    m_tree.setRootVisible(false);
    m_tree.setShowsRootHandles(true);
    m_tree.addTreeSelectionListener(e -> {
      Object old = m_selectedItem;
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_tree.getLastSelectedPathComponent();
      m_selectedItem = node == null ? null : node.getUserObject();
      firePropertyChange("selectedItem", old, m_selectedItem);
    });
    add(new JScrollPane(m_tree), BorderLayout.CENTER);
  }

  /** Shows each item of the list as a node under the (hidden) root, its members under it. */
  public void setModelInterface(LibraryListInterface model) {
    m_root.removeAllChildren();
    if (model != null) {
      for (Enumeration e = model.getItems(); e.hasMoreElements(); ) {
        DefaultMutableTreeNode library = new DefaultMutableTreeNode(e.nextElement());
        for (Enumeration m = model.getMembers((String) library.getUserObject()); m.hasMoreElements(); ) {
          library.add(new DefaultMutableTreeNode(m.nextElement()));
        }
        m_root.add(library);
      }
    }
    ((DefaultTreeModel) m_tree.getModel()).reload();
  }
}
