/*
 * Runs the main sales screen of the tablet: a catalogue fragment in one container and a switchable
 * container holding the basket and the sale-attribution fragments. Every fragment reports back
 * through the single onAccueilFragmentRefreshed callback, whose switch on the refresh code decides
 * which fragments, the page title and the secondary screen get redrawn. Barcodes from the scanner
 * helper, the base-class hook and, with a Star favourite printer, the printer listener all end in
 * the catalogue fragment. Between onResume and onPause an AccueilHandler is registered with
 * RoverCashMessageService and turns posted article and basket messages into refreshes.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.commons.ScreenListener;
import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.popup.AssociatedArticleProcess;
import fr.zalritia.commons.afficheur.AfficheurManager;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.RefreshFragmentManager;
import fr.zalritia.commons.graphics.view.ScanTicketView;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.RefreshContent;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.starPrinter.LMBStarPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.rfid.RFID;
import fr.zalritia.core.sending.AutoSave24h;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.adapter.accueil.ClientVignettesAdapter;

public class AccueilActivity extends LMBTabletActivity implements BarCodeListener,RefreshContent {
    /**
     * Refresh codes handled by onAccueilFragmentRefreshed next to the Panier codes; as case labels
     * of one switch their values must stay distinct from every other code there.
     */
    public final static int ON_COUPON_ADDED = 254;
    public final static int WAITING_TICKET_DELETED = 321;
    private AccueilHandler accueilHandler;
    private AccueilPanierFragment fragmentPanier;
    private AttributionVenteFragment fragmentAttribution;
    private AccueilCatalogueFragment fragmentCatalogue;
    private FrameLayout containerCatalogueFragment;
    /**
     * The basket and the attribution fragments both live in this manager, which switches between
     * them; position 0 is the one that hides the back header.
     */
    private RefreshFragmentManager containerPanierFragment;
    public final static int ENCAISSEMENT_LIBRE_ADDED = 234;
    private ScannerUtils scanner;


    // Reçoit les demandes de rafraîchissement envoyées par les fragments
    private final OnDataRefresh onAccueilFragmentRefreshed = new OnDataRefresh() {

        @Override
        public void onDataRefresh(LMBRefreshData data) {
            DocHolder.getInstance().getCurrentDoc();
            // Each branch chooses the smallest set of redraws for its code; an unknown code is
            // only logged, so a new code does nothing until it gets a case here.
            switch (data.code) {
                case AccueilCatalogueFragment.CLEAR_SEARCH:
                    fragmentCatalogue.refresh(new LMBRefreshData(AccueilCatalogueFragment.CLEAR_SEARCH));
                    break;
                // Falls through into PANIER_UPDATED on purpose: the basket is refreshed once here, then the
                // full title, secondary screen and catalogue refresh follows.
                case 249:
                    fragmentPanier.refresh();
                    // puis même traitement que PANIER_UPDATED
                case Panier.PANIER_UPDATED:
                    // Full basket update: the customer display is refreshed explicitly here
                    // because isRefreshSecondaryScreenAuto returns false, then the title, the
                    // basket and the catalogue focus.
                    refreshSecondaryScreen();
                    refreshPageTitle();
                    fragmentPanier.show();
                    fragmentPanier.refresh();
                    fragmentCatalogue.refresh(new LMBRefreshData(AccueilCatalogueFragment.REFRESH_FOCUS));
                    break;
                case Panier.SHOW_DOCUMENTS_ASSOCIES:
                    fragmentPanier.refresh(data);
                    break;
                case ENCAISSEMENT_LIBRE_ADDED:
                    // Two codes in one refresh, so the basket and the free-payment part are
                    // redrawn together.
                    fragmentPanier.refresh(LMBRefreshData.multiCodes(Panier.REFRESH_PANIER, Panier.REFRESH_ENCAISSEMENT_LIBRE));
                    refreshSecondaryScreen();
                    break;
                case ON_COUPON_ADDED:
                    fragmentPanier.show(new LMBRefreshData(ON_COUPON_ADDED));
                    break;
                case WAITING_TICKET_DELETED:
                    fragmentPanier.show(new LMBRefreshData(Panier.REFRESH_PANIER));
                    break;
                case Panier.REFRESH_HEADER:
                    // The returned title is dropped; the call is kept for its side effect of
                    // refreshing documentHeader with onRefreshDevisHeader as callback.
                    getPageTitle();
                    break;
                case Panier.SHOW_ATTRIBUTION:
                    fragmentAttribution.show(new LMBRefreshData(412));
                    break;
                case Panier.SHOW_COUPON:
                    fragmentPanier.refresh(new LMBRefreshData(Panier.SHOW_COUPON));
                    break;
                case Panier.ADD_COUPON:
                    fragmentPanier.refresh(new LMBRefreshData(Panier.ADD_COUPON));
                    break;
                case Panier.SHOW_PANIER:
                    showPanier(data);
                    break;
                case Panier.SHOW_PANIER_REFRESH_CATALOGUE:
                    fragmentPanier.show(new LMBRefreshData(Panier.REFRESH_PANIER));
                    refreshPageTitle();
                    fragmentCatalogue.refresh();
                    break;
                case Panier.SHOW_PANIER_ABANDON:
                    fragmentCatalogue.refresh();
                    // On abandon the customer display gets its end-of-sale screen before the
                    // basket is shown again.
                    AfficheurManager.getINSTANCE().AfficherFinVente(AccueilActivity.this);
                    showPanier(data);
                    break;
                default:
                    Log_Dev.general.e(getClass(),"onDataRefresh", "RefreshCode inconnu: " + data.code);
            }
        }

        // Forwards the caller's payload in data.obj along with REFRESH_PANIER, so the basket
        // fragment receives whatever the sender attached.
        private void showPanier(LMBRefreshData data){
            fragmentPanier.show(new LMBRefreshData(Panier.REFRESH_PANIER, data.obj));
            refreshPageTitle();
        }
    };
    /**
     * Client vignette changes reported by the catalogue fragment only need the basket redrawn.
     */
    private final ClientVignettesAdapter.OnClientUpdate onClientUpdate = new ClientVignettesAdapter.OnClientUpdate() {
        @Override
        public void updateVignetteClient() {
            fragmentPanier.refresh();
        }
    };

    /**
     * Passed to documentHeader.refresh in getPageTitle; it refreshes the title and reshows the
     * basket.
     */
    private final Runnable onRefreshDevisHeader = new Runnable() {
        @Override
        public void run() {
            refreshPageTitle();
            fragmentPanier.show(new LMBRefreshData(Panier.REFRESH_PANIER));
        }
    };
    /**
     * Lets the first onResume skip the refresh block that later resumes run in full.
     */
    private boolean isFirstLaunch = true;

    public static void open(Activity activity){
        activity.startActivity(new Intent(activity, AccueilActivity.class));
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // The order matters: initContent creates the scanner and fragments that onResume,
        // onVendeurSwitched and the refresh callback use.
        ConstraintLayout contentView = (ConstraintLayout) inflater.inflate(R.layout.activity_accueil, container,false);
        showVendeur();
        showPitGetSolde();
        initContent(contentView);
        return contentView;
    }

    @Override
    protected void onVendeurSwitched() {
        // Both fragments get code 777; AccueilAddRemiseFragment, for one, answers it by refreshing
        // its discount layout.
        fragmentPanier.refresh(new LMBRefreshData(777));
        fragmentCatalogue.refresh(new LMBRefreshData(777));
    }

    private void initContent(ConstraintLayout contentView){
        containerCatalogueFragment = contentView.findViewById(R.id.accueil_catalogue_fragment);
        containerPanierFragment = contentView.findViewById(R.id.accueil_panier_fragment);
        
        // Created once here, started in each onResume and destroyed in each onPause.
        scanner = new ScannerUtils(this);

        initFragments();
        showAppIcon();
        hideBackButton();

        ScreenListener screenListener = new ScreenListener(contentView.getContext());
        // Each time the screen turns on the 24-hour auto-save is started again; screen-off and
        // user-present do nothing.
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                AutoSave24h.startAutoSave();
            }

            @Override
            public void onScreenOff() {

            }

            @Override
            public void onUserPresent() {

            }
        });
    }

    @Override
    protected void amRefresh() {
        Log_Dev.am.i(AccueilActivity.class, "amRefresh", "Refresh du panier");
        fragmentPanier.show(new LMBRefreshData(Panier.REFRESH_PANIER));
    }

    /**
     * The basket and attribution fragments share containerPanierFragment, so showing one replaces
     * the other; the catalogue starts with code -1 and the basket with REFRESH_PANIER.
     */
    private void initFragments(){
        fragmentCatalogue = new AccueilCatalogueFragment(this, containerCatalogueFragment,onAccueilFragmentRefreshed,onClientUpdate);
        fragmentPanier = new AccueilPanierFragment(this, containerPanierFragment,onAccueilFragmentRefreshed);
        fragmentAttribution = new AttributionVenteFragment(this, containerPanierFragment,onAccueilFragmentRefreshed);

        initRefreshFragmentManager();

        fragmentCatalogue.show(new LMBRefreshData(-1));
        fragmentPanier.show(new LMBRefreshData(Panier.REFRESH_PANIER));
    }

    private void initRefreshFragmentManager(){
        // On every switch the back header is hidden for position 0 and shown otherwise, e.g.
        // position 1 shows it; tapping it logs the position, hides the keyboard and returns to the
        // basket.
        containerPanierFragment.setOnSwitchViewListener(position -> {
            View headerFragmentManager = containerPanierFragment.findViewById(R.id.panier_fragment_manager_header);
            headerFragmentManager.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            headerFragmentManager.setOnClickListener(v -> {
                Log_User.logClick(Log_User.Element.PANIER_FRAGMENT_CLICK_BACK, position);
                KeyboardUtils.hideKeyboard(AccueilActivity.this);
                fragmentPanier.show();
            });
        });
    }

    /**
     * Each call also refreshes documentHeader. Examples: a sale gives the home title plus its
     * displayable number; an order gives its label upper-cased, its reference without prefix and "
     * - "; any other document uses its nice id; no document gives the home title alone.
     */
    @Override
    public String getPageTitle() {
        documentHeader.refresh(onRefreshDevisHeader);
        LMDocument document = DocHolder.getInstance().getCurrentDoc();
        if(document != null) {
            if(document instanceof LMBVente){
                return getResources().getString(R.string.titre_accueil) + " " + ((LMBVente) document).getDisplayableNumber();
            }else if(document instanceof LMBCommande){
                return document.getDisplayableLabel().toUpperCase() + " " + ((LMBCommande) document).getReferenceWithoutPrefix() + " - ";
            }else{
                return document.getDisplayableLabel().toUpperCase() + " " + document.getNiceIdWithoutPrefix() + " - ";
            }
        }
        return getResources().getString(R.string.titre_accueil);
    }


    @Override
    protected void onBarcodeScanned(String code){
        // The base class handles the scan first, then the code goes to the catalogue fragment like
        // every other barcode source.
        super.onBarcodeScanned(code);
        onBarCodeScanned(code);
    }

    @Override
    protected Class getPreviousClassActivity() {
        return AccueilActivity.class;
    }

    @Override
    public void onPause() {
        // Undoes onResume: the handler stops receiving messages, the Star printer listener is
        // removed and RFID is stopped while the screen is not in front.
        super.onPause();
        scanner.destroy();

        RoverCashMessageService.getInstance().unregister(accueilHandler);
        LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
        if ( printer instanceof LMBStarPrinter){
            printer.removeListener();
        }
        RFID.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner.start(this);
        // The handler is created once and the same instance is registered and unregistered on each
        // resume and pause.
        if(accueilHandler == null) {
            accueilHandler = new AccueilHandler(handlerListener);
        }
        RoverCashMessageService.getInstance().register(accueilHandler);
        showButtonCommandesMagasin();
        showButtonCommandesLivraison();
        showPitGetSolde();
        LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
        // Only a Star favourite printer feeds barcodes back, through onBarCodeListener.
        if ( printer instanceof LMBStarPrinter){
            printer.setBarcodeListener(onBarCodeListener);
        }

        // Later resumes rebuild what may have changed elsewhere: catalogue sizes, catalogue,
        // basket with both free-payment and basket codes, vendeur, menu and title.
        if( !isFirstLaunch ){
            CatalogueAffichageParams.notifySizes();
            fragmentCatalogue.refresh(new LMBRefreshData(-1));
            fragmentPanier.show(LMBRefreshData.multiCodes(Panier.REFRESH_ENCAISSEMENT_LIBRE, Panier.REFRESH_PANIER));
            showVendeur();
            initMenuComponents();
            refreshPageTitle();
        }
        isFirstLaunch = false;
    }

    private final BarCodeListener onBarCodeListener = new BarCodeListener() {
        @Override
        public void onBarCodeScanned(String code) {
            AccueilActivity.this.onBarCodeScanned(code);
        }
    };

    /**
     * Called by AccueilHandler for DATA and UPDATE_ARTICLE messages.
     */
    private AccueilHandlerListener handlerListener = new AccueilHandlerListener() {
        @Override
        public void articleRefresh(LMBArticle article) {
            fragmentPanier.show(new LMBRefreshData(Panier.REFRESH_PANIER));
            showVendeur();
        }

        @Override
        public void onArticleUpdated() {
            fragmentCatalogue.refresh(new LMBRefreshData(-1));
        }
    };

    /**
     * Every barcode source ends here and is added as a scanned entry through the catalogue
     * fragment.
     */
    @Override
    public void onBarCodeScanned(String code) {
        Log_Dev.general.i(AccueilActivity.class,"onBarCodeScanned", "Mode Saisie : scanner");
        fragmentCatalogue.onBarcodeScanned(code, LMDocument.SourceAddArticle.ModeSaisie.scanned);
    }

    @Override
    protected boolean isRefreshSecondaryScreenAuto() {
        return false;
    }

    /**
     * Back from any other fragment in the basket container returns to the basket; only from the
     * basket itself does it ask to disconnect. Returning true marks the press as handled.
     */
    @Override
    protected boolean executeOnBackPressed() {
        Log_User.logClick(Log_User.Element.ACCUEIL_CLICK_BACK);

        if(containerPanierFragment.getCurrentId() != fragmentPanier.getIdFragment()){
            fragmentPanier.show();
        }else{
            askDeconnectionFromApp();
        }
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // FicheArticle.manageResult gets the first chance at the result; only when it returns
        // false is the request code checked, a ticket scan showing the basket through the same
        // callback and anything else going to the base class.
        if(!FicheArticle.manageResult(this, resultCode, data, new AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener() {
            @Override
            public void onValidated() {
                fragmentPanier.refresh(new LMBRefreshData(Panier.REFRESH_PANIER));
            }
        })){
            if (requestCode == ScanTicketView.CODE_SCAN_TICKET) {
                onAccueilFragmentRefreshed.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER));
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Also reached from a REFRESH_PANIER message; the null checks allow a call before
     * initFragments has created the fragments.
     */
    @Override
    public void refresh() {
        if(fragmentPanier != null) {
            fragmentPanier.refresh(new LMBRefreshData(Panier.REFRESH_PANIER));
        }
        if(fragmentCatalogue != null) {
            fragmentCatalogue.refresh();
        }
    }

    /**
     * Posts an UPDATE_ARTICLE message with a Boolean true obj, so the Boolean check in AccueilHandler accepts
     * it and onArticleUpdated is called by it.
     */
    public static void refreshAccueilCatalogue(){
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.UPDATE_ARTICLE, Boolean.TRUE);
        RoverCashMessageService.getInstance().post(message);
    }

    /**
     * Inner class so a REFRESH_PANIER message can call the activity's refresh directly, while
     * article messages go through the listener given to the constructor.
     */
    private class AccueilHandler extends MSHandler {
        private AccueilHandlerListener handlerListener;

        public AccueilHandler(AccueilHandlerListener handlerListener) {
            // Subscribes only to DATA, UPDATE_ARTICLE and REFRESH_PANIER messages.
            super(AccueilActivity.class, new int[]{MSMasks.DATA, MSMasks.UPDATE_ARTICLE, MSMasks.REFRESH_PANIER});
            this.handlerListener = handlerListener;
        }


        @Override
        public void handle(Message m) {
            // A DATA message needs an LMBArticle payload, UPDATE_ARTICLE needs Boolean true; other payloads are
            // ignored without error.
            if(m.what == MSMasks.DATA && m.obj instanceof LMBArticle){
                handlerListener.articleRefresh((LMBArticle) m.obj);
            }
            if(m.what == MSMasks.UPDATE_ARTICLE && m.obj instanceof Boolean && (Boolean) m.obj){
                handlerListener.onArticleUpdated();
            }
            if(m.what == MSMasks.REFRESH_PANIER){
                AccueilActivity.this.refresh();
            }
        }
    }

    private interface AccueilHandlerListener{
        void articleRefresh(LMBArticle article);
        void onArticleUpdated();
    }

    /**
     * Lets callers holding the activity reach its basket fragment directly.
     */
    public AccueilPanierFragment getFragmentPanier() {
        return fragmentPanier;
    }
}
