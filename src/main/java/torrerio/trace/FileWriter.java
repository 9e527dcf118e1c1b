/*
 * Sends text to a DataOutputStream; writeBytes emits one low-order byte per char. Write and flush
 * exceptions are printed to standard error and swallowed, never reaching callers.
 */
package torrerio.trace;

import java.io.DataOutputStream;

public class FileWriter implements Writer {
    DataOutputStream _out;

    public FileWriter (DataOutputStream out) {
        this._out = out;
    }

    public void flush () {
        try {
            _out.flush ();
        }
        catch (Exception ex) {
            System.err.println ("could not write to socket");
        }
    }

    public void writeString (String s) {
        try {
            _out.writeBytes (s);
        }
        catch (Exception ex) {
            System.err.println ("could not write to socket");
        }
    }
}
