/*
 * Shows the certification screen for fiscal records. getView inflates the layout into the shared
 * layout field. The helpers read that field, so they only work after getView has run. The software
 * license decides which layout appears. An anonymous licence sees only a restriction notice with a
 * link to the launch screen. Other licences get a document-type drop-down plus buttons to export
 * files, generate an archive and verify a signature. Extra signing, grand-total and delete buttons
 * are added only on an emulator with debug enabled. The serial number, certificate number,
 * software version and linked explanatory texts are filled for every licence. Every registered
 * button shares onClick, which dispatches on the view id. Subclasses provide the company window,
 * and they may override the layout.
 */
package fr.zalritia.commons.activities.configurationsNew.windows;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configuration.NF525DisplayActivity;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigEntrepriseWindow;
import fr.zalritia.commons.activities.launch.LaunchActivity;
import fr.zalritia.commons.graphics.componants.DropDownList.FixDropDownList;
import fr.zalritia.commons.graphics.componants.DropDownList.model.DropDownListItem;
import fr.zalritia.commons.graphics.componants.DropDownList.model.ItemEnfant;
import fr.zalritia.commons.graphics.componants.DropDownList.model.ItemList;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.MultiInputPopupNice;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.duplicata.DuplicataNF;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalExercice;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalMensuel;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalNF;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalPeriode;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalTicket;
import fr.zalritia.core.nf525.modele.fr.jet.JetNF;
import fr.zalritia.core.nf525.modele.fr.note.NoteNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureUtils;
import fr.zalritia.core.nf525.modele.fr.ticket.AbstractTicket;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketCompteClient;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketEntete;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketLignes;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketMontantTotal;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketNF;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketReglements;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketTotal;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class ConfigCertificationWindow extends ConfigurationWindow implements View.OnClickListener {

    /**
     * The root view inflated by getView. It is read by every helper that looks up child views.
     */
    private View layout;
    /**
     * The extra key under which the chosen document name is passed to NF525DisplayActivity.
     */
    private static final String EXTRA_DOC_NAME = "doc_name";

    public ConfigCertificationWindow(Activity activity, int titleID, ConfigurationWindowManager windowManager) {
        super(activity, titleID, windowManager);
    }

    @Override
    public View getView() {
        layout = inflater.inflate(getResLayoutId(), null);

        // The licence-dependent visibility is set before the content is filled. Both steps depend
        // on layout, which has just been assigned.
        initViewsOnVersion();

        initContent();

        return layout;
    }

    protected int getResLayoutId(){
        return R.layout.fragment_config_certification;
    }
    /**
     * The title returned here is fixed and does not use the titleID given to the constructor.
     */
    public int getTitleID() {
        return R.string.config_certification;
    }

    private void initViewsOnVersion(){
        if(RoverCashLicense.getInstance().isRoverCashAnonymous()){
            initVersionAnonymous();
        } else {
            initVersionStarter();
        }
    }

    private void initContent(){
        ((TextView)layout.findViewById(R.id.certification_numero_serie)).setText(activity.getResources().getString(R.string.config_certif_numero_serie, CommonsCore.getSerial()));
        ((TextView)layout.findViewById(R.id.certification_numero_certificat)).setText(activity.getResources().getString(R.string.config_certif_numero_certificat, Legislation.getInstance().getNumCertificat()));
        ((TextView)layout.findViewById(R.id.certification_version_logiciel)).setText(activity.getResources().getString(R.string.config_certif_numero_version_logiciel, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION)));

        initLinkTexts();
    }

    private void initLinkTexts(){
        LinearLayout llRestrictionsConteneur = (LinearLayout) layout.findViewById(R.id.certification_restrictions_container);

        initBlocTextVersion(llRestrictionsConteneur);
        initBlocTextInfosProfil(llRestrictionsConteneur);
        initBlocTextInfosConnexion(llRestrictionsConteneur);

    }

    private void initBlocTextVersion(View parent){


        TextView textView = parent.findViewById(R.id.certification_version_restriction);

        String textOriginal = activity.getResources().getString(R.string.nf_restriction_certification_text, activity.getResources().getString(R.string.appname));
        SpannableString textSpan = new SpannableString(textOriginal);

        // The clickable range runs from the word "compte" up to the space before "afin" in the
        // formatted text. A word that is not found gives -1, which the clamps below turn into 0.
        // If neither word is present, the span covers the empty range 0..0.
        int startAccount = textOriginal.indexOf("compte");
        int endAccount = textOriginal.indexOf(" afin");
        startAccount = Math.max(startAccount, 0);
        endAccount = Math.max(endAccount, 0);

        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {

                // Tapping the linked words opens the launch screen. The second argument of open is
                // passed as true.
                LaunchActivity.open(activity, true);
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

        textSpan.setSpan(clickableSpan, startAccount, endAccount, flag);

        textView.setText(textSpan);
        // A LinkMovementMethod is required for a TextView to pass taps on to its ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initBlocTextInfosProfil(View parent){
        TextView textView = parent.findViewById(R.id.certification_infos_restriction);
        String textOriginal = activity.getResources().getString(R.string.nf_valable_toutes_informations);
        SpannableString textSpan = new SpannableString(textOriginal);

        // The bounds are located the same way as in the version notice. Here the link spans from
        // "toutes" to the space before "demandées", and both indices are clamped to 0.
        int startAll = textOriginal.indexOf("toutes");
        int endAll = textOriginal.indexOf(" demand\u00e9es");
        startAll = Math.max(startAll, 0);
        endAll = Math.max(endAll, 0);
        // The link is attached only when the current language is French, since the bounds come
        // from French words. In any other language the text is shown without a link.
        if(RoverCashLanguage.isCurrentLanguage(RoverCashLanguage.ROVERCASH_LANGUAGES.FRENCH)){
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    // The link switches the window manager to the company details window supplied
                    // by the subclass.
                    windowManager.setCurrentWindow(getEntrepriseWindow());
                }
            };
            int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            textSpan.setSpan(clickableSpan, startAll, endAll, flag);
        }
        textView.setText(textSpan);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initBlocTextInfosConnexion(View parent){
        TextView textView = parent.findViewById(R.id.certification_infos_compte);
        // This account-information text is always hidden, whatever the licence.
        textView.setVisibility(View.GONE);
    }

    protected abstract ConfigEntrepriseWindow getEntrepriseWindow();

    /**
     * For anonymous licences, the action and consultation sections are hidden and only the
     * restriction notice is shown.
     */
    private void initVersionAnonymous(){
        layout.findViewById(R.id.certification_actions_container).setVisibility(View.GONE);
        layout.findViewById(R.id.certification_consultations_container).setVisibility(View.GONE);
        layout.findViewById(R.id.certification_version_restriction).setVisibility(View.VISIBLE);
    }

    private void initVersionStarter(){
        layout.findViewById(R.id.certification_actions_container).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.certification_consultations_container).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.certification_version_restriction).setVisibility(View.GONE);

        ViewGroup parent = layout.findViewById(R.id.certification_container_boutons);
        // The button container is emptied first, so it holds just the one drop-down added next.
        parent.removeAllViews();
        // The selected item's name is sent as the doc_name extra, and NF525DisplayActivity uses it
        // to decide what to display.
        parent.addView(new FixDropDownList(layout.getContext(), initItems(), dropDownListItem -> {
            Intent intent = new Intent(activity, NF525DisplayActivity.class);
            intent.putExtra(EXTRA_DOC_NAME, dropDownListItem.getNomItem());
            activity.startActivity(intent);
        }));

        View btnExport = layout.findViewById(R.id.certification_btn_export);
        btnExport.setOnClickListener(this);
        DisplayUtils.addRippleEffect(btnExport);
        View btnSave = layout.findViewById(R.id.certification_btn_save);
        btnSave.setOnClickListener(this);
        DisplayUtils.addRippleEffect(btnSave);

        View btnVerif = layout.findViewById(R.id.certification_btn_verif);
        btnVerif.setOnClickListener(this);
        DisplayUtils.addRippleEffect(btnVerif);

        // The debug tools are shown only when both conditions hold: the app runs on an emulator
        // and the debug flag is on.
        if(AndroidUtils.isEmulator() && DebugHolder.DEBUG.get()) {
            layout.findViewById(R.id.certification_container_debug).setVisibility(View.VISIBLE);

            View btnSigner = layout.findViewById(R.id.certification_btn_test_signer_contenu);
            btnSigner.setOnClickListener(this);


            View btnForceQTD = layout.findViewById(R.id.certification_btn_force_grand_total_quotidien);
            btnForceQTD.setVisibility(View.VISIBLE);
            btnForceQTD.setOnClickListener(this);

            View btnForceMOIS = layout.findViewById(R.id.certification_btn_force_grand_total_mensuel);
            btnForceMOIS.setVisibility(View.VISIBLE);
            btnForceMOIS.setOnClickListener(this);

            View btnForceANNEE = layout.findViewById(R.id.certification_btn_force_grand_total_exercice);
            btnForceANNEE.setVisibility(View.VISIBLE);
            btnForceANNEE.setOnClickListener(this);

            // The delete_all button is wired up, but its visibility is not changed here.
            layout.findViewById(R.id.delete_all).setOnClickListener(this);
        }
    }

    /**
     * The drop-down entries are returned in a fixed order. Each document family has a root entry
     * followed by its list of parts, for tickets and for notes. After them come the duplicate
     * entry, the grand-total list and the control log entry. The note list has no payments entry,
     * while the ticket list does.
     */
    private List<DropDownListItem> initItems() {
        DropDownListItem rootTicket = new ItemEnfant(activity, TicketNF.ITEM);
        DropDownListItem firstLevelTicket = new ItemList(activity, AbstractTicket.ITEM, TicketEntete.ITEM, TicketLignes.ITEM
                , TicketCompteClient.ITEM, TicketMontantTotal.ITEM, TicketTotal.ITEM, TicketReglements.ITEM);
        DropDownListItem rootNote = new ItemEnfant(activity, NoteNF.ITEM);
        DropDownListItem firstLevelNote = new ItemList(activity, AbstractTicket.ITEM_NOTE, TicketEntete.ITEM_NOTE, TicketLignes.ITEM_NOTE
                , TicketCompteClient.ITEM_NOTE, TicketMontantTotal.ITEM_NOTE, TicketTotal.ITEM_NOTE);
        DropDownListItem rootDuplicata = new ItemEnfant(activity, DuplicataNF.ITEM);
        DropDownListItem firstLevelGrandTotal = new ItemList(activity, GrandTotalNF.ITEM, GrandTotalTicket.ITEM, GrandTotalPeriode.ITEM, GrandTotalMensuel.ITEM, GrandTotalExercice.ITEM);
        DropDownListItem jetOfControle = new ItemEnfant(activity, JetNF.ITEM);

        return Arrays.asList(rootTicket, firstLevelTicket, rootNote, firstLevelNote, rootDuplicata, firstLevelGrandTotal, jetOfControle);
    }


    /**
     * The storage permissions are requested first, and the copy runs only once they are granted.
     * If they are refused, nothing happens.
     */
    private void exporterFichiers(){
        AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {

            @Override
            public void onPermissionsGranted() {
                try {
                    File fEncours = new File(ModelNF.NF_PATH_ENCOURS);
                    File fExports = new File(ModelNF.NF_PATH_EXPORTS);
                    // Any existing export folder is passed to removeFolderAndContent before the
                    // copy, because Commons IO copyDirectory merges into an existing destination.
                    if(fExports.exists()){
                        FileUtils.removeFolderAndContent(fExports.getPath(), false);
                    }
                    org.apache.commons.io.FileUtils.copyDirectory(fEncours, fExports);

                    MessagePopupNice.show(activity
                            , activity.getResources().getString(R.string.config_certif_btn_export_success, ModelNF.NF_PATH_EXPORTS)
                            , activity.getResources().getString(R.string.success));

                } catch (IOException e) {
                    // A failed copy is only logged, and no message is shown to the user.
                    Log_Dev.general.e(getClass(), "exporterFichiers#onPermissionsGranted", e);
                }
            }

            @Override
            public void onPermissionsRefused() {
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    /**
     * The archive is built by Legislation.SendSavesTask once the storage permissions are granted.
     * A progress overlay stays up until the success or error callback.
     */
    private void sendSauvegardeLMB(){
        AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {

            @Override
            public void onPermissionsGranted() {
                LMBSVProgressHUD hud = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.config_certif_en_cours));
                hud.showInView();
                Legislation.SendSavesTask.send(activity, new Legislation.SendSavesTask.PostArchiveListener() {
                    @Override
                    public void onSuccess() {
                        // Both callbacks dismiss the overlay before showing their popup, so it
                        // never remains on screen behind the result.
                        hud.dismiss();
                        String message = activity.getResources().getString(R.string.popup_generate_archive_fiscale,
                                ModelNF.NF_PATH_ARCHIVE.replace( AppFileStorage.getAppExternalFolder().toString()+"/", ""));
                        MessagePopupNice.show(activity
                                , message
                                , activity.getResources().getString(R.string.success));
                    }

                    @Override
                    public void onError(String reason) {
                        hud.dismiss();
                        MessagePopupNice.show(activity
                                , reason
                                , activity.getResources().getString(R.string.error));
                    }
                });
            }

            @Override
            public void onPermissionsRefused() {
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    private void afficherVerificationSignature() {
        // A popup with two inputs: the first is the signed content and the second is the
        // signature. Both inputs are large and multi-line.
        MultiInputPopupNice inputPopupNice = new MultiInputPopupNice(activity.getString(R.string.verif_signature), 2);
        inputPopupNice.setCancelable(true);
        inputPopupNice.setHint(activity.getString(R.string.content_to_verif), activity.getString(R.string.signature_a_verif));
        inputPopupNice.setLargeInput(true, true);
        inputPopupNice.setMultiLineInput(true, true);
        inputPopupNice.setOnValidateListener(list -> {
            // The inputs are read by position, with list[0] as the content and list[1] as the
            // signature. The outcome appears as a long toast.
            boolean verifresult = SignatureUtils.verifySignature(list[0], list[1]);
            Toast.makeText(activity, verifresult ? activity.getString(R.string.signature_ok) : activity.getString(R.string.signature_ko), Toast.LENGTH_LONG).show();
            return true;
        });

        inputPopupNice.show(activity);
    }

    private void afficherSignerContenu() {
        InputPopupNice inputPopupNice = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.sign_content));

        inputPopupNice.setLargeInput(true);
        inputPopupNice.setHint(CommonsCore.getResourceString(activity, R.string.content_to_sign));
        inputPopupNice.setOnValidateListener(contentToSign -> {
            // The signature produced for the entered text is shown in a message popup.
            MessagePopupNice.show(activity, SignatureUtils.signerContenu(contentToSign), CommonsCore.getResourceString(activity, R.string.result));
        });

        inputPopupNice.show(activity);
    }

    private void forcerGrandTotalQuotidien() {
        // A grand total is traced for the current day only, from its first hour to its last
        // second, as computed by DateUtils.
        Date date = Calendar.getInstance().getTime();
        new GrandTotalPeriode(DateUtils.getDateAtFirstHourOfDay(date), DateUtils.getDateAtLastSecondOfDay(date)).tracer();
        Toast.makeText(activity, "OK", Toast.LENGTH_SHORT).show();
    }

    private void forcerGrandTotalMensuel() {
        // The monthly total covers the current month and year.
        new GrandTotalMensuel(DateUtils.getCurrentMonth(), DateUtils.getCurrentYear()).tracer();
        Toast.makeText(activity, "OK", Toast.LENGTH_SHORT).show();
    }

    private void forcerGrandTotalExercice() {
        // The financial-year total is built with no arguments, so its period is chosen inside
        // GrandTotalExercice.
        new GrandTotalExercice().tracer();
        Toast.makeText(activity, "OK", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, not an else chain. Each id matches at most one of them, so
        // at most one action runs per click. Every action except delete_all logs the click first.
        if (v.getId() == R.id.certification_btn_verif) {
            Log_User.logClick(Log_User.Element.CONFIG_CERTIFICATION_VERIF);
            afficherVerificationSignature();
        }
        if (v.getId() == R.id.certification_btn_test_signer_contenu) {
            Log_User.logClick(Log_User.Element.CONFIG_CERTIFICATION_SIGN);
            afficherSignerContenu();
        }
        if (v.getId() == R.id.certification_btn_export) {
            Log_User.logClick(Log_User.Element.CONFIG_CERTIFICATION_EXPORT);
            exporterFichiers();
        }
        if (v.getId() == R.id.certification_btn_save) {
            Log_User.logClick(Log_User.Element.CONFIG_CERTIFICATION_GENERATE);
            sendSauvegardeLMB();
        }
        if(v.getId() == R.id.certification_btn_force_grand_total_quotidien) {
            Log_User.logClick(Log_User.Element.CONFIG_CERTIFICATION_FORCE_GRAND_TOTAL_QTD);
            forcerGrandTotalQuotidien();
        }
        if(v.getId() == R.id.certification_btn_force_grand_total_mensuel) {
            Log_User.logClick(Log_User.Element.CONFIG_CERTIFICATION_FORCE_GRAND_TOTAL_MENSUEL);
            forcerGrandTotalMensuel();
        }
        if(v.getId() == R.id.certification_btn_force_grand_total_exercice) {
            Log_User.logClick(Log_User.Element.CONFIG_CERTIFICATION_FORCE_GRAND_TOTAL_ANNUAL);
            forcerGrandTotalExercice();
        }
        if(v.getId() == R.id.delete_all) {
            // deleteQuietly removes the whole in-progress NF folder. It raises no exception if the
            // removal fails or the folder is absent, and no message is shown.
            org.apache.commons.io.FileUtils.deleteQuietly(new File(ModelNF.NF_PATH_ENCOURS));
        }
    }

}
