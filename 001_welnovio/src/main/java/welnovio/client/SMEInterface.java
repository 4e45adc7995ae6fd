package welnovio.client;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import welnovio.util.QueuedExecutable;

/**
 * The main window of the client: a tab for each panel. It gives the panels the client.
 * Closing it ends the model on the server and, when started as the program, the program.
 */
public class SMEInterface
{
    protected static SMEClient _client;
    protected int _mode;
    protected boolean _standAlone = false;
    protected JFrame _frame = new JFrame("SME");
    protected JTabbedPane _tabs = new JTabbedPane();

    /**
     * @param mode 0 the whole client, 1 configuration only
     */
    public SMEInterface(SMEClient client, int mode)
    {
	_client = client;
	_mode = mode;
	_frame.getContentPane().add(_tabs);
	_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	_frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    shutdown(true);
		}
	    });
    }

    public static SMEClient getClient()
    {
	return _client;
    }

    /**
     * A startup setting: the system property of that name, or null.
     */
    public static String getProperty(String key)
    {
	return System.getProperty(key);
    }

    public int getMode()
    {
	return _mode;
    }

    /**
     * @return the index of the new tab
     */
    public int addPanel(String title, Component panel)
    {
	_tabs.addTab(title, panel);
	return _tabs.indexOfComponent(panel);
    }

    public void setSelection(int index)
    {
	_tabs.setSelectedIndex(index);
    }

    /**
     * Runs the action whenever another tab is selected.
     */
    public void addListener(QueuedExecutable action)
    {
	_tabs.addChangeListener(e -> action.processEvent(e));
    }

    public void show()
    {
	_frame.setSize(800, 650);
	_frame.setVisible(true);
    }

    public void setStandAlone()
    {
	_standAlone = true;
    }

    /**
     * Ends the model on the server and closes the connection; closes the window if asked; ends
     * the program when started as one.
     */
    public void shutdown(boolean closeWindow)
    {
	try {
	    _client.stop_model();
	    _client.close_model();
	} catch (SNPException err) {
	    System.out.println("Error ending the model: " + err);
	}
	if (closeWindow) _frame.dispose();
	if (_standAlone) System.exit(0);
    }
}
