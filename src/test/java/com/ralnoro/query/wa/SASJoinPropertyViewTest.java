/*
 * Tests the join step's property editing through its Swing components. Each test builds the step
 * from the example, either opening it in its host frame or loading it into a query model, then
 * drives components found by walking the component tree and checks the generated code or the
 * model's join relationships. Work that touches Swing runs on the event thread through
 * onEventThread, so that the job's exceptions reach the test thread.
 */
package com.ralnoro.query.wa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.query.models.Join;
import com.ralnoro.query.models.JoinList;
import com.ralnoro.query.models.JoinRelationshipList;
import com.ralnoro.query.visuals.TablesAndJoinsTest;
import com.ralnoro.workspace.JoinStepExample;
import com.ralnoro.workspace.WAPropertyTabGroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The join step's property view in its host: OK saves the tabs into the metadata. */
class SASJoinPropertyViewTest
{
    interface Job
    {
        void run() throws Exception;
    }

    /**
     * invokeAndWait blocks until the job has run. The one-element array carries a caught exception
     * out of the lambda, which cannot assign a local variable, and it is rethrown here unwrapped
     * on the calling thread.
     */
    static void onEventThread(Job job) throws Exception
    {
        Exception[] failure = { null };
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                job.run();
            }
            catch (Exception e)
            {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
    }

    /**
     * Depth-first search in component order that returns the first match or null. A null text
     * matches any component of the type; otherwise the component is cast to AbstractButton, so a
     * text is only usable with button types.
     */
    static <T> T find(Container container, Class<T> type, String text)
    {
        for (Component component : container.getComponents())
        {
            if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText())))
                return type.cast(component);
            if (component instanceof Container && find((Container) component, type, text) != null)
                return find((Container) component, type, text);
        }
        return null;
    }

    /** Shows the tab of the given class, as a click on its title does. */
    static <T> T show(WAPropertyTabGroup tabs, Class<T> type)
    {
        T tab = find(tabs, type, null);
        tabs.setSelectedComponent((Component) tab);
        return tab;
    }

    @Test
    void okSavesTheJoinTypeAndTheHavingTab() throws Exception
    {
        TransformationStep step = JoinStepExample.createStep();
        onEventThread(() -> {
            JInternalFrame frame = new SASJoin().displayProperties(step);
            WAPropertyTabGroup tabs = find(frame, WAPropertyTabGroup.class, null);
            JoinTab join = show(tabs, JoinTab.class);
            // What the Advanced joins dialog's OK does with the type picked in it.
            JoinList joins = (JoinList) join.m_query.getJoins().deepClone();
            JoinRelationshipList relationships = (JoinRelationshipList) join.m_query.getJoinRelationships().deepClone();
            joins.setAllRelationships(relationships);
            joins.elementAt(joins.size() - 1).setJoinType(Join.LEFT_JOIN);
            join.m_query.setJoinsAndRelationships(joins, relationships);
            // Flags the join panel as changed, as an edit in the dialog would, before the OK
            // button is clicked.
            join.m_joinPanel.setDataChanged(true);
            HavingTab having = show(tabs, HavingTab.class);
            having.m_query.setHavingString("ORDERS.AMOUNT > 100");
            ((WAQueryDefiner) having.m_havingPanel).setDataChanged(true);
            find(frame, AbstractButton.class, "OK").doClick();
        });
        // The code is generated after onEventThread has returned, so the OK click has already
        // written the tabs into the step.
        String code = JoinStepExample.generate(step);
        assertTrue(code.contains("LEFT JOIN SRCLIB.ORDERS"), code);
        assertTrue(code.contains("having ORDERS.AMOUNT > 100;"), code);
    }

    /** Back on the first join, which has no table before it, Insert is disabled. */
    @Test
    void insertIsDisabledBackOnTheFirstJoin() throws Exception
    {
        WAQuery query = new WAQuery(new WAdminDataSource(), JoinStepExample.createStep());
        assertTrue(query.loadModelFromMetadata());
        WAJoinPropertyView view = new WAJoinPropertyView(query, query.getJoins(), query.getJoinRelationships());
        // Selecting the second join first and then returning to the first checks that Insert's
        // state is set again on the way back, not left as it was for the second join.
        view.setJoin(query.getJoins().elementAt(1));
        view.setJoin(query.getJoins().elementAt(0));
        assertFalse(find(view, AbstractButton.class, "Insert...").isEnabled());
    }

    static void drag(WATablesAndRelsTableView from, int fromRow, WATablesAndRelsTableView to, int toRow, int button)
    {
        // Each end of the drag is the rectangle of column 0 of the given row, so the rows pick the
        // columns being joined.
        TablesAndJoinsTest.drag(from.m_tableView, from.m_tableView.getCellRect(fromRow, 0, true),
            to.m_tableView, to.m_tableView.getCellRect(toRow, 0, true), button);
    }

    /** A middle-button drag selects no column, so it joins nothing, not even from the column of an earlier drag. */
    @Test
    void aDragWithNoColumnSelectedJoinsNothing() throws Exception
    {
        WAQuery query = new WAQuery(new WAdminDataSource(), JoinStepExample.createStep());
        assertTrue(query.loadModelFromMetadata());
        // The frame is sized and shown so the table views are laid out and have real cell
        // rectangles to drag between.
        JFrame frame = new JFrame();
        onEventThread(() -> {
            JScrollPane scroll = new JScrollPane();
            WATablesAndRelsView view = new WATablesAndRelsView(query, scroll);
            scroll.setViewportView(view);
            frame.add(scroll);
            frame.setSize(600, 400);
            frame.setVisible(true);
            WATablesAndRelsTableView customers = view.getNodeView(query.getReferableTables().elementAt(0));
            WATablesAndRelsTableView orders = view.getNodeView(query.getReferableTables().elementAt(1));
            drag(customers, 0, orders, 0, MouseEvent.BUTTON1);      // CUST_ID on ORDER_ID
            // The first drag, with the left button, brings the query to two join relationships.
            assertEquals(2, query.getJoinRelationships().size());
            drag(customers, 1, orders, 2, MouseEvent.BUTTON2);      // NAME on AMOUNT
            // The second drag uses the middle button and must leave the count at two; the query's
            // SQL is the message shown if it does not.
            assertEquals(2, query.getJoinRelationships().size(), query.getSql());
        });
        // The frame is disposed after the event-thread job has returned.
        frame.dispose();
    }
}
