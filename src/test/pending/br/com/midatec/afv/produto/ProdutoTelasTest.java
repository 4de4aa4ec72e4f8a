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

    /** Job 7: the client with a cut order is listed; its detail shows the cut item. */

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
    @Test
    public void produto_detalheImagemComparacaoECompartilhamento() throws Exception {
        ActivityController<GuaMainActivity> main = AppProdutoTeste.abreApp();
        java.io.File imagens = new java.io.File(br.com.midatec.afv.parametro.Param.getParam().getLocalImagem()[0]);
        imagens.mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(imagens, "P1_01.jpg"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppProdutoTeste.sql("UPDATE GUA_PRODUTOS SET PRO_FICHA_DADOS = 'Grao longo(\\n)Pacote 5 kg' WHERE PRO_CODIGO = 'P1'");
        ConsultaPrecoActivity activity = consultaListada(main);
        RecyclerView lista = activity.findViewById(R.id.recycler_view);

        menuDaLinha(linha(lista, "Arroz tipo 1"), R.id.item_produto_informacao);
        Intent detalhe = shadowOf(activity).getNextStartedActivity();
        assertEquals(br.com.privario.ui.activities.ProductDetailActivity.class.getName(), detalhe.getComponent().getClassName());
        br.com.privario.ui.activities.ProductDetailActivity produto =
                Robolectric.buildActivity(br.com.privario.ui.activities.ProductDetailActivity.class, detalhe).setup().get();
        AppProdutoTeste.idle();
        assertEquals("Arroz tipo 1", String.valueOf(produto.getTitle()));
        View imagem = produto.findViewById(R.id.product_detail_imagens);
        mede(imagem);
        android.widget.ImageView foto = primeira(imagem, android.widget.ImageView.class);
        ((View) foto).performClick();
        Intent cheia = shadowOf(produto).getNextStartedActivity();
        assertEquals(br.com.privario.ui.activities.FullScreenImageActivity.class.getName(), cheia.getComponent().getClassName());
        assertTrue(cheia.getStringExtra("imagem").endsWith("P1_01.jpg"));
        Robolectric.buildActivity(br.com.privario.ui.activities.FullScreenImageActivity.class, cheia).setup();

        menuDaLinha(linha(lista, "Arroz tipo 1"), R.id.item_produto_comparar);
        menuDaLinha(linha(lista, "Feijao preto"), R.id.item_produto_comparar);
        activity.findViewById(R.id.buttonVisualizar).performClick();
        Intent compara = shadowOf(activity).getNextStartedActivity();
        assertEquals(br.com.midatec.afv.produto.comparacao.ComparaProdutoActivity.class.getName(), compara.getComponent().getClassName());
        br.com.midatec.afv.produto.comparacao.ComparaProdutoActivity comparacao =
                Robolectric.buildActivity(br.com.midatec.afv.produto.comparacao.ComparaProdutoActivity.class, compara).setup().get();
        View raiz = comparacao.getWindow().getDecorView();
        mede(raiz);
        AppProdutoTeste.idle();
        mede(raiz);
        List<String> campos = textos(raiz);
        assertTrue(campos.toString(), campos.contains("Arroz tipo 1") && campos.contains("Feijao preto"));

        menuDaLinha(linha(lista, "Feijao preto"), R.id.item_product_amostras);
        Intent[] compartilha = new Intent[1];
        assertTrue(AppProdutoTeste.espera(() -> (compartilha[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, compartilha[0].getAction());
    }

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
