/*
 * Prints an object's label, then its identification, and closes with a cut and an end marker. The
 * identification is a 400×400 QR bitmap when the object asks for a QR code and a barcode
 * otherwise.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.utils.ColLine;

public class IdentificationWrapper extends LMBWrapper {

    private WithIdentification withIdentification;

    public IdentificationWrapper(WithIdentification withIdentification) {
        this.withIdentification = withIdentification;
    }

    @Override
    public void initJsonWrapper(Context context) {
        jsonWrapper = new JsonWrapper(0, 0, null);

        jsonWrapper.addLine(new ColLine(withIdentification.getLabel()));
        jsonWrapper.jumpLine();

        switch (withIdentification.getIdentificationType()){
            case QR_CODE:
                Bitmap bitmap = BarcodeUtils.createBarCode(withIdentification.getIdentification(),BarcodeFormat.QR_CODE, 400, 400);
                // A null bitmap from createBarCode falls back to the barcode form, so the
                // identification is still printed.
                if(bitmap != null) {
                    jsonWrapper.addBitmap(bitmap);
                } else {
                    jsonWrapper.addBarCode(withIdentification.getIdentification());
                }
                break;
            case CODE_BARRE:
            // CODE_BARRE shares the default branch, so any unlisted type also prints a barcode.
            default:
                jsonWrapper.addBarCode(withIdentification.getIdentification());
                break;
        }
        jsonWrapper.addCut();
        jsonWrapper.end();
    }


    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.COUPON;
    }

    @Override
    public long getIdObjet() {
        return 0;
    }
}
