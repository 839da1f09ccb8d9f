/*
 * Decodes an OCSP BasicOCSPResponse from DER in one pass of decode. The response data is kept
 * twice: as its raw element in signedData and parsed into tbsResponseData. The signature algorithm
 * and signature bits follow, and then an optional [0]-tagged list of certificates.
 */
package CalvoRio;

import java.util.Arrays;
import java.util.Vector;

/**
 * A BasicOCSPResponse: the response data with its DER as signed, the signature algorithm and value,
 * and the certificates sent along (null when none).
 */
class BasicOcspResponse {
    public final OcspResponseData tbsResponseData = new OcspResponseData();
    public byte[] signedData = ByteConstants.EMPTY_BYTES;
    public final AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
    public byte[] signature = ByteConstants.EMPTY_BYTES;
    public Vector<ResponseCertificate> certs = null;

    public void decode(AsnReader reader) {
        reader.beginSequence();
        // The response data's element is kept as read, then parsed from that copy through a
        // separate BinaryReader, so the bytes checked against the signature are the ones received.
        signedData = reader.readRawElement();
        tbsResponseData.readFrom(new BinaryReader(signedData));
        signatureAlgorithm.decode(reader);
        byte[] bits = reader.readBytes();
        // The signature is a BIT STRING whose first content byte is the unused-bits count, so it
        // is dropped; Math.min keeps an empty value from failing.
        signature = Arrays.copyOfRange(bits, Math.min(1, bits.length), bits.length);
        // Only an explicit [0] tag means certificates are present; otherwise certs stays null.
        if (reader.peekTag() == 0xa0) {
            certs = new Vector<ResponseCertificate>();
            reader.enterTag(0xa0);
            reader.beginSequence();
            while (reader.hasMore()) {
                ResponseCertificate cert = new ResponseCertificate();
                cert.decode(reader);
                certs.add(cert);
            }
            reader.endSequence();
            reader.exitTag();
        }
        reader.endSequence();
    }
}
