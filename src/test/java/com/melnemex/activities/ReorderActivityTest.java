package com.melnemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melnemex.R;
import com.melnemex.Screens;
import com.melnemex.model.Package;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Reorder from the product screen's quantity dialog and from the public menu's packaging list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReorderActivityTest {

	@Before
	public void backend() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	private static ProductActivity product(String number) {
		Activity home = Screens.login("demo", "demo123");
		Screens.click(home, R.id.rlNewProduct);
		Activity screen = Screens.next();
		Screens.click(screen, R.id.rlInsertPaletteNum);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etPaletteNum)).setText(number);
		Screens.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		return Screens.next();
	}

	/** Types the name, signs on the signature screen and hands its result back to the acceptance screen. */
	private static void sign(Activity acceptance, String name) {
		Screens.type(acceptance, R.id.etName, name);
		Screens.click(acceptance, R.id.rlAddSignature);
		Activity signature = Screens.next();
		View pad = signature.findViewById(R.id.signature_pad);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++)
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 20 + 15 * i, 20 + 9 * i, 0));
		Screens.click(signature, R.id.rlDone);
		shadowOf(acceptance).receiveResult(signature.getIntent(), shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
	}

	/** Signs and submits; checks the server's answer and returns the public menu that opens then. */
	private static Intent submit(Activity acceptance) {
		sign(acceptance, "Ann");
		ShadowToast.reset();
		Screens.click(acceptance, R.id.rlSubmit);
		assertEquals(acceptance.getString(R.string.upload_success), Screens.toast());
		Intent menu = Screens.nextIntent();
		assertEquals(PublicMenuActivity.class.getName(), menu.getComponent().getClassName());
		return menu;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void quantityDialogAndReorderScreenSendTheOrder() {
		Activity product = product("SN501");
		Screens.click(product, R.id.rlReorder);
		Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(product.getString(R.string.enter_qty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(product).getNextStartedActivity());

		Screens.click(product, R.id.rlReorder);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etQuantity)).setText("3");
		Screens.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent next = Screens.nextIntent();
		assertEquals(10, next.getIntExtra("for", 0));
		Package ordered = ((ArrayList<Package>) next.getSerializableExtra("packages")).get(0);
		assertEquals("10", ordered.getPe_prod_id());
		assertEquals("3", ordered.getQuantityPresent());
		Activity menu = Screens.open(submit(Screens.open(next)));
		Screens.nextIntent(); // the menu opens Home on top of itself

		Screens.tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), "Reorder");
		ReorderActivity reorder = Screens.next();
		ListView list = reorder.findViewById(R.id.lvOrder);
		Screens.waitUntil(() -> list.getAdapter() != null);
		assertTrue(Screens.texts(reorder).replaceAll("(Article number|Quantity):\n", "").contains("Table top\nPK-101\n1\nLeg set\nPK-102\n4\nScrew bag\nPK-103\n1"));
		((EditText) list.getChildAt(1).findViewById(R.id.etQtyPresent)).setText("2");
		Screens.click(reorder, R.id.rlSubmit);
		submit(Screens.next());
	}
}
