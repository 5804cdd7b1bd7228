package com.ralnoro.query;

import com.ralnoro.query.visuals.GroupFilterSection;
import com.ralnoro.query.visuals.JReferableTreeView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/**
 * Builder for the group-filter view: a field tree on the left and a group filter section on the
 * right, over the same query.
 */
public class HavingBuilder extends WhereBuilder implements Cloneable {
	/**
	 * Constructs the HavingBuilder, based on the specified query.
	 */
	public HavingBuilder(Query query) {
		// WhereBuilder's constructor runs _initialize, which builds this class's panel.
		super(query);
	}
	
	/**
	 * Clones the Having Builder
	 * @return The new HavingBuilder
	 */
	public Object clone() throws CloneNotSupportedException {
		// A new builder around its own copy of the query, so nothing is shared with this one.
		HavingBuilder newObject = new HavingBuilder((Query) m_query.clone());
		newObject.addNotify();
		return newObject;
	}
	
	/** 
	 * Construct and layout the visual components
	 */
	protected void _constructPanel() {
		GridBagLayout gridBagLayout;
		GridBagConstraints gbc;

		JSplitPane splitter		= null;

		// -----------------------
		// split the panes
		splitter = new JSplitPane();
		splitter.setBorder(BorderFactory.createEmptyBorder());

		{
			// left - field tree
			JReferableTreeView referableTreeView;
			
			// The tree and the filter section read the same m_query, so both must be built after
			// m_query is set.
			referableTreeView = new JReferableTreeView(m_query, 2);
			referableTreeView.setDefaultAction(2);
			splitter.setLeftComponent(referableTreeView);
		}
					
		{
			// right - group filters
			GroupFilterSection dataFilterSection;
			
			dataFilterSection = new GroupFilterSection(m_query, 1L);
			splitter.setRightComponent(dataFilterSection);
		}

		// add the select view to the panel
		gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		
		gbc = new GridBagConstraints();
		gbc.gridx			= 0;
		gbc.gridy			= 0;
		gbc.weightx			= 1.0;
		gbc.weighty			= 1.0;
		// REMAINDER in both directions with weights of 1.0 and BOTH fill lets the splitter take
		// the whole panel as it resizes.
		gbc.gridheight		= GridBagConstraints.REMAINDER;
		gbc.gridwidth		= GridBagConstraints.REMAINDER;
		gbc.anchor			= GridBagConstraints.NORTHWEST;
		gbc.fill			= GridBagConstraints.BOTH;
		gridBagLayout.setConstraints(splitter, gbc);

		// The divider location is set after the splitter is added, so the left pane starts 210
		// pixels wide.
		add(splitter);
		
		// -----------------------
		// force split Pane at 210 pixels for left pane
		splitter.setDividerLocation(210);
	}
}
