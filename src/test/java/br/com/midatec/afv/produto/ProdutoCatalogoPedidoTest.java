package br.com.midatec.afv.produto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.pedido.ItemPedidoActivity;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.CondicaoPagamentoRep;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.afv.persistence.TipoPedidoRep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The product catalogue inside an order, started as the order's FAB starts it (no extras; the order
 * travels in the order component).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class ProdutoCatalogoPedidoTest {

    /** The order the order entry hands on: client C1, company 01, table T1, sale type 1. */
    static Pedido pedidoAberto() {
        GuaApp app = GuaApp.getInstance();
        Pedido pedido = new Pedido();
        pedido.setCliente(ClienteRep.getInstance(app).getById("C1"));
        pedido.setEmpresa(EmpresaRep.getInstance(app).getAll().get(0));
        pedido.setTabelaPreco(TabelaPrecoRep.getInstance(app).getAll().get(0));
        pedido.setTipoPedido(TipoPedidoRep.getInstance(app).getById("1"));
        pedido.setCondicaoPagto(CondicaoPagamentoRep.getInstance(app).getAll().get(0));
        pedido.setNumeroPedidoERP("1001");
        app.createPedidoComponent(pedido);
        return pedido;
    }

    /** Job 1: all products, a text search, the item editor, and the medicine password for a client without SIVISA. */
    @Test
    public void catalogoDoPedido_buscaAbreOItemEPedeASenhaDoMedicamento() {
        AppProdutoTeste.abreApp();
        SQLiteDatabase db = AppProdutoTeste.banco();
        AppProdutoTeste.produto(db, "P3", "Dipirona gotas", "7896000000017", 12.0, 5);
        db.execSQL("UPDATE GUA_PRODUTOS SET PRO_TIPOMEDICAMENTO = '1' WHERE PRO_CODIGO = 'P3'");
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_VALIDASIVISA = 2");
        ParametrosRep.getInstance(GuaApp.getInstance()).load("7", AppProdutoTeste.EMPRESA);
        pedidoAberto();

        ProdutoCatalogoActivity activity = Robolectric.buildActivity(ProdutoCatalogoActivity.class,
                new Intent(GuaApp.getInstance(), ProdutoCatalogoActivity.class)).setup().get();
        RecyclerView lista = activity.findViewById(R.id.recycler_produtos_catalogo);
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 3));

        activity.onQueryTextSubmit("Arroz");
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        ProdutoTelasTest.mede(lista);
        ProdutoTelasTest.linha(lista, "Arroz tipo 1").performClick();
        Intent item = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ItemPedidoActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("P1", item.getStringExtra("extra_produto"));

        // quick sale: adding the medicine asks the password
        activity.onQueryTextSubmit("Dipirona");
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        activity.setGridManager(br.com.midatec.util.GridModeSpan.MODE_VENDA_RAPIDA_PHONE);
        AppProdutoTeste.idle();
        ProdutoTelasTest.mede(lista);
        lista.getChildAt(0).findViewById(R.id.ib_add).performClick();
        AppProdutoTeste.idle();
        Dialog senha = ShadowDialog.getLatestDialog();
        assertNotNull(senha);
        assertTrue(ProdutoTelasTest.textos(senha.getWindow().getDecorView()).toString(),
                ProdutoTelasTest.textos(senha.getWindow().getDecorView()).contains(activity.getString(2131887977)));
    }

    /**
     * Job 9: with the IARA module the catalogue shows IARA; its menu opens the ready lists into the
     * suggestion catalogue, shares the model CSV and imports a picked CSV, whose unknown code goes to
     * the error screen.
     */
    @Test
    public void iara_listasProntasModeloEImportacaoCsv() throws Exception {
        AppProdutoTeste.abreApp("409");
        pedidoAberto();
        ProdutoCatalogoActivity catalogo = Robolectric.buildActivity(ProdutoCatalogoActivity.class,
                new Intent(GuaApp.getInstance(), ProdutoCatalogoActivity.class)).setup().get();
        AppProdutoTeste.idle();
        android.view.View iara = catalogo.findViewById(R.id.button_iara);
        assertEquals(android.view.View.VISIBLE, iara.getVisibility());
        iara.performClick();
        Intent menu = shadowOf(catalogo).getNextStartedActivityForResult().intent;
        assertEquals(br.com.midatec.afv.iara.IaraApresentacaoActivity.class.getName(), menu.getComponent().getClassName());
        br.com.midatec.afv.iara.IaraApresentacaoActivity apresentacao =
                Robolectric.buildActivity(br.com.midatec.afv.iara.IaraApresentacaoActivity.class, menu).setup().get();
        RecyclerView itens = apresentacao.findViewById(R.id.recyclerViewProductList);
        ProdutoTelasTest.mede(itens);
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
        assertEquals(br.com.midatec.afv.pedido.sugestao.CatalogoIaraSugestaoActivity.class.getName(), sugestao.getComponent().getClassName());

        // import a file: the model is shared from the app's assets, a picked CSV is imported
        itens.getChildAt(3).performClick();
        Intent importa = shadowOf(apresentacao).getNextStartedActivityForResult().intent;
        br.com.midatec.afv.iara.importacao.ImportaArquivosActivity importacao =
                Robolectric.buildActivity(br.com.midatec.afv.iara.importacao.ImportaArquivosActivity.class, importa).setup().get();
        importacao.findViewById(R.id.btn_modelo).performClick();
        Intent modelo = shadowOf(importacao).getNextStartedActivity();
        Intent envio = modelo.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertNotNull(envio.getParcelableExtra(Intent.EXTRA_STREAM));

        java.io.File csv = new java.io.File(GuaApp.getInstance().getCacheDir(), "lista.csv");
        java.nio.file.Files.write(csv.toPath(), "Código;Quantidade;Valor unitário;Embalagem\nP1;2;;UN\nXX9;1;;UN\n".getBytes("UTF-8"));
        Arquivos.arquivo = csv;
        org.robolectric.Robolectric.setupContentProvider(Arquivos.class, "teste.arquivos");
        importacao.findViewById(R.id.btn_selecionar).performClick();
        Intent escolha = shadowOf(importacao).getNextStartedActivityForResult().intent;
        shadowOf(importacao).getNextStartedActivity(); // the same start, in the list of all started screens
        shadowOf(importacao).receiveResult(escolha, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://teste.arquivos/lista.csv")));
        Intent[] erro = new Intent[1];
        assertTrue(AppProdutoTeste.espera(() -> (erro[0] = shadowOf(importacao).getNextStartedActivity()) != null));
        assertEquals(br.com.midatec.afv.iara.importacao.ErroImportacaoActivity.class.getName(), erro[0].getComponent().getClassName());
        br.com.midatec.afv.iara.importacao.ErroImportacaoActivity erros =
                Robolectric.buildActivity(br.com.midatec.afv.iara.importacao.ErroImportacaoActivity.class, erro[0]).setup().get();
        RecyclerView linhas = erros.findViewById(R.id.recycler_view_erro);
        ProdutoTelasTest.mede(linhas);
        assertEquals(1, linhas.getAdapter().getItemCount());
    }

    /** A document provider as the system picker hands one: a CSV file with its MIME type. */
    public static class Arquivos extends android.content.ContentProvider {
        static java.io.File arquivo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] colunas, String s, String[] a, String o) {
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
            return android.os.ParcelFileDescriptor.open(arquivo, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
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
