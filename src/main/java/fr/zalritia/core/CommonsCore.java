/*
 * Static helpers shared across the app. setContext keeps a process-wide Context and builds an
 * Infos snapshot holding version, device id, device name, install date, package name and start
 * time. Preference helpers read and write two SharedPreferences objects that callers inject. Other
 * helpers look up resources by id or by name, store the screen mode in a config variable, check
 * network and disk, and restart or close the app. Many getters dereference infos or the injected
 * preferences, so setContext and the preference setters must run first; name-based resource
 * lookups also depend on infos through getPackageName.
 */
package fr.zalritia.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.images.LMBImageLoader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.StringsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class CommonsCore {
	/**
	 * Set by restartApp and checked by isLaunchedApp, so the fresh launch that a restart triggers
	 * is not treated as a duplicate launcher start and finished.
	 */
	public static boolean isRestartingApp = false;

	private static Infos infos = null;

	/**
	 * Bytes per megabyte (1024 × 1024), used as the divisor in getFreeDiskSpaceInMeg.
	 */
	private static final long MgBit = 1048576;
	/**
	 * Free-space threshold in megabytes; diskIsFull reports true at or below this value.
	 */
	private static final long lessSpace = 105;
	private static Context CONTEXT;

	@Deprecated
	public static void setContext(Context context) {
		// Each call replaces the stored context and rebuilds Infos, so startUpTime, and with it
		// getUpTime, restarts from the latest call.
		CONTEXT = context;
		infos = new Infos(context);
	}

	@Deprecated
	public static Context getContext() {
		return CONTEXT;
	}
	
	/**
	 * Image sizes derive from the screen size in dp. The memory cache keeps images at a third of
	 * width and height, and the disk cache at half. For example, a 1280×800 dp screen gives
	 * 426×266 in memory and 640×400 on disk. Files go under the external app folder in
	 * appname/Images. Must run before LMBImageLoader is used, since init happens here.
	 */
	public static void configureUniversalImageLoader(Context context){
		Configuration config = context.getResources().getConfiguration();
		ImageLoaderConfiguration.Builder mBuilder = new ImageLoaderConfiguration
				.Builder(context)
			// width, height
			.memoryCacheExtraOptions(config.screenWidthDp /3 , config.screenHeightDp /3)
			.diskCacheExtraOptions(config.screenWidthDp /2 , config.screenHeightDp /2, null)
			.taskExecutor(ThreadPoolsManager.ROVERCASH_IMAGES_EXECUTOR)
			.taskExecutorForCachedImages(ThreadPoolsManager.ROVERCASH_IMAGES_EXECUTOR)
				.threadPoolSize(7)
			.threadPriority(Thread.NORM_PRIORITY)
			.tasksProcessingOrder(QueueProcessingType.FIFO)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new LruMemoryCache(5 * 1024 * 1024)).memoryCacheSize(5 * 1024 * 1024).memoryCacheSizePercentage(20)
			.diskCache(new UnlimitedDiskCache(new File(AppFileStorage.getAppExternalFolder()
					.getAbsolutePath()
					+ File.separator +context.getResources().getString(R.string.appname)+File.separator+"Images"))).diskCacheSize(75 * 1024 * 1024).diskCacheFileCount(75)
			.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
			.imageDownloader(new BaseImageDownloader(context))

            .imageDecoder(new BaseImageDecoder(true))
			.defaultDisplayImageOptions(LMBImageLoader.LMB_STD_IMAGE_LOADER_OPTS)
			.writeDebugLogs()
			;
		// Initialize ImageLoader with configuration.
		LMBImageLoader.getInstance().init(mBuilder.build());

	}
	
	public static boolean isNetworkAvailable(Context context) {
		// A null context is treated as connected, so callers proceed instead of blocking on an
		// unknown state.
		if(context == null) {
			Log_Dev.general.e(CommonsCore.class, "isNetworkAvailable", "Context nulle");
			//Par défault, on crois que la conenxion existe
			return true;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True only when an active network exists and is connected or connecting.
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Multiplies block size by available blocks on the internal files directory, then
	 * integer-divides by 1048576. For example, 4096-byte blocks × 30000 available = 122,880,000
	 * bytes → 117 MB.
	 */
	public static long getFreeDiskSpaceInMeg(Context context) {
		File path;
		path = new File(context.getFilesDir().getAbsolutePath());
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks / MgBit;
	}

	public static boolean diskIsFull(Context context) {
		// With the 117 MB example this is false; any value of 105 or less makes it true.
		return getFreeDiskSpaceInMeg(context) <= lessSpace;
	}

	public static boolean isLaunchedApp(Activity activity) {
		// Matches a launcher relaunch while the app already has a task. Every condition must hold:
		// not task root, MAIN action with LAUNCHER category, no restart in progress, and an active
		// database.
		if (!activity.isTaskRoot()
				&& activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
				&& activity.getIntent().getAction() != null
				&& activity.getIntent().getAction().equals(Intent.ACTION_MAIN)
				&& !CommonsCore.isRestartingApp
				&& !DatabaseMaster.getInstance().isActiveDatabaseNull()) {
			// When VendeurHolder reports no connection, the login activity is opened before this
			// duplicate activity finishes. Returning true tells the caller to stop its own setup.
			if (!VendeurHolder.getInstance().isConnected()) {
				Log_Dev.vendeur.i(CommonsCore.class, "isLanchedApp", "Lancement du login car vendeur déconnecté");
				Intent login = new Intent(activity,ActivityBridge.getInstance().getLoginActivity());
				activity.startActivityForResult(login, 1);
			}
			activity.finish();
			return true;
		} else {
			return false;
		}
	}

	public static void clearApplicationUserData(Context context){
		((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
	}

	public static void keedAlive(Activity activity){
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void restartApp(Context context) {
		// The launch intent gets NEW_TASK, CLEAR_TOP and CLEAR_TASK, so the existing task is
		// replaced. The map is cleared and the flag is set before startActivity, so isLaunchedApp
		// lets the new launch proceed.
		Intent i = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		i = CommonsCore.addFullClosingFlags(i);
		MappingManager.getInstance().clearMap();
		CommonsCore.isRestartingApp = true;
		context.startActivity(i);
	}

	public static void closeApp(Activity activity){
		closeApp(activity, false);
	}
	public static void closeApp(Activity activity, boolean restart){
		// Stops MonnayeurModel and records the ARRET_APPLICATION event through Legislation before
		// any navigation. After the home-screen intent, the process is killed.
		MonnayeurModel.stop();
		Legislation.getInstance().enregistrerJet(NFEvenement.ARRET_APPLICATION);
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		activity.startActivity(i);

		if(restart) {
			// Request code identifying this PendingIntent. FLAG_CANCEL_CURRENT replaces an earlier
			// one that has the same code.
			int mPendingIntentId = 123456;
			PendingIntent mPendingIntent = PendingIntent.getActivity(activity, mPendingIntentId, activity.getPackageManager()
					.getLaunchIntentForPackage(activity.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			// The relaunch is scheduled 100 ms ahead on the wall clock. It must be set before
			// killProcess, because nothing after that line runs.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		}

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Starts in a new task and clears the existing one. getTopClosingFlags omits CLEAR_TASK, so
	 * only activities above the target are removed.
	 */
	public static int getFullClosingFlags() {
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK;
		return flags;
	}

	public static Intent addFullClosingFlags(Intent intent) {
		intent.addFlags(getFullClosingFlags());
		return intent;
	}

	public static int getTopClosingFlags() {
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP;
		return flags;
	}

	/**
	 * Gestion des préférences
	 */

	public static SharedPreferences sharedPreferences = null;

	public static SharedPreferences getSharedPreferences() {
		return CommonsCore.sharedPreferences;
	}

	public static void setSharedPreferences(SharedPreferences sharedPreferences) {
		CommonsCore.sharedPreferences = sharedPreferences;
	}

	/**
	 * Every value is stored as a String via String.valueOf, so savePref("x", 42) stores "42"; null
	 * removes the key. commit writes synchronously and returns whether the write succeeded.
	 */
	public static boolean savePref(String key, Object valeur) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		if (valeur == null) {
			editor.remove(key);
		} else {
			editor.putString(key, String.valueOf(valeur));
		}
		return editor.commit();
	}

	public static String getPref(String key) {
		// Returns "" for a missing or blank value, and for any exception. This includes
		// preferences not yet injected, since the null-reference exception is caught.
		try {
			String result = "";
			result = getSharedPreferences().getString(key, "");
			if (StringUtils.isNotBlank(result)) {
				return result;
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}

	//////////////////////////// PROFILE ///////////////////////////

	public static final String SHARED_PREF_PROFILE = "GlobalPref";
	public static SharedPreferences sharedPreferencesProfile;

	public static void setSharedPreferencesProfile(
			SharedPreferences sharedPreferencesProfile) {
		CommonsCore.sharedPreferencesProfile = sharedPreferencesProfile;
	}

	public static SharedPreferences getSharedPreferencesProfile() {
		return sharedPreferencesProfile;
	}

	public static void saveProfiles(JSONArray profileArray) {
		// The array is stored as its JSON text under "rovercash_profiles" in the profile
		// preferences. These must be injected with setSharedPreferencesProfile first.
		SharedPreferences.Editor editor = getSharedPreferencesProfile().edit();
		editor.putString("rovercash_profiles", String.valueOf(profileArray));
		editor.commit();
	}

	public static JSONArray getProfiles() {
		// A missing, blank or unparsable value yields an empty JSONArray, so callers never receive
		// null.
		try {
			String result = getSharedPreferencesProfile().getString(
					"rovercash_profiles", "");
			if (StringUtils.isNotBlank(result)) {
				return new JSONArray(result);
			}
		} catch (Exception e) {
			Log_Dev.general.w(CommonsCore.class, "saveProfiles", "Impossible de récupérer le profile : "+e.getMessage());
		}

		return new JSONArray();

	}


	@Deprecated
	public static String getResourceString(int resource, Object... args)
			throws Resources.NotFoundException {
		return getResourceString(getContext(), resource, args);
	}

	public static String getResourceString(Context context, int resource, Object... args)
			throws Resources.NotFoundException {
		// Any exception, such as a missing resource or a null context, yields an empty string
		// rather than propagating.
		try {
			return context.getResources().getString(resource, args);
		} catch (Exception e) {
			return "";
		}

	}

	@Deprecated
	public static String getResourceString(String key, String... args)
			throws Resources.NotFoundException {
		return getResourceString(getContext(), key, args);
	}

	public static String getResourceString(Context context, String key, String... args)
			throws Resources.NotFoundException {
		// getIdentifier returns 0 for an unknown name. The int overload then fails on id 0 and
		// returns "".
		int resID = context.getResources().getIdentifier(key, "string",
				getPackageName());
		return getResourceString(context, resID, (Object[]) args);
	}

	public static String getResourceString(Context context, int resource, Locale locale, String... args)
			throws Resources.NotFoundException {
		// Temporarily switches the shared Resources configuration to the requested locale, formats
		// the string, then restores the saved locale. Without the restore, later lookups through
		// this context would keep using the new locale.
		Resources res = context.getResources();
		Configuration conf = res.getConfiguration();
		Locale savedLocale = conf.locale;
		conf.locale = locale;
		res.updateConfiguration(conf, null);
		String ret = getResourceString(context, resource, (Object[]) args);
		conf.locale = savedLocale;
		res.updateConfiguration(conf, null);
		return ret;
	}

	public static int getResourceDrawable(Context context, String key) {
		// Returns 0 when no drawable has this name in the app package.
		int resID = context.getResources().getIdentifier(key, "drawable",
				getPackageName());
		return resID;
	}

	public static Bitmap getResourceBitmap(Context context, int drawableID) {
		return BitmapFactory.decodeResource(context.getResources(), drawableID);
	}


	public static int getResourceColor(Context context, int resColor) throws Resources.NotFoundException {
		// A null context yields Color.BLACK.
		if(context == null) return Color.BLACK;
		try {
		return context.getResources().getColor(resColor);
		} catch (Exception e) {
			return R.color.green;
		}
	}

	public static List getResourceArray(Context context, int id) {
		try {
			// Copies the text array into a mutable ArrayList. An empty list is returned on any
			// failure.
			return new ArrayList(Arrays.asList(context.getResources()
					.getTextArray(id)));
		}catch (Exception e){
			return new ArrayList<>();
		}
	}


	public static Drawable getDrawableColored(Context context, int drawableId, int colorFilter) {

		Drawable drawable = null;

		try {
			// The constant-state copy is mutated so the tint does not affect other users of the
			// same drawable. colorFilter is a color resource id applied with SRC_IN. Exceptions
			// are swallowed, so the result may be null or untinted.
			drawable = ContextCompat.getDrawable(context, drawableId);

			drawable = drawable.getConstantState().newDrawable().mutate();
			drawable.setColorFilter(ContextCompat.getColor(context, colorFilter), PorterDuff.Mode.SRC_IN);
		} catch (Exception e) {
		}
		return drawable;
	}

	/**
	 * Permet de sélectionner un layout grâce à son ID (sous forme de String)
	 * via l'identifiant et de l'injecter dans la vue demandée
	 */
	public static void inflateLayoutByStringResource(Context context, String layoutName, ViewGroup container) {
		// Children are removed before the lookup, so the container is left empty when the layout
		// cannot be found.
		container.removeAllViews();
		try {
			int layoutResId = context.getResources().getIdentifier(layoutName, "layout", getPackageName());
			View.inflate(context, layoutResId, container);
		} catch (Resources.NotFoundException e) {
			Log_Dev.general.e(CommonsCore.class, "inflateLayoutByStringResource", "Resource not Found : " + layoutName);
		}
	}

	/**
	 * Renvoie une dimension gérée par les ressources
	 */
	public static float getDimens(Context ctx, int key) {
		return ctx.getResources().getDimension(key);
	}

	/**
	 * ****************** RoverCash Mode ********************
	 */

	public static void updateOrientationMode(Context ctx) {

		// The mode string is chosen from AndroidUtils.isTablet and stored in
		// ROVERCASH_SCREEN_MODE, which isTabMode later reads.
		if (AndroidUtils.isTablet(ctx)) {

			setTabletMode();
		} else {
			setPhoneMode();
		}

	}

	public static void setPhoneMode() {
		setOrientationMode("rovercash_phone");
	}

	public static void setTabletMode() {
		setOrientationMode("rovercash_tablet");
	}

	public static void setOrientationMode(String orientation) {
		RoverCashVariableInstance.ROVERCASH_SCREEN_MODE.set(orientation);

	}

	public static String getOrientationMode() {
		return RoverCashVariableInstance.ROVERCASH_SCREEN_MODE.get();
	}

	public static boolean isTabMode() {
		// The stored mode is used as a regex matched against "rovercash_tablet". With the two
		// values set here, this is true only for the tablet mode.
		return "rovercash_tablet".matches(getOrientationMode());
	}

	public static String getDeviceName() {
		return infos.getDeviceName();
	}

	public static String getSerial() {
		return infos.getSerial();
	}

	/**
	 * Values are computed once in the constructor. initSerial must run before initDeviceName
	 * because the device name appends the serial.
	 */
	private static class Infos {
		private String deviceName;
		private String serial;
		private String version;
		private String versionWithoutBuildNumber;
		private Date dateLastInstall;
		private String packageName;
		private long startUpTime;

		private Infos(Context context) {
			startUpTime = SystemClock.elapsedRealtime();
			initVersion(context);
			initSerial(context);
			initDeviceName();
			initDateLastInstall(context);
			initPackageName(context);
		}

		private void initVersion(Context context) {
			try {
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				versionWithoutBuildNumber = version;
				if(DebugHolder.isDebugOrStaging()) {
					// Debug and staging builds append the last three digits of versionCode, padded
					// to four. For example, versionName 3.2 with versionCode 12345 gives
					// "3.2#Build0345".
					version+="#Build"+ String.format("%04d", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode % 1000);
				}
			} catch (PackageManager.NameNotFoundException e) {
				LMBLog.e(CommonsCore.class, e.getMessage());
				version = "";
			}
		}

		public String getVersion() {
			return version;
		}

		public String getVersionWithoutBuildNumber() {
			return versionWithoutBuildNumber;
		}

		private void initSerial(Context context) {
			if (serial == null) {
				// API 26 and above use ANDROID_ID. Older devices use Build.SERIAL and also save it
				// as "sn_terminal_old", which requires sharedPreferences to be injected before
				// setContext.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}else{
					serial = android.os.Build.SERIAL;
					savePref("sn_terminal_old", serial);
				}
			}
		}

		public String getDeviceName() {
			return deviceName;
		}

		public String getSerial() {
			return serial;
		}

		private void initDeviceName() {
			if (deviceName == null) {
				String model = Build.MODEL;
				String manufacturer = Build.MANUFACTURER;
				String device = Build.DEVICE;
				String brand = Build.BRAND;
				String sdk = Build.VERSION.RELEASE;
				String sn = getSerial();
				// When the model already begins with the manufacturer, the manufacturer is not
				// added again. Both forms end with the Android release and the serial.
				if (model.startsWith(manufacturer)) {
					deviceName = StringsUtils.capitalize(brand) + " " + StringsUtils.capitalize(device) + " " + StringsUtils.capitalize(model) + " Android v" + sdk + " " + sn;
				} else {
					deviceName = StringsUtils.capitalize(brand) + " " + StringsUtils.capitalize(device) + " " + StringsUtils.capitalize(manufacturer) + " " + model + " Android v" + sdk + " " + sn;
				}
			}
		}

		private void initDateLastInstall(Context context) {
			try {
				String apkPath=context.getApplicationInfo().sourceDir;
				// The install date is the APK file's last-modified time. If this fails, the date
				// stays null.
				long time = new File(apkPath).lastModified();
				dateLastInstall = new Date(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public Date getDateLastInstall() {
			return dateLastInstall;
		}

		private void initPackageName(Context ctx) {
			if (ctx != null) {
				packageName = ctx.getPackageName();
			} else {
				packageName = "";
			}
		}

		public String getPackageName() {
			return packageName;
		}
	}


	public static String getRoverCashVersion() {
		// Returns "" when setContext has not yet run.
		if(infos ==null){
			return "";
		}
		return infos.getVersion();
	}


	public static String getRoverCashVersionWithoutBuildNumber() {
		return infos.getVersionWithoutBuildNumber();
	}

	public static Date getDateLastInstall() {
		return infos.getDateLastInstall();
	}

	public static String getPackageName() {
		return infos.getPackageName();
	}

	public static long getUpTime() {
		// Milliseconds since Infos was built, using elapsedRealtime, which keeps counting during
		// deep sleep.
		return SystemClock.elapsedRealtime()-infos.startUpTime;
	}
}
