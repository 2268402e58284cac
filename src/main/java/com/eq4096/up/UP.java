/*
 * Game entry points: init must run first, because req and the page windows read the activity and
 * context it stores in core.UP.
 */
package com.eq4096.up;

import android.app.Activity;

import com.eq4096.up.core.Module;

/**
 * The SDK's face to the game.
 */
public class UP {
	public static void init(Activity act) {
		com.eq4096.up.core.UP.act = act;
		com.eq4096.up.core.UP.app = act.getApplicationContext();
	}

	/**
	 * Hands a request from the game to the SDK.
	 */
	public static void req(String json) {
		// The null callback makes Module keep json as the current message and send no reply.
		Module.pthis.execute(com.eq4096.up.core.UP.app, json, null);
	}
}
