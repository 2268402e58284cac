/*
 * Holds one shared handler, reached through the static pthis, that keeps the last callback-less
 * message in msg and gives it to any later caller that brings a callback. A pay call goes to
 * Billing.order instead, and JSON that can't be parsed is answered with its exception text and
 * code 1.
 */
package com.eq4096.up.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import billing.Billing;

public class Module {
	public static Module pthis = new Module();

	/**
	 * Starts as an empty JSON object, so a read before any message gets {}.
	 */
	String msg = "{}";

	/**
	 * Without a callback the JSON is a message to the SDK and becomes the current message. With
	 * one, "fun" "pay" asks the billing service and any other call answers the current message.
	 */
	public void execute(Context context, String json, callback_interface callback) {
		if (callback == null) {
			msg = json;
			return;
		}
		try {
			JSONObject v = new JSONObject(json);
			if ("pay".equals(v.optString("fun"))) {
				JSONObject answer = Billing.order(v);
				// getInt throws JSONException when the answer lacks ret, which ends in the catch
				// below with code 1.
				callback.callback_fun(answer.toString(), answer.getInt("ret"));
			} else {
				callback.callback_fun(msg, 0);
			}
		} catch (JSONException e) {
			callback.callback_fun(e.toString(), 1);
		}
	}
}
