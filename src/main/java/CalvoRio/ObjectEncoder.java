package CalvoRio;

/** A column value of any other type, as it is. */
class ObjectEncoder extends ValueEncoder {
    public void setValue(Object value) {
        this.value = value;
    }
}
