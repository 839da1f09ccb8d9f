package CalvoRio;

/**
 * A ResultReader under the name the bulk table manager hands its readers out as.
 */
public abstract class RowReader extends ResultReader {
}
