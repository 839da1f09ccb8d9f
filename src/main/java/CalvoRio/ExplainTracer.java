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

/**
 * Builds the EXPLAIN output as a tree. Each trace call that opens a statement pushes a new node
 * under the current top of the stack, or under the root when the stack is empty. traceFailure
 * closes the current node. describe renders the tree as indented text.
 */
public class ExplainTracer
  extends AbstractQueryTracer
{
  /**
   * Root of every traced node. Top-level statements become its children, so several statements
   * traced in a row appear as siblings.
   */
  private final ExplainNode rootNode = new ExplainNode();
  
  /**
   * Nodes that are still open. The top node receives infos, actions, warnings, slices, rank and
   * parameters. Calls made while the stack is empty are dropped.
   */
  private final Stack<ExplainNode> nodeStack = new Stack<>();
  
  public ExplainTracer(int paramInt, String paramString, boolean paramBoolean)
  {
    super(paramInt, paramString, paramBoolean);
    
    this.rootNode.operation = "EXPLAIN";
  }
  
  @Override
  protected void traceStatementDetails(IDataStatement paramIDataStatement, String paramString, String[] paramArrayOfString1, String[] paramArrayOfString2)
    throws Exception
  {
    pushNode(paramIDataStatement, null, paramString, paramArrayOfString1, paramArrayOfString2);
  }
  
  @Override
  protected void traceStatement(IDataStatement paramIDataStatement, String paramString)
    throws Exception
  {
    pushNode(paramIDataStatement, null, paramString, null, null);
  }
  
  @Override
  protected void traceStatementAt(IDataStatement paramIDataStatement, String paramString, int paramInt)
    throws Exception
  {
    // The position is passed under the "slice" key, so pushNode stores it in the node's slice
    // field.
    pushNode(paramIDataStatement, null, paramString, new String[] { "slice" }, new String[] { StringUtil2.fromInt(paramInt) });
  }
  
  @Override
  protected void traceSqlStatement(SqlStatement paramSqlStatement, String paramString)
    throws Exception
  {
    pushNode(null, paramSqlStatement, paramString, null, null);
  }
  
  @Override
  protected void traceText(String paramString)
    throws Exception
  {
    pushNode(null, null, paramString, null, null);
  }
  
  @Override
  protected void traceFailure(Exception paramException, IResultSet paramIResultSet)
    throws Exception
  {
    // Closes the current node. It always pops, whether or not an exception is given, so it ends
    // every node opened by a push.
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode explainNode = this.nodeStack.peek();
      
      if (paramException != null)
      {
        String str1 = StringUtil2.errorMessage(paramException);
        // The exception is recorded only when its message is non-empty. Its class name becomes the
        // type shown in parentheses.
        if (!StringUtil2.isNullOrEmpty(str1))
        {
          explainNode.exceptionType = paramException.getClass().getName();
          explainNode.exceptionMessage = str1;
        }
      }
      String str2 = takeElapsed();
      // The elapsed time is kept only when it is non-empty and tracing is allowed.
      if (!(StringUtil2.isNullOrEmpty(str2)) && (isTracingAllowed())) {
        explainNode.executionTime = str2;
      }
      this.nodeStack.pop();
      // Once the outermost node is closed, later pushes are labelled "reading result" until finish
      // resets the flag.
      if (this.nodeStack.size() == 0) {
        this.prioritized = true;
      }
    }
  }
  
  @Override
  protected void traceNamed(String paramString, TraceLevel paramTraceLevel)
    throws Exception
  {
    if (StringUtil2.isNullOrEmpty(paramString)) {
      return;
    }
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode explainNode = this.nodeStack.peek();
      // INFO and COMMENTS both land in infos. Any other level is ignored.
      if ((paramTraceLevel.equals(TraceLevel.INFO)) || (paramTraceLevel.equals(TraceLevel.COMMENTS))) {
        explainNode.infos.add(paramString);
      } else if (paramTraceLevel.equals(TraceLevel.ACTION)) {
        explainNode.actions.add(paramString);
      } else if (paramTraceLevel.equals(TraceLevel.WARNING)) {
        explainNode.warnings.add(paramString);
      }
    }
  }
  
  @Override
  protected void traceIndexed(int paramInt, String paramString)
    throws Exception
  {
    if (StringUtil2.isNullOrEmpty(paramString)) {
      return;
    }
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode explainNode = this.nodeStack.peek();
      explainNode.slices.add(paramString);
    }
  }
  
  @Override
  protected void traceResultRank(IQueryEvaluationResult paramIQueryEvaluationResult, OperationRank paramOperationRank)
    throws Exception
  {
    // Records the rank and the unsupported elements. Without a per-rank table the flat list is
    // used. Otherwise the lists of every rank are merged, and the shared set drops elements
    // repeated across ranks.
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode explainNode = this.nodeStack.peek();
      explainNode.rank = paramOperationRank.toString();
      
      Hashtable localHashtable = paramIQueryEvaluationResult.getUnsupportedOperations();
      List localList;
      HashSet<Object> localHashSet;
      if (localHashtable == null)
      {
        localList = paramIQueryEvaluationResult.getUnsupportedElements();
        if (localList != null) {
          addUnsupportedElements(explainNode, localList, new HashSet<Object>());
        }
        return;
      }
      localHashSet = new HashSet<Object>();
      Enumeration<?> localEnumeration = localHashtable.keys();
      while (localEnumeration.hasMoreElements())
      {
        // Keys must be OperationRank, or the cast throws.
        OperationRank localOperationRank = (OperationRank)localEnumeration.nextElement();
        localList = (List)localHashtable.get(localOperationRank);
        addUnsupportedElements(explainNode, localList, localHashSet);
      }
    }
  }
  
  @Override
  protected void traceStatementEnd(IDataStatement paramIDataStatement)
    throws Exception
  {
    // Adds one line such as "Parameters: a=1, b=2". A null entry still gets its separator, giving
    // "a=1, , c=3". A missing or empty collection adds nothing.
    QueryParameterCollection localQueryParameterCollection = paramIDataStatement == null ? null : paramIDataStatement.getQueryParameters();
    if ((localQueryParameterCollection == null) || (localQueryParameterCollection.size() == 0)) {
      return;
    }
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode explainNode = this.nodeStack.peek();
      StringBuilder localStringBuilder = new StringBuilder("Parameters").append(": ");
      for (int i = 0; i < localQueryParameterCollection.size(); i++)
      {
        if (i > 0) {
          localStringBuilder.append(", ");
        }
        QueryParameter localQueryParameter = localQueryParameterCollection.get(i);
        if (localQueryParameter == null) {
          continue;
        }
        localStringBuilder.append(localQueryParameter.getName()).append("=").append(localQueryParameter.getValueAsString());
      }
      explainNode.infos.add(localStringBuilder.toString());
    }
  }
  
  @Override
  public void finish()
  {
    // New nodes pushed after this are labelled "query execution" again.
    this.prioritized = false;
  }
  
  // Renders the collected tree and, when an output file is configured, also writes it there.
  @Override
  public String describe()
  {
    String str1;
    synchronized (this.lock)
    {
      ExplainNode localExplainNode = now();
      str1 = localExplainNode == null ? "" : ExplainTreeFormatter.format(localExplainNode);
      if (!StringUtil2.isNullOrEmpty(this.name)) {
        try
        {
          // Errors while preparing or writing the file are ignored, and the rendered text is still
          // returned.
          StringUtil2.prepareFile(this.name);
          StringUtil2.writeFile(str1, this.name, false);
        }
        catch (Exception localException) {}
      }
    }
    return str1;
  }
  
  @Override
  public void initialize()
    throws Exception
  {}
  
  // A root holding a single child and no own lines is skipped in the output.
  protected ExplainNode now()
  {
    if ((this.rootNode.children.size() == 1) && (this.rootNode.infos.isEmpty()) && (this.rootNode.actions.isEmpty()) && (this.rootNode.warnings.isEmpty())) {
      return this.rootNode.children.get(0);
    }
    return this.rootNode;
  }
  
  /**
   * Opens a node and makes it the top of the stack. The id is depth after incrementing it. Popping
   * does not decrement depth here, so ids follow push order: the third push gets "3" whatever its
   * nesting.
   */
  private void pushNode(IDataStatement paramIDataStatement, SqlStatement paramSqlStatement, String paramString, String[] paramArrayOfString1, String[] paramArrayOfString2)
    throws Exception
  {
    // The statement is converted before taking the lock. An explicit SqlStatement argument takes
    // precedence over the data statement.
    if ((paramSqlStatement == null) && (paramIDataStatement != null)) {
      paramSqlStatement = toSqlStatement(paramIDataStatement);
    }
    synchronized (this.lock)
    {
      ExplainNode localExplainNode = new ExplainNode();
      this.depth += 1;
      localExplainNode.id = StringUtil2.fromInt(this.depth);
      localExplainNode.operation = (paramString == null ? "" : paramString);
      localExplainNode.phase = (this.prioritized ? "reading result" : "query execution");
      // Impact is shown only when it differs from DEFAULT_RANK and tracing is active.
      if (this.impact != DEFAULT_RANK)
      {
        if (isTracingActive()) {
          localExplainNode.impact = this.impact.toString();
        }
      }
      int i;
      String str;
      if ((paramArrayOfString1 != null) && (paramArrayOfString2 != null))
      {
        // Keys and values are paired by index, and entries beyond the shorter array are ignored.
        // Keys match case-insensitively, unknown keys are skipped, and a repeated key keeps its
        // last value.
        i = Math.min(paramArrayOfString1.length, paramArrayOfString2.length);
        for (int j = 0; j < i; j++)
        {
          str = paramArrayOfString1[j];
          String str1 = paramArrayOfString2[j];
          if (StringUtil2.equalsIgnoreCase("slice", str)) {
            localExplainNode.slice = str1;
          } else if (StringUtil2.equalsIgnoreCase("new_query", str)) {
            localExplainNode.newQuery = str1;
          } else if (StringUtil2.equalsIgnoreCase("instance", str)) {
            localExplainNode.instance = str1;
          }
        }
      }
      if (paramSqlStatement != null) {
        localExplainNode.query = paramSqlStatement.toString();
      }
      ExplainNode explainNode;
      // With no open node the new node hangs under the root.
      if (this.nodeStack.size() == 0) {
        explainNode = this.rootNode;
      } else {
        explainNode = this.nodeStack.peek();
      }
      explainNode.children.add(localExplainNode);
      this.nodeStack.push(localExplainNode);
    }
  }
  
  /**
   * Appends the text of each element not yet in the seen set. An element is marked as seen even
   * when buildText returns null, so it is never retried.
   */
  private void addUnsupportedElements(ExplainNode paramExplainNode, List<Object> paramList, HashSet<Object> paramHashSet)
    throws Exception
  {
    if (paramList == null) {
      return;
    }
    SqlBuilder localSqlBuilder = SqlBuilder.createBuilder();
    Iterator<Object> localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      Object localObject = localIterator.next();
      if (paramHashSet.contains(localObject)) {
        continue;
      }
      paramHashSet.add(localObject);
      String str = buildText(localObject, localSqlBuilder);
      if (str != null) {
        paramExplainNode.elements.add(str);
      }
    }
  }
  
  /**
   * Fields default to empty strings, and the formatter omits empty ones. The lists are final and
   * only appended to.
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
   * Renders a node tree as ASCII branches with CRLF line endings. Detail lines come before child
   * nodes.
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
    
    public static String format(ExplainTracer.ExplainNode paramExplainNode)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      appendNode(localStringBuilder, paramExplainNode, null, true);
      return localStringBuilder.toString();
    }
    
    private static void appendNode(StringBuilder paramStringBuilder, ExplainTracer.ExplainNode paramExplainNode, String paramString, boolean paramBoolean)
    {
      // The top node has a null prefix and gets no branch marker. Deeper nodes get "`-- " when
      // last among siblings, otherwise "+-- ".
      String str1 = paramString == null ? "" : paramBoolean ? "`-- " : "+-- ";
      
      // Children of a last sibling are indented with spaces. Others get "|   " so the parent's
      // branch line continues past them.
      String str2 = paramString == null ? "" : paramString + (paramBoolean ? "    " : "|   ");
      
      paramStringBuilder.append(paramString == null ? "" : paramString).append(str1).append(describeNode(paramExplainNode)).append("\r\n");
      
      List<String> localList = collectLines(paramExplainNode);
      int i = localList.size();
      int j = paramExplainNode.children.size();
      for (int k = 0; k < i; k++)
      {
        // A detail line is drawn as the last branch only when it is the final line and the node
        // has no children below it.
        boolean bool = (k == i - 1) && (j == 0);
        paramStringBuilder.append(str2).append(bool ? "`-- " : "+-- ").append(localList.get(k)).append("\r\n");
      }
      for (int m = 0; m < j; m++) {
        appendNode(paramStringBuilder, paramExplainNode.children.get(m), str2, m == j - 1);
      }
    }
    
    /**
     * Produces a header such as "[#2] SELECT (impact=..., phase=query execution, slice=3)". An
     * empty operation prints "op", and the parentheses appear only if some field is set.
     */
    private static String describeNode(ExplainTracer.ExplainNode paramExplainNode)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      
      if (!StringUtil2.isNullOrEmpty(paramExplainNode.id)) {
        localStringBuilder.append("[#").append(paramExplainNode.id).append("] ");
      }
      String str = StringUtil2.isNullOrEmpty(paramExplainNode.operation) ? "op" : paramExplainNode.operation;
      
      localStringBuilder.append(str);
      StringBuilder localStringBuilder1 = new StringBuilder();
      if (!(StringUtil2.isNullOrEmpty(paramExplainNode.impact))) {
        appendField(localStringBuilder1, "impact", paramExplainNode.impact);
      }
      if (!(StringUtil2.isNullOrEmpty(paramExplainNode.phase))) {
        appendField(localStringBuilder1, "phase", paramExplainNode.phase);
      }
      if (!(StringUtil2.isNullOrEmpty(paramExplainNode.slice))) {
        appendField(localStringBuilder1, "slice", paramExplainNode.slice);
      }
      if (localStringBuilder1.length() > 0) {
        localStringBuilder.append(" (").append(localStringBuilder1.toString()).append(")");
      }
      return localStringBuilder.toString();
    }
    
    private static void appendField(StringBuilder paramStringBuilder, String paramString1, String paramString2)
    {
      if (paramStringBuilder.length() > 0) {
        paramStringBuilder.append(", ");
      }
      paramStringBuilder.append(paramString1).append("=").append(paramString2);
    }
    
    /**
     * The line order is fixed: query, Pushing_Level, elements, infos, actions, warnings, slices,
     * exception, execution time.
     */
    private static List<String> collectLines(ExplainTracer.ExplainNode paramExplainNode)
    {
      List<String> localList = new ArrayList<>();
      if (!StringUtil2.isNullOrEmpty(paramExplainNode.query)) {
        localList.add("query: " + paramExplainNode.query);
      }
      if (!StringUtil2.isNullOrEmpty(paramExplainNode.rank)) {
        localList.add("Pushing_Level: " + paramExplainNode.rank);
      }
      for (int i = 0; i < paramExplainNode.elements.size(); i++) {
        localList.add("element: " + paramExplainNode.elements.get(i));
      }
      for (int j = 0; j < paramExplainNode.infos.size(); j++) {
        localList.add("info: " + paramExplainNode.infos.get(j));
      }
      for (int k = 0; k < paramExplainNode.actions.size(); k++) {
        localList.add("action: " + paramExplainNode.actions.get(k));
      }
      for (int m = 0; m < paramExplainNode.warnings.size(); m++) {
        localList.add("warning: " + paramExplainNode.warnings.get(m));
      }
      for (int n = 0; n < paramExplainNode.slices.size(); n++) {
        localList.add("slice: " + paramExplainNode.slices.get(n));
      }
      if (!StringUtil2.isNullOrEmpty(paramExplainNode.exceptionMessage)) {
        localList.add(new StringBuilder().append("exception (").append(paramExplainNode.exceptionType).append(")").append(": ").append(paramExplainNode.exceptionMessage).toString());
      }
      if (!(StringUtil2.isNullOrEmpty(paramExplainNode.executionTime))) {
        // The stored time is printed with " ms" appended, for example "12 ms".
        localList.add("execution_time: " + paramExplainNode.executionTime + " ms");
      }
      return localList;
    }
  }
}
