/*
 * Models one entry of the configuration menu: a title plus a click action that either starts an
 * activity after logging the click, or makes a configuration window current with the log element.
 * An optional TAG lets an intent extra point at a specific line.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;
import android.content.Intent;

import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;

public class ConfigurationMenuLine {
    public enum TAG{
        SAUVEGARDES,
        ETAT_CONNECTEURS;
        /**
         * Returns null instead of throwing for a null or unknown name.
         */
        public static TAG get(String name){
            try{
                return TAG.valueOf(name);
            } catch (Exception e){
                return null;
            }
        }
    }
    private int idTitle;
    private String title;
    private Runnable listener;
    private TAG tag;

    private boolean isAlwaysClickable;

    /**
     * Activity line: always clickable, so it still responds when highlighted in tab mode.
     */
    public ConfigurationMenuLine(int titleId, Activity activity, Class target, Log_User.Element element){
        idTitle = titleId;
        title = CommonsCore.getResourceString(activity, titleId);
        isAlwaysClickable = true;
        listener = new Runnable() {
            @Override
            public void run() {
                Log_User.logClick(element);
                activity.startActivity(new Intent(activity, target));
            }
        };
    }

    public ConfigurationMenuLine(ConfigurationWindow configurationWindow, Log_User.Element element){
        this(configurationWindow, null, element);
    }

    /**
     * Window line: the title comes from the window, tag may be null, and isAlwaysClickable stays
     * false.
     */
    public ConfigurationMenuLine(ConfigurationWindow configurationWindow, TAG tag, Log_User.Element element){
        idTitle = configurationWindow.getIdLib();
        title = configurationWindow.getLib();
            listener = new Runnable() {
                @Override
                public void run() {
                    configurationWindow.setCurrent(element);
                }
            };

        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleID() {
        return idTitle;
    }

    public void onClick(){
        listener.run();
    }

    public boolean isAlwaysClickable() {
        return isAlwaysClickable;
    }

    public TAG getTag() {
        return tag;
    }

    /**
     * Base lines never show the error icon; ConfigurationMenuLineWithError overrides this.
     */
    public boolean isError(){
        return false;
    }
}
