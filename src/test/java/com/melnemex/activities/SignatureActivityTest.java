/*
 * Drives the client-acceptance screen into the signature screen under Robolectric and checks both
 * outcomes of Done. Done is tapped on an untouched pad and again after drawing and clearing, and
 * each time the please_add_sign toast must appear and the screen must stay open. After drawing in
 * blue, Done must finish the screen. Its result is then handed back to the acceptance screen by
 * hand. The previewed bitmap's darkest pixel must match the blue colour resource.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.melnemex.R;
import com.melnemex.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Client acceptance -> Add signature: the pad's drawing comes back as Base64 and is previewed. */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

	@Before
	public void backend() throws Exception {
		Screens.backendWithCamera();
	}

	@Test
	public void drawnSignatureReturnsToClientAcceptanceWhichPreviewsItAndAnEmptyPadIsRefused() {
		Activity acceptance = acceptance();
		Screens.click(acceptance, R.id.rlAddSignature);
		// The captured intent is reused as the request intent at the receiveResult call, which is
		// how Robolectric finds the request code the acceptance screen started with.
		ShadowActivity.IntentForResult request = shadowOf(acceptance).getNextStartedActivityForResult();
		Activity signature = Screens.open(request.intent);
		SignaturePad pad = signature.findViewById(R.id.signature_pad);
		// Clearing earlier toasts ensures the assertion can only pass on a toast raised by this
		// Done click.
		ShadowToast.reset();
		Screens.click(signature, R.id.rlDone);
		assertEquals(signature.getString(R.string.please_add_sign), ShadowToast.getTextOfLatestToast());
		Screens.draw(pad);
		// Drawing and then clearing checks that Clear really empties the pad, so Done has to be
		// refused a second time.
		Screens.click(signature, R.id.rlClear);
		ShadowToast.reset();
		Screens.click(signature, R.id.rlDone);
		assertEquals(signature.getString(R.string.please_add_sign), ShadowToast.getTextOfLatestToast());
		assertFalse(signature.isFinishing());

		Screens.click(signature, R.id.rlBlue);
		Screens.draw(pad);
		Screens.click(signature, R.id.rlDone);
		assertTrue(signature.isFinishing());
		// Robolectric does not carry a finished activity's result back on its own, so the shadow's
		// code and intent are delivered here.
		shadowOf(acceptance).receiveResult(request.intent, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
		assertEquals(View.VISIBLE, acceptance.findViewById(R.id.rlSignature).getVisibility());
		Bitmap shown = ((BitmapDrawable) ((ImageView) acceptance.findViewById(R.id.img)).getDrawable()).getBitmap();
		assertEquals(500, shown.getWidth());
		// ink starts at white, whose channel sum of 765 is the highest possible, so after the scan
		// it holds the darkest pixel, for example a stroke pixel of pure blue with sum 255.
		int ink = Color.WHITE, pen = acceptance.getColor(R.color.blue);
		for (int y = 0; y < 500; y++)
			for (int x = 0; x < 500; x++)
				if (sum(shown.getPixel(x, y)) < sum(ink))
					ink = shown.getPixel(x, y);
		// Channel differences are summed and must stay under 16, so a stroke pixel off by 5 in
		// each channel (15) still passes; the hex value is the failure message.
		assertTrue(Integer.toHexString(ink), Math.abs(Color.red(ink) - Color.red(pen)) + Math.abs(Color.green(ink) - Color.green(pen))
				+ Math.abs(Color.blue(ink) - Color.blue(pen)) < 16);
	}

	/**
	 * Adds the three channels, 0 to 765, as a rough brightness used to find the darkest pixel.
	 */
	private static int sum(int colour) {
		return Color.red(colour) + Color.green(colour) + Color.blue(colour);
	}

	/** Home -> Delivery note, a note looked up and submitted: client acceptance opens. */
	private static Activity acceptance() {
		Screens.click(Screens.lookUp("demo", R.id.rlDeliveryNote, "1001"), R.id.rlSubmit);
		Screens.ok();
		return Screens.next();
	}
}
