/*
 * Looks up per-product freight values from the GUA_PRODUTOFRETE table through one lazily created
 * shared instance that reads through the inherited read database. The overload taking Produto and
 * Cliente checks the client's municipality chain and then passes plain codes to the code-based
 * overload. That overload searches for a client-specific row, falls back to a municipality row,
 * and returns the percentage and cubic-metre value columns for freight type C, F or S. When no
 * value is found, or reading fails, both numeric fields are -1. hasFretePorProduto tells whether
 * any row names a given client, and the generic repository overrides return null or false without
 * touching the database.
 */
package br.com.midatec.afv.pedido.rep;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.db.Repository;

import java.util.List;

/**
 * Representante do banco PRODUTOFRETE
 */
public class ProdutoFreteRep extends Repository<Double> {
    public static final String KEY_TIPOBUSCA = "TIPOBUSCA";
    public static final String KEY_MUNICIPIO = "MUNICIPIO";
    public static final String KEY_PRODUTO = "PRODUTO";
    public static final String KEY_CLIENTE = "CLIENTE";
    public static final String KEY_PERCFRETECIF = "PERCFRETECIF";
    public static final String KEY_PERCFRETEFOB = "PERCFRETEFOB";
    public static final String KEY_PERCFRETECIFFOB = "PERCFRETECIFFOB";
    public static final String KEY_VRMETROCUBICOFRETECIF = "VRMETROCUBICOFRETECIF";
    public static final String KEY_VRMETROCUBICOFRETEFOB = "VRMETROCUBICOFRETEFOB";
    public static final String KEY_VRMETROCUBICOFRETECIFFOB = "VRMETROCUBICOFRETECIFFOB";
    public static final String KEY_TIPOBASEFRETE = "TIPOBASEFRETE";

    public static final String TABLE = "GUA_PRODUTOFRETE";
    public static final String[] COLUMNS = new String[]{KEY_TIPOBUSCA, KEY_MUNICIPIO, KEY_PRODUTO, KEY_CLIENTE,
            KEY_PERCFRETECIF, KEY_PERCFRETEFOB, KEY_PERCFRETECIFFOB, KEY_VRMETROCUBICOFRETECIF,
            KEY_VRMETROCUBICOFRETEFOB, KEY_VRMETROCUBICOFRETECIFFOB, KEY_TIPOBASEFRETE };

    /**
     * TIPOBUSCA values that tell client-keyed rows apart from municipality-keyed rows.
     */
    private static String BUSCA_CLIENTE = "1";
    private static String BUSCA_MUNICIPIO = "2";

    private static ProdutoFreteRep sInstance;

    private ProdutoFreteRep() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ProdutoFreteRep getInstance() {
        if (sInstance == null) {
            sInstance = new ProdutoFreteRep();
        }

        return sInstance;
    }

    @Override
    protected Context getContext() {
        // The base Repository gets its database through this application context, not through
        // mContext.
        return GuaApp.getInstance();
    }

    /**
     * Package-private so that ProdutoFreteRep_MembersInjector.injectMContext can assign it.
     */
    Context mContext;

    public Frete getProdutoFrete(Produto produto, Cliente cliente, Frete tipoFrete) {
        // A missing estado also triggers this result, even though only the municipality code is
        // used later; the type here is " " rather than the requested type's value.
        if (produto == null || cliente == null || cliente.getMunicipio() == null || cliente.getMunicipio().getEstado() == null || tipoFrete == null)
            return new Frete(" ", -1d, -1d, "", "", 0);

        return getProdutoFrete(produto.getCodigo(), cliente.getMunicipio().getCodigo(), cliente.getCodigoCliente(), tipoFrete);
    }

    public Frete getProdutoFrete(String codProduto, String codMunic, String codCliente, Frete tipoFrete) {
        Cursor cursor = null;
        String[] selArgs = new String[]{BUSCA_CLIENTE, codProduto, codCliente};
        try {
            cursor = getReadDb().query(TABLE, COLUMNS,  KEY_TIPOBUSCA + " = ? and " + KEY_PRODUTO + " = ? and " + KEY_CLIENTE + " = ? ", selArgs, null, null, null);
            // Only when no row has TIPOBUSCA "1" for this product and client is a second
            // lookup made with TIPOBUSCA "2" and the municipality code; the first cursor is closed
            // before being replaced.
            if (cursor.getCount() == 0) {
                selArgs = new String[]{BUSCA_MUNICIPIO, codProduto, codMunic};
                cursor.close();
                cursor = getReadDb().query(TABLE, COLUMNS,  KEY_TIPOBUSCA + " = ? and " + KEY_PRODUTO + " = ? and " + KEY_MUNICIPIO + " = ? ", selArgs, null, null, null);
                if (cursor.getCount() == 0) {
                    // Returning inside the try still runs the finally block, so this second cursor
                    // is closed too.
                    return new Frete(tipoFrete.getTipoFrete().getValue(), -1d, -1d, "", "", 0);
                }
            }

            // When several rows match, only the first one the query returns is used.
            cursor.moveToFirst();

            // The type picks the column pair; for example, F reads PERCFRETEFOB and
            // VRMETROCUBICOFRETEFOB, and S reads the CIFFOB pair.
            switch (tipoFrete.getTipoFrete()) {
                case C:
                    return new Frete(tipoFrete.getTipoFrete().getValue(),
                            cursor.getDouble(cursor.getColumnIndex(ProdutoFreteRep.KEY_PERCFRETECIF)),
                            cursor.getDouble(cursor.getColumnIndex(ProdutoFreteRep.KEY_VRMETROCUBICOFRETECIF)),
                            "",
                            "", 0);
                case F:
                    return new Frete(tipoFrete.getTipoFrete().getValue(),
                            cursor.getDouble(cursor.getColumnIndex(ProdutoFreteRep.KEY_PERCFRETEFOB)),
                            cursor.getDouble(cursor.getColumnIndex(ProdutoFreteRep.KEY_VRMETROCUBICOFRETEFOB)),
                            "",
                            "", 0);
                case S:
                    return new Frete(tipoFrete.getTipoFrete().getValue(),
                            cursor.getDouble(cursor.getColumnIndex(ProdutoFreteRep.KEY_PERCFRETECIFFOB)),
                            cursor.getDouble(cursor.getColumnIndex(ProdutoFreteRep.KEY_VRMETROCUBICOFRETECIFFOB)),
                            "",
                            "", 0);
                default:
                    return new Frete(tipoFrete.getTipoFrete().getValue(), -1d, -1d, "", "", 0);


            }
        } catch (Exception er) {
            // Any exception during the query or the column reads ends here with the -1 markers
            // instead of propagating.
            return new Frete(tipoFrete.getTipoFrete().getValue(), -1d, -1d, "", "", 0);
        } finally {
            // Runs on every return path, including the early returns inside the try.
            close(cursor);
        }
    }

    /**
     * Matches on CLIENTE alone, whatever the TIPOBUSCA is; a query exception leaves the result
     * false.
     */
    public boolean hasFretePorProduto(String codCliente) {
        boolean valor = false;
        Cursor cursor = null;

        try {
            String[] selArgs = new String[]{codCliente};
            cursor = getReadDb().query(TABLE, COLUMNS, KEY_CLIENTE + "= ? ", selArgs, null, null, null);

            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception er) {

        } finally {
            close(cursor);
        }

        return valor;
    }

    /**
     * The generic entity operations are not backed by this table: reads return null and changes
     * return false.
     */
    @Override
    protected Double bind(Cursor cursor) {
        return null;
    }

    @Override
    public Double getById(String id) {
        return null;
    }

    @Override
    public List<Double> getAll() {
        return null;
    }

    @Override
    public boolean delete(Double value) {
        return false;
    }

    @Override
    public boolean insert(Double value) {
        return false;
    }

    @Override
    public boolean update(Double value) {
        return false;
    }
}
