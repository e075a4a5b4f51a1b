/*
 * Runs the terminal closing sequence as a list of steps shown by the MultiProcessPopup base: check
 * the connection, print the sales summary, make sure no outgoing messages are pending, generate
 * the fiscal archive unless the legislation is LegislationZero, then clear the application data.
 * Each step gets a ProcessCallback and reports onSuccess, or onFailed with a message and a flag.
 * The message check stops the daemon and records it in ediStopped, and the dismiss listener
 * restarts it when the popup closes, so the daemon is not left stopped.
 */
package fr.zalritia.commons.popup.terminal;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.os.Handler;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RCCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.connecteurs.esb2.LMBDaemonManager;
import fr.zalritia.core.connecteurs.esb2.state.LMBState;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.LegislationZero;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.MultiProcessLine;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GestionClotureTerminalPopup extends MultiProcessPopup {

    private LMBSVProgressHUD progressHUD;
    /**
     * Set when the message check stops the daemon; read by the dismiss listener to decide whether
     * to restart it.
     */
    private boolean ediStopped = false;

    public GestionClotureTerminalPopup(Activity activity) {
        // An empty list is passed first because generateProcessLines is an instance method that
        // reads activity, which cannot be called inside the super arguments; setProcessLines then
        // installs the real steps.
        super(activity, CommonsCore.getResourceString(activity, R.string.cloture_teminal_vente), new ArrayList<MultiProcessLine>(), false);
        setProcessLines(generateProcessLines());
        setOnDismissListener(() -> {
            if(ediStopped){
                LMBDaemonManager.getInstance().restart();
            }
        });
    }

    private List<MultiProcessLine> generateProcessLines(){
        List<MultiProcessLine> lines = new ArrayList<>();
        lines.add(new MultiProcessLine(CommonsCore.getResourceString(activity, R.string.verification_connexion), onVerifieConnexion));
        lines.add(new MultiProcessLine(CommonsCore.getResourceString(activity, R.string.impression_synthese_enccaissements), onImprimeSynthese));
        lines.add(new MultiProcessLine(CommonsCore.getResourceString(activity, R.string.verification_envoi_messages), onVerificationMessages));
        // The archive step is added for any legislation except LegislationZero, so the list holds
        // four or five steps.
        if(!(Legislation.getInstance() instanceof LegislationZero)){
            lines.add(new MultiProcessLine(CommonsCore.getResourceString(activity, R.string.generation_archives), onGenerationArchive));
        }
        lines.add(new MultiProcessLine(CommonsCore.getResourceString(activity, R.string.reinitialisation_appli), onReinitAppli));
        return lines;
    }

    private MultiProcessLine.OnProcessLaunched onVerifieConnexion = (MultiProcessLine.ProcessCallback callback) -> {
        // The state is refreshed first so the comparisons below see the current value.
        RCCore.checkLMBState();
        // Synchronised and non-blocking synchronising both pass; a blocking synchronisation or a
        // missing internet connection fails with its own message.
        if (RCCore.getLMBState() == LMBState.SYNCHRONISED || RCCore.getLMBState() == LMBState.SYNCHRONISING_NOT_BLOCKING) {
            callback.onSuccess();
        } else if(RCCore.getLMBState() == LMBState.SYNCHRONISING_BLOCKING){
            callback.onFailed(CommonsCore.getResourceString(activity, R.string.erreur_connecteur_bloque), true);
        } else if(RCCore.getLMBState() == LMBState.NOT_CONNECTED_TO_INTERNET){
            callback.onFailed(CommonsCore.getResourceString(activity, R.string.erreur_connexion_internet), true);
        }
    };

    private MultiProcessLine.OnProcessLaunched onImprimeSynthese = new MultiProcessLine.OnProcessLaunched() {
        @Override
        public void onLaunchProcess(MultiProcessLine.ProcessCallback callback) {
            LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
            // A missing favourite printer is also treated as success, so closing goes on with
            // nothing printed.
            if(!TerminalCaisseHolder.getInstance().isTerminalOpen() || printer == null){
                //On ne peut pas réellement générer l'interface si le terminal n'est pas ouvert
                callback.onSuccess();
                return;
            }

            // The summary spans from the date of the last cash drawer control up to now.
            Date dateFin = new Date();
            TiroirCaisseControle previousCaisseControle = CaisseControleUtils.getLastCaisseControle();

            // The step ends when the print job answers: onDone passes it, and onFailed fails it
            // with the printer's message inserted into the error string.
            RCSinglePrinterManager.Print(printer, ActivityBridge.getInstance().getSyntheseVenteWrapper(previousCaisseControle.getDate(), dateFin), new LMBPrintingCallback() {
                @Override
                public void onFailed(String s) {
                    callback.onFailed(CommonsCore.getResourceString(activity, R.string.erreur_echec_impression, s), false);
                }

                @Override
                public void onDone() {
                    callback.onSuccess();
                }
            });
        }
    };

    private MultiProcessLine.OnProcessLaunched onVerificationMessages = callback -> {
        // The daemon is restarted, left running for 10000 ms (ten seconds), then stopped before
        // the queue is read.
        LMBDaemonManager.getInstance().restart();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LMBDaemonManager.getInstance().stop();
                ediStopped = true;
                // Any row whose date_envoi is NULL or an empty string counts as unsent.
                final List<HashMap<String, Object>> result = QueryExecutor.rawSelect("SELECT id FROM esb_emission_queue WHERE date_envoi IS NULL OR date_envoi = \"\"");
                // The callback is invoked on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty queue passes with the daemon left stopped, to be restarted by
                        // the dismiss listener; otherwise the daemon is restarted at once and the
                        // step fails.
                        if (result.size() == 0) {
                            callback.onSuccess();
                        } else {
                            LMBDaemonManager.getInstance().restart();
                            callback.onFailed(CommonsCore.getResourceString(activity, R.string.erreur_messages_en_attente_envoi), true);
                        }
                    }
                });
            }
        }, 10000L);
    };

    private MultiProcessLine.OnProcessLaunched onGenerationArchive = callback -> {
        // Without a network connection the step fails immediately; each failure path in this step
        // restarts the daemon before reporting.
        if (CommonsCore.isNetworkAvailable(activity)) {
            // Both external storage read and write permissions must be granted before the archive
            // is sent.
            AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
                @Override
                public void onPermissionsGranted() {
                    // The progress HUD is kept in a field so the error branch can dismiss it.
                    progressHUD = new LMBSVProgressHUD(activity, CommonsCore.getResourceString(activity, R.string.config_certif_en_cours));
                    progressHUD.showInView();

                    // The step's result comes from the archive listener: success passes the step,
                    // and an error fails it with the returned message appended in parentheses.
                    Legislation.SendSavesTask.sendClotureTerminal(activity, new Legislation.SendSavesTask.PostArchiveListener() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            progressHUD.dismiss();
                            LMBDaemonManager.getInstance().restart();
                            callback.onFailed(CommonsCore.getResourceString(activity, R.string.erreur_generaction_archive_fiscale) + " (" + errorMessage + ")", true);
                        }
                    });
                }

                @Override
                public void onPermissionsRefused() {
                    LMBDaemonManager.getInstance().restart();
                    callback.onFailed(CommonsCore.getResourceString(activity, R.string.erreur_permissions_archive_fiscale), true);
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            LMBDaemonManager.getInstance().restart();
            callback.onFailed(CommonsCore.getResourceString(activity, R.string.erreur_connexion_internet), true);
        }
    };

    private MultiProcessLine.OnProcessLaunched onReinitAppli = callback -> {
        ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        // The step reports success as soon as clearApplicationUserData returns.
        am.clearApplicationUserData();
        callback.onSuccess();
    };

    /**
     * Returns the earliest date_validation in ventes, or the current time when the query returns
     * no row or reading the JSON fails.
     */
    private Date determineDateFrom(){
        Date result = new Date();
        List<HashMap<String, Object>> items = QueryExecutor.rawSelect("SELECT MIN(date_validation) FROM ventes");
        try {
            if(items.size() > 0){
                // The first row map is wrapped in a JSONObject so the aggregate column, keyed by
                // its literal expression MIN(date_validation), can be read as a string and parsed
                // by LMBDateDisplay.
                JSONObject firstRes = new JSONObject(items.get(0));
                result = LMBDateDisplay.StringToDate(firstRes.getString("MIN(date_validation)"));
            }
        } catch (JSONException e) {
            result = new Date();
            e.printStackTrace();
        }
        return result;
    }
}
