/*
 * Shows a client's record on a phone screen, with a name header, a tab bar tied to fragment pages
 * in a ViewPager, and an options popup. The popup offers orders, history, edit and archive or
 * unarchive. In GL mode the client is fetched remotely by its internal reference and fetched again
 * on every resume. Otherwise it is read from the local database by id, or taken from the client
 * stored through ClientUtils. initContent builds the tab list and initViewPager binds it to the
 * pager, so menuItems and barMenu must exist before pages are created or selected. Result code 2
 * means the client was chosen for the current sale, and it is passed back to the caller.
 */
package fr.zalritia.commons.activities.phone.ficheClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.activities.phone.PCreateClientActivity;
import fr.zalritia.commons.activities.phone.PHistoriqueClient;
import fr.zalritia.commons.activities.phone.PHistoriqueClientCommande;
import fr.zalritia.commons.activities.phone.popup.PhoneListPopup;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.commons.graphics.typeface.FideliteImagesCompoundView;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PFicheClientActivity extends LMBPhoneActivity {

    /**
     * Holds an LMBClient or a GLClient. Every option handler and page fragment reads it, and each
     * successful remote fetch replaces it.
     */
    private Client client;
    private BarMenuSelector barMenu;

    /**
     * Stays null until initListOptions runs, and onClickOption checks for that before showing the
     * popup.
     */
    protected List<OptionLine> listOptions;
    /**
     * Looked up by name each time the options are rebuilt. optionCommand.isAllowed checks the
     * current seller against it.
     */
    private LMBPermission permCommandes;
    private ViewPager viewPager;
    private LinearLayout mainLayout;
    private PhoneListPopup popupListOptions;
    private List<FicheClientMenuItem> menuItems;

    /**
     * Bundle key for the Parcelable client handed to each page fragment. PFragmentClientAvoirs
     * reads it back.
     */
    public final static String SELECTED_CLIENT = "selected_client";

    /**
     * In GL mode only the internal reference travels as an extra. Otherwise the client is stored
     * in ClientUtils and no extra is added, so getContentLayout sees null extras and reads the
     * stored client. open never sets id_client. Request code 254 lets a result code 2 reach the
     * caller's onActivityResult.
     */
    public static void open(Activity from, Client client) {
        Intent intent = new Intent(from, ActivityBridge.getInstance().getPFicheClientActivity());
        if (ApplicationTemplate.isGL()) {
            intent.putExtra("ref_interne", client.getRef_interne());
        } else {
            ClientUtils.storeClient(client);
        }
        from.startActivityForResult(intent, 254);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        mainLayout = (LinearLayout) inflater.inflate(R.layout.p_fiche_client_activity, null, false);
        hideFooter();
        hideMenu();
        hideHeaderImgRight();
        setHeaderOnBackArrow();
        showDot(true, onClickOption);

        // The client comes from one of three sources: a remote fetch by ref_interne (GL), a local
        // lookup by id_client, or the client stored by ClientUtils when no extras are present.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (ApplicationTemplate.isGL()) {
                // Asynchronous: initContent and initViewPager run only once the client is found,
                // and an error or a missing client closes the screen.
                GLHttpRequest.ClientRequest.get(extras.getString("ref_interne"), new GLHttpRequest.ClientRequest.GetClientListener() {
                    @Override
                    public void onFound(GLClient client) {
                        PFicheClientActivity.this.client = client;
                        initContent();
                        initViewPager();
                    }

                    @Override
                    public void onError(String error) {
                        finish();
                    }

                    @Override
                    public void onNotFound() {
                        finish();
                    }
                });
            } else {
                // initViewPager is not called here; in this mode the pager is built by onResume
                // through refreshClient.
                client = UIFront.getById(new LMBSimpleSelectById(LMBClient.class, extras.getLong("id_client")));
                initContent();
            }
        } else {
            if (client == null) {
                client = ClientUtils.getStoredClient();
            }
            // If no client is found, the popup closes the screen when dismissed. initListOptions
            // below still runs, which is why addOptions accepts a null client.
            if (client == null) {
                MessagePopupNice.show(this, getString(R.string.erreur_chargement_client), getString(R.string.erreur_inconnue)).setOnDismissListener(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }

        // Runs at once, before any GL fetch completes, so the option list reflects the client
        // field as it stands at this moment.
        initListOptions();

        return mainLayout;
    }

    /**
     * Fills the name header and, in GL mode, the loyalty view, then wires the select button and
     * builds the tabs. GL hides the tab bar container, so pages there change only by swiping.
     */
    private void initContent() {
        if (client != null) {
            ((TextView) mainLayout.findViewById(R.id.txt_nom_client)).setText(client.getNameToDisplayRC(this, false).trim());
            if (ApplicationTemplate.isGL()) {
                ((FideliteImagesCompoundView) mainLayout.findViewById(R.id.client_loyalty)).display((GLClient) client);
            }
        }

        initSelectBtn();
        if (ApplicationTemplate.isGL()) {
            mainLayout.findViewById(R.id.p_fiche_client_menu_container).setVisibility(View.GONE);
        }
        initMenu();

    }

    /**
     * Called on every resume so that changes made in child screens appear. In GL mode the client
     * is fetched again and the pager rebuilt, but the header is left as is. Otherwise the pager is
     * rebuilt with the current client.
     */
    private void refreshClient() {
        if (ApplicationTemplate.isGL()) {
            // While the first fetch is still pending the client is null and no request is made;
            // that pending fetch builds the pager itself.
            if (client != null) {
                GLHttpRequest.ClientRequest.get(client.getRef_interne(), new GLHttpRequest.ClientRequest.GetClientListener() {
                    @Override
                    public void onFound(GLClient client) {
                        PFicheClientActivity.this.client = client;
                        initViewPager();
                    }

                    @Override
                    public void onError(String error) {
                        finish();
                    }

                    @Override
                    public void onNotFound() {
                        finish();
                    }
                });
            }
        } else {
            initViewPager();
        }
    }

    private void initSelectBtn() {
        final TextViewColored txtSelectClient = (TextViewColored) mainLayout.findViewById(R.id.fiche_client_select_client);
        // When the current document has a return line, the button is dimmed and given no listener,
        // so the sale's client cannot be changed from here.
        if (!DocHolder.getInstance().isNull() && DocHolder.getInstance().getCurrentDoc().hasDocLineRetour()) {
            txtSelectClient.setAlpha(0.5F);
        } else {
            txtSelectClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListenerUtils.setClientForCurrentVente(PFicheClientActivity.this, client, new ListenerUtils.SelectClientListener() {
                        @Override
                        public void onSuccess() {
                            // Result 2 tells the caller a client was selected, so the caller can
                            // close in turn, as onActivityResult below does for request 254.
                            PFicheClientActivity.this.setResult(2);
                            finish();
                        }

                        @Override
                        public void onError(LMDocument.ResultSetClient error) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Archive le client avec possibilité de l'enlever des clients actifs
     * @param actif boolean qui permet d'archiver ou désarchiver un contact
     */
    private void archiveClient(boolean actif) {
        // Saves the new active flag, then rebuilds the option list so the toggle flips. For
        // example, archiveClient(false) makes the next popup offer the unarchive entry.
        client.setActif(actif);
        client.saveAndSend();
        if (popupListOptions != null) {
            popupListOptions.close();
        }
        initListOptions();
    }

    /**
     * A new popup instance is created on every rebuild, so the close calls in the options act on
     * the latest popup.
     */
    private void initListOptions() {
        permCommandes = LMBPermission.getPermissionByName(LMBPermission.PermSpeGL.SPEC_CCM_ALLOW_VIEW_COMMANDE.name());
        popupListOptions = new PhoneListPopup();
        listOptions = new ArrayList<>();
        addOptions();
    }

    /**
     * The first three options are always present. The archive or unarchive toggle is added only
     * outside GL mode and only when a client is loaded, chosen by the client's current active
     * flag.
     */
    protected void addOptions(){
        listOptions.add(optionCommand);
        listOptions.add(optionHistorique);
        listOptions.add(optionEditClient);
        if(!ApplicationTemplate.isGL() && client != null) {
            if (client.isActif()) {
                listOptions.add(optionArchiver);
            } else {
                listOptions.add(optionDesarchiver);
            }
        }
    }

    /**
     * Bound to the header dot by showDot in getContentLayout.
     */
    private final PerformedClickListener onClickOption = new PerformedClickListener.TodoPerformedClick() {
        @Override
        public void performClick(View view) {
            if (listOptions != null) {
                popupListOptions.show(PFicheClientActivity.this, listOptions);
            }
        }
    };

    /**
     * A seller with the orders permission opens the order history directly. Otherwise a supervisor
     * is asked for that permission, and the screen opens only if it is granted. The client reaches
     * the next screen through the ClientUtils store, not the intent.
     */
    private final OptionLine.Click optionCommand = new OptionLine.Click(R.color.rs_blue_1, R.string.menu_commandes_client, null) {
        @Override
        public void onClick(final Activity activity) {
            if (isAllowed()) {
                if (popupListOptions != null) {
                    popupListOptions.close();
                }
                Intent intent = new Intent(activity, PHistoriqueClientCommande.class);
                ClientUtils.storeClient(client);
                activity.startActivityForResult(intent, 254);
            } else {
                // The popup closes whether the supervisor accepts or refuses.
                PermissionsManager.getInstance().askSuperviseurPermissions(getActivity(), Arrays.asList(permCommandes), getString(R.string.need_permission_to_continue), new PermissionsManager.OnPermissionAccepted() {
                    @Override
                    public void accepted(boolean ok, LMBVendeur vendeur) {
                        if (popupListOptions != null) {
                            popupListOptions.close();
                        }
                        if (ok) {
                            Intent intent = new Intent(activity, PHistoriqueClientCommande.class);
                            ClientUtils.storeClient(client);
                            activity.startActivityForResult(intent, 254);
                        }
                    }
                });
            }
        }

        @Override
        public boolean isAllowed() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(permCommandes);
        }
    };

    protected final OptionLine.Click optionHistorique = new OptionLine.Click(R.color.green, R.string.historique, null) {
        @Override
        public void onClick(Activity activity) {
            // Confidential GL clients only get a toast: no history screen opens and the popup
            // stays open.
            if(client instanceof GLClient && ((GLClient) client).isConfidentiel()){
                RCToast.makeText(PFicheClientActivity.this, CommonsCore.getResourceString(PFicheClientActivity.this, R.string.can_show_client_confidentielle_histo));
            }
            else {
                Intent intent = new Intent(activity, PHistoriqueClient.class);
                ClientUtils.storeClient(client);
                activity.startActivityForResult(intent, 254);
                if (popupListOptions != null) {
                    popupListOptions.close();
                }
            }

        }
    };

    protected final OptionLine.Click optionEditClient = new OptionLine.Click(R.color.red, R.string.edit_fiche_client, Log_User.Element.FICHE_CLIENT_EDITER) {
        @Override
        public void onClick(Activity activity) {
            PCreateClientActivity.startFor(PFicheClientActivity.this, client);
            if (popupListOptions != null) {
                popupListOptions.close();
            }
        }

        @Override
        public String getDescriptionName() {
            return "editer_fiche_client";
        }
    };

    protected final OptionLine.Click optionArchiver = new OptionLine.Click(R.color.purple, R.string.fiche_client_archiver_contact, Log_User.Element.FICHE_CLIENT_ARCHIVER) {
        @Override
        public void onClick(Activity activity) {
            PFicheClientActivity.this.archiveClient(false);
        }

        @Override
        public String getDescriptionName() {
            return "archiver_contact";
        }
    };

    protected final OptionLine.Click optionDesarchiver = new OptionLine.Click(R.color.purple, R.string.fiche_client_desarchiver_contact, Log_User.Element.FICHE_CLIENT_DESARCHIVER) {
        @Override
        public void onClick(Activity activity) {
            PFicheClientActivity.this.archiveClient(true);
        }

        @Override
        public String getDescriptionName() {
            return "desarchiver_contact";
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        refreshClient();
    }

    /**
     * Infos is always first, credit notes follow only if ActionAccess allows them, and history
     * appears only outside GL mode and with access. Each item's index is the value handed to
     * setCurrentItem when its tab is tapped.
     */
    private void initMenu() {
        menuItems = new ArrayList<>();
        // New fragment instances are created on every call, and the pager adapter hands out these
        // same instances.
        menuItems.add(new FicheClientMenuItem(0, getResources().getString(R.string.fiche_client_infos).toUpperCase(), "fiche_client_frag_info", new PFragmentClientInfos()));
        if (ActionAccess.getInstance().avoirs()) {
            menuItems.add(new FicheClientMenuItem(1, getResources().getString(R.string.avoirs).toUpperCase(), "fiche_client_frag_avoirs", new PFragmentClientAvoirs()));
        }
        // Historique
        if (!ApplicationTemplate.isGL()) {
            if (ActionAccess.getInstance().historiqueClient()) {
                menuItems.add(new FicheClientMenuItem(2, getResources().getString(R.string.historique).toUpperCase(), "fiche_client_frag_histo", new PFragmentClientHisto()));
            }
        }
        barMenu = new BarMenuSelector(this, (ViewGroup) mainLayout.findViewById(R.id.p_fiche_client_menu_container), menuItems, RCCommons.getBarMenuTheme());
        barMenu.init();
        barMenu.setOnSelectedItemListener(onBarMenuIndexSelectedListener);
    }

    /**
     * Together with onPageSelected in initViewPager, this keeps tab and page in step both ways: a
     * tab tap moves the pager, and a swipe moves the tab.
     */
    private BarMenuSelector.OnSelectedItemListener onBarMenuIndexSelectedListener = new BarMenuSelector.OnSelectedItemListener() {
        @Override
        public void onItemSelected(BarMenuSelector.BarMenuItem selectedItem) {
            viewPager.setCurrentItem(((FicheClientMenuItem) selectedItem).index);
        }
    };

    @Override
    protected String getActivityTitle() {
        return null;
    }

    /**
     * With no client loaded, the screen just closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (client == null) {
            finish();
        } else {
            // For request 100 the client is reloaded from the local database by its key, unless
            // the key is -1. The old object is kept if nothing is found, and the tabs are rebuilt
            // either way.
            if (requestCode == 100) {
                if (client.getKeyValue() != -1) {
                    LMBClient modif = UIFront.getById(new LMBSimpleSelectById(LMBClient.class, client.getKeyValue()));
                    if (modif != null) {
                        client = modif;
                    }
                }
                initMenu();
            } else {
                // A child opened with 254 that returns 2 has selected the client, so this screen
                // forwards 2 and closes too.
                if (requestCode == 254 && resultCode == 2) {
                    setResult(2);
                    finish();
                }
            }
        }
    }

    /**
     * getItem writes the client into both the ClientUtils store and the fragment's arguments each
     * time a page is built, then returns the fragment instance held by that menu item.
     */
    private class FicheClientSliderPager extends FragmentStatePagerAdapter {

        FicheClientSliderPager(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result;
            {
                Bundle args = new Bundle();
                ClientUtils.storeClient(client);
                args.putParcelable(SELECTED_CLIENT, client);
                result = menuItems.get(position).fragment;
                result.setArguments(args);
            }
            return result;
        }

        @Override
        public int getCount() {
            // Builds the tabs on demand if the pager asks for a count before initContent has run.
            if (menuItems == null) {
                initContent();
            }
            return menuItems.size();
        }
    }

    /**
     * toString gives the tab label, and the same appium string serves as both the test id and the
     * action name.
     */
    private class FicheClientMenuItem implements BarMenuSelector.BarMenuItem {
        private int index;
        private String lib;
        private String appium;
        private Fragment fragment;

        private FicheClientMenuItem(int index, String lib, String appium, Fragment fragment) {
            this.index = index;
            this.lib = lib;
            this.appium = appium;
            this.fragment = fragment;
        }

        @Override
        public String toString(){
            return lib;
        }

        @Override
        public String getAppiumId() {
            return appium;
        }

        @Override
        public String getActionName() {
            return appium;
        }
    }

    /**
     * Installs a new adapter over the current menuItems and returns to the first page on every
     * call, for example after each resume.
     */
    private void initViewPager() {
        viewPager = ((ViewPager) mainLayout.findViewById(R.id.fiche_client_view_pager));
        viewPager.setAdapter(new FicheClientSliderPager(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Relies on barMenu, which initMenu creates, already being set.
                barMenu.setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(0);
    }

}
