/*
 * Models one comparison predicate and can fold it to a constant. getOperatorAsString renders the
 * operator as SQL text, isEvaluatable checks that the operator is one it can compute and both
 * sides are constant, and evaluate then compares the two values. Other operators, such as NOT_IN,
 * DISTINCT_FROM and CUSTOM, stay unevaluated and give null.
 */
package cdata.sql;

import java.math.BigDecimal;

/**
 * A comparison: left operator [right] [ESCAPE escape]. An IN list is a SqlExpressionList on the
 * right; TRUE and FALSE are constant criteria without sides.
 */
public class SqlCriteria extends SqlConditionNode {
   /**
    * Shared instance with no sides; evaluate returns FALSE without touching left or right.
    */
   public static final SqlCriteria FALSE_CRITERIA = new SqlCriteria(null, ComparisonType.FALSE, null);

   private final SqlExpression left;
   private final ComparisonType operator;
   /**
    * Operator text that getOperatorAsString returns only when the operator is CUSTOM.
    */
   private final String customOp;
   private final SqlExpression right;
   /**
    * Optional ESCAPE expression; evaluate does not use it.
    */
   private final SqlExpression escape;

   public SqlCriteria(SqlExpression left, ComparisonType operator, SqlExpression right) {
      this(left, operator, null, right, null);
   }

   public SqlCriteria(SqlExpression left, ComparisonType operator, String customOp, SqlExpression right) {
      this(left, operator, customOp, right, null);
   }

   public SqlCriteria(SqlExpression left, String customOp, SqlExpression right) {
      this(left, ComparisonType.CUSTOM, customOp, right, null);
   }

   public SqlCriteria(SqlExpression left, ComparisonType operator, String customOp, SqlExpression right, SqlExpression escape) {
      this.left = left;
      this.operator = operator;
      this.customOp = customOp;
      this.right = right;
      this.escape = escape;
   }

   public SqlExpression getLeft() {
      return left;
   }

   public SqlExpression getRight() {
      return right;
   }

   public ComparisonType getOperator() {
      return operator;
   }

   public String getCustomOp() {
      return customOp;
   }

   public SqlExpression getEscape() {
      return escape;
   }

   public String getOperatorAsString() {
      switch (operator) {
         case EQUAL: return "=";
         case BIGGER_EQUAL: return ">=";
         case BIGGER: return ">";
         case SMALLER_EQUAL: return "<=";
         case SMALLER: return "<";
         case NOT_EQUAL: return "<>";
         case IS_NOT: return "IS NOT";
         case NOT_IN: return "NOT IN";
         case DISTINCT_FROM: return "IS DISTINCT FROM";
         case NOT_DISTINCT_FROM: return "IS NOT DISTINCT FROM";
         case CUSTOM: return customOp;
         case NONE: return "";
         // Any other operator is rendered by its enum name, so IS becomes IS and TRUE becomes
         // TRUE.
         default: return operator.name();
      }
   }

   @Override
   public boolean isEvaluatable() {
      switch (operator) {
         case TRUE:
         case FALSE:
            return true;
         case EQUAL:
         case BIGGER_EQUAL:
         case BIGGER:
         case SMALLER_EQUAL:
         case SMALLER:
         case NOT_EQUAL:
         case IS:
         case IS_NOT:
            // Both sides must be constant; the null check on right covers criteria built without a
            // right side.
            return left.isEvaluatable() && right != null && right.isEvaluatable();
         default:
            return false;
      }
   }

   /**
    * TRUE, FALSE, IS [NOT] NULL and the comparisons of constants. Numbers compare by value and
    * other values by their text; a comparison with NULL gives NULL.
    */
   @Override
   public SqlValue evaluate() {
      if (operator == ComparisonType.TRUE || operator == ComparisonType.FALSE) {
         return bool(operator == ComparisonType.TRUE);
      }
      // Past TRUE and FALSE, this guard ensures both sides exist and are constant before they are
      // evaluated.
      if (!isEvaluatable()) {
         return null;
      }
      SqlValue l = left.evaluate();
      SqlValue r = right.evaluate();
      if (operator == ComparisonType.IS || operator == ComparisonType.IS_NOT) {
         // IS treats two NULLs as equal: NULL IS NULL is TRUE and 1 IS NULL is FALSE; two non-null
         // values go through compare.
         boolean same = l.isNull() || r.isNull() ? l.isNull() == r.isNull() : compare(l, r) == 0;
         return bool(same == (operator == ComparisonType.IS));
      }
      // Any other comparison with a NULL side yields SQL NULL, e.g. 1 = NULL.
      if (l.isNull() || r.isNull()) {
         return SqlValue.getNullValueInstance();
      }
      int c = compare(l, r);
      switch (operator) {
         case EQUAL: return bool(c == 0);
         case NOT_EQUAL: return bool(c != 0);
         case BIGGER: return bool(c > 0);
         case BIGGER_EQUAL: return bool(c >= 0);
         case SMALLER: return bool(c < 0);
         // Only SMALLER_EQUAL reaches the default, since isEvaluatable admits no other operator
         // here.
         default: return bool(c <= 0);
      }
   }

   private static int compare(SqlValue l, SqlValue r) {
      String a = l.getValueAsString("");
      String b = r.getValueAsString("");
      // Two NUMBER values compare by BigDecimal value, so 2.0 equals 2 and 10 exceeds 9; trim
      // drops padding, and text that is not a number throws NumberFormatException.
      if (l.getValueType() == SqlValueType.NUMBER && r.getValueType() == SqlValueType.NUMBER) {
         return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
      }
      // Other type pairs compare as text, case-sensitively and by UTF-16 code units, so '10' sorts
      // before '9'.
      return a.compareTo(b);
   }

   @Override
   protected Object[] parts() {
      return new Object[] {left, operator, customOp, right, escape};
   }

   @Override
   public Object clone() {
      return new SqlCriteria(copy(left), operator, customOp, copy(right), copy(escape));
   }
}
