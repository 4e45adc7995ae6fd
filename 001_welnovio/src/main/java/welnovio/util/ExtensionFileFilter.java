package welnovio.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for directories and the files ending in .ext.
 */
public class ExtensionFileFilter extends FileFilter {

	String _ext;
	String _description;

	public ExtensionFileFilter(String ext, String description) {
		_ext = "." + ext;
		_description = description;
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().endsWith(_ext);
	}

	public String getDescription() {
		return _description + " (*" + _ext + ")";
	}

} // class ExtensionFileFilter
