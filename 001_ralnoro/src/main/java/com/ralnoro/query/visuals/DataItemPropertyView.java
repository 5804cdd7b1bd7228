/*
 * Provides a Swing panel for editing one DataItem of a Query: its alias, an optional label, format
 * and informat, its expression text, its aggregation or grouping, its sort direction and priority,
 * and whether it is returned in the results. The constructor builds the widgets in _initialize,
 * places them in _layoutWidgets and then enables them in _setState, in that order, because the
 * later steps read the fields the first one creates. doDataExchange(false) copies the model into
 * the widgets and doDataExchange(true) writes the widgets back into the DataItem and the Query.
 * The sort and return checkboxes update their flags through item listeners, which call _setState
 * again.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionList;
import com.ralnoro.query.datasources.SqlProperties;
import com.ralnoro.query.models.DataItem;
import com.ralnoro.query.models.DataItemList;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.FixedLengthPlainDocument;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.UnparsedExpression;
import com.ralnoro.query.parser.Parser;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class DataItemPropertyView extends StandardView implements QueryComponentInterface, SqlTextHelperConstants {
	/**
	 * Mirrors the sort checkbox. It is set from the model in _initialize and when loading, and
	 * from SortHandler when the user clicks. _initialize also uses it to size the priority list.
	 */
	protected boolean m_bSortBy = false; 
	/**
	 * Decides which widgets _setState enables. It is updated by ReturnHandler and set explicitly
	 * when the model is loaded.
	 */
	protected boolean m_bReturnInResults = true; 

	/**
	 * Used only to work out the position the item's result item should have among the result
	 * items.
	 */
	protected DataItemList m_parentList = null;
	protected DataItem m_dataItem;
	/**
	 * Fixed at construction from SqlProperties.supportsFormats(). When it is false, the label,
	 * format and informat widgets are never created and stay null, so code that touches them
	 * checks this flag or tests for null first.
	 */
	protected boolean m_bShowFormats;
	/**
	 * Set once a non-empty alias has been loaded and never cleared. While it is false, each save
	 * replaces the alias with a generated unique one.
	 */
	protected boolean m_haveHadAlias = false;

	/**
	 * Holds the maximum column name length; the limit is actually enforced by the
	 * FixedLengthPlainDocument installed on the name field.
	 */
	protected int m_maxAliasNameLen;
	protected JTextField m_nameText;
	protected SqlTextPanel m_expressionText;
	protected JCheckBox m_sortCheckbox;
	protected JComboBox m_sortDirectionChoice;
	protected JComboBox m_sortOrderChoice;
	protected JComboBox m_aggregationChoice;
	protected JCheckBox m_returnInResultsCheckbox;
	protected CheckBoxPanel m_sortCheckBoxPanel;

	protected JLabel m_namelabel;

	protected TitledBorder m_sasTitleBorder;

	protected JLabel m_labelLabel;
	protected JTextField m_labelText;

	protected JLabel m_formatLabel;
	protected JTextField m_formatText;
	protected JButton m_formatButton;

	protected JLabel m_informatLabel;
	protected JTextField m_informatText;
	protected JButton m_informatButton;

	/**
	 * These localized tags are also combo entries. The group tag is compared by reference, which
	 * works because the combo holds this same String object; the sort tags are compared with
	 * equals.
	 */
	protected String m_strGroupTag;
	protected String m_strDefaultTag;
	protected String m_strAscendingTag;
	protected String m_strDescendingTag;

	/**
	 * A single resource bundle shared by all instances, used for labels, button texts and
	 * messages.
	 */
	static QueryResource bundle = new QueryResource(DataItemPropertyView.class);
	
	/**
	 * m_bShowFormats must be known before _initialize runs, because it decides whether the format
	 * widgets are created. The constructor does not load the model into the widgets; that happens
	 * through setDataItem or doDataExchange(false).
	 */
	public DataItemPropertyView(Query query, DataItemList parentList, DataItem dataItem) {
		super(query);

		m_parentList = parentList;

		m_dataItem = dataItem;
		m_bShowFormats = m_query.getSqlProperties().supportsFormats();
		_initialize();

		_layoutWidgets();
		_setState();
	}

	/**
	 * Saves pending edits into the previous item before switching; the save does nothing if the
	 * previous item is null. It then loads the new item, and a null item leaves the panel
	 * disabled.
	 */
	public void setDataItem(DataItem dataItem) {
		doDataExchange(true);
		m_dataItem = dataItem;
		doDataExchange(false);

		if (m_dataItem == null) setEnabled(false);
		else setEnabled(true);
	}

	public void closing() {

	}

	/**
	 * Checks the format and informat texts against the return type of the selected aggregation
	 * function. If either is wrong, the user can continue or go back and edit. The method returns
	 * false only when the user does not choose Continue.
	 */
	public boolean validateInput() {
		boolean returnValue = true;
		
		Expression expression = m_expressionText.getExpression();
		int dataType = 0;
		// Only a Function entry supplies a type. The blank entry and the group entry leave
		// dataType at 0.
		if (m_aggregationChoice.getSelectedItem() instanceof Function) {
			dataType = ((Function)m_aggregationChoice.getSelectedItem()).getReturnType();
		}
		
		boolean bFormatCorrect = true;
		boolean bInformatCorrect = true;
		// The null checks cover panels that were built without the format widgets, in which case
		// both fields count as correct.
		bFormatCorrect = m_formatText == null ? true : expression.isFormatOfCorrectType(m_formatText.getText(), dataType);
		bInformatCorrect = m_informatText == null ? true : expression.isFormatOfCorrectType(m_informatText.getText(), dataType);
		
		String message = null;
		// One message is chosen from three, depending on which of the two fields failed the check.
		if (!bFormatCorrect && !bInformatCorrect) {
			message = bundle.messageString("DataItemPropView.Message.BadFormats.txt");
		} else if (!bFormatCorrect) {
			message = bundle.messageString("DataItemPropView.Message.BadFormat.txt");
		} else if (!bInformatCorrect) {
			message = bundle.messageString("DataItemPropView.Message.BadInformat.txt");
		}
		
		if (message != null) {
            Object[] warningOptions = {
            		bundle.getString("Standard.ButtonLabel.Continue.txt"),
            		bundle.getString("Standard.ButtonLabel.Edit.txt")
            };
            // Option 0 is Continue and option 1 is Edit. Closing the dialog returns
            // JOptionPane.CLOSED_OPTION (-1), which, like Edit, is treated as a refusal to
            // continue.
            int nChoice = JOptionPane.showOptionDialog(null,
                                                 message,
                                                 bundle.messageString("DataItemPropView.Title.BadFormat.txt"),
                                                 JOptionPane.OK_CANCEL_OPTION,
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null,
                                                 warningOptions,
                                                 warningOptions[0]);
            if (nChoice != 0) {
            	returnValue = false;
            	// Focus goes to the format field if it failed; otherwise the informat field must
            	// be the one that failed.
            	if (!bFormatCorrect) {
            		m_formatText.requestFocus();
            		m_formatText.selectAll();
            	} else {
            		m_informatText.requestFocus();
            		m_informatText.selectAll();
            	}
            }
		}
		return returnValue;
	}

	// ***************************
	// * VIEW EXCHANGE FUNCTIONS *
	// ***************************

	public void setReturnState(boolean bValue) {
		// JCheckBox.setSelected fires ReturnHandler only when the state actually changes. That
		// listener updates m_bReturnInResults and the enabled widgets.
		m_returnInResultsCheckbox.setSelected(bValue);
	}
	
	/**
	 * Compares the position the parent list wants for this result item with its current position
	 * in the query, and moves it only if the two differ. For example, desired 2 and actual 4 gives
	 * moveResultItem(4, 2).
	 */
	protected void _moveResultItemToDesiredPosition(DataItem item) {
		int desiredPosition = m_parentList.getIthPositionForResultItem(item.getResultItem());
		int actualPosition = m_query.getPositionForResultItem(item.getResultItem());

		if (actualPosition != desiredPosition) {
			m_query.moveResultItem(actualPosition, desiredPosition);
		}
	}
	
	/**
	 * On save, result membership is written first, so the format step that follows sees whether a
	 * result item exists. Ordering, aggregation or grouping and the expression are written next.
	 * Finally, while no alias has been loaded, or the alias still equals the generated one, a
	 * fresh unique alias is generated so that it follows the new expression.
	 */
	public void doDataExchange(boolean bSaveToModel) {
		if (m_dataItem == null) return;
		
		if (bSaveToModel) {
			// result() must come before the move, because the move looks up the item's result
			// item.
			if (m_returnInResultsCheckbox.isSelected()) {
				m_dataItem.result();
				_moveResultItemToDesiredPosition(m_dataItem);
			}
			else {
				m_dataItem.deleteResultItem();
			}
			// Listeners are notified after result membership changes, before the alias and the
			// other fields are written.
			firePropertyChanges();

			String strAlias = m_nameText.getText();
			// The text is trimmed and an empty result becomes null, so a name made only of spaces
			// clears the alias.
			strAlias = strAlias.trim();
			
			if (strAlias != null && strAlias.length() == 0) strAlias = null;
			// setAlias(null) is called only when an alias currently exists.
			if (strAlias != null) { 
				m_dataItem.setAlias(strAlias);
			}
			else if (m_dataItem.getAlias() != null) {
				m_dataItem.setAlias(null);
			}

			// The label, format and informat are saved only for items that are returned in the
			// results.
			if (m_bShowFormats && (m_dataItem.getResultItem() != null)) {

				// Quotes in the label pass through QueryUtils.stripAndDouble before they are
				// stored; the load path reverses this with unDoubleQuotes.
				String strLabel = QueryUtils.stripAndDouble(m_labelText.getText(), '\'', "'");
				if (strLabel != null && strLabel.length() == 0) { 
					strLabel = null;
				}
				
				// Each setter is called only when the value differs, compared null-aware with
				// QueryUtils.equals, and an empty field is stored as null.
				if (!QueryUtils.equals(strLabel, m_dataItem.getLabel())) {
					m_dataItem.setLabel(strLabel);
				}

				String strFormat = m_formatText.getText();
				if (strFormat != null && strFormat.length() == 0) strFormat = null;
				if (!QueryUtils.equals(strFormat, m_dataItem.getFormat())) {
					m_dataItem.setFormat(strFormat);
				}

				String strInformat = m_informatText.getText();
				if (strInformat != null && strInformat.length() == 0) strInformat = null;
				if (!QueryUtils.equals(strInformat, m_dataItem.getInformat())) {
					m_dataItem.setInformat(strInformat);
				}
			}

			// get the ordering (1 = ascending, 2 = descending, 0 = default)
			m_bSortBy = m_sortCheckbox.isSelected();
			// Direction codes are 1 for ascending, 2 for descending and 0 for default. newPosition
			// is the index in the priority combo, where 0 means first.
			if (m_bSortBy) {
				int newPosition = m_sortOrderChoice.getSelectedIndex();
				// The direction combo contains exactly these three tags, so one branch always
				// matches.
				if (m_sortDirectionChoice.getSelectedItem().equals(m_strAscendingTag)) {
					m_dataItem.order(1, newPosition);
				} else if (m_sortDirectionChoice.getSelectedItem().equals(m_strDescendingTag)) {
					m_dataItem.order(2, newPosition);
				} else if (m_sortDirectionChoice.getSelectedItem().equals(m_strDefaultTag)) {
					m_dataItem.order(0, newPosition);
				}
			} else {
				m_dataItem.deleteOrderItem();
			}

			// The aggregation combo holds a blank entry at index 0, the group tag at index 1, and
			// Function objects after that. Picking a function or the blank entry removes grouping;
			// picking the group tag removes any aggregation and groups the item.
			Object selectedObject = m_aggregationChoice.getSelectedItem();
			if (selectedObject != m_strGroupTag) {
				m_dataItem.deleteGroupItem();
				if (selectedObject instanceof Function) {
					m_dataItem.setAggregation((Function)selectedObject);
				} else {
					m_dataItem.deleteAggregation();
				}
			} else {
				m_dataItem.deleteAggregation();
				m_dataItem.group();
			}

			// The text is parsed again only when the panel's expression object is not the item's
			// current one, compared by reference.
			if (m_expressionText.getExpression() != m_dataItem.getExpression()) {
				String text = m_expressionText.getText();
				String temp = text.toUpperCase().trim();
				// Text that starts with "SELECT " after trimming and upper-casing is wrapped in
				// parentheses so that it is parsed as a subquery. For example, "select x from t"
				// becomes "(select x from t)".
				if (temp.indexOf("SELECT ") == 0) {
					text = "("+text+")";
				}
				Parser parser = new Parser();
				// The parser sets the item's new expression and reports problems through the
				// query's message handler.
				parser.parseDataItem(m_query, m_dataItem, text, m_query.getMessageHandler());

				Expression exp = m_dataItem.getExpression();
				// An expression that is or contains an aggregation cannot be grouped. If it
				// contains one and a function is also chosen (index > 1), a warning about nesting
				// aggregate functions is added.
				if (exp.isAggregation() || exp.hasAggregation()) {
					m_dataItem.deleteGroupItem();
					if (exp.hasAggregation() && m_aggregationChoice.getSelectedIndex() > 1) {
						m_query.getMessageHandler().addWarning
							(bundle.getString("DataItemPropertyView.noNestingAggregateFunctions.txt"));
					}
				} else {
					// For a plain expression the combo choice is applied again to the newly parsed
					// expression; when the group tag is chosen, the grouping set above is kept.
					selectedObject = m_aggregationChoice.getSelectedItem();
					if (selectedObject != m_strGroupTag) {
						m_dataItem.deleteGroupItem();
						if (selectedObject instanceof Function) {
							m_dataItem.setAggregation((Function)selectedObject);
						} else {
							m_dataItem.deleteAggregation();
						}
					}
				}
			}
			
			// if adding a new DataItem
			if (!m_haveHadAlias || ((m_dataItem.getAlias() != null) && m_dataItem.getAlias().equals(m_dataItem.getGeneratedUniqueAlias()))) {
				// generate default alias
				m_dataItem.setAlias(m_dataItem.generateUniqueAlias());  
			}
		} else { // bSaveToModel == false
			// A null alias is shown as empty text. Any non-empty alias marks the item as having
			// had an alias, which stops generated aliases from replacing it later.
			String aliasText = m_dataItem.getAlias();
			if (aliasText == null) aliasText = "";
			m_nameText.setText(aliasText);

			if (aliasText.length() > 0)
				m_haveHadAlias = true;

			if (m_bShowFormats) {
				String labelText = m_dataItem.getLabel();
				if (labelText != null) {
					// Reverses the quote doubling applied when the label was saved.
					labelText = QueryUtils.unDoubleQuotes(labelText, '\'');
				}
				m_labelText.setText(labelText);
				m_formatText.setText(m_dataItem.getFormat());
				m_informatText.setText(m_dataItem.getInformat());
			}

			m_expressionText.setExpression(m_dataItem.getExpression());

			// Sort
			m_bSortBy = m_dataItem.getOrderItem() != null;
			// Changing the checkbox state fires SortHandler, which lays the panel out again and
			// calls _setState.
			m_sortCheckbox.setSelected(m_bSortBy);
			OrderItem orderItem = m_dataItem.getOrderItem();
			if (orderItem != null) {	
				// Maps the stored direction codes 1, 2 and 0 back to their combo tags.
				if (orderItem.getSortingDirection() == 1) { 
					m_sortDirectionChoice.setSelectedItem(m_strAscendingTag);
				} else if (orderItem.getSortingDirection() == 2) {
					m_sortDirectionChoice.setSelectedItem(m_strDescendingTag);
				} else if (orderItem.getSortingDirection() == 0) {
					m_sortDirectionChoice.setSelectedItem(m_strDefaultTag);
				}
	
				// The order position is used directly as a combo index, so it must be below the
				// number of priority entries built in _initialize.
				m_sortOrderChoice.setSelectedIndex(m_query.getPositionForOrderItem(orderItem));
			}

			// Result
			if (m_dataItem.getResultItem() != null) {
				// The flag is also assigned directly, because ReturnHandler fires only when the
				// checkbox state actually changes.
				m_returnInResultsCheckbox.setSelected(true);
				m_bReturnInResults = true;
			} else {
				m_returnInResultsCheckbox.setSelected(false);
				m_bReturnInResults = false;
			}

			// For an aggregated item, the combo shows the function and the text panel shows the
			// expression without it, so a later save applies the function again from the combo. A
			// group item selects the group tag, and anything else selects the blank entry.
			if (m_dataItem.isAggregation()) {
				m_aggregationChoice.setSelectedItem(m_dataItem.getAggregation());
				m_expressionText.setExpression(m_dataItem.getExpression().deleteAggregation());
			} else if (m_dataItem.getGroupItem() != null) {
				m_aggregationChoice.setSelectedItem(m_strGroupTag);
			} else {
				m_aggregationChoice.setSelectedIndex(0);
			}
		}
	}

	// **************************
	// * WIDGET EVENT FUNCTIONS *
	// **************************
	public class HelperListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			if (e.getPropertyName().equals("HelperExpressionChanged")) {
			}
		}
	}

	/**
	 * Updates the sort flag, lays the panel out again and reapplies the enabled state.
	 */
	class SortHandler implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
			m_bSortBy = m_sortCheckbox.isSelected();
			DataItemPropertyView.this.doLayout();
			_setState();
		}
	}

	/**
	 * Keeps m_bReturnInResults in step with the checkbox and re-enables or disables the alias and
	 * format widgets.
	 */
	class ReturnHandler implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
			m_bReturnInResults = m_returnInResultsCheckbox.isSelected();
			_setState();
		}
	}

	// ****************
	// * INITIALIZATION *
	// ****************
	protected void _initialize() {
		// Sixteen localized ordinal names label the sort priorities. Priorities beyond the
		// sixteenth are shown as plain numbers.
		String[] m_priorityNames = new String[16];
		m_priorityNames[0]  = new String(bundle.getString("Common.First.txt"));
		m_priorityNames[1]  = new String(bundle.getString("Common.Second.txt"));
		m_priorityNames[2]  = new String(bundle.getString("Common.Third.txt"));
		m_priorityNames[3]  = new String(bundle.getString("Common.Fourth.txt"));
		m_priorityNames[4]  = new String(bundle.getString("Common.Fifth.txt"));
		m_priorityNames[5]  = new String(bundle.getString("Common.Sixth.txt"));
		m_priorityNames[6]  = new String(bundle.getString("Common.Seventh.txt"));
		m_priorityNames[7]  = new String(bundle.getString("Common.Eight.txt"));
		m_priorityNames[8]  = new String(bundle.getString("Common.Ninth.txt"));
		m_priorityNames[9]  = new String(bundle.getString("Common.Tenth.txt"));
		m_priorityNames[10] = new String(bundle.getString("Common.Eleventh.txt"));
		m_priorityNames[11] = new String(bundle.getString("Common.Twelfth.txt"));
		m_priorityNames[12] = new String(bundle.getString("Common.Thirteenth.txt"));
		m_priorityNames[13] = new String(bundle.getString("Common.Fourteenth.txt"));
		m_priorityNames[14] = new String(bundle.getString("Common.Fifteenth.txt"));
		m_priorityNames[15] = new String(bundle.getString("Common.Sixteenth.txt"));
		m_strGroupTag = bundle.getString("Common.groupinBrackets.txt");
		m_strDefaultTag = bundle.getString("Common.defaultinBrackets.txt");
		m_strAscendingTag = bundle.getString("Common.Ascending.txt");
		m_strDescendingTag = bundle.getString("Common.Descending.txt");
		
		// Computed here because the size of the priority list below depends on whether the item
		// already sorts.
		m_bSortBy = m_dataItem == null ? false : m_dataItem.getOrderItem() != null;

		// The alias field cannot accept more characters than the data source's maximum column name
		// length.
		int maxStrLength = _getSqlProperties().getMaxColumnNameLength();
		m_maxAliasNameLen = maxStrLength;

		m_nameText = new JTextField();
		m_nameText.setDocument(new FixedLengthPlainDocument(maxStrLength));
		m_nameText.setColumns(22);

		// The format widgets exist only when formats are supported; every later use is guarded by
		// the same flag or by a null check.
		if (m_bShowFormats) {
			m_labelText = new JTextField();
			m_labelText.setColumns(22);

			m_formatText = new JTextField();
			m_formatText.setColumns(22);

			m_informatText = new JTextField();
			m_informatText.setColumns(22);

			Icon dotIcon = ImageHandler.getImageIcon(bundle, "dotsIcon");

			m_formatButton = new JButton(dotIcon);
			m_formatButton.setMargin(new Insets(0,0,0,0));
			m_formatButton.setFocusPainted(false);

			// dialog type 1 = format; return value 1 = OK
			m_formatButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// The dialog is modal, so setVisible blocks until it closes, and the field
						// changes only when the return value is 1. It reads the current
						// expression's data type, so the data item must be non-null.
						FormatDialog formatDialog = new FormatDialog(m_query, WindowUtil.getParentFrame(DataItemPropertyView.this), true, 1, 
									m_dataItem.getExpression().getDataType());
						formatDialog.setFormat(m_formatText.getText());
						formatDialog.setModal(true);
						formatDialog.pack();
						formatDialog.setSize(500, 260);
						WindowUtil.center(formatDialog);
						formatDialog.setVisible(true);
						if (formatDialog.getReturnValue() == 1) {
							m_formatText.setText(formatDialog.getFormat());
						}
					}
				}
			);
		
			m_informatButton = new JButton(dotIcon);
			m_informatButton.setMargin(new Insets(0,0,0,0));
			m_informatButton.setFocusPainted(false);

			// dialog type 2 = informat; return value 1 = OK
			m_informatButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						FormatDialog formatDialog = new FormatDialog(m_query, WindowUtil.getParentFrame(DataItemPropertyView.this), true, 2, 
									m_dataItem.getExpression().getDataType());
						formatDialog.setFormat(m_informatText.getText());
						formatDialog.setModal(true);
						formatDialog.pack();
						formatDialog.setSize(500, 260);
						WindowUtil.center(formatDialog);
						formatDialog.setVisible(true);
						if (formatDialog.getReturnValue() == 1) {
							m_informatText.setText(formatDialog.getFormat());
						}
					}
				}
			);

			m_labelLabel = new JLabel(bundle.getString("DataItem.Label.Label.txt"));
			m_formatLabel = new JLabel(bundle.getString("DataItem.Label.Format.txt"));
			m_informatLabel = new JLabel(bundle.getString("DataItem.Label.Informat.txt"));
		}

		m_expressionText = new SqlTextPanelPlus(2);
		m_expressionText.setBehavior(1024);
		m_expressionText.getHelper().addPropertyChangeListener(new HelperListener());
		m_expressionText.setQuery(m_query);
		m_expressionText.setBehavior(16);

		m_sortCheckBoxPanel = new CheckBoxPanel(bundle.getString("DataItem.Label.OrderBy.txt"), m_bSortBy);
		m_sortCheckbox = m_sortCheckBoxPanel.getCheckBox();
		m_sortCheckbox.addItemListener(new SortHandler());

		m_sortDirectionChoice = new JComboBox();
		m_sortDirectionChoice.addItem(m_strDefaultTag);
		m_sortDirectionChoice.addItem(m_strAscendingTag);
		m_sortDirectionChoice.addItem(m_strDescendingTag);

		m_sortOrderChoice = new JComboBox();

		// The priority combo receives orderCount + 1 entries. An item that already sorts holds one
		// of the existing slots, so one is subtracted; so is one when every result item is already
		// ordered. Only one is subtracted even if both hold. Example: 3 order items, 5 result
		// items, item not sorted gives 4 entries, First through Fourth.
		int orderCount = m_query.getOrderItemCount();
		if (orderCount == m_query.getResultItemCount())
			orderCount--;
		else if (m_bSortBy) 
			orderCount--;

		for (int i = 0; i <= orderCount; i++) {
			// Indexes above 15 have no ordinal name and are shown as the number itself.
			if (i > ( m_priorityNames.length -1 ))
			   m_sortOrderChoice.addItem(i+"");
			else
			   m_sortOrderChoice.addItem(m_priorityNames[i]);
		}
	
		// Only the subset of data source functions with function type 1 is offered.
		FunctionList functionList = m_query.getDataSourceFunctions();
		functionList = functionList.getSubsetByFunctionType(1);

		// For an item with an expression whose type is not 32768, the list is narrowed to
		// functions whose primary parameter matches that type, then sorted by name.
		if (m_dataItem != null && m_dataItem.getExpression().getDataType() != 32768) {

			// COUNT(*) is kept aside and added back after filtering by parameter type
			FunctionList countstar = functionList.getSubsetByName("COUNT*");
			Function funCountStar = null;
			if (countstar.size() > 0) 
				funCountStar = countstar.elementAt(0);


			functionList = functionList.getSubsetByPrimaryParmType(m_dataItem.getExpression().getDataType());

			if (funCountStar != null && m_dataItem.getExpression().getDataType() != 0 ) {
				functionList.addElement(funCountStar); 
			}
			functionList.sortByName();
		}

		// This entry order, blank then group tag then functions, is what index checks such as ">
		// 1" and the selection code in doDataExchange depend on.
		m_aggregationChoice = new JComboBox();
		m_aggregationChoice.addItem(" ");
		m_aggregationChoice.addItem(m_strGroupTag);
		for (int i=0; i < functionList.size(); i++) {
			m_aggregationChoice.addItem(functionList.elementAt(i));
		}
		// Choosing COUNT* clears the expression and disables the text panel, and any other
		// function enables it again. The blank and group entries leave the panel as it was.
		m_aggregationChoice.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					Object selectedObject = m_aggregationChoice.getSelectedItem();
					if (selectedObject instanceof Function) {
						if (((Function)selectedObject).getName().equalsIgnoreCase("COUNT*")) {
							m_expressionText.setExpression(new UnparsedExpression(""));
							m_expressionText.setText("");
							m_expressionText.setEnabled(false);
						}
						else
							m_expressionText.setEnabled(true);
					}
				}
			}
		);

		// The checkbox starts unchecked and is set from the model on load; ReturnHandler keeps the
		// flag in step with it.
		m_returnInResultsCheckbox = new JCheckBox(bundle.getString("DataItem.Label.Result.txt"), false);
		m_returnInResultsCheckbox.addItemListener(new ReturnHandler());
	}

	/**
	 * Gives access to the query's SQL properties; _initialize reads the maximum column name length
	 * through it.
	 */
	protected SqlProperties _getSqlProperties() {
		return m_query.getSqlProperties();
	}

	// ***************
	// * LAYOUT WIDGETS *
	// ***************
	protected void _layoutWidgets() {
		// The main grid has one row for each of: name, the optional attributes panel, aggregation,
		// expression, sort panel and result checkbox. gridy is advanced after each row, so the
		// rows below move up when the attributes panel is left out.
		GridBagConstraints gbc;
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);

		int gridy = 0;

		m_namelabel = new JLabel(bundle.getString("DataItem.Label.Name.txt"));

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.gridheight = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(8, 4, 0, 0);
		gridBagLayout.setConstraints(m_namelabel, gbc);
		add(m_namelabel);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = gridy;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(8, 8, 0, 0);
		gridBagLayout.setConstraints(m_nameText, gbc);
		add(m_nameText);

		gridy++;

		if (m_bShowFormats) {
			// The inner grid puts a label in column 0, a text field in column 1 and, for the
			// format and informat rows, the dot button in column 2.
			JPanel sasPanel = new JPanel();
			m_sasTitleBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder() , bundle.getString("DataItem.Label.SASAttributes.txt"));
	        Border border = BorderFactory.createCompoundBorder(  
						m_sasTitleBorder,  
						BorderFactory.createEmptyBorder(0, 8, 8, 8));  
			sasPanel.setBorder(border);

			GridBagLayout panelLayout = new GridBagLayout();
			sasPanel.setLayout(panelLayout);

			int sasPanelY = 0;
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = sasPanelY;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(8, 0, 0, 0);
			panelLayout.setConstraints(m_labelLabel, gbc);
			sasPanel.add(m_labelLabel);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = sasPanelY;
			gbc.weightx = 1;
			// The label field spans two columns, because its row has no button.
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(6, 24, 0, 0);
			panelLayout.setConstraints(m_labelText, gbc);
			sasPanel.add(m_labelText);

			sasPanelY++;
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = sasPanelY;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(8, 0, 0, 0);
			panelLayout.setConstraints(m_formatLabel, gbc);
			sasPanel.add(m_formatLabel);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = sasPanelY;
			gbc.weightx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(6, 24, 0, 0);
			panelLayout.setConstraints(m_formatText, gbc);
			sasPanel.add(m_formatText);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = sasPanelY;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(6, 8, 0, 0);
			panelLayout.setConstraints(m_formatButton, gbc);
			sasPanel.add(m_formatButton);

			sasPanelY++;
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = sasPanelY;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(8, 0, 0, 0);
			panelLayout.setConstraints(m_informatLabel, gbc);
			sasPanel.add(m_informatLabel);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = sasPanelY;
			gbc.weightx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(6, 24, 0, 0);
			panelLayout.setConstraints(m_informatText, gbc);
			sasPanel.add(m_informatText);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = sasPanelY;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(6, 8, 0, 0);
			panelLayout.setConstraints(m_informatButton, gbc);
			sasPanel.add(m_informatButton);

			sasPanelY++;
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = gridy;
			gbc.gridwidth = 2;
			gbc.weightx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(6, 2, 0, 0);
			gridBagLayout.setConstraints(sasPanel, gbc);
			add(sasPanel);
	
			gridy++;
		}

		JLabel label = new JLabel(bundle.getString("DataItem.Label.Aggregation.txt"));
	
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(8, 4, 0, 0);
		gridBagLayout.setConstraints(label, gbc);
		add(label);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = gridy;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(6, 8, 0, 0);
		gridBagLayout.setConstraints(m_aggregationChoice, gbc);
		add(m_aggregationChoice);

		gridy++;

		JPanel borderPanel = new JPanel();
		Border titleBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder() , bundle.getString("DataItem.Label.Expression.txt"));
		Border border = BorderFactory.createCompoundBorder(  
					titleBorder,  
					BorderFactory.createEmptyBorder(8,8,8,8));  
		borderPanel.setBorder(border);

		borderPanel.setLayout( new BorderLayout(12,10));
		borderPanel.add("Center", m_expressionText);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		// Only the expression panel has vertical weight, so it takes all the extra height when the
		// panel is resized.
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(6, 2, 0, 0);
		gridBagLayout.setConstraints(borderPanel, gbc);
		add(borderPanel);

		gridy++;

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(4, 4, 2, 0);
		gridBagLayout.setConstraints(m_sortCheckBoxPanel, gbc);
		add(m_sortCheckBoxPanel);

		// The direction and priority widgets go into the checkbox panel's interior panel, while
		// the border is set on the outer checkbox panel.
		borderPanel = m_sortCheckBoxPanel.getInteriorPanel();
		border = BorderFactory.createCompoundBorder(  
					BorderFactory.createEtchedBorder(),  
					BorderFactory.createEmptyBorder(10,8,8,8));
		m_sortCheckBoxPanel.setBorder(border);

		GridBagLayout sortLayout = new GridBagLayout();
		borderPanel.setLayout(sortLayout);

		label = new JLabel(bundle.getString("DataItem.Label.Direction.txt"));
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(6, 0, 0, 0);
		sortLayout.setConstraints(label, gbc);
		borderPanel.add(label);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 8, 0, 0);
		sortLayout.setConstraints(m_sortDirectionChoice, gbc);
		borderPanel.add(m_sortDirectionChoice);

		label = new JLabel(bundle.getString("DataItem.Label.Priority.txt"));
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(6, 0, 2, 0);
		sortLayout.setConstraints(label, gbc);
		borderPanel.add(label);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(6, 8, 6, 0);
		sortLayout.setConstraints(m_sortOrderChoice, gbc);
		borderPanel.add(m_sortOrderChoice);

		gridy++;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.gridheight = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 4, 0, 0);
		gridBagLayout.setConstraints(m_returnInResultsCheckbox, gbc);
		add(m_returnInResultsCheckbox);
	}

	// ***************
	// * ENABLE/DISABLE WIDGETS *
	// ***************
	protected void _setState() {
		// Enables the alias, label, format and informat widgets only while the item is returned in
		// the results. The sort and aggregation widgets are not changed here.
		m_nameText.setEnabled(m_bReturnInResults);
		m_namelabel.setEnabled(m_bReturnInResults);
		m_nameText.repaint();

		if (m_bShowFormats) {
			m_labelLabel.setEnabled(m_bReturnInResults);
			m_labelText.setEnabled(m_bReturnInResults);

			m_formatLabel.setEnabled(m_bReturnInResults);
			m_formatText.setEnabled(m_bReturnInResults);
			m_formatButton.setEnabled(m_bReturnInResults);

			m_informatLabel.setEnabled(m_bReturnInResults);
			m_informatText.setEnabled(m_bReturnInResults);
			m_informatButton.setEnabled(m_bReturnInResults);
		}
	}
}
