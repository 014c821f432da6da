package obvarex.p2pipcam.utils;

import android.app.Activity;

import java.util.ArrayList;

// Keeps the screens that are to be closed together.
public class ManageActivity {

	private static ArrayList<Activity> ms_activities = new ArrayList<Activity>();

	public static void setOpenActivity(Activity activity) {
		ms_activities.add(activity);
	}

	public static void finishAllOpenActivity() {
		for (Activity activity : ms_activities) {
			activity.finish();
		}
		ms_activities.clear();
	}
}
