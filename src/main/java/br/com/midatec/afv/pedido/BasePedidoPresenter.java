/*
 * Drives the header screen of a sales order: it keeps the user's pending header choices (company,
 * order type, payment method, payment term, price table, loyalty percentage, freight) in its own
 * fields, apart from the order object, and mirrors them to the view. carregaListasAutocompletes
 * fills the allowed-option lists from repositories using the current order and selections, and
 * showAutoCompletes pushes those lists to the view, so callers run the pair in that order. The
 * onSelect handlers cascade from company to order type to payment method to term to price table,
 * and each reloads the lists below it and clears choices that no longer fit. Pickers report back
 * through onActivityResult request codes or dialog listeners, and verificaItens and
 * precisaAjusteCabecalho gate saving. Subclasses supply the order, the view, the order holder and
 * the permitted price tables.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import br.com.privario.model.ItemProdutoCarrinho;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.cliente.ModeListCliente;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.EnderecoAdicional;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.pedido.descontosad.DescontosAdicionais;
import br.com.midatec.afv.pedido.view.dialog.DialogAlteraSeqItens;
import br.com.midatec.afv.pedido.view.dialog.DialogCondicaoAberta;
import br.com.midatec.afv.pedido.view.dialog.DialogDatasCondicaoAberta;
import br.com.midatec.afv.pedido.view.dialog.DialogTaxasFormasPagto;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaPresenter;
import br.com.midatec.afv.persistence.CondicaoPagamentoRep;
import br.com.midatec.afv.persistence.DatasPrazosPedidoRep;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.FormaPagamentoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.afv.persistence.TipoObservacaoRep;
import br.com.midatec.afv.persistence.TipoPedidoRep;
import br.com.midatec.afv.persistence.TransportadoraRep;
import br.com.midatec.afv.produto.ProdutoCatalogoPresenter;
import br.com.midatec.afv.representante.repo.RepresentanteRep;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Objects;
import br.com.midatec.util.Optional;
import br.com.midatec.util.SpinnerEvents;
import br.com.midatec.util.StringUtils;

import com.google.common.collect.Collections2;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public abstract class BasePedidoPresenter {
    /**
     * Screen modes passed to handleViews; only DUPLICACAO changes its behaviour there, by enabling
     * the order-type field.
     */
    protected static final int DIGITACAO = 0x01;
    protected static final int EDICAO = 0x02;
    protected static final int DUPLICACAO = 0x03;
    protected static final String TAG_CALCULA_TOTAIS_TASK = "21";

    /**
     * Request codes handed to getView().requestForAction; onActivityResult reacts here only to
     * REQUEST_TRANSPORTADORA and REQUEST_CLIENTE among these, plus the literal codes 1000 to 1002
     * used by the search methods.
     */
    protected static final int REQUEST_RECALC_CONDICAO = 111;
    protected static final int REQUEST_RECALC_FORMA = 112;
    protected static final int REQUEST_TRANSPORTADORA = 113;
    public static final int REQUEST_CLIENTE = 114;
    public static final int REQUEST_EDIT_CLIENTE = 115;
    private static final int REQUEST_RECALC_TABELA = 116;
    public static final int REQUEST_TROCA_FRETE = 1155;
    protected static final int REQUEST_TROCA_CABECALHO = 117;
    public static final int REQUEST_PROMOCAO = 1255;

    /**
     * Written in onSelectEmpresa under the key "emp"; it must be set by the subclass before a
     * company is selected, or that call fails on null.
     */
    protected SharedPreferences sharedPreferences;
    protected List<Representante> mRepresentanteList = new ArrayList<>();
    protected List<Empresa> mEmpresaList = new ArrayList<>();
    protected List<TipoPedido> mTipoPedidoList = new ArrayList<>();
    protected List<FormaPagamento> mFormaPagamentoList = new ArrayList<>();
    protected List<CondicaoPagamento> mCondicaoPagamentoList = new ArrayList<>();
    protected List<Transportadora> mTransportadoraList = new ArrayList<>();
    protected List<TabelaPrecos> mTabelaPrecosList = new ArrayList<>();
    protected List<Double> mFidelidadeList = new ArrayList<>();
    protected List<EnderecoAdicional> mEderecoAdicionalList = new ArrayList<>();
    protected List<Frete.TipoFrete> mFreteList = new ArrayList<>();
    /**
     * Set through setmEmpresa, which also updates the decimal count used for formatting.
     */
    protected Empresa mEmpresa;
    /**
     * The pending selections below can differ from what the order holds; precisaAjusteCabecalho
     * compares each one against the order to decide whether prices must be recalculated.
     */
    protected FormaPagamento mFormaPagamentoSelecionada;
    protected CondicaoPagamento mCondicaoPagamentoSelecionada;
    protected TabelaPrecos mTabelaSelecionada;
    protected Double mFidelidadeSelecionada;
    protected Frete mFreteSelecionado;
    protected Double mFatorDescontoSelecionado;
    /**
     * Average term of the previous condition, recorded by onSelectCondicaoPagamento before it
     * validates a new one; it stays recorded even when the new condition is rejected.
     */
    protected int prazoAntigo;
    /**
     * Decimal places used for discount and money formatting; defaults to 2 until a company
     * supplies its own through setNumeroCasasDecimais.
     */
    protected int mNumeroCasasDecimais = 2;
    protected double mMargemIdealSelecionada;
    protected double mPercBonificacaoSelecionada;
    /**
     * One-shot guards for the "you did not sell" alerts in verificaItens: each is switched off the
     * first time its check runs, so each alert appears at most once for this presenter instance.
     */
    private boolean naoVendeuMix = true;
    private boolean naoVendeuLancamento = true;
    private boolean naoVendeuPromo = true;
    private boolean naoVendeuCarrinho = true;
    private final boolean naoVendeuEstoque = true;
    private boolean naoVendeuMixIdeal = true;
    private boolean naoVendeuUltimosCortados = true;

    protected AsyncConclude asyncConclude;

    public static final int AUTOCOMPLETE_EMPRESA = 1;
    public static final int AUTOCOMPLETE_TIPOPEDIDO = 2;
    public static final int AUTOCOMPLETE_FORMA = 3;
    public static final int AUTOCOMPLETE_CONDICAO = 4;
    public static final int AUTOCOMPLETE_TABELA = 5;
    public static final int AUTOCOMPLETE_TRANSPORTADORA = 6;
    public static final int AUTOCOMPLETE_FRETE = 7;
    public static final int AUTOCOMPLETE_ENDERECO_ENTREGA = 8;
    public static final int AUTOCOMPLETE_FIDELIDADE = 9;
    public static final int AUTOCOMPLETE_REPRESENTANTE = 10;

    public static final int MARGEM_NAO_BLOQUEIA = 0x01;
    public static final int MARGEM_BLOQUEIA = 0x02;
    public static final int MARGEM_LIBERA_SENHA = 0x03;
    public static final int MARGEM_PROPOSTA_WEB = 0x04;


    /**
     * Holds all ten list identifiers, so passing it to carregaListasAutocompletes and
     * showAutoCompletes loads and shows every list in declaration order.
     */
    public static final int[] AUTOCOMPLETE_TODOS = new int[]{
            AUTOCOMPLETE_EMPRESA,
            AUTOCOMPLETE_TIPOPEDIDO,
            AUTOCOMPLETE_FORMA,
            AUTOCOMPLETE_CONDICAO,
            AUTOCOMPLETE_TABELA,
            AUTOCOMPLETE_TRANSPORTADORA,
            AUTOCOMPLETE_FRETE,
            AUTOCOMPLETE_ENDERECO_ENTREGA,
            AUTOCOMPLETE_FIDELIDADE,
            AUTOCOMPLETE_REPRESENTANTE
    };



    /**
     * Picker results: 1000, 1002 and 1001 match the codes sent by requestSearchCondicao,
     * requestSearchFormaPagamento and requestSearchTabelaPrecos. A null pick shows a toast and
     * changes nothing, while any code not listed is ignored.
     */
    public void onActivityResult(int requestCode, Bundle data) {
        Transportadora transportadora;
        Cliente cliente;
        switch (requestCode) {
            case 1000:
                CondicaoPagamento condicao = data.getParcelable("result_condicao");
                if (condicao != null) {
                    // Only the view is updated here; the presenter's selection changes when the
                    // view reports the choice back through the matching onSelect handler.
                    getView().setCondicaoPagamento(condicao);
                } else {
                    getView().showToast(R.string.toast_nenhuma_condicao_selecionada);
                }
                return;
            case 1002:
                FormaPagamento forma = data.getParcelable("result_forma");
                if (forma != null) {
                    getView().setFormaPagamento(forma);
                } else {
                    getView().showToast(R.string.toast_nenhuma_forma_selecionada);
                }
                return;
            case 1001:
                TabelaPrecos tabela = data.getParcelable("result_tabela");
                if (tabela != null) {
                    getView().setTabelaPreco(tabela);
                } else {
                    getView().showToast(R.string.toast_nenhuma_tabela_selecionada);
                }
                return;
            case BasePedidoPresenter.REQUEST_TRANSPORTADORA:
                // Unlike the other cases there is no null check, so a null carrier is stored on
                // the order and shown as an empty field.
                transportadora = data.getParcelable("result_transportadora");
                onSelectTransportadora(transportadora);
                getView().setTranportadora(transportadora);
                return;
            case BasePedidoPresenter.REQUEST_CLIENTE:
                cliente = data.getParcelable("cliente_result");
                if (cliente != null) {
                    // The label shown is the trade name followed by the customer code, for example
                    // "Loja X - 123", while only the code is stored on the order.
                    String opTriangClienteNome = cliente.getNomeFantasia() + " - " + cliente.getCodigoCliente();
                    // Only a single-store Pedido carries the triangular-operation customer; other
                    // order kinds get the label without any stored id.
                    if (getPedido() instanceof Pedido) {
                        String clienteId = cliente.getCodigoCliente();
                        ((Pedido) getPedido()).setOpTriangClientesId(clienteId);
                    }

                    getView().setOpTriangularClientesId(opTriangClienteNome);
                } else {
                    getView().showToast(R.string.toast_cliente_op_triang_nao_selecionado);
                }

                return;
        }
    }

    /**
     * Falls back to the application context when no view is attached, so repository lookups keep
     * working after the screen is detached.
     */
    protected Context getContext() {
        BasePedidoView view = getView();
        return view != null ? view.getContext() : GuaApp.getInstance().getApplicationContext();
    }

    /**
     * Unlike getContext, this needs an attached view and goes straight to the view's context.
     */
    protected String getString(int resId, Object... args) {
        return getView().getContext().getString(resId, args);
    }


    /**
     * Null list or null condition is invalid. With prazo aberto, the first-installment limit is
     * checked against condicaoSelecionada. A limit of 0
     * disables that check; e.g. limit 30 with prazos {45, 60} fails. The condition must also be in
     * the list, and a registered condition must exist for its average term.
     */
    protected boolean isCondicaoValida(List<CondicaoPagamento> mCondicaoPagamentoList, CondicaoPagamento condicaoSelecionada) {
        if ( mCondicaoPagamentoList == null || condicaoSelecionada == null)
            return false;

        if (Param.getParam().isPrazoAberto()) {
            if ( condicaoSelecionada.getPrazoList() != null
                    && condicaoSelecionada.getPrazoList().length > 0) {
                int primeiroPrazo = condicaoSelecionada.getPrazoList()[0];
                if (Param.getParam().getNumDiasMaxPriParcela() > 0
                        && primeiroPrazo > Param.getParam().getNumDiasMaxPriParcela()) {
                    return false;
                }
            }
            // Membership uses the list's contains, so it depends on CondicaoPagamento equality;
            // the second test requires a registered condition for the order's average of the
            // chosen terms.
            return   mCondicaoPagamentoList.contains(condicaoSelecionada) &&
                    CondicaoPagamentoRep.getInstance(getContext()).getCondicaoPagamento(getPedido().getPrazoMedio(condicaoSelecionada.getPrazoList())) != null;
        }
        return mCondicaoPagamentoList.contains(condicaoSelecionada);
    }

    protected boolean isCondicaoValida(CondicaoPagamento condicao) {
        return isCondicaoValida(mCondicaoPagamentoList, condicao);
    }

    /**
     * A null list or null table counts as valid only when the table is null, so "no table
     * selected" always passes; otherwise the table must be in the list by equality.
     */
    protected boolean isTabelaPrecoValida(List<TabelaPrecos> mTabelaPrecosList, TabelaPrecos tabelaPrecos) {
        if ( mTabelaPrecosList == null || tabelaPrecos == null ) return tabelaPrecos == null;
        return mTabelaPrecosList.contains(tabelaPrecos);
    }

    /**
     * Drops a table that is no longer allowed and, whenever no table remains, asks the view to
     * open its table list so the user has to pick one.
     */
    private void configTabelaPreco() {
        if (!isTabelaPrecoValida(mTabelaPrecosList, mTabelaSelecionada)) {
            mTabelaSelecionada = null;
        } else {
            getView().setTabelaPreco(mTabelaSelecionada);
        }

        if ( mTabelaSelecionada == null ) {
            getView().listTabelaPreco();
        }
    }

    /**
     * Matches by code rather than by equals, so a forma loaded freshly from the repository still
     * matches the one held in the selection.
     */
    protected boolean isFormaPagamentoValida(FormaPagamento formaPagamento) {
        if ( mFormaPagamentoList == null || formaPagamento == null )
            return false;

        for (FormaPagamento formaPagamentoAux : mFormaPagamentoList) {
            if (formaPagamentoAux.getCodigo().equals(formaPagamento.getCodigo())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same code-based membership test as isFormaPagamentoValida, applied to the loaded order-type
     * list.
     */
    protected boolean isTipoPedidoValido(TipoPedido tipoPedido) {
        if ( mTipoPedidoList == null || tipoPedido == null )
            return false;

        for (TipoPedido tipoAux : mTipoPedidoList) {
            if( tipoAux.getCodigo().equals( tipoPedido.getCodigo() ) ) {
                Log.d("PedidoDebug", "Pedido is valido");
                return true;
            }
        }
        return false;
    }

    /**
     * Expects a non-null customer; an address built as an empty string counts as missing.
     */
    protected boolean isEnderecoEntregaValido(Cliente cliente) {
        return !cliente.getFullAdressEntregaValidacao().isEmpty();
    }

    protected boolean isEmpresaValida(Empresa empresa) {
        if ( mEmpresaList == null ||  empresa == null )
            return false;

        for (Empresa empresaAux : mEmpresaList) {
            if (empresaAux.getCodigo().equals(empresa.getCodigo())) {
                return true;
            }
        }
        return false;
    }

    protected boolean isTransportadoraValida(Transportadora transportadora) {
        if ( mTransportadoraList == null || transportadora == null )
            return false;

        for (Transportadora transpAux :mTransportadoraList) {
            if ( transpAux.getCodigo().equals(transportadora.getCodigo()) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * A customer restricted to its own loyalty percentage is accepted on that exact value even
     * when it is absent from the loaded list, for example descFidelidade 5.0 with a list of {0.0,
     * 10.0}.
     */
    protected boolean isFidelidadeValida(Double fidelidade) {
        if(fidelidade == null) {
            return false;
        }
        if (getPedido() != null && getPedido().getCliente() != null) {
            if (getPedido().getCliente().isRestringeClienteFidelidade() && Double.valueOf(getPedido().getCliente().getDescFidelidade()).equals(fidelidade)) return true;
        }
        return mFidelidadeList == null ? false : mFidelidadeList.contains(fidelidade);
    }

    protected boolean isViewAttached() {
      return getView() != null;
    }

    /**
     * Checks the billing base date only when asked and when one is set: today at midnight is
     * compared with the parsed date, so a date of today passes and yesterday fails with an error
     * shown.
     */
    public boolean isCabecalhoPreenchido(boolean validaDataBaseFat) {
        if (validaDataBaseFat && !StringUtils.isNullOrEmpty(getPedido().getDataBaseFat())) {
            Calendar hoje = Calendar.getInstance();
            hoje.set(Calendar.HOUR_OF_DAY, 0);
            hoje.set(Calendar.MINUTE, 0);
            hoje.set(Calendar.SECOND, 0);
            hoje.set(Calendar.MILLISECOND, 0);
            if (hoje.getTime().compareTo(DataUtil.parse(getPedido().getDataBaseFat())) > 0) {
                getView().showErrorDataBaseFatInvalida();
                return false;
            }
        }
        return true;
    }

    /**
     * The company field is always locked here, and the order type stays editable only when
     * duplicating an order.
     */
    protected void handleViews(int modo, TabelaPrecos tabelaPrecos) {
        getView().enableEmpresa(false);
        getView().enableTipoPedido(modo == DUPLICACAO);
    }


    /**
     * Recomputes which header fields are editable from the parameters and the customer; it is
     * rerun after each company change because the parameters are reloaded per company.
     */
    protected void updateViewState() {
        boolean bloqueiaDescontoGlobal = Param.getParam().isBloqueiaDescontoGlobal();
        // The global discount is locked when either flag is set, while the factor discount follows
        // only the header-discount flag.
        boolean bloqueiaDescontoTotal = bloqueiaDescontoGlobal || Param.getParam().isBloqueiaDescontoCabecalho();
        boolean bloqueiaDescontoCabecalho = Param.getParam().isBloqueiaDescontoCabecalho();

        getView().enableDescontoFator(!bloqueiaDescontoCabecalho);
        getView().enableDescontoGlobal(!bloqueiaDescontoTotal);

        getView().selecionaRepresentante(Param.getParam().isSelecionaRepresentanteNaOrdem());

        if (Param.getParam().isPrazoAberto()) {
            getView().enablePrazoAberto();
        } else {
            getView().disablePrazoAberto();
        }

        getView().enableTipoFrete(false);

        getView().enableDocumento(!Param.getParam().isOcultaDocumentoUnico());

        //se for do tipo bloqueio de fidelidade nos pedidos
        if (Param.getParam().isExibeBloqueadoDocUnico()) {
            getView().enableFidelidade(false);
        }
        else {
            // Without a loyalty override on the customer the field stays editable; with one, it is
            // locked when the customer is restricted to its own percentage.
            if(getPedido().getCliente().getAltFidelidade() != null) {
                getView().enableFidelidade(!getPedido().getCliente().isRestringeClienteFidelidade());
            }
            else {
                getView().enableFidelidade(true);
            }
        }

        // With no freight chosen the customer's manual or automatic freight flags decide; once one
        // is chosen, calculation type "1" unlocks the value field, and "1" or "2" unlocks the
        // add-freight switch.
        if (mFreteSelecionado == null) {
            getView().enableTipoFrete(false);
            getView().enableValorFrete(getPedido().getCliente().isFreteManual());
            getView().enableSomaFrete(getPedido().getCliente().isFreteAutomatico() || getPedido().getCliente().isFreteManual());
        } else {
            getView().enableTipoFrete(true);
            getView().enableValorFrete( mFreteSelecionado.getTipoCalculoFrete().equals("1"));
            getView().enableSomaFrete( mFreteSelecionado.getTipoCalculoFrete().equals("2") || mFreteSelecionado.getTipoCalculoFrete().equals("1"));
        }

        getView().enableDescontoFinanceiro(Param.getParam().isUtilizaDescontoFinanceiro());

        getView().enableFretePercentual(getPedido().getCliente().isInformaPercentualFrete());

        // Observations are entered either through the typed observation field or the free text
        // field, never both, depending on whether typed observation parameters exist.
        boolean exibeObservacaoComCampoTipo = TipoObservacaoRep.getInstance(getContext()).hasParamsObservacao();

        getView().enableObservacaoPorTipo(exibeObservacaoComCampoTipo);
        getView().enableObservacao(!exibeObservacaoComCampoTipo);
    }

    /**
     * Steps run in order: the company is set, its decimals are applied, its code is saved, and the
     * parameters are reloaded for the seller and company before updateViewState reads them.
     * Dependent lists are then reloaded and the condition, table, loyalty percentage, order type
     * and freight are checked against the new company.
     */
    public void onSelectEmpresa(Empresa empresa) {
        Log.d("PedidoDebug", "OnSelectEmpresa: " + empresa);
        // mesmaEmpresa is false when there was no previous company, whereas mudouEmpresa below is
        // true only when a previous company existed and differs.
        boolean mesmaEmpresa = Objects.equals(empresa, getPedido().getEmpresa());
        final Empresa empresaAntiga = getPedido().getEmpresa();
        getPedido().setEmpresa(empresa);
        if (empresa != null) {
            setNumeroCasasDecimais(empresa);
            sharedPreferences.edit().putString("emp", empresa.getCodigo()).commit();
            ParametrosRep.getInstance(getContext()).load(Param.getParam().getCodigoVendedor(), empresa.getCodigo());
            updateViewState();

            // When the representative is picked per order, a company change copies that
            // representative's code and agent onto the order; otherwise an empty representative is
            // filled from the seller parameters.
            if (Param.getParam().isSelecionaRepresentanteNaOrdem()) {
                if (!mesmaEmpresa && getPedido().getmRepresentante() != null) {
                    getPedido().setRepresentante(getPedido().getmRepresentante().getCodigo());
                    getPedido().setPreposto(getPedido().getmRepresentante().getPreposto());
                }
            } else {
                if (!mesmaEmpresa && StringUtils.isNullOrEmpty(getPedido().getRepresentante())) {
                    getPedido().setRepresentante(Param.getParam().getCodigoVendedor());
                    getPedido().setPreposto(Param.getParam().getPreposto());
                }
            }
        }

        carregaListasAutocompletes(
                AUTOCOMPLETE_TIPOPEDIDO,
                AUTOCOMPLETE_FIDELIDADE,
                AUTOCOMPLETE_TABELA);

        // Payment conditions are company-specific, so the condition is cleared on both the order
        // and the view whenever the company differs.
        if (!mesmaEmpresa) {
            getPedido().setCondicaoPagto(null);
            getView().setCondicaoPagamento(null);
            mCondicaoPagamentoSelecionada = null;
        }

        // The list was just reloaded for the new company; if the order's table is not in a
        // non-empty list, the table and the list itself are dropped and the event is broadcast so
        // listeners can reset their price fields.
        if (!mTabelaPrecosList.isEmpty() && !isTabelaPrecoValida(mTabelaPrecosList, getPedido().getTabelaPreco())) {
            getPedido().setTabelaPreco(null);
            getView().setTabelaPreco(null);
            mTabelaSelecionada = null;
            mTabelaPrecosList = null;
            SpinnerEvents.broadcast("TABELA_CAMPOS_PRECO");
        }

        // Starts from the order's current loyalty percentage and replaces it only when it is not
        // allowed, using the nearest allowed value to 100 or, where the order cannot change it,
        // the customer's own percentage when that is allowed.
        double fidelidadePermitida = getPedido().getFidelidade();

        if( Param.getParam().isPermiteAlterarFidelidadePedido() ) {
            if(!isFidelidadeValida(getPedido().getFidelidade())) {
                fidelidadePermitida = getFidelidadePermitida(100d);
            }
        } else {
            double fidelidadeCliente = getPedido() != null && getPedido().getCliente() != null ? getPedido().getCliente().getDescFidelidade() : 0d;
            if(fidelidadeCliente != 0d && isFidelidadeValida(fidelidadeCliente)) {
                fidelidadePermitida = fidelidadeCliente;
            } else {
                if (getPedido() != null && !isFidelidadeValida(getPedido().getFidelidade())) {
                    fidelidadePermitida = getFidelidadePermitida(100d);
                }
            }
        }

        if (getPedido() != null) {
            getPedido().setFidelidade(fidelidadePermitida);
        }
        mFidelidadeSelecionada = fidelidadePermitida;
        showAutoCompletes(AUTOCOMPLETE_FIDELIDADE);
        getView().setFidelidade(fidelidadePermitida);

        boolean tipoPedidoAtualValido = isTipoPedidoValido(getPedido().getTipoPedido());

        boolean mudouEmpresa = false;

        if (empresaAntiga != null && !empresaAntiga.equals(empresa)) {
            mudouEmpresa = true;
        }

        // The order type is reset when it is not in the reloaded list or when a different company
        // replaced an earlier one.
        if (!tipoPedidoAtualValido || (mudouEmpresa)) {
            getPedido().setTipoPedido(null);
            getView().setTipoPedido(null);
        }

        // The order-type list is also reopened when there was no previous company, even if the
        // kept type is valid.
        if( getPedido().getTipoPedido() == null || !mesmaEmpresa ) {
            showAutoCompletes(AUTOCOMPLETE_TIPOPEDIDO);
            getView().listTipoPedido();
        }

        String frete = getPedido().getFrete();
        if ( !StringUtils.isNullOrEmpty( frete ) ) {

            // The customer's freight is looked up by the first character of the order's freight
            // code and by the company; when none exists the view's freight is cleared but
            // mFreteSelecionado is left as it was.
            Frete freteItem = getPedido().getCliente().getFrete(frete.charAt(0), getPedido().getEmpresa() != null ? getPedido().getEmpresa().getCodigo() : null);

            if ( freteItem != null ) {
                mFreteSelecionado = freteItem;
            } else {
                getView().setFrete(null);
            }

        } else {
            getView().setFrete(null);
        }
    }

    /**
     * Sets the type on the order at once, then adjusts the type-dependent fields and reloads the
     * lists for payment method, condition and table, dropping a method or condition that no longer
     * fits.
     */
    public void onSelectTipoPedido(TipoPedido tipoPedido) {
        getPedido().setTipoPedido(tipoPedido);

        if ( tipoPedido != null ) {
            getView().enableBonificacao(tipoPedido.isGeraBonificacao());
        }

        // A triangular-operation type shows the extra customer field and blanks it when no
        // customer is stored; any other type hides it and erases the stored customer id.
        if ( tipoPedido != null && tipoPedido.isOpTriangular() ) {
            getView().showOpTriangularClienteField(true);

            if ( getPedido() instanceof Pedido && StringUtils.isNullOrEmpty(((Pedido)getPedido()).getOpTriangClientesId()) ) {
                getView().setOpTriangularClientesId("");
            }

        } else {
            getView().showOpTriangularClienteField(false);

            if ( getPedido() instanceof Pedido ) {
                ((Pedido)getPedido()).setOpTriangClientesId(null);
            }
        }

        // Types that do not use a price table pass false to invisibleTabPreco and show the ideal
        // margin, and the reverse applies to all other types, including null.
        if ( tipoPedido != null && !tipoPedido.utilizaTabelaPreco() ) {
            getView().invisibleTabPreco(false);
            getView().showMargemIdeal(true);

        } else {
            getView().invisibleTabPreco(true);
            getView().showMargemIdeal(false);
        }

        // The condition list here is built from the payment method selected before this call,
        // because the method is validated only after the reload.
        carregaListasAutocompletes(
                AUTOCOMPLETE_FORMA,
                AUTOCOMPLETE_CONDICAO,
                AUTOCOMPLETE_TABELA);

        if ( !isFormaPagamentoValida( mFormaPagamentoSelecionada ) ) {
            mFormaPagamentoSelecionada = null;
            getView().setFormaPagamento(null);
        }

        if (!isCondicaoValida(mCondicaoPagamentoList, mCondicaoPagamentoSelecionada)) {
            mCondicaoPagamentoSelecionada = null;
            getView().setCondicaoPagamento(null);
        }

        showAutoCompletes(
                AUTOCOMPLETE_FORMA,
                AUTOCOMPLETE_CONDICAO,
                AUTOCOMPLETE_TABELA);

        // With no valid method left, the user is pushed straight into the method list to continue
        // the cascade.
        if (mFormaPagamentoSelecionada == null) {
            getView().listFormaPagamento();
        } else {
            getView().setFormaPagamento(mFormaPagamentoSelecionada);
        }
    }

    /**
     * Called by the view and by the open-term dialogs. A null pick restores the current selection;
     * otherwise the new condition is validated against the customer's maximum term before it
     * replaces mCondicaoPagamentoSelecionada, after which the table list is reloaded.
     */
    public void onSelectCondicaoPagamento(CondicaoPagamento condicao) {
        if (condicao == null) {
            getView().setCondicaoPagamento(mCondicaoPagamentoSelecionada);
            return;
        }

        // With no previous condition an empty CondicaoPagamento stands in, so prazoAntigo is
        // whatever the order computes for its term list.
        int[] prazosAntigos =
                Optional.of(mCondicaoPagamentoSelecionada).orElse(new CondicaoPagamento()).getPrazoList();

        prazoAntigo = getPedido().getPrazoMedio(prazosAntigos);

        // With open terms the average is computed by the order from the typed terms; otherwise the
        // condition's stored average is used.
        int prazoMedioNovo = Param.getParam().isPrazoAberto() ?
                getPedido().getPrazoMedio(condicao.getPrazoList()) : condicao.getPrazoMedio();

        CondicaoPagamento condicaoAnterior = getPedido().getCondicaoPagto();
        // When dated open terms are in use the dates are stamped with the order number and type,
        // and the condition is put on the order before validation; it is restored to the earlier
        // one if validation fails.
        if ( Param.getParam().isUtilizaDataPrazoAberto() ) {
            condicao.setDatasPrazoList( updateDatasPrazos( condicao.getDatasPrazoList() ) );
            getPedido().setCondicaoPagto( condicao );
        }

        if (!verificaNovaCondicao(condicao, getPedido().getCliente().getPrazoMaximo(), prazoMedioNovo)) {
            getPedido().setCondicaoPagto(condicaoAnterior);
            getView().setCondicaoPagamento(mCondicaoPagamentoSelecionada);
            return;
        }

        mCondicaoPagamentoSelecionada = condicao;
        // The view receives the terms as text, for example {30, 60, 90} becomes "30 / 60 / 90".
        getView().setPrazoAberto(getStringCondicaoAberta(mCondicaoPagamentoSelecionada.getPrazoList()) );

        carregaListasAutocompletes(AUTOCOMPLETE_TABELA);
        showAutoCompletes(AUTOCOMPLETE_TABELA);

        configTabelaPreco();
    }

    /**
     * verificaNovaForma may clear the selected condition and table as a side effect. Picking the
     * same method again skips the reloads, while a different one reloads the condition and table
     * lists and then prompts for a condition if none survived.
     */
    public void onSelectFormaPagamento(FormaPagamento formaPagamento) {
        if (!verificaNovaForma(formaPagamento)) {
            getView().setFormaPagamento(mFormaPagamentoSelecionada);
            return;
        }

        if (mFormaPagamentoSelecionada != null && mFormaPagamentoSelecionada.equals(formaPagamento)) {
            mFormaPagamentoSelecionada = formaPagamento;
        } else {
            mFormaPagamentoSelecionada = formaPagamento;
            boolean prazoEmAberto = Param.getParam().isPrazoAberto();

            carregaListasAutocompletes(
                    AUTOCOMPLETE_CONDICAO,
                    AUTOCOMPLETE_TABELA);

            showAutoCompletes(
                    AUTOCOMPLETE_CONDICAO,
                    AUTOCOMPLETE_TABELA);

            // In open-term mode the term entry dialog opens instead of the condition list.
            if (prazoEmAberto && mCondicaoPagamentoSelecionada == null) {
                requestCondicaoAberta();
            } else if (mCondicaoPagamentoSelecionada == null) {
                getView().setCondicaoPagamento(null);
                getView().listCondicaoPagamento();
            } else{
                getView().setCondicaoPagamento(mCondicaoPagamentoSelecionada);
            }
        }

        // Runs in both branches, so the table is rechecked or prompted for even when the method
        // did not change.
        configTabelaPreco();
    }

    /**
     * Besides storing the table, this may recompute the loyalty percentage and the allowed freight
     * types, since both depend on the table.
     */
    public void onSelectTabelaPreco(TabelaPrecos tabelaPreco) {
        if (tabelaPreco == null) {
            mTabelaSelecionada = null;
        } else {
            if (!tabelaPreco.equals(mTabelaSelecionada)) {
                mTabelaSelecionada = tabelaPreco;
            }
        }

        // When the order cannot choose its loyalty percentage freely, the table dictates it, so it
        // is re-derived from the table's allowed values.
        if ( ! Param.getParam().isPermiteAlterarFidelidadePedido() ) {
            changeFidelidade();
        }

        if ( Param.getParam().isAlteraTipoFrete() ) {
            changeFrete(mTabelaSelecionada);
        }
    }

    /**
     * A null representative leaves the order unchanged, but the company list is still reloaded and
     * shown.
     */
    public void onSelectRepresentante(Representante representante) {
        if (representante != null) {
            getPedido().setRepresentante(representante.getCodigo());
            getPedido().setPreposto(representante.getPreposto());
            getPedido().setmRepresentante(representante);
        }

        carregaListasAutocompletes(AUTOCOMPLETE_EMPRESA);
        showAutoCompletes(AUTOCOMPLETE_EMPRESA);
    }

    /**
     * Loads the loyalty percentages allowed for the order's company and selected table; if the
     * current value, 0 when none is selected, is not among them, it snaps to the nearest allowed
     * one, and the result is shown on the view.
     */
    private void changeFidelidade() {
        List<Double> fidelidadeArray = new ArrayList<Double>();

        if(getPedido() != null) {
            if(getPedido().getEmpresa() != null) {
                if(!StringUtils.isNullOrEmpty(getPedido().getEmpresa().getCodigo())) {
                    fidelidadeArray = TabelaPrecoRep.getInstance(getContext()).getPercentuaisFidelidadePermitidosTabelaEmpresa(getPedido().getEmpresa().getCodigo(), mTabelaSelecionada);
                }
            }
        }
        double fidelidade = 0;
        if(mFidelidadeSelecionada != null) {
            fidelidade = mFidelidadeSelecionada;
        }

        if ( fidelidadeArray != null && fidelidadeArray.size() > 0 && !fidelidadeArray.contains(fidelidade) ) {
            //acha a fidelidade do array que resulte na menor diferenca
            fidelidade = retornaFidelidadePermitida(fidelidadeArray, fidelidade);
        }

        mFidelidadeSelecionada = fidelidade;
        carregaListasAutocompletes(AUTOCOMPLETE_FIDELIDADE);
        showAutoCompletes(AUTOCOMPLETE_FIDELIDADE);
        getView().setFidelidade(fidelidade);
    }

    /**
     * Keeps the current value when it is allowed, then prefers the customer's own non-zero
     * percentage, and otherwise returns the closest value. For example, {0, 5, 10} with a current
     * value of 7 gives differences 7, 2 and 3, so the result is 5. On a tie the earlier entry wins
     * because the test is strict.
     */
    protected double retornaFidelidadePermitida(List<Double> listFidelidade, double fidelidadeAtual) {
        if(listFidelidade == null || listFidelidade.size() <= 0) {
            return fidelidadeAtual;
        }
        // A starting gap of 100 means that when every difference is 100 or more the first element
        // is returned.
        double menorDif = 100d;
        double aproxFidelidade = listFidelidade.get(0);
        try {
            if(listFidelidade.contains(fidelidadeAtual)) {
                return fidelidadeAtual;
            }

            double fidelidadeCliente = getPedido() != null && getPedido().getCliente() != null ? getPedido().getCliente().getDescFidelidade() : 0d;
            if(fidelidadeCliente != 0d && listFidelidade.contains(fidelidadeCliente)) {
                return fidelidadeCliente;
            }

            for (Double fidelidadeArray :
                    listFidelidade) {
                double diferencaAtual = Math.abs(fidelidadeAtual - fidelidadeArray);
                if(diferencaAtual < menorDif) {
                    menorDif = diferencaAtual;
                    aproxFidelidade = fidelidadeArray;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return listFidelidade.get(0);
        }
        return aproxFidelidade;
    }

    /**
     * Restricts the freight types to the letters listed in the table's tiposFrete string; a null
     * or empty string allows every type. For example, "AB" keeps only the types whose value begins
     * with A or B.
     */
    private void changeFrete(TabelaPrecos tabelaPreco) {
        if (tabelaPreco == null
                || tabelaPreco.getTiposFrete() == null
                || tabelaPreco.getTiposFrete().equals("")) {
            updateFrete(Arrays.asList(Frete.TipoFrete.values()));
            getView().OnChangeFreteList(mFreteList);
            return;
        }

        // Resets to the full enum first so that the filter below always starts from every type
        // rather than from an earlier table's subset.
        updateFrete(Arrays.asList(Frete.TipoFrete.values()));

        List<Frete.TipoFrete> freteList = new ArrayList<>();

        for (int i = 0; i < mFreteList.size(); i++) {

            Character valorFrete = mFreteList.get(i).getValue().charAt(0);

            for (char ch : tabelaPreco.getTiposFrete().toCharArray()) {
                Character charTemp = ch;
                boolean isValid = (charTemp.equals(';') && tabelaPreco.getTiposFrete().indexOf(ch) == tabelaPreco.getTiposFrete().length())
                        || charTemp.equals(valorFrete);

                if (isValid) {
                    freteList.add(mFreteList.get(i));
                    break;
                }
            }
        }

        updateFrete(freteList);
        getView().OnChangeFreteList(mFreteList);
    }

    /**
     * Opens the customer list in selection mode; the pick returns through onActivityResult under
     * REQUEST_CLIENTE.
     */
    public void requestSearchOpTriangularCliente() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_select_mode", ModeListCliente.SELECAO);
        getView().requestForAction(ClienteListActivity.class, REQUEST_CLIENTE, bundle);
    }

    /**
     * Reuses the order's stored extra discounts unless there are none or all are null; in that
     * case it starts a new set seeded with the current discount, and the dialog's result arrives
     * in onAddDescontoAdicionais.
     */
    public void requestDescontosAdicionais(double descontoAtual) {
        FragmentManager fm = getView().getSupportFragmentManager();
        DialogDescontosAdicionais dialogDescontosAdicionais;

        if( getPedido().getmDescontoAdicionais() == null ||
                getPedido().getmDescontoAdicionais().allDescontosNull()) {
            DescontosAdicionais descontosAdicionais = new DescontosAdicionais(
                    getPedido().getNumeroPedidoERP(),
                    descontoAtual,
                    null,
                    null,
                    null, null);
            dialogDescontosAdicionais = DialogDescontosAdicionais.newInstance(descontosAdicionais, mNumeroCasasDecimais);
        } else {
            dialogDescontosAdicionais = DialogDescontosAdicionais.newInstance(getPedido().getmDescontoAdicionais(), mNumeroCasasDecimais);
        }

        dialogDescontosAdicionais.setOnResultListener(this::onAddDescontoAdicionais);
        dialogDescontosAdicionais.show(fm);
    }

    /**
     * The view shows the combined total of the extra discounts, formatted with the company's
     * decimal count, while the order keeps the individual values.
     */
    public void onAddDescontoAdicionais(DescontosAdicionais descontosAdicionais) {
        getView().setDesconto(FormatUtil.toDecimal(
                descontosAdicionais.calcDescontoTotal(),
                mNumeroCasasDecimais));

        getPedido().setmDescontoAdicionais(descontosAdicionais);
    }

    public void onSelectTransportadora(Transportadora transportadora) {
        getPedido().setTransportadora( transportadora );
    }

    /**
     * A null type restores the view to the current freight. Choosing the freight type already
     * selected only refreshes the value field; otherwise the customer's freight for that type and
     * company is used, or a zeroed one, and its payer and calculation type are copied to the
     * order.
     */
    public void onSelectFrete(Frete.TipoFrete tipoFrete) {
        if (tipoFrete == null) {
            getView().setFrete(mFreteSelecionado != null ? mFreteSelecionado.getTipoFrete() : null);
            return;
        }
        String tipoSelecionado = "";

        if ( mFreteSelecionado != null && mFreteSelecionado.getTipoFrete() != null )
            tipoSelecionado = mFreteSelecionado.getTipoFrete().name();

        // The add-freight switch is refreshed from the previous freight before it is known whether
        // the selection changes.
        if ( mFreteSelecionado != null ) {
            getView().enableSomaFrete( mFreteSelecionado.getTipoCalculoFrete().equals("2") ||
                                       mFreteSelecionado.getTipoCalculoFrete().equals("1"));

            if ( mFreteSelecionado.getTipoFrete() != null &&
                    mFreteSelecionado.getTipoFrete() == tipoFrete ) {

                getView().enableValorFrete( mFreteSelecionado.getTipoCalculoFrete().equals("1"));
                return;
            }

            Frete frete  = getPedido().getCliente().getFrete(tipoFrete, getPedido().getEmpresa() != null ? getPedido().getEmpresa().getCodigo() : null);

            // A customer with no freight of this type gets a zeroed default built from the type's
            // value and empty payer and calculation codes.
            if (frete == null) {
                frete = new Frete(tipoFrete.getValue(), 0d, 0d, "", "", 0);
            }

            // The selection is replaced only when the type or the freight figures differ, so an
            // identical freight keeps its existing object.
            if  ( StringUtils.isNullOrEmpty(tipoSelecionado) ||
                    !tipoSelecionado.equals( frete.getTipoFrete().name() ) ||
                    mFreteSelecionado.getPercentualFrete() != frete.getPercentualFrete() ||
                    mFreteSelecionado.getValorMetroCubico() != frete.getValorMetroCubico() ) {
                mFreteSelecionado = frete;
            }

        } else {
            Frete frete  = getPedido().getCliente().getFrete(tipoFrete, getPedido().getEmpresa() != null ? getPedido().getEmpresa().getCodigo() : null);

            if (frete == null) {
                frete = new Frete(tipoFrete.getValue(), 0d, 0d, "", "", 0);
            }

            mFreteSelecionado = frete;
        }
        getView().enableSomaFrete( mFreteSelecionado.getTipoCalculoFrete().equals("2") ||
                mFreteSelecionado.getTipoCalculoFrete().equals("1"));

        // An empty payer code becomes 0; any other code must be numeric, or parseInt throws
        // NumberFormatException.
        getPedido().setPagadorFrete(!mFreteSelecionado.getPagadorFretePadrao().isEmpty() ? Integer.parseInt(mFreteSelecionado.getPagadorFretePadrao()) : 0);

        // The calculation type comes from the freight when it parses to 0 or more, from the
        // parameters when it is negative, and from the customer when it is empty; for example "-1"
        // takes the parameter value. The same result is written to the customer on the next line.
        getPedido().setTipoCalculoFrete(!mFreteSelecionado.getTipoCalculoFrete().isEmpty() ? (Integer.parseInt(mFreteSelecionado.getTipoCalculoFrete()) >= 0 ? Integer.parseInt(mFreteSelecionado.getTipoCalculoFrete()) : Param.getParam().getTipoCalculoFrete()) :
                getPedido().getCliente().getTipoCalculoFrete());
        getPedido().getCliente().setTipoCalculoFrete(!mFreteSelecionado.getTipoCalculoFrete().isEmpty() ? (Integer.parseInt(mFreteSelecionado.getTipoCalculoFrete()) >= 0 ? Integer.parseInt(mFreteSelecionado.getTipoCalculoFrete()) : Param.getParam().getTipoCalculoFrete()) :
                getPedido().getCliente().getTipoCalculoFrete());
        getView().enableValorFrete( mFreteSelecionado.getTipoCalculoFrete().equals("1"));
        getView().setPercentualFrete(FormatUtil.toDecimal(mFreteSelecionado.getPercentualFrete()));

        if ( getPedido().getTransportadora() != null && getPedido().getTransportadora().getFrete() != null
                && getPedido().getTransportadora().isFrete() ) {

            if ( mFreteSelecionado == null ) {
                getPedido().setTransportadora(null);
                getView().setTranportadora(null);
            }
        }
    }

    /**
     * A null company keeps the previous decimal count.
     */
    protected void setNumeroCasasDecimais(Empresa empresa) {
        if (empresa == null) {
            return;
        }
        mNumeroCasasDecimais = empresa.getEmpresaDecimais();
    }

    /**
     * Returns false only when B2B is requested without the B2B module, in which case both the
     * order and the view are forced back to false. The about-B2B screen appears only on an actual
     * switch to true.
     */
    public boolean changeB2B(boolean isB2B){
        if(isB2B && !GuaSharedRep.getInstance().hasB2BModule()){
            getView().showError(R.string.alert_error_only_afv,R.string.alert_error_only_afv_module_b2b);
            getPedido().setB2B(false);
            getView().setB2B(false);
            return false;
        }
        else if(getPedido().isB2b() != isB2B){
            getPedido().setB2B(isB2B);
            if(isB2B && GuaSharedRep.getInstance().isExibeAboutB2B()){
                getView().showAboutB2B();
            }
        }
        return true;
    }

    public void changePermiteEntregaParcial(boolean value) {
        getPedido().setPermiteEntregaParcial(value);
    }

    public void changeOrdemProgramada(boolean value) {
        getPedido().setOrdemProgramada(value);
    }

    public void changeSomaFrete(boolean value) {
        getPedido().setSomaFrete(value);
    }

    /**
     * Each identifier rebuilds one list field from the current order and the selections; the
     * fields are then pushed by showAutoCompletes. Options run in the order given, which matters
     * because later lists read selections that earlier steps may change. Lists whose prerequisites
     * are missing become empty instead of null.
     */
    protected void carregaListasAutocompletes(int... AUTOCOMPLETES) {

        for (int autoCompleteOption : AUTOCOMPLETES) {

            switch (autoCompleteOption) {

                case AUTOCOMPLETE_REPRESENTANTE:
                    if(Param.getParam().isSelecionaRepresentanteNaOrdem() ){
                        updateRepresentanteList(RepresentanteRep.getInstance().getAll());
                    }
                    break;
                case AUTOCOMPLETE_EMPRESA:
                    // When the order restricts its companies, only those allowed for the customer
                    // are listed.
                    if ( getPedido().getEmpresasPermitidas() != null && getPedido().getEmpresasPermitidas().length() > 0) {
                        updateEmpresaList( EmpresaRep.getInstance( getContext() ).getEmpresasPermitidas( getPedido().getCliente() ) );
                    } else {
                        updateEmpresaList( EmpresaRep.getInstance( getContext() ).getAll() );
                    }
                    break;

                case AUTOCOMPLETE_TIPOPEDIDO:
                    if( getPedido().getEmpresa() != null) {
                        updateTipoPedidoList(TipoPedidoRep.getInstance(getContext()).
                                getTipoPedidoPorCliente(getPedido().getCliente(), getPedido().getEmpresa()));
                    } else {
                        updateTipoPedidoList(new ArrayList<TipoPedido>());
                    }
                    break;

                case AUTOCOMPLETE_FORMA:
                    if (getPedido().getTipoPedido() == null
                            || getPedido().getEmpresa() == null) {
                        updateFormasPagamento(new ArrayList<FormaPagamento>());
                    } else {
                        String empresaPermitidaCodigo = getPedido().getEmpresa().getCodigo();
                        updateFormasPagamento(FormaPagamentoRep.getInstance( getContext() )
                                        .getFormasPagamentoPedido(
                                                getPedido().getCliente(),
                                                getPedido().getTipoPedido(), empresaPermitidaCodigo)
                        );
                    }
                    break;

                case AUTOCOMPLETE_CONDICAO:
                    if (getPedido().getTipoPedido() == null
                            || mFormaPagamentoSelecionada == null) {
                        updateCondicoesPagamento(new ArrayList<CondicaoPagamento>());
                    } else {
                        updateCondicoesPagamento(
                                CondicaoPagamentoRep.getInstance( getContext() )
                                        .getCondicoesPagamentoPedido(
                                                getPedido().getTipoPedido(),
                                                mFormaPagamentoSelecionada,
                                                getPedido().getCliente()
                                        )
                        );
                    }
                    break;

                case AUTOCOMPLETE_FRETE:
                    // This branch reads mFreteSelecionado without a null check, so it expects a
                    // freight to be selected.
                    getView().enableSomaFrete(mFreteSelecionado.getTipoCalculoFrete().equals("2") ||
                            mFreteSelecionado.getTipoCalculoFrete().equals("1"));

                    updateFrete(Arrays.asList(Frete.TipoFrete.values()));

                    // When the freight type cannot be changed, the list is cut down to the order's
                    // current type alone.
                    if (!Param.getParam().isAlteraTipoFrete())
                        updateFrete(Collections.singletonList(Frete.TipoFrete.safeValueOf(getPedido().getFrete())));

                    break;

                case AUTOCOMPLETE_ENDERECO_ENTREGA:
                    carregaListasAutocompleteEnderecoEntrega();
                    break;

                case AUTOCOMPLETE_FIDELIDADE:
                    List<Double> fidelidadeArray = new ArrayList<Double>();

                    if( getPedido().getEmpresa() != null ) {
                        fidelidadeArray = getPercentuaisFidelidadePermitidos(getPedido()); //Recupera tabela X empresa
                    }

                    // An empty result is replaced by the single value 100, while a null result,
                    // which the helper does not return, would pass through unchanged.
                    if (fidelidadeArray != null && fidelidadeArray.isEmpty()) {
                        fidelidadeArray.add(Double.valueOf(100));
                    }

                    // A multi-store order under restriction is limited to its own current
                    // percentage.
                    if(getPedido() instanceof PedidoMultiloja && PedidoMultilojaPresenter.TEM_RESTRICAO && fidelidadeArray != null && fidelidadeArray.size() > 0) {
                        fidelidadeArray.clear();
                        fidelidadeArray.add(getPedido().getFidelidade());
                    }
                    updateFidelidade(fidelidadeArray);
                    break;

                case AUTOCOMPLETE_TABELA:
                    // Tables need a company, payment method and condition; any one missing gives
                    // an empty list.
                    if (getPedido().getEmpresa() == null
                            || mFormaPagamentoSelecionada == null
                            || mCondicaoPagamentoSelecionada == null) {
                        updateTabelasPrecos(new ArrayList<TabelaPrecos>());
                    } else {
                        updateTabelasPrecos( getTabelasPermitidas() );
                    }
                    break;
                case AUTOCOMPLETE_TRANSPORTADORA:
                    // Carriers are filtered by the selected freight type's enum name, or by an
                    // empty code when no freight is selected.
                    String codigoFrete = mFreteSelecionado != null && mFreteSelecionado.getTipoFrete() != null ? mFreteSelecionado.getTipoFrete().name() : "";

                    updateTransportadoras(
                            TransportadoraRep.getInstance( getContext() )
                            .getTransportadorasPorFrete(codigoFrete)
                    );
                    break;

            }
        }
    }

    /**
     * A date that fails the check only shows an error; it is still stored on the order and shown.
     */
    public void onSelectDataBaseFat(Calendar calendar) {
        if (!isDataBaseFatValida(calendar)) {
            getView().showErrorDataBaseFatUltrapassada();
        }
        getPedido().setDataBaseFat(DataUtil.format(calendar));
        getView().setDataBaseFat(getPedido().getDataBaseFat());

    }

    /**
     * The carrier is the only required field checked here; once it passes, the observations and
     * billing base date are copied from the given interface onto the order.
     */
    public boolean validaPedido(BaseInfoInterface baseInfoInterface) {
        if (getPedido().getTransportadora() == null) {
            getView().showErrorTransportadora();
            return false;
        }

        getPedido().setObservacao(baseInfoInterface.provideObservacao());
        getPedido().setObservacaoInterna(baseInfoInterface.provideObservacaoInterna());
        getPedido().setDataBaseFat(baseInfoInterface.provideDataBaseFat());

        return true;
    }

    /**
     * The dialog lists TipoOrdenacao values in enum order, so the clicked index maps straight to a
     * value in onSelectOrdenacaoItens.
     */
    public void ordernarItens() {
        TipoOrdenacao[] tiposOrdenacao = TipoOrdenacao.values();
        String[] ordenacoesStrings = new String[tiposOrdenacao.length];

        for (int i = 0; i < tiposOrdenacao.length; i++) {
            ordenacoesStrings[i] = tiposOrdenacao[i].toString();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.alert_dialog_ordernar_lista_por);
        builder.setNegativeButton(R.string.alert_dialog_btn_fechar, null);
        builder.setItems(ordenacoesStrings, (dialog, posicao) ->
                        onSelectOrdenacaoItens(posicao)
                        );
        builder.show();
    }

    public void alteraPosicaoItens() {
        FragmentManager supportFragmentManager = getView().getSupportFragmentManager();
        DialogAlteraSeqItens dialogAlteraSeqItens = DialogAlteraSeqItens.newInstance();
        dialogAlteraSeqItens.setOnResultListener(posicoes -> onAlteraSeqItens(posicoes));
        dialogAlteraSeqItens.show(supportFragmentManager);

    }

    /**
     * Swaps two items given 1-based positions, with the start in posicoes[0] and the target in
     * posicoes[1], and exits silently if either is out of range. For example, moving 2 to 5 puts
     * the old second item at index 4 with sequence 5 and the old fifth item at index 1 with
     * sequence 2.
     */
    private void onAlteraSeqItens(List<Integer> posicoes) {
        int inicial = posicoes.get(0);
        int novaPosicao = posicoes.get(1);

        if (novaPosicao < 1 || novaPosicao > getPedido().getItens().size()
                || inicial < 1 || inicial > getPedido().getItens().size()) {
            return;
        }


        BaseItemPedido itemAlterado = getPedido().getItem(inicial - 1);
        itemAlterado.setSequenciaDigitacao(novaPosicao);
        BaseItemPedido itemSubstituto = getPedido().getItem(novaPosicao - 1);
        itemSubstituto.setSequenciaDigitacao(inicial);

        getPedido().getItens().set(novaPosicao - 1, itemAlterado);
        getPedido().getItens().set(inicial - 1, itemSubstituto);


        // The list switches to sequential ordering so that the swapped sequence numbers are
        // visible.
        getView().setOrdenacaoItens(TipoOrdenacao.SEQUENCIAL);
        return;
    }

    public void requestSearchTabelaPrecos() {
        if ( mTabelaPrecosList == null || mTabelaPrecosList.isEmpty() ) {
            getView().showToast(R.string.toast_tabelas_indisponiveis);
            return;
        }
        Bundle bundle = new Bundle();
        // The cast requires the stored list to be an ArrayList; the chosen table comes back to
        // onActivityResult under code 1001.
        bundle.putParcelableArrayList("extra_tabelas", (ArrayList<TabelaPrecos>) mTabelaPrecosList);
        bundle.putParcelable("extra_tabela_selecionada", mTabelaSelecionada);
        getView().requestForAction(TabelasPrecosActivity.class, 1001, bundle);
    }

    public void requestSearchFormaPagamento() {
        if ( mFormaPagamentoList == null || mFormaPagamentoList.isEmpty() ) {
            getView().showToast(R.string.toast_formas_indisponiveis);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_formas", (ArrayList<FormaPagamento>) mFormaPagamentoList);
        bundle.putParcelable("extra_forma_selecionada", mFormaPagamentoSelecionada);
        getView().requestForAction(FormasPagamentoActivity.class, 1002, bundle);
    }

    public void requestSearchCondicao() {
        if ( mCondicaoPagamentoList == null || mCondicaoPagamentoList.isEmpty() ) {
            getView().showToast(R.string.toast_prazos_indisponiveis);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_condicoes", (ArrayList<CondicaoPagamento>) mCondicaoPagamentoList);
        bundle.putParcelable("extra_condicao_selecionada", mCondicaoPagamentoSelecionada);
        getView().requestForAction(PrazosActivity.class, 1000, bundle);
    }

    /**
     * The carrier picker filters by the selected freight type's value, or by the order's freight
     * code when no type is selected.
     */
    public void requestTranportadora() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_tipo_frete", mFreteSelecionado != null && mFreteSelecionado.getTipoFrete() != null ?
                mFreteSelecionado.getTipoFrete().getValue() : getPedido().getFrete());
        bundle.putParcelable("extra_trasportadora_selecionada", getPedido().getTransportadora());
        getView().requestForAction(TransportadoraActivity.class, REQUEST_TRANSPORTADORA, bundle);
    }

    /**
     * Rejects the date only when the date-only comparison with now returns -1.
     */
    private boolean isDataBaseFatValida(Calendar calendar) {
        return DataUtil.comparaSomenteData(calendar, Calendar.getInstance()) != -1;
    }

    /**
     * Packs every pending header selection, plus the customer and the order's current average
     * term, for the price adjustment screen. The order is saved through savePedidoHolder first,
     * and the result comes back under REQUEST_TROCA_CABECALHO.
     */
    protected void requestAjusteCabecalho() {
        Cabecalho cabecalho = new Cabecalho();
        cabecalho.setFidelidadeNovo( mFidelidadeSelecionada );
        cabecalho.setTabelaPrecosNova( mTabelaSelecionada );
        cabecalho.setFreteNovo(mFreteSelecionado);
        cabecalho.setCondicaoPagamentoNova(mCondicaoPagamentoSelecionada);

        cabecalho.setFatorDescontoNovo(mFatorDescontoSelecionado);
        cabecalho.setFormaPagamentoNova(mFormaPagamentoSelecionada);
        cabecalho.setClienteNovo(getPedido().getCliente());
        cabecalho.setPrazoAntigo(getPedido().getPrazoMedio());
        cabecalho.setMargemIdealNova(mMargemIdealSelecionada);
        cabecalho.setPercBonificacaoNovo(mPercBonificacaoSelecionada);
        savePedidoHolder(getPedido());

        Bundle bundle = new Bundle();
        bundle.putInt("extra_casasdecimais", mNumeroCasasDecimais);
        bundle.putParcelable("extra_cabecalho", cabecalho);
        getView().requestForAction(AjustePrecoAcitivity.class, REQUEST_TROCA_CABECALHO, bundle);

    }

    /**
     * Prefills the open-term dialog with the selected condition's terms. With dated terms the
     * dates come from the condition or, if it has none, from the repository by order number and
     * type. Both dialog variants cap terms at the customer's maximum and report to
     * onSelectCondicaoPagamento.
     */
    public void requestCondicaoAberta() {
        FragmentManager fm = getView().getSupportFragmentManager();
        ArrayList<Integer> prazoList = new ArrayList<>();
        ArrayList<DataPrazoPedido> dataPrazoPedidoList = new ArrayList<>();

        if ( mCondicaoPagamentoSelecionada != null ) {
            prazoList.addAll(Ints.asList(mCondicaoPagamentoSelecionada.getPrazoList()));

            if (Param.getParam().isUtilizaDataPrazoAberto()){
                if ( mCondicaoPagamentoSelecionada.getDatasPrazoList() != null &&
                        !mCondicaoPagamentoSelecionada.getDatasPrazoList().isEmpty())
                    dataPrazoPedidoList = (ArrayList<DataPrazoPedido>) mCondicaoPagamentoSelecionada.getDatasPrazoList();
                else if(getPedido() != null && getPedido().getTipoPedido() != null)
                    dataPrazoPedidoList.addAll(DatasPrazosPedidoRep.getInstance(getContext()).getByPedido(getPedido().getNumeroPedidoERP(), getPedido().getTipoPedido().getCodigo()));
            }
        }

        if (Param.getParam().isUtilizaDataPrazoAberto()) {
            DialogDatasCondicaoAberta dialogCondicaoAberta = DialogDatasCondicaoAberta.newInstance(prazoList,
                    getPedido().getCliente().getPrazoMaximo(), dataPrazoPedidoList);
            dialogCondicaoAberta.setOnResultListener(this::onSelectCondicaoPagamento);
            dialogCondicaoAberta.show(fm);
        } else {
            DialogCondicaoAberta dialogCondicaoAberta = DialogCondicaoAberta.newInstance(prazoList,
                    getPedido().getCliente().getPrazoMaximo());
            dialogCondicaoAberta.setOnResultListener(this::onSelectCondicaoPagamento);
            dialogCondicaoAberta.show(fm);
        }
    }


    /**
     * The rate dialog opens only if at least one loaded payment method has a non-zero financial
     * rate; otherwise the same error is shown as for an empty list.
     */
    public void showTaxasFormaPagto() {

        if ( mFormaPagamentoList == null || mFormaPagamentoList.isEmpty() ) {
            getView().showError(R.string.toast_descricao_taxas_financeiras, R.string.toast_sem_taxasfinanceiras);
            return;
        }

        boolean taxaPresente = false;

        for (FormaPagamento formaPagamento : mFormaPagamentoList) {
            if (formaPagamento.getTaxaFinanceira() != 0.0d) {
                taxaPresente = true;
                break;
            }
        }

        if (!taxaPresente) {
            getView().showError(R.string.toast_descricao_taxas_financeiras, R.string.toast_sem_taxasfinanceiras);
            return;
        }

        FormaPagamento formaSelecionada = mFormaPagamentoSelecionada;
        double totalPedido = getPedido().getValorPedido();

        // The last argument tells the dialog whether this is a single-store Pedido.
        DialogTaxasFormasPagto.newInstance(mFormaPagamentoList, formaSelecionada,totalPedido ,( getPedido() instanceof Pedido)).showDialog(getView().getSupportFragmentManager());

    }

    public void onAcvitvityResultCancel(int code) {
    }

    /**
     * Runs the "you did not sell" checks in turn, each only when its parameter is on and it has
     * not run yet. Each fetches a reference product set and alerts when that set is non-empty but
     * shares no code with the order, for example mix {A, B} with items {C}. The first alert
     * returns false, and because its guard is already off, the next call moves on to the following
     * check.
     */
    protected <T extends BaseItemPedido> boolean verificaItens(List<T> itens) {
        if ( itens.isEmpty() ) {
            getView().showError(R.string.alert_nenhum_item_cabecalho, R.string.toast_dict_produtos_criar_pedido);
            return false;
        }

        boolean naoVendeuMix = Param.getParam().isVoceNaoVendeuMix();
        boolean naoVendeuPromo = Param.getParam().isVoceNaoVendeuPromo();
        boolean naoVendeuLancamento = Param.getParam().isVoceNaoVendeuLcto();
        boolean naoVendeuCarrinho = Param.getParam().isVoceNaoVendeuCarrinho();
        boolean naoVendeuMixIdeal = Param.getParam().isVoceNaoVendeuMixIdeal();
        boolean naoVendeuUltimosCortados = Param.getParam().isVoceNaoVendeuUltimosCortados();

        // Null items map to an empty code so that the set can still be built.
        HashSet<String> itensPedido = new HashSet<>(Collections2.transform(itens, item -> item != null ? item.getCodigoProduto(): ""));

        if ( this.naoVendeuMix && naoVendeuMix) {
            this.naoVendeuMix = false;
            HashSet<String> mixCliente = ProdutoRep.getInstance( getContext() ).getSetMixCliente(getPedido().getEmpresa(), getPedido().getClienteCodigoFormatado());

            if (!mixCliente.isEmpty()) {
                // retainAll changes the set returned by the repository, which is then used only
                // for this emptiness test.
                mixCliente.retainAll(itensPedido);

                if (mixCliente.isEmpty()) {
                    getView().showNaoVendaAlerta(R.string.alert_mix_cliente, ProdutoCatalogoPresenter.SEARCH_TYPE.MIX_CLIENTE);
                    return false;
                }
            }
        }

        if ( this.naoVendeuPromo && naoVendeuPromo ) {
            this.naoVendeuPromo = false;
            HashSet<String> listaPromocoes = ProdutoRep.getInstance( getContext() ).getAllLegendaSet(getPedido().getEmpresa().getCodigo(), Produto.STATUS.PROMOCAO);

            if (!listaPromocoes.isEmpty()) {
                listaPromocoes.retainAll(itensPedido);

                if (listaPromocoes.isEmpty()) {
                    getView().showNaoVendaAlerta(R.string.alert_promocao, ProdutoCatalogoPresenter.SEARCH_TYPE.PROMOCOES);
                    return false;
                }
            }
        }

        if ( this.naoVendeuLancamento && naoVendeuLancamento ) {
            this.naoVendeuLancamento = false;
            HashSet<String> listaLancamentos = ProdutoRep.getInstance( getContext() ).getAllLegendaSet(getPedido().getEmpresa().getCodigo(), Produto.STATUS.LANCAMENTO);

            if (!listaLancamentos.isEmpty()) {
                listaLancamentos.retainAll(itensPedido);

                if (listaLancamentos.isEmpty()) {
                    getView().showNaoVendaAlerta(R.string.alert_lancamento, ProdutoCatalogoPresenter.SEARCH_TYPE.LANCAMENTOS);
                    return false;
                }

            }
        }

        if ( this.naoVendeuCarrinho && naoVendeuCarrinho ) {
            this.naoVendeuCarrinho = false;
            HashSet<String> carrinho = new HashSet<>();
            // The shopping cart is read from the application object, not from the order.
            for (ItemProdutoCarrinho item : GuaApp.getInstance().getCarrinho()) {
                carrinho.add(item.getProduto().getCodigo());
            }

            if (!carrinho.isEmpty()) {
                carrinho.retainAll(itensPedido);

                if (carrinho.isEmpty()) {
                    getView().showNaoVendaAlerta(R.string.dialog_carrinho, ProdutoCatalogoPresenter.SEARCH_TYPE.CARRINHO);
                    return false;
                }
            }
        }

        if (this.naoVendeuMixIdeal && naoVendeuMixIdeal) {
            this.naoVendeuMixIdeal = false;
            HashSet<String> mixIdeal;
            // A single-store order uses its customer's line of business; a multi-store order
            // collects one code per store, with "" for stores lacking one.
            if (getPedido() instanceof Pedido)
              mixIdeal = ProdutoRep.getInstance(getContext())
                    .getMixIdeal(getPedido().getEmpresa().getCodigo(),
                            getPedido().getCliente().getRamoAtividade());
            else
              mixIdeal = ProdutoRep.getInstance(getContext())
                    .getMixIdeal(getPedido().getEmpresa().getCodigo(),
                          new ArrayList<>(Collections2.transform( ((PedidoMultiloja)getPedido()).getClientes(),
                                      cliente -> cliente != null && cliente.getRamoAtividade() != null ? cliente.getRamoAtividade().getCodigo() : "")));


            if (!mixIdeal.isEmpty()) {
                mixIdeal.retainAll(itensPedido);

                if (mixIdeal.isEmpty()) {
                    getView().showNaoVendaAlerta(R.string.alert_mix_ideal, ProdutoCatalogoPresenter.SEARCH_TYPE.MIX_IDEAL);
                    return false;
                }
            }
        }

        if (this.naoVendeuUltimosCortados && naoVendeuUltimosCortados) {
            this.naoVendeuUltimosCortados = false;
            HashSet<String> cortes = ProdutoRep.getInstance(getContext())
                    .getAllCortadosSet(getPedido().getClienteCodigoFormatado(),
                            getPedido().getEmpresa(), getPedido().getTipoPedido(), getPedido().getFidelidade(), getPedido().getNumeroPedidoERP());

            if (!cortes.isEmpty()) {
                cortes.retainAll(itensPedido);

                if (cortes.isEmpty()) {
                    getView().showNaoVendaAlerta(getString(R.string.alert_cortes), ProdutoCatalogoPresenter.SEARCH_TYPE.CORTES);
                    return false;
                }
            }
        }

        return true;
    }

    public abstract void removeRascunho();

    public abstract void onCancelarPedido();

    /**
     * getView may return null when no view is attached, as isViewAttached assumes; most methods
     * here call it without checking.
     */
    public abstract BasePedido getPedido();

    protected abstract BasePedido getPedidoHolder();

    protected abstract <T extends BasePedido> void savePedidoHolder(T pedido);

    protected abstract BasePedidoView getView();

    protected abstract boolean isAlteraFidelidade(Double fidelidade);


    /**
     * The third argument is the new average term. With open terms the condition must pass
     * isCondicaoValida; otherwise, or after that, an average above the customer's maximum is
     * rejected, for example a maximum of 60 with an average of 75 shows an error quoting both
     * numbers.
     */
    protected boolean verificaNovaCondicao(CondicaoPagamento condicaoPagamentoNova, int prazoMaximo, int i) {

        if (Param.getParam().getPrazoAberto().equals("S") &&
                !isCondicaoValida(condicaoPagamentoNova)) {
            getView().showError(R.string.toast_aviso_condicoespagamento,
                    R.string.toast_condicaoescolhida_invalida);
            return false;
        } else if (i > prazoMaximo) {
            String prazoTitle = getString(R.string.alert_prazo);
            String prazoMsg = getString(R.string.toast_prazomedio_excedido,
                    prazoMaximo, i);

            getView().showError(prazoTitle, prazoMsg);
            return false;
        }
        return true;
    }

    /**
     * Only a null forma is rejected. A non-null forma is always accepted, but any condition or
     * table that does not fit it is cleared first, which onSelectFormaPagamento relies on. The
     * condition checked is mCondicaoPagamentoSelecionada.
     */
    protected boolean verificaNovaForma(FormaPagamento formaNova) {
        if (formaNova == null) {
            getView().setFormaPagamento(mFormaPagamentoSelecionada);
            return false;
        }

        if (mCondicaoPagamentoSelecionada == null) {
            return true;
        }

        CondicaoPagamentoRep condicaoPagamentoRep = CondicaoPagamentoRep.getInstance(getContext());
        List<CondicaoPagamento> condicoesNovoTipo;
        condicoesNovoTipo = condicaoPagamentoRep    .
                getCondicoesPagamentoPedido(
                        getPedido().getTipoPedido(),
                        formaNova,
                        getPedido().getCliente()
                );

        boolean condicaoValida = isCondicaoValida(condicoesNovoTipo, mCondicaoPagamentoSelecionada);
        if (!condicaoValida) {
            mCondicaoPagamentoSelecionada = null;
        }

        List<TabelaPrecos> tabelas = getTabelasPermitidas(formaNova);

        boolean tabelaPrecoValida = isTabelaPrecoValida(tabelas,
                mTabelaSelecionada);

        if (!tabelaPrecoValida) {
            mTabelaSelecionada = null;
        }
        return true;
    }


    /**
     * A false result does not block the change; onSelectFidelidade still accepts the value and
     * only skips its items check.
     */
    protected boolean verificaNovaFidelidade(Double fidelidadeNova) {
        List<Double> percentuaisPermitidos = getPercentuaisFidelidadePermitidos(getPedido());

        return percentuaisPermitidos.contains(fidelidadeNova);
    }

    protected abstract List<TabelaPrecos> getTabelasPermitidas(FormaPagamento formaPagamento);

    protected abstract List<TabelaPrecos> getTabelasPermitidas();

    /**
     * Removes each percentage the order rejects, stepping the index back after a removal so that
     * no element is skipped. Any exception, including a null company, is logged, and whatever list
     * exists at that point is returned, possibly empty.
     */
    protected List<Double> getPercentuaisFidelidadePermitidos (BasePedido pedidoSelecionado) {
        List<Double> listaFidelidades = new ArrayList<>();
        try {
            listaFidelidades = TabelaPrecoRep.getInstance( getContext() ).
                    getPercentuaisFidelidadePermitidosEmpresaTabela( pedidoSelecionado.getEmpresa().getCodigo(), mTabelaSelecionada );

            for (int i =0; i < listaFidelidades.size(); i++) {
                if (!pedidoSelecionado.percentualFidPermitido(listaFidelidades.get(i))) {
                    listaFidelidades.remove(i);
                    i--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listaFidelidades;
    }

    protected void showAutoCompletes(int... autocompletes) {
        for (int autoCompleteOption : autocompletes) {
            switch (autoCompleteOption) {
                case AUTOCOMPLETE_EMPRESA:
                    getView().OnChangeEmpresaList(mEmpresaList);
                    break;
                case AUTOCOMPLETE_REPRESENTANTE:
                    getView().OnChangeRepresentanteLis(mRepresentanteList);
                    break;

                case AUTOCOMPLETE_TIPOPEDIDO:
                    getView().OnChangeTipoPedidoList(mTipoPedidoList);
                    break;

                case AUTOCOMPLETE_FORMA:
                    getView().OnChangeFormaPagamentoList(mFormaPagamentoList);
                    break;

                case AUTOCOMPLETE_CONDICAO:
                    getView().OnChangeCondicaoPagamentoList(mCondicaoPagamentoList);
                    break;

                case AUTOCOMPLETE_TABELA:
                    getView().OnChangeTabelaPrecosList(mTabelaPrecosList);
                    break;

                case AUTOCOMPLETE_FRETE:
                    getView().OnChangeFreteList(mFreteList);
                    break;

                case AUTOCOMPLETE_ENDERECO_ENTREGA:
                    showAutoCompleteEnderecoEntrega();
                    break;

                case AUTOCOMPLETE_FIDELIDADE:
                    getView().OnChangeFidelidadeList(mFidelidadeList);
                    break;

            }
        }
    }

    /**
     * Hooks left empty here; subclasses that handle delivery addresses fill and show
     * mEderecoAdicionalList through them.
     */
    protected void carregaListasAutocompleteEnderecoEntrega() {

    }

    protected void showAutoCompleteEnderecoEntrega() {

    }

    protected abstract void listaItens();

    public abstract void salvarPedido();

    /**
     * Returns 100 when no list is loaded, prefers the customer's own non-zero percentage when it
     * is listed, and otherwise picks the value closest to the argument. For example, a list of
     * {95, 97} with argument 100 and customer value 0 gives 97.
     */
    protected double getFidelidadePermitida(double valor) {
        double fdl = 100;
        if(mFidelidadeList == null || mFidelidadeList.isEmpty()) return fdl;

        double valorBusca = getPedido() != null && getPedido().getCliente() != null ? getPedido().getCliente().getDescFidelidade() : 0d;
        if(valorBusca != 0d && mFidelidadeList.contains(valorBusca)){
            return valorBusca;
        }

        double menorDif = 100d;
        double aproxFidelidade = mFidelidadeList.get(0);

        for (Double fidelidadeArray :
                mFidelidadeList) {
            double diferencaAtual = Math.abs(valor - fidelidadeArray);
            if(diferencaAtual < menorDif) {
                menorDif = diferencaAtual;
                aproxFidelidade = fidelidadeArray;
            }
        }

        return aproxFidelidade;
    }




    /**
     * Converts a factor discount into an effective discount on top of the common maximum. For
     * example, max 10 and factor 20 in multiplier mode gives 0.8 × 1.10 = 0.88 and a result of 12;
     * in divisor mode it gives 0.8 × 1.1111, about 0.8889, and a result of about 11.11.
     */
    protected double getDescontoFator(double descMaxComum, double fatorDesc) {
        double descValorComum = ((100d - fatorDesc) / 100d) * (Param.getParam().isFatorDivisor() ? (1 + (descMaxComum / (100d - descMaxComum))) : ((descMaxComum + 100d) / 100d));
        return 100d - descValorComum * 100d;
    }

    /**
     * An identical value is ignored. A value outside the permitted list is stored without checks;
     * a permitted one is refused when the order has items, the type uses price tables and
     * isAlteraFidelidade rejects it. Either way the table list is then reloaded for the new value.
     */
    public void onSelectFidelidade(Double novoPercentual) {
        if(Objects.equals(novoPercentual, mFidelidadeSelecionada)) return;

        if (!verificaNovaFidelidade(novoPercentual)) {
            mFidelidadeSelecionada = novoPercentual;
            carregaListasAutocompletes(AUTOCOMPLETE_TABELA);
            showAutoCompletes(AUTOCOMPLETE_TABELA);
        } else {
            // Unboxing means mFidelidadeSelecionada must be non-null on this path.
            double fidelidadeAntiga = mFidelidadeSelecionada;
            if(getPedido().hasItens() && !isAlteraFidelidade(novoPercentual) && getPedido().getTipoPedido().utilizaTabelaPreco()) {
                getView().showError(R.string.toast_fidelidade_altera_titulo,
                        R.string.toast_fidelidade_altera_mensagem);
                getView().setFidelidade(fidelidadeAntiga);
                return;
            }

            mFidelidadeSelecionada = novoPercentual;

            carregaListasAutocompletes(AUTOCOMPLETE_TABELA);
            showAutoCompletes(AUTOCOMPLETE_TABELA);
            if ( mTabelaSelecionada == null ) {
                getView().listTabelaPreco();
            } else {
                getView().setTabelaPreco(mTabelaSelecionada);
            }
        }
    }

    public void setmEmpresa(Empresa empresaPermitida) {
        mEmpresa =  empresaPermitida;
        setNumeroCasasDecimais(empresaPermitida);
    }

    /**
     * With automatic decimals the requested count is ignored and two decimal places are always
     * used.
     */
    protected String toDecimal(double value, int decimals) {
        if (Param.getParam().isDecimaisAuto()) {
            return FormatUtil.formatToPlainStringWith2CasasDecimais(value);
        }

        return FormatUtil.toDecimal(value, decimals);
    }

    protected String toDecimal(double value) {
        if (Param.getParam().isDecimaisAuto()) {
            return FormatUtil.formatToPlainStringWith2CasasDecimais(value);
        }

        return FormatUtil.toDecimal(value);
    }

    /**
     * The first term is always printed, and later terms are printed only when positive, so {30, 0,
     * 60} gives "30 / 60". An empty array throws ArrayIndexOutOfBoundsException.
     */
    public String getStringCondicaoAberta(int[] prazos) {
        String result = "";
        result = result.concat(Integer.toString(prazos[0]));
        for (int i = 1; i < prazos.length; i++) {
            if(prazos[i] > 0){
                result = result.concat(" / "+prazos[i]);
            }
        }
        return result;
    }

    public void onSelectOrdenacaoItens(int posicao) {
        if ( posicao >= TipoOrdenacao.values().length || posicao < 0)
            return;

        TipoOrdenacao tipoOrdenacao = TipoOrdenacao.values()[posicao];
        if ( tipoOrdenacao != null ) {
            getView().setOrdenacaoItens(tipoOrdenacao);
        }
    }

    /**
     * Returns the value itself when it is one of the freight type codes, or "" when it is not.
     */
    protected String retornaFretePorLetra(String valor) {
        for (Frete.TipoFrete tipoFrete :
                Frete.TipoFrete.values()) {
            if (tipoFrete.getValue().equals(valor)) {
                return tipoFrete.getValue();
            }
        }
        return "";
    }

    /**
     * These setters replace the list references without copying; the view sees the change only
     * after showAutoCompletes is called.
     */
    protected void updateEmpresaList(List<Empresa> empresas) {
        this.mEmpresaList = empresas;
    }

    protected void updateRepresentanteList(List<Representante> representantes) {
        this.mRepresentanteList = representantes;
    }

    protected void updateTipoPedidoList(List<TipoPedido> tipoPedidos) {
        this.mTipoPedidoList = tipoPedidos;
    }

    protected void updateFormasPagamento(List<FormaPagamento> formas) {
        this.mFormaPagamentoList = formas;
    }

    protected void updateCondicoesPagamento(List<CondicaoPagamento> condicoes) {
        this.mCondicaoPagamentoList = condicoes;
    }

    protected void updateTransportadoras(List<Transportadora> transportadoras) {
        this.mTransportadoraList = transportadoras;
    }

    protected void updateTabelasPrecos(List<TabelaPrecos> tabelas) {
        this.mTabelaPrecosList = tabelas;
    }

    protected void updateFidelidade(List<Double> fidelidade) {
        this.mFidelidadeList = fidelidade;
    }

    protected void updateEnderecosEntrega(List<EnderecoAdicional> enderecos) {
        this.mEderecoAdicionalList = enderecos;
    }

    protected void updateFrete(List<Frete.TipoFrete> frete) {
        this.mFreteList = frete;
    }

    /**
     * Returns true when the order has items and any pending header choice differs from what the
     * order holds: method, table, loyalty percentage, factor discount beyond a rounding tolerance,
     * freight, ideal margin, bonus percentage or condition. The non-short-circuit | evaluates
     * every comparison, and mFatorDescontoSelecionado is unboxed, so it must be set.
     */
    protected boolean precisaAjusteCabecalho() {
        List<?> itens = getPedido().getItens();

        if ( itens == null || getPedido().getItens().isEmpty() )
            return false;

        boolean changeCabecalho = !( Objects.equals( mFormaPagamentoSelecionada,
                                                     getPedido().getFormaPagto() ) )
                                  | !Objects.equals( mTabelaSelecionada,
                                                     getPedido().getTabelaPreco()   )
                                  | !Objects.equals( mFidelidadeSelecionada, getPedido().getFidelidade()) |
                                  Math.abs(getPedido().getDesconto() - mFatorDescontoSelecionado) > MathUtil.Arre(.000001d,mNumeroCasasDecimais);

        // Freight differences count only when a freight type is selected; type code, percentage
        // and cubic-metre value are compared exactly.
        if(mFreteSelecionado != null && mFreteSelecionado.getTipoFrete() != null) {
            boolean freteTipoCab = !Objects.equals(mFreteSelecionado.getTipoFrete().getValue(), getPedido().getFrete());
            boolean freteValor = mFreteSelecionado.getPercentualFrete() != getPedido().getPercentualFrete();
            boolean freteValorMetroCubico = mFreteSelecionado.getValorMetroCubico() != getPedido().getVrMetroCubicoFrete();

            changeCabecalho = changeCabecalho |
                    freteTipoCab |
                    freteValor |
                    freteValorMetroCubico;
        }

        // Margin and bonus are compared after both sides are rounded to the company's decimal
        // count.
        changeCabecalho = changeCabecalho | MathUtil.Arre(mMargemIdealSelecionada,mNumeroCasasDecimais) != MathUtil.Arre(getPedido().getValorMargemIdealCab(),mNumeroCasasDecimais)
                | MathUtil.Arre(mPercBonificacaoSelecionada,mNumeroCasasDecimais) != MathUtil.Arre(getPedido().getPercentualBonificacao(),mNumeroCasasDecimais);


        // In open-term mode a condition must be selected; when it equals the order's condition and
        // both term lists have the same length, the terms are compared position by position, so
        // {30, 60} against {30, 90} counts as a change.
        if ( Param.getParam().isPrazoAberto() ) {
            int prazosSelecionados[] = mCondicaoPagamentoSelecionada.getPrazoList();
            ArrayList<Integer> prazosPedido = getPedido().getListaPrazoAberto();

            boolean changePrazos = !Objects.equals(mCondicaoPagamentoSelecionada, getPedido().getCondicaoPagto());
            if (!changePrazos && prazosSelecionados != null && prazosPedido != null
                    && prazosSelecionados.length == prazosPedido.size()) {
                for (int i = 0; i < prazosPedido.size(); i++) {
                    if (prazosPedido.get(i) != prazosSelecionados[i]) {
                        changeCabecalho = true;
                        break;
                    }
                }
            }
        }

        if (!Objects.equals(mCondicaoPagamentoSelecionada, getPedido().getCondicaoPagto())) {
            changeCabecalho = true;
        }

        return changeCabecalho;
    }

    protected String getStringCondicaoAberta(ArrayList<Integer> prazos) {
        return getStringCondicaoAberta(Ints.toArray(prazos));
    }

    /**
     * Stamps each date entry in place with the order number and order-type code and returns the
     * same list; it needs an order type to be set whenever the list is non-null.
     */
    private List<DataPrazoPedido> updateDatasPrazos(List<DataPrazoPedido> list) {
        if ( list != null ) {
            for (DataPrazoPedido dataPrazoPedido : list) {
                dataPrazoPedido.setNumeroPedido(getPedido().getNumeroPedidoERP());
                dataPrazoPedido.setCodTipoPedido(getPedido().getTipoPedido().getCodigo());
            }
        }
        return list;
    }
}
