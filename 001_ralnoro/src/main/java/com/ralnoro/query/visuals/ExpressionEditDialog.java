/*
 * Dialog for editing a query expression in an ExpressionEditPanel, with OK and Cancel in a button
 * bar on the right. Each constructor builds the panel, lays out widgets (which creates the
 * buttons), then attaches listeners to those buttons, so _layoutWidgets must run before
 * addAllListeners. OK sets the success flag and, when built from a SqlTextHelper, writes the
 * edited expression back to it before disposing; Cancel and window closing leave the flag false.
 * Disposal removes the window and action listeners the dialog added.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.UnparsedExpression;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;

public class ExpressionEditDialog extends JDialog implements SqlTextHelperConstants  {

   protected ExpressionEditPanel mainPanel;
   /**
    * Set only by the SqlTextHelper constructor; when non-null it supplies the query for error
    * reporting and help, and receives the expression on OK.
    */
   protected SqlTextHelper m_callingHelper = null;
   protected ButtonBar rightButtonPanel;
   protected JButton bOK;
   protected JButton bCancel;
   /**
    * Read through getReturnValue; becomes true only in bOK_Action.
    */
   protected boolean m_success = false;
   protected SymWindow aSymWindow;
   protected SymAction actionListener;
   /**
    * Shared by all instances for localized titles and button labels.
    */
   static QueryResource bundle = new QueryResource(ExpressionEditDialog.class);

   public ExpressionEditDialog(Frame parent, boolean modal, Expression exp, Query q) {
      super(parent, modal);
      mainPanel = new ExpressionEditPanel(exp, q);
      _layoutWidgets();
      addAllListeners();
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
   }

   public ExpressionEditDialog(Frame parent, boolean modal, String s, Query q) {
       // Raw text is wrapped as an UnparsedExpression and then handled like any other expression.
       this(parent, modal, new UnparsedExpression(s), q);
   }

   public ExpressionEditDialog(Frame parent, boolean modal, SqlTextHelper caller) {
      super(parent, modal);
      mainPanel = new ExpressionEditPanel(caller);
      m_callingHelper = caller;
      _layoutWidgets();
      addAllListeners();
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
   }


   /**
    * Listeners are detached before the superclass releases the window.
    */
   public void dispose(){
      removeAllListeners();
      super.dispose();
   }

   public void addAllListeners() {
      aSymWindow = new SymWindow(this);
      addWindowListener(aSymWindow);
      actionListener = new SymAction();
      bOK.addActionListener(actionListener);
      bCancel.addActionListener(actionListener);
   }


   public void removeAllListeners(){
      this.removeAll();
      rightButtonPanel.removeAllListeners();

      // Fields are nulled after removal so a repeated call skips these removal steps.
      if (aSymWindow != null){
         this.removeWindowListener(aSymWindow);
         aSymWindow = null;
      }
      if (actionListener != null){
         bOK.removeActionListener(actionListener);
         bCancel.removeActionListener(actionListener);
         actionListener = null;
      }
   }

   protected void _layoutWidgets() {
      setTitle(bundle.getString("ExpressionEditDialog.Title.txt"));

      // A busy cursor covers construction; a failure turns it off and goes to the query's message
      // handler as an internal error instead of propagating, using the helper's query when there
      // is one.
      WindowUtil.busyOn(this);
      try{
      setSize(550,355);

      mainPanel.setBorder(BorderFactory.createEmptyBorder(7, 4, 4, 0));

      getContentPane().setLayout(new BorderLayout(0,0));
      getContentPane().add("Center", mainPanel);

      bOK = new JButton(bundle.getString("Common.OK.txt"));
      bCancel = new JButton(bundle.getString("Common.Cancel.txt"));

       // first element is the button bar's strut setting, followed by the buttons
       java.util.Vector v = new Vector();
       v.addElement( new Integer(5));
       v.addElement( bOK);
       v.addElement( bCancel);
      Insets in = new Insets(10,6,0,12);
      rightButtonPanel = new ButtonBar(3,v,in,false);


      getContentPane().add("East", rightButtonPanel);

      } catch (Throwable t){
         WindowUtil.busyOff(this);
         if (m_callingHelper != null){
            m_callingHelper.getQuery().getMessageHandler().addInternalError(t);
         } else {
            mainPanel.m_query.getMessageHandler().addInternalError(t);
         }                  
      }
   // Help key setup runs even after a caught failure, with the same query choice as the error
   // path.
   if (m_callingHelper != null){
      m_callingHelper.getQuery().enableHelpKey(this.getContentPane(), "Dialog.ExpressionEdit");
   }else{
      mainPanel.m_query.enableHelpKey(this.getContentPane(), "Dialog.ExpressionEdit");
   }
      WindowUtil.busyOff(this);
   }


   // 1 when the dialog was confirmed with OK, 2 otherwise
   public int getReturnValue() {
      if (m_success) return 1;
      return 2;
   }

   public Expression getExpression(){
      return mainPanel.getExpression();
   }

   public String getRawText(){
      return mainPanel.getText();
   }

   public void setFullSQLMode(){
      setTitle(bundle.getString("ExpressionEditDialog.SQLEditTitle.txt"));
      // The enlarged size is whatever WindowUtil picks as best for 715 by 450.
      setSize( WindowUtil.getBestWindowSize( new Dimension(715,450)));
      mainPanel.getSqlTextPanel().setBehavior(1024);
   }

   class SymWindow extends WindowAdapter {
        private final ExpressionEditDialog dialog;

        SymWindow(ExpressionEditDialog dialog) {
            this.dialog = dialog;
        }

        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            // Only closing events from this dialog are handled; hiding it leaves m_success false,
            // so getReturnValue reports 2, and the DISPOSE_ON_CLOSE setting then disposes it.
            if (object == dialog) {
               dialog.Dialog1_WindowClosing(event);
            }
        }
   }//end class SymWindow


   void Dialog1_WindowClosing(WindowEvent event) {
      this.setVisible(false);
   }

   class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == bOK)
               bOK_Action(event);
            else if (object == bCancel)
                  bCancel_Action(event);
        }
   }

   void bOK_Action(ActionEvent event) {
      if (m_callingHelper != null){
         // Without a helper the edited expression stays in the panel, available through
         // getExpression.
         m_callingHelper.setExpression(mainPanel.getExpression());
      }
      // The flag is set before dispose so a caller blocked on a modal dialog reads it as soon as
      // the dialog closes.
      m_success = true;
      dispose();
   }

   void bCancel_Action(ActionEvent event) {
      m_success = false;
      dispose();
   }

}
