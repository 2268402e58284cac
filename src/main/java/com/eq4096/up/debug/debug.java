/*
 * Writes SDK debug text to the Android log under the tag "up".
 */
package com.eq4096.up.debug;

import android.util.Log;

public class debug {
	public static void out(String msg) {
		Log.d("up", msg);
	}
}
