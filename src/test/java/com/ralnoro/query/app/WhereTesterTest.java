/*
 * Starts the applet in a 900 by 400 host with a remhost parameter, waits for its
 * window-initialising threads, and then checks it through its fields. One test types into the
 * table and where fields and reads the data set's name and row count; the other selects a table
 * node in the tree and reads the table field and the data view's model. Each test builds its own
 * host through start, and close disposes of it afterwards.
 */
package com.ralnoro.query.app;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.awt.WindowInitThread;
import com.ralnoro.util.AppletHost;

import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * WhereTester as its applet host runs it: components from WhereTester.ser, the "remhost"
 * parameter, and the data set following the table and where fields.
 */
class WhereTesterTest
{
    AppletHost host;

    @AfterEach
    void close()
    {
        // Disposes of the host that start built for this test, so no applet window outlives its
        // test.
        host.dispose();
    }

    WhereTester start() throws Exception
    {
        host = new AppletHost("WhereTester", 900, 400, new String[] { "remhost=otherhost.example" });
        // Joins each WindowInitThread alive at this moment, for at most 20 seconds each, so the
        // applet is only read after those threads end or time out.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof WindowInitThread)
                t.join(20000);
        // The applet is the host's first child component.
        return (WhereTester) host.getComponent(0);
    }

    @Test
    void loadsItsComponentsAndShowsTheRowsOfTheWhereClause() throws Exception
    {
        WhereTester applet = start();
        assertEquals("otherhost.example", applet.getConnection1().getHost());
        assertTrue(applet.getConnection1().isConnected());

        // No event wait follows the setText, so the data set's name and row count are expected to
        // follow the field at once.
        applet.selectedTable.setText("SAMPLE.CUSTOMERS");
        assertEquals("SAMPLE.CUSTOMERS", applet.dataSet.getDataSetName());
        assertEquals(3, applet.dataSet.countRows(100));
        applet.whereClause.setText("CITY = 'Lyon'");
        assertEquals(1, applet.dataSet.countRows(100));
    }

    @Test
    void aTablePickedUnderItsLibraryShowsItsRowsUnderItsColumns() throws Exception
    {
        WhereTester applet = start();
        // Finds the JTree inside tableTree and the JTable inside dataView with the search helper
        // of UnionAndViewMenusTest.
        JTree tree = UnionAndViewMenusTest.find(applet.tableTree, JTree.class);
        TableModel table = UnionAndViewMenusTest.find(applet.dataView, JTable.class).getModel();
        // The tree is walked and selected on the event dispatch thread, and invokeAndWait returns
        // only once that has run, so the assertions below see the selection.
        SwingUtilities.invokeAndWait(() -> {
            // Checks every node breadth first; setSelectionPath replaces the selection, so if
            // several nodes matched, the last one would stay selected.
            Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                if ("SAMPLE.CUSTOMERS".equals(node.getUserObject()))
                    tree.setSelectionPath(new TreePath(node.getPath()));
            }
        });

        assertEquals("SAMPLE.CUSTOMERS", applet.selectedTable.getText());
        assertEquals(3, table.getRowCount());
        // Column 0 is headed by its label and column 2 by its plain name.
        assertEquals("Customer number", table.getColumnName(0));
        assertEquals("CITY", table.getColumnName(2));
        assertEquals("1", table.getValueAt(0, 0));
    }
}
