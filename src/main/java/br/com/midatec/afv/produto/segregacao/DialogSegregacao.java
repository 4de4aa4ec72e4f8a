/*
 * Shows a dialog that either splits a product's order quantity across its segregations or, for a
 * product that does not require segregation, takes an observation text. newInstance packs every
 * input into the arguments and onCreate reads them back into fields. onCreateDialog builds one
 * quantity field per segregation through buildView and restores earlier values, and onStart hooks
 * the confirm button to onClickSalvar. Typing a total into the quantity field spreads it evenly
 * over the enabled segregation fields. On confirm the result goes to the OnResultListener, and the
 * dialog closes only when validation passes.
 */
package br.com.midatec.afv.produto.segregacao;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.util.DialogLoadFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class DialogSegregacao extends DialogLoadFragment implements View.OnClickListener,TextWatcher {

    public static final String TAG = "DIALOG_SEGREGACAO";

    private static final String ARG_DECIMAIS = "args_decimais";
    private static final String ARG_QUANTIDADE = "arg_quantidade";
    private static final String ARG_TIPOPEDIDO = "arg_tipoPedido";
    private static final String ARG_EMBALAGEM = "arg_embalagem";
    private static final String ARG_PRODUTO = "arg_produto";
    private static final String ARG_CODIGO_EMPRESA = "arg_cod_empresa";
    private static final String ARG_NUM_PEDIDO = "arg_num_pedido";
    private static final String ARG_SEGREGACAO = "args_segregacao_item";
    private static final String ARG_OBSERVACAO = "arg_observacao";

    /**
     * Decimal places used to accept and format quantities; newInstance already forces this to 0
     * when the package is not decimal.
     */
    private int mNumeroCasasDecimais;
    private Produto mProduto;
    private Embalagem mEmbalagem;
    private Double mQuantidade;
    private String mObservacao;
    /**
     * Segregations of the product, in the same order as mEditTextList, so index i in one matches
     * index i in the other; onClickSalvar reads descriptions by that index.
     */
    private List<Segregacao> mSegregacoes;

    /**
     * One quantity field per segregation, each tagged with its Segregacao. buildView clears and
     * refills it, because the retained instance keeps this list while each new dialog inflates new
     * views.
     */
    private List<EditText> mEditTextList = new ArrayList<>();
    /**
     * Holds the items passed in by the caller until the user confirms, and is then replaced by the
     * list built from the fields. It is null when the caller passed null, which getSomaItens
     * allows for.
     */
    ArrayList<ItemPedidoSegregacao> mItemSegregacoes= new ArrayList<ItemPedidoSegregacao>();

    private TextInputLayout inputObservacao;
    private TextInputLayout inputQuantidade;

    private TextView textMultiplo;
    private TextView textUnidade;

    private LinearLayout linearTexto;

    /**
     * Receives the result. onClickSalvar calls it without a null check, so setOnResultListener
     * must run before the user can confirm.
     */
    OnResultListener mListener;

    /**
     * Public so the framework can recreate the dialog. Callers use newInstance, which puts every
     * value the dialog reads into the arguments Bundle.
     */
    public DialogSegregacao(){}

    public static DialogSegregacao newInstance(Produto produto,
                                               double quantidadeTotal,
                                               TipoPedido tipoPedido,
                                               Embalagem embalagem,
                                               String codigoEmpresa,
                                               String numeroPedido,
                                               ArrayList<ItemPedidoSegregacao> itens,
                                               int numeroDeCasasDecimais,
                                               String observacao) {

        DialogSegregacao segregacao = new DialogSegregacao();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRODUTO, produto);
        args.putDouble(ARG_QUANTIDADE, quantidadeTotal);
        args.putParcelable(ARG_EMBALAGEM, embalagem);
        args.putParcelable(ARG_TIPOPEDIDO, tipoPedido);
        // A non-decimal package gets 0 places whatever the caller passes; e.g.
        // numeroDeCasasDecimais 2 with a non-decimal package stores 0, so the fields take and show
        // whole numbers only.
        args.putInt(ARG_DECIMAIS, (embalagem.isDecimal() ? numeroDeCasasDecimais : 0));
        args.putString(ARG_CODIGO_EMPRESA, codigoEmpresa);
        args.putString(ARG_NUM_PEDIDO, numeroPedido);
        args.putParcelableArrayList(ARG_SEGREGACAO, itens);
        args.putString(ARG_OBSERVACAO, observacao);

        segregacao.setArguments(args);
        return segregacao;
    }

    /**
     * Validates and delivers the dialog's result. With segregation required, only enabled fields
     * whose text is neither empty nor "0" count; e.g. fields "3", "", "0", "2" give total 5 and
     * two items. directionForward is handed to the listener unchanged.
     */
    private void onClickSalvar(boolean directionForward) {

        TipoPedido tipoPedido = getArguments().getParcelable(ARG_TIPOPEDIDO);

        //verifica segregação
        if (mProduto.isObrigaSegregacao()){

            boolean possuiMultiplo = false;

            int sizeSeg = mEditTextList.size();

            double total = 0.0;

            for (int x = 0 ; x < sizeSeg; x++){

                if (!mEditTextList.get(x).isEnabled()) continue;

                String qtdText = mEditTextList.get(x).getText().toString();

                if (!qtdText.equals("") && !qtdText.equals("0")) {

                    double variavel = Double.parseDouble(qtdText);

                    // A value that differs from what the package's retornaQtdMultipla returns for
                    // it is still added to the total, but it sets possuiMultiplo, which blocks
                    // saving unless the order type permits units.
                    if (variavel == mEmbalagem.retornaQtdMultipla(variavel, mNumeroCasasDecimais)) {
                        total += Double.parseDouble(qtdText);
                    } else {
                        possuiMultiplo = true;
                        total += Double.parseDouble(qtdText);
                    }
                }
            }

            // Saving goes ahead when every value matched or the order type permits units;
            // otherwise an alert is shown and the dialog stays open with the user's entries.
            if (!possuiMultiplo || tipoPedido.permiteUnidade()) {

                // A fresh list, so the caller's earlier items are not mixed with the new ones.
                mItemSegregacoes = new ArrayList<>();

                String numeroPedido =  getArguments().getString(ARG_NUM_PEDIDO);
                String codigoEmpresa =  getArguments().getString(ARG_CODIGO_EMPRESA);

                for(int i = 0; i <= sizeSeg -1; i++){
                    if (!mEditTextList.get(i).isEnabled()) continue;

                    EditText editQntd = mEditTextList.get(i);
                    String quantidade = editQntd.getText().toString();

                    if (!quantidade.equals("") && !quantidade.equals("0")) {

                        ItemPedidoSegregacao itemPedidoSegregacao = new ItemPedidoSegregacao(numeroPedido,
                                tipoPedido.getCodigo(),
                                codigoEmpresa,
                                mProduto.getCodigo());

                        itemPedidoSegregacao.setCodigoProduto(mProduto.getCodigo());
                        // The code comes from the field's tag and the description from
                        // mSegregacoes at the same index, which relies on buildView filling both
                        // lists in the same order.
                        itemPedidoSegregacao.setCodigoSegregacao(((Segregacao)editQntd.getTag()).getCodigo());
                        itemPedidoSegregacao.setQuantidade(Double.parseDouble(quantidade));
                        itemPedidoSegregacao.setDescricao(mSegregacoes.get(i).getDescricao());

                        mItemSegregacoes.add(itemPedidoSegregacao);
                    }
                }

                mListener.onResult(mItemSegregacoes, total, directionForward);

                // The dialog closes only after the listener has the result; the alert branch
                // leaves it open because the confirm button no longer closes it by itself (see
                // onStart).
                dismiss();

            } else {
                GuaDialog.showAlertaOk(getContext(), R.string.dialog_title_atencao, R.string.segregacao_quantidade_maior);
            }
        } else {

            // Without segregation the observation text is returned as typed, with no validation.
            String observacao = inputObservacao.getEditText().getText().toString();

            mListener.onResult(observacao, directionForward);
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment instance, with its fields and listener, is kept across configuration
        // changes, so only the dialog views are rebuilt.
        setRetainInstance(true);

        mNumeroCasasDecimais = getArguments().getInt(ARG_DECIMAIS);
        mQuantidade = getArguments().getDouble(ARG_QUANTIDADE);
        mEmbalagem = getArguments().getParcelable(ARG_EMBALAGEM);
        mProduto = getArguments().getParcelable(ARG_PRODUTO);
        mObservacao = getArguments().getString(ARG_OBSERVACAO);
        // Replaces the empty initial list with the caller's items, which may be null.
        mItemSegregacoes = getArguments().getParcelableArrayList(ARG_SEGREGACAO);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_segregacao, null);
        // The null listener is replaced in onStart, so a failed validation does not close the
        // dialog.
        builder.setPositiveButton(R.string.segregacao_confirmar, null);

        textMultiplo = view.findViewById(R.id.text_multiplo);
        textUnidade = view.findViewById(R.id.text_unidade);

        inputObservacao = view.findViewById(R.id.input_observacao);
        inputQuantidade = view.findViewById(R.id.input_quantidade);

        linearTexto = view.findViewById(R.id.lineartexto);

        textMultiplo.setText(mEmbalagem.getQuantidadeMultiplo() + "");
        textUnidade.setText(mEmbalagem.getCodigo());

        // Only with segregation does typing a total spread it over the fields; otherwise the total
        // field is hidden and the observation field is used.
        if (mProduto.isObrigaSegregacao()) {
            inputQuantidade.getEditText().addTextChangedListener(this);
        } else {
            view.findViewById(R.id.input_quantidade).setVisibility(View.GONE);
        }


        // The fields must exist before the total is set below, because setting it fires
        // onTextChanged, which writes into mEditTextList.
        buildView();

        // Setting the total first spreads it evenly; if the stored items add up exactly to the
        // total, their own values then overwrite that split. E.g. total 10 with four segregations
        // and stored A=6, B=4: the sum 10 matches, so A shows 6, B shows 4 and the rest 0. Had the
        // sum been 9, each field would keep the even share of 2.5.
        if (mQuantidade > 0) {
            this.inputQuantidade.getEditText().setText(FormatUtil.toDecimal(mQuantidade, mNumeroCasasDecimais));
            if (mQuantidade.doubleValue() == getSomaItens()) {
                // Stored items are matched to the enabled fields by segregation code. Only
                // non-zero quantities are stored, so a field without an item gets 0.
                for (int i = 0; i < mEditTextList.size(); i++) {
                    if (!mEditTextList.get(i).isEnabled()) continue;

                    ItemPedidoSegregacao item = isSet(((Segregacao) mEditTextList.get(i).getTag()).getCodigo());
                    mEditTextList.get(i).setText(FormatUtil.toDecimal(item != null ? item.getQuantidade() : 0d, mNumeroCasasDecimais));
                }
            }
        }

        builder.setNegativeButton(R.string.catalogo_cancelar,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        builder.setView(view);

        return builder.create();
    }

    /**
     * Builds the segregation rows inside linearTexto, or shows the observation field when the
     * product does not require segregation. Each row is a description label followed by a field
     * and a switch; the field is 120 pixels wide, since LayoutParams take pixel values.
     */
    private void buildView() {
        int l_width = 120;

        mSegregacoes = mProduto.getSegregacoes();
        mEditTextList.clear();

        ViewGroup.LayoutParams txtParams = new ViewGroup.LayoutParams(l_width, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (mProduto.isObrigaSegregacao()) {

            for (int l = 0; l < mSegregacoes.size(); l++) {

                TextView descricao = new TextView(getContext());
                descricao.setText(mSegregacoes.get(l).getDescricao());
                descricao.setGravity(Gravity.CENTER_HORIZONTAL);
                descricao.setTextColor(Color.parseColor("#000000"));

                linearTexto.addView(descricao);

                EditText textsegrega = new EditText(getContext());

                textsegrega.setGravity(Gravity.CENTER_HORIZONTAL);
                // Decimal input is allowed only when there are decimal places.
                textsegrega.setInputType(mNumeroCasasDecimais > 0 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
                textsegrega.setSingleLine();
                textsegrega.setLayoutParams(txtParams);
                // Tapping a field erases its text.
                textsegrega.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((EditText) view).setText("");
                    }
                });
                // The tag carries the Segregacao, so onClickSalvar and the restore step read its
                // code from the field itself.
                textsegrega.setTag(mSegregacoes.get(l));

                mEditTextList.add(textsegrega);
                // The switch starts checked and carries its row index as its tag.
                SwitchCompat switchCompat = new SwitchCompat(this.getContext());
                switchCompat.setChecked(true);
                switchCompat.setTag(l);
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    }
                });

                LinearLayout linearLayout = new LinearLayout(getContext());

                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                linearLayout.addView(textsegrega);
                linearLayout.addView(switchCompat);

                linearTexto.addView(linearLayout);
            }
        } else {
            inputObservacao.setVisibility(View.VISIBLE);
            inputObservacao.requestFocus();

            // A previous observation is restored with the cursor placed after its last character.
            if(mObservacao != null) {
                inputObservacao.getEditText().setText(mObservacao);
                inputObservacao.getEditText().setSelection(inputObservacao.getEditText().length());
            }
        }
    }

    /**
     * Sum of the stored item quantities, 0 when there are none; onCreateDialog compares it with
     * mQuantidade to decide whether the stored split can be restored.
     */
    private double getSomaItens(){
        if(mItemSegregacoes == null) return 0.0;

        double total = 0.0;

        for(ItemPedidoSegregacao item : mItemSegregacoes){
            total += item.getQuantidade();
        }

        return total;
    }

    /**
     * Returns the first stored item whose segregation code equals the given one, or null. It reads
     * mItemSegregacoes without a null check; onCreateDialog calls it only when the stored sum
     * equals a total above 0, which a null list cannot give.
     */
    private ItemPedidoSegregacao isSet(String codigoSegregacao){

        for(int i = 0; i < mItemSegregacoes.size(); i++){

            ItemPedidoSegregacao item = mItemSegregacoes.get(i);

            if(item.getCodigoSegregacao().equals(codigoSegregacao))
                return item;
        }

        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Splits the typed total evenly over the enabled fields and writes the share into each,
     * formatted to the decimal places; e.g. 10 over 4 fields gives 2.5 each. Writing into the
     * fields does not come back here, because this watcher is attached only to the total field.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String qtdText = charSequence.toString();

        double valorInserido = FormatUtil.toDouble(qtdText, 0);
        double qtdSegregacoes = 0;

        for (EditText editText : mEditTextList) {
            if (!editText.isEnabled()) continue;

            qtdSegregacoes++;
        }

        // qtdSegregacoes is a double, so with no enabled field the division gives infinity or NaN
        // instead of throwing; the loop below then writes nothing.
        double valor = Math.min( valorInserido / qtdSegregacoes, valorInserido);

        for (EditText edt : mEditTextList) {
            if (!edt.isEnabled()) continue;

            edt.setText(FormatUtil.toDecimal(valor, mNumeroCasasDecimais));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * The buttons exist only once the dialog is shown, so the confirm click is replaced here. With
     * its own listener on the button, the dialog no longer closes on click and onClickSalvar
     * decides when to dismiss. Confirm passes directionForward false.
     */
    @Override
    public void onStart() {
        super.onStart();

        AlertDialog alertDialog = (AlertDialog) getDialog();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSalvar(false);
            }
        });

    }

    /**
     * Dispatches by view id against the dialog button constants: positive saves with
     * directionForward false, neutral saves with true, and negative closes without a result. Any
     * other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case DialogInterface.BUTTON_POSITIVE:
                onClickSalvar(false);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                onClickSalvar(true);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
        }
    }

    public void setOnResultListener(OnResultListener listener) {
        mListener = listener;
    }

    /**
     * Two results: the segregation items with their total for a product that requires segregation,
     * or the observation text otherwise. Both carry the direction flag unchanged.
     */
    public interface OnResultListener {
        void onResult(ArrayList<ItemPedidoSegregacao> itemPedidoSegregacao, double total, boolean directionForward);
        void onResult(String observacao, boolean directionForward);
    }

    /**
     * Shows the dialog under TAG, so it can be looked up by that tag in the fragment manager.
     */
    @Override
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }
}
