package CalvoRio;

/**
 * The base of the driver's JDBC adapters; it adds no behaviour of its own.
 */
public class DbcAdapter {
}
