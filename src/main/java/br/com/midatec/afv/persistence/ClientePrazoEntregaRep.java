/*
 * Reads the delivery deadline (prazo) stored for one client and company pair from
 * GUA_CLIPRAZOENTREGA, and turns the matching row into a ClientePrazoEntrega through bind.
 * getPrazoClienteEmpresa runs the lookup with both codes as bound parameters and closes the cursor
 * on every path. One shared instance is kept in a static field, built from the application context
 * by getInstance.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.ClientePrazoEntrega;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import java.util.Collections;
import java.util.List;

public class ClientePrazoEntregaRep extends Repository<ClientePrazoEntrega> {

    /**
     * Created lazily under the class lock in getInstance; the constructor is public, so other code
     * can still build separate instances.
     */
    private static ClientePrazoEntregaRep sInstance;
    private Context mContext;

    public static final String TABLE = "GUA_CLIPRAZOENTREGA";

    public static final String KEY_CODIGOCLIENTE = "CPE_CODIGOCLIENTE";
    public static final String KEY_CODIGOEMPRESA = "CPE_CODIGOEMPRESA";
    public static final String KEY_PRAZO         = "CPE_PRAZO";

    public ClientePrazoEntregaRep(Context context){
        this.mContext = context;
    }

    public static synchronized ClientePrazoEntregaRep getInstance(Context context){
        if(sInstance == null){
            // The application context is stored so the long-lived shared instance holds no
            // reference to the caller's activity or service.
            sInstance = new ClientePrazoEntregaRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected ClientePrazoEntrega bind(Cursor cursor) {

        // Arguments follow the constructor order: client code, company code, then the prazo read
        // as an int.
        return new ClientePrazoEntrega(
            this.getString(cursor, KEY_CODIGOCLIENTE),
            this.getString(cursor, KEY_CODIGOEMPRESA),
            this.getInt(cursor, KEY_PRAZO));

    }

    @Override
    public boolean insert(ClientePrazoEntrega clientePrazoEntrega) {
        return false;
    }

    @Override
    public boolean update(ClientePrazoEntrega clientePrazoEntrega) {
        return false;
    }

    @Override
    public List<ClientePrazoEntrega> getAll() {
        return Collections.emptyList();
    }

    @Override
    public ClientePrazoEntrega getById(String codigo) {
        return null;
    }

    @Override
    public boolean delete(ClientePrazoEntrega clientePrazoEntrega) {
        return false;
    }

    /*
        Retorna o item ClientePrazoEntrega para o cliente / empresa indicada.
     */
    public ClientePrazoEntrega getPrazoClienteEmpresa(String codigoCliente, String codigoEmpresa) {

        // If either code is null or empty, the method returns null without querying, which is the
        // same result as finding no row.
        if (!StringUtils.isNullOrEmpty(codigoCliente) && !StringUtils.isNullOrEmpty(codigoEmpresa)) {

            Cursor cursor = null;
            ClientePrazoEntrega clientePrazoEntrega = null;

            try {
                StringBuilder builder = new StringBuilder("select * from GUA_CLIPRAZOENTREGA ");
                builder.append("where CPE_CODIGOCLIENTE = (?) ");
                builder.append("AND CPE_CODIGOEMPRESA = (?) ");

                String[] selectionArgs = new String[]{codigoCliente, codigoEmpresa};
                // Both codes are bound as parameters, so codes that contain quotes need no
                // escaping.
                cursor = getReadDb().rawQuery(builder.toString(), selectionArgs);

                // Only the first row is used, and the query has no ORDER BY, so if a pair has
                // several rows the one SQLite returns first wins.
                if (cursor.moveToNext()) {
                    ClientePrazoEntrega entrega = bind(cursor);
                    clientePrazoEntrega = entrega;
                }
                // Returning from inside try still runs the finally block, so the cursor is closed
                // before the caller gets the object.
                return clientePrazoEntrega;

            } catch (Exception ex){
                // Only the exception message is logged, and control falls through to return null,
                // so callers cannot tell a failed query from a missing row.
                MyLog.d("ClientePrazoEntrega getPrazoClienteEmpresa: " + ex.getMessage());
            } finally {
                close(cursor);
            }

            return null;
        }

        return null;
    }
}
