/*
 * Dialog fragment that lets the user pick a period and a representative and hands both to a
 * listener when the filter button is pressed. On first creation the initial picks come from the
 * arguments, and after recreation from the saved state. onCreateView loads them into fields, init
 * binds them to the two spinners, and onSaveInstanceState reads the spinners back so a recreated
 * dialog shows what the user had chosen. The listener is either set with onAttachListener or taken
 * from the host context in onAttach. Applying requires a period, but the representative may be
 * null.
 */
package br.com.midatec.afv.metas.filtro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.FiltroSpinner;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.afv.representante.repo.RepresentanteRep;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.sinc.model.Representante;

import java.util.List;

public class DialogFiltroMetas extends BaseDialog implements View.OnClickListener {

    /**
     * Tag passed to show() in showDialog, under which the FragmentManager registers this dialog.
     */
    private static final String TAG = "DialogFiltroMetas";
    /**
     * Keys shared by the arguments bundle built in newInstance and the saved-state bundle, so
     * onCreateView reads both sources the same way.
     */
    private static final String EXTRA_PERIODO_SELECIONADO = "extra_spinner_selecionado";
    private static final String EXTRA_REP_SELECIONADO = "extra_rep_selecionado";

    private MaterialSpinner<Representante> mSpinnerRepresentante;
    private MaterialSpinner<FiltroSpinner> mSpinnerPeriodo;

    /**
     * Current selections, loaded in onCreateView and overwritten from the spinners by
     * atualizaSelecionados before applying or saving.
     */
    private Representante mRepSelecionado;
    private FiltroSpinner mPeriodoSelecionado;

    /**
     * Receiver of the filter result; a value set by onAttachListener before onAttach is kept,
     * otherwise the host context is used.
     */
    private OnFilterListener mOnFilterListener;

    @SuppressWarnings("PMD")
    /**
     * Interface de retorno da seleção dos filtros para os listener.
     */
    public interface OnFilterListener {
        /**
         * Retorna os itens selecionados nos filtros.
         *
         * @param representante representante selecionado.
         * @param periodo período selecionado.
         */
        void onFilter(Representante representante, FiltroSpinner periodo);
    }

    /**
     * Atualiza os filtros selecionados.
     */
    private void atualizaSelecionados() {
        // Copies the items the spinners now show into the fields, so later steps work with the
        // user's choices rather than the initial ones.
        mPeriodoSelecionado = mSpinnerPeriodo.getSelectedItem();
        mRepSelecionado = mSpinnerRepresentante.getSelectedItem();
    }

    /**
     * @param spinner      {@code MaterialSpinner}
     * @param itemSelected item selecionado.
     * @param list         lista de itens.
     * @param <T>          tipo do item spinner.
     */
    private <T> void bindSpinner(MaterialSpinner<T> spinner, T itemSelected, List<T> list, boolean selectFirst) {
        // The adapter is filled first because both setSelection calls refer to its entries.
        spinner.updateAdapter(list);
        if (itemSelected == null) {
            // With no saved item, the period spinner (selectFirst true) and a non-empty list get
            // position 1; representatives (selectFirst false) always get position 0.
            int selectedPosition = (list.size() > 0 && selectFirst) ? 1 : 0;
            spinner.setSelection(selectedPosition, false);
        } else {
            spinner.setSelection(itemSelected);
        }
    }

    /**
     * Binda o filtro selecionado no spinner e carrega a lista de itens.
     *
     * @param itemSelected item selecionado.
     */
    private void bindSpinnerPeriodo(final FiltroSpinner itemSelected) {
        // Period options are rebuilt on every bind from the context.
        List<FiltroSpinner> list = FiltroSpinner.buildDefaultFiler(getContext());
        bindSpinner(mSpinnerPeriodo, itemSelected, list, true);
    }

    /**
     * Binda o representante selecionado no spinner e carrega a lista de representantes.
     *
     * @param itemSelected item selecionado.
     */
    private void bindSpinnerRepresentante(final Representante itemSelected) {
        // Representatives are loaded from the repository singleton on the calling thread each time
        // the dialog binds.
        List<Representante> representantes = RepresentanteRep.getInstance().getAll();
        bindSpinner(mSpinnerRepresentante, itemSelected, representantes, false);
    }

    /**
     * Retorna uma nova instancia do {@code DialogFiltroMetas}.
     * @param periodoSelecionado período atual selecionado.
     * @param representanteSelecionado representante selecionado.
     */
    public static DialogFiltroMetas newInstance(FiltroSpinner periodoSelecionado, Representante representanteSelecionado) {
        // Either value may be null; onCreateView then reads null back and bindSpinner falls back
        // to a default position.
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_PERIODO_SELECIONADO, periodoSelecionado);
        bundle.putParcelable(EXTRA_REP_SELECIONADO, representanteSelecionado);
        DialogFiltroMetas fragment = new DialogFiltroMetas();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Valida se o período foi selecionado.
     * @return true se o período foi selecionado.
     */
    private boolean validaPeriodo() {
        // Only the period is mandatory; on failure the error shows on its spinner and apply
        // returns without calling the listener or dismissing.
        if (mPeriodoSelecionado == null) {
            mSpinnerPeriodo.setError(R.string.error_msg_dados_financeiros_periodo);
            return false;
        }
        return true;
    }

    @Override
    protected void init(View rootView) {
        mSpinnerRepresentante = rootView.findViewById(R.id.dialog_filtro_metas_spinner_representante);
        mSpinnerPeriodo = rootView.findViewById(R.id.dialog_filtro_metas_spinner_periodo);

        // Binding uses the fields filled in onCreateView, so a saved or passed selection takes
        // precedence over the default positions.
        bindSpinnerPeriodo(mPeriodoSelecionado);
        bindSpinnerRepresentante(mRepSelecionado);

        Button btnCancel =  rootView.findViewById(R.id.custom_layout_dialog_action_button_negative);
        btnCancel.setOnClickListener(this);
        Button btnOk =  rootView.findViewById(R.id.custom_layout_dialog_action_button_positive);
        // The positive button gets the filter label; both buttons route through onClick.
        btnOk.setText(getString(R.string.filtrar));
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mOnFilterListener == null) {
            // The cast throws ClassCastException when no listener was set beforehand and the host
            // context does not implement OnFilterListener.
            mOnFilterListener = (DialogFiltroMetas.OnFilterListener) context;
        }
    }

    /**
     * Atach do listener de retorno dos filtros.
     *
     * @param onFilterListener listener.
     */
    public void onAttachListener(final DialogFiltroMetas.OnFilterListener onFilterListener) {
        mOnFilterListener = onFilterListener;
    }

    /**
     * Aplica lógica de aplicação dos filtros selecionados.
     */
    private void apply() {
        // Reads the spinners first so validation and the callback see the current choices.
        atualizaSelecionados();
        if (!validaPeriodo()) return;
        if (mOnFilterListener != null) {
            mOnFilterListener.onFilter(mRepSelecionado, mPeriodoSelecionado);
        }
        // After a valid period the dialog closes even when no listener is set.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view match no case and are ignored.
        switch (v.getId()) {
            case R.id.custom_layout_dialog_action_button_negative:
                dismiss();
                break;
            case R.id.custom_layout_dialog_action_button_positive:
                apply();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null bundle means first creation, so the values come from newInstance's arguments;
        // otherwise the state written in onSaveInstanceState is restored.
        if (savedInstanceState == null) {
            mRepSelecionado = getArguments().getParcelable(EXTRA_REP_SELECIONADO);
            mPeriodoSelecionado = getArguments().getParcelable(EXTRA_PERIODO_SELECIONADO);
        } else {
            mRepSelecionado = savedInstanceState.getParcelable(EXTRA_REP_SELECIONADO);
            mPeriodoSelecionado = savedInstanceState.getParcelable(EXTRA_PERIODO_SELECIONADO);
        }
        final View view = inflater.inflate(R.layout.dialog_filtros_metas, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Refreshes from the spinners so the saved state holds the latest picks, which
        // onCreateView reads back after recreation.
        atualizaSelecionados();
        outState.putParcelable(EXTRA_PERIODO_SELECIONADO, mPeriodoSelecionado);
        outState.putParcelable(EXTRA_REP_SELECIONADO, mRepSelecionado);
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }
}
