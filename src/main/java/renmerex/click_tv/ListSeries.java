/*
 * Lists series in a searchable grid and keeps the login session in step with the app leaving and
 * returning to the foreground. onCreateView fetches the series once and stores each entry in both
 * series, which the adapter shows, and seriessauv, the full copy. Each keystroke in the search box
 * rebuilds series from seriessauv. onPause and onResume share the CLICKTV preferences with Login.
 * Leaving the app disconnects and sets the disconnect flag, and resuming with that flag set signs
 * in again with the stored login and password.
 */
package renmerex.click_tv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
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

public class ListSeries extends Fragment{
	
	GridView  gridSeries;
	JSONArray ListSeries;
	ListView lsSeries;
	ListPaysAdapter lstPaysAdpater;
	/**
	 * The search listener clears and refills this list in place rather than replacing it, so the
	 * reference given to the adapter stays valid.
	 */
	ArrayList<HashMap<String, Object>> series = null;
	/**
	 * Unfiltered copy of every loaded series, used as the source each time the filter is applied
	 * again.
	 */
	ArrayList<HashMap<String, Object>> seriessauv;
	SimpleAdapter mSchedule;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	EditText Recherche;
	String device_id;
	private Timer myTimerConnect;
	
	View view;
	
	private int colors [] = {Color.parseColor("#242c39"),Color.parseColor("#000308")};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		view = inflater.inflate(R.layout.gridseries, container, false);
		gridSeries = (GridView)view.findViewById(R.id.gridViewSeries);
		series =  new ArrayList<HashMap<String,Object>>(); 
		seriessauv = new ArrayList<HashMap<String,Object>>();
		
		preferences = getActivity().getSharedPreferences("CLICKTV",Context.MODE_PRIVATE);
		
		Recherche = (EditText)view.findViewById(R.id.edtRechChaine);
		
		WebService service = new WebService();
		
		device_id = Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		
		lstPaysAdpater = new ListPaysAdapter(getActivity(), series, false, false, false, true);
		
		ListSeries   = service.ListSeries();
		
		if (ListSeries!=null)
    	{    		
	    	
	    	for (int i = 0; i < ListSeries.length(); i++) {
			HashMap<String, Object> serie = new HashMap<String, Object>();	
			JSONObject json_data=null;
			try {
				
				json_data = ListSeries.getJSONObject(i);
				serie.put("NOM", json_data.getString("NOM"));
				serie.put("DESCRIPTION", json_data.getString("DESCRIPTION"));
				serie.put("ID", json_data.getString("ID"));
            	// The logo path is appended to the fixed host prefix after "./" becomes "/" and
            	// spaces become %20, so "./logos/my show.png" ends as ".../logos/my%20show.png".
            	String url = "https://www.tv-portal.example"+json_data.getString("LOGO").replace("./", "/").replace(" ", "%20");
            	serie.put("Url", url);
            	// only checks that the logo address is a well-formed URL
            	new URL(url);
            	serie.put("LOGO", null);
            
			
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			series.add(serie);
			// Both lists hold the same map object, so filtering moves references and never copies
			// entries.
			seriessauv.add(serie);
	    	}    	    	
    	}
	    
	   
	
	    gridSeries.setAdapter(lstPaysAdpater);
			
		gridSeries.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		  {
			  // position indexes the filtered list, so a tap after a search opens the series shown
			  // at that spot.
			  HashMap<String, Object> serie = series.get(position);   
  	          Intent pgIntent = new Intent(getActivity(), DetailSerie.class);
  	          pgIntent.putExtra("ID", serie.get("ID").toString());
  	          
  	          startActivity(pgIntent);
		  }
		});	
		
		Recherche.addTextChangedListener(new TextWatcher(){
			  
		  public void afterTextChanged(Editable s) {}
		  
		  public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		  }
		
		  public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
			  
			 
			  HashMap<String, Object> map;
			  
			  
			  // Matching is a case-insensitive substring test on NOM: typing "la" keeps "Gala"
			  // because both sides are upper-cased first, and an empty box restores every entry in
			  // its first order.
			  if (Recherche.getText().toString().length()>0)
			  {	  
				  series.clear();
				  for (int i=0; i<seriessauv.size();i++)
				  {
					 map = seriessauv.get(i);						 
					 if (map.get("NOM").toString().toUpperCase().contains(Recherche.getText().toString().toUpperCase()))					 
					 {									  
						  series.add(map);	
					 }						  
				  }
			  }
			  else
			  {
				  series.clear();
				  for (int i=0; i<seriessauv.size();i++)
				  {
					  map = seriessauv.get(i);
					  series.add(map);
				  }
		  }
		    
		  lstPaysAdpater.notifyDataSetChanged();
	    }
	});
	
  return view;            
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		 
	    // getRunningTasks(1) returns at most the front task. If that task's top activity belongs
	    // to another package, the user has left the app and has not just moved between its own
	    // screens.
	    List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
	    if (!taskInfo.isEmpty())
        {
	    	if (!taskInfo.get(0).topActivity.getPackageName().equals(getActivity().getPackageName()))
	        {
	    		WebService service = new WebService();        
	        	service.Disconnect(preferences.getString("loginconnect", ""));
	        	
	        	editor = preferences.edit();
	        	editor.putBoolean("disconnect", true);       
	        	editor.commit();
	    	}
	    	
        }

	}
	/**
	 * Decodes the named file under the external storage root; BitmapFactory returns null when the
	 * file cannot be decoded.
	 */
	public static Bitmap getbitmap(String imageName) throws IOException {
		return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + imageName);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (preferences.getBoolean("disconnect", false))
		{
			WebService service = new WebService();
			 String login = preferences.getString("loginconnect", "");
				// Reuses the credentials that Login saved under loginconnect and passconnect, plus
				// the version code held in Login's static field, which keeps its default of 0
				// until Login.onCreate has run in this process.
				JSONArray connect = service.Connect(login,preferences.getString("passconnect", ""),device_id, Login.verCode);
				if (connect!=null)
				{
					JSONObject json_data=null;
					try {
						json_data = connect.getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// Any statut other than 1 is a refused login: the server message is shown
						// and the user is sent back to the Login screen.
						if (json_data.getInt("statut")!=1) 
						{
							Toast.makeText(getActivity(), Html.fromHtml(json_data.getString("message")), Toast.LENGTH_LONG).show();
							Intent intent = new Intent(getActivity(), Login.class);
							getActivity().finish();
							startActivity(intent);
							
						}
						else
						{
							service.Reconnect(login);
							editor = preferences.edit();
				        	editor.putBoolean("disconnect", false);       
				        	editor.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					service.Reconnect(login);
					editor = preferences.edit();
		        	editor.putBoolean("disconnect", false);       
		        	editor.commit();
				}
		}
	}
}
