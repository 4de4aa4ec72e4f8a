/*
 * Reads cut records from the GUA_CORTES table. getAllPorCliente joins each cut with its order
 * header in GUA_HISTPEDCAB, optionally limited to a date range. It groups the rows into one Corte
 * per order number, each holding its ItemCorte lines. The two getLastCorte overloads read a single
 * row by order number, optionally narrowed by product code, into a new Corte. The single instance
 * gets its Context injected into mContext, which getContext hands to the Repository base for
 * database access.
 */
package br.com.midatec.afv.cortes;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.cortes.filtro.Filtro;
import br.com.midatec.afv.dados.AdapterClienteCorte;
import br.com.midatec.db.Repository;
import br.com.midatec.util.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class CorteRep extends Repository<Corte> {

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls build only one
     * instance.
     */
    private static CorteRep sInstance;

    /**
     * Filled by CorteRep_MembersInjector and null until then; getContext returns it.
     */
    @Inject
    Context mContext;

    private CorteRep() {
    }

    public static synchronized CorteRep getInstance() {
        if (sInstance == null) {
            sInstance = new CorteRep();
        }
        return sInstance;
    }

    @Override
    protected Corte bind(Cursor cursor) {
        return null;
    }

    @Override
    public boolean delete(Corte corte) {
        return false;
    }

    /**
     * The :periodo marker becomes either a date-range clause that adds two parameters or an empty
     * string. Parameters follow the order of the placeholders: client code first, then start and
     * end dates. Rows come sorted by cancellation date descending, then product description.
     * Orders keep the order of their first row, so rows (P1,A), (P1,B), (P2,C) give P1 holding A
     * and B, then P2 holding C.
     */
    public List<Corte> getAllPorCliente(AdapterClienteCorte cliente, Filtro filtro) {
        final List<Corte> cortes = new ArrayList<>();
        final List<String> parans = new ArrayList<>();
        final String sql = "SELECT HPC_NUMPEDIDOEMP, HPC_DTPEDIDO, HPC_MOTIVO, HPC_DTCANCELAMENTO, COR_DESCRICAOPRODUTO, COR_PRODUTO, COR_QUANTIDADE, COR_EMBALAGEM, COR_VRUNIT,COR_CODIGOMARCA " +
                "FROM GUA_CORTES C " +
                "JOIN GUA_HISTPEDCAB ON (COR_PEDIDO = HPC_NUMPEDIDOEMP) " +
                "WHERE COR_CLIENTE = ? :periodo " +
                "ORDER BY DATE(HPC_DTCANCELAMENTO) DESC, COR_DESCRICAOPRODUTO";
        parans.add(cliente.getCodigoCliente());
        final String sqlPronto;
        if (filtro.hasPeriod()) {
            sqlPronto = sql.replace(":periodo", "AND DATE(COR_DATACORTE) BETWEEN DATE(?) AND DATE(?)");
            parans.add(DataUtil.toString(filtro.getDataInicial()));
            parans.add(DataUtil.toString(filtro.getDataFinal()));
        } else {
            sqlPronto = sql.replace(":periodo", "");
        }
        // The cursor is closed by try-with-resources even if reading fails.
        try (Cursor cursor = getReadDb().rawQuery(sqlPronto, parans.toArray(new String[]{}))) {
            Corte corte = null;
            // groups the cut items by order number
            Map<String, Corte> tempMap = new HashMap<>();
            while (cursor.moveToNext()) {
                final String numPedido = getString(cursor, "HPC_NUMPEDIDOEMP");
                ItemCorte item = new ItemCorte(
                        getString(cursor, "COR_DESCRICAOPRODUTO"),
                        getString(cursor, "COR_PRODUTO"),
                        getInt(cursor, "COR_QUANTIDADE"),
                        getString(cursor, "COR_EMBALAGEM"),
                        getDouble(cursor, "COR_VRUNIT"),
                        getString(cursor, "COR_CODIGOMARCA"));
                // Order header fields come from the first row seen for each order number.
                if (!tempMap.containsKey(numPedido)) {
                    corte = new Corte(
                            numPedido,
                            getString(cursor, "HPC_DTPEDIDO"),
                            getString(cursor, "HPC_DTCANCELAMENTO"),
                            getString(cursor, "HPC_MOTIVO"));
                    tempMap.put(numPedido, corte);
                    cortes.add(corte);
                } else {
                    corte = tempMap.get(numPedido);
                }
                corte.addItem(item);
            }
        } catch (Exception e) {
            // On any error the stack trace is printed and the orders built so far are returned,
            // which may be none.
            e.printStackTrace();
        }

        return cortes;
    }

    @Override
    public Corte getById(String id) {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Only the first matching row is read. With no match, an empty Corte is returned, not null.
     * COR_DATACORTE is stored through setDataPedido.
     */
    public Corte getLastCorte(String numeroPedido) {
        final Corte myCorte = new Corte();
        String sql = "SELECT " +
                "COR_PEDIDO" + ", " +
                "COR_QUANTIDADE" + ", " +
                "COR_EMBALAGEM" + ", " +
                "COR_VRUNIT" + ", " +
                "COR_DATACORTE" + " " +
                "FROM " + "GUA_CORTES" + " " +
                "WHERE " + "COR_PEDIDO" + " = ?";

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql, new String[]{numeroPedido});
            if (cursor.moveToNext()) {
                myCorte.setNumeroPedido(getString(cursor, "COR_PEDIDO"));
                myCorte.setQuantidade(getInt(cursor, "COR_QUANTIDADE"));
                myCorte.setEmbalagem(getString(cursor, "COR_EMBALAGEM"));
                myCorte.setValorUnitario(getDouble(cursor, "COR_VRUNIT"));
                myCorte.setDataPedido(getString(cursor, "COR_DATACORTE"));
            }
        } finally {
            close(cursor);
        }
        return myCorte;
    }

    @Override
    public boolean insert(Corte item) {
        return false;
    }

    @Override
    public boolean update(Corte item) {
        return false;
    }

    /**
     * Same as the single-argument overload, with the match also limited to one product code.
     */
    public Corte getLastCorte(String numeroPedido, String codigoProduto) {
        final Corte myCorte = new Corte();
        String sql = "SELECT " +
                "COR_PEDIDO" + ", " +
                "COR_QUANTIDADE" + ", " +
                "COR_EMBALAGEM" + ", " +
                "COR_VRUNIT" + ", " +
                "COR_DATACORTE" + " " +
                "FROM " + "GUA_CORTES" + " " +
                "WHERE " + "COR_PEDIDO" + " = ? " +
                "AND " + "COR_PRODUTO" + " = ? ";

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql, new String[]{numeroPedido, codigoProduto});
            if (cursor.moveToNext()) {
                myCorte.setNumeroPedido(getString(cursor, "COR_PEDIDO"));
                myCorte.setQuantidade(getInt(cursor, "COR_QUANTIDADE"));
                myCorte.setEmbalagem(getString(cursor, "COR_EMBALAGEM"));
                myCorte.setValorUnitario(getDouble(cursor, "COR_VRUNIT"));
                myCorte.setDataPedido(getString(cursor, "COR_DATACORTE"));
            }
        } finally {
            close(cursor);
        }
        return myCorte;
    }

    @Override
    public List<Corte> getAll() {
        return null;
    }
}
