/*
 * Row holder for an element that can hold children. On top of the label and edit views found by
 * its parent, it looks up a nested child container, add and remove buttons and a type label once,
 * when the row view is built.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;

public class CaracHolder extends ElementListHolder {
    public LinearLayout childList;
    public View ajouter;
    public View remove;
    public TextView caracType;

    public CaracHolder(View itemView) {
        super(itemView);

        childList = itemView.findViewById(R.id.child_list_container);
        ajouter = itemView.findViewById(R.id.bouton_add);
        remove = itemView.findViewById(R.id.bouton_remove);
        caracType = itemView.findViewById(R.id.element_line_type);
    }
}
