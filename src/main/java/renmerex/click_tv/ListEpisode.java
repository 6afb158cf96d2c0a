/*
 * Shows the episodes of one season of a series in a grid and plays the tapped episode. onCreate
 * reads IDSAISON, IDSERIE and NOMSAISON from the intent and fetches the episode array from
 * WebService. It maps each entry to NOM, ID, a full LIEN and a logo Url, then refreshes
 * AdapterEpisode. A click sends the episode's ID and LIEN to LectureChaine with SERIE set.
 * GetListEpisodes holds the same mapping as an AsyncTask.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ListEpisode extends Activity {
TextView txSaison;
JSONArray ListEpisodes;
AdapterEpisode adapter;
GridView gridEpisode;
    String IDSaison,IDSerie;
    ArrayList<HashMap<String, Object>> episodes = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode);
        // The intent must carry extras; missing keys yield null IDs that are passed to
        // GetListEpisodes as is.
        IDSaison = getIntent().getExtras().getString("IDSAISON");
        IDSerie = getIntent().getExtras().getString("IDSERIE");
        episodes=new ArrayList<HashMap<String, Object>>();
        adapter = new AdapterEpisode(ListEpisode.this,episodes);
        gridEpisode = (GridView) findViewById(R.id.gridEpisode);
        txSaison= (TextView)findViewById(R.id.txSaison);
        gridEpisode.setAdapter(adapter);
        txSaison.setText(getIntent().getExtras().getString("NOMSAISON"));
        WebService wb= new WebService();
        ListEpisodes = wb.GetListEpisodes(IDSerie,IDSaison);
        if (ListEpisodes!= null) {

            for (int i = 0; i < ListEpisodes.length(); i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                try {
                    item.put("NOM",ListEpisodes.getJSONObject(i).getString("EPISODE"));
                    item.put("ID",ListEpisodes.getJSONObject(i).getString("ID"));
                    // LIEN from the server is a path relative to the series folder and is prefixed
                    // here to form a full address.
                    item.put("LIEN","https://www.tvportal.example/series/"+ListEpisodes.getJSONObject(i).getString("LIEN"));
                    // Same logo rewrite as the other lists: "./" becomes "/" and spaces become
                    // %20.
                    String url ="https://www.tvportal.example" + ListEpisodes.getJSONObject(i).getString("LOGO").replace("./", "/").replace(" ", "%20");
                    item.put("Url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Added even when a key is missing, keeping grid positions aligned with the array.
                episodes.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        // Gives the grid input focus so key navigation starts on the episodes.
        gridEpisode.requestFocus();
        gridEpisode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> map =episodes.get(position);
                Intent i = new Intent(ListEpisode.this, LectureChaine.class);
                i.putExtra("typefilm", "3");
                i.putExtra("ID",(String) map.get("ID"));
                i.putExtra("SERIE",true);
                i.putExtra("lien",(String) map.get("LIEN"));
                startActivity(i);
            }
        });
    }
    /**
     * onPreExecute runs on the UI thread, so the request itself happens there; doInBackground only
     * maps the already fetched array into episodes.
     */
    private class GetListEpisodes extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            WebService wb= new WebService();
            ListEpisodes = wb.GetListEpisodes(IDSerie,IDSaison);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... param) {
            if (ListEpisodes!= null) {

                for (int i = 0; i < ListEpisodes.length(); i++) {
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    try {
                        item.put("NOM",ListEpisodes.getJSONObject(i).getString("EPISODE"));
                        item.put("ID",ListEpisodes.getJSONObject(i).getString("ID"));
                        item.put("LIEN","https://www.tvportal.example/series/"+ListEpisodes.getJSONObject(i).getString("LIEN"));
                        // Unlike onCreate, spaces in LOGO are not encoded here.
                        String url ="https://www.tvportal.example" + ListEpisodes.getJSONObject(i).getString("LOGO").replace("./", "/");
                        item.put("Url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    episodes.add(item);
                    // onProgressUpdate does nothing beyond super, so the grid is refreshed once,
                    // in onPostExecute.
                    publishProgress(0);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            adapter.notifyDataSetChanged();

        }
    }
}
