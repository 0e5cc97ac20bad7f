package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Constant;
import com.melnemex.util.Util;

import backend.BackendServer;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Product (is_scanned "No") -> process product -> the claim (mode 7), submitted through client acceptance (mode 17). */
@RunWith(RobolectricTestRunner.class)
public class ClaimActivityTest {

	@Before
	public void before() throws Exception {
		ready();
	}

	/** Fresh stand-in, the camera allowed, and a photo app that answers IMAGE_CAPTURE (the test itself). */
	static void ready() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(camera, filter);
		// FileProvider keeps the folders of the first test that used it; this test's folders are others
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	/** As the program reaches it: login, Home -> New product, a typed serial, process product. */
	static ClaimActivity claim(String serial) {
		Activity home = Screens.login("demo", "demo123");
		Screens.click(home, R.id.rlNewProduct);
		Activity newProduct = Screens.next();
		Screens.click(newProduct, R.id.rlInsertPaletteNum);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etPaletteNum)).setText(serial);
		Screens.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Activity product = Screens.next();
		Screens.click(product, R.id.rlProcessProduct);
		return Screens.next();
	}

	/** A finger held on the view for the given time. */
	static void press(View view, long millis) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 40, 50, 0));
	}

	/** Add damage: a long press on the product image, continue; returns the photo screen it opens. */
	static DamageEntryActivity damage(ClaimActivity claim) {
		Screens.click(claim, R.id.rlAddDamage);
		PinpointDamageActivity pinpoint = Screens.next();
		press(pinpoint.img, 1200);
		Screens.click(pinpoint, R.id.rlContinue);
		return Screens.next();
	}

	/** Takes a photo with the photo app, which writes a JPEG to the file it is given, and saves it with the comment. */
	static void photo(TransportDamageActivity screen, String comment) throws Exception {
		Screens.click(screen, R.id.imgTakePic);
		Intent capture = Screens.nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		try (OutputStream out = screen.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xFF3366CC);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		screen.filePath = "";
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
		Screens.waitUntil(() -> screen.filePath.length() > 0);
		Screens.type(screen, R.id.etComment, comment);
		Screens.click(screen, R.id.tvSave);
	}

	/** Brings the claim back to the front and waits until it holds the damages the stand-in has. */
	static void back(ClaimActivity claim, int damages) {
		Screens.resume(claim);
		Screens.waitUntil(() -> claim.damages.size() == damages);
	}

	@Test
	public void withoutDamagesEditAndSubmitAskForOne() {
		ClaimActivity claim = claim("SN501");
		Screens.click(claim, R.id.rlEditDamage);
		assertEquals(claim.getString(R.string.please_add_damage), Screens.toast());
		ShadowToast.reset();
		Screens.click(claim, R.id.rlSubmitClaim);
		assertEquals(claim.getString(R.string.please_add_damage), Screens.toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void submitSendsTheSignedClaimAndTheUnitIsClaimed() throws Exception {
		ClaimActivity claim = claim("SN501");
		Screens.click(damage(claim), R.id.img_back);
		back(claim, 1);
		Screens.click(claim, R.id.rlSubmitClaim);
		Intent intent = Screens.nextIntent();
		assertEquals(17, intent.getIntExtra("for", 0));
		// going on to the acceptance screen leaves the claim's orientation free
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, claim.getRequestedOrientation());
		Activity acceptance = Screens.open(intent);
		sign(acceptance, "Erika Muster");
		Screens.click(acceptance, R.id.rlSubmit);
		Activity menu = Screens.next();
		assertTrue(menu instanceof PublicMenuActivity);
		assertEquals(acceptance.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		JSONObject unit = new JSONObject(post(claim, "productdetail", "serial_number", "SN501")).getJSONObject("ProductDetails");
		assertEquals("Yes", unit.getString("is_scanned"));
		assertEquals("Claim received, 1 damage(s)", unit.getString("claim_status"));
	}

	/** Types the name, signs on the signature screen and hands its result back to the acceptance screen. */
	private static void sign(Activity acceptance, String name) {
		Screens.type(acceptance, R.id.etName, name);
		Screens.click(acceptance, R.id.rlAddSignature);
		Intent request = Screens.nextIntent();
		Activity signature = Screens.open(request);
		View pad = signature.findViewById(R.id.signature_pad);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		for (int i = 1; i <= 10; i++)
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 20 + 15 * i, 20 + 9 * i, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 170, 110, 0));
		Screens.click(signature, R.id.rlDone);
		shadowOf(acceptance).receiveResult(request, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
	}

	/** Asks the stand-in directly, as the logged-in user. */
	static String post(Activity screen, String endpoint, String... fields) throws Exception {
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("X-API-KEY", Util.ReadSharePrefrence(screen, "api_key")));
		form.add(new BasicNameValuePair("user_id", Util.ReadSharePrefrence(screen, "user_id")));
		for (int i = 0; i < fields.length; i += 2)
			form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		return Util.callAPI(Constant.URL + "api/userapi/" + endpoint, form);
	}
}
