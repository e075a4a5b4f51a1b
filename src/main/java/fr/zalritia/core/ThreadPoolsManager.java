/*
 * Creates three named thread pools and watches them for possible freezes. Each
 * RCThreadPoolExecutor registers itself with the singleton when constructed, which lazily creates
 * the manager and starts a watcher thread that, every second, asks each registered pool whether
 * more tasks than its core size have run longer than two seconds. Pools track running tasks
 * through beforeExecute and afterExecute, name their threads, catch exceptions escaping workers,
 * and block the submitter instead of rejecting when saturated.
 */
package fr.zalritia.core;

import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_Dev;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolsManager {

    private static final boolean THREAD_MANAGEMENT = true;
    private static final boolean THREAD_MANAGEMENT_ADVANCED = false;
    private static final long CYCLE = 60 * 1000;

    /**
     * Core 5, max 20, queue of 1: ThreadPoolExecutor adds threads above core only when the queue
     * is full, so the pool grows past five threads as soon as one task is already waiting.
     */
    public static final RCThreadPoolExecutor ROVERCASH_EXECUTOR = new RCThreadPoolExecutor("ROVERCASH_EXECUTOR", 5, 20, 1);
    public static final RCThreadPoolExecutor SAFE_THREAD_POOL_EXECUTOR = new RCThreadPoolExecutor("SAFE_THREAD_POOL_EXECUTOR", 5, 20, 1);
    /**
     * Core and max are both 10, so this pool never grows; up to 512 tasks wait in its queue before
     * submitters block.
     */
    public static final RCThreadPoolExecutor ROVERCASH_IMAGES_EXECUTOR = new RCThreadPoolExecutor("ROVERCASH_IMAGES_EXECUTOR", 10, 10, 512);

    /**
     * Must keep no initializer: the pools above register during static initialization and create
     * the instance, and an initializer here would run afterwards and reset it.
     */
    private static ThreadPoolsManager INSTANCE;
    private List<RCThreadPoolExecutor> executorList = new ArrayList<>();


    private ThreadPoolsManager() {
    }

    /**
     * synchronized so only one manager and one watcher thread are created even when several
     * threads call this first.
     */
    public static synchronized ThreadPoolsManager getInstance(){
        if(INSTANCE == null){
            INSTANCE = new ThreadPoolsManager();
            if (THREAD_MANAGEMENT) {
                // starting threadPoolsWatcher
                new InfoLoop().start();
            }
        }
        return INSTANCE;
    }

    public void post(RCThreadPoolExecutor pool){
        executorList.add(pool);
    }

    public void prestartAllCoreThreads()
    {
        for (RCThreadPoolExecutor rcThreadPoolExecutor : executorList)
        {
            rcThreadPoolExecutor.prestartAllCoreThreads();
            Log_Dev.general.i(ThreadPoolsManager.class, "prestartAllCoreThreads", rcThreadPoolExecutor.getName());
        }
    }



    private static class InfoLoop extends Thread {

        @Override
        public void run() {

            // DEFAULT_ID is the constant -1, so the loop runs for the life of the process; any
            // exception from a check is swallowed and the next cycle starts after another
            // one-second sleep.
            while (THREAD_MANAGEMENT && RCThreadPoolExecutor.DEFAULT_ID == -1) {
                try {
                    Thread.sleep(1000);
                    for (RCThreadPoolExecutor executor : INSTANCE.executorList) {
                        executor.checkRunningThreads();
                    }
                } catch (Exception e) {
                    // ignored, the watcher keeps running
                }
            }
        }

        /**
         * Prints, for pools with running tasks, their count and the elapsed time from
         * getLastUpdate, plus each pool's size of the times list.
         */
        private void printBilan() {
            System.out.println("////////////////////////");
            String bilan = "";
            String bilan2 = "";
            for (RCThreadPoolExecutor executor : INSTANCE.executorList) {
                if (executor.getNbProcess() > 0) {
                    bilan += "\n";
                    bilan += executor.getName() + ": " + executor.getNbProcess() + " process en cours depuis " + executor.getLastUpdate();
                }
                bilan2 += executor.getName() + " " + executor.times.size() + " / ";
            }
            bilan += "\n";
            bilan += "////////////////////////";
            System.out.println(bilan2);
            System.out.println(bilan);
        }
    }

    public static class RCThreadPoolExecutor extends ThreadPoolExecutor {
        private static final int DEFAULT_ID = -1;
        private List<Long> times = new ArrayList<>();
        /**
         * Keyed by hashCode, so two running tasks with equal hash codes share one entry and the
         * count undercounts; the map is written by pool threads and read by the watcher while
         * holding its lock.
         */
        private HashMap<Integer, Long> runnables = new HashMap<>();
        private long timeAlert = 2000;
        /**
         * Key of the task last reported as possibly frozen, so each stuck task is logged once;
         * DEFAULT_ID means none.
         */
        private int lockingRunnable = DEFAULT_ID;
        private String name;

        public RCThreadPoolExecutor(String name, int core, int max, int queueSize) {
            super(core, max, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(queueSize), new RCThreadFactory(name), new RCRejectedExecutionHandler());
            this.name = name;
            // Registration goes through getInstance, so building the first pool also starts the
            // watcher.
            ThreadPoolsManager.getInstance().post(this);
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            synchronized (runnables) { runnables.put(r.hashCode(), System.currentTimeMillis()); }
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            synchronized (runnables) { runnables.remove(r.hashCode()); }
        }

        public int getNbProcess() {
            synchronized (runnables) { return runnables.size(); }
        }

        public String getName() {
            return name;
        }

        /**
         * Uses the first entry in HashMap iteration order, which need not be the oldest task;
         * returns 0 when nothing runs.
         */
        public long getLastUpdate() {
            long result = 0L;
            synchronized (runnables) {
                Iterator<Long> iterator = runnables.values().iterator();
                if (iterator.hasNext()) {
                    Long next = iterator.next();
                    return System.currentTimeMillis() - next;
                }
            }
            return result;
        }

        public boolean checkRunningThreads() {
            // getLastUpdate() already returns the elapsed time
            boolean possibleFreeze = getNbProcess() > getCorePoolSize() && getLastUpdate() > timeAlert;
            if (possibleFreeze) {
                int key;
                synchronized (runnables) { key = runnables.entrySet().iterator().next().getKey(); }
                if (key != lockingRunnable) {
                    lockingRunnable = key;
                    Log_Dev.thread.e(ThreadPoolsManager.class, "checkRunningThreads", getName() + " : Possible FREEZE de l'application dans cette pool", false);
                }
                return true;
            } else {
                // Logs the unblock only after a freeze was reported, then clears the key so a
                // later freeze is logged again.
                if (lockingRunnable != DEFAULT_ID) {
                    lockingRunnable = DEFAULT_ID;
                    Log_Dev.thread.i(ThreadPoolsManager.class, "checkRunningThreads", getName() + " : Le process s'est débloqué");
                }
                return false;
            }
        }


        private static class RCThreadFactory implements ThreadFactory {
            private int id = 0;

            private String name;

            private RCThreadFactory(String name) {
                this.name = name;
            }

            @Override
            public Thread newThread(final Runnable r) {
                String newName = name + "-#" + id++;
                Thread newThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // An Exception escaping the pool worker is printed, recorded and
                            // logged here, and the thread then ends normally; Errors are not
                            // caught.
                            r.run();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            CrashlyticsUtils.recordException(e);
                            Log_Dev.general.e(CommonsCore.class, name + ".newThread",
                                    "Exception dans un thread : " + e.getMessage(), e);
                        }
                    }
                });
                newThread.setName(newName);
                if (DebugHolder.AF.isMyTablette()) {
                    System.err.println("Création d'un nouveau ThreadExecutor : " + newName);
                }
                return newThread;
            }
        }

        public static class RCRejectedExecutionHandler implements RejectedExecutionHandler {
            @Override
            public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
                try {
                    // put blocks the submitting thread until the queue has room, so the task is
                    // kept unless that thread is interrupted, in which case the interrupt flag is
                    // restored and the task is lost.
                    executor.getQueue().put(task);
                } catch (InterruptedException e) {
                    Log_Dev.general.w(CommonsCore.class, "rejectedExecution", e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

}
