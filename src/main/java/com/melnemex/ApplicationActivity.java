/*
 * Sets up process-wide state at application start: registers the connectivity receiver, holds a
 * partial wake lock so the CPU keeps running, and maps the serif typeface to a bundled font.
 */
package com.melnemex;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;

import com.melnemex.util.TypefaceUtil;

public class ApplicationActivity extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is registered in code only from API level 24, and this one instance lives
		// as long as the process.
		if(Build.VERSION.SDK_INT >= 24)
			registerReceiver(new NetworkChangeReceiver(),new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		PowerManager powerManager=(PowerManager)getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        try{
          wakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "no sleep");
            }catch(Exception e){
            e.printStackTrace();
        }
        // The lock is never released here, so it is held for the life of the process.
        wakeLock.acquire();
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/OpenSans_Regular.ttf");
	}

}
