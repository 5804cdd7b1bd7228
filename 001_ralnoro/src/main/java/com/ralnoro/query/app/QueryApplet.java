package com.ralnoro.query.app;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.datasources.CustomDataSource;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.ImageHandler;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.query.visuals.OpenQueryDialog;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.query.visuals.QueryTabView;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JApplet;
import javax.swing.UIManager;

/**
 * QueryApplet is a simple example of an applet within which a CustomDataSource datasource runs.
 *
 * @see CustomDataSource
 */

public class QueryApplet extends JApplet {
    /**
     * Remains null if construction fails; the error is only printed.
     */
    CustomDataSource m_dataSource;
    Query m_query;
    MessageHandler m_messages = new MessageHandler();
    ImageHandler m_images = new ImageHandler(this, m_messages);

    /**
     * The resource bundle for this class.
     */
    protected static QueryResource bundle =
        new QueryResource(
                QueryApplet.class
        );

/**
 * Creates an applet.
 */
    public QueryApplet() {
        try {
            m_dataSource = new CustomDataSource();
        } catch (QueryException e) {
            System.out.println(
                "Error constructing datasource: " + e.getMessage());
        }
                try {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch(Exception exc) {
                        System.out.println("Error loading L&F: " + exc);
                }
    }

    /* javadoc inherited */
    public void init() {
        super.init();
    }

/**
 * Convenience method for getting a Query object. Prompts the user by opening up the OpenQueryDialog.
 *
 * @param messages A handler used for reporting and logging messages.
 *
 * @return A query object, or null if no datasource was chosen.
 */
    public static Query promptForQuery(MessageHandler messages) {
        OpenQueryDialog d =
            new OpenQueryDialog(
                null,
                messages,
                bundle.getString("QueryApplet.helpSetLocation.txt"));
        d.show();
        if (d.getDataSource() == null) {
            return null;
        }
        if (d.getQuery() == null) {
            return new Query(d.getDataSource(), messages);
        }
        return d.getQuery();
    }

    /* javadoc inherited */
    public void start() {
        super.start();
        if (m_query == null) {
            configureApplet();
        }
    }

    /**
     * Configures the applet. This subclass prompts for opening a query, constructing a QueryTabView, and
     * initializing the applet. This method can be overridden in a subclass if you want to use a different
     * view of the query.
     *
     * @see QueryTabView
     */
    protected void configureApplet() {
        m_query = promptForQuery(m_messages);
        // No query means the dialog was cancelled; the added error makes the call below end the
        // program.
        if (m_query == null) {
            m_messages.addError("Cannot continue without an open datasource.");
        }

        // Has to come before the view is built, so the view never receives a null query.
        MessageUtil.displayAndExitOnError(m_messages);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().setBackground(Color.lightGray);
        try {
            getContentPane().add("Center", new QueryTabView(m_query));
        } catch (Throwable th) {
            System.out.println("uncaught exception: " + th);
            th.printStackTrace();
        }

    }
}
