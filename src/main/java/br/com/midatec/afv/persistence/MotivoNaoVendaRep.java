/*
 * Read-only lookup of no-sale reasons in GUA_MOTIVOSNV, held as one instance built on the
 * application context. Queries filter by code or by numeric type and pass the value as a bound
 * string argument. Each row goes through bind into a MotivoNaoVenda with a string code, a string
 * description and an int type. insert, update and delete return false without any database access.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.MotivoNaoVenda;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class MotivoNaoVendaRep extends Repository<MotivoNaoVenda> {

	public static final String	TABLE					= "GUA_MOTIVOSNV";

	public static final String	KEY_CODIGO				= "MNV_CODIGO";
	public static final String	KEY_DESCRICAO			= "MNV_DESCRICAO";
	public static final String	KEY_TIPO			    = "MNV_TIPO";

	private static MotivoNaoVendaRep sInstance;
	private Context				mContext;

	public static final String[]	COLUMNS				= { KEY_CODIGO, KEY_DESCRICAO, KEY_TIPO };

	private MotivoNaoVendaRep(Context ctx) {
		mContext = ctx;
	}

	public static synchronized MotivoNaoVendaRep getInstance(Context ctx) {

		if (sInstance == null) {
			sInstance = new MotivoNaoVendaRep(ctx.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public boolean delete(MotivoNaoVenda e) {
		return false;
	}

	@Override
	public List<MotivoNaoVenda> getAll() {
		List<MotivoNaoVenda> list = new ArrayList<MotivoNaoVenda>();
		Cursor cursor = null;
		try {
			// There is no sort order, so rows come back in whatever order SQLite reads them.
			cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
			while (cursor.moveToNext()) {
				list.add(bind(cursor));
			}
		}
		finally {
			close(cursor);
		}
        return list;
    }

    /**
     * The int type is sent as its decimal text and compared with MNV_TIPO, so 2 is sent as "2".
     */
    public List<MotivoNaoVenda> getAllPorTipo(int tipo) {
        List<MotivoNaoVenda> list = new ArrayList<MotivoNaoVenda>();
        String where = KEY_TIPO + " = ?";
        String [] args = {String.valueOf(tipo)};
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, where, args, null, null, null);
            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }
        }
        finally {
            close(cursor);
        }
        return list;
    }


	@Override
	protected Context getContext() {
		return mContext;
	}

    /**
     * Returns the first row of that type, or null if there is none. With no ORDER BY, which of
     * several rows of the same type comes first is up to SQLite.
     */
    public MotivoNaoVenda getPorTipo(int tipoMotivoNaoVenda) {
	    Cursor c = null;
        String where = KEY_TIPO + " = ?";
        String [] args = {String.valueOf(tipoMotivoNaoVenda)};
        try {
            c = getReadDb().query(TABLE, COLUMNS, where, args, null, null, null);
            // The finally block still closes the cursor after either return.
            if(c.moveToNext()) {
                return bind(c);
            } else {
                return null;
            }
        }
        finally {
            close(c);
        }
    }


	@Override
	public boolean insert(MotivoNaoVenda e) {
		return false;
	}

	@Override
	public boolean update(MotivoNaoVenda e) {
		return false;
	}

	@Override
	protected MotivoNaoVenda bind(Cursor cursor) {
		MotivoNaoVenda motivoNaoVenda = new MotivoNaoVenda();

		motivoNaoVenda.setCodigo(getString(cursor, KEY_CODIGO));
		motivoNaoVenda.setDescricao(getString(cursor, KEY_DESCRICAO));
		motivoNaoVenda.setTipo(getInt(cursor, KEY_TIPO));
		return motivoNaoVenda;
	}

	@Override
	public MotivoNaoVenda getById(String id) {
		Cursor c = null;
		try {
			// String.valueOf turns a null id into the text "null", not a null argument.
			String[] args = { String.valueOf(id) };
			String where = KEY_CODIGO + " = ?";
			c = getReadDb().query(TABLE, COLUMNS, where, args, null, null, null);
			if (c.moveToNext()) {
				return bind(c);
			}
		}
		finally {
			close(c);
		}
		return null;
	}

}
