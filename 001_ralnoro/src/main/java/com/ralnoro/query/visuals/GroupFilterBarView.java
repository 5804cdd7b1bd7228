/*
 * Shows the query's HAVING filter tree as a bar of parts, in which filter nodes become BarNoun
 * parts and every other clause item becomes a BarVerb. refresh rebuilds the parts from a fresh
 * FilterNetwork clause and re-selects the query's selected HAVING filter, and choosing a part
 * writes the selection back to the query. The view registers as a property listener with mask 32
 * when built, and closing must be called to unregister it. Each action handler ends by showing
 * queued messages, and onEdit, onDelete and onMovePart also fire property changes.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.models.FilterNetwork;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.ModelChangeEvent;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class GroupFilterBarView extends BarView
{

public GroupFilterBarView(Query query)
	{
	    super(query,bundle.getString("GroupFilterBarView.Title.txt"),new Color(102,204,153),Color.black);
		m_query.addPropertyListener(this,32);
		
		// Disable arranging parts.
		setAllowArrangement( false );
	    refresh();
	}

	
public void closing()
	{
		m_query.removePropertyListener(this);
	}



public void refresh()
	{
		// Old parts are removed first; otherwise each refresh would append a second copy.
		this.removeAllParts();

		addFilterNodeParts();

		super.refresh();

		// Selection is restored last, after super.refresh has run on the new parts.
		setSelection(m_query.getHavingSelectedFilter());
	}



/*
 Selecting a filter part makes it the query's selected HAVING filter.
 */
	public void setSelectedPart(int i)
	{
		super.setSelectedPart(i);

		BarPart cursel = getSelectedPart();
		if ( cursel instanceof BarNoun )
		{
			BarNoun curselNoun = (BarNoun)cursel;
			Object selFilter = curselNoun.getData();
			if ( selFilter instanceof FilterNode ){
				// Writes and fires only on a real change, so re-selecting the current filter sends
				// no event.
				if ( m_query.getHavingSelectedFilter() != selFilter ){
					m_query.setHavingSelectedFilter( (FilterNode)selFilter );
					firePropertyChanges();
				}
			}
		}
	}



	public void setSelection( FilterNode sel )
	{
		for( int i = 0; i < m_parts.size(); ++i ){
			BarPart candidate = (BarPart)m_parts.elementAt(i);
			if ( candidate instanceof BarNoun ){
				BarNoun candidateNoun = (BarNoun)candidate;
				if ( candidateNoun.getData() == sel ){
					// Calls the base version, which bypasses the override above that writes the
					// selection to the query and fires changes. If several parts hold the node,
					// the last one ends up selected.
					super.setSelectedPart(i);
				}
			}
		}
	}



/*
 Add FilterNode Barparts to this BarView.
 */
	public void addFilterNodeParts()
	{

		FilterNetwork filterNetwork = new FilterNetwork();

		// Generate the optimized clause items for the HAVING filter tree.
		Vector list = filterNetwork.generateOptimizedFilterClause(m_query, m_query.getHavingFilterTree());

		// A null clause leaves the bar empty.
		if(list == null)
			return;

		// ========================================================================
		// Cycle through the list and add the items to this barview
		
		for (int i=0; i<list.size() ; i++)
		{
			Object	item=list.elementAt(i);
			if ( item instanceof String )
			{
				// ========================================================================
				// It's one of our special string inserts. Make it a BarVerb
					
				BarVerb verb = new BarVerb((String)item);

				addPart(verb);
			}
			else if ( item instanceof FilterNode )
			{
    			FilterNode node = (FilterNode)item;

				// if it's a filter node, make a BarNoun out of it
				try
				{
					// The noun is handed the node's toString method through reflection. If that
					// fails, the error is recorded and the node is left out of the bar.
					BarNoun noun = new BarNoun( node, node.getClass().getMethod("toString", null) );

					addPart(noun);
				}
				catch (Exception e)
				{
					this.addError("Error creating Record Filter BarNoun ");
					this.addError(e);
				}
			}
			else
			{
				// ========================================================================
				// Any other item is shown as a BarVerb with its text.
					
				BarVerb verb = new BarVerb(item.toString());
				addPart(verb);
			}
		}
		
	}

	public void modelChangeCallback(ModelChangeEvent mce)
	{
		refresh();
	}


public void onEditBar()
{
	QueryComponentInterface propertyPanel = new GroupFilterSection(m_query);
	JDialog editDialog = new QueryComponentDialog(WindowUtil.getParentFrame(this),m_query,propertyPanel,
														bundle.getString("GroupFilterBarView.prefix.txt"));
	editDialog.setBounds(200,100,550,335);
	editDialog.setVisible(true);
	propertyPanel.closing();
	displayMessages();
}

public void onEdit()
{
	// The wait cursor stays on while the edit dialog is open; it is turned off in the catch and
	// again after it.
	busyOn();		 //Set the wait cursor.
	try
	{
		FilterNode item = getSelectedItem();
		JDialog limitDialog = new FilterEditDialog(m_query,WindowUtil.getParentFrame(this),item);
		WindowUtil.centerOver(limitDialog, this.getParent());
		limitDialog.setVisible(true); 
		
		m_query.isValidSql();
	}
	catch(Throwable t)
		{ 
			busyOff();
			addInternalError(t); 
		}
	busyOff();
	firePropertyChanges();
	displayMessages();
}

public void onInsert()
{
	JDialog dialog = new AddTableDialog(m_query,WindowUtil.getParentFrame(this));
	dialog.setVisible(true);
	m_query.isValidSql();
	displayMessages();
}


public void onDelete()
	{
		FilterNode item = getSelectedItem();

		// Confirmation is asked unless the configuration turns it off; it is on by default.
		if ( QueryConfiguration.getConfigurationBoolean("DeleteFilterWarningDialogEnabled.notrans",true) )
		{
			Object[] options = {bundle.getString("Standard.ButtonLabel.Yes.txt"),bundle.getString("Standard.ButtonLabel.No.txt")};
			int annoyedUserSays = JOptionPane.showOptionDialog(null,bundle.messageString("FilterTree.Label.DeleteFilter.txt"),bundle.messageString("Title.Confirm.txt"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);

			// Any answer other than Yes, including closing the dialog, keeps the node and returns
			// focus to the bar.
			if (annoyedUserSays != JOptionPane.YES_OPTION)
			{
				requestFocus();
				return;
			}
		}
		// The node leaves the HAVING tree before the base class drops the part.
		m_query.getHavingFilterTree().removeNode(item);
		super.onDelete();
		displayMessages();
		firePropertyChanges();
	}

public void onMovePart(int oldIndex, int newIndex)
{
	// The filter tree is left as it is; this only shows messages and fires changes.
	displayMessages();	
	firePropertyChanges();
}

/**
 *	Returns the FilterNode for the selected part in the panel.
 */
protected FilterNode getSelectedItem()
{
	// Stays null when no part is selected.
	FilterNode item=null;
	
	if (getSelectedPart() != null)
		item=(FilterNode)getSelectedPart().getData();

	return item;
}


}
