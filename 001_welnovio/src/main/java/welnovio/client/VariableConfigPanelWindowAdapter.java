package welnovio.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 The window adapter of VariableConfigPanel.

*/

class VariableConfigPanelWindowAdapter extends WindowAdapter {

  //the VariableConfigPanel
  private final VariableConfigPanel _panel;

  //Constructor
  //@param adapted	VariableConfigPanel
  VariableConfigPanelWindowAdapter(VariableConfigPanel adapted) {
    _panel = adapted;
  }

  //Action when the window is closing.
  public void windowClosing(WindowEvent we) {
    // Closing the window runs no panel code here; the stored panel is never read by this handler.
    return;
  }
}
