/*
 * Sums a client's titles from GUA_TITULOS joined with GUA_CLIENTES into three totals: overdue,
 * still to fall due, and overall. A title is put in one of the first two by comparing its due date
 * with SQLite's date('now'). Passing a client limits the query to that client's code. Passing
 * null, or calling the no-argument overload, returns one row per client that has at least one
 * title, ordered by razão social. Each row is mapped by the private bind, and one shared instance
 * is built from the application context.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ClienteTitulos;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;

public class ClienteTituloRep extends RelationRepository<Cliente, ClienteTitulos> {

    private static ClienteTituloRep sInstance;
    private Context mContext;

    private ClienteTituloRep(Context context){
        this.mContext = context;
    }

    @Override
    protected Context getContext() {
        return this.mContext;
    }

    @Override
    public boolean insert(Cliente cliente, ClienteTitulos titulos) {
        return false;
    }

    @Override
    public List<ClienteTitulos> getAllItens(Cliente cliente) {

        List<ClienteTitulos> totalizadores = new ArrayList<>();
        String whereSql = null;
        String[] args = null;

        Cursor cursor = null;

        if (cliente != null) {
            // This query is grouped by client, so SQLite returns no row when the client has no
            // titles.
            whereSql = new StringBuilder()
                    .append(" SELECT CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_CGCCPF, CLI_NOMEFANTASIA,")
                    .append("         sum(CASE WHEN (TIT_DTVENCIMENTO < date('now'))  THEN TIT_VALORORIGINAL ELSE 0 END) as VALORVENCIDO,")
                    .append("         sum(CASE WHEN (TIT_DTVENCIMENTO >= date('now')) THEN TIT_VALORORIGINAL ELSE 0 END) as VALORVENCER,")
                    .append("          sum(TIT_VALORORIGINAL)                                                         as VALORTOTAL")
                    .append("           FROM GUA_TITULOS INNER JOIN GUA_CLIENTES ON (CLI_CODIGOCLIENTE = TIT_CODIGOCLIENTE) ")
                    .append("WHERE CLI_CODIGOCLIENTE = ?")
                    .append("  GROUP BY CLI_CODIGOCLIENTE ")
                    .toString();

            String codigoCliente = cliente.getCodigoCliente();
            // A null client code is bound as "" so the argument array holds no null; the query
            // then matches only clients whose code is empty.
            args = new String[] {codigoCliente != null ? codigoCliente : ""};

        }
        else {
            // There is no WHERE clause here, so args stays null and rawQuery gets no bind values.
            // ORDER BY appears only in this branch; the single-client query returns at most one
            // row.
            whereSql = new StringBuilder()
                    .append(" SELECT CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_CGCCPF, CLI_NOMEFANTASIA,")
                    .append("         sum(CASE WHEN (TIT_DTVENCIMENTO < date('now'))  THEN TIT_VALORORIGINAL ELSE 0 END) as VALORVENCIDO,")
                    .append("         sum(CASE WHEN (TIT_DTVENCIMENTO >= date('now')) THEN TIT_VALORORIGINAL ELSE 0 END) as VALORVENCER,")
                    .append("          sum(TIT_VALORORIGINAL)                                                         as VALORTOTAL")
                    .append("           FROM GUA_TITULOS INNER JOIN GUA_CLIENTES ON (CLI_CODIGOCLIENTE = TIT_CODIGOCLIENTE) ")
                    .append("  GROUP BY CLI_CODIGOCLIENTE ")
                    .append("  ORDER BY CLI_RAZAOSOCIAL ").toString();
        }

        // There is no catch, so query errors reach the caller, while finally still closes the
        // cursor.
        try {
            cursor = this.getReadDb().rawQuery(whereSql, args);

            while (cursor.moveToNext()) {
                ClienteTitulos totalizador = bind(cursor);
                totalizadores.add(totalizador);
            }
        } finally {
            this.close(cursor);
        }

        return totalizadores;
    }

    public List<ClienteTitulos> getAllItens() {
        return getAllItens(null);
    }

    @Override
    public void deleteAll(Cliente cliente) {

    }

    /**
     * Columns are looked up by the aliases written in the SELECT, so renaming an alias there
     * breaks this mapping, because getColumnIndex then returns -1.
     */
    private ClienteTitulos bind(Cursor cursor) {
        ClienteTitulos totalizador = new ClienteTitulos();
        totalizador.setCodigoCliente(cursor.getString(cursor.getColumnIndex("CLI_CODIGOCLIENTE")));
        totalizador.setRazaoSocial(cursor.getString(cursor.getColumnIndex("CLI_RAZAOSOCIAL")));
        totalizador.setCgc(cursor.getString(cursor.getColumnIndex("CLI_CGCCPF")));
        totalizador.setNomeFantasia(cursor.getString(cursor.getColumnIndex("CLI_NOMEFANTASIA")));
        totalizador.setTotalVencido(cursor.getDouble(cursor.getColumnIndex("VALORVENCIDO")));
        totalizador.setTotalVencer(cursor.getDouble(cursor.getColumnIndex("VALORVENCER")));
        totalizador.setTotal(cursor.getDouble(cursor.getColumnIndex("VALORTOTAL")));
        return totalizador;
    }

    public static synchronized ClienteTituloRep getInstance(Context context) {
        if (sInstance == null){
            // The application context is kept so the shared instance holds no short-lived context.
            sInstance = new ClienteTituloRep(context.getApplicationContext());
        }

        return sInstance;
    }

}
