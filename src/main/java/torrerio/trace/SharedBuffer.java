/*
 * Reader whose reads are performed by native methods from the TorrerioDll library, which is loaded
 * once when the class initializes. The constructor connects to the named source before any read.
 * On the Java side, the byte-order setters only record a flag, setTidSize does nothing, and the
 * end-of-trace flag is stored for callers.
 */
package torrerio.trace;

public class SharedBuffer implements Reader {

    static {
        // If the library cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary ("TorrerioDll");
    }

    public SharedBuffer (String name) {
        connect (name);
    }

    private native void connect (String name);

    private boolean _littleEndianByteOrder = true;
    /* package */ boolean _readEndOfTrace = false;

    public boolean getReadEndOfTrace () {
        return _readEndOfTrace;
    }

    public native boolean readBoolean ();

    public native int readByte ();

    public native byte[] readBytes ();

    public native char readChar ();

    public native int readCid ();

    public native double readDouble ();

    public native int readFid ();

    public native float readFloat ();

    public native int readInt ();

    public native long readLong ();

    public native int readMid ();

    public native int readOid ();

    public native short readShort ();

    public native String readString ();

    public native int readTid ();

    public native String readUTF ();

    public void setBigEndianByteOrder() {
        _littleEndianByteOrder = false;
    }

    public void setLittleEndianByteOrder() {
        _littleEndianByteOrder = true;
    }

    /**
     * The thread-id width is not tracked in Java, so this call has no effect.
     */
    public void setTidSize(int nBytes) {}

    public void setReadEndOfTrace () {
        _readEndOfTrace = true;
    }

    public native void waitForEvents ();
}
