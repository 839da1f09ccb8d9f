package CalvoRio;

/**
 * The base of a component's settings bean, such as FirewallSettings.
 */
public abstract class ComponentConfig {
}
