/*
 * A canvas that paints itself as a raised 3D rectangle in one colour and behaves as a button. Each
 * mouse click becomes an ActionEvent with the command "Button press", sent to every ActionListener
 * registered at that moment. The listener Vector is guarded by the instance lock, and setColor
 * repaints so the new colour shows.
 */
package welnovio.TGraph;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/** A button consisting on a single colour
 */
public class ColourButton extends Canvas implements MouseListener {

    public Color color;

    public ColourButton (Color c)
    {
        color = c;
        addMouseListener(this);
    }

    public void setColor(Color c)
    {
        color = c;
        repaint();
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(20,20);
    }
    public Dimension getPreferredSize()
    {
        return new Dimension(30, 30);
    }

    public void paint(Graphics g)
    {
        int w = getSize().width;
        int h = getSize().height;

        g.setColor(color);
        // Fills the whole current size, so the button follows its layout rather than staying at
        // the 20x20 minimum or the 30x30 preferred size.
        g.fill3DRect(0,0, w, h, true);
    }

    protected Vector _actionListeners = new Vector(10, 10);

    public synchronized void addActionListener(ActionListener l)
    {
        _actionListeners.addElement(l);
    }

    public synchronized void removeActionListener(ActionListener l)
    {
        _actionListeners.removeElement(l);
    }

    public void mouseClicked(MouseEvent e)
    {
        // Only a full click fires listeners; press, release, enter and exit do nothing.
        notifyButtonPressed();
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    protected void notifyButtonPressed()
    {
        Vector l;
        synchronized(this) {
            // The listeners are copied under the lock and called outside it, so a listener may add
            // or remove listeners during dispatch without changing the loop below.
            l = (Vector)_actionListeners.clone();
        }
        ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Button press");
        for (int i=0; i<l.size(); i++) {
            ((ActionListener)l.elementAt(i)).actionPerformed(ev);
        }
    }

    public Object[] getSelectedObjects() {
        return null;
    }
}
