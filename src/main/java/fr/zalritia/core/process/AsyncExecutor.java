/*
 * Runs queued asynchronous tasks one at a time on a shared thread pool, each limited to five
 * seconds. queue starts a task at once or appends it if one is running. A task ends when it calls
 * its onDone runnable or when its timer fires, whichever comes first, and next then starts the
 * following task. Task ids make a late onDone or timer from an earlier task do nothing.
 */
package fr.zalritia.core.process;

import fr.zalritia.core.logger.Log_Dev;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor {

    private static AsyncExecutor INSTANCE = null;

    /**
     * Core of 1 and maximum of 10 threads with a 10-slot queue; when both are full, the handler
     * blocks the submitting thread until a slot frees instead of rejecting.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(10), new RejectedExecutionHandler() {
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            try {
                executor.getQueue().put(r);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    });

    /**
     * Timeout in milliseconds, 5000.
     */
    private static final long TIME_OUT = 5 * 1000;

    private List<mTask> tasks = new ArrayList<>();
    private long currentTaskId;
    private Timer timer;

    private AsyncExecutor() {
    }

    private boolean isRunning;

    public static AsyncExecutor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AsyncExecutor();
        }

        return INSTANCE;
    }

    public synchronized void queue(AsyncListener task) {
        mTask m_task = new mTask(task);
        if (isRunning) {
            tasks.add(m_task);
        } else {
            execute(m_task);
        }
    }

    /**
     * Called only while holding this object's lock; resetting the id to -1 makes stale callbacks
     * match no task, since ids start at 0.
     */
    private void next() {
        currentTaskId = -1;
        if (tasks.isEmpty()) {
            isRunning = false;

        } else {
            execute(tasks.remove(0));
        }
    }

    private synchronized void execute(mTask task) {
        this.currentTaskId = task.id;
        Log_Dev.process.i(getClass(), "execute", task.getClass().getCanonicalName());
        isRunning = true;
        timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (AsyncExecutor.this) {
                    // A timer that fires after the task already finished sees a different current
                    // id and does nothing.
                    if (task.id == currentTaskId) {
                        Log_Dev.process.e(getClass(), "execute", "TIMEOUT for task: " + task.getClass().getCanonicalName());
                        timer = null;
                        next();
                    }
                }
            }
        };

        timer.schedule(timerTask, TIME_OUT);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                task.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AsyncExecutor.this) {
                            // An onDone arriving after the timeout is ignored, so the queue
                            // advances only once per task.
                            if(task.id == currentTaskId){
                                Log_Dev.process.i(getClass(), "execute", "Task done: " +task.getClass().getCanonicalName());
                                timer.cancel();
                                next();
                            }
                        }
                    }
                });

            }
        });
    }

    private static long taskId = 0;
    /**
     * Ids increase from 0 for each wrapper created, which keeps each task's id distinct from the
     * others and from -1.
     */
    private static long getId() {
        return taskId++;
    }

    public interface AsyncListener {
        void execute(Runnable onDone);
    }

    /**
     * Gives each queued listener an id used to match its callbacks to the current task.
     */
    private static class mTask implements AsyncListener {
        long id;
        AsyncListener asyncListener;

        public mTask(AsyncListener asyncListener) {
            this.id = getId();
            this.asyncListener = asyncListener;
        }

        @Override
        public void execute(Runnable onDone) {
            asyncListener.execute(new Runnable() {
                @Override
                public void run() {
                    onDone.run();
                }
            });
        }
    }
}
