package CalvoRio;

/**
 * RC2-CBC parameters as a SignatureAlgorithmStream reads them: RC2Cipher's version and IV.
 */
class Rc2Parameters extends RC2Cipher {
}
