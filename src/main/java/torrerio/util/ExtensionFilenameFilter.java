package torrerio.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * ExtensionFilenameFilter is a file name filter.
 * Given a suffix/extension, it returns true when the file name
 * ends with that extension (case insensitive).
 */

public class ExtensionFilenameFilter
	implements FilenameFilter
{
	protected String _extension;

	public ExtensionFilenameFilter(String extension)
	{
		_extension = extension;
	}

	public boolean accept(File dir, String name)
	{
		if (name != null)
		{
			// The extension is given without the dot. Example: "TXT" accepts "a.txt", but not a
			// file named just "txt". dir is ignored.
			if (name.toUpperCase().endsWith(new StringBuffer(".").append(_extension.toUpperCase()).toString()))
			{
				return true;
			}
		}
		return false;
	}
}
