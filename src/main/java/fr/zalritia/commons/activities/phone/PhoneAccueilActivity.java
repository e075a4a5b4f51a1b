/*
 * Wraps a host RCFragmentActivity to build the phone home screen: a drawer holding an options
 * panel, a three-page ViewPager (clients, catalogue, basket) and an optional bar menu that drives
 * the pager. Tab changes from the bar menu or the pager all go through initForPosition, which
 * hides the other fragments, records the tab in the static CURRENT_INDEX and calls
 * refreshActivityContent. That refresh runs the host's OnRefreshActivityContent callbacks, gated
 * by the current seller's rights, and updates the RFID button. The host must call
 * getContentLayout, initFragment and initInnerScanner before onResume or onPause. Scanned codes
 * are routed by the current tab, and a message handler turns DATA messages carrying an article
 * into a toast.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.phone.adapter.UnswipableViewPager;
import fr.zalritia.commons.activities.phone.fragment.PhoneAccueilFragment;
import fr.zalritia.commons.activities.popup.ClientAdvanceResearch;
import fr.zalritia.commons.activities.popup.PopupMaxModelDone;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.commons.popup.communication.ToastArticle;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.RFIDButton;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.EpcUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneAccueilActivity implements PhoneAccueilHandlerListener {

	/**
	 * Request code for screens that reply with a tab index as their result code; onActivityResult
	 * then refreshes that tab's fragment.
	 */
	public final static int REQUEST_CODE_INDEX = 254;
	public final static int BARCODE_SCANNED = 299;
	public final static int REQUEST_WAITING_TICKET = 4587;
	public final static int REQUEST_RECEIPT = 4589;

	/**
	 * Page count for the pager adapter and its offscreen limit. Both branches of getContentLayout
	 * set it to 3, and they must do so before initViewPager reads it.
	 */
	private static int BAR_MENU_ITEM_COUNT;

	public static final String INDEX_TO_START = "index_to_start";

	/**
	 * Pager positions, also used as bar menu indices: initBarMenuSelector adds the clients,
	 * catalogue and basket items in this order, so each item's index matches these values.
	 */
	public static final int INDEX_CLIENTS = 0;
	public static final int INDEX_CATALOGUE = 1;
	public static final int INDEX_PANIER = 2;
	/**
	 * Static, so it is shared by every instance. It is reset to -1 in getContentLayout so that the
	 * first initForPosition call never matches it and always runs.
	 */
	private static int CURRENT_INDEX;

	private RCFragmentActivity activity;

	protected LinearLayout layoutOptions;
	protected ScrollView scrollinOptions;

	public UnswipableViewPager viewPager;

	private BarMenuSelector barMenu;
	private List<PhoneBarMenuItem> barMenuItems;
	private DrawerLayout mainLayout;
	public static boolean forceRefresh;
	private RFIDButton btnRFID;

	private PhoneAccueilFragment fragmentPanier;
	private PhoneAccueilFragment fragmentAnnuaire;
	private PhoneAccueilFragment fragmentCatalogue;

	private ScannerUtils scanner;
	protected OnRefreshActivityContent onRefreshActivityContent;
	private MSHandler phoneAccueilHandler;

	public PhoneAccueilActivity(RCFragmentActivity activity, OnRefreshActivityContent onRefreshActivityContent) {
		this.activity = activity;
		this.onRefreshActivityContent = onRefreshActivityContent;
	}

	@Override
	public void articleAdded(LMBArticle newArticle) {
		// Called from PhoneAccueilActivityHandler when a DATA message carries an article; shows
		// the article's label in a ToastArticle.
		ToastArticle.makeText(activity, newArticle.getLibelle(), 1500);
	}

	public View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
		return getContentLayout(inflater, parent, true);
	}

	/**
	 * Inflates the drawer layout, sets up the bar menu or hides its container, then builds the
	 * pager, which opens on the basket tab.
	 */
	public View getContentLayout(LayoutInflater inflater, ViewGroup parent, boolean enableBarMenu) {
		CURRENT_INDEX = -1;
		mainLayout = (DrawerLayout) inflater.inflate(R.layout.phone_accueil_activity, parent, false);

		if(enableBarMenu) {
			//init barmenu normal
			initBarMenuSelector();
		} else {
			//init 3 empty spaced to homogene
			BAR_MENU_ITEM_COUNT = 3;
			mainLayout.findViewById(R.id.menu_container).setVisibility(View.GONE);
		}


		scrollinOptions = mainLayout.findViewById(R.id.scrolling_options);
		layoutOptions = mainLayout.findViewById(R.id.layout_options);

		// Must follow the bar menu setup, because initViewPager reads BAR_MENU_ITEM_COUNT and the
		// initial initForPosition call selects the bar menu item when it exists.
		initViewPager();

		return mainLayout;
	}

	/**
	 * Rebuilds the options panel from scratch; options whose mustBeDisplayed returns false are
	 * left out.
	 */
	public void initOptions(List<OptionLine> itemList) {
		layoutOptions.removeAllViews();

		for (OptionLine option : itemList) {
			if (option.mustBeDisplayed()) {
				layoutOptions.addView(option.getView(activity, layoutOptions, true, option.getDescriptionName()));
			}
		}
	}

	/**
	 * Toggles the options drawer on the right (end) edge.
	 */
	public void displayOptions() {
		if (mainLayout.isDrawerOpen(Gravity.END)) {
			mainLayout.closeDrawer(Gravity.END);
		} else {
			mainLayout.openDrawer(Gravity.END);
		}
	}

	/**
	 * Returns true only when it actually closed an open drawer, so the caller can tell whether the
	 * call did anything.
	 */
	public boolean hideOptions() {
		if (mainLayout.isDrawerOpen(Gravity.END)) {
			mainLayout.closeDrawer(Gravity.END);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With a null target no button is created, and refreshActivityContent then skips all RFID
	 * steps.
	 */
	public void initRFID(Activity activity, View target, LMBAbstractDocument.RCResultAddArticleListener listener) {
		if (target != null) {
			btnRFID = RFIDButton.createForPanier(activity, target, listener);
		}
	}

	/**
	 * What a scan does depends on the current tab. On the catalogue tab it opens the given search
	 * activity with the code as an article search term. On the basket tab it adds the article
	 * through onBarcodeScanned. On the clients tab it is ignored.
	 */
	public void initInnerScanner(final Class innerScannerDestination) {
		scanner = new ScannerUtils(scannedCode -> {
			switch (getCurrentIndex()) {
				case INDEX_CATALOGUE: {
					Intent intent = new Intent(activity, innerScannerDestination);
					intent.putExtra(PhoneResearchActivity.getSelectedSearchTerms(), scannedCode);
					intent.putExtra(PhoneResearchActivity.getSelectedSearchMode(), PhoneResearchActivity.RechercheInitiale.INIT_ARTICLE.toString());
					activity.startActivity(intent);
					break;
				}
				case INDEX_PANIER: {
					onBarcodeScanned(scannedCode);
					break;
				}
				// Clients tab and the initial -1 index: the scanned code is dropped.
				default: {

				}
			}
		});
	}

	/**
	 * Dereferences scanner, so initInnerScanner must have been called first.
	 */
	public void onPause() {
		scanner.destroy();
	}

	/**
	 * The pager adapter reads these fields when it builds a page, so they should be set before the
	 * pager lays out its pages.
	 */
	public void initFragment(PhoneAccueilFragment fragmentPanier, PhoneAccueilFragment fragmentAnnuaire, PhoneAccueilFragment fragmentCatalogue) {
		this.fragmentPanier = fragmentPanier;
		this.fragmentAnnuaire = fragmentAnnuaire;
		this.fragmentCatalogue = fragmentCatalogue;
	}

	public void showPitGetSolde(View view) {
		view.setVisibility(View.GONE);
	}

	private void initBarMenuSelector() {
		/* Initialisation des différentes étapes de la barre de menu. */
		barMenuItems = new ArrayList<>();
		// Each item's index is the list size before it is added, giving 0, 1 and 2.
		barMenuItems.add(new PhoneBarMenuItem(CommonsCore.getResourceString(activity, R.string.clients), barMenuItems.size(), "CLIENTS"));
		barMenuItems.add(new PhoneBarMenuItem(CommonsCore.getResourceString(activity, R.string.catalog), barMenuItems.size(), "CATALOGUE"));
		barMenuItems.add(new PhoneBarMenuItem(CommonsCore.getResourceString(activity, R.string.p_header_vente_vente), barMenuItems.size(), "PANIER"));
		BAR_MENU_ITEM_COUNT = barMenuItems.size();

		// The raw List cast passes the PhoneBarMenuItem list where BarMenuSelector expects its own
		// item type.
		barMenu = new BarMenuSelector(activity, mainLayout.findViewById(R.id.menu_container), (List) barMenuItems, RCCommons.getBarMenuTheme());
		barMenu.init();

		barMenu.setOnSelectedItemListener(onBarMenuIndexSelectedListener);
	}

	/**
	 * Init le viewPager.
	 */
	private void initViewPager() {
		VenteFragmentSliderPagerAdapter mAdapter = new VenteFragmentSliderPagerAdapter(activity.getSupportFragmentManager());

		viewPager = mainLayout.findViewById(R.id.phone_accueil_pager);
		viewPager.setAdapter(mAdapter);
		viewPager.setEnabledSwipe(false);
		viewPager.addOnPageChangeListener(onVentePageChangeListener);
		// With 3 pages, a limit of 3 keeps every fragment alive while the user switches tabs.
		viewPager.setOffscreenPageLimit(BAR_MENU_ITEM_COUNT);

		// CURRENT_INDEX is -1 at this point, so this always runs. It hides the clients and
		// catalogue fragments and refreshes the content for the basket tab.
		initForPosition(INDEX_PANIER);
	}

	/**
	 * Adapteur pour la page de vente
	 */
	private class VenteFragmentSliderPagerAdapter extends FragmentStatePagerAdapter {
		private VenteFragmentSliderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns the fragments given to initFragment; any position outside 0 to 2 yields null.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case INDEX_PANIER:
					return fragmentPanier;
				case INDEX_CATALOGUE:
					return fragmentCatalogue;
				case INDEX_CLIENTS:
					return fragmentAnnuaire;
				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			return BAR_MENU_ITEM_COUNT;
		}
	}

	public void setRefreshTrue() {
		forceRefresh = true;
	}

	public static int getCurrentIndex() {
		return CURRENT_INDEX;
	}

	//*******************LISTENER*********************//
	/**
	 * Gestion de l'interaction avec la barreDeMenu
	 */
	private class PhoneBarMenuItem implements BarMenuSelector.BarMenuItem {
		private final String lib;
		private final int index;
		private final String name;

		private PhoneBarMenuItem(String lib, int index, String appiumName) {
			this.lib = lib;
			this.index = index;
			this.name = appiumName;
		}

		@Override
		public String toString() {
			return lib;
		}

		private int getIndex() {
			return index;
		}

		@Override
		public String getAppiumId() {
			// For example, the basket item gets the id "PhoneBarMenuItem_2".
			return "PhoneBarMenuItem_"+index;
		}

		@Override
		public String getActionName() {
			return name;
		}
	}

	private final BarMenuSelector.OnSelectedItemListener onBarMenuIndexSelectedListener = new BarMenuSelector.OnSelectedItemListener() {
		@Override
		public void onItemSelected(BarMenuSelector.BarMenuItem item) {
			int indexChose = ((PhoneBarMenuItem) item).getIndex();

			// Since && binds tighter than ||, this is true for the clients tab without
			// client-directory rights or for the catalogue tab without catalogue rights.
			if (indexChose == INDEX_CLIENTS && !VendeurHolder.getInstance().getCurrent().canAdminAnnuaireClients()
					|| indexChose == INDEX_CATALOGUE && !VendeurHolder.getInstance().getCurrent().canAdminCatalogue()) {
				Toast.makeText(activity, activity.getResources().getString(R.string.autorisation_requise), Toast.LENGTH_SHORT).show();
				// Puts the bar selection on the basket item without calling initForPosition, so
				// the pager stays on its current page.
				barMenu.setSelectedIndex(INDEX_PANIER);
			} else {
				initForPosition(indexChose);
			}
		}
	};

	/**
	 * Returns early when the position is already current. CURRENT_INDEX is set before
	 * setCurrentItem, so the onPageSelected callback that this triggers calls back in with the
	 * same position and returns at once.
	 */
	private void initForPosition(int position) {
		KeyboardUtils.hideKeyboard(activity);
		if (position != CURRENT_INDEX) {
			// Every fragment other than the target gets onHide; null fragments are skipped.
			if (position != INDEX_CATALOGUE && fragmentCatalogue != null) {
				fragmentCatalogue.onHide();
			}
			if (position != INDEX_CLIENTS && fragmentAnnuaire != null) {
				fragmentAnnuaire.onHide();
			}
			if (position != INDEX_PANIER && fragmentPanier != null) {
				fragmentPanier.onHide();
			}

			CURRENT_INDEX = position;
			viewPager.setCurrentItem(position);
			if (barMenu != null) {
				barMenu.setSelectedIndex(position);
			}
			refreshActivityContent();
		}
	}

	/**
	 * Runs on every tab change and on every onResume. A tab the seller lacks rights for sends the
	 * pager back to the basket and restarts this method, which then takes the basket branch.
	 */
	public void refreshActivityContent() {
		onRefreshActivityContent.onBaseRefreshActivityContent();
		if (null != btnRFID) {
			btnRFID.updateView();
			btnRFID.start();
			// A closed cash terminal hides the button right after it is started.
			if(!TerminalCaisseHolder.getInstance().isTerminalOpen()){
				btnRFID.setVisibility(View.GONE);
			}
		}
		switch (viewPager.getCurrentItem()) {
			case INDEX_CLIENTS:
				if (VendeurHolder.getCurrentVendeur().canAdminAnnuaireClients()) {
					onRefreshActivityContent.onRefreshForClient();
				} else {
					viewPager.setCurrentItem(INDEX_PANIER);
					refreshActivityContent();
					return;
				}
				break;
			case INDEX_PANIER:
				onRefreshActivityContent.onRefreshForPanier();
				break;
			case INDEX_CATALOGUE:
				if (VendeurHolder.getCurrentVendeur().canAdminCatalogue()) {
					onRefreshActivityContent.onRefreshForCatalogue();
				} else {
					viewPager.setCurrentItem(INDEX_PANIER);
					refreshActivityContent();
					return;
				}
				break;
		}
		// The RFID button is updated and started a second time after the tab refresh, only while
		// the terminal is open, so the closed-terminal check above stays in effect.
		if (null != btnRFID && TerminalCaisseHolder.getInstance().isTerminalOpen()) {
			btnRFID.updateView();
			btnRFID.start();
		}

		// Runs on every refresh, so it overrides the GONE set in getContentLayout when the bar
		// menu is disabled.
		mainLayout.findViewById(R.id.menu_container).setVisibility(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.SHOW_HEADER_MODE) ? View.VISIBLE : View.GONE);

		onVendeurChange();
	}

	private void onVendeurChange() {
		if(fragmentAnnuaire != null) {
			fragmentAnnuaire.onVendeurChange();
		}
		if(fragmentCatalogue != null) {
			fragmentCatalogue.onVendeurChange();
		}
		if(fragmentPanier != null) {
			fragmentPanier.onVendeurChange();
		}
	}

	private final ViewPager.OnPageChangeListener onVentePageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			initForPosition(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	//******************Actions Scanner********************//

	public void onBarcodeScanned(String ean) {
		// The EPC_SEARCH_MODE setting decides whether the code is first read as an EPC.
		scan(ean, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.EPC_SEARCH_MODE));
	}

	private void scan(String ean, boolean isEpc) {
		String articleEAN;
		if (isEpc)
			try {
				articleEAN = EpcUtils.getEAN(ean);
			} catch (Exception e) {
				e.printStackTrace();
				articleEAN = ean;
			}
		else {
			articleEAN = ean;
		}
		// Uses fragmentPanier, so initFragment must have supplied it.
		fragmentPanier.executeArticleSearch(articleEAN, LMDocument.SourceAddArticle.ModeSaisie.scanned);
	}

	//******************Actions de la vente********************//

	public static void launchCreateClient(final Activity activity) {
		// The GL template skips the license check. Otherwise a client is created only when the
		// license allows another one; if not, PopupMaxModelDone is shown.
		if(ApplicationTemplate.isGL() || RoverCashLicense.getInstance().userIsAllowedToCreate(new LMBClient())){
			PCreateClientActivity.startFor(activity, true);
		} else{
			new PopupMaxModelDone(activity, new LMBClient()).show();
		}
	}

	//*****************Actions de l'activité***********************//
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These checks are independent ifs, not else-ifs, so each request code is tested in turn.
		if (requestCode == REQUEST_CODE_INDEX) {
			// Only the basket result also switches the pager; the other results just refresh their
			// fragment.
			if (resultCode == PhoneAccueilActivity.INDEX_PANIER) {
				viewPager.setCurrentItem(INDEX_PANIER);
				fragmentPanier.refreshDatas();
			}
			if (resultCode == PhoneAccueilActivity.INDEX_CATALOGUE) {
				fragmentCatalogue.refreshDatas();
			}
			// Activity.RESULT_CANCELED is 0, the same value as INDEX_CLIENTS, so a cancelled
			// result for REQUEST_CODE_INDEX also refreshes the client directory.
			if (resultCode == PhoneAccueilActivity.INDEX_CLIENTS) {
				fragmentAnnuaire.refreshDatas();
			}
		}
		if (requestCode == REQUEST_WAITING_TICKET) {
			if (resultCode == Activity.RESULT_OK) {
				onRefreshActivityContent.onRefreshForPanier();
			}
		}
		if (requestCode == LMBPhoneActivity.ARTICLE_ADDED) {
			if (resultCode == Activity.RESULT_OK) {
				fragmentCatalogue.refreshDatas();
			}
		}
		if (requestCode == ClientAdvanceResearch.CLIENT_SEARCH_PARAMS_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// The search screen returns its criteria under the "client_params" extra.
				HashMap params = (HashMap) data.getSerializableExtra("client_params");
				fragmentAnnuaire.refreshWith(params);
			}
		}
	}

	public void onResume() {
		// The handler is created once and reused, so onDestroy unregisters the same object that
		// was registered here.
		if(phoneAccueilHandler == null) {
			phoneAccueilHandler = new PhoneAccueilActivityHandler(this);
		}
		RoverCashMessageService.getInstance().register(phoneAccueilHandler);
		refreshActivityContent();
		// Uses scanner, so initInnerScanner must run before the first onResume.
		scanner.start(activity);
	}

	public void onDestroy() {
		RoverCashMessageService.getInstance().unregister(phoneAccueilHandler);
	}

	private static class PhoneAccueilActivityHandler extends MSHandler{

		private PhoneAccueilHandlerListener handlerListener;

		PhoneAccueilActivityHandler(PhoneAccueilHandlerListener listener){
			// Listens only for DATA messages, and acts only when its payload is an LMBArticle.
			super(PhoneAccueilActivity.class, new int[]{MSMasks.DATA});
			this.handlerListener = listener;
		}

		/**
		 * Any other message type, or a DATA payload that is not an LMBArticle, is ignored.
		 */
		@Override
		public void handle(Message msg) {
			if(msg.what == MSMasks.DATA){
				if(msg.obj instanceof LMBArticle){
					handlerListener.articleAdded((LMBArticle)msg.obj);
				}
			}
		}
	}

	/**
	 * onBaseRefreshActivityContent runs first on every refresh and does nothing by default;
	 * exactly one of the three tab callbacks then follows, chosen by the pager's current page.
	 */
	public interface OnRefreshActivityContent {
		default void onBaseRefreshActivityContent(){}
		void onRefreshForCatalogue();

		void onRefreshForClient();

		void onRefreshForPanier();
	}
}
