/*
 * Builds the main tabbed screen and then polls the account every thirty seconds. onCreate reads
 * the saved credentials and always adds the country list. It adds film, series and replay tabs
 * only when the account flags allow them, then ends with the radio and account tabs. A
 * java.util.Timer then runs GetMessages and SendConnexion, in that order, on its own thread.
 * GetMessages can cancel that timer and close the screen through a dialog when the account is
 * expired or blocked, and opens the Message screen when a message is waiting.
 */
package renmerex.click_tv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private FragmentTabHost mTabHost;
    /**
     * Filled from preferences in onCreate and empty when nothing was saved. The polling code reads
     * Login's fields of the same names, not these.
     */
    public static String login;
    public static String password;
    public static String device_id;
    public static int verCode;
    private Timer myTimerConnect;
    /**
     * Created at the end of onCreate. It is canceled by onDestroy or by GetMessages when the
     * account is expired or blocked.
     */
    private Timer myTimerMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);

        preferences = getSharedPreferences("CLICKTV", MODE_PRIVATE);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);

        login = preferences.getString("login", "");
        password = preferences.getString("password", "");
        device_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The country tab gets REPLAY "0". The Replay tab below reuses ListPays with "1", so this
        // argument is what tells the two tabs apart.
        Bundle args = new Bundle();
        args.putString("REPLAY", "0");
        mTabHost.addTab(mTabHost.newTabSpec("Pays").setIndicator("Pays",
                        getResources().getDrawable(R.drawable.tvbis)),
                ListPays.class, args);
        // With a null result, only Pays, Web Radio and Mon Compte are added. A JSONException skips
        // the remaining optional tabs but not the last two, which sit outside the try.
        JSONArray Compte = new WebService().GetCompte();
        if(Compte!=null){
            JSONObject ObjCompte = null;
            try {
                ObjCompte = Compte.getJSONObject(0);

                // Flags are compared as strings, so only the exact text "1" enables a tab. Tab
                // order follows the order of these checks.
                if(ObjCompte.getString("TOUTFILM").equals("1"))
                    mTabHost.addTab(mTabHost.newTabSpec("Films").setIndicator("Films",
                                    getResources().getDrawable(R.drawable.movie)),
                            ListLangues.class, null);

                if(ObjCompte.getString("SERIE").equals("1"))
                    mTabHost.addTab(mTabHost.newTabSpec("Séries").setIndicator("Séries",
                                    getResources().getDrawable(R.drawable.movie)),
                            ListSeries.class, null);

                if(ObjCompte.getString("REPLAY").equals("1")){
                    Bundle args1 = new Bundle();
                    args1.putString("REPLAY", "1");
                    mTabHost.addTab(mTabHost.newTabSpec("Replay").setIndicator("Replay",
                                    getResources().getDrawable(R.drawable.replay)),
                            ListPays.class, args1);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mTabHost.addTab(mTabHost.newTabSpec("Web Radio").setIndicator("Web Radio",
                        getResources().getDrawable(R.drawable.radiotab)),
                ListCategoriesWebRadios.class, null);

        mTabHost.addTab(mTabHost.newTabSpec("Mon Compte").setIndicator("Mon Compte",
                        getResources().getDrawable(R.drawable.tabuser)),
                MonCompte.class, null);

        // Delay 0 and period 30000 ms mean the first check runs at once and then every 30 seconds,
        // on the Timer's thread rather than the UI thread.
        myTimerMessage = new Timer();
        myTimerMessage.schedule(new myTimerTask_Message(), 0, 30000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watch runs while the tabs screen lives, also under the screens it opens.
        myTimerMessage.cancel();
    }

    class myTimerTask_Message extends TimerTask {

        @Override
        public void run() {
            // A JSONException from GetMessages skips SendConnexion for that tick; the next tick
            // still runs.
            try {
                GetMessages();
                SendConnexion();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Its body is empty, so the runOnUiThread posts at the end of both polling methods change
     * nothing on screen.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
        }
    };

    private void SendConnexion() throws JSONException {
        WebService ws = new WebService();

        // Sends the loginconnect and passconnect preferences, which are empty if unset, along with
        // the device id and version held in Login's static fields.
        ws.SendConnect(preferences.getString("loginconnect", ""), preferences.getString("passconnect", ""), Login.device_id, Login.verCode);

        runOnUiThread(Timer_Tick);
    }

    private void GetMessages() throws JSONException {
        WebService ws = new WebService();
        final JSONArray Compte = ws.GetCompte();
        if(Compte!=null){
            JSONObject ObjCompte = null;
            try {
                ObjCompte = Compte.getJSONObject(0);
                // The value is discarded, but a missing ID throws JSONException, which skips both
                // the expiry and the blocked checks.
                ObjCompte.getString("ID");
                // Parses to midnight at the start of that day in the device time zone, so the
                // account counts as expired from the first moment of the limit day. Text in
                // another format throws ParseException and skips the blocked check too.
                Date compte = new SimpleDateFormat("yyyy-MM-dd").parse(ObjCompte.getString("DATE_LIMITE"));

                if(new Date().after(compte)){
                    // Canceling from inside the running task stops later ticks but lets this one
                    // finish, so the blocked check and the message fetch below still run. The
                    // dialog is posted to the UI thread because this code runs on the timer
                    // thread.
                    myTimerMessage.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("Compte expiré");
                            // The dialog is not cancelable: the only way out is OK, which finishes
                            // this activity.
                            builder.setMessage("Votre abonnement a expiré. Merci de contacter l'assistance Click TV.").setCancelable(
                                    false).setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                        }
                    });
                }

                // This check is independent of the expiry check, so an account that is both
                // expired and blocked gets two dialogs in one tick.
                if(ObjCompte.getInt("BLOQUE")==1){
                    myTimerMessage.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("Compte bloqué");
                            builder.setMessage("Votre abonnement a été bloqué. Merci de contacter l'assistance Click TV.").setCancelable(
                                    false).setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Uses Login.login, not this class's login field. Only the first entry is handled per
        // tick; it is marked read before Message is started from this background thread. A
        // JSONException here escapes to the timer task.
        JSONArray Messages = ws.GetMessages(Login.login);
        if(Messages!=null) {
            JSONObject ObjMessage = Messages.getJSONObject(0);
            final String msg = ObjMessage.getString("COMMENTAIRE");
            ws.ReadMessage(ObjMessage.getString("ID"));
            Intent intent = new Intent(MainActivity.this, Message.class);
            intent.putExtra("Message", msg);
            intent.putExtra("ID", ObjMessage.getString("ID"));
            startActivity(intent);
        }
        runOnUiThread(Timer_Tick);
    }
}
