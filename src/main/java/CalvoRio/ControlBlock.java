/*
 * An IndexedRecord with typed accessors over numbered fields. Fields 0 and 1 hold key and value
 * strings, fields 2 to 4 hold numbers, and field 9 holds a table. Each getter supplies a default
 * to the base conversion helper, presumably for when the field is missing.
 */
package CalvoRio;

import java.util.Hashtable;

/**
 * A record of indexed fields.
 */
class ControlBlock
   extends IndexedRecord
{
   /**
    * Construct the instance.
    */
   public ControlBlock()
   {
      // The header and tag values fixed here are part of the record's form.
      setHeader(createHeader(16L));
      setTag(192);
   }

   /**
    * Get field 2 as a long, 0xFFFFFFFF by default.
    *
    * @return the value of the field.
    */
   public long getUint32Field()
   {
      // Field 2 is written by setLongValue.
      return asLong(fieldAt(2), 0xFFFFFFFFL);
   }

   /**
    * Get field 3 as an int, 0xFFFF by default.
    *
    * @return the value of the field.
    */
   public int getUint16Field()
   {
      // Field 3 is written by setIntValue.
      return asInt(fieldAt(3), 0xFFFF);
   }

   /**
    * Get field 4 as a long, 0 by default.
    *
    * @return the long value of the field.
    */
   public long getLongField()
   {
      // Field 4 is written by setExtendedLong.
      return asLong(fieldAt(4), 0L);
   }


   /**
    * Access the internal reference to the table.
    *
    * @return the table held by field 9.
    */
   public Hashtable getTable()
   {
      // No setter in this class writes field 9.
      return asHashtable(fieldAt(9));
   }

   /**
    * Set the key string.
    *
    * @param key the key string.
    */
   public void setKeyString(String key)
   {
      // The key string goes in field 0.
      setField(stringValue(key), 0);
   }

   /**
    * Set the value string.
    *
    * @param key the value string.
    */
   public void setValueString(String key)
   {
      // Despite the parameter name, this is the value string and goes in field 1.
      setField(stringValue(key), 1);
   }

   /**
    * Put a long integer to field 2.
    */
   public void setLongValue(long val)
   {
      setField(longValue(val), 2);
   }

   /**
    * Put an integer to field 3.
    */
   public void setIntValue(int val)
   {
      setField(intValue(val), 3);
   }

   /**
    * Put a long integer to field 4.
    */
   public void setExtendedLong(long val)
   {
      setField(longValue(val), 4);
   }
}
