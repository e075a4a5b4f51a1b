package fr.zalritia.core.printer.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * Numbered semaphores to wait for a printer event: {@link #semaphoreStart(int)} arms the
 * semaphore before the request, {@link #semaphoreWait(int)} blocks until the event callback calls
 * {@link #semaphoreSignal(int)}. A signal on a semaphore never started does nothing.
 */
public class ESemaphore {

    private static final Map<Integer, Semaphore> SEMAPHORES = new ConcurrentHashMap<>();

    /**
     * Arms the semaphore with no permit, forgetting the signals of an earlier use.
     */
    public static void semaphoreStart(int id) {
        SEMAPHORES.put(id, new Semaphore(0));
    }

    /**
     * Blocks until the semaphore is signalled; returns at once when it was never started or when
     * the thread is interrupted.
     */
    public static void semaphoreWait(int id) {
        Semaphore semaphore = SEMAPHORES.get(id);
        if (semaphore == null) return;
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void semaphoreSignal(int id) {
        Semaphore semaphore = SEMAPHORES.get(id);
        if (semaphore != null) semaphore.release();
    }
}
