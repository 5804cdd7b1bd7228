package com.ralnoro.query.visuals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Popup check box menu item that, when chosen, toggles its state and calls a public
 * no-argument method of a target object by name.
 */
public class PopMenuCheckBoxItem
		extends JCheckBoxMenuItem
		implements ActionListener {

	protected String m_methodName;
	protected Object m_target;

	/**
	 * Constructor.
	 * @param state initial check state
	 * @param text label of the item
	 * @param methodName name of the method called on the target when the item is chosen
	 * @param target object the method is called on
	 */
	public PopMenuCheckBoxItem(boolean state, String text, String methodName, Object target) {
		super(text, state);
		m_methodName = methodName;
		m_target = target;
		addActionListener(this);
	}

	/**
	 * Calls the method when the item is chosen.
	 */
	public void actionPerformed(ActionEvent e) {
		// The method gets no arguments, so it must ask this item for the new check state. Lookup
		// and call failures go to the static message list.
		PopMenuItem.invokeCallback(m_target, m_methodName, new Class[0], new Object[0]);
	}
}
