package CalvoRio;

/**
 * A DER node as the CMS readers see it: whether it is there.
 */
interface Asn1Object {
    boolean isPresent();
}
