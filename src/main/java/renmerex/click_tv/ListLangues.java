/*
 * Shows a grid of languages fetched for the paying login stored in the "CLICKTV" preferences, and
 * opens a category screen for the one tapped. onCreateView calls the web service synchronously,
 * turns each JSON entry into a map in langues, and hands that same list to a ListPaysAdapter,
 * which renders it. onPause and onResume share the "disconnect" preference flag. When another app
 * comes to the foreground, the session is ended and the flag is set. On return, the stored
 * credentials are sent again; the flag is cleared, or the user is sent back to Login if the server
 * refuses.
 */
package renmerex.click_tv;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLangues extends Fragment {
    ArrayList<HashMap<String,Object>> langues =null;
    View view;
    GridView gridLangues;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private int[] colors = new int[] { Color.parseColor("#242c39"), Color.parseColor("#000308")};
    ListPaysAdapter lstPaysAdpater;
    EditText Recherche;
    JSONArray ListLangues;
    String device_id;
    private Timer myTimerConnect;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.gridlangues,container,false);

        gridLangues = (GridView) view.findViewById(R.id.gridViewPays);
        langues = new ArrayList<HashMap<String, Object>>();

        // Both fragments here read and write the same "CLICKTV" preference file, so keys such as
        // "loginpayant", "loginconnect" and "disconnect" are state shared between screens.
        preferences = getActivity().getSharedPreferences("CLICKTV", Context.MODE_PRIVATE);
        Recherche=(EditText)view.findViewById(R.id.edtRechPays);

        WebService service = new WebService();

        // Kept in a field because onResume sends the device id with the reconnect request.
        device_id = Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The adapter holds a reference to langues, so the maps added below are shown once it is
        // attached; with all four flags false it uses the customcellpays cell layout.
        lstPaysAdpater = new ListPaysAdapter(getActivity(),langues,false,false,false,false);

        // The click handler below reads "boxandroid". Because it is set to true here, a tap takes
        // the ListCategoriesFilms branch unless the value is changed elsewhere before the tap.
        editor=preferences.edit();
        editor.putBoolean("boxandroid",true);
        editor.commit();


        // Runs on the calling thread; a null result leaves langues empty and the grid blank.
        ListLangues =service.ListLangues(preferences.getString("loginpayant",""));
        if(ListLangues  !=null){
            // Each array entry yields one map, and the map is added even when a key is missing, so
            // grid position i matches array index i.
            for (int i = 0; i < ListLangues.length(); i++) {
                HashMap<String,Object> map = new HashMap<>();
                try {
                    JSONObject json = ListLangues.getJSONObject(i);
                    map.put("NOM", json.getString("NOM"));
                    map.put("ID", json.getString("ID"));
                    // The logo path is made absolute by replacing "./" with "/" and putting the
                    // fixed host in front, e.g. LOGO "./img/fr.png" becomes the host followed by
                    // "/img/fr.png".
                    String url = "https://www.streamhost.example" + json.getString("LOGO").replace("./","/");

                    map.put("Url",url);
                    // Building a URL only checks the string's syntax, and the object is discarded;
                    // on MalformedURLException the map keeps "Url" but gets no "LOGO" key.
                    new URL(url);
                    map.put("LOGO", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                langues.add(map);
            }
        }
        gridLangues.setAdapter(lstPaysAdpater);
        gridLangues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // langues is indexed directly by grid position, which works because the adapter
                // renders this same list in the same order.
                HashMap<String,Object> map = langues.get(position);
                if(preferences.getBoolean("boxandroid",false)) {
                    Intent intent = new Intent(getActivity(), ListCategoriesFilms.class);
                    // The JSON "ID" is passed as the "lang" extra in both branches; only the
                    // target activity differs.
                    intent.putExtra("lang", map.get("ID").toString());
                    getActivity().startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), ListCategories.class);
                    intent.putExtra("lang",map.get("ID").toString());
                    getActivity().startActivity(intent);
                }
            }
        });

        return view;
    }

    // Disconnects the session when another app comes to the foreground
    @Override
    public void onPause(){
        super.onPause();
        // getRunningTasks(1) returns at most the single top task; if its top activity belongs to
        // another package, the user has left this app rather than moved between its own screens.
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getActivity().getPackageName())) {
                WebService ws = new WebService();
                // The "disconnect" flag set next is what makes onResume reconnect later.
                ws.Disconnect(preferences.getString("loginconnect", ""));
                editor = preferences.edit();
                editor.putBoolean("disconnect", true);
                editor.commit();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Only a session ended by onPause triggers a reconnect; the stored login and password are
        // resent with the device id and Login.verCode.
        if(preferences.getBoolean("disconnect",false)) {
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
                    // A "statut" other than 1 counts as refusal: the server's "message" is shown
                    // as HTML, this activity is finished and Login is started.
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
                // With no response from Connect, the session is still reopened through Reconnect
                // and the flag is cleared, so the user stays on this screen.
                ws.Reconnect(login);
                editor = preferences.edit();
                editor.putBoolean("disconnect", false);
                editor.commit();
            }
        }
    }
}
