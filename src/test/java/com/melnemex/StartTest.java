/*
 * Robolectric tests of how the app starts. A launch ends on PublicMenuActivity with a non-empty
 * api_key stored, and the menu lists only Login and Language. After a login, with a product and a
 * delivery note number stored, the same menu instance is resumed and then lists the work screens.
 * Each expected text begins with the activity's simple name, followed by its visible texts in
 * order.
 */
package com.melnemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melnemex.activities.HomeActivity;
import com.melnemex.activities.PublicMenuActivity;
import com.melnemex.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher hands over to the public menu, whose entries follow the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void backend() throws Exception {
		Screens.backend();
	}

	@Test
	public void launcherFetchesTheKeyAndShowsThePublicMenu() {
		Activity menu = Screens.start();
		assertTrue(menu instanceof PublicMenuActivity);
		// Only checks that something non-empty is stored under api_key; the value itself is not
		// asserted.
		assertTrue(Util.readSharedPreference(menu, "api_key").length() > 0);
		assertEquals("PublicMenuActivity\nLogin\nLanguage", Screens.texts(menu));
	}

	@Test
	public void menuAfterLoginListsTheScreensOfTheStoredWork() {
		Activity menu = Screens.start();
		Activity home = Screens.login(menu, "demo", "demo123");
		assertTrue(home instanceof HomeActivity);
		// Both preferences are written before returning to the menu, so the longer list checked at
		// the end is read with them in place.
		Util.writeSharedPreference(home, "product", "{}");
		Util.writeSharedPreference(home, "delivery_note_number", "D-1001");
		Screens.click(home, R.id.rlMenu);
		// Home only finishes here and starts no fresh menu, so the test resumes the menu instance
		// it kept from the start.
		assertTrue(home.isFinishing());
		Screens.resume(menu);
		assertEquals("PublicMenuActivity\nHome\nPackaging check\nPackaging list\nReorder\nDelivery note\nLanguage",
				Screens.texts(menu));
	}
}
