/*
 * Reads and writes the catalog-to-product relation table, turning each joined product row into an
 * ItemProductCatalog whose quantity comes from CPR_PRIORIDADE. Callers get one shared instance per
 * process through getInstance. Each query method opens the readable database, binds positional
 * arguments in the same order as the ? placeholders, and closes the cursor in a finally block. The
 * search methods assemble their SQL with buildQuery, which always ends with a LIKE filter over
 * description and code, so callers pass that value as their last argument.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.privario.model.Catalogo;
import br.com.privario.model.Categoria;
import br.com.privario.model.ItemProductCatalog;
import br.com.privario.model.SubCategoria;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;

public class CatalogoProdutoRepository extends RelationRepository<Catalogo, ItemProductCatalog> {

    /**
     * Relation table columns: catalog id, product code, and the priority value that is also used
     * as the item quantity.
     */
    public static final String[] CATALOGO_PRODUTO_COLUMNS = new String[]{
            "CPR_CATALOGO",
            "CPR_PRODUTO",
            "CPR_PRIORIDADE",
    };

    private static CatalogoProdutoRepository instance;
    private Context context;

    private CatalogoProdutoRepository(Context context){
        this.context = context;
    }

    /**
     * The class-level lock means concurrent first calls still create only one instance. The
     * instance keeps the application context, so the shared object does not hold on to the
     * caller's context.
     */
    public static CatalogoProdutoRepository getInstance(Context context){
        synchronized (CatalogoProdutoRepository.class) {
            if (instance == null) {
                instance = new CatalogoProdutoRepository(context.getApplicationContext());
            }
        }

        return instance;
    }

    /**
     * Drops the last count characters. An empty string is returned unchanged, and a non-empty
     * string shorter than count would make substring throw.
     */
    private String trimEnd(String s, int count) {
        return !s.isEmpty() ? s.substring(0, s.length() - count) : s;
    }

    /**
     * Builds the SQL as from, then params, then any extra conditions, then a trailing search
     * clause. Each condition from buildCondition is wrapped as "(x) AND ", and the final trim of 5
     * characters removes the last " AND ", e.g. "(a) AND " becomes "(a)".
     */
    private StringBuilder buildQuery(String from, String params, List splits) {
        StringBuilder sql = new StringBuilder();
        sql.append(from);

        // every extra condition is empty, so only the search term filters the rows
        String query = "";

        String build = trimEnd("", 4);
        query = buildCondition(build, query);

        String build1 = trimEnd("", 4);
        query = buildCondition(build1, query);

        String build2 = trimEnd("", 4);
        query = buildCondition(build2, query);

        String build3 = trimEnd("", 4);
        query = buildCondition(build3, query);

        String build4 = trimEnd("", 4);
        query = buildCondition(build4, query);

        String build5 = trimEnd("", 4);
        query = buildCondition(build5, query);

        String build6 = trimEnd("", 4);
        query = buildCondition(build6, query);

        query = trimEnd(query, 5);

        sql.append(params);
        if(!query.isEmpty()) {
            sql.append(" AND ");
            sql.append(query);
        }

        // Always ends with a LIKE placeholder matched against the lower-cased "description | code"
        // text. The caller's argument array therefore needs one more value after those used by
        // from and params.
        return sql.append(" AND ").append(" lower(PRO_DESCRICAO|| ' | ' || PRO_CODIGO) like ? ");
    }

    /**
     * Appends a non-empty condition in parentheses followed by " AND "; an empty condition leaves
     * p unchanged.
     */
    private String buildCondition(String s, String p) {
        if(!s.isEmpty())
            p += "(" + s + ") AND ";

        return p;
    }

    /**
     * ProdutoRep's bindProduto reads the product columns from the same cursor row, so each query
     * must select the product columns it reads. CPR_PRIORIDADE is also required, and its value is
     * stored here as the quantity.
     */
    private ItemProductCatalog bindItem(Cursor cursor) {
        ItemProductCatalog item = new ItemProductCatalog();
        item.setProduto(ProdutoRep.getInstance(context).bindProduto(cursor));
        item.setQuantity(cursor.getInt(cursor.getColumnIndex("CPR_PRIORIDADE")));

        return item;
    }

    public void deleteByCatalogo(Catalogo catalogo) {

    }

    /**
     * A null catalog yields an empty list without touching the database. The tag table is
     * left-joined, so products without tags still appear, and each joined row becomes one item.
     */
    public List<ItemProductCatalog> getProdutosByCatalogo(Catalogo catalogo) {
        List<ItemProductCatalog> lista = new ArrayList<>();
        if(catalogo == null){
            return lista;
        }

        String whereArgs[] = {catalogo.getId()};
        SQLiteDatabase database = getReadDb();
        Cursor cursor = database.rawQuery(
                " select p.*,i.*,PTG_TAG  from gua_produtos p "+
                        "LEFT JOIN gua_produtotag ON ( PRO_CODIGO = PTG_PRODUTO ) "+
                        "  join gua_catalogo_produto i on(p.PRO_CODIGO = i.CPR_PRODUTO) "+
                        " where i.CPR_CATALOGO = ?", whereArgs);

        try {
            while (cursor.moveToNext()){
                ItemProductCatalog product = bindItem(cursor);
                lista.add(product);
            }
        } finally {
            // Closed in finally so the cursor is released even if binding throws.
            close(cursor);
        }

        return lista;
    }

    @Override
    public void deleteAll(Catalogo item) {
        deleteByCatalogo(item);
    }

    @Override
    public boolean insert(Catalogo item1, ItemProductCatalog item2) {
        return insertProduto(item1, item2);
    }

    @Override
    public List<ItemProductCatalog> getAllItens(Catalogo item1) {
        return getProdutosByCatalogo(item1);
    }

    @Override
    protected Context getContext() {
        return context;
    }

    /**
     * The filters sit in the join conditions. The arguments are catalog id and then category id,
     * matching the two placeholders in order, and categoria must be non-null whenever catalogo is.
     */
    public List<ItemProductCatalog> getProdutosByCategoria(Catalogo catalogo, Categoria categoria) {

        List<ItemProductCatalog> list = new ArrayList<>();
        if (catalogo == null) return list;

        SQLiteDatabase database = getReadDb();
        String[] whereArgs = {catalogo.getId(), categoria.getId()};
                Cursor cursor = database.rawQuery(
                        "SELECT p.*, CPR_PRIORIDADE, PTG_TAG "+
                                " FROM gua_produtos p "+
                                " LEFT JOIN gua_produtotag ON ( PRO_CODIGO = PTG_PRODUTO ) "+
                                "        INNER JOIN       gua_catalogo_produto ON (cpr_catalogo = ? AND "+
                                "                                cpr_produto = pro_codigo) "+
                                "       INNER JOIN       gua_categoria_subcategoria ON (cgr_categoria = ? AND "+
                                "                               cgr_produto = pro_codigo)",
                       whereArgs
                );

                try {
                    while (cursor.moveToNext()) {
                        ItemProductCatalog productCatalog = bindItem(cursor);
                        list.add(productCatalog);
                    }
                } finally {
                    close(cursor);
                }

        return list;

    }

    public List<ItemProductCatalog> getProdutosByCategoriaFiltered(Catalogo catalogo, Categoria categoria, SubCategoria subcategoria, String search) {

        List<ItemProductCatalog> list = new ArrayList<>();
        if (catalogo == null) return list;

        SQLiteDatabase database = getReadDb();

        // Without a subcategory an empty string is bound, so only relation rows whose subcategory
        // column equals "" match.
        String categoriaId = subcategoria != null ? subcategoria.getId() : "";

                String[] whereArgs = {catalogo.getId(), categoria.getId(), categoriaId};
                String query = "SELECT p.*, CPR_PRIORIDADE, PTG_TAG " +
                        " FROM gua_categoria_subcategoria  " +
                        "     INNER JOIN       GUA_PRODUTOS p ON (pro_codigo = cpr_produto)" +
                        " LEFT JOIN gua_produtotag ON ( PRO_CODIGO = PTG_PRODUTO ) " +
                        "        INNER JOIN       GUA_CATALOGO_PRODUTO ON (CGR_PRODUTO = PRO_CODIGO) " +
                        " WHERE cpr_catalogo = ? AND "+
                         "       cgr_categoria = ? AND "+
                         "       cgr_subcategoria = ?";

                // A search term adds a fourth placeholder, so the argument array is rebuilt with
                // the trimmed term inside wildcards. Example: " rice " binds "%rice%", while "   "
                // trims to "%%" and matches any description.
                if (search != null && !search.isEmpty()){
                    query = query + " and PRO_DESCRICAO like ?  ";
                    whereArgs = new String[]{catalogo.getId(), categoria.getId(), categoriaId, "%" + search.trim() + "%"};
                }

                Cursor cursor = database.rawQuery(
                        query,
                        whereArgs
                );

                try {
                    while (cursor.moveToNext()) {
                        ItemProductCatalog productCatalog = bindItem(cursor);
                        list.add(productCatalog);
                    }
                } finally {
                    close(cursor);
                }

        return list;

    }

    /**
     * The placeholders run in this order: catalog id in the join, category and subcategory in
     * params, then the search term added by buildQuery, and whereArgs follows the same order.
     * filter is wrapped in wildcards without trimming. catalogo, categoria and subCategoria must
     * all be non-null.
     */
    public List<ItemProductCatalog> searchProdutos(Catalogo catalogo, Categoria categoria, SubCategoria subCategoria, List splits, String filter) {
        List<ItemProductCatalog> list = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            StringBuilder query = buildQuery("SELECT p.*, CPR_PRIORIDADE, PTG_TAG " +
                    " FROM gua_categoria_subcategoria  " +
                    "     INNER JOIN       GUA_PRODUTOS p ON (pro_codigo = cgr_produto) " +
                    " LEFT JOIN gua_produtotag ON ( PRO_CODIGO = PTG_PRODUTO ) " +
                    "        INNER JOIN       GUA_CATALOGO_PRODUTO ON (cpr_catalogo = ? AND "+
                    "                                cpr_produto = pro_codigo)",
                        " WHERE cgr_categoria = ? AND "+
                        " cgr_subcategoria = ? ", splits);


            String[] whereArgs = {catalogo.getId(), categoria.getId(), subCategoria.getId(), "%" + filter + "%"};

            database = getReadDb();
            cursor = database.rawQuery(query.toString(), whereArgs);

            while (cursor.moveToNext()) {
                ItemProductCatalog productCatalog = bindItem(cursor);
                list.add(productCatalog);
            }
        }finally {
            close(cursor);
        }

        return list;
    }

    /**
     * Works like searchProdutos without the subcategory filter, so three arguments are bound. It
     * selects the columns listed in ProdutoRep.COLUMNS_PRECO through getSelection instead of all
     * product columns.
     */
    public List<ItemProductCatalog> searchProdutosByCategoria(Catalogo catalogo, Categoria categoria, List splits, String search) {
        List<ItemProductCatalog> list = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            StringBuilder query = buildQuery("SELECT " + getSelection(ProdutoRep.COLUMNS_PRECO)
                            + ", CPR_PRIORIDADE " + ", PTG_TAG " +
                            " FROM gua_categoria_subcategoria  " +
                            "     INNER JOIN       GUA_PRODUTOS ON (pro_codigo = cgr_produto) " +
                            " LEFT JOIN gua_produtotag ON ( PRO_CODIGO = PTG_PRODUTO ) " +
                            "        INNER JOIN       GUA_CATALOGO_PRODUTO ON (cpr_catalogo = ? AND " +
                            "                                cpr_produto = pro_codigo)",
                    " WHERE cgr_categoria = ? ", splits);


            String[] whereArgs = {catalogo.getId(), categoria.getId(), "%" + search + "%"};

            database = getReadDb();
            cursor = database.rawQuery(query.toString(), whereArgs);

            while (cursor.moveToNext()) {
                ItemProductCatalog productCatalog = bindItem(cursor);
                list.add(productCatalog);
            }
        }finally {
            close(cursor);
        }

        return list;
    }


    /**
     * Writes one relation row with the item's quantity in CPR_PRIORIDADE, mirroring bindItem.
     * SQLiteDatabase.insert returns -1 on failure, which maps to false.
     */
    public boolean insertProduto(Catalogo item1, ItemProductCatalog item2) {
        SQLiteDatabase database = getWriteDb();

        ContentValues values = new ContentValues();
        values.put("CPR_CATALOGO", item1.getId());
        values.put("CPR_PRODUTO", item2.getProduto().getCodigo());
        values.put("CPR_PRIORIDADE", item2.getQuantity());

        long id = database.insert("GUA_CATALOGO_PRODUTO",null, values);

        return id != -1;
    }
}
