/*
 * Maintenance test panel that drives the device returned by MonnayeurModel.get() through a row of
 * buttons. getView inflates the layout, binds each button to its listener and leaves every button
 * except connect disabled and dimmed. The validate, stop and reset handlers call the device on a
 * new worker thread. They then come back to the UI thread to disable buttons, or to write a
 * ConnectorException's code and message into the console view. onDestroy stops the device when the
 * panel is torn down.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valvidex.fcc.connector.ConnectorException;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.monnayeur.models.GloryMonnayeur;

public class MonnayeurWindow extends TestWindow {
    private TypefaceTextView connectMonnayeur, consultContent, startDeposit, validateDeposit, stopDeposit, startDispense, resetMonnayeur, status, console;
    private WebView gifView;

    public MonnayeurWindow(Activity activity) {
        super(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from stopping is swallowed, so it never escapes onDestroy after the
            // parent teardown has run.
            monnayeur.stop();
        } catch (Exception ignored){}
    }

    @Override
    public View getView() {
        LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.monnayeur_window, null, false);
        status = view.findViewById(R.id.status);
        console = view.findViewById(R.id.console_monnayeur);
        connectMonnayeur = view.findViewById(R.id.connectMonnayeur);
        consultContent = view.findViewById(R.id.consultContent);
        startDeposit = view.findViewById(R.id.startDeposit);
        validateDeposit = view.findViewById(R.id.validateDeposit);
        stopDeposit = view.findViewById(R.id.stopDeposit);
        startDispense = view.findViewById(R.id.startDispense);
        resetMonnayeur = view.findViewById(R.id.resetMonnayeur);
        // The WebView loads pages zoomed out to its width and honours a wide viewport, so larger
        // content is scaled to fit inside the view.
        gifView = view.findViewById(R.id.error_gif);
        gifView.getSettings().setLoadWithOverviewMode(true);
        gifView.getSettings().setUseWideViewPort(true);
        connectMonnayeur.setOnClickListener(connectListener);
        consultContent.setOnClickListener(consultListener);
        // Only connect starts enabled; the other buttons stay inert until enableButton is called
        // on them.
        disableButton(consultContent);
        startDeposit.setOnClickListener(startDepositListener);
        disableButton(startDeposit);
        validateDeposit.setOnClickListener(validateDepositListener);
        disableButton(validateDeposit);
        stopDeposit.setOnClickListener(stopDepositListener);
        disableButton(stopDeposit);
        startDispense.setOnClickListener(startDispenseListener);
        disableButton(startDispense);
        resetMonnayeur.setOnClickListener(resetMonnayeurListener);
        disableButton(resetMonnayeur);

        return view;
    }

    /**
     * Blocks clicks and drops opacity to 0.3 so the inactive state is visible; enableButton
     * reverses both and returns to full opacity.
     */
    private void disableButton(View button){
        button.setEnabled(false);
        button.setAlpha(0.3f);
    }
    private void enableButton(View button){
        button.setEnabled(true);
        button.setAlpha(1f);
    }

    /**
     * Fetched once when the window is built, so every handler and onDestroy act on the same device
     * object.
     */
    private GloryMonnayeur monnayeur = MonnayeurModel.get();

    private void onConnectClicked(View view){

    }

    private View.OnClickListener connectListener = this::onConnectClicked;

    private final View.OnClickListener consultListener = view -> {
    };

    private final View.OnClickListener startDepositListener = view -> {
    };

    private final View.OnClickListener validateDepositListener = view -> {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking device call made on the worker thread. Buttons are touched only
                    // through runOnUiThread because Android views may only be changed from the UI
                    // thread.
                    monnayeur.validateDeposit();
                    activity.runOnUiThread(() -> {
                        // After a successful validation the deposit can be neither stopped nor
                        // validated again, so both controls are disabled.
                        disableButton(stopDeposit);
                        disableButton(validateDeposit);
                    });
                } catch (ConnectorException e) {
                    // An error leaves button state unchanged; the console text is replaced by the
                    // error code, a space and the message.
                    activity.runOnUiThread(() -> console.setText(e.getCode().toString() + " " + e.getMessage()));
                }
            }
        }).start();
    };

    private final View.OnClickListener stopDepositListener = view -> {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cancelling ends the deposit, so it disables the same two buttons as
                    // validation does.
                    monnayeur.cancelDeposit();
                    activity.runOnUiThread(() -> {
                        disableButton(stopDeposit);
                        disableButton(validateDeposit);
                    });
                } catch (ConnectorException e) {
                    activity.runOnUiThread(() -> console.setText(e.getCode().toString() + " " + e.getMessage()));
                }
            }
        }).start();
    };

    private final View.OnClickListener startDispenseListener = view -> {

    };

    private final View.OnClickListener resetMonnayeurListener = view -> {
        // Like validate and stop, reset runs off the UI thread, so the screen stays responsive
        // until the device answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A successful reset changes no button state; only a failure shows up, in the
                    // console.
                    monnayeur.reset();
                } catch (ConnectorException e) {
                    activity.runOnUiThread(() -> console.setText(e.getCode().toString() + " " + e.getMessage()));
                }
            }
        }).start();
    };
}
