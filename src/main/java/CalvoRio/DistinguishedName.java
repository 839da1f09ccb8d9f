package CalvoRio;

/**
 * An X.500 name inside a GeneralName: the NameValueList rows, read and written as an RDNSequence.
 */
class DistinguishedName extends NameValueList {
    public void decode(AsnReader rdr) {
        read(rdr);
    }

    public void encode(AsnWriter wtr) {
        write(wtr);
    }
}
