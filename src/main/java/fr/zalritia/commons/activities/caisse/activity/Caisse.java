/*
 * Opens the cash-register page and provides a base that, when its content is built, picks a
 * closing screen if the terminal is open and an opening screen otherwise. Back presses, resume and
 * pause are then forwarded to that chosen screen. getContentLayout must run before onBackPressed,
 * onResume or onPause, because those use the screen it stores. Subclasses supply the hosting
 * activity through getParentActivity.
 */
package fr.zalritia.commons.activities.caisse.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.caisse.FermetureDeCaisseScreen;
import fr.zalritia.commons.activities.caisse.OuvertureDeCaisseScreen;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;

public class Caisse {

    public static void open(Context context) {

        Log_Dev.caisse.i(Caisse.class, "open", "Ouverture de la page de caisse");
        // The activity class comes from ActivityBridge, so which concrete activity opens is
        // decided there and not here.
        Intent intent = new Intent(context, ActivityBridge.getInstance().getCaisseActivity());
        context.startActivity(intent);
    }

    public static abstract class CaisseActivity {

        private MultiScreenActivity activity;
        OnChangeScreenBackButtonListener onChangeScreenBackButtonListener;

        public CaisseActivity(OnChangeScreenBackButtonListener onChangeScreenBackButtonListener) {
            this.onChangeScreenBackButtonListener = onChangeScreenBackButtonListener;
        }

        public String getPageTitle() {
            // The closing title id is chosen while the terminal is open and the opening title id
            // otherwise, mirroring the screen choice in getContentLayout.
            return String.valueOf(TerminalCaisseHolder.getInstance().isTerminalOpen() ? R.string.fermeture_terminal_caisse : R.string.header_menu_ouvrir_terminal);
        }

        public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
            // The screen is rebuilt on every call and replaces the stored one, so it follows the
            // terminal state at the moment the layout is created.
            if(TerminalCaisseHolder.getInstance().isTerminalOpen()){
                activity = new FermetureDeCaisseScreen(getParentActivity(), VendeurHolder.getCurrentVendeur(), onChangeScreenBackButtonListener);

            }else{
                activity = new OuvertureDeCaisseScreen(getParentActivity(), VendeurHolder.getCurrentVendeur(), onChangeScreenBackButtonListener);
            }
            return activity.getContentLayout(inflater, container);
        }

        public void onBackPressed(){
            Log_User.logClick(Log_User.Element.CAISSE_CLICK_RETOUR);
            // A back press the screen does not consume goes to the parent activity while a current
            // screen exists; otherwise the parent activity is finished.
            if(!activity.onBackPressed()){
                if (activity.getCurrentScreen() != null) {
                    getParentActivity().onBackPressed();
                } else {
                    getParentActivity().finish();
                }
            }
        }

        public void onResume() {
            activity.onResume();
        }

        public void onPause() {
            activity.onPause();
        }

        public abstract RCFragmentActivity getParentActivity();

        /**
         * Screens call this to tell the host whether its back button should be visible.
         */
        public interface OnChangeScreenBackButtonListener {
            void onChangeScreenBackButton(boolean isVisible);
        }

    }
}
