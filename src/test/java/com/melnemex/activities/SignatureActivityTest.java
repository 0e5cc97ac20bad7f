package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.melnemex.R;
import com.melnemex.Screens;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Client acceptance -> Add signature: the pad's drawing comes back as Base64 and is previewed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureActivityTest {

	@Before
	public void backend() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	@Test
	public void drawnSignatureReturnsToClientAcceptanceWhichPreviewsItAndAnEmptyPadIsRefused() {
		Activity acceptance = acceptance();
		Screens.click(acceptance, R.id.rlAddSignature);
		ShadowActivity.IntentForResult request = shadowOf(acceptance).getNextStartedActivityForResult();
		Activity signature = Screens.open(request.intent);
		SignaturePad pad = signature.findViewById(R.id.signature_pad);
		ShadowToast.reset();
		Screens.click(signature, R.id.rlDone);
		assertEquals(signature.getString(R.string.please_add_sign), ShadowToast.getTextOfLatestToast());
		draw(pad);
		Screens.click(signature, R.id.rlClear);
		ShadowToast.reset();
		Screens.click(signature, R.id.rlDone);
		assertEquals(signature.getString(R.string.please_add_sign), ShadowToast.getTextOfLatestToast());
		assertFalse(signature.isFinishing());

		Screens.click(signature, R.id.rlBlue);
		draw(pad);
		Screens.click(signature, R.id.rlDone);
		assertTrue(signature.isFinishing());
		shadowOf(acceptance).receiveResult(request.intent, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
		assertEquals(View.VISIBLE, acceptance.findViewById(R.id.rlSignature).getVisibility());
		Bitmap shown = ((BitmapDrawable) ((ImageView) acceptance.findViewById(R.id.img)).getDrawable()).getBitmap();
		assertEquals(500, shown.getWidth());
		int ink = Color.WHITE, pen = acceptance.getColor(R.color.blue);
		for (int y = 0; y < 500; y++)
			for (int x = 0; x < 500; x++)
				if (sum(shown.getPixel(x, y)) < sum(ink))
					ink = shown.getPixel(x, y);
		assertTrue(Integer.toHexString(ink), Math.abs(Color.red(ink) - Color.red(pen)) + Math.abs(Color.green(ink) - Color.green(pen))
				+ Math.abs(Color.blue(ink) - Color.blue(pen)) < 16);
	}

	private static int sum(int colour) {
		return Color.red(colour) + Color.green(colour) + Color.blue(colour);
	}

	/** A stroke across the pad, as a finger draws it. */
	private static void draw(SignaturePad pad) {
		long down = SystemClock.uptimeMillis();
		int w = pad.getWidth(), h = pad.getHeight();
		pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w / 4f, h / 2f, 0));
		for (int i = 1; i <= 10; i++) {
			SystemClock.sleep(10);
			pad.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, w / 4f + i * w / 20f, h / 2f + (i % 2) * 20, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, w * 3 / 4f, h / 2f, 0));
	}

	/** Home -> Delivery note, a note looked up and submitted: client acceptance opens. */
	private static Activity acceptance() {
		Activity home = Screens.login("demo", "demo123");
		Screens.click(home, R.id.rlDeliveryNote);
		Activity scan = Screens.next();
		Screens.click(scan, R.id.rlInsertPaletteNum);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etPaletteNum)).setText("1001");
		Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		Activity notes = Screens.next();
		Screens.click(notes, R.id.rlSubmit);
		Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		return Screens.next();
	}
}
