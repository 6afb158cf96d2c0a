/*
 * Shows web-radio categories in a grid fragment and sends the user from a tapped category to the
 * channel list. onCreateView fetches the category array from WebService and turns each JSON entry
 * into one map, added to both the categories and categoriessauv lists. It then refreshes the
 * ListPaysAdapter built on categories; a search button replaces the grid contents through the
 * GetListFilms task. onPause and onResume share the "CLICKTV" preferences: leaving the app
 * disconnects the stored login and sets the "disconnect" flag, and returning either reconnects or
 * sends the user to Login. Static helpers read and write bitmaps at the external storage root.
 */
package renmerex.click_tv;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SimpleAdapter;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCategoriesWebRadios extends Fragment {
    View view;
    GridView gridcategorie;
    /**
     * categories is the list given to the grid adapter; categoriessauv receives the same map
     * objects, and the search task clears only categories.
     */
    ArrayList<HashMap<String, Object>> categories,categoriessauv;
    SimpleAdapter mSchedule;
    /**
     * Pays and TypePays come from the host activity's intent extras and fall back to an empty
     * string when it has no extras; recherche holds the search text captured on the UI thread for
     * GetListFilms.
     */
    String Pays ,recherche,TypePays;
    JSONArray ListCate;
    VideoView Video;
    Button btRecherche;
    EditText Recherche;
    Boolean rechFilm ;
    ListPaysAdapter lstCatAdpater;
    ListView lsCat;
    String device_id;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private int[] colors = new int[] { Color.parseColor("#242c39"),Color.parseColor("#000308") };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view=inflater.inflate(R.layout.gridcategorie, container, false);
        rechFilm= false;
        // Extras are read from the activity's intent, not from fragment arguments; a bundle that
        // lacks the "pays" key still yields null from getString.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            Pays = extras.getString("pays");
        } else {
            Pays= "";
        }
        // ANDROID_ID is kept for the Connect call in onResume.
        device_id = Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (extras != null) {
            TypePays = extras.getString("typefilm");
        } else {
            TypePays= "";
        }
        gridcategorie=(GridView) view.findViewById(R.id.gridViewCategorie);
        categories=new ArrayList<HashMap<String, Object>>();
        categoriessauv=new ArrayList<HashMap<String, Object>>();
        Recherche=(EditText) view.findViewById(R.id.edtRechChaine);
        Recherche.setVisibility(View.INVISIBLE);
        btRecherche=(Button) view.findViewById(R.id.btRecherche);
        btRecherche.setVisibility(View.INVISIBLE);
        // Same preference file that onPause and onResume use for the "loginconnect", "passconnect"
        // and "disconnect" keys.
        preferences = getActivity().getSharedPreferences("CLICKTV", Context.MODE_PRIVATE);
        final WebService ser = new WebService();
        // The VideoView is looked up in the activity's layout, not the fragment's, and is only
        // used by DemarrerVideo.
        Video = (VideoView) getActivity().findViewById(R.id.videoTV);
        // The adapter is given categories while it is still empty; the loop below fills the list
        // and the notifyDataSetChanged call after it makes the grid show the items.
        lstCatAdpater = new ListPaysAdapter(getActivity(),categories,false,false,false,false);
        gridcategorie.setAdapter(lstCatAdpater);
        // The category array is fetched and parsed right here in onCreateView, before the view is
        // returned; a null result leaves the grid empty.
        ListCate = ser.ListCategorieWebRadio();
       if (ListCate!= null) {
            // Keeps the last parsed logo URL when an entry fails to parse
            String url = null;
            for (int i = 0; i < ListCate.length(); i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                try {
                    JSONObject c= ListCate.getJSONObject(i);

                    item.put("Categorie",c.getString("NOM"));
                    item.put("NOM", c.getString("NOM"));
                    item.put("ID", c.getString("ID"));
                    item.put("Pays", Pays);
                    item.put("TypeFilm", "0");
                    // LOGO is a relative path: "./" becomes "/" and spaces become %20 before the
                    // base address is prefixed, e.g. "./img/rock pop.png" becomes
                    // "/img/rock%20pop.png".
                    url ="https://www.tvportal.example" + c.getString("LOGO").replace("./", "/").replace(" ", "%20");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each JSON entry, even one that failed to parse, adds one item to both lists, so
                // grid position i matches array index i.
                item.put("Url", url);
                categoriessauv.add(item);
                categories.add(item);
            }
        }
        lstCatAdpater.notifyDataSetChanged();
        gridcategorie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes categories, which holds search results instead once
                // GetListFilms has run; the item's Pays and ID go to ListChaines along with a
                // fixed typefilm of "2".
                HashMap<String, Object> map =categories.get(position);
                Intent i = new Intent(getActivity(), ListChaines.class);
                i.putExtra("pays",map.get("Pays").toString());
                i.putExtra("typefilm", "2");
                i.putExtra("idcat", map.get("ID").toString());
                startActivity(i);
            }
        });

        btRecherche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until GetListFilms.onPostExecute re-enables it, so a second search
                // cannot start while one is running.
                btRecherche.setEnabled(false);
                // Read here on the UI thread because doInBackground only sees the recherche field.
                recherche= Recherche.getText().toString();
                new GetListFilms().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        Recherche.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }
    /**
     * Decodes the file named imagename at the external storage root; BitmapFactory.decodeFile
     * returns null rather than throwing when the file is missing or not an image.
     */
    public static Bitmap getbitmap(String imagename) throws IOException {
        return BitmapFactory.decodeFile(
                Environment.getExternalStorageDirectory()
                        + File.separator + imagename);
    }

    /**
     * Encodes bmp in memory, then writes it to filename at the external storage root and returns
     * that File. A name containing "png" anywhere, in any case, picks PNG (e.g. "logo.PNG");
     * anything else gives JPEG at quality 60, and PNG ignores the quality value. An existing file
     * is kept by createNewFile and then overwritten by FileOutputStream.
     */
    public static File savebitmap(Bitmap bmp, String filename) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (filename.toLowerCase().contains("png")){
            bmp.compress(Bitmap.CompressFormat.PNG, 60, bytes);}
        else{
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, bytes);}
        File f=new File(Environment.getExternalStorageDirectory()
                + File.separator + filename);
        f.createNewFile();
        FileOutputStream fo=new FileOutputStream(f);
        try {
            fo.write(bytes.toByteArray());
        } finally {
            fo.close();
        }
        return f;
    }
    @Override
    public void onPause() {
        super.onPause();
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // The first in the list of RunningTasks is always the foreground task.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            // A top activity from another package means the user left the app rather than moving
            // between its screens, so the stored login is disconnected on the server and
            // "disconnect" is set for onResume to act on.
            if (!taskInfo.get(0).topActivity.getPackageName().equals(getActivity().getPackageName())){
                final WebService ser = new WebService();
                ser.Disconnect(preferences.getString("loginconnect", ""));
                editor = preferences.edit();
                editor.putBoolean("disconnect",true);
                // commit writes synchronously, so the flag is stored before the pause finishes.
                editor.commit();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Logs in again after the app was left; sends the user to Login if refused
        if(preferences.getBoolean("disconnect",false)) {
            final WebService ser = new WebService();
            final String pseudo = preferences.getString("loginconnect", "");
            JSONObject json_data;
            // Reconnects with the stored login and password, this device's ANDROID_ID and
            // Login.verCode.
            JSONArray connect = ser.Connect(pseudo, preferences.getString("passconnect", ""), device_id, Login.verCode);
            if (connect != null) {
                json_data = null;
                try {
                    json_data = connect.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // A statut other than 1 finishes the host activity and opens Login, leaving
                    // "disconnect" set; statut 1 calls Reconnect and clears the flag.
                    if (json_data.getInt("statut") != 1) {
                        Intent goLogin = new Intent(getActivity(), Login.class);
                        getActivity().finish();
                        startActivity(goLogin);
                    } else {
                        ser.Reconnect(pseudo);
                        editor = preferences.edit();
                        editor.putBoolean("disconnect", false);
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                ser.Reconnect(pseudo);
                editor = preferences.edit();
                editor.putBoolean("disconnect", false);
                editor.commit();
            }
        }
    }
    /**
     * Attaches a MediaController anchored to the activity's VideoView, loads Lien as its URI and
     * starts playback; errors while setting the controller or URI are printed and playback is
     * still started.
     */
    void DemarrerVideo(String Lien) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Chargement en cours...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        try {
            MediaController mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(Video);
            Uri video = Uri.parse(Lien);
            Video.setMediaController(mediaController);
            Video.setVideoURI(video);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Video.requestFocus();
        Video.start();

    }
    /**
     * Runs a search through WebService.ListChaines with recherche and replaces the grid contents
     * with the matching channels.
     */
    private class GetListFilms extends AsyncTask<Void, Integer, Void> {
        Boolean NewMess = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            lstCatAdpater.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... param) {
            WebService ser = new WebService();
            ListCate = ser.ListChaines("",  "1","",recherche,"","0");
            // categories is cleared only after the request returns, so the old items stay visible
            // while it runs; categoriessauv keeps its items and gains the results as well.
            categories.clear();
            if (ListCate != null) {
                // rechFilm records that a search returned a non-null result.
                rechFilm = true;
                for (int i = 0; i < ListCate.length(); i++) {
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    try {
                        JSONObject c = ListCate.getJSONObject(i);
                        // Result items carry channel keys (Chaine, DESCRIPTION, Lien) and have no
                        // Pays, Categorie or TypeFilm; LOGO is null, so no bitmap is stored.
                        item.put("Chaine", c.getString("CHAINE"));
                        item.put("NOM", c.getString("CHAINE"));
                        item.put("DESCRIPTION", c.getString("DESCRIPTION"));
                        item.put("ID", c.getString("ID"));
                        item.put("Lien", c.getString("LIEN"));
                        String url ="https://www.tvportal.example" + c.getString("LOGO").replace("./", "/").replace(" ", "%20");
                        item.put("LOGO",null );
                        item.put("Url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    categoriessauv.add(item);
                    categories.add(item);
                    // Each published progress runs onProgressUpdate on the UI thread, which
                    // refreshes the adapter so the grid grows one result at a time.
                    publishProgress(0);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Re-enables the search button that onClick disabled, whether or not results arrived.
            btRecherche.setEnabled(true);
       }

    }
    /**
     * Reloads the categories in the background with the same mapping as onCreateView, but also
     * downloads each logo as a Bitmap under "LOGO" and publishes progress after every item so the
     * grid refreshes as it fills. It appends to both lists without clearing them first.
     */
    private class GetListCategories extends AsyncTask<Void, Integer, Void> {
        Boolean NewMess = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            lstCatAdpater.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... param) {
            WebService ser = new WebService();
            ListCate = ser.ListCategorieWebRadio();
            if (ListCate != null) {
                // Keeps the last parsed logo URL when an entry fails to parse
                String url = null;
                for (int i = 0; i < ListCate.length(); i++) {
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    try {
                        JSONObject c = ListCate.getJSONObject(i);
                        item.put("Categorie", c.getString("NOM"));
                        item.put("NOM", c.getString("NOM"));
                        item.put("ID", c.getString("ID"));
                        item.put("Pays", Pays);
                        item.put("TypeFilm", "0");
                        url ="https://www.tvportal.example" + c.getString("LOGO").replace("./", "/").replace(" ", "%20");
                       try {
                           URL image = null;
                           try {
                               image = new URL(url);
                           } catch (MalformedURLException e) {
                               e.printStackTrace();
                           }

                           // openStream blocks until the image is read; an IOException leaves
                           // "LOGO" unset while the item is still added.
                           item.put("LOGO",BitmapFactory.decodeStream(image.openStream()));
                       } catch (IOException e) {
                           e.printStackTrace();
                       }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    item.put("Url", url);
                    categoriessauv.add(item);
                    categories.add(item);
                    publishProgress(0);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

    }
}
