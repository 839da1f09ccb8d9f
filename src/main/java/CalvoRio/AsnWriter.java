package CalvoRio;

/**
 * The DER writer under the name the ASN.1 record classes use; all writing is BinaryWriter's.
 */
public class AsnWriter extends BinaryWriter {
}
