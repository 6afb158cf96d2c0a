/*
 * Binds a list of string-keyed maps to grid or list cells, showing each map's "NOM" as text and
 * loading the image at its "Url" with Picasso. The constructor flags choose one of five cell
 * layouts. The list passed in is held by reference, so callers that add to it and then notify the
 * adapter see the new rows. Each cell view carries a ViewHolder as its tag. GetListChaines fetches
 * channels for IDCat into lstchaines and notifies lstChainesAdpater as each one arrives.
 */
package renmerex.click_tv;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPaysAdapter extends BaseAdapter {
    private Context context;
    public final LayoutInflater mInflater;
    String IDCat;
    ArrayList<HashMap<String, Object>> lstpays;
    boolean films;
    boolean series;
    boolean chaines;
    boolean cat;
    ListPaysAdapter lstChainesAdpater;
    ArrayList<HashMap<String, Object>> lstchaines;
    /**
     * Every map must hold non-null "NOM" and "Url" values, since getView calls toString on both.
     */
    public ListPaysAdapter(Context context, ArrayList<HashMap<String, Object>> lstpays,boolean films,boolean chaines,boolean cat,boolean series) {
        this.context = context;
        this.lstpays = lstpays;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.films = films;
        this.chaines = chaines;
        this.cat = cat;
        this.series = series;
        lstchaines = new ArrayList<HashMap<String, Object>>();
    }


    /**
     * Appends to the list shared with the caller, so the caller's list grows too, then redraws.
     */
    public void addItem(final HashMap<String, Object> item) {
        lstpays.add(item);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return lstpays.size();
    }

    @Override
    public Object getItem(int position) {
        return lstpays.get(position);
    }

    /**
     * Ids are positions, so an item's id changes when items are inserted before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view=null;
        HashMap<String,Object> map = lstpays.get(position);

        // A cell is inflated only when no recycled view is given, and its layout is fixed at that
        // point.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();

            // The cell layout depends on the kind of list shown
            if(films) {
                // The first true flag wins, in the order films, series, chaines, cat; with all
                // flags false, as both fragments here pass, the pays cell is used.
                view = mInflater.inflate(R.layout.customcellfilms, null);
            }else if(series){
                view = mInflater.inflate(R.layout.cellseriesaison, null);
            }else if(chaines) {
                view = mInflater.inflate(R.layout.customcellnewchaines, null);
            }else if(cat){
                view = mInflater.inflate(R.layout.rowlistfilms,null);
            }else {
                view = mInflater.inflate(R.layout.customcellpays, null);
            }

            viewHolder.txNomPays = (TextView)view.findViewById(R.id.txpays);
            viewHolder.txNomPays.setText(map.get("NOM").toString());
            viewHolder.imLogo = (ImageView)view.findViewById(R.id.impays);
            // Spaces are encoded as "%20" before loading, e.g. ".../my logo.png" becomes
            // ".../my%20logo.png".
            Picasso.with(context).load(map.get("Url").toString().replace(" ","%20")).into(viewHolder.imLogo);

            view.setTag(viewHolder);
        }else{
            view = convertView;
        }
        // This block runs for both new and recycled views, binding the current position's name and
        // image onto the view.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.txNomPays = (TextView)view.findViewById(R.id.txpays);
        holder.txNomPays.setText(map.get("NOM").toString());
        holder.imLogo = (ImageView)view.findViewById(R.id.impays);
        // An empty "Url" starts no image load for this cell.
        if(map.get("Url").equals("")) {

        }else{
            Picasso.with(context).load(map.get("Url").toString().replace(" ", "%20")).into(holder.imLogo);
        }
        view.setTag(holder);


        return view;
    }

    public static class ViewHolder {
        public TextView txNomPays;
        public RecyclerView gridFilms;
        public ImageView imLogo;
    }
    /**
     * Fetches the channels for IDCat with the fixed arguments shown, builds one map per entry and
     * adds it to lstchaines even when a key is missing, publishing progress after each one.
     */
    private class GetListChaines extends AsyncTask<Void, Integer, Void> {
        Boolean NewMess = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread once per published entry.
            lstChainesAdpater.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            WebService service = new WebService();
            JSONArray ListChaines;
            ListChaines =service.ListChaines("","1",IDCat,"","","0");
            if(ListChaines  !=null){
                for (int j = 0; j < ListChaines.length(); j++) {
                    HashMap<String,Object> map = new HashMap<>();
                    try {

                        JSONObject json = ListChaines.getJSONObject(j);
                        map.put("Chaine", json.getString("CHAINE"));
                        map.put("NOM", json.getString("CHAINE"));
                        map.put("DESCRIPTION", json.getString("DESCRIPTION"));
                        map.put("ID",json.getString("ID"));
                        map.put("Lien",json.getString("LIEN"));
                        // Spaces are encoded here already, so the replace in getView finds none
                        // left to change for these URLs.
                        String url = "https://www.streamhost.example"+json.getString("LOGO").replace("./","/").replace(" ","%20");
                        map.put("Url",url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    lstchaines.add(map);
                    publishProgress(0);
                }
            }
            return null;
        }
        protected void onPostExecute(Void result) {

        }
    }
}
