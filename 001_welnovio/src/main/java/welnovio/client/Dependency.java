/*
 * A tree node for a dependency on a Variable. It takes that variable's ID and icon, and is a leaf
 * while it has no children.
 */
package welnovio.client;

import javax.swing.Icon;

import welnovio.xml.XMLContainer;

public class Dependency extends XMLContainer
{
    Variable _depvar;

    public Dependency(Variable v)
    {
        super(v.ID());
        _depvar = v;
    }

    public Variable getVar()
    {
        return _depvar;
    }

    public Icon getIcon()
    {
        return _depvar.getIcon();
    }

    public boolean isLeaf()
    {
        return (getChildCount() == 0);
    }

}
