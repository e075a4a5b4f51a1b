/*
 * Stand-in: the TLS identity of the back office (LMB) and of the licence server, which cannot be
 * had. The app talks to both over HTTPS only (the profile URL is forced to https://), so the
 * stand-ins serve HTTPS with a key pair and a self-signed certificate made at start
 * (SAN IP:127.0.0.1 and DNS:localhost).
 *
 * The app's code is left as it is: it keeps checking certificates. What makes the JVM trust the
 * stand-in is a trust store file holding the JVM's usual authorities plus this certificate
 * (installTrust() points javax.net.ssl.trustStore at it; a separate JVM is given the same three
 * -Djavax.net.ssl.trustStore* options, see trustStoreOptions()).
 */
package fr.zalritia.backoffice;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class StandInTls {

    /** Alias of the stand-in's key, and prefix of its certificate's alias in the trust store file. */
    public static final String ALIAS = "zalritia-backoffice-standin";
    /** Password of the key store and of the trust store file. */
    public static final String STORE_PASSWORD = "changeit";
    /** System property naming where the trust store file is written. */
    public static final String TRUSTSTORE_PROPERTY = "backoffice.truststore";

    private static StandInTls instance;

    private final KeyPair keyPair;
    private final X509Certificate certificate;
    private final SSLContext serverContext;
    private final File trustStoreFile;

    public static synchronized StandInTls get() {
        if (instance == null) {
            try {
                instance = new StandInTls();
            } catch (GeneralSecurityException | IOException e) {
                throw new IllegalStateException("Impossible de créer le certificat du back-office de remplacement", e);
            }
        }
        return instance;
    }

    private StandInTls() throws GeneralSecurityException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048, new SecureRandom());
        keyPair = generator.generateKeyPair();
        certificate = selfSign(keyPair);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry(ALIAS, keyPair.getPrivate(), STORE_PASSWORD.toCharArray(), new Certificate[]{certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD.toCharArray());
        serverContext = newServerContext(kmf);

        trustStoreFile = writeTrustStore();
    }

    /**
     * The servers' TLS context. Robolectric puts Conscrypt first among the JVM's providers; from
     * then on the JDK's own TLS engine fails in this JVM (its EC groups and signatures are looked
     * up through Conscrypt), whichever of the two started first. So where Conscrypt is on the class
     * path (it comes with Robolectric) the servers use it, by name and whatever the provider
     * order; elsewhere the JDK's engine, set up at once.
     */
    private static SSLContext newServerContext(KeyManagerFactory kmf) throws GeneralSecurityException {
        java.security.Provider conscrypt = null;
        try {
            Class<?> c = Class.forName("org.conscrypt.Conscrypt");
            if (Boolean.TRUE.equals(c.getMethod("isAvailable").invoke(null))) {
                conscrypt = (java.security.Provider) c.getMethod("newProvider").invoke(null);
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            conscrypt = null;
        }
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, new SecureRandom());
        context.createSSLEngine().getSupportedCipherSuites();
        return context;
    }

    private static X509Certificate selfSign(KeyPair pair) throws GeneralSecurityException, IOException {
        try {
            X500Name name = new X500Name("CN=127.0.0.1, O=Back-office de remplacement");
            // Instant.now() reads the real clock even where System.currentTimeMillis is faked.
            Instant now = Instant.now();
            Date notBefore = Date.from(now.minus(Duration.ofDays(2)));
            Date notAfter = Date.from(now.plus(Duration.ofDays(3650)));
            BigInteger serial = new BigInteger(64, new SecureRandom()).abs().add(BigInteger.ONE);
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, serial, notBefore, notAfter, name, pair.getPublic());
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                    new GeneralName(GeneralName.iPAddress, "127.0.0.1"),
                    new GeneralName(GeneralName.dNSName, "localhost")}));
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
            ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate());
            return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
        } catch (org.bouncycastle.operator.OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * Writes a PKCS12 trust store: the authorities the JVM trusts already (the file named by
     * javax.net.ssl.trustStore if set, else the JDK's cacerts) plus the stand-in's certificate;
     * and the certificate alone as PEM next to it (for curl --cacert).
     */
    private File writeTrustStore() throws GeneralSecurityException, IOException {
        String path = System.getProperty(TRUSTSTORE_PROPERTY);
        File file = path != null && !path.isEmpty()
                ? new File(path)
                : new File(System.getProperty("java.io.tmpdir"),
                        "zalritia-backoffice-truststore-" + ProcessHandle.current().pid() + ".p12");
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }

        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        File base = baseTrustStore();
        if (base != null) {
            try {
                KeyStore existing = KeyStore.getInstance(base, baseTrustStorePassword());
                for (Enumeration<String> aliases = existing.aliases(); aliases.hasMoreElements(); ) {
                    String alias = aliases.nextElement();
                    Certificate cert = existing.getCertificate(alias);
                    if (cert != null) {
                        trustStore.setCertificateEntry(alias, cert);
                    }
                }
            } catch (GeneralSecurityException | IOException e) {
                System.err.println("[back-office] autorités de " + base + " non reprises : " + e);
            }
        }
        trustStore.setCertificateEntry(ALIAS + "-" + certificate.getSerialNumber().toString(16), certificate);
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            trustStore.store(out, STORE_PASSWORD.toCharArray());
        }
        Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        File pem = new File(file.getPath().replaceAll("\\.p12$", "") + ".pem");
        Files.write(pem.toPath(), certificatePem().getBytes(StandardCharsets.US_ASCII));
        if (path == null || path.isEmpty()) {
            file.deleteOnExit();
            pem.deleteOnExit();
        }
        return file;
    }

    /**
     * The authorities to keep: the store this JVM trusts now (javax.net.ssl.trustStore; when it is
     * already the stand-in's file, e.g. a stand-in started again by another class loader of this
     * JVM, the earlier certificate stays trusted), else the JDK's cacerts.
     */
    private static File baseTrustStore() {
        String current = System.getProperty("javax.net.ssl.trustStore");
        if (current != null && !current.isEmpty() && new File(current).isFile()) {
            return new File(current);
        }
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        return cacerts.isFile() ? cacerts : null;
    }

    private static char[] baseTrustStorePassword() {
        String current = System.getProperty("javax.net.ssl.trustStorePassword");
        return (current != null ? current : STORE_PASSWORD).toCharArray();
    }

    /** The context the HTTPS servers serve with (the stand-in's key and certificate). */
    public SSLContext serverContext() {
        return serverContext;
    }

    public X509Certificate certificate() {
        return certificate;
    }

    /** The trust store file: the usual authorities plus the stand-in's certificate. */
    public File trustStoreFile() {
        return trustStoreFile;
    }

    /** The certificate alone, PEM encoded. */
    public String certificatePem() {
        try {
            return "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The options that make another JVM trust the stand-in. */
    public String trustStoreOptions() {
        return "-Djavax.net.ssl.trustStore=" + trustStoreFile.getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD
                + " -Djavax.net.ssl.trustStoreType=PKCS12";
    }

    /**
     * Makes this JVM trust the stand-in: javax.net.ssl.trustStore* name the trust store file, so
     * every default TrustManagerFactory made afterwards (OkHttp's, HttpsURLConnection's) holds the
     * usual authorities plus the stand-in's certificate. Call it before the app makes its first
     * HTTPS client.
     */
    public static File installTrust() {
        StandInTls tls = get();
        System.setProperty("javax.net.ssl.trustStore", tls.trustStoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return tls.trustStoreFile;
    }

    /** A trust manager over the trust store file (for a test's own client). */
    public X509TrustManager trustManager() {
        try {
            KeyStore trustStore = KeyStore.getInstance(trustStoreFile, STORE_PASSWORD.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
            throw new IllegalStateException("Pas de X509TrustManager");
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A client context trusting the stand-in (for a test's own client). */
    public SSLContext clientContext() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager()}, new SecureRandom());
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
