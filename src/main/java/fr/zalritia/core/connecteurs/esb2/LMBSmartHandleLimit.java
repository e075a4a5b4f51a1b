/*
 * Derives a batch-size limit from the host's total memory and the maximum frequency of the first
 * CPU core. The single, lazily created instance reads both values once, in its constructor, from
 * Linux system files, and falls back to defaults when a read fails. Each value picks one of five
 * multipliers by comparing it against the same step thresholds. The two multipliers are multiplied
 * together, and getLimit scales STANDARD_LIMIT by the product.
 */
package fr.zalritia.core.connecteurs.esb2;

import fr.zalritia.core.logger.Log_Dev;

import java.io.IOException;
import java.io.RandomAccessFile;

public class LMBSmartHandleLimit {
    private static LMBSmartHandleLimit SINGLETON;

    /**
     * Fallbacks used when a read fails; both are below LOW_STEP, so with both defaults multi is
     * 0.75 × 0.75 = 0.5625 and getLimit returns 562.
     */
    private static final int DEFAULT_RAM = 500000;
    /**
     * Upper bounds of the first four multiplier bands, shared by the memory and CPU checks; a
     * value equal to a step falls into the next band.
     */
    private static final int LOW_STEP = 1500000;
    private static final int MEDIUM_STEP = 2500000;
    private static final int HIGH_STEP = 3500000;
    private static final int HUGE_STEP = 4500000;
    private static final int DEFAULT_CPU = 500000;

    private int total_ram = DEFAULT_RAM;
    private int total_cpu = DEFAULT_CPU;

    private float multi = 1f;
    private static final float LOW_MULTI = 0.75f;
    private static final float MEDIUM_MULTI = 1f;
    private static final float HIGH_MULTI = 1.25f;
    private static final float HUGE_MULTI = 1.5f;
    private static final float AWESOME_MULTI = 1.75f;

    private static final int STANDARD_LIMIT = 1000;


    private LMBSmartHandleLimit() {
        this.total_ram = readTotalRam();
        this.total_cpu = readTotalCpu();

        // Example: memory of 2,000,000 lies in [1,500,000, 2,500,000) and keeps 1.0, and CPU of
        // 4,000,000 lies in [3,500,000, 4,500,000) and gives 1.5, so multi is 1.5 and the limit is
        // 1500.
        if (total_ram < LOW_STEP) {
            multi *= LOW_MULTI;
        }
        else if (total_ram < MEDIUM_STEP) {
            multi *= MEDIUM_MULTI;
        }
        else if (total_ram < HIGH_STEP) {
            multi *= HIGH_MULTI;
        }
        else if (total_ram < HUGE_STEP){
            multi *= HUGE_MULTI;
        }
        else {
            multi *= AWESOME_MULTI;
        }

        if (total_cpu < LOW_STEP) {
            multi *= LOW_MULTI;
        }
        else if (total_cpu < MEDIUM_STEP) {
            multi *= MEDIUM_MULTI;
        }
        else if (total_cpu < HIGH_STEP) {
            multi *= HIGH_MULTI;
        }
        else if (total_cpu < HUGE_STEP){
            multi *= HUGE_MULTI;
        }
        else {
            multi *= AWESOME_MULTI;
        }
    }

    public float getMulti(){
        return multi;
    }

    public int getLimit(){
        // The cast truncates; the product ranges from 0.5625 to 3.0625, giving limits from 562 to
        // 3062.
        return (int) (multi * STANDARD_LIMIT);
    }



    public static LMBSmartHandleLimit getInstance(){
        if(SINGLETON == null){ SINGLETON = new LMBSmartHandleLimit();}
        return SINGLETON;
    }


    private static synchronized int readTotalRam() {
        RandomAccessFile reader = null;
        String load = null;
        int totRam = DEFAULT_RAM;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");

            // Only the first line is read, for example "MemTotal:   8000000 kB", which is cut at "
            // kB"; the last space-separated token, "8000000", is then parsed.
            load = reader.readLine();
            String[] toks = load.split(" kB"); // split on kB
            String[] parts = toks[0].split(" ");

            String totalRam = parts[parts.length-1];
            totRam = Integer.parseInt(totalRam);
        } catch (IOException ex) {
            Log_Dev.general.e(LMBSmartHandleLimit.class, "readTotalRam", "error reading /proc/meminfo", ex);
        } finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    Log_Dev.general.i(LMBSmartHandleLimit.class, "readTotalRam", "error trying to close file reader");
                }
            }
        }

        Log_Dev.general.i(LMBSmartHandleLimit.class, "readTotalRam", "ram value returned is "+totRam);


        return totRam;
    }



    private static synchronized int readTotalCpu() {
        RandomAccessFile reader = null;
        String load = null;
        int maxFreq = DEFAULT_CPU;
        try {
            // The value stays DEFAULT_CPU when the file is missing or its first line is not an
            // integer, because every exception is swallowed here.
            reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            load = reader.readLine();
            maxFreq = Integer.parseInt(load);
        } catch (Exception ex) {
            // keep the default value
        } finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    Log_Dev.general.e(LMBSmartHandleLimit.class, "readTotalCpu", "error trying to close file reader");
                }
            }
        }

        Log_Dev.general.i(LMBSmartHandleLimit.class, "readTotalCpu", "cpu value returned is " + maxFreq);


        return maxFreq;
    }

}
