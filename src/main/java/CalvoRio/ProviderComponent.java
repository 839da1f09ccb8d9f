package CalvoRio;

/**
 * Marker interface with no members for a part of a provider.
 */
public interface ProviderComponent {
}
