package CalvoRio;

/**
 * A part of a CMS (PKCS#7) message; CmsDecryptable marks the parts that can be decrypted.
 */
interface CmsComponent {
}
