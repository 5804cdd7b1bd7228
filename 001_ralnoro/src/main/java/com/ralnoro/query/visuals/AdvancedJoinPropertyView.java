/*
 * Editor panel for a query's joins, with a join tree on the left of a split pane and a join
 * property view on the right. doDataExchange(false) loads deep clones of the query's join list and
 * relationship list and hands them to both views, so edits touch only the copies;
 * doDataExchange(true) writes the copies back to the query. Both child views report through
 * property events: "selected" shows that join's properties, and "joins" pushes the current lists
 * to both views again.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.Join;
import com.ralnoro.query.models.JoinList;
import com.ralnoro.query.models.JoinRelationship;
import com.ralnoro.query.models.JoinRelationshipList;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class AdvancedJoinPropertyView extends StandardView
	implements QueryComponentInterface, PropertyChangeListener
{
	protected JoinPropertyView m_joinProperties;
	protected JoinTreeView m_joinTree;
	
	protected JoinList m_joinList;				// Active list changed in doDataExchange
	protected JoinRelationshipList m_joinRelationshipList;

	static QueryResource bundle = 
		new QueryResource(AdvancedJoinPropertyView.class);

	public AdvancedJoinPropertyView(Query query)
	{
		super(query);
		JSplitPane joins = new JSplitPane();
		joins.setBorder(BorderFactory.createEmptyBorder(8, 4, 4, 0));
		
		JScrollPane scroll = new JScrollPane();
		// The list fields have no value yet at construction; the views receive the loaded lists
		// through setJoinLists in doDataExchange.
		m_joinTree = new JoinTreeView(query, m_joinList, m_joinRelationshipList, scroll);
		scroll.setViewportView(m_joinTree);
		WindowUtil.fixupJScrollPane(scroll);
		joins.setLeftComponent(scroll);
		
		m_joinProperties = new JoinPropertyView(query, m_joinList, m_joinRelationshipList);
		joins.setRightComponent(m_joinProperties);
		
		joins.setDividerLocation(170);
		
		setLayout(new BorderLayout());
		add(joins);
		
		m_joinTree.addPropertyChangeListener(this);
		m_joinProperties.addPropertyChangeListener(this);
		
		//Context-sensitive help
		m_query.enableHelpKey(this, "Dialog.AdvancedJoins");
	}

	public void closing()
	{
		m_joinTree.removePropertyChangeListener(this);
		// Stops listening to the tree and asks the query's message handler to fire its property
		// changes.
		getQuery().getMessageHandler().firePropertyChanges();
	}
	
	/**
	 * Any table left without a join relationship triggers a yes/no prompt; yes regroups the joins
	 * from the relationship list and accepts, no selects that join and rejects the input.
	 */
	public boolean validateInput()
	{
		// verify all tables have a join
		Join join = m_joinList.getFirstTableWithNoRelationships();
		if (join != null)
		{
			// Ok, looks like we need to group the joins.
			int nChoice = JOptionPane.showConfirmDialog(null, 
				bundle.messageString("AdvancedJoinDialog.Message.NeedToReorder.fmt.txt", join.getTable().getDisplayName()),
				bundle.messageString("AdvancedJoinDialog.Title.Reorder.txt"),
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.WARNING_MESSAGE);
			// JOptionPane returns 0 for YES_OPTION, so choosing No or closing the prompt both
			// count as declining.
			if (nChoice != 0)
			{
				// Reordering declined: select the offending join and reject the input
				m_joinTree.setSelectedJoin(join);
				return false;
			}
			
			m_joinList.groupJoinsFromList(m_joinRelationshipList);
		}
		return true;
	}

	public void doDataExchange(boolean bSaveToModel)
	{
		if (bSaveToModel)
		{
			getQuery().setJoinsAndRelationships(m_joinList, m_joinRelationshipList);
		}
		else
		{
			try
			{
				m_joinList = (JoinList) getQuery().getJoins().deepClone();
				m_joinRelationshipList = (JoinRelationshipList) getQuery().getJoinRelationships().deepClone();

				//  Move the relationships into the joins.
				m_joinList.setAllRelationships(m_joinRelationshipList);
			}
			catch (Exception cloneExp)
			{
				// On a clone failure the error is recorded, and the views below still receive
				// whatever lists the fields hold.
				addInternalError(cloneExp);
			}

			// Let the views know the lists have changed.
			m_joinTree.setJoinLists(m_joinList, m_joinRelationshipList);
			m_joinProperties.setJoinLists(m_joinList, m_joinRelationshipList);
		}
	}

	/**
	 * Matches relationships by their toString text rather than identity, so a relationship from a
	 * different copy of the lists can still be found; a null joinRel compares as "null".
	 */
	public void setSelectedJoinReleationship(JoinRelationship joinRel)
	{
		for (int index = 0; index < m_joinList.size(); index++)
		{
			Join join = m_joinList.elementAt(index);

			JoinRelationshipList relList = join.getRelationships();
			for (int relIndex = 0; (relList != null) && (relIndex < relList.size());
					relIndex++)
			{
				JoinRelationship  existingRel = relList.elementAt(relIndex);
				if (existingRel.toString().equals(String.valueOf(joinRel)))
				{
					m_joinTree.setSelectedJoin(join);
					m_joinProperties.setSelectedJoinReleationship( joinRel);
					break;
				}
			}
		}
	}
	
	public void propertyChange(PropertyChangeEvent e)
	{
		String propertyName = e.getPropertyName();
		if (propertyName == null)
			return;
			
		if (propertyName.equals("selected"))
		{
			// The "selected" event carries the chosen Join as its new value.
			m_joinProperties.setJoin((Join)e.getNewValue());
		}
		if (propertyName.equals("joins"))
		{
			m_joinProperties.setJoinLists(m_joinList, m_joinRelationshipList);
		}
		if (propertyName.equals("joins"))
		{
			m_joinTree.setJoinLists(m_joinList, m_joinRelationshipList);
		}
	}
}
