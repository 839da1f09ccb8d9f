/*
 * Decodes and encodes the PBKDF2 parameter sequence: decode reads the fields in order, taking the
 * two optional ones only when the next tag matches, and encode writes them back, leaving out a
 * zero key length and a null prf.
 */
package CalvoRio;

/**
 * PBKDF2 parameters: SEQUENCE { salt OCTET STRING, iterationCount INTEGER, keyLength INTEGER
 * OPTIONAL, prf AlgorithmIdentifier OPTIONAL }; keyLength 0 and prf null mean absent.
 */
class MapSection {
   public byte[] salt = ByteConstants.EMPTY_BYTES;
   public int iterations;
   public int keyLength;
   public AlgorithmIdentifier prf = null;

   public void decode(BinaryReader r) {
      r.beginSequence();
      salt = r.readOctets();
      iterations = r.readInteger();
      // 0x02 is the INTEGER tag; 0x30 below is the SEQUENCE tag an AlgorithmIdentifier starts
      // with.
      if (r.peekTag() == 0x02) {
         keyLength = r.readInteger();
      }
      if (r.peekTag() == 0x30) {
         prf = new AlgorithmIdentifier();
         prf.decode(new AsnReader(r.readRawElement()));
      }
      r.endSequence();
   }

   public void encode(BinaryWriter w) {
      w.beginSequence();
      w.writeElement(0x04, salt);
      w.writeInteger(iterations);
      if (keyLength > 0) {
         w.writeInteger(keyLength);
      }
      if (prf != null) {
         AsnWriter a = new AsnWriter();
         prf.encode(a);
         w.writeRaw(a.toByteArray());
      }
      w.endSequence();
   }
}
