/*
 * Base types for the action rows shown for a client. Each Option is a white OptionLine.Click row
 * drawn with the client option layout, with a lock icon shown when isAllowed returns false. The
 * three nested subclasses fix the label, the logged element and the description name for editing
 * the record, opening orders and opening the purchase history. They stay abstract, so callers
 * still supply the action.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.core.logger.Log_User;

public class ClientOptionsManager {

    public static abstract class Option extends OptionLine.Click {
        public Option(int name, Log_User.Element elem, String actionName) {
            super(android.R.color.white, name, elem, actionName);
        }

        @Override
        protected View generateView(Activity activity, ViewGroup parent) {
            View row = super.generateView(activity, parent);

            // The lock view is only made visible here and never hidden again, which is consistent
            // with each row being freshly generated from the parent layout.
            if(!isAllowed()) {
                View locked = row.findViewById(R.id.option_locked);
                locked.setVisibility(View.VISIBLE);
            }

            return row;
        }

        /**
         * Declared final so every client option uses the same row layout, which must contain the
         * option_locked view.
         */
        @Override
        protected final int getClickResLayoutId() {
            return R.layout.layout_option_client;
        }
    }

    public static abstract class OptionModifierFiche extends Option {
        public OptionModifierFiche(String actionName) {
            super(R.string.modifier_la_fiche_all_caps, Log_User.Element.ANNUAIRE_OPEN_COMMANDES_CLIENT, actionName);
        }

        @Override
        public String getDescriptionName() {
            return "modifier";
        }
    }

    public static abstract class OptionOpenCommandes extends Option {
        public OptionOpenCommandes(String actionName) {
            super(R.string.commandes_all_caps, Log_User.Element.ANNUAIRE_OPEN_COMMANDES_CLIENT, actionName);
        }

        @Override
        public String getDescriptionName() {
            return "commande";
        }
    }

    public static abstract class OptionOpenHistorique extends Option {
        public OptionOpenHistorique(String actionName) {
            super(R.string.achats_all_caps, Log_User.Element.ANNUAIRE_OPEN_HISTORIQUE_CLIENT, actionName);
        }

        @Override
        public String getDescriptionName() {
            return "historique";
        }
    }

}
