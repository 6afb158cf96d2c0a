package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.VideoView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 24-26: the message broadcast, the pager and the test screen. */
public class PublicPartsTest extends WithStandIn {

	@Test
	public void displayMessageBroadcastsTheMessageUrlEncoded() {
		CommonUtilities.displayMessage(app, "Bonjour à tous");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, last.getAction());
		assertEquals("Bonjour+%C3%A0+tous", last.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
	}

	@Test
	public void pagerGivesBouquetsFirst() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		assertTrue(new PagerAdapter(host.getSupportFragmentManager(), 1).getItem(0) instanceof ListPays);
	}

	@Test
	public void testScreenPlaysItsStreamWithControls() {
		VideoView video = open(renmerex.click_tv.Test.class, null).findViewById(R.id.videoView);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/1029.ts"));
	}
}
