/*
 * A holder for a name and a byte array. Both are null until set.
 */
package CalvoRio;

/**
 * Binary data with a name.
 */
public class NamedBlob {
    /**
     * the data
     */
    private byte[] data = null;
    /**
     * the name
     */
    private String name = null;

    /**
     * get the data
     * @return bytes
     */
    public byte[] getData() {
        return data;
    }
    /**
     * set the data
     * @param data data
     */
    public void setData(byte[] data) {
        // The array is kept as given, so later changes by the caller show through getData.
        this.data = data;
    }
    /**
     * get the name
     * @return string
     */
    public String getName() {
        return name;
    }
    /**
     * set the name
     * @param name string
     */
    public void setName(String name) {
        this.name = name;
    }
}
