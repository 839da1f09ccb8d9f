package CalvoRio;

/**
 * Marker for the callback interfaces a protocol component notifies.
 */
public interface CallbackBase {
}
