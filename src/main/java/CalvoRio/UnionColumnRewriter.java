/*
 * Applies ColumnRewriteRules to the select list of a query, going down both sides of a UNION so
 * every branch is rewritten; statements that are not queries are left alone. Each column goes
 * through ExpressionWalker.rewrite and is replaced only when a different object comes back.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;

import java.util.List;

final class UnionColumnRewriter extends SqlRewriter {
   private final ColumnRewriteRules columnRewriter = new ColumnRewriteRules();

   public UnionColumnRewriter(SqlRewriter parent, List<Exception> errors) {
      super(parent, errors);
   }

   @Override
   public void rewrite(SqlStatement query, IDataMetadata metadata, RewriteContext context) throws Exception {
      if (!(query instanceof SqlQueryStatement)) {
         return;
      }

      if (query instanceof SqlSelectUnionStatement) {
         this.rewrite(((SqlSelectUnionStatement)query).getLeft(), metadata, context);
         this.rewrite(((SqlSelectUnionStatement)query).getRight(), metadata, context);
      } else {
         SqlCollection columns = query.getColumns();

         for(int i = 0; i < columns.size(); ++i) {
            SqlColumn col = query.getColumns().get(i);
            SqlColumn result = (SqlColumn)ExpressionWalker.rewrite(col, null, this.columnRewriter);
            if (col != result) {
               columns.set(i, result);
            }
         }

         // The collection is set back on the query even when no column changed.
         query.setColumns(columns);
      }
   }
}
