/*
 * Reads the segregations linked to a product from GUA_SEGREGACAO, each with code, description and
 * quantity multiple. getAllItens first decides whether the product can have segregations at all,
 * asking ProdutoRep only when the product's own flag is off, and then loads the matching rows
 * through bind.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;

public class SegregacaoRep extends RelationRepository<Produto, Segregacao> {

    public static final String TABLE = "GUA_SEGREGACAO";

    public static final String KEY_CODPRODUTO = "PRS_CODPRODUTO";
    public static final String KEY_CODSEGREGACAO = "PRS_CODSEGREGACAO";
    public static final String KEY_DESCRICAO = "PRS_DESCRICAO";
    public static final String KEY_QTDEMULTIPLO = "PRS_QTDEMULTIPLO";

    public static SegregacaoRep sInstance;
    public static final String[] COLUMNS = {KEY_CODPRODUTO, KEY_CODSEGREGACAO, KEY_DESCRICAO, KEY_QTDEMULTIPLO};

    private Context mContext;

    private SegregacaoRep(Context context) {
        mContext = context;
    }

    public static synchronized SegregacaoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SegregacaoRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean insert(Produto produto, Segregacao relationItem) {
        return false;
    }

    @Override
    public void deleteAll(Produto produto) {

    }

    @Override
    public List<Segregacao> getAllItens(Produto produto) {
        List<Segregacao> lst = new ArrayList<>();

        // Returns an empty list for a null product. By short-circuit order, the ProdutoRep lookup
        // runs only when isSegregacao() is false, and the query is skipped only when that lookup
        // also reports no segregation.
        if (produto == null || (!produto.isSegregacao() && !ProdutoRep.getInstance(sInstance.getContext()).produtoHasSegregacao(produto.getCodigo()))) {
            return lst;
        }

        // Rows are matched on the product code alone; each returned Segregacao takes the code,
        // description and multiple of one row.
        String where = KEY_CODPRODUTO + " = ?";
        String[] args = new String[]{produto.getCodigo()};

        Cursor c = null;
        try {
            c = getReadDb().query(TABLE, COLUMNS, where, args, null, null, null);
            while (c.moveToNext()) {
                lst.add(bind(c));
            }
        } finally {
            close(c);
        }

        return lst;
    }

    /**
     * The product code column is selected but not copied into the Segregacao; the owning product
     * is the one passed to getAllItens.
     */
    private Segregacao bind(Cursor c) {
        Segregacao segregacao = new Segregacao();

        segregacao.setCodigo(getString(c, KEY_CODSEGREGACAO));
        segregacao.setDescricao(getString(c, KEY_DESCRICAO));
        segregacao.setQtdMultiplo(getDouble(c, KEY_QTDEMULTIPLO, 0.0));

        return segregacao;
    }
}
