/*
 * Adapter that shows any list of objects in a Spinner as one text label per row, using toString
 * unless a subclass overrides the text methods. The caller builds it with an inflater, the spinner
 * and the list, then calls build, which styles the spinner and attaches this adapter. The spinner
 * then pulls its count, items and views from here. Each row view is inflated fresh, its label
 * filled, and the shared Config gravity applied. setItems swaps the list and notifies the
 * observers that the spinner registered.
 */
package fr.zalritia.commons.graphics.spinners;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;

import java.util.List;

public class SimpleSpinnerAdapter implements SpinnerAdapter {

	protected LayoutInflater inflater;

	protected Spinner spinner;

	/**
	 * These initialisers run when the adapter is built, so phone or tablet layouts and backgrounds
	 * are chosen then, from CommonsCore.isTabMode.
	 */
	protected int baseLayoutID = CommonsCore.isTabMode() ? R.layout.simple_spinner_base : R.layout.simple_spinner_base_phone;
	protected int baseTextID = R.id.spinner_base_text;
	protected int dropdownLayoutID = R.layout.simple_spinner_dropdown;
	protected int dropdownTextID = R.id.spinner_base_text;

	protected int popupBackgroundID = CommonsCore.isTabMode() ? R.drawable.dr_transparent_contour_rounded_grey_10_background_white : R.drawable.dr_transparent_contour_rounded_grey_5_background_white;

	protected List items = null;

	private Config config = new Config();

	private final DataSetObservable dataSetObservable = new DataSetObservable();

	public SimpleSpinnerAdapter(LayoutInflater inflater, Spinner spinner, List items){
		this.inflater = inflater;
		this.spinner = spinner;
		this.items = items;
	}

	/**
	 * Registered observers, such as the spinner, are told when the items change, so the new list
	 * shows without calling build again.
	 */
	public void setItems(List items) {
		this.items = items;
		dataSetObservable.notifyChanged();
	}

	/**
	 * No observers are notified, so the new gravity shows only on views created after this call.
	 */
	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * Popup background setters must run before this, since the background is read only here;
	 * layout id setters can run later and affect the next views created.
	 */
	public void build(){
		this.spinner.setPopupBackgroundResource(popupBackgroundID);
		this.spinner.setBackgroundResource(R.color.transparent);
		this.spinner.setAdapter(this);
	}

	protected Context getContext(){
		return spinner.getContext();
	}

	public void setBaseLayoutID(int baseLayoutID) {
		this.baseLayoutID = baseLayoutID;
	}

	public void setPopupBackgroundID(int popupBackgroundID) {
		this.popupBackgroundID = popupBackgroundID;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	/**
	 * items must be non-null before the spinner asks for anything, as count, item and isEmpty all
	 * read it directly.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Ids are simply the positions, e.g. the item at position 3 has id 3.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * convertView is not reused: every call inflates a new base view, looks up its label and fills
	 * it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder holder;
		view = inflater.inflate(baseLayoutID, parent, false);
		holder = new HolderView(view);
		Object o = items.get(position);
		holder.label.setText(getTextBaseView(o));
		config.apply(holder);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder holder;
		view = inflater.inflate(dropdownLayoutID, parent, false);
		// Each drop-down row takes the spinner's current height, so rows are as tall as the closed
		// spinner.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.spinner.getHeight()));
		holder = new HolderDropDown(view);
		Object o = items.get(position);
		holder.label.setText(getTextDropDownView(o));
		config.apply(holder);
		return view;
	}

	protected String getTextBaseView(Object o){
		return o.toString();
	}

	/**
	 * By default the drop-down shows the same text as the closed spinner; override either method
	 * to tell them apart.
	 */
	protected String getTextDropDownView(Object o){
		return getTextBaseView(o);
	}
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	private abstract class Holder{
		protected TextView label;
	}

	private class HolderView extends Holder{
		private HolderView(View v){
			super();
			this.label = v.findViewById(baseTextID);
		}
	}

	private class HolderDropDown extends Holder{
		private HolderDropDown(View v){
			super();
			this.label = v.findViewById(dropdownTextID);
		}
	}

	public interface SpinnerItem{

	}

	/**
	 * One instance is shared by every row this adapter creates.
	 */
	public static class Config{
		public int labelGravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;

		private void apply(Holder holder) {
			holder.label.setGravity(this.labelGravity);
		}
	}

	/**
	 * Listener that passes on only the selected position to subclasses; onNothingSelected does
	 * nothing.
	 */
	public abstract static class SimpleSelectedItemSelected implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			onItemSelected(position);
		}

		protected abstract void onItemSelected(int position);

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
