/*
 * Prints a device identification slip. The device's toString text is centred, followed by a blank
 * line and the device's identification, encoded as a barcode or as a 300×300 QR bitmap. A cut and
 * an end marker close the job.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.utils.ColLine;

public class DeviceWrapper extends LMBWrapper {

    private WithIdentification device;
    private DeviceIdentification.DeviceIdentificationType identificationType;

    public DeviceWrapper(WithIdentification device, DeviceIdentification.DeviceIdentificationType identificationType) {
        this.device = device;
        this.identificationType = identificationType;
    }

    @Override
    public void initJsonWrapper(Context context) {
        jsonWrapper = new JsonWrapper(0, 0, null);
        jsonWrapper.addLine(new ColLine(device.toString(), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.jumpLine();
        String id = device.getIdentification();
        // The identification type picks the encoding; any type other than CODE_BARRE or QR_CODE
        // prints the label and nothing else.
        if(identificationType == DeviceIdentification.DeviceIdentificationType.CODE_BARRE){
            jsonWrapper.addBarCode(id);
        } else if(identificationType == DeviceIdentification.DeviceIdentificationType.QR_CODE){
            // If createBarCode returns null, addBitmap's catch logs the failure and no entry is
            // added for the code.
            jsonWrapper.addBitmap(BarcodeUtils.createBarCode(id, BarcodeFormat.QR_CODE, 300, 300));
        }
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.DEVICE;
    }

    @Override
    public long getIdObjet() {
        return 0;
    }

}
