package welnovio.dataview;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 A window adapter of AnimationViewer.
 
*/

class AnimationViewerIdleWindowAdapter extends WindowAdapter {

  //the AnimationViewer
  private final AnimationViewer _viewer;

  //Constructor
  //@param adapted	AnimationViewer	
  AnimationViewerIdleWindowAdapter(AnimationViewer adapted) {
    _viewer = adapted;
  }
  
  //Action when the window is closing.
  public void windowClosing(WindowEvent we) {
    // Closing runs no viewer code here; unlike AnimationViewerCloseListener, this handler never
    // destroys the viewer.
    return;
  }
}
