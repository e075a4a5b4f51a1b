/*
 * Spinner adapter for a list of strings, with one layout for the closed spinner and another for
 * drop-down rows. Both view methods reuse a passed-in view when it carries a holder in its tag.
 * Otherwise they inflate the layout, find its text view and store a new holder in the tag.
 * getPosition lets callers find a string's index, e.g. to select it.
 */
package fr.zalritia.commons.graphics.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import fr.zalritia.commons.R;

import java.util.List;

public class SpinnerCreneauxAdapter extends BaseAdapter implements SpinnerAdapter {
	private Context context;
	private List<String> list;

	public SpinnerCreneauxAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int i) {
		return list.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * Returns the first index whose element equals item, so with duplicates the earliest wins, and
	 * -1 when no element matches.
	 */
	public int getPosition(String item){
		for(int i=0;i<list.size();i++){
			if(list.get(i).equals(item)){
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CreneauxHolder holder;

		// A view with no tag has no holder yet, so it is treated like no view and a new one is
		// inflated.
		if (convertView != null && convertView.getTag() != null) {
			holder = (CreneauxHolder) convertView.getTag();
		}
		else {
			convertView = LayoutInflater.from(context).inflate(R.layout.spinner_creneau_view, null);
			holder = new CreneauxHolder();
			holder.txtCreneau = (TextView) convertView.findViewById(R.id.txt_creneau);

			convertView.setTag(holder);
		}

		holder.txtCreneau.setText(getItem(position).toString());

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		CreneauxHolder holder;

		// Same reuse rule as getView, with the drop-down layout and its txt_dropdown text view.
		if (convertView != null && convertView.getTag() != null) {
			holder = (CreneauxHolder) convertView.getTag();
		}
		else {
			convertView = LayoutInflater.from(context).inflate(R.layout.spinner_creneau_item, null);
			holder = new CreneauxHolder();
			holder.txtCreneau = (TextView) convertView.findViewById(R.id.txt_dropdown);

			convertView.setTag(holder);
		}

		holder.txtCreneau.setText(getItem(position).toString());

		return convertView;
	}

	/**
	 * Caches the text view lookup so reused rows skip findViewById.
	 */
	private class CreneauxHolder{
		TextView txtCreneau;
	}
}
