package CalvoRio;

/**
 * RSASSA-PSS parameters: SEQUENCE { [0] hash, [1] mask generation, [2] salt length, [3] trailer },
 * each explicit and optional; absent fields keep the defaults (SHA-1, MGF1 with SHA-1, 20, 1) and
 * fields equal to their default are not written. As a node (the parameters of a
 * SignatureAlgorithmStream) it reads and writes the same fields.
 */
class PssParameters extends NameMapper {
   public AlgorithmIdentifier hashAlgorithm = null;
   public AlgorithmIdentifier maskGenAlgorithm = null;
   public int saltLength = 20;
   public int trailerField = 1;

   public void decode(AsnReader r) {
      r.beginSequence();
      if (r.peekTag() == 0xa0) {
         r.beginConstructed(0xa0);
         hashAlgorithm = new AlgorithmIdentifier();
         hashAlgorithm.decode(r);
         r.endConstructed();
      }
      if (r.peekTag() == 0xa1) {
         r.beginConstructed(0xa1);
         maskGenAlgorithm = new AlgorithmIdentifier();
         maskGenAlgorithm.decode(r);
         r.endConstructed();
      }
      if (r.peekTag() == 0xa2) {
         r.beginConstructed(0xa2);
         saltLength = r.readInteger();
         r.endConstructed();
      }
      if (r.peekTag() == 0xa3) {
         r.beginConstructed(0xa3);
         trailerField = r.readInteger();
         r.endConstructed();
      }
      r.endSequence();
   }

   public void encode(AsnWriter w) {
      w.beginSequence();
      if (hashAlgorithm != null) {
         w.beginConstructed(0xa0);
         hashAlgorithm.encode(w);
         w.endConstructed();
      }
      if (maskGenAlgorithm != null) {
         w.beginConstructed(0xa1);
         maskGenAlgorithm.encode(w);
         w.endConstructed();
      }
      if (saltLength != 20) {
         w.beginConstructed(0xa2);
         w.writeInteger(saltLength);
         w.endConstructed();
      }
      if (trailerField != 1) {
         w.beginConstructed(0xa3);
         w.writeInteger(trailerField);
         w.endConstructed();
      }
      w.endSequence();
   }

   public PssParameters() {
      tag = 0x30;
   }

   @Override
   protected int transform(byte[] input, int offset) {
      int end = super.transform(input, offset);
      decode(new AsnReader(element()));
      return end;
   }

   @Override
   public void writeParams(EncodingBuffer os) throws ConfigException {
      AsnWriter w = new AsnWriter();
      encode(w);
      os.write(w.toByteArray());
   }
}
