package CalvoRio;

/** The connection under another name: see PropertySource. */
public interface BaseConnection extends PropertySource {
}
