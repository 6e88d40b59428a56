/*
 * Robolectric tests that bind guide, user, detail-row, post, multi-user and trend cards from JSON,
 * lay them out, tap them, and check the icons, texts and Intents that result. Audio is registered
 * with ShadowMediaPlayer so the shared VideoPlayerManager can play it. A local ApiStubServer,
 * reached through DataSourceManager's base URL, answers the requests the cards make. Tests that
 * need the server call startServer first and fill it with put. stopAll runs after each test and
 * resets playback, the server and the base URL so no state reaches the next test. Several tests
 * bind the same view again to check that a reused card drops its earlier data.
 */
package com.sina.weibo.card.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.CardTestCase;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.model.CardGuide;
import com.sina.weibo.card.model.CardItemDetailInfo;
import com.sina.weibo.card.model.CardMblog;
import com.sina.weibo.card.model.CardMutiUser;
import com.sina.weibo.card.model.CardTrendBigPic;
import com.sina.weibo.card.model.CardUserSingleDesc;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.media.player.VideoPlayerManager;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.models.Status;
import com.sina.weibo.net.DataSourceManager;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.view.CardMblogItemView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.ApiStubServer;

public class GuideAndUserCardsTest extends CardTestCase {

	/**
	 * The two cover drawables that icon() compares against: the play-audio cover and the stop
	 * cover shown while that card's audio plays.
	 */
	private static final int MUSIC = R.drawable.timeline_card_music, STOP = R.drawable.timeline_card_music_stop;
	/**
	 * Null unless the test called startServer. The remark test also sets it back to null after
	 * stopping it.
	 */
	private ApiStubServer server;

	@After
	public void stopAll() {
		// The player manager is shared across tests, so playback a test started must stop here, or
		// isPlaying would leak into the next test.
		VideoPlayerManager.getInstance(activity).stop(activity);
		if (server != null) {
			server.stop();
		}
		// Clearing the base URL keeps a later test from reaching a server that has already been
		// stopped.
		DataSourceManager.setBaseUrl(null);
	}

	private void startServer() throws Exception {
		// Port 0 is passed and the real port is read back with port(), so the base URL always
		// matches the running server.
		server = ApiStubServer.start(0);
		DataSourceManager.setBaseUrl("http://127.0.0.1:" + server.port());
	}

	/** Stores data on the API stand-in for the client to fetch. */
	private void put(String path, String body) throws Exception {
		// The URL is built from the client's own base URL, so put only works after startServer has
		// set it.
		HttpURLConnection c = (HttpURLConnection) new URL(DataSourceManager.getBaseUrl() + path).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		// Fails the test at once if the server did not accept the data, instead of failing later
		// as a missing fetch.
		assertEquals(200, c.getResponseCode());
	}

	private static String audio(String name) {
		// The URL only has to match the ShadowMediaPlayer entry below. MediaInfo(1000, 0) gives
		// the audio a 1000 ms duration and no preparation delay, which is why idling 2 s later
		// counts as the audio having ended.
		String url = "http://127.0.0.1:9/" + name + ".mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return url;
	}

	private static void signIn() {
		StaticInfo.setCurrentUser(new JsonUserInfo(json("{'id':'u1'}")));
	}

	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static int icon(BaseCardView card) {
		ImageView cover = card.findViewById(R.id.cover);
		// Returns 0 when the cover is hidden, so tests can assert 0 for a card that shows no play
		// cover at all.
		return cover.getVisibility() == View.VISIBLE ? resId(cover.getDrawable()) : 0;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void tap(View view, int id) {
		view.findViewById(id).performClick();
	}

	/** The text views under root, in order. */
	private static List<TextView> texts(View root, List<TextView> out) {
		// Walks depth-first in child order and appends to out, so callers can refer to text views
		// by their position in the tree.
		if (root instanceof TextView) {
			out.add((TextView) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				texts(((ViewGroup) root).getChildAt(i), out);
			}
		}
		return out;
	}

	/**
	 * Binds info and updates the card. Layout only happens for a card without a parent, so binding
	 * an already shown card again reuses the same hierarchy, as a recycled list row would.
	 */
	private <T extends BaseCardView> T bind(T card, PageCardInfo info, int width) {
		card.setCardInfo(info);
		card.update();
		if (card.getParent() == null) {
			layout(card, width);
		}
		// Runs after layout so the assertions that follow see the work the bind queued on the main
		// looper.
		idle();
		return card;
	}

	private CardGuideView guide(String json) {
		// Every guide card is laid out 480 px wide.
		return bind(new CardGuideView(activity), new CardGuide(json(json)), 480);
	}

	@Test
	public void guideAudioCoverPlaysAndStopsWhenSignedIn() {
		CardGuideView card = guide("{'title':'Song','desc':'Singer','pic':'file:/none/g1.png','object_id':'g1',"
				+ "'object_type':'audio','can_play':true,'media_info':{'audio_url':'" + audio("g1") + "'}}");
		assertEquals("Song", text(card, R.id.tv_title));
		assertEquals("Singer", text(card, R.id.tv_card_info));
		assertEquals(MUSIC, icon(card));

		// Not signed in yet: the tap must raise a dialog and leave the player idle.
		tap(card, R.id.cover);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(VideoPlayerManager.getInstance(activity).isPlaying());

		signIn();
		// Signed in, the same tap starts playback. The player's current media is keyed by
		// object_id "g1", not by the audio URL.
		tap(card, R.id.cover);
		// The cover switches to STOP only after the queued main-thread work runs.
		idle();
		assertEquals(STOP, icon(card));
		assertTrue(VideoPlayerManager.getInstance(activity).isCurrentMedia("g1"));

		// A third tap on the playing cover stops playback and restores the music icon.
		tap(card, R.id.cover);
		assertEquals(MUSIC, icon(card));
		assertFalse(VideoPlayerManager.getInstance(activity).isPlaying());
	}

	@Test
	public void guideCoverFollowsOnlyItsOwnAudioUntilItEnds() {
		signIn();
		CardGuideView first = guide("{'pic':'file:/none/g2.png','object_id':'g2','object_type':'audio','can_play':true,"
				+ "'media_info':{'audio_url':'" + audio("g2") + "'}}");
		CardGuideView second = guide("{'pic':'file:/none/g3.png','object_id':'g3','object_type':'audio','can_play':true,"
				+ "'media_info':{'audio_url':'" + audio("g3") + "'}}");
		// The first card starts its audio; tapping the second card must take over the player and
		// put the first card's cover back to MUSIC.
		tap(first, R.id.cover);
		idle();
		tap(second, R.id.cover);
		idle();
		assertEquals(MUSIC, icon(first));
		assertEquals(STOP, icon(second));

		// Two seconds exceeds the 1000 ms duration registered in audio(), so the audio ends and
		// the playing card returns to MUSIC by itself.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(MUSIC, icon(second));
		assertFalse(VideoPlayerManager.getInstance(activity).isPlaying());
	}

	@Test
	public void guideFetchesMediaWithoutAudioThenPlaysOrShowsPlayAgain() throws Exception {
		startServer();
		// The card JSON below has no media_info, so the audio URL is only known from what is
		// stored at /media/g4.
		put("/media/g4", "{\"audio_url\":\"" + audio("g4") + "\"}");
		signIn();
		CardGuideView card = guide("{'pic':'file:/none/g4.png','object_id':'g4','object_type':'audio','can_play':true}");
		tap(card, R.id.cover);
		// STOP shows straight after the tap, before the fetch finishes, and waitFor then polls
		// until the player holds g4.
		assertEquals(STOP, icon(card));
		waitFor(() -> VideoPlayerManager.getInstance(activity).isCurrentMedia("g4"));
		idle();
		// The cover must still show STOP once the fetched audio is playing.
		assertEquals(STOP, icon(card));

		// Nothing stored for the object: the fetch fails and the cover offers to play again.
		CardGuideView none = guide("{'pic':'file:/none/g5.png','object_id':'g5','object_type':'audio','can_play':true}");
		tap(none, R.id.cover);
		waitFor(() -> icon(none) == MUSIC);
		assertFalse(VideoPlayerManager.getInstance(activity).isPlaying());
	}

	@Test
	public void guideVideoCoverStartsVideoAndNoMediaShowsNoCover() {
		CardGuideView card = guide("{'pic':'file:/none/v1.png','object_id':'v1','object_type':'video','can_play':true,"
				+ "'media_info':{'video_url':'http://127.0.0.1:9/v1.mp4'}}");
		// A playable video shows the play cover instead of the music one.
		assertEquals(R.drawable.timeline_card_play, icon(card));
		tap(card, R.id.cover);
		Intent intent = startedIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1:9/v1.mp4", intent.getDataString());
		assertEquals("video/*", intent.getType());

		DataSourceManager.setBaseUrl("http://127.0.0.1:9");
		tap(guide("{'pic':'file:/none/v2.png','object_id':'v2','object_type':'video','can_play':true}"), R.id.cover);
		assertEquals("http://127.0.0.1:9/media/v2/video", startedIntent().getDataString());

		// A video without can_play, and a card with no object_type, both show no cover, so icon()
		// returns 0.
		assertEquals(0, icon(guide("{'pic':'file:/none/v3.png','object_id':'v3','object_type':'video'}")));
		assertEquals(0, icon(guide("{'pic':'file:/none/v4.png'}")));
	}

	@Test
	public void guideRatingScoreComposesLargeAndSmallDigits() {
		CardGuideView card = guide("{'title':'Film','rating_score':'8.5','pic':'file:/none/r1.png'}");
		ImageView pic = card.findViewById(R.id.iv_card_pic);
		// The shadow bitmap's description records what was drawn into it. "8.5" must draw the
		// integer digit 8 large and the fraction digit 5 small.
		String drawn = shadowOf(((BitmapDrawable) pic.getDrawable()).getBitmap()).getDescription();
		assertTrue(drawn, drawn.contains("drawable/page_score_pic_8 at"));
		assertTrue(drawn, drawn.contains("drawable/page_score_pic_small_5 at"));
		// With no button in the JSON the bottom button is hidden.
		assertEquals(View.GONE, card.findViewById(R.id.card_button).getVisibility());
	}

	@Test
	public void userCardFitsRemarkShowsVerifiedAvatarAndOpensButton() {
		// A 200-character name on a 200 px wide card cannot fit, so the title has to be cut.
		String name = "Abcdefghij".repeat(20);
		CardGuideView card = bind(new CardGuideView(activity), new CardUserSingleDesc(json("{'recom_remark':'friend',"
				+ "'user_info':{'screen_name':'" + name + "','verified_type':0,'avatar_large':'file:/none/u.png'},"
				+ "'desc':'Writer','button':{'type':'link','name':'Follow','scheme':'app://follow?uid=7'}}")), 200);
		String title = text(card, R.id.tv_title);
		// The cut falls on the name, not the remark: the title still ends with " (friend)", is
		// shorter than the name, and its first 20 characters are the start of the name.
		assertTrue(title, title.endsWith(" (friend)") && title.length() < name.length());
		assertTrue(title, name.startsWith(title.substring(0, 20)));
		assertEquals("Writer", text(card, R.id.tv_card_info));
		ImageView mask = card.findViewById(R.id.iv_portrait_mask);
		assertEquals(View.VISIBLE, mask.getVisibility());
		// verified_type 0 shows the personal verification mask over the avatar.
		assertEquals(R.drawable.userinfo_verify_personal, resId(mask.getDrawable()));
		// The avatar file does not exist, so the default avatar drawable stays.
		assertEquals(R.drawable.avatar_default, resId(((ImageView) card.findViewById(R.id.iv_portrait_icon)).getDrawable()));

		assertEquals("Follow", text(card, R.id.card_button));
		tap(card, R.id.card_button);
		// A "link" button opens its scheme.
		assertEquals("app://follow?uid=7", startedIntent().getDataString());

		// Drawn again for a user without a remark: the next frame keeps that user's name.
		bind(card, new CardUserSingleDesc(json("{'user_info':{'screen_name':'Bo'}}")), 200);
		// Runs any pre-draw listener left from the first bind, which must not write the earlier
		// user's title back.
		card.getViewTreeObserver().dispatchOnPreDraw();
		assertEquals("Bo", text(card, R.id.tv_title));
	}

	@Test
	public void bottomButtonRunsItsActionOnTheApiAndRedrawsTheCard() throws Exception {
		startServer();
		// Two JSON lines are stored for the f8 button; the card ends up showing the second one's
		// name, "Following".
		put("/buttons/f8", "{\"type\":\"default\",\"name\":\"Follow\",\"params\":\"f8\"}\n"
				+ "{\"type\":\"default\",\"name\":\"Following\",\"params\":\"f8\"}");
		CardGuideView card = guide("{'title':'Club','button':{'type':'default','name':'Follow','params':'f8'}}");
		List<Object> heard = new ArrayList<>();
		// heard collects every object the card passes to its async listener.
		card.setAsynCardListener(heard::add);
		tap(card, R.id.card_button);
		// The button stays disabled while the request is in flight and becomes enabled again once
		// the new name shows.
		assertFalse(card.findViewById(R.id.card_button).isEnabled());
		waitFor(() -> "Following".equals(text(card, R.id.card_button)));
		assertTrue(card.findViewById(R.id.card_button).isEnabled());
		// The listener is called twice during one tap.
		assertEquals(2, heard.size());
	}

	@Test
	public void remarkRowSavesThroughTheApiAndShowsTheSavedRemark() throws Exception {
		startServer();
		signIn();
		CardItemDetailInfoView card = bind(new CardItemDetailInfoView(activity),
				new CardItemDetailInfo(json("{'type':'set_remark','uid':'u2'}")), 480);
		assertEquals("Remark", text(card, R.id.tvName));
		// With no remark saved yet the content shows only the hint.
		assertEquals("Set a remark", ((TextView) card.findViewById(R.id.tvContent)).getHint().toString());

		card.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Clicking the row opens an input dialog, and the positive button sends the typed remark.
		assertEquals("Set remark", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText("Old friend");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Old friend".equals(text(card, R.id.tvContent)));

		// The server is gone: the row keeps the remark and a toast tells why.
		server.stop();
		// Set to null so stopAll does not stop the same server a second time.
		server = null;
		card.performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog opens prefilled with the remark already shown.
		assertEquals("Old friend", ((EditText) shadowOf(dialog).getView()).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The failed save is detected by a toast appearing.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Old friend", text(card, R.id.tvContent));
	}

	@Test
	public void detailRowShowsEachKindAndMemberRowOpensMemberPage() {
		CardItemDetailInfoView card = bind(new CardItemDetailInfoView(activity),
				new CardItemDetailInfo(json("{'type':'normal','item_name':'City','item_content':'Xi an','scheme':'app://city'}")), 480);
		assertEquals("City", text(card, R.id.tvName));
		assertEquals("Xi an", text(card, R.id.tvContent));
		card.performClick();
		assertEquals("app://city", startedIntent().getDataString());

		// The same view is rebound for each kind, so each step also checks that the previous
		// kind's views were hidden.
		bind(card, new CardItemDetailInfo(json("{'type':'verify_blue','item_content':'A company'}")), 480);
		assertFalse(card.findViewById(R.id.tvName).isShown());
		assertEquals("A company", text(card, R.id.tvVerifyContent));
		// verify_blue hides the name and shows the content with the enterprise badge as the
		// background.
		assertEquals(R.drawable.userinfo_verify_enterprise, resId(card.findViewById(R.id.tvVerify).getBackground()));

		bind(card, new CardItemDetailInfo(json("{'type':'member','uid':'u9','mbtype':2,'mbrank':3}")), 480);
		assertFalse(card.findViewById(R.id.tvVerifyContent).isShown());
		assertEquals("Member", text(card, R.id.tvMember));
		// mbrank 3 picks the level-3 membership icon.
		assertEquals(R.drawable.common_icon_membership_level3,
				resId(((ImageView) card.findViewById(R.id.page_detail_member_icon)).getDrawable()));
		card.performClick();
		// Clicking a member row opens a URI built from uid and mbtype.
		assertEquals("app://member?uid=u9&mbtype=2", startedIntent().getDataString());

		bind(card, new CardItemDetailInfo(json("{'type':'member','uid':'u9','mbtype':0}")), 480);
		// mbtype 0 changes the label to "Become a member".
		assertEquals("Become a member", text(card, R.id.tvMember));
	}

	@Test
	public void mblogCardShowsThePostAndOpensItWithKeyMblog() {
		CardMblogView card = new CardMblogView(activity);
		// The Config is set before the first bind.
		card.setConfig(new CardMblogItemView.Config());
		bind(card, new CardMblog(json("{'scheme':'app://detail?mblogid=m1',"
				+ "'mblog':{'id':'m1','text':'Hello there','user':{'id':'u3','screen_name':'Ann'}}}")), 480);
		// Positions 0 and 2 hold the author name and post text. Positions 1 and 3 are the views
		// that only a post with an id shows.
		List<TextView> shown = texts(card, new ArrayList<>());
		assertEquals("Ann", shown.get(0).getText().toString());
		assertEquals("Hello there", shown.get(2).getText().toString());
		assertTrue(shown.get(1).isShown() && shown.get(3).isShown());
		card.performClick();
		Intent intent = startedIntent();
		assertEquals("app://detail?mblogid=m1", intent.getDataString());
		// The opened Intent carries the post itself under "KEY_MBLOG" as a Status with the same
		// id.
		assertEquals("m1", ((Status) intent.getSerializableExtra("KEY_MBLOG")).getId());

		// A post without an id has no menu and no bottom buttons; a deleted one does not open.
		bind(card, new CardMblog(json("{'scheme':'app://detail','mblog':{'text':'Gone','deleted':true}}")), 480);
		shown = texts(card, new ArrayList<>());
		assertFalse(shown.get(1).isShown() || shown.get(3).isShown());
		card.performClick();
		assertNull(startedIntent());
	}

	@Test
	public void mutiUserCardShowsSlotsWithMorePlaceholderAndOpensItemScheme() {
		CardMutiUserView card = bind(new CardMutiUserView(activity), new CardMutiUser(json("{'card_title':'People',"
				+ "'display_arrow':true,'user_infos':[{'id':'a','screen_name':'Ann','verified_type':0},"
				+ "{'id':'b','screen_name':'Bob'}],'user_data_map':{'a':{'desc1':'Ann Lee','desc2':'Writer',"
				+ "'scheme':'app://user?uid=a','actionlog':'la'}}}")), 480);
		// Four slots for two users: two filled, one "more" placeholder, one hidden.
		View[] slots = { card.findViewById(R.id.fr_people1), card.findViewById(R.id.fr_people2),
				card.findViewById(R.id.fr_people3), card.findViewById(R.id.fr_people4) };
		assertEquals("People", text(card, R.id.tv_card_title));
		assertEquals("Ann Lee", text(slots[0], R.id.tv_nick_name));
		assertEquals("Writer", text(slots[0], R.id.remark));
		assertEquals("Bob", text(slots[1], R.id.tv_nick_name));
		assertFalse(slots[1].findViewById(R.id.remark).isShown());
		// The third slot is the placeholder, with the place_pic_item background and an empty name.
		assertEquals(R.drawable.place_pic_item, resId(slots[2].findViewById(R.id.iv_card_pic).getBackground()));
		assertEquals("", text(slots[2], R.id.tv_nick_name));
		// The slot after the placeholder is GONE, not INVISIBLE.
		assertEquals(View.GONE, slots[3].getVisibility());

		slots[1].performClick();
		// Bob has no user_data_map entry, so his slot opens nothing.
		assertNull(startedIntent());
		slots[0].performClick();
		Intent intent = startedIntent();
		assertEquals("app://user?uid=a", intent.getDataString());
		// The opened Intent carries the statistic info extra.
		assertNotNull(intent.getSerializableExtra(IntentHelper.KEY_STATISTIC_INFO));

		// The card drawn again with users that open nothing: the first slot no longer opens Ann.
		bind(card, new CardMutiUser(json("{'user_infos':[{'id':'c','screen_name':'Cy'}]}")), 480);
		slots[0].performClick();
		assertNull(startedIntent());
	}

	@Test
	public void trendBigPicShowsPictureDescriptionAndOneToThreeButtons() {
		CardTrendBigPicView card = bind(new CardTrendBigPicView(activity), new CardTrendBigPic(json("{'sub_title':'Trend',"
				+ "'desc':'About it','pic':'res://" + R.drawable.card_pic_cover + "','button_list':{'buttons':["
				+ "{'type':'link','name':'Go','scheme':'app://go'},{'type':'link','name':'Share','scheme':'app://share'}]}}")), 480);
		assertEquals("Trend", text(card, R.id.tvVerticalTrendItemTitle));
		assertEquals("About it", text(card, R.id.tvVerticalTrendContent));
		assertEquals(R.drawable.card_pic_cover, resId(((ImageView) card.findViewById(R.id.ivVerticalTrendPic)).getDrawable()));
		assertEquals("Go", text(card, R.id.leftButton));
		assertEquals("Share", text(card, R.id.midButton));
		// Two buttons fill left and middle; the right button and its divider are hidden.
		assertFalse(card.findViewById(R.id.rightButton).isShown() || card.findViewById(R.id.rightLine).isShown());
		assertTrue(card.findViewById(R.id.leftLine).isShown());
		// With two buttons the middle one is last and takes the right-hand background.
		assertEquals(R.drawable.feed_rightbutton_bg, resId(card.findViewById(R.id.midButton).getBackground()));
		// The left divider sits at the middle button's left edge, between the two shown buttons.
		assertEquals(card.findViewById(R.id.midButton).getLeft(), card.findViewById(R.id.leftLine).getLeft());
		tap(card, R.id.midButton);
		assertEquals("app://share", startedIntent().getDataString());

		// Only the first three of four buttons are shown, so "D" is dropped. With no pic or
		// sub_title, the picture and title are hidden.
		bind(card, new CardTrendBigPic(json("{'button_list':{'buttons':[{'type':'link','name':'A'},"
				+ "{'type':'link','name':'B'},{'type':'link','name':'C'},{'type':'link','name':'D'}]}}")), 480);
		assertFalse(card.findViewById(R.id.ivVerticalTrendPic).isShown() || card.findViewById(R.id.tvVerticalTrendItemTitle).isShown());
		assertEquals("C", text(card, R.id.rightButton));
		assertEquals(card.findViewById(R.id.rightButton).getLeft(), card.findViewById(R.id.rightLine).getLeft());
		// With three buttons the middle one takes the middle background.
		assertEquals(R.drawable.feed_middlebutton_bg, resId(card.findViewById(R.id.midButton).getBackground()));
		bind(card, new CardTrendBigPic(json("{'button_list':{'buttons':[{'type':'link','name':'A'}]}}")), 480);
		assertFalse(card.findViewById(R.id.midButton).isShown());
		// A single button uses the standalone background, and the middle button is hidden.
		assertEquals(R.drawable.feed_button_bg, resId(card.findViewById(R.id.leftButton).getBackground()));
		bind(card, new CardTrendBigPic(json("{'pic':'file:/none/t.png'}")), 480);
		// No button_list hides the whole button group.
		assertFalse(card.findViewById(R.id.lyVerticalBtnGroup).isShown());
	}
}
