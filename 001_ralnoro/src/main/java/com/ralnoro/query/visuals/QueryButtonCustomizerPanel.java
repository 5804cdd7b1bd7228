/*
 * Builds the customizer page for a QueryButton and pushes edits to the button as they happen. The
 * constructor lays out a bordered Features box with the tab selector, Preview and two checkboxes,
 * and puts a QueryTextArea under it. setObject binds the button and fills the selector from its
 * default and current tabs. After that the listener methods write straight into the button, so
 * setObject must run before any of their events, since each handler uses qModel.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.Component;
import com.ralnoro.awt.Button;
import com.ralnoro.awt.CheckBox;
import com.ralnoro.awt.Container;
import com.ralnoro.awt.ContainerVisualComponent;
import com.ralnoro.collection.OrderedCollection;
import com.ralnoro.query.JQueryDialog;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryString;
import com.ralnoro.query.QueryTextArea;
import com.ralnoro.query.datasources.WebAfDataSource;
import com.ralnoro.rmi.Connection;
import com.ralnoro.rmi.ConnectionUtility;
import com.ralnoro.rmi.Rocf;
import com.ralnoro.visuals.BaseBorder;
import com.ralnoro.visuals.CustomizerPanel;
import com.ralnoro.visuals.DualSelector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

/**
 * Customizer page for QueryButton: a DualSelector picks and orders the tabs, a Preview button
 * opens the button's query frame, Show Labels sets the button's labels and Show Advanced Joins
 * reports its changes.
 */
class QueryButtonCustomizerPanel extends CustomizerPanel implements ActionListener,ItemListener
{
	protected Connection connection = null;
	protected Rocf rocf = null;
	protected Button previewButton;

	protected QueryTextArea qTextArea;
	protected ConnectionUtility connectionUtility = null;
	protected WebAfDataSource dataSource = null;
	protected boolean isConnectionDesignTimeActive = true;
	protected Query m_query;
	protected Query editQueryModel;
	protected JQueryDialog editDialog;
	protected QueryTabView editQuerytabView;
	protected CheckBox showQuery;
	protected CheckBox showResults;
	protected CheckBox showSql;
	protected CheckBox showGroup;
	protected CheckBox showDataFilter;
	protected CheckBox showAdvancedJoins;
	protected CheckBox showLabels;
	protected DualSelector whichTabs;
	protected OrderedCollection dualModel1;
	protected OrderedCollection dualModel2;
	protected int[] tabOrder;
	protected QueryButton qModel;


	public QueryButtonCustomizerPanel(String tabName)
	{
		super(tabName);
		createComponents();
	}

	public void createComponents()
	{

		GridBagConstraints gbc = new GridBagConstraints();
		Insets standardInsets = new Insets(4,4,4,4);

		int dualFontHeight = 16;
		GridBagLayout featureLayout = new GridBagLayout();
		Container tabContainer = new Container(featureLayout);
		BaseBorder border = (BaseBorder)(Object)((ContainerVisualComponent)tabContainer).getBorder();
		border.setStyle(3);
		border.setLightSource(10);
		border.setBorderWidth(2);
		border.setTextMargin(5);
		border.setText("Features");


		whichTabs = new DualSelector();
		whichTabs.setList2ControlsVisible(true);
		whichTabs.setList1Label("Available Tabs");
		whichTabs.setList2Label("Selected Tabs");
		whichTabs.initialize();
		
		gbc.gridx=0;
		gbc.gridy=0;
		// One GridBagConstraints is reused for every add, so each block sets only what it changes
		// and the rest carries over; the selector spans columns 0 to 4 and rows 0 to 3 and takes
		// 0.8 of the spare width.
		gbc.fill=gbc.BOTH;
		gbc.gridheight=4;
		gbc.gridwidth=5;
		gbc.weighty=1;
		gbc.weightx=.80;
		gbc.insets=standardInsets;
		tabContainer.add(whichTabs,gbc);


		previewButton = new Button("Preview");

		gbc.insets=new Insets(dualFontHeight+2,4,4,8);
		gbc.gridx=5;
		gbc.gridy=0;
		gbc.gridheight=1;
		gbc.gridwidth=1;
		gbc.weighty=0;
		gbc.weightx=0;
		gbc.fill=gbc.NONE;
		tabContainer.add(previewButton,gbc);


		
		showAdvancedJoins = new CheckBox("Show Advanced Joins",false);
		showLabels = new CheckBox("Show Labels instead of Column Names", false);

		// gridheight 1 and weighty 0 carry over from the Preview block, so each checkbox takes one
		// row and no spare height; using rows 5 and 6 leaves row 4 empty below the selector.
		gbc.insets= new Insets(0,4,2,2);
		gbc.fill=gbc.BOTH;

		gbc.gridx=0;
		gbc.gridy=5;
		gbc.gridwidth=3;
		gbc.weightx=1;
		tabContainer.add(showAdvancedJoins,gbc);
		gbc.gridy=6;
		tabContainer.add(showLabels,gbc);

		qTextArea = new QueryTextArea();

		GridBagLayout gbl = new GridBagLayout();

		setLayout(gbl);


		// Outer grid: the Features box spans rows 1 to 4, and the text area, added with the same
		// constraints but gridy 5, spans rows 5 to 8, each with weighty 0.4.
		gbc.gridx=1;
		gbc.gridy=1;
		gbc.fill=gbc.BOTH;
		gbc.gridheight=4;
		gbc.gridwidth=8;
		gbc.weightx=1;
		gbc.weighty=.4;
		gbc.insets=standardInsets;

		add(tabContainer,gbc);


		gbc.gridy=5;

		add(qTextArea,gbc);

		//Add Listeners

		previewButton.addActionListener(this);

		showAdvancedJoins.addItemListener(this);

		showLabels.addItemListener(this);

		// Events from dualModel2, registered in setObject, reach the same propertyChange method,
		// which acts only on those from whichTabs.
		whichTabs.addPropertyChangeListener(this);

		

	}
	/**
	 * The bean must be a QueryButton, otherwise the cast fails; the available list shows the
	 * button's default tabs and the selected list its current ones.
	 */
	public void setObject(Object bean)
	{
		super.setObject(bean);
		// qModel is assigned only here, so the button handlers depend on this call having run.
		qModel = (QueryButton)bean;
		m_query = qModel.getModel();

		dualModel1 = qModel.getFormattedDefaultTabs();
		dualModel2 = qModel.getFormattedCurrentTabs();
		whichTabs.setModelInterface(dualModel1);
		whichTabs.setList2ModelInterface(dualModel2);
		((Component)dualModel2).addPropertyChangeListener(this);
		// The text area gets a new QueryString, not the button's SQL.
		QueryString x = new QueryString();
		qTextArea.attachModel(x);
	}

	public void editQuery()
	{
		// The edit model is built once from the button query's data source and then reused; a new
		// QueryTabView is made each time this branch runs.
		if(m_query != null && editDialog == null)
		{

			if(editQueryModel == null)
			{
				editQueryModel = new Query(m_query.getDataSource());
			}

			editQuerytabView = new QueryTabView(editQueryModel);
			editQuerytabView.setVisible(true);

		}
		editDialog.setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if(source == previewButton)
		{
			qModel.displayQuery();

		}
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		Object source = e.getSource();
		// Only the selector's list2Items change triggers a reorder; other properties, and events
		// coming from dualModel2 itself, are ignored.
		if(source == whichTabs && e.getPropertyName().equals("list2Items"))
		{
			// The selected list's items are passed in their shown order, so reordering them in
			// that list reorders the button's tabs.
			qModel.setTabOrder(whichTabs.getList2Items());
		}
	}

	/**
	 * Advanced joins only prints its new state, as the button has no property for it; Show Labels
	 * sets the button's.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		Object source = e.getSource();
		if(source == showAdvancedJoins)
		{
			p("Advanced joins changed to "+showAdvancedJoins.getState());
		}
		else if(source == showLabels)
		{
			qModel.setUseLabels(showLabels.getState());
		}
	}
	/**
	 * Nothing is saved on close, because tab order and labels already reach the button when they
	 * change.
	 */
	public void customizerClosing()
	{
	}
	/**
	 * Console helper: true ends the line, false prints with no newline, and the one-argument form
	 * always ends it.
	 */
	private void p(Object o, boolean println){if(println)System.out.println(o);else{System.out.print(o);}};
	private void p(Object o){p(o,true);};
}
