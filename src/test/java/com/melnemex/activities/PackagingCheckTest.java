package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The packaging checks of the public menu: photos, then acceptance or claim; and the packaging list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackagingCheckTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void backend() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
	}

	@Test
	public void photosAreSentThenTheProductIsAcceptedWithASignature() throws Exception {
		Activity check = menuEntry("Packaging check");
		assertTrue(check instanceof TransportDamageActivity);
		Screens.click(check, R.id.tvClose);
		assertEquals(check.getString(R.string.select_one_pic), ShadowToast.getTextOfLatestToast());
		photo(check, "Torn foil");
		assertEquals("1/5", ((TextView) check.findViewById(R.id.tvCount)).getText().toString());
		Screens.click(check, R.id.tvClose);
		Activity quality = Screens.next();
		assertTrue(quality instanceof QualityCheckActivity);
		Screens.click(quality, R.id.rlClaim);
		Intent claim = Screens.nextIntent();
		assertEquals(ClaimActivity.class.getName(), claim.getComponent().getClassName());
		assertEquals(7, claim.getIntExtra("for", 0));
		Screens.click(quality, R.id.rlAccept);
		Activity acceptance = Screens.next();
		DeliveryNoteActivityTest.sign(acceptance, "Erika Muster");
		ShadowToast.reset();
		Screens.click(acceptance, R.id.rlSubmit);
		assertEquals(check.getString(R.string.upload_success), Screens.toast());
		assertEquals(PublicMenuActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
	}

	@Test
	public void packagingListTakesAQuantityPerPageAndSendsThemOnTheLast() {
		Activity list = menuEntry("Packaging list");
		ViewGroup pager = list.findViewById(R.id.pager);
		Screens.waitUntil(() -> page(pager, "1/2") != null);
		Screens.click(page(pager, "1/2").findViewById(R.id.rlConfirm));
		assertEquals(list.getString(R.string.enter_qty_present), ShadowToast.getTextOfLatestToast());
		Screens.type(list, R.id.etQtyPresent, "1");
		Screens.click(page(pager, "1/2").findViewById(R.id.rlConfirm));
		Screens.waitUntil(() -> page(pager, "2/2") != null);
		((TextView) page(pager, "2/2").findViewById(R.id.etQtyPresent)).setText("1");
		Screens.click(page(pager, "2/2").findViewById(R.id.rlConfirm));
		Screens.waitUntil(list::isFinishing);
	}

	/** Logs in, looks up the product SN701 (which stores it) and opens the entry of the public menu. */
	private static Activity menuEntry(String entry) {
		Activity menu = Screens.start();
		Screens.tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), "Login");
		Activity login = Screens.next();
		Screens.type(login, R.id.etEmail, "demo");
		Screens.type(login, R.id.etPassword, "demo123");
		Screens.click(login, R.id.rlLogin);
		Activity home = Screens.next();
		Screens.click(home, R.id.rlNewProduct);
		DeliveryNoteActivityTest.type(Screens.next(), "SN701");
		assertTrue(Screens.next() instanceof ProductActivity);
		Screens.click(home, R.id.rlMenu);
		Screens.resume(menu);
		Screens.tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), entry);
		return Screens.next();
	}

	/** The shown page of the pager whose counter reads the text. */
	private static View page(ViewGroup pager, String counter) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.tvPage)).getText().toString().equals(counter)
					&& ((androidx.viewpager.widget.ViewPager) pager).getCurrentItem() == Integer.parseInt(counter.substring(0, 1)) - 1)
				return page;
		}
		return null;
	}

	/** Takes a photo through the camera app, which writes a JPEG to the file it is given, and saves it with the comment. */
	static void photo(Activity screen, String comment) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// FileProvider keeps the folders of the first test that used it; this test's folders differ
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		Screens.click(screen, R.id.imgTakePic);
		Intent take = Screens.nextIntent();
		Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
			Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.RED);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(take, Activity.RESULT_OK, null);
		ImageView preview = screen.findViewById(R.id.img);
		Screens.waitUntil(() -> preview.getDrawable() != null);
		Screens.type(screen, R.id.etComment, comment);
		Screens.click(screen, R.id.tvSave);
		assertEquals(screen.getString(R.string.pic_saved), ShadowToast.getTextOfLatestToast());
	}
}
