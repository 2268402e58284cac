/*
 * Robolectric tests that drive the page bridge the way cordova.js does. Each test starts with a
 * fresh Module and a dialog opened through ExitPlugin, then reads the bridge secret. It sends gap:
 * prompts straight to the web view's chrome client and checks the encoded replies, the dialog
 * window and the activity. Synchronous plugin answers come back from the prompt itself, while the
 * pay answer is queued and must be polled. Messages are checked end to end: whatever the page or
 * the game stores is read back through Pay's get_msg.
 */
package com.eq4096.up.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.widget.PopupWindow;

import com.eq4096.up.UP;
import com.eq4096.up.core.Module;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The game shows a page through ExitPlugin; the page calls Pay and FloatView through cordova.js's
 * prompt bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
	Activity act;
	ExitPlugin plugin;
	Dialog dialog;
	CordovaWebView webView;
	/**
	 * Bridge token answered by gap_init; every gap: and gap_poll: prompt must carry it.
	 */
	String secret;

	@Before
	public void show() {
		// Module.pthis is static and keeps msg across tests, so a new instance stops get_msg from
		// seeing an earlier test's message.
		Module.pthis = new Module();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		UP.init(act);
		plugin = new ExitPlugin();
		plugin.show("file:///android_asset/exit.html");
		dialog = ShadowDialog.getLatestDialog();
		// The content frame's first child is the host's root FrameLayout, and the web view is that
		// frame's first child.
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		webView = (CordovaWebView) root.getChildAt(0);
		// Starts the bridge; the answer is the secret that later prompts must quote.
		secret = prompt("", "gap_init:0");
	}

	String prompt(String message, String defaultValue) {
		// The confirm listener is a no-op because the test reads the answer straight from
		// getStringResult once onJsPrompt has confirmed it.
		JsPromptResult result = new JsPromptResult(r -> {});
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/exit.html", message,
				defaultValue, result);
		return result.getStringResult();
	}

	/** Calls service.action as cordova.js does; gives what comes back at once, without its length. */
	String call(String service, String action, String args) {
		// The arguments travel as the prompt message. The default value holds the secret, service,
		// action and callback id, such as "FloatView1", which the reply repeats.
		String r = prompt(args, "gap:[" + secret + ",\"" + service + "\",\"" + action + "\",\"" + service + "1\"]");
		return r.substring(r.indexOf(' ') + 1);
	}

	WindowManager.LayoutParams window() {
		return dialog.getWindow().getAttributes();
	}

	@Test
	public void showsPageInTranslucentFullScreenDialog() {
		assertTrue(dialog.isShowing());
		assertTrue(plugin.exit_show);
		// 0 is a transparent background, so the game stays visible around the page.
		assertEquals(0, shadowOf(webView).getBackgroundColor());
		assertTrue((window().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
	}

	@Test
	public void secondShowWhileUpDoesNothing() {
		plugin.show("file:///android_asset/exit.html");
		// Still one dialog: the exit_show flag stopped the second show.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void changeWindowSizeResizesWebViewAndMovesDialog() {
		// Replies use Cordova's encoding: S or F for success or failure, the keep-callback flag,
		// then the status (1 OK, 8 JSON exception, 9 error), the callback id and the payload. A
		// leading s marks a string payload, and a bare object is JSON.
		assertEquals("S01 FloatView1 {\"ret\":0}",
				call("FloatView", "changeWindowSize", "[{\"width\":100,\"height\":80,\"left\":10,\"top\":20}]"));
		// At Robolectric's default density one dp is one pixel, so the numbers pass through
		// unchanged.
		assertEquals(100, webView.getLayoutParams().width);
		assertEquals(80, webView.getLayoutParams().height);
		assertEquals(10, window().x);
		assertEquals(20, window().y);
		assertEquals(100, window().width);
		assertEquals(80, window().height);
	}

	@Test
	public void changeWindowSizeWithOneCoordinatePassesMinusOneForTheOther() {
		call("FloatView", "changeWindowSize", "[{\"left\":10}]");
		assertEquals(10, window().x);
		// A missing top is passed on as -1, and the window keeps its own width of 50.
		assertEquals(-1, window().y);
		assertEquals(50, window().width);
		call("FloatView", "changeWindowSize", "[{\"width\":70}]");
		// Width given alone resizes only the web view (70), while the window stays 50 wide.
		assertEquals(50, window().width);
		assertEquals(70, webView.getLayoutParams().width);
	}

	@Test
	public void posReportsStoredPlaceAndScreenInDp() throws Exception {
		call("FloatView", "changeWindowSize", "[{\"left\":10,\"top\":20}]");
		JSONObject v = new JSONObject(call("FloatView", "pos", "[{}]").substring("S01 FloatView1 ".length()));
		assertEquals(10, v.getInt("left"));
		assertEquals(20, v.getInt("top"));
		// At the default density dp and pixels match, so the reported screen size equals the raw
		// pixel count.
		assertEquals(act.getResources().getDisplayMetrics().widthPixels, v.getInt("screenwidth"));
		assertEquals(act.getResources().getDisplayMetrics().heightPixels, v.getInt("screenheight"));
	}

	@Test
	@Config(qualifiers = "w321dp-h470dp-420dpi")
	public void dpToPxTruncatesAndPxToDpRounds() throws Exception {
		call("FloatView", "changeWindowSize", "[{\"width\":3,\"left\":0}]");
		// 420dpi scales by 2.625, so 3dp is 7.875 pixels, truncated to 7; the height of 131
		// matches 50dp truncated the same way (131.25).
		assertEquals(7, webView.getLayoutParams().width);
		assertEquals(131, webView.getLayoutParams().height);
		JSONObject v = new JSONObject(call("FloatView", "pos", "[{}]").substring("S01 FloatView1 ".length()));
		// 321dp is 842.625 pixels, so the screen holds a whole pixel count, and only rounding
		// reliably brings it back as 321.
		assertEquals(321, v.getInt("screenwidth"));
		assertEquals(470, v.getInt("screenheight"));
	}

	@Test
	public void closeDismissesDialog() {
		// finish 0 dismisses the dialog and clears exit_show but leaves the activity running.
		assertEquals("S01 FloatView1 {\"ret\":0}", call("FloatView", "close", "[{\"finish\":0}]"));
		assertFalse(dialog.isShowing());
		assertFalse(plugin.exit_show);
		assertFalse(act.isFinishing());
	}

	@Test
	public void closeDismissesPopupWindow() {
		// The host also works with a PopupWindow set through setPop, and close dismisses that too.
		ExitPluginCordovaInterface c = new ExitPluginCordovaInterface(act);
		PopupWindow pop = new PopupWindow(c.root, 100, 80);
		c.setPop(pop, 100, 80);
		pop.showAtLocation(act.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		c.close(0);
		assertFalse(pop.isShowing());
	}

	@Test
	public void closeWithFinishEndsActivityAndProcess() {
		call("FloatView", "close", "[{\"finish\":1}]");
		assertFalse(dialog.isShowing());
		assertTrue(act.isFinishing());
		// ShadowProcess records killProcess calls, so the test can check the kill without the
		// process dying.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void reqFromPageIsReadWithGetMsg() {
		assertEquals("S01 FloatView1 {\"ret\":0}", call("FloatView", "req", "[{\"a\":1}]"));
		// req stores its argument object as the message that get_msg then returns as a string.
		assertEquals("S01 Pay1 s{\"a\":1}", call("Pay", "get_msg", "[{}]"));
	}

	@Test
	public void replyIsReadWithGetMsg() {
		assertEquals("S01 FloatView1 {\"ret\":0}", call("FloatView", "reply", "[{\"b\":2}]"));
		assertEquals("S01 Pay1 s{\"b\":2}", call("Pay", "get_msg", "[{}]"));
	}

	@Test
	public void floatViewLoopChangeSoFinishAnswerZero() {
		// Each of these answers ret 0 with no other effect the test checks.
		for (String action : new String[] {"loop", "change_so", "finish"}) {
			assertEquals("S01 FloatView1 {\"ret\":0}", call("FloatView", action, "[{}]"));
		}
	}

	@Test
	public void payLoopAnswersOne() {
		// Pay's loop answers ret 1, unlike FloatView's, which answers 0.
		assertEquals("S01 Pay1 {\"ret\":1}", call("Pay", "loop", "[{}]"));
	}

	@Test
	public void getMsgBeforeAnyMessageAnswersEmptyObject() {
		// Holds only because @Before replaced Module, which left msg at its initial {}.
		assertEquals("S01 Pay1 s{}", call("Pay", "get_msg", "[{}]"));
	}

	@Test
	public void payAnswersUnpaidAsError() throws Exception {
		// An empty prompt result means the pay answer was queued to arrive later instead of being
		// returned.
		assertEquals("", prompt("[{\"fun\":\"pay\",\"price\":6}]", "gap:[" + secret + ",\"Pay\",\"pay\",\"Pay1\"]"));
		String r = "";
		// Polls up to 100 times at 50ms, about five seconds, until a queued message arrives.
		for (int i = 0; i < 100 && r.isEmpty(); i++) {
			Thread.sleep(50);
			r = prompt("", "gap_poll:" + secret);
		}
		r = r.substring(r.indexOf(' ') + 1);
		// Billing answered with ret 1, so the reply is an F09 error carrying the billing answer as
		// a string.
		assertTrue(r, r.startsWith("F09 Pay1 s"));
		JSONObject v = new JSONObject(r.substring("F09 Pay1 s".length()));
		assertEquals(1, v.getInt("ret"));
		assertFalse(v.getBoolean("paid"));
		assertEquals(6, v.getJSONObject("order").getInt("price"));
	}

	@Test
	public void payResultIsKeptAndActivityFinishes() {
		// pay_result answers ret 1, finishes the activity and keeps its argument as the current
		// message.
		assertEquals("S01 Pay1 {\"ret\":1}", call("Pay", "pay_result", "[{\"paid\":0}]"));
		assertTrue(act.isFinishing());
		assertEquals("S01 Pay1 s{\"paid\":0}", call("Pay", "get_msg", "[{}]"));
	}

	@Test
	public void payErrors() {
		// An unknown action gives F09 with "pay execute error", and an argument that is not an
		// object gives F08 with "JSON error".
		assertEquals("F09 Pay1 spay execute error", call("Pay", "nothing", "[{}]"));
		assertEquals("F08 Pay1 sJSON error", call("Pay", "get_msg", "[1]"));
	}

	@Test
	public void gameReqIsReadWithGetMsg() {
		// The game's req has no callback, so Module stores the JSON for the page to read.
		UP.req("{\"c\":3}");
		assertEquals("S01 Pay1 s{\"c\":3}", call("Pay", "get_msg", "[{}]"));
	}
}
