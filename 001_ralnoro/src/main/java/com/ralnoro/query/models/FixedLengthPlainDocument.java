package com.ralnoro.query.models;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A model that extends PlainDocument by restricting the overall length of text that is inserted.
 */
public class FixedLengthPlainDocument extends PlainDocument
{	
	/** A toolkit handle to allow BEEP for a warning when the user tries to type too many characters. */
	private Toolkit toolkit;

	/** The maximum length of the text in the PlainDocument model. */
	private int m_maxLength;

	/**
	 * Constructor for a document with the specified maximum length.
	 * 
	 * @param maxLength  The maximum number of characters to allow in this document.
	 */
	public FixedLengthPlainDocument(int maxLength)
	{
		// The maximum is taken as given and is not checked for being negative.
		m_maxLength = maxLength;
	}

	/**
	 * Overridden insert which truncates the inserted text, and beeps, once the maximum
	 * text length would be exceeded.
	 *
	 * @param offset      The start offset to start the insertion at.
	 * @param str         The string to insert.
	 * @param attributes  The attributes to apply to the inserted text.
	 */
	public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException
	{
		toolkit = Toolkit.getDefaultToolkit();
		// A null string inserts nothing and does not beep.
		if (str != null)
		{
			// Overflow inserts only the characters that still fit. With a maximum of 10 and a
			// document length of 8, a 5-character string inserts its first 2 characters.
			if ((getLength() + str.length()) > m_maxLength)
			{
				toolkit.beep();
				super.insertString(offset, str.substring(0, (m_maxLength - getLength())), attributes);
			}
			else
			{
				super.insertString(offset, str, attributes);
			}
		}
	}
}
