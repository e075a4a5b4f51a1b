package fr.zalritia.commons;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.connecteurs.esb2.state.LMBState;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the shared UI module: holds the flavour's AppTheme (set once by the Application
 * through init) and answers the colours, drawables and styles the screens ask for.
 */
public class RCCommons {

	private static AppTheme appTheme;

	/**
	 * Called from AbstractApplication.onCreate before any screen is shown.
	 */
	public static void init(AppTheme theme) {
		appTheme = theme;
		appTheme.initCategsIconsBDD();
	}

	public static AppTheme getAppTheme() {
		return appTheme;
	}

	/**
	 * Layouts chosen by name at runtime: name + suffix (e.g. the rounded note 0..5 for the stars).
	 */
	public enum LAYOUT_RESOURCES {
		STARS_COLORED("stars_colored_");

		public final String name;

		LAYOUT_RESOURCES(String name) {
			this.name = name;
		}
	}

	/* ****************** Theme ****************** */

	public static void initializeForActivity(Activity activity) {
		appTheme.initializeForActivity(activity);
	}

	public static void initializeForPopup(Activity activity) {
		appTheme.initializeForPopup(activity);
	}

	public static String getAppName(Context context) {
		return appTheme.getAppName(context);
	}

	public static int getColor() {
		return appTheme.getColor();
	}

	public static int getColorFonce() {
		return appTheme.getColorFonce();
	}

	/**
	 * Background of highlighted lines, a light shade of the app colour.
	 */
	public static int getPaleColor() {
		return R.color.light_green;
	}

	public static int getDatePickerStyle() {
		return appTheme.getDatePickerStyle();
	}

	public static int getArrondiRounded(Context context) {
		return appTheme.getArrondiRounded(context);
	}

	public static int getAnnuaireLineSelector() {
		return appTheme.getAnnuaireLineSelector();
	}

	public static BarMenuSelector.BarMenuTheme getBarMenuTheme() {
		return appTheme.getBarMenuTheme();
	}

	public static LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME getHeaderRightThemePlus() {
		return appTheme.getHeaderRightThemePlus();
	}

	public static List<DemoSystem> getDefaultDemos(Context context) {
		return appTheme.getDefaultDemos(context);
	}

	public static LMBPermission.Permission[] getVendeurPermissions() {
		return appTheme.getVendeurPermissions();
	}

	public static boolean isRoverCash() {
		return appTheme.isRoverCash();
	}

	public static boolean isAirKitchen() {
		return appTheme.isAirKitchen();
	}

	public static void updateBDDLanguage(Context context, RoverCashLanguage.ROVERCASH_LANGUAGES language) {
		appTheme.updateBDDLanguage(context, language);
	}

	/**
	 * Theme of the windows that have no activity (customer display presentations).
	 */
	public static int getThemeDefault() {
		return R.style.Theme_Rovercash;
	}

	/* ****************** Drawables ****************** */

	/**
	 * The drawable tinted with the app colour.
	 */
	public static Drawable getColoredDrawable(Context context, int drawableId) {
		return getColoredDrawable(context, drawableId, getColor(), true);
	}

	/**
	 * The drawable found by its resource name, tinted with the app colour.
	 */
	public static Drawable getColoredDrawable(Context context, String drawableName) {
		return getColoredDrawable(context, CommonsCore.getResourceDrawable(context, drawableName));
	}

	/**
	 * The drawable tinted with colorRes. With mutate, the copy is detached from the resource's shared
	 * state so that the tint does not reach its other users. Null when the drawable can't be had.
	 */
	public static Drawable getColoredDrawable(Context context, int drawableId, int colorRes, boolean mutate) {
		if (mutate) {
			return CommonsCore.getDrawableColored(context, drawableId, colorRes);
		}
		Drawable drawable = null;
		try {
			drawable = ContextCompat.getDrawable(context, drawableId).getConstantState().newDrawable();
			drawable.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
		} catch (Exception e) {
		}
		return drawable;
	}

	/**
	 * Icon of a printer's connection type; 0 when it has none.
	 */
	public static int getResPrinter(LMBAbstractPrinter.CONNEXION_TYPE type) {
		if (type == null) return 0;
		switch (type) {
			case BT:
				return R.drawable.bluetooth;
			case USB:
				return R.drawable.usb_logo;
			case NETWORK:
				return drawableByName("wifi");
			default:
				return drawableByName("printer");
		}
	}

	/**
	 * Logo of a printer brand, drawable "logo_<brand>"; 0 when the brand has no logo.
	 */
	public static int getResourceImageBrand(LMBAbstractPrinter.DEVICE_MARQUE marque) {
		if (marque == null) return 0;
		return drawableByName("logo_" + marque.name().toLowerCase());
	}

	private static int drawableByName(String name) {
		Context context = CommonsCore.getContext();
		if (context == null) return 0;
		return CommonsCore.getResourceDrawable(context, name);
	}

	/**
	 * Tints the "extras" menu button after the connection state: red offline, orange while
	 * synchronising, the app colour once synchronised.
	 */
	public static void utilsNineButtonStateSetter(ImageView button, LMBState state) {
		if (button == null) return;
		int color;
		if (state == null) {
			color = getColor();
		} else {
			switch (state) {
				case NOT_CONNECTED_TO_INTERNET:
					color = R.color.red;
					break;
				case SYNCHRONISING_BLOCKING:
				case SYNCHRONISING_NOT_BLOCKING:
					color = R.color.yellow_warning;
					break;
				default:
					color = getColor();
					break;
			}
		}
		button.setColorFilter(ContextCompat.getColor(button.getContext(), color), PorterDuff.Mode.SRC_IN);
	}

	/**
	 * What a flavour (RoverCash, Prisme...) sets: styles, colours, name, demos and rights.
	 */
	public static abstract class AppTheme {

		public abstract BarMenuSelector.BarMenuTheme getBarMenuTheme();

		public abstract LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME getHeaderRightThemePlus();

		public abstract String getAppName(Context context);

		public abstract void initializeForActivity(Activity activity);

		public abstract void initializeForPopup(Activity activity);

		public abstract int getArrondiRounded(Context context);

		public abstract int getAnnuaireLineSelector();

		public abstract boolean isRoverCash();

		public abstract boolean isAirKitchen();

		public abstract int getColor();

		public abstract int getColorFonce();

		public abstract int getDatePickerStyle();

		/**
		 * No demo database unless the flavour offers some.
		 */
		public List<DemoSystem> getDefaultDemos(Context context) {
			return new ArrayList<>();
		}

		/**
		 * Every permission can be given to a seller unless the flavour withholds some.
		 */
		public LMBPermission.Permission[] getVendeurPermissions() {
			return LMBPermission.Permission.values();
		}

		/**
		 * Fills the category icon tables (read by LMBCategArticle); no icon by default.
		 */
		public void initCategsIconsBDD() {
			LMBCategArticle.LMBCategIcon.init(new ArrayList<>());
		}

		/**
		 * The database texts follow the language chosen; nothing is stored per language by default.
		 */
		public void updateBDDLanguage(Context context, RoverCashLanguage.ROVERCASH_LANGUAGES language) {
		}
	}
}
