/*
 * Gathers a one-time snapshot of the device: build fields, RAM, battery, charging state, and
 * whether the processor and the running app are 64-bit. `start` runs synchronously on the caller's
 * thread. It builds a console text and a CSV block from the same helpers, then sets progress to 1
 * and finishes. It takes no parameters.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.content.Context;
import android.os.Build;

import fr.zalritia.core.utils.InfosDeviceUtils;

import java.util.Objects;

public class RapportInfoDevice extends RapportPerformance {
    private Context context;

    public RapportInfoDevice(Context context) {
        this.context = context;
    }

    @Override
    public String getCsvVide() {
        // Starts with a newline and uses the same keys as the CSV built in `start`, with zero
        // values.
        return  "\nConstructeur;0\n" +
                "Modele;0\n" +
                "Version Android;0\n" +
                "Memoire vive (Mb);0\n" +
                "Pourcentage de memoire vive utilisee;0\n" +
                "Pourcentage de batterie;0\n" +
                "Appareil en charge;0\n" +
                "Processeur de l'appareil;0\n" +
                "Application;0\n";
    }

    @Override
    public void start() {
        // The console text holds more build fields than the CSV, such as manufacturer, device,
        // product and fingerprint.
        String consoleDisp = "";
        consoleDisp += "Constructeur : " + Build.BRAND + "\n";
        consoleDisp += "Constructeur 2 : " + Build.MANUFACTURER + "\n";
        consoleDisp += "Modèle : " + Build.MODEL + "\n";
        consoleDisp += "Device : " + Build.DEVICE + "\n";
        consoleDisp += "Produit : " + Build.PRODUCT + "\n";
        consoleDisp += "Version Android : " + Build.VERSION.RELEASE + "\n";
        consoleDisp += "Numéro de série : " + Build.FINGERPRINT + "\n";

        // Divided by 1024 * 1024 to match the Mb unit in the label.
        consoleDisp += "Mémoire vive : " + InfosDeviceUtils.getTotalRAM(context) / (1024 * 1024) + "Mb\n";
        consoleDisp += "Pourcentage de mémoire vive utilisée : " + InfosDeviceUtils.getPercentUsedRam(context) + "\n";
        consoleDisp += "Pourcentage de batterie : " + InfosDeviceUtils.getPercentBatterieLevel(context) + "%\n";
        // No trailing newline here; the next appended line starts with "\n" instead.
        consoleDisp += "Appareil en charge : " + (InfosDeviceUtils.isBatterieCharging(context) ? "Oui" : "Non");

        // The device processor counts as 64-bit when the build lists at least one 64-bit ABI.
        boolean is64BitsProcesseur = Build.SUPPORTED_64_BIT_ABIS.length > 0;

        consoleDisp += "\nProcesseur de l'appareil : " + get64BitString(is64BitsProcesseur);

        // Unlike the processor check, this reads the architecture of the running VM, so a 32-bit
        // app on a 64-bit device reports 32 bits. `requireNonNull` throws if `os.arch` is absent.
        boolean is64Bits = Objects.requireNonNull(System.getProperty("os.arch")).contains("64");

        consoleDisp += "\nApplication : " + get64BitString(is64Bits);

        String infoDeviceString = "";
        infoDeviceString += "\nConstructeur;"+Build.BRAND;
        infoDeviceString += "\nModele;"+Build.MODEL;
        infoDeviceString += "\nVersion Android;"+Build.VERSION.RELEASE;
        // The helpers are called again rather than reused, so battery and RAM figures can differ
        // slightly from the console ones read just before.
        infoDeviceString += "\nMemoire vive (Mb);"+(InfosDeviceUtils.getTotalRAM(context) / (1024 * 1024));
        infoDeviceString += "\nPourcentage de memoire vive utilisee;"+InfosDeviceUtils.getPercentUsedRam(context);
        infoDeviceString += "\nPourcentage de batterie;"+InfosDeviceUtils.getPercentBatterieLevel(context);
        infoDeviceString += "\nAppareil en charge;"+(InfosDeviceUtils.isBatterieCharging(context) ? "Oui" : "Non");
        infoDeviceString += "\nProcesseur de l'appareil;"+get64BitString(is64BitsProcesseur);
        infoDeviceString += "\nApplication;"+get64BitString(is64Bits);
        infoDeviceString += "\n";

        onRapportChangeListener.onChange(consoleDisp);
        onRapportChangeListener.onChangeCsv(infoDeviceString);
        // The whole report is computed before this point, so progress jumps straight to complete.
        onRapportChangeListener.onMajProgression(1);

        onRapportChangeListener.onFinish();
    }

    private String get64BitString(boolean is64Bits){
        return is64Bits ? "64 bits" : "32 bits";
    }

    @Override
    public String getTitle() {
        return "Information de l'appareil\n";
    }

    @Override
    public RapportPerformance setParam(Object... param) {
        // This report takes no parameters, so all arguments are ignored.
        return this;
    }


}
