/*
 * ListView or GridView adapter for episodes: each cell shows the map's "NOM" text and the image at
 * "Url" loaded by Picasso, and uses the row index as its item id.
 */
package renmerex.click_tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterEpisode extends BaseAdapter {

	private Context context;
	public final LayoutInflater mInflater;
	ArrayList<HashMap<String, Object>> lstEpisode;


	public AdapterEpisode(Context context, ArrayList<HashMap<String, Object>> lstEpisode) {
		this.context = context;
		this.lstEpisode = lstEpisode ;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lstEpisode.size();
	}

	@Override
	public Object getItem(int position) {
		return lstEpisode.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> prog = lstEpisode.get(position);
		// affiche les champs de la cellule
		convertView = null ;

		View vi = convertView;

		if (convertView == null) {
			final ViewHolder holder = new ViewHolder();
			vi = mInflater.inflate(R.layout.cellseriesaison, null);
			holder.txNomSaison = (TextView) vi.findViewById(R.id.txpays);
			holder.txNomSaison.setText(prog.get("NOM").toString());
			holder.imLogo = (ImageView) vi.findViewById(R.id.impays);	
			// The Url value is cast to String, so every map must store it as a String or the cast
			// throws ClassCastException.
			Picasso.with(context).load((String)prog.get("Url")).into(holder.imLogo);
				

		}

		return vi;


	}
	public static class ViewHolder {
		public TextView txNomSaison;
		public ImageView imLogo ;
	}

}
