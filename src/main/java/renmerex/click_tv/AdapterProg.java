/*
 * Adapter for programme listings: each row inflates ligneprog and fills the title, category, start
 * date, start hour and description from the map's "Titre", "Categorie", "DateDeb", "HeureDeb" and
 * "Description" values, plus an icon from "Icon". addItem appends to the list and tells the
 * attached view to redraw.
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

public class AdapterProg extends BaseAdapter {

	private Context context;
	public final LayoutInflater mInflater;
	ArrayList<HashMap<String, Object>> lstprog;


	public AdapterProg(Context context, ArrayList<HashMap<String, Object>> lstprog) {
		this.context = context;
		this.lstprog = lstprog ;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lstprog.size();
	}

	@Override
	public Object getItem(int position) {
		return lstprog.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	public void addItem(HashMap<String, Object> item) { 
		lstprog.add(item); 
		// The constructor stored the caller's list itself, so this add also changes the list the
		// caller holds; the notify call makes the attached view redraw with the new row.
		notifyDataSetChanged(); 
	}
	// appele pour chaque element de la liste au rendu de la vue

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> prog = lstprog.get(position);
		// affiche les champs de la cellule
		View vi = convertView;
		// A new row is inflated on every call and the passed convertView is replaced, so each row
		// gets a fresh holder.
		vi = mInflater.inflate(R.layout.ligneprog, null);
		final ViewHolder holder = new ViewHolder();
		holder.txTitre = (TextView) vi.findViewById(R.id.txTitre);
		holder.txDescription = (TextView) vi.findViewById(R.id.txDescription);
		holder.txCat = (TextView) vi.findViewById(R.id.txCat);
		holder.txHeureDeb = (TextView) vi.findViewById(R.id.txHeureDeb);
		holder.txDate = (TextView) vi.findViewById(R.id.txDate);
		// Each of these five keys must map to a non-null value, since calling toString on null
		// throws NullPointerException.
		holder.txTitre.setText(prog.get("Titre").toString());
		holder.txCat.setText(prog.get("Categorie").toString());	
		holder.txDate.setText(prog.get("DateDeb").toString());		
		holder.txHeureDeb.setText(prog.get("HeureDeb").toString());			
		holder.txDescription.setText(prog.get("Description").toString());
		holder.imLogo = (ImageView) vi.findViewById(R.id.improg);			


		// Any exception while starting the icon load, such as a non-String Icon value, is
		// swallowed so the row still shows its text.
		try {
			Picasso.with(context).load((String)prog.get("Icon")).into(holder.imLogo);

		}catch(Exception e) {

		}
		vi.setTag(holder);			

		return vi;


	}
	public static class ViewHolder {
		public TextView txTitre;
		public TextView txDescription;
		public TextView txCat ;
		public TextView txHeureDeb ;
		public TextView txDate ;
		public ImageView imLogo ;
	}

}
