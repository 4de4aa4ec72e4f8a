/*
 * Records a visit that ended without a sale. onCreateDialog builds an AlertDialog with an
 * observation field and a spinner of no-sale reasons. onStart then attaches onSalvar to the OK
 * button. onSalvar checks the selection, fills in the ItemRelatorioVisita passed through
 * newInstance, copies the client's scheduled visit time from today's agenda, inserts the record
 * and reports true to the listener before closing.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ItemRelatorioVisita;
import br.com.midatec.afv.dados.MotivoNaoVenda;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.ItemRelatorioVisitaRep;
import br.com.midatec.afv.persistence.MotivoNaoVendaRep;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.DialogLoadFragment;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DialogNaoVenda extends DialogLoadFragment<Boolean> {

    private static final String ARG_ITEM = "arg_item";
    private static final String TAG = DialogNaoVenda.class.getName();

    private EditText editText;

    private MaterialSpinner<MotivoNaoVenda> spinner;

    public static DialogNaoVenda newInstance(ItemRelatorioVisita item) {
        DialogNaoVenda dialog = new DialogNaoVenda();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEM, item);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Returns early and leaves the dialog open when no reason is selected or the argument item is
     * missing; only a full save reaches dismiss.
     */
    private void onSalvar() {

        String observacao = editText.getText().toString();

        MotivoNaoVenda selecionado = spinner.getSelectedItem();

        if (selecionado == null) {
            spinner.setError(R.string.label_no_selection_spinner);
            return;
        }

        ItemRelatorioVisita item = getArguments().getParcelable(ARG_ITEM);

        if (item == null) {
            return;
        }

        // An item that already has the VENDA_FORA_ROTEIRO reason keeps its end time, order flag
        // and reason, and only its observation is replaced. Any other item, including one with no
        // reason yet, gets the current time, order flag "N" and the selected reason.
        if (item.getMotivoNaoVenda() == null || item.getMotivoNaoVenda().getTipo() != MotivoNaoVenda.VENDA_FORA_ROTEIRO) {
            item.setHoraFinal(DataUtil.getHora());
            item.setPedido("N");
            item.setMotivoNaoVenda(selecionado);
        }


        item.setObservacao(observacao);

        Calendar c = Calendar.getInstance(new Locale("pt", "br"));
        List<Cliente> clientes = ClienteRep.getInstance(getContext()).getClientesAgenda('H', c.getTime());

        // The loop does not stop at the first match, so if the client code appears more than once
        // the last matching agenda time is kept; with no match the agenda time is left as it was.
        for (int n = 0; n < clientes.size(); n++) {
            if (clientes.get(n).getCodigoCliente().equals(item.getCliente())) {
                item.setHorarioAgenda(clientes.get(n).getAgendaVisitas().getHorario());
            }
        }

        ItemRelatorioVisitaRep.getInstance(getContext()).insert(item);

        // Reports success to the caller before the dialog is dismissed.
        mListener.onResult(true);

        dismiss();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        final AlertDialog.Builder minhaCaixa = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.not_sell_dialog_view, null);

        editText = view.findViewById(R.id.txtInserirObs);
        spinner = view.findViewById(R.id.spnMotivo);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.label_nao_venda);

        List<MotivoNaoVenda> lista = MotivoNaoVendaRep.getInstance(getContext()).getAllPorTipo(1);
        spinner.updateAdapter(lista);
        // Preselects the first reason when there is at least one, so the user starts with a valid
        // choice.
        if (lista.size() > 0) {
            spinner.setSelection(0);
        }

        // The buttons get null listeners here and the real OK handler is attached in onStart. A
        // click handler set through the builder makes AlertDialog close itself, which would hide
        // the validation error set on the spinner.
        minhaCaixa.setPositiveButton(android.R.string.ok, null);
        minhaCaixa.setNegativeButton(R.string.label_cancelar, null);

        minhaCaixa.setView(view);


        return minhaCaixa.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();

        // getButton only returns the button once the dialog has been shown, which is why this code
        // runs in onStart and not in onCreateDialog.
        Button v = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSalvar();
            }
        });

    }

    @Override
    public void show(FragmentManager supportFragmentManager) {
        show(supportFragmentManager, TAG);
    }
}
