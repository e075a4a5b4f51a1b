/*
 * Drives the client side of a checkout screen. It shows the client linked to the current document,
 * their loyalty balance and credit notes, a receipt preview, and the print, mail and cash drawer
 * options, and it runs gift-ticket printing before the save. initView must run first: it reads the
 * current document from DocHolder, builds the client block and the option layout, and binds the
 * views that every later refresh writes to. Updates arrive through refresh(LMBRefreshData), which
 * re-reads the document and, on a client change, stores the new client and redraws the client,
 * credit note and loyalty parts, sharing the document and client fields with the inner
 * ClientLayout. Printing goes from initDocPrinter through zero or more gift-ticket dialogs to
 * doPrint and then to the caller's Runnable.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.composantView.lineSelection.ILinesSelected;
import fr.zalritia.commons.composantView.lineSelection.SelectedDocLines;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.typeface.FideliteImagesCompoundView;
import fr.zalritia.commons.graphics.view.RCDocPreview;
import fr.zalritia.commons.graphics.view.fillField.TicketQuantityFillFieldLine;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.wrappers.modele_lmb.TicketCadeauLMBWrapper;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses supply the print bloc through getPrintBloc; everything else, including the tablet
 * cash drawer bloc, has a default here.
 */
public abstract class EncaissementClientFragment extends LMBRefreshFragments {

    /**
     * Refresh code that, besides the preview and options refresh, replaces the client with the
     * data object (or null when it has none) and redraws the client-dependent views.
     */
    public static final int ENCAISSEMENT_CLIENT = 124;

    /**
     * Code sent through onDataRefresh, together with the current client, when any client control
     * other than the dissociate button is clicked.
     */
    public static final int CODE_CLIENT_CHOOSEN = 37;


    /**
     * Current document, read from DocHolder in initView and again on every refresh other than code
     * 777; a null document makes initView finish the activity.
     */
    private LMDocument document;
    private ViewGroup layout_2;
    private Client client;
    private TextView txtSoldeFidelite;
    /**
     * Credit notes available to the client, replaced as a whole by each asynchronous lookup and
     * then pruned of the ones already attached as payments.
     */
    private List<LMBClientAvoir> avoirs = new ArrayList<>();
    /**
     * Pair tag that makes setViewAvoirs render a credit note as already used.
     */
    private static final int VIEW_TYPE_USED = 2;
    private LinearLayout layoutAvoirs;
    /**
     * Number of gift tickets requested, kept from the last initDocPrinter call.
     */
    private int nbNoPrice;
    private EncaissementOptionLayout encaissementOptionLayout;
    private LinearLayout previewContainer;
    /**
     * Ticket model for the preview; initView sets it to the caisse model matching the current one,
     * and each refreshPreview call replaces it.
     */
    private LMBImpressionTicketModele selectedModele = null;
    private ClientLayout clientLayout;


    public EncaissementClientFragment(Activity activity, ViewGroup currentLayout, OnDataRefresh onDataRefresh, Client client) {
        super(activity, currentLayout, onDataRefresh);
        this.client = client;
    }

    @Override
    public Integer getIdFragment() {
        return ENCAISSEMENT_CLIENT_FRAGMENT_ID;
    }

    /**
     * Combines the subclass print bloc with the cash drawer bloc; initView creates it right after
     * displayViewForDoc, so it exists before any refresh or print call.
     */
    protected EncaissementOptionLayout getPrintLayout(ViewGroup viewContainer) {
        return new EncaissementOptionLayout(viewContainer, activity, getPrintBloc(activity), getTiroirCaisseBloc());
    }

    protected TiroirCaisseBloc getTiroirCaisseBloc() {
        return new TabletTiroirCaisseBloc(activity, activity.getString(R.string.tiroir_caisse), activity.getDrawable(R.drawable.rc_drawer));
    }

    abstract protected PrintBloc getPrintBloc(Activity activity);

    /**
     * Binds the loyalty and credit note views before filling them, so both refresh methods need
     * this to have run first.
     */
    private void displayViewForDoc(ViewGroup rightPart) {
        txtSoldeFidelite = rightPart.findViewById(R.id.txt_encaissement_solde_fidelite);
        layoutAvoirs = rightPart.findViewById(R.id.encaissement_client_container_avoirs);

        refreshFidelite();
        refreshAvoirs();
    }


    /**
     * Nothing is loaded when the document has no client, when the credit note payment mode is
     * missing or not activated, or when the document takes no payments; otherwise the result
     * arrives later in a callback.
     */
    private void refreshAvoirs() {
        if (document == null) {
            DocHolder.sendDocNullToCrashlytics("EncaissementClientFragment.refreshAvoirs");

            return;
        }
        ReglementMode avoirUse = ReglementMode.getAvoirUse();
        if (document.getClient() == null || avoirUse == null || !avoirUse.isConfigReglementActivated() || !document.acceptPayments()) {
            return;
        }
        LMBClientAvoir.getAvoirsDisponibleFromClient(document, client, new LMBClientAvoir.AvoirsResult() {
            @Override
            public void run(LMBClientAvoir.ResultAvoirs result) {
                avoirs = result.avoirs;
                // The callback may come from another thread, so the view work in finishGetAvoirs
                // is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishGetAvoirs();
                    }
                });

            }
        });
    }

    /**
     * Removes from the available list every credit note already attached as a payment, then
     * renders only the document's used credit notes, each tagged VIEW_TYPE_USED.
     */
    private void finishGetAvoirs() {
        for (Reglement r : document.getReglements().getList()) {
            if (r instanceof ReglementAvoir) {
                removeAvoirFromList((ReglementAvoir) r);
            }
        }
        List<Pair<LMBClientAvoir, Integer>> avoirToDisplay = new ArrayList<>();
        for (LMBClientAvoir used : (List<LMBClientAvoir>) document.getUsedAvoir()) {
            avoirToDisplay.add(new Pair<>(used, VIEW_TYPE_USED));
        }

        setViewAvoirs(avoirToDisplay);
    }

    /**
     * Clears the container and inflates one tile per pair, in list order. The amount line is
     * always filled; only used tiles get the done label, the app colour and the semibold font, and
     * other tags keep the layout defaults.
     */
    private void setViewAvoirs(List<Pair<LMBClientAvoir, Integer>> avoirs) {
        layoutAvoirs.removeAllViews();
        for (int i = 0; i < avoirs.size(); i++) {
            Pair<LMBClientAvoir, Integer> pairAvoir = avoirs.get(i);
            View current = getLayoutInflater().inflate(R.layout.encaissement_vignette_avoir_use, null, false);
            int currentType = pairAvoir.second;
            TextView txtAmt = current.findViewById(R.id.avoir_amt);
            TextView txtUse = current.findViewById(R.id.avoir_use);
            txtAmt.setText(activity.getResources().getString(R.string.encaissement_avoir_disponible, LMBPriceDisplay.getDisplayablePrice(pairAvoir.first.getMontant(), true)));
            if (currentType == VIEW_TYPE_USED) {
                txtUse.setText(activity.getResources().getString(R.string.inv_done));
                txtUse.setTextColor(ContextCompat.getColor(getActivity(), RCCommons.getColor()));
                UiUtils.setFont(txtUse, UiUtils.FontsManager.OPENSANS_SEMIBOLD);
            }
            layoutAvoirs.addView(current);
        }
    }


    /**
     * A null pointer raised while reading the payment's UUID is treated as an empty UUID. Only the
     * first available credit note with an equal UUID is removed, and no match leaves the list
     * unchanged.
     */
    private void removeAvoirFromList(ReglementAvoir reglement) {
        String uuid;
        try {
            uuid = reglement.getAvoirUUID();
        } catch (NullPointerException e) {
            uuid = "";
            e.getMessage();
        }
        LMBClientAvoir avoirFound = null;
        for (LMBClientAvoir avoir : avoirs) {
            if (avoir.getLmUuid().equals(uuid)) {
                avoirFound = avoir;
                break;
            }
        }
        if (avoirFound != null) {
            avoirs.remove(avoirFound);
        }
    }

    /**
     * The balance line shows only for a GLClient, with its coupon value formatted as a price; a
     * null client or any other client type hides it.
     */
    private void refreshFidelite() {
        if (client != null) {
            txtSoldeFidelite.setVisibility(View.VISIBLE);
            if (client instanceof GLClient) {
                txtSoldeFidelite.setText(activity.getResources().getString(R.string.encaissement_solde_fidelite_disponible, LMBPriceDisplay.getDisplayablePrice(((GLClient) client).getCouponsValue(), true)));
            } else {
                txtSoldeFidelite.setVisibility(View.GONE);
            }
        } else {
            txtSoldeFidelite.setVisibility(View.GONE);
        }
    }


    /**
     * Stores the model even when no preview is drawn, so the next refresh reuses it.
     */
    public void refreshPreview(LMBImpressionTicketModele model) {
        selectedModele = model;
        // A null document, or one with more than 50 lines or more than 50 payments, gets an empty
        // preview instead; at exactly 50 the preview is still generated.
        if (document == null || document.getSize() > 50 || document.getReglementList().size() > 50) {
            //Trop lent de faire un aperçu au delà de 50 lignes
            previewContainer.removeAllViews();
        } else {
            RCDocPreview docPreview = new RCDocPreview(getActivity(), document, previewContainer);
            docPreview.generatePreview(model);
        }
    }

    @Override
    public View initView() {
        // ClientLayout looks up its views in this root, so the root has to be inflated before it
        // is built.
        layout_2 = ((ViewGroup) getLayoutInflater().inflate(R.layout.fragment_encaissement_client, container, false));

        clientLayout = new ClientLayout(layout_2);

        // Read before displayViewForDoc because refreshAvoirs depends on this field. With no
        // document, the activity is finished and the bare layout is returned without binding the
        // other views.
        document = DocHolder.getInstance().getCurrentDoc();
        if(document==null){
            Log_Dev.general.e(EncaissementClientFragment.class,"initView","ATTENTION ! Le document est nul sur la page d'encaissement");
            activity.finish();
            return layout_2;
        }

        // Picks the model of the caisse type whose key matches the current ticket model. If
        // several match, the last one wins. The current model is read first: with none in the
        // database yet, reading it inserts the default one.
        LMBImpressionTicketModele modeleCaisse = TicketModelManager.getInstance().getTicketModele();
        for (LMBImpressionTicketModele modele : TicketModelManager.getAllTicketModel(TicketModelManager.getInstance().getCaisseTicketModelType())) {
            if (modeleCaisse.getKeyValue() == modele.getKeyValue()) {
                selectedModele = modele;
            }
        }
        // previewContainer is bound only after this call, and initView draws no preview itself;
        // the first one comes from refresh or from a direct refreshPreview call.
        displayViewForDoc(layout_2);
        encaissementOptionLayout = getPrintLayout(layout_2);
        previewContainer = layout_2.findViewById(R.id.preview_container);

        return layout_2;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // Code 777 redraws only the client block and leaves the document, preview and options as
        // they are.
        if(data.code==777){
            clientLayout.refresh();
        }
        else {
            // Re-read first so the preview and the later steps use the document DocHolder holds
            // now.
            document = DocHolder.getInstance().getCurrentDoc();
            previewContainer.removeAllViews();
            refreshPreview(selectedModele);
            if (encaissementOptionLayout != null) {
                encaissementOptionLayout.refresh();
            }
            if (data.code == ENCAISSEMENT_CLIENT) {
                if (data.obj != null) {
                    client = (Client) data.obj;
                } else {
                    client = null;
                }
                refresh();
            }
        }
    }

    /**
     * The client block goes first because ClientLayout.refresh copies the document's client into
     * the shared client field, which the credit note lookup and the loyalty line then read.
     */
    public void refresh() {
        clientLayout.refresh();
        refreshAvoirs();
        refreshFidelite();
        encaissementOptionLayout.refresh();
    }


    /**
     * Sets the current seller on the document when it has none.
     */
    public void formatMailingDatas(LMDocument document) {
        document.setCurrentVendeurIfNull();
    }

    /**
     * Copies the print-ticket and send-mail choices into the document's emitted-ticket info; the
     * third argument is always false here.
     */
    public void initTicketEmisInfos(LMDocument document) {
        document.setTicketEmisInfos(encaissementOptionLayout.getPrintTicketLine().getValue(), encaissementOptionLayout.getSendMailLine().getValue(), false);
    }

    /**
     * Example: with ticket printing on and a gift count of 2, two line-selection dialogs are shown
     * over the lines with positive quantity, then the document is saved and run is called. A count
     * of 0, a missing gift line or ticket printing off saves and runs at once.
     */
    public void initDocPrinter(final LMDocument document, final Runnable run) {
        TicketQuantityFillFieldLine printCadeauLine = encaissementOptionLayout.printCadeauLine();
        // Reset on each call, so a missing gift line counts as zero gift tickets.
        nbNoPrice = 0;
        if (printCadeauLine != null) {
            nbNoPrice = printCadeauLine.getValue();
        }

        if (encaissementOptionLayout.getPrintTicketLine().getValue() && nbNoPrice > 0) {
            List<LineAndQtes> allLines = LineAndQtes.getLinesByQtePositive(document);
            printTicketCadeau(document, nbNoPrice, 1, allLines, run, printCadeauLine.getTicketModele());
        } else {
            doPrint(document);
            run.run();
        }
    }

    /**
     * One step of the gift-ticket chain: it shows a line-selection dialog on the UI thread, and
     * both choosing lines and dismissing hand over to nextPrintTicketCadeau with the next number.
     */
    private void printTicketCadeau(final LMDocument document, final int nbNoPrice, final int nbCurrentTicketCadeau, final List<LineAndQtes> allLines, final Runnable run, final LMBImpressionTicketModele modele) {
        // With nbNoPrice 3, calls numbered 1 and 2 are not last and call 3 is; with 1, the single
        // call is last at once.
        final boolean last = nbCurrentTicketCadeau == nbNoPrice;
        String title;
        // Titles are numbered only when several tickets are printed, so a single ticket gets the
        // plain gift-ticket title.
        if (nbNoPrice > 1) {
            title = CommonsCore.getResourceString(activity, R.string.ticket_cadeau_number, GetterUtil.getString(nbCurrentTicketCadeau));
        } else {
            title = CommonsCore.getResourceString(activity, R.string.ticket_cadeau);
        }
        ILinesSelected next = new ILinesSelected() {
            @Override
            public void onDone(List<LineAndQtes> lines) {
                // Queues one gift ticket for the chosen lines with the given model, then moves to
                // the next step.
                List<LineAndQtes> tmpLines = LineAndQtes.cloneList(lines);
                RCSinglePrinterManager.Queue(TicketCadeauLMBWrapper.getWrapper(document, tmpLines, modele));

                nextPrintTicketCadeau(document, nbNoPrice, nbCurrentTicketCadeau + 1, allLines, run, modele, last);
            }
        };
        final SelectedDocLines selectedDocLines = new SelectedDocLines(title, allLines, next);
        // Message the dialog shows when it has no line to offer.
        selectedDocLines.setMessageNoLine(activity.getResources().getString(R.string.error_no_ticket_cadeau));
        selectedDocLines.setOnDismissListener(new Runnable() {
            @Override
            public void run() {
                nextPrintTicketCadeau(document, nbNoPrice, nbCurrentTicketCadeau + 1, allLines, run, modele, last);
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectedDocLines.show(activity);
            }
        });
    }

    /**
     * On the last ticket, saves through doPrint and runs the caller's Runnable. Otherwise, zeroes
     * every line's selected quantity so the next dialog starts blank, and shows the next ticket
     * with the same lines and model.
     */
    private void nextPrintTicketCadeau(LMDocument document, int nbNoPrice, int nbCurrentTicketCadeau, List<LineAndQtes> allLines, Runnable run, LMBImpressionTicketModele modele, boolean last) {
        if (last) {
            doPrint(document);
            run.run();
        } else {
            for (LineAndQtes l : allLines) {
                l.selectedQte = 0;//On remet tout à zéro
            }
            printTicketCadeau(document, nbNoPrice, nbCurrentTicketCadeau, allLines, run, modele);
        }
    }

    public PrintBloc.SendMailTicket getMailSendMailLine() {
        return encaissementOptionLayout.getSendMailLine();
    }

    public PrintBloc.PrintFactureInfo getPrintFactureInfo() {
        return encaissementOptionLayout.getPrintFactureInfo();
    }

    /**
     * By Java precedence the test reads (not cancelled and not cancelling) or has payments, so a
     * cancelled or cancelling document is still saved when it carries any payment.
     */
    private void doPrint(LMDocument document) {
        if (!document.isCancelled() && !document.isCancelling() || !document.getReglements().isEmpty()) {
            encaissementOptionLayout.getPrintBloc().save();
        }
    }


    /**
     * Client block of the screen. It listens to clicks on the loyalty image, name, mail, phone and
     * both buttons, and reads and writes the outer document, client and option layout.
     */
    private class ClientLayout implements View.OnClickListener {

        View btnDissocierClient;
        View btnAssocierClient;
        View layoutInfosClient;
        FideliteImagesCompoundView imgFidelite;
        TextView txtNom;
        TextView txtEmail;
        TextView txtTel;
        TextView soldeFid;
        String clientMail;

        ClientLayout(ViewGroup rightPart) {
            this.btnAssocierClient = rightPart.findViewById(R.id.encaissement_txt_associer_client);
            this.btnDissocierClient = rightPart.findViewById(R.id.encaissement_img_client_delete);
            this.layoutInfosClient = rightPart.findViewById(R.id.encaissement_layout_bloc_client);
            this.imgFidelite = rightPart.findViewById(R.id.client_loyalty);
            this.txtNom = rightPart.findViewById(R.id.encaissement_client_txt_nom);
            this.txtEmail = rightPart.findViewById(R.id.encaissement_client_txt_email);
            this.txtTel = rightPart.findViewById(R.id.encaissement_client_txt_tel);
            this.soldeFid = rightPart.findViewById(R.id.encaissement_client_fid_solde);

            this.imgFidelite.setOnClickListener(this);
            this.txtNom.setOnClickListener(this);
            this.txtEmail.setOnClickListener(this);
            this.txtTel.setOnClickListener(this);
            this.btnAssocierClient.setOnClickListener(this);
            this.btnDissocierClient.setOnClickListener(this);
            setAppiumIds();
        }

        /**
         * Only the associate button, the name and the mail get test ids.
         */
        private void setAppiumIds() {
            Appium.setId(btnAssocierClient, Appium.AppiumId.REGLEMENT_CLIENT_LAYOUT_CLIENT_IMAGE);
            Appium.setId(txtNom, Appium.AppiumId.REGLEMENT_CLIENT_LAYOUT_CLIENT_TXT_NOM);
            Appium.setId(txtEmail, Appium.AppiumId.REGLEMENT_CLIENT_LAYOUT_CLIENT_TXT_EMAIL);
        }


        /**
         * Two states. With no document or an empty client name, only the associate controls show,
         * and only for a seller allowed to manage the client directory. Otherwise the client info
         * shows, and the dissociate button follows that same permission.
         */
        public void refresh() {
            LMBVendeur currentVendeur = VendeurHolder.getCurrentVendeur();

            if (document == null || document.getClientName(activity).isEmpty()) {
                clientMail = "";

                txtEmail.setText("");
                if (currentVendeur.canAdminAnnuaireClients()) {
                    ViewUtils.setViewsVisibility(View.VISIBLE,
                            layout_2.findViewById(R.id.encaissement_img_client_icone),
                            layout_2.findViewById(R.id.txt_label_client_associe),
                            layout_2.findViewById(R.id.encaissement_view_separator_bloc_client)
                    );
                    this.layoutInfosClient.setVisibility(View.INVISIBLE);
                    this.btnAssocierClient.setVisibility(View.VISIBLE);
                    this.btnDissocierClient.setVisibility(View.INVISIBLE);
                } else {
                    ViewUtils.setViewsVisibility(View.GONE,
                            this.layoutInfosClient,
                            this.btnAssocierClient,
                            this.btnDissocierClient,
                            layout_2.findViewById(R.id.encaissement_img_client_icone),
                            layout_2.findViewById(R.id.txt_label_client_associe),
                            layout_2.findViewById(R.id.encaissement_view_separator_bloc_client)
                    );
                }
            } else {
                // Overwrites the fragment-wide client with the document's, so later credit note
                // and loyalty refreshes use it.
                client = document.getClient();


                this.layoutInfosClient.setVisibility(View.VISIBLE);

                if (client != null) {
                    // The loyalty image is filled only in the GL template and only for a GLClient.
                    if (ApplicationTemplate.isGL() && client instanceof GLClient) {
                        this.imgFidelite.display((GLClient) client);
                    }

                    txtNom.setText(client.getNameToDisplayRC(activity, false));

                    // clientMail keeps the plain mail even when a confidential mail replaces it on
                    // screen; getMail returns it.
                    String tel = null, mail = this.clientMail = client.getMail();

                    String clientTel1 = client.getTel1();
                    // For a confidential GLClient the confidential mail is shown and the phone
                    // text is cleared.
                    if (client instanceof GLClient && ((GLClient) client).isConfidentiel()) {
                        mail = client.getMailConfidentiel();
                        txtTel.setText("");
                    } else {
                        // A blank phone shows the empty-phone text.
                        tel = StringUtils.isBlank(clientTel1) ? activity.getString(R.string.client_empty_tel) : clientTel1;
                        txtTel.setText(tel);
                    }
                    soldeFid.setText(activity.getString(R.string.x_points, LMBNumberDisplay.displayQte(client.getNbFidelityPoints())));
                    // A blank mail, including a blank confidential one, shows the empty-mail text
                    // and is not prefilled below.
                    if (StringUtils.isBlank(mail)) txtEmail.setText(activity.getString(R.string.client_empty_mail));
                    else txtEmail.setText(mail);

                    //Mise à jour du mail auto
                    PrintBloc.SendMailTicket sendMailLine = encaissementOptionLayout.getSendMailLine();
                    //L'email est préchargé uniquement si le champs email est vide
                    if (sendMailLine.getTxtMail().isEmpty() && !StringUtils.isBlank(mail))
                        sendMailLine.setTxtMail(mail);

                } else {
                    // The document has a client name but no client object, so the mail and phone
                    // get their empty placeholders.
                    txtNom.setText(document.getClientName(activity));
                    txtEmail.setText(activity.getString(R.string.client_empty_mail));
                    txtTel.setText(activity.getString(R.string.client_empty_tel));
                }

                txtEmail.setOnClickListener(this);
                this.btnAssocierClient.setVisibility(View.GONE);

                if (currentVendeur.canAdminAnnuaireClients()) {
                    this.btnDissocierClient.setVisibility(View.VISIBLE);
                } else {
                    this.btnDissocierClient.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Dissociation is refused for a sale that has invoice printing or sending selected.
            if (v == btnDissocierClient) {
                Log_User.logClick(Log_User.Element.ENCAISSEMENT_DISSOCIER_CLIENT);
                if (document instanceof LMBVente && (encaissementOptionLayout.getPrintFactureInfo().printFacture || encaissementOptionLayout.getPrintFactureInfo().sendFacture)) {
                    MessagePopupNice.show(activity,
                            activity.getString(R.string.impossible_supprimer_client),
                            activity.getString(R.string.warning));
                    return;
                }
                ListenerUtils.removeClientForCurrentVente(activity, new ListenerUtils.SelectClientListener() {
                    @Override
                    public void onSuccess() {
                        // On success, the client and the prefilled mail are cleared, the document
                        // is saved, the screen is told to refresh, and automatic marketing
                        // animations are checked with the contact trigger.
                        client = null;
                        encaissementOptionLayout.getSendMailLine().setTxtMail("");
                        document.doSaveOrUpdate();
                        onDataRefresh.onDataRefresh();
                        CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.contact, "Page encaissement / Supprimer le client");
                    }

                    // A failed removal leaves the client, the mail and the document as they are.
                    @Override
                    public void onError(LMDocument.ResultSetClient error) {}
                });
            } else {
                if (v == btnAssocierClient) {
                    Log_User.logClick(Log_User.Element.ENCAISSEMENT_ASSOCIER_CLIENT);
                } else {
                    Log_User.logClick(Log_User.Element.ENCAISSEMENT_CLICK_CLIENT_ASSOCIATED);
                }
                // Associate, name, mail, phone and loyalty clicks all send CODE_CLIENT_CHOOSEN
                // with the current client, which may be null.
                onDataRefresh.onDataRefresh(CODE_CLIENT_CHOOSEN, client);
            }
        }

        /**
         * Plain client mail from the last refresh that had a client; null becomes an empty string.
         */
        public String getMail() {
            return this.clientMail == null ? "" : this.clientMail;
        }
    }

}
