/*
 * Supplies the main screen's pager with its four pages, creating a new page fragment for whichever
 * position the pager asks for.
 */
package ir.zenrerix.android.store.demo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ir.zenrerix.android.store.demo.fragment.CartFragment;
import ir.zenrerix.android.store.demo.fragment.CategoryFragment;
import ir.zenrerix.android.store.demo.fragment.HomeFragment;
import ir.zenrerix.android.store.demo.fragment.ProfileFragment;

/**
 * The four main pages, left to right: profile, cart, category, home.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 give profile, cart and category; every other position gives home, so
        // index 3, and any index outside 0..2, lands on home.
        switch (position) {
            case 0:
                return ProfileFragment.newInstance();
            case 1:
                return CartFragment.newInstance();
            case 2:
                return CategoryFragment.newInstance();
            default:
                return HomeFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Must agree with the switch above, because the pager calls getItem only for positions
        // below this count.
        return 4;
    }
}
