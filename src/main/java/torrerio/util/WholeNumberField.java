package torrerio.util;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field that accepts only the digits of a whole number.
 */

public class WholeNumberField
	extends JTextField
{
	public WholeNumberField(int value)
	{
		this(value, 0);
	}
	public WholeNumberField(int value, int columns)
	{
		super(Integer.toString(value), columns);
	}
	/**
	 * Returns the number shown, or 0 when the field is empty.
	 */
	public int getValue()
	{
		String text = getText();
		if (text.length() == 0)
			return 0;
		return Integer.parseInt(text);
	}
	protected Document createDefaultModel()
	{
		return new WholeNumberDocument();
	}

	/**
	 * Drops every inserted character that is not a digit, and refuses an insertion that would
	 * make the number too large for an int.
	 */
	protected static class WholeNumberDocument
		extends PlainDocument
	{
		public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException
		{
			if (str == null)
				return;
			StringBuffer digits = new StringBuffer(str.length());
			for (int i = 0; i < str.length(); i++)
			{
				if (Character.isDigit(str.charAt(i)))
					digits.append(str.charAt(i));
			}
			String text = getText(0, getLength());
			try
			{
				Integer.parseInt(text.substring(0, offs) + digits + text.substring(offs));
			}
			catch (NumberFormatException e)
			{
				return;
			}
			super.insertString(offs, digits.toString(), a);
		}
	}
}
