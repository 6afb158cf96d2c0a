/*
 * Checks two paths. The live path goes from the bouquet grid to the channel list to the player.
 * The replay path goes from the replay tab to the dates, a day's programme and a seeked replay
 * stream. Tests assert on the intents started, adapter counts and the VideoView URI that
 * Robolectric records, changing the server's offers where a paid bouquet is involved. Guide titles
 * are read from WebService.ListEPGChaine, so the expectations follow the service data.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Bouquets, channels, live player with EPG, replay tab, replay dates and programmes. */
public class LiveTvTest extends WithStandIn {

	AdapterView<?> bouquets(MainActivity main) {
		return main.findViewById(R.id.gridViewPays);
	}

	@Test
	public void freeBouquetsOpenTheirChannelsOrFilmCategories() {
		AdapterView<?> grid = bouquets(main("denis", "denis2026"));
		// Six bouquets. France is free and opens channels with typefilm "0", while Cinéma opens
		// film categories.
		assertEquals(6, grid.getAdapter().getCount());
		click(grid, "France");
		Intent channels = next(ListChaines.class);
		assertEquals("France", channels.getStringExtra("pays"));
		assertEquals("0", channels.getStringExtra("typefilm"));
		click(grid, "Cinéma");
		started(ListCategories.class);
	}

	@Test
	public void paidBouquetOutsideTheOfferIsRefused() {
		// Without an offer for the paid bouquet, the click only shows a toast.
		click(bouquets(main("denis", "denis2026")), "Sport Premium");
		assertEquals("Le bouquet n'est pas accessible dans votre offre.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void paidBouquetAsksTheAdultPasswordUntilItIsRight() {
		server.offer("denis", "Sport Premium", "4321");
		AdapterView<?> grid = bouquets(main("denis", "denis2026"));
		// The wrong code first, then the right one. Idling the main looper lets the dialog's work
		// run before the next click.
		for (String password : new String[] { "0000", "4321" }) {
			click(grid, "Sport Premium");
			((EditText) latestDialog().findViewById(R.id.edtPass)).setText(password);
			latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals("4321", prefs.getString("passadulte", ""));
		assertEquals("Sport Premium", started(ListChaines.class).Pays);
		// With the code now stored under passadulte, a second click opens the channels directly.
		click(grid, "Sport Premium");
		started(ListChaines.class);
	}

	ListChaines channels(String pays, String replay) {
		loggedIn("alice", "alice2026");
		return open(ListChaines.class, new Intent().putExtra("pays", pays).putExtra("typefilm", "0").putExtra("replay", replay));
	}

	@Test
	public void channelSearchNarrowsTheGridAndAChannelOpensThePlayer() {
		ListChaines list = channels("France", "0");
		AdapterView<?> grid = list.findViewById(R.id.gridViewChaines);
		assertEquals(3, grid.getAdapter().getCount());
		EditText search = list.findViewById(R.id.edtRechChaine);
		// The search filters as the text changes: "info" keeps one of the three channels, and
		// clearing the box restores them all.
		search.setText("info");
		assertEquals(1, grid.getAdapter().getCount());
		search.setText("");
		assertEquals(3, grid.getAdapter().getCount());
		click(grid, "Canal Un");
		Intent play = next(LectureChaine.class);
		assertEquals("1", play.getStringExtra("ID"));
		assertEquals("canal1.fr", play.getStringExtra("IDEPG"));
		// REPLAY travels as an int extra, unlike the string extras around it.
		assertEquals(1, play.getIntExtra("REPLAY", 0));
	}

	LectureChaine live(String id, String idEpg, int replay) {
		loggedIn("alice", "alice2026");
		// The tests expect the per-user stream path as the video URI, not the lien extra given
		// here.
		return open(LectureChaine.class, new Intent().putExtra("lien", "x").putExtra("IDEPG", idEpg).putExtra("Radio", false)
				.putExtra("ID", id).putExtra("Pays", "France").putExtra("REPLAY", replay));
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void livePlayerShowsTheStreamAndTheProgrammeThenHidesIt() throws Exception {
		LectureChaine player = live("1", "canal1.fr", 1);
		VideoView video = player.findViewById(R.id.videochaine);
		// Expected URI: the service base with "webservice/" replaced by the live path for the user
		// and channel.
		assertEquals(server.url().replace("webservice/", "streams/live/alice/canal1.m3u8"), shadowOf(video).getVideoURIString());
		JSONArray epg = new WebService().ListEPGChaine("canal1.fr", false, "");
		View panel = player.findViewById(R.id.lnepg);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The panel shows the guide's first entry, then the second prefixed with "A suivre : ".
		assertEquals(epg.getJSONObject(0).getString("TITRE"), text(panel, R.id.txTitre));
		assertEquals("A suivre : " + epg.getJSONObject(1).getString("TITRE"), text(panel, R.id.txASuivre));
		assertEquals(View.VISIBLE, player.findViewById(R.id.btReplay).getVisibility());
		// Once the stream is prepared, the guide panel hides after a delay, so the test waits for
		// GONE.
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		settle(() -> panel.getVisibility() == View.GONE);
		// A second player checks positionTask: stopping lets it finish, and the next resume starts
		// a new one that is RUNNING.
		ActivityController<LectureChaine> again = Robolectric.buildActivity(LectureChaine.class, player.getIntent()).setup();
		again.pause().stop();
		settle(() -> ((AsyncTask<?, ?, ?>) again.get().positionTask).getStatus() == AsyncTask.Status.FINISHED);
		again.restart().start().resume();
		assertEquals(AsyncTask.Status.RUNNING, ((AsyncTask<?, ?, ?>) again.get().positionTask).getStatus());
		again.pause().stop();
	}

	@Test
	public void livePlayerButtonsOpenTodaysProgrammeAndTheReplayDates() {
		LectureChaine player = live("1", "canal1.fr", 1);
		player.findViewById(R.id.btProgramme).performClick();
		Intent programme = shadowOf(app).getNextStartedActivity();
		assertEquals("canal1.fr", programme.getStringExtra("IDCHAINE"));
		// The programme button passes today as yyyy-MM-dd, while replay dates pass yyyyMMdd; the
		// programme screen accepts both forms.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), programme.getStringExtra("DateReplay"));
		player.findViewById(R.id.btReplay).performClick();
		Intent dates = next(ListDateReplay.class);
		assertEquals("1", dates.getStringExtra("ID"));
		// Opening the replay dates also finishes the player.
		assertTrue(player.isFinishing());
	}

	@Test
	public void dpadLeftShowsTheChannelListWhoseItemsZap() throws Exception {
		LectureChaine player = live("1", "canal1.fr", 1);
		// DPAD_LEFT on key up shows the channel list. Clicking an entry changes both the stream
		// and the guide panel in the same activity.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(View.VISIBLE, player.findViewById(R.id.lnchaine).getVisibility());
		ListView list = player.findViewById(R.id.lstChaines);
		click(list, "Info 24");
		VideoView video = player.findViewById(R.id.videochaine);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/live/alice/info24.m3u8"));
		assertEquals(new WebService().ListEPGChaine("info24.fr", false, "").getJSONObject(0).getString("TITRE"),
				text(player.findViewById(R.id.lnepg), R.id.txTitre));
	}

	@Test
	public void channelWithoutGuidePlaysWithoutPanelOrReplay() {
		// ID 3 has no EPG id and REPLAY 0, so there is no panel and the replay button is INVISIBLE
		// rather than GONE. An ID the service does not know leaves the URI empty.
		LectureChaine player = live("3", "", 0);
		assertEquals(View.GONE, player.findViewById(R.id.lnepg).getVisibility());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.btReplay).getVisibility());
		assertTrue(shadowOf((VideoView) player.findViewById(R.id.videochaine)).getVideoURIString().endsWith("/live/alice/locale.m3u8"));
		assertEquals("", shadowOf((VideoView) live("99", "", 0).findViewById(R.id.videochaine)).getVideoURIString());
	}

	@Test
	public void replayTabListsReplayChannelsThatOpenTheirDates() throws Exception {
		MainActivity main = tab("Replay", "REPLAY");
		AdapterView<?> grid = main.findViewById(R.id.gridViewPays);
		// Only bouquets with replay channels appear, and France shows just its one replay channel.
		assertEquals(2, grid.getAdapter().getCount());
		click(grid, "France");
		ListChaines list = started(ListChaines.class);
		AdapterView<?> replayChannels = list.findViewById(R.id.gridViewChaines);
		assertEquals(1, replayChannels.getAdapter().getCount());
		click(replayChannels, "Canal Un");
		Intent dates = next(ListDateReplay.class);
		assertEquals("canal1.fr", dates.getStringExtra("IDEPG"));
		// The paid bouquet still asks for its code on this tab, and its channels then open with
		// replay "1".
		server.offer("denis", "Sport Premium", "4321");
		click(grid, "Sport Premium");
		((EditText) latestDialog().findViewById(R.id.edtPass)).setText("4321");
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1", next(ListChaines.class).getStringExtra("replay"));
	}

	@Test
	public void replayDatesShowAsDayMonthYearAndOpenThatDaysProgramme() {
		ListDateReplay dates = open(ListDateReplay.class, new Intent().putExtra("ID", "1").putExtra("IDEPG", "canal1.fr"));
		ListView list = dates.findViewById(R.id.lstDate);
		// Seven dates are shown as dd/MM/yyyy, but the programme receives the chosen day as
		// yyyyMMdd with Replay set to true.
		assertEquals(7, list.getAdapter().getCount());
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		click(list, today);
		Intent programme = shadowOf(app).getNextStartedActivity();
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), programme.getStringExtra("DateReplay"));
		assertEquals("canal1.fr", programme.getStringExtra("IDCHAINE"));
		assertTrue(programme.getBooleanExtra("Replay", false));
	}

	@Test
	public void programmeRowPlaysItsReplaySeekingPastTheHour() {
		// Yesterday, 86400000 ms back, in the yyyyMMdd form the programme list takes.
		String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
		loggedIn("alice", "alice2026");
		ListProgrammeChaine programme = open(ListProgrammeChaine.class,
				new Intent().putExtra("IDCHAINE", "canal1.fr").putExtra("ID", "1").putExtra("DateReplay", yesterday));
		ListView rows = programme.findViewById(R.id.lstprog);
		assertEquals(10, rows.getAdapter().getCount());
		// Row 8 starts at 20:45, and its replay file is the 20:00 hour (2000.ts). So on preparing,
		// the player seeks 45 × 60 × 1000 = 2700000 ms in.
		rows.performItemClick(null, 8, 8);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals("20:45", play.getStringExtra("HEUREDEBUT"));
		LectureChaine player = open(LectureChaine.class, play);
		VideoView video = player.findViewById(R.id.videochaine);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/replay/canal1/" + yesterday + "/2000.ts"));
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(45 * 60 * 1000, video.getCurrentPosition());
		// With modeepg off, the same replay still seeks 45 minutes in.
		prefs.edit().putBoolean("modeepg", false).commit();
		VideoView plain = open(LectureChaine.class, play).findViewById(R.id.videochaine);
		shadowOf(plain).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(45 * 60 * 1000, plain.getCurrentPosition());
	}

	@Test
	public void programmeTakesBothDateForms() {
		Date today = new Date();
		// Both date forms must give the same four rows for today.
		for (String date : new String[] { new SimpleDateFormat("yyyyMMdd").format(today), new SimpleDateFormat("yyyy-MM-dd").format(today) }) {
			ListProgrammeChaine programme = open(ListProgrammeChaine.class, new Intent().putExtra("IDCHAINE", "info24.fr").putExtra("DateReplay", date));
			assertEquals(4, ((ListView) programme.findViewById(R.id.lstprog)).getAdapter().getCount());
		}
	}
}
