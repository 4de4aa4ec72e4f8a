/*
 * Looks up IPI, PIS and COFINS rates in GUA_TRIBUTACAOIPI for a fiscal classification, person
 * type, company and order type. It tries the search levels TRI_TIPOBUSCA 1 to 4 in that order and
 * keeps the first level that has a row. Levels 1 to 3 match TRI_EXCECAO against the company code,
 * the client code and the product code. Level 4 matches the classification joined with the
 * product's type from GUA_PRODUTOS. getIpiBasePisCofins fills a full rate object this way, while
 * getAliquotaIPI runs the same cascade for the IPI rate alone and scales it by a percentage.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.IpiPisCofinsMargem;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.List;

public class TributacaoIpiRep extends Repository<Double>{
    public static final String TABLE = "GUA_TRIBUTACAOIPI";

    public static final String KEY_TIPOBUSCA = "TRI_TIPOBUSCA";
    public static final String KEY_EMPRESA = "TRI_EMPRESA";
    public static final String KEY_EXCECAO = "TRI_EXCECAO";
    public static final String KEY_CLASFISCAL = "TRI_CLASFISCAL";
    public static final String KEY_PRODUTO = "TRI_PRODUTO";
    public static final String KEY_PESSOA = "TRI_PESSOA";
    public static final String KEY_CODTIPOPEDIDO = "TRI_CODTIPOPEDIDO";
    public static final String KEY_IPI = "TRI_IPI";
    public static final String KEY_PIS = "TRI_PIS";
    public static final String KEY_COFINS = "TRI_COFINS";
    public static final String KEY_INCIPIBASEPIS = "TRI_INCIPIBASEPIS";
    public static final String KEY_INCIPIBASECOFINS = "TRI_INCIPIBASECOFINS";
    public static final String KEY_CFOPSOMAIPIBASEICMS = "TRI_CFOPSOMAIPIBASEICMS";
    public static final String KEY_PESSOASOMAIPIBASEICSMS = "TRI_PESSOASOMAIPIBASEICSMS";


    public static final String[] COLUMNS = {
            KEY_TIPOBUSCA,
            KEY_EMPRESA,
            KEY_EXCECAO,
            KEY_CLASFISCAL,
            KEY_PRODUTO,
            KEY_PESSOA,
            KEY_CODTIPOPEDIDO,
            KEY_IPI,
            KEY_PIS,
            KEY_COFINS,
            KEY_INCIPIBASEPIS,
            KEY_INCIPIBASECOFINS,
            KEY_CFOPSOMAIPIBASEICMS,
            KEY_PESSOASOMAIPIBASEICSMS,
    };

    private Context mContext;
    public static TributacaoIpiRep sInstance;

    private TributacaoIpiRep(Context context) {
        mContext = context;
    }

    /**
     * Creates the shared instance lazily under the class lock and keeps only the application
     * context, so a short-lived Activity passed in is not retained by the static field.
     */
    public static synchronized TributacaoIpiRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TributacaoIpiRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return this.mContext;
    }

    @Override
    protected Double bind(Cursor cursor) {
        return null;
    }

    @Override
    public Double getById(String crp) {
        return null;
    }

    @Override
    public List<Double> getAll() {
        return null;
    }

    @Override
    public boolean insert(Double registro) {
        return false;
    }

    @Override
    public boolean delete(Double registro) {
        return false;
    }

    @Override
    public boolean update(Double registro) {
        return false;
    }


    /**
     * CALCULO IPI PIS CONFINS
     */
    public IpiPisCofinsMargem getIpiBasePisCofins(Empresa codEmp,String codTipoPedido,Cliente codCliente,String crp,double margem,String codProduto)
    {
        // When margem is zero or negative, the fresh object comes back with no rates set. A null
        // or empty company code, person type or classification, or an empty order type, returns
        // null instead. Otherwise the first level with any row supplies the values, and if all
        // four levels find nothing the object comes back unset. On an exception the message is
        // logged and the object is returned with whatever was set before the failure.
        IpiPisCofinsMargem regIpiPisCofins = new IpiPisCofinsMargem();
        // Dividing by 100 does not change the sign, so this passes for any positive margem; for
        // example 0.5 gives 0.005 and the search runs.
        if (margem /100>0)
            {
            String lcodigo_empresa, lcodigo_cliente, lclassfiscal;
            if (codEmp.getCodigo() != null && !codEmp.getCodigo().equals(""))
                {
                lcodigo_empresa = codEmp.getCodigo();
                }
            else
                return null;
            if (codCliente.getTipoPessoa() != null && !codCliente.getTipoPessoa().equals(""))
                {
                lcodigo_cliente = codCliente.getTipoPessoa();
                }
            else
                return null;
            if (crp != null && !crp.equals(""))
                {
                lclassfiscal = crp;
                }
            else
                return null;
            if ("".equals(codTipoPedido))
                {
                return null;
                }
            Cursor c = null;
            try
                {

                // This prefix is shared by levels 1 to 3. Its three placeholders take
                // classification, person type and company in that order, and each level's
                // condition adds two more: the order type and the exception value.
                String rawBase ="\tselect TRI_TIPOBUSCA,TRI_EMPRESA,TRI_EXCECAO,TRI_CLASFISCAL,"+
                                "\tTRI_CODTIPOPEDIDO,TRI_PRODUTO,TRI_PESSOA,TRI_IPI, TRI_PIS, TRI_COFINS, "+
                                "   TRI_INCIPIBASEPIS,   TRI_INCIPIBASECOFINS, TRI_CFOPSOMAIPIBASEICMS, "+
                                "TRI_PESSOASOMAIPIBASEICSMS"+
                                "\t\tfrom GUA_TRIBUTACAOIPI "+
                                "\twhere TRI_CLASFISCAL \t= ? "+
                                " \tand (TRI_PESSOA     \t\t= ?) "+
                                " \tand TRI_EMPRESA     \t\t= ? ";

                String Cond = " and TRI_CODTIPOPEDIDO = ? " +
                              "and TRI_TIPOBUSCA  = 1 and " +
                              "TRI_EXCECAO = ?";

                // Level 1 binds the company code as the exception value. Because this level is
                // tried first, a row keyed to the company is used ahead of client- or
                // product-specific rows.
                c = getReadDb().rawQuery(rawBase + Cond, new String[]{lclassfiscal, lcodigo_cliente,
                        lcodigo_empresa, String.valueOf(codTipoPedido), codEmp.getCodigo()});
                boolean searchTipoBusca1 = false;
                // Zero rows sets the flag that lets level 2 run. When several rows match, only the
                // first one is read.
                if (c.getCount() == 0)
                {
                    searchTipoBusca1 = true;
                }
                else
                {  // Se tem busca 1. \o/
                    // moveToFirst is needed because a fresh cursor sits before the first row. The
                    // seven values read here are read the same way at each later level.
                    c.moveToFirst();
                    regIpiPisCofins.setAliquotaIPI(c.getDouble(c.getColumnIndex(KEY_IPI)));
                    regIpiPisCofins.setAliquotaPIS(c.getDouble(c.getColumnIndex(KEY_PIS)));
                    regIpiPisCofins.setAliquotaCOFINS(c.getDouble(c.getColumnIndex(KEY_COFINS)));
                    regIpiPisCofins.setCfopSomaIpiBaseICMS(c.getString(c.getColumnIndex(KEY_CFOPSOMAIPIBASEICMS)));
                    regIpiPisCofins.setPessoaSomaIpiBaseICMS(c.getString(c.getColumnIndex(KEY_PESSOASOMAIPIBASEICSMS)));
                    regIpiPisCofins.setIncluiipiBasePis(c.getString(c.getColumnIndex(KEY_INCIPIBASEPIS)));
                    regIpiPisCofins.setIncluiIpiBaseCofins(c.getString(c.getColumnIndex(KEY_INCIPIBASECOFINS)));
                    // Returning inside try still runs the finally block, so the cursor is closed
                    // on this path as well.
                    return regIpiPisCofins;
                }


                if (searchTipoBusca1)
                {
                    String CondBusca2 = " and TRI_CODTIPOPEDIDO = ? " +
                            "and TRI_TIPOBUSCA  = 2 AND TRI_EXCECAO = ?";
                    // Each level closes the previous cursor before reassigning c, because the
                    // finally block only closes whichever cursor c holds last.
                    c.close();
                    // Level 2 binds the client's code as the exception value.
                    c = getReadDb().rawQuery(rawBase + CondBusca2, new String[]{lclassfiscal, lcodigo_cliente,
                            lcodigo_empresa, String.valueOf(codTipoPedido), String.valueOf(codCliente.getCodigoCliente())});

                    boolean searchTipoBusca2 = false;

                    if (c.getCount() == 0)
                    {
                        searchTipoBusca2 = true;
                    }
                    else // Se tem busca 2 \o/
                    {
                        c.moveToFirst();
                        regIpiPisCofins.setAliquotaIPI(c.getDouble(c.getColumnIndex(KEY_IPI)));
                        regIpiPisCofins.setAliquotaPIS(c.getDouble(c.getColumnIndex(KEY_PIS)));
                        regIpiPisCofins.setAliquotaCOFINS(c.getDouble(c.getColumnIndex(KEY_COFINS)));
                        regIpiPisCofins.setCfopSomaIpiBaseICMS(c.getString(c.getColumnIndex(KEY_CFOPSOMAIPIBASEICMS)));
                        regIpiPisCofins.setPessoaSomaIpiBaseICMS(c.getString(c.getColumnIndex(KEY_PESSOASOMAIPIBASEICSMS)));
                        regIpiPisCofins.setIncluiipiBasePis(c.getString(c.getColumnIndex(KEY_INCIPIBASEPIS)));
                        regIpiPisCofins.setIncluiIpiBaseCofins(c.getString(c.getColumnIndex(KEY_INCIPIBASECOFINS)));
                        return regIpiPisCofins;
                    }

                    if (searchTipoBusca2)
                    {
                        String CondBusca3 = " and TRI_CODTIPOPEDIDO = ? " +
                                "and  TRI_TIPOBUSCA  = 3 AND TRI_EXCECAO = ?";
                        c.close();
                        // Level 3 binds the product code as the exception value.
                        c = getReadDb().rawQuery(rawBase + CondBusca3, new String[]{lclassfiscal, lcodigo_cliente,
                                lcodigo_empresa, String.valueOf(codTipoPedido), String.valueOf(codProduto)});

                        boolean searchTipoBusca3 = false;

                        if (c.getCount() == 0)
                        {
                            searchTipoBusca3 = true;
                        }
                        else // Se tem busca 3 \o/
                        {
                            c.moveToFirst();
                            regIpiPisCofins.setAliquotaIPI(c.getDouble(c.getColumnIndex(KEY_IPI)));
                            regIpiPisCofins.setAliquotaPIS(c.getDouble(c.getColumnIndex(KEY_PIS)));
                            regIpiPisCofins.setAliquotaCOFINS(c.getDouble(c.getColumnIndex(KEY_COFINS)));
                            regIpiPisCofins.setCfopSomaIpiBaseICMS(c.getString(c.getColumnIndex(KEY_CFOPSOMAIPIBASEICMS)));
                            regIpiPisCofins.setPessoaSomaIpiBaseICMS(c.getString(c.getColumnIndex(KEY_PESSOASOMAIPIBASEICSMS)));
                            regIpiPisCofins.setIncluiipiBasePis(c.getString(c.getColumnIndex(KEY_INCIPIBASEPIS)));
                            regIpiPisCofins.setIncluiIpiBaseCofins(c.getString(c.getColumnIndex(KEY_INCIPIBASECOFINS)));
                            return regIpiPisCofins;
                        }

                        if (searchTipoBusca3)
                        {
                            c.close();
                            // Unlike the earlier levels, level 4 has no order-type filter. It uses
                            // numbered placeholders, and getBaseStmtArgs supplies classification,
                            // person type, company and product as ?1 to ?4.
                            c = getReadDb().rawQuery(getBaseStmtComTipoProduto(lclassfiscal, lcodigo_cliente, lcodigo_empresa, codProduto) + "and TRI_TIPOBUSCA = 4",
                                    getBaseStmtArgs(lclassfiscal, lcodigo_cliente, lcodigo_empresa, codProduto));

                            if (c.getCount() == 0)
                            {
                                // No level matched, so the object is returned with none of its
                                // setters called.
                                return regIpiPisCofins;
                            }
                            else // Se tem busca 4
                            {
                                c.moveToFirst();
                                regIpiPisCofins.setAliquotaIPI(c.getDouble(c.getColumnIndex(KEY_IPI)));
                                regIpiPisCofins.setAliquotaPIS(c.getDouble(c.getColumnIndex(KEY_PIS)));
                                regIpiPisCofins.setAliquotaCOFINS(c.getDouble(c.getColumnIndex(KEY_COFINS)));
                                regIpiPisCofins.setCfopSomaIpiBaseICMS(c.getString(c.getColumnIndex(KEY_CFOPSOMAIPIBASEICMS)));
                                regIpiPisCofins.setPessoaSomaIpiBaseICMS(c.getString(c.getColumnIndex(KEY_PESSOASOMAIPIBASEICSMS)));
                                regIpiPisCofins.setIncluiipiBasePis(c.getString(c.getColumnIndex(KEY_INCIPIBASEPIS)));
                                regIpiPisCofins.setIncluiIpiBaseCofins(c.getString(c.getColumnIndex(KEY_INCIPIBASECOFINS)));
                                return regIpiPisCofins;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
                {
                MyLog.e("calculaIPI:" + e.getMessage());
                }
            finally
                {
                close(c);
                }
        }
        else {
         return regIpiPisCofins;
        }

        return regIpiPisCofins;
    }


    /**
     * Returns true when the table holds at least one row, checked by fetching only the IPI column.
     * An empty table or any query error gives false.
     */
    public boolean isIPIdaTabela()
    {

        boolean retorno = false;
        Cursor c = null;
        try
        {
            c = getReadDb().query(TABLE, new String[]{KEY_IPI}, null,
                    null, null, null, null);
            if (c.getCount() > 0)
                retorno =  true;
        }
        catch (Exception e)
        {
            MyLog.e("getIPIdaTabela:" + e.getMessage());
        }
        finally
        {
            close(c);
        }

        return retorno;
    }

    /**
     * Calcula o alíquota IPI com base no Pedido
     * @return aliquota de IPI
     */
    public Double getAliquotaIPI(Empresa codEmp,String codTipoPedido,Cliente codCliente,BaseItemPedido pedido, double aliquota)
    {
        // Returns the matched table IPI rate multiplied by aliquota/100; for example, a table rate
        // of 10 with aliquota 50 gives 10 × 0.5 = 5.0. When aliquota is not positive, no query
        // runs and the result is zero. A null or empty company code, person type or
        // classification, or an empty order type, returns 0.0 directly without scaling. When all
        // four levels find nothing, -1.0 is returned so that callers can tell it apart from a real
        // zero rate.
        Double ipi = 0.0;
        // Set only when level 4 also finds no row. It is what turns an exhausted search into -1.0
        // instead of a scaled 0.0.
        boolean ipiNullo = false;
        if (aliquota / 100 > 0)
        {
            String lcodigo_empresa, lcodigo_cliente, lclassfiscal;
            if (codEmp.getCodigo() != null && !codEmp.getCodigo().equals(""))
            {
                lcodigo_empresa = codEmp.getCodigo();
            }
            else
                return ipi;

            if (codCliente.getTipoPessoa() != null && !codCliente.getTipoPessoa().equals(""))
            {
                lcodigo_cliente = codCliente.getTipoPessoa();
            }
            else
                return ipi;

            if (pedido.getClassificacaoFiscal() != null && !pedido.getClassificacaoFiscal().equals(""))
            {
                lclassfiscal = pedido.getClassificacaoFiscal();
            }
            else
                return ipi;

            if ("".equals(codTipoPedido))
            {
                return ipi;
            }

            Cursor c = null;
            try
            {
                // Same cascade as getIpiBasePisCofins, but it selects only TRI_IPI. A match here
                // does not return early, so the boolean flags alone keep later levels from running
                // once a level has matched.
                String rawBase =
                        "\tselect TRI_TIPOBUSCA,TRI_EMPRESA,TRI_EXCECAO,TRI_CLASFISCAL," +
                                "\tTRI_CODTIPOPEDIDO,TRI_PRODUTO,TRI_PESSOA,TRI_IPI" +
                                "\t\tfrom GUA_TRIBUTACAOIPI " +
                                "\twhere TRI_CLASFISCAL \t= ? " +
                                " \tand (TRI_PESSOA     \t\t= ?) "+
                                " \tand TRI_EMPRESA     \t\t= ? ";

                String Cond = " and TRI_CODTIPOPEDIDO = ? " +
                        "and TRI_TIPOBUSCA  = 1 and " +
                        "TRI_EXCECAO = ?";

                // Level 1 binds the company code as the exception value.
                c = getReadDb().rawQuery(rawBase + Cond, new String[]{lclassfiscal, lcodigo_cliente,
                        lcodigo_empresa, String.valueOf(codTipoPedido), codEmp.getCodigo()});
                boolean searchTipoBusca1 = false;
                if (c.getCount() == 0)
                {
                    searchTipoBusca1 = true;
                }
                else  // Se tem busca 1. \o/
                {
                    c.moveToFirst();
                    ipi = c.getDouble(c.getColumnIndex(KEY_IPI));
                    MyLog.e("aliquotaIPI:"+ ipi);
                }

                if (searchTipoBusca1)
                {
                    String CondBusca2 = " and TRI_CODTIPOPEDIDO = ? " +
                            "and TRI_TIPOBUSCA  = 2 AND TRI_EXCECAO = ?";
                    c.close();
                    // Level 2 binds the client's code as the exception value, and the previous
                    // cursor is closed before c is reassigned.
                    c = getReadDb().rawQuery(rawBase + CondBusca2, new String[]{lclassfiscal, lcodigo_cliente,
                            lcodigo_empresa, String.valueOf(codTipoPedido), String.valueOf(codCliente.getCodigoCliente())});

                    boolean searchTipoBusca2 = false;

                    if (c.getCount() == 0)
                    {
                        searchTipoBusca2 = true;
                    }
                    else // Se tem busca 2 \o/
                    {
                        c.moveToFirst();
                        ipi = c.getDouble(c.getColumnIndex(KEY_IPI));
                        MyLog.e("aliquotaIPI:"+ ipi);
                    }

                    if (searchTipoBusca2)
                    {
                        String CondBusca3 = " and TRI_CODTIPOPEDIDO = ? " +
                                "and  TRI_TIPOBUSCA  = 3 AND TRI_EXCECAO = ?";
                        c.close();
                        // Level 3 binds the product code as the exception value.
                        c = getReadDb().rawQuery(rawBase + CondBusca3, new String[]{lclassfiscal, lcodigo_cliente,
                                lcodigo_empresa, String.valueOf(codTipoPedido), String.valueOf(pedido.getCodigoProduto())});

                        boolean searchTipoBusca3 = false;

                        if (c.getCount() == 0)
                        {
                            searchTipoBusca3 = true;
                        }
                        else // Se tem busca 3 \o/
                        {
                            c.moveToFirst();
                            ipi = c.getDouble(c.getColumnIndex(KEY_IPI));
                            MyLog.e("aliquotaIPI:"+ ipi);
                        }

                        if (searchTipoBusca3)
                        {
                            // This level 4 also accepts rows whose order type equals ?5 or is
                            // empty. That differs from level 4 in getIpiBasePisCofins, which
                            // ignores the order type. ?5 is bound from the extra argument given to
                            // getBaseStmtArgs.
                            CondBusca3 = "and TRI_TIPOBUSCA = 4 and (TRI_CODTIPOPEDIDO = ?5 or TRI_CODTIPOPEDIDO ='')";

                            c.close();
                            c = getReadDb().rawQuery(getBaseStmtAliquotaComTipoProduto(lclassfiscal, lcodigo_cliente, lcodigo_empresa, pedido.getCodigoProduto()) + CondBusca3,
                                    getBaseStmtArgs(lclassfiscal, lcodigo_cliente, lcodigo_empresa, pedido.getCodigoProduto(), String.valueOf(codTipoPedido)));

                            if (c.getCount() == 0)
                            {
                                ipiNullo = true;
                            }
                            else // Se tem busca 4
                            {
                                c.moveToFirst();
                                ipi = c.getDouble(c.getColumnIndex(KEY_IPI));
                                MyLog.e("aliquotaIPI:"+ ipi);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // After an exception ipiNullo stays false, so the method returns the rate read
                // before the failure, scaled, or zero if none was read.
                MyLog.e("calculaIPI:" + e.getMessage());
            }
            finally
            {
                close(c);
            }
        }
        if(ipiNullo){
            return -1.0;
        }
        else {
            return ipi*(aliquota/100);
        }

    }

    /**
     * Passes 100.0 as the percentage, so the factor is 1 and the table rate comes back unchanged;
     * for example, 10 stays 10.0, and -1.0 still signals that no level matched.
     */
    public Double getAliquotaIPI(Empresa codEmp,String codTipoPedido,Cliente codCliente,ItemPedido pedido)
    {
        return getAliquotaIPI(codEmp, codTipoPedido, codCliente, pedido, 100.0);
    }

    /**
     * Builds the bind array for the numbered statements: positions 0 to 3 fill ?1 to ?4 and each
     * extra fills ?5 onward, so a call with one extra yields five values. The product passes
     * through String.valueOf.
     */
    private static String[] getBaseStmtArgs(String classificacaoFiscal, String tipoPessoa, String idEmpresa, String produto, String... extras) {
        String[] args = new String[4 + extras.length];
        args[0] = classificacaoFiscal;
        args[1] = tipoPessoa;
        args[2] = idEmpresa;
        args[3] = String.valueOf(produto);
        System.arraycopy(extras, 0, args, 4, extras.length);
        return args;
    }

    /**
     * The stored classification must equal ?1 joined to the product's PRO_TIPOPRODUTO; for
     * example, "1234" with type "A" matches a row stored as "1234A". When the product has no row
     * for this company, COALESCE turns the subquery's null into '' and the bare classification is
     * compared. Values are bound only through the numbered placeholders in getBaseStmtArgs order,
     * and ?3 serves as the company in both the subquery and the outer filter.
     */
    private static String getBaseStmtComTipoProduto(String classificacaoFiscal, String tipoPessoa, String idEmpresa, String produto) {
        String rawWhere = "(SELECT PRO_TIPOPRODUTO FROM GUA_PRODUTOS WHERE PRO_CODIGO = ?4 AND PRO_CODIGOEMPRESA = ?3) ";

        // a classificacao fiscal e concatenada com o tipo do produto
        return
                "SELECT TRI_TIPOBUSCA, TRI_EMPRESA, TRI_EXCECAO, TRI_CLASFISCAL," +
                        "        TRI_CODTIPOPEDIDO, TRI_PRODUTO, TRI_PESSOA, TRI_IPI, TRI_PIS, TRI_COFINS," +
                        "        TRI_INCIPIBASEPIS, TRI_INCIPIBASECOFINS, TRI_CFOPSOMAIPIBASEICMS," +
                        "        TRI_PESSOASOMAIPIBASEICSMS FROM GUA_TRIBUTACAOIPI T" +
                        " WHERE T.TRI_CLASFISCAL = ?1 || COALESCE(" + rawWhere + ", '')" +
                        "   AND T.TRI_PESSOA = ?2" +
                        "   AND T.TRI_EMPRESA = ?3 ";
    }

    /**
     * Same matching as the statement above but selects columns only up to TRI_IPI. The trailing
     * space lets the caller append the level-4 conditions directly.
     */
    private static String getBaseStmtAliquotaComTipoProduto(String classificacaoFiscal, String tipoPessoa, String idEmpresa, String produto) {
        String rawWhere = "(SELECT PRO_TIPOPRODUTO FROM GUA_PRODUTOS WHERE PRO_CODIGO = ?4 AND PRO_CODIGOEMPRESA = ?3)";

        // a classificacao fiscal e concatenada com o tipo do produto
        return
                "SELECT TRI_TIPOBUSCA, TRI_EMPRESA, TRI_EXCECAO, TRI_CLASFISCAL," +
                        "        TRI_CODTIPOPEDIDO, TRI_PRODUTO, TRI_PESSOA, TRI_IPI FROM GUA_TRIBUTACAOIPI T" +
                        " WHERE T.TRI_CLASFISCAL = ?1 || COALESCE(" + rawWhere + ", '')" +
                        "   AND T.TRI_PESSOA = ?2" +
                        "   AND T.TRI_EMPRESA = ?3 ";
    }
}
