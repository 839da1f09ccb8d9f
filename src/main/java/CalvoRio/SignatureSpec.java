/*
 * An algorithm spec preset with a fixed identifier, whose parameters are a digest spec carrying
 * its own identifier and marked as having no parameters.
 */
package CalvoRio;

class SignatureSpec extends AlgorithmSpec {
   DigestAlgorithmSpec parameters = new DigestAlgorithmSpec();

   public SignatureSpec() {
      this.algorithm.oid = "1.2.840.113549.1.1.8";
      this.algorithmParameters = this.parameters;
      this.parameters.algorithmParameters.setPresent(false);
      this.parameters.algorithm.oid = "1.3.14.3.2.26";
   }
}
