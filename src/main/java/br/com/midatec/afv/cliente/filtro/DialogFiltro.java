/*
 * Shows a dialog that edits a copy of a client filter through two spinners (inactive option and
 * sort order) and a checklist of statuses. Status checkboxes change the copy's Status objects at
 * once, while the spinners reach the copy only through save(). The edited filter reaches the
 * caller only through OnFilterListener.
 */
package br.com.midatec.afv.cliente.filtro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.FiltroSpinner;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.guaranilib.view.MaterialSpinner;

import java.util.List;

public class DialogFiltro extends BaseDialog implements View.OnClickListener {
    private static final String TAG = DialogFiltro.class.getName();
    private static final String KEY_FILTRO = "filtro";

    private RecyclerView mRecyclerView;
    private MaterialSpinner<FiltroSpinner> spinnerInativos;
    private MaterialSpinner<SorterCliente> spinnerOrdenar;

    private OnFilterListener mListener;

    /**
     * Working copy of the filter, so the caller's own object is never changed by the dialog; the
     * listener receives this copy.
     */
    private Filtro mFiltro;

    public static DialogFiltro newInstance(Filtro filtro) {
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FILTRO, filtro);
        DialogFiltro dialogFiltro = new DialogFiltro();
        dialogFiltro.setArguments(args);
        return dialogFiltro;
    }

    /**
     * save() runs first so spinner choices made since init survive recreation; statuses need no
     * extra step because the checkboxes already wrote them.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        save();
        outState.putParcelable(KEY_FILTRO, mFiltro);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes priority so a recreated dialog keeps unapplied edits instead of
        // reverting to the argument.
        if (savedInstanceState != null) {
            mFiltro = (Filtro) savedInstanceState.getParcelable(KEY_FILTRO);
        }

        // The copy constructor makes a deep copy; a missing parcelable gives Filtro(null), which
        // is an empty filter with an empty status list.
        if (mFiltro == null && getArguments() != null) {
            mFiltro = new Filtro((Filtro) getArguments().getParcelable(KEY_FILTRO));
        }

        return inflater.inflate(R.layout.dialog_filtro_clientes, container, false);
    }

    /**
     * A host implementing OnFilterListener replaces any listener passed earlier through
     * setListener.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DialogFiltro.OnFilterListener) {
            mListener = (DialogFiltro.OnFilterListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close notifies nobody, so spinner and status edits stay in the discarded copy.
            case R.id.bt_close:
                dismiss();
                break;
            case R.id.bt_save:
                save();
                if (mListener != null) {
                    mListener.onFilter(mFiltro);
                }
                dismiss();
                break;
            // Clean reports the emptied filter, so the caller gets a cleared filter rather than no
            // callback.
            case R.id.bt_clean:
                cleanFilters();
                if (mListener != null) {
                    mListener.onFilter(mFiltro);
                }
                dismiss();
                break;
        }
    }

    /**
     * Fills the spinners, then restores the stored choices; the stored sort is a copy, and
     * SorterCliente equality uses only value and text, so it can equal its entry in the freshly
     * built list.
     */
    @Override
    protected void init(View view) {
        spinnerInativos = (MaterialSpinner) view.findViewById(R.id.spinner_inativos);
        spinnerOrdenar = (MaterialSpinner) view.findViewById(R.id.spinner_ordenar);

        spinnerInativos.updateAdapter(createList());
        spinnerOrdenar.updateAdapter(createSortList());

        if (mFiltro.getInativos() != null) {
            spinnerInativos.setSelection(mFiltro.getInativos());
        }

        if (mFiltro.getSort() != null) {
            spinnerOrdenar.setSelection(mFiltro.getSort());
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(new FiltroAdapter(getContext(), mFiltro.getStatusList()));

        view.findViewById(R.id.bt_close).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.bt_save)).setText(getString(R.string.filtrar));
        view.findViewById(R.id.bt_save).setOnClickListener(this);
        view.findViewById(R.id.bt_clean).setOnClickListener(this);
    }

    private void save() {

        mFiltro.setInativos(spinnerInativos.getSelectedItem());
        mFiltro.setSort(spinnerOrdenar.getSelectedItem());
    }

    private boolean valid() {
        return mFiltro.hasFilter() || mFiltro.hasOrder();
    }

    private void cleanFilters() {
        mFiltro.setInativos(null);
        mFiltro.setSort(null);
        mFiltro.resetStatusList();
    }

    private List<FiltroSpinner> createList() {
        return FiltroSpinner.buildFilterCliente(getContext());
    }

    private List<SorterCliente> createSortList() {
        return SorterCliente.buildDefaultSorterByClientes(getContext());
    }


    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    public void setListener(OnFilterListener listener) {
        mListener = listener;
    }

    public interface OnFilterListener {
        void onFilter(Filtro filtro);
    }
}
