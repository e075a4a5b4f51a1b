/*
 * Trust manager that accepts a certificate chain only if it forms a PKIX path to one of the root
 * certificates read from a stream at construction. The constructor fills an in-memory keystore
 * with every certificate that is currently within its validity period, and it refuses to build
 * when none qualify. Client and server checks both go through validateChain. That method validates
 * the chain against the keystore with revocation checking off, so trust depends only on the loaded
 * roots and on the chain's signatures and dates.
 */
package com.alnolix.pclservice;

import android.util.Log;

import com.alnolix.pclservice.PclService.PclLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

class PCLTrustManager implements X509TrustManager {

    final static String TAG = "PCLSERVICELIB_2.14.02";
    /**
     * Written only by the constructor; each entry's alias is the certificate's subject name.
     */
    private KeyStore trustStore;

    /**
     * Construct an instance of the trust manager
     *
     * @param caStream A stream that holds the trusted root certificates
     */
    public PCLTrustManager(InputStream caStream) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, NoSuchProviderException {
        trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store; a keystore accepts no entries before it has
        // been loaded.
        trustStore.load(null);
        CertificateFactory f = CertificateFactory.getInstance("X.509");
        Collection<? extends Certificate> certificates = f.generateCertificates(caStream);

        for (Certificate certificate : certificates) {
            try {
                X509Certificate X509Certificate = (X509Certificate) certificate;
                // Throws for an expired or not-yet-valid certificate; the catch below logs it and
                // the loop moves to the next certificate.
                X509Certificate.checkValidity();
                X500Principal principal = X509Certificate.getSubjectX500Principal();
                if (principal != null) {
                    String name = principal.getName();
                    if (name != null) {
                        PclLog.d(TAG, "Add to truststore: " + name);
                        // Certificates with the same subject share an alias, so a later one
                        // replaces an earlier one.
                        trustStore.setCertificateEntry(name, X509Certificate);
                    }
                }
            } catch (KeyStoreException | CertificateNotYetValidException | CertificateExpiredException e) {
                PclLog.w(TAG, e.getMessage());
            }
        }

        // For example, a stream holding only expired certificates leaves zero entries and fails
        // here; PKIXParameters would also reject an empty store.
        if(trustStore.size() == 0) {
            throw new CertificateException("No valid Root CA found");
        }
    }

    /**
     * @return An empty array
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    /**
     * Validates the client chain against the trust store, without revocation checks
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        validateChain(chain);
    }

    /**
     * Validates the server chain against the trust store, without revocation checks
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        validateChain(chain);
    }

    /**
     * Throws CertificateException for a null or empty chain, or for a chain that fails path
     * validation; returns normally when the path validates.
     */
    private void validateChain(X509Certificate[] chain) throws CertificateException {
        if (chain == null || chain.length == 0) {
            throw new CertificateException("Empty certificate chain");
        }
        PKIXParameters validationParams = null;
        CertPathValidator validator = null;
        CertPath certPath = null;

        try {
            validator = CertPathValidator.getInstance("PKIX");
            // The path keeps the array's order, so the chain must start with the end-entity
            // certificate, followed by its issuers.
            certPath = CertificateFactory.getInstance("X509").generateCertPath(Arrays.asList(chain));
            validationParams = new PKIXParameters(trustStore);
            // No CRL or OCSP lookups are made, so a revoked certificate still passes.
            validationParams.setRevocationEnabled(false);
        } catch (KeyStoreException ex) {
            PclLog.e(TAG, Log.getStackTraceString(ex));
        } catch (InvalidAlgorithmParameterException ex) {
            PclLog.e(TAG, Log.getStackTraceString(ex));
        } catch (NoSuchAlgorithmException ex) {
            PclLog.e(TAG, Log.getStackTraceString(ex));
        }

        try {
            validator.validate(certPath, validationParams);
        } catch (CertPathValidatorException ex) {
            PclLog.e(TAG, Log.getStackTraceString(ex));
            // Rethrowing as CertificateException is what makes the TLS layer reject the peer.
            throw new CertificateException(ex);
        } catch (InvalidAlgorithmParameterException ex) {
            PclLog.e(TAG, Log.getStackTraceString(ex));
        }
    }
}
