package welnovio.mml;

/**
 * This class is used to implement static connections within the container
 * that always execute when the container is simulated.
 */

public abstract class MMLExecutable
{

  String _equation;

  /**
   * Package-private, so only classes in welnovio.mml can subclass it.
   */
  MMLExecutable()
  {
  }

  public abstract int execute(Object[] datum);

  public void setEquation(String eqn)
  {
    _equation = eqn;
  }

  public String getEquation()
  {
    return _equation;
  }
}
