/*
 * Lets the user enter one unit "mix" value for a set of order items, checks it against each item's
 * price limits and reports it to the listener. onCreate reads the arguments, wraps each ItemPedido
 * in an ItemPedidoSelecao and builds the adapter with this dialog as its check listener. It also
 * loads per-product limits and prices from the repositories. onStart wires the positive button to
 * onAplicar and pre-fills the suggested value, which updateValorMix recomputes on every check
 * change. onAplicar calls isValorMixValido, then either delivers a MixResult, shows a policy
 * toast, or flags the first failing item in the list.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.customerx.CustomerXTrackable;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Limite;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.MixResult;
import br.com.midatec.afv.pedido.item.ItemSelecaoAdapter;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.persistence.LimiteRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.util.DialogLoadFragment;
import br.com.midatec.util.FormatUtil;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog para o valor do mix.
 */
public class DialogValorMix extends DialogLoadFragment<MixResult> implements CompoundButton.OnCheckedChangeListener, CustomerXTrackable {
    /**
     * Fragment tag used by show(FragmentManager).
     */
    private static final String TAG = DialogValorMix.class.getCanonicalName();

    private static final String ARG_TIPO_PEDIDO = "arg_tipo_pedido";
    private static final String ARG_PEDIDO = "arg_pedido";
    private static final String ARG_FRETE_EMBUTE = "arg_frete_embute";
    private static final String ARG_EMPRESA = "arg_empresa";
    private static final String ARG_ITENS = "arg_itens";
    private static final String ARG_FATOR = "arg_fator";
    private static final String ARG_CLIENTE = "arg_cliente";
    private Pedido pedido;
    private EditText editValorMix;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private TipoPedido tipoPedido;
    private ItemSelecaoAdapter mAdapter;
    private ArrayList<ItemPedido> list;
    private HashMap<String, Limite> limitesItensPedido;
    private HashMap<String, PrecoProduto> precosItensPedido;
    private double fatorFinanceiro;
    private ArrayList<ItemSelecaoAdapter.ItemPedidoSelecao> itemList;
    private boolean isFreteEmbutido;
    private String codigoCliente;
    private String codigoEmpresa;

    /**
     * Everything the dialog needs travels in the arguments bundle, so onCreate can rebuild its
     * state from it.
     */
    public static DialogValorMix newInstance(String idCliente, String codigoEmpresa, ArrayList<ItemPedido> list, double fator,
                                             boolean isFreteEmbute, Pedido pedido, TipoPedido tipoPedido) {
        DialogValorMix dialog = new DialogValorMix();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ITENS, list);
        args.putString(ARG_CLIENTE, idCliente);
        args.putDouble(ARG_FATOR, fator);
        args.putString(ARG_EMPRESA, codigoEmpresa);
        args.putBoolean(ARG_FRETE_EMBUTE, isFreteEmbute);
        args.putParcelable(ARG_TIPO_PEDIDO, tipoPedido);
        args.putParcelable(ARG_PEDIDO, pedido);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes arguments were set through newInstance; getArguments() is dereferenced without a
        // check.
        list = getArguments().getParcelableArrayList(ARG_ITENS);
        fatorFinanceiro = getArguments().getDouble(ARG_FATOR);
        codigoCliente = getArguments().getString(ARG_CLIENTE);
        codigoEmpresa = getArguments().getString(ARG_EMPRESA);
        isFreteEmbutido = getArguments().getBoolean(ARG_FRETE_EMBUTE, false);
        tipoPedido = getArguments().getParcelable(ARG_TIPO_PEDIDO);
        pedido = getArguments().getParcelable(ARG_PEDIDO);
        // Guava's Collections2.transform returns a lazy view that reapplies the function on each
        // access. Copying it into an ArrayList creates each ItemPedidoSelecao once, so later
        // setError calls land on stable objects.
        itemList = new ArrayList<>(Collections2.transform(list, new Function<ItemPedido, ItemSelecaoAdapter.ItemPedidoSelecao>() {
            @Override
            public ItemSelecaoAdapter.ItemPedidoSelecao apply(ItemPedido pedido) {
                return new ItemSelecaoAdapter.ItemPedidoSelecao(pedido);
            }
        }));

        // The adapter gets its own list copy that holds the same element objects. Indexes in
        // itemList therefore match adapter positions, and error flags set on itemList show in the
        // rows.
        mAdapter = new ItemSelecaoAdapter(new ArrayList<>(itemList), this);

        // Limits are looked up later by product code, with Limite.KEY_LIMITE_CLIENTE as the
        // client-wide fallback key.
        limitesItensPedido = LimiteRep.getInstance(getContext()).getLimitePedido(codigoCliente, codigoEmpresa, list);

        // Prices come from the price table when the order type uses one, and from the product
        // repository otherwise. Either way, the map is read by product code in isValorMixValido.
        if(pedido.getTipoPedido().utilizaTabelaPreco()) {
            precosItensPedido = PrecoProdutoRep.getInstance(getContext()).getPorPedido(new ArrayList<BaseItemPedido>(list), codigoCliente);
        }else {
            precosItensPedido = ProdutoRep.getInstance(getContext()).getPorPedido(pedido);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The view is inflated with a null root because the AlertDialog supplies its own container
        // through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_valor_mix, null);

        editValorMix = view.findViewById(R.id.et_valormix);
        recyclerView = view.findViewById(R.id.rv_itens);
        recyclerView.setAdapter(mAdapter);

        toolbar = view.findViewById(R.id.tabMenu_toolbar);
        toolbar.setTitle(R.string.title_dialog_mix);

        // o clique do botao positivo e tratado em onStart
        builder.setPositiveButton(R.string.property_title_ativar, null);
        builder.setNegativeButton(R.string.label_cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and only then do the AlertDialog's buttons exist.
        // Replacing the positive button's listener here runs onAplicar without the builder's
        // automatic dismiss, so the dialog stays open when validation fails.
        super.onStart();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAplicar();
            }
        });
        // Pre-fills the field with the suggested value. With nothing checked, every item counts.
        updateValorMix();
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void onAplicar(){
        // The typed text is parsed with FormatUtil.toDecimal.
        double valorMix = FormatUtil.toDecimal(editValorMix.getText().toString(), 1.0);
        ArrayList<Integer> validacao = isValorMixValido(valorMix);

        // The validation list is [-1] when valid. Otherwise it is [index, code], where code 0
        // means above maximum, 1 below minimum and 2 a fixed-price item. The second element is
        // only read when the first is not negative, because a valid result has a single element.
        int indexError = validacao.get(0) >= 0 ? validacao.get(1) : -1;
        boolean isErroAcrescimo = indexError == 0;
        boolean isErroPrecoFixo = indexError == 2;
        boolean isPoliticaBloqueia = tipoPedido.isPoliticaBloqueia();

        // On a valid value, the result is delivered only when the order type's isPoliticaBloqueia
        // is false. Otherwise a toast is shown and the dialog stays open.
        if(validacao.get(0) < 0){
            if(isPoliticaBloqueia) {
                Toast.makeText(requireContext(), R.string.politica_bloqueia_msg_nao_atende_politica, Toast.LENGTH_LONG).show();
            }else {
                // The listener receives the checked positions and the parsed value.
                mListener.onResult(new MixResult(mAdapter.getCheckedPositions(), valorMix));
                dismiss();
            }
        }else{
            // Clears error flags on every other row, so only the row returned by validation is
            // highlighted.
            for(int i = 0; i < itemList.size(); i++){
                if(validacao.get(0) != i){
                    itemList.get(i).setError(false, false, false);
                    mAdapter.notifyItemChanged(i);
                }
            }

            // Marks the failing item with its error kind, refreshes that row and scrolls to it.
            itemList.get(validacao.get(0)).setError(true, isErroAcrescimo, isErroPrecoFixo);
            mAdapter.notifyItemChanged(validacao.get(0));
            recyclerView.scrollToPosition(validacao.get(0));
        }

    }

    /**
     * Atualiza o valor com base na selecao
     */
    private void updateValorMix() {
        // The suggested value is total sale value divided by total units, where units are quantity
        // sold × package quantity. For example, item A (price 12, qty 10, pack 6) and item B
        // (price 20, qty 5, pack 12) give (120 + 100) / (60 + 60) = 1.83.
        SparseBooleanArray checkedPositions = mAdapter.getCheckedPositions();
        double valorTotal = 0.0;
        double qtdEmbalagem = 0.0;

        // indexOfValue(true) below zero means no position is checked. In that case all items are
        // included, not none.
        boolean isAllNotSelected = checkedPositions.indexOfValue(true) < 0;

        for (int i = 0; i < itemList.size(); i++) {

            ItemSelecaoAdapter.ItemPedidoSelecao itemSelecao = itemList.get(i);
            if (checkedPositions.get(i) || isAllNotSelected) {
                BaseItemPedido item = itemSelecao.itemPedido;

                valorTotal += item.getValorVenda() * item.getQuantidadeVendida();
                qtdEmbalagem += item.getQuantidadeVendida() * item.getQuantidadeEmbalagem();
            }
        }

        // Math.max keeps the divisor at least 1.0, so a zero unit total cannot divide by zero.
        double mixValue = valorTotal / Math.max(1.0, qtdEmbalagem);
        editValorMix.setText(FormatUtil.toDecimal(mixValue,2));
    }

    @Override
    public IdentifierTracker getIdentifier() {
        return IdentifierTracker.APLICAR_VR_MIX;
    }


    /**
     * Valida o valor do mix
     * @param valorMix valor do mix informado
     * @return posicao do item com erro e o tipo do erro, ou apenas -1 quando valido
     */
    public ArrayList<Integer> isValorMixValido(double valorMix) {
        SparseBooleanArray checkedPositions = mAdapter.getCheckedPositions();
        // Uses the same selection rule as updateValorMix: the checked items, or all items when
        // none are checked.
        boolean isAllNotSelected = checkedPositions.indexOfValue(true) < 0;

        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            if (checkedPositions.get(i) || isAllNotSelected) {
                BaseItemPedido item = itemList.get(i).itemPedido;

                // Items on a fixed-price table reject any mix value at once with code 2.
                if (item.getTabela() != null && (item.getTabela().isPrecoFixoDescontoCab() || item.getTabela().isPrecoFixo())) {
                    result.add(i);
                    result.add(2);
                    return result;
                }

                // A product-specific limit takes precedence over the client-wide limit; either can
                // be absent, leaving limiteProduto null.
                Limite limiteProduto = limitesItensPedido.containsKey(item.getCodigoProduto()) ? limitesItensPedido.get(item.getCodigoProduto()) : limitesItensPedido.get(Limite.KEY_LIMITE_CLIENTE);
                // Each item checked here must have its product code in precosItensPedido, because
                // the result is dereferenced directly.
                PrecoProduto precoProduto = precosItensPedido.get(item.getCodigoProduto());
                // Discount and surcharge bounds default to the price record's values and are
                // replaced by the limit's values when a limit exists.
                Double descMax = precoProduto.getDescontoNormal();
                Double acresMax = precoProduto.getAcrescimoMax();
                if (limiteProduto != null) {
                    descMax = limiteProduto.getDescontoMaximo();
                    acresMax = limiteProduto.getAcrescimoMaximo();
                }

                double valorMinimoTemp;
                Double valorMaximo;

                // A value-type limit uses its fixed minimum and the item's current sale value as
                // the maximum. Otherwise the bounds are percentages of the original value. For
                // example, original 12 with 10% discount and 5% surcharge gives a range of 10.8 to
                // 12.6.
                if (limiteProduto != null && limiteProduto.isTipoValor()) {
                    valorMinimoTemp = limiteProduto.getValorMinimo();
                    valorMaximo = item.getValorVenda();
                } else {
                    double valorOriginal = item.getValorOriginal();
                    valorMinimoTemp = valorOriginal - ((descMax / 100) * valorOriginal);
                    valorMaximo = valorOriginal + ((acresMax / 100) * valorOriginal);
                }

                item.getFrete();
                item.getVolume();
                Param.getParam().isDesembuteFreteItem();

                // The mix value is per unit, so it is multiplied by the package quantity before
                // comparing with the per-package bounds. A bound of -1 disables its check, and the
                // maximum is tested before the minimum. For example, 1.83 × 6 = 10.98 falls inside
                // 10.8 to 12.6.
                if (acresMax != -1 && valorMix * item.getQuantidadeEmbalagem() > valorMaximo) {
                    result.add(i);
                    result.add(0);
                    return result;
                } else if (descMax != -1 && valorMix * item.getQuantidadeEmbalagem() < valorMinimoTemp) {
                    result.add(i);
                    result.add(1);
                    return result;
                }
            }
        }
        // No checked item failed, so the single-element [-1] signals a valid value.
        result.add(-1);
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each check change recomputes the suggestion, overwriting whatever the user typed in the
        // field.
        updateValorMix();
    }
}
