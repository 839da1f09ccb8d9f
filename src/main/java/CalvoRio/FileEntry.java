package CalvoRio;

/**
 * A named entry of an archive index with the folder path it sits in. It is stored as the counted
 * string of its name, an int count of path parts and each part as a counted string.
 */
class FileEntry {
    public String name;
    public String[] pathParts;

    public static FileEntry read(BinaryReader reader) throws Exception {
        FileEntry entry = new FileEntry();
        entry.name = ArchivePathResolver.readCountedString(reader);
        int count = reader.readInt();
        entry.pathParts = new String[count];
        for (int i = 0; i < count; i++) {
            entry.pathParts[i] = ArchivePathResolver.readCountedString(reader);
        }
        return entry;
    }
}
