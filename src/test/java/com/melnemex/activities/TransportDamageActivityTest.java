package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melnemex.R;
import com.melnemex.Screens;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Product -> Transport damage (mode 9): photos with comments, the signed report, then the recorded damages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransportDamageActivityTest {

	@Before
	public void backend() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// FileProvider keeps the storage roots it met first in a static cache, but each test has its own storage.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// the photo app: whatever answers IMAGE_CAPTURE, here the test itself
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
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

	/** Takes a photo of the given size with the photo app, which writes a JPEG to the file it is given. */
	private static void capture(TransportDamageActivity screen, int width, int height) throws Exception {
		Screens.click(screen, R.id.imgTakePic);
		Intent capture = Screens.nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 50, out);
		}
		screen.filePath = "";
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
		Screens.waitUntil(() -> screen.filePath.length() > 0);
	}

	private static void photo(TransportDamageActivity screen, String comment) throws Exception {
		capture(screen, 120, 90);
		assertNotNull(((ImageView) screen.findViewById(R.id.img)).getDrawable());
		Screens.type(screen, R.id.etComment, comment);
		Screens.click(screen, R.id.tvSave);
	}

	private static String count(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tvCount)).getText().toString();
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
	public void photosAreReportedThenListedDeletedAndAddedTo() throws Exception {
		ProductActivity product = product("SN501");
		Screens.click(product, R.id.rlTransportDamage);
		TransportDamageActivity damage = Screens.next();
		assertEquals(9, damage.getIntent().getIntExtra("for", 0));
		assertEquals(damage.getString(R.string.transport_damage_header), ((TextView) damage.findViewById(R.id.tvHeader)).getText().toString());
		Screens.click(damage, R.id.tvClose);
		assertEquals(damage.getString(R.string.select_one_pic), ShadowToast.getTextOfLatestToast());
		photo(damage, "Dent on top");
		photo(damage, "Scratch");
		assertEquals("2/5", count(damage));
		Screens.click(damage, R.id.tvClose);
		Activity acceptance = Screens.next();
		sign(acceptance, "Ann");
		ShadowToast.reset();
		Screens.click(acceptance, R.id.rlSubmit);
		assertEquals(acceptance.getString(R.string.upload_success), Screens.toast());
		assertEquals(PublicMenuActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());

		damage.finish();
		Screens.resume(product);
		Screens.waitUntil(() -> product.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		Screens.click(product, R.id.rlTransportDamage);
		ViewTransportDamageActivity list = Screens.next();
		GridView grid = list.findViewById(R.id.gvDamages);
		Screens.waitUntil(() -> grid.getAdapter() != null);
		assertTrue(Screens.texts(list).endsWith("\nDent on top\nDelete\nScratch"));
		Screens.click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.rlDelete));
		Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		Screens.waitUntil(() -> grid.getAdapter().getCount() == 1);
		assertEquals("Scratch", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvDesc)).getText().toString());

		Screens.click(list, R.id.rlAdd);
		TransportDamageActivity more = Screens.next();
		assertEquals("1/5", count(more));
		for (int i = 2; i <= 5; i++)
			photo(more, "Photo " + i);
		assertEquals("5/5", count(more));
		ShadowToast.reset();
		Screens.click(more, R.id.imgTakePic);
		assertEquals(more.getString(R.string.photo_limit_5), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void photosAreFittedIntoTheBoxKeepingTheirShape() throws Exception {
		Screens.click(product("SN501"), R.id.rlTransportDamage);
		TransportDamageActivity damage = Screens.next();
		int[][] sizes = {{800, 1000, 612, 765}, {1000, 800, 612, 489}};
		for (int[] size : sizes) {
			capture(damage, size[0], size[1]);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(damage.filePath, bounds);
			assertEquals(size[2] + "x" + size[3], bounds.outWidth + "x" + bounds.outHeight);
		}
	}
}
