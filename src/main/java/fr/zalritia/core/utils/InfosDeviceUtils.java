/*
 * Reads device RAM, battery state and data-partition storage through Android system services and
 * StatFs, and formats byte counts as readable text. Each method queries the system afresh and
 * keeps no state.
 */
package fr.zalritia.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

/**
 * The class to get infos about the device
 *
 */

public class InfosDeviceUtils {

    public static long getTotalRAM(Context context){
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.totalMem;
    }

    public static long getPercentUsedRam(Context context){
        ActivityManager like = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return getPercentUsedRam(like);
    }

    public static long getPercentUsedRam(ActivityManager activityManager){
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Multiplying before dividing keeps the percentage from truncating to zero; with 4000
        // total and 1000 available bytes this gives 3000 * 100 / 4000 = 75, and integer division
        // drops any fraction.
        return ((memoryInfo.totalMem - memoryInfo.availMem) * 100) / memoryInfo.totalMem;
    }

    /**
     * Measures this process's Java heap through Runtime rather than device RAM, truncated to whole
     * mebibytes.
     */
    public static long getUsedRamByRC(){
        Runtime r = Runtime.getRuntime();
        long total = r.totalMemory();
        long free = r.freeMemory();
        return  (total - free)  / (1024 * 1024);
    }

    public static long getUsedRamInMO(Context context){
        return getUsedRam(context) / (1024 * 1024);
    }

    public static long getUsedRam(Context context){
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.totalMem - mi.availMem;
    }

    public static int getPercentBatterieLevel(Context context){
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static boolean isBatterieCharging(Context context){
        // Registering a null receiver returns the last sticky battery broadcast without
        // registering anything; -1 stands for an absent status, and a full battery counts as
        // charging.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL);
    }

    /**
     * Sizes are in bytes for the partition holding the data directory; busyMemory below is this
     * total minus the blocks available to the app.
     */
    public static long totalMemory() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        return (statFs.getBlockCountLong() * statFs.getBlockSizeLong());
    }

    public static long freeMemory() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    public static long busyMemory(){
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        return (statFs.getBlockCountLong() * statFs.getBlockSizeLong()) - (statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
    }

    public static String floatForm (double d)
    {
        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 2.50 prints
        // as 2.5; the decimal separator follows the default locale.
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Units step by 1024, so 1536 gives 1536 / 1024 = 1.5 and the text "1.5 Kb"; Eb is 2^60, which
     * still fits in a long, and a negative size falls into the byte case.
     */
    public static String bytesToHuman (long size)
    {
        long Kb = 1  * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        if (size <  Kb)                 return floatForm(        size     ) + " byte";
        if (size >= Kb && size < Mb)    return floatForm((double)size / Kb) + " Kb";
        if (size >= Mb && size < Gb)    return floatForm((double)size / Mb) + " Mb";
        if (size >= Gb && size < Tb)    return floatForm((double)size / Gb) + " Gb";
        if (size >= Tb && size < Pb)    return floatForm((double)size / Tb) + " Tb";
        if (size >= Pb && size < Eb)    return floatForm((double)size / Pb) + " Pb";
        if (size >= Eb)                 return floatForm((double)size / Eb) + " Eb";

        return "???";
    }
}
