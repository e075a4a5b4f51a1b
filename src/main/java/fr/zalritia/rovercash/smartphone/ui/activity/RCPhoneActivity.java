/*
 * Base class for the app's phone screens that fills the side drawer menu with entries chosen from
 * the current seller's rights, enabled features and cash-terminal state. It also supplies the
 * click listeners those entries run. Each listener is a PerformedClickListener tagged with a
 * Log_User element; several jump to a page of the home screen through startAccueilAtIndex, and
 * others start another activity or open a popup. Each initDrawerMenu call builds a new list from
 * the singletons VendeurHolder, TerminalCaisseHolder, ActionAccess, Fonctionnalites and
 * ProfileHolder, so the menu reflects their state at that moment.
 */
package fr.zalritia.rovercash.smartphone.ui.activity;

import android.content.Intent;
import android.view.View;

import fr.zalritia.commons.activities.Accueil;
import fr.zalritia.commons.activities.MenuComponent;
import fr.zalritia.commons.activities.MenuComponentDivider;
import fr.zalritia.commons.activities.configuration.PCompteUserActivity;
import fr.zalritia.commons.activities.encaissement.PaymentListener;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.activities.popup.SwitchDevicePopup;
import fr.zalritia.commons.activities.retour.RetourArticle;
import fr.zalritia.commons.graphics.adapter.RCMenuAdapter;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPhoneAccueilActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.caisse.RCPhoneEtatCaisseActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.configuration_new.RCPhoneConfigurationActivity;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.activity.caisse.RCCaisseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class RCPhoneActivity extends LMBPhoneActivity {

    @Override
    protected void initAll() {
        super.initAll();
        // Every phone screen hides the tablet service-state view; findViewById must find it in the
        // layout that super.initAll set up, or this throws a NullPointerException.
        findViewById(R.id.tablet_service_state).setVisibility(View.GONE);
    }

    @Override
    protected void initDrawerMenu() {
        super.initDrawerMenu();

        LMBVendeur currentUser = VendeurHolder.getInstance().getCurrent();
        // Without a current seller the app is restarted and the method returns before any menu
        // adapter is set.
        if (currentUser == null) {
            CommonsCore.restartApp(this);
            return;
        }

        List<MenuComponent> menus = new ArrayList<>();
        // The entries come in this order: sale, optional return, clients and catalogue, cash
        // operations, history, account, configuration, system state and logout, with dividers
        // between the groups.
        menus.add(new MenuComponent(getApplicationContext(), R.string.titre_encaissement, goToPanier));
        if (Fonctionnalites.vente.retourDepuisTicket.get())
            menus.add(new MenuComponent(getApplicationContext(), R.string.retour_articles, goToRetourProduitListener));
        menus.add(new MenuComponentDivider());
        //Clients / catalogue
        if (currentUser.canAdminAnnuaireClients() || currentUser.canAdminCatalogue()) {
            if (currentUser.canAdminAnnuaireClients())
                menus.add(new MenuComponent(getApplicationContext(), R.string.clients, goToClients));
            if (currentUser.canAdminCatalogue())
                menus.add(new MenuComponent(getApplicationContext(), R.string.catalog, goToCatalogue));
            // This divider sits inside the outer rights check, so it appears only when at least
            // one of the clients or catalogue entries was added, and no empty group is left.
            menus.add(new MenuComponentDivider());
        }

        //Caisse
        if (ActionAccess.getInstance().operationsDeCaisse()) {
            // A terminal with a drawer or a shared till gets the cash-operations entry; a terminal
            // with neither gets an entry that closes the terminal instead.
            if (TerminalCaisseHolder.getInstance().hasTiroir() || TerminalCaisseHolder.getInstance().isCaissePartage()) {
                menus.add(new MenuComponent(getApplicationContext(), R.string.operations_de_caisse, operationCaisseActivity));
            } else {
                menus.add(new MenuComponent(getApplicationContext(), R.string.menu_terminal, closeTerminal));
            }
        }

        // If history is shown, a divider follows it; if not, a divider is still added when the
        // cash group above has an entry. When neither applies, no divider is added and the account
        // entry follows directly.
        if (currentUser.canAdminHistorique()) {
            menus.add(new MenuComponent(getApplicationContext(), R.string.historique, goToHistoListener));
            menus.add(new MenuComponentDivider());
        } else if (ActionAccess.getInstance().operationsDeCaisse())
            menus.add(new MenuComponentDivider());

        menus.add(new MenuComponent(getApplicationContext(), R.string.menu_compte_user, goToCompteUser));
        menus.add(new MenuComponentDivider());

        if (currentUser.canAdminConfig())
            menus.add(new MenuComponent(getApplicationContext(), R.string.menu_conf, goToConfigListener));
        menus.add(new MenuComponent(getApplicationContext(), R.string.menu_etat_systeme, onClickEtatSysteme));

        menus.add(new MenuComponentDivider());
        // In a demo profile the last entry is labelled as leaving the demo, but both labels run
        // the same goToDecoListener.
        menus.add(new MenuComponent(getApplicationContext(), ProfileHolder.isActiveProfileDemo() ? R.string.menu_leave_demo : R.string.menu_deco, goToDecoListener));

        menuView.setAdapter(new RCMenuAdapter(menus));
    }

    /**
     * Click listener for one home-screen page: if this activity already is RCPhoneAccueilActivity,
     * it switches page in place and closes the drawer; otherwise it starts the home screen with
     * the index in the index_to_start extra.
     */
    private class startAccueilAtIndex extends PerformedClickListener {

        private final int index;

        public startAccueilAtIndex(int index, Log_User.Element element) {
            super(element);
            this.index = index;
        }

        @Override
        public void performClick(View v) {
            Intent intent = new Intent(RCPhoneActivity.this, RCPhoneAccueilActivity.class);
            intent.putExtra("index_to_start", index);
            if (RCPhoneActivity.this instanceof RCPhoneAccueilActivity) {
                RCPhoneAccueilActivity.goToPage(RCPhoneActivity.this, index);
                closeMainDrawer();
            } else {
                startLMBPhoneActivity(intent);
            }
        }
    }

    /**
     * The sale entry opens home page 2, clients opens page 0 and catalogue opens page 1.
     */
    private final View.OnClickListener goToPanier =
            new startAccueilAtIndex(2, Log_User.Element.GLOBAL_MENU_CLICK_ENCAISSEMENT);

    private final View.OnClickListener goToClients =
            new startAccueilAtIndex(0, Log_User.Element.GLOBAL_MENU_CLICK_CLIENTS);

    private final View.OnClickListener goToCatalogue =
            new startAccueilAtIndex(1, Log_User.Element.GLOBAL_MENU_CLICK_CATALOGUE);

    private final View.OnClickListener goToRetourProduitListener = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_RETOUR_ARTICLE) {
        @Override
        public void performClick (View v){
            closeMainDrawer();
            RetourArticle.open(RCPhoneActivity.this, null);
        }
    };

    private final View.OnClickListener operationCaisseActivity = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_ETAT_CAISSE) {
        @Override
        public void performClick(View v) {
            closeMainDrawer();

            // A shared till with no drawer of its own first asks the user to pick a till drawer.
            // Only a chosen LMBTiroirCaisse leads on; a null selection does nothing, and any other
            // object is logged as an error.
            if (TerminalCaisseHolder.getInstance().isCaissePartage() && !TerminalCaisseHolder.getInstance().hasTiroir()) {
                SwitchDevicePopup.Builder uneDem = SwitchDevicePopup.TiroirsCaisse.build(getActivity());
                uneDem.open(getActivity(), selectedObject -> {
                    if (selectedObject instanceof LMBTiroirCaisse) {
                        Log_Dev.caisse.d(PaymentListener.class, "launchSelectTiroirCaisse", "Tiroir caisse s\u00e9l\u00e9ctionn\u00e9 : " + ((LMBTiroirCaisse) selectedObject).getDisplayableRefInterne());
                        // In both branches the target depends on the terminal state: the
                        // cash-state screen if the terminal is open, RCCaisseActivity if it is
                        // not.
                        Intent i = new Intent(RCPhoneActivity.this, TerminalCaisseHolder.getInstance().isTerminalOpen() ? RCPhoneEtatCaisseActivity.class : RCCaisseActivity.class);
                        startRCFragmentActivity(i);
                    } else if (selectedObject != null) {
                        Log_Dev.caisse.e(LMBTabletActivity.class, "operationCaisseActivity", "Tiroir caisse malform\u00e9");
                    }
                });

            } else {
                Intent i = new Intent(RCPhoneActivity.this, TerminalCaisseHolder.getInstance().isTerminalOpen() ? RCPhoneEtatCaisseActivity.class : RCCaisseActivity.class);
                startRCFragmentActivity(i);
            }
        }
    };

    private final View.OnClickListener closeTerminal = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_ETAT_CAISSE) {
        @Override
        public void performClick(View v) {
            // The terminal is closed only after the user confirms, and it is marked closed before
            // deconnection runs; a refusal changes nothing.
            YesNoPopupNice askTerminalClosePopup = new YesNoPopupNice(getString(R.string.fermer_le_terminal));
            askTerminalClosePopup.setOnValidateListener((validate) -> {
                if (validate) {
                    TerminalCaisseHolder.getInstance().setTerminalOpen(false);
                    deconnection();
                }
            });
            askTerminalClosePopup.show(getActivity());
        }
    };

    private final View.OnClickListener goToHistoListener = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_HISTORIQUE_VENTES) {
        @Override
        public void performClick(View v) {
            Intent intent = new Intent(RCPhoneActivity.this, RCPHistorique.class);
            // History is started for a result with request code 254; RCPHistorique answers
            // INDEX_PANIER when a return completes there.
            startLMBPhoneActivityForResult(intent, 254);
        }
    };

    private final View.OnClickListener goToCompteUser = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_COMPTE_USER) {
        @Override
        public void performClick(View v) {
            closeMainDrawer();
            startRCFragmentActivity(new Intent(RCPhoneActivity.this, PCompteUserActivity.class));
        }
    };

    private final View.OnClickListener goToConfigListener = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_CONFIGURATION) {
        @Override
        public void performClick(View v) {
            // Unlike the account and system-state entries, this one does not close the drawer
            // before starting the configuration screen.
            startLMBPhoneActivity(new Intent(RCPhoneActivity.this, RCPhoneConfigurationActivity.class));
        }
    };

    private final PerformedClickListener onClickEtatSysteme = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_ETAT_SYSTEME) {
        @Override
        public void performClick(View v) {
            closeMainDrawer();
            Accueil.VerificationSysteme.EtatSystemeActivity.open(RCPhoneActivity.this);
        }
    };

    /**
     * This listener is protected, so subclasses can attach the same logout action to their own
     * views; it closes the drawer before calling askDeconnectionFromApp.
     */
    protected final View.OnClickListener goToDecoListener = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_DECONNECTION) {
        @Override
        public void performClick(View v) {
            closeMainDrawer();
            askDeconnectionFromApp();
        }
    };
}
