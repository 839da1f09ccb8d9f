package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUpdateStatement;
import cdata.sql.SqlUtilities;

/**
 * Rewrites table qualifiers according to mode. Modes 1–2 strip parts, modes 3–5 add the configured
 * catalog or schema, and mode 6 leaves tables as they are.
 */
final class SqlTableRewriter
  extends SqlRewriter
{
  private int mode;
  private CatalogRewriter rewriter;
  private String catalog = null;
  private String schema = "DefaultSchema";
  
  public static final int MODE_STRIP_QUALIFIERS = 1;
  
  public static final int MODE_STRIP_CATALOG = 2;
  
  public static final int MODE_DEFAULT_SCHEMA_SOURCE = 3;
  
  public static final int MODE_QUALIFY_SOURCE = 4;
  
  public static final int MODE_QUALIFY_DEFAULT = 5;
  
  public static final int MODE_PASSTHROUGH = 6;
  
  public SqlTableRewriter(SqlRewriter paramSqlRewriter, int paramInt)
  {
    super(paramSqlRewriter, null);
    this.mode = paramInt;
    // Only MODE_STRIP_QUALIFIERS rewrites column references. Every other mode gives the column
    // rule mode 6, which matches nothing.
    if (paramInt == 1) {
      this.rewriter = new CatalogRewriter(paramInt);
    } else {
      this.rewriter = new CatalogRewriter(6);
    }
  }
  
  /**
   * Both setters update the column rule as well, so tables and columns see the same values. Each
   * returns this for chaining.
   */
  public SqlTableRewriter setCatalog(String paramString) {
    this.catalog = paramString;
    this.rewriter.setCatalog(paramString);
    return this;
  }
  
  public SqlTableRewriter setSchema(String paramString) {
    this.schema = paramString;
    this.rewriter.setSchema(paramString);
    return this;
  }
  
  @Override
  public void rewriteStatement(SqlStatement paramSqlStatement, IDataMetadata paramIDataMetadata, RewriteContext paramRewriteContext)
    throws Exception
  {
    // When the caller passes no context, one is built from the top-level statement.
    if (paramRewriteContext == null) {
      paramRewriteContext = RewriteContext.create(paramSqlStatement);
    }
    
    // Both sides of a union are rewritten with the same context.
    if ((paramSqlStatement instanceof SqlSelectUnionStatement)) {
      rewriteStatement(((SqlSelectUnionStatement)paramSqlStatement).getLeft(), paramIDataMetadata, paramRewriteContext);
      rewriteStatement(((SqlSelectUnionStatement)paramSqlStatement).getRight(), paramIDataMetadata, paramRewriteContext);
      return;
    }
    


    // Query statements and table-less statements first go through SelectStatementRewriter.
    // Table-less ones stop after that step.
    if (((paramSqlStatement instanceof SqlQueryStatement)) || (paramSqlStatement.getTable() == null)) {
      SelectStatementRewriter localSelectStatementRewriter = new SelectStatementRewriter(this, settings, paramIDataMetadata, paramRewriteContext);
      
      localSelectStatementRewriter.rewrite(paramSqlStatement);
      

      if (paramSqlStatement.getTable() == null) {
        return;
      }
      
      // Any query statement that still has a table at this point must be a SqlSelectStatement.
      SqlSelectStatement localSqlSelectStatement = (SqlSelectStatement)paramSqlStatement;
      


      SqlCollection localSqlCollection = localSqlSelectStatement.getColumns();
      SqlCollection localObject = new SqlCollection();
      
      // Columns are rebuilt into a new collection only in the strip modes.
      if ((this.mode == 1) || (this.mode == 2)) {
        for (SqlColumn localObject2 : (SqlCollection<SqlColumn>) localSqlCollection) {
          localObject.add((SqlColumn) ExpressionWalker.rewriteExpression(localObject2, null, this.rewriter));
        }
        
        localSqlSelectStatement.setColumns((SqlCollection<SqlColumn>)localObject);
      }
      

      // The first list entry is mirrored into setTable, so the primary table and the table list
      // stay in agreement.
      for (int i = 0; i < localSqlSelectStatement.getTables().size(); i++) {
        SqlTable localObject1 = rewriteTable(localSqlSelectStatement.getTables().get(i), paramRewriteContext);
        
        localSqlSelectStatement.getTables().set(i, localObject1);
        if (0 == i) {
          localSqlSelectStatement.setTable(localObject1);
        }
      }
      
      if (localSqlSelectStatement.getHavingClause() != null) {
        SqlExpression localObject1 = ExpressionWalker.rewriteExpression(localSqlSelectStatement.getHavingClause(), null, this.rewriter);
        
        // The clause is replaced only when a new node comes back, because the rule returns the
        // same instance when nothing changed.
        if (localObject1 != localSqlSelectStatement.getHavingClause())
          localSqlSelectStatement.setHavingClause((SqlConditionNode)localObject1);
      }
      if (localSqlSelectStatement.getCriteria() != null) {
        SqlExpression localObject1 = ExpressionWalker.rewriteExpression(localSqlSelectStatement.getCriteria(), null, this.rewriter);
        
        if (localObject1 != localSqlSelectStatement.getCriteria()) {
          localSqlSelectStatement.setCriteria((SqlConditionNode)localObject1);
        }
      }
      return;
    }
    
    // Insert, update and delete targets are qualified without the context check that rewriteTable
    // applies.
    if ((this.mode != 1) && (this.mode != 2))
    {
      paramSqlStatement.setTable(CatalogRewriter.qualifyTable(this.mode, paramSqlStatement.getTable(), this.catalog, this.schema));


    }
    else
    {
      paramSqlStatement.setTable(CatalogRewriter.normalizeTable(this.mode, paramSqlStatement.getTable()));
    }
    


    // Tables in an UPDATE ... FROM clause get the same per-table handling as select tables.
    if ((paramSqlStatement instanceof SqlUpdateStatement)) {
      SqlCollection localObject = ((SqlUpdateStatement)paramSqlStatement).getFromClause();
      if ((localObject != null) && (localObject.size() > 0)) {
        SqlCollection localObject1 = new SqlCollection();
        
        for (SqlTable localObject2 : (SqlCollection<SqlTable>) localObject) {
          localObject1.add(rewriteTable(localObject2, paramRewriteContext));
        }
        ((SqlUpdateStatement)paramSqlStatement).setFromClause((SqlCollection<SqlTable>)localObject1);
      }
    }
  }
  
  /**
   * Handles the head table first, then its nested join, then each join in the chain. It returns a
   * new table when anything changed.
   */
  private SqlTable rewriteTable(SqlTable paramSqlTable, RewriteContext paramRewriteContext)
    throws Exception
  {
    if ((this.mode != 1) && (this.mode != 2)) {
      // An unqualified simple name that the context already defines is kept as written, so it is
      // not qualified like a source table.
      if (!isUnqualifiedResolvable(paramSqlTable, paramRewriteContext))
        paramSqlTable = CatalogRewriter.qualifyTable(this.mode, paramSqlTable, this.catalog, this.schema);
    } else {
      paramSqlTable = CatalogRewriter.normalizeTable(this.mode, paramSqlTable);
    }
    
    if (paramSqlTable.getNestedJoin() != null) {
      // A nested join is rewritten by wrapping it in a throwaway select with no columns. The table
      // is rebuilt only when that select's table changed.
      SqlSelectStatement localSqlSelectStatement = new SqlSelectStatement(null);
      localSqlSelectStatement.setTable(paramSqlTable.getNestedJoin());
      localSqlSelectStatement.setColumns(new SqlCollection());
      rewriteStatement(localSqlSelectStatement, null, RewriteContext.createChild(paramRewriteContext, localSqlSelectStatement));
      if (paramSqlTable.getNestedJoin() != localSqlSelectStatement.getTable()) {
        paramSqlTable = SqlTable.createBuilder(null, null, paramSqlTable.getName()).setAlias(paramSqlTable.getAlias()).setJoin(paramSqlTable.getJoin()).setNestedJoin(localSqlSelectStatement.getTable()).setQuery(null).setTableValueFunction(null).setCrossApply(paramSqlTable.getCrossApply()).setPivot(paramSqlTable.getPivot()).build();
      }
    }
    


    SqlTable localSqlTable;
    // The loop follows the original join chain while replacing joins in the returned table.
    for (SqlJoin localSqlJoin = paramSqlTable.getJoin(); localSqlJoin != null; localSqlJoin = localSqlTable.getJoin()) {
      localSqlTable = localSqlJoin.getTable();
      
      SqlConditionNode localSqlConditionNode = localSqlJoin.getCondition();
      SqlConditionNode localObject = (SqlConditionNode)ExpressionWalker.rewriteExpression(localSqlConditionNode, null, this.rewriter);
      
      SqlTable localObject1 = null;
      if ((this.mode == 1) || (this.mode == 2)) {
        localObject1 = CatalogRewriter.normalizeTable(this.mode, localSqlTable);
      }
      else if (isUnqualifiedResolvable(localSqlTable, paramRewriteContext)) {
        localObject1 = localSqlTable;
      } else {
        localObject1 = CatalogRewriter.qualifyTable(this.mode, localSqlTable, this.catalog, this.schema);
      }
      
      // A join is replaced only when its table or its condition came back as a new object.
      SqlJoin localSqlJoin1 = localSqlJoin;
      if ((localObject1 != localSqlTable) || (localObject != localSqlConditionNode)) {
        localSqlJoin1 = new SqlJoin(localSqlJoin.getJoinType(), localObject1, localObject, localSqlJoin.isEach(), localSqlJoin.hasOuter());
        paramSqlTable = ExpressionWalker.replaceJoin(paramSqlTable, localSqlJoin, localSqlJoin1);
      }
      

      if (localSqlTable.getNestedJoin() != null) {
        SqlSelectStatement localSqlSelectStatement = new SqlSelectStatement(null);
        localSqlSelectStatement.setColumns(new SqlCollection());
        localSqlSelectStatement.setTable(localSqlTable.getNestedJoin());
        rewriteStatement(localSqlSelectStatement, null, RewriteContext.createChild(paramRewriteContext, localSqlSelectStatement));
        if (localSqlTable.getNestedJoin() != localSqlSelectStatement.getTable()) {
          SqlTable localObject2 = SqlTable.createBuilder(null, null, localSqlTable.getName()).setAlias(localSqlTable.getAlias()).setJoin(localSqlTable.getJoin()).setNestedJoin(localSqlSelectStatement.getTable()).setQuery(null).setTableValueFunction(null).setCrossApply(localSqlTable.getCrossApply()).setPivot(localSqlTable.getPivot()).build();
          

          paramSqlTable = ExpressionWalker.replaceJoin(paramSqlTable, localSqlJoin1, new SqlJoin(localSqlJoin.getJoinType(), localObject2, localSqlJoin1.getCondition(), localSqlJoin.isEach(), localSqlJoin.hasOuter()));
        }
      }
    }
    

    return paramSqlTable;
  }
  
  private boolean isUnqualifiedResolvable(SqlTable paramSqlTable, RewriteContext paramRewriteContext) {
    return (SqlUtilities.isSimpleTable(paramSqlTable)) && (paramSqlTable.getCatalog() == null) && (paramSqlTable.getSchema() == null) && (ExpressionWalker.isDefinedInContext(paramSqlTable.getName(), paramRewriteContext));
  }
  



  /**
   * Serves as the column rewrite rule and also holds the static table helpers used by the outer
   * class.
   */
  static class CatalogRewriter
    implements ColumnRewriteRule
  {
    private int mode;
    


    private String catalog = null;
    private String schema = null;
    
    public CatalogRewriter(int paramInt) {
      this.mode = paramInt;
    }
    
    public void setCatalog(String paramString)
    {
      this.catalog = paramString;
    }
    
    public void setSchema(String paramString) {
      this.schema = paramString;
    }
    

    @Override
    public boolean matches(SqlExpression paramSqlExpression1, SqlExpression paramSqlExpression2)
    {
      if (!(paramSqlExpression1 instanceof SqlGeneralColumn)) {
        return false;
      }
      

      SqlTable localSqlTable = ((SqlGeneralColumn)paramSqlExpression1).getTable();
      
      // Mode 4 matches when either part is missing, mode 3 only when both are missing, and modes
      // 1–2 match any column with a table. Columns without a table never match, and modes 5 and 6
      // never match.
      if ((localSqlTable != null) && ((localSqlTable.getCatalog() == null) || (localSqlTable.getSchema() == null)) && (this.mode == 4))
      {
        return true;
      }
      
      if ((localSqlTable != null) && (localSqlTable.getCatalog() == null) && (localSqlTable.getSchema() == null) && (this.mode == 3))
      {
        return true;
      }
      
      if ((localSqlTable != null) && ((this.mode == 1) || (this.mode == 2))) {
        return true;
      }
      
      return false;
    }
    
    @Override
    public SqlExpression rewrite(SqlExpression paramSqlExpression1, SqlExpression paramSqlExpression2)
    {
      SqlGeneralColumn localSqlGeneralColumn = (SqlGeneralColumn)paramSqlExpression1;
      SqlTable localSqlTable = null;
      if ((this.mode == 1) || (this.mode == 2)) {
        localSqlTable = CatalogRewriter.normalizeTable(this.mode, localSqlGeneralColumn.getTable());
      } else {
        localSqlTable = CatalogRewriter.qualifyTable(this.mode, localSqlGeneralColumn.getTable(), this.catalog, this.schema);
      }
      
      // The same instance is returned when the table is unchanged, because callers compare by
      // reference.
      if (localSqlTable != localSqlGeneralColumn.getTable()) {
        return new SqlGeneralColumn(localSqlTable, localSqlGeneralColumn.getColumnName(), localSqlGeneralColumn.getAlias(), localSqlGeneralColumn.getValueExpr(), localSqlGeneralColumn.hasAlias());
      }
      return localSqlGeneralColumn;
    }
    
    /**
     * Rebuilt tables lose their nested join, query and table-valued function. Alias, join, cross
     * apply and pivot are kept.
     */
    public static SqlTable normalizeTable(int paramInt, SqlTable paramSqlTable) {
      if ((paramSqlTable.getCatalog() == null) && (paramSqlTable.getSchema() == null))
        return paramSqlTable;
      if (paramSqlTable.getCatalog() != null) {
        if (paramInt == 1) {
          return SqlTable.createBuilder(null, null, paramSqlTable.getName()).setAlias(paramSqlTable.getAlias()).setJoin(paramSqlTable.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(paramSqlTable.getCrossApply()).setPivot(paramSqlTable.getPivot()).build();
        }
        

        // Mode 2 drops the schema and passes the old catalog in the second builder position, the
        // slot qualifyTable fills with the schema.
        if (paramInt == 2) {
          return SqlTable.createBuilder(null, paramSqlTable.getCatalog(), paramSqlTable.getName()).setAlias(paramSqlTable.getAlias()).setJoin(paramSqlTable.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(paramSqlTable.getCrossApply()).setPivot(paramSqlTable.getPivot()).build();
        }
      }
      else if ((paramSqlTable.getSchema() != null) && (paramInt == 1))
      {
        return SqlTable.createBuilder(null, null, paramSqlTable.getName()).setAlias(paramSqlTable.getAlias()).setJoin(paramSqlTable.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(paramSqlTable.getCrossApply()).setPivot(paramSqlTable.getPivot()).build();
      }
      
      return paramSqlTable;
    }
    
    /**
     * With catalog "c" and schema "s": in mode 4, t becomes c.s.t and x.t becomes c.x.t. In mode
     * 5, x.t becomes c.x.t and t is unchanged. In mode 3, t becomes s.t. A table that already has
     * a catalog is never changed, and a bare name is qualified only when isSourceTable holds.
     */
    public static SqlTable qualifyTable(int paramInt, SqlTable paramSqlTable, String paramString1, String paramString2)
    {
      if ((paramSqlTable.getCatalog() == null) && (paramSqlTable.getSchema() != null)) {
        if (paramInt == 4)
        {
          return SqlTable.createBuilder(paramString1, paramSqlTable.getSchema(), paramSqlTable.getName()).setAlias(paramSqlTable.getAlias()).setJoin(paramSqlTable.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(paramSqlTable.getCrossApply()).setPivot(paramSqlTable.getPivot()).build();
        }
        

        if (paramInt == 5)
          return SqlTable.createBuilder(paramString1, paramSqlTable.getSchema(), paramSqlTable.getName()).setAlias(paramSqlTable.getAlias()).setJoin(paramSqlTable.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(paramSqlTable.getCrossApply()).setPivot(paramSqlTable.getPivot()).build();
      }
      if ((paramSqlTable.getCatalog() == null) && (paramSqlTable.getSchema() == null) && (paramSqlTable.isSourceTable()))
      {
        if (paramInt == 4) {
          return SqlTable.createBuilder(paramString1, paramString2, paramSqlTable.getName()).setAlias(paramSqlTable.getAlias()).setJoin(paramSqlTable.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(paramSqlTable.getCrossApply()).setPivot(paramSqlTable.getPivot()).build();
        }
        
        if (paramInt == 3) {
          return SqlTable.createBuilder(null, paramString2, paramSqlTable.getName()).setAlias(paramSqlTable.getAlias()).setJoin(paramSqlTable.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(paramSqlTable.getCrossApply()).setPivot(paramSqlTable.getPivot()).build();
        }
      }
      

      return paramSqlTable;
    }
  }
}
