package CalvoRio;

/**
 * The AMQP value under the name and the factory names FilterElementBuilder uses.
 */
public class AmqpElement extends AmqpValue {
   protected AmqpElement createDescriptorValue(long code) {
      return scalar(new AmqpElement(), code >= 0 && code <= 0xFF ? 0x53 : 0x80, code);
   }

   protected AmqpElement createStringValue(String value) {
      return scalar(new AmqpElement(), 0xA1, value);
   }

   /**
    * An unsigned integer (the Source's durable field is a uint).
    */
   protected AmqpElement createLongValue(long value) {
      return scalar(new AmqpElement(), unsignedCode(value), value);
   }

   protected AmqpElement createSymbol(String value) {
      return scalar(new AmqpElement(), 0xA3, value);
   }

   protected AmqpElement createNull() {
      return new AmqpElement();
   }
}
