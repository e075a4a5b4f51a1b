/*
 * Base RecyclerView row holder that finds the label and edit views once per row. Subclasses call
 * this constructor, then look up their own views. It takes part in drag handling through the
 * touch-helper select and clear callbacks, which do nothing here.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperViewHolder;

public class ElementListHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public TextView tvLib;
    public View tvEdt;


    public ElementListHolder(View itemView) {
        super(itemView);

        tvLib = (TextView) itemView.findViewById(R.id.element_line_lib);
        tvEdt = (View) itemView.findViewById(R.id.element_line_edit);
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }
}
