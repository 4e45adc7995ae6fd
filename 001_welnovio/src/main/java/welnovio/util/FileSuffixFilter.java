package welnovio.util;

import java.io.File;
import java.io.FileFilter;

/**
  * This class implements a FileFilter that accepts files by name suffix.
  */

public class FileSuffixFilter implements FileFilter {

	String _suffix;

	public FileSuffixFilter(String suffix) {
		_suffix = suffix;
	}

	public boolean accept(File pathname) {
		// Matches the file name only, case-sensitively. Include the dot in the suffix if one is
		// wanted.
		return pathname.getName().endsWith(_suffix);
	}

} // class FileSuffixFilter
