/*
 * Runs the B2B module against local HTTP servers for the quotes service, the link shortener and
 * the image store. Setup opens the app with order 1001 and adds a carrier, product P1 and one item
 * of 5 at 20.00 with a total of 100. The first test goes the whole way: B2B switched on, save,
 * promotions, expiry date, a chooser with the short link, the client flags, two uploaded images
 * and the upload worker's state. It then has a client's web order posted to the quotes service and
 * fetched back by BuscaPedidosB2BTask as a new local order. The second test posts a web order
 * whose template the device never saved and checks the server still lists it as pending.
 */
package br.com.midatec.afv.pedido.modulos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.midatec.afv.pedido.AppModulosTeste.quotes;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.AppModulosTeste;
import br.com.midatec.afv.pedido.PedidoActivity;
import br.com.midatec.afv.pedido.modulos.b2b.AboutB2BActivity;
import br.com.midatec.afv.persistence.PedidoRep;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

import standin.QuotesStandIn;
import standin.ShortenerStandIn;

/** The B2B order: sent to the quotes service with its link's expiry date, then its short link to the client. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class ModulosB2BTest {

    /**
     * The main activity's fragment manager is what the B2B fetch task is attached to.
     */
    private br.com.midatec.afv.app.GuaMainActivity principal;

    @Before
    public void dados() throws Exception {
        principal = AppModulosTeste.abrePedido();
        SQLiteDatabase db = AppModulosTeste.banco();
        // Carrier 9 is inserted and then set on every order header, so the order has a carrier
        // when it is saved.
        db.execSQL("INSERT INTO GUA_TRANSPORTADORA (TRA_CODIGO, TRA_NOME, TRA_TIPOFRETE) VALUES (?, ?, ?)", new Object[]{"9", "TRANSPORTES NOVE", "CF"});
        db.execSQL("UPDATE GUA_HISTPEDCAB SET HPC_TRANSPORTADORA = ?", new Object[]{"9"});
        db.execSQL("INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO) VALUES (?, ?, ?)", new Object[]{"P1", AppModulosTeste.EMPRESA, "Produto P1"});
        // no base commission value: the order's commission percentage is NaN, which its B2B template keeps
        db.execSQL("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOEMPRESA, HPI_QTDEVENDIDA, HPI_SEQUENCIADIGITA,"
                + " HPI_DESCRICAOEMB, HPI_CODEMBALAGEM, HPI_CODIGOTABELA, HPI_CODIGOCOMISSAO, HPI_VALORVENDA, HPI_VALORTOTAL) VALUES (?, 'P1', ?, ?, 5, 1, 'UN', 'UN', '1', '1', 20, 100)",
                new Object[]{"1001", AppModulosTeste.TIPO_VENDA, AppModulosTeste.EMPRESA});
        // Each helper opens its own database handle, so this one is closed once the rows are in.
        db.close();
    }

    @After
    public void para() {
        // Runs after each test, whether it passed or failed.
        AppModulosTeste.para();
    }

    /**
     * Returns the given column of client C1 as a string, or null when the row is absent.
     */
    private static String cliente(String coluna) {
        SQLiteDatabase db = AppModulosTeste.banco();
        Cursor c = db.rawQuery("SELECT " + coluna + " FROM GUA_CLIENTES WHERE CLI_CODIGOCLIENTE = ?", new String[]{"C1"});
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return s;
    }

    /**
     * Reads the state of the first WorkInfo tagged for the image worker; get() blocks on the
     * future, and any failure, including an empty list making get(0) throw, becomes an
     * AssertionError so the test fails.
     */
    private static androidx.work.WorkInfo.State estado() {
        try {
            return androidx.work.WorkManager.getInstance(GuaApp.getInstance()).getWorkInfosByTag(SendImagesS3Worker.TAG).get().get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The seller turns the order into B2B (about screen), saves it with the link's expiry date; the quotes service keeps it, the client is marked and gets the short link, the images go to the image store. */
    @Test
    public void pedidoB2BEnviadoComLinkAoCliente() throws Exception {
        // Turns on the modules by the code this test passes.
        AppTeste.modulos("411");
        // the order's product image and the company's, which the B2B send hands to the image upload
        java.io.File imagens = new java.io.File(br.com.midatec.afv.parametro.Param.getParam().getLocalImagem()[0]);
        imagens.mkdirs();
        // The two files get different bytes (1,2,3 and 4,5), so the later checks can tell which
        // file landed under which key.
        java.nio.file.Files.write(new java.io.File(imagens, "P1_02.jpg").toPath(), new byte[]{1, 2, 3});
        java.nio.file.Files.write(java.nio.file.Paths.get(br.com.midatec.afv.app.ApplicationPath.getInstance().getPathImagensEmpresa(), "01.jpg"), new byte[]{4, 5});
        standin.S3StandIn s3 = new standin.S3StandIn();
        // The image store must be listening before the save, because the upload worker runs during
        // the send; it is stopped once the uploads are checked.
        s3.start(standin.S3StandIn.DEFAULT_PORT);
        AppModulosTeste.dispositivo();
        Pedido pedido = PedidoRep.getInstance().getPedido("1001", AppModulosTeste.TIPO_VENDA, AppModulosTeste.EMPRESA);
        Intent edicao = new Intent(GuaApp.getInstance(), PedidoActivity.class);
        // The activity receives the order without its items, as an edit of the stored order.
        edicao.putExtra(PedidoActivity.EXTRA_PEDIDO, pedido.cloneSemItens());
        PedidoActivity tela = Robolectric.buildActivity(PedidoActivity.class, edicao).setup().get();
        AppModulosTeste.idle();

        // B2B on: the module's about screen
        ((SwitchCompat) tela.findViewById(R.id.switch_compat_b2b)).setChecked(true);
        // Advances the main looper's clock by 200 ms so work the switch change posted with a delay
        // runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent sobre = shadowOf(tela).getNextStartedActivity();
        assertEquals(AboutB2BActivity.class.getName(), sobre.getComponent().getClassName());
        AboutB2BActivity about = Robolectric.buildActivity(AboutB2BActivity.class, sobre).setup().get();
        // Closing the about screen finishes it, which returns control to the order entry.
        about.findViewById(R.id.about_module_close).performClick();
        assertTrue(about.isFinishing());

        // save: the promotions step, then the link's expiry date
        shadowOf(tela).clickMenuItem(R.id.action_salvar_pedido);
        AppModulosTeste.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult promocoes;
        // Skips other for-result requests until the promotions request code; if none remains, the
        // call returns null and reading requestCode throws, failing the test.
        do promocoes = shadowOf(tela).getNextStartedActivityForResult();
        while (promocoes.requestCode != br.com.midatec.afv.pedido.BasePedidoPresenter.REQUEST_PROMOCAO);
        // The real promotions screen is built and left to finish by itself, and its own result
        // code and intent are handed back to the order.
        br.com.midatec.afv.pedido.PromocoesActivity promo = Robolectric.buildActivity(br.com.midatec.afv.pedido.PromocoesActivity.class, promocoes.intent).setup().get();
        assertTrue(AppModulosTeste.espera(promo::isFinishing));
        shadowOf(tela).receiveResult(promocoes.intent, shadowOf(promo).getResultCode(), shadowOf(promo).getResultIntent());
        DialogDataExpiracao[] data = new DialogDataExpiracao[1];
        // Polls until the expiry-date dialog has been added under its tag.
        assertTrue(AppModulosTeste.espera(() -> (data[0] = (DialogDataExpiracao) tela.getSupportFragmentManager().findFragmentByTag("DialogDataExpiracao")) != null));
        Calendar expira = Calendar.getInstance();
        // The link expires ten days from now; setting the date directly and pressing continue
        // sends the order.
        expira.add(Calendar.DAY_OF_MONTH, 10);
        data[0].onDateSelected(expira);
        data[0].getDialog().findViewById(R.id.data_expiracao_continuar).performClick();

        // sent: the template at the quotes service, the client marked, the short link to the client
        Intent[] chooser = new Intent[1];
        // Polls the for-result intents and keeps only the chooser; the others are dropped as they
        // are read.
        assertTrue(AppModulosTeste.espera(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult proxima = shadowOf(tela).getNextStartedActivityForResult();
            if (proxima != null && Intent.ACTION_CHOOSER.equals(proxima.intent.getAction())) chooser[0] = proxima.intent;
            return chooser[0] != null;
        }));
        // The chooser wraps the real e-mail intent, whose text must hold a link on the shortener's
        // port.
        Intent email = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("compras@cliente.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:" + ShortenerStandIn.DEFAULT_PORT + "/"));
        // The template must be stored at the quotes service under the client's CNPJ and the same
        // keys the later POST path uses.
        String template = quotes.template("11222333000181", "7", "0", "11222333000181");
        assertNotNull(template);
        // The send marks the client as B2B and stores the link's expiry date.
        assertEquals("S", cliente("CLI_TEMB2B"));
        assertNotNull(cliente("CLI_DATAEXPIRAB2B"));
        // the images go to the image store (SendImagesS3Worker through WorkManager), named without the "_02" suffix
        assertTrue(AppModulosTeste.espera(() -> s3.objects().size() == 2));
        // P1_02.jpg is stored as products/P1.jpg under the client's CNPJ, without the suffix.
        org.junit.Assert.assertArrayEquals(new byte[]{1, 2, 3}, s3.object("afv-images", "customers/11222333000181/products/P1.jpg"));
        org.junit.Assert.assertArrayEquals(new byte[]{4, 5}, s3.object("afv-images", "customers/11222333000181/company/01.jpg"));
        // Polled until the upload work reports SUCCEEDED.
        assertTrue(AppModulosTeste.espera(() -> estado() == androidx.work.WorkInfo.State.SUCCEEDED));
        s3.stop();
        // the chooser's return closes the order
        shadowOf(tela).receiveResult(chooser[0], android.app.Activity.RESULT_CANCELED, null);
        assertTrue(tela.isFinishing());

        // the client orders 3 on the web page; the sync's fetch rebuilds it from the saved template as a local order
        com.google.gson.JsonObject feito = com.google.gson.JsonParser.parseString(template).getAsJsonObject();
        // The first item's quantity goes from 5 to 3, which the fetched order must carry.
        feito.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("quantidade", 3);
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + QuotesStandIn.DEFAULT_PORT + "/b2b/order/placed/11222333000181/7/0").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(feito.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // 201 means the quotes service accepted the placed order.
        assertEquals(201, post.getResponseCode());
        boolean[] fim = new boolean[1];
        // The fetch task is obtained with the main activity's fragment manager, and the listener
        // only raises a flag when it finishes.
        br.com.midatec.async.SingleAsynchronous busca = br.com.midatec.async.AsynchronousProviders.of(
                br.com.midatec.afv.pedido.modulos.b2b.BuscaPedidosB2BTask.class, principal.getSupportFragmentManager());
        busca.attachListener(new br.com.midatec.async.OnAsynchronousListener<Void>() {
            @Override public void onError(String id, Exception e) { }
            @Override public void onProgress(String id, br.com.midatec.async.Progress progress) { }
            @Override public void onFinish(br.com.midatec.async.Asynchronous asyncTask) { fim[0] = true; }
        });
        busca.execute();
        assertTrue(AppModulosTeste.espera(() -> fim[0]));
        SQLiteDatabase db = AppModulosTeste.banco();
        // Joins headers to items, keeps B2B quote status and excludes the original 1001, so the
        // only row left is the order rebuilt from the web order.
        Cursor c = db.rawQuery("SELECT HPI_QTDEVENDIDA FROM GUA_HISTPEDCAB JOIN GUA_HISTPEDITENS ON HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP WHERE HPC_STATUSPEDIDO = ? AND HPC_NUMPEDIDOEMP <> ?",
                new String[]{"ORC. B2B", "1001"});
        assertTrue(c.moveToFirst());
        assertEquals(3.0, c.getDouble(0), 0.001);
        c.close();
        db.close();
    }

    /** A client's web order whose template is not on this device is not taken: it stays waiting at the quotes service. */
    @Test
    public void pedidoB2BSemTemplateNoAparelhoFicaPendenteNoServidor() throws Exception {
        AppTeste.modulos("411");
        String b2b = "http://127.0.0.1:" + QuotesStandIn.DEFAULT_PORT + "/b2b/order/";
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(b2b + "placed/11222333000181/7/0").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // A template id the device never saved, with no items.
        post.getOutputStream().write("{\"template\":\"11222333000181_1\",\"items\":[]}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(201, post.getResponseCode());

        boolean[] fim = new boolean[1];
        br.com.midatec.async.SingleAsynchronous busca = br.com.midatec.async.AsynchronousProviders.of(
                br.com.midatec.afv.pedido.modulos.b2b.BuscaPedidosB2BTask.class, principal.getSupportFragmentManager());
        busca.attachListener(new br.com.midatec.async.OnAsynchronousListener<Void>() {
            // Only onFinish is needed; the flag is all the wait below reads.
            @Override public void onFinish(br.com.midatec.async.Asynchronous asyncTask) { fim[0] = true; }
        });
        busca.execute();
        assertTrue(AppModulosTeste.espera(() -> fim[0]));

        // The company listing shows the orders still waiting; a totalElements of 1 means the fetch
        // did not take the order.
        java.net.HttpURLConnection pendentes = (java.net.HttpURLConnection) new java.net.URL(b2b + "company/11222333000181/7/0").openConnection();
        String corpo = new String(pendentes.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(corpo, corpo.startsWith("{\"totalElements\":1,"));
    }
}
