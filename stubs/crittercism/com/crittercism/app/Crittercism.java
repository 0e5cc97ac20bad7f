package com.crittercism.app;

import android.content.Context;

/**
 * Stand-in for the Crittercism crash reporting library. The served agent refuses the placeholder
 * app id the app passes and stops the start, so this one reports nothing; it only lets the app
 * start the way it calls the service.
 */
public class Crittercism {

	public static void initialize(Context context, String appId) {
	}
}
