/*
 * Inflates a shared layout into a clickable selector, lets subclasses set up its inner view and
 * handle clicks, and holds an integer resource id. Call init first, because it sets the context
 * and the views that later calls use.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.view.View;

import fr.zalritia.commons.R;

public abstract class ElementSelector {
    private int ressourceId = 0;
    protected Context context;
    protected View layout_2, view;

    protected View.OnClickListener onClickSelector = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickSelector();
        }
    };

    public View init(Context context){
        this.context = context;

        layout_2 = View.inflate(context, R.layout.categ_select_element, null);
        view = layout_2.findViewById(R.id.element_view);

        // Runs after the inner view is found, so subclasses can already use it.
        initSpecific();

        layout_2.setOnClickListener(onClickSelector);

        return layout_2;
    }

    public int getRessourceId(){
        return ressourceId;
    }

    protected abstract void initSpecific();

    protected abstract void onClickSelector();


    public void setRessourceId(int ressourceId) {
        this.ressourceId = ressourceId;
    }

    ElementSelector(int ressourceId){
        this.ressourceId = ressourceId;
    }

    /**
     * Throws a NullPointerException if init has not run yet.
     */
    public void setBackgroundColor(int color) {
        view.setBackgroundColor(color);
    }
}
