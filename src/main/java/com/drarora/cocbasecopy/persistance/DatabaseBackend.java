/*
 * Keeps one shared SQLite helper that stores base layouts in a single table. Lookups, updates and
 * deletes match on the uid column rather than the autoincrement _id. Callers get the helper from
 * getInstance. Reads build each BaseLayout with BaseLayout.fromCursor, and writes use the
 * ContentValues that BaseLayout supplies. A raised DATABASE_VERSION makes onUpgrade drop and
 * recreate the table, so stored layouts are lost. closeConnecion closes the shared helper and
 * clears it, so the next getInstance call opens a new one.
 */
package com.drarora.cocbasecopy.persistance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.TableColumns.BaseLayoutColumns;

import java.util.ArrayList;

public class DatabaseBackend extends SQLiteOpenHelper {

	private static String TAG = DatabaseBackend.class.getSimpleName();
	
	public static final String TABLE_BASE_LAYOUT = "base_layout";
	
	/**
	 * category and level are NOT NULL, so an insert whose values lack them fails, and
	 * SQLiteDatabase.insert then returns -1 instead of throwing. uid has no unique constraint, so
	 * only the existence check in safeInsertBaseLayout keeps a uid from appearing twice.
	 */
	private static final String CREATE_TABLE_BASE_LAYOUT_STATEMENT = "CREATE TABLE "+TABLE_BASE_LAYOUT+" ( "
			+BaseLayoutColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
			+BaseLayoutColumns.UID+" INTEGER, "
			+BaseLayoutColumns.IMAGE_URL+" TEXT, "
			+BaseLayoutColumns.THUMB_URL+" TEXT, "
			+BaseLayoutColumns.TIMESTAMP+" NUMBER, "
			+BaseLayoutColumns.CATEGORY+" TEXT NOT NULL, "
			+BaseLayoutColumns.LEVEL+" INTEGER NOT NULL, "
			+BaseLayoutColumns.HALL_TYPE+" TEXT, "
			+BaseLayoutColumns.FAVOURITE+" INTEGER );";
	
	public static final String DATABASE_PATH = "/data/com.drarora.cocbasecopy/databases/", DATABASE_NAME = "basecopy.db";
	/**
	 * Any change here calls onUpgrade on existing installs, which wipes the table.
	 */
	private static final int DATABASE_VERSION = 5;
	
	private Context mContext;
	/**
	 * Read and written only inside the synchronized static methods, so two threads cannot each
	 * create a helper.
	 */
	private static DatabaseBackend instance;
	
	private DatabaseBackend(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	/**
	 * Created lazily on the first call, and the context from that first call is the one kept;
	 * contexts passed later are ignored until closeConnecion clears the instance.
	 */
	public static synchronized DatabaseBackend getInstance(Context context) {
		if(instance==null) {
			instance = new DatabaseBackend(context);
		}
		return instance;
	}
	
	/**
	 * Acts on the static instance, not on this object, and nulling it lets getInstance build a
	 * fresh helper next time.
	 */
	public synchronized void closeConnecion() {
		if(instance!=null) {
			instance.close();
			instance=null;
		}
	}
	
	public void deleteAllLayouts() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_BASE_LAYOUT, null, null);
	}
	
	/**
	 * The layout's getId() value is matched against uid, so every row with that uid is removed,
	 * duplicates included.
	 */
	public void deleteBaseLayoutById(BaseLayout layout) {
		String[] whereArgs = {Integer.toString(layout.getId())};
		getWritableDatabase().delete(TABLE_BASE_LAYOUT, BaseLayoutColumns.UID+"=?", whereArgs);
	}
	
	public ArrayList<BaseLayout> getAllBaseLayouts() {
		ArrayList<BaseLayout> layouts = new ArrayList<BaseLayout>();
		// Sorted by timestamp descending, so the newest layout comes first; an empty table gives
		// an empty list.
		Cursor cursor = getReadableDatabase().rawQuery("select * from "+TABLE_BASE_LAYOUT+" order by "+BaseLayoutColumns.TIMESTAMP+" desc", null);
		while(cursor.moveToNext()) {
			layouts.add(BaseLayout.fromCursor(cursor));
		}
		cursor.close();
		return layouts;
	}
	
	public BaseLayout getBaseLayoutByUid(int uid) {
		BaseLayout layout = null;
		SQLiteDatabase db = getReadableDatabase();
		String rawQuery = "select * from "+TABLE_BASE_LAYOUT+" where "+BaseLayoutColumns.UID+" = ?";
		String[] selectionArgs = {Integer.toString(uid)};
		Cursor cursor = db.rawQuery(rawQuery, selectionArgs);
		// If several rows share the uid, the last one read wins; no match leaves layout null.
		while(cursor.moveToNext()) {
			layout = BaseLayout.fromCursor(cursor);
		}
		cursor.close();
		return layout;
	}
	
	/**
	 * The caller supplies the whole SQL, so the result rows must carry the columns that
	 * BaseLayout.fromCursor reads.
	 */
	public ArrayList<BaseLayout> getBaseLayouts(String rawQuery, String[] selectionArgs) {
		ArrayList<BaseLayout> layouts = new ArrayList<BaseLayout>();
		Cursor cursor = getReadableDatabase().rawQuery(rawQuery, selectionArgs);
		while(cursor.moveToNext()) {
			layouts.add(BaseLayout.fromCursor(cursor));
		}
		cursor.close();
		return layouts;
	}
	
	public ArrayList<BaseLayout> getBaseLayoutsByCategory(String category) {
		ArrayList<BaseLayout> layouts = new ArrayList<BaseLayout>();
		String rawQuery = "select * from "+TABLE_BASE_LAYOUT+" where "+BaseLayoutColumns.CATEGORY+" = ? order by "+BaseLayoutColumns.TIMESTAMP+" desc";
		String[] selectionArgs = {category};
		Cursor cursor = getReadableDatabase().rawQuery(rawQuery, selectionArgs);
		while(cursor.moveToNext()) {
			layouts.add(BaseLayout.fromCursor(cursor));
		}
		cursor.close();
		return layouts;
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}
	
	public void insertBaseLayout(BaseLayout layout) {
		Log.d(TAG, "insertBaseLayout: layout inserted in db: "+layout.getId());
		getWritableDatabase().insert(TABLE_BASE_LAYOUT, null, layout.getContentValues());
	}

	public boolean isAvailable(BaseLayout checkLayout) {
		String rawQuery = "select * from "+TABLE_BASE_LAYOUT+" where "+BaseLayoutColumns.UID+" = ?";
		String[] args = {Integer.toString(checkLayout.getId())};
		Cursor cursor = getReadableDatabase().rawQuery(rawQuery, args);
		// Only the first row matters: true as soon as any row has the layout's uid.
		if(cursor!=null && cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	public boolean isAvailable(String hallType, int level) {
		// Checks whether any stored layout has this hall type and level pair; level is bound as
		// text, which SQLite compares against the INTEGER column by type affinity.
		String rawQuery = "select * from "+TABLE_BASE_LAYOUT+" where "+BaseLayoutColumns.HALL_TYPE+" = ? and "+BaseLayoutColumns.LEVEL+" = ?";
		String[] args = {hallType, Integer.toString(level)};
		Cursor cursor = getReadableDatabase().rawQuery(rawQuery, args);
		if(cursor!=null && cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(TAG, "onCreate : called");
		db.execSQL(CREATE_TABLE_BASE_LAYOUT_STATEMENT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "onUpgrade : oldVersion:"+oldVersion+" newVersion:"+newVersion);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_BASE_LAYOUT);
		onCreate(db);
	}
	
	/**
	 * Acts as an upsert keyed on uid. An existing row gets every column except favourite, so a
	 * favourite the user set survives a refresh; a new row gets the full values. Synchronized on
	 * this helper so two callers cannot both miss the row and insert it twice.
	 */
	public synchronized void safeInsertBaseLayout(BaseLayout layout) {
		SQLiteDatabase db = getWritableDatabase();
		String rawQuery = "select * from "+TABLE_BASE_LAYOUT+" where "+BaseLayoutColumns.UID+" = ?";
		String[] selectionArgs = {Integer.toString(layout.getId())};
		ContentValues values;
		Cursor cursor = db.rawQuery(rawQuery, selectionArgs);
		if(cursor!=null) {
			Log.d(TAG, "safeInsertBaseLayout: cursor : NOT NULL");
			if(cursor.moveToNext()) {
				// ALREADY EXISTS
				cursor.close();
				Log.d(TAG, "safeInsertBaseLayout: layout : ALREADY EXISTS");
				db.update(TABLE_BASE_LAYOUT, layout.getContentValuesButFavourite(), BaseLayoutColumns.UID+"=?", selectionArgs);
				return;
			} else {
				// DOES NOT EXISTS
				cursor.close();
				Log.d(TAG, "safeInsertBaseLayout: layout : INSERTED");
				values = layout.getContentValues();
			}
		} else {
			Log.e(TAG, "safeInsertBaseLayout: cursor : NULL");
			
			values = layout.getContentValues();
		}
		db.insert(TABLE_BASE_LAYOUT, null, values);
	}

	public void updateBaseLayout(BaseLayout selectedBaseLayout) {
		SQLiteDatabase db = getWritableDatabase();
		String[] whereArgs = {Integer.toString(selectedBaseLayout.getId())};
		// Unlike safeInsertBaseLayout, this also overwrites favourite with the layout's current
		// value.
		db.update(TABLE_BASE_LAYOUT, selectedBaseLayout.getContentValues(), BaseLayoutColumns.UID+"=?", whereArgs);
	}
}
