/*
 * Base for Robolectric card tests. Before each test an Activity is built and resumed with an empty
 * FrameLayout as its content. The signed-in user is cleared both before and after each test, so
 * every test starts as a visitor. Helpers turn single-quoted JSON into JSONObject, run the main
 * looper, poll for asynchronous results, take started Intents and lay a view out at a given width.
 */
package com.sina.weibo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Base of the card tests: an Activity to create cards in (the card is added to its content so that it is
 * laid out), JSON in single quotes, and waiting for background work to reach the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CardTestCase {

	protected Activity activity;
	protected FrameLayout root;

	@Before
	public void setUpActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
		StaticInfo.setCurrentUser(null);
	}

	@After
	public void signOut() {
		StaticInfo.setCurrentUser(null);
	}

	/** Parses JSON written with single quotes. */
	protected static JSONObject json(String text) {
		try {
			// Every single quote becomes a double quote, so values in these strings cannot hold an
			// apostrophe.
			return new JSONObject(text.replace('\'', '"'));
		} catch (JSONException e) {
			throw new IllegalArgumentException(text, e);
		}
	}

	/** Runs what is posted to the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until the condition holds (background work posts back), for at most 5 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Idles once before the first check, so results that were already posted pass without
		// sleeping. Each later round sleeps 10 ms so background threads can post, then idles
		// again.
		long end = System.currentTimeMillis() + 5000;
		idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			idle();
		}
	}

	/** The Intent the activity started last, or null. */
	protected Intent startedIntent() {
		// Each call removes the Intent it returns, so a later call sees only activities started
		// after it.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Lays the card out at the given width, as the caller's list would. */
	protected void layout(android.view.View view, int width) {
		root.addView(view, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
		// Exact width with unspecified height lets the view choose its own height, which layout
		// then uses.
		view.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, width, view.getMeasuredHeight());
		idle();
	}
}
