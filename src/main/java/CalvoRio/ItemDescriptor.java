package CalvoRio;

/**
 * One item an ItemStore lists: its name and where it is stored.
 */
public class ItemDescriptor {
    public final String name;
    public final String path;
    public final boolean folder;

    public ItemDescriptor(String name, String path, boolean folder) {
        this.name = name;
        this.path = path;
        this.folder = folder;
    }
}
