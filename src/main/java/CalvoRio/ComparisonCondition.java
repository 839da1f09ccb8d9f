/*
 * Holds one comparison on a column accessor together with a propagation limit, and reduces pairs
 * of such conditions to the ones that still need checking. mergeWith hands both conditions to
 * ComparisonOperator.combine, which resolves each accessor and then picks an operator from
 * dispatchTable using the two indices from getTypeIndex. Each operator's select compares the two
 * accessors and returns zero, one or two of the conditions, or one new EQUAL condition.
 * NodeOrderComparator sorts conditions by column reference and then by type index, so conditions
 * whose references compare equal sit next to each other in sorted order.
 */
package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlExpression;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

import java.util.Comparator;

class ComparisonCondition extends BaseNode<ColumnAccessor> {
  /**
   * Chooses this condition's row or column in dispatchTable through getTypeIndex.
   */
  private final ComparisonType comparisonType;
  
  /**
   * Highest propagation level this condition allows; read only by isAtLeast.
   */
  private final PropagationLevel limit;
  
  public ComparisonCondition(ColumnAccessor columnaccessor,
      ComparisonType comparisontype, PropagationLevel propagationlevel) {
    super(columnaccessor);
    comparisonType = comparisontype;
    limit = propagationlevel;
  }
  
  public ComparisonType getComparisonType() {
    return comparisonType;
  }
  
  /**
   * True when the stored limit compares at or above the given level under PropagationLevel's own
   * compareTo; a level equal to the limit counts.
   */
  public boolean isAtLeast(PropagationLevel propagationlevel) {
    return (limit.compareTo(propagationlevel) >= 0);
  }
  
  /**
   * Same accessor as getItem from BaseNode; every comparing operator reaches the accessor through
   * this method.
   */
  public ColumnAccessor getNode() {
    return getItem();
  }
  
  /**
   * This condition is always the left one, so swapping receiver and argument swaps the table row
   * and column; a mode of Integer.MIN_VALUE returns both conditions unchanged.
   */
  public ComparisonCondition[] mergeWith(ComparisonCondition otherCondition, int comparisonMode, QueryContext context) throws Exception {
    return ComparisonOperator.combine(this, otherCondition, comparisonMode, context);
  }
  
  /**
   * Builds the SQL form of the accessor's column reference, checking in order: no value gives
   * null, a stored expression is returned as is, a null value becomes the SQL NULL literal, and
   * anything else becomes a literal of the reference's data type.
   */
  public SqlExpression toSqlExpression() {
    ColumnRef columnref = getNode().getRef();
    if (!columnref.hasValue())
      return null; 
    SqlExpression sqlexpression = columnref.getExpression();
    if (sqlexpression != null)
      return sqlexpression; 
    // Checked after the stored expression, so a reference that carries an expression never turns
    // into a NULL literal here.
    if (columnref.isNull())
      return new SqlValueExpression(SqlValue.getNullValueInstance()); 
    return new SqlValueExpression(new SqlValue(columnref.getDataType(), columnref.getValue(), null));
  }
  
  // Indexed by the type index of the left and the right condition.
  private static ComparisonOperator[][] dispatchTable = {
      /*   0 */ { KeepMinAlias.instance7, 
      /*   1 */ KeepLesserElseSecondFlipped.instance11, 
      /*   2 */ KeepIfLessFlipped.instance4, 
      /*   3 */ KeepBothIfLessFlipped.instance29, 
      /*   4 */ KeepBothIfLessBFlipped.instance28, 
      /*   5 */ KeepNone.instance16, 
      /*   6 */ KeepFirst.instance14, 
      /*   7 */ KeepBoth.instance }, 
      /*   8 */ { KeepLesserElseSecond.instance10, 
      /*   9 */ KeepMin.instance6, 
      /*  10 */ KeepIfNotGreaterFlipped.instance27, 
      /*  11 */ MergeLessOrEqualFlipped.instance26, 
      /*  12 */ KeepBothIfGreater.instance21, 
      /*  13 */ KeepNone.instance16, 
      /*  14 */ KeepFirst.instance14, 
      /*  15 */ KeepBoth.instance }, 
      /*  16 */ { KeepIfLess.instance3, 
      /*  17 */ KeepIfNotGreater.instance23, 
      /*  18 */ KeepIfEqual.instance, 
      /*  19 */ KeepIfNotLess.instance8, 
      /*  20 */ KeepIfGreater.instance18, 
      /*  21 */ KeepNone.instance16, 
      /*  22 */ KeepFirst.instance14, 
      /*  23 */ KeepBoth.instance }, 
      /*  24 */ { KeepBothIfLess.instance12, 
      /*  25 */ MergeLessOrEqual.instance13, 
      /*  26 */ KeepIfNotLessFlipped.instance9, 
      /*  27 */ KeepMax.instance5, 
      /*  28 */ KeepGreaterElseSecond.instance2, 
      /*  29 */ KeepNone.instance16, 
      /*  30 */ KeepFirst.instance14, 
      /*  31 */ KeepBoth.instance }, 
      /*  32 */ { KeepBothIfLessCopy.instance20, 
      /*  33 */ KeepBothIfGreaterFlipped.instance22, 
      /*  34 */ KeepIfGreaterFlipped.instance19, 
      /*  35 */ KeepGreaterElseSecondFlipped.instance17, 
      /*  36 */ KeepMaxAlias.instance15, 
      /*  37 */ KeepNone.instance16, 
      /*  38 */ KeepFirst.instance14, 
      /*  39 */ KeepBoth.instance }, 
      /*  40 */ { KeepNoneAlias.instance25, 
      /*  41 */ KeepNoneAlias.instance25, 
      /*  42 */ KeepNoneAlias.instance25, 
      /*  43 */ KeepNoneAlias.instance25, 
      /*  44 */ KeepNoneAlias.instance25, 
      /*  45 */ KeepSecond.instance24, 
      /*  46 */ KeepNoneAlias.instance25, 
      /*  47 */ KeepBoth.instance }, 
      /*  48 */ { KeepSecond.instance24, 
      /*  49 */ KeepSecond.instance24, 
      /*  50 */ KeepSecond.instance24, 
      /*  51 */ KeepSecond.instance24, 
      /*  52 */ KeepSecond.instance24, 
      /*  53 */ KeepNone.instance16, 
      /*  54 */ KeepSecond.instance24, 
      /*  55 */ KeepBoth.instance }, 
      /*  56 */ { KeepBoth.instance, 
      /*  57 */ KeepBoth.instance, 
      /*  58 */ KeepBoth.instance, 
      /*  59 */ KeepBoth.instance, 
      /*  60 */ KeepBoth.instance, 
      /*  61 */ KeepBoth.instance, 
      /*  62 */ KeepBoth.instance, 
      /*  63 */ KeepBoth.instance } };
  
  /**
   * Orders conditions for sorting; the interface is untyped, so compare casts both arguments.
   */
  public static class NodeOrderComparator implements Comparator {
    private final QueryContext context;
    
    public NodeOrderComparator(QueryContext context) {
      this.context = context;
    }
    
    public int compareNodes(ComparisonCondition left, ComparisonCondition right) {
      // Identity check skips the reference comparison for the same object.
      if (left == right)
        return 0;
      // Ties on the column reference fall back to the type index difference, e.g. SMALLER (0)
      // against BIGGER (4) gives -4, so the less-than condition sorts first; the difference stays
      // within -7..7 and cannot overflow.
      int compareResult = left.getNode().getRef().compareTo(right.getNode().getRef(), context);
      return ((compareResult == 0) ? (left.getTypeIndex() - right.getTypeIndex()) : compareResult);
    }
    
    @Override
    public int compare(Object leftObj, Object rightObj) {
      // An argument that is not a ComparisonCondition throws ClassCastException here.
      ComparisonCondition left = (ComparisonCondition) leftObj;
      ComparisonCondition right = (ComparisonCondition) rightObj;
      return compareNodes(left, right);
    }
  }
  
  /**
   * Base of the stateless operators stored in dispatchTable; each subclass exposes one shared
   * instance.
   */
  public abstract static class ComparisonOperator {
    protected ComparisonOperator() {}
    
    public static ComparisonCondition[] combine(ComparisonCondition left, ComparisonCondition right, int comparisonMode, QueryContext context) throws Exception {
      // Integer.MIN_VALUE disables merging: neither accessor is resolved and both conditions come
      // back in their given order.
      if (comparisonMode == Integer.MIN_VALUE)
        return new ComparisonCondition[] { left, right }; 
      // Both accessors are resolved before the table lookup and so before any operator compares
      // them.
      left.getNode().resolve(comparisonMode, context);
      right.getNode().resolve(comparisonMode, context);
      // Row is the left type index and column the right one, i.e. entry row*8+col; e.g. left
      // SMALLER (0) with right EQUAL (2) picks KeepIfLessFlipped, which keeps only the right
      // condition when its accessor compares below the left, as with values 3 and 5, and returns
      // an empty array otherwise.
      return ComparisonCondition.dispatchTable[left.getTypeIndex()][right.getTypeIndex()]
          .select(left, right);
    }
    
    // Returns the conditions that remain when both conditions apply together; an empty array if they cannot both hold.
    protected abstract ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right);
  }
  
  /**
   * Maps the type to its dispatchTable row and column: 0 to 4 for the ordered comparisons from
   * SMALLER up to BIGGER, 5 for IS, 6 for IS_NOT and 7 for every other type, whose row and column
   * hold only KeepBoth.
   */
  public int getTypeIndex() {
    switch (comparisonType) {
      case SMALLER:
        return 0;
        
      case SMALLER_EQUAL:          
        return 1; 
        
      case EQUAL:
        return 2;
        
      case BIGGER_EQUAL:
        return 3; 
        
      case BIGGER:
        return 4;  
        
      case IS:
        return 5; 
        
      case IS_NOT:
        return 6;  
        
      default: 
        return 7;
    } 
  }
    
  /**
   * Returns both conditions in their given order; base of all operators here except KeepIfEqual,
   * and the entry for every pair involving type index 7.
   */
  public static class KeepBoth extends ComparisonOperator {
    /**
     * Shared instance placed in the table; operators hold no fields, so one instance serves every
     * lookup.
     */
    public static ComparisonOperator instance = new KeepBoth();

    protected KeepBoth() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return new ComparisonCondition[] { left, right };
    }
  }
  
  /**
   * Entry for two EQUAL conditions: keeps the left one when the accessors compare equal, otherwise
   * the result is empty.
   */
  public static class KeepIfEqual extends ComparisonOperator {
    public static ComparisonOperator instance = new KeepIfEqual();

    protected KeepIfEqual() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int relation = left.getNode().compareTo(right.getNode());
      if (relation == 0)
        return new ComparisonCondition[] { left }; 
      return new ComparisonCondition[0];
    }
  }
  
  /**
   * Entry for two BIGGER_EQUAL conditions: keeps the one whose accessor compares higher, the left
   * one on a tie.
   */
  public static class KeepMax extends KeepBoth {
    public static ComparisonOperator instance5 = new KeepMax();

    protected KeepMax() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int diff = left.getNode().compareTo(right.getNode());
      return new ComparisonCondition[] { (diff >= 0) ? left : right };
    }
  }
  
  /**
   * Entry for two SMALLER_EQUAL conditions: keeps the one whose accessor compares lower, the left
   * one on a tie.
   */
  public static class KeepMin extends KeepBoth {
    public static ComparisonOperator instance6 = new KeepMin();

    protected KeepMin() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int diff = left.getNode().compareTo(right.getNode());
      return new ComparisonCondition[] { (diff <= 0) ? left : right };
    }
  }
  
  /**
   * Same behaviour as KeepMax under its own instance; the entry for two BIGGER conditions.
   */
  public static class KeepMaxAlias extends KeepMax {
    public static ComparisonOperator instance15 = new KeepMaxAlias();

    protected KeepMaxAlias() {}
  }
  
  /**
   * Same behaviour as KeepMin under its own instance; the entry for two SMALLER conditions.
   */
  public static class KeepMinAlias extends KeepMin {
    public static ComparisonOperator instance7 = new KeepMinAlias();

    protected KeepMinAlias() {}
  }
    
  /**
   * Entry for EQUAL left and BIGGER_EQUAL right: the equality stays only if its accessor compares
   * at or above the bound, e.g. x = 5 with x >= 3 keeps x = 5, while with x >= 7 the result is
   * empty.
   */
  public static class KeepIfNotLess extends KeepBoth {
    public static ComparisonOperator instance8 = new KeepIfNotLess();

    protected KeepIfNotLess() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int diff = left.getNode().compareTo(right.getNode());
      if (diff >= 0)
        return new ComparisonCondition[] { left }; 
      return new ComparisonCondition[0];
    }
  }
  
  /**
   * Entry for EQUAL left and SMALLER_EQUAL right: keeps the equality when it compares at or below
   * the bound.
   */
  public static class KeepIfNotGreater extends KeepBoth {
    public static ComparisonOperator instance23 = new KeepIfNotGreater();

    protected KeepIfNotGreater() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int diff = left.getNode().compareTo(right.getNode());
      if (diff <= 0)
        return new ComparisonCondition[] { left }; 
      return new ComparisonCondition[0];
    }
  }
  
  /**
   * Entry for EQUAL left and BIGGER right: keeps the equality only when it compares strictly above
   * the bound; a tie gives an empty result.
   */
  public static class KeepIfGreater extends KeepBoth {
    public static ComparisonOperator instance18 = new KeepIfGreater();

    protected KeepIfGreater() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int diff = left.getNode().compareTo(right.getNode());
      if (diff > 0)
        return new ComparisonCondition[] { left }; 
      return new ComparisonCondition[0];
    }
  }
  
  /**
   * Entry for EQUAL left and SMALLER right: keeps the equality only when it compares strictly
   * below the bound.
   */
  public static class KeepIfLess extends KeepBoth {
    public static ComparisonOperator instance3 = new KeepIfLess();

    protected KeepIfLess() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int diff = left.getNode().compareTo(right.getNode());
      if (diff < 0)
        return new ComparisonCondition[] { left }; 
      return new ComparisonCondition[0];
    }
  }
  
  /**
   * Entry for BIGGER_EQUAL left and EQUAL right; swapping the arguments lets KeepIfNotLess test
   * the right equality against the left bound.
   */
  public static class KeepIfNotLessFlipped extends KeepIfNotLess {
    public static ComparisonOperator instance9 = new KeepIfNotLessFlipped();

    protected KeepIfNotLessFlipped() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return super.select(right, left);
    }
  }
  
  /**
   * Entry for BIGGER_EQUAL left and SMALLER_EQUAL right, as in x >= a with x <= b: equal bounds
   * collapse into one new EQUAL condition on the left accessor at ValuePropagation, a lower left
   * bound keeps both, and a higher one gives an empty result.
   */
  public static class MergeLessOrEqual extends KeepBoth {
    public static ComparisonOperator instance13 = new MergeLessOrEqual();

    protected MergeLessOrEqual() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int diff = left.getNode().compareTo(right.getNode());
      if (diff == 0) {
        ComparisonCondition newcondition = new ComparisonCondition(left.getNode(), ComparisonType.EQUAL, PropagationLevel.ValuePropagation);
        return new ComparisonCondition[] { newcondition };
      } 
      if (diff < 0)
        return new ComparisonCondition[] { left, right }; 
      return new ComparisonCondition[0];
    }
  }
  
  /**
   * Entry for BIGGER_EQUAL left and BIGGER right: keeps the left only when it compares strictly
   * higher; on a tie the strict BIGGER on the right is kept.
   */
  public static class KeepGreaterElseSecond extends KeepBoth {
    public static ComparisonOperator instance2 = new KeepGreaterElseSecond();

    protected KeepGreaterElseSecond() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int diff = left.getNode().compareTo(right.getNode());
      if (diff > 0)
        return new ComparisonCondition[] { left }; 
      return new ComparisonCondition[] { right };
    }
  }
  
  /**
   * Entry for BIGGER_EQUAL left and SMALLER right: both stay when the lower bound compares below
   * the upper one; a tie is empty as well because the upper bound is strict.
   */
  public static class KeepBothIfLess extends KeepBoth {
    public static ComparisonOperator instance12 = new KeepBothIfLess();

    protected KeepBothIfLess() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int diff = left.getNode().compareTo(right.getNode());
      if (diff < 0)
        return new ComparisonCondition[] { left, right }; 
      return new ComparisonCondition[0];
    }
  }
  
  /**
   * Entry for SMALLER_EQUAL left and EQUAL right: keeps the right equality when it compares at or
   * below the left bound.
   */
  public static class KeepIfNotGreaterFlipped extends KeepIfNotGreater {
    public static ComparisonOperator instance27 = new KeepIfNotGreaterFlipped();

    protected KeepIfNotGreaterFlipped() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return super.select(right, left);
    }
  }
  
  /**
   * Entry for SMALLER_EQUAL left and BIGGER_EQUAL right; the swap makes the right condition the
   * lower bound, so a new EQUAL is built on the right accessor and a kept pair comes back as
   * right, left.
   */
  public static class MergeLessOrEqualFlipped extends MergeLessOrEqual {
    public static ComparisonOperator instance26 = new MergeLessOrEqualFlipped();

    protected MergeLessOrEqualFlipped() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return super.select(right, left);
    }
  }
  
  /**
   * Entry for SMALLER_EQUAL left and BIGGER right: both stay only when the left bound compares
   * strictly above the right one.
   */
  public static class KeepBothIfGreater extends KeepBoth {
    public static ComparisonOperator instance21 = new KeepBothIfGreater();

    protected KeepBothIfGreater() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int diff = left.getNode().compareTo(right.getNode());
      if (diff > 0)
        return new ComparisonCondition[] { left, right }; 
      return new ComparisonCondition[0];
    }
  }
  
  /**
   * Entry for SMALLER_EQUAL left and SMALLER right: keeps the left only when it compares strictly
   * lower; on a tie the strict SMALLER on the right is kept.
   */
  public static class KeepLesserElseSecond extends KeepBoth {
    public static ComparisonOperator instance10 = new KeepLesserElseSecond();

    protected KeepLesserElseSecond() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int diff = left.getNode().compareTo(right.getNode());
      return new ComparisonCondition[] { (diff < 0) ? left : right };
    }
  }
  
  /**
   * Entry for BIGGER left and EQUAL right: keeps the right equality when it compares strictly
   * above the left bound.
   */
  public static class KeepIfGreaterFlipped extends KeepIfGreater {
    public static ComparisonOperator instance19 = new KeepIfGreaterFlipped();

    protected KeepIfGreaterFlipped() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return super.select(right, left);
    }
  }
  
  /**
   * Entry for BIGGER left and BIGGER_EQUAL right: keeps the right when it compares strictly
   * higher, otherwise the strict left bound.
   */
  public static class KeepGreaterElseSecondFlipped extends KeepGreaterElseSecond {
    public static ComparisonOperator instance17 = new KeepGreaterElseSecondFlipped();

    protected KeepGreaterElseSecondFlipped() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return super.select(right, left);
    }
  }
  
  /**
   * Entry for BIGGER left and SMALLER_EQUAL right: both stay, returned as right then left, when
   * the right bound compares strictly above the left.
   */
  public static class KeepBothIfGreaterFlipped extends KeepBothIfGreater {
    public static ComparisonOperator instance22 = new KeepBothIfGreaterFlipped();

    protected KeepBothIfGreaterFlipped() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return super.select(right, left);
    }
  }
  
  /**
   * Entry for BIGGER left and SMALLER right; same test as KeepBothIfLess, both stay only when the
   * left compares strictly below the right.
   */
  public static class KeepBothIfLessCopy extends KeepBoth {
    public static ComparisonOperator instance20 = new KeepBothIfLessCopy();

    protected KeepBothIfLessCopy() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      int diff = left.getNode().compareTo(right.getNode());
      if (diff < 0)
        return new ComparisonCondition[] { left, right }; 
      return new ComparisonCondition[0];
    }
  }
  
  /**
   * Entry for SMALLER left and EQUAL right: keeps the right equality when it compares strictly
   * below the left bound.
   */
  public static class KeepIfLessFlipped extends KeepIfLess {
    public static ComparisonOperator instance4 = new KeepIfLessFlipped();

    protected KeepIfLessFlipped() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return super.select(right, left);
    }
  }
  
  /**
   * Entry for SMALLER left and BIGGER_EQUAL right: both stay, right first, when the right compares
   * strictly below the left.
   */
  public static class KeepBothIfLessFlipped extends KeepBothIfLess {
    public static ComparisonOperator instance29 = new KeepBothIfLessFlipped();

    protected KeepBothIfLessFlipped() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return super.select(right, left);
    }
  }
  
  /**
   * Entry for SMALLER left and SMALLER_EQUAL right: keeps the right only when it compares strictly
   * lower, otherwise the strict left bound.
   */
  public static class KeepLesserElseSecondFlipped extends KeepLesserElseSecond {
    public static ComparisonOperator instance11 = new KeepLesserElseSecondFlipped();

    protected KeepLesserElseSecondFlipped() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return super.select(right, left);
    }
  }
  
  /**
   * Entry for SMALLER left and BIGGER right: both stay, right first, when the right compares
   * strictly below the left.
   */
  public static class KeepBothIfLessBFlipped extends KeepBothIfLessCopy {
    public static ComparisonOperator instance28 = new KeepBothIfLessBFlipped();

    protected KeepBothIfLessBFlipped() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return super.select(right, left);
    }
  }
  
  /**
   * Returns an empty array without comparing; used where an ordered comparison (left index 0 to 4)
   * meets IS on the right, and where IS_NOT meets IS.
   */
  public static class KeepNone extends KeepBoth {
    public static ComparisonOperator instance16 = new KeepNone();

    protected KeepNone() {}
    
    @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return new ComparisonCondition[0];
    }
  }
  
  /**
   * Same empty result as KeepNone; used in the IS row for every right type except IS and index 7.
   */
  public static class KeepNoneAlias extends KeepNone {
    public static ComparisonOperator instance25 = new KeepNoneAlias();

    protected KeepNoneAlias() {}
  }
  
  /**
   * Keeps only the left condition; used where an ordered comparison meets IS_NOT on the right.
   */
  public static class KeepFirst extends KeepBoth {
    public static ComparisonOperator instance14 = new KeepFirst();

    protected KeepFirst() {}
    
     @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return new ComparisonCondition[] { left };
    }
  }
  
  /**
   * Keeps only the right condition; used for IS with IS, and in the IS_NOT row for every right
   * type except IS and index 7.
   */
  public static class KeepSecond extends KeepBoth {
    public static ComparisonOperator instance24 = new KeepSecond();

    protected KeepSecond() {}
    
     @Override
    protected ComparisonCondition[] select(ComparisonCondition left, ComparisonCondition right) {
      return new ComparisonCondition[] { right };
    }
  }
}
