package welnovio.globus;

/**
 * Stand-in for the grid job submission that builds and runs a model on a remote grid host. The
 * grid service cannot be had here: a request is only reported, and nothing is run remotely.
 * The client reaches it only in its remote-build mode.
 */
public class SMEGram
{
  protected String _host;
  protected String _project;
  protected String _model;

  public SMEGram(String host, String project, String model)
  {
    _host = host;
    _project = project;
    _model = model;
  }

  /**
   * Reports the build request; the stand-in submits nothing.
   */
  public void run(int retries)
  {
    System.out.println("Grid submission not available: model " + _project + "." + _model
                       + " on " + _host + " (" + retries + " tries) was not submitted.");
  }
}
