package com.ralnoro.query.visuals;

import com.ralnoro.query.models.MessageHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JMenuItem;

/**
 * Popup menu item that, when chosen, calls a public method of a target object by name. The
 * arguments and the parameter types the method is looked up with are given to the constructor.
 * An item made from a label alone calls nothing.
 */
public class PopMenuItem
		extends JMenuItem
		implements ActionListener {

	protected String m_methodName;
	protected Object m_target;
	protected Object[] m_args;
	protected Class[] m_parmClasses;

	// Persistent memory for localized strings
	protected static QueryResource bundle = new QueryResource(PopMenuItem.class);

	/**
	 * Item that only shows a label.
	 * @param text label of the item
	 */
	public PopMenuItem(String text) {
		// Method name and target stay null and no listener is added, so choosing this item does
		// nothing.
		super(text);
	}

	/**
	 * Item that calls target.methodName().
	 */
	public PopMenuItem(String text, String methodName, Object target) {
		this(text, methodName, target, new Object[0], new Class[0]);
	}

	/**
	 * Item that calls target.methodName(arg); the parameter type is the class of arg.
	 */
	public PopMenuItem(String text, String methodName, Object target, Object arg) {
		// arg must not be null, since its class is taken here. getMethod matches that exact
		// runtime class, so a method declared with a supertype of it is not found.
		this(text, methodName, target, new Object[] { arg }, new Class[] { arg.getClass() });
	}

	/**
	 * Item that calls target.methodName(arg) on the method taking a parmClass.
	 */
	public PopMenuItem(String text, String methodName, Object target, Object arg, Class parmClass) {
		this(text, methodName, target, new Object[] { arg }, new Class[] { parmClass });
	}

	/**
	 * Item that calls target.methodName(name, arg) on the method taking a String and a parmClass.
	 */
	public PopMenuItem(String text, String methodName, Object target, String name, Object arg, Class parmClass) {
		this(text, methodName, target, new Object[] { name, arg }, new Class[] { String.class, parmClass });
	}

	/**
	 * Item that calls target.methodName(parm1, parm2, parm3) on the method taking
	 * (String, String, Object).
	 */
	public PopMenuItem(String text, String methodName, Object target, String parm1, String parm2, Object parm3) {
		this(text, methodName, target, new Object[] { parm1, parm2, parm3 },
			 new Class[] { String.class, String.class, Object.class });
	}

	protected PopMenuItem(String text, String methodName, Object target, Object[] args, Class[] parmClasses) {
		super(text);
		m_methodName = methodName;
		m_target = target;
		m_args = args;
		m_parmClasses = parmClasses;
		// Each item listens to itself and calls only its own method.
		addActionListener(this);
	}

	/**
	 * Calls the method when the item is chosen.
	 */
	public void actionPerformed(ActionEvent e) {
		invokeCallback(m_target, m_methodName, m_parmClasses, m_args);
	}

	/**
	 * Calls the public method methodName of target with the given parameter types and
	 * arguments. Failures are added to the static message list.
	 */
	static void invokeCallback(Object target, String methodName, Class[] parmClasses, Object[] args) {
		try {
			// getMethod finds only public methods, inherited ones included, whose parameter types
			// match exactly. A null target throws a NullPointerException that is not caught here.
			Method callback = target.getClass().getMethod(methodName, parmClasses);
			// An exception thrown inside the method arrives wrapped, and the wrapped one is what
			// gets reported.
			callback.invoke(target, args);
		}
		catch (NoSuchMethodException e) {
			MessageHandler.addStaticError(bundle.messageString("CommonUI.unableRegisterCallbackMethod.txt") + methodName + "\n" + e.getMessage());
			MessageHandler.addStaticError(e);
		}
		catch (InvocationTargetException e) {
			MessageHandler.addStaticError(bundle.messageString("CommonUI.invokeError.fmt.txt", methodName));
			MessageHandler.addStaticError(e.getTargetException());
		}
		catch (IllegalAccessException e) {
			// For an access failure only the message text is recorded, not the exception itself.
			MessageHandler.addStaticError(bundle.messageString("CommonUI.CallingCallbackMethod.txt") + methodName + "\n" + e.getMessage());
		}
	}
}
