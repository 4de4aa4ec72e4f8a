/*
 * Maps GUA_CATEGORIA rows to Categoria objects and lists the categories linked to a catalog
 * through GUA_CATALOGO_CATEGORIA. On insert it also stores each category-subcategory link through
 * CategoriaSubCategoriaRepository. Callers get one shared instance through getInstance.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.privario.model.Catalogo;
import br.com.privario.model.Categoria;
import br.com.privario.model.SubCategoria;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class CategoriaRepository extends Repository<Categoria> {

    public static final String[] CATEGORIA_COLUMNS = new String[]{
            "CTE_CODIGO",
            "CTE_DESCRICAO"
    };

    private static CategoriaRepository instance;
    private Context context;

    private CategoriaRepository(Context context){
        this.context = context;
    }

    /**
     * Only one instance is created even on concurrent first calls, and it keeps the application
     * context rather than the caller's.
     */
    public static CategoriaRepository getInstance(Context context){
        synchronized (CategoriaRepository.class) {
            if (instance == null) {
                instance = new CategoriaRepository(context.getApplicationContext());
            }
        }

        return instance;
    }

    @Override
    public Categoria bind(Cursor cursor) {
        Categoria categoria = new Categoria();
        categoria.setId(cursor.getString(cursor.getColumnIndex("CTE_CODIGO")));
        categoria.setName(cursor.getString(cursor.getColumnIndex("CTE_DESCRICAO")));

        return categoria;
    }

    public boolean remove(Categoria categoria) {

        return false;
    }

    /**
     * Joins categories to the catalog link table. SELECT * returns both tables' columns, but bind
     * reads only code and description by name. catalogo must be non-null.
     */
    public List<Categoria> getCategoriasByCatalogo(Catalogo catalogo){
        List<Categoria> list = new ArrayList<>();

        SQLiteDatabase database = getReadDb();
        String whereArgs[] = {catalogo.getId()};
        Cursor cursor = database.rawQuery(
                "SELECT *  FROM GUA_CATEGORIA       INNER JOIN       GUA_CATALOGO_CATEGORIA ON (CTE_CODIGO = CAC_CATEGORIA)  WHERE CAC_CATALOGO = ?",
                whereArgs);

        while(cursor.moveToNext()){
            Categoria categoria = bind(cursor);

            list.add(categoria);
        }

        cursor.close();
        return list;
    }

    @Override
    public Categoria getById(String id) {
        SQLiteDatabase database = getReadDb();
        String whereArgs[] = {id};
        Cursor cursor = database.query("GUA_CATEGORIA",
                CATEGORIA_COLUMNS, "CTE_CODIGO = ?", whereArgs, null, null, null);

        while (cursor.moveToNext()) {
            Categoria catalogo = bind(cursor);
            cursor.close();

            return catalogo;
        }

        cursor.close();
        return null;
    }

    @Override
    public List<Categoria> getAll() {
        SQLiteDatabase database = getReadDb();
        List<Categoria> list = new ArrayList<>();

        Cursor cursor = database.query("GUA_CATEGORIA",
                CATEGORIA_COLUMNS, null, null,null, null, null);

        while (cursor.moveToNext()) {
            Categoria catalogo = bind(cursor);
            list.add(catalogo);
        }

        cursor.close();
        return list;
    }

    /**
     * The transaction covers only the category row. On success it is committed and ended before
     * the subcategory links are written, so those inserts run outside it and their results do not
     * change the return value. On failure, endTransaction without setTransactionSuccessful rolls
     * the insert back and no links are written.
     */
    public boolean insertCategoria(Categoria categoria) {
        SQLiteDatabase database = getWriteDb();

        database.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("CTE_CODIGO", categoria.getId());
        values.put("CTE_DESCRICAO", categoria.getName());

        long id = database.insert("GUA_CATEGORIA",null, values);

        if (id != -1){
            database.setTransactionSuccessful();
            database.endTransaction();

            for (SubCategoria subCategoria : categoria.getSubCategorias()){
                CategoriaSubCategoriaRepository.getInstance(context).insertRelation(categoria, subCategoria);
            }
        } else database.endTransaction();

        // The database is closed only after the link loop, so it stays open while the relation
        // inserts run.
        database.close();

        return id != -1;
    }

    public boolean updateCategoria(Categoria catalogo) {
        return false;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    public boolean delete(Categoria categoria) {
        return remove(categoria);
    }

    @Override
    public boolean insert(Categoria categoria) {
        return insertCategoria(categoria);
    }

    @Override
    public boolean update(Categoria categoria) {
        return updateCategoria(categoria);
    }
}
