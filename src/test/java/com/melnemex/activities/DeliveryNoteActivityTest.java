/*
 * Robolectric tests of the delivery-note screen and the delivery note menu. A note is looked up
 * from Home by number, and its lines are shown as name, article number and quantity. Ticking a
 * line approves it; crossing it claims it and starts DeliveryProductActivity. Submit confirms the
 * approved and claimed counts and hands over to client acceptance with "for" 8. Further tests
 * cover how typed and scanned numbers are treated, the product image dialog surviving recreation,
 * and the menu's two buttons.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery notes: look a note up from Home, accept or claim its lines, sign for it; the delivery note menu. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryNoteActivityTest {

	/**
	 * Application context used to read shared preferences and to take the intents that Robolectric
	 * records as started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void backend() throws Exception {
		Screens.backendWithCamera();
	}

	@Test
	public void typedNumberListsTheLinesAndSubmitSignsTheNote() {
		Activity notes = Screens.lookUp("demo", R.id.rlDeliveryNote, "1001");
		// The typed 1001 is stored with the D- prefix added; each line then reads as name, article
		// number and quantity, e.g. Oak table, ART-100, 2.
		assertEquals("D-1001", Util.readSharedPreference(app, "delivery_note_number"));
		assertEquals("DeliveryNoteActivity\nDelivery note\nHelp\nOak table\nART-100\n2\nOffice chair\nART-200\n1"
				+ "\nShelf board\nART-300\n12\nAccept all\nSubmit", Screens.texts(notes));
		Screens.click(notes, R.id.rlSubmit);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// No line was crossed, so all three lines count as approved in the confirmation message.
		assertTrue(shadowOf(confirm).getMessage().toString().endsWith("Approved items: 3\nClaimed items: 0"));
		Screens.click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		// Robolectric only records started intents, so the acceptance screen is opened from the
		// captured intent and then signed and submitted.
		Intent intent = Screens.nextIntent();
		assertEquals(8, intent.getIntExtra("for", 0));
		Screens.submit(Screens.open(intent), "Erika Muster");
	}

	@Test
	public void typedNumberGetsItsPrefixScannedOneIsSentAsItIs() {
		Activity home = Screens.login("demo", "demo123");
		Screens.click(home, R.id.rlDeliveryNote);
		NewProductActivity scan = Screens.next();
		// An empty number shows the not-valid toast.
		Screens.typeNumber(scan, "");
		assertEquals(scan.getString(R.string.err_delivery_nr_not_valid), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A typed number that already carries the D- prefix is refused as well and starts no
		// screen, while the same text read as a QR code just below is accepted unchanged.
		Screens.typeNumber(scan, "D-1002");
		assertEquals(scan.getString(R.string.err_delivery_nr_not_valid), Screens.toast());
		assertNull(shadowOf(app).getNextStartedActivity());
		scan.onQRCodeRead("D-1002", null);
		Activity notes = Screens.next();
		assertEquals("D-1002", Util.readSharedPreference(app, "delivery_note_number"));
		// The Office chair quantity of 2, against 1 in D-1001, shows that the lines of the scanned
		// note D-1002 were fetched.
		assertTrue(Screens.texts(notes).contains("Office chair\nART-200\n2"));
	}

	@Test
	public void linesAreAcceptedOrClaimedOneByOneOrAllAtOnce() {
		Activity notes = Screens.lookUp("demo", R.id.rlDeliveryNote, "1001");
		ListView list = notes.findViewById(R.id.lvDeliveryNotes);
		Screens.click(Screens.row(list, 0).findViewById(R.id.rlTick));
		// The wait lets the Approved label appear on the ticked row before the assert goes on.
		Screens.waitUntil(() -> Screens.texts(notes).contains("Oak table\nART-100\n2\nApproved"));
		Screens.click(Screens.row(list, 1).findViewById(R.id.rlCross));
		Intent product = Screens.nextIntent();
		assertEquals(DeliveryProductActivity.class.getName(), product.getComponent().getClassName());
		// Crossing row 1 both starts the product screen and marks the row Claimed.
		assertTrue(Screens.texts(notes).contains("Office chair\nART-200\n1\nClaimed"));
		// a claimed line asks before it is accepted; "No" leaves it claimed and the screen free to turn
		Screens.click(Screens.row(list, 1).findViewById(R.id.rlTick));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(notes.getString(R.string.err_claimed), shadowOf(ask).getMessage().toString());
		Screens.click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, notes.getRequestedOrientation());
		Screens.click(notes, R.id.rlAcceptAll);
		// Accept all approves the unclaimed rows but leaves the claimed Office chair row Claimed.
		assertTrue(Screens.texts(notes).contains("Approved\nOffice chair\nART-200\n1\nClaimed\nShelf board\nART-300\n12\nApproved"));
		// A tap on the row itself, not on its buttons, shows a dialog; the recreation test treats
		// it as the product image.
		Screens.click(Screens.row(list, 2));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Screens.click(notes, R.id.rlSubmit);
		// After Accept all, the counts are two approved and one claimed.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.endsWith("Approved items: 2\nClaimed items: 1"));
		// Ticking the claimed row again and confirming with OK turns it Approved.
		Screens.click(Screens.row(list, 1).findViewById(R.id.rlTick));
		Screens.ok();
		Screens.waitUntil(() -> Screens.texts(notes).contains("Office chair\nART-200\n1\nApproved"));
	}

	@Test
	public void productImageStaysShownWhenTheScreenIsRecreated() {
		Activity notes = Screens.lookUp("demo", R.id.rlDeliveryNote, "1001");
		// A second DeliveryNoteActivity is built through a controller from the same intent, so
		// that it can be recreated.
		ActivityController<DeliveryNoteActivity> screen = Robolectric.buildActivity(DeliveryNoteActivity.class, notes.getIntent()).setup();
		Screens.click(Screens.row(screen.get().findViewById(R.id.lvDeliveryNotes), 2));
		// Recreation destroys and rebuilds the activity; the image dialog must still be showing
		// afterwards.
		screen.recreate();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deliveryNoteMenuOpensAcceptanceOrReturnsToTheMenu() {
		Activity menu = Screens.start();
		Activity home = Screens.login(menu, "demo", "demo123");
		// A stored delivery note number comes before the return to the menu, matching the menu
		// list checked in StartTest that includes Delivery note.
		Util.writeSharedPreference(home, "delivery_note_number", "D-1001");
		Screens.click(home, R.id.rlMenu);
		Screens.resume(menu);
		Screens.tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), "Delivery note");
		Activity dnMenu = Screens.next();
		Screens.click(dnMenu, R.id.rlAcceptance);
		Intent acceptance = Screens.nextIntent();
		assertEquals(ClientAcceptanceActivity.class.getName(), acceptance.getComponent().getClassName());
		// Acceptance from the menu is started with the same "for" value, 8, as the note's own
		// Submit.
		assertEquals(8, acceptance.getIntExtra("for", 0));
		Screens.click(dnMenu, R.id.rlClaim);
		// Claim in this menu returns to the public menu and finishes the delivery note menu.
		assertEquals(PublicMenuActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
		assertTrue(dnMenu.isFinishing());
	}
}
