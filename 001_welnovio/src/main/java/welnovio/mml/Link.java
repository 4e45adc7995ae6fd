package welnovio.mml;

import java.util.Objects;

import org.xml.sax.Attributes;

/**
 * A link from an origin port to a destination port, named in its "origin" and "destination"
 * properties as container.port. The container resolves the names to ports.
 */
public class Link extends MMLComponent
{
  protected Port _origin;
  protected Port _destination;

  public Link(Attributes atts)
  {
    super(atts);
  }

  /**
   * A link joining the two ports, named after them.
   */
  public Link(Port origin, Port destination)
  {
    super(origin + "->" + destination);
    addAttribute("origin", origin.toString());
    addAttribute("destination", destination.toString());
    setOrigin(origin);
    setDestination(destination);
  }

  public boolean connected()
  {
    return _origin != null && _destination != null;
  }

  public void setOrigin(Port origin)
  {
    _origin = origin;
    origin.addLink(this);
  }

  public void setDestination(Port destination)
  {
    _destination = destination;
    destination.addLink(this);
  }

  public Port getOrigin()
  {
    return _origin;
  }

  public Port getDestination()
  {
    return _destination;
  }

  /**
   * Links are equal when they join the same names.
   */
  public boolean equals(Object o)
  {
    return (o instanceof Link) &&
            Objects.equals(getProperty("origin"), ((Link) o).getProperty("origin")) &&
            Objects.equals(getProperty("destination"), ((Link) o).getProperty("destination"));
  }

  public int hashCode()
  {
    return Objects.hash(getProperty("origin"), getProperty("destination"));
  }

  public String toString()
  {
    return getProperty("origin") + " -> " + getProperty("destination");
  }
}
