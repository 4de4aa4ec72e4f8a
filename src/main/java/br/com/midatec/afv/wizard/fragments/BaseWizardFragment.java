package br.com.midatec.afv.wizard.fragments;

import br.com.midatec.afv.wizard.ListaWizardActivity;
import br.com.midatec.util.BaseFragment;

/**
 * Contract for wizard pages. The tag identifies the page in the adapter, isValidState gates moving
 * forward, and resetValid runs when the page is shown again.
 */
public abstract class BaseWizardFragment extends BaseFragment {
    public abstract String getFragmentTag();
    public abstract boolean isValidState();
    public abstract void resetValid();

    /**
     * Only valid while the fragment is attached to a ListaWizardActivity.
     */
    public ListaWizardActivity getWizardActivity() {
        return (ListaWizardActivity) getActivity();
    }
}
