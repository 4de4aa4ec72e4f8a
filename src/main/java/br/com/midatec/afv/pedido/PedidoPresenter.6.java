package br.com.midatec.afv.pedido;

import android.content.Context;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ClientePrazoEntrega;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.feira.PedidoFeira;
import br.com.midatec.afv.pedido.task.BuscaItensRemotoTask;
import br.com.midatec.afv.persistence.ClientePrazoEntregaRep;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.ItemPedidoSegregacaoRep;
import br.com.midatec.afv.persistence.ObservacaoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.SaldoVerbaBonificacaoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.afv.persistence.TipoPedidoRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.google.common.primitives.Ints;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Presenter of the order screen. It holds the order being created or edited and the seller's
 * balances that the budget summaries read.
 */
public class PedidoPresenter extends BasePedidoPresenter implements Presenter<PedidoView> {

    Pedido mPedido;

    private SaldoVerba mSaldoRepresentante;

    private SaldoVerbaBonificacao mSaldoVerbaBonificada;

    private PedidoView mView;

    private boolean isEdicao = false;

    private boolean isItensOnHold = false;

    public void getItensRemoto() {
        // The client id is appended directly to the configured base address, so that address must
        // end where the id belongs.
        String url = Param.getParam().getWebServiceFeira() + mPedido.getCliente().getId();

        BuscaItensRemotoTask task = BuscaItensRemotoTask.newInstance(url, mPedido);
        task.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public void onBegin(int task) {
                mView.showLoad(R.string.aguarde_buscando_feirao);
            }

            @Override
            public void onUpdate(Progress progress, Progress mTotalProgree) {

            }

            @Override
            public void onSuccess(int task, Object result) {
                mView.hideLoad();
                // Returned items are added to the items already on the order, while the order's
                // observation is replaced by the fair's text.
                PedidoFeira pedidoFeira = (PedidoFeira) result;
                for (ItemPedido vo : pedidoFeira.itemPedidoList) {
                    mPedido.addItem(vo);
                }
                mPedido.setObservacao(pedidoFeira.getFeira());
                listaItens();
                mView.showToast(getString(R.string.msg_feirao_qtde_itens_retornado, pedidoFeira.itemPedidoList.size()));
            }

            @Override
            public void onError(int task, Exception ex) {
                mView.hideLoad();
                // A failure shows the same message as a success, with a count of zero.
                mView.showToast(getString(R.string.msg_feirao_qtde_itens_retornado, 0));
            }

            @Override
            public void onFinish(TaskFragment taskFragment) {
                taskFragment.finish(mView.getSupportFragmentManager());
            }

            @Override
            public Context getmContext() {
                return null;
            }
        });

        task.start(mView.getSupportFragmentManager());
    }

    public String getNumeroPedidoEmpUltimoPedidoHasBonificacao() {
        String codigoCliente = mPedido.getCliente().getCodigoCliente();

        return PedidoRep.getInstance().getNumeroPedidoEmpUltimoPedidoVendaParaBonif(codigoCliente);
    }

    @Override
    public BasePedido getPedido() {
        return mPedido;
    }

    @Override
    protected BasePedido getPedidoHolder() {
        return PedidoHolder.getData();
    }

    @Override
    protected List<TabelaPrecos> getTabelasPermitidas() {
        return buscaTabelasPermitidas(mFormaPagamentoSelecionada);
    }

    /**
     * Builds a SQL filter from the order-type parameter and asks for the client's order types in
     * the order's company.
     */
    public List<TipoPedido> getTiposPedidoParam() {
        List<TipoPedido> tiposPedido = new ArrayList<>();
        String strTiposPedidoParam = Param.getParam().getTiposPedidoFinalizacao();
        String arg;
        if (!StringUtils.isNullOrEmpty(strTiposPedidoParam)) {

            StringBuilder tiposPedidoArg = new StringBuilder(" TPP_CODIGO IN ('");
            // The last character is always dropped, so the parameter is expected to end with ';'.
            // For example, "10;" yields " TPP_CODIGO IN ('10')".
            tiposPedidoArg.append(strTiposPedidoParam.replace(';', ','));

            // descarta o ultimo separador
            arg = tiposPedidoArg.substring(0, tiposPedidoArg.length() - 1);

            arg += "')";
        } else {
            // An empty parameter gives an always-true filter, so every order type of the client
            // and company is returned.
            arg = " 1 = 1 ";
        }

        tiposPedido = TipoPedidoRep.getInstance(getContext())
                .getTipoPedidoPorClienteParam(mPedido.getCliente().getCodigoCliente()
                        , mPedido.getEmpresa().getCodigo()
                        , arg);

        return tiposPedido;
    }

    /**
     * Shows zeros when the bonus budget is turned off, when the order is a quote, or when no bonus
     * balance was loaded in inicializa.
     */
    public void getVerbaBonificada() {
        double verbaBonificaSaldoAnterior = 0;
        double verbaBonificaSaldoOrdem = 0;

        if (Param.getParam().isUtilizaVerbaBonificada() && !mPedido.isOrcamento()) {
            if (mSaldoVerbaBonificada != null) {
                verbaBonificaSaldoAnterior = mSaldoVerbaBonificada.getSaldo();
                verbaBonificaSaldoOrdem = mPedido.getVerbaBonificada();
            }
        }

        mView.setVerbaBonificadaSaldoAnterior(FormatUtil.toDecimalCifrao(verbaBonificaSaldoAnterior, mNumeroCasasDecimais));
        mView.setVerbaBonificaSaldoOrdem(FormatUtil.toDecimalCifrao(verbaBonificaSaldoOrdem, mNumeroCasasDecimais));
    }

    /**
     * Shows zeros for a quote or when no seller balance was loaded. Otherwise it derives this
     * order's net budget and the expected future balance.
     */
    public void getVerbaGeral() {
        double verbaSaldoAnterior = 0;
        double verbaDebito = 0;
        double verbaSaldoOrdem = 0;
        double verba = 0;
        double verbaCredito = 0;
        double verbaSaldoFuturo = 0;

        if (!mPedido.isOrcamento() && mSaldoRepresentante != null) {
            Pedido pedidoErp = PedidoRep.getInstance().getPedido(mPedido.getNumeroPedidoERP(),
                    mPedido.getTipoPedido().getCodigo(),
                    mPedido.getEmpresa().getCodigo());

            verbaSaldoAnterior = mSaldoRepresentante.getSaldoRepresentante();
            verba = mPedido.getVerbaGerada();
            verbaDebito = mPedido.getVerbaUtilizada();

            if (Param.getParam().isUtilizaVerbaGerada()) {
                // The debit counts as negative whatever its stored sign. For example, generated
                // 100 and debit -30 or 30 give 70, and without generated budget they give -30.
                verbaSaldoOrdem = verba - Math.abs(verbaDebito);
            } else {
                verbaSaldoOrdem = 0 - Math.abs(verbaDebito);
            }

            // When no stored order matches, a null number is passed to the credit and total
            // queries.
            String numeroPedido = null;
            if (pedidoErp != null) {
                numeroPedido = pedidoErp.getNumeroPedidoERP();
            }

            verbaCredito = PedidoRep.getInstance().getCreditoVerbaGeral(numeroPedido);
            // For example, total 500, generated 100 and debit 30 give a future balance of 570.
            verbaSaldoFuturo = PedidoRep.getInstance().getVerbaTotalGeral(numeroPedido) + verba - Math.abs(verbaDebito);
        }

        mView.setVerbaSaldoAnterior(FormatUtil.toDecimalCifrao(verbaSaldoAnterior, mNumeroCasasDecimais));
        mView.setVerbaDebito(FormatUtil.toDecimalCifrao(verbaDebito, mNumeroCasasDecimais));
        mView.setVerbaSaldoOrdem(FormatUtil.toDecimalCifrao(verbaSaldoOrdem, mNumeroCasasDecimais));

        // The "credit" field shows the budget generated by this order. The queried credit goes to
        // the general credit field.
        mView.setVerbaCredito(FormatUtil.toDecimalCifrao(verba, mNumeroCasasDecimais));
        mView.setVerbaCreditoGeral(FormatUtil.toDecimalCifrao(verbaCredito, mNumeroCasasDecimais));
        mView.setVerbaSaldoFuturo(FormatUtil.toDecimalCifrao(verbaSaldoFuturo, mNumeroCasasDecimais));
    }

    public void hasItensOnHold(boolean isItensOnHold) {
        this.isItensOnHold = isItensOnHold;
    }

    public void hideAcrescimos() {
        getView().hideAcrescimos();
    }

    /**
     * There are three paths. An order from the view that is not a duplication is edited, one that
     * is a duplication is copied as a new order, and otherwise a new order is started for the
     * client.
     */
    public void inicializa(Cliente cliente) {
        GuaApp app = GuaApp.getInstance();
        app.clearCache();

        mView.hideAcrescimos();

        Pedido pedido = mView.getPedido();

        // Balances are loaded before branching so getVerbaGeral and getVerbaBonificada can read
        // them. Either may be null.
        mSaldoRepresentante = SaldoRep.getInstance(getContext()).getById(Param.getParam().getCodigoVendedor());
        mSaldoVerbaBonificada = SaldoVerbaBonificacaoRep.getInstance().getById(Param.getParam().getCodigoVendedor());
        if (pedido != null && !mView.getIsDuplicacao()) {
            isEdicao = true;
            mView.setTitleEdicao();

            Pedido pedidoOnHold = PedidoHolder.getData();

            // obtem as observacoes
            List<Observacao> observacoes = ObservacaoRep.getInstance(getContext()).getAllByPedido(pedido.getNumeroPedidoERP());

            // When hasItensOnHold(true) was called earlier and an order is held, the held order is
            // reused instead of reloaded. Stored observations replace its own, even when the list
            // is empty.
            if (isItensOnHold && pedidoOnHold != null) {
                mPedido = pedidoOnHold;
                if (observacoes != null) {
                    pedidoOnHold.setObservacoes(observacoes);
                }
            } else {
                // obtem o pedido (nao reaproveita)
                mPedido = PedidoRep.getInstance(getContext())
                        .getPedido(pedido.getNumeroPedidoERP(),
                                pedido.getTipoPedido().getCodigo(),
                                pedido.getEmpresa().getCodigo());

                // obtem os itens do pedido
                mPedido.setItens(ItemPedidoRep.getInstance().getAllItens(mPedido));

                if (observacoes != null && mPedido != null) {

                    mPedido.setObservacoes(observacoes);
                }
            }

            // Item sequence numbers are assigned only when the items lack them.
            if (!hasSequencia()) {
                updateSequenciaItens();
            }

            // obtem as segregacoes dos itens
            for (ItemPedido itemPedido : mPedido.getItens()) {
                itemPedido.setSegregacoes(
                        ItemPedidoSegregacaoRep.getInstance(getContext())
                                .getAllItens(itemPedido)
                );
            }

            // Promotions are reset only when editing, not when duplicating.
            resetPromocao();

            resetVerba();

            mPedido.setFatorFinanceiroSalvo(-1.0);
            // Editing passes 2 here, and duplication passes 3.
            handleViews(2, mPedido.getTabelaPreco());

            if (Param.getParam().isPrazoAberto() && mPedido.getCondicaoPagto() != null) {
                mPedido.getCondicaoPagto().setPrazoList(Ints.h(mPedido.getListaPrazoAberto()));
            }

            inicializaPedido();
        } else if (pedido != null && mView.getIsDuplicacao()) {
            mView.setTitleEdicao();

            Pedido pedidoOnHold = PedidoHolder.getData();

            // obtem as observacoes
            List<Observacao> observacoes = ObservacaoRep.getInstance(getContext()).getAllByPedido(pedido.getNumeroPedidoERP());

            // When duplicating, stored observations replace the held ones only if there is at
            // least one.
            if (isItensOnHold && pedidoOnHold != null) {
                mPedido = pedidoOnHold;
                if (observacoes != null && !observacoes.isEmpty()) {
                    pedidoOnHold.setObservacoes(observacoes);
                }
            } else {
                // obtem o pedido (nao reaproveita)
                mPedido = PedidoRep.getInstance(getContext())
                        .getPedido(pedido.getNumeroPedidoERP(),
                                pedido.getTipoPedido().getCodigo(),
                                pedido.getEmpresa().getCodigo());

                // obtem os itens do pedido
                mPedido.setItens(ItemPedidoRep.getInstance().getAllItens(mPedido));

                if (observacoes != null && !observacoes.isEmpty() && mPedido != null) {

                    mPedido.setObservacoes(observacoes);
                }
            }

            // obtem as segregacoes dos itens
            for (ItemPedido itemPedido : mPedido.getItens()) {
                // Segregations are loaded for each copied item before its billing values are
                // cleared.
                itemPedido.setSegregacoes(
                        ItemPedidoSegregacaoRep.getInstance(getContext())
                                .getAllItens(itemPedido)
                );

                //	limpa os valores referentes ao faturamento
                itemPedido.setQuanidadeFaturada(0d);
                itemPedido.setDe(0);
                itemPedido.setAte(0);
                itemPedido.setMotivoProposta(null);
            }


            resetVerba();

            mPedido.setFatorFinanceiroSalvo(-1.0);
            handleViews(3, mPedido.getTabelaPreco());

            if (Param.getParam().isPrazoAberto() && mPedido.getCondicaoPagto() != null) {
                mPedido.getCondicaoPagto().setPrazoList(Ints.h(mPedido.getListaPrazoAberto()));
            }

            // One new id goes into both the pocket and ERP numbers, so the copy never points at
            // the source order.
            String idPed = Utils.getIdData();
            // garante um novo pedido, desconsidera o numero original
            mPedido.setNumeroPedidoPocket(idPed);
            mPedido.setNumeroPedidoERP(idPed);

            // Header billing data and the internal observation are not carried into the copy.
            mPedido.setDtaFaturamento(null);
            mPedido.setValorFaturado(0.0);
            mPedido.setNotasFiscais(null);
            mPedido.setObservacaoInterna(null);

            // novo cliente ou pedido
            novoPedido(cliente);
        } else {
            novoPedido(cliente);
        }
    }

    /**
     * Returns true only when every item is a loyalty product for the given factor. An order with
     * no items returns true.
     */
    @Override
    protected boolean isAlteraFidelidade(Double fator) {
        for (ItemPedido itemPedido : mPedido.getItens()) {
            if (!TabelaPrecoRep.getInstance(getView().getContext()).isProdutoFidelidade(itemPedido, fator))
                return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order. The first failure shows its own error and stops, so only one
     * error appears at a time.
     */
    @Override
    public boolean isCabecalhoPreenchido(boolean isVersaoAntiga) {
        if (!super.isCabecalhoPreenchido(isVersaoAntiga)) {
            return false;
        }

        if (Param.getParam().isSelecionaRepresentanteNaOrdem() && mPedido.getRepresentante().isEmpty()) {
            mView.showErrorRepresentanteInvalido();
            return false;
        }

        if (mPedido.getEmpresa() == null) {
            mView.showErrorEmpresaInvalida();
            return false;
        }

        if (mPedido.getTipoPedido() == null) {
            mView.showErrorTipoPedidoInvalido();
            return false;
        }

        if (mFormaPagamentoSelecionada == null) {
            mView.showErrorFormaPagamento();
            return false;
        }

        if (mCondicaoPagamentoSelecionada == null) {
            mView.showErrorCondicaoPagamento();
            return false;
        }

        // Safe to dereference, because a null order type has already returned false above.
        if (mPedido.getTipoPedido().utilizaTabelaPreco()) {
            if (mTabelaSelecionada == null) {
                mView.showErrorTabelaPreco();
                return false;
            }
        }

        if (!mView.isValidState()) {
            mView.showErrors();
            return false;
        }

        // Delivery address and date are checked here only for the older screen version.
        if (isVersaoAntiga) {
            if (Param.getParam().isObrigaEndEntrega() && !isEnderecoEntregaValido(mPedido.getCliente())) {
                mView.showErrorEnderecoEntrega();
                return false;
            }

            if (Param.getParam().isObrigaDataEntrega()) {
                if (mPedido.getDataPrevistaEntrega() == null || mPedido.getDataPrevistaEntrega().isEmpty()) {
                    mView.showErrorPrevisaoEntrega();
                    return false;
                }

                ClientePrazoEntrega cliPrazoEntrega = null;
                if (null != mPedido.getCliente() && null != mPedido.getEmpresa()) {
                    cliPrazoEntrega = ClientePrazoEntregaRep.getInstance(getContext()).getPrazoClienteEmpresa(mPedido.getCliente().getCodigoCliente(),
                            mPedido.getEmpresa().getCodigo());
                }

                // A positive client-and-company delivery term takes precedence. The client's own
                // minimum is used only when it is strictly between 0 and 999.
                if (cliPrazoEntrega != null && cliPrazoEntrega.getPrazo() > 0) {
                    Calendar hoje = DataUtil.zeroTimeCalendar();

                    // The date must be at least today plus the term. With a 3-day term, an order
                    // placed on day 10 accepts day 13 but rejects day 12.
                    if (DataUtil.soma(hoje, cliPrazoEntrega.getPrazo()).compareTo(DataUtil.parse(mPedido.getDataPrevistaEntrega())) > 0) {
                        mView.showErrorPrevisaoEntrega(DataUtil.somaToHoje(cliPrazoEntrega.getPrazo()));
                        return false;
                    }
                } else {
                    if (mPedido.getCliente().getPrazoMinimoEnt() > 0 && mPedido.getCliente().getPrazoMinimoEnt() < 999) {
                        Calendar hoje = DataUtil.zeroTimeCalendar();

                        if (DataUtil.soma(hoje, mPedido.getCliente().getPrazoMinimoEnt()).compareTo(DataUtil.parse(mPedido.getDataPrevistaEntrega())) > 0) {
                            mView.showErrorPrevisaoEntrega(DataUtil.somaToHoje(mPedido.getCliente().getPrazoMinimoEnt()));
                            return false;
                        }
                    }
                }
            } else if (!StringUtils.isNullOrEmpty(mPedido.getDataPrevistaEntrega())) {
                // When the date is optional but filled in, it only has to be no earlier than
                // today. Today itself is accepted.
                Calendar hoje = Calendar.getInstance();
                hoje.set(Calendar.HOUR_OF_DAY, 0);
                hoje.set(Calendar.MINUTE, 0);
                hoje.set(Calendar.SECOND, 0);
                hoje.set(Calendar.MILLISECOND, 0);
                if (hoje.getTime().compareTo(DataUtil.parse(mPedido.getDataPrevistaEntrega())) > 0) {
                    mView.showErrorDataPrevistaInvalida();
                    return false;
                }
            }
        }

        if (mPedido.getTipoPedido() != null) {
            if (mPedido.getTipoPedido().isOpTriangular()) {
                // Triangular operations need the ids of the other clients involved.
                if (StringUtils.isNullOrEmpty(mPedido.getOpTriangClientesId())) {
                    mView.showErrorOpTriangularClienteObrigatorio();
                    return false;
                }
            }
        }

        return true;
    }
}
