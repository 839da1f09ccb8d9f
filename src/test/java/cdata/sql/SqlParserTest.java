/*
 * Tests SqlParser directly. Expected trees are built from node constructors and compared with
 * equals, or single values are read through the typed getters for each statement kind. Other tests
 * cover cloning, a visitor's column visits, evaluation of constant conditions and columns,
 * operator precedence, splitting a script with ParseAll, and dispatch on a statement's first
 * words. Parse never throws on bad input: the error is stored on the parser, the statement stays
 * null and the original text is kept.
 */
package cdata.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SqlParserTest {

   /**
    * Returns the parser rather than the statement so tests can reach getSelect, getUpdate and the
    * other typed getters.
    */
   private static SqlParser parse(String sql) {
      SqlParser parser = SqlParser.Parse(sql);
      assertNull(parser.getFailedParseException(), sql);
      return parser;
   }

   /**
    * A null table name gives an unqualified column; otherwise the qualifier is a table built from
    * its name alone.
    */
   private static SqlGeneralColumn column(String table, String name) {
      return new SqlGeneralColumn(table == null ? null : SqlTable.createBuilder(table).build(), name);
   }

   /**
    * Numbers are held as their text together with the NUMBER type.
    */
   private static SqlValueExpression number(String value) {
      return new SqlValueExpression(SqlValueType.NUMBER, value);
   }

   private static SqlCriteria criteria(SqlExpression left, ComparisonType operator, SqlExpression right) {
      return new SqlCriteria(left, operator, right);
   }

   @Test
   void selectGivesColumnsJoinCriteriaOrderAndLimit() throws Exception {
      SqlParser parser = parse("SELECT a, b AS x FROM t1 JOIN t2 ON t1.id = t2.id WHERE a = 1 AND (b > 2 OR c IS NULL) ORDER BY a DESC LIMIT 5");
      SqlSelectStatement select = (SqlSelectStatement)parser.getSelect();

      assertEquals(StatementType.SELECT, parser.getStatementType());
      assertEquals(column(null, "a"), select.getColumns().get(0));
      assertEquals(new SqlGeneralColumn(null, "b", "x", null, true), select.getColumns().get(1));
      // The join hangs on the first table: the list has one entry, t1, and its join holds t2 and
      // the ON comparison. A plain JOIN becomes INNER.
      SqlJoin join = new SqlJoin(JoinType.INNER, SqlTable.createBuilder("t2").build(),
         criteria(column("t1", "id"), ComparisonType.EQUAL, column("t2", "id")));
      assertEquals(Collections.singletonList(SqlTable.createBuilder("t1").setJoin(join).build()), select.getTables());
      // The parentheses make the OR node the right child of the AND. IS NULL is an IS comparison
      // against the shared null value.
      assertEquals(new SqlCondition(criteria(column(null, "a"), ComparisonType.EQUAL, number("1")), SqlLogicalOperator.And,
         new SqlCondition(criteria(column(null, "b"), ComparisonType.BIGGER, number("2")), SqlLogicalOperator.Or,
            criteria(column(null, "c"), ComparisonType.IS, new SqlValueExpression(SqlValue.getNullValueInstance())))),
         select.getCriteria());
      assertEquals(Collections.singletonList(new SqlOrderSpec(column(null, "a"), SortOrder.Desc, false, false)), select.getOrderBy());
      assertEquals(5, select.getLimit());

      // The clone's statement is a different object that is equal to the original.
      SqlParser copy = (SqlParser)parser.clone();
      assertNotSame(parser.getStatement(), copy.getStatement());
      assertEquals(parser.getStatement(), copy.getStatement());

      // Columns of the select list, the join, WHERE and ORDER BY: each node is visited once.
      Set<SqlColumn> seen = Collections.newSetFromMap(new IdentityHashMap<SqlColumn, Boolean>());
      // An array lets the anonymous visitor change a counter held by an effectively final local.
      int[] visits = {0};
      select.accept(new ISqlQueryVisitor() {
         public void visit(SqlTable t) {
         }

         public void visit(SqlStatement s) {
         }

         public void visit(SqlColumn c) {
            visits[0]++;
            seen.add(c);
         }

         public void visit(SqlConditionNode c) {
         }

         public void visit(SqlCommonTableExpression cte) {
         }
      });
      // There are 8 visits: a and b in the select list, t1.id and t2.id in ON, a, b and c in
      // WHERE, and a in ORDER BY. The identity set also holding 8 shows that no node was visited
      // twice.
      assertEquals(8, visits[0]);
      assertEquals(8, seen.size());
   }

   /**
    * Worked cases: 10 - 2 - 3 is (10 - 2) - 3 = 5, not 10 - (2 - 3) = 11. In 1 = 1 OR 1 = 1 AND 1
    * = 2 the AND binds first, giving true OR false = true. In NOT 1 = 1 AND 1 = 2 the NOT binds
    * first, giving false AND false = false, where NOT (true AND false) would be true.
    */
   @ParameterizedTest
   @CsvSource(delimiterString = " | ", quoteCharacter = '"', value = {
      "1 + 2 * 3 = 7 | true",
      "(1 + 2) * 3 = 9 | true",
      "10 - 2 - 3 = 5 | true",
      "2 - -3 = 5 | true",
      "'a' || 'b' = 'ab' | true",
      "1 = 1 OR 1 = 1 AND 1 = 2 | true",
      "NOT 1 = 1 AND 1 = 2 | false",
      "2 BETWEEN 1 AND 3 | true"})
   void constantConditionsFollowPrecedence(String condition, boolean value) {
      SqlConditionNode criteria = parse("SELECT 1 WHERE " + condition).getSelect().getCriteria();
      // The argument is the opposite of the expected value, so if evaluation falls back to it the
      // test fails instead of passing by chance.
      assertEquals(value, criteria.evaluate().getValueAsBool(!value));
   }

   @Test
   void constantColumnEvaluates() {
      // A constant select-list column evaluates too: 1 + 2 * 3 gives "7" as text.
      assertEquals("7", parse("SELECT 1 + 2 * 3").getSelect().getColumns().get(0).evaluate().getValueAsString(null));
   }

   @Test
   void queriesNestAndCombine() {
      // SELECT 2 INTERSECT SELECT 3 becomes the right child of the UNION ALL, so INTERSECT binds
      // tighter. OFFSET 2 ROWS FETCH NEXT 4 ROWS ONLY sets offset 2 and limit 4 on the outer
      // union.
      SqlSelectUnionStatement union = (SqlSelectUnionStatement)parse(
         "WITH c AS (SELECT 1 AS x) SELECT x FROM c UNION ALL SELECT 2 INTERSECT SELECT 3 ORDER BY 1 OFFSET 2 ROWS FETCH NEXT 4 ROWS ONLY")
         .getSelect();
      assertEquals("c", union.getWithClause().get(0).getName());
      assertEquals(SqlSelectUnionStatement.UnionType.UNION_ALL, union.getUnionType());
      assertEquals(SqlSelectUnionStatement.UnionType.INTERSECT, ((SqlSelectUnionStatement)union.getRight()).getUnionType());
      assertEquals(2, union.getOffset());
      assertEquals(4, union.getLimit());

      SqlSelectStatement select = (SqlSelectStatement)parse(
         "SELECT * FROM (SELECT a FROM t) q LEFT OUTER JOIN (u JOIN v ON u.a = v.a) ON q.a = u.a WHERE x IN (SELECT y FROM w) AND z NOT IN (1, 2)")
         .getSelect();
      // The derived table comes first. Its LEFT OUTER join targets the parenthesized u JOIN v,
      // which is held as a nested join table.
      SqlTable derived = select.getTables().get(0);
      assertTrue(derived.isNestedQueryTable());
      assertEquals("q", derived.getAlias());
      assertEquals(JoinType.LEFT, derived.getJoin().getJoinType());
      assertTrue(derived.getJoin().hasOuter());
      assertTrue(derived.getJoin().getTable().isNestedJoinTable());
      // The IN subquery on the left is a SqlConditionInSelect, while NOT IN with a literal list is
      // a SqlCriteria using the NOT_IN operator.
      SqlCondition where = (SqlCondition)select.getCriteria();
      assertTrue(where.getLeft() instanceof SqlConditionInSelect);
      assertEquals(ComparisonType.NOT_IN, ((SqlCriteria)where.getRight()).getOperator());

      // For a table-valued function, the alias is held on the function value, which keeps both
      // arguments.
      SqlTable function = parse("SELECT * FROM f(1, 'a') x").getSelect().getTable();
      assertTrue(function.isFunctionValueTable());
      assertEquals(2, function.getTableValueFunction().getValues().size());
      assertEquals("x", function.getTableValueFunction().getAlias());

      // SELECT ... INTO still comes back from getSelect, and its class is SqlSelectIntoStatement,
      // which holds the target table.
      SqlSelectStatement into = (SqlSelectStatement)parse("SELECT a INTO t2 FROM t").getSelect();
      assertEquals("t2", ((SqlSelectIntoStatement)into).getIntoTable().getName());
   }

   @Test
   void functionsCaseCastAndWindows() {
      SqlCollection<SqlColumn> columns = parse("SELECT COUNT(DISTINCT a), CASE WHEN a > 1 THEN 'x' ELSE 'y' END AS c, "
         + "CAST(a AS varchar(10)), ROW_NUMBER() OVER (PARTITION BY a ORDER BY b ROWS UNBOUNDED PRECEDING) FROM t")
         .getSelect().getColumns();
      // COUNT(DISTINCT a) is named COUNT_DISTINCT, not COUNT.
      assertEquals("COUNT_DISTINCT", columns.get(0).getColumnName());
      SqlFormulaColumn caseColumn = (SqlFormulaColumn)columns.get(1);
      assertEquals("c", caseColumn.getAlias());
      // A searched CASE has no operand, so its first parameter is null. With one WHEN/THEN and an
      // ELSE there are four parameters in all.
      assertNull(caseColumn.getParameters().get(0));
      assertEquals(4, caseColumn.getParameters().size());
      // The CAST target type is kept as the string "varchar(10)" in the second parameter.
      assertEquals(new SqlValueExpression(SqlValueType.STRING, "varchar(10)"), ((SqlFormulaColumn)columns.get(2)).getParameters().get(1));
      SqlOverClause over = ((SqlFormulaColumn)columns.get(3)).getOverClause();
      assertEquals(column(null, "a"), over.getPartitionClause().get(0));
      // The window frame is kept as its text, not as a parsed structure.
      assertEquals("ROWS UNBOUNDED PRECEDING", over.getFrameClause());
   }

   @Test
   void quotedNamesStringsCommentsAndParameters() {
      // Brackets and double quotes are both stripped from names, the block and line comments are
      // skipped, and the doubled quote becomes one.
      SqlParser parser = parse("SELECT [a b], \"c\" /* note */ FROM t -- end\n WHERE d = 'it''s' AND e = ? AND f IN (SELECT g FROM h WHERE i = @p)");
      SqlSelectStatement select = (SqlSelectStatement)parser.getSelect();
      assertEquals("a b", select.getColumns().get(0).getColumnName());
      assertEquals("c", select.getColumns().get(1).getColumnName());
      SqlCondition where = (SqlCondition)select.getCriteria();
      assertEquals(new SqlValueExpression(SqlValueType.STRING, "it's"), ((SqlCriteria)((SqlCondition)where.getLeft()).getLeft()).getRight());
      // The parameter list also takes parameters from subqueries, in text order: the outer "?"
      // first, then @p.
      assertEquals("?", select.getParameterList().get(0).getParameterName());
      assertEquals("@p", select.getParameterList().get(1).getParameterName());
      // In date - 1, "date" is read as a column, and DATE ? adds one parameter.
      assertEquals(1, parse("SELECT date - 1 FROM t WHERE d = DATE ?").getStatement().getParameterList().size());
   }

   @Test
   void updateTakesAssignmentsOrAColumnListWithAQuery() {
      SqlUpdateStatement update = parse("UPDATE t SET a = 1 WHERE b = 2").getUpdate();
      // SET a = 1 becomes a general column that carries its assigned value.
      assertEquals(Collections.singletonList(new SqlGeneralColumn(null, "a", number("1"))), update.getColumns());
      assertEquals(criteria(column(null, "b"), ComparisonType.EQUAL, number("2")), update.getCriteria());

      // The query form has no parentheses: the column list gives two columns, and the query is
      // reached through getSelect.
      update = parse("UPDATE t SET (a, b) = SELECT x, y FROM s").getUpdate();
      assertEquals(2, update.getColumns().size());
      assertEquals("s", update.getSelect().getTable().getName());
   }

   @Test
   void insertAndCallKeepValuesAndParametersInOrder() {
      // Parameters from both VALUES rows are listed in text order: @p0 by name, then the anonymous
      // "?".
      SqlInsertStatement insert = parse("INSERT INTO t (a, b) VALUES (@p0, 'x'), (?, 2)").getInsert();
      assertEquals(2, insert.getColumns().size());
      assertEquals(2, insert.getValues().size());
      assertEquals("@p0", insert.getParameterList().get(0).getParameterName());
      assertTrue(insert.getParameterList().get(1).isAnonymousParameter());

      // Inside the call escape, the parameter list holds every argument, including the literal 1
      // as well as the placeholder.
      SqlParser call = parse("{call p(1, ?)}");
      assertTrue(call.IsStoredProcedure());
      assertEquals("p", call.getCallable().getSPName());
      assertEquals(number("1"), call.getStatement().getParameterList().get(0));
      assertTrue(call.getStatement().getParameterList().get(1).isAnonymousParameter());
   }

   @Test
   void execGivesNamedAndPositionalArguments() {
      // A named EXEC argument keeps its @ in the column name; a positional argument has a null
      // name and only a value.
      SqlParser parser = parse("EXEC p @x = 1, 'y'");
      SqlCollection<SqlColumn> arguments = parser.getExec().getColumns();
      assertEquals(StatementType.EXEC, parser.getStatementType());
      assertEquals(2, arguments.size());
      assertEquals("@x", arguments.get(0).getColumnName());
      assertEquals(number("1"), arguments.get(0).getValueExpr());
      assertNull(arguments.get(1).getColumnName());
      assertEquals(new SqlValueExpression(SqlValueType.STRING, "y"), arguments.get(1).getValueExpr());
   }

   @Test
   void dropAndTruncate() {
      SqlDropStatement drop = parse("DROP LOCAL VIEW IF EXISTS v").getDrop();
      // Both words of the target type are kept as one string.
      assertEquals("LOCAL VIEW", drop.dropTargetType());
      assertTrue(drop.getDropIfExist());
      assertEquals("v", drop.getTableName());
      assertEquals("s", parse("DROP SCHEMA s").getDropSchema().getSchemaName());

      // "1" is a single partition and "4 TO 6" is a range whose upper end is "6", kept as text.
      SqlCollection<SqlTruncatePartitionRange> partitions = parse("TRUNCATE t WITH (PARTITIONS (1, 4 TO 6))").getTruncate().getPartitions();
      assertEquals(2, partitions.size());
      assertFalse(partitions.get(0).isRange());
      assertTrue(partitions.get(1).isRange());
      assertEquals("6", partitions.get(1).getTo());
   }

   @Test
   void createTableMarksKeysAndKeepsDefaults() {
      SqlCollection<SqlColumnDefinition> definitions = parse(
         "CREATE TABLE t (id integer NOT NULL, name varchar(20) DEFAULT 'x', amount numeric(10, 2), PRIMARY KEY (id))")
         .getCreateTable().getColumnDefinitions();
      // The table-level PRIMARY KEY marks column id as a key. The column definition itself holds
      // NOT NULL.
      assertTrue(definitions.get(0).IsKey);
      assertFalse(definitions.get(0).IsNullable);
      // The default keeps its quotes, while size and scale come from the type's arguments as
      // strings.
      assertEquals("'x'", definitions.get(1).DefaultValue);
      assertEquals("20", definitions.get(1).ColumnSize);
      assertEquals("2", definitions.get(2).Scale);
   }

   @Test
   void alterTableActionsOfTheBaseDialect() {
      // Expected actions are built by hand and compared with equals; the dropped column carries
      // only its name.
      SqlColumnDefinition c = new SqlColumnDefinition();
      c.ColumnName = "c";
      SqlCollection<SqlColumnDefinition> dropped = new SqlCollection<SqlColumnDefinition>();
      dropped.add(c);
      assertEquals(new DropColumnAction(dropped, true), parse("ALTER TABLE t DROP COLUMN IF EXISTS c").getAlterTable().getAlterTableAction());

      // The added column starts as a copy of the dropped one, so only the type and size are set
      // here.
      SqlColumnDefinition added = (SqlColumnDefinition)c.clone();
      added.DataType = "varchar";
      added.ColumnSize = "5";
      SqlCollection<SqlColumnDefinition> adds = new SqlCollection<SqlColumnDefinition>();
      adds.add(added);
      assertEquals(new AddColumnAction(adds, false, true), parse("ALTER TABLE t ADD COLUMN c varchar(5)").getAlterTable().getAlterTableAction());

      assertEquals(new ReNameTableAction(SqlTable.createBuilder("u").build()), parse("ALTER TABLE t RENAME TO u").getAlterTable().getAlterTableAction());
      assertEquals(new ReNameColumnAction(column(null, "a"), column(null, "b")),
         parse("ALTER TABLE t RENAME COLUMN a TO b").getAlterTable().getAlterTableAction());
      SqlCollection<SqlColumn> key = new SqlCollection<SqlColumn>();
      key.add(column(null, "a"));
      assertEquals(new AddConstraintAction(SqlTable.createBuilder("pk").build(), new TableConstraint(TableConstraint.ConstraintType.PRIMARY_KEY, key, null)),
         parse("ALTER TABLE t ADD CONSTRAINT pk PRIMARY KEY (a)").getAlterTable().getAlterTableAction());
   }

   @Test
   void explainAndUse() {
      // Options are read in parentheses, and FORMAT=JSON is stored lower-case as "json".
      SqlExplainStatement explain = parse("EXPLAIN (ANALYZE, FORMAT=JSON) SELECT * FROM t").getExplainStatement();
      assertEquals("json", explain.getFormat());
      assertTrue(explain.isAnalyze());
      assertNotNull(explain.getTargetQuery().getSelect());
      assertEquals("db", parse("USE db").getUseStatement().getDatabaseName());
   }

   @ParameterizedTest
   @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
      "SELECT 1 UNION SELECT 2 | SqlSelectUnionStatement | SELECT",
      "UPSERT INTO t (a) VALUES (1) | SqlUpsertStatement | UPSERT",
      "DELETE FROM t WHERE a = 1 | SqlDeleteStatement | DELETE",
      "CREATE VIEW v AS SELECT * FROM t | SqlCreateViewStatement | CREATE",
      "ALTER VIEW v AS SELECT 1 | SqlAlterViewStatement | ALTERTABLE",
      "CREATE SCHEMA s | SqlCreateSchemaStatement | CREATE",
      "GETDELETED FROM t WHERE id = @id | SqlCommandStatement | GETDELETED",
      "COMMIT | SqlCommandStatement | UNPARSED",
      "NativeExecute 'select 1' | SqlNativeExecuteStatement | UNPARSED",
      "<sync><before/></sync> | SqlXmlStatement | UNPARSED"})
   void statementKindsAreDispatchedOnTheirFirstWords(String sql, String kind, StatementType type) {
      // The kind is compared by simple class name, and JUnit converts the third CSV field to the
      // StatementType constant. ALTER VIEW reports ALTERTABLE, and COMMIT, NativeExecute and XML
      // report UNPARSED.
      SqlParser parser = parse(sql);
      assertEquals(kind, parser.getStatement().getClass().getSimpleName());
      assertEquals(type, parser.getStatementType());
   }

   @Test
   void parseAllSplitsAtTopLevelSemicolons() {
      // The second argument is null here.
      assertEquals(2, SqlParser.ParseAll("SELECT 1; SELECT 2", null).length);
      // Semicolons inside string literals and after the line comment do not split. The trailing
      // semicolon adds no third, empty statement.
      SqlParser[] parsers = SqlParser.ParseAll("SELECT ';' -- ;\n; UPDATE t SET a = 'x;y';", null);
      assertEquals(2, parsers.length);
      // The first statement's original text ends before the newline that precedes its semicolon.
      assertEquals("SELECT ';' -- ;", parsers[0].getOriginal());
      assertNotNull(parsers[1].getUpdate());
   }

   @ParameterizedTest
   @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
      "SELECT FROM WHERE",
      "USE db x",
      "SELECT 'open",
      "UPDATE t SET (a) = SELECT x, y FROM s",
      "SELECT 1 SELECT 2",
      "DELETE FROM"})
   void syntaxErrorsAreKeptNotThrown(String sql) {
      // Cases: a missing list and table, an extra token after USE, an unclosed string, one column
      // set from two values, two statements with no separator, and DELETE with no table.
      SqlParser parser = SqlParser.Parse(sql);
      assertNotNull(parser.getFailedParseException());
      // The getter returns the stored field itself, and the failed parse leaves no statement while
      // keeping the input text.
      assertSame(parser.failedParseException, parser.getFailedParseException());
      assertNull(parser.getStatement());
      assertEquals(sql, parser.getOriginal());
   }
}
