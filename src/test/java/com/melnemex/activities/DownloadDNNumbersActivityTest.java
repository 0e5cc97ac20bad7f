package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.Util;

import backend.BackendServer;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home -> New product / Delivery note -> Download: numbers fetched for offline use, listed, opened, deleted, uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDNNumbersActivityTest {

	private SQLiteDatabase db;

	@Before
	public void backend() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		db = new SQLiteHelper(RuntimeEnvironment.getApplication(), Constant.DATABASE.DatabaseName).openDatabase();
	}

	/** Home -> the entry (rlNewProduct: serial numbers, rlDeliveryNote: delivery notes) -> Download. */
	private static DownloadDNNumbersActivity download(int entry) {
		Activity home = Screens.login("demo", "demo123");
		Screens.click(home, entry);
		Screens.click(Screens.next(), R.id.rlDownload);
		return Screens.next();
	}

	/** Enters the number in the add dialog and returns the toast it shows, or null. */
	private static String add(Activity screen, String number) {
		ShadowToast.reset();
		Screens.click(screen, R.id.rlAdd);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etPaletteNum)).setText(number);
		Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		return ShadowToast.getTextOfLatestToast();
	}

	private static void tapInRow(ListView list, int row, int id) {
		Screens.click(list.getAdapter().getView(row, null, list).findViewById(id));
	}

	private long rows(String table) {
		return DatabaseUtils.queryNumEntries(db, table);
	}

	@Test
	public void serialNumberIsDownloadedOpenedAndDeleted() throws Exception {
		DownloadDNNumbersActivity screen = download(R.id.rlNewProduct);
		assertEquals(View.GONE, screen.findViewById(R.id.rlHelp).getVisibility());
		add(screen, "sn701");
		ListView list = screen.findViewById(R.id.lvDeliveryNotes);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("DownloadDNNumbersActivity\nOffline serial numbers\nAdd\nSN701\nOpen\nUpload\nDelete", Screens.texts(screen));
		assertEquals(1, rows(Constant.DATABASE.tblDownloadSerialNumbers));
		assertEquals(screen.getString(R.string.serial_num_exist), add(screen, "SN701"));
		assertEquals(screen.getString(R.string.enter_palette_num), add(screen, ""));

		tapInRow(list, 0, R.id.rlProcess);
		ProductActivity product = Screens.next();
		assertEquals("Floor lamp", ((TextView) product.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("SN701", new JSONObject(Util.ReadSharePrefrence(product, "product")).getString("serial_number"));

		tapInRow(list, 0, R.id.rlDelete);
		Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, rows(Constant.DATABASE.tblDownloadSerialNumbers));
	}

	@Test
	public void deliveryNoteIsDownloadedWithItsHelpAndOpensItsLines() {
		DownloadDNNumbersActivity screen = download(R.id.rlDeliveryNote);
		Screens.click(screen, R.id.rlHelp);
		assertTrue(Screens.texts(Screens.next()).contains(screen.getString(R.string.offline_delivery_note_help_text)));
		add(screen, "1001");
		ListView list = screen.findViewById(R.id.lvDeliveryNotes);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("DownloadDNNumbersActivity\nOffline delivery notes\nHelp\nAdd\nD-1001\nOpen\nUpload\nDelete", Screens.texts(screen));
		assertEquals(screen.getString(R.string.dnnum_exist), add(screen, "1001"));
		assertEquals(screen.getString(R.string.err_delivery_nr_not_valid), add(screen, ""));

		tapInRow(list, 0, R.id.rlProcess);
		String lines = Screens.texts(Screens.next());
		assertTrue(lines, lines.startsWith("DeliveryNoteActivity") && lines.contains("Oak table") && lines.contains("Shelf board"));
	}

	@Test
	public void uploadSendsTheQueuedRowsOfItsNumber() {
		DownloadDNNumbersActivity screen = download(R.id.rlNewProduct);
		add(screen, "SN701");
		ListView list = screen.findViewById(R.id.lvDeliveryNotes);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
		ShadowToast.reset();
		tapInRow(list, 0, R.id.rlUpload);
		assertEquals(screen.getString(R.string.no_data_to_upload), Screens.toast());

		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tapInRow(list, 0, R.id.rlProcess);
		ProductActivity product = Screens.next();
		Screens.click(product, R.id.rlReorder);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etQuantity)).setText("2");
		Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		ClientAcceptanceActivity accept = Screens.next();
		Screens.type(accept, R.id.etName, "Anna");
		Screens.click(accept, R.id.rlAddSignature);
		shadowOf(accept).receiveResult(Screens.nextIntent(), Activity.RESULT_OK, new Intent().putExtra("base64", png()));
		Screens.click(accept, R.id.rlSubmit);
		assertEquals(1, rows(Constant.DATABASE.tblOfflineSerialNumbers));

		shadowOf(cm).setActiveNetworkInfo(network);
		ShadowToast.reset();
		tapInRow(list, 0, R.id.rlUpload);
		assertEquals(screen.getString(R.string.upload_success), Screens.toast());
		assertEquals(0, rows(Constant.DATABASE.tblOfflineSerialNumbers));
		assertEquals(1, rows(Constant.DATABASE.tblDownloadSerialNumbers));
	}

	/** A small signature as the signature screen returns it. */
	static String png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
