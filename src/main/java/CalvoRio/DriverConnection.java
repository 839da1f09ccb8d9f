package CalvoRio;

/** The connection under another name: see PropertySource. */
public interface DriverConnection extends BaseConnection {
}
