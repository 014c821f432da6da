/*
 * Splash screen that runs once at launch, only when it is the root of its task. It fills the
 * shared calendar weekday-name array with localized strings and checks Google Play services. Only
 * when those services are available does it read the Firebase token into the camera SDK's static
 * field. It then starts a background task that initializes the camera API with the package name.
 * When that task finishes, it opens MainActivity on the UI thread and closes this screen, with the
 * back key swallowed until then.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import obvarex.p2pipcam.calendar.DayStyle;

import wansview.p2pwificam.client.R;

public class StartActivity extends Activity {
    public ProgressBar mProgressdDialog = null;
    public TextView startSoftWare = null;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent_login = new Intent(StartActivity.this,
                    MainActivity.class);
            startActivity(intent_login);
            finish();
        }
    };
    public Dialog errorDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If this activity is not the root of its task, the app is already running beneath it, so
        // this copy closes without repeating initialization.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start);

        for (String str_day : DayStyle.vecStrWeekDayNames) {
        }

        // Indexes 0 to 6 run Sunday to Saturday, so the calendar's week starts on Sunday; these
        // writes replace the static array for every user of DayStyle.
        DayStyle.vecStrWeekDayNames[0] = getResources().getString(
                R.string.sunday);
        DayStyle.vecStrWeekDayNames[1] = getResources().getString(
                R.string.monday);
        DayStyle.vecStrWeekDayNames[2] = getResources().getString(
                R.string.tuesday);
        DayStyle.vecStrWeekDayNames[3] = getResources().getString(
                R.string.wednesday);
        DayStyle.vecStrWeekDayNames[4] = getResources().getString(
                R.string.thursday);
        DayStyle.vecStrWeekDayNames[5] = getResources().getString(
                R.string.friday);
        DayStyle.vecStrWeekDayNames[6] = getResources().getString(
                R.string.saturday);

        // The token is read only on SUCCESS; otherwise CamObj.GCMTOKEN keeps its previous value
        // and checkPlayService may already have shown the error dialog.
        if (checkPlayService() == ConnectionResult.SUCCESS) {
            FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
            CamObj.GCMTOKEN = firebaseInstanceId.getToken();
            System.out.println("GCMToken=" + CamObj.GCMTOKEN);
            // A null token means Firebase has not produced one yet; the user sees a long toast,
            // but startup still continues.
            if (CamObj.GCMTOKEN == null) {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.start_token_isnull),
                        Toast.LENGTH_LONG).show();
            }
        }

        // Navigation to MainActivity happens in the task's onPostExecute, not here.
        new ConnectServerAsyn().execute();
    }

    /**
     * Returns the raw ConnectionResult code; for user-resolvable errors it also shows Google's
     * dialog with request code 1 and keeps it in errorDialog so onDestroy can dismiss it, skipping
     * the show while the activity is finishing.
     */
    public int checkPlayService() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api
                .isGooglePlayServicesAvailable(getApplicationContext());

        if (GooglePlayServicesUtil.isUserRecoverableError(code)) {
            errorDialog = GooglePlayServicesUtil.getErrorDialog(code, this,
                    1);
            if ((!isFinishing()) && (errorDialog != null))
                errorDialog.show();
        }
        return code;
    }

    /**
     * Back is consumed so the user cannot leave during initialization; every other key gets
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Dismissing the Play services dialog before destruction keeps its window from outliving the
     * activity.
     */
    protected void onDestroy() {
        if (errorDialog != null)
            errorDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Initialization runs on a worker thread and the hand-off runs on the UI thread afterward, so
     * MainActivity starts only after CamObj.initAPI has returned.
     */
    public class ConnectServerAsyn extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            CamObj.initAPI(getPackageName());
            try {
                // A 100 ms pause follows init; an interrupt is only logged, and the task still
                // completes and navigates.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (mProgressdDialog != null) {
                // Only the cached reference is cleared; the bar itself is never shown or hidden by
                // this code.
                mProgressdDialog = null;
            }
            Intent intent_login = new Intent(StartActivity.this,
                    MainActivity.class);
            startActivity(intent_login);
            finish();

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (mProgressdDialog == null) {
                // Looks up the layout's bar2 once; its visibility is whatever the layout declares.
                mProgressdDialog = (ProgressBar) findViewById(R.id.bar2);
            }
            super.onPreExecute();
        }

        protected void onProgressUpdate(Void... progress) {
            if (isCancelled()) {
                return;
            }
        }

    }

}
