/*
 * Declares a sink that serializes typed parameter values, including type and length markers and
 * null. Every write may throw, while flush declares no exception.
 */
package CalvoRio;

interface ParameterWriter {

    public void writeInt(int num) throws Exception;

    public void writeLong(long num) throws Exception;

    public void writeDouble(double num) throws Exception;

    public void writeBoolean(boolean bool) throws Exception;

    public void writeType(int num) throws Exception;

    public void writeLength(int num) throws Exception;

    public void writeString(String string) throws Exception;

    public void writeBytes(byte[] bytes) throws Exception;

    public void writeNull() throws Exception;

    public void flush();
}
