/*
 * Checks the pinpoint step of adding a damage. The hint dialog shows first. Continue is refused
 * with a toast until a long enough press places a marker, and then the damage entry screen opens
 * with a numbered pinpoint header and an empty photo counter. Back on the claim, the new damage
 * carries the id that screen received.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Claim -> add damage: the damage is pinpointed on the product image with a long press and sent. */
@RunWith(RobolectricTestRunner.class)
public class PinpointDamageActivityTest {

	@Before
	public void before() throws Exception {
		Screens.backendWithCamera();
	}

	@Test
	public void aLongPressPlacesTheMarkerAndContinueAddsTheDamage() {
		ClaimActivity claim = ClaimActivityTest.claim("SN501");
		Screens.click(claim, R.id.rlAddDamage);
		PinpointDamageActivity pinpoint = Screens.next();
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(claim.getString(R.string.tap_on_screen), ((TextView) hint.findViewById(R.id.tvTitle)).getText().toString());
		hint.dismiss();
		String noMarker = claim.getString(R.string.err_damage_pinpoint_image_not_available);
		Screens.click(pinpoint, R.id.rlContinue);
		// Before any press, continue only toasts.
		assertEquals(noMarker, Screens.toast());
		// a short tap places no marker
		Screens.press(pinpoint.img, 40, 50, 900);
		// Toasts cleared so the next assertion sees a fresh one, not the toast above.
		ShadowToast.reset();
		Screens.click(pinpoint, R.id.rlContinue);
		assertEquals(noMarker, Screens.toast());
		// Still one child after the 900 ms press; the 1200 ms press adds the marker as a second
		// child.
		assertEquals(1, pinpoint.rlMainPinpoint.getChildCount());
		Screens.press(pinpoint.img, 40, 50, 1200);
		assertEquals(2, pinpoint.rlMainPinpoint.getChildCount());
		Screens.click(pinpoint, R.id.rlContinue);
		DamageEntryActivity entry = Screens.next();
		assertTrue(pinpoint.isFinishing());
		assertEquals(Constant.fromPinpointDamage, entry.getIntent().getIntExtra("from", 0));
		// Pinpoints are numbered from 1, and the photo counter starts at 0 of 3.
		assertEquals(claim.getString(R.string.pinpoint) + " 1", entry.tvHeader.getText().toString());
		assertEquals("0/3", entry.tvCount.getText().toString());
		// the stand-in holds the damage under the id the photo screen got, with the snapshot as its image
		ClaimActivityTest.back(claim, 1);
		assertEquals(entry.getIntent().getStringExtra("index"), "" + claim.damages.get(0).getDamage_id());
		assertTrue(claim.damages.get(0).getDamage_image_path().startsWith("http"));
	}
}
