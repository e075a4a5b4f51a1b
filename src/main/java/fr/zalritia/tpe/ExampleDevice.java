/*
 * Simulated payment terminal that runs debits, credits, cancellations and cheque checks against an
 * in-process fake SDK whose ledger is kept as JSON in shared preferences. startExecuteTransaction
 * and startExecuteControleCheque call ExempleSDK in the calling thread and turn its ExampleResult
 * into a handler success, or into an error named after the ResultType. While an operation runs,
 * the SDK talks back through ExempleListener, which shows messages and collects the pin pad code
 * through the handler. Debit, annulation and controleCheque save an ExampleTransaction into the
 * static ExampleBanque, which rewrites the whole ledger on each save and can be browsed or wiped
 * from BanqueActivity. The constructor's init call starts a background thread that builds banque,
 * so banque exists only after that thread has run.
 */
package fr.zalritia.tpe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.tpe.operationResult.OnControleChequeResult;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.SharedPrefs;
import fr.zalritia.tpe.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExampleDevice extends PaymentDevice {

    /**
     * A single listener serves every SDK call made by this device; it keeps no state and forwards
     * to the current handler.
     */
    private final ExempleListener listener = new ExempleListener();

    public ExampleDevice() {
        super(PaymentDeviceType.EXAMPLE);
        // Gives the fake SDK the application context, which it keeps statically for
        // shared-preference access, and starts building its bank on a background thread.
        ExempleSDK.init(RCTpe.getContext());
    }

    @Override
    protected void startExecuteTransaction(Activity context, PayCodes.PaymentOperation paymentOperation, long montantC3, Currency currency, String ticketID, String ticketDate, Extra... extras) {

        // The SDK methods below run step by step in this thread, with Utils.sleep pauses and pin
        // entry, and return one ExampleResult, so the handler is told the outcome once per call.
        ExempleSDK.ExampleResult exampleResult;
        if (paymentOperation == PayCodes.PaymentOperation.DEBIT) {
            exampleResult = ExempleSDK.debit(montantC3, listener);
        } else if (paymentOperation == PayCodes.PaymentOperation.CREDIT) {
            exampleResult = ExempleSDK.credit(montantC3, listener);
        } else if (paymentOperation == PayCodes.PaymentOperation.ANNULATION) {
            long idTransaction;
            try {
                // The incoming extra "idTransaction" is the ledger id of the debit to cancel; a
                // missing or non-numeric value becomes -1, which annulation rejects as
                // INVALID_PARAMETERS because it is not positive.
                idTransaction = Long.parseLong(Extra.get(extras, "idTransaction"));
            } catch (Exception e){
                idTransaction = -1;
            }
            exampleResult = ExempleSDK.annulation(idTransaction, listener);
        } else {
            // Reached only when paymentOperation is null, since DEBIT, CREDIT and ANNULATION are
            // all handled above.
            getHandler().error("Opération impossible sur ce terminal");
            return;
        }

        // Set before success or error, so the result carries the id of the record the SDK just
        // created even on failure; for a cancellation this is the new ANNULATION record, not the
        // cancelled debit.
        getHandler().getResult().addExtra("idTransaction", String.valueOf(exampleResult.idTransaction));
        if(exampleResult.success){
            getHandler().success(Operation.TypeSuccess.TRANSACTION);
        } else {
            // The error text is the ResultType name, for example WRONG_CODE after three wrong pin
            // entries.
            getHandler().error(exampleResult.type.name());
        }
    }

    @Override
    protected void startExecuteControleCheque(Activity context, String cmc7, long montantC3, Currency currency, String ticketID) {
        // Only the cmc7 reaches the SDK; the amount, currency and ticket ID play no part in the
        // check.
        ExempleSDK.ExampleResult exampleResult = ExempleSDK.controleCheque(cmc7, listener);

        if(exampleResult.success) {
            getHandler().success(Operation.TypeSuccess.TRANSACTION);

        } else {
            getHandler().error(exampleResult.type.name());
        }
    }

    @Override
    public OnControleChequeResult.ControleCheque getControleCheque(OperationResult receivedExtras) {
        // Any result type other than SUCCESS maps to KO, so every non-successful outcome counts as
        // a failed check.
        if(receivedExtras.type == OperationResult.Type.SUCCESS){
            return OnControleChequeResult.ControleCheque.OK;
        } else {
            return OnControleChequeResult.ControleCheque.KO;
        }
    }

    @Override
    protected Options createOptions() {
        // Starts from the base options and appends the two example entries; the same list is
        // stored in options and returned.
        options = super.createOptions();

        options.add(new Option(false, "Contrôle de chèque") {
            @Override
            protected void startExecute(final Activity context, Object... args) {
                final UIBuiltIn popup = new UIBuiltIn(context, "Contrôle");
                ExampleDevice.this.getHandler().setListener(popup);
                // A single field is requested, so param[0] in the callback holds the entered cmc7.
                ExampleDevice.this.getHandler().input(new String[]{"Cmc7 du chèque"}, null, null, new Result<String[]>() {

                    @Override
                    public void run(String[] param) {
                        final OnControleChequeResult listener = new OnControleChequeResult(ExampleDevice.this) {
                            @Override
                            public void onControleChequeResult(OperationResult operationResult, ControleCheque controleCheque) {
                                // Only an OK outcome opens a confirmation in the popup, and
                                // answering it dismisses the popup; a KO outcome is not acted on
                                // in this callback.
                                if(controleCheque == ControleCheque.OK){
                                    popup.onQuestion("Contrôle OK", "OK", null, new Result<Boolean>() {
                                        @Override
                                        public void run(Boolean result) {
                                            popup.dismiss();
                                        }
                                    });
                                }
                            }
                        };

                        // The entered cmc7 is the only user-supplied value here; 100, Currency.EUR
                        // and "1" are fixed.
                        ExampleDevice.this.executeOperation(context, listener, Operation.ControleCheque(param[0], 100, Currency.EUR, "1"));
                    }
                });
            }
        });
        options.add(new Option(false, "Ouvrir la banque") {
            @Override
            protected void startExecute(Activity context, Object... args) {
                // Opens the ledger viewer, which reads the static banque built by the init thread.
                ExempleSDK.banque.open(context);
            }
        });

        return options;
    }

    @Override
    protected void startTypeCheckAppairage(String typeAppairage, Runnable onCompleted) {
        // Pairing checks always succeed: the callback runs immediately in the calling thread.
        onCompleted.run();
    }

    @Override
    public boolean hasControleCheque() {
        // Cheque control is offered through the option above and startExecuteControleCheque.
        return true;
    }


    /**
     * Bridges the fake SDK's callbacks to the device handler; its methods are called from inside
     * the SDK operations, in whichever thread started them.
     */
    private class ExempleListener implements ExempleSDK.SDKListener{

        @Override
        public void afficherMessage(String message) {
            ExampleDevice.this.getHandler().displayMessage(message);
        }

        @Override
        public String saisirCode() {

            // saisirCode must return the code directly, so the pin pad result is handed to
            // lockObject.release and the value LockableObject.start returns is cast to String and
            // used as the entered code.
            final String s = (String) LockableObject.start(new LockableObject.ILocked() {
                @Override
                public void run(final LockableObject lockObject) {

                    ExampleDevice.this.getHandler().pinPad("Saisir code",2, false, false, false, new Result<String>() {
                        @Override
                        public void run(final String param) {
                            lockObject.release(param);
                        }
                    });
                }
            });

            return s;
        }
    }


    /**
     * Fake payment SDK held entirely in static state: the context, the bank and one date formatter
     * are shared by all calls, and each operation is a static method that runs to completion and
     * takes the listener it reports through.
     */
    private static class ExempleSDK {

        public interface SDKListener{
            void afficherMessage(final String message);
            String saisirCode();
        }

        private static ExampleBanque banque;
        /**
         * Expected debit pin; entries are compared with equals, so only an exact match passes.
         */
        private static final String leBonCode = "1234";
        /**
         * Used for writing, parsing and displaying dates, so stored dates round-trip at one-second
         * precision; milliseconds are lost when a transaction is reloaded.
         */
        private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

        private static Context context;
        /**
         * context is assigned before the thread starts because the ExampleBanque constructor reads
         * shared preferences with it.
         */
        private static void init(Context c){
            context = c;
            Utils.ThreadUtils.createAndStart(ExampleDevice.class, "init", new Runnable() {
                @Override
                public void run() {
                    banque = new ExampleBanque();
                }
            });
        }

        /**
         * @param montantC3 : le montant en centimes
         */
        private static ExampleResult debit(long montantC3, SDKListener listener){
            // The record is created first so ExampleResult can copy its id, which stays the same
            // whether the debit ends approved or refused.
            ExampleTransaction.TransactionDebit exampleTransaction = new ExampleTransaction.TransactionDebit(montantC3);
            ExampleResult result = new ExampleResult(exampleTransaction);
            // The centimes are divided as a float for display: 1250 gives "Débit 12.5 euros".
            listener.afficherMessage("Débit "+((float)montantC3/100)+" euros");
            Utils.sleep(2000);

            String codeSaisi = null;

            // Up to three attempts: a wrong entry increments nbEssais and resets codeSaisi to null
            // so the loop asks again, while a right one leaves codeSaisi set and ends the loop.
            // Trace of three wrong entries: "Encore 2 essais", "Encore 1 essais", "Encore 0
            // essais", then WRONG_CODE is returned on the third.
            int nbEssaisThreeshold = 3;
            int nbEssais = 0;
            while (Utils.isBlank(codeSaisi)){
                codeSaisi = listener.saisirCode();
                // result.success is overwritten on each attempt, so it reflects only the latest
                // entry.
                result.success = codeSaisi.equals(leBonCode);
                if(!result.success){
                    nbEssais++;
                    listener.afficherMessage("Code faux. Encore "+(nbEssaisThreeshold-nbEssais)+" essais");
                    Utils.sleep(2000);
                    if(nbEssais==nbEssaisThreeshold){
                        result.type = ExampleResult.ResultType.WRONG_CODE;

                        // The refused debit is still saved, with success false and the error type
                        // in its extras, so it appears in the ledger.
                        exampleTransaction.success = false;
                        exampleTransaction.addExtra("error", result.type);
                        exampleTransaction.save();
                        return result;
                    } else {
                        codeSaisi = null;
                    }
                }
            }

            listener.afficherMessage("Code bon");
            Utils.sleep(2000);

            listener.afficherMessage("Transaction approuvée");
            Utils.sleep(2000);

            // Success is set explicitly before saving the approved debit, rather than relying on
            // the record's default.
            exampleTransaction.success = true;
            exampleTransaction.save();
            return result;
        }
        /**
         * @param montantC3 : le montant en centimes
         */
        private static ExampleResult credit(long montantC3, SDKListener listener){

            ExampleTransaction.TransactionCredit exampleTransaction = new ExampleTransaction.TransactionCredit(montantC3);
            ExampleResult result = new ExampleResult(exampleTransaction);

            listener.afficherMessage("Crédit "+((float)montantC3/100)+" euros");
            Utils.sleep(2000);

            listener.afficherMessage("Transaction approuvée");
            Utils.sleep(2000);

            // Credit has no failure path: after its two messages it reports success on both result
            // and record.
            result.success = true;
            exampleTransaction.success = true;
            return result;
        }

        /**
         * Cancels only a debit present in the ledger; getTransaction turns the long id back into
         * the String key, so 12345 looks up "12345". A missing or non-positive id gives
         * INVALID_PARAMETERS, a non-DEBIT source gives INVALID_OPERATION, and each outcome is
         * saved as an ANNULATION record.
         */
        private static ExampleResult annulation(long idTransaction, SDKListener listener) {

            ExampleTransaction.TransactionAnnulation exampleTransaction = new ExampleTransaction.TransactionAnnulation(idTransaction);
            ExampleResult result = new ExampleResult(exampleTransaction);

            Utils.sleep(2000);

            // The sign check comes first, so the -1 produced by a parse failure is rejected
            // without a lookup.
            if(idTransaction <= 0 || banque.getTransaction(idTransaction) == null){
                result.type = ExampleResult.ResultType.INVALID_PARAMETERS;

                exampleTransaction.success = false;
                exampleTransaction.addExtra("error", result.type);
                exampleTransaction.save();
            } else if(banque.getTransaction(idTransaction).type != ExampleTransaction.Type.DEBIT){
                result.type = ExampleResult.ResultType.INVALID_OPERATION;

                exampleTransaction.success = false;
                exampleTransaction.addExtra("error", result.type);
                exampleTransaction.save();
            } else {
                listener.afficherMessage("Annulation " + idTransaction);
                Utils.sleep(2000);

                listener.afficherMessage("Transaction approuvée");
                Utils.sleep(2000);

                result.success = true;
                exampleTransaction.success = true;
                exampleTransaction.save();
            }

            return result;
        }

        /**
         * Rejects a null or empty cmc7, then refuses any cmc7 already in chequesAcceptes;
         * comparison is exact string equality, so only identical strings count as the same cheque.
         */
        private static ExampleResult controleCheque(String cmc7, SDKListener listener) {

            ExampleTransaction.TransactionControleCheque exampleTransaction = new ExampleTransaction.TransactionControleCheque(cmc7);
            ExampleResult result = new ExampleResult(exampleTransaction);

            listener.afficherMessage("Contrôle en cours..");
            Utils.sleep(2000);

            if(!chequeWellFormed(cmc7)){
                result.type = ExampleResult.ResultType.INVALID_PARAMETERS;
                exampleTransaction.addExtra("error", result.type);
                exampleTransaction.success = false;
                exampleTransaction.save();
            } else {

                for (String c : banque.chequesAcceptes) {
                    if(c.equals(cmc7)){
                        result.type = ExampleResult.ResultType.CHEQUE_ALREADY_ACCEPTED;
                        exampleTransaction.addExtra("error", result.type);
                        exampleTransaction.success = false;
                        exampleTransaction.save();
                        return result;
                    }
                }

                // The cmc7 is recorded and the bank saved before the record is saved; saving the
                // record then writes the whole ledger again through saveTransaction.
                banque.chequesAcceptes.add(cmc7);
                banque.save();

                result.success = true;
                exampleTransaction.success = true;
                exampleTransaction.save();
            }

            return result;
        }

        private static boolean chequeWellFormed(String cmc7){
            return cmc7 != null && !cmc7.isEmpty();
        }

        /**
         * A malformed date yields the epoch, Date(0), instead of failing the whole reload.
         */
        private static Date getDate(String dateString){
            try {
                return dateFormatter.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                return new Date(0);
            }
        }

        /**
         * Outcome returned to the device: success starts false and type DEFAULT, and each failure
         * path sets a specific type.
         */
        private static class ExampleResult {

            public enum ResultType{
                DEFAULT,
                CHEQUE_ALREADY_ACCEPTED,
                INVALID_PARAMETERS,
                INVALID_OPERATION,
                WRONG_CODE
            }

            private boolean success = false;
            private ResultType type = ResultType.DEFAULT;
            /**
             * Copied from the transaction's id, the String form of its creation time in
             * milliseconds.
             */
            private String idTransaction;

            private ExampleResult(ExampleTransaction transaction){
                idTransaction = transaction.id;
            }
        }

        /**
         * Ledger record: either built fresh by an SDK operation or rebuilt from its JSON form when
         * the bank loads, and stored in the bank by save().
         */
        private  static abstract class ExampleTransaction{

            public enum Type{
                UNKNOWN(-1),
                DEBIT(0),
                CREDIT(1),
                ANNULATION(2),
                CONTROLE_CHEQUE(3);

                private int id;
                Type(int id){
                    this.id = id;
                }

                /**
                 * valueOf throws for a null or unknown name; that is caught and UNKNOWN returned,
                 * so one bad record cannot stop the load.
                 */
                static Type get(String name){
                    Type t = UNKNOWN;
                    try {
                        t = valueOf(name);
                    } catch (Exception ignored){}
                    return t;
                }

                /**
                 * Picks the subclass from the "type" field; UNKNOWN matches no case and yields
                 * null, which the bank constructor skips.
                 */
                private static ExampleTransaction create(JSONObject jsonObject){
                    ExampleTransaction transaction = null;
                    switch (get(Utils.JSONUtils.getString(jsonObject, "type"))){
                        case DEBIT:
                            transaction = new TransactionDebit(jsonObject);
                            break;
                        case CREDIT:
                            transaction = new TransactionCredit(jsonObject);
                            break;
                        case ANNULATION:
                            transaction = new TransactionAnnulation(jsonObject);
                            break;
                        case CONTROLE_CHEQUE:
                            transaction = new TransactionControleCheque(jsonObject);
                            break;
                    }
                    return transaction;
                }
            }


            boolean success = true;//default success;

            private String id;
            private Type type;
            private Date date;
            private JSONObject extras = new JSONObject();

            private ExampleTransaction(Type type){
                // Ids are unique only per millisecond; saving a record under an id already in the
                // ledger replaces that entry.
                this.id = String.valueOf(System.currentTimeMillis());
                this.type = type;
                date = new Date();
            }

            /**
             * Restores the fields written by toJSON; date starts at the epoch and is replaced only
             * when a "date" key exists.
             */
            private ExampleTransaction(JSONObject jsonObject){
                id = Utils.JSONUtils.getString(jsonObject, "id");
                type = Type.get(Utils.JSONUtils.getString(jsonObject, "type"));
                success = Utils.JSONUtils.getBoolean(jsonObject, "success");
                date = new Date(0);

                extras = Utils.JSONUtils.getJSONObject(jsonObject, "extras");
                if(jsonObject.has("date")){
                    date = getDate(Utils.JSONUtils.getString(jsonObject, "date"));
                }
            }

            /**
             * JSONable values are stored as their JSON form; anything else, such as the amounts,
             * ids and ResultType values passed in this file, goes to Utils.JSONUtils.put as is.
             */
            public void addExtra(String key, Object value){
                if(value instanceof JSONable){
                    Utils.JSONUtils.put(extras, key, ((JSONable) value).toJSON());
                } else {
                    Utils.JSONUtils.put(extras, key, value);
                }
            }

            /**
             * type is written by name so Type.get can rebuild it, and extras are written only when
             * non-empty.
             */
            private JSONObject toJSON(){
                JSONObject jsonObject = new JSONObject();
                Utils.JSONUtils.put(jsonObject, "id", id);
                Utils.JSONUtils.put(jsonObject, "type", type.name());
                Utils.JSONUtils.put(jsonObject, "date", dateFormatter.format(date));
                Utils.JSONUtils.put(jsonObject, "success", success);
                if(extras.length() > 0) {
                    Utils.JSONUtils.put(jsonObject, "extras", extras);
                }
                return jsonObject;
            }

            /**
             * Inserts or replaces this record in the bank and rewrites the whole stored ledger.
             */
            void save(){
                banque.saveTransaction(this);
            }




            /**
             * The amount is kept in the extras under "montant", in centimes as given.
             */
            public static class TransactionDebit extends ExampleTransaction{
                private TransactionDebit(long montantC3) {
                    super(Type.DEBIT);
                    addExtra("montant", montantC3);
                }

                private TransactionDebit(JSONObject jsonObject) {
                    super(jsonObject);
                }
            }
            public static class TransactionCredit extends ExampleTransaction{
                private TransactionCredit(long montantC3) {
                    super(Type.CREDIT);
                    addExtra("montant", montantC3);
                }

                private TransactionCredit(JSONObject jsonObject) {
                    super(jsonObject);
                }
            }
            /**
             * Keeps the id of the debit being cancelled under "idTransaction", shown as the source
             * in the ledger view.
             */
            public static class TransactionAnnulation extends ExampleTransaction{
                private TransactionAnnulation(long idTransaction) {
                    super(Type.ANNULATION);
                    addExtra("idTransaction", idTransaction);
                }

                private TransactionAnnulation(JSONObject jsonObject) {
                    super(jsonObject);
                }
            }
            public static class TransactionControleCheque extends ExampleTransaction{
                private TransactionControleCheque(String cmc7) {
                    super(Type.CONTROLE_CHEQUE);
                    addExtra("cmc7", cmc7);
                }

                private TransactionControleCheque(JSONObject jsonObject) {
                    super(jsonObject);
                }
            }
        }


        /**
         * In-memory ledger of transactions and accepted cheque cmc7 strings, loaded once from the
         * "examplesdk_banque" preference and written back whole on each save.
         */
        private static class ExampleBanque {

            private ExampleBanque(){
                transactions = new LinkedHashMap<>();
                chequesAcceptes = new ArrayList<>();

                final JSONObject jsonObject = (JSONObject) SharedPrefs.getPref(context, "examplesdk_banque", new JSONObject());
                ExampleTransaction exampleTransaction;

                // Both keys are optional, so the empty default object gives an empty bank.
                if(jsonObject.has("transactions")) {
                    JSONArray jTransactions = Utils.JSONUtils.getJSONArray(jsonObject, "transactions");
                    for(int i = 0; i < jTransactions.length(); i++){
                        // Records whose type is unknown come back null and are dropped, so the
                        // next save writes the ledger without them.
                        exampleTransaction = ExampleTransaction.Type.create(Utils.JSONUtils.getJSONObject(jTransactions, i));
                        if(exampleTransaction != null){
                            transactions.put(exampleTransaction.id, exampleTransaction);
                        }
                    }
                }

                if(jsonObject.has("cheques")){
                    JSONArray jCheques = Utils.JSONUtils.getJSONArray(jsonObject, "cheques");
                    for(int i = 0; i < jCheques.length(); i++){
                        chequesAcceptes.add(Utils.JSONUtils.getString(jCheques, i));
                    }
                }
            }

            /**
             * LinkedHashMap keeps insertion order, so the ledger view and the saved JSON list
             * records in the order first added; replacing an existing id keeps its position.
             */
            private Map<String, ExampleTransaction> transactions;
            private List<String> chequesAcceptes;

            private ExampleTransaction getTransaction(long idTransaction) {
                // the transactions are keyed by their id as a String
                return transactions.get(String.valueOf(idTransaction));
            }

            private void saveTransaction(ExampleTransaction transaction){

                transactions.put(transaction.id, transaction);
                save();
            }


            /**
             * Both keys are written even when their collections are empty.
             */
            private JSONObject toJSON(){
                JSONObject jsonObject = new JSONObject();
                JSONArray jTransactions = new JSONArray();
                for (ExampleTransaction transaction : transactions.values()) {
                    Utils.JSONUtils.put(jTransactions, transaction.toJSON());
                }
                Utils.JSONUtils.put(jsonObject, "transactions", jTransactions);


                JSONArray jCheques = new JSONArray();
                for (String cheque : chequesAcceptes) {
                    Utils.JSONUtils.put(jCheques, cheque);
                }
                Utils.JSONUtils.put(jsonObject, "cheques", jCheques);

                return jsonObject;
            }

            private void save(){
                final JSONObject tmp = toJSON();
                SharedPrefs.savePref(context, "examplesdk_banque", tmp);
            }

            /**
             * Empties both collections and persists the empty ledger; the bank object itself stays
             * in place.
             */
            private void reset(){
                transactions.clear();
                chequesAcceptes.clear();
                save();
            }

            /**
             * Shows a short toast, then starts BanqueActivity from the given activity.
             */
            private void open(Activity activity){
                Toast.makeText(activity, "Ouverture de la banque..", Toast.LENGTH_SHORT).show();
                activity.startActivity(new Intent(activity, BanqueActivity.class));
            }


            /**
             * Ledger viewer with reset and quit buttons; it reads the static banque directly.
             */
            public static class BanqueActivity extends Activity {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setTheme(R.style.Theme_AppCompat_NoActionBar);
                    setContentView(R.layout.banque_activity);

                    fillContent();

                    findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final UIBuiltIn popup = new UIBuiltIn(BanqueActivity.this);
                            popup.onQuestion("Supprimer toutes les données de la banque ?", "oui","annuler", new Result<Boolean>() {
                                @Override
                                public void run(Boolean param) {
                                    popup.dismiss();
                                    // param is true for the confirming answer, the only case that
                                    // clears the ledger; otherwise the popup just closes.
                                    if(param){
                                        banque.reset();
                                    }
                                }
                            });
                        }
                    });

                    findViewById(R.id.btnQuitter).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Calls the Activity implementation of onBackPressed directly because
                            // this class overrides it to do nothing.
                            BanqueActivity.super.onBackPressed();
                        }
                    });
                }


                private void fillContent(){
                    ViewGroup container = (ViewGroup) findViewById(R.id.containerTransactions);
                    // Existing rows are removed first so the list is not doubled if this runs
                    // again.
                    container.removeAllViews();
                    for (ExampleTransaction transaction : banque.transactions.values()) {
                        container.addView(createViewTransaction(transaction));
                    }
                }

                private View createViewTransaction(ExampleTransaction transaction){

                    View view = getLayoutInflater().inflate(R.layout.banque_activity_item_transaction, null, false);

                    // Row text is id and date, then type and success, then one type-specific
                    // extra; a debit of 1250 centimes ends with "Montant : 1250", the raw
                    // centimes.
                    String text = transaction.id+" : "+dateFormatter.format(transaction.date);
                    text += "\n"+transaction.type.name()+"   "+transaction.success;
                    switch (transaction.type){
                        case DEBIT:
                        case CREDIT:
                            text += "\nMontant : "+Utils.JSONUtils.get(transaction.extras, "montant");
                            break;
                        case CONTROLE_CHEQUE:
                            text += "\nCmc7 : "+Utils.JSONUtils.get(transaction.extras, "cmc7");
                            break;
                        case ANNULATION:
                            text += "\nTransaction source : "+Utils.JSONUtils.get(transaction.extras, "idTransaction");
                            break;
                    }
                    ((TextView)view.findViewById(R.id.txtTransaction)).setText(text);
                    return view;
                }

                // the back button is disabled, only btnQuitter closes the activity
                @Override
                public void onBackPressed() {
                }
            }
        }

        /**
         * Values implementing this are stored by addExtra as their toJSON result.
         */
        public interface JSONable{
            JSONObject toJSON();
        }
    }
}
