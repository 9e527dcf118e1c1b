package torrerio.util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes comma separated text to a PrintWriter.
 * 
 * @see torrerio.util
 */

public class CSVPrintWriter
	extends PrintWriter
{
	/**
	 * Constructor for CSVPrintWriter.
	 * @param out
	 */
	public CSVPrintWriter(OutputStream out)
	{
		super(out);
	}
	/**
	 * Constructor for CSVPrintWriter.
	 * @param out
	 * @param autoFlush
	 */
	public CSVPrintWriter(OutputStream out, boolean autoFlush)
	{
		super(out, autoFlush);
	}
	/**
	 * Constructor for CSVPrintWriter.
	 * @param out
	 */
	public CSVPrintWriter(Writer out)
	{
		super(out);
	}
	/**
	 * Constructor for CSVPrintWriter.
	 * @param out
	 * @param autoFlush
	 */
	public CSVPrintWriter(Writer out, boolean autoFlush)
	{
		super(out, autoFlush);
	}
	/**
	 * Print the passed-in java.lang.String surrounded by quotations (").
	 * 
	 * Commas in the java.lang.String are replaced with spaces so the
	 * text stays a single field.
	 * 
	 * @param text a java.lang.String
	 */
	public void printField(String text)
	{
		// Example: a,b prints as "a b". A null text throws NullPointerException at replace.
		print(new StringBuffer("\"").append(text.replace(',', ' ')).append("\"").toString());
	}

	/**
	 * Print a comma followed by a space
	 */
	public void printSeparator()
	{
		// No line end is written; callers end each row themselves, for example with println.
		print(", ");
	}
}
