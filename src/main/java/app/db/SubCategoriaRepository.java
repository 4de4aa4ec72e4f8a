package app.db;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.db.RepositoryHelper;
import br.com.privario.model.SubCategoria;

/**
 * Binds rows of GUA_SUBCATEGORIA (code and description; the description is the title shown).
 */
public class SubCategoriaRepository extends RepositoryHelper {

    private static SubCategoriaRepository instance;
    private Context context;

    private SubCategoriaRepository(Context context) {
        this.context = context;
    }

    public static SubCategoriaRepository getInstance(Context context) {
        synchronized (SubCategoriaRepository.class) {
            if (instance == null) {
                instance = new SubCategoriaRepository(context.getApplicationContext());
            }
        }

        return instance;
    }

    public SubCategoria bind(Cursor cursor) {
        SubCategoria subCategoria = new SubCategoria();
        subCategoria.setId(getString(cursor, "SBC_CODIGO"));
        subCategoria.setTitle(getString(cursor, "SBC_DESCRICAO", ""));
        subCategoria.setDescription(getString(cursor, "SBC_DESCRICAO", ""));

        return subCategoria;
    }

    @Override
    protected Context getContext() {
        return context;
    }
}
