/*
 * Checks the help screens reached from the product lookup, its download dialog, the delivery note
 * list and its line screen, and the legal notice shown before each kind of client acceptance.
 * Every test logs in as demo first, and lookUp drives home's entry plus the scan screen's number
 * dialog; help and legalNotice then open the child screen and read it back. texts builds the
 * expected help output from home's string resources, so the comparison follows whatever locale is
 * active.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help of the product, delivery note and download screens, and the legal notices of client acceptance. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	private Activity home;

	@Before
	public void backend() throws Exception {
		Screens.backendWithCamera();
		home = Screens.login("demo", "demo123");
	}

	@Test
	public void eachScreensHelpShowsItsTexts() {
		// SN501 leads on to the product screen, whose help lists five texts.
		Activity scan = lookUp(R.id.rlNewProduct, "SN501");
		assertEquals(texts(R.string.help_td, R.string.help_pp, R.string.help_pi, R.string.help_pr, R.string.help_pm),
				help(Screens.next()));
		Screens.click(scan, R.id.rlDownload);
		assertEquals(texts(R.string.offline_serial_num_help_text), help(Screens.next()));

		scan = lookUp(R.id.rlDeliveryNote, "1001");
		Activity notes = Screens.next();
		assertEquals(texts(R.string.delivery_note_help_text), help(notes));
		ListView lines = notes.findViewById(R.id.lvDeliveryNotes);
		// The cross in the first delivery note line opens a screen whose help adds help_pq to the
		// product texts.
		Screens.tapInRow(lines, 0, R.id.rlCross);
		assertEquals(texts(R.string.help_td, R.string.help_pp, R.string.help_pq, R.string.help_pi, R.string.help_pr,
				R.string.help_pm), help(Screens.next()));
		Screens.click(scan, R.id.rlDownload);
		assertEquals(texts(R.string.offline_delivery_note_help_text), help(Screens.next()));
	}

	@Test
	public void legalNoticeOfClientAcceptanceFitsTheRequest() {
		lookUp(R.id.rlNewProduct, "SN501");
		Activity product = Screens.next();
		Screens.click(product, R.id.rlReorder);
		// Reorder asks for a quantity in a dialog before the acceptance screen opens.
		Screens.typeInDialog(R.id.etQuantity, "2");
		assertEquals(home.getString(R.string.legal_notice_content_for_reorder), legalNotice(Screens.next()));

		Screens.click(product, R.id.rlMaintenance);
		Activity maintenance = Screens.next();
		// Maintenance needs a marker, placed by the long press, before Continue moves on.
		Screens.press(maintenance.findViewById(R.id.img), 40, 40, 1500);
		Screens.type(maintenance, R.id.etComment, "Squeaks");
		Screens.click(maintenance, R.id.rlContinue);
		assertEquals(home.getString(R.string.legal_notice_content_for_maintenance), legalNotice(Screens.next()));

		lookUp(R.id.rlDeliveryNote, "1001");
		Activity notes = Screens.next();
		Screens.click(notes, R.id.rlSubmit);
		// Submitting the delivery note asks for confirmation before the acceptance screen opens.
		Screens.ok();
		assertEquals(home.getString(R.string.legal_notice_content), legalNotice(Screens.next()));
	}

	private static String legalNotice(Activity acceptance) {
		Screens.click(acceptance, R.id.rlLegalNotice);
		return ((TextView) Screens.next().findViewById(R.id.tvContent)).getText().toString();
	}

	/** Home's entry, then the number typed into the scan screen's dialog; returns the scan screen. */
	private Activity lookUp(int entry, String number) {
		Screens.click(home, entry);
		Activity scan = Screens.next();
		Screens.typeNumber(scan, number);
		return scan;
	}

	private static String help(Activity screen) {
		Screens.click(screen, R.id.rlHelp);
		return Screens.texts(Screens.next());
	}

	private String texts(int... strings) {
		// Every help screen reads as its class name and the help heading, then one line per text.
		StringBuilder out = new StringBuilder("HelpActivity\n" + home.getString(R.string.help));
		for (int string : strings)
			out.append('\n').append(home.getString(string));
		return out.toString();
	}
}
