/*
 * A dialog that lists representatives as checkable items and, when Apply is pressed, hands its
 * current Filtro to a listener. The filter can come from the field, from the arguments given to
 * newInstance, or, if neither has one, from the presenter. The presenter loads it in the
 * background and calls back into showLoad, initializeView and hideLoad. initializeView stores the
 * filter and shows either the list or the empty view. It enables Apply only when there is at least
 * one item. The listener receives the same object the list was built on.
 */
package br.com.midatec.afv.objetivos.filtro;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.util.SimplesItemCheckedAdaptador;

/**
 * Acts as both the MVP view for DialogFiltrosPresenter and the click handler for its own two
 * buttons.
 */
public class DialogFiltros extends BaseDialog implements DialogFiltrosView, View.OnClickListener {

    private static final String TAG = DialogFiltros.class.getName();

    private static final String KEY_FILTRO = "filtro";

    /**
     * Created in the constructor and bound to this instance, so every fragment instance has its
     * own presenter.
     */
    private final DialogFiltrosPresenter presenter;
    /**
     * Stays null until a filter arrives from saved state, the arguments or the presenter, and is
     * what Apply delivers.
     */
    private Filtro filtro;

    // Views
    private View emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private Button buttonAplicar;

    /**
     * Optional; if it is unset, Apply only dismisses the dialog.
     */
    private OnFilterListener listener;

    public interface OnFilterListener {
        void onFilter(Filtro filtro);
    }

    /**
     * The filter goes into the arguments Bundle so a recreated fragment can read it again; passing
     * null makes init load one through the presenter.
     */
    public static DialogFiltros newInstance(Filtro filtro) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_FILTRO, filtro);

        DialogFiltros fragment = new DialogFiltros();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; state must
     * therefore travel through the arguments or saved state.
     */
    public DialogFiltros() {
        this.presenter = new DialogFiltrosPresenter(this);
    }

    @Override
    protected void init(View view) {
        this.emptyView = view.findViewById(R.id.empty_view);
        this.progressBar = view.findViewById(R.id.progress_bar);
        this.recyclerView = view.findViewById(R.id.recycler_view);

        view.findViewById(R.id.button_cancelar).setOnClickListener(this);
        buttonAplicar = view.findViewById(R.id.button_aplicar);
        buttonAplicar.setText(getString(R.string.dialog_button_aplicar));
        buttonAplicar.setOnClickListener(this);

        // A filter already in the field takes priority over the one in the arguments.
        if (filtro == null && getArguments() != null)
            filtro = getArguments().getParcelable(KEY_FILTRO);

        if (filtro != null)
            initializeView(filtro);
        else {
            // Starts the asynchronous load, whose result later arrives in initializeView.
            presenter.attachedView();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_filtros, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            filtro = savedInstanceState.getParcelable(KEY_FILTRO);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the filter object, and the selection flags carried by its items, so a recreated
        // dialog can restore it in onViewCreated.
        outState.putParcelable(KEY_FILTRO, filtro);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_cancelar:
                dismiss();
                break;

            case R.id.button_aplicar:
                // Apply sends the filter only when a listener exists, and then dismisses in both
                // cases.
                if (listener != null) {
                    listener.onFilter(filtro);
                }
                dismiss();
                break;
        }
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Returns the child manager, so the presenter's background work is attached to this dialog
        // rather than to the host.
        return getChildFragmentManager();
    }

    @Override
    public void showLoad() {
        emptyView.setVisibility(View.GONE);
        // INVISIBLE keeps the list's layout space while the progress bar shows.
        recyclerView.setVisibility(View.INVISIBLE);

        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoad() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void initializeView(Filtro filtro) {
        this.filtro = filtro;

        // The adapter is built directly over the list returned by filtro.getRepresentantes(), not
        // over a copy.
        SimplesItemCheckedAdaptador adapter = new SimplesItemCheckedAdaptador<>(getContext(), filtro.getRepresentantes());
        recyclerView.setAdapter(adapter);

        // With zero representatives, the empty view shows and Apply is disabled, so an empty
        // filter cannot be applied.
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            buttonAplicar.setEnabled(true);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            buttonAplicar.setEnabled(false);
        }
    }

    @Override
    public void onDetach() {
        // Clears the presenter's pending work before the fragment loses its host.
        presenter.detachedView();

        super.onDetach();
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    public void setListener(OnFilterListener listener) {
        this.listener = listener;
    }
}
