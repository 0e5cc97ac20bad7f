/*
 * Checks home for a permanent and a temporary user: whether Settings shows, the camera permission
 * request before New product opens, and the mode extra each entry passes. Screens.backend is used
 * here rather than backendWithCamera, so the first tap only requests the camera permission; once
 * it is granted through the application shadow the second tap starts the screen. Leaving through
 * the menu finishes home, and the public menu's Home row opens it again.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melnemex.R;
import com.melnemex.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home: its entries, Settings only for permanent users, and the way back through the public menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void backend() throws Exception {
		Screens.backend();
	}

	@Test
	public void entriesOpenNewProductInBothModesOnceTheCameraIsAllowedAndMenuLeadsBackHome() {
		Activity menu = Screens.start();
		Activity home = Screens.login(menu, "demo", "demo123");
		assertEquals(View.VISIBLE, home.findViewById(R.id.rlSettings).getVisibility());

		Screens.click(home, R.id.rlNewProduct);
		// Without the permission the tap starts only the system permission request, not the
		// screen.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
		assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Screens.click(home, R.id.rlNewProduct);
		// Both entries open NewProductActivity; only the for extra, 7 or 8, tells the modes apart.
		assertOpens(NewProductActivity.class, 7);
		Screens.click(home, R.id.rlDeliveryNote);
		assertOpens(NewProductActivity.class, 8);

		Screens.click(home, R.id.rlMenu);
		assertTrue(home.isFinishing());
		Screens.resume(menu);
		Screens.tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), "Home");
		assertTrue(Screens.next() instanceof HomeActivity);
	}

	@Test
	public void settingsIsHiddenFromATemporaryUser() {
		Activity home = Screens.login("guest", "guest123");
		assertEquals(View.GONE, home.findViewById(R.id.rlSettings).getVisibility());
	}

	private static void assertOpens(Class<?> screen, int mode) {
		Intent intent = Screens.nextIntent();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// getIntExtra falls back to 0, so a missing extra fails the check too.
		assertEquals(mode, intent.getIntExtra("for", 0));
	}
}
