/*
 * Encodes a string as a 400-pixel text QR code bitmap; when the encoder throws WriterException it
 * logs a warning and returns null, so callers must handle a null bitmap.
 */
package fr.zalritia.core.utils;

import android.graphics.Bitmap;

import androidmads.library.qrgenearator.QRGEncoder;

import com.google.zxing.WriterException;

import fr.zalritia.core.logger.Log_Dev;

public class QRCodeUtils {

    public static Bitmap generateQrCode(String code) {
        QRGEncoder qrgEncoder = new QRGEncoder(code, null, "TEXT_TYPE", 400);
        try {
            return qrgEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            Log_Dev.general.w(QRCodeUtils.class, "generateQrCode", "Impossible de générer le QRCode du code " +
                    code + " : " + e.getMessage());
            return null;
        }
    }
}
