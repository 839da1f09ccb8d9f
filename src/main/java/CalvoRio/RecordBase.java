package CalvoRio;

/**
 * The node base under the name the record nodes use: recordType is their tag, readFields their
 * contents hook and readRemaining their ending one.
 */
class RecordBase extends NameMapper {
    public int recordType;

    @Override
    protected void takeTag() {
        if (tag == 0) {
            tag = recordType;
        }
    }

    @Override
    protected int readContent(byte[] input, int offset) {
        return readFields(input, offset);
    }

    protected int readFields(byte[] input, int offset) {
        return super.readContent(input, offset);
    }

    protected int readRemaining(byte[] input, int offset) {
        return skipRemaining(input, offset);
    }
}
