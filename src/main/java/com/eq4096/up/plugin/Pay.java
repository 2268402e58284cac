/*
 * Cordova plugin that passes payment JSON from page script to Module.pthis.execute and relays the
 * result back. "pay" runs on Cordova's thread pool and "get_msg" runs on the calling thread. Both
 * wrap callbackContext in a callback_interface that maps success 0 to a success callback and any
 * other value to an error, casting the result to String. "pay_result" answers the page, forwards
 * the JSON and finishes the activity. An unknown action gets an error callback.
 */
package com.eq4096.up.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import com.eq4096.up.core.Module;
import com.eq4096.up.core.UP;
import com.eq4096.up.core.callback_interface;
import com.eq4096.up.debug.debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay extends CordovaPlugin {

	public Pay() {
	}

	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean ret = true;
		try {
			if (action.equals("loop")) {
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("ret", 1);
				callbackContext.success(jsonobj);
			}else if (action.equals("pay_result")) {
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("ret", 1);
				JSONObject v = args.getJSONObject(0);
				debug.out(v.toString());
				// The page is answered first, and then the forward and the finish follow on the
				// same thread.
				callbackContext.success(jsonobj);

				Module.pthis.execute(UP.app,v.toString(),null);
				
				cordova.getActivity().finish();
			}else if (action.equals("get_msg")) {
				final JSONObject v = args.getJSONObject(0);
				debug.out(v.toString());

							
				Module.pthis.execute(UP.app,v.toString(),new callback_interface(){
					public void callback_fun(Object result,int success) {
						if(success==0){
							// The result must be a String, or the cast throws ClassCastException
							// inside the callback.
							callbackContext.success((String)result);
						}else {
							callbackContext.error((String)result);
						}
							
					}
				});
			}else if (action.equals("pay")) {
				final JSONObject v = args.getJSONObject(0);
				debug.out(v.toString());
				// The payment call runs off the calling thread. If it throws, the exception is
				// only logged and the page gets no callback.
				cordova.getThreadPool().execute(new Runnable(){
					@Override
					public void run() {
						try {
						Module.pthis.execute(UP.app,v.toString(),new callback_interface(){
							public void callback_fun(Object result,int success) {
								if(success==0){
									callbackContext.success((String)result);
								}else {
									callbackContext.error((String)result);
								}
									
							}
						});
						} catch(Exception e) {
							debug.out("Pay thread exception "+e.toString());
						}
					}
				});
				
			} else {
				callbackContext.error("pay execute error");
			}
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.JSON_EXCEPTION));
			ret = false;
		}

		return ret;

	}
}
