package CalvoRio;

/**
 * The node base under the name the constructed ASN.1 structures use.
 */
abstract class Asn1Structure extends NameMapper {
}
