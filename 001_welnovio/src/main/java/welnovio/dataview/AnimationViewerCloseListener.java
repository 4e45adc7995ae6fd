package welnovio.dataview;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 Adapter for viewer close events.

*/

class AnimationViewerCloseListener extends WindowAdapter {

    private final AnimationViewer viewer;

    AnimationViewerCloseListener(AnimationViewer view) {
	viewer = view;
    }

    // Destroys the viewer on close unless it is in browse mode.
    public void windowClosing(WindowEvent ev) {
	// A viewer in browse mode survives closing its window; only a non-browse viewer is destroyed.
	if (!viewer._browse) {
	    viewer.destroy();
	}
    }
}
