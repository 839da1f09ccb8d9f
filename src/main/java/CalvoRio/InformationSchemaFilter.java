/*
 * Acts as one filter in a chain over a parsed SQL statement. It runs a ConditionCollector over the
 * statement, and when the collector reports a match it rewrites the statement's joins. After the
 * rewrite, both the joined subquery and the join condition require the collected table name and
 * schema. Any exception in this step is logged and swallowed, and the parser then goes on to the
 * next filter if one is set.
 */
package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlModifier;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

final class InformationSchemaFilter
  extends SqlParserFilter
{
  public InformationSchemaFilter(SqlParserFilter next)
  {
    super(next);
  }
  
  @Override
  public SqlParser filter(SqlParser parser)
  {
    ConditionCollector collector = new ConditionCollector();
    
    try {
      // The collector visits the whole statement first, so the modifier only runs once name,
      // schema and table are all gathered.
      parser.getStatement().accept(collector);
      if (collector.hasMatch()) {
        new InformationSchemaModifier(collector.getTableName(), collector.getTableSchema(), collector.getTable()).modify(parser);
      }
    }
    catch (Exception error)
    {
      // A failure is only logged, at level 2 and only when a logger exists, so a statement that
      // cannot be rewritten still reaches the next filter.
      if (logger != null) {
        logger.log(2, filterName, StringUtil2.formatException(error));
      }
    }
    
    // The last filter in the chain returns the parser itself.
    if (next != null) {
      return next.filter(parser);
    }
    
    return parser;
  }
  
  class InformationSchemaModifier extends SqlModifier {
    /**
     * These come from the collector; the name and schema are each compared for equality in both
     * the subquery and the outer join.
     */
    private final SqlValue tableName;
    private final SqlValue tableSchema;
    private final SqlTable table;
    
    public InformationSchemaModifier(SqlValue tableName, SqlValue tableSchema, SqlTable table) {
      this.tableName = tableName;
      this.tableSchema = tableSchema;
      this.table = table;
    }
    
    // restricts the joined metadata query to the requested table and schema
    @Override
    protected SqlJoin a(SqlJoin join) throws Exception
    {
      SqlQueryStatement subquery = join.getTable().getQuery();
      // Only a joined table backed by a subquery gets the inner filter, whose columns are left
      // unqualified.
      if (subquery != null) {
        subquery.addCondition(new SqlCondition(new SqlCriteria(new SqlGeneralColumn("TABLE_NAME"), ComparisonType.EQUAL, new SqlValueExpression(this.tableName)), SqlLogicalOperator.And, new SqlCriteria(new SqlGeneralColumn("TABLE_SCHEMA"), ComparisonType.EQUAL, new SqlValueExpression(this.tableSchema))));
      }
      

      // This bare table carries only the collected table's alias, so the outer condition's columns
      // are tied to that alias.
      SqlTable outerTable = SqlTable.createBuilder(this.table.getAlias()).build();
      
      SqlCondition condition = new SqlCondition(new SqlCriteria(new SqlGeneralColumn(outerTable, "TABLE_NAME"), ComparisonType.EQUAL, new SqlValueExpression(this.tableName)), SqlLogicalOperator.And, new SqlCriteria(new SqlGeneralColumn(outerTable, "TABLE_SCHEMA"), ComparisonType.EQUAL, new SqlValueExpression(this.tableSchema)));
      


      // Any existing join condition stays on the left of the AND. For example, ON a.x = b.x
      // becomes ON a.x = b.x AND (alias.TABLE_NAME = name AND alias.TABLE_SCHEMA = schema).
      if (join.getCondition() != null) {
        condition = new SqlCondition(join.getCondition(), SqlLogicalOperator.And, condition);
      }
      
      return new SqlJoin(join.getJoinType(), join.getTable(), condition);
    }
    
    @Override
    protected SqlConditionNode a(SqlConditionNode condition)
      throws Exception
    {
      return super.a(condition);
    }
  }
}
