package fr.zalritia.core.auth;

import fr.zalritia.core.logger.Log_Dev;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Empreintes utilisées pour signer les requêtes et les archives : hexadécimal en minuscules.
 */
public class EncodeUtils {

    private EncodeUtils() {
    }

    /**
     * MD5 du texte (UTF-8) ; null est traité comme une chaîne vide.
     */
    public static String inMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            Log_Dev.general.e(EncodeUtils.class, "inMD5", e);
            return "";
        }
    }

    /**
     * SHA-256 du contenu du fichier ; null si le fichier ne peut pas être lu.
     */
    public static String inSHA2(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            Log_Dev.general.e(EncodeUtils.class, "inSHA2", e);
            return null;
        }
    }

    private static String toHex(byte[] hash) {
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
