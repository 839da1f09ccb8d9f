/*
 * Feeds an input stream chunk by chunk into an ASN.1 stream parser and stops once the parsed
 * content is enveloped data whose recipient infos are complete. Each chunk may first be replaced
 * by preprocessor output and then decoded, depending on what the preprocessor or a first-chunk
 * check reports. Bytes the parser has not yet consumed are carried in pending until the next chunk
 * arrives. When parsing finishes, every recipient is passed to the RecipientHandler as an issuer,
 * serial number, encrypted key and algorithm. Failures surface as ConfigException or
 * DecryptionException.
 */
package CalvoRio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

class EnvelopedMessageDecoder {
  private RecipientHandler recipientHandler = null;
  private Asn1StreamParser parser = null;
  /**
   * Bytes received but not yet consumed by the parser; they are prepended to the next chunk.
   */
  private byte[] pending = new byte[0];
  protected Hashtable oidNames = new Hashtable();
  private InputPreprocessor preprocessor = new InputPreprocessor();
  /**
   * When true, processRecipientInfos reports the raw algorithm OID instead of a resolved algorithm
   * name.
   */
  private boolean keyDerivationEnabled = false;

  EnvelopedMessageDecoder(RecipientHandler recipientHandler) {
    this.recipientHandler = recipientHandler;
    this.parser = new Asn1StreamParser();
    // Maps distinguished-name attribute OIDs to the short labels registered here.
    OidTable.register(this.oidNames, "1.2.840.113549.1.9.1", "E");
    OidTable.register(this.oidNames, "2.5.4.3", "CN");
    OidTable.register(this.oidNames, "2.5.4.6", "C");
    OidTable.register(this.oidNames, "2.5.4.7", "L");
    OidTable.register(this.oidNames, "2.5.4.8", "S");
    OidTable.register(this.oidNames, "2.5.4.9", "STREET");
    OidTable.register(this.oidNames, "2.5.4.10", "O");
    OidTable.register(this.oidNames, "2.5.4.11", "OU");
    OidTable.register(this.oidNames, "2.5.4.12", "T");
    OidTable.register(this.oidNames, "2.5.4.17", "PostalCode");
  }

  public void setKeyDerivationEnabled(boolean keyDerivationEnabled) {
    this.keyDerivationEnabled = keyDerivationEnabled;
  }

  public void decryptStream(String source, InputStream stream) {
    int offset = 0;
    // Reading always goes into readBuffer: buffer may be replaced below by the preprocessor's or
    // the decoder's output, which must not become the next read's (maybe empty) target.
    byte[] readBuffer = new byte[4096];
    byte[] buffer;
    boolean detectEncoding = true;
    StreamDecoder decoder = null;

    try {
      // Reading continues until the parser has produced enveloped data with complete recipient
      // infos; stream bytes beyond that point are never read.
      do {
        buffer = readBuffer;
        offset = 0;
        int read = stream.read(buffer);
        // In that case the method returns without calling the handler or raising an error.
        if(read <= 0) {
          // input ended before the recipient infos were complete
          return;
        }
        // When the preprocessor accepts the chunk, its buffer, offset and length replace the raw
        // read. If it reports encoded input, decoding is switched on for the rest of the stream
        // and the first-chunk check below is skipped.
        if(this.preprocessor.process(buffer, 0, read)) {
          buffer = this.preprocessor.getBuffer();
          offset = this.preprocessor.getOffset();
          read = this.preprocessor.getLength();
          if(decoder == null && this.preprocessor.isEncoded()) {
            detectEncoding = false;
            decoder = new StreamDecoder();
          }
        }

        // Only the first chunk is inspected, and the decision made then applies to every later
        // chunk.
        if(detectEncoding) {
          if(CmsUtil.needsDecoding(buffer, offset, read)) {
            decoder = new StreamDecoder();
          }

          detectEncoding = false;
        }

        if(decoder != null) {
          buffer = decoder.decode(buffer, offset, read);
          // Decoded output is a new array, so its full length becomes the byte count.
          read = buffer.length;
        }

        this.appendAndConsume(buffer, decoder != null ? 0 : offset, read);
      } while(!(this.parser.contentInfo.content instanceof EnvelopedData) || !((EnvelopedData)this.parser.contentInfo.content).recipientInfos.complete);

      this.processRecipientInfos();
    } catch (IOException e) {
      throw new ConfigException(e);
    }
  }

  private void processRecipientInfos() {
    try {
      EnvelopedData envelopedData = (EnvelopedData)this.parser.contentInfo.content;
      // Only one content-type OID is accepted, and anything else is rejected before any recipient
      // is reported.
      if(!envelopedData.encryptedContentInfo.contentType.oid.equals("1.2.840.113549.1.7.1")) {
        throw new ConfigException(10193, "Unrecognized encrypted content type.");
      }

      if(envelopedData.recipientInfos.size() == 0) {
        throw new ConfigException(10192, "No RecipientInfos specified.");
      }

      for(int i = 0; i < envelopedData.recipientInfos.size(); ++i) {
        byte[] encryptedKey = ((KeyTransRecipientInfo)envelopedData.recipientInfos.get(i)).encryptedKey.bytes;
        // Each recipient is treated as a key-transport recipient; its serial number and encrypted
        // key are passed on as upper-case hex.
        String serialNumber = StringUtil.toHex(((KeyTransRecipientInfo)envelopedData.recipientInfos.get(i)).recipientIdentifier.serialNumber.bytes).toUpperCase();
        String issuer = NameFormatter.format(((KeyTransRecipientInfo)envelopedData.recipientInfos.get(i)).recipientIdentifier.issuer.value);
        String algorithm = envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.oid;
        if(!this.keyDerivationEnabled) {
          Asn1Object parameters = envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.parameters;
          int keySize = 0;
          // The key size is read only from RC2 parameters; for any other algorithm 0 is passed.
          if(parameters.isPresent() && parameters instanceof RC2Cipher) {
            keySize = ((RC2Cipher)parameters).getKeySize();
          }

          algorithm = CmsUtil.algorithmName(envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.oid, keySize);
        }

        this.recipientHandler.addRecipient(issuer, serialNumber, StringUtil.toHex(encryptedKey).toUpperCase(), algorithm);
      }

    } catch (Exception e) {
      // Every failure, including the two ConfigException cases above, is rethrown as a
      // DecryptionException with code 10192, and a ConfigException's own code is appended to the
      // message.
      String message = "Unable to decrypt message: get recipient info - " + ConfigException.describe(e);
      if(e instanceof ConfigException) {
        message = message + " (Code " + ((ConfigException)e).getCode() + ")";
      }

      throw new DecryptionException(10192, message);
    }
  }

  /**
   * Example: with 3 pending bytes and 10 new ones, a 13-byte array is parsed; if the parser
   * consumes 8, the last 5 become the new pending bytes and 8 is returned.
   */
  private int appendAndConsume(byte[] data, int offset, int length) {
    byte[] combined = new byte[this.pending.length + length];
    System.arraycopy(this.pending, 0, combined, 0, this.pending.length);
    System.arraycopy(data, offset, combined, this.pending.length, length);
    int consumed = this.parser.parse(combined, 0);
    this.pending = new byte[combined.length - consumed];
    System.arraycopy(combined, consumed, this.pending, 0, combined.length - consumed);
    return consumed;
  }
}
