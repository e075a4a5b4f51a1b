/*
 * An Android screen for editing one line of a sales document: its label, quantity, unit price, tax
 * rate, comment and article characteristics. onCreate finds the views and wires listeners. It then
 * lets the subclass fill the fields through loadContent, computes the total, builds the tax
 * spinner and locks or unlocks each field from the article's flags and the seller's rights.
 * Quantity and price are typed on an on-screen keypad into whichever of the two text views was
 * last tapped. Validating parses the fields, can require an admin to approve a lower quantity, and
 * hands saving to the subclass. It then runs the marketing-animation checks for whatever changed
 * before closing.
 */
package fr.zalritia.commons.popup.lineEdition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.activities.article.ArticleCaracsFieldsManager;
import fr.zalritia.commons.activities.phone.AbstractPhoneModifLineActivity;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.InputGenerator;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.commons.ui.LMLogSaisie;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelArticleCarac;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.model.utils.TvaUtils;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses supply the article, tax, document line, saving and change detection. A null
 * modifLineDatas is treated as a line with no existing data: the quantity is shown unformatted,
 * the lower-quantity permission check is skipped, and characteristics are seeded from the
 * article's declinations.
 */
public abstract class PopUpEncaissementLine extends RCActivity implements View.OnClickListener {

    public static final String IS_DOC_LINE_MENU = "is_menu";
    public static final String IS_DOC_LINE_PREPARATIONS = "is_preparations";
    public static final String ARTICLE = "article";

    /**
     * Kept as the first entry of getDesignationList, ahead of the real designations.
     */
    public static final String DEFAULT_DESIGNATION = "CHOISIR LA DESIGNATION";

    /**
     * Read by updateQty, onClick, initCaracs and isVeEditQtyFromDocline, each of which also
     * handles it being null.
     */
    protected ModifLineDatas modifLineDatas;
    protected EditText libelle;
    protected EditText commentaire;
    private TextView txtCommentaire;
    /**
     * Filled only through the keypad listener, since both pu and qty are TextViews and not
     * EditTexts.
     */
    protected TextView pu;
    protected TextView qty;
    private TextView ptot;
    private Button buttonEncaisser;
    private Button buttonAnnuler;
    protected Spinner tarifSpinner;
    protected LMBAdvancedSpinnerAdapter spinnerAdapter;
    protected Spinner taxSpinner;
    private TextView txtTax;

    /**
     * Lock icons: each is made visible when its field is locked and hidden when the field may be
     * edited.
     */
    protected View cadenasLibelle;
    protected View puCadenas;
    protected View commentaireCadenas;
    protected View taxCadenas;
    protected View qtyCadenas;
    private View pencilLibelle;
    /**
     * Holds the rate last chosen in the tax spinner; only its selection listener assigns it.
     */
    protected LMBTaxe taxe;

    protected LinearLayout paramsContainer;
    protected LinearLayout caracContainer;
    protected ArticleCaracsFieldsManager articleCaracsFieldsManager;

    /**
     * Receives the keypad's input; set by textViewClickListener when the quantity or unit price is
     * tapped.
     */
    protected TextView lastTextViewClicked;
    protected TextView txtCategorie;

    /**
     * True right after a field is selected, so the next keypad press replaces the field's text
     * instead of appending to it.
     */
    protected boolean isChangeSelectedTextView;

    /**
     * Set to true as soon as a keypad key is pressed while the unit price is selected; nothing in
     * this class sets it back to false.
     */
    protected boolean isResetRemises;

    /**
     * The characteristics map as returned at the end of initCaracs, which optionChanged compares
     * with the current selection.
     */
    Map<LMBCaracteristique, Object> linesCaracsPrev;

    /**
     * Runs after the views and listeners are set up and before the keypad, the total and the
     * permissions, so it can fill qty and pu before they are read.
     */
    abstract protected void loadContent();

    /**
     * In tablet mode this starts the bridge's line-editing activity, passing the line id through
     * the extras bundle. Otherwise it hands off to the phone activity.
     */
    public static void open(Activity initiator, long idDoclineToEdit) {
        if (CommonsCore.isTabMode()) {
            Intent intent = new Intent(initiator, ActivityBridge.getInstance().getModifLineActivityClass());
            Bundle data = ModifLineDatas.getDataBundle(idDoclineToEdit);
            intent.putExtras(data);
            initiator.startActivity(intent);
        } else {
            AbstractPhoneModifLineActivity.open(initiator, idDoclineToEdit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_modif_line);

        initObject();
        initContent();
        initListeners();
        loadContent();
        initKeypad();

        calculateTotAmt();

        initTarifSpinner();
        initTax();
        initDevisePu();
        refreshPermissions();
        // The soft keyboard stays hidden because numbers are entered on the on-screen keypad; the
        // label gets the keyboard only through its pencil icon.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        addParamsLines();
        initAppiumIds();
    }

    /**
     * Called before setContentView's views are looked up, so it must not touch any view field.
     */
    protected abstract void initObject();

    /**
     * Evaluates the rights with no supervisor, that is, the article's flags and the current seller
     * only.
     */
    protected void refreshPermissions() {
        refreshPermissions(null);
    }

    /**
     * Each field is unlocked if the article allows it, the current seller has the admin right, or
     * the given supervisor has it. If there is no current seller or no article, it returns before
     * touching any view, which leaves the layout's defaults in place.
     */
    protected void refreshPermissions(LMBVendeur vendeur) {
        LMBVendeur currentVendeur = VendeurHolder.getInstance().getCurrent();
        LMBArticle article = getArticle();

        if (currentVendeur == null || article == null) {
            return;
        }

        if (article.isVeEditLib()
                || currentVendeur.canAdminModifierLibelleLigne()
                || (vendeur != null && vendeur.canAdminModifierLibelleLigne())) {
            pencilLibelle.setVisibility(View.VISIBLE);
            libelle.setLongClickable(true);
            libelle.setEnabled(true);
            libelle.setFocusableInTouchMode(true);
            libelle.setOnClickListener(null);
            cadenasLibelle.setVisibility(View.GONE);
        } else {
            // A locked label cannot take focus but stays clickable, so tapping it opens the
            // supervisor permission request.
            libelle.setFocusable(false);
            libelle.setClickable(true);
            libelle.setLongClickable(false);
            libelle.setOnClickListener(onClickAskPermissions);
            pencilLibelle.setVisibility(View.GONE);
            cadenasLibelle.setVisibility(View.VISIBLE);
        }

        boolean veEditQtyCurrentDocline = isVeEditQtyFromDocline();

        // The quantity is only handled when visible, so a layout or subclass that hides it is left
        // untouched.
        if (qty.getVisibility() == View.VISIBLE) {
            // Quantity needs both the article flag and the line's own cart detail; no seller or
            // supervisor right can override it here.
            if (!article.isVeEditQte() || !veEditQtyCurrentDocline) {
                qty.setEnabled(false);
                pu.setOnClickListener(null);
                qtyCadenas.setVisibility(View.VISIBLE);
            } else {
                qty.setEnabled(true);
                pu.setOnClickListener(textViewClickListener);
                qtyCadenas.setVisibility(View.GONE);
            }
        }

        boolean veEditPrix = article.isVeEditPrix();
        boolean canAdminModifierPrixLigne = currentVendeur.canAdminModifierPrixLigne();
        boolean canVendeurModifierPrixLigne = vendeur != null && vendeur.canAdminModifierPrixLigne();

        if (veEditPrix || canAdminModifierPrixLigne || canVendeurModifierPrixLigne) {
            pu.setFocusable(true);
            puCadenas.setVisibility(View.GONE);
            pu.setOnClickListener(textViewClickListener);
        } else {
            pu.setFocusable(false);
            puCadenas.setVisibility(View.VISIBLE);
            pu.setOnClickListener(onClickAskPermissions);
        }

        // The spinner and the read-only text share the same spot. INVISIBLE rather than GONE keeps
        // the row's layout unchanged when swapping them.
        if (article.isVeEditTVA() || currentVendeur.canAdminModifierTvaLigne() || (vendeur != null && vendeur.canAdminModifierTvaLigne())) {
            txtTax.setVisibility(View.INVISIBLE);
            taxSpinner.setVisibility(View.VISIBLE);
            taxCadenas.setVisibility(View.GONE);
            txtTax.setOnClickListener(null);
        } else {
            txtTax.setVisibility(View.VISIBLE);
            taxSpinner.setVisibility(View.INVISIBLE);
            taxCadenas.setVisibility(View.VISIBLE);
            txtTax.setOnClickListener(onClickAskPermissions);
        }

        if (article.isVeAddCommentary() || currentVendeur.canAdminModifierCommentaireLigne() || (vendeur != null && vendeur.canAdminModifierCommentaireLigne())) {
            txtCommentaire.setVisibility(View.INVISIBLE);
            commentaire.setVisibility(View.VISIBLE);
            commentaireCadenas.setVisibility(View.GONE);
            txtCommentaire.setOnClickListener(null);
        } else {
            txtCommentaire.setVisibility(View.VISIBLE);
            // The comment is copied into the read-only view, so a locked comment stays readable.
            txtCommentaire.setText(commentaire.getText());
            commentaire.setVisibility(View.INVISIBLE);
            txtCommentaire.setOnClickListener(onClickAskPermissions);
            commentaireCadenas.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The two LMLogSaisie objects are built with the label and comment fields and are not stored
     * in any field.
     */
    private void initContent() {
        txtCategorie = findViewById(R.id.txt_categorie_article);
        libelle = findViewById(R.id.editLibelle);
        pencilLibelle = findViewById(R.id.icone_libelle);
        cadenasLibelle = findViewById(R.id.edit_libelle_cadenas);
        qty = findViewById(R.id.editQt);
        qtyCadenas = findViewById(R.id.editQty_cadenas);
        pu = findViewById(R.id.editPu);
        puCadenas = findViewById(R.id.editPu_cadenas);
        ptot = findViewById(R.id.editPt);
        commentaire = findViewById(R.id.editCom);
        txtCommentaire = findViewById(R.id.txtCom);
        commentaireCadenas = findViewById(R.id.editCom_cadenas);
        tarifSpinner = findViewById(R.id.editTarif);
        taxSpinner = findViewById(R.id.editTax);
        txtTax = findViewById(R.id.txtTax);
        taxCadenas = findViewById(R.id.editTax_cadenas);
        paramsContainer = findViewById(R.id.params_container);
        caracContainer = findViewById(R.id.caracs_container);
        buttonEncaisser = findViewById(R.id.buttonEncaisser);
        buttonAnnuler = findViewById(R.id.buttonAnnuler);

        new LMLogSaisie(libelle, Log_User.Element.POPUP_EDIT_LINE_LIB);
        new LMLogSaisie(commentaire, Log_User.Element.POPUP_EDIT_LINE_COMMENTAIRE);
    }

    /**
     * When line data exists, the article's quantity precision sets the number of decimals. Without
     * it, the value is written raw; for example, 2.50 becomes "2.50".
     */
    protected void updateQty(BigDecimal newQty) {
        if(modifLineDatas != null) {
            qty.setText(LMBNumberDisplay.getDisplayableNumber(newQty, modifLineDatas.article.getQteNbDecimales()));
        } else {
            qty.setText(newQty.toPlainString());
        }
    }

    /**
     * Runs before loadContent. The DefaultQuantity effect is queued and then the effects are
     * started for the personnalisation trigger, with the article and current document as payload.
     * Its callback may overwrite the quantity and detach the tap listener, which keeps the keypad
     * from targeting qty.
     */
    private void initListeners() {
        qty.setOnClickListener(textViewClickListener);

        ArticleEffetProcessNew aep = ArticleEffetProcessNew.getInstance();
        aep.pushArticleEffet(new DefaultQuantity(new DefaultQuantity.UIListener() {
            @Override
            public void onEffectFinished(BigDecimal defaultQty, boolean disableTouch) {
                if(disableTouch) {
                    PopUpEncaissementLine.this.qty.setOnClickListener(null);
                }
                // Written as a plain number; getQtyOnScreen unformats the text before parsing it
                // anyway.
                PopUpEncaissementLine.this.qty.setText(defaultQty.toPlainString());
            }
        }));
        aep.startSync(LMBArticleEffetAssocie.Declenchement.personnalisation, new PayloadInfo(getArticle(), DocHolder.getInstance().getCurrentDoc(), null), null);
        buttonEncaisser.setOnClickListener(this);
        buttonAnnuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log_User.logClick(Log_User.Element.POPUP_EDIT_LINE_ANNULER);
                end();
            }
        });
        pencilLibelle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.showKeyboard(getActivity(), libelle);
                libelle.requestFocus();
                Log_User.logClick(Log_User.Element.POPUP_EDIT_LINE_LIB);
            }
        });

        // The lock icon beside the label triggers the same permission request as tapping the
        // locked label.
        cadenasLibelle.setOnClickListener(onClickAskPermissions);
    }

    /**
     * All eleven buttons share one listener, which reads the button's own text, so each label is
     * exactly the character it types.
     */
    private void initKeypad() {
        Button un = findViewById(R.id.un);
        Button deux = findViewById(R.id.deux);
        Button trois = findViewById(R.id.trois);
        Button quatre = findViewById(R.id.quatre);
        Button cinq = findViewById(R.id.cinq);
        Button six = findViewById(R.id.six);
        Button sept = findViewById(R.id.sept);
        Button huit = findViewById(R.id.huit);
        Button neuf = findViewById(R.id.neuf);
        Button zero = findViewById(R.id.zero);
        Button decimale = findViewById(R.id.virgule);

        un.setOnClickListener(numericPadClickListener);
        deux.setOnClickListener(numericPadClickListener);
        trois.setOnClickListener(numericPadClickListener);
        quatre.setOnClickListener(numericPadClickListener);
        cinq.setOnClickListener(numericPadClickListener);
        six.setOnClickListener(numericPadClickListener);
        sept.setOnClickListener(numericPadClickListener);
        huit.setOnClickListener(numericPadClickListener);
        neuf.setOnClickListener(numericPadClickListener);
        zero.setOnClickListener(numericPadClickListener);
        decimale.setOnClickListener(numericPadClickListener);

        Appium.setId(un, Appium.AppiumId.MODIF_LINE_POPUP_CLAVIER_UN);
        Appium.setId(deux, Appium.AppiumId.MODIF_LINE_POPUP_CLAVIER_DEUX);
        Appium.setId(trois, Appium.AppiumId.MODIF_LINE_POPUP_CLAVIER_TROIS);
        Appium.setId(quatre, Appium.AppiumId.MODIF_LINE_POPUP_CLAVIER_QUATRE);
        Appium.setId(cinq, Appium.AppiumId.MODIF_LINE_POPUP_CLAVIER_CINQ);
        Appium.setId(six, Appium.AppiumId.MODIF_LINE_POPUP_CLAVIER_SIX);
        Appium.setId(sept, Appium.AppiumId.MODIF_LINE_POPUP_CLAVIER_SEPT);
        Appium.setId(huit, Appium.AppiumId.MODIF_LINE_POPUP_CLAVIER_HUIT);
        Appium.setId(neuf, Appium.AppiumId.MODIF_LINE_POPUP_CLAVIER_NEUF);
        Appium.setId(zero, Appium.AppiumId.MODIF_LINE_POPUP_CLAVIER_ZERO);
        Appium.setId(decimale, Appium.AppiumId.MODIF_LINE_POPUP_CLAVIER_VIRGULE);
    }

    /**
     * Falls back to the default rate when the line has none. TvaUtils returns the list of rates
     * and the index of the initial one, and that index selects both the spinner entry and the
     * read-only label.
     */
    private void initTax() {
        LMBTaxe tva = getTva();
        LMBTaxe taxeInit = (tva == null) ? TvaUtils.getDefaultTva() : tva;

        Pair<List<LMBTaxe>, Integer> liTax = TvaUtils.getTvaListAndTvaIndex(taxeInit);
        final List<LMBTaxe> tvas = liTax.first;
        spinnerAdapter = new LMBAdvancedSpinnerAdapter<>(tvas);

        taxSpinner.setAdapter(spinnerAdapter);

        taxSpinner.setSelection(liTax.second);

        // The read-only text keeps this initial rate; the selection listener below never updates
        // it.
        txtTax.setText(liTax.first.get(liTax.second).toString());

        taxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                taxe = tvas.get(position);
                if (taxe != null) {
                    Log_User.logSaisie(Log_User.Element.POPUP_EDIT_LINE_TVA, taxe.getLibelle());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The currency symbol, followed by the valuation unit when the article shows one. For example,
     * a symbol "€" and an abbreviation "kg" give "€ /kg".
     */
    private void initDevisePu() {
        String deviseStr = DeviseHolder.getInstance().getCurrentDevise().getSymbole();
        if (getArticle() != null && getArticle().getValorisation().isShown()) {
            deviseStr += " /" + getArticle().getValorisation().getAbrev();
        }
        TextView txtDevise = findViewById(R.id.devise);
        txtDevise.setText(deviseStr);
    }

    /**
     * The total is unit price times quantity, shown as the hint of ptot, so it only appears while
     * ptot has no text. For example, a quantity of 2 and a price of 3.50 give a hint of 7.00. A
     * parse failure, such as empty text, is caught and only printed, so the previous hint remains.
     */
    protected void calculateTotAmt() {
        try {
            final BigDecimal qteToDeclinaison = getQtyOnScreen();
            final BigDecimal puToDeclinaison = getPuByQty(qteToDeclinaison);
            final BigDecimal totAmount = puToDeclinaison.multiply(qteToDeclinaison);
            ptot.setHint(LMBPriceDisplay.getDisplayablePrice(totAmount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws NumberFormatException when the unformatted text is not a number, for example when it
     * is empty; calculateTotAmt catches it.
     */
    protected BigDecimal getQtyOnScreen() {
        String formatedChaine = qty.getText().toString();
        String chaine = LMBNumberDisplay.unformat(formatedChaine);
        return new BigDecimal(chaine);
    }

    /**
     * Here the quantity argument is ignored and the typed price is returned. Overrides can use the
     * quantity to pick a price.
     */
    protected BigDecimal getPuByQty(BigDecimal qteToDeclinaison) {
        String puChaine = LMBNumberDisplay.unformat(pu.getText().toString());
        return new BigDecimal(puChaine);
    }

    /**
     * Back acts like Cancel: it is logged, the screen closes without saving, and true marks the
     * press as consumed.
     */
    @Override
    protected boolean executeOnBackPressed() {
        Log_User.logClick(Log_User.Element.POPUP_EDIT_LINE_RETOUR);
        end();
        return true;
    }

    /**
     * The keyboard is hidden before finishing; the label may have opened it through the pencil
     * icon.
     */
    private void end() {
        KeyboardUtils.hideKeyboard(this, qty);
        finish();
    }

    /**
     * The checks run in order: blank label, then quantity, then unit price. The first failure
     * shows a format error and returns, leaving the popup open with nothing saved.
     */
    @Override
    public void onClick(View view) {
        Log_User.logClick(Log_User.Element.POPUP_EDIT_LINE_VALIDER);
        if (StringUtils.isBlank(libelle.getText().toString())) {
            displayFormatError(getResources().getString(R.string.libelle));
            return;
        }

        // This local shadows the qty field, which is why the view is reached through this.qty.
        final BigDecimal qty;
        try {
            String chaine = LMBNumberDisplay.unformat(this.qty.getText().toString());
            qty = new BigDecimal(chaine);
        } catch (Exception e) {
            displayFormatError(getResources().getString(R.string.popup_quantite));
            return;
        }

        final BigDecimal pu;
        try {
            String chaine = LMBNumberDisplay.unformat(this.pu.getText().toString());
            pu = new BigDecimal(chaine);
        } catch (Exception e) {
            displayFormatError(getResources().getString(R.string.popup_pu));
            return;
        }

        // Lowering the quantity below an existing line's current one needs the admin right (a new
        // line, as the free popup adds, has none). Without it, saving waits for a granted
        // permission, and a refusal leaves the popup open with nothing saved.
        if (!VendeurHolder.getCurrentVendeur().canAdminReduireQteLigneVente() && modifLineDatas != null && modifLineDatas.mainLine.getQuantity().compareTo(qty) > 0) {
            PermissionsManager.getInstance().askPermissionEditLineQte(PopUpEncaissementLine.this, getDocLine(), new PermissionsManager.OnPermissionAccepted() {
                @Override
                public void accepted(boolean granted, LMBVendeur admin) {
                    if (granted) {
                        if (saveParams(libelle.getText().toString(), pu, qty)) {
                            playAmAndFinish(qty, pu);
                        }
                    }
                }
            });
            // Returning here keeps the save below from running; saving then happens only in the
            // permission callback.
            return;
        }
        // If saveParams returns false, nothing else happens and the popup stays open.
        if (saveParams(libelle.getText().toString(), pu, qty)) {
            playAmAndFinish(qty, pu);
        }
    }

    /**
     * Runs only after a successful save. The progress HUD is shown at once and dismissed on both
     * paths: in the listener after the check, or directly when there is nothing to check.
     */
    private void playAmAndFinish(final BigDecimal qtyLine, final BigDecimal pu) {
        final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(getActivity()).showInView();

        AMApplicationListener amApplicationListener = new AMApplicationListener() {
            @Override
            public void onDone(AMApplicationResult result) {
                progressHUD.dismiss();
                // When the check produced popups, AMPopupsManager shows them and calls end only
                // afterwards, so the screen stays until they are done.
                if (result.somethingToPop) {
                    new AMPopupsManager(new Runnable() {
                        @Override
                        public void run() {
                            end();
                        }
                    }).start(getActivity());
                } else {
                    end();
                }
            }
        };

        List<AnimationMarketing.Declencheur> didPlay = new ArrayList<>();
        if (priceChanged(pu)) {
            Log_Dev.vente.i(PopUpEncaissementLine.class, "playAmAndFinish", "Le prix de l'article a été changé");
            Log_User.logSaisie(Log_User.Element.POPUP_EDIT_LINE_PRIX, pu.toPlainString());
            didPlay.add(AnimationMarketing.Declencheur.prix);
        }
        // A quantity change and a characteristic change share the article trigger, and in both
        // cases the new quantity is logged.
        if (qteChanged(qtyLine) || optionChanged()) {
            if(qteChanged(qtyLine)) {
                Log_Dev.vente.i(PopUpEncaissementLine.class, "playAmAndFinish", "La quantité de l'article a été changée");
            }
            if(optionChanged()) {
                Log_Dev.vente.i(PopUpEncaissementLine.class, "playAmAndFinish", "Les options de l'article ont été changées");
            }

            Log_User.logSaisie(Log_User.Element.POPUP_EDIT_LINE_QUANTITE, qtyLine.toPlainString());
            didPlay.add(AnimationMarketing.Declencheur.article);
        }
        // Example: only the price changed, so the list is [prix] and a single check runs for that
        // trigger.
        if (didPlay.size() > 0) {
            CheckAnimationMarketingAuto.getInstance().checkAMs(didPlay, "PopupEncaissementLine " + didPlay.toString(), amApplicationListener);
        } else {
            progressHUD.dismiss();
            end();
        }
    }

    /**
     * May return null; refreshPermissions and initDevisePu check for that, but initCaracs does
     * not.
     */
    protected abstract LMBArticle getArticle();

    protected abstract LMBTaxe getTva();

    protected abstract LMBDocLineStandard getDocLine();

    /**
     * Returning false keeps the popup open; returning true leads to the marketing checks and then
     * closing.
     */
    protected abstract boolean saveParams(String libelle, BigDecimal pu, BigDecimal qty);

    /**
     * Called with the parsed price after saveParams succeeded; a true result adds the price
     * trigger.
     */
    protected abstract boolean priceChanged(BigDecimal newPrice);

    /**
     * Called after saveParams succeeded; a true result adds the article trigger.
     */
    protected abstract boolean qteChanged(BigDecimal newQuantity);

    /**
     * An empty hook, called from onCreate after the first total is computed.
     */
    protected void initTarifSpinner() {
    }

    /**
     * An empty hook, called from onCreate after the permissions are applied.
     */
    public void addParamsLines() {

    }

    /**
     * onCreate does not call this method. It builds the characteristic fields into caracContainer,
     * each line with 10dp right and bottom margins, and leaves both listener callbacks empty. With
     * no line data it selects the article's declination options; otherwise it loads the line's own
     * characteristics. The resulting map is then kept in linesCaracsPrev.
     */
    protected void initCaracs() {
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 10dp to pixels for the current screen density.
        int parms = (int) DisplayUtils.convertDpToPixel(10, getActivity());
        lineParam.setMargins(0, 0, parms, parms);

        articleCaracsFieldsManager = new ArticleCaracsFieldsManager(
                getActivity(),
                getArticle(),
                caracContainer,
                caracContainer,
                lineParam,
                LINE_STYLE.BASIC,
                InputGenerator.STYLE.BASIC,
                false, new ArticleCaracsFieldsManager.ArticlesCaracsListener() {
            @Override
            public void onCaracSelected(ModelArticleCarac selected) {

            }

            @Override
            public void onFound(List<LMBArticle> foundArticles) {

            }
        });
        articleCaracsFieldsManager.generateFields(getActivity());

        if (modifLineDatas == null) {
            articleCaracsFieldsManager.notifyOnCaracSelected(getArticle().getAllCaracsOptionsDeclinaisons());
        }else {
            articleCaracsFieldsManager.initWithDocLineCarac(modifLineDatas.mainLine.getDocLineCaracs());
        }
        linesCaracsPrev = articleCaracsFieldsManager.getMapCaracs();
    }

    /**
     * True only when a characteristic already in the saved map now has a different value, with
     * null compared safely. Keys that were added later are ignored. The result is false when
     * initCaracs has not run or its map was empty.
     */
    protected boolean optionChanged() {
        if (linesCaracsPrev != null
                && linesCaracsPrev.size() != 0
                && articleCaracsFieldsManager != null) {
            for (Map.Entry<LMBCaracteristique, Object> caracVal : articleCaracsFieldsManager.getMapCaracs().entrySet()) {
                if (linesCaracsPrev.containsKey(caracVal.getKey()) && ObjectUtils.notEqual(linesCaracsPrev.get(caracVal.getKey()), caracVal.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Arrays.asList returns a new fixed-size list on each call, so add and remove on it throw.
     */
    public static List<String> getDesignationList() {
        return Arrays.asList(new String[]{
                DEFAULT_DESIGNATION,
                "ACCESSOIRE BEAUTE",
                "ACCESSOIRE PHOTO",
                "ACCESSOIRE POUSSETTE",
                "ACCESSOIRE SAC",
                "ACCESSOIRE TELEPHONE",
                "ACCESSOIRE VOYAGE",
                "ALIMENTATION",
                "ALLIANCE",
                "APPAREIL PHOTO",
                "ARGENTERIE",
                "BAGUE",
                "BANDOUILIERE",
                "BASKETS",
                "BOISSON ALCOOLISEE",
                "BONNET",
                "BOTTES/BOTTINES",
                "BOUCLE D OREILLE",
                "BOUTONS DE MANCHETTE",
                "BRACELET MONTRE",
                "BRACELET/GOURMETTE",
                "BRIQUET",
                "BROCHE",
                "CAMERA",
                "CARNET/AGENDA",
                "CARTABLE",
                "CASQUE",
                "CEINTURE",
                "CHAINE",
                "CHALE, ETOLE",
                "CHAPEAU/CASQUETTE",
                "CHAUSSETTES/COLLANTS/BAS",
                "CHAUSSONS",
                "CHAUSSURE",
                "CHEMISE",
                "CHEMISIER",
                "COLLIER",
                "COSMETIQUE/SOIN/MAQUILLAG",
                "COSTUME",
                "COUVRE PASSEPORT",
                "CRAVATE/NOEUD PAPILLON",
                "ETUI TELEPHONE",
                "FOULARD, ECHARPE",
                "GANTS",
                "JEANS",
                "JEUX/JOUET",
                "JUPE",
                "LINGE DE LIT",
                "LINGE DE TABLE",
                "LINGE DE TOILETTE",
                "LINGERIE",
                "LITERIE",
                "LIVRES",
                "LUNETTE",
                "MAILLOT DE BAIN",
                "MANTEAU",
                "MOBILIER",
                "MONTRE",
                "PANTALON",
                "PARAPHARMACIE",
                "PARFUM",
                "PARKA/BLOUSON",
                "PENDENTIF, CHARMS",
                "PETIT ELECTROMENAGER",
                "POCHETTE",
                "PORTE-BEBE",
                "PORTE-CARTE",
                "PORTE-CLE",
                "PORTE-DOCUMENT",
                "PORTEFEUILLE",
                "PORTE-MONNAIE",
                "POUSSETTE",
                "PULL",
                "PYJAMA",
                "RIDEAUX",
                "ROBE",
                "SAC A DOS",
                "SAC A MAIN",
                "SAC DE VOYAGE",
                "SHORT",
                "SOLITAIRE",
                "SOUS-VÊTEMENTS",
                "STYLO",
                "SWEAT-SHIRT/PULL/GILET",
                "TEE-SHIRT/POLO",
                "TELEPHONE",
                "TROUSSE",
                "USTENSILE CUISINE",
                "VAISSELLE",
                "VALISE",
                "VERRERIE/CRISTALLERIE",
                "VESTE"
        });
    }

    /**
     * Writes the pressed key into the selected field. After a new selection, a comma replaces the
     * text with "0," and a digit clears it first. A lone "0" is replaced by a digit. A comma is
     * added only if there is no comma or dot yet. Only digits recompute the total.
     */
    private TextView.OnClickListener numericPadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button buttonNumPad = (Button) v;
            String buttonVal = String.valueOf(buttonNumPad.getText());

            if (lastTextViewClicked != null) {
                if (lastTextViewClicked == pu) {
                    isResetRemises = true;
                }
                if (isChangeSelectedTextView) {
                    if (buttonVal.equals(",")) {
                        final String editTextValChang = "0" + buttonVal;
                        lastTextViewClicked.setText(editTextValChang);
                        isChangeSelectedTextView = false;
                    } else {
                        lastTextViewClicked.setText("");
                        isChangeSelectedTextView = false;
                    }
                }

                if (String.valueOf(lastTextViewClicked.getText()).equals("0") && !buttonVal.equals(",")) {
                    lastTextViewClicked.setText(buttonVal);
                } else if (buttonVal.equals(",")) {
                    if (!lastTextViewClicked.getText().toString().contains(",") && !lastTextViewClicked.getText().toString().contains(".")) {
                        lastTextViewClicked.append(",");
                    }
                } else {
                    int decimalLength = 0;
                    int indexOfCOMA = lastTextViewClicked.getText().toString().indexOf(",");
                    // The length includes the comma itself: for "1,25" the substring is ",25",
                    // with length 3.
                    if (indexOfCOMA > 0) {
                        decimalLength = lastTextViewClicked.getText().toString().substring(indexOfCOMA).length();
                    }
                    // Digit is only appended while the decimal part stays within the allowed precision
                    if ((getArticle() != null && (decimalLength <= getArticle().getQteNbDecimales() || decimalLength <= getArticle().getPriceNbDecimales())) || decimalLength < 3) {
                        lastTextViewClicked.append(buttonVal);
                    }
                    calculateTotAmt();
                }
            }
        }
    };

    /**
     * Greys out the previous field, highlights the tapped one in blue, and arms
     * isChangeSelectedTextView so the next key press replaces its content.
     */
    private TextView.OnClickListener textViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isChangeSelectedTextView = true;
            if (lastTextViewClicked != null) {
                lastTextViewClicked.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gris));
                lastTextViewClicked.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dr_arrondi_gris_clair));
            }
            lastTextViewClicked = (TextView) v;
            lastTextViewClicked.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.noir));
            lastTextViewClicked.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dr_arrondi_bleu));
        }
    };

    /**
     * When supervisor intervention is enabled, a supervisor login re-runs refreshPermissions with
     * that supervisor's rights, unlocking fields for the rest of this screen. Otherwise only a
     * toast appears.
     */
    private View.OnClickListener onClickAskPermissions = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ActionAccess.getInstance().interventionSuperviseur()) {
                PermissionsManager.getInstance().askPermissionEditLine(PopUpEncaissementLine.this, getDocLine(), new PermissionsManager.OnSuperviseurLogged() {
                    @Override
                    public void onSuperviseurLogged(LMBVendeur admin) {
                        refreshPermissions(admin);
                    }
                });
            } else {
                RCToast.makeText(PopUpEncaissementLine.this, CommonsCore.getResourceString(PopUpEncaissementLine.this, R.string.autorisation_requise));
            }
        }
    };

    /**
     * The field name is lower-cased with the French locale and quoted between the prefix and
     * suffix strings, with a single back button.
     */
    private void displayFormatError(String message) {
        MessagePopupNice.show(
                this,
                getResources().getString(R.string.error_param_format_prefix) + " '" + message.toLowerCase(Locale.FRANCE) + "' " + getResources().getString(R.string.error_param_format_suffix),
                getResources().getString(R.string.back));
    }

    /**
     * Assigns the ids used by Appium UI tests to find these views.
     */
    private void initAppiumIds() {
        Appium.setId(libelle, Appium.AppiumId.MODIF_LINE_POPUP_LIBELLE);
        Appium.setId(qty, Appium.AppiumId.MODIF_LINE_POPUP_QUANTITE);
        Appium.setId(commentaire, Appium.AppiumId.MODIF_LINE_POPUP_COMMENTAIRE);
        Appium.setId(pu, Appium.AppiumId.MODIF_LINE_POPUP_PRIX_UNITAIRE);
        Appium.setId(buttonEncaisser, Appium.AppiumId.MODIF_LINE_POPUP_BUTTON_VALIDER);
        Appium.setId(buttonAnnuler, Appium.AppiumId.MODIF_LINE_POPUP_BUTTON_ANNULER);
        Appium.setId(taxSpinner, Appium.AppiumId.MODIF_LINE_SPINNER_TVA);
    }

    /**
     * Starts from true and changes only when line data allows quantity edits and the main line is
     * a sales line. In that case the first add-to-cart instance in its quantity details decides.
     * With no line data, or when canEditQte is false, the result stays true.
     */
    protected boolean isVeEditQtyFromDocline() {
        boolean ret = true;
        if (modifLineDatas != null && modifLineDatas.canEditQte()) {
            if (modifLineDatas.mainLine instanceof LMBDocLineVente) {
                DetailsQte detailsQte = modifLineDatas.mainLine.getDetailsQte();
                if (detailsQte != null) {
                    List<DetailsQte.Instance> instances = detailsQte.getInstanceList();
                    if (!instances.isEmpty()) {
                        for (DetailsQte.Instance instance : instances)
                            if (instance instanceof DetailsQte.InstanceAjoutPanier) {
                                ret = ((DetailsQte.InstanceAjoutPanier) instance).getVeEditQty();
                                break;//On a deja recupere l'instance qui nous interesse
                            }
                    }

                }
            }
        }

        return ret;
    }

}
