/*
 * Stores ColetaFoto records in GUA_COLETAFOTO and reads them back through two join queries. One
 * reaches photos through the GUA_COLETACONCORRENTESFOTO link table for a concorrente code; the
 * other goes through GUA_COLETAITEMFOTO for an item code. insert assigns the next free FOT_CODIGO
 * when the model has none and upserts the row in its own transaction, which nests inside the
 * callers' transactions in ColetaConcorrenteRep and ColetaItemRep. delete removes the row and then
 * the matching .jpg file. One instance built from the application context is shared through
 * getInstance.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.ColetaFoto;
import br.com.midatec.db.Repository;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ColetaFotoRep extends Repository<ColetaFoto> {

    public final static String TABLE = "GUA_COLETAFOTO";
    public static ColetaFotoRep sInstance;
    private final String KEY_CODIGO = "FOT_CODIGO";
    private final String KEY_NOMEARQUIVO = "FOT_NOMEARQUIVO";
    private final String KEY_TIPO = "FOT_TIPO";
    final String[] COLUMNS = new String[] {KEY_CODIGO, KEY_NOMEARQUIVO, KEY_TIPO};
    private Context mContext;

    private ColetaFotoRep(Context context) {
        mContext = context;
    }

    /**
     * The tipo is stored as getTipo().getId(), and bind maps it back with ColetaFoto.Tipo.get, so
     * both must agree on that id. A null tipo throws here.
     */
    private ContentValues bindValues(ColetaFoto model) {
        ContentValues values = new ContentValues();
        values.put(KEY_CODIGO, model.getCodigo());
        values.put(KEY_NOMEARQUIVO, model.getNomeArquivo());
        values.put(KEY_TIPO, model.getTipo().getId());
        return values;
    }

    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ColetaFotoRep getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new ColetaFotoRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    public List<ColetaFoto> getAll() {
        return null;
    }

    @Override
    public ColetaFoto getById(String cod) {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Joins the link rows to GUA_COLETACONCORRENTES on the concorrente code and to GUA_COLETAFOTO
     * on the photo code. Only F's three columns are selected, under their plain names, so bind can
     * read them. A code with no links yields an empty list.
     */
    public List<ColetaFoto> getFotosConcorrentes(int codigoConcorrente) {
        Cursor cursor = null;
        List<ColetaFoto> list = new ArrayList<ColetaFoto>();
        try {
            cursor = getReadDb().rawQuery("   SELECT                                                    " +
                    "F.FOT_CODIGO, F.FOT_NOMEARQUIVO, F.FOT_TIPO                        " +
                    "FROM GUA_COLETACONCORRENTESFOTO                                                 " +
                    "INNER JOIN                                                                 " +
                    "GUA_COLETACONCORRENTES C                                                        " +
                    "ON (CCR_CODIGO = COF_CODIGOCONCORRENTE)                                    " +
                    "INNER JOIN                                                                 " +
                    "GUA_COLETAFOTO F                                                           " +
                    "ON (FOT_CODIGO = COF_CODIGOFOTO)                                        " +
                    "WHERE CCR_CODIGO = ?;                                                 ",
                    new String[] {String.valueOf(codigoConcorrente)});
            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return list;
    }
    /**
     * Same join shape as getFotosConcorrentes, but through GUA_COLETAITEMFOTO and GUA_COLETAITENS,
     * filtered on the item code.
     */
    public List<ColetaFoto> getFotosItens(int codigoItem) {
        Cursor cursor = null;
        List<ColetaFoto> list = new ArrayList<ColetaFoto>();
        try {
            cursor = getReadDb().rawQuery("   SELECT F.FOT_CODIGO, F.FOT_NOMEARQUIVO, F.FOT_TIPO             " +
                            "FROM GUA_COLETAITEMFOTO                                    " +
                            "INNER JOIN                                                 " +
                            "GUA_COLETAITENS C                                          " +
                            "ON (ITF_CODIGOITEM = CIT_CODIGO)                           " +
                            "INNER JOIN                                                 " +
                            "GUA_COLETAFOTO F                                           " +
                            "ON (FOT_CODIGO = ITF_CODIGOFOTO)                        " +
                            "WHERE CIT_CODIGO = ?                                    "
                    ,
                    new String[] {String.valueOf(codigoItem)});
            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Returns the highest FOT_CODIGO plus one: 1 on an empty table, 13 when the highest code is
     * 12.
     */
    public int getUltimoCodigo() {
        Cursor c = null;
        try {
            c = getReadDb().rawQuery("   SELECT                                                             " +
                    " (coalesce(max(FOT_CODIGO), 0) + 1) AS NOVOCODIGO   " +
                    "  FROM GUA_COLETAFOTO", null);

            if (c.moveToFirst()) {
                return getInt(c, "NOVOCODIGO");
            }
        } finally {
            close(c);
        }
        return -1;
    }

    @Override
    public boolean update(ColetaFoto model) {
        return false;
    }

    @Override
    protected ColetaFoto bind(Cursor cursor) {
        ColetaFoto tipo = new ColetaFoto();
        tipo.setCodigo(getInt(cursor, KEY_CODIGO));
        tipo.setNomeArquivo(getString(cursor, KEY_NOMEARQUIVO));
        tipo.setTipo(ColetaFoto.Tipo.get(getString(cursor, KEY_TIPO)));

        return tipo;
    }

    /**
     * Removes the row matching the photo's code; link rows in the relation tables are not touched
     * here.
     */
    @Override
    public boolean delete(ColetaFoto coletaFoto) {
            boolean result = false;
        String where = KEY_CODIGO + " = ?";
        String[] args = {String.valueOf(coletaFoto.getCodigo())};
        try {
            result = getWriteDb().delete(TABLE, where, args) > 0;
            // The file is deleted only when a row was actually removed. Its path is getPathColeta
            // with the file name and .jpg appended directly, with no separator added here.
            if(result) {
                FileUtil.deletaArquivo(ApplicationPath.getInstance().getPathColeta() + coletaFoto.getNomeArquivo() + ".jpg");
            }

        } catch (Exception e) {
            // Exceptions, including one from the file deletion, are printed and give false.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true whenever no exception is thrown; the upsert's return value does not decide the
     * result.
     */
    @Override
    public boolean insert(ColetaFoto model) {
        if (model == null) {
            return false;
        }
        try {
            getWriteDb().beginTransaction();
            // The code is set on the caller's own object, so the link insert the caller runs next
            // sees the assigned photo code.
            if(model.getCodigo() == 0){
                model.setCodigo(getUltimoCodigo());
            }

            // CONFLICT_REPLACE overwrites an existing row with the same key instead of failing.
            getWriteDb().insertWithOnConflict(TABLE, null, bindValues(model), SQLiteDatabase.CONFLICT_REPLACE);

            getWriteDb().setTransactionSuccessful();

        } catch (Exception e) {
            // Logged and reported as false; endTransaction in finally rolls back this nested
            // transaction.
            MyLog.d("erro insert ColetaFoto ? ", e.getMessage());
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
        return true;
    }
}
