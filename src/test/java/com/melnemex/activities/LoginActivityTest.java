/*
 * Checks the login screen opened from the public menu. A successful login starts home, finishes
 * login and stores the user id, customer number and user data; with remember me, the fields are
 * refilled on the next visit. Empty or malformed input must be refused by a toast without any
 * request, which sent() detects through the progress dialog shown for each request. forgot drives
 * the forgotten password link and its dialog, clearing toasts first so the toast read belongs to
 * that attempt.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Public menu -> Login: logging in, "remember me", the refusals, and the forgotten password dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void backend() throws Exception {
		Screens.backend();
	}

	@Test
	public void loginOpensHomeStoresTheUserAndRemembersTheFields() throws Exception {
		Activity login = openLogin();
		Screens.type(login, R.id.etEmail, "demo");
		Screens.type(login, R.id.etPassword, "demo123");
		// cbRememberMe is a ToggleButton, so the click checks it.
		Screens.click(login, R.id.cbRememberMe);
		Screens.click(login, R.id.rlLogin);
		assertTrue(Screens.next() instanceof HomeActivity);
		assertTrue(login.isFinishing());
		assertEquals("1", Util.readSharedPreference(login, "user_id"));
		assertEquals("C-1001", Util.readSharedPreference(login, "customer_no"));
		// user_data holds the user as JSON text.
		assertEquals("demo", new JSONObject(Util.readSharedPreference(login, "user_data")).getString("username"));

		// A new menu and login screen must read the remembered values back.
		Activity again = openLogin();
		assertEquals("demo", ((EditText) again.findViewById(R.id.etEmail)).getText().toString());
		assertEquals("demo123", ((EditText) again.findViewById(R.id.etPassword)).getText().toString());
		assertTrue(((ToggleButton) again.findViewById(R.id.cbRememberMe)).isChecked());
	}

	@Test
	public void forgotPasswordSendsTheAddressAndShowsTheAnswer() {
		Activity login = openLogin();
		forgot(login, "demo@example.com");
		assertEquals(login.getString(R.string.upload_success), Screens.toast());
	}

	@Test
	public void emptyOrMalformedEntriesAreRefusedUnsentAndAWrongPasswordShowsTheServersMessage() {
		Activity login = openLogin();
		Screens.click(login, R.id.rlLogin);
		// With both fields empty only the user id message shows; the password is checked next,
		// once a user id is typed.
		assertEquals(login.getString(R.string.enter_valid_userid), ShadowToast.getTextOfLatestToast());
		Screens.type(login, R.id.etEmail, "demo");
		Screens.click(login, R.id.rlLogin);
		assertEquals(login.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
		forgot(login, "");
		assertEquals(login.getString(R.string.err_email_not_blank), ShadowToast.getTextOfLatestToast());
		// An address without an @ is refused as malformed, unlike the blank one above.
		forgot(login, "demo.example.com");
		assertEquals(login.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
		// None of the refusals above may have shown a progress dialog.
		assertFalse("nothing is sent", sent());

		ShadowToast.reset();
		Screens.type(login, R.id.etPassword, "wrong");
		Screens.click(login, R.id.rlLogin);
		// The wrong password goes to the server, whose answer here is the same text as
		// enter_valid_userid.
		assertEquals(login.getString(R.string.enter_valid_userid), Screens.toast());
		assertTrue(sent());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Whether a request ran: each shows the progress dialog. */
	private static boolean sent() {
		// ShadowDialog keeps every dialog shown during the test, so once a request has run this
		// stays true.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TransparentProgressDialog);
	}

	private static Activity openLogin() {
		Activity menu = Screens.start();
		Screens.tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), menu.getString(R.string.menu_login));
		return Screens.next();
	}

	/** Login's link, then the address typed into its dialog and sent. */
	private static void forgot(Activity login, String email) {
		ShadowToast.reset();
		Screens.click(login, R.id.rlForogtPassword);
		Screens.typeInDialog(R.id.etEmail, email);
	}
}
