/*
 * Rejects uses of columns that SqlColumnUtils.isAnalyticDimension flags and that were not declared
 * through registerColumns, in places the planner's operation lists cover, by throwing a
 * SqlColumnUtils error. Callers register declared columns and record, per filter node, the column
 * references found in it with putCriteria. Only then do they call validate, which checks every
 * recorded reference and afterwards the HAVING and ORDER BY item lists. Columns are matched by a
 * lowercased key of table name plus column name. Some root-level WHERE references are switched to
 * client-side evaluation instead of being rejected.
 */
package CalvoRio;

import cdata.sql.OperationRank;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlOverClause;
import cdata.sql.SqlTable;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class ColumnUsageValidator {
   private final QueryContext context;
   private final HashSet<String> declaredKeys;
   private final HashMap<FilterNode, List<ColumnRef>> criteriaByItem;
   private final ConnectionSettings schema;
   private final QueryPushdownPlanner ruleSet;

   public ColumnUsageValidator(QueryContext context) {
      this.context = context;
      this.schema = this.context.getSettings();
      this.ruleSet = this.context.getPlanner();
      this.declaredKeys = new HashSet();
      this.criteriaByItem = new HashMap();
   }

   /**
    * The inner loop skips references whose expression is not a SqlColumn, so only plain column
    * references are registered.
    */
   public void registerColumns(List<ColumnRef> columns) {
      Iterator iterator = columns.iterator();

      while(true) {
         ColumnRef ref;
         do {
            if (!iterator.hasNext()) {
               return;
            }

            ref = (ColumnRef)iterator.next();
         } while(!(ref.getExpression() instanceof SqlColumn));

         this.declaredKeys.add(columnKey(ref));
      }
   }

   /**
    * The names are joined with no separator, so table "ab" with column "c" and table "a" with
    * column "bc" share the key "abc".
    */
   private static String columnKey(ColumnRef ref) {
      return (ref.getTable().getName() + ref.getColumnName()).toLowerCase();
   }

   public void putCriteria(FilterNode item, List<ColumnRef> refs) {
      this.criteriaByItem.put(item, refs);
   }

   /**
    * For each flagged column, the first branch whose type test matches decides: subquery
    * reference, function argument, filter reference, then GROUP BY. A reference that enters a
    * branch and passes its scope check is not tested by the later branches.
    */
   public void validate(List<FilterNode> havingItems, List<FilterNode> orderItems) throws Exception {
      Enumeration items = StringUtil2.enumerateKeys(this.criteriaByItem);

      while(items.hasMoreElements()) {
         FilterNode item = (FilterNode)items.nextElement();

         for (ColumnRef ref : this.criteriaByItem.get(item)) {
            SqlExpression column = ref.getExpression();
            if (column instanceof SqlColumn) {
               SqlTable table = resolveTable(ref);
               // Registered columns and columns that are not analytic dimensions pass without any
               // further check.
               if (this.isUnreferenced(ref, table, this.schema)) {
                  if (ref instanceof SubQueryNode) {
                     // A subquery reference fails when it, an ancestor, or a direct expression of
                     // either lies in the planner's subquery operations.
                     if (this.isCriteriaInScope(ref, this.ruleSet.getSubqueryOperations())) {
                        throw SqlColumnUtils.correlatedSubqueryError(table, (SqlColumn)column);
                     }
                  } else if (item instanceof FunctionNode && ref.isFunctionArgument()) {
                     // Only function items that sit in the select-list operations are rejected,
                     // and the message names the window clause that holds the column.
                     if (item.isContainedIn(this.ruleSet.getOperations(OperationRank.SelectListItem))) {
                        String clause = this.windowClauseName(column, (FunctionNode)item);
                        throw SqlColumnUtils.analyticDimensionClauseError(table, (SqlColumn)column, clause);
                     }
                  } else if (ref.isInFilter() && !ref.isClientSide()) {
                     if (ref.isInJoinCondition()) {
                        throw SqlColumnUtils.analyticDimensionClauseError(table, (SqlColumn)column, "JOIN condition");
                     }

                     // References not at root level are neither rejected nor marked client-side by
                     // this branch.
                     if (isRootLevel(ref)) {
                        if (this.isRightSideInScope(ref, this.ruleSet.getOperations(OperationRank.Where))) {
                           throw SqlColumnUtils.analyticDimensionError(table, (SqlColumn)column, OperationRank.Where);
                        }

                        // A root-level WHERE reference whose scope check found no WHERE operation
                        // is marked client-side rather than rejected.
                        ref.setClientSide(true);
                     }
                  } else if (ref.isInGroupBy() && ref.isContainedIn(this.ruleSet.getOperations(OperationRank.Grouping))) {
                     throw SqlColumnUtils.analyticDimensionError(table, (SqlColumn)column, OperationRank.Grouping);
                  }
               }
            }
         }
      }

      // HAVING and ORDER BY run after the recorded criteria, so an earlier throw skips them.
      this.validateClauseList(havingItems, OperationRank.Having);
      this.validateClauseList(orderItems, OperationRank.OrderBy);
   }

   /**
    * Only items that appear in the planner's list for this rank are checked, and any flagged
    * column inside them is rejected with that rank named.
    */
   private void validateClauseList(List<FilterNode> items, OperationRank key) throws Exception {
      List<Object> operations = this.ruleSet.getOperations(key);

      for (FilterNode item : items) {
         if (!item.isContainedIn(operations)) {
            continue;
         }

         for (ColumnRef ref : ColumnRefCollector.collect(item)) {
            SqlExpression column = ref.getExpression();
            if (column instanceof SqlColumn) {
               SqlTable table = resolveTable(ref);
               if (this.isUnreferenced(ref, table, this.schema)) {
                  throw SqlColumnUtils.analyticDimensionError(table, (SqlColumn)column, key);
               }
            }
         }
      }
   }

   /**
    * A reference whose parent is a subquery node resolves against the subquery's source table
    * instead of its own table.
    */
   private static SqlTable resolveTable(ColumnRef ref) {
      FilterNode owner = ref.getParent();
      if (owner instanceof SubQueryNode) {
         return ((SubQueryNode)owner).getSourceTable();
      } else {
         return ref.getTable();
      }
   }

   /**
    * Matching is by object identity, so the column must be the very expression held in the OVER
    * clause; ORDER BY is searched before PARTITION BY.
    */
   private String windowClauseName(SqlExpression column, FunctionNode item) {
      SqlOverClause over = item.getFormula().getOverClause();
      if (over != null) {
         for (SqlOrderSpec spec : over.getOrderClause()) {
            if (spec.getExpr() == column) {
               return "Window function ORDER BY";
            }
         }

         for (SqlExpression expr : over.getPartitionClause()) {
            if (expr == column) {
               return "Window function PARTITION BY";
            }
         }
      }

      return "Window function";
   }

   private boolean isUnreferenced(ColumnRef ref, SqlTable table, ConnectionSettings schema) {
      // Builds the same key as columnKey, but from the resolved table, which for subquery-owned
      // references can differ from ref.getTable().
      String key = (table.getName() + ref.getColumnName()).toLowerCase();
      return !this.declaredKeys.contains(key) && SqlColumnUtils.isAnalyticDimension(ref.getColumnName(), table, schema);
   }

   /**
    * Walks from the reference up through its parents, testing each node and its direct expressions
    * and returning true at the first match. A null operation list means nothing is in scope.
    */
   private boolean isCriteriaInScope(ColumnRef ref, List<Object> operations) {
      if (operations == null) {
         return false;
      } else {
         FilterNode owner = ref;

         do {
            if (owner.isContainedIn(operations)) {
               return true;
            }

            List<ExpressionNode> expressions = owner.getExpressions();
            if (expressions != null) {
               Iterator iterator = expressions.iterator();

               while(iterator.hasNext()) {
                  ExpressionNode expr = (ExpressionNode)iterator.next();
                  if (expr.isContainedIn(operations)) {
                     return true;
                  }
               }
            }

            owner = owner.getParent();
         } while(owner != null);

         return false;
      }
   }

   /**
    * Like isCriteriaInScope, but the walk stops at the first LogicalNode ancestor without testing
    * it. When the planner holds pushed criteria, a matching CriteriaNode whose right expression is
    * identical to the right side of a pushed SqlCriteria key is skipped and the search goes on.
    */
   private boolean isRightSideInScope(ColumnRef ref, List<Object> operations) {
      if (operations == null) {
         return false;
      } else {
         FilterNode owner = ref;

         do {
            if (owner.isContainedIn(operations)) {
               return true;
            }

            List<ExpressionNode> expressions = owner.getExpressions();
            if (expressions != null) {
               for (ExpressionNode expr : expressions) {
                  if (expr.isContainedIn(operations)) {
                     if (expr instanceof CriteriaNode) {
                        Hashtable columns = this.context.getPlanner().getPushedCriteria();
                        boolean restrictEnabled = columns != null && columns.size() > 0;
                        SqlExpression right = ((CriteriaNode)expr).getRightExpression();
                        if (restrictEnabled) {
                           boolean matched = false;
                           // Keys that are not SqlCriteria never match, and right sides are
                           // compared by identity.
                           for (Object key : columns.keySet()) {
                              if (key instanceof SqlCriteria && ((SqlCriteria)key).getRight() == right) {
                                 matched = true;
                                 break;
                              }
                           }

                           // criteria already handled elsewhere do not count as in scope
                           if (matched) {
                              continue;
                           }

                           return true;
                        }
                     }

                     return true;
                  }
               }
            }

            owner = owner.getParent();
         } while(owner != null && !(owner instanceof LogicalNode));

         return false;
      }
   }

   /**
    * True when the reference sits directly under a predicate that is the root or has only
    * LogicalNode ancestors. A predicate under AND under the root counts as root level; a predicate
    * whose parent is any other node type does not.
    */
   private static boolean isRootLevel(ColumnRef ref) {
      if (!(ref.getParent() instanceof PredicateNode)) {
         return false;
      } else {
         FilterNode owner = ref.getParent();

         FilterNode parent;
         do {
            parent = owner.getParent();
            if (parent == null) {
               return true;
            }

            owner = parent;
         } while(parent instanceof LogicalNode);

         return false;
      }
   }
}
