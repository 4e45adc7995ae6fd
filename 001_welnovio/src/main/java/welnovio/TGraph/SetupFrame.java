/*
 * Shows one editing row for each plotted line of a GraphCanvas, filled in from the canvas's
 * parallel arrays, and writes every row back to those arrays when Apply is pressed. One
 * actionPerformed serves Close, Apply and every colour button, and tells them apart by the event
 * source. A colour that is picked stays on its button until Apply copies it to the canvas. Closing
 * the window only hides it.
 */
package welnovio.TGraph;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JColorChooser;

/**
 * The "Setup Graph" window of a GraphCanvas: each line's label, integer scale, DELTA flag (plot
 * the differences of successive values) and colour, and the K/M abbreviation of the y axis.
 * Apply hands them to the canvas; a colour button opens a colour chooser.
 */
class SetupFrame extends Frame implements ActionListener {

	GraphCanvas _canvas;
	TextField[] _labels;
	TextField[] _scales;
	Checkbox[] _deltas;
	ColourButton[] _colours;
	Checkbox _abbreviate;
	Button _apply = new Button("Apply");
	Button _close = new Button("Close");

	SetupFrame(String title, GraphCanvas canvas) {
		super(title);
		_canvas = canvas;
		// numComponents sets the row count; the four arrays below share one index, so row i always
		// edits canvas entry i.
		int n = canvas.numComponents;
		_labels = new TextField[n];
		_scales = new TextField[n];
		_deltas = new Checkbox[n];
		_colours = new ColourButton[n];
		// Zero rows and four columns let GridLayout grow a row for every four cells, so the header
		// and each line's row must add exactly four components in this order.
		Panel rows = new Panel(new GridLayout(0, 4, 4, 4));
		rows.add(new Label("line"));
		rows.add(new Label("scale"));
		rows.add(new Label("differences"));
		rows.add(new Label("colour"));
		for (int i = 0; i < n; i++) {
			rows.add(_labels[i] = new TextField(canvas.label[i], 16));
			rows.add(_scales[i] = new TextField(canvas.scale[i], 4));
			// The box starts checked when the DELTA bit is set in that line's flags.
			rows.add(_deltas[i] = new Checkbox("", (canvas.flags[i] & GraphCanvas.DELTA) != 0));
			rows.add(_colours[i] = new ColourButton(canvas.graphColour[i]));
			_colours[i].addActionListener(this);
		}
		add(rows, BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout());
		buttons.add(_abbreviate = new Checkbox("K/M on the y axis", canvas.abbreviate));
		buttons.add(_apply);
		buttons.add(_close);
		_apply.addActionListener(this);
		_close.addActionListener(this);
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _close) {
			setVisible(false);
		} else if (e.getSource() == _apply) {
			for (int i = 0; i < _labels.length; i++) {
				_canvas.label[i] = _labels[i].getText();
				// The scale is stored as the typed text; nothing here checks that it is an
				// integer.
				_canvas.scale[i] = _scales[i].getText();
				// Only the DELTA bit changes: OR sets it and AND with its complement clears it, so
				// other bits survive, e.g. DELTA plus one other bit, unchecked, leaves just the
				// other bit.
				_canvas.flags[i] = _deltas[i].getState() ? (_canvas.flags[i] | GraphCanvas.DELTA)
						: (_canvas.flags[i] & ~GraphCanvas.DELTA);
				_canvas.graphColour[i] = _colours[i].color;
			}
			_canvas.abbreviate = _abbreviate.getState();
			// Repainting makes the canvas redraw with the values just written.
			_canvas.repaint();
		} else {
			// Any other source is a colour button, because only Apply, Close and the colour
			// buttons register this listener.
			ColourButton b = (ColourButton) e.getSource();
			Color c = JColorChooser.showDialog(this, "Line colour", b.color);
			// showDialog returns null on cancel, which leaves the button's colour unchanged.
			if (c != null) {
				b.setColor(c);
				b.repaint();
			}
		}
	}
}
