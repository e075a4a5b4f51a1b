/*
 * Builds the view for one discount line of a basket line. TypePromo decides whether the label, the
 * amount and the percentage are shown; the amount is displayed negated and the percentage is
 * appended to the label text. When neither label nor amount is shown and no percentage is shown
 * either, the whole view is hidden.
 */
package fr.zalritia.commons.activities.panier.doclineHolder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.TypePromo;

public class DisplayPromos {

	public static View generateViewPromos(Activity activity, Remise remise) {
		View vuePromos = View.inflate(activity, R.layout.panier_line_remise_line, null);
		TextView textValue = vuePromos.findViewById(R.id.remise_line_lib);
		PriceTextView priceValue = vuePromos.findViewById(R.id.remise_line_amt);

		TypePromo typeOfRemise = TypePromo.getTypeOfRemise(activity, remise);
		boolean hide = true;
		if (typeOfRemise.isDisplayLibelle()) {
			textValue.setText(remise.getLib(activity));
			hide = false;
		}
		if (typeOfRemise.isDisplayMontant()) {
			// Negated so the discount reads as a deduction, e.g. 2.50 TTC displays as -2.50.
			priceValue.setText(remise.getMontantTTC().negate().toPlainString());
			hide = false;
		} else {
			priceValue.setVisibility(View.GONE);
		}
		if(typeOfRemise.isDisplayPourcent()){
			// Combines the current label text (the layout's text if the label was not set) with
			// the displayable value; showing the percentage keeps the view visible even when hide
			// is still true.
			textValue.setText(CommonsCore.getResourceString(activity, R.string.text_space_negate_text, textValue.getText().toString(), remise.getDisplayableValue()));
		} else if(hide){
			vuePromos.setVisibility(View.GONE);
		}

		return vuePromos;
	}

}
