/*
 * Marker interface that adds no members to ProviderComponent.
 */
package CalvoRio;

public interface ProviderMarker extends ProviderComponent {
}
