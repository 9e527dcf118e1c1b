/*
 * Asks for a save path through a native file dialog preset with a suggested file name. If the
 * chosen file already exists, it asks for confirmation. It returns directory and file joined with
 * a slash, or null when either dialog is cancelled.
 */
package torrerio.ui;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

public abstract class ExportDialog
{
  public static String openExportDialog(String message,
      Frame parent, String suggestedFilename)
  {
    final FileDialog dialog = new FileDialog( parent, message, FileDialog.SAVE );
    dialog.setFile(suggestedFilename);
    
    dialog.show();
    final String dir = dialog.getDirectory();
    if (dir != null)
    {
      final String file = dialog.getFile();
      if (file != null)
      {
        final String fullname = dir + "/" + file;
        final File f = new File(fullname);
        if (f.exists())
        {
          final int result =
            JOptionPane.showConfirmDialog(parent,
                fullname + " already exists.  Do you want to replace it?",
                "", JOptionPane.OK_CANCEL_OPTION);
          // Any answer other than OK, including closing the confirmation box, returns null.
          if (result != JOptionPane.OK_OPTION)
            return null;
        }
        return fullname;
      }
    }
    return null;
  }
}
