/*
 * Parses XML-like script text in chunks that may break anywhere: parse appends each chunk to a
 * pending buffer, handles every complete token, and keeps an unfinished one for the next call.
 * Elements become ScriptNodes linked under currentNode, with one namespace scope pushed per open
 * element and popped at its end tag. Each token is reported to the listener as it is read.
 * lineNumber and columnNumber advance over consumed text, so errors and nodes carry the position
 * where their token starts.
 */
package CalvoRio;

import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * An incremental reader of script text: parse may be called with any chunks of one document
 * (a tag may be split between two calls). It builds the ScriptNode tree, with the top element as
 * its root, and reports what it reads to a ScriptListener. Keywords get their handlers from
 * NodeUtil.complete, called by the listener.
 */
public class ScriptParser
{
  /**
   * The open element that new elements are added under; null before the root starts and again
   * after it closes. select can also move it.
   */
  public ScriptNode currentNode = null;

  /**
   * One-based position of the next unconsumed character. parse advances it only after handling a
   * token, so during a token it points at that token's '<'.
   */
  public int lineNumber = 1;

  public int columnNumber = 1;

  /** Line and column where the script text itself starts, after any wrapper and prefix. */
  public int lineOffset = 0;

  public int columnOffset = 0;

  public String sourceType = "";

  public String mountName = null;

  /** Whether an unknown keyword is an error. */
  boolean validating = false;

  /** Whether text and attribute values are kept as written, without decoding entities. */
  private boolean escaped = false;

  private final ScriptListener listener;

  /**
   * The first top-level element; any later top-level element is an error.
   */
  private ScriptNode rootNode = null;

  /**
   * Text received but not yet consumed: an unfinished tag, or text with no '<' after it yet.
   */
  private final StringBuilder pending = new StringBuilder();

  /**
   * One map per open element, from each prefix it declares (the empty prefix for xmlns) to that
   * prefix's URI.
   */
  private final Stack<HashMap<String, String>> namespaces = new Stack<HashMap<String, String>>();

  /**
   * The source is the script being parsed (the listener itself in ScriptProcessor); the parser
   * reports to the listener only.
   */
  public ScriptParser(ScriptListener listener, ScriptSource source)
  {
    // The source argument is not kept.
    this.listener = listener;
  }

  public void setEscaped(boolean escaped)
  {
    this.escaped = escaped;
  }

  public void setValidating(boolean validating)
  {
    this.validating = validating;
  }

  /**
   * Makes the node at the path current: "/" is the root element, and each further step the first
   * child of that qualified name.
   */
  public void select(String path) throws StatusException
  {
    // With no root yet, every step is skipped and currentNode becomes null. Empty steps from
    // leading, doubled or trailing slashes are skipped too.
    ScriptNode node = this.rootNode;
    for (String step : StringUtil2.split(path, '/'))
    {
      if (node == null || step.length() == 0)
      {
        continue;
      }
      ScriptNode found = null;
      for (Object child : node.children)
      {
        // The found == null test keeps the first matching child when several share the name.
        if (((ScriptNode)child).qualifiedName.equals(step) && found == null)
        {
          found = (ScriptNode)child;
        }
      }
      if (found == null)
      {
        throw new StatusException(0, "The node '" + path + "' does not exist.");
      }
      node = found;
    }
    this.currentNode = node;
  }

  /**
   * Reads the chunk; a tag or text left unfinished at its end is kept for the next call.
   */
  public void parse(String chunk) throws EvaluationException
  {
    this.pending.append(chunk);
    int pos = 0;
    while (pos < this.pending.length())
    {
      int end;
      if (this.pending.charAt(pos) != '<')
      {
        // Text is handled only once a '<' follows it, because more of it may arrive in the next
        // chunk.
        end = this.pending.indexOf("<", pos);
        if (end == -1)
        {
          break;
        }
        text(this.pending.substring(pos, end));
      }
      else if (startsWith(pos, "<!--"))
      {
        end = tokenEnd(pos, "-->");
        if (end == -1) break;
        // The offsets strip "<!--" (4 characters) and "-->" (3). The CDATA and other branches
        // strip their own delimiters the same way.
        this.listener.onIgnorable(this.pending.substring(pos + 4, end - 3));
      }
      else if (startsWith(pos, "<![CDATA["))
      {
        end = tokenEnd(pos, "]]>");
        if (end == -1) break;
        // CDATA content goes to onText as written, without entity decoding.
        this.listener.onText(this.pending.substring(pos + 9, end - 3));
      }
      else if (startsWith(pos, "<!"))
      {
        end = tokenEnd(pos, ">");
        if (end == -1) break;
        this.listener.onDoctype(this.pending.substring(pos + 2, end - 1));
      }
      else if (startsWith(pos, "<?"))
      {
        end = tokenEnd(pos, "?>");
        if (end == -1) break;
        this.listener.onProcessingInstruction(this.pending.substring(pos + 2, end - 2));
      }
      else
      {
        end = tagEnd(pos);
        if (end == -1) break;
        if (startsWith(pos, "</"))
        {
          // For "</a >" the name is taken between "</" and ">", then trimmed to "a".
          endElement(this.pending.substring(pos + 2, end - 1).trim());
        }
        else
        {
          startElement(this.pending.substring(pos + 1, end - 1));
        }
      }
      advance(pos, end);
      pos = end;
    }
    // Only consumed characters are removed. A token cut off by a break stays at the front and is
    // retried after the next chunk is appended.
    this.pending.delete(0, pos);
  }

  private boolean startsWith(int pos, String token)
  {
    return this.pending.length() - pos >= token.length() && this.pending.substring(pos, pos + token.length()).equals(token);
  }

  private int tokenEnd(int pos, String terminator)
  {
    // The search starts past the two opening characters, so "<!-->" does not count its own "--"
    // toward the terminator.
    int index = this.pending.indexOf(terminator, pos + 2);
    return index == -1 ? -1 : index + terminator.length();
  }

  /** The end of a tag: the first '>' outside a quoted value. */
  private int tagEnd(int pos)
  {
    // Tracks the quote character of the open quoted value, so a '>' inside "a>b" does not end the
    // tag.
    char quote = 0;
    for (int i = pos + 1; i < this.pending.length(); i++)
    {
      char c = this.pending.charAt(i);
      if (quote != 0)
      {
        if (c == quote) quote = 0;
      }
      else if (c == '"' || c == '\'')
      {
        quote = c;
      }
      else if (c == '>')
      {
        return i + 1;
      }
    }
    return -1;
  }

  private void advance(int from, int to)
  {
    for (int i = from; i < to; i++)
    {
      if (this.pending.charAt(i) == '\n')
      {
        this.lineNumber++;
        this.columnNumber = 1;
      }
      else
      {
        this.columnNumber++;
      }
    }
  }

  /** Text up to its last non-blank character is text; the whitespace after it is reported apart. */
  private void text(String value)
  {
    // Leading whitespace stays in the text. A run that is all whitespace yields only onWhitespace,
    // which is not decoded.
    int last = value.length();
    while (last > 0 && Character.isWhitespace(value.charAt(last - 1)))
    {
      last--;
    }
    if (last > 0)
    {
      this.listener.onText(decode(value.substring(0, last)));
    }
    if (last < value.length())
    {
      this.listener.onWhitespace(value.substring(last));
    }
  }

  private void startElement(String tag) throws EvaluationException
  {
    // "br/" is an empty element. It is closed at the end of this method, so the listener sees its
    // start, attributes and end in that order.
    boolean empty = tag.endsWith("/");
    if (empty)
    {
      tag = tag.substring(0, tag.length() - 1);
    }
    int i = 0;
    while (i < tag.length() && !Character.isWhitespace(tag.charAt(i)))
    {
      i++;
    }
    String qualifiedName = tag.substring(0, i);
    if (qualifiedName.length() == 0)
    {
      throw error("An element name is missing");
    }
    Vector names = new Vector();
    Vector values = new Vector();
    HashMap<String, String> scope = new HashMap<String, String>();
    while (true)
    {
      while (i < tag.length() && Character.isWhitespace(tag.charAt(i)))
      {
        i++;
      }
      if (i == tag.length())
      {
        break;
      }
      int eq = tag.indexOf('=', i);
      if (eq == -1)
      {
        throw error("The attribute '" + tag.substring(i).trim() + "' of the element " + qualifiedName + " has no value");
      }
      String name = tag.substring(i, eq).trim();
      i = eq + 1;
      while (i < tag.length() && Character.isWhitespace(tag.charAt(i)))
      {
        i++;
      }
      if (i == tag.length() || (tag.charAt(i) != '"' && tag.charAt(i) != '\''))
      {
        throw error("The value of the attribute '" + name + "' of the element " + qualifiedName + " is not quoted");
      }
      int close = tag.indexOf(tag.charAt(i), i + 1);
      String value = tag.substring(i + 1, close);
      // A '<' inside a value, or an attribute name with a character isName rejects, makes the
      // whole element malformed.
      if (value.indexOf('<') != -1 || name.length() == 0 || !isName(name))
      {
        throw error("The element " + qualifiedName + " is not well formed");
      }
      i = close + 1;
      // Namespace declarations go into this element's scope, not its attribute list.
      if (name.equals("xmlns") || name.startsWith("xmlns:"))
      {
        String prefix = name.equals("xmlns") ? "" : name.substring(6);
        scope.put(prefix, value);
        this.listener.onStartPrefix(prefix, value);
      }
      else
      {
        names.add(name);
        values.add(decode(value));
      }
    }
    if (!isName(qualifiedName))
    {
      throw error("The element " + qualifiedName + " is not well formed");
    }
    // The scope is pushed before namespaceOf runs, so an element's own xmlns declarations apply to
    // its own prefix.
    this.namespaces.push(scope);
    int colon = qualifiedName.indexOf(':');
    String prefix = colon == -1 ? "" : qualifiedName.substring(0, colon);
    String localName = qualifiedName.substring(colon + 1);
    String namespaceURI = namespaceOf(prefix);

    this.listener.onStartElement(namespaceURI, localName, prefix, colon != -1);
    // The end column is -1 because it is not tracked. columnNumber is still the column of the '<'.
    ScriptNode node = new ScriptNode(this.currentNode, namespaceURI, qualifiedName, prefix, localName, names, values, this.columnNumber, -1, this, this.lineNumber);
    if (this.currentNode != null)
    {
      this.currentNode.addChild(node);
    }
    else if (this.rootNode == null)
    {
      this.rootNode = node;
    }
    else
    {
      throw error("The document has more than one root element");
    }
    this.currentNode = node;
    for (int j = 0; j < names.size(); j++)
    {
      // Attributes are reported after onStartElement, in written order, with their decoded values.
      this.listener.onAttribute((String)names.get(j), (String)values.get(j));
    }
    if (empty)
    {
      endElement(qualifiedName);
    }
  }

  private void endElement(String qualifiedName) throws EvaluationException
  {
    ScriptNode node = this.currentNode;
    if (node == null || !node.qualifiedName.equals(qualifiedName))
    {
      throw error("The end tag </" + qualifiedName + "> does not match the element " + (node == null ? "" : node.qualifiedName));
    }
    this.listener.onEndElement(node.namespaceURI, node.localName, node.prefix, node.prefix.length() > 0);
    // Ends only the prefixes this element declared. Outer scopes stay in effect.
    for (String prefix : this.namespaces.pop().keySet())
    {
      this.listener.onNamespaceEnd(prefix);
    }
    // On the root this returns to null, which is what makes a second top-level element an error.
    this.currentNode = node.parent;
  }

  private String namespaceOf(String prefix)
  {
    // Scopes are searched innermost first, so a nested redeclaration of a prefix hides the outer
    // one. An unbound prefix gives "".
    for (int i = this.namespaces.size() - 1; i >= 0; i--)
    {
      String uri = this.namespaces.get(i).get(prefix);
      if (uri != null)
      {
        return uri;
      }
    }
    return "";
  }

  private static boolean isName(String name)
  {
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == ':' || c == '_' || c == '-' || c == '.' || c == '#' || c == '@'))
      {
        return false;
      }
    }
    return true;
  }

  private EvaluationException error(String message)
  {
    // The line is made relative to lineOffset, so a script wrapped in a prefix reports its own
    // line numbers.
    return new EvaluationException("rsb:parse", message + " at line " + (this.lineNumber - this.lineOffset) + ".");
  }

  /** Replaces the XML entity and character references, unless the text is kept as written. */
  private String decode(String value)
  {
    if (this.escaped || value.indexOf('&') == -1)
    {
      return value;
    }
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < value.length())
    {
      int semi = value.indexOf(';', i);
      // An '&' with no ';' anywhere after it is copied as written.
      if (value.charAt(i) == '&' && semi != -1)
      {
        String name = value.substring(i + 1, semi);
        String replacement = name.equals("lt") ? "<" : name.equals("gt") ? ">" : name.equals("amp") ? "&"
          : name.equals("quot") ? "\"" : name.equals("apos") ? "'" : null;
        if (replacement == null && name.startsWith("#"))
        {
          try
          {
            // "#65" parses as decimal and "#x41" as hexadecimal; both give "A". A number that
            // fails to parse or is out of range leaves the reference as written.
            replacement = new String(Character.toChars(name.startsWith("#x") ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1))));
          }
          catch (RuntimeException e)
          {
          }
        }
        if (replacement != null)
        {
          sb.append(replacement);
          i = semi + 1;
          continue;
        }
      }
      sb.append(value.charAt(i++));
    }
    return sb.toString();
  }
}
