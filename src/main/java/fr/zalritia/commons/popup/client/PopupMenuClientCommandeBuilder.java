/*
 * Builds an Android popup menu for one client order, anchored to a view and styled through a theme
 * wrapper, and turns the chosen entry into an action on a view model. The constructor inflates the
 * menu. Callers then attach either the default click listener or their own, optionally a dismiss
 * listener, and finally call show. PopupMenu keeps a single click listener, so whichever listener
 * setter runs last is the one used.
 */
package fr.zalritia.commons.popup.client;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import fr.zalritia.commons.R;
import fr.zalritia.core.GL.CCM.CCMActionsType;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;

public class PopupMenuClientCommandeBuilder {
    private final Activity activity;
    private final PopupMenu popupMenu;
    private final PopupClientCommandeViewModel viewModel;
    private final Runnable onSuccess;

    public PopupMenuClientCommandeBuilder(Activity activity, View anchor, GLClientCommande glClientCommande, Runnable onSuccess) {
        this.activity = activity;
        viewModel = new PopupClientCommandeViewModel(glClientCommande);
        this.onSuccess = onSuccess;
        // Wrapping the activity makes the popup use MenuPopupStyle rather than the activity's own
        // theme.
        Context wrapper = new ContextThemeWrapper(activity, R.style.MenuPopupStyle);
        popupMenu = new PopupMenu(wrapper, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_options_commandes_client,popupMenu.getMenu());
    }

    public void setDefaultOnMenuItemClickListener(){
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each of the three menu ids maps to its own CCMActionsType, passed to the view
                // model with the activity and the success callback; any other id does nothing.
                if (item.getItemId() == R.id.menu_encaisser_acompte) {
                    viewModel.action(activity, CCMActionsType.CCMPA, onSuccess);
                }
                else if (item.getItemId() == R.id.menu_rendre_acompte) {
                    viewModel.action(activity, CCMActionsType.CCMRA, onSuccess);
                }
                else if(item.getItemId() == R.id.menu_rembourser_commande) {
                    viewModel.action(activity, CCMActionsType.CCMRC, onSuccess);
                }
                // True is returned for every item, unmatched ids included, so each click counts as
                // handled.
                return true;
            }
        });
    }

    /**
     * Replaces the default listener if it was set before this call.
     */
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
