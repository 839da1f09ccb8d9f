/*
 * Settings subclass that fixes code and flags before initialize runs; clone builds a fresh
 * instance and copies state into it.
 */
package CalvoRio;

public class DefaultSettings extends SettingsBase {
    public DefaultSettings() {
        code = 224;
        flags = 144;
        initialize();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DefaultSettings settings = new DefaultSettings();
        copyTo(settings);
        return settings;
    }
}
