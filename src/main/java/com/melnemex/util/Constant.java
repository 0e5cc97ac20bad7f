/*
 * Gathers the app-wide fixed values: the server root, the photo folder, font and QR payload
 * strings, the ints a screen puts in its "from" extra, and in DATABASE the file, table and column
 * names SQLiteHelper builds its schema from.
 */
package com.melnemex.util;

import android.os.Environment;

public class Constant {

	/**
	 * Server root. It ends with "/": some callers append "api/...", the others "/api/...".
	 */
	public static final String URL = "http://localhost:8088/";

	/**
	 * Also the last folder of photoPath, so renaming it moves where photos go.
	 */
	public static final String AppName = "Melnemex";

	/**
	 * Folder for the photos the app takes, named after the app.
	 */
	public static final String photoPath = Environment.getExternalStorageDirectory().getPath() + "/" + AppName;

	public static final String fontPath = "fonts/OpenSans_Regular.ttf";

	/**
	 * Second word of a scanned QR code payload ("<number> <QRCODE_AUTH>").
	 */
	public static final String QRCODE_AUTH = "MelnemexQR";

	public static final String REORDER_AUTH_KEY = "MelnemexReorder";

	// Values of the "from" extra.
	public static final int fromSplash = 1;
	/**
	 * The six values are distinct; a receiver tells callers apart only by them, so a new caller
	 * needs an unused number.
	 */
	public static final int fromHome = 2;
	public static final int fromAddDamage = 3;
	public static final int fromEditDamage = 4;
	public static final int fromPinpointDamage = 5;
	public static final int fromDamageDetails = 6;

	/**
	 * Names of the local database, its tables and columns.
	 */
	public static class DATABASE {

		public static final String DatabaseName = "melnemex.db";

		/**
		 * The Offline tables hold requests waiting to be sent (URL, PARAMS); the Download tables
		 * hold the fetched RESPONSE per number.
		 */
		public static final String tblOfflineSerialNumbers = "tblOfflineSerialNumbers";
		public static final String tblOfflineDeliveryNotes = "tblOfflineDeliveryNotes";
		public static final String tblDownloadSerialNumbers = "tblDownloadSerialNumbers";
		public static final String tblDownloadDeliveryNoteNumbers = "tblDownloadDeliveryNoteNumbers";
		public static final String tblDamages = "tblDamages";
		public static final String tblDamagePictures = "tblDamagePictures";
		public static final String tblTransportDamages = "tblTransportDamages";

		public static final String PK = "PK";
		public static final String SERIAL_NUM = "SERIAL_NUM";
		public static final String DNNumber = "DNNumber";
		/**
		 * Inside DATABASE this hides Constant.URL, so a bare URL here means the column name, not
		 * the server root.
		 */
		public static final String URL = "URL";
		public static final String PARAMS = "PARAMS";
		public static final String RESPONSE = "RESPONSE";
		/**
		 * Declared INTEGER DEFAULT 0 in tblDownloadDeliveryNoteNumbers, so a row never marked
		 * reads 0.
		 */
		public static final String SUBMITTED = "SUBMITTED";
		public static final String DAMAGE_ID = "DAMAGE_ID";
		public static final String DAMAGE_IMAGE_PATH = "DAMAGE_IMAGE_PATH";
		public static final String PRODUCT_ID = "PRODUCT_ID";
		public static final String DAMAGE_PIC_ID = "DAMAGE_PIC_ID";
		public static final String DAMAGE_PIC_PATH = "DAMAGE_PIC_PATH";
		public static final String DAMAGE_PIC_COMMENT = "DAMAGE_PIC_COMMENT";
		public static final String CLAIM_PIC_ID = "CLAIM_PIC_ID";
		public static final String PALETTE_NUMBERS = "PALETTE_NUMBERS";
		public static final String DATA = "DATA";
	}
}
