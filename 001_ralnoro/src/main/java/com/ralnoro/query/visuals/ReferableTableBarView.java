package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;

import java.awt.Color;

import javax.swing.JDialog;

public class ReferableTableBarView extends BarView
{

	protected static QueryResource bundle = new QueryResource( ReferableTableBarView.class );

	public ReferableTableBarView(Query query)
	{
		// The bar lists tables only; arrangement is turned off, so moves are not offered.
		super( query, bundle.getString("ReferableTableBarView.Tables.txt"), new Color( 0x33, 0xcc, 0xcc ), Color.black );
		// Listens for table changes on the query; closing() must be called to drop the listener.
		m_query.addPropertyListener( this, PCA_TABLES );

		setAllowArrangement(false);
		refresh();
	}

	public void closing()
	{
		// Remove the property listeners.
		m_query.removePropertyListener( this );
	}

	/** Refresh the table barnouns based on what is currently in the query. */
	public void refresh()
	{
		//Get the list of referable tables
		TableList list = m_query.getReferableTables();

		//Remove all existing parts
		removeAllParts();

		//For each Referable table, add a bar noun
		for ( int index = 0 ; index < list.size() ; index++ )
		{
			// The display name getter is looked up by reflection so the bar shows display names; a
			// lookup failure is logged and that table is skipped.
			Table item = list.elementAt( index );
			try
			{
				//Notice the use of the display name, not the name.
				BarNoun noun = new BarNoun(item, item.getClass().getMethod("getDisplayName", (Class[])null));
				addPart(noun);
			}
			catch ( Exception e )
			{
				m_query.getMessageHandler().addInternalError
					( bundle.messageString ( "ReferableTableBarView.creatingTableBarnoun.fmt.txt", e.getMessage() ) );
			}
		}

		// Parts are rebuilt from scratch each time, so the bar always mirrors the query's
		// referable table list.
		super.refresh();
	}

	/** Update value. */
	public void modelChangeCallback( ModelChangeEvent event )
	{
		refresh();
	}

	public void onEditBar() // Remove from BarView toolbar
	{ }

	public void onEdit()
	{
		Table item = getSelectedItem();

		QueryComponentInterface propertyPanel = new TablePropertyView(item);
		JDialog editDialog = new QueryComponentDialog(WindowUtil.getParentFrame( this ), m_query, propertyPanel, "BUG - need Prefix");
		WindowUtil.centerOverWindow(editDialog, this);
		editDialog.setModal(true);
		editDialog.pack();
		editDialog.setVisible(true);
		// The dialog is modal, so closing() runs only after the user dismisses it.
		propertyPanel.closing();
	}

	public void onInsert()
	{
		// If they try to add a table, show them the Table Add dialog box
		JDialog dialog = new AddTableDialog(m_query, WindowUtil.getParentFrame( this ));
		dialog.setVisible(true);
	}

	/** Handle the deletion of the selected table from the query. */
	public void onDelete()
	{
		Table item = getSelectedItem();
		// The table is removed from the query before the bar drops the part, then listeners are
		// notified.
		m_query.deleteTable( item );
		super.onDelete();
		firePropertyChanges();
	}

	public void onMovePart ( int oldIndex, int newIndex )
	{
		firePropertyChanges();
	}

	protected Table getSelectedItem()
	{
		Table item = null;
		if ( getSelectedPart() != null )
			item = (Table)getSelectedPart().getData();
		return item;
	}
}
