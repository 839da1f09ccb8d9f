/*
 * Reads a single file, or a numbered series of files, as one continuous stream. When the path has
 * a run of '?' after its first character, the run is replaced by fileIndex, zero-padded to the
 * run's length. The next file is opened whenever the current one reports no bytes available. The
 * series ends at the first file that cannot be opened; read then returns -1.
 */
package CalvoRio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one or more input files; a run of ? signs in the file name is replaced by a zero-padded file number.
 *
 */
class NumberedFileInputStream extends InputStream {

    private InputStream current;  // stream for reading last file
    private String pathPattern = "";
    private boolean hasSequence = false;
    private int fileIndex = 0;

    /**
     * Constructor.
     * @param path path to file or number pattern.
     * @throws ExceptionMessages Exception
     */
    public NumberedFileInputStream(String path) throws ExceptionMessages {
        pathPattern = path;
        openFile(path);
    }
    private void openFile(String path) throws ExceptionMessages {
        try {
            if (current != null) {
                current.close();
            }
        } catch (IOException ex) {
            throw new ExceptionMessages(304, "Error closing file \"" + path + "\".");
        }
        // A '?' at index 0 does not start a series; the path is then opened as written.
        if (path.indexOf("?") > 0) {
            hasSequence = true;
            String result = "";
            int idx = path.indexOf("?");
            int count = 0;
            for (int i = idx; i < path.length() && path.charAt(i) == '?'; i++) {
                count++;
            }
            // Padding only adds zeros, so numbers wider than the run are kept in full. With
            // "data??.txt", index 3 gives data03.txt and index 100 gives data100.txt.
            result += fileIndex;
            while (count > result.length()) {
                result = "0" + result;
            }
            path = path.substring(0, idx) + result + path.substring(idx + count);
            // The index is advanced before the existence check, so the check below can only throw
            // for a path without a series.
            fileIndex++;
        }
        boolean bExists = new File(path).exists();
        if (fileIndex == 0 && !bExists) {
            throw new ExceptionMessages(4, "File \"" + path + "\" does not exist.");
        }
        try {
            current = new FileInputStream(path);
        } catch (IOException ex) {
            // In a series, a file that cannot be opened ends the stream. The index is stepped
            // back, so it stays equal to the number of files opened.
            if (fileIndex > 0) {
                current = null;
                hasSequence = false;
                fileIndex--;
            } else {
                throw new ExceptionMessages(4, "Cannot open file \"" + path + "\" for reading.");
            }
        }
    }
     @Override
    public int read() throws IOException {
        // The call to available() may itself move to the next file; this check then moves again
        // only if that file is also empty.
        if (hasSequence && available() == 0) {
            openFile(pathPattern);
        }
        return current == null ? -1 : current.read();
    }

    // reads may cover more than one file, from the end of one file to the beginning of the next file.
    /** 
     * @param b array
     * @return read byte count
     * 
     * @throws IOException Exception
     */
    @Override
    public int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }
    /** 
     * @param b array
     * @param off offset
     * @param len length
     * @return read
     * @throws IOException Exception
     */
    @Override
    public int read(byte b[], int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || off > b.length || len < 0
                || (off + len) > b.length || (off + len) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        // The first byte is read before the loop so that an empty stream returns -1 rather than 0.
        int c = read();
        if (c == -1) {
            return -1;
        }
        b[off] = (byte) c;

        int i = 1;
        try {
            // Bytes are read one at a time through read(), so a single call can run from the end
            // of one file into the next.
            for (; i < len; i++) {
                c = read();
                if (c == -1) {
                    break;
                }
                if (b != null) {
                    b[off + i] = (byte) c;
                }
            }
        } catch (IOException ee) {
        }
        return i;

    }

    /** 
     * @param n bytes
     * @return long
     * @throws IOException Exception
     */
    @Override
    public long skip(long n) throws IOException {
        // skip, mark, reset and markSupported act only on the file that is open now, not on the
        // series.
        return current.skip(n);
    }
    /** 
     * 
     * @return available byte count
     * @throws IOException Exception
     */
    @Override
    public int available() throws IOException {
        // The current file's available() count is used to detect its end, so the next file is
        // opened once it reports 0.
        if (hasSequence && current.available() == 0) {
            openFile(pathPattern);
        }
        return current == null ? 0 : current.available();
    }
    /** 
     * 
     * @throws IOException Exception
     */
    @Override
    public void close() throws IOException {
        if (current != null) {
            current.close();
        }
    }
    /** 
     * @param readlimit of the inputs
     */
    @Override
    public void mark(int readlimit) {
        current.mark(readlimit);
    }
    /** 
     * 
     * @throws IOException Exception
     */
    @Override
    public void reset() throws IOException {
        current.reset();
    }
    /** 
     * 
     * @return boolean
     */
    @Override
    public boolean markSupported() {
        return current.markSupported();
    }

    /**
     * index of the file.
     *
     * @return index of the file.
     */
    public int getFileIndex() {
        // The number of numbered files opened so far; 0 for a path without '?'.
        return fileIndex;
    }    
}
