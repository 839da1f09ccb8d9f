package CalvoRio;

/** A text value: the column value as text. */
class TextEncoder extends ValueEncoder {
    public void setValue(Object value) {
        this.value = value == null ? null : value.toString();
    }
}
