/*
 * Encodes its items as one tagged structure: each Extension is encoded into a scratch writer, the
 * result is wrapped with tag 48, and the bytes are then written out. createItem supplies new
 * Extension instances.
 */
package CalvoRio;

class ExtensionList extends SequenceBase {
   public ExtensionList() {
      this.tag = 48;
   }

   @Override
   public void encode(Asn1Writer w) throws ConfigException {
      Asn1Writer extData = new Asn1Writer();

      for(int i = 0; i < this.items.size(); ++i) {
         // A non-Extension item aborts with error 222 before anything has been written to w.
         if (!(this.items.get(i) instanceof Extension)) {
            throw new ConfigException(222, "Type validation error in Extensions.");
         }

         ((Extension)this.items.get(i)).encode(extData);
      }

      extData.wrapWithTag(this.tag);
      w.write(extData.toByteArray());
   }

   @Override
   protected NameMapper createItem() {
      return new Extension();
   }
}
