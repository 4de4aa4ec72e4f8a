/*
 * Dialog listing competitor entries that are carried in its arguments bundle as a parcelable list,
 * so they stay with the fragment when it is re-created. onCreateView inflates a recycler list,
 * init binds an adapter to it, and row actions go to a listener taken from setListener, a child
 * fragment or the host context. deleteItem and refreshList change the shown list and need init to
 * have run.
 */
package br.com.midatec.afv.coleta;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.coleta.adapter.ConcorrenteListAdapter;
import br.com.midatec.afv.coleta.cadastro.CadastroConcorrenteDialog;
import br.com.midatec.afv.dados.ColetaConcorrente;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ConcorrentesDialog extends BaseDialog {

    public static final String TAG = ConcorrentesDialog.class.getName();
    private static final String KEY_CONCORRENTES = "concorrentes";
    /**
     * Row listener passed to the adapter; init reads it when it builds the adapter, so it should
     * be set before then.
     */
    private ConcorrenteListAdapter.ConcorrenteListListener mListener;
    private ConcorrenteListAdapter mAdapter;

    public static ConcorrentesDialog newInstance(ArrayList<ColetaConcorrente> concorrentes) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_CONCORRENTES, concorrentes);
        ConcorrentesDialog concorrentesDialog = new ConcorrentesDialog();
        concorrentesDialog.setArguments(bundle);

        return concorrentesDialog;
    }

    /**
     * Removes the row from the argument list and hands the list to the adapter again; position
     * must be within the list.
     */
    public void deleteItem(int position) {
        getConcorrentes().remove(position);
        mAdapter.setList(getConcorrentes());
    }

    private List<ColetaConcorrente> getConcorrentes() {
        // Read from the arguments on every call, so the argument list is the one source of rows.
        return getArguments().getParcelableArrayList(KEY_CONCORRENTES);
    }

    @Override
    protected void init(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setAdapter(mAdapter = new ConcorrenteListAdapter(getContext(), getConcorrentes(), mListener));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_list, container, false);
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment != null) {
            // Removing an older dialog with the same tag first keeps only one copy registered
            // under TAG.
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        show(fragmentManager, TAG);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // A child fragment that passes this check becomes the listener and replaces any listener
        // set earlier.
        if (fragment instanceof CadastroConcorrenteDialog.OnConcorrenteListener) {
            mListener = (ConcorrenteListAdapter.ConcorrenteListListener) fragment;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is only a fallback, used when no listener was set before attachment.
        if (mListener == null && context instanceof ConcorrenteListAdapter.ConcorrenteListListener) {
            mListener = (ConcorrenteListAdapter.ConcorrenteListListener) context;
        }
    }

    public void setListener(ConcorrenteListAdapter.ConcorrenteListListener listener) {
        this.mListener = listener;
    }

    public void refreshList() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on each resume, so the size follows a rotation; getContext is null once the
        // dialog is detached.
        if (getContext() != null && Utils.isLandScapeTablet(getContext())) {
            changeWidthHeight(80, 60);
        }
    }
}
