/*
 * Builds a quick client-creation form and saves the client it fills. Each generateView call
 * creates a fresh Client and inflates a layout with text lines for last name, first name, phone
 * and mail, plus one generated field per client characteristic outside GL mode. Line callbacks
 * write into the shared client field, and some checks read values that earlier lines stored during
 * their own checks, so line order matters. The validate button hides the keyboard, checks the
 * bloc, saves the lines into the client, then saveClient persists it behind a progress HUD. On
 * success the client is selected for the current sale and the subclass hook onClientSaved runs;
 * failures show a popup.
 */
package fr.zalritia.commons.ui;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.blocViewContent.FillFieldBloc;
import fr.zalritia.commons.graphics.view.blocViewContent.SaveResult;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.InputGenerator;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class CreationClientRapide {
    public static final int ON_CLICK_NEW_CLIENT_RAPIDE = 249;

    /**
     * Holds every form line. It is built in generateView, then checked and saved by the validate
     * click, so generateView must run before the button can be used.
     */
    private FillFieldBloc clientDataBloc;
    /**
     * Filled only when not in GL mode; otherwise it keeps its previous value, or null.
     */
    private List<LMBCaracteristique> caracs;
    /**
     * Constructor activity, used for resources, the progress HUD and save error popups. The
     * activity passed to generateView is used only for inflation and the incomplete-field popup.
     */
    private Activity activity;
    /**
     * Replaced on each generateView call. Line callbacks and saveClient all act on the current
     * instance.
     */
    private Client client;

    public CreationClientRapide(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets fixed fields that the form does not show: civility id 1, the configured default client
     * category, and active. It then saves asynchronously while a HUD blocks the view.
     */
    private void saveClient() {
        final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(activity).showInView();
        client.setId_civilite(1L);
        client.setId_client_categorie(RoverCashVariableInstance.DEFAULT_CATEGORIE_CLIENT_ID.get().longValue());
        client.setActif(Boolean.TRUE);
        client.save(activity, false, new Client.saveListener() {
            @Override
            public void onDone(Client entity) {
                progressHUD.dismiss();
                // Only a SUCCESS result from selecting the client for the current sale calls
                // onClientSaved. Any other result just dismisses the HUD.
                if(entity.selectForCurrentVente() == LMDocument.ResultSetClient.SUCCESS){
                    onClientSaved();
                }
            }

            @Override
            public void onDone(Client entity, String msg) {
                // The message is ignored, so both success callbacks behave the same.
                onDone(entity);
            }

            @Override
            public void onFailed(String errorTitle, String errorMsg) {
                // The HUD is dismissed before the popup so the error is not hidden behind it.
                progressHUD.dismiss();
                MessagePopupNice.show(activity, errorMsg, errorTitle);
            }
        });
    }

    public View generateView(Activity activity, ViewGroup parent) {
        // A new client per generated view, so values from an earlier form do not carry over.
        client = ClientUtils.instanciateClient();
        View generatedView = activity.getLayoutInflater().inflate(R.layout.layout_client_creation_rapide, parent, false);
        LinearLayout rootLayout = generatedView.findViewById(R.id.creation_client_caracs);
        List<FillFieldLine> fillFieldLines = new ArrayList<>();

        fillFieldLines.add(new TextFillFieldLine.Basic(this.activity.getResources().getString(R.string.hint_nom),
                LINE_STYLE.BASIC_WITH_PARENT, "", true, Log_User.Element.CREATION_CLIENT_RAPIDE_NOM) {
            @Override
            public void save(String value) {
                client.setNom(value);
            }
            @Override
            public boolean checkValue(String value) {
                // Stored during the check as well as in save, because the first-name check reads
                // it before save runs.
                client.setNom(value);
                // In GL mode the name is optional; elsewhere it must not be blank.
                return ApplicationTemplate.isGL() || StringUtils.isNotBlank(value);
            }
        });

        fillFieldLines.add(new TextFillFieldLine.Basic(this.activity.getResources().getString(R.string.hint_prenom),
                LINE_STYLE.BASIC_WITH_PARENT, "", true, Log_User.Element.CREATION_CLIENT_RAPIDE_PRENOM) {
            @Override
            public void save(String value) {
                client.setPrenom(value);
            }
            @Override
            public boolean checkValue(String value) {
                // First name passes if either it or the last name is filled. This relies on the
                // name line storing its value into client during its own check, which runs before
                // this one since lines are checked in order.
                return ApplicationTemplate.isGL() || StringUtils.isNotBlank(value) || StringUtils.isNotBlank(client.getNom());
            }
        });

        TextFillFieldLine phoneLine = new TextFillFieldLine.Basic(this.activity.getResources().getString(R.string.phone),
                LINE_STYLE.BASIC_WITH_PARENT, "", true, Log_User.Element.CREATION_CLIENT_RAPIDE_TELEPHONE) {
            @Override
            public void save(String value) {
                client.setTel1(value);
            }
            @Override
            public boolean checkValue(String value) {
                // Stored during the check so the mail line, checked next, can read the phone.
                client.setTel1(value);
                // The phone is optional in RC mode and required elsewhere.
                return ApplicationTemplate.isRC() || StringUtils.isNotBlank(value);
            }
        };
        phoneLine.setInputType(InputType.TYPE_CLASS_PHONE);
        fillFieldLines.add(phoneLine);

        TextFillFieldLine mailLine = new TextFillFieldLine.Basic(this.activity.getResources().getString(R.string.hint_mail),
                LINE_STYLE.BASIC_WITH_PARENT, "", true, Log_User.Element.CREATION_CLIENT_RAPIDE_EMAIL) {
            @Override
            public void save(String value) {
                client.setMail(value);
            }
            @Override
            public boolean checkValue(String value) {
                // Mail passes when mail or phone is filled. For example, a blank mail with phone
                // "123" passes, and both blank fails unless in RC mode.
                return ApplicationTemplate.isRC() || StringUtils.isNotBlank(value) || StringUtils.isNotBlank(client.getTel1());
            }
        };
        mailLine.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        fillFieldLines.add(mailLine);

        if (!ApplicationTemplate.isGL()) {
            // The second argument is passed as true to the characteristic lookup; each
            // characteristic becomes one extra line after the four text lines.
            caracs = LMBCaracteristique.getListOfCaracs(LMBCaracteristique.Usages.client, true);
            for (LMBCaracteristique carac : caracs) {
                // Each generated field receives the current client.
                fillFieldLines.add(InputGenerator.generateField(this.activity, LINE_STYLE.BASIC, carac, client));
            }
        }

        // Lines are added in list order, which is the order check visits them.
        clientDataBloc = FillFieldBloc.getBasicBloc("");
        for (FillFieldLine fillFieldLine : fillFieldLines) {
            clientDataBloc.addFieldFillLine(fillFieldLine);
        }
        // Clears whatever the layout container holds before inserting the bloc view.
        rootLayout.removeAllViews();
        rootLayout.addView(clientDataBloc.initBloc(this.activity, 10));

        Button validationCreationRapideClient = generatedView.findViewById(R.id.btn_valider_creation_client);
        validationCreationRapideClient.setOnClickListener(new LMOnClickListener(Log_User.Element.CREATION_CLIENT_RAPIDE_VALIDER){
            @Override
            public void onClickDone(View v) {
                KeyboardUtils.hideKeyboard(CreationClientRapide.this.activity);
                // Values are validated first and fully written into client only when every line
                // passes, so a failed check leaves saveClient uncalled.
                SaveResult saveResult = clientDataBloc.check();
                if (saveResult.ok) {
                    clientDataBloc.save();
                    saveClient();
                } else {
                    // fieldName from the failed check is inserted into the required_input message.
                    alerteChampsIncomplets(activity, CreationClientRapide.this.activity.getResources().getString(R.string.required_input, saveResult.fieldName));
                }
            }
        });
        return generatedView;
    }

    private void alerteChampsIncomplets(Context context, String contenu) {
        MessagePopupNice.show(context, contenu, context.getResources().getString(R.string.header_popup_erreur));
    }

    /**
     * Subclass hook, called only after a successful save and a successful selection of the client
     * for the current sale.
     */
    protected abstract void onClientSaved();
}
