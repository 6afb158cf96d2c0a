/*
 * Callback that AdapterChaine calls with the clicked row view and its adapter position.
 */
package renmerex.click_tv;

import android.view.View;

public interface CustomItemClickListener {
	  public void onItemClick(View v,int position);
	}
