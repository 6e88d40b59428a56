/*
 * Robolectric tests of the button, coupon, double-button, app-list and batch-follow cards. Each
 * card is bound through setCardInfo and update, laid out at 480 px, then probed with text lookups
 * and clicks. Results are read from started Intents, the ActionLog log tag, alert dialogs, popup
 * windows, and the heard list that callbacks append to. Buttons whose default action calls the API
 * are pointed at a local ApiStubServer whose states are PUT before binding, and asynchronous
 * outcomes are awaited with waitFor.
 */
package com.sina.weibo.card.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.CardTestCase;
import com.sina.weibo.card.model.CardAppList;
import com.sina.weibo.card.model.CardBatchFollow;
import com.sina.weibo.card.model.CardButton;
import com.sina.weibo.card.model.CardCoupon;
import com.sina.weibo.card.model.CardDoubleBtn;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.net.DataSourceManager;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.LikeUtils;
import com.sina.weibo.utils.NotifyCountManager;
import com.sina.weibo.utils.PicAttachmentUtils;
import com.sina.weibo.view.AppMorePanel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.ApiStubServer;

public class ButtonAndAppCardsTest extends CardTestCase {

	private ApiStubServer server;
	/**
	 * Callbacks append here in order, so tests can assert which callbacks ran and in what order.
	 * JUnit creates a fresh instance, and so a fresh list, for every test.
	 */
	private final List<String> heard = new ArrayList<>();

	@After
	public void stopServer() {
		// Only tests that called startServer have a server to stop.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Sets the data first, then calls update, then lays the card out at 480 px so its views are
	 * measured and posted work runs.
	 */
	private <T extends BaseCardView> T bind(T card, PageCardInfo info) {
		card.setCardInfo(info);
		card.update();
		layout(card, 480);
		return card;
	}

	/** The visible TextView showing the text, or null. */
	private static TextView shown(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		// Matching is case-insensitive and by containment, and hidden children are skipped. So
		// "Join" would also find "Joined", and text inside a GONE view is not found.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : (TextView) found.get(0);
	}

	/**
	 * Depth-first, with the given view checked before its children; returns null when no view of
	 * the type exists.
	 */
	private static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void signIn() {
		// Tests that call this before clicking expect a started Intent rather than a login dialog.
		com.sina.weibo.StaticInfo.setCurrentUser(new JsonUserInfo(json("{'id':'1','screen_name':'me'}")));
	}

	/** Starts the API stand-in with a button whose default action cycles through the states. */
	private void startServer(String params, String... states) throws Exception {
		server = ApiStubServer.start(0);
		DataSourceManager.setBaseUrl("http://127.0.0.1:" + server.port());
		// Without states, only the base URL changes, so a button can name a params key the server
		// was never given.
		if (states.length > 0) {
			HttpURLConnection put = (HttpURLConnection) new URL(DataSourceManager.getBaseUrl() + "/buttons/" + params).openConnection();
			put.setRequestMethod("PUT");
			put.setDoOutput(true);
			try (OutputStream out = put.getOutputStream()) {
				// One state per line, with single quotes turned into double quotes as in json().
				out.write(String.join("\n", states).replace('\'', '"').getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(200, put.getResponseCode());
		}
	}

	/** A PNG file of the given width: a picture the loader can decode. */
	private static String png(int width) throws Exception {
		// The width acts as a marker: every picture in a test gets its own width, so width() shows
		// which file reached which ImageView.
		File file = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private static int width(ImageView view) {
		// Returns 0 while no decoded bitmap has arrived, which keeps waitFor polling.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static boolean logged(String text) {
		// Matches a substring of any message logged under the ActionLog tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ActionLog")) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}


	@Test
	public void buttonCardShowsTextInShowTypeColourAndOpensScheme() {
		CardButtonView card = bind(new CardButtonView(activity), new CardButton(json(
				"{'show_type':2,'description':'More topics','scheme':'app://topics?id=1'}")));
		TextView text = shown(card, "More topics");
		assertEquals(activity.getColor(R.color.main_highlight_text_color), text.getCurrentTextColor());
		assertEquals(View.GONE, first(card, ProgressBar.class).getVisibility());
		// A click opens the scheme and also puts statistic info into the Intent.
		card.performClick();
		Intent intent = startedIntent();
		assertEquals("app://topics?id=1", intent.getDataString());
		assertNotNull(intent.getSerializableExtra(IntentHelper.KEY_STATISTIC_INFO));
	}

	@Test
	public void buttonCardRoutesLoadMoreAndComposeSchemes() {
		List<Uri> loads = new ArrayList<>();
		CardButtonView load = bind(new CardButtonView(activity), new CardButton(json(
				"{'description':'Load','scheme':'app://cardlistloadmore?page=2','actionlog':'load-2'}")));
		load.setCardButtonLoadListener((button, uri) -> loads.add(uri));
		load.performClick();
		// The second click comes while the first load is still pending and is not reported again,
		// so loads holds one URI.
		load.performClick();
		assertEquals(Collections.singletonList(Uri.parse("app://cardlistloadmore?page=2")), loads);
		// While loading, the spinner shows and the description is hidden, so the text lookup finds
		// nothing.
		assertEquals(View.VISIBLE, first(load, ProgressBar.class).getVisibility());
		assertNull(shown(load, "Load"));
		assertTrue(logged("load-2"));

		CardButtonView more = bind(new CardButtonView(activity), new CardButton(json(
				"{'description':'Search more','scheme':'app://search/loadmore?q=a'}")));
		more.setCardPosition(3);
		// The callback gets the search URI and the card position: q="a" plus position 3 gives
		// "a3".
		more.setSearchMoreCB((uri, position) -> heard.add(uri.getQueryParameter("q") + position));
		more.performClick();
		assertEquals(Collections.singletonList("a3"), heard);

		// Six pictures are saved under the time stamp that the compose card names; the started
		// Intent is expected to append selectnumber=4.
		PicAttachmentUtils.savePicAttachments(activity, "t6", Arrays.asList("/1", "/2", "/3", "/4", "/5", "/6"));
		CardButtonView compose = bind(new CardButtonView(activity), new CardButton(json(
				"{'description':'Post','scheme':'app://compose?content_type=1','time_stamp':'t6'}")));
		compose.performClick();
		assertEquals("app://compose?content_type=1&selectnumber=4", startedIntent().getDataString());
	}

	@Test
	public void jsonButtonOpensLinkOrShowsSpinnerWhileDefaultActionRuns() throws Exception {
		CardButtonView link = bind(new CardButtonView(activity), new CardButton(json(
				"{'description':'x','scheme':'app://card','button':{'type':'link','name':'Open','scheme':'app://link'}}")));
		// The button's own link scheme is opened, not the card's scheme.
		link.performClick();
		assertEquals("app://link", startedIntent().getDataString());
		assertNotNull(shown(link, "Open"));

		// Join is the state at bind time, and Joined is the state expected once the action has
		// run.
		startServer("join5", "{'type':'default','name':'Join'}", "{'type':'default','name':'Joined'}");
		CardButtonView card = bind(new CardButtonView(activity), new CardButton(json(
				"{'description':'x','button':{'type':'default','name':'Join','params':'join5'}}")));
		assertNotNull(shown(card, "Join"));
		card.performClick();
		// The spinner shows as soon as the click starts the request, before any reply arrives.
		assertEquals(View.VISIBLE, first(card, ProgressBar.class).getVisibility());
		waitFor(() -> shown(card, "Joined") != null);
		assertEquals(View.GONE, first(card, ProgressBar.class).getVisibility());

		// An unknown action fails: the spinner goes and the name stays.
		CardButtonView failing = bind(new CardButtonView(activity), new CardButton(json(
				"{'button':{'type':'default','name':'Try','params':'none'}}")));
		// Uses the server started above; the key none was never given any states.
		failing.performClick();
		waitFor(() -> shown(failing, "Try") != null);
		assertEquals(View.GONE, first(failing, ProgressBar.class).getVisibility());
	}

	@Test
	public void visitorsArePromptedToLogIn() {
		shadowOf((ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// setUp left no user signed in, so each card below runs as a visitor.
		bind(new CardButtonView(activity), new CardButton(json("{'description':'b','scheme':'app://a'}"))).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Clearing the latest dialog makes each following assertion depend on a new dialog.
		ShadowAlertDialog.reset();
		bind(new CardCouponItemView(activity), new CardCoupon(json("{'description':'c','scheme':'app://c'}"))).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.reset();
		CardDoubleBtnView twin = bind(new CardDoubleBtnView(activity), new CardDoubleBtn(json(
				"{'left_card_item':{'title':'L','scheme':'app://l'},'right_card_item':{'title':'R','scheme':'app://r'}}")));
		((View) shown(twin, "L").getParent()).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// The login prompts started nothing, which also leaves the Intent queue empty for the web
		// check.
		assertNull(startedIntent());
		// A web page needs no login.
		bind(new CardCouponItemView(activity), new CardCoupon(json("{'description':'w','scheme':'http://example.com/w'}"))).performClick();
		assertEquals("http://example.com/w", startedIntent().getDataString());
	}


	@Test
	public void appListShowsAppsAndOpensSchemeOrFallback() {
		CardAppListView card = bind(new CardAppListView(activity), new CardAppList(json("{'app_list':["
				+ "{'title':'Music','scheme':'app://music'},{'title':'Fans','count':'12345','scheme':'app://fans'},"
				+ "{'title':'Hot\\nNews','open_url':'http://example.com/news'},{'title':'Top\\n'}]}")));
		assertNotNull(shown(card, "Music"));
		assertNotNull(shown(card, "12.3K"));
		assertNotNull(shown(card, "Hot"));
		assertNotNull(shown(card, "News"));
		assertNotNull(shown(card, "Top"));
		assertNull(shown(card, "More"));
		((View) shown(card, "Music").getParent().getParent()).performClick();
		assertEquals("app://music", startedIntent().getDataString());
		((View) shown(card, "News").getParent().getParent()).performClick();
		assertEquals("http://example.com/news", startedIntent().getDataString());
	}

	private static String apps(int count) {
		StringBuilder list = new StringBuilder("{'app_list':[");
		for (int i = 1; i <= count; i++) {
			list.append("{'title':'App").append(i).append("','scheme':'app://app").append(i).append("'},");
		}
		return list.append("]}").toString();
	}

	@Test
	public void moreButtonOpensPanelOfTheRemainingApps() {
		CardAppListView card = bind(new CardAppListView(activity), new CardAppList(json(apps(7))));
		card.setOnShowPanelListener(new AppMorePanel.ShowPanelListener() {
			@Override
			public void onPanelShow() {
				heard.add("show");
			}

			@Override
			public void onPanelDismiss() {
				heard.add("dismiss");
			}
		});
		// In portrait the row shows App1 to App4 followed by More, so App5 onward go to the panel.
		assertNotNull(shown(card, "App4"));
		assertNull(shown(card, "App5"));
		((View) shown(card, "More").getParent().getParent()).performClick();
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		// The panel holds only the apps missing from the row, App5 to App7.
		assertNull(shown(panel.getContentView(), "App4"));
		assertNotNull(shown(panel.getContentView(), "App7"));
		shown(panel.getContentView(), "App6").performClick();
		// Tapping an app in the panel closes the panel and opens that app's scheme; the listener
		// hears show and then dismiss.
		assertFalse(panel.isShowing());
		assertEquals(Arrays.asList("show", "dismiss"), heard);
		assertEquals("app://app6", startedIntent().getDataString());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeRowHoldsEightSlots() {
		// In landscape, App1 to App7 plus More fill eight slots, so App8 and App9 go to the panel.
		CardAppListView card = bind(new CardAppListView(activity), new CardAppList(json(apps(9))));
		assertNotNull(shown(card, "App7"));
		assertNull(shown(card, "App8"));
		assertNotNull(shown(card, "More"));
	}

	@Test
	public void newFlagShowsWhenTheCountOfANewAppGrew() {
		CardAppListView card = new CardAppListView(activity);
		// In compare mode the flag shows only when a new_flag app's count rose since the last
		// update. At first 3 has nothing to compare, 3 to 5 shows the flag, and 5 to 5 hides it
		// again.
		card.setCompare(true);
		bind(card, new CardAppList(json("{'app_list':[{'title':'A','count':'3','new_flag':true}]}")));
		// The flag is the second child of the item that holds the title.
		View flag = ((ViewGroup) shown(card, "A").getParent().getParent()).getChildAt(1);
		assertEquals(View.GONE, flag.getVisibility());
		card.setCardInfo(new CardAppList(json("{'app_list':[{'title':'A','count':'5','new_flag':true}]}")));
		card.update();
		assertEquals(View.VISIBLE, flag.getVisibility());
		card.setCardInfo(new CardAppList(json("{'app_list':[{'title':'A','count':'5','new_flag':true}]}")));
		card.update();
		assertEquals(View.GONE, flag.getVisibility());
	}


	@Test
	public void batchFollowShowsUsersAndOpensTheTappedUser() throws Exception {
		// Ann is verified with type 0 and has a 7 px avatar; Bob has neither.
		CardBatchFollowView card = bind(new CardBatchFollowView(activity), new CardBatchFollow(json(
				"{'card_title':'Follow them','user_infos':[{'nickname':'Ann','scheme':'app://user?uid=1','verified_type':0,'avatar_url':'" + png(7) + "',"
						+ "'actionlog':{'content':'u1'}},{'nickname':'Bob','scheme':'app://user?uid=2'}]}")));
		assertNotNull(shown(card, "Follow them"));
		assertNotNull(shown(card, "Ann"));
		ViewGroup ann = (ViewGroup) shown(card, "Ann").getParent();
		ViewGroup row = (ViewGroup) ann.getParent();
		assertEquals(View.GONE, row.getChildAt(2).getVisibility());
		// The portrait mask follows verified status: visible for Ann and gone for Bob.
		assertEquals(View.VISIBLE, ann.findViewById(R.id.iv_portrait_mask).getVisibility());
		assertEquals(View.GONE, ((View) shown(card, "Bob").getParent()).findViewById(R.id.iv_portrait_mask).getVisibility());
		// A width of 7 shows that Ann's avatar file was loaded into her portrait view.
		waitFor(() -> width(ann.findViewById(R.id.iv_card_pic)) == 7);
		ann.performClick();
		assertEquals("app://user?uid=1", startedIntent().getDataString());
		// The content field of the user's actionlog object is what gets logged.
		assertTrue(logged("u1"));
		((View) shown(card, "Bob").getParent()).performClick();
		assertEquals("app://user?uid=2", startedIntent().getDataString());
	}

	@Test
	public void batchFollowButtonRunsItsActionAndTellsTheCaller() throws Exception {
		startServer("follow8", "{'type':'default','name':'Follow all'}", "{'type':'default','name':'Followed'}");
		CardBatchFollowView card = bind(new CardBatchFollowView(activity), new CardBatchFollow(json(
				"{'user_infos':[{'nickname':'Cy'}],'button':{'type':'default','name':'Follow all','params':'follow8'}}")));
		// Expected to be told exactly once, after the follow action brings the new state.
		card.setAsynCardListener(info -> heard.add("updated"));
		shown(card, "Follow all").performClick();
		waitFor(() -> shown(card, "Followed") != null);
		assertEquals(Collections.singletonList("updated"), heard);
		// A user without a scheme opens nothing.
		((View) shown(card, "Cy").getParent()).performClick();
		assertNull(startedIntent());
	}


	@Test
	public void couponShortensDescriptionBesideExtraAndOpensScheme() {
		// Signed in, so the click opens the scheme rather than prompting for login.
		signIn();
		CardCouponItemView card = bind(new CardCouponItemView(activity), new CardCoupon(json(
				"{'description':'Fifteen letters','description_extra':'3 new','scheme':'app://coupon','actionlog':'c1'}")));
		// With the extra shown beside it, the 15-letter description keeps its first 11 letters
		// plus three dots.
		assertNotNull(shown(card, "Fifteen let..."));
		assertNotNull(shown(card, "3 new"));
		card.performClick();
		assertEquals("app://coupon", startedIntent().getDataString());
		assertTrue(logged("c1"));
	}

	@Test
	public void couponLikeUnlikeAndStatisticSchemes() {
		signIn();
		LikeUtils.LikeOperation like = new LikeUtils.LikeOperation() {
			@Override
			public void like() {
				heard.add("like");
			}

			@Override
			public void unlike() {
				heard.add("unlike");
			}
		};
		// The like scheme calls like() and then the async listener; the unlike scheme calls only
		// unlike(). Neither scheme starts an activity.
		for (String scheme : new String[] {"app://like?id=1", "app://unlike?id=1"}) {
			CardCouponItemView card = bind(new CardCouponItemView(activity), new CardCoupon(json("{'scheme':'" + scheme + "'}")));
			card.setLikeOperation(like);
			card.setAsynCardListener(info -> heard.add("updated"));
			card.performClick();
		}
		assertEquals(Arrays.asList("like", "updated", "unlike"), heard);
		assertNull(startedIntent());
		bind(new CardCouponItemView(activity), new CardCoupon(json("{'scheme':'app://statistic?x=1'}"))).performClick();
		// The statistic scheme both logs code 154 and opens itself.
		assertTrue(logged("code:154"));
		assertEquals("app://statistic?x=1", startedIntent().getDataString());
	}

	@Test
	public void couponBadgeHighlightIconAndSearchRecordDelete() throws Exception {
		// Stores a count of 7 before binding; the messagebox card shows it as a badge.
		NotifyCountManager.getInstance(activity).setCount(7, true);
		CardCouponItemView box = bind(new CardCouponItemView(activity), new CardCoupon(json(
				"{'description':'Messages','scheme':'app://messagebox','icon_url':'/x'}")));
		TextView badge = shown(box, "7");
		assertEquals(R.drawable.main_badge_draft, shadowOf(badge.getBackground()).getCreatedFromResId());
		// On the message box card an icon_url gives no highlight icon, unlike the card below.
		assertEquals(View.GONE, box.highlightIcon.getVisibility());
		// Signed in only now; the badge checks above ran as a visitor.
		signIn();
		box.performClick();
		assertEquals("app://messagebox", startedIntent().getDataString());

		CardCouponItemView hot = bind(new CardCouponItemView(activity), new CardCoupon(json(
				"{'description':'Hot','pic_url':'" + png(5) + "','icon_url':'" + png(6) + "','search_record':true}")));
		assertEquals(View.VISIBLE, hot.highlightIcon.getVisibility());
		// search_record alone leaves the delete button hidden. The record card below sets a delete
		// listener before binding, and there the button shows.
		assertEquals(View.GONE, hot.findViewById(R.id.iv_search_record_del).getVisibility());
		waitFor(() -> width(hot.highlightIcon) == 6 && width(hot.iconImage) == 5);

		CardCouponItemView record = new CardCouponItemView(activity);
		record.setDelOnClickListener(v -> heard.add("delete"));
		bind(record, new CardCoupon(json("{'description':'old search','search_record':true}")));
		ImageView delete = record.findViewById(R.id.iv_search_record_del);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(Collections.singletonList("delete"), heard);
	}


	@Test
	public void doubleButtonOpensEachItemScheme() throws Exception {
		signIn();
		CardDoubleBtnView card = bind(new CardDoubleBtnView(activity), new CardDoubleBtn(json("{'left_card_item':{'title':'Photos',"
				+ "'scheme':'app://photos','pic':'" + png(3) + "'},'right_card_item':{'title':'Videos','scheme':'app://videos'}}")));
		// Only the left item has a pic, 3 px wide; the right image view stays hidden.
		waitFor(() -> width(card.findViewById(R.id.iv_left)) == 3);
		assertEquals(View.GONE, card.findViewById(R.id.iv_right).getVisibility());
		((View) shown(card, "Photos").getParent()).performClick();
		assertEquals("app://photos", startedIntent().getDataString());
		((View) shown(card, "Videos").getParent()).performClick();
		assertEquals("app://videos", startedIntent().getDataString());
	}
}
