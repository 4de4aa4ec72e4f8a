/*
 * Collects up to twelve open payment terms, in days, and turns them into a CondicaoPagamento.
 * onCreateDialog inflates the layout, gathers the twelve fields into INPUTS and prefills them from
 * the arguments, and onStart binds the OK button to onClick. onClick validates the fields,
 * averages the filled terms and looks up a payment condition for that average. When the lookup
 * succeeds and the average is within the limit passed to newInstance, the condition gets the
 * average and the terms and goes to mListener before the dialog closes. INPUTS is set only in
 * onCreateDialog, so every method that reads the fields depends on that having run.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.CondicaoPagamentoRep;
import br.com.midatec.util.DialogLoadFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogCondicaoAberta extends DialogLoadFragment<CondicaoPagamento> implements View.OnClickListener {

    public static final String TAG = "CONDICAO_ABERTA_DIALOG";

    private static final String ARG_PRAZO_ABERTO_LIST = "arg_prazo_aberto_list";
    private static final String ARG_PRAZO_MAXIMO = "arg_prazo_maximo";


    private TextInputLayout inputPrazo1;
    private TextInputLayout inputPrazo2;
    private TextInputLayout inputPrazo3;
    private TextInputLayout inputPrazo4;
    private TextInputLayout inputPrazo5;
    private TextInputLayout inputPrazo6;
    private TextInputLayout inputPrazo7;
    private TextInputLayout inputPrazo8;
    private TextInputLayout inputPrazo9;
    private TextInputLayout inputPrazo10;
    private TextInputLayout inputPrazo11;
    private TextInputLayout inputPrazo12;

    private TextView errorMsg;
    /**
     * Fields in display order: index i holds term i+1, which both the ordering check in
     * verificaCampos and the averaging in getPrazoMedio rely on.
     */
    private TextInputLayout[] INPUTS;
    /**
     * Terms handed to the condition on success; getPrazoMedio rewrites it on each call, with the
     * filled terms first and zeros after them.
     */
    private int[] mPrazoList = {0,0,0,0,0,0,0,0,0,0,0,0};

    public DialogCondicaoAberta() {
    }

    /**
     * Reads the fields in order and stops at the first value that is not positive, so terms after
     * a gap are ignored. For 30, 60, 90 the sum 180 over 3 gives 60; for 30 and 45 the mean 37.5
     * rounds to 38.
     */
    private int getPrazoMedio() {
        int qtd = 0;
        double soma = 0;

        Arrays.fill(mPrazoList, 0);
        for (TextInputLayout inputLayout : INPUTS) {
            mPrazoList[qtd] = 0;
            int prazo = FormatUtil.getInt(inputLayout.getEditText().getText().toString());
            if(prazo > 0) {
                mPrazoList[qtd] = prazo;
                soma += prazo;
                qtd++;
            }else{
                break;
            }
        }
        // With no filled term the divisor is raised to 1 to avoid dividing by zero, and the result
        // is 0.
        qtd = Math.max(qtd, 1);
        return (int) Math.round((soma / (double) qtd));
    }

    /**
     * True only when the position lies inside the list and holds a positive value; null or
     * non-positive entries count as absent.
     */
    private boolean hasValueInPosition(List<Integer> list, int position) {
        return list != null
                && !list.isEmpty()
                && position >= 0
                && position < list.size()
                && list.get(position) != null
                && list.get(position) > 0;
    }

    /**
     * Prefills each field by position: a position with a positive value shows it, and every other
     * field is cleared. A null list leaves the fields as inflated.
     */
    private void inicializaTela() {
        ArrayList<Integer> prazoList = getArguments().getIntegerArrayList(ARG_PRAZO_ABERTO_LIST);

        if(prazoList != null){
            for (int i = 0, length = INPUTS.length; i < length; ++i) {
                TextInputLayout inputLayout = INPUTS[i];
                if(inputLayout.getEditText() != null){
                    inputLayout.getEditText().setText(hasValueInPosition(prazoList, i) ? Integer.toString(prazoList.get(i)) : "");
                }
            }
        }
    }

    /**
     * Clears the banner and every field error first, so a message from an earlier click does not
     * stay visible after the input is corrected.
     */
    private boolean isValidForm() {
        showError(null);

        for (TextInputLayout inputLayout : INPUTS) {
            inputLayout.setError(null);
        }

        return verificaCampos();
    }
    /**
     * Values travel in the arguments Bundle, which the framework keeps when it recreates the
     * fragment through the public no-argument constructor.
     */
    public static DialogCondicaoAberta newInstance(ArrayList<Integer> prazoList, int limiteMaximo) {
        DialogCondicaoAberta dialog = new DialogCondicaoAberta();

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(ARG_PRAZO_ABERTO_LIST, prazoList);
        bundle.putInt(ARG_PRAZO_MAXIMO,limiteMaximo);

        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Null or empty text hides the banner with GONE, so it takes no space in the layout; any other
     * text shows it.
     */
    private void showError(String stringResource) {
        if (StringUtils.isNullOrEmpty(stringResource)) {
            errorMsg.setText("");
            errorMsg.setVisibility(View.GONE);
        } else {
            errorMsg.setText(stringResource);
            errorMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies two rules and stops at the first failure. The first field may not exceed the day
     * limit from Param when that limit is positive. Then, walking from the last field down to the
     * second, a positive term needs a positive term before it that is strictly smaller: 30, 0, 60
     * fails on the third field and 30, 30 fails on the second. Trailing non-positive fields pass.
     */
    private boolean verificaCampos() {
        if ((Param.getParam().getNumDiasMaxPriParcela() > 0)
                && (INPUTS.length > 0)
                && (FormatUtil.getInt(INPUTS[0].getEditText().getText().toString()) > Param.getParam().getNumDiasMaxPriParcela())) {

            showError("Prazo1 máximo até " + Param.getParam().getNumDiasMaxPriParcela());

            return false;
        }

        // each filled term must follow a filled term and be greater than it
        for (int i = INPUTS.length - 1; i > 0; i--) {

            int prazoAtual = FormatUtil.getInt(INPUTS[i].getEditText().getText().toString());
            int prazoAnterior = FormatUtil.getInt(INPUTS[i - 1].getEditText().getText().toString());

            if ((prazoAtual > 0) && ((prazoAnterior == 0) ||(prazoAtual <= prazoAnterior))) {
                INPUTS[i].setError(getString(R.string.prazo_menor_que_anterior));
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (!isValidForm()) {
            return;
        }

        // Reached only after validation, so the filled terms are contiguous and increasing.
        int prazo = getPrazoMedio();

        // The condition is looked up by the rounded average, not by the individual terms.
        CondicaoPagamento condicaoPagamento = CondicaoPagamentoRep.getInstance(getActivity()).getCondicaoPagamento(prazo);
        if (condicaoPagamento == null) {
            showError(getString(R.string.condicao_aberta_nao_encontrada));
        } else if (prazo > getArguments().getInt(ARG_PRAZO_MAXIMO, 999)) {
            showError(getString(R.string.prazo_medio_maior_que_maximo, getArguments().getInt(ARG_PRAZO_MAXIMO, 999)));
        } else {

            condicaoPagamento.setPrazoMedioReal(prazo);
            condicaoPagamento.setPrazoList(mPrazoList);

            mListener.onResult(condicaoPagamento);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_prazo_aberto, null);

        inputPrazo1  = (TextInputLayout) view.findViewById(R.id.input_prazo1);
        inputPrazo2  = (TextInputLayout) view.findViewById(R.id.input_prazo2);
        inputPrazo3  = (TextInputLayout) view.findViewById(R.id.input_prazo3);
        inputPrazo4  = (TextInputLayout) view.findViewById(R.id.input_prazo4);
        inputPrazo5  = (TextInputLayout) view.findViewById(R.id.input_prazo5);
        inputPrazo6  = (TextInputLayout) view.findViewById(R.id.input_prazo6);
        inputPrazo7  = (TextInputLayout) view.findViewById(R.id.input_prazo7);
        inputPrazo8  = (TextInputLayout) view.findViewById(R.id.input_prazo8);
        inputPrazo9  = (TextInputLayout) view.findViewById(R.id.input_prazo9);
        inputPrazo10 = (TextInputLayout) view.findViewById(R.id.input_prazo10);
        inputPrazo11 = (TextInputLayout) view.findViewById(R.id.input_prazo11);
        inputPrazo12 = (TextInputLayout) view.findViewById(R.id.input_prazo12);

        errorMsg = (TextView) view.findViewById(R.id.txt_error_msg);

        INPUTS = new TextInputLayout[] {
                        inputPrazo1,
                        inputPrazo2,
                        inputPrazo3,
                        inputPrazo4,
                        inputPrazo5,
                        inputPrazo6,
                        inputPrazo7,
                        inputPrazo8,
                        inputPrazo9,
                        inputPrazo10,
                        inputPrazo11,
                        inputPrazo12
        };

        // Puts the cursor at the end of the existing text whenever a field gains focus, so typing
        // appends to a prefilled term.
        for (final TextInputLayout inputLayout : INPUTS) {
            inputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus) {
                        EditText editText = (EditText) view;
                        int len = editText.getText().toString().length();
                        editText.setSelection(len);
                    }
                }
            });
        }

        // Runs after INPUTS is built, since prefilling writes into those fields.
        inicializaTela();
        // the positive button gets its own listener in onStart so the dialog is not dismissed on invalid input
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        builder.setNegativeButton(R.string.cancelar, null);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();

        // The button can be fetched only once the framework has created the dialog, which has
        // happened by onStart.
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(this);

    }

    /**
     * A second show is ignored while a fragment with TAG is already in the manager, so repeated
     * taps do not stack copies; the transaction goes on the back stack so Back removes the dialog.
     */
    @Override
    public void show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(TAG);
        if (prev == null) {
            ft.addToBackStack(null);
            show(ft, TAG);
        }
    }
}
