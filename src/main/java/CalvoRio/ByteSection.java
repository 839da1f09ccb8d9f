package CalvoRio;

/**
 * The AlgorithmIdentifier under the name EncodedBlock uses for its header.
 */
class ByteSection extends AlgorithmIdentifier {
}
