package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.Util;

import backend.BackendServer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** A delivery note downloaded for offline use is worked without network; the receiver sends it when the network is back. */
@RunWith(RobolectricTestRunner.class)
public class OfflineWorkTest {

	private SQLiteDatabase db;

	@Before
	public void backend() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		db = new SQLiteHelper(RuntimeEnvironment.getApplication(), Constant.DATABASE.DatabaseName).openDatabase();
	}

	private static void ok(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null)
			((EditText) dialog.findViewById(R.id.etQuantity)).setText(text);
		Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private static void tapInRow(ListView list, int row, int id) {
		Screens.click(list.getAdapter().getView(row, null, list).findViewById(id));
	}

	private long rows(String table) {
		return DatabaseUtils.queryNumEntries(db, table);
	}

	@Test
	public void deliveryNoteWorkedOfflineIsSentWhenTheNetworkComesBack() throws Exception {
		Activity home = Screens.login("demo", "demo123");
		Screens.click(home, R.id.rlDeliveryNote);
		Screens.click(Screens.next(), R.id.rlDownload);
		Activity download = Screens.next();
		Screens.click(download, R.id.rlAdd);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.etPaletteNum)).setText("1001");
		Screens.click(add.getButton(AlertDialog.BUTTON_POSITIVE));
		ListView downloads = download.findViewById(R.id.lvDeliveryNotes);
		Screens.waitUntil(() -> downloads.getAdapter().getCount() == 1);

		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tapInRow(downloads, 0, R.id.rlProcess);
		DeliveryNoteActivity notes = Screens.next();
		ListView lines = notes.findViewById(R.id.lvDeliveryNotes);
		// Office chair accepted, Shelf board claimed with its received quantity
		tapInRow(lines, 1, R.id.rlTick);
		tapInRow(lines, 2, R.id.rlCross);
		Activity product = Screens.next();
		Screens.click(product, R.id.rlQuantity);
		ok("10");
		// Oak table claimed: its product is found offline by serial number
		tapInRow(lines, 0, R.id.rlCross);
		product = Screens.next();
		Screens.click(product, R.id.rlProcessProduct);
		Activity scan = Screens.next();
		Screens.click(scan, R.id.rlInsertPaletteNum);
		AlertDialog serial = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) serial.findViewById(R.id.etPaletteNum)).setText("SN502");
		Screens.click(serial.getButton(AlertDialog.BUTTON_POSITIVE));
		ClaimActivity claim = Screens.next();
		assertEquals("SN502", new JSONObject(Util.ReadSharePrefrence(claim, "product")).getString("serial_number"));

		// the network comes back before the note is submitted: nothing is sent yet
		shadowOf(cm).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.waitUntil(() -> true);
		assertEquals(4, rows(Constant.DATABASE.tblOfflineDeliveryNotes));
		shadowOf(cm).setActiveNetworkInfo(null);

		Screens.click(notes, R.id.rlSubmit);
		ok(null);
		ClientAcceptanceActivity accept = Screens.next();
		Screens.type(accept, R.id.etName, "Anna");
		Screens.click(accept, R.id.rlAddSignature);
		shadowOf(accept).receiveResult(Screens.nextIntent(), Activity.RESULT_OK,
				new Intent().putExtra("base64", DownloadDNNumbersActivityTest.png()));
		Screens.click(accept, R.id.rlSubmit);
		assertEquals(5, rows(Constant.DATABASE.tblOfflineDeliveryNotes));

		shadowOf(cm).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.waitUntil(() -> rows(Constant.DATABASE.tblDownloadDeliveryNoteNumbers) == 0);
		assertEquals(0, rows(Constant.DATABASE.tblOfflineDeliveryNotes));
		JSONArray sent = new JSONObject(Util.callAPI(Constant.URL + "api/userapi/deliverynotes", Arrays.asList(
				new BasicNameValuePair("X-API-KEY", Util.ReadSharePrefrence(home, "api_key")),
				new BasicNameValuePair("user_id", "1"), new BasicNameValuePair("delivery_notes_nr", "D-1001"))))
				.getJSONArray("delivery_notes");
		assertEquals("2", sent.getJSONObject(0).getString("prod_accepted"));
		assertEquals("1", sent.getJSONObject(1).getString("prod_accepted"));
		assertEquals("2", sent.getJSONObject(2).getString("prod_accepted"));
		assertEquals("10", sent.getJSONObject(2).getJSONArray("quantity_received").getJSONObject(0).getString("quantity_received"));
	}

	/** Home -> the entry -> Download: the number is downloaded, the network goes off and its row is opened. */
	private static void openOffline(Activity home, int entry, String number) {
		Screens.click(home, entry);
		Screens.click(Screens.next(), R.id.rlDownload);
		Activity download = Screens.next();
		Screens.click(download, R.id.rlAdd);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.etPaletteNum)).setText(number);
		Screens.click(add.getButton(AlertDialog.BUTTON_POSITIVE));
		ListView downloads = download.findViewById(R.id.lvDeliveryNotes);
		Screens.waitUntil(() -> downloads.getAdapter().getCount() == 1);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		tapInRow(downloads, 0, R.id.rlProcess);
	}

	private static void sign(Activity acceptance) {
		Screens.type(acceptance, R.id.etName, "Anna");
		Screens.click(acceptance, R.id.rlAddSignature);
		shadowOf(acceptance).receiveResult(Screens.nextIntent(), Activity.RESULT_OK,
				new Intent().putExtra("base64", DownloadDNNumbersActivityTest.png()));
		Screens.click(acceptance, R.id.rlSubmit);
	}

	private static String jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	@Test
	public void serialNumberDamagesAndRequestsMadeOfflineAreSentWhenTheNetworkComesBack() throws Exception {
		ClaimActivityTest.ready();
		Activity home = Screens.login("demo", "demo123");
		// online first: SN701 gets two damages (the first with two photos) and a transport damage
		String a = new JSONObject(ClaimActivityTest.post(home, "adddamage", "serial_number", "SN701", "product_id", "701",
				"damage_pinpoint_image", jpeg())).getString("damage_id");
		ClaimActivityTest.post(home, "adddamagepicture", "serial_number", "SN701", "product_id", "701", "damage_id", a,
				"damagePictureList[0][Image_Comment]", "Dent", "damagePictureList[0][Image]", jpeg(),
				"damagePictureList[1][Image_Comment]", "Scratch", "damagePictureList[1][Image]", jpeg());
		ClaimActivityTest.post(home, "adddamage", "serial_number", "SN701", "product_id", "701", "damage_pinpoint_image", jpeg());
		ClaimActivityTest.post(home, "transportDamage", "serial_number", "SN701", "product_id", "40",
				"transportDamageImageList[0][Image_Comment]", "Crushed box", "transportDamageImageList[0][Image]", jpeg());
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		openOffline(home, R.id.rlNewProduct, "SN701");
		ProductActivity product = Screens.next();
		// the stored damages are listed: a photo of the first damage and the second damage are deleted
		Screens.click(product, R.id.rlProcessProduct);
		ClaimActivity claim = Screens.next();
		assertEquals(2, claim.damages.size());
		Screens.click(claim, R.id.rlEditDamage);
		Activity edit = Screens.next();
		GridView grid = edit.findViewById(R.id.gvDamages);
		assertEquals(2, grid.getAdapter().getCount());
		Screens.click(grid.getAdapter().getView(0, null, grid));
		Activity details = Screens.next();
		ListView photos = details.findViewById(R.id.lvImages);
		assertEquals("Dent", ((TextView) photos.getAdapter().getView(0, null, photos).findViewById(R.id.tvComment)).getText().toString());
		Screens.click(photos.getAdapter().getView(0, null, photos));
		Activity image = Screens.next();
		Screens.click(image, R.id.rlDeleteImage);
		ok(null);
		assertEquals(1, rows(Constant.DATABASE.tblDamagePictures));
		details.finish();
		Screens.resume(edit);
		Screens.click(grid.getAdapter().getView(1, null, grid));
		details = Screens.next();
		Screens.click(details, R.id.rlDeleteDamage);
		ok(null);
		assertEquals(1, rows(Constant.DATABASE.tblDamages));
		edit.finish();
		// a new damage with a photo, then the claim is signed
		ClaimActivityTest.back(claim, 1);
		DamageEntryActivity entry = ClaimActivityTest.damage(claim);
		ClaimActivityTest.photo(entry, "Bent leg");
		Screens.click(entry, R.id.tvClose);
		ClaimActivityTest.back(claim, 2);
		assertEquals("Bent leg", claim.damages.get(1).getDamage_picture().get(0).getDamage_picture_comment());
		Screens.click(claim, R.id.rlSubmitClaim);
		sign(Screens.next());
		assertEquals(0, rows(Constant.DATABASE.tblDamages));
		// maintenance, and a transport damage added to the stored one
		Screens.click(product, R.id.rlMaintenance);
		MaintenanceActivity maintenance = Screens.next();
		ClaimActivityTest.press(((ViewGroup) maintenance.findViewById(R.id.rlMainPinpoint)).getChildAt(0), 1500);
		Screens.click(maintenance, R.id.rlContinue);
		sign(Screens.next());
		Screens.click(product, R.id.rlTransportDamage);
		ViewTransportDamageActivity list = Screens.next();
		assertTrue(Screens.texts(list).contains("Crushed box"));
		Screens.click(list, R.id.rlAdd);
		TransportDamageActivity damage = Screens.next();
		ClaimActivityTest.photo(damage, "Torn foil");
		Screens.click(damage, R.id.tvClose);
		sign(Screens.next());
		assertEquals(2, rows(Constant.DATABASE.tblTransportDamages));
		assertEquals(6, rows(Constant.DATABASE.tblOfflineSerialNumbers));

		shadowOf(cm).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.waitUntil(() -> rows(Constant.DATABASE.tblDownloadSerialNumbers) == 0);
		assertEquals(0, rows(Constant.DATABASE.tblOfflineSerialNumbers) + rows(Constant.DATABASE.tblTransportDamages));
		JSONArray damages = new JSONObject(ClaimActivityTest.post(home, "getdamages", "serial_number", "SN701", "product_id", "701"))
				.getJSONArray("damages");
		assertEquals(2, damages.length());
		assertEquals("Scratch", damages.getJSONObject(0).getJSONArray("damage_picture").getJSONObject(0).getString("damage_picture_comment"));
		assertEquals("Bent leg", damages.getJSONObject(1).getJSONArray("damage_picture").getJSONObject(0).getString("damage_picture_comment"));
		assertEquals(2, new JSONObject(ClaimActivityTest.post(home, "getTransportDamageSerialNumber", "serial_number", "SN701",
				"product_id", "40")).getJSONObject("transportDamageDetails").getJSONArray("transportDamages").length());
		assertEquals("Claim received, 2 damage(s)", new JSONObject(ClaimActivityTest.post(home, "productdetail", "serial_number", "SN701"))
				.getJSONObject("ProductDetails").getString("claim_status"));
	}

	@Test
	public void deliveryNoteTransportDamageAndMaintenanceMadeOfflineAreSentWithTheNote() throws Exception {
		ClaimActivityTest.ready();
		Activity home = Screens.login("demo", "demo123");
		ClaimActivityTest.post(home, "transportDamage", "delivery_notes_nr", "D-1001", "product_id", "10",
				"transportDamageImageList[0][Image_Comment]", "Crushed box", "transportDamageImageList[0][Image]", jpeg());
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		openOffline(home, R.id.rlDeliveryNote, "1001");
		DeliveryNoteActivity notes = Screens.next();
		tapInRow(notes.findViewById(R.id.lvDeliveryNotes), 0, R.id.rlCross);
		Activity product = Screens.next();
		// the stored transport damage is listed and one is added to it
		Screens.click(product, R.id.rlTransportDamage);
		ViewTransportDamageActivity list = Screens.next();
		assertTrue(Screens.texts(list).contains("Crushed box"));
		Screens.click(list, R.id.rlAdd);
		TransportDamageActivity damage = Screens.next();
		ClaimActivityTest.photo(damage, "Torn foil");
		Screens.click(damage, R.id.tvClose);
		Screens.resume(list);
		assertTrue(Screens.texts(list).contains("Torn foil"));
		Screens.click(product, R.id.rlMaintenance);
		MaintenanceActivity maintenance = Screens.next();
		ClaimActivityTest.press(((ViewGroup) maintenance.findViewById(R.id.rlMainPinpoint)).getChildAt(0), 1500);
		Screens.click(maintenance, R.id.rlContinue);
		sign(Screens.next());
		assertTrue(product.isFinishing());
		Screens.click(notes, R.id.rlSubmit);
		ok(null);
		sign(Screens.next());
		assertEquals(4, rows(Constant.DATABASE.tblOfflineDeliveryNotes));

		shadowOf(cm).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.waitUntil(() -> rows(Constant.DATABASE.tblDownloadDeliveryNoteNumbers) == 0);
		assertEquals(0, rows(Constant.DATABASE.tblOfflineDeliveryNotes) + rows(Constant.DATABASE.tblTransportDamages));
		JSONArray sent = new JSONObject(ClaimActivityTest.post(home, "getTransportDamageDeliveryNote", "delivery_notes_nr", "D-1001",
				"product_id", "10")).getJSONObject("transportDamageDetails").getJSONArray("transportDamages");
		assertEquals("Torn foil", sent.getJSONObject(1).getString("description"));
	}
}
