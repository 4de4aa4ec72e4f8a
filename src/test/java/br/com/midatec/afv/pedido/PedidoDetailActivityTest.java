package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Order detail: the detail screen, opened with the extras a list row sends, shows the
 * order's header (type and number), and an order with no items says so on its items tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoDetailActivityTest {

    @Before
    public void dados() {
        AppPedidoTeste.abreApp();
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        AppPedidoTeste.pedido("1001", "C1", "ENVIADO", 100.0, "S");
    }

    @Test
    public void mostraOCabecalhoDoPedido() {
        Intent intent = new Intent(GuaApp.getInstance(), PedidoDetailActivity.class);
        intent.putExtra("item_id", "1001");
        intent.putExtra("arg_tipopedido", AppPedidoTeste.TIPO_VENDA);
        intent.putExtra("arg_codigoempresa", AppPedidoTeste.EMPRESA);
        intent.putExtra("arg_casasDecimais", 2);
        PedidoDetailActivity detalhe = Robolectric.buildActivity(PedidoDetailActivity.class, intent).setup().get();

        assertTrue(AppPedidoTeste.espera(() -> {
            TextView tipoNumero = detalhe.findViewById(R.id.txt_id_tipo_pedido);
            return tipoNumero != null && tipoNumero.getText().toString().contains("1001");
        }));
        TextView tipoNumero = detalhe.findViewById(R.id.txt_id_tipo_pedido);
        assertTrue(tipoNumero.getText().toString().startsWith("VENDA"));
        // the header's values are named: the total under "Valor total"; the empty-order notice stays hidden
        TextView total = detalhe.findViewById(R.id.txt_valor_total);
        android.view.ViewGroup linhas = (android.view.ViewGroup) total.getParent();
        TextView rotulo = (TextView) linhas.getChildAt(linhas.indexOfChild(total) - 1);
        assertEquals("Valor total", rotulo.getText().toString());
        assertTrue(rotulo.isShown() && total.getText().toString().replace(',', '.').contains("100.00"));
        assertFalse(detalhe.findViewById(R.id.layout_pedido_vazio).isShown());
        assertFalse(detalhe.findViewById(R.id.pedido_cancelado).isShown());

        // the order has no items: its items tab says so
        ((androidx.viewpager2.widget.ViewPager2) detalhe.findViewById(R.id.container)).setCurrentItem(1, false);
        assertTrue(AppPedidoTeste.espera(() -> {
            TextView vazio = detalhe.findViewById(R.id.text_place_holder);
            return vazio != null && vazio.getText().toString().equals(detalhe.getString(R.string.msg_empty_produto_itens));
        }));
    }
}
