/*
 * An Android screen that downloads serial-number or delivery-note data for offline use, with the
 * mode set by the integer passed as "for" in the launching intent and kept in flag. onCreate reads
 * flag, init opens the SQLite database and watches the system auto-rotate setting, and
 * fetchFromDatabase fills the list from the table that matches flag. The add button opens a
 * dialog, and a non-empty number that is not already listed is sent to the REST service. On
 * success the response is written to a file whose name is stored in a table row, and damages,
 * damage pictures and transport damages go into their own tables. Screen orientation is locked
 * before each request and unlocked in both the success and failure callbacks.
 */
package com.melnemex.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnemex.R;
import com.melnemex.adapter.DownloadDNNumbersAdapter;
import com.melnemex.model.Damage;
import com.melnemex.model.DeliveryNote;
import com.melnemex.model.DownloadNumber;
import com.melnemex.model.Image;
import com.melnemex.model.SerialNumber;
import com.melnemex.model.TransportDamage;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DownloadDNNumbersActivity extends BaseActivity {

	@BindView(R.id.rlMain) RelativeLayout rlMain;
	@BindView(R.id.tvTitle) TextView tvTitle;
	@BindView(R.id.lvDeliveryNotes) ListView lvDeliveryNotes;
	@BindView(R.id.rlHelp) RelativeLayout rlHelp;

	private TransparentProgressDialog progressDialog;

	// 8: delivery note numbers, 7 (default): serial numbers, 12: serial numbers for a product repair
	private int flag = 7;
	/**
	 * In-memory copy of the rows currently listed; fetchFromDatabase rebuilds it, and
	 * checkIfNumberAlreadyExist scans it to reject duplicates.
	 */
	private ArrayList<DownloadNumber> downloadNumbers = new ArrayList<>();

	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_dnnumbers);

		Bundle bundle = getIntent().getExtras();
		// If extras exist but have no "for" key, getInt returns 0, so flag becomes 0 rather than
		// staying 7; fetchFromDatabase then uses the serial-number table through its else branch.
		if (bundle != null) flag = bundle.getInt("for");

		// init must run first because it opens db, which fetchFromDatabase queries.
		init();
		fetchFromDatabase();
	}

	@Override
	protected void onDestroy() {
		// Removes the observer registered in init, so later auto-rotate changes no longer call
		// setRequestedOrientation on this finished activity.
		getContentResolver().unregisterContentObserver(rotationObserver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
	}

	@OnClick(R.id.rlHelp) public void help(View v){
		Intent i = new Intent(DownloadDNNumbersActivity.this,HelpActivity.class);
		// Help opens with "for" 16, which is replaced by 15 when the screen is in delivery-note
		// mode (flag 8).
		i.putExtra("for",16);
		if(flag == 8) i.putExtra("for",15);
		startActivity(i);
		overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_bottom);
	}

	@OnClick(R.id.rlAdd) public void add(View v){
		showPaletteDialog();
	}

	/**
	 * Follows the system auto-rotate setting: a value of 1 allows sensor rotation, and any other
	 * value (0 when the setting is missing) forces portrait. It runs only when the setting
	 * changes, not at registration.
	 */
	private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			boolean accelerometer_rotation = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
			if (accelerometer_rotation) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	};

	private void init(){
		// The same dialog is passed to every list adapter created in fetchFromDatabase.
		progressDialog = new TransparentProgressDialog(this,R.drawable.progress,false);
		if(flag == 8) tvTitle.setText(getResources().getString(R.string.download_offline_delivery_note_number));
		// Help stays visible for every flag except 7.
		if(flag == 7) rlHelp.setVisibility(View.GONE);

		SQLiteHelper myDbHelper = new SQLiteHelper(getApplicationContext(), Constant.DATABASE.DatabaseName);
		myDbHelper.createDatabase();
		// The handle kept in db is shared by every insert and by fetchFromDatabase.
		db = myDbHelper.openDatabase();

		lvDeliveryNotes.setDivider(getResources().getDrawable(R.drawable.list_divider));
		lvDeliveryNotes.setDividerHeight(5);

		// The second argument is true, so changes to descendant URIs of the setting also notify
		// the observer.
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
	}

	private void showPaletteDialog(){
		View alertLayout = LayoutInflater.from(this).inflate(R.layout.dialog_palette_number, null);

		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(alertLayout);

		final EditText etPaletteNum = alertLayout.findViewById(R.id.etPaletteNum);
		TextView title = alertLayout.findViewById(R.id.tvTitle);
		TextView tvDeliveryNoteNumber = alertLayout.findViewById(R.id.tvDeliveryNoteNumber);

		title.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));
		etPaletteNum.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));

		// Delivery-note mode changes the title and hint and shows tvDeliveryNoteNumber; other
		// modes keep the layout defaults.
		if(flag == 8) {
			title.setText(getResources().getString(R.string.delivery_note_dialog));
			etPaletteNum.setHint(getResources().getString(R.string.delivery_note_number));

			tvDeliveryNoteNumber.setVisibility(View.VISIBLE);
		}

		alert.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Util.hideKeyboard(DownloadDNNumbersActivity.this);
						// Input is upper-cased before validation and sending, so "ab12" is checked
						// and sent as "AB12".
						String number = getText(etPaletteNum).toUpperCase();
						// isValidNumber shows its own toast on rejection; the dialog still closes,
						// because the positive button dismisses it.
						if(isValidNumber(number)) {
							if(Util.isOnline(getApplicationContext())){
								Util.lockScreenOrientation(DownloadDNNumbersActivity.this);
								if(flag == 8){
									// The "D-" prefix is added here, so input "123" is requested
									// and stored as "D-123".
									deliveryNote("D-" + number);
								}
								else {
									// Every flag other than 8 (7, 12 or a missing 0) takes the
									// serial-number request.
									serialnumberdatabase(number);
								}
							}
							else{
								toast(getResources().getString(R.string.network_error));
							}
						}
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						dialog.cancel();
					}
				});

		AlertDialog dialog = alert.create();
		dialog.show();
	}

	private void serialnumberdatabase(final String paletteNumber){
		if(progressDialog != null) progressDialog.show();
		// Concatenating with "" turns a null stored value into the text "null" instead of passing
		// null.
		String api_key = "" + read("api_key");
		String user_id = "" + read("user_id");

		String delivery_note_number = "";
		String pd_id 				= "";
		// Only repair mode (12) sends the stored delivery note number and pd_id; other modes send
		// empty strings.
		if(flag == 12){
			delivery_note_number = read("delivery_note_number");
			pd_id				 = read("pd_id");
		}

		RestClient.getCommonService().serialnumberdatabase(api_key, user_id, paletteNumber, delivery_note_number, pd_id, new retrofit.Callback<Response>() {
			@Override
			public void success(Response arg0, Response arg1) {
				if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
				try {
					JSONObject response = new JSONObject(Util.getString(arg1.getBody().in()));

					// optInt returns 0 when the key is absent, so a response without isError is
					// treated as success.
					int isError = response.optInt("isError");
					if(isError == 0){
						//write data to database
						saveSerialNumberData(paletteNumber, response.optString("ProductDetails"));

						Gson gson = new Gson();
						// optJSONObject returns null when ProductDetails is missing or not an
						// object; the resulting exception is caught by the outer catch, skipping
						// all damage saving.
						String productId = response.optJSONObject("ProductDetails").optString("pro_prod_id");
						// Save Damages to database
						try {
							ArrayList<Damage> damages = gson.fromJson(response.optJSONObject("ProductDetails").optJSONArray("Damages").toString(), new TypeToken<ArrayList<Damage>>(){}.getType());

							for(int i=0; i<damages.size(); i++){
								saveDamageToDatabase(productId, paletteNumber, damages.get(i));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						// Save TransportDamages to database
						try {
							ArrayList<TransportDamage> damages = gson.fromJson(response.optJSONObject("ProductDetails").optJSONArray("TransportDamages").toString(), new TypeToken<ArrayList<TransportDamage>>(){}.getType());

							for(int i=0; i<damages.size(); i++){
								// In serial-number mode, transport damages are stored with empty
								// delivery note and palette numbers.
								saveTransportDamageToDatabase("", damages.get(i) , "");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else{

						// The server message is used as the name of a string resource;
						// getIdentifier returns 0 for an unknown name, so no toast is shown.
						int resourceID = getResources().getIdentifier(response.optString("message"), "string",
								getPackageName());

						if(resourceID > 0){
							toast(getResources().getString(resourceID));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after success, an error response or a caught exception alike, so the
				// orientation lock from the dialog is always released here.
				Util.unlockScreenOrientation(DownloadDNNumbersActivity.this);
			}

			@Override
			public void failure(RetrofitError arg0) {
				if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
				Util.unlockScreenOrientation(DownloadDNNumbersActivity.this);
			}
		});
	}

	private void deliveryNote(final String paletteNumber){
		if(progressDialog != null) progressDialog.show();
		String api_key = "" + read("api_key");
		String user_id = "" + read("user_id");

		// Retrofit converts the body into the DeliveryNote list, and the raw body is also read
		// again below to get isError and message.
		RestClient.getCommonService().deliverynotesdatabase(api_key, user_id, paletteNumber, new retrofit.Callback<ArrayList<DeliveryNote>>() {
			@Override
			public void success(ArrayList<DeliveryNote> deliveryNotes, Response arg1) {
				if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
				try {
					JSONObject response = new JSONObject(Util.getString(arg1.getBody().in()));

					int isError = response.optInt("isError");
					if(isError == 0){
						Log.d("response: ", ">>"+response);
						//write data to database
						if(deliveryNotes.size() > 0){
							Gson gson = new Gson();

							// The whole list is serialized back to JSON and stored under the "D-"
							// number.
							saveDeliveryNoteNumberData(paletteNumber, gson.toJson(deliveryNotes));

							// Save Damages to database
							for(int i=0; i<deliveryNotes.size(); i++){

								ArrayList<SerialNumber> serialNumbers = deliveryNotes.get(i).getSerial_numbers();
								if(serialNumbers != null) {
									for(int k=0; k<serialNumbers.size(); k++){
										SerialNumber serialNumber = serialNumbers.get(k);
										String productID = serialNumber.getProProdId();

										ArrayList<Damage> damages = serialNumber.getDamages();

										if(damages != null) {
											for(int j=0; j<damages.size(); j++){
												saveDamageToDatabase(productID, paletteNumber, damages.get(j));
											}
										}
									}
								}
							}

							// Second pass: transport damages are saved per note, tagged with both
							// the requested number and the note's own palette number.
							for(int i=0; i<deliveryNotes.size(); i++){
								DeliveryNote deliveryNote = deliveryNotes.get(i);

								ArrayList<TransportDamage> transportDamages = deliveryNote.getTransportDamages();
								String deliveryNumber 		= deliveryNote.getPalettennummer();

								if(transportDamages != null) {
									for(int j=0; j<transportDamages.size(); j++){
										saveTransportDamageToDatabase(paletteNumber, transportDamages.get(j), deliveryNumber);
									}
								}
							}

						}
					}
					else{
						int resourceID = getResources().getIdentifier(response.optString("message"), "string",
								getPackageName());

						if(resourceID > 0){
							toast(getResources().getString(resourceID));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Util.unlockScreenOrientation(DownloadDNNumbersActivity.this);
			}

			@Override
			public void failure(RetrofitError arg0) {
				if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
				Util.unlockScreenOrientation(DownloadDNNumbersActivity.this);
			}
		});
	}

	/**
	 * The JSON goes into a file and only the returned file name goes into the RESPONSE column;
	 * fetchFromDatabase reads the file back by that name.
	 */
	private void saveSerialNumberData(String serialNumber, String response){
		// Write data to a file
		String modeName = "SerialNumber";
		String filename = Util.writeStringAsFile(this, response, modeName);

		ContentValues value = new ContentValues();
		value.put(Constant.DATABASE.SERIAL_NUM, serialNumber);
		value.put(Constant.DATABASE.RESPONSE, 	filename);

		db.insert(Constant.DATABASE.tblDownloadSerialNumbers, null, value);
		// Refreshing here makes the new number visible and lets the duplicate check see it on the
		// next add.
		fetchFromDatabase();
	}

	private void saveDeliveryNoteNumberData(String deliveryNoteNumber, String response){

		String modeName = "DeliveryNote";
		String filename = Util.writeStringAsFile(this, response, modeName);

		ContentValues value = new ContentValues();
		value.put(Constant.DATABASE.DNNumber, 	deliveryNoteNumber);
		value.put(Constant.DATABASE.RESPONSE, 	filename);

		db.insert(Constant.DATABASE.tblDownloadDeliveryNoteNumbers, null, value);

		fetchFromDatabase();
	}

	private void saveDamageToDatabase(String productId, String deliveryNote, Damage damage){
		ContentValues value = new ContentValues();
		value.put(Constant.DATABASE.DAMAGE_ID, Integer.valueOf(damage.getDamage_id()));
		value.put(Constant.DATABASE.DAMAGE_IMAGE_PATH, damage.getDamage_image_path());
		value.put(Constant.DATABASE.DNNumber, deliveryNote);
		value.put(Constant.DATABASE.PRODUCT_ID, productId);
		db.insert(Constant.DATABASE.tblDamages, null, value);

		Log.d("saveDamageToDatabase","row inserted, damageId:"+damage.getDamage_id());

		ArrayList<Image> damagePictures;

		// A null or empty picture list becomes an empty list, so the loop below saves nothing.
		if(damage.getDamage_picture() != null){
			if(damage.getDamage_picture().size() > 0){
				damagePictures = damage.getDamage_picture();
			}
			else damagePictures = new ArrayList<>();
		}
		else damagePictures = new ArrayList<>();

		for(int i=0; i<damagePictures.size(); i++){
			// Each picture row repeats the damage id, delivery note and product id, which link it
			// to the damage row inserted above.
			saveDamagePicToDatabase(productId, deliveryNote, damage.getDamage_id(), damagePictures.get(i));
		}
	}

	private void saveTransportDamageToDatabase(String deliveryNote, TransportDamage transportDamage, String palettenNummer){
		Gson gson = new Gson();

		ContentValues value = new ContentValues();
		value.put(Constant.DATABASE.CLAIM_PIC_ID, transportDamage.getClaim_pic_id());
		value.put(Constant.DATABASE.SERIAL_NUM, transportDamage.getSerial_number());
		value.put(Constant.DATABASE.PRODUCT_ID, transportDamage.getC_pd_id());
		value.put(Constant.DATABASE.DNNumber, deliveryNote);
		value.put(Constant.DATABASE.PALETTE_NUMBERS, palettenNummer);
		// Besides the key columns, the whole TransportDamage is kept as JSON in DATA.
		value.put(Constant.DATABASE.DATA, gson.toJson(transportDamage));

		db.insert(Constant.DATABASE.tblTransportDamages, null, value);

		Log.d("saveTDToDatabase","row inserted, damageId:"+transportDamage.getClaim_pic_id());
	}

	private void saveDamagePicToDatabase(String productId, String deliveryNote, int damageId, Image damagePicture){
		ContentValues value = new ContentValues();
		value.put(Constant.DATABASE.DAMAGE_PIC_ID, 		Integer.valueOf(damagePicture.getDamage_picture_id()));
		value.put(Constant.DATABASE.DAMAGE_PIC_PATH, 	damagePicture.getDamage_picture_path());
		value.put(Constant.DATABASE.DAMAGE_PIC_COMMENT, damagePicture.getDamage_picture_comment());
		value.put(Constant.DATABASE.DAMAGE_ID, 			damageId);
		value.put(Constant.DATABASE.DNNumber, 			deliveryNote);
		value.put(Constant.DATABASE.PRODUCT_ID, 		productId);

		db.insert(Constant.DATABASE.tblDamagePictures, null, value);

		Log.d("saveDamagePicToDatabase","row inserted, picId:"+damagePicture.getDamage_picture_id());
	}

	private void fetchFromDatabase(){

		// Clearing first keeps the list in step with the table; a new adapter is set each time,
		// even when no rows exist.
		downloadNumbers.clear();
		String selectQuery;
		// Only delivery-note mode reads the delivery-note table; every other flag reads the
		// serial-number table.
		if (flag == 8) {
			selectQuery = "select * from " + Constant.DATABASE.tblDownloadDeliveryNoteNumbers;
		} else selectQuery = "select * from " + Constant.DATABASE.tblDownloadSerialNumbers;

		Cursor c = db.rawQuery(selectQuery, null);
		if(c != null){
			if(c.getCount() > 0){
				c.moveToFirst();
				do{

					DownloadNumber downloadNumber = new DownloadNumber();
					downloadNumber.setPk(c.getInt(c.getColumnIndex(Constant.DATABASE.PK)));
					if (flag == 8) {
						downloadNumber.setNumber(c.getString(c.getColumnIndex(Constant.DATABASE.DNNumber)));
						// The submitted column is read only for delivery notes; serial-number rows
						// leave it unset.
						downloadNumber.setSubmitted(c.getString(c.getColumnIndex(Constant.DATABASE.SUBMITTED)));
					} else
						downloadNumber.setNumber(c.getString(c.getColumnIndex(Constant.DATABASE.SERIAL_NUM)));

					String filename = c.getString(c.getColumnIndex(Constant.DATABASE.RESPONSE));
					// RESPONSE holds a file name, so the stored JSON is loaded from that file for
					// each row.
					String jsonString = Util.readFileAsString(this, filename);

					Log.e("filename", "responseIS: "+jsonString);

					downloadNumber.setResponse(jsonString);
					downloadNumber.setType(flag);

					downloadNumbers.add(downloadNumber);
				}while(c.moveToNext());
			}
			c.close();
		}
		lvDeliveryNotes.setAdapter(new DownloadDNNumbersAdapter(this, downloadNumbers, progressDialog));
	}

	/**
	 * Emptiness is checked before duplicates; each failure shows a toast worded for delivery notes
	 * (flag 8) or serial numbers and returns false.
	 */
	private boolean isValidNumber(String sNum){

		if(isEmpty(sNum)){
			if(flag == 8) toast(getResources().getString(R.string.err_delivery_nr_not_valid));
			else toast(getResources().getString(R.string.enter_palette_num));
			return false;
		}
		else if(checkIfNumberAlreadyExist(sNum)){
			if(flag == 8) toast(getResources().getString(R.string.dnnum_exist));
			else toast(getResources().getString(R.string.serial_num_exist));
			return false;
		}
		else return true;
	}

	private boolean checkIfNumberAlreadyExist(String sNum){

		boolean isExist = false;
		for(int i=0; i<downloadNumbers.size(); i++){
			String number = downloadNumbers.get(i).getNumber();
			// delivery note numbers are stored with their "D-" prefix
			if(number.equals(sNum) || (flag == 8 && number.equals("D-" + sNum))){
				isExist = true;
				break;
			}
		}
		return isExist;
	}
}
