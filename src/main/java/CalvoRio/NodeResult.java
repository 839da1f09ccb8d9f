package CalvoRio;

/**
 * The value a node gives for one row, with its SQL type (java.sql.Types).
 */
public class NodeResult {
    private final Object value;
    private final int sqlType;

    public NodeResult(Object value, int sqlType) {
        this.value = value;
        this.sqlType = sqlType;
    }

    public Object getValue() {
        return value;
    }

    public int getSqlType() {
        return sqlType;
    }

    public boolean isNull() {
        return value == null;
    }
}
