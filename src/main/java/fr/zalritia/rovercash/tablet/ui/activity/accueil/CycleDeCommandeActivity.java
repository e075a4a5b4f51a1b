package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import fr.zalritia.commons.activities.devis.DocumentHeaderCompoundView;
import fr.zalritia.commons.activities.encaissement.EncaissementReglementComponent;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAbstractPayActivity;
import fr.zalritia.commons.graphics.spinners.LMBAbstractSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.commons.graphics.view.SignatureView;
import fr.zalritia.commons.graphics.view.blocViewContent.BlocLine;
import fr.zalritia.commons.graphics.view.blocViewContent.FillFieldBloc;
import fr.zalritia.commons.graphics.view.blocViewContent.LineItem;
import fr.zalritia.commons.graphics.view.fillField.AutocompleteFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.SpinnerFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.popup.AskFieldsPopup;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.commons.popup.print.PrintTicketPopup;
import fr.zalritia.commons.popup.ticket.PopupSendMailTicket;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBMagasin;
import fr.zalritia.core.model.LMBVille;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBStock;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.CycleDeCommande;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMBModeLivraison;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.StringsUtils;
import fr.zalritia.core.utils.activity.ActivityListener;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the cycle's UI: the cycle decides the step order through the UICycleDeCommande
 * callbacks, and this class only renders pages and forwards user input to it.
 */
public class CycleDeCommandeActivity extends LMBTabletActivity implements CycleDeCommande.UICycleDeCommande {

    /**
     * Content view returned by getContentLayout; each page's view becomes its only child.
     */
    private ViewGroup container;
    private LMBCommande commande;
    private CycleDeCommande cycleDeCommande;
    /**
     * Page that receives back presses. When it is null, executeOnBackPressed returns false and the
     * base activity handles the press, which is the case on the final page and before the first
     * page is shown.
     */
    private Page currentPage;
    /**
     * Bound to the main looper so view changes posted from worker threads run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Tasks that must finish before the next page appears. setCurrentPage runs them in insertion
     * order on a worker thread and then clears the list. ModeLivraison queues its client-update
     * popups here.
     */
    private List<Runnable> todoBeforeNextPage = new ArrayList<>();

    /**
     * Joins the order's displayable label and its reference without prefix, then appends " - ".
     * For example, label "Commande" and reference "123" give "Commande 123 - ". With no order the
     * result is just " - ".
     */
    @Override
    public String getPageTitle() {
        String toRet = commande != null ? commande.getDisplayableLabel() : "";
        
        if (commande != null) {
            toRet += " " + commande.getReferenceWithoutPrefix();
        }
        return toRet + " - ";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order is read before super.onCreate because the base activity builds the content and
        // title during that call, and both use commande. With no current order, the base setup
        // still runs and the activity then closes.
        commande = ((LMBCommande) DocHolder.getInstance().getCurrentDoc());
        if(commande == null){
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);

        // Back navigation is handled by the pages through executeOnBackPressed rather than by a
        // toolbar back button.
        hideBackButton();
        showAppIcon();

        // The header view may be absent from the layout. When present, it shows the order status
        // label in upper case with its options hidden.
        DocumentHeaderCompoundView documentHeaderCompoundView = findViewById(R.id.layout_title_devis);
        if (documentHeaderCompoundView != null){
            documentHeaderCompoundView.setVisibility(View.VISIBLE);
            documentHeaderCompoundView.setText(commande.getStatut().getDisplayableLib(this).toUpperCase());
            documentHeaderCompoundView.setOptionsVisible(false);
        }

        // No page exists until the cycle calls one of the callbacks below. From here on, the cycle
        // drives which page is shown or whether the activity closes.
        cycleDeCommande = new CycleDeCommande(commande, this);
        cycleDeCommande.start();
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup view) {
        // Inflated without attaching to the parent; the base activity places it, and pages are
        // added to it later.
        container = (ViewGroup) inflater.inflate(R.layout.empty ,view, false);
        return container;
    }

    /**
     * Works in three hops: a post to the main thread, a worker thread that runs and clears the
     * queued tasks, and a second post back to the main thread that swaps the view. Because the
     * queued tasks run off the main thread, a task that waits does not freeze the UI. The new page
     * appears only after every queued task has returned.
     */
    private void setCurrentPage(Page page){
        // The log records the page class and how many tasks are pending before the switch.
        Log_Dev.commande.i(CycleDeCommande.class, "setCurrentPage", page.getClass().getSimpleName() + " - TodoBeforeNextPage : " + todoBeforeNextPage.size());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Utils.ThreadUtils.createAndStart(CycleDeCommandeActivity.class, "setCurrentPage", new Runnable() {
                    @Override
                    public void run() {
                        for (Runnable r : todoBeforeNextPage){
                            r.run();
                        }
                        // Cleared after the loop so each queued task runs only once, on the first
                        // page switch after it was added.
                        todoBeforeNextPage.clear();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The previous page's view is removed first, so only one page
                                // shows at a time.
                                container.removeAllViews();
                                // currentPage changes at the moment the new view is attached, so a
                                // back press that arrives during the switch still goes to the old
                                // page.
                                currentPage = page;
                                container.addView(page.getView());
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Called by the cycle when it refuses to start; the activity simply closes.
     */
    @Override
    public void onErrorDejaEnCours() {
        finish();
    }

    /**
     * Called by the cycle when the order has no client; the activity closes.
     */
    @Override
    public void onClientNull() {
        finish();
    }

    /**
     * Each call creates a new page instance, so the layout, holder and fields are rebuilt from the
     * cycle and the order instead of reusing earlier input.
     */
    @Override
    public void afficherModeLivraison() {
        setCurrentPage(new ModeLivraison());
    }

    @Override
    public void afficherStockDepart() {
        // A new StockDepart re-reads the stock list and default stock each time the page is shown.
        setCurrentPage(new StockDepart());
    }

    @Override
    public void afficherSignature() {
        // A new Signature page starts with an empty signature view.
        setCurrentPage(new Signature());
    }

    @Override
    public void afficherAcompte() {
        // A new Acompte page recomputes the total and the minimum deposit from the order when it
        // is built.
        setCurrentPage(new Acompte());
    }

    @Override
    public void afficherFin() {
        currentPage = null; // pas de retour arriere possible
        container.removeAllViews();
        container.addView(new Fin().getView());
    }

    /**
     * Adds the article as a standard line on the given order behind a progress HUD. When the line
     * is added, the HUD is dismissed and the new line's key value is passed to the cycle's
     * listener.
     */
    @Override
    public void addArticleLivraison(LMBCommande commande, LMBArticle article, LMBAbstractDocument.RCResultAddArticleListener resultListener) {
        LMBSVProgressHUD hud = new LMBSVProgressHUD(getActivity()).showInView(400);
        commande.addDocLineStdImpl(article, new OnResultAddDocLine("CycleDeCommandeActivity") {
            @Override
            public void ADDED(LMBDocLineWithCarac added) {
                hud.dismiss();
                resultListener.onDone(added.getKeyValue());
            }
        });
    }

    /**
     * Returns true when a page consumed the press. It returns false when no page is current,
     * leaving the default back behaviour to the base activity.
     */
    @Override
    protected boolean executeOnBackPressed() {
        if (currentPage != null){
            currentPage.onBackPressed();
            return true;
        }
        return false;
    }
    
    /**
     * Each subclass inflates its layout lazily on the first getView call and defines where back
     * leads.
     */
    private abstract class Page {

        protected abstract View getView();

        protected abstract void onBackPressed();
    }

    /**
     * First step of the flow: home delivery or store pickup. The user's entries are gathered into
     * holder, and on "Next" they go to cycleDeCommande.setModeLivraison. A switch between the two
     * tabs rebuilds the form blocks.
     */
    private class ModeLivraison extends Page{

        @Override
        protected View getView() {
            // The layout is built once per instance; later calls return the same view.
            if (layout == null){
                layout = getLayoutInflater().inflate(R.layout.layout_commande_mode_de_livraison, container, false);
                blocsContainer = layout.findViewById(R.id.commande_livraison_details_container);
                fraisPort = layout.findViewById(R.id.txt_label_frais_port);
                txtFraisPort = layout.findViewById(R.id.edit_label_frais_port);
                // On Enter, the typed cost is parsed into holder.fraisPort and the field is
                // rewritten in display format. Returning false leaves the default editor action in
                // place.
                txtFraisPort.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        if (KeyboardUtils.pressedEnter(actionId, keyEvent)) {
                            BigDecimal value = LMBPriceDisplay.getPriceValueFrom(textView.getText().toString());
                            holder.fraisPort = value;
                            updateFraisPort();
                        }
                        return false;
                    }
                });
                txtFraisPort.clearFocus();

                updateFraisPort();

                // Selecting the default tab runs initLivraisonDomicile or initLivraisonMagasin,
                // which fill blocsContainer. If no mode exists at all, the method shows an error
                // popup instead.
                initLivraisonSelector();

                ((TextView) layout.findViewById(R.id.txt_nb_articles)).setText(RoverCashVariable.BigDecimalUtils.getSimpleStr(commande.getNbArticles()));
                // Total weight is the sum of quantity × article weight over the order lines. For
                // example, 2 × 1.5 kg plus 1 × 0.4 kg gives 3.4 kg. It is shown through the price
                // formatter without currency and followed by " kg".
                BigDecimal poidsTotal = BigDecimal.ZERO;
                for (LMBDocLineStandard ligne : commande.getContentList()) {
                    poidsTotal = poidsTotal.add( ligne.getQuantity().multiply(ligne.getArticle().getPoids()) );
                }
                ((TextView) layout.findViewById(R.id.txt_poids_total)).setText(LMBPriceDisplay.getDisplayablePrice(poidsTotal, false) + " kg");

                View btnSuivant = layout.findViewById(R.id.btn_suivant);
                btnSuivant.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_SUIVANT, getClass().getSimpleName()) {
                    @Override
                    public void performClick(View button) {

                        // The cost is read again from the text field, so a value typed without
                        // pressing Enter is still used.
                        holder.fraisPort = LMBPriceDisplay.getPriceValueFrom(txtFraisPort.getText().toString());
                        KeyboardUtils.hideKeyboard(getActivity());
                        // Si on est en livraison, on affiche quelques popups pour mettre à jour le fiche client
                        String adresse = holder.adresse;
                        String CP = holder.codePostal;
                        String ville = holder.ville;
                        String tel1 = holder.telephone;

                        FillFieldBloc.validateBlocs(blocs);
                        // An empty list means the cycle accepted the choice. Otherwise only the
                        // first error is shown as a toast.
                        List<String> errors = cycleDeCommande.setModeLivraison(holder);

                        if(errors.isEmpty()){
                            // Vérification de la modification de l'adresse
                            if(holder.modeLivraison.isLivraison()){
                                // A null previous part of the address also counts as a change, so
                                // an address filled in for the first time leads to the prompt. The
                                // prompt is only queued here; it runs in the next setCurrentPage
                                // call, and afficherFin would not run it.
                                if(adresse == null || !adresse.equals(holder.adresse) || CP == null || !CP.equals(holder.codePostal) || ville == null || !ville.equals(holder.ville)){
                                    todoBeforeNextPage.add(askAdresse());
                                }

                                // The phone prompt is queued only when a non-blank phone existed
                                // before and it differs. A phone entered where there was none does
                                // not prompt.
                                if(!StringUtils.isBlank(tel1) && !tel1.equals(holder.telephone)){
                                    todoBeforeNextPage.add(askTelephone());
                                }
                            }
                        } else {
                            RCToast.makeText(getActivity(), errors.get(0));
                        }
                    }
                });
                DisplayUtils.addRippleEffect(btnSuivant);

                // "Previous" on this first step goes through onBackPressed, which closes the
                // activity.
                View btnPrecedent = layout.findViewById(R.id.btn_precedent);
                btnPrecedent.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_PRECEDENT, getClass().getSimpleName()) {
                    @Override
                    public void performClick(View button) {
                        onBackPressed();
                    }
                });
                DisplayUtils.addRippleEffect(btnPrecedent);
            }
            return layout;
        }

        private View layout;

        private TextView txtFraisPort;
        private View fraisPort;
        
        private ViewGroup blocsContainer;
        
        /**
         * Both lists are replaced with the cycle's allowed modes in initLivraisonSelector; the
         * empty lists only cover the time before that.
         */
        private List<LMBModeLivraison> livraisonDomiciles = new ArrayList<LMBModeLivraison>();
        private List<LMBModeLivraison> livraisonMagasins = new ArrayList<LMBModeLivraison>();

        /**
         * Both tabs share this holder, and each tab rebuild resets its fields from the order and
         * the cycle. Its contents are what setModeLivraison receives.
         */
        private CycleDeCommande.ModeLivraisonHolder holder = new CycleDeCommande.ModeLivraisonHolder();

        /**
         * Rebuilt on every tab switch and validated when "Next" is pressed.
         */
        private List<FillFieldBloc> blocs;
        
        /**
         * Resets the cost to the chosen mode's default cost, or to zero when no mode is selected,
         * and then redraws the field.
         */
        private void updateFraisPort(LMBModeLivraison modeSelected){
            holder.fraisPort = modeSelected != null ? modeSelected.getFraisPort() : BigDecimal.ZERO;

            updateFraisPort();
        }

        /**
         * Writes holder.fraisPort into the field in display format, with the currency flag set to
         * true.
         */
        private void updateFraisPort(){
            if(txtFraisPort != null){
                txtFraisPort.setText(LMBPriceDisplay.getDisplayablePrice(holder.fraisPort, true));
            }
        }

        /**
         * With neither home nor pickup modes, an error popup is shown and the activity closes when
         * it is dismissed; the selector stays hidden.
         */
        private void initLivraisonSelector(){
            livraisonDomiciles = cycleDeCommande.getLivraisonDomicilesAutorisees();
            livraisonMagasins = cycleDeCommande.getLivraisonMagasinsAutorisees();

            if(livraisonMagasins.isEmpty() && livraisonDomiciles.isEmpty()){
                String message = "Il n'y a aucun mode de transport configuré. Veuillez vérifier les informations sur le back-office.";
                MessagePopupNice.show(getActivity(), message, "Erreur").setOnDismissListener(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                return;
            }

            HorizontalSelectorCompoundView choixLivraison = layout.findViewById(R.id.layout_select_livraison);
            choixLivraison.setVisibility(View.VISIBLE);
            // The left side is home delivery and the right side is store pickup. Each change
            // rebuilds the blocks from scratch.
            choixLivraison.setOnSelectorChangedListener((isLeft, clickable) -> {
                if(isLeft){
                    initLivraisonDomicile();
                } else {
                    initLivraisonMagasin();
                }
            });
            // A side without any modes is disabled, and tapping it shows a toast instead of
            // switching.
            choixLivraison.setLeftEnabled(!livraisonDomiciles.isEmpty());
            choixLivraison.setOnClickLeftDisabled(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    RCToast.makeText(getActivity(), "La livraison à domicile n'est pas configuré sur ce terminal");
                }
            });
            choixLivraison.setRightEnabled(!livraisonMagasins.isEmpty());
            choixLivraison.setOnClickRightDisabled(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    RCToast.makeText(getActivity(), "L'enlèvement en magasin n'est pas configuré sur ce terminal");
                }
            });

            LMBModeLivraison livraison = cycleDeCommande.getModeLivraison();
            // Home delivery is chosen when home modes exist and either there are no pickup modes
            // or the current mode is null or not a pickup. For example, with both lists filled and
            // a pickup mode already on the order, the right side is chosen. With no home modes the
            // right side is chosen, and the check above ensures pickup modes exist in that case.
            if(!livraisonDomiciles.isEmpty() && (livraisonMagasins.isEmpty() || (livraison == null || !livraison.isEnlevement()))){
                choixLivraison.selectLeftSelector();
            } else {
                choixLivraison.selectRightSelector();
            }
        }

        private void initLivraisonDomicile() {
            // The shipping cost field is visible only for home delivery.
            fraisPort.setVisibility(View.VISIBLE);
            blocs = new ArrayList<>();
            FillFieldBloc basicBloc = FillFieldBloc.getBasicBloc(null);

            // Mode de livraison à domicile (ex : chronopost, colissimo, ...)
            holder.modeLivraison = cycleDeCommande.getModeLivraison();
            basicBloc.addFieldFillLine(new SpinnerFillFieldLine.Basic<LMBModeLivraison>(
                    LINE_STYLE.BASIC,
                    getResources().getString(R.string.choix_mode_transport),
                    livraisonDomiciles,
                    holder.modeLivraison,
                    Log_User.Element.FICHE_COMMANDE_MODE_TRANSPORT) {
                @Override
                public void onSelectedItem(LMBModeLivraison modeLivraison) {
                    // Picking a mode replaces any cost typed earlier with that mode's default
                    // cost.
                    updateFraisPort(modeLivraison);
                }

                @Override
                public void save(LMBModeLivraison modeLivraison) {
                    holder.modeLivraison = modeLivraison;
                }
            });

            // When the order has no client, the address, postcode, town and phone in the holder
            // are left as they were.
            Client client = commande.getClient();

            // Adresse, code postal, ville
            if (client != null) {
                // The order's delivery address takes precedence over the client's address, and
                // line breaks are removed. The postcode, town and phone below use the same
                // order-first rule.
                holder.adresse = StringsUtils.getFirstNotBlank(commande.getLivraisonAdresse(), client.getAdresse()) ;
                if (holder.adresse != null) {
                    holder.adresse = holder.adresse.replaceAll("\n", "");
                }
                holder.codePostal = StringsUtils.getFirstNotBlank(commande.getLivraisonCp(), client.getCp());
                holder.ville = StringsUtils.getFirstNotBlank(commande.getLivraisonVille(), client.getVille());
                holder.telephone = StringsUtils.getFirstNotBlank(commande.getTelephoneClient(), client.getTel1());
            }

            TextFillFieldLine adresseLine = new TextFillFieldLine.DoubleLine(LINE_STYLE.BASIC, holder.adresse, Log_User.Element.FICHE_COMMANDE_ADRESSE) {
                @Override
                public void save(String value) {
                    holder.adresse = value;
                }
            };
            adresseLine.setHint("Adresse");
            basicBloc.addFieldFillLine(adresseLine);

            TextFillFieldLine cp = new TextFillFieldLine.Basic(LINE_STYLE.COMMANDE_CP_VILLE, holder.codePostal, Log_User.Element.FICHE_COMMANDE_CODE_POSTAL) {
                @Override
                public void save(String value) {
                    holder.codePostal = value;
                }

                @Override
                protected int getResLayoutId() {
                    return R.layout.field_style_code_postal;
                }
            };
            cp.setInputType(InputType.TYPE_CLASS_NUMBER);
            cp.setHint("Code postal");

            // When the town field gains focus, towns are looked up by the entered postcode, and
            // suggestions appear only if at least one is found.
            AutocompleteFillFieldLine ville = new AutocompleteFillFieldLine(AutocompleteFillFieldLine.When.focused, null, LINE_STYLE.COMMANDE_CP_VILLE, holder.ville, Log_User.Element.FICHE_COMMANDE_VILLE) {
                @Override
                public void onTrigger() {
                    if (StringUtils.isNotBlank(cp.getValue())) {
                        // The postcode is escaped with sqlEscapeString because it is concatenated
                        // into the where clause.
                        String cpes = DatabaseUtils.sqlEscapeString(cp.getValue());
                        String where = "code_postal = " + cpes;

                        List<LMBVille> villes = UIFront.getListOf(new LMBSimpleSelect<>(LMBVille.class, where));
                        if (!villes.isEmpty()) {
                            displaySuggestions(getActivity(), villes);
                        }
                    }
                }

                @Override
                public void save(String value) {
                    holder.ville = value;
                }

                @Override
                protected int getResLayoutId() {
                    return R.layout.autocomplete_fill_field_line_basic;
                }
            };

            ville.setHint("Ville");
            BlocLine infoBloc = new BlocLine();
            infoBloc.addItemLine(new LineItem(cp, 0));
            infoBloc.addItemLine(new LineItem(ville, 100));
            basicBloc.addBlocLine(infoBloc);

            // Numéro de téléphone lors d'une livraison
            TextFillFieldLine telephoneLine = new TextFillFieldLine.Basic(LINE_STYLE.BASIC, holder.telephone, Log_User.Element.FICHE_COMMANDE_TELEPHONE) {
                @Override
                public void save(String value) {
                    holder.telephone = value;
                }
            };
            telephoneLine.setHint("Téléphone");
            telephoneLine.setInputType(InputType.TYPE_CLASS_PHONE);
            basicBloc.addFieldFillLine(telephoneLine);

            basicBloc.addFieldFillLine(getInfoComplementaireBloc());

            // The cost is reset from the holder's mode after the form is built, so switching back
            // to this tab discards a typed cost.
            updateFraisPort(holder.modeLivraison);

            blocs.add(basicBloc);
            displayBlocs(blocs);
        }

        /**
         * The cost field is hidden, but holder.fraisPort keeps whatever value it had before.
         */
        private void initLivraisonMagasin() {
            fraisPort.setVisibility(View.INVISIBLE);

            blocs = new ArrayList<>();
            // With a single pickup mode, its label becomes the block title and no mode spinner is
            // shown. With several, the block has no title.
            FillFieldBloc basicBloc = FillFieldBloc.getBasicBloc(livraisonMagasins.size() == 1 ? livraisonMagasins.get(0).getLibelle() : null);

            // The store spinner starts empty and is filled by updateMagasin with the stores of the
            // chosen mode.
            SpinnerFillFieldLine.Basic<LMBMagasin> magasinSpinnerFill = new SpinnerFillFieldLine.Basic<LMBMagasin>(LINE_STYLE.BASIC, getResources().getString(R.string.choix_magasin), new ArrayList<>(), Log_User.Element.FICHE_COMMANDE_MODE_ENLEVEMENT) {
                @Override
                public void save(LMBMagasin magasin) {
                    holder.magasin = magasin;
                }
            };

            // Lieu d'enlèvement (ex : magasin)
            holder.modeLivraison = cycleDeCommande.getModeLivraison();
            holder.magasin = commande.getMagasinLivraison();
            // With several pickup modes, the store spinner stays hidden until a mode is selected.
            // It is then shown and filled with that mode's stores.
            if (livraisonMagasins.size() > 1) {
                magasinSpinnerFill.setVisible(false);

                basicBloc.addFieldFillLine(new SpinnerFillFieldLine.Basic<LMBModeLivraison>(LINE_STYLE.BASIC, getResources().getString(R.string.choix_enlevement), livraisonMagasins, holder.modeLivraison, Log_User.Element.FICHE_COMMANDE_MODE_ENLEVEMENT) {
                    @Override
                    public void save(LMBModeLivraison modeLivraison) {
                        holder.modeLivraison = modeLivraison;
                    }

                    @Override
                    public void onSelectedItem(LMBModeLivraison modeLivraison) {
                        if (modeLivraison != null) {
                            magasinSpinnerFill.setVisible(true);
                            updateMagasin(magasinSpinnerFill, modeLivraison.getMagasins());
                        } else {
                            magasinSpinnerFill.setVisible(false);
                        }
                    }
                });
            } else {
                // With a single pickup mode, that mode replaces the cycle's current mode in the
                // holder, and its stores are loaded directly.
                holder.modeLivraison = livraisonMagasins.get(0);
                updateMagasin(magasinSpinnerFill, livraisonMagasins.get(0).getMagasins());
            }


            basicBloc.addFieldFillLine(magasinSpinnerFill);
            basicBloc.addFieldFillLine(getInfoComplementaireBloc());
            blocs.add(basicBloc);
            displayBlocs(blocs);
        }

        private FillFieldLine getInfoComplementaireBloc() {
            // The note is taken from the order's delivery note each time a tab is built, so an
            // unsaved note is lost when the user switches tabs.
            holder.commentaire = commande.getLivraisonNote();
            TextFillFieldLine noteLine = new TextFillFieldLine.DoubleLine(LINE_STYLE.BASIC, holder.commentaire, Log_User.Element.FICHE_COMMANDE_NOTE) {
                @Override
                public void save(String value) {
                    holder.commentaire = value;
                }
            };
            noteLine.setHint("Informations complémentaires");

            return noteLine;
        }

        private void displayBlocs(List<FillFieldBloc> blocs) {
            // Old blocks are removed, so only the blocks for the current tab remain.
            blocsContainer.removeAllViews();
            for (FillFieldBloc blocLine : blocs) {
                blocsContainer.addView(blocLine.initBloc(CycleDeCommandeActivity.this, 15));
            }
        }

        /**
         * Replaces the spinner's values, then selects the store whose key matches holder.magasin.
         * When nothing matches, the spinner keeps the selection it gets from setValues.
         */
        private void updateMagasin(SpinnerFillFieldLine.Basic magasinSpinnerFill, List<LMBMagasin> magasins) {
            magasinSpinnerFill.setValues(magasins);
            if (holder.magasin != null) {
                for (LMBMagasin m : magasins) {
                    if (holder.magasin.getKeyValue() == m.getKeyValue()) {
                        magasinSpinnerFill.setValue(m);
                    }
                }
            }
        }

        /**
         * On the first step, back closes the activity instead of going to an earlier page.
         */
        @Override
        protected void onBackPressed() {
            finish();
        }

        /**
         * Returns a task rather than showing anything. When the task runs, it opens a
         * non-cancellable yes/no popup inside LockableObject.start. A "yes" copies the holder's
         * address, postcode and town onto the client and calls saveAndSend. The lock is released
         * on either answer.
         */
        private Runnable askAdresse(){
            Log_Dev.commande.i(CycleDeCommande.class, "askAdresse");
            return new Runnable() {
                @Override
                public void run() {
                    LockableObject.start(new LockableObject.ILocked() {
                        @Override
                        public void run(LockableObject lockTask) {
                            Log_Dev.commande.i(CycleDeCommande.class, "run askAdresse");
                            YesNoPopupNice popup = new YesNoPopupNice("Souhaitez-vous mettre à jour l'adresse du client ?", "Modification");
                            popup.setCancellable(false);
                            popup.setYesButtonText("OUI");
                            popup.setNoButtonText("NON");
                            popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                                @Override
                                public void onPopupValidated(boolean validated) {
                                    if (validated){
                                        Client client = commande.getClient();
                                        client.setAdresse(holder.adresse);
                                        client.setCp(holder.codePostal);
                                        client.setVille(holder.ville);
                                        client.saveAndSend();
                                    }
                                    lockTask.release();
                                }
                            });
                            popup.show(getActivity());
                        }
                    });
                }
            };
        }

        /**
         * Same pattern as askAdresse, but a "yes" updates only the client's first phone from the
         * holder before saveAndSend. The lock is released on either answer.
         */
        private Runnable askTelephone(){
            Log_Dev.commande.i(CycleDeCommande.class, "askTelephone");
            return new Runnable() {
                @Override
                public void run() {
                    LockableObject.start(new LockableObject.ILocked() {
                        @Override
                        public void run(LockableObject lockTask) {
                            Log_Dev.commande.i(CycleDeCommande.class, "run askTelephone");
                            YesNoPopupNice popup = new YesNoPopupNice("Souhaitez-vous mettre à jour le numéro de téléphone du client ?", "Modification");
                            popup.setCancellable(false);
                            popup.setYesButtonText("OUI");
                            popup.setNoButtonText("NON");
                            popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                                @Override
                                public void onPopupValidated(boolean validated) {
                                    if (validated){
                                        Client client = commande.getClient();
                                        client.setTel1(holder.telephone);
                                        client.saveAndSend();
                                    }
                                    lockTask.release();
                                }
                            });
                            popup.show(getActivity());
                        }
                    });
                }
            };
        }
    }

    /**
     * Lets the user choose the departure stock from the cycle's list and sends its key to
     * setStockDepart.
     */
    private class StockDepart extends Page{

        private View layout;

        @Override
        protected View getView() {
            if (layout == null){
                layout = getLayoutInflater().inflate(R.layout.layout_stock_depart_marchandises, container, false);

                List<LMBStock> stocks = cycleDeCommande.getStocksDepart();
                // A configured default above zero preselects the stock with that key. A default of
                // zero or below, or a key not found in the list, leaves the first entry selected.
                long defaultId = RoverCashVariableInstance.DEFAULT_STOCKS_DEPART_COMMANDES_CLIENTS.get();
                int selected = 0;
                if (defaultId > 0){
                    for(LMBStock stock : stocks){
                        if (stock.getKeyValue() == defaultId){
                            selected = stocks.indexOf(stock);
                            break;
                        }
                    }
                }
                final Spinner stockSpinner = layout.findViewById(R.id.spinner_stock_depart);
                LMBAdvancedSpinnerAdapter<LMBStock> spinnerAdapter = new LMBAdvancedSpinnerAdapter<>(stocks);
                spinnerAdapter.setBaseLayoutID(R.layout.spinner_base_border_black);
                stockSpinner.setAdapter(spinnerAdapter);
                stockSpinner.setSelection(selected, false);

                View btnSuivant = layout.findViewById(R.id.btn_suivant);
                btnSuivant.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_SUIVANT, getClass().getSimpleName()) {
                    @Override
                    public void performClick(View button) {
                        LMBStock selectedStock = (LMBStock) stockSpinner.getSelectedItem();
                        // A blank result means the cycle accepted the stock; otherwise the error
                        // is shown as a toast.
                        String error = cycleDeCommande.setStockDepart(selectedStock.getKeyValue());
                        if (StringUtils.isNotBlank(error)) {
                            RCToast.makeText(getActivity(), error);
                        }
                    }
                });
                DisplayUtils.addRippleEffect(btnSuivant);

                View btnPrecedent = layout.findViewById(R.id.btn_precedent);
                btnPrecedent.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_PRECEDENT, getClass().getSimpleName()) {
                    @Override
                    public void performClick(View button) {
                        onBackPressed();
                    }
                });
                DisplayUtils.addRippleEffect(btnPrecedent);
            }
            
            return layout;
        }

        @Override
        protected void onBackPressed() {
            // Back clears the departure stock in the cycle by passing 0, then returns to the
            // delivery page.
            cycleDeCommande.setStockDepart(0);
            afficherModeLivraison();
        }
    }

    /**
     * Captures a drawn signature as a bitmap and passes it to setSignature.
     */
    private class Signature extends Page{

        private View layout;

        @Override
        protected View getView() {
            if (layout == null) {
                layout = getLayoutInflater().inflate(R.layout.layout_validation_signature, container, false);
                SignatureView signatureView = layout.findViewById(R.id.signature_view);

                View btnSuivant = layout.findViewById(R.id.btn_suivant);
                btnSuivant.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_SUIVANT, getClass().getSimpleName()) {

                    @Override
                    public void performClick(View button) {
                        final LMBSVProgressHUD svProgressHUD = new LMBSVProgressHUD(getActivity()).showInView(400);
                        // The bitmap is produced through a callback, and the progress HUD covers
                        // the wait. A non-blank error from the cycle is shown as a toast.
                        signatureView.getBitmap(true, new SignatureView.OnBitmapCreatedListener() {
                            @Override
                            public void onBitmapCreated(Bitmap bitmap) {
                                svProgressHUD.dismiss();
                                String error = cycleDeCommande.setSignature(bitmap);
                                if (StringUtils.isNotBlank(error)) {
                                    RCToast.makeText(getActivity(), error);
                                }
                            }
                        });
                    }
                });
                DisplayUtils.addRippleEffect(btnSuivant);

                View btnEffacer = layout.findViewById(R.id.btn_effacer);
                btnEffacer.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_EFFACER_SIGNATURE, getClass().getSimpleName()) {
                    @Override
                    public void performClick(View button) {
                        signatureView.ClearCanvas();
                    }
                });
                DisplayUtils.addRippleEffect(btnEffacer);

                View btnPrecedent = layout.findViewById(R.id.btn_precedent);
                btnPrecedent.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_PRECEDENT, getClass().getSimpleName()) {
                    @Override
                    public void performClick(View button) {
                        onBackPressed();
                    }
                });
                DisplayUtils.addRippleEffect(btnPrecedent);
            }

            return layout;
        }

        @Override
        protected void onBackPressed() {
            // Back from the signature goes to the delivery page.
            afficherModeLivraison();
        }
    }

    /**
     * Deposit step. The user picks a percentage of the order total or types an amount, then either
     * collects it through the Encaissement page or moves on.
     */
    private class Acompte extends Page{

        private View layout;
        private int nbDecimals = LMBDevise.getCurrentDevise().getNbDecimals();

        /**
         * The tax-inclusive total is read once, when the page instance is created.
         */
        private BigDecimal montant = commande.getMontantTTC();

        @Override
        protected View getView() {
            if (layout == null) {
                layout = getLayoutInflater().inflate(R.layout.layout_montant_commande, container, false);

                TextView montantTitle = layout.findViewById(R.id.txt_title_montant_commande);
                montantTitle.setText("Montant de la commande : " + LMBPriceDisplay.getDisplayablePrice(montant, true));

                BigDecimal percent = BigDecimal.ZERO;
                // A minimum percentage applies only when the deposit is imposed; otherwise the
                // minimum amount is zero.
                if (RoverCashVariableInstance.IMPOSER_PAIEMENT_ACOMPTE.get()) {
                    percent = RoverCashVariableInstance.IMPOSER_PAIEMENT_ACOMPTE_VALUE.get();
                }
                // percent is reassigned above, so it cannot be captured by the listeners; this
                // copy can.
                BigDecimal percentBase = percent;
                // The percent is divided by 100. With a total of 200.00, 30
                // gives 200.00 × 30 = 6000.00, then 60.0000, that is 30% of the total.
                BigDecimal montantMin = montant.multiply(percent).movePointLeft(2);

                final EditText inputPrice = layout.findViewById(R.id.edt_montant_commande);
                inputPrice.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montantMin));
                // When focus is lost, the typed amount is raised to the minimum if it is lower,
                // and the spinner is rebuilt around it.
                inputPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if(!hasFocus){
                            BigDecimal value = LMBPriceDisplay.getPriceValueFrom(inputPrice.getText().toString());
                            if(value.compareTo(montantMin) < 0){
                                value = montantMin;
                            }
                            updateSpinnerPercent(percentBase, value, inputPrice);
                        }
                    }
                });
                // Enter applies the same clamp and rebuild as focus loss, and returning true
                // consumes the action.
                inputPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        if (KeyboardUtils.pressedEnter(actionId, keyEvent)) {
                            BigDecimal value = LMBPriceDisplay.getPriceValueFrom(inputPrice.getText().toString());
                            if(value.compareTo(montantMin) < 0){
                                value = montantMin;
                            }
                            updateSpinnerPercent(percentBase, value, inputPrice);
                            return true;
                        }
                        return false;
                    }
                });

                // The first build has no custom amount, so the spinner lists plain steps and
                // selects the starting percentage.
                updateSpinnerPercent(percent, null, inputPrice);

                View encaisserAcompte =  layout.findViewById(R.id.btn_encaisser_acompte);
                encaisserAcompte.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_ENCAISSER_ACOMPTE) {
                    @Override
                    public void performClick(View button) {
                        // The amount shown in the field is passed to the payment page as it is.
                        BigDecimal montant = LMBPriceDisplay.getPriceValueFrom(inputPrice.getText().toString());
                        // This page is opened by the activity, not by the cycle, and it goes
                        // through setCurrentPage so any queued tasks run first.
                        setCurrentPage(new Encaissement(montant));
                    }
                });

                
                View btnSuivant = layout.findViewById(R.id.btn_suivant);
                btnSuivant.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_SUIVANT, getClass().getSimpleName()) {
                    @Override
                    public void performClick(View button) {
                        // A blank result from checkAcompte lets the cycle continue; otherwise a
                        // warning popup shows the error.
                        String error = cycleDeCommande.checkAcompte();
                        if (StringUtils.isNotBlank(error)) {
                            MessagePopupNice.show(getActivity(), error, "Attention");
                        }
                    }
                });
                // When the deposit is imposed, "Next" is hidden, so the only way forward is
                // collecting the deposit.
                btnSuivant.setVisibility(RoverCashVariableInstance.IMPOSER_PAIEMENT_ACOMPTE.get() ? View.GONE : View.VISIBLE);
                DisplayUtils.addRippleEffect(btnSuivant);

                View btnPrecedent = layout.findViewById(R.id.btn_precedent);
                btnPrecedent.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_PRECEDENT, getClass().getSimpleName()) {
                    @Override
                    public void performClick(View button) {
                        onBackPressed();
                    }
                });
                DisplayUtils.addRippleEffect(btnPrecedent);
            }

            return layout;
        }

        @Override
        protected void onBackPressed() {
            // Back from the deposit step returns to the stock page.
            afficherStockDepart();
        }

        /**
         * Caps the custom amount at the order total, converts it to a percentage, and rebuilds the
         * percentage spinner. The custom value is placed among the steps, and its position is
         * selected.
         */
        private void updateSpinnerPercent(BigDecimal percentStart, BigDecimal customMontant, TextView editMontant){
            if(customMontant != null && customMontant.compareTo(montant) > 0){
                customMontant = montant;
            }

            KeyboardUtils.hideKeyboard(getActivity(), editMontant);

            // A custom amount is turned into a percent. 90 out of 200 gives
            // 0.4500, then 45.00.
            BigDecimal customPercent = customMontant != null ? ( customMontant.divide(montant, 4, RoundingMode.HALF_UP) ).movePointRight(2) : null;

            BigDecimal percentMax = new BigDecimal(100);
            BigDecimal ajoutPercent = new BigDecimal(10);
            // Création du tableau des pourcentages grâce au percentStart, au percentMax et à l'ajout
            final List<BigDecimal> percents = new ArrayList<>();
            boolean customInZone = false;
            int customPos = 0;
            int pos = 0;

            // Steps start at percentStart, rise by 10 and stop at 100 inclusive. After each step
            // is added, if the custom percentage is at or below the next step, it is inserted
            // unless it equals that step. For example, with start 30 and custom 45, the list
            // becomes 30, 40, 45, 50 … 100 and customPos is 2. With custom 50 nothing is inserted,
            // and index 2 points at the 50 step.
            while (percentStart.compareTo(percentMax) <= 0){
                percents.add(percentStart);
                percentStart = percentStart.add(ajoutPercent);
                pos ++;

                if(!customInZone && customPercent != null && customPercent.compareTo(percentStart) <= 0){
                    if(customPercent.compareTo(percentStart) < 0){
                        percents.add(customPercent);
                    }
                    customPos = pos;
                    customInZone = true;
                }
            }

            Spinner percentageSpinner = layout.findViewById(R.id.spinner_pourcentage_montant_commande);
            LMBAdvancedSpinnerAdapter<BigDecimal> percentSpinnerAdapter = new LMBAdvancedSpinnerAdapter<>(percents);
            percentSpinnerAdapter.setBaseLayoutID(R.layout.spinner_base_border_black);
            percentSpinnerAdapter.setDropDownLayoutID(R.layout.spinner_dropdown2_text_21);
            percentSpinnerAdapter.setSpinnerDataDisplayer(new LMBAbstractSpinnerAdapter.StdSpinnerDataDisplayer() {
                @Override
                public String dataToString(Object data) {
                    return RoverCashVariable.BigDecimalUtils.getSimpleStr((BigDecimal)data) + "%";
                }
            });

            percentageSpinner.setAdapter(percentSpinnerAdapter);
            // Without a custom amount, customPos stays 0, which selects the starting percentage.
            percentageSpinner.setSelection(customPos, false);
            // Copy of the reassigned parameter so the listener below can capture it.
            BigDecimal finalCustomMontant = customMontant;
            percentageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    // When a custom amount exists, any selected percentage writes that same amount
                    // back to the field. Only without one is the percentage converted, for example
                    // 200.00 × 40 moved two places left gives 80.00.
                    BigDecimal montantPourcent = finalCustomMontant;
                    if(montantPourcent == null){
                        montantPourcent = montant.multiply(percents.get(pos)).movePointLeft(2);
                    }
                    editMontant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montantPourcent));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Closing page shown by afficherFin. It offers sending by email and printing, and "Finish"
     * ends the cycle and closes the activity. It does not extend Page, so it has no back handling.
     */
    private class Fin{

        private View layout;

        private View getView(){
            if (layout == null){
                layout = getLayoutInflater().inflate(R.layout.layout_commande_enregistree, container, false);

                View envoyer = layout.findViewById(R.id.btn_envoyer);
                envoyer.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_ENVOYER_MAIL, getClass().getSimpleName()) {
                    @Override
                    public void performClick(View button) {
                        // If the client has no email, the user is asked for one; otherwise the
                        // order is sent to the stored address.
                        Client client = commande.getClient();
                        String email = client.getMail();
                        if (StringUtils.isBlank(email)) {
                            askEmail();
                        } else {
                            PopupSendMailTicket.send(getActivity(), commande, email, false);
                        }
                    }
                });

                View imprimer = layout.findViewById(R.id.btn_imprimer);
                imprimer.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_IMPRIMER, getClass().getSimpleName()) {
                    @Override
                    public void performClick(View button) {
                        PrintTicketPopup printTicketPopup = new PrintTicketPopup(getActivity(), commande);
                        printTicketPopup.show();
                    }
                });

                View terminer = layout.findViewById(R.id.btn_terminer);
                terminer.setOnClickListener(new PerformedClickListener(Log_User.Element.CYCLE_COMMANDE_TERMINER, getClass().getSimpleName()) {
                    @Override
                    public void performClick(View button) {
                        // The cycle is ended before the activity closes.
                        cycleDeCommande.end();
                        finish();
                    }
                });
            }

            return layout;
        }

        /**
         * Shows the client's mail fields in a popup. After validation, the client's email is read
         * again, and the order is sent only if it is now non-blank.
         */
        private void askEmail() {
            List<FillFieldLine> fields = new ArrayList<>();
            fields.addAll(AMPopupsManager.generateMailLines(getActivity(), commande.getClient(), null));
            AskFieldsPopup.ClientAskFieldsPopup popup = new AskFieldsPopup.ClientAskFieldsPopup(commande.getClient(), fields);
            popup.setOnValidateListener(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(getActivity());
                    Client client = commande.getClient();
                    String email = client.getMail();
                    if (StringUtils.isNotBlank(email)) {
                        PopupSendMailTicket.send(getActivity(), commande, email, false);
                    }
                }
            });
            popup.show(getActivity());
        }
    }

    /**
     * Collects the deposit amount chosen on the Acompte page through the shared payment component.
     * It is opened from that page rather than by the cycle.
     */
    private class Encaissement extends Page{

        private EncaissementReglementComponent encaissement;
        private View layout;
        private ActivityListener activityListener = new ActivityListener();
        private final BigDecimal montant;

        private Encaissement(final BigDecimal montant){
            this.montant = montant;
        }

        @Override
        protected View getView() {
            if (layout == null) {
                layout = getLayoutInflater().inflate(R.layout.layout_reglement_commande, container, false);

                // The amount is stored on the order as volatile data under "montant_acompte"
                // before the payment component is built.
                commande.setDataVolatile("montant_acompte", montant);
                // The Runnable given to the component unregisters the result listener and calls
                // checkAcompte; the error it returns is not shown here.
                encaissement = new EncaissementReglementComponent(getActivity(), (NestedScrollView)layout.findViewById(R.id.container_moyens_payment), commande, new Runnable() {
                    @Override
                    public void run() {
                        removeActivityListener(activityListener);
                        cycleDeCommande.checkAcompte();
                    }
                });

                // Payment popups report back through activity results. When manageActivityResult
                // handles one, the component is refreshed and the result is consumed by returning
                // true.
                activityListener.setOnActivityResultListener(new ActivityListener.OnActivityResultListener() {
                    @Override
                    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                        if(PopupAbstractPayActivity.manageActivityResult(requestCode, resultCode, data, new PaymentAddedListener(getActivity(), commande) {})){
                            encaissement.refresh();
                            return true;
                        }
                        return false;
                    }
                });
                // Registered once per page instance, together with the lazily built layout. It is
                // removed either by the component's Runnable or by a back press that leaves this
                // page.
                addActivityListener(activityListener);
            }

            return layout;
        }

        @Override
        protected void onBackPressed() {
            // A true result means the component handled the back press itself. Only on false is the
            // listener removed, the component destroyed and the deposit page shown again.
            if(!encaissement.onBackPressed()){
                removeActivityListener(activityListener);
                encaissement.onDestroy();
                afficherAcompte();
            }
        }
    }
}
