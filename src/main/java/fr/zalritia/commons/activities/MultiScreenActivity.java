/*
 * Manages a back stack of ScreenActivity pages shown one at a time inside a single container, for
 * a host RCFragmentActivity. getContentLayout must run first: it inflates the frame, lets a
 * subclass set up content through initContent, and puts getMainScreen at index 0. setCurrentScreen
 * pauses the current page and pushes a new one, while previousWindow and onBackPressed move back
 * down. Whenever a page becomes current, refreshCurrent rebuilds its view and, if the host is an
 * AbstractTabletActivity, updates the title and the back and menu buttons.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.AbstractTabletActivity;
import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.logger.Log_Dev;

import org.apache.commons.lang3.StringUtils;

public abstract class MultiScreenActivity {


    /**
     * Index of the current screen in screens; -1 means the stack has been fully popped.
     */
    private int currentScreen = 0;
    /**
     * Fixed capacity of five, so a push while index 4 is current throws
     * ArrayIndexOutOfBoundsException. Popped entries stay in the array until a later push
     * overwrites them.
     */
    private ScreenActivity[] screens = new ScreenActivity[5];

    private ViewGroup secondScreen;
    protected View loading;
    protected TextView txtLoading;
    protected LayoutInflater inflater;
    protected RCFragmentActivity activity;

    public MultiScreenActivity(RCFragmentActivity activity) {
        this.activity = activity;
    }

    public final View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        //On affiche l'écran principal au démarrage

        View global = inflater.inflate(R.layout.multi_screen_layout_activity, container, false);
        secondScreen = global.findViewById(R.id.second_screen_container);
        loading = global.findViewById(R.id.loading);
        txtLoading = global.findViewById(R.id.txt_progress);
        initContent();

        // The first render passes init=true, so the main screen gets no onResume or onRefresh
        // here; only its view is built.
        screens[currentScreen] = getMainScreen();
        refreshCurrent(true);

        return global;
    }

    public Activity getActivity() {
        return activity;
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    public void setCurrentScreen(ScreenActivity screen) {
        setCurrentScreen(screen, null);
    }

    public void setCurrentScreen(ScreenActivity screen, String title) {
        getCurrentScreen().onPause();
        // Pre-increment writes into the slot above the current one, replacing anything left there
        // by earlier pops.
        screens[++currentScreen] = screen;
        Log_Dev.general.i(getClass(), "setCurrentScreen", screen.getTitle());
        // Hidden while the views are swapped; refreshCurrent makes the container visible again
        // once the new view is attached.
        secondScreen.setVisibility(View.INVISIBLE);
        refreshCurrent(false, title);
    }

    /**
     * Force le fragment courant à s'actualiser.
     */
    protected void refreshCurrent() {
        refreshCurrent(false);
    }

    private void refreshCurrent(boolean init) {
        refreshCurrent(init, null);
    }

    private void refreshCurrent(boolean init, String title) {
        ScreenActivity newScreen = screens[currentScreen];
        // Both header buttons follow canGoBack: shown for screens that can go back, hidden
        // otherwise.
        if (newScreen.canGoBack()) {
            showMenuButton();
            showBackButton();
        } else {
            hideMenuButton();
            hideBackButton();
        }
        secondScreen.removeAllViews();
        // getView is called on every refresh, so a screen that becomes current again builds its
        // view again.
        View view = newScreen.getView(inflater, secondScreen);
        secondScreen.addView(view);
        secondScreen.setVisibility(View.VISIBLE);

        if (!init) {
            newScreen.onResume();
            newScreen.onRefresh();
        }

        if (activity instanceof AbstractTabletActivity) {
            // An explicit title takes priority; otherwise the screen's own title is used, and if
            // both are blank the previous title stays.
            if (StringUtils.isNotBlank(title)) {
                ((AbstractTabletActivity) activity).setPageTitle(title);
            } else if (StringUtils.isNotBlank(newScreen.getTitle())) {
                ((AbstractTabletActivity) activity).setPageTitle(newScreen.getTitle());
            }

        }
    }

    public ScreenActivity getCurrentScreen() {
        return currentScreen >= 0 ? screens[currentScreen] : null;
    }

    public boolean previousWindow() {
        if(getCurrentScreen() == null){
            return false;
        }
        getCurrentScreen().onPause();
        // Popping the main screen leaves the index at -1 with the container hidden, and returns
        // false so the host handles the back itself.
        currentScreen--;
        secondScreen.setVisibility(View.INVISIBLE);
        if (currentScreen == -1) {
            return false;
        }
        refreshCurrent(false);
        return true;
    }

    public void setLoading(boolean isActive) {
        if (isActive)
            loading.setVisibility(View.VISIBLE);
        else
            loading.setVisibility(View.GONE);
    }

    public void setLoadingText(String loadingText) {
        txtLoading.setText(loadingText);
    }


    protected abstract ScreenActivity getMainScreen();

    /**
     * Hook called once from getContentLayout after the loading views are found and before the main
     * screen is built; empty by default.
     */
    public void initContent() {

    }


    public boolean onBackPressed() {
        // If the current screen cannot go back, the press is consumed (true). If it can, the
        // screen's own onBackPressed decides, and when that returns false the stack is popped.
        // With the index at -1, previousWindow finds no screen and returns false.
        return currentScreen >= 0 && (!getCurrentScreen().canGoBack() || getCurrentScreen().onBackPressed()) || previousWindow();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getCurrentScreen() != null) {
            getCurrentScreen().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        screens[currentScreen].onResume();
    }

    public void onPause() {
        if (currentScreen != -1) {
            screens[currentScreen].onPause();
        }
    }

    public String getString(int textId){
        return activity.getString(textId);
    }

    public void showMenuButton(){
        if(activity instanceof AbstractTabletActivity){
            ((AbstractTabletActivity)activity).showMenuButton();
        }
    }

    public void showBackButton(){
        if(activity instanceof AbstractTabletActivity){
            ((AbstractTabletActivity)activity).showBackButton();
        }
    }

    public void hideBackButton(){
        if(activity instanceof AbstractTabletActivity){
            ((AbstractTabletActivity)activity).hideBackButton();
        }
    }

    public void hideMenuButton(){
        if(activity instanceof AbstractTabletActivity){
            ((AbstractTabletActivity)activity).hideMenuButton();
        }
    }
}
