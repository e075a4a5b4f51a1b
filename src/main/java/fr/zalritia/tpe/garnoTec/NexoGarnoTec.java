/*
 * Drives a Nexo payment terminal through a lazily created SDK session. Initialisation connects and
 * logs in, and a debit connects, logs in and then pays. Before each connect, currentHandler is
 * replaced with a fresh handler for that flow, and each SDK callback that arrives on this object
 * is passed on to it, so the handler chooses the next SDK call. Each flow ends by reporting
 * success or an error message to getHandler(), and callbacks from the one shared SDK instance
 * reach whichever handler was set last.
 */
package fr.zalritia.tpe.garnoTec;

import android.app.Activity;

import com.garnotec.nexo.api.ErrorEvent;
import com.garnotec.nexo.api.NexoResponseResult;
import com.garnotec.nexo.api.GarnoTecNexo;
import com.garnotec.nexo.api.GarnoTecNexoHandler;
import com.garnotec.nexo.api.GarnoTecNexoSettings;
import com.garnotec.nexo.login.LoginNexoResponse;
import com.garnotec.nexo.logout.LogoutNexoResponse;
import com.garnotec.nexo.payment.PaymentNexoResponse;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.utils.logging.Log_Dev;

/**
 * Bridges the GarnoTec Nexo SDK to PaymentDevice. The SDK calls this object back, and each callback
 * is forwarded to currentHandler, which sets what the next step is: login only, or login then
 * payment.
 */
public class NexoGarnoTec extends PaymentDevice implements GarnoTecNexoHandler {

    /**
     * Created on first use by get() and then reused by every initialisation and payment.
     */
    private GarnoTecNexo garnoTecNexo;


    /**
     * Null until the first operation starts, and until then SDK callbacks are only logged.
     */
    private GarnoTecNexoHandler currentHandler;

    public NexoGarnoTec() {
        super(PaymentDeviceType.PAY_PLUG);
    }

    @Override
    protected void startExecuteInitialisation(Activity ctx, String address) {
        // Set before connecting, because the connection result comes back through
        // onConnectionCompleted and is routed by this field.
        currentHandler = getInitHandler();
        get().connect(getAddress());
    }

    @Override
    protected void startExecuteTransaction(Activity ctx, PayCodes.PaymentOperation operation, long amount, fr.zalritia.tpe.Currency currency, String reference, String paymentMode, Extra... extras) {
        // Only debits are sent to the terminal; any other operation fails at once without
        // connecting.
        if(operation == PayCodes.PaymentOperation.DEBIT) {
            // The long amount is narrowed to int for pay(), so for example 2147483648 becomes
            // -2147483648.
            currentHandler = getPaymentHandler((int)amount);
            get().connect(getAddress());
        }
        else {
            getHandler().error("Montant refusé");
        }
    }

    private GarnoTecNexo get(){
        // The settings are fixed strings, and this object is the SDK's handler, so all its
        // callbacks arrive on the forwarding methods below.
        if(garnoTecNexo == null){
            GarnoTecNexoSettings settings = new GarnoTecNexoSettings("serviceId", "saleId", "operatorId");
            garnoTecNexo = new GarnoTecNexo(settings, this);
        }
        return garnoTecNexo;
    }

    @Override
    public void onConnectionCompleted(boolean success) {
        Log_Dev.i(NexoGarnoTec.class, "onConnectionCompleted", ""+success);
        if(currentHandler != null){
            currentHandler.onConnectionCompleted(success);
        }
    }

    @Override
    public void onLoginCompleted(LoginNexoResponse loginNexoResponse, ErrorEvent errorEvent) {
        Log_Dev.i(NexoGarnoTec.class, "onLoginCompleted", "");
        if(currentHandler != null){
            currentHandler.onLoginCompleted(loginNexoResponse, errorEvent);
        }
    }

    @Override
    public void onLogoutCompleted(LogoutNexoResponse logoutNexoResponse, ErrorEvent errorEvent) {
        Log_Dev.i(NexoGarnoTec.class, "onLogoutCompleted", "");
        if(currentHandler != null){
            currentHandler.onLogoutCompleted(logoutNexoResponse, errorEvent);
        }
    }

    @Override
    public void onPaymentCompleted(PaymentNexoResponse paymentNexoResponse, ErrorEvent errorEvent) {
        Log_Dev.i(NexoGarnoTec.class, "onPaymentCompleted", "");
        if(currentHandler != null){
            currentHandler.onPaymentCompleted(paymentNexoResponse, errorEvent);
        }
    }

    /**
     * Handler for initialisation: a successful connection triggers login, and a login with no
     * error event is reported as success with no data. Logout and payment callbacks are ignored in
     * this flow.
     */
    private GarnoTecNexoHandler getInitHandler(){
        return new GarnoTecNexoHandler() {
            @Override
            public void onConnectionCompleted(boolean success) {
                if (success) {
                    get().login();
                } else {
                    getHandler().error("Echec de connexion");
                }
            }

            @Override
            public void onLoginCompleted(LoginNexoResponse loginNexoResponse, ErrorEvent errorEvent) {
                if(errorEvent == null) {
                    getHandler().success(null);
                }
                else{
                    getHandler().error("Echec du login :" + errorEvent.toString());
                }
            }

            @Override
            public void onLogoutCompleted(LogoutNexoResponse logoutNexoResponse, ErrorEvent errorEvent) {

            }

            @Override
            public void onPaymentCompleted(PaymentNexoResponse paymentNexoResponse, ErrorEvent errorEvent) {

            }
        };
    }

    /**
     * Handler for a debit of toPay, which the handler keeps for its whole life: it connects, then
     * logs in, then pays.
     */
    private GarnoTecNexoHandler getPaymentHandler(int toPay){
        return new GarnoTecNexoHandler() {
            @Override
            public void onConnectionCompleted(boolean success) {
                if (success) {
                    get().login();
                } else {
                    getHandler().error("Echec de connexion");
                }
            }

            @Override
            public void onLoginCompleted(LoginNexoResponse loginNexoResponse, ErrorEvent errorEvent) {
                // After a clean login the payment starts with a reference made of a random double
                // from 0 up to 5000 printed as text; for example, a draw of 0.25 gives 1250.0 and
                // the reference "1250.0".
                if(errorEvent == null) {
                    get().pay(Math.random()*5000+"", toPay);
                }
                else{
                    getHandler().error("Echec du login :" + errorEvent.toString());
                }
            }

            @Override
            public void onLogoutCompleted(LogoutNexoResponse logoutNexoResponse, ErrorEvent errorEvent) {
            }

            @Override
            public void onPaymentCompleted(PaymentNexoResponse paymentNexoResponse, ErrorEvent errorEvent) {
                // An error event takes precedence over the response: its text is only logged, and
                // the handler gets an empty message.
                if (errorEvent != null) {
                    String error = errorEvent.toString();
                    Log_Dev.i(NexoGarnoTec.class, "getPaymentHandler#onPaymentCompleted", "Error : " + error);
                    getHandler().error("");
                } else {
                    if (paymentNexoResponse != null) {
                        // Only a SUCCESS result counts as paid; any other result reports the
                        // response's error condition as the message.
                        if (paymentNexoResponse.getResult() == NexoResponseResult.SUCCESS) {
                            String paymentNexoText = paymentNexoResponse.toString();
                            Log_Dev.i(NexoGarnoTec.class, "getPaymentHandler#onPaymentCompleted", paymentNexoText);
                            getHandler().success(null);
                        } else {
                            getHandler().error(paymentNexoResponse.getErrorCondition().toString());
                        }
                    }
                    else {
                        // A callback with no error event and no response is still treated as a
                        // failure.
                        getHandler().error("");
                    }
                }
            }
        };
    }

    @Override
    public boolean needInitialisation() {
        // Reports that this device needs the connect-and-login initialisation flow.
        return true;
    }
}
