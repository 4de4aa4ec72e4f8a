/*
 * Persists order headers in SQLite and reads them back for screens, lists, reports and dashboards,
 * as a process-wide singleton built on Repository. Saving goes through insertOrUpdate, which
 * inside one transaction first clears the stored order and its dependent rows through
 * removeRelacionados, then writes the header from bindValues followed by items, observations,
 * promotions, term dates and delivery address. Reading runs raw SQL through query, which turns
 * each row into a Pedido with bind (header columns from bindCabecalho plus lookups in other
 * repositories) and optionally loads items. Lists, sums and counts share the where builder, the
 * NAO_ENVIADOS condition and the small sum, count and exists helpers, each closing its cursor in
 * finally.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.EnderecoEntregaPedido;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.pedido.DataPrazoPedido;
import br.com.midatec.afv.pedido.filtro.Filtro;
import br.com.midatec.afv.pedido.model.relatorio.PedidoPdfMinhasOrdens;
import br.com.midatec.db.Repository;
import br.com.midatec.sinc.model.PedidoInvalido;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Order headers (GUA_HISTPEDCAB). Saving or deleting an order also writes or removes its items
 * (ItemPedidoRep), observations, promotions, open-term dates and delivery address, in one
 * transaction. Orders are keyed by company, order number (HPC_NUMPEDIDOEMP) and order type.
 * Flags are 'S'/'N'; dates are stored as yyyy-MM-dd text so that SQLite's date() reads them.
 */
public class PedidoRep extends Repository<Pedido> {

    /**
     * Header table; the items live in GUA_HISTPEDITENS and are joined on company, order number and
     * order type in validaPedidos and in the Excel export.
     */
    public static final String TABLE = "GUA_HISTPEDCAB";

    /**
     * Together with KEY_NUMPEDIDOEMP and KEY_CODIGOTIPOPEDIDO this forms the order key used by
     * WHERE_CHAVE and chave; the same number may exist under another company or type.
     */
    public static final String KEY_EMPRESA = "HPC_EMPRESA";
    public static final String KEY_NUMPEDIDOEMP = "HPC_NUMPEDIDOEMP";
    public static final String KEY_CODIGOCLIENTE = "HPC_CODIGOCLIENTE";
    /**
     * Status text; bindValues writes NAO ENVIADO when the order has none, and the web budget and
     * proposal queries match it against the Pedido status constants.
     */
    public static final String KEY_STATUSPEDIDO = "HPC_STATUSPEDIDO";
    public static final String KEY_VALORPEDIDO = "HPC_VALORPEDIDO";
    public static final String KEY_VALORFATURADO = "HPC_VALORFATURADO";
    /**
     * Typing date, passed through date() and strftime() in the queries, so ordering, periods and
     * month filters depend on it holding a form SQLite's date functions accept.
     */
    public static final String KEY_DTPEDIDO = "HPC_DTPEDIDO";
    public static final String KEY_DTPREVISTAENTREGA = "HPC_DTPREVISTAENTREGA";
    public static final String KEY_ORIGEMPEDIDO = "HPC_ORIGEMPEDIDO";
    /**
     * Kept alongside the ERP number; duplicaPedido gives both the same new value.
     */
    public static final String KEY_NUMPEDIDOSFA = "HPC_NUMPEDIDOSFA";
    public static final String KEY_FORMAPAGAMENTO = "HPC_FORMAPAGAMENTO";
    public static final String KEY_PLANOPAGAMENTO = "HPC_PLANOPAGAMENTO";
    public static final String KEY_DESCRICAOFRETE = "HPC_DESCRICAOFRETE";
    public static final String KEY_ORDEMCOMPRA = "HPC_ORDEMCOMPRA";
    public static final String KEY_OBSERVACAOFAT = "HPC_OBSERVACAOFAT";
    public static final String KEY_CODCONDPGTO = "HPC_CODCONDPGTO";
    public static final String KEY_NOTASFISCAIS = "HPC_NOTASFISCAIS";
    public static final String KEY_DTAFATURAMENTO = "HPC_DTAFATURAMENTO";
    public static final String KEY_FIDELIDADE = "HPC_FIDELIDADE";
    /**
     * Written as 'N' when the order leaves it unset and switched to 'S' by updateSetReenvio.
     */
    public static final String KEY_RECUPERAR = "HPC_RECUPERAR";
    public static final String KEY_REPRESENTANTE = "HPC_REPRESENTANTE";
    public static final String KEY_CODIGOTIPOPEDIDO = "HPC_CODIGOTIPOPEDIDO";
    /**
     * 'N' until the order is sent; the not-sent lists, NAO_ENVIADOS and the budget sums all filter
     * on it.
     */
    public static final String KEY_ENVIADO = "HPC_ENVIADO";
    public static final String KEY_VALORBRUTO = "HPC_VALORBRUTO";
    public static final String KEY_VALORST = "HPC_VALORST";
    public static final String KEY_VALORIPI = "HPC_VALORIPI";
    public static final String KEY_VALORDESCONTO = "HPC_VALORDESCONTO";
    public static final String KEY_TRANSPORTADORA = "HPC_TRANSPORTADORA";
    public static final String KEY_TABELAPRECO = "HPC_TABELAPRECO";
    public static final String KEY_QTDEVOLUMES = "HPC_QTDEVOLUMES";
    public static final String KEY_VALORBASECOMISSAO = "HPC_VALORBASECOMISSAO";
    public static final String KEY_PERCENTUALCOMISSAO = "HPC_PERCENTUALCOMISSAO";
    public static final String KEY_VALORCOMISSAO = "HPC_VALORCOMISSAO";
    /**
     * 'S' for budgets; most sale queries require 'N' here, so budgets do not count as sales there.
     */
    public static final String KEY_ORCAMENTO = "HPC_ORCAMENTO";
    /**
     * bindValues always writes 'S' or 'N' here through flag, so the != 'S' tests across the
     * queries keep every order written by this class that is not cancelled.
     */
    public static final String KEY_CANCELADO = "HPC_CANCELADO";
    public static final String KEY_DTCANCELAMENTO = "HPC_DTCANCELAMENTO";
    public static final String KEY_MOTIVO = "HPC_MOTIVO";
    public static final String KEY_CHAVENFELETRONICA = "HPC_CHAVENFELETRONICA";
    public static final String KEY_CNPJCLIENTE = "HPC_CNPJCLIENTE";
    public static final String KEY_IECLIENTE = "HPC_IECLIENTE";
    public static final String KEY_PERCDESCONTO = "HPC_PERCDESCONTO";
    public static final String KEY_DESCONTOFAIXAVALOR = "HPC_DESCONTOFAIXAVALOR";
    public static final String KEY_DESCONTOFORMAPGTO = "HPC_DESCONTOFORMAPGTO";
    public static final String KEY_DESCONTOCONDPGTO = "HPC_DESCONTOCONDPGTO";
    public static final String KEY_DESCONTOFIDELIDADE = "HPC_DESCONTOFIDELIDADE";
    public static final String KEY_DESCONTOACUMULADO = "HPC_DESCONTOACUMULADO";
    public static final String KEY_VERBAUTILIZADA = "HPC_VERBAUTILIZADA";
    public static final String KEY_VERBAGERADA = "HPC_VERBAGERADA";
    /**
     * bindCabecalho reads a NULL here as -1, and countPedidosPrepostos counts only positive codes.
     */
    public static final String KEY_PREPOSTO = "HPC_PREPOSTO";
    public static final String KEY_CODENDENTREGA = "HPC_CODENDENTREGA";
    public static final String KEY_PEDIDOBONIFPROMOCAO = "HPC_PEDIDOBONIFPROMOCAO";
    public static final String KEY_CODCONDPGTODIF = "HPC_CODCONDPGTODIF";
    public static final String KEY_DIASCONDPGTODIF = "HPC_DIASCONDPGTODIF";
    public static final String KEY_PERCVBCONDPGTODIF = "HPC_PERCVBCONDPGTODIF";
    /**
     * Column prefix: the twelve term columns are HPC_PRZ1 through HPC_PRZ12, named by appending
     * the index in bindValues and bindCabecalho.
     */
    public static final String KEY_PRZ = "HPC_PRZ";
    public static final String KEY_LATITUDE = "HPC_LATITUDE";
    public static final String KEY_LONGITUDE = "HPC_LONGITUDE";
    public static final String KEY_ENDERECOVENDA = "HPC_ENDERECOVENDA";
    /**
     * Written as 'N' when unset; duplicaPedido also resets it to 'N' on the copy.
     */
    public static final String KEY_VEIODOERP = "HPC_VEIODOERP";
    public static final String KEY_FRETEVALOR = "HPC_FRETEVALOR";
    public static final String KEY_RETORNO = "HPC_RETORNO";
    public static final String KEY_TRTC = "HPC_TRTC";
    public static final String KEY_PERCBONIF = "HPC_PERCBONIF";
    /**
     * On a sale order, the number of the bonus order it points at;
     * getValorBonificacaoPermitida(String) sums the sale orders carrying a given number here.
     */
    public static final String KEY_PEDIDOBONIF = "HPC_PEDIDOBONIF";
    public static final String KEY_TIPOCOMISSAO = "HPC_TIPOCOMISSAO";
    public static final String KEY_PERCENTUALFRETE = "HPC_PERCENTUALFRETE";
    public static final String KEY_TIPOCALCULOFRETE = "HPC_TIPOCALCULOFRETE";
    public static final String KEY_SOMAFRETE = "HPC_SOMAFRETE";
    public static final String KEY_NOMECOMPRADOR = "HPC_NOMECOMPRADOR";
    public static final String KEY_VOLUME = "HPC_VOLUME";
    public static final String KEY_NUMEROPEDIDOORIGEM = "HPC_NUMEROPEDIDOORIGEM";
    public static final String KEY_STATUSORCAMENTO = "HPC_STATUSORCAMENTO";
    /**
     * Office-send flag, separate from KEY_ENVIADO; 'N' when unset, and updateAllComoEnviadoRepmais
     * sets it to 'S' on every row.
     */
    public static final String KEY_ENVIADO_REPMAIS = "HPC_ENVIADO_REPMAIS";
    public static final String KEY_ORDEMPROGRAMADA = "HPC_ORDEMPROGRAMADA";
    public static final String KEY_DATABASEFAT = "HPC_DATABASEFAT";
    public static final String KEY_PERMITEENTREGAPARCIAL = "HPC_PERMITEENTREGAPARCIAL";
    public static final String KEY_OBSERVACAOINTERNA = "HPC_OBSERVACAOINTERNA";
    public static final String KEY_VERBABONIFICADA = "HPC_VERBABONIFICADA";
    public static final String KEY_VALORTAXAFIN = "HPC_VALORTAXAFIN";
    public static final String KEY_PERCDESCFINANCEIRO = "HPC_PERCDESCFINANCEIRO";
    public static final String KEY_VALORDESCFINANCEIRO = "HPC_VALORDESCFINANCEIRO";
    public static final String KEY_VRMETROCUBICOFRETE = "HPC_VRMETROCUBICOFRETE";
    /**
     * On a bonus order, the sale order number it refers to; getBonificacao and isBonificacao
     * search on it.
     */
    public static final String KEY_PEDIDOORIGEMBONIFICACAO = "HPC_PEDIDOORIGEMBONIFICACAO";
    /**
     * Groups the orders of one network order; getPedidoRedeAll and deletePedidoRedeAll select by
     * it together with the company.
     */
    public static final String KEY_NUMPEDIDOREDE = "HPC_NUMPEDIDOREDE";
    public static final String KEY_PERCVERBAAVULSA = "HPC_PERCVERBAAVULSA";
    public static final String KEY_VALORMARGEMIDEALCAB = "HPC_VALORMARGEMIDEALCAB";
    public static final String KEY_MARGEMCONTRIBUICAO = "HPC_MARGEMCONTRIBUICAO";
    public static final String KEY_PESOTOTALBRUTO = "HPC_PESOTOTALBRUTO";
    public static final String KEY_PESOTOTALLIQUIDO = "HPC_PESOTOTALLIQUIDO";
    /**
     * Holds the order's fiscal discount value, written from getValorDescontoFiscal and read back
     * into setValorDescontoFiscal.
     */
    public static final String KEY_VRDESCONTOSUFRAMA = "HPC_VRDESCONTOSUFRAMA";
    public static final String KEY_VALORFCP = "HPC_VALORFCP";
    public static final String KEY_OP_TRIANG_CLIENTES_ID = "HPC_OP_TRIANG_CLIENTES_ID";
    public static final String KEY_TIPOBASECALCULOFRETE = "HPC_TIPOBASECALCULOFRETE";
    public static final String KEY_PRAZOMEDIO = "HPC_PRAZOMEDIO";
    /**
     * Stores the order's item quantity (getQuantidadeItens), not the volume count kept in
     * KEY_QTDEVOLUMES.
     */
    public static final String KEY_QTDETOTALVOLUMES = "HPC_QTDETOTALVOLUMES";
    public static final String KEY_PAGADORFRETE = "HPC_PAGADORFRETE";
    public static final String KEY_PROPOSTA = "HPC_PROPOSTA";
    public static final String KEY_STATUSPROPOSTA = "HPC_STATUSPROPOSTA";
    public static final String KEY_VALORTOTALMINPRODUTOS = "HPC_VALORTOTALMINPRODUTOS";

    /** getByParam/getValorByParam/getPedidosForPdf: which orders the list shows. */
    public static final int TIPO_NAO_ENVIADOS = 1;
    /**
     * appendTipo adds the matching condition for each of these; TIPO_TODOS falls through to no
     * condition at all.
     */
    public static final int TIPO_ENVIADOS = 2;
    public static final int TIPO_TODOS = 3;
    /**
     * Budgets appear under this type or TIPO_TODOS; TIPO_NAO_ENVIADOS excludes them, while
     * TIPO_ENVIADOS does not test the budget flag.
     */
    public static final int TIPO_ORCAMENTOS = 4;

    /** getItensListaPedido: how many of the client's last sale orders the suggested list comes from. */
    public static final int LISTA_ULTIMO_PEDIDO = 1;
    /**
     * The value is itself the number of orders: getItensListaPedido binds it as the LIMIT of its
     * inner query, so 2 means the two latest sale orders.
     */
    public static final int LISTA_DOIS_ULTIMOS_PEDIDOS = 2;
    public static final int LISTA_TRES_ULTIMOS_PEDIDOS = 3;

    /**
     * Placeholders come in the order company, number, type; every user (chave, getPedido,
     * getPedidoExportacaoExcel) must fill its argument array in that order.
     */
    private static final String WHERE_CHAVE = KEY_EMPRESA + " = ? AND " + KEY_NUMPEDIDOEMP + " = ? AND "
            + KEY_CODIGOTIPOPEDIDO + " = ?";

    /** Orders of sale types that are neither cancelled nor budgets. */
    private static final String JOIN_TIPO = " LEFT JOIN GUA_TIPOPEDIDO ON (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO) ";

    /**
     * One shared instance per process; both getInstance overloads are synchronized, so concurrent
     * first calls cannot create two.
     */
    private static PedidoRep sInstance;
    /**
     * Not final: the no-argument getInstance may leave it null, and a later getInstance(Context)
     * fills it in. getContext hands it to every other repository this class calls.
     */
    Context mContext;

    /**
     * Private, so instances come only from the getInstance methods.
     */
    private PedidoRep(Context context) {
        mContext = context;
    }

    /**
     * The first call must pass a non-null context, since it is dereferenced to take the
     * application context; only that application context is stored.
     */
    public static synchronized PedidoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PedidoRep(context.getApplicationContext());
        } else if (sInstance.mContext == null && context != null) {
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    /**
     * The context is injected by Dagger (GuaApp injects this instance when the app starts).
     */
    public static synchronized PedidoRep getInstance() {
        // Creates the instance without a context when none exists; until one is set, getContext
        // returns null and every lookup through other repositories receives null.
        if (sInstance == null) {
            sInstance = new PedidoRep(null);
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        // Used by Repository and by every lookup in bind, carregaItens and the save and delete
        // paths.
        return mContext;
    }

    /**
     * Value columns of one order, for the totals of a list (commission average, sum of orders).
     */
    public static class ValorPedidoWrap {
        public Double valorComissao;
        public Double valorBaseComissao;
        public Double valorPedido;

        /**
         * getValorByParam passes the three columns in select order: commission, commission base,
         * order value.
         */
        public ValorPedidoWrap(Double valorComissao, Double valorBaseComissao, Double valorPedido) {
            this.valorComissao = valorComissao;
            this.valorBaseComissao = valorBaseComissao;
            this.valorPedido = valorPedido;
        }
    }

    /**
     * Maps a boolean to the 'S'/'N' flags the queries compare against; SIM and NAO are inherited
     * constants.
     */
    private static String flag(boolean value) {
        return value ? SIM : NAO;
    }

    /**
     * Builds the full column set for one header row; insertOrUpdate writes it with
     * CONFLICT_REPLACE after deleting the old row, so any column left out here would fall back to
     * its default on every save. Related objects are stored by their codes, and a null related
     * object gives a NULL column rather than an exception.
     */
    private ContentValues bindValues(Pedido pedido) {
        ContentValues values = new ContentValues();
        // Related objects are written as their codes; a missing company leaves the first key
        // column NULL.
        values.put(KEY_EMPRESA, pedido.getEmpresa() != null ? pedido.getEmpresa().getCodigo() : null);
        values.put(KEY_NUMPEDIDOEMP, pedido.getNumeroPedidoERP());
        values.put(KEY_NUMPEDIDOSFA, pedido.getNumeroPedidoPocket());
        Cliente cliente = pedido.getCliente();
        values.put(KEY_CODIGOCLIENTE, cliente != null ? cliente.getCodigoCliente() : null);
        values.put(KEY_CNPJCLIENTE, cliente != null ? cliente.getCgccpf() : null);
        values.put(KEY_IECLIENTE, cliente != null ? cliente.getInscricaoestadual() : null);
        // A new order (typed, multistore or a duplicate) carries no status: it is NAO ENVIADO until the send marks it ENVIADO.
        values.put(KEY_STATUSPEDIDO, pedido.getStatus() != null ? pedido.getStatus() : "NAO ENVIADO");
        values.put(KEY_VALORPEDIDO, pedido.getValorPedido());
        values.put(KEY_VALORFATURADO, pedido.getValorFaturado());
        values.put(KEY_DTPEDIDO, pedido.getDataDigitacao());
        values.put(KEY_DTPREVISTAENTREGA, pedido.getDataPrevistaEntrega());
        values.put(KEY_ORIGEMPEDIDO, pedido.getOrigem());
        values.put(KEY_FORMAPAGAMENTO, pedido.getFormaPagto() != null ? pedido.getFormaPagto().getCodigo() : null);
        values.put(KEY_CODCONDPGTO, pedido.getCondicaoPagto() != null ? pedido.getCondicaoPagto().getCodigo() : null);
        values.put(KEY_PLANOPAGAMENTO, pedido.getCondicaoPagto() != null ? pedido.getCondicaoPagto().getDescricao() : null);
        // The average term is stored only with a payment condition; without one the column gets 0
        // even if the order holds a value.
        values.put(KEY_PRAZOMEDIO, pedido.getCondicaoPagto() != null ? pedido.getPrazoMedio() : 0);
        values.put(KEY_DESCRICAOFRETE, pedido.getFrete());
        values.put(KEY_ORDEMCOMPRA, pedido.getNumeroPedidoCliente());
        values.put(KEY_OBSERVACAOFAT, pedido.getObservacao());
        values.put(KEY_NOTASFISCAIS, pedido.getNotasFiscais());
        values.put(KEY_DTAFATURAMENTO, pedido.getDtaFaturamento());
        values.put(KEY_FIDELIDADE, pedido.getFidelidade());
        // These flag columns default to 'N' when the order leaves them unset, so the = 'N' tests
        // in the queries see new orders.
        values.put(KEY_RECUPERAR, pedido.getPermiteRecuperar() != null ? pedido.getPermiteRecuperar() : NAO);
        values.put(KEY_REPRESENTANTE, pedido.getRepresentante());
        values.put(KEY_CODIGOTIPOPEDIDO, pedido.getTipoPedido() != null ? pedido.getTipoPedido().getCodigo() : null);
        values.put(KEY_ENVIADO, pedido.getEnviado() != null ? pedido.getEnviado() : NAO);
        values.put(KEY_VALORBRUTO, pedido.getValorBruto());
        values.put(KEY_VALORST, pedido.getValorST());
        values.put(KEY_VALORIPI, pedido.getValorIPI());
        values.put(KEY_VALORDESCONTO, pedido.getValorDesconto());
        values.put(KEY_TRANSPORTADORA, pedido.getTransportadora() != null ? pedido.getTransportadora().getCodigo() : null);
        values.put(KEY_TABELAPRECO, pedido.getTabelaPreco() != null ? pedido.getTabelaPreco().getCodigo() : null);
        values.put(KEY_QTDEVOLUMES, pedido.getQuantidadeVolumes());
        values.put(KEY_QTDETOTALVOLUMES, pedido.getQuantidadeItens());
        values.put(KEY_VALORBASECOMISSAO, pedido.getValorBaseComissao());
        values.put(KEY_PERCENTUALCOMISSAO, pedido.getPercentualComissao());
        values.put(KEY_VALORCOMISSAO, pedido.getValorComissao());
        // Budget and cancelled flags always go through flag; bindCabecalho turns KEY_CANCELADO
        // back into a boolean by comparing with SIM.
        values.put(KEY_ORCAMENTO, flag(pedido.isOrcamento()));
        values.put(KEY_CANCELADO, flag(pedido.getCancelado()));
        values.put(KEY_DTCANCELAMENTO, pedido.getDataCancelamento());
        values.put(KEY_MOTIVO, pedido.getMotivo());
        values.put(KEY_CHAVENFELETRONICA, pedido.getChaveNFEletronica());
        values.put(KEY_PERCDESCONTO, pedido.getDesconto());
        values.put(KEY_DESCONTOFAIXAVALOR, pedido.getDescontoFaixaValor());
        values.put(KEY_DESCONTOFORMAPGTO, pedido.getDescontoFormaPgto());
        values.put(KEY_DESCONTOCONDPGTO, pedido.getDescontoCondPgto());
        values.put(KEY_DESCONTOFIDELIDADE, pedido.getDescontoFidelidade());
        values.put(KEY_DESCONTOACUMULADO, pedido.getDescontoAcumulado());
        values.put(KEY_VERBAUTILIZADA, pedido.getVerbaUtilizada());
        values.put(KEY_VERBAGERADA, pedido.getVerbaGerada());
        values.put(KEY_PREPOSTO, pedido.getPreposto());
        values.put(KEY_CODENDENTREGA, pedido.getCodigoEnderecoEntrega());
        values.put(KEY_PEDIDOBONIFPROMOCAO, pedido.getNumerosPedidosBonificados());
        values.put(KEY_CODCONDPGTODIF, pedido.getSenhaCondPgtoDif());
        values.put(KEY_DIASCONDPGTODIF, pedido.getDiasCondPgtoDif());
        values.put(KEY_PERCVBCONDPGTODIF, pedido.getPercVbCondPgtoDif());
        // Array order matters: position i is written to the term column numbered i + 1.
        int[] prazos = {pedido.getPrz1(), pedido.getPrz2(), pedido.getPrz3(), pedido.getPrz4(),
                pedido.getPrz5(), pedido.getPrz6(), pedido.getPrz7(), pedido.getPrz8(),
                pedido.getPrz9(), pedido.getPrz10(), pedido.getPrz11(), pedido.getPrz12()};
        for (int i = 0; i < prazos.length; i++) {
            // Prefix plus i + 1 as text: i = 0 yields HPC_PRZ1, i = 11 yields HPC_PRZ12.
            values.put(KEY_PRZ + (i + 1), prazos[i]);
        }
        values.put(KEY_LATITUDE, pedido.getLatitude());
        values.put(KEY_LONGITUDE, pedido.getLongitude());
        values.put(KEY_ENDERECOVENDA, pedido.getEnderecoVenda());
        values.put(KEY_VEIODOERP, pedido.getVeioDoErp() != null ? pedido.getVeioDoErp() : NAO);
        values.put(KEY_FRETEVALOR, pedido.getFreteValor());
        values.put(KEY_RETORNO, pedido.getTotalRetornoPago());
        values.put(KEY_TRTC, pedido.getTotalRetornoCobrado());
        values.put(KEY_PERCBONIF, pedido.getPercentualBonificacao());
        values.put(KEY_PEDIDOBONIF, pedido.getPedidoBonificado());
        values.put(KEY_TIPOCOMISSAO, pedido.getTipoComissao());
        values.put(KEY_PERCENTUALFRETE, pedido.getPercentualFrete());
        values.put(KEY_TIPOCALCULOFRETE, pedido.getTipoCalculoFrete());
        values.put(KEY_SOMAFRETE, flag(pedido.isSomaFrete()));
        values.put(KEY_PAGADORFRETE, pedido.getPagadorFrete());
        values.put(KEY_NOMECOMPRADOR, pedido.getNomeComprador());
        values.put(KEY_VOLUME, pedido.getMetrosCubicos());
        values.put(KEY_NUMEROPEDIDOORIGEM, pedido.getNumeroPedidoOrigem());
        values.put(KEY_STATUSORCAMENTO, pedido.getStatusOrcamento());
        values.put(KEY_ENVIADO_REPMAIS, pedido.getEnviadoRepmais() != null ? pedido.getEnviadoRepmais() : NAO);
        values.put(KEY_ORDEMPROGRAMADA, pedido.getOrdemProgramada());
        values.put(KEY_DATABASEFAT, pedido.getDataBaseFat());
        values.put(KEY_PERMITEENTREGAPARCIAL, pedido.getPermiteEntregaParcial());
        values.put(KEY_OBSERVACAOINTERNA, pedido.getObservacaoInterna());
        values.put(KEY_VERBABONIFICADA, pedido.getVerbaBonificada());
        values.put(KEY_VALORTAXAFIN, pedido.getValorTaxaFinanceira());
        values.put(KEY_PERCDESCFINANCEIRO, pedido.getPercDescontoFinanceiro());
        values.put(KEY_VALORDESCFINANCEIRO, pedido.getValorDescontoFinanceiro());
        values.put(KEY_VRMETROCUBICOFRETE, pedido.getVrMetroCubicoFrete());
        values.put(KEY_PEDIDOORIGEMBONIFICACAO, pedido.getPedidoOrigemBonificacao());
        values.put(KEY_NUMPEDIDOREDE, pedido.getNumeroPedidoRede());
        values.put(KEY_PERCVERBAAVULSA, pedido.getPercVerbaAvulsa());
        values.put(KEY_VALORMARGEMIDEALCAB, pedido.getValorMargemIdealCab());
        values.put(KEY_MARGEMCONTRIBUICAO, pedido.getMargemContribuicao());
        values.put(KEY_PESOTOTALBRUTO, pedido.getPesoTotalBruto());
        values.put(KEY_PESOTOTALLIQUIDO, pedido.getPesoTotalLiquido());
        values.put(KEY_VRDESCONTOSUFRAMA, pedido.getValorDescontoFiscal());
        values.put(KEY_VALORFCP, pedido.getValorFCP());
        values.put(KEY_OP_TRIANG_CLIENTES_ID, pedido.getOpTriangClientesId());
        values.put(KEY_TIPOBASECALCULOFRETE, pedido.getTipoBaseFrete());
        values.put(KEY_PROPOSTA, pedido.getProposta());
        values.put(KEY_STATUSPROPOSTA, pedido.getStatusProposta());
        values.put(KEY_VALORTOTALMINPRODUTOS, pedido.getValorTotalMinProdutos());
        return values;
    }

    /**
     * Header columns only; the related objects are looked up by their codes in bind.
     */
    private Pedido bindCabecalho(Cursor c) {
        // Columns are read by name through Repository's getters, so the cursor may carry extra
        // joined columns, as in the list queries, without changing the mapping.
        Pedido pedido = new Pedido();
        pedido.setNumeroPedidoERP(getString(c, KEY_NUMPEDIDOEMP));
        pedido.setNumeroPedidoPocket(getString(c, KEY_NUMPEDIDOSFA));
        pedido.setStatus(getString(c, KEY_STATUSPEDIDO));
        pedido.setValorPedido(getDouble(c, KEY_VALORPEDIDO));
        pedido.setValorFaturado(getDouble(c, KEY_VALORFATURADO));
        pedido.setDataDigitacao(getString(c, KEY_DTPEDIDO));
        pedido.setDataPrevistaEntrega(getString(c, KEY_DTPREVISTAENTREGA));
        pedido.setOrigem(getString(c, KEY_ORIGEMPEDIDO));
        pedido.setFrete(getString(c, KEY_DESCRICAOFRETE));
        pedido.setNumeroPedidoCliente(getString(c, KEY_ORDEMCOMPRA));
        pedido.setObservacao(getString(c, KEY_OBSERVACAOFAT));
        pedido.setNotasFiscais(getString(c, KEY_NOTASFISCAIS));
        pedido.setDtaFaturamento(getString(c, KEY_DTAFATURAMENTO));
        // A NULL loyalty value is read as 100 rather than 0.
        pedido.setFidelidade(getDouble(c, KEY_FIDELIDADE, 100d));
        pedido.setPermiteRecuperar(getString(c, KEY_RECUPERAR));
        pedido.setRepresentante(getString(c, KEY_REPRESENTANTE));
        pedido.setEnviado(getString(c, KEY_ENVIADO));
        pedido.setValorBruto(getDouble(c, KEY_VALORBRUTO));
        pedido.setValorST(getDouble(c, KEY_VALORST));
        pedido.setValorIPI(getDouble(c, KEY_VALORIPI));
        pedido.setValorDesconto(getDouble(c, KEY_VALORDESCONTO));
        pedido.setQuantidadeVolumes(getDouble(c, KEY_QTDEVOLUMES));
        pedido.setQuantidadeItens(getDouble(c, KEY_QTDETOTALVOLUMES));
        pedido.setValorBaseComissao(getDouble(c, KEY_VALORBASECOMISSAO));
        pedido.setPercentualComissao(getDouble(c, KEY_PERCENTUALCOMISSAO));
        pedido.setValorComissao(getDouble(c, KEY_VALORCOMISSAO));
        // This flag and the two read with NAO defaults below come back as 'N' when the column is
        // NULL, so such rows read as regular orders.
        pedido.setOrcamento(getString(c, KEY_ORCAMENTO, NAO));
        // Only an exact 'S' means cancelled; NULL or any other text reads as false.
        pedido.setCancelado(SIM.equals(getString(c, KEY_CANCELADO)));
        pedido.setDataCancelamento(getString(c, KEY_DTCANCELAMENTO));
        pedido.setMotivo(getString(c, KEY_MOTIVO));
        pedido.setChaveNFEletronica(getString(c, KEY_CHAVENFELETRONICA));
        pedido.setDesconto(getDouble(c, KEY_PERCDESCONTO));
        pedido.setDescontoFaixaValor(getDouble(c, KEY_DESCONTOFAIXAVALOR));
        pedido.setDescontoFormaPgto(getDouble(c, KEY_DESCONTOFORMAPGTO));
        pedido.setDescontoCondPgto(getDouble(c, KEY_DESCONTOCONDPGTO));
        pedido.setDescontoFidelidade(getDouble(c, KEY_DESCONTOFIDELIDADE));
        pedido.setDescontoAcumulado(getDouble(c, KEY_DESCONTOACUMULADO));
        pedido.setVerbaUtilizada(getDouble(c, KEY_VERBAUTILIZADA));
        pedido.setVerbaGerada(getDouble(c, KEY_VERBAGERADA));
        // A NULL preposto becomes -1 and a NULL delivery address code 0; the term, freight type
        // and freight payer columns below also read NULL as 0.
        pedido.setPreposto(getInt(c, KEY_PREPOSTO, -1));
        pedido.setCodigoEnderecoEntrega(getInt(c, KEY_CODENDENTREGA, 0));
        pedido.setNumerosPedidosBonificados(getString(c, KEY_PEDIDOBONIFPROMOCAO));
        pedido.setSenhaCondPgtoDif(getString(c, KEY_CODCONDPGTODIF));
        pedido.setDiasCondPgtoDif(getInt(c, KEY_DIASCONDPGTODIF, 0));
        pedido.setPercVbCondPgtoDif(getDouble(c, KEY_PERCVBCONDPGTODIF));
        pedido.setPrz1(getInt(c, KEY_PRZ + 1, 0));
        pedido.setPrz2(getInt(c, KEY_PRZ + 2, 0));
        pedido.setPrz3(getInt(c, KEY_PRZ + 3, 0));
        pedido.setPrz4(getInt(c, KEY_PRZ + 4, 0));
        pedido.setPrz5(getInt(c, KEY_PRZ + 5, 0));
        pedido.setPrz6(getInt(c, KEY_PRZ + 6, 0));
        pedido.setPrz7(getInt(c, KEY_PRZ + 7, 0));
        pedido.setPrz8(getInt(c, KEY_PRZ + 8, 0));
        pedido.setPrz9(getInt(c, KEY_PRZ + 9, 0));
        pedido.setPrz10(getInt(c, KEY_PRZ + 10, 0));
        pedido.setPrz11(getInt(c, KEY_PRZ + 11, 0));
        pedido.setPrz12(getInt(c, KEY_PRZ + 12, 0));
        pedido.setLatitude(getDouble(c, KEY_LATITUDE));
        pedido.setLongitude(getDouble(c, KEY_LONGITUDE));
        pedido.setEnderecoVenda(getString(c, KEY_ENDERECOVENDA));
        pedido.setVeioDoErp(getString(c, KEY_VEIODOERP));
        pedido.setFreteValor(getDouble(c, KEY_FRETEVALOR));
        pedido.setTotalRetornoPago(getDouble(c, KEY_RETORNO));
        pedido.setTotalRetornoCobrado(getDouble(c, KEY_TRTC));
        pedido.setPercentualBonificacao(getDouble(c, KEY_PERCBONIF));
        pedido.setPedidoBonificado(getString(c, KEY_PEDIDOBONIF));
        pedido.setTipoComissao(getString(c, KEY_TIPOCOMISSAO));
        pedido.setPercentualFrete(getDouble(c, KEY_PERCENTUALFRETE));
        pedido.setTipoCalculoFrete(getInt(c, KEY_TIPOCALCULOFRETE, 0));
        pedido.setSomaFrete(SIM.equals(getString(c, KEY_SOMAFRETE)));
        pedido.setPagadorFrete(getInt(c, KEY_PAGADORFRETE, 0));
        pedido.setNomeComprador(getString(c, KEY_NOMECOMPRADOR));
        pedido.setMetrosCubicos(getDouble(c, KEY_VOLUME));
        pedido.setNumeroPedidoOrigem(getString(c, KEY_NUMEROPEDIDOORIGEM));
        pedido.setStatusOrcamento(getString(c, KEY_STATUSORCAMENTO));
        pedido.setEnviadoRepmais(getString(c, KEY_ENVIADO_REPMAIS));
        pedido.setOrdemProgramada(getString(c, KEY_ORDEMPROGRAMADA, NAO));
        pedido.setDataBaseFat(getString(c, KEY_DATABASEFAT));
        pedido.setPermiteEntregaParcial(getString(c, KEY_PERMITEENTREGAPARCIAL, NAO));
        pedido.setObservacaoInterna(getString(c, KEY_OBSERVACAOINTERNA));
        pedido.setVerbaBonificada(getDouble(c, KEY_VERBABONIFICADA));
        pedido.setValorTaxaFinanceira(getDouble(c, KEY_VALORTAXAFIN));
        pedido.setPercDescontoFinanceiro(getDouble(c, KEY_PERCDESCFINANCEIRO));
        pedido.setValorDescontoFinanceiro(getDouble(c, KEY_VALORDESCFINANCEIRO));
        pedido.setVrMetroCubicoFrete(getDouble(c, KEY_VRMETROCUBICOFRETE));
        pedido.setPedidoOrigemBonificacao(getString(c, KEY_PEDIDOORIGEMBONIFICACAO));
        pedido.setNumeroPedidoRede(getString(c, KEY_NUMPEDIDOREDE));
        pedido.setPercVerbaAvulsa(getDouble(c, KEY_PERCVERBAAVULSA));
        pedido.setValorMargemIdealCab(getDouble(c, KEY_VALORMARGEMIDEALCAB));
        pedido.setMargemContribuicao(getDouble(c, KEY_MARGEMCONTRIBUICAO));
        pedido.setPesoTotalBruto(getDouble(c, KEY_PESOTOTALBRUTO));
        pedido.setPesoTotalLiquido(getDouble(c, KEY_PESOTOTALLIQUIDO));
        pedido.setValorDescontoFiscal(getDouble(c, KEY_VRDESCONTOSUFRAMA));
        pedido.setValorFCP(getDouble(c, KEY_VALORFCP));
        pedido.setOpTriangClientesId(getString(c, KEY_OP_TRIANG_CLIENTES_ID));
        pedido.setTipoBaseFrete(getInt(c, KEY_TIPOBASECALCULOFRETE, 0));
        pedido.setProposta(getString(c, KEY_PROPOSTA));
        pedido.setStatusProposta(getString(c, KEY_STATUSPROPOSTA));
        pedido.setValorTotalMinProdutos(getDouble(c, KEY_VALORTOTALMINPRODUTOS));
        return pedido;
    }

    /**
     * Header plus the objects its codes point at (client, company, order type, payment form and
     * condition, carrier, price table). Items are not read here.
     */
    @Override
    protected Pedido bind(Cursor c) {
        // Starts from the plain header and then resolves codes through other repositories, one
        // lookup per related object, so each row costs several extra queries.
        Pedido pedido = bindCabecalho(c);
        Context context = getContext();
        String empresa = getString(c, KEY_EMPRESA);
        // Unlike the lookups below, the company is resolved without a null check, and its code is
        // reused for the price table lookup.
        pedido.setEmpresa(EmpresaRep.getInstance(context).getById(empresa));
        String codigoCliente = getString(c, KEY_CODIGOCLIENTE);
        if (codigoCliente != null) {
            pedido.setCliente(ClienteRep.getInstance(context).getById(codigoCliente));
        }
        String tipo = getString(c, KEY_CODIGOTIPOPEDIDO);
        if (tipo != null) {
            pedido.setTipoPedido(TipoPedidoRep.getInstance(context).getById(tipo));
        }
        String forma = getString(c, KEY_FORMAPAGAMENTO);
        // Payment form, condition, carrier and price table are skipped for NULL and empty codes
        // alike; client and order type only for NULL.
        if (!isNullOrEmpty(forma)) {
            pedido.setFormaPagto(FormaPagamentoRep.getInstance(context).getById(forma));
        }
        String condicao = getString(c, KEY_CODCONDPGTO);
        if (!isNullOrEmpty(condicao)) {
            pedido.setCondicaoPagto(CondicaoPagamentoRep.getInstance(context).getById(condicao));
        }
        String transportadora = getString(c, KEY_TRANSPORTADORA);
        if (!isNullOrEmpty(transportadora)) {
            pedido.setTransportadora(TransportadoraRep.getInstance(context).getById(transportadora));
        }
        String tabela = getString(c, KEY_TABELAPRECO);
        if (!isNullOrEmpty(tabela)) {
            // Price tables are looked up per company, so the company code read above is passed
            // along.
            pedido.setTabelaPreco(TabelaPrecoRep.getInstance(context).getById(tabela, empresa));
        }
        return pedido;
    }

    /**
     * Runs raw SQL, binds every row with bind and, when comItens is set, also loads items and
     * delivery address through carregaItens. The cursor is closed in finally even when binding
     * throws, and an empty result gives an empty list, not null.
     */
    private List<Pedido> query(String sql, String[] args, boolean comItens) {
        List<Pedido> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = getReadDb().rawQuery(sql, args);
            while (c.moveToNext()) {
                Pedido pedido = bind(c);
                if (comItens) {
                    // Loading items costs two more queries per order; within this class getPedido,
                    // getById, network orders, web budgets and office exports pass true, and the
                    // list queries pass false.
                    carregaItens(pedido);
                }
                list.add(pedido);
            }
        } finally {
            close(c);
        }
        return list;
    }

    /**
     * Binds every matching row, with items when asked, and returns the first in query order, or
     * null when nothing matches.
     */
    private Pedido first(String sql, String[] args, boolean comItens) {
        List<Pedido> list = query(sql, args, comItens);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Items and delivery address are fetched by order number, type code and company code taken
     * from the already bound related objects; a missing company or type passes null for that part.
     */
    private void carregaItens(Pedido pedido) {
        String empresa = pedido.getEmpresa() != null ? pedido.getEmpresa().getCodigo() : null;
        String tipo = pedido.getTipoPedido() != null ? pedido.getTipoPedido().getCodigo() : null;
        pedido.setItens(ItemPedidoRep.getInstance().getAllPorPedido(pedido.getNumeroPedidoERP(), tipo, empresa));
        pedido.setEnderecoEntregaPedido(EnderecoEntregaPedidoRep.getInstance(getContext())
                .getByPedido(pedido.getNumeroPedidoERP(), tipo, empresa));
    }

    /**
     * Reads the first column of the first row; an empty result and a NULL, which SQL SUM gives
     * when no row matches, both yield 0. Example: summing over a client without orders returns 0d.
     */
    private double sum(String sql, String[] args) {
        Cursor c = null;
        try {
            c = getReadDb().rawQuery(sql, args);
            return c.moveToFirst() && !c.isNull(0) ? c.getDouble(0) : 0d;
        } finally {
            close(c);
        }
    }

    /**
     * COUNT comes back through sum as a double and is truncated to int; COUNT never yields NULL,
     * so 0 means no match.
     */
    private int count(String sql, String[] args) {
        return (int) sum(sql, args);
    }

    /**
     * True when the query returns at least one row; the callers select a constant 1, so only the
     * presence of a row matters.
     */
    private boolean exists(String sql, String[] args) {
        Cursor c = null;
        try {
            c = getReadDb().rawQuery(sql, args);
            return c.moveToFirst();
        } finally {
            close(c);
        }
    }

    /**
     * Selects only the header's own columns (TABLE.*) yet keeps the order-type join, so callers
     * can filter on TPP_ columns in their WHERE.
     */
    private String selectCab() {
        return "SELECT " + TABLE + ".* FROM " + TABLE + JOIN_TIPO;
    }

    /**
     * Fills destino in the order WHERE_CHAVE expects (company, number, type) and returns that
     * clause, so a caller gets condition and arguments in one step; destino needs room for three
     * entries.
     */
    private static String chave(Pedido pedido, String[] destino) {
        destino[0] = pedido.getEmpresa() != null ? pedido.getEmpresa().getCodigo() : null;
        destino[1] = pedido.getNumeroPedidoERP();
        destino[2] = pedido.getTipoPedido() != null ? pedido.getTipoPedido().getCodigo() : null;
        return WHERE_CHAVE;
    }

    // ---- saving and deleting ----------------------------------------------------------------

    @Override
    public boolean insert(Pedido pedido) {
        // Falls back to 2 decimal places for the item values when the order has no company.
        return insertOrUpdate(pedido, pedido.getEmpresa() != null ? pedido.getEmpresa().getEmpresaDecimais() : 2);
    }

    @Override
    public boolean update(Pedido pedido) {
        // Same path as insert: insertOrUpdate removes what is stored and writes again, so an
        // update also rewrites items and related rows.
        return insert(pedido);
    }

    /**
     * Writes the order with all its items and related rows, replacing what was stored under the
     * same company, number and type. Either everything is written or nothing is.
     */
    public boolean insertOrUpdate(Pedido pedido, int casasDecimais) {
        // ok tracks success step by step, and only a fully successful run calls
        // setTransactionSuccessful; otherwise endTransaction rolls back what was done in the
        // transaction, the deletes included.
        SQLiteDatabase db = getWriteDb();
        boolean ok = false;
        db.beginTransaction();
        try {
            // Deleting first means a save never merges with old rows: items dropped from the
            // Pedido disappear from storage, and when getItens() is null the order ends up stored
            // with no items at all.
            removeRelacionados(pedido);
            // insertWithOnConflict returns -1 on failure, which makes ok false and skips every
            // later step.
            ok = db.insertWithOnConflict(TABLE, null, bindValues(pedido), SQLiteDatabase.CONFLICT_REPLACE) != -1;
            // Items are written only when the list is not null; insertAll receives the whole order
            // and the decimal places.
            if (ok && pedido.getItens() != null) {
                ok = ItemPedidoRep.getInstance().insertAll(pedido, casasDecimais);
            }
            if (ok && pedido.getObservacoes() != null) {
                // ok &= keeps looping after a failed insert but leaves ok false, so the
                // transaction is not committed. Each observation is tied to the order by its
                // number only.
                for (Observacao observacao : pedido.getObservacoes()) {
                    observacao.setCodigoPedido(pedido.getNumeroPedidoERP());
                    ok &= ObservacaoRep.getInstance(getContext()).insert(observacao);
                }
            }
            if (ok && pedido.getPromocoesAtivas() != null) {
                for (Promocao promocao : pedido.getPromocoesAtivas()) {
                    ok &= ItemPromocaoRep.getInstance(getContext()).insert(pedido, promocao);
                }
            }
            // Term dates come from the payment condition, each copied into a new DataPrazoPedido
            // carrying the order number and type code. The order type must be set here, as its
            // code is read without a null check; an exception lands in the catch below and nothing
            // is committed.
            if (ok && pedido.getCondicaoPagto() != null && pedido.getCondicaoPagto().getDatasPrazoList() != null) {
                for (DataPrazoPedido data : pedido.getCondicaoPagto().getDatasPrazoList()) {
                    ok &= DatasPrazosPedidoRep.getInstance(getContext()).insert(new DataPrazoPedido(
                            pedido.getNumeroPedidoERP(), pedido.getTipoPedido().getCodigo(), data.getData()));
                }
            }
            EnderecoEntregaPedido endereco = pedido.getEnderecoEntregaPedido();
            // The order's key is written into the address object before the insert; company and
            // type must be non-null at this point, as their codes are read without checks.
            if (ok && endereco != null) {
                endereco.setNumeroPedido(pedido.getNumeroPedidoERP());
                endereco.setCodigoEmpresa(pedido.getEmpresa().getCodigo());
                endereco.setCodigoTipoPedido(pedido.getTipoPedido().getCodigo());
                ok = EnderecoEntregaPedidoRep.getInstance(getContext()).insert(endereco);
            }
            if (ok) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            MyLog.e("PedidoRep#insertOrUpdate", e);
            ok = false;
        } finally {
            db.endTransaction();
        }
        return ok;
    }

    /**
     * Deletes the dependent rows first and the header last. It opens no transaction itself, so the
     * caller's transaction is what lets these deletes be undone together.
     */
    private void removeRelacionados(Pedido pedido) {
        String[] args = new String[3];
        // args is filled by chave and reused below for the delivery address and header deletes,
        // which both take company, number and type in that order.
        String where = chave(pedido, args);
        ItemPedidoSegregacaoRep.getInstance(getContext()).deleteAllPorPedido(pedido);
        ItemPedidoMultiInstanciaRep.getInstance(getContext()).deleteAll(pedido);
        HistoricoEstoqueEmpresaFuturoRep.getInstance().deleteAll(pedido);
        ItemPedidoRep.getInstance().deleteAll(pedido);
        ObservacaoRep.getInstance(getContext()).deleteAllPorPedido(pedido);
        ItemPromocaoRep.getInstance(getContext()).deleteAll(pedido);
        // Term dates are deleted by number and type code (args[2]) only, not by company.
        DatasPrazosPedidoRep.getInstance(getContext()).deleteAllFromPedido(pedido.getNumeroPedidoERP(), args[2]);
        // Delivery address rows are deleted directly on their table, with the same three key
        // arguments.
        getWriteDb().delete(EnderecoEntregaPedidoRep.TABLE, EnderecoEntregaPedidoRep.KEY_EMPRESA + " = ? AND "
                + EnderecoEntregaPedidoRep.KEY_NUMPEDIDOEMP + " = ? AND "
                + EnderecoEntregaPedidoRep.KEY_CODIGOTIPOPEDIDO + " = ?", args);
        getWriteDb().delete(TABLE, where, args);
    }

    /**
     * Removes the order, its items and every related row.
     */
    @Override
    public boolean delete(Pedido pedido) {
        // Reports true whenever no exception occurs, even if nothing was stored under the key.
        SQLiteDatabase db = getWriteDb();
        boolean ok = false;
        db.beginTransaction();
        try {
            removeRelacionados(pedido);
            db.setTransactionSuccessful();
            ok = true;
        } catch (Exception e) {
            MyLog.e("PedidoRep#delete", e);
        } finally {
            db.endTransaction();
        }
        return ok;
    }

    /**
     * Saves a copy of an order as a new one for the given client: new number, typed today,
     * not sent, not billed. With debitaVerba, the copy's used budget is taken from the
     * representative's balance (quotes excepted).
     */
    public boolean duplicaPedido(Pedido pedido, Cliente cliente, SaldoVerba saldoVerba, int casasDecimais, boolean debitaVerba) {
        // The passed order is changed in place and then saved, so the caller's object becomes the
        // copy; ERP and pocket numbers both take the same new value.
        String numero = br.com.midatec.util.Utils.getIdData();
        pedido.setNumeroPedidoERP(numero);
        pedido.setNumeroPedidoPocket(numero);
        if (cliente != null) {
            pedido.setCliente(cliente);
        }
        // Resetting these fields makes the copy look freshly typed: a null status turns into NAO
        // ENVIADO in bindValues, and sent, resend, cancelled, billing and NF-e data are cleared.
        pedido.setDataDigitacao(DataUtil.getHoje());
        pedido.setStatus(null);
        pedido.setEnviado(NAO);
        pedido.setEnviadoRepmais(NAO);
        pedido.setPermiteRecuperar(NAO);
        pedido.setCancelado(false);
        pedido.setDtaFaturamento(null);
        pedido.setValorFaturado(0.0);
        pedido.setNotasFiscais(null);
        pedido.setChaveNFEletronica(null);
        pedido.setVeioDoErp(NAO);
        // When saving fails, the balance is left untouched.
        if (!insertOrUpdate(pedido, casasDecimais)) {
            return false;
        }
        // The debit happens after insertOrUpdate has ended its transaction, so a failed SaldoRep
        // insert returns false while the copy stays saved. Budgets never debit, whatever
        // debitaVerba says.
        if (debitaVerba && saldoVerba != null && !pedido.isOrcamento()) {
            saldoVerba.debitaSaldo(pedido.getVerbaUtilizada());
            return SaldoRep.getInstance(getContext()).insert(saldoVerba);
        }
        return true;
    }

    /**
     * Marks a sent order to be exported again on the next sync (see GeradorCargaEnvio).
     */
    public boolean updateSetReenvio(Pedido pedido) {
        // Only the resend flag is updated, by key; the in-memory flag is set even when no row
        // matches, while the return value tells whether a row changed.
        String[] args = new String[3];
        String where = chave(pedido, args);
        ContentValues values = new ContentValues();
        values.put(KEY_RECUPERAR, SIM);
        pedido.setPermiteRecuperar(SIM);
        return getWriteDb().update(TABLE, values, where, args) > 0;
    }

    /**
     * Stores the order's status, budget flag and budget status after a web budget or proposal
     * went out or came back.
     */
    public boolean updateSetOrcamentoCliente(Pedido pedido) {
        // Writes only the five status columns, leaving values and items as stored; false when no
        // row has this key.
        String[] args = new String[3];
        String where = chave(pedido, args);
        ContentValues values = new ContentValues();
        values.put(KEY_STATUSPEDIDO, pedido.getStatus());
        values.put(KEY_ORCAMENTO, flag(pedido.isOrcamento()));
        values.put(KEY_STATUSORCAMENTO, pedido.getStatusOrcamento());
        values.put(KEY_PROPOSTA, pedido.getProposta());
        values.put(KEY_STATUSPROPOSTA, pedido.getStatusProposta());
        return getWriteDb().update(TABLE, values, where, args) > 0;
    }

    public boolean updateStatusPedidoRepmais(Pedido pedido) {
        String[] args = new String[3];
        String where = chave(pedido, args);
        ContentValues values = new ContentValues();
        // A null in memory is written as 'N', as bindValues does.
        values.put(KEY_ENVIADO_REPMAIS, pedido.getEnviadoRepmais() != null ? pedido.getEnviadoRepmais() : NAO);
        return getWriteDb().update(TABLE, values, where, args) > 0;
    }

    public boolean updateAllComoEnviadoRepmais() {
        ContentValues values = new ContentValues();
        values.put(KEY_ENVIADO_REPMAIS, SIM);
        // Touches every row; the result is true whenever the update runs, even on an empty table,
        // because zero updated rows passes >= 0.
        return getWriteDb().update(TABLE, values, null, null) >= 0;
    }

    /**
     * Sets the client's mandatory-sale mark (CLI_OBRIGAVENDA): true while it has to place a sale
     * order together with the one being saved.
     */
    public boolean updateStatusObrigaVenda(Cliente cliente, boolean obrigaVenda) {
        // Writes to the client table, not the order table; false when no client has this code.
        ContentValues values = new ContentValues();
        values.put("CLI_OBRIGAVENDA", flag(obrigaVenda));
        return getWriteDb().update(ClienteRep.TABLE, values, ClienteRep.KEY_CODIGOCLIENTE + " = ?",
                new String[]{cliente.getCodigoCliente()}) > 0;
    }

    // ---- single orders ----------------------------------------------------------------------

    /**
     * The order with its items and delivery address, or null.
     */
    public Pedido getPedido(String numeroPedido, String codigoTipoPedido, String codigoEmpresa) {
        // The key arguments follow WHERE_CHAVE's order: company, number, type.
        return first(selectCab() + " WHERE " + WHERE_CHAVE, new String[]{codigoEmpresa, numeroPedido, codigoTipoPedido}, true);
    }

    /**
     * The order with this number (any company and type), with its items, or null.
     */
    @Override
    public Pedido getById(String numeroPedido) {
        // Matches on the number alone and has no ORDER BY, so when several companies or types
        // share the number, which row comes first is up to SQLite.
        return first(selectCab() + " WHERE " + KEY_NUMPEDIDOEMP + " = ?", new String[]{numeroPedido}, true);
    }

    @Override
    public List<Pedido> getAll() {
        // The typing date is sorted as stored text, which is chronological for yyyy-MM-dd; items
        // are not loaded.
        return query(selectCab() + " ORDER BY " + KEY_DTPEDIDO + " DESC", null, false);
    }

    /**
     * The client's most recent order that is not cancelled, without items. The second argument,
     * when given, narrows it to an order type code or to one order number (callers pass either).
     */
    public Pedido getUltimoPedido(Cliente cliente, String tipoOuNumero) {
        // The client code is always the first argument; the optional value is bound twice because
        // it is tested against both the type column and the number column.
        List<String> args = new ArrayList<>();
        args.add(cliente.getCodigoCliente());
        String filtro = "";
        if (tipoOuNumero != null) {
            filtro = " AND (" + KEY_CODIGOTIPOPEDIDO + " = ? OR " + KEY_NUMPEDIDOEMP + " = ?)";
            args.add(tipoOuNumero);
            args.add(tipoOuNumero);
        }
        // Newest by date() first, and among orders of the same day the higher number wins; LIMIT 1
        // keeps first from binding more than one row.
        return first(selectCab() + " WHERE " + KEY_CODIGOCLIENTE + " = ? AND " + KEY_CANCELADO + " != 'S'" + filtro
                        + " ORDER BY date(" + KEY_DTPEDIDO + ") DESC, " + KEY_NUMPEDIDOEMP + " DESC LIMIT 1",
                args.toArray(new String[0]), false);
    }

    /**
     * Number of the client's latest sale order (sale type, not a budget, not cancelled) that a
     * bonus order can refer to, or null.
     */
    public String getNumeroPedidoEmpUltimoPedidoVendaParaBonif(String codigoCliente) {
        Cursor c = null;
        try {
            // The type join is needed for TPP_VENDA; orders without a matching type drop out,
            // since TPP_VENDA is then NULL.
            c = getReadDb().rawQuery("SELECT " + KEY_NUMPEDIDOEMP + " FROM " + TABLE + JOIN_TIPO
                    + " WHERE " + KEY_CODIGOCLIENTE + " = ? AND TPP_VENDA = 'S' AND " + KEY_ORCAMENTO + " = 'N' AND "
                    + KEY_CANCELADO + " != 'S' ORDER BY date(" + KEY_DTPEDIDO + ") DESC, " + KEY_NUMPEDIDOEMP
                    + " DESC LIMIT 1", new String[]{codigoCliente});
            // Only the number column is read, so no object is bound and no lookups run.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            close(c);
        }
    }

    /**
     * The bonus order that points at this sale order (HPC_PEDIDOORIGEMBONIFICACAO), or null.
     */
    public Pedido getBonificacao(String numeroPedidoVenda) {
        // Without ORDER BY, when several active bonus orders point at the same sale order, any one
        // of them may come back.
        return first(selectCab() + " WHERE " + KEY_PEDIDOORIGEMBONIFICACAO + " = ? AND " + KEY_CANCELADO + " != 'S'",
                new String[]{numeroPedidoVenda}, false);
    }

    /**
     * True when a bonus order points at this sale order.
     */
    public boolean isBonificacao(String numeroPedidoVenda) {
        return exists("SELECT 1 FROM " + TABLE + " WHERE " + KEY_PEDIDOORIGEMBONIFICACAO + " = ? AND "
                + KEY_CANCELADO + " != 'S'", new String[]{numeroPedidoVenda});
    }

    /**
     * True when an order with this number exists (the bonus order a sale order points at).
     */
    public boolean existePedidoBonificado(String numeroPedido) {
        // A null number short-circuits to false without a query; cancelled orders count here,
        // unlike in isBonificacao.
        return numeroPedido != null && exists("SELECT 1 FROM " + TABLE + " WHERE " + KEY_NUMPEDIDOEMP + " = ?",
                new String[]{numeroPedido});
    }

    /**
     * What a bonus order may be worth: the value of the sale orders that point at it
     * (HPC_PEDIDOBONIF).
     */
    public double getValorBonificacaoPermitida(String numeroPedidoBonificacao) {
        // Cancelled sale orders are left out, and no match gives 0 through sum. Example: sale
        // orders of 300 and 200 pointing at the same bonus number give 500.
        return sum("SELECT SUM(" + KEY_VALORPEDIDO + ") FROM " + TABLE + " WHERE " + KEY_PEDIDOBONIF + " = ? AND "
                + KEY_CANCELADO + " != 'S'", new String[]{numeroPedidoBonificacao});
    }

    /**
     * percLimite percent of the client's latest sale order that a bonus can refer to. Example:
     * 10 over an order of 1000 gives 100.
     */
    public double getValorBonificacaoPermitida(double percLimite, String codigoCliente) {
        // No eligible sale order means no bonus is allowed, so 0.
        String numero = getNumeroPedidoEmpUltimoPedidoVendaParaBonif(codigoCliente);
        if (numero == null) {
            return 0d;
        }
        // sum is used on a plain select: it reads the first row's value, and a NULL value also
        // gives 0.
        double valor = sum("SELECT " + KEY_VALORPEDIDO + " FROM " + TABLE + " WHERE " + KEY_NUMPEDIDOEMP + " = ? AND "
                + KEY_CODIGOCLIENTE + " = ?", new String[]{numero, codigoCliente});
        // The percentage is applied last: percLimite 15 on an order of 2000 gives 2000 * 15 / 100
        // = 300.
        return valor * percLimite / 100;
    }

    // ---- lists ------------------------------------------------------------------------------

    private void appendTipo(StringBuilder where, int tipo) {
        // Each case only appends AND conditions, relying on where starting with WHERE 1 = 1;
        // TIPO_TODOS and any unknown value add nothing and list every order.
        switch (tipo) {
            case TIPO_NAO_ENVIADOS:
                where.append(" AND ").append(KEY_ENVIADO).append(" = 'N' AND ").append(KEY_ORCAMENTO).append(" = 'N'");
                break;
            case TIPO_ENVIADOS:
                where.append(" AND ").append(KEY_ENVIADO).append(" = 'S'");
                break;
            case TIPO_ORCAMENTOS:
                where.append(" AND ").append(KEY_ORCAMENTO).append(" = 'S'");
                break;
            default:
                break;
        }
    }

    /**
     * Adds one placeholder per value and the values to args in the same order; three statuses give
     * IN (?,?,?). A null or empty collection adds no condition, so an empty selection means no
     * filter rather than no rows.
     */
    private static void appendIn(StringBuilder where, List<String> args, String coluna, Collection<String> valores) {
        if (valores == null || valores.isEmpty()) {
            return;
        }
        where.append(" AND ").append(coluna).append(" IN (");
        int i = 0;
        for (String valor : valores) {
            where.append(i++ == 0 ? "?" : ",?");
            args.add(valor);
        }
        where.append(")");
    }

    /**
     * WHERE clause shared by the order lists: the text matches the order number, the client
     * code, the client's names or, as its digits, the joined client's CNPJ (a client's history;
     * imported orders may leave their own HPC_CNPJCLIENTE empty);
     * the type picks not sent / sent / all / budgets (TIPO_*); the filter adds statuses,
     * representatives, order types, situations and, when a period type is chosen, a period.
     */
    private String where(String texto, Filtro filtro, int tipo, List<String> args) {
        // 1 = 1 lets every later condition be appended the same way, with AND.
        StringBuilder where = new StringBuilder(" WHERE 1 = 1");
        appendTipo(where, tipo);
        if (texto != null && !texto.trim().isEmpty()) {
            // The trimmed text is wrapped in % for a contains search; args receive the same
            // pattern four times, one per LIKE placeholder.
            String like = "%" + texto.trim() + "%";
            where.append(" AND (").append(KEY_NUMPEDIDOEMP).append(" LIKE ? OR ").append(KEY_CODIGOCLIENTE)
                    .append(" LIKE ? OR CLI_RAZAOSOCIAL LIKE ? OR CLI_NOMEFANTASIA LIKE ? OR REPLACE(REPLACE(REPLACE(")
                    .append("CLI_CGCCPF, '.', ''), '/', ''), '-', '') = ?)");
            args.add(like);
            args.add(like);
            args.add(like);
            args.add(like);
            // The CNPJ is compared exactly, with dots, slashes and dashes stripped on both sides:
            // 1.2/3-4 becomes 1234 in the column and in the argument. A partial CNPJ therefore
            // does not match.
            args.add(texto.trim().replace(".", "").replace("/", "").replace("-", ""));
        }
        // Filter arguments are added after the text arguments, matching the placeholder order
        // built so far; callers append their own arguments, such as paging, only after where
        // returns.
        if (filtro != null) {
            if (filtro.getStatusList() != null) {
                // Status and representative filters apply only when the filter holds those lists,
                // and then use the selected subset; an empty selection adds nothing through
                // appendIn.
                appendIn(where, args, KEY_STATUSPEDIDO, filtro.getDescriptionsSelected());
            }
            if (filtro.getRepresentanteList() != null) {
                appendIn(where, args, KEY_REPRESENTANTE, filtro.getCodRepresentantesSelected());
            }
            appendIn(where, args, KEY_CODIGOTIPOPEDIDO, filtro.getTipoPedidoList());
            if (filtro.getSituacoes() != null) {
                // Each situation's toString() becomes a column name tested for 'S', so every
                // Situacao value must name a flag column reachable through the list joins.
                for (Filtro.Situacao situacao : filtro.getSituacoes()) {
                    where.append(" AND ").append(situacao.toString()).append(" = 'S'");
                }
            }
            // The period applies only when its type and both dates are set; billing periods test
            // the billing date, any other type the typing date. BETWEEN includes both ends.
            if (filtro.getTipoPeriodo() != null && filtro.getDataInicial() != null && filtro.getDataFinal() != null) {
                String coluna = filtro.getTipoPeriodo() == br.com.midatec.afv.dados.PedidoPeriodoTipo.FATURAMENTO
                        ? KEY_DTAFATURAMENTO : KEY_DTPEDIDO;
                where.append(" AND date(").append(coluna).append(") BETWEEN date(?) AND date(?)");
                args.add(DataUtil.toString(filtro.getDataInicial()));
                args.add(DataUtil.toString(filtro.getDataFinal()));
            }
        }
        return where.toString();
    }

    /**
     * Joins clients for the name and CNPJ search and order types for TPP_ filters; LEFT joins keep
     * orders whose client or type is missing, though a text search cannot then match them on
     * client columns.
     */
    private static final String FROM_LISTA = " FROM " + TABLE
            + " LEFT JOIN GUA_CLIENTES ON (CLI_CODIGOCLIENTE = HPC_CODIGOCLIENTE) " + JOIN_TIPO;

    /**
     * One page of orders (start = rows to skip, seek = page size), newest first, without items.
     */
    public List<Pedido> getByParam(String texto, Filtro filtro, int tipo, int start, int seek) {
        // Page arguments go after the where arguments, so they line up with LIMIT ? OFFSET ? at
        // the end. Example: start 40 and seek 20 return rows 41 to 60 of the sorted result.
        List<String> args = new ArrayList<>();
        String sql = "SELECT " + TABLE + ".*" + FROM_LISTA + where(texto, filtro, tipo, args)
                + " ORDER BY date(" + KEY_DTPEDIDO + ") DESC, " + KEY_NUMPEDIDOEMP + " DESC LIMIT ? OFFSET ?";
        args.add(String.valueOf(seek));
        args.add(String.valueOf(start));
        return query(sql, args.toArray(new String[0]), false);
    }

    /**
     * Commission, commission base and value of every order the same search finds (no paging).
     */
    public List<ValorPedidoWrap> getValorByParam(String texto, Filtro filtro, int tipo) {
        // Same where and arguments as getByParam but without ORDER BY or paging, so the totals
        // cover every match, not just the visible page.
        List<String> args = new ArrayList<>();
        String sql = "SELECT " + KEY_VALORCOMISSAO + ", " + KEY_VALORBASECOMISSAO + ", " + KEY_VALORPEDIDO
                + FROM_LISTA + where(texto, filtro, tipo, args);
        List<ValorPedidoWrap> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = getReadDb().rawQuery(sql, args.toArray(new String[0]));
            while (c.moveToNext()) {
                // Columns are read by position, in select order.
                list.add(new ValorPedidoWrap(c.getDouble(0), c.getDouble(1), c.getDouble(2)));
            }
        } finally {
            close(c);
        }
        return list;
    }

    /**
     * The same search as getByParam, as report rows for the orders PDF.
     */
    public List<PedidoPdfMinhasOrdens> getPedidosForPdf(String texto, int tipo, Filtro filtro) {
        List<String> args = new ArrayList<>();
        // Adds client name, city, state and type description through the municipality join; it is
        // sorted by date only, so orders of the same day have no set order, and there is no
        // paging, so the report holds every match.
        String sql = "SELECT " + TABLE + ".*, CLI_RAZAOSOCIAL, MUN_NOME, MUN_ESTADO, TPP_DESCRICAO" + FROM_LISTA
                + " LEFT JOIN GUA_MUNICIPIOS ON (MUN_CODIGOMUNICIPIO = CLI_CODIGOMUNICIPIO) "
                + where(texto, filtro, tipo, args) + " ORDER BY date(" + KEY_DTPEDIDO + ") DESC";
        List<PedidoPdfMinhasOrdens> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = getReadDb().rawQuery(sql, args.toArray(new String[0]));
            while (c.moveToNext()) {
                PedidoPdfMinhasOrdens o = new PedidoPdfMinhasOrdens();
                o.setCodigoCliente(getString(c, KEY_CODIGOCLIENTE));
                o.setRazaoSocial(getString(c, "CLI_RAZAOSOCIAL"));
                o.setCidade(getString(c, "MUN_NOME"));
                o.setUf(getString(c, "MUN_ESTADO"));
                o.setTipo(getString(c, "TPP_DESCRICAO"));
                o.setTipoPedidoId(getString(c, KEY_CODIGOTIPOPEDIDO));
                o.setNumero(getString(c, KEY_NUMPEDIDOEMP));
                o.setStatus(getString(c, KEY_STATUSPEDIDO));
                o.setDataDigitacao(getString(c, KEY_DTPEDIDO));
                o.setDataFaturamento(getString(c, KEY_DTAFATURAMENTO));
                // Net value is gross minus discount, and taxes are ST + IPI + FCP. Example: gross
                // 1000, discount 50, ST 30, IPI 20 and FCP 0 give net 950 and taxes 50; the total
                // comes from the stored order value, not from these sums.
                double bruto = getDouble(c, KEY_VALORBRUTO);
                double desconto = getDouble(c, KEY_VALORDESCONTO);
                double impostos = getDouble(c, KEY_VALORST) + getDouble(c, KEY_VALORIPI) + getDouble(c, KEY_VALORFCP);
                o.setValorBruto(bruto);
                o.setValorDescontos(desconto);
                o.setValorLiquido(bruto - desconto);
                o.setValorImpostos(impostos);
                o.setTotal(getDouble(c, KEY_VALORPEDIDO));
                o.setPercentualComissao(getDouble(c, KEY_PERCENTUALCOMISSAO));
                o.setValorComissao(getDouble(c, KEY_VALORCOMISSAO));
                o.setValorBaseComissao(getDouble(c, KEY_VALORBASECOMISSAO));
                o.setNotaFiscal(getString(c, KEY_NOTASFISCAIS));
                list.add(o);
            }
        } finally {
            close(c);
        }
        return list;
    }

    /**
     * The client's orders that are not sent yet and whose type has the given flag set
     * (TPP_VENDA or TPP_VENDAOBRIGATORIA).
     */
    public List<Pedido> getAllPorTipo(Cliente cliente, TipoPedidoRep.TipoOrdem tipoOrdem) {
        // tipoOrdem.getField() is put into the SQL as a column name, made reachable by the type
        // join in selectCab; only orders not sent yet are returned, without items.
        return query(selectCab() + " WHERE " + KEY_CODIGOCLIENTE + " = ? AND " + KEY_ENVIADO + " = 'N' AND "
                + tipoOrdem.getField() + " = 'S'", new String[]{cliente.getCodigoCliente()}, false);
    }

    public boolean existePedidosTipoVenda(Cliente cliente) {
        // True as soon as one unsent, non-cancelled order of a sale type exists for the client;
        // budgets are not excluded.
        return exists("SELECT 1 FROM " + TABLE + JOIN_TIPO + " WHERE " + KEY_CODIGOCLIENTE + " = ? AND "
                + KEY_ENVIADO + " = 'N' AND " + KEY_CANCELADO + " != 'S' AND TPP_VENDA = 'S'",
                new String[]{cliente.getCodigoCliente()});
    }

    public boolean existePedidosVendaObrigatoria(Cliente cliente) {
        // Delegates with somenteNaoOrcamento false, so budgets count.
        return existePedidosVendaObrigatoria(cliente, false);
    }

    /**
     * True when the client has an unsent order of a mandatory-sale type; with
     * somenteNaoOrcamento, budgets do not count.
     */
    public boolean existePedidosVendaObrigatoria(Cliente cliente, boolean somenteNaoOrcamento) {
        return exists("SELECT 1 FROM " + TABLE + JOIN_TIPO + " WHERE " + KEY_CODIGOCLIENTE + " = ? AND "
                + KEY_ENVIADO + " = 'N' AND " + KEY_CANCELADO + " != 'S' AND TPP_VENDAOBRIGATORIA = 'S'"
                + (somenteNaoOrcamento ? " AND " + KEY_ORCAMENTO + " = 'N'" : ""),
                new String[]{cliente.getCodigoCliente()});
    }

    public boolean hasClienteNumeroOrdem(String codigoCliente, String numeroOrdem) {
        // True when a non-cancelled order of the same client already carries this purchase order
        // number in KEY_ORDEMCOMPRA.
        return exists("SELECT 1 FROM " + TABLE + " WHERE " + KEY_CODIGOCLIENTE + " = ? AND " + KEY_ORDEMCOMPRA
                + " = ? AND " + KEY_CANCELADO + " != 'S'", new String[]{codigoCliente, numeroOrdem});
    }

    public boolean hasPedidosNaoEnviado(Cliente cliente) {
        // Unlike NAO_ENVIADOS, this test does not exclude cancelled orders.
        return exists("SELECT 1 FROM " + TABLE + " WHERE " + KEY_CODIGOCLIENTE + " = ? AND " + KEY_ENVIADO
                + " = 'N' AND " + KEY_ORCAMENTO + " = 'N'", new String[]{cliente.getCodigoCliente()});
    }

    /**
     * Shared condition for pending orders: not sent, not a budget, not cancelled. It holds no
     * placeholders, so it adds no arguments.
     */
    private static final String NAO_ENVIADOS = KEY_ENVIADO + " = 'N' AND " + KEY_ORCAMENTO + " = 'N' AND "
            + KEY_CANCELADO + " != 'S'";

    public double getValorTotalNaoEnviado(Cliente cliente) {
        // No match yields 0 through sum.
        return sum("SELECT SUM(" + KEY_VALORPEDIDO + ") FROM " + TABLE + " WHERE " + KEY_CODIGOCLIENTE + " = ? AND "
                + NAO_ENVIADOS, new String[]{cliente.getCodigoCliente()});
    }

    /**
     * As getValorTotalNaoEnviado, counting only order types that affect the margin
     * (TPP_FEREMARGEM).
     */
    public double getValorTotalNaoEnviadoFereMargem(Cliente cliente) {
        // The type join is required for TPP_FEREMARGEM; orders whose type has no row are left out.
        return sum("SELECT SUM(" + KEY_VALORPEDIDO + ") FROM " + TABLE + JOIN_TIPO + " WHERE " + KEY_CODIGOCLIENTE
                + " = ? AND TPP_FEREMARGEM = 'S' AND " + NAO_ENVIADOS, new String[]{cliente.getCodigoCliente()});
    }

    /** Sum of the client's sale orders that are not cancelled. */
    public double getTotalVenda(Cliente cliente) {
        // Sent and unsent orders count alike; only type, budget flag and cancellation filter them.
        return sum("SELECT SUM(" + KEY_VALORPEDIDO + ") FROM " + TABLE + JOIN_TIPO + " WHERE " + KEY_CODIGOCLIENTE
                + " = ? AND TPP_VENDA = 'S' AND " + KEY_ORCAMENTO + " = 'N' AND " + KEY_CANCELADO + " != 'S'",
                new String[]{cliente.getCodigoCliente()});
    }

    /** Sum of the client's cancelled orders. */
    public double getTotalCancelado(Cliente cliente) {
        return sum("SELECT SUM(" + KEY_VALORPEDIDO + ") FROM " + TABLE + " WHERE " + KEY_CODIGOCLIENTE
                + " = ? AND " + KEY_CANCELADO + " = 'S'", new String[]{cliente.getCodigoCliente()});
    }

    /**
     * Returns an extra condition and adds its argument to args in the same step, keeping the
     * caller's arguments aligned; a null number adds neither.
     */
    private String excluindo(String numeroPedido, List<String> args) {
        if (numeroPedido == null) {
            return "";
        }
        args.add(numeroPedido);
        return " AND " + KEY_NUMPEDIDOEMP + " != ?";
    }

    /**
     * Budget generated by the orders not sent yet, leaving one order out (null: none).
     */
    public double getCreditoVerbaGeral(String numeroPedidoExcluir) {
        List<String> args = new ArrayList<>();
        // Example: unsent orders generating 10, 20 and 5, with the one generating 20 excluded,
        // give 15.
        String sql = "SELECT SUM(" + KEY_VERBAGERADA + ") FROM " + TABLE + " WHERE " + NAO_ENVIADOS
                + excluindo(numeroPedidoExcluir, args);
        return sum(sql, args.toArray(new String[0]));
    }

    /**
     * Budget generated minus budget used by the orders not sent yet, leaving one order out.
     */
    public double getVerbaTotalGeral(String numeroPedidoExcluir) {
        List<String> args = new ArrayList<>();
        // Each order contributes its generated budget minus the absolute used budget, so a used
        // value stored with either sign lowers the total: generated 50 and used -30 give 20. A row
        // where either column is NULL adds nothing, since the difference is then NULL and SUM
        // skips it.
        String sql = "SELECT SUM(" + KEY_VERBAGERADA + " - ABS(" + KEY_VERBAUTILIZADA + ")) FROM " + TABLE + " WHERE "
                + NAO_ENVIADOS + excluindo(numeroPedidoExcluir, args);
        return sum(sql, args.toArray(new String[0]));
    }

    /**
     * Bonus budget of the orders not sent yet, leaving one order out.
     */
    public double getVerbaBonificadaTotalGeral(String numeroPedidoExcluir) {
        List<String> args = new ArrayList<>();
        String sql = "SELECT SUM(" + KEY_VERBABONIFICADA + ") FROM " + TABLE + " WHERE " + NAO_ENVIADOS
                + excluindo(numeroPedidoExcluir, args);
        return sum(sql, args.toArray(new String[0]));
    }

    /**
     * Budget used by the representative's orders that are not billed yet.
     */
    public double getTotalVerbaUtilizadaPedNaoFaturado(String codigoRepresentante) {
        // Not billed means a NULL or empty billing date; sent orders count too, unlike in the
        // NAO_ENVIADOS sums, and ABS makes each term positive whatever sign the column holds.
        return sum("SELECT SUM(ABS(" + KEY_VERBAUTILIZADA + ")) FROM " + TABLE + " WHERE " + KEY_REPRESENTANTE
                + " = ? AND " + KEY_ORCAMENTO + " = 'N' AND " + KEY_CANCELADO + " != 'S' AND ("
                + KEY_DTAFATURAMENTO + " IS NULL OR " + KEY_DTAFATURAMENTO + " = '')",
                new String[]{codigoRepresentante});
    }

    /**
     * Orders not sent that cannot go out as they are: without items, or whose value differs
     * from the sum of their items by more than a cent.
     */
    public List<PedidoInvalido> validaPedidos() {
        List<PedidoInvalido> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Items are grouped per company, number and type in a subquery and joined to each
            // pending header. QTDE IS NULL marks an order without item rows; otherwise the item
            // total is compared with the header value with a tolerance of 0.01. Example: a header
            // of 100.00 with items summing 99.98 differs by 0.02 and is reported.
            c = getReadDb().rawQuery("SELECT CLI_RAZAOSOCIAL, " + KEY_NUMPEDIDOEMP + ", " + KEY_DTPEDIDO + " FROM " + TABLE
                    + " LEFT JOIN GUA_CLIENTES ON (CLI_CODIGOCLIENTE = HPC_CODIGOCLIENTE)"
                    + " LEFT JOIN (SELECT HPI_CODIGOEMPRESA, HPI_NUMPEDIDOEMP, HPI_CODIGOTIPOPEDIDO, COUNT(*) AS QTDE,"
                    + " SUM(HPI_VALORTOTAL) AS TOTAL FROM GUA_HISTPEDITENS"
                    + " GROUP BY HPI_CODIGOEMPRESA, HPI_NUMPEDIDOEMP, HPI_CODIGOTIPOPEDIDO) I"
                    + " ON (I.HPI_CODIGOEMPRESA = HPC_EMPRESA AND I.HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP"
                    + " AND I.HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO)"
                    + " WHERE " + NAO_ENVIADOS
                    + " AND (I.QTDE IS NULL OR ABS(I.TOTAL - " + KEY_VALORPEDIDO + ") > 0.01)", null);
            while (c.moveToNext()) {
                // Each result holds client name, order number and typing date, in select order.
                list.add(new PedidoInvalido(c.getString(0), c.getString(1), c.getString(2)));
            }
        } finally {
            close(c);
        }
        return list;
    }

    // ---- orders of a network order (GUA_HISTPEDREDE) ----------------------------------------

    public List<Pedido> getPedidoRedeAll(String codigoEmpresa, String numeroPedidoRede) {
        // Items are loaded for every order of the network group.
        return query(selectCab() + " WHERE " + KEY_EMPRESA + " = ? AND " + KEY_NUMPEDIDOREDE + " = ?",
                new String[]{codigoEmpresa, numeroPedidoRede}, true);
    }

    public boolean deletePedidoRedeAll(String codigoEmpresa, String numeroPedidoRede) {
        boolean ok = true;
        // Each order is deleted in its own transaction through delete; a failure does not stop the
        // loop, so some orders may be gone while the result is false. No orders at all gives true.
        for (Pedido pedido : getPedidoRedeAll(codigoEmpresa, numeroPedidoRede)) {
            ok &= delete(pedido);
        }
        return ok;
    }

    // ---- web budgets and proposals, office (Repmais) ----------------------------------------

    private List<Pedido> porStatus(String... status) {
        List<String> args = new ArrayList<>();
        // Only budgets are considered; the statuses become an IN list through appendIn, and items
        // are loaded for each order.
        StringBuilder where = new StringBuilder(" WHERE " + KEY_ORCAMENTO + " = 'S'");
        appendIn(where, args, KEY_STATUSPEDIDO, java.util.Arrays.asList(status));
        return query(selectCab() + where, args.toArray(new String[0]), true);
    }

    /** Budgets sent to the client's web page and waiting for its answer. */
    public List<Pedido> buscaOrcamentosEnviados() {
        return porStatus(Pedido.ORCAMENTO_ENVIADO);
    }

    /** Proposals sent for approval and waiting for the answer. */
    public List<Pedido> buscaPropostasEnviadas() {
        return porStatus(Pedido.PROPOSTA_ENVIADA);
    }

    /**
     * Counts non-cancelled orders per status among the given ones; a status without orders is
     * absent from the map, so get returns null for it rather than 0.
     */
    private HashMap<String, Integer> countPorStatus(String... status) {
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder(" WHERE " + KEY_CANCELADO + " != 'S'");
        appendIn(where, args, KEY_STATUSPEDIDO, java.util.Arrays.asList(status));
        HashMap<String, Integer> map = new HashMap<>();
        Cursor c = null;
        try {
            c = getReadDb().rawQuery("SELECT " + KEY_STATUSPEDIDO + ", COUNT(*) FROM " + TABLE + where
                    + " GROUP BY " + KEY_STATUSPEDIDO, args.toArray(new String[0]));
            while (c.moveToNext()) {
                map.put(c.getString(0), c.getInt(1));
            }
        } finally {
            close(c);
        }
        return map;
    }

    public HashMap<String, Integer> countOrcamentosWeb() {
        return countPorStatus(Pedido.ORCAMENTO_ENVIADO, Pedido.ORCAMENTO_RETORNO);
    }

    public HashMap<String, Integer> countPropostasWeb() {
        return countPorStatus(Pedido.PROPOSTA_ENVIADA, Pedido.PROPOSTA_RETORNO);
    }

    public HashMap<String, Integer> countPropostasAprovadas() {
        return countPorStatus(Pedido.PROPOSTA_APROVADA, Pedido.PROPOSTA_REPROVADA);
    }

    /** Orders of the given company (by CNPJ) not sent to the office yet. */
    public List<Pedido> getPedidosNaoEnviadosRepmais(String cnpjEmpresa) {
        // The company is matched by CNPJ through the company table; the join is INNER, so orders
        // whose company code has no row there are never returned. Items are loaded for each order.
        return query(selectCab() + " INNER JOIN GUA_EMPRESAFAT ON (EMP_CODIGO = " + KEY_EMPRESA + ") WHERE EMP_CNPJ = ? AND "
                + KEY_ENVIADO_REPMAIS + " = 'N' AND " + KEY_ORCAMENTO + " = 'N' AND " + KEY_CANCELADO + " != 'S'",
                new String[]{cnpjEmpresa}, true);
    }

    // ---- dashboard counts -------------------------------------------------------------------

    public int countOrcamentos() {
        return count("SELECT COUNT(*) FROM " + TABLE + " WHERE " + KEY_ORCAMENTO + " = 'S' AND " + KEY_CANCELADO
                + " != 'S'", null);
    }

    /**
     * Budgets still within their validity: typed less than diasValidade days ago.
     */
    public int countOrcamentosAvencer(int diasValidade) {
        // date(typed, '+N days') must not fall before today: with 30 days of validity a budget
        // typed 30 days ago still counts, one typed 31 days ago does not. The number is bound as
        // text and concatenated into the date modifier.
        return count("SELECT COUNT(*) FROM " + TABLE + " WHERE " + KEY_ORCAMENTO + " = 'S' AND " + KEY_CANCELADO
                + " != 'S' AND date(" + KEY_DTPEDIDO + ", '+' || ? || ' days') >= date('now')",
                new String[]{String.valueOf(diasValidade)});
    }

    /** Unsent orders typed by a preposto (HPC_PREPOSTO set). */
    public int countPedidosPrepostos() {
        // Only positive preposto codes count, so the -1 that bindCabecalho uses for NULL and 0 are
        // left out.
        return count("SELECT COUNT(*) FROM " + TABLE + " WHERE " + KEY_PREPOSTO + " > 0 AND " + NAO_ENVIADOS, null);
    }

    /** Orders that came from the B2B shop (status ORC. B2B). */
    public int countPedidosB2B() {
        // Matched against the Pedido constant ORCAMENTO_B2B, excluding cancelled orders; the
        // budget flag is not tested.
        return count("SELECT COUNT(*) FROM " + TABLE + " WHERE " + KEY_STATUSPEDIDO + " = ? AND "
                + KEY_CANCELADO + " != 'S'", new String[]{Pedido.ORCAMENTO_B2B});
    }

    public int getQuantidadeClientesBloqueados() {
        // Reads the client table only; no order condition is involved.
        return count("SELECT COUNT(*) FROM GUA_CLIENTES WHERE CLI_BLOQUEADO = 'S'", null);
    }

    /** Clients with at least one sale order typed this month. */
    public int getQuantidadeClientesComPedidos() {
        // The month is compared with strftime on both sides, and SQLite's 'now' is UTC, so near a
        // month change the current month may differ from the device's local one.
        return count("SELECT COUNT(DISTINCT " + KEY_CODIGOCLIENTE + ") FROM " + TABLE + JOIN_TIPO + " WHERE TPP_VENDA = 'S' AND "
                + KEY_ORCAMENTO + " = 'N' AND " + KEY_CANCELADO + " != 'S' AND strftime('%Y-%m', " + KEY_DTPEDIDO
                + ") = strftime('%Y-%m', 'now')", null);
    }

    /** Number of orders per status, most frequent first. */
    public ArrayList<Pair<String, Integer>> getQuantidadeStatusOrdens() {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        Cursor c = null;
        try {
            // NULL and empty statuses are left out; equal counts have no set order among
            // themselves.
            c = getReadDb().rawQuery("SELECT " + KEY_STATUSPEDIDO + ", COUNT(*) AS QTDE FROM " + TABLE + " WHERE "
                    + KEY_STATUSPEDIDO + " IS NOT NULL AND " + KEY_STATUSPEDIDO + " != '' GROUP BY " + KEY_STATUSPEDIDO
                    + " ORDER BY QTDE DESC", null);
            while (c.moveToNext()) {
                list.add(new Pair<>(c.getString(0), c.getInt(1)));
            }
        } finally {
            close(c);
        }
        return list;
    }

    /** Value of the sale orders per day of this month, as orders holding a date and a value. */
    public List<Pedido> getSomaValorDataPedido() {
        List<Pedido> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Pedido objects serve as carriers: dataDigitacao holds the day and valorPedido its
            // total. Days without sales are absent, not zero.
            c = getReadDb().rawQuery("SELECT date(" + KEY_DTPEDIDO + ") AS DIA, SUM(" + KEY_VALORPEDIDO + ") FROM " + TABLE
                    + JOIN_TIPO + " WHERE TPP_VENDA = 'S' AND " + KEY_ORCAMENTO + " = 'N' AND " + KEY_CANCELADO
                    + " != 'S' AND strftime('%Y-%m', " + KEY_DTPEDIDO + ") = strftime('%Y-%m', 'now')"
                    + " GROUP BY DIA ORDER BY DIA", null);
            while (c.moveToNext()) {
                Pedido pedido = new Pedido();
                pedido.setDataDigitacao(c.getString(0));
                pedido.setValorPedido(c.getDouble(1));
                list.add(pedido);
            }
        } finally {
            close(c);
        }
        return list;
    }

    /** The distinct statuses the orders hold. */
    public List<String> getAllStatusPedido() {
        List<String> list = new ArrayList<>();
        Cursor c = null;
        try {
            // ORDER BY 1 sorts by the first select column, the status text.
            c = getReadDb().rawQuery("SELECT DISTINCT " + KEY_STATUSPEDIDO + " FROM " + TABLE + " WHERE "
                    + KEY_STATUSPEDIDO + " IS NOT NULL AND " + KEY_STATUSPEDIDO + " != '' ORDER BY 1", null);
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            close(c);
        }
        return list;
    }

    // ---- suggestions from the order history -------------------------------------------------

    /**
     * Products for a suggested list, from the client's history: the average quantity of each
     * product over its last sale orders, LISTA_ULTIMO_PEDIDO, LISTA_DOIS_ULTIMOS_PEDIDOS or
     * LISTA_TRES_ULTIMOS_PEDIDOS of them.
     */
    public List<ItemLista> getItensListaPedido(String codigoCliente, int tipo) {
        // The empty company string turns the company filter off, as the SQL tests ?3 = '' first.
        return getItensListaPedido(codigoCliente, tipo, "");
    }

    /** As above; a non-empty codigoEmpresa keeps only that company's orders. */
    private List<ItemLista> getItensListaPedido(String codigoCliente, int tipo, String codigoEmpresa) {
        // The list type is used directly as the number of orders bound to LIMIT ?2.
        int pedidos = tipo;
        // Numbered parameters are reused wherever they appear, so three arguments (client, order
        // count, company) serve both the outer and the inner query.
        String ultimos = "SELECT " + KEY_NUMPEDIDOEMP + " FROM " + TABLE + JOIN_TIPO + " WHERE " + KEY_CODIGOCLIENTE
                + " = ?1 AND (?3 = '' OR " + KEY_EMPRESA + " = ?3) AND TPP_VENDA = 'S' AND " + KEY_ORCAMENTO
                + " = 'N' AND " + KEY_CANCELADO + " != 'S'"
                + " ORDER BY date(" + KEY_DTPEDIDO + ") DESC, " + KEY_NUMPEDIDOEMP + " DESC LIMIT ?2";
        // Per product: the average sold quantity over the chosen orders and the highest packaging
        // code. The subquery picks orders by number only, while the outer query also filters items
        // by client and company, so a number shared with another client's order does not mix its
        // items in.
        String sql = "SELECT HPI_CODIGOPRODUTO, AVG(HPI_QTDEVENDIDA) AS QTDADE_ITENS, COUNT(*) AS VEZES,"
                + " MAX(HPI_CODEMBALAGEM) AS EMBALAGEM FROM GUA_HISTPEDITENS WHERE HPI_CODIGOCLIENTE = ?1"
                + " AND (?3 = '' OR HPI_CODIGOEMPRESA = ?3)"
                + " AND HPI_NUMPEDIDOEMP IN (" + ultimos + ") GROUP BY HPI_CODIGOPRODUTO ORDER BY HPI_CODIGOPRODUTO";
        List<ItemLista> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = getReadDb().rawQuery(sql, new String[]{codigoCliente, String.valueOf(pedidos), codigoEmpresa});
            while (c.moveToNext()) {
                ItemLista item = new ItemLista(String.valueOf(tipo), c.getString(0));
                // The average is rounded to the nearest whole unit: quantities 2, 3 and 3 average
                // 2.67 and give 3.
                item.setQuantidade((int) Math.round(c.getDouble(1)));
                item.setEmbalagem(c.getString(3));
                list.add(item);
            }
        } finally {
            close(c);
        }
        return list;
    }

    /**
     * The average quantities the client bought over its last three sale orders of the company,
     * as a list whose code is the last of those orders; null when the client has none.
     */
    public Lista getIaraSugestaoDadosTresUltimosPedidos(String codigoCliente, String codigoEmpresa) {
        Cursor c = null;
        String ultimo;
        try {
            // First finds the client's latest sale order in this company; without one the method
            // returns null before building any list.
            c = getReadDb().rawQuery("SELECT " + KEY_NUMPEDIDOEMP + " FROM " + TABLE + JOIN_TIPO + " WHERE "
                    + KEY_CODIGOCLIENTE + " = ? AND " + KEY_EMPRESA + " = ? AND TPP_VENDA = 'S' AND " + KEY_ORCAMENTO
                    + " = 'N' AND " + KEY_CANCELADO + " != 'S' ORDER BY date(" + KEY_DTPEDIDO + ") DESC, "
                    + KEY_NUMPEDIDOEMP + " DESC LIMIT 1", new String[]{codigoCliente, codigoEmpresa});
            if (!c.moveToFirst()) {
                return null;
            }
            // Read before the cursor is closed in finally.
            ultimo = c.getString(0);
        } finally {
            close(c);
        }
        Lista lista = new Lista(ultimo, "Sugest\u00e3o dos tr\u00eas \u00faltimos pedidos");
        List<ItemLista> itens = new ArrayList<>();
        // Reuses the private overload with three orders and the company filter; each item's list
        // code is set to the latest order number so it matches the list built above.
        for (ItemLista item : getItensListaPedido(codigoCliente, LISTA_TRES_ULTIMOS_PEDIDOS, codigoEmpresa)) {
            item.setCodigoLista(ultimo);
            itens.add(item);
        }
        lista.setItemListaList(itens);
        return lista;
    }

    /**
     * Header columns of one order for the Excel export: colunas is the select list the export
     * configuration built, with totals summed over the order's items.
     */
    public Collection<HashMap<String, Object>> getPedidoExportacaoExcel(String numeroPedido, String codigoTipoPedido,
                                                                         String codigoEmpresa, String colunas) {
        // colunas goes into the SQL unchanged, so it must be a valid select list over the header,
        // client, type, company and item tables joined here. As items are joined per row, a select
        // list without aggregates returns one row per item, and one made only of aggregates such
        // as SUM returns one row.
        List<HashMap<String, Object>> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = getReadDb().rawQuery("SELECT " + colunas + " FROM " + TABLE
                    + " LEFT JOIN GUA_CLIENTES ON (CLI_CODIGOCLIENTE = HPC_CODIGOCLIENTE) " + JOIN_TIPO
                    + " LEFT JOIN GUA_EMPRESAFAT ON (EMP_CODIGO = HPC_EMPRESA)"
                    + " LEFT JOIN GUA_HISTPEDITENS ON (HPI_CODIGOEMPRESA = HPC_EMPRESA AND HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP"
                    + " AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO) WHERE " + WHERE_CHAVE,
                    new String[]{codigoEmpresa, numeroPedido, codigoTipoPedido});
            while (c.moveToNext()) {
                // Each row's values from getAllValues are placed in a new HashMap.
                list.add(new HashMap<>(getAllValues(c)));
            }
        } finally {
            close(c);
        }
        return list;
    }
}
