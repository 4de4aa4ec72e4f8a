/*
 * Follows the IARA flows from the order catalogue under Robolectric. Robolectric does not launch
 * started screens, so each step reads the Intent the current screen started and builds the next
 * activity from it. Both tests start the app with module 409, seed the client's order history and
 * open the catalogue through ProdutoCatalogoPedidoTest.abreCatalogoDoPedido. That helper's static
 * pedido field is how the first test checks the item that reached the order. The nested Arquivos
 * provider serves a CSV file through its static arquivo field, which must be set before the
 * provider answers the import screen's reads.
 */
package br.com.midatec.afv.produto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.pedido.sugestao.CatalogoIaraSugestaoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * IARA from the order catalogue (the order entry's FAB opens the catalogue). A class of its own: the
 * model CSV is shared through the FileProvider, whose roots are the first application's of the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class ProdutoCatalogoIaraTest {

    /**
     * With the IARA module the order catalogue shows IARA; its menu
     * opens the client's mix in the suggestion catalogue, which adds it to the order; it shares the
     * model CSV and imports a picked CSV, whose malformed line goes to the error screen.
     */
    @Test
    public void iara_listasProntasModeloEImportacaoCsv() throws Exception {
        // Module 409 is licensed before the catalogue opens, because the IARA button checked at
        // 203 depends on it.
        AppProdutoTeste.abreApp("409");
        // the client bought P1 before: it is in the client's mix
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_CODIGOTIPOPEDIDO, HPC_ORCAMENTO, HPC_DTPEDIDO)"
                + " VALUES (?, '900', 'C1', '1', 'N', date('now'))", AppProdutoTeste.EMPRESA);
        // The item row is tied to header '900' by number, company and order type, which makes P1
        // part of client C1's mix.
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDITENS (HPI_CODIGOEMPRESA, HPI_NUMPEDIDOEMP, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOCLIENTE, HPI_CODIGOPRODUTO, HPI_QTDEVENDIDA)"
                + " VALUES (?, '900', '1', 'C1', 'P1', 3)", AppProdutoTeste.EMPRESA);
        ProdutoCatalogoActivity catalogo = ProdutoCatalogoPedidoTest.abreCatalogoDoPedido();
        android.widget.ImageView marcaMix = ProdutoTelasTest.linha(catalogo.findViewById(R.id.recycler_produtos_catalogo), "Arroz tipo 1").findViewById(R.id.mix_cliente);
        assertTrue(marcaMix.getVisibility() == android.view.View.VISIBLE && marcaMix.getDrawable() != null); // the mix marker shows an image
        android.view.View iara = catalogo.findViewById(R.id.button_iara);
        assertEquals(android.view.View.VISIBLE, iara.getVisibility());
        iara.performClick();
        // The presentation was started for a result, so it is read from the for-result queue, not
        // from the plain started list.
        Intent menu = shadowOf(catalogo).getNextStartedActivityForResult().intent;
        assertEquals(br.com.midatec.afv.iara.IaraApresentacaoActivity.class.getName(), menu.getComponent().getClassName());
        br.com.midatec.afv.iara.IaraApresentacaoActivity apresentacao =
                Robolectric.buildActivity(br.com.midatec.afv.iara.IaraApresentacaoActivity.class, menu).setup().get();
        RecyclerView itens = apresentacao.findViewById(R.id.recyclerViewProductList);
        // A RecyclerView has no child views until it is laid out, and getChildAt below needs them.
        ProdutoTelasTest.mede(itens);
        // There are four entries: index 1 holds the ready lists and index 3 the file import used
        // further down.
        assertEquals(4, itens.getAdapter().getItemCount());

        // ready lists → the client's mix in the suggestion catalogue
        itens.getChildAt(1).performClick();
        Intent listas = shadowOf(apresentacao).getNextStartedActivityForResult().intent;
        assertEquals(br.com.midatec.afv.iara.IaraMenuRecursiveActivity.class.getName(), listas.getComponent().getClassName());
        br.com.midatec.afv.iara.IaraMenuRecursiveActivity recursivo =
                Robolectric.buildActivity(br.com.midatec.afv.iara.IaraMenuRecursiveActivity.class, listas).setup().get();
        RecyclerView prontas = recursivo.findViewById(R.id.rv_menu_recursivo);
        ProdutoTelasTest.mede(prontas);
        prontas.getChildAt(0).performClick();
        Intent sugestao = shadowOf(recursivo).getNextStartedActivityForResult().intent;
        assertEquals(CatalogoIaraSugestaoActivity.class.getName(), sugestao.getComponent().getClassName());
        CatalogoIaraSugestaoActivity sugeridos = Robolectric.buildActivity(CatalogoIaraSugestaoActivity.class, sugestao).setup().get();
        RecyclerView mix = sugeridos.findViewById(R.id.recycler_sugestao_catalogo);
        // The adapter fills in the background, so the test polls; the failure message holds the
        // last toast or dialog and the screen's texts. Exactly one item is expected because only
        // P1 is in the mix.
        assertTrue(ProdutoCatalogoPedidoTest.avisos() + ProdutoTelasTest.textos(sugeridos.getWindow().getDecorView()), AppProdutoTeste.espera(() -> mix.getAdapter() != null && mix.getAdapter().getItemCount() == 1));
        shadowOf(sugeridos).clickMenuItem(R.id.action_select);
        // Select and then add, so the chosen mix goes to the order; the screen should then finish
        // with RESULT_OK, and P1 should be in the order held by the static pedido.
        shadowOf(sugeridos).clickMenuItem(R.id.action_add);
        assertTrue(AppProdutoTeste.espera(sugeridos::isFinishing));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(sugeridos).getResultCode());
        assertNotNull(ProdutoCatalogoPedidoTest.pedido.getPresenter().getPedido().getItem("P1"));

        // import a file: the model is shared from the app's assets, a picked CSV is imported
        itens.getChildAt(3).performClick();
        Intent importa = shadowOf(apresentacao).getNextStartedActivityForResult().intent;
        br.com.midatec.afv.iara.importacao.ImportaArquivosActivity importacao =
                Robolectric.buildActivity(br.com.midatec.afv.iara.importacao.ImportaArquivosActivity.class, importa).setup().get();
        importacao.findViewById(R.id.btn_modelo).performClick();
        // The model button starts a chooser; the ACTION_SEND it wraps sits in EXTRA_INTENT, and a
        // non-null EXTRA_STREAM shows that a file URI was attached.
        Intent modelo = shadowOf(importacao).getNextStartedActivity();
        Intent envio = modelo.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertNotNull(envio.getParcelableExtra(Intent.EXTRA_STREAM));

        java.io.File csv = new java.io.File(GuaApp.getInstance().getCacheDir(), "lista.csv");
        // A header and two rows: P1 has the number 2, while P2 has the word "duas" as its
        // quantity, which is the single malformed line expected on the error screen.
        java.nio.file.Files.write(csv.toPath(), "Código;Quantidade;Valor unitário;Embalagem\nP1;2;;UN\nP2;duas;;UN\n".getBytes("UTF-8"));
        // The provider's query and openFile both read this static field, so it must be set before
        // the provider is registered and asked for the file.
        Arquivos.arquivo = csv;
        // The authority "teste.arquivos" matches the content URI handed back as the picker's
        // result below.
        org.robolectric.Robolectric.setupContentProvider(Arquivos.class, "teste.arquivos");
        importacao.findViewById(R.id.btn_selecionar).performClick();
        Intent escolha = shadowOf(importacao).getNextStartedActivityForResult().intent;
        // The picker start also sits in the plain started list; it is drained here so the poll at
        // 254 finds only the error screen.
        shadowOf(importacao).getNextStartedActivity(); // the same start, in the list of all started screens
        shadowOf(importacao).receiveResult(escolha, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://teste.arquivos/lista.csv")));
        // A one-element array lets the lambda store the Intent it polled, because lambdas may only
        // capture effectively final locals.
        Intent[] erro = new Intent[1];
        assertTrue(AppProdutoTeste.espera(() -> (erro[0] = shadowOf(importacao).getNextStartedActivity()) != null));
        assertEquals(br.com.midatec.afv.iara.importacao.ErroImportacaoActivity.class.getName(), erro[0].getComponent().getClassName());
        br.com.midatec.afv.iara.importacao.ErroImportacaoActivity erros =
                Robolectric.buildActivity(br.com.midatec.afv.iara.importacao.ErroImportacaoActivity.class, erro[0]).setup().get();
        RecyclerView linhas = erros.findViewById(R.id.recycler_view_erro);
        ProdutoTelasTest.mede(linhas);
        // One error row, for the P2 line whose quantity is not a number.
        assertEquals(1, linhas.getAdapter().getItemCount());
    }

    /** The ready list of the two last orders suggests what those two orders hold, not an older one's products. */
    @Test
    public void iara_doisUltimosPedidosSoOsDoisUltimos() {
        // Checks that the "last two orders" list ignores an older order's products.
        AppProdutoTeste.abreApp("409");
        // Each row is order number, date offset for SQLite date('now', ?), product. P1 is only in
        // order 901 two days back, while the two latest orders (902 and 903) hold only P2, so the
        // suggestion should list exactly one product.
        String[][] pedidos = {{"901", "-2 days", "P1"}, {"902", "-1 days", "P2"}, {"903", "0 days", "P2"}};
        for (String[] pedido : pedidos) {
            // The headers also set HPC_CANCELADO 'N' and a freight description, unlike the first
            // test's header.
            AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_CODIGOTIPOPEDIDO, HPC_ORCAMENTO, HPC_CANCELADO, HPC_DESCRICAOFRETE, HPC_DTPEDIDO)"
                    + " VALUES (?, ?, 'C1', '1', 'N', 'N', 'C', date('now', ?))", AppProdutoTeste.EMPRESA, pedido[0], pedido[1]);
            AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDITENS (HPI_CODIGOEMPRESA, HPI_NUMPEDIDOEMP, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOCLIENTE, HPI_CODIGOPRODUTO, HPI_QTDEVENDIDA, HPI_CODEMBALAGEM)"
                    + " VALUES (?, ?, '1', 'C1', ?, 3, 'UN')", AppProdutoTeste.EMPRESA, pedido[0], pedido[2]);
        }
        ProdutoCatalogoActivity catalogo = ProdutoCatalogoPedidoTest.abreCatalogoDoPedido();
        catalogo.findViewById(R.id.button_iara).performClick();
        br.com.midatec.afv.iara.IaraApresentacaoActivity apresentacao = Robolectric.buildActivity(
                br.com.midatec.afv.iara.IaraApresentacaoActivity.class, shadowOf(catalogo).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView itens = apresentacao.findViewById(R.id.recyclerViewProductList);
        ProdutoTelasTest.mede(itens);
        itens.getChildAt(1).performClick();
        br.com.midatec.afv.iara.IaraMenuRecursiveActivity recursivo = Robolectric.buildActivity(
                br.com.midatec.afv.iara.IaraMenuRecursiveActivity.class, shadowOf(apresentacao).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView prontas = recursivo.findViewById(R.id.rv_menu_recursivo);
        // The ready list is picked by its label text, not by position.
        ProdutoTelasTest.linha(prontas, recursivo.getString(R.string.ultimos_pedidos)).performClick();
        CatalogoIaraSugestaoActivity sugeridos = Robolectric.buildActivity(CatalogoIaraSugestaoActivity.class,
                shadowOf(recursivo).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView lista = sugeridos.findViewById(R.id.recycler_sugestao_catalogo);
        // The first wait only asks for a non-empty adapter, so if the count at 289 is wrong, its
        // message lists the rows actually shown.
        assertTrue(ProdutoCatalogoPedidoTest.avisos() + ProdutoTelasTest.textos(sugeridos.getWindow().getDecorView()), AppProdutoTeste.espera(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0));
        assertEquals(ProdutoTelasTest.textos(lista).toString(), 1, lista.getAdapter().getItemCount());
    }

    /** A document provider as the system picker hands one: a CSV file with its MIME type. */
    public static class Arquivos extends android.content.ContentProvider {
        /**
         * Set by the test before use; it is static because Robolectric creates the provider
         * instance itself.
         */
        static java.io.File arquivo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] colunas, String s, String[] a, String o) {
            // Whatever the URI or projection, the cursor has one row with the two columns a picked
            // document is read by: its MIME type and display name.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"mime_type", "_display_name"});
            c.addRow(new Object[]{"text/csv", arquivo.getName()});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "text/csv";
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String modo) throws java.io.FileNotFoundException {
            // Every URI opens the same file read-only; the mode argument is ignored.
            return android.os.ParcelFileDescriptor.open(arquivo, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            // Writes are not supported: insert gives no URI, and delete and update at 325 and 330
            // report zero rows.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
