package CalvoRio;

/**
 * Marker interface with no members; its subinterfaces tag a class as a kind of value or source.
 */
public interface Marker {
}
