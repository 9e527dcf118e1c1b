/*
 * Wraps one string for clipboard transfer and offers it either as a Java String or as a byte
 * stream of Unicode plain text; losing clipboard ownership is ignored.
 */
package torrerio.views;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * This class handles transfer of strings between programs
 *
 */

public class StringTransferable implements Transferable, ClipboardOwner {
    /**
     * Indices into flavors; their values must match the array order.
     */
    static final int STRING = 0;
    static final int PLAIN_TEXT = 1;

    DataFlavor flavors[] =
      { DataFlavor.stringFlavor,
        DataFlavor.getTextPlainUnicodeFlavor()
      };

    String theString = null;

    public StringTransferable(String s) {
        theString = s;
    }

    public void lostOwnership(Clipboard clip, Transferable trans) {
    }

    public Object getTransferData(DataFlavor flavor)
           throws UnsupportedFlavorException, IOException {

      // The String flavor hands back the held string itself, while plain text is encoded with the
      // charset named by that flavor's own charset parameter.
      if (flavor.equals(flavors[STRING])) {
          return theString;
      } else if (flavor.equals(flavors[PLAIN_TEXT])) {
          // A new stream per request, so every consumer reads the text from the start.
          return new ByteArrayInputStream(
              theString.getBytes(flavors[PLAIN_TEXT].getParameter("charset")));
      }
      // Any other flavor is rejected, in line with isDataFlavorSupported.
      throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
      if (flavor.equals(flavors[STRING]) || flavor.equals(flavors[PLAIN_TEXT]))
              return true;
      return false;
    }
}
