/*
 * Opens native load and save dialogs that share one remembered directory. Each dialog starts in
 * the directory of the last successful pick made through either method. Each returns directory and
 * file joined with a slash, or null if the user cancels.
 */
package torrerio.ui;

import java.awt.FileDialog;
import java.awt.Frame;

public abstract class FileChooserDialog
{
  /**
   * Static, so it is shared by both methods and all callers. It stays null until the first
   * successful pick.
   */
  protected static String _previousDirectory = null;

  public static String openLoadDialog(String message, Frame parent)
  {
    final FileDialog dialog =
      new FileDialog(parent, message, FileDialog.LOAD);  
    if (_previousDirectory != null)
      dialog.setDirectory(_previousDirectory);
    dialog.show();
    
    final String dir = dialog.getDirectory();
    if (dir != null)
    {
      final String file = dialog.getFile();
      if (file != null)
      {
        // Remembered only on success, so a cancelled dialog keeps the previous directory.
        _previousDirectory = dir;
        return dir + "/" + file;
      }
    }
    
    return null;
  }
  
  public static String openSaveDialog(String message,
      Frame parent, String suggestedFilename)
  {
    final FileDialog dialog =
      new FileDialog( parent, message, FileDialog.SAVE );
    if (_previousDirectory != null)
      dialog.setDirectory(_previousDirectory);    
    // Unlike ExportDialog, no confirmation is asked here when the chosen file already exists.
    dialog.setFile(suggestedFilename);
    dialog.show();
    final String dir = dialog.getDirectory();
    if (dir != null)
    {
      final String file = dialog.getFile();
      if (file != null)
      {
        _previousDirectory = dir;
        return dir + "/" + file;
      }
    }
    return null;
  }
}
