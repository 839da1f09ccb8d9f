/*
 * Classifies the algorithm name in properties: isAesCipher accepts AES128, AES192 and AES256 as
 * well as every GCM variant, while isAesGcmCipher accepts only AES128GCM, AES192GCM and AES256GCM,
 * each compared through textEquals.
 */
package CalvoRio;

class AesCipherSupport extends ComponentBase {
   protected RecordBuffer properties = new RecordBuffer();

   public AesCipherSupport(Object parent, Object subParent) {
      super(parent, subParent);
   }

   protected boolean isAesCipher() {
      return this.textEquals(this.properties.getValue(), "AES128") || this.textEquals(this.properties.getValue(), "AES192") || this.textEquals(this.properties.getValue(), "AES256") || this.isAesGcmCipher();
   }

   protected boolean isAesGcmCipher() {
      return this.textEquals(this.properties.getValue(), "AES128GCM") || this.textEquals(this.properties.getValue(), "AES192GCM") || this.textEquals(this.properties.getValue(), "AES256GCM");
   }
}
