package fr.zalritia.core.monnayeur.models;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valvidex.fcc.connector.ConnectorException;
import com.valvidex.fcc.connector.FCCConnector;
import com.valvidex.fcc.connector.IFCCListener;
import com.valvidex.fcc.helper.Denomination;
import com.valvidex.fcc.helper.DenominationDetail;
import com.valvidex.fcc.helper.DenominationType;
import com.valvidex.fcc.helper.Inventory;
import com.valvidex.fcc.helper.StatusCode;

import fr.zalritia.core.GetResponse;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.internet.utils.NetworkUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.monnayeur.AbstractMonnayeur;
import fr.zalritia.core.monnayeur.GloryProcessListener;
import fr.zalritia.core.monnayeur.MonnayeurModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class GloryMonnayeur extends AbstractMonnayeur implements IFCCListener {

    public static final String DEFAULT_IP = "192.168.1.25";
    /**
     * Port handed to FCCConnector together with the device's own IP from NetworkUtils.
     */
    public static final int DEFAULT_PORT = 55561;
    /**
     * Appended to the model's address in getUrl() to form the service URL.
     */
    public static final String DEFAULT_ENDPOINT = "/axis2/services/BrueBoxService";

    public static final int ID_SELECTION = 0;
    private MonnayeurModel model;
    /**
     * Set by connect() or setOnListener() and cleared by stop(). Callbacks read it into a local
     * first, so a concurrent stop() between the null check and the call cannot cause a
     * NullPointerException.
     */
    private GloryProcessListener currentListener;
    /**
     * The connector is static, so every GloryMonnayeur instance shares one connection.
     * unregister() or a failed start resets it to null, which lets a later connect() rebuild it.
     */
    private static FCCConnector fccConnector;

    public GloryMonnayeur(MonnayeurModel model) {
        this.model = model;
    }

    //region Constructeur

    public Long getIdDevise() {
        return model.getIdDevise();
    }

    public LMBDevise getDevise() {
        return model.getDevise();
    }

    public enum GloryModels {
        /**
         * Pairs each model's display label with a numeric id, for example CI10 has the label
         * "CI-10" and id 1.
         */
        CI05("CI-05", 0), CI10("CI-10", 1);

        public String lib;
        public int id;

        GloryModels(String lib, int id) {
            this.lib = lib;
            this.id = id;
        }
    }

    private String getUrl() {
        return "http://" + model.getAdress() + DEFAULT_ENDPOINT;
    }
    //endregion

    //region Connexion

    public void connect(Activity activity, GloryProcessListener listener, final GetResponse<Boolean> connexionListener) throws ConnectorException {
        // The connector is built only when none exists. The else branch reuses it, swaps in the
        // new listener and reports true at once on the calling thread, without checking the live
        // connection.
        if (fccConnector == null) {
            Log_Dev.monnayeur.d(GloryMonnayeur.class, "connect", "Instanciation du FCCConnecteur");
            fccConnector = new FCCConnector(activity, NetworkUtils.getIpAdress(), DEFAULT_PORT, getUrl());
            // The connector's event listener is the instance that created it. Events therefore
            // reach only that instance's currentListener, even if another GloryMonnayeur later
            // calls connect() and reuses the connector.
            fccConnector.addEventListener(this);
            setOnListener(listener);
            startConnexion(connexionListener);
        } else {
            Log_Dev.monnayeur.i(GloryMonnayeur.class, "connect", "Une instance du FCCConnector est deja active");
            setOnListener(listener);
            connexionListener.onResponse(true);
        }
    }

    private void startConnexion(final GetResponse<Boolean> connexionListener) {
        // The synchronous-call timeout is set to 10 * 1000 = 10000 in the library's units before
        // start().
        fccConnector.setSyncTimeOut(10 * 1000);//TODO A tester/vérifier le temps comment fait comme ça
        // start() runs on a new thread, so connexionListener.onResponse is called on that worker
        // thread, not on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log_Dev.monnayeur.d(GloryMonnayeur.class, "startConnexion", "start - begin");
                    fccConnector.start();
                    Log_Dev.monnayeur.d(GloryMonnayeur.class, "startConnexion", "start - successFull");
                    connexionListener.onResponse(true);
                } catch (ConnectorException e) {
                    e.printStackTrace();
                    Log_Dev.monnayeur.e(GloryMonnayeur.class, "startConnexion", "Gérer l'erreur : " + e.getMessage());
                    // Dropping the connector after a failed start makes the next connect() build a
                    // fresh one instead of reusing a dead instance.
                    fccConnector = null;
                    connexionListener.onResponse(false);
                }
            }
        }).start();
    }

    /**
     * Permet d'attribuer un listener. (Par défaut le listener est null)
     **/
    public void setOnListener(GloryProcessListener listener) {
        this.currentListener = listener;
    }

    /**
     * Détache le listener courant sans fermer la connexion au monnayeur.
     */
    public void stop() {
        Log_Dev.monnayeur.d(GloryMonnayeur.class, "stop", "Stop du monnayeur");
        // Clears the listener only when a connector exists. The connection stays open, and events
        // arriving afterwards are discarded by the null checks in the callbacks.
        if (fccConnector != null) {
            currentListener = null;
        }
    }

    public void unregister() {
        try {
            // Detaching this object first means no event is relayed during or after the stop.
            fccConnector.removeEventListener(this);
            fccConnector.stop();
            // Reset to null after stop(). If stop() throws, the connector is dropped as well, so
            // connect() will rebuild it.
            fccConnector = null;
            Log_Dev.monnayeur.i(getClass(), "unregister", "Deconnexion du monnayeur");
        } catch (ConnectorException e) {
            fccConnector = null;
            Log_Dev.monnayeur.e(getClass(), "unregister", e);
        }
    }
    //endregion

    //region Operations

    public void startOperation(BigDecimal montant) throws ConnectorException {
        // A strictly positive amount starts a deposit. Zero or a negative amount goes to dispense
        // with the value passed unchanged, for example -5.00 becomes startDispenseAsync(-5.0). The
        // amount is converted to double for the driver.
        if (montant.compareTo(BigDecimal.ZERO) > 0) {
            Log_Dev.monnayeur.i(GloryMonnayeur.class, "startOperation", "startDepositAsync Montant : " + montant.toPlainString());
            fccConnector.startDepositAsync(montant.doubleValue());
        } else {
            Log_Dev.monnayeur.i(GloryMonnayeur.class, "startOperation", "startDispenseAsync Montant : " + montant.toPlainString());
            fccConnector.startDispenseAsync(montant.doubleValue());
        }
    }

    public void validateDeposit() throws ConnectorException {
        Log_Dev.monnayeur.i(GloryMonnayeur.class, "validateDeposit", "");
        // Asynchronous: the outcome arrives through the connector's callbacks, not through this
        // method's return.
        fccConnector.endDepositAsync();
    }

    public void cancelDeposit() throws ConnectorException {
        Log_Dev.monnayeur.i(GloryMonnayeur.class, "cancelDeposit", "");
        fccConnector.cancelDepositAsync();
    }

    /**
     * Permet la réinitialisation du monnayeur.
     */
    public void reset() throws ConnectorException {
        Log_Dev.monnayeur.i(GloryMonnayeur.class, "reset", "");
        // Asynchronous like the deposit calls; progress and errors come back through
        // onStatusChanged and onError.
        fccConnector.resetMachineAsync();
    }
    //endregion

    //region Inventory

    /**
     * Permet de récupérer le contenu du monnayeur.
     */
    public void getContainedMoney(final Activity activity, final GetResponse<List<ControleReglementElement>> listener) {
        // All work runs on a new thread. When no connector exists, it connects with a null process
        // listener, which clears currentListener until setOnListener is called again. The
        // inventory is then read inside the connect callback, which runs on startConnexion's
        // worker thread, so the private reader's child-thread requirement holds on every path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fccConnector == null) {
                    try {
                        connect(activity, null, new GetResponse<Boolean>() {
                            @Override
                            public void onResponse(Boolean success) {
                                if (success) {
                                    getMonnayeurInventaire(activity, listener);
                                } else {
                                    listener.onFailed();
                                }
                            }
                        });
                    } catch (ConnectorException e) {
                        e.printStackTrace();
                        listener.onFailed();
                    }
                } else {
                    getMonnayeurInventaire(activity, listener);
                }
            }
        }).start();

    }

    /**
     * Permet de récupérer le contenu du monnayeur. ATTENTION si la methode est utilsé avec ce code la connextion doit être déjà établit.
     */
    public void getMonnayeurInventaire(final GetResponse<List<ControleReglementElement>> listener) {
        // This overload does not connect. It passes no Activity, so the result is posted through a
        // main-Looper Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getMonnayeurInventaire(null, listener);
            }
        }).start();
    }

    /**
     * Needs to be called on child thread
     */
    private void getMonnayeurInventaire(final Activity activity, final GetResponse<List<ControleReglementElement>> listener) {
        try {
            // Only the dispensable inventory is read. A null result is reported through the
            // argument-less onFailed().
            final Inventory inventory = fccConnector.getDispensableInventory();
            if (inventory == null) {
                listener.onFailed();
                return;
            }

            List<Denomination> tmp = new ArrayList<>();
            // Coins are added before notes, and the output list keeps that order.
            tmp.addAll(inventory.GetCoinsList());
            tmp.addAll(inventory.getNotesList());

            final List<ControleReglementElement> contenu = new ArrayList<>();
            for (Denomination denomination : tmp) {
                // Denominations with zero quantity are skipped, so an empty machine yields an
                // empty list rather than a failure.
                if (denomination.quantity > 0) {
                    Log_Dev.general.i(GloryMonnayeur.class, "getContainedMoney", denomination.quantity + "* " + denomination.denominationValue + "€");
                    // new BigDecimal(double) takes the exact binary value, so 0.1 becomes
                    // 0.1000000000000000055…, and setScale with HALF_UP to the currency's decimals
                    // (say 2) yields 0.10. The scale comes from the currency of
                    // MonnayeurModel.get(), the cached active machine, not from this.model.
                    contenu.add(new ControleReglementElement(new BigDecimal(denomination.denominationValue).setScale(MonnayeurModel.get().getDevise().getNbDecimals(), RoundingMode.HALF_UP), denomination.quantity));
                }
            }

            // Both branches run the listener on the main thread; the Activity is used only when
            // one was supplied.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(contenu);
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(contenu);
                    }
                });
            }
        } catch (ConnectorException e) {
            e.printStackTrace();
            // Connector failures use the onFailed overload that carries the message, unlike the
            // null-inventory case.
            listener.onFailed(e.getMessage());
        }
    }

    public Inventory getInventory() throws ConnectorException {
        // Propagates ConnectorException to the caller and needs an established connector.
        return fccConnector.getDispensableInventory();
    }

    public StatusCode getStatus() {
        try {
            // Any ConnectorException is swallowed and reported as StatusCode.Unknown, so callers
            // cannot tell a failure from a genuinely unknown state.
            return fccConnector.getStatus();
        } catch (ConnectorException e) {
            e.printStackTrace();
            return StatusCode.Unknown;
        }

    }
    //endregion

    //region CallBacks

    @Override
    public void onStatusChanged(StatusCode statusCode) {
        // Same relay pattern for every callback below: copy currentListener once, then call it
        // only if non-null.
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            listener.onStatusChanged(statusCode);
        }
    }

    @Override
    public void onStatusChanged(StatusCode statusCode, DenominationType denominationType, String denominationStatus) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            listener.onStatusChanged(statusCode, denominationType, denominationStatus);
        }

    }

    @Override
    public void onError(StatusCode statusCode, String errorCode, String errorDescription, String errorAction) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            // Reaches GloryProcessListener's default chain unless the listener overrides this
            // overload, ending in the logging six-argument onError.
            listener.onError(statusCode, errorCode, errorDescription, errorAction);
        }
    }

    @Override
    public void onError(StatusCode statusCode, String errorCode, String errorDescription, String errorAction, DenominationType denominationType) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            listener.onError(statusCode, errorCode, errorDescription, errorAction, denominationType);
        }
    }

    @Override
    public void onError(StatusCode statusCode, String errorCode, String errorDescription, String errorAction, DenominationType denominationType, String id) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            // Positions map one to one, so errorAction arrives as instructionImageUrl and, with
            // the default, is shown through displayGIF when not blank.
            listener.onError(statusCode, errorCode, errorDescription, errorAction, denominationType, id);
        }
    }

    @Override
    public void onErrorRecovered() {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            listener.onErrorRecovered();
        }
    }

    @Override
    public void onDispensedAmountChanged(double amount) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            listener.onDispensedAmountChanged(amount);
        }
    }

    @Override
    public void onDepositedAmountChanged(double amount) throws ConnectorException {
        // A ConnectorException thrown by the listener propagates back to the driver through this
        // method's throws clause.
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            listener.onDepositedAmountChanged(amount);
        }
    }

    @Override
    public void onDepositDetailChanged(List<DenominationDetail> list) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            listener.onDepositDetailChanged(list);
        }
    }

    @Override
    public void onReplenishDetailChanged(List<DenominationDetail> list) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            listener.onReplenishDetailChanged(list);
        }
    }

    @Override
    public void onDepositCountDetailChanged(List<DenominationDetail> list) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            // With the interface default, this event only produces an error log line.
            listener.onDepositCountDetailChanged(list);
        }
    }

    @Override
    public void onChangeFinished(double amountToChange, double changedAmount) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            listener.onChangeFinished(amountToChange, changedAmount);
        }
    }

    @Override
    public void onCoinBoxNeedRemoval() {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            // Relayed as is; the interface default only logs, so the coin-box request is otherwise
            // unhandled unless overridden.
            listener.onCoinBoxNeedRemoval();
        }
    }

    @Override
    public void onCassetteRemovedInventory(List<DenominationDetail> detail) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            listener.onCassetteRemovedInventory(detail);
        }
    }

    @Override
    public void onCassetteInsertedInventory(List<DenominationDetail> detail) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            listener.onCassetteInsertedInventory(detail);
        }
    }

    @Override
    public void onInventoryErrorNotEnoughCash(List<DenominationDetail> total, List<DenominationDetail> cassettesToEmpty, double missingBill) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            // Parameter names differ from the interface default's, but the arguments are passed in
            // the same positions.
            listener.onInventoryErrorNotEnoughCash(total, cassettesToEmpty, missingBill);
        }
    }

    @Override
    public void onIncompleteChangeError(double amountToChange, double changedAmount) {
        GloryProcessListener listener = currentListener;
        if (listener != null) {
            // Relayed without a default from GloryProcessListener, so whatever the listener
            // implements here receives both amounts unchanged.
            listener.onIncompleteChangeError(amountToChange, changedAmount);
        }
    }

    //endregion

}
