package welnovio.mml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import welnovio.util.FileSuffixFilter;
import welnovio.util.SimulationData;

/**
 * The data of a simulation run, as saved in .serial files.
 */
public class SimulationRun
{
  protected String _id;
  protected SimulationData _data;

  /**
   * The run saved in the .serial file.
   */
  public SimulationRun(String id, File serialFile) throws IOException, ClassNotFoundException
  {
    _id = id;
    try (InputStream in = new FileInputStream(serialFile)) {
      _data = readSimulationData(in);
    }
  }

  /**
   * The run saved at path: a .serial file, or a data folder holding one.
   */
  public SimulationRun(String id, String path) throws IOException, ClassNotFoundException
  {
    this(id, serialFile(new File(path)));
  }

  static File serialFile(File path) throws IOException
  {
    if (!path.isDirectory()) return path;
    File[] runs = path.listFiles(new FileSuffixFilter(".serial"));
    if (runs == null || runs.length == 0) throw new IOException("No .serial file in " + path);
    return runs[0];
  }

  public SimulationData getDataSet()
  {
    return _data;
  }

  /**
   * Reads a SimulationData written with an ObjectOutputStream.
   */
  public static SimulationData readSimulationData(InputStream in)
          throws IOException, ClassNotFoundException
  {
    return (SimulationData) new ObjectInputStream(in).readObject();
  }
}
