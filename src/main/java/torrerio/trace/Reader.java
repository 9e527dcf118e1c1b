/*
 * Contract for pulling typed trace values from a source, implemented by FileReader and
 * SharedBuffer. Byte order and thread-id width are set through it before the affected values are
 * read.
 */
package torrerio.trace;

public interface Reader {
    public boolean getReadEndOfTrace ();
    public boolean readBoolean ();
    public int readByte ();
    public byte[] readBytes ();
    public char readChar ();
    public int readCid ();
    public double readDouble ();
    public int readFid ();
    public float readFloat ();
    public int readInt ();
    public long readLong ();
    public int readMid ();
    public int readOid ();
    public short readShort ();
    public String readString ();
    public int readTid ();
    public String readUTF ();
    public void setBigEndianByteOrder ();
    public void setLittleEndianByteOrder ();
    public void setTidSize (int nBytes);
    public void setReadEndOfTrace ();
    public void waitForEvents ();
}
