package CalvoRio;

/**
 * Converts the values of one result column to the java.sql.Types code a caller asks for, with the
 * scale for exact numerics (-1 for the column's own).
 */
public interface ColumnHandler {
   Object convert(Object value, int type, int scale) throws Exception;
}
