/*
 * Rewrites table qualifiers in a parsed SQL statement. Modes 1 and 2 strip qualifiers, modes 3, 4
 * and 5 add the configured catalog or schema where a table lacks them, and mode 6 changes nothing.
 * rewriteStatement dispatches on statement kind, and rewriteTable walks a table's join chain and
 * nested joins. CatalogRewriter supplies the static table helpers and a column rule that
 * ExpressionWalker applies to select lists, WHERE, HAVING and join conditions. Nested joins are
 * rewritten by wrapping them in a throwaway select and recursing.
 */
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

final class SqlTableRewriter
  extends SqlRewriter
{
  /**
   * Holds one of the MODE_ constants, fixed at construction.
   */
  private int mode;
  private CatalogRewriter rewriter;
  /**
   * Null until setCatalog is called, so qualifying before then gives tables a null catalog.
   */
  private String catalog = null;
  /**
   * Used for bare source tables in modes 3 and 4 unless setSchema replaces it; the column rule's
   * own schema starts null instead.
   */
  private String schema = "DefaultSchema";
  
  /**
   * Modes 1 and 2 go through normalizeTable; every other value goes through qualifyTable.
   */
  public static final int MODE_STRIP_QUALIFIERS = 1;
  
  public static final int MODE_STRIP_CATALOG = 2;
  
  public static final int MODE_DEFAULT_SCHEMA_SOURCE = 3;
  
  public static final int MODE_QUALIFY_SOURCE = 4;
  
  public static final int MODE_QUALIFY_DEFAULT = 5;
  
  public static final int MODE_PASSTHROUGH = 6;
  
  public SqlTableRewriter(SqlRewriter parent, int mode)
  {
    super(parent, null);
    this.mode = mode;
    // Only the strip modes rewrite column references, as they rebuild the tables the columns name.
    // Every other mode gives the column rule mode 6, which matches nothing.
    if (mode == MODE_STRIP_QUALIFIERS || mode == MODE_STRIP_CATALOG) {
      this.rewriter = new CatalogRewriter(mode);
    } else {
      this.rewriter = new CatalogRewriter(MODE_PASSTHROUGH);
    }
  }
  
  /**
   * Updates the outer field and the column rule together, and returns this so calls can be
   * chained.
   */
  public SqlTableRewriter setCatalog(String catalog) {
    this.catalog = catalog;
    this.rewriter.setCatalog(catalog);
    return this;
  }
  
  public SqlTableRewriter setSchema(String schema) {
    this.schema = schema;
    this.rewriter.setSchema(schema);
    return this;
  }
  
  @Override
  public void rewriteStatement(SqlStatement statement, IDataMetadata metadata, RewriteContext context)
    throws Exception
  {
    // A top-level call builds the root context from the statement; recursive calls pass the same
    // context or a child one.
    if (context == null) {
      context = RewriteContext.create(statement);
    }
    
    // Both sides of a UNION are rewritten with the same context, and nothing else on the union
    // node is touched.
    if ((statement instanceof SqlSelectUnionStatement)) {
      rewriteStatement(((SqlSelectUnionStatement)statement).getLeft(), metadata, context);
      rewriteStatement(((SqlSelectUnionStatement)statement).getRight(), metadata, context);
      return;
    }
    


    // Queries and table-less statements first go through SelectStatementRewriter. Only those with
    // a table continue, and from here they are handled as SqlSelectStatement.
    if (((statement instanceof SqlQueryStatement)) || (statement.getTable() == null)) {
      SelectStatementRewriter selectRewriter = new SelectStatementRewriter(this, settings, metadata, context);
      
      selectRewriter.rewrite(statement);
      

      if (statement.getTable() == null) {
        return;
      }
      
      SqlSelectStatement select = (SqlSelectStatement)statement;
      


      SqlCollection columns = select.getColumns();
      SqlCollection rewrittenColumns = new SqlCollection();
      
      if ((this.mode == MODE_STRIP_QUALIFIERS) || (this.mode == MODE_STRIP_CATALOG)) {
        // Each column passes through the rule, and the list is replaced as a whole even when no
        // column changed.
        for (SqlColumn column : (SqlCollection<SqlColumn>) columns) {
          rewrittenColumns.add((SqlColumn) ExpressionWalker.rewriteExpression(column, null, this.rewriter));
        }
        
        select.setColumns((SqlCollection<SqlColumn>)rewrittenColumns);
      }
      

      // Index 0 is also set as the main table, so getTable and getTables agree after rewriting.
      for (int i = 0; i < select.getTables().size(); i++) {
        SqlTable rewritten = rewriteTable(select.getTables().get(i), context);
        
        select.getTables().set(i, rewritten);
        if (0 == i) {
          select.setTable(rewritten);
        }
      }
      
      if (select.getHavingClause() != null) {
        SqlExpression rewritten = ExpressionWalker.rewriteExpression(select.getHavingClause(), null, this.rewriter);
        
        // The clause is replaced only when the walker returns a different object, meaning some
        // column matched.
        if (rewritten != select.getHavingClause())
          select.setHavingClause((SqlConditionNode)rewritten);
      }
      if (select.getCriteria() != null) {
        SqlExpression rewritten = ExpressionWalker.rewriteExpression(select.getCriteria(), null, this.rewriter);
        
        if (rewritten != select.getCriteria()) {
          select.setCriteria((SqlConditionNode)rewritten);
        }
      }
      return;
    }
    
    // Other statements have their main table rewritten directly, without the context check that
    // rewriteTable applies.
    if ((this.mode != MODE_STRIP_QUALIFIERS) && (this.mode != MODE_STRIP_CATALOG))
    {
      statement.setTable(CatalogRewriter.qualifyTable(this.mode, statement.getTable(), this.catalog, this.schema));


    }
    else
    {
      statement.setTable(CatalogRewriter.normalizeTable(this.mode, statement.getTable()));
    }
    


    // An UPDATE's FROM tables go through rewriteTable, joins included; a null or empty FROM is
    // left as is.
    if ((statement instanceof SqlUpdateStatement)) {
      SqlCollection fromClause = ((SqlUpdateStatement)statement).getFromClause();
      if ((fromClause != null) && (fromClause.size() > 0)) {
        SqlCollection rewrittenFrom = new SqlCollection();
        
        for (SqlTable table : (SqlCollection<SqlTable>) fromClause) {
          rewrittenFrom.add(rewriteTable(table, context));
        }
        ((SqlUpdateStatement)statement).setFromClause((SqlCollection<SqlTable>)rewrittenFrom);
      }
    }
  }
  
  /**
   * Returns the rewritten table, or the same object when nothing changed. Outside the strip modes,
   * a table is kept when isUnqualifiedResolvable finds its name in the context.
   */
  private SqlTable rewriteTable(SqlTable table, RewriteContext context)
    throws Exception
  {
    if ((this.mode != MODE_STRIP_QUALIFIERS) && (this.mode != MODE_STRIP_CATALOG)) {
      if (!isUnqualifiedResolvable(table, context))
        table = CatalogRewriter.qualifyTable(this.mode, table, this.catalog, this.schema);
    } else {
      table = CatalogRewriter.normalizeTable(this.mode, table);
    }
    
    // Tables rebuilt by the helpers have a null nested join, so only an unchanged table reaches
    // this step. Its nested join is rewritten recursively inside an empty-column select under a
    // child context.
    if (table.getNestedJoin() != null) {
      SqlSelectStatement wrapper = new SqlSelectStatement(null);
      wrapper.setTable(table.getNestedJoin());
      wrapper.setColumns(new SqlCollection());
      rewriteStatement(wrapper, null, RewriteContext.createChild(context, wrapper));
      if (table.getNestedJoin() != wrapper.getTable()) {
        // The table is rebuilt with null catalog and schema. It keeps name, alias, join, cross
        // apply and pivot, and takes the rewritten nested join.
        table = SqlTable.createBuilder(null, null, table.getName()).setAlias(table.getAlias()).setJoin(table.getJoin()).setNestedJoin(wrapper.getTable()).setQuery(null).setTableValueFunction(null).setCrossApply(table.getCrossApply()).setPivot(table.getPivot()).build();
      }
    }
    


    SqlTable joinedTable;
    // The loop advances through the original joined tables, while replaceJoin swaps each changed
    // join into table.
    for (SqlJoin join = table.getJoin(); join != null; join = joinedTable.getJoin()) {
      joinedTable = join.getTable();
      
      SqlConditionNode condition = join.getCondition();
      // The condition always passes through the column rule; outside the strip modes it comes back
      // as the same object.
      SqlConditionNode rewrittenCondition = (SqlConditionNode)ExpressionWalker.rewriteExpression(condition, null, this.rewriter);
      
      SqlTable rewrittenTable = null;
      if ((this.mode == MODE_STRIP_QUALIFIERS) || (this.mode == MODE_STRIP_CATALOG)) {
        rewrittenTable = CatalogRewriter.normalizeTable(this.mode, joinedTable);
      }
      else if (isUnqualifiedResolvable(joinedTable, context)) {
        rewrittenTable = joinedTable;
      } else {
        rewrittenTable = CatalogRewriter.qualifyTable(this.mode, joinedTable, this.catalog, this.schema);
      }
      
      SqlJoin currentJoin = join;
      // For example, in mode 1, JOIN cat.sch.orders o becomes JOIN orders o, so a new join
      // replaces the old one. When both table and condition are unchanged, the original join
      // stays.
      if ((rewrittenTable != joinedTable) || (rewrittenCondition != condition)) {
        currentJoin = new SqlJoin(join.getJoinType(), rewrittenTable, rewrittenCondition, join.isEach(), join.hasOuter());
        table = ExpressionWalker.replaceJoin(table, join, currentJoin);
      }
      

      if (joinedTable.getNestedJoin() != null) {
        SqlSelectStatement wrapper = new SqlSelectStatement(null);
        wrapper.setColumns(new SqlCollection());
        wrapper.setTable(joinedTable.getNestedJoin());
        rewriteStatement(wrapper, null, RewriteContext.createChild(context, wrapper));
        if (joinedTable.getNestedJoin() != wrapper.getTable()) {
          SqlTable rebuiltTable = SqlTable.createBuilder(null, null, joinedTable.getName()).setAlias(joinedTable.getAlias()).setJoin(joinedTable.getJoin()).setNestedJoin(wrapper.getTable()).setQuery(null).setTableValueFunction(null).setCrossApply(joinedTable.getCrossApply()).setPivot(joinedTable.getPivot()).build();
          

          // This replaces currentJoin, which is the new join if one was built above, and keeps its
          // condition.
          table = ExpressionWalker.replaceJoin(table, currentJoin, new SqlJoin(join.getJoinType(), rebuiltTable, currentJoin.getCondition(), join.isEach(), join.hasOuter()));
        }
      }
    }
    

    return table;
  }
  
  private boolean isUnqualifiedResolvable(SqlTable table, RewriteContext context) {
    // True only for a plain table with neither catalog nor schema whose name ExpressionWalker
    // reports as defined in the context.
    return (SqlUtilities.isSimpleTable(table)) && (table.getCatalog() == null) && (table.getSchema() == null) && (ExpressionWalker.isDefinedInContext(table.getName(), context));
  }
  



  /**
   * Holds the static qualifier logic for tables. As a ColumnRewriteRule, it applies that logic to
   * column references whose table matches its mode.
   */
  static class CatalogRewriter
    implements ColumnRewriteRule
  {
    private int mode;
    


    /**
     * Read only by rewrite in the qualifying modes.
     */
    private String catalog = null;
    private String schema = null;
    
    public CatalogRewriter(int mode) {
      this.mode = mode;
    }
    
    public void setCatalog(String catalog)
    {
      this.catalog = catalog;
    }
    
    public void setSchema(String schema) {
      this.schema = schema;
    }
    

    @Override
    public boolean matches(SqlExpression expression, SqlExpression parent)
    {
      // Only general column references are candidates; every other expression passes untouched.
      if (!(expression instanceof SqlGeneralColumn)) {
        return false;
      }
      

      SqlTable table = ((SqlGeneralColumn)expression).getTable();
      
      // Mode 4 matches when the column's table lacks either qualifier, and mode 3 only when it
      // lacks both. The strip modes match any column with a table, and modes 5 and 6 match
      // nothing.
      if ((table != null) && ((table.getCatalog() == null) || (table.getSchema() == null)) && (this.mode == MODE_QUALIFY_SOURCE))
      {
        return true;
      }
      
      if ((table != null) && (table.getCatalog() == null) && (table.getSchema() == null) && (this.mode == MODE_DEFAULT_SCHEMA_SOURCE))
      {
        return true;
      }
      
      if ((table != null) && ((this.mode == MODE_STRIP_QUALIFIERS) || (this.mode == MODE_STRIP_CATALOG))) {
        return true;
      }
      
      return false;
    }
    
    @Override
    public SqlExpression rewrite(SqlExpression expression, SqlExpression parent)
    {
      // matches admits only SqlGeneralColumn, so this cast relies on callers checking matches
      // first.
      SqlGeneralColumn column = (SqlGeneralColumn)expression;
      SqlTable table = null;
      if ((this.mode == MODE_STRIP_QUALIFIERS) || (this.mode == MODE_STRIP_CATALOG)) {
        table = CatalogRewriter.normalizeTable(this.mode, column.getTable());
      } else {
        table = CatalogRewriter.qualifyTable(this.mode, column.getTable(), this.catalog, this.schema);
      }
      
      // A new column is built only when the helper returned a different table object. It keeps the
      // column name, alias, value expression and alias flag.
      if (table != column.getTable()) {
        return new SqlGeneralColumn(table, column.getColumnName(), column.getAlias(), column.getValueExpr(), column.hasAlias());
      }
      return column;
    }
    
    /**
     * For example, cat.sch.t becomes t in mode 1. In mode 2 the builder gets cat as its middle
     * argument and sch is dropped. A schema-only table is stripped in mode 1 and unchanged in mode
     * 2, and a bare table is returned as is.
     */
    public static SqlTable normalizeTable(int mode, SqlTable table) {
      if ((table.getCatalog() == null) && (table.getSchema() == null))
        return table;
      if (table.getCatalog() != null) {
        if (mode == MODE_STRIP_QUALIFIERS) {
          // Every rebuild in these helpers keeps alias, join, cross apply and pivot, and sets
          // nested join, query and table-valued function to null.
          return SqlTable.createBuilder(null, null, table.getName()).setAlias(table.getAlias()).setJoin(table.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(table.getCrossApply()).setPivot(table.getPivot()).build();
        }
        

        if (mode == MODE_STRIP_CATALOG) {
          return SqlTable.createBuilder(null, table.getCatalog(), table.getName()).setAlias(table.getAlias()).setJoin(table.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(table.getCrossApply()).setPivot(table.getPivot()).build();
        }
      }
      else if ((table.getSchema() != null) && (mode == MODE_STRIP_QUALIFIERS))
      {
        return SqlTable.createBuilder(null, null, table.getName()).setAlias(table.getAlias()).setJoin(table.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(table.getCrossApply()).setPivot(table.getPivot()).build();
      }
      
      return table;
    }
    
    public static SqlTable qualifyTable(int mode, SqlTable table, String catalog, String schema)
    {
      // With catalog C and schema S, sch.t becomes C.sch.t in modes 4 and 5, and a bare source
      // table t becomes C.S.t in mode 4 and S.t in mode 3. Tables that already have a catalog,
      // bare non-source tables, and mode 6 pass through unchanged.
      if ((table.getCatalog() == null) && (table.getSchema() != null)) {
        if (mode == MODE_QUALIFY_SOURCE)
        {
          return SqlTable.createBuilder(catalog, table.getSchema(), table.getName()).setAlias(table.getAlias()).setJoin(table.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(table.getCrossApply()).setPivot(table.getPivot()).build();
        }
        

        if (mode == MODE_QUALIFY_DEFAULT)
          return SqlTable.createBuilder(catalog, table.getSchema(), table.getName()).setAlias(table.getAlias()).setJoin(table.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(table.getCrossApply()).setPivot(table.getPivot()).build();
      }
      if ((table.getCatalog() == null) && (table.getSchema() == null) && (table.isSourceTable()))
      {
        if (mode == MODE_QUALIFY_SOURCE) {
          return SqlTable.createBuilder(catalog, schema, table.getName()).setAlias(table.getAlias()).setJoin(table.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(table.getCrossApply()).setPivot(table.getPivot()).build();
        }
        
        if (mode == MODE_DEFAULT_SCHEMA_SOURCE) {
          return SqlTable.createBuilder(null, schema, table.getName()).setAlias(table.getAlias()).setJoin(table.getJoin()).setNestedJoin(null).setQuery(null).setTableValueFunction(null).setCrossApply(table.getCrossApply()).setPivot(table.getPivot()).build();
        }
      }
      

      return table;
    }
  }
}
