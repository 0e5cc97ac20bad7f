package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Constant;
import com.melnemex.util.Util;

import backend.BackendServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The product screen: permissions of the user, product information and processing the product. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

	@Before
	public void backend() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	private static NewProductActivity newProduct(String user, String password) {
		Activity home = Screens.login(user, password);
		Screens.click(home, R.id.rlNewProduct);
		return Screens.next();
	}

	private static ProductActivity product(NewProductActivity screen, String number) {
		Screens.click(screen, R.id.rlInsertPaletteNum);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etPaletteNum)).setText(number);
		Screens.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		return Screens.next();
	}

	private static int color(Activity screen, int id) {
		return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
	}

	private static CharSequence alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void deniedActionsAreGreyedAndRefused() {
		ProductActivity product = product(newProduct("guest", "guest123"), "SN501");
		int disabled = product.getColor(R.color.bt_disable);
		assertEquals(disabled, color(product, R.id.rlMaintenance));
		assertEquals(disabled, color(product, R.id.rlProcessProduct));
		assertTrue(color(product, R.id.rlReorder) != disabled);
		String denied = product.getString(R.string.err_access_denied);
		Screens.click(product, R.id.rlMaintenance);
		assertEquals(denied, alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Screens.click(product, R.id.rlProcessProduct);
		assertEquals(denied, alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Screens.click(product, R.id.rlReorder);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etQuantity) != null);
		assertNull(shadowOf(product).getNextStartedActivity());
	}

	@Test
	public void productInformationOpensTheLinksItHas() {
		ProductActivity product = product(newProduct("demo", "demo123"), "SN503");
		Screens.click(product, R.id.rlProductInformation);
		ProductInformationActivity info = Screens.next();
		Screens.click(info, R.id.rlAssembly);
		Intent view = Screens.nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(BackendServer.BASE + "files/assembly-20.txt", view.getDataString());
		Screens.click(info, R.id.rlCleaning);
		assertEquals(info.getString(R.string.instructions_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void processProductOpensTheClaimOrTheHistory() throws Exception {
		NewProductActivity screen = newProduct("demo", "demo123");
		Screens.click(product(screen, "SN501"), R.id.rlProcessProduct);
		Intent claim = Screens.nextIntent();
		assertEquals(ClaimActivity.class.getName(), claim.getComponent().getClassName());
		assertEquals(7, claim.getIntExtra("for", 0));

		// SN502 was accepted before, SN503 was claimed with one damage.
		post(screen, "signature", "serial_number", "SN502", "product_id", "502", "signatureName", "Ann", "signatureImage", jpeg());
		post(screen, "adddamage", "serial_number", "SN503", "product_id", "503", "damage_pinpoint_image", jpeg());
		post(screen, "submitDamage", "serial_number", "SN503", "product_id", "503", "signatureName", "Ann", "signatureImage", jpeg());

		Screens.click(product(screen, "SN502"), R.id.rlProcessProduct);
		ProductHistoryActivity accepted = Screens.next();
		assertEquals(View.GONE, accepted.findViewById(R.id.rlClaim).getVisibility());
		assertEquals(View.GONE, accepted.findViewById(R.id.rlClaimStatus).getVisibility());
		Screens.click(accepted, R.id.rlAcceptance);
		String report = Screens.nextIntent().getDataString();
		assertTrue(report, report.startsWith(BackendServer.BASE + "files/report-502-"));

		Screens.click(product(screen, "SN503"), R.id.rlProcessProduct);
		ProductHistoryActivity claimed = Screens.next();
		assertEquals(View.GONE, claimed.findViewById(R.id.rlAcceptance).getVisibility());
		Screens.click(claimed, R.id.rlClaim);
		assertTrue(Screens.nextIntent().getDataString().startsWith(BackendServer.BASE + "files/report-503-"));
		Screens.click(claimed, R.id.rlClaimStatus);
		TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle);
		assertEquals("Claim received, 1 damage(s)", status.getText().toString());
	}

	/** What another device did before: a call to the stand-in as the logged-in user. */
	private static void post(Activity screen, String endpoint, String... values) throws Exception {
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("X-API-KEY", Util.ReadSharePrefrence(screen, "api_key")));
		form.add(new BasicNameValuePair("user_id", Util.ReadSharePrefrence(screen, "user_id")));
		for (int i = 0; i < values.length; i += 2)
			form.add(new BasicNameValuePair(values[i], values[i + 1]));
		assertEquals(0, new JSONObject(Util.callAPI(Constant.URL + "api/userapi/" + endpoint, form)).getInt("isError"));
	}

	private static String jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
