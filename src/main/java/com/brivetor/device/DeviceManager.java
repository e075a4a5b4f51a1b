package com.brivetor.device;

import android.content.Context;
import android.os.Build;

import com.brivetor.device.enums.EloPlatform;
import com.brivetor.device.exceptions.UnsupportedEloPlatform;
import com.brivetor.device.peripherals.BarCodeReader;

import java.util.Locale;

/**
 * Entry point of the Elo device SDK for one platform. getInstance refuses a platform that is not
 * the one this device is (as read from its build model), so code written for one platform does not
 * drive another's peripherals.
 */
public class DeviceManager {

    private static DeviceManager instance = null;

    private final EloPlatform platform;
    private final Context context;
    private BarCodeReader barCodeReader = null;

    private DeviceManager(EloPlatform platform, Context context) {
        this.platform = platform;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Gets the manager of the given platform.
     *
     * @param platform the platform the caller is written for
     * @param context  a context
     * @return the manager
     * @throws UnsupportedEloPlatform when this device is not an Elo device of that platform
     */
    public static synchronized DeviceManager getInstance(EloPlatform platform, Context context)
            throws UnsupportedEloPlatform {
        ProductInfo info = getPlatformInfo();
        if (info == null) {
            throw new UnsupportedEloPlatform("Not an Elo device: " + Build.MODEL, platform);
        }
        if (info.eloPlatform != platform) {
            throw new UnsupportedEloPlatform("This device is " + info.eloPlatform + ", not " + platform, platform);
        }
        if (instance == null || instance.platform != platform) {
            instance = new DeviceManager(platform, context);
        }
        return instance;
    }

    /**
     * Reads the platform from the build model ("Elo-PP-15", "15in-I-Series-4", ...).
     *
     * @return the platform information, or null when this is not an Elo device
     */
    public static ProductInfo getPlatformInfo() {
        String model = (Build.MODEL == null) ? "" : Build.MODEL;
        String manufacturer = (Build.MANUFACTURER == null) ? "" : Build.MANUFACTURER;
        String m = model.toLowerCase(Locale.ROOT);
        boolean elo = m.startsWith("elo") || manufacturer.toLowerCase(Locale.ROOT).contains("elo");
        EloPlatform platform;
        if (m.contains("i-series")) {
            platform = (m.contains("i-series-1") || m.endsWith("i-series")) ? EloPlatform.I_SERIES_1 : EloPlatform.I_SERIES_2;
        } else if (m.contains("paypoint-refresh") || m.contains("pp-r")) {
            platform = EloPlatform.PAYPOINT_REFRESH;
        } else if (m.contains("pp-15") || m.contains("paypoint-plus") || m.contains("pp2") || m.contains("pp-2")) {
            platform = EloPlatform.PAYPOINT_2;
        } else if (m.contains("paypoint") || m.contains("pp-1")) {
            platform = EloPlatform.PAYPOINT_1;
        } else if (m.contains("m50") || m.contains("m60") || m.contains("aecm")) {
            platform = EloPlatform.AECM;
        } else if (elo) {
            platform = EloPlatform.PUCK;
        } else {
            return null;
        }
        return new ProductInfo(platform, model);
    }

    /**
     * Gets the barcode reader of this platform: the Honeywell USB reader on PayPoint 2 and the
     * i-Series, the platform reader on PayPoint 1 and its refresh.
     *
     * @return the barcode reader, or null on a platform without one
     */
    public synchronized BarCodeReader getBarCodeReader() {
        if (barCodeReader == null) {
            switch (platform) {
                case PAYPOINT_2:
                    barCodeReader = new com.brivetor.device.paypoint2_0.BarCodeReaderImpl(context);
                    break;
                case I_SERIES_1:
                case I_SERIES_2:
                    barCodeReader = new com.brivetor.device.iseries.BarCodeReaderHoneywellImpl(context);
                    break;
                case PAYPOINT_1:
                case PAYPOINT_REFRESH:
                    barCodeReader = new com.brivetor.device.paypointRefresh.BarCodeReaderImpl(context);
                    break;
                default:
                    return null;
            }
        }
        return barCodeReader;
    }
}
