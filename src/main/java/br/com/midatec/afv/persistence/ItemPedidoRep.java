/*
 * Reads and writes the order item rows of table GUA_HISTPEDITENS and runs the reporting and
 * suggestion queries built on them. Writes go from insertAll through insert to bindValues.
 * bindValues turns a Pedido and one ItemPedido into a row, and insert then stores that item's
 * segregations, future stock entries and multi-instance rows through their own repositories. Reads
 * go through bind, which rebuilds an ItemPedido from a cursor row and loads those related lists
 * back. Whole-order lookups and deletes are keyed by order number, company code and order type
 * code. The other methods build raw SQLite text whose placeholder tokens become positional or
 * numbered parameters, for ABC curves, purchase history, cut items and product suggestions; one
 * shared instance comes from getInstance.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.HistoricoEstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.HistoricoPedidosItem;
import br.com.midatec.afv.dados.ItemHistoricoMensalProduto;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dashboard.abc.model.ItemAbc;
import br.com.midatec.afv.dashboard.abc.model.ItemAbc.Tipo;
import br.com.midatec.afv.log.LogDataBase;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.db.RelationRepository;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.log.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The parent type is Pedido and the child is ItemPedido, so the overridden insert, getAllItens and
 * deleteAll take the order as the parent whose key fields locate or stamp the item rows.
 */
public class ItemPedidoRep extends RelationRepository<Pedido, ItemPedido> {

    /**
     * Item table. Its columns carry the HPI_ prefix, while the header table GUA_HISTPEDCAB, joined
     * by many queries here, uses HPC_ columns matched on number, order type and company.
     */
    public static final String TABLE = "GUA_HISTPEDITENS";

    /**
     * Together with KEY_CODIGOTIPOPEDIDO and KEY_CODIGOEMPRESA this column ties an item to its
     * order. hasItens, getAllItens, deleteAll and both getAllPorPedido overloads filter on all
     * three.
     */
    public static final String KEY_NUMPEDIDOEMP = "HPI_NUMPEDIDOEMP";
    public static final String KEY_CODIGOPRODUTO = "HPI_CODIGOPRODUTO";
    public static final String KEY_CODIGOTIPOPEDIDO = "HPI_CODIGOTIPOPEDIDO";
    public static final String KEY_CODIGOEMPRESA = "HPI_CODIGOEMPRESA";
    public static final String KEY_REFERENCIA = "HPI_REFERENCIA";
    public static final String KEY_DESCRICAOPRODUTO = "HPI_DESCRICAOPRODUTO";
    public static final String KEY_QTDEVENDIDA = "HPI_QTDEVENDIDA";
    public static final String KEY_QTDEFATURADA = "HPI_QTDEFATURADA";
    public static final String KEY_QTDECORTADA = "HPI_QTDECORTADA";
    public static final String KEY_DESCONTO = "HPI_DESCONTO";
    public static final String KEY_VALORVENDA = "HPI_VALORVENDA";
    public static final String KEY_CODIGOCLIENTE = "HPI_CODIGOCLIENTE";
    /**
     * bindValues writes the current device date here, not the order's own date, so saving an item
     * again moves it to the day of that save. The item-level product ABC queries filter their
     * period on this column.
     */
    public static final String KEY_DTPEDIDO = "HPI_DTPEDIDO";
    public static final String KEY_SITUACAOPEDIDO = "HPI_SITUACAOPEDIDO";
    /**
     * Receives Embalagem.toString() on write. bind uses it only when the serialized KEY_EMBALAGEM
     * value cannot be parsed back.
     */
    public static final String KEY_CODEMBALAGEM = "HPI_CODEMBALAGEM";
    public static final String KEY_QTDEEMBALAGEM = "HPI_QTDEEMBALAGEM";
    public static final String KEY_DESCRICAOEMB = "HPI_DESCRICAOEMB";
    public static final String KEY_CODIGOTABELA = "HPI_CODIGOTABELA";
    public static final String KEY_ALIQUOTAIPI = "HPI_ALIQUOTAIPI";
    public static final String KEY_VALORIPI = "HPI_VALORIPI";
    public static final String KEY_VALORST = "HPI_VALORST";
    public static final String KEY_VALORFCP = "HPI_VALORFCP";
    public static final String KEY_VALORFCPUNIT = "HPI_VALORFCPUNIT";

    public static final String KEY_VALORORIGINAL = "HPI_VALORORIGINAL";
    public static final String KEY_NCM = "HPI_NCM";
    public static final String KEY_VALORTOTAL = "HPI_VALORTOTAL";
	public static final String KEY_VALORBRUTO = "HPI_VALORBRUTO";
    public static final String KEY_VALORBASECOMISSAO = "HPI_VALORBASECOMISSAO";
    public static final String KEY_PERCENTUALCOMISSAO = "HPI_PERCENTUALCOMISSAO";
    public static final String KEY_VALORCOMISSAO = "HPI_VALORCOMISSAO";
    public static final String KEY_MENSAGEM = "HPI_MENSAGEM";
    public static final String KEY_DE = "HPI_DE";
    public static final String KEY_ATE = "HPI_ATE";
    public static final String KEY_CODIGOCOMISSAO = "HPI_CODIGOCOMISSAO";
    public static final String KEY_REPRESENTANTE = "HPI_REPRESENTANTE";
    public static final String KEY_VALORTABELA = "HPI_VALORTABELA";
    public static final String KEY_VALORDESCONTO = "HPI_VALORDESCONTO";
    public static final String KEY_OBSERVACAO = "HPI_OBSERVACAO";
    public static final String KEY_VALORSTUNIT = "HPI_VALORSTUNIT";
    public static final String KEY_CUSTOPRODUTO = "HPI_CUSTOPRODUTO";
    public static final String KEY_DESEMBUTEIPI = "HPI_DESEMBUTEIPI";
    public static final String KEY_VERBATOTAL = "HPI_VERBATOTAL";
	public static final String KEY_VERBABONIFICADA = "HPI_VERBABONIFICADA";
	public static final String KEY_PREPOSTO = "HPI_PREPOSTO";
    public static final String KEY_ESTOQUEDEBITAR = "HPI_ESTOQUEDEBITAR";
    public static final String KEY_VOLUME = "HPI_VOLUME";
    public static final String KEY_DTCORTE = "HPI_DTCORTE";
    public static final String KEY_PERCENTUALPROMOCAO = "HPI_PERCENTUALPROMOCAO";
    public static final String KEY_CODCONDPGTODIF = "HPI_CODCONDPGTODIF";
    public static final String KEY_OBSESTOQUEDEBITAR = "HPI_OBSESTOQUEDEBITAR";
    public static final String KEY_PESOBRUTO = "HPI_PESOBRUTO";
    public static final String KEY_PESOLIQUIDO = "HPI_PESOLIQUIDO";
    public static final String KEY_DIGITOUSENHA = "HPI_DIGITOUSENHA";
    public static final String KEY_RETORNO = "HPI_RETORNO";
    public static final String KEY_RETORNOMKP = "HPI_RETORNOMKP";
    public static final String KEY_CONSUMO = "HPI_CONSUMO";
    public static final String KEY_FRETE = "HPI_FRETE";
    public static final String KEY_MARGEMMINIMA = "HPI_MARGEMMINIMA";
    public static final String KEY_MARGEMREAL = "HPI_MARGEMREAL";
    public static final String KEY_PRECOCUSTO = "HPI_PRECOCUSTO";
    public static final String KEY_DESPESAOPERACIONAL = "HPI_DESPESAOPERACIONAL";
    public static final String KEY_DESCRICAOPDF = "HPI_DESCRICAOPDF";
    /**
     * Written as "S" when the item's packaging is decimal and "N" otherwise. bind and
     * bindHistoricoPedido treat only "S" as true.
     */
    public static final String KEY_EMBDECIMAL = "HPI_EMBDECIMAL";
    public static final String KEY_VALORAQUISICAO = "HPI_VALORAQUISICAO";
    public static final String KEY_NETSALE = "HPI_NETSALE";
    public static final String KEY_NETSALE2 = "HPI_NETSALE2";
    /**
     * Holds the item's packaging serialized by Embalagem.to as a one-element list. bind reads it
     * back with Embalagem.from and takes the first element.
     */
    public static final String KEY_EMBALAGEM = "HPI_EMBALAGEM";
    public static final String KEY_MVA = "HPI_MVA";
    public static final String KEY_CODIGOCEST = "HPI_CODIGOCEST";
    public static final String KEY_QTDEPROXIMASENTRADAS = "HPI_QTDEPROXIMASENTRADAS";
    /**
     * Written as "S" when the flag is set and as NULL otherwise; no "N" is ever stored here.
     */
    public static final String KEY_APLICAVALORORIGINAL = "HPI_APLICAVALORORIGINAL";
    public static final String KEY_JUSTIFICATIVAPROPOSTA = "HPI_JUSTIFICATIVAPROPOSTA";
    public static final String KEY_DATAHORAAPROVACAO = "HPI_DATAHORAAPROVACAO";
    public static final String KEY_IPMAQUINAAPROVACAO = "HPI_IPMAQUINAAPROVACAO";
    public static final String KEY_CPFRESPONSAVELAPROVACAO = "HPI_CPFRESPONSAVELAPROVACAO";
    public static final String KEY_PROPOSTAAPROVADA = "HPI_PROPOSTAAPROVADA";
    public static final String KEY_ITEMBLOQUEADOPROPOSTA = "HPI_ITEMBLOQUEADOPROPOSTA";
    public static final String KEY_VALORPROPOSTO = "HPI_VALORPROPOSTO";
    public static final String KEY_LIMITEPROPOSTA = "HPI_LIMITEPROPOSTA";
    public static final String KEY_MOTIVOBLOQPROPOSTA = "HPI_MOTIVOBLOQPROPOSTA";
    public static final String KEY_VALORMIX = "HPI_VALORMIX";
    /**
     * Order in which the item was typed. getAllPorPedido(String, String, String) sorts by it, and
     * bind passes -1 as the fallback when reading it.
     */
    public static final String KEY_SEQUENCIADIGITA =  "HPI_SEQUENCIADIGITA";
    public static final String KEY_MARGEMCONT =  "HPI_MARGEMCONTRIBUICAO";
    public static final String KEY_VRDESCONTOSUFRAMA = "HPI_VRDESCONTOSUFRAMA";

    /**
     * Lazily created shared instance; only getInstance assigns it.
     */
    private static ItemPedidoRep sInstance;
    /**
     * Returned by getContext and handed to TabelaPrecoRep, ItemPedidoSegregacaoRep and
     * ItemPedidoMultiInstanciaRep when items are bound or inserted.
     */
    Context mContext;

    /**
     * Column list for full-row selects through getSelection(COLUMNS) and query(TABLE, COLUMNS,
     * ...). bind reads every value by name, not by position, so the index comments only track this
     * array, and its order need not follow the declaration order above; KEY_VERBABONIFICADA sits
     * at 66 here.
     */
    public static final String[] COLUMNS = {
            KEY_NUMPEDIDOEMP, // 0
            KEY_CODIGOPRODUTO,// 1
            KEY_CODIGOTIPOPEDIDO,// 2
            KEY_CODIGOEMPRESA, // 3
            KEY_REFERENCIA,// 4
            KEY_DESCRICAOPRODUTO,// 5
            KEY_QTDEVENDIDA,// 6
            KEY_QTDEFATURADA,// 7
            KEY_QTDECORTADA,// 8
            KEY_DESCONTO,// 9
            KEY_VALORVENDA,// 10
            KEY_CODIGOCLIENTE,// 11
            KEY_DTPEDIDO,// 12
            KEY_SITUACAOPEDIDO,// 13
            KEY_CODEMBALAGEM,// 14
            KEY_QTDEEMBALAGEM,// 15
            KEY_DESCRICAOEMB,// 16
            KEY_CODIGOTABELA,// 17
            KEY_ALIQUOTAIPI,// 18
            KEY_VALORIPI,// 19
            KEY_VALORST,// 20
            KEY_VALORFCP,// 21
            KEY_VALORFCPUNIT, // 22
            KEY_VALORORIGINAL, // 23
            KEY_NCM, // 24
            KEY_VALORTOTAL, // 25
            KEY_VALORBRUTO,// 26
            KEY_VALORBASECOMISSAO,// 27
            KEY_PERCENTUALCOMISSAO,// 28
            KEY_VALORCOMISSAO, // 29
            KEY_MENSAGEM,// 30
            KEY_DE,// 31
            KEY_ATE,// 32
            KEY_CODIGOCOMISSAO,// 33
            KEY_REPRESENTANTE,// 34
            KEY_VALORTABELA,// 35
            KEY_VALORDESCONTO,// 36
            KEY_OBSERVACAO,// 37
            KEY_VALORSTUNIT,// 38
            KEY_CUSTOPRODUTO,// 39
            KEY_DESEMBUTEIPI,// 40
            KEY_VERBATOTAL,// 41
            KEY_PREPOSTO,// 42
            KEY_ESTOQUEDEBITAR,// 43
            KEY_VOLUME,// 44
            KEY_DTCORTE,// 45
            KEY_PERCENTUALPROMOCAO,// 46
            KEY_CODCONDPGTODIF,// 47
            KEY_OBSESTOQUEDEBITAR,// 48
            KEY_PESOBRUTO,// 49
            KEY_PESOLIQUIDO,// 50
            KEY_DIGITOUSENHA,// 51
            KEY_RETORNO,// 52
            KEY_RETORNOMKP,// 53
            KEY_CONSUMO,// 54
            KEY_FRETE, // 55
            KEY_MARGEMMINIMA, // 56
            KEY_MARGEMREAL, // 57
            KEY_PRECOCUSTO, // 58
            KEY_DESPESAOPERACIONAL, // 59
            KEY_DESCRICAOPDF, // 60
            KEY_EMBDECIMAL, // 61
            KEY_VALORAQUISICAO, // 62
            KEY_NETSALE, // 63
            KEY_NETSALE2, // 64
            KEY_EMBALAGEM, // 65
            KEY_VERBABONIFICADA, // 66
            KEY_MVA,// 67
            KEY_CODIGOCEST,// 68
            KEY_QTDEPROXIMASENTRADAS, // 69
            KEY_APLICAVALORORIGINAL, // 70
            KEY_ITEMBLOQUEADOPROPOSTA, // 71
            KEY_JUSTIFICATIVAPROPOSTA, // 72
            KEY_PROPOSTAAPROVADA, // 73
            KEY_DATAHORAAPROVACAO, // 74
            KEY_IPMAQUINAAPROVACAO, // 75
            KEY_VALORPROPOSTO, // 76
            KEY_LIMITEPROPOSTA, // 77
            KEY_MOTIVOBLOQPROPOSTA, // 78
            KEY_CPFRESPONSAVELAPROVACAO, // 79
            KEY_VALORMIX, // 80
            KEY_SEQUENCIADIGITA, // 81
            KEY_MARGEMCONT, // 82
            KEY_VRDESCONTOSUFRAMA // 83
    };

    /**
     * Private, so instances come only from getInstance.
     */
    private ItemPedidoRep() {
    }

    /**
     * Builds an ItemPedido from the current cursor row. It also reads PRO_ and CPG_ columns, which
     * only the getAllPorPedido overloads select through their joins of GUA_PRODUTOS and
     * GUA_CONDPGTO. Callers that select only COLUMNS depend on how the inherited getString and
     * getDouble helpers treat a column absent from the cursor. Each call also queries four other
     * repositories, so binding many rows runs several extra lookups per row.
     */
    private ItemPedido bind(Cursor c) {
        ItemPedido item = new ItemPedido();

        // The order key fields come first; the price table and related-list lookups further down
        // read them back from the item.
        item.setNumeroPedidoEmpresa(getString(c, KEY_NUMPEDIDOEMP));
        item.setCodigoProduto(getString(c, KEY_CODIGOPRODUTO));
        item.setCodigoTipoPedido(getString(c, KEY_CODIGOTIPOPEDIDO));
        item.setCodigoEmpresa(getString(c, KEY_CODIGOEMPRESA));
        item.setReferenciaProduto(getString(c, KEY_REFERENCIA));
        item.setDescricaoProduto(getString(c, KEY_DESCRICAOPRODUTO));
        item.setQuantidadeVendida(getDouble(c, KEY_QTDEVENDIDA));
        item.setQuanidadeFaturada(getDouble(c, KEY_QTDEFATURADA));
        item.setQuantidadeCortada(getDouble(c, KEY_QTDECORTADA));
        item.setDesconto(getDouble(c, KEY_DESCONTO));
        item.setValorVenda(getDouble(c, KEY_VALORVENDA));
        item.setCodigoCliente(getString(c, KEY_CODIGOCLIENTE));
        // The date read here is the save date that bindValues stamped on the row, not a date kept
        // on the header.
        item.setDataPedido(getDate(c, KEY_DTPEDIDO));
        item.setSituacaoPedido(getString(c, KEY_SITUACAOPEDIDO));
        item.setDescricaoEmbalagem(getString(c, KEY_DESCRICAOEMB));
        item.setTabelaPreco(getString(c, KEY_CODIGOTABELA));
        item.setAliquotaIPI(getDouble(c, KEY_ALIQUOTAIPI));
        item.setValorIPI(getDouble(c, KEY_VALORIPI));
        item.setValorST(getDouble(c, KEY_VALORST));
        item.setValorFCP(getDouble(c, KEY_VALORFCP));
        item.setValorFCPUnit(getDouble(c, KEY_VALORFCPUNIT));
        item.setValorOriginal(getDouble(c, KEY_VALORORIGINAL));
        item.setClassificacaoFiscal(getString(c, KEY_NCM));
        item.setValorTotal(getDouble(c, KEY_VALORTOTAL));
        item.setValorBruto(getDouble(c, KEY_VALORBRUTO));
        item.setValorBaseComissao(getDouble(c, KEY_VALORBASECOMISSAO));
        item.setPercentualComissao(getDouble(c, KEY_PERCENTUALCOMISSAO));
        item.setValorComissao(getDouble(c, KEY_VALORCOMISSAO));
        item.setMensagem(getString(c, KEY_MENSAGEM));
        // De and ate are read with -1 passed as the fallback value to getInt.
        item.setDe(getInt(c, KEY_DE, -1));
        item.setAte(getInt(c, KEY_ATE, -1));
        item.setCodigoComissao(getString(c, KEY_CODIGOCOMISSAO));
        item.setValorTabela(getDouble(c, KEY_VALORTABELA));
        item.setValorDesconto(getDouble(c, KEY_VALORDESCONTO));
        item.setObservacao(getString(c, KEY_OBSERVACAO));
        item.setValorSTUnit(getDouble(c, KEY_VALORSTUNIT));
        item.setCustoProduto(getDouble(c, KEY_CUSTOPRODUTO));
        // These three values come from the GUA_PRODUTOS join, not from the item table itself.
        item.setMarca(getString(c, "PRO_CODIGOMARCA"));
        item.setEan13(getString(c, "PRO_EAN13"));
        item.setDun14(getString(c, "PRO_DUN14"));
        item.setDesembuteIpi(getString(c, KEY_DESEMBUTEIPI));
        item.setVerbaTotal(getDouble(c, KEY_VERBATOTAL));
        item.setVerbaBonificada(getDouble(c, KEY_VERBABONIFICADA));

		// The volume is logged at info level on every load, matching the log line written in
		// bindValues on save.
		double volume =  getDouble(c, KEY_VOLUME);

        Log.i("ItemPedidoRep", "Loading item "  + item.getCodigoProduto() + " from DB: volume=" + volume);

		item.setVolume(volume);

        item.setPeso(getDouble(c, KEY_PESOBRUTO));
        item.setPesoLiquido(getDouble(c, KEY_PESOLIQUIDO));
        item.setRetorno(getDouble(c, KEY_RETORNO));
        item.setRetornoMarkup(getDouble(c, KEY_RETORNOMKP));
        item.setConsumo(getBoolean(c, KEY_CONSUMO));
        item.setFrete(getDouble(c, KEY_FRETE));
        item.setMargemMinima(getDouble(c, KEY_MARGEMMINIMA));
        item.setMargemReal(getDouble(c, KEY_MARGEMREAL));
        // Checked by column index instead of through a helper: getColumnIndex returns -1 when the
        // cursor lacks the column, as in queries that select only COLUMNS, and a NULL value leaves
        // the item's ideal margin as it was.
        int indiceProdutoIdeal = c.getColumnIndex("PRO_CONTRIBUICAOIDEAL");
        if (indiceProdutoIdeal >= 0 && !c.isNull(indiceProdutoIdeal))
            item.setMargemIdealProd(c.getDouble(indiceProdutoIdeal));
        item.setPrecoCusto(getDouble(c, KEY_PRECOCUSTO));
        item.setDespesaOperacional(getDouble(c, KEY_DESPESAOPERACIONAL));
        item.setDescricaoPdf(getString(c, KEY_DESCRICAOPDF));
        item.setValorAquisicao(getDouble(c, KEY_VALORAQUISICAO));
        item.setNetSale(getDouble(c, KEY_NETSALE));
        item.setNetSale2(getDouble(c, KEY_NETSALE2));
        item.setQuantidadeEmbalagem(getDouble(c, KEY_QTDEEMBALAGEM));
        item.setPercentualPromocao(getDouble(c, KEY_PERCENTUALPROMOCAO));
        item.setDigitouSenha(getString(c, KEY_DIGITOUSENHA));
        // Product packing quantity from the join, read with 1.0 as the fallback passed to
        // getDouble.
        item.setFatorVenda(getDouble(c, "PRO_QTDEEMBALAGEM", 1.0));
        item.setObsEstoqueDebitar(getString(c, KEY_OBSESTOQUEDEBITAR));
        item.setMva(getDouble(c, KEY_MVA));
        item.setCodigoCest(getString(c, KEY_CODIGOCEST));
        // The fallbacks passed from here on are 0.0 for amounts, "N" for the approval and block
        // flags, "" for the reason and -1 for the typing order.
        item.setQtdeProximasEntradas(getDouble(c, KEY_QTDEPROXIMASENTRADAS, 0.0));
        item.setAplicaValorOriginal(getBoolean(c, KEY_APLICAVALORORIGINAL));

        item.setJustificativaPropWeb(getString(c, KEY_JUSTIFICATIVAPROPOSTA));
        item.setDataHoraAprovacao(getString(c, KEY_DATAHORAAPROVACAO));
        item.setIpMaquinaAprovacao(getString(c, KEY_IPMAQUINAAPROVACAO));
        item.setCpfResponsavelAprovacao(getString(c, KEY_CPFRESPONSAVELAPROVACAO));
        // The approval flag read here is what hasItensAprovados and hasItensReprovados test after
        // binding every row of an order.
        item.setItemPropAprovado(getString(c, KEY_PROPOSTAAPROVADA, "N"));
        item.setItemPropBloqueado(getString(c, KEY_ITEMBLOQUEADOPROPOSTA, "N"));
        item.setProposto(getDouble(c, KEY_VALORPROPOSTO, 0.0));
        item.setLimite(getDouble(c, KEY_LIMITEPROPOSTA, 0.0));
        item.setMotivoProposta(getString(c,KEY_MOTIVOBLOQPROPOSTA, ""));
        item.setValorMix(getDouble(c, KEY_VALORMIX, 0.0));
        item.setSequenciaDigitacao(getInt(c, KEY_SEQUENCIADIGITA, -1));
        item.setMargemContribuicao(getDouble(c, KEY_MARGEMCONT, 0.0));
        item.setValorDescontoFiscal(getDouble(c, KEY_VRDESCONTOSUFRAMA, 0.0));

        // Related data are loaded per item by passing the item to each repository; the price table
        // lookup needs both the table code and the company code already set above, so these calls
        // must stay after the setters.
        item.setTabela(TabelaPrecoRep.getInstance(mContext).getById(item.getTabelaPreco(), item.getCodigoEmpresa()));
        item.setSegregacoes(ItemPedidoSegregacaoRep.getInstance(mContext).getAllItens(item));
        item.setHistoricoEstoquesFuturos(HistoricoEstoqueEmpresaFuturoRep.getInstance().getAll(item));
        item.setItensMultiInstancia(ItemPedidoMultiInstanciaRep.getInstance(mContext).getAllItens(item));
        // Called only after the segregations, future stock history and multi-instance lists have
        // been attached to the item.
        item.calculaEstoqueImediatoVendido();

        // The serialized packaging list is tried first. If parsing throws, or the list is empty so
        // that get(0) throws IndexOutOfBoundsException, the catch builds an Embalagem from the
        // packaging code, the integer packaging quantity and the "S" decimal flag, with fixed
        // values for the remaining arguments.
        try {
            List<Embalagem> embalagens = Embalagem.from(getString(c, KEY_EMBALAGEM));
            item.setEmbalagem(embalagens.get(0));
        } catch (Exception e1) {
            String embalagemDecimal = getString(c, KEY_EMBDECIMAL);
            item.setEmbalagem(new Embalagem(
                    getString(c, KEY_CODEMBALAGEM),
                    getInt(c, KEY_QTDEEMBALAGEM),
                    0.0,
                    0.0,
                    embalagemDecimal != null && embalagemDecimal.equals("S"),
                    1.0,
                    0.0,
                    0.0));
        }

        // An item-specific payment condition exists only when its code is non-empty; bindValues
        // writes "" for items without one. Its fields come from the LEFT JOIN on GUA_CONDPGTO, and
        // any exception while reading them leaves the item without a condition instead of failing
        // the whole bind.
        String codCondPgtoItemRTV = getString(c, KEY_CODCONDPGTODIF);
        if (!isNullOrEmpty(codCondPgtoItemRTV)) {
            try {
                CondicaoPagamento condPg = new CondicaoPagamento();
                condPg.setCodigo(codCondPgtoItemRTV);
                condPg.setDescricao(getString(c, "CPG_DESCRICAO"));
                condPg.setFatorFinanceiro(getDouble(c, "CPG_INDICECONDPAGTO")); // fator financeiro
                condPg.setParcelas(getInt(c, "CPG_PARCELAS"));
                condPg.setCondicaoVenda(getString(c, "CPG_CONDICAOVENDA"));
                condPg.setValorMinimoPedido(getDouble(c, "CPG_PEDIDOMINIMO"));
                condPg.setValorMinimoParcela(getDouble(c, "CPG_PARCELAMINIMA"));
                condPg.setComissaoAdicional(getDouble(c, "CPG_COMISSAOADICIONAL"));
                condPg.setAplicaAFV(getString(c, "CPG_APLICAAFV"));
                condPg.setDiferenciada(getString(c, "CPG_DIFERENCIADA"));
                condPg.setObrigaCondSenha(getString(c, "CPG_OBRIGACONDSENHA"));
                condPg.setIndiceFinal(getDouble(c, "CPG_INDICECONDPAGTOFINAL"));

                item.setCondPgtoItem(condPg);
            } catch (Exception ignored) {
            }
        }

        // A value containing a slash is passed through Utils.enviaData before it is set on the
        // item; any other value, null included, is set unchanged.
        String finalEstoqueDebitar = getString(c, KEY_ESTOQUEDEBITAR);

        if (finalEstoqueDebitar != null && finalEstoqueDebitar.contains("/")) {
            item.setEstoqueDebitar(Utils.enviaData(finalEstoqueDebitar));
        } else {
            item.setEstoqueDebitar(finalEstoqueDebitar);
        }

        return item;
    }

    /**
     * Builds a history entry from a join of item and header rows. In both callers HPI_QTDEFATURADA
     * is an alias computed as sold minus cut, the date is the header's HPC_DTPEDIDO text, and the
     * decimal flag is true only for "S", with "N" as the fallback.
     */
    private HistoricoPedidosItem bindHistoricoPedido(Cursor c) {
        return new HistoricoPedidosItem(
                getDouble(c, KEY_QTDEFATURADA),
                getDouble(c, KEY_VALORVENDA),
                getString(c, "HPC_DTPEDIDO"),
                getString(c, KEY_CODEMBALAGEM),
                getString(c, KEY_EMBDECIMAL,"N").equals("S"));
    }

    private ItemHistoricoMensalProduto bindHistoricoProduto(Cursor c) {
        return new ItemHistoricoMensalProduto();
    }

    /**
     * Maps a suggestion row to an ItemLista. The averaged or summed quantity is narrowed to float
     * and rounded to the nearest int by Math.round, so 2.5 becomes 3 and 2.4 becomes 2.
     */
    private ItemLista bindItensSugestaoIara(Cursor c) {
        ItemLista iara = new ItemLista();
        iara.setQuantidade(Math.round(getDouble(c, "QTDADE_ITENS").floatValue()));
        iara.setCodigoProduto(getString(c, KEY_CODIGOPRODUTO));

        return iara;
    }


    /**
     * Turns one item into the row that insert writes. Order-level values (ERP number, order type,
     * company, preposto, representative, and client when the item has none) come from pedido, so
     * pedido needs a company and an order type, plus a client whenever the item's own client code
     * is empty. Every save resets the status to "NAO ENVIADO" and the date to today.
     */
    private ContentValues bindValues(Pedido pedido, ItemPedido item, int decimaisParaValorDesconto) {

        // The yyyy-MM-dd text is the form SQLite's DATE() and strftime() parse, which the period
        // filters in the ABC and history queries apply to this column.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String data = df.format(new Date());

        // Currency decimal places of the order's company, used for every arre call below and for
        // MathUtil.Arre on the sale value; only KEY_DESCONTO uses 10 places instead.
        int decimaisMoeda = pedido.getEmpresa().getEmpresaDecimais();

        final ContentValues values = new ContentValues();
        // The order number comes from pedido, not from the item; insertAll has already copied it
        // onto each item before this point.
        values.put(KEY_NUMPEDIDOEMP, pedido.getNumeroPedidoERP());
        values.put(KEY_CODIGOPRODUTO, item.getCodigoProduto());
        values.put(KEY_REFERENCIA, item.getReferenciaProduto());
        values.put(KEY_CODIGOTIPOPEDIDO, pedido.getTipoPedido().getCodigo());
        values.put(KEY_CODIGOEMPRESA, pedido.getEmpresa().getCodigo());
        values.put(KEY_DESCRICAOPRODUTO, item.getDescricaoProduto());
        values.put(KEY_QTDEVENDIDA, item.getQuantidadeVendida());
        values.put(KEY_QTDEFATURADA, item.getQuantidadeFaturada());
        values.put(KEY_QTDECORTADA, item.getQuantidadeCortada());
        // The order's representative wins; when it is null or empty the seller code configured in
        // Param is stored.
        values.put(KEY_REPRESENTANTE, !StringUtils.isNullOrEmpty(pedido.getRepresentante())
                ? pedido.getRepresentante() : Param.getParam().getCodigoVendedor());
        // The discount percentage keeps 10 decimal places, while money values below use the
        // company's currency places.
        values.put(KEY_DESCONTO, arre(item.getDesconto(),10));
        values.put(KEY_EMBDECIMAL, item.getEmbalagem().isDecimal() ? "S":"N");
        values.put(KEY_VALORVENDA, MathUtil.Arre(item.getValorVenda(), decimaisMoeda));
        // The item's own client code wins; otherwise the order's client is used, which then must
        // be non-null.
        values.put(KEY_CODIGOCLIENTE,
                !StringUtils.isNullOrEmpty(item.getCodigoCliente()) ? item.getCodigoCliente() : pedido.getCliente().getCodigoCliente());
        values.put(KEY_DTPEDIDO, data);
        // Every write, including a replace of an existing row, marks the item as not sent.
        values.put(KEY_SITUACAOPEDIDO, "NAO ENVIADO");
        values.put(KEY_CODEMBALAGEM, item.getEmbalagem().toString());
        values.put(KEY_QTDEEMBALAGEM, item.getQuantidadeEmbalagem());
        values.put(KEY_DESCRICAOEMB, item.getDescricaoEmbalagem());
        // The price table code is stored only when the order type uses price tables and the item
        // has a code; otherwise "" is stored, and bind later passes that "" to
        // TabelaPrecoRep.getById.
        values.put(KEY_CODIGOTABELA, pedido.getTipoPedido().utilizaTabelaPreco()
                && item.getTabelaPreco()!= null ? item.getTabelaPreco() : "");
        values.put(KEY_ALIQUOTAIPI, arre(item.getAliquotaIPI(), decimaisMoeda));
        values.put(KEY_VALORIPI, arre(item.getValorIPI(), decimaisMoeda));
        values.put(KEY_VALORST, arre(item.getValorST(), decimaisMoeda));
        values.put(KEY_VALORFCP, arre(item.getValorFCP(), decimaisMoeda));
        values.put(KEY_VALORFCPUNIT, arre(item.getValorFCPUnit(), decimaisMoeda));
        values.put(KEY_VALORORIGINAL, arre(item.getValorOriginal(), decimaisMoeda));
        values.put(KEY_NCM, item.getClassificacaoFiscal());
        values.put(KEY_VALORTOTAL, arre(item.getValorTotal(), decimaisMoeda));
		values.put(KEY_VALORBRUTO, arre(item.getValorBruto(), decimaisMoeda));
        values.put(KEY_VALORBASECOMISSAO, arre(item.getValorBaseComissao(), decimaisMoeda));
        values.put(KEY_PERCENTUALCOMISSAO, arre(item.getPercentualComissao(), decimaisMoeda));
        values.put(KEY_VALORCOMISSAO, arre(item.getValorComissao(), decimaisMoeda));
        values.put(KEY_MENSAGEM, item.getMensagem());
        values.put(KEY_DE, item.getDe());
        values.put(KEY_ATE, item.getAte());
        values.put(KEY_CODIGOCOMISSAO, item.getCodigoComissao());
        values.put(KEY_OBSERVACAO, item.getObservacao());
        values.put(KEY_VALORDESCONTO, arre(item.getValorDesconto(), decimaisMoeda));
        values.put(KEY_VALORTABELA, arre(item.getValorTabela(), decimaisMoeda));
        values.put(KEY_VALORSTUNIT, arre(item.getValorSTUnit(), decimaisMoeda));
        values.put(KEY_CUSTOPRODUTO, arre(item.getCustoProduto(), decimaisMoeda));
        values.put(KEY_DESEMBUTEIPI, item.getDesembuteIpi());
        values.put(KEY_VERBATOTAL, item.getVerbaTotal());
        values.put(KEY_VERBABONIFICADA, item.getVerbaBonificada());
        values.put(KEY_PREPOSTO, pedido.getPreposto());
        values.put(KEY_ESTOQUEDEBITAR, item.getEstoqueDebitar());
        // Logged at info level so the volume being stored can be compared with the one bind logs
        // when the row is loaded.
        Log.i("ItemPedidoRep", "Saving item "  + item.getCodigoProduto() + " to DB: volume=" + item.getVolume());
		values.put(KEY_VOLUME, item.getVolume());
        values.put(KEY_PESOBRUTO, item.getPeso());
        values.put(KEY_PESOLIQUIDO, item.getPesoLiquido());
        values.put(KEY_RETORNO, item.getRetorno());
        values.put(KEY_RETORNOMKP, item.getRetornoMarkup());
        values.put(KEY_CONSUMO, item.getConsumo());
        values.put(KEY_MARGEMMINIMA, item.getMargemMinima());
        values.put(KEY_MARGEMREAL, item.getMargemReal());
        values.put(KEY_PRECOCUSTO, item.getPrecoCusto());
        values.put(KEY_DESPESAOPERACIONAL, item.getDespesaOperacional());
        values.put(KEY_DESCRICAOPDF, item.getDescricaoPdf());
        values.put(KEY_PERCENTUALPROMOCAO, arre(item.getPercentualPromocao(), decimaisMoeda));
        // An empty string, not null, marks an item without its own payment condition; bind checks
        // for null or empty before reading the joined CPG_ columns.
        values.put(KEY_CODCONDPGTODIF, item.getCondPgtoItem() != null ? item.getCondPgtoItem().getCodigo() : "");
        values.put(KEY_OBSESTOQUEDEBITAR, item.getObsEstoqueDebitar());
        values.put(KEY_DIGITOUSENHA, item.getDigitouSenha());
        values.put(KEY_FRETE, item.getFrete());
        values.put(KEY_VALORAQUISICAO, item.getValorAquisicao());
        values.put(KEY_NETSALE, item.getNetSale());
        values.put(KEY_NETSALE2, item.getNetSale2());
        // The packaging is stored as a one-element list so bind can rebuild it with
        // Embalagem.from(...).get(0).
        values.put(KEY_EMBALAGEM,
                Embalagem.to(Collections.singletonList(item.getEmbalagem())));
        values.put(KEY_MVA, item.getMva());
        values.put(KEY_CODIGOCEST, item.getCodigoCest());
        values.put(KEY_QTDEPROXIMASENTRADAS, item.getQtdeProximasEntradas());
        values.put(KEY_APLICAVALORORIGINAL, item.isAplicaValorOriginal() ? "S" : null);
        values.put(KEY_JUSTIFICATIVAPROPOSTA, item.getJustificativaPropWeb());
        values.put(KEY_DATAHORAAPROVACAO, item.getDataHoraAprovacao());
        values.put(KEY_IPMAQUINAAPROVACAO, item.getIpMaquinaAprovacao());
        values.put(KEY_CPFRESPONSAVELAPROVACAO, item.getCpfResponsavelAprovacao());
        values.put(KEY_PROPOSTAAPROVADA, item.getItemPropAprovado());
        values.put(KEY_ITEMBLOQUEADOPROPOSTA, item.getItemPropBloqueado());
        values.put(KEY_VALORPROPOSTO, item.getProposto());
        values.put(KEY_LIMITEPROPOSTA, item.getLimite());
        values.put(KEY_MOTIVOBLOQPROPOSTA, item.getMotivoProposta());
        values.put(KEY_VALORMIX, item.getValorMix());
        // The typing sequence is stored so getAllPorPedido can return items in the order they were
        // typed.
        values.put(KEY_SEQUENCIADIGITA, item.getSequenciaDigitacao());
        values.put(KEY_MARGEMCONT,item.getMargemContribuicao());
        values.put(KEY_VRDESCONTOSUFRAMA, item.getValorDescontoFiscal());

        return values;
    }

    /**
     * Creates the single instance on the first call; the method is synchronized so two threads
     * cannot each create one.
     */
    public static synchronized ItemPedidoRep getInstance() {
        if (sInstance == null) {
            sInstance = new ItemPedidoRep();
        }

        return sInstance;
    }

    /**
     * Ranks up to ten products of the company with status 'L' by the average number of units per
     * sale line, where units are quantity sold times packing quantity. The LEFT JOINs keep
     * products never sold, COALESCE gives them 1, and the IS NULL alternatives in the WHERE let
     * those unmatched rows pass the order type and header filters.
     */
    private List<ItemLista> getProdutosLancamento(String codigoEmpresa) {

        List<ItemLista> lista = new ArrayList<>();

        String select = " SELECT " +
                " 	prod.PRO_CODIGO AS HPI_CODIGOPRODUTO," +
                " 	COALESCE(AVG(itens.HPI_QTDEVENDIDA * itens.HPI_QTDEEMBALAGEM), 1) AS QTDADE_ITENS" +
                " FROM" +
                " 	GUA_PRODUTOS AS prod" +
                " 	LEFT JOIN GUA_HISTPEDITENS AS itens ON prod.PRO_CODIGO = itens.HPI_CODIGOPRODUTO" +
                " 	AND prod.PRO_CODIGOEMPRESA = itens.HPI_CODIGOEMPRESA" +
                " 	LEFT JOIN GUA_HISTPEDCAB AS cab ON itens.HPI_NUMPEDIDOEMP = cab.HPC_NUMPEDIDOEMP" +
                " 	AND itens.HPI_CODIGOEMPRESA = cab.HPC_EMPRESA" +
                " 	AND itens.HPI_CODIGOTIPOPEDIDO = cab.HPC_CODIGOTIPOPEDIDO" +
                " 	LEFT JOIN GUA_TIPOPEDIDO AS tpp ON cab.HPC_CODIGOTIPOPEDIDO = tpp.TPP_CODIGO" +
                " WHERE" +
                " 	prod.PRO_STATUS = 'L'" +
                " 	AND prod.PRO_CODIGOEMPRESA = :empresa" +
                " 	AND (tpp.TPP_VENDA = 'S' OR tpp.TPP_VENDA IS NULL)" +
                " 	AND (cab.HPC_ENVIADO = 'S' OR cab.HPC_ENVIADO IS NULL)" +
                " 	AND (cab.HPC_CANCELADO = 'N' OR cab.HPC_CANCELADO IS NULL)" +
                " GROUP BY" +
                " 	prod.PRO_CODIGO" +
                " ORDER BY" +
                " 	QTDADE_ITENS DESC" +
                " LIMIT 10;" +
                " ";

        // The token occurs once, so a plain positional ? with a one-element argument array is
        // enough.
        String query = select.replace(":empresa", "?");

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(query, new String[]{codigoEmpresa});
            while (c.moveToNext()) {
                lista.add(bindItensSugestaoIara(c));
            }
        } finally {
            close(c);
        }

        return lista;
    }

    /**
     * Ranks up to ten products with the given status by average units per line, using for each
     * client of the company the sent, non-cancelled sale order with the latest date. The inner
     * query groups by client with MAX(HPC_DTPEDIDO), and SQLite fills the bare order number column
     * from the row holding that maximum, so each client contributes its latest order.
     */
    private List<ItemLista> getTopVendidosUltimosPedidosPorStatus(Produto.STATUS status, String codigoEmpresa) {

        List<ItemLista> lista = new ArrayList<>();

        String select = "SELECT" +
                " itens.HPI_CODIGOPRODUTO," +
                " AVG(itens.HPI_QTDEVENDIDA * itens.HPI_QTDEEMBALAGEM) AS QTDADE_ITENS" +
                " FROM GUA_HISTPEDITENS as itens" +
                "          inner join GUA_PRODUTOS as prod ON PRO_CODIGO = HPI_CODIGOPRODUTO " +
                " and PRO_CODIGOEMPRESA = HPI_CODIGOEMPRESA" +
                "          inner join GUA_TIPOPEDIDO ON TPP_CODIGO = HPI_CODIGOTIPOPEDIDO" +
                " WHERE HPI_NUMPEDIDOEMP IN (select codigo_pedido" +
                " from (select distinct HPI_NUMPEDIDOEMP as codigo_pedido, MAX(HPC_DTPEDIDO)" +
                "                                                       from GUA_HISTPEDITENS" +
                "                                                                inner join GUA_HISTPEDCAB on HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP" +
                "                                                           and HPC_EMPRESA = HPI_CODIGOEMPRESA" +
                "                                                           and HPC_CODIGOTIPOPEDIDO = HPI_CODIGOTIPOPEDIDO" +
                "                                                                inner join GUA_TIPOPEDIDO ON TPP_CODIGO = HPC_CODIGOTIPOPEDIDO" +
                "                                                                inner join GUA_PRODUTOS on HPI_CODIGOPRODUTO = PRO_CODIGO" +
                "                                                           and PRO_CODIGOEMPRESA = HPI_CODIGOEMPRESA" +
                "                                                       where PRO_STATUS = :status " +
                "                                                         and TPP_VENDA = 'S' AND HPC_ENVIADO ='S' " +
                "                                                         AND HPC_CANCELADO = 'N'" +
                "                                                         and HPI_CODIGOEMPRESA = :empresa" +
                "                                                       group by HPI_CODIGOCLIENTE))" +
                " AND PRO_STATUS = :status and itens.HPI_CODIGOEMPRESA = :empresa " +
                " GROUP BY itens.HPI_CODIGOPRODUTO " +
                " ORDER BY QTDADE_ITENS DESC " +
                " LIMIT 10; ";

        // Numbered parameters let each token appear twice yet bind to one argument; the argument
        // array must list the status first and the company second to match ?1 and ?2.
        String query = select.replace(":status", "?1")
                .replace(":empresa", "?2");

        Cursor c = null;

        try{

            // PRO_STATUS is compared as text with status.toString().
            c = getReadDb().rawQuery(query, new String[]{status.toString(), codigoEmpresa});
            while (c.moveToNext()){
                lista.add(bindItensSugestaoIara(c));
            }

        } finally {
            close(c);
        }

        return lista;

    }

    /**
     * Loads all items of one order in typing order. The select adds the product and
     * payment-condition columns that bind reads, through LEFT JOINs, so an item without a product
     * or condition row is still returned.
     */
    public List<ItemPedido> getAllPorPedido(String numPedido, String codTipoPedido, String codEmpresa) {

        List<ItemPedido> lista = new ArrayList<>();

        final StringBuilder query = new StringBuilder()
                .append(" select " + getSelection(COLUMNS) + ","
                        + getSelection("PRO_CODIGOMARCA", "PRO_EAN13",
                        "PRO_DUN14", "PRO_QTDEEMBALAGEM", "PRO_CONTRIBUICAOIDEAL") + ","
                        + getSelection(CondicaoPagamentoRep.COLUMNS)
                        + " from " + TABLE)
                .append(" LEFT JOIN GUA_PRODUTOS ON (" + KEY_CODIGOPRODUTO + " = PRO_CODIGO" +
                        " AND " + KEY_CODIGOEMPRESA + " = PRO_CODIGOEMPRESA) ")
                .append(" LEFT JOIN GUA_CONDPGTO ON (" + KEY_CODCONDPGTODIF + " = CPG_CODIGO) ")
                .append(" WHERE " + KEY_CODIGOEMPRESA + " = ? AND " + KEY_NUMPEDIDOEMP + " = ? AND " + KEY_CODIGOTIPOPEDIDO + " = ? ORDER BY " + KEY_SEQUENCIADIGITA);

        // The argument order company, number, type follows the order of the ? marks in the WHERE
        // clause.
        String[] params = new String[]{codEmpresa, numPedido, codTipoPedido};

        Cursor c = null;

        try{
            c = getReadDb().rawQuery(query.toString(), params);
            while (c.moveToNext()) {
                lista.add(bind(c));
            }
        } finally {
            close(c);
        }

        return lista;
    }

    /**
     * Overrides the base class hook with the mContext field.
     */
    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Builds the arguments for the ABC queries: ?1 is always the company from Param, and the
     * representative code is added as ?2 only when a representative is given, since only then does
     * the SQL contain ?2. With no representative the result is {empresa}; with one whose code is
     * "12" it is {empresa, "12"}.
     */
    private String[] getArgsCurvaAbc(Representante representante, String codigo) {
        String empresa = String.valueOf(Param.getParam().getCodigoEmpresa());
        if (representante == null) {
            return new String[]{empresa};
        }
        return new String[]{empresa, String.valueOf(codigo)};
    }

    /**
     * Dispatches on the curve type. Products use the WITH-based query above KitKat and the
     * join-based query up to KitKat; clients and representatives have their own queries, and any
     * other type yields an empty list. meses follows one rule in all of them: above zero, orders
     * from the last meses months; zero, the current calendar month; negative, no date limit.
     */
    public List<ItemAbc> getCurvaAbc(Tipo tipo, Representante representante, int meses) {
        List<ItemAbc> entities = new ArrayList<>();

        if (tipo.equals(Tipo.PRODUTO)) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                return getOlderCurvaAbcProduto(tipo, representante, meses);
            } else {
                return getCurvaAbcProduto(tipo, representante, meses);
            }
        } else if (tipo.equals(Tipo.CLIENTE)) {
            return getCurvaAbcCliente(tipo, representante, meses);
        } else if (tipo.equals(Tipo.REPRESENTANTE)) {
            return getCurvaAbcRepresentante(tipo, representante, meses);
        }

        return entities;
    }

    /**
     * One row per client. valor sums HPC_VALORPEDIDO over the client's sale orders that are
     * neither cancelled nor quotes, within the period and representative filter. quantidade counts
     * the client's qualifying orders without that period or representative filter. perc is the
     * client's valor over the total of the same filtered orders times 100. The UNION ALL part adds
     * each client with no qualifying order at all as a zero row, and ORDER BY 3 sorts everything
     * by valor, highest first.
     */
    public List<ItemAbc> getCurvaAbcCliente(Tipo tipo, Representante representante, int meses) {
        List<ItemAbc> entities = new ArrayList<>();

        String codigo = "";
        if (representante != null) {
            codigo = representante.getCodigo();
        }
        // SQLite returns NULL for a division by zero, so when the filtered total is 0 the outer
        // COALESCE turns perc into 0.
        String sql = "SELECT " +
                tipo.getName().toUpperCase() + ", " +
                tipo.getDescricao().toUpperCase() + "," +
                "        coalesce(sum(HPC_VALORPEDIDO), 0) AS valor," +
                "  coalesce((  select count(HPC_NUMPEDIDOEMP) from GUA_HISTPEDCAB " +
                " inner join GUA_TIPOPEDIDO on (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO) " +
                " inner join  " + tipo.getTabela() + " on (" + tipo.getName() + " = hpc_codigocliente) " +
                " where " + "tab." + tipo.getName() + " = hpc_codigocliente and hpc_empresa = :codigoEmpresa AND TPP_VENDA = 'S' AND HPC_CANCELADO='N' AND HPC_ORCAMENTO='N' ), 0) " +
                "       AS quantidade," +
                "       coalesce((coalesce(sum(HPC_VALORPEDIDO), 0) / ( " +
                "                                               SELECT coalesce(sum(HPC_VALORPEDIDO),0) " +
                "                                                 FROM GUA_HISTPEDCAB " +
                "                                                 inner join " + tipo.getTabela() + " " +
                "                                                 on (" + tipo.getChave() + " = " + tipo.getName() + ") INNER JOIN GUA_TIPOPEDIDO ON (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO) " +
                "                                                :where and HPC_EMPRESA =  :codigoEmpresa AND TPP_VENDA = 'S' AND HPC_CANCELADO='N' AND HPC_ORCAMENTO='N' " +
                "                                           ) *     100), 0) AS " +
                " perc" +
                " FROM " + tipo.getTabela() + " tab " +
                " INNER JOIN GUA_HISTPEDCAB on (HPC_CODIGOCLIENTE = CLI_CODIGOCLIENTE) " +
                " INNER JOIN GUA_TIPOPEDIDO ON (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO) " +
                " :where and HPC_EMPRESA = :codigoEmpresa AND TPP_VENDA = 'S' AND HPC_CANCELADO='N' AND HPC_ORCAMENTO='N' " +
                "GROUP BY 1, 2 " +
                " UNION ALL " +
                " SELECT " + tipo.getName().toUpperCase() + "," + tipo.getDescricao().toUpperCase() + ", 0 AS valor, 0 AS quantidade, 0 as perc FROM " + tipo.getTabela() + " tab " +
                " WHERE tab." + tipo.getName() + " NOT IN " +
                " (SELECT DISTINCT " + tipo.getChave() +
                " FROM GUA_HISTPEDCAB" +
                " INNER JOIN GUA_TIPOPEDIDO ON (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO) " +
                " WHERE HPC_EMPRESA = :codigoEmpresa AND TPP_VENDA = 'S' AND HPC_CANCELADO = 'N' AND HPC_ORCAMENTO = 'N') " +
                "GROUP BY 1, 2 ORDER BY 3 DESC;";
        // The company becomes ?1 in every place it appears, so the single first argument fills all
        // of them.
        sql = sql.replace(":codigoEmpresa", " ?1 ");
        String where;
        // The template begins with the where keyword and is dropped into both :where spots, the
        // outer query and the total subquery, so both use the same filter. With a representative
        // and meses = 3 it becomes " where HPC_REPRESENTANTE = ?2 and DATE(HPC_DTPEDIDO) >=
        // DATE('now', '-3 month') ".
        String condicaoWhere = " where :rep and :where ";
        if (representante == null) {
            where = condicaoWhere.replace(":rep", " (1=1) ");
        } else {
            where = condicaoWhere.replace(":rep", "  HPC_REPRESENTANTE = ?2 ");
        }

        // The inner replace fills the date condition into the template, and the outer replace
        // copies the finished clause into the SQL; meses is an int, so only digits and a sign
        // reach the text.
        if (meses > 0) {
            sql = sql.replace(":where", where.replace(":where", " DATE(HPC_DTPEDIDO) >= DATE('now', '-" + meses + " month' ) "));
        } else if (meses == 0) {
            sql = sql.replace(":where", where.replace(":where", " strftime('%Y-%m', HPC_DTPEDIDO) = strftime('%Y-%m', 'now') "));
        } else {
            sql = sql.replace(":where", where.replace(":where", " (1=1) "));
        }

        Cursor c = null;
        try {
            // Columns are then read by tipo's name and description in upper case, so those must
            // equal the first two selected column names.
            c = getReadDb().rawQuery(sql, getArgsCurvaAbc(representante, codigo));
            while (c.moveToNext()) {
                ItemAbc item = new ItemAbc();
                item.setValor(getDouble(c, "valor"));
                item.setPercentual(getDouble(c, "perc"));
                item.setCodigo(getString(c, tipo.getName().toUpperCase()));
                item.setDescricao(getString(c, tipo.getDescricao().toUpperCase()));
                item.setQuantidade(getDouble(c, "quantidade"));
                entities.add(item);
            }
        } finally {
            close(c);
        }

        return entities;
    }

    /**
     * Product curve from item rows. The vendas CTE sums HPI_VALORTOTAL and units (quantity times
     * packing quantity) per product for the filtered sale lines; produtos adds the product
     * description; perc divides by the grand total of vendas, and the CASE returns 0 when that
     * total is 0. Only products sold in the period appear, with no zero-row branch, and the
     * representative and date filters use the item's own columns, whose date is the day the item
     * was saved.
     */
    public List<ItemAbc> getCurvaAbcProduto(Tipo tipo, Representante representante, int meses) {

        List<ItemAbc> entities = new ArrayList<>();

        String codigo = "";
        if (representante != null) {
            codigo = representante.getCodigo();
        }

        String sql = " WITH vendas AS (" +
                "   SELECT HPI_CODIGOPRODUTO, " +
                "          SUM(HPI_VALORTOTAL) AS total_valor, " +
                "          SUM(HPI_QTDEVENDIDA * HPI_QTDEEMBALAGEM) AS total_quantidade " +
                "   FROM " + TABLE +
                "   INNER JOIN GUA_HISTPEDCAB ON ( " +
                "       HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP " +
                "    AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO " +
                "    AND HPC_EMPRESA = HPI_CODIGOEMPRESA ) " +
                "   INNER JOIN GUA_TIPOPEDIDO ON (TPP_CODIGO = HPI_CODIGOTIPOPEDIDO) " +
                "   WHERE HPI_CODIGOEMPRESA = :codigoEmpresa " +
                "     AND :condition " +
                "     AND TPP_VENDA = 'S' " +
                "     AND HPC_CANCELADO = 'N' " +
                "     AND HPC_ORCAMENTO = 'N' " +
                "   GROUP BY HPI_CODIGOPRODUTO" +
                "), produtos AS (" +
                "   SELECT PRO_CODIGO, " +
                "          PRO_DESCRICAO, " +
                "          COALESCE(total_valor,0) AS valor, " +
                "          COALESCE(total_quantidade,0) AS quantidade " +
                "   FROM GUA_PRODUTOS " +
                "   INNER JOIN vendas ON GUA_PRODUTOS.pro_codigo = vendas.hpi_codigoproduto AND PRO_CODIGOEMPRESA = :codigoEmpresa" +
                ") " +
                "SELECT PRO_CODIGO, " +
                "       PRO_DESCRICAO, " +
                "       valor, " +
                "       quantidade, " +
                "       CASE " +
                "         WHEN (SELECT SUM(total_valor) FROM vendas) = 0 THEN 0 " +
                "         ELSE valor / (SELECT SUM(total_valor) FROM vendas) * 100 " +
                "       END AS perc" +
                " FROM produtos " +
                " ORDER BY valor DESC;";

        // Numbered ?1 lets the company appear in both CTEs with one argument.
        sql = sql.replace(":codigoEmpresa", " ?1 ");
        String where;
        // No where keyword here, because the template already has WHERE ... AND :condition. With
        // no representative and meses = 0 the text becomes " (1=1) and strftime('%Y-%m',
        // HPI_DTPEDIDO) = strftime('%Y-%m', 'now') ".
        String condicaoWhere = " :rep and :condition ";
        if (representante == null) {
            where = condicaoWhere.replace(":rep", " (1=1) ");
        } else {
            where = condicaoWhere.replace(":rep", "  " + ItemPedidoRep.KEY_REPRESENTANTE + " = ?2 ");
        }

        if (meses > 0) {
            sql = sql.replace(":condition", where.replace(":condition", " DATE(" + ItemPedidoRep.KEY_DTPEDIDO + ") >= DATE('now', '-" + meses + " month' ) "));
        } else if (meses == 0) {
            sql = sql.replace(":condition", where.replace(":condition", " strftime('%Y-%m', " + ItemPedidoRep.KEY_DTPEDIDO + ") = strftime('%Y-%m', 'now') "));
        } else {
            sql = sql.replace(":condition", where.replace(":condition", " (1=1) "));
        }

        Cursor c = null;
        try {
            // The argument array matches ?1 and the optional ?2 through getArgsCurvaAbc.
            c = getReadDb().rawQuery(sql, getArgsCurvaAbc(representante, codigo));
            while (c.moveToNext()) {
                ItemAbc item = new ItemAbc();
                item.setValor(getDouble(c, "valor"));
                item.setPercentual(getDouble(c, "perc"));
                // The reader looks up columns by tipo's name and description, so for this query
                // they must resolve to PRO_CODIGO and PRO_DESCRICAO, the only code and description
                // columns selected.
                item.setCodigo(getString(c, tipo.getName().toUpperCase()));
                item.setDescricao(getString(c, tipo.getDescricao().toUpperCase()));
                item.setQuantidade(getDouble(c, "quantidade"));
                entities.add(item);
            }
        } finally {
            close(c);
        }

        // Debug log of how many rows the product curve returned.
        Log.d("DLOG", "ItemProdutoAbcList: " + entities.size());

        return entities;
    }

    /**
     * Same structure as getCurvaAbcCliente, grouped by representative. The header join matches
     * both representative code and preposto, while the quantidade subquery counts orders by
     * representative code alone. Representatives with no qualifying order in the company are added
     * as zero rows.
     */
    public List<ItemAbc> getCurvaAbcRepresentante(Tipo tipo, Representante representante, int meses) {

        List<ItemAbc> entities = new ArrayList<>();

        String codigo = "";
        if (representante != null) {
            codigo = representante.getCodigo();
        }
        String sql = "SELECT " +
                tipo.getName().toUpperCase() + ", " +
                tipo.getDescricao().toUpperCase() + "," +
                "        coalesce(sum(HPC_VALORPEDIDO), 0) AS valor," +
                " coalesce((  select count(HPC_NUMPEDIDOEMP) from GUA_HISTPEDCAB " +
                " inner join GUA_TIPOPEDIDO on (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO) " +
                " inner join  " + tipo.getTabela() + " on (" + tipo.getName() + " = hpc_representante) " +
                " where " + "tab." + tipo.getName() + " = hpc_representante and hpc_empresa = :codigoEmpresa AND TPP_VENDA = 'S' AND HPC_CANCELADO='N' AND HPC_ORCAMENTO='N' ), 0) " +
                "       AS quantidade," +
                "       coalesce((coalesce(sum(HPC_VALORPEDIDO), 0) / ( " +
                "                                               SELECT coalesce(sum(HPC_VALORPEDIDO),0) " +
                "                                                 FROM GUA_HISTPEDCAB " +
                "                                                 inner join " + tipo.getTabela() + " " +
                "                                                 on (" + tipo.getChave() + " = " + tipo.getName() + ") INNER JOIN GUA_TIPOPEDIDO ON (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO) " +
                "                                                :where and HPC_EMPRESA =  :codigoEmpresa AND TPP_VENDA = 'S' AND HPC_CANCELADO='N' AND HPC_ORCAMENTO='N' " +
                "                                           ) *     100), 0) AS " +
                " perc" +
                " FROM " + tipo.getTabela() + " tab " +
                " INNER JOIN GUA_HISTPEDCAB on (REP_CODIGO = HPC_REPRESENTANTE AND REP_PREPOSTO = HPC_PREPOSTO) " +
                " INNER JOIN GUA_TIPOPEDIDO ON (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO) " +
                " :where and HPC_EMPRESA = :codigoEmpresa AND TPP_VENDA = 'S' AND HPC_CANCELADO='N' AND HPC_ORCAMENTO='N' " +
                "GROUP BY 1, 2 " +
                " UNION ALL " +
                " SELECT " + tipo.getName().toUpperCase() + "," + tipo.getDescricao().toUpperCase() + ", 0 AS valor, 0 AS quantidade, 0 as perc FROM " + tipo.getTabela() + " tab " +
                " WHERE tab." + tipo.getName() + " NOT IN " +
                " (SELECT DISTINCT " + tipo.getChave() +
                " FROM GUA_HISTPEDCAB" +
                " INNER JOIN GUA_TIPOPEDIDO ON (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO) " +
                " WHERE HPC_EMPRESA = :codigoEmpresa AND TPP_VENDA = 'S' AND HPC_CANCELADO = 'N' AND HPC_ORCAMENTO = 'N') " +
                "GROUP BY 1, 2 ORDER BY 3 DESC;";
        // Same parameter scheme as the client curve: ?1 for the company and ?2 for the
        // representative, supplied by getArgsCurvaAbc.
        sql = sql.replace(":codigoEmpresa", " ?1 ");
        String where;
        String condicaoWhere = " where :rep and :where ";
        if (representante == null) {
            where = condicaoWhere.replace(":rep", " (1=1) ");
        } else {
            where = condicaoWhere.replace(":rep", "  HPC_REPRESENTANTE = ?2 ");
        }

        // meses picks the period as in the other curves; the finished clause goes into both :where
        // spots.
        if (meses > 0) {
            sql = sql.replace(":where", where.replace(":where", " DATE(HPC_DTPEDIDO) >= DATE('now', '-" + meses + " month' ) "));
        } else if (meses == 0) {
            sql = sql.replace(":where", where.replace(":where", " strftime('%Y-%m', HPC_DTPEDIDO) = strftime('%Y-%m', 'now') "));
        } else {
            sql = sql.replace(":where", where.replace(":where", " (1=1) "));
        }

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(sql, getArgsCurvaAbc(representante, codigo));
            while (c.moveToNext()) {
                ItemAbc item = new ItemAbc();
                item.setValor(getDouble(c, "valor"));
                item.setPercentual(getDouble(c, "perc"));
                item.setCodigo(getString(c, tipo.getName().toUpperCase()));
                item.setDescricao(getString(c, tipo.getDescricao().toUpperCase()));
                item.setQuantidade(getDouble(c, "quantidade"));
                entities.add(item);
            }
        } finally {
            close(c);
        }

        return entities;
    }

    /**
     * Groups the product's item rows in one company by reference, trimmed packaging code and
     * year-month, summing cut quantity, sold quantity and item totals, newest first.
     */
    public List<ItemHistoricoMensalProduto> getHistoricoCompraMensal(ItemPedido itemPedido, Cliente cliente) {

        List<ItemHistoricoMensalProduto> itemsPedido = new ArrayList<>();
        StringBuilder sql = new StringBuilder();

        sql.append(" SELECT " + KEY_REFERENCIA + ", trim(" + KEY_CODEMBALAGEM + ") as " + KEY_CODEMBALAGEM + ",                   sum(" + KEY_QTDECORTADA + ") AS TOTALUNIDADESCORT, " +
                " " +
                "                   sum(" + KEY_QTDEVENDIDA + ") AS TOTALUNIDADES, " +
                "" +
                "                       strftime('%Y-%m', " + KEY_DTPEDIDO + ")          AS ANOMESPEDIDO,                     strftime('%m/%Y', " + KEY_DTPEDIDO + ")          AS MESANOPEDIDO,                     sum(" + ItemPedidoRep.KEY_VALORTOTAL + ")                      AS SOMAVALORITENS " +
                "               FROM " + TABLE +
                "                                               WHERE " + KEY_CODIGOPRODUTO + " = ?    AND  " + KEY_CODIGOEMPRESA + " = ?                   ");

        // The client clause and its third argument are added under the same condition, so params
        // must stay in step with the appended text.
        if (cliente != null) {
            sql.append(" AND " + KEY_CODIGOCLIENTE + " = ?");
        }

        sql.append("  GROUP BY " + KEY_REFERENCIA + ", trim(" + KEY_CODEMBALAGEM + "), ANOMESPEDIDO, MESANOPEDIDO   ORDER BY " + KEY_DTPEDIDO + " DESC                                                  ");

        String[] params;
        if (cliente == null) {
            params = new String[]{itemPedido.getCodigoProduto(), itemPedido.getCodigoEmpresa()};
        } else {
            params = new String[]{itemPedido.getCodigoProduto(), itemPedido.getCodigoEmpresa(), cliente.getCodigoCliente()};
        }

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(sql.toString(), params);
            while (c.moveToNext()) {
                itemsPedido.add(bindHistoricoProduto(c));
            }
        } finally {
            close(c);
        }

        return itemsPedido;
    }

    /**
     * Returns an empty list unless company, client and product are all given, then delegates to
     * the String overload with their codes.
     */
    public List<HistoricoPedidosItem> getHistoricoPedido(Empresa empresa, Cliente cliente, Produto produto) {
        List<HistoricoPedidosItem> entities = new ArrayList<>();
        if (empresa != null && cliente != null && produto != null) {
            entities = getHistoricoPedido(empresa.getCodigo(), cliente.getCodigoCliente(), produto.getCodigo());
        }
        return entities;
    }

    /**
     * Returns the three most recent item lines (a LIMIT on rows, not on months) of the product for
     * one company and client, joined to their headers. Sold quantity is in units, quantity times
     * packing quantity, and missing values become 0.
     */
    @Deprecated
    public List<ItemHistoricoMensalProduto> getHistoricoTrimestre(String codigoProduto, String empresa, String codigoCliente) {
        List<ItemHistoricoMensalProduto> listaDados = new ArrayList<>();

		StringBuilder query = new StringBuilder()
			.append("SELECT hpi_dtpedido as DATAPEDIDO,")
			.append("       coalesce(coalesce(HPI_QTDEVENDIDA, 0) * HPI_QTDEEMBALAGEM, 0) AS QUANTIDADEVENDIDA,")
			.append("       coalesce(HPI_QTDEFATURADA, 0) AS QUANTIDADEFATURADA,")
			.append("       coalesce(HPI_VALORVENDA, 0) AS VALORVENDIDO")
			.append("       FROM GUA_HISTPEDITENS INNER JOIN GUA_HISTPEDCAB ON ")
			.append("                   (HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO")
            .append("                  AND HPC_EMPRESA = HPI_CODIGOEMPRESA) ")
			.append(" WHERE HPI_CODIGOPRODUTO = ? AND ")
			.append("       HPI_CODIGOEMPRESA = ? AND ")
			.append("       HPI_CODIGOCLIENTE = ?")
			.append(" ORDER BY hpi_dtpedido desc ")
			.append(" LIMIT 3");

        Cursor c = null;

        try{
            // Argument order product, company, client follows the ? marks in the WHERE clause.
            c = getReadDb().rawQuery(
                    query.toString(),
                new String[]{codigoProduto, empresa, codigoCliente});

			ItemHistoricoMensalProduto item;

			while (c.moveToNext()) {
				item = new ItemHistoricoMensalProduto();
				item.setDataPedido(getDate(c, "DATAPEDIDO"));
				item.setQuantidadeVendida(getDouble(c, "QUANTIDADEVENDIDA"));
				item.setQuantidadeFaturada(getDouble(c, "QUANTIDADEFATURADA"));
				item.setValorVendido(getDouble(c, "VALORVENDIDO"));
				listaDados.add(item);
			}
        }finally {
			close(c);
        }

        return listaDados;
	}

    /**
     * Same three lines as getHistoricoTrimestre, but VALORVENDIDO is the sale value divided by the
     * packing quantity: 24.0 over a packing of 12 gives 2.0. A NULL or 0 packing makes the
     * division return NULL in SQLite, and the outer COALESCE then gives 0.
     */
    public List<ItemHistoricoMensalProduto> getHistoricoTrimestreUnitario(String codigoProduto, String empresa, String codigoCliente) {
        List<ItemHistoricoMensalProduto> listaDados = new ArrayList<>();

        StringBuilder query = new StringBuilder()
                .append("SELECT hpi_dtpedido as DATAPEDIDO,")
                .append("       coalesce(coalesce(HPI_QTDEVENDIDA, 0) * HPI_QTDEEMBALAGEM, 0) AS QUANTIDADEVENDIDA,")
                .append("       coalesce(HPI_QTDEFATURADA, 0) AS QUANTIDADEFATURADA,")
                .append("       coalesce(  (coalesce(HPI_VALORVENDA, 0) / coalesce(HPI_QTDEEMBALAGEM, 0)), 0)")
                .append(" AS VALORVENDIDO")
                .append("       FROM GUA_HISTPEDITENS INNER JOIN GUA_HISTPEDCAB ON ")
                .append("                   (HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO")
                .append("                  AND HPC_EMPRESA = HPI_CODIGOEMPRESA) ")
                .append(" WHERE HPI_CODIGOPRODUTO = ? AND ")
                .append("       HPI_CODIGOEMPRESA = ? AND ")
                .append("       HPI_CODIGOCLIENTE = ?")
                .append(" ORDER BY hpi_dtpedido desc ")
                .append(" LIMIT 3");

        Cursor c = null;

        try{
            c = getReadDb().rawQuery(
                    query.toString(),
                    new String[]{codigoProduto, empresa, codigoCliente});

            ItemHistoricoMensalProduto item;

            while (c.moveToNext()) {
                item = new ItemHistoricoMensalProduto();
                item.setDataPedido(getDate(c, "DATAPEDIDO"));
                item.setQuantidadeVendida(getDouble(c, "QUANTIDADEVENDIDA"));
                item.setQuantidadeFaturada(getDouble(c, "QUANTIDADEFATURADA"));
                item.setValorVendido(getDouble(c, "VALORVENDIDO"));
                listaDados.add(item);
            }
        }finally {
            close(c);
        }

        return listaDados;
    }

    /**
     * Every line of this product bought by the order's client under the same order type, newest
     * first, bound as full items. Only COLUMNS are selected, so the product and payment-condition
     * columns that bind also reads are not in this cursor, and each row triggers bind's related
     * lookups.
     */
    public List<ItemPedido> getHistoricoVenda(Pedido pedido, Produto produto) {
        List<ItemPedido> lista = new ArrayList<>();

        final StringBuilder query = new StringBuilder()
                .append(" select " + getSelection(COLUMNS) + " from " + TABLE)
                .append(" INNER JOIN GUA_HISTPEDCAB  ON (" +
                        "HPC_NUMPEDIDOEMP     = " + KEY_NUMPEDIDOEMP + "     AND " +
                        "                                HPC_CODIGOTIPOPEDIDO = " + KEY_CODIGOTIPOPEDIDO + " AND " +
                        "                                HPC_EMPRESA          = " + KEY_CODIGOEMPRESA + ")")
                .append("        WHERE HPC_CODIGOCLIENTE = ? AND HPC_CODIGOTIPOPEDIDO = ? AND " + KEY_CODIGOPRODUTO + " = ?")
                .append("   ORDER BY HPC_DTPEDIDO DESC                                                     ");

        Cursor c = null;
        try {
            // Argument order client, order type, product follows the ? marks; the order must have
            // a client and an order type.
            c = getReadDb().rawQuery(query.toString(),
                    new String[]{pedido.getCliente().getCodigoCliente(), pedido.getTipoPedido().getCodigo(), produto.getCodigo()});
            while (c.moveToNext()) {
                lista.add(bind(c));
            }
        } finally {
            close(c);
        }

        return lista;
    }

    /**
     * Sums cut quantity and value per product and trimmed packaging from GUA_CORTES for one
     * client. Below zero meses means no date limit. Otherwise the window starts at the first day
     * of the month meses months back and ends the day before a second boundary: the start of this
     * month when meses > 0, the start of next month when meses is 0. So meses = 3 covers the three
     * full months before the current one, and meses = 0 only the current month.
     */
    public List<ItemPedido> getItensCortados(String codigoCliente, int meses) {
        List<ItemPedido> entities = new ArrayList<>();

        final List<String> parametros = new ArrayList<>();
        parametros.add(codigoCliente);

        String query;
        if (meses < 0) {
            query = "SELECT O.COR_PRODUTO,        SUM(O.COR_QUANTIDADE) AS QTDTOTAL,       trim(O." +
                    "COR_EMBALAGEM) AS EMBALAGEM,       SUM(O.COR_VRUNIT * O.COR_QUANTIDADE) AS VALORTOTAL, COR_DESCRICAOPRODUTO" +
                    "  FROM GUA_CORTES O WHERE O.COR_CLIENTE = ? AND        " +
                    " :where  GROUP BY O.COR_PRODUTO,          trim(O.COR_EMBALAGEM)  ORDER BY " +
                    "COR_DESCRICAOPRODUTO;";
            // The (1 = 1) placeholder keeps the AND in the text valid when there is no date limit.
            query = query.replace(":where", " (1 = 1) ");
        } else {
            query = "SELECT O.COR_PRODUTO,        SUM(O.COR_QUANTIDADE) AS QTDTOTAL,       trim(O." +
                    "COR_EMBALAGEM) AS EMBALAGEM,       SUM(O.COR_VRUNIT * O.COR_QUANTIDADE) AS VALORTOTAL, COR_DESCRICAOPRODUTO" +
                    "  FROM GUA_CORTES O WHERE O.COR_CLIENTE = ? AND        " +
                    " :where  GROUP BY O.COR_PRODUTO,          trim(O.COR_EMBALAGEM)  ORDER BY " +
                    "COR_DESCRICAOPRODUTO;";
            query = query.replace(":where", " DATE( COR_DATACORTE ) BETWEEN date('now','start of month',?) and date('now','start of month',?,'-1 day')  ");

            // The client ? comes before the date clause in the text, so it was added first, then
            // these two date modifiers.
            parametros.add("-" + meses + " month");
            if (meses > 0) {
                parametros.add("+0 month");
            } else {
                parametros.add("+1 month");
            }
        }

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query, parametros.toArray(new String[0]));
            while (c.moveToNext()) {
                ItemPedido item = new ItemPedido();
                item.setCodigoProduto(getString(c, "COR_PRODUTO", ""));
                item.setDescricaoProduto(getString(c, "COR_DESCRICAOPRODUTO", ""));
                // A missing quantity falls back to 1.0 and a missing value to 0.0; the total is
                // rounded to 2 places.
                item.setQuantidadeCortada(getDouble(c, "QTDTOTAL", 1.0));
                item.setDescricaoEmbalagem(getString(c, "EMBALAGEM", ""));
                item.setValorTotal(MathUtil.Arre(getDouble(c, "VALORTOTAL", 0.0), 2));
                item.setCodigoCliente(codigoCliente);
                // Unit price is the total over the quantity, with quantities below 1 divided by 1:
                // 30.00 over 4 gives 7.50, and 30.00 over 0.5 gives 30.00.
                item.setValorVenda(MathUtil.Arre(item.getValorTotal() / Math.max(item.getQuantidadeCortada(), 1),2));
                entities.add(item);
            }
        } catch (Exception e) {
            MyLog.e("getItensCortados ", e);
        } finally {
            close(c);
        }
        return entities;
    }

    /**
     * Groups the client's lines of one product by month/year and trimmed packaging, summing cuts,
     * sold and invoiced quantities and totals. DATAPEDIDO is not aggregated, so SQLite takes it
     * from one arbitrary row of each group.
     */
    public List<ItemHistoricoMensalProduto> getItensMixProduto(ItemPedido itemPedido) {
        List<ItemHistoricoMensalProduto> itemsPedido = new ArrayList<>();

        String[] params = new String[]{itemPedido.getCodigoProduto(), itemPedido.getCodigoCliente()};
        String query = " SELECT " +
                "                                                       trim(" + KEY_CODEMBALAGEM + ") AS " + KEY_CODEMBALAGEM + ", " +
                "           sum(" + KEY_QTDECORTADA + ") AS CORTES, " +
                "                       sum(" + KEY_QTDEVENDIDA + ") AS QUANTIDADEVENDIDA, " +
                "            sum(" + KEY_QTDEFATURADA + ") AS QUANTIDADEFATURADA, " +
                " " +
                " " + KEY_DTPEDIDO + " AS DATAPEDIDO, " +
                "        sum(" + ItemPedidoRep.KEY_VALORTOTAL + ") AS VALORITENS " +
                "                FROM " + TABLE +
                "                WHERE " + KEY_CODIGOPRODUTO + " = ? AND                              " + KEY_CODIGOCLIENTE + " = ?                           " +
                " GROUP BY strftime('%m/%Y', " + KEY_DTPEDIDO + "), " +
                "                       trim(" + KEY_CODEMBALAGEM + ") " +
                "                       ORDER BY DATAPEDIDO DESC                              ";

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query, params);
            while (c.moveToNext()) {
                // Invoiced quantity is preferred, and the sold quantity is used when it is zero or
                // negative. With 0 invoiced, 10 sold and a total of 50.0 the unit value is 5.0; if
                // both quantities are 0 the double division yields NaN or Infinity instead of
                // throwing.
                double quantidade = getDouble(c, "QUANTIDADEFATURADA");
                if (quantidade <= 0) {
                    quantidade = getDouble(c, "QUANTIDADEVENDIDA");
                }
                ItemHistoricoMensalProduto item = new ItemHistoricoMensalProduto();
                item.setUnidade(getString(c, KEY_CODEMBALAGEM));
                item.setQuantidadeCortada(getDouble(c, "CORTES"));
                item.setQuantidadeVendida(getDouble(c, "QUANTIDADEVENDIDA"));
                item.setDataPedido(getString(c, "DATAPEDIDO"));
                item.setValorTotal(getDouble(c, "VALORITENS"));
                item.setValorUnitario(item.getValorTotal() / quantidade);
                itemsPedido.add(item);
            }
        } finally {
            close(c);
        }

        return itemsPedido;
    }

    /**
     * Returns one map per item line, column name to value, for the columns named in colunas, which
     * is inserted verbatim as the select list and so must be valid SQL over the item, header,
     * product and order type tables. Null or blank colunas returns an empty list without any
     * query.
     */
    public List<HashMap<String, Object>> getItensPedidoExportacaoExcel(
            String codigoPedido, String tipoPedido, String codigoEmpresa, String colunas) {

        List<HashMap<String, Object>>  listaItens = new ArrayList<>();
        if (colunas == null || colunas.trim().isEmpty()) {
            return listaItens;
        }

        final StringBuilder query = new StringBuilder()
                .append(" select ").append(colunas).append(" from ")
                .append(ItemPedidoRep.TABLE)
                .append(" INNER JOIN GUA_HISTPEDCAB  ON (HPC_NUMPEDIDOEMP = " +
                        ItemPedidoRep.KEY_NUMPEDIDOEMP + " AND " )
                .append(" HPC_CODIGOTIPOPEDIDO = " + ItemPedidoRep.KEY_CODIGOTIPOPEDIDO + " AND ")
                .append(" HPC_EMPRESA = " + ItemPedidoRep.KEY_CODIGOEMPRESA + ") ")
                .append(" LEFT JOIN GUA_PRODUTOS ON (PRO_CODIGO = " +
                        ItemPedidoRep.KEY_CODIGOPRODUTO + " AND PRO_CODIGOEMPRESA" +
                        " = " + ItemPedidoRep.KEY_CODIGOEMPRESA + ") ")
                .append(" LEFT JOIN GUA_TIPOPEDIDO ON (" + ItemPedidoRep.KEY_CODIGOTIPOPEDIDO +
                        " = TPP_CODIGO) ")
                .append(" WHERE " + ItemPedidoRep.KEY_CODIGOEMPRESA + " = ? AND " +
                        ItemPedidoRep.KEY_NUMPEDIDOEMP + " = ? AND " + ItemPedidoRep.KEY_CODIGOTIPOPEDIDO + " = ? ")
                .append(" ORDER BY ")
                .append(Param.getParam().isOrdenacaoPorCodigoProdutoPDF() ? KEY_CODIGOPRODUTO : KEY_DESCRICAOPRODUTO)
                .append(";");

        // Argument order company, number, type follows the ? marks in the WHERE clause.
        String[] params = new String[]{codigoEmpresa, codigoPedido, tipoPedido};

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(query.toString(), params);
            // Map keys come from the cursor's own column names, so aliases written in colunas
            // become the keys.
            String[] colunasNames = c.getColumnNames();
            while (c.moveToNext()) {
                HashMap<String, Object> linha = new HashMap<>();
                if (colunasNames != null && colunasNames.length > 0) {
                    for (String coluna : colunasNames) {
                        linha.put(coluna, get(c, coluna));
                    }
                }
                // A row whose map stayed empty is not added to the result.
                if (!linha.isEmpty()) {
                    listaItens.add(linha);
                }
            }
        } finally {
            close(c);
        }

        return listaItens;
    }

    /**
     * Sums units (quantity times packing quantity) per product over the client's three latest
     * sent, non-cancelled sale orders in the company. The subquery sorts by CAST(HPC_NUMPEDIDOEMP
     * AS INTEGER) so the numbers compare as integers; compared as text, "9" would rank above "10".
     */
    public List<ItemLista> getItensSugestaoIara(String codigoEmpresa, String codigoCliente) {

        List<ItemLista> lista = new ArrayList<>();

		//noinspection SpellCheckingInspection
		String select = " SELECT HPI_CODIGOPRODUTO, SUM(HPI_QTDEVENDIDA*HPI_QTDEEMBALAGEM) as QTDADE_ITENS" +
                "  FROM " + TABLE +
                "           JOIN GUA_PRODUTOS ON (PRO_CODIGO = " + KEY_CODIGOPRODUTO + " and " +
                "  PRO_CODIGOEMPRESA = " + KEY_CODIGOEMPRESA + ")" +
                "           JOIN GUA_TIPOPEDIDO ON (" + KEY_CODIGOTIPOPEDIDO + " = TPP_CODIGO)" +
                "  WHERE HPI_NUMPEDIDOEMP IN" +
                "        (SELECT HPC_NUMPEDIDOEMP FROM GUA_HISTPEDCAB" +
                "              JOIN GUA_TIPOPEDIDO ON (HPC_CODIGOTIPOPEDIDO = TPP_CODIGO)" +
                "        WHERE HPC_CODIGOCLIENTE = :codigoCliente AND TPP_VENDA = 'S' AND HPC_ENVIADO ='S' " +
                "            AND HPC_CANCELADO = 'N'" +
                "            AND HPC_EMPRESA = :codigoEmpresa ORDER BY CAST(HPC_NUMPEDIDOEMP AS INTEGER) DESC LIMIT 3)"+
                "      AND HPI_CODIGOCLIENTE = :codigoCliente" +
                "      AND HPI_CODIGOEMPRESA = :codigoEmpresa" +
                "      AND TPP_VENDA = 'S'" +
                "  GROUP BY HPI_CODIGOPRODUTO; ";

        // Numbered ?1 and ?2 let the client and company tokens each appear twice while the
        // argument array keeps two entries.
        String query = select.replace(":codigoCliente", "?1")
                            .replace(":codigoEmpresa", "?2");

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query, new String[]{codigoCliente, codigoEmpresa});
            while (c.moveToNext()) {
				lista.add(bindItensSugestaoIara(c));
            }
        } finally {
            close(c);
        }

        return lista;

    }

    /**
     * Suggests products from the latest sale order of each other client in the same municipality,
     * ranked by average units per line with no row limit. It first restricts to the same bairro
     * through ?4; if that returns no rows it runs again without the bairro clause and with three
     * arguments. The inner MAX(HPC_DTPEDIDO) grouped by client picks each client's latest order
     * number through SQLite's bare-column rule.
     */
    public List<ItemLista> getItensUltimosPedidosPorProximidade(final Cliente cliente, String codigoEmpresa) {

        List<ItemLista> lista = new ArrayList<>();

        String select = " SELECT itens.HPI_CODIGOPRODUTO, AVG(itens.HPI_QTDEVENDIDA* itens.HPI_QTDEEMBALAGEM) AS QTDADE_ITENS" +
                "  FROM " + TABLE + " as itens" +
                "  WHERE HPI_NUMPEDIDOEMP IN (select codigo_pedido" +
                " from" +
                " (select distinct HPC_NUMPEDIDOEMP as codigo_pedido, MAX(HPC_DTPEDIDO)" +
                "               from GUA_HISTPEDCAB" +
                " inner join GUA_CLIENTES ON CLI_CODIGOCLIENTE = HPC_CODIGOCLIENTE" +
                " inner join GUA_TIPOPEDIDO ON TPP_CODIGO = HPC_CODIGOTIPOPEDIDO" +
                " where CLI_CODIGOCLIENTE != :codigoCliente and CLI_CODIGOMUNICIPIO = :codigoMunicipio  AND :andWhereBairro " +
                "  and TPP_VENDA = 'S' AND HPC_ENVIADO ='S' " +
                "                                                          AND HPC_CANCELADO = 'N'" +
                "                                                         and HPC_EMPRESA = :codigoEmpresa" +
                " group by HPC_CODIGOCLIENTE))" +
                "  GROUP BY itens.HPI_CODIGOPRODUTO " +
                "  ORDER BY QTDADE_ITENS DESC; ";

        // Numbered parameters let the bairro variant and the broader variant share the first three
        // arguments.
        String sql = select.replace(":codigoEmpresa", "?1")
                .replace(":codigoMunicipio", "?2")
                .replace(":codigoCliente", "?3");
        String sqlComBairro = sql.replace(":andWhereBairro",
                "CLI_BAIRRO = ?4");
        // The municipality code is passed as text; the client must have a municipality.
        final String codigoMunicipio = String.valueOf(cliente.getMunicipio().getCodigo());

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(sqlComBairro, new String[]{codigoEmpresa, codigoMunicipio,
                    cliente.getCodigoCliente(), String.valueOf(cliente.getBairro())});

            // An empty result with the bairro filter triggers the broader query over the whole
            // municipality.
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    lista.add(bindItensSugestaoIara(c));
                }
            } else {
                // The bairro token becomes (1=1), so no ?4 appears and the argument array drops
                // the bairro.
                String sqlSemBairro = sql.replace(":andWhereBairro", " (1=1) ");

                c = getReadDb().rawQuery(sqlSemBairro, new String[]{codigoEmpresa, codigoMunicipio,
                        cliente.getCodigoCliente()});
                while (c.moveToNext()) {
                    lista.add(bindItensSugestaoIara(c));
                }
            }

        }finally {
            close(c);
        }


        return lista;
    }

    /**
     * Same ranking over the latest sale order of each client with the given activity branch code;
     * plain positional parameters, branch code first and company second, follow the text order.
     */
    public List<ItemLista> getItensUltimosPedidosPorRamoAtividade(String codigoRamo, String codigoEmpresa) {

        List<ItemLista> lista = new ArrayList<>();

        String select = " SELECT itens.HPI_CODIGOPRODUTO, AVG(itens.HPI_QTDEVENDIDA * itens.HPI_QTDEEMBALAGEM) AS QTDADE_ITENS" +
                "  FROM " + TABLE + " as itens" +
                "  WHERE HPI_NUMPEDIDOEMP IN (select codigo_pedido" +
                " from" +
                " (select distinct HPC_NUMPEDIDOEMP as codigo_pedido, MAX(HPC_DTPEDIDO)" +
                "               from GUA_HISTPEDCAB" +
                " inner join GUA_CLIENTES ON CLI_CODIGOCLIENTE = HPC_CODIGOCLIENTE" +
                " inner join GUA_TIPOPEDIDO ON TPP_CODIGO = HPC_CODIGOTIPOPEDIDO" +
                " where CLI_CODRAMO = ?" +
                "  and TPP_VENDA = 'S'" +
                "  and HPC_EMPRESA = ? AND HPC_ENVIADO ='S' " +
                "                                                          AND HPC_CANCELADO = 'N'" +
                " group by HPC_CODIGOCLIENTE))" +
                "  GROUP BY itens.HPI_CODIGOPRODUTO " +
                "  ORDER BY QTDADE_ITENS DESC; ";

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(select, new String[]{codigoRamo, codigoEmpresa});
            while (c.moveToNext()) {
                lista.add(bindItensSugestaoIara(c));
            }
        } finally {
            close(c);
        }


        return lista;
    }

    /**
     * Per-product totals of a client's non-quote item lines, joined to headers by order number
     * alone: sold quantity and value summed, packaging code trimmed, EAN and brand from the
     * product join. When filtro is given it is matched case-insensitively anywhere in the text
     * "code | reference | description | EAN13".
     */
    public List<ItemPedido> getMixProduto(int meses, String codigoCliente, String filtro) {

        List<ItemPedido> entities = new ArrayList<>();
        final List<String> parametros = new ArrayList<>();

        String query;

        if (StringUtils.isNullOrEmpty(filtro)) {
            query = "       SELECT I." + KEY_CODIGOPRODUTO + ",                                            I." + KEY_REFERENCIA + ",                                                      I." + ItemPedidoRep.KEY_DESCRICAOPRODUTO + ",                                                I." + KEY_CODIGOEMPRESA + ",                                                   P.PRO_EAN13,                                                           P.PRO_DUN14,                                                           P.PRO_CODIGOMARCA,                                                     trim(I." + KEY_CODEMBALAGEM +  ") AS HPI_DESCRICAOEMBALAGEM,                    SUM(I." + KEY_QTDEVENDIDA + ") AS QUANTIDADEVENTIDA,                           SUM(I." + KEY_VALORTOTAL + ") AS VALORTOTAL                               FROM " + ItemPedidoRep.TABLE + " I                                                     LEFT JOIN                                                              GUA_PRODUTOS P ON (I." + ItemPedidoRep.KEY_CODIGOPRODUTO + " = P.PRO_CODIGO AND                                 I." + KEY_CODIGOEMPRESA + " = P.PRO_CODIGOEMPRESA)          INNER JOIN                                                             GUA_HISTPEDCAB C ON (I." + KEY_NUMPEDIDOEMP + " = C.HPC_NUMPEDIDOEMP AND                            C.HPC_ORCAMENTO NOT LIKE 'S')                     WHERE :where                          AND " + ItemPedidoRep.KEY_CODIGOCLIENTE + " = ?                                              AND :search                                       GROUP BY P.PRO_CODIGO                                                  ORDER BY I." + KEY_DESCRICAOPRODUTO +"                                       ";
            query = query.replace(":search", " (1 = 1) ");
        }
        else {
            query = "       SELECT I." + KEY_CODIGOPRODUTO + ",                                            I." + KEY_REFERENCIA + ",                                                      I." + ItemPedidoRep.KEY_DESCRICAOPRODUTO + ",                                                I." + KEY_CODIGOEMPRESA + ",                                                   P.PRO_EAN13,                                                           P.PRO_DUN14,                                                           P.PRO_CODIGOMARCA,                                                     trim(I." + KEY_CODEMBALAGEM +  ") AS HPI_DESCRICAOEMBALAGEM,                    SUM(I." + KEY_QTDEVENDIDA + ") AS QUANTIDADEVENTIDA,                           SUM(I." + KEY_VALORTOTAL + ") AS VALORTOTAL                               FROM " + ItemPedidoRep.TABLE + " I                                                     LEFT JOIN                                                              GUA_PRODUTOS P ON (I." + ItemPedidoRep.KEY_CODIGOPRODUTO + " = P.PRO_CODIGO AND                                 I." + KEY_CODIGOEMPRESA + " = P.PRO_CODIGOEMPRESA)          INNER JOIN                                                             GUA_HISTPEDCAB C ON (I." + KEY_NUMPEDIDOEMP + " = C.HPC_NUMPEDIDOEMP AND                            C.HPC_ORCAMENTO NOT LIKE 'S')                     WHERE :where                          AND " + ItemPedidoRep.KEY_CODIGOCLIENTE + " = ?                                              AND :search                                       GROUP BY P.PRO_CODIGO                                                  ORDER BY I." + KEY_DESCRICAOPRODUTO +"                                       ";
            query = query.replace(":search", "coalesce(lower( I."
                    + ItemPedidoRep.KEY_CODIGOPRODUTO + " || ' | ' || I." + ItemPedidoRep.KEY_REFERENCIA + " || ' | ' || I."
                    + ItemPedidoRep.KEY_DESCRICAOPRODUTO + " || ' | ' || P."
                    + "PRO_EAN13),'') LIKE lower(?) ");
        }

        // The date window follows the same rule as getItensCortados: negative meses, no limit; 0,
        // the current month; above 0, that many full months before the current one.
        if (meses < 0) {
            query = query.replace(":where", " (1 = 1) ");
        } else {
            query = query.replace(":where"," DATE( " + ItemPedidoRep.KEY_DTPEDIDO +" ) BETWEEN date('now','start of month',?) and date('now','start of month',?,'-1 day')  ");

            parametros.add("-" + meses + " month");
            if (meses > 0) {
                parametros.add("+0 month");
            } else {
                parametros.add("+1 month");
            }
        }

        // Arguments follow their place in the text: the two date modifiers (only when meses is 0
        // or more), then the client, then the "%filtro%" pattern.
        parametros.add(codigoCliente);
        if (!StringUtils.isNullOrEmpty(filtro)) {
            parametros.add("%" + filtro + "%");
        }

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(query, parametros.toArray(new String[0]));
            while (c.moveToNext()) {
                ItemPedido item = new ItemPedido();
                item.setCodigoProduto(getString(c, KEY_CODIGOPRODUTO));
                item.setCodigoEmpresa(getString(c, KEY_CODIGOEMPRESA));
                item.setReferenciaProduto(getString(c, KEY_REFERENCIA));
                item.setDescricaoProduto(getString(c, KEY_DESCRICAOPRODUTO));
                item.setEan13(getString(c, "PRO_EAN13"));
                item.setDun14(getString(c, "PRO_DUN14"));
                item.setMarca(getString(c, "PRO_CODIGOMARCA"));
                item.setDescricaoEmbalagem(getString(c, "HPI_DESCRICAOEMBALAGEM"));
                item.setQuantidadeVendida(getDouble(c, "QUANTIDADEVENTIDA"));
                item.setValorTotal(getDouble(c, "VALORTOTAL"));
                item.setCodigoCliente(codigoCliente);
                entities.add(item);
            }
        } finally {
            close(c);
        }

        return entities;
    }

    /**
     * Product curve for KitKat and below, written without WITH. It sums item totals and units per
     * tipo entity over the filtered lines, divides by the grand total in a subquery, and adds zero
     * rows for entities never sold in the company. When tipo.name() is "REPRESENTANTE" the join
     * also matches HPI_PREPOSTO to REP_PREPOSTO, and SQLite's NULL on division by zero is turned
     * into 0 by the outer COALESCE.
     */
    public List<ItemAbc> getOlderCurvaAbcProduto(Tipo tipo, Representante representante, int meses) {

        List<ItemAbc> entities = new ArrayList<>();

        String codigo = "";
        if (representante != null) {
            codigo = representante.getCodigo();
        }

        tipo.equals(Tipo.CLIENTE);

        String sql = "SELECT " +
                tipo.getName().toUpperCase() + ", " +
                tipo.getDescricao().toUpperCase() + "," +
                "        coalesce(sum(" + KEY_VALORTOTAL + "), 0) AS valor," +
                "  coalesce(sum((HPI_QTDEVENDIDA * HPI_QTDEEMBALAGEM)), 0) " +
                "       AS quantidade," +
                "        coalesce((coalesce(sum(" + KEY_VALORTOTAL + "), 0) / ( " +
                "                                               SELECT coalesce(sum(" + KEY_VALORTOTAL + "),0) " +
                "                                                 FROM " + TABLE + "  inner JOIN GUA_HISTPEDCAB on (HPC_NUMPEDIDOEMP = " + ItemPedidoRep.KEY_NUMPEDIDOEMP + " and " + ItemPedidoRep.KEY_CODIGOTIPOPEDIDO + " = HPC_CODIGOTIPOPEDIDO and HPC_EMPRESA = " + ItemPedidoRep.KEY_CODIGOEMPRESA + ")" +
                    "                                                 inner join " + tipo.getTabela() + " " +
                "                                                  on (" + tipo.getChave() + " = " + tipo.getName() + ") INNER JOIN GUA_TIPOPEDIDO ON (TPP_CODIGO = HPI_CODIGOTIPOPEDIDO) " +
                "                                                :where  " + " and hpi_codigoempresa =  :codigoEmpresa AND TPP_VENDA = 'S' AND HPC_CANCELADO='N' AND HPC_ORCAMENTO='N' " +
                "                                           ) *     100), 0) AS " +
                " perc" +
                " FROM " + tipo.getTabela() + " tab " +
                "        INNER JOIN " +
                "        " + TABLE + " " +
                " ON (" + tipo.getChave() + " = " + tipo.getName() + "" + (tipo.name().equals("REPRESENTANTE") ? " AND HPI_PREPOSTO = REP_PREPOSTO " : " AND 1 = 1 ") + ") INNER JOIN GUA_HISTPEDCAB on (HPC_NUMPEDIDOEMP = " + ItemPedidoRep.KEY_NUMPEDIDOEMP + " and " + ItemPedidoRep.KEY_CODIGOTIPOPEDIDO + " = HPC_CODIGOTIPOPEDIDO and HPC_EMPRESA = " + ItemPedidoRep.KEY_CODIGOEMPRESA + ") " +
                " INNER JOIN GUA_TIPOPEDIDO ON (TPP_CODIGO = HPI_CODIGOTIPOPEDIDO) " +
                " :where and hpi_codigoempresa = :codigoEmpresa AND TPP_VENDA = 'S' AND HPC_CANCELADO='N' AND HPC_ORCAMENTO='N' " +
                "GROUP BY 1, 2 " +
                " UNION ALL " +
                " SELECT " + tipo.getName().toUpperCase() + "," + tipo.getDescricao().toUpperCase() + ", 0 AS valor, 0 AS quantidade, 0 as perc FROM " + tipo.getTabela() + " tab " +
                " WHERE tab." + tipo.getName() + " NOT IN " +
                " (SELECT DISTINCT " + tipo.getChave() +
                " FROM " + TABLE +
                " INNER JOIN GUA_HISTPEDCAB  ON (HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP AND  HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO AND HPC_EMPRESA = HPI_CODIGOEMPRESA ) " +
                " INNER JOIN GUA_TIPOPEDIDO ON (TPP_CODIGO = HPI_CODIGOTIPOPEDIDO) " +
                " WHERE hpi_codigoempresa = :codigoEmpresa AND TPP_VENDA = 'S' AND HPC_CANCELADO = 'N' AND HPC_ORCAMENTO = 'N') " +
                "GROUP BY 1, 2 ORDER BY 3 DESC;";
        sql = sql.replace(":codigoEmpresa", " ?1 ");

        String where;
        // The template holds the where keyword and fills both :where spots; the representative
        // filter here uses the item's HPI_REPRESENTANTE column.
        String condicaoWhere = " where :rep and :where ";
        if (representante == null) {
            where = condicaoWhere.replace(":rep", " (1=1) ");
        } else {
            where = condicaoWhere.replace(":rep", "  " + ItemPedidoRep.KEY_REPRESENTANTE + " = ?2 ");
        }

        // meses selects the period as in the other curves, but on the item's save date
        // HPI_DTPEDIDO.
        if (meses > 0) {
            sql = sql.replace(":where", where.replace(":where", " DATE(" + ItemPedidoRep.KEY_DTPEDIDO + ") >= DATE('now', '-" + meses + " month' ) "));
        } else if (meses == 0) {
            sql = sql.replace(":where", where.replace(":where", " strftime('%Y-%m', " + ItemPedidoRep.KEY_DTPEDIDO + ") = strftime('%Y-%m', 'now') "));
        } else {
            sql = sql.replace(":where", where.replace(":where", " (1=1) "));
        }

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(sql, getArgsCurvaAbc(representante, codigo));
            while (c.moveToNext()) {
                ItemAbc item = new ItemAbc();
                item.setValor(getDouble(c, "valor"));
                item.setPercentual(getDouble(c, "perc"));
                item.setCodigo(getString(c, tipo.getName().toUpperCase()));
                item.setDescricao(getString(c, tipo.getDescricao().toUpperCase()));
                item.setQuantidade(getDouble(c, "quantidade"));
                entities.add(item);
            }
        } finally {
            close(c);
        }

        return entities;
    }

    /**
     * Suggestions for recently launched products, delegated to getProdutosLancamento.
     */
    public List<ItemLista> getTopLancamentoVendidosUltimosPedidos(String codigoEmpresa) {

        return getProdutosLancamento(codigoEmpresa);
    }

    /**
     * Suggestions restricted to products whose status matches PROMOCAO.
     */
    public List<ItemLista> getTopPromocaoVendidosUltimosPedidos(String codigoEmpresa) {

        return getTopVendidosUltimosPedidosPorStatus(Produto.STATUS.PROMOCAO, codigoEmpresa);
    }

    /**
     * Returns the latest sale line of the product for the client and company, or null when there
     * is none. The invoiced quantity is derived as sold minus cut, so 10 sold with 3 cut reads as
     * 7.
     */
    public HistoricoPedidosItem getUltimaVenda(String empresa, String codigoCliente, String codigoProduto) {
        final String query =
            "SELECT (HPI_QTDEVENDIDA - HPI_QTDECORTADA)AS HPI_QTDEFATURADA, HPI_VALORVENDA, HPC_DTPEDIDO, HPI_CODEMBALAGEM, HPI_EMBDECIMAL " +
            "FROM GUA_HISTPEDITENS INNER JOIN GUA_HISTPEDCAB ON (HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP AND " +
            "HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO AND HPC_EMPRESA = HPI_CODIGOEMPRESA) " +
            " INNER JOIN GUA_TIPOPEDIDO ON (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO AND TPP_VENDA = 'S') " +
            " WHERE HPC_EMPRESA = ? AND HPC_CODIGOCLIENTE = ? AND HPI_CODIGOPRODUTO = ? "+
            " ORDER BY HPC_DTPEDIDO DESC LIMIT 1;";

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query, new String[]{empresa, codigoCliente, codigoProduto});
            if (c.moveToNext()) {
                return bindHistoricoPedido(c);
            }
            return null;
        } finally {
            close(c);
        }
    }

    /**
     * Counts the order's item rows. It returns false for a null order or one without company or
     * order type, and the argument array number, company, type must follow the key order given to
     * getWhereClause.
     */
    public boolean hasItens(Pedido pedido) {

        if (pedido == null || pedido.getEmpresa() == null ||
          pedido.getTipoPedido() == null) {
            return false;
        }

        final String where = getWhereClause(KEY_NUMPEDIDOEMP, KEY_CODIGOEMPRESA,
                KEY_CODIGOTIPOPEDIDO);

        final String[] args = {
            pedido.getNumeroPedidoERP(),
            pedido.getEmpresa().getCodigo(),
            pedido.getTipoPedido().getCodigo()
        };

        Cursor c = null;
        try {
            // count(*) always yields one row, so the moveToNext branch carries the answer.
            c = getReadDb().query(TABLE, new String[]{"count(*)"}, where, args, null, null, null);
            if (c.moveToNext()) {
                return c.getInt(0) > 0;
            }

        } finally {
            close(c);
        }
        return false;
    }

    /**
     * True when any item of the order has its proposal approved. Each row goes through the full
     * bind, related lookups included, before the flag is checked; a null order or one without
     * company or order type returns false.
     */
    public boolean hasItensAprovados(Pedido pedido) {
        List<ItemPedido> entities = new ArrayList<>();

        if (pedido == null || pedido.getEmpresa() == null ||
                pedido.getTipoPedido() == null) {
            return false;
        }

        final String where = getWhereClause(KEY_NUMPEDIDOEMP, KEY_CODIGOEMPRESA,
                KEY_CODIGOTIPOPEDIDO);

        final String[] args = {
                pedido.getNumeroPedidoERP(),
                pedido.getEmpresa().getCodigo(),
                pedido.getTipoPedido().getCodigo()
        };

        Cursor c = null;
        try {
            c = getReadDb().query(TABLE, COLUMNS, where, args, null, null, null);
            while (c.moveToNext()) {
                entities.add(bind(c));
            }
        } finally {
            close(c);
        }

        for (ItemPedido item : entities) {
            if(item.isItemPropAprovado()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same scan as hasItensAprovados, returning true when any item has its proposal blocked.
     */
    public boolean hasItensBloqueados(Pedido pedido) {
        List<ItemPedido> entities = new ArrayList<>();

        if (pedido == null || pedido.getEmpresa() == null ||
                pedido.getTipoPedido() == null) {
            return false;
        }

        final String where = getWhereClause(KEY_NUMPEDIDOEMP, KEY_CODIGOEMPRESA,
                KEY_CODIGOTIPOPEDIDO);

        final String[] args = {
                pedido.getNumeroPedidoERP(),
                pedido.getEmpresa().getCodigo(),
                pedido.getTipoPedido().getCodigo()
        };

        Cursor c = null;
        try {
            c = getReadDb().query(TABLE, COLUMNS, where, args, null, null, null);
            while (c.moveToNext()) {
                entities.add(bind(c));
            }
        } finally {
            close(c);
        }

        for (ItemPedido item : entities) {
            if(item.isItemPropostaBloqueado()) {
                return true;
            }
        }

        return false;
    }

    /**
     * True as soon as one item is not approved, so an order with no items returns false and one
     * with items but no approvals returns true.
     */
    public boolean hasItensReprovados(Pedido pedido) {
        List<ItemPedido> entities = new ArrayList<>();

        if (pedido == null || pedido.getEmpresa() == null ||
                pedido.getTipoPedido() == null) {
            return false;
        }

        final String where = getWhereClause(KEY_NUMPEDIDOEMP, KEY_CODIGOEMPRESA,
                KEY_CODIGOTIPOPEDIDO);

        final String[] args = {
                pedido.getNumeroPedidoERP(),
                pedido.getEmpresa().getCodigo(),
                pedido.getTipoPedido().getCodigo()
        };

        Cursor c = null;
        try {
            c = getReadDb().query(TABLE, COLUMNS, where, args, null, null, null);
            while (c.moveToNext()) {
                entities.add(bind(c));
            }
        } finally {
            close(c);
        }

        for (ItemPedido item : entities) {
            if(!item.isItemPropAprovado()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Saves each item of the order in list order, first copying the order's ERP number onto it and
     * passing its two net sale values through MathUtil.Arre with 2 places. With manual freight on
     * the client, freight of 10.00 over three items of equal gross value with 2 places gives 3.33,
     * 3.33 and 3.34; a single-item order gives its only item the full freight. The
     * non-short-circuit &= keeps inserting after a failure and returns false if any insert failed.
     */
    public boolean insertAll(Pedido pedido, int decimaisParaValorDesconto) {
        boolean status = true;
        Double totalFrete = 0D;
        ItemPedido current = null;
        for (int i = 0; i < pedido.getItens().size(); i++) {
            current = pedido.getItens().get(i);
            current.setNumeroPedidoEmpresa(pedido.getNumeroPedidoERP());
            current.setNetSale(MathUtil.Arre(current.getNetSale(), 2));
            current.setNetSale2(MathUtil.Arre(current.getNetSale2(), 2));
            // Without manual freight the items keep whatever freight they already carry.
            if (pedido.getCliente().isFreteManual()) {
                // Because the last item takes the order freight minus the shares already given,
                // the item freights add up to the order total despite rounding.
                if (i == pedido.getItens().size() - 1) {
                    //o ultimo item recebe o restante do frete
                    current.setFrete(arre(pedido.getFreteValor() - totalFrete, decimaisParaValorDesconto));
                } else {
                    //se não for o ultimo item, rateia o frete proporcionalmente ao valor bruto
                    Double freteFinalTest = arre((current.getValorBruto() / pedido.getValorBruto() * pedido.getFreteValor()), decimaisParaValorDesconto);
                    // Running sum of the rounded shares, used by the last item's remainder.
                    totalFrete = totalFrete + freteFinalTest;
                    current.setFrete(freteFinalTest);
                }
            }
            status &= insert(pedido, current);
        }
        return status;
    }

    /**
     * Returns the proposed value stored for a product in an order, matched by order number and
     * product only. When several rows match, the last one read wins; when none matches, the value
     * comes from a new, unsaved ItemPedido.
     */
    public double valorPropostoItem(String idPedido, String codigoProduto){
        BaseItemPedido itemPed = new ItemPedido();

        final StringBuilder query = new StringBuilder()
                .append("SELECT * FROM ").append(TABLE)
                .append(" WHERE HPI_NUMPEDIDOEMP = ? AND HPI_CODIGOPRODUTO = ? ;");

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query.toString(),
                    new String[]{idPedido, codigoProduto});
            while (c.moveToNext()) {
                itemPed = bind(c);
            }
        } finally {
            close(c);
        }

        return itemPed.getProposto();

    }

    /**
     * Removes the order's item rows in a transaction, after logging the deletion with the same
     * three arguments. An exception is logged and endTransaction runs without
     * setTransactionSuccessful, so the delete is rolled back. Segregation, future stock and
     * multi-instance rows are not touched here.
     */
    @Override
    public void deleteAll(Pedido pedido) {

        // The key order here is number, type, company, unlike the read methods, and the argument
        // array below follows it.
        final String where = getWhereClause(KEY_NUMPEDIDOEMP, KEY_CODIGOTIPOPEDIDO, KEY_CODIGOEMPRESA);

        getWriteDb().beginTransaction();
        try {

            final String[] args = {
                pedido.getNumeroPedidoERP(),
                pedido.getTipoPedido().getCodigo(),
                pedido.getEmpresa().getCodigo()
            };

            // The log entry is written inside the transaction, before the delete.
            LogDataBase.getsInstance(getContext()).del("Item",args);

            getWriteDb().delete(TABLE, where, args);
            getWriteDb().setTransactionSuccessful();

        } catch (Exception e) {
            MyLog.e("deleteAll ItemPedidoRep", e);
        } finally {
            getWriteDb().endTransaction();
        }


    }

    /**
     * Deprecated loader of all items by number, company and order type. It selects only COLUMNS,
     * so bind gets no product or payment-condition columns; a null order or one without company or
     * type yields an empty list.
     */
    @Override
    @Deprecated
    public List<ItemPedido> getAllItens(Pedido entity) {
        List<ItemPedido> entities = new ArrayList<>();

        if (entity == null || entity.getEmpresa() == null ||
                entity.getTipoPedido() == null) {
            return entities;
        }

        final String where = getWhereClause(KEY_NUMPEDIDOEMP, KEY_CODIGOEMPRESA,
                KEY_CODIGOTIPOPEDIDO);

        final String[] args = {
                entity.getNumeroPedidoERP(),
                entity.getEmpresa().getCodigo(),
                entity.getTipoPedido().getCodigo()
        };

        Cursor c = null;
        try {
            c = getReadDb().query(TABLE, COLUMNS, where, args, null, null, null);
            while (c.moveToNext()) {
                entities.add(bind(c));
            }
        } finally {
            close(c);
        }

        return entities;
    }

    /**
     * Writes the row with CONFLICT_REPLACE, so a row clashing on a unique key is replaced, then
     * stores the related lists. Each later stage runs only while every earlier write succeeded,
     * and the writes are not wrapped in a transaction in this method. bindValues receives 0 as its
     * decimal argument.
     */
    @Override
    public boolean insert(Pedido parent, ItemPedido entity) {
        long id = getWriteDb().insertWithOnConflict(TABLE, null, bindValues(parent, entity,
                0), SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 when the row could not be written.
        boolean status = (-1!=id);

        if (status) {
            for (ItemPedidoSegregacao obj : entity.getSegregacoes()) {
                status &= ItemPedidoSegregacaoRep.getInstance(mContext).insert(entity, obj);
            }

            if (status) {
                for (HistoricoEstoqueEmpresaFuturo futuro : entity.getSomenteHistoricoEstoquesFuturos()) {
                    status&=HistoricoEstoqueEmpresaFuturoRep.getInstance().insert(futuro);
                }
            }

            if (status) {
                // Multi-instance rows for the same order, type, company and product are deleted
                // before the current ones are inserted, so saving the same item twice does not
                // duplicate them.
                ItemPedidoMultiInstanciaRep.getInstance(mContext).deleteLastRecords(
                        entity.getNumeroPedidoEmpresa(), entity.getCodigoTipoPedido(),
                        entity.getCodigoEmpresa(), entity.getCodigoProduto());
                for (ItemPedidoMultiInstancia obj: entity.getItensMultiInstancia()) {
                    status&=ItemPedidoMultiInstanciaRep.getInstance(mContext).insert(entity, obj);
                }
            }
        }

        return status;
    }

    /**
     * Every line of the product for the client and company, newest first, with the invoiced
     * quantity derived as sold minus cut. The argument order product, client, company follows the
     * ? marks in the WHERE clause.
     */
    public List<HistoricoPedidosItem> getHistoricoPedido(String empresa, String cliente, String produto) {
        List<HistoricoPedidosItem> entities = new ArrayList<>();
        final String query =
                " select (HPI_QTDEVENDIDA - HPI_QTDECORTADA) AS HPI_QTDEFATURADA, HPI_VALORVENDA,   " +
                        "       HPC_DTPEDIDO,HPI_CODEMBALAGEM from " + TABLE +
                        "  inner JOIN GUA_HISTPEDCAB on (HPC_NUMPEDIDOEMP = " + ItemPedidoRep.KEY_NUMPEDIDOEMP + " and " + ItemPedidoRep.KEY_CODIGOTIPOPEDIDO + " = HPC_CODIGOTIPOPEDIDO and HPC_EMPRESA = " + ItemPedidoRep.KEY_CODIGOEMPRESA + ") " +
                        " where HPI_CODIGOPRODUTO = ? and HPC_CODIGOCLIENTE = ? and HPC_EMPRESA = ? " +
                        " order by HPC_DTPEDIDO desc ";

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query, new String[]{produto, cliente, empresa});
            while (c.moveToNext()) {
                entities.add(bindHistoricoPedido(c));
            }
        } finally {
            close(c);
        }

        return entities;
    }

    /**
     * Loads the order's items with the product and payment-condition joins, leaving out products
     * the client has hidden from the catalog (PCB_EXIBENOCATALOGO = 'N'). Unlike the String
     * overload there is no ORDER BY, and pedido.getCliente() is required though the guard does not
     * check it. An item with no product row has NULL PRO_CODIGO, and NOT IN is then not true
     * whenever the client has any hidden product, so such an item is left out in that case.
     */
    public List<ItemPedido> getAllPorPedido(Pedido pedido) {
        List<ItemPedido> entities = new ArrayList<>();

        if (pedido == null || pedido.getEmpresa() == null ||
                pedido.getTipoPedido() == null || pedido.getTipoPedido().getCodigo() == null) {
            return entities;
        }

        final StringBuilder query = new StringBuilder()
                .append(" select " + getSelection(COLUMNS) + ","
                        + getSelection("PRO_CODIGOMARCA", "PRO_EAN13",
                        "PRO_DUN14", "PRO_QTDEEMBALAGEM", "PRO_CONTRIBUICAOIDEAL") + ","
                        + getSelection(CondicaoPagamentoRep.COLUMNS)
                        + " from " + TABLE)
                .append(" LEFT JOIN GUA_PRODUTOS ON (" + KEY_CODIGOPRODUTO + " = PRO_CODIGO" +
                        " AND " + KEY_CODIGOEMPRESA + " = PRO_CODIGOEMPRESA) ")
                .append(" LEFT JOIN GUA_CONDPGTO ON (" + KEY_CODCONDPGTODIF + " = CPG_CODIGO) ")
                        .append(" WHERE " + KEY_NUMPEDIDOEMP + "     = ? AND " +
                                KEY_CODIGOEMPRESA + "    = ? AND " +
                                " " + KEY_CODIGOTIPOPEDIDO + " = ? ")
                        .append(" AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') ");

        Cursor c = null;

        // The client code is the fourth argument because the catalog-block subquery is the last ?
        // in the text.
        final String[] params = new String[]{
                pedido.getNumeroPedidoERP(),
                pedido.getEmpresa().getCodigo(),
                pedido.getTipoPedido().getCodigo(),
                pedido.getCliente().getCodigoCliente()
        };

        try {
            c = getReadDb().rawQuery(query.toString(), params);
            while (c.moveToNext()) {
                entities.add(bind(c));
            }
        } finally {
            close(c);
        }

        return entities;
    }

}
