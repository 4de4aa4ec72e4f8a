/*
 * Robolectric tests of the catalogue viewer, run under GuaApp. Before each test, criaBanco opens
 * the main activity and seeds catalogue C1 with category K1, subcategory S1 and products P1 and P2
 * at priority 50. The UI tests walk the same path: main menu, then CatalogViewActivity's list,
 * then CategoriaActivity started for a result, then a subcategory click that sets RESULT_OK, then
 * that result fed back to the viewer, which fills its ViewPager. paginasDeSucos repeats that walk
 * for tests that only need the pages, and mede lays views out at a fixed 1080×1920 so lists create
 * their children. Two further tests go through the repositories directly against the same seeded
 * tables.
 */
package br.com.privario.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;


import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.produto.AppProdutoTeste;

/**
 * The catalogue viewer from the main menu (catalogue module): catalogue list, its categories
 * and subcategories, the pages of a subcategory, the cart badge and a product's detail page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class CatalogoViewerTest {

    @Before
    public void criaBanco() {
        // The main activity is opened first, and the rows below are written into the database that
        // AppTeste.banco() returns; every test starts from this seeded state.
        main = AppProdutoTeste.abreApp("403");
        SQLiteDatabase db = br.com.midatec.afv.app.AppTeste.banco();
        // Unlike the other inserts, this one names no columns, so it depends on GUA_CATALOGO
        // having exactly these four columns in this order.
        db.execSQL("INSERT INTO GUA_CATALOGO VALUES ('C1', 'Verão', 'Coleção de verão', null)");
        db.execSQL("INSERT INTO GUA_CATEGORIA (CTE_CODIGO, CTE_DESCRICAO) VALUES ('K1', 'Bebidas')");
        db.execSQL("INSERT INTO GUA_CATALOGO_CATEGORIA (CAC_CATALOGO, CAC_CATEGORIA) VALUES ('C1', 'K1')");
        db.execSQL("INSERT INTO GUA_SUBCATEGORIA (SBC_CODIGO, SBC_DESCRICAO) VALUES ('S1', 'Sucos')");
        // Each product is linked both to K1/S1 and to C1 with priority 50. The tests read the
        // priority as a share of a page, so 50 + 50 = 100 fills exactly one page.
        for (String codigo : new String[]{"P1", "P2"}) {
            db.execSQL("INSERT INTO GUA_CATEGORIA_SUBCATEGORIA (CGR_CATEGORIA, CGR_SUBCATEGORIA, CGR_PRODUTO) VALUES ('K1', 'S1', ?)", new Object[]{codigo});
            db.execSQL("INSERT INTO GUA_CATALOGO_PRODUTO (CPR_CATALOGO, CPR_PRODUTO, CPR_PRIORIDADE) VALUES ('C1', ?, 50)", new Object[]{codigo});
        }
        // P1 and P2 get no GUA_PRODUTOS row here, unlike P3–P5 in the five-product test. The
        // product title checked later therefore has to come from data the opened app's database
        // already holds.
        db.execSQL("INSERT INTO GUA_MULTIMIDIA (MUL_PRODUTO, MUL_ARQUIVO) VALUES ('P1', 'videos/arroz.mp4')");
    }

    private ActivityController<br.com.midatec.afv.app.GuaMainActivity> main;

    @Test
    public void catalogo_categoria_paginasECarrinho() {
        CatalogViewActivity activity = br.com.midatec.afv.app.AppTeste.abreMenu(R.id.menu_main_catalogo);
        // Lets work queued on the main thread while the viewer was created run before its list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // the catalogue list shows the catalogue; choosing it opens its categories
        RecyclerView lista = activity.findViewById(R.id.catalogo_recyclerview);
        // A RecyclerView creates child views only once measured and laid out; without this,
        // getChildAt(0) returns null.
        mede(lista);
        assertEquals(1, lista.getAdapter().getItemCount());
        View cartao = lista.getChildAt(0);
        assertEquals("Verão", ((TextView) cartao.findViewById(2131299555)).getText().toString());
        cartao.performClick();
        // The category screen is started for a result. Its intent is reused both to build that
        // activity and, later, as the request passed to receiveResult.
        Intent categorias = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CategoriaActivity.class.getName(), categorias.getComponent().getClassName());

        // the category screen lists the category with its subcategory; the subcategory goes back
        CategoriaActivity categoriaActivity = Robolectric.buildActivity(CategoriaActivity.class, categorias).setup().get();
        RecyclerView listaCategorias = categoriaActivity.findViewById(R.id.categoria_recyclerview);
        mede(listaCategorias);
        RecyclerView subcategorias = listaCategorias.getChildAt(0).findViewById(2131298527);
        mede(subcategorias);
        View sucos = subcategorias.getChildAt(0);
        assertEquals("Sucos", ((TextView) sucos.findViewById(2131298173)).getText().toString());
        sucos.performClick();
        // The subcategory click must leave RESULT_OK on the category screen. Its result intent is
        // what the viewer receives next.
        assertEquals(Activity.RESULT_OK, shadowOf(categoriaActivity).getResultCode());

        // back in the viewer, the two products (50 % each) share one page
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Delivers the category screen's result to the viewer as if returning from it. The
        // original intent lets it be matched to the request.
        shadowOf(activity).receiveResult(categorias, Activity.RESULT_OK, shadowOf(categoriaActivity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.catalogo_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pagina = pager.findViewById(2131298580);
        assertNotNull(pagina);
        assertEquals(2, pagina.getChildCount());

        // adding a product puts it in the cart and updates the badge
        pagina.getChildAt(0).findViewById(2131297420).performClick();
        assertEquals(1, ((GuaApp) activity.getApplication()).getCarrinho().size());
        // Besides the cart held by GuaApp, the card's own quantity text must show the count.
        assertEquals("1", ((TextView) pagina.getChildAt(0).findViewById(2131297119)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // endsWith only requires the count at the end of the badge text, whatever comes before it.
        assertTrue(((TextView) activity.findViewById(R.id.catalogo_cart_badge)).getText().toString().endsWith("1"));

        // the product's picture opens its detail page, with its multimedia
        pagina.getChildAt(0).findViewById(2131297487).performClick();
        // The detail page is started as a plain activity, not for a result, so the next started
        // activity is read instead.
        Intent detalhe = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detalhe.getComponent().getClassName());
        ProductDetailActivity produto = Robolectric.buildActivity(ProductDetailActivity.class, detalhe).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Arroz tipo 1", String.valueOf(produto.getTitle()));
    }

    /** The toolbar's Up on the pages goes back to the list of catalogues, as the back key does; the viewer stays open. */
    @Test
    public void paginas_upVoltaParaAListaDeCatalogos() {
        CatalogViewActivity activity = paginasDeSucos();
        ViewPager pager = activity.findViewById(R.id.catalogo_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Up is drawn as an ImageButton child of the toolbar. Clicking every ImageButton child
        // reaches it without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Up must only switch from the pages back to the list, never finish the viewer.
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.catalogo_lista_container).getVisibility());
    }

    /** A page of one half-page product and four quarter-page ones (layout 8): the fifth card sits in the row of the other small ones, on the page. */
    @Test
    public void paginaDeCincoProdutos_oQuintoFicaAoLadoDosOutros() {
        SQLiteDatabase db = br.com.midatec.afv.app.AppTeste.banco();
        // Moving P2 to 12 and adding P3–P5 at 12 gives 50 + 4 × 12 = 98, still within one page of
        // 100, so the pager must report a single page with five cards.
        db.execSQL("UPDATE GUA_CATALOGO_PRODUTO SET CPR_PRIORIDADE = 12 WHERE CPR_PRODUTO = 'P2'");
        for (String codigo : new String[]{"P3", "P4", "P5"}) {
            // P3–P5 are new products, so they need their own GUA_PRODUTOS rows as well as the
            // subcategory and catalogue links.
            db.execSQL("INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO, PRO_EMBALAGENS, PRO_STATUS) VALUES (?, '01', ?, 'UN', 'A')", new Object[]{codigo, "Suco " + codigo});
            db.execSQL("INSERT INTO GUA_CATEGORIA_SUBCATEGORIA (CGR_CATEGORIA, CGR_SUBCATEGORIA, CGR_PRODUTO) VALUES ('K1', 'S1', ?)", new Object[]{codigo});
            db.execSQL("INSERT INTO GUA_CATALOGO_PRODUTO (CPR_CATALOGO, CPR_PRODUTO, CPR_PRIORIDADE) VALUES ('C1', ?, 12)", new Object[]{codigo});
        }
        CatalogViewActivity activity = paginasDeSucos();
        ViewPager pager = activity.findViewById(R.id.catalogo_pager);
        assertEquals(1, pager.getAdapter().getCount());
        ViewGroup pagina = pager.findViewById(2131298580);
        assertEquals(5, pagina.getChildCount());
        // Laid out portrait at 1080×1920 so the cards' positions can be compared.
        mede(pagina);
        // portrait: the half-page card on top, the four small ones in one row below it
        assertEquals(pagina.findViewById(4).getTop(), pagina.findViewById(5).getTop());
        assertTrue(pagina.findViewById(5).getLeft() > pagina.findViewById(4).getLeft());
    }

    /** All products of a catalogue come with their page share. */
    @Test
    public void produtosDoCatalogoComSuaPrioridade() {
        br.com.privario.model.Catalogo catalogo = new br.com.privario.model.Catalogo();
        catalogo.setId("C1");
        java.util.List<br.com.privario.model.ItemProductCatalog> itens =
                app.db.CatalogoProdutoRepository.getInstance(RuntimeEnvironment.getApplication()).getProdutosByCatalogo(catalogo);
        assertEquals(java.util.Set.of("P1|50", "P2|50"), itens.stream()
                .map(i -> i.getProduto().getCodigo() + "|" + i.getQuantity()).collect(java.util.stream.Collectors.toSet()));
    }

    /** A category stored with its subcategory lists that subcategory. */
    @Test
    public void categoriaGravadaListaSuaSubcategoria() {
        Context context = RuntimeEnvironment.getApplication();
        br.com.privario.model.SubCategoria sucos = new br.com.privario.model.SubCategoria();
        sucos.setId("S1");
        sucos.setDescription("Sucos");
        br.com.privario.model.Categoria categoria = new br.com.privario.model.Categoria();
        // K2 is kept apart from the seeded K1, so only the row written by insertCategoria can
        // produce the subcategory read back.
        categoria.setId("K2");
        categoria.setName("Naturais");
        categoria.setSubCategorias(java.util.List.of(sucos));
        assertTrue(app.db.CategoriaRepository.getInstance(context).insertCategoria(categoria));

        // Reading back through the link repository shows that insertCategoria also stored the
        // category–subcategory pair, not only the category.
        java.util.List<br.com.privario.model.SubCategoria> lidas = app.db.CategoriaSubCategoriaRepository.getInstance(context).getSubCategorias(categoria);
        assertEquals(1, lidas.size());
        assertEquals("S1", lidas.get(0).getId());
    }

    /** The viewer from the main menu, after the user chose its catalogue and the subcategory "Sucos": the pages show. */
    private static CatalogViewActivity paginasDeSucos() {
        CatalogViewActivity activity = br.com.midatec.afv.app.AppTeste.abreMenu(R.id.menu_main_catalogo);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lista = activity.findViewById(R.id.catalogo_recyclerview);
        mede(lista);
        // The only seeded catalogue, C1, is the first card.
        lista.getChildAt(0).performClick();
        Intent categorias = shadowOf(activity).getNextStartedActivityForResult().intent;
        CategoriaActivity categoriaActivity = Robolectric.buildActivity(CategoriaActivity.class, categorias).setup().get();
        RecyclerView listaCategorias = categoriaActivity.findViewById(R.id.categoria_recyclerview);
        mede(listaCategorias);
        RecyclerView subcategorias = listaCategorias.getChildAt(0).findViewById(2131298527);
        mede(subcategorias);
        // Chooses the first subcategory, Sucos, which sets the result the viewer receives below.
        subcategorias.getChildAt(0).performClick();
        // As in the first test: AsyncTasks run inline, so the pages exist once the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(activity).receiveResult(categorias, Activity.RESULT_OK, shadowOf(categoriaActivity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Measures exactly 1080×1920 and lays the view out at the origin, whatever its parent is. This
     * lets RecyclerViews create children and gives getTop/getLeft comparable values.
     */
    private static void mede(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
