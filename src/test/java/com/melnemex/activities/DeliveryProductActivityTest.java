/*
 * Robolectric tests of the product screen opened by crossing a line of delivery note D-1001. They
 * check the description, Help ("for" 12), product information and the quantity dialog. Maintenance
 * (12, then 14) and reorder (13) are each signed in client acceptance, and the guest user is
 * refused. Transport damage is recorded with a chosen palette, and process product is run both
 * without and with a serial number. For the process product cases, a damage is first posted
 * straight to adddamage.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A claimed delivery-note line: its product screen, quantity, requests, transport damages and claim. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryProductActivityTest {

	/**
	 * Application context used for direct posts and for reading started intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void backend() throws Exception {
		Screens.backendWithCamera();
	}

	@Test
	public void descriptionHelpInformationAndQuantityReceived() {
		// Row 2 is Shelf board (ART-300); its empty dimensions still appear as bare labels in the
		// description.
		Activity product = line("demo", 2);
		String desc = ((TextView) product.findViewById(R.id.tvDesc)).getText().toString();
		assertEquals("Article number: ART-300\nShort description: Shelf board, white\nLength:\nWidth:\nHeight:"
				+ "\nSurface: White laminate", desc);
		Screens.click(product, R.id.rlHelp);
		assertEquals(12, Screens.nextIntent().getIntExtra("for", 0));
		Screens.click(product, R.id.rlProductInformation);
		assertEquals(ProductInformationActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
		// An empty quantity is refused with a toast and the screen stays open.
		quantity(product, "");
		assertEquals(product.getString(R.string.enter_qty_present), ShadowToast.getTextOfLatestToast());
		// Eleven of the twelve delivered is accepted, uploaded and closes the product screen.
		quantity(product, "11");
		assertEquals(product.getString(R.string.upload_success), Screens.toast());
		assertTrue(product.isFinishing());
	}

	@Test
	public void maintenanceAndReorderAreSignedInClientAcceptance() {
		Activity product = line("demo", 0);
		Screens.click(product, R.id.rlMaintenance);
		Intent intent = Screens.nextIntent();
		assertEquals(12, intent.getIntExtra("for", 0));
		Activity maintenance = Screens.open(intent);
		// A long press on the maintenance screen's image comes before Continue, as in the claim's
		// pinpoint step.
		Screens.press(maintenance.findViewById(R.id.img), 40, 40, 1500);
		Screens.click(maintenance, R.id.rlContinue);
		intent = Screens.nextIntent();
		assertEquals(14, intent.getIntExtra("for", 0));
		Activity acceptance = Screens.open(intent);
		Screens.sign(acceptance, "Erika Muster");
		ShadowToast.reset();
		Screens.click(acceptance, R.id.rlSubmit);
		assertEquals(product.getString(R.string.upload_success), Screens.toast());
		// Submitting acceptance also closes the maintenance and product screens behind it.
		Screens.waitUntil(acceptance::isFinishing);
		assertTrue(product.isFinishing());
		assertTrue(maintenance.isFinishing());

		// A fresh product screen without extras is opened for the reorder path, since the first
		// one has finished.
		product = Screens.open(new Intent(app, DeliveryProductActivity.class));
		Screens.click(product, R.id.rlReorder);
		// Entering 3 in the quantity dialog leads straight to acceptance with "for" 13.
		Screens.typeInDialog(R.id.etQuantity, "3");
		intent = Screens.nextIntent();
		assertEquals(13, intent.getIntExtra("for", 0));
		acceptance = Screens.open(intent);
		Screens.sign(acceptance, "Erika Muster");
		ShadowToast.reset();
		Screens.click(acceptance, R.id.rlSubmit);
		assertEquals(product.getString(R.string.upload_success), Screens.toast());
		assertTrue(product.isFinishing() && acceptance.isFinishing());
	}

	@Test
	public void withoutPermissionMaintenanceAndClaimAreRefused() {
		Activity product = line("guest", 0);
		Screens.click(product, R.id.rlMaintenance);
		assertEquals(product.getString(R.string.err_access_denied),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Clearing the first dialog makes sure the next assert reads the one raised by process
		// product.
		ShadowAlertDialog.reset();
		Screens.click(product, R.id.rlProcessProduct);
		assertEquals(product.getString(R.string.err_access_denied),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void transportDamageWithChosenPalettesThenShowsTheRecordedOnes() throws Exception {
		Activity product = line("demo", 0);
		Screens.click(product, R.id.rlTransportDamage);
		Intent intent = Screens.nextIntent();
		assertEquals(TransportDamageActivity.class.getName(), intent.getComponent().getClassName());
		Activity damage = Screens.open(intent);
		Screens.click(damage, R.id.rlAdd);
		intent = Screens.nextIntent();
		Activity palettes = Screens.open(intent);
		// Tapping P-1 and then Done sets the palette screen's result.
		Screens.tapRow((AdapterView<?>) palettes.findViewById(R.id.lvPalattes), "P-1");
		Screens.click(palettes, R.id.rlDone);
		// Robolectric does not pass activity results back by itself, so the palette result is
		// handed to the damage screen with RESULT_OK by hand.
		shadowOf(damage).receiveResult(intent, Activity.RESULT_OK, shadowOf(palettes).getResultIntent());
		assertEquals("P-1", ((TextView) damage.findViewById(R.id.tvPaletteNum)).getText().toString());
		Screens.photo(damage, "Dented corner");
		ShadowToast.reset();
		Screens.click(damage, R.id.tvClose);
		assertEquals(product.getString(R.string.upload_success), Screens.toast());
		assertTrue(damage.isFinishing());
		Screens.resume(product);
		// Once a damage is recorded, the same button opens ViewTransportDamageActivity; the click
		// is repeated inside the wait until the intent it starts is that screen.
		Screens.waitUntil(() -> {
			Screens.click(product, R.id.rlTransportDamage);
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(ViewTransportDamageActivity.class.getName());
		});
	}

	@Test
	public void processProductWithoutSerialNumberClaimsTheLine() throws Exception {
		Activity product = line("demo", 2);
		// The damage is posted with an empty serial number, and process product then opens the
		// claim directly with "for" 12, with no scan step.
		addDamage("", "504");
		Screens.click(product, R.id.rlProcessProduct);
		Intent intent = Screens.nextIntent();
		assertEquals(12, intent.getIntExtra("for", 0));
		Activity claim = Screens.open(intent);
		// Submit is retried within the wait until the claim closes; then the success toast is the
		// latest one and the product screen has finished too.
		Screens.waitUntil(() -> {
			Screens.click(claim, R.id.rlSubmitClaim);
			return claim.isFinishing();
		});
		assertEquals(claim.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		assertTrue(product.isFinishing());
	}

	@Test
	public void processProductWithSerialNumbersScansOneThenAsksForMore() throws Exception {
		Activity product = line("demo", 0);
		// With serial SN502, process product first opens a scan screen, where the number is typed
		// before the claim opens.
		addDamage("SN502", "502");
		Screens.click(product, R.id.rlProcessProduct);
		Intent intent = Screens.nextIntent();
		assertEquals(12, intent.getIntExtra("for", 0));
		Screens.typeNumber(Screens.open(intent), "SN502");
		Activity claim = Screens.next();
		ShadowAlertDialog.reset();
		// Submit is retried until an alert appears; its message joins upload success and scan more
		// with a newline.
		Screens.waitUntil(() -> {
			Screens.click(claim, R.id.rlSubmitClaim);
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(claim.getString(R.string.upload_success) + "\n" + claim.getString(R.string.scan_more),
				shadowOf(more).getMessage().toString());
		// The positive answer closes the claim screen.
		Screens.click(more.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(claim.isFinishing());
	}

	/** Looks up D-1001 as the user and claims its line, which opens the line's product screen. */
	private static Activity line(String user, int position) {
		// Positions index the rows of D-1001: 0 Oak table, 1 Office chair, 2 Shelf board.
		Activity notes = Screens.lookUp(user, R.id.rlDeliveryNote, "1001");
		Screens.click(Screens.row(notes.findViewById(R.id.lvDeliveryNotes), position).findViewById(R.id.rlCross));
		return Screens.next();
	}

	private static void quantity(Activity product, String count) {
		// Earlier toasts are cleared, so callers read only the toast that the typed count causes.
		ShadowToast.reset();
		Screens.click(product, R.id.rlQuantity);
		Screens.typeInDialog(R.id.etQuantity, count);
	}

	/** A damage recorded earlier for the unit, as the pinpoint screen records it. */
	private void addDamage(String serial, String proProdId) throws Exception {
		// Posts straight to adddamage with a small generated JPEG; the reply must contain
		// "isError":0 before the test goes on.
		assertTrue(Screens.post(app, "adddamage", "serial_number", serial, "product_id", proProdId,
				"damage_pinpoint_image", Screens.jpeg(20, 20)).contains("\"isError\":0"));
	}
}
