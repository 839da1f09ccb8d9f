/*
 * Turns a statement tree back into SQL text. build picks a branch by the statement's class and
 * writes its clauses, handing queries to query, FROM items to buildTable and every expression to
 * buildExpr, which recurses through operations, conditions, function calls and subqueries.
 * buildExpr and subQuery first ask the writer dialect for text and use it whenever it is non-null;
 * column definitions, table constraints and ALTER actions come only from the dialect. operand,
 * side and unionSide add parentheses where the nesting needs them. The options field drives
 * identifier quoting, parameter markers and LIMIT/OFFSET, and the fallback writer reads that same
 * field.
 */
package cdata.sql;

import CalvoRio.StringUtil2;
import java.util.List;

/**
 * Writes a statement tree, or a part of one, as SQL text that parses back to the same tree.
 * Identifiers are quoted and parameters marked as the RebuildOptions say; the dialect's hooks
 * write the terms, subqueries, column definitions and ALTER actions it has its own form for.
 */
public class SqlBuilder {
   /**
    * May be null; GetDialectProcessor and clone hand back exactly this value.
    */
   private final Dialect dialect;
   /**
    * The dialect whose hooks are called: the given one, or a plain one writing with these options.
    */
   private final Dialect writer;
   /**
    * Not final: setBuildOptions may replace it, and both quote and the fallback writer read
    * whatever it holds at that moment.
    */
   private RebuildOptions options;
   /**
    * Only the no-argument build() reads this, so setStatement must be called before it.
    */
   private SqlStatement statement;

   /**
    * Writes with the dialect's options (the SQLite ones when it has none), or with the engine's own
    * options when the dialect is null.
    */
   public SqlBuilder(Dialect dialect) {
      this.dialect = dialect;
      // The anonymous dialect overrides only getRebuildOptions and keeps the Dialect base
      // behaviour for every other hook.
      this.writer = dialect != null ? dialect : new Dialect() {
         @Override
         public RebuildOptions getRebuildOptions() {
            // Reads the enclosing builder's field at call time rather than a snapshot, so it
            // follows a later setBuildOptions.
            return options;
         }
      };
      // Cloned so that changing this builder's options object leaves the one the dialect returned
      // untouched.
      this.options = dialect != null ? dialect.buildOptions().clone() : new RebuildOptions();
   }

   /**
    * With no dialect, a builder writes with a new RebuildOptions and the plain fallback writer.
    */
   public static SqlBuilder createBuilder() {
      return new SqlBuilder(null);
   }

   public static SqlBuilder createBuilder(Dialect dialect) {
      return new SqlBuilder(dialect);
   }

   /**
    * Returns null for builders made by createBuilder().
    */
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

   /**
    * Branches are tried in order and the first match wins, so a subclass such as
    * SqlAlterViewStatement lands in its parent's branch and is told apart there with instanceof.
    */
   public String build(SqlStatement stmt) throws Exception {
      StringBuilder sql = new StringBuilder();
      SqlCollection<SqlCommonTableExpression> with = stmt.getWithClause();
      if (with != null && !with.isEmpty()) {
         sql.append("WITH ");
         for (SqlCommonTableExpression cte : with) {
            // The get(0) test compares by reference and leaves the first entry without a comma;
            // CTEs a and b give WITH a AS (...), b AS (...), with names quoted as the options say.
            sql.append(cte == with.get(0) ? "" : ", ").append(quote(cte.getName())).append(" AS ").append(subQuery(cte.getQuery()));
         }
         // Separates the WITH list from the keyword of the statement that follows.
         sql.append(' ');
      }
      if (stmt instanceof SqlQueryStatement) {
         query(sql, (SqlQueryStatement)stmt);
      } else if (stmt instanceof SqlXsertStatement) {
         SqlXsertStatement xsert = (SqlXsertStatement)stmt;
         // Within the insert branch, an SqlUpsertStatement gets UPSERT INTO and any other insert
         // gets INSERT INTO.
         sql.append(stmt instanceof SqlUpsertStatement ? "UPSERT INTO " : "INSERT INTO ").append(buildTableFullName(stmt.getTable()));
         if (!stmt.getColumns().isEmpty()) {
            // Only the names: a column may carry the value the VALUES row gives it.
            StringBuilder names = new StringBuilder();
            for (SqlColumn column : stmt.getColumns()) {
               names.append(names.length() > 0 ? ", " : "").append(buildExpr(column));
            }
            sql.append(" (").append(names).append(')');
         }
         // An INSERT ... SELECT writes the query straight after the column list, through build and
         // without parentheses, so the dialect's subquery hook is not asked here.
         if (xsert.getSelect() != null) {
            sql.append(' ').append(build(xsert.getSelect()));
         } else {
            sql.append(" VALUES ");
            for (SqlExpression[] row : xsert.getValues()) {
               // Each row becomes a parenthesised tuple, and every row except the first, found by
               // reference, is preceded by a comma: rows [1, 'a'] and [2, 'b'] give VALUES (1,
               // 'a'), (2, 'b').
               sql.append(row == xsert.getValues().get(0) ? "(" : ", (").append(exprs(java.util.Arrays.asList(row))).append(')');
            }
         }
      } else if (stmt instanceof SqlUpdateStatement) {
         SqlUpdateStatement update = (SqlUpdateStatement)stmt;
         sql.append("UPDATE ").append(buildTableFullName(stmt.getTable())).append(" SET ");
         // With a select, the assignment takes the row form SET (a, b) = (SELECT ...).
         if (update.getSelect() != null) {
            sql.append('(').append(buildColumns(stmt.getColumns())).append(") = (").append(build(update.getSelect())).append(')');
         } else {
            // Without a select, buildColumns writes each column as name = value from its value
            // expression, e.g. SET a = 1, b = 2.
            sql.append(buildColumns(stmt.getColumns()));
         }
         SqlOutputClause output = update.getOutputClause();
         // OUTPUT is written only when present, and INTO only when the clause names a target
         // table.
         if (output != null) {
            sql.append(" OUTPUT ").append(buildColumns(output.getColumns()));
            sql.append(output.getIntoTable() == null ? "" : " INTO " + buildTableFullName(output.getIntoTable()));
         }
         // FROM goes after SET and OUTPUT, then WHERE; each writes nothing for a null or empty
         // input.
         from(sql, update.getFromClause());
         where(sql, stmt.getCriteria());
      } else if (stmt instanceof SqlDeleteStatement) {
         SqlQueryStatement select = ((SqlDeleteStatement)stmt).getSelect();
         sql.append("DELETE FROM ").append(buildTableFullName(stmt.getTable()));
         if (select != null) {
            // A delete carrying a select limits rows by tuple membership, e.g. DELETE FROM t WHERE
            // (a, b) IN (SELECT ...).
            sql.append(" WHERE (").append(buildColumns(select.getColumns())).append(") IN ").append(subQuery(select));
         }
         where(sql, stmt.getCriteria());
      } else if (stmt instanceof SqlCallStatement) {
         // Arguments come from the parameter list, so markers and literal values appear in their
         // stored order.
         sql.append("CALL ").append(buildTableFullName(stmt.getTable())).append('(').append(exprs(stmt.getParameterList())).append(')');
      } else if (stmt instanceof SqlExecStatement) {
         sql.append("EXEC ").append(buildTableFullName(stmt.getTable()));
         // Each argument is name = value when it has a name, otherwise the bare value, and names
         // are written as stored without quote(): EXEC p x = 1, 2.
         for (SqlColumn argument : stmt.getColumns()) {
            sql.append(argument == stmt.getColumns().get(0) ? " " : ", ");
            sql.append(argument.getColumnName() == null ? "" : argument.getColumnName() + " = ").append(buildExpr(argument.getValueExpr()));
         }
      } else if (stmt instanceof SqlCreateViewStatement) {
         sql.append(stmt instanceof SqlAlterViewStatement ? "ALTER VIEW " : "CREATE VIEW ").append(buildTableFullName(stmt.getTable()))
            .append(" AS ").append(build(((SqlCreateViewStatement)stmt).getQuery()));
      } else if (stmt instanceof SqlCreateTableStatement) {
         SqlCollection<SqlColumnDefinition> definitions = ((SqlCreateTableStatement)stmt).getColumnDefinitions();
         sql.append("CREATE TABLE ").append(buildTableFullName(stmt.getTable())).append(" (");
         for (SqlColumnDefinition definition : definitions) {
            // Each column definition's text comes wholly from the dialect hook.
            sql.append(definition == definitions.get(0) ? "" : ", ").append(writer.buildColumnDefinition(definition));
         }
         String constraint = writer.buildTableConstraint(definitions);
         // A null constraint means none, so no trailing comma is added before the closing
         // parenthesis.
         sql.append(constraint == null ? "" : ", " + constraint).append(')');
      } else if (stmt instanceof SqlAlterTableStatement) {
         // The action text is appended with no separator, so any space before it has to come from
         // the hook's text.
         sql.append("ALTER TABLE ").append(buildTableFullName(stmt.getTable()))
            .append(writer.buildAlterAction(((SqlAlterTableStatement)stmt).getAlterTableAction()));
      } else if (stmt instanceof SqlCopyFromStatement) {
         SqlCopyFromStatement copy = (SqlCopyFromStatement)stmt;
         sql.append("COPY ").append(buildTableFullName(stmt.getTable()));
         // Wildcard columns are skipped, and names are written unquoted.
         for (SqlColumn column : stmt.getColumns()) {
            if (!(column instanceof SqlWildcardColumn)) {
               // The opening parenthesis goes with the first column and the closing one with the
               // last, both matched by reference: columns a and b give COPY t (a, b) FROM 'path'.
               sql.append(column == stmt.getColumns().get(0) ? " (" : ", ").append(column.getColumnName());
               sql.append(column == stmt.getColumns().get(stmt.getColumns().size() - 1) ? ")" : "");
            }
         }
         sql.append(" FROM ").append(string(copy.getFilePath()));
         // Options are trimmed, and WITH appears only when they are neither null nor empty.
         sql.append(StringUtil2.isNullOrEmpty(copy.getOptions()) ? "" : " WITH " + copy.getOptions().trim());
      } else if (stmt instanceof SqlCreateSchemaStatement) {
         sql.append("CREATE SCHEMA ").append(quote(((SqlCreateSchemaStatement)stmt).getSchemaName()));
      } else if (stmt instanceof SqlDropSchemaStatement) {
         SqlDropSchemaStatement drop = (SqlDropSchemaStatement)stmt;
         sql.append(drop.getDropIfExists() ? "DROP SCHEMA IF EXISTS " : "DROP SCHEMA ").append(quote(drop.getSchemaName()));
      } else if (stmt instanceof SqlDropStatement) {
         SqlDropStatement drop = (SqlDropStatement)stmt;
         // The object kind comes from dropTargetType, and IF EXISTS sits between it and the name.
         sql.append("DROP ").append(drop.dropTargetType()).append(drop.getDropIfExist() ? " IF EXISTS " : " ").append(buildTableFullName(stmt.getTable()));
      } else if (stmt instanceof SqlTruncateStatement) {
         SqlCollection<SqlTruncatePartitionRange> partitions = ((SqlTruncateStatement)stmt).getPartitions();
         sql.append("TRUNCATE TABLE ").append(buildTableFullName(stmt.getTable()));
         // Null or empty partitions write nothing; a single value 3 followed by a range from 5 to
         // 8 gives TRUNCATE TABLE t WITH (PARTITIONS (3, 5 TO 8)), with both closing parentheses
         // added after the last entry.
         for (int i = 0; partitions != null && i < partitions.size(); i++) {
            SqlTruncatePartitionRange range = partitions.get(i);
            sql.append(i == 0 ? " WITH (PARTITIONS (" : ", ").append(range.getFrom()).append(range.isRange() ? " TO " + range.getTo() : "");
            sql.append(i == partitions.size() - 1 ? "))" : "");
         }
      } else if (stmt instanceof SqlUseStatement) {
         sql.append("USE ").append(quote(((SqlUseStatement)stmt).getDatabaseName()));
      } else if (stmt instanceof SqlNativeExecuteStatement) {
         // The native statement is written as a single-quoted string after the NATIVE_EXECUTE
         // keyword.
         sql.append(SqlNativeExecuteStatement.NATIVE_EXECUTE).append(' ').append(string(((SqlNativeExecuteStatement)stmt).getNativeStatement()));
      } else if (stmt instanceof SqlMetaQueryStatement) {
         sql.append("METAQUERY ").append(string(((SqlMetaQueryStatement)stmt).getQuery()));
      } else if (stmt instanceof SqlCommandStatement) {
         sql.append(((SqlCommandStatement)stmt).getCommand());
      } else if (stmt instanceof SqlExplainStatement) {
         // Explain statements go through their own toString, not through this builder.
         sql.append(stmt);
      } else if (stmt instanceof SqlPassThroughStatement) {
         sql.append(((SqlPassThroughStatement)stmt).getText());
      } else if (stmt instanceof SqlXmlStatement) {
         sql.append(((SqlXmlStatement)stmt).getXmlString());
      } else {
         // Any other statement class is rejected instead of producing partial text.
         throw new IllegalArgumentException("No SQL text is written for a " + stmt.getClass().getSimpleName() + ".");
      }
      return sql.toString();
   }

   /**
    * The body comes first, then ORDER BY, LIMIT and OFFSET, which apply to single selects and set
    * operations alike.
    */
   private void query(StringBuilder sql, SqlQueryStatement query) throws Exception {
      if (query instanceof SqlSelectUnionStatement) {
         SqlSelectUnionStatement union = (SqlSelectUnionStatement)query;
         // The set operator keyword is the union type's enum name with underscores turned into
         // spaces.
         sql.append(unionSide(union.getLeft(), union, false)).append(' ').append(union.getUnionType().name().replace('_', ' '))
            .append(' ').append(unionSide(union.getRight(), union, true));
      } else if (query instanceof SqlSelectStatement) {
         SqlSelectStatement select = (SqlSelectStatement)query;
         sql.append(select.isDistinct() ? "SELECT DISTINCT " : "SELECT ").append(buildColumns(select.getColumns()));
         if (select instanceof SqlSelectIntoStatement) {
            sql.append(" INTO ").append(buildTableFullName(((SqlSelectIntoStatement)select).getIntoTable()));
         }
         // FROM LAST is written before the table list that from adds.
         sql.append(select.getFromLast() ? " FROM LAST" : "");
         from(sql, select.getTables());
         where(sql, select.getCriteria());
         if (!select.getGroupBy().isEmpty()) {
            // The GROUP EACH BY form is used when the select records it.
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
      // LIMIT and OFFSET are dropped entirely when the options turn them off.
      SqlExpression limit = options.getUseLimit() ? query.getLimitExpr() : null;
      SqlExpression offset = options.getUseOffset() ? query.getOffsetExpr() : null;
      if (limit != null) {
         sql.append(" LIMIT ").append(buildExpr(limit));
      } else if (offset != null && options.getOffsetNeedsLimit()) {
         sql.append(" LIMIT -1");
      }
      if (offset != null) {
         sql.append(" OFFSET ").append(buildExpr(offset));
      }
   }

   /**
    * A side of a set operation; in parentheses when it has its own ORDER BY, LIMIT or OFFSET, or is
    * a set operation that would otherwise read back grouped another way.
    */
   private String unionSide(SqlQueryStatement side, SqlSelectUnionStatement union, boolean right) throws Exception {
      String text = build(side);
      // Without parentheses, a side's own ORDER BY, LIMIT or OFFSET would attach to the whole set
      // operation.
      boolean own = !side.getOrderBy().isEmpty() || side.getLimitExpr() != null || side.getOffsetExpr() != null;
      // A set operation on the right is always parenthesised, as in A UNION (B UNION C); on the
      // left, only a non-INTERSECT child under an INTERSECT parent is, as in (A UNION B) INTERSECT
      // C.
      boolean weaker = side instanceof SqlSelectUnionStatement && (right || union.getUnionType() == SqlSelectUnionStatement.UnionType.INTERSECT
         && ((SqlSelectUnionStatement)side).getUnionType() != SqlSelectUnionStatement.UnionType.INTERSECT);
      return own || weaker ? "(" + text + ")" : text;
   }

   private void from(StringBuilder sql, SqlCollection<SqlTable> tables) throws Exception {
      // Tables are comma-separated, and each carries its own joins from buildTable.
      for (int i = 0; tables != null && i < tables.size(); i++) {
         sql.append(i == 0 ? " FROM " : ", ").append(buildTable(tables.get(i)));
      }
   }

   private void where(StringBuilder sql, SqlConditionNode criteria) throws Exception {
      // A null condition writes no WHERE at all.
      if (criteria != null) {
         sql.append(" WHERE ").append(buildCriteria(criteria));
      }
   }

   /**
    * (query), written by the dialect or by this builder.
    */
   private String subQuery(SqlQueryStatement query) throws Exception {
      // The dialect hook gets the first chance; on null the builder writes the query itself, and
      // the parentheses are added either way, so the hook's text must not include them.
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
         // A column with a value expression is written as an assignment, name = value, and its
         // alias is then left out.
         if (column.getValueExpr() != null) {
            sql.append(" = ").append(buildExpr(column.getValueExpr()));
         }
         // Otherwise an alias marked as written becomes AS alias, so column x with alias y gives x
         // AS y, quoted per the options.
         if (column.hasAlias() && column.getValueExpr() == null) {
            sql.append(" AS ").append(quote(column.getAlias()));
         }
      }
      return sql.toString();
   }

   public String buildOrderBy(SqlCollection<SqlOrderSpec> orderBy) throws Exception {
      StringBuilder sql = new StringBuilder();
      for (SqlOrderSpec spec : orderBy) {
         sql.append(sql.length() > 0 ? ", " : "").append(buildExpr(spec.getExpr()));
         // Ascending is the default and is never written.
         sql.append(spec.getOrder() == SortOrder.Desc ? " DESC" : "");
         // NULLS FIRST or NULLS LAST appears only when the spec recorded one, e.g. b DESC NULLS
         // LAST.
         if (spec.hasNulls()) {
            sql.append(spec.isNullsFirst() ? " NULLS FIRST" : " NULLS LAST");
         }
      }
      return sql.toString();
   }

   /**
    * A FROM item: the table, derived table, parenthesised join or table function with its alias,
    * then the joins that follow it.
    */
   public String buildTable(SqlTable table) throws Exception {
      StringBuilder sql = new StringBuilder(tableItem(table));
      // Joins form a chain in which each joined table may carry the next join, so the loop walks
      // table, joined table, its joined table and so on, writing them in order.
      for (SqlTable left = table; left.hasJoin(); left = left.getJoin().getTable()) {
         SqlJoin join = left.getJoin();
         JoinType type = join.getJoinType();
         // NONE writes a bare JOIN; any other type writes its enum name with underscores as
         // spaces, plus OUTER when the join recorded it.
         sql.append(' ').append(type == JoinType.NONE ? "" : type.name().replace('_', ' ') + (join.hasOuter() ? " OUTER " : " "));
         sql.append(join.isEach() ? "JOIN EACH " : "JOIN ").append(tableItem(join.getTable()));
         // ON is written only when the join has a condition.
         if (join.getCondition() != null) {
            sql.append(" ON ").append(buildCriteria(join.getCondition()));
         }
      }
      return sql.toString();
   }

   private String tableItem(SqlTable table) throws Exception {
      String item;
      // The first matching kind wins: derived table, then parenthesised nested join, then table
      // function, then plain name.
      if (table.isNestedQueryTable()) {
         item = subQuery(table.getQuery());
      } else if (table.isNestedJoinTable()) {
         item = "(" + buildTable(table.getNestedJoin()) + ")";
      } else if (table.isFunctionValueTable()) {
         // A table function is written as its full name followed by its argument values in
         // parentheses.
         item = buildTableFullName(table) + "(" + exprs(table.getTableValueFunction().getValues()) + ")";
      } else {
         item = buildTableFullName(table);
      }
      // The alias follows any of the four kinds, e.g. (SELECT ...) AS s.
      return table.hasAlias() ? item + " AS " + quote(table.getAlias()) : item;
   }

   /**
    * The table's catalog, schema and name, each quoted.
    */
   public String buildTableFullName(SqlTable table) {
      StringBuilder sql = new StringBuilder();
      // Null parts are skipped and dots go only between parts that were written, so schema s with
      // name t gives s.t, each quoted per the options.
      for (String part : new String[] {table.getCatalog(), table.getSchema(), table.getName()}) {
         if (part != null) {
            sql.append(sql.length() > 0 ? "." : "").append(part.isEmpty() ? "" : quote(part));
         }
      }
      return sql.toString();
   }

   /**
    * A condition, or null for none (a condition a null parameter removed).
    */
   public String buildCriteria(SqlConditionNode criteria) throws Exception {
      if (criteria == null) {
         return null;
      }
      return buildExpr(criteria);
   }

   /**
    * An expression, condition or column reference, without alias.
    */
   public String buildExpr(SqlExpression expr) throws Exception {
      // Any text the dialect returns replaces the cases below, which run in a fixed order with the
      // first match winning; the last case catches any other column that wraps an inner
      // expression.
      String term = writer.writeTerm(expr);
      if (term != null) {
         return term;
      }
      if (expr instanceof SqlValueExpression) {
         SqlValueExpression value = (SqlValueExpression)expr;
         if (value.isParameter()) {
            // A parameter is written as its marker, formed from the options, and never as its
            // value.
            return value.getValueAsNamedParameter(options);
         }
         // The evaluated value is written as a literal, with COLLATE added when the value has a
         // collation.
         return literal(value.evaluate()) + (value.getCollation() == null ? "" : " COLLATE " + value.getCollation());
      }
      if (expr instanceof SqlLiteralExpression) {
         // The literal text is copied exactly as it was stored.
         return ((SqlLiteralExpression)expr).getLiteralValue();
      }
      if (expr instanceof SqlOperationExpression) {
         SqlOperationExpression operation = (SqlOperationExpression)expr;
         // operand wraps nested operations whatever their precedence, so a + (b * c) keeps its
         // parentheses.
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
         // The sign goes directly before the value with no space: sign -, value 5 and start field
         // DAY give INTERVAL -5 DAY, and an end field adds TO field.
         return "INTERVAL " + (interval.getSign() == null ? "" : interval.getSign()) + buildExpr(interval.getIvValue()) + " "
            + interval.getStartField() + (interval.getEndField() == null ? "" : " TO " + interval.getEndField());
      }
      if (expr instanceof SqlConditionNode) {
         return condition((SqlConditionNode)expr);
      }
      if (expr instanceof SqlWildcardColumn || expr instanceof SqlGeneralColumn) {
         SqlColumn column = (SqlColumn)expr;
         // A table with an alias is referred to by the alias alone, otherwise by its full name;
         // column a of table t aliased x gives x.a.
         String qualifier = column.getTable() == null ? "" : (column.getTable().hasAlias() ? quote(column.getTable().getAlias()) : buildTableFullName(column.getTable())) + ".";
         if (expr instanceof SqlWildcardColumn) {
            return qualifier + "*";
         }
         // Collation is read only for general columns, since a wildcard has already returned.
         String collation = ((SqlGeneralColumn)column).getCollation();
         return qualifier + quote(column.getColumnName()) + (collation == null ? "" : " COLLATE " + collation);
      }
      if (expr instanceof SqlFormulaColumn) {
         return formula((SqlFormulaColumn)expr);
      }
      if (expr instanceof SqlDistinctFromColumn) {
         SqlDistinctFromColumn distinct = (SqlDistinctFromColumn)expr;
         return operand(distinct.getLeft()) + (distinct.isNotDistinct() ? " IS NOT DISTINCT FROM " : " IS DISTINCT FROM ") + operand(distinct.getRight());
      }
      // Any other column with an inner expression is written as that expression, without alias.
      if (expr instanceof SqlColumn && ((SqlColumn)expr).getExpr() != null) {
         return buildExpr(((SqlColumn)expr).getExpr());
      }
      throw new IllegalArgumentException("No SQL text is written for a " + expr.getClass().getSimpleName() + ".");
   }

   /**
    * A function call; CASE, CAST, COUNT(DISTINCT), NEGATE, a bare expression (EXPR) and
    * CURRENT_DATE/TIME/TIMESTAMP in their SQL forms.
    */
   private String formula(SqlFormulaColumn formula) throws Exception {
      String name = formula.getColumnName();
      // Null parameters are treated as an empty list.
      SqlCollection<SqlExpression> args = formula.getParameters() == null ? new SqlCollection<SqlExpression>() : formula.getParameters();
      switch (name.toUpperCase()) {
         // Arguments are laid out as [simple-CASE operand or null, when, then, when, then, ...,
         // optional else], so at least one entry, possibly null, must be present.
         case "CASE":
            StringBuilder sql = new StringBuilder("CASE");
            sql.append(args.get(0) == null ? "" : " " + buildExpr(args.get(0)));
            // Pairs start at index 1, and an unpaired last argument is the ELSE: [null, a = 1,
            // 'x', 'y'] gives CASE WHEN a = 1 THEN 'x' ELSE 'y' END.
            for (int i = 1; i < args.size(); i += 2) {
               sql.append(i + 1 < args.size() ? " WHEN " + buildExpr(args.get(i)) + " THEN " + buildExpr(args.get(i + 1)) : " ELSE " + buildExpr(args.get(i)));
            }
            return sql.append(" END").toString();
         case "CAST":
            // The second argument holds the type name as a value; it is evaluated and written
            // unquoted, e.g. CAST(x AS INT).
            return "CAST(" + buildExpr(args.get(0)) + " AS " + args.get(1).evaluate().getValueAsString("") + ")";
         case "NEGATE":
            // NEGATE is written by a shared helper that is handed this builder.
            return DialectUtilities.buildNegateColumn(formula, this);
         case "EXPR":
            // Only the first argument is written; the others are ignored.
            return buildExpr(args.get(0));
         case "CURRENT_DATE":
         case "CURRENT_TIME":
         case "CURRENT_TIMESTAMP":
            // The SQL-standard date-time value functions take no parentheses.
            if (args.isEmpty()) {
               return name;
            }
            break;
         default:
            break;
      }
      // COUNT_DISTINCT becomes COUNT(DISTINCT ...); any other name is written as stored and
      // unquoted, followed by its arguments.
      StringBuilder sql = new StringBuilder(name.equalsIgnoreCase("COUNT_DISTINCT") ? "COUNT(DISTINCT " : name + "(");
      sql.append(exprs(args)).append(')');
      // The null policy sits between the closing parenthesis and OVER.
      if (formula instanceof SqlAnalyticFormulaColumn && ((SqlAnalyticFormulaColumn)formula).getNullPolicy() != null) {
         sql.append(' ').append(((SqlAnalyticFormulaColumn)formula).getNullPolicy().name().replace('_', ' '));
      }
      SqlOverClause over = formula.getOverClause();
      if (over != null) {
         StringBuilder window = new StringBuilder();
         // The window parts are joined by single spaces in a fixed order, and an over clause with
         // none of them still writes OVER ().
         if (over.getPartitionClause() != null && !over.getPartitionClause().isEmpty()) {
            window.append("PARTITION BY ").append(exprs(over.getPartitionClause()));
         }
         if (over.getOrderClause() != null && !over.getOrderClause().isEmpty()) {
            window.append(window.length() > 0 ? " " : "").append("ORDER BY ").append(buildOrderBy(over.getOrderClause()));
         }
         // The frame clause is appended through its string form.
         if (over.getFrameClause() != null) {
            window.append(window.length() > 0 ? " " : "").append(over.getFrameClause());
         }
         sql.append(" OVER (").append(window).append(')');
      }
      return sql.toString();
   }

   private String condition(SqlConditionNode node) throws Exception {
      if (node instanceof SqlCondition) {
         SqlCondition condition = (SqlCondition)node;
         // Only And is written as AND; every other operator is written as OR.
         return side(condition.getLeft(), condition.getLogicOp(), false) + (condition.getLogicOp() == SqlLogicalOperator.And ? " AND " : " OR ")
            + side(condition.getRight(), condition.getLogicOp(), true);
      }
      if (node instanceof SqlConditionNot) {
         // NOT always parenthesises its condition.
         return "NOT (" + buildExpr(((SqlConditionNot)node).getCondition()) + ")";
      }
      if (node instanceof SqlConditionExists) {
         return "EXISTS " + subQuery(((SqlConditionExists)node).getSubQuery());
      }
      if (node instanceof SqlConditionInSelect) {
         SqlConditionInSelect in = (SqlConditionInSelect)node;
         // IN and NOT IN stand alone, while any other comparison with a subquery takes ALL when
         // isAll is set and ANY otherwise, as in a > ALL (SELECT ...).
         String operator = in.getOperator() == ComparisonType.IN || in.getOperator() == ComparisonType.NOT_IN
            ? operatorText(in.getOperator()) : operatorText(in.getOperator()) + (in.isAll() ? " ALL" : " ANY");
         return operand(in.getLeft()) + " " + operator + " " + subQuery(in.getRightQuery());
      }
      if (node instanceof SqlCriteria) {
         SqlCriteria criteria = (SqlCriteria)node;
         // A TRUE or FALSE criterion with no left side becomes 1 = 1 or 1 = 0.
         if (criteria.getLeft() == null && (criteria.getOperator() == ComparisonType.TRUE || criteria.getOperator() == ComparisonType.FALSE)) {
            return criteria.getOperator() == ComparisonType.TRUE ? "1 = 1" : "1 = 0";
         }
         StringBuilder sql = new StringBuilder(operand(criteria.getLeft()));
         // NONE writes no operator, so the criterion is just its operand or operands.
         if (criteria.getOperator() != ComparisonType.NONE) {
            sql.append(' ').append(criteria.getOperatorAsString());
         }
         // With no right side, nothing follows the operator.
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
      // Builds a criterion only to reuse getOperatorAsString's spelling of the operator.
      return new SqlCriteria(null, operator, null).getOperatorAsString();
   }

   /**
    * A side of AND or OR; in parentheses when it is a condition of the other operator, or of the
    * same one on the right, so the tree reads back as it was.
    */
   private String side(SqlExpression side, SqlLogicalOperator operator, boolean right) throws Exception {
      String text = buildExpr(side);
      // AND(a, OR(b, c)) gives a AND (b OR c), and AND(AND(a, b), c) gives a AND b AND c, because
      // a same-operator condition on the left needs no parentheses.
      return side instanceof SqlCondition && (right || ((SqlCondition)side).getLogicOp() != operator) ? "(" + text + ")" : text;
   }

   /**
    * An operand of an operator; in parentheses when it is an operation or condition itself.
    */
   private String operand(SqlExpression operand) throws Exception {
      String text = buildExpr(operand);
      // Values, columns and function calls stay bare, so a comparison whose left side is a - b is
      // written (a - b) = c.
      boolean nested = operand instanceof SqlOperationExpression || operand instanceof SqlOperationColumn
         || operand instanceof SqlConditionNode || operand instanceof SqlDistinctFromColumn;
      return nested ? "(" + text + ")" : text;
   }

   private String exprs(List<? extends SqlExpression> exprs) throws Exception {
      StringBuilder sql = new StringBuilder();
      // Items are comma-separated, and an empty list gives an empty string.
      for (SqlExpression expr : exprs) {
         sql.append(sql.length() > 0 ? ", " : "").append(buildExpr(expr));
      }
      return sql.toString();
   }

   /**
    * A literal: NULL, a number or boolean as written, a date, time or timestamp after its keyword,
    * anything else as a string.
    */
   private static String literal(SqlValue value) {
      // Both a null SqlValue and a value holding SQL NULL give the keyword NULL.
      if (value == null || value.isNull()) {
         return "NULL";
      }
      String text = value.getValueAsString("");
      switch (value.getValueType()) {
         case NUMBER:
         case BOOLEAN:
            return text;
         case DATETIME:
            // The keyword is picked from the text's characters: no colon gives DATE, a colon
            // without a hyphen gives TIME, and both give TIMESTAMP.
            return (text.indexOf(':') < 0 ? "DATE " : text.indexOf('-') < 0 ? "TIME " : "TIMESTAMP ") + string(text);
         default:
            return string(text);
      }
   }

   private static String string(String text) {
      // Quote characters inside the text are passed through Dialect.escapeQuote before the text is
      // wrapped in single quotes.
      return "'" + Dialect.escapeQuote(text, "'") + "'";
   }

   private String quote(String identifier) {
      // Quoting follows the current options, passing the writer dialect along.
      return options.quoteIdentifier(identifier, writer);
   }

   /**
    * A builder of the same dialect with a copy of the options.
    */
   @Override
   public SqlBuilder clone() {
      // The copy is built from the same dialect, then given a clone of the current options, which
      // may differ from the dialect's after setBuildOptions, and the same statement object.
      SqlBuilder copy = new SqlBuilder(dialect);
      copy.options = options.clone();
      copy.statement = statement;
      return copy;
   }
}
