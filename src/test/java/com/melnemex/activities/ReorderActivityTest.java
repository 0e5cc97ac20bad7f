/*
 * Tests both reorder paths. The product screen's dialog refuses an empty quantity, then passes the
 * typed quantity as a Package, with for set to 10, to the signature screen. Submitting leads back
 * to the menu. The menu's Reorder entry lists three packages; one quantity is changed there before
 * the order is signed and sent.
 */
package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.model.Package;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Reorder from the product screen's quantity dialog and from the public menu's packaging list. */
@RunWith(RobolectricTestRunner.class)
public class ReorderActivityTest {

	@Before
	public void backend() throws Exception {
		Screens.backendWithCamera();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void quantityDialogAndReorderScreenSendTheOrder() {
		Activity product = Screens.product("SN501");
		Screens.click(product, R.id.rlReorder);
		// OK with no quantity only toasts, and no next screen starts.
		Screens.ok();
		assertEquals(product.getString(R.string.enter_qty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(product).getNextStartedActivity());

		Screens.click(product, R.id.rlReorder);
		Screens.typeInDialog(R.id.etQuantity, "3");
		Intent next = Screens.nextIntent();
		assertEquals(10, next.getIntExtra("for", 0));
		// The packages travel as a serializable ArrayList extra; the first carries pe_prod_id 10
		// and the typed 3.
		Package ordered = ((ArrayList<Package>) next.getSerializableExtra("packages")).get(0);
		assertEquals("10", ordered.getPe_prod_id());
		assertEquals("3", ordered.getQuantityPresent());
		// Opens the intent, signs as Ann, then opens the screen the submit leads to, which is the
		// menu.
		Activity menu = Screens.open(Screens.submit(Screens.open(next), "Ann"));
		Screens.nextIntent(); // the menu opens Home on top of itself

		Screens.tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), "Reorder");
		ReorderActivity reorder = Screens.next();
		ListView list = reorder.findViewById(R.id.lvOrder);
		Screens.waitUntil(() -> list.getAdapter() != null);
		// Labels are stripped so the text reads name, article number and quantity for each package
		// in list order.
		assertTrue(Screens.texts(reorder).replaceAll("(Article number|Quantity):\n", "").contains("Table top\nPK-101\n1\nLeg set\nPK-102\n4\nScrew bag\nPK-103\n1"));
		((EditText) list.getChildAt(1).findViewById(R.id.etQtyPresent)).setText("2");
		Screens.click(reorder, R.id.rlSubmit);
		Screens.submit(Screens.next(), "Ann");
	}
}
