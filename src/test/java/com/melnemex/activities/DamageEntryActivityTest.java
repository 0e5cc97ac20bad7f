/*
 * Robolectric test of the photo screen for a new damage, reached from a claim for SN501. Closing
 * without a photo is refused with a toast. Three commented photos fill the counter to 3/3, and a
 * fourth is refused. Closing then uploads them, so the claim's single damage holds three pictures;
 * the last one carries the comment Crack and an http path.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.model.Image;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The photos of a new damage: up to three, each with a comment, sent to the damage. */
@RunWith(RobolectricTestRunner.class)
public class DamageEntryActivityTest {

	@Before
	public void before() throws Exception {
		Screens.backendWithCamera();
	}

	@Test
	public void threePhotosWithCommentsAreSentToTheDamage() throws Exception {
		ClaimActivity claim = ClaimActivityTest.claim("SN501");
		DamageEntryActivity entry = ClaimActivityTest.damage(claim);
		Screens.click(entry, R.id.tvClose);
		assertEquals(entry.getString(R.string.select_one_pic), Screens.toast());
		for (String comment : new String[]{"Dent", "Scratch", "Crack"})
			Screens.photo(entry, comment);
		assertEquals("3/3", entry.tvCount.getText().toString());
		// Clears earlier toasts so the limit message checked next cannot be a leftover from the
		// photo steps.
		ShadowToast.reset();
		Screens.click(entry, R.id.imgTakePic);
		assertEquals(entry.getString(R.string.photo_limit_3), Screens.toast());
		Screens.click(entry, R.id.tvClose);
		// Closing with photos present ends the screen; the wait covers the upload finishing before
		// the success toast is read.
		Screens.waitUntil(entry::isFinishing);
		assertEquals(entry.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		// Resumes the claim and waits until it lists exactly one damage before its pictures are
		// read.
		ClaimActivityTest.back(claim, 1);
		ArrayList<Image> pictures = claim.damages.get(0).getDamage_picture();
		assertEquals(3, pictures.size());
		assertEquals("Crack", pictures.get(2).getDamage_picture_comment());
		assertTrue(pictures.get(2).getDamage_picture_path().startsWith("http"));
	}
}
