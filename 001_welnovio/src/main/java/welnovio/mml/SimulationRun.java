package welnovio.mml;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import welnovio.util.SimulationData;

/**
 * The data of a simulation run, as saved in .serial files.
 */
public class SimulationRun
{
  /**
   * Reads a SimulationData written with an ObjectOutputStream.
   */
  public static SimulationData readSimulationData(InputStream in)
          throws IOException, ClassNotFoundException
  {
    return (SimulationData) new ObjectInputStream(in).readObject();
  }
}
