/*
 * Connects to a NorvaTec mPOS service over Bluetooth or a terminal IP and runs logins and debits
 * through it. The client ID, login and PIN code are loaded from and saved to "config_monetique" in
 * the device JSON. Configuration and initialisation ask for any blank values and then log in. A
 * transaction sends debitProxy. Results arrive through MposServiceCallback, which uses the type
 * field to decide whether a login finishes configuration or resends the waiting debit. The service
 * is created once, when first needed, and released when the device is deleted.
 */
package fr.zalritia.tpe.norvatec;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.text.InputType;

import com.norvatec.mpos.IMposService;
import com.norvatec.mpos.MposService;
import com.norvatec.mpos.bean.service.LoginResult;
import com.norvatec.mpos.bean.service.LogoutResult;
import com.norvatec.mpos.bean.service.TransactionResult;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NorvaTecDevice extends PaymentDevice {

    private static final String ID_CLIENT = "id_client";
    private static final String LOGIN = "login";
    private static final String CODE = "code";
    /**
     * All three are written back by toJSON, including the PIN code.
     */
    private String idClient, login, code;
    /**
     * ref and amount keep the last debit so that loginResult can send it again after a re-login.
     */
    private String ref;
    private int amount;
    private MposService service;
    /**
     * Set at the start of each flow and read by loginResult to route its result.
     */
    private Type type;

    public NorvaTecDevice() {
        super(PaymentDeviceType.SMILE_AND_PAY);
    }

    @Override
    public void constructJSONObject(JSONObject userPrefs) {
        super.constructJSONObject(userPrefs);
        JSONObject config_monetique = Utils.JSONUtils.getJSONObject(userPrefs, "config_monetique");
        this.login = Utils.JSONUtils.getString(config_monetique, LOGIN);
        this.idClient = Utils.JSONUtils.getString(config_monetique, ID_CLIENT);
        this.code = Utils.JSONUtils.getString(config_monetique, CODE);
    }

    /**
     * Leaves the PIN code as it is.
     */
    public void setParams(String iDClient, String login) {
        this.idClient = iDClient;
        this.login = login;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        // Adds the three credentials to the config_monetique object from super's JSON, then puts
        // that object back.
        JSONObject config_monetique = Utils.JSONUtils.getJSONObject(json, "config_monetique");
        Utils.JSONUtils.put(config_monetique, ID_CLIENT, this.idClient);
        Utils.JSONUtils.put(config_monetique, LOGIN, this.login);
        Utils.JSONUtils.put(config_monetique, CODE, this.code);
        Utils.JSONUtils.put(json, "config_monetique", config_monetique);
        return json;
    }

    @Override
    protected void startExecuteConfiguration(Activity activity, String ip) {
        type = Type.INITIALISATION;
        // The prompt appears when any credential is blank, and also every time the connection is
        // not Bluetooth, so the terminal IP is asked again.
        if (Utils.isBlank(this.idClient) || Utils.isBlank(this.login) || Utils.isBlank(this.code) || !isBluetooth()) {
            List<String> labels = new ArrayList<>();
            List<String> values = new ArrayList<>();
            List<Integer> types = new ArrayList<>();
            if (Utils.isBlank(this.idClient)) {
                labels.add("Merchant ID");
                types.add(InputType.TYPE_CLASS_NUMBER);
            }
            if (Utils.isBlank(this.login)) {
                labels.add("Login");
                types.add(InputType.TYPE_CLASS_TEXT);
            }
            if (Utils.isBlank(this.code)) {
                labels.add("PIN Code");
                types.add(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }
            if (!isBluetooth()) {
                labels.add("Terminal IP");
                types.add(InputType.TYPE_CLASS_TEXT);
            }
            getHandler().input(labels.toArray(new String[labels.size()]), values.toArray(new String[values.size()]), types.toArray(new Integer[types.size()]), new Result<String[]>() {
                @Override
                public void run(String[] item) {
                    // Each answer fills the first credential that is still blank, in the same
                    // order the labels were added, so answers match prompts by position. Example:
                    // idClient set, login and code blank, Bluetooth: labels are [Login, PIN Code],
                    // the first answer fills login and the second fills code. An IP answer reaches
                    // the last branch only once all three are filled.
                    for (String val : item) {
                        if (Utils.isBlank(idClient)) {
                            idClient = val;
                        } else if (Utils.isBlank(login)) {
                            login = val;
                        } else if (Utils.isBlank(code)) {
                            code = val;
                        } else if (!isBluetooth()) {
                            connection = new Connection.CheckConnectionEthernet(val);
                        }
                    }

                    // The popup shows the ID and login but masks the PIN.
                    String popup = getString(R.string.smile_pay_connecting) + "<br/><br/>";
                    popup += "Client ID :  " + idClient + "<br/>";
                    popup += "Login      :  " + login + "<br/>";
                    popup += "PIN Code   :  ****<br/>";
                    getHandler().displayMessage(popup);
                    // Login starts after 2000 ms, so the connecting message stays visible first.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getService(activity).login(idClient, login, code);
                        }
                    }, 2000);
                }

                @Override
                public void cancel() {
                    getHandler().error(null);
                }
            });
        } else {
            getService(activity).login(this.idClient, this.login, this.code);
        }
    }

    @Override
    protected void startExecuteTransaction(Activity activity, PayCodes.PaymentOperation paymentOperation, long amount, Currency currency, String ref, String company_id, Extra... extras) {
        type = Type.TRANSACTION;
        this.ref = ref;
        // DEBIT sends the amount unchanged; any other operation sends the negative absolute value,
        // e.g. 1500 becomes -1500. The int cast keeps only the low 32 bits of the long.
        this.amount = (int) (paymentOperation != PayCodes.PaymentOperation.DEBIT ? Math.abs(amount) * -1 : amount);
        getService(activity).debitProxy(this.ref, this.amount);
    }

    @Override
    public boolean needInitialisation() {
        return true;
    }

    @Override
    public final void setLastInitialisationDateNow() {
        //NOP
    }

    @Override
    public void startExecuteInitialisation(final Activity activity, String ref) {
        type = Type.INITIALISATION;
        if (Utils.isBlank(this.code)) {
            // run ignores the Boolean answer and always goes on to PIN entry; only cancel stops
            // the flow.
            getHandler().question(getString(R.string.smile_pay_init), getString(R.string.smile_pay_continue), null, new Result<Boolean>() {
                @Override
                public void run(Boolean item) {
                    askCode(2, new Runnable() {
                        @Override
                        public void run() {
                            getHandler().displayMessage(R.string.config_tpe_connexion);
                            getService(activity).login(idClient, login, code);
                        }
                    });
                }

                @Override
                public void cancel() {
                    getHandler().error(null);
                }
            });
        } else {
            getService(activity).login(this.idClient, this.login, this.code);
        }
    }

    /**
     * ask is the number of retries left: askCode(2, ...) allows three tries, and a wrong PIN at 0
     * ends with an error.
     */
    private void askCode(int ask, Runnable auth) {
        getHandler().pinPad("PIN Code ?", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, false, true, false,
                new Result<String>() {
                    @Override
                    public void run(String pin) {
                        // Only the length is checked: exactly four characters are accepted.
                        if (pin.length() != 4) {
                            if (ask > 0) {
                                askCode(ask - 1, auth);
                            } else {
                                getHandler().error(null);
                            }
                        } else {
                            // The PIN is kept in the field, so toJSON saves it later.
                            NorvaTecDevice.this.code = pin;
                            if (auth != null) {
                                auth.run();
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        getHandler().error(null);
                    }
                });
    }

    /**
     * Created on first use with the activity passed at that moment. If the constructor throws,
     * null is returned and service stays null, so the next call tries again.
     */
    private MposService getService(Activity activity) {
        if (this.service == null) {
            try {
                HashMap<String, Object> initParams = new HashMap<>();
                // Bluetooth sends apiModeId 1 and anything else sends 2 plus terminalIp from the
                // connection address.
                initParams.put("apiModeId", isBluetooth() ? 1 : 2);
                if (!isBluetooth()) {
                    initParams.put("terminalIp", this.connection.getAddress());
                }
                this.service = new MposService(initParams, activity, new MposServiceCallback());
                return this.service;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return this.service;
        }
        return null;
    }

    @Override
    public void onDeleted() {
        super.onDeleted();
        if (this.service != null) {
            this.service.release();
        }
    }

    @Override
    protected void retroCompatibilite(JSONObject jsonObject) {
        // Older JSON without "connexion" but with a device name gets a Bluetooth connection built
        // from the paired device with that name, before super handles the rest.
        if (!jsonObject.has("connexion")) {
            String name = Utils.JSONUtils.getString(jsonObject, "name", null);
            if (!Utils.isBlank(name)) {
                BluetoothDevice bluetooth = Utils.BluetoothUtils.getPairedDeviceByName(name);
                if (bluetooth != null) {
                    Connection connection = new Connection.CheckConnectionBluetooth(bluetooth.getAddress());
                    Utils.JSONUtils.put(jsonObject, "connexion", connection.toJSON());
                }
            }
        }
        super.retroCompatibilite(jsonObject);
    }

    private enum Type {
        INITIALISATION, TRANSACTION;
    }

    private class MposServiceCallback implements IMposService {

        @Override
        public void loginResult(LoginResult loginResult) {
            if (type == Type.INITIALISATION) {
                // Only "000" counts as a successful login; anything else reports the service's
                // label.
                if (loginResult.getResponseCode().equals("000")) {
                    getHandler().successConfiguration();
                } else {
                    getHandler().error(loginResult.getResponseLabel());
                }
            } else if (type == Type.TRANSACTION) {
                // During a transaction, login is only reached after a 304 debit response. The same
                // debit is sent again once the login succeeds.
                if (loginResult.getResponseCode().equals("000")) {
                    service.debitProxy(NorvaTecDevice.this.ref, NorvaTecDevice.this.amount);
                } else {
                    getHandler().error(loginResult.getResponseLabel());
                }
            } else {
                // Reached when a login result arrives before any flow has set type.
                throw new RuntimeException("No type");
            }
        }

        @Override
        public void debitProxyResult(TransactionResult transactionResult) {
            // A "304" response leads to a login, asking for the PIN first if it is blank;
            // loginResult then sends the debit again. "000" is success, and any other code reports
            // its label.
            if (transactionResult.getResponseCode().equals("304")) {
                if (Utils.isBlank(code)) {
                    askCode(2, new Runnable() {
                        @Override
                        public void run() {
                            service.login(idClient, login, code);
                        }
                    });
                } else {
                    service.login(idClient, login, code);
                }
            } else if (transactionResult.getResponseCode().equals("000")) {
                getHandler().success(Operation.TypeSuccess.TRANSACTION);
            } else {
                getHandler().error(transactionResult.getResponseLabel());
            }
        }

        @Override
        public void logoutResult(LogoutResult logoutResult) {

        }

        @Override
        public void cancelProxyResult(TransactionResult transactionResult) {

        }
    }
}
