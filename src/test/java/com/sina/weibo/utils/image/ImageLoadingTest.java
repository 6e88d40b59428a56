/*
 * Robolectric tests of how card views load pictures: from file URLs of temp files, from a local
 * HTTP server, from the disk cache, and through load tasks with listeners. The helpers make PNGs
 * whose width identifies them, bind a card to a URL, lay it out, and then poll with waitFor until
 * the expected width appears. Where a view must not change, the test first waits for the competing
 * load to reach BitmapMemoryCache. It then sleeps and idles the main looper, so that any late
 * callback has run before the assertion.
 */
package com.sina.weibo.utils.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sina.resources.R;
import com.sina.weibo.CardTestCase;
import com.sina.weibo.card.model.CardMutiUser;
import com.sina.weibo.card.model.CardSinglePic;
import com.sina.weibo.card.view.CardPicView;
import com.sina.weibo.card.view.CardSmallPortraitsView;
import com.sina.weibo.utils.BitmapMemoryCache;
import com.sina.weibo.utils.CallbackImageLoadTask;
import com.sina.weibo.utils.ImageConstants;
import com.sina.weibo.utils.ScreenUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

/** Pictures of the cards: loaded from file and http URLs, default images, reuse, caches. */
public class ImageLoadingTest extends CardTestCase {

	/** A PNG of the given width (the width tells the pictures apart). */
	private static byte[] png(int width) {
		// Height is fixed at 2 and only the width varies; the quality 100 has no effect on
		// lossless PNG output.
		Bitmap bitmap = Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static String pngFile(int width) throws Exception {
		// Each call creates a new temp file, so no URL repeats and the memory cache never holds an
		// earlier test's picture under the same key.
		File file = File.createTempFile("pic", ".png");
		write(file, png(width));
		return "file://" + file.getPath();
	}

	private static void write(File file, byte[] data) throws Exception {
		// mkdirs matters for disk-cache paths whose folder may not exist yet; for temp files the
		// folder already exists.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/** Width of the loaded picture in the view, or -1 when it shows no loaded picture. */
	private static int width(ImageView view) {
		Drawable d = view.getDrawable();
		// A drawable made from a resource, such as the loading placeholder or the default avatar,
		// has a positive resource id in the shadow and so counts as no loaded picture.
		return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0
				? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static int resId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private CardPicView picCard(String url) {
		CardPicView card = new CardPicView(activity);
		bind(card, url);
		layout(card, 480);
		return card;
	}

	private static void bind(CardPicView card, String url) {
		// The URL is pasted into the JSON text as it is, so it must contain no single quote.
		card.setCardInfo(new CardSinglePic(json("{'sub_title':'Sea','pic':'" + url + "'}")));
		// bind is called again on the same view to rebind it to a new card, as a reused list item
		// would be.
		card.update();
	}

	@Test
	public void picCardShowsItsPictureAndAReusedCardTheSecondOne() throws Exception {
		String first = pngFile(11), second = pngFile(12), slow = pngFile(13);
		CardPicView card = picCard(first);
		ImageView pic = card.findViewById(R.id.iv_card_pic);
		waitFor(() -> width(pic) == 11);

		bind(card, second);
		waitFor(() -> width(pic) == 12);
		// A picture still loading for the previous card arrives after this card's (in memory): it is dropped.
		bind(card, slow);
		// Rebinding to second at once leaves the load of the 13-wide file still pending, and the
		// 12-wide picture comes from memory right away.
		bind(card, second);
		assertEquals(12, width(pic));
		// Once file 13 is in the memory cache its load has finished, and the sleep and idle let
		// any late callback reach the view.
		waitFor(() -> BitmapMemoryCache.getInstance().get(slow) != null);
		Thread.sleep(50);
		idle();
		assertEquals(12, width(pic));
		// An empty URL shows the loading placeholder instead of keeping the previous picture.
		bind(card, "");
		assertEquals(R.drawable.timeline_image_loading, resId(pic));
	}

	@Test
	public void portraitsShowDefaultAvatarForEmptyOrFailedUrlAlsoWhenReused() throws Exception {
		String ok = pngFile(14), first = pngFile(15), missing = "file:///no/such/picture.png";
		CardSmallPortraitsView card = new CardSmallPortraitsView(activity);
		// The first binding starts a load of first in slot 2; the second binding reuses the view
		// with an empty URL there and a missing file in slot 3.
		card.setCardInfo(new CardMutiUser(json("{'user_infos':[{'profile_image_url':'" + ok
				+ "'},{'profile_image_url':'" + first + "'}]}")));
		card.update();
		card.setCardInfo(new CardMutiUser(json("{'card_title':'Fans','user_infos':[{'profile_image_url':'" + ok
				+ "'},{'profile_image_url':''},{'profile_image_url':'" + missing + "'}]}")));
		card.update();
		layout(card, 480);
		ImageView[] avatars = new ImageView[3];
		int[] slots = { R.id.fr_people1, R.id.fr_people2, R.id.fr_people3 };
		for (int i = 0; i < 3; i++) {
			avatars[i] = card.findViewById(slots[i]).findViewById(R.id.iv_card_pic);
		}
		// Waiting until first is in memory means the load from the earlier binding has ended; slot
		// 2 must still show the default avatar and not that picture.
		waitFor(() -> width(avatars[0]) == 14 && BitmapMemoryCache.getInstance().get(first) != null);
		Thread.sleep(50);
		idle();
		assertEquals(R.drawable.avatar_default, resId(avatars[1]));
		// The missing file fails to load and also ends on the default avatar.
		assertEquals(R.drawable.avatar_default, resId(avatars[2]));
	}

	@Test
	public void httpPictureIsDownloadedIntoTheDiskCacheAndReadFromIt() throws Exception {
		// Port 0 picks a free port; the handler serves the PNG only at /a.png and answers 404 with
		// no body for any other path.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] body = png(15);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/a.png");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort(), cacheDir = activity.getCacheDir().getPath();
		try {
			String url = base + "/a.png", gone = base + "/gone.png";
			// Before the first load, the URL has no disk-cache entry.
			assertFalse(ScreenUtils.isImageCached(activity, url, cacheDir, ImageConstants.DEFAULT_CACHE_TYPE));
			ImageView pic = picCard(url).findViewById(R.id.iv_card_pic);
			waitFor(() -> width(pic) == 15);
			assertTrue(ScreenUtils.isImageCached(activity, url, cacheDir, ImageConstants.DEFAULT_CACHE_TYPE));
			// The cache entry belongs to DEFAULT_CACHE_TYPE: the same URL under PIC_CACHE_TYPE is
			// not found, and neither is an empty URL.
			assertFalse(ScreenUtils.isImageCached(activity, url, cacheDir, ImageConstants.PIC_CACHE_TYPE));
			assertFalse(ScreenUtils.isImageCached(activity, "", cacheDir, ImageConstants.DEFAULT_CACHE_TYPE));
			// Shown again from memory, at once.
			ImageView again = new ImageView(activity);
			ImageLoader2.getInstance().displayImage(again, url, new com.sina.weibo.card.ImageLoadTask(again, url,
					com.sina.weibo.card.ImageLoadTask.ImageType.Picture));
			// This is checked with no waitFor, so displayImage must set the picture from memory
			// before it returns.
			assertEquals(15, width(again));

			ImageView failed = picCard(gone).findViewById(R.id.iv_card_pic);
			// A 404 never produces a picture to wait for, so a fixed sleep and idle let the failed
			// load finish.
			Thread.sleep(300);
			idle();
			assertEquals(R.drawable.timeline_image_loading, resId(failed));
			assertFalse(ScreenUtils.isImageCached(activity, gone, cacheDir, ImageConstants.DEFAULT_CACHE_TYPE));
		} finally {
			server.stop(0);
		}
		// A picture in the disk cache is shown even when its server is down.
		String offline = base + "/offline.png";
		// The server is already stopped, so the picture can only come from the file written at the
		// path getCacheFile gives for this URL.
		write(ImageConstants.getCacheFile(cacheDir, offline, ImageConstants.DEFAULT_CACHE_TYPE), png(16));
		ImageView pic = picCard(offline).findViewById(R.id.iv_card_pic);
		waitFor(() -> width(pic) == 16);
	}

	@Test
	public void loadTaskHandsThePictureToItsListenerUnlessCancelled() throws Exception {
		String url = pngFile(17), other = pngFile(18);
		AtomicReference<BitmapDrawable> got = new AtomicReference<>();
		// got::set is the listener, and it receives the decoded BitmapDrawable.
		ImageLoader2.getInstance().loadTask(new CallbackImageLoadTask(activity, url, got::set));
		waitFor(() -> got.get() != null);
		assertEquals(17, got.get().getBitmap().getWidth());

		AtomicReference<BitmapDrawable> cancelled = new AtomicReference<>();
		CallbackImageLoadTask task = new CallbackImageLoadTask(activity, other, cancelled::set);
		ImageLoader2.getInstance().loadTask(task);
		// The task is cancelled right after it is queued; its load may still finish and fill the
		// memory cache, but the listener must never be called.
		ImageLoader2.getInstance().cancelTask(task);
		waitFor(() -> BitmapMemoryCache.getInstance().get(other) != null);
		Thread.sleep(50);
		idle();
		assertNull(cancelled.get());
	}
}
