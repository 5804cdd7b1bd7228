package com.ralnoro.sasserver.dataset;

import com.ralnoro.awt.util.Util;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.WhereBuilder;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.WebAfDataSource;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.query.visuals.StandardDialog;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.rmi.Connection;
import com.ralnoro.sasserver.RB;
import com.ralnoro.text.Message;
import com.ralnoro.util.ThreadedCommand;
import com.ralnoro.visuals.CommandProgress;
import com.ralnoro.visuals.MessageBox;
import com.ralnoro.query.visuals.ImageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JPanel;

/**
 * A dialog that displays the Where clause builder.
 */
public class WhereCustomizerDialog extends StandardDialog {

   //the Where clause String being edited
   protected transient String m_where;
   /**
    * Captured by _init before the query is built, so Cancel can restore it and getWhere can still
    * return it after dispose clears the query.
    */
   protected transient String m_originalWhere; //restores m_where upon Cancel
   /**
    * Filled by onOK before the dialog is torn down, so getWhere can still answer once m_query is
    * null. It is null after Cancel.
    */
   protected transient String saveWhereString;

   /**
    * The data set for which the Where clause is being built.
    */
   protected transient String m_dataSet;

   /**The main container within the dialog*/
   protected transient Container m_panel;

   /**The DataSource to use in the dialog.*/
   protected transient DataSource m_dataSource;

   /**
    * The Where clause customizing mechanism itself.
    */
   protected transient WhereBuilder whereDefiner;

   protected transient Connection m_connection;
   protected transient Component m_owner;
   /**
    * Together with exceptionThrown, this decides wasConfirmed. The Connect command may set it from
    * the progress thread.
    */
   protected transient boolean wasCancelled = false;
   protected transient boolean exceptionThrown = false;
   protected transient MessageHandler m_messages;

   //size of the dialog window
   protected static int preferredWidth = 780;
   /**
    * Only a request: getPreferredSize passes this size through WindowUtil.getBestWindowSize.
    */
   protected static int preferredHeight = 450;

   static final String RB_KEY = "WhereCustomizerDialog.";

   /**
    * Constructs a Where clause customize dialog anchored to a parent component.
    */
   public WhereCustomizerDialog(
      java.awt.Frame parentFrame,
      java.awt.Component owner,
      Connection conn,
      String dataSet,
      String where) {
      // The delegate builds a WebAfDataSource from conn, so any owner-supplied source is never
      // used here.
      this(parentFrame, conn, dataSet, where);
      m_owner = owner;
   }

   /**
    * Constructs a Where clause customize dialog.
    */
   public WhereCustomizerDialog(
      java.awt.Frame parentFrame,
      Connection conn,
      String dataSet,
      String where) {
      super(parentFrame, true );
      m_where = where;
      saveWhereString = null;
      m_dataSet = dataSet;
      m_connection = conn;
      m_dataSource = createWebAfDataSource(conn);
      setTitle("Where Clause Builder");
   }

   /**
    * Constructs a Where clause customize dialog for a given datasource and title.
    */
   protected WhereCustomizerDialog(
      java.awt.Frame parentFrame,
      DataSource dataSource,
      String dataSet,
      String where,
      String title) {
      super(parentFrame, true );
      m_where = where;
      saveWhereString = null;
      m_dataSet = dataSet;
      m_dataSource = dataSource;
      setTitle(title);
      // A connection can only be taken from a WebAfDataSource. For any other source m_connection
      // stays null, and initialize must not be run with an owner.
      if( m_dataSource instanceof WebAfDataSource ) {
         m_connection = ((WebAfDataSource)m_dataSource).getConnection();
      }
   }

   /**
    * dataSource may be null. _init then creates one from conn.
    */
   protected WhereCustomizerDialog(
      java.awt.Frame parentFrame,
      java.awt.Component owner,
      Connection conn,
      DataSource dataSource,
      String dataSet,
      String where) {
      super(parentFrame, true);
      m_where = where;
      saveWhereString = null;
      m_dataSet = dataSet;
      m_connection = conn;
      m_dataSource = dataSource;
      m_owner = owner;
      setTitle("Where Clause Builder");
   }


   /**Creates a WebAfDataSource for the connection.*/
   private WebAfDataSource createWebAfDataSource(Connection conn) {
      // Returns null if construction fails, after the message box has been shown.
      WebAfDataSource dso = null;
      try {
         m_messages = new MessageHandler();
         dso = new WebAfDataSource(conn, m_messages);
      }
      catch (QueryException e) {
         MessageBox.showModalMessageBox(
            Util.getParentFrame(this),
            e.getLocalizedMessage());
      }
      return dso;
   }

   public DataSource getDataSource() {
      return m_dataSource;
   }
   /**Sets the data set and rebuilds the query for it.*/
   public void setDataSet(String tableName) {
      m_dataSet = tableName;
      // The first call creates the query and adopts its message handler. Later calls clear and
      // reuse the same query, so only one table is ever added.
      if( m_query == null ) {
         setQuery(new Query(m_dataSource, 2));
         m_messages = m_query.getMessageHandler();
      }
      else {
         m_query.clear();
      }
      Table logicalTable = m_query.addTable(m_dataSet);
      m_query.addResultItems(logicalTable);

      if (whereDefiner != null) {
         whereDefiner.repaint();
      }
   }

   public String getDataSet() {
      return m_dataSet;
   }

   /**
    * The order matters. The original clause is captured first, then the query is built, and only
    * then is the where string applied and checked for failures.
    */
   private void _init() {

      // Skips the whole build when the connection step was cancelled.
      if (wasCancelled) return;

      m_originalWhere = m_where;

      if (m_dataSource == null) {
         m_dataSource = createWebAfDataSource(m_connection);
      }

      setDataSet(m_dataSet);

      try {
         m_query.setWhereString(m_where);

         if (m_messages.failureHasOccurred()) {
            MessageBox mb =
               new MessageBox(new Frame(), m_messages.getOneBigMessage());
            mb.initialize();
            mb.setVisible(true);
            // The panel is never created. Marking this as cancelled makes wasConfirmed false, so
            // the caller does not show an empty dialog.
            wasCancelled = true;
         }
         else {
            createPanel();
            setMainPanel(m_panel);
         }

         // The icons come from the ImageHandler bundle.
         QueryResource iconBundle =
            new QueryResource(ImageHandler.class);
         javax.swing.ImageIcon qIcon =
            com.ralnoro.query.visuals.ImageHandler.getImageIcon(iconBundle, "qIcon");
         WindowUtil.getParentFrame(this).setIconImage(qIcon.getImage());
      }
      catch (Exception e) {
         showException(e);
         exceptionThrown = true;
      }
   }

   /**
    * Initializes the component. It should be called before the component is
    * made visible.
    */
   public void initialize() {

      // With no owner, no connect-progress dialog is shown and the build runs on the calling
      // thread.
      if (m_owner == null) {
         _init();
      }
      else {
         try {
            boolean exceptionThrown = false;
            boolean wasCancelled = false;
            // Connects through a progress dialog. Connect records failure or interruption in the
            // dialog's own fields.
            CommandProgress.executeAsynchronously(
               new Connect(),
               null,
               RB.getStringResource("progressDialogTitle.txt"),
               Message.format(
                  RB.getStringResource("progressDialogText.txt"),
                  m_connection.getHost()),
               this,
               m_owner);
         }
         catch (Exception e) {
            wasCancelled =
               e.getMessage()
                  == com.ralnoro.visuals.RB.getStringResource("CommandProgress.cancelMessage.txt");
            if (!wasCancelled) {
               showException(e);
            }
         }
         if (!wasCancelled) {
            _init();
         }
      }
   }

   protected void createPanel() {
      m_panel = new JPanel();
      BorderLayout border = new BorderLayout();
      m_panel.setLayout(border);

      whereDefiner = new WhereBuilder(m_query);

      m_panel.add("Center", whereDefiner);
   }

   public void centerOver(java.awt.Component component) {
      com.ralnoro.awt.util.Util.centerOver(this, component);
   }

   /**
    * Get the "Where" clause being edited.
    * @return where clause string.
    */
   public String getWhere() {
      String retString;

      if (m_query != null) { //normal circumstances
         retString = m_query.getWhereString();
      }
      else if (saveWhereString != null) { //query being disposed following warning or OK
         retString = saveWhereString;
      }
      else { //query disposed following Cancel
         retString = m_originalWhere; //return value of unchanged where clause
      }
      return retString;
   }

   /**
    * Sets the "Where" clause for the dialog's query.
    * @param newWhere where clause string.
    */
   public void setWhere(String newWhere) {

      if (m_query != null) { //normal circumstances
         m_query.setWhereString(newWhere);
      }
   }

   /**
    * Event handler to process the <b>OK</b> button.
    */
   public void onOK() {
      // Taken before super.onOK, because dispose may null m_query afterwards.
      saveWhereString = getWhere();
      super.onOK();
   }

   /**
    * Event handler to process the <b>Cancel</b> button.
    */
   protected void onCancel() {
      saveWhereString = null;
      if (m_query != null) {
         m_query.setWhereString(m_originalWhere); //restore original Where clause
      }
      super.onCancel();
      // Set after the super call, so wasConfirmed reports false from here on.
      wasCancelled = true;
   }

   /**
    * @return preferred size of this dialog
    */
   public java.awt.Dimension getPreferredSize() {

      java.awt.Dimension tryThis =
         new java.awt.Dimension(preferredWidth, preferredHeight);
      java.awt.Dimension preferred = WindowUtil.getBestWindowSize(tryThis);

      return preferred;
   }

   /**
    * Did the user press one of the OK buttons (rather than Cancel?)
    * @return false if the dialog was cancelled or an error occurred, true otherwise
    */
   public boolean wasConfirmed() {
      return !wasCancelled && !exceptionThrown;
   }
   /**
    * Releases the connection and message references when the window closes.
    */
   public void closing() {
      super.closing();
      m_connection = null;
      m_messages = null;
   }

   /**
    * Release references acquired while the dialog is being used
    * in preparation for garbage collection.
    */
   public void dispose() {
      // whereDefiner is closed before being dropped, and the panel is emptied so its children are
      // released.
      super.dispose();

      m_owner = null;
      m_dataSource = null;
      m_query     = null;
      if (whereDefiner != null) {
         whereDefiner.closing();
         whereDefiner = null;
      }

      if (m_panel != null) {
         m_panel.removeAll();
         m_panel= null;
      }

   }


   /**
    * Runs on the progress dialog's worker thread. Results reach the dialog only through its flags.
    */
   class Connect implements ThreadedCommand {
      /**
       * Activate the connection
       */
      public void execute(Object o) {
         try {
            // Connect
            m_connection.connect();
         }
         catch (Exception e) {
            // The failure is recorded rather than rethrown. wasConfirmed then reports false.
            e.printStackTrace();
            m_connection.stop();
            WhereCustomizerDialog.this.exceptionThrown = true;
         }
      }

      /** Stop activating anything */
      public void interrupt() {
         // Stops a connect that is in progress. Marking the dialog cancelled keeps wasConfirmed
         // false.
         m_connection.stop();
         WhereCustomizerDialog.this.wasCancelled = true;
      }
   }
}
