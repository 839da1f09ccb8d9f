package cdata.sql;

import CalvoRio.StringUtil2;
import java.util.List;

/**
 * Writes a statement tree, or a part of one, as SQL text that parses back to the same tree.
 * Identifiers are quoted and parameters marked as the RebuildOptions say; the dialect's hooks
 * write the terms, subqueries, column definitions and ALTER actions it has its own form for.
 */
public class SqlBuilder implements Cloneable {
   private final Dialect dialect;
   /**
    * The dialect whose hooks are called: the given one, or a plain one writing with these options.
    */
   private final Dialect writer;
   private RebuildOptions options;
   private SqlStatement statement;

   /**
    * Writes with the dialect's options (the SQLite ones when it has none), or with the engine's own
    * options when the dialect is null.
    */
   public SqlBuilder(Dialect dialect) {
      this.dialect = dialect;
      this.writer = dialect != null ? dialect : new Dialect() {
         @Override
         public RebuildOptions getRebuildOptions() {
            return options;
         }
      };
      this.options = dialect != null ? dialect.buildOptions().clone() : new RebuildOptions();
   }

   public static SqlBuilder createBuilder() {
      return new SqlBuilder(null);
   }

   public static SqlBuilder createBuilder(Dialect dialect) {
      return new SqlBuilder(dialect);
   }

   public Dialect GetDialectProcessor() {
      return dialect;
   }

   public RebuildOptions getBuildOptions() {
      return options;
   }

   public void setBuildOptions(RebuildOptions options) {
      this.options = options;
   }

   public void setStatement(SqlStatement statement) {
      this.statement = statement;
   }

   /**
    * The text of the statement given to setStatement.
    */
   public String build() throws Exception {
      return build(statement);
   }

   public String build(SqlStatement stmt) throws Exception {
      StringBuilder sql = new StringBuilder();
      SqlCollection<SqlCommonTableExpression> with = stmt.getWithClause();
      if (with != null && !with.isEmpty()) {
         sql.append("WITH ");
         for (SqlCommonTableExpression cte : with) {
            sql.append(cte == with.get(0) ? "" : ", ").append(quote(cte.getName())).append(" AS ").append(subQuery(cte.getQuery()));
         }
         sql.append(' ');
      }
      if (stmt instanceof SqlQueryStatement) {
         query(sql, (SqlQueryStatement)stmt);
      } else if (stmt instanceof SqlXsertStatement) {
         SqlXsertStatement xsert = (SqlXsertStatement)stmt;
         sql.append("INSERT INTO ").append(buildTableFullName(stmt.getTable()));
         if (!stmt.getColumns().isEmpty()) {
            sql.append(" (").append(buildColumns(stmt.getColumns())).append(')');
         }
         if (xsert.getSelect() != null) {
            sql.append(' ').append(build(xsert.getSelect()));
         } else {
            sql.append(" VALUES ");
            for (SqlExpression[] row : xsert.getValues()) {
               sql.append(row == xsert.getValues().get(0) ? "" : ", ").append(buildExpr(new SqlExpressionList(row)));
            }
         }
      } else if (stmt instanceof SqlDeleteStatement) {
         sql.append("DELETE FROM ").append(buildTableFullName(stmt.getTable()));
         where(sql, stmt.getCriteria());
      } else if (stmt instanceof SqlCreateViewStatement) {
         sql.append(stmt instanceof SqlAlterViewStatement ? "ALTER VIEW " : "CREATE VIEW ").append(buildTableFullName(stmt.getTable()))
            .append(" AS ").append(build(((SqlCreateViewStatement)stmt).getQuery()));
      } else if (stmt instanceof SqlCreateTableStatement) {
         SqlCollection<SqlColumnDefinition> definitions = ((SqlCreateTableStatement)stmt).getColumnDefinitions();
         sql.append("CREATE TABLE ").append(buildTableFullName(stmt.getTable())).append(" (");
         for (SqlColumnDefinition definition : definitions) {
            sql.append(definition == definitions.get(0) ? "" : ", ").append(writer.buildColumnDefinition(definition));
         }
         String constraint = writer.buildTableConstraint(definitions);
         sql.append(constraint == null ? "" : ", " + constraint).append(')');
      } else if (stmt instanceof SqlAlterTableStatement) {
         sql.append("ALTER TABLE ").append(buildTableFullName(stmt.getTable()))
            .append(writer.buildAlterAction(((SqlAlterTableStatement)stmt).getAlterTableAction()));
      } else if (stmt instanceof SqlCopyFromStatement) {
         SqlCopyFromStatement copy = (SqlCopyFromStatement)stmt;
         sql.append("COPY ").append(buildTableFullName(stmt.getTable()));
         for (SqlColumn column : stmt.getColumns()) {
            if (!(column instanceof SqlWildcardColumn)) {
               sql.append(column == stmt.getColumns().get(0) ? " (" : ", ").append(column.getColumnName());
               sql.append(column == stmt.getColumns().get(stmt.getColumns().size() - 1) ? ")" : "");
            }
         }
         sql.append(" FROM '").append(copy.getFilePath()).append('\'');
         sql.append(StringUtil2.isNullOrEmpty(copy.getOptions()) ? "" : " WITH " + copy.getOptions());
      } else if (stmt instanceof SqlPassThroughStatement) {
         sql.append(((SqlPassThroughStatement)stmt).getText());
      } else if (stmt instanceof SqlXmlStatement) {
         sql.append(((SqlXmlStatement)stmt).getXmlString());
      } else {
         throw new IllegalArgumentException("No SQL text is written for a " + stmt.getClass().getSimpleName() + ".");
      }
      return sql.toString();
   }

   private void query(StringBuilder sql, SqlQueryStatement query) throws Exception {
      if (query instanceof SqlSelectUnionStatement) {
         SqlSelectUnionStatement union = (SqlSelectUnionStatement)query;
         sql.append(unionSide(union.getLeft(), false)).append(' ').append(union.getUnionType().name().replace('_', ' '))
            .append(' ').append(unionSide(union.getRight(), true));
      } else if (query instanceof SqlSelectStatement) {
         SqlSelectStatement select = (SqlSelectStatement)query;
         sql.append(select.isDistinct() ? "SELECT DISTINCT " : "SELECT ").append(buildColumns(select.getColumns()));
         if (select instanceof SqlSelectIntoStatement) {
            sql.append(" INTO ").append(buildTableFullName(((SqlSelectIntoStatement)select).getIntoTable()));
         }
         for (SqlTable table : select.getTables()) {
            sql.append(table == select.getTables().get(0) ? " FROM " : ", ").append(buildTable(table));
         }
         where(sql, select.getCriteria());
         if (!select.getGroupBy().isEmpty()) {
            sql.append(select.getEachGroupBy() ? " GROUP EACH BY " : " GROUP BY ").append(exprs(select.getGroupBy()));
         }
         if (select.getHavingClause() != null) {
            sql.append(" HAVING ").append(buildCriteria(select.getHavingClause()));
         }
      } else {
         throw new IllegalArgumentException("No SQL text is written for a " + query.getClass().getSimpleName() + ".");
      }
      if (!query.getOrderBy().isEmpty()) {
         sql.append(" ORDER BY ").append(buildOrderBy(query.getOrderBy()));
      }
      SqlExpression limit = options.getUseLimit() ? query.getLimitExpr() : null;
      SqlExpression offset = options.getUseOffset() ? query.getOffsetExpr() : null;
      SqlExpression fetch = query instanceof SqlSelectStatement && options.getUseLimit() ? ((SqlSelectStatement)query).getOffsetFetch() : null;
      if (limit != null) {
         sql.append(" LIMIT ").append(buildExpr(limit));
      } else if (offset != null && fetch == null && options.getOffsetNeedsLimit()) {
         sql.append(" LIMIT -1");
      }
      if (offset != null) {
         sql.append(" OFFSET ").append(buildExpr(offset));
      }
      if (fetch != null) {
         sql.append(offset != null ? " ROWS" : "").append(" FETCH NEXT ").append(buildExpr(fetch)).append(" ROWS ONLY");
      }
   }

   /**
    * A side of a UNION; in parentheses when it has its own ORDER BY, LIMIT or OFFSET, or is a
    * UNION on the right.
    */
   private String unionSide(SqlQueryStatement side, boolean right) throws Exception {
      String text = build(side);
      boolean own = !side.getOrderBy().isEmpty() || side.getLimitExpr() != null || side.getOffsetExpr() != null;
      return own || right && side instanceof SqlSelectUnionStatement ? "(" + text + ")" : text;
   }

   private void where(StringBuilder sql, SqlConditionNode criteria) throws Exception {
      if (criteria != null) {
         sql.append(" WHERE ").append(buildCriteria(criteria));
      }
   }

   /**
    * (query), written by the dialect or by this builder.
    */
   private String subQuery(SqlQueryStatement query) throws Exception {
      String text = writer.buildSubQuery(query);
      return "(" + (text != null ? text : build(query)) + ")";
   }

   /**
    * The select-list items, each with its assigned value and alias.
    */
   public String buildColumns(SqlCollection<SqlColumn> columns) throws Exception {
      StringBuilder sql = new StringBuilder();
      for (SqlColumn column : columns) {
         sql.append(sql.length() > 0 ? ", " : "").append(buildExpr(column));
         if (column.getValueExpr() != null) {
            sql.append(" = ").append(buildExpr(column.getValueExpr()));
         }
         if (column.hasAlias()) {
            sql.append(" AS ").append(quote(column.getAlias()));
         }
      }
      return sql.toString();
   }

   public String buildOrderBy(SqlCollection<SqlOrderSpec> orderBy) throws Exception {
      StringBuilder sql = new StringBuilder();
      for (SqlOrderSpec spec : orderBy) {
         sql.append(sql.length() > 0 ? ", " : "").append(buildExpr(spec.getExpr()));
         sql.append(spec.getOrder() == SortOrder.Desc ? " DESC" : "");
         if (spec.hasNulls()) {
            sql.append(spec.isNullsFirst() ? " NULLS FIRST" : " NULLS LAST");
         }
      }
      return sql.toString();
   }

   /**
    * A FROM item: the table, derived table, parenthesised join or table function with its alias,
    * PIVOT and APPLY, then its joins.
    */
   public String buildTable(SqlTable table) throws Exception {
      StringBuilder sql = new StringBuilder();
      if (table.isNestedQueryTable()) {
         sql.append(subQuery(table.getQuery()));
      } else if (table.isNestedJoinTable()) {
         sql.append('(').append(buildTable(table.getNestedJoin())).append(')');
      } else if (table.isFunctionValueTable()) {
         SqlTableValues values = table.getTableValueFunction();
         sql.append(values.getName() == null ? "(VALUES " + exprs(values.getValues()) + ")" : values.getName() + "(" + exprs(values.getValues()) + ")");
         if (values.getAlias() != null) {
            sql.append(" AS ").append(quote(values.getAlias()));
            sql.append(values.getColumns() == null ? "" : " (" + exprs(values.getColumns()) + ")");
         }
      } else {
         sql.append(buildTableFullName(table));
      }
      if (table.hasAlias() && !table.isFunctionValueTable()) {
         sql.append(" AS ").append(quote(table.getAlias()));
      }
      SqlPIVOT pivot = table.getPivot();
      if (pivot != null) {
         sql.append(' ').append(pivot.getType()).append(" (").append(buildExpr(pivot.getValueColumn())).append(" FOR ")
            .append(buildExpr(pivot.getPivotColumn())).append(" IN ").append(buildExpr(new SqlExpressionList(pivot.getColumnList()))).append(')');
         sql.append(pivot.getSourceAlias() == null ? "" : " AS " + quote(pivot.getSourceAlias()));
      }
      for (SqlCrossApply apply = table.getCrossApply(); apply != null; apply = apply.getCrossApply()) {
         sql.append(" CROSS APPLY ").append(buildTable(apply.getPseudoTable()));
         SqlCollection<SqlColumnDefinition> definitions = apply.getColumnDefinitions();
         for (int i = 0; definitions != null && i < definitions.size(); i++) {
            sql.append(i == 0 ? " WITH (" : ", ").append(writer.buildColumnDefinition(definitions.get(i)));
            sql.append(i == definitions.size() - 1 ? ")" : "");
         }
      }
      if (table.hasJoin()) {
         SqlJoin join = table.getJoin();
         JoinType type = join.getJoinType();
         sql.append(' ').append(type == JoinType.NONE ? "" : type.name().replace('_', ' ') + (join.hasOuter() ? " OUTER " : " "));
         sql.append(join.isEach() ? "JOIN EACH " : "JOIN ").append(buildTable(join.getTable()));
         if (join.getCondition() != null) {
            sql.append(" ON ").append(buildCriteria(join.getCondition()));
         }
      }
      return sql.toString();
   }

   /**
    * The table's catalog, schema and name, each quoted.
    */
   public String buildTableFullName(SqlTable table) {
      StringBuilder sql = new StringBuilder();
      for (String part : table.getParts()) {
         sql.append(sql.length() > 0 ? "." : "").append(quote(part));
      }
      return sql.toString();
   }

   public String buildCriteria(SqlConditionNode criteria) throws Exception {
      return buildExpr(criteria);
   }

   /**
    * An expression, condition or column reference, without alias.
    */
   public String buildExpr(SqlExpression expr) throws Exception {
      String term = writer.writeTerm(expr);
      if (term != null) {
         return term;
      }
      if (expr instanceof SqlValueExpression) {
         SqlValueExpression value = (SqlValueExpression)expr;
         if (value.isParameter()) {
            return value.getValueAsNamedParameter(options);
         }
         return literal(value.evaluate()) + (value.getCollation() == null ? "" : " COLLATE " + value.getCollation());
      }
      if (expr instanceof SqlLiteralExpression) {
         return ((SqlLiteralExpression)expr).getLiteralValue();
      }
      if (expr instanceof SqlOperationExpression) {
         SqlOperationExpression operation = (SqlOperationExpression)expr;
         return operand(operation.getLeft()) + " " + operation.getOperatorAsString() + " " + operand(operation.getRight());
      }
      if (expr instanceof SqlExpressionList) {
         return "(" + exprs(java.util.Arrays.asList(((SqlExpressionList)expr).getExprList())) + ")";
      }
      if (expr instanceof SqlSubQueryExpression) {
         return subQuery(((SqlSubQueryExpression)expr).getQuery());
      }
      if (expr instanceof SqlIntervalExpression) {
         SqlIntervalExpression interval = (SqlIntervalExpression)expr;
         return "INTERVAL " + (interval.getSign() == null ? "" : interval.getSign()) + buildExpr(interval.getIvValue()) + " "
            + interval.getStartField() + (interval.getEndField() == null ? "" : " TO " + interval.getEndField());
      }
      if (expr instanceof SqlConditionNode) {
         return condition((SqlConditionNode)expr);
      }
      if (expr instanceof SqlWildcardColumn || expr instanceof SqlGeneralColumn) {
         SqlColumn column = (SqlColumn)expr;
         String qualifier = column.getTable() == null ? "" : (column.getTable().hasAlias() ? quote(column.getTable().getAlias()) : buildTableFullName(column.getTable())) + ".";
         if (expr instanceof SqlWildcardColumn) {
            return qualifier + "*";
         }
         String collation = ((SqlGeneralColumn)column).getCollation();
         return qualifier + quote(column.getColumnName()) + (collation == null ? "" : " COLLATE " + collation);
      }
      if (expr instanceof SqlFormulaColumn) {
         SqlFormulaColumn formula = (SqlFormulaColumn)expr;
         StringBuilder sql = new StringBuilder(formula.getColumnName()).append('(');
         sql.append(formula.getParameters() == null ? "" : exprs(formula.getParameters())).append(')');
         if (formula instanceof SqlAnalyticFormulaColumn && ((SqlAnalyticFormulaColumn)formula).getNullPolicy() != null) {
            sql.append(' ').append(((SqlAnalyticFormulaColumn)formula).getNullPolicy().name().replace('_', ' '));
         }
         SqlOverClause over = formula.getOverClause();
         if (over != null) {
            StringBuilder window = new StringBuilder();
            if (over.getPartitionClause() != null && !over.getPartitionClause().isEmpty()) {
               window.append("PARTITION BY ").append(exprs(over.getPartitionClause()));
            }
            if (over.getOrderClause() != null && !over.getOrderClause().isEmpty()) {
               window.append(window.length() > 0 ? " " : "").append("ORDER BY ").append(buildOrderBy(over.getOrderClause()));
            }
            if (over.getFrameClause() != null) {
               window.append(window.length() > 0 ? " " : "").append(over.getFrameClause());
            }
            sql.append(" OVER (").append(window).append(')');
         }
         return sql.toString();
      }
      if (expr instanceof SqlDistinctFromColumn) {
         SqlDistinctFromColumn distinct = (SqlDistinctFromColumn)expr;
         return operand(distinct.getLeft()) + (distinct.isNotDistinct() ? " IS NOT DISTINCT FROM " : " IS DISTINCT FROM ") + operand(distinct.getRight());
      }
      if (expr instanceof SqlColumn && ((SqlColumn)expr).getExpr() != null) {
         return buildExpr(((SqlColumn)expr).getExpr());
      }
      throw new IllegalArgumentException("No SQL text is written for a " + expr.getClass().getSimpleName() + ".");
   }

   private String condition(SqlConditionNode node) throws Exception {
      if (node instanceof SqlCondition) {
         SqlCondition condition = (SqlCondition)node;
         return side(condition.getLeft(), condition.getLogicOp(), false) + (condition.getLogicOp() == SqlLogicalOperator.And ? " AND " : " OR ")
            + side(condition.getRight(), condition.getLogicOp(), true);
      }
      if (node instanceof SqlConditionNot) {
         return "NOT (" + buildExpr(((SqlConditionNot)node).getCondition()) + ")";
      }
      if (node instanceof SqlConditionExists) {
         return "EXISTS " + subQuery(((SqlConditionExists)node).getSubQuery());
      }
      if (node instanceof SqlConditionInSelect) {
         SqlConditionInSelect in = (SqlConditionInSelect)node;
         String operator = in.getOperator() == ComparisonType.IN || in.getOperator() == ComparisonType.NOT_IN
            ? operatorText(in.getOperator()) : operatorText(in.getOperator()) + (in.isAll() ? " ALL" : " ANY");
         return operand(in.getLeft()) + " " + operator + " " + subQuery(in.getRightQuery());
      }
      if (node instanceof SqlCriteria) {
         SqlCriteria criteria = (SqlCriteria)node;
         if (criteria.getLeft() == null && (criteria.getOperator() == ComparisonType.TRUE || criteria.getOperator() == ComparisonType.FALSE)) {
            return criteria.getOperator() == ComparisonType.TRUE ? "1 = 1" : "1 = 0";
         }
         StringBuilder sql = new StringBuilder(operand(criteria.getLeft()));
         if (criteria.getOperator() != ComparisonType.NONE) {
            sql.append(' ').append(criteria.getOperatorAsString());
         }
         if (criteria.getRight() != null) {
            sql.append(' ').append(operand(criteria.getRight()));
         }
         if (criteria.getEscape() != null) {
            sql.append(" ESCAPE ").append(buildExpr(criteria.getEscape()));
         }
         return sql.toString();
      }
      throw new IllegalArgumentException("No SQL text is written for a " + node.getClass().getSimpleName() + ".");
   }

   private static String operatorText(ComparisonType operator) {
      return new SqlCriteria(null, operator, null).getOperatorAsString();
   }

   /**
    * A side of AND or OR; in parentheses when it is a condition of the other operator, or of the
    * same one on the right, so the tree reads back as it was.
    */
   private String side(SqlExpression side, SqlLogicalOperator operator, boolean right) throws Exception {
      String text = buildExpr(side);
      return side instanceof SqlCondition && (right || ((SqlCondition)side).getLogicOp() != operator) ? "(" + text + ")" : text;
   }

   /**
    * An operand of an operator; in parentheses when it is an operation or condition itself.
    */
   private String operand(SqlExpression operand) throws Exception {
      String text = buildExpr(operand);
      boolean nested = operand instanceof SqlOperationExpression || operand instanceof SqlOperationColumn
         || operand instanceof SqlConditionNode || operand instanceof SqlDistinctFromColumn;
      return nested ? "(" + text + ")" : text;
   }

   private String exprs(List<? extends SqlExpression> exprs) throws Exception {
      StringBuilder sql = new StringBuilder();
      for (SqlExpression expr : exprs) {
         sql.append(sql.length() > 0 ? ", " : "").append(buildExpr(expr));
      }
      return sql.toString();
   }

   /**
    * A literal: NULL, a number or boolean as written, anything else as a quoted string.
    */
   private static String literal(SqlValue value) {
      if (value == null || value.isNull()) {
         return "NULL";
      }
      String text = value.getValueAsString("");
      SqlValueType type = value.getValueType();
      return type == SqlValueType.NUMBER || type == SqlValueType.BOOLEAN ? text : "'" + Dialect.escapeQuote(text, "'") + "'";
   }

   private String quote(String identifier) {
      return options.quoteIdentifier(identifier, writer);
   }

   /**
    * A builder of the same dialect with a copy of the options.
    */
   @Override
   public SqlBuilder clone() {
      SqlBuilder copy = new SqlBuilder(dialect);
      copy.options = options.clone();
      copy.statement = statement;
      return copy;
   }
}
