/*
 * Shows the RFID reader's state on a button view: a loading view while a connection is being made,
 * a check once connected, and lower opacity when no paired device is present. A click either
 * starts the connection through start(), stops a running session when stop-on-click is set, or
 * runs the start listener when RFID is already active. The start listener is the hook for what
 * happens once scanning can begin. createForPanier uses it to turn each scanned tag into a line of
 * the current document. updateView also registers a stop callback so the check disappears when
 * RFID stops elsewhere.
 */
package fr.zalritia.commons.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.rfid.RFID;

import java.util.HashMap;

/**
 * Un RFIDButton indique à l'utilisateur l'état de la connexion RFID (chargement, connecté, non connecté).
 */
public class RFIDButton extends PerformedClickListener {
    private View view;
    private View icon;
    private View check;
    /**
     * Child views found by id in the constructor. They are null when the layout lacks that id,
     * which is why showView and hideView test for null.
     */
    private View loading;
    private boolean stopOnClick = false;
    /**
     * Visibility to use while a device exists; updateView overrides it with GONE when
     * RFID.getDevice() is null.
     */
    private int visibility = View.VISIBLE;
    /**
     * Run after a successful connection, or at once when RFID is already active or no device is
     * set.
     */
    private Runnable onStartListener;

    public RFIDButton(View view){
        super(Log_User.Element.RFID_BUTTON_CLICK);
        this.view = view;
        view.setOnClickListener(this);
        icon = view.findViewById(R.id.rfidIcon);
        check = view.findViewById(R.id.rfidCheck);
        loading = view.findViewById(R.id.rfidLoading);
    }

    public void setOnStartListener(Runnable runnable){
        this.onStartListener = runnable;
    }

    public void updateView(){
        // Full opacity only for a paired device; an unpaired or missing device gives 0.3.
        view.setAlpha(RFID.getDevice() != null && RFID.getDevice().isPaired() ? 1 : 0.3f);
        view.setVisibility((RFID.getDevice() != null) ? visibility : View.GONE);
        if(RFID.isActive()){
            showCheck();
        } else {
            hideCheck();
        }
        // Registers a stop callback tagged with the class's simple name, so the check is hidden
        // whenever RFID stops, including stops not caused by this button.
        RFID.addOnStop(new RFID.OnStop(getClass().getSimpleName()) {
            @Override
            public void run() {
                RFID.log("RFIDButton :: onStop : " + RFIDButton.this);
                hideCheck();
            }
        });
    }

    public void start(){
        if (RFID.getDevice() != null) {
            if(!RFID.isActive()){
                // The button stays disabled with the spinner shown until the connection callback
                // reports back, which prevents a second start while one is pending.
                view.setEnabled(false);
                hideIcon();
                showLoading();
                hideCheck();
                RFID.start(new RFID.OnConnection() {
                    @Override
                    public void run(boolean connected) {
                        view.setEnabled(true);
                        showIcon();
                        hideLoading();
                        if(connected){
                            showCheck();
                            onStartListener.run();
                            // Even when connected, an unpaired device keeps the faded 0.3 opacity.
                            view.setAlpha(RFID.getDevice().isPaired() ? 1 : 0.3f);
                        } else {
                            hideCheck();
                            view.setAlpha(0.3f);
                        }
                    }
                });
            } else {
                onStartListener.run();
            }
        } else {
            onStartListener.run();
        }
    }

    private void showIcon(){
        showView(icon);
    }
    private void hideIcon(){
        hideView(icon);
    }
    private void showLoading(){
        showView(loading);
    }
    private void hideLoading(){
        hideView(loading);
    }
    private void showCheck(){
        showView(check);
    }
    private void hideCheck(){
        hideView(check);
    }

    private void showView(View view){
        if(view != null){
            view.setVisibility(View.VISIBLE);
        }
    }
    private void hideView(View view){
        if(view != null){
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void performClick(View v) {
        RFID.log("RFIDButton :: onClick : " + RFIDButton.this);

        // Opacity is reset first; the branches below lower it again where needed.
        view.setAlpha(1);
        if(RFID.isActive()){
            if(stopOnClick){
                RFID.stop();
                // After a stop the button stays disabled and faded for 3000 ms, then the
                // main-thread handler re-enables it and restores full opacity.
                view.setEnabled(false);
                view.setAlpha(0.3f);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                        view.setAlpha(1);
                    }
                }, 3000);
            } else {
                onStartListener.run();
            }
        } else {
            start();
        }

    }

    public void setStopOnClick(){
        stopOnClick = true;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        view.setVisibility(visibility);
    }

    public int getVisibility() {
        return visibility;
    }

    /**
     * Builds a stop-on-click button whose start listener hands each scanned EPC to the current
     * document held by DocHolder. The scanned data becomes an LMBArticle, and the add result goes
     * through Panier.RCOnResultAddDocLine to the given listener.
     */
    public static RFIDButton createForPanier(final Activity context, View view, final LMBAbstractDocument.RCResultAddArticleListener listener){
        RFIDButton ret = new RFIDButton(view);
        ret.setStopOnClick();
        ret.setOnStartListener(new Runnable() {
            @Override
            public void run() {
                RFID.addToPanier(new RFID.IAddToPanier<HashMap<String, Object>>() {

                    @Override
                    public void onArticleScanned(HashMap<String, Object> data,  String epc) {
                        LMBArticle article = new LMBArticle(data);
                        DocHolder.getInstance().addDocLineStdImplFromEPC(article, epc, new Panier.RCOnResultAddDocLine(context, new LMDocument.SourceAddArticle(), article, listener, 0));
                    }

                });
            }
        });
        return ret;
    }
}
