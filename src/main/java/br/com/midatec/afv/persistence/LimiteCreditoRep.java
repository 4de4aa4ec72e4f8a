/*
 * Reads a client's available credit from the local SQLite database. The singleton keeps only the
 * application context, which the base Repository uses to open its databases. getLimiteDisponivel
 * builds one SQL query that adds a tolerance share of the credit limit to the stored available
 * limit and subtracts the value of open sale orders. A global parameter, together with whether the
 * client has a group code, decides if the sum covers one client or the whole client group.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.LimiteCredito;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LimiteCreditoRep extends Repository<LimiteCredito> {


    public static final String TABLE                 = "GUA_LIMITECREDITO";
    public static final String KEY_CODIGOCLIENTE     = "LIM_CODIGOCLIENTE";
    public static final String KEY_LIMITECREDITO     = "LIM_LIMITECREDITO";
    public static final String KEY_LIMITEDISPONIVEL  = "LIM_LIMITEDISPONIVEL";
    public static final String KEY_VRORDENSAFATURAR  = "LIM_VRORDENSAFATURAR";
    public static final String KEY_VRFINCOMPROMETIDO = "LIM_VRFINCOMPROMETIDO";
    public static final String KEY_VRVENCIDO         = "LIM_VRVENCIDO";
    public static final String KEY_VRAVENCER         = "LIM_VRAVENCER";
    public static final String KEY_VRCHEQUESACOMPENSAR= "LIM_VRCHEQUESACOMPENSAR";


    public static final String[] COLUMNS = new String[]{
            KEY_CODIGOCLIENTE,
            KEY_LIMITECREDITO,
            KEY_LIMITEDISPONIVEL,
            KEY_VRORDENSAFATURAR,
            KEY_VRFINCOMPROMETIDO,
            KEY_VRVENCIDO,
            KEY_VRAVENCER,
            KEY_VRCHEQUESACOMPENSAR
    };

    /**
     * Lazily created single instance, shared by every caller of getInstance.
     */
    private static LimiteCreditoRep sInstance;

    private Context mContext;


    private LimiteCreditoRep(Context context) {
        mContext = context;
    }

    /**
     * Synchronized, so two threads cannot both see null and build two instances. Only the
     * application context is stored, so the static reference does not keep an Activity alive.
     */
    public static synchronized LimiteCreditoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LimiteCreditoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected LimiteCredito bind(Cursor cursor) {
        return null;
    }

    @Override
    public boolean update(LimiteCredito element) {
        return false;
    }

    @Override
    public boolean insert(LimiteCredito element) {
        return false;
    }

    @Override
    public boolean delete(LimiteCredito element) {
        return false;
    }

    @Override
    public LimiteCredito getById(String code) {
        return null;
    }

    @Override
    public List<LimiteCredito> getAll() {
        return null;
    }

    /**
     * Pega o limite de crédito disponivel do cliente.
     *
     * @param cliente  Cliente
     * @param numeroPedidoEmp numero do pedido a ser desconsiderado no calculo (pode ser null)
     * @return limite disponivel, ou 0 quando nao encontrado
     */
    public double getLimiteDisponivel(Cliente cliente, String numeroPedidoEmp) {
        // A null client yields 0, the same value returned when no limit row matches.
        if (cliente == null) {
            return 0;
        }
        StringBuilder query = new StringBuilder();
        // For each matching limit row, the query takes the available limit plus the tolerance
        // share of the credit limit, minus open orders. Example: limit 1000, available 400,
        // tolerance 10 and open orders 150 give 400 + 1000*(10/100) - 150 = 350. SUM adds these
        // per-row values when the group filter matches several clients.
        query.append("   SELECT SUM(LIM_LIMITEDISPONIVEL + (LIM_LIMITECREDITO * (CLI_TOLERANCIALIMITECRED/100)) - ");
        // coalesce turns the subquery's NULL (no matching orders) into 0, so a client without open
        // orders keeps the full amount.
        query.append("                                (coalesce((SELECT SUM(HPC_VALORPEDIDO) ");
        query.append("                                           FROM GUA_HISTPEDCAB C INNER JOIN GUA_TIPOPEDIDO" +
                " ");
        query.append("                                     ON (HPC_CODIGOTIPOPEDIDO = TPP_CODIGO) " +
                "                     WHERE C.HPC_CODIGOCLIENTE = CLI_CODIGOCLIENTE AND ");
        // An order counts when it is not yet sent or has status ENVIADO, is not a quote, and has
        // an order type marked as a sale.
        query.append("                                                                     (C.HPC_ENVIADO       = 'N' OR C.HPC_STATUSPEDIDO = 'ENVIADO') AND ");
        query.append("                                               C.HPC_ORCAMENTO     != 'S'     AND ");
        query.append("                                                                              TPP_VENDA           = 'S' ");
        // This lone '?' is a text marker that is replaced below, not a bound parameter as written.
        query.append("                                                                                       ? ),0))) AS LIMITEDISPONIVEL ");
        query.append("                             FROM GUA_LIMITECREDITO INNER JOIN GUA_CLIENTES ON (CLI_CODIGOCLIENTE = LIM_CODIGOCLIENTE) ");
        // ':whereCliente' is also a text marker, swapped for the real filter before the query
        // runs.
        query.append("                     WHERE :whereCliente ");
        query.append("                                                                                           ");

        List<String> args = new ArrayList<>();

        // At this point the marker is the only '?' in the query, so indexOf finds it. This step
        // must run before the :whereCliente replacement adds another '?', and args must be filled
        // in the same order as the placeholders.
        int indexPedidoEmp = query.indexOf("?");

        if(numeroPedidoEmp == null){
            query.replace(indexPedidoEmp, indexPedidoEmp + 1, "");
        }else{
            // Leaves out the given order number from the subtracted total, as the Javadoc
            // describes.
            query.replace(indexPedidoEmp, indexPedidoEmp + 1, " AND HPC_NUMPEDIDOEMP != ? ");
            args.add(numeroPedidoEmp);
        }


        int indexWhere = query.indexOf(":whereCliente");
        // The group filter is used only when the client has a group code and sharing is enabled;
        // the replaced span is 13 characters, the length of ':whereCliente'.
        if (!StringUtils.isNullOrEmpty(cliente.getCodigoGrupoCliente()) && Param.getParam().isCompartilhaLimiteCredGrupoCli()) {
            query.replace(indexWhere, indexWhere + 13, " CLI_CODIGOGRUPOCLIENTE = ? ");
            args.add(cliente.getCodigoGrupoCliente());
        } else {
            query.replace(indexWhere, indexWhere + 13, " CLI_CODIGOCLIENTE = ? ");
            args.add(cliente.getCodigoCliente());
        }

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query.toString(), args.toArray(new String[0]));
            // An aggregate without GROUP BY returns exactly one row, even when nothing matches; in
            // that case SUM is NULL.
            if (c.moveToNext()) {
                return getDouble(c, "LIMITEDISPONIVEL");
            }
        } finally {
            // Runs whether the read returns a value or throws.
            close(c);
        }
        return 0;
    }

    /**
     * Overload that subtracts every open order, with none excluded.
     */
    public double getLimiteDisponivel(Cliente cliente){
        return getLimiteDisponivel(cliente, null);
    }

}
