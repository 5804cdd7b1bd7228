package com.ralnoro.query.wa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.query.models.TableList;
import com.ralnoro.workspace.JoinStepExample;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;

import org.junit.jupiter.api.Test;

/** The join step plug-in in its host: code generation, the Where and SQL tabs, table deletion. */
class SASJoinTest
{
    /**
     * The step's first transformation is the Select.
     */
    private static Select select(TransformationStep step)
    {
        return (Select) step.getTransformations().get(0);
    }

    private static WAQuery load(Object metadata) throws Exception
    {
        // The cast lets load take a step or any other CMetadata.
        WAQuery query = new WAQuery(new WAdminDataSource(), (com.ralnoro.metadata.remote.CMetadata) metadata);
        assertTrue(query.loadModelFromMetadata());
        return query;
    }

    /** Sets a filter on the Where tab and saves it, as OK does. */
    private static void saveWhere(TransformationStep step, String where) throws Exception
    {
        // Same order as the host uses: fill the store from the step, the view from the store, then
        // write the edited clause back through the store into the step.
        WhereTab tab = new WhereTab(step);
        tab.populateStore();
        tab.moveDataToView();
        tab.m_query.setWhereString(where);
        tab.moveDataToStore();
    }

    private static String storedSql(TransformationStep step)
    {
        // The first source specification holds the stored SQL text.
        return ((TextStore) select(step).getSourceSpecifications().get(0)).getStoredText();
    }

    /** A filter set on the Where tab and saved with OK ends up in the generated PROC SQL step. */
    @Test
    void generatesJoinWithWhereClauseSavedByWhereTab() throws Exception
    {
        TransformationStep step = JoinStepExample.createStep();
        saveWhere(step, "ORDERS.AMOUNT > 100");

        String code = JoinStepExample.generate(step);
        assertTrue(code.contains("create view WORK.CUSTORD as\n"), code);
        assertTrue(code.contains("select CUSTOMERS.CUST_ID,\n"), code);
        // The layout is checked exactly, newlines and spaces included.
        assertTrue(code.contains("from SRCLIB.CUSTOMERS \n       INNER JOIN SRCLIB.ORDERS\n"
            + "        ON (ORDERS.CUST_ID = CUSTOMERS.CUST_ID) \n   where ORDERS.AMOUNT > 100;\nquit;"), code);
    }

    /** SQL applied on the SQL tab is stored in the select and read back by a new WAQuery. */
    @Test
    void sqlSavedBySqlTabIsReadBackByWAQuery() throws Exception
    {
        TransformationStep step = JoinStepExample.createStep();
        SqlSourceTab tab = new SqlSourceTab(step);
        new JFrame().add(tab);   // the busy cursor is set on the tab's window
        tab.populateStore();
        tab.moveDataToView();
        String sql = tab.m_sqlPanel.m_textPanel.getText();
        // Trimmed first, so the appended WHERE follows the FROM clause directly.
        tab.m_sqlPanel.m_textPanel.setText(sql.trim() + " WHERE CUSTOMERS.CITY = 'Boston'");
        tab.m_sqlPanel.onApply();
        tab.moveDataToStore();

        WAQuery query = load(step);
        // Whitespace is collapsed because the read-back clause may be laid out differently.
        assertEquals("CUSTOMERS.CITY = 'Boston'", query.getWhereString().replaceAll("\\s+", " ").trim());
        assertTrue(query.getFromString().contains("INNER JOIN SRCLIB.ORDERS"), query.getFromString());
    }

    /** Deleting a source table takes it out of the saved join before the host drops it. */
    @Test
    void onBeforeDeleteRemovesTableFromJoin() throws Exception
    {
        TransformationStep step = JoinStepExample.createStep();
        saveWhere(step, "CUSTOMERS.CITY = 'Boston'");
        Select select = select(step);
        // Classifier source 1 is ORDERS. The stored SQL refers to tables as {id}.
        DataTable orders = (DataTable) select.getClassifierSources().get(1);
        assertTrue(storedSql(step).contains("{" + orders.getId() + "}"));
        List<Object> deleted = new ArrayList<>();
        deleted.add(orders);
        // The event's source is the list of deleted objects.
        new SASJoin().onBeforeDelete(new ChangeEvent(deleted));
        assertFalse(storedSql(step).contains("{" + orders.getId() + "}"), storedSql(step));
        // The filter on CUSTOMERS survives the removal.
        assertTrue(storedSql(step).contains("'Boston'"), storedSql(step));

        select.getClassifierSources().removeElement(orders);   // the host's delete
        TableList tables = load(step).getTables();
        assertEquals(1, tables.size());
        assertEquals("CUSTOMERS", tables.elementAt(0).getName());
    }

    /** A step whose select has no order-by clause saves an ORDER BY and reads it back. */
    @Test
    void orderBySavedWithoutClauseIsReadBack() throws Exception
    {
        TransformationStep step = JoinStepExample.createStep();
        // A null clears the select's order-by clause.
        select(step).setOrderByForSelect(null);
        WAQuery query = load(step);
        query.setSQL(query.getSql().trim() + " ORDER BY CUSTOMERS.NAME DESC");
        assertTrue(query.saveModelToMetadata(true, true, true, true));
        String reloaded = load(step).getSql().trim();
        assertTrue(reloaded.endsWith("ORDER BY CUSTOMERS.NAME DESC"), reloaded);
    }
}
