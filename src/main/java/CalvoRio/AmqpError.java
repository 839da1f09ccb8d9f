package CalvoRio;

/**
 * The AMQP error (descriptor 0x1d): a list of the condition (a symbol) and the description.
 */
class AmqpError extends AmqpValue {
   public AmqpError(String condition, String description) {
      setDescriptor(createUlong(0x1D));
      setFormatCode(0xC0);
      setElement(scalar(new AmqpValue(), 0xA3, condition), 0);
      setElement(scalar(new AmqpValue(), 0xA1, description), 1);
   }

   /**
    * The error a value holds, or null when it is not an error.
    */
   public static AmqpError fromValue(AmqpValue value) {
      if (value == null || value.getDescriptorCode() != 0x1D) {
         return null;
      }
      return new AmqpError(stringOf(value.getElement(0)), stringOf(value.getElement(1)));
   }

   public String getCondition() {
      return stringOf(getElement(0));
   }

   public String getDescription() {
      return stringOf(getElement(1));
   }
}
