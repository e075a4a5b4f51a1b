package fr.zalritia.rovercash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the app under Robolectric as a device would. Robolectric creates the manifest's
 * Application (onCreate), this launches the manifest's launcher activity, then follows each activity that the screen
 * on top starts, printing its name and the texts it shows. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static final int MAX_SCREENS = 20;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			Activity activity = controller.get();
			settle();
			System.out.println("== " + type.getName());
			for (String text : texts(activity.getWindow().getDecorView())) {
				System.out.println("   " + text);
			}
			intent = shadowOf(app).getNextStartedActivity();
		}
	}

	/** Runs what the main looper and the background threads have queued, for a few seconds at most. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	static List<String> texts(View view) {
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
