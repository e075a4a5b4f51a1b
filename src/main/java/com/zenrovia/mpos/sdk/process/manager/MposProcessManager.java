package com.zenrovia.mpos.sdk.process.manager;

import android.app.Application;

import com.zenrovia.mpos.sdk.R;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.error.MposException;
import com.zenrovia.mpos.sdk.process.MposProcessor;
import com.zenrovia.mpos.sdk.util.logs.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Manager that runs a {@link MposProcessor} on an {@link java.util.concurrent.ExecutorService}. Only one thread is
 * used, so processes run one at a time.
 */
public class MposProcessManager {

  private static final String TAG = "MposProcessManager";

  /**
   * Use Executor service to link thread
   */
  ExecutorService executor;

  /**
   * A single permit: a second start() blocks until the current process returns, fails or times
   * out.
   */
  Semaphore lock = new Semaphore(1);

  /**
   * Default constructor
   */
  public MposProcessManager() {
    executor = Executors.newSingleThreadExecutor();
  }

  public Result start(final MposProcessor process) throws MposProcessException {
    Log.v(TAG, "Submit task " + process);
    boolean acquired = false;

    try {
      lock.acquire();
      acquired = true;

      final Future future = executor.submit(process);

      // The default is 120000 ms. Any missing or non-numeric MPOS_PROCESS_TIMEOUT resource keeps
      // it.
      Integer timeout = 2 * 60 * 1000; // Wait for result 2 minutes

      // Try to get timeout parameter
      try {
        String timeoutStr = Injector.get(Application.class).getString(R.string.MPOS_PROCESS_TIMEOUT);
        timeout = Integer.parseInt(timeoutStr);
      } catch (Exception e) {
        // Keep the default timeout
      }

      Log.i(TAG, "Get result until " + timeout + " milliseconds (Global Timeout)");

      // Wait for process result before calling next transaction
      return (Result) future.get(timeout, TimeUnit.MILLISECONDS);
    } catch (InterruptedException ex) {
      if (acquired) { acquired = false; lock.release(); }
      Log.e(TAG, "InterruptedException error", ex);
      finishWithError(process, ex);
      throw new MposProcessException(ex);
    } catch (ExecutionException ex) {
      if (acquired) { acquired = false; lock.release(); }
      Log.e(TAG, "ExecutionException error", ex);
      finishWithError(process, ex);
      throw new MposProcessException(ex);
    } catch (TimeoutException ex) {
      if (acquired) { acquired = false; lock.release(); }
      Log.e(TAG, "TimeoutException error", ex);
      finishWithError(process, ex);
      throw new MposProcessException(ex);
    } finally {

      // Releases the permit on the success path; the catch paths have already released it, so
      // acquired is false there and it is not released twice.
      if (acquired) {
        lock.release();
      }
    }
  }

  /**
   * Shutdown the service
   */
  public void close() {
    Log.i(TAG, "Shutdown ...");
    executor.shutdown();
  }

  public Boolean isLocked() {
    return lock.availablePermits() == 0;
  }

  public Result start(final Class<? extends MposProcessor> processClass) throws MposProcessException, MposException {
    try {
      // The no-argument constructor is used, so a process class must have one.
      return start(processClass.newInstance());
    } catch (InstantiationException e) {
      throw new IllegalStateException(e);
    } catch (IllegalAccessException e) {
      throw new MposProcessException(e);
    }
  }

  private void finishWithError(final MposProcessor process, Exception ex) {
    // Every manager-side failure (interrupt, execution error, timeout) is reported to the process
    // as TECH_ERROR with a PROCESS_ERROR type.
    process.finishWithError(Injector.get(Application.class).getString(R.string.popup_error_operation), "TECH_ERROR", ex,
        Result.ResultType.PROCESS_ERROR);
  }

}
