/*
 * Keeps at most one text view of a given list selected.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

public class TextViewSelectableGroup extends LinearLayout {

    private List<TextViewSelectable> selectables;

    public TextViewSelectableGroup(Context context, List<TextViewSelectable> textViewSelectables) {
        super(context);
        selectables = textViewSelectables;
    }

    /**
     * Selects the matching view and unselects every other one. Matching is by identity, so a view
     * that is not in the list leaves all of them unselected. The list is the caller's own object,
     * not a copy, and its views are not added as children here.
     */
    public void setSelected(TextViewSelectable textViewSelectable){
        for (TextViewSelectable selectable : selectables) {
            if(selectable == textViewSelectable){
                selectable.setSelected();
            }else {
                selectable.unselect();
            }
        }
    }

}
