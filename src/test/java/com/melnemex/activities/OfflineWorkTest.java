/*
 * Exercises offline work from start to finish under Robolectric. Each test logs in and downloads a
 * delivery note or serial number through openOffline, which also sets the active network to null.
 * The test then works screens offline and checks the rows that build up in the offline tables.
 * connect puts the saved NetworkInfo back and broadcasts CONNECTIVITY_ACTION so the app's receiver
 * uploads. The tests then wait for the download-number table to empty and read the backend through
 * Screens.post to see what arrived. Each test must capture the NetworkInfo before openOffline
 * nulls it, because connect restores that same object.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Constant;
import com.melnemex.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A delivery note downloaded for offline use is worked without network; the receiver sends it when the network is back. */
@RunWith(RobolectricTestRunner.class)
public class OfflineWorkTest {

	@Before
	public void backend() throws Exception {
		Screens.backendWithCamera();
	}

	@Test
	public void deliveryNoteWorkedOfflineIsSentWhenTheNetworkComesBack() throws Exception {
		Activity home = Screens.login("demo", "demo123");
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Read while still connected: openOffline leaves the active network null, and connect
		// needs this original object to restore it.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The download is typed as 1001, and the results are later read from the backend under
		// delivery_notes_nr D-1001.
		openOffline(home, R.id.rlDeliveryNote, "1001");
		DeliveryNoteActivity notes = Screens.next();
		ListView lines = notes.findViewById(R.id.lvDeliveryNotes);
		// Office chair accepted, Shelf board claimed with its received quantity
		Screens.tapInRow(lines, 1, R.id.rlTick);
		// A cross opens the product screen for that row; the 10 typed into its quantity dialog is
		// checked at the end as row 2's quantity_received.
		Screens.tapInRow(lines, 2, R.id.rlCross);
		Activity product = Screens.next();
		Screens.click(product, R.id.rlQuantity);
		Screens.typeInDialog(R.id.etQuantity, "10");
		// Oak table claimed: its product is found offline by serial number
		Screens.tapInRow(lines, 0, R.id.rlCross);
		product = Screens.next();
		Screens.click(product, R.id.rlProcessProduct);
		// Typed with no network, so SN502 has to be found from downloaded data; the assertion
		// reads the product the claim screen keeps in shared preferences under the key product.
		Screens.typeNumber(Screens.next(), "SN502");
		ClaimActivity claim = Screens.next();
		assertEquals("SN502", new JSONObject(Util.readSharedPreference(claim, "product")).getString("serial_number"));

		// the network comes back before the note is submitted: nothing is sent yet
		connect(cm, network);
		// The condition is true at once, so this only gives waitUntil its pass before counting; 4
		// rows still held locally shows the broadcast sent nothing for a note not yet submitted.
		Screens.waitUntil(() -> true);
		assertEquals(4, Screens.rows(Constant.DATABASE.tblOfflineDeliveryNotes));
		// Network off again so the submit below is also kept offline; the later connect restores
		// the same saved object.
		shadowOf(cm).setActiveNetworkInfo(null);

		Screens.click(notes, R.id.rlSubmit);
		Screens.ok();
		signAndSubmit(Screens.next());
		// Submitting the signed note adds one row, taking the count from 4 to 5.
		assertEquals(5, Screens.rows(Constant.DATABASE.tblOfflineDeliveryNotes));

		connect(cm, network);
		// The download-number table emptying marks the upload as finished; only after that are the
		// offline rows expected to be gone.
		Screens.waitUntil(() -> Screens.rows(Constant.DATABASE.tblDownloadDeliveryNoteNumbers) == 0);
		assertEquals(0, Screens.rows(Constant.DATABASE.tblOfflineDeliveryNotes));
		JSONArray sent = new JSONObject(Screens.post(home, "deliverynotes", "delivery_notes_nr", "D-1001"))
				.getJSONArray("delivery_notes");
		// Rows come back in list order: row 0 oak table claimed, row 1 office chair accepted, row
		// 2 shelf board claimed, so prod_accepted 2 pairs with the crossed rows and 1 with the
		// ticked one.
		assertEquals("2", sent.getJSONObject(0).getString("prod_accepted"));
		assertEquals("1", sent.getJSONObject(1).getString("prod_accepted"));
		assertEquals("2", sent.getJSONObject(2).getString("prod_accepted"));
		// The 10 typed for the shelf board arrives as the first entry of its quantity_received
		// list.
		assertEquals("10", sent.getJSONObject(2).getJSONArray("quantity_received").getJSONObject(0).getString("quantity_received"));
	}

	/** Home -> the entry -> Download: the number is downloaded, the network goes off and its row is opened. */
	private static void openOffline(Activity home, int entry, String number) {
		Screens.click(home, entry);
		Screens.click(Screens.next(), R.id.rlDownload);
		Activity download = Screens.next();
		Screens.click(download, R.id.rlAdd);
		Screens.typeInDialog(R.id.etPaletteNum, number);
		ListView downloads = download.findViewById(R.id.lvDeliveryNotes);
		// Waits for the single downloaded row while still online, so the download itself is never
		// cut off.
		Screens.waitUntil(() -> downloads.getAdapter().getCount() == 1);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// From here the active network is null; every caller saved the NetworkInfo before calling,
		// because it can no longer be read.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The row is processed with no network, so the screen that opens must work from what was
		// just downloaded.
		Screens.tapInRow(downloads, 0, R.id.rlProcess);
	}

	/** The network comes back, and the app hears of it. */
	private static void connect(ConnectivityManager cm, NetworkInfo network) {
		shadowOf(cm).setActiveNetworkInfo(network);
		// Changing the shadow's network alone does not notify the app; this broadcast is what
		// reaches the receiver that starts the upload.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Signs the screen with a picture under the name Anna and taps submit; the tests use it for
	 * the delivery note, the claim, maintenance and transport damage alike.
	 */
	private static void signAndSubmit(Activity acceptance) {
		Screens.signWithPicture(acceptance, "Anna");
		Screens.click(acceptance, R.id.rlSubmit);
	}

	/** Product -> Maintenance: a marker on the product image, continue, and the signed request. */
	private static void maintenance(Activity product) {
		Screens.click(product, R.id.rlMaintenance);
		MaintenanceActivity maintenance = Screens.next();
		// A 1500 ms press on the first child of the pinpoint layout places the marker;
		// PinpointDamageActivityTest shows that 900 ms places none and 1200 ms places one.
		Screens.press(((ViewGroup) maintenance.findViewById(R.id.rlMainPinpoint)).getChildAt(0), 40, 50, 1500);
		Screens.click(maintenance, R.id.rlContinue);
		signAndSubmit(Screens.next());
	}

	/** Product -> Transport damage: the stored one is listed, and a photo is added and closed; returns the list. */
	private static ViewTransportDamageActivity addTransportDamage(Activity product) throws Exception {
		Screens.click(product, R.id.rlTransportDamage);
		ViewTransportDamageActivity list = Screens.next();
		// Crushed box is the transport damage each caller posted online before going offline, so
		// it can only be listed here if it was downloaded.
		assertTrue(Screens.texts(list).contains("Crushed box"));
		Screens.click(list, R.id.rlAdd);
		TransportDamageActivity damage = Screens.next();
		Screens.photo(damage, "Torn foil");
		Screens.click(damage, R.id.tvClose);
		// Returned so a caller can resume the list and check that the new photo shows.
		return list;
	}

	@Test
	public void serialNumberDamagesAndRequestsMadeOfflineAreSentWhenTheNetworkComesBack() throws Exception {
		Activity home = Screens.login("demo", "demo123");
		// online first: SN701 gets two damages (the first with two photos) and a transport damage
		String a = new JSONObject(Screens.post(home, "adddamage", "serial_number", "SN701", "product_id", "701",
				"damage_pinpoint_image", Screens.jpeg(40, 30))).getString("damage_id");
		Screens.post(home, "adddamagepicture", "serial_number", "SN701", "product_id", "701", "damage_id", a,
				"damagePictureList[0][Image_Comment]", "Dent", "damagePictureList[0][Image]", Screens.jpeg(40, 30),
				"damagePictureList[1][Image_Comment]", "Scratch", "damagePictureList[1][Image]", Screens.jpeg(40, 30));
		Screens.post(home, "adddamage", "serial_number", "SN701", "product_id", "701", "damage_pinpoint_image", Screens.jpeg(40, 30));
		// Posted under product_id 40, not 701, and read back at the end with that same id.
		Screens.post(home, "transportDamage", "serial_number", "SN701", "product_id", "40",
				"transportDamageImageList[0][Image_Comment]", "Crushed box", "transportDamageImageList[0][Image]", Screens.jpeg(40, 30));
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		openOffline(home, R.id.rlNewProduct, "SN701");
		ProductActivity product = Screens.next();
		// the stored damages are listed: a photo of the first damage and the second damage are deleted
		Screens.click(product, R.id.rlProcessProduct);
		ClaimActivity claim = Screens.next();
		// Both damages posted online came down with the SN701 download.
		assertEquals(2, claim.damages.size());
		Screens.click(claim, R.id.rlEditDamage);
		Activity edit = Screens.next();
		GridView grid = edit.findViewById(R.id.gvDamages);
		assertEquals(2, grid.getAdapter().getCount());
		// Builds the grid's view for position 0, the first damage, and clicks it; its first photo
		// is Dent.
		Screens.click(grid.getAdapter().getView(0, null, grid));
		Activity details = Screens.next();
		ListView photos = details.findViewById(R.id.lvImages);
		assertEquals("Dent", ((TextView) photos.getAdapter().getView(0, null, photos).findViewById(R.id.tvComment)).getText().toString());
		Screens.click(photos.getAdapter().getView(0, null, photos));
		Activity image = Screens.next();
		Screens.click(image, R.id.rlDeleteImage);
		Screens.ok();
		// The first damage had Dent and Scratch; deleting Dent leaves 1 photo row.
		assertEquals(1, Screens.rows(Constant.DATABASE.tblDamagePictures));
		// The details screen is finished and the edit screen resumed by hand, so the grid reloads
		// before the second damage is opened.
		details.finish();
		Screens.resume(edit);
		Screens.click(grid.getAdapter().getView(1, null, grid));
		details = Screens.next();
		Screens.click(details, R.id.rlDeleteDamage);
		Screens.ok();
		// Two damages minus the deleted second one leaves 1.
		assertEquals(1, Screens.rows(Constant.DATABASE.tblDamages));
		edit.finish();
		// a new damage with a photo, then the claim is signed
		ClaimActivityTest.back(claim, 1);
		DamageEntryActivity entry = ClaimActivityTest.damage(claim);
		Screens.photo(entry, "Bent leg");
		Screens.click(entry, R.id.tvClose);
		ClaimActivityTest.back(claim, 2);
		assertEquals("Bent leg", claim.damages.get(1).getDamage_picture().get(0).getDamage_picture_comment());
		Screens.click(claim, R.id.rlSubmitClaim);
		signAndSubmit(Screens.next());
		// Signing the claim clears the local damages table.
		assertEquals(0, Screens.rows(Constant.DATABASE.tblDamages));
		// maintenance, and a transport damage added to the stored one
		maintenance(product);
		addTransportDamage(product);
		signAndSubmit(Screens.next());
		// The downloaded Crushed box plus the new Torn foil gives 2.
		assertEquals(2, Screens.rows(Constant.DATABASE.tblTransportDamages));
		// All of this offline work waits in 6 rows until the network returns.
		assertEquals(6, Screens.rows(Constant.DATABASE.tblOfflineSerialNumbers));

		// a second broadcast before the first batch is done sends no row again
		connect(cm, network);
		connect(cm, network);
		Screens.waitUntil(() -> Screens.rows(Constant.DATABASE.tblDownloadSerialNumbers) == 0);
		// Lets the background work from both broadcasts end before counting, so a late duplicate
		// upload would still be counted.
		Screens.backgroundDone();
		// The two tables are summed, so 0 means both were emptied.
		assertEquals(0, Screens.rows(Constant.DATABASE.tblOfflineSerialNumbers) + Screens.rows(Constant.DATABASE.tblTransportDamages));
		JSONArray damages = new JSONObject(Screens.post(home, "getdamages", "serial_number", "SN701", "product_id", "701"))
				.getJSONArray("damages");
		// Dent and the second damage were deleted, so the server holds the first damage with
		// Scratch left and the new damage with Bent leg, 2 in all.
		assertEquals(2, damages.length());
		assertEquals("Scratch", damages.getJSONObject(0).getJSONArray("damage_picture").getJSONObject(0).getString("damage_picture_comment"));
		assertEquals("Bent leg", damages.getJSONObject(1).getJSONArray("damage_picture").getJSONObject(0).getString("damage_picture_comment"));
		// Crushed box plus Torn foil: 2 transport damages under product_id 40.
		assertEquals(2, new JSONObject(Screens.post(home, "getTransportDamageSerialNumber", "serial_number", "SN701",
				"product_id", "40")).getJSONObject("transportDamageDetails").getJSONArray("transportDamages").length());
		// The status counts the 2 damages the claim sent.
		assertEquals("Claim received, 2 damage(s)", new JSONObject(Screens.post(home, "productdetail", "serial_number", "SN701"))
				.getJSONObject("ProductDetails").getString("claim_status"));
	}

	@Test
	public void deliveryNoteTransportDamageAndMaintenanceMadeOfflineAreSentWithTheNote() throws Exception {
		Activity home = Screens.login("demo", "demo123");
		Screens.post(home, "transportDamage", "delivery_notes_nr", "D-1001", "product_id", "10",
				"transportDamageImageList[0][Image_Comment]", "Crushed box", "transportDamageImageList[0][Image]", Screens.jpeg(40, 30));
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		openOffline(home, R.id.rlDeliveryNote, "1001");
		DeliveryNoteActivity notes = Screens.next();
		// Crossing row 0 opens its product screen.
		Screens.tapInRow(notes.findViewById(R.id.lvDeliveryNotes), 0, R.id.rlCross);
		Activity product = Screens.next();
		// the stored transport damage is listed and one is added to it
		ViewTransportDamageActivity list = addTransportDamage(product);
		// Resumed so the list reloads after the photo screen closed; Torn foil must now be listed
		// next to Crushed box.
		Screens.resume(list);
		assertTrue(Screens.texts(list).contains("Torn foil"));
		maintenance(product);
		// The signed maintenance finishes the product screen, which puts the note screen back on
		// top for submit.
		assertTrue(product.isFinishing());
		Screens.click(notes, R.id.rlSubmit);
		Screens.ok();
		signAndSubmit(Screens.next());
		assertEquals(4, Screens.rows(Constant.DATABASE.tblOfflineDeliveryNotes));

		connect(cm, network);
		Screens.waitUntil(() -> Screens.rows(Constant.DATABASE.tblDownloadDeliveryNoteNumbers) == 0);
		// Both tables summed: the note rows and the transport damages are all gone after the
		// upload.
		assertEquals(0, Screens.rows(Constant.DATABASE.tblOfflineDeliveryNotes) + Screens.rows(Constant.DATABASE.tblTransportDamages));
		JSONArray sent = new JSONObject(Screens.post(home, "getTransportDamageDeliveryNote", "delivery_notes_nr", "D-1001",
				"product_id", "10")).getJSONObject("transportDamageDetails").getJSONArray("transportDamages");
		// Torn foil comes second, after Crushed box posted online.
		assertEquals("Torn foil", sent.getJSONObject(1).getString("description"));
	}
}
