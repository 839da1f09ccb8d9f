package CalvoRio;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** Empty result set that only exposes column metadata. */
class MetaDataResultSet extends BaseResultSet {

  public static final ColumnDescriptor[] PROCEDURE_COLUMNS =
      new ColumnDescriptor[] {
        newColumn(1, "PROCEDURE_CAT", 12, 255),
        newColumn(2, "PROCEDURE_SCHEM", 12, 255),
        newColumn(3, "PROCEDURE_NAME", 12, 512),
        newColumn(4, "NUM_INPUT_PARAMS", 12, 32),
        newColumn(5, "NUM_OUTPUT_PARAMS", 12, 32),
        newColumn(6, "NUM_RESULT_SETS", 12, 32),
        newColumn(7, "REMARKS", 12, 1024),
        newColumn(8, "PROCEDURE_TYPE", 5, 5)
      };

  public static final ColumnDescriptor[] TABLE_COLUMNS =
      new ColumnDescriptor[] {
        newColumn(1, "TABLE_CAT", 12, 255),
        newColumn(2, "TABLE_SCHEM", 12, 255),
        newColumn(3, "TABLE_NAME", 12, 512),
        newColumn(4, "COLUMN_NAME", 12, 512),
        newColumn(5, "KEY_SEQ", 5, 5),
        newColumn(6, "PK_NAME", 12, 512)
      };

  protected static final ColumnDescriptor[] FOREIGN_KEY_COLUMNS =
      new ColumnDescriptor[] {
        newColumn(1, "PKTABLE_CAT", 12, 255),
        newColumn(2, "PKTABLE_SCHEM", 12, 255),
        newColumn(3, "PKTABLE_NAME", 12, 512),
        newColumn(4, "PKCOLUMN_NAME", 12, 512),
        newColumn(5, "FKTABLE_CAT", 12, 255),
        newColumn(6, "FKTABLE_SCHEM", 12, 255),
        newColumn(7, "FKTABLE_NAME", 12, 512),
        newColumn(8, "FKCOLUMN_NAME", 12, 512),
        newColumn(9, "KEY_SEQ", 5, 5),
        newColumn(10, "UPDATE_RULE", 5, 5),
        newColumn(11, "DELETE_RULE", 5, 5),
        newColumn(12, "FK_NAME", 12, 512),
        newColumn(13, "PK_NAME", 12, 512),
        newColumn(14, "DEFERRABILITY", 5, 5)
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

    initMetaData((ColumnDescriptor[]) null);
  }

  @Override
  void initMetaData(ColumnDescriptor[] m) throws SQLException {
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
    return new ColumnDescriptor(ordinalPosition, jdbcDataType, length, columnName, columnName);
  }
}
