/*
 * Exercises transport damage reporting from a product screen under Robolectric. It covers the
 * one-photo minimum and five-photo limit, submitting with a signature, then listing, deleting and
 * adding more. It also checks that captured photos are scaled with their shape kept, and that a
 * photo taken while the screen is recreated still appears. A report whose picture file cannot be
 * decoded must not be queued offline.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.adapter.TransportDamageAdapter;
import com.melnemex.model.TransportDamage;
import com.melnemex.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** Product -> Transport damage (mode 9): photos with comments, the signed report, then the recorded damages. */
@RunWith(RobolectricTestRunner.class)
public class TransportDamageActivityTest {

	@Before
	public void backend() throws Exception {
		Screens.backendWithCamera();
	}

	/**
	 * Reads the photo counter, shown as "taken/5", for example "2/5".
	 */
	private static String count(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tvCount)).getText().toString();
	}

	@Test
	public void photosAreReportedThenListedDeletedAndAddedTo() throws Exception {
		ProductActivity product = Screens.product("SN501");
		Screens.click(product, R.id.rlTransportDamage);
		TransportDamageActivity damage = Screens.next();
		assertEquals(9, damage.getIntent().getIntExtra("for", 0));
		assertEquals(damage.getString(R.string.transport_damage_header), ((TextView) damage.findViewById(R.id.tvHeader)).getText().toString());
		Screens.click(damage, R.id.tvClose);
		// Close with no photo yet is refused with the select_one_pic toast.
		assertEquals(damage.getString(R.string.select_one_pic), ShadowToast.getTextOfLatestToast());
		Screens.photo(damage, "Dent on top");
		Screens.photo(damage, "Scratch");
		assertEquals("2/5", count(damage));
		Screens.click(damage, R.id.tvClose);
		// With two photos, Close moves on to the next screen, where the report is signed and
		// submitted as "Ann".
		Screens.submit(Screens.next(), "Ann");

		damage.finish();
		Screens.resume(product);
		// The product screen is clicked again only after it has released its locked orientation.
		Screens.waitUntil(() -> product.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		Screens.click(product, R.id.rlTransportDamage);
		// The same row now opens the list of recorded damages; a different screen type here would
		// fail the cast.
		ViewTransportDamageActivity list = Screens.next();
		GridView grid = list.findViewById(R.id.gvDamages);
		// The grid gets its adapter asynchronously, so the test polls before reading it.
		Screens.waitUntil(() -> grid.getAdapter() != null);
		assertTrue(Screens.texts(list).endsWith("\nDent on top\nDelete\nScratch"));
		// A fresh cell for position 0 is built and its delete button clicked; the confirmation
		// that follows is accepted by Screens.ok().
		Screens.click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.rlDelete));
		Screens.ok();
		// The deletion is asynchronous; once one cell is left, it must be "Scratch", which proves
		// the first photo was the one removed.
		Screens.waitUntil(() -> grid.getAdapter().getCount() == 1);
		assertEquals("Scratch", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvDesc)).getText().toString());
		// a photo kept offline (Base64) given to a reused cell
		TransportDamage offline = new TransportDamage();
		offline.setImage_path(Screens.jpeg(40, 30));
		// transportDamages is a static list, so the extra entry is removed again right after the
		// check to keep it out of later steps and tests.
		TransportDamageAdapter.transportDamages.add(offline);
		assertTrue(Screens.keepsItsPicture(grid, 0, 1));
		TransportDamageAdapter.transportDamages.remove(offline);

		Screens.click(list, R.id.rlAdd);
		TransportDamageActivity more = Screens.next();
		// The counter starts at 1 because one recorded photo survived the deletion.
		assertEquals("1/5", count(more));
		// Four more photos, numbered 2 to 5, bring the total to the limit of 5.
		for (int i = 2; i <= 5; i++)
			Screens.photo(more, "Photo " + i);
		assertEquals("5/5", count(more));
		ShadowToast.reset();
		Screens.click(more, R.id.imgTakePic);
		assertEquals(more.getString(R.string.photo_limit_5), ShadowToast.getTextOfLatestToast());
		// A sixth attempt must only toast photo_limit_5 and start no activity, that is, no camera.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void photosAreFittedIntoTheBoxKeepingTheirShape() throws Exception {
		Screens.click(Screens.product("SN501"), R.id.rlTransportDamage);
		TransportDamageActivity damage = Screens.next();
		// Each row holds captured width, captured height, expected width and expected height.
		// 800x1000 becomes 612x765, the same 1.25 ratio. 1000x800 becomes 612x489, because 612
		// times 0.8 is 489.6, cut to 489.
		int[][] sizes = {{800, 1000, 612, 765}, {1000, 800, 612, 489}};
		for (int[] size : sizes) {
			Screens.capture(damage, size[0], size[1]);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the stored image's dimensions into outWidth and
			// outHeight, without building a bitmap.
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(damage.filePath, bounds);
			assertEquals(size[2] + "x" + size[3], bounds.outWidth + "x" + bounds.outHeight);
		}
	}

	@Test
	public void aPhotoTakenWhileTheScreenIsRecreatedIsStillShown() throws Exception {
		Screens.click(Screens.product("SN501"), R.id.rlTransportDamage);
		// The activity is built through an ActivityController rather than Screens.next() so that
		// the test can recreate it later.
		ActivityController<TransportDamageActivity> screen = Robolectric.buildActivity(TransportDamageActivity.class, Screens.nextIntent()).setup();
		Screens.click(screen.get(), R.id.imgTakePic);
		Intent capture = Screens.nextIntent();
		// Writes a 64x48 JPEG to the EXTRA_OUTPUT Uri, as a camera app would before returning.
		try (OutputStream out = screen.get().getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// the system recreates the screen while the photo app is open
		TransportDamageActivity recreated = screen.recreate().get();
		// The result intent is null, as a camera app writing to EXTRA_OUTPUT may return no data.
		shadowOf(recreated).receiveResult(capture, Activity.RESULT_OK, null);
		ImageView preview = recreated.findViewById(R.id.img);
		Screens.waitUntil(() -> preview.getDrawable() != null);
	}

	@Test
	public void aReportWhosePictureCannotBeReadIsNotQueuedOffline() throws Exception {
		Screens.click(Screens.product("SN501"), R.id.rlTransportDamage);
		TransportDamageActivity damage = Screens.next();
		Screens.photo(damage, "Dent on top");
		// Overwrites the saved photo with bytes that are not an image.
		try (OutputStream out = new FileOutputStream(damage.listPics.get(0).getDamage_picture_path())) {
			out.write("not a picture".getBytes());
		}
		Screens.click(damage, R.id.tvClose);
		Activity acceptance = Screens.next();
		ConnectivityManager cm = (ConnectivityManager) acceptance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device looks offline, so submitting would take the
		// offline-queue path.
		shadowOf(cm).setActiveNetworkInfo(null);
		Screens.sign(acceptance, "Ann");
		ShadowToast.reset();
		Screens.click(acceptance, R.id.rlSubmit);
		assertEquals(acceptance.getString(R.string.err_picture_not_readable), Screens.toast());
		// The offline table must stay empty and no next screen may open after the unreadable
		// picture is refused.
		assertEquals(0, Screens.rows(Constant.DATABASE.tblOfflineSerialNumbers));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
