/*
 * Builds a themed popup menu for a single quote, anchored to a view. Its default action stores the
 * quote as the current document in the DocHolder singleton and then runs the consult callback.
 * Callers pick a listener, optionally add a dismiss listener, then call show.
 */
package fr.zalritia.commons.popup.client;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import fr.zalritia.commons.R;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBDevis;

public class PopupMenuDevisBuilder {
    private final Activity activity;
    private final PopupMenu popupMenu;
    private final LMBDevis devis;
    private final Runnable onConsulter;

    public PopupMenuDevisBuilder(Activity activity, View anchor, LMBDevis devis, Runnable onConsulter) {
        this.activity = activity;
        this.devis = devis;
        this.onConsulter = onConsulter;
        Context wrapper = new ContextThemeWrapper(activity, R.style.MenuPopupStyle);
        popupMenu = new PopupMenu(wrapper, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_options_devis_client,popupMenu.getMenu());
    }

    public void setDefaultOnMenuItemClickListener(){
        popupMenu.setOnMenuItemClickListener(item->{
            if (item.getItemId() == R.id.menu_consulter_devis) {
                // The quote is stored before the callback runs, so it is already the current
                // document when onConsulter executes.
                DocHolder.getInstance().setCurrentDocument(devis);
                onConsulter.run();
            }
            // True is returned for every item, so a click on any other entry is also treated as
            // handled.
            return true;
        });
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener){
        popupMenu.setOnMenuItemClickListener(listener);
    }

    public void setOnDismissListener(PopupMenu.OnDismissListener listener){
        popupMenu.setOnDismissListener(listener);
    }

    public void show(){
        popupMenu.show();
    }
}
