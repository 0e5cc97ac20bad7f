package com.melnemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melnemex.activities.PublicMenuActivity;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.Util;

import backend.BackendServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives the app's screens as a user does: opens the activities the app starts and reads what they show. */
public final class Screens {

	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

	private Screens() {
	}

	/** Starts the backend stand-in once and resets its data to the seed, as each test begins. */
	public static void backend() throws Exception {
		BackendServer.start();
		BackendServer.reset();
	}

	/**
	 * backend(), the camera allowed, and a photo app that answers IMAGE_CAPTURE (the test itself); FileProvider
	 * forgets the folders of the first test that used it, as each test has folders of its own.
	 */
	public static void backendWithCamera() throws Exception {
		backend();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(camera, filter);
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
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
		return login(start(), username, password);
	}

	/** Through the public menu's Login entry, logs in and returns the screen login opens. */
	public static <T extends Activity> T login(Activity menu, String username, String password) {
		tapRow((AdapterView<?>) menu.findViewById(R.id.lvMenus), menu.getString(R.string.menu_login));
		Activity login = next();
		type(login, R.id.etEmail, username);
		type(login, R.id.etPassword, password);
		click(login, R.id.rlLogin);
		return next();
	}

	/** Types the text into the field of the latest dialog and taps its OK. */
	public static void typeInDialog(int id, String text) {
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).setText(text);
		ok();
	}

	/** Taps OK (the positive button) of the latest dialog. */
	public static void ok() {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** Types the number into the scan screen's "insert number" dialog and taps OK. */
	public static void typeNumber(Activity scan, String number) {
		click(scan, R.id.rlInsertPaletteNum);
		typeInDialog(R.id.etPaletteNum, number);
	}

	/**
	 * Logs in as the seed user (password: the name followed by 123), taps Home's entry (New product or Delivery
	 * note), types the number on the scan screen and returns the screen that opens.
	 */
	public static <T extends Activity> T lookUp(String user, int entry, String number) {
		Activity home = login(user, user + "123");
		click(home, entry);
		typeNumber(next(), number);
		return next();
	}

	/** The product screen of the number, looked up as the user demo. */
	public static <T extends Activity> T product(String number) {
		return lookUp("demo", R.id.rlNewProduct, number);
	}

	/** The row the list shows at the position. */
	public static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the view with the id in the list's row at the position. */
	public static void tapInRow(ListView list, int position, int id) {
		click(list.getAdapter().getView(position, null, list).findViewById(id));
	}

	/** A finger held on the view at (x, y) for the given time. */
	public static void press(View view, float x, float y, long millis) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A stroke across the signature pad, as a finger draws it. */
	public static void draw(View pad) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++)
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 20 + 15 * i, 20 + 9 * i, 0));
	}

	/** Types the name, signs on the signature screen and hands its result back to the acceptance screen. */
	public static void sign(Activity acceptance, String name) {
		type(acceptance, R.id.etName, name);
		click(acceptance, R.id.rlAddSignature);
		Intent request = nextIntent();
		Activity signature = open(request);
		draw(signature.findViewById(R.id.signature_pad));
		click(signature, R.id.rlDone);
		assertTrue(signature.isFinishing());
		shadowOf(acceptance).receiveResult(request, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
	}

	/** Signs as the name and submits; checks the upload's toast and returns the public menu's intent that follows. */
	public static Intent submit(Activity acceptance, String name) {
		sign(acceptance, name);
		ShadowToast.reset();
		click(acceptance, R.id.rlSubmit);
		assertEquals(acceptance.getString(R.string.upload_success), toast());
		Intent menu = nextIntent();
		assertEquals(PublicMenuActivity.class.getName(), menu.getComponent().getClassName());
		return menu;
	}

	/** Types the name and hands a small picture back to the acceptance screen, as its signature screen returns one. */
	public static void signWithPicture(Activity acceptance, String name) {
		type(acceptance, R.id.etName, name);
		click(acceptance, R.id.rlAddSignature);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(acceptance).receiveResult(nextIntent(), Activity.RESULT_OK,
				new Intent().putExtra("base64", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)));
	}

	/** Takes a photo of the given size with the photo app, which writes a JPEG to the file it is given; waits for its preview. */
	public static void capture(Activity screen, int width, int height) throws Exception {
		click(screen, R.id.imgTakePic);
		Intent capture = nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		try (OutputStream out = screen.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.RED);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ImageView preview = screen.findViewById(R.id.img);
		preview.setImageDrawable(null);
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
		waitUntil(() -> preview.getDrawable() != null);
	}

	/** Takes a photo and saves it with the comment. */
	public static void photo(Activity screen, String comment) throws Exception {
		capture(screen, 64, 48);
		type(screen, R.id.etComment, comment);
		click(screen, R.id.tvSave);
		assertEquals(screen.getString(R.string.pic_saved), ShadowToast.getTextOfLatestToast());
	}

	/** A small JPEG in Base64, as the app sends its pictures. */
	public static String jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** Asks the stand-in directly, as the logged-in user, and returns its answer. */
	public static String post(Context context, String endpoint, String... fields) throws Exception {
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("X-API-KEY", Util.readSharedPreference(context, "api_key")));
		form.add(new BasicNameValuePair("user_id", Util.readSharedPreference(context, "user_id")));
		for (int i = 0; i < fields.length; i += 2)
			form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		return Util.callAPI(Constant.URL + "api/userapi/" + endpoint, form);
	}

	/** The number of rows the app's database table holds. */
	public static long rows(String table) {
		return DatabaseUtils.queryNumEntries(new SQLiteHelper(RuntimeEnvironment.getApplication(),
				Constant.DATABASE.DatabaseName).openDatabase(), table);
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

	/** Waits until the background tasks the app has queued so far have run, and runs what they hand back to the screen. */
	public static void backgroundDone() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(15, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives the list's row at position shown (a picture the image loader holds) the row at other (a picture decoded
	 * in the background) and at once its own again, as scrolling does; true if it still shows its own picture
	 * once the decode is done.
	 */
	public static boolean keepsItsPicture(AdapterView<?> list, int shown, int other) throws InterruptedException {
		Adapter adapter = list.getAdapter();
		View row = adapter.getView(shown, list.getChildAt(shown - list.getFirstVisiblePosition()), list);
		ImageView img = row.findViewById(R.id.img);
		waitUntil(() -> img.getDrawable() != null);
		Bitmap own = ((BitmapDrawable) img.getDrawable()).getBitmap();
		adapter.getView(other, row, list);
		adapter.getView(shown, row, list);
		backgroundDone();
		return ((BitmapDrawable) img.getDrawable()).getBitmap() == own;
	}
}
