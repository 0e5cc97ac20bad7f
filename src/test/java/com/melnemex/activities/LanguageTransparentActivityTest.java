/*
 * Checks that a language picked in the public menu's Language screen is stored under the
 * preference language and applied at once, and that a fresh start still shows it while the device
 * itself is English. choose drives the menu row, the language list and Done, then resumes the menu
 * so its texts reload.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Public menu -> Language: the chosen language shows at once and after a restart. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTransparentActivityTest {

	@Before
	public void backend() throws Exception {
		Screens.backend();
	}

	@Test
	public void germanShowsTheTextsInGermanAlsoAfterARestartAndEnglishBringsThemBack() {
		Activity menu = Screens.start();
		// Row 1 is German, stored as de.
		choose(menu, "Language", 1);
		assertEquals("de", Util.readSharedPreference(menu, "language"));
		assertEquals("PublicMenuActivity\nAnmelden\nSprache", Screens.texts(menu));

		// a new process starts in the device's language
		RuntimeEnvironment.setQualifiers("en-rUS");
		Locale.setDefault(Locale.US);
		// The application's own strings are English again, so German on the new menu can only come
		// from the stored preference.
		assertEquals("Login", RuntimeEnvironment.getApplication().getString(R.string.menu_login));
		menu = Screens.start();
		assertEquals("PublicMenuActivity\nAnmelden\nSprache", Screens.texts(menu));
		Screens.tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), "Anmelden");
		assertTrue(Screens.texts(Screens.next()).contains("Passwort vergessen?"));

		// The menu row is found by its German label, since the menu is still German.
		choose(menu, "Sprache", 0);
		assertEquals("PublicMenuActivity\nLogin\nLanguage", Screens.texts(menu));
	}

	/** Opens Language from the menu, picks the row and taps Done. */
	private static void choose(Activity menu, String entry, int row) {
		Screens.tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), entry);
		Activity language = Screens.next();
		ListView list = language.findViewById(R.id.lvLanguages);
		// performItemClick with a freshly made row view fires the list's item listener as a tap
		// would.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		Screens.click(language, R.id.rlDone);
		assertTrue(language.isFinishing());
		Screens.resume(menu);
	}
}
