/*
 * Robolectric tests of MainCardView, which binds an MblogCardInfo and hosts one card view chosen
 * by the card's type, or several sub cards with dividers for type 5. The helper main builds a
 * view, binds it with mode 1 and lays it out at width 300; card takes its first child. colorOf
 * reduces bitmap drawables to the colour of one pixel, so pictures from temporary PNGs and bitmap
 * resources can be compared alike. Taps are judged by started intents, alert dialogs and messages
 * logged under the ActionLog tag. Some outcomes depend on shared state set here: the current user
 * in StaticInfo, the shadow ConnectivityManager's network type, ShadowMediaPlayer media infos and
 * DataSourceManager's base URL.
 */
package com.sina.weibo.card.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.CardTestCase;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.model.MblogCardInfo;
import com.sina.weibo.media.player.VideoPlayerManager;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.net.DataSourceManager;
import com.sina.weibo.utils.ImageConstants;
import com.sina.weibo.utils.IntentHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The timeline cards, as MainCardView hosts them: views by card type, texts, pictures, taps, media. */
public class TimelineCardsTest extends CardTestCase {

	private MainCardView main(String card) {
		// Each call builds a new MainCardView, so view reuse is only tested by binding the same
		// instance again.
		MainCardView main = new MainCardView(activity);
		// The second bind argument is 1 in most tests; videoPreviewFollowsWifiThenCache binds with
		// 8 to get the big picture.
		main.bind(new MblogCardInfo(json(card)), 1);
		layout(main, 300);
		return main;
	}

	private static View card(MainCardView main) {
		// For a type-5 card the first child is only the first sub card; the others follow with
		// dividers between them.
		return main.getChildAt(0);
	}

	private static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	private static int shown(View card, int id) {
		return card.findViewById(id).getVisibility();
	}

	/** A PNG file of one colour. */
	private static String png(int color) throws Exception {
		File file = File.createTempFile("pic", ".png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	private static int colorOf(Drawable drawable) {
		// Anything that is not a BitmapDrawable, including null, maps to 0; Color.BLACK is
		// 0xFF000000, so it still differs from that.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1) : 0;
	}

	private int colorOf(int drawableId) {
		// Loads the resource drawable itself so its pixel can be compared with what a view shows,
		// for example a play or stop icon.
		return colorOf(activity.getDrawable(drawableId));
	}

	private static List<String> actionLogs() {
		List<String> logs = new ArrayList<>();
		// Messages are returned in logging order, so get(0) is the first action logged in the
		// test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ActionLog")) {
			logs.add(item.msg);
		}
		return logs;
	}

	private static void signIn() {
		// Sets a current user with id 1; the playback and page-opening tests behave differently
		// once this has run.
		StaticInfo.setCurrentUser(new JsonUserInfo(json("{'id':'1'}")));
	}

	@Test
	public void mainCardShowsPlaceholderThenOneViewPerCardType() {
		MainCardView main = new MainCardView(activity);
		// Before any bind, the view holds a placeholder group whose first child shows the
		// timeline_image_loading drawable.
		ImageView loading = (ImageView) ((ViewGroup) main.getChildAt(0)).getChildAt(0);
		assertEquals(colorOf(R.drawable.timeline_image_loading), colorOf(loading.getDrawable()));
		// Binding null keeps the same placeholder in place.
		main.bind(null, 1);
		assertSame(loading.getParent(), main.getChildAt(0));

		main.bind(new MblogCardInfo(json("{'type':0,'page_title':'Film'}")), 1);
		layout(main, 300);
		assertEquals(1, main.getChildCount());
		View ori = card(main);
		assertTrue(ori instanceof SmallPageOriView);
		assertEquals("Film", text(ori, R.id.tv_card_title));

		// Type 8 reuses the SmallPageOriView instance from type 0 and takes its title from
		// content1 instead of page_title.
		main.bind(new MblogCardInfo(json("{'type':8,'content1':'Book'}")), 1);
		assertSame(ori, card(main));
		assertEquals("Book", text(ori, R.id.tv_card_title));

		// Type 12 needs a different view class, so the ori view is replaced and the child count
		// stays 1.
		main.bind(new MblogCardInfo(json("{'type':12,'content1':'Essay'}")), 1);
		assertEquals(1, main.getChildCount());
		assertTrue(card(main) instanceof SmallPageBlogView);
		assertEquals("Essay", text(card(main), R.id.tv_card_title));
	}

	@Test
	public void typeFiveShowsSubCardsWithDividersUntilRebound() {
		MainCardView main = main("{'type':0,'page_title':'Keep'}");
		View single = card(main);
		// A type-5 card with an empty cards list leaves the previous view untouched.
		main.bind(new MblogCardInfo(json("{'type':5,'cards':[]}")), 1);
		assertSame(single, card(main));

		main.bind(new MblogCardInfo(json("{'type':5,'cards':[{'type':0,'page_title':'A'},"
				+ "{'type':12,'content1':'B'},{'type':3,'page_title':'C'}]}")), 1);
		// Three sub cards give five children: cards at 0, 2 and 4 with ImageView dividers at 1 and
		// 3; type 3 puts its title in the open-card middle text view.
		assertEquals(5, main.getChildCount());
		assertEquals("A", text(main.getChildAt(0), R.id.tv_card_title));
		assertTrue(main.getChildAt(1) instanceof ImageView);
		assertEquals("B", text(main.getChildAt(2), R.id.tv_card_title));
		assertEquals("C", text(main.getChildAt(4), R.id.open_card_middle_textview));

		// Rebinding to a single type drops all sub cards and dividers for one SmallPageBigPicView.
		main.bind(new MblogCardInfo(json("{'type':13}")), 1);
		assertEquals(1, main.getChildCount());
		assertTrue(card(main) instanceof SmallPageBigPicView);
	}

	@Test
	public void oriCardShowsTextsAndButtonRunsCardAction() throws Exception {
		String pic = png(Color.GREEN);
		MainCardView main = main("{'type':0,'page_title':'Cafe','desc':'Coffee','tips':'2 km','page_pic':'" + pic
				+ "','button':{'type':'link','name':'Go','scheme':'app://shop'}}");
		View card = card(main);
		assertEquals("Cafe", text(card, R.id.tv_card_title));
		assertEquals("Coffee", text(card, R.id.tv_card_info1));
		assertEquals("2 km", text(card, R.id.tv_card_info2));
		// The card is not playable, so the play cover stays GONE.
		assertEquals(View.GONE, shown(card, R.id.fl_card_pic_cover));
		ImageView picture = card.findViewById(R.id.iv_card_pic);
		waitFor(() -> colorOf(picture.getDrawable()) == Color.GREEN);

		TextView button = card.findViewById(R.id.card_button);
		assertEquals("Go", button.getText().toString());
		// The button's link action opens its scheme, not the card's page.
		button.performClick();
		assertEquals("app://shop", startedIntent().getDataString());
	}

	@Test
	public void oriCardLayoutsFollowTheCardType() throws Exception {
		// Type 1 gives the title a left compound drawable and leaves tv_card_info2 without one.
		View dots = card(main("{'type':1,'content1':'One','content2':'Two','content3':''}"));
		assertNotNull(((TextView) dots.findViewById(R.id.tv_card_title)).getCompoundDrawables()[0]);
		assertNull(((TextView) dots.findViewById(R.id.tv_card_info2)).getCompoundDrawables()[0]);

		View price = card(main("{'type':10,'content1':'Phone','content2':'99','content3':'120','content4':'sold 5'}"));
		assertEquals("Phone", text(price, R.id.tv_card_title));
		Spanned line = (Spanned) ((TextView) price.findViewById(R.id.tv_card_info2)).getText();
		// Type 10 joins content2 and content3 with four spaces: "99" is 2 chars and the spaces
		// take 4, so "120" starts at 6, where the strikethrough begins; a colour span lies over
		// "99".
		assertEquals("99    120", line.toString());
		assertEquals(1, line.getSpans(0, 2, ForegroundColorSpan.class).length);
		StrikethroughSpan[] struck = line.getSpans(0, line.length(), StrikethroughSpan.class);
		assertEquals(6, line.getSpanStart(struck[0]));
		assertEquals("sold 5", text(price, R.id.tv_card_info3));

		// Type 9 uses content1 as its single line and ignores page_title; the info line and the
		// picture frame are hidden.
		View oneLine = card(main("{'type':9,'page_title':'Unused','content1':'Line','content2':'Hidden'}"));
		assertEquals("Line", text(oneLine, R.id.tv_card_title));
		assertEquals(View.GONE, shown(oneLine, R.id.tv_card_info1));
		assertEquals(View.GONE, shown(oneLine, R.id.fl_card_pic));

		View shortText = card(main("{'type':2,'content1':'Title','content2':'Short'}"));
		// A short content2 fits beside the title, so the second info row stays GONE.
		assertEquals("Short", text(shortText, R.id.tv_card_info1));
		assertEquals(View.VISIBLE, shown(shortText, R.id.tv_card_info1));
		assertEquals(View.GONE, shown(shortText, R.id.ll_card_info2));

		TextView iconTitle = card(main("{'type':2,'content1':'Shop','content1_icon':'" + png(Color.RED) + "'}"))
				.findViewById(R.id.tv_card_title);
		// content1_icon is loaded as the title's left compound drawable.
		waitFor(() -> colorOf(iconTitle.getCompoundDrawables()[0]) == Color.RED);
	}

	/** A reused original view starts every card from its layout: picture margins, button height, title. */
	@Test
	public void oriViewReusedForAnotherTypeStartsFromItsLayout() {
		// Type 14 is bound first so its layout changes are in place before the same view is reused
		// for type 0.
		MainCardView main = main("{'type':14,'content1':'Item','content2':'Info','page_pic':'file:/none/p.png'}");
		View card = card(main);
		main.bind(new MblogCardInfo(json("{'type':0,'page_title':'Film','page_pic':'file:/none/p.png'}")), 1);
		ViewGroup.MarginLayoutParams pic = (ViewGroup.MarginLayoutParams) card.findViewById(R.id.fl_card_pic)
				.getLayoutParams();
		// After reuse, the picture margins and the button's minimum height must be back to 0.
		assertEquals("0 0 0", pic.leftMargin + " " + pic.topMargin + " " + pic.bottomMargin);
		assertEquals(0, card.findViewById(R.id.card_button).getMinimumHeight());

		// A card without a title comes first, so the later type 10 card must make the title
		// visible again.
		main.bind(new MblogCardInfo(json("{'type':0,'desc':'No title'}")), 1);
		main.bind(new MblogCardInfo(json("{'type':10,'content1':'Phone','content2':'99'}")), 1);
		assertEquals(View.VISIBLE, shown(card, R.id.tv_card_title));
	}

	/** Detached and attached again, as a recycling list does: the pre-draw pass still fits the next card. */
	@Test
	public void preDrawFitsTextsAgainAfterTheViewIsReattached() {
		MainCardView ori = main("{'type':2,'content1':'Title','content2':'Short'}");
		// Removing the view detaches it from the window, as a recycling list does before
		// rebinding.
		root.removeView(ori);
		ori.bind(new MblogCardInfo(json("{'type':2,'content1':'Again','content2':'Short'}")), 1);
		layout(ori, 300);
		// Still GONE after reattaching, which holds only if text fitting runs again for the new
		// card.
		assertEquals(View.GONE, shown(card(ori), R.id.ll_card_info2));

		MainCardView blog = main("{'type':12,'content1':'Short','content2':'Desc','content3':'Ann'}");
		root.removeView(blog);
		// A title with a line break fills the space, so the description must be hidden after
		// reattach too.
		blog.bind(new MblogCardInfo(json("{'type':12,'content1':'Part one\\nPart two','content2':'Desc',"
				+ "'content3':'Ann'}")), 1);
		layout(blog, 300);
		assertEquals(View.GONE, shown(card(blog), R.id.tv_card_desc));
	}

	@Test
	public void oriAudioCoverPlaysStopsAndAsksSignedOutUsersToLogIn() {
		// System.nanoTime makes the URL unique per run, and port 1 is never contacted; the
		// ShadowMediaPlayer entry (60000 ms long, prepared with no delay) lets playback start
		// anyway.
		String audio = "http://127.0.0.1:1/audio-" + System.nanoTime() + ".mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
		String song = "{'type':0,'can_play':true,'object_type':'audio','media':{'audio_url':'" + audio + "'},'object_id':";
		View card = card(main(song + "'song1'}"));
		View cover = card.findViewById(R.id.fl_card_pic_cover);
		ImageView icon = card.findViewById(R.id.iv_card_pic_cover);
		// A second card with the same audio but another object_id checks that only the playing
		// card switches its icon.
		ImageView otherIcon = card(main(song + "'song2'}")).findViewById(R.id.iv_card_pic_cover);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals(colorOf(R.drawable.timeline_card_music), colorOf(icon.getDrawable()));

		// Signed out, a tap opens a dialog and nothing plays.
		cover.performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(VideoPlayerManager.getInstance(activity).isPlaying());

		signIn();
		cover.performClick();
		// idle lets the queued playback work run before the checks.
		idle();
		assertTrue(VideoPlayerManager.getInstance(activity).isCurrentMedia("song1"));
		assertEquals(colorOf(R.drawable.timeline_card_music_stop), colorOf(icon.getDrawable()));
		assertEquals(colorOf(R.drawable.timeline_card_music), colorOf(otherIcon.getDrawable()));
		// Playback is logged with code 201 and the object id before any further fields.
		assertTrue(actionLogs().get(0).startsWith("code:201|objectid:song1"));

		// A second tap on the playing card stops it and restores the music icon.
		cover.performClick();
		assertFalse(VideoPlayerManager.getInstance(activity).isPlaying());
		assertEquals(colorOf(R.drawable.timeline_card_music), colorOf(icon.getDrawable()));
	}

	@Test
	public void oriAudioWithoutUrlIsFetchedThenPlaysInItsContainer() throws Exception {
		// Port 0 lets the stub server pick a free port, which the base URL then points to.
		stubs.ApiStubServer server = stubs.ApiStubServer.start(0);
		try {
			DataSourceManager.setBaseUrl("http://127.0.0.1:" + server.port());
			String id = "fetched" + System.nanoTime();
			String audio = "http://127.0.0.1:1/" + id + ".mp3";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
			// PUT /media/<id> stores the audio URL the card will fetch, since this card has no
			// media block.
			HttpURLConnection put = (HttpURLConnection) new URL(DataSourceManager.getBaseUrl() + "/media/" + id)
					.openConnection();
			put.setRequestMethod("PUT");
			put.setDoOutput(true);
			put.getOutputStream().write(json("{'audio_url':'" + audio + "'}").toString().getBytes("UTF-8"));
			assertEquals(200, put.getResponseCode());
			signIn();
			MainCardView main = new MainCardView(activity);
			// The card is bound inside a container with id "box"; this test expects playback to
			// start there.
			main.setContainerId("box");
			main.bind(new MblogCardInfo(json("{'type':0,'can_play':true,'object_type':'audio','object_id':'" + id
					+ "'}")), 1);
			layout(main, 300);
			View cover = card(main).findViewById(R.id.fl_card_pic_cover);
			ImageView icon = card(main).findViewById(R.id.iv_card_pic_cover);
			cover.performClick();
			// Fetching runs off the test thread, so playback is awaited instead of checked at
			// once.
			waitFor(() -> VideoPlayerManager.getInstance(activity).isPlaying());
			assertEquals(colorOf(R.drawable.timeline_card_music_stop), colorOf(icon.getDrawable()));

			cover.performClick();
			assertFalse(VideoPlayerManager.getInstance(activity).isPlaying());
			assertEquals(colorOf(R.drawable.timeline_card_music), colorOf(icon.getDrawable()));
		} finally {
			// Resetting the base URL and stopping the server keep later tests from using this
			// server.
			DataSourceManager.setBaseUrl(null);
			server.stop();
		}
	}

	@Test
	public void oriVideoCoverStartsTheVideo() {
		View card = card(main("{'type':0,'can_play':true,'object_type':'video','object_id':'v1',"
				+ "'media':{'video_url':'http://example.com/v1.mp4'}}"));
		ImageView icon = card.findViewById(R.id.iv_card_pic_cover);
		// A video card shows the play icon rather than the music icon.
		assertEquals(colorOf(R.drawable.timeline_card_play), colorOf(icon.getDrawable()));
		card.findViewById(R.id.fl_card_pic_cover).performClick();
		Intent intent = startedIntent();
		assertEquals("http://example.com/v1.mp4", intent.getDataString());
		assertEquals("video/*", intent.getType());
		assertTrue(actionLogs().get(0).startsWith("code:201|objectid:v1"));
	}

	@Test
	public void openCardShowsTypeThreeAndFour() {
		// Type 3 uses page_title as the middle line and hides the button, the top line and the
		// picture.
		View three = card(main("{'type':3,'page_title':'Only title','content2':'x','source':'s'}"));
		assertTrue(three instanceof OpenCardView);
		assertEquals("Only title", text(three, R.id.open_card_middle_textview));
		assertEquals(View.GONE, shown(three, R.id.open_card_button));
		assertEquals(View.GONE, shown(three, R.id.open_card_top_textview));
		assertEquals(View.GONE, shown(three, R.id.fl_card_pic));

		View four = card(main("{'type':4,'content1':'Game','content2':'Play now','source':'Store'}"));
		// Type 4 fills top, bottom and source lines and shows the button; without source the
		// source line is GONE.
		assertEquals("Game", text(four, R.id.open_card_top_textview));
		assertEquals("Play now", text(four, R.id.open_card_bottom_textview));
		assertEquals("Store", text(four, R.id.open_card_source_textview));
		assertEquals(View.VISIBLE, shown(four, R.id.open_card_button));
		assertEquals(View.GONE, shown(four, R.id.open_card_middle_textview));
		assertEquals(View.GONE, shown(card(main("{'type':4,'content1':'Game'}")), R.id.open_card_source_textview));
	}

	@Test
	public void videoCardShowsPreviewAndPlaysOnTap() throws Exception {
		String small = png(Color.RED);
		String middle = png(Color.BLUE);
		View card = card(main("{'type':11,'can_play':true,'page_url':'http://example.com/p',"
				+ "'media':{'video_url':'http://example.com/v.mp4'},'pic_info':{'pic_small':{'url':'" + small
				+ "','width':200,'height':100},'pic_middle':{'url':'" + middle + "','width':400,'height':200}}}"));
		assertTrue(card instanceof SmallPageVideoView);
		ImageView video = card.findViewById(R.id.card_video_img);
		// The test does not set Wi-Fi here, so the small (red) preview is expected.
		waitFor(() -> colorOf(video.getDrawable()) == Color.RED);

		card.performClick();
		Intent intent = startedIntent();
		assertEquals("http://example.com/v.mp4", intent.getDataString());
		assertEquals("video/*", intent.getType());

		String local = png(Color.BLACK);
		card(main("{'type':11,'can_play':true,'media':{'video_url':'http://example.com/v.mp4','video_source':'"
				+ local + "'}}")).performClick();
		assertEquals("file://" + local, startedIntent().getDataString());
		// Playable with no video URL, the tap opens page_url; not playable, it opens page_url even
		// though it is a web page.
		card(main("{'type':11,'can_play':true,'page_url':'app://video/9','media':{}}")).performClick();
		assertEquals("app://video/9", startedIntent().getDataString());
		card(main("{'type':11,'page_url':'http://example.com/page'}")).performClick();
		assertEquals("http://example.com/page", startedIntent().getDataString());
	}

	@Test
	public void videoPreviewFollowsWifiThenCache() throws Exception {
		String pics = "{'type':11,'media':{},'pic_info':{'pic_small':{'url':'" + png(Color.RED)
				+ "','width':200,'height':100},'pic_middle':{'url':'" + png(Color.BLUE)
				+ "','width':400,'height':200},'pic_big':{'url':'" + png(Color.YELLOW) + "','width':800,'height':400}}}";
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ImageView wifi = card(main(pics)).findViewById(R.id.card_video_img);
		// On Wi-Fi the middle (blue) picture is chosen.
		waitFor(() -> colorOf(wifi.getDrawable()) == Color.BLUE);

		MainCardView bigMode = new MainCardView(activity);
		bigMode.bind(new MblogCardInfo(json(pics)), 8);
		ImageView full = card(bigMode).findViewById(R.id.card_video_img);
		// Before layout, bigMode already shows the middle picture loaded earlier in this test;
		// after layout the big one replaces it.
		assertEquals(Color.BLUE, colorOf(full.getDrawable()));
		layout(bigMode, 300);
		waitFor(() -> colorOf(full.getDrawable()) == Color.YELLOW);
		// The big picture is 800 by 400, so at width 300 the height is 300 * 400 / 800 = 150.
		assertEquals(300, full.getWidth());
		assertEquals(150, full.getHeight());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		ImageView mobile = card(main(pics)).findViewById(R.id.card_video_img);
		// On mobile the middle picture, already loaded, is expected at once with no wait.
		assertEquals(Color.BLUE, colorOf(mobile.getDrawable()));

		// Offline, the middle picture that a big-mode load left in its cache is chosen and shown from that file.
		String host = "http://127.0.0.1:1/", middle = host + "offline-middle.png";
		// The small URL is never cached and port 1 is unreachable, so only this copied green file
		// can supply a picture.
		File cached = ImageConstants.getCacheFile(activity.getCacheDir().getPath(), middle, ImageConstants.PIC_CACHE_TYPE);
		cached.getParentFile().mkdirs();
		Files.copy(Paths.get(png(Color.GREEN)), cached.toPath());
		ImageView offline = card(main("{'type':11,'media':{},'pic_info':{'pic_small':{'url':'" + host
				+ "offline-small.png','width':200,'height':100},'pic_middle':{'url':'" + middle
				+ "','width':400,'height':200}}}")).findViewById(R.id.card_video_img);
		waitFor(() -> colorOf(offline.getDrawable()) == Color.GREEN);
	}

	@Test
	public void blogCardShowsArticle() throws Exception {
		String pic = png(Color.CYAN);
		String flag = png(Color.MAGENTA);
		// type_icon fills the long-post flag and page_pic the article picture.
		View card = card(main("{'type':12,'page_pic':'" + pic + "','type_icon':'" + flag
				+ "','content1':'Long read','content2':'About it','content3':'Ann'}"));
		assertEquals("Long read", text(card, R.id.tv_card_title));
		assertEquals("About it", text(card, R.id.tv_card_desc));
		assertEquals("Ann", text(card, R.id.tv_card_author));
		ImageView picture = card.findViewById(R.id.iv_card_pic);
		ImageView longPost = card.findViewById(R.id.iv_long_weibo_flag);
		waitFor(() -> colorOf(picture.getDrawable()) == Color.CYAN && colorOf(longPost.getDrawable()) == Color.MAGENTA);

		View twoLines = card(main("{'type':12,'content1':'Part one\\nPart two',"
				+ "'content2':'Desc','content3':'Ann'}"));
		// A two-line title leaves no room, so the description is hidden.
		assertEquals(View.GONE, shown(twoLines, R.id.tv_card_desc));

		View noAuthor = card(main("{'type':12,'content1':'Short','content2':'Desc'}"));
		// Without content3 or page_pic, the author and the picture are both GONE.
		assertEquals(View.GONE, shown(noAuthor, R.id.tv_card_author));
		assertEquals(View.GONE, shown(noAuthor, R.id.iv_card_pic));
	}

	@Test
	public void bigPicCardFitsWidthWithClampedRatio() throws Exception {
		String pic = png(Color.BLACK);
		int offset = activity.getResources().getDimensionPixelSize(R.dimen.timeline_big_card_big_pic_offset);
		// The big picture spans the card width minus the offset on each side.
		int width = 300 - 2 * offset;
		// 4000 by 1000 is a 4:1 ratio; the height is clamped to width / 2.5, so the ratio is at
		// most 2.5.
		ImageView wide = (ImageView) ((ViewGroup) card(main("{'type':13,'pic_info':{'pic_big':{'url':'" + pic
				+ "','width':4000,'height':1000}}}"))).getChildAt(0);
		assertEquals(width, wide.getWidth());
		assertEquals((int) (width / 2.5f), wide.getHeight());
		waitFor(() -> colorOf(wide.getDrawable()) == Color.BLACK);

		// 500 by 1000 would be taller than wide; the height is clamped to the width, a ratio of at
		// least 1.
		ImageView tall = (ImageView) ((ViewGroup) card(main("{'type':13,'pic_info':{'pic_big':{'width':500,"
				+ "'height':1000}}}"))).getChildAt(0);
		assertEquals(width, tall.getHeight());
		// A zero height falls back to width / 2.5.
		ImageView noSize = (ImageView) ((ViewGroup) card(main("{'type':13,'pic_info':{'pic_big':{'width':500,"
				+ "'height':0}}}"))).getChildAt(0);
		assertEquals((int) (width / 2.5f), noSize.getHeight());
	}

	@Test
	public void templateCardColoursTitleBarAndSpans() {
		// In "Pay 30 now" the span 4..6 covers "30" in green, 7..10 covers "now" with no colour
		// and gets the default retweet text colour, and 2..-1 is expected to give no span, so two
		// spans remain.
		View card = card(main("{'type':15,'page_template_title':'Bill','topcolor':'#FF0000','note':'Due',"
				+ "'source':'Bank','page_template_desc':'Pay 30 now','template_beanlist':[{'start':4,'end':6,"
				+ "'color':'#00FF00'},{'start':7,'end':10},{'start':2,'end':-1,'color':'#0000FF'}]}"));
		assertEquals("Bill", text(card, R.id.bill_title));
		assertEquals("Due", text(card, R.id.desc));
		assertEquals("Bank", text(card, R.id.source));
		View bar = card.findViewById(R.id.colortitle);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// topcolor is applied to the title bar's GradientDrawable background.
		assertEquals(Color.RED, ((GradientDrawable) bar.getBackground()).getColor().getDefaultColor());
		Spanned detail = (Spanned) ((TextView) card.findViewById(R.id.detail)).getText();
		ForegroundColorSpan[] spans = detail.getSpans(0, detail.length(), ForegroundColorSpan.class);
		assertEquals(2, spans.length);
		assertEquals(Color.GREEN, spans[0].getForegroundColor());
		assertEquals(activity.getColor(R.color.main_content_retweet_text_color), spans[1].getForegroundColor());

		// Without page_template_desc the detail shows content_template; with no topcolor and no
		// source, the bar and the source line are GONE.
		View plain = card(main("{'type':15,'content_template':'Plain text','template_beanlist':[{'start':0,'end':2}]}"));
		assertEquals("Plain text", text(plain, R.id.detail));
		assertEquals(View.GONE, shown(plain, R.id.colortitle));
		assertEquals(View.GONE, shown(plain, R.id.source));
	}

	@Test
	public void redEnvelopeButtonRunsCardAction() {
		View card = card(main("{'type':16,'page_title':'Lucky money','content1':'From Ann',"
				+ "'button':{'type':'link','name':'Open','scheme':'app://envelope/7'}}"));
		assertTrue(card instanceof SmallPageRedEnvelopeView);
		ArrayList<View> found = new ArrayList<>();
		// Each text must appear in exactly one view, so the title and the button are not
		// duplicated.
		card.findViewsWithText(found, "Lucky money", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.clear();
		card.findViewsWithText(found, "Open", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.get(0).performClick();
		assertEquals("app://envelope/7", startedIntent().getDataString());
	}

	@Test
	public void tapOpensPageWithMarkInstallFlagAndActionLog() {
		signIn();
		MainCardView main = new MainCardView(activity);
		// The mark is joined as "2_abc" into the intent extra.
		main.setMark(2, "abc");
		main.bind(new MblogCardInfo(json("{'type':0,'page_title':'App','page_url':'app://page/1','actionlog':'act9',"
				+ "'sdk_ext_data':{'package':'com.example.game'}}")), 1);
		layout(main, 300);
		card(main).performClick();
		Intent intent = startedIntent();
		// The package in sdk_ext_data is not installed in the test, so installed=0 is appended to
		// page_url; afr is "ad" and actionlog is logged verbatim.
		assertEquals("app://page/1?installed=0", intent.getDataString());
		assertEquals("2_abc", intent.getStringExtra("mark"));
		assertEquals("ad", intent.getStringExtra("afr"));
		assertNotNull(intent.getSerializableExtra(IntentHelper.KEY_STATISTIC_INFO));
		assertEquals("act9", actionLogs().get(0));

		// A fresh view with no mark set starts the plain page URL without a mark extra.
		View open = card(main("{'type':4,'content1':'Open','page_url':'app://page/2'}"));
		open.performClick();
		Intent plain = startedIntent();
		assertEquals("app://page/2", plain.getDataString());
		assertNull(plain.getStringExtra("mark"));
	}

	@Test
	public void signedOutTapOpensOnlyWebPages() {
		card(main("{'type':0,'page_url':'app://page/3','actionlog':'a3'}")).performClick();
		assertNull(startedIntent());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(actionLogs().isEmpty());

		// An https page still opens while signed out.
		card(main("{'type':12,'page_url':'https://example.com/a'}")).performClick();
		assertEquals("https://example.com/a", startedIntent().getDataString());

		// Without page_url a tap starts nothing.
		card(main("{'type':0}")).performClick();
		assertNull(startedIntent());
	}

	@Test
	public void deleteButtonFollowsAttachWithItsListener() {
		MainCardView main = new MainCardView(activity);
		List<View> deleted = new ArrayList<>();
		main.setDeleteOnClickListener(deleted::add);
		main.bind(new MblogCardInfo(json("{'type':12,'content1':'Post'}")), 1);
		layout(main, 300);
		ViewGroup card = (ViewGroup) card(main);
		// The delete view is expected as a new last child after onAttach, so the child count from
		// before gives its index.
		int children = card.getChildCount();
		main.onAttach();
		View delete = card.getChildAt(children);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(1, deleted.size());
		main.onDetach();
		// Detaching hides the delete view but keeps it in the card.
		assertEquals(View.GONE, delete.getVisibility());
	}
}
