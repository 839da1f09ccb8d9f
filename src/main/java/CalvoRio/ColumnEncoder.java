/*
 * Turns one column from a ColumnProvider into encoders appended to a ColumnWriter's target. The
 * provider's type code picks the value encoder. A flags encoder is placed at the front for the
 * file extensions isExecutable lists. When the column has a cache key, a named stream encoder is
 * added that either reuses the provider's cached bytes or fills that cache.
 */
package CalvoRio;

/**
 * Encodes column values into a column writer.
 */
class ColumnEncoder {


    /**
     * Encodes a column using the value provided by the column provider.
     *
     * @param column the column to retrieve
     * @param provider the column provider
     * @param writer the column writer for encoding the column
     */
    public static void encodeColumn(ColumnSpec column, ColumnProvider provider, ColumnWriter writer) {
        ValueEncoder value = null;
        // Codes 1 to 4 map to fixed encoders that ignore the column value; only code 5 and
        // unlisted codes read it.
        int type = provider.getTypeCode(column.index);
        switch (type) {

            case 1:
                value = new BooleanEncoder(true);
                break;

            case 2:
                value = new LongEncoder(true, 3L);
                break;

            case 3:
                value = new NullEncoder();
                break;

            case 4:
                value = new FlagEncoder(true);
                break;

            case 5:
                TextEncoder text = new TextEncoder();
                text.setValue(provider.getValue(column.index));
                value = text;
                break;

            case 6:
                break;

            default:
                ObjectEncoder object = new ObjectEncoder();
                object.setValue(provider.getValue(column.index));
                value = object;
                break;
        }
        writer.target.add(value);

        // The flags encoder goes in at index 0, ahead of the value already added, and only for
        // names ending in an extension isExecutable checks, such as a column named setup.EXE.
        if (provider.hasFlags() && isExecutable(column)) {
            LongEncoder flags = new LongEncoder(true, 50528515L);
            writer.target.add(flags, 0);
        }

        if (provider.hasCacheKey(column.index)) {
            String key = provider.getCacheKey(column.index);
            if (key != null && key.length() > 0) {
                StreamEncoder stream = new StreamEncoder(true);
                stream.setName(key);
                writer.target.add(stream);
                // Set as soon as the stream is attached, whether or not cached bytes are found.
                column.hasExtraData = true;

                byte[] cached = provider.getCachedBytes(key);
                if (cached != null && cached.length > 0) {
                    // Just set the cache as the stream data
                    stream.setData(cached);
                } else {
                    try { stream.finish(); }
                    catch (StreamEncodingException exc) { throw new ConfigException(exc); }
                    // The finished stream's digest is cached under the key, so a later column with
                    // the same key takes the cached branch above when that digest is non-empty.
                    provider.putCachedBytes(key, stream.getDigest());
                }
            }
        }
    }



    private static boolean isExecutable(ColumnSpec column) {
        String lower = column.name.toLowerCase();
        return lower.endsWith(".exe") || lower.endsWith(".dll") || lower.endsWith(".ocx") ||
                lower.endsWith(".sfx") || lower.endsWith(".sys");
    }
}
