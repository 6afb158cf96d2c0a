/*
 * Adapter for seasons: each cell shows the map's "NOM" and loads "Url" with Picasso. It reuses
 * convertView when one is passed and inflates cellseriesaison otherwise.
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

public class AdapterSaison extends BaseAdapter {

	private Context context;
	public final LayoutInflater mInflater;
	ArrayList<HashMap<String, Object>> lstsaisons;


	public AdapterSaison(Context context, ArrayList<HashMap<String, Object>> lstsaisons) {
		this.context = context;
		this.lstsaisons = lstsaisons ;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lstsaisons.size();
	}

	@Override
	public Object getItem(int position) {
		return lstsaisons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> prog = lstsaisons.get(position);
		// affiche les champs de la cellule
		View vi = convertView;

		if (convertView == null) {
			vi = mInflater.inflate(R.layout.cellseriesaison, null);
		}
		// The holder is rebuilt and the views looked up on every call, including for a recycled
		// view, so the text and image are always reset to this position's data.
		final ViewHolder holder = new ViewHolder();
		holder.txNomSaison = (TextView) vi.findViewById(R.id.txpays);
		holder.txNomSaison.setText(prog.get("NOM").toString());
		holder.imLogo = (ImageView) vi.findViewById(R.id.impays);	
		// The Url value is cast to String; DetailSerie stores it as one.
		Picasso.with(context).load((String)prog.get("Url")).into(holder.imLogo);

		return vi;


	}
	public static class ViewHolder {
		public TextView txNomSaison;
		public ImageView imLogo ;
	}

}
