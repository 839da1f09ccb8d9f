/*
 * Parses a JSON text with its own recursive-descent reader into plain Java values and serves them
 * through a cursor. Objects become LinkedHashMaps, arrays ArrayLists, strings Strings, numbers
 * BigDecimals, true and false Booleans, and null a private sentinel. parse must run first: it
 * builds root and puts the cursor on it. setPath moves the cursor to a node that find locates, the
 * getters read that node or its children, and report walks the whole tree for a ParseListener.
 */
package CalvoRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed JSON text with a cursor. Paths start at the root "/json"; a name selects an object's
 * member and "[n]" the n-th (1-based) element of an array, as in "/json/items/[2]/price". Node
 * types: 1 an object or array, 2 a string, 3 a number, 4 true or false, 5 null.
 */
public class JsonDocument {
   /**
    * Marks JSON null inside the tree, so a member whose value is null is not confused with a
    * missing member, for which Map.get gives null; getNodeValue and textOf turn it back into null.
    */
   private static final Object NULL = new Object();

   private final Hashtable<String, String> settings = new Hashtable<String, String>();
   private boolean buildDom;
   private Object root;
   /**
    * The node the getters read: parse sets it to root and setPath moves it.
    */
   private Object current;
   private String text;
   /**
    * Index of the next unread character of text; error messages report it.
    */
   private int pos;

   /**
    * owner is the object that uses the document, or null.
    */
   public JsonDocument(Object owner) {
   }

   public void setBuildDom(boolean buildDom) {
      this.buildDom = buildDom;
   }

   /**
    * Sets a "Name=Value" parser setting.
    */
   public void config(String setting) {
      // A setting with no '=' or with an empty name ('=' at index 0) is ignored; "A = b" stores A
      // with the value b.
      int eq = setting.indexOf('=');
      if (eq > 0) {
         settings.put(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
      }
   }

   public void parse(String json) throws EvaluationException {
      text = json;
      pos = 0;
      root = value();
      skipSpace();
      // Only whitespace may follow the value, so "{} x" fails at position 3; root is already
      // replaced then, but the cursor keeps its old node.
      if (pos < text.length()) {
         throw error("Unexpected text after the JSON value");
      }
      current = root;
   }

   public boolean hasPath(String path) {
      // A member that holds JSON null counts as present, since it maps to the non-null sentinel.
      return find(path) != null;
   }

   public void setPath(String path) throws EvaluationException {
      Object node = find(path);
      if (node == null) {
         throw new EvaluationException("JSON", "The path '" + path + "' does not exist.");
      }
      current = node;
   }

   public int getNodeType() {
      return typeOf(current);
   }

   public int getChildCount() {
      return children(current).size();
   }

   public int getChildType(int index) {
      return typeOf(children(current).get(index));
   }

   public String getChildText(int index) {
      return textOf(children(current).get(index));
   }

   public String getNodeText() {
      return textOf(current);
   }

   /**
    * The node at the cursor as parsed: a Map, a List, a String, a BigDecimal or a Boolean; JSON
    * null gives null (inside a Map or List it is an object of no other of these types).
    */
   public Object getNodeValue() {
      return current == NULL ? null : current;
   }

   private Object find(String path) {
      String[] parts = path.split("/");
      int i = 0;
      // "/json/items/[2]" splits into "", "json", "items" and "[2]"; leading empty parts are
      // skipped and the first real part must be "json"; before any parse root is null and nothing
      // is found.
      while (i < parts.length && parts[i].isEmpty()) {
         i++;
      }
      if (root == null || i >= parts.length || !parts[i].equals("json")) {
         return null;
      }
      Object node = root;
      for (i++; i < parts.length && node != null; i++) {
         String part = parts[i];
         if (part.isEmpty()) {
            continue;
         }
         // "[n]" indexes an array only; on an object the same text is looked up as a member name.
         // "[2]" on ["a","b"] gives n = 2 and items.get(1), which is "b"; n below 1 or past the
         // end gives null, which ends the walk.
         if (part.startsWith("[") && part.endsWith("]") && !(node instanceof Map)) {
            List<Object> items = children(node);
            int n = StringUtil2.toInt(part.substring(1, part.length() - 1), 0);
            node = n >= 1 && n <= items.size() ? items.get(n - 1) : null;
         } else {
            // A name applied to an array or a plain value gives null.
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
         }
      }
      return node;
   }

   /**
    * Reports the parsed document to the listener: each object member as start, the JSON text of a
    * plain value (a string with its quotes), and end; array items in order.
    */
   void report(ParseListener listener) {
      listener.onDocumentStart();
      report(root, listener);
      listener.onDocumentEnd();
   }

   private static void report(Object node, ParseListener listener) {
      if (node instanceof Map) {
         for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            listener.onElementStart((String) e.getKey());
            report(e.getValue(), listener);
            listener.onElementEnd((String) e.getKey());
         }
      } else if (node instanceof List) {
         for (Object item : (List<?>) node) {
            report(item, listener);
         }
      } else {
         listener.onText(jsonOf(node));
      }
   }

   @SuppressWarnings("unchecked")
   private static List<Object> children(Object node) {
      if (node instanceof Map) {
         // A copy of the member values in text order, so changes to it leave the tree alone; an
         // array's own list is returned as is.
         return new ArrayList<Object>(((Map<String, Object>) node).values());
      }
      return node instanceof List ? (List<Object>) node : new ArrayList<Object>();
   }

   private static int typeOf(Object node) {
      if (node instanceof Map || node instanceof List) {
         return 1;
      }
      if (node == NULL) {
         return 5;
      }
      // Any other node is a BigDecimal from value(), so it is type 3.
      return node instanceof String ? 2 : node instanceof Boolean ? 4 : 3;
   }

   /**
    * A value's own text; an object or array gives its JSON text.
    */
   private static String textOf(Object node) {
      if (node == NULL) {
         return null;
      }
      if (node instanceof Map) {
         StringBuilder sb = new StringBuilder("{");
         for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            // Once the builder holds more than the brace, a comma goes before each further member.
            sb.append(sb.length() > 1 ? "," : "").append('"').append(StringUtil2.escapeJson((String) e.getKey(), false))
               .append("\":").append(jsonOf(e.getValue()));
         }
         return sb.append('}').toString();
      }
      if (node instanceof List) {
         StringBuilder sb = new StringBuilder("[");
         for (Object item : (List<?>) node) {
            sb.append(sb.length() > 1 ? "," : "").append(jsonOf(item));
         }
         return sb.append(']').toString();
      }
      // Strings give their raw text without quotes, and numbers give BigDecimal.toString, so "1e3"
      // in the input reads back as "1E+3".
      return node.toString();
   }

   private static String jsonOf(Object node) {
      if (node instanceof String) {
         return "\"" + StringUtil2.escapeJson((String) node, false) + "\"";
      }
      // Only here are strings quoted and escaped, which is why nested strings come out quoted in
      // an object's text while a string at the cursor does not.
      return node == NULL ? "null" : textOf(node);
   }

   private Object value() throws EvaluationException {
      skipSpace();
      if (pos >= text.length()) {
         throw error("Unexpected end of the JSON text");
      }
      char c = text.charAt(pos);
      if (c == '{') {
         Map<String, Object> members = new LinkedHashMap<String, Object>();
         pos++;
         // An empty "{}" or "{ }" is accepted without reading any member.
         if (!next('}')) {
            do {
               skipSpace();
               if (pos >= text.length() || text.charAt(pos) != '"') {
                  throw error("A member name was expected");
               }
               String name = string();
               if (!next(':')) {
                  throw error("':' was expected");
               }
               // A repeated member name keeps the later value, at the place the first one had in
               // the map's order.
               members.put(name, value());
            } while (next(','));
            if (!next('}')) {
               throw error("'}' was expected");
            }
         }
         return members;
      }
      if (c == '[') {
         List<Object> items = new ArrayList<Object>();
         pos++;
         if (!next(']')) {
            do {
               // "[1,]" fails: after the comma value() meets ']', reads an empty word and reports
               // "The value '' is not valid".
               items.add(value());
            } while (next(','));
            if (!next(']')) {
               throw error("']' was expected");
            }
         }
         return items;
      }
      if (c == '"') {
         return string();
      }
      int start = pos;
      // A bare word runs up to a structural character, a space, a tab or a line break.
      while (pos < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(pos)) < 0) {
         pos++;
      }
      String word = text.substring(start, pos);
      if (word.equals("null")) {
         return NULL;
      }
      if (word.equals("true") || word.equals("false")) {
         return Boolean.valueOf(word);
      }
      // Accepts forms such as -1.5e3 and rejects "+1", ".5" and "1.".
      if (!word.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
         throw error("The value '" + word + "' is not valid");
      }
      return new java.math.BigDecimal(word);
   }

   /**
    * Called with pos on the opening quote; it returns with pos just past the closing quote.
    */
   private String string() throws EvaluationException {
      StringBuilder sb = new StringBuilder();
      for (pos++; pos < text.length(); pos++) {
         char c = text.charAt(pos);
         if (c == '"') {
            pos++;
            return sb.toString();
         }
         if (c == '\\' && pos + 1 < text.length()) {
            char e = text.charAt(++pos);
            if (e == 'u' && pos + 4 < text.length()) {
               try {
                  sb.append((char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16));
               } catch (NumberFormatException ex) {
                  throw error("The unicode escape is not valid");
               }
               // pos stops on the last hex digit, and the loop's pos++ steps past it.
               pos += 4;
            } else {
               int i = "btnfr".indexOf(e);
               // \b, \t, \n, \f and \r map to their control characters; any other escaped
               // character, such as \" or \\, stands for itself.
               sb.append(i >= 0 ? "\b\t\n\f\r".charAt(i) : e);
            }
         } else {
            sb.append(c);
         }
      }
      throw error("The string is not closed");
   }

   private boolean next(char c) {
      // Whitespace is skipped before the test, and c is consumed only when it is the next
      // character.
      skipSpace();
      if (pos < text.length() && text.charAt(pos) == c) {
         pos++;
         return true;
      }
      return false;
   }

   private void skipSpace() {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
         pos++;
      }
   }

   private EvaluationException error(String message) {
      // The position is the 0-based index where reading stopped.
      return new EvaluationException("JSON", message + " at position " + pos + ".");
   }
}
