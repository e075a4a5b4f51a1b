/*
 * A stepper with an added label that shows the maximum through the slash_value string, kept up to
 * date by setMax. Tapping the label focuses the number field and opens the keyboard.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;

public class LessOrMoreTotalLayout extends LessOrMoreCaseNew {

	private TextView txtQteMax;

	public LessOrMoreTotalLayout(Context context) {
		super(context);
	}

	public LessOrMoreTotalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override protected void initView(int resLayout) {
		super.initView(resLayout);
		// The label is looked up in the inflated layout, so the layout used must contain
		// qte_total.
		txtQteMax = view.findViewById(R.id.qte_total);
		txtQteMax.setText(CommonsCore.getResourceString(getContext(), R.string.slash_value, max));
		txtQteMax.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				nb.requestFocus();
				KeyboardUtils.showKeyboard(getContext(), nb);
			}
		});
	}

	@Override
	public void setMax(int max) {
		super.setMax(max);
		txtQteMax.setText(CommonsCore.getResourceString(getContext(), R.string.slash_value, max));
	}
}
