/*
 * Checks the new product screen's two lookups: a number typed into the palette number dialog, and
 * a QR code read by QRCodeReaderView from a camera preview frame, each opening the product screen
 * on a match. Unknown or blank numbers, and codes without QRCODE_AUTH as their second part, must
 * give a toast and open nothing. showFrame plays the system's part: it fires the surface callbacks
 * so the reader opens its camera, then feeds one frame drawn from a QR code that ZXing encodes.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Constant;
import com.melnemex.util.QRCodeReaderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Home -> New product: a product looked up by a typed number or a scanned QR code opens the product screen. */
@RunWith(RobolectricTestRunner.class)
public class NewProductActivityTest {

	@Before
	public void backend() throws Exception {
		Screens.backendWithCamera();
	}

	private NewProductActivity newProduct() {
		Screens.click(Screens.login("demo", "demo123"), R.id.rlNewProduct);
		return Screens.next();
	}

	/** Types the number into the palette number dialog and taps OK. */
	private static void typeNumber(NewProductActivity screen, String number) {
		ShadowToast.reset();
		Screens.typeNumber(screen, number);
	}

	@Test
	public void typedNumberOpensTheProductWithItsNameAndImage() {
		typeNumber(newProduct(), "SN501");
		ProductActivity product = Screens.next();
		assertEquals("Oak table", ((TextView) product.findViewById(R.id.tvTitle)).getText().toString());
		ImageView img = product.findViewById(R.id.img);
		Screens.waitUntil(() -> img.getDrawable() instanceof BitmapDrawable);
		// The wait covers the image load; the width shows a real bitmap arrived.
		assertEquals(160, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void unknownOrEmptyNumberShowsAMessageAndOpensNothing() {
		NewProductActivity screen = newProduct();
		typeNumber(screen, "SN999");
		assertEquals(screen.getString(R.string.err_paletter_number_not_valid), Screens.toast());
		// A number of spaces only counts as empty.
		typeNumber(screen, "  ");
		assertEquals(screen.getString(R.string.enter_palette_num), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void scannedCodeOpensTheProductAndAForeignCodeIsRefused() throws Exception {
		NewProductActivity screen = newProduct();
		TextView scan = screen.findViewById(R.id.tvScan);
		QRCodeReaderView reader = screen.findViewById(R.id.qrDecoderView);
		Screens.click(screen, R.id.rlScan);
		assertEquals("Stop", scan.getText().toString());
		assertEquals(View.VISIBLE, reader.getVisibility());
		// While scanning, typing a number is disabled.
		assertFalse(screen.findViewById(R.id.rlInsertPaletteNum).isEnabled());
		Screens.click(screen, R.id.rlScan);
		assertEquals("Scan", scan.getText().toString());
		assertEquals(View.GONE, reader.getVisibility());

		Screens.click(screen, R.id.rlScan);
		showFrame(reader, "SN501 other");
		// A code whose second part is not QRCODE_AUTH is refused, and scanning stops, as the
		// button text shows.
		assertEquals(screen.getString(R.string.err_paletter_number_not_valid), Screens.toast());
		assertEquals("Scan", scan.getText().toString());

		Screens.click(screen, R.id.rlScan);
		showFrame(reader, "SN502 " + Constant.QRCODE_AUTH);
		ProductActivity product = Screens.next();
		assertEquals("Oak table", ((TextView) product.findViewById(R.id.tvTitle)).getText().toString());
		// A successful scan hides the reader again.
		assertEquals(View.GONE, reader.getVisibility());
	}

	/**
	 * As the system does for a shown SurfaceView: creates its surface (the reader opens the camera), then the
	 * camera delivers one preview frame (NV21: luminance plane first) that shows the QR code of the text.
	 */
	private static void showFrame(QRCodeReaderView reader, String text) throws Exception {
		ShadowToast.reset();
		SurfaceHolder holder = reader.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(reader).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		// The camera the reader opened is a private field of CameraManager, so reflection reads
		// it.
		Field field = QRCodeReaderView.CameraManager.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(reader.getCameraManager());
		assertNotNull(camera);
		// A square preview the size of the encoded code maps each code pixel to one frame byte.
		int size = 240;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(size, size);
		camera.setParameters(parameters);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// NV21 needs width*height luminance bytes plus half as many chroma bytes: 240*240*3/2 =
		// 86400; the chroma part stays all zeros.
		byte[] frame = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				frame[y * size + x] = (byte) (code.get(x, y) ? 16 : 235);
		// The callback is only meaningful while the preview runs, which opening the surface must
		// have started.
		assertTrue(shadowOf(camera).isPreviewing());
		shadowOf(camera).invokePreviewCallback(frame);
	}
}
