/*
 * Marker subtype that declares no members of its own.
 */
package CalvoRio;


public interface ExtendedSource extends Marker {
}
