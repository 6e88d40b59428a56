/*
 * Robolectric tests that build each portrait and picture card from a JSON model and render it
 * through show. Each test then checks the card's texts, visibilities, loaded pictures and the
 * intent a tap starts. Pictures are temporary one-colour PNG files, so a loaded bitmap is
 * recognised by the colour of its pixel at (1,1). Default avatars and icons are recognised by the
 * resource id their drawable was created from. The three-picture tests also install a
 * PicsWallDataProvider, whose list, adapter id and data version decide what PictureListProvider
 * holds when the image viewer opens.
 */
package com.sina.weibo.card.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.CardTestCase;
import com.sina.weibo.PictureListProvider;
import com.sina.weibo.card.model.CardMutiUser;
import com.sina.weibo.card.model.CardSort;
import com.sina.weibo.card.model.CardSpecialTitle;
import com.sina.weibo.card.model.CardThreePicture;
import com.sina.weibo.card.model.CardThreePictureElement;
import com.sina.weibo.card.model.CardTinyPortraits;
import com.sina.weibo.card.model.CardTransantion;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.models.OriginalPicItem;
import com.sina.weibo.utils.ImageConstants;
import com.sina.weibo.utils.IntentHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PortraitAndPictureCardsTest extends CardTestCase {

	/** A new PNG file of one colour, as a file: URL. */
	static String png(int color) throws Exception {
		// eraseColor fills every pixel of the 4x4 bitmap, so any pixel a check reads back holds
		// the colour; PNG is lossless, so the colour survives compression exactly.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// createTempFile makes a new name on every call, so two pictures of the same colour still
		// get distinct URLs.
		File file = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Cards here receive a file: URL, unlike the bare path that TimelineCardsTest's png
		// returns.
		return "file:" + file.getPath();
	}

	/**
	 * The model is set before update so update renders it, and the 480-pixel layout gives image
	 * views a size to load into; the same card is returned with its own type so callers can keep
	 * using it.
	 */
	private <T extends BaseCardView> T show(T card, PageCardInfo info) {
		card.setCardInfo(info);
		card.update();
		layout(card, 480);
		return card;
	}

	private static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	private static int visibility(View parent, int id) {
		return parent.findViewById(id).getVisibility();
	}

	private static int shadowId(ImageView view) {
		// The drawable is matched by the resource id it was inflated from, not by pixels, so the
		// check works for drawables that are not bitmaps.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Waits until the view shows a loaded bitmap of the colour. */
	private static void waitForPicture(ImageView view, int color) throws Exception {
		// The check needs a BitmapDrawable whose pixel matches, so a placeholder or a picture of
		// another colour never satisfies it.
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) == color);
	}

	/** A tap of the card or view opened the scheme with the statistic info. */
	private void assertOpens(View view, String scheme) {
		// The started intent must carry both the expected data URI and a statistic-info extra, so
		// a tap that skips the statistic info also fails.
		view.performClick();
		Intent intent = startedIntent();
		assertEquals(scheme, intent.getDataString());
		assertNotNull(intent.getSerializableExtra(IntentHelper.KEY_STATISTIC_INFO));
	}

	@Test
	public void smallPortraitsShowTitleAndAvatars() throws Exception {
		// The first user has a portrait and verified_type 0, so it should load the red picture and
		// show the mask; the second has neither and should fall back to the default avatar with no
		// mask.
		String url = png(Color.RED);
		CardSmallPortraitsView card = show(new CardSmallPortraitsView(activity), new CardMutiUser(json(
				"{'card_title':'Friends','scheme':'app://friends','user_infos':[{'profile_image_url':'" + url
						+ "','verified_type':0},{'screen_name':'b'}]}")));
		assertEquals("Friends", text(card, R.id.tv_card_title));
		View first = card.findViewById(R.id.fr_people1);
		waitForPicture((ImageView) first.findViewById(R.id.iv_card_pic), Color.RED);
		assertEquals(View.VISIBLE, visibility(first, R.id.iv_portrait_mask));
		View second = card.findViewById(R.id.fr_people2);
		assertEquals(R.drawable.avatar_default, shadowId((ImageView) second.findViewById(R.id.iv_card_pic)));
		assertEquals(View.GONE, visibility(second, R.id.iv_portrait_mask));
		// Unused slots are INVISIBLE rather than GONE, so the grid keeps its spacing; slots 3 and
		// 7 sample that range.
		assertEquals(View.INVISIBLE, visibility(card, R.id.fr_people3));
		assertEquals(View.INVISIBLE, visibility(card, R.id.fr_people7));
		assertOpens(card, "app://friends");

		// Without card_title the title view is removed entirely.
		card = show(new CardSmallPortraitsView(activity), new CardMutiUser(json("{'user_infos':[{}]}")));
		assertEquals(View.GONE, visibility(card, R.id.tv_card_title));
	}

	@Test
	public void tinyPortraitsShowDescriptionAndPortraits() throws Exception {
		// Unlike small portraits, a tiny-portrait user without profile_image_url is hidden (GONE)
		// instead of showing a default avatar, and unused slots are GONE as well.
		String url = png(Color.GREEN);
		CardTinyPortraitsView card = show(new CardTinyPortraitsView(activity), new CardTinyPortraits(json(
				"{'desc1':'3 friends follow','scheme':'app://tiny','user_infos':[{'profile_image_url':'" + url
						+ "'},{'screen_name':'no portrait'}]}")));
		assertEquals("3 friends follow", text(card, R.id.tvDesc1));
		waitForPicture((ImageView) card.findViewById(R.id.fr_people1).findViewById(R.id.iv_card_pic), Color.GREEN);
		assertEquals(View.GONE, visibility(card, R.id.fr_people2));
		assertEquals(View.GONE, visibility(card, R.id.fr_people4));
		assertOpens(card, "app://tiny");
	}

	@Test
	public void sortShowsRankHeadNameAndDescription() throws Exception {
		String url = png(Color.BLUE);
		CardSortView card = show(new CardSortView(activity), new CardSort(json("{'sort_no':2,'head_url':'" + url
				+ "','name':'Alice','desc1':'98 points','scheme':'app://rank'}")));
		// sort_no arrives as the number 2 and is shown as the text "2".
		assertEquals("2", text(card, R.id.number));
		assertEquals("Alice", text(card, R.id.left_child));
		assertEquals("98 points", text(card, R.id.right_child));
		waitForPicture((ImageView) card.findViewById(R.id.head), Color.BLUE);
		assertOpens(card, "app://rank");

		// Missing rank, head and description: number and right side hidden, default head.
		card = show(new CardSortView(activity), new CardSort(json("{'name':'Bob'}")));
		assertEquals(View.GONE, visibility(card, R.id.number));
		assertEquals(View.GONE, visibility(card, R.id.right_child));
		assertEquals(R.drawable.avatar_default, shadowId((ImageView) card.findViewById(R.id.head)));
	}

	@Test
	public void specialTitleShowsPictureDescriptionAndIcon() throws Exception {
		String pic = png(Color.YELLOW);
		// display_arrow is true here, yet the arrow must stay hidden because an icon fills the
		// same spot.
		CardSpecialTitleView card = show(new CardSpecialTitleView(activity), new CardSpecialTitle(json(
				"{'pic':'" + pic + "','desc':'Weekly picks','icon':'" + png(Color.CYAN)
						+ "','display_arrow':true,'scheme':'app://special'}")));
		assertEquals("Weekly picks", text(card, R.id.tv_content1));
		waitForPicture((ImageView) card.findViewById(R.id.iv_title_pic), Color.YELLOW);
		waitForPicture((ImageView) card.findViewById(R.id.iv_title_icon), Color.CYAN);
		assertFalse(arrowShown(card));
		assertOpens(card, "app://special");
	}

	/** The right icon and the arrow tip compete; dot reminds follow the card's unread id. */
	@Test
	public void specialTitleRemindsAndArrow() {
		// Without pic or icon both image views are GONE, so display_arrow leaves the arrow
		// visible.
		CardSpecialTitleView card = show(new CardSpecialTitleView(activity), new CardSpecialTitle(json(
				"{'desc':'Messages','display_arrow':true,'card_unread_id':'node1','scheme':'app://msg'}")));
		ImageView icon = (ImageView) card.findViewById(R.id.iv_title_icon);
		assertEquals(View.GONE, icon.getVisibility());
		assertEquals(View.GONE, visibility(card, R.id.iv_title_pic));
		assertTrue(arrowShown(card));

		// A remind for an id other than card_unread_id "node1" changes nothing.
		card.showDotRemind("other");
		assertEquals(View.GONE, icon.getVisibility());
		// The matching id puts the new_dot drawable into the icon view and hides the arrow in its
		// place.
		card.showDotRemind("node1");
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.new_dot, shadowId(icon));
		assertFalse(arrowShown(card));

		// Opening the card clears the remind: the arrow is back.
		assertOpens(card, "app://msg");
		// Opening the card is expected to clear the remind: the icon returns to GONE and the arrow
		// to VISIBLE.
		assertEquals(View.GONE, icon.getVisibility());
		assertTrue(arrowShown(card));

		// A first show-new state keeps the arrow hidden.
		card = show(new CardSpecialTitleView(activity), new CardSpecialTitle(json(
				"{'desc':'New','display_arrow':true,'show_new_states':[true]}")));
		assertFalse(arrowShown(card));
	}

	/** Whether the card shows its arrow tip. */
	private static boolean arrowShown(ViewGroup card) {
		// Only direct children are scanned, so an arrow nested deeper in the card is not found.
		for (int i = 0; i < card.getChildCount(); i++) {
			View child = card.getChildAt(i);
			if (child instanceof ImageView && child.getVisibility() == View.VISIBLE
					&& shadowId((ImageView) child) == R.drawable.common_icon_small_arrow) {
				return true;
			}
		}
		return false;
	}

	private CardThreePictureView threePictures(CardThreePicture info, final int adapterId, final int version) {
		CardThreePictureView card = new CardThreePictureView(activity);
		// The wall list is a copy taken once; the provider hands out this same instance on every
		// call, which lets pictureWallThumbnails tell whether the card rebuilt the viewer list.
		final ArrayList<CardThreePictureElement> wall = new ArrayList<CardThreePictureElement>(info.getPics());
		card.setPicsWallDataProvider(new CardThreePicture.PicsWallDataProvider() {
			public ArrayList<CardThreePictureElement> getPictureWallDatas() {
				return wall;
			}

			public int getApdaterId() {
				return adapterId;
			}

			public int getDataVersion() {
				return version;
			}
		});
		return show(card, info);
	}

	@Test
	public void threePicturesShowAndOpen() throws Exception {
		String first = png(Color.RED);
		CardThreePicture info = new CardThreePicture(json("{'scheme':'app://album','pics':[{'pic_small':'" + first
				+ "','scheme':'app://pic1'},{'pic_small':'" + png(Color.GREEN) + "'}]}"));
		CardThreePictureView card = threePictures(info, 1, 1);
		// The first child is the row. Children 0 to 2 are the picture slots and child 3 is the
		// view that opens the card's own scheme.
		ViewGroup row = (ViewGroup) card.getChildAt(0);
		waitForPicture((ImageView) row.getChildAt(0), Color.RED);
		waitForPicture((ImageView) row.getChildAt(1), Color.GREEN);
		// Only two pics are given, so the third slot gets no drawable, and tapping it starts
		// nothing.
		assertNull(((ImageView) row.getChildAt(2)).getDrawable());

		// A picture with its own scheme opens that scheme; a picture without one opens the image
		// viewer at its index, here 1, with the two-picture list put in PictureListProvider.
		row.getChildAt(0).performClick();
		assertEquals("app://pic1", startedIntent().getDataString());
		row.getChildAt(1).performClick();
		Intent viewer = startedIntent();
		assertEquals("com.sina.weibo.ImageViewer", viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("default_pic_index", -1));
		assertEquals("from_piclist_provider", viewer.getStringExtra("from"));
		assertEquals(2, PictureListProvider.getPictureList().size());
		row.getChildAt(2).performClick();
		assertNull(startedIntent());
		assertOpens(row.getChildAt(3), "app://album");
	}

	/**
	 * The viewer's thumbnails: small off Wi-Fi and middle on it, a cached middle or small file wins, a
	 * given thumbnail stays; the wall's list is rebuilt only when the data version changes, and handed to
	 * the viewer at every tap.
	 */
	@Test
	public void pictureWallThumbnails() throws Exception {
		// Empty cache files for s2 and m3 make those two URLs count as cached without any
		// download.
		String cache = activity.getCacheDir().getAbsolutePath();
		for (String url : new String[] {"http://x/s2", "http://x/m3"}) {
			File file = ImageConstants.getCacheFile(cache, url, ImageConstants.DEFAULT_CACHE_TYPE);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		// Expected thumbnails: pic 1 has nothing cached and the test is not on Wi-Fi, so s1; pic 2
		// has its small file cached, so s2; pic 3 has its middle cached, so m3 even though s3 is
		// listed too; pic 4 gives thumbnail_url t4, which is kept.
		CardThreePicture info = new CardThreePicture(json("{'pics':[{'pic_small':'http://x/s1','pic_middle':"
				+ "'http://x/m1'},{'pic_small':'http://x/s2','pic_middle':'http://x/m2'},{'pic_small':'http://x/s3',"
				+ "'pic_middle':'http://x/m3'},{'original_pic_item':{'pic_info':{'thumbnail_url':'http://x/t4'}}}]}"));
		ViewGroup row = (ViewGroup) threePictures(info, 7, 1).getChildAt(0);
		row.getChildAt(0).performClick();
		String[] expected = {"http://x/s1", "http://x/s2", "http://x/m3", "http://x/t4"};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], PictureListProvider.getPictureList().get(i).getPicInfo().getThumbnailUrl());
		}
		ArrayList<OriginalPicItem> built = PictureListProvider.getPictureList();
		// After the provider is cleared, a tap with the same adapter id 7 and data version 1 must
		// hand over the very same list instance, so the list is reused, not rebuilt, yet set again
		// on each tap.
		PictureListProvider.setPictureList(null);
		startedIntent();
		row.getChildAt(1).performClick();
		assertSame(built, PictureListProvider.getPictureList());
		assertEquals(1, startedIntent().getIntExtra("default_pic_index", -1));

		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The Wi-Fi network makes middle pictures the default thumbnail; the data version changes
		// to 2 so the wall's list is rebuilt and the new choice shows, giving m5.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		info = new CardThreePicture(json("{'pics':[{'pic_small':'http://x/s5','pic_middle':'http://x/m5'}]}"));
		((ViewGroup) threePictures(info, 7, 2).getChildAt(0)).getChildAt(0).performClick();
		assertEquals("http://x/m5", PictureListProvider.getPictureList().get(0).getPicInfo().getThumbnailUrl());
	}

	@Test
	public void transactionShowsPictureTextsAndDesc2Colour() throws Exception {
		String pic = png(Color.MAGENTA);
		// desc2_color 1 should colour desc2 0xFFEB7350, and desc2_color 2 below should give
		// 0xFF5D5D5D.
		CardTransactionView card = show(new CardTransactionView(activity), new CardTransantion(json("{'pic_url':'"
				+ pic + "','title_sub':'Order 12','desc1':'Paid','desc2':'$5','desc3':'Today','desc2_color':1,"
				+ "'scheme':'app://order'}")));
		assertEquals("Order 12", text(card, R.id.tvTitleSub));
		assertEquals("Paid", text(card, R.id.tvDesc1));
		assertEquals("$5", text(card, R.id.tvDesc2));
		assertEquals("Today", text(card, R.id.tvDesc3));
		assertEquals(0xFFEB7350, ((TextView) card.findViewById(R.id.tvDesc2)).getCurrentTextColor());
		waitForPicture((ImageView) card.findViewById(R.id.ivCardPic), Color.MAGENTA);
		// The picture frame and the whole card open the same scheme.
		assertOpens(card.findViewById(R.id.ivCardPicRoot), "app://order");
		assertOpens(card, "app://order");

		// Without pic_url the picture frame is GONE.
		card = show(new CardTransactionView(activity), new CardTransantion(json("{'desc2':'x','desc2_color':2}")));
		assertEquals(View.GONE, visibility(card, R.id.ivCardPicRoot));
		assertEquals(0xFF5D5D5D, ((TextView) card.findViewById(R.id.tvDesc2)).getCurrentTextColor());
	}
}
