package CalvoRio;

/**
 * The DER reader under the name the ASN.1 record classes use; all reading is BinaryReader's.
 */
public class AsnReader extends BinaryReader {
  public AsnReader(byte[] data) {
    super(data);
  }
}
