package CalvoRio;

import cdata.sql.SQLQuery;
import cdata.sql.SqlStatement;

/**
 * The result of a query rewritten for the query cache: the reader's rows over the query's select.
 */
public class TrackedResultSet extends PagedResultSetWrapper {
   private final PropertySource connection;
   private final SqlStatement select;

   public TrackedResultSet(PropertySource connection, PageReader reader, SQLQuery query) throws Exception {
      super(connection, new TableResultSet(connection, query.getQuery().getSelect(), reader.getRows()));
      this.connection = connection;
      this.select = query.getQuery().getSelect();
      open(reader, -1);
   }

   @Override
   public cdata.sql.IResultSet build() throws Exception {
      ((AbstractResultSet) getInnerRS()).initialize(this.connection.getStatementParams(this.select));
      return super.build();
   }
}
