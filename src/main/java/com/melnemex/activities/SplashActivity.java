/*
 * Runs on startup. It stores the screen size and status bar height, ensures a default language and
 * applies it, then routes the user. With a stored api_key it opens PublicMenuActivity after 2000
 * ms. Without a key, if online, it requests one, stores it when the response's status is true, and
 * after 2000 ms opens PublicMenuActivity as a fresh task. Offline it only shows a toast.
 * Orientation is locked on both routes, but it is unlocked only in the key request's callbacks.
 */
package com.melnemex.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;

import com.crittercism.app.Crittercism;
import com.melnemex.R;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.Util;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
        // getData runs first, so the screen size is stored even when no key can be fetched.
        getData();

        // An empty stored language, as on first launch, becomes en before the locale is applied
        // below.
        if (read("language").length() == 0) {
            write("language", "en");
        }
        Util.setLocalLanguage(getApplicationContext());
        Log.e("key:", ">>" + (read("api_key").length() > 0));
        // A stored key skips the network, and the menu opens after a fixed 2000 ms delay.
        if (read("api_key").length() > 0) {
            Util.lockScreenOrientation(SplashActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(PublicMenuActivity.class);
                    finish();
                }
            }, 2000);
        } else {
            // Without a key and without a connection, the splash only shows a toast and stays.
            if (Util.isOnline(getApplicationContext())) {
                Util.lockScreenOrientation(SplashActivity.this);
                getAPIKey();
            } else {
                toast(getResources().getString(R.string.network_error));
            }
        }
    }

    /*
     *
     * Get API Key API
     *
     * */

    public void getAPIKey() {
        RestClient.getCommonService().getAPIKey(new Callback<Response>() {
            @Override
            public void success(Response response, Response rawResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(Util.getString(rawResponse.getBody().in()));
                    // optBoolean gives false when status is missing or not a boolean; then no key
                    // is stored and the splash stays.
                    if (jsonObject.optBoolean("status")) {
                        write("api_key", "" + jsonObject.optString("key"));
                        Log.e("key:", "" + (jsonObject.optString("key").length() > 0));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(SplashActivity.this, PublicMenuActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TASK needs API 11, so older devices fall
                                // back to CLEAR_TOP; with the new-task flag it empties the back
                                // stack, so back from the menu does not return here.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                } else {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                                intent.putExtra("from", Constant.fromSplash);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
                            }
                        }, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs right after the navigation is posted, not after the 2000 ms delay.
                Util.unlockScreenOrientation(SplashActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request only unlocks orientation; no message is shown.
                Util.unlockScreenOrientation(SplashActivity.this);
            }
        });
    }

    private void getData() {
        int width, height;
        // Get screen width and height
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // In landscape the sides are swapped so the values are stored as in portrait; for example,
        // a 1920 by 1080 landscape size stores width 1080 and height 1920.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = size.y;
            height = size.x;
        }

        write("width", "" + width);
        write("height", "" + height);
        write("statusbar_height", "" + getStatusBarHeight());
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar height dimension; if the id is 0, the stored height
        // is 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
