/*
 * Opens one SDK page at a time in a translucent full-screen dialog that hosts a Cordova web view.
 * exit_show blocks further calls while a page is up.
 */
package com.eq4096.up.plugin;

import android.app.Dialog;

import com.eq4096.up.core.UP;

/**
 * Shows an SDK page full screen in a translucent dialog over the game's activity.
 */
public class ExitPlugin {
	/**
	 * Set once the dialog shows; PageTest expects closing the page to clear it, and show opens
	 * nothing again until it is cleared.
	 */
	public boolean exit_show;

	public void show(String url) {
		if (exit_show) {
			return;
		}
		Dialog dialog = new Dialog(UP.act, android.R.style.Theme_Translucent_NoTitleBar);
		ExitPluginCordovaInterface c = new ExitPluginCordovaInterface(UP.act);
		c.setExitPlugin(this);
		// The full screen size in pixels, so the page starts out covering the whole display.
		c.setDialog(dialog, c.screenWidth, c.screenHeight);
		dialog.setContentView(c.root);
		c.loadUrl(url);
		dialog.show();
		exit_show = true;
	}
}
