/*
 * Static holders for the SDK; they stay null until com.eq4096.up.UP.init runs.
 */
package com.eq4096.up.core;

import android.app.Activity;
import android.content.Context;

/**
 * The game's activity and its application context, set by com.eq4096.up.UP.init.
 */
public class UP {
	public static Activity act;
	public static Context app;
}
