/*
 * Builds a MasterKeyMergeJoin over master key t.id, gives it a LEFT join whose predicate is forced
 * FALSE and a plan for u binding u.tid to t.id, then checks which row pairs joinRows accepts and
 * what addOuterRows adds. The second test shows buildMasterJoin failing when a master key has no
 * condition in the plan.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cdata.sql.ComparisonType;
import cdata.sql.JoinType;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * t LEFT JOIN u, whose key plan for u holds u.tid = t.id, with t.id the master key: a pair the
 * join's own condition rejects is still emitted when the master keys match.
 */
class MasterKeyMergeJoinTest {
   private final QueryContext ctx = new QueryContext(null);
   private final SqlTable t = SqlTable.createBuilder("t").build();
   private final SqlTable u = SqlTable.createBuilder("u").build();

   /**
    * Makes a RowBuffer holding the given values in order; values reads them back.
    */
   private static RowBuffer row(Object... values) {
      RowBuffer row = new RowBuffer();
      for (Object value : values)
         row.add(value);
      return row;
   }

   /**
    * Plan for u keyed on tid with a single Optimized EQUAL to t.id, which is read from position 0
    * of t's row.
    */
   private PlanNode planOfU(GeneralColumnNode tid) {
      GeneralColumnNode id = new GeneralColumnNode("id", t);
      id.setIndex(0);
      ConditionItemList items = new ConditionItemList();
      items.add(new ConditionItem(new ColumnAccessor(id, ctx.getTableNames()), ComparisonType.EQUAL, PropagationLevel.Optimized));
      ColumnAccessor key = new ColumnAccessor(tid, ctx.getTableNames());
      return new PlanNode(key, new ConditionEvaluator(key, items), ctx);
   }

   @Test
   void keepsLeftRowsTheMasterKeysMatch() throws Exception {
      GeneralColumnNode tid = new GeneralColumnNode("tid", u);
      // tid is read from position 0 of u's row.
      tid.setIndex(0);
      MasterKeyMergeJoin join = new MasterKeyMergeJoin(List.of(new GeneralColumnNode("id", t)), ctx);
      PredicateNode never = new PredicateNode(new SqlCriteria(new SqlGeneralColumn(t, "id"), ComparisonType.EQUAL, new SqlGeneralColumn(u, "tid")), null, null, false);
      // With the outcome forced FALSE the join's own condition rejects every pair, so only a
      // master-key match can produce a row.
      never.setOutcome(Outcome.FALSE);
      join.setJoin(JoinType.LEFT, never, 1, 1);
      join.buildMasterJoin(planOfU(tid), 1);

      // t.id 1 equals u.tid 1, so the pair is kept; the joined row holds t's 1 followed by null.
      assertEquals(Arrays.asList(1, null), values(join.joinRows(row(1), row(1), null)));
      // 1 against 2 is no match, so no row.
      assertNull(join.joinRows(row(1), row(2), null));
      List<RowBuffer> outer = new ArrayList<>();
      // The LEFT join keeps t's row 3 as one outer row.
      join.addOuterRows(row(3), outer);
      assertEquals(1, outer.size());
   }

   @Test
   void failsWhenAMasterKeyHasNoCondition() throws Exception {
      GeneralColumnNode tid = new GeneralColumnNode("tid", u);
      // other has no condition in u's plan, so buildMasterJoin throws before any row is joined.
      MasterKeyMergeJoin join = new MasterKeyMergeJoin(List.of(new GeneralColumnNode("id", t), new GeneralColumnNode("other", t)), ctx);
      Exception e = assertThrows(Exception.class, () -> join.buildMasterJoin(planOfU(tid), 1));
      assertEquals("Master keys cannot be joined by merge join", e.getMessage());
   }

   private static List<Object> values(RowBuffer row) {
      List<Object> values = new ArrayList<>();
      for (int i = 0; i < row.size(); i++)
         values.add(row.getValue(i));
      return values;
   }
}
