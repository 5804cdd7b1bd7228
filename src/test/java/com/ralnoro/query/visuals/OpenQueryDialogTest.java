package com.ralnoro.query.visuals;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.models.ConnectionHandler;
import com.ralnoro.query.models.DefinedConnection;
import com.ralnoro.query.models.MessageHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The open dialog as its buttons drive it: new, view, delete a connection and open a recent query,
 * with the user's connection and recent-query files in a temporary home directory.
 */
class OpenQueryDialogTest
{
    @TempDir
    File home;

    MessageHandler messages = new MessageHandler();

    @BeforeEach
    void userFilesInTempHome() throws Exception
    {
        useHome(home);
    }

    /** ConnectionHandler keeps the user file paths once built; they are rebuilt from user.home. */
    static void useHome(File home) throws Exception
    {
        String old = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        for (String name : new String[] { "userConnectPath", "userRecentPath" }) {
            java.lang.reflect.Field field = ConnectionHandler.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ConnectionHandler.getUserDefinedConnectionList(new MessageHandler());
        ConnectionHandler.getUserDefinedRecentQueryList(new MessageHandler());
        System.setProperty("user.home", old);
    }

    @Test
    void newConnectionWithItsDefinerIsSavedListedAndDeleted() throws Exception
    {
        OpenQueryDialog dialog = new OpenQueryDialog(null, messages, null);
        int systemCount = dialog.m_connectList.size();

        // What onNew does once the user fills the view and presses OK.
        DefinedConnection connection = new DefinedConnection();
        connection.setIsLocalDefinition(true);
        DefinedConnectionPropertyView view = new DefinedConnectionPropertyView(null, connection);
        view.doDataExchange(false);
        view.m_genPropertyView.m_displayStringText.setText("My analytics");
        view.m_genPropertyView.m_typeChoice.setSelectedItem("SAS Integration Technologies");
        SasITPropertyDefiner definer = (SasITPropertyDefiner) view.m_connectionDefiner;
        definer.m_hostTextField.setText("dbhost.example");
        view.doDataExchange(true);
        ConnectionHandler.addDefinedConnection(connection, messages);
        dialog._refreshDefinedConnectionList(connection);

        assertTrue(new File(home, "_QueryConnection.properties").exists());
        assertEquals(systemCount + 1, dialog.m_connectList.size());
        DefinedConnection listed = (DefinedConnection) dialog.m_dataSourceList.getSelectedValue();
        assertEquals("My analytics", listed.getDisplayString());
        assertEquals("SAS Int Tech", listed.getType());
        assertEquals("dbhost.example", listed.getConnectionProperties().getProperty("Host"));

        dialog.onDelete();
        assertEquals(systemCount, dialog.m_connectList.size());
        assertEquals(0, ConnectionHandler.getUserDefinedConnectionList(messages).size());
        assertFalse(messages.failureHasOccurred());
    }

    @Test
    void viewingASystemConnectionSavesNothing() throws Exception
    {
        OpenQueryDialog dialog = new OpenQueryDialog(null, messages, null);
        DefinedConnection system = (DefinedConnection) dialog.m_connectList.elementAt(0);
        // What onEdit builds for a connection that is not the user's own.
        DefinedConnectionPropertyView view = new DefinedConnectionPropertyView(null, (DefinedConnection) system.clone());
        QueryComponentDialog viewDialog = new QueryComponentDialog(null, null, view, "DefinedConnection.Title.txt");
        view.setReadOnly();
        viewDialog.removeCancelButton();
        viewDialog.m_okButton.doClick();
        assertEquals(QueryComponentDialog.CANCEL, viewDialog.getReturnValue());
    }

    @Test
    void recentQueryFileOpensOnItsConnection() throws Exception
    {
        File file = new File(home, "customers.txt");
        Files.writeString(file.toPath(), "SELECT Customers.CompanyName FROM PUBLIC.Customers");
        ConnectionHandler.addRecentQuery("NorthWind", file.getPath(), "File", messages);

        OpenQueryDialog dialog = new OpenQueryDialog(null, messages, null);
        assertTrue(dialog.m_tabbedPane.isEnabledAt(1));
        assertEquals("customers.txt", dialog.m_savedQueryList.getModel().getElementAt(0).toString());
        dialog.m_tabbedPane.setSelectedIndex(1);
        dialog.m_savedQueryList.setSelectedIndex(0);
        dialog.onOk();

        assertFalse(messages.failureHasOccurred());
        assertEquals("NorthWind", dialog.getDataSource().getName());
        assertEquals(1, dialog.getQuery().getTableCount());
        assertTrue(dialog.getSql().contains("CompanyName"));
        dialog.getDataSource().close();
    }
}
