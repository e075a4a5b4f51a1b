/*
 * Detects the device maker and model from Android build properties and, at start-up, sets up
 * built-in peripherals on recognised hardware. PAX detection is delegated to PAXHolder, while
 * Sunmi and HP are matched against Build.BRAND. initModelDevices acts only on Sunmi devices, where
 * it starts a printer search.
 */
package fr.zalritia.core.peripherique;

import android.content.Context;
import android.os.Build;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.tpe.pax.PAXHolder;

public class PeripheriquesDeviceInitialisor {

    public static boolean isPAX(){
        return PAXHolder.getINSTANCE().isPAX();
    }

    public static boolean isSunmi(){
        return checkBrand(Fabricants.SUNMI);
    }

    public static boolean isHP(){
        return checkBrand(Fabricants.HP);
    }

    public static boolean checkBrand(Fabricants fabricant){
        // The brand is upper-cased before being compared with the enum name, so "sunmi" and
        // "Sunmi" both match SUNMI.
        return Build.BRAND.toUpperCase().equals(fabricant.name());
    }

    public static boolean isAlbert() {
        // Matches any model name containing "albert" in any letter case.
        return Build.MODEL.toLowerCase().contains("albert");
    }

    public static void initModelDevices(Context context){
        Log_Dev.general.i(PeripheriquesDeviceInitialisor.class, "initModelDevices");
        if(isSunmi()){
            addSunmiPerifs(context);
        }
    }

    private static void addSunmiPerifs(Context context) {
        // The listener ignores every printer it is told about and supplies an empty string as its
        // search parameters.
        new LMBSunmiPrinter.SunmiPrinterUtils().searchDevices(context, new LMBPrinterUtils.DeviceSearchListener() {
            @Override
            public void onDeviceFound(LMBAbstractPrinter printer) {
            }

            @Override
            public Object getParams() {
                return "";
            }
        });
    }

    public enum Fabricants{
        SUNMI,
        PAX,
        HP
    }
}
