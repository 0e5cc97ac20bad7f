/*
 * Covers the product screen. A guest sees maintenance and processing in the disabled colour and
 * gets an access-denied alert, while reorder still opens its quantity dialog. The information
 * screen opens the assembly link and toasts when there are no cleaning instructions. Processing
 * opens a claim for an untouched product, or the history for one accepted or claimed earlier; that
 * earlier state is posted straight to the backend through post. The history screen finishes when
 * no product is stored.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product screen: permissions of the user, product information and processing the product. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

	@Before
	public void backend() throws Exception {
		Screens.backendWithCamera();
	}

	/**
	 * Types the number on the lookup screen and returns the product screen that opens.
	 */
	private static ProductActivity product(NewProductActivity screen, String number) {
		Screens.typeNumber(screen, number);
		return Screens.next();
	}

	private static int color(Activity screen, int id) {
		// Needs a plain colour background; any other drawable fails the cast.
		return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
	}

	private static CharSequence alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void deniedActionsAreGreyedAndRefused() {
		ProductActivity product = Screens.lookUp("guest", R.id.rlNewProduct, "SN501");
		int disabled = product.getColor(R.color.bt_disable);
		assertEquals(disabled, color(product, R.id.rlMaintenance));
		assertEquals(disabled, color(product, R.id.rlProcessProduct));
		// Reorder keeps its normal colour for a guest.
		assertTrue(color(product, R.id.rlReorder) != disabled);
		String denied = product.getString(R.string.err_access_denied);
		Screens.click(product, R.id.rlMaintenance);
		assertEquals(denied, alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Screens.click(product, R.id.rlProcessProduct);
		assertEquals(denied, alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Screens.click(product, R.id.rlReorder);
		// Reorder shows the quantity dialog instead of the denied alert, and no screen is started.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etQuantity) != null);
		assertNull(shadowOf(product).getNextStartedActivity());
	}

	@Test
	public void productInformationOpensTheLinksItHas() {
		ProductActivity product = Screens.product("SN503");
		Screens.click(product, R.id.rlProductInformation);
		ProductInformationActivity info = Screens.next();
		Screens.click(info, R.id.rlAssembly);
		Intent view = Screens.nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The link is opened as ACTION_VIEW on a file URL under the backend base.
		assertEquals(BackendServer.BASE + "files/assembly-20.txt", view.getDataString());
		Screens.click(info, R.id.rlCleaning);
		// No cleaning link exists, so only a toast shows and nothing starts.
		assertEquals(info.getString(R.string.instructions_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void processProductOpensTheClaimOrTheHistory() throws Exception {
		Screens.click(Screens.login("demo", "demo123"), R.id.rlNewProduct);
		NewProductActivity screen = Screens.next();
		Screens.click(product(screen, "SN501"), R.id.rlProcessProduct);
		Intent claim = Screens.nextIntent();
		assertEquals(ClaimActivity.class.getName(), claim.getComponent().getClassName());
		assertEquals(7, claim.getIntExtra("for", 0));

		// SN502 was accepted before, SN503 was claimed with one damage.
		post(screen, "signature", "serial_number", "SN502", "product_id", "502", "signatureName", "Ann", "signatureImage", Screens.jpeg(8, 8));
		post(screen, "adddamage", "serial_number", "SN503", "product_id", "503", "damage_pinpoint_image", Screens.jpeg(8, 8));
		post(screen, "submitDamage", "serial_number", "SN503", "product_id", "503", "signatureName", "Ann", "signatureImage", Screens.jpeg(8, 8));

		Screens.click(product(screen, "SN502"), R.id.rlProcessProduct);
		ProductHistoryActivity accepted = Screens.next();
		// An accepted product shows only the acceptance report; claim and claim status are hidden.
		assertEquals(View.GONE, accepted.findViewById(R.id.rlClaim).getVisibility());
		assertEquals(View.GONE, accepted.findViewById(R.id.rlClaimStatus).getVisibility());
		Screens.click(accepted, R.id.rlAcceptance);
		String report = Screens.nextIntent().getDataString();
		// The report name is matched by prefix only; passing report as the message prints the
		// actual URL when the check fails.
		assertTrue(report, report.startsWith(BackendServer.BASE + "files/report-502-"));

		Screens.click(product(screen, "SN503"), R.id.rlProcessProduct);
		ProductHistoryActivity claimed = Screens.next();
		// A claimed product hides the acceptance entry and offers the claim report and its status.
		assertEquals(View.GONE, claimed.findViewById(R.id.rlAcceptance).getVisibility());
		Screens.click(claimed, R.id.rlClaim);
		assertTrue(Screens.nextIntent().getDataString().startsWith(BackendServer.BASE + "files/report-503-"));
		Screens.click(claimed, R.id.rlClaimStatus);
		TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle);
		// The status counts the single damage posted for SN503.
		assertEquals("Claim received, 1 damage(s)", status.getText().toString());
	}

	@Test
	public void historyWithoutAStoredProductCloses() {
		// Started without extras and with nothing stored, so the history finishes at once.
		Activity history = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ProductHistoryActivity.class));
		assertTrue(history.isFinishing());
	}

	/** What another device did before: a call to the stand-in as the logged-in user, which it accepts. */
	private static void post(Activity screen, String endpoint, String... fields) throws Exception {
		// The call fails the test unless the backend answers with isError 0.
		assertEquals(0, new JSONObject(Screens.post(screen, endpoint, fields)).getInt("isError"));
	}
}
