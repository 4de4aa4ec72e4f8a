/*
 * Supplies a ViewPager with one PageFragment per Page in the list. FragmentStatePagerAdapter lets
 * off-screen fragments be destroyed and rebuilt from the list, and the titles are one-based page
 * numbers.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragment.PageFragment;

import br.com.privario.ui.view.layout.Page;

import java.util.List;

public class PageAdapter extends FragmentStatePagerAdapter {

    private List pages;

    public PageAdapter(FragmentManager fm, List pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return PageFragment.newInstance((Page) pages.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gives "1" and position 4 gives "5".
        return "" + (position + 1);
    }

}
