/*
 * Hosts a Cordova web view inside a dialog or a popup window and lets script calls move, resize or
 * close that host. setWebView makes the view transparent and adds it to root. setDialog or setPop
 * records the host and its size, and setpos then applies new geometry to whichever hosts are set.
 * close dismisses them and can also end the app.
 */
package com.eq4096.up.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import org.apache.cordova.CordovaWebView;
import com.eq4096.up.core.UP;
import com.eq4096.up.debug.debug;

public class ExitPluginCordovaInterface extends TCordovaInterface {
	@Override
	public void setWebView(CordovaWebView v) {
		webview=v;
		// A transparent web view lets the window behind it show through.
		webview.setBackgroundColor(Color.TRANSPARENT);
		debug.out("root====addWebView");
		root.addView(webview);
	}
	
	public ExitPlugin plugin;
	public void setExitPlugin(ExitPlugin p){
		plugin=p;
	}

	public ExitPluginCordovaInterface(Activity act) {
		super(act);
	}

	public PopupWindow pop;
	public void setPop(PopupWindow pop,int w,int h){
		this.pop=pop;
		width=w;
		height=h;
	}
	
	public Dialog dialog;
	public void setDialog(Dialog adia,int w,int h){
		dialog=adia;
		width=w;
		height=h;
		fullscreen=true;
		// Clearing the force-not-fullscreen flag before setting FLAG_FULLSCREEN keeps the dialog
		// window from carrying both flags at once.
		adia.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        adia.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	public void setpos(int w,int h,int x,int y){
		width=w;
		height=h;
		float_x=x;
		float_y=y;
		
		debug.out("setpos====dialog");
		if(dialog!=null){
		    Window dialogWindow = dialog.getWindow();
		    dialogWindow.getDecorView();
	        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	        // With LEFT|TOP gravity, lp.x and lp.y are offsets from the top-left corner of the
	        // screen, not from its center.
	        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
            lp.x = x;
            lp.y = y;
            lp.width = w;
            lp.height = h;
            // A zero dim amount leaves content behind the dialog undimmed.
            lp.dimAmount=0.0f;
            debug.out("setpos====dialog+++"+ x + ";y=" + y+";w="+w+";h="+h);
            dialogWindow.setAttributes(lp);
		}
		// The dialog and the popup can both be set, and each one that is non-null gets the same
		// geometry.
		if(pop!=null){
			pop.update(x, y, w, h);
		}
	}

	@Override
	public void close(int finish) {
    if(dialog!=null){
        // If a dialog is set, setExitPlugin must have been called first, or this line throws a
        // NullPointerException.
        plugin.exit_show=false;
    	dialog.dismiss();
    }
    if(pop!=null){
    	pop.dismiss();
    }
	// Any nonzero finish value finishes the activity held in UP.act and then kills the current
	// process.
	if(finish!=0){
		UP.act.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	}
}
