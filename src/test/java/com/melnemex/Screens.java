package com.melnemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app's screens as a user does: opens the activities the app starts and reads what they show. */
public final class Screens {

	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

	private Screens() {
	}

	/**
	 * Runs the main looper, its clock going on too, until the condition holds; the app's requests answer on
	 * other threads.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens the manifest's launcher activity through its launcher intent and returns the screen it hands over to. */
	public static <T extends Activity> T start() {
		open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.melnemex"));
		return next();
	}

	/** Opens the activity that the intent names, through create, start and resume. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			CONTROLLERS.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Brings a screen opened earlier back to the front, as when the screen above it closes. */
	public static void resume(Activity activity) {
		CONTROLLERS.get(activity).pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next activity the app starts and returns its intent. */
	public static Intent nextIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the next activity the app starts and opens it. */
	public static <T extends Activity> T next() {
		return open(nextIntent());
	}

	/** Taps the view once the looper has run (the bindings ignore a tap until then). */
	public static void click(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps the row of the list that shows the text. */
	public static void tapRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder texts = new StringBuilder();
			collect(row, texts);
			if (texts.toString().contains(text)) {
				click(row);
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** From the start, through the public menu's Login entry, logs in and returns the screen login opens. */
	public static <T extends Activity> T login(String username, String password) {
		Activity menu = start();
		tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), menu.getString(R.string.menu_login));
		Activity login = next();
		type(login, R.id.etEmail, username);
		type(login, R.id.etPassword, password);
		click(login, R.id.rlLogin);
		return next();
	}

	/** Waits for the screen to show a toast and returns its text. */
	public static String toast() {
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen's name and the texts of its visible views, lists included, one per line. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append('\n').append(((TextView) view).getText());
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				collect(adapter.getView(i, null, list), out);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
