/*
 * Drives the edit-damages flow end to end under Robolectric. Each test builds a claim with two
 * damages through the claim and photo screens, opens the edit grid, then walks into damage
 * details, the photo screen, the pinpoint screen and picture details. Screens.next() returns the
 * activity the previous step started. Results reach an earlier screen only after Screens.resume
 * and a waitUntil on its data, so the order click, finish, resume, wait matters.
 * DamageAdapter.damages is a static list read by the grid, so a test that adds to it removes its
 * entry again before going on.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.adapter.DamageAdapter;
import com.melnemex.model.Damage;
import com.melnemex.model.Image;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Claim -> edit damages: the grid, the damage details (pager) and the picture details. */
@RunWith(RobolectricTestRunner.class)
public class EditDamagesActivityTest {

	@Before
	public void before() throws Exception {
		// Runs before each test, so every test starts from the same backend setup that the photo
		// steps in edit() rely on.
		Screens.backendWithCamera();
	}

	/** The claim with two damages on the stand-in, the first with two photos, and its edit screen open on them. */
	private static EditDamagesActivity edit() throws Exception {
		// The first damage gets two photos, Dent and Scratch, before its photo screen is closed;
		// the second is left through img_back with none, which is why the grid later reads
		// Pictures : 0.
		ClaimActivity claim = ClaimActivityTest.claim("SN501");
		DamageEntryActivity entry = ClaimActivityTest.damage(claim);
		Screens.photo(entry, "Dent");
		Screens.photo(entry, "Scratch");
		Screens.click(entry, R.id.tvClose);
		// Close need not finish the screen at once, so waiting on isFinishing keeps the next steps
		// from running against a screen still saving.
		Screens.waitUntil(entry::isFinishing);
		ClaimActivityTest.back(claim, 1);
		Screens.click(ClaimActivityTest.damage(claim), R.id.img_back);
		ClaimActivityTest.back(claim, 2);
		Screens.click(claim, R.id.rlEditDamage);
		EditDamagesActivity edit = Screens.next();
		// The grid adapter appears only once the damages load; returning earlier would let tests
		// tap rows that are not there yet.
		Screens.waitUntil(() -> edit.gvDamages.getAdapter() != null && edit.gvDamages.getAdapter().getCount() == 2);
		return edit;
	}

	/** The page the pager shows. */
	private static View page(ViewPager pager) {
		// ViewPager keeps neighbouring pages as children too, so the shown one is the child whose
		// left edge equals the scroll offset; with 1080-px pages, item 1 sits at left 1080 when
		// scrollX is 1080.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		// Failing here stops the test at the missing page instead of at a null view further on.
		throw new AssertionError("no page shown");
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString();
	}

	@Test
	public void aDamageGetsAPictureIsMovedAndIsDeleted() throws Exception {
		EditDamagesActivity edit = edit();
		// Screens.texts gives the screen's class name and then its texts, one per line, in layout
		// order.
		assertEquals("EditDamagesActivity\nBack\nEdit damages\nDamage 1\nPictures : 2\nDamage 2\nPictures : 0", Screens.texts(edit));
		Screens.tapRow(edit.gvDamages, "Damage 1");
		DamageDetailsActivity details = Screens.next();
		// The title counts damages as current/total, so 1/2 confirms the first of the two opened.
		assertEquals("1/2", title(details));
		// a third picture: the photo screen counts the two the damage has
		Screens.click(details, R.id.rlAddPicture);
		DamageEntryActivity entry = Screens.next();
		// The counter weighs the existing photos against a limit of three, the same limit
		// photo_limit_3 reports below.
		assertEquals("2/3", entry.tvCount.getText().toString());
		Screens.photo(entry, "Crack");
		// Clearing toasts first means the toast read below can only come from the next tap.
		ShadowToast.reset();
		// With three photos taken, a further tap on the shutter must be refused with the limit
		// toast rather than take a fourth.
		Screens.click(entry, R.id.imgTakePic);
		assertEquals(entry.getString(R.string.photo_limit_3), Screens.toast());
		Screens.click(entry, R.id.tvClose);
		Screens.waitUntil(entry::isFinishing);
		// Details does not see the new photo until it is resumed and reloads; the wait covers that
		// reload.
		Screens.resume(details);
		Screens.waitUntil(() -> details.damages.get(0).getDamage_picture().size() == 3);
		// Coming back from the photo screen must leave details with no locked orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, details.getRequestedOrientation());
		ShadowToast.reset();
		Screens.click(details, R.id.rlAddPicture);
		// With three photos, details refuses to open the photo screen at all.
		assertEquals(details.getString(R.string.photo_limit_3), Screens.toast());
		// the pinpoint moves with a long press in the edit mode of the pinpoint screen
		String before = details.damages.get(0).getDamage_image_path();
		// The image area of the shown page opens the pinpoint screen; its continue button reading
		// done_ marks the edit mode.
		Screens.click(page(details.pager).findViewById(R.id.rlImg));
		PinpointDamageActivity pinpoint = Screens.next();
		assertEquals(details.getString(R.string.done_), pinpoint.tvContinue.getText().toString());
		// A 1500 ms press at (40, 50) is long enough to count as the long press that moves the
		// pinpoint.
		Screens.press(pinpoint.img, 40, 50, 1500);
		Screens.click(pinpoint, R.id.rlContinue);
		Screens.waitUntil(pinpoint::isFinishing);
		Screens.resume(details);
		// Comparing with the path captured before proves the moved pinpoint reached the stored
		// damage, not just the screen.
		Screens.waitUntil(() -> !details.damages.get(0).getDamage_image_path().equals(before));
		// the second damage is deleted after confirmation
		details.pager.setCurrentItem(1);
		assertEquals("2/2", title(details));
		Screens.click(details, R.id.rlDeleteDamage);
		// Screens.ok accepts the confirmation dialog the delete button raised.
		Screens.ok();
		Screens.waitUntil(details::isFinishing);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, details.getRequestedOrientation());
		Screens.resume(edit);
		// Deleting the second damage closes details, so the grid must hold one damage once edit is
		// resumed.
		Screens.waitUntil(() -> edit.gvDamages.getAdapter().getCount() == 1);
	}

	@Test
	public void reusedRowsShowThePictureOfTheRowTheyWereLastGiven() throws Exception {
		EditDamagesActivity edit = edit();
		// a damage and a picture recorded offline: their pictures are stored as Base64
		Damage offline = new Damage();
		offline.setDamage_image_path(Screens.jpeg(40, 30));
		// The list is static and shared, so the offline damage is removed again right after the
		// check to leave two damages for the tap below.
		DamageAdapter.damages.add(offline);
		// Position 0 is the first damage, with photos from the backend, and position 2 is the
		// Base64 one just appended, so a row recycled between them mixes both kinds of picture.
		assertTrue(Screens.keepsItsPicture(edit.gvDamages, 0, 2));
		DamageAdapter.damages.remove(offline);
		Screens.tapRow(edit.gvDamages, "Damage 1");
		DamageDetailsActivity details = Screens.next();
		Image picture = new Image();
		picture.setDamage_picture_path(Screens.jpeg(40, 30));
		// The added picture becomes the third of the first damage, index 2 in lvImages, again
		// paired with row 0.
		details.damages.get(0).getDamage_picture().add(picture);
		assertTrue(Screens.keepsItsPicture(page(details.pager).findViewById(R.id.lvImages), 0, 2));
	}

	@Test
	public void aPictureOpensInItsDetailsAndIsDeletedThere() throws Exception {
		EditDamagesActivity edit = edit();
		Screens.tapRow(edit.gvDamages, "Damage 1");
		DamageDetailsActivity details = Screens.next();
		ListView pictures = page(details.pager).findViewById(R.id.lvImages);
		// a long press asks before deleting, and opens nothing
		View row = pictures.getChildAt(1);
		long down = SystemClock.uptimeMillis();
		// A down, a one-second idle of the main looper and an up at the same point make a long
		// press, not a tap.
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(details.getString(R.string.confirm_delete), shadowOf(confirm).getMessage().toString());
		// No activity started, so the long press was not also taken as a click.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Cancelling keeps the picture, so the tap below still finds it.
		Screens.click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
		// a tap opens the picture, where it is deleted after confirmation
		Screens.click(row);
		ImageDetailsActivity image = Screens.next();
		// 2/2 is the second of two pictures, matching the row tapped.
		assertEquals("2/2", title(image));
		assertEquals("Scratch", ((TextView) page(image.pager).findViewById(R.id.tvComment)).getText().toString());
		Screens.click(page(image.pager).findViewById(R.id.rlDeleteImage));
		Screens.ok();
		Screens.waitUntil(image::isFinishing);
		assertEquals(image.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		Screens.resume(details);
		Screens.waitUntil(() -> details.damages.get(0).getDamage_picture().size() == 1);
		// Only Dent remains, so the picture deleted was the tapped Scratch.
		assertEquals("Dent", details.damages.get(0).getDamage_picture().get(0).getDamage_picture_comment());
	}
}
