package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import standin.QuotesStandIn;
import standin.ShortenerStandIn;

/** Opens the order tests' data (AppPedidoTeste) to the order-module and multistore tests in other packages. */
public final class AppModulosTeste {

    public static final String EMPRESA = AppPedidoTeste.EMPRESA;
    public static final String REPRESENTANTE = AppPedidoTeste.REPRESENTANTE;
    public static final String TIPO_VENDA = AppPedidoTeste.TIPO_VENDA;

    /** The quotes service and the link shortener of the running test: started by {@link #abrePedido()}, stopped by {@link #para()}. */
    public static QuotesStandIn quotes;
    public static ShortenerStandIn shortener;

    private AppModulosTeste() {
    }

    /**
     * Starts the quotes and shortener stand-ins and the app ({@link #abreApp()}), with client C1 (legal person in
     * SAO PAULO, e-mail compras@cliente.example) and its typed order 1001 (100.00, BOLETO, 30 DIAS, freight "C").
     */
    public static br.com.midatec.afv.app.GuaMainActivity abrePedido() throws Exception {
        quotes = new QuotesStandIn();
        shortener = new ShortenerStandIn();
        quotes.start(QuotesStandIn.DEFAULT_PORT);
        shortener.start(ShortenerStandIn.DEFAULT_PORT);
        br.com.midatec.afv.app.GuaMainActivity main = abreApp();
        cliente("C1", "Cliente Um", "11.222.333/0001-81");
        SQLiteDatabase db = banco();
        db.execSQL("DELETE FROM GUA_MUNICIPIOS WHERE MUN_CODIGOMUNICIPIO = ?", new Object[]{"3550308"});
        db.execSQL("INSERT INTO GUA_MUNICIPIOS (MUN_NOME, MUN_CODIGOMUNICIPIO, MUN_ESTADO) VALUES (?, ?, ?)", new Object[]{"SAO PAULO", "3550308", "SP"});
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_TIPOPESSOA = 'J', CLI_EMAIL = ?, CLI_CODIGOMUNICIPIO = ? WHERE CLI_CODIGOCLIENTE = ?", new Object[]{"compras@cliente.example", "3550308", "C1"});
        db.close();
        pedido("1001", "C1", "DIGITADO", 100.0, "N");
        db = banco();
        db.execSQL("DELETE FROM GUA_FORMAPAGTO");
        db.execSQL("DELETE FROM GUA_CONDPGTO");
        db.execSQL("INSERT INTO GUA_FORMAPAGTO (FPG_CODIGO, FPG_DESCRICAO, FPG_EMPRESAS) VALUES (?, ?, ?)", new Object[]{"1", "BOLETO", ""});
        db.execSQL("INSERT INTO GUA_CONDPGTO (CPG_CODIGO, CPG_DESCRICAO) VALUES (?, ?)", new Object[]{"30", "30 DIAS"});
        db.execSQL("UPDATE GUA_HISTPEDCAB SET HPC_FORMAPAGAMENTO = ?, HPC_CODCONDPGTO = ?, HPC_DESCRICAOFRETE = ?", new Object[]{"1", "30", "C"});
        db.close();
        // the image loader's context, which its manifest provider hands it at the app's start
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "br.com.midatec.afv.com.squareup.picasso");
        return main;
    }

    /** Stops the stand-ins {@link #abrePedido()} started. */
    public static void para() {
        quotes.stop();
        shortener.stop();
    }

    /** The device as WorkManager reads it, so it runs the image upload: the app's process named after its package, a validated network, a battery not low. */
    public static void dispositivo() {
        GuaApp.getInstance().getApplicationInfo().processName = GuaApp.getInstance().getPackageName();
        android.net.ConnectivityManager rede = GuaApp.getInstance().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities validada = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(validada).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(rede).setNetworkCapabilities(rede.getActiveNetwork(), validada);
        GuaApp.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
    }

    /** Opens the order detail as a list row does and picks an entry of the header's overflow menu. */
    public static PedidoDetailActivity abreMenu(String numero, int item) {
        Intent intent = new Intent(GuaApp.getInstance(), PedidoDetailActivity.class);
        intent.putExtra("item_id", numero);
        intent.putExtra("arg_tipopedido", TIPO_VENDA);
        intent.putExtra("arg_codigoempresa", EMPRESA);
        intent.putExtra("arg_casasDecimais", 2);
        PedidoDetailActivity detalhe = Robolectric.buildActivity(PedidoDetailActivity.class, intent).setup().get();
        assertTrue(espera(() -> {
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
        idle();
        return detalhe;
    }

    /** The order's HPC_STATUSPEDIDO. */
    public static String status(String numero) {
        SQLiteDatabase db = banco();
        Cursor c = db.rawQuery("SELECT HPC_STATUSPEDIDO FROM GUA_HISTPEDCAB WHERE HPC_NUMPEDIDOEMP = ?", new String[]{numero});
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return s;
    }

    public static br.com.midatec.afv.app.GuaMainActivity abreApp() {
        br.com.midatec.afv.app.GuaMainActivity main = AppPedidoTeste.abreApp().get();
        // GuaApp.onCreate ran before the singletons were cleared: the repositories it injects get their context again
        Object grafo = br.com.midatec.afv.app.GuaApp.getInstance().getAppComponent();
        for (java.lang.reflect.Method inject : br.com.midatec.afv.app.AppComponent.class.getMethods()) {
            if (!inject.getName().equals("inject") || inject.getParameterCount() != 1) continue;
            try {
                java.lang.reflect.Method instancia = inject.getParameterTypes()[0].getMethod("getInstance");
                if (java.lang.reflect.Modifier.isStatic(instancia.getModifiers())) inject.invoke(grafo, instancia.invoke(null));
            } catch (ReflectiveOperationException e) {
                // not a singleton repository
            }
        }
        dadosBase();
        return main;
    }

    /** The company and the order type again, where the start left them out. */
    private static void dadosBase() {
        SQLiteDatabase db = banco();
        android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM GUA_TIPOPEDIDO", null);
        c.moveToFirst();
        boolean vazio = c.getInt(0) == 0;
        c.close();
        if (vazio) {
            db.execSQL("DELETE FROM GUA_EMPRESAFAT");
            db.execSQL("INSERT INTO GUA_EMPRESAFAT (EMP_CODIGO, EMP_NOME, EMP_EMPRESAPADRAO) VALUES (?, 'Empresa Um', 'S')", new Object[]{EMPRESA});
            db.execSQL("INSERT INTO GUA_TIPOPEDIDO (TPP_CODIGO, TPP_DESCRICAO, TPP_VENDA, TPP_BONIFICACAO, TPP_TROCA, TPP_EMPRESA, TPP_UTILIZATABELAPRECO, TPP_BLOQUEIADIGITACAO, TPP_SUPERAPERCLIMITE)"
                    + " VALUES (?, 'VENDA', 'S', 'N', 'N', ?, 'N', 'N', '0')", new Object[]{TIPO_VENDA, EMPRESA});
        }
        c = db.rawQuery("SELECT COUNT(*) FROM GUA_PARAMETROS", null);
        c.moveToFirst();
        vazio = c.getInt(0) == 0;
        c.close();
        if (vazio) {
            db.execSQL("INSERT INTO GUA_PARAMETROS (PAR_CODIGO, PAR_EMPRESA, PAR_NOME, PAR_CNPJEMPRESA, PAR_DIASMAXCONEXAO, PAR_TIPOUNIDADEDETEMPOCONEXAO)"
                    + " VALUES (?, ?, 'Rep 7', '11222333000181', 5, 'D')", new Object[]{REPRESENTANTE, EMPRESA});
        }
        db.close();
        br.com.midatec.afv.parametro.ParametrosRep.getInstance(br.com.midatec.afv.app.GuaApp.getInstance()).load(REPRESENTANTE, EMPRESA);
    }

    public static SQLiteDatabase banco() {
        return AppPedidoTeste.banco();
    }

    public static void cliente(String codigo, String razao, String cnpj) {
        AppPedidoTeste.cliente(codigo, razao, cnpj);
    }

    public static void pedido(String numero, String cliente, String status, double valor, String enviado) {
        AppPedidoTeste.pedido(numero, cliente, status, valor, enviado);
    }

    public static void idle() {
        AppTeste.idle();
    }

    public static boolean espera(BooleanSupplier condicao) {
        return AppPedidoTeste.espera(condicao);
    }
}
