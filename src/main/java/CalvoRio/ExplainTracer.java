/*
 * Collects traced query steps into a tree of ExplainNode objects and renders it as indented text.
 * Each statement or text trace pushes a new node under the node on top of nodeStack, or under
 * rootNode when the stack is empty. traceFailure pops that node, so push and pop calls must pair
 * up to keep the nesting right. Info, action, warning, slice, rank and parameter traces attach
 * lines to the top node, and they are dropped when the stack is empty. All tree and stack access
 * happens under the inherited lock. describe() formats the tree and can also write it to the file
 * named by name.
 */
package CalvoRio;

import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.OperationRank;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlStatement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class ExplainTracer
  extends AbstractQueryTracer
{
  /**
   * Synthetic top node labelled EXPLAIN; top-level steps become its children.
   */
  private final ExplainNode rootNode = new ExplainNode();
  
  /**
   * Steps still open, innermost on top; the top node receives every per-step line.
   */
  private final Stack<ExplainNode> nodeStack = new Stack<>();
  
  public ExplainTracer(int level, String name, boolean explainMode)
  {
    super(level, name, explainMode);
    
    this.rootNode.operation = "EXPLAIN";
  }
  
  @Override
  protected void traceStatementDetails(IDataStatement statement, String description, String[] keys, String[] values)
    throws Exception
  {
    pushNode(statement, null, description, keys, values);
  }
  
  @Override
  protected void traceStatement(IDataStatement statement, String description)
    throws Exception
  {
    pushNode(statement, null, description, null, null);
  }
  
  /**
   * The slice is passed as a key/value pair so that pushNode stores it in node.slice; slice 3
   * appears as slice=3 in the node header.
   */
  @Override
  protected void traceStatementAt(IDataStatement statement, String description, int slice)
    throws Exception
  {
    pushNode(statement, null, description, new String[] { "slice" }, new String[] { StringUtil2.fromInt(slice) });
  }
  
  @Override
  protected void traceSqlStatement(SqlStatement statement, String description)
    throws Exception
  {
    pushNode(null, statement, description, null, null);
  }
  
  @Override
  protected void traceText(String description)
    throws Exception
  {
    pushNode(null, null, description, null, null);
  }
  
  @Override
  protected void traceFailure(Exception error, IResultSet resultSet)
    throws Exception
  {
    // Closes the innermost open step: it records the error and elapsed time on that node, then
    // pops it.
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode explainNode = this.nodeStack.peek();
      
      if (error != null)
      {
        String message = StringUtil2.errorMessage(error);
        // The exception is recorded only when its message is non-empty. Its class name becomes the
        // type shown in parentheses.
        if (!StringUtil2.isNullOrEmpty(message))
        {
          explainNode.exceptionType = error.getClass().getName();
          explainNode.exceptionMessage = message;
        }
      }
      String elapsed = takeElapsed();
      // The elapsed time is stored only when it is non-empty and tracing is allowed; the formatter
      // then prints it with an ms suffix.
      if (!(StringUtil2.isNullOrEmpty(elapsed)) && (isTracingAllowed())) {
        explainNode.executionTime = elapsed;
      }
      this.nodeStack.pop();
      // Once the outermost step closes, prioritized switches on, so steps pushed afterwards get
      // the phase reading result until finish() clears it.
      if (this.nodeStack.size() == 0) {
        this.prioritized = true;
      }
    }
  }
  
  @Override
  protected void traceNamed(String text, TraceLevel traceLevel)
    throws Exception
  {
    if (StringUtil2.isNullOrEmpty(text)) {
      return;
    }
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode explainNode = this.nodeStack.peek();
      // INFO and COMMENTS both go to infos; a level other than these four is ignored.
      if ((traceLevel.equals(TraceLevel.INFO)) || (traceLevel.equals(TraceLevel.COMMENTS))) {
        explainNode.infos.add(text);
      } else if (traceLevel.equals(TraceLevel.ACTION)) {
        explainNode.actions.add(text);
      } else if (traceLevel.equals(TraceLevel.WARNING)) {
        explainNode.warnings.add(text);
      }
    }
  }
  
  @Override
  protected void traceIndexed(int ordinal, String text)
    throws Exception
  {
    if (StringUtil2.isNullOrEmpty(text)) {
      return;
    }
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode explainNode = this.nodeStack.peek();
      // The ordinal is not stored; texts are kept in the order they arrive.
      explainNode.slices.add(text);
    }
  }
  
  @Override
  protected void traceResultRank(IQueryEvaluationResult result, OperationRank rank)
    throws Exception
  {
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode explainNode = this.nodeStack.peek();
      // rank.toString() is printed later as the Pushing_Level line.
      explainNode.rank = rank.toString();
      
      Hashtable operationsByRank = result.getUnsupportedOperations();
      List elements;
      HashSet<Object> seen;
      // Without a per-rank map, the flat list of unsupported elements is used instead.
      if (operationsByRank == null)
      {
        elements = result.getUnsupportedElements();
        if (elements != null) {
          addUnsupportedElements(explainNode, elements, new HashSet<Object>());
        }
        return;
      }
      // One seen set spans all ranks, so an element listed under several ranks is printed once;
      // the order follows the Hashtable enumeration, which is unspecified.
      seen = new HashSet<Object>();
      Enumeration<?> ranks = operationsByRank.keys();
      while (ranks.hasMoreElements())
      {
        OperationRank elementRank = (OperationRank)ranks.nextElement();
        elements = (List)operationsByRank.get(elementRank);
        addUnsupportedElements(explainNode, elements, seen);
      }
    }
  }
  
  @Override
  protected void traceStatementEnd(IDataStatement statement)
    throws Exception
  {
    // Adds one info line listing the statement's parameters, for example Parameters: id=5,
    // name=abc; nothing is added when there are none.
    QueryParameterCollection parameters = statement == null ? null : statement.getQueryParameters();
    if ((parameters == null) || (parameters.size() == 0)) {
      return;
    }
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode explainNode = this.nodeStack.peek();
      StringBuilder line = new StringBuilder("Parameters").append(": ");
      for (int i = 0; i < parameters.size(); i++)
      {
        if (i > 0) {
          line.append(", ");
        }
        QueryParameter parameter = parameters.get(i);
        if (parameter == null) {
          continue;
        }
        line.append(parameter.getName()).append("=").append(parameter.getValueAsString());
      }
      explainNode.infos.add(line.toString());
    }
  }
  
  @Override
  public void finish()
  {
    // Only the phase flag is reset; the collected tree and the node counter remain, so a later
    // describe() still shows the earlier steps.
    this.prioritized = false;
  }
  
  // Renders the collected tree and, when an output file is configured, also writes it there.
  @Override
  public String describe()
  {
    String text;
    synchronized (this.lock)
    {
      // Formatting and the file write run under the lock so no step is added midway; a failure
      // while writing is swallowed and the text is still returned.
      ExplainNode root = now();
      text = root == null ? "" : ExplainTreeFormatter.format(root);
      if (!StringUtil2.isNullOrEmpty(this.name)) {
        try
        {
          StringUtil2.prepareFile(this.name);
          StringUtil2.writeFile(text, this.name, false);
        }
        catch (Exception ignored) {}
      }
    }
    return text;
  }
  
  @Override
  public void initialize()
    throws Exception
  {}
  
  // A root holding a single child and no own lines is skipped in the output.
  protected ExplainNode now()
  {
    // Only infos, actions and warnings need checking, because rootNode otherwise receives only
    // children: the other line-adding traces target stacked nodes.
    if ((this.rootNode.children.size() == 1) && (this.rootNode.infos.isEmpty()) && (this.rootNode.actions.isEmpty()) && (this.rootNode.warnings.isEmpty())) {
      return this.rootNode.children.get(0);
    }
    return this.rootNode;
  }
  
  private void pushNode(IDataStatement dataStatement, SqlStatement sqlStatement, String description, String[] keys, String[] values)
    throws Exception
  {
    // An explicit SqlStatement takes precedence; converting a data statement happens before the
    // lock is taken.
    if ((sqlStatement == null) && (dataStatement != null)) {
      sqlStatement = toSqlStatement(dataStatement);
    }
    synchronized (this.lock)
    {
      ExplainNode node = new ExplainNode();
      // depth is incremented here and not decremented in this class, so ids follow push order: the
      // third node pushed gets id 3.
      this.depth += 1;
      node.id = StringUtil2.fromInt(this.depth);
      node.operation = (description == null ? "" : description);
      node.phase = (this.prioritized ? "reading result" : "query execution");
      // Impact is recorded only when it differs from DEFAULT_RANK and tracing is active; otherwise
      // it stays empty and the header omits it.
      if (this.impact != DEFAULT_RANK)
      {
        if (isTracingActive()) {
          node.impact = this.impact.toString();
        }
      }
      int count;
      String key;
      if ((keys != null) && (values != null))
      {
        // Keys and values pair up by index up to the shorter array; keys match case-insensitively
        // and unrecognised keys are ignored.
        count = Math.min(keys.length, values.length);
        for (int j = 0; j < count; j++)
        {
          key = keys[j];
          String value = values[j];
          if (StringUtil2.equalsIgnoreCase("slice", key)) {
            node.slice = value;
          } else if (StringUtil2.equalsIgnoreCase("new_query", key)) {
            node.newQuery = value;
          } else if (StringUtil2.equalsIgnoreCase("instance", key)) {
            node.instance = value;
          }
        }
      }
      if (sqlStatement != null) {
        node.query = sqlStatement.toString();
      }
      ExplainNode parent;
      // An empty stack means a top-level step, which is attached to rootNode.
      if (this.nodeStack.size() == 0) {
        parent = this.rootNode;
      } else {
        parent = this.nodeStack.peek();
      }
      parent.children.add(node);
      this.nodeStack.push(node);
    }
  }
  
  /**
   * Adds one text line for each element not yet in seen, reusing one SqlBuilder for the whole
   * list; an element whose buildText result is null is still marked as seen.
   */
  private void addUnsupportedElements(ExplainNode node, List<Object> elements, HashSet<Object> seen)
    throws Exception
  {
    if (elements == null) {
      return;
    }
    SqlBuilder builder = SqlBuilder.createBuilder();
    Iterator<Object> iterator = elements.iterator();
    while (iterator.hasNext())
    {
      Object element = iterator.next();
      if (seen.contains(element)) {
        continue;
      }
      seen.add(element);
      String text = buildText(element, builder);
      if (text != null) {
        node.elements.add(text);
      }
    }
  }
  
  /**
   * Mutable record for one traced step. String fields default to empty so that the formatter can
   * skip them with isNullOrEmpty, and each list keeps arrival order.
   */
  public static class ExplainNode
  {
    public String id = "";
    public String operation = "";
    public String phase = "";
    public String impact = "";
    public String slice = "";
    public String newQuery = "";
    public String instance = "";
    public String query = "";
    public String executionTime = "";
    public String rank = "";
    public String exceptionType = "";
    public String exceptionMessage = "";
    public final List<String> infos = new ArrayList<>();
    public final List<String> actions = new ArrayList<>();
    public final List<String> warnings = new ArrayList<>();
    public final List<String> slices = new ArrayList<>();
    public final List<String> elements = new ArrayList<>();
    public final List<ExplainNode> children = new ArrayList<>();
  }
  
  /**
   * Renders a node tree as ASCII branches, with one CRLF-terminated line per node header and one
   * per detail line.
   */
  public static class ExplainTreeFormatter
  {
    private static final String BRANCH_MID = "+-- ";
    private static final String BRANCH_LAST = "`-- ";
    private static final String PIPE_INDENT = "|   ";
    private static final String SPACE_INDENT = "    ";
    private static final String LABEL_QUERY = "query";
    private static final String LABEL_INFO = "info";
    private static final String LABEL_ACTION = "action";
    private static final String LABEL_WARNING = "warning";
    private static final String LABEL_SLICE = "slice";
    private static final String LABEL_EXCEPTION = "exception";
    private static final String LABEL_EXECUTION_TIME = "execution_time";
    private static final String LABEL_PUSHING_LEVEL = "Pushing_Level";
    private static final String LABEL_ELEMENT = "element";
    private static final String KEY_IMPACT = "impact";
    private static final String KEY_PHASE = "phase";
    private static final String KEY_SLICE = "slice";
    private static final String KEY_OP = "op";
    private static final String SEPARATOR = ": ";
    private static final String MS_SUFFIX = " ms";
    
    public static String format(ExplainTracer.ExplainNode node)
    {
      StringBuilder out = new StringBuilder();
      appendNode(out, node, null, true);
      return out.toString();
    }
    
    private static void appendNode(StringBuilder out, ExplainTracer.ExplainNode node, String prefix, boolean last)
    {
      // The top node has a null prefix and gets no branch marker. Deeper nodes get "`-- " when
      // last among siblings, otherwise "+-- ".
      String branch = prefix == null ? "" : last ? "`-- " : "+-- ";
      
      // Children of the top node start at column zero; deeper down, the descendants of a node that
      // is not last carry a | guide so that later siblings stay visually connected.
      String childPrefix = prefix == null ? "" : prefix + (last ? "    " : "|   ");
      
      out.append(prefix == null ? "" : prefix).append(branch).append(describeNode(node)).append("\r\n");
      
      List<String> lines = collectLines(node);
      int lineCount = lines.size();
      int childCount = node.children.size();
      // Detail lines come before children and use +-- unless nothing follows them. Example: a root
      // with one query line and one child holding one info line prints [#1] op, then +-- query:
      // ..., then `-- [#2] child, then four spaces and `-- info: ....
      for (int k = 0; k < lineCount; k++)
      {
        boolean lastBranch = (k == lineCount - 1) && (childCount == 0);
        out.append(childPrefix).append(lastBranch ? "`-- " : "+-- ").append(lines.get(k)).append("\r\n");
      }
      for (int m = 0; m < childCount; m++) {
        appendNode(out, node.children.get(m), childPrefix, m == childCount - 1);
      }
    }
    
    private static String describeNode(ExplainTracer.ExplainNode node)
    {
      StringBuilder header = new StringBuilder();
      
      if (!StringUtil2.isNullOrEmpty(node.id)) {
        header.append("[#").append(node.id).append("] ");
      }
      // An empty operation falls back to the word op.
      String operation = StringUtil2.isNullOrEmpty(node.operation) ? "op" : node.operation;
      
      header.append(operation);
      StringBuilder fields = new StringBuilder();
      if (!(StringUtil2.isNullOrEmpty(node.impact))) {
        appendField(fields, "impact", node.impact);
      }
      if (!(StringUtil2.isNullOrEmpty(node.phase))) {
        appendField(fields, "phase", node.phase);
      }
      if (!(StringUtil2.isNullOrEmpty(node.slice))) {
        appendField(fields, "slice", node.slice);
      }
      // Fields appear in the order impact, phase, slice, for example [#2] SELECT (phase=query
      // execution, slice=1).
      if (fields.length() > 0) {
        header.append(" (").append(fields.toString()).append(")");
      }
      return header.toString();
    }
    
    private static void appendField(StringBuilder fields, String key, String value)
    {
      if (fields.length() > 0) {
        fields.append(", ");
      }
      fields.append(key).append("=").append(value);
    }
    
    private static List<String> collectLines(ExplainTracer.ExplainNode node)
    {
      // Lines come out in a fixed order: query, Pushing_Level, elements, infos, actions, warnings,
      // slices, exception, then execution time; empty values are skipped.
      List<String> lines = new ArrayList<>();
      if (!StringUtil2.isNullOrEmpty(node.query)) {
        lines.add("query: " + node.query);
      }
      if (!StringUtil2.isNullOrEmpty(node.rank)) {
        lines.add("Pushing_Level: " + node.rank);
      }
      for (int i = 0; i < node.elements.size(); i++) {
        lines.add("element: " + node.elements.get(i));
      }
      for (int j = 0; j < node.infos.size(); j++) {
        lines.add("info: " + node.infos.get(j));
      }
      for (int k = 0; k < node.actions.size(); k++) {
        lines.add("action: " + node.actions.get(k));
      }
      for (int m = 0; m < node.warnings.size(); m++) {
        lines.add("warning: " + node.warnings.get(m));
      }
      for (int n = 0; n < node.slices.size(); n++) {
        lines.add("slice: " + node.slices.get(n));
      }
      if (!StringUtil2.isNullOrEmpty(node.exceptionMessage)) {
        // Printed as exception (java.io.IOException): message, with the recorded class name in
        // parentheses.
        lines.add(new StringBuilder().append("exception (").append(node.exceptionType).append(")").append(": ").append(node.exceptionMessage).toString());
      }
      if (!(StringUtil2.isNullOrEmpty(node.executionTime))) {
        lines.add("execution_time: " + node.executionTime + " ms");
      }
      return lines;
    }
  }
}
