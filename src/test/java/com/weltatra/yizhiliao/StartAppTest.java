/*
 * Starts the activity that the manifest marks as launcher, using the intent the package manager
 * builds for it, just as the system would. It grants the permissions that activity requests and
 * follows it to the next screen, printing each screen's class and texts. The screen it reaches
 * must be LoginActivity.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The start command: the launcher from the manifest, started as the system starts it, followed to
 * the screen it reaches, whose texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	@Test
	public void launcherReachesTheLoginScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class is read from the launch intent's component, so the test follows whatever
		// activity the manifest names.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
		AppTestSupport.grantPermissions(first);
		System.out.println("[" + first.getClass().getSimpleName() + "] " + AppTestSupport.texts(first));
		// The launcher moves on only after its permissions are granted, so the grant comes first.
		Activity reached = AppTestSupport.nextScreen(first);
		System.out.println("[" + reached.getClass().getSimpleName() + "] " + AppTestSupport.texts(reached));
		assertEquals("LoginActivity", reached.getClass().getSimpleName());
	}
}
