package br.com.midatec.afv.pedido.modulos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.appcompat.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.pedido.AppModulosTeste;
import br.com.midatec.afv.pedido.PedidoDetailActivity;
import br.com.midatec.afv.pedido.modulos.orcamento.DialogOrcamentoOpcoes;
import br.com.midatec.sinc.model.Module;
import br.com.midatec.sinc.persistence.GuaSharedRep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.QuotesStandIn;
import standin.ShortenerStandIn;

/** The order modules (web quotes, web proposals, B2B) reached from the order detail's menu and the sync. */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
@Config(application = GuaApp.class)
public class ModulosPedidoTest {

    private final QuotesStandIn quotes = new QuotesStandIn();
    private final ShortenerStandIn shortener = new ShortenerStandIn();
    private br.com.midatec.afv.app.GuaMainActivity main;

    @Before
    public void dados() throws Exception {
        quotes.start(QuotesStandIn.DEFAULT_PORT);
        shortener.start(ShortenerStandIn.DEFAULT_PORT);
        main = AppModulosTeste.abreApp();
        AppModulosTeste.cliente("C1", "Cliente Um", "11.222.333/0001-81");
        SQLiteDatabase db = AppModulosTeste.banco();
        db.execSQL("DELETE FROM GUA_MUNICIPIOS WHERE MUN_CODIGOMUNICIPIO = ?", new Object[]{"3550308"});
        db.execSQL("INSERT INTO GUA_MUNICIPIOS (MUN_NOME, MUN_CODIGOMUNICIPIO, MUN_ESTADO) VALUES (?, ?, ?)", new Object[]{"SAO PAULO", "3550308", "SP"});
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_TIPOPESSOA = 'J', CLI_EMAIL = ?, CLI_CODIGOMUNICIPIO = ? WHERE CLI_CODIGOCLIENTE = ?", new Object[]{"compras@cliente.example", "3550308", "C1"});
        db.close();
        AppModulosTeste.pedido("1001", "C1", "DIGITADO", 100.0, "N");
        db = AppModulosTeste.banco();
        db.execSQL("DELETE FROM GUA_FORMAPAGTO");
        db.execSQL("DELETE FROM GUA_CONDPGTO");
        db.execSQL("INSERT INTO GUA_FORMAPAGTO (FPG_CODIGO, FPG_DESCRICAO) VALUES (?, ?)", new Object[]{"1", "BOLETO"});
        db.execSQL("INSERT INTO GUA_CONDPGTO (CPG_CODIGO, CPG_DESCRICAO) VALUES (?, ?)", new Object[]{"30", "30 DIAS"});
        db.execSQL("UPDATE GUA_HISTPEDCAB SET HPC_FORMAPAGAMENTO = ?, HPC_CODCONDPGTO = ?, HPC_DESCRICAOFRETE = ?", new Object[]{"1", "30", "C"});
        db.close();
        // the image loader's context, which its manifest provider hands it at the app's start
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "br.com.midatec.afv.com.squareup.picasso");
    }

    @After
    public void para() {
        quotes.stop();
        shortener.stop();
    }

    private static void modulos(String... ids) {
        StringBuilder json = new StringBuilder("[");
        for (String id : ids) json.append(json.length() > 1 ? "," : "").append("{\"id\":\"").append(id).append("\"}");
        List<Module> lista = new Gson().fromJson(json.append("]").toString(), new TypeToken<List<Module>>() {}.getType());
        GuaSharedRep.getInstance().putModules(lista);
    }

    /** Opens the order detail as a list row does and picks an entry of the header's overflow menu. */
    private static PedidoDetailActivity abreMenu(String numero, int item) {
        Intent intent = new Intent(GuaApp.getInstance(), PedidoDetailActivity.class);
        intent.putExtra("item_id", numero);
        intent.putExtra("arg_tipopedido", AppModulosTeste.TIPO_VENDA);
        intent.putExtra("arg_codigoempresa", AppModulosTeste.EMPRESA);
        intent.putExtra("arg_casasDecimais", 2);
        PedidoDetailActivity detalhe = Robolectric.buildActivity(PedidoDetailActivity.class, intent).setup().get();
        assertTrue(AppModulosTeste.espera(() -> {
            View overflow = detalhe.findViewById(R.id.pedido_resultado_detalhes_overflow_menu);
            return overflow != null && shadowOf(overflow).getOnClickListener() != null;
        }));
        // the overflow's click shows the header's popup menu; its entry is picked as a tap on it would
        View.OnClickListener abre = shadowOf((View) detalhe.findViewById(R.id.pedido_resultado_detalhes_overflow_menu)).getOnClickListener();
        try {
            java.lang.reflect.Field campo = abre.getClass().getDeclaredField("val$menu");
            campo.setAccessible(true);
            ((PopupMenu) campo.get(abre)).getMenu().performIdentifierAction(item, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppModulosTeste.idle();
        return detalhe;
    }

    private static String status(String numero) {
        SQLiteDatabase db = AppModulosTeste.banco();
        Cursor c = db.rawQuery("SELECT HPC_STATUSPEDIDO FROM GUA_HISTPEDCAB WHERE HPC_NUMPEDIDOEMP = ?", new String[]{numero});
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return s;
    }

    /** Job 1: the quote goes to the quotes service, the client gets its short link by e-mail, the order is marked and its JSON kept. */
    @Test
    public void enviaOrcamentoAoCliente() {
        modulos("408");
        PedidoDetailActivity detalhe = abreMenu("1001", R.id.vmenu_send_orcamento_cliente);

        // not yet a quote: the screen asks first
        AlertDialog alerta = (AlertDialog) ShadowDialog.getLatestDialog();
        alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppModulosTeste.idle();
        Intent opcoes = shadowOf(detalhe).getNextStartedActivityForResult().intent;
        assertEquals(DialogOrcamentoOpcoes.class.getName(), opcoes.getComponent().getClassName());
        DialogOrcamentoOpcoes dialogo = Robolectric.buildActivity(DialogOrcamentoOpcoes.class, opcoes).setup().get();
        dialogo.findViewById(R.id.enviar).performClick();
        shadowOf(detalhe).receiveResult(opcoes, Activity.RESULT_OK, shadowOf(dialogo).getResultIntent());

        Intent[] chooser = new Intent[1];
        assertTrue(AppModulosTeste.espera(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult proxima = shadowOf(detalhe).getNextStartedActivityForResult();
            if (proxima != null && Intent.ACTION_CHOOSER.equals(proxima.intent.getAction())) chooser[0] = proxima.intent;
            return chooser[0] != null;
        }));
        Intent email = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("compras@cliente.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:" + ShortenerStandIn.DEFAULT_PORT + "/1"));
        assertNotNull(quotes.quote("11222333000181", "1001"));
        assertEquals("ORC. WEB ENVIADO", status("1001"));
        assertTrue(AppModulosTeste.espera(() -> new java.io.File(br.com.midatec.afv.app.ApplicationPath.getInstance().orcamentosWebFolder() + "/1001.txt").exists()));
    }
}
