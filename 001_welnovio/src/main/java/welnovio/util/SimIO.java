package welnovio.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.help.HelpBroker;
import javax.help.HelpSet;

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
	 * This machine's address as text.
	 */
	public static String getLocalHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException err) {
			return "127.0.0.1";
		}
	}

	public static void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * The date and time, for a file name: 2026-12-17_14-30-05.
	 */
	public static String dateString() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
	}

	/**
	 * A help window of the helpset (the resource NAME.hs) opened at the page id.
	 */
	public static HelpBroker getHelpBroker(String helpset, String id) throws Exception {
		ClassLoader loader = SimIO.class.getClassLoader();
		HelpSet hs = new HelpSet(loader, HelpSet.findHelpSet(loader, helpset));
		// CSH.DisplayHelpFromSource opens a source without a help id at the home id
		hs.setHomeID(id);
		HelpBroker hb = hs.createHelpBroker();
		hb.setCurrentID(id);
		return hb;
	}

	/**
	 * Asks a yes/no question.
	 *
	 * @return 1 for yes, 0 for no
	 */
	public static int show_confirm2(Component parent, String message) {
		return JOptionPane.showConfirmDialog(parent, message, "Confirm",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ? 1 : 0;
	}

	/**
	 * Shows an error with its cause; without a display it is printed.
	 */
	public static void show_error(Component parent, String message, Throwable cause) {
		if (GraphicsEnvironment.isHeadless()) print("Error: " + message + " " + cause);
		else JOptionPane.showMessageDialog(parent, message + " " + cause.getMessage(), "Error",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Places the window on the screen: fx and fy are the fractions of the free space left of and
	 * above it (0.5 centres it).
	 */
	public static void set_centered_location(Window w, float fx, float fy) {
		Dimension screen = w.getToolkit().getScreenSize();
		w.setLocation(Math.round((screen.width - w.getWidth()) * fx), Math.round((screen.height - w.getHeight()) * fy));
	}

	/**
	 * Asks for a text.
	 *
	 * @return the text, or null if cancelled
	 */
	public static String showTextInputDialog(Component parent, String message, String title, String initial) {
		return (String) JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE,
				null, null, initial);
	}

	public static void show_info(Component parent, String message) {
		if (GraphicsEnvironment.isHeadless()) print(message);
		else JOptionPane.showMessageDialog(parent, message, "Information", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows an error; without a display it is printed.
	 */
	public static void show_error(Component parent, String message) {
		if (GraphicsEnvironment.isHeadless()) print("Error: " + message);
		else JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows a warning; without a display it is printed.
	 */
	public static void show_warning(Component parent, String message) {
		if (GraphicsEnvironment.isHeadless()) print("Warning: " + message);
		else JOptionPane.showMessageDialog(parent, message, "Warning", JOptionPane.WARNING_MESSAGE);
	}

} // class SimIO
