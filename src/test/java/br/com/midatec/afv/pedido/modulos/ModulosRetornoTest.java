package br.com.midatec.afv.pedido.modulos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.midatec.afv.app.AppTeste.modulos;
import static br.com.midatec.afv.pedido.AppModulosTeste.abreMenu;
import static br.com.midatec.afv.pedido.AppModulosTeste.status;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.pedido.AppModulosTeste;
import br.com.midatec.afv.pedido.PedidoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.QuotesStandIn;

/** The order modules (web quotes, web proposals, B2B) reached from the order detail's menu and the sync. */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
@Config(application = GuaApp.class)
public class ModulosRetornoTest {

    /**
     * The main screen from setup; recebe starts its steps on this activity's fragment manager.
     */
    private br.com.midatec.afv.app.GuaMainActivity main;

    @Before
    public void dados() throws Exception {
        main = AppModulosTeste.abrePedido();
    }

    @After
    public void para() {
        AppModulosTeste.para();
    }

    /**
     * Writes one item line into the order history for order numero. The product row is deleted
     * before it is inserted, so a repeated product code does not create a second product. The item
     * line itself is not cleared first, so a second call for the same order and product adds
     * another line.
     */
    private static void item(String numero, String produto, double quantidade) {
        SQLiteDatabase db = AppModulosTeste.banco();
        db.execSQL("DELETE FROM GUA_PRODUTOS WHERE PRO_CODIGO = ?", new Object[]{produto});
        db.execSQL("INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO) VALUES (?, ?, ?)", new Object[]{produto, AppModulosTeste.EMPRESA, "Produto " + produto});
        db.execSQL("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOEMPRESA, HPI_QTDEVENDIDA, HPI_SEQUENCIADIGITA, HPI_DESCRICAOEMB, HPI_CODEMBALAGEM, HPI_CODIGOTABELA, HPI_CODIGOCOMISSAO)"
                + " VALUES (?, ?, ?, ?, ?, 1, 'UN', 'UN', '1', '1')", new Object[]{numero, produto, AppModulosTeste.TIPO_VENDA, AppModulosTeste.EMPRESA, quantidade});
        // Each helper opens and closes its own connection from AppModulosTeste.banco(), so no
        // handle stays open between the steps.
        db.close();
    }

    private static double quantidade(String numero, String produto) {
        SQLiteDatabase db = AppModulosTeste.banco();
        Cursor c = db.rawQuery("SELECT HPI_QTDEVENDIDA FROM GUA_HISTPEDITENS WHERE HPI_NUMPEDIDOEMP = ? AND HPI_CODIGOPRODUTO = ?", new String[]{numero, produto});
        // Reads the first matching line only; with no line the result is -1, e.g.
        // quantidade("1001", "P9") when P9 was never added.
        double q = c.moveToFirst() ? c.getDouble(0) : -1;
        c.close();
        db.close();
        return q;
    }

    /** What the client does on the quote's web page: the service keeps the changed quote as the client's reply. */
    private static void http(String metodo, String url, String corpo) throws Exception {
        // The body is written as UTF-8. getResponseCode sends the request and waits for the reply.
        // Any status of 300 or more fails the test.
        java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        con.setRequestMethod(metodo);
        con.setDoOutput(true);
        con.getOutputStream().write(corpo.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertTrue(con.getResponseCode() < 300);
        con.disconnect();
    }

    /** A step that runs after the sync, started as SincPresenter starts it. */
    private void recebe(br.com.midatec.async.SingleAsynchronous<Void, Boolean> passo) {
        // A one-element array so the anonymous listener can set the flag that the wait below
        // polls.
        boolean[] fim = new boolean[1];
        passo.attachListener(new br.com.midatec.async.OnAsynchronousListener<Boolean>() {
            @Override
            public void onFinish(br.com.midatec.async.Asynchronous a) {
                fim[0] = true;
            }
        });
        passo.setLifecycleOwner(false);
        passo.start(main.getSupportFragmentManager());
        // Fails the test if the step does not report onFinish within espera's wait.
        assertTrue(AppModulosTeste.espera(() -> fim[0]));
    }

    /** After the sync, the client's changes held by the quotes service land on the order and the changed-items tab lists them. */
    @Test
    public void recebeRespostaDoOrcamento() throws Exception {
        modulos("408");
        item("1001", "P1", 5);
        SQLiteDatabase db = AppModulosTeste.banco();
        // No WHERE clause, so every order header row is marked as a sent web quote, not only 1001.
        db.execSQL("UPDATE GUA_HISTPEDCAB SET HPC_STATUSPEDIDO = ?, HPC_ORCAMENTO = 'S'", new Object[]{"ORC. WEB ENVIADO"});
        db.close();
        // the sent copy, as the send keeps it
        br.com.midatec.afv.dados.Pedido enviado = br.com.midatec.afv.persistence.PedidoRep.getInstance().getPedido("1001", AppModulosTeste.TIPO_VENDA, AppModulosTeste.EMPRESA);
        // The order as stored now, with P1 at 5, is kept as the sent copy that the client's reply
        // is measured against.
        br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoWebHistorico.salva("1001", enviado);
        String caminho = "http://127.0.0.1:" + QuotesStandIn.DEFAULT_PORT + "/orders/app/11222333000181/1001";
        http("POST", caminho, "{\"numeroPedido\":\"1001\"}");
        http("PUT", caminho, "{\"numeroPedido\":\"1001\",\"observacao\":\"so 3\",\"items\":[{\"codigo\":\"P1\",\"quantidade\":3,\"segregacoes\":[]}]}");

        recebe(br.com.midatec.afv.pedido.modulos.orcamento.RecebeOrcamentoCliente.newInstance());
        // The receiving step has to change both the status and the stored item quantity, from 5 to
        // 3.
        assertEquals("ORC. WEB RETORNO", status("1001"));
        assertEquals(3.0, quantidade("1001", "P1"), 0.001);

        Intent intent = new Intent(GuaApp.getInstance(), PedidoDetailActivity.class);
        intent.putExtra("item_id", "1001");
        intent.putExtra("arg_tipopedido", AppModulosTeste.TIPO_VENDA);
        intent.putExtra("arg_codigoempresa", AppModulosTeste.EMPRESA);
        // Opens the detail in its web-quote mode; the changed-items list is looked for on the
        // third page below.
        intent.putExtra("arg_isorcamentoweb", true);
        intent.putExtra("arg_casasDecimais", 2);
        PedidoDetailActivity detalhe = Robolectric.buildActivity(PedidoDetailActivity.class, intent).setup().get();
        androidx.viewpager2.widget.ViewPager2 abas = detalhe.findViewById(R.id.container);
        // The third tab, chosen without a smooth scroll so the page is set at once.
        abas.setCurrentItem(2, false);
        // The list may not exist until the page is built, so the check allows for a missing view
        // or adapter. Only P1 changed, so exactly one line is expected.
        assertTrue(AppModulosTeste.espera(() -> {
            androidx.recyclerview.widget.RecyclerView lista = detalhe.findViewById(R.id.lista_itens_alterados);
            return lista != null && lista.getAdapter() != null && lista.getAdapter().getItemCount() == 1;
        }));
    }

    /** The web proposal goes with its token and the responsible person's CPF; the approver's decision comes back as the order's status. */
    @Test
    public void enviaPropostaWebERecebeResultado() throws Exception {
        modulos("408", "412");
        item("1001", "P1", 5);
        standin.PropostaWebStandIn propostas = new standin.PropostaWebStandIn();
        propostas.start(standin.PropostaWebStandIn.DEFAULT_PORT);
        try {
            SQLiteDatabase db = AppModulosTeste.banco();
            db.execSQL("UPDATE GUA_PARAMETROS SET PAR_CPFRESPONSAVELPROPWEB = ?", new Object[]{"529.982.247-25"});
            db.execSQL("UPDATE GUA_HISTPEDCAB SET HPC_STATUSPEDIDO = ?, HPC_ORCAMENTO = 'S'", new Object[]{"PROPOSTA"});
            db.close();
            // The parameters are reloaded after the update, so the send reads the responsible
            // person's CPF. The test without a CPF skips both the update and the reload.
            br.com.midatec.afv.parametro.ParametrosRep.getInstance(GuaApp.getInstance()).load(AppModulosTeste.REPRESENTANTE, AppModulosTeste.EMPRESA);
            PedidoDetailActivity detalhe = abreMenu("1001", R.id.vmenu_send_propostaweb);
            Intent opcoes = shadowOf(detalhe).getNextStartedActivityForResult().intent;
            assertEquals(br.com.midatec.afv.pedido.modulos.proposta.DialogPropostaOpcoes.class.getName(), opcoes.getComponent().getClassName());
            br.com.midatec.afv.pedido.modulos.proposta.DialogPropostaOpcoes dialogo =
                    Robolectric.buildActivity(br.com.midatec.afv.pedido.modulos.proposta.DialogPropostaOpcoes.class, opcoes).setup().get();
            dialogo.findViewById(R.id.btn_accept).performClick();
            // The dialog's result intent goes back to the detail screen, as the system would
            // deliver it on returning.
            shadowOf(detalhe).receiveResult(opcoes, Activity.RESULT_OK, shadowOf(dialogo).getResultIntent());
            // the send ends by offering the proposal's link in a chooser (a start left by the app's first run may come before it)
            assertTrue(AppModulosTeste.espera(() -> {
                org.robolectric.shadows.ShadowActivity.IntentForResult aberta = shadowOf(detalhe).getNextStartedActivityForResult();
                return aberta != null && Intent.ACTION_CHOOSER.equals(aberta.intent.getAction());
            }));
            String enviada = propostas.proposal("11222333000181", "1001");
            assertTrue(enviada.contains("\"token\"") && enviada.contains("529"));
            assertEquals("PROPOSTA WEB ENVIADA", status("1001"));

            // the approver refuses the blocked item on the proposal's page; the sync's step brings the decision back
            http("PUT", "http://127.0.0.1:" + standin.PropostaWebStandIn.DEFAULT_PORT + "/proposal/app/11222333000181/1001",
                    enviada.replace("\"bloqueado\":false", "\"bloqueado\":true").replace("\"aprovado\":true", "\"aprovado\":false"));
            recebe(br.com.midatec.afv.pedido.modulos.proposta.RecebePropostaWeb.newInstance());
            assertEquals("PROPOSTA WEB REPROVADA", status("1001"));
        } finally {
            propostas.stop();
        }
    }

    /** Without the responsible person's CPF in the parameters the proposal is refused before it is sent. */
    @Test
    public void propostaSemCpfDoResponsavelERecusada() throws Exception {
        modulos("408", "412");
        standin.PropostaWebStandIn propostas = new standin.PropostaWebStandIn();
        propostas.start(standin.PropostaWebStandIn.DEFAULT_PORT);
        try {
            SQLiteDatabase db = AppModulosTeste.banco();
            db.execSQL("UPDATE GUA_HISTPEDCAB SET HPC_STATUSPEDIDO = ?, HPC_ORCAMENTO = 'S'", new Object[]{"PROPOSTA"});
            db.close();
            PedidoDetailActivity detalhe = abreMenu("1001", R.id.vmenu_send_propostaweb);
            Intent opcoes = shadowOf(detalhe).getNextStartedActivityForResult().intent;
            br.com.midatec.afv.pedido.modulos.proposta.DialogPropostaOpcoes dialogo =
                    Robolectric.buildActivity(br.com.midatec.afv.pedido.modulos.proposta.DialogPropostaOpcoes.class, opcoes).setup().get();
            dialogo.findViewById(R.id.btn_accept).performClick();
            shadowOf(detalhe).receiveResult(opcoes, Activity.RESULT_OK, shadowOf(dialogo).getResultIntent());
            String recusa = detalhe.getString(R.string.pedido_proposta_sem_cpf_responsavel_param);
            // Waits until the latest dialog shows exactly the missing-CPF message. Another dialog,
            // or one without a message view, just keeps the wait going.
            assertTrue(AppModulosTeste.espera(() -> {
                android.app.Dialog alerta = ShadowDialog.getLatestDialog();
                android.widget.TextView texto = alerta == null ? null : alerta.findViewById(android.R.id.message);
                return texto != null && recusa.contentEquals(texto.getText());
            }));
            org.junit.Assert.assertNull(propostas.proposal("11222333000181", "1001"));
            assertEquals("PROPOSTA", status("1001"));
        } finally {
            propostas.stop();
        }
    }
}
