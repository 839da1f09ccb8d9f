package CalvoRio;

/**
 * The root of item stores: a store of named text items, such as scripts, grouped by type.
 */
public interface ItemStoreBase {
}
