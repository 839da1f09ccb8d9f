package CalvoRio;

/**
 * TypeUtil under the name the column-mapped result set uses.
 */
public class DataTypes extends TypeUtil {
}
