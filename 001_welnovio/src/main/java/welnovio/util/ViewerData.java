package welnovio.util;

import java.awt.GridLayout;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The viewer types, one radio button each on a shared panel, with the data dimensions (0 to 3)
 * that each type shows.
 */
public class ViewerData {

	static JPanel _panel;
	static ButtonGroup _group = new ButtonGroup();
	static Vector<JRadioButton> _buttons = new Vector<JRadioButton>();
	static Vector<boolean[]> _dims = new Vector<boolean[]>();

	/**
	 * Adds a viewer type that shows data of the dimensions flagged.
	 *
	 * @return the panel of all viewer types
	 */
	public static JPanel NewViewerData(String name, boolean d0, boolean d1, boolean d2, boolean d3,
			ItemListener l) {
		if (_panel == null) _panel = new JPanel(new GridLayout(0, 1));
		JRadioButton b = new JRadioButton(name);
		b.setEnabled(false);
		b.addItemListener(l);
		_group.add(b);
		_panel.add(b);
		_buttons.add(b);
		_dims.add(new boolean[] {d0, d1, d2, d3});
		return _panel;
	}

	/**
	 * @return the index of the selected viewer type, or -1
	 */
	public static int getSelectionIndex() {
		for (int i = 0; i < _buttons.size(); i++) {
			if (_buttons.get(i).isSelected()) return i;
		}
		return -1;
	}

	/**
	 * Enables the viewer types that show any of the dimensions present.
	 */
	public static void setActivation(boolean[] hasDims) {
		for (int i = 0; i < _buttons.size(); i++) {
			boolean enabled = false;
			for (int d = 0; d < hasDims.length; d++) enabled |= hasDims[d] && _dims.get(i)[d];
			_buttons.get(i).setEnabled(enabled);
		}
	}

	/**
	 * Whether the viewer type shows data of these dimensions; any data passes for no type (-1).
	 */
	public static boolean checkDataValidity(int viewerIndex, int dims) {
		return viewerIndex < 0 || (dims >= 0 && dims < 4 && _dims.get(viewerIndex)[dims]);
	}

} // class ViewerData
