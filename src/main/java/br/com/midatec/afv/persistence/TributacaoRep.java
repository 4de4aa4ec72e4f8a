/*
 * Computes the ICMS substitution-tax (ST) value and its FCP share for a sale, reading rules from
 * GUA_TRIBUTACAO and the FCP rate from GUA_TRIBUTACAOMARGEM. getValorStFcp works on an ItemPedido
 * and writes the chosen MVA back to it. getValorStFcpPrecoDinamico does the same for a Produto at
 * a given unit price and leaves the product untouched. Both methods validate the inputs, read the
 * FCP rate, then try rule lookups in a fixed order: company, client, product, company type 5, then
 * the normal rule. The first lookup that returns rows drives the calculation. The IPI rate can
 * come from TributacaoIpiRep, reached through the application context that the singleton holds.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.Repository;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import com.google.common.base.Strings;

import java.util.List;

/**
 * Typed on Double only to satisfy the Repository base; the generic CRUD members at the end of the
 * class do no database work, and all results come from the two calculation methods.
 */
public class TributacaoRep extends Repository<Double> {

    /**
     * Column names in GUA_TRIBUTACAO, passed to getColumnIndex when reading a rule row, so each
     * value must match the column name in the select lists below.
     */
    public static final String KEY_TIPOBUSCA            = "PRT_TIPOBUSCA";
    public static final String KEY_EXCECAO              = "PRT_EXCECAO";
    public static final String KEY_CLASFISCAL           = "PRT_CLASFISCAL";
    public static final String KEY_CODIGOPRODUTO        = "PRT_CODIGOPRODUTO";
    public static final String KEY_UFORIGEM             = "PRT_UFORIGEM";
    public static final String KEY_UFDESTINO            = "PRT_UFDESTINO";
    public static final String KEY_CODTIPOPEDIDO        = "PRT_CODTIPOPEDIDO";
    public static final String KEY_PESSOA               = "PRT_PESSOA";
    public static final String KEY_PERCREDALIQ          = "PRT_PERCREDALIQ";
    public static final String KEY_PERCREDBASECALC      = "PRT_PERCREDBASECALC";
    public static final String KEY_MVA                  = "PRT_MVA";
    public static final String KEY_MVABASEREDUZIDA      = "PRT_MVABASEREDUZIDA";
    public static final String KEY_MVACF                = "PRT_MVACF";
    public static final String KEY_ICMSORIGEM           = "PRT_ICMSORIGEM";
    public static final String KEY_ICMSDESTINO          = "PRT_ICMSDESTINO";
    public static final String KEY_CARGAMEDIA           = "PRT_CARGAMEDIA";
    public static final String KEY_CSTREDALIQST         = "PRT_CSTREDALIQST";
    public static final String KEY_BASESTORIGEM         = "PRT_BASESTORIGEM";
    /**
     * Its value has the PRP_ prefix, the same name the select lists use for this column; renaming
     * it to PRT_ would make getColumnIndex miss the column.
     */
    public static final String KEY_REDBASEST            = "PRP_REDBASEST";

    /**
     * Lazily created by getInstance and shared by every caller for the life of the process.
     */
    private static TributacaoRep sInstance;

    public static final String TABLE = "GUA_TRIBUTACAO";

    /**
     * Rule columns with their meaning; the queries below write their select lists out in full and
     * also read PRT_REGIMETRIBUTARIO, PRT_MVASIMPLES, PRT_UTILIZAPAUTA, PRT_STPAUTADO and
     * PRT_REMOVEIPIBASEST, which are not listed here.
     */
    public static final String[] COLUMNS = new String[] {
                 KEY_TIPOBUSCA                           //tipo de busca da regra: 1 empresa, 2 cliente, 3 produto, 4 normal, 5 empresa
                ,KEY_EXCECAO                             //codigo da empresa/cliente/produto da regra
                ,KEY_CLASFISCAL                          //classificacao fiscal do produto
                ,KEY_CODIGOPRODUTO                       //codigo do produto
                ,KEY_UFORIGEM                            //UF da empresa
                ,KEY_UFDESTINO                           //UF do cliente
                ,KEY_PESSOA                              //tipo de pessoa do cliente
                ,KEY_PERCREDALIQ                         //reducao de aliquota
                ,KEY_CODTIPOPEDIDO                       //codigo do tipo de pedido dessa configuracao
                ,KEY_PERCREDBASECALC                     //reducao de base de calculo
                ,KEY_MVA                                 //MVA para calculo de ST
                ,KEY_MVABASEREDUZIDA                     //MVA ja reduzido na tabela
                ,KEY_ICMSORIGEM                          //aliq do ICMS do estado de origem
                ,KEY_ICMSDESTINO                         //aliq do ICMS do estado do cliente
                ,KEY_CSTREDALIQST                        //reducao de aliquota da ST
                ,KEY_BASESTORIGEM                        //"C": ST calculado a partir da base de compra
                ,KEY_REDBASEST                           //reducao da base da ST
                ,KEY_CARGAMEDIA                          //% cadastrado, dispensa o calculo pelo MVA
                ,KEY_MVACF                               //MVA para consumidor final
    };

    /**
     * Holds the application context passed in by getInstance, so the singleton keeps no reference
     * to an activity.
     */
    private Context mContext;

    private TributacaoRep(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls build a single instance; the context given on the
     * first call is kept, and contexts passed later are ignored.
     */
    public static synchronized TributacaoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TributacaoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns the pair (ICMS ST value, FCP ST value) for one order item and sets the item's MVA to
     * the rate used. aliq is a percentage applied to the sale or cost value to form the ICMS base.
     * Early returns on missing state, person type, fiscal class or order type give (0, 0) and
     * leave the item's MVA unchanged.
     */
    public Pair<Double, Double> getValorStFcp(Empresa empresa, String codigoTipoPedido, Cliente cliente, ItemPedido itemPedido, double aliq) {

            MyLog.i("calculaST");

            double valorICMSST = 0, iva = 0, fcpST = 0;
            // From here on aliq is a fraction, so 100 becomes 1 and 50 becomes 0.5; zero or
            // negative skips everything and yields (0, 0) with MVA 0.
            aliq = aliq / 100;

       if (aliq > 0.00) {
                String estadoDestino = "";
                String estadoOrigem = "";
                String cfiscalProduto = "";
                String tipoPessoa = "";

                // With no municipality the destination state stays empty and is still bound into
                // every query, so only rules stored with an empty destination can match.
                if (cliente.getMunicipio() != null) {
                    if (cliente.getMunicipio().getEstado() == null || cliente.getMunicipio().getEstado().equals(""))
                        return new Pair(0.00, 0.00);
                    estadoDestino = cliente.getMunicipio().getEstado();
                }

                // The origin state, person type and fiscal class are required; any one of them
                // null or empty ends the method at once.
                if (empresa.getEstado() == null || empresa.getEstado().equals(""))
                    return new Pair(0.00, 0.00);
                estadoOrigem = empresa.getEstado();

                if (cliente.getTipoPessoa() == null || cliente.getTipoPessoa().equals(""))
                    return new Pair(0.00, 0.00);
                tipoPessoa = cliente.getTipoPessoa();

                if (itemPedido.getClassificacaoFiscal() == null || itemPedido.getClassificacaoFiscal().equals(""))
                    return new Pair(0.00, 0.00);
                cfiscalProduto = itemPedido.getClassificacaoFiscal();

                // Only an empty order type is rejected; a null one passes this check and
                // String.valueOf then binds it as the text "null".
                if ("".equals(codigoTipoPedido))
                    return new Pair(0.00, 0.00);

                double fcp = 0;

                // Takes TRM_FCP from the first matching margin row; with no row the FCP rate stays
                // 0, so fcpST is 0.
                Cursor c = getReadDb().rawQuery("select TRM_FCP   from GUA_TRIBUTACAOMARGEM " +
                        " where " +
                        "TRM_CLASFISCAL = ? and " +
                        " TRM_UFORIGEM   = ? and TRM_UFDESTINO  = ? and TRM_PESSOA     = ? " , new String[] {cfiscalProduto,estadoOrigem,estadoDestino,tipoPessoa});

                if(c != null) {
                    if(c.moveToFirst())
                        fcp=c.getDouble(c.getColumnIndex("TRM_FCP"));

                    c.close();
                }

                // TENTA BUSCAR POR EMPRESA
                String abc = " AND PRT_CODTIPOPEDIDO = ? AND PRT_TIPOBUSCA  = 1 AND PRT_EXCECAO = ?";
                // Rule precedence: rows whose PRT_EXCECAO is the company code (type 1), then the
                // client code (type 2), then the product code (type 3), then the company code
                // again (type 5); all four also filter on the order type.
                String sql = "select PRT_REGIMETRIBUTARIO,PRT_PERCREDALIQ, PRT_PERCREDBASECALC, PRT_MVA, PRT_MVABASEREDUZIDA, PRT_ICMSORIGEM, PRT_ICMSDESTINO, PRT_CSTREDALIQST,PRT_BASESTORIGEM,PRP_REDBASEST,PRT_MVASIMPLES, PRT_UTILIZAPAUTA,PRT_STPAUTADO,PRT_REMOVEIPIBASEST, PRT_CARGAMEDIA, PRT_MVACF " +
                        "from " +
                        " GUA_TRIBUTACAO " +
                        " where " +
                        " PRT_CLASFISCAL = ? and " +
                        " PRT_UFORIGEM   = ? and " +
                        " PRT_UFDESTINO  = ? and " +
                        " PRT_PESSOA     = ? " + abc ;

                c = getReadDb().rawQuery(sql, new String[]{cfiscalProduto, estadoOrigem, estadoDestino, tipoPessoa, String.valueOf(codigoTipoPedido), String.valueOf(empresa.getCodigo())});

                // Each fallback closes the previous empty cursor before reassigning c, so only the
                // last cursor opened stays open past this chain.
                if(c.getCount() == 0){
                    // TENTA BUSCAR POR CLIENTE
                    abc = " AND PRT_CODTIPOPEDIDO = ? AND PRT_TIPOBUSCA  = 2 AND PRT_EXCECAO = ?";
                    c.close();

                    sql = "select PRT_REGIMETRIBUTARIO,PRT_PERCREDALIQ, PRT_PERCREDBASECALC, PRT_MVA, PRT_MVABASEREDUZIDA, PRT_ICMSORIGEM, PRT_ICMSDESTINO, PRT_CSTREDALIQST,PRT_BASESTORIGEM,PRP_REDBASEST,PRT_MVASIMPLES, PRT_UTILIZAPAUTA,PRT_STPAUTADO,PRT_REMOVEIPIBASEST, PRT_CARGAMEDIA, PRT_MVACF " +
                            "from " +
                            " GUA_TRIBUTACAO " +
                            " where " +
                            " PRT_CLASFISCAL = ? and " +
                            " PRT_UFORIGEM   = ? and " +
                            " PRT_UFDESTINO  = ? and " +
                            " PRT_PESSOA     = ? " +abc ;

                    c = getReadDb().rawQuery(sql, new String[] {cfiscalProduto,estadoOrigem,estadoDestino,tipoPessoa, String.valueOf(codigoTipoPedido), String.valueOf(cliente.getCodigoCliente())} );

                    ///TENTA BUSCAR POR PRODUTO
                    if(c.getCount() == 0) {
                        abc = " AND PRT_CODTIPOPEDIDO = ? AND PRT_TIPOBUSCA  = 3 AND PRT_EXCECAO = ?";
                        c.close();
                        sql = "select PRT_REGIMETRIBUTARIO,PRT_PERCREDALIQ, PRT_PERCREDBASECALC, PRT_MVA, PRT_MVABASEREDUZIDA, PRT_ICMSORIGEM, PRT_ICMSDESTINO, PRT_CSTREDALIQST,PRT_BASESTORIGEM,PRP_REDBASEST,PRT_MVASIMPLES, PRT_UTILIZAPAUTA,PRT_STPAUTADO,PRT_REMOVEIPIBASEST, PRT_CARGAMEDIA, PRT_MVACF " +
                                "from " +
                                " GUA_TRIBUTACAO " +
                                " where " +
                                " PRT_CLASFISCAL = ? and " +
                                " PRT_UFORIGEM   = ? and " +
                                " PRT_UFDESTINO  = ? and " +
                                " PRT_PESSOA     = ? " + abc + "" ;

                        c = getReadDb().rawQuery(sql, new String[] {cfiscalProduto,estadoOrigem,estadoDestino,tipoPessoa, String.valueOf(codigoTipoPedido), String.valueOf(itemPedido.getCodigoProduto())} );
                        // TENTA BUSCAR A REGRA DE EMPRESA DO TIPO 5
                        if(c.getCount() == 0) {
                            abc = " AND PRT_CODTIPOPEDIDO = ? AND PRT_TIPOBUSCA  = 5 AND PRT_EXCECAO = ?";
                            c.close();
                            sql = "select PRT_REGIMETRIBUTARIO,PRT_PERCREDALIQ, PRT_PERCREDBASECALC, PRT_MVA, PRT_MVABASEREDUZIDA, PRT_ICMSORIGEM, PRT_ICMSDESTINO, PRT_CSTREDALIQST,PRT_BASESTORIGEM,PRP_REDBASEST,PRT_MVASIMPLES, PRT_UTILIZAPAUTA,PRT_STPAUTADO,PRT_REMOVEIPIBASEST, PRT_CARGAMEDIA, PRT_MVACF " +
                                    "from " +
                                    " GUA_TRIBUTACAO " +
                                    " where " +
                                    " PRT_CLASFISCAL = ? and " +
                                    " PRT_UFORIGEM   = ? and " +
                                    " PRT_UFDESTINO  = ? and " +
                                    " PRT_PESSOA     = ? " + abc + "" ;

                            // Type 5 is keyed on the company code, like type 1, and is tried only
                            // after the client and product rules fail.
                            c = getReadDb().rawQuery(sql, new String[] {cfiscalProduto,estadoOrigem,estadoDestino,tipoPessoa, String.valueOf(codigoTipoPedido), String.valueOf(empresa.getCodigo())} );
                            // TENTA BUSCAR A REGRA NORMAL
                            if(c.getCount() == 0) {
                                c.close();
                                sql = "select PRT_REGIMETRIBUTARIO,PRT_PERCREDALIQ, PRT_PERCREDBASECALC, PRT_MVA, PRT_MVABASEREDUZIDA, PRT_ICMSORIGEM, PRT_ICMSDESTINO, PRT_CSTREDALIQST,PRT_BASESTORIGEM,PRP_REDBASEST,PRT_MVASIMPLES, PRT_UTILIZAPAUTA,PRT_STPAUTADO,PRT_REMOVEIPIBASEST, PRT_CARGAMEDIA, PRT_MVACF " +
                                        "from " +
                                        " GUA_TRIBUTACAO " +
                                        " where " +
                                        " PRT_CLASFISCAL = ? and " +
                                        " PRT_UFORIGEM   = ? and " +
                                        " PRT_UFDESTINO  = ? and " +
                                        " PRT_PESSOA     = ? "
                                        + " AND PRT_TIPOBUSCA = 4";

                                // The normal rule (type 4) ignores the order type and PRT_EXCECAO
                                // and matches only on fiscal class, states and person type.
                                c = getReadDb().rawQuery(sql, new String[] {cfiscalProduto,estadoOrigem,estadoDestino,tipoPessoa} );

                                // No rule at any level: the item's MVA is set to 0 and (0, 0) is
                                // returned, because nothing has been computed yet.
                                if(c.getCount() == 0) {
                                    close(c);
                                    itemPedido.setMva(iva);
                                    return new Pair(valorICMSST, fcpST);
                                }
                            }
                        }
                    }
                }

                // Only the first row of the winning query is read; there is no ORDER BY, so if
                // several rows match, SQLite decides which one is first.
                c.moveToFirst();

                iva = c.getDouble(c.getColumnIndex(KEY_MVA));
                double cargaMedia =  c.getDouble(c.getColumnIndex(KEY_CARGAMEDIA));

                // A Simples Nacional client uses PRT_MVASIMPLES in place of PRT_MVA, even when
                // that value is 0.
                if(cliente.isSimplesNacional())
                    iva =  c.getDouble(c.getColumnIndex("PRT_MVASIMPLES"));

                // -1 marks "no final-consumer MVA". Only person type "C" reads PRT_MVACF through
                // the inherited getDouble with -1 as its fallback, and any other result overrides
                // the MVA chosen above.
                double mvaCF = -1;

                if (!StringUtils.isNullOrEmpty(tipoPessoa) && tipoPessoa.equals("C")) {
                    mvaCF = getDouble(c, KEY_MVACF, -1);
                }

                if (mvaCF != -1) {
                    iva = mvaCF;
                }

                // When "S", ST is based on the fixed per-unit value in PRT_STPAUTADO instead of
                // the value raised by the MVA.
                boolean utilizaPautaValorSTRetido = "S".equals(c.getString(c.getColumnIndex("PRT_UTILIZAPAUTA")));


                // With no MVA, no pauta and no average load, no ST applies; the method then
                // returns (0, 0) but still stores the MVA read from the rule on the item.
                if ((iva > 0) || utilizaPautaValorSTRetido || cargaMedia > 0) {

                    double icmsOrigem, icmsDestino, redAliq, cstRedAliqST, redBC, redBaseST, vlrStPAutado;
                    boolean mvaJaReduzidoNaTabela, remocaoIpi;
                    String regimeTributarioCliente, regimeTributarioTabela;

                    double baseCalculoICMS, baseICMS, valorICMS, baseST = 0, valorST = 0, baseComIpi;
                    double valorIpi = 0, aliquotaIpi;

                    icmsOrigem              = c.getDouble(c.getColumnIndex(KEY_ICMSORIGEM));
                    icmsDestino             = c.getDouble(c.getColumnIndex(KEY_ICMSDESTINO));
                    regimeTributarioCliente = cliente.getRegimeTributario();
                    // The reduction percentages are turned into fractions, so 20 becomes 0.2, and
                    // are later multiplied against bases and rates.
                    redAliq                 = c.getDouble(c.getColumnIndex(KEY_PERCREDALIQ)) / 100;
                    cstRedAliqST            = c.getDouble(c.getColumnIndex(KEY_CSTREDALIQST)) / 100;
                    redBC                   = c.getDouble(c.getColumnIndex(KEY_PERCREDBASECALC)) / 100;
                    regimeTributarioTabela  = c.getString(c.getColumnIndex("PRT_REGIMETRIBUTARIO"));

                    // The base reduction applies only when the table regime text contains the
                    // client's regime; for example, table "1,2" with client "3" sets redBC to 0. A
                    // null table regime or an empty client regime keeps the reduction.
                    if (regimeTributarioTabela != null && !Strings.isNullOrEmpty(regimeTributarioCliente) && !regimeTributarioTabela.contains(regimeTributarioCliente)) {
                        redBC = 0d;
                    }

                    // "C" means the ST base is rebuilt from the purchase value. That happens after
                    // the own ICMS is computed, so the own ICMS still uses the sale base.
                    boolean stCalculadoBasesCompra = (((c.getString(c.getColumnIndex(KEY_BASESTORIGEM)))!= null && ((c.getString(c.getColumnIndex(KEY_BASESTORIGEM))).equals("C")))?true:false);
                    redBaseST = c.getDouble(c.getColumnIndex(KEY_REDBASEST)) / 100;
                    mvaJaReduzidoNaTabela = "S".equals(c.getString(c.getColumnIndex(KEY_MVABASEREDUZIDA)));
                    vlrStPAutado = c.getDouble(c.getColumnIndex("PRT_STPAUTADO"));
                    remocaoIpi = "S".equals(c.getString(c.getColumnIndex("PRT_REMOVEIPIBASEST")));

                    // With the cost parameter on, the base is cost × (aliq + 1), so cost 80 at
                    // aliq 50 gives 120. Otherwise it is sale value × aliq, so 100 at aliq 100
                    // gives 100. The cost branch is skipped when aliq is exactly 1 (100%).
                    if ((Param.getParam().isCalculaStPrecoCusto()) && (aliq != 1)) {
                        baseCalculoICMS = itemPedido.getCustoProduto() * (aliq + 1);
                    } else {
                        baseCalculoICMS = itemPedido.getValorVenda() * aliq;
                    }
                    // When the IPI is embedded, the gross value is kept as the IPI-inclusive base
                    // and the net base is divided out of it: 110 with IPI 10 gives 110 / 1.10 =
                    // 100, passed through arre with 2. valorIpi stays 0 on this path.
                    if (itemPedido.desembuteIpi()) {
                        baseComIpi = baseCalculoICMS;
                        baseCalculoICMS = arre((baseCalculoICMS / ((itemPedido.getAliquotaIPI() + 100.0) / 100)), 2);
                    } else {
                        // A table IPI rate of 0 or more wins. A negative rate, or the table IPI
                        // mode being off, falls back to the item's IPI rate divided by the
                        // fractional aliq; at aliq 100 that rate is unchanged. The table is
                        // queried twice when its rate is used.
                        if (TributacaoIpiRep.getInstance(mContext).isIPIdaTabela()) {
                            if (TributacaoIpiRep.getInstance(mContext).getAliquotaIPI(empresa, codigoTipoPedido, cliente, itemPedido) >= 0)
                                aliquotaIpi = TributacaoIpiRep.getInstance(mContext).getAliquotaIPI(empresa, codigoTipoPedido, cliente, itemPedido);
                            else
                                aliquotaIpi = itemPedido.getAliquotaIPI() / aliq;
                        } else {
                            aliquotaIpi = itemPedido.getAliquotaIPI() / aliq;
                        }

                        // IPI is added on top of the net base: base 100 at rate 10 gives valorIpi
                        // 10 and baseComIpi 110.
                        valorIpi = baseCalculoICMS * (aliquotaIpi/100);
                        baseComIpi = baseCalculoICMS + valorIpi;
                    }

                    // com MVA de consumidor final o ICMS proprio inclui o IPI
                    baseICMS = (mvaCF != -1 ? baseComIpi : baseCalculoICMS) - (baseCalculoICMS * redBC);
                    // Own ICMS is the base (IPI-inclusive only when a final-consumer MVA applies)
                    // minus the base reduction, times the origin rate reduced by redAliq. Base
                    // 100, rate 12, no reductions gives 12.
                    valorICMS = baseICMS * ((icmsOrigem - (redAliq * icmsOrigem)) / 100);

                    // The purchase value times the package quantity replaces the IPI-inclusive
                    // base, and this value feeds both the average load and the MVA base below.
                    if (stCalculadoBasesCompra)
                        baseComIpi = itemPedido.getValorAquisicao() * itemPedido.getQuantidadeEmbalagem();


                    // A registered average load bypasses the MVA: ST is that percentage of the
                    // base, so 110 at 5 gives 5.5, and fcpST stays 0 on this path.
                    if (cargaMedia>0) {
                        valorICMSST = baseComIpi * cargaMedia/100;
                    } else {
                        // The MVA raises the IPI-inclusive base: 110 with MVA 40 gives 110 × 1.40
                        // = 154.
                        baseST = baseComIpi + (baseComIpi * (iva / 100));

                        //SE FOR VALOR DE ST RETIDO PAUTADO DA TABELA, SUBSTITUI O BASENA MVA
                        if(utilizaPautaValorSTRetido)
                            baseST  = (vlrStPAutado+(remocaoIpi ? 0 : valorIpi))*Math.max(itemPedido.getQuantidadeEmbalagem(), 1.0);

                        // The ST base reduction is applied after the pauta substitution, so it
                        // reduces a pauta base as well.
                        baseST = baseST - (baseST * redBaseST);


                        // valorICMSST first holds 2% of the ST base (154 gives 3.08); this is the
                        // minimum that the purchase-base rule below can keep.
                        valorICMSST = MathUtil.Arre(baseST * 0.02, 2);
                        // FCP is charged only on the part of the ST base above the own ICMS base:
                        // (154 − 100) × 2% = 1.08.
                        fcpST = (baseST - baseICMS) * (fcp / 100);

                        // Continuing the example, destination rate 18 with no reduction gives 154
                        // × 0.18 = 27.72, and the difference from own ICMS 12 is 15.72. That
                        // difference replaces the 2% value unless the purchase base is in use and
                        // the difference is below 3.08.
                        valorST = baseST * ((icmsDestino - (cstRedAliqST * icmsDestino)) / 100);
                        double diferencaST = valorST - valorICMS;

                        // com base de compra, o ST nao fica abaixo de 2% da base
                        if (!stCalculadoBasesCompra || !(diferencaST < valorICMSST)) {
                            valorICMSST = diferencaST;
                        }

                        MyLog.d("VALOR fcpST :" + fcpST);
                    }

                    // Debug trace of the intermediate values. valorICMSST is logged twice and
                    // baseST is 0 on the average-load path.
                    MyLog.d("VALOR valorICMSST :" + valorICMSST);
                    MyLog.d("VALOR valorST :" + valorST);
                    MyLog.d("VALOR valorICMS :" + valorICMS);
                    MyLog.d("VALOR baseST :" + baseST);
                    MyLog.d("VALOR valorICMSST :" + valorICMSST);
                }

                MyLog.d("VALOR iva :" + iva);
                // Closing here covers the rule cursor on every path that reaches the calculation,
                // whether or not ST applied.
                close(c);
                c = null;
        }

        // Reached also when aliq was not positive, in which case the item's MVA is reset to 0.
        itemPedido.setMva(iva);
        Pair<Double, Double> pair = new Pair(valorICMSST, fcpST);
        return pair;
    }

    /**
     * Same rule lookup and ST calculation as getValorStFcp, but for a product at valorUnitario.
     * The fiscal class comes from the product NCM, nothing is written back to the product, and ST
     * is returned through MathUtil.Arre with 2. isPrecoRepresentacao is not read in this method.
     */
    public Pair<Double, Double> getValorStFcpPrecoDinamico(Empresa empresa, String codigoTipoPedido, Cliente cliente, Produto produto, double aliq, double valorUnitario, boolean isPrecoRepresentacao) {

        double valorICMSST = 0, iva = 0, fcpST = 0;
        MyLog.i("calculaST");

        // Keeps the rate in percent for the table IPI lookup, because aliq becomes a fraction on
        // the next line.
        double percentualAliq = aliq;
        aliq = aliq / 100;

        if (aliq > 0) {

            String estadoDestino = "";
            String estadoOrigem = "";
            String cfiscalProduto = "";
            String tipoPessoa = "";

            // The input checks and early (0, 0) returns mirror getValorStFcp, with the product NCM
            // in the place of the item's fiscal class.
            if (cliente.getMunicipio() != null) {
                if (cliente.getMunicipio().getEstado() == null || cliente.getMunicipio().getEstado().equals(""))
                    return new Pair(0.00, 0.00);
                estadoDestino = cliente.getMunicipio().getEstado();
            }

            if (empresa.getEstado() == null || empresa.getEstado().equals(""))
                return new Pair(0.00, 0.00);
            estadoOrigem = empresa.getEstado();

            if (cliente.getTipoPessoa() == null || cliente.getTipoPessoa().equals(""))
                return new Pair(0.00, 0.00);
            tipoPessoa = cliente.getTipoPessoa();

            if (produto.getNcm() == null || produto.getNcm().equals(""))
                return new Pair(0.00, 0.00);
            cfiscalProduto = produto.getNcm();

            if ("".equals(codigoTipoPedido))
                return new Pair(0.00, 0.00);

            double fcp = 0;

            // As in the item version, only the first margin row's FCP rate is used, and it
            // defaults to 0.
            Cursor c = getReadDb().rawQuery("select TRM_FCP   from GUA_TRIBUTACAOMARGEM " +
                    " where " +
                    "TRM_CLASFISCAL = ? and " +
                    " TRM_UFORIGEM   = ? and TRM_UFDESTINO  = ? and TRM_PESSOA     = ? ", new String[]{cfiscalProduto, estadoOrigem, estadoDestino, tipoPessoa});

            if (c != null) {
                if (c.moveToFirst()) {
                    fcp = c.getDouble(c.getColumnIndex("TRM_FCP"));
                }

                c.close();
            }

            // TENTA BUSCAR POR EMPRESA
            String abc = " AND PRT_CODTIPOPEDIDO = ? AND PRT_TIPOBUSCA  = 1 AND PRT_EXCECAO = ?";
            String sql = "select PRT_REGIMETRIBUTARIO,PRT_PERCREDALIQ, PRT_PERCREDBASECALC, PRT_MVA, PRT_MVABASEREDUZIDA, PRT_ICMSORIGEM, PRT_ICMSDESTINO, PRT_CSTREDALIQST,PRT_BASESTORIGEM,PRP_REDBASEST,PRT_MVASIMPLES, PRT_UTILIZAPAUTA,PRT_STPAUTADO,PRT_REMOVEIPIBASEST, PRT_CARGAMEDIA, PRT_MVACF " +
                    "from " +
                    " GUA_TRIBUTACAO " +
                    " where " +
                    " PRT_CLASFISCAL = ? and " +
                    " PRT_UFORIGEM   = ? and " +
                    " PRT_UFDESTINO  = ? and " +
                    " PRT_PESSOA     = ? " + abc;

            // Same precedence: company, client, product code, company type 5, then normal type 4.
            // The product lookup binds produto.getCodigo().
            c = getReadDb().rawQuery(sql, new String[]{cfiscalProduto, estadoOrigem, estadoDestino, tipoPessoa, String.valueOf(codigoTipoPedido), String.valueOf(empresa.getCodigo())});

            if (c.getCount() == 0) {
                // TENTA BUSCAR POR CLIENTE
                abc = " AND PRT_CODTIPOPEDIDO = ? AND PRT_TIPOBUSCA  = 2 AND PRT_EXCECAO = ?";
                c.close();

                sql = "select PRT_REGIMETRIBUTARIO,PRT_PERCREDALIQ, PRT_PERCREDBASECALC, PRT_MVA, PRT_MVABASEREDUZIDA, PRT_ICMSORIGEM, PRT_ICMSDESTINO, PRT_CSTREDALIQST,PRT_BASESTORIGEM,PRP_REDBASEST,PRT_MVASIMPLES, PRT_UTILIZAPAUTA,PRT_STPAUTADO,PRT_REMOVEIPIBASEST, PRT_CARGAMEDIA, PRT_MVACF " +
                        "from " +
                        " GUA_TRIBUTACAO " +
                        " where " +
                        " PRT_CLASFISCAL = ? and " +
                        " PRT_UFORIGEM   = ? and " +
                        " PRT_UFDESTINO  = ? and " +
                        " PRT_PESSOA     = ? " + abc;

                c = getReadDb().rawQuery(sql, new String[]{cfiscalProduto, estadoOrigem, estadoDestino, tipoPessoa, String.valueOf(codigoTipoPedido), String.valueOf(cliente.getCodigoCliente())});

                ///TENTA BUSCAR POR PRODUTO
                if (c.getCount() == 0) {
                    abc = " AND PRT_CODTIPOPEDIDO = ? AND PRT_TIPOBUSCA  = 3 AND PRT_EXCECAO = ?";
                    c.close();
                    sql = "select PRT_REGIMETRIBUTARIO,PRT_PERCREDALIQ, PRT_PERCREDBASECALC, PRT_MVA, PRT_MVABASEREDUZIDA, PRT_ICMSORIGEM, PRT_ICMSDESTINO, PRT_CSTREDALIQST,PRT_BASESTORIGEM,PRP_REDBASEST,PRT_MVASIMPLES, PRT_UTILIZAPAUTA,PRT_STPAUTADO,PRT_REMOVEIPIBASEST, PRT_CARGAMEDIA, PRT_MVACF " +
                            "from " +
                            " GUA_TRIBUTACAO " +
                            " where " +
                            " PRT_CLASFISCAL = ? and " +
                            " PRT_UFORIGEM   = ? and " +
                            " PRT_UFDESTINO  = ? and " +
                            " PRT_PESSOA     = ? " + abc + "";

                    c = getReadDb().rawQuery(sql, new String[]{cfiscalProduto, estadoOrigem, estadoDestino, tipoPessoa, String.valueOf(codigoTipoPedido), String.valueOf(produto.getCodigo())});

                    // TENTA BUSCAR A REGRA DE EMPRESA DO TIPO 5
                    if (c.getCount() == 0) {
                        abc = " AND PRT_CODTIPOPEDIDO = ? AND PRT_TIPOBUSCA  = 5 AND PRT_EXCECAO = ?";
                        c.close();
                        sql = "select PRT_REGIMETRIBUTARIO,PRT_PERCREDALIQ, PRT_PERCREDBASECALC, PRT_MVA, PRT_MVABASEREDUZIDA, PRT_ICMSORIGEM, PRT_ICMSDESTINO, PRT_CSTREDALIQST,PRT_BASESTORIGEM,PRP_REDBASEST,PRT_MVASIMPLES, PRT_UTILIZAPAUTA,PRT_STPAUTADO,PRT_REMOVEIPIBASEST, PRT_CARGAMEDIA, PRT_MVACF " +
                                "from " +
                                " GUA_TRIBUTACAO " +
                                " where " +
                                " PRT_CLASFISCAL = ? and " +
                                " PRT_UFORIGEM   = ? and " +
                                " PRT_UFDESTINO  = ? and " +
                                " PRT_PESSOA     = ? " + abc + "";

                        c = getReadDb().rawQuery(sql, new String[]{cfiscalProduto, estadoOrigem, estadoDestino, tipoPessoa, String.valueOf(codigoTipoPedido), String.valueOf(empresa.getCodigo())});

                        // TENTA BUSCAR A REGRA NORMAL
                        if (c.getCount() == 0) {
                            c.close();
                            sql = "select PRT_REGIMETRIBUTARIO,PRT_PERCREDALIQ, PRT_PERCREDBASECALC, PRT_MVA, PRT_MVABASEREDUZIDA, PRT_ICMSORIGEM, PRT_ICMSDESTINO, PRT_CSTREDALIQST,PRT_BASESTORIGEM,PRP_REDBASEST,PRT_MVASIMPLES, PRT_UTILIZAPAUTA,PRT_STPAUTADO,PRT_REMOVEIPIBASEST, PRT_CARGAMEDIA, PRT_MVACF " +
                                    "from " +
                                    " GUA_TRIBUTACAO " +
                                    " where " +
                                    " PRT_CLASFISCAL = ? and " +
                                    " PRT_UFORIGEM   = ? and " +
                                    " PRT_UFDESTINO  = ? and " +
                                    " PRT_PESSOA     = ? "
                                    + " AND PRT_TIPOBUSCA = 4";

                            c = getReadDb().rawQuery(sql, new String[]{cfiscalProduto, estadoOrigem, estadoDestino, tipoPessoa});


                            // With no rule, the value returned is 0 through MathUtil.Arre, so the
                            // result matches the normal return path.
                            if (c.getCount() == 0) {
                                close(c);
                                return new Pair(MathUtil.Arre(valorICMSST, 2), fcpST);
                            }
                        }
                    }
                }
            }

            // From here the calculation follows getValorStFcp, including Simples Nacional, the
            // final-consumer MVA, pauta and regime handling, except where the comments below
            // differ.
            c.moveToFirst();

            iva = c.getDouble(c.getColumnIndex(KEY_MVA));
            double cargaMedia =  c.getDouble(c.getColumnIndex(KEY_CARGAMEDIA));

            if (cliente.isSimplesNacional())
                iva = c.getDouble(c.getColumnIndex("PRT_MVASIMPLES"));

            double mvaCF = -1;

            if (!StringUtils.isNullOrEmpty(tipoPessoa) && tipoPessoa.equals("C")) {
                mvaCF = getDouble(c, KEY_MVACF, -1);
            }

            if (mvaCF != -1) {
                iva = mvaCF;
            }

            boolean utilizaPautaValorSTRetido = "S".equals(c.getString(c.getColumnIndex("PRT_UTILIZAPAUTA")));

            if ((iva > 0) || utilizaPautaValorSTRetido || cargaMedia > 0) {

                double icmsOrigem;
                double icmsDestino;
                double redAliq;
                double cstRedAliqST;
                double redBC;
                double redBaseST;
                double vlrStPAutado;
                boolean mvaJaReduzidoNaTabela;
                boolean remocaoIpi;
                String regimeTributarioCliente;
                String regimeTributarioTabela;
                double valorST = 0;
                double baseCalculoICMS;
                double valorICMS;
                double baseST = 0;
                double baseComIpi;
                double valorIpi = 0;
                double aliquotaIpi;

                icmsOrigem = c.getDouble(c.getColumnIndex(KEY_ICMSORIGEM));
                icmsDestino = c.getDouble(c.getColumnIndex(KEY_ICMSDESTINO));
                regimeTributarioCliente = cliente.getRegimeTributario();
                redAliq = c.getDouble(c.getColumnIndex(KEY_PERCREDALIQ)) / 100;
                cstRedAliqST = c.getDouble(c.getColumnIndex(KEY_CSTREDALIQST)) / 100;
                redBC = c.getDouble(c.getColumnIndex(KEY_PERCREDBASECALC)) / 100;
                regimeTributarioTabela = c.getString(c.getColumnIndex("PRT_REGIMETRIBUTARIO"));

                if (regimeTributarioTabela != null && !Strings.isNullOrEmpty(regimeTributarioCliente) && !regimeTributarioTabela.contains(regimeTributarioCliente)) {
                    redBC = 0d;
                }

                boolean stCalculadoBasesCompra = ((c.getString(c.getColumnIndex(KEY_BASESTORIGEM)) != null && ((c.getString(c.getColumnIndex(KEY_BASESTORIGEM))).equals("C"))) ? true : false);
                redBaseST = c.getDouble(c.getColumnIndex(KEY_REDBASEST)) / 100;
                mvaJaReduzidoNaTabela = "S".equals(c.getString(c.getColumnIndex(KEY_MVABASEREDUZIDA)));
                vlrStPAutado = c.getDouble(c.getColumnIndex("PRT_STPAUTADO"));
                remocaoIpi = "S".equals(c.getString(c.getColumnIndex("PRT_REMOVEIPIBASEST")));

                // Both branches scale valorUnitario itself; there is no separate cost value here.
                // At aliq 50 the parameter gives 1.5 × valorUnitario, and otherwise 0.5 ×
                // valorUnitario.
                if ((Param.getParam().isCalculaStPrecoCusto()) && (aliq != 1)) {
                    baseCalculoICMS = (aliq + 1) * valorUnitario;
                } else {
                    baseCalculoICMS = valorUnitario * aliq;
                }

                // The embedded-IPI flag is the product's string "S"; the net base goes through
                // arre with 6 instead of 2.
                if (produto.getDesembuteIpi().equals("S")) {
                    baseComIpi = baseCalculoICMS;
                    baseCalculoICMS = arre((baseCalculoICMS / ((produto.getIpi() + 100.0) / 100)), 6);
                } else {
                    if (TributacaoIpiRep.getInstance(mContext).isIPIdaTabela()) {
                            // The table IPI rate comes from getIpiBasePisCofins with the percent
                            // rate and product code, and is called twice when used. A negative
                            // rate falls back to the product IPI divided by the fractional aliq.
                            if (TributacaoIpiRep.getInstance(sInstance.mContext).getIpiBasePisCofins(empresa, codigoTipoPedido, cliente, produto.getNcm(), percentualAliq, produto.getCodigo()).getAliquotaIPI() >= 0) {
                                aliquotaIpi = TributacaoIpiRep.getInstance(sInstance.mContext).getIpiBasePisCofins(empresa, codigoTipoPedido, cliente, produto.getNcm(), percentualAliq, produto.getCodigo()).getAliquotaIPI();
                            } else {
                                aliquotaIpi = produto.getIpi() / aliq;
                            }
                        } else {
                            aliquotaIpi = produto.getIpi() / aliq;
                        }

                        // Unlike the item version, the IPI value and the IPI-inclusive base each
                        // pass through MathUtil.Arre with 2, and so does the own ICMS below.
                        valorIpi = MathUtil.Arre((baseCalculoICMS * (aliquotaIpi / 100)), 2);
                        baseComIpi = MathUtil.Arre(baseCalculoICMS + valorIpi, 2);
                }

                    // com MVA de consumidor final o ICMS proprio inclui o IPI
                    valorICMS = MathUtil.Arre(((mvaCF != -1 ? baseComIpi : baseCalculoICMS) - (baseCalculoICMS * redBC)) * ((icmsOrigem - (redAliq * icmsOrigem)) / 100), 2);

                // On the purchase-base path the ST base is the package quantity times the unit
                // price, not a purchase cost.
                if (stCalculadoBasesCompra)
                    baseComIpi = produto.getQtdEmbalagem() * valorUnitario;

                // The average-load result is not passed through MathUtil.Arre here; it is only
                // wrapped at the final return.
                if (cargaMedia > 0) {
                    valorICMSST = baseComIpi * cargaMedia/100;
                } else {
                    // The MVA-raised base passes through MathUtil.Arre with 2 before the pauta
                    // substitution and the base reduction.
                    baseST = MathUtil.Arre(baseComIpi + (baseComIpi * (iva / 100)), 2);

                    //SE FOR VALOR DE ST RETIDO PAUTADO DA TABELA, SUBSTITUI O BASENA MVA
                    if (utilizaPautaValorSTRetido)
                        baseST = (vlrStPAutado + (remocaoIpi ? 0 : valorIpi)) * Math.max(produto.getQtdEmbalagem(), 1.0);

                    baseST = baseST - (baseST * redBaseST);

                    valorICMSST = MathUtil.Arre(baseST * 0.02, 2);
                    // Here FCP applies to the whole ST base, not to its excess over the own ICMS
                    // base: 154 at 2% gives 3.08, not 1.08.
                    fcpST = baseST * (fcp / 100);

                    // As in the item version, the difference replaces the 2% value unless the
                    // purchase base is in use and the difference is below it.
                    valorST = MathUtil.Arre(baseST * ((icmsDestino - (cstRedAliqST * icmsDestino)) / 100), 2);
                    double diferencaST = valorST - valorICMS;

                    // com base de compra, o ST nao fica abaixo de 2% da base
                    if (!stCalculadoBasesCompra || !(diferencaST < valorICMSST)) {
                        valorICMSST = diferencaST;
                    }
                }

                MyLog.d("VALOR valorICMSST :" + valorICMSST);
                MyLog.d("VALOR valorST :" + valorST);
                MyLog.d("VALOR valorICMS :" + valorICMS);
                MyLog.d("VALOR baseST :" + baseST);
                MyLog.d("VALOR valorICMSST :" + valorICMSST);
            }

            MyLog.d("VALOR iva :" + iva);
            close(c);
            c = null;
        }

        // Only valorICMSST is passed through MathUtil.Arre; fcpST is returned as computed.
        return new Pair(MathUtil.Arre(valorICMSST, 2), fcpST);
    }

    /**
     * Supplies the stored application context to the Repository base, which presumably uses it to
     * open the database returned by getReadDb.
     */
    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Always returns false without writing; rules are only read, by the two calculation methods.
     */
    @Override
    public boolean insert(Double item) {
        return false;
    }

    /**
     * Always returns false; nothing is updated.
     */
    @Override
    public boolean update(Double item) {
        return false;
    }

    /**
     * Always returns false; nothing is deleted.
     */
    @Override
    public boolean delete(Double item) {
        return false;
    }

    /**
     * Returns null, not an empty list, so callers must check for null before iterating.
     */
    @Override
    public List<Double> getAll() {
        return null;
    }

    /**
     * Always returns null, whatever the id.
     */
    @Override
    public Double getById(String id) {
        return null;
    }

    /**
     * Returns null; rule rows are read column by column inside the calculation methods instead.
     */
    @Override
    protected Double bind(Cursor c) {
        return null;
    }
}
