package welnovio.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Static helpers for console output, dialogs, icons and the program's directories.
 */
public class SimIO {

	/**
	 * The directory the program's files are under: the system property portal.dir, or else the
	 * working directory.
	 */
	static String _codebase = System.getProperty("portal.dir", System.getProperty("user.dir"));
	static String _workbenchDirectory;

	/**
	 * Writes one diagnostic line to the console; takes Strings and StringBuffers alike.
	 */
	public static void print(Object message) {
		System.out.println(message);
	}

	public static String getCodebase() {
		return _codebase;
	}

	public static void setCodebase(String codebase) {
		_codebase = codebase;
	}

	public static void setWorkbenchDirectory(String directory) {
		_workbenchDirectory = directory;
	}

	/**
	 * The directory of the workbench files and of the projects: the codebase's "workspace"
	 * folder unless set otherwise.
	 */
	public static String getWorkbenchDirectory() {
		return (_workbenchDirectory != null) ? _workbenchDirectory : _codebase + "/workspace";
	}

	/**
	 * Where model files are opened from and saved to by default.
	 */
	public static String getXMLSysDirectory() {
		return getWorkbenchDirectory();
	}

	/**
	 * The icon of that name among the program's icons, or null if there is none.
	 */
	public static Icon loadIcon(String file) {
		URL url = SimIO.class.getResource("/icons/" + file);
		return (url == null) ? null : new ImageIcon(url);
	}

	/**
	 * Shows a warning; without a display it is printed.
	 */
	public static void show_warning(Component parent, String message) {
		if (GraphicsEnvironment.isHeadless()) print("Warning: " + message);
		else JOptionPane.showMessageDialog(parent, message, "Warning", JOptionPane.WARNING_MESSAGE);
	}

} // class SimIO
