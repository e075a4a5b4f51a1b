/*
 * Sends GET requests to a CAP validation service for postal addresses, email addresses and phone
 * numbers, and turns the JSON replies into callbacks on caller-facing listener interfaces. Every
 * request subclass first calls super.buildRequest, which appends "/fonction/?request=fonction" to
 * the URL that GLSigninRequest builds, then appends its own query parameters to finalUrl. Server
 * URL, login and password all come from the serveur_cap server config. Each request is built with
 * an httpResponseListenerNew adapter that reads a return code (iRet, returnValue or iReturnValue)
 * and picks the callback. Address and phone searches can chain a second request (GetMessage or
 * GetMessageCP) to fetch the text for that code.
 */
package fr.zalritia.core.internet.httpRequest;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.capIntegration.CapAddressStep;
import fr.zalritia.core.capIntegration.CapObjectAddress;
import fr.zalritia.core.capIntegration.CapQuality;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.datas.ConfigAPK.TimeoutConfig;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.utils.GetterUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for every CAP request: it fixes the server, credentials and function path, while
 * subclasses supply the timeout key through getKey and add their parameters in an overriding
 * buildRequest.
 */
@SuppressWarnings("FieldCanBeLocal")
public abstract class CapHttpRequest extends GLSigninRequest {

    /**
     * JSON keys shared by the address response handling and the GetMessage listener.
     */
    private static final String RETURN_VALUE = "returnValue";
    private static final String REQUEST = "request";
    private static final String MESSAGE = "message";
    private static final String ADDRESSES = "addresses";

    /**
     * Service function name; buildRequest writes it twice, once as a path segment and once as the
     * request parameter.
     */
    private String fonction;

    /**
     * Reads the array at addresses.address and wraps each entry in a CapObjectAddress. It keeps an
     * entry only if its next step is not Forced and its text is not blank. It then validates the
     * field when the reply is unambiguous and otherwise offers the kept addresses. If nothing
     * survives the filter and the reply is not unambiguous, no callback is made here.
     */
    private static void manageResponse(CapAddressStep step, int returnValue, CapSearchListener capListener, JSONObject json) {
        JSONArray addresses = GetterUtil.getJsonArray(GetterUtil.getJson(json, ADDRESSES), "address");

        if (Log_Dev.cap.d()) {
            Log_Dev.cap.d(CapHttpRequest.class, "manageResponse", addresses.toString());
        }

        List<CapObjectAddress> result = new ArrayList<>();
        for (int i = 0; i < addresses.length(); i++) {
            try {
                JSONObject obj = addresses.getJSONObject(i);
                // The quality pairs a fixed first code with the entry's own qualityCode.
                CapObjectAddress address = new CapObjectAddress(new CapQuality("00", GetterUtil.getString(obj, "qualityCode")), obj);
                if ((address.getNextStep() != CapAddressStep.Forced ) && (StringUtils.isNotBlank(address.toString()))) {
                    result.add(address);
                }
            } catch (JSONException e) {
                // A malformed entry is logged and skipped, and the remaining entries are still
                // processed.
                e.printStackTrace();
            }
        }
        // The count uses the raw array, not the filtered result, so one returned address still
        // counts here even if the filter dropped it. Example: returnValue 0, one address and a
        // step with an empty fields array gives validateField; the same reply for a step that has
        // fields goes to askSuggestions instead.
        if (returnValue == 0 && addresses.length() == 1
                && step.fields.length == 0) {
            capListener.validateField();
        } else if (!result.isEmpty()) {
            capListener.askSuggestions(result);
        }
    }

    /**
     * Callbacks for the address flow: manageResponse drives validateField and askSuggestions, the
     * unmanaged-country case drives error, the GetMessage reply drives displayMessage,
     * displayLockMessage, stop and follow, and transport failures drive onFailed.
     */
    public interface CapSearchListener {
        void validate(CapObjectAddress returnValue);

        void validateField();

        void askSuggestions(List<CapObjectAddress> returnValue);

        void error(CapQuality returnValue);

        void follow();

        void onFailed(int code, String message);

        void displayMessage(String message);

        void displayLockMessage(String message);

        void stop(String trim);
    }

    /**
     * The base URL gets a trailing slash, and the route prefix is passed on to GLSigninRequest.
     * The function name is only stored here, because the URL is assembled later in buildRequest.
     */
    public CapHttpRequest(String prefix, String fonction, httpResponseListenerNew capListener) {
        super(ConfigAPK.getServeurConfig(ConfigAPK.Key.serveur_cap).getURL() + "/", prefix, "", capListener);
        this.fonction = fonction;
    }

    /**
     * Read from the server config on every call rather than cached, so a config change applies to
     * the next request.
     */
    @Override
    public String getLOGIN() {
        return ConfigAPK.getServeurConfig(ConfigAPK.Key.serveur_cap).getLOGIN();
    }

    @Override
    public String getPASSWORD() {
        return ConfigAPK.getServeurConfig(ConfigAPK.Key.serveur_cap).getPASSWORD();
    }

    @Override
    protected void buildRequest() {
        super.buildRequest();
        // Example: for SearchAddress this appends "/SearchAddress/?request=SearchAddress", so
        // every subclass parameter must start with "&".
        finalUrl += "/" + fonction + "/" + "?" + REQUEST + "=" + fonction;
    }


    /**
     * Asks for email suggestions through SearchMailCivWS. Replies go through
     * CapEmailSearchListener to the caller's CapEmailListener.
     */
    public static class CapEmailHttpRequest extends CapHttpRequest {

        private static final String ROUTE = "ws/emailValidation";

        private static final String S_LANGUE = "sLangue";
        private static final String S_PAYS = "sPays";
        private static final String S_INPUT = "sInput";
        private static final String S_PRENOM = "sPrenom";
        private static final String S_NOM = "sNom";

        private LMBPays pays;
        private String nom;
        private String prenom;
        private String terms;

        public CapEmailHttpRequest(LMBPays pays, String nom, String prenom, String currentTerms, CapEmailListener listener) {
            super(ROUTE, CapEmailFonctions.SearchMailCivWS.name(), new CapEmailSearchListener(listener));
            this.pays = pays;
            this.terms = currentTerms;
            this.nom = nom;
            this.prenom = prenom;
        }

        @Override
        public TimeoutConfig.TimeoutKey getKey() {
            return TimeoutConfig.TimeoutKey.cap_mail;
        }

        @Override
        protected void buildRequest() {
            super.buildRequest();
            // The typed email is URL-encoded; the names are appended without URL encoding, so any
            // reserved character in them changes the query string.
            finalUrl += "&" + S_INPUT + "=" + URLEncoder.encode(terms);
            finalUrl += "&" + S_NOM + "=" + nom;
            finalUrl += "&" + S_PRENOM + "=" + prenom;
            // The country parameter is left out when no country is given. The language is always
            // sent as "fr".
            if (pays != null) {
                finalUrl += "&" + S_PAYS + "=" + pays.getDataAsString("code_iso3");
            }
            finalUrl += "&" + S_LANGUE + "=" + "fr";
            if (Log_Dev.cap.d()) {
                Log_Dev.cap.d(getClass(), "buildRequest", "URL = " + finalUrl);
            }
        }
    }

    /**
     * Checks one email address through CheckMailProp. Replies go to CapEmailValidateListener,
     * which needs the Context to load message strings.
     */
    public static class CapCheckEmailHttpRequest extends CapHttpRequest {

        private static final String ROUTE = "ws/emailValidation";

        private String email;


        public CapCheckEmailHttpRequest(Context ctx, String testingEmail, CapEmailListener listener) {
            super(ROUTE, CapEmailFonctions.CheckMailProp.name(), new CapEmailValidateListener(ctx, listener));
            this.email = testingEmail;
        }

        @Override
        public TimeoutConfig.TimeoutKey getKey() {
            return TimeoutConfig.TimeoutKey.cap_mail;
        }

        @Override
        protected void buildRequest() {
            super.buildRequest();
            finalUrl += "&sMail=" + URLEncoder.encode(email);
        }
    }

    /**
     * Constant names are sent verbatim as the function name through name(), so renaming a constant
     * changes the request.
     */
    enum CapEmailFonctions {
        SearchMailCivWS, CheckMailSrvWS, CheckMailProp,
    }

    /**
     * Adapts a suggestion-search reply to CapEmailListener.
     */
    private static class CapEmailSearchListener implements httpResponseListenerNew {

        private static final String I_RET = "iRet";
        private CapEmailListener listener;

        CapEmailSearchListener(CapEmailListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailed(int code, String message) {
            listener.onFailed(code, message);
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            JSONObject json = response.body;

            if (Log_Dev.cap.d()) {
                Log_Dev.cap.d(getClass(), "onSuccess", json.toString());
            }

            // A negative iRet interrupts with the server message, 1 shows it as non-blocking, and
            // 0 lists the suggestions. Any other positive value produces no callback at all.
            int returnValue = GetterUtil.getInt(json, I_RET);
            if (returnValue < 0) {
                listener.interrupt(GetterUtil.getString(json, "sMessage"));
            } else if (returnValue == 1) {
                listener.displayMessage(GetterUtil.getString(json, "sMessage"), false);
            } else if (returnValue == 0) {
                manageResponse(json);
            }
        }

        private void manageResponse(JSONObject json) {
            // Collects sMail from each element of the Mail array. The list is always handed to
            // displaySuggestions, even when it is empty.
            JSONArray suggestions = GetterUtil.getJsonArray(json, "Mail");
            List<String> result = new ArrayList<>();
            for (int i = 0; i < suggestions.length(); i++) {
                try {
                    JSONObject obj = suggestions.getJSONObject(i);
                    result.add(GetterUtil.getString(obj, "sMail"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            listener.displaySuggestions(result);
        }
    }

    /**
     * Adapts a CheckMailProp reply. It records the quality code, then either validates the
     * address, shows a message or lists suggestions.
     */
    public static class CapEmailValidateListener implements httpResponseListenerNew {

        private final Context context;
        private static final String I_RET = "iRet";
        private CapEmailListener listener;

        CapEmailValidateListener(Context context, CapEmailListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onFailed(int code, String message) {
            listener.onFailed(code, message);
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            JSONObject json = response.body;

            if (Log_Dev.cap.d()) {
                Log_Dev.cap.d(getClass(), "onSuccess", json.toString());
            }

            int returnValue = GetterUtil.getInt(json, I_RET);
            // The quality is recorded before any branch runs, so the listener gets it even when
            // the reply is an error.
            String code = GetterUtil.getString(json, "sCodeTraitement");
            listener.setCodeQuality(new CapQuality(code));

            String message = GetterUtil.getString(json, "sMessage");
            // A blank server message is replaced by a local string, so the negative-iRet branch
            // always has text to show.
            if (StringUtils.isBlank(message)) {
                message = context.getString(R.string.cap_error_address_not_verified);
            }

            // iRet routing: negative shows a non-blocking message, 0 and 1 decode the processing
            // code, and 2 lists suggestions. Any other value only sets the quality.
            if (returnValue < 0) {
                listener.displayMessage(message, false);
            } else if (returnValue == 0) {
                actOnResult(context, code, listener);
            } else if (returnValue == 1) {
                actOnErrorCode1(context, code, listener);
            } else if (returnValue == 2) {
                manageResponse(json);
            }
        }

        private void manageResponse(JSONObject json) {
            // The array key is read from a string resource, unlike the search listener, which uses
            // a fixed key.
            JSONArray suggestions = GetterUtil.getJsonArray(json, context.getString(R.string.cap_mail));
            List<String> result = new ArrayList<>();
            for (int i = 0; i < suggestions.length(); i++) {
                try {
                    JSONObject obj = suggestions.getJSONObject(i);
                    result.add(GetterUtil.getString(obj, "sMail"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            listener.displaySuggestions(result);
        }


        /**
         * Decodes the processing code for iRet 0 from the digits starting at index 4, so the code
         * needs at least four characters. Example: a code whose tail is "4" shows the mailbox-full
         * message as blocking. A tail of "0" validates the address.
         */
        private static void actOnResult(Context context, String code, CapEmailListener listener) {
            switch (GetterUtil.getInt(code.substring(4))) {
                // default falls through into case 0, so any value outside 1..6 validates the
                // address.
                default:
                case 0:
                    listener.setValidated();
                    //valid status OK
                    break;
                case 1:
                    //valid status Domaine ko
                    listener.displayMessage(context.getString(R.string.cap_destinataire_existe_pas), true);
                    break;
                case 2:
                    //valid status impossible verif
                    listener.displayMessage(context.getString(R.string.cap_impossible_verif), true);
                    break;
                case 3:
                    //valid status impossible verif
                    listener.displayMessage(context.getString(R.string.cap_impossible_temporaire_verif), true);
                    break;
                case 4:
                    //valid status espase ko
                    listener.displayMessage(context.getString(R.string.cap_messagerie_destinaire_pleine), true);
                    break;
                case 5:
                    //valid status repond ko
                    listener.displayMessage(context.getString(R.string.cap_reponse_destinataire_existe), true);
                    break;
                case 6:
                    //valid status verif too long
                    listener.displayMessage(context.getString(R.string.cap_verif_too_long), true);
                    break;
            }
        }

        /**
         * Decodes the processing code for iRet 1. Its first character selects the outcome, and its
         * second character decides blocking: 0 means blocking, anything else means non-blocking.
         * The code needs at least two characters. Example: "41…" shows the rejected-address
         * message as non-blocking, while "30…" shows the unreachable message as blocking. First
         * digits 0, 1 and 2, and any value outside 0..7, validate the address.
         */
        private static void actOnErrorCode1(Context context, String code, CapEmailListener listener) {
            int troisieme = GetterUtil.getInt(code.substring(0, 1));
            int quatrieme = GetterUtil.getInt(code.substring(1, 2));
            boolean blocking = quatrieme == 0;
            Log_Dev.cap.i(CapHttpRequest.class, "actOnErrorCode1", "Code " + troisieme);
            switch (troisieme) {
                default:
                case 0:
                case 1:
                    listener.setValidated();
                    break;
                case 2:
                    listener.setValidated();
                    break;
                case 3:// not joignable
                    listener.displayMessage(context.getString(R.string.cap_adresse_non_joignable), blocking);
                    break;
                case 4:// adr rejetee
                    listener.displayMessage(context.getString(R.string.cap_adresse_rejetee), blocking);
                    break;
                case 5://quasi sur
                    listener.displayMessage(context.getString(R.string.cap_adresse_quasi_sur), blocking);
                    break;
                case 6:// toujours injoignable
                    listener.displayMessage(context.getString(R.string.cap_serveur_injoignable), blocking);
                    break;
                case 7://adr injoignable
                    listener.displayMessage(context.getString(R.string.cap_adresse_corrige_injoignable), blocking);
                    break;
            }
        }
    }

    /**
     * Callbacks for both email flows. The boolean on displayMessage carries the blocking flag
     * computed by the listeners.
     */
    public interface CapEmailListener {
        void displaySuggestions(List<String> result);

        void displayMessage(String message, boolean bloquant);

        void interrupt(String message);

        void onFailed(int code, String message);

        void setCodeQuality(CapQuality capQuality);

        void setValidated();
    }

    /**
     * Address search for one CapAddressStep. Only the entry fields relevant to that step are sent,
     * and replies go through CapAddresseRequestListener.
     */
    public static class CapAdresseHttpRequest extends CapHttpRequest {

        private static final String PREFIX = "ws/addressValidation";
        private static final String LANGUAGE_CODE = "languageCode";
        private static final String COUNTRY_CODE = "countryCode";
        private static final String INPUT_OUTPUT = "inputOutput";
        private static final String FONCTION = "SearchAddress";
        private static final String STEP = "step";

        private String terms;
        private LMBPays pays;
        private CapAddressStep step;
        private JSONObject entries;

        /**
         * Same as the full constructor with empty search terms.
         */
        public CapAdresseHttpRequest(CapAddressStep step, LMBPays pays, JSONObject values, CapSearchListener listener) {
            this(step, pays, "", values, listener);
        }

        public CapAdresseHttpRequest(CapAddressStep step, LMBPays pays, String currentTerms, JSONObject values, CapSearchListener listener) {
            super(PREFIX, FONCTION, new CapAddresseRequestListener(step, listener));
            this.step = step;
            this.pays = pays;
            terms = currentTerms;
            entries = values;
            // Runs in the constructor, so entries is already reduced when buildRequest later reads
            // it.
            formatEntries();
        }

        @Override
        public TimeoutConfig.TimeoutKey getKey() {
            return TimeoutConfig.TimeoutKey.cap_adresse;
        }


        /**
         * The switch falls through on purpose: each step keeps the fields of every step listed
         * below it. Example: SearchStreet keeps the SearchLocality fields, and SearchBuilding
         * keeps the SearchStreetNumber, SearchStreet and SearchLocality fields. SearchLocality, or
         * any step not named here, keeps none. Values are copied as strings into a new object that
         * replaces entries.
         */
        private void formatEntries() {
            List<String> keysToKeep = new ArrayList<>();
            switch (step) {
                case ValidateForm:
                    keysToKeep.addAll(Arrays.asList(CapAddressStep.SearchBuilding.fields));
                case SearchBuilding:
                    keysToKeep.addAll(Arrays.asList(CapAddressStep.SearchStreetNumber.fields));
                case SearchStreetNumber:
                case CheckStreetNumber:
                    keysToKeep.addAll(Arrays.asList(CapAddressStep.SearchStreet.fields));
                case SearchStreet:
                    keysToKeep.addAll(Arrays.asList(CapAddressStep.SearchLocality.fields));
                case SearchLocality:
                    break;
            }
            JSONObject temp = new JSONObject();
            for (String key : keysToKeep) {
                // Keys the caller did not supply are skipped, so no empty parameter is sent for
                // them.
                if (entries.has(key)) {
                    try {
                        temp.put(key, GetterUtil.getString(entries, key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            entries = temp;
            if (Log_Dev.cap.d()) {
                Log_Dev.cap.d(getClass(), "formatEntries", "JSON pour appel avec step " + step + " : " + entries.toString());
            }
        }

        @Override
        protected void buildRequest() {
            super.buildRequest();
            finalUrl += "&" + STEP + "=" + step;
            // ValidateForm sends no inputOutput term, while every other step sends the URL-encoded
            // terms, which may be empty.
            if(step != CapAddressStep.ValidateForm) {
                finalUrl += "&"+INPUT_OUTPUT + "=" + URLEncoder.encode(terms);
            }
            // The country is read without a null check, so this request needs a non-null pays.
            finalUrl += "&" + COUNTRY_CODE + "=" + pays.getDataAsString("code_iso3");
            finalUrl += "&" + LANGUAGE_CODE + "=fr";

            // Each retained field becomes its own query parameter, in the key order of the
            // JSONObject, with its value appended as stored.
            Iterator<String> iterator = entries.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    finalUrl += "&" + key + "=" + entries.get(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log_Dev.cap.d(getClass(), "buildRequest", "URL = " + finalUrl);
        }
    }

    /**
     * Adapts an address-search reply to CapSearchListener. It keeps the step so the response
     * handling can tell whether the field is complete.
     */
    private static class CapAddresseRequestListener implements httpResponseListenerNew {
        private static final int COUNTRY_NOT_MANAGE = -123;
        private CapAddressStep step;
        private CapSearchListener capListener;

        private CapAddresseRequestListener(CapAddressStep step, CapSearchListener capListener) {
            this.step = step;
            this.capListener = capListener;
        }

        @Override
        public void onFailed(int code, String message) {
            capListener.onFailed(code, message);
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            JSONObject json = response.body;

            int returnValue = GetterUtil.getInt(json, RETURN_VALUE);

            Log_Dev.cap.d(getClass(), "onSuccess", json.toString());

            // For this return code only error is called, with the code carried in the quality.
            // Suggestions and the follow-up message request are both skipped.
            if (returnValue == COUNTRY_NOT_MANAGE) {
                capListener.error(new CapQuality("XXXXX", Integer.toString(returnValue)));
                return;
            }
            // Suggestions or validation are reported first. Then, whenever the step has fields, a
            // GetMessage request is sent for the same return code, so a caller can receive both
            // askSuggestions and a message callback for one search.
            CapHttpRequest.manageResponse(step, returnValue, capListener, json);

            //recuperation des messages si necessaires
            if (step.fields.length != 0) {
                (new CapHttpRequest.GetMessageHttpRequest(returnValue, capListener)).executeGet();
            }
        }
    }

    /**
     * Fetches the user-facing text for an address return code. The code is sent as message_code,
     * with the language fixed to "fr".
     */
    private static class GetMessageHttpRequest extends CapHttpRequest {

        private static final String FONCTION = "GetMessage";
        private static final String MESSAGE_CODE = "message_code";
        private static final String LANGUAGE_CODE = "languageCode";

        private int messageCode;

        public GetMessageHttpRequest(int returnValue, CapSearchListener capListener) {
            super("ws/addressValidation", FONCTION, new CapGetMessageListener(capListener));
            this.messageCode = returnValue;
        }

        @Override
        public TimeoutConfig.TimeoutKey getKey() {
            return TimeoutConfig.TimeoutKey.cap_adresse;
        }

        @Override
        protected void buildRequest() {
            super.buildRequest();
            finalUrl += "&" + LANGUAGE_CODE + "=fr";
            finalUrl += "&" + MESSAGE_CODE + "=" + messageCode;

            Log_Dev.cap.d(getClass(), "buildRequest", "URL : " + finalUrl);
        }
    }

    private static class CapGetMessageListener implements httpResponseListenerNew {

        private CapSearchListener capListener;

        CapGetMessageListener(CapSearchListener capListener) {
            this.capListener = capListener;
        }

        @Override
        public void onFailed(int code, String message) {
            capListener.onFailed(code, message);
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            JSONObject json = response.body;

            int returnValue = GetterUtil.getInt(json, RETURN_VALUE);
            String message = GetterUtil.getString(json, MESSAGE);
            if (Log_Dev.cap.d()) {
                Log_Dev.cap.d(getClass(), "onSuccess", message);
            }

            // The message reply's own returnValue decides presentation: 0 is a plain message, 1 is
            // a locking message, 2 stops with the message, and anything else lets the flow
            // continue through follow.
            switch (returnValue) {
                case 0:
                    capListener.displayMessage(message);
                    break;
                case 1:
                    capListener.displayLockMessage(message);
                    break;
                case 2:
                    capListener.stop(message);
                    break;
                default:
                    capListener.follow();
                    break;
            }
        }
    }

    /**
     * Reports the mobile-number check. Only an iReturnValue of 0 gives isOk(true); any other value
     * shows a blocking message, so isOk(false) is never sent from here.
     */
    private static class ValidatePhoneListener implements httpResponseListenerNew {
        private CapValidatePhoneListener listener;
        private Context context;

        ValidatePhoneListener(Context context, CapValidatePhoneListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onFailed(int code, String message) {
            // A transport failure becomes a non-blocking message and not an isOk call.
            listener.displayMessage(message, false);
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            JSONObject json = response.body;

            if (Log_Dev.cap.d()) {
                Log_Dev.cap.d(getClass(), "onSuccess", json.toString());
            }
            int returnValue = GetterUtil.getInt(json, "iReturnValue");
            if (returnValue == 0) {
                listener.isOk(true);
            } else {
                listener.displayMessage(context.getString(R.string.cap_num_inexistant_forcer), true);
            }
        }
    }

    public interface CapValidatePhoneListener {
        void isOk(boolean isValid);

        void displayMessage(String message, boolean bloquant);
    }

    /**
     * Only numbers that are not landlines and whose iso is exactly "FR" or "FRA" reach the server.
     * matches needs the whole string to match, and these patterns contain no special characters.
     * Everything else gets isOk(true) at once, with no request. Example: iso "FRA" with a fifth
     * codeRet digit of 1 triggers ValidatePhoneMob.
     */
    public static void validatePhone(Context ctx, CapPhoneObject phoneObject, CapValidatePhoneListener listener) {
        boolean validate = phoneObject.isFixe() || (!phoneObject.iso.matches("FR") && !phoneObject.iso.matches("FRA"));
        if (!validate) {
            new CapValidatePhoneMessage(ctx, CapPhoneFonctions.ValidatePhoneMob, phoneObject, listener).executeGet();
        } else {
            listener.isOk(true);
        }
    }

    /**
     * Phone-number validation request. The phone object supplies the number and, for
     * ValidatePhoneMob, the details returned by the earlier search.
     */
    private static class CapValidatePhoneMessage extends CapHttpRequest {

        private static final String ROUTE = "ws/phoneValidation";
        private CapPhoneFonctions fonction;
        private CapPhoneObject phoneObject;

        CapValidatePhoneMessage(Context ctx, CapPhoneFonctions fonction, CapPhoneObject phoneObject, CapValidatePhoneListener listener) {
            super(ROUTE, fonction.name(), new ValidatePhoneListener(ctx, listener));
            this.fonction = fonction;
            this.phoneObject = phoneObject;
        }

        @Override
        public TimeoutConfig.TimeoutKey getKey() {
            return TimeoutConfig.TimeoutKey.cap_phone;
        }

        @Override
        protected void buildRequest() {
            super.buildRequest();
            finalUrl += "&sTel=" + URLEncoder.encode(phoneObject.tel);
            // sCodeRetour carries the return value of the earlier search, which is stored as code
            // in the phone object, not its codeRet string. The format is fixed at 0.
            if (fonction == CapPhoneFonctions.ValidatePhoneMob) {
                finalUrl += "&sCodeRetour=" + phoneObject.code;
                finalUrl += "&sIsoPays=" + phoneObject.iso;
                finalUrl += "&sIndicatifOut=" + phoneObject.indicatif;
                finalUrl += "&sIndiceInt=" + phoneObject.indice;
                finalUrl += "&iFormat=" + 0;
            }

            if (Log_Dev.cap.d()) {
                Log_Dev.cap.d(getClass(), "buildRequest", "URL = " + finalUrl);
            }
        }
    }

    /**
     * Every successful GetMessageCP reply is reported through error with its sMessage, whatever
     * the return code.
     */
    private static class CapGetListener implements httpResponseListenerNew {
        private CapPhoneListener listener;

        CapGetListener(CapPhoneListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailed(int code, String message) {
            listener.onFailed(code, message);
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            JSONObject json = response.body;

            int returnValue = GetterUtil.getInt(json, "iRet");
            if (Log_Dev.cap.d()) {
                Log_Dev.cap.d(getClass(), "onSuccess", json.toString());
            }
            listener.error(GetterUtil.getString(json, "sMessage"));
        }
    }

    /**
     * Asks for the message text of a non-zero SearchPhone return code for the given country. The
     * country must not be null.
     */
    private static class CapGetPhoneMessage extends CapHttpRequest {

        private static final String ROUTE = "ws/phoneValidation";
        private LMBPays pays;
        private int lastCode;

        public CapGetPhoneMessage(LMBPays pays, int lastCode, CapPhoneListener listener) {
            super(ROUTE, CapPhoneFonctions.GetMessageCP.name(), new CapGetListener(listener));
            this.pays = pays;
            this.lastCode = lastCode;
        }

        @Override
        public TimeoutConfig.TimeoutKey getKey() {
            return TimeoutConfig.TimeoutKey.cap_phone;
        }

        @Override
        protected void buildRequest() {
            super.buildRequest();
            finalUrl += "&iReturnValue=" + lastCode;
            finalUrl += "&sCodePaysIso3=" + pays.getDataAsString("code_iso3");
        }
    }

    /**
     * Adapts a SearchPhone reply. It may chain a GetMessageCP request when no suggestions could be
     * shown.
     */
    private static class CapPhoneSearchListener implements httpResponseListenerNew {

        private LMBPays pays;
        private CapPhoneListener listener;

        CapPhoneSearchListener(LMBPays pays, CapPhoneListener listener) {
            this.pays = pays;
            this.listener = listener;
        }

        @Override
        public void onFailed(int code, String message) {
            listener.onFailed(code, message);
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            JSONObject json = response.body;

            if (Log_Dev.cap.d()) {
                Log_Dev.cap.d(getClass(), "onSuccess", json.toString());
            }

            // manageResponse returns true only when it called displaySuggestions. Example:
            // returnValue 3 with every entry in a bad format gives setPhoneFormat and then a
            // GetMessageCP request. With returnValue 0 the same reply only gives setPhoneFormat.
            int returnValue = GetterUtil.getInt(json, RETURN_VALUE);
            boolean receveid = manageResponse(json, returnValue);
            if (returnValue != 0 && !receveid) {
                (new CapGetPhoneMessage(pays, returnValue, listener)).executeGet();
            }
        }

        /**
         * Splits the entries into well-formatted suggestions and a badly formatted one, keeping
         * the last bad entry. It reports the format only when no suggestion is left. An empty
         * phone array still calls displaySuggestions with an empty list and returns true, so no
         * message is fetched in that case.
         */
        private boolean manageResponse(JSONObject json, int returnValue) {
            JSONArray suggestions = GetterUtil.getJsonArray(json, "phone");
            List<CapPhoneObject> result = new ArrayList<>();
            CapPhoneObject phoneFormat = null;
            for (int i = 0; i < suggestions.length(); i++) {
                try {
                    JSONObject obj = suggestions.getJSONObject(i);
                    CapPhoneObject phoneNumber = new CapPhoneObject(obj, returnValue);
                    if (phoneNumber.isGoodFormat()) {
                        result.add(phoneNumber);
                    } else {
                        phoneFormat = phoneNumber;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (result.isEmpty() && phoneFormat != null) {
                Log_Dev.cap.i(getClass(), "manageResponse", "numbers.isEmpty() && phoneFormat != null");
                listener.setPhoneFormat(phoneFormat);
            } else {
                Log_Dev.cap.i(getClass(), "manageResponse", "Nombre de suggestions: " + result.size());
                listener.displaySuggestions(result);
                return true;
            }
            return false;
        }
    }

    /**
     * Constant names are sent verbatim as the function name through name().
     */
    enum CapPhoneFonctions {
        SearchPhone, GetMessageCP, ValidatePhoneMob, CheckPhoneBook,
    }

    /**
     * Callbacks for the phone search flow. error carries the GetMessageCP text, and setPhoneFormat
     * carries a number whose format code was not accepted.
     */
    public interface CapPhoneListener {
        void displaySuggestions(List<CapPhoneObject> result);

        void error(String message);

        void onFailed(int code, String message);

        void setPhoneFormat(CapPhoneObject phone);
    }

    /**
     * Searches phone suggestions with SearchPhone for a typed number and a country. The number is
     * URL-encoded, and the country must not be null.
     */
    public static class CapPhoneHttpRequest extends CapHttpRequest {

        private static final String ROUTE = "ws/phoneValidation";
        static final String S_TEL = "sTel";
        private static final String S_PAYS = "sIsoPays";
        private static final String S_CARACTERE = "sCaractere";

        private LMBPays pays;
        private String number;

        public CapPhoneHttpRequest(LMBPays pays, String number, CapPhoneListener listener) {
            super(ROUTE, CapPhoneFonctions.SearchPhone.name(), new CapPhoneSearchListener(pays, listener));
            this.pays = pays;
            this.number = number;
        }

        @Override
        public TimeoutConfig.TimeoutKey getKey() {
            return TimeoutConfig.TimeoutKey.cap_phone;
        }

        @Override
        protected void buildRequest() {
            super.buildRequest();
            finalUrl += "&" + S_TEL + "=" + URLEncoder.encode(number);
            finalUrl += "&" + S_PAYS + "=" + pays.getDataAsString("code_iso3");
            // Fixed search options sent with every phone search.
            finalUrl += "&" + S_CARACTERE + "=" + "NORME";
            finalUrl += "&iFormat=0";
            finalUrl += "&iTypeSearch=2";
            if (Log_Dev.cap.d()) {
                Log_Dev.cap.d(getClass(), "buildRequest", "URL = " + finalUrl);
            }
        }
    }

    /**
     * One phone entry from a search reply. code holds the search's return value, and codeRet is a
     * digit string whose positions classify the number.
     */
    public static class CapPhoneObject {

        private static final String S_CODE = "sCodeRet";
        private static final String S_INDICATIF = "sIndicatifOut";
        private static final String S_INDICE = "sIndiceInt";
        private static final String S_TEl = "sTel";
        private static final String S_ISO_PAYS = "sIsoPays";
        private int code;
        private JSONObject json;
        private String codeRet;
        private String indicatif;
        private String indice;
        private String tel;
        private String iso;

        public CapPhoneObject(JSONObject json, int code) {
            this.json = json;
            this.code = code;
            codeRet = GetterUtil.getString(json, S_CODE);
            indicatif = GetterUtil.getString(json, S_INDICATIF);
            indice = GetterUtil.getString(json, S_INDICE);
            tel = GetterUtil.getString(json, S_TEl);
            iso = GetterUtil.getString(json, S_ISO_PAYS);
        }

        public boolean isGoodFormat() {
            // Reads the digit at index 2 of codeRet, so codeRet needs at least three characters.
            // Example: "12045" has a 0 there and counts as a good format; a 4 also counts.
            int format = GetterUtil.getInt(codeRet.substring(2, 3));
            return format == 0 || format == 4;
        }

        public boolean isFixe() {
            // Reads the digit at index 4 of codeRet, so codeRet needs at least five characters; 0
            // there marks a landline.
            return GetterUtil.getInt(codeRet.substring(4, 5)) == 0;
        }

        public JSONObject getJson() {
            return json;
        }

        @Override
        public String toString() {
            return tel;
        }
    }
}
