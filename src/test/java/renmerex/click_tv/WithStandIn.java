package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import clicktv.server.StandInServer;

/** Runs each test against a fresh web-service stand-in, with the app's screens joined as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithStandIn {

	StandInServer server;
	Application app;
	SharedPreferences prefs;
	final List<Activity> activities = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0);
		System.setProperty("clicktv.ws", server.url());
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("CLICKTV", Context.MODE_PRIVATE);
		Login.login = null;
	}

	@After
	public void stopServer() throws Exception {
		Field timer = MainActivity.class.getDeclaredField("myTimerMessage");
		timer.setAccessible(true);
		for (Activity activity : activities)
			if (activity instanceof MainActivity)
				((Timer) timer.get(activity)).cancel();
		server.stop();
	}

	/** Stores the session that Login leaves behind. */
	void loggedIn(String login, String password) {
		prefs.edit().putString("loginconnect", login).putString("passconnect", password).putString("loginpayant", login).commit();
		Login.login = login;
	}

	/** The tabs screen of a logged-in user. */
	MainActivity main(String login, String password) {
		loggedIn(login, password);
		return open(MainActivity.class, null);
	}

	/** The tabs screen of denis, paid up with the given tabs, showing tab. */
	MainActivity tab(String tab, String... options) throws Exception {
		server.subscribe("denis", "2099-12-31", options);
		MainActivity main = main("denis", "denis2026");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	<T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		activities.add(activity);
		return activity;
	}

	/** The intent of the screen that the app started last, which must be screen. */
	Intent next(Class<? extends Activity> screen) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the screen that the app started last, as Android would. */
	<T extends Activity> T started(Class<T> screen) {
		return open(screen, next(screen));
	}

	/** Runs the main looper until the background work shows its result. */
	static void settle(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		assertTrue("timed out", false);
	}

	/** Clicks the grid or list row whose NOM (or Date) is name, as a tap would. */
	static void click(AdapterView<?> list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			if (name.equals(row.get("NOM")) || name.equals(row.get("Date"))) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		assertTrue(name + " not listed", false);
	}

	/** The showing alert of that title, though the tabs may have opened a progress dialog since. */
	static AlertDialog shown(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) dialog).getTitle()))
				return (AlertDialog) dialog;
		return null;
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
