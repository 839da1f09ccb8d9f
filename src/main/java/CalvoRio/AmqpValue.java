package CalvoRio;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An AMQP 1.0 value (types of the OASIS AMQP 1.0 standard, part 1): a format code with a scalar
 * or, for a list or map, elements (a map's keys and values alternate), and an optional descriptor
 * that makes it a described type such as a performative or an outcome. The performative and outcome
 * classes extend it, and AmqpElement, IndexedRecord and FieldList are this same value under the
 * names and member names their subclasses use.
 *
 * A scalar is kept as a Boolean, a Long (every integer code), a String (str and sym) or a byte[]
 * (binary, and any other code as its raw bytes); a JSON number with a fraction becomes a double.
 */
public class AmqpValue {
   private AmqpValue descriptor;
   private int formatCode = 0x40;
   private Object scalar;
   private final List<AmqpValue> elements = new ArrayList<AmqpValue>();
   private boolean valid = true;

   public void setDescriptor(AmqpValue descriptor) {
      this.descriptor = descriptor;
   }

   /**
    * The numeric descriptor, or -1 when there is none.
    */
   public long getDescriptorCode() {
      return descriptor == null || !(descriptor.scalar instanceof Long) ? -1 : (Long) descriptor.scalar;
   }

   public void setFormatCode(int formatCode) {
      this.formatCode = formatCode;
   }

   /**
    * Puts a list or map element at index; slots before it that are not set hold AMQP null.
    */
   public void setElement(AmqpValue element, int index) {
      while (elements.size() <= index) {
         elements.add(new AmqpValue());
      }
      elements.set(index, element);
   }

   /**
    * The element at index; one that is not set is AMQP null.
    */
   public AmqpValue getElement(int index) {
      return index < elements.size() ? elements.get(index) : new AmqpValue();
   }

   public int getFormatCode() {
      return formatCode;
   }

   public int getElementCount() {
      return elements.size();
   }

   /**
    * The plain value: a Boolean, Long, String or byte[], or null for a list, a map or AMQP null.
    */
   public Object getScalar() {
      return scalar;
   }

   public boolean getBoolean() {
      return Boolean.TRUE.equals(scalar);
   }

   public boolean isValid() {
      return valid;
   }

   public void reset() {
      descriptor = null;
      formatCode = 0x40;
      scalar = null;
      elements.clear();
      valid = true;
   }

   /**
    * Takes the whole of source (descriptor, format code, value and elements) into this value;
    * a null source leaves it empty.
    */
   public void checkModifiable(AmqpValue source) {
      reset();
      if (source != null) {
         descriptor = source.descriptor;
         formatCode = source.formatCode;
         scalar = source.scalar;
         elements.addAll(source.elements);
         valid = source.valid;
      }
   }

   protected AmqpValue createUlong(long value) {
      return scalar(new AmqpValue(), value >= 0 && value <= 0xFF ? 0x53 : 0x80, value);
   }

   protected AmqpValue createBoolean(boolean value) {
      return scalar(new AmqpValue(), value ? 0x41 : 0x42, value);
   }

   protected static <T extends AmqpValue> T scalar(T into, int formatCode, Object value) {
      AmqpValue target = into;
      target.formatCode = formatCode;
      target.scalar = value;
      return into;
   }

   /**
    * The format code of an unsigned integer: uint (small forms when they fit), ulong above 32 bits.
    */
   protected static int unsignedCode(long value) {
      return value == 0 ? 0x43 : value > 0 && value <= 0xFF ? 0x52 : value > 0 && value <= 0xFFFFFFFFL ? 0x70 : 0x80;
   }

   protected static long longOf(AmqpValue value, long defaultValue) {
      return value != null && value.scalar instanceof Long ? (Long) value.scalar : defaultValue;
   }

   protected static boolean booleanOf(AmqpValue value, boolean defaultValue) {
      return value != null && value.scalar instanceof Boolean ? (Boolean) value.scalar : defaultValue;
   }

   protected static String stringOf(AmqpValue value) {
      return value != null && value.scalar instanceof String ? (String) value.scalar : "";
   }

   // ---- Encoding ----

   public byte[] encode() {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      write(out);
      return out.toByteArray();
   }

   private void write(ByteArrayOutputStream out) {
      if (descriptor != null) {
         out.write(0);
         descriptor.write(out);
      }
      int category = formatCode & 0xF0;
      if (formatCode == 0x45 && elements.isEmpty()) {
         out.write(0x45);
      } else if (formatCode == 0x45 || category == 0xC0 || category == 0xD0) {
         ByteArrayOutputStream body = new ByteArrayOutputStream();
         for (AmqpValue element : elements) {
            element.write(body);
         }
         boolean map = (formatCode & 0x0F) == 1;
         if (body.size() + 1 <= 0xFF && elements.size() <= 0xFF) {
            out.write(map ? 0xC1 : 0xC0);
            out.write(body.size() + 1);
            out.write(elements.size());
         } else {
            out.write(map ? 0xD1 : 0xD0);
            writeNumber(out, body.size() + 4, 4);
            writeNumber(out, elements.size(), 4);
         }
         out.write(body.toByteArray(), 0, body.size());
      } else if (category == 0xA0 || category == 0xB0 || category == 0xE0 || category == 0xF0) {
         byte[] bytes = scalar instanceof String ? ((String) scalar).getBytes(StandardCharsets.UTF_8) : (byte[]) scalar;
         int code = formatCode;
         if (category == 0xA0 && bytes.length > 0xFF) {
            code += 0x10;
         }
         out.write(code);
         writeNumber(out, bytes.length, (code & 0xF0) == 0xA0 || (code & 0xF0) == 0xE0 ? 1 : 4);
         out.write(bytes, 0, bytes.length);
      } else {
         out.write(formatCode);
         int width = fixedWidth(formatCode);
         if (scalar instanceof Long) {
            writeNumber(out, (Long) scalar, width);
         } else if (formatCode == 0x56) {
            out.write(getBoolean() ? 1 : 0);
         } else if (scalar instanceof byte[]) {
            out.write((byte[]) scalar, 0, width);
         }
      }
   }

   /**
    * Bytes of a fixed-width format code; the one-byte forms of uint, ulong, int and long and the
    * boolean byte sit among the two-byte codes of their group.
    */
   private static int fixedWidth(int code) {
      switch (code & 0xF0) {
      case 0x40:
         return 0;
      case 0x50:
         return 1;
      case 0x60:
         return 2;
      case 0x70:
         return 4;
      case 0x80:
         return 8;
      default:
         return 16;
      }
   }

   private static void writeNumber(ByteArrayOutputStream out, long value, int width) {
      for (int i = width - 1; i >= 0; i--) {
         out.write((int) (value >>> (8 * i)));
      }
   }

   // ---- Decoding ----

   /**
    * Reads one value from data at offset into this value and returns the offset after it.
    */
   public int parse(byte[] data, int offset) {
      reset();
      int code = data[offset++] & 0xFF;
      if (code == 0) {
         descriptor = new AmqpValue();
         offset = descriptor.parse(data, offset);
         AmqpValue described = descriptor;
         offset = parse(data, offset);
         descriptor = described;
         return offset;
      }
      formatCode = code;
      int category = code & 0xF0;
      if (category == 0xC0 || category == 0xD0) {
         int width = category == 0xC0 ? 1 : 4;
         int end = offset + (int) readNumber(data, offset, width) + width;
         int count = (int) readNumber(data, offset + width, width);
         offset += 2 * width;
         for (int i = 0; i < count; i++) {
            AmqpValue element = new AmqpValue();
            offset = element.parse(data, offset);
            elements.add(element);
         }
         return end;
      }
      if (category >= 0xA0) {
         int width = category == 0xA0 || category == 0xE0 ? 1 : 4;
         int length = (int) readNumber(data, offset, width);
         offset += width;
         byte[] bytes = java.util.Arrays.copyOfRange(data, offset, offset + length);
         scalar = (code & 0x0F) == 1 || (code & 0x0F) == 3 ? new String(bytes, StandardCharsets.UTF_8) : bytes;
         return offset + length;
      }
      int width = fixedWidth(code);
      if (code == 0x41 || code == 0x42 || code == 0x56) {
         scalar = code == 0x41 || code == 0x56 && data[offset] != 0;
      } else if (code == 0x43 || code == 0x44 || category >= 0x50 && category <= 0x80 && isInteger(code)) {
         long value = readNumber(data, offset, width);
         boolean signed = code == 0x51 || code == 0x54 || code == 0x55 || code == 0x61 || code == 0x71 || code == 0x81;
         scalar = signed && width < 8 ? value << (64 - 8 * width) >> (64 - 8 * width) : value;
      } else if (code != 0x40) {
         scalar = java.util.Arrays.copyOfRange(data, offset, offset + width);
      }
      return offset + width;
   }

   private static boolean isInteger(int code) {
      return code >= 0x50 && code <= 0x55 || code == 0x60 || code == 0x61 || code == 0x70 || code == 0x71
         || code == 0x80 || code == 0x81 || code == 0x83;
   }

   private static long readNumber(byte[] data, int offset, int width) {
      long value = 0;
      for (int i = 0; i < width; i++) {
         value = value << 8 | data[offset + i] & 0xFF;
      }
      return value;
   }

   // ---- JSON ----

   /**
    * Takes a JSON text: an object becomes a map with symbol keys, an array a list, a string str,
    * an integer long, a fraction double. Text that is not JSON leaves the value invalid.
    */
   public void parseJson(String json) {
      reset();
      try {
         JsonDocument document = new JsonDocument(this);
         document.parse(json);
         fromJson(this, document.getNodeValue());
      } catch (EvaluationException e) {
         valid = false;
      }
   }

   private static AmqpValue fromJson(AmqpValue into, Object node) {
      if (node instanceof Map) {
         into.formatCode = 0xC1;
         for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            into.elements.add(scalar(new AmqpValue(), 0xA3, entry.getKey()));
            into.elements.add(fromJson(new AmqpValue(), entry.getValue()));
         }
      } else if (node instanceof List) {
         into.formatCode = 0xC0;
         for (Object item : (List<?>) node) {
            into.elements.add(fromJson(new AmqpValue(), item));
         }
      } else if (node instanceof String) {
         scalar(into, 0xA1, node);
      } else if (node instanceof Boolean) {
         scalar(into, (Boolean) node ? 0x41 : 0x42, node);
      } else if (node instanceof BigDecimal) {
         BigDecimal number = (BigDecimal) node;
         if (number.scale() <= 0) {
            scalar(into, 0x81, number.longValue());
         } else {
            scalar(into, 0x82, java.nio.ByteBuffer.allocate(8).putDouble(number.doubleValue()).array());
         }
      }
      return into;
   }

   /**
    * The value as JSON text: a map as an object, a list as an array. With raw, binary values are
    * written as hex digits; without, as their UTF-8 text.
    */
   public String toJson(boolean raw) {
      StringBuilder sb = new StringBuilder();
      int category = formatCode & 0xF0;
      if (formatCode == 0x45 || category == 0xC0 || category == 0xD0) {
         boolean map = (formatCode & 0x0F) == 1;
         sb.append(map ? '{' : '[');
         for (int i = 0; i < elements.size(); i++) {
            sb.append(i == 0 ? "" : map && i % 2 == 1 ? ":" : ",");
            String text = elements.get(i).toJson(raw);
            sb.append(map && i % 2 == 0 && !text.startsWith("\"") ? "\"" + text + "\"" : text);
         }
         return sb.append(map ? '}' : ']').toString();
      }
      if (scalar instanceof String) {
         return "\"" + StringUtil2.escapeJson((String) scalar, false) + "\"";
      }
      if (formatCode == 0x82) {
         return String.valueOf(java.nio.ByteBuffer.wrap((byte[]) scalar).getDouble());
      }
      if (scalar instanceof byte[]) {
         byte[] bytes = (byte[]) scalar;
         String text = raw ? StringUtil2.toHex(bytes) : new String(bytes, StandardCharsets.UTF_8);
         return "\"" + StringUtil2.escapeJson(text, false) + "\"";
      }
      return scalar == null ? "null" : scalar.toString();
   }
}
