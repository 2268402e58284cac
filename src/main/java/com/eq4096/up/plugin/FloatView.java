/*
 * Cordova plugin that lets page script resize and move the floating web view, read its position
 * and the screen size, forward request and reply JSON to native code, and close its host. execute
 * dispatches on the action name. View work is posted with runOnUiThread, so success is sent before
 * the change runs, and errors inside those runnables are only printed. Position work goes through
 * the cordova interface cast to TCordovaInterface, which holds the stored position and the screen
 * size. An unknown action gets no callback and still returns true.
 */
package com.eq4096.up.plugin;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eq4096.up.UP;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import com.eq4096.up.core.Module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatView extends CordovaPlugin {

	public FloatView() {
	}

	/**
	 * Scales dp by the activity's display metrics and truncates the fraction: 50 dp at density 2.0
	 * gives 100 px.
	 */
	public int convertDipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = cordova.getActivity().getResources().getDisplayMetrics();
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue, metrics));

	}

	public int convertPixToDip(Context context, float pixValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest dp: 301 px at density 2.0 gives 150.5, plus 0.5 is 151.0, which
		// truncates to 151.
		return (int) (pixValue / scale + 0.5f);

	}

	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean ret = true;
		try {
			if (action.equals("loop")) {
				
				JSONObject v=new JSONObject();
				v.put("ret", 0);
				callbackContext.success(v);
				
			}else if(action.equals("changeWindowSize")){
				JSONObject v=new JSONObject();
				// A missing first argument throws JSONException here, and the outer catch turns it
				// into an error callback.
				final JSONObject param = args.getJSONObject(0);
		        cordova.getActivity().runOnUiThread(new Runnable() {
		            public void run() {
		                try {
		                	
		                	// Width and height arrive in dp, default to 50 dp each, and are
		                	// converted to pixels before use.
		                	int w=param.optInt("width", 50);
		                	int h=param.optInt("height", 50);
		                	w=convertDipToPixels(cordova.getActivity(), w);
		                	h=convertDipToPixels(cordova.getActivity(), h);
		                	
		                	View myView=webView;
		                	  ViewGroup.LayoutParams lParams = myView.getLayoutParams();
					          // Only these three layout-param types are resized. With any other
					          // type the size stays as it was, but the position step below still
					          // runs.
					          if (lParams instanceof AbsoluteLayout.LayoutParams) 
							  {
					            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) myView.getLayoutParams();
					            params.width =w;
				            	params.height = h;
				  		        myView.setLayoutParams(params);
					          }
				            else if(lParams instanceof LinearLayout.LayoutParams) 
	 						{
	 				            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) myView.getLayoutParams();
	 				            params.width =w;
				            	params.height = h;
				  		        myView.setLayoutParams(params);
	 					    }
				          else if (lParams instanceof FrameLayout.LayoutParams) 
							  {
					            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) myView.getLayoutParams();
					            params.width = w;
				            	params.height = h;
				            	params.gravity = Gravity.TOP;
				  		        myView.setLayoutParams(params);
					          }
				          
				          int x=param.optInt("left",-1);
				          int y=param.optInt("top",-1);
				          // A move happens when at least one of left or top is given, and the
				          // other one is passed on as -1. left and top are passed unconverted,
				          // while w and h are already in pixels.
				          if(x!=-1||y!=-1){
				        	TCordovaInterface c=(TCordovaInterface)cordova;
				  	        c.setpos(w,h,x,y);
				          }
		                } catch (Exception e) {
				                e.printStackTrace();
				            }
		            }
		        });
				
				// This success is sent before the runnable runs, so it does not confirm that the
				// resize happened.
				v.put("ret", 0);
				callbackContext.success(v);
			}else if("req".equals(action)){
				JSONObject v=new JSONObject();
				v.put("ret", 0);
				final JSONObject param = args.getJSONObject(0);
				cordova.getActivity().runOnUiThread(new Runnable() {
		            public void run() {
		                try {
		                	// The whole param object goes to UP.req as a JSON string, on the UI
		                	// thread.
		                	UP.req(param.toString());
		                } catch (Exception e) {
				                e.printStackTrace();
				            }
		            }
		        });
				callbackContext.success(v);
			}else if("pos".equals(action)){
				JSONObject v=new JSONObject();
				v.put("ret", 0);
				TCordovaInterface c=(TCordovaInterface)cordova;
				
				// left and top come back as held in float_x and float_y, and the screen size is
				// converted from pixels to dp.
				v.put("left", c.float_x);
	        	v.put("top", c.float_y);
	        	v.put("screenwidth", convertPixToDip(cordova.getActivity(),c.screenWidth));
	        	v.put("screenheight",convertPixToDip(cordova.getActivity(), c.screenHeight));
	        	callbackContext.success(v);
			}else if (action.equals("change_so")) {
				JSONObject v=new JSONObject();
				v.put("ret", 0);
				callbackContext.success(v);
			}else if (action.equals("finish")) {
				JSONObject v=new JSONObject();
				v.put("ret", 0);
				callbackContext.success(v);
			}else if (action.equals("reply")) {
				JSONObject v=new JSONObject();
				v.put("ret", 0);
				final JSONObject param = args.getJSONObject(0);
				// Unlike req, this runs on the calling thread and passes a null callback, so the
				// page only gets ret.
				Module.pthis.execute(com.eq4096.up.core.UP.app,param.toString(),null);
				callbackContext.success(v);
			}else if (action.equals("close")) {
				JSONObject v=new JSONObject();
				final JSONObject param = args.getJSONObject(0);
		        cordova.getActivity().runOnUiThread(new Runnable() {
		            public void run() {
		                try {
		                	TCordovaInterface c=(TCordovaInterface)cordova;
				        	// finish defaults to 0 when absent and is handed to the host's close.
				        	c.close(param.optInt("finish", 0));
		                } catch (Exception e) {
				                e.printStackTrace();
				            }
		            }
		        });
				
				v.put("ret", 0);
				callbackContext.success(v);
			}
		} catch (Exception e) {
			// Any exception on this thread, such as a failed cast or a missing argument, becomes
			// an error callback and a false return. Exceptions inside posted runnables do not
			// reach this point.
			callbackContext.error("exception " + e.toString());
			ret = false;
		}

		return ret;
	}

}
