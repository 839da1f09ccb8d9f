/*
 * Carries a PostgreSQL COPY ... FROM: the target table and column list go into the inherited
 * statement state, while the file path and option text stay as plain strings.
 */
package cdata.sql;

/**
 * COPY table [(columns)] FROM 'file' [WITH] options, of PostgreSQL; the options are kept as
 * written.
 */
public class SqlCopyFromStatement extends SqlStatement {
   private String filePath;
   private String options;

   public SqlCopyFromStatement(SqlTable table, SqlCollection<SqlColumn> columns, String filePath, String options, Dialect dialect) {
      super(dialect);
      setTable(table);
      setColumns(columns);
      this.filePath = filePath;
      this.options = options;
   }

   public String getFilePath() {
      return filePath;
   }

   public String getOptions() {
      return options;
   }

   @Override
   public Object clone() {
      // The nulls are placeholders only: copyFrom then fills table, columns, path and options from
      // the source.
      SqlCopyFromStatement copy = new SqlCopyFromStatement(null, null, null, null, null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      // Path and options are strings, so both statements share the same instances.
      filePath = ((SqlCopyFromStatement)source).filePath;
      options = ((SqlCopyFromStatement)source).options;
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), filePath, options);
   }
}
