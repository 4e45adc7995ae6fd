package welnovio.visad;

import java.util.ListIterator;
import java.util.Vector;

import welnovio.util.DataSet;

/** Entry point to list, look up, plot and create demo datasets. */
public class SME {

    private static final String DEFAULT_NAME = "JPython";
  
    /**
     * smeClass has no initializer, so the value assigned here is not reset when its declaration is
     * reached; ID holds this class's fully qualified name.
     */
    private static final String ID = (SME.smeClass == null ?
                                       (SME.smeClass = classForName("welnovio.visad.SME")) : SME.smeClass).getName();
    static Class smeClass;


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
  
    static Class classForName (String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an error so this can run inside a static
            // initializer.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
