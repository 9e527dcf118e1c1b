/*
 * Decodes typed trace values from an InputStream for the Reader interface. Multi-byte numbers are
 * assembled byte by byte, in little-endian order by default or in big-endian order after
 * setBigEndianByteOrder. Most typed readers delegate to readByte, readInt16, readInt or readLong,
 * so the byte order and the thread-id width must be set before the values they affect are read.
 * I/O failures surface as RuntimeException. The end-of-trace flag is only stored here; callers set
 * it.
 */
package torrerio.trace;

import java.io.IOException;
import java.io.InputStream;

import sun.io.ByteToCharConverter;

public class FileReader implements Reader {

    /* package */ final ByteToCharConverter _btcConverter =
        ByteToCharConverter.getDefault ();
    /* package */ final InputStream _in;
    /* package */ int _numBytesPerTid = 1;
    private boolean _littleEndianByteOrder = true;
    /* package */ boolean _readEndOfTrace = false;
    
    public FileReader (InputStream in) {
        _in = in;
    }

    public boolean getReadEndOfTrace () {
        return _readEndOfTrace;
    }

    /**
     * Accepts only 0 or 1. Any other byte, such as 2, throws with that value in the message.
     */
    public boolean readBoolean () {
        int b = readByte ();
        if (b == 0) {
            return false;
        } else if (b == 1) {
            return true;
        }
        else {
            throw new RuntimeException
                (new StringBuffer ("readBoolean expected either 0 or 1, " +
                                   "but got this: ").append (b).toString ());
        }
    }

    public int readByte () {
        try {
            // The mask keeps the returned value in 0..255.
            return _in.read () & 0xff;
        }
        catch (IOException ex) {
            throw new RuntimeException ("IO Error.");
        }
    }

    /**
     * Reads a two-byte unsigned length in the current byte order, then that many raw bytes. For
     * example, little-endian 0x03 0x00 gives length 3, and a length of 0 yields an empty array.
     */
    public byte[] readBytes () {
        int b0, b1;
        try {
            b0 = _in.read() & 0xff;
            b1 = _in.read() & 0xff;
        }
        catch (IOException ex) {
            throw new RuntimeException ("IO Error.");
        }

        int length;

        if (_littleEndianByteOrder) {
            length = ((b1 << 8) | b0);
        }
        else {
            length = ((b0 << 8) | b1);
        }

        byte[] bytes = new byte[length];

        try {
            for (int b=0; b<length; b++) {
                bytes [b] = (byte) (_in.read () & 0xff);
            }
        }
        catch (IOException e) {
            throw new RuntimeException ("IO Error.");
        }

        return bytes;
    }

    public char readChar () {
        // A char is one two-byte unit in the configured byte order, so any value 0..65535 maps
        // directly to one char.
        return (char) readInt16 ();
    }

    /**
     * Class ids are 16-bit like method and field ids, whereas object ids (readOid) take four
     * bytes.
     */
    public int readCid () {
        return readInt16 ();
    }

    public double readDouble () {
        // Reinterprets readLong's eight bytes as IEEE 754 bits, so a double follows the configured
        // byte order.
        return Double.longBitsToDouble (readLong ());
    }

    public int readFid () {
        return readInt16 ();
    }

    public float readFloat () {
        return Float.intBitsToFloat (readInt ());
    }

    /**
     * In little-endian mode, bytes 0x78 0x56 0x34 0x12 give 0x12345678. The top byte shifted by 24
     * can set the sign bit, so results span the full int range.
     */
    public int readInt () {
        int b0, b1, b2, b3;
        try {
            b0 = _in.read ();
            b1 = _in.read ();
            b2 = _in.read ();
            b3 = _in.read ();
        }
        catch (IOException ex) {
            throw new RuntimeException ("IO Error.");
        }

        int val;

        if (_littleEndianByteOrder) {
            val = (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
        }
        else {
            val = (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
        }

        return val;
    }

    public long readLong () {
        // The bytes are held as long so that shifts of 32 to 56 bits are not reduced modulo 32, as
        // they would be on an int.
        long b0, b1, b2, b3, b4, b5, b6, b7;
        try {
            b0 = _in.read ();
            b1 = _in.read ();
            b2 = _in.read ();
            b3 = _in.read ();
            b4 = _in.read ();
            b5 = _in.read ();
            b6 = _in.read ();
            b7 = _in.read ();
        }
        catch (IOException ex) {
            throw new RuntimeException ("IO Error.");
        }

        long val;

        if (_littleEndianByteOrder) {
            val = (b7 << 56) | (b6 << 48) | (b5 << 40) | (b4 << 32) |
                  (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
        }
        else {
            val = (b0 << 56) | (b1 << 48) | (b2 << 40) | (b3 << 32) |
                  (b4 << 24) | (b5 << 16) | (b6 << 8) | b7;
        }

        return val;
    }

    public int readMid () {
        return readInt16 ();
    }

    public int readOid () {
        return readInt ();
    }

    public short readShort () {
        return (short) readInt16 ();
    }

    /**
     * Yields an unsigned 16-bit value 0..65535. readShort narrows it to a signed short and
     * readChar to a char.
     */
    public int readInt16 () {
        int b0, b1;
        try {
            b0 = _in.read();
            b1 = _in.read();
        }
        catch (IOException ex) {
            throw new RuntimeException ("IO Error.");
        }

        int val;

        if (_littleEndianByteOrder) {
            val = (b1 << 8) | b0;
        }
        else {
            val = (b0 << 8) | b1;
        }

        return val;
    }

    /**
     * The length is a two-byte byte count, unlike readUTF, where it counts two-byte chars.
     */
    public String readString () {
        int length = readInt16 ();

        byte[] bytes = new byte[length];
        int offset = 0;

        try {
            // InputStream.read may return fewer bytes than requested, so keep reading until all
            // length bytes are in.
            do {
                offset += _in.read (bytes, offset, length - offset);
            } while (offset != length);
            
            return new String (_btcConverter.convertAll (bytes));
        }
        catch (IOException ex) {
            throw new RuntimeException ("IO Error.");
        }
    }

    public int readTid () {
        // The width must be set by setTidSize before the first thread id is read; otherwise one
        // byte is assumed.
        if (_numBytesPerTid == 1) {
            return readByte ();
        }
        else {
            return readInt ();
        }
    }

    /**
     * Reads a two-byte char count, then that many chars through readChar. For example, count 2
     * followed by 0x41 0x00 0x42 0x00 (little-endian) yields "AB".
     */
    public String readUTF () {
        int length = readInt16 ();

        // A length of -1 returns an empty string without allocating.
        if (length != -1) {
            char[] chars = new char[length];

            for (int b=0; b<length; b++) {
                chars [b] = readChar ();
            }
            return new String (chars);
        }

        return "";
    }

    public void setBigEndianByteOrder() {
        _littleEndianByteOrder = false;
    }

    public void setLittleEndianByteOrder() {
        _littleEndianByteOrder = true;
    }

    public void setTidSize(int nBytes) {
        _numBytesPerTid = nBytes;
    }

    public void setReadEndOfTrace () {
        _readEndOfTrace = true;
    }

    /**
     * Returns at once; any blocking happens inside the InputStream's own reads.
     */
    public void waitForEvents () {
        // no-op
    }
}
