/*
 * Base Cordova host for a single page. The constructor records the activity and the screen size.
 * loadUrl then builds a CordovaWebView that offers only the Pay and FloatView plugins, hands it to
 * the subclass through setWebView and only then loads the page. setpos and close are how those
 * plugins move and end the window. A plugin that starts an activity is remembered in
 * activityResultCallback, and plugins get the shared thread pool from getThreadPool.
 */
package com.eq4096.up.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.Whitelist;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cordova host for one page in its own window, with the Pay and FloatView plugins. Subclasses add
 * the web view to their window, place the window through setpos and close it through close.
 */
public abstract class TCordovaInterface implements CordovaInterface {
	public Activity act;
	public FrameLayout root;
	public CordovaWebView webview;
	public int width;
	public int height;
	public boolean fullscreen;
	public int float_x;
	public int float_y;
	/**
	 * Pixels, read once at construction, so a later rotation or resize is not reflected here.
	 */
	public int screenWidth;
	public int screenHeight;
	public CordovaPlugin activityResultCallback;
	/**
	 * A cached pool makes threads on demand and reuses idle ones, so a burst of plugin work never
	 * waits for a free thread.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	public TCordovaInterface(Activity act) {
		this.act = act;
		root = new FrameLayout(act);
		DisplayMetrics metrics = act.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	public abstract void setWebView(CordovaWebView v);

	public abstract void setpos(int w, int h, int x, int y);

	/**
	 * In PageTest, 0 only dismisses the window, while 1 also finishes the activity and kills the
	 * process.
	 */
	public abstract void close(int finish);

	public void loadUrl(String url) {
		CordovaWebView v = new CordovaWebView(act);
		List<PluginEntry> entries = new ArrayList<PluginEntry>();
		// The false onload flag lets Cordova create each plugin lazily on its first call instead
		// of at startup.
		entries.add(new PluginEntry("Pay", "com.eq4096.up.plugin.Pay", false));
		entries.add(new PluginEntry("FloatView", "com.eq4096.up.plugin.FloatView", false));
		Whitelist whitelist = new Whitelist();
		// A "*" entry allows every URL; the same whitelist serves both the internal and the
		// external checks.
		whitelist.addWhiteListEntry("*", false);
		v.init(this, v.makeWebViewClient(this), v.makeWebChromeClient(this), entries, whitelist,
				whitelist, new CordovaPreferences());
		// The subclass attaches the view to its window before any page starts loading.
		setWebView(v);
		v.loadUrl(url);
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		// The plugin is recorded before the activity starts, so it is already known when a result
		// comes back.
		setActivityResultCallback(command);
		act.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	public Activity getActivity() {
		return act;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Every message is answered with null, so no plugin message gets handled here.
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
}
