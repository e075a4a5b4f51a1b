/*
 * Shows a supervisor code dialog and returns a deferred result whose work blocks until the dialog
 * closes. It then either runs the payment with the entered code or reports a cancel or a bad code.
 * A one-permit semaphore links the two sides: the caller takes the permit before showing the
 * dialog, the dialog's close callback gives it back, and the subscriber's acquire waits for that
 * release. The Observable is cold, so the waiting happens on whichever thread subscribes, not in
 * this method.
 */
package com.zenrovia.mpos.sdk.ui.main;

import android.app.Activity;
import android.app.FragmentManager;

import com.ixleria.mpos.domain.payment.CreatePayment;
import com.zenrovia.mpos.sdk.MposResult;
import com.zenrovia.mpos.sdk.MposSDK;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.error.MposException;
import com.zenrovia.mpos.sdk.process.manager.Result;
import com.zenrovia.mpos.sdk.process.service.MposProcessorService;
import com.zenrovia.mpos.sdk.ui.UISupervisorHandler;
import com.zenrovia.mpos.sdk.ui.main.dialog.CloseSupervisorCodeCallback;
import com.zenrovia.mpos.sdk.ui.main.dialog.SupervisorCodeDialog;
import com.zenrovia.mpos.sdk.util.logs.Log;

import java.util.concurrent.Semaphore;

import rx.Observable;
import rx.Subscriber;

public class UISupervisorFragment implements UISupervisorHandler {
    private final static String TAG = UISupervisorFragment.class.getSimpleName();

    @Override
    public MposResult handleSupervisorCode(final Activity activity) throws MposException {

        // lock for result
        final Semaphore lock = new Semaphore(1);

        // show dialog
        final SupervisorCodeDialog dialog = new SupervisorCodeDialog();
        FragmentManager fm = activity.getFragmentManager();

        // The close callback releases the permit taken below; it is set before show so that even a
        // quick close unblocks the subscriber.
        dialog.setOnCloseCallback(new CloseSupervisorCodeCallback() {
            @Override
            public void onCloseSupervisorCode() {
                lock.release();
            }
        });

        try {
            // hold the permit until the dialog is closed
            lock.acquire();

            dialog.show(fm, "MPOS_SUPERVISOR");

            // wait for new lock
            Observable<Result> executePayment = Observable.create(new Observable.OnSubscribe<Result>() {
                @Override
                public void call(Subscriber<? super Result> subscriber) {
                    try {
                        // Blocks until the dialog's close callback releases the permit.
                        lock.acquire();
                        // Validity is checked before cancel, so a valid code runs the payment; any
                        // other outcome that is not a cancel is reported as a bad code.
                        if (dialog.isValid()) {
                            Log.i(TAG, "Supervisor code is ok, starting process ...");
                            CreatePayment createPayment = Injector.get(CreatePayment.class);
                            String codeSupervisor = dialog.getCodeSupervisor();
                            createPayment.setOperatorCode(codeSupervisor);
                            MposProcessorService processorService = Injector.get(MposProcessorService.class);
                            // The operator code is stored on the injected CreatePayment before the
                            // processor runs, and the processor emits to this same subscriber.
                            processorService.run(subscriber, MposSDK.EXECUTE_TRANSACTION_SDK);

                        } else if (dialog.isCancel()) {
                            Log.i(TAG, "Code supervisor canceled");
                            subscriber.onNext(new Result("Code supervisor canceled", "MPOS_CODE_SUPERVISOR_CANCEL", null, Result.ResultType.PROCESS_ERROR));
                        } else {
                            Log.i(TAG, "Bad Supervisor code. returning error");
                            subscriber.onNext(new Result("Bad Supervisor code", "MPOS_CODE_SUPERVISOR_ERROR", null, Result.ResultType.PROCESS_ERROR));
                        }
                    } catch (InterruptedException e) {
                        Log.i(TAG, e.getMessage());
                    } finally {
                        // The permit is released and completion is signalled on every path,
                        // including interruption, where no result is emitted.
                        lock.release();
                        subscriber.onCompleted();
                    }
                }
            });

            return new MposResult(executePayment);
        } catch (InterruptedException e) {
            // Only an interruption while taking the first permit reaches here; it is wrapped as an
            // internal error.
            throw new MposException("MPOS_INTERNAL_ERROR", "executeTransaction codesupervisor lock error", e);
        }
    }
}
