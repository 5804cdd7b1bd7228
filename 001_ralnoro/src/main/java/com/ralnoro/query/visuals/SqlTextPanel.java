/*
 * Shows an editable SQL expression in a Swing panel. The panel holds a text field or a wrapped
 * text area, plus a small icon button that starts the expression builder. The constructor creates
 * the text component first and then hands it to a SqlTextHelper. Almost every public method
 * forwards to that helper, so attachHelper must have run before any of them. Document edits are
 * passed on to registered TextListeners as AWT text events, and getExpression turns unparsed text
 * back into an Expression through the Parser.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.UnparsedExpression;
import com.ralnoro.query.parser.Parser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class SqlTextPanel extends JPanel implements SqlTextHelperConstants
{
   /**
    * The resource bundle for this class.
    */
   protected static QueryResource bundle = new QueryResource(SqlTextPanel.class);
   //
   SqlTextHelper myfield = null;
   JTextComponent mywidget  = null;
   /**
    * Expression builder button. This class keeps it hidden, and a subclass decides when to show
    * it.
    */
   JButton bExpBuild;

   /**
    * Single document listener, installed on the first addTextListener call. It stays null until
    * then, which also shows that the listener list has not been created yet.
    */
   DocumentListener m_panelTextListener   = null ;
   /**
    * Registered TextListeners, notified in the order they were added. A listener added twice is
    * called twice for each change.
    */
   Vector           m_panelTextListenerList = null;
   
   public void setEnabled(boolean val)
   {
      // Only the text component is enabled or disabled here. The builder button keeps its state
      // unless a subclass also toggles it.
      if (mywidget != null) mywidget.setEnabled(val);
   }
   
   public SqlTextPanel(Query q)
   {
      // The no-arg constructor creates the helper first, which setQuery then forwards to.
      this();
      setQuery(q);
   }


   public SqlTextPanel()
   {
      // 1 selects a single-line JTextField, as newCore shows.
      this(1); // use JTextField
   }


   public SqlTextPanel(int widgetType)
   {
      GridBagConstraints gbc;

      GridBagLayout gridBagLayout = new GridBagLayout();
      setLayout(gridBagLayout);
      
      //  First, create a "core" widget...
      
      mywidget = newCore(widgetType);
      // Order matters here. newCore must run before attachHelper because the helper wraps
      // mywidget. The button must exist before setBehavior runs below, because a subclass override
      // of setBehavior touches it.
      attachHelper();
      myfield.setVisible(true);

      gbc = new GridBagConstraints();

      gbc.gridx=0;
      gbc.gridy=0;
      gbc.gridwidth = 1;

      // The text component takes all extra width and height, so the button in column 1 gets only
      // its preferred size.
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.anchor     = GridBagConstraints.NORTHWEST;
      gbc.fill       = GridBagConstraints.BOTH;

      if (wrapCoreWithScrollPanel(widgetType))
      {
         // The vertical scrollbar is always shown and the horizontal one never is, which matches
         // the line wrapping newCore turns on for the text area.
         JScrollPane scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
         scrollPane.getViewport().setView(mywidget);

         WindowUtil.fixupJScrollPane(scrollPane);

         ((GridBagLayout) this.getLayout()).setConstraints(scrollPane, gbc);
         add(scrollPane);
      }
      else
      {
         ((GridBagLayout) this.getLayout()).setConstraints(mywidget, gbc);
         add(mywidget);
      }
      //
      // ExpressionBuilder button
      //
      bExpBuild =  new JButton(bundle.getString("CommonUI.threeDotsForMore.txt"));

      // get the button icon
      Icon defaultIcon = ImageHandler.getImageIcon(bundle, "dotsIcon");
      // create button with only the icon
      bExpBuild =  new JButton(defaultIcon);
      // A zero margin keeps the button no larger than its icon.
      bExpBuild.setMargin(new Insets(0, 0, 0, 0));

      bExpBuild.setFocusPainted(false);
      
      // make layout and place button
      gbc = new GridBagConstraints();

      gbc.gridx=1;
      gbc.gridy=0;
      gbc.gridwidth = 1;

      // The button sits at the bottom right of its cell, with a 5 pixel gap from the text. Next to
      // a multi-row text area it therefore lines up with the bottom edge.
      gbc.anchor     = GridBagConstraints.SOUTHEAST;
      gbc.fill       = GridBagConstraints.NONE;

      gbc.insets = new java.awt.Insets(0, 5, 0, 0);

      ((GridBagLayout) this.getLayout()).setConstraints(bExpBuild, gbc);
      add(bExpBuild);
      bExpBuild.setVisible(false); // will only show if behavior is set
      
      // In this class setBehavior only forwards to the helper, so the button stays hidden.
      // SqlTextPanelPlus overrides setBehavior to show it.
      setBehavior(16); // expression builder behavior
      
      // add listeners
      SymAction aSymList = new SymAction();
      bExpBuild.addActionListener(aSymList);
   }


   protected JTextComponent newCore(int widgetType)
   {
      // widgetType 1 gives a JTextField. Any other value gives a JTextArea with three rows, 25
      // columns and line wrapping.
      if (widgetType==1)
         return new JTextField();

         //  assume TYPE_TEXTAREA at this point...
         
      JTextArea mywidget2 = new JTextArea("", 3, 25);
      mywidget2.setLineWrap(true);
      return mywidget2;
   }


   protected boolean wrapCoreWithScrollPanel(int widgetType)
   {
      // Only the text area form goes into a scroll pane. The single-line field is added directly.
      if (widgetType==1)
         return false;

      return true;
   }


     //  May be overridden...

   public void attachHelper()
   {
      // The constructor calls this, so an override runs before the subclass's own field
      // initialisers. It must assign myfield.
      myfield = new SqlTextHelper( mywidget );
   }

   public void setTableContext(Table newTableContext)
   {
      myfield.setTableContext( newTableContext );
   }
   

   public void setQuery(Query newquery)
   {
      myfield.setQuery( newquery );
   }


   public Query getQuery()
   {
      return myfield.getQuery();
   }


   public int getExpectedType()
   {
      return myfield.getExpectedType();
   }


   public void detachFromParent()
   {
      myfield.detachFromParent();
   }
   
   
   public void attachToParent()
   {
      myfield.attachToParent();
      updatedDisplay();
   }
   
   
   public void replaceSelectedWith(Expression newExp)
   {
      myfield.replaceSelectedWith( newExp );
   }


   public void setBehavior(int flags)
   {
      myfield.setBehavior(flags);
   }


   public void clearBehavior(int flags)
   {
      // if we are clearing the exp bldr, turn off the button
      if (hasBehavior(16) && (flags & 0x10) != 0)
      {
         myfield.clearBehavior(flags);
         bExpBuild.setVisible(false);
         validate();
      }

      myfield.clearBehavior(flags);
   }


   public boolean hasBehavior(int flags)
   {
      return myfield.hasBehavior(flags);
   }


   public void addExpressionToCurrentText(Expression exp)
   {
      myfield.addExpressionToCurrentText(exp);
   }


   public void setExpression(Expression exp)
   {
      myfield.setExpression(exp);
      updatedDisplay();
   }


   public void setEditable(boolean newVal)
   {
      myfield.setEditable(newVal);
   }


   public Expression getExpression()
   {
      // Unparsed text is reparsed against the panel's query into a new Expression unless behavior
      // flag 1024 is set, in which case the UnparsedExpression is returned as it is. Other
      // Expression types are returned unchanged.
      Expression current=myfield.getExpression();

         // we normally must reparse the text to put it back into usable
         // form.
         
         // the only reason we don't is the client needed to just use the text
         // and doesn't care what the expression structure looks like.
         
      if (current instanceof UnparsedExpression) {
         if (!this.hasBehavior(1024)) {
            Parser p = new Parser();
            // The SQL given to the parser is generated with option 2 when the helper has flag
            // 2048, and with 1 otherwise. This path needs getQuery() to be non-null.
            Expression reparsed =
               p.parseExpression(this.getQuery(),
                                current.generateSQL(getQuery().getSqlLogic(),
                                                    getHelper().hasBehavior(2048) ? 
                                                               2 : 
                                                               1));
            current=reparsed;
         }
      }

      return current;
   }


   public Expression getSelectedExpression()
   {
      return myfield.getSelectedExpression();
   }


   public void recomputeDisplay()
   {
      myfield.recomputeDisplay();
      updatedDisplay();
   }


   public SqlTextHelper getHelper()
   {
      return myfield;
   }


   public JTextComponent getWidget()
   {
      return mywidget;
   }


   public void setText(String text)
   {
      // Writes to the widget directly, while getText reads through the helper.
      getWidget().setText(text);
   }


   public void checkPoint()
   {
      getHelper().checkPoint();
   }


   public String getSelectedText()
   {
      return getWidget().getSelectedText();
   }


   public void setSelection(int ibegin, int iend)
   {
      getHelper().setSelection(ibegin, iend);
   }


   public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
   {
      // Makes the inherited protected method public, so code outside the panel can fire property
      // events on it.
      super.firePropertyChange(propertyName, oldValue, newValue);
   }


   public void showRevertPopmenu(JComponent comp)
   {
      getHelper().showRevertPopmenu(comp);
   }


   public void showColumnPopmenu(JComponent comp)
   {
      getHelper().showColumnPopmenu(comp);
   }


   public void setExpression(Query query, Expression exp)
   {
      myfield.setExpression(query, exp);
      updatedDisplay();
   }


   public void deleteExpression(Expression exp)
   {
      myfield.deleteExpression(exp);
   }


   public boolean isContentReplaceable()
   {
      return myfield.isContentReplaceable();
   }

   public boolean isEmpty()
   {
      return myfield.isEmpty();
   }


   public boolean isJustAMarkerToken()
   {
      return myfield.isJustAMarkerToken();
   }


   public void setExpectedType(int expType)
   {
      myfield.setExpectedType(expType);
      updatedDisplay();
   }

      
   private void updatedDisplay()
   {
      //nop
   }


   public void setParentExpression(CompoundExpression myParent, int myPositionInParent, Query myquery)
   {
      myfield.setParentExpression(myParent, myPositionInParent, myquery);
   }

   public void addTextListener(TextListener t)
   {
      //
      // if this is our first call, go ahead and set the listener into the text widget
      //
      if(m_panelTextListener == null)
      {
         m_panelTextListener = new PanelTextChange();
         mywidget.getDocument().addDocumentListener(m_panelTextListener);
         m_panelTextListenerList = new Vector();
      }
      
      m_panelTextListenerList.addElement(t);
   }

   /**
    * Turns Swing document events into AWT TextListener calls. Inserts, removals and attribute
    * changes all become TEXT_VALUE_CHANGED.
    */
   class PanelTextChange implements DocumentListener
   {
      public void insertUpdate(DocumentEvent e)
      {
         textValueChanged(e);
      }
      
      public void removeUpdate(DocumentEvent e)
      {
         textValueChanged(e);
      }
      
      public void changedUpdate(DocumentEvent e)
      {
         textValueChanged(e);
      }
      
      public void textValueChanged(DocumentEvent event)
      {
         // One event, with the panel as its source, is built for each document change and shared
         // by every listener.
         TextEvent passUpEvent = new TextEvent(SqlTextPanel.this, TextEvent.TEXT_VALUE_CHANGED);

         for(int i = 0; i < m_panelTextListenerList.size(); i++)
         {
            ((TextListener)m_panelTextListenerList.elementAt(i)).textValueChanged(passUpEvent);
         }
      }
   }

   public String getText() 
   {
      return myfield.getText();
   }
   
   public int getSelectionStart() 
   {
      return myfield.getSelectionStart();
   }
   
   public int getSelectionEnd() 
   {
      return myfield.getSelectionEnd();
   }
   
   public void setCaretPosition(int i) 
   {
      myfield.setCaretPosition(i);
   }
   public boolean isCommaList()
   {
      return myfield.isCommaList();
   }

   class SymAction implements ActionListener
   {
      public void actionPerformed(ActionEvent event)
      {
         Object object = event.getSource();
         // Only clicks from bExpBuild are handled. Other sources are ignored.
         if (object == bExpBuild)
            bExpBuild_Dialog(event);
      }

      void bExpBuild_Dialog(ActionEvent event)
      {
         // The button shows a busy state while the builder runs. Any Throwable is reported as an
         // internal error to the query's message handler instead of propagating, and the busy
         // state is switched off either way.
         WindowUtil.busyOn(bExpBuild);
         try
         {
            myfield.runExpressionBuilder();
            myfield.requestFocus();
         }
         catch (Throwable t)
         {
            WindowUtil.busyOff(bExpBuild);
            myfield.getQuery().getMessageHandler().addInternalError(t);
         }
         WindowUtil.busyOff(bExpBuild);
      }
   }

}
