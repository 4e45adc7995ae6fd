package welnovio.xml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import welnovio.util.SimIO;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML with an XMLHandler. Parsing is synchronous: when parse returns, the tree is built.
 */
public class XMLParser
{
  protected SAXParser _parser;
  protected XMLHandler _handler;

  protected XMLParser(SAXParser parser, XMLHandler handler)
  {
    _parser = parser;
    _handler = handler;
  }

  public static XMLParser getParser(Object source, XMLHandler handler) throws XMLException
  {
    try {
      return new XMLParser(SAXParserFactory.newInstance().newSAXParser(), handler);
    } catch (ParserConfigurationException | SAXException err) {
      throw new XMLException("Can't create an XML parser: " + err.getMessage());
    }
  }

  /**
   * Parses the file at path.
   *
   * @return false if it could not be read or parsed
   */
  public boolean parse(String path)
  {
    return parse(new InputSource(new File(path).toURI().toString()));
  }

  /**
   * Parses a resource: a file named by its path in the codebase.
   */
  public boolean parse(Object a, Object b, String resource)
  {
    return parse(new File(SimIO.getCodebase(), resource).getPath());
  }

  public boolean parseString(String xml) throws XMLException
  {
    return parse(new StringReader(xml));
  }

  /**
   * Parsing is synchronous: it is complete when parse returns.
   */
  public void waitUntilParseCompleted()
  {
  }

  public boolean parse(Reader reader)
  {
    return parse(new InputSource(reader));
  }

  protected boolean parse(InputSource source)
  {
    try {
      _parser.parse(source, _handler);
      return true;
    } catch (SAXException | IOException err) {
      System.out.println("XML parse error: " + err.getMessage());
      return false;
    }
  }

  /**
   * The root of the tree that the last parse built.
   */
  public XMLComponent getRootComponent()
  {
    return _handler.getTreeRoot();
  }
}
