package com.ralnoro.sasserver.dataset;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.datasources.DummyDataSource;

import java.awt.Frame;

import org.junit.jupiter.api.Test;

/**
 * The where clause dialog on the in-memory sample data source, driven by its own methods as its
 * buttons drive them: the clause comes back as text after OK, and the original after Cancel.
 */
class WhereCustomizerDialogTest
{
    static WhereCustomizerDialog open(String where) throws Exception
    {
        // The data source's WorkHours table has the hoursWorked column the clauses use.
        WhereCustomizerDialog d = new WhereCustomizerDialog(new Frame(), new DummyDataSource(), "WorkHours", where, "Where");
        d.initialize();
        // This reads true right after initialize, so only onCancel turns it false here.
        assertTrue(d.wasConfirmed());
        return d;
    }

    @Test
    void editedClauseComesBackAsTextOnOkAndOriginalOnCancel() throws Exception
    {
        WhereCustomizerDialog ok = open("hoursWorked > 40");
        assertEquals("hoursWorked > 40", ok.getWhere());
        ok.setWhere("hoursWorked < 10");
        ok.onOK();
        // getWhere still answers after dispose.
        ok.dispose();
        assertTrue(ok.wasConfirmed());
        assertEquals("hoursWorked < 10", ok.getWhere());

        WhereCustomizerDialog cancel = open("hoursWorked > 40");
        cancel.setWhere("hoursWorked < 10");
        cancel.onCancel();
        cancel.dispose();
        assertFalse(cancel.wasConfirmed());
        assertEquals("hoursWorked > 40", cancel.getWhere());
    }
}
