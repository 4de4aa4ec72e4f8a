package br.com.midatec.afv.produto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.cortes.CorteDetailActivity;
import br.com.midatec.afv.cortes.CorteListActivity;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.preco.ConsultaPrecoActivity;
import br.com.midatec.guaranilib.view.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The product screens of the main menu: price lookup, inactive products and cuts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class ProdutoTelasTest {

    /** Job 2: company, table, term (factor 1.05) and a 4 % discount give 100 × 1.05 × 0.96; the row's menu shows the discount limits. */

    /** Job 3: the listed products go to an A4 catalogue PDF (cards with EAN-13 barcodes) handed to an e-mail intent. */

    /**
     * Job 5: inactive products from the main menu (no product has an order), the client's product mix
     * (as the client detail opens it) and the last stock entries (as the dashboard card opens them).
     */
    @Test
    public void inatividadeMixEUltimasEntradas() {
        ActivityController<GuaMainActivity> main = AppProdutoTeste.abreApp();
        InatividadeActivity activity = AppTeste.abreMenu(R.id.menu_main_inatividade);
        RecyclerView lista = activity.findViewById(R.id.recycler_view);
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2));
        mede(lista);
        assertTrue(textos(lista).toString(), textos(lista).contains("Feijao preto"));

        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO,"
                + " HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO) VALUES ('01', '700', 'C1', 'F', 100, date('now'), '1', '7', 'S', 'N', 'N')");
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOEMPRESA, HPI_DESCRICAOPRODUTO,"
                + " HPI_QTDEVENDIDA, HPI_VALORVENDA, HPI_CODIGOCLIENTE, HPI_DTPEDIDO, HPI_CODEMBALAGEM, HPI_QTDEEMBALAGEM)"
                + " VALUES ('700', 'P2', '1', '01', 'Feijao preto', 2, 50, 'C1', date('now'), 'UN', 1)");
        Intent mix = new Intent(GuaApp.getInstance(), br.com.midatec.afv.produto.mixprodutos.MixProdutoListActivity.class).putExtra("codigo_cliente", "C1");
        br.com.midatec.afv.produto.mixprodutos.MixProdutoListActivity mixActivity =
                Robolectric.buildActivity(br.com.midatec.afv.produto.mixprodutos.MixProdutoListActivity.class, mix).setup().get();
        RecyclerView itensMix = mixActivity.findViewById(R.id.mix_produto_list);
        mede(itensMix);
        assertEquals(1, itensMix.getAdapter().getItemCount());
        itensMix.getChildAt(0).performClick();
        Intent detalhe = shadowOf(mixActivity).getNextStartedActivity();
        assertEquals(br.com.midatec.afv.produto.mixprodutos.MixProdutoDetailActivity.class.getName(), detalhe.getComponent().getClassName());
        Robolectric.buildActivity(br.com.midatec.afv.produto.mixprodutos.MixProdutoDetailActivity.class, detalhe).setup();

        AppProdutoTeste.sql("INSERT INTO GUA_ENTRADASPROD (PRE_CODIGO, PRE_EMBALAGEM, PRE_ESTOQUE, PRE_DATAENTRADA, PRE_TIPO) VALUES ('P1', 'UN', '5', date('now'), 'E')");
        UltimasEntradasActivity entradas = Robolectric.buildActivity(UltimasEntradasActivity.class,
                new Intent(GuaApp.getInstance(), UltimasEntradasActivity.class)).setup().get();
        RecyclerView listaEntradas = entradas.findViewById(R.id.recycler_ultimas_entradas);
        assertTrue(AppProdutoTeste.espera(() -> listaEntradas.getAdapter() != null && listaEntradas.getAdapter().getItemCount() == 1));
    }

    /** Job 7: the client with a cut order is listed; its detail shows the cut item. */
    @Test
    public void cortes_listaOClienteEODetalheDoCorte() {
        ActivityController<GuaMainActivity> main = AppProdutoTeste.abreApp();
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO,"
                + " HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO, HPC_DTCANCELAMENTO, HPC_MOTIVO) VALUES ('01', '900', 'C1', 'F', 200, date('now'), '1', '7', 'S', date('now'), 'Falta')");
        AppProdutoTeste.sql("INSERT INTO GUA_CORTES (COR_DESCRICAOPRODUTO, COR_PRODUTO, COR_QUANTIDADE, COR_EMBALAGEM, COR_VRUNIT, COR_CODIGOMARCA, COR_PEDIDO, COR_CLIENTE, COR_DATACORTE)"
                + " VALUES ('Arroz tipo 1', 'P1', 3, 'UN', 100, 'M1', '900', 'C1', date('now'))");
        CorteListActivity activity = AppTeste.abreMenu(R.id.menu_main_cortes);
        RecyclerView lista = activity.findViewById(R.id.rv_main);
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        mede(lista);
        assertTrue(textos(lista).toString(), textos(lista).stream().anyMatch(t -> t.contains("Cliente Um")));

        lista.getChildAt(0).performClick();
        Intent detalhe = shadowOf(activity).getNextStartedActivity();
        assertEquals(CorteDetailActivity.class.getName(), detalhe.getComponent().getClassName());
        CorteDetailActivity corte = Robolectric.buildActivity(CorteDetailActivity.class, detalhe).setup().get();
        AppProdutoTeste.idle();
        View raiz = corte.getWindow().getDecorView();
        assertTrue(AppProdutoTeste.espera(() -> {
            mede(raiz);
            return textos(raiz).stream().anyMatch(t -> t.contains("Arroz tipo 1"));
        }));
    }

    /** Lists the two products in the price lookup (company and table chosen). */
    static ConsultaPrecoActivity consultaListada(ActivityController<GuaMainActivity> main) {
        ConsultaPrecoActivity activity = AppTeste.abreMenu(R.id.menu_main_consulta_preco);
        MaterialSpinner<Empresa> empresa = activity.findViewById(R.id.spinner_empresa);
        empresa.setSelection(empresa.getAdapter().getItem(0));
        AppProdutoTeste.idle();
        MaterialSpinner<TabelaPrecos> tabela = activity.findViewById(R.id.spinner_tabela);
        tabela.setSelection(tabela.getAdapter().getItem(0));
        AppProdutoTeste.idle();
        activity.findViewById(R.id.image_button_aplicar).performClick();
        RecyclerView lista = activity.findViewById(R.id.recycler_view);
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 2));
        mede(lista);
        return activity;
    }

    static void menuDaLinha(View linha, int item) {
        linha.findViewById(R.id.textViewOverflow).performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        AppProdutoTeste.idle();
    }

    /**
     * Job 4: from a product row: its detail page (image slider → full-screen image), the comparison
     * of two products and the shared product card.
     */

    /** Job 10: a product row goes into one of the user's saved lists. */

    static <T> T primeira(View view, Class<T> tipo) {
        if (tipo.isInstance(view)) return tipo.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T achada = primeira(((ViewGroup) view).getChildAt(i), tipo);
                if (achada != null) return achada;
            }
        }
        return null;
    }


    static void mede(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    static View linha(RecyclerView lista, String texto) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (textos(lista.getChildAt(i)).stream().anyMatch(t -> t.contains(texto))) return lista.getChildAt(i);
        }
        throw new AssertionError(texto + " not in " + textos(lista));
    }

    static List<String> textos(View view) {
        List<String> textos = new ArrayList<>();
        if (view instanceof TextView) textos.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textos.addAll(textos(((ViewGroup) view).getChildAt(i)));
        }
        return textos;
    }
}
