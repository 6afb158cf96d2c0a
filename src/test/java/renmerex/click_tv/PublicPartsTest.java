/*
 * Checks the display-message broadcast, the first page of the pager and the video of the test
 * screen.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.VideoView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/** The message broadcast, the pager and the test screen. */
public class PublicPartsTest extends WithStandIn {

	@Test
	public void displayMessageBroadcastsTheMessageUrlEncoded() {
		// The text is URL-encoded as UTF-8 before broadcasting, so each space becomes "+" and "à"
		// becomes "%C3%A0".
		CommonUtilities.displayMessage(app, "Bonjour à tous");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, last.getAction());
		assertEquals("Bonjour+%C3%A0+tous", last.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
	}

	@Test
	public void pagerGivesBouquetsFirst() throws Exception {
		loggedIn("denis", "denis2026");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(host);
		pager.setId(R.id.realtabcontent);
		host.setContentView(pager);
		pager.setAdapter(new PagerAdapter(host.getSupportFragmentManager(), 1));
		// The page's grid and then its data appear later, hence the two waits. The first of the
		// six bouquets must be France.
		settle(() -> host.findViewById(R.id.gridViewPays) != null);
		AdapterView<?> grid = host.findViewById(R.id.gridViewPays);
		settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		assertEquals("France", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("NOM"));
	}

	@Test
	public void testScreenPlaysItsStreamWithControls() {
		VideoView video = open(renmerex.click_tv.Test.class, null).findViewById(R.id.videoView);
		// The test screen starts playback by itself, on a stream ending in /1029.ts.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/1029.ts"));
	}
}
