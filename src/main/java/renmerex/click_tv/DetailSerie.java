/*
 * Series detail screen: inside onCreate it fetches the series with WebService.GetDetailSeries for
 * the "ID" extra, then fills the name, description and logo. It turns the series' LISTESAISON
 * array into season maps that AdapterSaison shows in a grid. Tapping a season opens ListEpisode
 * with the series ID, the season ID and the season name.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailSerie extends Activity {

	String IDSerie ;
	AdapterSaison adapter ;
	ArrayList<HashMap<String,Object>> saison = null ;
	GridView gridSaison ;
	TextView txDescription ;
	ImageView imLogoSerie ;
	TextView txNom ;
	JSONObject JSSerie ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_serie);

		Bundle extras = getIntent().getExtras();
		// The caller must pass an "ID" extra; getExtras returns null when the intent has no
		// extras.
		IDSerie = extras.getString("ID") ;
		WebService WS = new WebService() ;
		JSSerie = WS.GetDetailSeries(IDSerie) ;
		saison = new ArrayList<HashMap<String,Object>>() ;
		gridSaison = (GridView) findViewById(R.id.gridSaison) ;
		imLogoSerie = (ImageView) findViewById(R.id.imLogo) ;
		txDescription = (TextView) findViewById(R.id.txDescription) ;
		txNom = (TextView) findViewById(R.id.txNom) ;
		// The adapter is bound to the same saison list the loop fills below, and that loop ends
		// before onCreate returns, so the grid shows every season on its first layout without
		// notifyDataSetChanged.
		adapter = new AdapterSaison(this,saison) ;
		gridSaison.requestFocus();
		gridSaison.setAdapter(adapter) ;

		if (JSSerie != null) {
			JSONArray SaisonSerie = null ;
			try {
				SaisonSerie = JSSerie.getJSONArray("LISTESAISON") ;

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If LISTESAISON is missing, its JSONException leaves SaisonSerie null, and this loop
			// condition then skips the loop.
			for (int i=0; SaisonSerie != null && i<SaisonSerie.length(); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				try {
					item.put("NOM", SaisonSerie.getJSONObject(i).getString("SAISON"));
					// "ID" and "IDSAISON" both hold IDSAISON; the click handler reads IDSAISON,
					// plus IDSERIE, which is copied onto each item from the series' own ID.
					item.put("ID", SaisonSerie.getJSONObject(i).getString("IDSAISON"));
					item.put("IDSAISON", SaisonSerie.getJSONObject(i).getString("IDSAISON"));
					item.put("IDSERIE",JSSerie.getString("ID")) ;
					// For example, a LOGO of "./logos/s 1.png" becomes the site prefix plus
					// "/logos/s%201.png".
					String url =  "https://www.streamhost.example"+SaisonSerie.getJSONObject(i).getString("LOGO").replace("./", "/").replace(" ", "%20") ;
					item.put("Url", url);
					// Built only to check the URL format. A MalformedURLException is logged and
					// the item is left out, as is one missing a field.
					new URL(url);

					item.put("LOGO",null);	
					saison.add(item) ;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		// The fields are filled in order, and the first missing key ends the block; for example,
		// without NOM neither the description nor the logo is set.
		if (JSSerie != null) {
			try {
				txNom.setText(JSSerie.getString("NOM"));
				txDescription.setText(JSSerie.getString("DESCRIPTION"));
				Picasso.with(DetailSerie.this).load("https://www.streamhost.example"+JSSerie.getString("LOGO").replace("./", "/").replace(" ", "%20")).into(imLogoSerie);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		gridSaison.setOnItemClickListener(new AdapterView.OnItemClickListener() {             
			@Override
			public void onItemClick(AdapterView<?> parent, View view,                  
					int position, long id) {
				// position indexes saison, the same list whose size AdapterSaison reports, so each
				// cell maps to its own season.
				HashMap<String,Object> selectedItem = saison.get(position) ;
				Intent intent =  new Intent(DetailSerie.this,ListEpisode.class);
				intent.putExtra("IDSERIE", selectedItem.get("IDSERIE").toString());
				intent.putExtra("IDSAISON", selectedItem.get("IDSAISON").toString());
				intent.putExtra("NOMSAISON", selectedItem.get("NOM").toString());

				startActivity(intent);
			}             
		});  
	}
}
