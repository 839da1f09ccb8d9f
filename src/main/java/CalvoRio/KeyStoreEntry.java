package CalvoRio;

/** One entry of a key store, as listed by KeyStoreAccess.listEntries. */
interface KeyStoreEntry {
}
