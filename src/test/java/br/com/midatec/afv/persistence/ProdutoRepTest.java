/*
 * Seeds an in-memory product catalogue through raw SQL, then checks each ProdutoRep search against
 * it under Robolectric. The data is one company, a sale order type, three products priced in table
 * T1, a tag, a past sale and a stock entry. Each query is compared by the codes it returns, in
 * order.
 */
package br.com.midatec.afv.persistence;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProdutoRepTest {

    @Test
    public void searchesReturnTheSampleProductsWithTheirPrices() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The returned database is the one every insert below writes to, and the repositories read
        // it back through their getInstance(context) singletons.
        SQLiteDatabase db = BancoTeste.novo(context, ProdutoRep.class, EmpresaRep.class, TipoPedidoRep.class, EstoqueRep.class);
        db.execSQL("INSERT INTO GUA_EMPRESAFAT (EMP_CODIGO, EMP_NOME, EMP_DECIMAIS) VALUES ('1', 'Matriz', 2)");
        db.execSQL("INSERT INTO GUA_TIPOPEDIDO (TPP_CODIGO, TPP_DESCRICAO, TPP_VENDA) VALUES ('V', 'Venda', 'S')");
        String produtos = "INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO, PRO_EAN13,"
                + " PRO_REFERENCIA, PRO_STATUS, PRO_EMBALAGENS, PRO_QTDEEMBALAGEM) VALUES (?, '1', ?, ?, ?, ?, 'UN', 1)";
        // Only F2 gets status 'L'; A1 and M3 get 'N', which is what makes the legend query at the
        // end single out F2.
        db.execSQL(produtos, new Object[]{"A1", "ARROZ TIPO 1 5KG", "7891000000011", "REF-A", "N"});
        db.execSQL(produtos, new Object[]{"F2", "FEIJAO CARIOCA 1KG", "7891000000028", "REF-F", "L"});
        db.execSQL(produtos, new Object[]{"M3", "MACARRAO 500G", "7891000000035", "REF-M", "N"});
        String precos = "INSERT INTO GUA_PRECOS (PRP_CODIGO, PRP_CODIGOEMPRESA, PRP_TABELAPRECO, PRP_UNIVENDA, PRP_PRECOS)"
                + " VALUES (?, '1', 'T1', 'UN', ?)";
        db.execSQL(precos, new Object[]{"A1", 25.9});
        db.execSQL(precos, new Object[]{"F2", 8.5});
        db.execSQL(precos, new Object[]{"M3", 4.25});
        db.execSQL("INSERT INTO GUA_PRODUTOTAG (PTG_PRODUTO, PTG_TAG) VALUES ('M3', 'OFERTA')");
        // A1 is the only product with a sale, dated ten days before the start of the current
        // month; it is the one left out of the inactive list checked last.
        db.execSQL("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOEMPRESA, HPI_CODIGOTIPOPEDIDO,"
                + " HPI_QTDEVENDIDA, HPI_DTPEDIDO) VALUES ('P1', 'A1', '1', 'V', 2, date('now', 'start of month', '-10 days'))");
        // F2 is the only product with a row in GUA_ENTRADASPROD, so it alone comes back from
        // getUltimasEntradas.
        db.execSQL("INSERT INTO GUA_ENTRADASPROD (PRE_CODIGO, PRE_TIPO, PRE_DATAENTRADA, PRE_ESTOQUE) VALUES ('F2', 'E', '2026-12-01', 40)");

        Empresa empresa = EmpresaRep.getInstance(context).getById("1");
        TipoPedido venda = TipoPedidoRep.getInstance(context).getById("V");
        TabelaPrecos tabela = new TabelaPrecos("T1");
        ProdutoRep rep = ProdutoRep.getInstance(context);

        // The lowercase text "arroz" still matches "ARROZ TIPO 1 5KG", and the row carries its
        // table T1 price of 25.9.
        List<Produto> porTexto = rep.getAll(empresa, tabela, venda, 100, "arroz", null, "C1");
        assertEquals("[A1]", codigos(porTexto));
        assertEquals(25.9, porTexto.get(0).getPrecoLista(), 0.001);
        // The same text parameter also matches the EAN13 code, and at 55 the lowercase "ref-m"
        // matches the reference REF-M.
        assertEquals("[F2]", codigos(rep.getAll(empresa, tabela, venda, 100, "7891000000028", null, "C1")));
        assertEquals("[M3]", codigos(rep.getAll(empresa, tabela, venda, 100, "ref-m", null, "C1")));
        // A null search text applies no text filter, so all three products come back.
        assertEquals(3, rep.getAll(empresa, tabela, venda, 100, null, null, "C1").size());

        assertEquals("[M3]", codigos(rep.getAllByTag(empresa, "T1", venda, 100, "OFERTA", null, "1")));
        assertEquals("[F2]", codigos(rep.getAllLegenda("1", "T1", venda, 100, Produto.STATUS.LANCAMENTO, null, "1")));
        List<Produto> entradas = rep.getUltimasEntradas(empresa, tabela, venda, 100, null, "C1");
        assertEquals("[F2]", codigos(entradas));
        assertEquals(8.5, entradas.get(0).getPrecoLista(), 0.001);
        // With 3 as the first argument, the two products without any sale history are listed, in
        // code order.
        assertEquals("[F2, M3]", codigos(rep.getInativos(3, "1")));
    }

    /**
     * List.toString turns the codes into a string such as "[F2, M3]", so each assertion checks
     * both the members and their order.
     */
    private static String codigos(List<Produto> produtos) {
        List<String> codigos = new ArrayList<>();
        for (Produto produto : produtos) {
            codigos.add(produto.getCodigo());
        }
        return codigos.toString();
    }
}
