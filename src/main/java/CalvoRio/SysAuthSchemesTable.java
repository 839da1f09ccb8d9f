/*
 * A system table that lists one row per auth scheme held by the connection's classifier option,
 * with name, interactive-flag and token-store columns. initialize must build the column
 * definitions before getRows resolves them to lay out each row.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.IDataAccess;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlQueryStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/** Lists the auth schemes known to the connection's auth scheme classifier. */
class SysAuthSchemesTable extends SystemTable {
  /**
   * Column positions that index both columnDefinitions and each row vector, so they must stay in
   * step.
   */
  public static final int AUTH_SCHEME_COL = 0;
  public static final int INTERACTIVE_COL = 1;
  public static final int TOKEN_STORE_COL = 2;

  /** C'tor */
  public SysAuthSchemesTable() {
    super("sys_auth_schemes");
  }

  @Override
  public java.util.List<TableRow> getRows(
      IDataAccess di, QueryContext ti, SqlQueryStatement query, QueryParameterCollection qpc)
      throws Exception {
    AuthSchemeClassifier classifier =
        (AuthSchemeClassifier)
            ((PropertySource) ((ProviderDataAccess) di).getConnection())
                .getDbOption(DbOptions.AuthSchemeClassifier);
    List result = new ArrayList();
    ColumnInfo[] columns = resolveColumns(columnDefinitions, null);
    HashMap columnIndex = buildColumnIndex(columns);
    Vector row;
    // Without a classifier the table is empty rather than failing.
    if (classifier == null) {
      return result;
    }
    HashMap authSchemes = classifier.getAuthSchemes();
    // Rows follow the HashMap's key order, which is unspecified.
    for (String key : (Set<String>) authSchemes.keySet()) {
      row = new Vector(columns.length);
      AuthSchemeInfo authSchemeInfo = (AuthSchemeInfo) authSchemes.get(key);
      // setSize fills the vector with nulls so that set at each column index does not throw.
      row.setSize(columns.length);
      row.set(AUTH_SCHEME_COL, authSchemeInfo.getName());
      // Concatenation stores the interactive value as text.
      row.set(INTERACTIVE_COL, authSchemeInfo.getInteractive() + "");
      row.set(TOKEN_STORE_COL, authSchemeInfo.getTokenStore());
      result.add(
          new ResultRow(new RowEntry("", new RowValues(false, columnIndex, row, null)), true));
    }
    return result;
  }

  @Override
  public void initialize() throws Exception {
    columnDefinitions = new ColumnInfo[3];
    columnDefinitions[AUTH_SCHEME_COL] = createStringColumn(AUTH_SCHEME_COL, "AuthScheme", 100);
    columnDefinitions[INTERACTIVE_COL] = createBooleanColumn(INTERACTIVE_COL, "Interactive");
    columnDefinitions[TOKEN_STORE_COL] = createStringColumn(TOKEN_STORE_COL, "TokenStore", 100);
    super.initialize();
  }
}
