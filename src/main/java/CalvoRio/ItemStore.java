/*
 * Declares, on top of ItemStoreBase, a store of string-valued items addressed by type and name:
 * create, write, read, check, remove, list by filter and parent, rename and path lookup. Rename
 * and path lookup take names without a type, and every operation may throw IOException or
 * CacheMissException.
 */
package CalvoRio;

import java.io.IOException;

public interface ItemStore extends ItemStoreBase {

    void createItem(String itemType, String name, String value)
            throws IOException, CacheMissException;

    void removeItem(String itemType, String name)
            throws IOException, CacheMissException;

    void renameItem(String oldName, String newName)
            throws IOException, CacheMissException;

    ItemDescriptor[] listItems(String filterName, String parentName, String itemType)
            throws IOException, CacheMissException;

    boolean itemExists(String itemType, String name)
            throws IOException, CacheMissException;

    String readItemValue(String itemType, String name)
            throws IOException, CacheMissException;

    String getItemPath(String name)
            throws IOException, CacheMissException;

    void writeItem(String itemType, String name, String value)
            throws IOException, CacheMissException;
}
