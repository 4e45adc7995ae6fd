package welnovio.xml;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Runs a script, commands separated by ';', each as a process, and then hands the commands'
 * output to executionCallback.
 */
public class ScriptExecutable
{
  /**
   * Whether execute waits for the script; otherwise it runs in a thread of its own.
   */
  protected boolean _wait;

  public ScriptExecutable()
  {
    this(true);
  }

  public ScriptExecutable(boolean wait)
  {
    _wait = wait;
  }

  /**
   * Called once the script has run.
   *
   * @param executer the component that holds the data the script was run for
   */
  public void executionCallback(String stdout, String stderr, XMLComponent executer)
  {
  }

  public void execute(String script, XMLComponent executer)
  {
    if (_wait) {
      run(script, executer);
    } else {
      new Thread(() -> run(script, executer)).start();
    }
  }

  void run(String script, XMLComponent executer)
  {
    StringBuilder out = new StringBuilder();
    StringBuilder err = new StringBuilder();
    StringTokenizer commands = new StringTokenizer(script == null ? "" : script, ";");
    while (commands.hasMoreTokens()) {
      String command = commands.nextToken().trim();
      if (command.length() == 0) {
        continue;
      }
      try {
        Process p = new ProcessBuilder(command.split("\\s+")).start();
        out.append(new String(p.getInputStream().readAllBytes()));
        err.append(new String(p.getErrorStream().readAllBytes()));
        p.waitFor();
      } catch (IOException | InterruptedException e) {
        err.append(command + ": " + e.getMessage() + "\n");
      }
    }
    executionCallback(out.toString(), err.toString(), executer);
  }
}
