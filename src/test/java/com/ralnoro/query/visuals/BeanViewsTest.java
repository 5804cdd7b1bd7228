package com.ralnoro.query.visuals;

import static com.ralnoro.query.visuals.TablesAndJoinsTest.find;
import static com.ralnoro.query.visuals.TablesAndJoinsTest.whenDialogShows;
import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.JQueryDialog;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryDefiner;
import com.ralnoro.query.QueryString;
import com.ralnoro.query.QueryTextArea;
import com.ralnoro.query.datasources.WebAfDataSource;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.rmi.Connection;
import com.ralnoro.visuals.DualSelector;

import java.awt.Button;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The beans and views a calling program embeds, on the analytics-server stand-in: JQueryDialog
 * alone and behind QueryTextArea's Edit button, QueryDefiner's WHERE section and the QueryButton
 * customizer's tab list.
 */
class BeanViewsTest
{
    static final String SQL = "SELECT NAME, CITY FROM SAMPLE.CUSTOMERS";

    JFrame frame = new JFrame();

    @AfterEach
    void close()
    {
        frame.dispose();
    }

    static Connection connection()
    {
        Connection conn = new Connection();
        conn.setHost("queryhost.example");
        return conn;
    }

    static void press(Button button)
    {
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    void show(Supplier<Component> view) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            frame.add(view.get());
            frame.setSize(800, 700);
            frame.setVisible(true);
        });
    }

    @Test
    void okWritesTheEditedSqlIntoItsQueryString() throws Exception
    {
        QueryString qs = new QueryString(connection(), SQL);
        String[] before = new String[1];
        whenDialogShows(d -> {
            StandardDialog dialog = (StandardDialog) d;
            ((QueryTabView) dialog.getMainPanel()).getQuery().setSQL(SQL + " WHERE CITY = 'Lyon'");
            before[0] = qs.getSQL();
            dialog.m_okButton.doClick();
        });
        SwingUtilities.invokeAndWait(() -> new JQueryDialog(frame, qs, "Edit the query").setVisible(true));

        assertFalse(before[0].contains("Lyon"), before[0]);
        assertTrue(qs.getSQL().endsWith("WHERE CITY =  'Lyon'"), qs.getSQL());
    }

    @Test
    void editAfterCancelShowsTheBuilderWithTheBeansQuery() throws Exception
    {
        QueryString qs = new QueryString(connection(), SQL);
        show(() -> new QueryTextArea(qs));
        Button edit = find(frame, Button.class, null);
        whenDialogShows(d -> ((StandardDialog) d).m_closeButton.doClick());
        SwingUtilities.invokeAndWait(() -> press(edit));

        Object[] shown = new Object[2];
        whenDialogShows(d -> {
            shown[0] = d.getTitle();
            shown[1] = ((StandardDialog) d).getMainPanel();
            d.setVisible(false);
        });
        SwingUtilities.invokeAndWait(() -> press(edit));
        assertEquals("Edit Query", shown[0]);
        assertTrue(((QueryTabView) shown[1]).getQuery().getSql().contains("CUSTOMERS"));
    }

    @Test
    void aConditionAddedThroughTheWhereSectionComesOutInTheSql() throws Exception
    {
        Query query = new Query(new WebAfDataSource(connection(), new MessageHandler()));
        query.addResultItems(query.addTable("SAMPLE.CUSTOMERS"));
        show(() -> new QueryDefiner(query));
        FilterTreeView where = find(frame, DataFilterSection.class, null).getFilterTree();
        JReferableTreeView tree = find(frame, JReferableTreeView.class, null);

        // A press in the WHERE section, then a double-click on CUSTOMERS.CITY in the tree.
        TreePath[] city = new TreePath[1];
        SwingUtilities.invokeAndWait(() -> {
            where.dispatchEvent(new MouseEvent(where, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            where.dispatchEvent(new MouseEvent(where, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            for (int row = 0; row < tree.m_tree.getRowCount(); row++) {
                Object node = tree.m_tree.getPathForRow(row).getLastPathComponent();
                if (node instanceof Column && ((Column) node).getName().equals("CITY"))
                    city[0] = tree.m_tree.getPathForRow(row);
            }
        });
        whenDialogShows(d -> {
            ((FilterEditDialog) d).evalue.setText("'Lyon'");
            ((FilterEditDialog) d).bOK.doClick();
        });
        SwingUtilities.invokeAndWait(() -> tree.onAction(city[0]));

        assertTrue(query.getSql().endsWith("WHERE CITY =  'Lyon'"), query.getSql());
    }

    @Test
    void aNewTabOrderInTheCustomizerReachesTheBuilder() throws Exception
    {
        QueryButton[] bean = new QueryButton[1];
        SwingUtilities.invokeAndWait(() -> {
            bean[0] = new QueryButton(true);
            QueryButtonCustomizer customizer = new QueryButtonCustomizer();
            customizer.setObject(bean[0]);
            frame.add(customizer);
            frame.setSize(700, 500);
            frame.setVisible(true);
        });
        DualSelector selector = find(frame, DualSelector.class, null);
        JList<?> selected = find((java.awt.Container) selector.getComponent(1), JList.class, null);
        SwingUtilities.invokeAndWait(() -> {
            selected.setSelectedValue("Group by", false);
            find(selector, JButton.class, "<").doClick();
            selected.setSelectedValue("SQL", false);
            find(selector, JButton.class, "Up").doClick();
            find(selector, JButton.class, "Up").doClick();
            press(find(frame, Button.class, null));
        });
        JTabbedPane tabs = bean[0].m_qTabView.m_tabbedPane;
        bean[0].m_appFrame.dispose();
        String titles = "";
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles += tabs.getTitleAt(i) + " ";
        assertEquals("Query SQL Where Results ", titles);
    }
}
