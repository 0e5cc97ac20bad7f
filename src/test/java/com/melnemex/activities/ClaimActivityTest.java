package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.melnemex.R;
import com.melnemex.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Product (is_scanned "No") -> process product -> the claim (mode 7), submitted through client acceptance (mode 17). */
@RunWith(RobolectricTestRunner.class)
public class ClaimActivityTest {

	@Before
	public void before() throws Exception {
		Screens.backendWithCamera();
	}

	/** As the program reaches it: login, Home -> New product, a typed serial, process product. */
	static ClaimActivity claim(String serial) {
		Screens.click(Screens.product(serial), R.id.rlProcessProduct);
		return Screens.next();
	}

	/** Add damage: a long press on the product image, continue; returns the photo screen it opens. */
	static DamageEntryActivity damage(ClaimActivity claim) {
		Screens.click(claim, R.id.rlAddDamage);
		PinpointDamageActivity pinpoint = Screens.next();
		Screens.press(pinpoint.img, 40, 50, 1200);
		Screens.click(pinpoint, R.id.rlContinue);
		return Screens.next();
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
		Screens.sign(acceptance, "Erika Muster");
		Screens.click(acceptance, R.id.rlSubmit);
		Activity menu = Screens.next();
		assertTrue(menu instanceof PublicMenuActivity);
		assertEquals(acceptance.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		JSONObject unit = new JSONObject(Screens.post(claim, "productdetail", "serial_number", "SN501")).getJSONObject("ProductDetails");
		assertEquals("Yes", unit.getString("is_scanned"));
		assertEquals("Claim received, 1 damage(s)", unit.getString("claim_status"));
	}
}
