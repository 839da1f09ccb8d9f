/*
 * Holds an ordered list of items plus a lookup table from each item's normalized key to its list
 * position, so an item can be fetched by index or by key. Subclasses supply each item's key, the
 * sort order through compare, and optionally per-column values for filters. Every method that adds
 * or removes items drops the lookup table, and the next key lookup rebuilds it from the current
 * list. Filtering keeps only the items that pass matches and replaces the list only when at least
 * one item was dropped.
 */
package CalvoRio;

import cdata.sql.ErrorSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public abstract class IndexedCollectionBase<T> implements Comparator<T> {
    /**
     * Option codes passed to matches. MATCH_ALL accepts every item, and any code not handled in
     * matches, such as OPTION_1001 or OPTION_1002, matches nothing there.
     */
    public static final int MATCH_ALL = 0;
    public static final int EQUAL = 1;
    public static final int BEGINS_WITH = 2;
    public static final int ENDS_WITH = 3;
    public static final int CONTAINS = 4;
    public static final int LIKE = 5;
    public static final int NOT_EQUAL = 6;
    public static final int OPTION_1001 = 1001;
    public static final int OPTION_1002 = 1002;
    /**
     * Backing list in current order. getItems hands it out directly, so a caller that changes it
     * through that reference must call invalidateIndex afterwards.
     */
    protected List<T> items;
    /**
     * A null value means the table is stale, and buildIndex fills it on the next key lookup.
     * Because put overwrites, when two items share a lookup key the later position wins. Items
     * whose key is null or empty are never stored.
     */
    private Hashtable<String, Integer> keyIndex;

    /**
     * Copies the array elements into a new list in order. A null array throws NullPointerException
     * from the for-each loop.
     */
    protected IndexedCollectionBase(T[] items) {
        this.items = new ArrayList<T>();
        for (T item : items) {
            this.items.add(item);
        }
    }

    protected IndexedCollectionBase(T item) {
        this.items = new ArrayList<T>();
        this.items.add(item);
    }

    public int size() {
        return this.items.size();
    }

    /**
     * Sorts in place, passing this object as the comparator so the subclass's compare decides the
     * order.
     */
    public void sort() throws EvaluationException {
        Collections.sort(this.items, this);
    }

    /**
     * Applies the specs as an AND: an item is kept only if it matches every FilterSpec, and the
     * inner loop stops at the first spec that fails. A null or empty list leaves the items
     * unchanged.
     */
    public void filter(List<FilterSpec> filters) {
        if (filters == null || filters.size() <= 0) {
            return;
        }
        List<T> matching = (List<T>) new ArrayList();
        for (T item : this.items) {
            boolean matchAll = true;
            for (FilterSpec spec : filters) {
                if (!this.matches(item, spec.option, spec.value, spec.column)) {
                    matchAll = false;
                    break;
                }
            }
            if (matchAll) {
                matching.add(item);
            }
        }
        // The new list is a subsequence of the old one, so equal sizes mean nothing was removed;
        // in that case the old list and its lookup table are kept.
        if (matching.size() != this.items.size()) {
            this.items = matching;
            this.invalidateIndex();
        }
    }

    public void filterBy(final int option, final String spec) {
        this.applyFilter(option, spec, null);
    }

    /**
     * Single-condition filter. A null value becomes the empty string so matches always gets a
     * non-null pattern. A null key compares each item's getKey, and a non-null key compares
     * getValue for that column.
     */
    public void applyFilter(final int option, String value, final String key) {
        if (value == null) {
            value = "";
        }
        List<T> matching = (List<T>) new ArrayList();
        for (T item : this.items) {
            if (this.matches(item, option, value, key)) {
                matching.add(item);
            }
        }
        if (matching.size() != this.items.size()) {
            this.items = matching;
            this.invalidateIndex();
        }
    }

    @Override
    public abstract int compare(T item1, T item2);

    public void addFrom(IndexedCollectionBase<T> collection) throws EvaluationException {
        this.addFromKey(collection, null);
    }

    /**
     * With a key, the item is found through containsKey and getByKey and appended once, and
     * nothing happens when the key is absent. Without a key, every item of the given collection is
     * appended in its order.
     */
    public void addFromKey(final IndexedCollectionBase<T> collection, final String key) throws EvaluationException {
        if (key != null) {
            if (collection.containsKey(key)) {
                this.items.add(collection.getByKey(key));
                this.keyIndex = null;
            }
        } else {
            this.items.addAll(collection.items);
            this.keyIndex = null;
        }
    }

    /**
     * Appends in array order. A null or empty array adds nothing but still clears the lookup
     * table.
     */
    public void addAll(final T[] items) throws EvaluationException {
        if (items != null && items.length > 0) {
            for (T item : items) {
                this.items.add(item);
            }
        }
        this.keyIndex = null;
    }

    public void addElementAt(final IndexedCollectionBase<T> collection, final int index) throws EvaluationException {
        this.items.add(collection.get(index));
        this.keyIndex = null;
    }

    public void add(final T item) {
        this.items.add(item);
        this.keyIndex = null;
    }

    public void remove(final T item) {
        this.items.remove(item);
        this.keyIndex = null;
    }

    /**
     * In this class every ExtraInfo accessor throws; a subclass overrides the ones it supports.
     */
    public String getExtraInfo(final int index, final String key) throws EvaluationException {
        throw ErrorFactory.create(ErrorSource.CORE, "ExtraInfo is not implemented on ColumnCollection");
    }

    public String getExtraInfoValue(final String name, final String key) throws EvaluationException {
        throw ErrorFactory.create(ErrorSource.CORE, "ExtraInfo is not implemented on ColumnCollection");
    }

    public String[] getExtraInfoArray(final int index, final String key) throws EvaluationException {
        throw ErrorFactory.create(ErrorSource.CORE, "ExtraInfo is not implemented on ColumnCollection");
    }

    public String[] getExtraInfoList(final String key) throws EvaluationException {
        throw ErrorFactory.create(ErrorSource.CORE, "ExtraInfo is not implemented on ColumnCollection");
    }

    /**
     * Unlike indexOfKey and getByKey, this method catches any exception from building the table or
     * normalizing the key and reports it as false.
     */
    public boolean containsKey(final String key) {
        try {
            this.buildIndex();
            final String keyName = (key == null) ? "" : StringUtil2.toLookupKey(key);
            return this.keyIndex.containsKey(keyName);
        } catch (Exception e) {
            return false;
        }
    }

    public void invalidateIndex() {
        this.keyIndex = null;
    }

    /**
     * Returns the stored position. When the key is absent, throwKeyNotFound throws in this class,
     * so the -1 return is reached only if an override of throwKeyNotFound returns.
     */
    public int indexOfKey(final String key) throws EvaluationException {
        this.buildIndex();
        final String keyName = (key == null) ? "" : StringUtil2.toLookupKey(key);
        if (this.keyIndex.containsKey(keyName)) {
            return this.keyIndex.get(keyName);
        }
        this.throwKeyNotFound(key);
        return -1;
    }

    public boolean isEmpty() {
        return this.items == null || this.items.size() <= 0;
    }

    /**
     * The valid range is 0 to size-1. For example, with 3 items both -1 and 3 go to
     * throwIndexOutOfRange.
     */
    public T get(final int index) throws EvaluationException {
        if (index > -1 && index < this.items.size()) {
            return this.items.get(index);
        }
        this.throwIndexOutOfRange(index);
        return null;
    }

    public void set(final int index, final T item) throws EvaluationException {
        if (index > -1 && index < this.items.size()) {
            this.items.set(index, item);
        } else {
            this.throwIndexOutOfRange(index);
        }
    }

    public int indexOf(final T item) {
        return this.items.indexOf(item);
    }

    public List<T> getItems() {
        return this.items;
    }

    protected void throwIndexOutOfRange(final int index) throws EvaluationException {
        // Fills the placeholders, so index 5 gives "The index 5 out of range".
        throw ErrorFactory.createWithArgs(ErrorSource.CORE, "The {0} {1} out of range", new Object[]{"index", index});
    }

    protected void throwKeyNotFound(final String key) throws EvaluationException {
        throw ErrorFactory.createWithArgs(ErrorSource.CORE, "The key [{0}] does not exist.", new Object[]{key});
    }

    /**
     * Supplies the text used for key lookup and, when no column is named, for filter comparisons.
     * An item with a null or empty key cannot be found by key.
     */
    protected abstract String getKey(final T item);

    /**
     * Returns null in this class, so a column filter with EQUAL rejects every item and one with
     * NOT_EQUAL accepts every item.
     */
    protected String getValue(final T item, final String column) {
        return null;
    }

    public T getByKey(final String key) throws EvaluationException {
        this.buildIndex();
        final String keyName = (key == null) ? "" : StringUtil2.toLookupKey(key);
        if (this.keyIndex.containsKey(keyName)) {
            final int position = this.keyIndex.get(keyName);
            return this.items.get(position);
        }
        this.throwKeyNotFound(key);
        return null;
    }

    /**
     * Null-aware ordering: null sorts before any non-null string, and two nulls are equal;
     * non-null strings are compared after toSortKey. For example, (null, "a") gives -1 and ("a",
     * null) gives 1.
     */
    protected int compareStrings(final String value1, final String value2) {
        final String sortKey1 = (value1 == null) ? null : StringUtil2.toSortKey(value1);
        final String sortKey2 = (value2 == null) ? null : StringUtil2.toSortKey(value2);
        if (sortKey1 != null) {
            return (sortKey2 == null) ? 1 : sortKey1.compareTo(sortKey2);
        }
        return (sortKey2 == null) ? 0 : -1;
    }

    /**
     * The compared text is the item key when specifiedColumn is null, and otherwise getValue for
     * that column. EQUAL and NOT_EQUAL ignore case. LIKE passes the pattern first and the item
     * text second, the reverse of the other helpers.
     */
    protected boolean matches(final T item, final int option, final String dataVal, final String specifiedColumn) {
        if (IndexedCollectionBase.MATCH_ALL == option) {
            return true;
        }
        if (IndexedCollectionBase.EQUAL == option) {
            final String value = (specifiedColumn == null) ? this.getKey(item) : this.getValue(item, specifiedColumn);
            return value != null && value.equalsIgnoreCase(dataVal);
        }
        if (IndexedCollectionBase.BEGINS_WITH == option) {
            return StringUtil2.startsWith((specifiedColumn == null) ? this.getKey(item) : this.getValue(item, specifiedColumn), dataVal, true);
        }
        if (IndexedCollectionBase.ENDS_WITH == option) {
            return StringUtil2.endsWith((specifiedColumn == null) ? this.getKey(item) : this.getValue(item, specifiedColumn), dataVal, true);
        }
        if (IndexedCollectionBase.CONTAINS == option) {
            return StringUtil2.contains((specifiedColumn == null) ? this.getKey(item) : this.getValue(item, specifiedColumn), dataVal, true);
        }
        if (IndexedCollectionBase.LIKE == option) {
            return StringUtil2.like(dataVal, (specifiedColumn == null) ? this.getKey(item) : this.getValue(item, specifiedColumn));
        }
        if (IndexedCollectionBase.NOT_EQUAL == option) {
            final String value = (specifiedColumn == null) ? this.getKey(item) : this.getValue(item, specifiedColumn);
            // A null item value counts as not equal to anything.
            return value == null || !value.equalsIgnoreCase(dataVal);
        }
        return false;
    }

    /**
     * Rebuilds only when the table is null. pos advances for every item, including skipped ones,
     * so each stored position equals the list index; for example, keys ["a", null, "b"] store a to
     * 0 and b to 2.
     */
    private void buildIndex() throws EvaluationException {
        if (this.keyIndex == null) {
            this.keyIndex = new Hashtable<String, Integer>();
            int pos = -1;
            for (T item : this.items) {
                ++pos;
                final String key = this.getKey(item);
                if (!StringUtil2.isNullOrEmpty(key)) {
                    final String keyName = StringUtil2.toLookupKey(key);
                    this.keyIndex.put(keyName, pos);
                }
            }
        }
    }
}
