/*
 * RecyclerView adapter for films: each card shows "NOM", loads "Url" with Picasso and keeps its
 * map as the button's tag. Pressing the button opens DetailFilm with a link built from the site
 * prefix plus "Lien", typefilm "1", and the whole map under "film". The context used for Picasso
 * and for starting activities comes from a created holder.
 */
package renmerex.click_tv;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterFilm extends RecyclerView.Adapter<AdapterFilm.ViewHolder> {

	ArrayList<HashMap<String, Object>> lstFilms;
	Context mContext;

	public AdapterFilm(ArrayList<HashMap<String, Object>> lstFilms) {
		this.lstFilms = lstFilms;

	}


	public static class ViewHolder extends RecyclerView.ViewHolder {

		public TextView mTitreCat ;
		public ImageView imgFilms;
		public Button btFilms;

		public ViewHolder(View v) {
			super(v);
			mTitreCat = (TextView) v.findViewById(R.id.txTitreFilms);
			imgFilms = (ImageView) v.findViewById(R.id.imgFilms);
			btFilms = (Button) v.findViewById(R.id.btLauchFilms);
		}

	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {		

		holder.mTitreCat.setText(lstFilms.get(position).get("NOM").toString());		
		Picasso.with(mContext).load((String)lstFilms.get(position).get("Url")).into(holder.imgFilms);
		// The listener reads the film from the clicked button's tag, so it gets the map last bound
		// to that card and not a position captured earlier.
		holder.btFilms.setTag(lstFilms.get(position));

		holder.btFilms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, Object> Film = (HashMap<String, Object>) v.getTag();
				Intent intent = new Intent(mContext,DetailFilm.class) ;
				intent.putExtra("lien", "https://streamhost.example/films/"+Film.get("Lien").toString());
				intent.putExtra("typefilm", "1");
				// HashMap is Serializable, so the whole map goes in as an extra, and DetailFilm
				// reads it back under the "film" key.
				intent.putExtra("film", Film);
				// With MULTIPLE_TASK alongside NEW_TASK, each press starts DetailFilm in a new
				// task rather than bringing an existing one forward.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				mContext.startActivity(intent);
			}
		});
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view

		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.itemfilm, parent, false);
		
		ViewHolder vh = new ViewHolder(v);

		mContext = v.getContext();
		return vh;
	}

	@Override
	public int getItemCount() {
		return lstFilms.size();
	}



}
