package com.ralnoro.query.visuals;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * this class controls the enabling and disabling of the relationship
 * buttons depending on the current selection.
 */
class JoinPropertyViewClosure5 implements ListSelectionListener
{
	/**
	 * The view whose relationship buttons follow the selection.
	 */
	final JoinPropertyView joinPropertyView;

	JoinPropertyViewClosure5(JoinPropertyView joinPropertyView)
	{
		this.joinPropertyView = joinPropertyView;
	}

	/**
	 * Invoked when the value of the relationship set selection changes to enable or disable the
	 * relationship buttons.
	 */
	public void valueChanged(ListSelectionEvent e) 
	{
		// Runs on every selection event, including those where the value is still adjusting.
		joinPropertyView.enableRelationshipButtons();
	}
}
