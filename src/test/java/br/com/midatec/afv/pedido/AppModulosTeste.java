package br.com.midatec.afv.pedido;

import android.database.sqlite.SQLiteDatabase;

import java.util.function.BooleanSupplier;

/** Opens the order tests' data (AppPedidoTeste) to the order-module and multistore tests in other packages. */
public final class AppModulosTeste {

    public static final String EMPRESA = AppPedidoTeste.EMPRESA;
    public static final String REPRESENTANTE = AppPedidoTeste.REPRESENTANTE;
    public static final String TIPO_VENDA = AppPedidoTeste.TIPO_VENDA;

    private AppModulosTeste() {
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
        AppPedidoTeste.idle();
    }

    public static boolean espera(BooleanSupplier condicao) {
        return AppPedidoTeste.espera(condicao);
    }
}
