package CalvoRio;

/** Content a KeyStoreAccess loads its entries from. */
interface KeyStoreInput {
}
