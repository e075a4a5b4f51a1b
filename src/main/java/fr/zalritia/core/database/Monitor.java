/*
 * Keeps per-query counters in two rings, 3600 per-second slots and 60 per-minute slots, looked up
 * by SQL string through a static map. The slot cursors are static, so all Monitor instances share
 * them. update() copies the current second's count into nbLastSec and resets that slot.
 */
package fr.zalritia.core.database;

import java.util.HashMap;
import java.util.Timer;

public class Monitor {
    public static Monitor get(String sql) {
        return monitors.get(sql);
    }

    public static void increment(String sql) {
    }

    /**
     * Keyed by SQL text; get returns null for any string without an entry.
     */
    private static HashMap<String, Monitor> monitors = new HashMap<>();

    public int nbLastSec = 0;
    public int nbLastMin = 0;

    private int[] nbSec;
    private int[] nbMin;
    private Monitor() {

        nbSec = new int[3600];
        for (int i = 0; i < nbSec.length; i++) {
            nbSec[i] = 0;
        }

        nbMin = new int[60];
        for (int i = 0; i < nbMin.length; i++) {
            nbMin[i] = 0;
        }
    }

    /**
     * Static, so every monitor reads and writes the same slot positions.
     */
    private static int indexSec = 0;
    private static int indexMin = 0;

    private static Timer timer;


    private void increment() {
        nbSec[indexSec]++;
        nbMin[indexMin]++;
    }

    private void update() {
        nbLastSec = nbSec[indexSec];
        nbSec[indexSec] = 0;

        if (indexSec % 60 == 0) { // 60 ticks de secondes donc on converti en minute
            nbLastMin = nbSec[indexMin];
            nbMin[indexMin] = 0;
        }
    }

    private static int getIndexMin(int sec) {
        // Wraps an index by one period only: -1 gives 59 and 61 gives 1.
        if (sec < 0) return sec + 60;
        else return sec >= 60 ? sec - 60 : sec;
    }

    private static int getIndexSec(int sec) {
        // Same single wrap over 3600 slots: -1 gives 3599 and 3601 gives 1.
        if (sec < 0) return sec + 3600;
        else return sec >= 3600 ? sec - 3600 : sec;
    }
}
