/*
 * Every page-card test follows the same steps. It binds the card with bind, which lays out a new
 * card 480 px wide. It taps views and reads the Intent the card started through startedIntent and
 * assertOpened. Pictures come from real PNG files written by png, and loaded tells a decoded file
 * apart from any other drawable by its 20 px width. actionLogs collects what was logged under the
 * "ActionLog" tag, so tests can check that each tap logs its actionlog exactly once and in order.
 * Sign-in, network state and main-looper time are changed inside single tests to reach visitor,
 * offline and cycling cases.
 */
package com.sina.weibo.card.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.CardTestCase;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.model.CardBigPic;
import com.sina.weibo.card.model.CardPicture;
import com.sina.weibo.card.model.CardPlainText;
import com.sina.weibo.card.model.CardSinglePic;
import com.sina.weibo.card.model.CardThreeApps;
import com.sina.weibo.card.model.CardTitle;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.models.OriginalPicItem;
import com.sina.weibo.models.StatisticInfo4Serv;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.PicAttachmentUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page cards and what every page card does (BaseCardView), each bound from
 * JSON in an Activity, laid out and tapped as the app does.
 */
public class PageCardsTest extends CardTestCase {

	/**
	 * Static so every png call in the run gets a new file name, even across tests that share the
	 * cache directory.
	 */
	private static int files;

	/**
	 * Unlike GuideAndUserCardsTest.bind this does not idle the looper, so image loads are awaited
	 * with waitFor.
	 */
	private <T extends BaseCardView> T bind(T card, PageCardInfo info) {
		card.setCardInfo(info);
		card.update();
		if (card.getParent() == null) {
			layout(card, 480);
		}
		return card;
	}

	/** A PNG file of one colour, under a name no other test uses. */
	private String png(int color) throws Exception {
		// 20 × 10 px, so that loaded() can recognise the decoded file by its 20 px width.
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(activity.getCacheDir(), "pic" + (files++) + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	private static boolean loaded(ImageView view) {
		Drawable d = view.getDrawable();
		// Any other drawable, or a bitmap of another width, counts as not yet loaded.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 20;
	}

	private static TextView text(View card, int id) {
		return (TextView) card.findViewById(id);
	}

	private static List<String> actionLogs() {
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ActionLog")) {
			logs.add(item.msg);
		}
		return logs;
	}

	/** Asserts the Intent the card started opens uri, with the statistic info of this activity. */
	private Intent assertOpened(String uri) {
		Intent intent = startedIntent();
		assertNotNull(intent);
		assertEquals(uri, intent.getDataString());
		// The statistic info must name this activity's class as its uicode, which every card puts
		// on the Intents it starts.
		StatisticInfo4Serv info = (StatisticInfo4Serv) intent.getSerializableExtra(IntentHelper.KEY_STATISTIC_INFO);
		assertEquals(activity.getClass().getName(), info.getUicode());
		return intent;
	}

	@Test
	public void titleCardShowsTitleAndOpensScheme() {
		CardTitleView card = bind(new CardTitleView(activity),
				new CardTitle(json("{'title':'Hot','scheme':'app://topics','actionlog':'a1'}")));
		assertEquals("Hot", ((TextView) card.getChildAt(0)).getText().toString());
		// A title card has no background, unlike the other cards.
		assertNull(card.getBackground());
		card.performClick();
		assertOpened("app://topics");
		// One tap logs the card's actionlog exactly once.
		assertEquals(Arrays.asList("a1"), actionLogs());
	}

	@Test
	public void everyCardWaitsThemesShowsArrowAndTellsExtraClick() {
		CardPicView card = new CardPicView(activity);
		// update() before any card info leaves the content (child 0) hidden and shows the
		// placeholder (child 1) at the middle empty-view height.
		card.update();
		View content = card.getChildAt(0);
		View placeholder = card.getChildAt(1);
		assertEquals(View.GONE, content.getVisibility());
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.card_empty_view_middle_height),
				placeholder.getLayoutParams().height);
		final List<Integer> clicks = new ArrayList<Integer>();
		card.setExtraClickListener((v, position) -> clicks.add(position));
		bind(card, new CardSinglePic(json("{'sub_title':'S','scheme':'app://s','display_arrow':true,'actionlog':'p'}")));
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(View.GONE, placeholder.getVisibility());
		assertNotNull(card.getBackground());
		assertEquals(activity.getColor(R.color.main_content_text_color),
				text(card, R.id.tv_card_title).getCurrentTextColor());
		// Child 2 is the arrow, shown because display_arrow is true.
		ImageView arrow = (ImageView) card.getChildAt(2);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		assertNotNull(arrow.getDrawable());
		// The source type is passed on as the "sourcetype" extra, and an extra click on the card
		// reports position 0.
		card.setSourceType("feed");
		card.performClick();
		assertEquals("feed", assertOpened("app://s").getStringExtra("sourcetype"));
		assertEquals(Arrays.asList(0), clicks);
		assertEquals(Arrays.asList("p"), actionLogs());

		// Binding the same card again without display_arrow hides the arrow.
		card.setCardInfo(new CardSinglePic(json("{'sub_title':'S'}")));
		card.update();
		assertEquals(View.GONE, arrow.getVisibility());
	}

	@Test
	public void picCardShowsSubtitleAndPicture() throws Exception {
		String pic = png(Color.RED);
		CardPicView card = bind(new CardPicView(activity),
				new CardSinglePic(json("{'sub_title':'Today','pic':'" + pic + "'}")));
		assertEquals("Today", text(card, R.id.tv_card_title).getText().toString());
		final ImageView image = (ImageView) card.findViewById(R.id.iv_card_pic);
		waitFor(() -> loaded(image));

		CardPicView bare = bind(new CardPicView(activity), new CardSinglePic(json("{'pic':'" + pic + "'}")));
		// Without sub_title the title view is GONE.
		assertEquals(View.GONE, text(bare, R.id.tv_card_title).getVisibility());
	}

	@Test
	public void picItemCardShowsRemotePicturesOpensItemAndCloses() throws Exception {
		String pic = png(Color.BLUE);
		StaticInfo.setCurrentUser(new JsonUserInfo());
		CardPicItemView card = bind(new CardPicItemView(activity), new CardPicture(json(
				"{'card_title':'New books','title_highlight':['books'],'close_enable':1,'scheme':'app://books',"
						+ "'pic_items':[{'pic':'" + pic + "','scheme':'app://book1','desc':'One','actionlog':'b1'},"
						+ "{'pic':'" + pic + "','scheme':'app://book2','desc':'Two'}]}")));
		TextView title = text(card, R.id.tv_card_pic_title);
		assertEquals("New books", title.getText().toString());
		// title_highlight ["books"] colours that word. In "New books" it starts at index 4, after
		// "New ".
		ForegroundColorSpan[] spans = ((Spanned) title.getText()).getSpans(0, 9, ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(4, ((Spanned) title.getText()).getSpanStart(spans[0]));
		View slot1 = card.findViewById(R.id.fr_pic1);
		final ImageView pic1 = (ImageView) slot1.findViewById(R.id.iv_card_pic);
		waitFor(() -> loaded(pic1));
		assertEquals("One", text(slot1, R.id.tv_content).getText().toString());
		assertEquals(View.VISIBLE, card.findViewById(R.id.fr_pic2).getVisibility());
		// Unused slots are INVISIBLE, not GONE, unlike the multi-user card's last slot.
		assertEquals(View.INVISIBLE, card.findViewById(R.id.fr_pic3).getVisibility());
		assertEquals(View.INVISIBLE, card.findViewById(R.id.fr_pic4).getVisibility());

		// A slot opens its own item scheme and logs its actionlog; a click on the card itself
		// opens the card scheme.
		slot1.performClick();
		assertOpened("app://book1");
		assertEquals(Arrays.asList("b1"), actionLogs());
		card.performClick();
		assertOpened("app://books");
		// Drawn again with an item that opens nothing: its slot no longer opens the earlier book.
		bind(card, new CardPicture(json("{'scheme':'app://books','pic_items':[{'pic':'" + pic + "'}]}")));
		slot1.performClick();
		assertNull(startedIntent());

		final List<Integer> clicks = new ArrayList<Integer>();
		card.setExtraClickListener((v, position) -> clicks.add(position));
		// The close button hides the card and reports position 1 to the extra-click listener.
		card.findViewById(R.id.closeimg).performClick();
		assertEquals(View.GONE, card.getVisibility());
		assertEquals(Arrays.asList(1), clicks);
	}

	@Test
	public void localComposeCardShowsAttachmentsAndOpensWithSelectNumber() throws Exception {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			paths.add(png(Color.GREEN));
		}
		// Five files are saved under time stamp "ts1", which the card with imagetype "local" looks
		// up.
		PicAttachmentUtils.savePicAttachments(activity, "ts1", paths);
		final CardPicItemView card = bind(new CardPicItemView(activity), new CardPicture(json(
				"{'imagetype':'local','time_stamp':'ts1','card_title':'Post them',"
						+ "'scheme':'app://compose?content_type=1','actionlog':'c'}")));
		waitFor(() -> loaded((ImageView) card.findViewById(R.id.fr_pic4).findViewById(R.id.iv_card_pic)));
		card.performClick();
		// With five attachments saved, the card appends selectnumber=4 to its scheme.
		assertOpened("app://compose?content_type=1&selectnumber=4");
		assertEquals(Arrays.asList("c"), actionLogs());
	}

	@Test
	public void visitorsLogInUnlessTheCardLetsThemBrowse() {
		CardPicItemView pics = bind(new CardPicItemView(activity),
				new CardPicture(json("{'scheme':'app://books'}")));
		pics.performClick();
		assertNull(startedIntent());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// An https scheme opens even for a visitor.
		bind(pics, new CardPicture(json("{'scheme':'https://example.com/books'}"))).performClick();
		assertOpened("https://example.com/books");

		CardPlainTextView text = bind(new CardPlainTextView(activity),
				new CardPlainText(json("{'description':'D','scheme':'app://d'}")));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Clears the earlier dialog so the next assertNotNull proves the plain text card raised
		// one of its own.
		ShadowAlertDialog.reset();
		text.performClick();
		assertNull(startedIntent());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		StaticInfo.setCurrentUser(new JsonUserInfo());
		// With a user set the scheme opens even though the network is still gone.
		text.performClick();
		assertOpened("app://d");
	}

	@Test
	public void plainTextCardShowsTextsInItsStyleAndLetsTheWindowDraw() {
		CardPlainTextView card = bind(new CardPlainTextView(activity), new CardPlainText(json(
				"{'card_title':'Weather','description':'Rain today','des_highlight':['Rain'],"
						+ "'source':'From news','scheme':'app://weather'}")));
		assertEquals("Weather", text(card, R.id.tvTitle).getText().toString());
		TextView content = text(card, R.id.tvContent);
		assertEquals("Rain today", content.getText().toString());
		// des_highlight ["Rain"] puts one colour span over characters 0–4.
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, 4, ForegroundColorSpan.class).length);
		assertEquals("From news", text(card, R.id.tvSource).getText().toString());
		assertEquals(activity.getColor(R.color.main_content_text_color), content.getCurrentTextColor());
		// dispatchOnPreDraw returns true only when a listener cancels the draw, so false means the
		// card lets it go ahead.
		assertFalse("draw cancelled", card.getViewTreeObserver().dispatchOnPreDraw());
		card.performClick();
		assertOpened("app://weather");

		CardPlainTextView search = bind(new CardPlainTextView(activity),
				new CardPlainText(json("{'description':'Hit','search_plain_card':true}")));
		assertEquals(View.GONE, text(search, R.id.tvTitle).getVisibility());
		assertEquals(View.GONE, text(search, R.id.tvSource).getVisibility());
		assertEquals(activity.getColor(R.color.search_card_plaintext_content_color),
				text(search, R.id.tvContent).getCurrentTextColor());
	}

	@Test
	public void threeAppsCardShowsTitlesAndCountsAlsoWhenReused() {
		CardTreeAppsView card = bind(new CardTreeAppsView(activity), new CardThreeApps(json(
				"{'apps':[{'title':'Photos','count':'12345'},{'title':'Top\\nstories'},{'title':'Music'}]}")));
		assertEquals("Photos", text(card, R.id.tvAppName1).getText().toString());
		// Counts are shortened, e.g. "12345" shows as "12.3K".
		assertEquals("12.3K", text(card, R.id.tvAppNum1).getText().toString());
		// A title with a line break is split: the first line becomes the name and the second
		// replaces the count ("Top" and "stories").
		assertEquals("Top", text(card, R.id.tvAppName2).getText().toString());
		assertEquals("stories", text(card, R.id.tvAppNum2).getText().toString());
		assertEquals("Music", text(card, R.id.tvAppName3).getText().toString());
		// The third app has neither a count nor a second line, so its count view is GONE.
		assertEquals(View.GONE, text(card, R.id.tvAppNum3).getVisibility());

		card.setCardInfo(new CardThreeApps(json(
				"{'apps':[{'title':'A','count':'1'},{'title':'B','count':'2'},{'title':'C','count':'x'}]}")));
		card.update();
		// Rebinding shows the count view again, and a count that is not a number ("x") shows "0".
		assertEquals("0", text(card, R.id.tvAppNum3).getText().toString());
		assertEquals(View.VISIBLE, text(card, R.id.tvAppNum3).getVisibility());

		card.setCardInfo(new CardThreeApps(json("{'apps':[{'title':'Hot\\n'},{'title':'B'},{'title':'C'}]}")));
		card.update();
		assertEquals("Hot", text(card, R.id.tvAppName1).getText().toString());
		// "Hot\n" splits into "Hot" and an empty second line, which replaces the count with "".
		assertEquals("", text(card, R.id.tvAppNum1).getText().toString());
	}

	@Test
	public void bigPicCardShowsCaptionAndOpensSchemeOrViewer() throws Exception {
		String pic = png(Color.YELLOW);
		CardBigPicView card = bind(new CardBigPicView(activity), new CardBigPic(json(
				"{'pic':'" + pic + "','content1':'Sunset','scheme':'app://album','actionlog':'bp',"
						+ "'flag_pic':' " + pic + "'}")));
		ViewGroup frame = (ViewGroup) card.getChildAt(0);
		assertEquals("Sunset", ((TextView) frame.getChildAt(1)).getText().toString());
		final ImageView image = (ImageView) frame.getChildAt(0);
		waitFor(() -> loaded(image) && loaded(card.getRightImage()));
		// The height follows the card width at 82/306: 480 * 82 / 306 = 128 px after integer
		// division.
		assertEquals(480 * 82 / 306, card.getHeight());
		card.performClick();
		assertOpened("app://album");

		CardBigPicView viewer = bind(new CardBigPicView(activity), new CardBigPic(json(
				"{'pic':'" + pic + "','pic_big':'http://x/big.jpg','actionlog':'v'}")));
		// Without content1 the caption is INVISIBLE.
		assertEquals(View.INVISIBLE, ((ViewGroup) viewer.getChildAt(0)).getChildAt(1).getVisibility());
		// Without a scheme but with pic_big, a click opens the image viewer, passing pic_big as
		// the first picture's original URL.
		viewer.performClick();
		Intent intent = startedIntent();
		assertEquals("com.sina.weibo.ImageViewer", intent.getComponent().getClassName());
		assertNotNull(intent.getSerializableExtra(IntentHelper.KEY_STATISTIC_INFO));
		assertEquals("http://x/big.jpg", pictures(intent).get(0).getPicInfo().getOriginalUrl());
		// Both cards log their actionlog in click order.
		assertEquals(Arrays.asList("bp", "v"), actionLogs());
	}

	@SuppressWarnings("unchecked")
	private static List<OriginalPicItem> pictures(Intent intent) {
		return (List<OriginalPicItem>) intent.getSerializableExtra("pic_list");
	}

	@Test
	public void cyclePagerCardCyclesAndOpensItemSchemeOrViewerAtIndex() throws Exception {
		String pic = png(Color.CYAN);
		NewCardBigPicView card = bind(new NewCardBigPicView(activity), new CardBigPic(json(
				"{'pic_items':[{'pic':'" + pic + "','schema':'app://first','actionlog':'i1'},"
						+ "{'pic':'" + pic + "','pic_big':'http://x/2.jpg'}]}")));
		ViewGroup pager = (ViewGroup) card.getChildAt(0);
		assertEquals(View.VISIBLE, pager.getChildAt(0).getVisibility());
		assertEquals(View.GONE, pager.getChildAt(1).getVisibility());
		// The pager shows item 0 first and opens its scheme.
		pager.performClick();
		assertEquals("app://first", startedIntent().getDataString());
		assertEquals(Arrays.asList("i1"), actionLogs());

		// After 3 s of main-looper time the pager has moved on to item 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, pager.getChildAt(1).getVisibility());
		pager.performClick();
		Intent intent = startedIntent();
		// Item 1 has no scheme, so the viewer opens at index 1 with its pic_big.
		assertEquals(1, intent.getIntExtra("default_pic_index", -1));
		assertEquals("http://x/2.jpg", pictures(intent).get(1).getPicInfo().getOriginalUrl());
		// A click on the card itself, outside the pager, opens the viewer at index 0.
		card.performClick();
		assertEquals(0, startedIntent().getIntExtra("default_pic_index", -1));

		// Bound while on screen, and updated again, it keeps cycling.
		NewCardBigPicView shown = new NewCardBigPicView(activity);
		// Laid out before the card info is bound, so cycling has to start for a card that is
		// already on screen.
		layout(shown, 480);
		ViewGroup cycling = (ViewGroup) bind(shown, new CardBigPic(json(
				"{'pic_items':[{'pic':'" + pic + "'},{'pic':'" + pic + "'},{'pic':'" + pic + "'}]}"))).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, cycling.getChildAt(1).getVisibility());
		// update() resets the pager to item 0, and it keeps cycling afterwards.
		shown.update();
		assertEquals(View.VISIBLE, cycling.getChildAt(0).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, cycling.getChildAt(1).getVisibility());

		NewCardBigPicView single = bind(new NewCardBigPicView(activity),
				new CardBigPic(json("{'pic':'" + pic + "','scheme':'app://one'}")));
		single.getChildAt(0).performClick();
		assertEquals("app://one", startedIntent().getDataString());
	}
}
