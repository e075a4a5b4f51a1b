/*
 * Inflates the shared currency-input layout into itself and adds no behaviour, leaving its child
 * views as the layout defines them.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;

public class InputRemise extends LinearLayout {

	public InputRemise(Context context, AttributeSet attrs){
		super(context, attrs);

		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater i = (LayoutInflater) context.getSystemService(inflater);
		i.inflate(R.layout.input_devise_lockable, this, true);

	}
}
