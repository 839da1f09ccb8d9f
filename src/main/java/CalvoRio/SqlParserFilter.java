package CalvoRio;

import cdata.sql.ILogModule;
import cdata.sql.ILogger;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;

import java.util.ArrayList;

/**
 * One filter of a chain that rewrites a parsed statement before it runs. Each filter works on the
 * parser and hands it to the next one.
 */
abstract class SqlParserFilter {
   protected final SqlParserFilter next;
   protected ILogger logger;
   protected ILogModule filterName;

   protected SqlParserFilter(SqlParserFilter next) {
      this.next = next;
   }

   /**
    * Calls modifySelect for every SELECT of the statement, subqueries and the sides of a UNION
    * included, outermost first. A failure is logged at level 2 and the parser still goes on to
    * the next filter.
    */
   public SqlParser filter(SqlParser parser) {
      final ArrayList<SqlSelectStatement> selects = new ArrayList<SqlSelectStatement>();
      try {
         parser.getStatement().accept(new QueryVisitorBase() {
            @Override
            public void visit(SqlStatement statement) {
               if (statement instanceof SqlSelectStatement) {
                  selects.add((SqlSelectStatement)statement);
               }
            }
         });
         for (SqlSelectStatement select : selects) {
            modifySelect(select);
         }
      } catch (Exception e) {
         if (logger != null) {
            logger.log(2, filterName, StringUtil2.formatException(e));
         }
      }
      return next != null ? next.filter(parser) : parser;
   }

   protected void modifySelect(SqlSelectStatement select) throws Exception {
   }
}
