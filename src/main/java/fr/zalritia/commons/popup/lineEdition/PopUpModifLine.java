/*
 * Popup that edits one or more existing document lines together: label, unit price, tax, quantity,
 * comment, options, tarif and discount reset. initObject rebuilds a ModifLineDatas from the Intent
 * and records the main line's price and quantity. loadContent and initTarifSpinner show the main
 * line's values. saveParams applies the edits to every line through ModifLineDatas in a fixed
 * order, with the tarif change and the discount reset coming last. On finish, the main line is
 * posted to the customer display.
 */
package fr.zalritia.commons.popup.lineEdition;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.ArticleCaracsFieldsManager;
import fr.zalritia.commons.activities.panier.doclineHolder.ExpandMenuHolder;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.articles.EncaissementLibre;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.LMBDisplayerManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PopUpModifLine extends PopUpEncaissementLine {

    /**
     * When the Intent has no extras, modifLineDatas stays null and no starting values are
     * recorded. The starting price and quantity come from the main line alone and are later
     * compared by priceChanged and qteChanged.
     */
    @Override
    protected void initObject() {
        modifLineDatas = ModifLineDatas.getDatas(getIntent(),checkOptions());
        if(modifLineDatas == null){
            return;
        }
        prevPU = modifLineDatas.mainLine.getPuTtc();
        prevQty = modifLineDatas.mainLine.getQuantity();
    }

    /**
     * Value passed as hasOptions to ModifLineDatas.getDatas; true here.
     */
    protected boolean checkOptions() {
        return true;
    }

    /**
     * For a free-amount line, the shared ENCAISSEMENT_LIBRE instance is returned instead of the
     * line's loaded article, so its settings drive checks such as isVeEditPrix.
     */
    @Override
    protected LMBArticle getArticle() {
        if(modifLineDatas != null) {
            if(modifLineDatas.article.getKeyValue() == EncaissementLibre.ENCAISSEMENT_LIBRE.getKeyValue()){
                return EncaissementLibre.ENCAISSEMENT_LIBRE;
            }else {
                return modifLineDatas.article;
            }
        }
        return null;
    }

    @Override
    protected LMBDocLineStandard getDocLine() {
        return modifLineDatas.mainLine;
    }

    @Override
    protected void loadContent() {
        // Menu and preparation lines hide the quantity label, field and lock.
        if(modifLineDatas.isMenu() || modifLineDatas.isPreparation()){
            findViewById(R.id.qt).setVisibility(View.GONE);
            qty.setVisibility(View.GONE);
            qtyCadenas.setVisibility(View.GONE);
        }

        BigDecimal pu =  modifLineDatas.mainLine.getPuTtc();
        
        String comment = modifLineDatas.mainLine.getComment();
        txtCategorie.setText(modifLineDatas.article.getStrCategorie());
        libelle.setText(modifLineDatas.mainLine.getLibelle());
        this.pu.setText(LMBPriceDisplay.getDisplayableSimplePrice(pu, modifLineDatas.mainLine.getPriceNbDecimales()));
        this.commentaire.setText(comment);

        // Shows the quantity summed over all edited lines, not just the main line's.
        updateQty(modifLineDatas.getQuantity());


        if (modifLineDatas.mainLine.hasOptionPersonnalisation() || OptionPersonnalisationVente.anyOptionPersonnalisationGlobale(false)) {
            initCaracs();
        }

        if (getArticle().isVeEditPrix() || VendeurHolder.getCurrentVendeur().canAdminModifierPrixLigne()) {
            isChangeSelectedTextView = true;
            lastTextViewClicked = this.pu;
            lastTextViewClicked.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.noir));
            lastTextViewClicked.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dr_arrondi_bleu));
        }
    }

    @Override
    protected LMBTaxe getTva() {
        return modifLineDatas.mainLine.getTva();
    }

    /**
     * The first onItemSelected call is ignored so the line's stored price is kept when the spinner
     * is set up. Later choices replace the price field with the article's price for the chosen
     * tarif.
     */
    private boolean isFirstSelect = true;
    private final AdapterView.OnItemSelectedListener onTarifSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(isFirstSelect) {
                isFirstSelect = false;
            }else{
                LMBTarifs tarifSelected = lstTarifs.get(position);
                pu.setText(modifLineDatas.article.getPuTTC(tarifSelected.getKeyValue()).toPlainString());
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };

    private List<LMBTarifs> lstTarifs;
    /**
     * The spinner is shown only for articles other than the free-amount one, with special tarif
     * management enabled and more than one active tarif. The main line's tarif is preselected
     * before the listener is attached. Otherwise lstTarifs is left empty, which stops saveParams
     * from changing the tarif.
     */
    @Override
    protected void initTarifSpinner() {
        super.initTarifSpinner();
        if (getArticle().getKeyValue() != EncaissementLibre.ENCAISSEMENT_LIBRE.getKeyValue() &&
            LMBTarifs.isGestionTarifSpecial()) {

            lstTarifs = LMBTarifs.getListTarifsActifs();
            if (lstTarifs.size() > 1) {
                tarifSpinner.setVisibility(View.VISIBLE);
                LMBAdvancedSpinnerAdapter adapter = new LMBAdvancedSpinnerAdapter<>(lstTarifs);
                adapter.setBaseLayoutID(R.layout.spinner_base_popup_modif);
                tarifSpinner.setAdapter(adapter);

                for (int i = 0; i < tarifSpinner.getCount(); i++) {
                    LMBTarifs tarif = (LMBTarifs)tarifSpinner.getItemAtPosition(i);
                    if (tarif.getKeyValue() == modifLineDatas.mainLine.getIdTarif()) {
                        tarifSpinner.setSelection(i);
                        break;
                    }
                }
                tarifSpinner.setOnItemSelectedListener(onTarifSelected);
            }
        } else {
            lstTarifs = new ArrayList<>();
        }

    }

    @Override
    protected boolean saveParams(String newLib, BigDecimal newPU, BigDecimal newQte) {
        String newComment = commentaire.getText().toString();

        // A quantity equal to BigDecimal.ZERO becomes 1 before ExpandMenuHolder checks it.
        if (newQte.equals(BigDecimal.ZERO)) {
            newQte = BigDecimal.ONE;
        }

        newQte = ExpandMenuHolder.checkQteLine(this, newQte);

        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        try {
            // Captured before the tax is updated, so that tvaChanged below compares against the
            // tax the line had when the popup opened.
            LMBTaxe oldTva = modifLineDatas.mainLine.getTva();
            if (taxe != null) {
                modifLineDatas.updateTVA(taxe);
            } else {
                modifLineDatas.removeTVA();
            }

            if (!modifLineDatas.mainLine.getLibelle().equals(newLib)) {
                modifLineDatas.updateLib(newLib);
            }


            // Because priceChanged also returns true when discounts are being reset, the price is
            // rewritten in that case even if it is unchanged.
            if (priceChanged(newPU)) {
                modifLineDatas.updatePuTTC(newPU);
            }

            // Options are read against the main line and stored only on it, then saved. An empty
            // required field throws here, after tax, label and price have already been applied.
            if (articleCaracsFieldsManager != null) {
                List<DocLineCarac> linesCaracs = articleCaracsFieldsManager.getLinesCaracs(modifLineDatas.mainLine);
                modifLineDatas.mainLine.setDocLineCaracs(linesCaracs);
                modifLineDatas.mainLine.updateRowInDatabase();
            }

            // Quantity is updated only for a single line, and only when it differs from the
            // starting quantity.
            if (modifLineDatas.canEditQte() && qteChanged(newQte)) {
                currentDoc.updateQtyOf(modifLineDatas.mainLine, newQte);
            }

            // taxe is null when the TVA was removed
            boolean tvaChanged = taxe == null ? oldTva != null : !taxe.isSameAs(oldTva);
            // Runs after the price and tax updates so each line is recalculated once with both
            // flags.
            modifLineDatas.onUpdatePuOrTvaOf(priceChanged(newPU), tvaChanged);

            if (!modifLineDatas.mainLine.getComment().equals(newComment)) {
                modifLineDatas.mainLine.setComment(newComment);
            }

            // on change le tarif que apres avoir fait les updates preallables
            if (LMBTarifs.isGestionTarifSpecial(true) && lstTarifs.size() > 1) {
                long newTarifId = ((LMBTarifs) tarifSpinner.getSelectedItem()).getKeyValue();
                modifLineDatas.updateTarif(newTarifId);
            }

            if(isResetRemises){
                modifLineDatas.removeRemises();
            }

            // Returning true reports that the edits were applied; both catch branches return
            // false.
            return true;
        } catch (ArticleCaracsFieldsManager.FieldEmptyException e) {
            e.printStackTrace();
            RCToast.makeText(getActivity(), getActivity().getString(fr.zalritia.core.R.string.champ_option_obligatoire_pas_saisie), Toast.LENGTH_SHORT);
            return false;
        } catch (ArticleCaracsFieldsManager.CaracCheckException e) {
            e.printStackTrace();
            return false;
        }
    }

    private BigDecimal prevPU;
    @Override
    protected boolean priceChanged(BigDecimal newPU) {
        // Reports a change when discounts are being reset even if the price is equal to the
        // starting one.
        return isResetRemises || !RoverCashVariable.BigDecimalUtils.equals(prevPU, newPU);
    }

    private BigDecimal prevQty;
    @Override
    protected boolean qteChanged(BigDecimal qty) {
        return !RoverCashVariable.BigDecimalUtils.equals(prevQty, qty);
    }

    /**
     * The main line is shown on the customer display only if line data was loaded.
     */
    @Override
    public void finish() {
        super.finish();
        if(modifLineDatas != null) {
            LMBDisplayerManager.getInstance().post(modifLineDatas.mainLine);
        }
    }
}
