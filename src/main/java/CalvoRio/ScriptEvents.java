/*
 * Callback contract of nine methods, named for elements, opening, text, attributes, ranges, binary
 * buffers, comments, closing and bytes. Implementers receive each notification, and the interface
 * itself fixes no calling order.
 */
package CalvoRio;

public abstract interface ScriptEvents
{

    public abstract void onElement(String ns, boolean ms, long opts, String id);

    public abstract void onOpen(int flags);

    public abstract void onText(int total, String value);

    public abstract void onAttribute(int value, String name, String extra);

    public abstract void onRange(int flags, long start, long length, int encoding);

    public abstract void onBinary(byte[] buf, String contentType, String mimeSubtype, String originalName, boolean[] flags);

    public abstract void onComment(String comment);

    public abstract void onClose(int i);

    public abstract void onBytes(int level, long count, int keyLen, byte[] encoding);
}
