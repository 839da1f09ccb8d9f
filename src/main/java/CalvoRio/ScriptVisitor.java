/*
 * Callback contract of nine methods, each receiving a name, code, text, flag, byte or array
 * payload. The interface itself fixes no calling order, and implementers decide what each
 * notification means.
 */
package CalvoRio;

public abstract interface ScriptVisitor
{

    public abstract void onProperty(String name, int code, String text);

    public abstract void onFlags(String name, int code, boolean[] flags);

    public abstract void onBytes(String name, byte[] data, boolean flag);

    public abstract void onNamed(String name, int code, String value);

    public abstract void onTagged(String name, int code, String text);

    public abstract void onText(String value);

    public abstract void onRecord(String ns, byte[] buf, String category, String section, String source, boolean[] flags);

    public abstract void onSchema(String ns, String original, String engine, int[] codes, String[] value, String[] details, String[] extra);

    public abstract void onPair(String key, String code);
}
