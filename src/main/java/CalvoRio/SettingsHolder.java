package CalvoRio;

/**
 * The settings a ConnectionLocator is made with; the defaults hold none.
 */
public class SettingsHolder {
}
