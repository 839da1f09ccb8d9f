/*
 * Encodes a request about each added certificate and checks the signed reply. Each entry from
 * addRequestData is paired with the certificate held in nonce, whose subject and key are hashed
 * into a CertId together with the entry's serial number. parseResponse decodes a reply, verifies
 * its signer and signature, and requires one matching CertId per request entry in the same order.
 * The response fields are cleared at the start of every parse.
 */
package CalvoRio;

import java.util.Vector;

/**
 * Builds a certificate status request for the added certificates and validates the signed
 * response.
 */
public class TimeStampRequestBuilder {
  /**
   * These bytes are parsed as a certificate: createCertId hashes its subject and key, and
   * processResponse uses it as the issuer or as the fallback signer.
   */
  private byte[] nonce = ByteConstants.EMPTY_BYTES;
  /**
   * Each entry holds one certificate's encoded bytes, and its index pairs it with the response
   * entry at the same position.
   */
  private Vector requestData = new Vector();
  private Vector extraCerts = new Vector();
  private Vector<ExtensionList> extensions = new Vector<ExtensionList>();
  /**
   * The hash used for CertIds in encode, whereas parseResponse uses the hash named in each
   * response entry instead.
   */
  private String digestAlgorithm = "sha1";

  private String requestorName = "";
  private X509Cert signer = null;

  /**
   * Holds the responder id text, or the hex of the responder key hash when no id is present.
   */
  private String responseNonce = "";
  private String responseTime = "";
  private Vector<SingleResponse> responseCerts = new Vector<SingleResponse>();
  private Vector<ExtensionList> responseExtensions = new Vector<ExtensionList>();

  public void setDigestAlgorithm(String type) {
    digestAlgorithm = type;
  }

  public Vector<SingleResponse> getResponseCerts() {
    return responseCerts;
  }

  private void resetResponse() {
    responseNonce = "";
    responseTime = "";
    responseCerts = new Vector<SingleResponse>();
    responseExtensions = new Vector<ExtensionList>();
  }

  public void setNonce(byte[] nonce) {
    this.nonce = StringUtil.copy(nonce);
  }

  public void addRequestData(byte[] data) {
    requestData.add(data);
  }

  public byte[] encode() {
    EncodingBuffer tbs = new EncodingBuffer();

    // The body is built first because the optional signature below covers its exact bytes.
    tbs.beginSequence();

    // Encode requestorName
    if (!StringUtil.isNullOrEmpty(requestorName)) {
      // Context tag [1] (0xA0 | 1) wraps the requestor name and is left out when the name is
      // empty.
      tbs.beginTag(0xA0 | 1);
      writeRequestorName(tbs, requestorName);
      tbs.endTag();
    }

    // Encode requestData
    tbs.beginSequence(); // SEQUENCE requestData begin
    // One inner sequence is written per added certificate, each holding a CertId built from the
    // issuer bytes in nonce and that certificate's serial number.
    for (int i = 0; i < requestData.size(); i++) {
      tbs.beginSequence();
      CertId certId =
          createCertId(digestAlgorithm, this.nonce, (byte[]) requestData.get(i));

      BinaryWriter wrt = new BinaryWriter();
      certId.encode(wrt);
      tbs.write(wrt.toByteArray());
      tbs.endSequence();
    }
    tbs.endSequence(); // SEQUENCE requestData end

    // Encode extensions
    if (extensions.size() > 0) {
      // Extensions go under context tag [2] only when at least one is present.
      tbs.beginTag(0xA0 | 2);
      writeExtensions(tbs, extensions);
      tbs.endTag();
    }

    tbs.endSequence();

    EncodingBuffer request = new EncodingBuffer();
    request.beginSequence();

    byte[] tbsBytes = tbs.toByteArray();
    request.write(tbsBytes);

    // When a signer is set, a context tag [0] after the body carries a signature over the same
    // tbsBytes array that was written above.
    if (signer != null) {
      request.beginTag(0xA0 | 0);
      writeSignature(request, tbsBytes, signer);
      request.endTag();
    }

    request.endSequence();
    return request.toByteArray();
  }

  /**
   * @param prn - requestor name in format "prefix:value" prefix is case insensitive <br>
   *        <b>prn</b>= prefix ":" value <br>
   *        Possible prefix: <br>
   *        <b>email</b> - RFC822Name <br>
   *        <b>uri</b> - uniformResourceIdentifier <br>
   *        <b>dns</b> - dNSName <br>
   *        <b>rid</b> - registeredID <br>
   *        <b>ip</b> - iPAddress <br>
   *        <b>dirname</b> - DirectoryName (is NOT supported) <br>
   *        <b>othername</b> - OtherName (is NOT supported)
   */
  private static void writeRequestorName(EncodingBuffer buf, String prn) {
    if (StringUtil.isNullOrEmpty(prn)) {
      return;
    }
    int nameType = 1;
    String nameValue;
    TaggedValue tagValue = new TaggedValue();
    String prefix;

    // Only the text before the first colon forms the prefix, so "uri:a:b" gives prefix uri and
    // value a:b.
    int prefix_sep = prn.indexOf(':');
    if (prefix_sep < 0) {
      throw new ConfigException(202, "Bad format in RequestorName");
    } else {
      prefix = prn.substring(0, prefix_sep).toLowerCase();
      nameValue = prn.substring(prefix_sep + 1);
    }

    tagValue.value = nameValue;
    // Prefixes match with startsWith, so emailaddress also counts as email. Each number is the
    // GeneralName choice, so dns gives 2 and the tag becomes 0x80 | 2 = 0x82.
    if (prefix.startsWith("email")) {
      nameType = 1;
    } else if (prefix.startsWith("uri")) {
      nameType = 6;
    } else if (prefix.startsWith("dns")) {
      nameType = 2;
    } else if (prefix.startsWith("rid")) {
      nameType = 8;
    } else if (prefix.startsWith("ip")) {
      nameType = 7;
    } else if (prefix.startsWith("dirname")) {
      nameType = 4;
      throw new ConfigException(202, prefix + " not supported.");
    } else if (prefix.startsWith("othername")) {
      throw new ConfigException(202, prefix + " not supported.");
    } else {
      throw new ConfigException(202, prefix + " not supported.");
    }

    tagValue.setTag(0x80 | nameType);
    buf.write(tagValue.encode());
  }

  private static void writeSignature(EncodingBuffer buf, byte[] data, X509Cert signer) {
    try {
      AlgorithmIdentifier algId = new AlgorithmIdentifier();
      // This identifier is fixed and, like the SHA1 signing call, does not follow digestAlgorithm.
      algId.algorithm = "1.3.14.3.2.26";

      byte[] signature = Signer.sign(signer, data, "SHA1", false, true, 1);

      // Signature
      buf.beginSequence();

      AsnWriter algIdWriter = new AsnWriter();
      algId.encode(algIdWriter);
      buf.write(algIdWriter.toByteArray());
      buf.writeValue(signature, 3);

      buf.beginTag(0xA0 | 0); // certs [0]
      buf.beginSequence(); // certificate

      buf.write(signer.getEncoded());

      buf.endSequence(); // certificate
      buf.endTag(); // certs [0]
      buf.endSequence(); // Signature
    } catch (ConfigException pe) {
      // Configuration errors pass through unchanged, and any other exception is wrapped in a
      // ConfigException.
      throw pe;
    } catch (Exception exc) {
      throw new ConfigException(exc);
    }
  }

  private static void writeExtensions(EncodingBuffer buf, Vector extensions) {
    if (extensions.size() == 0) {
      return;
    }

    Extensions exts = new Extensions();
    for (int i = 0; i < extensions.size(); i++) {
      ExtensionList ext = (ExtensionList) extensions.get(i);
      String extnID = ext.oid;
      Extension extn = new Extension();

      extn.extnId.value = extnID;
      extn.extnValue.value = ext.value;
      // Every extension is written as non-critical, whatever its content.
      extn.critical.value = false;

      exts.add(extn);
    }
    buf.write(exts.encode());
  }

  /**
   * @param data - certificate whose GeneralName (dirname) is used to create IssuerNameHash
   * @param serialData - certificate whose serialNumber is used to create CertId
   */
  private static CertId createCertId(String hashAlgorithm, byte[] data, byte[] serialData) {
    CertificateData certH = new CertificateData(data);
    CertificateData certS = new CertificateData(serialData);

    TbsCertificate dataTbs = certH.certificate.body.tbsCertificate;
    TbsCertificate serialTbs = certS.certificate.body.tbsCertificate;

    byte[] issuerNameHash;
    byte[] issuerKeyHash;
    try {
      // The name hash covers the first certificate's encoded subject, and the key hash covers the
      // bit string read from its encoded public key.
      issuerNameHash = HashUtil.digest(hashAlgorithm, dataTbs.subject.encoded);
      issuerKeyHash =
          HashUtil.digest(hashAlgorithm, new EncodingBuffer(dataTbs.subjectPublicKeyInfo.publicKey.encode())
              .readBitString());
    } catch (ConfigException pe) {
      throw pe;
    } catch (Exception exc) {
      throw new ConfigException(exc);
    }

    CertId certId = new CertId();
    certId.hashAlgorithm.algorithm = HashAlgorithmOids.toOid(hashAlgorithm);
    certId.issuerKeyHash = issuerKeyHash;
    certId.issuerNameHash = issuerNameHash;
    // Only the serial number comes from the second certificate, while both hashes come from the
    // first.
    certId.serialNumber = serialTbs.serialNumber.value;

    return certId;
  }

  public void parseResponse(byte[] responseBuffer) {
    // Clearing first means a failed parse leaves no fields from an earlier reply.
    resetResponse();

    OcspResponse response = new OcspResponse();
    BinaryReader binar = new BinaryReader(responseBuffer);
    response.decode(binar);

    if (response.status != 0) {
      throw new ConfigException(280, response.getStatusText());
    }
    if (response.responseBytes == null) {
      throw new ConfigException(280,
          "ResponseTypes field is missed");
    }
    // Only this one response type is processed further, and any other type is rejected with its
    // identifier in the message.
    if (!response.responseBytes.responseType.equals("1.3.6.1.5.5.7.48.1.1")) {
      throw new ConfigException(280,
          "Unknown ResponseType: " + response.responseBytes.responseType);
    }
    processResponse(response.responseBytes.response);
    // A count mismatch is rejected before the per-entry check, which pairs entries by index.
    if (responseCerts.size() != requestData.size()) {
      throw new ConfigException(280,
          "Invalid response");
    }

    for (int i = 0; i < responseCerts.size(); i++) {
      SingleResponse rc = responseCerts.get(i);
      // The CertId is rebuilt with the hash named in the reply rather than digestAlgorithm, so a
      // reply that uses a different hash can still match.
      CertId certId = createCertId(HashAlgorithmOids.toName(rc.certId.hashAlgorithm.algorithm), nonce,
          (byte[]) requestData.get(i));
      if (!sameCertId(rc.certId, certId)) {
        throw new ConfigException(280,
            "Invalid response");
      }
    }
  }

  private void processResponse(BasicOcspResponse res) {
    if (res.tbsResponseData.responderId != null) {
      // responseNonce receives the responder identity, which the certificate search below matches
      // against.
      responseNonce = res.tbsResponseData.responderId.toString();
    }
    else {
      responseNonce = StringUtil.toHex(res.tbsResponseData.responderKeyHash);
    }
    responseTime = res.tbsResponseData.producedAt;
    responseCerts = res.tbsResponseData.responses;
    responseExtensions = res.tbsResponseData.extensions;

    // The reply must echo this extension with equal bytes only when the request carried it, and
    // otherwise no check is made.
    ExtensionList nonce =
        findExtension(this.extensions, "1.3.6.1.5.5.7.48.1.2");
    if (nonce != null) {
      ExtensionList rNonce =
          findExtension(responseExtensions, "1.3.6.1.5.5.7.48.1.2");
      if (rNonce == null) {
        throw new ConfigException(280,
            "Invalid response Nonce");
      }
      if (!StringUtil.bytesEqual(nonce.value, rNonce.value)) {
        throw new ConfigException(280,
            "Invalid response Nonce");
      }
    }

    byte[] cert = null;
    for (int i = 0; res.certs != null && i < res.certs.size(); i++) {
      // An exception while checking one certificate skips that certificate, and the first match
      // ends the search.
      try {
        ResponseCertificate ec = res.certs.get(i);
        boolean isValidCert;
        // Forty hex characters fit a 20-byte SHA1 key hash, so the certificate's public key SHA1
        // is compared, and any other length compares subject names instead.
        if (responseNonce.length() == 40) {
          String tsa_name_hash;
          tsa_name_hash =
              StringUtil.toHex(HashUtil.digest("SHA1", ec.tbsCertificate.subjectPublicKeyInfo.publicKey));
          isValidCert = tsa_name_hash.equals(responseNonce);
        }
        else {
          isValidCert =
              CertUtil.namesEqual(res.certs.get(i).tbsCertificate.subject.toString(),
                  responseNonce);
        }

        if (isValidCert) {
          BinaryWriter wrt = new BinaryWriter();
          ec.encode(wrt);
          cert = wrt.toByteArray();
          break;
        }
      }
      catch (Exception exc) {
        // Nothing
      }
    }

    // A certificate found in the reply must be the issuer itself or a delegate it issued. If none
    // is found, the issuer certificate checks the signature directly.
    if (cert != null) {
      verifySigningCert(cert, this.nonce);
    }
    else {
      // Certificate not found in the response; fall back to the issuer certificate
      cert = this.nonce;
    }

    // Reached only when nonce itself is null, because otherwise a found or fallback certificate
    // fills cert.
    if (cert == null) {
      throw new ConfigException(280,
          "No certificate founded to verify the signature of the response");
    }

    X509Cert respCert = new X509Cert(cert);
    try {
      // A false result and any other exception both fail with code 280, each with its own message.
      if (!CertUtil.verifySignature(respCert, res.signedData, res.signatureAlgorithm,
          res.signature)) {
        throw new ConfigException(280,
            "Invalid signature");
      }
    }
    catch (ConfigException pe) {
      throw pe;
    }
    catch (Exception e) {
      throw new ConfigException(280,
          "Invalid signature value");
    }
  }

  private static void verifySigningCert(byte[] sigCert, byte[] issuer) {
    try {
      X509Cert respCert = new X509Cert(sigCert);
      X509Cert issCert = new X509Cert(issuer);

      // A signer with the issuer's subject and public key is the issuer itself and needs no
      // further check.
      if (CertUtil.namesEqual(respCert.getSubject(),
          issCert.getSubject())
          && respCert.getPublicKey().equals(issCert.getPublicKey())) {
        return;
      }

      //If we get here, it's a delegated case

      //1) Check that signer cert has the 1.3.6.1.5.5.7.3.9 extended key usage
      if (!respCert.getExtendedKeyUsages().contains(("1.3.6.1.5.5.7.3.9")))
      {
        throw new ConfigException(280,
            "Untrusted certificate is used to sign the response");
      }

      //2) Check that signing cert is issued by issCert
      if (!CertUtil.namesEqual(respCert.getIssuer(),
          issCert.getSubject()))
      {
        throw new ConfigException(280,
            "Untrusted certificate is used to sign the response");
      }
      // Last, the delegate's own signature must verify under the issuer's public key.
      respCert.verify(issCert.getPublicKey());
    }
    catch (Exception exc) {
      // This catch also takes the two untrusted-certificate errors above, so every failure here
      // reports the same message.
      throw new ConfigException(280,
          "Failed to verify the signing certificate");
    }
  }

  private ExtensionList findExtension(Vector el, String oid) {
    for (int i = 0; i < el.size(); i++) {
      if (((ExtensionList) el.get(i)).oid.equals(oid)) {
        return (ExtensionList) el.get(i);
      }
    }

    return null;
  }

  private static boolean sameCertId(CertId certId1, CertId certId2) {
    // All four fields must match, with byte arrays compared by content.
    return (certId1.hashAlgorithm.algorithm.equals(certId2.hashAlgorithm.algorithm)
        &&
        StringUtil.bytesEqual(certId1.issuerNameHash, certId2.issuerNameHash)
        &&
        StringUtil.bytesEqual(certId1.issuerKeyHash, certId2.issuerKeyHash)
        &&
        StringUtil.bytesEqual(certId1.serialNumber, certId2.serialNumber)
    );
  }
}
