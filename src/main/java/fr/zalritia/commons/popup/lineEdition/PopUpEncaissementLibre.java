/*
 * Popup that adds a new sale line for an article, or for a free-amount line when no article is
 * given, after the user enters price, quantity, label, comment and options. open() either hands
 * off to PopupEditionSpecifique or starts this activity with the article and the add source in the
 * Intent. initObject reads them back and records the starting unit price. loadContent then fills
 * the fields. saveParams writes the edited values onto the article and asks DocHolder to add the
 * line, attaching quantity details and options in the add callback. No existing line is modified;
 * getDocLine builds a throwaway line from the current field values.
 */
package fr.zalritia.commons.popup.lineEdition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.ArticleCaracsFieldsManager;
import fr.zalritia.commons.activities.panier.doclineHolder.ExpandMenuHolder;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.process.articleEffet.PopupEditionSpecifique;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.articles.EncaissementLibre;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;
import fr.zalritia.core.model.document.DetailPuObject;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.process.effetArticle.RefArticleEffet;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PopUpEncaissementLibre extends PopUpEncaissementLine {

    public static final String ARTICLE = "article";

    protected LMBArticle article;
    protected LMDocument.SourceAddArticle source;
    protected JSONObject detailsQte;
    /**
     * Initial comment text taken from the "commentaire" extra, if present.
     */
    protected String commentaireText;

    @Override
    protected void initObject(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey(ARTICLE)){
            article = bundle.getParcelable(ARTICLE);
        }
        // The source of the addition is read from the Intent, where open() stored it with
        // SourceAddArticle.add.
        source = LMDocument.SourceAddArticle.get(getIntent());

        // Options are prepared as loaded from the database before any option fields are built from
        // them.
        for (OptionPersonnalisationVente opt : article.getListOfOption()) {
            opt.getCarac().onLoadedFromDatabase();
        }

        // Optional quantity details passed as a JSON string. A malformed string is logged and
        // leaves detailsQte null, so no details get attached on add.
        if(bundle != null && bundle.containsKey("details_qte")){
            String strDetailsQte = bundle.getString("details_qte", "");
            try {
                detailsQte = new JSONObject(strDetailsQte);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Starting price used by priceChanged; zero when no article was supplied.
        if(article != null) {
            prevPU = article.getPuTTC();
        } else {
            prevPU = BigDecimal.ZERO;
        }

        if (bundle != null && bundle.containsKey("commentaire")) {
            commentaireText = bundle.getString("commentaire", "");
        }

    }

    /**
     * After the base total is computed, the unit price is recomputed for the quantity on screen
     * and written back into the price field. With several tarifs, this lets a price that depends
     * on quantity follow the quantity the user types.
     */
    @Override
    protected void calculateTotAmt() {
        super.calculateTotAmt();
        BigDecimal qty = getQtyOnScreen();
        BigDecimal puByQty = getPuByQty(qty);
        getDocLine().setPuTtc(puByQty);
        pu.setText(puByQty.toPlainString());
    }

    @Override
    protected BigDecimal getPuByQty(BigDecimal qty){
        // Looks up the price by the current tarif of DocHolder and the quantity only when the
        // article has more than one tarif; otherwise the base class decides.
        if (article != null && article.getArticleTarifs().size() > 1) {
            long idTarif = DocHolder.getInstance().getCurrentIdTarif();
            return article.getPuTTC(idTarif, qty);
        }
        return super.getPuByQty(qty);
    }

    @Override
    protected LMBArticle getArticle() {
        return article;
    }

    /**
     * Builds a fresh LMBDocLineVente from the current field values each time it is called,
     * numbered with the document's next line number. It is not added to the document here;
     * saveParams does the actual addition.
     */
    @Override
    protected LMBDocLineStandard getDocLine() {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        BigDecimal puTTC = GetterUtil.getBigDecimal(pu.getText().toString());
        return new LMBDocLineVente(doc.getKeyValue(), doc.getModeCalcul(),
                article, puTTC, new DetailPuObject.TarifManuel(puTTC), GetterUtil.getBigDecimal(qty.getText().toString()),
                commentaire.getText().toString(), article.getTaxes(), doc.getNextNumLine() , doc.getIdTarif());
    }

    /**
     * A new line always starts at quantity 1.
     */
    @Override
    protected void loadContent() {
        updateQty(BigDecimal.ONE);
        txtCategorie.setText(article.getStrCategorie());
        libelle.setText(article.getDataAsString("lib"));
        pu.setText(article.getPuTTC().toPlainString());
        isChangeSelectedTextView = true;
        // When the article allows price editing, or the seller has the admin right, the price
        // field is preselected and highlighted as the field being edited.
        if (article.isVeEditPrix() || VendeurHolder.getCurrentVendeur().canAdminModifierPrixLigne()) {
            lastTextViewClicked = pu;
            lastTextViewClicked.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.noir));
            lastTextViewClicked.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dr_arrondi_bleu));
        }
        commentaire.setText(StringUtils.isNotBlank(commentaireText) ? commentaireText : "");

        // Option fields are built only when the article has personalisation options or a global
        // personalisation option exists.
        if (article.hasCaracOptionPersonnalisation() || OptionPersonnalisationVente.anyOptionPersonnalisationGlobale(false)) {
            initCaracs();
        }
    }

    @Override
    protected LMBTaxe getTva() {
        return article.getTVA();
    }

    /**
     * Hides the keyboard before closing and finishes with RESULT_OK whether or not anything was
     * added.
     */
    @Override
    protected boolean executeOnBackPressed() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(qty.getWindowToken(), 0);
        setResult(Activity.RESULT_OK);
        finish();
        return true;
    }

    @Override
    protected boolean saveParams(String newLib, BigDecimal newPU, BigDecimal newQte) {
        // A quantity equal to BigDecimal.ZERO is treated as 1 before it is checked by
        // ExpandMenuHolder.
        if(newQte.equals(BigDecimal.ZERO)){
            newQte = BigDecimal.ONE;
        }
        newQte = ExpandMenuHolder.checkQteLine(this, newQte);
        article.setLibelle(newLib);
        // The article itself carries the edited price. The HT price is derived from the TTC price
        // with the chosen tax; with no tax, HT equals TTC.
        article.setPuTTC(newPU);
        if (taxe != null) {
            article.upsertTVA(taxe);
            article.setPuHT(Maths.getHTOf(newPU, taxe));
        } else {
            article.removeTVA();
            article.setPuHT(newPU);
        }

        // When a required option field is empty, a toast is posted on the main thread and false is
        // returned. By then the article's label, prices and tax have already been changed, but
        // nothing has been added to the document.
        final List<DocLineCarac> linesCaracs = new ArrayList<>();
        try {
            if(articleCaracsFieldsManager != null) {
                linesCaracs.addAll(articleCaracsFieldsManager.getLinesCaracs());
            }
        } catch (ArticleCaracsFieldsManager.FieldEmptyException e) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> RCToast.makeText(getApplicationContext(), getString(fr.zalritia.core.R.string.champ_option_obligatoire_pas_saisie), Toast.LENGTH_SHORT));
            e.printStackTrace();
            return false;
        } catch (ArticleCaracsFieldsManager.CaracCheckException e) {
            e.printStackTrace();
            return false;
        }

        // Clearing both flags marks the data and valuation as already edited before the article is
        // added.
        article.setDatasMustBeEdited(false);
        article.setValorisationMustBeEdited(false);

        // Copies into final locals so the anonymous callback below can capture them.
        final BigDecimal qty = newQte;
        final BigDecimal pu = newPU;
        DocHolder.getInstance().addDocLineStdImpl(source, article, pu, new DetailPuObject.TarifManuel(pu), qty, commentaire.getText().toString(), new OnResultAddDocLine("PopupEncaissementLibre") {
            @Override
            public void ADDED(LMBDocLineWithCarac docLine) {
                super.ADDED(docLine);
                // Quantity details apply only to sale lines, and the row is saved again so that
                // they persist.
                if(detailsQte != null && docLine instanceof LMBDocLineVente) {
                    ((LMBDocLineVente)docLine).setDetailsQte(new DetailsQte(detailsQte));
                    docLine.updateRowInDatabase();
                }
                if (!linesCaracs.isEmpty()) {
                    docLine.setDocLineCaracs(linesCaracs);
                }
            }
        });
        // Shows the added article on the customer display.
        LMBDisplayerManager.getInstance().post(article);
        return true;
    }

    /**
     * Quantity is always reported as changed, since a new line has no earlier quantity to compare
     * with.
     */
    private BigDecimal prevPU;
    @Override
    protected boolean qteChanged(BigDecimal qty) {
        return true;
    }

    @Override
    protected boolean priceChanged(BigDecimal newPU) {
        // Returns true when the price differs from the article's own, as in PopUpModifLine.
        return !RoverCashVariable.BigDecimalUtils.equals(prevPU, newPU);
    }


    /**
     * Short form with an empty extras Bundle and no result listener.
     */
    public static void open(Activity fragmentActivity, LMDocument.SourceAddArticle source, LMBArticle article, int requestCode) {
        open(fragmentActivity, source, article, new Bundle(), requestCode, null);
    }

    /**
     * When the article has parameters for the pp_edition_specifique effect, the specific edition
     * popup opens instead of this one. A null article is replaced by a new article built from the
     * free-amount data. The caller's Bundle is merged after the article extra, so its keys take
     * precedence.
     */
    public static void open(Activity fragmentActivity, LMDocument.SourceAddArticle source, LMBArticle article, Bundle bundle, int requestCode, LMBAbstractDocument.RCResultAddArticleListener rcResultAddArticleListener) {
        JSONObject params = RefArticleEffet.getParamsFor(RefArticleEffet.pp_edition_specifique, article);
        if (params != null) {
            PopupEditionSpecifique.open(fragmentActivity, article, params, bundle, requestCode, rcResultAddArticleListener);
        } else {
            Intent intent = new Intent(fragmentActivity, PopUpEncaissementLibre.class);
            LMBArticle popupArticle = article;
            if (article == null) {
                popupArticle = new LMBArticle(EncaissementLibre.ENCAISSEMENT_LIBRE.getAllDatas());
            }
            Bundle articleBundle = new Bundle();
            articleBundle.putParcelable(ARTICLE, popupArticle);
            intent.putExtras(articleBundle);
            intent.putExtras(bundle);
            LMDocument.SourceAddArticle.add(intent, source);
            fragmentActivity.startActivityForResult(intent, requestCode);
        }
    }
}
