package CalvoRio;

/**
 * PKCS#12 PBE parameters: SEQUENCE { salt OCTET STRING, iterations INTEGER }.
 */
class PbeParameters {
   public byte[] salt = ByteConstants.EMPTY_BYTES;
   public int iterations;

   public void decode(AsnReader r) {
      r.beginSequence();
      salt = r.readOctets();
      iterations = r.readInteger();
      r.endSequence();
   }
}
