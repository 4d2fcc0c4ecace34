/*
 * Helpers shared by the Robolectric tests: resetting service data, logging in without the login
 * screen, starting activities, reading back the intents they start, finding grid entries, clicking
 * and waiting. Worker threads in the app post their results to the main looper, so waitUntil keeps
 * idling it between checks, while the other helpers idle once at most.
 */
package com.peltera.wqt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.serverInterface.Server_user;
import com.peltera.wqt.standin.ServiceStandIn;
import com.peltera.wqt.util.BaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared by the tests: the service stand-in, logging in, and waiting for worker threads. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the stand-in (once) and gives it fresh seed data. */
	public static void freshService() {
		ServiceStandIn.start();
		ServiceStandIn.reset();
	}

	/** Logs in through the app's own call and hands the user to BaseApp, as LoginActivity does. */
	public static Model_user login(String userName, String password) throws Exception {
		Model_user user = Server_user.getUserModel(userName, password);
		BaseApp.instance.setUserModel(user);
		return user;
	}

	/** Runs the main looper until the condition holds (worker threads post back to it). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds. Each round idles first so that posted results are applied
		// before the check, then sleeps 20 ms so worker threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not reached");
			Thread.sleep(20);
		}
	}

	/** Waits for a toast with exactly this text. */
	public static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so a screen's first loads
		// have begun when this returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static Intent nextStarted(Activity activity) {
		// Takes the intent off the queue, so the next call returns the following one, or null when
		// nothing more was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The entries of a channel grid, in grid order: each is the item holding an icon and a label. */
	public static List<View> gridEntries(Activity activity) {
		List<View> entries = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), entries);
		return entries;
	}

	private static void collect(View view, List<View> entries) {
		// Each entry's label carries this id. Its parent, the entry itself, is collected, and the
		// depth-first walk keeps grid order.
		if (view.getId() == R.id.main_tablelayout_textview)
			entries.add((View) view.getParent());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), entries);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Idling after the click runs whatever the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
