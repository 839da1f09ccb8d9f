/*
 * Message encryption component: encrypt wraps the input in a CMS (PKCS #7) EnvelopedData for the
 * recipient certificate, with AES-256-CBC, by BouncyCastle's bcpkix; the DER result is in
 * getOutputBytes. setCertificate names the certificate: store is a file path or the certificate
 * itself as text (PEM or Base64 DER); with a store password the store is PKCS #12, and the entry
 * whose subject contains the subject text (any entry when it is empty) is taken. setTargetText
 * gives the recipient certificate as text, for processMessage, which encrypts the input bytes to it
 * (getOutputData). The store type, format and configuration are kept as set.
 */
package CalvoRio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

class CryptoMessage extends ComponentBase {
  private int format;
  private int storeType;
  private String config = "";
  private X509Certificate certificate;
  private byte[] input = new byte[0];
  private byte[] output = new byte[0];

  CryptoMessage() {
    this(null, null);
  }

  CryptoMessage(Object parent, Object subParent) {
    super(parent, subParent);
  }

  public void setFormat(int format) {
    this.format = format;
  }

  public void setCertificate(int storeType, String store, String password, String subject) {
    this.storeType = storeType;
    try {
      File file = new File(store);
      byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : StringUtil2.getBytes(store, "utf-8");
      if (StringUtil2.isNullOrEmpty(password)) {
        certificate = readCertificate(bytes);
        return;
      }
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      keyStore.load(new ByteArrayInputStream(bytes), password.toCharArray());
      for (String alias : Collections.list(keyStore.aliases())) {
        X509Certificate entry = (X509Certificate) keyStore.getCertificate(alias);
        if (entry != null && entry.getSubjectX500Principal().getName().contains(subject == null ? "" : subject)) {
          certificate = entry;
          return;
        }
      }
      throw new CryptoException("No certificate in the store matches the subject '" + subject + "'.");
    } catch (CryptoException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new CryptoException("Unable to read the certificate: " + ExceptionMessages.messageOf(ex));
    }
  }

  public void setCertificateWithConfig(int storeType, String store, String password, String subject, String config) {
    this.config = config;
    setCertificate(storeType, store, password, subject);
  }

  public void setInputText(String text) {
    input = StringUtil2.getBytes(text, "utf-8");
  }

  public void setInputBytes(byte[] bytes) {
    input = bytes;
  }

  public void setTargetText(String text) {
    try {
      certificate = readCertificate(StringUtil2.getBytes(text, "utf-8"));
    } catch (Exception ex) {
      throw new CryptoException("Unable to read the certificate: " + ExceptionMessages.messageOf(ex));
    }
  }

  public void encrypt() {
    if (certificate == null)
      throw new CryptoException("No recipient certificate is set.");
    try {
      CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
      generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(certificate));
      output = generator.generate(new CMSProcessableByteArray(input),
          new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build()).getEncoded();
    } catch (Exception ex) {
      throw new CryptoException("Unable to encrypt the message: " + ExceptionMessages.messageOf(ex));
    }
  }

  public void processMessage() {
    encrypt();
  }

  public byte[] getOutputBytes() {
    return output;
  }

  public byte[] getOutputData() {
    return output;
  }

  /** A certificate in PEM, DER or Base64 DER. */
  private static X509Certificate readCertificate(byte[] bytes) throws Exception {
    String text = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
    if (!text.startsWith("-----") && text.matches("[A-Za-z0-9+/=\\s]+"))
      bytes = Base64.getMimeDecoder().decode(text);
    return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(bytes));
  }
}
