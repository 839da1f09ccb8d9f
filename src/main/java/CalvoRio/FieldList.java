package CalvoRio;

/**
 * The AMQP value under the name and the member names ClientOptions uses: a field is a list element
 * and the type code the format code.
 */
public class FieldList extends AmqpValue {
   protected AmqpValue getField(int index) {
      return getElement(index);
   }

   /**
    * Whether the field holds a value other than AMQP null.
    */
   protected boolean hasField(int index) {
      return index < getElementCount() && getElement(index).getFormatCode() != 0x40;
   }

   protected void setField(AmqpValue value, int index) {
      setElement(value, index);
   }

   protected long toLong(AmqpValue value, long defaultValue) {
      return longOf(value, defaultValue);
   }

   protected boolean toBoolean(AmqpValue value, boolean defaultValue) {
      return booleanOf(value, defaultValue);
   }

   protected AmqpValue encodeBoolean(boolean value) {
      return createBoolean(value);
   }

   /**
    * An unsigned integer: the Disposition's first and last are delivery numbers (uint).
    */
   protected AmqpValue encodeLong(long value) {
      return scalar(new AmqpValue(), unsignedCode(value), value);
   }

   protected AmqpValue createDescriptor(long code) {
      return createUlong(code);
   }

   protected void setTypeCode(int typeCode) {
      setFormatCode(typeCode);
   }
}
