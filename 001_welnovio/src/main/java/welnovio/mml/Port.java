package welnovio.mml;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * A port of an MML container. Its "mode" attribute is "input" (mode 0, MMLContainer.kOrigin) or
 * "output" (mode 1, MMLContainer.kDestination).
 */
public class Port extends MMLComponent
{
  /**
   * The links that start or end at this port.
   */
  protected Vector _links;

  public Port(Attributes atts)
  {
    super(atts);
  }

  public Port(String id, int mode)
  {
    super(id);
    addAttribute("mode", mode == MMLContainer.kOrigin ? "input" : "output");
  }

  /**
   * @return 0 for an input, 1 for an output, -1 if undefined
   */
  public int getMode()
  {
    Object mode = getProperty("mode");
    return "input".equals(mode) ? MMLContainer.kOrigin
            : "output".equals(mode) ? MMLContainer.kDestination : -1;
  }

  void addLink(Link link)
  {
    if (_links == null) {
      _links = new Vector(2, 2);
    }
    _links.add(link);
  }

  /**
   * The ports this one is linked to, separated by commas: their ids, or their container.port
   * names.
   */
  public String getConnectedPortString(boolean useID)
  {
    StringBuffer rv = new StringBuffer();
    for (int i = 0; _links != null && i < _links.size(); i++) {
      Link link = (Link) _links.get(i);
      Port other = (link.getOrigin() == this) ? link.getDestination() : link.getOrigin();
      if (other != null) {
        rv.append(rv.length() == 0 ? "" : ", ").append(useID ? other.ID() : other.toString());
      }
    }
    return rv.toString();
  }

  /**
   * The origin of the link that ends at this port, or null.
   */
  Port getSourcePort()
  {
    for (int i = 0; _links != null && i < _links.size(); i++) {
      Link link = (Link) _links.get(i);
      if (link.getDestination() == this) return link.getOrigin();
    }
    return null;
  }

  /**
   * The port that in the end feeds this one: following the links back through the ports of
   * enclosing and enclosed containers to one that no link feeds.
   *
   * @return null if no link feeds this port
   */
  public Port getRemoteSourcePort()
  {
    Port source = getSourcePort();
    while (source != null && source.getSourcePort() != null) {
      source = source.getSourcePort();
    }
    return source;
  }

  /**
   * container.port
   */
  public String toString()
  {
    return (getParent() == null ? "" : getParent().ID() + ".") + ID();
  }
}
