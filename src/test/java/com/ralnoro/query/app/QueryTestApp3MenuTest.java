/*
 * Builds QueryTestApp3 on a DummyDataSource while System.err is captured and checks that
 * construction printed no "Action not found" or "Missing resource" lines. It then walks the menu
 * bar, checking that every menu has a label and every menu item an action, and that the toolbar
 * holds components.
 */
package com.ralnoro.query.app;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DummyDataSource;
import com.ralnoro.query.models.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

/**
 * QueryTestApp3's main window builds its menu bar and toolbar through AppSupport.
 */
class QueryTestApp3MenuTest
{
    @Test
    void everyMenuAndToolbarItemFindsItsAction() throws Exception
    {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The autoflushing stream sends each line to the buffer at once; finally restores
        // System.err even when the constructor throws.
        System.setErr(new PrintStream(printed, true));
        QueryTestApp3 app;
        try {
            Query query = new Query(new DummyDataSource());
            app = new QueryTestApp3(new JFrame(), query, query.getDataSource(), new MessageHandler());
        } finally {
            System.setErr(err);
        }
        assertFalse(printed.toString().contains("Action not found"), printed.toString());
        assertFalse(printed.toString().contains("Missing resource"), printed.toString());
        assertTrue(app.m_appSupport.m_menubar.getMenuCount() > 0);
        for (int i = 0; i < app.m_appSupport.m_menubar.getMenuCount(); i++) {
            JMenu menu = app.m_appSupport.m_menubar.getMenu(i);
            assertFalse(menu.getText().isEmpty());
            for (int j = 0; j < menu.getItemCount(); j++)
                if (menu.getItem(j) != null)
                    assertNotNull(menu.getItem(j).getAction(), menu.getItem(j).getText());
        }
        assertTrue(app.m_appSupport.m_toolbar.getComponentCount() > 0);
    }
}
