package CalvoRio;

import java.util.Hashtable;

/**
 * The AMQP value under the name and the member names ControlBlock uses: the header is the
 * descriptor, the tag the format code and a field a list element.
 */
public class IndexedRecord extends AmqpValue {
   protected void setHeader(AmqpValue header) {
      setDescriptor(header);
   }

   protected AmqpValue createHeader(long code) {
      return createUlong(code);
   }

   protected void setTag(int tag) {
      setFormatCode(tag);
   }

   protected AmqpValue fieldAt(int index) {
      return getElement(index);
   }

   protected void setField(AmqpValue value, int index) {
      setElement(value, index);
   }

   protected AmqpValue stringValue(String value) {
      return scalar(new AmqpValue(), 0xA1, value);
   }

   /**
    * An unsigned integer: the Open's max-frame-size and idle-time-out are uints.
    */
   protected AmqpValue longValue(long value) {
      return scalar(new AmqpValue(), unsignedCode(value), value);
   }

   /**
    * A ushort, the type of the Open's channel-max.
    */
   protected AmqpValue intValue(int value) {
      return scalar(new AmqpValue(), 0x60, (long) value);
   }

   protected long asLong(AmqpValue value, long defaultValue) {
      return longOf(value, defaultValue);
   }

   protected int asInt(AmqpValue value, int defaultValue) {
      return (int) longOf(value, defaultValue);
   }

   /**
    * A map as a table of its keys' and values' plain values (strings, numbers, booleans); an
    * empty table when the field is not a map.
    */
   protected Hashtable asHashtable(AmqpValue value) {
      Hashtable<Object, Object> table = new Hashtable<Object, Object>();
      if (value != null && (value.getFormatCode() & 0x0F) == 1 && value.getFormatCode() >= 0xC0) {
         for (int i = 0; i + 1 < value.getElementCount(); i += 2) {
            Object entry = value.getElement(i + 1).getScalar();
            if (entry != null) {
               table.put(value.getElement(i).getScalar(), entry);
            }
         }
      }
      return table;
   }
}
