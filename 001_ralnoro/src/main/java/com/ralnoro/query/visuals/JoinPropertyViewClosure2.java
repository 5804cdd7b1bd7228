package com.ralnoro.query.visuals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class handles the edit join relationship action
 */
class JoinPropertyViewClosure2 implements ActionListener
{
	/**
	 * Edits are forwarded to this view.
	 */
	final JoinPropertyView joinPropertyView;

	JoinPropertyViewClosure2(JoinPropertyView joinPropertyView)
	{
		this.joinPropertyView = joinPropertyView;
	}

	/**
	 * Called when the edit join relationship action is initiated.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// All edit logic stays in the view; this listener only forwards.
		joinPropertyView.onEditJoinRelationship();
	}
}
