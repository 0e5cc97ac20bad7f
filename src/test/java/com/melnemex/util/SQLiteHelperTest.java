/*
 * Queues one damage submission in the offline-requests table the way the screens do, with a
 * matching row in the download table for the same serial. It then broadcasts CONNECTIVITY_ACTION
 * and polls until the offline table is empty. Finally it expects the download row to have been
 * cleared too.
 */
package com.melnemex.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.melnemex.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The util layer joined with the resources: a request queued offline as the screens queue it is sent later. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

	@Test
	public void queuedRequestIsSentAndClearedWhenTheNetworkComesBack() throws Exception {
		Screens.backend();
		Screens.start();
		SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication(), Constant.DATABASE.DatabaseName);
		helper.createDatabase();
		SQLiteDatabase db = helper.openDatabase();

		JSONObject params = new JSONObject();
		// The key is taken from the app's shared preferences, so the queued request carries the
		// key the app itself would send.
		params.put("X-API-KEY", Util.readSharedPreference(RuntimeEnvironment.getApplication(), "api_key"));
		params.put("user_id", "1");
		params.put("serial_number", "SN701");
		params.put("product_id", "701");
		params.put("device_type", "android");
		// damages is a JSON string nested inside params, so params.toString() escapes it a second
		// time.
		params.put("damages", "{\"damage_id\":-1,\"damage_picture\":[]}");
		ContentValues cv = new ContentValues();
		cv.put(Constant.DATABASE.SERIAL_NUM, "SN701");
		cv.put(Constant.DATABASE.URL, Constant.URL + "api/userapi/submitdamageoffline");
		cv.put(Constant.DATABASE.PARAMS, params.toString());
		db.insert(Constant.DATABASE.tblOfflineSerialNumbers, null, cv);
		cv = new ContentValues();
		cv.put(Constant.DATABASE.SERIAL_NUM, "SN701");
		// A second row for the same serial; the last assertion expects the replay to clear it as
		// well.
		db.insert(Constant.DATABASE.tblDownloadSerialNumbers, null, cv);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The replay is asynchronous, so the test polls rather than checking right after the
		// broadcast.
		Screens.waitUntil(() -> Screens.rows(Constant.DATABASE.tblOfflineSerialNumbers) == 0);
		assertEquals(0, Screens.rows(Constant.DATABASE.tblDownloadSerialNumbers));
	}
}
