/*
 * Shows a grid of country bouquets for the paying login and routes a tap to a channel or category
 * screen. The "REPLAY" fragment argument chooses between the normal list and the replay list.
 * onCreateView loads the list synchronously behind a progress HUD into two lists holding the same
 * maps: pays for the adapter and payssauv for the click handler. Items whose "Payant" is "1" are
 * first checked against the server with a stored password, and fall back to the ShowBoxSMS
 * password dialog. onPause and onResume share the "disconnect" preference flag, ending the session
 * when another app comes to the foreground and reconnecting on return; static helpers save and
 * read bitmaps under external storage.
 */
package renmerex.click_tv;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPays extends Fragment {
    ArrayList<HashMap<String, Object>> pays = null;
    /**
     * Filled in step with pays using the same map objects, so an index means the same entry in
     * both lists; the click handler reads from this one.
     */
    ArrayList<HashMap<String, Object>> payssauv;
    View view;
    GridView gridPays;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private int[] colors = new int[]{Color.parseColor("#242c39"), Color.parseColor("#000308")};
    ListPaysAdapter lstPaysAdpater;
    EditText Recherche;
    JSONArray ListPays;
    String device_id;
    private Timer myTimerConnect;
    private KProgressHUD hud;
    SimpleAdapter mSchedule;
    ListView lsPays;
    /**
     * Holds the "REPLAY" argument, which is forwarded as the "replay" extra whenever ListChaines
     * is opened.
     */
    String Replay = "";
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.gridpays, container, false);

        gridPays = (GridView) view.findViewById(R.id.gridViewPays);
        // The HUD is shown here and dismissed after the synchronous load below, within the same
        // call.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Chargement en cours")
                .setDetailsLabel("Veuillez patientez")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        pays = new ArrayList<HashMap<String, Object>>();
        payssauv = new ArrayList<HashMap<String, Object>>();
        preferences = getActivity().getSharedPreferences("CLICKTV", Context.MODE_PRIVATE);
        Recherche = (EditText) view.findViewById(R.id.edtRechPays);

        WebService service = new WebService();

        // The fragment must be given a "REPLAY" string argument before it is shown, since equals
        // is called on the value directly.
        Replay = getArguments().getString("REPLAY");

        device_id = Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        lstPaysAdpater = new ListPaysAdapter(getActivity(), pays, false, false, false, false);
        // Only the exact string "1" selects the replay list; any other value loads the normal
        // list.
        if (Replay.equals("1")) {
            ListPays = service.ListPaysReplay(preferences.getString("loginpayant", ""));
        } else {
            ListPays = service.ListPays(preferences.getString("loginpayant", ""));
        }

        if (ListPays != null) {
            for (int i = 0; i < ListPays.length(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                // An entry is added only if all five keys parse, so a malformed entry is skipped
                // rather than shown with missing fields.
                try {
                    JSONObject json = ListPays.getJSONObject(i);
                    map.put("Pays", json.getString("NOM"));
                    map.put("NOM", json.getString("NOM"));
                    map.put("type_film", json.getString("type_film"));
                    map.put("Parental", json.getString("PARENTAL"));
                    map.put("Payant", json.getString("PAYANT"));
                    // LOGO "./logos/fr.png" becomes the host prefix followed by "/logos/fr.png";
                    // spaces are encoded later by the adapter.
                    String url = "https://www.streamhost.example" + json.getString("LOGO").replace("./", "/");
                    map.put("Url", url);
                    pays.add(map);
                    payssauv.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        hud.dismiss();
        gridPays.setAdapter(lstPaysAdpater);
        gridPays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> map = payssauv.get(position);
                // Paid items first try the password saved as "passadulte" by an earlier successful
                // ShowBoxSMS; before that it is the empty default.
                if (map.get("Payant").toString().equals("1")) {
                    WebService ws = new WebService();
                    JSONArray Reponse = ws.ConnectPayant(preferences.getString("loginconnect", ""), preferences.getString("passadulte", ""), map.get("Pays").toString());
                    JSONObject json = null;
                    if (Reponse != null) {
                        try {
                            json = Reponse.getJSONObject(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Direct entry needs "statut" 1 and "Parental" "0". For example,
                            // statut 1 with Parental "1" falls through to the password dialog, as
                            // does any statut other than 1 or 2; statut 2 only shows a toast.
                            if (json.getInt("statut") == 1 && map.get("Parental").toString().equals("0")) {
                                Intent intent = new Intent(getActivity(), ListChaines.class);
                                intent.putExtra("pays", map.get("Pays").toString());
                                intent.putExtra("typefilm", map.get("type_film").toString());
                                intent.putExtra("replay", Replay);
                                startActivity(intent);
                            } else if (json.getInt("statut") == 2) {
                                Toast.makeText(getActivity(), Html.fromHtml("Le bouquet n'est pas accessible dans votre offre."), Toast.LENGTH_LONG).show();
                            } else {
                                ShowBoxSMS(map.get("Pays").toString(), map.get("type_film").toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // No response from ConnectPayant also leads to the password dialog.
                        ShowBoxSMS(map.get("Pays").toString(), map.get("type_film").toString());
                    }
                } else if (map.get("type_film").toString().equals("1")) {
                    Intent intent = new Intent(getActivity(), ListCategories.class);
                    intent.putExtra("pays", map.get("Pays").toString());
                    intent.putExtra("typefilm", map.get("type_film").toString());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ListChaines.class);
                    intent.putExtra("pays", map.get("Pays").toString());
                    intent.putExtra("replay", Replay);
                    intent.putExtra("typefilm", map.get("type_film").toString());
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Compresses the bitmap in memory, writes the bytes to a file of that name directly under the
     * external storage root, and returns that File. A name containing "png" in any case, e.g.
     * "Logo.PNG", selects PNG, where the quality of 60 has no effect because PNG is lossless; any
     * other name is written as JPEG at quality 60.
     */
    public static File savebitmap(Bitmap bmp, String filename) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 60;

        if (filename.toLowerCase().contains("png"))
            bmp.compress(Bitmap.CompressFormat.PNG, quality, bytes);
        else
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bytes);

        File f = new File(Environment.getExternalStorageDirectory() + File.separator + filename);
        // createNewFile returns false when the file already exists; the stream opened next
        // truncates it in either case.
        f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);
        try {
            fo.write(bytes.toByteArray());
        } finally {
            fo.close();
        }
        return f;
    }

    // Disconnects the session when another app comes to the foreground
    @Override
    public void onPause() {
        super.onPause();
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getActivity().getPackageName())) {
                WebService ws = new WebService();
                ws.Disconnect(preferences.getString("loginconnect", ""));
                editor = preferences.edit();
                editor.putBoolean("disconnect", true);
                editor.commit();
            }
        }
    }

    /**
     * Decodes the file at the same place savebitmap writes to; BitmapFactory.decodeFile returns
     * null when the file is missing or cannot be decoded, rather than throwing.
     */
    public static Bitmap getbitmap(String path) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + path);
        return BitmapFactory.decodeFile(f.getPath());
    }


    /**
     * Loads the normal, non-replay list off the UI thread and appends it to pays and payssauv.
     * Progress is published after each entry, so the grid refreshes one item at a time.
     */
    private class GetListPays extends AsyncTask<Void, Integer, Void> {
        Boolean NewMess = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, where the adapter is told that its backing list grew.
            lstPaysAdpater.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            WebService service = new WebService();
            ListPays = service.ListPays(preferences.getString("loginpayant", ""));
            if (ListPays != null) {
                for (int i = 0; i < ListPays.length(); i++) {
                    HashMap<String, Object> map = new HashMap<>();
                    try {
                        JSONObject json = ListPays.getJSONObject(i);
                        map.put("Pays", json.getString("NOM"));
                        map.put("NOM", json.getString("NOM"));
                        map.put("type_film", json.getString("type_film"));
                        map.put("Parental", json.getString("PARENTAL"));
                        map.put("Payant", json.getString("PAYANT"));
                        String url = "https://www.streamhost.example" + json.getString("LOGO").replace("./", "/");

                        map.put("Url", url);
                        // The URL constructor only checks syntax; a MalformedURLException skips
                        // both adds, since they come after it in the same try.
                        new URL(url);
                        map.put("LOGO", null);
                        pays.add(map);
                        payssauv.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // Called once per array entry, including skipped ones, so the grid is notified
                    // even when nothing was added.
                    publishProgress(0);
                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Sends the stored login and password with the device id and Login.verCode, then posts
     * Timer_Tick to the UI thread.
     */
    private void SendConnexion() throws JSONException {

        WebService ws = new WebService();
        String login = preferences.getString("loginconnect", "");
        String pass = preferences.getString("passconnect", "");

        ws.SendConnect(login, pass, device_id, Login.verCode);
        getActivity().runOnUiThread(Timer_Tick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A session ended in onPause is reopened here. A "statut" other than 1 sends the user to
        // Login; a statut of 1, or no response at all, calls Reconnect and clears the flag.
        if (preferences.getBoolean("disconnect", false)) {
            WebService ws = new WebService();
            String login = preferences.getString("loginconnect", "");
            String pass = preferences.getString("passconnect", "");
            JSONArray Reponse = ws.Connect(login, pass, device_id, Login.verCode);
            JSONObject json = null;
            if (Reponse != null) {
                try {
                    json = Reponse.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The server's "message" is shown before this activity finishes, so the user
                    // sees why the login was refused.
                    if (json.getInt("statut") != 1) {
                        Toast.makeText(getActivity(), Html.fromHtml(json.getString("message")), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getActivity(), Login.class);
                        getActivity().finish();
                        startActivity(intent);
                    } else {
                        ws.Reconnect(login);
                        editor = preferences.edit();
                        editor.putBoolean("disconnect", false);
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The flag is cleared even without a response, so the next resume does not retry
                // unless onPause sets it again.
                ws.Reconnect(login);
                editor = preferences.edit();
                editor.putBoolean("disconnect", false);
                editor.commit();
            }
        }
    }

    /**
     * Asks for a password for the bouquet named pays and checks it with ConnectPayant when OK is
     * pressed. On statut 1 the typed password is saved as "passadulte", which the grid's click
     * handler tries on its own next time, and ListChaines opens with pays, Replay and typeFilm.
     * Any other statut, or no response, shows a different toast for each case.
     */
    public void ShowBoxSMS(final String pays, final String typeFilm) {
        final View alertDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alertsmsview, null);
        final EditText answerText = (EditText) alertDialogView.findViewById(R.id.edtPass);
        answerText.setHint("Saisir votre mot de passe");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText answerText = (EditText) alertDialogView.findViewById(R.id.edtPass);
                WebService ws = new WebService();
                // The password is read at click time from the dialog's view, not from the outer
                // answerText captured when the dialog was built.
                JSONArray Reponse = ws.ConnectPayant(preferences.getString("loginconnect", ""), answerText.getText().toString(), pays);
                JSONObject json = null;
                if (Reponse != null) {
                    try {
                        json = Reponse.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (json.getInt("statut") == 1) {
                            editor = preferences.edit();
                            editor.putString("passadulte", answerText.getText().toString());
                            editor.commit();
                            Intent intent = new Intent(getActivity(), ListChaines.class);
                            intent.putExtra("pays", pays);
                            intent.putExtra("replay", Replay);
                            intent.putExtra("typefilm", typeFilm);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), Html.fromHtml("Le bouquet n'est pas accessible dans votre offre."), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), Html.fromHtml("Mot de passe incorrect."), Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setView(alertDialogView);
        // The title includes the stored "loginconnect" value, so the dialog shows which account
        // the password is for.
        String titre = "Login : " + preferences.getString("loginconnect", "") + ". Accès Bouquet";
        builder.setTitle(titre);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }
}
