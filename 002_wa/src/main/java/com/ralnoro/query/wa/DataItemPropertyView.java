/*
 * Provides a Swing panel for editing one DataItem of a Query: its alias, an optional label, format
 * and informat, an aggregation function or grouping, its expression text, and its sort direction
 * and priority. The constructor builds the widgets in _initialize, places them in _layoutWidgets,
 * then enables them in _setState. doDataExchange(false) copies the item into the widgets;
 * doDataExchange(true) writes the widgets back, marking the item as a result, repositioning it,
 * reparsing edited expression text and regenerating the alias. setDataItem saves the current item
 * before loading the next. validateInput checks the format strings against the chosen
 * aggregation's return type and lets the user continue or go back and edit.
 */
package com.ralnoro.query.wa;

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
import com.ralnoro.query.visuals.CheckBoxPanel;
import com.ralnoro.query.visuals.FormatDialog;
import com.ralnoro.query.visuals.QueryComponentInterface;
import com.ralnoro.query.visuals.SqlTextHelperConstants;
import com.ralnoro.query.visuals.StandardView;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.workspace.WAdminResource;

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

/**
 * Shares m_dataItem, m_bSortBy and m_haveHadAlias between the save and load halves of
 * doDataExchange and the widget listeners. The format widgets exist only when m_bShowFormats is
 * true.
 */
public class DataItemPropertyView 
    extends StandardView
    implements QueryComponentInterface, SqlTextHelperConstants

{
    // controllers
    protected boolean m_bSortBy=false;
    
    // model
    protected DataItemList m_parentList;
    /**
     * Item currently shown; may be null, in which case doDataExchange does nothing.
     */
    protected DataItem m_dataItem;    
    /**
     * Fixed at construction from the data source's SQL properties; when false, the label, format
     * and informat fields, buttons and labels are never created and stay null.
     */
    protected boolean m_bShowFormats;

    // keep track of whether we've had a name defined by the user.
    // if we haven't had a name attached to this data item, then saving
    // the item causes an alias to get regenerated.
    protected boolean m_haveHadAlias=false; 

    // maximum alias length allowed by the data source
    protected int m_maxAliasNameLen;

    // view
    protected JTextField        m_nameText;  
    /**
     * Holds the expression text; its getExpression() is compared by identity with the item's
     * expression to decide whether saving must reparse.
     */
    protected SqlTextPanel      m_expressionText; 
    protected JCheckBox         m_sortCheckbox;    
    protected JComboBox         m_sortDirectionChoice;
    /**
     * Entry i is the i-th sort priority; the selected index is passed straight to DataItem.order
     * and read back from Query.getPositionForOrderItem.
     */
    protected JComboBox         m_sortOrderChoice;
    /**
     * Entry 0 is a single blank, entry 1 is m_strGroupTag, and any later entries are Function
     * objects, so an index above 1 always means a function is chosen.
     */
    protected JComboBox         m_aggregationChoice;    
    protected CheckBoxPanel     m_sortCheckBoxPanel;    
    protected JLabel            m_namelabel;

    protected TitledBorder      m_sasTitleBorder;
    protected JLabel            m_labelLabel;
    protected JTextField        m_labelText;
    protected JLabel            m_formatLabel;
    protected JTextField        m_formatText;
    protected JButton           m_formatButton;
    protected JLabel            m_informatLabel;
    protected JTextField        m_informatText;
    protected JButton           m_informatButton;

    /**
     * Compared by reference (!=) with the combo's selected item; this works because the combo
     * holds this exact String object, so the tag must not be replaced after the combo is filled.
     */
    protected String m_strGroupTag;
    protected String m_strDefaultTag;
    /**
     * The three direction tags fill m_sortDirectionChoice and map to the order codes 0 (default),
     * 1 (ascending) and 2 (descending) when saving and loading.
     */
    protected String m_strAscendingTag;
    protected String m_strDescendingTag;

    private WAdminResource bundle = WAdminResource.getBundle(DataItemPropertyView.class);

    /*
	 * Constructor - create a DataItemPropertyView object to view and edit the
	 * properties of the DataItem passed in as dataItem.
	 */
	public DataItemPropertyView(Query query, DataItemList parentList, DataItem dataItem)
    {
        super(query);
		this.m_parentList = parentList;
		this.m_dataItem   = dataItem;
		// Every later use of the format widgets is guarded by this flag or a null check, because
		// they are only built when it is true.
		m_bShowFormats = m_query.getSqlProperties().supportsFormats();
		// The order matters: _layoutWidgets adds components that _initialize creates, and
		// _setState enables widgets that both have set up.
		_initialize();
		_layoutWidgets();
		_setState(); // be sure all items are set to enabled or disabled.
    }
    
	/*
	 * Switch the view to view and edit the DataItem passed as dataItem,
	 * instead of the one currently being edited.
	 */
	public void setDataItem(DataItem dataItem)
	{
		// Saving first keeps edits to the previous item; if that item was null the call returns at
		// once.
		doDataExchange(true);
		this.m_dataItem = dataItem;
		// With a null item the load is skipped, so the widgets keep the previous values while the
		// panel is disabled.
		doDataExchange(false);
		if (this.m_dataItem == null) setEnabled(false);
		else setEnabled(true);
	}
	
    /*
	 * Does nothing.
     */
    public void setReturnState(boolean bValue)
    {
        // Empty statement; the method has no effect.
        ;
    }


	public void closing()
	{
	}

    public boolean validateInput()
	{
		// Stays true unless the user picks Edit, or closes, the warning dialog.
		boolean returnValue = true;
		
        Expression expression = m_expressionText.getExpression();
        
        // Remains 0 when the aggregation combo shows the blank entry or the group tag, since only
        // Function entries have a return type.
        int dataType = 0;
        if (m_aggregationChoice.getSelectedItem() instanceof Function)
            dataType = ((Function) m_aggregationChoice.getSelectedItem()).getReturnType();
        // When the format fields were never created, the check counts as passed.
        boolean bFormatCorrect = m_formatText==null?true:
            expression.isFormatOfCorrectType(m_formatText.getText(), dataType);
        boolean bInformatCorrect = m_informatText==null?true:
            expression.isFormatOfCorrectType(m_informatText.getText(), dataType);
            
        String message = null;
        // One message covers each combination of failures, so the user sees a single dialog.
        if (!bFormatCorrect && !bInformatCorrect)
        {
            message = bundle.messageString("DataItemPropView.Message.BadFormats.txt");
        }
        else if (!bFormatCorrect)
        {
            message = bundle.messageString("DataItemPropView.Message.BadFormat.txt");
        }
        else if (!bInformatCorrect)
        {
            message = bundle.messageString("DataItemPropView.Message.BadInformat.txt");
        }
        
        //we have a warning.  ask the user whether we should continue.
        if (message != null)                         
        {
    	    Object[] warningOptions = {
				bundle.getString("Standard.ButtonLabel.Continue.txt"), 
				bundle.getString("Standard.ButtonLabel.Edit.txt")
			};

    	    // Index of the Continue button in warningOptions; showOptionDialog returns the index
    	    // of the pressed option.
    	    int nNo=0;

            int nChoice = JOptionPane.showOptionDialog(null, 
                message, 
                bundle.messageString("DataItemPropView.Title.BadFormat.txt"), 
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                null, warningOptions, warningOptions[0]);

            // Any other result, including the edit button (1) or closing the dialog (-1), blocks
            // the save.
            if (nChoice != nNo) 
            {
                returnValue = false;
                // Focus goes to the format field when it is wrong, and to the informat field only
                // when the format was correct.
                if (!bFormatCorrect)                        
                {
                    m_formatText.requestFocus();
                    m_formatText.selectAll();
                }
                else
                {
                    m_informatText.requestFocus();
                    m_informatText.selectAll();
                }
            }
        }
		return returnValue;
	}

	protected void _moveResultItemToDesiredPosition(DataItem item)
	{
    	// The parent list decides where the result item belongs; the query reports where it is
    	// now. For example, desired 2 and actual 4 lead to moveResultItem(4, 2), and equal
    	// positions lead to no move.
    	int desiredPosition 
            = m_parentList.getIthPositionForResultItem(item.getResultItem());	
    	int actualPosition = m_query.getPositionForResultItem(item.getResultItem());

    	if (actualPosition != desiredPosition)
        {
            m_query.moveResultItem(actualPosition, desiredPosition);
        }
	}
        
        
    /**
	* Transfer data between the model and the view.  If <code>bSaveToModel</code>
	* is true, the data goes from the view to the model.  Otherwise the data in
	* the model is used to display the appropriate information in the view.
	*/
	public void doDataExchange(boolean bSaveToModel)
	{
        if (this.m_dataItem == null)
            return; // nothing to do.
        
        // The save half runs in a fixed order: result marking and repositioning, alias, label and
        // formats, sorting, aggregation or grouping, expression reparse, then alias regeneration,
        // which must come last so it sees the final expression.
        if (bSaveToModel)
        {
            // mark the data item as a result item, move it into place
            // and fire property changes
            //
            m_dataItem.result();
            _moveResultItemToDesiredPosition(m_dataItem);
            firePropertyChanges();

            // alias - first, handle user input
            //
            String strAlias = m_nameText.getText().trim();    
            // An all-blank alias is treated as no alias, and a stored alias is cleared only if one
            // is set.
            if (strAlias != null && strAlias.length()==0)
                strAlias = null;
            
            // if we have an alias, apply it; otherwise clear it.
            if (strAlias != null)
            {
                m_dataItem.setAlias(strAlias);
            }
            else if (m_dataItem.getAlias() != null)
            {
                m_dataItem.setAlias(null);
            }
           
			// label and formats only apply when formats are supported
			// and the item is a result item
			if (m_bShowFormats && m_dataItem.getResultItem()!=null)
			{
                // Quote characters in the label are processed with stripAndDouble; loading
                // reverses this with unDoubleQuotes on the same character.
                String strLabel = QueryUtils.stripAndDouble(m_labelText.getText(), '\'', "'");
				if (strLabel != null && strLabel.length()==0)
					strLabel = null;
				// Each setter runs only when the value differs, comparing with QueryUtils.equals,
				// so null and null count as equal and do not call the setter.
				if (!QueryUtils.equals(strLabel, m_dataItem.getLabel()))
					m_dataItem.setLabel(strLabel);

				// An empty field is stored as null rather than an empty format.
				String strFormat = m_formatText.getText();
				if (strFormat != null && strFormat.length()==0)
					strFormat = null;
				if (!QueryUtils.equals(strFormat, m_dataItem.getFormat()))
					m_dataItem.setFormat(strFormat);

				String strInformat = m_informatText.getText();
				if (strInformat != null && strInformat.length()==0)
					strInformat = null;
				if (!QueryUtils.equals(strInformat, m_dataItem.getInformat()))
					m_dataItem.setInformat(strInformat);
			}
			
			// sort (order by) - if "order by" checkbox is not checked then
			// remove order item.  If it is checked then set its direction
			// and priority.
			m_bSortBy = m_sortCheckbox.isSelected();			
			if (m_bSortBy)
			{				
				// Zero-based priority: the first entry in the combo gives position 0.
				int newPosition = m_sortOrderChoice.getSelectedIndex();
				// Ascending is stored as 1, descending as 2, and default as 0; these match the
				// codes read back when loading.
				if (m_sortDirectionChoice.getSelectedItem().equals(m_strAscendingTag))
					m_dataItem.order(1, newPosition);
				else if (m_sortDirectionChoice.getSelectedItem().equals(m_strDescendingTag))
					m_dataItem.order(2, newPosition);
				else if (m_sortDirectionChoice.getSelectedItem().equals(m_strDefaultTag))
					m_dataItem.order(0, newPosition);
			}
			else
			{
				// Unchecking the box removes any existing order item.
				m_dataItem.deleteOrderItem();
			}
			
            // A blank choice removes both grouping and aggregation, a Function choice replaces
            // grouping with that aggregation, and the group tag removes aggregation and groups the
            // item.
            Object selectedItem = m_aggregationChoice.getSelectedItem();
			// Grouping
			if (selectedItem != m_strGroupTag)
			{
				m_dataItem.deleteGroupItem();
				
				// if a valid aggregation has been selected then set it as such
				if (selectedItem instanceof Function)
				{				
					m_dataItem.setAggregation((Function)selectedItem);
				}
				else
				{
					m_dataItem.deleteAggregation();
				}				
			}
			else
			{
				m_dataItem.deleteAggregation();		
				m_dataItem.group();
			}
			
			// Reparsing happens only when the panel holds a different Expression object from the
			// item's, which is the case once the text has been edited.
			if (m_expressionText.getExpression() != m_dataItem.getExpression())
			{
				String text = m_expressionText.getText();
                // Upper-cased and trimmed only for the test, so " select a from t" still matches
                // and is sent as "( select a from t)".
                String temp = text.toUpperCase().trim();
                
                // a subquery starting with SELECT is surrounded by ( )
                if (temp.indexOf("SELECT ") == 0 )
                {
                    text = "(" + text + ")";
                }
                // Parsing writes the new expression into m_dataItem and reports problems through
                // the query's message handler.
                Parser parser = new Parser();
				parser.parseDataItem(this.m_query, 
                	m_dataItem, text, this.m_query.getMessageHandler());

				Expression exp = m_dataItem.getExpression();
				// An expression that is, or contains, an aggregation cannot also be grouped, so
				// grouping is removed whatever the combo shows.
				if (exp.isAggregation() || exp.hasAggregation())
				{
					// we are applying an aggregation to the data item
					// therefore we need to remove any grouping
					m_dataItem.deleteGroupItem();
					
					// An index above 1 is a Function; combining it with an aggregate already
					// inside the expression only adds a warning and does not stop the save.
					if (exp.hasAggregation() 
                        && m_aggregationChoice.getSelectedIndex() > 1)
					{
                        // nested aggregate functions are not supported
						m_query.getMessageHandler().addWarning(
                            bundle.getString("DataItemPropertyView.noNestingAggregateFunctions.txt"));
                    }
				}
				else
				{
					// the expression has no aggregation of its own,
					// so apply the chosen aggregation, if any
					selectedItem = m_aggregationChoice.getSelectedItem();
					
					// Grouping
					if (selectedItem != m_strGroupTag)
					{
						m_dataItem.deleteGroupItem();
				
						// if a valid aggregation has been selected then set it as such
						if (selectedItem instanceof Function)
						{				
							m_dataItem.setAggregation((Function)selectedItem);
						}
                        else
						{
							m_dataItem.deleteAggregation();
						}				
					}

				}
			}

            // re-generate the alias if we've never had (=defined by user)
            // an alias of our own, or if the current alias is a generated one.
            if (!m_haveHadAlias ||
                (m_dataItem.getAlias() != null &&
                 m_dataItem.getAlias().equals(m_dataItem.getGeneratedUniqueAlias()))
               )
            {
                m_dataItem.setAlias(m_dataItem.generateUniqueAlias());
            }
        }        
		else
		{  	  
            // A null alias is shown as an empty field.
            String alias = m_dataItem.getAlias();
            if (alias==null)
                alias = "";
			m_nameText.setText(alias);
            // handle our alias.
            if (alias.length() > 0)
                m_haveHadAlias=true;

			if (m_bShowFormats)
			{
				String strLabel = m_dataItem.getLabel();
				if (strLabel != null)
					strLabel = QueryUtils.unDoubleQuotes(strLabel, '\'');
				// Reverses the quote handling done by stripAndDouble on save.
				m_labelText.setText(strLabel);
				m_formatText.setText(m_dataItem.getFormat());
				m_informatText.setText(m_dataItem.getInformat());
			}
			// For an aggregated item this is replaced below by the expression with the aggregation
			// removed, so the panel shows the argument while the combo shows the function.
			m_expressionText.setExpression(m_dataItem.getExpression());
			// The sort checkbox is set from whether an order item exists; the direction and
			// priority combos are only updated when one does.
			m_bSortBy = (m_dataItem.getOrderItem() != null);
			m_sortCheckbox.setSelected(m_bSortBy);
			OrderItem orderItem = m_dataItem.getOrderItem();
			if (orderItem != null)
			{
							
				if (orderItem.getSortingDirection() == 1)
					m_sortDirectionChoice.setSelectedItem(m_strAscendingTag);
				else if (orderItem.getSortingDirection() == 2)
					m_sortDirectionChoice.setSelectedItem(m_strDescendingTag);
				else if (orderItem.getSortingDirection() == 0)
					m_sortDirectionChoice.setSelectedItem(m_strDefaultTag);

				// Assumes the query position fits within the priority combo built in _initialize.
				m_sortOrderChoice.setSelectedIndex(m_query.getPositionForOrderItem(orderItem));
			}
			
			if (m_dataItem.isAggregation())
			{
				m_aggregationChoice.setSelectedItem(m_dataItem.getAggregation());
				m_expressionText.setExpression(m_dataItem.getExpression().deleteAggregation());
			}
			else if (m_dataItem.getGroupItem() != null)
			{
				m_aggregationChoice.setSelectedItem(m_strGroupTag);
			}
			else
			{
				// Neither aggregated nor grouped: select the blank entry.
				m_aggregationChoice.setSelectedIndex(0);
			}
		}
	}	  
	
	/**
	 * Must run before any doDataExchange call, because it creates every widget and the tag strings
	 * that the exchange compares against.
	 */
	protected void _initialize()
	{		
		// translations
		String m_priorityNames[] = new String[16];
		// Localized names exist for the first 16 priorities only; later positions fall back to
		// plain numbers below.
		m_priorityNames[0] = bundle.getString("Common.First.txt");
		m_priorityNames[1] = bundle.getString("Common.Second.txt");
		m_priorityNames[2] = bundle.getString("Common.Third.txt");
		m_priorityNames[3] = bundle.getString("Common.Fourth.txt");
		m_priorityNames[4] = bundle.getString("Common.Fifth.txt");
		m_priorityNames[5] = bundle.getString("Common.Sixth.txt");
		m_priorityNames[6] = bundle.getString("Common.Seventh.txt");
		m_priorityNames[7] = bundle.getString("Common.Eight.txt");
		m_priorityNames[8] = bundle.getString("Common.Ninth.txt");
		m_priorityNames[9] = bundle.getString("Common.Tenth.txt");
		m_priorityNames[10] = bundle.getString("Common.Eleventh.txt");
		m_priorityNames[11] = bundle.getString("Common.Twelfth.txt");
		m_priorityNames[12] = bundle.getString("Common.Thirteenth.txt");
		m_priorityNames[13] = bundle.getString("Common.Fourteenth.txt");
		m_priorityNames[14] = bundle.getString("Common.Fifteenth.txt");
		m_priorityNames[15] = bundle.getString("Common.Sixteenth.txt");

		m_strGroupTag = bundle.getString("Common.groupinBrackets.txt");
		m_strDefaultTag = bundle.getString("Common.defaultinBrackets.txt");
		m_strAscendingTag = bundle.getString("Common.Ascending.txt");
		m_strDescendingTag = bundle.getString("Common.Descending.txt");

		// order by	
		m_bSortBy = (m_dataItem != null && m_dataItem.getOrderItem() != null);
		// name			
		int maxStrLength = _getSqlProperties().getMaxColumnNameLength();
		m_maxAliasNameLen = maxStrLength; 			
		m_nameText = new JTextField();
		// The alias field's document is built with the maximum column name length reported by the
		// SQL properties.
		m_nameText.setDocument(new FixedLengthPlainDocument(maxStrLength));
		m_nameText.setColumns(22);
		
		// Sas Attributes
		if (m_bShowFormats)
		{
			m_labelText = new JTextField();
			m_labelText.setColumns(22);
			m_formatText = new JTextField();
			m_formatText.setColumns(22);
			m_informatText = new JTextField();
			m_informatText.setColumns(22);			

			Icon dotIcon = bundle.getImageIcon("dotsIconFile.image");
			
			// Both dot buttons share one icon. The format button opens FormatDialog with 1 and the
			// informat button with 2, each passing the item's current expression data type, not
			// the edited text.
			m_formatButton = new JButton(dotIcon);
			m_formatButton.setMargin(new Insets(0,0,0,0));
			m_formatButton.setFocusPainted(false);
			m_formatButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					FormatDialog formatDialog = new FormatDialog(m_query, 
						WindowUtil.getParentFrame(DataItemPropertyView.this), 
						true, 1, m_dataItem.getExpression().getDataType());
						
					formatDialog.setFormat(m_formatText.getText());
		
					formatDialog.setModal(true);
					formatDialog.pack();
					// The fixed size set after pack() overrides the packed size.
					formatDialog.setSize(500, 260);

					// center dialog on screen
					WindowUtil.center(formatDialog);
					formatDialog.setVisible(true);
					// The field is updated only when the dialog returns 1; any other return value
					// leaves the text unchanged.
					if (formatDialog.getReturnValue() == 1)
						m_formatText.setText(formatDialog.getFormat());				
				}
			});

			m_informatButton = new JButton(dotIcon);
			m_informatButton.setMargin(new Insets(0,0,0,0));
			m_informatButton.setFocusPainted(false);
			m_informatButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					FormatDialog formatDialog = new FormatDialog(m_query, 
						WindowUtil.getParentFrame(DataItemPropertyView.this), 
                        true, 2, 
                        m_dataItem.getExpression().getDataType());
						
					formatDialog.setFormat(m_informatText.getText());
		
					formatDialog.setModal(true);
					formatDialog.pack();
					formatDialog.setSize(500, 260);

					// center dialog on screen
					WindowUtil.center(formatDialog);
					formatDialog.setVisible(true);
					if (formatDialog.getReturnValue() == 1)
						m_informatText.setText(formatDialog.getFormat());				
				}
			});
			
			
			// labels
			m_labelLabel = new JLabel(bundle.getString("DataItem.Label.Label.txt"));
			m_formatLabel = new JLabel(bundle.getString("DataItem.Label.Format.txt"));
			m_informatLabel = new JLabel(bundle.getString("DataItem.Label.Informat.txt"));
		}
		

		
		// expression		
		m_expressionText = new SqlTextPanelPlus(2);
		m_expressionText.setBehavior(1024);
		// add listener to handle changes to the SqlExpressionHelper
		m_expressionText.getHelper().addPropertyChangeListener(new HelperListener());

		m_expressionText.setQuery(m_query);
		m_expressionText.setBehavior(16);

		m_sortCheckBoxPanel = new CheckBoxPanel(bundle.getString("DataItem.Label.OrderBy.txt"), m_bSortBy);
		m_sortCheckbox = m_sortCheckBoxPanel.getCheckBox();		
		// Toggling the box only updates m_bSortBy and re-lays out; the model changes on save.
		m_sortCheckbox.addItemListener(new SortHandler()); 
		m_sortDirectionChoice = new JComboBox<>();
		m_sortDirectionChoice.addItem(m_strDefaultTag);
		m_sortDirectionChoice.addItem(m_strAscendingTag);
		m_sortDirectionChoice.addItem(m_strDescendingTag);
		m_sortOrderChoice = new JComboBox<>();			
 		// The priority combo gets orderCount + 1 entries, one for each slot this item could take.
 		// Example: 3 order items, 5 result items and an unsorted item gives 4 choices, including
 		// becoming the new last. The same with a sorted item gives 3. With 5 order items and 5
 		// result items there are 5 choices, whether sorted or not.
 		int orderCount = m_query.getOrderItemCount();
		// need to handle case when this is at the end of the orderItems list
		if (orderCount == m_query.getResultItemCount())
		{
			orderCount--;
		}
		else
		{
			if (m_bSortBy) orderCount--;
		}
		for (int index = 0; index <= orderCount; index++)
		{
			// Index 16 and above show the number itself, e.g. "16".
			if (index > m_priorityNames.length -1)
			{
				m_sortOrderChoice.addItem(index+"");
			}
			else
			{
				m_sortOrderChoice.addItem(m_priorityNames[index]);
			}
		}

		FunctionList functionList = m_query.getDataSourceFunctions();
		// The list is narrowed to functions of type 1 before filtering by data type.
		functionList = functionList.getSubsetByFunctionType(1);

		// Without an item, or for data type 32768, the type-1 list is used unfiltered and
		// unsorted.
		if (m_dataItem != null 
            && m_dataItem.getExpression().getDataType() != 32768)
		{
			// keep COUNT* aside so it survives the parameter type filter
			FunctionList countstar = functionList.getSubsetByName("COUNT*");
			Function funCountStar = null;
			if (countstar.size() > 0)
				funCountStar = countstar.elementAt(0);

			functionList = functionList.getSubsetByPrimaryParmType(m_dataItem.getExpression().getDataType());

			if (funCountStar != null 
                && m_dataItem.getExpression().getDataType() != 0)
				functionList.addElement(funCountStar);

			functionList.sortByName();
		}

		m_aggregationChoice = new JComboBox<>();
		// The blank entry and the group tag must stay at indexes 0 and 1; loading uses index 0 and
		// saving tests index > 1.
		m_aggregationChoice.addItem(" ");
		m_aggregationChoice.addItem(m_strGroupTag);
		for (int index = 0; index < functionList.size(); index++)
		{
			m_aggregationChoice.addItem(functionList.elementAt(index));
		}
		// Choosing COUNT* clears and disables the expression. Choosing any other function
		// re-enables it, while the blank entry or the group tag leave its enabled state as it is.
		m_aggregationChoice.addActionListener(new ActionListener()	{
			public void actionPerformed(ActionEvent e)
			{
				Object selectedItem = m_aggregationChoice.getSelectedItem();
				if (selectedItem instanceof Function)
				{	
					if (((Function)selectedItem).getName().equalsIgnoreCase("COUNT*"))
					{
						m_expressionText.setExpression(new UnparsedExpression(""));
						m_expressionText.setText("");
						m_expressionText.setEnabled(false);
					}
					else
						m_expressionText.setEnabled(true);		
				}
			}});
	}

	/**
	 * The single place _initialize reads SQL properties from, so a subclass can supply other
	 * properties.
	 */
	protected SqlProperties _getSqlProperties()
	{
        return m_query.getSqlProperties();
	}
    
	/**
	 * Rows are stacked with the gridy counter: name, the optional attributes panel, aggregation,
	 * expression, then the sort panel. The row indexes shift by one when formats are shown.
	 */
	protected void _layoutWidgets()
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);

		int gridy = 0; 		//counter for the next row to be laid out.
		
		// Name
		m_namelabel = 
            new JLabel(bundle.getString("DataItem.Label.Name.txt"));
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		// 0 is GridBagConstraints.REMAINDER, so the name label is the last cell in its column.
		gbc.gridheight = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(8, 4, 0, 0) ;
		gridBagLayout.setConstraints(m_namelabel, gbc);
		this.add(m_namelabel);
			
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = gridy;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(8, 8, 0, 0);
		gridBagLayout.setConstraints(m_nameText, gbc);
		this.add(m_nameText);		
		gridy++;	

		// Sas Attributes
		if (m_bShowFormats)
		{
			// Three rows (label, format and informat), each with a caption in column 0, a field in
			// column 1 and, for the last two, a dot button in column 2.
			JPanel sasPanel = new JPanel();
			
			// add a compound border, line then space, to the panel
			m_sasTitleBorder =	BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("DataItem.Label.SASAttributes.txt"));
			Border border = BorderFactory.createCompoundBorder(m_sasTitleBorder, 
				BorderFactory.createEmptyBorder(0,8,8,8));
			sasPanel.setBorder(border);

			GridBagLayout panelLayout = new GridBagLayout();
			sasPanel.setLayout(panelLayout);

			// label - label text field
			int sasPanelY = 0;
			
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = sasPanelY;
			gbc.anchor = GridBagConstraints.NORTHWEST;  
			gbc.fill = GridBagConstraints.NONE;  
			gbc.insets = new Insets(8,0,0,0);  
			panelLayout.setConstraints(m_labelLabel, gbc);
			sasPanel.add(m_labelLabel);			
			
			gbc = new GridBagConstraints();  
			gbc.gridx = 1;  
			gbc.gridy = sasPanelY;  
			gbc.weightx = 1; 
			// The label field spans columns 1 and 2 because its row has no button.
			gbc.gridwidth=2;  
			gbc.anchor = GridBagConstraints.WEST;  
			gbc.fill = GridBagConstraints.HORIZONTAL;  
			gbc.insets = new Insets(6,24,0,0);  
			panelLayout.setConstraints(m_labelText, gbc);
			sasPanel.add(m_labelText);
			sasPanelY++;
			
			// format label - format text field - button
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = sasPanelY;
			gbc.anchor = GridBagConstraints.NORTHWEST;  
			gbc.fill = GridBagConstraints.NONE;  
			gbc.insets = new Insets(8,0,0,0);  
			panelLayout.setConstraints(m_formatLabel, gbc);
			sasPanel.add(m_formatLabel);
			
			gbc = new GridBagConstraints();  
			gbc.gridx = 1;  
			gbc.gridy = sasPanelY;  
			gbc.weightx = 1; 
			gbc.anchor = GridBagConstraints.WEST;  
			gbc.fill = GridBagConstraints.HORIZONTAL;  
			gbc.insets = new Insets(6,24,0,0);  
			panelLayout.setConstraints(m_formatText, gbc);
			sasPanel.add(m_formatText);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = sasPanelY;  
			gbc.anchor = GridBagConstraints.WEST;  
			gbc.fill = GridBagConstraints.NONE;  
			gbc.insets = new Insets(6, 8,0,0);  
			panelLayout.setConstraints(m_formatButton, gbc);
			sasPanel.add(m_formatButton);
			sasPanelY++;

			
			// informat label - informat text field - button
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = sasPanelY;
			gbc.anchor = GridBagConstraints.NORTHWEST;  
			gbc.fill = GridBagConstraints.NONE;  
			gbc.insets = new Insets(8,0,0,0);  
			panelLayout.setConstraints(m_informatLabel, gbc);
			sasPanel.add(m_informatLabel);
			
			gbc = new GridBagConstraints();  
			gbc.gridx = 1;  
			gbc.gridy = sasPanelY;  
			gbc.weightx = 1; 
			gbc.anchor = GridBagConstraints.WEST;  
			gbc.fill = GridBagConstraints.HORIZONTAL;  
			gbc.insets = new Insets(6,24,0,0);  
			panelLayout.setConstraints(m_informatText, gbc);
			sasPanel.add(m_informatText);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = sasPanelY;  
			gbc.anchor = GridBagConstraints.EAST;  
			gbc.fill = GridBagConstraints.NONE;  
			gbc.insets = new Insets(6, 8,0,0); 
			panelLayout.setConstraints(m_informatButton, gbc);
			sasPanel.add(m_informatButton);
			sasPanelY++; 
			
			gbc = new GridBagConstraints();  
			gbc.gridx = 0;  
			gbc.gridy = gridy;  
			// Spans both outer columns so the attributes panel is as wide as the rows above and
			// below.
			gbc.gridwidth = 2;  
			gbc.weightx = 1;  
			gbc.anchor = GridBagConstraints.WEST;  
			gbc.fill = GridBagConstraints.HORIZONTAL;  
			gbc.insets = new Insets(6,2,0,0);  
			gridBagLayout.setConstraints(sasPanel, gbc);			
			this.add(sasPanel);
			gridy++;
		}

		// Aggregation
		JLabel label = new JLabel(bundle.getString("DataItem.Label.Aggregation.txt"));
        
		gbc = new GridBagConstraints();  
		gbc.gridx = 0;  
		gbc.gridy = gridy;    
		gbc.weighty =0;
		gbc.anchor = GridBagConstraints.WEST;  
		gbc.fill = GridBagConstraints.NONE;  
		gbc.insets = new Insets(8,4,0,0);  
		gridBagLayout.setConstraints(label, gbc);
		this.add(label);
		
		gbc = new GridBagConstraints();  
		gbc.gridx = 1;  
		gbc.gridy = gridy;  
		gbc.weightx = 1;
		gbc.weighty = 0; 
		gbc.anchor = GridBagConstraints.EAST;  
		gbc.fill = GridBagConstraints.HORIZONTAL;  
		gbc.insets = new Insets(6,8,0,0);  
		gridBagLayout.setConstraints(m_aggregationChoice, gbc);
		this.add(m_aggregationChoice);		
		gridy++;		

        // *** Expression
		JPanel borderPanel = new JPanel();
		Border titleBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				bundle.getString("DataItem.Label.Expression.txt"));
		Border border = BorderFactory.createCompoundBorder(titleBorder, 
			BorderFactory.createEmptyBorder(8,8,8,8));
		borderPanel.setBorder(border);
		borderPanel.setLayout(new BorderLayout(12, 10));		
		borderPanel.add("Center", m_expressionText);
		
		gbc = new GridBagConstraints();  
		gbc.gridx = 0;  
		gbc.gridy = gridy;  
		gbc.gridwidth = 2;  
		gbc.weightx = 1;  
		// Only the expression row has vertical weight, so it takes all extra height when the panel
		// is resized.
		gbc.weighty = 1;  
		gbc.anchor = GridBagConstraints.WEST;  
		gbc.fill = GridBagConstraints.BOTH;  
		gbc.insets = new Insets(6,2,0,0);  
		gridBagLayout.setConstraints(borderPanel, gbc);
		
		this.add(borderPanel);
		gridy++;
		
        // order by item
        //
		// this takes care of the sorting choices
		gbc = new GridBagConstraints();  
		gbc.gridx = 0;  
		gbc.gridy = gridy;  
		gbc.gridwidth = 2;  
		gbc.weightx = 1;  
		gbc.weighty = 0 ;  
		gbc.anchor = GridBagConstraints.NORTHWEST;  
		gbc.fill = GridBagConstraints.HORIZONTAL;  
		gbc.insets = new Insets(4,4,2,0);  
		gridBagLayout.setConstraints(m_sortCheckBoxPanel, gbc);

		this.add(m_sortCheckBoxPanel);

		// The check box panel's interior holds the direction combo in row 0 and the priority combo
		// in row 1.
		borderPanel = m_sortCheckBoxPanel.getInteriorPanel();		
		border = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),BorderFactory.createEmptyBorder(10,8,8,8));
		m_sortCheckBoxPanel.setBorder(border);    		    
		GridBagLayout sortLayout = new GridBagLayout();
		borderPanel.setLayout(sortLayout);    		
		    	
		label = new JLabel(bundle.getString("DataItem.Label.Direction.txt"));
		gbc = new GridBagConstraints();  
		gbc.gridx = 0;  
		gbc.gridy = 0;  
		gbc.anchor = GridBagConstraints.WEST;  
		gbc.fill = GridBagConstraints.NONE;  
		gbc.insets = new Insets(6,0,0,0);  
		sortLayout.setConstraints(label, gbc);

    	borderPanel.add(label);    	
		gbc = new GridBagConstraints();  
		gbc.gridx = 1;  
		gbc.gridy = 0;  
		gbc.weightx = 1;  
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;  
		gbc.insets = new Insets(2,8,0,0);  
		sortLayout.setConstraints(m_sortDirectionChoice, gbc);    			
		borderPanel.add(m_sortDirectionChoice);

		label = new JLabel(bundle.getString("DataItem.Label.Priority.txt"));
		gbc = new GridBagConstraints();  
		gbc.gridx = 0;  
		gbc.gridy = 1;  
		gbc.anchor = GridBagConstraints.WEST;  
		gbc.fill = GridBagConstraints.NONE;  
		gbc.insets = new Insets(6,0,2,0);  
		sortLayout.setConstraints(label, gbc);	
		borderPanel.add(label);    	

		gbc = new GridBagConstraints();  
		gbc.gridx = 1;  
		gbc.gridy = 1;  
		gbc.weightx = 1;  
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;  
		gbc.insets = new Insets(6,8,6,0);  
		sortLayout.setConstraints(m_sortOrderChoice, gbc);      			
		borderPanel.add(m_sortOrderChoice);    		
    	gridy++;    		    
	}
	
    // control the state of the fields after they are created
	// and laid out.
	protected void _setState()
	{
		
		// maintain enable state of these fields based on m_bShowFormats
		if (m_bShowFormats)
		{
			// Only the format widgets are touched here, and only when they exist. The sort combos
			// are left alone, so checking or unchecking the sort box does not enable or disable
			// them here.
			m_labelLabel.setEnabled(true);
			m_labelText.setEnabled(true);
			m_formatLabel.setEnabled(true);
			m_formatText.setEnabled(true);
			m_formatButton.setEnabled(true);	
			m_informatLabel.setEnabled(true);
			m_informatText.setEnabled(true);
			m_informatButton.setEnabled(true);	
		}
	}

    //
    // the sort checkbox on the data item panel was checked or unchecked
    //
    class SortHandler  implements ItemListener
    {
		/**
		 * Called on each check or uncheck. It refreshes m_bSortBy so it matches the box before the
		 * next save reads it again.
		 */
		public void itemStateChanged(ItemEvent e)
		{
			m_bSortBy = m_sortCheckbox.isSelected();	
            doLayout();
			_setState();
		}
	}

    /**
     * Attached to the expression panel's helper in _initialize.
     */
    protected class HelperListener implements PropertyChangeListener
    {

        public void propertyChange(PropertyChangeEvent e)
        {
            if (e.getPropertyName().equals("HelperExpressionChanged"))
            {
                // nothing to do when the expression changes
            }
        }
        
    }

}
