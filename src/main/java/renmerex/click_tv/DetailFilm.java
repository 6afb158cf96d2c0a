/*
 * Film detail screen: it reads the film map passed as the "film" extra, shows its "DESCRIPTION"
 * and poster, and offers a button that opens LectureChaine with the film's link and ID before
 * finishing. A background task asks WebService for suggestions for the film's ID, turns each reply
 * object into a map in filmsuggest, then refreshes the grid. Tapping a suggestion starts a new
 * DetailFilm with that map and closes the current one.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailFilm extends Activity {
	GridView gridFilms ;
	ListPaysAdapter lstChainesAdpater ;
	ArrayList<HashMap<String, Object>> filmsuggest ;
	HashMap<String, Object>  films ;
	ScrollView scrollFilms ;
	TextView txDescription ;
	ImageView imLogo ;
	Button btLancer ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_film);
		Bundle extras = getIntent().getExtras();		
		gridFilms = (GridView) findViewById(R.id.gridViewFilms);

		scrollFilms = (ScrollView) findViewById(R.id.scroolFilms);
		scrollFilms.fullScroll(View.FOCUS_UP);

		// The screen expects a "film" extra holding a HashMap; the cast is unchecked, so the map
		// must be one such as AdapterFilm or this class's own suggestions put in.
		films = (HashMap<String, Object>) ((extras == null) ? "" : extras.get("film"));

		filmsuggest = new ArrayList<HashMap<String, Object>>() ;
		txDescription = (TextView) findViewById(R.id.txDescription) ;
		imLogo = (ImageView) findViewById(R.id.imAffiche) ;
		btLancer = (Button) findViewById(R.id.btLancer) ;

		// The map must carry DESCRIPTION, Url, Lien and ID; both AdapterFilm and the suggestion
		// task below set all four.
		txDescription.setText(films.get("DESCRIPTION").toString());

		Picasso.with(this).load((String)films.get("Url")).into(imLogo);



		btLancer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailFilm.this, LectureChaine.class);
				intent.putExtra("lien",films.get("Lien").toString() );
				// LectureChaine receives typefilm "films" and the raw Lien, without the site
				// prefix that AdapterFilm adds to its own "lien" extra.
				intent.putExtra("typefilm","films");
				intent.putExtra("ID",(String)films.get("ID") );
				startActivity(intent);
				// Finishing after the start removes this screen from the back stack, so going back
				// from the player skips it.
				finish();


			}
		});



		// filmsuggest is handed over empty and filled later by GetListSuggestion, which is why
		// that task ends with notifyDataSetChanged.
		lstChainesAdpater = new ListPaysAdapter(this, filmsuggest, true,false,false,false);
		gridFilms.setAdapter(lstChainesAdpater);
		gridFilms.setOnItemClickListener(new AdapterView.OnItemClickListener() {             

			@Override
			public void onItemClick(AdapterView<?> parent, View view,                  
					int position, long id) {
				HashMap<String,Object> selectedItem = filmsuggest.get(position) ;
				// Each suggestion replaces this screen with a new DetailFilm for the chosen film,
				// so the back stack keeps one detail page at a time.
				Intent intent =  new Intent(DetailFilm.this,DetailFilm.class);
				intent.putExtra("lien", selectedItem.get("Lien").toString());
				intent.putExtra("ID",(String)selectedItem.get("ID") );
				intent.putExtra("film", selectedItem);
				startActivity(intent);
				finish();
			}             
		});
		
		
		new GetListSuggestion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Focus starts on the launch button; onProgressUpdate marks it selected again once the
		// grid has filled.
		btLancer.requestFocus();


	}


	private class GetListSuggestion extends AsyncTask<Void, Integer, Void> {

		Boolean NewMess = false;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread after the background loop has added every suggestion it could
			// read, so the grid redraws once with the full list.
			lstChainesAdpater.notifyDataSetChanged();
			// Filling the grid can move the scroll position, so the screen is brought back to the
			// top, where the description and launch button are.
			scrollFilms.fullScroll(View.FOCUS_UP);
			scrollFilms.smoothScrollTo(0,  0);
			btLancer.setFocusableInTouchMode(true);
			btLancer.setSelected(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// cree objet de connexion au web service
			WebService WS = new WebService();
			JSONArray ListSuggestions = WS.ListFilmsSuggestions((String)films.get("ID")) ;
			if (ListSuggestions != null) {
				for (int i = 0; i <  ListSuggestions.length(); i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					try {
						JSONObject jsonObject = ListSuggestions.getJSONObject(i);
						// Both "Chaine" and "NOM" take the FILMS field, so an adapter reading
						// either key shows the film title.
						item.put("Chaine", jsonObject.getString("FILMS"));
						item.put("NOM", jsonObject.getString("FILMS"));								
						item.put("DESCRIPTION", jsonObject.getString("DESCRIPTION"));
						item.put("ID", jsonObject.getString("ID"));
						item.put("Lien", jsonObject.getString("LIEN"));
						// The logo path has "./" changed to "/" and spaces encoded; for example
						// "./img/a b.jpg" becomes the site prefix plus "/img/a%20b.jpg".
						item.put("Url", "https://www.streamhost.example"+jsonObject.getString("LOGO").replace("./", "/").replace(" ","%20"));
						// Only a suggestion read whole is added, so a click has its Lien.
						filmsuggest.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			publishProgress(0);




			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
		}
	}

}
