/*
 * Builds an editable client form as a stack of titled blocs inside a LinearLayout, then validates
 * it and saves the client. initBlocs picks the blocs from the client, the edit mode, whether the
 * GL template is active, feature flags and database content. Each line's save callback writes into
 * the shared client object, or into the numFid, setFid and setDemat fields. save validates every
 * bloc, saves the client and, when a loyalty programme applies, attaches a card before handing the
 * client to the ValidateListener. On GL, the address, phone and mail lines come from CapLineHelper
 * objects that the opt-in bloc and the failure handler reuse, so getAdressBloc and
 * getCoordonneesBloc must run before getGlGOptInBloc.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.CapLines.CapAddresseLines;
import fr.zalritia.commons.activities.clients.CapLines.CapLineHelper;
import fr.zalritia.commons.graphics.view.blocViewContent.FillFieldBloc;
import fr.zalritia.commons.graphics.view.blocViewContent.LineItem;
import fr.zalritia.commons.graphics.view.blocViewContent.SaveResult;
import fr.zalritia.commons.graphics.view.fillField.AutocompleteFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.CodeBarreFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.CountrySelectorFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.DateFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.FillFieldSelectable;
import fr.zalritia.commons.graphics.view.fillField.MultiChoiceFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.MultiChoiceWithOptionFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.SelectorField;
import fr.zalritia.commons.graphics.view.fillField.SelectorFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.SpinnerFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.ToggleFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.InputGenerator;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.communication.type_liste.PopupDisplayListClient;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBCivilite;
import fr.zalritia.core.model.LMBFormeJuridique;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.LMBVille;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.GLClients.GLOptIn;
import fr.zalritia.core.model.clients.GLClients.GLOptinManager;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.model.fidelity.LMBFideliteProgramme;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds one form session. initBlocs must be called before save, and it can be called again, as
 * after a partial save, to rebuild every bloc for the current client.
 */
public class ClientEditionBlocs {

    private Activity activity;
    private LinearLayout container;
    private Client client;
    /**
     * Blocs in display order. save validates exactly this list, so a bloc that is built but not
     * added here is neither shown nor checked.
     */
    private List<ClientDataBloc> clientBlocs;
    private ClientIdentityBloc identityBloc;
    /**
     * Card number line of the fidelity bloc. It is only set when that bloc is built, and the
     * identity bloc's birthday check also reads it.
     */
    private TextFillFieldLine carte;
    /**
     * Dematerialised card choice. It is only created on the GL template and stays null elsewhere,
     * which several checks test for.
     */
    private MultiChoiceFillFieldLine demat;
    /**
     * Created only on the GL template, by getAdressBloc and getCapCoordonnesLines, and null
     * otherwise; the opt-in lines and the save failure handler read them.
     */
    private CapLineHelper addressHelper, emailHelper;
    private CapLineHelper.CapPhoneLine phoneHelper;
    private ValidateListener validateListener;
    private List<LMBPays> lstPays;
    /**
     * Card number entered by the user. The card line's save writes it, and it is consumed only
     * after the client itself has been saved.
     */
    private String numFid;
    /**
     * setFid tells whether the client joins the loyalty programme, setDemat whether a
     * dematerialised card was chosen, and editMode whether an existing client is edited rather
     * than created.
     */
    private boolean setFid, setDemat, editMode;
    private boolean initRunning = false;

    /**
     * Only stores references; no view is built until initBlocs runs.
     */
    public ClientEditionBlocs(Activity activity, LinearLayout container, ValidateListener validateListener) {
        this.activity = activity;
        this.container = container;
        this.validateListener = validateListener;
    }

    /**
     * savedMode true means an existing client is being edited: the GL confidentiality bloc and the
     * non-GL fidelity bloc are left out, and save does not write the creation seller and store.
     */
    public void initBlocs(Client client, boolean savedMode) {
        this.client = client;
        this.editMode = savedMode;
        // Country list loaded once per build and shared by the RC country selector and the Cap
        // phone lines.
        this.lstPays = UIFront.getListOf(new LMBSimpleSelect(LMBPays.class));
        // Clears the card data of a previous build, so a rebuilt form starts with no pending card
        // number and no demat choice.
        this.numFid = "";
        this.setDemat = false;


        clientBlocs = new ArrayList<>();
        identityBloc = new ClientIdentityBloc();
        // Built before anything is added so that addressHelper exists when the GL opt-in bloc is
        // created below. The identity bloc is created just before it because the GL mail helper
        // reads its name fields.
        ClientDataBloc adressBloc = getAdressBloc();
        clientBlocs.add(identityBloc);
        clientBlocs.add(adressBloc);
        clientBlocs.add(getCoordonneesBloc());
        // GL: the opt-in bloc is always present, fidelity only when the client has no card number
        // yet, and confidentiality only on creation.
        if (ApplicationTemplate.isGL()) {
            clientBlocs.add(getGlGOptInBloc());
            // A client whose card number is blank or null gets the fidelity bloc; one that already
            // has a number does not.
            if (StringUtils.isBlank(client.getNum_fidelite())) {
                clientBlocs.add(getFidelityBloc());
            }
            if (!savedMode) {
                clientBlocs.add(getConfidentialityBloc());
            }
        } else {
            // Non-GL: each opt-in line depends on its own configuration variable, so the bloc is
            // added only when at least one line was created, never as an empty frame.
            if (Fonctionnalites.clients.optIn.get()) {
                ClientDataBloc optInBlock = getLMBOptInBloc();
                if (!optInBlock.getFieldLines().isEmpty()) {
                    clientBlocs.add(optInBlock);
                }
            }

            // Raw SQL over the local database, keeping only the programmes flagged active.
            List<LMBFideliteProgramme> programmesActif = UIFront.getListOf(LMBFideliteProgramme.class, "SELECT * FROM fidelite_programmes WHERE actif = 1");

            // Fidelity is offered only on creation and only with at least one active programme.
            // With zero active programmes a warning is logged instead, in either mode.
            if (!savedMode && programmesActif.size() > 0) {
                clientBlocs.add(getFidelityBloc());
            } else if (programmesActif.size() <= 0) {
                Log_Dev.client.w(ClientEditionBlocs.class, "init", "Il n'y a aucun programme de fidélité dans la base de donnée");
            }
        }

        // The characteristics bloc needs both at least one active client characteristic and the
        // matching access right.
        List<LMBCaracteristique> caracsClients = LMBCaracteristique.getListOfCaracsActif(LMBCaracteristique.Usages.client);
        if (caracsClients.size() > 0 && ActionAccess.getInstance().caracClients()) {
            clientBlocs.add(getCaracClientBloc(caracsClients));
        }

        // Clearing first keeps a rebuild, such as after a partial save, from stacking a second
        // copy of every bloc under the first.
        container.removeAllViews();
        for (FillFieldBloc bloc : clientBlocs) {
            // Each non-null bloc inflates its own view here; the identity bloc's refresh methods
            // later reuse that view.
            if (bloc != null) {
                container.addView(bloc.initBloc(activity));
            }
        }
    }


    /**
     * Validates every bloc and, on success, saves the client through a three-outcome listener,
     * adding a loyalty card where required; on failure it only shows a toast.
     */
    public void save() {
        // Takes focus away from whichever field is being typed in before the blocs are validated.
        container.requestFocus();

        // When a line fails, result.ok is false and result carries either that line's own error
        // text or the field name for the generic required message.
        SaveResult result = FillFieldBloc.validateBlocs(clientBlocs);
        if (result.ok) {
            final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(activity);
            progressHUD.showInView();
            // 1 on GL, where enrolment is automatic, or when the adhesion toggle was switched on.
            // Example: non-GL with the toggle off gives 0, and the client is saved without any
            // card handling.
            final int programmeFidelite = (ApplicationTemplate.isGL() || setFid) ? 1 : 0;
            client.setActif(true);
            // Creation only; an edited client keeps the seller and store it was created with.
            if(!editMode){
                //Ajout vendeur et magasin de création
                client.setId_vendeur_creation(VendeurHolder.getCurrentId());
                client.setId_magasin_creation(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_ID));
            }
            // The listener has three outcomes: partial save with a message, full save, and
            // failure. Each one dismisses the progress HUD before showing anything else.
            client.save(activity, programmeFidelite != 0, new Client.saveListener() {
                // Partial save. The popup cannot be cancelled, so the user must choose Continue,
                // which hands the saved client to the listener, or Edit, which rebuilds the form
                // in edit mode from that client so the next save updates rather than creates.
                @Override
                public void onDone(Client savedClient, String message) {
                    progressHUD.dismiss();
                    YesNoPopupNice savedPart =new YesNoPopupNice(message, activity.getString(editMode ? R.string.client_partiellement_modifie : R.string.client_partiellement_cree));
                    savedPart.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                        @Override
                        public void onPopupValidated(boolean bool) {
                            client = savedClient;
                            if(bool) {//CONTINUER sur la création client.
                                validateListener.onValidated(client);
                            } else {//EDITER le client.
                                editMode = true;
                                initBlocs(client, editMode);
                            }
                        }
                    });
                    savedPart.setYesButtonText(CommonsCore.getResourceString(activity, R.string.continuer));
                    savedPart.setNoButtonText(CommonsCore.getResourceString(activity, R.string.edit));
                    savedPart.setCancellable(false);
                    savedPart.show(activity);
                }

                // Full save. The returned client replaces the edited one before any card step, so
                // later steps work on the saved instance.
                @Override
                public void onDone(Client savedClient) {
                    client = savedClient;
                    // A dematerialised card discards any typed number, so the GL card request is
                    // sent with an empty number.
                    if (setDemat) {
                        numFid = "";
                    }

                    // Three paths: GL goes through createFidGL; non-GL with adhesion writes the
                    // typed number on the account and finishes; no programme finishes at once.
                    if (programmeFidelite != 0) {
                        if (ApplicationTemplate.isGL()) {
                            createFidGL();
                        } else {
                            if (setFid) {
                                client.updateNumFideliteCompte(numFid);
                            }
                            progressHUD.dismiss();
                            validateListener.onValidated(client);
                        }
                    } else {
                        progressHUD.dismiss();
                        validateListener.onValidated(client);
                    }

                }

                // Waits 1000 ms on a Handler bound to the calling thread's looper, then requests
                // the GL loyalty account. Both request outcomes end in onValidated, so a card
                // failure never holds back the saved client; it only shows a message first.
                protected void createFidGL(){
                    final Handler handler = new Handler();
                    final int animDuration = 1000;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GLHttpRequest.CompteFidelityRequest.create((GLClient) client, numFid, new GLHttpRequest.CompteFidelityRequest.GLClientCompteUpdateListener(){
                                @Override
                                public void onFieldError(String title, String msg) {
                                    progressHUD.dismiss();
                                    // Example: a blank server message is replaced by the
                                    // clm_indispo text inside the impossible_fid_client sentence.
                                    msg = activity.getString(R.string.impossible_fid_client, (StringUtils.isNotBlank(msg) ? msg : activity.getString(R.string.clm_indispo)));
                                    MessagePopupNice.show(activity, msg, title, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Validation waits until the error popup is dismissed,
                                            // so the message is seen before the host moves on.
                                            validateListener.onValidated(client);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(GLClient client) {
                                    progressHUD.dismiss();
                                    validateListener.onValidated(client);
                                }
                            });
                        }
                    }, animDuration);
                }

                // Failure. The client is first restored from its original state, so values typed
                // during this attempt do not stay in the client object, and only then is the error
                // shown.
                @Override
                public void onFailed(final String title, final String message) {

                    client.reloadOriginal(new Client.saveListener() {
                        @Override
                        public void onDone(Client savedClient) {
                            client = savedClient;
                            // phoneHelper is non-null only on the GL path, where initBlocs also
                            // builds the address and mail helpers. All three are refreshed so the
                            // Cap lines show the reloaded data.
                            if (phoneHelper != null) {
                                addressHelper.refreshClient((GLClient) client);
                                phoneHelper.refreshClient((GLClient) client);
                                emailHelper.refreshClient((GLClient) client);
                            }
                            progressHUD.dismiss();
                            MessagePopupNice.show(activity, message, title);

                        }

                        @Override
                        public void onDone(Client savedClient, String message) {
                            client = savedClient;
                            if (phoneHelper != null) {
                                addressHelper.refreshClient((GLClient) client);
                                phoneHelper.refreshClient((GLClient) client);
                                emailHelper.refreshClient((GLClient) client);
                            }
                            progressHUD.dismiss();
                            MessagePopupNice.show(activity, message, title);
                        }

                        @Override
                        public void onFailed(String title, String message) {
                            progressHUD.dismiss();
                            message = StringUtils.isNotBlank(message) ? message : activity.getString(fr.zalritia.core.R.string.communcation_service_error);
                            MessagePopupNice.show(activity, message, title);
                        }

                    });
                }

            });
        } else {
            // Uses the failing line's own text when it has one, otherwise the required_input text
            // filled with the field name.
            final String errorLib = (!StringUtils.isBlank(result.errorLib)) ? result.errorLib : activity.getResources().getString(R.string.required_input, result.fieldName);
            // Example: a 70-character message is shown with LENGTH_LONG, a 69-character one with
            // LENGTH_SHORT.
            final int length = errorLib.length() >= 70 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            RCToast.makeText(activity, errorLib, length);

        }
    }

    /**
     * Host callbacks: onValidated ends every save flow that got past the server save, and
     * onOpenFicheClient is raised when a duplicate is picked in the duplicate popup.
     */
    public interface ValidateListener {
        void onValidated(Client client);
        void onOpenFicheClient(Client client);
    }

    private ClientDataBloc getCoordonneesBloc() {
        ClientDataBloc coordonneesBloc = new ClientDataBloc(activity.getResources().getString(R.string.coordonnees), ContextCompat.getDrawable(activity, R.drawable.phone));
        // GL uses the Cap helper lines, and the other templates use two plain text lines.
        List<FillFieldLine> coordonneesLines =
                ApplicationTemplate.isGL() ? getCapCoordonnesLines() : getRCCoordonneesLines();
        for (FillFieldLine line : coordonneesLines) {
            coordonneesBloc.addFieldFillLine(line);
        }
        return coordonneesBloc;
    }

    // Phone and mail lines each rely on the other one's state for their validation.
    private List<FillFieldLine> getCapCoordonnesLines() {
        List<FillFieldLine> lines = new ArrayList<>();
        // mailOk reads emailHelper, which is assigned a few lines below. It is only called during
        // validation, after this method has returned, so by then both helpers exist.
        phoneHelper = new CapLineHelper.CapPhoneLine(activity, (GLClient) client,listener, lstPays) {
            @Override
            public boolean mailOk() {
                return emailHelper.isOk();
            }
        };
        lines.addAll(phoneHelper.getLines());
        // The mail helper gets the phone state through telOk and the current name and first name
        // from the identity bloc's fields.
        emailHelper = new CapLineHelper.CapMailLines(activity, (GLClient) client, listener) {
            @Override
            public boolean telOk() {
                return phoneHelper.isOk();
            }

            @Override
            public String getNom() {
                return identityBloc.clientNom.getValue().toString();
            }

            @Override
            public String getPrenom() {
                return identityBloc.clientPrenom.getValue().toString();
            }
        };
        lines.addAll(emailHelper.getLines());
        return lines;
    }

    private List<FillFieldLine> getRCCoordonneesLines() {
        TextFillFieldLine tel = new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.phone), LINE_STYLE.CLIENT_DATA, client.getTel1(), true, Log_User.Element.FICHE_CLIENT_MOBILE) {
            @Override
            public void save(String value) {
                client.setTel1(value);
            }

            @Override
            public boolean checkValue(String value) {
                // Under this APK configuration flag the phone is mandatory; in every other
                // configuration any value, blank included, passes.
                if (ConfigAPK.isIntersport()){
                    return StringUtils.isNotBlank(value);
                } else{
                    return true;
                }
            }
        };
        tel.setInputType(InputType.TYPE_CLASS_PHONE);

        TextFillFieldLine mail = new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.hint_mail), LINE_STYLE.CLIENT_DATA, client.getMail(), Log_User.Element.FICHE_CLIENT_EMAIL) {
            @Override
            public void save(String value) {
                client.setMail(value);
            }

            @Override
            public boolean checkValue(String value) {
                // Mail accepts any value, blank included.
                return true;
            }
        };
        mail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // Fixed-size list; getCoordonneesBloc only iterates over it.
        return Arrays.asList(new FillFieldLine[]{tel, mail});
    }

    private ClientDataBloc getAdressBloc() {
        ClientDataBloc bloc = new ClientDataBloc(activity.getResources().getString(R.string.address), ContextCompat.getDrawable(activity, R.drawable.envelope_full));

        // On GL the helper is stored in addressHelper while it builds its lines, because the
        // opt-in bloc and the save failure handler use it later.
        List<FillFieldLine> adressLines =
                (ApplicationTemplate.isGL())
                        ? (addressHelper = new CapAddresseLines(activity, (GLClient) client, listener)).getLines()
                        : getRCAdresseLines();
        for (FillFieldLine line : adressLines) {
            bloc.addFieldFillLine(line);
        }
        return bloc;
    }

    private List<FillFieldLine> getRCAdresseLines() {
        List<FillFieldLine> lines = new ArrayList<>();
        lines.add(new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.address), LINE_STYLE.CLIENT_DATA, client.getAdresse(), Log_User.Element.FICHE_CLIENT_ADRESSE) {
            @Override
            public void save(String value) {
                client.setAdresse(value);
            }

            @Override
            public boolean checkValue(String value) {
                // Street address accepts any value, blank included.
                return true;
            }
        });
        TextFillFieldLine cp = new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.postal_code), LINE_STYLE.CLIENT_DATA, client.getCp(), Log_User.Element.FICHE_CLIENT_CP) {
            @Override
            public void save(String value) {
                client.setCp(value);
            }

            @Override
            public boolean checkValue(String value) {
                return true;
            }
        };
        // Numeric keyboard; the value stays a String, so the city lookup below compares it as
        // text.
        cp.setInputType(InputType.TYPE_CLASS_NUMBER);
        lines.add(cp);
        // City line with suggestions shown when the field gets focus.
        lines.add(new AutocompleteFillFieldLine(AutocompleteFillFieldLine.When.focused, activity.getResources().getString(R.string.city), LINE_STYLE.CLIENT_DATA, client.getVille(), Log_User.Element.FICHE_CLIENT_VILLE) {
            @Override
            public void onTrigger() {
                // Example: postal code 69001 builds the condition code_postal = '69001', quoted by
                // sqlEscapeString. A blank postal code or zero matching cities shows no
                // suggestion.
                if (StringUtils.isNotBlank(cp.getValue())) {

                    List<LMBVille> ville = UIFront.getListOf(new LMBSimpleSelect(LMBVille.class, "code_postal = " + DatabaseUtils.sqlEscapeString(cp.getValue())));
                    if (!ville.isEmpty()) {
                        displaySuggestions(activity, ville);
                    }
                }
            }

            @Override
            public void save(String value) {
                client.setVille(value);
            }

            @Override
            public boolean checkValue(String value) {
                return true;
            }

        });
        // The client's own country, or else the country linked to the current display language.
        LMBPays pays = client.getPays();
        LMBPays defaultPays;
        if (pays != null) {
            defaultPays = pays;
        } else {
            long langId = RoverCashLanguage.getCurrentLanguage().getIdCountry();
            defaultPays = (LMBPays) UIFront.getById(LMBPays.class, langId);
        }

        lines.add(new CountrySelectorFillFieldLine(activity.getResources().getString(R.string.country), LINE_STYLE.CLIENT_DATA, lstPays, defaultPays, Log_User.Element.FICHE_CLIENT_PAYS) {
            @Override
            public void save(LMBPays value) {
                // Only the country key is stored on the client.
                client.setId_pays(value.getKeyValue());
            }

            @Override
            public void onSelectedItem(LMBPays selectedItem) {
                // The choice is also written to the static CapLineHelper.pays, which every
                // CapLineHelper instance shares.
                CapLineHelper.pays = selectedItem;
            }

            @Override
            public boolean checkValue(LMBPays value) {
                return true;
            }
        });

        return lines;
    }


    private ClientDataBloc getGlGOptInBloc() {
        // One line per channel, each paired with the helper whose isOk decides whether an answer
        // is required for that channel.
        ClientDataBloc block = new ClientDataBloc(activity.getResources().getString(R.string.optin_client), ContextCompat.getDrawable(activity, R.drawable.security_ok_full));
        block.addFieldFillLine(new GLOptinLines(activity.getResources().getString(R.string.address), addressHelper, GLOptIn.OptinType.POSTALE, Log_User.Element.FICHE_CLIENT_OPTIN_ADRESSE));
        block.addFieldFillLine(new GLOptinLines(activity.getResources().getString(R.string.telephone_client), phoneHelper, GLOptIn.OptinType.TEL, Log_User.Element.FICHE_CLIENT_OPTIN_TEL));
        block.addFieldFillLine(new GLOptinLines(activity.getResources().getString(R.string.email_client), emailHelper, GLOptIn.OptinType.EMAIL, Log_User.Element.FICHE_CLIENT_OPTIN_EMAIL));
        return block;
    }

    private ClientDataBloc getLMBOptInBloc() {
        ClientDataBloc block = new ClientDataBloc(activity.getResources().getString(R.string.communication), ContextCompat.getDrawable(activity, R.drawable.security_ok_full));

        // The three-choice line exists only when this configuration variable is set.
        if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CLIENT_GESTION_OPTIN)) {
            block.addFieldFillLine(new MultiChoiceFillFieldLine(activity.getString(R.string.optin_client), LINE_STYLE.CLIENT_OPTIN, generateOptinSelectable(client),
                    1, Log_User.Element.FICHE_CLIENT_OPTIN) {
                @Override
                public void save(FillFieldSelectable value) {
                    if (value != null) {
                        // Choice mapping: id 0 sets company opt-in only, id 1 sets company and
                        // partners, and id 2 or no choice clears both.
                        client.setOptinEntreprise(value.getId() == 0 || value.getId() == 1);
                        client.setOptinPartenaires(value.getId() == 1);
                    } else {
                        client.setOptinEntreprise(false);
                        client.setOptinPartenaires(false);
                    }
                }

                @Override
                public boolean checkValue(FillFieldSelectable value) {
                    return true;
                }
            });
        }
        if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CLIENT_GESTION_OPTOUT)) {
            // The toggle shows the inverse of the stored opt-out, so on means the client accepts
            // communication.
            block.addFieldFillLine(new ToggleFillFieldLine(activity.getString(R.string.optout_client), activity.getString(R.string.client_gestion_optout), LINE_STYLE.CLIENT_OPTIN,
                    !client.isOptout(), Log_User.Element.FICHE_CLIENT_OPTOUT) {
                @Override
                public void save(Boolean value) {
                    // Switching the toggle off stores optout true.
                    client.setOptout(!value);
                }
            });
        }
        return block;
    }


    private ClientDataBloc getFidelityBloc() {
        // GL enrolment is automatic, so setFid starts true there; elsewhere it starts false until
        // the adhesion toggle is switched on.
        setFid = ApplicationTemplate.isGL();
        ClientDataBloc block = new ClientDataBloc(activity.getResources().getString(R.string.fidelite), ContextCompat.getDrawable(activity, R.drawable.heart_green));

        final String lib = activity.getResources().getString(R.string.numero_de_carte);

        // Tablets get a plain text field; other devices get a barcode line whose action opens the
        // camera scanner.
        if(CommonsCore.isTabMode()){
            this.carte = new TextFillFieldLine.ClientDataLine(lib, LINE_STYLE.CLIENT_DATA, Log_User.Element.FICHE_CLIENT_NUM_CARTE) {
                @Override
                public void save(String value) {
                    numFid = value;
                }

                @Override
                public boolean checkValue(String value) {
                    return true;
                }
            };
        } else{
            // The lambda reads this.carte, which is assigned on the next statement; it runs only
            // when the user triggers a scan, by which time the field is set.
            Runnable action = () -> ScannerUtils.startCamera(activity, barcode -> carte.setValue(barcode));
            this.carte = new CodeBarreFillFieldLine(lib, LINE_STYLE.CLIENT_DATA, action, Log_User.Element.FICHE_CLIENT_NUM_CARTE) {
                @Override
                public void save(String value) {
                    numFid = value;
                }

                @Override
                public boolean checkValue(String value) {
                    return true;
                }
            };
        }

        // Non-GL adhesion toggle. It starts from setFid, which is false here, so the card line
        // stays hidden until the toggle is switched on.
        if (!ApplicationTemplate.isGL())
            block.addFieldFillLine(new ToggleFillFieldLine(activity.getString(R.string.adhesion), activity.getString(R.string.adherer_au_programme), LINE_STYLE.CLIENT_DATA, setFid, Log_User.Element.FICHE_CLIENT_ADHESION_FID) {
                @Override
                public void save(Boolean value) {
                    setFid = value;
                }

                @Override
                protected void onToggled(boolean value) {
                    super.onToggled(value);
                    setFid = value;
                    carte.setVisible(value);
                }
            });

        // Initially visible only on GL; on other templates the adhesion toggle controls it.
        carte.setVisible(ApplicationTemplate.isGL());

        carte.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With any KeyEvent present the action is consumed and nothing else happens. Only
                // an editor action that arrives without a KeyEvent hides the keyboard, and
                // returning false lets the default action go on.
                if (event != null && ((event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() != KeyEvent.ACTION_UP) || event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
                    return true;
                }
                KeyboardUtils.hideKeyboard(activity, carte.getEditText());
                return false;
            }
        });
        carte.setOnTextListener(new TextFillFieldLine.TextListener() {
            @Override
            public void textChange(String text) {
                // On GL, typing a card number dims the demat line to 35% opacity. demat is read
                // only when text changes, after it has been created below.
                if (text.length() > 0 && ApplicationTemplate.isGL()) {
                    demat.setAlpha(0.35f);
                }
            }
        });
        block.addFieldFillLine(carte);

        if (ApplicationTemplate.isGL()) {
            (demat = new MultiChoiceFillFieldLine(activity.getResources().getString(R.string.cart_demat_client), LINE_STYLE.CLIENT_DATA, Arrays.asList(new FillFieldSelectable[]{new YesNoSelectable(activity, true, false)}), Log_User.Element.FICHE_CLIENT_CARTE_DEMAT) {
                @Override
                public void save(FillFieldSelectable value) {
                    // Any held choice counts as a dematerialised card; save then clears numFid.
                    setDemat = getValue() != null;
                }

                @Override
                public boolean checkValue(FillFieldSelectable value) {
                    return true;
                }
            }).setOnSelectedChoice(new MultiChoiceFillFieldLine.OnSelectedChoice() {
                @Override
                public void onSelected(FillFieldSelectable element) {
                    // Choosing restores full opacity. The card field is disabled while a demat
                    // choice is held and enabled again when the choice is cleared (element null).
                    demat.setAlpha(1f);
                    carte.setEnable(element == null);
                }
            });
            block.addFieldFillLine(demat);
        }

        return block;
    }


    /**
     * One generated field per active client characteristic, each bound to the client for its own
     * save.
     */
    private ClientDataBloc getCaracClientBloc(List<LMBCaracteristique> caracClients) {
        ClientDataBloc block = new ClientDataBloc(activity.getResources().getString(R.string.fiche_client_infos_compl), ContextCompat.getDrawable(activity, R.drawable.bookmark_128));
        for (LMBCaracteristique caracClient : caracClients) {
            block.addFieldFillLine(InputGenerator.generateField(activity, LINE_STYLE.CLIENT_DATA, caracClient, client));
        }
        return block;
    }


    private ClientDataBloc getConfidentialityBloc() {
        ClientDataBloc block = new ClientDataBloc(activity.getResources().getString(R.string.condifentialite_client), ContextCompat.getDrawable(activity, R.drawable.lock_black_64));
        // The toggle is added only for GLClient instances; for any other client the bloc has no
        // line.
        if(client instanceof GLClient){
            block.addItemLine(new LineItem(new ToggleFillFieldLine(activity.getResources()
                    .getString(R.string.activer_confidentialite), LINE_STYLE.CLIENT_DATA, ((GLClient) client).isConfidentiel(), Log_User.Element.FICHE_CLIENT_ACTIV_CONFID) {
                @Override
                public void save(Boolean value) {
                    // A null value leaves the client unchanged; otherwise the toggle value goes to
                    // setEmployeeType.
                    if(value != null){
                        ((GLClient)client).setEmployeeType(value);
                    }
                }
            }));
        }
        return block;
    }

    /**
     * Identity lines that switch between a particular set and a professional set through the type
     * selector. Lines kept in fields are created once, so values typed before a switch are still
     * there after switching back.
     */
    private class ClientIdentityBloc extends ClientDataBloc {

        TextFillFieldLine clientNom, clientPrenom;
        private FillFieldLine clientType, clientCivilite, clientCategorie, clientFormeJuridique, clientRaisonSociale, clientSiren;

        /**
         * Set when the duplicate popup is dismissed, so the remote duplicate search runs at most
         * until the user has seen one popup.
         */
        private boolean alreadyAskdoublon = false;

        /**
         * Fires on every text change of the GL name and first-name lines. It searches only when
         * both are non-blank, no popup was dismissed yet, and a new client is being created.
         */
        TextFillFieldLine.TextListener checkDoublon = new TextFillFieldLine.TextListener() {
            @Override
            public void textChange(String value) {
                String nom = clientNom.getValue();
                String prenom = clientPrenom.getValue();
                if (!StringUtils.isBlank(nom) && !StringUtils.isBlank(prenom) && !alreadyAskdoublon && !editMode) {
                    checkDoublon(nom, prenom);
                }
            }
        };

        private ClientIdentityBloc() {
            super(activity.getResources().getString(R.string.identite_de_la_fiche), ContextCompat.getDrawable(activity, R.drawable.user_full_64));
            // The starting set follows the client's stored type; the type selector swaps it later.
            List<FillFieldLine> lines = client.isParticular() ? getParticularLines() : getProLines();
            for (FillFieldLine line : lines) {
                addFieldFillLine(line);
            }

        }

        /**
         * Changes the icon, replaces the lines and refreshes the bloc's already inflated view, so
         * the swap happens in place without rebuilding the container.
         */
        private void refreshParticular() {
            icone = ContextCompat.getDrawable(activity, R.drawable.user_full_64);
            setFieldFillLines(getParticularLines());
            refreshBlocLines(activity, 0);
        }

        private void refreshPro() {
            icone = ContextCompat.getDrawable(activity, R.drawable.city_light);
            setFieldFillLines(getProLines());
            refreshBlocLines(activity, 0);
        }

        private List<FillFieldLine> getParticularLines() {
            List<FillFieldLine> res = new ArrayList<>();

            // Only non-GL particulars get the type selector and the category; the category also
            // needs at least one category in the database and the categories feature enabled.
            if(!ApplicationTemplate.isGL()) {
                res.add(getClientType());

                List<LMBClientCategorie> categories = UIFront.getListOf(new LMBSimpleSelect(LMBClientCategorie.class));
                if (categories.size() > 0 && Fonctionnalites.clients.clientCategories.get()) {
                    res.add(getClientCategorie(categories));
                }
            }

            res.add(getClientCivilite());
            res.addAll(ApplicationTemplate.isGL() ? getGLClientNomPrenom() : getClientNomPrenom());
            if(ApplicationTemplate.isGL()) {
                // The birthday line appears only while the GL client has no birthday stored; once
                // one is saved it is no longer editable here.
                if (((GLClient) client).getBirthDay() == null) {
                    res.add(getClientBirthday());
                }
            }
            return res;
        }

        private DateFillFieldLine.Separated getClientBirthday() {
            return new DateFillFieldLine.Separated(activity.getResources().getString(R.string.date_birthday),  ((GLClient) client).getBirthDay(), Log_User.Element.FICHE_CLIENT_DATE_BIRTHDAY){
                // Captured when the line is built, so ages are measured against the moment the
                // form opened, not the moment of saving.
                Date dateNow = new Date();
                @Override
                public void save(Date value) {
                    ((GLClient)client).setBirthday(value);
                }

                @Override
                public boolean checkValue(Date value) {
                    boolean bool = true;
                    // A date before now must meet the minimum age. A null or future date is
                    // accepted only when no loyalty card is being created: no demat line, or no
                    // demat choice and a blank card number.
                    if(value != null && value.compareTo(Calendar.getInstance().getTime()) < 0){
                        bool = isUserAgeAboveMinimum(value);
                    } else {
                        bool = demat == null || (demat.getValue() == null && !StringUtils.isNotBlank(carte.getValue()));
                    }
                    return bool;
                }

                @Override
                public String getErrorLib() {
                    // Message choice: no date gives the default text; under age with a card
                    // requested gives the fidelity-specific text; under age alone gives the plain
                    // minimum-age text; otherwise the date is in the future.
                    if(getValue() == null){
                        return super.getErrorLib();
                    } else if (!isUserAgeAboveMinimum(getValue()) && demat != null && (demat.getValue() != null || carte.getValue().length() > 0)) {
                        return CommonsCore.getResourceString(activity, R.string.user_age_below_min_fid, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AGE_CLIENT_MIN_YEARS));
                    } else if (!isUserAgeAboveMinimum(getValue())) {
                        return CommonsCore.getResourceString(activity, R.string.user_age_below_min, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AGE_CLIENT_MIN_YEARS));
                    } else {
                        return activity.getResources().getString(R.string.date_should_be_in_past);
                    }
                }

                public boolean isUserAgeAboveMinimum(Date value) {
                    // Compares the DateUtils year difference between the capture time and the
                    // birthday with the configured minimum age; reaching the minimum exactly
                    // passes.
                    return DateUtils.getDiffYears(dateNow, value) >= MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AGE_CLIENT_MIN_YEARS);
                }
            };
        }

        private List<FillFieldLine> getProLines() {
            List<FillFieldLine> res = new ArrayList<>();

            res.add(getClientType());

            List<LMBClientCategorie> categories = UIFront.getListOf(new LMBSimpleSelect(LMBClientCategorie.class));
            // Pro lines show the category whenever any exist, without the feature flag that
            // particulars need.
            if (categories.size() > 0) {
                res.add(getClientCategorie(categories));
            }
            res.add(getClientFormeJuridique());
            res.add(getClientRaisonSociale());
            res.add(getClientSiren());
            return res;
        }

        /**
         * Created once per bloc and reused by both line sets, so the current selection survives
         * every swap.
         */
        private FillFieldLine getClientType() {
            if (clientType == null) {
                // Resets the category spinner's first-time flag so its next selection is applied
                // again, then swaps to the particular lines.
                final SelectorField particulier = new SelectorField(activity.getResources().getString(R.string.particular)) {
                    @Override
                    public void onSelected() {
                        // Reset the spinners so that their next selection is applied again
                        if (clientCategorie != null) {
                            ((SpinnerFillFieldLine) clientCategorie).setFirstTime(true);
                        }
                        refreshParticular();
                    }
                };
                // Same reset for the category and legal form spinners, then a swap to the pro
                // lines.
                final SelectorField pro = new SelectorField(activity.getResources().getString(R.string.professionnal)) {
                    @Override
                    public void onSelected() {
                        if (clientCategorie != null) {
                            ((SpinnerFillFieldLine) clientCategorie).setFirstTime(true);
                        }
                        if (clientFormeJuridique != null) {
                            ((SpinnerFillFieldLine) clientFormeJuridique).setFirstTime(true);
                        }
                        refreshPro();
                    }
                };

                clientType = new SelectorFillFieldLine(activity.getResources().getString(R.string.type), LINE_STYLE.CLIENT_DATA, new Pair<>(particulier, pro), client.isParticular() ? particulier : pro, Log_User.Element.FICHE_CLIENT_TYPE) {
                    @Override
                    public void save(SelectorField value) {
                        // The choice is matched against the particulier instance; any other value
                        // makes the client professional.
                        if (value.equals(particulier))
                            client.setParticular();
                        else
                            client.setPro();
                    }
                };
                ((SelectorFillFieldLine) clientType).setLogOnSelected(false);
            }
            return clientType;
        }

        private FillFieldLine getClientCategorie(List<LMBClientCategorie> categories) {
            if (clientCategorie == null) {
                // Uses the client's stored category when its id is positive, otherwise the default
                // category from ClientUtils.
                LMBClientCategorie categ = client.getId_client_categorie() > 0 ? (LMBClientCategorie) UIFront.getById(new LMBSimpleSelectById(LMBClientCategorie.class, client.getId_client_categorie())) : ClientUtils.getDefaultCategorieClient();
                clientCategorie = new SpinnerFillFieldLine.ClientData<LMBClientCategorie>(activity.getResources().getString(R.string.hint_categ), LINE_STYLE.CLIENT_DATA, categories, categ, Log_User.Element.FICHE_CLIENT_CATEGORIE) {
                    @Override
                    public void save(LMBClientCategorie value) {
                        // Choosing a category also applies that category's tariff to the client.
                        long idCategorie = value.getKeyValue();
                        client.setId_client_categorie(idCategorie);
                        client.setId_tarif(value.getIdTarif());
                    }

                    @Override
                    public boolean checkValue(LMBClientCategorie value) {
                        return true;
                    }
                };
                ((SpinnerFillFieldLine) clientCategorie).setAppiumId(Appium.AppiumId.CLIENT_NOUVEAU_PART_SPINNER_CATEGORIE);
            }
            return clientCategorie;
        }

        /**
         * Unlike most getters here, it builds a new line on every call, so each type swap
         * recreates it from the client's stored civility id.
         */
        private FillFieldLine getClientCivilite() {

            // GL offers only the civilities whose ref is M or MME; other templates list them all.
            List<LMBCivilite> list = ApplicationTemplate.isGL() ?
                    UIFront.getListOf(new LMBSimpleSelect(LMBCivilite.class, "ref_civilite IN ('M','MME')")) :
                    UIFront.getListOf(new LMBSimpleSelect(LMBCivilite.class));

            // An id of 0 gives no preselection, and checkValue then rejects the null value until
            // one is chosen.
            LMBCivilite civ = client.getId_civilite() > 0 ? (LMBCivilite) UIFront.getById(new LMBSimpleSelectById(LMBCivilite.class, client.getId_civilite())) : null;
            clientCivilite = new SpinnerFillFieldLine.ClientData<LMBCivilite>(activity.getResources().getString(R.string.hint_civ), LINE_STYLE.CLIENT_DATA, list, civ, Log_User.Element.FICHE_CLIENT_CIVILITE) {
                @Override
                public void save(LMBCivilite value) {
                    if (value != null) {
                        client.setId_civilite(value.getKeyValue());
                    }
                }

                @Override
                public boolean checkValue(LMBCivilite value) {
                    return value != null;
                }
            };

            ((SpinnerFillFieldLine) clientCivilite).setAppiumId(Appium.AppiumId.CLIENT_NOUVEAU_PART_SPINNER_CIVILITE);
            return clientCivilite;
        }

        /**
         * Non-GL name lines have no duplicate search; both fields are mandatory.
         */
        private List<FillFieldLine> getClientNomPrenom() {
            List<FillFieldLine> lines = new ArrayList<>();
            if (clientNom == null) {
                clientNom = new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.hint_nom), LINE_STYLE.CLIENT_DATA, client.getNom(), Log_User.Element.FICHE_CLIENT_NOM) {
                    @Override
                    public void save(String value) {
                        client.setNom(value);
                    }

                    @Override
                    public boolean checkValue(String value) {
                        return StringUtils.isNotBlank(value);
                    }
                };
            }
            lines.add(clientNom);

            if (clientPrenom == null) {
                clientPrenom = new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.hint_prenom), LINE_STYLE.CLIENT_DATA, client.getPrenom(), Log_User.Element.FICHE_CLIENT_PRENOM) {
                    @Override
                    public void save(String value) {
                        client.setPrenom(value);
                    }

                    @Override
                    public boolean checkValue(String value) {
                        return StringUtils.isNotBlank(value);
                    }
                };
            }
            lines.add(clientPrenom);
            return lines;
        }

        /**
         * GL name lines: same mandatory check, plus the duplicate listener on both fields.
         */
        private List<FillFieldLine> getGLClientNomPrenom() {
            List<FillFieldLine> lines = new ArrayList<>();
            if (clientNom == null) {
                (clientNom = new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.hint_nom), LINE_STYLE.CLIENT_DATA, client.getNom(), Log_User.Element.FICHE_CLIENT_NOM) {
                    @Override
                    public void save(String value) {
                        client.setNom(value);
                    }

                    @Override
                    public boolean checkValue(String value) {
                        return StringUtils.isNotBlank(value);
                    }
                }).setResetOnClear();

                clientNom.setOnTextListener(checkDoublon);
            }
            lines.add(clientNom);

            if (clientPrenom == null) {
                (clientPrenom = new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.hint_prenom), LINE_STYLE.CLIENT_DATA, client.getPrenom(), Log_User.Element.FICHE_CLIENT_PRENOM) {
                    @Override
                    public void save(String value) {
                        client.setPrenom(value);
                    }

                    @Override
                    public boolean checkValue(String value) {
                        return StringUtils.isNotBlank(value);
                    }
                }).setOnTextListener(checkDoublon);
                clientPrenom.setResetOnClear();
            }
            lines.add(clientPrenom);

            return lines;
        }

        /**
         * Searches the server by name and first name. On error, focus just moves past the
         * first-name field; at least one result opens a list popup.
         */
        private void checkDoublon(String nom, String prenom) {
            HashMap<String, String> criteres = new HashMap<>();
            criteres.put("nom", nom);
            criteres.put("prenom", prenom);
            GLHttpRequest.ClientRequest.searchAdvanced(new GLHttpRequest.ClientRequest.SearchClientListener() {
                @Override
                protected void onError() {
                    clientPrenom.callNextFocus();
                }

                @Override
                protected void onFound(List<GLClient> clients) {
                    if (clients.size() > 0) {
                        // Dismissing the popup stops later searches; picking a client hides the
                        // keyboard and asks the host to open that client's record.
                        PopupDisplayListClient<GLClient> list = new PopupDisplayListClient<>(clients, activity.getResources().getString(R.string.ignore), activity.getResources().getString(R.string.doublon_detecte),
                                dialog -> alreadyAskdoublon = true, false, element -> {
                                    KeyboardUtils.hideKeyboard(activity);
                                    validateListener.onOpenFicheClient(element);
                                });
                        list.show(activity);
                    }
                }
            }, criteres, false);

        }

        private FillFieldLine getClientFormeJuridique() {
            if (clientFormeJuridique == null) {
                LMBFormeJuridique formeJuridique = client.getId_forme_juridique() > 0 ? (LMBFormeJuridique) UIFront.getById(new LMBSimpleSelectById(LMBFormeJuridique.class, client.getId_forme_juridique())) : null;
                // Legal forms are limited to the country configured in ROVERCASH_ID_COUNTRY.
                List<LMBFormeJuridique> frmeJuridiques = UIFront.getListOf(new LMBSimpleSelect(LMBFormeJuridique.class, "id_pays=" + RoverCashVariableInstance.ROVERCASH_ID_COUNTRY.get(), 0, "annuaire_formes_juridiques.abrev"));

                clientFormeJuridique = new SpinnerFillFieldLine.ClientData<LMBFormeJuridique>(activity.getResources().getString(R.string.forme_juridique), LINE_STYLE.CLIENT_DATA, activity.getResources().getString(R.string.forme_juridique), frmeJuridiques, formeJuridique, Log_User.Element.FICHE_CLIENT_FORME_JURIDIQUE) {
                    @Override
                    public void save(LMBFormeJuridique value) {
                        if (value != null) {
                            client.setId_forme_juridique(value.getKeyValue());
                        }
                    }

                    @Override
                    public boolean checkValue(LMBFormeJuridique value) {
                        // A legal form is mandatory for professionals.
                        return value != null;
                    }
                };
            }

            ((SpinnerFillFieldLine) clientFormeJuridique).setAppiumId(Appium.AppiumId.CLIENT_NOUVEAU_PRO_SPINNER_FORME_JURIDIQUE);

            return clientFormeJuridique;
        }

        private FillFieldLine getClientRaisonSociale() {
            if (clientRaisonSociale == null) {
                clientRaisonSociale = new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.raison_sociale), LINE_STYLE.CLIENT_DATA, client.getNom_organisation(), Log_User.Element.FICHE_CLIENT_RAISON_SOCIALE) {
                    @Override
                    public void save(String value) {
                        client.setNom_organisation(value);
                    }

                    @Override
                    public boolean checkValue(String value) {
                        // The company name is mandatory for professionals, while the SIREN line
                        // below accepts any value.
                        return StringUtils.isNotBlank(value);
                    }
                };

            }
            return clientRaisonSociale;
        }

        private FillFieldLine getClientSiren() {
            if (clientSiren == null) {
                clientSiren = new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.siren), LINE_STYLE.CLIENT_DATA, client.getSiret(), Log_User.Element.FICHE_CLIENT_SIREN) {
                    @Override
                    public void save(String value) {
                        client.setSiret(value);
                    }

                    @Override
                    public boolean checkValue(String value) {
                        return true;
                    }
                };
            }
            return clientSiren;
        }
    }

    /**
     * Yes/No line for one GL opt-in channel, with partner options shown under Yes. Its check
     * depends on the channel's helper, so an unfilled channel needs no answer.
     */
    private class GLOptinLines extends MultiChoiceWithOptionFillFieldLine {
        private CapLineHelper helper;
        private GLOptIn.OptinType optinType;

        public GLOptinLines(String lib, CapLineHelper helper, GLOptIn.OptinType optinType, Log_User.Element elem, Object... params) {
            // Yes is preselected for an OK state and No for a KO state; each partner option starts
            // checked when its own state is OK.
            super(lib, LINE_STYLE.CLIENT_OPTIN, generateYesNo(optinType), getOptinPartenaires(optinType), elem, params);
            this.helper = helper;
            this.optinType = optinType;
            setOnSelectedChoice(new MultiChoiceFillFieldLine.OnSelectedChoice() {
                @Override
                public void onSelected(FillFieldSelectable element) {
                    // Only a selected Yes (id 1) reveals the partner options, and it checks all of
                    // them; No or no choice hides and unchecks them.
                    boolean show = element != null && element.getId() == 1L && element.isSelected();
                    for (FillFieldSelectable partner : getOptions()) {
                        partner.setChecked(show);
                    }
                    showOptions(show);
                }
            });
        }

        @Override
        protected void initOtherContent() {
            // On first display the options are open only when the client's stored state for this
            // channel is OK.
            showOptions(((GLClient) client).hasOptin(optinType) == GLOptinManager.OPTIN_STATE.OK);
        }

        @Override
        public void onOptionsDisplayed(boolean displayed) {
            // Hiding the options also unselects Yes, so a Yes without visible partners cannot be
            // saved.
            if (!displayed) {
                for (FillFieldSelectable selectable : getSelectables()) {
                    if (selectable.getId() == 1L && selectable.isSelected()) {
                        selectable.setChecked(false);
                    }
                }
            }
        }

        @Override
        public void save(FillFieldSelectable value) {
            // With Yes selected each partner's checked state is written for this channel;
            // otherwise the channel's opt-in is invalidated. The loop stops at the Yes entry.
            for (FillFieldSelectable selectable : getSelectables()) {
                if (selectable.getId() == 1L) {
                    if (selectable.isSelected()) {
                        for (FillFieldSelectable option : getOptions()) {
                            ((GLClient) client).getOptIns().setOptin(optinType, ((PartenaireSelectable) option).type, option.isSelected());
                        }
                    } else {
                        ((GLClient) client).getOptIns().unvalidOptin(optinType);
                    }
                    break;
                }
            }
        }

        private boolean hasSelection() {
            for (FillFieldSelectable selectable : getSelectables()) {
                if (selectable.isSelected()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean checkValue(FillFieldSelectable value) {
            // Valid when Yes or No is chosen, or when the helper reports its channel not OK;
            // example: no phone entered means the phone opt-in may stay empty.
            return hasSelection() || !helper.isOk();
        }

        @Override
        public String getErrorLib() {
            // Error text is the opt-in error prefix followed by this line's label.
            return activity.getResources().getString(R.string.optin_client_error) + getLib();
        }
    }

    private static class YesNoSelectable extends FillFieldSelectable.Big {

        boolean yes;

        private Activity activity;

        YesNoSelectable(Activity activity, boolean yes, boolean selected) {
            super(selected);
            this.activity = activity;
            this.yes = yes;
        }

        @Override
        public long getId() {
            // Yes has id 1 and No id 0; the GL opt-in and demat code test for id 1.
            return yes ? 1 : 0;
        }

        @Override
        public String getLabel(Context context) {
            // Label taken from the stored activity, not the context argument, and upper-cased.
            return activity.getResources().getString(yes ? R.string.yes : R.string.no).toUpperCase();
        }
    }

    private static class PartenaireSelectable extends FillFieldSelectable.Big {

        GLOptIn.CodeType type;

        public PartenaireSelectable(GLOptIn.CodeType type, boolean selected) {
            super(selected);
            this.type = type;
        }

        @Override
        public long getId() {
            // ENSG maps to 0; PART and any other code type map to 1.
            switch (type) {
                case ENSG:
                    return 0;
                case PART:
                default:
                    return 1;
            }
        }

        @Override
        public String getLabel(Context context) {
            return context.getString(type.resLib);
        }
    }

    private List<FillFieldSelectable> generateYesNo(GLOptIn.OptinType type) {
        // Yes is preselected for OK and No for KO; any other state leaves both unselected.
        GLOptinManager.OPTIN_STATE state = ((GLClient) client).hasOptin(type);
        return Arrays.asList(new FillFieldSelectable[]{
                new YesNoSelectable(activity, true, state == GLOptinManager.OPTIN_STATE.OK),
                new YesNoSelectable(activity, false, state == GLOptinManager.OPTIN_STATE.KO)});
    }

    private List<FillFieldSelectable> generateOptinSelectable(Client client) {
        // Preselection example: company only selects id 0; company and partners selects id 1;
        // neither selects id 2. Partners without company matches none.
        return Arrays.asList(new FillFieldSelectable[]{
                new FillFieldSelectable.Big(client.isOptinEntreprise() && !client.isOptinPartenaires()) {
                    @Override
                    public String getLabel(Context context) {
                        return activity.getResources().getString(R.string.accepte_communication_interne);
                    }

                    @Override
                    public long getId() {
                        return 0L;
                    }
                },
                new FillFieldSelectable.Big(client.isOptinEntreprise() && client.isOptinPartenaires()) {
                    @Override
                    public String getLabel(Context context) {
                        return activity.getResources().getString(R.string.accepte_communication_interne_externe);
                    }

                    @Override
                    public long getId() {
                        return 1L;
                    }
                },
                new FillFieldSelectable.Big(!client.isOptinEntreprise() && !client.isOptinPartenaires()) {
                    @Override
                    public String getLabel(Context context) {
                        return activity.getResources().getString(R.string.accepte_aucune_communication);
                    }

                    @Override
                    public long getId() {
                        return 2L;
                    }
                }});
    }

    private List<FillFieldSelectable> getOptinPartenaires(GLOptIn.OptinType type) {
        GLOptinManager optins = ((GLClient) client).getOptIns();
        // Each partner option starts checked when this channel's state for that partner is OK.
        return Arrays.asList(new FillFieldSelectable[]{
                new PartenaireSelectable(GLOptIn.CodeType.ENSG, optins.hasOptin(type, GLOptIn.CodeType.ENSG) == GLOptinManager.OPTIN_STATE.OK),
                new PartenaireSelectable(GLOptIn.CodeType.PART, optins.hasOptin(type, GLOptIn.CodeType.PART) == GLOptinManager.OPTIN_STATE.OK)});
    }

    /**
     * The Cap helpers hand their popups here to be shown on the activity. This field initializer
     * runs before the constructor body, so the listener already exists when initBlocs passes it to
     * the helpers.
     */
    private CapLineHelper.PostPopupListener listener = new CapLineHelper.PostPopupListener() {
        @Override
        public void popupToPost(IPopup popup) {
            popup.show(activity);
        }
    };

    /**
     * Bloc with a title and an icon, inflated from client_creation_data_bloc. The identity bloc
     * changes icone before a refresh so the new image is applied.
     */
    public static class ClientDataBloc extends FillFieldBloc {
        ImageView imgv;
        Drawable icone;

        public ClientDataBloc(String title, Drawable icone) {
            super(title);
            this.icone = icone;
        }

        @Override
        protected int getBlocViewResId() {
            return R.layout.client_creation_data_bloc;
        }

        @Override
        public int getTitleResId() {
            return R.id.client_data_bloc_title;
        }

        @Override
        public int getContainerResId() {
            return R.id.client_data_bloc_container;
        }

        @Override
        public void initOtherBlocContents() {
            // mLayout must already be inflated by the base bloc when this runs; the icon is set
            // from the current icone value.
            imgv = (ImageView) mLayout.findViewById(R.id.client_data_bloc_icone);
            imgv.setImageDrawable(icone);
        }

    }
}
