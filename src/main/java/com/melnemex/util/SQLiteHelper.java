/*
 * Opens the app's one SQLite file and builds its seven tables when the file is new. openDatabase
 * hands out a single static connection under a lock on the class, so every instance for the same
 * file returns that same object, and createDatabase only triggers it. onUpgrade is empty, so at
 * version 1 an existing file keeps the schema it was made with.
 */
package com.melnemex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnemex.util.Constant.DATABASE;

/**
 * The local database: the offline request queues, the downloaded numbers and the damages kept
 * for offline work. All helpers share one open connection, which callers never close.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Raising it makes SQLiteOpenHelper call onUpgrade on existing files, which here changes
	 * nothing.
	 */
	private static final int DATABASE_VERSION = 1;

	private static SQLiteDatabase database;

	/**
	 * Compared with the shared connection's path, so a helper never returns a connection to a
	 * different file.
	 */
	private final String path;

	public SQLiteHelper(Context context, String databaseName) {
		super(context.getApplicationContext(), databaseName, null, DATABASE_VERSION);
		path = context.getApplicationContext().getDatabasePath(databaseName).getPath();
	}

	/**
	 * Makes sure the database file and its tables exist.
	 */
	public void createDatabase() {
		openDatabase();
	}

	public SQLiteDatabase openDatabase() {
		synchronized (SQLiteHelper.class) {
			// Open on the same path, the shared connection is returned as is; after a close, or
			// from a helper for another file, a new one replaces it for every caller.
			if (database == null || !database.isOpen() || !database.getPath().equals(path))
				database = getWritableDatabase();
			return database;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keys grow with each insert and are not reused after a delete.
		db.execSQL("CREATE TABLE " + DATABASE.tblOfflineSerialNumbers + " ("
				+ DATABASE.PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DATABASE.SERIAL_NUM + " TEXT, "
				+ DATABASE.URL + " TEXT, "
				+ DATABASE.PARAMS + " TEXT)");
		db.execSQL("CREATE TABLE " + DATABASE.tblOfflineDeliveryNotes + " ("
				+ DATABASE.PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DATABASE.DNNumber + " TEXT, "
				+ DATABASE.URL + " TEXT, "
				+ DATABASE.PARAMS + " TEXT)");
		db.execSQL("CREATE TABLE " + DATABASE.tblDownloadSerialNumbers + " ("
				+ DATABASE.PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DATABASE.SERIAL_NUM + " TEXT, "
				+ DATABASE.RESPONSE + " TEXT)");
		db.execSQL("CREATE TABLE " + DATABASE.tblDownloadDeliveryNoteNumbers + " ("
				+ DATABASE.PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DATABASE.DNNumber + " TEXT, "
				+ DATABASE.RESPONSE + " TEXT, "
				+ DATABASE.SUBMITTED + " INTEGER DEFAULT 0)");
		// No primary key here; tblDamagePictures repeats DAMAGE_ID, DNNumber and PRODUCT_ID, and
		// the schema allows duplicate rows.
		db.execSQL("CREATE TABLE " + DATABASE.tblDamages + " ("
				+ DATABASE.DAMAGE_ID + " INTEGER, "
				+ DATABASE.DAMAGE_IMAGE_PATH + " TEXT, "
				+ DATABASE.PRODUCT_ID + " TEXT, "
				+ DATABASE.DNNumber + " TEXT)");
		db.execSQL("CREATE TABLE " + DATABASE.tblDamagePictures + " ("
				+ DATABASE.DAMAGE_PIC_ID + " INTEGER, "
				+ DATABASE.DAMAGE_PIC_PATH + " TEXT, "
				+ DATABASE.DAMAGE_PIC_COMMENT + " TEXT, "
				+ DATABASE.DAMAGE_ID + " INTEGER, "
				+ DATABASE.DNNumber + " TEXT, "
				+ DATABASE.PRODUCT_ID + " TEXT)");
		db.execSQL("CREATE TABLE " + DATABASE.tblTransportDamages + " ("
				+ DATABASE.CLAIM_PIC_ID + " INTEGER, "
				+ DATABASE.SERIAL_NUM + " TEXT, "
				+ DATABASE.PRODUCT_ID + " TEXT, "
				+ DATABASE.DNNumber + " TEXT, "
				+ DATABASE.PALETTE_NUMBERS + " TEXT, "
				+ DATABASE.DATA + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
