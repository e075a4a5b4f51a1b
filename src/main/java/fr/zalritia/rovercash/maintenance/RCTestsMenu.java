/*
 * Test menu activity that adds this app's own tools to the inherited list of maintenance entries:
 * client lookup by reference, a data wipe, resource browsers, test windows, a layout preview, a
 * debug toggle popup and the creation of payment modes. Each entry pairs a label and a category
 * with either a click listener or a window object. Popup-based entries work in steps: build the
 * popup, attach a validation callback, then show it. The real action happens only inside the
 * callback.
 */
package fr.zalritia.rovercash.maintenance;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import fr.zalritia.commons.maintenance.GenerateCreateMessageVente;
import fr.zalritia.commons.maintenance.MockConnecteurV2Window;
import fr.zalritia.commons.maintenance.TestMenuActivity;
import fr.zalritia.commons.popup.communication.CheckPopupNice;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;

import java.util.ArrayList;
import java.util.List;

public class RCTestsMenu extends TestMenuActivity {

    @Override
    protected List<TestMenuComponant> getMenuComponantsList() {
        // Starts from the parent's list, so these entries come after the inherited ones.
        List<TestMenuComponant> list = super.getMenuComponantsList();

        list.add(new TestMenuComponant("Recherche client par ref", Type.GESTION, getClient));
        list.add(new TestMenuComponant("Clear app datas", Type.GESTION, clearAppDatas));
        // Window entries are created anew each time this list is built, and each is bound to this
        // activity.
        list.add(new TestMenuComponant("All Strings", Type.GESTION, new AllResourcesStringWindow(this)));
        list.add(new TestMenuComponant("All Drawables", Type.GESTION, new AllResourcesDrawableWindow(this)));
        list.add(new TestMenuComponant("LyfPay", Type.DEV, new LyfPayWindow(this)));
        list.add(new TestMenuComponant("Afficher la RAM", Type.DEV, showRam));
        list.add(new TestMenuComponant("Créer articles", Type.GESTION, new CreateArticleMaintenance(this)));
        list.add(new TestMenuComponant("Créer catégories", Type.GESTION, new CreateCategorieMaintenance(this)));
        list.add(new TestMenuComponant("Animation Marketing", Type.DEV, new AnimationMarketingWindow(this)));
        list.add(new TestMenuComponant("Générateur vente_create", Type.MAINTENANCE, new GenerateCreateMessageVente(this)));
        list.add(new TestMenuComponant("Test layout", Type.DEV, testLayout));
        list.add(new TestMenuComponant("Générateur de mouvement de caisse libre", Type.GESTION, new GenerateurMouvementCaisseLibreMaintenance(this)));
        list.add(new TestMenuComponant("Système de mock pour le connecteur v2", Type.GESTION, new MockConnecteurV2Window(this)));
        // Lets the user pick one ReglementsTypes constant and creates a payment type and mode for
        // it.
        list.add(new TestMenuComponant("Ajouter des modes de règlements", Type.DEV, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Selectable> selectables = new ArrayList<>();
                int i = 0;
                for (final ReglementsTypes reglementsType : ReglementsTypes.values()) {
                    // Each item's id is its position in values(); for example, the third constant
                    // gets id 2. The callback turns the id back into that index.
                    final int id = i;
                    selectables.add(new Selectable() {
                        @Override
                        public long getId() {
                            return id;
                        }

                        @Override
                        public String getLabel(Context context) {
                            return reglementsType.name();
                        }
                    });
                    i++;
                }
                RadioPopupNice popup = new RadioPopupNice("Modes");
                popup.setSelectableItems(selectables);
                popup.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
                    @Override
                    public void onChoiceDone(Selectable selected) {
                        ReglementsTypes type = ReglementsTypes.values()[(int) selected.getId()];
                        // The constant's name is passed as both text arguments, and the constant's
                        // own direction is reused.
                        ReglementType createType = ReglementType.createForNoLMB(type, type.getDirection(), type.name(), type.name());
                        // Creates the payment mode over the new type; once this returns, a
                        // confirmation popup is shown.
                        ReglementMode.createForNoLMB(false, null, null, createType);
                        MessagePopupNice.show(getActivity(), "OK");
                    }
                });
                popup.show(getActivity());
            }
        }));

        return list;
    }

    /**
     * Asks for a reference, then queries clients with it; the listener handles three outcomes: an
     * error message, a found client or no match.
     */
    private View.OnClickListener getClient = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputPopupNice inputPopupNice = new InputPopupNice("Saisir la ref interne GL");
            inputPopupNice.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
                @Override
                public void onValidated(String value) {
                    GLHttpRequest.ClientRequest.get(value, new GLHttpRequest.ClientRequest.GetClientListener() {
                        @Override
                        protected void onError(String errorMsg) {
                            RCToast.makeText(RCTestsMenu.this.getActivity(), errorMsg);
                        }

                        @Override
                        protected void onFound(GLClient client) {
                            // Shows the client's displayable name in a message popup.
                            new MessagePopupNice(client.getDisplayableName(), "").show(RCTestsMenu.this.getActivity());
                        }

                        @Override
                        protected void onNotFound() {
                            RCToast.makeText(RCTestsMenu.this.getActivity(), "pas trouvé");
                        }

                    });

                }
            });
            inputPopupNice.show(RCTestsMenu.this.getActivity());
        }
    };

    private View.OnClickListener testLayout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens TestLayoutActivity, which only displays a fixed layout.
            Intent intent = new Intent(RCTestsMenu.this.getActivity(), TestLayoutActivity.class);
            RCTestsMenu.this.startActivity(intent);
        }
    };

    private View.OnClickListener clearAppDatas = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            YesNoPopupNice popupNice = new YesNoPopupNice("Supprimer toutes les données de l'application ?");
            popupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean okNok) {
                    // Data is wiped only on a yes answer; a no leaves everything as it is.
                    if (okNok) CommonsCore.clearApplicationUserData(RCTestsMenu.this);
                }
            });
            popupNice.show(RCTestsMenu.this);
        }
    };

    /**
     * Popup of debug toggles: each RamTest becomes a checkbox holding its current value. On
     * validation, checked items switch their setting on and unchecked ones switch it off.
     */
    PerformedClickListener showRam = new PerformedClickListener(null) {
        @Override
        public void performClick(View view) {
            CheckPopupNice check = new CheckPopupNice("Debug Holder");
            for (RamTest test : RamTest.values()) {
                // Re-reads the live value first, since the value stored in the enum may be stale
                // after earlier changes.
                test.refreshValue();
                // The RamTest itself is attached to the checkbox, so the callback can map each
                // item back to its setting.
                CheckPopupNice.Checkable checkable = new CheckPopupNice.Checkable(test.lib, test.value, test);
                check.addCheckableItem(checkable);
            }
            check.setOnValidateListener(new CheckPopupNice.OnPopupValidatedListener() {
                @Override
                public void onChoiceDone(List<CheckPopupNice.Checkable> validedItems, List<CheckPopupNice.Checkable> notValidedItems) {
                    for (CheckPopupNice.Checkable checkable : validedItems) {
                        RamTest test = (RamTest) checkable.get();
                        switch (test) {
                            case SHOW_RAM: {
                                afficheRam = true;
                                break;
                            }
                            case AFFICHEUR_CLIENT: {
                                Fonctionnalites.materiel.afficheurClient.set(true);
                                break;
                            }
                        }
                    }
                    // Unchecked items are applied after checked ones and turn their setting off.
                    for (CheckPopupNice.Checkable checkable : notValidedItems) {
                        RamTest test = (RamTest) checkable.get();
                        switch (test) {
                            case SHOW_RAM: {
                                afficheRam = false;
                                break;
                            }
                            case AFFICHEUR_CLIENT: {
                                Fonctionnalites.materiel.afficheurClient.set(false);
                                break;
                            }
                        }
                    }
                }
            });
            check.show(RCTestsMenu.this.getActivity());
        }
    };

    @Override
    protected boolean executeOnBackPressed() {
        // Back closes this menu activity directly.
        finish();
        return true;
    }

    /**
     * Debug settings shown by showRam; each constant's value mirrors either afficheRam or the
     * customer display feature flag.
     */
    public enum RamTest {
        /**
         * These constructor values are read only once, when the enum is initialized, which is why
         * refreshValue exists.
         */
        SHOW_RAM("Afficher la RAM", afficheRam),
        AFFICHEUR_CLIENT("Afficher l'afficheur client", Fonctionnalites.materiel.afficheurClient.get());

        public String lib;
        public boolean value;

        RamTest(String lib, boolean defaultValue) {
            this.lib = lib;
            this.value = defaultValue;
        }

        /**
         * Copies the current setting into value; it is called before each popup so that the
         * checkboxes match the live state.
         */
        void refreshValue() {
            switch (this) {
                case SHOW_RAM: {
                    value = afficheRam;
                    break;
                }
                case AFFICHEUR_CLIENT: {
                    value = Fonctionnalites.materiel.afficheurClient.get();
                    break;
                }
            }
        }
    }
}
