package welnovio.visad;

import java.util.ListIterator;
import java.util.Vector;

import welnovio.util.DataSet;

/** Entry point to list, look up, plot and create demo datasets. */
public class SME {

    private static final String DEFAULT_NAME = "JPython";
  
    private static final String ID = SME.class.getName();


    public void list_datasets () {
        ListIterator li = DataSet.getDatasetIterator();
        Object o = null;
        int cnt = 0;
        // Iteration ends at the last dataset or at a null one; with no simulation there is none.
        while ( li != null && li.hasNext() && (o=li.next()) != null ) {
            System.out.println("\t[" + cnt++ + "] " + o.toString());
        }
    }

    public DataSet get_dataset (String name) {
        ListIterator li = DataSet.getDatasetIterator();
        Object o = null;
        // Returns the first dataset whose toString matches name exactly, or null once the iterator
        // ends or yields null, or when there is no simulation.
        do {
            o = (li != null && li.hasNext()) ? li.next() : null;
            if (o == null) return null ;
        } while ( !o.toString().equals(name) ) ;
        return ( (DataSet) o );
    }
    


    public void plot (DataSet ds) {
        Vector datasets = new Vector();
        datasets.addElement(ds);
        AnimationViewer3DV.create3dViewer(datasets);
    }

    public void create_demo () {
        int length = 75;
        int width = 60;
        int max_images = 3;
        DataSet.create2DDemo(max_images, width, length);
    }

    public static void main (String args[]) {
        SME me = new SME();

        me.create_demo();
        me.list_datasets();
    }
}
