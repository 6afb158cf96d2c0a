/*
 * Shows a channel's programme guide for one replay date and starts replay playback of a tapped
 * programme. onCreate reads the channel id and the date from the launching intent and fetches the
 * entries with WebService.ListEPGChaine. It copies each JSON object into a HashMap under the keys
 * that the adapter and the click handler read, then binds the list. The adapter and the click
 * handler share progs, so a tapped position indexes the same entry that is shown.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListProgrammeChaine extends Activity {
	
	ListView lstProg;
	ArrayList<HashMap<String, Object>> progs;
	AdapterProg mSchedule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_listprog);
				
		lstProg = (ListView)this.findViewById(R.id.lstprog);
		progs =  new ArrayList<HashMap<String,Object>>();
		WebService service = new WebService();
		mSchedule = new AdapterProg(getApplicationContext(), progs);
		// The launching intent must carry extras, because getExtras() is dereferenced without a
		// check here and again in the click handler.
		String sDateReplay = this.getIntent().getExtras().getString("DateReplay");
		JSONArray ListProgs = service.ListEPGChaine(this.getIntent().getExtras().getString("IDCHAINE", ""), true, sDateReplay);
		
	    if (ListProgs!=null)
	    {			    	
	    	for (int i = 0; i < ListProgs.length(); i++) {
	    		HashMap<String, Object> prog = new HashMap<String, Object>();	
				JSONObject json_data=null;
				try {
					json_data = ListProgs.getJSONObject(i);
					
					prog.put("Titre", json_data.getString("TITRE"));
					prog.put("Description", json_data.getString("DESCRIPTION"));
					prog.put("Categorie", json_data.getString("CATEGORIE"));
					prog.put("DateDeb", json_data.getString("DATEDEBUT"));
					prog.put("HeureDeb", json_data.getString("HEUREDEBUT"));
					prog.put("TPSREPLAY", json_data.getString("TPSREPLAY"));
					prog.put("Icon", "");
				
				} catch (JSONException e) {
					e.printStackTrace();
				}

			  // The map is added even when a JSON field is missing, so that entry keeps only the
			  // keys put before the exception.
			  progs.add(prog);
	    	}
						    	
	    	mSchedule.notifyDataSetChanged();
	    }
	    
	    lstProg.setAdapter(mSchedule);
	    lstProg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	          
	          HashMap<String, Object> prog = progs.get(position);   
          	  
	          Intent pgIntent = new Intent(ListProgrammeChaine.this, LectureChaine.class);
	          
	          // The incoming extras are remapped for the player: the caller's ID becomes IDCHAINE,
	          // and the caller's IDCHAINE becomes IDEPG.
	          pgIntent.putExtra("IDCHAINE",ListProgrammeChaine.this.getIntent().getExtras().getString("ID", ""));
	          pgIntent.putExtra("IDEPG",ListProgrammeChaine.this.getIntent().getExtras().getString("IDCHAINE", ""));
	          pgIntent.putExtra("TPSREPLAY", (String) prog.get("TPSREPLAY"));
	          pgIntent.putExtra("HEUREDEBUT", (String) prog.get("HeureDeb"));
	          pgIntent.putExtra("DATEREPLAY", sDateReplay);
	          pgIntent.putExtra("REPLAY", true);
	          ListProgrammeChaine.this.startActivity(pgIntent);
	        }
	    });
	}
	
	
}
