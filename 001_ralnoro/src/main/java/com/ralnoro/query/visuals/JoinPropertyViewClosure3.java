package com.ralnoro.query.visuals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The listener for the delete relationship buttion
 */
class JoinPropertyViewClosure3 implements ActionListener
{
	/**
	 * Deletes are forwarded to this view.
	 */
	final JoinPropertyView joinPropertyView;

	JoinPropertyViewClosure3(JoinPropertyView joinPropertyView)
	{
		this.joinPropertyView = joinPropertyView;
	}

	/**
	 * Called when the delete relationship button is pressed.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The delete logic stays in the view.
		joinPropertyView.onDelete();
	}
};
