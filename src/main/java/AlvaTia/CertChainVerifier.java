/*
 * Validates a certificate against a configured list of CA certificates and reports every failure
 * as an AuthException with code 690; a null certificate is accepted without any check. A
 * self-signed certificate passes only if it matches a stored CA exactly. Any other certificate has
 * the CA list split into self-signed anchors and intermediates, goes through a PKIX path build
 * with revocation turned off, and is then checked against each HTTP or HTTPS CRL distribution
 * point named in its own extension. Trusted roots therefore never reach the CRL download.
 */
package AlvaTia;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

class CertChainVerifier {
    public static void verifyChain(CertificateWrapper cert, Vector caCerts) throws AuthException {
        if (cert == null) {
            return;
        }
        if (caCerts.size() == 0) {
            throw new AuthException(690, "Certificate chain verification failed. No trusted CA certificates are configured.");
        }
        // Any non-zero result from getValidity is reported as expiry, so this check runs before
        // any chain or trust work.
        if (cert.getValidity() != 0)
            throw new AuthException(690, "The certificate is expired.");

        // verify the chain
        boolean rootCA = CertChainVerifier.isSelfSigned(cert); // reached the top

        // test if the top cert is in our trusted CA cert storage

        if (rootCA) {
            boolean trustedCA = false;
            for (int i = 0; i < caCerts.size(); i++) {
                CertificateWrapper storedCA = (CertificateWrapper) caCerts.get(i);
                // All four fields must agree; the last test uses Certificate.equals, which
                // compares encoded forms, so a different certificate that copies issuer, subject
                // and serial number still fails.
                if (DerUtils.areEqual(cert.getIssuer(), storedCA.getIssuer())
                        && DerUtils.areEqual(cert.getSubject(), storedCA.getSubject())
                        && cert.getSerialNumber().equals(storedCA.getSerialNumber())
                        && cert.getX509Certificate().equals(storedCA.getX509Certificate())) {
                    trustedCA = true;
                    break;
                }
            }

            if (!trustedCA) {
                throw new AuthException(690,
                        "Certificate chain verification failed. The root certificate is not trusted: \"" + cert.getSubject() + "\"");
            }
            // a trusted root is accepted without a revocation check
            return;
        } else {
            // Each CA is sorted by the same self-signature test used on the end certificate; one
            // that doesn't verify with its own key becomes an intermediate for path building.
            Vector rootCAs = new Vector();
            Vector authorityCAs = new Vector();

            for (int i = 0; i < caCerts.size(); i++) {
                if (isSelfSigned((CertificateWrapper) caCerts.get(i))) {
                    rootCAs.add(caCerts.get(i));
                } else {
                    authorityCAs.add(caCerts.get(i));
                }
            }

            buildChain(cert, rootCAs, authorityCAs);
        }
        // Reached only on the non-root branch, after buildChain has returned without throwing.
        checkRevocation(cert);
    }

    /**
     * Answers the text document of the specified URL using the given character encoding
     *
     * @param url url
     */
    private static String downloadAsString(String url, String encoding, int readTimeoutMilliseconds) throws java.io.IOException {
        // The downloaded bytes are decoded with the caller's encoding; an unknown encoding name
        // throws UnsupportedEncodingException, which is an IOException.
        ByteBufferWriter doc = new
        
            
        ByteBufferWriter(null, new Object());
        doc.setReadTimeout(readTimeoutMilliseconds);
        doc.load(url);
        byte[] bytes = doc.getBytes();
        return new String(bytes, encoding);
    }

    /**
     * Check if the specified certificate is a self-signed CA certificate. The answer is true if the specified
     * certificate can be verified with the public key in certificate
     *
     * @param cert certificate
     */
    private static boolean isSelfSigned(CertificateWrapper cert) {
        try {
            // Any exception from verify, including an unsupported algorithm and not only a bad
            // signature, makes the certificate count as not self-signed.
            cert.getX509Certificate().verify(cert.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Build the certificate chain from the CA source which should contain all root certifcates
     *
     * @param rootCAs      root CA as CertificateWrapper
     * @param authorityCAs authority CA as CertificateWrapper
     */
    private static void buildChain(CertificateWrapper endCert, Vector rootCAs, Vector authorityCAs) throws AuthException {
        java.security.cert.X509Certificate simpidCert = endCert.getX509Certificate();
        java.security.cert.X509CertSelector endConstraints = new
        
            
        java.security.cert.X509CertSelector();
        // The selector pins the target to exactly this certificate, so the builder has to end its
        // path here.
        endConstraints.setCertificate(simpidCert);
        Set anchors = new
        
            
        HashSet();
        for (int i = 0; i < rootCAs.size(); i++) {
            // Anchors are made with no name constraints.
            anchors.add(new
            
                
            java.security.cert.TrustAnchor(((CertificateWrapper) rootCAs.get(i)).getX509Certificate(), null));
        }
        Set others = new
        
            
        HashSet();
        for (int i = 0; i < authorityCAs.size(); i++) {
            others.add(((CertificateWrapper) authorityCAs.get(i)).getX509Certificate());
        }
        try {
            java.security.cert.PKIXBuilderParameters params = new
            
                
            java.security.cert.PKIXBuilderParameters(anchors, endConstraints);
            // Revocation is left to checkRevocation, which runs only after this build succeeds.
            params.setRevocationEnabled(false);
            // The "Collection" store gives the builder the intermediates it may put between an
            // anchor and the end certificate.
            params.addCertStore(java.security.cert.CertStore.getInstance("Collection", new
            
                
            java.security.cert.CollectionCertStoreParameters(others)));
            java.security.cert.CertPathBuilder builder = java.security.cert.CertPathBuilder.getInstance("PKIX");
            // When no path exists, build throws instead of returning, so in practice failures
            // arrive through the catch below.
            java.security.cert.PKIXCertPathBuilderResult result = (java.security.cert.PKIXCertPathBuilderResult) builder.build(params);
            if (result == null)
                throw new AuthException(690, "Failed to build certificate chain.");
        } catch (Exception ex) {
            // Every exception, including the AuthException thrown just above, is rewrapped with
            // text from AuthException.describe.
            throw new AuthException(690, AuthException.describe(ex));
        }
    }

    /// <summary>
    /// Checks the revocation of cert against its CDP
    /// </summary>
    /// <param name="cert">certificate</param>
    private static void checkRevocation(CertificateWrapper cert) throws AuthException {
        try {
            // revocation without extended validation
            java.security.cert.X509Certificate certificate = cert.getX509Certificate();
            // An empty list means the loop is skipped and the certificate passes revocation.
            Vector crls = getCrlUrls(cert);

            for (int i = 0; i < crls.size(); i++) {
                String url = ((String) crls.get(i)).trim();

                // non-HTTP urls are ignored
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // ISO-8859-1 maps each byte 0 to 255 to one char and back, so the binary CRL
                    // survives the trip through a String when getBytes uses the same charset.
                    String crl = CertChainVerifier.downloadAsString(url, "ISO-8859-1", 0);
                    ByteArrayInputStream bais = new
                    
                        
                    ByteArrayInputStream(crl.getBytes("ISO-8859-1"));
                    java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X.509");
                    java.security.cert.X509CRL revocationList = (java.security.cert.X509CRL) cf.generateCRL(bais);
                    // The first CRL that lists the certificate ends the check; later URLs are not
                    // fetched.
                    if (revocationList.isRevoked(certificate)) {
                        throw new AuthException(690, "The certificate is revoked by CRL:" + url);
                    }
                }
            }
        } catch (AuthException ex) {
            // Rethrown as is so the revocation message is not replaced by the generic text below.
            throw ex;
        } catch (Exception ex) {
            // Download, parse and cast failures all end here, including a ClassCastException from
            // getCrlUrls.
            throw new AuthException(690, "Failed to verify CRL.");
        }
    }

    /**
     * Reads the CRL distribution point URLs of cert
     *
     * @param cert certificate
     */
    private static Vector getCrlUrls(CertificateWrapper cert) {
        Vector crlUrls = new
        
            
        Vector();
        // A missing or empty extension returns the empty list, which skips revocation.
        byte[] crlDistributionPointsExtension = cert.getExtensionValue("2.5.29.31");
        if (crlDistributionPointsExtension == null || crlDistributionPointsExtension.length == 0)
            return crlUrls;

        DerParser derParse = new
        
            
        DerParser(crlDistributionPointsExtension);
        derParse.parse(crlDistributionPointsExtension);

        DerSequence sequence = new
        
            
        DerSequence();
        // Each decoded element is cast to GeneralName below, so an element of another type throws
        // and checkRevocation reports it as a CRL failure.
        sequence.decode(derParse.value, 0);

        for (int i = 0; i < sequence.size(); i++) {
            crlUrls.add(((GeneralName) sequence.get(i)).value);
        }
        return crlUrls;
    }
}
