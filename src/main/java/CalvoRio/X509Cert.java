package CalvoRio;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * An X.509 certificate read from DER by the JDK; names are given as "CN=..., O=..." text.
 */
class X509Cert {
    private final X509Certificate certificate;

    public X509Cert(byte[] der) {
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
        } catch (CertificateException e) {
            throw new ConfigException(e);
        }
    }

    public byte[] getEncoded() throws CertificateException {
        return certificate.getEncoded();
    }

    public String getSubject() {
        return NameValueList.decodeToText(certificate.getSubjectX500Principal().getEncoded(), false, false);
    }

    public String getIssuer() {
        return NameValueList.decodeToText(certificate.getIssuerX500Principal().getEncoded(), false, false);
    }

    /** The extended key usage OIDs, empty when the certificate has none. */
    public List<String> getExtendedKeyUsages() throws CertificateException {
        List<String> usages = certificate.getExtendedKeyUsage();
        return usages == null ? new ArrayList<String>() : usages;
    }

    public PublicKey getPublicKey() {
        return certificate.getPublicKey();
    }

    /** Throws unless the certificate is signed with key. */
    public void verify(PublicKey key) throws GeneralSecurityException {
        certificate.verify(key);
    }
}
