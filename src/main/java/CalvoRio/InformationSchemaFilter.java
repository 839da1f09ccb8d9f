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

/**
 * When the collector finds a match, TABLE_NAME and TABLE_SCHEMA equality filters are added to the
 * joins. The parser is then handed to the next filter.
 */
final class InformationSchemaFilter
  extends SqlParserFilter
{
  public InformationSchemaFilter(SqlParserFilter paramSqlParserFilter)
  {
    super(paramSqlParserFilter);
  }
  
  @Override
  public SqlParser filter(SqlParser paramSqlParser)
  {
    ConditionCollector localConditionCollector = new ConditionCollector();
    
    try {
      // The statement is visited once; the collector decides whether there is a match and gathers
      // the name, schema and table.
      paramSqlParser.getStatement().accept(localConditionCollector);
      if (localConditionCollector.hasMatch()) {
        new InformationSchemaModifier(localConditionCollector.getTableName(), localConditionCollector.getTableSchema(), localConditionCollector.getTable()).modify(paramSqlParser);
      }
    }
    catch (Exception localException)
    {
      // A failure is logged at level 2 and swallowed. The parser still goes on to the next filter,
      // possibly already partly modified.
      if (logger != null) {
        logger.log(2, filterName, StringUtil2.formatException(localException));
      }
    }
    
    if (next != null) {
      return next.filter(paramSqlParser);
    }
    
    return paramSqlParser;
  }
  
  class InformationSchemaModifier extends SqlModifier {
    private final SqlValue tableName;
    private final SqlValue tableSchema;
    private final SqlTable table;
    
    public InformationSchemaModifier(SqlValue paramSqlValue1, SqlValue paramSqlValue2, SqlTable paramSqlTable) {
      this.tableName = paramSqlValue1;
      this.tableSchema = paramSqlValue2;
      this.table = paramSqlTable;
    }
    
    // restricts the joined metadata query to the requested table and schema
    @Override
    protected SqlJoin a(SqlJoin paramSqlJoin) throws Exception
    {
      // If the joined table is a subquery, the filter is also added inside it.
      SqlQueryStatement localSqlQueryStatement = paramSqlJoin.getTable().getQuery();
      if (localSqlQueryStatement != null) {
        localSqlQueryStatement.addCondition(new SqlCondition(new SqlCriteria(new SqlGeneralColumn("TABLE_NAME"), ComparisonType.EQUAL, new SqlValueExpression(this.tableName)), SqlLogicalOperator.And, new SqlCriteria(new SqlGeneralColumn("TABLE_SCHEMA"), ComparisonType.EQUAL, new SqlValueExpression(this.tableSchema))));
      }
      

      // The builder is given only the outer table's alias, so the ON-clause columns are qualified
      // by that alias alone.
      SqlTable localSqlTable = SqlTable.createBuilder(this.table.getAlias()).build();
      
      SqlCondition localSqlCondition = new SqlCondition(new SqlCriteria(new SqlGeneralColumn(localSqlTable, "TABLE_NAME"), ComparisonType.EQUAL, new SqlValueExpression(this.tableName)), SqlLogicalOperator.And, new SqlCriteria(new SqlGeneralColumn(localSqlTable, "TABLE_SCHEMA"), ComparisonType.EQUAL, new SqlValueExpression(this.tableSchema)));
      


      // Any existing join condition is kept, and the new criteria are ANDed after it.
      if (paramSqlJoin.getCondition() != null) {
        localSqlCondition = new SqlCondition(paramSqlJoin.getCondition(), SqlLogicalOperator.And, localSqlCondition);
      }
      
      return new SqlJoin(paramSqlJoin.getJoinType(), paramSqlJoin.getTable(), localSqlCondition);
    }
    
    @Override
    protected SqlConditionNode a(SqlConditionNode paramSqlConditionNode)
      throws Exception
    {
      return super.a(paramSqlConditionNode);
    }
  }
}
