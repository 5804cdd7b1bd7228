/*
 * A text component with a small icon button for the expression builder; the component is a
 * single-line field or a scrolled text area, chosen by widget type. Nearly every query,
 * expression, behavior and selection operation is passed to a SqlTextHelper wrapped around that
 * component. The constructor must create the component before attachHelper, because the helper is
 * built around it, and myfield must exist before any delegating method is called. getExpression
 * adds one step of its own: it reparses unparsed expressions unless behavior 1024 is set. Document
 * edits on the component are turned into AWT TextEvents, with this panel as their source, for
 * listeners added through addTextListener.
 */
package com.ralnoro.query.wa;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.UnparsedExpression;
import com.ralnoro.query.parser.Parser;
import com.ralnoro.query.visuals.SqlTextHelper;
import com.ralnoro.query.visuals.SqlTextHelperConstants;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.workspace.WAdminResource;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

//====================================================================================================
public class SqlTextPanel
  		extends JPanel
  		implements SqlTextHelperConstants
{

   	/**
   	 * Localized label and icon for the builder button.
   	 */
   	private WAdminResource bundle = WAdminResource.getBundle(com.ralnoro.query.wa.SqlTextPanel.class);

	/**
	 * Helper that owns the text logic; almost every public method forwards to it, so it must be
	 * set before they are called.
	 */
	SqlTextHelper myfield = null;
	/**
	 * The text component created by newCore; the helper wraps it, and setText and getSelectedText
	 * use it directly.
	 */
	JTextComponent mywidget = null;
	/**
	 * Button that opens the expression builder through SymAction; it starts hidden, and
	 * clearBehavior hides it again when flag 16 is cleared.
	 */
	JButton bExpBuild;

   /**
    * Single document listener shared by all registered text listeners; it is created with the list
    * on the first addTextListener call.
    */
   DocumentListener m_panelTextListener = null;
   Vector m_panelTextListenerList = null;

	/**
	 * Enables or disables only the text component, not the builder button, and does nothing while
	 * no component exists.
	 */
	public void setEnabled(boolean val)
	{
	if (mywidget != null)
		mywidget.setEnabled(val);
	}

    //----------------------------------------------------------------------------------------------------
    public SqlTextPanel(Query q)
       		{
       		// this() builds the helper first, which setQuery needs.
       		this();
       		setQuery(q);
       		}

    //----------------------------------------------------------------------------------------------------
    public SqlTextPanel()
       		{
	    	// Type 1 gives a single-line JTextField with no scroll pane, as newCore and
	    	// wrapCoreWithScrollPanel show.
	    	this(1);
    		}

    //----------------------------------------------------------------------------------------------------
    public SqlTextPanel(int widgetType)
		{
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);

		// The component must exist before attachHelper, because the helper is constructed around
		// mywidget.
		mywidget = newCore(widgetType);
		this.attachHelper();

		myfield.setVisible(true);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		// Types other than 1 put the component inside a scroll pane, and that pane receives the
		// constraints that take all spare space; type 1 adds the field directly.
		if (wrapCoreWithScrollPanel(widgetType))
		   	{
    		JScrollPane scrollPane = new JScrollPane();
			scrollPane.getViewport().setView(mywidget);
    		com.ralnoro.query.visuals.WindowUtil.fixupJScrollPane(scrollPane);
    		((GridBagLayout)getLayout()).setConstraints(scrollPane, gbc);
    		add(scrollPane);
		   	}
         else{
			((GridBagLayout)getLayout()).setConstraints(mywidget, gbc);
			add(mywidget);
		   }

	bExpBuild = new JButton(bundle.getString("CommonUI.threeDotsForMore.txt"));

	 Icon defaultIcon = bundle.getImageIcon("dotsIconFile.image");

	 bExpBuild = new JButton(defaultIcon);
	 bExpBuild.setMargin(new Insets(0, 0, 0, 0));
	 bExpBuild.setFocusPainted(false);

		// The button sits to the right of the text at its natural size, anchored to the bottom
		// right, with a 5-pixel gap on its left.
		gbc = new GridBagConstraints();
      	gbc.gridx = 1;
      	gbc.gridy = 0;
      	gbc.gridwidth = 1;
      	gbc.anchor = GridBagConstraints.SOUTHEAST;
      	gbc.fill = GridBagConstraints.NONE;
      	gbc.insets = new java.awt.Insets(0,5,0,0);
      	((GridBagLayout)getLayout()).setConstraints(bExpBuild, gbc);
	   add(bExpBuild);

	   bExpBuild.setVisible(false);
	   // Starts with behavior flag 16 on; this is the flag that clearBehavior ties to hiding
	   // bExpBuild, which must already exist at this point.
	   this.setBehavior(16);

       // SymAction acts only on events whose source is bExpBuild.
       SymAction aSymList = new SymAction();
	   bExpBuild.addActionListener(aSymList);
	}

    //----------------------------------------------------------------------------------------------------
	protected JTextComponent newCore(int widgetType)
		{
		// Widget type 1 gives a JTextField; any other value gives an empty JTextArea of 3 rows and
		// 25 columns.
		if (widgetType == 1)
			return new JTextField();
		JTextArea myNewWidget = new JTextArea("", 3, 25);
		return myNewWidget;
		}

    //----------------------------------------------------------------------------------------------------
	protected boolean wrapCoreWithScrollPanel(int widgetType)
		{
		// Scrolling matches newCore: only the type 1 field is left unwrapped.
		if (widgetType == 1)
			return false;
		return true;
		}

   //----------------------------------------------------------------------------------------------------
	public void attachHelper()
		{
		// Each call builds a new helper around the current component; listeners and settings on
		// the previous helper stay with that old object.
		myfield = new SqlTextHelper(mywidget);
		}

   //----------------------------------------------------------------------------------------------------
    public void setTableContext(Table newTableContext)
    	{
    	myfield.setTableContext(newTableContext);
    	}

   //----------------------------------------------------------------------------------------------------
    public void setQuery(Query newquery)
    	{
    	myfield.setQuery(newquery);
    	}

   //----------------------------------------------------------------------------------------------------
    public Query getQuery()
    	{
    	return myfield.getQuery();
    	}

   //----------------------------------------------------------------------------------------------------
    public int getExpectedType()
    	{
    	return myfield.getExpectedType();
    	}

   //----------------------------------------------------------------------------------------------------
    public void detachFromParent()
    	{
    	myfield.detachFromParent();
    	}

   //----------------------------------------------------------------------------------------------------
    public void attachToParent()
    	{
    	myfield.attachToParent();
	    updatedDisplay();
    	}

   //----------------------------------------------------------------------------------------------------
    public void replaceSelectedWith(Expression newExp)
    	{
    	myfield.replaceSelectedWith(newExp);
    	}

   //----------------------------------------------------------------------------------------------------
    public void setBehavior(int flags)
    	{
    	myfield.setBehavior(flags);
    	}

   //----------------------------------------------------------------------------------------------------
    public void clearBehavior(int flags)
    	{
    	// When flag 16 is currently set and the given flags include bit 0x10, the button is also
    	// hidden and the layout revalidated. For example, clearBehavior(16 | 1024) hides the
    	// button, while clearBehavior(1024) leaves it alone.
    	if(hasBehavior(16) && (flags & 0x10) != 0)
    		{
			myfield.clearBehavior(flags);
			bExpBuild.setVisible(false);
			this.validate();
			}
		myfield.clearBehavior(flags);
    	}

   //----------------------------------------------------------------------------------------------------
    public boolean hasBehavior(int flags)
    	{
    	return myfield.hasBehavior(flags);
    	}

   //----------------------------------------------------------------------------------------------------
    public void addExpressionToCurrentText(Expression exp)
    	{
    	myfield.addExpressionToCurrentText(exp);
    	}

   //----------------------------------------------------------------------------------------------------
    public void setExpression(Expression exp)
    	{
    	myfield.setExpression(exp);
	    updatedDisplay();
    	}

   //----------------------------------------------------------------------------------------------------
    public void setEditable(boolean newVal)
    	{
    	myfield.setEditable(newVal);
    	}

   //----------------------------------------------------------------------------------------------------
    public Expression getExpression()
    	{
		Expression current = myfield.getExpression();
		// An unparsed expression is turned back into SQL and parsed against the panel's query. The
		// generation mode is 2 when the helper has behavior 2048 and 1 otherwise. With behavior
		// 1024 set, the unparsed expression is returned as it is.
		if(current instanceof UnparsedExpression && hasBehavior(1024) == false)
			{
			//Reparse the unparsed text unless behavior 1024 is set
			Parser p = new Parser();
    	   	// Needs a query set on the helper, because both its SQL logic and the parser use it.
    	   	Expression reparsed = (p.parseExpression(getQuery(),current.generateSQL(getQuery().getSqlLogic(),(getHelper().hasBehavior(2048) ? 2 : 1))));
			current = reparsed;
			}
        return current;
		}

   //----------------------------------------------------------------------------------------------------
    public Expression getSelectedExpression()
    	{
    	return myfield.getSelectedExpression();
    	}

   //----------------------------------------------------------------------------------------------------
    public void recomputeDisplay()
    	{
    	myfield.recomputeDisplay();
	updatedDisplay();
    	}

   //----------------------------------------------------------------------------------------------------
    public SqlTextHelper getHelper()
    	{
    	return myfield;
    	}

   //----------------------------------------------------------------------------------------------------
    public JTextComponent getWidget()
    	{
    	return mywidget;
    	}

   //----------------------------------------------------------------------------------------------------
    public void setText(String text)
    	{
	    // Writes to the component directly rather than through the helper, then puts the caret at
	    // the start of the new text; getText, in contrast, reads through the helper.
	    getWidget().setText(text);
	    getWidget().setCaretPosition(0);
	}

   //----------------------------------------------------------------------------------------------------
	public void checkPoint()
		{
	    	getHelper().checkPoint();
		}

   //----------------------------------------------------------------------------------------------------
	public String getSelectedText()
		{
		return getWidget().getSelectedText();
		}

   //----------------------------------------------------------------------------------------------------
   	public void setSelection(int ibegin, int iend)
   		{
   		getHelper().setSelection(ibegin,iend);
   		}

   //----------------------------------------------------------------------------------------------------
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    	{
    	// Widens Component's protected firePropertyChange to public, so code outside the panel can
    	// fire property changes on it.
    	super.firePropertyChange(propertyName, oldValue, newValue);
	}

   //----------------------------------------------------------------------------------------------------
	public void showRevertPopmenu(JComponent comp)
	{
	    getHelper().showRevertPopmenu(comp);
	}

   //----------------------------------------------------------------------------------------------------
	public void showColumnPopmenu(JComponent comp)
	{
	    getHelper().showColumnPopmenu(comp);
	}

   //----------------------------------------------------------------------------------------------------
   	public void setExpression(Query query, Expression exp)
   		{
   		myfield.setExpression(query,exp);
	    updatedDisplay();
   		}

   //----------------------------------------------------------------------------------------------------
	public void deleteExpression(Expression exp)
		{
		myfield.deleteExpression(exp);
		}

   //----------------------------------------------------------------------------------------------------
   	public boolean isContentReplaceable()
   		{
   		return myfield.isContentReplaceable();
   		}

   //----------------------------------------------------------------------------------------------------
   	public boolean isEmpty()
   		{
   		return myfield.isEmpty();
   		}

   //----------------------------------------------------------------------------------------------------
	public boolean isJustAMarkerToken()
		{
		return myfield.isJustAMarkerToken();
		}

   //----------------------------------------------------------------------------------------------------
	public void setExpectedType(int expType)
		{
	    myfield.setExpectedType(expType);
	    updatedDisplay();
		}

   private void updatedDisplay(){}

   //----------------------------------------------------------------------------------------------------
	public void setParentExpression(CompoundExpression myParent, int myPositionInParent, Query myquery)
		{
		myfield.setParentExpression(myParent,myPositionInParent,myquery);
		}

	//--------------------------------------------------------------------------------

	public  void addTextListener(TextListener t)
	{
		// The first call creates both the document listener and the list together; later calls
		// only append, so adding the same listener twice means it is called twice per change.
		if ( m_panelTextListener == null)
		{   m_panelTextListener = new PanelTextChange();
        	// Attaches to the document the component holds at this moment.
        	mywidget.getDocument().addDocumentListener(m_panelTextListener);
			m_panelTextListenerList = new Vector();
		}
	m_panelTextListenerList.addElement(t);
	}


	public String getText()
	{
	// Text is read through the helper, while setText writes to the component.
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

	public void setCaretPosition (int i)
	{
	// Unlike setText, caret moves go through the helper.
	myfield.setCaretPosition(i);
	}

	public boolean isCommaList()
	{
	return myfield.isCommaList();
	}

//====================================================================================================
    protected class SymAction
        		implements ActionListener
       		{
       	    	public void actionPerformed(ActionEvent event)
			    	{
				    Object object = event.getSource();
		    	    // Events from any other source are ignored.
		    	    if (object == bExpBuild)
		    	        bExpBuild_Dialog(event);
		    	}

	        void bExpBuild_Dialog(ActionEvent event)
				{
			  	// The button shows busy while the builder runs; any Throwable from the builder or
			  	// from the focus request is recorded on the query's message handler.
			  	WindowUtil.busyOn(SqlTextPanel.this.bExpBuild);
				try
					{
			  		myfield.runExpressionBuilder();
					myfield.requestFocus();
					}
				catch (Throwable t)
					{
					WindowUtil.busyOff(SqlTextPanel.this.bExpBuild);
				  	myfield.getQuery().getMessageHandler().addInternalError(t);
					}
			  	WindowUtil.busyOff(SqlTextPanel.this.bExpBuild);
	    		}

        	} //end symAction

 //--------------------------------------------------------------------------------

       class PanelTextChange implements DocumentListener
		{
      		/**
      		 * Insertions, removals and attribute changes are all forwarded alike, so each document
      		 * change produces one notification.
      		 */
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
			// A new TextEvent with this panel as its source is sent to every registered listener,
			// in the order they were added; the list is never null here because it is created
			// together with this document listener.
			TextEvent passUpEvent = new TextEvent(SqlTextPanel.this,TextEvent.TEXT_VALUE_CHANGED);
		    for(int i=0;i<m_panelTextListenerList.size(); i++)
			{
		    	TextListener temp = (TextListener)m_panelTextListenerList.elementAt(i);
				temp.textValueChanged(passUpEvent);
			}
		}

		}
}

//====================================== END OF FILE ========================================================
