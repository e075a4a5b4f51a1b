package fr.zalritia.rovercash;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Robolectric loads the app's manifest and the resources that aapt compiled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until RoverCashApplication leaves the pom's excludes
public class ResourceSetupTest {

	@Test
	public void launcherAndResourcesComeFromTheBuild() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		assertEquals("fr.zalritia.rovercash.RoverCashFirstActivity", launcher.activityInfo.name);
		assertEquals("RoverCash", app.getString(R.string.app_name));
	}
}
