/*
 * Holds two parallel lists of string pairs (plain key/value pairs and alias/command-text pairs),
 * plus a free text value, a dirty flag and a position cursor. addPair and addAlias append pairs.
 * Linear lookups read them back: each copies the first matching value into a caller-supplied
 * RecordBuffer and reports whether a match was found. Each pair of lists stays aligned because
 * both lists are always appended together and cleared together in reset. The copy helpers push
 * keys, values or alias keys into another StringList, and can skip entries that list already
 * holds.
 */
package CalvoRio;

class NameValueMap {
    private StringList keys;
    private StringList values;
    private StringList aliasKeys;
    private StringList aliasValues;
    private RecordBuffer text;
    private boolean dirty;
    private int position;

    public NameValueMap() {
        this.keys = new StringList();
        this.values = new StringList();
        this.aliasKeys = new StringList();
        this.aliasValues = new StringList();
        this.text = new RecordBuffer();
        // The fields were just built empty, so this call mainly leaves dirty false and position at
        // -1.
        reset();
    }

    public void reset() {
        this.keys.clear();
        this.values.clear();
        this.aliasKeys.clear();
        this.aliasValues.clear();
        this.text.clear();
        this.dirty = false;
        this.position = -1;
    }

    public String getText() {
        return this.text.getValue();
    }

    public void setText(String str) {
        this.text.setValue(str);
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean flag) {
        this.dirty = flag;
    }

    /**
     * Duplicates are not checked, and lookups stop at the first match, so a later pair with the
     * same key is never returned by lookupValue.
     */
    public void addPair(String key, String value) {
        this.keys.add(key);
        this.values.add(value);
    }

    public void addAlias(String alias, String commandText) {
        this.aliasKeys.add(alias);
        this.aliasValues.add(commandText);
    }

    public boolean lookupValue(String key, RecordBuffer output) {
        return lookupInLists(keys, values, key, output);
    }

    /**
     * Compares the key through RecordBuffer.equals against each key in order and copies the value
     * at the same index. On a miss the output buffer is left untouched and false is returned.
     */
    public static boolean lookupInLists(StringList keys,
            StringList values, String key, RecordBuffer value) {
        RecordBuffer temp = new RecordBuffer();
        temp.setValue(key);

        for (int i = 0; i < keys.size(); ++i) {
            if (temp.equals(keys.get(i))) {
                value.setValue(values.get(i));
                return true;
            }
        }

        return false;
    }

    public boolean lookupAlias(String alias, RecordBuffer output) {
        RecordBuffer temp = new RecordBuffer();
        temp.setValue(alias);

        for (int i = 0; i < aliasKeys.size(); ++i) {
            if (temp.equals(aliasKeys.get(i))) {
                output.setValue(aliasValues.get(i));
                return true;
            }
        }

        return false;
    }

    /**
     * Compares both the given key and each alias key after dropping any prefix up to a ':', so
     * 'a:orders' and alias 'b:orders' both reduce to 'orders' and match. A key without ':' is
     * compared whole.
     */
    public boolean lookupQualified(String key, RecordBuffer output) {
        RecordBuffer temp = new RecordBuffer();
        RecordBuffer temp2 = new RecordBuffer();
        temp.setValue(key);

        // Drop the part of the key up to and including the ':'.
        int i = temp.indexOf(":");
        if (i >= 0)
            temp.deleteLeading(i + 1);

        for (i = 0; i < aliasKeys.size(); ++i) {
            temp2.setValue(aliasKeys.get(i));

            int j = temp2.indexOf(":");

            if (j >= 0)
                temp2.deleteLeading(j + 1);

            if (temp.equals(temp2.getValue())) {
                output.setValue(aliasValues.get(i));
                return true;
            }
        }

        return false;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int str) {
        position = str;
    }

    public void copyKeysTo(StringList other) {
        copyKeys(other, false);
    }

    public void addMissingValuesTo(StringList other) {
        for (int i = 0; i < values.size(); ++i) {
            if (other.indexOf(values.get(i)) == -1)
                other.add(values.get(i));
        }
    }

    /**
     * With ifNotInList true, each key is checked against other after earlier keys were already
     * added, so a key repeated in this map is copied only once.
     */
    public void copyKeys(StringList other, boolean ifNotInList) {
        for (int i = 0; i < keys.size(); ++i) {
            if (!ifNotInList || other.indexOf(keys.get(i)) == -1)
                other.add(keys.get(i));
        }
    }

    public void copyAliasKeysTo(StringList other) {
        for (int i = 0; i < aliasKeys.size(); ++i)
            other.add(aliasKeys.get(i));
    }

    /**
     * Renders the text, then ': ', then StringList's own rendering of the keys; values and aliases
     * are not included.
     */
    @Override
    public String toString() {
        RecordBuffer str = new RecordBuffer();
        str.setValue(text.toString());
        str.append(": ");
        str.append(keys.toString());

        return str.toString();
    }
}
