/*
 * Reads the surcharge and discount bands of a commission from GUA_COMISSAOAD. Each band holds a
 * value range, a start and end percentage and a block flag. getAllItens queries the rows whose
 * commission code matches, and bind maps each row. One instance per process keeps the application
 * context, which getContext returns to the base repository.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.ComissaoAcrescimoDesconto;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;

public class ComissaoAcrescimoDescontoRep extends RelationRepository<Comissao, ComissaoAcrescimoDesconto> {

    public static final String TABLE = "GUA_COMISSAOAD";

    public static final String KEY_CODIGOCOMISSAO = "CAD_CODIGOCOMISSAO";
    public static final String KEY_TIPO = "CAD_TIPO";
    public static final String KEY_CODIGO = "CAD_CODIGO";
    public static final String KEY_FAIXAINICIAL = "CAD_FAIXAINICIAL";
    public static final String KEY_FAIXAFINAL = "CAD_FAIXAFINAL";
    public static final String KEY_COMISSAOINICIAL = "CAD_COMISSAOINICIAL";
    public static final String KEY_COMISSAOFINAL = "CAD_COMISSAOFINAL";
    public static final String KEY_BLOQUEAR = "CAD_BLOQUEAR";

    public static final String[] COLUMNS = new String[]{
            KEY_CODIGOCOMISSAO,
            KEY_TIPO,
            KEY_CODIGO,
            KEY_FAIXAINICIAL,
            KEY_FAIXAFINAL,
            KEY_COMISSAOINICIAL,
            KEY_COMISSAOFINAL,
            KEY_BLOQUEAR
    };

    private static ComissaoAcrescimoDescontoRep sInstance;

    private Context mContext;

    private ComissaoAcrescimoDescontoRep(Context context) {
        mContext = context;
    }

    /**
     * Only the application context is kept, so the first caller's Activity is not retained; later
     * calls ignore their argument.
     */
    public static synchronized ComissaoAcrescimoDescontoRep getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ComissaoAcrescimoDescontoRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * The commission code column is read by the query but not copied into the object. "N" is
     * passed as the default for the block flag.
     */
    private ComissaoAcrescimoDesconto bind(Cursor c) {
        ComissaoAcrescimoDesconto cad = new ComissaoAcrescimoDesconto();

        cad.setCodigo(getString(c, KEY_CODIGO));
        cad.setTipo(getString(c, KEY_TIPO));
        cad.setFaixaInicial(getDouble(c, KEY_FAIXAINICIAL));
        cad.setFaixaFinal(getDouble(c, KEY_FAIXAFINAL));
        cad.setPercentualInicial(getDouble(c, KEY_COMISSAOINICIAL));
        cad.setPercentualFinal(getDouble(c, KEY_COMISSAOFINAL));
        cad.setBloquear(getString(c, KEY_BLOQUEAR, "N"));

        return cad;
    }

    @Override
    public boolean insert(Comissao relation, ComissaoAcrescimoDesconto items) {
        return false;
    }

    @Override
    public void deleteAll(Comissao relation) {

    }

    /**
     * A null commission returns an empty list without querying. Otherwise the list holds every
     * band row whose CAD_CODIGOCOMISSAO equals the commission's code, in table order.
     */
    @Override
    public List<ComissaoAcrescimoDesconto> getAllItens(Comissao comissao) {

        List<ComissaoAcrescimoDesconto> items = new ArrayList<>();

        if (null == comissao) {
            return items;
        }

        String where = KEY_CODIGOCOMISSAO + " = ? ";

        String[] whereArgs = new String[]{
                comissao.getCodigo()
        };

        Cursor c = null;

        try {
            c = getReadDb().query(TABLE, COLUMNS, where, whereArgs, null, null, null);

            while (c.moveToNext()) {
                items.add(bind(c));
            }

        } finally {
            close(c);
        }

        return items;

    }
}
