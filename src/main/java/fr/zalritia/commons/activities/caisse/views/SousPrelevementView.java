/*
 * Builds a nested row for one operator that shows only its label and a single amount in the given
 * currency. It has no theoretical amount, no gap and no permission check.
 */
package fr.zalritia.commons.activities.caisse.views;

import android.app.Activity;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.caisse.componants.OperationDeCaisseScreen;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.caisse.ControleOperateurReglement;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.LMBDevise;

import java.math.BigDecimal;

public class SousPrelevementView extends OperationDeCaisseScreen.SyntheseScreen.ItemView {
    public SousPrelevementView(Activity activity, ControleOperateurReglement controleOperateurReglement, LMBDevise devise) {

        view = activity.getLayoutInflater().inflate(R.layout.prelevement_synthese_sous_item, null);

        BigDecimal montant = controleOperateurReglement.getControleReglement().getMontant();
        ((TextView) view.findViewById(R.id.txt_operateur)).setText(controleOperateurReglement.getOperateurReglement().isEmpty() ? CommonsCore.getResourceString(activity, R.string.config_pref_divers) : controleOperateurReglement.getOperateurReglement());
        ((TextView) view.findViewById(R.id.txt_controle)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montant, devise));
    }
}
