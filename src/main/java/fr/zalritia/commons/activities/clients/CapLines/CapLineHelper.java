/*
 * Builds client-form input lines for phone numbers and an email address, and checks each entry
 * against remote CAP services through CapHttpRequest. The abstract helper holds the context, the
 * client being edited and a listener that receives every popup it creates. Subclasses build their
 * fields in getLines and report through isOk whether their main field holds text, so getLines must
 * run before isOk. A phone field pairs a country spinner with a text field: losing focus, a
 * trigger or a country change starts a lookup, and the chosen suggestion is validated remotely.
 * The mail line keeps validated and interrupted state so it can skip repeated queries, and it
 * reads the shared static country.
 */
package fr.zalritia.commons.activities.clients.CapLines;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.AdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.view.fillField.AutocompleteFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.AutocompleteFillFileldLineStateInfo;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.capIntegration.CapQuality;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.internet.httpRequest.CapHttpRequest;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.GLClients.GLMail;
import fr.zalritia.core.model.clients.GLClients.GLPhone;

import java.util.Arrays;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;

public abstract class CapLineHelper {
    protected Context context;
    private PostPopupListener listener;
    protected GLClient client;
    /**
     * Shared by every instance. The mail lines send it with each email request and compare it with
     * lastPays to detect a change of country.
     */
    public static LMBPays pays;

    /**
     * The listener receives every popup that displayPopupMessage builds; this class never shows a
     * popup itself.
     */
    public CapLineHelper(Context context, GLClient client, PostPopupListener listener){
        this.context = context;
        this.listener = listener;
        this.client = client;
    }

    /**
     * Fields built earlier keep the GLPhone they read at construction. Their save calls still
     * write into the new client, because they read this field each time they run.
     */
    public void refreshClient(GLClient client){
        this.client = client;
    }

    /**
     * Each call creates new field objects, and subclasses keep them for isOk, so isOk reflects the
     * most recent call.
     */
    public abstract List<FillFieldLine> getLines();

    public abstract boolean isOk();

    /**
     * When question is true, shows a non-cancellable yes/no popup. Yes ("force") accepts the
     * value, sets the field state true and moves focus to the next field. No ("edit") puts focus
     * back on the field. The waiting indicator is cleared either way. When question is false, a
     * plain error message popup is posted and the field is left untouched.
     */
    protected void displayPopupMessage(final AutocompleteFillFileldLineStateInfo field, String message, boolean question){
        if(question){
            YesNoPopupNice popup = new YesNoPopupNice(message, CommonsCore.getResourceString(context, R.string.error));
            popup.setCancellable(false);
            popup.setYesButtonText(CommonsCore.getResourceString(context, R.string.forcer));
            popup.setNoButtonText(CommonsCore.getResourceString(context, R.string.edit));
            popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean validated) {
                    field.setWaiting(false);
                    if(validated){
                        field.setState(true);
                        field.callNextFocus();
                    }else{
                        field.requestFocus();
                    }
                }
            });
            listener.popupToPost(popup);
        }else{
            MessagePopupNice popup = new MessagePopupNice(message, CommonsCore.getResourceString(context, R.string.error));
            listener.popupToPost(popup);
        }
    }

    /**
     * Declared as a non-static inner class so it can read the enclosing client and call the
     * enclosing isOk and displayPopupMessage. Each instance is bound to one phone category of the
     * client, and formatOK records the last validation verdict for getErrorLib.
     */
    private abstract class CapTelFillFileldLineStateInfo extends AutocompleteFillFileldLineStateInfo{
        private Context context;
        boolean formatOK = true;
        protected GLPhone phone;
        private Spinner paysSpinner;
        private List<LMBPays> lstPays;
        private String inialValue;
        /**
         * The superclass gets an empty initial value, and the client's stored number is then set
         * as the default. save compares against this default to detect an edit.
         */
        public CapTelFillFileldLineStateInfo(Context context, String hint, GLPhone.Categorie categorie, List<LMBPays> lstPays, Log_User.Element element, Object... params){
            super(When.validate, hint, LINE_STYLE.CLIENT_DATA, "", element,params);
            this.context = context;
            this.phone = client.getTel(categorie);
            this.lstPays = lstPays;
            setDefaultValue(phone.number);
        }

        @Override
        protected int getTxtErrorId() {
            return R.id.txt_error_autocomplete_fill_fiel_line;
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.cap_phone_fill_field_line;
        }

        /**
         * The spinner is looked up in view only after the superclass setup has run. A lookup on
         * focus loss happens only while the field is not OK, so a number that has already been
         * validated is not queried again.
         */
        @Override
        protected void initContent() {
            super.initContent();
            this.setLoseFocusListener(new LoseFocusListener() {
                @Override
                public void onLoseFocus() {
                    if(!CapTelFillFileldLineStateInfo.this.isOK()){
                        doSearch();
                    }
                }
            });
            paysSpinner = view.findViewById(R.id.cap_pays_spinner);
            initPaysSpinner();
        }

        /**
         * The log entry carries the ISO2 code of the selected country ahead of the typed number.
         */
        @Override
        public void logUser() {
            if(element != null && StringUtils.isNotBlank(getValue())){
                if(params != null && params.length > 0){
                    Log_User.logSaisie(element, getCurrentPays().getCodeIso2(), getValue(), params);
                }else{
                    Log_User.logSaisie(element, getCurrentPays().getCodeIso2(), getValue());
                }
            }
        }

        /**
         * The dropdown lists country labels while the closed spinner shows only the ISO2 code. The
         * initial country is selected without animation, and the listener reruns the lookup after
         * a country change only when the field already holds text.
         */
        private void initPaysSpinner(){
            LMBPays initPays = getInitPays();
            AdvancedSpinnerAdapter.ConfigureSpinnerInterface<LMBPays> confInterface = new AdvancedSpinnerAdapter.ConfigureSpinnerInterface<LMBPays>() {
                @Override
                public String getStringForDropDown(LMBPays value) {
                    return value.getLib(context);
                }

                @Override
                public String getStringForBaseView(LMBPays value) {
                    return value.getCodeIso2();
                }
            };

            AdvancedSpinnerAdapter<LMBPays> adapter = new AdvancedSpinnerAdapter<>(LayoutInflater.from(context), paysSpinner, lstPays, confInterface);
            adapter.setBaseLayout(R.layout.spinner_base_client_pays, R.id.spinner_base_text);
            adapter.build();
            paysSpinner.setSelection(lstPays.indexOf(initPays), false);
            paysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(StringUtils.isNotBlank(getValue())){
                        doSearch();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }

        /**
         * Looks up the country by the phone's stored ISO2 code. If the phone has no code, or the
         * lookup finds nothing, it falls back to the country whose id is configured under
         * ROVERCASH_ID_COUNTRY.
         */
        private LMBPays getInitPays(){
            LMBPays codeIso = null;
            if(phone != null && StringUtils.isNotBlank(phone.codeIso2)){
                String value = phone.codeIso2;
                // quotes are doubled so the value cannot break out of the SQL literal
                codeIso = UIFront.get(LMBPays.class, "code_iso2 = '"+value.replace("'", "''")+"'", false);
            }
            if(codeIso == null){
                codeIso = UIFront.getById(LMBPays.class, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY));
            }

            return codeIso;
        }

        @Override
        public void onTrigger() {
            doSearch();
        }

        /**
         * Copies only the ISO2 code into the phone; the number is left as it is.
         */
        public void updatePays(LMBPays pays){
            this.phone.codeIso2 = pays.getDataAsString("code_iso2");
        }

        /**
         * Writes to the client only when the text differs from the default. For example, with
         * default "0612" and value "0612", nothing is saved even if the country was changed. When
         * the text does differ, the number and the selected country are stored together and the
         * client is flagged as having a changed phone.
         */
        @Override
        public void save(String value){
            String initial = getDefaultValue();
            if(!initial.equals(value)){
                client.setTelChange(true);
                phone.number = value;
                updatePays(getCurrentPays());
                client.setPhone(phone);
            }
        }

        /**
         * Mirrors the state into formatOK so that getErrorLib can report a number that failed
         * validation.
         */
        @Override
        public void setState(boolean success){
            super.setState(success);
            this.formatOK = success;
        }

        /**
         * The item is cast to CapPhoneObject, so only suggestions from the phone lookup can arrive
         * here. The phone is replaced by the one built from CAP before validation starts. Success
         * or failure sets the state; a message that is not a question becomes an inline error, and
         * a question opens the force/edit popup.
         */
        @Override
        protected <T> void onSelectedItem(T item) {
            setValue(item.toString());
            setWaiting(true);
            CapHttpRequest.CapPhoneObject capPhone = (CapHttpRequest.CapPhoneObject)item;
            phone = GLPhone.fromCap(capPhone);
            CapHttpRequest.validatePhone(context, capPhone, new CapHttpRequest.CapValidatePhoneListener() {
                @Override
                public void isOk(boolean success) {
                    setWaiting(false);
                    setState(success);
                }

                @Override
                public void displayMessage(String message, boolean question) {
                    setWaiting(false);
                    if(!question){
                        setError(context, message);
                    }else{
                        displayPopupMessage(CapTelFillFileldLineStateInfo.this, message, true);
                    }
                }
            });
        }

        /**
         * The checks run in order, and the first match wins. A failed validation reports an
         * incorrect number. Otherwise, if the field holds text and the enclosing isOk is true, a
         * fixed number asks for a mobile and any other number asks for a fixed line. For example,
         * a landline typed into the mobile field gives isFixe true, so the "select mobile" message
         * is shown. Every other case asks for a phone or an email.
         */
        @Override
        public String getErrorLib() {
            String out;
            if(!formatOK){
                out = context.getResources().getString(R.string.numero_tel_incorrect);
            }else if(!getValue().isEmpty() && phone.isFixe() && CapLineHelper.this.isOk()){
                out = context.getResources().getString(R.string.select_tel_mobile);
            }else if(!getValue().isEmpty() && !phone.isFixe() && CapLineHelper.this.isOk()){
                out = context.getResources().getString(R.string.select_tel_fixe);
            }else{
                out = context.getResources().getString(R.string.slect_tel_or_mail);
            }
            return out;
        }

        /**
         * Before initContent has found the spinner, the configured default country is returned.
         */
        public LMBPays getCurrentPays(){
            if(paysSpinner != null){
                return (LMBPays) paysSpinner.getSelectedItem();
            }
            return UIFront.getById(LMBPays.class, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY));
        }

        /**
         * Every callback below clears the waiting indicator first, so the field never stays in the
         * waiting state once the request has answered.
         */
        private void doSearch(){
            setWaiting(true);
            Log_Dev.cap.d(getClass(), "doSearch", "Appel de CAP PHONE");
            new CapHttpRequest.CapPhoneHttpRequest(getCurrentPays(), getValue(), new CapHttpRequest.CapPhoneListener() {
                @Override
                public void onFailed(int errorCode, String message) {
                    Log_Dev.cap.w(getClass(), "doSearch", "Echec de l'appel de CAP PHONE, code : " + errorCode + " message : " + message);
                    setWaiting(false);
                    // A timeout reports the configured cap_phone timeout; any other failure
                    // reports its error code as an info line, and the state is left unchanged.
                    if(errorCode == HttpRequestNew.CustomHttpErrorCode.TIMEOUT.errorCode){
                        int timeout = ConfigAPK.getTimeout(ConfigAPK.TimeoutConfig.TimeoutKey.cap_phone);
                        addInfos(context.getString(R.string.cap_phone_no_response_timeout_, timeout));
                    }else{
                        addInfos(context.getString(R.string.cap_phone_error, errorCode));
                    }
                }

                @Override
                public void displaySuggestions(List<CapHttpRequest.CapPhoneObject> suggestions) {
                    setWaiting(false);

                    try{
                        // The typed value is used as a regular expression. A single suggestion
                        // whose text fully matches it is selected directly. Input that begins with
                        // "+", such as "+336", is not a valid pattern, so it throws and the
                        // suggestions are listed instead.
                        if(suggestions.size() == 1 && suggestions.get(0).toString().matches(getValue())){
                            onSelectedItem(suggestions.get(0));
                        }else{
                            CapTelFillFileldLineStateInfo.this.displaySuggestions(context, suggestions);
                        }
                    }catch (PatternSyntaxException  e){
                        //il y a des caractères innatendus dans la saisie
                        CapTelFillFileldLineStateInfo.this.displaySuggestions(context, suggestions);
                    }
                }



                @Override
                public void setPhoneFormat(CapHttpRequest.CapPhoneObject capPhoneObject) {
                    setWaiting(false);
                    // Only the stored phone is replaced; the field's text and state are left
                    // unchanged.
                    phone = GLPhone.fromCap(capPhoneObject);
                }

                @Override
                public void error(String message) {
                    Log_Dev.cap.w(getClass(), "doSearch", "Echec de l'appel de CAP PHONE, message : " + message);
                    setWaiting(false);
                    // When the selected country differs from the configured default, the user may
                    // force the number through the popup. With the default country, the number is
                    // simply marked invalid.
                    if(getCurrentPays().getKeyValue() != UIFront.getById(LMBPays.class, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY)).getKeyValue() ){
                        displayPopupMessage(CapTelFillFileldLineStateInfo.this, context.getString(R.string.cap_num_inexistant_forcer), true);
                    }else{
                        setState(false);
                    }
                }
            }).executeGet();
        }

    }

    /**
     * Holds a mobile line and a fixed line. hasTel is captured once from the client's first number
     * at construction, and it later stops the mobile field from being emptied.
     */
    public abstract static class CapPhoneLine extends CapLineHelper{
        private CapTelFillFileldLineStateInfo capPhone1, capPhone2;
        private List<LMBPays> lstPays;
        private boolean hasTel;
        public CapPhoneLine(Context context, GLClient client, PostPopupListener listener, List<LMBPays> lstPays) {
            super(context, client, listener);
            this.hasTel = StringUtils.isNotBlank(client.getTel1());
            this.lstPays = lstPays;
        }

        @Override
        public boolean isOk() {
            return StringUtils.isNotBlank(capPhone1.getValue());
        }

        @Override
        public List<FillFieldLine> getLines() {
            // The rules for the mobile field: a blank value is rejected if the client already had
            // a number, and also when mailOk is false. A non-blank value must not be a fixed
            // number. For example, a blank value with hasTel false and mailOk true is accepted.
            capPhone1 = new CapTelFillFileldLineStateInfo(context, CommonsCore.getResourceString(context, R.string.display_tel), GLPhone.Categorie.MOBILE, lstPays, Log_User.Element.FICHE_CLIENT_MOBILE) {
                @Override
                public boolean checkValue(String value) {
                    if (hasTel && StringUtils.isBlank(value)) {
                        return false;
                    }
                    if (!StringUtils.isNotBlank(value) && !mailOk()) {
                        return false;
                    }
                    return !StringUtils.isNotBlank(value) || !phone.isFixe();
                }
            };
            capPhone1.setResetOnClear();
            capPhone1.setInputType(InputType.TYPE_CLASS_PHONE);

            // The fixed field accepts a blank value; otherwise the current phone must be a fixed
            // number.
            capPhone2 = new CapTelFillFileldLineStateInfo(context, CommonsCore.getResourceString(context, R.string.display_tel_fix), GLPhone.Categorie.FIXE, lstPays, Log_User.Element.FICHE_CLIENT_TEL_FIXE) {
                @Override
                public boolean checkValue(String s) {
                    return StringUtils.isBlank(s) || phone.isFixe();
                }
            };
            capPhone2.setInputType(InputType.TYPE_CLASS_PHONE);
            return Arrays.asList(capPhone1, capPhone2);
        }

        /**
         * Supplied by the subclass so the mobile field can accept a blank value only when the
         * email side is usable.
         */
        public abstract boolean mailOk();


    }

    public abstract static class CapMailLines extends CapLineHelper{
        private AutocompleteFillFileldLineStateInfo capMail;
        private CapQuality capMailQuality;
        /**
         * Set by both interrupt and setValidated. While it is set, doSearch sends nothing unless
         * the email or the country has changed.
         */
        private boolean interrupted = false;
        /**
         * The last address that CAP confirmed; it stays empty until the first setValidated.
         */
        private String validatedMail = "";
        /**
         * The static country captured at the last interrupt, or null, which means no country check
         * applies.
         */
        LMBPays lastPays = null;
        private boolean hasMail;

        public CapMailLines(Context context, GLClient client, PostPopupListener listener) {
            super(context, client, listener);
            this.hasMail = StringUtils.isNotBlank(client.getMail());
        }

        @Override
        public boolean isOk() {
            return StringUtils.isNotBlank(capMail.getValue());
        }

        @Override
        public List<FillFieldLine> getLines(){
            // Searches on edition rather than on validate, and starts from the client's stored
            // email.
            capMail = new AutocompleteFillFileldLineStateInfo(AutocompleteFillFieldLine.When.edition, CommonsCore.getResourceString(context, R.string.hint_mail), LINE_STYLE.CLIENT_DATA, client.getMail(), Log_User.Element.FICHE_CLIENT_EMAIL) {
                @Override
                public boolean checkValue(String value) {
                    // A blank value is rejected if the client had an email; otherwise a blank
                    // value is allowed only when telOk reports a usable phone.
                    if (hasMail && StringUtils.isBlank(value)) {
                        return false;
                    }
                    return StringUtils.isNotBlank(value) || telOk();
                }

                @Override
                public void save(String value) {
                    // A blank or unchanged value is never saved, so clearing the field does not
                    // remove the client's email. The quality is the last one received from
                    // setCodeQuality, or CapQuality("-1") when none has arrived.
                    if(StringUtils.isNotBlank(value) && !value.equals(getDefaultValue())){
                        client.setEmailChange(true);
                        client.setGlMail(new GLMail(capMailQuality != null ? capMailQuality : new CapQuality("-1"), value));
                    }
                }


                @Override
                public void onTrigger() {
                    doSearch(capMail.getValue());
                }

                @Override
                protected <T> void onSelectedItem(T item) {
                    super.onSelectedItem(item);
                    String value = item.toString();
                    if(shouldValidateSuggestion(value)){
                        tryValidateAddresse(value);
                    }
                }

                @Override
                protected <T> boolean shouldValidateSuggestion(T suggestion) {
                    String value = suggestion.toString();
                    // Requires a dot somewhere after the first "@".
                    return value.contains("@") && value.substring(value.indexOf("@")).contains(".");
                }
            };
            capMail.setResetOnClear();
            capMail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // Validating the field runs the same address check as selecting a suggestion.
            capMail.setOnValidateListener(new AutocompleteFillFieldLine.OnValidate() {
                @Override
                public void onValidate() {
                    tryValidateAddresse(capMail.getValue());
                }
            });
            return Arrays.asList(capMail);
        }

        /**
         * A looser test than shouldValidateSuggestion: any "@" plus any "." anywhere passes, so
         * "a.b@c" is checked here although it would not be as a suggestion.
         */
        private void tryValidateAddresse(String address){
            if(address.contains("@") && address.contains(".")){
                new CapHttpRequest.CapCheckEmailHttpRequest(context, address, eMailListener).executeGet();
            }
        }

        public abstract String getPrenom();

        public abstract String getNom();

        public abstract boolean telOk();

        /**
         * A single listener serves both the search request and the check request, so both share
         * the interrupted, validatedMail and quality state.
         */
        private CapHttpRequest.CapEmailListener eMailListener = new CapHttpRequest.CapEmailListener() {
            @Override
            public void onFailed(int errorCode, String message) {
                Log_Dev.cap.w(getClass(), "doSearch", "Appel de CAP MAIL : onFailed code " + errorCode + " message : " + message);
                capMail.setWaiting(false);
                if(errorCode == HttpRequestNew.CustomHttpErrorCode.TIMEOUT.errorCode){
                    int timeout = ConfigAPK.getTimeout(ConfigAPK.TimeoutConfig.TimeoutKey.cap_mail);
                    capMail.addInfos(context.getString(R.string.cap_mail_no_response_timeout_, timeout));
                }else{
                    capMail.addInfos(context.getString(R.string.cap_mail_error));
                }
            }

            // Clears the field, records the current static country and shows the message as an
            // inline error. With validatedMail still empty, later searches are skipped until pays
            // changes.
            @Override
            public void interrupt(String message) {
                capMail.setWaiting(false);
                capMail.clear();
                interrupted = true;
                lastPays = pays;
                capMail.setError(context, message);
            }

            @Override
            public void displayMessage(String message, boolean question) {
                capMail.setWaiting(false);
                displayPopupMessage(capMail, message, question);
            }

            @Override
            public void displaySuggestions(List<String> suggestions) {
                capMail.setWaiting(false);
                capMail.displaySuggestions(context, suggestions);
            }

            @Override
            public void setCodeQuality(CapQuality capQuality) {
                // Only stores the quality; save attaches it to the GLMail it builds.
                Log_Dev.cap.d(getClass(), "doSearch", "Appel de CAP MAIL : setCodeQuality " + capQuality.toJson().toString());
                capMailQuality = capQuality;
            }

            @Override
            public void setValidated() {
                Log_Dev.cap.d(getClass(), "doSearch", "Appel de CAP MAIL : setValidated");
                // Also sets interrupted, and lastPays stays as it was. So, unless an earlier
                // interrupt recorded a country, triggering again on the same address sends nothing
                // and only a different address re-queries.
                interrupted = true;
                validatedMail = capMail.getValue();
                capMail.setWaiting(false);
                capMail.setState(true);
            }
        };


        private void doSearch(String email){
            // Any previous error is cleared even when the search ends up being skipped.
            capMail.clearError();
            if(interrupted){
                // Re-query only when the email no longer matches the last validated address or the
                // static country changed since the interruption; otherwise the earlier verdict
                // stands and no request is sent. The validated address is compared as plain text.
                if(!((!StringUtils.isNotBlank(validatedMail) || email.equals(validatedMail)) && (lastPays == null || lastPays.getKeyValue() == pays.getKeyValue()))){
                    interrupted = false;
                    lastPays = null;
                    capMail.clear();
                }else{
                    return;
                }
            }
            // The request sends the static country and the first and last names supplied by the
            // subclass along with the address.
            capMail.setWaiting(true);
            Log_Dev.cap.d(getClass(), "doSearch", "Appel de CAP MAIL");
            new CapHttpRequest.CapEmailHttpRequest(pays, getNom(), getPrenom(), email, eMailListener).executeGet();
        }
    }

    /**
     * Implemented by the screen hosting the lines; it is handed each popup built by
     * displayPopupMessage to display.
     */
    public interface PostPopupListener{
        void popupToPost(IPopup popup);
    }
}
