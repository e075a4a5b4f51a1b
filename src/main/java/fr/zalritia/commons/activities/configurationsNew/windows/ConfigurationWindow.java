/*
 * Provides the shared base for one configuration screen: each subclass builds its content in
 * getView, while this class holds the hosting activity, its layout inflater, the manager, a title
 * text, a depth value and two button lists. The title comes either from a string resource, in
 * which case its id is kept as well, or from a plain string. Buttons given to addButton are sorted
 * into the main or header list by whether they carry a label. setCurrent makes the window the
 * manager's current one. goBack, onResume, onDestroy and refresh are default hooks that subclasses
 * may override.
 */
package fr.zalritia.commons.activities.configurationsNew.windows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.core.logger.Log_User;

import java.util.ArrayList;
import java.util.List;

public abstract class ConfigurationWindow {

    protected ConfigurationWindowManager windowManager;
    protected Activity activity;
    private List<WindowManagerButton> buttons;
    private List<WindowManagerButton> headerButtons;
    private int profondeur;
    protected LayoutInflater inflater;
    private String lib;
    private int idLib;


    /**
     * Leaves the title null and idLib at 0.
     */
    public ConfigurationWindow(Activity activity, ConfigurationWindowManager windowManager, int profondeur) {
        this(activity, null, windowManager, profondeur);
    }

    /**
     * Resolves the title from the string resource and uses depth 0. idLib is assigned after
     * delegating because the String constructor never sets it.
     */
    public ConfigurationWindow(Activity activity, int idLib, ConfigurationWindowManager windowManager) {
        this(activity, activity.getResources().getString(idLib), windowManager, 0);
        this.idLib = idLib;
    }

    public ConfigurationWindow(Activity activity, int idLib, ConfigurationWindowManager windowManager, int profondeur) {
        this(activity, activity.getResources().getString(idLib), windowManager, profondeur);
        this.idLib = idLib;
    }

    public ConfigurationWindow(Activity activity, String lib, ConfigurationWindowManager windowManager, int profondeur) {
        this.activity = activity;
        this.lib = lib;
        this.inflater = activity.getLayoutInflater();
        this.windowManager = windowManager;
        this.profondeur = profondeur;
        buttons = new ArrayList<>();
        headerButtons = new ArrayList<>();
    }

    public int getIdLib(){
        return idLib;
    }

    /**
     * Replaces both lists instead of clearing them, so lists already returned by the getters keep
     * their former entries.
     */
    protected void removeAllButtons() {
        buttons = new ArrayList<>();
        headerButtons = new ArrayList<>();
    }

    /**
     * A button with a label goes to the main list. One whose label is null is kept as a header
     * button.
     */
    protected void addButton(WindowManagerButton button) {
        if(button.getLib() != null) {
            buttons.add(button);
        }else{
            headerButtons.add(button);
        }
    }

    public List<WindowManagerButton> getButtons() {
        return buttons;
    }

    public List<WindowManagerButton> getHeaderButtons() {
        return headerButtons;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    public String getLib() {
        return lib;
    }

    /**
     * Returns true unless a subclass overrides it.
     */
    public boolean goBack() {
        return true;
    }

    public void onDestroy(){

    }

    public void onResume() {

    }

    public void refresh(int profondeur) {

    }

    public int getProfondeur() {
        return profondeur;
    }

    public ConfigurationWindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * The click is logged only when an element is passed. The manager is told to make this window
     * current in every case.
     */
    public void setCurrent(Log_User.Element elementCatched) {
        if(elementCatched != null) {
            Log_User.logClick(elementCatched);
        }
        windowManager.setCurrentWindow(this);
    }

    public abstract View getView();
}
