/*
 * A screen hosted inside a MultiScreenActivity. It builds its view lazily from a layout resource
 * and forwards navigation, loading, title-bar button and resource calls to that host. getView
 * inflates getResLayoutId() once, runs initOrientation before initContent, and caches the root, so
 * later calls return the same view. findViewById searches only that cached root. Lifecycle hooks
 * and back handling are empty or constant defaults for subclasses to override.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ScreenActivity<MULTI extends MultiScreenActivity> {

    protected MULTI multiScreenActivity;
    /**
     * Null until the first getView call; after that it is always the same inflated root.
     */
    protected ViewGroup screenView;

    public ScreenActivity(MULTI multiScreenActivity) {
        this.multiScreenActivity = multiScreenActivity;
    }

    public MULTI getMultiScreenActivity() {
        return multiScreenActivity;
    }

    public View getView(LayoutInflater inflater, ViewGroup container) {
        if (screenView == null) {
            // attachToRoot is false, so the container only supplies layout parameters and whoever
            // calls getView must add the returned view to a parent.
            screenView = (ViewGroup) inflater.inflate(getResLayoutId(), container, false);
            initOrientation();
            // initContent receives the freshly inflated root, so subclasses can look up child
            // views there before the view is ever returned.
            initContent(screenView);
        }

        return screenView;
    }

    public String getTitle() {
        return "";
    }

    protected abstract void initContent(View rootView);

    protected abstract int getResLayoutId();

    protected void initOrientation() {
    }


    /**
     * Methods delegating to the MultiScreenActivity
     **/
    public void setCurrentScreen(ScreenActivity newScreenActivity){
        setCurrentScreen(newScreenActivity, null);
    }

    public void setCurrentScreen(ScreenActivity newScreenActivity, String title){
        multiScreenActivity.setCurrentScreen(newScreenActivity, title);
    }

    public boolean previousWindow(){
        return multiScreenActivity.previousWindow();
    }

    public Activity getActivity(){
        return multiScreenActivity.getActivity();
    }

    public void setLoading(boolean isLoading){
        multiScreenActivity.setLoading(isLoading);
    }

    public void setLoadingText(String string){
        multiScreenActivity.setLoadingText(string);
    }

    public String getString(int id){
        return multiScreenActivity.getString(id);
    }

    public LayoutInflater getLayoutInflater(){
        return multiScreenActivity.getLayoutInflater();
    }

    public void hideMenuButton(){
        // This hides the menu button.
        multiScreenActivity.hideMenuButton();
    }

    public void showMenuButton(){
        multiScreenActivity.showMenuButton();
    }

    public void hideBackButton(){
        multiScreenActivity.hideBackButton();
    }

    public void showBackButton(){
        multiScreenActivity.showBackButton();
    }

    /**
     * Returns null when called before getView has inflated the root. The generic return type lets
     * callers assign the result without a cast.
     */
    public final <T extends View> T findViewById(int id) {
        if (this.screenView != null) {
            return screenView.findViewById(id);
        }
        return null;
    }

    public boolean canGoBack() {
        return true;
    }

    public boolean onBackPressed() {
        return false;
    }

    protected void onRefresh() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
