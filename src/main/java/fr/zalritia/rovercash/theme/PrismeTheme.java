/*
 * Supplies Prisme branding to the shared app theme contract: a blue bar menu, blue colours and
 * drawables, Prisme styles for activities and popups, and the app name string. Most methods return
 * constants. getAnnuaireLineSelector depends on the static currentTheme, which this class never
 * defaults, unlike RCTheme, so it must be set before that call.
 */
package fr.zalritia.rovercash.theme;

import android.app.Activity;
import android.content.Context;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.rovercash.R;

import java.util.ArrayList;

public class PrismeTheme extends RCCommons.AppTheme {

    /**
     * Shared by all instances and null until assigned from outside, in which case
     * getAnnuaireLineSelector throws NullPointerException.
     */
    public static PRISME_THEMES currentTheme;

    static public PrismeTheme create(){
        return new PrismeTheme();
    }

    @Override
    public BarMenuSelector.BarMenuTheme getBarMenuTheme() {
        return BarMenuSelector.BarMenuTheme.NAV_BOT_BLUE_AND_BLACK;
    }

    @Override
    public LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME getHeaderRightThemePlus() {
        return LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME.PRISME;
    }

    @Override
    public String getAppName(Context context) {
        return CommonsCore.getResourceString(context, R.string.prisme);
    }

    @Override
    public void initializeForActivity(Activity activity) {
        activity.setTheme(R.style.Theme_Prisme);
    }

    @Override
    public void initializeForPopup(Activity activity) {
        activity.setTheme(R.style.Theme_Popup_Prisme);
    }

    @Override
    public void initCategsIconsBDD() {
        // Starts the category icon registry with an empty list, so this theme provides no category
        // icons.
        LMBCategArticle.LMBCategIcon.init(new ArrayList<>());
    }

    @Override
    public int getArrondiRounded(Context context) {
        // The drawable is found by name at runtime, so renaming the resource breaks this lookup
        // without any compile error.
        return CommonsCore.getResourceDrawable(context,"dr_contour_rounded_blue");
    }

    @Override
    public int getAnnuaireLineSelector() {
        // Only THEME_DEFAULT gets a selector drawable. THEME_PHONE gets 0, which is never a valid
        // resource id.
        if(currentTheme.equals(PRISME_THEMES.THEME_DEFAULT)){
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
        return R.color.prisme_bleu;
    }

    @Override
    public int getColorFonce() {
        return R.color.prisme_bleu_fonce;
    }

    @Override
    public int getDatePickerStyle() {
        return R.style.Theme_DatePicker_rc;
    }

    public enum PRISME_THEMES {
        THEME_DEFAULT,
        THEME_PHONE
    }

    /**
     * Left empty, so a language change does nothing under this theme.
     */
    @Override
    public void updateBDDLanguage(Context context, RoverCashLanguage.ROVERCASH_LANGUAGES language) {

    }
}
