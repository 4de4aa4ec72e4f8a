/*
 * Works out which packaging units of a product can be sold. It parses the units listed on the
 * Produto with Embalagem.from and keeps those whose code appears among the distinct sale units of
 * GUA_PRECOS rows joined to a GUA_CABTABPRECO header for the same product and company.
 * getAllItens, getAllVenda(Produto) and getListaEmbalagensVenda all end in the private getAllVenda
 * that runs the query and the intersection. getListaEmbalagensVenda first loads the product
 * through ProdutoRep. insert and deleteAll change nothing.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;

public class EmbalagemRep extends RelationRepository<Produto, Embalagem> {
    private Context mContext;
    private static EmbalagemRep sInstance;

    private EmbalagemRep(Context context) {
        mContext = context;
    }

    public static synchronized EmbalagemRep getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new EmbalagemRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean insert(Produto pai, Embalagem embalagem) {
        return false;
    }

    @Override
    public List<Embalagem> getAllItens(Produto pai) {
        // A null parent gives an empty list rather than null, the same as getAllVenda(Produto).
        if (pai == null) {
            return new ArrayList<>();
        }

        return getAllVenda(pai.getCodigoEmpresa(), pai.getCodigo(), getListaEmbalagens(pai.getEmbalagens()));
    }

    @Override
    public void deleteAll(Produto pai) {

    }

    public List<Embalagem> getAllVenda(Produto produto) {
        if(produto == null) {
            return new ArrayList<>();
        }

        return getAllVenda(produto.getCodigoEmpresa(), produto.getCodigo(), getListaEmbalagens(produto.getEmbalagens()));
    }

    public List<Embalagem> getListaEmbalagensVenda(String codigoEmpresa,String codigoProduto) {
        // getPorCodigo takes the product code first and the company second, the reverse of this
        // method's parameters; if it returns null, getAllVenda(Produto) gives an empty list.
        Produto produto = ProdutoRep.getInstance(mContext).getPorCodigo(codigoProduto,codigoEmpresa);

        return getAllVenda(produto);
    }

    private List<Embalagem> getListaEmbalagens(String embalagensStr) {
        return Embalagem.from(embalagensStr);
    }

    private List<Embalagem> getAllVenda(String codigoEmpresa, String codigoProduto, List<Embalagem> itens) {
        // DISTINCT lists each sale unit once, however many price tables carry it. The inner join
        // keeps only prices whose table header exists with the same code and company.
        final String query = "SELECT DISTINCT P.PRP_UNIVENDA "
                +" FROM GUA_PRECOS P INNER JOIN GUA_CABTABPRECO T ON (T.PRC_CODIGO        = P.PRP_TABELAPRECO AND "
                +"                                                      T.PRC_CODIGOEMPRESA = P.PRP_CODIGOEMPRESA ) "
                +" WHERE P.PRP_CODIGO = ? AND PRP_CODIGOEMPRESA = ? ";

        String[] parametro = {codigoProduto, codigoEmpresa};

        List<String> embalagensVenda = new ArrayList<>();
        List<Embalagem> embalagens = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(query, parametro);
            while (cursor.moveToNext()) {
                embalagensVenda.add(cursor.getString(0));
            }

            // intersecção de lista de objeto e lista de String
            for(Embalagem e: itens){
                // Keeps the product's own Embalagem objects in their original order and drops any
                // unit without a price. For example, units [UN, CX] with prices only for CX yield
                // [CX]. Because the query returns each code once, an Embalagem is added at most
                // once per occurrence in itens.
                for(String s: embalagensVenda) {
                    if(e.getCodigo().equals(s)) {
                        embalagens.add(e);
                    }
                }
            }
        } finally {
            close(cursor);
        }
        return embalagens;
    }
}
