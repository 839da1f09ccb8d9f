/*
 * Builds SQL with the dialect's rebuild options, or with a clone of the SQLite options when the
 * dialect or its options are null.
 */
package CalvoRio;

import cdata.sql.Dialect;
import cdata.sql.RebuildOptions;
import cdata.sql.SqlBuilder;

public class DialectSqlBuilder extends SqlBuilder {
  
  public DialectSqlBuilder(Dialect dialect) {
    super(dialect);
    if (dialect == null || dialect.getRebuildOptions() == null) {
      setBuildOptions(RebuildOptions.SQLite.clone());
    }
    else {
      setBuildOptions(dialect.getRebuildOptions());
    }
  }

  @Override
  public SqlBuilder clone() {
    // A clone reads the options from the dialect again instead of copying this builder's.
    return new DialectSqlBuilder(GetDialectProcessor());
  }

}
