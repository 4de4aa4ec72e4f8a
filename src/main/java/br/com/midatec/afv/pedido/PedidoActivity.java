package br.com.midatec.afv.pedido;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.EnderecoAdicional;
import br.com.midatec.afv.dados.EnderecoEntregaPedido;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemRelatorioVisita;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.bonificacao.BonificacaoBloqueadoValidator;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.view.dialog.DialogAplicaPercVerbaAvulsa;
import br.com.midatec.afv.pedido.view.dialog.DialogSelecionaOpcaoFinalizacao;
import br.com.midatec.afv.pedido.view.dialog.EstoqueEmpresaFuturoResumo;
import br.com.midatec.afv.pedidomultiloja.BaseItemInterface;
import br.com.midatec.afv.pedidomultiloja.BasePedidoActivity;
import br.com.midatec.afv.pedidomultiloja.BaseSummaryInterface;
import br.com.midatec.afv.produto.ProdutoCatalogoActivity;
import br.com.midatec.afv.produto.ProdutoCatalogoPresenter;
import br.com.midatec.util.GuaDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Order entry screen: four pages (header, items, totals, finish) over the PedidoPresenter. The
 * pages register themselves through onAttachFragment; calls of the presenter are handed to the
 * page that shows the value.
 */
public class PedidoActivity extends BasePedidoActivity implements PedidoView {

    public static final String EXTRA_CLIENTE = "extra_cliente";
    public static final String EXTRA_PEDIDO = "extra_pedido";
    public static final String EXTRA_RELATORIO = "extra_relatorio";
    public static final String EXTRA_ITENS_ON_HOLD = "extra_itens_on_hold";
    public static final String EXTRA_DUPLICACAO = "duplicacao";
    public static final String EXTRA_FROM_SINC = "extra_from_sinc";
    public static final String EXTRA_HIDE_CALENDAR = "hide_calendar";
    public static final String EXTRA_NUMERO_PEDIDO = "extra_numero_pedido";

    private PedidoPresenter mPresenter;

    private HeaderInterface mHeaderInterface;
    private ItemInterface mItemInterface;
    private SummaryInterface mSummaryInterface;
    private InfoInterface mInfoInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter must exist before the pages attach, and the pager adapter before
        // super.onCreate binds the pager.
        mPresenter = new PedidoPresenter();
        mPresenter.attachView(this);
        mPresenter.hasItensOnHold(getIntent().getBooleanExtra(EXTRA_ITENS_ON_HOLD, false));
        onAttachSectionsPager(new SectionsPagerAdapter(getSupportFragmentManager()));
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_pedido);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pedido_activity, menu);
        // The trade-fair import is offered only when its web service is configured.
        MenuItem feira = menu.findItem(R.id.action_itens_feira);
        if (feira != null) {
            String url = Param.getParam().getWebServiceFeira();
            feira.setVisible(url != null && !url.trim().isEmpty());
        }
        MenuItem b2b = menu.findItem(R.id.action_link_b2b);
        if (b2b != null) {
            b2b.setVisible(mPresenter.getPedido() != null && mPresenter.getPedido().isB2b());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_salvar_pedido) {
            mPresenter.validaPedido(getInfoInterface());
            return true;
        } else if (id == R.id.action_ordenar_itens) {
            mPresenter.ordernarItens();
            return true;
        } else if (id == R.id.action_valor_mix) {
            mPresenter.requestValorMix();
            return true;
        } else if (id == R.id.action_itens_feira) {
            mPresenter.getItensRemoto();
            return true;
        } else if (id == R.id.action_link_b2b) {
            mPresenter.enviaLinkB2B();
            return true;
        } else if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every close path goes through here, so the order component is always released.
        GuaApp.getInstance().releasePedidoComponent();
        super.finish();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof HeaderInterface) {
            mHeaderInterface = (HeaderInterface) fragment;
        } else if (fragment instanceof ItemInterface) {
            mItemInterface = (ItemInterface) fragment;
        } else if (fragment instanceof SummaryInterface) {
            mSummaryInterface = (SummaryInterface) fragment;
        } else if (fragment instanceof InfoInterface) {
            mInfoInterface = (InfoInterface) fragment;
        }
    }

    @Override
    public void onPageSelected(int position) {
        int icon = R.drawable.ic_arrow_forward;
        switch (position) {
            case 1:
                icon = R.drawable.ic_add;
                mPresenter.listaItens();
                break;
            case 2:
                mPresenter.calculaTotais();
                break;
            case 3:
                icon = R.drawable.ic_check;
                break;
        }
        mFab.setImageResource(icon);
        hideFab();
        showFab();
        doNext(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void doNext(int position) {
        // Leaving the header page forward needs a valid header; otherwise the pager goes back.
        if (currentPosition == 0 && position > currentPosition) {
            // Notes not typed yet (finish page not attached) keep the order's values.
            Pedido pedido = mPresenter.mPedido;
            if (mHeaderInterface != null && mPresenter.isCabecalhoValido(false,
                    mHeaderInterface.provideFator(), mHeaderInterface.provideDesconto(),
                    mHeaderInterface.provideOrcamento(), mHeaderInterface.provideFreteValor(),
                    mInfoInterface != null ? mInfoInterface.provideObservacao() : pedido.getObservacao(),
                    mHeaderInterface.provideFretePercentual(), mHeaderInterface.provideBonificacao(),
                    mInfoInterface != null ? mInfoInterface.provideObservacaoInterna() : pedido.getObservacaoInterna(),
                    mHeaderInterface.providePercDescontoFinanceiro(), mHeaderInterface.provideMargemIdeal())) {
                mViewPager.setCurrentItem(position);
                currentPosition = position;
            } else {
                if (mHeaderInterface != null) mHeaderInterface.showErrors();
                mViewPager.setCurrentItem(currentPosition);
            }
        } else if (position > 3) {
            mPresenter.validaPedido(getInfoInterface());
        } else {
            mViewPager.setCurrentItem(position);
            currentPosition = position;
        }
    }

    @Override
    protected void startCatalogo() {
        startActivity(new Intent(this, ProdutoCatalogoActivity.class));
    }

    @Override
    protected void startCatalogo(ProdutoCatalogoPresenter.SEARCH_TYPE filter) {
        Intent intent = new Intent(this, ProdutoCatalogoActivity.class);
        intent.putExtra(ProdutoCatalogoActivity.EXTRA_QUERY, filter);
        startActivity(intent);
    }

    @Override
    public PedidoPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public HeaderInterface getHeaderInterface() {
        return mHeaderInterface;
    }

    @Override
    public InfoInterface getInfoInterface() {
        return mInfoInterface;
    }

    @Override
    public BaseItemInterface getItemInterface() {
        return mItemInterface;
    }

    @Override
    public BaseSummaryInterface getSummaryInterface() {
        return mSummaryInterface;
    }

    // ---- intent extras

    @Override
    public Pedido getPedido() {
        return getIntent().getParcelableExtra(EXTRA_PEDIDO);
    }

    @Override
    public boolean getIsDuplicacao() {
        return getIntent().getBooleanExtra(EXTRA_DUPLICACAO, false);
    }

    @Override
    public ItemRelatorioVisita getRelatorioVisita() {
        return getIntent().getParcelableExtra(EXTRA_RELATORIO);
    }

    // ---- header page

    @Override
    public void showPedido(Pedido pedido) {
        if (mHeaderInterface != null) mHeaderInterface.showPedido(pedido);
    }

    @Override
    public void restorePedido(Pedido pedido) {
        if (mHeaderInterface != null) mHeaderInterface.restorePedido(pedido);
    }

    @Override
    public boolean provideOrcamento() {
        return mHeaderInterface != null && mHeaderInterface.provideOrcamento();
    }

    @Override
    public void setOrcamento(boolean orcamento) {
        if (mHeaderInterface != null) mHeaderInterface.setOrcamento(orcamento);
    }

    @Override
    public void enableOrcamento(boolean enabled) {
        if (mHeaderInterface != null) mHeaderInterface.enableOrcamento(enabled);
    }

    @Override
    public void showErrorPrevisaoEntrega() {
        if (mHeaderInterface != null) mHeaderInterface.showErrorPrevisaoEntrega();
    }

    @Override
    public void showErrorPrevisaoEntrega(String message) {
        if (mHeaderInterface != null) mHeaderInterface.showErrorPrevisaoEntrega(message);
    }

    @Override
    public void showErrorEnderecoEntrega() {
        if (mHeaderInterface != null) mHeaderInterface.showErrorEnderecoEntrega();
    }

    @Override
    public void showErrorOpTriangularClienteObrigatorio() {
        if (mHeaderInterface != null) mHeaderInterface.showErrorOpTriangularClienteObrigatorio();
    }

    @Override
    public void showOpTriangularClienteField(boolean visible) {
        if (mHeaderInterface != null) mHeaderInterface.showOpTriangularClienteField(visible);
    }

    @Override
    public void setOpTriangularClientesId(String clientesId) {
        if (mHeaderInterface != null) mHeaderInterface.setOpTriangularClientesId(clientesId);
    }

    @Override
    public void selecionaRepresentante(boolean desembute) {
        if (mHeaderInterface != null) mHeaderInterface.selecionaRepresentante(desembute);
    }

    @Override
    public void setTitleEdicao() {
        setTitle(R.string.title_activity_pedido_edicao);
    }

    // ---- items page

    @Override
    public void showItens(List<ItemPedido> list, Pedido pedido) {
        if (mItemInterface != null) mItemInterface.showItens(list, pedido);
    }

    @Override
    public void showInnerLoad() {
        if (mItemInterface != null) mItemInterface.showInnerLoad();
    }

    @Override
    public void hideInnerLoad() {
        if (mItemInterface != null) mItemInterface.hideInnerLoad();
    }

    @Override
    public void showAcrescimos() {
        if (mItemInterface != null) mItemInterface.showAcrescimos(true, true);
    }

    @Override
    public void hideAcrescimos() {
        if (mItemInterface != null) mItemInterface.showAcrescimos(false, false);
    }

    // ---- finish page

    @Override
    public void enableEnderecoAdicional(boolean enabled) {
        if (mInfoInterface != null) mInfoInterface.enableEnderecoAdicional(enabled);
    }

    @Override
    public void OnChangeEnderecoList(List<EnderecoAdicional> list) {
        if (mInfoInterface != null) mInfoInterface.OnChangeEnderecoList(list);
    }

    @Override
    public void onChangeEnderecoEntregaList(List<EnderecoAdicional> list) {
        if (mInfoInterface != null) mInfoInterface.OnChangeEnderecoList(list);
    }

    @Override
    public void setEnderecoEntrega(EnderecoAdicional enderecoAdicional) {
        if (mInfoInterface != null) mInfoInterface.setEnderecoEntregaPedido(enderecoAdicional);
    }

    @Override
    public void setEnderecoEntregaPedido(EnderecoEntregaPedido enderecoEntregaPedido) {
        if (mInfoInterface != null) mInfoInterface.setEnderecoEntregaPedido(enderecoEntregaPedido);
    }

    @Override
    public void showErrorPrazoEntregaPassado() {
        if (mInfoInterface != null) mInfoInterface.showErrorPrazoEntregaPassado();
    }

    @Override
    public void showErrorPrazoEntregaCliente(int qtdDias) {
        if (mInfoInterface != null) mInfoInterface.showErrorPrazoEntregaCliente(qtdDias);
    }

    @Override
    public void showPedido(Transportadora transportadora, int prazoEntrega) {
        if (mInfoInterface != null) mInfoInterface.showPedido(transportadora, prazoEntrega);
    }

    @Override
    public void setDataPrevistaEntrega(String data) {
        if (mInfoInterface != null) mInfoInterface.setDataPrevistaEntrega(data);
    }

    @Override
    public void setNumeroCliente(String numeroCliente) {
        if (mInfoInterface != null) mInfoInterface.setNumeroCliente(numeroCliente);
    }

    @Override
    public void setNomeComprador(String nomeComprador) {
        if (mInfoInterface != null) mInfoInterface.setNomeComprador(nomeComprador);
    }

    // ---- totals page

    @Override public void showMargem(boolean z) { if (mSummaryInterface != null) mSummaryInterface.showMargem(z); }
    @Override public void showDescontoFiscal(boolean z) { if (mSummaryInterface != null) mSummaryInterface.showDescontoFiscal(z); }
    @Override public void showDescontoSuframa(boolean z) { if (mSummaryInterface != null) mSummaryInterface.showDescontoSuframa(z); }
    @Override public void showRetorno(boolean z) { if (mSummaryInterface != null) mSummaryInterface.showRetorno(z); }
    @Override public void showAsMais(boolean z) { if (mSummaryInterface != null) mSummaryInterface.showAsMais(z); }
    @Override public void setRetornoPago(String s) { if (mSummaryInterface != null) mSummaryInterface.setRetornoPago(s); }
    @Override public void setRetornoCobrado(String s) { if (mSummaryInterface != null) mSummaryInterface.setRetornoCobrado(s); }
    @Override public void setQuantidadePecas(String s) { if (mSummaryInterface != null) mSummaryInterface.setQuantidadePecas(s); }
    @Override public void setQuantidadeVolumes(String s) { if (mSummaryInterface != null) mSummaryInterface.setQuantidadeVolumes(s); }
    @Override public void setValorBruto(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorBruto(s); }
    @Override public void setValorDescontoFinanceiro(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorDescontoFinanceiro(s); }
    @Override public void setValorTaxaFinanceira(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorTaxaFinanceira(s); }
    @Override public void setValorDesconto(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorDesconto(s); }
    @Override public void setValorIpi(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorIpi(s); }
    @Override public void setValorSt(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorSt(s); }
    @Override public void setValorFcp(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorFCP(s); }
    @Override public void setValorFrete(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorFrete(s); }
    @Override public void setVerbaSaldoAnterior(String s) { if (mSummaryInterface != null) mSummaryInterface.setVerbaSaldoAnterior(s); }
    @Override public void setVerbaBonificadaSaldoAnterior(String s) { if (mSummaryInterface != null) mSummaryInterface.setVerbaBonificadaSaldoAnterior(s); }
    @Override public void setVerbaCredito(String s) { if (mSummaryInterface != null) mSummaryInterface.setVerbaCredito(s); }
    @Override public void setVerbaDebito(String s) { if (mSummaryInterface != null) mSummaryInterface.setVerbaDebito(s); }
    @Override public void setVerbaBonificaSaldoOrdem(String s) { if (mSummaryInterface != null) mSummaryInterface.setVerbaBonificaSaldoOrdem(s); }
    @Override public void setVerbaCreditoGeral(String s) { if (mSummaryInterface != null) mSummaryInterface.setVerbaCreditoGeral(s); }
    @Override public void setValorMercadoria(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorMercadoria(s); }
    @Override public void setTotalAsMais(String s) { if (mSummaryInterface != null) mSummaryInterface.setTotalAsMais(s); }
    @Override public void setValorLiquido(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorLiquido(s); }
    @Override public void setPedidoMix(String s) { if (mSummaryInterface != null) mSummaryInterface.setPedidoMix(s); }
    @Override public void setPedidoMixComImpostos(String s) { if (mSummaryInterface != null) mSummaryInterface.setPedidoMixComImpostos(s); }
    @Override public void setValorComissao(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorComissao(s); }
    @Override public void setDescontoCliente(String s) { if (mSummaryInterface != null) mSummaryInterface.setDescontoCliente(s); }
    @Override public void setDescontoFidelidade(String s) { if (mSummaryInterface != null) mSummaryInterface.setDescontoFidelidade(s); }
    @Override public void setDescontoAcumulado(String s) { if (mSummaryInterface != null) mSummaryInterface.setDescontoAcumulado(s); }
    @Override public void setDescontoFiscal(String s) { if (mSummaryInterface != null) mSummaryInterface.setDescontoFiscal(s); }
    @Override public void setDescontoFormaPagamento(String s) { if (mSummaryInterface != null) mSummaryInterface.setDescontoFormaPagamento(s); }
    @Override public void setDescontoCondicaoPagamento(String s) { if (mSummaryInterface != null) mSummaryInterface.setDescontoCondicaoPagamento(s); }
    @Override public void setDescontoFaixaValor(String s) { if (mSummaryInterface != null) mSummaryInterface.setDescontoFaixaValor(s); }
    @Override public void setPercentualClienteComissao(String s) { if (mSummaryInterface != null) mSummaryInterface.setPercentualClienteComissao(s); }
    @Override public void setMargemContribuicao(String s) { if (mSummaryInterface != null) mSummaryInterface.setMargemContribuicao(s); }
    @Override public void setValorTotalComTaxaFinanceira(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorTotalComTaxaFinanceira(s); }
    @Override public void setVerbaSaldoOrdem(String s) { if (mSummaryInterface != null) mSummaryInterface.setVerbaSaldoOrdem(s); }
    @Override public void setPercentualDescontoCliente(String s) { if (mSummaryInterface != null) mSummaryInterface.setPercentualDescontoCliente(s); }
    @Override public void setPercentualComissao(String s) { if (mSummaryInterface != null) mSummaryInterface.setPercentualComissao(s); }
    @Override public void setPercMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setPercMargem(s); }
    @Override public void setDescontoPorcentagem(String s) { if (mSummaryInterface != null) mSummaryInterface.setDescontoPorcentagem(s); }
    @Override public void setPercentualDescontoConcebido(String s) { if (mSummaryInterface != null) mSummaryInterface.setPercentualDescontoConcebido(s); }
    @Override public void setPercentualFreteTotal(String s) { if (mSummaryInterface != null) mSummaryInterface.setPercentualFreteTotal(s); }
    @Override public void setPercentualMargemVisibility(boolean show) { if (mSummaryInterface != null) mSummaryInterface.setPercentualMargemVisibility(show); }
    @Override public void setLucroOperacionalMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setLucroOperacionalMargem(s); }
    @Override public void setPrecoBrutoVendaMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setPrecoBrutoVendaMargem(s); }
    @Override public void setPrecoVendaMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setPrecoVendaMargem(s); }
    @Override public void setDespesasOperacionaisMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setDespesasOperacionaisMargem(s); }
    @Override public void setComissaoMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setComissaoMargem(s); }
    @Override public void setDescontoMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setDescontoMargem(s); }
    @Override public void setImpostosMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setImpostosMargem(s); }
    @Override public void setFreteMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setFreteMargem(s); }
    @Override public void setBonificacaoMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setBonificacaoMargem(s); }
    @Override public void setCSLLMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setCSLLMargem(s); }
    @Override public void setLucroBrutoMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setLucroBrutoMargem(s); }
    @Override public void setIRMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setIRMargem(s); }
    @Override public void setLucroLiquidoMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setLucroLiquidoMargem(s); }
    @Override public void setCustoTotalMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setCustoTotalMargem(s); }
    @Override public void setPesoLiquido(String s) { if (mSummaryInterface != null) mSummaryInterface.setPesoLiquido(s); }
    @Override public void setPesoTotal(String s) { if (mSummaryInterface != null) mSummaryInterface.setPesoTotal(s); }
    @Override public void setMetrosCubicos(String s) { if (mSummaryInterface != null) mSummaryInterface.setMetrosCubicos(s); }
    @Override public void setTabelasPreco(List<TabelaPrecos> list) { if (mSummaryInterface != null) mSummaryInterface.setTabelasPreco(list); }
    @Override public void setPercentualMargem(String s) { if (mSummaryInterface != null) mSummaryInterface.setPercentualMargem(s); }
    @Override public void setDesdobramentos(List<Parcela> list) { if (mSummaryInterface != null) mSummaryInterface.setDesdobramentos(list); }
    @Override public void setQuantidadeItens(String s) { if (mSummaryInterface != null) mSummaryInterface.setQuantidadeItens(s); }
    @Override public void setNumeroParcelas(int i) { if (mSummaryInterface != null) mSummaryInterface.setNumeroParcelas(i); }
    @Override public void setValorBaseComissao(String s) { if (mSummaryInterface != null) mSummaryInterface.setValorBaseComissao(s); }
    @Override public void setPercentualDesconto(String s) { if (mSummaryInterface != null) mSummaryInterface.setPercentualDesconto(s); }
    @Override public void setVerbaSaldoFuturo(String s) { if (mSummaryInterface != null) mSummaryInterface.setVerbaSaldoFuturo(s); }
    @Override public void setValoresTabelasPreco(HashMap<String, ArrayList<Double>> valores) { if (mSummaryInterface != null) mSummaryInterface.setValoresTabelasPreco(valores); }
    @Override public void setValidaMinimoTabelasPreco(boolean valido) { if (mSummaryInterface != null) mSummaryInterface.setValidaMinimoTabelasPreco(valido); }
    @Override public void setTotaisPorEstoque(List<EstoqueEmpresaFuturoResumo> list) { if (mSummaryInterface != null) mSummaryInterface.setTotaisPorEstoque(list); }
    @Override public void setMargemStatus(Margem.STATUS status) { if (mSummaryInterface != null) mSummaryInterface.setMargemStatus(status); }
    @Override public void setStatusComissaoAviso(boolean z) { if (mSummaryInterface != null) mSummaryInterface.setStatusComissaoAviso(z); }
    @Override public void highlightsColorLineGroups() { if (mSummaryInterface != null) mSummaryInterface.highlightsColorLineGroups(); }

    // ---- dialogs and messages

    @Override
    public void showAviso(int publicKey, DialogInterface.OnClickListener onClickListener, Object... args) {
        GuaDialog.showAlertaOk(this, getString(R.string.msg_warning_pedido),
                getString(getMessagesError(publicKey), args), onClickListener);
    }

    @Override
    public void showOrdemVendaObrigatoria() {
        GuaDialog.showAlertaOk(this, R.string.msg_alerta_pedido, R.string.msg_ordem_venda_obrigatoria);
    }

    @Override
    public void showOrdemVendaObrigatoriaOrcamento() {
        GuaDialog.showAlertaOk(this, R.string.msg_alerta_pedido, R.string.msg_ordem_venda_obrigatoria_orcamento);
    }

    @Override
    public void showRestricaoAlert() {
        GuaDialog.showAlertaOk(this, R.string.msg_alerta_pedido, R.string.msg_restricao_fidelidade);
    }

    @Override
    public void showAlertaEdicao() {
        GuaDialog.showAlertaOkCancelar(this, R.string.app_title, R.string.confirma_cancelar_edicao,
                (dialog, which) -> {
                    mPresenter.removeRascunho();
                    finish();
                });
    }

    @Override
    public void showErrorMunicio() {
        GuaDialog.showAlertaOk(this, R.string.app_field_alert, R.string.msg_error_municipio_entrega);
    }

    @Override
    public void showErrorDataPrevistaInvalida() {
        GuaDialog.showAlertaOk(this, R.string.app_field_alert, R.string.msg_error_data_prevista_invalida);
    }

    @Override
    public void showNumerodeOrdemObrigatorio() {
        GuaDialog.showAlertaOk(this, R.string.app_field_alert, R.string.msg_numero_ordem_obrigatorio);
    }

    @Override
    public void showNumeroDeOrdemUtilizada() {
        GuaDialog.showAlertaOk(this, R.string.app_field_alert, R.string.msg_numero_ordem_utilizado);
    }

    @Override
    public void showErrorEnviarPdf(Exception exc) {
        GuaDialog.showAlertaOk(this, getString(R.string.erro), String.valueOf(exc.getMessage()));
    }

    @Override
    public void showErrorEstoqueFisicoInvalido() {
        GuaDialog.showAlertaOk(this, R.string.msg_alerta_pedido, R.string.msg_error_estoque_fisico_invalido);
    }

    @Override
    public void onCadastroClienteIncompleto(int title, String message) {
        // The order cannot start for this client: the screen closes after the message.
        GuaDialog.showAlertaOk(this, getString(title), message, (dialog, which) -> finish());
    }

    @Override
    public void showPedidoOpcoes() {
        String tipo = Param.getParam().getPerguntaFinalizao();
        int opcoes;
        switch (tipo) {
            case "2":
                opcoes = R.array.opcoes_finalizacao_verba;
                break;
            case "3":
                opcoes = R.array.opcoes_finalizacao_verba_novo;
                break;
            default:
                opcoes = R.array.opcoes_finalizacao_novo;
                break;
        }
        DialogSelecionaOpcaoFinalizacao dialog =
                DialogSelecionaOpcaoFinalizacao.newInstance(getResources().getStringArray(opcoes));
        dialog.setResult((opcao, posicao) -> {
            dialog.dismiss();
            mPresenter.selecaoPedido(opcao, posicao);
        });
        dialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onAplicaPercVerbaAvulsa(Pedido pedido, final int indexItem) {
        // After the extra verba is applied, index 2 of the options also starts a new order.
        DialogAplicaPercVerbaAvulsa.newInstance(pedido, p -> {
            if (indexItem == 2) {
                mPresenter.saveAndStartNewOrder(indexItem);
            } else {
                mPresenter.salvaPedidoEFinaliza(indexItem);
            }
        }).show(getSupportFragmentManager());
    }

    @Override
    public void showPedidoValorMinimo(String valor, int tipo, Double valorMinimo, int modo, String unidade) {
        hideLoad();
        DialogValorMinimo.newInstance(valor, valorMinimo, modo, tipo, unidade)
                .showDialog(getSupportFragmentManager());
    }

    @Override
    public void showDialogLimiteBonificacaoLiberaSenha(final Pedido pedido, String percentual,
            String valorUltimoPedido, String valorUtilizado) {
        hideLoad();
        GuaDialog.mostraMensagemSenha(this, getString(R.string.the_sign_is_necessary),
                getString(R.string.msg_limite_bonificacao_senha, pedido.getNumeroPedidoERP(),
                        pedido.getCliente().getCodigoCliente(), percentual, valorUltimoPedido, valorUtilizado),
                new BonificacaoBloqueadoValidator(pedido.getNumeroPedidoERP(),
                        pedido.getCliente().getCodigoCliente(), percentual),
                new GuaDialog.OnPassListener() {
                    @Override
                    public void onSucess() {
                        // Unlocked: the save runs again and now passes the bonus limit.
                        pedido.setBonificacaoLocked(false);
                        mPresenter.salvarPedido();
                    }

                    @Override
                    public void onError() {
                        GuaDialog.showToast(PedidoActivity.this, R.string.msg_senha_invalida);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void requestEmailOptions(int requestCode) {
        // The e-mail of an order is sent from its detail screen; nothing on this screen asks for it.
    }

    /**
     * Decimal places of the order's company; a new order uses the presenter's default until its
     * company is chosen.
     */
    private int getCasasDecimais() {
        Pedido pedido = getPedido();
        if (pedido != null && pedido.getEmpresa() != null) {
            return pedido.getEmpresa().getEmpresaDecimais();
        }
        return mPresenter.mNumeroCasasDecimais;
    }

    @Override
    public void requestChooser(Intent intent) {
        startActivity(Intent.createChooser(intent, getString(R.string.title_enviar)));
    }

    // ---- results of the save

    @Override
    public void onPedidoSalvo(String numeroPedido) {
        hideLoad();
        GuaDialog.showToast(this, getString(R.string.msg_pedido_salvo, numeroPedido));
        finaliza(numeroPedido);
    }

    @Override
    public void onPedidoSalvo(String numeroPedido, int tipoSalvamento) {
        onPedidoSalvo(numeroPedido);
    }

    @Override
    public void onOrcamentoSalvo(String numeroPedido, boolean isProposta) {
        hideLoad();
        GuaDialog.showToast(this, getString(isProposta ? R.string.msg_proposta_salva : R.string.msg_orcamento_salvo, numeroPedido));
        finaliza(numeroPedido);
    }

    @Override
    public void onCadastroPreCliente(Cliente cliente) {
        hideLoad();
        GuaDialog.showToast(this, R.string.msg_pedido_pre_cliente_salvo);
        finaliza();
    }

    @Override
    public void onB2BEnviado() {
        hideLoad();
        GuaDialog.showToast(this, R.string.msg_pedido_b2b_enviado);
        // The client gets the order's link; the chooser's return (REQUEST_ENVIAR_LINK_B2B) closes the screen.
        mPresenter.enviaLinkB2B();
    }

    @Override
    public void onNovoPedido(Pedido pedido) {
        // A new order for the same client starts on a fresh screen; this one closes.
        Intent intent = new Intent(this, PedidoActivity.class);
        intent.putExtra(EXTRA_CLIENTE, pedido.getCliente());
        intent.putExtra(EXTRA_RASCUNHO, false);
        startActivity(intent);
        finish();
    }

    @Override
    public void finaliza(String numeroPedido) {
        Intent data = new Intent();
        data.putExtra(EXTRA_NUMERO_PEDIDO, numeroPedido);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onDisplayedDialog(boolean comando) {
        // The list of orders not generated is a multi-store dialog; confirming it closes the screen.
        if (comando) {
            finaliza();
        }
    }

    @Override
    public void finaliza() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Fixed four pages. Titles and fragments are chosen by position 0–3.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Cliente cliente = getIntent().getParcelableExtra(EXTRA_CLIENTE);
            switch (position) {
                case 0: return PedidoAddHeaderFragment.newInstance(cliente);
                case 1: return PedidoItensListFragment.newInstance(getCasasDecimais());
                case 2: return PedidoResumoFragment.newInstance();
                case 3: return PedidoInfoFragment.newInstance(cliente);
            }
            return new Fragment();
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return getString(R.string.tab_pedido);
                case 1: return getString(R.string.tab_itens);
                case 2: return getString(R.string.tab_totais);
                case 3: return getString(R.string.tab_finalizar);
            }
            return null;
        }
    }
}
