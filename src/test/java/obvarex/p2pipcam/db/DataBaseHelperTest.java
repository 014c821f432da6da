/*
 * Checks DataBaseHelper's camera table and alarm log. A saved camera row is read back column by
 * column, the way the camera list reads it, and reflects each later update. The alarm log query
 * returns the newer of two entries first.
 */
package obvarex.p2pipcam.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {
	/** The row as IpcamClientActivity.initCameraList reads it back. */
	static String row(DataBaseHelper db) {
		// Reads only the first row and skips columns 10 and 11; a null text column prints as
		// "null".
		Cursor c = db.fetchAllCameras();
		c.moveToNext();
		String s = c.getLong(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " "
				+ c.getString(4) + " " + c.getInt(5) + " " + c.getInt(6) + " " + c.getString(7) + " " + c.getString(8)
				+ " " + c.getInt(9) + " " + c.getInt(12) + " " + c.getInt(13) + " " + c.getString(14);
		c.close();
		return s;
	}

	@Test
	public void cameraRowReadsBackAsSavedAndUpdated() {
		DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		long id = db.createCamera("Door", "WVCA-001001-AAAAA", "admin", "123456", 0, 1, "0", 1, 0xFF, 0, "1");
		// Column 8 was not given to createCamera and reads back as null.
		assertEquals(id + " Door WVCA-001001-AAAAA admin 123456 0 1 0 null 1 255 0 1", row(db));

		// The DID itself changes here, so every later update and query uses the new DID.
		db.updateCamera("WVCA-001001-AAAAA", "Gate", "WVNV-002001-DDDDD", "admin", "123456");
		db.updateCameraUser("WVNV-002001-DDDDD", "tom", "tompass1");
		db.updateNVRCamera("WVNV-002001-DDDDD", 1, 4);
		db.updateVideoReso("WVNV-002001-DDDDD", 4);
		assertEquals(id + " Gate WVNV-002001-DDDDD tom tompass1 1 4 0 null 1 4 0 1", row(db));

		db.insertAlarmLogToDB("WVNV-002001-DDDDD", "motion", "2024-01-01 10:00:00");
		db.insertAlarmLogToDB("WVNV-002001-DDDDD", "sound", "2024-01-01 10:05:00");
		// The entry inserted later, "sound", is the first row that queryAlarmLog returns.
		Cursor log = db.queryAlarmLog("WVNV-002001-DDDDD");
		log.moveToNext();
		assertEquals("sound", log.getString(log.getColumnIndex("content")));
		log.close();
	}
}
