package CalvoRio;

/**
 * One-shot digests by algorithm name ("SHA1", "sha256", ...) through the DigestEngine.
 */
class HashUtil {
    public static byte[] digest(String algorithm, byte[] data) {
        DigestEngine engine = new DigestEngine();
        engine.setAlgorithm(algorithm);
        engine.update(data, 0, data.length, true);
        return engine.getDigest();
    }
}
