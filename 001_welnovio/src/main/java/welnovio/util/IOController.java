package welnovio.util;

/**
 * 
 * <p>Title: SimIO controller</p>
 * <p>Description: Methods to be implemented by whatever controls an SimIO object.  In particular, this is
 * used to implement responses to save dataset calls. 
 */

public interface IOController {

    /**
     * A directory and a filename are specified and the data associated with the specified dataset is saved.
     */
    public void saveData(String directory, String fileName, int dataset_index, boolean two_column_format);

    /**
     * A directory and a filename are specified and data from an entire simulation is saved.
     */
    public void saveData(String directory, String fileName, SimulationData sd);
	
}
