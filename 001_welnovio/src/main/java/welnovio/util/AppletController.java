package welnovio.util;

import java.awt.Frame;

//--------------------------------------------------------------------
//  Interface to Animation Controller -- of Applet (dds, other views) 
//**  Scaling, et. al. for Interaction
//--------------------------------------------------------------------
//** Project scaling -- things all applets have **
// dds - view port
// min/max
// current point
// other?
// < Later : could complicate if optional with flag/method checks>
//--------------------------------------------------------------------
public interface AppletController
{
    /**
     * The controller is notified when a listener is destroyed or one of its frames is disposed or
     * hidden.
     */
    public void notifyDestroyed(DisposableListDataListener l);
    public void notifyDisposed(Frame frame);
    public void notifyHidden(Frame frame);
}
