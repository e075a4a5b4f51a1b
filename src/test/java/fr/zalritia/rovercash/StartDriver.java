package fr.zalritia.rovercash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.PicassoProvider;

import fr.zalritia.backoffice.BackOfficeServer;
import fr.zalritia.commons.activities.launch.LaunchActivity;
import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.commons.activities.login.LoginLandscapeActivity;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.garvimexstandin.InstallGarviMexDaemon;

/**
 * Drives the app's start under Robolectric as a user would, against the back-office stand-in started in this JVM:
 * launches the manifest's launcher activity, follows each activity the screen on top starts, and on the screens where
 * a user acts, acts: "Se connecter" and the stand-in's address and access code on the launch screen, a seller and a
 * password on the login screen. Shared by StartApp (the start command) and the tests.
 */
public final class StartDriver {

	/** Tablet and phone faces, as Robolectric device qualifiers (AndroidUtils.isTablet reads the screen size). */
	public static final String TABLET = "w1280dp-h800dp-land";
	public static final String PHONE = "w360dp-h640dp-port";

	private static final int MAX_SCREENS = 25;
	/** How long a screen may take to open the next one (the sync on a loaded machine): a bound, not a pace. */
	private static final long START_WAIT = 300_000;

	final BackOfficeServer backOffice;
	final Application app = RuntimeEnvironment.getApplication();
	/** The seller's pseudo and password typed on the login screen. */
	private final String vendeur;
	private final String password;
	private boolean print = true;

	public StartDriver(String vendeur, String password) throws IOException {
		BackOfficeServer running = BackOfficeServer.getRunning();
		this.backOffice = running != null ? running : BackOfficeServer.startInProcess(0);
		this.vendeur = vendeur;
		this.password = password;
		// Picasso's provider, which the manifest merger brings from its AAR on a device, hands Picasso its context
		Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
		// the GarviMex daemon, a program of its own on a cashless device, that the cashless mode binds
		InstallGarviMexDaemon.install(app);
	}

	public StartDriver quiet() {
		print = false;
		return this;
	}

	/**
	 * Starts the launcher activity and follows the activities started, until one of the given type is shown (or the
	 * screens stop coming). Returns the last activity shown.
	 */
	public Activity runUntil(Class<?> last) throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			settle(3000);
			show(activity);
			if (last.isInstance(activity)) {
				break;
			}
			act(activity);
			intent = waitForNextActivity(START_WAIT);
		}
		return activity;
	}

	/** What a user does on the screens that wait for him. */
	private void act(Activity activity) throws Exception {
		if (visible(activity, R.id.btn_skip)) {
			// the onboarding slides of the first start
			click(activity, R.id.btn_skip);
			settle(2000);
			show(activity);
		}
		if (activity instanceof LaunchActivity && visible(activity, R.id.btn_connecter)) {
			click(activity, R.id.btn_connecter);
			settle(1000);
			type(activity, R.id.edt_identifiant_url, "127.0.0.1:" + backOffice.getPort());
			type(activity, R.id.edt_code_acces, BackOfficeServer.DEFAULT_CODE);
			if (print) {
				System.out.println("   > URL 127.0.0.1:" + backOffice.getPort() + ", code " + BackOfficeServer.DEFAULT_CODE);
			}
			click(activity, R.id.btn_valider_identifiants);
		} else if (activity instanceof LoginActivity) {
			login(activity);
		} else {
			// the till opening: the float shown is taken as counted ("Ignorer" the count), then no contribution
			for (int step = 0; step < 3 && visible(activity, R.id.btn_ignorer); step++) {
				click(activity, R.id.btn_ignorer);
				settle(1000);
				if (print) {
					System.out.println("   > Ignorer");
				}
			}
		}
	}

	/** Picks the seller by the name shown and types the password, then "connexion". */
	void login(Activity activity) throws Exception {
		boolean tablet = activity instanceof LoginLandscapeActivity;
		settle(1000);
		if (!pick(activity.getWindow().getDecorView(), vendeur)) {
			View name = find(activity.getWindow().getDecorView(), vendeur);
			if (name == null) {
				throw new AssertionError("login: seller " + vendeur + " not shown");
			}
			select(name);
		}
		type(activity, tablet ? R.id.tablet_login_password : R.id.portable_vendeur_password, password);
		if (print) {
			System.out.println("   > " + vendeur + " / " + password.replaceAll(".", "*"));
		}
		click(activity, tablet ? R.id.tablet_login_connect : R.id.portable_vendeur_connect);
	}

	/** Waits (running the main looper) for the next activity started, or null. */
	Intent waitForNextActivity(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				settle(500);
				return next;
			}
			idle();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	void show(Activity activity) {
		if (print) {
			System.out.println("== " + activity.getClass().getName());
			for (String text : texts(activity.getWindow().getDecorView())) {
				System.out.println("   " + text);
			}
		}
	}

	/** Lets the given time pass, the main looper's clock keeping step with the background threads. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			idle();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The app's holders are per-process singletons: what the next start begins from is a new process's (database closed, profile dropped). */
	public static void newProcess() throws ReflectiveOperationException {
		if (DatabaseMaster.getInstance().isOpen()) {
			DatabaseMaster.getInstance().getDatabase().close();
		}
		DatabaseMaster.getInstance().setActiveDatabase(null);
		Field profiles = ProfileHolder.class.getDeclaredField("INSTANCE");
		profiles.setAccessible(true);
		profiles.set(null, null);
	}

	static boolean visible(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	static void click(Activity activity, int id) throws InterruptedException {
		View view = activity.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " in " + activity.getClass().getSimpleName());
		}
		view.performClick();
		settle(500);
	}

	static void type(Activity activity, int id, String text) {
		EditText edit = activity.findViewById(id);
		if (edit == null) {
			throw new AssertionError("no field " + activity.getResources().getResourceEntryName(id) + " in " + activity.getClass().getSimpleName());
		}
		edit.setText(text);
	}

	/** Selects the seller in a drop-down list (the phone's login) holding an item named so; false if none. */
	private static boolean pick(View view, String text) throws InterruptedException {
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
					list.setSelection(i);
					settle(500);
					return true;
				}
			}
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (pick(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Selects the item showing this view: its row in a list or spinner, or the first clickable parent. */
	static void select(View view) throws InterruptedException {
		View child = view;
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v;
				list.setSelection(list.getPositionForView(child));
				break;
			}
			if (v.isClickable()) {
				v.performClick();
				break;
			}
			child = v;
		}
		settle(500);
	}

	/** The first visible TextView showing exactly this text. */
	public static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
