/*
 * Shows the discount-entry screen with no footer or menu and with a discount icon in the header.
 * If the intent carries LINE_IDS, the discount applies to those basket lines; otherwise it applies
 * to the whole document. The seller passed in the "superviseur" extra is used when present, else
 * the current seller. Both layouts close the activity through the callback they are given.
 */
package fr.zalritia.commons.activities.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.composantView.AddRemiseLayout;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

public class PhoneAddRemiseActivity extends LMBPhoneActivity {

	/**
	 * Contient un tableau d'ids de lignes.
	 * Tableau d'entier de type (ArrayList)
	 */
	public static final String LINE_IDS = "line_ids";
	private AddRemiseLayout remiseLayout;

	@Override
	protected String getActivityTitle() {
		return getActivity().getResources().getString(R.string.remise_available);
	}

	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
		hideFooter();
		hideMenu();
		hideTxtBack();
		setHeaderOnBackArrow();
		setHeaderRightTheme(IMAGE_RIGHT_HEADER_THEME.REMISE, true);
		updateImgRightHeight(30, 45);

		LMBVendeur requestingVendeur = getIntent().getParcelableExtra("superviseur");

		if (getIntent().hasExtra(LINE_IDS)) {
			// The ids arrive as Integers and are widened to Long one by one, keeping their order.
			List<Integer> intIds = getIntent().getIntegerArrayListExtra(LINE_IDS);
			List<Long> ids = new ArrayList<>();
			for (Integer id : intIds) {
				ids.add(GetterUtil.getLong(id));
			}

			remiseLayout = new AddRemiseLayout.AddRemiseOnLines(getActivity(), ids, requestingVendeur == null ? VendeurHolder.getCurrentVendeur() : requestingVendeur, () -> PhoneAddRemiseActivity.this.finish());
		} else {
			remiseLayout = new AddRemiseLayout.AddRemiseGlobaleLayout(getActivity(), requestingVendeur == null ? VendeurHolder.getCurrentVendeur() : requestingVendeur, () -> PhoneAddRemiseActivity.this.finish());
		}
		return remiseLayout.generateView(parent);
	}
}
