package welnovio.mml;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import welnovio.util.SimIO;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

/**
 * MML Compound object.  This class is used to represent MML Compound objects
 * which are defined as XML objects.
 */
public class MMLContainer extends XMLContainer
{
  protected Vector _ports;
  protected Vector _links;
  protected MMLContainer _peer;

  /**
   * Debugging level:  0 none, 1 lots.
   */
  private int _debug = 0;

  /**
   * Port mode values. Lookups and dumpPorts treat kOrigin (0) as an input and kDestination (1) as
   * an output.
   */
  public final static int kOrigin = 0;
  public final static int kDestination = 1;

  public MMLContainer(Attributes atts)
  {
    super(atts);
  }

  public MMLContainer(Attributes atts, XMLContainer parent)
          throws XMLException
  {
    super(atts, parent);
  }

  public MMLContainer(String id)
  {
    super(id);
  }

  public void setPeer(MMLContainer peer)
  {
    _peer = peer;
  }

  /**
   * Add a Port to the Compound.  The port must already have its mode defined.
   */
  public void addPort(Port port)
  {
    //
    // Port must know what it is (src or dst)
    if (port.getMode() < 0) {
      System.out.println("Attempt to add port " + port +
              " of undefined type to Container " + this.toString());
      // Ends the whole process with status 1, not just this call.
      System.exit(1);
    }

    if (_ports == null) {
      _ports = new Vector(8, 8);
    }

    // Check for previous existence of the port.
    try {
      // A port counts as existing when both its ID and its mode match. It is appended and
      // re-parented only when this lookup throws. A duplicate is silently ignored, while the same
      // ID with the other mode is accepted.
      getLocalPort(port.ID(), port.getMode());
    }  catch (XMLException err) {

      //
      // Port doesn't exist yet, add it.
      _ports.add(port);

      //
      // Set port parent to this container.
      port.setParent(this);
    }
  }

  /**
   * A type of -1 disables the mode filter.
   */
  public Vector getPortStrings(boolean useID, boolean getConnections)
  {
    return getPortStrings(useID, getConnections, -1);
  }

  public Vector getPortStrings(boolean useID, boolean getConnections,
          int type)
  {
    // Stays null, rather than empty, when no port was ever added.
    Vector rv = null;
    Port port;

    if (_ports != null) {
      rv = new Vector(_ports.size());
      for (int i = 0; i < _ports.size(); i++) {
        port = (Port) _ports.get(i);
        if (type >= 0 && port.getMode() != type) {
          continue;
        }

        if (port == null) {
          rv.add("");
        } else {
          if (getConnections) {
            // With getConnections, each entry describes the port this one is linked to. Otherwise
            // it is the port's own ID or its toString.
            rv.add(port.getConnectedPortString(useID));
          } else {
            rv.add(useID ? port.ID() : port.toString());
          }
        }
      }
    }
    return rv;
  }

  /**
   * Return the Ports of this Compound.
   *
   * @param useID ignored
   */
  public Vector getPorts(boolean useID)
  {
    // Returns the internal Vector itself, or null if no port was ever added.
    return _ports;
  }

  public void dumpPorts()
  {
    String type;
    System.out.print("\nPort dump for " + this.toString() + ":");
    if (_ports != null) {
      for (int i = 0; i < _ports.size(); i++) {
        Port port = (Port) _ports.get(i);
        if (port != null) {
          // Mode 0 is printed as input; any other mode as output.
          type = (port.getMode() == kOrigin ? "input" : "output");
          System.out.print("\n\t\t" + type + " " + port.ID() + " type = " +
                  port.getMode());
        }
      }
    }
  }

  /**
   * Return the port object described by the passed string description of the
   * form: component.port
   */
  public Port getPort(String identifier, int type) throws XMLException
  {
    // Example: "pump.out" gives container "pump" and port "out". Tokens after the second are
    // ignored, and fewer than two throw.
    StringTokenizer st = new StringTokenizer(identifier, ".");
    String container_id = null;
    String port_id = null;

    try {
      container_id = st.nextToken();
      port_id = st.nextToken();
    } catch (NoSuchElementException err) {
      throw new XMLException("Missing spec in Link identifier: " + identifier);
    }

    Port p = null;
    switch (type) {
    // An origin on this container is one of its own inputs. An origin on a child must be that
    // child's output. Destinations are the mirror image.
    case kOrigin:
      if (container_id.equals("this") ||container_id.equals(ID())) {
        p = getLocalPort(port_id, kOrigin);
      } else {
        p = getLocalPort(container_id, port_id, kDestination);
      }
      break;

    case kDestination:
      if (container_id.equals("this") || container_id.equals(ID())) {
        p = getLocalPort(port_id, kDestination);
      } else {
        p = getLocalPort(container_id, port_id, kOrigin);
      }
      break;

    default:
      throw new XMLException("Unknown Port type in " + this.toString() +
              " .etPort(): " + type);
    }

    return p;
  }

  /**
   * Return the Port object with the specified id.
   *
   * @throws XMLException if not found
   */
  public Port getLocalPort(String port_id, int mode) throws XMLException
  {
    if (_ports != null) {
      for (int i = 0; i < _ports.size(); i++) {
        Port port = (Port) _ports.get(i);
        if (port != null && port.getMode() == mode &&
                port.ID().equals(port_id)) {
          return port;
        }
      }
    }

    if (mode == kOrigin) {
      throw new XMLException("Unknown input Port: " + port_id +
              " in Container: " + this.toString(), this);
    } else {
      throw new XMLException("Unknown output Port: " + port_id +
              " in Container: " + this.toString(), this);
    }
  }

  /**
   * Return the output Port object for the container
   *
   * @return the output port if it is found, otherwise null
   */
  public Port getOutputPort()
  {
    Port rv = null;
    if (_ports != null) {
      for (int i = 0; i < _ports.size(); i++) {
        Port port = (Port) _ports.get(i);
        if (port != null && port.getMode() == kDestination) {
          if (rv == null) {
            rv = port;
          } else {
            SimIO.print("Multiple output ports found in getOutputPort for " +
                    this.ID());
          }
        }
      }
    }
    return rv;
  }

  /**
   * Return the passed Port object if it belongs to this container.
   *
   * @throws XMLException if not found
   */
  public Port getLocalPort(Port p) throws XMLException
  {
    if (_ports != null && p != null) {
      for (int i = 0; i < _ports.size(); i++) {
        Port port = (Port) _ports.get(i);
        if (port == p) {
          return port;
        }
      }
    }

    String port_id = ((p == null) ? "null" : p.ID());
    throw new XMLException("Unknown Port: " + port_id +
            " in Container: " + this.toString(), this);
  }

  /**
   * Removes the first port with this ID whatever its mode, and returns null if none matches.
   */
  public Port removePort(String port_id)
  {
    if (_ports != null) {
      for (int i = 0; i < _ports.size(); i++) {
        Port port = (Port) _ports.get(i);
        if (port.ID().equals(port_id)) {
          _ports.remove(i);
          return port;
        }
      }
    }
    return null;
  }

  /**
   * Given a container name, a port, and a port mode, return the port object.
   *
   * @param container_id the name.id of the container
   * @param port_id the plug-ID of the port of the container
   * @param mode the mode of the port
   */
  public Port getLocalPort(String container_id, String port_id, int mode)
          throws XMLException
  {
    // A child that is not an MMLContainer throws ClassCastException here. A missing child gives
    // the XMLException below.
    MMLContainer container = (MMLContainer) getChild(container_id);
    if (container == null) {
      throw new XMLException("Unknown Child: " + container_id + " in Container: " +
              this.toString());
    }
    return container.getLocalPort(port_id, mode);
  }

  /**
   * Removes the child and the links of this container that name it.
   */
  public void removeChild(XMLComponent child)
  {
    super.removeChild(child);
    String prefix = child.ID() + ".";
    if (_links != null) {
      _links.removeIf(l -> ((String) ((Link) l).getProperty("origin")).startsWith(prefix) ||
              ((String) ((Link) l).getProperty("destination")).startsWith(prefix));
    }
  }

  /**
   * Add a Link object to the compound.  The link is resolved at once if
   * the compound is already resolved.
   *
   * @param obj the link object to be added
   */
  public void addLink(Link obj) throws XMLException
  {
    // Duplicates are detected with equals. The first link skips the check because the vector is
    // new.
    if (_links == null) {
      _links = new Vector(8, 8);
    } else if (_links.contains(obj)) {
      throw new XMLException("Link object " + obj.toString() +
              " already exists in Compound " + this.toString());
    }

    _links.add(obj);
    obj.setParent(this);
    // Links added after resolution are wired immediately; earlier ones are wired by resolveLinks.
    if (resolved()) {
      resolveLink(obj);
    }
  }

  /**
   * Resolve any links that this Compound may have.
   */
  public void resolve()
  {
    super.resolve();
    resolveLinks();
  }

  /**
   * Resolve any links associated with this compound.
   */
  public void resolveLinks()
  {
    if (_links != null) {
      if (_debug > 0) System.out.println("Resolving links for " + this.toString());
      for (int i = 0; i < _links.size(); i++) {
        resolveLink((Link) _links.get(i));
      }
    }
  }

  /**
   * Resolve the links associated with the passed Link object.
   *
   * @return true if the Link was unresolved and became resolved. False otherwise
   */
  public boolean resolveLink(Link link)
  {
    // Fetch the link properties and establish connections
    if (link.connected()) { return false; }

    String origin = (String) link.getProperty("origin");
    String destination = (String) link.getProperty("destination");

    try {
      // Both ports are looked up before either is set, so a failed lookup never leaves the link
      // half-connected. Any failure prints the ports of the container named in the exception and
      // exits the JVM.
      Port originPort = getPort(origin, kOrigin);
      Port destinationPort = getPort(destination, kDestination);
      if (_debug > 0) System.out.println("\t\t" + originPort + " -> " +
              destinationPort);

      link.setOrigin(originPort);
      link.setDestination(destinationPort);

    } catch (XMLException err) {
      System.out.println(err.getMessage());
      if (err.getComponent() != null) {
        ((MMLContainer) err.getComponent()).dumpPorts();
      }
      System.exit(1);
      return false;
    }
    return true;
  }

  /**
   * Return the links of this component.
   */
  public Vector getLinks()
  {
    return _links;
  }

  /**
   * Return an iterator over the links of this component.
   */
  public Iterator getLinkIterator()
  {
    // Throws NullPointerException if no link was ever added, whereas getLinks returns null.
    return _links.iterator();
  }

  public void writeSpecificXML(BufferedWriter out, int format)
          throws IOException
  {
    // Ports are written before the base class's content, links after it.
    if (_ports != null) {
      Port obj;
      for (int i = 0; i < _ports.size(); i++) {
        obj = (Port) _ports.get(i);
        obj.writeXML(out, format);
      }
    }
    super.writeSpecificXML(out, format);
    if (_links != null) {
      for (int i = 0; i < _links.size(); i++) {
        ((Link) _links.get(i)).writeXML(out, format);
      }
    }
  }
}
