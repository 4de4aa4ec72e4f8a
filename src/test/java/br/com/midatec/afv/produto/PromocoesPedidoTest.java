package br.com.midatec.afv.produto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.PedidoActivity;
import br.com.midatec.afv.pedido.PromocoesActivity;
import br.com.midatec.afv.promocao.PromocaoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Promotions: saving a sale order with items opens the promotions
 * screen, which lists the promotions the items activate and applies the chosen ones to the order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PromocoesPedidoTest {

    /** A discount promotion on P1 from one unit, valid today; minimo is the order's minimum goods value. */
    private static void promocao(String codigo, double desconto, double minimo) {
        AppProdutoTeste.sql("INSERT INTO GUA_PROMOCAO (PMC_CODIGO, PMC_DESCRICAO, PMC_TIPO, PMC_DE, PMC_ATE, PMC_DESCONTO, PMC_QTDE, PMC_VALORMINIMOPROMO)"
                + " VALUES (?, ?, 'D', date('now', '-1 day'), date('now', '+1 day'), ?, 1, ?)", codigo, "Arroz " + desconto + "%", desconto, minimo);
        AppProdutoTeste.sql("INSERT INTO GUA_PROMPRODUTO (PPR_CODPROMOCAO, PPR_CODPRODUTO, PPR_UNDEMB, PPR_EMBALAGEM, PPR_DESCONTO, PPR_QTDEMAXIMA)"
                + " VALUES (?, 'P1', 1, 'UN', 0, 0)", codigo);
    }

    /** The promotion without a minimum is applied; the one whose minimum the order does not reach is left out. */
    @Test
    public void salvarPedidoAplicaAPromocaoEDeixaADeValorMinimoNaoAtingido() {
        AppProdutoTeste.abreApp();
        AppProdutoTeste.sql("INSERT INTO GUA_TRANSPORTADORA (TRA_CODIGO, TRA_NOME, TRA_TIPOFRETE) VALUES ('TR1', 'Transportes Um', 'C')");
        AppProdutoTeste.sql("UPDATE GUA_CLIENTES SET CLI_TRANSPORTADORA = 'TR1' WHERE CLI_CODIGOCLIENTE = 'C1'");
        promocao("PR1", 10, 0);
        promocao("PR2", 20, 5000);

        // one unit of P1 through the catalogue's quick sale
        ProdutoCatalogoActivity catalogo = ProdutoCatalogoPedidoTest.abreCatalogoDoPedido();
        PedidoActivity tela = ProdutoCatalogoPedidoTest.pedido;
        Pedido pedido = (Pedido) tela.getPresenter().getPedido();
        RecyclerView lista = catalogo.findViewById(R.id.recycler_produtos_catalogo);
        catalogo.onQueryTextSubmit("Arroz");
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        catalogo.setGridManager(br.com.midatec.util.GridModeSpan.MODE_VENDA_RAPIDA_PHONE);
        AppTeste.idle();
        ProdutoTelasTest.mede(lista);
        lista.getChildAt(0).findViewById(R.id.button_item_adicionar).performClick();
        assertTrue(ProdutoCatalogoPedidoTest.avisos(), AppProdutoTeste.espera(() -> pedido.getItem("P1") != null));
        catalogo.finish();
        double valorSemPromocao = ((ItemPedido) pedido.getItem("P1")).getValorVenda();

        // saving the sale order goes through the promotions screen first
        shadowOf(tela).clickMenuItem(R.id.action_salvar_pedido);
        AppTeste.idle();
        Intent promocoes = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(PromocoesActivity.class.getName(), promocoes.getComponent().getClassName());
        PromocoesActivity telaPromocoes = Robolectric.buildActivity(PromocoesActivity.class, promocoes).setup().get();
        RecyclerView lista2 = telaPromocoes.findViewById(R.id.recycler);
        assertTrue(ProdutoCatalogoPedidoTest.avisos(), AppProdutoTeste.espera(() -> lista2.getAdapter().getItemCount() == 2));
        ProdutoTelasTest.mede(lista2);
        // a promotion's row opens its detail beside the list, with the promotion's product
        lista2.getChildAt(0).performClick();
        AppTeste.idle();
        ProdutoTelasTest.linha(telaPromocoes.findViewById(R.id.rv_item_promocao), "Arroz");
        shadowOf(telaPromocoes).clickMenuItem(R.id.action_bar_promo_aplicar);
        assertTrue(ProdutoCatalogoPedidoTest.avisos(), AppProdutoTeste.espera(telaPromocoes::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(telaPromocoes).getResultCode());

        ItemPedido item = (ItemPedido) pedido.getItem("P1");
        assertEquals(10.0, item.getPercentualPromocao(), 0.001);
        assertEquals(valorSemPromocao * 0.9, item.getValorVenda(), 0.01);

        // PR2's row, recycled for PR1 as on a scroll, keeps nothing of PR2's minimum
        RecyclerView.ViewHolder linhaPR2 = lista2.getChildViewHolder(ProdutoTelasTest.linha(lista2, "PR2"));
        ((PromocaoAdapter) lista2.getAdapter()).bindViewHolder(linhaPR2, linhaPR2.getBindingAdapterPosition() == 0 ? 1 : 0);
        assertEquals("PR1", ((TextView) linhaPR2.itemView.findViewById(R.id.tv_codigo)).getText().toString());
        TextView minimo = linhaPR2.itemView.findViewById(R.id.tv_vr_min_mercadoria);
        assertEquals("", minimo.getText().toString());
        assertEquals("", ((TextView) linhaPR2.itemView.findViewById(R.id.tv_vr_total_mercadoria)).getText().toString());
        assertNotEquals(ContextCompat.getColor(telaPromocoes, R.color.red), minimo.getCurrentTextColor());
    }
}
