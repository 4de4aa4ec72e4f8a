/*
 * Exercises PedidoRep against a fresh copy of the template database from BancoTeste.novo. That
 * copy also resets each listed repository singleton, so no instance keeps an earlier test's
 * context. Three orders are saved through the pedido and item helpers. The test then reads one
 * back, pages and filters the list, sums values, flags one for resend, and deletes it. Every later
 * check depends on the rows the earlier steps wrote.
 */
package br.com.midatec.afv.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.filtro.Filtro;
import br.com.midatec.afv.pedido.filtro.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PedidoRepTest {

    @Test
    public void savesReadsListsMarksForResendAndDeletesAnOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = BancoTeste.novo(context, PedidoRep.class, EmpresaRep.class, TipoPedidoRep.class,
                ClienteRep.class, ObservacaoRep.class, ItemPromocaoRep.class, DatasPrazosPedidoRep.class,
                EnderecoEntregaPedidoRep.class, ItemPedidoSegregacaoRep.class, ItemPedidoMultiInstanciaRep.class);
        // ItemPedidoRep.getInstance() takes no context, so the test context is injected into it by
        // hand before any order is saved.
        ItemPedidoRep_MembersInjector.injectMContext(ItemPedidoRep.getInstance(), context);
        // Minimal company, order type and client rows, so the helper's getById lookups for "1",
        // "V" and "C1" find them.
        db.execSQL("INSERT INTO GUA_EMPRESAFAT (EMP_CODIGO, EMP_NOME, EMP_DECIMAIS) VALUES ('1', 'Matriz', 2)");
        db.execSQL("INSERT INTO GUA_TIPOPEDIDO (TPP_CODIGO, TPP_DESCRICAO, TPP_VENDA) VALUES ('V', 'Venda', 'S')");
        db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_STATUS) VALUES ('C1', 'Mercado Sol', 'A')");

        PedidoRep rep = PedidoRep.getInstance(context);
        for (int i = 1; i <= 3; i++) {
            // Saves P1 to P3, with P3 as FATURADO and the others DIGITADO. Each one must report
            // success.
            assertTrue(rep.insertOrUpdate(pedido(context, "P" + i, "2026-12-0" + i, i == 3 ? "FATURADO" : "DIGITADO"), 2));
        }

        Pedido lido = rep.getPedido("P2", "V", "1");
        assertEquals("C1", lido.getCliente().getCodigoCliente());
        // The helper's totals come back unchanged: 100 gross less 10 discount gives 90.
        assertEquals(90.0, lido.getValorPedido(), 0.001);
        assertEquals(100.0, lido.getValorBruto(), 0.001);
        assertEquals(2, lido.getItens().size());
        double somaItens = 0;
        for (ItemPedido item : lido.getItens()) {
            somaItens += item.getValorTotal();
        }
        // The items 2 × 30 + 1 × 30 = 90 add up to the order's value.
        assertEquals(lido.getValorPedido(), somaItens, 0.001);

        // Offset 0, size 2, gives P3 first. Offset 2 gives P1, so the list is ordered by typing
        // day, latest first.
        List<Pedido> pagina = rep.getByParam(null, null, PedidoRep.TIPO_NAO_ENVIADOS, 0, 2);
        assertEquals(2, pagina.size());
        assertEquals("P3", pagina.get(0).getNumeroPedidoERP());
        assertEquals("P1", rep.getByParam(null, null, PedidoRep.TIPO_NAO_ENVIADOS, 2, 2).get(0).getNumeroPedidoERP());
        Filtro filtro = new Filtro();
        Status faturado = new Status("FATURADO");
        faturado.setSeleted(true);
        filtro.getStatusList().add(faturado);
        // "Sol" matches client Mercado Sol, and the selected FATURADO status keeps only P3.
        List<Pedido> faturados = rep.getByParam("Sol", filtro, PedidoRep.TIPO_TODOS, 0, 20);
        assertEquals(1, faturados.size());
        assertEquals("P3", faturados.get(0).getNumeroPedidoERP());
        // Three orders of 90 each: 270.
        assertEquals(270.0, somaValores(rep.getValorByParam(null, null, PedidoRep.TIPO_TODOS)), 0.001);

        assertTrue(rep.updateSetReenvio(lido));
        // After the resend flag is set, the order reads back with permiteRecuperar "S".
        assertEquals("S", rep.getPedido("P2", "V", "1").getPermiteRecuperar());

        assertTrue(rep.delete(lido));
        assertNull(rep.getPedido("P2", "V", "1"));
        // Deleting the order also removes its items, and two orders remain.
        assertFalse(ItemPedidoRep.getInstance().hasItens(lido));
        assertEquals(2, rep.getByParam(null, null, PedidoRep.TIPO_TODOS, 0, 20).size());
    }

    /**
     * Adds valorPedido over the wrappers that getValorByParam returns.
     */
    private static double somaValores(List<PedidoRep.ValorPedidoWrap> valores) {
        double soma = 0;
        for (PedidoRep.ValorPedidoWrap valor : valores) {
            soma += valor.valorPedido;
        }
        return soma;
    }

    /**
     * Every order built here has the same client, company, type, totals and two items; only the
     * number, typing day and status vary.
     */
    private static Pedido pedido(Context context, String numero, String data, String status) {
        Pedido pedido = new Pedido();
        pedido.setEmpresa(EmpresaRep.getInstance(context).getById("1"));
        pedido.setTipoPedido(TipoPedidoRep.getInstance(context).getById("V"));
        pedido.setCliente(ClienteRep.getInstance(context).getById("C1"));
        pedido.setNumeroPedidoERP(numero);
        pedido.setNumeroPedidoPocket(numero);
        pedido.setDataDigitacao(data);
        pedido.setStatus(status);
        pedido.setEnviado("N");
        pedido.setOrcamento(false);
        pedido.setValorBruto(100);
        pedido.setValorDesconto(10);
        pedido.setValorPedido(90);
        // Item A at 2 × 30 and item B at 1 × 30 total 90, matching the order's value.
        List<ItemPedido> itens = new ArrayList<>();
        itens.add(item("A", 2, 30));
        itens.add(item("B", 1, 30));
        pedido.setItens(itens);
        return pedido;
    }

    private static ItemPedido item(String produto, double quantidade, double preco) {
        ItemPedido item = new ItemPedido();
        item.setCodigoProduto(produto);
        item.setDescricaoProduto("Produto " + produto);
        // One unit-type packaging for every item.
        item.setEmbalagem(new Embalagem("UN", 1, 1, 1, false, 0, 0, 0));
        item.setQuantidadeVendida(quantidade);
        item.setValorVenda(preco);
        // No discount at item level: the gross value and the total are both quantity × price.
        item.setValorBruto(quantidade * preco);
        item.setValorTotal(quantidade * preco);
        return item;
    }
}
