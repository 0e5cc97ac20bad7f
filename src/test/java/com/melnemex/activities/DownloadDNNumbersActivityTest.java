/*
 * Robolectric tests of the offline download screen, reached from Home's New product or Delivery
 * note entry. Numbers entered in the add dialog are fetched into the local database and listed
 * with Open, Upload and Delete. Open shows the product or the note's lines, and Delete removes the
 * number together with its stored transport damages. Upload sends the reorders queued offline for
 * that number. Row counts are read straight from the Constant.DATABASE tables.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Constant;
import com.melnemex.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home -> New product / Delivery note -> Download: numbers fetched for offline use, listed, opened, deleted, uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDNNumbersActivityTest {

	@Before
	public void backend() throws Exception {
		Screens.backendWithCamera();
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
		// The same etPaletteNum field takes both serial numbers and delivery note numbers.
		Screens.typeInDialog(R.id.etPaletteNum, number);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void serialNumberIsDownloadedOpenedAndDeleted() throws Exception {
		DownloadDNNumbersActivity screen = download(R.id.rlNewProduct);
		// In serial number mode Help is hidden; the delivery note test uses it.
		assertEquals(View.GONE, screen.findViewById(R.id.rlHelp).getVisibility());
		// Posting a transport damage for SN701 first means that downloading the number also stores
		// one row in the transport damage table.
		Screens.post(screen, "transportDamage", "serial_number", "SN701", "product_id", "40",
				"transportDamageImageList[0][Image_Comment]", "Crushed box", "transportDamageImageList[0][Image]", Screens.jpeg(40, 30));
		// Typed in lower case yet listed as SN701, and the later SN701 entry counts as existing,
		// so the number is stored upper-cased.
		add(screen, "sn701");
		ListView list = screen.findViewById(R.id.lvDeliveryNotes);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("DownloadDNNumbersActivity\nOffline serial numbers\nAdd\nSN701\nOpen\nUpload\nDelete", Screens.texts(screen));
		assertEquals(1, Screens.rows(Constant.DATABASE.tblDownloadSerialNumbers));
		assertEquals(1, Screens.rows(Constant.DATABASE.tblTransportDamages));
		assertEquals(screen.getString(R.string.serial_num_exist), add(screen, "SN701"));
		// An empty entry asks for a number with the enter_palette_num toast.
		assertEquals(screen.getString(R.string.enter_palette_num), add(screen, ""));

		Screens.tapInRow(list, 0, R.id.rlProcess);
		ProductActivity product = Screens.next();
		assertEquals("Floor lamp", ((TextView) product.findViewById(R.id.tvTitle)).getText().toString());
		// Opening the row stores the product JSON for SN701 under the product preference and shows
		// its title.
		assertEquals("SN701", new JSONObject(Util.readSharedPreference(product, "product")).getString("serial_number"));

		// Delete asks first; after OK, the list, the number table and its transport damages are
		// all empty.
		Screens.tapInRow(list, 0, R.id.rlDelete);
		Screens.ok();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, Screens.rows(Constant.DATABASE.tblDownloadSerialNumbers));
		assertEquals(0, Screens.rows(Constant.DATABASE.tblTransportDamages));
	}

	@Test
	public void deliveryNoteIsDownloadedWithItsHelpAndOpensItsLines() {
		DownloadDNNumbersActivity screen = download(R.id.rlDeliveryNote);
		Screens.click(screen, R.id.rlHelp);
		assertTrue(Screens.texts(Screens.next()).contains(screen.getString(R.string.offline_delivery_note_help_text)));
		add(screen, "1001");
		ListView list = screen.findViewById(R.id.lvDeliveryNotes);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
		// In delivery note mode, Help is shown and the typed 1001 is listed as D-1001.
		assertEquals("DownloadDNNumbersActivity\nOffline delivery notes\nHelp\nAdd\nD-1001\nOpen\nUpload\nDelete", Screens.texts(screen));
		assertEquals(screen.getString(R.string.dnnum_exist), add(screen, "1001"));
		// The empty-number toast here is err_delivery_nr_not_valid, unlike enter_palette_num in
		// serial number mode.
		assertEquals(screen.getString(R.string.err_delivery_nr_not_valid), add(screen, ""));

		Screens.tapInRow(list, 0, R.id.rlProcess);
		String lines = Screens.texts(Screens.next());
		assertTrue(lines, lines.startsWith("DeliveryNoteActivity") && lines.contains("Oak table") && lines.contains("Shelf board"));
	}

	@Test
	public void leftScreenNoLongerFollowsTheRotationSetting() {
		// The screen is taken through its whole lifecycle to destroy; afterwards no observer on
		// the accelerometer rotation setting may remain registered.
		Robolectric.buildActivity(DownloadDNNumbersActivity.class).setup().pause().stop().destroy();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		assertTrue(shadowOf(resolver).getContentObservers(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).isEmpty());
	}

	@Test
	public void uploadSendsTheQueuedRowsOfItsNumber() {
		DownloadDNNumbersActivity screen = download(R.id.rlNewProduct);
		add(screen, "SN701");
		ListView list = screen.findViewById(R.id.lvDeliveryNotes);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
		ShadowToast.reset();
		Screens.tapInRow(list, 0, R.id.rlUpload);
		// Nothing is queued yet for SN701, so upload only shows no_data_to_upload.
		assertEquals(screen.getString(R.string.no_data_to_upload), Screens.toast());

		// A reorder of 2 made offline is queued as one row in the offline serial number table.
		reorderOffline(list, "2");
		assertEquals(1, Screens.rows(Constant.DATABASE.tblOfflineSerialNumbers));

		ShadowToast.reset();
		Screens.tapInRow(list, 0, R.id.rlUpload);
		// Upload sends the queued row and deletes it, while the downloaded number stays.
		assertEquals(screen.getString(R.string.upload_success), Screens.toast());
		assertEquals(0, Screens.rows(Constant.DATABASE.tblOfflineSerialNumbers));
		assertEquals(1, Screens.rows(Constant.DATABASE.tblDownloadSerialNumbers));
	}

	/** Offline, the row's product reorders the quantity, signed; the network is back afterwards. */
	private static void reorderOffline(ListView list, String quantity) {
		// The active network is saved and cleared so the reorder is stored offline, then restored
		// after submit so uploads can reach the server again.
		ConnectivityManager cm = (ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Screens.tapInRow(list, 0, R.id.rlProcess);
		ProductActivity product = Screens.next();
		Screens.click(product, R.id.rlReorder);
		Screens.typeInDialog(R.id.etQuantity, quantity);
		ClientAcceptanceActivity accept = Screens.next();
		Screens.signWithPicture(accept, "Anna");
		Screens.click(accept, R.id.rlSubmit);
		shadowOf(cm).setActiveNetworkInfo(network);
	}

	@Test
	public void uploadRefusedByTheServerClosesItsDialogAndShowsWhy() {
		DownloadDNNumbersActivity screen = download(R.id.rlNewProduct);
		add(screen, "SN701");
		ListView list = screen.findViewById(R.id.lvDeliveryNotes);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
		// A queued reorder of 0 is refused by the server on upload; the toast is
		// no_data_to_upload, the dialog is closed and the row stays queued.
		reorderOffline(list, "0");
		ShadowToast.reset();
		Screens.tapInRow(list, 0, R.id.rlUpload);
		assertEquals(screen.getString(R.string.no_data_to_upload), Screens.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, Screens.rows(Constant.DATABASE.tblOfflineSerialNumbers));
	}
}
