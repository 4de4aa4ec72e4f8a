/*
 * Shows the summary screen of an order, with totals, discounts, commission, logistics, budget
 * balances, mix, price tables, installments and a margin report, each in its own expandable
 * section. onCreateView inflates the layout, binds every view and adapter to a field, and hides
 * sections according to the global Param flags. Callers then push preformatted strings and lists
 * through the SummaryInterface setters, and most of these write straight into a bound view, so
 * they need onCreateView to have run first. Once the activity is created,
 * highlightsColorLineGroups stripes the visible rows of each section in alternating grey and
 * white.
 */
package br.com.midatec.afv.pedido;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.view.dialog.EstoqueEmpresaFuturoResumo;
import br.com.midatec.util.view.CircleStatusView;
import br.com.midatec.view.expandableview.ExpandableView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Acts as a passive view. It formats nothing and computes nothing except which sections are
 * visible, the row striping and the margin status color.
 */
public class PedidoResumoFragment extends PedidoFragment implements SummaryInterface {

    /**
     * Value labels filled only by the setters below. Each one is resolved by id in onCreateView,
     * and a setter called before that throws NullPointerException.
     */
    private TextView pedidoTotalBruto;
    private TextView pedidoTotalDesconto;
    private TextView pedidoTotalDescontoPercentual;
    private TextView pedidoTotalDescontoFiscal;
    private TextView pedidoTotalMercadoria;
    private TextView pedidoTotalSt;
    private TextView pedidoTotalFCP;
    private TextView pedidoTotalIpi;
    private TextView pedidoTotalAsMais;
    private TextView pedidoFrete;
    private TextView pedidoTotalRetornoCobrado;
    private TextView pedidoTotalLiquido;
    private TextView pedidoTotalRetornoPago;
    private TextView pedidoQuantidadeVolumes;
    private TextView pedidoVolume;
    private TextView pedidoQuantidadeItens;
    private TextView pedidoQuantidadePecas;
    private TextView pedidoPeso;
    private TextView pedidoPesoLiquido;
    private TextView verbaSaldoAnterior;
    private TextView verbaDebito;
    private TextView verbaCredito;
    private TextView verbaCreditoGeral;
    private TextView verbaBonificadaSaldoOrdem;
    private TextView verbaBonificadaSaldoAnterior;
    private TextView verbaSaldoFuturo;
    /**
     * Circle colored by setMargemStatus. It is hidden when neither the traffic light nor the
     * margin value is enabled in Param.
     */
    private CircleStatusView margemStatus;
    private TextView pedidoPercentualMargem;
    private TextView verbaSaldoOrdem;
    private TextView pedidoMix;
    private TextView pedidoMixComImposto;
    private TextView pedidoBaseComissao;
    private TextView pedidoPercentualComissao;
    private TextView pedidoTotalComissao;
    private TextView pedidoDescontoFormaPagamento;
    private TextView pedidoDescontoFaixaValor;
    private TextView pedidoDescontoCondicaoPagamento;
    private TextView pedidoDescontoFidelidade;
    private TextView pedidoDescontoAcumulado;
    private TextView pedidoDescontoCliente;
    private TextView pedidoPercentualDescontoCliente;
    private TextView pedidoDescontoSuframaValor;
    private TextView pedidoRelatorioComissaoValor;
    private TextView pedidoRelatorioBonificacaoValor;
    private TextView pedidoRelatorioIRValor;
    private TextView pedidoRelatorioCSLLValor;
    private TextView pedidoRelatorioDescontoValor;
    private TextView pedidoRelatorioImpostosValor;
    private TextView pedidoRelatorioFreteValor;
    private TextView pedidoRelatorioDespesasOperacionaisValor;
    private TextView pedidoRelatorioCustoTotalValor;
    private TextView pedidoRelatorioPrecoVendaValor;
    private TextView pedidoRelatorioPrecoBrutoVendaValor;
    private TextView pedidoRelatorioLucroBrutoValor;
    private TextView pedidoRelatorioLucroOperacionalValor;
    private TextView pedidoRelatorioMargemContribuicaoValor;
    private TextView pedidoRelatorioPercContribuicaoValor;
    private TextView pedidoRelatorioLucroLiquidoValor;
    private TextView pedidoClientePercentualComissao;
    private TextView pedidoClientePercentualComissaoText;
    private TextView pedidoDescontoFinanceiro;

    /**
     * These nine sections are the ones highlightsColorLineGroups walks and stripes. The price
     * table and installment sections are declared below and are not striped.
     */
    private ExpandableView mExpandableTotalGeral;
    private ExpandableView mExpandableTotaisPorEstoque;
    private ExpandableView mExpandableDescontos;
    private ExpandableView mExpandableComissao;
    private ExpandableView mExpandableLogistica;
    private ExpandableView mExpandableVerba;
    private ExpandableView mExpandableVerbaBonificacao;
    private ExpandableView mExpandableMix;
    private ExpandableView mExpandableRelatorioMargem;

    /**
     * Constraint groups that show or hide whole rows at once. Only groups that are VISIBLE when
     * striping runs count toward the alternation, so changing one changes the colors of the rows
     * after it.
     */
    private Group mGroupAsMais;
    private Group mGroupRetorno;
    private Group mGroupDescontoSuframa;
    private Group mGroupMargem;
    private Group mGroupDescontoFiscal;

    private ExpandableView mExpandableTabela;
    private RecyclerView mRecyclerViewTabelas;
    private ExpandableView mExpandableDesdobramentos;
    private RecyclerView mRecyclerViewDesdobramentos;

    /**
     * Both adapters start with empty lists and only change through setTabelasPreco,
     * setDesdobramentos and the tabela setters.
     */
    private ItemTotaisTabelaAdapter mAdapterTabelaPreco;
    private DesdobramentosAdapter mAdapterDesdobramentos;

    private TextView pedidoTaxaFin;
    private TextView pedidoTotalComTaxaFin;

    /**
     * Bound to the same id as the view that takes the commission toggle taps. resetMarginLayout
     * replaces its layout params.
     */
    private LinearLayout linearLayoutContainer;

    private TotaisEstoqueAdapter adapterTotaisEstoque;

    /**
     * The arguments Bundle is always empty. The fragment gets its data later through the setters,
     * not through arguments.
     */
    public static PedidoResumoFragment newInstance() {
        PedidoResumoFragment fragment = new PedidoResumoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Root view of the inflated layout, stored as the last step of onCreateView. paintGroups looks
     * up group members through it, so it is null until the view has been created.
     */
    private View mView;

    /**
     * Alternates row colors by counting only visible groups. For example, with groups A visible, B
     * gone and C visible, A gets index 0 (grey) and C gets index 1 (white), while B is skipped and
     * keeps its old background. Every view referenced by one group gets the same color, so a group
     * acts as one line.
     */
    private void paintGroups(List<Group> groups) {
        if (groups != null && !groups.isEmpty()) {
            int numberOfLines = 0;

            for (Group group : groups) {

                if (group.getVisibility() == View.VISIBLE) {
                    for (int idView : group.getReferencedIds()) {
                        // The counter advances even when the context is null, so a detached
                        // fragment skips painting but keeps the same parity.
                        if (getContext() != null) {
                            mView.findViewById(idView).setBackgroundResource(numberOfLines%2 == 0? R.color.colorlightGrey: R.color.colorWhite);
                        }
                    }

                    numberOfLines++;
                }
            }
        }
    }

    @Override
    public void highlightsColorLineGroups() {
        // Needs all nine sections to be bound, that is, it must run after onCreateView. Each
        // section restarts the alternation at grey.
        for (ExpandableView expandableView : Arrays.asList(mExpandableTotalGeral, mExpandableTotaisPorEstoque,
                mExpandableDescontos, mExpandableComissao, mExpandableLogistica, mExpandableVerba, mExpandableVerbaBonificacao,
                mExpandableMix, mExpandableRelatorioMargem)) {

            // Assumes each section's child view is a FrameLayout whose first child holds the
            // content. Sections whose content is not a ConstraintLayout are left unpainted.
            View rootView = ((FrameLayout) expandableView.getChildView()).getChildAt(0);
            if (rootView instanceof ConstraintLayout) {

                // Only direct children that are Groups are collected, in child order, and that
                // order decides the stripe order.
                List<Group> groups = new ArrayList<>();
                for (int childIndex = 0; childIndex < ((ConstraintLayout) rootView).getChildCount(); childIndex++) {
                    View view = ((ConstraintLayout) rootView).getChildAt(childIndex);

                    if (view instanceof Group) {
                        Group group = (Group) view;
                        groups.add(group);
                    }
                }

                paintGroups(groups);
            }
        }
    }

    /**
     * Striping runs here because the views are bound by now. It reflects the visibility at this
     * moment, and later show* calls do not repaint unless highlightsColorLineGroups is called
     * again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        highlightsColorLineGroups();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pedido_resumo, container, false);

        // The commission section starts hidden when commission is disabled or the app runs in
        // preposto mode.
        mExpandableComissao = view.findViewById(R.id.expandable_pedido_comissao);
        if(!Param.getParam().isComissao()
                || Param.getParam().isGuaraniAFVPreposto()) {
            mExpandableComissao.setVisibility(View.GONE);
        }

        // Outside preposto mode, taps on this container can reveal or hide the commission section
        // even when it was hidden at creation.
        if(!Param.getParam().isGuaraniAFVPreposto()) {
            View horizontalScrollView = view.findViewById(R.id.horizontalScrollView);
            horizontalScrollView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clickCount is a field, so taps add up across the fragment's life with no
                    // time limit. On the second tap the section flips and the counter resets, so
                    // every second tap toggles it.
                    clickCount++;

                    if (clickCount == 2 && Param.getParam().isComissao()) {
                        // isShown also checks the ancestors, so the section is treated as hidden
                        // if a parent is not visible.
                        boolean isVisible = mExpandableComissao.isShown();
                        mExpandableComissao.setVisibility(isVisible ? View.GONE : View.VISIBLE);

                        clickCount = 0;
                    }
                }
            });
        }

        pedidoTotalBruto = view.findViewById(R.id.pedido_total_bruto);
        pedidoTotalDesconto = view.findViewById(R.id.pedido_total_desconto);
        pedidoTotalDescontoPercentual = view.findViewById(R.id.pedido_total_desconto_percentual);
        pedidoTotalDescontoFiscal = view.findViewById(R.id.pedido_total_desconto_fiscal);
        pedidoTotalMercadoria = view.findViewById(R.id.pedido_total_mercadoria);
        pedidoTotalSt = view.findViewById(R.id.pedido_total_st);
        pedidoTotalFCP = view.findViewById(R.id.pedido_total_fcp);
        pedidoTotalIpi = view.findViewById(R.id.pedido_total_ipi);
        pedidoTotalAsMais = view.findViewById(R.id.pedido_total_as_mais);
        pedidoFrete = view.findViewById(R.id.pedido_frete);
        pedidoTotalRetornoCobrado = view.findViewById(R.id.pedido_total_retorno_cobrado);
        pedidoTotalLiquido = view.findViewById(R.id.pedido_total_liquido);
        pedidoDescontoFaixaValor = view.findViewById(R.id.pedido_desconto_faixa_valor);
        pedidoDescontoFormaPagamento = view.findViewById(R.id.pedido_desconto_forma_pagamento);
        pedidoDescontoCondicaoPagamento = view.findViewById(R.id.pedido_desconto_condicao_pagamento);
        pedidoDescontoFidelidade = view.findViewById(R.id.pedido_desconto_fidelidade);
        pedidoDescontoAcumulado = view.findViewById(R.id.pedido_desconto_acumulado);
        pedidoDescontoCliente = view.findViewById(R.id.pedido_desconto_cliente);
        pedidoPercentualDescontoCliente = view.findViewById(R.id.pedido_percentual_desconto_cliente);
        pedidoBaseComissao = view.findViewById(R.id.pedido_base_comissao);
        pedidoPercentualComissao = view.findViewById(R.id.pedido_percentual_comissao);
        pedidoTotalComissao = view.findViewById(R.id.pedido_total_comissao);
        pedidoTotalRetornoPago = view.findViewById(R.id.pedido_total_retorno_pago);
        pedidoQuantidadeVolumes = view.findViewById(R.id.pedido_quantidade_volumes);
        pedidoVolume = view.findViewById(R.id.pedido_volume);
        pedidoQuantidadeItens = view.findViewById(R.id.pedido_quantidade_itens);
        pedidoQuantidadePecas = view.findViewById(R.id.pedido_quantidade_pecas);
        pedidoPeso = view.findViewById(R.id.pedido_peso);
        pedidoPesoLiquido = view.findViewById(R.id.pedido_peso_liquido);
        RecyclerView rvTotalPorEstoque = view.findViewById(R.id.rv_total_estoque);

        // Filled by setTotaisPorEstoque through submitList.
        adapterTotaisEstoque = new TotaisEstoqueAdapter();
        rvTotalPorEstoque.setAdapter(adapterTotaisEstoque);

        mGroupAsMais = view.findViewById(R.id.group_as_mais);
        mGroupRetorno = view.findViewById(R.id.group_retorno);
        mGroupMargem = view.findViewById(R.id.group_margem);
        margemStatus = view.findViewById(R.id.pedido_margem_status);
        pedidoPercentualMargem = view.findViewById(R.id.pedido_percentual_margem);

        verbaSaldoAnterior = view.findViewById(R.id.verba_saldo_anterior_value);
        verbaDebito = view.findViewById(R.id.verba_debito_value);
        verbaSaldoOrdem = view.findViewById(R.id.verba_saldo_ordem_value);

        verbaCredito = view.findViewById(R.id.verba_credito_value);
        verbaCreditoGeral = view.findViewById(R.id.verba_credito_geral_value);
        verbaSaldoFuturo = view.findViewById(R.id.verba_saldo_futuro_value);

        verbaBonificadaSaldoOrdem = view.findViewById(R.id.verba_bonificada_saldo_ordem_value);
        verbaBonificadaSaldoAnterior =  view.findViewById(R.id.verba_bonificada_saldo_anterior_value);

        pedidoMix = view.findViewById(R.id.pedido_mix);
        pedidoMixComImposto = view.findViewById(R.id.pedido_mix_com_imposto);
        pedidoDescontoFinanceiro = view.findViewById(R.id.pedido_desconto_financeiro);

        mExpandableTabela = view.findViewById(R.id.expandable_tabela_preco);
        mRecyclerViewTabelas = view.findViewById(R.id.rv_total_tabela);
        // Nested scrolling is off so the list scrolls with the outer page instead of inside its
        // own frame.
        mRecyclerViewTabelas.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mRecyclerViewTabelas.setNestedScrollingEnabled(false);

        linearLayoutContainer = view.findViewById(R.id.horizontalScrollView);

        // Starts empty. setTabelasPreco replaces the list, and the other tabela setters adjust how
        // rows are shown.
        mAdapterTabelaPreco = new ItemTotaisTabelaAdapter(getContext(), new ArrayList<TabelaPrecos>());
        mRecyclerViewTabelas.setAdapter(mAdapterTabelaPreco);
        pedidoTaxaFin = view.findViewById(R.id.pedido_taxa_financeira);
        pedidoTotalComTaxaFin = view.findViewById(R.id.pedido_valor_com_taxa_financeira);

        mExpandableDesdobramentos = view.findViewById(R.id.expandable_desdobramentos);
        mRecyclerViewDesdobramentos= view.findViewById(R.id.rv_total_desdobramentos);
        mRecyclerViewDesdobramentos.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mRecyclerViewDesdobramentos.setNestedScrollingEnabled(false);
        // Installment rows are filled by setDesdobramentos.
        mAdapterDesdobramentos = new DesdobramentosAdapter(getContext(), new ArrayList<Parcela>());
        mRecyclerViewDesdobramentos.setAdapter(mAdapterDesdobramentos);
        mExpandableTotalGeral = view.findViewById(R.id.expandable_total_geral);
        mExpandableTotaisPorEstoque = view.findViewById(R.id.expandable_total_por_estoque);
        mExpandableDescontos = view.findViewById(R.id.expandable_descontos);
        mExpandableLogistica = view.findViewById(R.id.expandable_logistica);
        mExpandableVerba = view.findViewById(R.id.expandable_verba);
        mExpandableVerbaBonificacao = view.findViewById(R.id.expandable_verba_bonificacao);
        mExpandableMix = view.findViewById(R.id.expandable_mix);
        mExpandableRelatorioMargem = view.findViewById(R.id.expandable_relatorio_margem);

        // The margin report stays hidden for the fragment's whole life when the parameter is off,
        // because no setter shows it again.
        if(!Param.getParam().isExibeRelatorioMargem()){
            mExpandableRelatorioMargem.setVisibility(View.GONE);
        }

        pedidoRelatorioPrecoBrutoVendaValor = view.findViewById(R.id.pedido_relatorio_precobrutovenda_value);
        pedidoRelatorioDescontoValor = view.findViewById(R.id.pedido_relatorio_desconto_value);
        pedidoRelatorioPrecoVendaValor = view.findViewById(R.id.pedido_relatorio_precovenda_value);
        pedidoRelatorioImpostosValor = view.findViewById(R.id.pedido_relatorio_impostos_value);
        pedidoRelatorioLucroBrutoValor = view.findViewById(R.id.pedido_relatorio_lucrobruto_value);
        pedidoRelatorioComissaoValor = view.findViewById(R.id.pedido_relatorio_comissao_value);
        pedidoRelatorioFreteValor = view.findViewById(R.id.pedido_relatorio_frete_value);
        pedidoRelatorioDespesasOperacionaisValor = view.findViewById(R.id.pedido_relatorio_despesasoperacionais_value);
        pedidoRelatorioBonificacaoValor = view.findViewById(R.id.pedido_relatorio_bonificacao_value);
        pedidoRelatorioLucroOperacionalValor = view.findViewById(R.id.pedido_relatorio_lucrooperacional_value);
        pedidoRelatorioCustoTotalValor = view.findViewById(R.id.pedido_relatorio_custototal_value);
        pedidoRelatorioLucroLiquidoValor = view.findViewById(R.id.pedido_relatorio_lucroliquido_value);
        pedidoRelatorioIRValor = view.findViewById(R.id.pedido_relatorio_ir_value);
        pedidoRelatorioCSLLValor = view.findViewById(R.id.pedido_relatorio_csll_value);
        pedidoRelatorioMargemContribuicaoValor = view.findViewById(R.id.pedido_relatorio_margem_value);
        pedidoRelatorioPercContribuicaoValor = view.findViewById(R.id.pedido_relatorio_perc_value);
        pedidoClientePercentualComissaoText = view.findViewById(R.id.pedido_cliente_percentual_comissao_text);
        pedidoClientePercentualComissao = view.findViewById(R.id.pedido_cliente_percentual_comissao);

        mGroupDescontoFiscal = view.findViewById(R.id.group_desconto_fiscal);
        // Stored last, after all lookups, so paintGroups can resolve the ids referenced by groups.
        mView = view;

        return view;
    }


    /**
     * Adds nothing to the base behavior. All binding happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each text setter below shows its argument as it is, with no formatting or parsing. The
     * caller supplies the final display string.
     */
    @Override
    public void setValorBruto(String text) {
        pedidoTotalBruto.setText(text);
    }

    @Override
    public void setValorDesconto(String text) {
        pedidoTotalDesconto.setText(text);
    }

    @Override
    public void setPercentualDesconto(String text) {
        pedidoTotalDescontoPercentual.setText(text);
    }

    @Override
    public void setDescontoFiscal(String text) {
        pedidoTotalDescontoFiscal.setText(text);
    }

    @Override
    public void setValorMercadoria(String text) {
        pedidoTotalMercadoria.setText(text);
    }

    @Override
    public void setValorSt(String text) {
        pedidoTotalSt.setText(text);
    }

    @Override
    public void setValorFCP(String text) {
        pedidoTotalFCP.setText(text);
    }

    @Override
    public void setValorIpi(String text) {
        pedidoTotalIpi.setText(text);
    }

    @Override
    public void setTotalAsMais(String text) {
        pedidoTotalAsMais.setText(text);
    }

    @Override
    public void setValorFrete(String text) {
        pedidoFrete.setText(text);
    }

    @Override
    public void setRetornoCobrado(String text) {
        pedidoTotalRetornoCobrado.setText(text);
    }

    @Override
    public void setValorLiquido(String text) {
        pedidoTotalLiquido.setText(text);
    }

    @Override
    public void setDescontoFaixaValor(String text) {
        pedidoDescontoFaixaValor.setText(text);
    }

    @Override
    public void setDescontoFormaPagamento(String text) {
        pedidoDescontoFormaPagamento.setText(text);
    }

    @Override
    public void setDescontoCondicaoPagamento(String text) {
        pedidoDescontoCondicaoPagamento.setText(text);
    }

    @Override
    public void setDescontoFidelidade(String text) {
        pedidoDescontoFidelidade.setText(text);
    }

    @Override
    public void setDescontoAcumulado(String text) {
        pedidoDescontoAcumulado.setText(text);
    }

    @Override
    public void setDescontoCliente(String text) {
        pedidoDescontoCliente.setText(text);
    }

    @Override
    public void setPercentualDescontoCliente(String text) {
        pedidoPercentualDescontoCliente.setText(text);
    }

    @Override
    public void setValorBaseComissao(String text) {
        pedidoBaseComissao.setText(text);
    }

    @Override
    public void setPercentualComissao(String text) {
        pedidoPercentualComissao.setText(text);
    }

    @Override
    public void setValorComissao(String text) {
        pedidoTotalComissao.setText(text);
    }

    /**
     * No label exists for this value, so the text is ignored.
     */
    @Override
    public void setPercentualDescontoConcebido(String text) {
    }

    @Override
    public void setRetornoPago(String text) {
        pedidoTotalRetornoPago.setText(text);
    }

    @Override
    public void setQuantidadeVolumes(String text) {
        pedidoQuantidadeVolumes.setText(text);
    }

    @Override
    public void setMetrosCubicos(String text) {
        pedidoVolume.setText(text);
    }

    @Override
    public void setQuantidadeItens(String text) {
        pedidoQuantidadeItens.setText(text);
    }

    @Override
    public void setQuantidadePecas(String text) {
        pedidoQuantidadePecas.setText(text);
    }

    @Override
    public void setPesoTotal(String text) {
        pedidoPeso.setText(text);
    }

    @Override
    public void setPesoLiquido(String text) {
        pedidoPesoLiquido.setText(text);
    }

    @Override
    public void setValorTaxaFinanceira(String text) {
        pedidoTaxaFin.setText(text);
    }

    @Override
    public void setValorTotalComTaxaFinanceira(String text) {
        pedidoTotalComTaxaFin.setText(text);
    }

    /**
     * A non-null list is required. An empty list hides the whole section but is still submitted,
     * so the adapter is cleared too.
     */
    @Override
    public void setTotaisPorEstoque(List<EstoqueEmpresaFuturoResumo> list) {
        mExpandableTotaisPorEstoque.setVisibility(list.isEmpty()?View.GONE:View.VISIBLE);
        adapterTotaisEstoque.submitList(list);
    }

    @Override
    public void setVerbaSaldoAnterior(String text) {
        verbaSaldoAnterior.setText(text);
    }

    @Override
    public void setVerbaDebito(String text) {
        verbaDebito.setText(text);
    }

    @Override
    public void setVerbaCredito(String text) {
        verbaCredito.setText(text);
    }

    @Override
    public void setVerbaSaldoOrdem(String text) {
        verbaSaldoOrdem.setText(text);
    }

    @Override
    public void setVerbaBonificadaSaldoAnterior(String text) {
        verbaBonificadaSaldoAnterior.setText(text);
    }

    @Override
    public void setVerbaBonificaSaldoOrdem(String text) {
        verbaBonificadaSaldoOrdem.setText(text);
    }

    @Override
    public void setValorDescontoFinanceiro(String valorDesconto) {
        pedidoDescontoFinanceiro.setText(valorDesconto);
    }

    /**
     * The summary has no editable fields, so it returns the order unchanged to the save flow.
     */
    @Override
    protected Pedido onSave(Pedido pedido) {
        return pedido;
    }

    @Override
    public void setDescontoMargem(String valor) {
        pedidoRelatorioDescontoValor.setText(valor);
    }

    @Override
    public void setComissaoMargem(String valor) {
        pedidoRelatorioComissaoValor.setText(valor);
    }

    @Override
    public void setFreteMargem(String valor) {
        pedidoRelatorioFreteValor.setText(valor);
    }

    @Override
    public void setPrecoVendaMargem(String valor) {
        pedidoRelatorioPrecoVendaValor.setText(valor);
    }

    @Override
    public void setPrecoBrutoVendaMargem(String valor) {
        pedidoRelatorioPrecoBrutoVendaValor.setText(valor);
    }

    @Override
    public void setLucroBrutoMargem(String valor) {
        pedidoRelatorioLucroBrutoValor.setText(valor);
    }

    @Override
    public void setLucroOperacionalMargem(String valor) {
        pedidoRelatorioLucroOperacionalValor.setText(valor);
    }

    @Override
    public void setMargemContribuicao(String valor) {
        pedidoRelatorioMargemContribuicaoValor.setText(valor);
    }

    @Override
    public void setPercMargem(String valor) {
        pedidoRelatorioPercContribuicaoValor.setText(valor);
    }

    @Override
    public void setLucroLiquidoMargem(String valor) {
        pedidoRelatorioLucroLiquidoValor.setText(valor);
    }

    @Override
    public void setImpostosMargem(String valor) {
        pedidoRelatorioImpostosValor.setText(valor);
    }

    @Override
    public void setBonificacaoMargem(String valor) {
        pedidoRelatorioBonificacaoValor.setText(valor);
    }

    @Override
    public void setDespesasOperacionaisMargem(String valor) {
        pedidoRelatorioDespesasOperacionaisValor.setText(valor);
    }

    @Override
    public void setCustoTotalMargem(String valor) {
        pedidoRelatorioCustoTotalValor.setText(valor);
    }

    @Override
    public void setIRMargem(String valor) {
        pedidoRelatorioIRValor.setText(valor);
    }

    @Override
    public void setCSLLMargem(String valor) {
        pedidoRelatorioCSLLValor.setText(valor);
    }


    @Override
    public void setVerbaCreditoGeral(String valor) {
        verbaCreditoGeral.setText(valor);
    }

    @Override
    public void setVerbaSaldoFuturo(String valor) {
        verbaSaldoFuturo.setText(valor);
    }

    @Override
    public void setPedidoMixComImpostos(String valor) {
        pedidoMixComImposto.setText(valor);
    }

    /**
     * When showing the margin value is disabled, the label is set to an empty string rather than
     * hidden. The status circle can then still appear without a number.
     */
    @Override
    public void setPercentualMargem(String valor) {
        if (Param.getParam().isExibeValorMargem()) {
            pedidoPercentualMargem.setText(valor);
        } else {
            pedidoPercentualMargem.setText("");
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the label's space, so the neighboring views do not shift.
     */
    @Override
    public void setPercentualMargemVisibility(boolean visible) {
        pedidoPercentualMargem.setVisibility(visible? View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Needs an attached fragment, because getContext() resolves the colors. AMARELO maps to amber
     * and VERDE to dark green, and every other status, including future enum values, falls to red.
     */
    @Override
    public void setMargemStatus(Margem.STATUS status) {
        // The circle is hidden only when both the traffic light and the margin value are disabled.
        // If either is on, only its color changes here.
        if(!Param.getParam().isExibeSemaforo() && !Param.getParam().isExibeValorMargem()) {
            margemStatus.setVisibility(View.INVISIBLE);
        } else {
            switch (status) {
                case AMARELO:
                    margemStatus.setCircleColor(ContextCompat.getColor(getContext(), R.color.colorAmbar));
                    break;
                case VERDE:
                    margemStatus.setCircleColor(ContextCompat.getColor(getContext(), R.color.colorGreenDark));
                    break;
                default:
                    margemStatus.setCircleColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                    break;
            }
        }
    }

    @Override
    public void setPedidoMix(String valor) {
        pedidoMix.setText(valor);
    }

    /**
     * The show* methods use GONE so hidden rows take no space. They do not restripe the rows.
     */
    @Override
    public void showRetorno(boolean visible) {
        mGroupRetorno.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showAsMais(boolean visible) {
        mGroupAsMais.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * No group is bound for this row, so the call has no effect.
     */
    @Override
    public void showDescontoSuframa(boolean visible) {
    }

    @Override
    public void showDescontoFiscal(boolean visible) {
        mGroupDescontoFiscal.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMargem(boolean visible) {
        mGroupMargem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null or empty list only hides the section. The adapter keeps its previous rows, which
     * reappear if a later call shows the section with new data.
     */
    @Override
    public void setTabelasPreco(List<TabelaPrecos> list) {
        if (list != null && !list.isEmpty()) {
            mExpandableTabela.setVisibility(View.VISIBLE);
            mAdapterTabelaPreco.setList(list);
        } else {
            mExpandableTabela.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same rule as setTabelasPreco: null or empty hides the section and leaves the
     * adapter's old installments in place.
     */
    @Override
    public void setDesdobramentos(List<Parcela> list) {
        if (list != null && !list.isEmpty()) {
            mExpandableDesdobramentos.setVisibility(View.VISIBLE);
            mAdapterDesdobramentos.setList(list);
        } else {
            mExpandableDesdobramentos.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the flag to the adapter and changes no visibility here.
     */
    @Override
    public void setValidaMinimoTabelasPreco(boolean min) {
        mAdapterTabelaPreco.setValidaMinimo(min);
    }

    /**
     * The map is handed to the adapter as it is. The adapter decides how its lists line up with
     * the price table rows.
     */
    @Override
    public void setValoresTabelasPreco(Map<String, ArrayList<Double>> list) {
        mAdapterTabelaPreco.setValoresTabelas(list);
    }


    /**
     * No view shows this percentage, so the value is dropped.
     */
    @Override
    public void setPercentualFreteTotal(String freite) {

    }

    /**
     * This null check lets the call arrive before onCreateView, in which case it is ignored rather
     * than throwing.
     */
    @Override
    public void setNumeroParcelas(int count) {
        if (mAdapterTabelaPreco != null) {
            mAdapterTabelaPreco.setNumeroParcelas(count);
        }
    }

    @Override
    public void setValorDescontoSuframa(String valor) {
        // The Suframa row is not bound in this layout, like showDescontoSuframa.
        if (pedidoDescontoSuframaValor != null) {
            pedidoDescontoSuframaValor.setText(valor);
        }
    }

    @Override
    public void setDescontoPorcentagem(String porcentagem) {
        //Não utilizado;
    }

    /**
     * Highlighting turns the section header and every direct TextView child of its
     * ConstraintLayout to the error color, and turning it off resets them to black. TextViews
     * nested inside other layouts keep their color.
     */
    @Override
    public void setStatusComissaoAviso(boolean highlight) {
        mExpandableComissao.setTitleHeaderColor(highlight
                ? R.color.cor_spinner_estado_erro
                : ExpandableView.COLOR_TITLE_DEFAULT);
        View rootView = ((FrameLayout) mExpandableComissao.getChildView()).getChildAt(0);
        if (rootView instanceof ConstraintLayout) {
            for (int childIndex = 0; childIndex < ((ConstraintLayout) rootView).getChildCount(); childIndex++) {
                View view = ((ConstraintLayout) rootView).getChildAt(childIndex);

                // The color resource is chosen once per child, but it depends only on highlight,
                // so every child gets the same color.
                int colorText = highlight ? R.color.cor_spinner_estado_erro : R.color.colorBlack;
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(getResources().getColor(colorText));
                }
            }

        }
    }

    /**
     * Shared with the click listener set in onCreateView. It is only reset after a toggle.
     */
    int clickCount = 0;

    /**
     * Only sets the value label. The caption pedidoClientePercentualComissaoText is bound but left
     * as the layout defines it.
     */
    @Override
    public void setPercentualClienteComissao(String inputPercClienteComissao) {
        pedidoClientePercentualComissao.setText(inputPercClienteComissao);
    }


    /**
     * Replaces the container's layout params with new full-size FrameLayout params with zero
     * margins. Any other earlier setting, such as gravity, is dropped along with the margins.
     */
    public void resetMarginLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        linearLayoutContainer.setLayoutParams(layoutParams);
    }

    /**
     * Walks the tree depth-first and recolors every TextView at any depth. color is a resource id
     * resolved through getResources(), not a color value.
     */
    void setColor(ViewGroup nav_menu, int color) {
        for (int i = 0; i < nav_menu.getChildCount(); i++) {
            View view = nav_menu.getChildAt(i);
            // A child that is a ViewGroup is recursed into first, and the TextView check runs
            // separately, so each kind of child is handled by its own branch.
            if (view instanceof ViewGroup) {
                setColor((ViewGroup) view, color);
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(getResources().getColor(color));
            }
        }
    }
}
