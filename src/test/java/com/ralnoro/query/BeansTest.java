package com.ralnoro.query;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.datasources.DummyDataSource;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.parser.Parser;
import com.ralnoro.rmi.Connection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The beans and builders as a calling program joins them: QueryString on the analytics-server
 * stand-in, QueryTextArea showing it, and the where/having builders and QueryDefiner on a query.
 */
class BeansTest
{
    static QueryString queryString(String sql)
    {
        Connection conn = new Connection();
        conn.setHost("queryhost.example");
        return new QueryString(conn, sql);
    }

    @Test
    void sqlPropertyFollowsItsQueryAndTheTextAreaFollowsIt() throws Exception
    {
        QueryString qs = queryString("SELECT NAME FROM SAMPLE.CUSTOMERS");
        QueryTextArea area = new QueryTextArea(qs);
        List<Object> fired = new ArrayList<>();
        qs.addPropertyChangeListener(e -> { if (e.getPropertyName().equals(QueryString.sqlProperty)) fired.add(e.getNewValue()); });

        Query query = qs.getQuery();
        query.addAndFilter(new Parser().parseExpression(query, "CUSTOMERS.CITY = 'Lyon'"));
        query.getMessageHandler().firePropertyChanges();   // as the views do after an edit
        assertEquals(query.getSql(), qs.getSQL());
        assertTrue(qs.getSQL().contains("WHERE"), qs.getSQL());
        assertEquals(qs.getSQL(), fired.get(fired.size() - 1));

        qs.setSQL("SELECT COUNTRY FROM SAMPLE.CUSTOMERS");
        assertEquals("COUNTRY", query.getResultItem(0).getDisplayName());
        assertEquals(qs.getFormattedSQL(), area.getText());
    }

    @Test
    void buildersShowTheirQuery() throws Exception
    {
        Query query = new Query(new DummyDataSource());
        Table hours = query.addTable("WorkHours");
        query.addResultItems(hours);
        query.addAndFilter(new Parser().parseExpression(query, "WorkHours.hoursWorked > 40"));

        Object[] views = new Object[3];
        SwingUtilities.invokeAndWait(() -> {
            views[0] = new WhereBuilder(query);
            views[1] = new HavingBuilder(query);
            views[2] = new QueryDefiner(query);
        });
        WhereBuilder where = (WhereBuilder) views[0];
        HavingBuilder having = (HavingBuilder) views[1];
        QueryDefiner definer = (QueryDefiner) views[2];
        assertEquals(query.getWhereString(), where.getWhereString());
        assertEquals(query.getSql(), definer.getSql());
        // one split pane each: the having view is built once
        assertEquals(1, where.getComponentCount());
        assertEquals(1, having.getComponentCount());
    }
}
