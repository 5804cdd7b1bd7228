/*
 * Builds a Swing editor for one expression: a split pane whose upper half holds a text panel plus
 * buttons for +, -, *, /, ||, parentheses and quoting, and whose lower half holds a tab panel
 * built from the text panel's helper. The constructor edits a clone of the incoming expression and
 * keeps the original in m_expBeforeEdit. Button clicks go through SymAction to bOperator_Action,
 * which either rewrites the parsed expression tree or splices text into the widget. Key releases,
 * mouse releases and focus gains call setUpWindow to re-enable the operator buttons that fit the
 * current selection, and removeAllListeners detaches everything and nulls the components.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionConstants;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.ConstantExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ExpressionConstants;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.text.JTextComponent;

public class ExpressionEditPanel extends FlatSplitPane implements PropertyChangeListener, ExpressionConstants,
		FunctionConstants, SqlTextHelperConstants {
	/**
	 * The expression being displayed.
	 */
	protected SqlTextPanel expressionBeingBuilt;

	/**
	 * The button panels associated with the expression panel.
	 */
	protected ButtonBar toolBarPanel1;

	protected javax.swing.JButton bPlus;

	protected javax.swing.JButton bMinus;

	protected javax.swing.JButton bTimes;

	protected javax.swing.JButton bDivide;

	protected javax.swing.JButton bConcat;

	protected javax.swing.JButton bParenIt;

	protected javax.swing.JButton bQuoteIt;

	protected javax.swing.JButton bFunction;

	protected javax.swing.JButton bColumn;

	/**
	 * Expression saved so you can revert back.
	 */
	protected Expression m_expBeforeEdit;

	/**
	 * The query to use as the data source for this model.
	 */
	protected Query m_query;

	/**
	 * The tabber containing the function builder, constants, etc.
	 */
	protected ExpressionEditTabPanel tabber;

	protected javax.swing.JPanel topPanel;

	protected javax.swing.JPanel bottomPanel;

	/**
	 * Cleared by the first focusGained, so the caret is moved to the end of the text only once per
	 * panel.
	 */
	protected boolean m_firstTime = true;

	protected SymAction m_aList;

	protected ExpBuildKey m_aKeyListener;

	protected ExpBuildMouse m_aMouseListener;

	protected ExpBuildFocus m_aFocusListener;

	protected static QueryResource bundle = new QueryResource(ExpressionEditPanel.class);

	public static final int TAB_SPLITTER_INITIAL_LOCATION = 160;

	/**
	 * Builds the panel from the helper's expression and query. It then copies behavior flag 1024
	 * onto the new text panel only when the helper has it, and redraws so that flag takes effect
	 * on the display.
	 */
	public ExpressionEditPanel(SqlTextHelper m_callingHelper) {
		this(m_callingHelper.getExpression(), m_callingHelper.getQuery());
		if (m_callingHelper.hasBehavior(1024)) {
			expressionBeingBuilt.setBehavior(1024);
		}
		expressionBeingBuilt.recomputeDisplay();
	}

	public ExpressionEditPanel(Expression initialExpression, Query query) {
		super(2, -8, -8);
		m_expBeforeEdit = initialExpression;
		m_query = query;
		// The top panel holds the expression text and the operator buttons,
		// the bottom panel holds the tabber.
		topPanel = new javax.swing.JPanel();
		GridBagLayout topGridBagLayout = new GridBagLayout();
		topPanel.setLayout(topGridBagLayout);
		bottomPanel = new javax.swing.JPanel();
		bottomPanel.setLayout(new BorderLayout(0, 0));
		getSplitter().setTopComponent(topPanel);
		getSplitter().setBottomComponent(bottomPanel);
		getSplitter().setDividerLocation(99);
		// The text panel gets flag 512 set and flag 16 cleared before any expression is loaded
		// into it.
		expressionBeingBuilt = new SqlTextPanelPlus(2);
		expressionBeingBuilt.setBehavior(512);
		expressionBeingBuilt.clearBehavior(16);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		// Row 0 spans both columns with weighty 1, so the text panel takes all extra vertical
		// space; the button bar in row 1 has weighty 0 and keeps its preferred height.
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(8, 8, 0, 8);
		topGridBagLayout.setConstraints(expressionBeingBuilt, gbc);
		topPanel.add(expressionBeingBuilt);

		// And the button bar...
		java.util.Vector operatorButtons = new java.util.Vector();
		bPlus = new javax.swing.JButton("+");
		bPlus.setMargin(new java.awt.Insets(0, 2, 0, 2));
		operatorButtons.addElement(bPlus);
		bMinus = new javax.swing.JButton("-");
		bMinus.setMargin(new java.awt.Insets(0, 2, 0, 2));
		operatorButtons.addElement(bMinus);
		bTimes = new javax.swing.JButton("*");
		bTimes.setMargin(new java.awt.Insets(0, 2, 0, 2));
		operatorButtons.addElement(bTimes);
		bDivide = new javax.swing.JButton("/");
		bDivide.setMargin(new java.awt.Insets(0, 2, 0, 2));
		operatorButtons.addElement(bDivide);
		// The vector is passed to ButtonBar in display order and mixes JButton entries with
		// Integer entries placed between the button groups.
		operatorButtons.addElement(new Integer(5));
		bConcat = new javax.swing.JButton(" || ");
		bConcat.setMargin(new java.awt.Insets(0, 2, 0, 2));
		operatorButtons.addElement(bConcat);
		operatorButtons.addElement(new Integer(5));
		bParenIt = new javax.swing.JButton("(x)");
		bParenIt.setMargin(new java.awt.Insets(0, 2, 0, 2));
		bParenIt.setFont(new java.awt.Font("Dialog", 2, 12));
		operatorButtons.addElement(bParenIt);
		bQuoteIt = new javax.swing.JButton("'x'");
		bQuoteIt.setMargin(new java.awt.Insets(0, 2, 0, 2));
		bQuoteIt.setFont(new java.awt.Font("Dialog", 2, 12));
		operatorButtons.addElement(bQuoteIt);
		// Only the seven buttons created above go into the bar; bFunction and bColumn are not
		// created in this constructor.
		toolBarPanel1 = new ButtonBar(2, operatorButtons, new Insets(0, 0, 0, 5), true);
		toolBarPanel1.setOutline(true);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(8, 8, 8, 8);
		topGridBagLayout.setConstraints(toolBarPanel1, gbc);
		topPanel.add(toolBarPanel1);
		// The expr panel works on a cloned version of whatever was
		// passed in.
		try {
			// A null initialExpression makes clone() throw a NullPointerException, which the catch
			// turns into an empty expression rather than a failed constructor.
			expressionBeingBuilt.setExpression(m_query, (Expression) m_expBeforeEdit.clone());
		} catch (Throwable t) {
			// Fall back to an empty expression if the clone fails.
			expressionBeingBuilt.setExpression(m_query, null);
		}
		// The tab panel shares the text panel's helper, so it must be built after setExpression
		// has loaded the clone.
		tabber = new ExpressionEditTabPanel(expressionBeingBuilt.getHelper());
		tabber.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		bottomPanel.add("Center", tabber);
		// Listeners are attached last, after every component they reference exists.
		addAllListeners();
	}

	/**
	 * All seven buttons share one SymAction, which tells them apart by event source. Key and mouse
	 * listeners sit on the text panel, while the focus listener sits on this panel itself.
	 */
	public void addAllListeners() {
		super.addAllListeners();
		m_aList = new SymAction();
		bPlus.addActionListener(m_aList);
		bMinus.addActionListener(m_aList);
		bDivide.addActionListener(m_aList);
		bTimes.addActionListener(m_aList);
		bConcat.addActionListener(m_aList);
		bParenIt.addActionListener(m_aList);
		bQuoteIt.addActionListener(m_aList);
		// Update to reflect what has been clicked...
		m_aKeyListener = new ExpBuildKey(this);
		expressionBeingBuilt.addKeyListener(m_aKeyListener);
		m_aMouseListener = new ExpBuildMouse(this);
		expressionBeingBuilt.addMouseListener(m_aMouseListener);
		// ExpBuildFocus is an inner class and reaches the text panel through the enclosing
		// instance rather than a stored reference.
		m_aFocusListener = new ExpBuildFocus();
		addFocusListener(m_aFocusListener);
		expressionBeingBuilt.addPropertyChangeListener(this);
	}

	/**
	 * Each listener is removed before the component that holds it is nulled, because removal needs
	 * the live reference; the null checks let listeners that were never added be skipped.
	 */
	public void removeAllListeners() {
		super.removeAllListeners();
		if (m_aList != null) {
			bPlus.removeActionListener(m_aList);
			bMinus.removeActionListener(m_aList);
			bDivide.removeActionListener(m_aList);
			bTimes.removeActionListener(m_aList);
			bConcat.removeActionListener(m_aList);
			bParenIt.removeActionListener(m_aList);
			bQuoteIt.removeActionListener(m_aList);
			m_aList = null;
		}
		if (m_aKeyListener != null) {
			expressionBeingBuilt.removeKeyListener(m_aKeyListener);
			m_aKeyListener = null;
		}
		if (m_aMouseListener != null) {
			expressionBeingBuilt.removeMouseListener(m_aMouseListener);
			m_aMouseListener = null;
		}
		if (m_aFocusListener != null) {
			removeFocusListener(m_aFocusListener);
			m_aFocusListener = null;
		}
		expressionBeingBuilt.removePropertyChangeListener(this);
		if (tabber != null) {
			tabber.removeAllListeners();
			tabber = null;
		}
		if (expressionBeingBuilt != null) {
			expressionBeingBuilt.removeAll();
			expressionBeingBuilt = null;
		}
		if (toolBarPanel1 != null) {
			toolBarPanel1.removeAllListeners();
			toolBarPanel1 = null;
		}
		bPlus = null;
		bMinus = null;
		bTimes = null;
		bDivide = null;
		bConcat = null;
		bParenIt = null;
		bQuoteIt = null;
		bFunction = null;
		bColumn = null;
		m_query = null;
		if (topPanel != null) {
			topPanel.removeAll();
			topPanel = null;
		}
		if (bottomPanel != null) {
			bottomPanel.removeAll();
			bottomPanel = null;
		}
		// Clears the split pane's own children last, after the inner panels have been emptied.
		removeAll();
	}

	public void propertyChange(PropertyChangeEvent p) {
		if (p.getPropertyName().equals("NewCurrentToken")) {

		}
	}

	private void showEditStuff(boolean val) {
	}

	/**
	 * Returns the edited clone held by the text panel, not m_expBeforeEdit, so the caller sees the
	 * edits while the original stays as it was.
	 */
	public Expression getExpression() {
		return expressionBeingBuilt.getExpression();
	}

	public void addNotify() {
		super.addNotify();
	}

	public SqlTextPanel getSqlTextPanel() {
		return expressionBeingBuilt;
	}

	/**
	 * Show the revert popup menu anchored at the given undo button.
	 */
	public void showUndoMenu(java.awt.event.ActionEvent event, javax.swing.JButton bUndo) {
		expressionBeingBuilt.showRevertPopmenu(bUndo);
	}

	/**
	 * Show the column popup menu.
	 */
	void bColumn_Action(java.awt.event.ActionEvent event) {
		expressionBeingBuilt.showColumnPopmenu(bColumn);
	}

	/**
	 * Replace the currently selected element with a constant given as a
	 * parameter.
	 * 
	 * @see ExpressionConstants For a description of the types of constants
	 *           accepted.
	 */
	void bConstant_Request(Integer IconstantType) {
		// The Integer is unboxed without a check, so a null argument throws a
		// NullPointerException.
		int constantType = IconstantType.intValue();
		Expression newConstant = ConstantExpression.newPlaceHolder(constantType);
		// Type codes 64, 32 and 16 get a fixed literal ConstantExpression in place of the generic
		// placeholder; every other code keeps the placeholder from newPlaceHolder.
		if (constantType == 64) {
			newConstant = new ConstantExpression("24Jul1998:02:18:58.6", constantType);
		} else if (constantType == 32) {
			newConstant = new ConstantExpression("02:18:58", constantType);
		} else if (constantType == 16) {
			newConstant = new ConstantExpression("24Jul1998", constantType);
		}
		expressionBeingBuilt.replaceSelectedWith(newConstant);
	}

	/***
	 * Enable the operator buttons that fit the selected sub-expression.
	 */
	void setUpWindow() {
		// With nothing selected, the whole expression is tested, so the buttons reflect what can
		// be applied to the top level.
		Expression selectedSubExpression = expressionBeingBuilt.getSelectedExpression();
		if (selectedSubExpression == null) {
			selectedSubExpression = expressionBeingBuilt.getExpression();
		}
		// Each arithmetic and concat button is enabled only when getOperator finds a binary (arity
		// 2) version of that operator for the expression's type; the paren and quote buttons are
		// never changed here.
		if (selectedSubExpression != null && selectedSubExpression.isParsed()) {
			bPlus.setEnabled(selectedSubExpression.getOperator(expressionBeingBuilt.getQuery(), "+", 2) != null);
			bConcat.setEnabled(selectedSubExpression.getOperator(expressionBeingBuilt.getQuery(), "||", 2) != null);
			bMinus.setEnabled(selectedSubExpression.getOperator(expressionBeingBuilt.getQuery(), "-", 2) != null);
			bTimes.setEnabled(selectedSubExpression.getOperator(expressionBeingBuilt.getQuery(), "*", 2) != null);
			bDivide.setEnabled(selectedSubExpression.getOperator(expressionBeingBuilt.getQuery(), "/", 2) != null);
		} else {
			// An unparsed or missing expression cannot be type-checked, so every operator button
			// is left enabled and bOperator_Action falls back to text editing.
			bPlus.setEnabled(true);
			bConcat.setEnabled(true);
			bMinus.setEnabled(true);
			bTimes.setEnabled(true);
			bDivide.setEnabled(true);
		}
	}

	protected void setText(String text) {
		expressionBeingBuilt.setText(text);
	}

	protected String getText() {
		return (expressionBeingBuilt.getText());
	}

	/**
	 * Setting the caret needs the widget to be showing, which is the case by the first focus gain.
	 */
	class ExpBuildFocus implements java.awt.event.FocusListener {
		public void focusGained(java.awt.event.FocusEvent event) {
			if (m_firstTime) {
				// set the caret to the end of the field - can't do this in the
				// constructor
				m_firstTime = false;
				expressionBeingBuilt.getWidget().setCaretPosition(expressionBeingBuilt.getWidget().getText().length());
			}
			setUpWindow();
		}

		public void focusLost(java.awt.event.FocusEvent event) {
		}
	}

	/**
	 * Dispatch is by object identity against the button fields; the strings passed on are the
	 * exact literals bOperator_Action compares against.
	 */
	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == bPlus) {
				bOperator_Action(event, "+");
			} else if (object == bMinus) {
				bOperator_Action(event, "-");
			} else if (object == bTimes) {
				bOperator_Action(event, "*");
			} else if (object == bDivide) {
				bOperator_Action(event, "/");
			} else if (object == bConcat) {
				bOperator_Action(event, "||");
			} else if (object == bParenIt) {
				bOperator_Action(event, "()");
			} else if (object == bQuoteIt) {
				bOperator_Action(event, "singlequote");
			} else if (object == bColumn) {
				bColumn_Action(event);
			}
		}
	}

	/**
	 * Static nested adapters that hold the panel explicitly; both only re-run setUpWindow after
	 * each key or mouse release, so enabled buttons follow caret and selection changes.
	 */
	static class ExpBuildKey extends java.awt.event.KeyAdapter {
		private final ExpressionEditPanel outer;

		ExpBuildKey(ExpressionEditPanel outer) {
			this.outer = outer;
		}

		public void keyReleased(java.awt.event.KeyEvent event) {
			outer.setUpWindow();
		}
	}

	static class ExpBuildMouse extends java.awt.event.MouseAdapter {
		private final ExpressionEditPanel outer;

		ExpBuildMouse(ExpressionEditPanel outer) {
			this.outer = outer;
		}

		public void mouseReleased(java.awt.event.MouseEvent event) {
			outer.setUpWindow();
		}
	}

	/**
	 * Apply an operator to the current selection: replace the function of a
	 * selected compound expression, wrap a parsed sub-expression, or edit the
	 * text directly when the expression is not parsed.
	 * 
	 * @see FunctionConstants
	 * @see ExpressionConstants
	 */
	void bOperator_Action(java.awt.event.ActionEvent event, String selectedOperator) {
		// The text is split around the caret or selection before any branch runs, so both the tree
		// path and the text path see the same prefix and suffix.
		JTextComponent widg = expressionBeingBuilt.getWidget();
		Expression myTopExpression = expressionBeingBuilt.getExpression();
		Expression selectedSubExpression = expressionBeingBuilt.getSelectedExpression();
		String curText = widg.getText();
		String curSelText = expressionBeingBuilt.getSelectedText();
		int curpos;
		String prefix;
		String suffix;
		// With no selection, prefix and suffix split at the caret: text "a+b" with the caret at 1
		// gives prefix "a" and suffix "+b".
		if (curSelText == null || curSelText.length() <= 0) {
			curSelText = "";
			curpos = widg.getCaretPosition();
			prefix = curText.substring(0, curpos);
			suffix = curText.substring(curpos);
		} else {
			// With a selection, prefix ends at the selection start and suffix begins at its end,
			// so the selected text is in neither and is dropped unless a branch adds curSelText
			// back.
			curpos = widg.getSelectionEnd();
			prefix = curText.substring(0, expressionBeingBuilt.getWidget().getSelectionStart());
			suffix = curText.substring(widg.getSelectionEnd());
		}
		// if we are pointing at an op function then modify that to the new
		// function...
		if (selectedSubExpression != null && selectedSubExpression.isParsed()) {
			// The two-argument getOperator is used here, unlike the arity-2 form in setUpWindow. A
			// null result posts an internal error to the query's message handler and returns
			// before the focus request at the end.
			Function myOpFun = selectedSubExpression.getOperator(expressionBeingBuilt.getQuery(), selectedOperator);
			if (myOpFun == null) {
				m_query.getMessageHandler().addInternalError("No such operator for this type");
				return;
			}
			// Only when the selected text is an operator string and the selection is a compound
			// node is that node's function swapped in place; the operands stay unchanged.
			if (SqlTextHelper.isFunctionString(curSelText) && (selectedSubExpression instanceof CompoundExpression)) {
				CompoundExpression myCompOp = (CompoundExpression) selectedSubExpression;
				myCompOp.setCurrentFunction(myOpFun);
				expressionBeingBuilt.recomputeDisplay();
			} else {
				// wrap the selection with the operator and a placeholder
				// for the second operand
				Expression wrappedExpression = null;
				// The placeholder takes the selected expression's data type, so "a" with "+"
				// becomes the compound "a + <placeholder>" with a right operand of a's type.
				Expression newConstant = ConstantExpression.newPlaceHolder(selectedSubExpression.getDataType());
				wrappedExpression = new CompoundExpression(myOpFun, selectedSubExpression, newConstant);
				// Wrapping the root means replacing it outright; wrapping a child means replacing
				// it inside the root, then redrawing and recording a checkpoint.
				if (myTopExpression == selectedSubExpression) {
					expressionBeingBuilt.setExpression(wrappedExpression);
				} else {
					myTopExpression.replaceChildExpression(selectedSubExpression, wrappedExpression);
					expressionBeingBuilt.recomputeDisplay();
					expressionBeingBuilt.checkPoint();
				}
			}
		} else {
			// Not parsed: edit the text directly.
			String newText = "";
			int newpos = 0;
			// Compared by reference, so only the literals "()" and "singlequote" from SymAction
			// select the paren and quote branches.
			if (selectedOperator != "()" && selectedOperator != "singlequote") {
				if (SqlTextHelper.isFunctionString(curSelText)) {
					// a selected operator is simply replaced by the new one
					newText = prefix + selectedOperator + suffix;
					// Example: text "a + b" with "+" selected at 2..3 and operator "-" gives
					// curpos 3, new text "a - b" and newpos 3+1-1 = 3, and the selection 2..3 then
					// covers the new "-".
					newpos = curpos + selectedOperator.length() - curSelText.length();
					expressionBeingBuilt.setText(newText);
					widg.setCaretPosition(newpos);
					expressionBeingBuilt.setSelection(newpos - selectedOperator.length(), newpos - 0);
					expressionBeingBuilt.firePropertyChange("selectionChanged", null, null);
				} else {
					// create a placeholder for the value the operator wants.
					// it should look something like
					// (+ <value>)
					String spaceValueSpace = bundle.getString("ExpressionEditPanel.bracketedValue.txt");
					newText = prefix + " " + selectedOperator + " " + spaceValueSpace + " " + suffix;
					// Example with no selection, text "a", caret 1, operator "+" and a placeholder
					// of length L: the new text is "a + " then the placeholder at 4..4+L; newpos =
					// 1+1+L+2-0 = L+4 ends it, and the selection 4..L+4 covers exactly the
					// placeholder.
					newpos = curpos + selectedOperator.length() + spaceValueSpace.length() + 2 - curSelText.length();
					expressionBeingBuilt.setText(newText);
					widg.setCaretPosition(newpos);
					expressionBeingBuilt.setSelection(newpos - spaceValueSpace.length(), newpos - 0);
					expressionBeingBuilt.firePropertyChange("selectionChanged", null, null);
				}
			} else if (selectedOperator == "()") {
				newText = prefix + " ( " + curSelText + " ) " + suffix;
				// The two inserted pieces " ( " and " ) " add 6 characters, so the caret lands
				// just past the trailing space: prefix "" with "a+b" selected gives " ( a+b ) "
				// and newpos 0+6+3 = 9, the end.
				newpos = prefix.length() + 2 + 2 + 2 + curSelText.length();
				expressionBeingBuilt.setText(newText);
				widg.setCaretPosition(newpos);
			} else if (selectedOperator == "singlequote") {
				// We are looking to create a constant!
				// we need to double the quotes that are being used...
				String newcursel = QueryUtils.stripAndDouble(curSelText);
				newText = prefix + "'" + newcursel + "'" + suffix;
				// Two quote characters are added, so newpos = prefix + 2 + body is just past the
				// closing quote: prefix "x=" and body "ab" give "x='ab'" with newpos 6.
				newpos = prefix.length() + 2 + newcursel.length(); // go to end
																	// of new
																	// constant
																	// inside
																	// quotes
				expressionBeingBuilt.setText(newText);
				widg.setCaretPosition(newpos);
			}
		}
		// force focus back to the widget
		widg.requestFocus();
	}
}
