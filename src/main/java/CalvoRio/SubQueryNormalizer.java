/*
 * Rewrites IN and EXISTS subquery predicates in a SELECT's WHERE clause into joins on the base
 * table, with the subquery's own criteria taking the predicate's place. normalize handles union
 * branches separately, then hands normalizeNode one-element arrays for the base table, the
 * criteria and the limit/offset, which it fills in while recursing through compound and NOT
 * conditions. The starting join type is inner or left semi depending on the options, NOT switches
 * a semi join to left anti, and single-key metadata can upgrade a semi join to inner. A subquery
 * that fails the shape checks raises a normalization error instead of staying in place.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ComparisonType;
import cdata.sql.ErrorRecord;
import cdata.sql.ErrorSource;
import cdata.sql.IDataMetadata;
import cdata.sql.JoinType;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionExists;
import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlConditionNot;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

final class SubQueryNormalizer extends SqlTransformer {

  /**
   * Join type for top-level predicates; NOT subtrees are normalized with LEFT_ANTI instead.
   */
  private final JoinType joinType;
  private final NormalizationOptions options;
  private final TableAliaser tableAliaser = new TableAliaser();

  public SubQueryNormalizer(NormalizationOptions options, SqlTransformer parent, List<Exception> errors) {
    super(parent, errors);
    // Only the two semi/anti options start from a semi join; every other option, including
    // CriteriaWithSubQuery, joins subqueries as inner joins.
    if (options != NormalizationOptions.SemiAntiJoinIN && options != NormalizationOptions.SemiAntiJoinEXISTS) {
      this.joinType = JoinType.INNER;
    } else {
      this.joinType = JoinType.LEFT_SEMI;
    }
    this.options = options;
  }

  @Override
  public void normalize(SqlStatement sq, IDataMetadata metadata, RewriteContext context) throws Exception {
    // Non-query statements are left untouched, and each branch of a union is normalized as a full
    // statement of its own.
    if (!(sq instanceof SqlQueryStatement)) return;

    if (sq instanceof SqlSelectUnionStatement) {
      normalize(((SqlSelectUnionStatement) sq).getLeft(), metadata, context);
      normalize(((SqlSelectUnionStatement) sq).getRight(), metadata, context);
      return;
    }

    // Statements flagged as unsupported here are returned unchanged rather than raising an error.
    if (ExpressionWalker.isUnsupported(sq, context)) return;

    StatementRewriter rewriter = new StatementRewriter(this, errors, metadata, context);
    rewriter.modifyColumns(sq);

    SqlSelectStatement ss = (SqlSelectStatement) sq;
    SqlCollection ss_cols_coll = ss.getColumns();
    SqlConditionNode stmt_criteria = ss.getCriteria();
    SqlTable base_table = ss.getTable();
    if (base_table == null) return;
    SqlCollection tables_from_ss = ss.getTables();

    // One-element arrays act as out-parameters: normalizeNode replaces slot 0 with the rebuilt
    // base table and the new criteria, and fills limitAndOffsets as {limit, offset}.
    SqlTable[] tables = new SqlTable[] {base_table};
    SqlConditionNode[] nodes = new SqlConditionNode[] {stmt_criteria};
    SqlExpression[] limitAndOffsets = new SqlExpression[] {null, null};
    normalizeNode(ss_cols_coll, tables, nodes, joinType, limitAndOffsets, metadata, context);
    base_table = tables[0];
    stmt_criteria = nodes[0];

    if (stmt_criteria != ss.getCriteria() ) {
      // The base table may have been aliased
      String baseTableAlias = base_table.getAlias(); 
      stmt_criteria = (SqlConditionNode) ExpressionWalker.rewrite(stmt_criteria, null,
          tableAliaser.alias(SqlTable.createBuilder(baseTableAlias).build()));
    }
    
    // Slot 0 of the table list is replaced by the rebuilt base table, which carries the joins
    // added by normalizeNode.
    tables_from_ss.set(0, base_table);
    ss.setTables(tables_from_ss);
    ss.setCriteria(stmt_criteria);
    // A subquery's limit and offset are used only where the outer query has none; an outer value
    // always wins.
    if (null==ss.getLimitExpr()) {
      ss.setLimitExpr(limitAndOffsets[0]);
    }
    if (null==ss.getOffsetExpr()) {
      ss.setOffsetExpr(limitAndOffsets[1]);
    }
  }


  /**
   * Looks up keys by the tables' schema and name, not their aliases, and compares column names
   * case-insensitively. For example, if customers.id and accounts.id are each the only key of
   * their table, a semi join on them becomes INNER; if customers also has region as a key, it
   * stays LEFT_SEMI.
   */
  private JoinType refineJoinType(SqlTable left,
      SqlGeneralColumn left_gcol,
      SqlTable right,
      SqlGeneralColumn right_gcol,
      IDataMetadata oDbTable, JoinType jt) {
    // Without metadata nothing can be shown about keys, so the join type passes through.
    if (oDbTable == null) return jt;

    // Only a semi join can be turned into an inner join
    if (jt != JoinType.LEFT_SEMI)
      return jt;

    // Only makes sense if right_gcol and left_gcol are the only key columns of the left/right tables.
    ArrayList<ColumnInfo> keyColsLeft = getKeyColumns(oDbTable,
        null,
        left.getSchema(),
        left.getName());
    // A null list means the metadata lookup failed; no key or a composite key also rules out the
    // change.
    if (keyColsLeft == null || keyColsLeft.size() != 1) return jt;
    
    ArrayList<ColumnInfo> keyColsRight = getKeyColumns(oDbTable,
        null,
        right.getSchema(),
        right.getName());
    if (keyColsRight == null || keyColsRight.size() != 1) return jt;
    
    // Both join columns must be the key columns of their tables
    if (!(StringUtils.equalsIgnoreCase(left_gcol.getColumnName(),keyColsLeft.get(0).getColumnName())) ||
        !(StringUtils.equalsIgnoreCase(right_gcol.getColumnName(),keyColsRight.get(0).getColumnName()))
        ) {
      return  jt;
    }
    // With a single key on each side, every outer row matches at most one inner row, so an inner
    // join yields the same rows as the semi join.
    return JoinType.INNER;
  }

  /**
   * Walks the condition tree: a column = column criteria is checked by refineJoinType, and an AND
   * returns INNER as soon as either side does; an OR keeps the join type, as one of its sides may
   * match many inner rows.
   */
  private JoinType inferJoinType(SqlExpression expression, IDataMetadata oDbTable, SqlTable left_tbl, SqlTable right_tbl, JoinType jt) {
    // Looks for an equality join on key columns that allows an inner join instead of the given join type

    if (expression instanceof SqlCriteria) {
      SqlCriteria criteria = (SqlCriteria) expression;
      
      // Only simple join conditions 
      if (!(criteria.getLeft() instanceof SqlGeneralColumn && criteria.getRight() instanceof SqlGeneralColumn)) {
        return jt;
      }
      
      // Only equality join conditions
      if (criteria.getOperator() != ComparisonType.EQUAL) 
        return jt;
      
      // Swap the columns when the left one refers to the right table
      SqlGeneralColumn crit_left = (SqlGeneralColumn)criteria.getLeft();
      SqlGeneralColumn crit_right = (SqlGeneralColumn)criteria.getRight();
      // A column with no table qualifier is treated as belonging to the left table.
      if (crit_left.getTable() != null && StringUtils.equalsIgnoreCase(crit_left.getTable().getAlias(), right_tbl.getAlias())) {
        return refineJoinType(left_tbl, crit_right, right_tbl, crit_left, oDbTable, jt);
      } else {
        return refineJoinType(left_tbl, crit_left, right_tbl, crit_right, oDbTable, jt);
      }
    }
    else if (expression instanceof SqlCondition && ((SqlCondition)expression).getLogicOp() == SqlLogicalOperator.And) {
      SqlExpression l = ((SqlCondition)expression).getLeft();
      SqlExpression r = ((SqlCondition)expression).getRight();
      
      if (inferJoinType(l, oDbTable, left_tbl, right_tbl, jt) == JoinType.INNER) {
        return JoinType.INNER;
      }
      if (inferJoinType(r, oDbTable, left_tbl, right_tbl, jt) == JoinType.INNER) {
        return JoinType.INNER;
      }
      
      return jt;
    }
    return jt;
  }

  /**
   * Collects the columns whose metadata marks them as keys. If getColumnMetadata throws, the
   * result is null; if the loop fails, for example on a null array, the empty or partial list is
   * returned.
   */
  private ArrayList<ColumnInfo> getKeyColumns(IDataMetadata oDbTable,
      String table_catalog,
      String table_schem, String table_name) {
    ArrayList<ColumnInfo> keyCols = null;
    try {
      ColumnInfo[] colSrcInfo = oDbTable.getColumnMetadata(table_catalog, table_schem, table_name);
      keyCols = new ArrayList<ColumnInfo>();
      for (ColumnInfo ci: colSrcInfo) {
        if (ci.getIsKey()) {
          keyCols.add(ci);
        }
      }
    } catch (Exception e) {
      // Metadata failures leave the key columns collected so far
    }
    return keyCols;
  }

  /**
   * Examines crit[0]. For an IN or EXISTS subquery it adds a join to base_table[0] and replaces
   * crit[0] with what is still left to filter on. Compound conditions recurse with fresh
   * one-element arrays for each side, while the base table and limit/offset arrays are shared.
   */
  private void normalizeNode(SqlCollection<SqlColumn> ss_cols_coll, SqlTable[] base_table, 
      SqlConditionNode[] crit, JoinType joinType, SqlExpression[] limitAndOffset,
      IDataMetadata oDbTable, RewriteContext context) throws Exception {
    SqlConditionNode criteria = crit[0];
    // Both kinds are handled as SqlCriteria; one whose right side is not a subquery, or whose
    // options do not cover IN, passes through unchanged.
    if ((criteria instanceof SqlConditionInSelect) || (criteria instanceof SqlCriteria)) {
      SqlTable tmp_base_table = base_table[0];
      SqlCriteria sc = criteria instanceof SqlConditionInSelect ? new SqlCriteria(((SqlConditionInSelect) criteria).getLeft(), ((SqlConditionInSelect) criteria).getOperator(), ((SqlConditionInSelect) criteria).getOperator() == ComparisonType.IN ? new SqlSubQueryExpression(((SqlConditionInSelect) criteria).getRightQuery()) : null) : (SqlCriteria) criteria;
      if ((sc.getRight() instanceof SqlSubQueryExpression) &&
          (options == NormalizationOptions.SemiAntiJoinIN || options == NormalizationOptions.CriteriaWithSubQuery)) {
        SqlQueryStatement ssInner = ((SqlSubQueryExpression) sc.getRight()).getQuery();
        boolean isSimple = !ColumnChecks.hasSimpleColumns(ssInner.getColumns()) && // Only Normalize named cols
        ssInner.getGroupBy().size() == 0 && // Only Normalize if No Aggregations on the Subquery
        ssInner.getTable().isSourceTable() && // Only Normalize if table is a source table
        !ExpressionWalker.isUnsupported(ssInner, RewriteContext.forQuery(context, ssInner)) &&
        tmp_base_table.isSourceTable() && // Only Normalize if table is a source table
            (sc.getLeft() instanceof SqlGeneralColumn) && // Only Normalize if the outer side is a column
            (ssInner.getColumns().get(0) instanceof SqlGeneralColumn) && // Only Normalize if the subquery selects a column
            (ssInner.getLimitExpr() == null || (ssInner.getLimitExpr() != null && joinType == JoinType.INNER)); // A limit is only kept for an inner join
        // Any failed check raises the normalization error. A subquery limit is rejected for semi
        // and anti joins, so NOT IN with a limited subquery always fails here.
        if (!isSimple) {
          final ErrorRecord error =
              new ErrorRecord.Builder()
                    .withCode(0)
                    .withSource(ErrorSource.SQL)
                    .withMessage("Normalization is not supported for the SQL statement '{0}'.", ssInner.toString())
                    .withProperty("exception.code", "Normalization No Support Exception")
                    .build();
          throw  ErrorClassifier.toException(error);
        }

        String outer_table = tmp_base_table.getAlias();
        String inner_table = ssInner.getTable().getAlias();
        if (outer_table.equals(inner_table)) {  // Table alias names can be the same.  Need to differentiate them
          // For example, alias t on both sides becomes t1 for the outer table and t2 for the inner
          // one.
          outer_table = outer_table + "1";
          inner_table = inner_table + "2";
        }

        SqlTable new_table = SqlTable.createBuilder(ssInner.getTable().getCatalog(),
            ssInner.getTable().getSchema(),
            ssInner.getTable().getName()).setAlias(inner_table).build();
         
        // References to the outer and inner tables under their aliases
        SqlTable left_tbl_ref = SqlTable.createBuilder(tmp_base_table.getCatalog(),
            tmp_base_table.getSchema(), outer_table).build();
        SqlTable right_tbl_ref = SqlTable.createBuilder(new_table.getCatalog(), new_table.getSchema(), inner_table).build();

        // Join condition for the base table
        SqlCriteria o_node = new SqlCriteria(
            ExpressionWalker.rewrite(sc.getLeft(), criteria, tableAliaser.alias(left_tbl_ref)),
            ComparisonType.EQUAL, 
            sc.getCustomOp(), 
            ExpressionWalker.rewrite(ssInner.getColumns().get(0), null, tableAliaser.alias(right_tbl_ref)));

        // Use the features available in metadata to select the best join type possible
        JoinType jt = refineJoinType(tmp_base_table, (SqlGeneralColumn)sc.getLeft(), 
            ssInner.getTable(), 
            (SqlGeneralColumn)ssInner.getColumns().get(0), 
            oDbTable, joinType);
        
        
        // The join condition is always an equality between the outer column and the subquery's
        // first selected column, keeping the predicate's custom operator.
        SqlJoin join_node = new SqlJoin(jt, new_table, o_node);
        // The base table is rebuilt under the outer alias with the new join as its join; its
        // nested join, query, table-valued function, cross apply and pivot are copied over.
        tmp_base_table = SqlTable.createBuilder(tmp_base_table.getCatalog(), 
            tmp_base_table.getSchema(), 
            tmp_base_table.getName()).
        setAlias(outer_table).
        setJoin(join_node).
        setNestedJoin(tmp_base_table.getNestedJoin()).
        setQuery(tmp_base_table.getQuery()).
        setTableValueFunction(tmp_base_table.getTableValueFunction()).
        setCrossApply(tmp_base_table.getCrossApply()).
        setPivot(tmp_base_table.getPivot()).
        build();
        base_table[0] = tmp_base_table;

        // Rewrite the Inner Join Query and Criteria to reflect new table aliases for the tables in the subquery
        SqlConditionNode new_criteria = 
            (SqlConditionNode) ExpressionWalker.rewrite(ssInner.getCriteria(), null, tableAliaser.alias(right_tbl_ref));
        // The subquery's own criteria, rewritten to the inner alias, replace the IN predicate,
        // since the membership test now lives in the join condition.
        crit[0] = new_criteria;

        // Both slots are overwritten, even with null, so when several IN subqueries are normalized
        // the last one processed decides the limit and offset.
        limitAndOffset[0] = ssInner.getLimitExpr();
        limitAndOffset[1] = ssInner.getOffsetExpr();
        
        // Adjust for outer table the table alias here
        for (int i = 0; i < ss_cols_coll.size(); i++) {
          // Outer select columns are requalified to the outer alias; a slot is replaced only when
          // the rewrite returns a new object.
          SqlColumn curr = ss_cols_coll.<SqlColumn>get(i);
          SqlColumn ret = (SqlColumn) ExpressionWalker.rewrite(curr, null, tableAliaser.alias(left_tbl_ref));
          if (ret != curr)
            ss_cols_coll.set(i, ret);
        }
      }
    }
    else if (criteria instanceof SqlConditionExists && 
        (options == NormalizationOptions.SemiAntiJoinEXISTS || options == NormalizationOptions.CriteriaWithSubQuery)) {
      SqlConditionExists ceExists = (SqlConditionExists) criteria;

      SqlQueryStatement ssInner = ceExists.getSubQuery();

      SqlCollection columnsUsed = new SqlCollection();
      SqlTable tmp_base_table = base_table[0];
      // The subquery criteria may reference only the outer base table and the subquery's table,
      // each matched by name and alias.
      columnsUsed.add(SqlTable.createBuilder(tmp_base_table.getName()).setAlias(tmp_base_table.getAlias()).build());
      columnsUsed.add(SqlTable.createBuilder(ssInner.getTable().getName()).setAlias(ssInner.getTable().getAlias()).build());
      boolean usesColumns = ExpressionWalker.referencesOnly(ssInner.getCriteria(), columnsUsed);

      boolean isSimple = !ColumnChecks.hasSimpleColumns(ssInner.getColumns()) && // Only Normalize named cols
          ssInner.getGroupBy().size() == 0 && // Only Normalize if No Aggregations on the Subquery
          ssInner.getTable().isSourceTable() && // Only Normalize if table is a source table
          !ExpressionWalker.isUnsupported(ssInner, RewriteContext.forQuery(context, ssInner)) &&
          usesColumns; // All columns are either on the inner or outer table

      if (!isSimple) {
        final ErrorRecord error =
            new ErrorRecord.Builder()
                .withCode(0)
                .withSource(ErrorSource.SQL)
                .withMessage("Normalization is not supported for the SQL statement '{0}'.", ssInner.toString())
                .withProperty("exception.code", "Normalization No Support Exception")
                .build();
        throw  ErrorClassifier.toException(error);
      }

      // Join the subquery table to the base table on the subquery criteria
      JoinType jt = inferJoinType(ssInner.getCriteria(), oDbTable, tmp_base_table, ssInner.getTable(), joinType);
      base_table[0] = ExpressionWalker.joinTables(tmp_base_table, ssInner.getTable(), jt, false, false,
          ssInner.getCriteria());
      crit[0] = null;
    }
    else {
      if (criteria instanceof SqlCondition) {
        SqlCondition co = (SqlCondition) criteria;
        SqlExpression left = co.getLeft();
        SqlConditionNode[] left_crit = new SqlConditionNode[] {(SqlConditionNode) left};
        SqlExpression right = co.getRight();
        SqlConditionNode[] right_crit = new SqlConditionNode[] {(SqlConditionNode) right};
        // The left side is normalized first, and both sides update the same base_table slot in
        // turn.
        normalizeNode(ss_cols_coll, base_table, left_crit, joinType, limitAndOffset, oDbTable, context);
        normalizeNode(ss_cols_coll, base_table, right_crit, joinType, limitAndOffset, oDbTable, context);
        // A side reduced to null drops out, both null clears the condition, and changed sides are
        // rejoined with the original logic operator. For example, a.x IN (SELECT b.x FROM b WHERE
        // b.y > 0) AND a.z = 1 joins b on a.x = b.x and leaves b.y > 0 AND a.z = 1.
        if (left_crit[0] != null && right_crit[0] == null) {
          crit[0] =  left_crit[0];
        }
        else if (right_crit[0] != null && left_crit[0] == null) {
          crit[0] =  right_crit[0];
        }
        else {
          if (left_crit[0] == null) {
            crit[0] =  null;
          }
          else if (left_crit[0] != left || right_crit[0] != right) {
            crit[0] =  new SqlCondition(left_crit[0], co.getLogicOp(), right_crit[0]);
          }
        }
      }
      else if (criteria instanceof SqlConditionNot && joinType == JoinType.LEFT_SEMI) {
        SqlExpression condition = ((SqlConditionNot) criteria).getCondition();
        if (condition instanceof SqlConditionNode) {
          SqlConditionNode[] inner_crit = new SqlConditionNode[] {(SqlConditionNode)condition};
          normalizeNode(ss_cols_coll, base_table, inner_crit, JoinType.LEFT_ANTI, limitAndOffset, oDbTable, context);
          if (inner_crit[0] != condition) {
            crit[0] =  inner_crit[0];
          }
        }
      }
    }
  }
}
