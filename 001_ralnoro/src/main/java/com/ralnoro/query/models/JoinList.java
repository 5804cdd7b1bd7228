package com.ralnoro.query.models;

import java.util.Vector;

/** 
 * Implement a list of joins.
 * This list represents a chain of joins that reference one another.
 * Example:
 * <pre>
 *
 * FROM  table1 JOIN
 *	table2 LEFT JOIN
 *	table3 RIGHT JOIN
 *	table4 CROSS JOIN
 *	table5 NATURAL INNER JOIN
 *	table6 FULL OUTER JOIN
 *	table7  ON (table1.col1 = table2.col2)
 *</pre>
 */
public class JoinList extends SimpleModel
{
    /**
     * The Join elements of this list.
     */
	protected Vector m_list;

	/**
	* Default Constructor.
	* Constructs and initializes an empty object.
	*/
	public JoinList()
	{
		m_list = new Vector();
	}
	/**
	* Constructor, specify initial capacity.
	* Constructs and initializes an empty object given an initial capacity
	*/
	public JoinList(int initialSize)
	{
		m_list = new Vector(initialSize);
	}
	/**
	* Implement the size method defined in Vector.
	* <p>Returns the number of components in this vector.
	*
	* @return  the number of components in this vector.
	* @see     java.util.Vector#size
	*/
	public int size()
	{
		return m_list.size();
	}
  
	/**
	* Adds the specified Join to this list.
	* @param   object   the Join to be added.
	* @see     Vector#addElement
	*/
	public synchronized void addElement(Join object)
	{
		m_list.addElement(object);
	}
	/**
	* Returns the component at the specified index.
	*
	* @param      index   an index into this list.
	* @return     the component at the specified index.
	* @exception  ArrayIndexOutOfBoundsException  if an invalid index was given.
	* @see        java.util.Vector#elementAt
	*/
	public synchronized Join elementAt(int index)
	{
		return(Join)m_list.elementAt(index);
	}
	/**
	* Returns the Join object associated with the table.
	*
	* @param      cTable the table to look for.
	* @return     the Join object whose table is the passed in table, or null.
	*/
	public synchronized Join getJoin(Table cTable)
	{
		for(int i = 0; i < size(); i++)
		{
			if (elementAt(i).getTable() == cTable)
         	{
        	 	return elementAt(i);
         	}
		}
		return null;
	}
	/**
	* Inserts the specified component in this list at the specified index.
	*
	* @param   object  the component to insert.
	* @param   index   where to insert the new component.
	* @exception  ArrayIndexOutOfBoundsException  if the index was invalid.
	* @see     Vector#insertElementAt
	*/
	public final synchronized void insertElementAt(Join object, int index)
	{
		m_list.insertElementAt(object, index);
	}
	/**
	* Searches for the first occurrence of a component, testing for
	* equality using the <code>equals</code> method.
	*
	* @param   elem the Join component to find.
	* @see     java.util.Vector#indexOf
	* @see     Object#equals
	*/
	public final int indexOf(Join elem)
	{
		return m_list.indexOf(elem);
	}
	/**
	* Removes all components from this list.
	**/
	public final synchronized void removeAllElements()
	{
		m_list.removeAllElements();
	}
	/**
	* Tests if the specified object is a component in this list.
	*
	* @param   elem   an object.
	* @return  <code>true</code> if the specified object
	*           is a component in this list;
	*          <code>false</code> otherwise.
	* @see     Vector#contains
	*/
	public final boolean contains(Join elem)
	{
		return m_list.contains(elem);
	}
   
	/**
	* Deletes the component at the specified index.
	*
	* @param      index   the index of the object to remove.
	* @exception  ArrayIndexOutOfBoundsException  if the index was invalid.
	* @see        java.util.Vector#removeElementAt
	*/
	public final synchronized void removeElementAt(int index)
	{
		m_list.removeElementAt(index);
	}
  
	/**
	* Removes the first occurrence of the argument from this list.
	*
	* @param   object   the component to be removed.
	* @see     Vector#removeElement
	*/
	public synchronized void removeElement(Join object)
	{
		m_list.removeElement(object);
	}
   
	/**
	* Attempts to move the passed in Join one position down the list.
	* If it can't move it below the Join after it in the list,
	* move will return false.
	* @param: Join join - The Join to be moved.
	* @return boolean - true of the move was sucessful.
	*/
	public boolean moveJoinDown(Join join, JoinRelationshipList relationship)
	{
		// If join is not in the list, location stays 0 and the first element is moved instead.
		int location = 0;
		for(int i=0;i<m_list.size();i++)
		{
			if(join == elementAt(i))
			{
				location = i;
				break;
			}
		}	
		//  We cannot possibly move a join down without first
		//  breaking the group.  So we need to make sure that if this
		//  join is already at the end of the list and thus cannot move
		//  or the next join starts a new group we stop
		if(location != m_list.size()-1 && !(elementAt(location+1)).getNewJoinGroupValue())
		{
			Join tmp = elementAt(location);
			removeElementAt(location);
			insertElementAt(tmp,location+1);
			// If the moved join started its group, the group start flag passes to the join that
			// now comes first. This keeps the flag on the first element of the group.
			if(tmp.getNewJoinGroupValue())
			{
				elementAt(location+1).setNewJoinGroupValue(false);
				elementAt(location).setNewJoinGroupValue(true);
			}
			setAllRelationships(relationship);
			return true;
		}
		return false;
	}
	/**
	* Attempts to move the passed in Join one position up the list.
	* If it is unable to move it above the Join before it the method
	* will return false.
	* @param: Join join - The Join to be moved.
	* @return boolean - true if move was sucessful.
	*/	   		
	public boolean moveJoinUp(Join join, JoinRelationshipList relationship)
	{
		// If join is not in the list, location is the last index, so the last element is the one
		// moved up.
		int location = m_list.size()-1;
		for(int i=0;i<m_list.size();i++)
		{
			if(join == elementAt(i))
			{
				location = i;
				break;
			}
		}
		//  We cannot possibly move a join up without first
		//  breaking the group.  So we need to make sure that if this
		//  join is already at the start of the list and thus cannot move
		//  or this join starts a new group we stop		
		if(location != 0 && !elementAt(location).getNewJoinGroupValue())
		{
			Join tmp = elementAt(location);
			removeElementAt(location);
			insertElementAt(tmp,location-1);
			// After the insert, index location holds the join that was displaced. If it started
			// the group, the flag moves onto tmp, which is now first in the group.
			if(elementAt(location).getNewJoinGroupValue())
			{
				elementAt(location).setNewJoinGroupValue(false);
				tmp.setNewJoinGroupValue(true);
			}		
			setAllRelationships(relationship);
			return true;
		}
		return false;
	}	
	/**
	* Called whenever a relationship between two tables is added and needs
	* a group relationship created for it.  Each of the two Joins records
	* the other one as a table relationship.  If both tables are already
	* members of the same group only the order and the relationships are
	* rebuilt, otherwise the group of the higher table is merged into the
	* group of the lower table.
	* @param: Table leftTable - The leftTable of the Join to be added.
	* @param: Table rightTable - The rightTable of the Join to be added.
	* @param: JoinRelationshipList relation - The relationships of the joins.
	*/
	public void groupJoinsFromAdd( Table leftTable, Table rightTable, JoinRelationshipList relation)
	{
		int lo=0;
		int hi=0;
		int lowerTablePos=0;
		int higherTablePos=0;
		int groupEndHi=0;
		int groupHiSize=0;
		JoinList newMembers = new JoinList();
		
		//  Find the Joins related to the tables
		for(int i=0;i<m_list.size();i++)
		{
			// A table found more than once keeps its last position. A table that is not found
			// leaves its index at 0, so the first join is used in its place.
			if(elementAt(i).getTable() == leftTable)
			{
				lo = i;
			}
			else if(elementAt(i).getTable() == rightTable)
			{
				hi = i;
			}
		}
		JoinList tmp = elementAt(lo).getTableRelationships();
		JoinList tmp2 = elementAt(hi).getTableRelationships();
		
		//  Add the table relationships from left to right and right to 
		//  left.
		tmp.addElement(elementAt(hi));
		elementAt(lo).setTableRelationships(tmp);
				
		tmp2.addElement(elementAt(lo));
		elementAt(hi).setTableRelationships(tmp2);		
		
		//  If no group starts between the two tables they already share
		//  the same group, so the tree only needs to be reordered and
		//  the direct relationships rebuilt.
		if(lo < hi)
		{
			lowerTablePos = lo;
			higherTablePos = hi;
		}
		else
		{  
			lowerTablePos = hi;    
			higherTablePos = lo;       
		}	
		int i=lowerTablePos+1;
		// If no join in (lower, higher] starts a group, both tables are already in one group, and
		// only reordering and rebuilding relationships remain.
		for(;i<=higherTablePos;i++)
		{
			if(elementAt(i).getNewJoinGroupValue() == true)  
				break;
			if(i == higherTablePos)   //  Here we know the tables are in the same group.
			{
				orderJoins();
				setAllRelationships(relation);
				return;
			}
		}
		// Move lowerTablePos to the last Join of the group of the lower table.
		for(int k=lowerTablePos+1;k<m_list.size();k++)
		{
			// If no later group start exists, lowerTablePos is left unchanged rather than set to
			// the end of the list.
			if(elementAt(k).getNewJoinGroupValue() == true)
			{
				lowerTablePos = k-1;
				break;
			}
		}
		// Collect the group of the higher table, clear its group start so
		// that it joins the group of the lower table, and count the Joins
		// of that group following its start.
		if(elementAt(higherTablePos).getNewJoinGroupValue() == false)
		{
			int tempHi = higherTablePos;
			for(int m=higherTablePos; m>=0;m--) //  find the start of the group of the higher table.
			{
				newMembers.addElement(elementAt(m));
				groupHiSize++;
				if(elementAt(m).getNewJoinGroupValue())
				{
					higherTablePos=m;
					elementAt(m).setNewJoinGroupValue(false);
					for(int n= higherTablePos+1;n<m_list.size();n++)
					{
						if(elementAt(n).getNewJoinGroupValue() == false)
						{
							groupEndHi++;
						}
						else
						{
							break;
						}
					}
					break;
				}
			}
			for(int o=tempHi+1;o<m_list.size();o++)
			{
				if(elementAt(o).getNewJoinGroupValue() == true)
				{
					break;
				}
				newMembers.addElement(elementAt(o));
			}	
		}
		else
		{
			elementAt(higherTablePos).setNewJoinGroupValue(false);
			for(int o=higherTablePos+1;o<m_list.size();o++)
			{
				if(elementAt(o).getNewJoinGroupValue() == false)
				{
					groupEndHi++;
				}
				else
				{
					break;
				}
			}		 
		}
		// The new order is: everything up to the end of the lower group, then the merged higher
		// group, then whatever remains after removing groupEndHi+1 entries at higherTablePos.
		JoinList finalTables = new JoinList();
		for(int p=0; p<=lowerTablePos;p++)
		{
			finalTables.addElement(elementAt(p));
		}
		if(newMembers.size()>0)
		{
			for(int r=0;r<newMembers.size();r++)
			{
				finalTables.addElement(newMembers.elementAt(r));
			}
		}
		else
		{
			for(int q=higherTablePos;q<=higherTablePos+groupEndHi;q++)
			{
				finalTables.addElement(elementAt(q));
			}
		}
		for(int s=0;s<=groupEndHi;s++)
		{
			m_list.removeElement(elementAt(higherTablePos));
		}
		for(int t=lowerTablePos+1;t<m_list.size();t++)
		{
			finalTables.addElement(elementAt(t));
		}
		m_list = finalTables.m_list;
		orderJoins();
		setAllRelationships(relation);
	}
	/**
	* Rebuilds all groups: every Join starts its own group with cleared
	* relationships, then every relationship of the list is added again.
	* @param: JoinRelationshipList relation - The relationships to group by.
	*/
	public void groupJoinsFromList(JoinRelationshipList relation)
	{
		for(int i=0;i<m_list.size();i++)
		{
			// Every join is reset to start its own group before the relationships are added again,
			// so any earlier grouping is discarded.
			elementAt(i).setNewJoinGroupValue(true);
			if(elementAt(i).getRelationships() != null)
			{
				elementAt(i).getRelationships().removeAllElements();
			}
			if(elementAt(i).getTableRelationships() != null)
			{
				elementAt(i).getTableRelationships().removeAllElements();
			}
		}
		for(int i=0;i<relation.size();i++)
		{
			// Each call merges and reorders the whole list, so the cost grows with both the number
			// of relationships and the number of joins.
			groupJoinsFromAdd(relation.elementAt(i).getLeftTable(), relation.elementAt(i).getRightTable(), relation);
		}
	}
	/**
	* Called to order joins based upon their relationships.
	* Iterates through array list of joins to create grouped joins 
	* based on true values in getNewJoinGroupValue().
	* Then calls _orderJoins for each group and adds the new ordered
	* groups to a temp list and then sets this list of lists back
	* to m_list.
	*/
	public void orderJoins( )
	{
		JoinList joinList = new JoinList();
		JoinList newList = new JoinList();
		for(int j=0;j<m_list.size();j++)
		{
			joinList.addElement(elementAt(j));
			// A group ends either at the last element or just before the next join that starts a
			// group. Each group is ordered separately and the groups keep their order.
			if(j == m_list.size()-1)
			{
				joinList = _orderJoins(joinList);
				for(int l=0;l<joinList.size();l++)
				{
					newList.addElement(joinList.elementAt(l));
				}
				joinList.removeAllElements();
			}
			else if(elementAt(j+1).getNewJoinGroupValue() == true)
			{
				joinList = _orderJoins(joinList);
				for(int k=0;k<joinList.size();k++)
				{
					newList.addElement(joinList.elementAt(k));
				}
				joinList.removeAllElements();
			}	
		}
		m_list = newList.m_list;
	}
	/**
	* Order joins based on the table relationships within the group.
	* Starting from the group start, or from a join related to one already
	* ordered, the chain of table relationships is followed and every join
	* not yet ordered is appended to newJoins. Joins already ordered are
	* removed from joinList. Then sets joinList to have the same order as
	* newJoins so we retain the new order of the joins.
	* @param: JoinList joinList - The list to be ordered.
	* @return JoinList - The ordered join list.
	*/
	private JoinList _orderJoins( JoinList joinList )
	{
		JoinList newJoins = new JoinList();
		for(int i = 0;i<joinList.size();i++)
		{
			Join join = joinList.elementAt(i);
			boolean rawOrder = true;
			if(newJoins.contains(join) == true)
			{
				joinList.removeElement(join);
				// Setting i to -1 restarts the scan from the front after every change to the list.
				// The loop ends only when a pass makes no change.
				i=-1;
				continue;
			}
			if(join.getNewJoinGroupValue() == true)
			{
				newJoins.addElement(join);
				// A group start with no table relationships is placed alone. It is then removed on
				// the next pass because newJoins already holds it.
				if(join.getTableRelationships().size()==0)
				{
					i=-1;
					continue;
				}
				// From the group start, the first related join is followed, and after that a
				// depth-first chain of joins not yet placed.
				newJoins.addElement(join.getTableRelationships().elementAt(0));
				join = join.getTableRelationships().elementAt(0);
				rawOrder = false;
			}
			if(rawOrder)
			{
				for(int j = 0;j<join.getTableRelationships().size();j++)
				{
					if(newJoins.contains(join.getTableRelationships().elementAt(j)))
					{
						newJoins.addElement(join);
						rawOrder =false;
						break;
					}
				}
				// A join with no related join placed yet is skipped for now; the scan moves on, and
				// a later restart places it after its neighbor is.
				if(rawOrder)
				{
					continue;	
				}
			}	
			if(rawOrder == false)
			{
				boolean go = true;
				nextJoin:
				while(go)
				{
					for(int k = 0 ;k<join.getTableRelationships().size(); k++)
					{
						if(newJoins.contains(join.getTableRelationships().elementAt(k)) == false)
						{
							newJoins.addElement(join.getTableRelationships().elementAt(k));
							join = join.getTableRelationships().elementAt(k);
							continue nextJoin;
						}	
					}
					go=false;
				}
				i=-1;
			}
		}
		joinList.m_list = newJoins.m_list;
		return joinList;				
	}
	/**	
	* Determine whether every Join that does not start a group has relationships.
	* @return boolean		
	*/
	public boolean isJoinListValid()
	{
		// Valid means every join that does not start a group has at least one relationship, as set
		// by setAllRelationships.
		if(getFirstTableWithNoRelationships() == null)
			return true;
		else
			return false;
	}
	/**
	* Get the first Join in the list that does not start a group and has no relationships.
	* @return Join		
	*/
	public Join getFirstTableWithNoRelationships()
	{
		for(int i=0;i<m_list.size();i++)
		{
			if(!elementAt(i).getNewJoinGroupValue())
			{
				if(elementAt(i).getRelationships().size() == 0)
				{
					return elementAt(i);
				}
			}	
		}	
		return null;
	}
	/**
	* For every Join that is not the start of a group than look back until the beginning of the group and add
	* each relationship found within the relationshipList to the relationships JoinRelationshipList.
	* The relationships of a group start are cleared.
	* @param:JoinRelationshipList relationList
	*/
	public void setAllRelationships(JoinRelationshipList relationList)
	{
		int groupStart = 0;
		for(int i=0;i<m_list.size();i++)
		{
			if(elementAt(i).getNewJoinGroupValue()  == true)
			{
				groupStart = i;
				// A group start has null relationships, not an empty list. Code reading
				// getRelationships must allow for null.
				elementAt(i).setRelationships(null);
			}
			else
			{
				Table tab = elementAt(i).getTable();
				JoinRelationshipList tmp = new JoinRelationshipList();
				// Each relationship between this join's table and any earlier table in the same
				// group is added once per matching earlier join, so a relationship can appear more
				// than once.
				for(int j=groupStart;j<i;j++)
				{
					for(int k=0;k<relationList.size();k++)
					{
						if((relationList.elementAt(k).getLeftTable() == tab || relationList.elementAt(k).getRightTable() == tab)
									&& (relationList.elementAt(k).getLeftTable() == elementAt(j).getTable() || relationList.elementAt(k).getRightTable() == elementAt(j).getTable()))
															
						{
							tmp.addElement(relationList.elementAt(k));
						}	
					}
				}
				elementAt(i).setRelationships(tmp);
			}		
		}
	}
	/**
	* This method creates a deep clone of the JoinList.  This means that
	* the elements of the list are also clones of their originals.
	*/
	public Object deepClone() throws CloneNotSupportedException
	{
		JoinList newList = new JoinList(m_list.size());
		for (int i = 0; i < m_list.size(); i++)
		{
			// Unlike clone, this method copies the Join objects themselves.
			newList.addElement((Join)(elementAt(i)).clone());
		}
		return newList;
	}
	/**
	* This method creates a clone of the JoinList.  The new list holds
	* the same Join elements as this list.
	*/
	public Object clone() throws CloneNotSupportedException
	{
		JoinList newList = new JoinList(m_list.size());
		for (int i = 0; i < m_list.size(); i++)
		{
			// The new list shares its Join objects with this list, so changing a Join through
			// either list affects both.
			newList.addElement(elementAt(i));
		}
		return newList;
	}
}
