/*
 * Reads a client's or a sales representative's credit, receivables and order-history figures from
 * local SQLite tables and packs them into one DadosFinanceiro object. One lazily created instance
 * holds the application context. Reads go through getReadDb() and the inherited getDouble, getInt,
 * getDate, getString and close helpers. Each read method runs a fixed series of queries on a
 * single Cursor variable, closing the previous cursor before each new rawQuery and closing the
 * last one in a finally block. The representative variant of getDadosFinanceiroRaioX hands off to
 * the all-clients variant when no representative is given.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.DadosFinanceiro;
import br.com.midatec.db.Repository;
import br.com.midatec.sinc.model.Representante;

import java.util.List;

public class DadosFinanceiroRep extends Repository<DadosFinanceiro> {
    public static final String TABLE = "GUA_LIMITECREDITO";

    public static final String LIM_CODIGOCLIENTE = "LIM_CODIGOCLIENTE";
    public static final String LIM_LIMITECREDITO = "LIM_LIMITECREDITO";
    public static final String LIM_LIMITEDISPONIVEL = "LIM_LIMITEDISPONIVEL";
    public static final String LIM_VRORDENSAFATURAR = "LIM_VRORDENSAFATURAR";
    public static final String LIM_VRFINCOMPROMETIDO = "LIM_VRFINCOMPROMETIDO";
    public static final String LIM_VRVENCIDO = "LIM_VRVENCIDO";
    public static final String LIM_VRAVENCER = "LIM_VRAVENCER";
    public static final String LIM_VRCHEQUESACOMPENSAR = "LIM_VRCHEQUESACOMPENSAR";

    /**
     * Column names of GUA_LIMITECREDITO. getDadosFinanceiroPorCliente writes its own SELECT list
     * instead of building it from this array, so editing the array does not change that query.
     */
    public static final String[] COLUMNS = new String[]{LIM_CODIGOCLIENTE, LIM_LIMITECREDITO,
            LIM_LIMITEDISPONIVEL, LIM_VRORDENSAFATURAR, LIM_VRFINCOMPROMETIDO,
            LIM_VRVENCIDO, LIM_VRAVENCER, LIM_VRCHEQUESACOMPENSAR};

    /**
     * Shared instance, created on first use; only getInstance assigns it, and it does so while
     * holding the class lock.
     */
    private static DadosFinanceiroRep sInstance;

    /**
     * Always the application context, set once by the private constructor when getInstance creates
     * the instance.
     */
    private Context mContext;

    private DadosFinanceiroRep(Context context){ mContext = context;}

    /**
     * Synchronized so two threads calling at once cannot both see null and create two instances.
     * Only the first call's context is kept; later calls ignore their argument and return the same
     * object. Storing getApplicationContext() means the instance holds no reference to the
     * Activity or Service that was passed in.
     */
    public static synchronized DadosFinanceiroRep getInstance(Context context) {
        if(sInstance == null){
            sInstance = new DadosFinanceiroRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected DadosFinanceiro bind(Cursor cursor) {
        return null;
    }

    @Override
    public boolean insert(DadosFinanceiro input) {
        return false;
    }

    @Override
    public boolean update(DadosFinanceiro input) {
        return false;
    }

    @Override
    public boolean delete(DadosFinanceiro input) {
        return false;
    }

    @Override
    public DadosFinanceiro getById(String id) {
        return null;
    }

    @Override
    public List<DadosFinanceiro> getAll() {
        return null;
    }

    /**
     * Builds the per-client panel by running nine queries in a fixed order, each keyed by the
     * client's code, and copying the first row of each into one DadosFinanceiro. A query that
     * returns no row leaves its fields at whatever DadosFinanceiro starts with, so an object is
     * returned even for a client with no credit record. cliente must be non-null, since
     * getCodigoCliente() is called before any query.
     */
    public DadosFinanceiro getDadosFinanceiroPorCliente(Cliente cliente){
        DadosFinanceiro dadosFinanceiro = new DadosFinanceiro();
        Cursor cursor = null;

        StringBuilder sql;
        String[] params;

        try {
            sql = new StringBuilder();
            // The inner join with GUA_CLIENTES adds the client's bonus credit limit and balance.
            // If the limit row's code has no matching client, no row comes back and none of the
            // credit fields are set.
            sql.append("SELECT LIM_CODIGOCLIENTE, LIM_LIMITECREDITO,        LIM_LIMITEDISPONIVEL, LIM_VRORDENSAFATURAR, LIM_VRFINCOMPROMETIDO,  LIM_VRVENCIDO, LIM_VRAVENCER, LIM_VRCHEQUESACOMPENSAR,  CLI_LIMITECREDBONIF, CLI_SALDO   FROM GUA_LIMITECREDITO INNER JOIN GUA_CLIENTES ON (LIM_CODIGOCLIENTE = CLI_CODIGOCLIENTE)  WHERE LIM_CODIGOCLIENTE = ?  ");
            params = new String[]{cliente.getCodigoCliente()};
            cursor = getReadDb().rawQuery(sql.toString(), params);

            // Only the first row is read. The client code is the only filter, so if several limit
            // rows share that code, the others are ignored.
            if (cursor.moveToNext()) {
                dadosFinanceiro.setLimiteCredito(getDouble(cursor, LIM_LIMITECREDITO));
                dadosFinanceiro.setVrOrdensAFaturar(getDouble(cursor, LIM_VRORDENSAFATURAR));
                dadosFinanceiro.setVrFinComprometido(getDouble(cursor, LIM_VRFINCOMPROMETIDO));
                dadosFinanceiro.setVrVencido(getDouble(cursor, LIM_VRVENCIDO));
                dadosFinanceiro.setVrAVencer(getDouble(cursor, LIM_VRAVENCER));
                dadosFinanceiro.setVrChequesACompensar(getDouble(cursor, LIM_VRCHEQUESACOMPENSAR));
                //soma ao disponível a tolerância percentual do cliente sobre o limite de crédito
                double valorDisponivel = getDouble(cursor, LIM_LIMITEDISPONIVEL) +
                        (dadosFinanceiro.getLimiteCredito() * (cliente.getToleranciaLimiteCred() / 100.00));

                // Example: LIM_LIMITEDISPONIVEL 2000, a limit of 10000 and a tolerance of 5 give
                // 2000 + 10000 × (5 / 100.00) = 2500. Dividing by 100.00 keeps the division in
                // floating point even if the tolerance getter returns an integer type.
                dadosFinanceiro.setCreditoDisponivel(valorDisponivel);

                dadosFinanceiro.setLimiteCreditoBonif(getDouble(cursor, "CLI_LIMITECREDBONIF"));
                dadosFinanceiro.setClienteSaldo(getDouble(cursor, "CLI_SALDO"));
            }

            // setLength(0) empties the builder, so each query starts from a blank string instead
            // of being appended to the previous SQL.
            sql.setLength(0);

            // This aggregate has no GROUP BY, so SQLite returns exactly one row even when the
            // client has no overdue titles; the sum is then NULL and the count 0. The WHERE clause
            // refers to the DATAATUAL result alias, which SQLite resolves to date('now'), so
            // titles due strictly before today count as overdue.
            sql.append("SELECT (date('now')) AS DATAATUAL,                      sum(TIT_VALORORIGINAL) AS TITULOSATRASO,         ")
            .append("(count(*)) AS NUMEROTITULOSATRASO           FROM GUA_TITULOS                                ")
            .append("WHERE TIT_CODIGOCLIENTE = ?  AND TIT_DTVENCIMENTO < DATAATUAL  ");

            params = new String[]{cliente.getCodigoCliente()};
            // The previous cursor is closed before the variable is reassigned. Otherwise its
            // reference would be lost, because only the last cursor reaches the finally block.
            cursor.close();
            cursor = getReadDb().rawQuery(sql.toString(), params);

            if (cursor.moveToNext()) {
                dadosFinanceiro.setValorTitulosAtraso(getDouble(cursor, "TITULOSATRASO"));
                dadosFinanceiro.setNumeroTitulosAtrasados(getInt(cursor, "NUMEROTITULOSATRASO"));
            }

            sql.setLength(0);

            // Complement of the overdue query: titles due today or later, using >=, so a title due
            // today is counted here and not as overdue. Only the sum is read here, with no count.
            sql.append("SELECT (date('now')) AS DATAATUAL,           sum(TIT_VALORORIGINAL) AS TITULOSAVENCER    FROM ")
            .append("GUA_TITULOS     WHERE TIT_CODIGOCLIENTE = ? AND TIT_DTVENCIMENTO >= DATAATUAL  ");

            params = new String[]{cliente.getCodigoCliente()};
            cursor.close();
            cursor = getReadDb().rawQuery(sql.toString(), params);

            if (cursor.moveToNext()) {
                dadosFinanceiro.setValorTitulosVencer(getDouble(cursor, "TITULOSAVENCER"));
            }

            sql.setLength(0);
            // Latest visit date for the client from the route items. Items whose occurrence
            // matches a motive of type 2 are excluded. When the LEFT JOIN finds no motive,
            // MNV_TIPO is NULL and MNV_TIPO != ? is not true, so items without a matching motive
            // are excluded as well.
            sql.append("SELECT max(RDI_DATA) AS DTULTIMAVISITA    FROM GUA_RDVITENS ")
                    .append("    LEFT JOIN GUA_MOTIVOSNV ON RDI_OCORRENCIA = MNV_CODIGO  WHERE RDI_CLIENTE = ? AND MNV_TIPO != ? ");
            params = new String[]{cliente.getCodigoCliente(), Integer.toString(2)};
            cursor.close();
            cursor = getReadDb().rawQuery(sql.toString(), params);

            if (cursor.moveToNext()) {
                dadosFinanceiro.setDataUltimaVisita(getDate(cursor, "DTULTIMAVISITA"));
            }

            sql.setLength(0);
            // Takes the highest occurrence code among all of the client's route items, with no
            // motive-type filter. It therefore need not belong to the visit whose date was read
            // just above.
            sql.append("SELECT max(RDI_OCORRENCIA) as RDI_OCORRENCIA ");
            sql.append(" FROM GUA_RDVITENS       LEFT JOIN       GUA_MOTIVOSNV ON RDI_OCORRENCIA = MNV_CODIGO WHERE RDI_CLIENTE = ?;");
            params = new String[]{cliente.getCodigoCliente()};
            cursor.close();
            cursor = getReadDb().rawQuery(sql.toString(), params);
            if (cursor.moveToNext()) {
                dadosFinanceiro.setOcorrencia(getString(cursor, "RDI_OCORRENCIA"));
            }

            sql.setLength(0);

            // Last sale order. The subquery picks the number of the client's newest order whose
            // type has TPP_VENDA = 'S', breaking date ties by the higher order number. The outer
            // query sums HPI_VALORTOTAL over the item rows carrying that number. TPP_DESCRICAO and
            // HPI_DTPEDIDO are not aggregated, so SQLite takes them from one of the summed rows.
            // With no sale order, the single aggregate row holds NULLs.
            sql.append("SELECT T.TPP_DESCRICAO, I.HPI_DTPEDIDO, sum(I.HPI_VALORTOTAL) AS TOTALPEDIDO ")
                    .append("                 FROM GUA_HISTPEDITENS I LEFT JOIN GUA_TIPOPEDIDO T ON (HPI_CODIGOTIPOPEDIDO = TPP_CODIGO) ")
                    .append(" WHERE HPI_NUMPEDIDOEMP ")
                    .append("                     IN (SELECT HPC_NUMPEDIDOEMP ")
                    .append("                   FROM GUA_HISTPEDCAB C ")
                    .append("                  INNER JOIN GUA_TIPOPEDIDO T ON (C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO) ")
                    .append("         WHERE C.HPC_CODIGOCLIENTE = ? AND T.TPP_VENDA = 'S' ")
                    .append("             ORDER BY HPC_DTPEDIDO DESC, HPC_NUMPEDIDOEMP DESC LIMIT 1)");

            params = new String[]{cliente.getCodigoCliente()};
            cursor.close();
            cursor = getReadDb().rawQuery(sql.toString(), params);

            if (cursor.moveToNext()) {
                dadosFinanceiro.setDataUltimoPedido(getDate(cursor, "HPI_DTPEDIDO"));
                dadosFinanceiro.setValorUltimoPedido(getDouble(cursor, "TOTALPEDIDO"));
                dadosFinanceiro.setTipoPedido(getString(cursor, "TPP_DESCRICAO"));
            }

            sql.setLength(0);

            // Averages over all of the client's sale orders, joining header to items on order
            // number, order type and company. Example: 3 orders with 12 item rows totalling 900
            // give MEDIAPEDIDOS 300, NUMEROPEDIDOS 3 and MIXMEDIO 12 × 1.0 / 3 = 4.0. The * 1.0
            // forces real division, so 10 rows over 3 orders give 3.33 rather than 3. With no
            // orders both divisors are 0 and SQLite yields NULL for the two ratios.
            sql.append("SELECT (sum(I.HPI_VALORTOTAL) / count(DISTINCT I.HPI_NUMPEDIDOEMP)) AS MEDIAPEDIDOS, ")
                    .append("        (count(DISTINCT I.HPI_NUMPEDIDOEMP))                         AS NUMEROPEDIDOS, ")
                    .append("        (count(DISTINCT I.HPI_CODIGOPRODUTO))                        AS MIXTOTAL, ")
                    .append("             (count(*) * 1.0 / count(DISTINCT I.HPI_NUMPEDIDOEMP))        AS MIXMEDIO ")
                    .append("         FROM GUA_HISTPEDCAB C ")
                    .append("                                                                INNER JOIN ")
                    .append("GUA_HISTPEDITENS I ON (C.HPC_NUMPEDIDOEMP     = I.HPI_NUMPEDIDOEMP     AND ")
                    .append("                                   C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO AND ")
                    .append("                                   C.HPC_EMPRESA          = I.HPI_CODIGOEMPRESA) ")
                    .append("       INNER JOIN GUA_TIPOPEDIDO   T ON (C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO) ")
                    .append("              WHERE I.HPI_CODIGOCLIENTE = ? AND T.TPP_VENDA = 'S'  ");

            params = new String[]{cliente.getCodigoCliente()};
            cursor.close();
            cursor = getReadDb().rawQuery(sql.toString(), params);

            if (cursor.moveToNext()) {
                dadosFinanceiro.setMediaTodosPedidos(getDouble(cursor, "MEDIAPEDIDOS"));
                dadosFinanceiro.setQuantidadePedidosTipoVenda(getInt(cursor, "NUMEROPEDIDOS"));
                dadosFinanceiro.setMixPositivados(getInt(cursor, "MIXTOTAL"));
                dadosFinanceiro.setMixMedio(getDouble(cursor, "MIXMEDIO"));
            }

            sql.setLength(0);

            // Total volumes over the client's sale-order headers. The headers are summed directly,
            // with no item join, so each order's volumes are counted once.
            sql.append("SELECT sum(C.HPC_QTDEVOLUMES) AS HPC_QTDETOTALVOLUMES ")
                    .append("                    FROM GUA_HISTPEDCAB C ")
                    .append("                                                 INNER JOIN GUA_TIPOPEDIDO T ON (C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO) ")
                    .append(" WHERE C.HPC_CODIGOCLIENTE = ? AND T.TPP_VENDA = 'S' ")
                    .append("            ");

            params = new String[]{cliente.getCodigoCliente()};
            cursor.close();
            cursor = getReadDb().rawQuery(sql.toString(), params);

            if (cursor.moveToNext()) {
                dadosFinanceiro.setVolumePedido(getDouble(cursor, "HPC_QTDETOTALVOLUMES"));
            }

            sql.setLength(0);

            // Largest sale order. The inner query totals each order's item values, grouped by
            // order number. The outer query keeps the highest total together with its date.
            sql.append("SELECT TOTALPEDIDO, HPI_DTPEDIDO ")
                    .append("                                                                 FROM (SELECT I.HPI_DTPEDIDO, sum(I.HPI_VALORTOTAL) AS TOTALPEDIDO ")
                    .append("                                      FROM GUA_HISTPEDCAB C ")
                    .append("                                                                         INNER JOIN GUA_HISTPEDITENS I ON (C.HPC_NUMPEDIDOEMP     = I.HPI_NUMPEDIDOEMP     AND ")
                    .append("                                            C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO AND ")
                    .append("                                            C.HPC_EMPRESA          = I.HPI_CODIGOEMPRESA) ")
                    .append("                INNER JOIN GUA_TIPOPEDIDO   T ON (C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO) ")
                    .append("                       WHERE I.HPI_CODIGOCLIENTE = ? AND T.TPP_VENDA = 'S' ")
                    .append("            GROUP BY HPI_NUMPEDIDOEMP) ")
                    .append("    ORDER BY TOTALPEDIDO DESC LIMIT 1 ")
                    .append("    ");

            params = new String[]{cliente.getCodigoCliente()};
            cursor.close();
            cursor = getReadDb().rawQuery(sql.toString(), params);

            if (cursor.moveToNext()) {
                dadosFinanceiro.setDataMaiorPedido(getDate(cursor, "HPI_DTPEDIDO"));
                dadosFinanceiro.setValorMaiorPedido(getDouble(cursor, "TOTALPEDIDO"));
            }
        } finally {
        // Closes whichever cursor is current, including when a query throws; the earlier cursors
        // were already closed as the method went along.
        close(cursor);
    }
        return dadosFinanceiro;
    }

    /**
     * Raio-X over all clients: overdue and upcoming title totals within a window set by escala,
     * then order-mix statistics. With escala > 0, the window is that many months before and after
     * today. With 0, it covers every overdue and every upcoming title, and only orders from the
     * current calendar month. A negative value runs the same title queries as 0 but puts no date
     * filter on orders.
     */
    public DadosFinanceiro getDadosFinanceiroRaioX(int escala) {
        DadosFinanceiro dadosFinanceiro = new DadosFinanceiro();
        Cursor cursor = null;
        String sql;
        String[] params;
        try {
            // Title values here add interest and notary fees to the original value, unlike
            // getDadosFinanceiroPorCliente, which sums only TIT_VALORORIGINAL. The join with
            // GUA_CLIENTES counts only titles whose client code exists in that table. :where is a
            // text placeholder replaced below, not a SQLite parameter.
            sql = "  SELECT sum(TIT_VALORORIGINAL + TIT_TAXAJUROS + TIT_VRDESPESACARTORIO) AS TITULOSATRASO,         " +
                    "(count(*)) AS NUMEROTITULOSATRASO           FROM GUA_TITULOS join GUA_CLIENTES on (TIT_CODIGOCLIENTE = CLI_CODIGOCLIENTE)  :where  ";

            if(escala > 0) {
                // Example: escala 3 passes "-3 month", so overdue means due from three months
                // before today through yesterday; older titles are left out.
                sql = sql.replace(":where", " WHERE TIT_DTVENCIMENTO BETWEEN date('now', ?) AND date('now', '-1 day') ");
                params = new String[]{"-" + escala + " month"};
            }
            else {
                // params is null because this SQL has no ? placeholders, and rawQuery accepts null
                // selection arguments.
                sql = sql.replace(":where", " WHERE TIT_DTVENCIMENTO < date('now')");
                params = null;
            }

            cursor = getReadDb().rawQuery(sql, params);

            if (cursor.moveToNext()) {
                // Reads by getColumnIndex directly instead of through the Repository helpers. With
                // no matching titles, the one aggregate row holds a NULL sum and a count of 0.
                dadosFinanceiro.setValorTitulosAtraso(cursor.getDouble(cursor.getColumnIndex("TITULOSATRASO")));
                dadosFinanceiro.setNumeroTitulosAtrasados(cursor.getInt(cursor.getColumnIndex("NUMEROTITULOSATRASO")));
            }

            sql = "   SELECT sum(TIT_VALORORIGINAL + TIT_TAXAJUROS + TIT_VRDESPESACARTORIO) AS TITULOSAVENCER    FROM GUA_TITULOS join GUA_CLIENTES on (TIT_CODIGOCLIENTE = CLI_CODIGOCLIENTE)  :where  ";

            if(escala > 0) {
                // Example: escala 3 passes "+3 month", so upcoming covers today through the date
                // three months ahead, with BETWEEN including both ends. A title due today
                // therefore counts as upcoming, since the overdue window ends yesterday.
                sql = sql.replace(":where", " WHERE TIT_DTVENCIMENTO BETWEEN date('now') AND date('now', ?) ");
                params = new String[]{"+" + escala + " month"};
            }
            else {
                sql = sql.replace(":where", " WHERE TIT_DTVENCIMENTO >= date('now')");
                params = null;
            }

            cursor.close();
            cursor = getReadDb().rawQuery(sql, params);

            if (cursor.moveToNext()) {
                dadosFinanceiro.setValorTitulosVencer(cursor.getDouble(cursor.getColumnIndex("TITULOSAVENCER")));
            }
            if(escala>0) {
                // Order statistics over sale orders that are not budgets (HPC_ORCAMENTO != 'S').
                // MIXORDENS is item rows per order, MIXCLIENTE is item rows per distinct client,
                // and MIXMEDIO is distinct products per order; in getDadosFinanceiroPorCliente,
                // the MIXMEDIO alias holds item rows per order instead. TOTALPRODUTOS is a
                // subquery over the whole product table and ignores every filter. With escala 2,
                // orders dated on or after date('now', '-2 month') are counted.
                sql = " SELECT count(DISTINCT I.HPI_NUMPEDIDOEMP)                          AS TOTALPEDIDOS,            (select count (distinct(pro_codigo)) from GUA_PRODUTOS)       AS TOTALPRODUTOS,         (count(DISTINCT I.HPI_CODIGOPRODUTO) )                        AS MIXPOSITIVADO,         (count(I.HPI_CODIGOPRODUTO)*1.0/count(DISTINCT I.HPI_NUMPEDIDOEMP)*1.0)  AS MIXORDENS,           (count(I.HPI_CODIGOPRODUTO)*1.0/count(DISTINCT I.HPI_CODIGOCLIENTE)*1.0) AS MIXCLIENTE,          (count(DISTINCT I.HPI_CODIGOPRODUTO) * 1.0)                                                    / (count(DISTINCT I.HPI_NUMPEDIDOEMP) * 1.0)         AS MIXMEDIO          FROM GUA_HISTPEDCAB C                                                                   INNER JOIN                                                                                 GUA_HISTPEDITENS I ON (C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP AND                                                 C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO AND                                    C.HPC_EMPRESA          = I.HPI_CODIGOEMPRESA)              INNER JOIN                                                                             GUA_TIPOPEDIDO T ON (C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO)                            INNER JOIN GUA_CLIENTES CL on (CL.CLI_CODIGOCLIENTE = I.HPI_CODIGOCLIENTE)             WHERE T.TPP_VENDA = 'S' AND C.HPC_ORCAMENTO != 'S' :where                                                  "
                        .replace(":where", " AND DATE(HPC_DTPEDIDO) >= DATE('now', ?) ");
                params = new String[]{"-" + escala + " month"};
            }
            else {
                //Se escala é zero, o mês usado para raio-X é o atual.
                if(escala == 0) {
                    // strftime('%Y-%m') compares only year and month, so every order of the
                    // current calendar month matches. Example: 4 orders from 2 clients with 20
                    // item rows and 8 distinct products give MIXORDENS 5.0, MIXCLIENTE 10.0 and
                    // MIXMEDIO 2.0.
                    sql = " SELECT count(DISTINCT I.HPI_NUMPEDIDOEMP)                          AS TOTALPEDIDOS,            (select count (distinct(pro_codigo)) from GUA_PRODUTOS)       AS TOTALPRODUTOS,         (count(DISTINCT I.HPI_CODIGOPRODUTO) )                        AS MIXPOSITIVADO,         (count(I.HPI_CODIGOPRODUTO)*1.0/count(DISTINCT I.HPI_NUMPEDIDOEMP)*1.0)  AS MIXORDENS,           (count(I.HPI_CODIGOPRODUTO)*1.0/count(DISTINCT I.HPI_CODIGOCLIENTE)*1.0) AS MIXCLIENTE,          (count(DISTINCT I.HPI_CODIGOPRODUTO) * 1.0)                                                    / (count(DISTINCT I.HPI_NUMPEDIDOEMP) * 1.0)         AS MIXMEDIO          FROM GUA_HISTPEDCAB C                                                                   INNER JOIN                                                                                 GUA_HISTPEDITENS I ON (C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP AND                                                 C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO AND                                    C.HPC_EMPRESA          = I.HPI_CODIGOEMPRESA)              INNER JOIN                                                                             GUA_TIPOPEDIDO T ON (C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO)                            INNER JOIN GUA_CLIENTES CL on (CL.CLI_CODIGOCLIENTE = I.HPI_CODIGOCLIENTE)             WHERE T.TPP_VENDA = 'S' AND C.HPC_ORCAMENTO != 'S' :where                                                  "
                            .replace(":where", " AND strftime('%Y-%m',HPC_DTPEDIDO) =  strftime('%Y-%m','now') ");
                    params = null;
                }else{
                    // Reached only for a negative escala. The placeholder is removed entirely, so
                    // every non-budget sale order is counted.
                    sql = " SELECT count(DISTINCT I.HPI_NUMPEDIDOEMP)                          AS TOTALPEDIDOS,            (select count (distinct(pro_codigo)) from GUA_PRODUTOS)       AS TOTALPRODUTOS,         (count(DISTINCT I.HPI_CODIGOPRODUTO) )                        AS MIXPOSITIVADO,         (count(I.HPI_CODIGOPRODUTO)*1.0/count(DISTINCT I.HPI_NUMPEDIDOEMP)*1.0)  AS MIXORDENS,           (count(I.HPI_CODIGOPRODUTO)*1.0/count(DISTINCT I.HPI_CODIGOCLIENTE)*1.0) AS MIXCLIENTE,          (count(DISTINCT I.HPI_CODIGOPRODUTO) * 1.0)                                                    / (count(DISTINCT I.HPI_NUMPEDIDOEMP) * 1.0)         AS MIXMEDIO          FROM GUA_HISTPEDCAB C                                                                   INNER JOIN                                                                                 GUA_HISTPEDITENS I ON (C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP AND                                                 C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO AND                                    C.HPC_EMPRESA          = I.HPI_CODIGOEMPRESA)              INNER JOIN                                                                             GUA_TIPOPEDIDO T ON (C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO)                            INNER JOIN GUA_CLIENTES CL on (CL.CLI_CODIGOCLIENTE = I.HPI_CODIGOCLIENTE)             WHERE T.TPP_VENDA = 'S' AND C.HPC_ORCAMENTO != 'S' :where                                                  "
                            .replace(":where", "");
                    params = null;
                }
            }

            // Closes the upcoming-titles cursor before the statistics query replaces it.
            cursor.close();
            cursor = getReadDb().rawQuery(sql, params);

            // With no matching orders the divisors are 0, so SQLite returns NULL for the three
            // ratios in the one aggregate row.
            if (cursor.moveToNext()) {
                dadosFinanceiro.setTotalPedidos(cursor.getInt(cursor.getColumnIndex("TOTALPEDIDOS")));
                dadosFinanceiro.setTotalItens(cursor.getInt(cursor.getColumnIndex("TOTALPRODUTOS")));
                dadosFinanceiro.setMixPositivados(cursor.getInt(cursor.getColumnIndex("MIXPOSITIVADO")));
                dadosFinanceiro.setMixMedio(cursor.getDouble(cursor.getColumnIndex("MIXMEDIO")));
                dadosFinanceiro.setMixOrdens(cursor.getDouble(cursor.getColumnIndex("MIXORDENS")));
                dadosFinanceiro.setMixClientes(cursor.getDouble(cursor.getColumnIndex("MIXCLIENTE")));
            }

        } finally {
            close(cursor);
        }
        return dadosFinanceiro;

    }

    /**
     * Same figures as getDadosFinanceiroRaioX(int), limited to one representative: titles are
     * filtered by the client's CLI_REPRESENTANTE and orders by the item's HPI_REPRESENTANTE. A
     * null representante hands off to the all-clients method before any cursor is opened.
     */
    public DadosFinanceiro getDadosFinanceiroRaioX(Representante representante, int escala) {
        DadosFinanceiro dadosFinanceiro = new DadosFinanceiro();
        Cursor cursor = null;
        String sql;
        String[] params;

        if(representante == null) {
            return getDadosFinanceiroRaioX(escala);
        }

        try {
            // The GROUP BY, on a column already fixed by the filter, makes the query return no row
            // rather than a NULL row when the representative has no matching titles; the fields
            // are then left unset. The placeholder comes before "and", so each replacement must
            // start with WHERE.
            sql = "  SELECT " + "sum(TIT_VALORORIGINAL + TIT_TAXAJUROS + TIT_VRDESPESACARTORIO)" + " AS TITULOSATRASO,         (count(*)) AS NUMEROTITULOSATRASO           FROM GUA_TITULOS join GUA_CLIENTES on (TIT_CODIGOCLIENTE = CLI_CODIGOCLIENTE)  :where and CLI_REPRESENTANTE = ? group by CLI_REPRESENTANTE; ";

            if (escala > 0) {
                sql = sql.replace(":where", " WHERE TIT_DTVENCIMENTO BETWEEN date('now', ?) AND date('now', '-1 day') ");
                // Parameter order follows the order of the ? marks in the SQL: first the month
                // offset inside the WHERE, then the representative code.
                params = new String[]{"-" + escala + " month", representante.getCodigo()};
            } else {
                // This branch uses < date('now') and the one below uses >= date('now'), so here a
                // title due today counts as upcoming, as it does in getDadosFinanceiroRaioX(int).
                sql = sql.replace(":where", " WHERE TIT_DTVENCIMENTO < date('now')");
                params = new String[]{representante.getCodigo()};
            }

            cursor = getReadDb().rawQuery(sql, params);

            if (cursor.moveToNext()) {
                dadosFinanceiro.setValorTitulosAtraso(cursor.getDouble(cursor.getColumnIndex("TITULOSATRASO")));
                dadosFinanceiro.setNumeroTitulosAtrasados(cursor.getInt(cursor.getColumnIndex("NUMEROTITULOSATRASO")));
            }

            // Same shape as the overdue query: grouped by representative, so it returns no row,
            // and leaves the upcoming value unset, when nothing matches.
            sql = " SELECT " + "sum(TIT_VALORORIGINAL + TIT_TAXAJUROS + TIT_VRDESPESACARTORIO)" + " AS TITULOSAVENCER    FROM GUA_TITULOS join GUA_CLIENTES on (TIT_CODIGOCLIENTE = CLI_CODIGOCLIENTE)  :where  and CLI_REPRESENTANTE = ? group by CLI_REPRESENTANTE";

            if (escala > 0) {
                sql = sql.replace(":where", " WHERE TIT_DTVENCIMENTO BETWEEN date('now') AND date('now', ?) ");
                // Example: escala 6 sends "+6 month" and then the representative code, matching
                // the order of the ? marks.
                params = new String[]{"+" + escala + " month", representante.getCodigo()};
            } else {
                sql = sql.replace(":where", " WHERE TIT_DTVENCIMENTO >= date('now')");
                params = new String[]{representante.getCodigo()};
            }

            cursor.close();
            cursor = getReadDb().rawQuery(sql, params);

            if (cursor.moveToNext()) {
                dadosFinanceiro.setValorTitulosVencer(cursor.getDouble(cursor.getColumnIndex("TITULOSAVENCER")));
            }

            if (escala > 0) {
                // Here :where sits between the TPP_VENDA test and the representative filter, so
                // the date parameter must come before the representative code in params. This
                // query has no GROUP BY, so unlike the title queries it always returns one row.
                sql = " SELECT count(DISTINCT I.HPI_NUMPEDIDOEMP)                          AS TOTALPEDIDOS,            (select count (distinct(pro_codigo)) from GUA_PRODUTOS)       AS TOTALPRODUTOS,         (count(DISTINCT I.HPI_CODIGOPRODUTO) )                        AS MIXPOSITIVADO,         (count(I.HPI_CODIGOPRODUTO)*1.0/count(DISTINCT I.HPI_NUMPEDIDOEMP)*1.0)  AS MIXORDENS,           (count(I.HPI_CODIGOPRODUTO)*1.0/count(DISTINCT I.HPI_CODIGOCLIENTE)*1.0) AS MIXCLIENTE,          (count(DISTINCT I.HPI_CODIGOPRODUTO) * 1.0)                                                    / (count(DISTINCT I.HPI_NUMPEDIDOEMP) * 1.0)         AS MIXMEDIO          FROM GUA_HISTPEDCAB C                                                                   INNER JOIN                                                                                 GUA_HISTPEDITENS I ON (C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP AND                                                 C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO AND                                    C.HPC_EMPRESA          = I.HPI_CODIGOEMPRESA)              INNER JOIN                                                                             GUA_TIPOPEDIDO T ON (C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO)                            INNER JOIN GUA_CLIENTES CL on (CL.CLI_CODIGOCLIENTE = I.HPI_CODIGOCLIENTE)             WHERE T.TPP_VENDA = 'S' :where  AND I.HPI_REPRESENTANTE = ? AND C.HPC_ORCAMENTO != 'S'"
                        .replace(":where", " AND DATE(HPC_DTPEDIDO) >= DATE('now', ?) ");
                params = new String[]{"-" + escala + " month", representante.getCodigo()};
            } else {
                //Se escala é zero, o mês usado para raio-X é o atual.
                if (escala == 0) {
                    // Only the representative code is bound; the month comparison uses 'now'
                    // directly.
                    sql = " SELECT count(DISTINCT I.HPI_NUMPEDIDOEMP)                          AS TOTALPEDIDOS,            (select count (distinct(pro_codigo)) from GUA_PRODUTOS)       AS TOTALPRODUTOS,         (count(DISTINCT I.HPI_CODIGOPRODUTO) )                        AS MIXPOSITIVADO,         (count(I.HPI_CODIGOPRODUTO)*1.0/count(DISTINCT I.HPI_NUMPEDIDOEMP)*1.0)  AS MIXORDENS,           (count(I.HPI_CODIGOPRODUTO)*1.0/count(DISTINCT I.HPI_CODIGOCLIENTE)*1.0) AS MIXCLIENTE,          (count(DISTINCT I.HPI_CODIGOPRODUTO) * 1.0)                                                    / (count(DISTINCT I.HPI_NUMPEDIDOEMP) * 1.0)         AS MIXMEDIO          FROM GUA_HISTPEDCAB C                                                                   INNER JOIN                                                                                 GUA_HISTPEDITENS I ON (C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP AND                                                 C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO AND                                    C.HPC_EMPRESA          = I.HPI_CODIGOEMPRESA)              INNER JOIN                                                                             GUA_TIPOPEDIDO T ON (C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO)                            INNER JOIN GUA_CLIENTES CL on (CL.CLI_CODIGOCLIENTE = I.HPI_CODIGOCLIENTE)             WHERE T.TPP_VENDA = 'S' :where  AND I.HPI_REPRESENTANTE = ? AND C.HPC_ORCAMENTO != 'S'"
                            .replace(":where", " AND strftime('%Y-%m',HPC_DTPEDIDO) =  strftime('%Y-%m','now') ");
                    params = new String[]{representante.getCodigo()};
                } else {
                    // Negative escala: no date limit, only the representative's non-budget sale
                    // orders.
                    sql = " SELECT count(DISTINCT I.HPI_NUMPEDIDOEMP)                          AS TOTALPEDIDOS,            (select count (distinct(pro_codigo)) from GUA_PRODUTOS)       AS TOTALPRODUTOS,         (count(DISTINCT I.HPI_CODIGOPRODUTO) )                        AS MIXPOSITIVADO,         (count(I.HPI_CODIGOPRODUTO)*1.0/count(DISTINCT I.HPI_NUMPEDIDOEMP)*1.0)  AS MIXORDENS,           (count(I.HPI_CODIGOPRODUTO)*1.0/count(DISTINCT I.HPI_CODIGOCLIENTE)*1.0) AS MIXCLIENTE,          (count(DISTINCT I.HPI_CODIGOPRODUTO) * 1.0)                                                    / (count(DISTINCT I.HPI_NUMPEDIDOEMP) * 1.0)         AS MIXMEDIO          FROM GUA_HISTPEDCAB C                                                                   INNER JOIN                                                                                 GUA_HISTPEDITENS I ON (C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP AND                                                 C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO AND                                    C.HPC_EMPRESA          = I.HPI_CODIGOEMPRESA)              INNER JOIN                                                                             GUA_TIPOPEDIDO T ON (C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO)                            INNER JOIN GUA_CLIENTES CL on (CL.CLI_CODIGOCLIENTE = I.HPI_CODIGOCLIENTE)             WHERE T.TPP_VENDA = 'S' :where  AND I.HPI_REPRESENTANTE = ? AND C.HPC_ORCAMENTO != 'S'"
                            .replace(":where", "");
                    params = new String[]{representante.getCodigo()};
                }
            }

            cursor.close();
            cursor = getReadDb().rawQuery(sql, params);

            if (cursor.moveToNext()) {
                dadosFinanceiro.setTotalPedidos(cursor.getInt(cursor.getColumnIndex("TOTALPEDIDOS")));
                dadosFinanceiro.setTotalItens(cursor.getInt(cursor.getColumnIndex("TOTALPRODUTOS")));
                dadosFinanceiro.setMixPositivados(cursor.getInt(cursor.getColumnIndex("MIXPOSITIVADO")));
                dadosFinanceiro.setMixMedio(cursor.getDouble(cursor.getColumnIndex("MIXMEDIO")));
                dadosFinanceiro.setMixOrdens(cursor.getDouble(cursor.getColumnIndex("MIXORDENS")));
                dadosFinanceiro.setMixClientes(cursor.getDouble(cursor.getColumnIndex("MIXCLIENTE")));
            }

        } finally {
            // Closes the statistics cursor, or whichever cursor was open if a query threw.
            close(cursor);
        }
        return dadosFinanceiro;
    }

}
