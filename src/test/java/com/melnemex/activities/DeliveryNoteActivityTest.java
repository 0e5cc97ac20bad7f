package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Util;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery notes: look a note up from Home, accept or claim its lines, sign for it; the delivery note menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeliveryNoteActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void backend() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
	}

	@Test
	public void typedNumberListsTheLinesAndSubmitSignsTheNote() {
		Activity notes = lookUp("1001");
		assertEquals("D-1001", Util.ReadSharePrefrence(app, "delivery_note_number"));
		assertEquals("DeliveryNoteActivity\nDelivery note\nHelp\nOak table\nART-100\n2\nOffice chair\nART-200\n1"
				+ "\nShelf board\nART-300\n12\nAccept all\nSubmit", Screens.texts(notes));
		Screens.click(notes, R.id.rlSubmit);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().endsWith("Approved items: 3\nClaimed items: 0"));
		Screens.click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent intent = Screens.nextIntent();
		assertEquals(8, intent.getIntExtra("for", 0));
		Activity acceptance = Screens.open(intent);
		sign(acceptance, "Erika Muster");
		Screens.click(acceptance, R.id.rlSubmit);
		assertEquals(notes.getString(R.string.upload_success), Screens.toast());
		assertEquals(PublicMenuActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
	}

	@Test
	public void typedNumberGetsItsPrefixScannedOneIsSentAsItIs() {
		Activity home = Screens.login("demo", "demo123");
		Screens.click(home, R.id.rlDeliveryNote);
		NewProductActivity scan = Screens.next();
		type(scan, "");
		assertEquals(scan.getString(R.string.err_delivery_nr_not_valid), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(scan, "D-1002");
		assertEquals(scan.getString(R.string.err_delivery_nr_not_valid), Screens.toast());
		assertNull(shadowOf(app).getNextStartedActivity());
		scan.onQRCodeRead("D-1002", null);
		Activity notes = Screens.next();
		assertEquals("D-1002", Util.ReadSharePrefrence(app, "delivery_note_number"));
		assertTrue(Screens.texts(notes).contains("Office chair\nART-200\n2"));
	}

	@Test
	public void linesAreAcceptedOrClaimedOneByOneOrAllAtOnce() {
		Activity notes = lookUp("1001");
		ListView list = notes.findViewById(R.id.lvDeliveryNotes);
		Screens.click(row(list, 0).findViewById(R.id.rlTick));
		Screens.waitUntil(() -> Screens.texts(notes).contains("Oak table\nART-100\n2\nApproved"));
		Screens.click(row(list, 1).findViewById(R.id.rlCross));
		Intent product = Screens.nextIntent();
		assertEquals(DeliveryProductActivity.class.getName(), product.getComponent().getClassName());
		assertTrue(Screens.texts(notes).contains("Office chair\nART-200\n1\nClaimed"));
		// a claimed line asks before it is accepted; "No" leaves it claimed and the screen free to turn
		Screens.click(row(list, 1).findViewById(R.id.rlTick));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(notes.getString(R.string.err_claimed), shadowOf(ask).getMessage().toString());
		Screens.click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, notes.getRequestedOrientation());
		Screens.click(notes, R.id.rlAcceptAll);
		assertTrue(Screens.texts(notes).contains("Approved\nOffice chair\nART-200\n1\nClaimed\nShelf board\nART-300\n12\nApproved"));
		Screens.click(row(list, 2));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Screens.click(notes, R.id.rlSubmit);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.endsWith("Approved items: 2\nClaimed items: 1"));
		Screens.click(row(list, 1).findViewById(R.id.rlTick));
		Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Screens.waitUntil(() -> Screens.texts(notes).contains("Office chair\nART-200\n1\nApproved"));
	}

	@Test
	public void deliveryNoteMenuOpensAcceptanceOrReturnsToTheMenu() {
		Activity menu = Screens.start();
		Screens.tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), "Login");
		Activity login = Screens.next();
		Screens.type(login, R.id.etEmail, "demo");
		Screens.type(login, R.id.etPassword, "demo123");
		Screens.click(login, R.id.rlLogin);
		Activity home = Screens.next();
		Util.WriteSharePrefrence(home, "delivery_note_number", "D-1001");
		Screens.click(home, R.id.rlMenu);
		Screens.resume(menu);
		Screens.tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), "Delivery note");
		Activity dnMenu = Screens.next();
		Screens.click(dnMenu, R.id.rlAcceptance);
		Intent acceptance = Screens.nextIntent();
		assertEquals(ClientAcceptanceActivity.class.getName(), acceptance.getComponent().getClassName());
		assertEquals(8, acceptance.getIntExtra("for", 0));
		Screens.click(dnMenu, R.id.rlClaim);
		assertEquals(PublicMenuActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
		assertTrue(dnMenu.isFinishing());
	}

	/** Home -> Delivery note, then the number typed into the dialog. */
	static Activity lookUp(String number) {
		Activity home = Screens.login("demo", "demo123");
		Screens.click(home, R.id.rlDeliveryNote);
		Activity scan = Screens.next();
		type(scan, number);
		return Screens.next();
	}

	static void type(Activity scan, String number) {
		Screens.click(scan, R.id.rlInsertPaletteNum);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etPaletteNum)).setText(number);
		Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Types the name and signs on the signature pad, whose drawing comes back to the acceptance screen. */
	static void sign(Activity acceptance, String name) {
		Screens.type(acceptance, R.id.etName, name);
		Screens.click(acceptance, R.id.rlAddSignature);
		Intent intent = Screens.nextIntent();
		Activity pad = Screens.open(intent);
		View view = pad.findViewById(R.id.signature_pad);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i < 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 15, 10 + i * 9, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 160, 100, 0));
		Screens.click(pad, R.id.rlDone);
		assertTrue(pad.isFinishing());
		shadowOf(acceptance).receiveResult(intent, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
	}
}
