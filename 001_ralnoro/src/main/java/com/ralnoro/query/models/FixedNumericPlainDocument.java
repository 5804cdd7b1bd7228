package com.ralnoro.query.models;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * A model that extends FixedLengthPlainDocument by accepting only the digits 0-9.
 */
public class FixedNumericPlainDocument extends FixedLengthPlainDocument
{
	/**
	 * Constructor for a document with the specified maximum length.
	 * 
	 * @param maxLength  The maximum number of digits to allow in this document.
	 */
	public FixedNumericPlainDocument(int maxLength)
	{
		super(maxLength);
	}

	/**
	 * Overridden insert which refuses, and beeps for, a string holding anything but digits.
	 * A string of digits is inserted within the maximum length as in FixedLengthPlainDocument.
	 *
	 * @param offset      The start offset to start the insertion at.
	 * @param str         The string to insert.
	 * @param attributes  The attributes to apply to the inserted text.
	 */
	public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException
	{
		if (str != null)
		{
			for (int i = 0; i < str.length(); i++)
			{
				char c = str.charAt(i);
				// One non-digit anywhere refuses the whole string, so pasting "12a" inserts
				// nothing, not "12". Signs, points and spaces are refused too.
				if (c < '0' || c > '9')
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
		}
		// A null string reaches the superclass unchecked.
		super.insertString(offset, str, attributes);
	}
}
