/*
 * Buffered input stream that copies each byte it delivers into a side file, gzip-compressed when
 * the file name ends in .gz. read() copies single bytes, and read(byte[],int,int) copies the whole
 * run it returns. The _fromReadArray flag suppresses per-byte copying while an array read is in
 * progress, so no byte is written twice. The instance registers as handler for EOBEvent and
 * GenerationEvent and flushes the copy on each. writeEndOfTrace appends a TraceEnd marker, and
 * close flushes the copy before closing both streams.
 */
package torrerio.trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import torrerio.event.EOBEvent;
import torrerio.event.EOBHandler;
import torrerio.event.GenerationEvent;
import torrerio.event.GenerationHandler;

public class TeeInputStream extends BufferedInputStream
                            implements EOBHandler, GenerationHandler {

    protected OutputStream _file;
    /**
     * True only during read(byte[],int,int); read() then skips copying because the array read
     * copies its result itself.
     */
    boolean _fromReadArray;

    protected TeeInputStream (InputStream in, String filename)
                                                throws IOException {

        super (in);

        OutputStream unbuffered = new FileOutputStream (filename);

        // The gzip trailer is written only when close() closes this chain, so the file is
        // incomplete until then.
        if (filename.endsWith (".gz")) {
            unbuffered = new GZIPOutputStream (unbuffered);
        }

        _file = new BufferedOutputStream (unbuffered);

        EOBEvent.register (this);
        GenerationEvent.register (this);
    }

    public void close () throws IOException {
        _file.flush ();
        _file.close ();
        super.close ();
    }
    
    /**
     * Flush failures are ignored, so reading continues even if the copy lags.
     */
    public void handle (EOBEvent e) {
        try {
            _file.flush ();
        }
        catch (IOException e1) {
        }
    }

    public void handle (GenerationEvent e) {
        try {
            _file.flush ();
        }
        catch (IOException e1) {
        }
    }
    
    public boolean interestedIn (EOBEvent e) {
        return true;
    }

    public boolean interestedIn (GenerationEvent e) {
        return true;
    }

    /**
     * mark/reset would deliver buffered bytes again and copy them to the file a second time, so
     * marking is refused.
     */
    public boolean markSupported () {
        return false;
    }

    public synchronized int read () throws IOException {
        int result = super.read ();
        if (result != -1) {
            // Bytes read during read(byte[], int, int) are written there
            if (!_fromReadArray) {
                _file.write (result);
            }
        }
        return result;
    }

    /**
     * Reads a byte without copying it, so that byte never appears in the side file.
     */
    public synchronized int readNoWriteBack () throws IOException {
        return super.read ();
    }

    public synchronized int read (byte[] b, int off, int len)
                                                    throws IOException {
        _fromReadArray = true;
        int result = super.read (b, off, len);
        _fromReadArray = false;
        if (result != -1) {
            _file.write (b, off, result);
        }
        return result;
    }

    protected synchronized void writeByte (byte b, boolean traceIsBigEndian)
                                                    throws IOException {
        _file.write (b);
    }

    /**
     * The marker is the TraceEnd byte followed by two 32-bit 0xdead values in the trace's byte
     * order.
     */
    public synchronized void writeEndOfTrace (boolean traceIsBigEndian)
                                                    throws IOException {
        System.err.println ("Adding end of trace to tee file...");
        writeByte ((byte) Transceiver.TraceEnd, traceIsBigEndian);
        writeInt32 (0xdead, traceIsBigEndian);
        writeInt32 (0xdead, traceIsBigEndian);
    }
    
    /**
     * 0xdead written big-endian gives 00 00 de ad, and little-endian gives ad de 00 00. write
     * keeps only the low eight bits, so the sign extension of >> on negative values does not
     * matter.
     */
    protected synchronized void writeInt32 (int value,
                                            boolean traceIsBigEndian)
                                                    throws IOException {
        if (traceIsBigEndian) {
            _file.write ((value & 0xff000000) >> 24);
            _file.write ((value & 0xff0000) >> 16);
            _file.write ((value & 0xff00) >> 8);
            _file.write (value & 0xff);
        } else {
            _file.write (value & 0xff);
            _file.write ((value & 0xff00) >> 8);
            _file.write ((value & 0xff0000) >> 16);
            _file.write ((value & 0xff000000) >> 24);
        }
    }
}
