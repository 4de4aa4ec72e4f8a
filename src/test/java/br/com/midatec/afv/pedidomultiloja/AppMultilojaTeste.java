package br.com.midatec.afv.pedidomultiloja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.cliente.ClienteResultAdapter;
import br.com.midatec.afv.produto.AppProdutoTeste;

import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The multistore order (module 410) as its tests reach it: the catalogue's data (order type, price table T1 with
 * products P1/P2, payment condition) with clients C1, C2 and the blocked C3 ({@code abreApp()}), the client list's
 * multi-select ({@code escolheClientes}), the order screen with its header filled ({@code abrePedido}) and the
 * product P1 for every client, 3 each ({@code adicionaItem}).
 */
final class AppMultilojaTeste {

    private AppMultilojaTeste() {
    }

    /** The app with the multistore module and the order's data; returns the main screen. */
    static GuaMainActivity abreApp() {
        AppProdutoTeste.abreApp("410");
        android.database.sqlite.SQLiteDatabase db = AppTeste.banco();
        db.execSQL("DELETE FROM GUA_CLIENTES");
        String[][] clientes = {{"C1", "Mercado Alfa", "N"}, {"C2", "Padaria Beta", "N"}, {"C3", "Bar Gama", "S"}};
        for (String[] c : clientes) {
            db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS, CLI_PESSOA, CLI_TIPOPESSOA,"
                    + " CLI_REPRESENTANTE, CLI_CONDICAOENTREGA, CLI_BLOQUEADO, CLI_CODIGOMUNICIPIO) VALUES (?, ?, ?, '11222333000181', 'N', 'J', 'J', ?, 'C', ?, '3550308')",
                    new Object[]{c[0], c[1], c[1], AppTeste.REPRESENTANTE, c[2]});
        }
        db.execSQL("INSERT INTO GUA_MUNICIPIOS (MUN_NOME, MUN_CODIGOMUNICIPIO, MUN_ESTADO) VALUES ('SAO PAULO', '3550308', 'SP')");
        db.execSQL("UPDATE GUA_TIPOPEDIDO SET TPP_EMPRESA = ?", new Object[]{AppTeste.EMPRESA + ";"});
        db.execSQL("UPDATE GUA_PRODUTOS SET PRO_EMBALAGENS = 'UN;1;1;1;N'");
        db.execSQL("UPDATE GUA_PRECOS SET PRP_CODIGOCOMISSAO = '1'");
        db.execSQL("INSERT INTO GUA_FORMAPAGTO (FPG_CODIGO, FPG_DESCRICAO, FPG_EMPRESAS) VALUES ('1', 'BOLETO', '')");
        db.execSQL("UPDATE GUA_CABTABPRECO SET PRC_PRACA = '1;2;3', PRC_COBRANCASPERM = '', PRC_PRAZOSPERMITIDO = '', PRC_RELACAOUF = ''");
        // new clients buy from the default table
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_TABELAPADRAO = ?", new Object[]{AppProdutoTeste.TABELA});
        recarregaParametros();
        return AppTeste.main.get();
    }

    static void recarregaParametros() {
        br.com.midatec.afv.parametro.ParametrosRep.getInstance(GuaApp.getInstance()).load(AppTeste.REPRESENTANTE, AppTeste.EMPRESA);
    }

    /** Marks the clients in the multi-select list and continues; the main screen gets the list's result. */
    static void escolheClientes(String... codigos) {
        ClienteListActivity lista = AppTeste.abreMenu(R.id.menu_main_multiloja);
        lista.findViewById(R.id.btn_bloqueados_financeiro).performClick(); // the "all" balloon
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        assertTrue(AppTeste.espera(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 4000);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3;
        }));
        for (String codigo : codigos) {
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                View linha = rv.findViewHolderForAdapterPosition(i).itemView;
                if (codigo.equals(((TextView) linha.findViewById(R.id.title_codigo)).getText().toString())) {
                    linha.findViewById(R.id.buttonSelecionado).performClick();
                }
            }
        }
        assertEquals(codigos.length, ((ClienteResultAdapter) rv.getAdapter()).getSelectedItems().size());
        lista.findViewById(R.id.bt_continuar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
        devolve(AppTeste.main.get(), Activity.RESULT_OK, shadowOf(lista).getResultIntent());
    }

    /** Hands the result of the screen the given one started last for a result back to it. */
    static ShadowActivity.IntentForResult devolve(Activity origem, int resultado, Intent dados) {
        ShadowActivity.IntentForResult aberta = shadowOf(origem).getNextStartedActivityForResult();
        shadowOf(origem).receiveResult(aberta.intent, resultado, dados);
        AppTeste.idle();
        return aberta;
    }

    /** Hands the result a finished screen set back to the one that started it for a result. */
    static void devolve(Activity origem, Activity tela) {
        shadowOf(origem).receiveResult(tela.getIntent(), shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        AppTeste.idle();
    }

    /** Picks the first entry of a header list, as a tap on it does. */
    @SuppressWarnings("unchecked")
    static void escolhe(Activity tela, int id) {
        br.com.midatec.guaranilib.view.MaterialSpinner<Object> lista = tela.findViewById(id);
        lista.setSelection(lista.getAdapter().getItem(0));
        AppTeste.idle();
    }

    static void mede(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    static List<String> textos(View view) {
        List<String> textos = new ArrayList<>();
        if (view instanceof TextView) textos.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) textos.addAll(textos(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return textos;
    }

    /** The order screen for C1 and C2 with its header filled (type, payment form, condition, table). */
    static PedidoMultilojaActivity abrePedido() {
        escolheClientes("C1", "C2");
        PedidoMultilojaActivity pedido = (PedidoMultilojaActivity) AppTeste.proxima(AppTeste.main.get());
        // the module's about screen, on its first use
        assertTrue(AppTeste.proxima(pedido) instanceof AboutMultilojaActivity);
        for (int lista : new int[]{R.id.spinner_tipo_pedido_add, R.id.spinner_forma_add, R.id.spinner_condicao_add, R.id.spinner_tabela_add}) {
            escolhe(pedido, lista);
        }
        return pedido;
    }

    /** From the header, the items page's button opens the catalogue; its product (e.g. "P1 - Arroz tipo 1") opens the multistore item. */
    static ItemPedidoMultilojaActivity abreItem(PedidoMultilojaActivity pedido, String produto) {
        // header → items page; its button opens the catalogue, whose product opens the multistore item
        pedido.findViewById(R.id.fab).performClick();
        AppTeste.idle();
        pedido.findViewById(R.id.fab).performClick();
        br.com.midatec.afv.produto.ProdutoCatalogoActivity catalogo = (br.com.midatec.afv.produto.ProdutoCatalogoActivity) AppTeste.proxima(pedido);
        RecyclerView produtos = catalogo.findViewById(R.id.recycler_produtos_catalogo);
        assertTrue(AppTeste.espera(() -> produtos.getAdapter() != null && produtos.getAdapter().getItemCount() == 2));
        mede(produtos);
        for (int i = 0; i < produtos.getChildCount(); i++) {
            if (textos(produtos.getChildAt(i)).contains(produto)) produtos.getChildAt(i).performClick();
        }
        return (ItemPedidoMultilojaActivity) AppTeste.proxima(catalogo);
    }

    /** The product P1 for every client, 3 each, saved. */
    static void adicionaItem(PedidoMultilojaActivity pedido) {
        adicionaItem(pedido, "P1 - Arroz tipo 1");
    }

    /** The catalogue's product for every client, 3 each, saved. */
    static void adicionaItem(PedidoMultilojaActivity pedido, String produto) {
        ItemPedidoMultilojaActivity item = abreItem(pedido, produto);
        // the same quantity for every client, saved
        ((android.widget.CompoundButton) item.findViewById(R.id.switch_qtd_em_massa)).setChecked(true);
        ((TextView) item.findViewById(R.id.input_quantidade)).setText("3");
        AppTeste.idle();
        shadowOf(item).clickMenuItem(R.id.action_salvar_item);
        assertTrue(AppTeste.espera(() -> item.isFinishing()));
    }

    /** The order's summary page (a swipe), its list of totals per client laid out. */
    static RecyclerView resumo(PedidoMultilojaActivity pedido) {
        ((androidx.viewpager.widget.ViewPager) pedido.findViewById(R.id.container)).setCurrentItem(2);
        AppTeste.idle();
        RecyclerView totais = pedido.findViewById(R.id.lista);
        mede(totais);
        return totais;
    }
}
