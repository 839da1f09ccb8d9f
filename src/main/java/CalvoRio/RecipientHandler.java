package CalvoRio;

/**
 * Receives the recipients EnvelopedMessageDecoder finds: issuer name, serial number and encrypted
 * key (both upper-case hex), and the content encryption algorithm.
 */
interface RecipientHandler {
    void addRecipient(String issuer, String serialNumber, String encryptedKey, String algorithm);
}
