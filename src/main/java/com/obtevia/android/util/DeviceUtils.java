/*
 * Static helpers for density-based dp and px conversion, Android version checks, and whether the
 * display is rotated 180 or 270 degrees.
 */
package com.obtevia.android.util;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class DeviceUtils {
	
	/**
	 * ディスプレイの密度を float型で返す
	 * @param context
	 * @return
	 */
    public static float getDisplayDensity(Context context){ 
        return context.getResources().getDisplayMetrics().density; 
    }
	
    /**
     * dpiからpxへ変換
     * @param pixcel
     * @param context
     * @return
     */
 	public static int dpiToPx(int pixcel, Context context) { 
	 	float density = getDisplayDensity( context ); 
	 	// Adds 0.5 before truncating, which rounds: 3 at density 1.5 gives 4.5 + 0.5 = 5 px.
	 	return (int) (pixcel*density + 0.5f);  
 	}
 	
 	/**
 	 * pxからdpiへ変換
 	 * @param pixcel
 	 * @param context
 	 * @return
 	 */
 	public static int pxTpDpi(int pixcel, Context context) { 
	 	float density = getDisplayDensity( context ); 
	 	// Truncates without rounding: 5 px at density 1.5 gives 3.33, so 3.
	 	return (int) (pixcel/density);  
 	}
 	
 	public static String getOSVersion() {
 		return Build.VERSION.RELEASE;
 	}
 	
 	public static int getAPILevel() {
 		return Build.VERSION.SDK_INT;
 	}
 	
 	/**
 	 * OSがレガシー(APIレベル10以下)か否かを返す
 	 * @return
 	 */
 	public static boolean isLegacyAPI() {
	    // API level 10 or lower counts as legacy.
	    if (getAPILevel() <= 10) {
	    	return true;
	    }
	    return false;
 	}
	/**
	 * スケーリングバグがあるOS(APIレベル15)か否かを返す
	 */
	public static boolean hasScalingBug() {
		// True for API level 15 only.
		if (getAPILevel() == 15) {
			return true;
		}
		return false;
	}
 	/**
 	 * 縦画面Portraitが上下逆になっているか否かを bool値 で返す
 	 * @return
 	 */
 	public static boolean isScreenReverse(Context context) {
	    Display disp = ((WindowManager)(context.getSystemService(Context.WINDOW_SERVICE)))
	                   .getDefaultDisplay();

	    // Rotations 180 and 270 count as reversed; 0 and 90 fall to the default and return false.
	    switch(disp.getRotation()){
	    case Surface.ROTATION_180 :
	    case Surface.ROTATION_270 :
	    	return true;
		default:
			break;
	    }
		return false;
 	}

}
