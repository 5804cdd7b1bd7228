/* Stand-in for the outside library type com.ralnoro.workspace.visuals.ExpressionBuilderTab: only the members this project calls. */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Edits an expression: a text area, and a tree of the expression's columns and the tables' columns;
 * double-clicking a column inserts its name (table.column) at the caret.
 */
public class ExpressionBuilderTab extends WAPropertyTab
{
    protected JTextArea m_text = new JTextArea(8, 40);
    protected DefaultMutableTreeNode m_columnsNode = new DefaultMutableTreeNode("Columns");
    protected JTree m_tree;
    protected boolean m_useQuotes = false;

    /** columns and tables are metadata Columns and DataTables; showTables adds a node per table. */
    public ExpressionBuilderTab(ArrayList columns, ArrayList tables, boolean showTables)
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        root.add(m_columnsNode);
        for (Object column : columns)
            m_columnsNode.add(new DefaultMutableTreeNode(column));
        for (Object table : showTables ? tables : new ArrayList())
        {
            DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode(table);
            for (Object column : ((DataTable) table).getColumns())
                tableNode.add(new DefaultMutableTreeNode(column));
            root.add(tableNode);
        }
        m_tree = new JTree(root);
        m_tree.setRootVisible(false);
        m_tree.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                Object node = m_tree.getLastSelectedPathComponent();
                if (e.getClickCount() == 2 && node != null
                    && ((DefaultMutableTreeNode) node).getUserObject() instanceof Column)
                    m_text.replaceSelection(nameOf((Column) ((DefaultMutableTreeNode) node).getUserObject()));
            }
        });
        JScrollPane treePane = new JScrollPane(m_tree);
        treePane.setPreferredSize(new Dimension(200, 250));
        setLayout(new BorderLayout());
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, new JScrollPane(m_text)), BorderLayout.CENTER);
    }

    protected String nameOf(Column column)
    {
        try
        {
            DataTable table = column.getTable();
            String tableName = table instanceof PhysicalTable ? ((PhysicalTable) table).getSASTableName()
                : table == null ? null : table.getName();
            String name = quote(column.getSASColumnName());
            return tableName == null ? name : quote(tableName) + "." + name;
        }
        catch (RemoteException e)
        {
            return column.getName();
        }
    }

    protected String quote(String name)
    {
        return m_useQuotes ? "\"" + name + "\"n" : name;
    }

    public String getExpression()
    {
        return m_text.getText();
    }

    public void setExpression(String expression)
    {
        m_text.setText(expression);
    }

    /** Whether inserted names are written as name literals ("name"n). */
    public void setUseQuotes(boolean useQuotes)
    {
        m_useQuotes = useQuotes;
    }

    /** The label of the node holding the expression's columns. */
    public void setColumnGroupNodeName(String name)
    {
        m_columnsNode.setUserObject(name);
        m_tree.repaint();
    }
}
