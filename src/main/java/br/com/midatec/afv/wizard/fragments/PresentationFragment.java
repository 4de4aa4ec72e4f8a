/*
 * A wizard step that only inflates a fixed layout and holds no state, so it always reports valid
 * and has nothing to reset.
 */
package br.com.midatec.afv.wizard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.midatec.afv.R;

public class PresentationFragment extends BaseWizardFragment {

    /**
     * The arguments are an empty bundle, and nothing is read back from them.
     */
    public static PresentationFragment newInstance() {
        Bundle args = new Bundle();
        PresentationFragment fragment = new PresentationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isValidState() {
        return true;
    }

    @Override
    public void resetValid() {

    }


    /**
     * No views are bound; the inflated layout is returned as it is.
     */
    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView =
                inflater.inflate(R.layout.fragment_presentation_wizard, container, false);
        return fragView;
    }

    @Override
    public String getFragmentTag() {
        return PresentationFragment.class.getSimpleName();
    }
}
