/*
 * Shows a modal dialog with a title, an optional message and a Spinner over a list of items, and
 * reports validation or closing through listeners. The setters only store values that show reads
 * when it builds a new AlertDialog. For that reason they must be called before show, while
 * getSelectedItem and getSelectedItemPosition are only valid after it. Subclasses can use the
 * protected fields, override addAdditionalContent to fill an extra container, and override close
 * to change how the dialog ends.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.core.CommonsCore;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SpinnerPopupNice<T> {

	protected View cross;
	protected AlertDialog alertDialog;
	protected Spinner spinner;
	protected List<T> elements;
	private Context context;
	protected String title;
	private String prompt;
	private String message;

	protected LMBAdvancedSpinnerAdapter spinnerAdapter;
	/**
	 * The no-op default listeners let the click handlers call them without null checks; passing
	 * null to the setters would break that.
	 */
	protected OnSpinnerPopupValidatedListener onValidateListener = new OnSpinnerPopupValidatedListener() {
		@Override
		public void onValidated() {

		}
	};
	private OnSpinnerPopupCloseListener onCloseListener = new OnSpinnerPopupCloseListener() {
		@Override
		public void onClose() {

		}
	};

	private boolean cancellable = true;
	/**
	 * Applied in show only when greater than zero, so position 0 leaves the spinner's default
	 * selection.
	 */
	private int index;
	protected LinearLayout additionalContent;
	private Button validate;
	private String btnText;

	/**
	 * In show, a blank title keeps the layout's own title text and a blank message hides the
	 * message view. A blank btnText keeps the button's default label, and a blank prompt builds
	 * the adapter without a prompt.
	 */
	public SpinnerPopupNice(Context context, String title, List<T> items, String prompt, String btnText, String message) {
		this.context = context;
		this.prompt = prompt;
		this.elements = items;
		this.btnText = btnText;
		this.title = title;
		this.message = message;
	}

	public void setOnCloseListener(OnSpinnerPopupCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	public void setOnValidateListener(OnSpinnerPopupValidatedListener onValidateListener) {
		this.onValidateListener = onValidateListener;
	}

	public SpinnerPopupNice(Context context, String title, List<T> elements) {
		// Chains to the other constructors with empty button text and an empty message.
		this(context, title, elements, null, "");
	}

	public SpinnerPopupNice(Context context, String title, List<T> elements, String prompt) {
		this(context, title, elements, prompt, "");
	}

	public SpinnerPopupNice(Context context, String title, List<T> elements, String prompt, String btnText) {
		this(context, title, elements, prompt, btnText, "");
	}

	/**
	 * validate is only assigned during show, so calling this or showValidationButton earlier
	 * throws NullPointerException. INVISIBLE keeps the button's space in the layout.
	 */
	public void hideValidationButton() {
		validate.setVisibility(View.INVISIBLE);
	}

	public void showValidationButton() {
		validate.setVisibility(View.VISIBLE);
	}

	public void show() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(CommonsCore.isTabMode() ? R.layout.spinner_popup_nice : R.layout.p_spinner_popup_nice, null, false);

		// A new dialog is built on every call, so calling show twice creates two independent
		// dialogs and close only reaches the latest one.
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setView(layout, 0, 0, 0, 0);
		cross = layout.findViewById(R.id.cross);
		TextView txt_entete_produit = layout.findViewById(R.id.popup_title);
		TextView popup_msg = layout.findViewById(R.id.popup_msg);
		if (StringUtils.isNotBlank(title)) {
			txt_entete_produit.setText(title);
		}
		if (StringUtils.isNotBlank(message)) {
			popup_msg.setText(message);
		}else{
			popup_msg.setVisibility(View.GONE);
		}
		validate = (Button) Appium.findView(layout, R.id.button, Appium.AppiumId.CONFIG_CATALOGUE_BTN_VALIDER);
		spinner = layout.findViewById(R.id.spinner);

		if (StringUtils.isNotBlank(prompt)) {
			spinnerAdapter = new LMBAdvancedSpinnerAdapter<T>(prompt, elements);

		} else {
			spinnerAdapter = new LMBAdvancedSpinnerAdapter<T>(elements);
		}

		spinner.setAdapter(spinnerAdapter);

		if (index > 0) {
			spinner.setSelection(index);
		}

		if (StringUtils.isNotBlank(btnText)) {
			validate.setText(btnText);
		}

		if (cancellable) {
			cross.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCloseListener.onClose();
					close();
				}
			});
		} else {
			cross.setVisibility(View.GONE);
		}


		// The listener runs before the dialog closes, so it can still read the spinner's
		// selection.
		validate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onValidateListener.onValidated();
				close();
			}
		});

		additionalContent = layout.findViewById(R.id.additional_content);
		// Called after additionalContent is looked up and before the dialog is shown, so subclass
		// content is present on first display.
		addAdditionalContent();

		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	protected void close() {
		alertDialog.dismiss();
	}

	public void setSelection(int i) {
		this.index = i;
	}

	public void setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}

	/**
	 * Unchecked cast of the spinner's current item, valid only after show has set the spinner.
	 */
	public T getSelectedItem() {
		return (T) spinner.getSelectedItem();
	}

	public int getSelectedItemPosition() {
		return spinner.getSelectedItemPosition();
	}

	protected void addAdditionalContent() {

	}

	public interface OnSpinnerPopupValidatedListener {
		void onValidated();
	}

	public interface OnSpinnerPopupCloseListener {
		void onClose();
	}


}
