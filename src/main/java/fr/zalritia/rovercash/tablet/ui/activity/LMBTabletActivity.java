/*
 * Base screen for the tablet UI. It inflates a shell with a right-hand drawer menu, a header and a
 * content area, and each subclass supplies the content view and the page title. initBasicContents
 * builds the screen in a fixed order: views, listeners, subclass content, menu, message service,
 * footer info. onResume creates the shared CompositeDisposable and registers the message, state
 * and marketing listeners; onPause disposes and unregisters them. Orders, messages and sync
 * changes reach the header as slide-in banners, counters and a rebuilt menu.
 */
package fr.zalritia.rovercash.tablet.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import fr.zalritia.commons.AbstractTabletActivity;
import fr.zalritia.commons.Appium;
import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.Accueil;
import fr.zalritia.commons.activities.LMBWebView;
import fr.zalritia.commons.activities.MenuComponent;
import fr.zalritia.commons.activities.MenuComponentDivider;
import fr.zalritia.commons.activities.TabletActivity;
import fr.zalritia.commons.activities.encaissement.PaymentListener;
import fr.zalritia.commons.activities.popup.SwitchDevicePopup;
import fr.zalritia.commons.activities.retour.RetourArticle;
import fr.zalritia.commons.audio.AudioPlayer;
import fr.zalritia.commons.graphics.adapter.RCMenuAdapter;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.maintenance.TestMenuActivity;
import fr.zalritia.commons.popup.SwitchVendeurPopup;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.utils.ObjectGestionAvatar;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RCCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.state.LMBState;
import fr.zalritia.core.connecteurs.esb2.state.LMBStateChangeListener;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.internet.SystemChangeReceiver;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.marketPlace.modules.knox.LMBKioskActivator;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBModeLivraison;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.Utils;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.UserNotification;
import fr.zalritia.rovercash.roverCashUtils.CataloguePurgeWindow;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;
import fr.zalritia.rovercash.tablet.ui.activity.agenda.AgendaActivity;
import fr.zalritia.rovercash.tablet.ui.activity.caisse.RCCaisseActivity;
import fr.zalritia.rovercash.tablet.ui.activity.caisse.RCEtatCaisseActivity;
import fr.zalritia.rovercash.tablet.ui.activity.catalogue.CatalogueActivity;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.ClickAndCollectActivity;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.DetailDocActivity;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.gestion_commandes.GestionCommandeClickNCollectActivity;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.ConfigurationActivity;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.RCCompteUserActivity;
import fr.zalritia.rovercash.tablet.ui.activity.historique.HistoriqueActivity;
import fr.zalritia.rovercash.tablet.ui.activity.inventaire.RCInventairesActivity;
import fr.zalritia.rovercash.tablet.ui.activity.statistiques.StatistiqueActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public abstract class LMBTabletActivity extends AbstractTabletActivity implements LMBStateChangeListener, SystemChangeReceiver.OnNetworkStateChange, TabletActivity {

	public static final String SEARCH_DOCUMENT = "search_document";
	/**
	 * Static, so the last seen shop-order count is shared by every instance of any subclass. -1
	 * means no count seen yet, which lets the first positive count show the badge without playing
	 * the sound.
	 */
	private static long commandeMagasinNumber = -1;
	/**
	 * Same role as commandeMagasinNumber, for delivery orders; -1 again means no count seen yet.
	 */
	private static long commandeLivraisonNumber = -1;

	private DrawerLayout drawerLayout;
	private RelativeLayout menuButton;
	private ImageView menuButtonExtra;
	protected LinearLayout layoutVignetteVendeur;
	protected View goBack;
	private LinearLayout contentContainerLayout;
	private TypefaceTextView txtPageTitle;
	private TextView btnAction;
	private TypefaceTextView tabletNotification;
	private View waitingAM;
	private TextView messageInfo;
	/**
	 * One player is shared by both order badges: a count increase replays the sound, and a tap on
	 * either badge stops it.
	 */
	private AudioPlayer audioPlayer = new AudioPlayer();

	private ListView layoutDrawerMenu;

	/**
	 * Holds the order-polling subscriptions. It is created in onResume and disposed in onPause, so
	 * the polling methods need onResume to have run before they add to it.
	 */
	private CompositeDisposable compositeDisposable;

	public LMBTabletActivity() {
		super();
	}

	@Override
	protected View getContentView() {
		// Inflated with no parent; the DrawerLayout is kept so the drawer can be opened and closed
		// and header content found later.
		drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.t_activity_tablet,null,false);
		return drawerLayout;
	}

	@Override
	protected void initBasicContents() {
		// initContent must come first, because the listeners, content placement and title refresh
		// that follow use the views it looks up.
		initContent();
		initListeners();
		requestContent();
		initMenuComponents();
		initMessageService();
		initInfosAppli();
	}

	private void initMessageService() {
		// Also registered again in onResume; onPause unregisters it, so a paused screen gets no
		// messages.
		RoverCashMessageService.getInstance().register(mRCHandler);
	}

	private void notifyCmd(LMBCommande cmd) {
		// The client is looked up from the order's client id; a null result picks the message text
		// without a client name.
		LMBClient clientCmd = UIFront.getById(new LMBSimpleSelectById<>(LMBClient.class, cmd.getIdClient()));
		String msg;

		if (clientCmd != null) {
			msg = getApplicationContext().getResources().getString(R.string.notify_new_cdc_with_client, clientCmd.getDisplayableName());
		} else {
			msg = getApplicationContext().getResources().getString(R.string.notify_new_cdc_no_client);
		}

		// The order is stored as a user notification and also shown as a 5-second header banner
		// whose tap opens the order detail.
		UserNotification.addNotification(getApplicationContext(), getApplicationContext().getResources().getString(R.string.notify_new_cdc_title), msg, cmd);
		showNotification(getApplicationContext().getResources().getString(R.string.notify_commande_receive, cmd.getNiceId()), 5000, v -> {
		    // The detail screen gets the order key and doc type string through the selected_doc_id
		    // and selected_doc_type extras.
		    Intent intent = new Intent(LMBTabletActivity.this, DetailDocActivity.class);
			Bundle bundle = new Bundle();

		    bundle.putLong("selected_doc_id", cmd.getKeyValue());
			bundle.putString("selected_doc_type", cmd.getDocTypeString());
			intent.putExtras(bundle);

			startActivity(intent);
		});
	}

	/**
	 * Slides the banner down from one view height above its place to its place in 500 ms, then
	 * slides it back up after delay ms. delay counts from the start of the slide-in, so with 5000
	 * the banner stays fully in place for 4500 ms.
	 */
	private void showNotification(String message, int delay, View.OnClickListener listener) {

		//1er temps -> animation d'arriver
		Animation slideDeconnexion = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideDeconnexion.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The click listener is attached only while the banner is showing and removed when
				// it has slid away, so a hidden banner cannot be tapped.
				tabletNotification.setVisibility(View.VISIBLE);
				tabletNotification.setOnClickListener(listener);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		slideDeconnexion.setDuration(500);
		tabletNotification.startAnimation(slideDeconnexion);
		// The text is set at once, while the slide-in plays.
		tabletNotification.setText(String.valueOf(message));

		// Runs on the main looper because the slide-out changes views.
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			//2e temps -> animation de départ
			Animation slideDeconnexion1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
			slideDeconnexion1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Text, visibility and listener are reset only after the slide-out ends, so
					// the text stays visible while the banner moves up.
					tabletNotification.setText("");
					tabletNotification.setVisibility(View.INVISIBLE);
					tabletNotification.setOnClickListener(null);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			slideDeconnexion1.setDuration(500);
			tabletNotification.startAnimation(slideDeconnexion1);
		}, delay);
	}

	/**
	 * Subclass hook for the screen body. It gets the content container to inflate against; a null
	 * return leaves the area empty.
	 */
	protected abstract View getContentLayout(LayoutInflater inflater, ViewGroup container);

	@Override
	protected int getHeaderLogoId() {
		return R.id.rc_logo;
	}

	@Override
	protected int getLayoutAlertResId() {
		return R.id.alert;
	}

	/**
	 * Looks up the shell views. documentHeader and pitSolde are fields of the parent class, filled
	 * here and in initPitSoldeButton.
	 */
	private void initContent(){
		messageInfo = findViewById(R.id.message_info);
		menuButton = findViewById(R.id.button_menu);
		contentContainerLayout = findViewById(R.id.t_activity_tablet_content);
        goBack = findViewById(R.id.go_back_show);
        menuButtonExtra = findViewById(R.id.button_menu_extras);
        txtPageTitle = findViewById(R.id.txt_page_title);
        documentHeader = findViewById(R.id.layout_title_devis);
        btnAction = findViewById(R.id.button_action);
        layoutVignetteVendeur = findViewById(R.id.layout_preview_vendeur);
        tabletNotification = findViewById(R.id.tablet_notification);
        waitingAM = findViewById(R.id.wating_for_am_app);
		layoutDrawerMenu = findViewById(R.id.tablet_menu);
		initPitSoldeButton();
		// Fills the seller thumbnail at once from the current seller.
		showVendeur();

		// Tags the seller thumbnail with its Appium id.
		Appium.setId(layoutVignetteVendeur, Appium.AppiumId.ENCAISSEMENT_VIGNETTE_VENDEUR);
    }

	/**
	 * Starts polling the shop (pickup) order count: once at once, then every 30 seconds. The count
	 * is read on the single RxJava scheduler and the badge is updated on the UI thread. Example:
	 * the stored count is 0 and the poll returns 3, so the sound plays, 3 is stored and the badge
	 * shows "3". If the next poll still returns 3, the UI update is skipped.
	 */
	protected void showButtonCommandesMagasin() {
		// Resets the shared count, so the first poll after a call always reaches the UI and never
		// plays the sound.
		commandeMagasinNumber = -1;

		// The subscription is added to compositeDisposable, so it stops in onPause. This class
		// does not start it again on resume.
		Disposable disponse = Observable.interval(0, 30, TimeUnit.SECONDS, Schedulers.single())
				.map(value -> GestionCommandeClickNCollectActivity.getNbCommandesMagasin()).subscribe(new Consumer<Long>() {
					@Override
					public void accept(final Long aLong) throws Exception {
						// Skips the UI thread entirely when the count has not changed since the
						// last update.
						if (aLong != commandeMagasinNumber) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The layout is first made visible; the else branch below
									// hides it again when the count is zero.
									findViewById(R.id.layout_commandes_en_cours).setVisibility(View.VISIBLE);
								final View layoutCmdEnCours = findViewById(R.id.layout_commandes_en_cours);
								TextView txtCmdEnCours = layoutCmdEnCours.findViewById(R.id.txt_qte_commandes_en_cours);

								// A positive value is stored and shows the badge. A drop to
								// zero hides the badge and stores the new count, so if a
								// positive number comes back, it is seen as a change.
								if (aLong > 0 && aLong != commandeMagasinNumber) {

                                    // The sound plays only when a count was already known, so
                                    // opening the screen with pending orders stays silent.
                                    if(commandeMagasinNumber != -1){
                                        audioPlayer.replay(getActivity(), R.raw.notification_decorative_01);
                                    }

                                    commandeMagasinNumber = aLong;
                                    layoutCmdEnCours.setVisibility(View.VISIBLE);

                                    // Opens order management filtered on pickup orders and stops
                                    // the notification sound.
                                    layoutCmdEnCours.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                                        @Override
                                        public void performClick(View v) {
                                                audioPlayer.stop();
                                                Intent intent = new Intent(LMBTabletActivity.this,GestionCommandeClickNCollectActivity.class);
                                                intent.putExtra("mode_livraison",LMBModeLivraison.ModeLivraisonType.enlevement.name());
                                                startActivity(intent);
                                        }
                                    });

                                    txtCmdEnCours.setText(GetterUtil.getString(aLong));
                                } else {
									// Also reached on the first poll with zero (stored -1), which
									// hides the badge and stores 0.
									commandeMagasinNumber = aLong;
									layoutCmdEnCours.setVisibility(View.GONE);
									layoutCmdEnCours.setOnClickListener(null);
								}
							}});
						}
					}
				});
		compositeDisposable.add(disponse);
	}

	/**
	 * Same polling as showButtonCommandesMagasin, for delivery orders, with its own badge layout
	 * and the shared sound player.
	 */
	protected void showButtonCommandesLivraison() {

		commandeLivraisonNumber = -1;

		Disposable disponse = Observable.interval(0, 30, TimeUnit.SECONDS, Schedulers.single())
				.map(value -> GestionCommandeClickNCollectActivity.getNbCommandesLivraison()).subscribe(new Consumer<Long>() {
					@Override
					public void accept(final Long aLong) throws Exception {
						// Skips the UI update when the delivery count is unchanged.
						if(aLong != commandeLivraisonNumber) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Made visible first and hidden again by the else branch when
									// the count is zero.
									findViewById(R.id.layout_commandes_a_livrer).setVisibility(View.VISIBLE);
									final View layoutCmdEnCours = findViewById(R.id.layout_commandes_a_livrer);
									TextView txtCmdEnCours = layoutCmdEnCours.findViewById(R.id.txt_qte_commandes_en_cours);

									// As for shop orders, zero hides the badge and is stored
									// in commandeLivraisonNumber.
									if (aLong > 0 && aLong != commandeLivraisonNumber) {

                                        // Sound only when a count was already known; the first
                                        // value after a reset stays silent.
                                        if(commandeLivraisonNumber != -1){
                                            audioPlayer.replay(getActivity(), R.raw.notification_decorative_01);
                                        }

                                        commandeLivraisonNumber = aLong;
										layoutCmdEnCours.setVisibility(View.VISIBLE);

										// Opens order management filtered on delivery orders.
										layoutCmdEnCours.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
											@Override
											public void performClick(View v) {
                                                    audioPlayer.stop();
                                                    Intent intent = new Intent(LMBTabletActivity.this,GestionCommandeClickNCollectActivity.class);
                                                    intent.putExtra("mode_livraison",LMBModeLivraison.ModeLivraisonType.livraison.name());
                                                    startActivity(intent);
											}
										});

										txtCmdEnCours.setText(GetterUtil.getString(aLong));
									} else {
										commandeLivraisonNumber = aLong;
										layoutCmdEnCours.setVisibility(View.GONE);
										layoutCmdEnCours.setOnClickListener(null);
									}
								}});
						}
					}
				});
		compositeDisposable.add(disponse);
	}

	@Override
	protected void initPitSoldeButton() {
		// Links the parent's pitSolde button to this shell's view id.
		pitSolde = findViewById(R.id.button_pit_solde);
	}


	/**
	 * Subclass title: either literal text or a string resource id written as digits, which
	 * setPageTitle resolves.
	 */
	public abstract String getPageTitle();

	@Override
	public void refreshPageTitle() {
		// The title can change width, so the header is asked to lay out and redraw again.
		setPageTitle(getPageTitle());
		findViewById(R.id.header).requestLayout();
		findViewById(R.id.header).invalidate();
	}

	/**
	 * A blank or null title is ignored and the previous title stays. A digit-only string is read
	 * as a string resource id, and the Appium tag then takes the French text of that resource, so
	 * it is the same in any device language. Any other string is shown and tagged as it is.
	 */
	@Override
	public void setPageTitle(String pageTitle) {
		if (StringUtils.isNotBlank(pageTitle)) {
			if(StringUtils.isNumeric(pageTitle)){
				txtPageTitle.setText(getApplicationContext().getResources().getString(Integer.valueOf(pageTitle)));
				Appium.setId(txtPageTitle, Appium.AppiumId.TITRE_PAGE, DisplayUtils.getStringByLocal(this, Integer.valueOf(pageTitle), Locale.FRANCE));
			}else{
				txtPageTitle.setText(pageTitle);
				Appium.setId(txtPageTitle, Appium.AppiumId.TITRE_PAGE, pageTitle);
			}
		}
	}

	protected void showVendeur(){
		// A null seller leaves the thumbnail unchanged; see setPreviewVendeurInfo.
		LMBVendeur currentVendeur = VendeurHolder.getInstance().getCurrent();
		setPreviewVendeurInfo(currentVendeur);
	}
	
	@Override
	public void hideMenuButton() {
		menuButton.setVisibility(View.GONE);
	}
	
	@Override
	public void showMenuButton() {
		menuButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void showBackButton(){
		goBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideBackButton(){
		goBack.setVisibility(View.GONE);
	}

	/**
	 * Shows a labelled action button in the header and hides the menu button, so the screen then
	 * has no drawer access from the header.
	 */
	public void initButtonAction(String label, View.OnClickListener clickListener) {
		btnAction.setVisibility(View.VISIBLE);
		btnAction.setText(label);
		btnAction.setOnClickListener(clickListener);
		hideMenuButton();
	}
	private void initListeners(){
		menuButton.setOnClickListener(menuButtonListener);
		goBack.setOnClickListener(buttonBackListener);
		// Outside the LMB profile the seller thumbnail is hidden and gets no click listener, so
		// seller switching is not offered.
		if (!ProfileHolder.isActiveProfileLMB()) {
			layoutVignetteVendeur.setVisibility(View.GONE);
		} else {
			layoutVignetteVendeur.setOnClickListener(onClickVendeur);
		}
	}

	/**
	 * Makes the back button call onBackPressed. buttonBackListener, set in initListeners, does the
	 * same.
	 */
	public void setBackActionIsBack(){
		goBack.setOnClickListener(new PerformedClickListener(Log_User.Element.GLOBAL_CLICK_BACK) {
			@Override
			public void performClick(View v) {
				onBackPressed();
			}
		});
	}

	public void setPreviewVendeurVisible(int visibilite) {
		layoutVignetteVendeur.setVisibility(visibilite);
	}

	/**
	 * With a null seller nothing changes. Any exception while loading the avatar or the name is
	 * swallowed, so the view can be left partly updated; the name is shown as the seller's
	 * toString in upper case.
	 */
	public void setPreviewVendeurInfo(LMBVendeur vendeur) {
		if (vendeur != null) {
			try {
				ImageView imgProfil = layoutVignetteVendeur.findViewById(R.id.img_avatar);
				ObjectGestionAvatar objectGestionAvatar = new ObjectGestionAvatar();

				// The avatar is loaded through RCPicasso and fitted into the image view.
				RCPicasso.get().load(objectGestionAvatar.getAvatarVendeur(getActivity(), vendeur)).fit().into(imgProfil);

				TypefaceTextView txtNomVendeur = layoutVignetteVendeur.findViewById(R.id.txt_preview_nom_vendeur);
				txtNomVendeur.setText(vendeur.toString().toUpperCase());
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Shows the button found by resId and the Appium id, with the given listener, and hides the
	 * menu button.
	 */
	public void showBtnModifier(int resId, Appium.AppiumId appiumId, View.OnClickListener clickListener){
		Button button = (Button)Appium.findView(this, resId, appiumId);
		menuButton.setVisibility(View.GONE);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(clickListener);
	}

	/**
	 * Only hides the button; the menu button stays hidden until showMenuButton is called.
	 */
	public void hideBtnModifier(int resId){
		findViewById(resId).setVisibility(View.GONE);
	}

	private void requestContent(){
		// The container is passed so the subclass can inflate with the right layout parameters; it
		// is then cleared, so only the new view remains.
		View rootView = getContentLayout(getLayoutInflater(), contentContainerLayout);
		contentContainerLayout.removeAllViews();
		if(rootView != null){
			contentContainerLayout.addView(rootView);
		}
		// The title is refreshed after the content is placed.
		refreshPageTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new CompositeDisposable is needed after onPause, because a disposed one rejects
		// further subscriptions.
		if(compositeDisposable == null || compositeDisposable.isDisposed()) compositeDisposable = new CompositeDisposable();

		RoverCashMessageService.getInstance().register(mRCHandler);

		// The marketing-animation listener can fire from any thread, so the waiting indicator is
		// switched on the UI thread.
		CheckAnimationMarketingAuto.getInstance().setRunningAmListener(new CheckAnimationMarketingAuto.RunningAmListener() {
			@Override
			public void isRunning(boolean running) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(waitingAM != null) waitingAM.setVisibility(running ? View.VISIBLE : View.GONE);
					}
				});
			}
		});

		RCCore.registerStateChangeListener(this);
		// The extra menu icon, the overlay and the RAM display are refreshed on every resume,
		// because they may have changed while another screen was in front.
		initMenuButtonExtra();
		initOverlay();
		showRamUsed();
	}

	private void initMenuButtonExtra() {
		// Sets the extra menu icon to match the current LMB state; onLMBStateChanged keeps it up
		// to date afterwards.
		if(menuButtonExtra != null) RCCommons.utilsNineButtonStateSetter(menuButtonExtra,RCCore.getLMBState());
	}

	private void initOverlay() {
		View overlay = findViewById(R.id.overlay);
		// Hides the overlay that startActivityForResult may have faded in before leaving, so it is
		// gone when the user comes back.
		if (overlay != null) overlay.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		// Disposing stops both order pollers; onResume then makes a new container.
		compositeDisposable.dispose();
		compositeDisposable.clear();
		// Permission requests, the seller-update listener, the state listener and the message
		// handler are all released, so a paused screen reacts to none of them.
		PermissionsManager.getInstance().clear();
		RCCore.setOnUpdateVendeurListener(null);
		RCCore.unregisterStateChangeListener(this);
		RoverCashMessageService.getInstance().unregister(mRCHandler);

		super.onPause();
	}

	@Override
	public void onLMBStateChanged(LMBState oldState, LMBState newState) {
		// Each state change redraws the extra menu icon.
		RCCommons.utilsNineButtonStateSetter(menuButtonExtra,newState);

		// Only this exact transition calls onFavorisReceived; other state changes just update the
		// icon.
		if(oldState == LMBState.SYNCHRONISING_BLOCKING && newState == LMBState.SYNCHRONISING_NOT_BLOCKING){
			onFavorisReceived();
		}
	}

	/**
	 * Callback appelé quand le curseur passe de SYNCHRONISING_BLOCKING à SYNCHRONISING_NOT_BLOCKING (voir onLMBStateChanged)
	 */
	protected void onFavorisReceived() {

	}

	private void initInfosAppli(){
		// mainLayout comes from the parent class; the footer text views are looked up in it.
		TextView versionNumber = mainLayout.findViewById(R.id.txt_num_version_terminal);
		TextView refCaisse = mainLayout.findViewById(R.id.txt_lib_ref_caisse);
		TextView refCentreProfit = mainLayout.findViewById(R.id.txt_lib_ref_centre_profit);

		if(ProfileHolder.isActiveProfileLMB()){
			// In the LMB profile the version line also shows the terminal id taken from the
			// mapping variables.
			versionNumber.setText(getApplicationContext().getResources().getString(R.string.txt_num_version_terminal, RoverCashLicense.getInstance().getLicenseName(this), CommonsCore.getRoverCashVersion(), GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL))));
			String idCaisse = RoverCashProfile.getRefCaisse();
			// A missing reference (null, empty, or the literal text "null") shows the cash desk
			// label alone; otherwise the label and the reference are shown.
			if (idCaisse == null || idCaisse.isEmpty() || idCaisse.equals("null")) {
				refCaisse.setText(getApplicationContext().getResources().getString(R.string.txt_lib_caisse, RoverCashProfile.getLibelleCaisse()));
			} else {
				refCaisse.setText(getApplicationContext().getResources().getString(R.string.txt_lib_ref_caisse, RoverCashProfile.getLibelleCaisse(), idCaisse));
			}

			String idCentreProfit = RoverCashProfile.getRefCentreProfit();
			// Same rule for the profit centre: without a usable reference only the label is shown.
			if (idCentreProfit == null || idCentreProfit.isEmpty() || idCentreProfit.equals("null")) {
				refCentreProfit.setText(getApplicationContext().getResources().getString(R.string.escape_string, RoverCashProfile.getLibelleCentreProfit()));
			} else {
				refCentreProfit.setText(getApplicationContext().getResources().getString(R.string.txt_lib_ref_centre_profit, RoverCashProfile.getLibelleCentreProfit(), idCentreProfit));
			}
		}else{
			// Other profiles show only the license name and version and hide both reference lines.
			versionNumber.setText(getApplicationContext().getResources().getString(R.string.txt_num_version, RoverCashLicense.getInstance().getLicenseName(this), CommonsCore.getRoverCashVersion()));
			refCaisse.setVisibility(View.GONE);
			refCentreProfit.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean beforeOnBackPressed() {
		// An open drawer takes the back press: it is closed and true is returned, so the screen
		// stays.
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
			return true;
		}
		return false;
	}

	@Override
	protected boolean executeOnBackPressed() {
		// When the drawer is closed, back simply finishes this screen.
		finish();
		return true;
	}

	/**
	 * Default true; subclasses override it to return false.
	 */
	protected boolean shouldInitPrinterIfNotConnected() {
		return true;
	}

	/**
	 * Default null; subclasses override it to name a class.
	 */
	protected Class getPreviousClassActivity() {
		return null;
	}



	private View.OnClickListener menuButtonListener = new PerformedClickListener(Log_User.Element.GLOBAL_CLICK_MENU) {
		@Override
		public void performClick(View v) {
			displayMenuPopup();
		}
	};

	/**
	 * The menu is rebuilt each time the drawer opens, so seller rights and cash desk state are
	 * current.
	 */
	private void displayMenuPopup() {
		drawerLayout.openDrawer(Gravity.RIGHT);
		initMenuComponents();
	}

	private View.OnClickListener buttonBackListener = new PerformedClickListener(Log_User.Element.GLOBAL_CLICK_BACK) {
		@Override
		public void performClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * Drawer entry that closes the drawer and then opens classToGo through startAndFinish. A null
	 * class only closes the drawer, which is what the sales entry does on the cash desk screen
	 * itself.
	 */
	private class OnClickMenuListener extends PerformedClickListener {
		private Class classToGo;
		private int requestCode;

		private OnClickMenuListener(Log_User.Element element, Class classToGo){
			// -1 is the request code used when none is given.
			this(element, classToGo,-1);
		}

		private OnClickMenuListener(Log_User.Element element, Class classToGo, int requestCode) {
			super(element);
			this.classToGo = classToGo;
			this.requestCode = requestCode;
		}

		@Override
		public void performClick(View v) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
			if(classToGo != null) {
				startAndFinish(classToGo, requestCode);
			}
		}
	}

	/**
	 * Rebuilds the drawer list from the current seller's rights, license features, cash desk state
	 * and mapping variables. With no current seller the app is restarted and no menu is built.
	 * Groups are separated by dividers, and the list ends with account, configuration, system
	 * state, assistance and logout.
	 */
	public void initMenuComponents() {
		LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();

		if(vendeur == null){
			CommonsCore.restartApp(this);
			return;
		}

		boolean terminalOuvert = TerminalCaisseHolder.getInstance().isTerminalOpen();
		// null when this screen is already the cash desk, so the sales entry then only closes the
		// drawer instead of opening the screen again.
		Class caisseActivity = getClass() == RCCaisseActivity.class ? null : RCCaisseActivity.class;

		List<MenuComponent> menuComponents = new ArrayList<>();

		// With an open terminal the sales entry goes to the home screen; otherwise it goes to the
		// cash desk screen so the terminal can be opened.
		menuComponents.add(new MenuComponent(getApplicationContext(), R.string.encaissement, new OnClickMenuListener(Log_User.Element.GLOBAL_MENU_CLICK_ENCAISSEMENT, terminalOuvert ? AccueilActivity.class : caisseActivity)));

		if(Fonctionnalites.vente.retourDepuisTicket.get()) {
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.retour_articles, onClickRetourArticle));
		}
		menuComponents.add(new MenuComponentDivider());

		if(ProfileHolder.isActiveProfileLMB() && MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ACTIVE_AGENDA)) {
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.agenda_activity, new OnClickMenuListener(Log_User.Element.GLOBAL_MENU_CLICK_AGENDA, AgendaActivity.class)));
			menuComponents.add(new MenuComponentDivider());
		}

		// Set only when an entry is added in the group, so a divider follows only groups that show
		// something.
		boolean dividerAdded = false;

		if(vendeur.canAdminAnnuaireClients()) {
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.clients, AnnuaireClick));
			dividerAdded = true;
		}

		if(vendeur.canAdminCatalogue()) {
			// Catalogue is opened with request code 100.
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.catalog, new OnClickMenuListener(Log_User.Element.GLOBAL_MENU_CLICK_CATALOGUE, CatalogueActivity.class, 100)));
			dividerAdded = true;
		}

		if (dividerAdded) menuComponents.add(new MenuComponentDivider());

		dividerAdded = false;

		if (LMBLicencesFonctionnalites.gestionDevis()) {
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.gestion_des_devis, DevisClick));
			dividerAdded = true;
		}

        if (ActionAccess.getInstance().operationsDeCaisse()) {
			// Without its own drawer and without a shared cash desk, the entry becomes the
			// close-terminal action; otherwise it opens cash operations.
			if(!TerminalCaisseHolder.getInstance().hasTiroir() && !TerminalCaisseHolder.getInstance().isCaissePartage()){
				menuComponents.add(new MenuComponent(getApplicationContext(), R.string.menu_terminal, closeTerminal));
			}else{
				menuComponents.add(new MenuComponent(getApplicationContext(), R.string.operations_de_caisse, operationCaisseActivity));
			}
			dividerAdded = true;
        }

		if(vendeur.canAdminHistorique()){
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.menu_histo_caisse, new OnClickMenuListener(Log_User.Element.GLOBAL_MENU_CLICK_HISTORIQUE_VENTES, HistoriqueActivity.class)));
			dividerAdded = true;
		}

		// Order history is shown only when the seller can see history and client orders are being
		// recorded.
		if(vendeur.canAdminHistorique() && RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.get()){
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.menu_histo_commandes, onClickHistoriqueCommandes));
			dividerAdded = true;
		}

		if(vendeur.canAdminHistorique() && RoverCashVariableInstance.HISTORIQUE_BLC.get()){
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.titre_caisse_historique_blc, onClickHistoriqueBlc));
			dividerAdded = true;
		}

		if (vendeur.canAdminCreancesClients()) {
			menuComponents.add(new MenuComponent(
					getApplicationContext(),
					R.string.menu_creance_client,
					new OnClickMenuListener(Log_User.Element.GLOBAL_MENU_CLICK_CREANCES_CLIENTS, RCCreanceClientActivity.class, 176)
			));
			dividerAdded = true;
		}

		if (vendeur.canAdminEtatStocks()) {
			// Stock state is opened with request code 176, like client debts and configuration.
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.menu_etat_stocks, new OnClickMenuListener(Log_User.Element.GLOBAL_MENU_CLICK_STOCKS, StockStateActivity.class, 176)));
			dividerAdded = true;
		}

		if (ActionAccess.getInstance().inventaire()) {
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.inventaires, new OnClickMenuListener(Log_User.Element.GLOBAL_MENU_CLICK_INVENTAIRES, RCInventairesActivity.class)));
			dividerAdded = true;
		}

		if (vendeur.canAdminStatistiques()) {
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.menu_stats, new OnClickMenuListener(Log_User.Element.GLOBAL_MENU_CLICK_STATISTIQUES, StatistiqueActivity.class)));
			dividerAdded = true;
		}

		if (dividerAdded)menuComponents.add(new MenuComponentDivider());

		menuComponents.add(new MenuComponent(getApplicationContext(), R.string.menu_compte_user, compteUserActivity));
		menuComponents.add(new MenuComponentDivider());

		if(vendeur.canAdminConfig()) {
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.menu_conf, new OnClickMenuListener(Log_User.Element.GLOBAL_MENU_CLICK_CONFIGURATION, ConfigurationActivity.class, 176)));
		}

		menuComponents.add(new MenuComponent(getApplicationContext(), R.string.menu_etat_systeme,onClickEtatSysteme));
		menuComponents.add(new MenuComponentDivider());

		if (!MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.RC_AFF_HIDE_MENU_ASSISTANCE_LM)) {
			menuComponents.add(new MenuComponent(getApplicationContext(), R.string.assistance, AssistanceClick));
		}

		boolean isProfileDemo = ProfileHolder.isActiveProfileDemo();

		// Logout is offered in the LMB or demo profile, or whenever kiosk mode is not activated;
		// in demo it is labelled as leaving the demo.
		if(ProfileHolder.isActiveProfileLMB() || isProfileDemo || !LMBKioskActivator.isActivated()) {
			menuComponents.add(new MenuComponent(getApplicationContext(), isProfileDemo ? R.string.menu_leave_demo : R.string.menu_deco, DecoClick));
		}

 		RCMenuAdapter adapter = new RCMenuAdapter(menuComponents);
		layoutDrawerMenu.setAdapter(adapter);
		// The drawer is as wide as its widest entry, but never narrower than 380 dp.
		layoutDrawerMenu.getLayoutParams().width = Math.max(DisplayUtils.getWidestView(LMBTabletActivity.this, adapter), DisplayUtils.convertDpToPixelInt(380, LMBTabletActivity.this));
	}

	/**
	 * Opens the client directory. This screen is finished unless it is the home screen, so home
	 * stays on the back stack.
	 */
	protected View.OnClickListener AnnuaireClick = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_CLIENTS) {
		@Override
		public void performClick(View v) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
			ClientsActivity.open(LMBTabletActivity.this, null, null);
			if(!(LMBTabletActivity.this instanceof AccueilActivity)){
				finish();
			}
		}
	};

	/**
	 * Opens the click-and-collect screen with an empty extras bundle, finishing this screen unless
	 * it is the home screen.
	 */
	private View.OnClickListener DocumentsClick = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_DOCUMENTS_AVANT_VENTE) {
		@Override
		public void performClick(View v) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
			Intent intent = new Intent(LMBTabletActivity.this,ClickAndCollectActivity.class);
			intent.putExtras(new Bundle());
			startRCFragmentActivity(intent);
			if(!(LMBTabletActivity.this instanceof AccueilActivity)){
				finish();
			}
		}
	};

	private View.OnClickListener DevisClick = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_DEVIS) {
		@Override
		public void performClick(View v) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
			startRCFragmentActivity(new Intent(LMBTabletActivity.this, RCDevisActivity.class));
			if(!(LMBTabletActivity.this instanceof AccueilActivity)){
				finish();
			}
		}
	};

	/**
	 * Asks for confirmation; on yes the terminal is marked closed before the parent's deconnection
	 * runs. On no, nothing happens.
	 */
	private View.OnClickListener closeTerminal = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_ETAT_CAISSE) {
		@Override
		public void performClick(View v) {
			YesNoPopupNice yesNoPopup = new YesNoPopupNice(getString(R.string.fermer_le_terminal));
			yesNoPopup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
				@Override
				public void onPopupValidated(boolean validated) {
					if(validated) {
						TerminalCaisseHolder.getInstance().setTerminalOpen(false);

						deconnection();
					}
				}
			});
			yesNoPopup.show(getActivity());
		}
	};

	/**
	 * Opens history filtered on the cdc doc type. This screen is finished before the launch unless
	 * it is the home screen.
	 */
	private PerformedClickListener onClickHistoriqueCommandes = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_HISTORIQUE_COMMANDES) {
		@Override
		public void performClick(View v) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
			Intent intent = new Intent(LMBTabletActivity.this, HistoriqueActivity.class);
			intent.putExtra("selected_doc_type",LMDocument.DocTypes.cdc.name());
			if(!(LMBTabletActivity.this instanceof AccueilActivity)){
				finish();
			}
			startRCFragmentActivity(intent);
		}
	};

	/**
	 * Same as the order history entry, filtered on the blc doc type.
	 */
	private PerformedClickListener onClickHistoriqueBlc = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_HISTORIQUE_BLC) {
		@Override
		public void performClick(View v) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
			Intent intent = new Intent(LMBTabletActivity.this, HistoriqueActivity.class);
			intent.putExtra("selected_doc_type",LMDocument.DocTypes.blc.name());
			if(!(LMBTabletActivity.this instanceof AccueilActivity)){
				finish();
			}
			startRCFragmentActivity(intent);
		}
	};


	/**
	 * With an open terminal the return screen opens. With a closed terminal the user is sent to
	 * the cash desk screen to open it, unless already there, where the drawer just closes.
	 */
	private PerformedClickListener onClickRetourArticle = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_RETOUR_ARTICLE) {
		@Override
		public void performClick(View v) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
			if(TerminalCaisseHolder.getInstance().isTerminalOpen()) {
				RetourArticle.open(LMBTabletActivity.this, null);
			} else if(LMBTabletActivity.this.getClass() != RCCaisseActivity.class){
				startAndFinish(RCCaisseActivity.class, -1);
			}
		}
	};

	/**
	 * Finishes this screen first unless it is the home screen, then starts the target with the
	 * given request code.
	 */
	private void startAndFinish(Class caisseActivity, int requestCode) {
		if(!(LMBTabletActivity.this instanceof AccueilActivity)){
			finish();
		}

		startRCFragmentActivity(new Intent(LMBTabletActivity.this, caisseActivity), requestCode);
	}

	private PerformedClickListener onClickEtatSysteme = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_ETAT_SYSTEME) {
		@Override
		public void performClick(View v) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
			// Opens the system state screen without finishing this one.
			Accueil.VerificationSysteme.EtatSystemeActivity.open(LMBTabletActivity.this);
		}
	};

	private View.OnClickListener operationCaisseActivity = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_ETAT_CAISSE) {
		@Override
		public void performClick(View v) {
			drawerLayout.closeDrawer(Gravity.RIGHT);

			// A shared cash desk with no drawer of its own must pick a drawer first. Only a real
			// LMBTiroirCaisse selection continues; any other non-null item is logged as an error
			// and a null selection does nothing.
			if(TerminalCaisseHolder.getInstance().isCaissePartage() && !TerminalCaisseHolder.getInstance().hasTiroir()){
				SwitchDevicePopup.TiroirsCaisse.build(getActivity()).open(getActivity(), new SwitchDevicePopup.ChangeDeviceListener() {
					@Override
					public void onSelected(Object selectedItem) {
						if(selectedItem instanceof LMBTiroirCaisse){
							LMBTiroirCaisse tiroirCaisse = (LMBTiroirCaisse) selectedItem;

							Log_Dev.caisse.d(PaymentListener.class, "launchSelectTiroirCaisse", "Tiroir caisse séléctionné : "+tiroirCaisse.getDisplayableRefInterne());
							// The chosen drawer is only logged here. The state screen opens if the
							// terminal is open, otherwise the cash desk screen.
							startRCFragmentActivity(new Intent(LMBTabletActivity.this, TerminalCaisseHolder.getInstance().isTerminalOpen() ? RCEtatCaisseActivity.class : RCCaisseActivity.class));
						}else if(selectedItem != null){
							Log_Dev.caisse.e(LMBTabletActivity.class, "operationCaisseActivity", "Tiroir caisse malformé");
						}
					}
				});
			}else {
				startRCFragmentActivity(new Intent(LMBTabletActivity.this, TerminalCaisseHolder.getInstance().isTerminalOpen() ? RCEtatCaisseActivity.class : RCCaisseActivity.class));
			}
		}
	};

	private View.OnClickListener compteUserActivity = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_COMPTE_USER) {
		@Override
		public void performClick(View v) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
			// The account screen opens over this one; this screen is not finished.
			startRCFragmentActivity(new Intent(LMBTabletActivity.this, RCCompteUserActivity.class));
		}
	};

	private View.OnClickListener AssistanceClick = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_ASSISTANCE) {
		@Override
		public void performClick(View v) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
			LMBWebView.startForUrl(LMBTabletActivity.this, "https://"+getApplicationContext().getResources().getString(R.string.site_aide));
		}
	};

	private View.OnClickListener DecoClick = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_DECONNECTION) {
		@Override
		public void performClick(View v) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
			// The drawer closes before the logout confirmation is asked.
			askDeconnectionFromApp();
		}
	};

	private View.OnClickListener onClickVendeur = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_VENDEUR) {
		@Override
		public void performClick(View v) {
			// With the GL application template, a tap on the seller logs out instead of switching
			// seller.
			if(ApplicationTemplate.isGL()){
				deconnection();
			}else {
				//On ouvre la popup de changement de vendeur que si le client n'est pas en gl.
				if (QueryExecutor.getCountOf("vendeurs", "actif = 1") > 1) {
					new SwitchVendeurPopup(LMBTabletActivity.this, new SwitchVendeurPopup.OnVendeurSelectedListener() {
						@Override
						public void onVendeurSelected() {
							// After a switch, the menu and thumbnail are rebuilt for the new
							// seller's rights, then the subclass hook runs.
							initMenuComponents();
							showVendeur();
							onVendeurSwitched();
						}
					}).show(LMBTabletActivity.this);
				}
			}
		}
	};

	/**
	 * Empty hook that subclasses override to react after a seller switch.
	 */
	protected void onVendeurSwitched() {
	}

	/**
	 * Created on the thread that builds the activity; it schedules the RAM display loop below.
	 */
	Handler handler = new Handler();

	/**
	 * Shows RAM use as a header info message, then schedules itself again through showRamUsed, so
	 * the loop goes on while TestMenuActivity.afficheRam stays true.
	 */
	Runnable r = new Runnable() {
		@Override
		public void run() {
			displayInfo(Utils.getLogRamUsed(getActivity()));
			showRamUsed();
		}
	};

	/**
	 * Replaces any earlier extra header content, so the header holds at most one such view.
	 */
	public void addAdditionalContent(View additionalContent) {
		ViewGroup layoutAdditionalContent = drawerLayout.findViewById(R.id.header_additional_content);
		layoutAdditionalContent.setVisibility(View.VISIBLE);
		layoutAdditionalContent.removeAllViews();
		layoutAdditionalContent.addView(additionalContent);
	}

	public void startActivityWithFullClosing(Intent intent) {
		startActivityWithFullClosing(this, intent);
	}

	/**
	 * Starts the intent after CommonsCore adds its full-closing flags.
	 */
	public static void startActivityWithFullClosing(Activity activity, Intent intent) {
		activity.startActivity(CommonsCore.addFullClosingFlags(intent));
	}

	// Messages écoutés : 8 purge du catalogue, DATA commande reçue, STATE_CAISSE rafraîchissement du menu, INFO info à afficher
	private final MSHandler mRCHandler = new MSHandler(LMBTabletActivity.class, new int[]{8, MSMasks.DATA, MSMasks.STATE_CAISSE, MSMasks.INFO}) {
		@Override
		public void handle(Message msg) {
			// arg1 carries the delete flag for the purge and also marks a new order in DATA
			// messages.
			int flag = msg.arg1;
			if (msg.what == 8) {
				// The purge window receives arg1 as its delete extra, and this screen finishes.
				Intent intent = new Intent(LMBTabletActivity.this, CataloguePurgeWindow.class);
				intent.putExtra("delete", flag);
				startRCFragmentActivity(intent);
				finish();
			} else if (msg.what == MSMasks.DATA && msg.arg1 == 1 && msg.obj instanceof LMBCommande) {
				notifyCmd((LMBCommande) msg.obj);
			} else if(msg.what == MSMasks.STATE_CAISSE){
				// Cash desk state messages rebuild the menu, because several entries depend on the
				// terminal and drawer state.
				initMenuComponents();
			}else if(msg.what == MSMasks.INFO){
				// INFO messages must carry a String in obj, because it is cast without a check.
				displayInfo((String) msg.obj);
			}
		}
	};

	@Override
	public void onNetworkStateChanged(int connected) {
		if (Legislation.isActive()) {
			// Only -1 counts as disconnected, so it records the start of offline work; any other
			// value, 0 included, records its end. Nothing is recorded when the legislation module
			// is off.
			NFEvenement evenement = (connected != -1) ? NFEvenement.FIN_HORS_CONNEXION : NFEvenement.DEBUT_HORS_CONNEXION;
			Legislation.getInstance().enregistrerJet(evenement);
		}
	}

	private void showRamUsed() {
		try {
			// Removing the pending run first keeps calls from onResume and the loop itself from
			// stacking several loops.
			handler.removeCallbacks(r);
		} catch (Exception ignored) {
		}

		// When the RAM flag is off, nothing is posted and the loop stops.
		if (TestMenuActivity.afficheRam) {
			try {
				handler.postDelayed(r, 2000);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Works like showNotification, but over the page title: the title is hidden while the message
	 * shows and is restored after the slide-out. The message stays for a fixed 2000 ms from the
	 * start of the slide-in and is not clickable.
	 */
	private void displayInfo(String message) {

		//1er temps -> animation d'arriver
		Animation slideDeconnexion = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideDeconnexion.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The title is hidden only when the slide-in starts, so it and the message never
				// show together.
				txtPageTitle.setVisibility(View.INVISIBLE);
				messageInfo.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		slideDeconnexion.setDuration(500);
		messageInfo.startAnimation(slideDeconnexion);
		// String.valueOf shows "null" instead of failing when message is null.
		messageInfo.setText(String.valueOf(message));

		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			//2e temps -> animation de départ
			Animation slideDeconnexion1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
			slideDeconnexion1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					messageInfo.setText("");
					messageInfo.setVisibility(View.INVISIBLE);
					// The title comes back only once the message has fully slid away.
					txtPageTitle.setVisibility(View.VISIBLE);
					messageInfo.setOnClickListener(null);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			slideDeconnexion1.setDuration(500);
			messageInfo.startAnimation(slideDeconnexion1);
		}, 2000);
	}

	/**
	 * Si l'intent porte l'extra FADE_OUT, affiche l'overlay en fondu avant de lancer l'activité
	 *
	 * @param intent
	 * @param requestCode
	 */
	@Override
	public void startActivityForResult(final Intent intent, final int requestCode) {
		// Only intents with the FADE_OUT extra set to true get the fade; without the overlay view
		// the launch happens at once.
		if (intent.getBooleanExtra("FADE_OUT", false)) {
			View overlay = findViewById(R.id.overlay);
			if (overlay != null) {
				overlay.setVisibility(View.VISIBLE);
				// The 300 ms fade-in and the 300 ms delay match, so the new screen starts when the
				// overlay is fully shown; initOverlay hides it again on resume.
				DisplayUtils.startFadeIn(overlay, 300);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						LMBTabletActivity.super.startActivityForResult(intent, requestCode);
					}
				}, 300);
			} else {
				super.startActivityForResult(intent, requestCode);
			}
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Empty: date changes need no action on this screen.
	 */
	@Override
	public void onDateChanged() {
	}
}
