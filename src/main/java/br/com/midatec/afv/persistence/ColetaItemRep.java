/*
 * Stores ColetaItem rows in GUA_COLETAITENS as children of a Coleta, keyed by CIT_CODIGOCOLETA.
 * Reading an item through bind pulls in its Produto from ProdutoRep under the default Empresa, and
 * its photos from ColetaFotoRep. insert assigns the item's code, ties it to the parent, upserts
 * the row, then stores and links each photo through ColetaFotoRep and ColetaItemFotoRep, all in
 * one transaction. deleteItem works the other way: photos first, then links, then the row.
 * getAllByCliente returns the product codes already recorded in a client's collections dated
 * today.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaFoto;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.db.RelationRepository;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ColetaItemRep extends RelationRepository<Coleta, ColetaItem> {
    public final static String TABLE = "GUA_COLETAITENS";
    public static ColetaItemRep sInstance;
    final String KEY_CODIGO = "CIT_CODIGO";
    final String KEY_CODIGOCOLETA = "CIT_CODIGOCOLETA";
    final String KEY_PRODUTO = "CIT_PRODUTO";
    final String KEY_PRECO = "CIT_PRECO";
    final String KEY_ESTOQUE = "CIT_ESTOQUE";
    final String KEY_EMBALAGEM = "CIT_EMBALAGEM";
    final String[] COLUMNS = new String[] {KEY_CODIGO, KEY_CODIGOCOLETA, KEY_PRODUTO, KEY_PRECO, KEY_ESTOQUE, KEY_EMBALAGEM};
    private Context mContext;

    private ColetaItemRep(Context context) {
        mContext = context;
    }

    /**
     * For every row this fetches the default Empresa, then the product and the photos, so reading
     * n items costs 3n further lookups.
     */
    private ColetaItem bind(Cursor cursor) {

        Empresa empresa = EmpresaRep.getInstance(getContext()).getEmpresaPadrao();
        ColetaItem model = new ColetaItem();
        model.setCodigo(getInt(cursor, KEY_CODIGO));
        model.setCodigoColeta(getInt(cursor, KEY_CODIGOCOLETA));
        Produto produto = ProdutoRep.getInstance(getContext()).getPorCodigo(empresa.getCodigo(), getString(cursor, KEY_PRODUTO));
        model.setProduto(produto);
        model.setPreco(getDouble(cursor, KEY_PRECO));
        model.setEstoque(getString(cursor, KEY_ESTOQUE));
        model.setItemFotoList(ColetaFotoRep.getInstance(getContext()).getFotosItens(model.getCodigo()));

        return model;
    }

    /**
     * getProduto() must not be null, because its code fills CIT_PRODUTO.
     */
    private ContentValues bindValues(ColetaItem model) {

        ContentValues values = new ContentValues();
        values.put(KEY_CODIGO, model.getCodigo());
        values.put(KEY_CODIGOCOLETA, model.getCodigoColeta());
        values.put(KEY_PRODUTO, model.getProduto().getCodigo());
        values.put(KEY_PRECO, model.getPreco());
        values.put(KEY_ESTOQUE, model.getEstoque());
        return values;
    }

    public static synchronized ColetaItemRep getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new ColetaItemRep(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Runs in one transaction in a fixed order: photo rows and their files, then the item's links,
     * then the item row. Only photos in the model's in-memory list are deleted, and a removed .jpg
     * stays gone even if the transaction later rolls back. Errors are logged, not returned.
     */
    public void deleteItem(ColetaItem model) {
        getWriteDb().beginTransaction();
        try {
            for(ColetaFoto coletaFoto: model.getItemFotoList()){
                ColetaFotoRep.getInstance(getContext()).delete(coletaFoto);
            }

            ColetaItemFotoRep.getInstance(getContext()).deleteAll(model);
            String where = KEY_CODIGO + " = ?";
            String[] args = {String.valueOf(model.getCodigo())};
            getWriteDb().delete(TABLE, where, args);
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e("deleteAll ColetaItemRep", e);
        } finally {
            getWriteDb().endTransaction();
        }
    }

    /**
     * A null or empty client code returns an empty set without querying.
     */
    public Set<String> getAllByCliente(String codigoCliente) {
        Cursor cursor = null;
        Set<String> list = new HashSet<String>();
        try {
            if(StringUtils.isNullOrEmpty(codigoCliente)){
                return list;
            }
            // IN (?) binds one value, so only a single client code is matched. date() is SQLite's
            // current UTC date as YYYY-MM-DD, so COL_DATA matches only when stored in that form.
            // The HashSet drops repeated product codes.
            String sql = "select CIT_PRODUTO from GUA_COLETAITENS  " +
                    "join GUA_COLETA on (COL_CODIGO = CIT_CODIGOCOLETA) " +
                    "where COL_CLIENTE in (?) and COL_DATA = date()";
            cursor = getReadDb().rawQuery(sql, new String[] {codigoCliente});
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Returns the highest CIT_CODIGO plus one: 1 on an empty table, 6 when the highest code is 5.
     */
    public int getUltimoCodigo() {
        Cursor c = null;
        try {
            c = getReadDb().rawQuery("   SELECT                                                             " +
                    " (coalesce(max(CIT_CODIGO), 0) + 1) AS NOVOCODIGO   " +
                    "  FROM GUA_COLETAITENS                        ", null);

            if (c.moveToFirst()) {
                return getInt(c, "NOVOCODIGO");
            }
        } finally {
            close(c);
        }
        return -1;
    }

    /**
     * Deletes only the items held in the parent's in-memory list, each in its own transaction;
     * other rows of that coleta stay.
     */
    @Override
    public void deleteAll(Coleta parentModel) {
        for(ColetaItem model: parentModel.getItensColetaList()){
            deleteItem(model);
        }
    }

    @Override
    public List<ColetaItem> getAllItens(Coleta parentModel) {
        Cursor cursor = null;
        List<ColetaItem> list = new ArrayList<ColetaItem>();
        try {
            String where = KEY_CODIGOCOLETA + " = ?";
            String[] whereArgs = {String.valueOf(parentModel.getCodigo())};
            cursor = getReadDb().query(TABLE, COLUMNS, where, whereArgs, null, null, null);
            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    @Override
    public boolean insert(Coleta parentModel, ColetaItem model) {
        boolean result = false;
        getWriteDb().beginTransaction();
        try {

            if(model.getCodigo() == 0){
                model.setCodigo(getUltimoCodigo());
            }
            model.setCodigoColeta( parentModel.getCodigo());

            result = getWriteDb().insertWithOnConflict(TABLE, null, bindValues(model), SQLiteDatabase.CONFLICT_REPLACE) != -1;

            // Because && short-circuits, once result is false the remaining photos are neither
            // stored nor linked. If the second photo's link fails, the third is skipped.
            for(ColetaFoto coletaFoto: model.getItemFotoList()){
                result = result
                        && ColetaFotoRep.getInstance(getContext()).insert(coletaFoto)
                        && ColetaItemFotoRep.getInstance(getContext()).insert(model, coletaFoto);
            }

            // Commits only when the row and every photo step succeeded; otherwise endTransaction
            // rolls back this call's writes, nested photo writes included.
            if (result) {
                getWriteDb().setTransactionSuccessful();
            }
        } catch (Exception e) {
            // The exception itself is not logged; false is returned and the transaction rolls
            // back.
            MyLog.e("error inserir ColetaItem");
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
        return result;
    }
}
