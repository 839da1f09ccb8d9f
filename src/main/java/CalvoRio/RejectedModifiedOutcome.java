/*
 * Represents an AMQP delivery outcome that encodes as one of four descriptors chosen by state, and
 * reads the outcome code and its fields back from the stored descriptor and elements. The
 * reject-error and modified setters work only while the message-handler flag is set; the getters
 * read the elements, not the fields, so they show what was last encoded or received.
 */
package CalvoRio;

class RejectedModifiedOutcome extends AmqpValue {
   private String rejectErrorCondition = "";
   private String rejectErrorDescription = "";
   private boolean modifiedDeliveryFailed = false;
   private boolean modifiedUndeliverableHere = false;
   private String modifiedMessageAnnotations = "";
   private int state = 0;
   private boolean inMessageHandler = false;

   public int getOutcomeCode() {
      // Maps descriptor codes 35 to 39 to outcome codes 4, 0, 1, 2, 3, and any other code to -1;
      // encoding with state s writes descriptor 36+s, so state and outcome code match for states 0
      // to 3.
      switch((int)this.getDescriptorCode()) {
      case 35:
         return 4;
      case 36:
         return 0;
      case 37:
         return 1;
      case 38:
         return 2;
      case 39:
         return 3;
      default:
         return -1;
      }
   }

   @Override
   public byte[] encode() {
      AmqpValue annotations;
      // State 1 writes the reject error as element 0 and state 3 writes the two flags and optional
      // annotations as elements 0 to 2; states 0 and 2 add no elements, and any other state leaves
      // descriptor and elements as they were.
      switch(this.state) {
      case 0:
         this.setDescriptor(this.createUlong(36L));
         this.setFormatCode(69);
         break;
      case 1:
         this.setDescriptor(this.createUlong(37L));
         this.setFormatCode(192);
         this.setElement(new AmqpError(this.rejectErrorCondition, this.rejectErrorDescription), 0);
         break;
      case 2:
         this.setDescriptor(this.createUlong(38L));
         this.setFormatCode(69);
         break;
      case 3:
         this.setDescriptor(this.createUlong(39L));
         this.setFormatCode(192);
         this.setElement(this.createBoolean(this.modifiedDeliveryFailed), 0);
         this.setElement(this.createBoolean(this.modifiedUndeliverableHere), 1);
         // Annotations are added only when non-empty; JSON that does not give a valid value throws
         // ConfigException 202 before super.encode runs.
         if (!StringUtil.isNullOrEmpty(this.modifiedMessageAnnotations)) {
            annotations = new AmqpValue();
            annotations.parseJson(this.modifiedMessageAnnotations);
            if (!annotations.isValid()) {
               throw new ConfigException(202, "Invalid JSON supplied for modified message annotations.");
            }

            this.setElement(annotations, 2);
         }
      }

      return super.encode();
   }

   @Override
   public void reset() {
      super.reset();
      this.rejectErrorCondition = "";
      this.rejectErrorDescription = "";
      this.modifiedDeliveryFailed = false;
      this.modifiedUndeliverableHere = false;
      this.modifiedMessageAnnotations = "";
      // Reset also clears the handler flag, so the setters fail until setInMessageHandler(true) is
      // called again.
      this.state = 0;
      this.inMessageHandler = false;
   }

   public void setRejectErrorCondition(String s) {
      this.checkModifiable("RejectErrorCondition");
      this.rejectErrorCondition = s;
   }

   public void setRejectErrorDescription(String s) {
      this.checkModifiable("RejectErrorDescription");
      this.rejectErrorDescription = s;
   }

   public void setModifiedDeliveryFailed(boolean b) {
      this.checkModifiable("ModifiedDeliveryFailed");
      this.modifiedDeliveryFailed = b;
   }

   public void setModifiedUndeliverableHere(boolean b) {
      this.checkModifiable("ModifiedUndeliverableHere");
      this.modifiedUndeliverableHere = b;
   }

   public void setModifiedMessageAnnotations(String annotations) {
      this.checkModifiable("ModifiedMessageAnnotations");
      this.modifiedMessageAnnotations = annotations;
   }

   /**
    * Not checked by checkModifiable, so the state can be chosen at any time.
    */
   public void setState(int s) {
      this.state = s;
   }

   public String getRejectErrorCondition() {
      // Reads element 0 as an AmqpError only for a rejected outcome (code 1); otherwise, or when
      // it cannot be read, returns an empty string.
      if (this.getOutcomeCode() != 1) {
         return "";
      } else {
         AmqpError err = AmqpError.fromValue(this.getElement(0));
         return err == null ? "" : err.getCondition();
      }
   }

   public String getRejectErrorDescription() {
      if (this.getOutcomeCode() != 1) {
         return "";
      } else {
         AmqpError err = AmqpError.fromValue(this.getElement(0));
         return err == null ? "" : err.getDescription();
      }
   }

   public boolean isModifiedDeliveryFailed() {
      // The flags come from elements 0 and 1 only for a modified outcome (code 3); other outcomes
      // give false.
      return this.getOutcomeCode() == 3 ? this.getElement(0).getBoolean() : false;
   }

   public boolean isModifiedUndeliverableHere() {
      return this.getOutcomeCode() == 3 ? this.getElement(1).getBoolean() : false;
   }

   public String getModifiedMessageAnnotations(boolean raw) {
      // For a modified outcome returns element 2 as JSON, passing raw to toJson; other outcomes
      // give an empty string.
      return this.getOutcomeCode() == 3 ? this.getElement(2).toJson(raw) : "";
   }

   public void setInMessageHandler(boolean b) {
      this.inMessageHandler = b;
   }

   private void checkModifiable(String name) {
      // Throws ConfigException 606 naming the property whenever the handler flag is off.
      if (!this.inMessageHandler) {
         throw new ConfigException(606, name + " cannot be set outside of the MessageIn event handler.");
      }
   }
}
