/*
 * Typed accessors over numbered slots of a FieldList record. Getters decode a slot and fall back
 * to a default when it is empty. Setters encode a value and store it with setField(value, index).
 * Getters and setters use their own slot numbers: getMaxRows reads slot 1, which setLimit writes,
 * and isFlagSet reads slot 3, which setEnabled writes.
 */
package CalvoRio;

class ClientOptions extends FieldList {
    public long getMaxRows() {
        return toLong(getField(1), (long)0);
    }

    public long getMaxBytes() {
        return toLong(getField(2), (long)0);
    }

    public boolean isFlagSet() {
        return toBoolean(getField(3), false);
    }

    public RejectedModifiedOutcome getHeaders() {
        RejectedModifiedOutcome ret = new RejectedModifiedOutcome();
        // The headers object starts empty and is filled from slot 4 by checkModifiable; setHeaders
        // stores into that same slot.
        ret.checkModifiable(getField(4));
        return ret;
    }
    /** Indicates whether field 2 is set. */
    public boolean isOptionSet() {
        // Slot 2 is the slot getMaxBytes reads; no setter in this class writes it.
        return hasField(2);
    }

    public void setSecure(boolean newSecure) {
        setField(encodeBoolean(newSecure), 0);
    }

    public void setLimit(long newLimit) {
        setField(encodeLong(newLimit), 1);
    }

    public void setEnabled(boolean newEnabled) {
        setField(encodeBoolean(newEnabled), 3);
    }

    public void setHeaders(RejectedModifiedOutcome newHeaders) {
        setField(newHeaders, 4);
    }

    public void setVerbose(boolean newVerbose) {
        setField(encodeBoolean(newVerbose), 5);
    }

    public ClientOptions() {
        // A new instance gets descriptor 21 and type code 192, and slot 5 is set to true, so
        // setVerbose's slot is filled from the start.
        setDescriptor(createDescriptor(21L));
        setTypeCode(192);
        setVerbose(true);
    }
}
