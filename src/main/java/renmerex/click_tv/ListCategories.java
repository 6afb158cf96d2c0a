/*
 * Shows a screen that loads categories from the web service for the language passed in the
 * launching intent. For each category it adds a bold heading and a horizontal list, and fills that
 * list with a second request for the category's items. Pressing the search button cancels that
 * flow, and GetListFilms streams the matching items into a grid whose taps open DetailFilm. The
 * categories and categoriessauv lists are shared by both flows and are written from worker threads
 * and the UI thread. When another app comes to the front, onPause logs the stored account out and
 * records a "disconnect" flag in the CLICKTV preferences; onResume reads that flag and logs the
 * account back in.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCategories extends Activity {
  String device_id,Pays,Langue,recherche,TypePays;
  Button btRecherche;
  GridView gridcategorie;
  EditText Recherche;
  SimpleAdapter mSchedule;
  ListPaysAdapter lstCatAdpater,lstFilmAdapter;
  JSONArray ListCate;
  GetListFilms listFilmsTask;
  ListView lsCat;
  /**
   * Backs both adapters. Each search clears and refills it, and the category task also appends to
   * it.
   */
  ArrayList<HashMap<String, Object>> categories;
  /**
   * Keeps every category and search result loaded so far and is never cleared; the category task's
   * onProgressUpdate reads entries back from it by index.
   */
  ArrayList<HashMap<String, Object>> categoriessauv;
  private int[] colors = new int[] { Color.parseColor("#242c39"), Color.parseColor("#000308") };
  SharedPreferences preferences;
  SharedPreferences.Editor editor;
  VideoView Video;
  LinearLayout linearFilms;
  RecyclerView gridcategorie2;
  RecyclerView gridcategorie3;
  /**
   * Gates the grid's tap handler. A search whose request returned a list sets it true, and
   * emptying the search field resets it.
   */
  Boolean rechFilm;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_listfilms);
    rechFilm = false;
    Bundle extras = getIntent().getExtras();
    Pays = extras != null ? extras.getString("pays") :"";
    device_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    TypePays = extras != null ? extras.getString("typefilm") :"";
    Langue = extras != null ? extras.getString("lang") :"";
    linearFilms = (LinearLayout) findViewById(R.id.linearfilm);
    gridcategorie = (GridView) findViewById(R.id.gridViewFilms);
    categories = new ArrayList<HashMap<String, Object>>();
    categoriessauv = new ArrayList<HashMap<String, Object>>();
    Recherche = (EditText) findViewById(R.id.edtRechChaine);
    btRecherche = (Button) findViewById(R.id.btRecherche);
    preferences = getSharedPreferences("CLICKTV", MODE_PRIVATE);
    new WebService();
    Video = (VideoView) findViewById(R.id.videoTV);
    // Both adapters wrap the same categories list, so a change made through one shows in the
    // other; only the film adapter is attached to the grid.
    lstCatAdpater = new ListPaysAdapter(this,categories,false,false,true,false);
    lstFilmAdapter = new ListPaysAdapter(this,categories,true,false,false,false);
    gridcategorie.setAdapter(lstFilmAdapter);
    final GetListCategories listCatTask = new GetListCategories();
    // Runs on the thread pool, so it does not queue behind tasks started with execute().
    listCatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    gridcategorie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until a search has filled the grid; the whole item map is sent to
        // DetailFilm along with its link.
        if(rechFilm){
          HashMap<String, Object> item = categories.get(position);
          Intent intentFilm = new Intent(ListCategories.this,DetailFilm.class);
          intentFilm.putExtra("lien",item.get("Lien").toString());
          intentFilm.putExtra("typefilm",TypePays);
          intentFilm.putExtra("film",item);
          startActivity(intentFilm);
        }
      }
    });
    btRecherche.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The category loop stops at its next isCancelled check. The button stays disabled until
        // GetListFilms.onPostExecute re-enables it, so two searches cannot be started at once.
        listCatTask.cancel(true);
        btRecherche.setEnabled(false);
        recherche = Recherche.getText().toString();
        new GetListFilms().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    });
    Recherche.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the field hides the results grid and turns tap handling off; new text does
        // nothing until the button is pressed.
        if(Recherche.length() == 0)
        {
          rechFilm= false;
          gridcategorie.setVisibility(View.GONE);
        }
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  /**
   * The path is relative to the external storage root; BitmapFactory returns null when the file
   * cannot be decoded.
   */
  public static Bitmap getbitmap(String path) throws IOException {
    return BitmapFactory.decodeFile(
            Environment.getExternalStorageDirectory()+ File.separator + path);
  }
  public static File savebitmap(Bitmap bmp,String filename) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The format depends on whether "png" appears anywhere in the lowercased name: "Logo.PNG" is
    // saved as PNG, and "photo.jpg" as JPEG at quality 60.
    if(filename.toLowerCase().contains("png")){
      bmp.compress(Bitmap.CompressFormat.PNG, 60, bytes);
    }else{
      bmp.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
    }
    // The result of createNewFile is ignored, and the stream then overwrites any existing file
    // with the whole buffer.
    File f = new File(Environment.getExternalStorageDirectory()+ File.separator + filename);
    f.createNewFile();
    FileOutputStream fo = new FileOutputStream(f);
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
    // Checks only the single top task. If its top activity belongs to another package, the user
    // has left the app, so the session is closed and the flag is set for onResume.
    ActivityManager activityManager = (ActivityManager) ListCategories.this.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
    if(!taskInfo.isEmpty()){
      ComponentName topActivity = taskInfo.get(0).topActivity;
      if (!topActivity.getPackageName().equals(getPackageName())) {
        WebService Deconnexion = new WebService();
        Deconnexion.Disconnect(preferences.getString("loginconnect",""));
        editor = preferences.edit();
        editor.putBoolean("disconnect",true);
        editor.commit();
      }
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // Acts only after onPause recorded a disconnect, and logs in again with the stored login and
    // password, the device id and Login.verCode.
    if(preferences.getBoolean("disconnect",false)){
      WebService Connexion = new WebService();
      String lg = preferences.getString("loginconnect","");
      String pass = preferences.getString("passconnect","");
      JSONArray JS = Connexion.Connect(lg,pass,device_id,Login.verCode);
      if(JS != null){
        JSONObject response = null;
        try {
          response = JS.getJSONObject(0);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        try {
          // A statut other than 1 closes this screen and opens Login; a statut of 1 resumes the
          // session and clears the flag.
          if(response.getInt("statut") != 1)
          {
            Intent intent = new Intent(this,Login.class);
            finish();
            startActivity(intent);
          }
          else{
            Connexion.Reconnect(lg);
            editor = preferences.edit();
            editor.putBoolean("disconnect",false);
            editor.commit();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      else{
        // With no response at all, the session is still resumed and the flag cleared, so the login
        // screen is not shown.
        Connexion.Reconnect(lg);
        editor = preferences.edit();
        editor.putBoolean("disconnect",false);
        editor.commit();
      }
    }
  }

  /**
   * Anchors a MediaController on the video view, sets the link as the video URI and starts
   * playback; a setup failure is only printed, and start runs anyway.
   */
  void DemarrerVideo(String Lien)
  {
    //Créer un dialog pour patienter le temps de charger les données
    ProgressDialog pDialog;
    pDialog = new ProgressDialog(this);
    pDialog.setMessage("Chargement en cours...");
    pDialog.setIndeterminate(false);
    pDialog.setCancelable(true);
    //Attacher un contrôleur média et charger la vidéo
    try {
      MediaController mediaController = new MediaController(this);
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

  private class GetListCategories extends AsyncTask<Void, Integer, Void> {
    Boolean NewMess = false;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      // Called once per category, in order, with the index that doInBackground published.
      lstCatAdpater.notifyDataSetChanged();

      // affichage des resultats sur l'interface
      HashMap<String, Object> map = categoriessauv.get(values[0]);
      String IDCat = (String) map.get("ID");
      String NomCat = (String) map.get("NOM");
      TextView titre = new TextView(ListCategories.this);
      titre.setText(NomCat);
      titre.setTextSize(25);
      titre.setTypeface(titre.getTypeface(), Typeface.BOLD);
      linearFilms.addView(titre);
      // Each category gets its own task. Because execute() runs these tasks one after another on
      // the serial executor, the rows fill in category order while the outer task keeps reading on
      // the pool.
      new AsyncTask<Void, Void, Void>() {
        RecyclerView mRecycler = new RecyclerView(ListCategories.this);
        ArrayList<HashMap<String, Object>> lstFilms = new ArrayList<HashMap<String, Object>>();

        @Override
        protected void onPreExecute() {
          super.onPreExecute();

          mRecycler.setMinimumHeight(500);
          mRecycler.setHasFixedSize(true);
          LinearLayoutManager layoutManager
                  = new LinearLayoutManager(ListCategories.this, LinearLayoutManager.HORIZONTAL, false);
          mRecycler.setLayoutManager(layoutManager);
          // The row is added right after its heading, in onPreExecute, so headings and rows stay
          // paired in layout order even though the items arrive later.
          linearFilms.addView(mRecycler);
        }

        @Override
        protected void onPostExecute(Void result) {
          super.onPostExecute(result);
          // The adapter is created only after the whole list is fetched, and the row stays empty
          // until then.
          AdapterFilm adapter = new AdapterFilm(lstFilms);
          mRecycler.setAdapter(adapter);
        }
        @Override
        protected Void doInBackground(Void... arg0) {
          WebService WS = new WebService();
          // Passes the category ID as the third argument; the search passes an empty ID and puts
          // its text fourth.
          JSONArray ListFilms = WS.ListChaines("","1",IDCat,"",Langue,"0");
          JSONObject jsonObject = null;
          if (ListFilms != null) {
            int count = 0;
            while (count < ListFilms.length()) {
              HashMap<String, Object> film = new HashMap<String, Object>();
              try {
                jsonObject = ListFilms.getJSONObject(count);
                film.put("Chaine", jsonObject.getString("CHAINE"));
                film.put("NOM", jsonObject.getString("CHAINE"));
                film.put("DESCRIPTION", jsonObject.getString("DESCRIPTION"));
                film.put("ID", jsonObject.getString("ID"));
                film.put("Lien", jsonObject.getString("LIEN"));
                // Logo paths are rewritten, e.g. "./img/a b.png" becomes "/img/a%20b.png".
                String Url = jsonObject.getString("LOGO").replace("./", "/").replace(" ", "%20");
                film.put("Url", Url);
                // An item is added only when every field read succeeds; an item missing a key is
                // skipped.
                lstFilms.add(film);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              count++;
            }
          }
          return null;
        }
      }.execute();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
      JSONObject jsonObject = null;
      WebService WS = new WebService();
      JSONArray ListCate = WS.ListCategorie(Langue);
      if (ListCate != null) {
        int count = 0;
        // The isCancelled check lets the search button stop this loop between entries.
        while (count < ListCate.length() && !isCancelled()) {
          HashMap<String, Object> categorie = new HashMap<String, Object>();
          try {
            jsonObject = ListCate.getJSONObject(count);
            categorie.put("Categorie", jsonObject.getString("NOM"));
            categorie.put("NOM", jsonObject.getString("NOM"));
            categorie.put("ID", jsonObject.getString("ID"));
            categorie.put("Pays",Pays);
            categorie.put("TypeFilm","1");
            String Url = jsonObject.getString("LOGO").replace("./", "/").replace(" ", "%20");
            categorie.put("Url", Url);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // Unlike in the item loops, a category is kept and published even when a key is missing,
          // holding only the fields read before the failure.
          categoriessauv.add(categorie);
          categories.add(categorie);
          publishProgress(count);
          count++;
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }


  }
  private class GetListFilms extends AsyncTask<Void, HashMap<String, Object>, Void> {
    Boolean NewMess = false;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Empties the list shared by both adapters before new results stream in; categoriessauv
      // keeps its old entries.
      categories.clear();
      gridcategorie.setAdapter(lstFilmAdapter);
    }

    @Override
    protected void onProgressUpdate(HashMap<String, Object>... values) {
      super.onProgressUpdate(values);
      categories.add(values[0]);
      // Results are added on the UI thread one at a time, and the first result makes the grid
      // visible.
      gridcategorie.setVisibility(View.VISIBLE);
      lstFilmAdapter.notifyDataSetChanged();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
      JSONObject jsonObject = null;
      WebService WS = new WebService();
      ListCate = WS.ListChaines("","1","",recherche,Langue,"0");

      if (ListCate != null) {
        // Set from the worker thread as soon as the request returns a list, even an empty one.
        rechFilm = true;
        int count = 0;
        while (count < ListCate.length()) {
          HashMap<String, Object> film = new HashMap<String, Object>();
          try {
            jsonObject = ListCate.getJSONObject(count);
            film.put("Chaine", jsonObject.getString("CHAINE"));
            film.put("NOM", jsonObject.getString("CHAINE"));
            film.put("DESCRIPTION", jsonObject.getString("DESCRIPTION"));
            film.put("ID", jsonObject.getString("ID"));
            film.put("Lien", jsonObject.getString("LIEN"));
            String Url = jsonObject.getString("LOGO").replace("./", "/").replace(" ", "%20");
            film.put("Url", Url);
            categoriessauv.add(film);
            publishProgress(film);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          count++;
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // Re-enables searching and moves focus to the result grid.
      btRecherche.setEnabled(true);
      gridcategorie.requestFocus();
    }

  }

}
