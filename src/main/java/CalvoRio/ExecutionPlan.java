package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCondition;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlParser;
import cdata.sql.SqlValueExpression;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One request bound for a script: its input item (the request's named inputs, the equality
 * criteria of the WHERE, the values an INSERT or UPDATE writes, literals or parameters, and the
 * page token of the page before), the script section it runs (by paging mode: GET, POST, MERGE,
 * DELETE, GETDELETED) and where its rows go; an INSERT runs it once per row. With "@info" set it
 * gives the script's declarations instead of running it.
 */
public class ExecutionPlan {
   private static final String[] METHODS = { "GET", "POST", "MERGE", "DELETE", "GETDELETED" };

   private final ResultCollector sink;
   private final RsbItem input = new RsbItem(true);
   private final String method;
   private final List<Row> rows = new ArrayList<Row>();
   /**
    * The input of each row an INSERT writes, the script running once for each.
    */
   private final List<RsbItem> inserts = new ArrayList<RsbItem>();

   public ExecutionPlan(RequestContext context, ResultCollector sink) throws EvaluationException {
      this.sink = sink;
      this.method = METHODS[context == null ? 0 : context.getPagingMode()];
      if (context == null) {
         return;
      }
      if (context.getHashtable() != null) {
         for (Map.Entry entry : (java.util.Set<Map.Entry>) context.getHashtable().entrySet()) {
            this.input.putValues((String) entry.getKey(), vector(entry.getValue()));
         }
      }
      SqlParser parser = context.getQuery() == null ? null : context.getQuery().getQuery();
      if (parser != null && !parser.IsStoredProcedure() && parser.getStatement() != null) {
         addCriteria(parser.getStatement().getCriteria());
         if (parser.getInsert() != null && parser.getInsert().getValues() != null) {
            SqlCollection<SqlColumn> columns = parser.getInsert().getColumns();
            for (SqlExpression[] values : parser.getInsert().getValues()) {
               RsbItem row = RsbItem.copyOf(this.input);
               for (int i = 0; i < columns.size() && i < values.length; i++) {
                  addValue(row, columns.get(i).getColumnName(), values[i]);
               }
               this.inserts.add(row);
            }
         } else if (parser.getUpdate() != null) {
            for (SqlColumn column : parser.getUpdate().getColumns()) {
               addValue(this.input, column.getColumnName(), column.getValueExpr());
            }
         }
      }
   }

   private static java.util.Vector vector(Object value) {
      java.util.Vector values = new java.util.Vector();
      values.add(value);
      return values;
   }

   /**
    * Only the column = value comparisons joined by AND become inputs.
    */
   private void addCriteria(Object node) {
      if (node instanceof SqlCondition && ((SqlCondition) node).getLogicOp() == cdata.sql.SqlLogicalOperator.And) {
         addCriteria(((SqlCondition) node).getLeft());
         addCriteria(((SqlCondition) node).getRight());
      } else if (node instanceof SqlCriteria && ((SqlCriteria) node).getOperator() == ComparisonType.EQUAL
            && ((SqlCriteria) node).getLeft() instanceof SqlColumn) {
         addValue(this.input, ((SqlColumn) ((SqlCriteria) node).getLeft()).getColumnName(), ((SqlCriteria) node).getRight());
      }
   }

   /**
    * A literal, or the value a parameter marker is bound to.
    */
   private void addValue(RsbItem item, String name, SqlExpression value) {
      Object given = value instanceof SqlValueExpression ? ((SqlValueExpression) value).getParameterValue() : null;
      if (given != null) {
         item.putValues(name, vector(String.valueOf(given)));
      }
   }

   public RsbItem getInput() {
      return this.input;
   }

   public String getMethod() {
      return this.method;
   }

   /**
    * The rows of the last run.
    */
   public List<Row> getRows() {
      return this.rows;
   }

   /**
    * The next run asks for the page after this token.
    */
   public void setPageToken(String token) {
      this.input.putValues(AbstractDriverAccess.ROWS_NEXT_KEY, vector(token));
   }

   /**
    * One schema row per declaration of these kinds, "@isschema" holding the kind.
    */
   private void addDeclarations(PageDescriptor page, String... kinds) throws EvaluationException {
      for (String kind : kinds) {
         for (ScriptNode declaration : page.getDeclarations(kind)) {
            Row row = new Row();
            row.put("@isschema", kind);
            for (int i = 0; i < declaration.attributeNames.size(); i++) {
               row.put((String) declaration.attributeNames.get(i), declaration.attributeValues.get(i));
            }
            this.rows.add(row);
         }
      }
   }

   /**
    * A procedure's (.rsb) rows come with its output declarations as their schema rows.
    */
   void run(PageDescriptor page, ConnectionSettings connection) throws EvaluationException {
      this.rows.clear();
      if ("1".equals(this.input.getValue("@info", -1))) {
         addDeclarations(page, "attr", "input", "output");
      } else {
         for (RsbItem input : this.inserts.isEmpty() ? List.of(this.input) : this.inserts) {
            ParseContext context = new ParseContext();
            context.item = RsbItem.copyOf(input);
            context.method = this.method;
            context.objects.put("connection", connection);
            context.sink = item -> this.rows.add(Row.fromItem(item));
            page.getScript().execute(context);
         }
         if (page.getPath().toLowerCase().endsWith(".rsb")) {
            addDeclarations(page, "output");
         }
      }
      if (this.sink != null) {
         for (Row row : this.rows) {
            this.sink.add(row);
         }
      }
   }
}
