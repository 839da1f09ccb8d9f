/*
 * Exercises FileItemStore under a temporary root: items are addressed by folder and name, then
 * created, listed by pattern, renamed and removed.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file-system item store behind ScriptProcessor's script lookup. */
class FileItemStoreTest {
  @TempDir Path dir;

  @Test
  void storesListsRenamesAndRemovesItems() throws Exception {
    ItemStore store = new FileItemStore(dir.toString());
    store.createItem("scripts", "a.rsd", "x");
    store.writeItem("scripts", "b.txt", "y");
    // createItem fails with an IOException for a name that is already present.
    assertThrows(java.io.IOException.class, () -> store.createItem("scripts", "a.rsd", "z"));
    assertEquals("x", store.readItemValue("scripts", "a.rsd"));
    ItemDescriptor[] found = store.listItems("*.rsd", "", "scripts");
    assertEquals(1, found.length);
    assertEquals("a.rsd", found[0].name);
    // A store with a null root still finds the item from the listed descriptor's full path and an
    // empty name.
    assertTrue(new FileItemStore(null).itemExists(found[0].path, ""));
    store.renameItem("scripts/a.rsd", "scripts/c.rsd");
    assertFalse(store.itemExists("scripts", "a.rsd"));
    store.removeItem("scripts", "c.rsd");
    // Once the item is removed, reading it raises CacheMissException.
    assertThrows(CacheMissException.class, () -> store.readItemValue("scripts", "c.rsd"));
  }
}
