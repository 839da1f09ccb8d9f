package CalvoRio;

/**
 * The column and transaction helpers under the name the update transfer uses: every member is
 * inherited from ColumnUtils.
 */
public class TypeConverter extends ColumnUtils {
}
