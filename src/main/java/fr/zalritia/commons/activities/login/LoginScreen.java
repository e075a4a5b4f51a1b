/*
 * Login component that, once a seller is logged in, finishes the current activity and opens Caisse
 * or Panier; seller selection and search mode do nothing here.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.caisse.activity.Caisse;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.LMBVendeur;

public abstract class LoginScreen extends LoginComponent {
    public LoginScreen(Activity activity, ViewGroup view, boolean isAdminMode) {
        super(activity, view, isAdminMode);
    }

    @Override
    protected void onVendeurSelected(final LMBVendeur vendeur){

    }

    @Override
    protected void onVendeurLogged() {
        activity.finish();
        // Caisse opens only when the terminal is not open, the caisse is not shared and a tiroir
        // exists; any other case opens Panier.
        if (!TerminalCaisseHolder.getInstance().isTerminalOpen() && !TerminalCaisseHolder.getInstance().isCaissePartage() && TerminalCaisseHolder.getInstance().hasTiroir()) {
            Caisse.open(activity);
        } else {
            Panier.open(activity);
        }
    }

    @Override
    protected void displaySearchMode() {

    }

}
