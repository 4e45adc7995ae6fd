package welnovio.client;

import welnovio.mml.MMLConfigCommand;

/**
 * A model object that takes configuration commands: a module or a variable.
 */
public interface ConfigurableObject
{
    public int getDataCount();

    /**
     * Adds a configuration command read at that level of the configuration file (1 module,
     * 2 variable).
     */
    public void addConfiguration(int level, MMLConfigCommand cmd);

    /**
     * Fills names with the module's id, then the variable's.
     *
     * @return how many names it filled
     */
    public int getQualifiedName(String[] names);
}
