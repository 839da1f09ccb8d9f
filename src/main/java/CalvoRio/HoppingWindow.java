/*
 * Implements a hopping-window SQL function: rows are counted into fixed-size windows that start
 * every hopSize rows, so consecutive windows can overlap. normalizeParameters checks and rewrites
 * the call before the WindowFunction base sees it. bindMetaInfo then reads the window and hop
 * sizes from constant arguments. aggregate feeds each row into a chain of Window objects and opens
 * a new window whenever the newest one fires, so the size fields matter only after binding.
 */
package CalvoRio;

import cdata.sql.ErrorRecord;
import cdata.sql.MetaInfo;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

import java.util.List;

class HoppingWindow extends WindowFunction {

  private static final String ERROR_PREFIX = "Wrong parameters in function ";

  /**
   * Accepts 1 to maxParamSize parameters whose first is a column. A formula column passes through
   * untouched only when named Duration. A plain column needs at least one more parameter and is
   * replaced by a string literal of its name, so HoppingWindow(ts, 3, 2) becomes
   * HoppingWindow('ts', 3, 2).
   */
  private static SqlFormulaColumn normalizeParameters(SqlFormulaColumn sqlFormula, int maxParamSize) throws Exception {
    SqlCollection parameters = sqlFormula.getParameters();
    if (parameters == null || parameters.size() > maxParamSize || parameters.size() < 1) {
      throw ErrorClassifier.toException(new ErrorRecord(393217, ERROR_PREFIX + sqlFormula.getColumnName()));
    }
    SqlExpression parameter0 = (SqlExpression) parameters.get(0);
    if (!(parameter0 instanceof SqlColumn)) {
      throw ErrorClassifier.toException(new ErrorRecord(393217, ERROR_PREFIX + sqlFormula.getColumnName()));
    }
    String param0Str = ((SqlColumn) parameter0).getColumnName();
    if (parameter0 instanceof SqlFormulaColumn) {
      if (NameUtils.equalsIgnoreCaseNullSafe(param0Str, "Duration")) {
        return sqlFormula;
      }
      throw ErrorClassifier.toException(new ErrorRecord(393217, ERROR_PREFIX + sqlFormula.getColumnName()));
    }
    if (parameters.size() < 2) {
      throw ErrorClassifier.toException(new ErrorRecord(393217, ERROR_PREFIX + sqlFormula.getColumnName()));
    }
    SqlCollection newParams = new SqlCollection();
    newParams.add(new SqlValueExpression(SqlValueType.STRING, param0Str));
    // The size check above already caps parameters at maxParamSize, so this copies every remaining
    // parameter.
    for (int i = 1; i < maxParamSize && i < parameters.size(); i++) {
      newParams.add(parameters.get(i));
    }
    return new SqlFormulaColumn(sqlFormula.getColumnName(), newParams);
  }

  private int windowSize = 1;
  private int hopSize = 1;
  private int position = 0;
  /**
   * Upper bound on the parameter count; the public constructor uses 4, and subclasses may pass
   * another limit with their own function name.
   */
  private int parameterIndex = 4;

  public HoppingWindow(SqlFormulaColumn sqlFormula, FilterNode filterNode) throws Exception {
    this(sqlFormula, filterNode, 4, "HoppingWindow");
  }

  protected HoppingWindow(SqlFormulaColumn sqlFormula, FilterNode filterNode, int parameterIndex, String method) throws Exception {
    super(normalizeParameters(sqlFormula, parameterIndex), method, filterNode);
    this.parameterIndex = parameterIndex;
  }

  @Override
  protected MetaInfo bindMetaInfo(QueryContext context) throws Exception {
    MetaInfo superMeta = super.bindMetaInfo(context);
    ExpressionNode node1 = getArguments().get(1);
    if (!node1.isConstant() || node1.isNull()) {
      throw ErrorClassifier.toException(new ErrorRecord(393217, "Wrong " + getFunctionName() + " parameter value"));
    }
    // The cast requires the constant to bind to an Integer.
    windowSize = ((Integer) node1.getValue()).intValue();
    // With only the column and size given, hop equals size, so windows follow each other without
    // overlapping.
    if (getArguments().size() == 2) {
      hopSize = windowSize;
    }else {
      ExpressionNode node2 = getArguments().get(2);
      if (!node2.isConstant() || node2.isNull()) {
        throw ErrorClassifier.toException(new ErrorRecord(393217, "Wrong " + getFunctionName() + " parameter value"));
      }
      hopSize = ((Integer) node2.getValue()).intValue();
    }
    // Enforces 1 <= hopSize <= windowSize; for example size 4 with hop 5 is rejected.
    if (windowSize <= 0 || hopSize > windowSize || hopSize < 1) {
      throw ErrorClassifier.toException(new ErrorRecord(393217, "Wrong " + getFunctionName() + " parameter value"));
    }
    return superMeta;
  }

  public class Window extends WindowState {
    /**
     * Older window that is still collecting rows; the link is kept only while that window is open
     * and not yet expired.
     */
    private Window previous;
    private Object value;
    private int size = 0;
    private int count = 0;
    private int slide = 0;
    private boolean fired = false;

    public Window(Object val, int size, int slide, Window prev) {
      this.value = val;
      this.size = size;
      this.slide = slide;
      // A closed predecessor is not linked, so a finished window never receives further rows.
      this.previous = (prev == null || prev.isClosed()) ? null : prev;
    }
  
   private boolean isFull(Object key) {
      return count >= size;
    }
  
    /**
     * True exactly once, on the add where count first reaches slide.
     */
    private boolean triggerOnce(Object key) {
      boolean result = !fired && count >= slide;
      if (result) {
        fired = true;
      }
      return result;
    }
  
    private boolean shouldExpire(Object key) {
      // For size 4 and slide 2 this is count 2, the same add that brings a predecessor started two
      // rows earlier to 4 and closes it.
      return count >= size - slide;
    }
    
    @Override
    public int depth() {
      return previous == null ? 1 : previous.depth() + 1;
    }
  
    @Override
    public WindowEntry getWindowAt(int index) {
      return index == 0 ? this : previous == null ? null : previous.getWindowAt(index - 1);
    }
  
    /**
     * Each row is counted here and passed down the chain, so every open overlapping window sees
     * it; the return value tells aggregate whether to open the next window.
     */
    public boolean add(Object element) {
      count++;
      if (previous != null) {
        previous.add(element);
      }
      if (isFull(element)) {
        close();
      }
      if (shouldExpire(element)) {
        previous = null;
      }
      return triggerOnce(element);
    }
  
    @Override
        public void close() {
          super.close();
          if (previous != null) {
            previous.close();
          }
          previous = null;
        }
      }

  private Window window;
  
  
  @Override
  protected Operand aggregate(List<NodeValue> args, Object value) throws Exception {
    // A new window opens on the first row and again each time the current one fires after hopSize
    // rows, linked to the current window so both keep counting.
    if (window == null || window.add(value)) {
      window = new Window(null, windowSize, hopSize, window);
    }
    return window;
  }

  @Override
  protected Operand aggregateAll(List<NodeValue> arg) throws Exception {
    return null;
  }
}
