/*
 * Finds which file in a `*`-separated list of paths holds an entry with a given name. A path that
 * already names an existing file, after removing any DIR: or DIR:: prefix, is returned as is.
 * Otherwise each candidate is read whole into memory and its entry records are scanned. When a
 * table is given, a candidate whose entry path and name both match is preferred, and a name-only
 * match is the fallback. Null means nothing matched.
 */
package CalvoRio;

import java.io.FileInputStream;

class ArchivePathResolver {

    public static String resolvePath(String path, String column) throws Exception {
        return resolvePathFor(path, column, null);
    }

    public static String resolvePathFor(String path, String column, String table) throws Exception {
        // The longer DIR:: prefix is tested first; checking DIR: first would leave a stray colon
        // at the start of the path.
        if (StringUtil2.startsWith(path, "DIR::", true)) {
            path = path.substring(5);
        }
        else if (StringUtil2.startsWith(path, "DIR:", true)) {
            path = path.substring(4);
        }
        if (!StringUtil2.isEmpty(path) && StringUtil2.fileExists(path)) {
            return path;
        }
        String[] paths = StringUtil2.split(path, "*");
        String found = null;
        // A match on table path and name is tried first; the name-only scan runs only if that
        // finds nothing.
        if (!StringUtil2.isNullOrEmpty(table)) {
            for (String p : paths) {
                if (matchesEntry(column, p, table)) {
                    found = p;
                    break;
                }
            }
        }
        if (found == null) {
            for (String p : paths) {
                if (containsFile(column, p)) {
                    found = p;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Returns true if a record's name equals the column, ignoring case. A file too short to yield
     * the two leading shorts counts as no match, but failures later in the scan are thrown to the
     * caller.
     */
    private static boolean containsFile(String column, String path) throws Exception {
        boolean result = false;
        BinaryReader reader = new BinaryReader(StringUtil2.readFully(new FileInputStream(path)));
        int major;
        int totalSize;
        try {
            major = reader.readShort();
            totalSize = reader.readShort();
        } catch (Exception e) {
            return false;
        }
        // Anything other than a leading short of 1284 with a non-negative length is not scanned.
        // The header is a series of blocks, each a short, a short length and that many bytes, so
        // each block uses 4 + infoSize of totalSize.
        if (major == 1284 && totalSize >= 0) {
            while (totalSize > 0) {
                reader.readShort();
                int infoSize = reader.readShort();
                reader.readBytes(infoSize);
                totalSize -= 4 + infoSize;
            }
            FileEntry.read(reader);
            // Each record holds two `FileEntry` values followed by fixed and counted fields that
            // are skipped to reach the next record. The scan ends when the reader has no bytes
            // left.
            do {
                if (!reader.hasRemaining())
                    break;
                FileEntry.read(reader);
                FileEntry fileEntry = FileEntry.read(reader);
                if (StringUtil2.equalsIgnoreCase(fileEntry.name, column)) {
                    result = true;
                    break;
                }
                skipEntryHeader(reader);
                skipDigest16(reader);
                skipFlag(reader);
                skipFourBytes(reader);
                skipNamedList(reader);
                skipTableList(reader);
                skipBlob(reader);
                skipBlob(reader);
            } while (true);
        }
        return result;
    }

    private static boolean matchesEntry(String column, String path, String table) throws Exception {
        boolean result = false;
        BinaryReader reader = new BinaryReader(StringUtil2.readFully(new FileInputStream(path)));
        if (!StringUtil2.isNullOrEmpty(table)) {
            // Only text before an '@' at a position after the start is compared; a leading '@'
            // leaves the table unchanged.
            if (table.indexOf('@') > 0) {
                table = table.substring(0, table.indexOf('@'));
            }
        }
        int major;
        int totalSize;
        try {
            major = reader.readShort();
            totalSize = reader.readShort();
        } catch (Exception e) {
            return false;
        }
        if (major == 1284 && totalSize >= 0) {
            while (totalSize > 0) {
                reader.readShort();
                int infoSize = reader.readShort();
                reader.readBytes(infoSize);
                totalSize -= 4 + infoSize;
            }
            FileEntry.read(reader);
            do {
                if (!reader.hasRemaining())
                    break;
                FileEntry fileEntry = FileEntry.read(reader);
                FileEntry.read(reader);
                if (!StringUtil2.isNullOrEmpty(table)) {
                    StringBuilder tn = new StringBuilder();
                    // The entry's path parts are joined with '/', for example ["a","b"] becomes
                    // a/b, and compared to the table ignoring case.
                    for (int i = 0; i < fileEntry.pathParts.length; i++) {
                        tn.append(fileEntry.pathParts[i]);
                        if (i != fileEntry.pathParts.length - 1) {
                            tn.append('/');
                        }
                    }
                    if (StringUtil2.equalsIgnoreCase(tn.toString(), table)) {
                        if (StringUtil2.equalsIgnoreCase(fileEntry.name, column)) {
                            result = true;
                            break;
                        }
                    }
                }
                skipEntryHeader(reader);
                skipDigest16(reader);
                skipFlag(reader);
                skipFourBytes(reader);
                skipNamedList(reader);
                skipTableList(reader);
                skipBlob(reader);
                skipBlob(reader);
            } while (true);
        }
        return result;
    }

    /**
     * Skips two shorts and then a run whose length is given by the next short.
     */
    private static void skipEntryHeader(BinaryReader reader) throws Exception {
        reader.skip(2);
        reader.skip(2);
        reader.skip(reader.readShort());
    }

    private static void skipDigest16(BinaryReader reader) throws Exception {
        reader.skip(16);
    }

    private static void skipFlag(BinaryReader reader) throws Exception {
        reader.skip(1);
    }

    private static void skipFourBytes(BinaryReader reader) throws Exception {
        reader.skip(4);
    }

    /**
     * A named list is an int count followed by that many entries, each a short and a
     * length-prefixed blob.
     */
    private static void skipNamedList(BinaryReader reader) throws Exception {
        int count = reader.readInt();
        for (int i = 0; i < count; i++) {
            skipNamedEntry(reader);
        }
    }

    private static void skipNamedEntry(BinaryReader reader) throws Exception {
        reader.readShort();
        skipBlob(reader);
    }

    private static void skipTableList(BinaryReader reader) throws Exception {
        int count = reader.readInt();
        for (int i = 0; i < count; i++) {
            skipTableEntry(reader);
        }
    }

    private static void skipTableEntry(BinaryReader reader) throws Exception {
        reader.readShort();
        skipBlob(reader);
    }

    /**
     * Reads an int byte length followed by that many bytes and turns them into a string.
     */
    public static String readCountedString(BinaryReader reader) throws Exception {
        int ln = reader.readInt();
        byte[] bytes = reader.readBytes(ln);
        return StringUtil2.bytesToString(bytes);
    }

    /**
     * A blob is an int length followed by that many bytes.
     */
    private static void skipBlob(BinaryReader reader) throws Exception {
        int size = reader.readInt();
        reader.skip(size);
    }

}
