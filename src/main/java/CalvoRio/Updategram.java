package CalvoRio;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * An XML updategram: sync elements, each with a before and an after element holding table rows
 * (an element named after the table, its columns as attributes or child elements). A before row
 * and an after row are one row when their updg:id attributes are equal, or else when they stand at
 * the same position; see UpdategramCommand for the change each pairing makes.
 */
public class Updategram {
  private final List<SyncBlock> syncBlocks = new ArrayList<>();

  public Updategram(String xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setExpandEntityReferences(false);
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    NodeList syncs = doc.getElementsByTagNameNS("*", "sync");
    for (int i = 0; i < syncs.getLength(); i++)
      this.syncBlocks.add(readSync((Element) syncs.item(i)));
  }

  public SyncBlock[] getSyncBlocks() {
    return this.syncBlocks.toArray(new SyncBlock[0]);
  }

  private static SyncBlock readSync(Element sync) {
    List<Element> before = new ArrayList<>();
    List<Element> after = new ArrayList<>();
    for (Element part : children(sync)) {
      if ("before".equals(part.getLocalName()))
        before.addAll(children(part));
      else if ("after".equals(part.getLocalName()))
        after.addAll(children(part));
    }
    SyncBlock block = new SyncBlock();
    List<Element> unmatched = new ArrayList<>(after);
    for (int i = 0; i < before.size(); i++) {
      Element row = before.get(i);
      Element match = null;
      String id = rowId(row);
      for (Element candidate : unmatched) {
        if (id != null ? id.equals(rowId(candidate)) : rowId(candidate) == null && after.indexOf(candidate) == i) {
          match = candidate;
          break;
        }
      }
      unmatched.remove(match);
      block.addCommand(new UpdategramCommand(row.getLocalName(), values(row), match == null ? null : values(match)));
    }
    for (Element row : unmatched)
      block.addCommand(new UpdategramCommand(row.getLocalName(), null, values(row)));
    return block;
  }

  private static List<Element> children(Element parent) {
    List<Element> list = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        list.add((Element) n);
    return list;
  }

  /**
   * The updg:id of a row: an id attribute in a namespace.
   */
  private static String rowId(Element row) {
    NamedNodeMap attrs = row.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      if (a.getNamespaceURI() != null && "id".equals(a.getLocalName()))
        return a.getValue();
    }
    return null;
  }

  /**
   * The column values of a row in document order: attributes without a namespace, then child
   * elements with their text.
   */
  private static Map<String, String> values(Element row) {
    Map<String, String> values = new LinkedHashMap<>();
    NamedNodeMap attrs = row.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      if (a.getNamespaceURI() == null)
        values.put(a.getLocalName(), a.getValue());
    }
    for (Element column : children(row))
      values.put(column.getLocalName(), column.getTextContent());
    return values;
  }
}
