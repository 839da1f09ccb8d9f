package CalvoRio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * An ItemStore over the file system. The item type is a folder under the root (or a path of its
 * own when there is no root) and the name a file in it; an empty name is the type's path itself.
 * An item that is not there is a CacheMissException.
 */
public class FileItemStore implements ItemStore {
    private final String root;

    public FileItemStore(String root) {
        this.root = root;
    }

    private File fileOf(String itemType, String name) {
        File base = StringUtil2.isEmpty(itemType) ? new File(root == null ? "." : root)
            : root == null ? new File(itemType) : new File(root, itemType);
        return StringUtil2.isEmpty(name) ? base : new File(base, name);
    }

    private File existing(File f) throws CacheMissException {
        if (!f.exists()) {
            throw new CacheMissException("itemstore:missing", "The item [" + f.getPath() + "] does not exist.");
        }
        return f;
    }

    public void createItem(String itemType, String name, String value) throws IOException, CacheMissException {
        File f = fileOf(itemType, name);
        if (f.exists()) {
            throw new IOException("The item [" + f.getPath() + "] already exists.");
        }
        writeItem(itemType, name, value);
    }

    public void writeItem(String itemType, String name, String value) throws IOException, CacheMissException {
        File f = fileOf(itemType, name);
        StringUtil2.prepareFile(f.getPath());
        StringUtil2.writeFile(value == null ? "" : value, f.getPath(), false);
    }

    public void removeItem(String itemType, String name) throws IOException, CacheMissException {
        File f = existing(fileOf(itemType, name));
        if (!f.delete()) {
            throw new IOException("The item [" + f.getPath() + "] could not be removed.");
        }
    }

    public void renameItem(String oldName, String newName) throws IOException, CacheMissException {
        File from = existing(fileOf(null, oldName));
        File to = fileOf(null, newName);
        if (to.exists() || !from.renameTo(to)) {
            throw new IOException("The item [" + oldName + "] could not be renamed to [" + newName + "].");
        }
    }

    /**
     * The items in the parent folder of the type whose names match the wildcard filter (all when
     * the filter is empty), in name order.
     */
    public ItemDescriptor[] listItems(String filterName, String parentName, String itemType)
            throws IOException, CacheMissException {
        File dir = existing(fileOf(itemType, parentName));
        String[] names = dir.list();
        ArrayList<ItemDescriptor> items = new ArrayList<ItemDescriptor>();
        if (names != null) {
            java.util.Arrays.sort(names);
            for (String n : names) {
                if (StringUtil2.isEmpty(filterName) || StringUtil2.matches(n, filterName, true)) {
                    File f = new File(dir, n);
                    items.add(new ItemDescriptor(n, f.getPath(), f.isDirectory()));
                }
            }
        }
        return items.toArray(new ItemDescriptor[0]);
    }

    public boolean itemExists(String itemType, String name) throws IOException, CacheMissException {
        return fileOf(itemType, name).exists();
    }

    public String readItemValue(String itemType, String name) throws IOException, CacheMissException {
        return StringUtil2.readFile(existing(fileOf(itemType, name)).getPath());
    }

    public String getItemPath(String name) throws IOException, CacheMissException {
        return fileOf(null, name).getAbsolutePath();
    }
}
