/*
 * Drives the product catalogue inside an order entry under Robolectric: searches, the item editor,
 * the medicine password, photos, stock labels, the order summary, lists and the filter drawer.
 * Each test first calls AppProdutoTeste.abreApp to build the base database, then changes rows with
 * SQL, then calls abreCatalogoDoPedido. That helper adds the rows an order header needs, opens
 * PedidoActivity for client C1 and picks every header spinner. It then moves to the items page,
 * taps the FAB and builds the catalogue from the Intent that was started. The helper stores the
 * order entry in the static pedido field, which ProdutoCatalogoIaraTest also reads, and avisos
 * gives failing assertions the last toast or dialog as their message.
 */
package br.com.midatec.afv.produto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.pedido.ItemPedidoActivity;
import br.com.midatec.afv.pedido.PedidoActivity;
import br.com.midatec.afv.persistence.ClienteRep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The product catalogue inside an order, started by the order entry's FAB (no extras; the order
 * travels in the order component).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class ProdutoCatalogoPedidoTest {

    /** The order entry of the last {@link #abreCatalogoDoPedido()}. */
    static PedidoActivity pedido;

    /**
     * The order entry as the starter opens it for client C1; the header is picked as the user picks
     * it, the pager goes to the items page and its FAB opens the catalogue, built from the Intent it
     * started.
     */
    static ProdutoCatalogoActivity abreCatalogoDoPedido() {
        // The order header's spinners need a payment form, a price table with its region fields,
        // packagings, a commission code and the client's municipality; without one, escolhe fails
        // its "is empty" assertion.
        AppProdutoTeste.sql("INSERT INTO GUA_FORMAPAGTO (FPG_CODIGO, FPG_DESCRICAO, FPG_EMPRESAS) VALUES ('1', 'BOLETO', '')");
        // the order types list the companies as the office sends them, each code ending in ';'
        AppProdutoTeste.sql("UPDATE GUA_TIPOPEDIDO SET TPP_EMPRESA = ?", AppProdutoTeste.EMPRESA + ";");
        // PRC_PRACA '1' gives the price table's region, which the future-stock test's order-type
        // locations are keyed by.
        AppProdutoTeste.sql("UPDATE GUA_CABTABPRECO SET PRC_PRACA = '1', PRC_RELACAOUF = '', PRC_PRAZOSPERMITIDO = '', PRC_COBRANCASPERM = ''");
        // packagings as the office sends them: code;quantity;multiple;minimum;decimal
        AppProdutoTeste.sql("UPDATE GUA_PRODUTOS SET PRO_EMBALAGENS = 'UN;1;1;1;N'");
        AppProdutoTeste.sql("UPDATE GUA_PRECOS SET PRP_CODIGOCOMISSAO = '1'");
        AppProdutoTeste.sql("INSERT INTO GUA_MUNICIPIOS (MUN_NOME, MUN_CODIGOMUNICIPIO, MUN_ESTADO) VALUES ('SAO PAULO', '3550308', 'SP')");
        AppProdutoTeste.sql("UPDATE GUA_CLIENTES SET CLI_CODIGOMUNICIPIO = '3550308', CLI_ALTTABPRECO = 'S' WHERE CLI_CODIGOCLIENTE = 'C1'");
        Intent intent = new Intent(GuaApp.getInstance(), PedidoActivity.class);
        intent.putExtra(PedidoActivity.EXTRA_CLIENTE, ClienteRep.getInstance(GuaApp.getInstance()).getById("C1"));
        intent.putExtra("extra_rascunho", false);
        // setup() runs the activity through create, start and resume; idle then lets the posted
        // work fill the spinners.
        pedido = Robolectric.buildActivity(PedidoActivity.class, intent).setup().get();
        AppTeste.idle();
        // The header spinners are picked in this order, and each is followed by an idle so the
        // posted work it triggers runs before the next pick.
        for (int id : new int[]{R.id.spinner_empresa, R.id.spinner_tipo_pedido, R.id.spinner_forma,
                R.id.spinner_condicao, R.id.spinner_tabela_preco, R.id.spinner_frete}) {
            escolhe(pedido, id);
        }
        ((androidx.viewpager.widget.ViewPager) pedido.findViewById(R.id.container)).setCurrentItem(1);
        AppTeste.idle();
        pedido.findViewById(R.id.fab).performClick();
        AppTeste.idle();
        // The catalogue is started without a result request, so it is taken from the plain started
        // list; if it is null, the message shows why the FAB refused.
        Intent catalogo = shadowOf(pedido).getNextStartedActivity();
        assertNotNull(avisos(), catalogo);
        assertEquals(ProdutoCatalogoActivity.class.getName(), catalogo.getComponent().getClassName());
        ProdutoCatalogoActivity activity = Robolectric.buildActivity(ProdutoCatalogoActivity.class, catalogo).setup().get();
        AppTeste.idle();
        return activity;
    }

    /** What the screens last told the user (toast, dialog), for a failing assertion's message. */
    static String avisos() {
        // If no dialog was ever shown this is null, and the message prints "null" for it.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return "toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + "; dialog: " + (dialogo == null ? null : ProdutoTelasTest.textos(dialogo.getWindow().getDecorView()));
    }

    private static void escolhe(PedidoActivity tela, int id) {
        br.com.midatec.guaranilib.view.MaterialSpinner<?> spinner = tela.findViewById(id);
        // The resource entry name in the message tells which spinner had no options.
        assertTrue(tela.getResources().getResourceEntryName(id) + " is empty", spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        // A spinner with a hint takes position 0 for the hint, so the first real option is at 1.
        int primeiro = spinner.getHint() != null ? 1 : 0;
        spinner.setSelection(primeiro);
        // After setSelection, the selection listener is also called directly with the chosen
        // position and its view, so the screen handles the pick before the idle that follows.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), primeiro, primeiro);
        AppTeste.idle();
    }

    /** All products, a text search, the item editor, and the medicine password for a client without SIVISA. */
    @Test
    public void catalogoDoPedido_buscaAbreOItemEPedeASenhaDoMedicamento() {
        AppProdutoTeste.abreApp();
        SQLiteDatabase db = AppTeste.banco();
        // P3 is added as a third product and marked as a medicine at 434.
        AppProdutoTeste.produto(db, "P3", "Dipirona gotas", "7896000000017", 12.0, 5);
        db.execSQL("UPDATE GUA_PRODUTOS SET PRO_TIPOMEDICAMENTO = '1' WHERE PRO_CODIGO = 'P3'");
        // The parameters are reloaded for representative 7 and the company, so the catalogue sees
        // the new PAR_VALIDASIVISA value changed in the table.
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_VALIDASIVISA = 2");
        ParametrosRep.getInstance(GuaApp.getInstance()).load("7", AppProdutoTeste.EMPRESA);
        ProdutoCatalogoActivity activity = abreCatalogoDoPedido();
        RecyclerView lista = activity.findViewById(R.id.recycler_produtos_catalogo);
        // The list loads in the background; three rows means P1, P2 and P3.
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 3));

        activity.onQueryTextSubmit("Arroz");
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        ProdutoTelasTest.mede(lista);
        ProdutoTelasTest.linha(lista, "Arroz tipo 1").performClick();
        Intent item = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ItemPedidoActivity.class.getName(), item.getComponent().getClassName());
        // Tapping a row opens the item editor for result, with the product code in
        // "extra_produto".
        assertEquals("P1", item.getStringExtra("extra_produto"));

        // quick sale: adding the medicine asks the password
        activity.onQueryTextSubmit("Dipirona");
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        // The quick-sale grid mode shows the add button on each card that is tapped below.
        activity.setGridManager(br.com.midatec.util.GridModeSpan.MODE_VENDA_RAPIDA_PHONE);
        AppTeste.idle();
        ProdutoTelasTest.mede(lista);
        lista.getChildAt(0).findViewById(R.id.button_item_adicionar).performClick();
        AppTeste.idle();
        Dialog senha = ShadowDialog.getLatestDialog();
        assertNotNull(senha);
        // The dialog's texts must contain the catalogue's password prompt string; the same texts
        // are the failure message.
        assertTrue(ProdutoTelasTest.textos(senha.getWindow().getDecorView()).toString(),
                ProdutoTelasTest.textos(senha.getWindow().getDecorView()).contains(activity.getString(2131887977)));
    }

    /** A product's photo from IMAGENS.zip (unpacked as the sync does) shows on its catalogue card, loaded by Glide, not the "no photo" placeholder. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void cartaoDoCatalogoMostraAFotoRecebida() throws Exception {
        AppProdutoTeste.abreApp();
        java.io.File zip = new java.io.File(br.com.midatec.afv.app.ApplicationPath.getInstance().recebimentoFolder(), "IMAGENS.zip");
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            // The entry name starts with the product code P1, which is how the unpacked photo is
            // linked to that product.
            z.putNextEntry(new java.util.zip.ZipEntry("P1_01.jpg"));
            // An 8×8 solid red image, saved as JPEG at quality 100.
            android.graphics.Bitmap vermelha = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            vermelha.eraseColor(android.graphics.Color.RED);
            vermelha.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, z);
        }
        // The zip is unpacked into the image folder set in the parameters, the same folder the
        // catalogue reads photos from.
        br.com.midatec.util.FileUtil.descompactaArquivoImagens(zip.getPath(), br.com.midatec.afv.parametro.Param.getParam().getLocalImagem(), null);
        ProdutoCatalogoActivity activity = abreCatalogoDoPedido();
        RecyclerView lista = activity.findViewById(R.id.recycler_produtos_catalogo);
        activity.onQueryTextSubmit("Arroz");
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        android.widget.ImageView foto = ProdutoTelasTest.linha(lista, "Arroz tipo 1").findViewById(R.id.imageView_item_produto_atualizado_foto);
        // JPEG can shift colours slightly, so the top-left pixel is only required to be strongly
        // red (red > 200, green < 50), which the grey "no photo" placeholder would not pass.
        assertTrue(AppProdutoTeste.espera(() -> foto.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && android.graphics.Color.red(((android.graphics.drawable.BitmapDrawable) foto.getDrawable()).getBitmap().getPixel(0, 0)) > 200
                && android.graphics.Color.green(((android.graphics.drawable.BitmapDrawable) foto.getDrawable()).getBitmap().getPixel(0, 0)) < 50));
    }

    /** The row shows the client's last sale of the product (73 days ago); the catalogue's "Resumo do pedido" opens the summary of the order being typed, with the item just added. */
    @Test
    public void resumoDoPedidoPeloMenuDoCatalogo() {
        AppProdutoTeste.abreApp();
        // The sale date is set 73 days back, so the card's text at 504 should end with " há 73
        // dias".
        String data = java.time.LocalDate.now().minusDays(73).toString();
        // Company '01' is the company the app starts with (AppTeste.EMPRESA); the item at 493 is
        // one unit of P1 sold for 45.
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_CODIGOTIPOPEDIDO, HPC_DTPEDIDO) VALUES ('01', '700', 'C1', '1', ?)", data);
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOEMPRESA, HPI_QTDEVENDIDA, HPI_QTDECORTADA,"
                + " HPI_VALORVENDA, HPI_CODIGOCLIENTE, HPI_DTPEDIDO, HPI_CODEMBALAGEM) VALUES ('700', 'P1', '1', '01', 1, 0, 45, 'C1', ?, 'UN')", data);
        ProdutoCatalogoActivity activity = abreCatalogoDoPedido();
        RecyclerView lista = activity.findViewById(R.id.recycler_produtos_catalogo);
        activity.onQueryTextSubmit("Arroz");
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        activity.setGridManager(br.com.midatec.util.GridModeSpan.MODE_VENDA_RAPIDA_PHONE);
        AppTeste.idle();
        ProdutoTelasTest.mede(lista);
        TextView ultimaVenda = lista.getChildAt(0).findViewById(R.id.textUltimaVenda);
        // a plain product's quick-sale card has +/- only, not the purchase-order button nor a checkbox
        assertTrue(!lista.getChildAt(0).findViewById(R.id.buttonMultiItem).isShown() && !lista.getChildAt(0).findViewById(R.id.cb_item_product_add).isShown());
        assertTrue(ultimaVenda.getText().toString(), AppProdutoTeste.espera(() -> ultimaVenda.getText().toString().endsWith(" há 73 dias")));
        lista.getChildAt(0).findViewById(R.id.button_item_adicionar).performClick();
        // The added item lands in the catalogue's own order object, mPedido, which the summary
        // then reads.
        assertTrue(avisos(), AppProdutoTeste.espera(() -> activity.mPedido.getItens().size() == 1));

        shadowOf(activity).clickMenuItem(R.id.action_resumo);
        Activity resumo = AppTeste.proxima(activity);
        TextView bruto = resumo.findViewById(R.id.pedido_total_bruto);
        // The expected 105.00 is P1's 100.00 price times the 1.05 index of '30', the only payment
        // condition seeded; commas are turned into dots so the check does not depend on the
        // decimal separator.
        assertTrue(bruto.getText().toString(), AppProdutoTeste.espera(() -> bruto.getText().toString().replace(',', '.').contains("105.00")));
    }

    /** The card labels the product's stock as stock: 47 in stock reads "Estoque: 47", not "Vendido". */
    @Test
    public void cartaoDoCatalogoMostraOEstoqueComoEstoque() {
        AppProdutoTeste.abreApp();
        // P1's stock becomes 47, so its card should read "Estoque: 47".
        AppProdutoTeste.sql("UPDATE GUA_ESTOQUEEMPRESA SET ESE_ESTOQUE = 47 WHERE ESE_CODIGO = 'P1'");
        ProdutoCatalogoActivity activity = abreCatalogoDoPedido();
        RecyclerView lista = activity.findViewById(R.id.recycler_produtos_catalogo);
        activity.onQueryTextSubmit("Arroz");
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        ProdutoTelasTest.mede(lista);
        TextView estoque = ProdutoTelasTest.linha(lista, "Arroz tipo 1").findViewById(R.id.item_estoque_produto);
        assertEquals("Estoque: 47", estoque.getText().toString());
    }

    /**
     * Future stock when the order type may take only local F1: F1's 10 units, less nothing, as the only
     * reservation (5 units of another client's sent order) is at F2, which this order cannot take.
     */
    @Test
    public void cartaoDoCatalogoMostraOEstoqueFuturoDosLocaisPermitidos() {
        AppProdutoTeste.abreApp();
        // Turns on stock by location, so future stock is counted only at the locations the order
        // type may take.
        AppProdutoTeste.sql("UPDATE GUA_PARAMETROS SET PAR_MOVIMENTAESTOQUELOCAL = 'S'");
        // Order type '1' may take only location F1, for regions 1 to 3; the order's price table is
        // in region 1. ?1 reuses the single company argument in every row.
        AppProdutoTeste.sql("INSERT INTO GUA_TIPOPEDIDOESTOQUE (TPE_LOCALESTOQUE, TPE_TIPOPEDIDO, TPE_EMPRESA, TPE_PRACA) VALUES ('F1', '1', ?1, '1'), ('F1', '1', ?1, '2'), ('F1', '1', ?1, '3')", AppProdutoTeste.EMPRESA);
        // P1 has 10 units of future stock at F1 and 20 at F2.
        AppProdutoTeste.sql("INSERT INTO GUA_ESTOQUEEMPRESAFUTURO (ESF_EMPRESA, ESF_CODIGO, ESF_ESTOQUE, ESF_LOCAL) VALUES (?1, 'P1', 10, 'F1'), (?1, 'P1', 20, 'F2')", AppProdutoTeste.EMPRESA);
        // A sent, non-cancelled order from another client, C9, reserves 5 units of P1, but at 542
        // that reservation is placed at F2.
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOTIPOPEDIDO, HPC_CODIGOCLIENTE, HPC_ENVIADO, HPC_STATUSPEDIDO, HPC_ORCAMENTO, HPC_CANCELADO, HPC_DTPEDIDO)"
                + " VALUES (?, '9001', '1', 'C9', 'S', 'ENVIADO', 'N', 'N', date('now'))", AppProdutoTeste.EMPRESA);
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDITENS (HPI_CODIGOEMPRESA, HPI_NUMPEDIDOEMP, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOPRODUTO, HPI_QTDEVENDIDA, HPI_QTDEEMBALAGEM)"
                + " VALUES (?, '9001', '1', 'P1', 5, 1)", AppProdutoTeste.EMPRESA);
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDITENSESTOQUEFUT (HPF_EMPRESA, HPF_NUMPEDIDOEMP, HPF_CODIGOTIPOPEDIDO, HPF_CODIGOPRODUTO, HPF_LOCAL, HPF_QTDEVENDIDA)"
                + " VALUES (?, '9001', '1', 'P1', 'F2', 5)", AppProdutoTeste.EMPRESA);
        ProdutoCatalogoActivity activity = abreCatalogoDoPedido();
        RecyclerView lista = activity.findViewById(R.id.recycler_produtos_catalogo);
        activity.onQueryTextSubmit("Arroz");
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        ProdutoTelasTest.mede(lista);
        TextView futuro = ProdutoTelasTest.linha(lista, "Arroz tipo 1").findViewById(R.id.item_proxima_entrada_produto);
        // 10 at F1, less 0 reserved there; F2's 20 units and its 5-unit reservation are not
        // counted.
        assertEquals("Estoque futuro: 10", futuro.getText().toString());
    }

    /** The catalogue's "Criar lista" opens the lists page, which offers the IARA's ready lists only with the IARA module licensed. */
    @Test
    public void listasDoAssistenteSoSugeremIaraComOModulo() {
        // Without a licensed module, the lists page should hide the IARA suggestions.
        AppProdutoTeste.abreApp();
        ProdutoCatalogoActivity activity = abreCatalogoDoPedido();
        shadowOf(activity).clickMenuItem(R.id.action_wizard);
        Intent assistente = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity listas = Robolectric.buildActivity(br.com.midatec.afv.wizard.ListaWizardActivity.class, assistente).setup().get();
        AppTeste.idle();
        assertEquals(android.view.View.GONE, listas.findViewById(R.id.suggestionLayout).getVisibility());
        // After licensing 409, the lists page is rebuilt from the same Intent and should show at
        // least one suggestion.
        AppTeste.modulos("409");
        listas = Robolectric.buildActivity(br.com.midatec.afv.wizard.ListaWizardActivity.class, assistente).setup().get();
        AppTeste.idle();
        assertEquals(android.view.View.VISIBLE, listas.findViewById(R.id.suggestionLayout).getVisibility());
        RecyclerView sugestoes = listas.findViewById(R.id.rv_suggestionIara);
        assertTrue(sugestoes.getAdapter().getItemCount() > 0);
    }

    /** The catalogue's filter drawer, on its first opening, lists the filter groups of the products shown (their product group). */
    @Test
    public void filtroDoCatalogoListaOsGrupos() {
        AppProdutoTeste.abreApp();
        // G1 is the only group row, of type 'G', so the drawer should list one filter, "Grupos".
        AppProdutoTeste.sql("INSERT INTO GUA_GRUPOS (PRG_CODIGO, PRG_DESCRICAO, PRG_TIPO) VALUES ('G1', 'Graos', 'G')");
        // the filter reads each product's segment, line, supplier, subgroup and status: empty here
        AppProdutoTeste.sql("UPDATE GUA_PRODUTOS SET PRO_CODIGOGRUPO = 'G1', PRO_SEGMENTO = '', PRO_LINHA = '', PRO_CODIGOFORNECEDOR = '', PRO_CODIGOSUBGRUPO = '', PRO_STATUS = ''");
        // Both products stay in group G1 from AppProdutoTeste.produto, so two rows are expected.
        ProdutoCatalogoActivity activity = abreCatalogoDoPedido();
        RecyclerView lista = activity.findViewById(R.id.recycler_produtos_catalogo);
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 2));
        ((androidx.drawerlayout.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.END, false);
        AppTeste.idle();
        RecyclerView grupos = activity.findViewById(R.id.recycler_main_filtro);
        assertTrue(AppProdutoTeste.espera(() -> grupos.getAdapter().getItemCount() == 1));
        // the item search shows only once a group is opened
        android.view.View busca = activity.findViewById(R.id.content_filtro).findViewById(R.id.search_view);
        // The drawer has its own search_view, found inside content_filtro, which stays hidden
        // until a group's items are shown.
        assertEquals(android.view.View.GONE, busca.getVisibility());
        ProdutoTelasTest.linha(grupos, "Grupos").performClick();
        AppTeste.idle();
        assertEquals(android.view.View.VISIBLE, busca.getVisibility());
    }


    /** The price bar's top thumb, dragged down onto the bottom one at the lowest price, can be dragged back up: the bar does not lock. */
    @Test
    public void barraDePrecoFechadaNoMenorPrecoAbreDeNovo() {
        // P1 at 100.0 and P2 at 50.0 give the price bar a range.
        AppProdutoTeste.abreApp();
        ProdutoCatalogoActivity activity = abreCatalogoDoPedido();
        RecyclerView lista = activity.findViewById(R.id.recycler_produtos_catalogo);
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 2));
        ((androidx.drawerlayout.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.END, false);
        AppTeste.idle();
        android.view.View filtro = activity.findViewById(R.id.content_filtro);
        br.com.midatec.util.view.RangeSeekBar<Double> barra = filtro.findViewById(R.id.seekBar);
        TextView de = filtro.findViewById(R.id.et_value_min), ate = filtro.findViewById(R.id.et_value_max);
        // The bar's limits arrive in the background; waiting until max > min means both prices
        // have been read.
        assertTrue(AppProdutoTeste.espera(() -> barra.getAbsoluteMaxValue() > barra.getAbsoluteMinValue()));
        String maior = ate.getText().toString();
        ProdutoTelasTest.mede(barra);

        // Dragging from the right edge to the left edge takes the top thumb down onto the bottom
        // one, so the min and max texts become equal.
        arrasta(barra, barra.getWidth(), 0);
        assertEquals(de.getText().toString(), ate.getText().toString());
        // Dragging from the left edge back to the right edge must move a thumb up again, so the
        // maximum text returns to the value kept at 607.
        arrasta(barra, 0, barra.getWidth());
        assertEquals(maior, ate.getText().toString());
    }

    /** A finger put down at x de, moved to x ate and lifted. */
    private static void arrasta(android.view.View barra, float de, float ate) {
        // ACTION_DOWN is sent at x de; MOVE and UP are sent at x ate; every event is at half the
        // bar's height.
        for (int acao : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            barra.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, acao, acao == android.view.MotionEvent.ACTION_DOWN ? de : ate, barra.getHeight() / 2f, 0));
        }
    }

    /** With two groups chosen in each of two filters, the catalogue lists only the products inside both filters. */
    @Test
    public void doisFiltrosComDoisGruposCadaMostramSoOsProdutosDeAmbos() {
        AppProdutoTeste.abreApp();
        // A third product, Milho (P3), gives one product per mix of chosen and unchosen filters.
        AppProdutoTeste.produto(AppTeste.banco(), "P3", "Milho verde", "7891000000035", 30.0, 5);
        // Groups have type 'G' and lines type 'L'; these become the drawer's two filters, "Grupos"
        // and "Linhas".
        AppProdutoTeste.sql("INSERT INTO GUA_GRUPOS (PRG_CODIGO, PRG_DESCRICAO, PRG_TIPO) VALUES ('G1', 'Graos', 'G'), ('G2', 'Leguminosas', 'G'), ('G3', 'Cereais', 'G'),"
                + " ('L1', 'Linha Um', 'L'), ('L2', 'Linha Dois', 'L'), ('L3', 'Linha Tres', 'L')");
        AppProdutoTeste.sql("UPDATE GUA_PRODUTOS SET PRO_SEGMENTO = '', PRO_CODIGOFORNECEDOR = '', PRO_CODIGOSUBGRUPO = '', PRO_STATUS = ''");
        // Every product gets the same stock of 5, so stock does not change which products are
        // shown.
        AppProdutoTeste.sql("UPDATE GUA_ESTOQUEEMPRESA SET ESE_ESTOQUE = 5");
        // Feijao is in a chosen group but not a chosen line; Milho is in a chosen line but not a chosen group
        AppProdutoTeste.sql("UPDATE GUA_PRODUTOS SET PRO_CODIGOGRUPO = 'G1', PRO_LINHA = 'L1' WHERE PRO_CODIGO = 'P1'");
        AppProdutoTeste.sql("UPDATE GUA_PRODUTOS SET PRO_CODIGOGRUPO = 'G2', PRO_LINHA = 'L3' WHERE PRO_CODIGO = 'P2'");
        AppProdutoTeste.sql("UPDATE GUA_PRODUTOS SET PRO_CODIGOGRUPO = 'G3', PRO_LINHA = 'L2' WHERE PRO_CODIGO = 'P3'");
        ProdutoCatalogoActivity activity = abreCatalogoDoPedido();
        RecyclerView lista = activity.findViewById(R.id.recycler_produtos_catalogo);
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 3));
        ((androidx.drawerlayout.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.END, false);
        AppTeste.idle();
        RecyclerView filtros = activity.findViewById(R.id.recycler_main_filtro);
        assertTrue(AppProdutoTeste.espera(() -> filtros.getAdapter().getItemCount() == 2));

        // Opening "Grupos" shows its items; Graos (G1, P1) and Leguminosas (G2, P2) are chosen,
        // then imageview_voltar returns to the filter list.
        ProdutoTelasTest.linha(filtros, "Grupos").performClick();
        AppTeste.idle();
        ProdutoTelasTest.linha(filtros, "Graos").performClick();
        ProdutoTelasTest.linha(filtros, "Leguminosas").performClick();
        activity.findViewById(R.id.imageview_voltar).performClick();
        AppTeste.idle();
        // From "Linhas", Linha Um (L1, P1) and Linha Dois (L2, P3) are chosen.
        ProdutoTelasTest.linha(filtros, "Linhas").performClick();
        AppTeste.idle();
        ProdutoTelasTest.linha(filtros, "Linha Um").performClick();
        ProdutoTelasTest.linha(filtros, "Linha Dois").performClick();
        activity.findViewById(R.id.imageview_voltar).performClick();
        activity.findViewById(R.id.button_aplicar).performClick();
        AppTeste.idle();

        // Only P1 is both in a chosen group (G1) and in a chosen line (L1): P2's line L3 and P3's
        // group G3 were not chosen.
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        ProdutoTelasTest.linha(lista, "Arroz tipo 1");
    }

}
