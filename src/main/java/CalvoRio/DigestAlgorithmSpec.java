package CalvoRio;

/**
 * The algorithm identifier of a digest, as an AlgorithmSpec.
 */
class DigestAlgorithmSpec extends AlgorithmSpec {
}
