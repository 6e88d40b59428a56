/*
 * Tests for the API client against a local HTTP server that is started fresh for each test, with
 * the client's base URL pointed at it. Data is stored on the server with a plain PUT. A card is
 * then bound or clicked so the app fetches the data in the background, and the test polls until
 * the result shows in PageDataStore, the log or the button's text. Failures covered are an unknown
 * page, an unknown button action and a stopped server.
 */
package com.sina.weibo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.weibo.CardTestCase;
import com.sina.weibo.card.model.CardButton;
import com.sina.weibo.card.model.MblogCardInfo;
import com.sina.weibo.card.view.CardButtonView;
import com.sina.weibo.card.view.MainCardView;
import com.sina.weibo.datasource.PageDataStore;
import com.sina.weibo.exception.WeiboApiException;
import com.sina.weibo.exception.WeiboIOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubs.ApiStubServer;

/** The API client against the stand-in server: page preload, button actions, error answers. */
public class ApiClientTest extends CardTestCase {

	private ApiStubServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiStubServer.start(0);
		DataSourceManager.setBaseUrl("http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores what the server holds at the path, as the app's back end would. */
	private void put(String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(DataSourceManager.getBaseUrl() + path).openConnection();
		conn.setRequestMethod("PUT");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		// Any answer but 200 fails the test here, before the code under test is involved.
		assertEquals(200, conn.getResponseCode());
	}

	private MainCardView bindTimeline(String pageId) {
		MainCardView view = new MainCardView(activity);
		// A type 0 card with perload true is what makes binding fetch and store the page.
		view.bind(new MblogCardInfo(json("{'type':0,'perload':true,'page_id':'" + pageId + "','page_title':'T'}")), 0);
		layout(view, 480);
		return view;
	}

	@Test
	public void timelineCardWithPerloadStoresTheServersPage() throws Exception {
		put("/pages/p_news", "{'cards':['a','b']}");
		bindTimeline("p_news");
		waitFor(() -> PageDataStore.load(activity, "p_news") != null);
		// The page body is stored exactly as the server returned it.
		assertEquals("{'cards':['a','b']}", PageDataStore.load(activity, "p_news"));
	}

	@Test
	public void unknownIdsEndInTheCaughtErrors() throws Exception {
		// Old log entries are cleared so they cannot satisfy the wait below.
		ShadowLog.clear();
		bindTimeline("p_missing");
		// An unknown page id ends as a WeiboApiException logged under the ScreenUtils tag, and
		// nothing is stored.
		waitFor(() -> ShadowLog.getLogsForTag("ScreenUtils").stream()
				.anyMatch(log -> log.msg.contains(WeiboApiException.class.getName())));
		assertNull(PageDataStore.load(activity, "p_missing"));
		// a button action the server does not know leaves the button as it was
		CardButtonView card = buttonCard("nothing");
		card.performClick();
		// The text comes back once the request has finished, and it is unchanged.
		waitFor(() -> text(card).getVisibility() == View.VISIBLE);
		assertEquals("Follow", text(card).getText().toString());

		// With the server gone there is no answer at all, so the fetch throws WeiboIOException
		// rather than WeiboApiException.
		server.stop();
		try {
			// Called directly on the test thread, so the failure arrives as a thrown exception,
			// not in the log.
			DataSourceManager.getInstance(activity).getPageData(null, "p_news");
			fail();
		} catch (WeiboIOException expected) {
		}
	}

	private CardButtonView buttonCard(String params) {
		CardButtonView card = new CardButtonView(activity);
		card.setCardInfo(new CardButton(json("{'description':'d','button':{'type':'default','name':'Follow','params':'" + params + "'}}")));
		card.update();
		layout(card, 480);
		return card;
	}

	/** The button's text: the first TextView in the card. */
	private static TextView text(View view) {
		// Searches depth-first in child order; a view that is neither a TextView nor a ViewGroup
		// skips the loop and gives null.
		if (view instanceof TextView) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = text(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void defaultButtonActionChangesTheButtonOnServerAndScreen() throws Exception {
		// Two button states, one per line; each tap moves the server on to the next state.
		put("/buttons/follow_7", "{'type':'default','name':'Follow','params':'follow_7'}\n"
				+ "{'type':'default','name':'Following','params':'follow_7'}");
		CardButtonView card = buttonCard("follow_7");
		assertEquals("Follow", text(card).getText().toString());
		card.performClick();
		// The text is hidden while the action is in flight.
		assertEquals(View.GONE, text(card).getVisibility());
		waitFor(() -> text(card).getVisibility() == View.VISIBLE);
		assertEquals("Following", text(card).getText().toString());
		// the server holds the new state: the next tap moves it on from there
		card.performClick();
		waitFor(() -> text(card).getVisibility() == View.VISIBLE);
		// From the second state, the next tap leads back to the first.
		assertEquals("Follow", text(card).getText().toString());
	}
}
