/*
 * Keeps one RSA key pair in a key store obtained from DeviceModel, stored under a single alias
 * together with a self-signed certificate. loadOrCreateKeys is the entry point for the signing
 * methods. It returns the stored private key, or creates a 2048-bit pair with a one-year
 * certificate, saves the store and posts the Base64 public key to the server through
 * LMBPublicKeyTask. Text and files are signed with SHA256WithRSA and returned as URL-safe Base64.
 * verifySignature checks a signature against the public key in the stored certificate. Failures
 * are logged and returned as null, "" or false rather than thrown.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import android.os.Build;
import android.util.Base64;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.auth.AccountMethods;
import fr.zalritia.core.auth.EncodeUtils;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v1CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONObject;

public class SignatureUtils {
    /**
     * Used both for content signatures and for self-signing the certificate, so both share one
     * algorithm.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA256WithRSA";
    /**
     * Applied only on devices below Android P; newer versions let the converter and signer builder
     * pick their provider.
     */
    private static final String PROVIDER_NAME = "BC";
    private static final String TAG = "SignatureUtils";
    /**
     * Both the private key entry and its certificate chain live under this alias, and every lookup
     * in this class uses it.
     */
    private static final String NF_ALIAS = "NF";
    private static final String CERT_NAME = "Certification pour signatures NF525";

    /**
     * Returns null when the key store itself cannot be opened. In that case nothing is generated
     * and nothing is uploaded.
     */
    public static PrivateKey loadOrCreateKeys() {
        try {
            KeyStore keyStore = initKeyStore();
            PrivateKey privateKey = loadPrivateKeyFromKeyStore(keyStore);
            // loadPrivateKeyFromKeyStore also returns null on any read error, so such an error is
            // treated like a missing key and a new pair replaces the entry.
            if (privateKey == null) {
                privateKey = generateKeysAndSaveInKeyStore(keyStore);

                // The public key is read back from the stored certificate, so this must run after
                // generateKeysAndSaveInKeyStore has written the entry.
                String publicKeyStr = getFormattedPublicKey(Base64.DEFAULT);
                // No listener is given. On success the task sets NF_PUBKEY_SENT; on failure it
                // only logs, and a later call will not retry because the key now exists.
                new LMBPublicKeyTask(publicKeyStr).execute();
            }
            return privateKey;
        } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
            LMBLog.exception(TAG, "KEY_GEN_EXCEPTION : Failed generating keys : " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Nothing is cached: each caller gets the key store again from DeviceModel.
     */
    private static KeyStore initKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        return DeviceModel.get().initKeyStore();
    }

    public static X509Certificate getCertificateNF() {
        try {
            KeyStore keyStore = initKeyStore();
            return (X509Certificate) keyStore.getCertificate(NF_ALIAS);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            LMBLog.exception(TAG, "Certificate not found : " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Encodes the DER bytes of the certificate's public key with the given Base64 flags. Returns
     * "" when no certificate is stored or it cannot be read.
     */
    public static String getFormattedPublicKey(int flags) {
        X509Certificate certif = getCertificateNF();
        if (certif != null) {
            return Base64.encodeToString(certif.getPublicKey().getEncoded(), flags);
        }
        return "";
    }

    /**
     * Returns the first four characters of the same Base64 string that getFormattedPublicKey
     * produces with the same flags.
     */
    public static String getShortFormattedPublicKey(int flags) {
        X509Certificate certif = getCertificateNF();
        if (certif != null) {
            return Base64.encodeToString(certif.getPublicKey().getEncoded(), flags).substring(0, 4);
        }
        return "";
    }

    /**
     * The null password matches the null used by setKeyEntry in generateKeysAndSaveInKeyStore.
     */
    private static PrivateKey loadPrivateKeyFromKeyStore(KeyStore keyStore) {
        try {
            return (PrivateKey) keyStore.getKey(NF_ALIAS, null);
        } catch (Exception e) {
            LMBLog.exception(TAG, "PKey not found : " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * KeyStore.getCertificate returns null for an unknown alias. The resulting
     * NullPointerException is not caught here; verifySignature's catch-all turns it into false.
     */
    private static PublicKey loadPublicKeyFromKeyStore(KeyStore keyStore) {
        try {
            return keyStore.getCertificate(NF_ALIAS).getPublicKey();
        } catch (KeyStoreException e) {
            LMBLog.exception(TAG, "PubKey not found : " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Builds a single-element chain holding the self-signed certificate, stores it with the
     * private key under NF_ALIAS, and then persists the store through DeviceModel. Returns null if
     * any of these steps throws.
     */
    private static PrivateKey generateKeysAndSaveInKeyStore(KeyStore keyStore) {
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(2048, new SecureRandom());

            KeyPair keyPair = keyGen.genKeyPair();

            PrivateKey pk = keyPair.getPrivate();
            X509Certificate cert = generateCertificate(keyPair);

            Certificate[] certificateChain = new Certificate[1];
            certificateChain[0] = cert;

            keyStore.setKeyEntry(NF_ALIAS, pk, null, certificateChain);
            DeviceModel.get().saveKeyStore(keyStore);
            return pk;
        } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException | IOException e) {
            LMBLog.exception(TAG, "Error generating keys : " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Every space is replaced by "_" before signing, so "12,50 EUR" is signed as "12,50_EUR".
     * verifySignature applies the same replacement, and the two must stay in step.
     */
    public static String signerContenu(String contenu) {
        // This runs outside the try, so a null contenu throws here instead of returning null.
        contenu = contenu.replaceAll(" ", "_");
        try {
            // getBytes uses the platform default charset, as does verifySignature, so both sides
            // encode the text the same way.
            byte[] data = contenu.getBytes();
            // Keys are loaded on every call, so the first signature on a device may also generate
            // the pair and start the upload.
            PrivateKey privateKey = loadOrCreateKeys();

            Signature signer = Signature.getInstance(SIGNATURE_ALGORITHM);
            signer.initSign(privateKey, new SecureRandom());
            signer.update(data);

            byte[] signature = signer.sign();
            return Base64.encodeToString(signature, Base64.URL_SAFE);
        } catch (SignatureException | InvalidKeyException | NoSuchAlgorithmException | NullPointerException e) {
            LMBLog.exception(TAG, "Failed signing data : " + e.getMessage(), e);
        }
        return null;
    }


    /**
     * Signs the raw file bytes without any space replacement. The result is URL-safe Base64, or
     * null on any failure, including a missing file.
     */
    public static String signerContenu(File contenu) {
        try {
            PrivateKey privateKey = loadOrCreateKeys();

            Signature signer = Signature.getInstance(SIGNATURE_ALGORITHM);
            signer.initSign(privateKey, new SecureRandom());

            FileInputStream fis = new FileInputStream(contenu);
            BufferedInputStream bis = new BufferedInputStream(fis);

            byte[] bytes = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop. Only len bytes are passed each
            // time, so a 2500-byte file is fed as 1024, 1024 and 452 bytes.
            while ((len=bis.read(bytes))>=0)
                signer.update(bytes, 0, len);
            bis.close();

            byte[] signature = signer.sign();
            return Base64.encodeToString(signature, Base64.URL_SAFE);
        } catch (SignatureException | InvalidKeyException | NoSuchAlgorithmException | NullPointerException | IOException e) {
            LMBLog.exception(TAG, "Failed signing data : " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * The file is reduced to its SHA-2 text by EncodeUtils.inSHA2, and that text is signed by
     * signerContenu(String). The result is therefore a signature over the hash string, including
     * its space replacement, not over the file bytes.
     */
    public static String signerHashContenu(File contenu) {
        try {
            PrivateKey privateKey = loadOrCreateKeys();

            Signature signer = Signature.getInstance(SIGNATURE_ALGORITHM);
            signer.initSign(privateKey, new SecureRandom());

            String hashPDF = EncodeUtils.inSHA2(contenu);
            return signerContenu(hashPDF);

        } catch (InvalidKeyException | NoSuchAlgorithmException | NullPointerException e) {
            LMBLog.exception(TAG, "Failed signing data : " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns true only when the signature decodes as URL-safe Base64 and verifies against the
     * stored certificate's public key. A malformed signature, a missing key or any other exception
     * gives false.
     */
    public static boolean verifySignature(String contenu, String signature) {
        contenu = contenu.replaceAll(" ", "_");
        try {
            byte[] data = contenu.getBytes();
            byte[] sig = Base64.decode(signature, Base64.URL_SAFE);
            KeyStore keyStore = initKeyStore();

            PublicKey pubKey = loadPublicKeyFromKeyStore(keyStore);

            Signature sign = Signature.getInstance(SIGNATURE_ALGORITHM);
            sign.initVerify(pubKey);
            sign.update(data);

            return sign.verify(sig);
        } catch (Exception e) {
            LMBLog.exception(TAG, "Failed verifying data : " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Builds the certificate's subject and issuer name from the active profile's label, city and
     * country. Each value is escaped so that commas or equals signs in profile data do not split
     * or add attributes.
     */
    private static String getX500Name(){
        RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();

        String name = "CN=" + CERT_NAME +
                ", O=" + escapeRdnValue(profile.getDisplayableLabel()) +
                ", L=" + escapeRdnValue(profile.getCity()) +
                ", C=" + escapeRdnValue(profile.getCountry())
                ;

        return name;
    }

    /**
     * String.valueOf turns a null value into the text "null". Each special character gets a
     * backslash in front, so "A,B" becomes "A\,B".
     */
    private static String escapeRdnValue(Object value) {
        String str = String.valueOf(value);
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            if ("\\,=+<>#;\"".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Generates a self-signed certificate, valid for one year, for the given key pair.
     */
    private static X509Certificate generateCertificate(KeyPair kp) {
        // Validity runs from now to the same instant one year later; Calendar.add handles month
        // lengths and leap days.
        Calendar gc = Calendar.getInstance();
        gc.setTimeInMillis(System.currentTimeMillis());
        Date start = gc.getTime();
        gc.add(Calendar.YEAR, 1);
        Date end = gc.getTime();

        // The same name is passed as issuer and subject below, which makes the certificate
        // self-signed.
        X500Name dnName = new X500Name(getX500Name());
        BigInteger certSerialNumber = BigInteger.valueOf(new Random().nextInt());

        PublicKey pub = kp.getPublic();
        X509Certificate cert = null;
        try {
            SubjectPublicKeyInfo subPubKeyInfo = createSubjectKeyInfo(pub);

            // A version 1 certificate carries no extensions; it is signed with the pair's own
            // private key.
            X509v1CertificateBuilder builder = new X509v1CertificateBuilder(dnName, certSerialNumber, start, end, dnName,
                    subPubKeyInfo);
            cert = signCertificate(builder, kp.getPrivate());
            // cert is already assigned when these checks run, so a failing check is logged and the
            // certificate is still returned. A null from signCertificate skips the checks and is
            // returned as is.
            if (cert != null) {
                cert.checkValidity(new Date());
                cert.verify(pub);
                cert.getSignature();
            }
        } catch (IOException | OperatorCreationException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException | SignatureException | InvalidKeyException e) {
            LMBLog.exception(TAG, "Failed generating certificate : " + e.getMessage(), e);
        }
        return cert;
    }

    /**
     * Re-parses the key's encoded form as an ASN.1 sequence to get the structure the BouncyCastle
     * builder expects. The finally block closes the stream on every path.
     */
    private static SubjectPublicKeyInfo createSubjectKeyInfo(Key key) throws IOException {
        ASN1InputStream is1 = null;
        try {
            is1 = new ASN1InputStream(new ByteArrayInputStream(key.getEncoded()));
            ASN1Sequence seq = (ASN1Sequence) is1.readObject();
            return SubjectPublicKeyInfo.getInstance(seq);
        } finally {
            IOUtils.closeQuietly(is1);
        }
    }

    private static X509Certificate signCertificate(X509v1CertificateBuilder certificateBuilder, PrivateKey privateKey)
            throws OperatorCreationException, CertificateException {
        try {
            // Below API 28, both the signer and the converter are pinned to the BC provider; from
            // Android P on, no provider is named.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).setProvider(PROVIDER_NAME).build(privateKey);
                CertificateFactory.getInstance("X.509");
                return new JcaX509CertificateConverter().setProvider(PROVIDER_NAME).getCertificate(certificateBuilder.build(signer));
            }else{
                ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(privateKey);
                CertificateFactory.getInstance("X.509");
                return new JcaX509CertificateConverter().getCertificate(certificateBuilder.build(signer));
            }
        } catch (OperatorCreationException e) {
            LMBLog.exception(TAG, "Failed signing certificate : " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Sends a public key string to the NF_KEY API. The optional listener and the credentials fall
     * back to stored values when they are null.
     */
    public static class LMBPublicKeyTask{
        private static final String DATA = "data";
        private String keyNF;
        private NFKeyListener nfKeyListener;
        private String email;
        private String mdp;

        public interface NFKeyListener{
            void onMessageSucceed();
            void onMessageFailed();
        }

        /**
         * Success records NF_PUBKEY_SENT = true in MappingManager before notifying the listener;
         * failure only logs and notifies.
         */
        private httpResponseListenerNew responseListener = new httpResponseListenerNew() {
            @Override
            public void onFailed(int responseCode, String errorMessage) {
                LMBLog.e(getClass().getSimpleName(), "Send nf key failed");
                if(nfKeyListener != null){
                    nfKeyListener.onMessageFailed();
                }
            }

            @Override
            public void onSuccess(HttpResponseNew result) {
                MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.NF_PUBKEY_SENT, true);
                LMBLog.d(getClass().getSimpleName(), "Send nf key success");
                if(nfKeyListener != null){
                    nfKeyListener.onMessageSucceed();
                }
            }
        };

        /**
         * With no listener and no credentials, execute uses the stored client email and stored
         * password value.
         */
        public LMBPublicKeyTask(String keyNF){
            this(keyNF, null, null, null);
        }

        public LMBPublicKeyTask(String keyNF, NFKeyListener nfKeyListener, String email, String mdp){
            this.keyNF = keyNF;
            this.nfKeyListener = nfKeyListener;
            this.email = email;
            this.mdp = mdp;
        }

        /**
         * An explicit password is passed through EncodeUtils.inMD5 before use, while the stored
         * fallback is used unchanged. The local mdp shadows the field.
         */
        public void execute() {
            String emailClient = email != null ? email : (String) MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT);
            String mdp = this.mdp != null ? EncodeUtils.inMD5(this.mdp) : (String) MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_MD5_MDP_CLIENT);

            // The JSON body comes from AccountMethods.generateJSONPostKeyNF. The POST result
            // arrives asynchronously through responseListener.
            JSONObject params = AccountMethods.generateJSONPostKeyNF(keyNF);
            new RCHttpRequestNew(ApiUtil.APIs.NF_KEY.toString(), emailClient, mdp, responseListener).executePost(params.toString());
        }
    }
}
