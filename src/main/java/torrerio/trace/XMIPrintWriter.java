package torrerio.trace;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes XMI (XML) elements and attributes to a PrintWriter, indenting nested elements.
 *
 * @see XMITrace
 */
public class XMIPrintWriter extends PrintWriter {

    protected static final String INDENT = "  ";

    /**
     * The nesting depth of the element being written; the root element is at depth 0.
     */
    protected int _depth = 0;

    public XMIPrintWriter(Writer out) {
	super(out);
    }

    /**
     * Prints "&lt;name" on a new line, leaving the start tag open for attributes.
     */
    public void printOpenStartElement(String name) {
	printIndent();
	print("<" + name);
    }

    public void printAttribute(String name, String value) {
	print(" " + name + "=\"" + escape(value) + "\"");
    }

    public void printAttribute(String name, int value) {
	print(" " + name + "=\"" + value + "\"");
    }

    public void printAttribute(String name, double value) {
	print(" " + name + "=\"" + value + "\"");
    }

    /**
     * Opens an attribute whose value is then written in pieces with printAttributeValueIncrement
     * and closed with printAttributeEnd.
     */
    public void printAttributeStart(String name) {
	print(" " + name + "=\"");
    }

    public void printAttributeValueIncrement(String value) {
	print(escape(value));
    }

    public void printAttributeEnd() {
	print("\"");
    }

    /**
     * Closes a start tag as an empty element, "/&gt;".
     */
    public void printCloseShortStartElement() {
	println("/>");
    }

    /**
     * Closes a start tag with "&gt;"; the elements that follow nest inside it until printEndElement.
     */
    public void printCloseLongStartElement() {
	println(">");
	_depth++;
    }

    public void printEndElement(String name) {
	_depth--;
	printIndent();
	println("</" + name + ">");
    }

    protected void printIndent() {
	for (int i = 0; i < _depth; i++) {
	    print(INDENT);
	}
    }

    /**
     * Replaces the characters that may not stand as they are in a quoted XML attribute value.
     */
    protected static String escape(String value) {
	StringBuffer buf = new StringBuffer(value.length());
	for (int i = 0; i < value.length(); i++) {
	    char c = value.charAt(i);
	    switch (c) {
	    case '&': buf.append("&amp;"); break;
	    case '<': buf.append("&lt;"); break;
	    case '>': buf.append("&gt;"); break;
	    case '"': buf.append("&quot;"); break;
	    default: buf.append(c);
	    }
	}
	return buf.toString();
    }
}
