/*
 * Looks up the tax rates for a sale margin in the margin taxation table and turns them into
 * Tributacao values. A singleton repository from getInstance runs up to four read queries, from
 * the most specific rule to the general one. Each query is keyed on fiscal classification, origin
 * and destination state and person type, and the first row found is used.
 * getTributacaoMargemFormaPreco returns the rates as stored, while the item and product overloads
 * use a private variant that scales PIS and COFINS by the sale value and can apply loyalty
 * factors. calcula adds ICMS, PIS and COFINS amounts over a sale value.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.IpiPisCofinsMargem;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Tributacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.List;

/**
 * Repository over the margin taxation table, used here only for reads; the table's rows are
 * searched by the lookup methods below.
 */
public class TributacaoMargemRep extends Repository<Tributacao> {
    public static final String TABLE = "GUA_TRIBUTACAOMARGEM";
    /**
     * Search kind stored per row: 1 matches a company code, 2 a client code, 3 a product code and
     * 4 is the general rule, as the lookup queries below select them.
     */
    public static final String KEY_TIPOBUSCA = "TRM_TIPOBUSCA";
    /**
     * Holds the company, client or product code that a row of search kind 1, 2 or 3 is restricted
     * to.
     */
    public static final String KEY_EXCECAO = "TRM_EXCECAO";
    public static final String KEY_CLASFISCAL = "TRM_CLASFISCAL";
    public static final String KEY_CODIGOPRODUTO = "TRM_CODIGOPRODUTO";
    public static final String KEY_UFORIGEM = "TRM_UFORIGEM";
    public static final String KEY_UFDESTINO = "TRM_UFDESTINO";
    public static final String KEY_PESSOA = "TRM_PESSOA";
    public static final String KEY_PESSOASOMAIPIBASEICSMS = "TRM_PESSOASOMAIPIBASEICSMS";
    public static final String KEY_CFOPSOMAIPIBASEICMS = "TRM_CFOPSOMAIPIBASEICMS";
    public static final String KEY_ICMS = "TRM_ICMS";
    public static final String KEY_PIS = "TRM_PIS";
    public static final String KEY_COFINS = "TRM_COFINS";
    public static final String KEY_RETIRAICMSBASEPISCOFINS = "TRM_RETIRAICMSBASEPISCOFINS";

    public static final String KEY_FCP = "TRM_FCP";
    public static final String KEY_DIFAL = "TRM_DIFAL";
    public static final String KEY_RETIRAFCPDIFALBASEPISCOFINS = "TRM_RETIRAFCPDIFALBASEPISCOFINS";
    public static final String KEY_RETIRADIFALBASECOFINS = "TRM_RETIRADIFALBASECOFINS";

    public static final String[] COLUMNS = {KEY_TIPOBUSCA, KEY_EXCECAO, KEY_CLASFISCAL, KEY_CODIGOPRODUTO, KEY_UFORIGEM, KEY_UFDESTINO, KEY_PESSOA,
            KEY_ICMS, KEY_PIS,KEY_COFINS, KEY_DIFAL, KEY_FCP, KEY_RETIRAICMSBASEPISCOFINS, KEY_RETIRAFCPDIFALBASEPISCOFINS,KEY_RETIRADIFALBASECOFINS};

    /**
     * Single shared instance, created lazily and guarded by the synchronized getInstance.
     */
    private static TributacaoMargemRep sInstance;
    private Context mContext;

    private TributacaoMargemRep(Context context) {
        mContext = context;
    }

    public static synchronized TributacaoMargemRep getInstance(Context context) {
        if(sInstance == null) {
            // Stores the application context instead of the caller's, so the long-lived singleton
            // does not keep a short-lived context such as an Activity alive.
            sInstance = new TributacaoMargemRep(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Converts percentage rates into amounts over valorVenda and adds them: with valorVenda 100,
     * ICMS 18, PIS 1.65 and COFINS 7.6 the result is 18 + 1.65 + 7.6 = 27.25. ICMS comes from
     * tributacao, while PIS and COFINS come from ipiPis.
     */
    public Double calcula(Tributacao tributacao, IpiPisCofinsMargem ipiPis, Double valorVenda){

        // A missing tax rule counts as no tax, giving 0 instead of an amount.
        if (tributacao == null) {
            return 0d;
        }

        double icms = (valorVenda * (tributacao.getIcms() / 100));
        double pis = (valorVenda * (ipiPis.getAliquotaPIS() / 100));
        double cofins = (valorVenda * (ipiPis.getAliquotaCOFINS() / 100));

        MyLog.d("valorVenda:" + valorVenda);
        MyLog.d("icms:" + icms);
        MyLog.d("pis:" + pis);
        MyLog.d("cofins:" + cofins);

        double totalTributacaoMargem = icms + pis + cofins;
        MyLog.d("Tributação Margem:" + totalTributacaoMargem);

        return totalTributacaoMargem;

    }

    @Override
    protected Tributacao bind(Cursor cursor) {
        return null;
    }

    @Override
    public List<Tributacao> getAll() {
        return null;
    }

    @Override
    public boolean delete(Tributacao model) {
        return false;
    }

    @Override
    public boolean insert(Tributacao model) {
        return false;
    }

    @Override
    public boolean update(Tributacao model) {
        return false;
    }

    @Override
    public Tributacao getById(String id) {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }


    /**
     * Resolves the rule for an order item, using the item's own product code and fiscal
     * classification.
     */
    public Tributacao getTributacaoMargem(Empresa dadosEmpresa, String formaPreco, Cliente cliente, ItemPedido itemPedido, double valorVenda) {
        return getTributacaoMargem(dadosEmpresa, formaPreco, cliente, itemPedido.getCodigoProduto(), itemPedido.getClassificacaoFiscal(), valorVenda);
    }

    /**
     * Resolves the rule for a product, using its NCM as the fiscal classification.
     */
    public Tributacao getTributacaoMargem(Empresa dadosEmpresa, String formaPreco, Cliente cliente, Produto produto, double valorVenda){
        return getTributacaoMargem(dadosEmpresa, formaPreco, cliente, produto.getCodigo(), produto.getNcm(), valorVenda);
    }

    /**
     * Resolves the rule and returns the rates exactly as stored, without scaling them by
     * valorVenda or applying loyalty factors. Each guard below that fails returns the zeroed
     * default instead of querying.
     */
    public Tributacao getTributacaoMargemFormaPreco(Empresa dadosEmpresa, String formaPreco, Cliente cliente,
                                                    String codigoProduto, String classificacaoFiscal, double valorVenda) {
        double icms = 0;
        double pis = 0;
        double cofins = 0;
        double fcp = 0d;
        double difal = 0d;

        // Zero rates with empty flags, returned whenever a key needed by the query is missing.
        Tributacao tributacao = new Tributacao(icms, pis, cofins, "", "",
                difal, fcp, "","");

        if (classificacaoFiscal == null || codigoProduto == null) {
            return tributacao;
        }

        String ufDestino = "";
        String ufOrigem;

        // With no municipality, ufDestino stays empty and is bound as an empty string into every
        // query. A municipality with a null or empty state stops the lookup instead.
        if (cliente.getMunicipio() != null) {
            ufDestino = cliente.getMunicipio().getEstado();
            if (cliente.getMunicipio().getEstado() == null || cliente.getMunicipio().getEstado().equals("")) {
                return tributacao;
            }
        }
        if (dadosEmpresa.getEstado() == null || dadosEmpresa.getEstado().equals("")) {
            return tributacao;
        } else {
            ufOrigem = dadosEmpresa.getEstado();
        }

        if (cliente.getTipoPessoa() == null || cliente.getTipoPessoa().equals("")) {
            return tributacao;
        }
        String tipoPessoa = cliente.getTipoPessoa();

        // Only an empty formaPreco stops the lookup; a null one passes, because the check compares
        // against the literal.
        if (classificacaoFiscal.equals("") || "".equals(formaPreco)) {
            return tributacao;
        }

        String retiraICMSBasePisCofins = "";
        String retiraFCPDifalBasePisCofins = "";
        String retiraDifalBaseCofins = "";
        String pessoaSomaIpiBaseICMS = "";

        // Base query shared by all four search kinds; its four placeholders take classification,
        // origin state, destination state and person type, in that order.
        String query = "select " + KEY_ICMS + ", " + KEY_PIS + ", " + KEY_COFINS + ", " + KEY_PESSOA + "," + " " + KEY_RETIRAICMSBASEPISCOFINS +
                ", " + KEY_FCP + ", " + KEY_DIFAL +
                ", " + KEY_RETIRAFCPDIFALBASEPISCOFINS + ", " + KEY_RETIRADIFALBASECOFINS +
                "    from " + TABLE +
                "  where " + KEY_CLASFISCAL + " = ?" +
                " AND        " + KEY_UFORIGEM + "   = ?" +
                " AND        " + KEY_UFDESTINO + "  = ?" +
                " AND        " + KEY_PESSOA + "     = ? ";

        String queryConfirma = query;
        // Search kinds 1 to 3 add a fifth placeholder for the exception code; kind 4 has none, so
        // argsGeral has only four values.
        String queryExcecao = queryConfirma + " AND " + KEY_TIPOBUSCA + "  = " + 1 + " " + "AND " + KEY_EXCECAO + " = ?";
        String queryCliente = queryConfirma + " AND " + KEY_TIPOBUSCA + "  = " + 2 + " " + "AND " + KEY_EXCECAO + " = ?";
        String queryProduto = queryConfirma + " AND " + KEY_TIPOBUSCA + "  = " + 3 + " " + "AND " + KEY_EXCECAO + " = ?";
        String queryGeral = queryConfirma + " AND " + KEY_TIPOBUSCA + " = " + 4;

        // Each array fills the placeholders in query order, ending with the company code, the
        // client code or the product code respectively.
        String[] argsExcecao = {classificacaoFiscal, ufOrigem, ufDestino, tipoPessoa, String.valueOf(dadosEmpresa.getCodigo())};
        String[] argsCliente = {classificacaoFiscal, ufOrigem, ufDestino, tipoPessoa, String.valueOf(cliente.getCodigoCliente())};
        String[] argsProduto = {classificacaoFiscal, ufOrigem, ufDestino, tipoPessoa, codigoProduto};
        String[] argsGeral = {classificacaoFiscal, ufOrigem, ufDestino, tipoPessoa};

        Cursor c = null;
        try {
            // company exception first, then client, product and the general rule
            c = getReadDb().rawQuery(queryExcecao, argsExcecao);
            boolean notFound = c.getCount() == 0;


            // Each miss closes the current cursor before opening the next query, so at most one
            // cursor stays open and c always points at the last query run.
            if (notFound) {
                c.close();
                c = getReadDb().rawQuery(queryCliente, argsCliente);
                if (c.getCount() == 0) {
                    c.close();
                    c = getReadDb().rawQuery(queryProduto, argsProduto);
                    if (c.getCount() == 0) {
                        c.close();
                        c = getReadDb().rawQuery(queryGeral, argsGeral);
                        if (c.getCount() == 0) {
                            notFound = true;
                        } else {
                            notFound = false;
                        }
                    } else {
                        notFound = false;
                    }
                } else {
                    notFound = false;
                }
            }

            // Only the first matching row is read when several rules match. KEY_PESSOA is also a
            // filter of the query, so pessoaSomaIpiBaseICMS always ends up equal to tipoPessoa.
            if (!notFound) {
                c.moveToFirst();
                icms = getDouble(c, KEY_ICMS);
                pis = getDouble(c, KEY_PIS);
                cofins = getDouble(c, KEY_COFINS);
                // The three remove-from-base flags are read with N passed as the default.
                retiraICMSBasePisCofins = getString(c, KEY_RETIRAICMSBASEPISCOFINS, "N");
                pessoaSomaIpiBaseICMS = getString(c, KEY_PESSOA);
                difal = getDouble(c, KEY_DIFAL);
                fcp = getDouble(c, KEY_FCP);
                retiraFCPDifalBasePisCofins = getString(c, KEY_RETIRAFCPDIFALBASEPISCOFINS, "N");
                retiraDifalBaseCofins = getString(c, KEY_RETIRADIFALBASECOFINS, "N");

                MyLog.d(" icms = ? , pis = ?, cofins = ? // TOTAL : ? ", icms, pis, cofins,
                        pis+cofins + icms
                );

            }

            c.close();
        } catch (Exception e) {

        }

        // When no query matched, the rates stay 0 and the flags stay empty, unlike the N default
        // that applies to a matched row.
        return new Tributacao(icms, pis, cofins, retiraICMSBasePisCofins, pessoaSomaIpiBaseICMS,
                difal, fcp, retiraFCPDifalBasePisCofins, retiraDifalBaseCofins);
    }

    /**
     * Same guards, queries and search order as getTributacaoMargemFormaPreco. The difference is
     * that the rates are scaled before they are returned.
     */
    private Tributacao getTributacaoMargem(Empresa dadosEmpresa, String formaPreco, Cliente cliente,
                                           String codigoProduto, String classificacaoFiscal, double valorVenda) {
        double icms = 0;
        double pis = 0;
        double cofins = 0;
        double fcp = 0d;
        double difal = 0d;

        Tributacao tributacao = new Tributacao(icms, pis, cofins, "", "",
                difal, fcp, "","");

        if (classificacaoFiscal == null || codigoProduto == null) {
            return tributacao;
        }

        // Default multipliers: ICMS is kept as a rate, while PIS and COFINS become amounts. For
        // example, with valorVenda 200, fatorOutros is 2, so a PIS rate of 1.65 comes back as 3.3.
        double fatorIcms = 1d;
        double fatorOutros = valorVenda / 100;

        String ufDestino = "";
        String ufOrigem;

        if (cliente.getMunicipio() != null) {
            ufDestino = cliente.getMunicipio().getEstado();
            if (cliente.getMunicipio().getEstado() == null || cliente.getMunicipio().getEstado().equals("")) {
                return tributacao;
            }
        }
        if (dadosEmpresa.getEstado() == null || dadosEmpresa.getEstado().equals("")) {
            return tributacao;
        } else {
            ufOrigem = dadosEmpresa.getEstado();
        }

        if (cliente.getTipoPessoa() == null || cliente.getTipoPessoa().equals("")) {
            return tributacao;
        }
        String tipoPessoa = cliente.getTipoPessoa();

        if (classificacaoFiscal.equals("") || "".equals(formaPreco)) {
            return tributacao;
        }

        String retiraICMSBasePisCofins = "";
        String retiraFCPDifalBasePisCofins = "";
        String retiraDifalBaseCofins = "";
        String pessoaSomaIpiBaseICMS = "";

        String query = "select " + KEY_ICMS + ", " + KEY_PIS + ", " + KEY_COFINS + ", " + KEY_PESSOA + "," + " " + KEY_RETIRAICMSBASEPISCOFINS +
                ", " + KEY_FCP + ", " + KEY_DIFAL +
                ", " + KEY_RETIRAFCPDIFALBASEPISCOFINS + ", " + KEY_RETIRADIFALBASECOFINS +
                "     from " + TABLE +
                "  where " + KEY_CLASFISCAL + " = ?" +
                " AND        " + KEY_UFORIGEM + "   = ?" +
                " AND        " + KEY_UFDESTINO + "  = ?" +
                " AND        " + KEY_PESSOA + "     = ? ";

        String queryConfirma = query;
        String queryExcecao = queryConfirma + " AND " + KEY_TIPOBUSCA + "  = " + 1 + " " + "AND " + KEY_EXCECAO + " = ?";
        String queryCliente = queryConfirma + " AND " + KEY_TIPOBUSCA + "  = " + 2 + " " + "AND " + KEY_EXCECAO + " = ?";
        String queryProduto = queryConfirma + " AND " + KEY_TIPOBUSCA + "  = " + 3 + " " + "AND " + KEY_EXCECAO + " = ?";
        String queryGeral = queryConfirma + " AND " + KEY_TIPOBUSCA + " = " + 4;

        String[] argsExcecao = {classificacaoFiscal, ufOrigem, ufDestino, tipoPessoa, String.valueOf(dadosEmpresa.getCodigo())};
        String[] argsCliente = {classificacaoFiscal, ufOrigem, ufDestino, tipoPessoa, String.valueOf(cliente.getCodigoCliente())};
        String[] argsProduto = {classificacaoFiscal, ufOrigem, ufDestino, tipoPessoa, codigoProduto};
        String[] argsGeral = {classificacaoFiscal, ufOrigem, ufDestino, tipoPessoa};

        Cursor c = null;
        try {
            // company exception first, then client, product and the general rule
            c = getReadDb().rawQuery(queryExcecao, argsExcecao);
            // The search order is the same as above: kind 1 with the company code, then 2 with the
            // client code, 3 with the product code and finally the general kind 4.
            boolean notFound = c.getCount() == 0;


            if (notFound) {
                c.close();
                c = getReadDb().rawQuery(queryCliente, argsCliente);
                if (c.getCount() == 0) {
                    c.close();
                    c = getReadDb().rawQuery(queryProduto, argsProduto);
                    if (c.getCount() == 0) {
                        c.close();
                        c = getReadDb().rawQuery(queryGeral, argsGeral);
                        if (c.getCount() == 0) {
                            notFound = true;
                        } else {
                            notFound = false;
                        }
                    } else {
                        notFound = false;
                    }
                } else {
                    notFound = false;
                }
            }

            if (!notFound) {
                c.moveToFirst();
                icms = getDouble(c, KEY_ICMS);
                pis = getDouble(c, KEY_PIS);
                cofins = getDouble(c, KEY_COFINS);
                retiraICMSBasePisCofins = getString(c, KEY_RETIRAICMSBASEPISCOFINS, "N");
                pessoaSomaIpiBaseICMS = getString(c, KEY_PESSOA);
                difal = getDouble(c, KEY_DIFAL);
                fcp = getDouble(c, KEY_FCP);
                retiraFCPDifalBasePisCofins = getString(c, KEY_RETIRAFCPDIFALBASEPISCOFINS, "N");
                retiraDifalBaseCofins = getString(c, KEY_RETIRADIFALBASECOFINS, "N");

                MyLog.d(" icms = ? , pis = ?, cofins = ? // TOTAL : ? ", icms, pis, cofins,
                        pis+cofins + icms
                );

            }

            // The cursor is closed before the loyalty factors are fetched, since those come from
            // another repository and not from this cursor.
            c.close();

            // Under this parameter, both factors come from FidelidadeMargemRep using the sale
            // value and the ICMS rate just read, and they replace the defaults. For this reason
            // the factors can only be computed after the lookup.
            if(Param.getParam().isMargemAlegrete()){
                fatorIcms = FidelidadeMargemRep.getInstance(mContext).getFatorFidelidadeIcms(valorVenda, icms);
                fatorOutros = FidelidadeMargemRep.getInstance(mContext).getFatorFidelidadeOutros(valorVenda, icms);
            }

            MyLog.d("Fator Fidelidede= ?", fatorOutros);

        } catch (Exception e) {

        }

        // Only ICMS, PIS and COFINS are multiplied. DIFAL and FCP are returned as read from the
        // row.
        return new Tributacao(icms * fatorIcms, pis * fatorOutros, cofins * fatorOutros, retiraICMSBasePisCofins, pessoaSomaIpiBaseICMS,
                difal, fcp, retiraFCPDifalBasePisCofins, retiraDifalBaseCofins);
    }


}
