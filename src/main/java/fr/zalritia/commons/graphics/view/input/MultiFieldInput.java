/*
 * Shows a list of values as one vertical column of CustomCheckbox views, leaving subclasses to
 * build each box, report whether a value is selected and react to a toggle. generateView rebuilds
 * the column from elements on each call and remembers each box by value in checkboxVALUEHashMap.
 * On a toggle it calls the subclass hook, then the external OnCheckChange, then the click log.
 * Styling from setBackGroundResId and the inherited padding and margin is applied to each box as
 * it is built.
 */
package fr.zalritia.commons.graphics.view.input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.HashMap;
import java.util.List;

public abstract class MultiFieldInput<TO_GET_VALUE, VALUE> extends AbstractInputField<TO_GET_VALUE> {
	public List<VALUE> elements;
	protected LinearLayout container;
	protected Context context;
	protected Drawable backGroundDrawable;
	protected HashMap<VALUE, CustomCheckbox> checkboxVALUEHashMap = new HashMap<>();

	public interface OnCheckChange {
		void onValueSelected(Object value, boolean isChecked);
	}

	/**
	 * No-op default, so the toggle handler can call it before any listener is set.
	 */
	private MultiFieldInput.OnCheckChange listener = new MultiFieldInput.OnCheckChange() {
		@Override
		public void onValueSelected(Object value, boolean isChecked) {

		}
	};

	public MultiFieldInput(Log_User.Element element, Object... params) {
		super(element, params);
	}

	/**
	 * elements must be set here or through setPossibilities before generateView, which iterates
	 * over it.
	 */
	public MultiFieldInput(List<VALUE> elements, Log_User.Element element, Object... params) {
		super(element, params);
		this.elements = elements;
	}

	public void setPossibilities(List<VALUE> elements) {
		this.elements = elements;
	}

	public void setOnCheckChange(MultiFieldInput.OnCheckChange listener) {
		this.listener = listener;
	}

	@Override
	public View generateView(LayoutInflater inflater, ViewGroup containerMaster) {
		// The context captured here is the one that setBackGroundResId and the margin conversion
		// use later.
		this.context = containerMaster.getContext();
		// The layout is created once and reused; removeAllViews clears the old boxes so that each
		// call shows only the current elements.
		if (container == null) {
			container = new LinearLayout(context);
			LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(mainParams);
		}
		container.removeAllViews();

		for (VALUE value : elements) {

			// Null entries are skipped and get no checkbox.
			if (value == null) continue;

			CustomCheckbox checkbox = generateChildView(value);
			customizeView(checkbox);

			checkbox.setText(value.toString());
			checkbox.setChecked(isSelected(value));

			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onValueSelected(value, isChecked);
					listener.onValueSelected(value, isChecked);

					if (element != null) {
						// Extra log params are forwarded only when present.
						if (params != null && params.length > 0)
							Log_User.logClick(element, value, isChecked, params);
						else
							Log_User.logClick(element, value, isChecked);
					}
				}
			});


			// Equal values share one key, so the last box built for a value replaces earlier ones.
			checkboxVALUEHashMap.put(value, checkbox);
			container.addView(checkbox);
		}
		return container;
	}

	/**
	 * Relies on the context set by generateView, and the drawable reaches checkboxes only when
	 * generateView next builds them. A colorFilterRes of -1 means no tint.
	 */
	public void setBackGroundResId(int backgroundRes, int colorFilterRes) {
		if (colorFilterRes == -1) {
			this.backGroundDrawable = ContextCompat.getDrawable(context, backgroundRes);
		} else {
			this.backGroundDrawable = RCCommons.getColoredDrawable(context, backgroundRes, colorFilterRes, true);
		}
	}

	protected abstract CustomCheckbox generateChildView(VALUE value);

	protected abstract boolean isSelected(VALUE value);

	protected abstract void onValueSelected(VALUE value, boolean isChecked);

	protected void customizeView(CustomCheckbox checkbox) {
		if (backGroundDrawable != null) {
			checkbox.setBackground(backGroundDrawable);
		}
		if (padding != null) {
			checkbox.setPadding(padding.left, padding.top, padding.right, padding.bot);
		}
		if (margin != null) {
			// Margins are given in dp and converted to pixels here, while padding is passed to
			// setPadding unconverted.
			LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mainParams.setMargins(
					DisplayUtils.convertDpToPixelInt(margin.left, context),
					DisplayUtils.convertDpToPixelInt(margin.top, context),
					DisplayUtils.convertDpToPixelInt(margin.right, context),
					DisplayUtils.convertDpToPixelInt(margin.bot, context)
			);
			checkbox.setLayoutParams(mainParams);
		}
	}
}
