/*
 * Tests the settings dialogs for e-mail, phone and password. Valid changes are confirmed by toast.
 * A new login with the changed e-mail and password must then succeed, and the stored user_data
 * must hold the new phone. Each invalid input gets its own toast, and no progress dialog appears.
 * With the backend stopped, a password change shows the network error. change fills a dialog's
 * fields in order and taps OK.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home -> Settings: e-mail, phone and password changes and the checks of their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Before
	public void backend() throws Exception {
		Screens.backend();
	}

	@Test
	public void changesReachTheServerSoTheNextLoginUsesThem() throws Exception {
		Activity settings = settings();
		String sent = settings.getString(R.string.upload_success);
		change(settings, R.id.rlChangeEmail, "new@example.com");
		assertEquals(sent, Screens.toast());
		change(settings, R.id.rlChangePhone, "+49 40 555");
		assertEquals(sent, Screens.toast());
		change(settings, R.id.rlChangePassword, "secret1", "secret1");
		assertEquals(sent, Screens.toast());

		// The login uses the new e-mail and new password, so both must have reached the server.
		Activity home = Screens.login("new@example.com", "secret1");
		assertTrue(home instanceof HomeActivity);
		// The phone is read from the user data stored at this login.
		assertEquals("+49 40 555", new JSONObject(Util.readSharedPreference(home, "user_data")).getString("phone"));
	}

	@Test
	public void eachDialogRefusesWhatItChecksAndSendsNothing() {
		Activity settings = settings();
		// Dialogs from login are cleared so the last check sees only those opened by the invalid
		// changes.
		ShadowDialog.reset();
		change(settings, R.id.rlChangeEmail, "");
		assertEquals(settings.getString(R.string.err_email_not_blank), ShadowToast.getTextOfLatestToast());
		change(settings, R.id.rlChangeEmail, "new.example.com");
		assertEquals(settings.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
		change(settings, R.id.rlChangePhone, "");
		assertEquals(settings.getString(R.string.enter_phone), ShadowToast.getTextOfLatestToast());
		change(settings, R.id.rlChangePassword, "", "");
		assertEquals(settings.getString(R.string.enter_new_password), ShadowToast.getTextOfLatestToast());
		change(settings, R.id.rlChangePassword, "secret1", "");
		assertEquals(settings.getString(R.string.enter_confirm_password), ShadowToast.getTextOfLatestToast());
		// Secret1 and secret1 differ only in case, and are still refused as not matching.
		change(settings, R.id.rlChangePassword, "secret1", "Secret1");
		assertEquals(settings.getString(R.string.passwords_not_match), ShadowToast.getTextOfLatestToast());
		// No progress dialog among the shown ones means none of the invalid changes began a
		// request.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TransparentProgressDialog));
	}

	@Test
	public void failedPasswordChangeIsShown() {
		Activity settings = settings();
		// Stopped after login, so only the change request meets the dead server.
		BackendServer.stop();
		change(settings, R.id.rlChangePassword, "secret1", "secret1");
		assertEquals(settings.getString(R.string.network_error), Screens.toast());
	}

	private static Activity settings() {
		Screens.click(Screens.login("demo", "demo123"), R.id.rlSettings);
		return Screens.next();
	}

	/** Opens the entry's dialog, fills its fields in order and taps OK. */
	private static void change(Activity settings, int entry, String... texts) {
		// Cleared so a toast read after this call belongs to this change.
		ShadowToast.reset();
		Screens.click(settings, entry);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The password dialog has two fields; the others have one, e-mail or phone by entry.
		int[] fields = entry == R.id.rlChangePassword ? new int[]{R.id.etNewPassword, R.id.etConfirmPassword}
				: new int[]{entry == R.id.rlChangeEmail ? R.id.etEmail : R.id.etPhone};
		// Only as many fields are filled as texts are given, in the order of the fields array.
		for (int i = 0; i < texts.length; i++)
			((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
		Screens.ok();
	}
}
