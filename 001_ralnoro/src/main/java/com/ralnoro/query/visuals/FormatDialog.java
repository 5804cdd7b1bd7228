/*
 * Lets the user pick a SAS format or informat from a list and set its width and decimal count,
 * then returns the choice as a name, width, dot, decimal string. The constructor builds the
 * widgets, lays out the list above the width fields and selects the first entry. Every selection
 * change runs onSelection, which clears the fields and loads that entry's name, width range,
 * default width and decimal setting. setFormat parses an existing string and selects a matching
 * entry. onOK checks the width against the selected entry's range and the decimal against the
 * width, then closes with return value 1; cancel closes with 2.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.datasources.SasFormat;
import com.ralnoro.query.datasources.SasInformat;
import com.ralnoro.query.models.FixedNumericPlainDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/********************************************************************************

This class is used to get information to construct a SAS format from 
the end user

********************************************************************************/

public class FormatDialog extends StandardDialog
{
    //=============================================================================================
    //  Constants 
    //=============================================================================================
    public static final int FORMAT = 1;
    /**
     * The category picks which list _initializeFormat loads: FORMAT reads SasFormat, and any other
     * value reads SasInformat.
     */
    public static final int INFORMAT = 2;

    //=============================================================================================
    //  Data 
    //=============================================================================================
    protected int m_category;
    protected int m_dataType;

    /**
     * Backs the JList, so a list index is also an index into this array.
     */
    protected SasFormat[] m_formatArray;

    protected JList m_formatList;
    protected JLabel m_listTitle;

    protected JTextField m_exampleText;
    protected JTextField m_widthRangeText;
    protected JTextField m_widthText;  
    protected JLabel m_decimalLabel;
    protected JTextField m_decimalText;
    /**
     * Read-only field showing the selected name in upper case; getFormat takes the name from here.
     */
    protected JTextField m_nameLabel;

    protected JPanel m_mainPanel;
    protected JPanel m_listPanel;
    protected JPanel m_examplePanel;

    /**
     * Length handed to each numeric field's document; it must be set before those documents are
     * made.
     */
    protected int m_maxDocumentLength;

    //=============================================================================================
    //  Constructors 
    //=============================================================================================
    public FormatDialog(Query query, Frame frame, boolean bModal)
    {
	// Defaults to the FORMAT category with data type 4.
	this(query, frame, bModal, FORMAT, 4);
    }
    
    public FormatDialog(Query query, Frame frame, boolean bModal, int category, int dataType)
    {
	super(query, frame, bModal);

	m_category = category;
	m_dataType = dataType;

	// _initializeFormat must run first, because it creates the widgets and the two empty panels
	// that the layout calls then fill.
	_initializeFormat();
	_layoutListWidgets();
	_layoutExampleWidgets();
	
	m_mainPanel = new JPanel();
	m_mainPanel.setLayout(new BorderLayout());
	m_mainPanel.add(m_listPanel);
	m_mainPanel.add("South", m_examplePanel);
	
	setMainPanel(m_mainPanel);
	// Runs after the widgets exist, since the selection listener calls onSelection, which fills
	// the fields from the first entry.
	m_formatList.setSelectedIndex(0);
	m_mainPanel.setMinimumSize(new Dimension(430,200));

    }

    //=============================================================================================
    //  Public API
    //=============================================================================================
    public String getFormat()
    {
	// For name DOLLAR, width 12 and decimal 2 this gives DOLLAR12.2. An empty decimal still leaves
	// the dot, as in DOLLAR12.
	return (m_nameLabel.getText() + m_widthText.getText() + "." + m_decimalText.getText());
    }

    public void setFormat(String strFormat)
    {
	String strName = "";   // name part
	String strWidth = "";  // width part
	String strDecimal = "";// decimal part
	
	// handle the default/zero length case
	if(strFormat == null || strFormat.length() == 0)    return;

	// search for numeric characters following the period
	int nDot = strFormat.indexOf('.');
	int i = nDot+1;

	// Collects the digits right after the dot, up to the first non-digit or the end. For
	// DOLLAR12.2 the dot is at 8, so the decimal becomes 2.
	while ((i != -1) && (i < strFormat.length()) && (Character.isDigit(strFormat.charAt(i))))
	{
	    strDecimal = strDecimal + strFormat.substring(i, i+1);
		i++;
	}
	
	// search for numeric characters preceding the period
	i = nDot - 1;

	// Walks left from the dot, prepending digits to the width. The first non-digit ends the name
	// there; with digits only, as in "12.2", the name stays empty.
	while(i >= 0)
	{
		if (Character.isDigit(strFormat.charAt(i)) == false)
		{
			strName = strFormat.substring(0, i+1);
			break;
		}
		else
		{
			strWidth = strFormat.substring(i, i+1) + strWidth;
		}

		i--;
	}
	
	// select the entry from the format list
	int nFormats = m_formatArray.length;

	// Entries are matched on their toString in lower case, and the first whose text begins with
	// the name is chosen. An empty name, as from 12.2, matches the first entry, and no match
	// leaves the selection as it was.
	String strLowerName = strName.toLowerCase();

	for(int ii=0; ii<nFormats; ii++)
	{
		if(m_formatArray[ii].toString().startsWith(strLowerName))
		{
			// found it; make it be displayed and trigger related events				
			m_formatList.setSelectedIndex(ii);
			// Scrolls the list so the chosen entry shows.
			m_formatList.ensureIndexIsVisible(ii);

			break;
		}
	}
	
	// explicitly set all the values associated with the selected format
	// they may differ from the picked format in the equality comparison
	// onSelection clears the fields and loads the selected format's defaults, so the parsed name,
	// width and decimal must be written after it to survive.
	onSelection();
	m_nameLabel.setText(strName.toUpperCase());
	m_widthText.setText(strWidth);
	m_decimalText.setText(strDecimal);
    }

    //=============================================================================================
    //  Protected helper methods 
    //=============================================================================================
    protected void _initializeFormat()
    {
	// Both branches pass the category and data type through to the list lookup.
	if(m_category == FORMAT)
	    m_formatArray = SasFormat.getFormatList(m_category, m_dataType).toArray(); 
	else
	    m_formatArray = SasInformat.getFormatList(m_category, m_dataType).toArray(); 
		   
	m_formatList = new JList(m_formatArray);
	// The font name comes from the configuration and defaults to Courier, while style and size
	// follow the dialog's own font.
	m_formatList.setFont(new Font(QueryConfiguration.getConfigurationString("FormatDialog.FontName.txt", "Courier"), getFont().getStyle(), getFont().getSize()));
	m_formatList.addListSelectionListener(new ListSelectionListener()
	    {
		public void valueChanged(ListSelectionEvent e)
		{
		    onSelection();
		}
	    });

	String strTitle;

	if(m_category == FORMAT)
	{
	    strTitle = bundle.getString("FormatDialog.Label.Format.Title.txt");
	    m_listTitle = new JLabel(bundle.getString("FormatDialog.Label.Format.ListTitle.txt"));
	}
	else
	{
	    strTitle = bundle.getString("FormatDialog.Label.Informat.Title.txt");
	    m_listTitle = new JLabel(bundle.getString("FormatDialog.Label.Informat.ListTitle.txt"));
	}

	setTitle(strTitle);

	//
	// Construct the "example area" fields as read-only TextFields with no border
	//

	m_exampleText = new JTextField();
	// Borderless, read-only and in the dialog's background colour, these fields look like labels.
	m_exampleText.setColumns(9);
	m_exampleText.setBorder(null);
	m_exampleText.setBackground(this.getBackground());
	m_exampleText.setEditable(false);

	m_widthRangeText = new JTextField();
	m_widthRangeText.setColumns(9);
	m_widthRangeText.setBorder(null);
	m_widthRangeText.setBackground(this.getBackground());
	m_widthRangeText.setEditable(false);

	m_nameLabel = new JTextField();
	m_nameLabel.setColumns(9);
	m_nameLabel.setBorder(null);
	m_nameLabel.setBackground(this.getBackground());
	m_nameLabel.setEditable(false);

	// Set before the two numeric documents below, which read it through getDocumentLength.
	setDocumentLength(5);

	m_widthText = new JTextField();
	m_widthText.setColumns(4);
	m_widthText.setDocument(new FixedNumericPlainDocument(getDocumentLength()));

	m_decimalLabel = new JLabel(bundle.getString("FormatDialog.Label.Decimal.txt"));
	m_decimalText = new JTextField();
	m_decimalText.setColumns(4);
	m_decimalText.setDocument(new FixedNumericPlainDocument(getDocumentLength()));
 
	// Created empty; _layoutListWidgets and _layoutExampleWidgets give them their layouts and
	// children.
	m_listPanel = new JPanel();
	m_examplePanel = new JPanel();
    }

    protected void _layoutListWidgets()
    {
	GridBagLayout gb1 = new GridBagLayout();
	int nRow = 0;

	m_listPanel.setLayout(gb1);

	GridBagConstraints gbc1 = new GridBagConstraints();
	gbc1.gridx = 0;
	gbc1.gridy = nRow;
	gbc1.anchor = GridBagConstraints.NORTHWEST;
	gbc1.fill = GridBagConstraints.NONE;
	gbc1.insets = new Insets(0,0,0,0);
	gb1.setConstraints(m_listTitle, gbc1);
	m_listPanel.add(m_listTitle);
	nRow++;
		
	JScrollPane p2 = new JScrollPane(m_formatList,
					 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	WindowUtil.fixupJScrollPane(p2);

	gbc1 = new GridBagConstraints();
	gbc1.gridx = 0;
	gbc1.gridy = nRow;
	// Weights of 1 let the list take all extra space when the dialog grows, while the title in row
	// 0 keeps its size.
	gbc1.weightx = 1.0;
	gbc1.weighty = 1.0;
	gbc1.anchor = GridBagConstraints.NORTHWEST;
	gbc1.fill = GridBagConstraints.BOTH;
	gbc1.insets = new Insets(0,0,0,0);
	gb1.setConstraints(p2, gbc1);
	m_listPanel.add(p2);
	nRow++;
    }

    protected void _layoutExampleWidgets()
    {
	GridBagLayout gb1 = new GridBagLayout();
	GridBagConstraints c;
	JLabel comp;
	int nRow = 0;

	// Row 0 holds the width-range label and text in columns 0 and 1, then the width label and
	// field in columns 2 and 3. Row 1 holds the decimal label and field under them in columns 2
	// and 3.
	m_examplePanel.setLayout(gb1);

	
	// Column widths
	nRow = 0;	
	comp = new JLabel(bundle.getString("FormatDialog.Label.WidthRange.txt"));
	c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = nRow;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(8, 0, 0, 0);
	gb1.setConstraints(comp, c);
	m_examplePanel.add(comp);
	
	c = new GridBagConstraints();
	c.gridx = 1;
	c.gridy = nRow;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1.0;
	c.insets  = new Insets(8, 6, 0, 0);
	gb1.setConstraints(m_widthRangeText, c);
	m_examplePanel.add(m_widthRangeText);

	// Column widths
	nRow = 0;

	comp = new JLabel(bundle.getString("FormatDialog.Label.Width.txt"));
	c = new GridBagConstraints();
	c.gridx = 2;
	c.gridy = nRow;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(8, 12, 0, 0);
	gb1.setConstraints(comp, c);
	m_examplePanel.add(comp);
	
	c = new GridBagConstraints();
	c.gridx = 3;
	c.gridy = nRow;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1.0;
	c.insets  = new Insets(6, 6, 0, 0);
	gb1.setConstraints(m_widthText, c);
	m_examplePanel.add(m_widthText);
	nRow++;

	c = new GridBagConstraints();
	c.gridx = 2;
	c.gridy = nRow;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(8, 12, 0, 0);
	gb1.setConstraints(m_decimalLabel, c);
	m_examplePanel.add(m_decimalLabel);
	
	c = new GridBagConstraints();
	c.gridx = 3;
	c.gridy = nRow;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1.0;
	c.insets  = new Insets(6, 6, 0, 0);
	gb1.setConstraints(m_decimalText, c);
	m_examplePanel.add(m_decimalText);
	nRow++;
	nRow++;	
    }


    //=============================================================================================
    //  Callback methods 
    //=============================================================================================
    public void onSelection()
    {
	SasFormat format = null;

	// Every field is cleared and the decimal controls are re-enabled first, so nothing from the
	// previous entry survives when nothing is selected or the new entry lacks a value.
	m_exampleText.setText("");
	m_widthRangeText.setText("");
	m_widthText.setText("");
	m_decimalText.setText("");
	m_nameLabel.setText("");
	m_decimalLabel.setEnabled(true);
	m_decimalText.setEnabled(true);

	try
	{
	    // Any failure reading or casting the selection leaves the fields cleared.
	    format = (SasFormat)m_formatList.getSelectedValue();
	}
	catch (Exception e)
	{
	    return;
	}
	// Null when no entry is selected.
	if (format == null) return;

	m_exampleText.setText(format.getSample());
	// Shown as min - max, for example 1 - 32.
	m_widthRangeText.setText(format.getWidthMin() + " - " + format.getWidthMax());
	m_widthText.setText(Integer.toString(format.getWidthDefault()));
	m_nameLabel.setText(format.getName().toUpperCase());

	// Formats without decimals get a disabled, empty decimal field, so getFormat ends in a bare
	// dot; other formats start at 0.
	if (!format.isDecimalAllowed())
	{
	    m_decimalLabel.setEnabled(false);
	    m_decimalText.setEnabled(false);
	}
	else
	{
	    m_decimalText.setText("0");
	}
    }

    protected void setDocumentLength(int maxLength)
    {
	m_maxDocumentLength = maxLength;
    }

    protected int getDocumentLength()
    {
	return m_maxDocumentLength;
    }

    public void onOK()
    {
	String strWidth = m_widthText.getText();
	String strDecimal = m_decimalText.getText();

	// An empty width skips both checks and is accepted. With a range of 1 - 32, a width of 40
	// shows the error and puts focus on the width field, leaving the dialog open.
	if ((strWidth.length() > 0) && (isWidthValid(Long.parseLong(strWidth)) == false))
	{
	    m_query.getMessageHandler().addError(bundle.messageString("FormatDialog.Message.WidthOutOfRange.txt"));
	    MessageUtil.displayMessages(m_query.getMessageHandler());

	    m_widthText.requestFocus();
	}
	else if ((strWidth.length() > 0) && (strDecimal.length() > 0) && (isDecimalValid(Long.parseLong(strWidth), Long.parseLong(strDecimal)) == false))
	{
	    // The decimal is checked only when both fields hold text. Width 8 with decimal 8 fails
	    // here, because the decimal must be strictly smaller.
	    m_query.getMessageHandler().addError(bundle.messageString("FormatDialog.Message.DecimalLessThanWidth.txt"));
	    MessageUtil.displayMessages(m_query.getMessageHandler());

	    m_decimalText.requestFocus();
	}
	else
	{
	    // Return value 1 marks acceptance; onCancel sets 2.
	    m_returnValue = 1;
	    this.dispose();
	}
    }

    protected void onCancel()
    {
	m_returnValue = 2;
	this.dispose();
    }

    public boolean isWidthValid(long width)
    {
	// Checks against the entry selected at the time of the call. Both bounds are inclusive, so 32
	// passes a 1 - 32 range and 33 fails.
	SasFormat format = (SasFormat)m_formatList.getSelectedValue();

	return (width >= format.getWidthMin() && width <= format.getWidthMax())? true : false;
    }

    public boolean isDecimalValid(long width, long decimal)
    {
	return (decimal < width)? true : false;
    }
}
