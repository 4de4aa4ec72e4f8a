package br.com.privario.ui.activities;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.db.DbHelper;

/**
 * The catalogue viewer: catalogue list, its categories and subcategories, the pages of a
 * subcategory and the cart badge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class CatalogoViewerTest {

    private static final String[] COLUNAS_PRODUTO = {"PRO_CODIGO", "PRO_CODIGOEMPRESA", "PRO_DESCRICAO", "PRO_BLOQPRODSEMEST",
            "PRO_CLA", "PRO_CLA_EMB", "PRO_CODCOMISSAO", "PRO_CODIGOFORNECEDOR", "PRO_CODIGOGRUPO", "PRO_CODIGOMARCA",
            "PRO_CODIGOSUBGRUPO", "PRO_CONTRIBUICAOIDEAL", "PRO_CONTRIBUICAOMINIMA", "PRO_CORLEGENDANORMAL",
            "PRO_DESPESAOPERACIONAL", "PRO_DUN14", "PRO_EAN13", "PRO_EMBALAGENS", "PRO_ESTOQUEMINIMO", "PRO_FICHA_DADOS",
            "PRO_GIRO", "PRO_IPI", "PRO_LINHA", "PRO_LINK", "PRO_NCM", "PRO_PRECOMINIMO", "PRO_PRECUSTO",
            "PRO_QTDEEMBALAGEM", "PRO_QTDSEGRSELECAO", "PRO_RAMOSATIVIDADE", "PRO_RAMOSATIVIDADEEXCLUSIVO",
            "PRO_REFERENCIA", "PRO_RETORNO", "PRO_ROYALTIES", "PRO_SEGMENTO", "PRO_SEGREGACAO", "PRO_SITESTOQUE",
            "PRO_STATUS", "PRO_SUFRAMAPERC", "PRO_TEMPOVALIDADE", "PRO_TIPOMEDICAMENTO", "PRO_TIPOPRODUTO",
            "PRO_TROCAPROIBIDA", "PRO_VOLUME", "CRS_DESCRICAO", "TAM_DESCRICAO", "PRECO_UN", "PRECO_EMB",
            "ESE_ESTOQUE", "HAS_ESTOQUE_FUTURO", "HAS_SEGREGACAO"};

    @Before
    public void criaBanco() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric does not start PicassoProvider, which gives Picasso its context on a device
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException jaDefinido) {
            // set by an earlier test in this JVM
        }
        File banco = new File(context.getCacheDir(), "catalogo.db");
        banco.delete();
        context.getSharedPreferences("aeeee", 0).edit().putString(DbHelper.EXTRA_DB_PATH, banco.getPath()).commit();
        DbHelper.reset();
        SQLiteDatabase db = DbHelper.getsInstance(context).getWritableDatabase();
        db.execSQL("CREATE TABLE GUA_CATALOGO (CTA_CODIGO TEXT, CTA_DESCRICAO TEXT, CTA_DESCRICAOLONGA TEXT, CTA_IMAGEM TEXT)");
        db.execSQL("CREATE TABLE GUA_CATEGORIA (CTE_CODIGO TEXT, CTE_DESCRICAO TEXT)");
        db.execSQL("CREATE TABLE GUA_CATALOGO_CATEGORIA (CAC_CATALOGO TEXT, CAC_CATEGORIA TEXT)");
        db.execSQL("CREATE TABLE GUA_SUBCATEGORIA (SBC_CODIGO TEXT, SBC_TITULO TEXT, SBC_DESCRICAO TEXT, SBC_IMAGEM TEXT)");
        db.execSQL("CREATE TABLE GUA_CATEGORIA_SUBCATEGORIA (CGR_CATEGORIA TEXT, CGR_SUBCATEGORIA TEXT, CGR_PRODUTO TEXT)");
        db.execSQL("CREATE TABLE GUA_CATALOGO_PRODUTO (CPR_CATALOGO TEXT, CPR_PRODUTO TEXT, CPR_PRIORIDADE INTEGER)");
        db.execSQL("CREATE TABLE GUA_PRODUTOTAG (PTG_PRODUTO TEXT, PTG_TAG TEXT)");
        db.execSQL("CREATE TABLE GUA_MULTIMIDIA (MUL_PRODUTO TEXT, MUL_ARQUIVO TEXT)");
        db.execSQL("CREATE TABLE GUA_PRODUTOS (" + String.join(" TEXT, ", COLUNAS_PRODUTO) + " TEXT)");

        db.execSQL("INSERT INTO GUA_CATALOGO VALUES ('C1', 'Verão', 'Coleção de verão', null)");
        db.execSQL("INSERT INTO GUA_CATEGORIA VALUES ('K1', 'Bebidas')");
        db.execSQL("INSERT INTO GUA_CATALOGO_CATEGORIA VALUES ('C1', 'K1')");
        db.execSQL("INSERT INTO GUA_SUBCATEGORIA VALUES ('S1', 'Sucos', 'Sucos naturais', null)");
        for (String codigo : new String[]{"P1", "P2"}) {
            db.execSQL("INSERT INTO GUA_CATEGORIA_SUBCATEGORIA VALUES ('K1', 'S1', ?)", new Object[]{codigo});
            db.execSQL("INSERT INTO GUA_CATALOGO_PRODUTO VALUES ('C1', ?, 50)", new Object[]{codigo});
            db.execSQL("INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO, PRO_EMBALAGENS) VALUES (?, '1', ?, 'UN')",
                    new Object[]{codigo, "Suco " + codigo});
        }
    }

    @Test
    public void catalogo_categoria_paginasECarrinho() {
        ActivityController<CatalogViewActivity> controller = Robolectric.buildActivity(CatalogViewActivity.class).setup();
        CatalogViewActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // the catalogue list shows the catalogue; choosing it opens its categories
        RecyclerView lista = activity.findViewById(R.id.catalogo_recyclerview);
        mede(lista);
        assertEquals(1, lista.getAdapter().getItemCount());
        View cartao = lista.getChildAt(0);
        assertEquals("Verão", ((TextView) cartao.findViewById(2131299555)).getText().toString());
        cartao.performClick();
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
        assertEquals(Activity.RESULT_OK, shadowOf(categoriaActivity).getResultCode());

        // back in the viewer, the two products (50 % each) share one page
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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
        assertEquals("1", ((TextView) pagina.getChildAt(0).findViewById(2131297119)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) activity.findViewById(R.id.catalogo_cart_badge)).getText().toString().endsWith("1"));
    }

    private static void mede(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
