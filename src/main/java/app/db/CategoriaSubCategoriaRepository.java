/*
 * Manages the category-subcategory relation table through one shared instance from getInstance. It
 * lists a category's subcategories and inserts one relation row per category-subcategory pair.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.privario.model.Categoria;
import br.com.privario.model.SubCategoria;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;

public class CategoriaSubCategoriaRepository extends RelationRepository<Categoria, SubCategoria> {

    public static String[] RELATION_COLUMNS = new String[]{
            "CGR_CATEGORIA",
            "CGR_SUBCATEGORIA",
            "CGR_PRODUTO"
    };

    private static CategoriaSubCategoriaRepository instance;
    private Context context;

    private CategoriaSubCategoriaRepository(Context context){
        this.context = context;
    }

    public static CategoriaSubCategoriaRepository getInstance(Context context){
        synchronized (CategoriaSubCategoriaRepository.class) {
            if (instance == null) {
                instance = new CategoriaSubCategoriaRepository(context.getApplicationContext());
            }
        }

        return instance;
    }

    public void removeRelations(Categoria item) {

    }

    /**
     * DISTINCT returns a subcategory once even when several relation rows link it to the category.
     * Rows are bound by SubCategoriaRepository, which reads the subcategory columns selected
     * through g.*.
     */
    public List<SubCategoria> getSubCategorias(Categoria categoria) {
        SQLiteDatabase database = getReadDb();
        String whereArgs[] = {categoria.getId()};
        List<SubCategoria> list = new ArrayList<>();

        Cursor cursor = database.rawQuery(
                    "select DISTINCT g.* from GUA_SUBCATEGORIA g "+
                            "join GUA_CATEGORIA_SUBCATEGORIA i on (g.SBC_CODIGO = i.CGR_SUBCATEGORIA) "+
                            " where i.CGR_CATEGORIA = ? ",
                    whereArgs
               );

        while (cursor.moveToNext()) {
            list.add( SubCategoriaRepository.getInstance(context).bind(cursor) );
        }
        cursor.close();

        return list;
    }

    @Override
    public boolean insert(Categoria item1, SubCategoria item2) {
        return insertRelation(item1, item2);
    }

    /**
     * Stores the category id, the subcategory id and, in CGR_PRODUTO, the subcategory's
     * description. There is no transaction here, so a caller such as
     * CategoriaRepository.insertCategoria runs each link as its own insert. Returns false when
     * insert reports -1.
     */
    public boolean insertRelation(Categoria categoria, SubCategoria subCategoria){
        SQLiteDatabase database = getWriteDb();

        ContentValues values = new ContentValues();
        values.put("CGR_CATEGORIA", categoria.getId());
        values.put("CGR_SUBCATEGORIA", subCategoria.getId());
        values.put("CGR_PRODUTO", subCategoria.getDescription());

        long id = database.insert("GUA_CATEGORIA_SUBCATEGORIA",null, values);

        return id != -1;
    }

    @Override
    public void deleteAll(Categoria item) {
        removeRelations(item);
    }

    @Override
    public List<SubCategoria> getAllItens(Categoria item1) {
        return getSubCategorias(item1);
    }

    @Override
    protected Context getContext() {
        return context;
    }
}
