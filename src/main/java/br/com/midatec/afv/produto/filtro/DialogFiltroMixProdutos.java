/*
 * Dialog that lets the user pick one period from a spinner and hands it to an OnFilterListener.
 * newInstance stores the initial period in the arguments, onCreateView restores it from those
 * arguments or from saved state, and init binds the spinner with it. Pressing OK reads the
 * spinner, rejects an empty choice with an error on the spinner, notifies the listener and
 * dismisses. The listener comes from onAttachListener or, failing that, from the context the
 * dialog attaches to.
 */
package br.com.midatec.afv.produto.filtro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.FiltroSpinner;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.guaranilib.view.MaterialSpinner;

import java.util.List;

public class DialogFiltroMixProdutos extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "DialogFiltroMixProduto";
    /**
     * One key serves both the creation arguments and the saved instance state, so either source
     * fills mPeriodoSelecionado the same way.
     */
    private static final String EXTRA_PERIODO_SELECIONADO = "extra_spinner_selecionado";
    private MaterialSpinner<FiltroSpinner> mSpinnerPeriodo;
    private FiltroSpinner mPeriodoSelecionado;
    private OnFilterListener mOnFilterListener;


    /**
     * The spinner must be looked up before bindSpinnerPeriodo runs, because binding writes into
     * mSpinnerPeriodo; mPeriodoSelecionado has already been set in onCreateView.
     */
    @Override
    protected void init(View view) {
        mSpinnerPeriodo = view.findViewById(R.id.spinnerPeriodo);
        bindSpinnerPeriodo(mPeriodoSelecionado);
        view.findViewById(R.id.buttonCancelar).setOnClickListener(this);
        Button btnOk = view.findViewById(R.id.buttonOk);
        btnOk.setText(getString(R.string.aplicar));
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set through onAttachListener beforehand takes precedence; otherwise the host
        // context must implement OnFilterListener or the cast throws ClassCastException.
        if(mOnFilterListener == null) {
            mOnFilterListener = (OnFilterListener) context;
        }
    }

    public void onAttachListener(OnFilterListener onFilterListener) {
        mOnFilterListener = onFilterListener;
    }

    public static DialogFiltroMixProdutos newInstance(FiltroSpinner spinner) {
        DialogFiltroMixProdutos dialog = new DialogFiltroMixProdutos();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PERIODO_SELECIONADO, spinner);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void showDialog(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonCancelar:
                dismiss();
                break;

            case R.id.buttonOk:
                apply();
                break;
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // On first creation the argument supplies the period; on recreation the saved state wins,
        // so the user's latest choice replaces the initial one.
        if(savedInstanceState == null) {
            if(getArguments() != null) {
                mPeriodoSelecionado = getArguments().getParcelable(EXTRA_PERIODO_SELECIONADO);
            }
        } else {
            mPeriodoSelecionado = savedInstanceState.getParcelable(EXTRA_PERIODO_SELECIONADO);
        }
        return inflater.inflate(R.layout.dialog_filtro_mixprodutos, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reading the spinner first makes the saved value the current selection rather than the
        // period the dialog was opened with.
        atualizaSelecionados();
        outState.putParcelable(EXTRA_PERIODO_SELECIONADO, mPeriodoSelecionado);
    }

    /**
     * When validation fails the method returns early, leaving the dialog open with the spinner's
     * error shown and the listener not called.
     */
    private void apply() {
        atualizaSelecionados();
        if(!validaPeriodo()) {
          return;
        }
        if(mOnFilterListener != null) {
            mOnFilterListener.onFilter(mPeriodoSelecionado);
        }
        dismiss();
    }

    private void atualizaSelecionados() {
        mPeriodoSelecionado = mSpinnerPeriodo.getSelectedItem();
    }

    private boolean validaPeriodo() {
        if(mPeriodoSelecionado == null) {
            mSpinnerPeriodo.setError(R.string.informe_periodo);
            return false;
        }
        return true;
    }

    /**
     * Without a preselected item, a non-empty list with selecionaPrimeiro true selects position 1,
     * otherwise 0; for example three filters and true give setSelection(1, false), while an empty
     * list gives setSelection(0, false).
     */
    private <T> void bindSpinner(MaterialSpinner<T> spinner, T selecionado, List<T> items, boolean selecionaPrimeiro) {
        spinner.updateAdapter(items);
        if(selecionado != null) {
            spinner.setSelection(selecionado);
        } else {
            spinner.setSelection(items.size() > 0 && selecionaPrimeiro ? 1 : 0, false);
        }
    }

    private void bindSpinnerPeriodo(FiltroSpinner selecionado) {
        List<FiltroSpinner> filtros = FiltroSpinner.buildDefaultFiler(getContext());
        bindSpinner(mSpinnerPeriodo, selecionado, filtros,true);
    }

    /**
     * Called only from apply after validation, so the period passed in is never null.
     */
    public interface OnFilterListener {
        void onFilter(FiltroSpinner mFiltroSpinnerPeriodo);
    }
}
