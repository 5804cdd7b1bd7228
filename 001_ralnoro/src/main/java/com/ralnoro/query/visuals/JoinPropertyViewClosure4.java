package com.ralnoro.query.visuals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The listener for the insert relationship button
 */
class JoinPropertyViewClosure4 implements ActionListener
{
	/**
	 * Inserts are forwarded to this view.
	 */
	final JoinPropertyView joinPropertyView;

	JoinPropertyViewClosure4(JoinPropertyView joinPropertyView)
	{
		this.joinPropertyView = joinPropertyView;
	}

	/**
	 * Called when the insert relation button is pressed.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The insert logic stays in the view.
		joinPropertyView.onInsert();
	}
};
