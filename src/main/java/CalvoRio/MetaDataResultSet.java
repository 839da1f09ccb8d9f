/*
 * A result set with no rows whose only content is column metadata, built from one of the static
 * layouts below. A caller passes a layout to initMetaData, after which getMetaData returns it,
 * next reports no rows and close does nothing.
 */
package CalvoRio;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/** Empty result set that only exposes column metadata. */
class MetaDataResultSet extends BaseResultSet {

  /**
   * Eight-column layout with ordinals 1 to 8 in array order, where the three count columns are
   * declared as VARCHAR and only PROCEDURE_TYPE is SMALLINT.
   */
  public static final ColumnDescriptor[] PROCEDURE_COLUMNS =
      new ColumnDescriptor[] {
        newColumn(1, "PROCEDURE_CAT", Types.VARCHAR, 255),
        newColumn(2, "PROCEDURE_SCHEM", Types.VARCHAR, 255),
        newColumn(3, "PROCEDURE_NAME", Types.VARCHAR, 512),
        newColumn(4, "NUM_INPUT_PARAMS", Types.VARCHAR, 32),
        newColumn(5, "NUM_OUTPUT_PARAMS", Types.VARCHAR, 32),
        newColumn(6, "NUM_RESULT_SETS", Types.VARCHAR, 32),
        newColumn(7, "REMARKS", Types.VARCHAR, 1024),
        newColumn(8, "PROCEDURE_TYPE", Types.SMALLINT, 5)
      };

  /**
   * Six-column layout with ordinals 1 to 6 in array order that pairs each table and column name
   * with a key sequence and a key name.
   */
  public static final ColumnDescriptor[] TABLE_COLUMNS =
      new ColumnDescriptor[] {
        newColumn(1, "TABLE_CAT", Types.VARCHAR, 255),
        newColumn(2, "TABLE_SCHEM", Types.VARCHAR, 255),
        newColumn(3, "TABLE_NAME", Types.VARCHAR, 512),
        newColumn(4, "COLUMN_NAME", Types.VARCHAR, 512),
        newColumn(5, "KEY_SEQ", Types.SMALLINT, 5),
        newColumn(6, "PK_NAME", Types.VARCHAR, 512)
      };

  /**
   * Fourteen-column layout that pairs PK and FK table and column names, with the key sequence, the
   * update and delete rules and deferrability stored as SMALLINT.
   */
  protected static final ColumnDescriptor[] FOREIGN_KEY_COLUMNS =
      new ColumnDescriptor[] {
        newColumn(1, "PKTABLE_CAT", Types.VARCHAR, 255),
        newColumn(2, "PKTABLE_SCHEM", Types.VARCHAR, 255),
        newColumn(3, "PKTABLE_NAME", Types.VARCHAR, 512),
        newColumn(4, "PKCOLUMN_NAME", Types.VARCHAR, 512),
        newColumn(5, "FKTABLE_CAT", Types.VARCHAR, 255),
        newColumn(6, "FKTABLE_SCHEM", Types.VARCHAR, 255),
        newColumn(7, "FKTABLE_NAME", Types.VARCHAR, 512),
        newColumn(8, "FKCOLUMN_NAME", Types.VARCHAR, 512),
        newColumn(9, "KEY_SEQ", Types.SMALLINT, 5),
        newColumn(10, "UPDATE_RULE", Types.SMALLINT, 5),
        newColumn(11, "DELETE_RULE", Types.SMALLINT, 5),
        newColumn(12, "FK_NAME", Types.VARCHAR, 512),
        newColumn(13, "PK_NAME", Types.VARCHAR, 512),
        newColumn(14, "DEFERRABILITY", Types.SMALLINT, 5)
      };

  /**
   * C'tor.
   *
   * @param n The connection.
   */
  MetaDataResultSet(JdbcConnection n) {

    super(n, null, 0L);
  }

  @Override
  void initMetaData() throws SQLException {

    // The no-argument form installs metadata built from a null column array.
    initMetaData((ColumnDescriptor[]) null);
  }

  @Override
  void initMetaData(ColumnDescriptor[] m) throws SQLException {
    // Each call replaces the metadata object, so the last layout passed is the one getMetaData
    // returns.
    metaData = new ResultSetMetaDataImpl();
    metaData.setColumns(m);
  }

  /**
   * See JDBC Specification.
   *
   * @return See JDBC Specification.
   * @throws SQLException See JDBC Specification.
   */
  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    return metaData;
  }

  @Override
  public boolean next() throws SQLException {
    // Always false: the set has zero rows, so any row loop ends at once.
    return false;
  }

  /**
   * See JDBC Specification.
   *
   * @throws SQLException See JDBC Specification.
   */
  @Override
  public void close() throws SQLException {}

  private static ColumnDescriptor newColumn(int ordinalPosition, String columnName, int jdbcDataType, int length) {
    // The column name is passed twice and fills both string slots of the descriptor.
    return new ColumnDescriptor(ordinalPosition, jdbcDataType, length, columnName, columnName);
  }
}
