/*
 * Paints its current colour as a raised 3D rectangle filling the component and acts as a button:
 * each mouse click sends one ActionEvent with command "Button press" to every registered
 * ActionListener. Listeners are kept in a Vector that is guarded by this object's lock.
 * Notification works from a copy of that Vector. setColor swaps the colour and repaints.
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

public class ColourButton extends Canvas  implements MouseListener
{
	public	Color	color;
	/**
	 * Starts with room for 10 listeners and grows by 10 at a time.
	 */
	protected Vector _actionListeners =new Vector(10,10);



	public	ColourButton(Color c)
	{	
		color = c;
		addMouseListener(this);
	}

				public synchronized void addActionListener(ActionListener l) 
				{
				   _actionListeners.addElement(l);
				}

				public Object[] getSelectedObjects() 
				{
				   return null;
				}

	public	Dimension	minimumSize()		{ return new Dimension(20,20); }

				public void mouseClicked(MouseEvent e) 
				{
					// A click needs a press and release without movement; press or release alone
					// fires nothing.
					notifyButtonPressed();
				}


				public void mouseEntered(MouseEvent e) {}

				public void mouseExited(MouseEvent e) {}

				public void mousePressed(MouseEvent e) {}

				public void mouseReleased(MouseEvent e) 
				{
				}

				protected void notifyButtonPressed() 
				{
					Vector l;
					synchronized (this) 
					{
					   // Copy under the lock, then dispatch unlocked, so listeners may add or
					   // remove listeners during notification without changing this loop.
					   l = (Vector) _actionListeners.clone();
					}
					
					ActionEvent ev = 
					   new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"Button press");
							   
					for(int i=0;i<l.size();i++)
					{
					   ActionListener ap= 
						 (ActionListener)l.elementAt(i);
					   ap.actionPerformed(ev);
					}
 				}


	public	void	paint(Graphics g)
	{
		int w = size().width;
		int h = size().height;
		g.setColor(color);
		// Uses the live size, so the colour fills the whole area, e.g. 30x30 at the preferred
		// size.
		g.fill3DRect(0,0,w,h,true);
	}

	public	Dimension	preferredSize()		{ return new Dimension(30,30); }

				public synchronized void removeActionListener(ActionListener l)
				{
							_actionListeners.removeElement(l);
				}

	/**
	 * Repaints with the new colour.
	 */
	public	void	setColor(Color c)	{ color = c; repaint(); }
}
