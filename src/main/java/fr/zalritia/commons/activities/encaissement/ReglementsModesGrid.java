/*
 * Builds a grid of payment-method tiles inside a parent ViewGroup and drives the user's drill-down
 * from a group tile to single payment modes and then to card types. generatePayMethView draws the
 * sorted top-level groups. A tile click goes through OnClickGroup, which checks supervisor
 * permissions and then either shows a sub-grid with one tile per mode or hands a single mode to
 * PaymentListener, whose askCardType callback may show a card-type grid. Each drill-down installs
 * a back action, kept in backPressed and wired to btnRetour, that redraws a previous list. Tile
 * colours and icons are computed on an AsyncTask and applied on the UI thread.
 */
package fr.zalritia.commons.activities.encaissement;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.encaissement.displayedIcons.EncaissementIcons;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.commons.process.reglement.ReglementSelecterProcess;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementParamsManager;
import fr.zalritia.core.model.payment.ReglementUtils;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.utils.activity.ActivityListenable;
import fr.zalritia.tpe.CardType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("ALL")
public class ReglementsModesGrid {

    /**
     * Receives true when a group's sub-grid is shown, and false when a single mode is chosen or a
     * back action runs.
     */
    public interface DisplayGroupListener {
        void onDisplayGroup(boolean display);
    }

    /**
     * Tile backgrounds are picked by tile index modulo the list size, so with six entries the
     * seventh tile (index 6) gets the first colour again.
     */
    private static final List<Integer> COLOR_LIST = new LinkedList<>(Arrays.asList(
            R.drawable.p_pay_meth_grid_cell_blue_grey,
            R.drawable.p_pay_meth_cell_blue_dark,
            R.drawable.p_pay_meth_cell_grey_for_pay_meth,
            R.drawable.p_pay_meth_cell_blue_for_pay_meth,
            R.drawable.p_pay_meth_cell_gris_anthracite_dark,
            R.drawable.p_pay_meth_cell_blue_for_pay_meth_dark));

    /**
     * Same drawable as the third entry of COLOR_LIST, but it is always drawn with alpha 60 to mark
     * a mode as unavailable.
     */
    private final static Integer COLOR_UNAVAILABLE = R.drawable.p_pay_meth_cell_grey_for_pay_meth;
    private PaymentAddedListener onPaymentAddedListener;

    /**
     * Non-null only while a sub-grid or card-type grid is shown; the runnable clears it after it
     * runs, so onBackPressed then returns false.
     */
    private Runnable backPressed;
    private View btnRetour;
    private ViewGroup parent;
    /**
     * The list that generatePayMethView draws; a back action overwrites it with the list it must
     * return to.
     */
    private List<EncaissementIcons> encaissementIcons;
    private ActivityListenable activityListenable;
    private PaymentListener paymentListener;
    private TextView txtTitle;
    private DisplayGroupListener displayGroupListener;

    private LMDocument document;
    private BigDecimal toPayValue;

    /**
     * Computed once in the constructor from the document's existing payments and not refreshed, so
     * later payments do not update it.
     */
    private List<ReglementUtils.ModeIncompatible> reglementsIncompatibles;

    public ReglementsModesGrid(ActivityListenable activityListenable, TextView titre, ViewGroup parent, View btnRetour, List<EncaissementIcons> encaissementIcons, LMDocument document, BigDecimal toPayValue, PaymentAddedListener onPaymentAddedListener, DisplayGroupListener displayGroupListener) {
        this.activityListenable = activityListenable;
        this.paymentListener = new PaymentListener();
        this.txtTitle = titre;
        this.parent = parent;
        this.btnRetour = btnRetour;
        // trierOrdre builds new lists, so the caller's list keeps its own order.
        this.encaissementIcons = trierOrdre(encaissementIcons);
        this.document = document;
        this.toPayValue = toPayValue;
        this.onPaymentAddedListener = onPaymentAddedListener;
        this.displayGroupListener = displayGroupListener;
        this.reglementsIncompatibles = ReglementUtils.getReglementsModesIncompatibles(document.getReglementList());
    }

    public void generatePayMethView() {
        generateViews(encaissementIcons, new OnClickItem() {
            @Override
            protected void onClick(Object item) {
                // Each click builds a fresh OnClickGroup whose previous list is the current
                // top-level list, so a back action from its sub-grid returns here.
                new OnClickGroup((EncaissementIcons) item, encaissementIcons).performClick(null);
            }
        });
    }

    /**
     * Replays an existing payment's amount, mode and currency through PaymentListenerRapide, using
     * a card-type callback that mirrors OnClickGroup.askCardType.
     */
    public void actFor(Reglement reglement){
        new PaymentListenerRapide().onClick(activityListenable.getActivity(), document, reglement.getAmount(), reglement.getReglementMode(), reglement.getDevise().getKeyValue(), onPaymentAddedListener, new ReglementSelecterProcess.AskCardTypeListener() {
             @Override
             public void askCardType(ReglementMode mode, List<CardType> listCardType) {
                 // A single card type launches the card process at once; with several, a card-type
                 // grid is shown and the back action returns to the current top-level list.
                 if (listCardType.size() == 1) {
                     paymentListener.launchCardProcess(mode, listCardType.get(0));
                 } else {
                     setUpBackPressed(encaissementIcons);
                     generateViews(getListCardTypeWithLibelle(mode, listCardType), new OnClickItem() {
                         @Override
                         public void onClick(Object item) {
                             paymentListener.launchCardProcess(mode, ((CardTypeLibelle) item).getCardType());
                         }
                     });
                 }
             }
         }
        );
    }

    /**
     * @param i Juste pour définir la couleur si besoin
     */
    private static Drawable getBackground(Context context, final LMDocument doc, int i, Object item, List<ReglementUtils.ModeIncompatible> reglementsIncompatibles){
        // Null means no special case applied; the index colour is then used below.
        Drawable draw = null;
        if(item instanceof EncaissementIcons){
            EncaissementIcons encaissementIcons = (EncaissementIcons) item;
            List<EncaissementIcons.ReglementModeWithStatut> RMs = encaissementIcons.getReglementModes();
            boolean clickPerm = true;
            //Si il n'y a qu'un mode, une couleur alors que si il y a des sous modes, on fait la couleur par groupe plutôt que par réglement mode
            if(RMs.size() != 1 ){
                // A multi-mode group takes the colour for its position, and is faded only when
                // none of its modes is available. A group with zero modes also lands here and is
                // faded.
                draw = ContextCompat.getDrawable(context, COLOR_LIST.get(i % COLOR_LIST.size()));
                // clickPerm stays true only if every sub-mode is unavailable; the first available
                // mode clears it and stops the loop.
                for (EncaissementIcons.ReglementModeWithStatut RM : RMs) {
                    if (RM.getStatutForVente().isAvailable()) {
                        clickPerm = false;
                        break;
                    }
                }
                if(clickPerm){
                    // Alpha 60 out of 255 is about 24% opacity.
                    draw.setAlpha(60);
                }
            }else{
                EncaissementIcons.ReglementModeWithStatut RM = RMs.get(0);
                // A lone mode is greyed out when its status says unavailable or when it conflicts
                // with a payment already on the document.
                if(!RM.getStatutForVente().isAvailable() || ReglementUtils.ModeIncompatible.containsReglementMode(reglementsIncompatibles, RM.getReglementMode())){
                    draw = ContextCompat.getDrawable(context, COLOR_UNAVAILABLE);
                    draw.setAlpha(60);
                }else{
                    //Hors du main thread uniquement, on recalcule le statut quand il a besoin d'infos en plus pour être affiché
                    if(Looper.myLooper() != Looper.getMainLooper() && RM.getStatutForVente().hasMoreInfosAsync()){
                        // The boolean is true when the document's remaining amount is zero or
                        // positive. The new status replaces the stored one, so a later click on
                        // this tile reads the recomputed value.
                        RM.setStatutForVente(RM.getReglementMode().getStatutForVente(doc, doc.getToPayValue().compareTo(BigDecimal.ZERO) >= 0));
                        if(!RM.getStatutForVente().isAvailable()){
                            draw = ContextCompat.getDrawable(context, COLOR_UNAVAILABLE);
                            draw.setAlpha(60);
                        }
                    }
                }
            }
        }


        // Card-type tiles and available single modes reach this point with draw still null.
        if(draw == null){
            draw = ContextCompat.getDrawable(context, COLOR_LIST.get(i % COLOR_LIST.size()));
        }

        return draw;
    }

    /**
     * Card types use their own resource when its ID is positive, or else the incoming bank-card
     * mode icon. Groups use their own drawable or fall back to their first mode's icon.
     */
    private static Drawable getIcon(Context context, Object item){
        Drawable icon = null;
        if(item instanceof CardTypeLibelle){
            CardType cardType = ((CardTypeLibelle) item).getCardType();
            if(cardType.getResID() > 0){
                icon = ContextCompat.getDrawable(context, cardType.getResID());
            }else{
                icon = RCCommons.getColoredDrawable(context, ReglementMode.getCarteBancaireEntrant().getDrawableID());
            }
        }else{
            EncaissementIcons encaissementIcons = (EncaissementIcons) item;
            if(encaissementIcons.getDrawableId() > 0){
                icon = RCCommons.getColoredDrawable(context, encaissementIcons.getDrawableId());
            }else if(encaissementIcons.getReglementModes().size() >= 1){
                icon = RCCommons.getColoredDrawable(context, encaissementIcons.getReglementModes().get(0).getReglementMode().getDrawableID());
            }
        }
        if(icon != null){
            // Mutating a new copy keeps the white tint from spreading to other drawables that
            // share the same constant state.
            icon = icon.getConstantState().newDrawable().mutate();
            icon.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return icon;
    }

    /**
     * Items must be either CardTypeLibelle or EncaissementIcons; anything else fails the cast.
     */
    private static String getLibelle(Object item){
        String libelle;
        if(item instanceof CardTypeLibelle) {
            libelle = ((CardTypeLibelle)item).getLibelle();
        }else {
            libelle = ((EncaissementIcons)item).getLibGroup();
        }
        return libelle;
    }


    /**
     * An empty parent is filled immediately. Otherwise the old tiles fade out over 250 ms, and the
     * new ones are drawn in the fade-out's completion callback.
     */
    private void generateViews(List encaissementIcons, OnClickItem onClickItem){
        if(parent.getChildCount() == 0){
            displayEncaissementIcons(encaissementIcons, onClickItem);
        }else{
            AnimationUtils.fadeOut(parent, 250, new Runnable() {
                @Override
                public void run() {
                    displayEncaissementIcons(encaissementIcons, onClickItem);
                }
            });
        }
    }

    /**
     * Items are either EncaissementIcons or CardTypeLibelle; the raw List lets both grids share
     * this code.
     */
    private void displayEncaissementIcons(List items, OnClickItem onClickItem){

        final Context context = parent.getContext();
        final PaymentIconeHolder ic = new PaymentIconeHolder();

        parent.setVisibility(View.VISIBLE);
        // Clearing first means each call replaces the whole grid rather than appending to it.
        parent.removeAllViews();

        for(int i = 0 ; i < items.size() ; i++){
            final int index = i;
            LayoutInflater lif = LayoutInflater.from(parent.getContext());
            final View layout = lif.inflate(ic.getLayoutResId(), parent, false);

            final ImageView img = layout.findViewById(ic.getIconResId());

            final Object item = items.get(i);
            // Each tile gets its own task. The drawables are computed off the UI thread in
            // doInBackground and applied in onPostExecute, which runs on the UI thread, so the
            // tile first appears without its final background and icon.
            AsyncTask task = new AsyncTask(){
                Drawable background;
                Drawable icon;
                @Override
                protected Object doInBackground(Object[] objects) {
                    background = getBackground(context, document, index, item, reglementsIncompatibles);
                    icon = getIcon(context, item);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    if(background != null){
                        layout.findViewById(ic.getZoneResId()).setBackground(background);
                    }
                    if(icon != null){
                        img.setImageDrawable(icon);
                    }
                }
            }; task.execute();

            if(item instanceof EncaissementIcons){
                Client client = DocHolder.getInstance().getCurrentClient();
                if(client instanceof LMBClient){
                    // Only the group's first mode is checked, so this assumes the group has at
                    // least one mode.
                    EncaissementIcons.ReglementModeWithStatut RM = ((EncaissementIcons)item).getReglementModes().get(0);
                    // Only incoming credit-note modes start the lookup of the client's available
                    // credit notes.
                    if(RM.getReglementMode().getReglementType().isAvoir() && RM.getReglementMode().isEntrant()){
                        Client cl = document.getClient();
                        LMBClientAvoir.AvoirsResult avoirsResult = new LMBClientAvoir.AvoirsResult() {
                            @Override
                            public void run(final LMBClientAvoir.ResultAvoirs results) {
                                // The view update is posted to the main looper so the badge is
                                // changed on the UI thread, whatever thread delivers the result.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The badge stays hidden when the client has no available
                                        // credit note, and otherwise shows their count, such as
                                        // "2".
                                        if(results.avoirs.size() > 0){
                                            TextView pastille = layout.findViewById(ic.getPastilleResId());
                                            pastille.setVisibility(View.VISIBLE);
                                            pastille.setText(String.valueOf(results.avoirs.size()));
                                        }
                                    }
                                });
                            }
                        };

                        LMBClientAvoir.getAvoirsDisponibleFromClient(document, cl, avoirsResult);
                    }
                }
                // Disabled groups are drawn at 60% opacity with a lock but stay clickable; the
                // click then leads to the supervisor permission prompt in OnClickGroup.
                if(!((EncaissementIcons)item).isEnable()){
                    layout.setAlpha(0.6F);
                    layout.findViewById(ic.getLockId()).setVisibility(View.VISIBLE);
                }
            }

            final String libelle = getLibelle(item);
            // Each click is logged with the tile's label before the item is passed to the grid's
            // handler.
            layout.setOnClickListener(new PerformedClickListener(Log_User.Element.ENCAISSEMENT_CLICK_REGLEMENT, libelle) {
                @Override
                public void performClick(View v) {
                    onClickItem.onClick(item);
                }
            });

            ((TextView)layout.findViewById(ic.getLibResId())).setText(libelle);
            // Adding at index i keeps the tiles in list order, which for groups is ascending
            // getOrdre.
            parent.addView(layout, i);
            AnimationUtils.fadeIn(layout, 250);
            // Tags the tile with a lower-cased label so UI tests can find it.
            Appium.setId(layout, Appium.AppiumId.REGLEMENT_PAIEMENT_METHODE_PAIEMENT, getLibelle(item).toLowerCase());
        }
    }


    /**
     * Handles a click on one group tile. It also serves as the card-type callback for the payment
     * it starts, so it can open a card-type grid with a back action to its previous list.
     */
    private class OnClickGroup extends PerformedClickListener implements ReglementSelecterProcess.AskCardTypeListener{

        private EncaissementIcons group;
        /**
         * List that the back action restores from this group's sub-grid or card-type grid.
         */
        private List<EncaissementIcons> previous;

        private OnClickGroup(EncaissementIcons group, List<EncaissementIcons> previousIcons){
            super(Log_User.Element.ENCAISSEMENT_CLICK_GRID_REGLEMENTS, txtTitle);
            this.group = group;
            this.previous = previousIcons;
        }

        @Override
        public void performClick(View v) {
            // User clicks always go through the permission check.
            onClickCheckPerm(true);
        }

        /**
         * Passing false skips the isEnable check; it is used only after a supervisor has accepted.
         */
        private void onClickCheckPerm(boolean checkPerm){
            Activity activity = activityListenable.getActivity();
            if(!checkPerm || group.isEnable()){
                if(group.getReglementModes().size() == 1){ //Si il n'est relié qu'à un seul réglement mode, on le sélectionne
                    onClickSingleReglementMode(activity);
                }else{
                    onClickOnGroup(activity);
                }
            }else {
                askPermissions(activity);
            }
        }

        private void askPermissions(Activity activity){
            // If the supervisor refuses, nothing happens and the grid stays as it is.
            PermissionsManager.getInstance().askSuperviseurPermissions(activity, group.getPermissions(), "", new PermissionsManager.OnPermissionAccepted() {
                @Override
                public void accepted(boolean ok, LMBVendeur requester) {
                    if(ok){
                        onClickCheckPerm(false);
                    }
                }
            });
        }

        /**
         * Checks run in this order: the mode's status message, then the message naming the
         * conflicting payment, then the payment itself for the full amount due in the current
         * currency.
         */
        private void onClickSingleReglementMode(Activity activity){
            if(displayGroupListener != null) displayGroupListener.onDisplayGroup(false);
            EncaissementIcons.ReglementModeWithStatut RM = group.getReglementModes().get(0);
            if(!RM.getStatutForVente().isAvailable()){
                MessagePopupNice.show(activity, RM.getStatutForVente().getMessage(activity), CommonsCore.getResourceString(activity, R.string.error));
            }else if(ReglementUtils.ModeIncompatible.containsReglementMode(reglementsIncompatibles, RM.getReglementMode())){
                MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.montant_incompatible, ReglementUtils.ModeIncompatible.getReglementIncompatible(reglementsIncompatibles, RM.getReglementMode()).getLibelle()), CommonsCore.getResourceString(activity, R.string.error));
            }else {
                paymentListener.onClick(activity, document, toPayValue, RM.getReglementMode(), LMBDevise.getCurrentDevise().getKeyValue(), onPaymentAddedListener, this);
            }
        }

        /**
         * Shows one sub-tile per mode in place of the group, unless none of the group's modes is
         * available.
         */
        private void onClickOnGroup(Activity activity){
            if(displayGroupListener != null) displayGroupListener.onDisplayGroup(true);
            //On créé un groupe qui sera affiché en lieu et place pour que l'utilisateur choisisse
            //le réglement mode qui lui convient le mieux
            //toujours actif sauf si aucun VRAI réglement mode disponible
            boolean hasOneAvailable = false;
            for(EncaissementIcons.ReglementModeWithStatut RM : group.getReglementModes()){
                if(RM.getStatutForVente().isAvailable()){
                    hasOneAvailable = true;
                    break;
                }
            }

            if(hasOneAvailable) {
                // Unavailable modes still get a tile; it is drawn faded and shows its status
                // message when clicked.
                List<EncaissementIcons> sub = new ArrayList<>();
                for (EncaissementIcons.ReglementModeWithStatut RM : group.getReglementModes()) {
                    sub.add(new EncaissementIcons(RM.getReglementMode().getLibelle(), Arrays.asList(RM)));
                }
                OnClickItem onClickSubItem = new OnClickItem() {
                    @Override
                    protected void onClick(Object item) {
                        // Sub-items keep the same previous list, so back from a card-type grid
                        // skips the group and returns to the top-level list.
                        new OnClickGroup((EncaissementIcons) item, previous).performClick(null);
                    }
                };
                generateViews(sub, onClickSubItem);
                // The title and back action are set only when there is a non-empty list to return
                // to.
                if (previous != null && !previous.isEmpty()) {
                    if(txtTitle != null){
                        txtTitle.setText(group.getLibGroup());
                        txtTitle.setVisibility(View.VISIBLE);
                    }
                    setUpBackPressed(previous);
                }
            }else{
                // With no available mode, the first mode's status message explains why the group
                // cannot be opened.
                MessagePopupNice.show(activity, group.getReglementModes().get(0).getStatutForVente().getMessage(activity), CommonsCore.getResourceString(activity, R.string.error));
            }
        }

        @Override
        public void askCardType(final ReglementMode mode, List<CardType> listCardType) {
            // One card type needs no choice and starts the card process directly.
            if(listCardType.size() == 1){
                paymentListener.launchCardProcess(mode, listCardType.get(0));
            }else{
                // The back action is set up before the grid is redrawn, so the back button is
                // visible while the card types fade in.
                setUpBackPressed(previous);
                generateViews(getListCardTypeWithLibelle(mode, listCardType), new OnClickItem() {
                    @Override
                    public void onClick(Object item) {
                        paymentListener.launchCardProcess(mode, ((CardTypeLibelle)item).getCardType());
                    }
                });
            }
        }
    }

    /**
     * Labels come from the mode's card parameter manager when it is one, otherwise from the card
     * type itself, and keep the order of listCardType.
     */
    private List<CardTypeLibelle> getListCardTypeWithLibelle(ReglementMode mode, List<CardType> listCardType){
        List<CardTypeLibelle> listCardTypeLibelle = new ArrayList<>();
        for(CardType cardType : listCardType){
            String libelle;
            ReglementParamsManager paramsManager = mode.getReglementParamsManager();
            if(paramsManager instanceof ReglementParamsManager.CardParamsManager){
                libelle = ((ReglementParamsManager.CardParamsManager) paramsManager).getLibelle(activityListenable.getActivity(), cardType);
            } else {
                libelle = cardType.getLibelle(activityListenable.getActivity());
            }
            listCardTypeLibelle.add(new CardTypeLibelle(cardType, libelle));
        }
        return listCardTypeLibelle;
    }

    /**
     * Returns true only when a back action was pending and has run, so the host can treat the back
     * press as handled.
     */
    public boolean onBackPressed(){
        if(backPressed != null){
            backPressed.run();
            return true;
        }
        return false;
    }

    /**
     * Each call replaces any earlier back action, so only one level of return is kept.
     */
    private void setUpBackPressed(final List<EncaissementIcons> previousIcons){
        btnRetour.setVisibility(View.VISIBLE);
        backPressed = new Runnable() {
            @Override
            public void run() {
                // txtTitle may be null, in which case an empty title is logged.
                Log_User.logClick(Log_User.Element.ENCAISSEMENT_CLICK_GRID_REGLEMENTS_BACK, txtTitle != null ? txtTitle.getText().toString() : "");
                if(displayGroupListener != null) displayGroupListener.onDisplayGroup(false);
                if(txtTitle != null) txtTitle.setVisibility(View.GONE);
                // The displayed list is replaced before redrawing, so generatePayMethView shows
                // previousIcons.
                encaissementIcons = previousIcons;
                generatePayMethView();
                // Removing the listener and hiding the button means a stale button tap cannot
                // rerun the action after backPressed is null.
                btnRetour.setOnClickListener(null);
                btnRetour.setVisibility(View.GONE);
                backPressed = null;
            }
        };
        // The button and onBackPressed share the same runnable, so both paths give the same
        // result.
        btnRetour.setOnClickListener(new PerformedClickListener(Log_User.Element.ENCAISSEMENT_CLICK_GRID_REGLEMENTS_BACK) {
            @Override
            public void performClick(View v) {
                backPressed.run();
            }
        });

    }

    // Tri par ordre croissant de getOrdre()
    private static List<EncaissementIcons> trierOrdre(List<EncaissementIcons> groups) {
        // Selection sort on a copy: each pass takes the smallest getOrdre and moves it to the
        // result. The strict less-than keeps ties in their first order, so ordres 3, 1, 3 give 1
        // and then the two 3s in their original order.
        List<EncaissementIcons> groupsToProceed = new ArrayList<>(groups);
        List<EncaissementIcons> sorted = new ArrayList<>();
        while(!groupsToProceed.isEmpty()){
            EncaissementIcons group = groupsToProceed.get(0);
            for(EncaissementIcons g : groupsToProceed){
                if(g.getOrdre() < group.getOrdre()){
                    group = g;
                }
            }
            groupsToProceed.remove(group);
            sorted.add(group);
        }
        return sorted;
    }


    /**
     * Lets each grid, whether groups, sub-modes or card types, pass its own reaction to a tile
     * click.
     */
    private abstract static class OnClickItem{
        protected abstract void onClick(Object item);
    }

    //TODO idée... gérer les holder avec des classes dédiées pour ne pas brasser air !
    private static class PaymentIconeHolder{
        /**
         * Chooses between the tablet and phone tile layouts.
         */
        boolean isTab;

        private PaymentIconeHolder(){
            // Read once per holder, and displayEncaissementIcons makes a new holder for each
            // redraw.
            isTab = CommonsCore.isTabMode();
        }

        /**
         * Both layouts must contain every view ID returned below, since the tile code looks them
         * up without checking for null.
         */
        int getLayoutResId(){
            return isTab ? R.layout.paymeth_icon_grid_view : R.layout.p_payment_icon_grid_view;
        }

        int getIconResId(){
            return R.id.paymeth_icon;
        }

        int getZoneResId(){
            return R.id.zone;
        }

        int getLibResId(){
            return R.id.paymeth_label;
        }

        int getPastilleResId(){
            return R.id.pastille;
        }

        int getLockId(){
            return R.id.reglement_locked;
        }
    }
}
