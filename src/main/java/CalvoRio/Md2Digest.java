/*
 * Gives DigestState the algorithm name MD2 for MD2 hashes.
 */
package CalvoRio;

/** MD2 hash. */
class Md2Digest extends DigestState {
  Md2Digest() {
    super("MD2");
  }
}
