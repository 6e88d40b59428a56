/*
 * Robolectric tests that check, on CardTestCase's activity, the models and helpers the cards use.
 * Each test calls a helper directly and reads the result from Robolectric shadows: the started
 * intent, the latest dialog, a drawable's resource id, or the connectivity state. The base class
 * provides the shared helpers json, startedIntent, waitFor and idle. The task test is the only one
 * that crosses threads; it polls with waitFor and then idles the main looper before it asserts.
 */
package com.sina.weibo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sina.resources.R;
import com.sina.weibo.CardTestCase;
import com.sina.weibo.card.model.CardPicture;
import com.sina.weibo.concurrent.BackgroundTask;
import com.sina.weibo.concurrent.ExecutorConfig;
import com.sina.weibo.concurrent.TaskExecutor;
import com.sina.weibo.models.JsonSimpleUserInfo;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.models.PicAttachment;
import com.sina.weibo.models.PicAttachmentList;
import com.sina.weibo.theme.ThemeManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** The models and helpers that the cards rest on. */
public class HelpersTest extends CardTestCase {

	@Test
	public void cardModelReturnsTheValuesOfItsJson() {
		// Every field the card reads gets its own value, so a getter that reads the wrong key
		// fails its assertion; pic_items has two entries, and only the first carries a scheme.
		CardPicture card = new CardPicture(json("{'card_type':9,'itemid':'i9','scheme':'app://pics','actionlog':'al',"
				+ "'card_title':'Trip','display_arrow':true,'title_highlight':['Trip'],'imagetype':'local',"
				+ "'time_stamp':'42','pic_items':[{'pic':'http://a/1.png','scheme':'app://p1'},{'pic':'http://a/2.png'}]}"));
		assertEquals(9, card.getCardType());
		assertEquals("i9", card.getItemid());
		assertEquals("app://pics", card.getScheme());
		assertEquals("al", card.getActionlog());
		assertEquals("Trip", card.getCardTitle());
		assertTrue(card.isDisplayArrow());
		assertEquals(Arrays.asList("Trip"), card.getTitleHighlight());
		assertEquals("42", card.getTimeStamp());
		// The nested pic_items array is parsed into item objects in order: index 0 keeps its own
		// scheme, index 1 its pic URL.
		assertEquals(2, card.getPicItems().size());
		assertEquals("app://p1", card.getPicItems().get(0).getScheme());
		assertEquals("http://a/2.png", card.getPicItems().get(1).getPic());
		// Missing keys: empty values, not null.
		CardPicture empty = new CardPicture(json("{}"));
		assertEquals("", empty.getScheme());
		// isEmpty is called directly on the result, so a null list would end the test with an
		// exception rather than a failed assertion.
		assertTrue(empty.getPicItems().isEmpty());
	}

	@Test
	public void openSchemeStartsItsIntentWithBothBundlesOrTheFallback() {
		// params and extras are separate bundles with distinct keys, so the asserts below can show
		// that both were copied into the one intent.
		Bundle params = new Bundle();
		params.putString("sourcetype", "page");
		Bundle extras = new Bundle();
		extras.putString("mark", "m1");
		SchemeRouter.openScheme(activity, "app://topic?id=3", params, false, extras, "http://m.example.com/t");
		Intent intent = startedIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("app://topic?id=3", intent.getDataString());
		assertEquals("page", intent.getStringExtra("sourcetype"));
		assertEquals("m1", intent.getStringExtra("mark"));

		// An empty scheme falls back to the last argument, so the web URL becomes the intent's
		// data.
		SchemeRouter.openScheme(activity, "", params, false, null, "http://m.example.com/t");
		assertEquals("http://m.example.com/t", startedIntent().getDataString());
		// The two-argument overload passes no fallback, so with a null scheme no activity may be
		// started at all.
		SchemeRouter.openScheme(activity, null);
		assertNull(startedIntent());

		// An app that is not installed: its web page opens instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo web = new ResolveInfo();
		web.activityInfo = new ActivityInfo();
		web.activityInfo.packageName = "web";
		web.activityInfo.name = "web.Browser";
		// Only the fallback URL gets a resolving activity, and the ResolveInfo needs an
		// ActivityInfo with package and class names to match.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.example.com/app")), web);
		SchemeRouter.openScheme(activity, "otherapp://open", null, false, extras, "http://m.example.com/app");
		intent = startedIntent();
		assertEquals("http://m.example.com/app", intent.getDataString());
		// The extras bundle is still copied when the fallback URL is used; params was null in this
		// call.
		assertEquals("m1", intent.getStringExtra("mark"));
	}

	@Test
	public void schemeKindsByHost() {
		assertTrue(SchemeRouter.isLikeScheme("app://like?id=1"));
		// "unlike" contains "like", so this false shows the kind is matched on the whole host and
		// not on a substring.
		assertFalse(SchemeRouter.isLikeScheme("app://unlike?id=1"));
		assertTrue(SchemeRouter.isUnlikeScheme("app://unlike?id=1"));
		assertTrue(SchemeRouter.isStatisticScheme("app://statistic?x=1"));
		assertTrue(SchemeRouter.isSpecialScheme("app://messagebox"));
		// A null scheme gives false and no exception.
		assertFalse(SchemeRouter.isSpecialScheme(null));
		assertFalse(SchemeRouter.isSchemeValid("just text"));
	}

	@Test
	public void visitorMayOpenWebPagesAndBrowseOnlyOnline() {
		assertTrue(UrlUtils.isVisitorScheme("http://m.example.com/a"));
		// The match ignores case, as HTTPS shows; an app scheme and the empty string are refused.
		assertTrue(UrlUtils.isVisitorScheme("HTTPS://m.example.com/a"));
		assertFalse(UrlUtils.isVisitorScheme("app://compose"));
		assertFalse(UrlUtils.isVisitorScheme(""));
		assertTrue(UrlUtils.canVisitorBrowse(activity));
		// The default Robolectric network lets the visitor browse; with the active network
		// cleared, the same call must return false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(UrlUtils.canVisitorBrowse(activity));
	}

	@Test
	public void screenHelpersFormatCountsFlagInstallsAndPromptLogin() {
		// Traced cases: 9999 stays as plain digits, 12345 becomes 12.3K and 2500000 becomes 2.5M,
		// with one decimal, so the switch to K lies somewhere above 9999.
		assertEquals("9999", ScreenUtils.formatCount(activity, 9999));
		assertEquals("12.3K", ScreenUtils.formatCount(activity, 12345));
		assertEquals("2.5M", ScreenUtils.formatCount(activity, 2500000));
		assertEquals("0", ScreenUtils.formatCount(activity, 0));

		// Under Robolectric the app's own package counts as installed, and an unknown package name
		// does not.
		assertTrue(ScreenUtils.isAppInstalled(activity, activity.getPackageName()));
		assertFalse(ScreenUtils.isAppInstalled(activity, "no.such.app"));
		// The flag joins with & when the URL already has a query and with ? when it has none; true
		// gives 1 and false gives 0.
		assertEquals("http://m.example.com/p?a=1&installed=1",
				ScreenUtils.appendInstallFlag("http://m.example.com/p?a=1", true));
		assertEquals("http://m.example.com/p?installed=0", ScreenUtils.appendInstallFlag("http://m.example.com/p", false));

		ScreenUtils.promptLogin(activity);
		// getLatestAlertDialog returns the last dialog created, so promptLogin must build an
		// AlertDialog and show it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void portraitMaskFollowsTheUsersVerifiedType() {
		ImageView mask = new ImageView(activity);
		JsonUserInfo person = new JsonUserInfo(json("{'verified_type':0}"));
		ScreenUtils.setPortraitMask(mask, UserInfoUtils.getVerifiedType(person));
		assertEquals(View.VISIBLE, mask.getVisibility());
		// verified_type 0 maps to the personal badge; the shadow reports the resource id the
		// drawable was created from.
		assertEquals(R.drawable.userinfo_verify_personal, shadowOf(mask.getDrawable()).getCreatedFromResId());
		// JsonSimpleUserInfo goes through its own getVerifiedType overload; its type 3 maps to the
		// enterprise badge.
		ScreenUtils.setPortraitMask(mask, UserInfoUtils.getVerifiedType(new JsonSimpleUserInfo(json("{'verified_type':3}"))));
		assertEquals(R.drawable.userinfo_verify_enterprise, shadowOf(mask.getDrawable()).getCreatedFromResId());
		assertEquals(-1, UserInfoUtils.getVerifiedType(new JsonUserInfo(json("{}"))));
		// The cast selects the JsonUserInfo overload for null; whatever type comes back for no
		// user, the mask must be hidden.
		ScreenUtils.setPortraitMask(mask, UserInfoUtils.getVerifiedType((JsonUserInfo) null));
		assertEquals(View.GONE, mask.getVisibility());
	}

	@Test
	public void picAttachmentsAreLoadedByTimestamp() {
		// Attachments are saved under a timestamp key. Loading that key returns them in saved
		// order, and loading another key or null returns an empty list, not null.
		PicAttachmentUtils.savePicAttachments(activity, "42", Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
		List<PicAttachment> pics = PicAttachmentUtils.loadPicAttachments(activity, "42").getPicAttachments();
		assertEquals(2, pics.size());
		assertEquals("/sdcard/b.jpg", pics.get(1).getOriginPicUri());
		assertTrue(PicAttachmentUtils.loadPicAttachments(activity, "43").getPicAttachments().isEmpty());
		PicAttachmentList none = PicAttachmentUtils.loadPicAttachments(activity, null);
		assertTrue(none.getPicAttachments().isEmpty());
	}

	@Test
	public void themeGivesTheAppsColoursBitmapsAndName() {
		ThemeManager theme = ThemeManager.getInstance(activity);
		// The expected values come straight from the activity's resources, so the default theme
		// must return the app's own colour and dimension unchanged.
		assertEquals(activity.getColor(R.color.main_content_text_color), theme.getColor(R.color.main_content_text_color));
		assertNotNull(theme.getBitmap(R.drawable.page_score_pic_1));
		assertEquals("default", theme.getThemeName());
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.card_three_apps_height),
				theme.getDimensionPixelSize(R.dimen.card_three_apps_height));
	}

	@Test
	public void taskResultReachesTheMainThreadAndCancelCallsOnCancelled() throws Exception {
		// AtomicReferences carry values out of callbacks that run on other threads.
		AtomicReference<Thread> worker = new AtomicReference<>();
		AtomicReference<String> result = new AtomicReference<>();
		BackgroundTask<String, Void, String> task = new BackgroundTask<String, Void, String>() {
			protected String doInBackground(String... params) {
				worker.set(Thread.currentThread());
				return params[0] + "!";
			}

			protected void onPostExecute(String r) {
				// On any looper other than the main one this records "off main", so the equality
				// check below also checks the thread.
				result.set(Looper.myLooper() == Looper.getMainLooper() ? r : "off main");
			}
		};
		// setmParams supplies the arguments that doInBackground receives, because execute is given
		// none; params[0] is "page".
		task.setmParams(new String[] { "page" });
		TaskExecutor.getInstance().execute(task, ExecutorConfig.TaskPriority.LOW, "t");
		// The result arrives asynchronously, so waitFor polls until onPostExecute has set it.
		waitFor(() -> result.get() != null);
		assertEquals("page!", result.get());
		// doInBackground must have run on a worker thread, not the main looper's thread.
		assertNotSame(Looper.getMainLooper().getThread(), worker.get());

		// started makes the test cancel only once doInBackground is running; release keeps that
		// call blocked until after the cancel, so "done" is returned after cancelling.
		CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
		AtomicReference<String> events = new AtomicReference<>("");
		BackgroundTask<Void, Void, String> slow = new BackgroundTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				started.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
				return "done";
			}

			protected void onPostExecute(String r) {
				events.set(events.get() + r);
			}

			protected void onCancelled() {
				events.set(events.get() + "cancelled");
			}
		};
		TaskExecutor.getInstance().execute(slow, ExecutorConfig.TaskPriority.BACKGROUND, "slow");
		started.await();
		// cancel(false) does not interrupt the worker, so doInBackground still returns "done" once
		// it is released.
		slow.cancel(false);
		release.countDown();
		waitFor(() -> !events.get().isEmpty());
		// The sleep and idle give a late onPostExecute time to be posted and run on the main
		// looper; after that, events must hold only "cancelled".
		Thread.sleep(50);
		idle();
		assertEquals("cancelled", events.get());
	}
}
