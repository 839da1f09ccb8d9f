/*
 * Access contract for a key store keyed by alias: it stores and returns private keys, certificates
 * and chains, loads content from a KeyStoreInput, and creates or looks up ConnectionSettings2
 * objects by name.
 */
package CalvoRio;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

interface KeyStoreAccess {
   /**
    * Stores a key together with its certificate, password and chain under one alias.
    */
   void storeKey(String alias, Certificate certificate, PrivateKey privateKey, String password, Certificate[] chain);

   Certificate[] getCertificateChain(String alias);

   void load(KeyStoreInput input) throws Exception;

   void remove(String alias);

   ConnectionSettings2 getSettings(String name);

   ConnectionSettings2 createSettings(String name, byte[] data);

   ConnectionSettings2 loadSettings(String name, String value);

   KeyStoreEntry[] listEntries(String alias);

   X509Certificate getCertificate();

   int size();

   String getPassword(String alias);

   boolean containsAlias(String alias);

   String getFormat(String alias);

   PrivateKey getPrivateKey(String alias);

   String encryptWith(String alias, byte[] data);

   PublicKey decodePublicKey(String algorithm, byte[] encoded);

   void storeEntry(int type, byte[] data, String alias);

   void addCertificate(X509Certificate certificate);

   /**
    * Returns the aliases as a raw Hashtable with no declared key or value types.
    */
   Hashtable getAliases();
}
