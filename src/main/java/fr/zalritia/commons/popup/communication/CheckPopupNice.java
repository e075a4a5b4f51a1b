/*
 * Shows a dialog with one labelled checkbox per Checkable and, on validation, splits the items
 * into checked and unchecked lists for a listener. Items must be added before createAlertDialog
 * runs, because that method builds one row per item at that moment. createAlertDialog also shows
 * the dialog through DialogUtils.createAlertAndShow and stores it in the inherited alertDialog
 * field that dismiss uses. The cross button follows the inherited cancellable flag and close
 * listener.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CheckPopupNice extends IPopup {

	/**
	 * Order matters here: at validation, the row at index i in the container is matched back to
	 * checkables.get(i).
	 */
	private List<Checkable> checkables = new ArrayList<>();
	private String message;
	private OnPopupValidatedListener onPopupValidated;

	public void setOnValidateListener(OnPopupValidatedListener onPopupValidated) {
		this.onPopupValidated = onPopupValidated;
	}

	public CheckPopupNice(String message) {
		super();
		this.message = message;
	}

	/**
	 * Duplicates are kept, and each one gets its own row.
	 */
	public void addCheckableItem(Checkable... item) {
		checkables.addAll(Arrays.asList(item));
	}

	public void addCheckableItem(List<Checkable> item) {
		checkables.addAll(item);
	}

	@Override
	public AlertDialog createAlertDialog(Context context) {
		LayoutInflater inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		LinearLayout popup_communication = ((LinearLayout) inflater
				.inflate(R.layout.popup_check_selectable_nice, null, false));
		View croix = popup_communication.findViewById(R.id.cross);
		// When the popup is not cancellable the cross is hidden, and the validate button is the
		// only way out the layout offers.
		if(cancellable) {
			croix.setContentDescription("check_popup_type_fermer");
			croix.setOnClickListener(v -> {
				if(onCloseListener != null)
					onCloseListener.run();
				dismiss();
			});
		} else {
			croix.setVisibility(View.GONE);
		}
		TextView msg = (TextView) popup_communication.findViewById(R.id.popup_title);
		// A null or blank message leaves the title the layout already has.
		if(StringUtils.isNotBlank(this.message)){
			msg.setText(this.message);
		}

		final LinearLayout selectable_container = popup_communication.findViewById(R.id.selectable_container_nice);
		for(Checkable item : checkables){
			selectable_container.addView(addCheckableLine(context, item));
		}

		View validate = popup_communication.findViewById(R.id.validate);
		// Validation reads the live checkbox states; Checkable.isChecked only sets the starting
		// state. Example: with three items and only the second ticked, choiceDone is [item2] and
		// the disabled list is [item1, item3]. A row without a checkbox goes to the unchecked
		// list.
		validate.setOnClickListener(view1 -> {
				if (onPopupValidated != null) {
					List<Checkable> choiceDone = new ArrayList<>();
					List<Checkable> cheeckablesDisabled = new ArrayList<>();
					for (int i = 0; i < selectable_container.getChildCount(); i++) {
						View child = selectable_container.getChildAt(i);
						CustomCheckbox selectable = getCheckBoxIn(child);
						if (selectable != null && selectable.isChecked()) {
							choiceDone.add(checkables.get(i));
						} else {
							cheeckablesDisabled.add(checkables.get(i));
						}
					}
					onPopupValidated.onChoiceDone(choiceDone, cheeckablesDisabled);
				}
				// The dialog closes on validate even when no listener is set.
				alertDialog.dismiss();
		});

		alertDialog = DialogUtils.createAlertAndShow(context, popup_communication, false, false);
		return alertDialog;
	}


	/**
	 * Builds a horizontal row holding one CustomCheckbox, whose label and starting state come from
	 * the Checkable, with 5-pixel margins above and below.
	 */
	private static View addCheckableLine(Context context, Checkable check) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 5, 0, 5);

		LinearLayout line = new LinearLayout(context);
		line.setOrientation(LinearLayout.HORIZONTAL);
		line.setLayoutParams(params);
		line.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

		CustomCheckbox checkbox = new CustomCheckbox(context);
		checkbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		checkbox.setText(check.getLibelle());
		checkbox.setChecked(check.isChecked());
		// This replaces the layout params set two lines earlier.
		checkbox.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
		line.addView(checkbox);

		return line;
	}

	/**
	 * Searches depth-first and returns the first CustomCheckbox among the view's descendants, not
	 * the view itself. It returns null when the view is not a ViewGroup or holds no checkbox.
	 */
	private static CustomCheckbox getCheckBoxIn(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				if (child instanceof CustomCheckbox) {
					return (CustomCheckbox) child;
				} else {
					CustomCheckbox checkboxIn = getCheckBoxIn(child);
					if (checkboxIn != null)
						return checkboxIn;
				}
			}
		}
		return null;
	}

	/**
	 * Value holder pairing a label, a starting checked state and any payload, which get() returns.
	 * The no-argument constructor leaves the label null and the item unchecked.
	 */
	public static class Checkable {
		private String libelle;
		private boolean isChecked;
		private Object object;

		public Checkable(){}

		public Checkable(String libelle, boolean isChecked, Object object) {
			this.libelle = libelle;
			this.isChecked = isChecked;
			this.object = object;
		}

		public String getLibelle()
		{
			return this.libelle;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public Object get() {
			return object;
		}
	}

	/**
	 * The listener receives the checked items first and the unchecked ones second, each list in
	 * display order.
	 */
	public interface OnPopupValidatedListener {
		void onChoiceDone(List<Checkable> checkables, List<Checkable> cheeckablesDisabled);
	}

}
