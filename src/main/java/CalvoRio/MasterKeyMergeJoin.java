/*
 * Builds and applies an extra equality condition that ties a join's master key columns to the
 * matching columns of the other side, so rows that the base joiner leaves unmatched can still be
 * emitted as outer rows. buildMasterJoin must run first: it scans a plan node's equality
 * conditions, keeps those on master key columns, and ANDs them into masterCondition. joinRows and
 * addOuterRows then use that condition, and the join type, to decide which side to keep and which
 * to pad with nulls.
 */
package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.JoinType;
import cdata.sql.SqlCondition;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlLogicalOperator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class MasterKeyMergeJoin extends RowJoiner
{
  /**
   * Null until buildMasterJoin succeeds, and reset to null whenever that method rejects the keys.
   */
  private JoinCondition masterCondition;
  /**
   * Every key in this list must be matched by at least one equality condition, or buildMasterJoin
   * fails.
   */
  private List<ColumnRef> masterKeys;

  MasterKeyMergeJoin(List<ColumnRef> masterKeys, JoinContext ctx)
  {
    super(ctx);
    this.masterKeys = masterKeys;
  }

  /**
   * Builds a left-deep AND tree. For conditions A, B and C passed in turn, the results are A, then
   * AND(A,B), then AND(AND(A,B),C). A null first argument returns the second one unchanged.
   */
  private JoinCondition combineConditions(JoinCondition c1, JoinCondition c2) {
    if (c1 == null) {
      return c2;
    }
    SqlCondition cond = new SqlCondition(c1.getExpression(), SqlLogicalOperator.And, c2.getExpression());
    LogicalNode node = new LogicalNode(cond, null, null, false);
    node.setLeft((ExpressionNode) c1);
    node.setRight((ExpressionNode) c2);
    return node;
  }

  /**
   * Only a TRUE result counts as a match. Any other FilterResult, or a missing condition, returns
   * false.
   */
  private boolean matchesMasterKey(RowBuffer buf) throws Exception {
    return (masterCondition != null) && (masterCondition.evaluate(buf).equals(Outcome.TRUE));
  }

  /**
   * For each column in node1, makes a copy whose index is shifted by offset, so it addresses that
   * column in the combined row. Each EQUAL comparison on a master key then yields "key = shifted
   * column". Keys match on name and table alias, ignoring case and allowing nulls. The build fails
   * unless every master key was matched at least once.
   */
  void buildMasterJoin(PlanNode node1, int offset) throws Exception {
    HashSet<ColumnRef> visited = null;
    try
    {
      if (node1 != null) {
        visited = new HashSet<>();
        JoinCondition cond = null;
        for (ColumnAccessor col1 : node1.keySet()) {
          ConditionEvaluator evaluator = node1.get(col1);
          ColumnRef col2 = col1.getColumn().copy();
          // With offset 3, a column at index 1 becomes index 4 in the combined row.
          col2.setIndex(col2.getIndex() + offset);
          Iterator lists = evaluator.iterator();
          // only the first condition list is matched against the master keys
          if (lists.hasNext()) {
            for (ComparisonCondition cg1 : (ConditionItemList)lists.next()) {
              // Other comparison types cannot pin a master key to one value, so they are skipped.
              if (cg1.getComparisonType() != ComparisonType.EQUAL)
                continue;
              for (ColumnRef k2 : masterKeys) {
                ColumnRef k1 = cg1.getNode().getColumn();

                if ((!SqlColumnUtils.equalsIgnoreCaseNullSafe(k1.getName(), k2.getName())) || (!SqlColumnUtils.equalsIgnoreCaseNullSafe(k1.getTable().getAlias(), k2.getTable().getAlias()))) {
                  continue;
                }
                // Records the key as covered. The final size check against masterKeys depends on
                // this set.
                visited.add(k2);

                ColumnRef mK = k1.copy();
                SqlCriteria criteria = new SqlCriteria(mK.getExpression(), ComparisonType.EQUAL, col2.getExpression());
                PredicateNode crit = new PredicateNode(criteria, null, null, false);
                crit.setLeft(mK);
                crit.setRight(col2);
                crit.bind(node1.getScope());
                cond = combineConditions(cond, crit);
              }
            }
          }
        }
        masterCondition = cond;
      }
    }
    catch (Throwable ex) {
      // When a failure leaves the keys uncovered or the condition missing, the general merge-join
      // error replaces the original exception. Otherwise the original exception is rethrown.
      if ((visited == null) || (visited.size() != masterKeys.size()) || (masterCondition == null))
      {
        masterCondition = null;
        throw new Exception("Master keys cannot be joined by merge join");
      }
      throw ex;
    }

    if ((visited == null) || (visited.size() != masterKeys.size()) || (masterCondition == null))
    {
      masterCondition = null;
      throw new Exception("Master keys cannot be joined by merge join");
    }
  }

  @Override
  protected RowBuffer joinRows(RowBuffer l, RowBuffer r1, RowBuffer r2)
    throws Exception
  {
    // A row produced by the base joiner always takes priority. The master key check only applies
    // to rows the base joiner did not match.
    RowBuffer ret = super.joinRows(l, r1, r2);

    if (ret != null) {
      return ret;
    }
    // The check runs on the left row combined with r1. r2 does not take part in this fallback.
    if (!matchesMasterKey(combineRows(l, r1))) {
      return null;
    }
    if (getJoinType() == JoinType.LEFT) {
      return combineRows(l, null);
    }

    return combineRows(null, r1);
  }

  @Override
  public void addOuterRows(RowBuffer r, List<RowBuffer> buf) throws Exception {
    super.addOuterRows(r, buf);

    // Runs only when the base class added nothing. Then a LEFT join still yields the row r with a
    // null right side.
    if ((buf.size() == 0) && (getJoinType() == JoinType.LEFT))
      buf.add(combineRows(r, null));
  }
}
