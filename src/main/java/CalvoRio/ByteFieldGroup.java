package CalvoRio;

/**
 * A group of related binary fields.
 */
class ByteFieldGroup {
	public byte[] primaryValue = ByteConstants.DEFAULT_BYTES;
	public byte[] optionalValueZero = null;
	public byte[] optionalValueOne = null;

	/**
	 * Read the field group from a binary reader.
	 * @param reader The reader to read from.
	 * @param fieldCode The field code to read.
	 */
	public void readFrom(BinaryReader reader, int fieldCode) {
		// The primary value is required. The optional values are read only when the next code
		// matches, and zero must come before one. Optional fields missing from the input keep
		// their current values.
		reader.beginGroup(fieldCode);
		primaryValue = reader.readBytes();

		if (reader.hasMore() && reader.peekCode() == 48)
			optionalValueZero = reader.readBytes();

		if (reader.hasMore() && reader.peekCode() == 49)
			optionalValueOne = reader.readBytes();

		reader.endGroup();
	}

	/**
	 * Write the field group to a binary writer.
	 * @param writer The writer to write to.
	 * @param fieldCode The field code of the group.
	 */
	public void writeTo(BinaryWriter writer, int fieldCode) {
		// Optional values are written only when non-null, in the order readFrom expects.
		writer.beginGroup(fieldCode);
		writer.writeBytes(primaryValue);

		if (optionalValueZero != null)
			writer.writeBytes(optionalValueZero);

		if (optionalValueOne != null)
			writer.writeBytes(optionalValueOne);

		writer.endGroup();
	}
}
