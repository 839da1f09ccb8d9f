/*
 * Interface extending Marker without adding any members of its own.
 */
package CalvoRio;

public interface ValueMarker extends Marker {
}
