package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionConstants;
import com.ralnoro.query.datasources.FunctionList;
import com.ralnoro.query.datasources.FunctionParameter;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.ConstantExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.models.ExpressionList;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.UnparsedExpression;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class will provide all of the functionality for the "FilterEditDialog".
 *<p>
 * Each of the setXXX and getXXX methods should be considered internal to this
 * class only!
 */
public class FilterEditDialog extends JDialog
	implements ExpressionConstants, FunctionConstants, SqlTextHelperConstants
{
	// Data members which aren't visual components

	/** the query */
	Query		 		   	m_query;
	/** the original FilterNode prior to editing */
	FilterNode 				m_nodeModel;

	/** did the user cancel out of the dialog? */
	boolean					m_bReturnActionIsOK=false;

	Expression				m_expression = null;
	boolean					m_editMode = false;


	String	 	m_sSQLBeforeEdit;
	boolean 	m_bWindowMapped		= false;

	/** the conditionals that are valid for this UI. */
	FunctionList			m_validConditionals=null;

	/** include null values in the expression? */
	boolean					m_bIncludeNulls = false;

	/** Is the distinct values button visible?*/
	boolean					m_distinctValuesButtonVisible =false;

	/** is the third parameter visible?*/
	boolean					m_thirdParmVisible = false;

	/** are we changing the value of the list selections? */
	boolean processingValueChanges = false;

	/** ignore the next change in the operator combo box - so the 2nd parm has
		a chance to be seen?*/
	boolean ignoreNextOperatorChange = false;

	/** listener for the list model */
	ListSelectionListener m_listSelectionListener=null;

	// final fixed data members, and very basic constant readonly data members

	/** how much to grow the edit window by when editing the sql */
	static int	editGrowthAmountX=250;
	static int  editGrowthAmountY=60;

	/**
	 * Query's support for distinct values query.
	 * -1 : value not known yet
	 * 1 : cached value - query supports distinct values queries.
	 * 0 : cached value - query does not support them.
	 */
	static int querySupportsDistinctValsQueries=-1;

	// swing Components declared as protected

	/** is the panel that holds the right hand side expression widgets  */
	protected JPanel  panelRHSWidgets;
	/** the button which toggles edit mode  */
	protected JButton bedit;
	/** the button which brings up a distinct values query */
	protected JButton bdistinct;
	/** the help button */
	protected JButton bhelp;
	/** the checkbox for the NOT option */
	protected JCheckBox cnot;
	/** the "Include NULL values" in expression checkbox */
	protected JCheckBox cincludenulls;
	/** the list that contains the distinct values of the column */
	protected JList ldata;
	/** the edit field that holds the 1st expression for the right hand side */
	protected SqlTextPanel evalue;
	/** the edit field that holds the 2nd expression for the right hand side */
	protected SqlTextPanel evalue2;
	/** the ok button */
	protected JButton bOK;
	/** the edit field that holds the left hand side expression */
	protected SqlTextPanel ecolumnname;
	/** it's a dummy label to put some spacing between the button above it */
	protected JLabel edummy;
	/** the cancel button */
	protected JButton bcancel;
	/** the combo box of operators */
	protected JComboBox coperator;
	/** the edit panel that is available for full expression editing */
	protected ExpressionEditPanel expressionEditorPanel;

	/** the scroll pane for the list which holds the values for BETWEENs/IN and
		 just plain '=' statements  */
	protected JScrollPane ldataPane;

	/** the expression can only be edited as SQL */
	protected boolean m_forceEditMode = false;

	protected HelperListener m_helperListener;

	/** the Escape key listener
	 */
	protected EscapeKeyListener anEscapeKeyListener;

	/** the Action listener
	 */
	protected SymAction lSymAction;

	/** the Item listener
	 */
	protected SymItem lSymItem;

  	/** the window closing listener */
	protected AppCloser m_appCloser;

	static QueryResource bundle = new QueryResource(FilterEditDialog.class);

    private void makeHelperFields()
    {
    	// Three single-line SQL helper fields: two for right-hand values and one for the left-hand
    	// column. The numbers passed to setBehavior are behavior flags whose meaning is kept by
    	// SqlTextPanel.
    	evalue = new SqlTextPanelPlus(1);
    	evalue2 = new SqlTextPanelPlus(1);
    	ecolumnname = new SqlTextPanelPlus(1);

		evalue.setBehavior(512);
		evalue2.setBehavior(512);

    	ecolumnname.setBehavior(2560);
    }

	// constructors, set(), & get() functions

/**
 * Constructor 1. Just pass in the FilterNode model element that you are trying
 * to edit and a pointer to the Query object.  The FilterNode is a node in the
 * Query's FilterList - ie-it is a child of Query.getFilterList().
 *
 * @param   query pointer to the Query object.
 * @param   parentFrame the parent frame of the dialog.
 * @param   nodeModel FilterNode object to that you are trying edit.
 */
	public FilterEditDialog(Query query, Frame parentFrame,
								  FilterNode nodeModel )
	{
		this(query,parentFrame,nodeModel,true);
	}

/**
 * Constructor 2. Just pass in the FilterNode model element that you are trying
 * to edit and a pointer to the Query object.  The FilterNode is a node in the
 * Query's FilterList - ie-it is a child of Query.getFilterList().
 *
 * @param   query pointer to the Query object.
 * @param   parentFrame the parent frame of the dialog.
 * @param   nodeModel FilterNode object to that you are trying edit.
 * @param   asIs if true, then use the FilterNode.getNodeData as the
 * 		initial
 * 		expression.  if false,
 *		take the nodeData's expression and put it on the RHS of a compound expression.
 */
	public FilterEditDialog(Query query, Frame parentFrame,
								  FilterNode nodeModel,
								  boolean asIs)
	{
		super(parentFrame, " ", true);
		setResizable(true);
		m_query = query;
		m_nodeModel = nodeModel;
		m_expression = null;

		// set the default behavior of the close box
		setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);

		if (nodeModel != null)
		{
			m_expression = nodeModel.getNodeData();
		}

		// With no node data, a new expression is built as the column compared by the first valid
		// conditional. This path calls nodeModel.getColumn(), so a null nodeModel cannot reach it
		// without failing.
		if (m_expression == null)
		{
			ExpressionList expressionList = new ExpressionList();
			Expression toAdd;

			toAdd = new ColumnExpression(nodeModel.getColumn());
			expressionList.addElement(toAdd);

			// With no valid conditionals the constructor returns before init(), leaving the dialog
			// with no widgets; the error is only queued on the message handler.
			if (getValidConditionals().size() < 1 )
			{
				m_query.getMessageHandler().addError(bundle,"FilterEditDialog.noValidConditionals.txt");
				return;
			}
			m_expression = new CompoundExpression(getValidConditionals().elementAt(0), expressionList );
			if (!asIs)
				asIs=true;
		}
		else
		{
			// put the existing expression on the right hand side of a compound
			// expression, as long as it's not already a compound expression!
			try
			{
				// Editing works on a clone, so the FilterNode keeps its original expression unless
				// OK stores the result.
				m_expression = (Expression)(m_expression.clone());

				if (!asIs)
				{
					ExpressionList expressionList = new ExpressionList();
					expressionList.addElement(m_expression);

					if (getValidConditionals().size() < 1 )
					{
						m_query.getMessageHandler().addError(bundle,"FilterEditDialog.noValidConditionals.txt");
					}
					else
					{
						m_expression = new CompoundExpression(getValidConditionals().elementAt(0), expressionList );
			 		}
				}
			}
			catch(Throwable e)
			{
				m_query.getMessageHandler().addInternalError(bundle.getString("CommonUI.CloneException.txt")+e);
			}
		}

		//ok at this point, m_expression is a compound expression which represents this exp.

		if (CompoundExpression.isWrappedWithOrIsNull(m_expression,query))
		{
			setExpression(CompoundExpression.unwrapIfHasOrIsNull(m_expression,query));
			setWrapgui(true);
		}
		else
		{
		    setExpression(m_expression);
			setWrapgui(false);
		}

		init();
	}

	/**
	 * Tells the caller whether or not the UI was cancelled or not.
	 *<p>
	 * Caller should check this value if they don't want to
	 * use the object when it had modifications done by the UI.
	 */
	public boolean isReturnActionOK()
	{
		return m_bReturnActionIsOK;
	}

	/** we are truly doing edit mode only */
	private void setForceEdit(boolean val)
	{
		m_forceEditMode = val;
	}

	/** we are truly doing edit mode only */
	private boolean getForceEdit()
	{
		return m_forceEditMode;
	}

	/** set the 'Add null to expression flag */
	private void setWrapgui(boolean newVal)
	{
		m_bIncludeNulls = newVal;
	}

	/** get the 'Add null to expression flag */
	private boolean getWrapgui()
	{
		return m_bIncludeNulls;
	}

	/**
	 * Convenience method to combine getExpression/getWrapgui.
	 *<p>
	 * This is the main way that the calling code should access the
	 * data contained by the UI.
	 * @return if wrapgui flag is on, then
	 * CompoundExpression.wrapWithOrIsNull(getExpression()).
	 */
	private Expression getWrappedExpression()
	{
		// In SQL edit mode the user's text is taken as written, so the include-nulls wrapper is
		// turned off and the text is not wrapped a second time.
		if (isEdited())
			setWrapgui(false);  // in case they asked for nulls to be included.
		   					// but then went to edit mode.

		if (getWrapgui())
		{
			return CompoundExpression.wrapWithOrIsNull(m_expression,m_query);
		}

		return m_expression;
	}

	/**
	 * This is the main way that the calling code should access the
	 * data contained by the UI.
	 * @return the Expression.
	 */
	private Expression getExpression()
	{
		return m_expression;
	}

	/**
	 * This is one way that the calling code should set data into the UI.
	 * Though it is used by the Ctor as well.
	 *
	 * @param expression The initialization value of expression.
	 */
	private void setExpression(Expression expression)
	{
		m_expression = expression;
	}

	/**
	 * @return if the UI is editing an unparsed expression.
	 */
	protected boolean isEdited()
	{
		// Anything that is not a CompoundExpression, or whose current function is of type 64, can
		// only be shown in the SQL editor.
		if (getForceEdit())
			return true;
		if (!(m_expression instanceof CompoundExpression))
			return true;
		CompoundExpression ce = (CompoundExpression)m_expression;
		if (ce.getCurrentFunction().getFunctionType()==64)
			return true;
		return false;
	}

	/**
	 * @return if the UI is showing a compound expression.
	 */
	protected boolean isCompound()
	{
		return !isEdited();
	}

	/** cast the getExpression() to be a "compound expression".
	 *  @return the CompoundExpression.
	 */
	protected CompoundExpression getCompound()
	{
		return (CompoundExpression)m_expression;
	}

	/** cast the getExpression() to be an "unparsed expression".
	 *  @return the UnparsedExpression.
	 */
	protected UnparsedExpression getUnparsed()
	{
		return (UnparsedExpression)m_expression;
	}

	/*
	 * @return the FunctionList that contains the 'conditionals' that are valid
	 * for the UI.
	 * <p>
	 * The FunctionList is created and populated lazily.  It is once populated
	 * it is valid until the UI is disposed.
	 */
	private FunctionList getValidConditionals()
	{
		if (m_validConditionals==null)
		{
			if (m_nodeModel.getColumn()!=null)
			{
				m_validConditionals =
					m_query
					.getDataSourceFunctions()
					.getSubset(null,  // has a column with this name
							 m_nodeModel.getColumn().getDataType(),
							 32768
						  );
				if (!m_nodeModel.getColumn().isNullable())
					m_validConditionals.removeByName("ISNULL");
			}
			else
			{
				m_validConditionals =
					m_query
					.getDataSourceFunctions()
					.getSubsetByReturnType(32768)
					.getSubsetByPrimaryParmType(4095);
			}
		}

		// This runs on every call, not only when the list is first built, so type-64 functions are
		// stripped from the cached list each time. isEdited() treats a current function of type 64
		// as an edited expression, so such functions are kept out of the operator combo box.
		m_validConditionals = m_validConditionals.removeByType(64);
		return m_validConditionals;
	}

	/** get the current conditional going on in the operator box. */
	private Function getCurrentConditional()
	{
		return getCompound().getCurrentFunction();
	}

	private ExpressionList getRHSParameters()
	{
		if (isEdited())
			return new ExpressionList();

		ExpressionList currentParms = getCompound().getParameters();
		ExpressionList x = new ExpressionList(currentParms.size() + 1);

		/*
		 * generate a new expression list that contains all of the parameters
		 * except for the first parameter.
		 */
		for (int i = 1; i < currentParms.size(); i++)
		{
			x.addElement(currentParms.elementAt(i));
		}

		return x;
	}

	/**
	 * @return element 0 from the getCompound().getParameters() list
	 */
	private Expression getLHSParameter()
	{
		Expression retExp = null;

		ExpressionList currentParms = getCompound().getParameters();
		if (currentParms.size()>0)
			retExp = currentParms.elementAt(0);

	    return retExp;
	}

	/**
	 * @return element i+1 from the getCompound().getParameters() list
	 */
	private Expression getRHSParameter(int i)
	{
		Expression retExp = null;

		ExpressionList currentParms = getCompound().getParameters();
		// RHS index i maps to parameter i+1, since parameter 0 is the left-hand side; a missing
		// parameter gives null, not an exception.
		if (currentParms.size()> (i+1))
			retExp = currentParms.elementAt((i+1));

	    return retExp;
	}

	/**
	 * blow away all parameters from 1-infinity and leave the LHS parameter
	 * left as it used to be.
	 */
	private void clearRHSParameters()
	{
		// Parameter 0 is saved before clearParms() and re-added afterwards, so only the right-hand
		// side is removed.
		Expression leftParm = getLHSParameter(); //always parm 0.

		getCompound().clearParms();

		if (leftParm!=null)
			addRHSParameter(leftParm);
	}

	/** Add a parameter to CompoundExpression's parameter list. */
	private void addRHSParameter(Expression e)
	{
		getCompound().addParameter(e);
	}

	/**
	 * sets the conditional combobox to 'newOp'
	 */
	private boolean setCurrentConditional(Function newOp)
	{
		// The model's function changes only when the combo selection actually changes. The return
		// value is false if the combo refused the item, for example because it is not in the valid
		// list.
		if (coperator.getSelectedItem()!=newOp)
		{
			coperator.setSelectedItem(newOp);
			getCompound().setCurrentFunction(newOp);
		}
		return coperator.getSelectedItem() == newOp;
	}

	/** sets the conditional based on 'pressedChar", which is probably just
	 * the first letter of the conditional itself.
	 */
	private void setOperatorForKeyPressed(char pressedChar)
	{
		Function newOp = m_query.getConditionalByShortCut(pressedChar);

		if (newOp != getCurrentConditional() && newOp !=null)
		{
			setCurrentConditional(newOp);
		}
	}

	// the following is the general logic for the Dialog.

  /**
   * releases the listeners and components of the dialog.
   */
	public void dispose()
    {
		// Listeners are removed and fields cleared before super.dispose(), so no handler can run
		// against the released state. Once this returns, the dialog cannot be shown again.
		removeAllListeners();
		removeAll();
   	    super.dispose();
    }

	private void addAllListeners()
	{

		lSymAction = new SymAction();
		bdistinct.addActionListener(lSymAction);
		bOK.addActionListener(lSymAction);
		bcancel.addActionListener(lSymAction);
		bedit.addActionListener(lSymAction);

		lSymItem = new SymItem();
		coperator.addItemListener(lSymItem);

          m_listSelectionListener = new ListSelListener();
		  ldata.addListSelectionListener(m_listSelectionListener);
		cincludenulls.addItemListener(lSymItem);
		cnot.addItemListener(lSymItem);

   	    anEscapeKeyListener = new EscapeKeyListener(this);

   	    coperator.addKeyListener(anEscapeKeyListener);
   	    ldata.addKeyListener(anEscapeKeyListener);
   	    evalue.addKeyListener(anEscapeKeyListener);
   	    evalue.getWidget().addKeyListener(anEscapeKeyListener);
   	    evalue2.addKeyListener(anEscapeKeyListener);
		evalue2.getWidget().addKeyListener(anEscapeKeyListener);
   	    cnot.addKeyListener(anEscapeKeyListener);
   	    cincludenulls.addKeyListener(anEscapeKeyListener);
   	    ecolumnname.addKeyListener(anEscapeKeyListener);
   	    ecolumnname.getWidget().addKeyListener(anEscapeKeyListener);
   	    bOK.addKeyListener(anEscapeKeyListener);
   	    bcancel.addKeyListener(anEscapeKeyListener);
   	    bdistinct.addKeyListener(anEscapeKeyListener);

		m_helperListener = new HelperListener();

   	    evalue.getHelper().addPropertyChangeListener(m_helperListener);
   	    evalue2.getHelper().addPropertyChangeListener(m_helperListener);
   	    ecolumnname.getHelper().addPropertyChangeListener(m_helperListener);

		m_appCloser = new AppCloser(this);
	    addWindowListener(m_appCloser);
	}

	private void removeAllListeners()
	{
		if (m_helperListener != null)
		{
   	    	evalue.getHelper().removePropertyChangeListener(m_helperListener);
   	    	evalue2.getHelper().removePropertyChangeListener(m_helperListener);
   	    	ecolumnname.getHelper().removePropertyChangeListener(m_helperListener);
			m_helperListener = null;
		}

		if (anEscapeKeyListener != null)
		{
	   	    coperator.removeKeyListener(anEscapeKeyListener);
   	    	ldata.removeKeyListener(anEscapeKeyListener);
   	    	evalue.removeKeyListener(anEscapeKeyListener);
	   	    evalue.getWidget().removeKeyListener(anEscapeKeyListener);
    	    evalue2.removeKeyListener(anEscapeKeyListener);
		    evalue2.getWidget().removeKeyListener(anEscapeKeyListener);
   		    cnot.removeKeyListener(anEscapeKeyListener);
   		    cincludenulls.removeKeyListener(anEscapeKeyListener);
   		    ecolumnname.removeKeyListener(anEscapeKeyListener);
	    	ecolumnname.getWidget().removeKeyListener(anEscapeKeyListener);
   		    bOK.removeKeyListener(anEscapeKeyListener);
   		    bcancel.removeKeyListener(anEscapeKeyListener);
   		    bdistinct.removeKeyListener(anEscapeKeyListener);
			anEscapeKeyListener = null;
		}

		if (lSymAction != null)
		{
			bdistinct.removeActionListener(lSymAction);
			bOK.removeActionListener(lSymAction);
			bcancel.removeActionListener(lSymAction);
			bedit.removeActionListener(lSymAction);
			lSymAction = null;
		}

		if (lSymItem != null)
		{
        	coperator.removeItemListener(lSymItem);
        	cincludenulls.removeItemListener(lSymItem);
        	cnot.removeItemListener(lSymItem);
        	lSymItem = null;
		}

		if (m_appCloser != null)
		{
		    removeWindowListener(m_appCloser);
			m_appCloser = null;
		}

		if (expressionEditorPanel != null)
		{
			expressionEditorPanel.removeAllListeners();
			this.getContentPane().remove(expressionEditorPanel);
			expressionEditorPanel = null;
		}

		m_query=null;
		m_nodeModel=null;
				m_expression = null;
		panelRHSWidgets = null;
		bedit = null;
		bdistinct =null;
		bhelp = null;
		cnot = null;
		cincludenulls = null;
		ldata = null;
		evalue = null;
		evalue2 = null;
		bOK = null;
		ecolumnname = null;
		edummy = null;
		bcancel = null;
		coperator = null;
		ldataPane = null;
	}

	/**
	 * guts of the gui: creates and lays out the widgets, then configures
	 * them for the expression.
	 */
    private synchronized void init()
    {
		GridBagConstraints gbc;

		m_query.enableHelpKey(getContentPane(), "Dialog.FilterEdit");

		setVisible(false);
		// The base size is 440 by 295 plus the window insets. SQL edit mode grows it by
		// editGrowthAmountX by editGrowthAmountY, which is 250 by 60.
		setSize(getInsets().left + getInsets().right + 440, getInsets().top + getInsets().bottom + 295);
		GridBagLayout gridBagLayout = new GridBagLayout();
		getContentPane().setLayout(gridBagLayout);

		makeHelperFields();

        ecolumnname.clearBehavior(16);
		ecolumnname.setBehavior(2048);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(14, 5, 5, 5);
		gridBagLayout.setConstraints(ecolumnname, gbc);
		getContentPane().add(ecolumnname);

        cnot = new JCheckBox(bundle.getString("FilterEditDialog.notCheckBoxLabel.txt"));
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 10, 5, -4);
		gbc.anchor = GridBagConstraints.EAST;
		gridBagLayout.setConstraints(cnot, gbc);
		getContentPane().add(cnot);

		coperator = new JComboBox();
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(3, 4, 4, 4);
		gridBagLayout.setConstraints(coperator, gbc);
		getContentPane().add(coperator);
		coperator.setRenderer(new MyComboRenderer(this));

		panelRHSWidgets = new JPanel();
		GridBagLayout rhsLayout = new GridBagLayout();
		panelRHSWidgets.setLayout(rhsLayout);

        // gridbagconstraints for evalue's component in rhs panel
		evalue.clearBehavior(16);
		GridBagConstraints evalue1gbc = new GridBagConstraints();
		evalue1gbc.gridx = 0;
		evalue1gbc.gridy = 0;
		evalue1gbc.anchor = GridBagConstraints.WEST;
		evalue1gbc.weighty = 1.0;
		evalue1gbc.weightx = 1.0;
		evalue1gbc.fill = GridBagConstraints.BOTH;
		rhsLayout.setConstraints(evalue, evalue1gbc);
		panelRHSWidgets.add(evalue);

		evalue2.clearBehavior(16);
        // gridbagconstraints for evalue2's component in rhs panel
		GridBagConstraints evalue2gbc = new GridBagConstraints();
		evalue2gbc.gridx = 1;
		evalue2gbc.gridy = 0;
		evalue2gbc.weightx =1.0;
		evalue2gbc.weighty=1.0;
		evalue2gbc.anchor = GridBagConstraints.EAST;
		evalue2gbc.fill = GridBagConstraints.BOTH;
		rhsLayout.setConstraints(evalue2, evalue2gbc);
		panelRHSWidgets.add(evalue2);
		// invisible by default

		evalue2.setVisible(false);

		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 10, 5);
		gridBagLayout.setConstraints(panelRHSWidgets, gbc);
		getContentPane().add(panelRHSWidgets);

		bdistinct = new JButton();
		bdistinct.setActionCommand("button");
		bdistinct.setText(bundle.getString("FilterEditDialog.distinctValuesButtonLabel.txt"));
		bdistinct.setToolTipText(bundle.getString("FilterEditDialog.DistinctValuesTooltip.txt"));
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 14, 5, 5);
		gridBagLayout.setConstraints(bdistinct, gbc);
		getContentPane().add(bdistinct);

		ldata = new JList();
		ldata.setModel( new DefaultListModel());
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.gridwidth = 4;
		gbc.gridheight = 5;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 5, 5);

		ldataPane = new JScrollPane(ldata,
									JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        WindowUtil.fixupJScrollPane(ldataPane);
		gridBagLayout.setConstraints(ldataPane, gbc);
		getContentPane().add(ldataPane);


		bedit = new JButton();
		bedit.setActionCommand("button");
		bedit.setText(bundle.getString("FilterEditDialog.editSQLButtonLabel.txt"));
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 14, 5, 5);
		gridBagLayout.setConstraints(bedit, gbc);
		getContentPane().add(bedit);

		edummy = new JLabel(" ", SwingConstants.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(16, 5, 5, 5);
		gridBagLayout.setConstraints(edummy, gbc);
		edummy.setEnabled(false);
		getContentPane().add(edummy);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 4;
		gbc.gridheight = 8;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(4, 5, 5, 5);

		//expressionEditorPanel is inited to unparsed so that there is all the extra
		// goodies in the expression editor

		expressionEditorPanel = new ExpressionEditPanel(new UnparsedExpression(""),m_query);
		gridBagLayout.setConstraints(expressionEditorPanel, gbc);
		expressionEditorPanel.setVisible(false);
		getContentPane().add(expressionEditorPanel);

		cincludenulls = new JCheckBox(bundle.getString("FilterEditDialog.includeNullsCheckBoxLabel.txt"));
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 8;
		gbc.gridwidth = 6;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 10, 5);
		gridBagLayout.setConstraints(cincludenulls, gbc);
		getContentPane().add(cincludenulls);

		bOK = new JButton();
		bOK.setActionCommand("button");
		bOK.setText(bundle.getString("Common.OK.txt"));
		gbc = new GridBagConstraints();
		gbc.gridx = 6;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(14, 5, 5, 14);
		gridBagLayout.setConstraints(bOK, gbc);
		getContentPane().add(bOK);

		bcancel = new JButton();
		bcancel.setActionCommand("button");
		bcancel.setText(bundle.getString("Common.Cancel.txt"));
		gbc = new GridBagConstraints();
		gbc.gridx = 6;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 14);
		gridBagLayout.setConstraints(bcancel, gbc);
		getContentPane().add(bcancel);

        bhelp = new JButton();
        boolean bHelpIsAvailable = m_query.enableHelpButton(bhelp, "Dialog.FilterEdit");
        if (bHelpIsAvailable)
        {
			bhelp.setText(bundle.getString("Common.Help.txt"));
			gbc = new GridBagConstraints();
			gbc.gridx = 6;
			gbc.gridy = 2;
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(5, 5, 5, 14);
			gridBagLayout.setConstraints(bhelp, gbc);
			getContentPane().add(bhelp);
        }
        else
            bhelp = null;

		// set the data to the gui values
        setTitle("");
		// Widgets are configured for the expression before any listeners are attached, so setting
		// them up fires no model updates.
		configureWindow();

        setTitle(bundle.getString("FilterEditDialog.Title.txt"));

		addAllListeners();

		evalue.getWidget().requestDefaultFocus();
		evalue.getWidget().requestFocus();
    }
    /**
     * Configures the window based on the expression.
     *<p>
     * This method must be public!
     */
    public void configureWindow()
    {
		if (isCompound())
		{
			// attach the helpers to parameters 0, 1 and 2
			ecolumnname.setParentExpression((CompoundExpression)m_expression,0,m_query);
			evalue.setParentExpression((CompoundExpression)m_expression,1,m_query);
			evalue2.setParentExpression((CompoundExpression)m_expression,2,m_query);

			ecolumnname.attachToParent();

			// populate the conditional combo box

			FunctionList condList =getValidConditionals();

			//now condList has the actual data, lets sort it and place IN right after =.

			condList.sortByName();

			try
			{
				// Moves IN so it sits directly after = in the name-sorted list. If either function
				// is missing, elementAt(0) throws and the sorted order is kept as it is.
				Function equalsFun = condList.getSubsetByName("=").elementAt(0);
				Function inFun = condList.getSubsetByName("IN").elementAt(0);

				int equalsIndex = condList.indexOf(equalsFun);
				int inIndex = condList.indexOf(inFun);

				if ((equalsIndex + 1 != inIndex))
				{
					condList.removeElementAt(inIndex);
					condList.insertElementAt(inFun, equalsIndex + 1);
				}
			}
			catch(Throwable t)
			{
				//swallow the throwable - at the worst IN is not placed
				//right after =
			}

			for (int index=0; index < condList.size();index++)
				coperator.addItem(condList.elementAt(index));

			// If the expression's current function is not one of the listed conditionals, the
			// combo cannot show it, so the dialog falls back to SQL-only editing.
			boolean success = setCurrentConditional(getCompound().getCurrentFunction());
			if (success)
			{
				setForceEdit(false);
				int numMaxParmDefs =((CompoundExpression)m_expression).getCurrentFunction().getMaxParmDefs();

				// A value already present for parameter 1 is bound to the first field. The second
				// field is bound only for functions with more than two parameter definitions whose
				// first value is not a comma list, as with BETWEEN.
				if ((getRHSParameter(0) != null) &&
						numMaxParmDefs >= 2
				   )
				{
					evalue.attachToParent();

					if (!evalue.isCommaList() && numMaxParmDefs >2)
						evalue2.attachToParent();
				}
				else
				if (numMaxParmDefs < 2 )
				{
					conditionOneParmOnly();
				}
				else
				{
					// With no value yet, the first field is seeded with a template for the
					// column's expected type, and a format example is shown as its tooltip when
					// one exists.
					int expType = ecolumnname.getExpectedType();

					evalue.setExpectedType(expType);

					//prime the edit with the correct template for it!
					String primeContents =
						 new FunctionParameter("","",expType)
						 .generateTemplate()
						 .toString();

					evalue.setExpression(new UnparsedExpression(primeContents));

					String tooltip = m_query.getSqlLogic().getFormatExample(expType);
					if (tooltip!=null)
					{
						evalue.getWidget().setToolTipText(tooltip);
					}
				}
			}
			else
			{
				// this is the old Unparsed expression pathway
				setForceEdit(true);
			}
		}

		if (isEdited())
		{
			tweakForEditOnlyDisplay();
			displayEditedExpression();
		}
		else
		{
			displayCompoundExpression();
		}
		m_bWindowMapped = true;
    }

	/**
	 * Tweaks the display for editing the expression as SQL only: hides the
	 * compound widgets and grows the window.
	 *<p>
	 * This method should only be called as part of configureWindow
	 */
	private void tweakForEditOnlyDisplay()
	{
		bdistinct.setVisible(false);
		edummy.setVisible(false);

		GridBagLayout g = (GridBagLayout)getContentPane().getLayout();
		GridBagConstraints con = g.getConstraints(expressionEditorPanel);
		con.insets.left = 14;  //works out better if the frame is set to this.
		g.setConstraints(expressionEditorPanel,con);

		Dimension d = getSize();

		setSize(d.width + editGrowthAmountX, d.height + editGrowthAmountY);

	}

	/**
	 * Takes care of wiping out all parm editing widgets from the screen.
	 *<p>
	 * Used when the current conditional takes one parameter only.
	 */
	private void conditionOneParmOnly()
	{
		evalue.setVisible(false);
		bdistinct.setVisible(false);
		ldataPane.setVisible(false);
		conditionThirdParmWidget(false);
	}

	/**
	 * Takes care of the NOT gui. If it's applicable, shows and uses the NOT
	 * gui option.
	 */
	private void conditionNOTGuiOption()
	{
		if (isCompound() && getCompound().isNOTable())
		{
			cnot.setSelected(((CompoundExpression)m_expression).isLogicalNegation());
		    cnot.setVisible(true);
		}
		else
		{
			cnot.setVisible(false);
			cnot.setSelected(false);
			if (isCompound())
				getCompound().setLogicalNegation(false);
		}
	}

	/**
	 * Takes care of the Include null flag.  If it's applicable, shows and uses the flag.
	 */
	private void conditionAddNullGuiOption()
	{
		if (getCompound().canNullsBeIncluded())
		{
			cincludenulls.setSelected(getWrapgui());
			cincludenulls.setVisible(true);
		}
		else
		{
			setWrapgui(false);
			cincludenulls.setVisible(false);
			cincludenulls.setSelected(getWrapgui());
		}
	}

	/**
	 * Takes care of updating the various widgets currently being for a compound
	 * expression.
	 *
	 * This method should only be called when setExpression has a CompoundExpression
	 * to show.
	 */
	private void displayCompoundExpression()
	{
		WindowUtil.busyOn(this);
		try
		{
			// cache the configuration setting for distinct values queries
			if (querySupportsDistinctValsQueries == -1) {
				boolean drproperty = QueryConfiguration.getConfigurationBoolean("Queries.DistinctValues.Enabled.notrans",true);
				if (drproperty) {
					querySupportsDistinctValsQueries = 1;
				} else {
					querySupportsDistinctValsQueries = 0;
				}
			}
			boolean enableDistinctValues = true;
			if (querySupportsDistinctValsQueries == 0) {
				enableDistinctValues = false;
			}
			m_distinctValuesButtonVisible = enableDistinctValues;
			// The button is shown according to the configuration, but enabled only when the
			// left-hand side is a column that supports distinct values and the dialog is not in
			// SQL edit mode.
			enableDistinctValues = shouldEnableDistinctVals();
			bedit.setText(bundle.getString("FilterEditDialog.editSQLButtonLabel.txt"));
			bdistinct.setVisible(m_distinctValuesButtonVisible);
			bdistinct.setEnabled(enableDistinctValues);
			setCurrentConditional(getCompound().getCurrentFunction());
			coperator.setVisible(true);
			panelRHSWidgets.setVisible(true);
			evalue.setVisible(true);
			ecolumnname.setVisible(true);
			conditionNOTGuiOption();
			conditionAddNullGuiOption();
			ldataPane.setVisible(true);
			expressionEditorPanel.setVisible(false);
			m_editMode = false;

			evalue.getWidget().requestFocus();
			updateGUI();
		}
		catch(Throwable t)
		{
			WindowUtil.busyOff(this);
			m_query.getMessageHandler().addInternalError(t);
		}
		WindowUtil.busyOff(this);
	}

	/**
	 * Takes care of updating the various widgets to display an unparsed
	 * expression.
	 */
	private void displayEditedExpression()
	{
		WindowUtil.busyOn(this);

		try
		{
			bedit.setText(bundle.getString("FilterEditDialog.cancelEditSQLButtonLabel.txt"));
			bdistinct.setEnabled(false);
			panelRHSWidgets.setVisible(false);
			coperator.setVisible(false);
			ldataPane.setVisible(false);
			cnot.setVisible(false);
			cincludenulls.setVisible(false);
			ecolumnname.setVisible(false);

			// The SQL text is generated from the wrapped expression, so an include-nulls choice
			// shows up as SQL text when switching into edit mode.
			m_sSQLBeforeEdit = getWrappedExpression().
						    generateSQL(m_query.getSqlLogic(),	 ecolumnname.hasBehavior(2048) ?
						   	2 :
						   	1
					);

			expressionEditorPanel.setText(m_sSQLBeforeEdit);
			expressionEditorPanel.setVisible(true);
			//can't switch out of edit mode from edit only mode
			if (isEdited())
				bedit.setVisible(false);

			m_editMode = true;
			updateGUI();
		}
		catch(Throwable t)
		{
			WindowUtil.busyOff(this);
			m_query.getMessageHandler().addInternalError(t);
		}
		WindowUtil.busyOff(this);
	}

	/**
	 * Create the "distinct values query" (list of values in table), and populate
	 * the list,
	 * so that the user can choose.
	 */
	private void displayDistinctValues()
	{
		bdistinct.setEnabled(false);
		ldata.setEnabled(false);
		ldata.setBackground(SystemColor.window);
		WindowUtil.busyOn(this);

		try
		{
			((DefaultListModel)(ldata.getModel())).clear();
			// update the list box with current data

			// use the real expression, not the display string to find
			// distinct values.
			ColumnExpression ce =(ColumnExpression)(ecolumnname.getExpression());

			// The returned Vector is cast to String elements, so any other element type fails in
			// the loop and is reported as an internal error.
			Vector vData =
				(Vector) new DataBaseUIRequest(m_query,this,
				bundle.getString("FilterEditDialog.gettingDistinctValues.txt"))
				.exec(ce,"getDistinctValues");

			checkForErrors();

			if (vData!=null)
			{
				for(Enumeration e = vData.elements(); e.hasMoreElements();)
				{
					String elementToAdd = (String)e.nextElement();

					// Blank or all-space values are wrapped in single quotes so they show as a
					// visible entry in the list.
					if (elementToAdd.trim().length()==0)
						elementToAdd = "'"+elementToAdd+"'";
						//ok add single quotes around empty stuff

					((DefaultListModel)(ldata.getModel())).addElement(elementToAdd);
				}
				updateListSelections();
				ldata.setEnabled(true);
				bdistinct.setEnabled(true);
			}
		}
		catch(Throwable t)
		{
			WindowUtil.busyOff(this);
			m_query.getMessageHandler().addInternalError(t);
		}
		WindowUtil.busyOff(this);
	}

	/** updates the list selections for a set of expressions */
	private void updateListSelections()
	{
		// The listener is detached while selections are rebuilt from the model, so programmatic
		// selection changes are not written back into the expression as user edits.
		if (m_listSelectionListener != null)
		  ldata.removeListSelectionListener(m_listSelectionListener);

		//update the list box selections with current values
		ExpressionList parameterList = getRHSParameters();
		clearListSels();

		for (int index=0; index<parameterList.size(); index++)
		{
			// find the list model entry and
			// select it if it is not already selected.

			Expression parameter = parameterList.elementAt(index);

			// Scans from the end and selects only the first unselected match, so duplicate
			// parameters each claim a different list row instead of all landing on the same one.
			for(int i =ldata.getModel().getSize()-1;i>=0;i--)
			{
				if (parameter != null && parameter.getDisplayString().
					equals(ldata.getModel().getElementAt(i).toString().trim()))
				{
					if (! ldata.isSelectedIndex(i))
					{
						ldata.addSelectionInterval(i,i);
						break;
					}
				}
			}
		}

		if (m_listSelectionListener != null)
		  ldata.addListSelectionListener(m_listSelectionListener);
	}

    /**
	* updates all the widgets to reflect a new display of an new expression
	*/
	private void updateGUI()
	{
		if (isCompound())
		{
			// Functions whose second parameter takes a comma list allow several selected values;
			// those with a single parameter definition drop all right-hand parameters; the rest
			// allow one selection and show the second field only for three parameter definitions.
			if (getCurrentConditional().getMaxParms() > 1 &&
				getCurrentConditional().getParmDef(1).isCommaList()
		    )
		    {
		    	//can select multiple entries
				ldata.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				conditionThirdParmWidget(false);

		    }
			//if we had 1 or less then 2 parms.
		    else
		    if (getCurrentConditional().getMaxParmDefs()==1)
		    {
		    	conditionOneParmOnly();
		    	clearRHSParameters();
		    }
		    else
		    {
		    	//can select 1 entry only
		    	clearListSels();
				ldata.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				if (getCurrentConditional().getMaxParmDefs()==3)
					conditionThirdParmWidget(true);
				else
			    	conditionThirdParmWidget(false);
		    }
		   }


	    updateListSelections();
	    validate();
	}

	/** clear out all the selections */
	private void clearListSels()
	{
		ldata.clearSelection();
	}

	/** manages changes to the operator - ensures the conditions stay clean/compile proper */
	void coperator_ItemStateChanged(ItemEvent event)
    {
		// Each combo change also fires a DESELECTED event for the old item, which is skipped here
		// so the change is handled only once.
		if (event.getStateChange()==ItemEvent.DESELECTED)
			return;
		Function previousOp = getCurrentConditional();
		Function newOp = (Function) event.getItem();

		if (previousOp == newOp)	return;

		getCompound().setCurrentFunction(newOp);

		// Parameters the new operator cannot take are removed before the display is rebuilt, so
		// stale values do not carry over.
		nukeLeftOverExpressions();
		evalue.recomputeDisplay();
		evalue2.recomputeDisplay();

    	displayCompoundExpression();
	}

	/**
	 * Removes the parameters beyond the current conditional's "MaxParms"
	 * count, so only that many are kept when you switch from conditional
	 * to conditional.
	 */
	void nukeLeftOverExpressions()
	{
		int numMaxParms = getCompound().getCurrentFunction().getMaxParms();
		ExpressionList currentParms = getCompound().getParameters();
		int i = numMaxParms;

		// Drops trailing parameters until only getMaxParms() remain; the index stays fixed at
		// numMaxParms because each removal shifts the next surplus element into that slot.
		// Example: 4 parameters and a max of 2 removes index 2 twice, leaving parameters 0 and 1.
		while (i < currentParms.size())
		{
			currentParms.removeElementAt(numMaxParms);
		}
	}

	private void textArea1_TextValueChanged()
    {
    }

	/**
	 * manages changes in content for the two between fields
	 */
	void manageBetweenFieldValues( Expression newExp )
	{
		// Used for three-parameter functions. When both fields are replaceable, the newest pick
		// goes first and the earlier pick moves to the second field. When neither is, the window
		// slides: the second value moves to the first field and the new value becomes the second.
		if (evalue.isContentReplaceable() && evalue2.isContentReplaceable())
		{
			// shift the first value to the second field
			evalue2.setExpression(evalue.getExpression());
			evalue.setExpression(newExp);
		}
		else
		if (evalue.isContentReplaceable())
			evalue.setExpression(newExp);
	    else
		if (evalue2.isContentReplaceable())
		   evalue2.setExpression(newExp);
        else
        {
			Expression newLeft =evalue2.getExpression();
			evalue.setExpression(newLeft);
			evalue2.setExpression(newExp);
        }
    }

	/** distinct values query button has been pressed.  Do it, now. */
	void bdistinct_Action(ActionEvent event)
    {
    	displayDistinctValues();
    }

	private void conditionThirdParmWidget(boolean yesorno)
	{
		m_thirdParmVisible = yesorno;

		if (yesorno)
		{
			evalue2.setVisible(true);
			evalue2.attachToParent();
			evalue.recomputeDisplay();
			validate();
		}
		else
		{
			// The second field is detached only if it is on screen, so a field that was never
			// shown is not detached again.
			if (evalue2.isShowing())
			{
				evalue2.setVisible(false);
				evalue2.detachFromParent();
			}
			validate();
			evalue.recomputeDisplay();
		}
	}

	/** Ok button pressed.  Store the expression and close the dialog. */
	void bOK_Action(ActionEvent event)
	{
    	// Any queued errors are shown and stop the OK action before anything is stored.
    	if (checkForErrors()) return;

		m_bReturnActionIsOK = true;

		// The FilterNode is updated only on a successful OK; Cancel and closing the window leave
		// it unchanged.
		if (m_editMode)
		{
			setExpression(expressionEditorPanel.getExpression());
			m_nodeModel.setNodeData( getWrappedExpression() );
			dispose();
		}
		else
     	if (getCompound().isValid(m_query))
		{
			m_nodeModel.setNodeData( getWrappedExpression() );
			dispose();
		}
		else
		{
			// An invalid compound expression keeps the dialog open and shows the error at once.
			m_bReturnActionIsOK = false;
   	    	m_query.getMessageHandler().addError(bundle,"FilterEditDialog.invalidExpr.txt");
		   	checkForErrors();
		}
	}

	/** Cancel button pressed */
	void bcancel_Action(ActionEvent event)
	{
		dispose();
	}

	/** edit button pressed - mode switch */
	void bedit_Action(ActionEvent event)
	{
		// The size change is applied before the mode changes, and undone by the same amounts when
		// switching back, so toggling twice returns to the original size.
		Dimension d = getSize(); //attempt to straddle both directions of resize

		if (!m_editMode)
		{
			setSize(d.width + editGrowthAmountX, d.height + editGrowthAmountY);

			displayEditedExpression();
			this.invalidate();
			doLayout();
		}
		else
		{
			setSize(d.width - editGrowthAmountX, d.height - editGrowthAmountY);

			displayCompoundExpression();
			this.invalidate();
			doLayout();
		}

		fixPositionOnScreen();
    }

	/*
	 * really be safe, and make sure this window always fits on the screen
	 */
	protected void fixPositionOnScreen()
    {
		// Moves the window left and up by however far it overhangs the right or bottom screen
		// edge. It is not moved when it already fits or only overhangs the top or left.
		Point myLoc = getLocationOnScreen();
		Dimension screenSize = getToolkit().getScreenSize();
		Point myNewLoc = new Point(myLoc);
		Dimension mySize = getSize();
		int myXextent = myLoc.x + mySize.width;
		int myYextent = myLoc.y + mySize.height;

		if (myXextent > screenSize.width)
			myNewLoc.x -= (myXextent - screenSize.width);

		if (myYextent > screenSize.height)
			myNewLoc.y -= (myYextent - screenSize.height);

		if (!(myLoc.equals(myNewLoc)))
			setLocation(myNewLoc);
	}

  	/**
   	* checks for errors.  handles displaying all previous errors, and resetting the
   	* top level messageHandler's errors
   	* @return true if there were errors to display
   	*/
	public boolean checkForErrors()
    {
    	// return new boolean result
        if (MessageUtil.displayMessagesAndCheckForErrors(m_query.getMessageHandler()))
        	return true;
        else
        	return false;
	}

	static final int VALUE_REMOVED=1;
	static final int VALUE_ADDED=2;

	/**
	 * updates the model that tracks the list box state
	 */
	void mapListSelectionChangesToModel(int action, Expression newExp )
	{
    	if (action==VALUE_REMOVED)
    	{
    		evalue.deleteExpression(newExp);
    	}
	    else
	    if (!evalue.isCommaList())
		{
			if (m_thirdParmVisible)
				manageBetweenFieldValues(newExp);
			else
	    		evalue.setExpression(newExp);
	    }
	    else
	    {
            // add the value to the comma list
	    	evalue.addExpressionToCurrentText(newExp);
	    }
	}

	/** figures out if the distinct values query should be enabled or not */
	boolean shouldEnableDistinctVals()
	{
		boolean enableIt;

		if (m_editMode)
			enableIt = false;
		else
		if (!(ecolumnname.getExpression() instanceof ColumnExpression))
			enableIt = false;
		else
			enableIt=((ColumnExpression)ecolumnname.getExpression()).supportsDistinctValues();

        return enableIt;
	}

	static class MyComboRenderer extends JLabel implements ListCellRenderer
	{
		private final FilterEditDialog dialog;

  		public MyComboRenderer(FilterEditDialog dialog)
     	{
	        this.dialog = dialog;
	        setOpaque(true);
	        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	    }

    	public Component
        getListCellRendererComponent(JList list,
                                     Object value,
                                     int index,
                                     boolean isSelected,
                                     boolean cellHasFocus)
    	{
            setText(((Function)value).getNiceFunctionName());
            setBackground(isSelected ?
                          SystemColor.textHighlight :
                          SystemColor.window);
            setForeground(isSelected ?
                          SystemColor.textHighlightText:
                          SystemColor.textText);
            return this;
        }
    }

	/**
 	* Listens for expression changes in the SQL text helpers
 	*/
	public class HelperListener implements PropertyChangeListener
	{
	    public void propertyChange(PropertyChangeEvent e)
    	{
    		String prop = e.getPropertyName();

    		if (prop.equals("HelperExpressionChanged"))
    		{
    			updateListSelections();
    		    bdistinct.setEnabled(shouldEnableDistinctVals());
    		}
		}
	}

	class ListSelListener implements ListSelectionListener
	{
		private boolean valIn(int val, int[] arr)
	    {
    		if (arr==null)	return false;

			for (int i=0; i<arr.length;i++)
			if (arr[i] == val)
				return true;

			return false;
		}

		public void valueChanged(ListSelectionEvent event)
		{
			if (event.getValueIsAdjusting()) return;

			// Guards against re-entry: updateGUI() below changes list selections, and the
			// resulting events must not be handled again as user choices.
			if (processingValueChanges) return;

			// The flag is reset only on a normal finish. An exception thrown before the reset
			// leaves it set, and later selection events are then ignored.
			processingValueChanges = true;

            boolean deletedValue = false;
			int[] currentSels =	ldata.getSelectedIndices();

	  		ExpressionList parms = ((CompoundExpression)m_expression).getParameters();

			Vector realPrevSels = new Vector();
			DefaultListModel mod = ((DefaultListModel)(ldata.getModel()));

    		// Rebuilds the previous selection from the model's parameters, not from the list
    		// widget, starting at 1 because parameter 0 is the left-hand column. A parameter whose
    		// text matches several list entries adds every matching index.
    		for(int i =1;i<parms.size();i++)
	    		for(int j=0; j<mod.getSize(); j++)
        			if  (parms.elementAt(i) != null &&
        				 parms.elementAt(i).toString().equals(mod.elementAt(j).toString())
							)
						realPrevSels.addElement(new Integer(j));

			int[] previousSels = new int[realPrevSels.size()];

			for(int k=0;k<realPrevSels.size();k++)
	            previousSels[k] = ((Integer)(realPrevSels.elementAt(k))).intValue();

			for (int i =0; i<previousSels.length; i++)
			{
				if (valIn(previousSels[i], currentSels) == false)
				{

                    // Removed values are built with the column's data type, but added values use
                    // the helper's expected type.
                    mapListSelectionChangesToModel(
								   VALUE_REMOVED,
        			  			   new ConstantExpression(
					  					ldata.getModel().getElementAt(previousSels[i]).toString(),//display string
					  					m_nodeModel.getColumn().getDataType()
        				  				)
        			  	);
        			deletedValue=true;
				}
            }

			for (int i =0; i < currentSels.length; i++)
			{
				if (valIn(currentSels[i], previousSels) == false)
				{
					mapListSelectionChangesToModel(
								   VALUE_ADDED,
        				  		   new ConstantExpression(
					  				ldata.getModel().getElementAt(currentSels[i]).toString(), //display string
					  				ecolumnname.getHelper().getExpectedType()
        				       					 )
                                  );
				}
			}

            if (deletedValue)
            	evalue.recomputeDisplay();

			updateGUI();
			processingValueChanges =false;
		}
	}

	/**
 	*	listens for key events: Escape cancels, Enter confirms.
 	*/
	static class EscapeKeyListener extends KeyAdapter
	{
 		private final FilterEditDialog dialog;

		EscapeKeyListener(FilterEditDialog dialog)
   		{
   			this.dialog = dialog;
   		}
		/**
		 * When a listened event occurs, respond to it.
	 	 */
		public void keyTyped(KeyEvent event)
	 	{
		    // keyTyped compares characters, which works because the VK_ESCAPE and VK_ENTER codes
		    // equal the ESC and LF character values.
		    if (event.getKeyChar()== java.awt.event.KeyEvent.VK_ESCAPE)
    		{
       			dialog.bcancel_Action(null);
				return;
			}
   			else
   	        if (event.getKeyChar()==java.awt.event.KeyEvent.VK_ENTER)
   			{
  	     		// Enter in the operator combo box is ignored here, so selecting from its list does
  	     		// not also close the dialog.
  	     		if (event.getSource()==dialog.coperator)
                	return;
             	dialog.bOK_Action(null);
	    	}
    	}
	}

  	/**
 	*	Listens for the window closing and cancels the dialog.
 	*/
	protected static class AppCloser extends WindowAdapter
	{
  		private final FilterEditDialog dialog;

  		protected AppCloser(FilterEditDialog dialog)
  		{
  			this.dialog = dialog;
  		}

		public void windowClosing(WindowEvent e)
		{
			dialog.bcancel_Action(null);
		}
  	}

	/**
 	*	class SymItem. Listens for item events.
 	*/
	class SymItem implements ItemListener
	{
		public void itemStateChanged(ItemEvent event)
		{
			Object object = event.getSource();
			if (object == FilterEditDialog.this.coperator)
				FilterEditDialog.this.coperator_ItemStateChanged(event);
			else
			if (object == FilterEditDialog.this.cnot)
				FilterEditDialog.this.getCompound().setLogicalNegation(FilterEditDialog.this.cnot.isSelected());
			else
			if (object == FilterEditDialog.this.cincludenulls)
				FilterEditDialog.this.setWrapgui(FilterEditDialog.this.cincludenulls.isSelected());
		}
	}

  	/**
 	*	class SymAction. Listens for action events.
 	*/
	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();

			if (object == FilterEditDialog.this.bdistinct)
				FilterEditDialog.this.bdistinct_Action(event);
			else
			if (object == FilterEditDialog.this.evalue) //enter already XLated to button
				FilterEditDialog.this.bOK_Action(event);
			else
			if (object == FilterEditDialog.this.ecolumnname) //enter already XLated to button
				FilterEditDialog.this.bOK_Action(event);
			else
            if (object == FilterEditDialog.this.bOK)
				FilterEditDialog.this.bOK_Action(event);
			else
			if (object == FilterEditDialog.this.bcancel)
				FilterEditDialog.this.bcancel_Action(event);
			else
			if (object == FilterEditDialog.this.bedit)
				FilterEditDialog.this.bedit_Action(event);
		}
	}
}
