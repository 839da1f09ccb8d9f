package CalvoRio;

/**
 * DecimalUtil under another name: every member is inherited from it.
 */
public class DecimalUtils extends DecimalUtil {
}
