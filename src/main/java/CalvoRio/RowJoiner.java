package CalvoRio;

import cdata.sql.JoinType;

import java.util.List;

/**
 * One step of a join of two sides' rows: a left row and a right row are combined side by side
 * (the left side's columns first, NULLs for a missing side), the pair is kept when the join's
 * condition is TRUE for the combined row, and an outer join keeps an unmatched left row with NULLs
 * on the right.
 */
public class RowJoiner {
  protected final JoinContext context;
  private JoinType joinType = JoinType.INNER;
  private JoinCondition condition;
  private int leftWidth;
  private int rightWidth;

  public RowJoiner(JoinContext context) {
    this.context = context;
  }

  /**
   * The join the rows go through: its type, its ON condition (null keeps every pair) and the
   * number of columns of each side's rows.
   */
  public void setJoin(JoinType joinType, JoinCondition condition, int leftWidth, int rightWidth) {
    this.joinType = joinType;
    this.condition = condition;
    this.leftWidth = leftWidth;
    this.rightWidth = rightWidth;
  }

  public JoinType getJoinType() {
    return joinType;
  }

  /**
   * The left row combined with the right row r1 when the condition is TRUE for them, else null.
   * r2 is the right row that follows r1 on its side (null at the end); a plain pairwise join does
   * not read it.
   */
  protected RowBuffer joinRows(RowBuffer l, RowBuffer r1, RowBuffer r2) throws Exception {
    RowBuffer row = combineRows(l, r1);
    return condition == null || Outcome.TRUE.equals(condition.evaluate(row)) ? row : null;
  }

  /**
   * The two rows side by side; a null row gives NULLs for its side.
   */
  protected RowBuffer combineRows(RowBuffer left, RowBuffer right) {
    RowBuffer row = new RowBuffer(leftWidth + rightWidth);
    for (int i = 0; i < leftWidth; i++)
      row.add(left == null || i >= left.size() ? null : left.getValue(i));
    for (int i = 0; i < rightWidth; i++)
      row.add(right == null || i >= right.size() ? null : right.getValue(i));
    return row;
  }

  /**
   * Adds the rows a left row r that matched nothing still gives: r with NULLs on the right for a
   * LEFT or FULL join.
   */
  public void addOuterRows(RowBuffer r, List<RowBuffer> buf) throws Exception {
    if (joinType == JoinType.LEFT || joinType == JoinType.FULL)
      buf.add(combineRows(r, null));
  }
}
