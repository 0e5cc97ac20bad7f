/*
 * Checks the maintenance screen reached from the product screen: long presses on the product image
 * add numbered markers, clicking a marker removes it and renumbers the rest, and Continue carries
 * the comment on to the acceptance screen, whose submit returns to the menu. The pinpoint layout
 * holds the image as child 0 and the marker TextViews after it, which image and markers rely on.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Constant;
import com.melnemex.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Product -> Maintenance: markers on the product image, a comment, then the signed request. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceActivityTest {

	@Before
	public void backend() throws Exception {
		Screens.backendWithCamera();
	}

	/** The markers' numbers, in the order they are shown. */
	private static String markers(ViewGroup pinpoint) {
		StringBuilder numbers = new StringBuilder();
		for (int i = 0; i < pinpoint.getChildCount(); i++)
			if (pinpoint.getChildAt(i) instanceof TextView)
				numbers.append(((TextView) pinpoint.getChildAt(i)).getText());
		return numbers.toString();
	}

	private static ImageView image(ViewGroup pinpoint) {
		return (ImageView) pinpoint.getChildAt(0);
	}

	@Test
	public void markersAndCommentAreSentAsAMaintenanceRequest() {
		ProductActivity product = Screens.product("SN501");
		Screens.click(product, R.id.rlMaintenance);
		MaintenanceActivity maintenance = Screens.next();
		ViewGroup pinpoint = maintenance.findViewById(R.id.rlMainPinpoint);
		Screens.click(maintenance, R.id.rlContinue);
		// Continue with no marker placed is refused.
		assertEquals(maintenance.getString(R.string.err_damage_pinpoint_image_not_available), ShadowToast.getTextOfLatestToast());
		Screens.press(image(pinpoint), 40, 50, 1500);
		Screens.press(image(pinpoint), 90, 60, 1500);
		assertEquals("12", markers(pinpoint));
		Screens.type(maintenance, R.id.etComment, "Leg loose");
		Screens.click(maintenance, R.id.rlContinue);
		Intent next = Screens.nextIntent();
		// The for extra must be 11 and the typed comment must travel with the intent.
		assertEquals(11, next.getIntExtra("for", 0));
		assertEquals("Leg loose", next.getStringExtra("comment"));
		// Screens.submit sends the acceptance screen under a signer's name and returns the intent
		// that follows, which must come from home.
		Intent menu = Screens.submit(Screens.open(next), "Ann");
		assertEquals(Constant.fromHome, menu.getIntExtra("from", 0));
	}

	@Test
	public void removingAMarkerRenumbersTheOthersAndKeepsAStoredImage() throws Exception {
		ProductActivity product = Screens.product("SN501");
		// a product whose picture is stored as Base64 rather than a URL
		JSONObject stored = new JSONObject(Util.readSharedPreference(product, "product"));
		stored.put("prod_img_path", Screens.jpeg(60, 40));
		// The product screen is opened again so it reads the rewritten stored product.
		Util.writeSharedPreference(product, "product", stored.toString());
		product = Screens.open(new Intent(product, ProductActivity.class));
		Screens.click(product, R.id.rlMaintenance);
		MaintenanceActivity maintenance = Screens.next();
		ViewGroup pinpoint = maintenance.findViewById(R.id.rlMainPinpoint);
		// The Base64 image decodes before it shows, so presses wait for the drawable.
		Screens.waitUntil(() -> image(pinpoint).getDrawable() != null);
		for (int i = 0; i < 3; i++)
			Screens.press(image(pinpoint), 30 + 40 * i, 50, 1500);
		assertEquals("123", markers(pinpoint));
		// Child 1 is the first marker, since child 0 is the image; removing it turns 2 and 3 into
		// 1 and 2.
		Screens.click(pinpoint.getChildAt(1));
		assertEquals("12", markers(pinpoint));
		Screens.waitUntil(() -> image(pinpoint).getDrawable() != null);
		// A 60-px width matches the stored JPEG, so after removal the image was redrawn from
		// Base64 again.
		assertEquals(60, ((BitmapDrawable) image(pinpoint).getDrawable()).getBitmap().getWidth());
		Screens.press(image(pinpoint), 150, 80, 1500);
		assertEquals("123", markers(pinpoint));
		// Child 3 exists: the image plus three markers.
		assertNotNull(pinpoint.getChildAt(3));
	}
}
