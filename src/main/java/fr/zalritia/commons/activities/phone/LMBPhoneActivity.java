/*
 * Base screen for phone activities: it inflates one shared frame with a header, a footer, a
 * right-side drawer and a loading overlay, then places the subclass's view from getContentLayout
 * into the central container. onCreate looks up the core views, and initAll then runs the vendor
 * check, header, footer and content steps in that order. By the time getContentLayout runs, the
 * header and footer fields are already set, so subclasses can call their setters while building
 * content. The many show, hide and set methods only change views found at startup. While resumed,
 * the activity listens for LMB state changes and swaps the header sync icon to match.
 */
package fr.zalritia.commons.activities.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.informations.InformationsEntrepriseActivity;
import fr.zalritia.commons.activities.phone.article.PEditOrCreateArticle;
import fr.zalritia.commons.activities.popup.PopupMaxModelDone;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.commons.ui.PermissionVendeur;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RCCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.state.LMBState;
import fr.zalritia.core.connecteurs.esb2.state.LMBStateChangeListener;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class LMBPhoneActivity extends RCFragmentActivity implements LMBStateChangeListener {

    /**
     * Request code used by launchCreateArticle, so a subclass's onActivityResult can recognise the
     * result of the article creation screen.
     */
    public static final int ARTICLE_ADDED = 13487;

    private LinearLayout container;


    private LinearLayout footer;
    private ImageView leftImg;
    private TextView leftText;
    private TextView footerText;
    private ImageView rightImg;
    private TextView rightText;


    private View header;
    protected FrameLayout layoutHeader;
    protected TextView title;
    private TextView subTitle;
    private ImageViewColored menu;
    private ImageViewColored cross;
    protected View btnMenu;
    protected ImageViewColored synchronisingCloud;
    protected ImageViewColored serviceStateImg;




    protected ListView menuView;
    /**
     * The drawer slides from the right/end edge; every open, close and isOpen call passes this
     * same gravity so they all address the same drawer.
     */
    private final int drawerID = Gravity.RIGHT | Gravity.END;
    private DrawerLayout drawer;

    private LinearLayout containerHeaderContentSupp;

    /**
     * Loading overlay. It is looked up only after the content has been inflated, so it is still
     * null while getContentLayout runs.
     */
    private View waitingView;
    private Timer waitingTimer;

    /**
     * Extra key under which startLMBPhoneActivity stores the launching activity's class, so the
     * started screen can tell who opened it.
     */
    public static final String CALLER_ACTIVITY_CLASS = "caller_activity_class";

    /**
     * Index de la catégorie 'clients' dans le Menu Burger
     */
    public static final int INDEX_CLIENTS = 0;

    /**
     * Index de la catégorie 'catalogue' dans le Menu Burger
     */
    public static final int INDEX_CATALOGUE = 1;

    /**
     * Index de la catégorie 'panier' dans le Menu Burger
     */
    public static final int INDEX_PANIER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated layout is not attached to a parent here; setContentView attaches it itself.
        setContentView(getLayoutInflater().inflate(R.layout.p_lmb_activity, null, false));
        // These lookups must come before initAll, because requestContent fills container and the
        // header button's listener drives the drawer.
        container = (LinearLayout) findViewById(R.id.p_activity_container);
        drawer = findViewById(R.id.p_drawer);
        menuView = findViewById(R.id.menu_top);
        containerHeaderContentSupp = findViewById(R.id.p_header_right_content_supp);

        // Header, footer and content setup all happen here, so subclasses that override initAll
        // must call super to keep them.
        initAll();
    }


    @Override
    public void pop(PopupView popup) {
        // Popups are placed in this frame's popup_zone, with main_frame passed alongside as the
        // second view.
        PopupView.popInView(this, (ViewGroup) mainLayout.findViewById(R.id.popup_zone), mainLayout.findViewById(R.id.main_frame), popup);
    }

    protected void initAll() {
        initInfosAppli(this, mainLayout.findViewById(R.id.txt_num_version_terminal),
                mainLayout.findViewById(R.id.txt_lib_ref_caisse),
                mainLayout.findViewById(R.id.txt_lib_ref_centre_profit));
        // Runs before the header is built; if no vendor is logged in, it restarts the app.
        initDrawerMenu();
        initHeader();
        initFooter();
        // Runs after header and footer setup, so the subclass's content code can use their
        // setters.
        requestContent();
        waitingView = findViewById(R.id.loading);
    }

    /**
     * Initialise les TextViews placées de haut en bas dans les menu latéraux ou alors sur l'activité de connexion.
     * Elles contiennent la version du terminal, son numéro, le centre de profit et le pad_libelle.
     */
    public static void initInfosAppli(final Context context, final TextView versionTxt, final TextView terminalTxt, final TextView centreProfitTxt) {
        if (ProfileHolder.isActiveProfileLMB()) {
            versionTxt.setText(context.getApplicationContext().getResources().getString(R.string.txt_num_version_terminal,
                    RoverCashLicense.getInstance().getLicenseName(context),
                    CommonsCore.getRoverCashVersion(),
                    GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL))));
            // A master device shows its till reference, while any other device shows the PAD
            // service label from the configuration variable.
            if (TabletDeviceHolder.getInstance().getDevice().isMaster()) {
                String refCaisse = RoverCashProfile.getRefCaisse();
                // The literal text "null" counts as missing, like null or empty, so a stored
                // "null" reference is never printed as a real one.
                if (refCaisse != null && !refCaisse.isEmpty() && !refCaisse.equals("null")) {
                    refCaisse = context.getApplicationContext().getResources().getString(R.string.txt_lib_ref_caisse,
                            RoverCashProfile.getLibelleCaisse(),
                            refCaisse);
                    terminalTxt.setText(refCaisse);
                } else {
                    refCaisse = CommonsCore.getResourceString(context, R.string.escape_string, refCaisse);
                    centreProfitTxt.setText(refCaisse);
                }
            } else {
                terminalTxt.setText(RoverCashVariableInstance.PAD_SERVICE_LIB.get());
            }

            String refCP = RoverCashProfile.getRefCentreProfit();


            String centreProfit = "";

            // With a valid reference the label and reference are formatted together, for example
            // label "Shop" and ref "CP1" both go into txt_lib_ref_centre_profit. Otherwise only
            // the label goes through escape_string.
            if (refCP != null && !refCP.isEmpty() && !refCP.equals("null")) {
                refCP = context.getString(R.string.txt_lib_ref_centre_profit,
                        RoverCashProfile.getLibelleCentreProfit(),
                        refCP);
                centreProfit = centreProfit + refCP;
            } else {
                refCP = context.getString(R.string.escape_string, RoverCashProfile.getLibelleCentreProfit());
                centreProfit = centreProfit + refCP;
            }

            // This is the last write to centreProfitTxt in the LMB branch, so it is what remains
            // on screen.
            centreProfitTxt.setText(centreProfit);
        } else {
            versionTxt.setText(context.getApplicationContext().getResources().getString(R.string.txt_num_version,
                    RoverCashLicense.getInstance().getLicenseName(context),
                    CommonsCore.getRoverCashVersion()));
            terminalTxt.setVisibility(View.GONE);
            centreProfitTxt.setVisibility(View.GONE);
        }

    }

    /**
     * Ajoute une vue au Header qui aura sa propre action
     */
    protected void addViewHeaderRight(int idIcon, int idTxt, View.OnClickListener clickListener) {
        View viewHeaderRight = getLayoutInflater().inflate(R.layout.p_view_header, null, false);
        ((ImageViewColored) viewHeaderRight.findViewById(R.id.image_icone)).setImageDrawable(ContextCompat.getDrawable(this, idIcon));
        ((TextView) viewHeaderRight.findViewById(R.id.libelle_view)).setText(CommonsCore.getResourceString(this, idTxt));
        viewHeaderRight.setOnClickListener(clickListener);
        containerHeaderContentSupp.addView(viewHeaderRight);
    }

    /**
     * The listener is only set when showing. Hiding leaves any earlier listener attached to the
     * now gone dot.
     */
    protected void showDot(boolean show, View.OnClickListener clickListener){
        findViewById(R.id.p_dot).setVisibility(show ? View.VISIBLE:View.GONE);
        if(show){
            findViewById(R.id.p_dot).setOnClickListener(clickListener);
        }
    }

    protected void hideLogoMenu() {
        mainLayout.findViewById(R.id.menu_header_txt).setVisibility(View.GONE);
    }



    @Override
    protected void onResume() {
        // Registering in onResume and unregistering in onPause means state changes only update the
        // header while this screen is in front.
        RCCore.registerStateChangeListener(this);
        super.onResume();
    }

    /**
     * The overlay appears only after a 200 ms delay. If dismissWaiting runs before then, it
     * cancels the timer and the overlay never shows, which avoids a flash for quick operations.
     */
    public void showWaiting() {
        waitingTimer = new Timer();
        waitingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own background thread, so here the looper check
                // sends the visibility change to the UI thread through runOnUiThread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    waitingView.setVisibility(View.VISIBLE);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitingView.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        }, 200);
    }

    public void dismissWaiting() {
        // Cancelling the pending timer first stops a delayed show from making the overlay visible
        // after it has been dismissed.
        if (waitingTimer != null) {
            waitingTimer.cancel();
            waitingTimer = null;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    waitingView.setVisibility(View.GONE);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitingView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onPause() {
        RCCore.unregisterStateChangeListener(this);
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setActivityTitle(String titleResId) {
        // Clears any custom views placed in layoutHeader before showing the plain title text.
        layoutHeader.removeAllViews();
        title.setVisibility(View.VISIBLE);
        title.setText(titleResId);
    }

    protected void setActivitySubTitle(String subtitle) {
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(subtitle);
    }

    protected void setSubTitleClick(View.OnClickListener listener) {
        subTitle.setOnClickListener(listener);
    }

    /**
     * Méthode appelée lors de la création de la vue.
     * Elle recoit la LinearLayout contenue dans le LayoutInflater {@link LayoutInflater} et
     * doit être renvoyée par la méthode.
     *
     * @param inflater Inflater à partir duquel il faut créer la vue
     * @return La vue qui va etre instanciée pour cette Activity
     */
    protected abstract View getContentLayout(LayoutInflater inflater, ViewGroup public_ticket);

    private void requestContent() {
        // Clearing first keeps a single content view even if this runs again.
        container.removeAllViews();
        container.addView(getContentLayout(getLayoutInflater(), container));
        // Called only after the content view has been added to the container.
        InformationsEntrepriseActivity.open(this);
    }

    /***
     * Méthode permettant de remplacer le contenu de l'Activity courante par une nouvelle vue
     *
     * @param replacementLayout Vue contenant le nouveau gabarit à instancier
     */
    public void setContentLayout(View replacementLayout) {
        container.removeAllViews();
        container.addView(replacementLayout);
    }


    public void startLMBPhoneActivity(Intent intent) {
        startLMBPhoneActivity(intent, null);
    }

    public void startLMBPhoneActivity(Intent intent, Bundle bundle) {
        startLMBPhoneActivity(intent, bundle, -1);
    }

    public void startLMBPhoneActivityForResult(Intent intent, int requestCode) {
        startLMBPhoneActivity(intent, null, requestCode);
    }

    /**
     * A requestCode of -1 means a plain startActivity, and any other value means
     * startActivityForResult. Extras are merged in this order: the given bundle, then the caller
     * class, then the intent's own extras, so a later source wins on the same key. For example,
     * source {id=1} with intent extras {id=2} sends id=2.
     */
    public void startLMBPhoneActivity(Intent intent, Bundle source, int requestCode) {
        // The drawer is closed first so it is not left open when the user comes back to this
        // screen.
        closeMainDrawer();

        Bundle target = new Bundle();
        if (source != null) {
            target = source;
        }

        // Copying into a new bundle keeps the caller-class key out of the bundle passed in.
        Bundle def = new Bundle(target);
        def.putSerializable(CALLER_ACTIVITY_CLASS, getClass());

        Bundle intentExtras = intent.getExtras();
        if (intentExtras != null) {
            def.putAll(intentExtras);
        }
        intent.putExtras(def);

        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }

    }

    /**
     * Animation resources for this screen's entry and exit; subclasses can override them to pick
     * other transitions.
     */
    protected int getOnActivityCreatedAnimations() {
        return R.anim.right_to_left_enter;
    }

    protected int getOnActivityTerminatedAnimations() {
        return R.anim.right_to_left_exit;
    }

    protected abstract String getActivityTitle();


    /**
     * Finds the header views, hooks the menu button to the drawer toggle, sets the title from
     * getActivityTitle and starts with the sync icon hidden.
     */
    private void initHeader() {
        //Spécifications de vues pour le Header
        header = findViewById(R.id.p_header_activity);

        layoutHeader = (FrameLayout) findViewById(R.id.layout_header);

        menu = (ImageViewColored) findViewById(R.id.p_menu);
        cross = (ImageViewColored) findViewById(R.id.p_cross);
        title = (TextView) findViewById(R.id.p_title);
        subTitle = (TextView) findViewById(R.id.p_sub_title);
        serviceStateImg = (ImageViewColored) findViewById(R.id.tablet_service_state);
        synchronisingCloud = (ImageViewColored) findViewById(R.id.icone_synchronising);
        btnMenu = findViewById(R.id.p_btn_menu);
        btnMenu.setOnClickListener(onOpenDrawer);

        title.setText(getActivityTitle());
        hideHeaderImgLeft();

    }

    protected void closeMainDrawer() {
        drawer.closeDrawer(drawerID);
    }

    private void openMainDrawer() {
        drawer.openDrawer(drawerID);
    }

    protected boolean isMainDrawerOpen(){
        return drawer.isDrawerOpen(drawerID);
    }


    public void setBackArrowListener(View.OnClickListener backArrowListener) {
        findViewById(R.id.layout_retour).setOnClickListener(backArrowListener);
    }

    public void setHeaderOnBackArrow() {
        setHeaderOnBackArrow(true);
    }

    /**
     * Shows the back area and, on click, runs onBackPressed. When finish is true it then also
     * calls finish().
     */
    public void setHeaderOnBackArrow(Boolean finish) {
        hideHeaderImgLeft();
        findViewById(R.id.layout_retour).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_retour).setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_CLICK_BACK) {
            @Override
            public void performClick(View v) {
                onBackPressed();
                if(finish) {
                    finish();
                }
            }
        });
    }

    public void hideTxtBack(){
        findViewById(R.id.txt_retour).setVisibility(View.GONE);
    }


    /**
     * Both sizes are given in dp and converted to pixels before being applied to the right header
     * image, so the same values look alike on any screen density.
     */
    public void updateImgRightHeight(int pHeight, int pWidth){

        ViewGroup.LayoutParams params = cross.getLayoutParams();

        params.height = DisplayUtils.convertDpToPixelInt(pHeight, this);
        params.width = DisplayUtils.convertDpToPixelInt(pWidth, this);

        cross.setLayoutParams(params);


    }

    /**
     * A theme with drawableID 0, such as DEFAULT_EMPTY, hides the right image. Otherwise it sets
     * icon, tint and padding, and uses the theme background or, when backgroundID is 0,
     * black_metal. For example FAVORIS_STAR_FULL gets padding 9 on a black_metal background, while
     * PLUS gets a green circle.
     */
    public void setHeaderRightTheme(LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME theme, boolean visibility){

        if(theme.drawableID != 0){
            setHeaderRightImageDrawable(theme.drawableID, theme.colorID, visibility);
            setHeaderRightImgPadding(theme.padding);
            if(theme.backgroundID != 0){
                setHeaderRightBackgroundColor(theme.backgroundID);
            } else {
                setHeaderRightBackgroundColor();
            }
        } else {
            hideHeaderImgRight();
        }

    }

    protected void setHeaderRightThemePlus(boolean visibility){
        setHeaderRightTheme(RCCommons.getHeaderRightThemePlus(), visibility);
    }

    protected void setHeaderRightImgPadding(int padding){
        // setPadding takes pixels, so a theme padding of 9 means 9 px on every side, not 9 dp.
        cross.setPadding(padding, padding, padding, padding);
    }

    public void initHeaderLeftImg(int idImgHeader, View.OnClickListener onLeftClickListener) {
        setHeaderLeftImageDrawable(idImgHeader);
        setHeaderLeftImgListener(onLeftClickListener);
    }

    public void setHeaderLeftImgListener(View.OnClickListener onLeftClickListener) {
        menu.setOnClickListener(onLeftClickListener);
    }

    public void setHeaderLeftImageDrawable(int idImgHeader) {
        menu.setVisibility(View.VISIBLE);
        menu.setImageDrawable(ContextCompat.getDrawable(this, idImgHeader));
    }

    public void setHeaderLeftImageDrawable(int idImgHeader, View.OnClickListener onLeftClickListener, int idColor) {
        menu.setVisibility(View.VISIBLE);
        setHeaderLeftImgListener(onLeftClickListener);
        menu.setColorId(idColor);
        menu.setImageDrawable(ContextCompat.getDrawable(this, idImgHeader));
    }


    /**
     * Defaults the tint to white.
     */
    public void initHeaderRightImg(int idImgHeader, PerformedClickListener onRightClickListener) {
        initHeaderRightImg(idImgHeader, onRightClickListener, android.R.color.white);
    }

    public void initHeaderRightImg(int idImgHeader, PerformedClickListener onRightClickListener, int idColor) {
        setHeaderRightImageDrawable(idImgHeader, idColor, true);
        setHeaderRightImgListener(onRightClickListener);
    }

    public void setHeaderRightImgListener(PerformedClickListener onRightClickListener) {
        cross.setOnClickListener(onRightClickListener);
    }

    public void setHeaderRightImageDrawable(int idImgHeader, boolean visible) {
        setHeaderRightImageDrawable(idImgHeader, android.R.color.white, visible);
    }

    public void setHeaderRightImageDrawable(int idImgHeader, int idColor, boolean visible) {
        // The drawable and tint are applied even when visible is false, so a later plain show
        // displays the same icon.
        cross.setVisibility(visible ? View.VISIBLE : View.GONE);
        cross.setImageDrawable(ContextCompat.getDrawable(this, idImgHeader));
        cross.setColorId(idColor);
    }

    public void setHeaderRightBackgroundColor(){
        cross.setBackgroundResource(R.color.black_metal);
    }

    public void setHeaderRightBackgroundColor(@DrawableRes int idDrawable){
        cross.setBackgroundResource(idDrawable);
    }




    public void hideHeader() {
        header.setVisibility(View.GONE);
    }

    public void showHeader() {
        header.setVisibility(View.VISIBLE);
    }

    public void hideHeaderImgRight() {
        cross.setVisibility(View.GONE);
    }

    public void hideHeaderImgLeft() {
        // clearAnimation stops the blink that showHeaderImgLeft may have started.
        synchronisingCloud.setVisibility(View.GONE);
        synchronisingCloud.clearAnimation();
    }

    /**
     * When clignote is true the icon loops the blink animation until hideHeaderImgLeft clears it.
     */
    public void showHeaderImgLeft(int idRes, boolean clignote) {
        synchronisingCloud.setImageDrawable(ContextCompat.getDrawable(this, idRes));
        synchronisingCloud.setVisibility(View.VISIBLE);
        if (clignote) {
            synchronisingCloud.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
        }
    }

    public void hideHeaderMenu() {
        menu.setVisibility(View.GONE);
    }

    public void setHeaderTitle(String title) {
        this.title.setText(title);
    }

    public void setHeaderTitle(int title) {
        setHeaderTitle(CommonsCore.getResourceString(this, title));
    }

    private void initFooter() {
        footer = (LinearLayout) findViewById(R.id.p_main_footer);
        leftImg = (ImageView) findViewById(R.id.p_footer_left_img);
        leftText = (TextView) findViewById(R.id.p_footer_left_text);
        footerText = (TextView) findViewById(R.id.p_footer_main_text);
        rightImg = (ImageView) findViewById(R.id.p_footer_right_img);
        rightText = (TextView) findViewById(R.id.p_footer_right_text);
    }

    public View getFooter() {
        return footer;
    }

    public void hideFooter() {
        footer.setVisibility(View.GONE);
    }

    public void showFooter() {
        footer.setVisibility(View.VISIBLE);
    }

    public void hideFooterLeftImg() {
        leftImg.setVisibility(View.GONE);
    }

    public void hideFooterLeftText() {
        leftText.setVisibility(View.GONE);
    }

    public void hideFooterRightImg() {
        rightImg.setVisibility(View.GONE);
    }

    public void hideFooterRightText() {
        rightText.setVisibility(View.GONE);
    }

    /**
     * Setting the footer text also makes the whole footer visible again, even after hideFooter.
     */
    public void setFooterText(String footerTxt) {
        footerText.setText(footerTxt);
        footer.setVisibility(View.VISIBLE);
    }

    public void setFooterTextListener(View.OnClickListener onFooterTxtClickListener) {
        footerText.setOnClickListener(onFooterTxtClickListener);
    }

    public void setFooterLeftText(String leftTxt) {
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(leftTxt);
    }

    public void setFooterRightText(String rightTxt) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(rightTxt);
    }

    public void setFooterLeftImgDrawable(int idImgFooterLeft) {
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageDrawable(ContextCompat.getDrawable(this, idImgFooterLeft));
    }

    public void setFooterRightImgDrawable(int idImgFooterRight) {
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageDrawable(ContextCompat.getDrawable(this, idImgFooterRight));
    }

    public void setFooterLeftImgListener(View.OnClickListener onLeftClickListener) {
        leftImg.setOnClickListener(onLeftClickListener);
    }

    public void setFooterRightImgListener(View.OnClickListener onRightClickListener) {
        rightImg.setOnClickListener(onRightClickListener);
    }

    public void initFooterLeftImg(int idImgFooterLeft, View.OnClickListener onLeftClickListener) {
        setFooterLeftImgDrawable(idImgFooterLeft);
        setFooterLeftImgListener(onLeftClickListener);
    }

    public void initFooterRightImg(int idImgFooterRight, View.OnClickListener onRightClickListener) {
        setFooterRightImgDrawable(idImgFooterRight);
        setFooterRightImgListener(onRightClickListener);
    }

    public void initFooterTextAndListener(String footerTxt, View.OnClickListener onFooterTxtClickListener) {
        setFooterText(footerTxt);
        setFooterTextListener(onFooterTxtClickListener);
    }


    /**
     * Each click first repeats the vendor check, then toggles the drawer. The keyboard is hidden
     * only when opening, so it does not cover or overlap the menu.
     */
    public View.OnClickListener onOpenDrawer = new PerformedClickListener(Log_User.Element.PANIER_CLICK_MENU) {
        @Override
        public void performClick(View view) {
            initDrawerMenu();

            if (isMainDrawerOpen()) {
                closeMainDrawer();
            } else {
                KeyboardUtils.hideKeyboard(LMBPhoneActivity.this);
                openMainDrawer();
            }
        }
    };




    protected void initDrawerMenu() {
        // With no current vendor the drawer menu has nothing valid to show, so the app is
        // restarted.
        if (VendeurHolder.getInstance().getCurrent() == null) {
            CommonsCore.restartApp(this);
        }
    }


    /**
     * The drawer is unlocked, so the menu button and a swipe can open and close it.
     */
    protected void showMenu() {
        btnMenu.setVisibility(View.VISIBLE);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and also blocks the swipe gesture, not just
     * the hidden button.
     */
    protected void hideMenu() {
        btnMenu.setVisibility(View.GONE);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Two checks are needed. First the license must allow one more article, otherwise a popup
     * reports that the limit is reached. Then the vendor permission perm_admin_articles is
     * checked, and the flow continues only when that call returns true. The editor gets a new
     * empty article under the "article" key, and its result comes back with ARTICLE_ADDED.
     */
    public void launchCreateArticle(){
        if(RoverCashLicense.getInstance().userIsAllowedToCreate(new LMBArticle())){
            if(PermissionVendeur.showMessageIfIsNotAllowed(this, LMBPermission.Permission.perm_admin_articles)){
                Intent intent = new Intent(this, getClassEditOrCreateArticle());
                Bundle bundle = new Bundle();
                bundle.putParcelable("article", new LMBArticle());
                intent.putExtras(bundle);
                this.startActivityForResult(intent, ARTICLE_ADDED);
            }
        } else {
            PopupMaxModelDone popupMaxModelDone = new PopupMaxModelDone(this, new LMBArticle());
            popupMaxModelDone.show();
        }
    }

    /**
     * Subclasses can return another editor class, and launchCreateArticle opens whatever this
     * returns.
     */
    protected Class getClassEditOrCreateArticle(){
        return PEditOrCreateArticle.class;
    }

    /**
     * Presets for the right header image: drawable, tint, padding in pixels and background. A
     * value of 0 for drawableID means no image, and 0 for backgroundID means the default
     * background.
     */
    public enum IMAGE_RIGHT_HEADER_THEME{
        DEFAULT_EMPTY(0, 0),
        PLUS(R.drawable.plus_80, android.R.color.white, 9, R.drawable.simple_green_circle),
        PRISME(R.drawable.plus_80, android.R.color.white, 9, R.drawable.simple_blue_circle),
        PLUS_RED(R.drawable.plus_80, android.R.color.white, 9, R.drawable.simple_red_circle),
        WAITING_TICKET(R.drawable.clock_black, android.R.color.white, 12, R.drawable.simple_dark2_red_circle),
        FAVORIS_STAR_EMPTY(R.drawable.star_empty, android.R.color.white, 9, 0),
        FAVORIS_STAR_FULL(R.drawable.star_full, android.R.color.white, 9, 0),
        BAR_CODE(R.drawable.bars_code, android.R.color.white),
        COUPON(R.drawable.coupon_128, R.color.blanc, 3, R.drawable.dr_arrondi_colored),
        REMISE(R.drawable.percent, R.color.blanc, 3, R.drawable.dr_arrondi_colored);


        IMAGE_RIGHT_HEADER_THEME(int drawableID, int colorID, int padding, int backgroundID){
            this.drawableID = drawableID;
            this.colorID = colorID;
            this.padding = padding;
            this.backgroundID = backgroundID;
        }

        /**
         * The short form gives padding 0 and backgroundID 0, so BAR_CODE ends up unpadded on the
         * default background.
         */
        IMAGE_RIGHT_HEADER_THEME(int drawableID, int colorID){
            this(drawableID, colorID, 0,0);
        }

        int drawableID;
        int colorID;
        int padding;
        int backgroundID;
    }

    public interface ResultAddArticleListener {
        void onDone();
    }

    @Override
    public void onLMBStateChanged(LMBState previousState, LMBState newState) {
        switch (newState) {
            case SYNCHRONISING_NOT_BLOCKING -> {
                showHeaderImgLeft(R.drawable.icone_cloud, true);
            }
            case SYNCHRONISING_BLOCKING -> {
                showHeaderImgLeft(R.drawable.icone_no_connexion_bo, false);
            }
            case NOT_CONNECTED_TO_INTERNET -> {
                showHeaderImgLeft(R.drawable.icone_no_wifi, false);
            }
            default -> {
                hideHeaderImgLeft();
            }
        }
    }
}
