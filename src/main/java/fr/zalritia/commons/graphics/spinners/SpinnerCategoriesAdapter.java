/*
 * Drop-down adapter for article categories that indents each category by its depth. It builds on
 * the row from LMBAdvancedSpinnerAdapter and keeps its own reference to the same list so it can
 * read each row's depth.
 */
package fr.zalritia.commons.graphics.spinners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

import java.util.List;

public class SpinnerCategoriesAdapter extends LMBAdvancedSpinnerAdapter{

	private List<LMBCategArticle> lstCategArticles;

    public SpinnerCategoriesAdapter(List<LMBCategArticle> items) {
        super(items);
		this.lstCategArticles = items;
    }

	public SpinnerCategoriesAdapter(String mainTitle, List<LMBCategArticle> items) {
		super(mainTitle, items);
		this.lstCategArticles = items;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The cast needs the parent's drop-down root to be a LinearLayout.
		LinearLayout view = (LinearLayout) super.getDropDownView(position, convertView, parent);
		// Position 0 is left as the parent built it, so drop-down position p shows list element p
		// - 1.
		if(position > 0) {
			TextView tv_categName = (TextView) view.findViewById(getDropDownLayoutTextViewId());
			LMBCategArticle categArticle = lstCategArticles.get(position - 1);
			if (categArticle.getProfondeur() > 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// The left margin is 20 pixels per level, e.g. depth 2 gives 40 and depth 0 keeps
				// the layout's own margin.
				params.setMargins(categArticle.getProfondeur() * 20, 0, 0, 0);
				tv_categName.setLayoutParams(params);
			}
		}
		return view;
	}
}
