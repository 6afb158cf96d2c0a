/*
 * Shows a grid of film categories fetched from the web service for the chosen language. When the
 * search button is pressed, the same grid switches to film search results. The shared lists
 * categories and categoriessauv feed ListPaysAdapter, and the rechFilm flag decides whether a
 * tapped cell opens a category's channel list or a film's detail screen. onPause and onResume keep
 * the server session in step through the "disconnect" preference: leaving the app disconnects and
 * sets it, and returning reconnects and clears it, or sends the user to Login. Static helpers read
 * and write bitmaps under external storage, and two AsyncTask classes repeat the category and
 * search loading, publishing progress after each added item.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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

public class ListCategoriesFilms extends Activity {
	
	private int[] colors= new int[] {
			 Color.parseColor("#242c39"),
			 Color.parseColor("#000308"),
	        
	 };
	 
	    
	String Pays;
	ArrayList<HashMap<String, Object>> categories;
	SimpleAdapter mSchedule;
	/**
	 * False while the grid holds categories and true once a search has returned a non-null array;
	 * the click listener reads it to choose which screen to open.
	 */
	Boolean rechFilm;
	EditText Recherche;
	String device_id,recherche;
	VideoView Video;
	Button btRecherche;
	ListPaysAdapter lstCatAdpater;
	String TypePays;
	 GridView gridcategorie;
	 String Langue;
	 JSONArray ListCate;
	 ListView lsCat;
	 /**
	  * Every item put into categories is also appended here, but this list is not cleared before a
	  * search, so it holds categories and search results together.
	  */
	 ArrayList<HashMap<String, Object>> categoriessauv;
	 SharedPreferences preferences;
	 SharedPreferences.Editor editor;

    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridcategorie);
		rechFilm=false;
		Bundle b = this.getIntent().getExtras();
		// With no extras, the three strings become empty; with extras that lack a key, getString
		// gives null instead.
		Pays = b != null ? b.getString("pays") : "";
		Langue = b != null ? b.getString("lang") : "";
	
		// This identifier is sent to the server in onResume when the session is re-established.
		device_id = Settings.Secure.getString(getBaseContext()
	      .getContentResolver(),
	      Settings.Secure.ANDROID_ID); 
		
		TypePays= b != null ? b.getString("typefilm") : "";
		
		gridcategorie = (GridView) findViewById(R.id.gridViewCategorie);
		
		categories = new ArrayList<HashMap<String, Object>>();
		categoriessauv = new ArrayList<HashMap<String, Object>>();
		Recherche=(EditText)findViewById(R.id.edtRechChaine);
		btRecherche=(Button)findViewById(R.id.btRecherche);
		
		preferences = getSharedPreferences("CLICKTV", Context.MODE_PRIVATE);
	    editor = preferences.edit();
	    // Written on every creation of this screen, and commit writes the preference
	    // synchronously.
	    editor.putBoolean("modegrille",true);
	    editor.commit();
		
        Video=(VideoView)findViewById(R.id.videoTV);
        
        // The adapter wraps the same categories list, so items added later appear only after
        // notifyDataSetChanged.
        lstCatAdpater = new ListPaysAdapter(this,categories,false,false,false,false);
        gridcategorie.setAdapter(lstCatAdpater);
        WebService Serv=new WebService();
		// The request runs on the UI thread during onCreate; a null result leaves the grid empty.
		ListCate = Serv.ListCategorie(Langue);
		if(ListCate!=null){
			for(int i=0;i<ListCate.length();i++){
				HashMap<String, Object> item = new HashMap<String, Object>();
				JSONObject jsonObj;
				try {
					jsonObj = ListCate.getJSONObject(i);
					item.put("Categorie", jsonObj.getString("NOM"));
					item.put("NOM", jsonObj.getString("NOM"));
					item.put("ID",jsonObj.getString("ID"));
					item.put("Pays",Pays);
					item.put("TypeFilm","0");
					// The logo path is normalised before the fixed host prefix is added; for
					// example, "./img/Action films.png" becomes "/img/Action%20films.png".
					String url="https://www.media-portal.example"+jsonObj.getString("LOGO").replace("./", "/").replace(" ", "%20");
					item.put("Url", url);
					// Only an entry read whole is added, so each cell has the ID that a click opens.
					categoriessauv.add(item);
					categories.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		}
		lstCatAdpater.notifyDataSetChanged();
		
		gridcategorie.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes categories, which holds whatever was loaded last, so
					// rechFilm must agree with the list's current contents.
					if(rechFilm){
						HashMap<String, Object> item = categories.get(position);
						Intent intent=new Intent(ListCategoriesFilms.this,DetailFilm.class);
						// The detail link joins a fixed films path with the result's "Lien", and
						// the whole item map travels as the "film" extra.
						intent.putExtra("lien","https://media-portal.example/films/"+item.get("Lien").toString());
						intent.putExtra("typefilm",TypePays);
						intent.putExtra("film",item);
						
				        startActivity(intent);
					}else{
						HashMap<String, Object> item = categories.get(position);
						Intent intent=new Intent(getBaseContext(),ListChaines.class);
						// The category ID is read from the tapped item and passed with typefilm
						// "1" to the channel list.
						intent.putExtra("typefilm","1");
						intent.putExtra("lang",Langue);
						intent.putExtra("idcat", item.get("ID").toString());
						startActivity(intent);
					}
			}
		});
		
		btRecherche.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button stays disabled during the blocking request and is re-enabled only
				// after the new adapter is set.
				btRecherche.setEnabled(false);
				recherche=Recherche.getText().toString();
				WebService Serv=new WebService();
				ListCate = Serv.ListChaines("","1","",recherche,Langue,"0");
				
				// The list is cleared before the null check, so a null response empties the grid
				// and leaves rechFilm at its previous value.
				categories.clear();
				if(ListCate!=null){
					rechFilm=true;
					for(int i=0;i<ListCate.length();i++){
						HashMap<String, Object> item = new HashMap<String, Object>();
						JSONObject jsonObj;
						try {
							jsonObj = ListCate.getJSONObject(i);
							
							item.put("Chaine", jsonObj.getString("CHAINE"));
							item.put("NOM", jsonObj.getString("CHAINE"));
							item.put("DESCRIPTION", jsonObj.getString("DESCRIPTION"));
							item.put("ID", jsonObj.getString("ID"));
							item.put("Lien", jsonObj.getString("LIEN"));
							String url=jsonObj.getString("LOGO").replace("./", "/").replace(" ", "%20");
							// Search items keep a relative "Url" with no host prefix, unlike the
							// category items built in onCreate.
							item.put("LOGO", null);
							item.put("Url", url);
							categoriessauv.add(item);
							categories.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
				}
				
				// A new adapter is built with its first flag set to true, instead of refreshing
				// the category adapter, so results are drawn by the search configuration.
				lstCatAdpater = new ListPaysAdapter(ListCategoriesFilms.this,categories,true,false,false,false);
				gridcategorie.setAdapter(lstCatAdpater);
				btRecherche.setEnabled(true);
			}
		});
		// All three callbacks are empty, so the search text is read only when the button is
		// pressed.
		Recherche.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	//gestion des images locales
	public static Bitmap getbitmap(String imageUri) throws IOException{
	    // The path is relative to the external storage root; decodeFile returns null if the file
	    // cannot be decoded.
	    File file = new File(Environment.getExternalStorageDirectory()
	            + File.separator + imageUri);   
	    return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
	public static File savebitmap(Bitmap bmp,String filename) throws IOException{
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    // The format is chosen by a case-insensitive "png" substring; for example, "Logo.PNG"
	    // gives PNG and "logo.jpg" gives JPEG. The quality of 60 matters only for JPEG, because
	    // PNG is lossless.
	    if(filename.toLowerCase().contains("png")){
	        bmp.compress(Bitmap.CompressFormat.PNG, 60, bytes);
	    }else{
	        bmp.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
	    }
	    File f = new File(Environment.getExternalStorageDirectory()
	            + File.separator + filename);
	    // createNewFile leaves an existing file in place, and the stream then overwrites its
	    // contents.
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
		//emmettre d'abord le SuperClass methode
		super.onPause();
		
		// l'application passe en arriere-plan : deconnexion et memorisation
		ActivityManager manager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);   
		// Only the top task is inspected; if its top activity belongs to another package, the app
		// is treated as gone to the background.
		List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(1);   
		if (!taskList.isEmpty()){   
		   ComponentName topActivity = taskList.get(0).topActivity;

		   if (!topActivity.getPackageName().equals(getPackageName())) {

			   WebService Serv=new WebService();
			   // The stored login is disconnected, and the flag is saved so that onResume knows to
			   // reconnect.
			   Serv.Disconnect(preferences.getString("loginconnect", ""));
			   editor = preferences.edit();
			   editor.putBoolean("disconnect",true);
			   editor.commit();

		   }}
	}
	@Override
	public void onResume() {
		//emmettre d'abord le SuperClass methode
		super.onResume();
		  // Acts only after onPause has recorded a disconnect; otherwise resuming does nothing
		  // extra.
		  if(preferences.getBoolean("disconnect", false)){
			  //faire la connection et mettre disconnect a false and put Reconnect
			  WebService Serv=new WebService();
			  String LoginConn=preferences.getString("loginconnect", "");
			  // Logs in again with the stored credentials, the device ID and Login.verCode.
			  JSONArray ListUser= Serv.Connect(LoginConn,preferences.getString("passconnect", ""),device_id,Login.verCode);
				if(ListUser!=null){
					JSONObject jobj = null;
					try {
						 jobj = ListUser.getJSONObject(0);
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						// Any status other than 1 sends the user to Login and closes this screen;
						// status 1 reconnects and clears the flag.
						if(jobj.getInt("statut") != 1){
							Intent acceuil=new Intent(getBaseContext(),Login.class);
							finish();
							startActivity(acceuil);
						}else{
							Serv.Reconnect(LoginConn);
							editor = preferences.edit();
							editor.putBoolean("disconnect",false);
							editor.commit();
					  }
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}else{
					// A null response is handled like status 1: reconnect and clear the flag.
					Serv.Reconnect(LoginConn);
					editor = preferences.edit();
					editor.putBoolean("disconnect",false);
					editor.commit();
				}
		  }
	}
	
	   
    //**************************************demarer la video **********************************************************
    void DemarrerVideo(String Lien){
    	
        ProgressDialog d= new ProgressDialog(getBaseContext());
        d.setMessage("Chargement en cours...");
        d.setIndeterminate(false);
        d.setCancelable(true);
            
            try{
            	MediaController mediaController = new MediaController(getBaseContext());
            	mediaController.setAnchorView(Video);
            	// The link is parsed as a URI and played with a media controller anchored to the
            	// video view; setup exceptions are printed, and playback is still requested.
            	Uri video =Uri.parse(Lien);
            	Video.setMediaController(mediaController);
            	Video.setVideoURI(video);
            } catch(Exception e){
              e.printStackTrace();
            }
               Video.requestFocus();
               Video.start();
    		
        }
    
    /**
     * Runs the same search as the button, but on a background thread, refreshing the grid after
     * each item; onPostExecute re-enables the search button.
     */
    private class GetListFilms extends AsyncTask<Void, Integer, Void>{
    	Boolean NewMess=false;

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
		protected Void doInBackground(Void... params) {
			
       		WebService Serv=new WebService();
			ListCate = Serv.ListChaines("","1","",recherche,Langue,"0");
							
			categories.clear();
			if(ListCate!=null){
				rechFilm=true;
				for(int i=0;i<ListCate.length();i++){
					HashMap<String, Object> item = new HashMap<String, Object>();
					JSONObject jsonObj;
					try {
						jsonObj = ListCate.getJSONObject(i);
					item.put("Chaine", jsonObj.getString("CHAINE"));
					item.put("NOM", jsonObj.getString("CHAINE"));
					item.put("DESCRIPTION", jsonObj.getString("DESCRIPTION"));
					item.put("ID", jsonObj.getString("ID"));
					item.put("Lien", jsonObj.getString("LIEN"));
					String url=jsonObj.getString("LOGO").replace("./", "/").replace(" ", "%20");
					item.put("LOGO", null);
					item.put("Url", url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Unlike the button handler, items are added outside the try, so an entry that
					// fails partway is still added with the fields read so far.
					categoriessauv.add(item);
					categories.add(item);
				
					// Each item triggers onProgressUpdate, which refreshes the adapter on the UI
					// thread.
					publishProgress(0);
				}
			
			}
			
			return null;
			
			
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
		
			
			btRecherche.setEnabled(true);
		}
		
    
    }
    
    /**
     * Loads categories like onCreate does, but also downloads each logo bitmap into "LOGO" and
     * refreshes the grid after each item.
     */
    private class GetListCategories extends AsyncTask<Void, Integer, Void>{
    	Boolean NewMess=false;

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
		protected Void doInBackground(Void... params) {
			
       		WebService Serv=new WebService();
			ListCate = Serv.ListCategorie(Langue);
							
			if(ListCate!=null){
				String url=null;
				for(int i=0;i<ListCate.length();i++){
					HashMap<String, Object> item = new HashMap<String, Object>();
					JSONObject jsonObj;
					try {
					jsonObj = ListCate.getJSONObject(i);
					item.put("Categorie", jsonObj.getString("NOM"));
					item.put("NOM", jsonObj.getString("NOM"));
					item.put("ID",jsonObj.getString("ID"));
					item.put("Pays",Pays);
					item.put("TypeFilm","0");
					// Here the logo path gets no host prefix and is opened as it stands.
					url=jsonObj.getString("LOGO").replace("./", "/").replace(" ", "%20");
					
					try {
						
					// A malformed URL or a read failure is printed and leaves "LOGO" unset;
					// decodeStream can also return null for data it cannot decode.
					item.put("LOGO", BitmapFactory.decodeStream(new URL(url).openStream()));
					} catch (MalformedURLException e) {
						e.printStackTrace();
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
