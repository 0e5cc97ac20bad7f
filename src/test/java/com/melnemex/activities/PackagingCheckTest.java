/*
 * Drives the packaging checks reached from the public menu. menuEntry logs in, looks up SN701 so a
 * product is stored, goes back to the menu and opens the named entry. The photo test checks the
 * one-photo minimum, the photo counter, and the quality screen's claim and accept choices. The
 * offline test keeps the photo until a connectivity broadcast and then finds it on the server
 * under SN701. The list test walks two pager pages, each of which needs a quantity before confirm.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.util.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The packaging checks of the public menu: photos, then acceptance or claim; and the packaging list. */
@RunWith(RobolectricTestRunner.class)
public class PackagingCheckTest {

	@Before
	public void backend() throws Exception {
		Screens.backendWithCamera();
	}

	@Test
	public void photosAreSentThenTheProductIsAcceptedWithASignature() throws Exception {
		Activity check = menuEntry("Packaging check");
		assertTrue(check instanceof TransportDamageActivity);
		Screens.click(check, R.id.tvClose);
		// Closing with no photo only toasts; at least one photo is required.
		assertEquals(check.getString(R.string.select_one_pic), ShadowToast.getTextOfLatestToast());
		Screens.photo(check, "Torn foil");
		// The counter reads photos taken out of 5.
		assertEquals("1/5", ((TextView) check.findViewById(R.id.tvCount)).getText().toString());
		Screens.click(check, R.id.tvClose);
		Activity quality = Screens.next();
		assertTrue(quality instanceof QualityCheckActivity);
		Screens.click(quality, R.id.rlClaim);
		// The claim intent is only inspected, so the quality screen is still in use for the accept
		// tap below.
		Intent claim = Screens.nextIntent();
		assertEquals(ClaimActivity.class.getName(), claim.getComponent().getClassName());
		assertEquals(7, claim.getIntExtra("for", 0));
		Screens.click(quality, R.id.rlAccept);
		Screens.submit(Screens.next(), "Erika Muster");
	}

	@Test
	public void photosTakenOfflineAreSentAsThePackagingCheckWhenTheNetworkComesBack() throws Exception {
		Activity check = menuEntry("Packaging check");
		ConnectivityManager cm = (ConnectivityManager) check.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The network goes off before the photo is taken; the network object was saved above so it
		// can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		Screens.photo(check, "Torn foil");
		Screens.click(check, R.id.tvClose);
		// Nothing is written to the transport damage table for the offline packaging photo.
		assertEquals(0, Screens.rows(Constant.DATABASE.tblTransportDamages));

		shadowOf(cm).setActiveNetworkInfo(network);
		// The broadcast, not the network change alone, makes the app send what it kept.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The offline serial-number table emptying marks the upload as done.
		Screens.waitUntil(() -> Screens.rows(Constant.DATABASE.tblOfflineSerialNumbers) == 0);
		JSONArray sent = new JSONObject(Screens.post(check, "productdetail", "serial_number", "SN701"))
				.getJSONObject("ProductDetails").getJSONArray("TransportDamages");
		assertEquals("Torn foil", sent.getJSONObject(0).getString("description"));
		// The photo is filed under SN701, the product menuEntry looked up, with is_pack_check_pic
		// set to 1.
		assertEquals("1", sent.getJSONObject(0).getString("is_pack_check_pic"));
	}

	@Test
	public void packagingListTakesAQuantityPerPageAndSendsThemOnTheLast() {
		Activity list = menuEntry("Packaging list");
		ViewGroup pager = list.findViewById(R.id.pager);
		Screens.waitUntil(() -> page(pager, "1/2") != null);
		// Confirm with an empty quantity is refused with a toast, and the pager stays on page 1.
		Screens.click(page(pager, "1/2").findViewById(R.id.rlConfirm));
		assertEquals(list.getString(R.string.enter_qty_present), ShadowToast.getTextOfLatestToast());
		Screens.type(list, R.id.etQtyPresent, "1");
		Screens.click(page(pager, "1/2").findViewById(R.id.rlConfirm));
		Screens.waitUntil(() -> page(pager, "2/2") != null);
		((TextView) page(pager, "2/2").findViewById(R.id.etQtyPresent)).setText("1");
		Screens.click(page(pager, "2/2").findViewById(R.id.rlConfirm));
		// Confirm on the last page ends the list, which finishes the screen.
		Screens.waitUntil(list::isFinishing);
	}

	/** Logs in, looks up the product SN701 (which stores it) and opens the entry of the public menu. */
	private static Activity menuEntry(String entry) {
		Activity menu = Screens.start();
		Activity home = Screens.login(menu, "demo", "demo123");
		Screens.click(home, R.id.rlNewProduct);
		// Looking up SN701 stores a product; the offline test later finds its photo under this
		// number.
		Screens.typeNumber(Screens.next(), "SN701");
		assertTrue(Screens.next() instanceof ProductActivity);
		Screens.click(home, R.id.rlMenu);
		// Resumed by hand so the menu is the front screen again before its row is tapped.
		Screens.resume(menu);
		Screens.tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), entry);
		return Screens.next();
	}

	/** The shown page of the pager whose counter reads the text. */
	private static View page(ViewGroup pager, String counter) {
		// A ViewPager keeps neighbouring pages as children, so a matching counter alone could be a
		// page that is not shown; the current item is checked too.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page index comes from the counter's first character minus one, so 2/2 requires
			// current item 1.
			if (((TextView) page.findViewById(R.id.tvPage)).getText().toString().equals(counter)
					&& ((androidx.viewpager.widget.ViewPager) pager).getCurrentItem() == Integer.parseInt(counter.substring(0, 1)) - 1)
				return page;
		}
		// null until that page is both built and current; the callers poll this through waitUntil.
		return null;
	}
}
