/*
 * Records links between a competitor collection (ColetaConcorrente) and its photos in
 * GUA_COLETACONCORRENTESFOTO, one row for each pair of codes. insert writes a row inside a
 * transaction and reports whether the database accepted it. One shared instance is built lazily
 * from the application context by getInstance.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.ColetaConcorrente;
import br.com.midatec.afv.dados.ColetaFoto;
import br.com.midatec.db.RelationRepository;
import br.com.midatec.util.log.MyLog;

import java.util.List;

public class ColetaConcorrenteFotoRep extends RelationRepository<ColetaConcorrente, ColetaFoto> {

    public static final String TABLE = "GUA_COLETACONCORRENTESFOTO";
    private final String KEY_CODIGOITEM = "COF_CODIGOCONCORRENTE";
    private final String KEY_CODIGOFOTO = "COF_CODIGOFOTO";
    final String[] COLUMNS = {
            this.KEY_CODIGOITEM,
            this.KEY_CODIGOFOTO,
    };


    private Context mContext;
    private static ColetaConcorrenteFotoRep sInstance;

    private ColetaConcorrenteFotoRep(Context context) {
        this.mContext = context;
    }

    public static synchronized ColetaConcorrenteFotoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ColetaConcorrenteFotoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean insert(ColetaConcorrente coletaConcorrente, ColetaFoto coletaFoto) {
        boolean inseriu = false;
        try {
            this.getReadDb().beginTransaction();
            ContentValues values = new ContentValues();
            values.put(KEY_CODIGOITEM, coletaConcorrente.getCodigo());
            values.put(KEY_CODIGOFOTO, coletaFoto.getCodigo());
            // With CONFLICT_REPLACE, a row that collides with an existing row on a table
            // constraint replaces that row instead of failing the insert.
            long retorno = getWriteDb().insertWithOnConflict(ColetaConcorrenteFotoRep.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict returns the new row id, or -1 on error, so any other value
            // counts as success.
            inseriu = (retorno != -1);
            this.getReadDb().setTransactionSuccessful();
        }catch(Exception ex){
            // When an exception occurs, setTransactionSuccessful is skipped and the method returns
            // false.
            MyLog.d("erro insert ColetaConcorrenteFotoRep ? ", ex.getMessage());
        }finally {
            // endTransaction sits in finally so the transaction is closed after both success and
            // failure.
            this.getWriteDb().endTransaction();
        }
        return inseriu;
    }

    @Override
    public void deleteAll(ColetaConcorrente coletaConcorrente) {

    }

    @Override
    public List<ColetaFoto> getAllItens(ColetaConcorrente coletaConcorrente) {
        return null;
    }
}
