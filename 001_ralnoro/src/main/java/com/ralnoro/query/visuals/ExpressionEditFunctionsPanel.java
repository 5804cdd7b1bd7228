/*
 * Builds a two-pane chooser: the left list shows function categories, the right list shows the
 * functions of the selected category, and a read-only description line sits below both. Function
 * definitions come from the SQL properties of the query behind the given SqlTextHelper; they are
 * filtered once and cached, and the category list is built from them and sorted by category name.
 * A SymItem listener handles selection in either list. Selecting a category refills the function
 * list; selecting a function enables or disables the caller's trigger components, shows the
 * function's description and fires "functionSelectionChanged". A double-click on a function fires
 * "newFunction", and removeAllListeners detaches the listeners and drops every reference, after
 * which the panel can no longer be used.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionConstants;
import com.ralnoro.query.datasources.FunctionList;
import com.ralnoro.query.models.VectorSort;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;

public class ExpressionEditFunctionsPanel extends JPanel implements FunctionConstants {

    /**
     * Shared by all instances; resolves the localized text for both list labels.
     */
    protected static QueryResource bundle = new QueryResource(ExpressionEditFunctionsPanel.class);
	
    protected JList catagoriesList;
    protected JList functionsList;
    protected JLabel catagoriesLabel;
    protected JLabel functionsLabel;
    protected JTextField functionsDescription;
    /**
     * Components supplied by the caller whose enabled state follows whether a function is
     * selected; when null, the enable and disable methods return at once and leave the description
     * untouched.
     */
    protected Vector m_actionTriggers;
    protected SqlTextHelper m_drivenSqlHelper;
    /**
     * Integer category values in the same order as the rows of catagoriesList, so a selected row
     * index maps directly to its category.
     */
    protected Vector m_functionCatagories;
    /**
     * Functions of the current category sorted by name; row i of functionsList shows element i,
     * which getSelectedFunction depends on.
     */
    protected FunctionList m_functionDefsInCat;
    protected FunctionList m_allFunctionDefs;
    protected SymItem m_lSymItem;
    protected MouseListener m_mouseListener;
    protected FlatSplitPane splitter;
    protected JPanel left;
    protected JPanel right;
    protected JScrollPane scrollPane;

    

	public ExpressionEditFunctionsPanel(SqlTextHelper drivenSqlHelper, Vector actionTriggers) {
		super();

		m_drivenSqlHelper = drivenSqlHelper;
		
		// initialize runs before any list, label or layout is created, so an override sees those
		// fields still null.
		initialize();

		m_actionTriggers = actionTriggers;
		GridBagLayout gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);

		
		//------------------------------------------------------------------------------------
		// Add splitter pane
		splitter = new FlatSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
		

		
		left = new JPanel(new java.awt.BorderLayout(0, 0));
		catagoriesLabel = new javax.swing.JLabel(bundle.getString("ExpressionEditFunctionsPanel.catagoriesLabel.txt")); //$NON-NLS-1$
		catagoriesLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12)); //$NON-NLS-1$
		left.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 4));
		left.add(catagoriesLabel, "North"); //$NON-NLS-1$
		catagoriesList = new javax.swing.JList();
		scrollPane = new JScrollPane(catagoriesList);
		WindowUtil.fixupJScrollPane(scrollPane);
		left.add(scrollPane, "Center"); //$NON-NLS-1$
		splitter.getSplitter().setLeftComponent(left);

		right = new JPanel(new java.awt.BorderLayout(0, 0));
		functionsLabel = new javax.swing.JLabel(bundle.getString("ExpressionEditFunctionsPanel.functionsLabel.txt")); //$NON-NLS-1$
		functionsLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12)); //$NON-NLS-1$
		right.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 4));
		right.add(functionsLabel, "North"); //$NON-NLS-1$
		functionsList = new javax.swing.JList();
		functionsList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION); //single selection only
		scrollPane = new JScrollPane(functionsList);
		WindowUtil.fixupJScrollPane(scrollPane);
		right.add(scrollPane, "Center"); //$NON-NLS-1$
		splitter.getSplitter().setRightComponent(right);

		// Gives the category pane a starting width of 160 pixels.
		splitter.getSplitter().setDividerLocation(160);
		
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0; //grow
		gbc.weighty = 1.0; //grow
		gbc.fill = GridBagConstraints.BOTH; //resize
		gbc.insets = new Insets(0, 5, 5, 5);
		((GridBagLayout) this.getLayout()).setConstraints(splitter, gbc);
		this.add(splitter);

		//------------------------------------------------------------------------------------
		//Add function description panel
		functionsDescription = new JTextField();
		functionsDescription.setText(""); //$NON-NLS-1$
		functionsDescription.setBorder(BorderFactory.createEmptyBorder());
		// The field is not editable but stays enabled and takes the control background, so it
		// reads like a label while keeping normal text colour.
		functionsDescription.setEditable(false);
		functionsDescription.setEnabled(true);
		functionsDescription.setBackground(SystemColor.control);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0; //grow
		gbc.fill = GridBagConstraints.HORIZONTAL; //resize
		gbc.insets = new Insets(0, 5, 5, 5);
		((GridBagLayout) this.getLayout()).setConstraints(functionsDescription, gbc);
		this.add(functionsDescription);

		// Fill the category list, sorted by category name
		m_functionCatagories = getAllCategories();
		// Categories are held as Integer values, so they are compared by display name; the
		// category list then appears in the alphabetical order the user reads.
		com.ralnoro.query.models.Comparison functionCategoryComparitor = new com.ralnoro.query.models.Comparison() {
			public int compare(Object firstObject, Object secondObject) {
				int firstIndex = ((Integer) firstObject).intValue();
				int secondIndex = ((Integer) secondObject).intValue();
				return Function.getCatagoryName(firstIndex).compareTo(Function.getCatagoryName(secondIndex));
			}
		};
		VectorSort.sort(m_functionCatagories, functionCategoryComparitor, 1);

		DefaultListModel m = new DefaultListModel();
		// Row iter receives the name of element iter, keeping rows and m_functionCatagories
		// aligned.
		for (int iter = 0; iter < m_functionCatagories.size(); iter++) {
			m.add(iter, Function.getCatagoryName(((Integer) m_functionCatagories.elementAt(iter)).intValue()));
		}
		catagoriesList.setModel(m);

		// Clears the function side and disables the triggers before any category is chosen.
		noCategorySelected();

		// Listeners are attached only after the category model is filled, so the setSelectedIndex
		// call below reaches SymItem and fills the function list for the first category.
		addAllListeners();

		//default selection is always the first item
		if (m.size() > 0) {
			catagoriesList.setSelectedIndex(0);
		}
	}
	
	// ----------------------------------------------------------------------------------------------
	/**
	 * Returns the categories of all functions suppported by DBMS (Driver function specific)
	 * 
	 *@return  Vector of Integer objects that are the enumerated values for the function catagories
	 */
	private Vector getAllCategories() {
		// Derives categories from the same filtered and cached definitions that the function list
		// later draws from.
		return m_drivenSqlHelper.getQuery().getSqlProperties().getAllFunctionCategories(getAllFunDefs());
	}

	//------------------------------------------------------------------------
	/**
	 *Adds all listeners to users selection action
	 */
	public void addAllListeners() {

		// One SymItem serves both lists and tells them apart by the event source.
		m_lSymItem = new SymItem();
		catagoriesList.addListSelectionListener(m_lSymItem);
		functionsList.addListSelectionListener(m_lSymItem);
		m_mouseListener =
			new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent e) {
				// Only double-clicks count; locationToIndex returns -1 when the list has no rows,
				// so no event fires on an empty list.
				if (e.getClickCount() == 2) {
					int index = functionsList.locationToIndex(e.getPoint());
					if (index > -1) {
						// Both values are null, which PropertyChangeSupport still delivers, so
						// listeners must call getSelectedFunction to learn which function was
						// chosen.
						doFirePropertyChange("newFunction", null, null); //$NON-NLS-1$
					}
				}
			}
		};
		functionsList.addMouseListener(m_mouseListener);
	}
	
	//------------------------------------------------------------------------
	/**
	 *Removes all listeners to users selection action
	 */
	public void removeAllListeners() {
		// The null checks skip detaching when the listeners were never added.
		if (m_lSymItem != null) {
			catagoriesList.removeListSelectionListener(m_lSymItem);
			functionsList.removeListSelectionListener(m_lSymItem);
			m_lSymItem = null;
		}
		if(m_mouseListener != null) {
			functionsList.removeMouseListener(m_mouseListener);
			m_mouseListener = null;
		}
		//null program pointers to extraneous objects
		catagoriesList = null;
		functionsList = null;
		catagoriesLabel = null;
		functionsLabel = null;
		functionsDescription = null;
		m_actionTriggers = null;
		m_drivenSqlHelper = null;
		m_functionCatagories = null;
		m_functionDefsInCat = null;
		m_allFunctionDefs = null;

		this.removeAll();

		splitter.removeAllListeners();
		splitter = null;
		left.removeAll();
		left = null;
		right.removeAll();
		right = null;
		// This field holds only the functions list's scroll pane, because the constructor
		// reassigned it; the category scroll pane is released through left.removeAll.
		scrollPane.removeAll();
		scrollPane = null;

	}


	//------------------------------------------------------------------------
	//get all of the available function definitions for this particular driver
	private FunctionList getAllFunDefs() {
		// Built lazily on first use. Each filter returns a list that is assigned back: the code
		// drops one category and one type, then removes duplicates by display name, so no two
		// entries share a nice name.
		if(m_allFunctionDefs == null) {
			m_allFunctionDefs = m_drivenSqlHelper.getQuery().getSqlProperties().getAllFunctions();
			m_allFunctionDefs = m_allFunctionDefs.removeAllInCategory(12582912);
			m_allFunctionDefs = m_allFunctionDefs.removeByType(12);
			m_allFunctionDefs = m_allFunctionDefs.removeDuplicatesByNiceFunctionName();
		}
		return m_allFunctionDefs;
	}
	
	
	//------------------------------------------------------------------------
	private void categorySelected() {

		// Clearing first means that an early return on -1 leaves the triggers disabled.
		noCategorySelected();

		int index = catagoriesList.getSelectedIndex();
		if (index == -1)
			return;
		int iCategory = ((Integer) m_functionCatagories.elementAt(index)).intValue();
		m_functionDefsInCat = getAllFunDefs().getSubsetByCategory(iCategory);
		// Sorting before the rows are added keeps row i and element i on the same function.
		m_functionDefsInCat.sortByName();

		DefaultListModel functionsModel;
		// clear the listmodel (our underlying vector implementation)
		// if available reuse existing model
		ListModel model = functionsList.getModel();
		// A JList built with its no-argument constructor holds a model that is not a
		// DefaultListModel, so the first category selection creates one and later selections reuse
		// and empty it.
		if ((model == null) || !(model instanceof DefaultListModel)) {
			// otherwise create new model/do not reuse returned old model from getModel
			functionsModel = new DefaultListModel();
			functionsList.setModel(functionsModel);
		} else {
			functionsModel = (DefaultListModel) model;
			functionsModel.removeAllElements();
		}
		for (int i = 0; i < m_functionDefsInCat.size(); i++) {
			functionsModel.add(i, ((m_functionDefsInCat.elementAt(i))).getNiceFunctionName());
		}
	}


	//------------------------------------------------------------------------
	private void noCategorySelected() {
		functionsList.removeAll();
		disableActionTrigger();
	}


	//------------------------------------------------------------------------
	public Function getSelectedFunction() {
		// Returns null when nothing is selected; otherwise the row index reads straight into
		// m_functionDefsInCat.
		if (functionsList.getSelectedIndex() == -1)
			return null;
		return ((m_functionDefsInCat.elementAt(functionsList.getSelectedIndex())));
	}


	//------------------------------------------------------------------------
	public int getSelectedCategory() {
		// Returns the enumerated category value rather than the row index, or -1 when no row is
		// selected.
		if (catagoriesList.getSelectedIndex() == -1) {
			return -1;
		} else {
			return ((Integer) m_functionCatagories.elementAt(catagoriesList.getSelectedIndex())).intValue();
		}
	}


	//------------------------------------------------------------------------
	public void enableActionTrigger() {
		if (m_actionTriggers == null) {
			return;
		}
		for (int i = 0; i < m_actionTriggers.size(); i++) {
			((Component) m_actionTriggers.elementAt(i)).setEnabled(true);
		}
		// The description is cleared first, so it stays empty when no function is selected.
		functionsDescription.setText(""); //$NON-NLS-1$
		functionsDescription.setToolTipText(""); //$NON-NLS-1$
		if (getSelectedFunction() != null) {
			String tmp = getSelectedFunction().getFunctionDescription();
			functionsDescription.setText(tmp);
			functionsDescription.setToolTipText(tmp); 
			
			// setText leaves the caret at the end of the text, which scrolls a long description to
			// its tail; moving the caret to 0 shows the description from its start.
			functionsDescription.setCaretPosition(0);
		}

		// Fired with null old and new values on every enable, so listeners must query the panel
		// for the current state.
		firePropertyChange("functionSelectionChanged", null, null);
	}


	//------------------------------------------------------------------------
	public void disableActionTrigger() {
		if (m_actionTriggers == null) {
			return;
		}
		for (int i = 0; i < m_actionTriggers.size(); i++) {
			((Component) m_actionTriggers.elementAt(i)).setEnabled(false);
		}
		functionsDescription.setText(""); //$NON-NLS-1$
		functionsDescription.setToolTipText(""); //$NON-NLS-1$
		// Fired just as in enableActionTrigger, so listeners see both transitions under the same
		// property name.
		firePropertyChange("functionSelectionChanged", null, null);

	}


	//------------------------------------------------------------------------
	/**
	 *Exposes firePropertyChange to inner classes and callers.
	 */
	public void doFirePropertyChange(String propertyName, Object oldValue, Object newValue) {
		firePropertyChange(propertyName, oldValue, newValue);
	}


	/**
	 *Hook for subclasses; does nothing here.
	 */
	public void initialize() {
	}


	/**
	 * Routes each selection event by source: an index of -1 means the selection was cleared, and
	 * any other index means a new row was picked.
	 */
	class SymItem implements javax.swing.event.ListSelectionListener {
		public void valueChanged(javax.swing.event.ListSelectionEvent event) {
			Object object = event.getSource();
			if (object == functionsList) {
				if (functionsList.getSelectedIndex() == -1) {
					disableActionTrigger();
				} else {
					enableActionTrigger();
				}
			} else if (object == catagoriesList) {
				// A cleared category only empties the function side; a selected one rebuilds the
				// function list for that category.
				if (catagoriesList.getSelectedIndex() == -1) {
					noCategorySelected();
				} else {
					categorySelected();
				}
			}
		}
	}
}
