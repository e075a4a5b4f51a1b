/*
 * Supplies the green RoverCash branding to the shared app theme contract: bar menu, colours,
 * drawables, styles and app name. It also lists two French demo setups and builds the vendor
 * permission set by removing two permissions from the full list. Initialising an activity or popup
 * sets currentTheme to THEME_DEFAULT if nothing has set it yet. After that,
 * getAnnuaireLineSelector can safely read it.
 */
package fr.zalritia.rovercash.theme;

import android.app.Activity;
import android.content.Context;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.rovercash.R;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class RCTheme extends RCCommons.AppTheme {

    /**
     * Shared by all instances. The initialise methods set it only while it is null, so a value
     * assigned earlier is kept.
     */
    public static ROVERCASH_THEMES currentTheme;

    static public RCTheme create(){
        return new RCTheme();
    }

    @Override
    public BarMenuSelector.BarMenuTheme getBarMenuTheme() {
        return BarMenuSelector.BarMenuTheme.NAV_BOT_GREEN_AND_BLACK;
    }

    @Override
    public LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME getHeaderRightThemePlus() {
        return LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME.PLUS;
    }

    @Override
    public String getAppName(Context context) {
        return CommonsCore.getResourceString(context, R.string.rovercash);
    }

    @Override
    public void initializeForActivity(Activity activity) {
        // Setting the default here, before the style is applied, lets getAnnuaireLineSelector read
        // currentTheme once any activity has been themed.
        if(currentTheme == null) currentTheme = ROVERCASH_THEMES.THEME_DEFAULT;
        activity.setTheme(R.style.Theme_Rovercash);
    }

    @Override
    public void initializeForPopup(Activity activity) {
        if(currentTheme == null) currentTheme = ROVERCASH_THEMES.THEME_DEFAULT;
        activity.setTheme(R.style.Theme_Popup_Default);
    }

    @Override
    public List<DemoSystem> getDefaultDemos(Context context) {
        // Arrays.asList returns a fixed-size list, so callers that try to add or remove demos get
        // UnsupportedOperationException. Both demos use the French locale string.
        return Arrays.asList(
                new DemoSystem("pret_a_porter", CommonsCore.getResourceString(context, R.string.pret_a_porter), "", RoverCashLanguage.ROVERCASH_LANGUAGES.FRENCH.getLocale().toString()),
                new DemoSystem("informatique", CommonsCore.getResourceString(context, R.string.informatique), "", RoverCashLanguage.ROVERCASH_LANGUAGES.FRENCH.getLocale().toString())
        );
    }

    @Override
    public LMBPermission.Permission[] getVendeurPermissions() {
        // ArrayUtils.removeElement returns a new array without the first match, leaving the
        // values() copy untouched. With N permissions, the result holds N-2: every permission
        // except the two named.
        return ArrayUtils.removeElement(ArrayUtils.removeElement(
                LMBPermission.Permission.values(), LMBPermission.Permission.perm_supprimer_ligne_servie), LMBPermission.Permission.perm_edit_current_bdp);
    }

    @Override
    public int getArrondiRounded(Context context) {
        // The drawable is found by name at runtime, so renaming the resource breaks this lookup
        // without any compile error.
        return CommonsCore.getResourceDrawable(context,"dr_contour_rounded_green");
    }

    @Override
    public int getAnnuaireLineSelector() {
        // Only THEME_DEFAULT gets the selector drawable, and THEME_PHONE gets 0. This throws
        // NullPointerException if it runs before either initialise method or any other assignment
        // of currentTheme.
        if(currentTheme.equals(ROVERCASH_THEMES.THEME_DEFAULT)){
            return R.drawable.annuaire_line_selector_green;
        }
        return 0;
    }

    @Override
    public boolean isRoverCash() {
        return true;
    }

    @Override
    public boolean isAirKitchen() {
        return false;
    }

    @Override
    public int getColor() {
        return R.color.green;
    }

    @Override
    public int getColorFonce() {
        return R.color.green_fonce;
    }

    @Override
    public int getDatePickerStyle() {
        return R.style.Theme_DatePicker_rc;
    }

    public enum ROVERCASH_THEMES {
        THEME_DEFAULT,
        THEME_PHONE
    }

}
