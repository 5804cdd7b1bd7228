/*
 * Each test points ConnectionHandler's user files at a fresh temporary directory, builds an
 * OpenQueryDialog with a null owner and drives it by calling its handlers (onNew, onEdit,
 * onDelete, onOk) directly. A dialog that a handler opens is answered by a callback given to
 * whenDialogShows before that call, which fills fields of the connection property view and presses
 * OK. The checks read the dialog's lists, the files under the temporary home and
 * ConnectionHandler's user lists; one test builds a DefinedConnection straight from Properties
 * instead.
 */
package com.ralnoro.query.visuals;

import static com.ralnoro.query.visuals.TablesAndJoinsTest.find;
import static com.ralnoro.query.visuals.TablesAndJoinsTest.whenDialogShows;
import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.models.ConnectionHandler;
import com.ralnoro.query.models.DefinedConnection;
import com.ralnoro.query.models.MessageHandler;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The open dialog as its buttons drive it: new, view, delete a connection and open a recent query,
 * with the user's connection and recent-query files in a temporary home directory.
 */
public class OpenQueryDialogTest
{
    /**
     * JUnit gives each test a new empty directory and deletes it after the test.
     */
    @TempDir
    File home;

    MessageHandler messages = new MessageHandler();

    @BeforeEach
    void userFilesInTempHome() throws Exception
    {
        useHome(home);
    }

    /** ConnectionHandler keeps the user file paths once built; they are rebuilt from user.home. */
    public static void useHome(File home) throws Exception
    {
        String old = System.getProperty("user.home");
        // user.home must point at the temporary directory while the two getters below rebuild the
        // paths.
        System.setProperty("user.home", home.getPath());
        for (String name : new String[] { "userConnectPath", "userRecentPath" }) {
            java.lang.reflect.Field field = ConnectionHandler.class.getDeclaredField(name);
            field.setAccessible(true);
            // Setting with a null target clears the static fields, so the next getter builds the
            // paths anew from user.home.
            field.set(null, null);
        }
        ConnectionHandler.getUserDefinedConnectionList(new MessageHandler());
        ConnectionHandler.getUserDefinedRecentQueryList(new MessageHandler());
        // Restores user.home; ConnectionHandler keeps the temporary paths built above.
        System.setProperty("user.home", old);
    }

    @Test
    void newConnectionWithItsDefinerIsSavedListedAndDeleted() throws Exception
    {
        OpenQueryDialog dialog = new OpenQueryDialog(null, messages, null);
        // Entries already listed before the user adds one, as a baseline for the counts below.
        int systemCount = dialog.m_connectList.size();

        whenDialogShows(d -> {
            DefinedConnectionPropertyView view = find(d, DefinedConnectionPropertyView.class, null);
            view.m_genPropertyView.m_displayStringText.setText("My analytics");
            // The type is picked by its shown name; the stored type checked below is "SAS Int
            // Tech".
            view.m_genPropertyView.m_typeChoice.setSelectedItem("SAS Integration Technologies");
            ((SasITPropertyDefiner) view.m_connectionDefiner).m_hostTextField.setText("dbhost.example");
            ((QueryComponentDialog) d).m_okButton.doClick();
        });
        // onNew shows the property dialog, which the callback above fills and confirms.
        dialog.onNew();

        assertTrue(new File(home, "_QueryConnection.properties").exists());
        // The new connection is added to the list and selected, which onDelete below relies on.
        assertEquals(systemCount + 1, dialog.m_connectList.size());
        DefinedConnection listed = (DefinedConnection) dialog.m_dataSourceList.getSelectedValue();
        assertEquals("My analytics", listed.getDisplayString());
        assertEquals("SAS Int Tech", listed.getType());
        assertEquals("dbhost.example", listed.getConnectionProperties().getProperty("Host"));

        // Deletes the selected connection, so both the dialog's list and the user file list go
        // back to their earlier counts.
        dialog.onDelete();
        assertEquals(systemCount, dialog.m_connectList.size());
        assertEquals(0, ConnectionHandler.getUserDefinedConnectionList(messages).size());
        assertFalse(messages.failureHasOccurred());
    }

    @Test
    void choosingTheCurrentTypeAgainKeepsTheDefinerProperties() throws Exception
    {
        OpenQueryDialog dialog = new OpenQueryDialog(null, messages, null);
        whenDialogShows(d -> {
            DefinedConnectionPropertyView view = find(d, DefinedConnectionPropertyView.class, null);
            view.m_genPropertyView.m_displayStringText.setText("My analytics");
            view.m_genPropertyView.m_typeChoice.setSelectedItem("SAS Integration Technologies");
            ((SasITPropertyDefiner) view.m_connectionDefiner).m_hostTextField.setText("dbhost.example");
            // Choosing the type that is already selected must keep the definer and the host typed
            // into it.
            view.m_genPropertyView.m_typeChoice.setSelectedItem("SAS Integration Technologies");
            ((QueryComponentDialog) d).m_okButton.doClick();
        });
        dialog.onNew();
        DefinedConnection listed = (DefinedConnection) dialog.m_dataSourceList.getSelectedValue();
        assertEquals("dbhost.example", listed.getConnectionProperties().getProperty("Host"));
    }

    @Test
    void entryOneTakesNoKeysOfEntryTenAndDumpsOnlyItsOwn() throws Exception
    {
        Properties file = new Properties();
        for (String key : new String[] { "DisplayString.txt", "Type", "Username", "Password", "ConnectString" })
            file.setProperty("DefinedDataSource1." + key, "one");
        // "DefinedDataSource10." begins with the text "DefinedDataSource1", so entry 1 must not
        // take entry 10's keys, nor write its password in the dump.
        file.setProperty("DefinedDataSource10.DisplayString.txt", "Ten");
        file.setProperty("DefinedDataSource10.Password", "secret");
        DefinedConnection one = new DefinedConnection(file, 1);
        StringWriter written = new StringWriter();
        one.dump(written, 1);
        assertTrue(one.getConnectionProperties().isEmpty(), one.getConnectionProperties().toString());
        assertFalse(written.toString().contains("secret"), written.toString());
    }

    @Test
    void viewingASystemConnectionSavesNothing() throws Exception
    {
        OpenQueryDialog dialog = new OpenQueryDialog(null, messages, null);
        int count = dialog.m_connectList.size();
        // Views the first listed entry; confirming it must neither create the user file nor change
        // the list.
        dialog.m_dataSourceList.setSelectedIndex(0);
        whenDialogShows(d -> ((QueryComponentDialog) d).m_okButton.doClick());
        dialog.onEdit();

        assertFalse(new File(home, "_QueryConnection.properties").exists());
        assertEquals(count, dialog.m_connectList.size());
        assertEquals(0, ConnectionHandler.getUserDefinedConnectionList(messages).size());
    }

    @Test
    void recentQueryFileOpensOnItsConnection() throws Exception
    {
        File file = new File(home, "customers.txt");
        Files.writeString(file.toPath(), "SELECT Customers.CompanyName FROM PUBLIC.Customers");
        // Records the file as a recent query of type File on the connection named NorthWind.
        ConnectionHandler.addRecentQuery("NorthWind", file.getPath(), "File", messages);

        OpenQueryDialog dialog = new OpenQueryDialog(null, messages, null);
        // The recent-query tab is enabled now that a recent query exists, and its list shows only
        // the file's name.
        assertTrue(dialog.m_tabbedPane.isEnabledAt(1));
        assertEquals("customers.txt", dialog.m_savedQueryList.getModel().getElementAt(0).toString());
        dialog.m_tabbedPane.setSelectedIndex(1);
        dialog.m_savedQueryList.setSelectedIndex(0);
        // onOk with the recent tab and entry selected reads the file and opens the query on the
        // recorded connection.
        dialog.onOk();

        assertFalse(messages.failureHasOccurred());
        assertEquals("NorthWind", dialog.getDataSource().getName());
        assertEquals(1, dialog.getQuery().getTableCount());
        assertTrue(dialog.getSql().contains("CompanyName"));
        // The data source that the dialog opened is closed by the test.
        dialog.getDataSource().close();
    }
}
