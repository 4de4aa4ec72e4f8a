/*
 * Shows a dialog listing payment forms with their financial rate, and optionally the order value
 * each form would produce. newInstance packs the list, an optional selected form, the order value
 * and a display flag into the fragment arguments. The private getters read those arguments back
 * and fall back to defaults when no arguments are set. init either fills a placeholder child
 * fragment when there are no forms, or binds the list to a RecyclerView through FormaAdapter. Each
 * row shows either the rate as a percent, or the rate in the title and the adjusted order value as
 * currency.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DialogTaxasFormasPagto extends BaseDialog {
    /**
     * Fragment tag passed to show() in showDialog.
     */
    private static final String TAG = DialogTaxasFormasPagto.class.getCanonicalName();
    private static final String EXTRA_FORMAS = "extra_formas";
    private static final String EXTRA_FORMASELECIOANDA = "extra_formaselecionada";
    private static final String EXTRA_VALORPEDIDO = "extra_valorpedido";
    private static final String EXTRA_SHOWVALORPEDIDO = "extra_showvalorpedido";

    /**
     * The list is copied into a new ArrayList because Bundle.putParcelableArrayList only accepts
     * an ArrayList. The selected form is written only when non-null, so a missing key later reads
     * back as null in getFormaSelecionada.
     */
    public static DialogTaxasFormasPagto newInstance(List<FormaPagamento> listFpg, @Nullable
                                                         FormaPagamento formaSelecionada, double valorPedido,
                                                     boolean showValorFinalPedido){
        DialogTaxasFormasPagto dialog = new DialogTaxasFormasPagto();
        Bundle bundle = new Bundle();
        bundle.putDouble(EXTRA_VALORPEDIDO, valorPedido);
        bundle.putParcelableArrayList(EXTRA_FORMAS, new ArrayList<>(listFpg));
        bundle.putBoolean(EXTRA_SHOWVALORPEDIDO, showValorFinalPedido);
        if(formaSelecionada != null)
            bundle.putParcelable(EXTRA_FORMASELECIOANDA, formaSelecionada);

        dialog.setArguments(bundle);
        return dialog;
    }

    private double getValorPedido(){
        // Returns 0.0 when the fragment has no arguments; Bundle.getDouble also returns 0.0 when
        // the key is absent.
        return getArguments() != null ? getArguments().getDouble(EXTRA_VALORPEDIDO) : 0.0;
    }

    private FormaPagamento getFormaSelecionada() {
        if (getArguments() != null) {
            return getArguments().getParcelable(EXTRA_FORMASELECIOANDA);
        } else {
            return null;
        }
    }

    private List<FormaPagamento> getFormas() {
        // Bundle.getParcelableArrayList can return null when the key is absent, which is why init
        // checks for null as well as empty.
        return getArguments() != null ? getArguments().getParcelableArrayList(EXTRA_FORMAS) : new ArrayList<FormaPagamento>();
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_taxas_formas_pagto_pedido, container, false);
    }

    @Override
    protected void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.tabMenu_toolbar);
        toolbar.setTitle(R.string.title_dialog_formas);
        // The toolbar navigation icon closes the dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView rvFormas = view.findViewById(R.id.rv_formaspagamento_solicitarsenha);
        FrameLayout placeHolderLayout = view.findViewById(R.id.placeholderlayout_formaspagamento_solicitarsenha);

        List<FormaPagamento> listFormas = getFormas();
        // A null or empty list hides the RecyclerView and shows the placeholder frame with a
        // message fragment instead.
        if(listFormas == null || listFormas.isEmpty()){
            rvFormas.setVisibility(View.GONE);
            placeHolderLayout.setVisibility(View.VISIBLE);
            showPlaceHolder();
        }else {
            placeHolderLayout.setVisibility(View.GONE);
            rvFormas.setVisibility(View.VISIBLE);
            // Fixed size is declared because the list handed to the adapter is not changed by this
            // dialog after binding.
            rvFormas.setHasFixedSize(true);
            rvFormas.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            FormaAdapter formaAdapter =
                    new FormaAdapter(getContext(), listFormas, getFormaSelecionada(), getValorPedido(), getShowValorFinalPedido());
            rvFormas.setAdapter(formaAdapter);
        }
    }

    private void showPlaceHolder() {
        // The message fragment replaces whatever the placeholder frame holds, using the child
        // fragment manager so it lives and dies with this dialog.
        final PlaceHolderFragment phf = PlaceHolderFragment.newInstance("Nenhuma forma de pagamento encontrada");
        getChildFragmentManager().beginTransaction().replace(R.id.placeholderlayout_formaspagamento_solicitarsenha, phf).commit();
    }

    private boolean getShowValorFinalPedido(){
        // False both when there are no arguments and when the flag key is missing.
        return getArguments() != null && getArguments().getBoolean(EXTRA_SHOWVALORPEDIDO, false);
    }

    @Override
    public void onResume() {
        // Only on tablets, the width is changed through BaseDialog's changeWidth before the base
        // resume runs.
        if (Utils.isTablet(getContext()))
            changeWidth(50);
        super.onResume();
    }

    /**
     * Binds FormaPagamento rows; the selected form, order value and flag are fixed for the
     * adapter's lifetime.
     */
    private static class FormaAdapter extends BaseAdapter<FormaPagamento>{
        private final FormaPagamento mSelecionada;
        private final double mValorPedido;
        private final boolean mShowValorFinalPedido;

        public FormaAdapter(Context context, List<FormaPagamento> dataList,
                            @Nullable FormaPagamento formaSelecionada, double valorPedido, boolean showValorFinalPedido) {
            super(context, dataList);
            mSelecionada = formaSelecionada;
            mValorPedido = valorPedido;
            mShowValorFinalPedido = showValorFinalPedido;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FormaAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_forma_solicitar_senha,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            FormaPagamento fpg = getItem(position);
            // When getItem gives null, the row is left unbound.
            if(fpg != null) {
                double valorPedidoFinal = mValorPedido;
                // Default display: the title is the plain description and the value column shows
                // the financial rate as a percent.
                String strValor = FormatUtil.toPercent(fpg.getTaxaFinanceira());
                String strTitulo = fpg.getDescricao();
                if(mShowValorFinalPedido){
                    strTitulo = String.format("%s (%s)", fpg.getDescricao(), strValor);
                    double taxaFinanceiraFormatado = fpg.getTaxaFinanceiraFormatado();
                    // The order value is scaled by one plus getTaxaFinanceiraFormatado. For
                    // example, an order of 200 with that value at 0.05 gives 200 × 1.05 = 210. A
                    // zero rate keeps the order value unchanged.
                    valorPedidoFinal = mValorPedido * (taxaFinanceiraFormatado != 0.0 ? (1.0 + taxaFinanceiraFormatado) : 1.0);
                    strValor = FormatUtil.toDecimalCifrao(valorPedidoFinal);
                }
                viewHolder.textViewDescricao.setText(strTitulo);
                viewHolder.textViewValor.setText(strValor);
                // Selection is marked by equals against the given form. With no selected form,
                // setSelected is never called.
                if(mSelecionada != null){
                    viewHolder.itemView.setSelected(mSelecionada.equals(fpg));
                }

                // Rows alternate background colours: even positions use colorAlternate and odd
                // positions use defaultBackpack.
                viewHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(),
                        position % 2 == 0 ? R.color.colorAlternate : R.color.defaultBackpack));
            }
        }

        /**
         * Caches the description, value and root views looked up once per inflated row layout.
         */
        static class ViewHolder extends RecyclerView.ViewHolder{
            private TextView textViewDescricao;
            private TextView textViewValor;
            private ConstraintLayout rootLayout;

            public ViewHolder(View itemView) {
                super(itemView);

                textViewDescricao = itemView.findViewById(R.id.companycode_listcliente);
                textViewValor = itemView.findViewById(R.id.subtitle_listcompany);
                rootLayout = itemView.findViewById(R.id.cl_root);
            }
        }
    }
}
