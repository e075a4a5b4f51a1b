/*
 * Checks under Robolectric that the application class, the launcher activity and a compiled layout
 * all come from the app's own build. The running Application must be RoverCashApplication. The
 * MAIN/LAUNCHER intent must resolve to RoverCashFirstActivity. The first_screen layout must
 * inflate from the generated R ids.
 */
package fr.zalritia.rovercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Robolectric loads the app's manifest and the resources that aapt compiled. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSetupTest {

	@Test
	public void launcherAndResourcesComeFromTheBuild() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(RoverCashApplication.class, app.getClass());
		// The package is set so that only the app's own manifest can answer this launcher query.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		assertEquals(RoverCashFirstActivity.class.getName(), launcher.activityInfo.name);
		View firstScreen = LayoutInflater.from(app).inflate(R.layout.first_screen, null);
		assertNotNull(firstScreen);
	}
}
