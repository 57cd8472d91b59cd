package mobi.quadelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import com.lorlazo.Play;

import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.util.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import platform.PlatformServer;

/**
 * The steps the SDK's job tests share: the SDK started anew on the stand-in platform server, the main
 * looper run, a wait on it, the next activity started.
 */
class SdkSteps {

	/** As after a restart of the game: the SDK's singletons are new, the stored preferences stay. */
	static void restartSdk(PlatformServer server) throws Exception {
		Play.newProcess();
		J7GameCenter.getInstance();
		AppConfig.SERVER_URL = server.baseUrl() + "/egameapi?ver=2.2.6&sdkAppId=128&";
		AppConfig.PAY_URL = AppConfig.SERVER_URL;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}

	/** Starts the activity that from last asked for, as Android would. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}
}
