package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Constant;
import com.melnemex.util.Util;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Product -> Maintenance: markers on the product image, a comment, then the signed request. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaintenanceActivityTest {

	@Before
	public void backend() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	private static ProductActivity product(String number) {
		Activity home = Screens.login("demo", "demo123");
		Screens.click(home, R.id.rlNewProduct);
		Activity screen = Screens.next();
		Screens.click(screen, R.id.rlInsertPaletteNum);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etPaletteNum)).setText(number);
		Screens.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		return Screens.next();
	}

	/** Presses the view at (x, y) for longer than a second. */
	private static void longPress(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The markers' numbers, in the order they are shown. */
	private static String markers(ViewGroup pinpoint) {
		StringBuilder numbers = new StringBuilder();
		for (int i = 0; i < pinpoint.getChildCount(); i++)
			if (pinpoint.getChildAt(i) instanceof TextView)
				numbers.append(((TextView) pinpoint.getChildAt(i)).getText());
		return numbers.toString();
	}

	private static ImageView image(ViewGroup pinpoint) {
		return (ImageView) pinpoint.getChildAt(0);
	}

	/** Types the name, signs on the signature screen and hands its result back to the acceptance screen. */
	private static void sign(Activity acceptance, String name) {
		Screens.type(acceptance, R.id.etName, name);
		Screens.click(acceptance, R.id.rlAddSignature);
		Activity signature = Screens.next();
		View pad = signature.findViewById(R.id.signature_pad);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++)
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 20 + 15 * i, 20 + 9 * i, 0));
		Screens.click(signature, R.id.rlDone);
		shadowOf(acceptance).receiveResult(signature.getIntent(), shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
	}

	@Test
	public void markersAndCommentAreSentAsAMaintenanceRequest() {
		ProductActivity product = product("SN501");
		Screens.click(product, R.id.rlMaintenance);
		MaintenanceActivity maintenance = Screens.next();
		ViewGroup pinpoint = maintenance.findViewById(R.id.rlMainPinpoint);
		Screens.click(maintenance, R.id.rlContinue);
		assertEquals(maintenance.getString(R.string.err_damage_pinpoint_image_not_available), ShadowToast.getTextOfLatestToast());
		longPress(image(pinpoint), 40, 50);
		longPress(image(pinpoint), 90, 60);
		assertEquals("12", markers(pinpoint));
		Screens.type(maintenance, R.id.etComment, "Leg loose");
		Screens.click(maintenance, R.id.rlContinue);
		Intent next = Screens.nextIntent();
		assertEquals(11, next.getIntExtra("for", 0));
		assertEquals("Leg loose", next.getStringExtra("comment"));
		Activity acceptance = Screens.open(next);
		sign(acceptance, "Ann");
		ShadowToast.reset();
		Screens.click(acceptance, R.id.rlSubmit);
		assertEquals(acceptance.getString(R.string.upload_success), Screens.toast());
		Intent menu = Screens.nextIntent();
		assertEquals(PublicMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(Constant.fromHome, menu.getIntExtra("from", 0));
	}

	@Test
	public void removingAMarkerRenumbersTheOthersAndKeepsAStoredImage() throws Exception {
		ProductActivity product = product("SN501");
		// a product whose picture is stored as Base64 rather than a URL
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		JSONObject stored = new JSONObject(Util.ReadSharePrefrence(product, "product"));
		stored.put("prod_img_path", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
		Util.WriteSharePrefrence(product, "product", stored.toString());
		product = Screens.open(new Intent(product, ProductActivity.class));
		Screens.click(product, R.id.rlMaintenance);
		MaintenanceActivity maintenance = Screens.next();
		ViewGroup pinpoint = maintenance.findViewById(R.id.rlMainPinpoint);
		Screens.waitUntil(() -> image(pinpoint).getDrawable() != null);
		for (int i = 0; i < 3; i++)
			longPress(image(pinpoint), 30 + 40 * i, 50);
		assertEquals("123", markers(pinpoint));
		Screens.click(pinpoint.getChildAt(1));
		assertEquals("12", markers(pinpoint));
		Screens.waitUntil(() -> image(pinpoint).getDrawable() != null);
		assertEquals(60, ((BitmapDrawable) image(pinpoint).getDrawable()).getBitmap().getWidth());
		longPress(image(pinpoint), 150, 80);
		assertEquals("123", markers(pinpoint));
		assertNotNull(pinpoint.getChildAt(3));
	}
}
