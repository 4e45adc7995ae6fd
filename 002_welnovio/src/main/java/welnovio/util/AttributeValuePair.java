/*
 * Shows a label beside a text field and, for editable fields, hands the field's text to registered
 * listeners each time Enter is typed. New must be used, since init creates the label and field
 * that the font, size, value and refresh methods rely on.
 */
package welnovio.util;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import java.util.Vector;

public class AttributeValuePair extends JPanel
implements KeyListener
{
  protected String _attribute;
  protected JTextField _value;
  /**
   * Kept in registration order; notification follows that order.
   */
  protected Vector _listeners = new Vector(3);
  protected JLabel _label; 

  public AttributeValuePair(String attribute)
  {
    _attribute = attribute;
  }

  public static AttributeValuePair 
    New(String attribute, boolean isEditable, int min_text_size) 
  {
    AttributeValuePair avp = new AttributeValuePair(attribute);
    avp.init(isEditable, min_text_size);
    return avp;
  }

  public void SetFont(Font f)
  {
    _value.setFont(f);
    _label.setFont(f);
  }

  public void SetMaximumSize(Dimension d)
  {
    // Caps the panel, the field and the label at the same size.
    super.setMaximumSize(d);
    _value.setMaximumSize(d);
    _label.setMaximumSize(d);
  }

  public synchronized void addDataDisplayListener(DataDisplayListener tl)
  {
    _listeners.addElement(tl);
  }
  
  public String getValue()
  { return _value.getText(); }
  
  void init(boolean isEditable, int min_text_size)
  {
    FlowLayout layout = new FlowLayout();
    setLayout(layout);
    _label = new JLabel(_attribute, SwingConstants.CENTER);
    add(_label);
    _value = new JTextField(min_text_size);
    _value.setEditable(isEditable);
    _label.setLabelFor(_value);
    // Read-only fields get no key listener, so they never fire textInput.
    if (isEditable)
      _value.addKeyListener(this);
    add(_value);
    _label.setHorizontalAlignment(SwingConstants.CENTER);
    _label.setVerticalAlignment(SwingConstants.BOTTOM);
    _label.setVerticalTextPosition(SwingConstants.BOTTOM);
    _label.setHorizontalTextPosition(SwingConstants.CENTER);
  }

    
    public void keyPressed(KeyEvent event) {};

    public void keyReleased(KeyEvent event) {};
  
  public void 	keyTyped(KeyEvent e)
  {
    char kc = e.getKeyChar();
    // Enter arrives in keyTyped as a newline char; other keys are ignored.
    if (kc == '\n')
      {
	if (!_listeners.isEmpty())
	  notifyTextInput(_value.getText());
      }
  }

  //_listeners should be non-null
  //synchronization is necessary against removal
  //of listeners while notification is being disseminated
  
  protected void notifyTextInput(String text)
  {
    DataDisplayEvent dde = new DataDisplayEvent(this, text);
    Vector l;
    // Dispatch runs over a copy taken under the lock, so a listener added or removed during
    // dispatch affects only later events.
    synchronized (this) { l = (Vector)_listeners.clone(); }
    for (int i=0; i<l.size(); i++) 
      ((DataDisplayListener)l.elementAt(i)).textInput(dde);
  }

  public void refresh()
  {
    _value.repaint();
  }

  public void refreshImmediately()
  {
    // Paints the whole field now, unlike refresh, which only queues a repaint.
    _value.paintImmediately(0, 0, _value.getWidth(), _value.getHeight());
  }

  public synchronized void removeDataDisplayListener(DataDisplayListener tl)
  {
    _listeners.removeElement(tl);
  }
  
  public void setValue(String value)
  {
    _value.setText(value);
   }  
}
