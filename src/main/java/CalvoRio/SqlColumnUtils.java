package CalvoRio;

/**
 * The name tests of NameUtils under the name the SQL column and table code uses.
 */
public class SqlColumnUtils extends NameUtils {
}
