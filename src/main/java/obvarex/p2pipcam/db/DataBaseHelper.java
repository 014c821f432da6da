/*
 * Wraps one SQLite file with three tables: cameras, the alarm log and the first pictures, each row
 * with an autoincrement id. Callers get the helper from getInstance, then use the query methods,
 * which return open Cursors the caller must close, or the write methods. Inserts return the new
 * row id; updates and the delete return whether any row changed. Camera updates and the delete
 * match on the did column, so a DID stored twice changes every such row.
 */
package obvarex.p2pipcam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's database: the cameras, the alarm log and the first picture of each camera. */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "p2pipcam.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_CAMERA = "camera";
	private static final String TABLE_ALARM_LOG = "alarmlog";
	private static final String TABLE_FIRSTPIC = "firstpic";
	/**
	 * Shared helper; it holds only the application context, so an Activity passed to getInstance
	 * is not kept.
	 */
	private static DataBaseHelper ms_instance = null;
	private final Context m_context;

	public static synchronized DataBaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The application context is normally the same object for the whole process, so this
		// usually reuses the instance. A different one makes a new helper over the same file.
		if (ms_instance == null || ms_instance.m_context != app)
			ms_instance = new DataBaseHelper(app);
		return ms_instance;
	}

	private DataBaseHelper(Context context) {
		// No cursor factory. With version 1, onCreate runs only when the file does not exist, and
		// onUpgrade runs only if DB_VERSION is raised.
		super(context, DB_NAME, null, DB_VERSION);
		m_context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// the column order is the one fetchAllCameras' readers use
		db.execSQL("CREATE TABLE " + TABLE_CAMERA + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, did TEXT,"
				+ " user TEXT, pwd TEXT, type INTEGER, channel INTEGER, push_func TEXT, push_sel TEXT, brand INTEGER,"
				+ " reso_last_ch INTEGER, reso_last INTEGER, video_reso INTEGER, test INTEGER, alarm_flag TEXT)");
		// Alarm and first-picture rows link to a camera only by the did text, with no foreign key,
		// so deleteCamera leaves them in place.
		db.execSQL("CREATE TABLE " + TABLE_ALARM_LOG
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, content TEXT, time TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_FIRSTPIC + " (id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, filepath TEXT)");
	}

	/**
	 * Empty, so raising DB_VERSION changes no table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Columns: 0 id, 1 name, 2 did, 3 user, 4 pwd, 5 type, 6 channel, 7 push function, 8 push selected,
	 *  9 brand, 10-11 last resolution (channel, resolution), 12 resolution, 13 test, 14 alarm flag. */
	public Cursor fetchAllCameras() {
		// All columns and all rows, oldest first by id; the caller closes the cursor.
		return getReadableDatabase().query(TABLE_CAMERA, null, null, null, null, null, "id");
	}

	/**
	 * Leaves push_sel, reso_last_ch and reso_last NULL. Returns the new row id, or -1 when the
	 * insert fails, as SQLiteDatabase.insert does.
	 */
	public long createCamera(String name, String did, String user, String pwd, int type, int channel,
			String pushFunc, int brand, int videoReso, int test, String alarmFlag) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("did", did);
		values.put("user", user);
		values.put("pwd", pwd);
		values.put("type", type);
		values.put("channel", channel);
		values.put("push_func", pushFunc);
		values.put("brand", brand);
		values.put("video_reso", videoReso);
		values.put("test", test);
		values.put("alarm_flag", alarmFlag);
		return getWritableDatabase().insert(TABLE_CAMERA, null, values);
	}

	private boolean update(String did, ContentValues values) {
		// true when at least one row matched did, and every matching row is updated. A did with no
		// row returns false and writes nothing.
		return getWritableDatabase().update(TABLE_CAMERA, values, "did=?", new String[] { did }) > 0;
	}

	/**
	 * Can rename the DID: the row is found by oldDid and given the new did in the same update, so
	 * later calls must use the new DID.
	 */
	public boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("did", did);
		values.put("user", user);
		values.put("pwd", pwd);
		return update(oldDid, values);
	}

	public boolean updateCameraUser(String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put("user", user);
		values.put("pwd", pwd);
		return update(did, values);
	}

	public boolean updateNVRCamera(String did, int type, int channel) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("channel", channel);
		return update(did, values);
	}

	public boolean updateVideoReso(String did, int videoReso) {
		ContentValues values = new ContentValues();
		values.put("video_reso", videoReso);
		return update(did, values);
	}

	public boolean updateVideoResoLast(String did, int channel, int videoReso) {
		ContentValues values = new ContentValues();
		values.put("reso_last_ch", channel);
		values.put("reso_last", videoReso);
		return update(did, values);
	}

	public boolean deleteCamera(String did) {
		// Deletes every row with that DID; true if any row was removed.
		return getWritableDatabase().delete(TABLE_CAMERA, "did=?", new String[] { did }) > 0;
	}

	public long insertAlarmLogToDB(String did, String content, String time) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("content", content);
		values.put("time", time);
		return getWritableDatabase().insert(TABLE_ALARM_LOG, null, values);
	}

	/** The camera's alarm log, newest first: columns id, did, content, time. */
	public Cursor queryAlarmLog(String did) {
		// Newest first by descending id, which follows insert order, not the time text.
		return getReadableDatabase().query(TABLE_ALARM_LOG, null, "did=?", new String[] { did }, null, null,
				"id DESC");
	}

	/** Column filepath. */
	public Cursor queryFirstpic(String did) {
		return getReadableDatabase().query(TABLE_FIRSTPIC, null, "did=?", new String[] { did }, null, null, null);
	}

	/**
	 * Always inserts, never replaces, so each call adds one more row for the DID. queryFirstpic
	 * gives no order for such rows.
	 */
	public long addFirstpic(String did, String filepath) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("filepath", filepath);
		return getWritableDatabase().insert(TABLE_FIRSTPIC, null, values);
	}
}
