package welnovio.util;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks where to save a simulation: the directory and the file name, both offered for change.
 */
public class SaveFileControlPanel {

	/**
	 * Unless cancelled, hands the chosen directory and name to ac.saveData.
	 */
	public static void showControlPanel(IOController ac, String basename, String dir, SimulationData sd) {
		JTextField dirField = new JTextField(dir, 30);
		JTextField nameField = new JTextField(basename, 30);
		JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
		panel.add(new JLabel("Directory"));
		panel.add(dirField);
		panel.add(new JLabel("File name"));
		panel.add(nameField);
		if (JOptionPane.showConfirmDialog(null, panel, "Save " + sd, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			ac.saveData(dirField.getText(), nameField.getText(), sd);
		}
	}

} // class SaveFileControlPanel
