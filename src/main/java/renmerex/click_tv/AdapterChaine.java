/*
 * RecyclerView adapter that shows each channel map as a name from "NOM" and an image that Picasso
 * loads from "Url". Clicks on a row go to the CustomItemClickListener given at construction, along
 * with the holder's position. The Picasso context is taken from an inflated row, so binding
 * depends on onCreateViewHolder having run first.
 */
package renmerex.click_tv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterChaine extends RecyclerView.Adapter<AdapterChaine.ViewHolder> {
	
	ArrayList<HashMap<String, Object>> lstChaines;
	Context mContext;
	VideoView video;
	CustomItemClickListener listener;
	
	public AdapterChaine(ArrayList<HashMap<String, Object>> lstChaines, CustomItemClickListener listener) {
        this.lstChaines = lstChaines;
        this.listener=listener;
    }
	
	
	public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTitreChaine ;
        public ImageView imgChaines;
        
        public ViewHolder(View v) {
            super(v);
            mTitreChaine = (TextView) v.findViewById(R.id.txpays);
            imgChaines = (ImageView) v.findViewById(R.id.impays);
        }
       
    }

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {		
				
		holder.mTitreChaine.setText(lstChaines.get(position).get("NOM").toString());		
		// Spaces in the stored URL are encoded before loading; for example "logo tv.png" becomes
		// "logo%20tv.png".
		Picasso.with(mContext).load(lstChaines.get(position).get("Url").toString().replace(" ", "%20")).into(holder.imgChaines);
	}
	
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    // create a new view
		
		View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.customcellpays, parent, false);
		// Declared final so the click listener can ask the holder for its position at click time,
		// not the position it had when it was created.
		final ViewHolder vh = new ViewHolder(v);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onItemClick(v, vh.getPosition());
			}
		}) ;
		
     
		
		mContext = v.getContext();
		// Searches the parent and its descendants for the video view; the result is null when the
		// RecyclerView holds none.
		video = (VideoView) parent.findViewById(R.id.videoTV);
		
		return vh;
	}

	@Override
	public int getItemCount() {
		return lstChaines.size();
	}



}
