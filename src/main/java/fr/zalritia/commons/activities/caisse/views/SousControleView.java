/*
 * Builds a nested row for one operator under a control row, showing the operator label, the
 * theoretical and counted amounts, and the gap when it is not zero. It follows the same permission
 * and state rules as ControleView, so a seller without the right to see cash amounts sees only the
 * counted amount.
 */
package fr.zalritia.commons.activities.caisse.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.caisse.ControleDeCaisseScreen;
import fr.zalritia.commons.activities.caisse.componants.OperationDeCaisseScreen;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.caisse.ControleOperateurReglement;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBDevise;

import java.math.BigDecimal;

public class SousControleView extends OperationDeCaisseScreen.SyntheseScreen.ItemView {
    public SousControleView(Activity activity, ControleOperateurReglement controleOperateurReglement, ControleOperateurReglement controleTheoOperateurReglement, LMBDevise devise, ControleDeCaisseScreen.Etat e) {

        // When false, the theoretical text is never set and the gap stays invisible.
        final boolean canVisualiserMontantCaisse = VendeurHolder.getCurrentVendeur().canVisualiserMontantsCaisse();
        view = activity.getLayoutInflater().inflate(R.layout.controle_synthese_sous_item, null);

        // Both amounts come from the merged per-operator entries that generateSousControleViews
        // pairs by operator name.
        BigDecimal montantTheorique = controleTheoOperateurReglement.getControleReglement().getMontant();
        BigDecimal montantControle = controleOperateurReglement.getControleReglement().getMontant();
        ((TextView) view.findViewById(R.id.txt_operateur)).setText(controleOperateurReglement.getOperateurReglement().isEmpty() ? CommonsCore.getResourceString(activity, R.string.config_pref_divers) : controleOperateurReglement.getOperateurReglement());
        if(canVisualiserMontantCaisse) {
            ((TextView) view.findViewById(R.id.txtTheorique)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montantTheorique, devise));
        }
        ((TextView) view.findViewById(R.id.txt_controle)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montantControle, devise));
        TextView txtEcart = ((TextView) view.findViewById(R.id.txtEcart));
        // INVISIBLE keeps the column width, so nested rows without a gap stay aligned with those
        // that have one.
        txtEcart.setVisibility(View.INVISIBLE);
        if(canVisualiserMontantCaisse) {
            // Counted minus theoretical: 28.00 counted against 30.00 expected shows -2.00, while
            // 30 against 30.00 compares as zero and stays hidden.
            BigDecimal ecart = montantControle.subtract(montantTheorique);
            // Unlike ControleView, a null state is accepted here and handled like ignore: no gap
            // is shown.
            if (e != null && !e.equals(ControleDeCaisseScreen.Etat.ignore) && ecart.compareTo(BigDecimal.ZERO) != 0) {
                txtEcart.setVisibility(View.VISIBLE);
                txtEcart.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(ecart, devise));
            }
        }
    }
}
