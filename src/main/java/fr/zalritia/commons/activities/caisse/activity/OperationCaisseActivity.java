/*
 * Builds the multi-screen page of cash-drawer operations. Vendors allowed to view amounts get a
 * synthesis screen as the main screen; other vendors get a button list whose buttons depend on
 * whether the till is shared, on the vendor's rights, on whether a coin machine model exists and
 * on what the drawer allows. OperationCaisseScreen holds the click actions. Each one checks rights
 * or asks for supervisor approval, refuses shared-till work when there is no network, and opens
 * the drawer with an operation code. It then either swaps in a sub-screen or starts the caisse
 * activity. totalDevisesMoves is recreated on each button rebuild and handed to the deposit and
 * withdrawal screens.
 */
package fr.zalritia.commons.activities.caisse.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.activities.caisse.CaisseSyntheseScreen;
import fr.zalritia.commons.activities.caisse.ControleDeCaisseScreen;
import fr.zalritia.commons.activities.caisse.HistoriqueDeCaisseScreen;
import fr.zalritia.commons.activities.caisse.componants.OperationDeCaisseScreen;
import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.caisse.CaisseReglementDeviseTotal;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.httpRequest.LMBCaisseHttpRequest;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.ouvertureTiroir.MotifOuvertureTiroir;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.printer.DrawerManager;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class OperationCaisseActivity extends MultiScreenActivity {

    /**
     * Replaced by a new empty list each time the NoRights buttons are rebuilt. The same list
     * object is handed to the deposit or withdrawal screen that is opened.
     */
    public List<CaisseReglementDeviseTotal> totalDevisesMoves = new ArrayList<>();

    protected ViewGroup mainLayout;

    /**
     * Given to the synthesis screen so it can ask this activity to refresh whatever screen is
     * current.
     */
    public Runnable refreshMainScreen = new Runnable() {
        @Override
        public void run() {
            refreshCurrent();
        }
    };

    public OperationCaisseActivity(RCFragmentActivity context) {
        super(context);
    }

    @Override
    protected ScreenActivity getMainScreen() {
        boolean canVisialiser = VendeurHolder.getInstance().getCurrent().canVisualiserMontantsCaisse();
        // The main screen is chosen on the right to view till amounts: with it, the synthesis
        // screen; without it, the restricted button list.
        return canVisialiser ? new CaisseSyntheseScreen(this, refreshMainScreen ) : new NoRights();
    }

    public static OperationCaisseActivity get(RCFragmentActivity context){
        return new OperationCaisseActivity(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hiding the loading view on every resume means returning to this page never leaves it
        // displayed.
        loading.setVisibility(View.GONE);
    }

    public void onClickControleCaisse() {
        // A shared till needs the network to be controlled. Offline, only a message is shown and
        // no drawer or screen is opened.
        if(TerminalCaisseHolder.getInstance().isCaissePartage() && !CommonsCore.isNetworkAvailable(getActivity())){
            MessagePopupNice.show(getActivity(), LMBCaisseHttpRequest.getMessage(activity, 7, ""), activity.getString(R.string.impossible_acceder_controle_caisse));
        }else{
            // The drawer is opened before the emptiness check below, so it opens even when control
            // is then refused for having no payment types to check.
            DrawerManager.openDrawer("CONTROL");
            ControleDeCaisseScreen controleDeCaisseScreen = new ControleDeCaisseScreen(OperationCaisseActivity.this, VendeurHolder.getCurrentVendeur());
            if (controleDeCaisseScreen.getListReglementTypes().isEmpty()) {
                MessagePopupNice.show(getActivity(), activity.getString(R.string.aucun_reglement_necessite_controle), activity.getString(R.string.impossible_acceder_controle_caisse));
            } else {
                setCurrentScreen(controleDeCaisseScreen);
            }
        }
    }

    /**
     * Main screen for vendors who may not view till amounts: a column of operation buttons, with
     * no amounts shown.
     */
    private class NoRights extends OperationCaisseScreen {

        public NoRights() {
            super(OperationCaisseActivity.this);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.caisse_operations_activity;
        }

        @Override
        public void initContent(View contentView) {
            // Stored in the outer field so onRefresh can rebuild the buttons in the same layout.
            mainLayout = (ViewGroup) contentView;
            refreshButtons(mainLayout);
        }

        private void refreshButtons(View layout){
            // Each rebuild starts a fresh empty list. The click listeners read this field when
            // clicked, so they pass the list that is current at that moment.
            totalDevisesMoves = new ArrayList<>();

            LinearLayout containerBtn = layout.findViewById(R.id.caisse_operations_container);
            // Clearing first stops a refresh from adding a second copy of every button.
            containerBtn.removeAllViews();

            //Fermer la caisse
            if (!TerminalCaisseHolder.getInstance().isCaissePartage()) {
                // Closing is offered only on a non-shared till. The click goes through
                // onClickOuvrirFermerCaisse, which may block closing or ask for confirmation
                // because of pending sales.
                containerBtn.addView(addButton(getString(R.string.close_caisse), RCCommons.getColor(), R.color.blanc, "fermer_caisse", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log_User.logClick(Log_User.Element.CAISSE_OUVERTURE_CLICK_MODE_FERMETURE);
                        onClickOuvrirFermerCaisse();
                    }
                }));
            }

            //Ouvrir le tiroir
            if (VendeurHolder.getCurrentVendeur().canAdminOuvrirTiroirCaisse() && !TerminalCaisseHolder.getInstance().isCaissePartage() && MonnayeurModel.get() == null) {
                // Three conditions must all hold: the vendor has the admin drawer-open right, the
                // till is not shared, and MonnayeurModel.get() returns null.
                containerBtn.addView(addButton(getString(R.string.open_tiroir), R.color.gris_clair, R.color.gris_anthracite, "ouvrir_tiroir", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log_User.logClick(Log_User.Element.CAISSE_OUVERTURE_CLICK_MODE_OUVERTURE);
                        onClickOuvrirTiroir();
                    }
                }));
            }

            //Ajouter fond
            if (TerminalCaisseHolder.getInstance().getTiroirCaisse().apportDisponible()) {
                // Visibility depends only on the drawer allowing a deposit. The vendor's right is
                // checked at click time, where a supervisor may be asked instead.
                containerBtn.addView(addButton(getString(R.string.add_fond), R.color.gris_clair, R.color.gris_anthracite, "ajouter_fonds", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log_User.logClick(Log_User.Element.CAISSE_OUVERTURE_CLICK_NOUVEAU_FOND_CAISSE);
                        onClickAjouter(totalDevisesMoves);
                    }
                }));
            }

            //Prélever fond
            if (TerminalCaisseHolder.getInstance().getTiroirCaisse().prelevementDisponible()) {
                // As with the deposit button, only the drawer's state decides visibility, and
                // rights are checked in onClickPrelever.
                containerBtn.addView(addButton(getString(R.string.take_fond), R.color.gris_clair, R.color.gris_anthracite, "prelever_fonds", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log_User.logClick(Log_User.Element.CAISSE_OUVERTURE_CLICK_PRELEVER_FOND_CAISSE);
                        onClickPrelever(totalDevisesMoves);
                    }
                }));
            }

            //Controler le fond
            containerBtn.addView(addButton(getString(R.string.controle_caisse), R.color.gris_clair, R.color.gris_anthracite, "controler_caisse", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button is added unconditionally; the network and empty-list checks
                    // happen in onClickControleCaisse.
                    Log_User.logClick(Log_User.Element.CAISSE_OUVERTURE_CLICK_CONTROLER_FOND_CAISSE);
                    onClickControleCaisse();
                }
            }));

            //Historique de caisse
            if (VendeurHolder.getCurrentVendeur().canConsulterOperationCaisseHistorique() && !TerminalCaisseHolder.getInstance().isCaissePartage()) {
                // Requires the history right and a non-shared till; the history screen replaces
                // this one inside the same multi-screen activity.
                containerBtn.addView(addButton(getString(R.string.historique), R.color.gris_clair, R.color.gris_anthracite, "historique_caisse", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log_User.logClick(Log_User.Element.CAISSE_CLICK_CONSULTER_HISTORIQUE_CAISSE);
                        setCurrentScreen(new HistoriqueDeCaisseScreen(multiScreenActivity, VendeurHolder.getCurrentVendeur()));
                    }
                }));
            }
        }

        @Override
        protected void onRefresh() {
            super.onRefresh();
            // Rebuilding on refresh lets the button set follow changes in drawer state or rights
            // without recreating the screen.
            refreshButtons(mainLayout);
        }

        private View addButton(String text, @ColorRes int color, @ColorRes int textColor, String contentDescription, View.OnClickListener listener) {
            // Passing no permission means the padlock stays hidden.
            return addButton(text, color, textColor, null, contentDescription, listener);
        }

        private View addButton(String text, @ColorRes int color, @ColorRes int textColor, LMBPermission.Permission permission, String contentDescription, View.OnClickListener listener) {
            // The view is inflated with no parent, so its layout params are set explicitly further
            // down.
            View button = getActivity().getLayoutInflater().inflate(R.layout.simple_text_view_and_cadenas, null, false);
            TextViewColored btn = button.findViewById(R.id.simple_text_view);

            // Height is 45 dp converted to pixels, so on a density of 2.0 it becomes 90 px. The 10
            // vertical margins are raw pixels and are not converted.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.convertDpToPixel(45, getActivity()));
            params.gravity = Gravity.CENTER;
            params.setMargins(0, 10, 0, 10);

            btn.setTextColor(getActivity().getResources().getColor(textColor));

            btn.setSolidColor(color);
            btn.setText(text.toUpperCase());
            btn.setOnClickListener(listener);

            btn.setContentDescription(contentDescription);

            View cadenas = button.findViewById(R.id.cadenas);
            // The padlock appears only when a permission is given and the current vendor lacks it.
            // The click listener is attached either way.
            if(permission != null && !VendeurHolder.getCurrentVendeur().isAllowedTo(permission)){
                cadenas.setVisibility(View.VISIBLE);
            }

            Drawable unwrappedDrawable = getActivity().getResources().getDrawable(R.drawable.dr_rounded_violet);
            // mutate gives this button its own drawable state, so recolouring it does not change
            // other views that use the same resource.
            Drawable wrappedDrawable = unwrappedDrawable.mutate();
            // The cast requires the rounded drawable to be a GradientDrawable; any other drawable
            // type throws ClassCastException here.
            GradientDrawable shapeDrawable = (GradientDrawable) wrappedDrawable;
            shapeDrawable.setColor(ContextCompat.getColor(getActivity(), color));
            // A zero-width stroke removes the drawable's border, so only the fill colour remains.
            shapeDrawable.setStroke(0,0);

            button.setBackground(wrappedDrawable);

            button.setLayoutParams(params);

            return button;
        }

    }

    /**
     * Base for operation screens. It holds the drawer, deposit, withdrawal and open/close actions,
     * all run against the hosting OperationCaisseActivity.
     */
    public static abstract class OperationCaisseScreen extends ScreenActivity<OperationCaisseActivity> {

        public OperationCaisseScreen(OperationCaisseActivity multiScreenActivity) {
            super(multiScreenActivity);
        }

        protected void onClickOuvrirTiroir(){
            // Only reasons that are active and not system reasons are offered to the vendor.
            final List<MotifOuvertureTiroir> motifs = UIFront.getListOf(MotifOuvertureTiroir.class, "SELECT * FROM tiroir_caisse_motifs_ouverture WHERE actif = 1 AND systeme = 0");
            if(motifs.isEmpty()){
                RCToast.makeText(getActivity(), getString(R.string.no_motif_dispo));
            }else {
                RadioPopupNice motifPopup = new RadioPopupNice(getString(R.string.choisir_motif));
                motifPopup.setList(motifs);
                motifPopup.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
                    @Override
                    public void onChoiceDone(Selectable selectedElement) {
                        // The chosen element's id is used as a position in motifs, so id 2 picks
                        // the third reason. That reason's ref is sent as the drawer-open code,
                        // then the activity finishes.
                        DrawerManager.openDrawer(motifs.get((int) selectedElement.getId()).getRefMotifOuvertureCaisse());
                        getActivity().finish();
                    }
                });
                motifPopup.show(getActivity());
            }
        }

        /**
         * A vendor with the deposit right goes straight on, subject to the shared-till network
         * check. Otherwise a supervisor may approve through a permission popup when intervention
         * is enabled; if not, only a toast is shown.
         */
        protected void onClickAjouter(final List<CaisseReglementDeviseTotal> totalDevisesMoves){
            if(VendeurHolder.getCurrentVendeur().canAdminAjouterEspeces()){
                if(TerminalCaisseHolder.getInstance().isCaissePartage() && !CommonsCore.isNetworkAvailable(getActivity())) {
                    MessagePopupNice.show(getActivity(), LMBCaisseHttpRequest.getMessage(getActivity(), 7, ""), getActivity().getString(R.string.impossible_acceder_apport_fond));
                }else {
                    startApportScreen(VendeurHolder.getCurrentVendeur(), totalDevisesMoves);
                }
            }else{
                if(ActionAccess.getInstance().interventionSuperviseur()) {
                    PermissionsManager.getInstance().askPermAjouterEspeces(getActivity(), new PermissionsManager.OnPermissionAccepted() {
                        @Override
                        public void accepted(boolean accepted, LMBVendeur vendeur) {
                            if(accepted){
                                // The screen is started for the vendor returned by the permission
                                // popup, not for the current vendor.
                                startApportScreen(vendeur, totalDevisesMoves);
                            }
                        }
                    });
                }else{
                    RCToast.makeText(getActivity(), getString(R.string.autorisation_requise));
                }
            }
        }

        private void startApportScreen(LMBVendeur vendeur, List<CaisseReglementDeviseTotal> totalDevisesMoves){
            // The drawer is opened with the deposit code before the screen is shown. Finishing the
            // screen closes the whole activity, not just the sub-screen.
            DrawerManager.openDrawer("APPORT");
            OperationDeCaisseScreen.ApportScreen apportScreen = new OperationDeCaisseScreen.ApportScreen(multiScreenActivity, vendeur, totalDevisesMoves);
            apportScreen.setOnFinished(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            });
            setCurrentScreen(apportScreen);
        }

        /**
         * Same flow as onClickAjouter, but with the withdrawal right, the withdrawal popup message
         * and the withdrawal permission request.
         */
        protected void onClickPrelever(final List<CaisseReglementDeviseTotal> totalDevisesMoves){
            if(VendeurHolder.getCurrentVendeur().canAdminPreleverEspeces()){
                if(TerminalCaisseHolder.getInstance().isCaissePartage() && !CommonsCore.isNetworkAvailable(getActivity())) {
                    MessagePopupNice.show(getActivity(), LMBCaisseHttpRequest.getMessage(getActivity(), 7, ""), getActivity().getString(R.string.impossible_acceder_prelevement_fond));
                }else {
                    startPrelevementScreen(VendeurHolder.getCurrentVendeur(), totalDevisesMoves);
                }
            }else{
                if(ActionAccess.getInstance().interventionSuperviseur()) {
                    PermissionsManager.getInstance().askPermPreleverEspeces(getActivity(), new PermissionsManager.OnPermissionAccepted() {
                        @Override
                        public void accepted(boolean accepted, LMBVendeur vendeur) {
                            if(accepted){
                                startPrelevementScreen(vendeur, totalDevisesMoves);
                            }
                        }
                    });
                }else{
                    RCToast.makeText(getActivity(), getString(R.string.autorisation_requise));
                }
            }
        }

        private void startPrelevementScreen(LMBVendeur vendeur, List<CaisseReglementDeviseTotal> totalDevisesMoves){
            // Opens the drawer with the withdrawal code; as with deposits, finishing the screen
            // closes the activity.
            DrawerManager.openDrawer("PRELVMNT");
            OperationDeCaisseScreen apportScreen = new OperationDeCaisseScreen.PrelevementScreen(multiScreenActivity, vendeur, totalDevisesMoves);
            apportScreen.setOnFinished(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            });
            setCurrentScreen(apportScreen);
        }

        protected void onClickOuvrirFermerCaisse() {
            // Example: 2 waiting and 3 in progress shows the in-progress error; 2 waiting and 2 in
            // progress asks to cancel the waiting sales; 0 waiting and 1 in progress shows the
            // error; 0 and 0 goes straight to the open/close page.
            Long nbVentesEnAttente = CaisseControleUtils.nbVentesEnAttente();
            Long nbVentesEnCours = CaisseControleUtils.nbVentesEnCours();
            if (nbVentesEnAttente > 0) {
                if (nbVentesEnCours > nbVentesEnAttente) {
                    showPopupVenteEnCours();
                } else {
                    YesNoPopupNice popupNice = new YesNoPopupNice(getString(R.string.cloture_ventes_en_attente), getString(R.string.warning));
                    popupNice.setOnValidateListener((accepted) -> {
                        if (accepted) {
                            // Waiting sales are cancelled only after confirmation, and before the
                            // open/close page is launched.
                            CaisseControleUtils.annuleVentesEnAttente(getActivity());
                            launchOuvertureCloture();
                        }
                    });
                    popupNice.show(getActivity());
                }
            } else if (nbVentesEnCours > 0) {
                showPopupVenteEnCours();
            } else {
                launchOuvertureCloture();
            }
        }

        protected void launchOuvertureCloture() {
            // Loading is shown while a 500 ms background pause runs. The caisse activity is then
            // started from onPostExecute on the UI thread.
            setLoading(true);
            new RCAsyncTask("Lancement de la page ouverture/cloture") {
                @Override
                protected Object doInBackground(Object[] params) {
                    // Short pause before opening the caisse page
                    AndroidUtils.sleep(500);
                    return null;
                }

                @Override
                protected void onPostExecute(Object s) {
                    OperationCaisseScreen.this.getActivity().startActivity(new Intent(OperationCaisseScreen.this.getActivity(), ActivityBridge.getInstance().getCaisseActivity()));
                }
            }.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
        }

        /**
         * Validating this error finishes the activity, so the vendor leaves the operations page
         * instead of continuing.
         */
        private void showPopupVenteEnCours() {
            MessagePopupNice.show(getActivity(), getString(R.string.erreur_ventes_en_cours), getString(R.string.error))
                    .setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
                        @Override
                        public void onValidated() {
                            getActivity().finish();
                        }
                    });
        }

    }

}
