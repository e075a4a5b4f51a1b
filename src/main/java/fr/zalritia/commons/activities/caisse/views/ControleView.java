/*
 * Builds one row of the cash-control summary for a payment type and a currency: the label, the
 * theoretical amount, the counted amount and, when they differ, the gap plus a button to enter a
 * reason for it. For payment types where isChequeCadeau() or isTitreRestaurant() is true,
 * generateSousControleViews pairs per-operator totals from the theoretical and counted payments of
 * the ControleDeCaisse. It hands each pair back through OnCreateSubView, and the row turns each
 * pair into a nested SousControleView. getControleOperateurReglements merges payments by operator
 * name before that pairing. Tapping the row expands or collapses the nested rows.
 */
package fr.zalritia.commons.activities.caisse.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.caisse.ControleDeCaisseScreen;
import fr.zalritia.commons.activities.caisse.componants.OperationDeCaisseScreen;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.ControleOperateurReglement;
import fr.zalritia.core.caisse.ControleReglement;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each constructor call fills the inherited view field with one inflated summary row, ready for
 * the caller to attach.
 */
public class ControleView extends OperationDeCaisseScreen.SyntheseScreen.ItemView{

    /**
     * Amounts are formatted with the currency found from idDevise. The state e supplies the status
     * label, and its ignore value suppresses the gap display; e must not be null here because
     * e.equals is called on it.
     */
    public ControleView(Activity activity, ControleDeCaisse finalControleDeCaisse, long idReglementType, long idDevise, BigDecimal montantTheorique, BigDecimal montantControle, ControleDeCaisseScreen.Etat e) {
        // Read once: when the seller lacks this right, the theoretical amount is never written and
        // the gap stays hidden, so only the counted amount is shown.
        boolean canVisualiserMontantCaisse = VendeurHolder.getCurrentVendeur().canVisualiserMontantsCaisse();

        final LMBDevise devise = LMBDevise.getByID(idDevise);

        // Inflated without a parent, so layout parameters are applied only once the caller adds
        // the row somewhere.
        view = activity.getLayoutInflater().inflate(R.layout.fermeture_caisse_controle_synthese_item, null);

        // May be null for an unknown id; the label is then empty and generateSousControleViews
        // creates no nested rows, since it checks for null.
        ReglementType reglementType = ReglementType.get(idReglementType);

        ((TextView) view.findViewById(R.id.txt_valeur)).setText(reglementType != null ? reglementType.getLibelle() : "");
        if(canVisualiserMontantCaisse) {
            ((TextView) view.findViewById(R.id.txtTheorique)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montantTheorique, devise));
        }
        ((TextView) view.findViewById(R.id.txtControle)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montantControle, devise));
        TextView txtEcart = ((TextView) view.findViewById(R.id.txtEcart));
        View btnMotif = view.findViewById(R.id.btnMotif);
        // INVISIBLE, unlike GONE, keeps the space of the gap text and the reason button, so the
        // other columns do not shift when there is no gap.
        txtEcart.setVisibility(View.INVISIBLE);
        btnMotif.setVisibility(View.INVISIBLE);

        if(canVisualiserMontantCaisse) {
            // Counted minus theoretical: 95.00 counted against 100.00 expected gives -5.00, so a
            // shortage shows as negative.
            BigDecimal ecart = montantControle.subtract(montantTheorique);
            // compareTo is used instead of equals because BigDecimal.equals also compares scale;
            // with it, 0 and 0.00 both count as no gap.
            if (!e.equals(ControleDeCaisseScreen.Etat.ignore) && ecart.compareTo(BigDecimal.ZERO) != 0) {
                txtEcart.setVisibility(View.VISIBLE);
                btnMotif.setVisibility(View.VISIBLE);

                txtEcart.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(ecart, devise));
                // Built from both ids so each reason button in the list gets a distinct
                // description, e.g. "btn_motif_3_1" for type 3 in currency 1.
                btnMotif.setContentDescription("btn_motif_" + idReglementType + "_" + idDevise);
                btnMotif.setOnClickListener(new PerformedClickListener(Log_User.Element.CAISSE_CONTROLE_CLICK_MOTIF) {
                    @Override
                    public void performClick(View v) {
                        // The popup is prefilled with the reason already stored for this type and
                        // currency pair, so reopening it edits the earlier text.
                        InputPopupNice payementLibre = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.renseigner_motif_ecart));
                        payementLibre.setDefaultValue(finalControleDeCaisse.getMotifEcart(idReglementType, idDevise));
                        payementLibre.setLargeInput(true);
                        payementLibre.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
                            @Override
                            public void onValidated(String input) {
                                // The reason is stored only from the validation callback, under
                                // the same type and currency key that was read for the default
                                // value.
                                finalControleDeCaisse.setMotifEcart(idReglementType, idDevise, input);
                            }
                        });
                        payementLibre.show(activity);
                    }
                });
                DisplayUtils.addRippleEffect(R.color.gris_clair, btnMotif);
            }
        }
        ((TextView) view.findViewById(R.id.txt_etat)).setText(e.getLib(activity));

        // The nested rows go in this container; its current visibility is what the tap handler
        // tests.
        final ViewGroup layoutSousControle = view.findViewById(R.id.layout_sous_controle);

        // The nested rows are built right away, whether or not the container is shown, and they
        // reuse the parent row's currency and state.
        generateSousControleViews(activity, finalControleDeCaisse, reglementType, new OnCreateSubView() {
            @Override
            public void onCreateSubView(ControleOperateurReglement controleOperateurReglement, ControleOperateurReglement controleTheoOperateurReglement) {
                layoutSousControle.addView(new SousControleView(activity,
                                controleOperateurReglement,
                                controleTheoOperateurReglement,
                                devise,
                                e)
                        .getView());
            }
        });

        // Passes true when the container is not VISIBLE (GONE or INVISIBLE) and false when it is,
        // so each tap flips between the two.
        view.setOnClickListener(v->AnimationUtils.expandOrCollapse(layoutSousControle, layoutSousControle.getVisibility() != View.VISIBLE));

    }

    /**
     * Receives one counted operator entry together with the theoretical entry that has the same
     * operator name.
     */
    public interface OnCreateSubView {
        void onCreateSubView(ControleOperateurReglement controleOperateurReglement, ControleOperateurReglement controleTheoOperateurReglement);
    }

    /**
     * Types that are null or neither cheque-cadeau nor titre-restaurant produce no callback.
     * Callbacks follow the order of the counted list, and an operator found only in the
     * theoretical list gets no nested row.
     */
    public static void generateSousControleViews(Activity context, ControleDeCaisse controle, ReglementType reglementType, OnCreateSubView onCreateSubView){
        if(reglementType != null && (reglementType.isChequeCadeau() || reglementType.isTitreRestaurant())){
            // Both lookups on controle are used without a null check, so the control must hold a
            // theoretical entry and a counted entry for this type key.
            List<ControleReglement> listTheoReglements = controle.getTheoriqueReglementType(reglementType.getKeyValue()).getReglements();
            List<ControleReglement> listControleReglements = controle.getControleReglementType(reglementType.getKeyValue()).getReglements();
            List<ControleOperateurReglement> listTheoOperateur = getControleOperateurReglements(context, listTheoReglements);
            List<ControleOperateurReglement> listControleOperateur = getControleOperateurReglements(context, listControleReglements);
            for (ControleOperateurReglement controleOperateurReglement : listControleOperateur) {
                // a sub view is only created when the operateur also exists in the theoretical list
                for (ControleOperateurReglement controleOperateurReglementTheo : listTheoOperateur) {
                    // Names are compared with String.equals. Payments without an operator were
                    // renamed to the config_pref_divers label in both merged lists, so those
                    // entries pair with each other.
                    if (controleOperateurReglementTheo.getOperateurReglement().equals(controleOperateurReglement.getOperateurReglement())) {
                        onCreateSubView.onCreateSubView(controleOperateurReglement, controleOperateurReglementTheo);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Merges payments by operator. Each payment adds its amount to the entry that already has its
     * operator name; otherwise it starts a new entry. For example, A 10, no operator 5, A 2.50, no
     * operator 1 gives [A 12.50, divers 6] in order of first appearance. An empty input gives an
     * empty list.
     */
    public static List<ControleOperateurReglement> getControleOperateurReglements(Activity context, List<ControleReglement> controleReglements) {
        List<ControleOperateurReglement> returnList = new ArrayList<>();
        for (ControleReglement controleReglement : controleReglements) {
                // Names in returnList stay unique, because an entry is added only when no existing
                // name matched; at most one entry is updated per payment.
                boolean cdrFound = false;
                for (ControleOperateurReglement controleOperateurReglement : returnList) {
                    // A payment without an operator is added to the entry named with the
                    // config_pref_divers label. A real operator with that exact name would share
                    // the same entry.
                    if(controleReglement.getOperateurReglement() == null){
                        if (controleOperateurReglement.getOperateurReglement().equals(CommonsCore.getResourceString(context, R.string.config_pref_divers))) {
                            controleOperateurReglement.getControleReglement().setMontant(controleOperateurReglement.getControleReglement().getMontant().add(controleReglement.getMontant()));
                            cdrFound = true;
                        }
                    }else{
                        if (controleOperateurReglement.getOperateurReglement().equals(controleReglement.getOperateurReglement())) {
                            // The addition changes the ControleReglement created when the entry
                            // was added, not an object of the input list.
                            controleOperateurReglement.getControleReglement().setMontant(controleOperateurReglement.getControleReglement().getMontant().add(controleReglement.getMontant()));
                            cdrFound = true;
                        }
                    }
                }
                if (!cdrFound) {
                    // A new ControleReglement is created here so that later additions at the
                    // update steps go to an object owned by the returned entry.
                    ControleReglement controleReglementFinal = new ControleReglement(controleReglement);
                    returnList.add(new ControleOperateurReglement(controleReglement.getOperateurReglement() != null ? controleReglement.getOperateurReglement() : CommonsCore.getResourceString(context, R.string.config_pref_divers), controleReglementFinal));
                }
        }
        return returnList;
    }

}
