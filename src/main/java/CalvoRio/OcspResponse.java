/*
 * Decodes a DER OCSPResponse: the outer SEQUENCE's status, then an optional [0]-tagged
 * responseBytes holding a type OID and octets. The octets are parsed only for the basic type, by a
 * BasicOcspResponse over a new AsnReader.
 */
package CalvoRio;

/**
 * An OCSPResponse: its status and, when present, the response bytes; a basic response
 * (1.3.6.1.5.5.7.48.1.1) is decoded into responseBytes.response.
 */
class OcspResponse {
    /**
     * Indexed by status code; slot 4 is empty, so status 4 prints with no name.
     */
    private static final String[] STATUS_TEXTS = {
        "successful", "malformedRequest", "internalError", "tryLater", "", "sigRequired", "unauthorized"};

    /**
     * Stays -1 until decode reads it.
     */
    public int status = -1;
    public ResponseBytes responseBytes = null;

    static class ResponseBytes {
        public String responseType = "";
        public BasicOcspResponse response = null;
    }

    public void decode(BinaryReader reader) {
        reader.beginSequence();
        status = reader.readInteger();
        // With no [0] tag, responseBytes remains null.
        if (reader.peekTag() == 0xa0) {
            reader.enterTag(0xa0);
            reader.beginSequence();
            responseBytes = new ResponseBytes();
            responseBytes.responseType = reader.readOid();
            byte[] response = reader.readOctets();
            if (responseBytes.responseType.equals("1.3.6.1.5.5.7.48.1.1")) {
                responseBytes.response = new BasicOcspResponse();
                responseBytes.response.decode(new AsnReader(response));
            }
            reader.endSequence();
            reader.exitTag();
        }
        reader.endSequence();
    }

    public String getStatusText() {
        // Status 1 gives "OCSP response status 1 (malformedRequest)"; status 9 or 4 gives just
        // "OCSP response status 9" or "OCSP response status 4".
        String text = status >= 0 && status < STATUS_TEXTS.length ? STATUS_TEXTS[status] : "";
        return "OCSP response status " + status + (text.isEmpty() ? "" : " (" + text + ")");
    }
}
