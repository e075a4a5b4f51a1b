/*
 * Lists brand filters, each with a checkbox and an uppercase label. A tap on the row or on the
 * checkbox updates the brand's selected flag and notifies the listener. Rows are recycled through
 * a tag holder, so the click listeners are re-bound on every getView with the current position.
 * Each row also gets a test id made of the brand label plus an _on or _off suffix that tracks the
 * checked state.
 */
package fr.zalritia.commons.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.BigCheckbox;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;

import java.util.List;

/**
 * Adapter des marques dans les filtres article.
 */
public class MarqueFiltreAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<LMBConstructeur> lstMarques;
	/**
	 * A no-op listener by default; the constructor replaces it with the one supplied.
	 */
	private OnMarqueFiltreChecked onCheckedListener = new OnMarqueFiltreChecked() {
		@Override
		public void onChecked(boolean checked, LMBConstructeur marque) {

		}
	};

	public MarqueFiltreAdapter(Context context, List<LMBConstructeur> lstMarque, OnMarqueFiltreChecked listener) {
		this.context=context;
		this.inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lstMarques = lstMarque;
		this.onCheckedListener = listener;
	}

	@Override
	public int getCount() {
		return lstMarques.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MarqueHolder holder;
		View vi = convertView;
		// A recycled view without a holder tag is treated like a missing one and inflated anew.
		if ((vi == null) || (vi.getTag() == null)) {
			vi = this.inflater.inflate(R.layout.marque_filtre_adapter, parent, false);
			holder= new MarqueHolder();
			holder.view = vi;
			holder.chk = (BigCheckbox)vi.findViewById(R.id.marque_check);
			holder.lib = (TextView)vi.findViewById(R.id.marque_libelle);
			vi.setTag(holder);
		}
		else {
			holder = (MarqueHolder)vi.getTag();
		}
		holder.chk.setChecked(lstMarques.get(position).isSelected());
		holder.lib.setText(lstMarques.get(position).getLibelle().toUpperCase());

		holder.chk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled itself when this runs, so its current state is
				// the new value.
				boolean b = holder.chk.isChecked();
				Log_User.logClick(Log_User.Element.CATALOGUE_TOGGLE_BRAND, holder.lib.getText(), b);
				Appium.setId(holder.view, Appium.AppiumId.CATALOGUE_FILTRE_ITEM, lstMarques.get(position).getLibelle()+ ((b) ? "_on" : "_off"));
				onFiltreChecked(position, b);
			}
		});
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the row does not reach the checkbox, so the new value is the inverse,
				// set here by hand.
				boolean b = !holder.chk.isChecked();
				Log_User.logClick(Log_User.Element.CATALOGUE_TOGGLE_BRAND, holder.lib.getText(), b);
				holder.chk.setChecked(b);
				Appium.setId(holder.view, Appium.AppiumId.CATALOGUE_FILTRE_ITEM, lstMarques.get(position).getLibelle()+ ((b) ? "_on" : "_off"));
				onFiltreChecked(position, b);
			}
		});

		// The id uses the raw label, not the uppercased text; a brand labelled X that is checked
		// gets X_on.
		Appium.setId(vi, Appium.AppiumId.CATALOGUE_FILTRE_ITEM, lstMarques.get(position).getLibelle()+ ((holder.chk.isChecked()) ? "_on" : "_off"));
		return vi;
	}

	/**
	 * Writes the state back to the model first, so the next bind of this row shows it, then
	 * informs the listener.
	 */
	private void onFiltreChecked(int pos, boolean checked){
		lstMarques.get(pos).setSelected(checked);
		onCheckedListener.onChecked(checked, lstMarques.get(pos));
	}

	private class MarqueHolder {
		View view;
		BigCheckbox chk;
		TextView lib;
	}

	public interface OnMarqueFiltreChecked {
		void onChecked(boolean checked, LMBConstructeur marque);
	}

}
