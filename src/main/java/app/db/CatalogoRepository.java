/*
 * Loads and stores rows of GUA_CATALOGO as Catalogo objects through one shared instance. Reads
 * query the four CATALOGO_COLUMNS and map each row with bind, and inserts go through
 * insertCatalogo.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.privario.model.Catalogo;
import br.com.midatec.db.Repository;

import java.util.ArrayList;

public class CatalogoRepository extends Repository<Catalogo> {

    public static final String[] CATALOGO_COLUMNS = new String[]{
            "CTA_CODIGO",
            "CTA_DESCRICAO",
            "CTA_DESCRICAOLONGA",
            "CTA_IMAGEM"
    };

    private static CatalogoRepository instance;
    private Context context;

    private CatalogoRepository(Context context){
        this.context = context;
    }

    /**
     * The class-level lock means concurrent first calls create only one instance, and only the
     * application context is kept.
     */
    public static CatalogoRepository getInstance(Context context){
        synchronized (CatalogoRepository.class) {
            if (instance == null) {
                instance = new CatalogoRepository(context.getApplicationContext());
            }
        }

        return instance;
    }

    @Override
    public Catalogo bind(Cursor cursor) {
        Catalogo catalogo = new Catalogo();
        catalogo.setId(cursor.getString(cursor.getColumnIndex("CTA_CODIGO")));
        catalogo.setDescription(cursor.getString(cursor.getColumnIndex("CTA_DESCRICAO")));
        catalogo.setLongDescription(cursor.getString(cursor.getColumnIndex("CTA_DESCRICAOLONGA")));
        catalogo.setImage(cursor.getString(cursor.getColumnIndex("CTA_IMAGEM")));

        return catalogo;
    }

    public boolean remove(Catalogo catalogo) {
        return false;
    }

    @Override
    public ArrayList getAll() {
        SQLiteDatabase database = getReadDb();
        ArrayList<Catalogo> list = new ArrayList<>();

        Cursor cursor = database.query("GUA_CATALOGO",
                CATALOGO_COLUMNS, null, null,null, null, null);

        while (cursor.moveToNext()) {
            Catalogo catalogo = bind(cursor);
            list.add(catalogo);
        }
        cursor.close();

        return list;
    }

    @Override
    public Catalogo getById(String id) {
        SQLiteDatabase database = getReadDb();
        String whereArgs[] = {id};
        Cursor cursor = database.query("GUA_CATALOGO",
                CATALOGO_COLUMNS, "CTA_CODIGO = ?", whereArgs, null, null, null);

        while (cursor.moveToNext()) {
            Catalogo catalogo = bind(cursor);
            cursor.close();

            return catalogo;
        }

        cursor.close();
        return null;
    }

    /**
     * Inserts one row and then closes the write database. Returns false when insert reports -1,
     * which SQLiteDatabase does on any insert error.
     */
    public boolean insertCatalogo(Catalogo catalogo) {
        SQLiteDatabase database = getWriteDb();
        ContentValues values = new ContentValues();
        values.put("CTA_CODIGO", catalogo.getId());
        values.put("CTA_DESCRICAO", catalogo.getDescription());
        values.put("CTA_DESCRICAOLONGA", catalogo.getLongDescription());
        values.put("CTA_IMAGEM", catalogo.getImage());

        long id = database.insert("GUA_CATALOGO",null, values);
        database.close();

        return id != -1;
    }

    public boolean updateCatalogo(Catalogo catalogo) {
        return false;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    public boolean delete(Catalogo catalogo) {
        return remove(catalogo);
    }

    @Override
    public boolean insert(Catalogo catalogo) {
        return insertCatalogo(catalogo);
    }

    @Override
    public boolean update(Catalogo catalogo) {
        return updateCatalogo(catalogo);
    }
}
