package CalvoRio;

/**
 * One value of the rows a derived column gives, with its java.sql.Types code; a derived column's
 * result set keeps these in its columns.
 */
public class NodeRow extends Value {
    public NodeRow(Object value, int type) {
        super(value, type);
    }
}
