/*
 * Minimal output contract for writing text and flushing it.
 */
package torrerio.trace;

public interface Writer {
    public void flush ();
    public void writeString (String s);
}
