/*
 * Feeds a fixed byte array through FileReader to check string decoding, int decoding, and a switch
 * of byte order partway through the stream.
 */
package torrerio.trace;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class FileReaderTest {

    /** A binary trace's string is a 2-byte length and that many bytes; numbers follow the byte order. */
    @Test
    public void readsStringsAndNumbersInTheTraceByteOrder() {
        // Bytes 4, 0 read little-endian give a length of 4 for "main". Then 1, 2, 0, 0 read
        // little-endian give 0x0201, and after the switch 0, 0, 1, 2 read big-endian give 0x0102.
        byte[] bytes = {4, 0, 'm', 'a', 'i', 'n', 1, 2, 0, 0, 0, 0, 1, 2};
        FileReader reader = new FileReader(new ByteArrayInputStream(bytes));
        assertEquals("main", reader.readString());
        assertEquals(0x0201, reader.readInt());
        reader.setBigEndianByteOrder();
        assertEquals(0x0102, reader.readInt());
    }
}
