/*
 * Reads either a single tagged entry, when the next tag is 160, or a sequence of GeneralName
 * values; the field not chosen stays null.
 */
package CalvoRio;

import java.util.Vector;

class PayloadHolder {
   public Vector<GeneralName> entries = null;
   public TaggedEntry singleEntry = null;

   public void read(AsnReader reader) {
      if (reader.peekTag() == 160) {
         this.singleEntry = new TaggedEntry();
         this.singleEntry.read(reader, 160);
      } else {
         this.entries = new Vector();
         GeneralName.decodeSequence(reader, this.entries);
      }

   }
}
