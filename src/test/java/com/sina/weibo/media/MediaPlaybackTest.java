/*
 * Robolectric tests for audio playback through the shared player and for the single-media card
 * that drives it. Each test registers the URLs it may play with ShadowMediaPlayer and builds cards
 * from JSON. It then taps the picture group, reads the play or stop icon from the cover and checks
 * the player's current media and state. One test first stores media data on a local API server, so
 * a card with no media info must fetch it before playing. Another test drives the player directly
 * and records every callback in order.
 */
package com.sina.weibo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.CardTestCase;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.model.CardSingleMedia;
import com.sina.weibo.card.model.MediaDataObject;
import com.sina.weibo.card.view.CardSingleMediaView;
import com.sina.weibo.media.player.AudioPlayback;
import com.sina.weibo.media.player.VideoPlayerManager;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.net.DataSourceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import stubs.ApiStubServer;

/** The player and the music card: play, stop, pause, callbacks, fetch-then-play, video Intents. */
public class MediaPlaybackTest extends CardTestCase {

	private VideoPlayerManager player;

	@Before
	public void setUpPlayer() {
		// The player comes from getInstance and is stopped here and after each test, so one test's
		// playback cannot leak into the next.
		player = VideoPlayerManager.getInstance(activity);
		player.stop(activity);
	}

	@After
	public void stopPlayer() {
		player.stop(activity);
	}

	/** Lets MediaPlayer play the URL for 1 s. */
	private static ShadowMediaPlayer.MediaInfo playable(String url) {
		// MediaInfo(1000, 0) is a 1000 ms track with no preparation delay; a URL with no
		// registered info fails to play.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
		return info;
	}

	private CardSingleMediaView card(String json) {
		CardSingleMediaView card = new CardSingleMediaView(activity);
		card.setCardInfo(new CardSingleMedia(json(json)));
		card.update();
		layout(card, 480);
		return card;
	}

	private static int icon(CardSingleMediaView card) {
		ImageView cover = card.findViewById(R.id.cover);
		// 0 stands for a hidden cover; otherwise the icon is the drawable resource id, so play and
		// stop can be compared by id.
		return cover.getVisibility() != View.VISIBLE ? 0 : shadowOf(cover.getDrawable()).getCreatedFromResId();
	}

	private static void tap(CardSingleMediaView card) {
		card.findViewById(R.id.picgroup).performClick();
		idle();
	}

	private static void signIn() {
		// Sets a current user; without one, a tap shows the login prompt instead of playing.
		StaticInfo.setCurrentUser(new JsonUserInfo(json("{'id':'u1'}")));
	}

	@Test
	public void musicCardPlaysAndStopsItsAudio() {
		signIn();
		playable("http://m/a.mp3");
		playable("http://m/b.mp3");
		CardSingleMediaView a = card("{'music_name':'Song A','desc':'Singer','object_type':'audio','object_id':'a',"
				+ "'can_play':true,'media_info':{'audio_url':'http://m/a.mp3'}}");
		CardSingleMediaView b = card("{'music_name':'Song B','object_type':'audio','object_id':'b',"
				+ "'can_play':true,'media_info':{'audio_url':'http://m/b.mp3'}}");
		assertEquals("Song A", ((TextView) a.findViewById(R.id.name)).getText().toString());
		assertEquals("Singer", ((TextView) a.findViewById(R.id.desc)).getText().toString());
		// Card b has no desc, so its desc line is GONE.
		assertEquals(View.GONE, b.findViewById(R.id.desc).getVisibility());
		assertEquals(R.drawable.profile_button_play, icon(a));

		tap(a);
		assertEquals(R.drawable.profile_button_stop, icon(a));
		assertTrue(player.isCurrentMedia("a") && player.isPlaying());
		// another card stops it: only the card that plays shows stop
		tap(b);
		assertTrue(player.isCurrentMedia("b"));
		assertEquals(R.drawable.profile_button_play, icon(a));
		assertEquals(R.drawable.profile_button_stop, icon(b));
		// A second tap on the playing card stops it and brings back the play icon.
		tap(b);
		assertEquals(R.drawable.profile_button_play, icon(b));
		assertFalse(player.isPlaying());
	}

	@Test
	public void signedOutTapShowsLoginPrompt() {
		playable("http://m/c.mp3");
		CardSingleMediaView c = card("{'object_type':'audio','object_id':'c','can_play':true,"
				+ "'media_info':{'audio_url':'http://m/c.mp3'}}");
		tap(c);
		// With no signed-in user the tap shows a dialog and starts nothing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.profile_button_play, icon(c));
	}

	@Test
	public void audioWithoutMediaDataPlaysAfterFetchingIt() throws Exception {
		ApiStubServer server = ApiStubServer.start(0);
		try {
			// The client's base URL points at the local server, so the media fetch below reaches
			// it.
			DataSourceManager.setBaseUrl("http://127.0.0.1:" + server.port());
			// Media data is stored for f1 only, so f1 can be fetched and f2 cannot.
			HttpURLConnection conn = (HttpURLConnection) new URL(DataSourceManager.getBaseUrl() + "/media/f1").openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write("{\"audio_url\":\"http://m/f1.mp3\"}".getBytes("UTF-8"));
			}
			assertEquals(200, conn.getResponseCode());
			playable("http://m/f1.mp3");
			signIn();
			// Neither card carries media_info, so tapping either one must fetch media data first.
			CardSingleMediaView f1 = card("{'object_type':'audio','object_id':'f1','can_play':true}");
			CardSingleMediaView f2 = card("{'object_type':'audio','object_id':'f2','can_play':true}");

			tap(f1);
			// The stop icon shows as soon as the tap is made, before the fetch has answered.
			assertEquals(R.drawable.profile_button_stop, icon(f1));
			// Playback starts only once the fetch has answered, so the test polls for it.
			waitFor(() -> player.isCurrentMedia("f1"));
			assertEquals(R.drawable.profile_button_stop, icon(f1));
			// the server has no media data for f2: back to play, f1 is stopped
			tap(f2);
			waitFor(() -> icon(f2) == R.drawable.profile_button_play);
			assertFalse(player.isPlaying());
			// a second tap while fetching cancels the fetch
			f1.findViewById(R.id.picgroup).performClick();
			tap(f1);
			assertEquals(R.drawable.profile_button_play, icon(f1));
			// Real time passes so that a late answer to the cancelled fetch would arrive, and
			// idling then runs anything it posted; nothing plays.
			Thread.sleep(300);
			idle();
			assertFalse(player.isPlaying());
		} finally {
			server.stop();
		}
	}

	@Test
	public void videoTapOpensThePlayerAndNoMediaShowsNoCover() {
		tap(card("{'object_type':'video','object_id':'v1','can_play':true,'media_info':{'video_url':'http://m/v1.mp4'}}"));
		Intent intent = startedIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://m/v1.mp4", intent.getDataString());
		assertEquals("video/*", intent.getType());
		tap(card("{'object_type':'video','object_id':'v2','can_play':true}"));
		// With no media info, the video URL is built from the base URL, the media id and /video.
		assertEquals(DataSourceManager.getBaseUrl() + "/media/v2/video", startedIntent().getDataString());

		CardSingleMediaView none = card("{'object_type':'audio','object_id':'n','can_play':false}");
		// A card that cannot play hides its cover, and tapping it opens nothing.
		assertEquals(0, icon(none));
		tap(none);
		assertNull(startedIntent());
	}

	@Test
	public void playerReportsEachStateToItsCallbacks() {
		StringBuilder events = new StringBuilder();
		AudioPlayback.PlayCallback callback = new AudioPlayback.PlayCallback() {
			public void onPlayStart() { events.append("start "); }
			public void onPlayPause() { events.append("pause "); }
			public void onPlayEnd() { events.append("end "); }
			public void onPlayCancel() { events.append("cancel "); }
			public void onPlayError() { events.append("error "); }
		};
		player.addPlayCallback(callback);
		playable("http://m/p1.mp3");
		// p2 raises an error 500 ms into its 1 s track.
		playable("http://m/p2.mp3").scheduleErrorAtOffset(500, 1, 0);
		assertTrue(player.playAudio(activity, media("p1", "http://m/p1.mp3"), null));
		idle();
		player.pause(activity);
		assertTrue(player.isPaused() && !player.isPlaying());
		// Playing the paused media again is reported as cancel, then start.
		assertTrue(player.playAudio(activity, media("p1", "http://m/p1.mp3"), null));
		// Two seconds cover the 1000 ms track, so p1 ends and is no longer current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(player.isCurrentMedia("p1"));
		assertTrue(player.playAudio(activity, media("p2", "http://m/p2.mp3"), null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The unknown URL has no registered info, so playAudio answers false and reports an error.
		assertFalse(player.playAudio(activity, media("p3", "http://m/unknown.mp3"), null));
		player.removePlayCallback(callback);
		assertTrue(player.playAudio(activity, media("p1", "http://m/p1.mp3"), null));
		idle();
		// Trace: start (p1), pause, cancel and start (p1 again), end (p1 finishes), start and
		// error (p2 at 500 ms), error (unknown URL); the last play comes after removal and adds
		// nothing.
		assertEquals("start pause cancel start end start error error ", events.toString());
	}

	private static MediaDataObject media(String id, String audioUrl) {
		MediaDataObject media = new MediaDataObject(json("{'audio_url':'" + audioUrl + "'}"));
		// The player matches current media by this id, as isCurrentMedia("p1") shows.
		media.setId(id);
		return media;
	}
}
