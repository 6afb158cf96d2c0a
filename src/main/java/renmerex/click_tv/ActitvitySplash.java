/*
 * Splash screen that reads the device's Android ID, the app version code and the saved login and
 * password, and copies each into both its own static fields and Login's. It then checks the
 * account on a background task that calls WebService.Connect with those four values. After a reply
 * it waits two seconds, then opens MainActivity when the first returned object has statut 1, or
 * Login otherwise, finishing the splash in both cases.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActitvitySplash extends Activity {

	/**
	 * Static so the background task reads the same credentials; each is filled from the
	 * preferences file, or gets an empty string when no value is stored.
	 */
	public static String login ;
	public static String password ;
	public static String device_id = "";
	public static int verCode = 0;

	SharedPreferences preferences;
	SharedPreferences.Editor editor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actitvity_splash);
		// Private preferences file that holds the "login" and "password" keys read below.
		preferences = getSharedPreferences("CLICKTV", MODE_PRIVATE);
		device_id = Login.device_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		verCode = Login.verCode = pInfo.versionCode;

		login = Login.login = preferences.getString("login", "") ;
		password = Login.password = preferences.getString("password","") ;

		// The thread pool executor lets this check run without queuing behind other AsyncTasks on
		// the default serial executor.
		new LogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
	private class LogTask extends AsyncTask<Void, Integer, Void> {

		JSONObject User = null;

		Boolean NewMess = false;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();


		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			try {
				// Any statut other than 1 opens Login; a reply without a statut key throws
				// JSONException, which is only logged, so neither screen is started.
				if (User != null && User.getInt("statut")==1) {							
					Intent intent = new Intent(ActitvitySplash.this, MainActivity.class);
					finish();
					startActivity(intent);
				} else {
					Intent intent = new Intent(ActitvitySplash.this, Login.class);
					finish();
					startActivity(intent);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			// cree objet de connexion au web service
			WebService WS = new WebService();
			JSONArray data = WS.Connect(login,password,device_id, verCode);
			if (data != null) {
				try {
					User = data.getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// The pause comes only after a reply, so a server that answers keeps the
					// splash on screen at least two seconds.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			// Navigation goes through publishProgress so it runs on the UI thread. Without a reply
			// User stays null and Login opens.
			publishProgress(0);

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
		}
	}

}
