/*
 * Each static entry point makes a fresh parser over the caller's tokenizer and runs one grammar
 * rule. The parser is bound either to a statement's dialect and parameter list, or to a new empty
 * list. The private rules read tokens through peek, accept and expect. Where one token of
 * lookahead is not enough, they save currentPosition and call Backtrack to look further.
 * Expressions descend from expression through conjunction, negation, predicate, operation, unary
 * and operand to primary. Each query and select notes the parameter count when it starts and,
 * through withParams, keeps the markers read after that point. Grammar errors come back as the
 * tokenizer's MalformedSql exceptions.
 */
package core;

import java.util.ArrayList;
import java.util.List;

import CalvoRio.ErrorMessages;
import cdata.sql.ComparisonType;
import cdata.sql.DataTypeDefinition;
import cdata.sql.Dialect;
import cdata.sql.JoinType;
import cdata.sql.SortOrder;
import cdata.sql.SqlAnalyticFormulaColumn;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlColumnDefinition;
import cdata.sql.SqlCommonTableExpression;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionExists;
import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlConditionNot;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlDistinctFromColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlIntervalExpression;
import cdata.sql.SqlJoin;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlOperationColumn;
import cdata.sql.SqlOperationExpression;
import cdata.sql.SqlOperationType;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlOutputClause;
import cdata.sql.SqlOverClause;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectIntoStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlSelectUnionStatement.UnionType;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryColumn;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlTableValues;
import cdata.sql.SqlToken;
import cdata.sql.SqlTokenizer;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;
import cdata.sql.SqlWildcardColumn;
import cdata.sql.TableConstraint;
import cdata.sql.TableConstraint.ConstraintType;
import cdata.sql.TokenKind;

/**
 * The recursive-descent grammar of the SQL the driver reads: names, expressions and conditions,
 * queries and their clauses, and the parts statements are made of. Statements parse themselves
 * from a SqlTokenizer through the static entry points; the parameter markers met go, in the order
 * of the text, to the parameter list of the statement given. Names and aliases pass through the
 * dialect's hooks, and so does what may follow an operand (a PostgreSQL ::cast).
 */
public class SqlTableParser {
   /**
    * The binary operators from the lowest precedence up.
    */
   private static final String[][] OPERATORS = {{"+", "-", "||"}, {"*", "/", "%"}};

   private final SqlTokenizer tok;
   private final Dialect dialect;
   /**
    * Hooks are always callable: the dialect when one is given, else a default Dialect. The
    * possibly null dialect field is what statements built here receive.
    */
   private final Dialect hooks;
   /**
    * The list that every parameter marker read by this parser is added to, in text order.
    */
   private final SqlCollection<SqlValueExpression> params;

   protected SqlTableParser(SqlTokenizer tokenizer, Dialect dialect, SqlCollection<SqlValueExpression> params) {
      this.tok = tokenizer;
      this.dialect = dialect;
      this.hooks = dialect != null ? dialect : new Dialect();
      this.params = params;
   }

   private static SqlTableParser of(SqlTokenizer tokenizer, SqlStatement statement) {
      // The statement's own list is shared, so markers land on the statement directly, with no
      // copying.
      return new SqlTableParser(tokenizer, statement.getDialectProcessor(), statement.getParameterList());
   }

   private static SqlTableParser of(SqlTokenizer tokenizer, Dialect dialect) {
      // A new list. For parseQuery the markers reach the result because withParams copies them
      // into the query.
      return new SqlTableParser(tokenizer, dialect, new SqlCollection<SqlValueExpression>());
   }

   public static SqlTable parse(SqlTokenizer tokenizer) throws Exception {
      return parseTable(tokenizer, null);
   }

   public static SqlTable parseTable(SqlTokenizer tokenizer) throws Exception {
      return parseTable(tokenizer, null);
   }

   /**
    * [[catalog.]schema.]name, any part quoted, the name possibly *. At the end of the statement
    * the table has no name, which callers report as a premature end.
    */
   public static SqlTable parseTable(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      // At end of input this returns a table with a null name instead of throwing.
      if (tokenizer.LookaheadToken2().IsEmpty()) {
         return SqlTable.createBuilder((String)null).build();
      }
      return of(tokenizer, dialect).tableName();
   }

   /**
    * A single name, such as a constraint's.
    */
   public static SqlTable parseTableName(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      // Reads exactly one identifier; a dotted name stops after its first part, leaving the dot
      // unread.
      return SqlTable.createBuilder(of(tokenizer, dialect).identifier()).build();
   }

   /**
    * [table.]column.
    */
   public static SqlGeneralColumn parseColumnReference(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      return of(tokenizer, dialect).columnReference();
   }

   /**
    * A full expression, conditions included: a = 1 gives a SqlCriteria.
    */
   public static SqlExpression parseExpression(SqlTokenizer tokenizer, SqlStatement statement) throws Exception {
      return of(tokenizer, statement).expression();
   }

   /**
    * The condition after WHERE; null when no WHERE follows.
    */
   public static SqlConditionNode parseWhereClause(SqlTokenizer tokenizer, SqlStatement statement) throws Exception {
      return of(tokenizer, statement).where();
   }

   /**
    * The tables after FROM, with their joins, into the statement's table list.
    */
   public static void parseFromClause(Dialect dialect, SqlSelectStatement statement, SqlTokenizer tokenizer) throws Exception {
      // Uses the dialect given, but adds markers to the statement's list and tables to its table
      // list.
      new SqlTableParser(tokenizer, dialect, statement.getParameterList()).fromList(statement.getTables());
   }

   /**
    * column, [table.]column or *, separated by commas.
    */
   public static SqlCollection<SqlColumn> parseColumnList(SqlTokenizer tokenizer, SqlStatement statement) throws Exception {
      return of(tokenizer, statement).columnList();
   }

   /**
    * OUTPUT columns [INTO table]; null when no OUTPUT follows.
    */
   public static SqlOutputClause parseOutputClause(SqlTokenizer tokenizer, SqlStatement statement) throws Exception {
      return of(tokenizer, statement).output();
   }

   /**
    * A parameter marker, added to the statement's parameter list.
    */
   public static SqlExpression parseParameter(SqlTokenizer tokenizer, SqlStatement statement) throws Exception {
      return of(tokenizer, statement).parameter();
   }

   /**
    * [WITH ...] SELECT ... [UNION ...] [ORDER BY ...] [LIMIT ...]; its parameter list has every
    * marker of its text.
    */
   public static SqlQueryStatement parseQuery(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      return of(tokenizer, dialect).query();
   }

   /**
    * True when a query starts here, possibly after opening parentheses.
    */
   public static boolean isSelectAhead(SqlTokenizer tokenizer) throws Exception {
      // No dialect is needed, because queryAhead only compares plain words. The tokenizer is
      // restored afterwards.
      return of(tokenizer, (Dialect)null).queryAhead();
   }

   /**
    * Statement options: the grammar defines none, so nothing is read.
    */
   public static void parseStatementOptions(SqlStatement statement, SqlTokenizer tokenizer) {
   }

   /**
    * The statement ends here: only ';' or the end of the input may follow.
    */
   public static void parseRemainder(SqlStatement statement, SqlTokenizer tokenizer) throws Exception {
      // Empty tokens such as ';' are skipped until EOF. The first non-empty token raises an error,
      // so "SELECT 1;;" passes and "SELECT 1; x" fails.
      while (!tokenizer.EOF()) {
         if (!tokenizer.LookaheadToken2().IsEmpty()) {
            throw of(tokenizer, (Dialect)null).unexpected();
         }
         tokenizer.NextToken();
      }
   }

   /**
    * PRIMARY KEY (columns), UNIQUE [KEY] (columns) or CHECK (condition).
    */
   public static TableConstraint parseTableConstraint(SqlTokenizer tokenizer, SqlStatement statement) throws Exception {
      return of(tokenizer, statement).tableConstraint();
   }

   /**
    * [COLUMN] name [type] [NOT NULL | NULL] [DEFAULT value] [PRIMARY KEY] [AUTO_INCREMENT |
    * AUTOINCREMENT | IDENTITY [(seed, step)]]; the default value and the auto-increment are kept
    * as written.
    */
   public static SqlColumnDefinition parseColumnDefinition(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      return of(tokenizer, dialect).columnDefinition();
   }

   /**
    * A type name, such as varchar(10), DOUBLE PRECISION or TIMESTAMP(3) WITH TIME ZONE.
    */
   public static DataTypeDefinition parseDataType(SqlTokenizer tokenizer) throws Exception {
      return of(tokenizer, (Dialect)null).dataType();
   }

   // ---- tokens

   private SqlToken peek() throws Exception {
      return tok.LookaheadToken2();
   }

   /**
    * True when the next token is the given word or symbol, unquoted.
    */
   private boolean peekIs(String word) throws Exception {
      // A quoted token never matches a keyword, so a column named "FROM" in quotes is read as a
      // name.
      return !peek().WasQuoted && peek().equals(word);
   }

   /**
    * True when the token after the next one is the given word or symbol, unquoted.
    */
   private boolean secondIs(String word) throws Exception {
      // Looks two tokens ahead by reading one token and then backtracking, so nothing is consumed.
      int start = tok.currentPosition();
      tok.NextToken();
      boolean is = peekIs(word);
      tok.Backtrack(start);
      return is;
   }

   private boolean accept(String word) throws Exception {
      if (!peekIs(word)) {
         return false;
      }
      tok.NextToken();
      return true;
   }

   private void expect(String word) throws Exception {
      if (!accept(word)) {
         throw tok.MalformedSql(ErrorMessages.format("Expected {0} but found {1}.", word, describe(peek())));
      }
   }

   private Exception unexpected() throws Exception {
      return tok.MalformedSql(ErrorMessages.format("Unexpected token encountered: [{0}].", describe(peek())));
   }

   private static String describe(SqlToken token) {
      // Used in error messages, so running out of input reads as "end of statement" and not as a
      // blank.
      return token.IsEmpty() ? "end of statement" : token.Value;
   }

   /**
    * The text of the tokens before the ')' that closes the parenthesis already read, which is left
    * unread.
    */
   private String textUntilClose() throws Exception {
      int start = tok.currentPosition();
      // Nested parentheses are counted, and the loop stops only at a ')' at depth 0. Given "a, (b,
      // c))" after the '(', it returns "a, (b, c)" and leaves the last ')' unread. Reaching the
      // end of input raises an error.
      for (int depth = 0; depth > 0 || !peekIs(")"); ) {
         SqlToken token = tok.NextToken();
         if (token.IsEmpty()) {
            throw unexpected();
         }
         depth += token.equals("(") ? 1 : token.equals(")") ? -1 : 0;
      }
      // The result is raw input text, so spacing and case inside it are kept as written.
      return tok.getInputText().substring(start, tok.currentPosition()).trim();
   }

   // ---- names

   private String identifier() throws Exception {
      SqlToken token = peek();
      // Only Identifier tokens are names; a keyword here is an error. The dialect hook turns the
      // token into the stored name.
      if (token.Kind != TokenKind.Identifier) {
         throw unexpected();
      }
      tok.NextToken();
      return hooks.parseIdentifierName(token);
   }

   /**
    * Names separated by dots; a part may be * or, between two dots, empty.
    */
   private List<String> dottedName() throws Exception {
      List<String> parts = new ArrayList<String>();
      do {
         // A dot straight after a dot gives an empty part, so "db..t" is ["db", "", "t"]. A * is
         // accepted in any position here; columnReference is where it gets rejected.
         parts.add(peekIs(".") ? "" : accept("*") ? "*" : identifier());
      } while (accept("."));
      return parts;
   }

   private SqlTable table(List<String> parts) throws Exception {
      int n = parts.size();
      // Parts are matched from the right: ["t"] is a bare name, ["s", "t"] is schema s and table
      // t, and ["c", "s", "t"] adds catalog c. Four or more parts raise an error.
      if (n > 3) {
         throw tok.MalformedSql(ErrorMessages.format("Too many name parts in '{0}'.", String.join(".", parts)));
      }
      return SqlTable.createBuilder(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1)).build();
   }

   private SqlTable tableName() throws Exception {
      return table(dottedName());
   }

   /**
    * [table.]column or [table.]*.
    */
   private SqlColumn columnName() throws Exception {
      List<String> parts = dottedName();
      // The last part is the column and the rest name its table. "s.t.c" gives table s.t and
      // column c, and "t.*" gives a wildcard on t.
      String name = parts.remove(parts.size() - 1);
      SqlTable table = parts.isEmpty() ? null : table(parts);
      return name.equals("*") ? new SqlWildcardColumn(table) : new SqlGeneralColumn(table, name);
   }

   private SqlGeneralColumn columnReference() throws Exception {
      SqlColumn column = columnName();
      if (!(column instanceof SqlGeneralColumn)) {
         throw tok.MalformedSql(ErrorMessages.get("Expected column name but found '*'."));
      }
      return (SqlGeneralColumn)column;
   }

   private SqlCollection<SqlColumn> columnList() throws Exception {
      SqlCollection<SqlColumn> columns = new SqlCollection<SqlColumn>();
      do {
         columns.add(columnName());
      } while (accept(","));
      return columns;
   }

   /**
    * [AS] alias; after AS a string or a reserved word may name it too.
    */
   private String alias() throws Exception {
      boolean as = accept("AS");
      SqlToken token = peek();
      // Without AS only an identifier is an alias, so a following keyword such as FROM or WHERE
      // ends the item. With AS, a string or a keyword is also taken, as in AS 'Total'.
      if (token.Kind == TokenKind.Identifier || as && (token.Kind == TokenKind.String || token.Kind == TokenKind.Keyword)) {
         tok.NextToken();
         return hooks.normalizeAlias(token);
      }
      if (as) {
         // An AS must be followed by a usable alias.
         throw unexpected();
      }
      return null;
   }

   // ---- expressions

   private SqlExpression expression() throws Exception {
      // OR binds loosest, then AND, then NOT, all left-associative. "a OR b AND NOT c" gives Or(a,
      // And(b, Not(c))).
      SqlExpression left = conjunction();
      while (accept("OR")) {
         left = new SqlCondition(left, SqlLogicalOperator.Or, conjunction());
      }
      return left;
   }

   private SqlExpression conjunction() throws Exception {
      SqlExpression left = negation();
      while (accept("AND")) {
         left = new SqlCondition(left, SqlLogicalOperator.And, negation());
      }
      return left;
   }

   private SqlExpression negation() throws Exception {
      return accept("NOT") ? new SqlConditionNot(negation()) : predicate();
   }

   private SqlConditionNode condition() throws Exception {
      SqlExpression expression = expression();
      // expression also returns plain operands, so callers that need a condition check for one
      // here: "WHERE 1" fails.
      if (!(expression instanceof SqlConditionNode)) {
         throw tok.MalformedSql(ErrorMessages.get("Expected a condition."));
      }
      return (SqlConditionNode)expression;
   }

   private SqlConditionNode where() throws Exception {
      return accept("WHERE") ? condition() : null;
   }

   /**
    * A comparison, IS [NOT] NULL, IS [NOT] DISTINCT FROM, [NOT] IN, [NOT] LIKE, [NOT] BETWEEN,
    * op ANY | SOME | ALL (query), EXISTS (query), or a plain operand.
    */
   private SqlExpression predicate() throws Exception {
      // EXISTS is handled before any operand is read, because it takes no left side.
      if (accept("EXISTS")) {
         return new SqlConditionExists(subquery());
      }
      SqlExpression left = operation(0);
      if (accept("IS")) {
         boolean not = accept("NOT");
         if (accept("DISTINCT")) {
            expect("FROM");
            // The right side is read with operation, so AND and OR after it belong to the
            // enclosing condition.
            return new SqlCriteria(left, not ? ComparisonType.NOT_DISTINCT_FROM : ComparisonType.DISTINCT_FROM, operation(0));
         }
         // After IS [NOT] only NULL or DISTINCT FROM may follow; "IS TRUE" raises an error.
         if (peek().Kind != TokenKind.Null) {
            throw unexpected();
         }
         tok.NextToken();
         return new SqlCriteria(left, not ? ComparisonType.IS_NOT : ComparisonType.IS, new SqlValueExpression(SqlValue.getNullValueInstance()));
      }
      // A NOT here is the infix form, as in "a NOT IN", "NOT LIKE" or "NOT BETWEEN". Before any
      // other operator it raises an error.
      boolean not = accept("NOT");
      SqlConditionNode node;
      if (accept("IN")) {
         return in(left, not);
      } else if (accept("LIKE")) {
         SqlExpression pattern = operation(0);
         node = new SqlCriteria(left, ComparisonType.LIKE, null, pattern, accept("ESCAPE") ? operation(0) : null);
      } else if (accept("BETWEEN")) {
         SqlExpression low = operation(0);
         expect("AND");
         // BETWEEN becomes two comparisons joined by AND: "x BETWEEN 1 AND 5" gives x >= 1 AND x
         // <= 5. The low bound is read with operation, so the AND is left for expect. The left
         // side is cloned so the two comparisons do not share a node.
         node = new SqlCondition(new SqlCriteria(left, ComparisonType.BIGGER_EQUAL, low), SqlLogicalOperator.And,
            new SqlCriteria((SqlExpression)left.clone(), ComparisonType.SMALLER_EQUAL, operation(0)));
      } else if (not) {
         throw unexpected();
      } else {
         ComparisonType operator = comparison(peek());
         if (operator == null) {
            // With no comparison operator the operand is returned as it is, which is how plain
            // values pass through expression.
            return left;
         }
         tok.NextToken();
         // ANY and SOME are read the same way, with all false; "x > ALL (SELECT ...)" sets all
         // true.
         boolean all = peekIs("ALL");
         if (all || peekIs("ANY") || peekIs("SOME")) {
            tok.NextToken();
            return new SqlConditionInSelect(left, subquery(), all, operator);
         }
         return new SqlCriteria(left, operator, operation(0));
      }
      return not ? new SqlConditionNot(node) : node;
   }

   private static ComparisonType comparison(SqlToken token) {
      // Only Symbol tokens compare; "==" and "!=" are read as = and <>.
      if (token.Kind != TokenKind.Symbol) {
         return null;
      }
      switch (token.Value) {
         case "=":
         case "==":
            return ComparisonType.EQUAL;
         case "<>":
         case "!=":
            return ComparisonType.NOT_EQUAL;
         case ">":
            return ComparisonType.BIGGER;
         case ">=":
            return ComparisonType.BIGGER_EQUAL;
         case "<":
            return ComparisonType.SMALLER;
         case "<=":
            return ComparisonType.SMALLER_EQUAL;
         default:
            return null;
      }
   }

   /**
    * IN (query) or IN (values), after IN.
    */
   private SqlConditionNode in(SqlExpression left, boolean not) throws Exception {
      // NOT IN over a query is wrapped in a NOT node, while NOT IN over a list uses the NOT_IN
      // comparison.
      if (queryAhead()) {
         SqlConditionNode in = new SqlConditionInSelect(left, subquery(), false, ComparisonType.IN);
         return not ? new SqlConditionNot(in) : in;
      }
      expect("(");
      List<SqlExpression> values = expressions();
      expect(")");
      // Even one value becomes a list, so "IN (1)" compares against a one-element list.
      return new SqlCriteria(left, not ? ComparisonType.NOT_IN : ComparisonType.IN, new SqlExpressionList(values.toArray(new SqlExpression[0])));
   }

   private SqlQueryStatement subquery() throws Exception {
      expect("(");
      SqlQueryStatement query = query();
      expect(")");
      return query;
   }

   private SqlCollection<SqlExpression> expressions() throws Exception {
      SqlCollection<SqlExpression> list = new SqlCollection<SqlExpression>();
      do {
         list.add(expression());
      } while (accept(","));
      return list;
   }

   /**
    * Binary operators of OPERATORS[level] and above, left to right.
    */
   private SqlExpression operation(int level) throws Exception {
      // Level 0 reads + - ||, and level 1 reads * / % on operands from the next level down, so *
      // binds tighter. "a + b * c - d" gives (a + (b * c)) - d.
      if (level == OPERATORS.length) {
         return unary();
      }
      SqlExpression left = operation(level + 1);
      for (SqlOperationType operator; (operator = operator(level)) != null; ) {
         left = new SqlOperationExpression(operator, left, operation(level + 1));
      }
      return left;
   }

   private SqlOperationType operator(int level) throws Exception {
      for (String text : OPERATORS[level]) {
         if (accept(text)) {
            // Turns the accepted text into the operation type whose text matches it.
            for (SqlOperationType type : SqlOperationType.values()) {
               if (type.getText().equals(text)) {
                  return type;
               }
            }
         }
      }
      return null;
   }

   /**
    * A signed operand; a minus on a number is kept in the literal, on anything else it is NEGATE.
    */
   private SqlExpression unary() throws Exception {
      // A unary plus is dropped, so "+5" is just 5.
      if (accept("+")) {
         return unary();
      }
      if (!accept("-")) {
         return operand();
      }
      SqlExpression operand = unary();
      // A minus on a number literal is folded into its text: "-5" gives NUMBER "-5", and "- -5"
      // strips the inner sign back to "5". A minus on anything else, such as -a, gives NEGATE(a).
      SqlValue value = operand instanceof SqlValueExpression && operand.isEvaluatable() ? operand.evaluate() : null;
      if (value != null && value.getValueType() == SqlValueType.NUMBER) {
         String number = value.getValueAsString("");
         return new SqlValueExpression(SqlValueType.NUMBER, number.startsWith("-") ? number.substring(1) : "-" + number);
      }
      SqlCollection<SqlExpression> args = new SqlCollection<SqlExpression>();
      args.add(operand);
      return new SqlFormulaColumn("NEGATE", args);
   }

   /**
    * A primary followed by what the dialect reads after an operand.
    */
   private SqlExpression operand() throws Exception {
      SqlExpression operand = primary();
      // The dialect may wrap the operand several times, as in x::int::text. The loop ends when the
      // hook returns null.
      for (SqlExpression suffixed; (suffixed = hooks.readOperandExprSuffix(tok, operand)) != null; ) {
         operand = suffixed;
      }
      return operand;
   }

   private SqlExpression primary() throws Exception {
      SqlToken token = peek();
      switch (token.Kind) {
         case Number:
            tok.NextToken();
            // Literals keep their token text; the number or date they stand for is read later,
            // from the SqlValue.
            return new SqlValueExpression(SqlValueType.NUMBER, token.Value);
         case String:
            tok.NextToken();
            return new SqlValueExpression(SqlValueType.STRING, token.Value);
         case Bool:
            tok.NextToken();
            return new SqlValueExpression(SqlValueType.BOOLEAN, token.Value);
         case Null:
            tok.NextToken();
            return new SqlValueExpression(SqlValue.getNullValueInstance());
         case Parameter:
            return parameter();
         default:
            break;
      }
      if (accept("(")) {
         return parenthesized();
      }
      if (accept("CASE")) {
         return caseExpression();
      }
      if (accept("*")) {
         return new SqlWildcardColumn();
      }
      boolean word = token.Kind == TokenKind.Identifier && !token.WasQuoted;
      // An unquoted identifier or a keyword followed by '(' is a function call, so LEFT(x, 2)
      // works. A quoted word followed by '(' is read as a name.
      if ((word || token.Kind == TokenKind.Keyword) && secondIs("(")) {
         return function();
      }
      // INTERVAL is special only when a value or sign follows; otherwise INTERVAL is an ordinary
      // column name.
      if (word && token.equals("INTERVAL") && startsValue()) {
         return interval();
      }
      // DATE 'x' becomes a DATETIME literal with the text x, and DATE @p becomes just the
      // parameter. A DATE with neither after it falls through to be a column name.
      if (word && (token.equals("DATE") || token.equals("TIME") || token.equals("TIMESTAMP")) && dateValueFollows()) {
         tok.NextToken();
         return peek().Kind == TokenKind.Parameter ? parameter() : new SqlValueExpression(SqlValueType.DATETIME, tok.NextToken().Value);
      }
      // A quoted identifier also gets here, after failing the function and keyword-literal tests.
      if (token.Kind == TokenKind.Identifier) {
         return columnName();
      }
      throw unexpected();
   }

   /**
    * True when a literal value (or its sign) follows the next token, as after INTERVAL.
    */
   private boolean startsValue() throws Exception {
      int start = tok.currentPosition();
      tok.NextToken();
      SqlToken next = peek();
      tok.Backtrack(start);
      // A sign counts as well, since interval reads the sign itself.
      return next.Kind == TokenKind.String || next.Kind == TokenKind.Number || next.Kind == TokenKind.Parameter
         || next.equals("-") || next.equals("+");
   }

   /**
    * True when a string literal or a parameter follows the next token, as after DATE, TIME or
    * TIMESTAMP.
    */
   private boolean dateValueFollows() throws Exception {
      int start = tok.currentPosition();
      tok.NextToken();
      boolean value = peek().Kind == TokenKind.String || peek().Kind == TokenKind.Parameter;
      tok.Backtrack(start);
      return value;
   }

   /**
    * After '(': a subquery, a parenthesised expression or a list of values.
    */
   private SqlExpression parenthesized() throws Exception {
      // "(SELECT ...)" gives a subquery, "(a)" gives a itself with no wrapper, and "(1, 2)" gives
      // a list.
      if (queryAhead()) {
         SqlQueryStatement query = query();
         expect(")");
         return new SqlSubQueryExpression(query);
      }
      SqlCollection<SqlExpression> list = expressions();
      expect(")");
      return list.size() == 1 ? list.get(0) : new SqlExpressionList(list.toArray(new SqlExpression[0]));
   }

   /**
    * CASE [operand] WHEN ... THEN ... [ELSE ...] END, after CASE; the parameters are the operand
    * (null when there is none), each WHEN and THEN, then the ELSE.
    */
   private SqlExpression caseExpression() throws Exception {
      SqlCollection<SqlExpression> args = new SqlCollection<SqlExpression>();
      // The first argument is null for a searched CASE. "CASE WHEN a THEN b ELSE c END" gives
      // [null, a, b, c], and "CASE x WHEN 1 THEN 'y' END" gives [x, 1, 'y'].
      args.add(peekIs("WHEN") ? null : expression());
      do {
         expect("WHEN");
         args.add(expression());
         expect("THEN");
         args.add(expression());
      } while (peekIs("WHEN"));
      if (accept("ELSE")) {
         args.add(expression());
      }
      expect("END");
      return new SqlFormulaColumn("CASE", args);
   }

   /**
    * name(arguments) [IGNORE | RESPECT NULLS] [OVER (...)]; CAST(x AS type) gives the type as a
    * string argument, COUNT(DISTINCT x) the function COUNT_DISTINCT.
    */
   private SqlExpression function() throws Exception {
      // The name is the token's raw text; it does not go through the dialect's identifier hook.
      String name = tok.NextToken().Value;
      expect("(");
      SqlCollection<SqlExpression> args = new SqlCollection<SqlExpression>();
      if (name.equalsIgnoreCase("CAST")) {
         args.add(expression());
         expect("AS");
         // The type is checked by dataType, but it is kept as the input text: CAST(x AS
         // varchar(10)) gives the arguments [x, 'varchar(10)'].
         int start = tok.currentPosition();
         dataType();
         args.add(new SqlValueExpression(SqlValueType.STRING, tok.getInputText().substring(start, tok.currentPosition()).trim()));
         expect(")");
         return new SqlFormulaColumn("CAST", args);
      }
      // COUNT(DISTINCT x) becomes COUNT_DISTINCT(x). For any other function, DISTINCT is not
      // accepted here.
      if (name.equalsIgnoreCase("COUNT") && accept("DISTINCT")) {
         name = "COUNT_DISTINCT";
      }
      // An empty call such as NOW() keeps the empty argument collection.
      if (!peekIs(")")) {
         args = expressions();
      }
      expect(")");
      SqlAnalyticFormulaColumn.NullPolicy policy = null;
      // IGNORE or RESPECT counts only when NULLS follows it; otherwise the word is left for what
      // comes next.
      if ((peekIs("IGNORE") || peekIs("RESPECT")) && secondIs("NULLS")) {
         policy = tok.NextToken().equals("IGNORE") ? SqlAnalyticFormulaColumn.NullPolicy.IGNORE_NULLS
            : SqlAnalyticFormulaColumn.NullPolicy.RESPECT_NULLS;
         tok.NextToken();
      }
      SqlOverClause over = accept("OVER") ? over() : null;
      // The analytic column type is used only when a null policy was written.
      return policy != null ? new SqlAnalyticFormulaColumn(name, null, args, false, over, policy)
         : new SqlFormulaColumn(name, null, args, false, over);
   }

   /**
    * (PARTITION BY ... ORDER BY ... frame), after OVER; the frame is kept as written.
    */
   private SqlOverClause over() throws Exception {
      expect("(");
      SqlCollection<SqlExpression> partition = new SqlCollection<SqlExpression>();
      if (accept("PARTITION")) {
         expect("BY");
         partition = expressions();
      }
      SqlCollection<SqlOrderSpec> order = accept("ORDER") ? orderBy() : new SqlCollection<SqlOrderSpec>();
      // Whatever follows the ORDER BY list inside the parentheses is the frame, kept as text, such
      // as "ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW".
      String frame = peekIs(")") ? null : textUntilClose();
      expect(")");
      return new SqlOverClause(partition, order, frame);
   }

   /**
    * INTERVAL [sign] value field [TO field].
    */
   private SqlExpression interval() throws Exception {
      // Skips the word INTERVAL, which startsValue has already checked.
      tok.NextToken();
      String sign = accept("-") ? "-" : accept("+") ? "+" : null;
      // The field words are taken as they come, without checks. INTERVAL '1' DAY TO HOUR gives the
      // value '1', start DAY and end HOUR.
      SqlExpression value = primary();
      String start = tok.NextToken().Value;
      String end = accept("TO") ? tok.NextToken().Value : null;
      return new SqlIntervalExpression(sign, value, start, end);
   }

   private SqlExpression parameter() throws Exception {
      SqlToken token = tok.NextToken();
      if (!token.IsParameter()) {
         throw tok.MalformedSql(ErrorMessages.format("Expected parameter but found {0}.", describe(token)));
      }
      // Each marker goes to the shared list in text order, and a repeated name is added again: "@a
      // ... @a" gives two entries.
      SqlValueExpression parameter = new SqlValueExpression(token.Value);
      params.add(parameter);
      return parameter;
   }

   // ---- queries

   /**
    * True when a query starts here, possibly after opening parentheses; nothing is consumed.
    */
   private boolean queryAhead() throws Exception {
      int start = tok.currentPosition();
      // Skips any number of '(' before the test, so "((SELECT" counts as a query.
      while (accept("(")) {
      }
      boolean query = peekIs("SELECT") || peekIs("WITH");
      tok.Backtrack(start);
      return query;
   }

   /**
    * Gives the statement the markers read since the given count.
    */
   private <T extends SqlStatement> T withParams(T statement, int first) {
      // Copies the tail of the shared list from index first. The markers of nested subqueries read
      // in between are included, so an outer query's list also holds its subqueries' markers. The
      // shared list itself is left unchanged.
      SqlCollection<SqlValueExpression> own = new SqlCollection<SqlValueExpression>();
      own.addAll(params.subList(first, params.size()));
      statement.setParameterList(own);
      return statement;
   }

   private SqlQueryStatement query() throws Exception {
      int first = params.size();
      SqlCollection<SqlCommonTableExpression> with = null;
      if (accept("WITH")) {
         with = new SqlCollection<SqlCommonTableExpression>();
         do {
            String name = identifier();
            expect("AS");
            with.add(new SqlCommonTableExpression(name, subquery()));
         } while (accept(","));
      }
      SqlQueryStatement query = union();
      // The WITH clause is attached to the whole union, not only to its first SELECT.
      query.setWithClause(with);
      if (accept("ORDER")) {
         query.setOrderBy(orderBy());
      }
      if (accept("LIMIT")) {
         SqlExpression limit = expression();
         // Reads the "LIMIT 10, 20" form: the first number is the offset and the second the limit,
         // giving offset 10 and limit 20.
         if (accept(",")) {
            query.setOffsetExpr(limit);
            limit = expression();
         }
         query.setLimitExpr(limit);
      }
      // OFFSET n [ROW | ROWS] and FETCH FIRST | NEXT n ROW | ROWS ONLY are read only in this
      // order, after LIMIT. A later clause overwrites what an earlier one set.
      if (accept("OFFSET")) {
         query.setOffsetExpr(expression());
         if (!accept("ROWS")) {
            accept("ROW");
         }
      }
      if (accept("FETCH")) {
         if (!accept("FIRST")) {
            expect("NEXT");
         }
         query.setLimitExpr(expression());
         if (!accept("ROWS")) {
            expect("ROW");
         }
         expect("ONLY");
      }
      return withParams(query, first);
   }

   private SqlQueryStatement union() throws Exception {
      SqlQueryStatement left = intersection();
      while (true) {
         // A DISTINCT after UNION or EXCEPT is accepted and dropped, so UNION DISTINCT is the same
         // as UNION.
         UnionType type = accept("UNION") ? (accept("ALL") ? UnionType.UNION_ALL : UnionType.UNION)
            : accept("EXCEPT") ? UnionType.EXCEPT : null;
         if (type == null) {
            return left;
         }
         accept("DISTINCT");
         // Left-associative, with INTERSECT binding tighter: "a UNION b INTERSECT c EXCEPT d"
         // gives (a UNION (b INTERSECT c)) EXCEPT d.
         left = new SqlSelectUnionStatement(left, type, intersection(), dialect);
      }
   }

   private SqlQueryStatement intersection() throws Exception {
      SqlQueryStatement left = queryTerm();
      while (accept("INTERSECT")) {
         left = new SqlSelectUnionStatement(left, UnionType.INTERSECT, queryTerm(), dialect);
      }
      return left;
   }

   private SqlQueryStatement queryTerm() throws Exception {
      // A '(' starts a parenthesised query, read through subquery. Any other token must start
      // SELECT.
      return peekIs("(") ? subquery() : select();
   }

   /**
    * SELECT [DISTINCT | ALL] columns [INTO table] [FROM tables | FROM LAST] [WHERE ...]
    * [GROUP [EACH] BY ...] [HAVING ...].
    */
   private SqlSelectStatement select() throws Exception {
      int first = params.size();
      expect("SELECT");
      boolean distinct = accept("DISTINCT");
      if (!distinct) {
         // ALL is optional and changes nothing; it is tried only when DISTINCT is absent.
         accept("ALL");
      }
      SqlCollection<SqlColumn> columns = new SqlCollection<SqlColumn>();
      do {
         // Each item is a full expression, so "a = 1 AS f" is a valid item, which column then
         // wraps.
         columns.add(column(expression(), alias()));
      } while (accept(","));
      SqlSelectStatement select;
      // SELECT ... INTO gives the select-into subclass with its target table; the rest of the
      // parse is shared.
      if (accept("INTO")) {
         SqlSelectIntoStatement into = new SqlSelectIntoStatement(dialect);
         into.setIntoTable(tableName());
         select = into;
      } else {
         select = new SqlSelectStatement(dialect);
      }
      select.setDistinct(distinct);
      select.setColumns(columns);
      if (accept("FROM")) {
         // FROM LAST sets a flag and adds no tables.
         if (fromLast()) {
            select.setFromLast(true);
         } else {
            fromList(select.getTables());
         }
      }
      select.setCriteria(where());
      if (accept("GROUP")) {
         // The EACH flag, as in GROUP EACH BY, is passed along with the grouping expressions.
         boolean each = accept("EACH");
         expect("BY");
         select.setGroupByClause(expressions(), each);
      }
      if (accept("HAVING")) {
         select.setHavingClause(condition());
      }
      return withParams(select, first);
   }

   /**
    * An item of a select or OUTPUT list as a column.
    */
   private SqlColumn column(SqlExpression expression, String alias) throws Exception {
      boolean hasAlias = alias != null;
      if (expression instanceof SqlWildcardColumn) {
         if (hasAlias) {
            // An alias on * or t.* raises an error that names the alias.
            throw tok.MalformedSql(ErrorMessages.format("Unexpected token encountered: [{0}].", alias));
         }
         return (SqlColumn)expression;
      }
      if (expression instanceof SqlGeneralColumn) {
         SqlGeneralColumn column = (SqlGeneralColumn)expression;
         // A plain column is rebuilt only when it has an alias; otherwise the parsed object is
         // returned as it is.
         return hasAlias ? new SqlGeneralColumn(column.getTable(), column.getColumnName(), alias, null, true) : column;
      }
      if (expression instanceof SqlAnalyticFormulaColumn) {
         SqlAnalyticFormulaColumn f = (SqlAnalyticFormulaColumn)expression;
         // Formula columns are rebuilt to carry the alias and its flag. Their parameters, OVER
         // clause and, for analytic ones, null policy are kept.
         return new SqlAnalyticFormulaColumn(f.getColumnName(), alias, f.getParameters(), hasAlias, f.getOverClause(), f.getNullPolicy());
      }
      if (expression instanceof SqlFormulaColumn) {
         SqlFormulaColumn f = (SqlFormulaColumn)expression;
         return new SqlFormulaColumn(f.getColumnName(), alias, f.getParameters(), hasAlias, f.getOverClause());
      }
      if (expression instanceof SqlValueExpression) {
         return new SqlConstantColumn(alias, (SqlValueExpression)expression);
      }
      if (expression instanceof SqlOperationExpression) {
         return new SqlOperationColumn(alias, (SqlOperationExpression)expression);
      }
      if (expression instanceof SqlSubQueryExpression) {
         return new SqlSubQueryColumn(alias, (SqlSubQueryExpression)expression);
      }
      // IS [NOT] DISTINCT FROM in a select list becomes its own column type, with the NOT form
      // marked by the last argument.
      if (expression instanceof SqlCriteria && (((SqlCriteria)expression).getOperator() == ComparisonType.DISTINCT_FROM
         || ((SqlCriteria)expression).getOperator() == ComparisonType.NOT_DISTINCT_FROM)) {
         SqlCriteria c = (SqlCriteria)expression;
         return new SqlDistinctFromColumn(null, alias, c.getLeft(), c.getRight(), c.getOperator() == ComparisonType.NOT_DISTINCT_FROM);
      }
      // Anything else, such as a comparison, a condition or a list, is wrapped in EXPR with the
      // expression as its only argument. "SELECT a = 1 AS f" gives EXPR(a = 1) AS f.
      SqlCollection<SqlExpression> args = new SqlCollection<SqlExpression>();
      args.add(expression);
      return new SqlFormulaColumn("EXPR", alias, args, hasAlias, null);
   }

   /**
    * FROM LAST: the word LAST with no table name or alias after it.
    */
   private boolean fromLast() throws Exception {
      if (!peekIs("LAST")) {
         return false;
      }
      int start = tok.currentPosition();
      tok.NextToken();
      // LAST followed by the end or a keyword such as WHERE means FROM LAST. In "FROM LAST l", the
      // tokenizer is backtracked so LAST is read as a table name.
      if (peek().IsEmpty() || peek().Kind == TokenKind.Keyword) {
         return true;
      }
      tok.Backtrack(start);
      return false;
   }

   private void fromList(List<SqlTable> tables) throws Exception {
      do {
         // Each comma-separated item is added with its own joins.
         tables.add(joined(tablePrimary()));
      } while (accept(","));
   }

   /**
    * The table with the joins that follow it: a JOIN b JOIN c gives a joined to b, which is joined
    * to c.
    */
   private SqlTable joined(SqlTable left) throws Exception {
      // A join may start with INNER, LEFT, RIGHT, FULL or CROSS. OUTER is accepted only after
      // LEFT, RIGHT or FULL.
      JoinType type = accept("INNER") ? JoinType.INNER : accept("LEFT") ? JoinType.LEFT : accept("RIGHT") ? JoinType.RIGHT
         : accept("FULL") ? JoinType.FULL : accept("CROSS") ? JoinType.CROSS : null;
      boolean outer = type != null && type != JoinType.INNER && type != JoinType.CROSS && accept("OUTER");
      // With no join word and no JOIN next, the table stands alone.
      if (type == null && !peekIs("JOIN")) {
         return left;
      }
      expect("JOIN");
      boolean each = accept("EACH");
      SqlTable right = tablePrimary();
      SqlConditionNode on = null;
      // Every join except CROSS must have ON; CROSS JOIN has no condition.
      if (type != JoinType.CROSS) {
         expect("ON");
         on = condition();
      }
      // The right side is read through joined, so the chain nests to the right. "a JOIN b ON x
      // JOIN c ON y" gives a joined on x to b, where b is joined to c on y. A bare JOIN is INNER.
      SqlJoin join = new SqlJoin(type == null ? JoinType.INNER : type, joined(right), on, each, outer);
      // The join is attached to a copy built from left, with the same name and alias.
      return SqlTable.createBuilder(left).setJoin(join).build();
   }

   /**
    * A table name, a table-valued function name(arguments), a (query) or a parenthesised join,
    * with its alias.
    */
   private SqlTable tablePrimary() throws Exception {
      SqlTable.Builder builder;
      SqlTable name = null;
      SqlCollection<SqlExpression> args = null;
      if (accept("(")) {
         // "(SELECT ...)" gives a derived table. Any other parenthesis holds a join, kept as the
         // nested join of a table with a null name.
         builder = queryAhead() ? new SqlTable.NestedQueryBuilder(query())
            : SqlTable.createBuilder((String)null).setNestedJoin(joined(tablePrimary()));
         expect(")");
      } else {
         name = tableName();
         builder = SqlTable.createBuilder(name);
         // A name followed by '(' is a table-valued function; "f()" gives an empty argument
         // collection.
         if (accept("(")) {
            args = peekIs(")") ? new SqlCollection<SqlExpression>() : expressions();
            expect(")");
         }
      }
      String alias = alias();
      if (args != null) {
         // The function takes the last part of the name and the same alias as the table.
         builder.setTableValueFunction(new SqlTableValues(name.getName(), alias, args, null));
      }
      return builder.setAlias(alias).build();
   }

   private SqlCollection<SqlOrderSpec> orderBy() throws Exception {
      expect("BY");
      SqlCollection<SqlOrderSpec> specs = new SqlCollection<SqlOrderSpec>();
      do {
         SqlExpression expression = expression();
         // The order defaults to ascending. The nulls flag records whether NULLS was written, and
         // nullsFirst is true only for NULLS FIRST.
         SortOrder order = accept("DESC") ? SortOrder.Desc : SortOrder.Asc;
         if (order == SortOrder.Asc) {
            accept("ASC");
         }
         boolean nulls = accept("NULLS");
         boolean nullsFirst = nulls && accept("FIRST");
         if (nulls && !nullsFirst) {
            expect("LAST");
         }
         specs.add(new SqlOrderSpec(expression, order, nullsFirst, nulls));
      } while (accept(","));
      return specs;
   }

   private SqlOutputClause output() throws Exception {
      if (!accept("OUTPUT")) {
         return null;
      }
      SqlCollection<SqlColumn> columns = new SqlCollection<SqlColumn>();
      do {
         columns.add(column(expression(), alias()));
      } while (accept(","));
      // OUTPUT items go through the same column conversion as a select list; INTO after them names
      // the target table.
      return new SqlOutputClause(columns, accept("INTO") ? tableName() : null);
   }

   // ---- definitions

   private TableConstraint tableConstraint() throws Exception {
      ConstraintType type;
      if (accept("CHECK")) {
         expect("(");
         SqlExpression check = condition();
         expect(")");
         // CHECK is given an empty column list, not null.
         return new TableConstraint(ConstraintType.CHECK, new SqlCollection<SqlColumn>(), check);
      } else if (accept("PRIMARY")) {
         expect("KEY");
         type = ConstraintType.PRIMARY_KEY;
      } else if (accept("UNIQUE")) {
         // KEY is optional after UNIQUE but required after PRIMARY.
         accept("KEY");
         type = ConstraintType.UNIQUE;
      } else {
         throw unexpected();
      }
      expect("(");
      SqlCollection<SqlColumn> columns = columnList();
      expect(")");
      return new TableConstraint(type, columns, null);
   }

   private SqlColumnDefinition columnDefinition() throws Exception {
      // COLUMN counts as a lead word only when an ordinary name follows. In "COLUMN DEFAULT 0" the
      // tokenizer is backtracked, so COLUMN itself becomes the column name.
      int column = tok.currentPosition();
      if (accept("COLUMN")) {
         if (peek().Kind != TokenKind.Identifier || peekIs("DEFAULT") || peekIs("PRIMARY")) {
            tok.Backtrack(column);
         }
      }
      SqlColumnDefinition definition = new SqlColumnDefinition();
      definition.ColumnName = identifier();
      // The type is read only when an unquoted identifier other than DEFAULT or PRIMARY follows,
      // so "id PRIMARY KEY" has no type.
      if (peek().Kind == TokenKind.Identifier && !peek().WasQuoted && !peekIs("DEFAULT") && !peekIs("PRIMARY")) {
         DataTypeDefinition type = dataType();
         definition.DataType = type.getDataType();
         String[] factors = type.getFactors();
         // The first factor is the size and the second the scale, both kept as text: DECIMAL(10,2)
         // gives size "10" and scale "2".
         definition.ColumnSize = factors.length > 0 ? factors[0] : null;
         definition.Scale = factors.length > 1 ? factors[1] : null;
      }
      // Options may come in any order and repeat, and the last one wins. The first token that is
      // not an option ends the definition and is left unread.
      while (true) {
         int start = tok.currentPosition();
         if (accept("NOT")) {
            expect("NULL");
            definition.IsNullable = false;
         } else if (peek().Kind == TokenKind.Null) {
            tok.NextToken();
            definition.IsNullable = true;
         } else if (accept("DEFAULT")) {
            // The default is a single signed operand, and its raw input text is stored, quotes
            // included. "DEFAULT 1 + 2" stores "1" and stops the options at +.
            start = tok.currentPosition();
            unary();
            definition.DefaultValue = tok.getInputText().substring(start, tok.currentPosition()).trim();
         } else if (accept("PRIMARY")) {
            expect("KEY");
            definition.IsKey = true;
         } else if (accept("AUTO_INCREMENT") || accept("AUTOINCREMENT") || accept("IDENTITY")) {
            if (accept("(")) {
               textUntilClose();
               expect(")");
            }
            // The stored text starts at the keyword, so "IDENTITY(1, 1)" is kept whole.
            definition.AutoIncrement = tok.getInputText().substring(start, tok.currentPosition()).trim();
         } else {
            return definition;
         }
      }
   }

   private DataTypeDefinition dataType() throws Exception {
      // The first word must be an identifier. It is not checked against a list of known types.
      SqlToken token = tok.NextToken();
      if (token.Kind != TokenKind.Identifier) {
         throw tok.MalformedSql(ErrorMessages.format("Expected data type but found {0}.", describe(token)));
      }
      StringBuilder name = new StringBuilder(token.Value);
      // Takes a second word for DOUBLE PRECISION and CHARACTER VARYING.
      if (peekIs("PRECISION") || peekIs("VARYING")) {
         name.append(' ').append(tok.NextToken().Value);
      }
      List<String> factors = new ArrayList<String>();
      if (accept("(")) {
         do {
            // A factor may be any token, so varchar(max) gives the factor "max".
            factors.add(tok.NextToken().Value);
         } while (accept(","));
         expect(")");
      }
      // secondIs makes sure a lone WITH is not taken. "TIMESTAMP(3) WITH TIME ZONE" gives the name
      // "TIMESTAMP WITH TIME ZONE" with factors ["3"].
      if ((peekIs("WITH") || peekIs("WITHOUT")) && secondIs("TIME")) {
         name.append(' ').append(tok.NextToken().Value).append(" TIME ZONE");
         expect("TIME");
         expect("ZONE");
      }
      return new DataTypeDefinition(name.toString(), factors.toArray(new String[0]));
   }
}
