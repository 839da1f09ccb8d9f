package CalvoRio;

/**
 * Where ColumnEncoder takes a column from: its type code (1 boolean, 2 integer, 3 none, 4 flag,
 * 5 text, others any object) and value by column index, whether flags are written, and the cache
 * key of a column's named stream with the bytes cached under such a key.
 */
interface ColumnProvider {
    int getTypeCode(int index);

    Object getValue(int index);

    boolean hasFlags();

    boolean hasCacheKey(int index);

    String getCacheKey(int index);

    /** The bytes cached under key, or null. */
    byte[] getCachedBytes(String key);

    void putCachedBytes(String key, byte[] bytes);
}
