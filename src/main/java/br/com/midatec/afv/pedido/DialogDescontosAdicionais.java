package br.com.midatec.afv.pedido;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.descontosad.DescontosAdicionais;
import br.com.midatec.util.DialogLoadFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Dialog for five additional discounts plus their total; the edited object is returned through
 * mListener.onResult.
 */
public class DialogDescontosAdicionais extends DialogLoadFragment<DescontosAdicionais> implements View.OnClickListener, TextWatcher {

    public static final String TAG = "DESCONTOS_ADICIONAIS_DIALOG";

    private static final String ARG_DESCONTOS_ADICIONAIS = "arg_descontos_adicionais";
    private static final String ARG_NUM_CASAS_DECIMAIS = "arg_num_casas_decimais";
    private static final String ARG_READ_ONLY = "arg_read_only";

    private TextInputLayout inputDesconto1;
    private TextInputLayout inputDesconto2;
    private TextInputLayout inputDesconto3;
    private TextInputLayout inputDesconto4;
    private TextInputLayout inputDesconto5;
    private TextInputLayout inputDescontoTotal;
    private TextInputLayout[] INPUTS;

    private TextView textViewHelp;
    private TextView errorMsg;


    private DescontosAdicionais descontosAdicionais;

    private int mNumeroCasasDecimais;
    private boolean mReadOnly;

    /**
     * Instances come only from newInstance, so the values always travel in the arguments Bundle.
     */
    public DialogDescontosAdicionais() {
    }

    /**
     * Cria uma nova instância do Dialog para informar descontos
     * @param descontos um DescontosAdicionais caso seja uma edicao, ou null caso contrario.
     * @return uma nova instancia do Dialog já montada para o uso
     */
    public static DialogDescontosAdicionais newInstance(DescontosAdicionais descontos, int numeroCasasDecimais) {
        // Opens editable (not read-only).
        return newInstance(descontos, numeroCasasDecimais, false);
    }

    public static DialogDescontosAdicionais newInstance(DescontosAdicionais descontosAdicionais, int numeroCasasDecimais, boolean readOnly) {
        DialogDescontosAdicionais descontos = new DialogDescontosAdicionais();
        Bundle parameters = new Bundle();
        parameters.putParcelable(ARG_DESCONTOS_ADICIONAIS, descontosAdicionais);
        parameters.putInt(ARG_NUM_CASAS_DECIMAIS, numeroCasasDecimais);
        parameters.putBoolean(ARG_READ_ONLY, readOnly);
        descontos.setArguments(parameters);
        return descontos;
    }

    /**
     * Inicializa a tela montando os campos, preenchendo e
     * habilita ou desabilita a edicao
     */
    private void inicializaTela() {
        // Tenta retornar os parâmetros
        if (getArguments() != null) {
            // Arguments are read each time the screen is built, so mReadOnly is known before the
            // buttons are chosen.
            descontosAdicionais = getArguments().getParcelable(ARG_DESCONTOS_ADICIONAIS);
            mNumeroCasasDecimais = getArguments().getInt(ARG_NUM_CASAS_DECIMAIS);
            mReadOnly = getArguments().getBoolean(ARG_READ_ONLY, false);
        }

        if (mReadOnly) {
            textViewHelp.setText(R.string.informe_descontos_adicionais_consulta);
        }

//        Desativa visibilidade do erro
        errorMsg.setVisibility(View.GONE);

//        Ajusta os placeholders dos campos de descontos
        inputDesconto1.setPlaceholderText("0.0");
        inputDesconto2.setPlaceholderText("0.0");
        inputDesconto3.setPlaceholderText("0.0");
        inputDesconto4.setPlaceholderText("0.0");
        inputDesconto5.setPlaceholderText("0.0");

        // A null argument means a new entry; replacing it here keeps calcTotalDesc and onClick
        // from dereferencing null.
        if (descontosAdicionais == null) {
            descontosAdicionais = new DescontosAdicionais();
        }

        // Fields are filled before the watchers are added further down, so this initial setText
        // does not trigger calcTotalDesc.
        setInputText(inputDesconto1, descontosAdicionais.getDesconto1());
        setInputText(inputDesconto2, descontosAdicionais.getDesconto2());
        setInputText(inputDesconto3, descontosAdicionais.getDesconto3());
        setInputText(inputDesconto4, descontosAdicionais.getDesconto4());
        setInputText(inputDesconto5, descontosAdicionais.getDesconto5());

        if (inputDescontoTotal.getEditText() != null) {
            inputDescontoTotal.getEditText().setText(FormatUtil.toDecimal(descontosAdicionais.calcDescontoTotal(), mNumeroCasasDecimais));
        }

//        Realiza alteracoes com base se eh readonly ou nao
        if (mReadOnly) {
//        Desabilita edição dos campos
            disableInput(inputDesconto1);
            disableInput(inputDesconto2);
            disableInput(inputDesconto3);
            disableInput(inputDesconto4);
            disableInput(inputDesconto5);
            // In read-only mode the total is disabled too; in edit mode it is not watched and is
            // only rewritten when a discount field changes.
            disableInput(inputDescontoTotal);
        } else {
//            adiciona o watcher para calculo do total
            addTextWatcherSafely(inputDesconto1);
            addTextWatcherSafely(inputDesconto2);
            addTextWatcherSafely(inputDesconto3);
            addTextWatcherSafely(inputDesconto4);
            addTextWatcherSafely(inputDesconto5);
        }

    }

    /**
     * Sets the text value contained in the passed input layout, in a NullSafe manner
     * @param inputLayout sets the inputLayout to use
     * @param desconto sets the desconto value, String.valueOf(desconto) will be used
     */
    private void setInputText(TextInputLayout inputLayout, Double desconto) {
        if (inputLayout.getEditText() != null) {
            inputLayout.getEditText().setText(desconto != null ? String.valueOf(desconto) : "");
        }
    }

    /**
     * Disables the editText of inputLayout in a null safe manner
     */
    private void disableInput(TextInputLayout input) {
        if (input != null && input.getEditText() != null) {
            input.getEditText().setEnabled(false);
        }
    }

    /**
     * Calcula e atualiza o total de descontos em um listener
     */
    private void calcTotalDesc() {
        // All five fields are re-read on every change, not only the one being edited.
        descontosAdicionais.setDesconto1(inputDesconto1.getEditText() != null ?
                (StringUtils.isNullOrEmpty(inputDesconto1.getEditText().getText().toString()) ?
                        0 : FormatUtil.toDouble(inputDesconto1.getEditText().getText().toString(), mNumeroCasasDecimais)) : 0);

        descontosAdicionais.setDesconto2(inputDesconto2.getEditText() != null ?
                (StringUtils.isNullOrEmpty(inputDesconto2.getEditText().getText().toString()) ?
                        0 : FormatUtil.toDouble(inputDesconto2.getEditText().getText().toString(), mNumeroCasasDecimais)) : 0);

        descontosAdicionais.setDesconto3(inputDesconto3.getEditText() != null ?
                (StringUtils.isNullOrEmpty(inputDesconto3.getEditText().getText().toString()) ?
                        0 : FormatUtil.toDouble(inputDesconto3.getEditText().getText().toString(), mNumeroCasasDecimais)) : 0);

        descontosAdicionais.setDesconto4(inputDesconto4.getEditText() != null ?
                (StringUtils.isNullOrEmpty(inputDesconto4.getEditText().getText().toString()) ?
                        0 : FormatUtil.toDouble(inputDesconto4.getEditText().getText().toString(), mNumeroCasasDecimais)) : 0);

        descontosAdicionais.setDesconto5(inputDesconto5.getEditText() != null ?
                (StringUtils.isNullOrEmpty(inputDesconto5.getEditText().getText().toString()) ?
                        0 : FormatUtil.toDouble(inputDesconto5.getEditText().getText().toString(), mNumeroCasasDecimais)) : 0);

//        Atualiza o valor total
        if (inputDescontoTotal.getEditText() != null) {
            inputDescontoTotal.getEditText().setText(FormatUtil.toDecimal(descontosAdicionais.calcDescontoTotal(), mNumeroCasasDecimais));
        }
    }

    /**
     * NullSafe method to add the TextWatcher on the EditText of the InputLayout
     */
    private void addTextWatcherSafely(TextInputLayout inputLayout) {
        if (inputLayout != null && inputLayout.getEditText() != null) {
            inputLayout.getEditText().addTextChangedListener(this);
        }
    }

    /**
     * To validate form
     * @return true if valid
     */
    private boolean isValidForm() {
        showError(null);
        for (TextInputLayout input : INPUTS) {
            input.setError(null);
        }
        return true;
    }

    /**
     * Parses the discounts informed
     * @param inputLayout The TextInputLayout with the input to be parsed
     */
    private Double parseDiscount(TextInputLayout inputLayout) {
        if (inputLayout != null && inputLayout.getEditText() != null && !StringUtils.isNullOrEmpty(inputLayout.getEditText().getText().toString())) {
            try {
                return FormatUtil.toDouble(inputLayout.getEditText().getText().toString(), mNumeroCasasDecimais);
            } catch (NumberFormatException nfe) {
                return null;
            }
        }
        return null;
    }

    /**
     * Inflates and build the dialog
     * @return the new build dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_descontos_adicionais, null);

        // Views must be found before inicializaTela, which writes to all of them.
        inputDesconto1 = rootView.findViewById(R.id.input_desconto_adicional_1);
        inputDesconto2 = rootView.findViewById(R.id.input_desconto_adicional_2);
        inputDesconto3 = rootView.findViewById(R.id.input_desconto_adicional_3);
        inputDesconto4 = rootView.findViewById(R.id.input_desconto_adicional_4);
        inputDesconto5 = rootView.findViewById(R.id.input_desconto_adicional_5);

        inputDescontoTotal = rootView.findViewById(R.id.input_desconto_total);

        textViewHelp = rootView.findViewById(R.id.text_view_help);
        errorMsg = rootView.findViewById(R.id.error);
        INPUTS = new TextInputLayout[] {
                inputDesconto1, inputDesconto2, inputDesconto3, inputDesconto4, inputDesconto5
        };

        inicializaTela();

        builder.setNegativeButton(R.string.negativo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
//                Do nothing
            }
        });

        // The confirm button is added only when editing.
        if (!mReadOnly) {
            builder.setPositiveButton(R.string.bot_confirmar, null);
        }

        builder.setView(rootView);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
//        Adiciona o click para evitar fechar o dialog
        AlertDialog d = (AlertDialog) getDialog();
        if (d.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
        }
    }

    /**
     * show a error message on the dialog
     * @param mensagem the text to show in the error block
     */
    private void showError(String mensagem) {
        if (StringUtils.isNullOrEmpty(mensagem)) {
            errorMsg.setText("");
            errorMsg.setVisibility(View.GONE);
        } else {
            errorMsg.setText(mensagem);
            errorMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
//        Se for somente leitura, nada a ser feito
        if (mReadOnly) {
            dismiss();
            return;
        }

//        Formulário valido?
        if (!isValidForm()) {
            return;
        }

//        Configura o retorno e fecha a tela retornando os valores configurados nos campos
        descontosAdicionais.setDesconto1(parseDiscount(inputDesconto1));
        descontosAdicionais.setDesconto2(parseDiscount(inputDesconto2));
        descontosAdicionais.setDesconto3(parseDiscount(inputDesconto3));
        descontosAdicionais.setDesconto4(parseDiscount(inputDesconto4));
        descontosAdicionais.setDesconto5(parseDiscount(inputDesconto5));

//        Retorna a lista de desconto para o Listener
        mListener.onResult(descontosAdicionais);
        dismiss();
    }

//    -------------------------- TextWatcher ---------------------------------------------
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        calcTotalDesc();
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(TAG);

        // Shows under TAG only when prev is null; otherwise the call does nothing.
        if (prev == null) {
            ft.addToBackStack(null);
            show(ft, TAG);
        }
    }
}
