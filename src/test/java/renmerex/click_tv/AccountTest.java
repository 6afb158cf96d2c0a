/*
 * Drives the splash, login, main and account screens under Robolectric. Each test checks which
 * activity a step starts, what toasts and dialogs show, and what lands in the shared preferences.
 * The inherited server is changed per test with subscribe and stop and read back with online,
 * covering the unpaid, blocked, subscribed and offline cases. settle is given a condition wherever
 * a screen reacts later than the action that caused it.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Splash, login, tabs, account watch, messages, Mon Compte, leaving and coming back. */
public class AccountTest extends WithStandIn {

	@Test
	public void splashLogsInWithStoredLoginAndHandsItOn() throws Exception {
		// Stored credentials are what let the splash skip the login form.
		prefs.edit().putString("login", "alice").putString("password", "alice2026").commit();
		open(ActitvitySplash.class, null);
		// The splash starts its next screen later, so the test waits until a start is queued
		// before checking it.
		settle(() -> shadowOf(app).peekNextStartedActivity() != null);
		started(MainActivity.class);
		assertEquals("alice", Login.login);
		assertEquals(1, Login.verCode);
	}

	@Test
	public void splashWithoutStoredLoginOpensLogin() throws Exception {
		open(ActitvitySplash.class, null);
		settle(() -> shadowOf(app).peekNextStartedActivity() != null);
		started(Login.class);
		// Second pass: credentials are stored but the service is stopped, and the failed call
		// still leads to the login form, not to MainActivity.
		prefs.edit().putString("login", "alice").putString("password", "alice2026").commit();
		server.stop();
		open(ActitvitySplash.class, null);
		settle(() -> shadowOf(app).peekNextStartedActivity() != null);
		started(Login.class);
	}

	Login loginWith(String login, String password, boolean remember) {
		Login screen = open(Login.class, null);
		((EditText) screen.findViewById(R.id.edtLogin)).setText(login);
		((EditText) screen.findViewById(R.id.edtPassword)).setText(password);
		((CheckBox) screen.findViewById(R.id.ckIdentifiant)).setChecked(remember);
		screen.findViewById(R.id.btConnect).performClick();
		return screen;
	}

	@Test
	public void loginStoresTheSessionAndOpensMain() {
		// A successful remembered login writes five keys: loginconnect, passconnect and
		// loginpayant for the session, plus login and password for the next start.
		loginWith("alice", "alice2026", true);
		started(MainActivity.class);
		assertEquals("alice", prefs.getString("loginconnect", ""));
		assertEquals("alice2026", prefs.getString("passconnect", ""));
		assertEquals("alice", prefs.getString("loginpayant", ""));
		assertEquals("alice", prefs.getString("login", ""));
		assertEquals("alice2026", prefs.getString("password", ""));
	}

	@Test
	public void refusedLoginShowsWhyAndStoresNothing() throws Exception {
		// Four refusals in turn: a wrong password, an empty form, a stopped service, and an answer
		// that parses but cannot be used. The last two share one message.
		loginWith("alice", "wrong", true);
		assertEquals("Identifiant ou mot de passe invalide.", ShadowToast.getTextOfLatestToast());
		loginWith("", "", false);
		assertEquals("Veuillez saisir votre login.", ShadowToast.getTextOfLatestToast());
		server.stop();
		loginWith("alice", "alice2026", false);
		assertEquals("Login ou mot de passe incorrect.", ShadowToast.getTextOfLatestToast());
		// Port 0 lets the system pick a free loopback port, read back through getAddress. The body
		// "[0]" is an array whose first element is a number, so callArrayWS returns null and the
		// screen treats it like a failed call.
		HttpServer unreadable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		unreadable.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("[0]".getBytes());
			exchange.close();
		});
		unreadable.start();
		// WebService reads clicktv.ws when an instance is built, so the next login goes to the
		// server above.
		System.setProperty("clicktv.ws", "http://127.0.0.1:" + unreadable.getAddress().getPort() + "/");
		loginWith("alice", "alice2026", false);
		unreadable.stop(0);
		assertEquals("Login ou mot de passe incorrect.", ShadowToast.getTextOfLatestToast());
		// None of the refusals started a screen or stored a session.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(prefs.contains("loginconnect"));
		assertFalse(prefs.contains("login"));
	}

	@Test
	public void offlineLoginShowsTheConnectionDialog() {
		// With no active network, the form shows the connection dialog instead of calling the
		// service.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		loginWith("alice", "alice2026", false);
		assertEquals("Connexion Internet", shadowOf(latestDialog()).getTitle());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void storedValidLoginLogsInOnOpen() {
		prefs.edit().putString("login", "alice").putString("password", "alice2026").commit();
		// Opening the form with stored credentials logs in without any click.
		open(Login.class, null);
		started(MainActivity.class);
		assertEquals("alice", prefs.getString("loginconnect", ""));
	}

	@Test
	public void qrCodeLogsInWithItsLoginAndPassword() {
		Login screen = open(Login.class, null);
		screen.findViewById(R.id.btQrCode).performClick();
		// The QR button starts the scanner for a result, and the test answers that request
		// directly with receiveResult.
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Login.ACTION_SCAN, scan.getAction());
		// A result without a slash cannot be split into login and password, so it gets the refusal
		// toast. A "login/password" result logs in with that pair.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "no-slash"));
		assertEquals("Login ou mot de passe incorrect.", ShadowToast.getTextOfLatestToast());
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "alice/alice2026"));
		started(MainActivity.class);
		assertEquals("alice2026", prefs.getString("passconnect", ""));
	}

	@Test
	public void qrCodeWithoutScannerOffersOne() {
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
		// activity handles, as when no scanner is installed.
		shadowOf(app).checkActivities(true);
		Login screen = open(Login.class, null);
		screen.findViewById(R.id.btQrCode).performClick();
		assertEquals("No Scanner Found", shadowOf(latestDialog()).getTitle());
	}

	@Test
	public void signUpOpensThePageInABrowser() {
		Login screen = open(Login.class, null);
		screen.findViewById(R.id.btInscrire).performClick();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.tv-portal.example/inscription.php", page.getDataString());
	}

	@Test
	public void tabsFollowTheAccount() throws Exception {
		// Without a subscription, only the three base tabs exist.
		FragmentTabHost tabs = main("alice", "alice2026").findViewById(android.R.id.tabhost);
		assertTrue(shadowOf(tabs).getSpecByTag("Pays") != null && shadowOf(tabs).getSpecByTag("Web Radio") != null
				&& shadowOf(tabs).getSpecByTag("Mon Compte") != null);
		assertNull(shadowOf(tabs).getSpecByTag("Films"));
		assertNull(shadowOf(tabs).getSpecByTag("Replay"));
		// Subscribing with the film, series and replay options and rebuilding MainActivity adds
		// those three tabs.
		server.subscribe("alice", "2099-12-31", "TOUTFILM", "SERIE", "REPLAY");
		tabs = main("alice", "alice2026").findViewById(android.R.id.tabhost);
		for (String tab : new String[] { "Films", "Séries", "Replay" })
			assertTrue(tab, shadowOf(tabs).getSpecByTag(tab) != null);
	}

	@Test
	public void unpaidAccountIsToldItExpiredAndOkClosesTheApp() throws Exception {
		MainActivity screen = main("alice", "alice2026");
		// The expiry dialog appears only after the account check answers, and its positive button
		// finishes the activity.
		settle(() -> shown("Compte expiré") != null);
		shown("Compte expiré").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(screen::isFinishing);
	}

	@Test
	public void blockedAccountIsToldSo() throws Exception {
		// This account has a far contract date, yet it gets the blocked dialog and never the
		// expiry one.
		server.subscribe("bob", "2099-12-31");
		main("bob", "bob2026");
		settle(() -> shown("Compte bloqué") != null);
		assertNull(shown("Compte expiré"));
	}

	@Test
	public void unreadMessageIsShownOnceAndTheConnectionReported() throws Exception {
		server.subscribe("claire", "2099-12-31");
		main("claire", "claire2026");
		// The unread message opens the Message screen by itself, and the service then reports the
		// user online.
		settle(() -> shadowOf(app).peekNextStartedActivity() != null);
		Message message = started(Message.class);
		assertEquals("Maintenance prévue dimanche à 3h.", ((TextView) message.findViewById(R.id.txMessage)).getText().toString());
		settle(() -> server.online("claire"));
		message.findViewById(R.id.btOk).performClick();
		assertTrue(message.isFinishing());
		// A second MainActivity, built after the message was read, must start nothing within a
		// second, so the message is shown only once.
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(1000);
		assertNull(shadowOf(app).getNextStartedActivity());
		again.destroy();
		// After destroy, myTimerMessage must be cancelled. java.util.Timer throws
		// IllegalStateException from schedule once cancelled, and the assertion relies on that.
		Field timer = MainActivity.class.getDeclaredField("myTimerMessage");
		timer.setAccessible(true);
		assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(again.get())).schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void monCompteShowsTheAccountAndStoresTheBoxes() throws Exception {
		server.subscribe("alice", "2099-12-31");
		// Connecting first gives txConnexion a connection to show as yyyy-MM-dd HH:mm:ss. Setting
		// verCode to 1 is what txVersion must end with.
		new WebService().Connect("alice", "alice2026", "", 1);
		Login.verCode = 1;
		FragmentTabHost tabs = main("alice", "alice2026").findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("Mon Compte");
		// The tab's page is built later, so its views are looked up from the root view once
		// txEmail exists.
		settle(() -> tabs.getRootView().findViewById(R.id.txEmail) != null);
		View page = tabs.getRootView();
		assertEquals("alice@example.org", ((TextView) page.findViewById(R.id.txEmail)).getText().toString());
		assertEquals("alice", ((TextView) page.findViewById(R.id.Txlogin)).getText().toString());
		assertEquals("2099-12-31", ((TextView) page.findViewById(R.id.txFinContrat)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.txConnexion)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(((TextView) page.findViewById(R.id.txVersion)).getText().toString().endsWith(" 1"));
		// Each switch click flips one stored preference: modegrille and boxandroid become true,
		// modeepg becomes false.
		page.findViewById(R.id.swChaines).performClick();
		page.findViewById(R.id.swEPG).performClick();
		page.findViewById(R.id.swBox).performClick();
		assertTrue(prefs.getBoolean("modegrille", false));
		assertFalse(prefs.getBoolean("modeepg", true));
		assertTrue(prefs.getBoolean("boxandroid", false));
		page.findViewById(R.id.btMAJ).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=renmerex.click_tv", shadowOf(app).getNextStartedActivity().getDataString());
		// The credentials are stored again just before logging out so the clearing can be seen.
		// The three keys become empty strings rather than being removed.
		prefs.edit().putString("login", "alice").putString("password", "alice2026").commit();
		page.findViewById(R.id.btDeconnecter).performClick();
		started(Login.class);
		assertEquals("", prefs.getString("login", null));
		assertEquals("", prefs.getString("password", null));
		assertEquals("", prefs.getString("loginpayant", null));
	}

	void anotherAppOnTop(boolean onTop) {
		// Replaces the running task list so the app sees either another package or itself as the
		// top activity. The leave and return checks depend on this.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(onTop ? "com.other.app" : app.getPackageName(), "Other");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void leavingDisconnectsAndComingBackReconnects() throws Exception {
		loggedIn("alice", "alice2026");
		server.subscribe("alice", "2099-12-31");
		new WebService().Connect("alice", "alice2026", "", 1);
		ActivityController<ListChaines> list = Robolectric.buildActivity(ListChaines.class,
				new Intent().putExtra("pays", "France").putExtra("typefilm", "0")).setup();
		// Stopping while another app is on top disconnects the user on the service and sets
		// disconnect to true. Coming back with the app on top reconnects, resets the flag and
		// opens no login screen.
		anotherAppOnTop(true);
		list.pause().stop();
		assertFalse(server.online("alice"));
		assertTrue(prefs.getBoolean("disconnect", false));
		anotherAppOnTop(false);
		list.restart().resume();
		assertTrue(server.online("alice"));
		assertFalse(prefs.getBoolean("disconnect", true));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void comingBackWithARefusedLoginOpensLogin() {
		// The stored password no longer matches, so the reconnect on opening a player with
		// disconnect set is refused and the login form opens.
		loggedIn("alice", "changed");
		prefs.edit().putBoolean("disconnect", true).commit();
		open(LectureChaine.class, new Intent().putExtra("Pays", "France").putExtra("ID", "1").putExtra("IDEPG", "canal1.fr"));
		started(Login.class);
	}
}
