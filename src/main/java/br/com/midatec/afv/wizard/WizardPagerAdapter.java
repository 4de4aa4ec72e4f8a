package br.com.midatec.afv.wizard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.midatec.afv.wizard.fragments.BaseWizardFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Pages are keyed by fragment tag, and a page's position is the order its tag was first inserted.
 */
public class WizardPagerAdapter extends FragmentPagerAdapter {

    private HashMap<String, Fragment> fragments;

    public WizardPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new LinkedHashMap<>();
    }

    private void setFragment(BaseWizardFragment fragment) {
        // A fragment whose tag is already present replaces the old one at its original position;
        // no page is added.
        fragments.put(fragment.getFragmentTag(), fragment);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The keys are copied on every call, so each lookup is linear in the page count.
        return fragments.get(new ArrayList<>(fragments.keySet()).get(position));
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(getItem(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int index = new ArrayList<>(fragments.values()).indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    public void setFragments(BaseWizardFragment... fragmentst) {
        for (BaseWizardFragment fragment : fragmentst) {
            setFragment(fragment);
        }
    }
}
