/*
 * Supplies pager pages. Position 0 is the country list with REPLAY "0", any other position returns
 * null, and the page count is whatever number the constructor received.
 */
package renmerex.click_tv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Returned as is by getCount; nothing compares it with the single page getItem builds.
     */
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                ListPays pays = new ListPays();
                Bundle args = new Bundle();
                args.putString("REPLAY", "0");
                pays.setArguments(args);
                return pays;

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
