package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.cliente.ClienteDetailActivity;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.pedido.view.dialog.DialogCondicaoAberta;
import br.com.midatec.afv.pedido.view.dialog.DialogSelecionaOpcaoFinalizacao;
import br.com.midatec.util.FormatUtil;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The rules the order entry's jobs rest on, reached from the app's start: the draft an unfinished
 * order leaves and the next order for the client restores; "save and start a new order"; the margin,
 * bonus and extra-verba passwords on save; the header's open payment terms (typed, dated, first-instalment limit),
 * extra discounts dialogs and triangular-operation client; the mix value; quick sale (and its refusals) and saved lists in
 * the order catalogue; the delivery address's document; the delivery address and date required on save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoRegrasTest {

    private ActivityController<GuaMainActivity> main;

    @Before
    public void dados() {
        main = AppPedidoTeste.abreApp();
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        AppPedidoTeste.catalogo();
    }

    @After
    public void fim() {
        AppPedidoTeste.terminaTarefas();
    }

    /** Main menu → clients → the client's detail → new order: the intent PedidoStarter hands on once its checks pass. */
    private Intent novoPedidoPeloCliente(Boolean usaRascunho) {
        ClienteListActivity lista = AppPedidoTeste.menu(main, R.id.menu_main_clientes, ClienteListActivity.class);
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        ((br.com.midatec.afv.cliente.SearchViewCustom) lista.findViewById(R.id.search_view)).setQuery("Cliente Um", true);
        assertTrue(AppPedidoTeste.espera(() -> mostra(rv, "Cliente Um")));
        AppPedidoTeste.linha(rv, "Cliente Um").performClick();
        ClienteDetailActivity detalhe = (ClienteDetailActivity) AppTeste.proxima(lista);
        shadowOf(detalhe).clickMenuItem(R.id.action_novo_pedido);
        AppTeste.idle();
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        // with no draft the starter asks nothing (usaRascunho null)
        assertEquals(usaRascunho != null, pergunta != null && pergunta.isShowing());
        if (usaRascunho != null) pergunta.getButton(usaRascunho ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent[] aberta = new Intent[1];
        AppPedidoTeste.espera(() -> (aberta[0] = shadowOf(detalhe).getNextStartedActivity()) != null);
        assertNotNull(aberta[0]);
        return aberta[0];
    }

    /** The order with its item (3 x 100.00) on the finish page: the FAB saves, the promotions screen answers with none. */
    private static PedidoActivity salva() {
        return salva(naFinalizacao());
    }

    /** The order with its item (3 x 100.00) on the finish page. */
    private static PedidoActivity naFinalizacao() {
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        AppPedidoTeste.salvaItem(AppPedidoTeste.editor(tela, "Arroz"), "3", null);
        ViewPager pager = tela.findViewById(R.id.container);
        pager.setCurrentItem(2);
        AppTeste.idle();
        pager.setCurrentItem(3);
        AppTeste.idle();
        return tela;
    }

    private static PedidoActivity salva(PedidoActivity tela) {
        shadowOf(tela).clearNextStartedActivities();
        tela.findViewById(R.id.fab).performClick();
        AppTeste.idle();
        Intent promocoes = shadowOf(tela).getNextStartedActivity();
        shadowOf(tela).receiveResult(promocoes, Activity.RESULT_OK, new Intent());
        AppTeste.idle();
        return tela;
    }

    private static void parametro(String coluna, Object valor) {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_PARAMETROS SET " + coluna + " = ?", new Object[]{valor});
        db.close();
        ParametrosRep.getInstance(GuaApp.getInstance()).load(AppPedidoTeste.REPRESENTANTE, AppPedidoTeste.EMPRESA);
    }

    private static int pedidosDoCliente() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM GUA_HISTPEDCAB WHERE HPC_CODIGOCLIENTE = 'C1'", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    /** Picks the option showing the text in the finishing question the save asks. */
    private static void opcao(PedidoActivity tela, String texto) {
        DialogSelecionaOpcaoFinalizacao[] opcoes = new DialogSelecionaOpcaoFinalizacao[1];
        assertTrue(AppPedidoTeste.espera(() -> (opcoes[0] = (DialogSelecionaOpcaoFinalizacao) tela.getSupportFragmentManager()
                .findFragmentByTag(DialogSelecionaOpcaoFinalizacao.class.getName())) != null));
        RecyclerView lista = opcoes[0].getDialog().findViewById(R.id.recyclerViewOpcaoFinalizacao);
        AppPedidoTeste.mede(lista);
        AppPedidoTeste.linha(lista, texto).findViewById(R.id.textViewOpcao).performClick();
        AppTeste.idle();
    }

    /** The supervisor password dialog now showing, or null. */
    private static AlertDialog senha() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.guadialog_senha_input) != null) return (AlertDialog) d;
        }
        return null;
    }

    private static void digita(AlertDialog dialogo, String senha) {
        ((TextInputLayout) dialogo.findViewById(R.id.guadialog_senha_input)).getEditText().setText(senha);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
    }

    /** A new order for the client as PedidoStarter opens it, on its header page. */
    private static PedidoActivity novoPedido() {
        Cliente cliente = br.com.midatec.afv.persistence.ClienteRep.getInstance(GuaApp.getInstance()).getById("C1");
        androidx.appcompat.app.AppCompatActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        PedidoStarter.build(cliente).start(host);
        Intent[] aberta = new Intent[1];
        AppPedidoTeste.espera(() -> (aberta[0] = shadowOf(host).getNextStartedActivity()) != null);
        PedidoActivity tela = Robolectric.buildActivity(PedidoActivity.class, aberta[0]).setup().get();
        AppTeste.idle();
        return tela;
    }

    private static AlertDialog dialogo(PedidoActivity tela, String tag) {
        androidx.fragment.app.DialogFragment f = (androidx.fragment.app.DialogFragment) tela.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return (AlertDialog) f.getDialog();
    }

    private static void campo(android.app.Dialog dialogo, int id, String valor) {
        ((TextInputLayout) dialogo.findViewById(id)).getEditText().setText(valor);
    }

    /** The list, laid out, shows a row with the text. */
    private static boolean mostra(RecyclerView rv, String texto) {
        AppPedidoTeste.mede(rv);
        try {
            return AppPedidoTeste.linha(rv, texto) != null;
        } catch (IllegalStateException nenhuma) {
            return false;
        }
    }

    /** Drafts: the item of an order left unfinished comes back when the next order for the client takes the draft. */
    @Test
    public void rascunhoDoPedidoNaoTerminadoVoltaNoProximo() {
        PedidoActivity primeiro = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        AppPedidoTeste.salvaItem(AppPedidoTeste.editor(primeiro, "Arroz"), "3", null);

        Intent intent = novoPedidoPeloCliente(true);
        assertTrue(intent.getBooleanExtra("extra_rascunho", false));
        PedidoActivity tela = Robolectric.buildActivity(PedidoActivity.class, intent).setup().get();
        AppTeste.idle();

        assertEquals(1, tela.getPresenter().mPedido.getItens().size());
        assertEquals("P1", tela.getPresenter().mPedido.getItens().get(0).getCodigoProduto());
        assertEquals(3.0, tela.getPresenter().mPedido.getItens().get(0).getQuantidadeVendida(), 0.001);
    }

    /** Drafts: leaving the unfinished order with "Sair" drops its draft, and the next order starts new without asking. */
    @Test
    public void sairDoPedidoDescartaORascunho() {
        parametro("PAR_JUSTNAOVENDA", "N");
        PedidoActivity primeiro = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        AppPedidoTeste.salvaItem(AppPedidoTeste.editor(primeiro, "Arroz"), "3", null);
        primeiro.getOnBackPressedDispatcher().onBackPressed();
        AppTeste.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        assertTrue(primeiro.isFinishing());

        Intent intent = novoPedidoPeloCliente(null);
        assertFalse(intent.getBooleanExtra("extra_rascunho", true));
    }

    /** Save and new: with the finishing question on, "save and start a new order" writes the order and opens a new one for the client. */
    @Test
    public void salvarENovoGravaEAbreOutroPedidoDoCliente() {
        parametro("PAR_PERGUNTAFINALIZACAO", "1");
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_TIPOPEDIDO SET TPP_SUPERAPERCLIMITE = '1'");
        db.close();

        PedidoActivity tela = salva();
        opcao(tela, "Salvar e iniciar novo pedido");
        AppPedidoTeste.espera(tela::isFinishing);

        assertEquals(1, pedidosDoCliente());
        Intent novo = shadowOf(tela).getNextStartedActivity();
        assertEquals(PedidoActivity.class.getName(), novo.getComponent().getClassName());
        assertEquals("C1", ((Cliente) novo.getParcelableExtra("extra_cliente")).getCodigoCliente());
        assertTrue(tela.isFinishing());
    }

    /**
     * Margin password: with the margin below the client's minimum and the margin rule asking a password,
     * the order is not saved with a wrong password and is saved with the seller's password of the day.
     */
    @Test
    public void margemVermelhaSoGravaComASenhaDoDia() {
        parametro("PAR_EXIBEVALORMARGEM", "S");
        parametro("PAR_COMPORTAMENTOMARGEM", 3);
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_MARGEMIDEAL = 40, CLI_MARGEMCONTRIBUICAOMINIMA = 30 WHERE CLI_CODIGOCLIENTE = 'C1'");
        db.execSQL("UPDATE GUA_PRODUTOS SET PRO_PRECUSTO = 90, PRO_NCM = '10063021' WHERE PRO_CODIGO = 'P1'");
        db.close();

        PedidoActivity tela = salva();
        assertTrue(AppPedidoTeste.espera(() -> senha() != null));
        AlertDialog dialogo = senha();
        digita(dialogo, "1");
        assertTrue(dialogo.isShowing());
        assertEquals(0, pedidosDoCliente());

        Calendar hoje = new GregorianCalendar();
        long certa = (Math.abs(Param.getParam().getCodigoVendedor().hashCode() * hoje.get(Calendar.DAY_OF_MONTH)
                * hoje.get(Calendar.WEEK_OF_YEAR)) & 0x0BFFFF) * 117;
        digita(dialogo, String.valueOf(certa));
        AppPedidoTeste.espera(tela::isFinishing);

        assertEquals(1, pedidosDoCliente());
    }

    /**
     * Bonus password: a bonus order over its type's limit (10% of the client's last sale, 1000.00) is not
     * saved with a wrong password and is saved with the supervisor's counter-password for it.
     */
    @Test
    public void bonificacaoAcimaDoLimiteSoGravaComAContraSenha() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("INSERT INTO GUA_TIPOPEDIDO (TPP_CODIGO, TPP_DESCRICAO, TPP_VENDA, TPP_BONIFICACAO, TPP_TROCA, TPP_EMPRESA, TPP_UTILIZATABELAPRECO,"
                + " TPP_BLOQUEIADIGITACAO, TPP_PERCLIMITE, TPP_SUPERAPERCLIMITE) VALUES ('2', 'BONIFICACAO', 'N', 'S', 'N', '01;', 'S', 'N', 10, '2')");
        db.execSQL("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO,"
                + " HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO, HPC_ORIGEMPEDIDO, HPC_DESCRICAOFRETE)"
                + " VALUES ('01', '900', 'C1', 'ENVIADO', 1000, date('now', '-1 day'), '1', '7', 'S', 'N', 'N', 'A', 'C')");
        db.close();

        PedidoActivity tela = novoPedido();
        br.com.midatec.guaranilib.view.MaterialSpinner<Object> tipo = tela.findViewById(R.id.spinner_tipo_pedido);
        for (int i = 0; i < tipo.getAdapter().getCount(); i++) {
            if ("2".equals(((br.com.midatec.afv.dados.TipoPedido) tipo.getAdapter().getItem(i)).getCodigo())) tipo.setSelection(tipo.getAdapter().getItem(i));
        }
        tipo.getOnItemSelectedListener().onItemSelected(tipo, null, tipo.getSelectedItemPosition(), 0);
        AppTeste.idle();
        for (int id : new int[]{R.id.spinner_forma, R.id.spinner_condicao, R.id.spinner_tabela_preco}) {
            br.com.midatec.guaranilib.view.MaterialSpinner<Object> spinner = tela.findViewById(id);
            spinner.setSelection(spinner.getAdapter().getItem(0));
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, spinner.getSelectedItemPosition(), 0);
            AppTeste.idle();
        }
        tela.findViewById(R.id.fab).performClick();
        AppTeste.idle();
        assertEquals("2", tela.getPresenter().mPedido.getTipoPedido().getCodigo());
        AppPedidoTeste.salvaItem(AppPedidoTeste.editor(tela, "Arroz"), "3", null);
        ViewPager pager = tela.findViewById(R.id.container);
        pager.setCurrentItem(2);
        AppTeste.idle();
        pager.setCurrentItem(3);
        AppTeste.idle();
        tela.findViewById(R.id.fab).performClick();
        assertTrue(AppPedidoTeste.espera(() -> senha() != null));
        AlertDialog dialogo = senha();
        digita(dialogo, "1");
        assertTrue(dialogo.isShowing());
        assertEquals(1, pedidosDoCliente());

        PedidoPresenter presenter = tela.getPresenter();
        String percentual = presenter.toDecimal(presenter.mPedido.getValorPedidoSemImpostos() * 100 / 1000);
        long certa = br.com.midatec.afv.senha.GeradorSenha.getInstance().geraSenha(787, true, "",
                presenter.mPedido.getNumeroPedidoERP(), "C1", percentual);
        digita(dialogo, String.valueOf(certa));
        AppPedidoTeste.espera(tela::isFinishing);

        assertEquals(2, pedidosDoCliente());
    }

    /**
     * Verba password: an extra verba percentage over the parameter's maximum (5%) chosen on finishing is not
     * applied with a wrong password; with the supervisor's counter-password the order is saved with it.
     */
    @Test
    public void verbaAvulsaAcimaDoMaximoSoGravaComAContraSenha() {
        parametro("PAR_PERGUNTAFINALIZACAO", "2");
        parametro("PAR_PERCMAXVERBAFINALIZACAO", 5);
        parametro("PAR_PERMITESUPERARVERBAAVULSA", "2");
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_TIPOPEDIDO SET TPP_SUPERAPERCLIMITE = '1'");
        db.close();

        PedidoActivity tela = salva();
        opcao(tela, "Aplicar verba avulsa e salvar");
        AlertDialog verba = dialogo(tela, br.com.midatec.afv.pedido.view.dialog.DialogAplicaPercVerbaAvulsa.class.getName());
        campo(verba, R.id.percentual_verba_avulsa_layout, "8");
        verba.findViewById(R.id.aplicarButton).performClick();
        AppTeste.idle();
        AlertDialog dialogo = senha();
        assertNotNull(dialogo);
        digita(dialogo, "1");
        assertTrue(dialogo.isShowing());
        assertEquals(0, pedidosDoCliente());

        long certa = br.com.midatec.afv.senha.GeradorSenha.getInstance().geraSenha(787, true, "",
                tela.getPresenter().mPedido.getNumeroPedidoERP(), "C1", String.valueOf(8.0));
        digita(dialogo, String.valueOf(certa));
        AppPedidoTeste.espera(tela::isFinishing);

        db = AppPedidoTeste.banco();
        Cursor c = db.rawQuery("SELECT HPC_PERCVERBAAVULSA FROM GUA_HISTPEDCAB WHERE HPC_CODIGOCLIENTE = 'C1'", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(8.0, c.getDouble(0), 0.001);
        c.close();
        db.close();
    }

    /**
     * Open payment terms: with open terms on, picking the payment form asks the terms; an average over the
     * client's maximum term is refused in the dialog, one within it goes to the header, and the header's
     * field opens the dialog again with those terms.
     */
    @Test
    public void prazoAbertoAcimaDoMaximoDoClienteRecusaEDentroVaiAoCabecalho() {
        PedidoActivity tela = comPrazoAberto(45);
        AlertDialog prazos = dialogo(tela, DialogCondicaoAberta.TAG);
        campo(prazos, R.id.input_prazo1, "30");
        campo(prazos, R.id.input_prazo2, "90");
        prazos.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        assertTrue(prazos.isShowing());
        assertEquals(android.view.View.VISIBLE, prazos.findViewById(R.id.txt_error_msg).getVisibility());

        campo(prazos, R.id.input_prazo2, "60");
        prazos.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        android.widget.EditText cabecalho = ((TextInputLayout) tela.findViewById(R.id.input_condicao_pagamento_aberta)).getEditText();
        assertFalse(prazos.isShowing());
        assertEquals("30 / 60", cabecalho.getText().toString());

        cabecalho.performClick();
        AppTeste.idle();
        AlertDialog denovo = dialogo(tela, DialogCondicaoAberta.TAG);
        assertTrue(denovo != prazos && denovo.isShowing());
        assertEquals("60", ((TextInputLayout) denovo.findViewById(R.id.input_prazo2)).getEditText().getText().toString());
    }

    /**
     * A new order with open terms on, the client's maximum term so many days and the terms' averages 1 to 90:
     * picking the payment form asks the terms.
     */
    private static PedidoActivity comPrazoAberto(int prazoMaximo) {
        parametro("PAR_PRAZOABERTO", "S");
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_PRAZOMAXIMO = ? WHERE CLI_CODIGOCLIENTE = 'C1'", new Object[]{prazoMaximo});
        db.execSQL("UPDATE GUA_CONDPGTO SET CPG_PRZMEDIOINICIAL = 1, CPG_PRZMEDIOFINAL = 90");
        db.close();
        PedidoActivity tela = novoPedido();
        br.com.midatec.guaranilib.view.MaterialSpinner<Object> forma = tela.findViewById(R.id.spinner_forma);
        forma.setSelection(forma.getAdapter().getItem(0));
        forma.getOnItemSelectedListener().onItemSelected(forma, null, forma.getSelectedItemPosition(), 0);
        AppTeste.idle();
        return tela;
    }

    /**
     * First instalment limit: with the parameter's 20 days, open terms whose first term is 30 are refused in the
     * dialog with the limit's message; a first term of 15 is accepted and reaches the header.
     */
    @Test
    public void prazoAbertoComPrimeiraParcelaAlemDoLimiteRecusa() {
        parametro("PAR_NUMDIASMAXPRIPARCELA", 20);
        PedidoActivity tela = comPrazoAberto(90);
        AlertDialog prazos = dialogo(tela, DialogCondicaoAberta.TAG);
        campo(prazos, R.id.input_prazo1, "30");
        campo(prazos, R.id.input_prazo2, "45");
        prazos.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        assertTrue(prazos.isShowing());
        assertEquals("Prazo1 máximo até 20", ((android.widget.TextView) prazos.findViewById(R.id.txt_error_msg)).getText().toString());

        campo(prazos, R.id.input_prazo1, "15");
        prazos.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        assertFalse(prazos.isShowing());
        assertEquals("15 / 45", ((TextInputLayout) tela.findViewById(R.id.input_condicao_pagamento_aberta)).getEditText().getText().toString());
    }

    /**
     * Dated open terms: with open terms by date and the first instalment's limit of 45 days, a first due date
     * 60 days ahead is refused with the limit's message, due dates out of order are refused, and dates 30 and
     * 60 days ahead give the header the terms 30 / 60.
     */
    @Test
    public void prazoAbertoPorDatasAlemDoLimiteOuForaDeOrdemRecusaEEmOrdemVaiAoCabecalho() {
        parametro("PAR_UTILIZADATAPRAZOABERTO", "S");
        parametro("PAR_QTDPRAZOABERTO", 2);
        parametro("PAR_NUMDIASMAXPRIPARCELA", 45);
        PedidoActivity tela = comPrazoAberto(90);
        AlertDialog datas = dialogo(tela, br.com.midatec.afv.pedido.view.dialog.DialogDatasCondicaoAberta.TAG);
        RecyclerView prazos = datas.findViewById(R.id.rec_view_prazos);
        AppPedidoTeste.mede(prazos);
        android.widget.TextView erro = datas.findViewById(R.id.txt_error_msg);
        datas(prazos, 60, 90);
        datas.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        assertTrue(datas.isShowing());
        assertEquals("Prazo1 máximo até 45", erro.getText().toString());

        datas(prazos, 40, 30);
        datas.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        assertTrue(datas.isShowing());
        assertEquals("Verifique a ordem das datas dos prazos", erro.getText().toString());

        datas(prazos, 30, 60);
        datas.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        assertFalse(erro.getText().toString(), datas.isShowing());
        assertEquals("30 / 60", ((TextInputLayout) tela.findViewById(R.id.input_condicao_pagamento_aberta)).getEditText().getText().toString());
    }

    /**
     * The days from today to a date, which the dated terms and the sales suggestion's days to delivery rest on: today
     * counts 0 and tomorrow 1, whatever the hour.
     */
    @Test
    public void diasAteUmaDataContaHojeZeroEAmanhaUm() {
        Calendar amanha = new GregorianCalendar();
        amanha.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(0, br.com.midatec.util.DataUtil.contaDiasHojeAteData(br.com.midatec.util.DataUtil.getHoje()));
        assertEquals(1, br.com.midatec.util.DataUtil.contaDiasHojeAteData(br.com.midatec.util.DataUtil.toString(amanha)));
        assertEquals(0, br.com.midatec.util.DataUtil.contaDiasHojeAteData(br.com.midatec.util.DataUtil.getHoje(true), true));
    }

    /** Types in the dated terms' rows the dates so many days from today. */
    private static void datas(RecyclerView prazos, int... dias) {
        for (int i = 0; i < dias.length; i++) {
            Calendar data = new GregorianCalendar();
            data.add(Calendar.DAY_OF_MONTH, dias[i]);
            ((TextInputLayout) prazos.getChildAt(i).findViewById(R.id.textPrazoPedido)).getEditText()
                    .setText(new java.text.SimpleDateFormat("dd/MM/yyyy").format(data.getTime()));
        }
    }

    /** Extra discounts: two of 10% make 19% (in cascade) in the dialog's total, the header's discount and the order. */
    @Test
    public void descontosAdicionaisEmCascataVaoAoDescontoDoCabecalho() {
        PedidoActivity tela = novoPedido();
        tela.findViewById(R.id.btnDescontosAdicionais).performClick();
        AppTeste.idle();

        AlertDialog descontos = dialogo(tela, DialogDescontosAdicionais.TAG);
        campo(descontos, R.id.input_desconto_adicional_1, "10");
        campo(descontos, R.id.input_desconto_adicional_2, "10");
        assertEquals(FormatUtil.toDecimal(19.0, 2),
                ((TextInputLayout) descontos.findViewById(R.id.input_desconto_total)).getEditText().getText().toString());
        descontos.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();

        assertEquals(FormatUtil.toDecimal(19.0, 2),
                ((TextInputLayout) tela.findViewById(R.id.input_desconto)).getEditText().getText().toString());
        assertEquals(19.0, tela.getPresenter().mPedido.getmDescontoAdicionais().calcDescontoTotal(), 0.001);
    }

    /** Extra discounts: the dialog's "Não" drops what was typed; its "Confirmar" takes it to the header. */
    @Test
    public void descontosAdicionaisNaoDescartaEConfirmarAplica() {
        PedidoActivity tela = novoPedido();
        String cabecalho = ((TextInputLayout) tela.findViewById(R.id.input_desconto)).getEditText().getText().toString();
        tela.findViewById(R.id.btnDescontosAdicionais).performClick();
        AppTeste.idle();

        AlertDialog descontos = dialogo(tela, DialogDescontosAdicionais.TAG);
        campo(descontos, R.id.input_desconto_adicional_1, "10");
        botao(descontos, tela.getString(R.string.negativo)).performClick();
        AppTeste.idle();
        assertFalse(descontos.isShowing());
        assertEquals(cabecalho, ((TextInputLayout) tela.findViewById(R.id.input_desconto)).getEditText().getText().toString());

        tela.findViewById(R.id.btnDescontosAdicionais).performClick();
        AppTeste.idle();
        descontos = dialogo(tela, DialogDescontosAdicionais.TAG);
        campo(descontos, R.id.input_desconto_adicional_1, "10");
        botao(descontos, tela.getString(R.string.bot_confirmar)).performClick();
        AppTeste.idle();
        assertEquals(FormatUtil.toDecimal(10.0, 2),
                ((TextInputLayout) tela.findViewById(R.id.input_desconto)).getEditText().getText().toString());
    }

    /** The dialog's shown button with that label. */
    private static android.widget.Button botao(AlertDialog dialogo, String rotulo) {
        for (int qual : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            android.widget.Button b = dialogo.getButton(qual);
            if (b != null && b.getVisibility() == android.view.View.VISIBLE && rotulo.contentEquals(b.getText())) return b;
        }
        throw new AssertionError("no button " + rotulo);
    }

    /**
     * Mix value: the menu's dialog refuses a mix below the item's price floor (100.00 less its 5% discount)
     * and sets an accepted one as the item's sale value.
     */
    @Test
    public void valorMixForaDoLimiteRecusaEDentroViraOPrecoDoItem() {
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        AppPedidoTeste.salvaItem(AppPedidoTeste.editor(tela, "Arroz"), "3", null);
        shadowOf(tela).clickMenuItem(R.id.action_valor_mix);
        AppTeste.idle();

        AlertDialog mix = dialogo(tela, br.com.midatec.afv.pedido.view.dialog.DialogValorMix.class.getCanonicalName());
        android.widget.EditText valor = mix.findViewById(R.id.et_valormix);
        assertEquals(FormatUtil.toDecimal(100.0, 2), valor.getText().toString());
        assertEquals(1, ((RecyclerView) mix.findViewById(R.id.rv_itens)).getChildCount());
        valor.setText("90");
        mix.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        assertTrue(mix.isShowing());
        assertEquals(100.0, tela.getPresenter().mPedido.getItens().get(0).getValorVenda(), 0.001);

        valor.setText("97");
        mix.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        assertFalse(mix.isShowing());
        assertEquals(97.0, tela.getPresenter().mPedido.getItens().get(0).getValorVenda(), 0.001);
    }

    /**
     * Mix value under the client's Arroz limit of the order's company (20% discount): 85.00 is accepted, though a
     * limit row for the same product under another company allows no discount.
     */
    @Test
    public void valorMixUsaOLimiteDoProdutoNaEmpresaDoPedido() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        String limite = "INSERT INTO GUA_LIMITES (LIM_CLIENTE, LIM_EMPRESA, LIM_PRODUTO, LIM_DESCONTOMAXIMO, LIM_ACRESCIMOMAXIMO) VALUES ('C1', ?, 'P1', ?, 0)";
        db.execSQL(limite, new Object[]{AppPedidoTeste.EMPRESA, 20});
        db.execSQL(limite, new Object[]{"02", 0});
        db.close();
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        AppPedidoTeste.salvaItem(AppPedidoTeste.editor(tela, "Arroz"), "3", null);
        shadowOf(tela).clickMenuItem(R.id.action_valor_mix);
        AppTeste.idle();

        AlertDialog mix = dialogo(tela, br.com.midatec.afv.pedido.view.dialog.DialogValorMix.class.getCanonicalName());
        ((android.widget.EditText) mix.findViewById(R.id.et_valormix)).setText("85");
        mix.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        assertFalse(mix.isShowing());
        assertEquals(85.0, tela.getPresenter().mPedido.getItens().get(0).getValorVenda(), 0.001);
    }

    /**
     * Quick sale: in the order catalogue's quick-sale mode, the rows' "+" taps (2 on Arroz, 3 on Feijao) become
     * order items with those quantities, without opening the item editor.
     */
    @Test
    public void vendaRapidaDoCatalogoViraItensDoPedido() {
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        RecyclerView lista = catalogoEmVendaRapida(tela).findViewById(R.id.recycler_produtos_catalogo);
        Pedido pedido = tela.getPresenter().mPedido;
        // one debounce for the list: each product's taps are sent once the list is still for 250 ms
        for (int i = 0; i < 2; i++) AppPedidoTeste.linha(lista, "Arroz").findViewById(R.id.button_item_adicionar).performClick();
        assertTrue(AppPedidoTeste.espera(() -> pedido.getItem("P1") != null));
        AppPedidoTeste.mede(lista);
        for (int i = 0; i < 3; i++) AppPedidoTeste.linha(lista, "Feijao").findViewById(R.id.button_item_adicionar).performClick();
        assertTrue(AppPedidoTeste.espera(() -> pedido.getItem("P2") != null));

        assertEquals(2, pedido.getItens().size());
        assertEquals(2.0, pedido.getItem("P1").getQuantidadeVendida(), 0.001);
        assertEquals(3.0, pedido.getItem("P2").getQuantidadeVendida(), 0.001);
    }

    /** The items page's FAB opens the order catalogue, switched to quick-sale mode from its list-mode dialog. */
    private static br.com.midatec.afv.produto.ProdutoCatalogoActivity catalogoEmVendaRapida(PedidoActivity tela) {
        tela.findViewById(R.id.fab).performClick();
        br.com.midatec.afv.produto.ProdutoCatalogoActivity catalogo = Robolectric.buildActivity(
                br.com.midatec.afv.produto.ProdutoCatalogoActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        RecyclerView lista = catalogo.findViewById(R.id.recycler_produtos_catalogo);
        assertTrue(AppPedidoTeste.espera(() -> mostra(lista, "Feijao")));
        shadowOf(catalogo).clickMenuItem(R.id.action_mode_list);
        AppTeste.idle();
        ((androidx.fragment.app.DialogFragment) catalogo.getSupportFragmentManager().findFragmentByTag(br.com.midatec.util.DialogListModeLayout.TAG))
                .getDialog().findViewById(R.id.ib_venda_rapida_phone_tablet).performClick();
        AppTeste.idle();
        AppPedidoTeste.mede(lista);
        return catalogo;
    }

    /**
     * Quick sale refusals say why: a product whose commission draws on the verba, with no verba balance, is refused
     * with "Saldo de verba não encontrado."; once a margin-commission product made it a margin order, the same product
     * is refused with "Erro na margem".
     */
    @Test
    public void vendaRapidaRecusadaDizOMotivo() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("INSERT INTO GUA_COMISSAO (COM_CODIGOCOMISSAO, COM_TIPOCOMISSAO, COM_COMISSAO) VALUES ('CV', 'S', 5), ('CM', 'M', 5)");
        db.execSQL("UPDATE GUA_PRECOS SET PRP_CODIGOCOMISSAO = CASE PRP_CODIGO WHEN 'P1' THEN 'CM' ELSE 'CV' END");
        db.close();
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        RecyclerView lista = catalogoEmVendaRapida(tela).findViewById(R.id.recycler_produtos_catalogo);
        Pedido pedido = tela.getPresenter().mPedido;

        AppPedidoTeste.linha(lista, "Feijao").findViewById(R.id.button_item_adicionar).performClick();
        assertTrue(AppPedidoTeste.espera(() -> mensagem().equals("Saldo de verba não encontrado.")));
        ShadowDialog.getLatestDialog().dismiss();
        AppPedidoTeste.mede(lista);
        AppPedidoTeste.linha(lista, "Arroz").findViewById(R.id.button_item_adicionar).performClick();
        assertTrue(AppPedidoTeste.espera(() -> pedido.getItem("P1") != null));
        AppPedidoTeste.mede(lista);
        AppPedidoTeste.linha(lista, "Feijao").findViewById(R.id.button_item_adicionar).performClick();
        assertTrue(AppPedidoTeste.espera(() -> mensagem().equals("Erro na margem")));
        assertEquals(null, pedido.getItem("P2"));
    }

    /**
     * Margin calculation on and commission on the sale value (base 1); both products take the margin commission CM,
     * whose bands pay 1 % up to a margin of 55 % and 3 % above it, and cost 20.00 a unit.
     */
    private static void comissaoPorMargem() {
        parametro("PAR_COMPORTAMENTOMARGEM", 1);
        parametro("PAR_BASECOMISSAO", 1);
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("INSERT INTO GUA_COMISSAO (COM_CODIGOCOMISSAO, COM_TIPOCOMISSAO, COM_COMISSAO) VALUES ('CM', 'M', 5)");
        db.execSQL("INSERT INTO GUA_COMISSAOAD (CAD_CODIGOCOMISSAO, CAD_TIPO, CAD_CODIGO, CAD_FAIXAINICIAL, CAD_FAIXAFINAL, CAD_COMISSAOINICIAL, CAD_COMISSAOFINAL, CAD_BLOQUEAR)"
                + " VALUES ('CM', 'A', '1', -100, 55, 1, 1, 'N'), ('CM', 'A', '2', 55.01, 100, 3, 3, 'N')");
        db.execSQL("UPDATE GUA_PRECOS SET PRP_CODIGOCOMISSAO = 'CM'");
        db.execSQL("UPDATE GUA_PRODUTOS SET PRO_PRECUSTO = 20, PRO_NCM = '10063021'");
        db.close();
    }

    /** The quick-sale row's "+" tapped once per unit; returns the order's item once it is there. */
    private static br.com.midatec.afv.dados.ItemPedido vendaRapida(String descricao, String codigo, int toques) {
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        RecyclerView lista = catalogoEmVendaRapida(tela).findViewById(R.id.recycler_produtos_catalogo);
        Pedido pedido = tela.getPresenter().mPedido;
        for (int i = 0; i < toques; i++) AppPedidoTeste.linha(lista, descricao).findViewById(R.id.button_item_adicionar).performClick();
        assertTrue(AppPedidoTeste.espera(() -> pedido.getItem(codigo) != null));
        return pedido.getItem(codigo);
    }

    /** Quick sale of a margin-commission product as the app's first item: it enters the order with its band's 3 % (margin 80 %). */
    @Test
    public void vendaRapidaComComissaoPorMargemEntraNoPedido() {
        comissaoPorMargem();
        assertEquals(3.0, vendaRapida("Arroz", "P1", 1).getPercentualComissao(), 0.001);
    }

    /** Feijao sold from its minimum of 2.5: 2.5 x 50.00 against 2.5 x 20.00 of cost is a margin of 60 %, so the band above 55 % pays 3 %. */
    @Test
    public void vendaRapidaFracionadaTomaAFaixaDaSuaMargem() {
        comissaoPorMargem();
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_PRECOS SET PRP_QTDEMINIMA = 2.5 WHERE PRP_CODIGO = 'P2'");
        db.close();
        br.com.midatec.afv.dados.ItemPedido item = vendaRapida("Feijao", "P2", 1);
        assertEquals(2.5, item.getQuantidadeVendida(), 0.001);
        assertEquals(3.0, item.getPercentualComissao(), 0.001);
    }

    /** A client with contract type A and 10 % off, its discount not flagged for commission: 2 x 100.00 makes a commission base of 180.00, the discount taken once. */
    @Test
    public void vendaRapidaContratoTipoATiraODescontoUmaVezDaBaseDeComissao() {
        comissaoPorMargem();
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_TIPODESCONTOCONTRATO = 'A', CLI_DESCONTO = 10, CLI_DESCONTACOMISSAO = 'N'");
        db.close();
        assertEquals(180.0, vendaRapida("Arroz", "P1", 2).getValorBaseComissao(), 0.001);
    }

    /**
     * Required delivery data, checked on save, refuse the order and say why: with the delivery address required, a
     * client with none; with the delivery date required, an order without one; then a date before the client's
     * minimum delivery term.
     */
    @Test
    public void entregaObrigatoriaRecusaOPedidoEDizPorque() {
        parametro("PAR_OBRIGAENDENTREGA", "S");
        PedidoActivity tela = salva();
        assertTrue(AppPedidoTeste.espera(() -> tela.getString(R.string.msg_endereco_entrega_obrigatorio).equals(mensagem())));

        ShadowDialog.getLatestDialog().dismiss();
        parametro("PAR_OBRIGAENDENTREGA", "N");
        parametro("PAR_OBRIGADTENTREGA", "S");
        salva(tela);
        assertTrue(AppPedidoTeste.espera(() -> tela.getString(R.string.msg_previsao_entrega_obrigatoria).equals(mensagem())));

        ShadowDialog.getLatestDialog().dismiss();
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("INSERT INTO GUA_CLIPRAZOENTREGA (CPE_CODIGOCLIENTE, CPE_CODIGOEMPRESA, CPE_PRAZO) VALUES ('C1', ?, 5)", new Object[]{AppPedidoTeste.EMPRESA});
        db.close();
        tela.findViewById(R.id.edit_data_entrega).performClick();
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        salva(tela);
        assertTrue(AppPedidoTeste.espera(() -> tela.getString(R.string.msg_previsao_entrega_minima, br.com.midatec.util.DataUtil.somaToHoje(5)).equals(mensagem())));
        assertFalse(tela.isFinishing());
        assertEquals(0, pedidosDoCliente());
    }

    /** The message of the alert showing last, or "". */
    private static String mensagem() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : String.valueOf(((android.widget.TextView) d.findViewById(android.R.id.message)).getText());
    }

    /**
     * Saved list: the catalogue's list wizard shows the saved list, its products come checked, and "add" puts them in
     * the order with the list's quantities (4 Arroz, 6 Feijao).
     */
    @Test
    public void listaSalvaLevaSeusProdutosAoPedido() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("INSERT INTO GUA_LISTA (LIS_CODIGO, LIS_DESCRICAO, LIS_BLOQUEADA) VALUES (1, 'Compra mensal', 'N')");
        db.execSQL("INSERT INTO GUA_LISTAITENS (LIT_CODIGOLISTAGUARANI, LIT_CODIGOPRODUTO, LIT_QUANTIDADE, LIT_EMBALAGEM) VALUES ('1', 'P1', 4, ''), ('1', 'P2', 6, '')");
        db.close();
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        tela.findViewById(R.id.fab).performClick();
        br.com.midatec.afv.produto.ProdutoCatalogoActivity catalogo = Robolectric.buildActivity(
                br.com.midatec.afv.produto.ProdutoCatalogoActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        AppTeste.idle();
        shadowOf(catalogo).clickMenuItem(R.id.action_wizard);
        br.com.midatec.afv.wizard.ListaWizardActivity assistente = Robolectric.buildActivity(br.com.midatec.afv.wizard.ListaWizardActivity.class,
                shadowOf(catalogo).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView listas = assistente.findViewById(R.id.rvListas);
        assertTrue(AppPedidoTeste.espera(() -> mostra(listas, "Compra mensal")));
        AppPedidoTeste.linha(listas, "Compra mensal").performClick();
        br.com.midatec.afv.pedido.sugestao.CatalogoIaraSugestaoActivity produtos = Robolectric.buildActivity(
                br.com.midatec.afv.pedido.sugestao.CatalogoIaraSugestaoActivity.class, shadowOf(assistente).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView marcados = produtos.findViewById(R.id.recycler_sugestao_catalogo);
        assertTrue(AppPedidoTeste.espera(() -> mostra(marcados, "Feijao")));
        shadowOf(produtos).clickMenuItem(R.id.action_add);

        Pedido pedido = tela.getPresenter().mPedido;
        assertTrue(AppPedidoTeste.espera(() -> produtos.isFinishing() && pedido.getItens().size() == 2));
        assertEquals(Activity.RESULT_OK, shadowOf(produtos).getResultCode());
        assertEquals(4.0, pedido.getItem("P1").getQuantidadeVendida(), 0.001);
        assertEquals(6.0, pedido.getItem("P2").getQuantidadeVendida(), 0.001);
    }

    /**
     * New list from the client's history: the catalogue's list wizard → "Criar uma nova lista" opens the choice page, where
     * "Último pedido" says the list cannot be made while the client has no order, and once it has three leads on to the
     * new-list / existing-list page, where a new list gets the last order's product.
     */
    @Test
    public void novaListaDoUltimoPedidoPedePedidosDoCliente() {
        br.com.midatec.afv.wizard.ListaWizardActivity assistente = assistenteDeListas();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) assistente.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.menu_new, 0);
        AppTeste.idle();
        assistente.findViewById(R.id.radio_ultimo_pedido).performClick();
        menu.performIdentifierAction(R.id.menu_new, 0);
        AppTeste.idle();
        assertEquals(assistente.getString(R.string.toast_cannot_create_list), ShadowToast.getTextOfLatestToast());

        tresPedidosFaturados();
        int avisos = ShadowToast.shownToastCount();
        menu.performIdentifierAction(R.id.menu_new, 0);
        AppTeste.idle();
        assertEquals(avisos, ShadowToast.shownToastCount());
        assertEquals(2, ((ViewPager) assistente.findViewById(R.id.viewPager)).getCurrentItem());
        assistente.findViewById(R.id.button_new_list).performClick();
        AppTeste.idle();
        android.app.Dialog nova = ShadowDialog.getLatestDialog();
        campo(nova, R.id.textInputNome, "Lista do ultimo pedido");
        nova.findViewById(R.id.buttonConfirm).performClick();
        AppTeste.idle();
        SQLiteDatabase banco = AppPedidoTeste.banco();
        Cursor c = banco.rawQuery("SELECT group_concat(LIT_CODIGOPRODUTO) FROM GUA_LISTAITENS JOIN GUA_LISTA"
                + " ON LIT_CODIGOLISTAGUARANI = LIS_CODIGO WHERE LIS_DESCRICAO = ?", new String[]{"Lista do ultimo pedido"});
        assertTrue(c.moveToFirst());
        assertEquals("P2", c.getString(0));
        c.close();
        banco.close();
    }

    /**
     * Second new list in the same wizard: after a list from "Último pedido", the wizard back on its first page, a new
     * list from "Três últimos pedidos" gets the three orders' products, not the first choice's.
     */
    @Test
    public void segundaListaDoAssistenteLevaAOpcaoEscolhidaDeNovo() {
        br.com.midatec.afv.wizard.ListaWizardActivity assistente = assistenteDeListas();
        tresPedidosFaturados();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) assistente.findViewById(R.id.toolbar)).getMenu();
        String[][] escolhas = {{"Lista do ultimo pedido", "P2"}, {"Lista dos tres pedidos", "P1,P2"}};
        for (String[] escolha : escolhas) {
            menu.performIdentifierAction(R.id.menu_new, 0);
            AppTeste.idle();
            assistente.findViewById(escolha[0].contains("ultimo") ? R.id.radio_ultimo_pedido : R.id.radio_antepenultimo_pedido).performClick();
            menu.performIdentifierAction(R.id.menu_new, 0);
            AppTeste.idle();
            assertEquals(2, ((ViewPager) assistente.findViewById(R.id.viewPager)).getCurrentItem());
            assistente.findViewById(R.id.button_new_list).performClick();
            AppTeste.idle();
            android.app.Dialog nova = ShadowDialog.getLatestDialog();
            campo(nova, R.id.textInputNome, escolha[0]);
            nova.findViewById(R.id.buttonConfirm).performClick();
            AppTeste.idle();
            assertEquals(0, ((ViewPager) assistente.findViewById(R.id.viewPager)).getCurrentItem());
        }
        SQLiteDatabase banco = AppPedidoTeste.banco();
        for (String[] escolha : escolhas) {
            Cursor c = banco.rawQuery("SELECT group_concat(LIT_CODIGOPRODUTO) FROM (SELECT LIT_CODIGOPRODUTO FROM GUA_LISTAITENS JOIN GUA_LISTA"
                    + " ON LIT_CODIGOLISTAGUARANI = LIS_CODIGO WHERE LIS_DESCRICAO = ? ORDER BY LIT_CODIGOPRODUTO)", new String[]{escolha[0]});
            assertTrue(c.moveToFirst());
            assertEquals(escolha[0], escolha[1], c.getString(0));
            c.close();
        }
        banco.close();
    }

    /** The list wizard, from the order's item page (C1) → catalogue → its wizard action. */
    private br.com.midatec.afv.wizard.ListaWizardActivity assistenteDeListas() {
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        tela.findViewById(R.id.fab).performClick();
        br.com.midatec.afv.produto.ProdutoCatalogoActivity catalogo = Robolectric.buildActivity(
                br.com.midatec.afv.produto.ProdutoCatalogoActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        AppTeste.idle();
        shadowOf(catalogo).clickMenuItem(R.id.action_wizard);
        br.com.midatec.afv.wizard.ListaWizardActivity assistente = Robolectric.buildActivity(br.com.midatec.afv.wizard.ListaWizardActivity.class,
                shadowOf(catalogo).getNextStartedActivityForResult().intent).setup().get();
        AppTeste.idle();
        return assistente;
    }

    /** Three invoiced orders of C1 in the history: 2001 and 2002 with P1, the last, 2003, with P2. */
    private void tresPedidosFaturados() {
        for (String numero : new String[]{"2001", "2002", "2003"}) {
            AppPedidoTeste.pedido(numero, "C1", "FATURADO", 100.0, "S");
            SQLiteDatabase db = AppPedidoTeste.banco();
            db.execSQL("INSERT INTO GUA_HISTPEDITENS (HPI_CODIGOEMPRESA, HPI_NUMPEDIDOEMP, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOCLIENTE, HPI_CODIGOPRODUTO, HPI_QTDEVENDIDA)"
                    + " VALUES (?, ?, ?, 'C1', ?, 2)", new Object[]{AppPedidoTeste.EMPRESA, numero, AppPedidoTeste.TIPO_VENDA, numero.equals("2003") ? "P2" : "P1"});
            db.close();
        }
    }

    /**
     * Delivery address: the client's registered delivery address taken into the order with an invalid CPF has the
     * document refused in the form; with a valid CPF the order is saved with that delivery address.
     */
    @Test
    public void enderecoDeEntregaComCpfInvalidoRecusaEValidoVaiAoPedido() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_ENDERECOENTREGA = 'RUA DA ENTREGA', CLI_NUMEROENTREGA = '10', CLI_BAIRROENTREGA = 'CENTRO',"
                + " CLI_CODMUNICIPIOENTREGA = '3550308', CLI_CEPENTREGA = '01001000', CLI_TIPOPESSOAENTREGA = 'F', CLI_DOCUMENTOENTREGA = '12345678900',"
                + " CLI_RAZAOENTREGA = 'FULANO', CLI_INSCRICAOESTADUALENTREGA = '' WHERE CLI_CODIGOCLIENTE = 'C1'");
        db.close();
        PedidoActivity tela = naFinalizacao();
        ((android.widget.CompoundButton) tela.findViewById(R.id.switch_endereco_entrega)).setChecked(true);
        AppTeste.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tela.findViewById(R.id.expandable_endereco_entrega_especifica).findViewById(R.id.expandable_header).performClick();
        AppTeste.idle();

        TextInputLayout documento = tela.findViewById(R.id.input_cgccfp_entrega);
        assertEquals(tela.getString(R.string.msg_cpf_invalido), String.valueOf(documento.getError()));
        documento.getEditText().setText("52998224725");
        assertEquals(null, documento.getError());
        salva(tela);
        AppPedidoTeste.espera(tela::isFinishing);

        db = AppPedidoTeste.banco();
        Cursor c = db.rawQuery("SELECT HPE_TIPOPESSOA, HPE_DOCUMENTO, HPE_ENDERECO FROM GUA_HISTPEDENDERECOS", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("F", c.getString(0));
        assertEquals("529.982.247-25", c.getString(1));
        assertEquals("RUA DA ENTREGA", c.getString(2));
        c.close();
        db.close();
    }

    /**
     * Triangular operation: with a triangular order type the header does not pass without the other client; its
     * field opens the client list in selection mode, and the client picked there fills it, goes to the order and
     * lets the header pass.
     */
    @Test
    public void opTriangularExigeOOutroClienteEOEscolhidoVaiAoPedido() {
        AppPedidoTeste.cliente("C2", "Cliente Dois", "11444777000161");
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_TIPOPEDIDO SET TPP_OP_TRIANGULAR = 'S'");
        db.close();
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        ViewPager pager = tela.findViewById(R.id.container);
        TextInputLayout campo = tela.findViewById(R.id.input_op_triangular_cliente);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(campo.isShown());
        assertEquals(tela.getString(R.string.invalid_cliente_op_triangular), String.valueOf(campo.getError()));

        campo.getEditText().performClick();
        Intent selecao = shadowOf(tela).getNextStartedActivityForResult().intent;
        ClienteListActivity lista = Robolectric.buildActivity(ClienteListActivity.class, selecao).setup().get();
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        ((br.com.midatec.afv.cliente.SearchViewCustom) lista.findViewById(R.id.search_view)).setQuery("Cliente Dois", true);
        assertTrue(AppPedidoTeste.espera(() -> mostra(rv, "Cliente Dois")));
        AppPedidoTeste.linha(rv, "Cliente Dois").performClick();
        shadowOf(tela).receiveResult(selecao, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        AppTeste.idle();
        assertEquals("Cliente Dois - C2", campo.getEditText().getText().toString());

        tela.findViewById(R.id.fab).performClick();
        AppTeste.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("C2", tela.getPresenter().mPedido.getOpTriangClientesId());
    }
}
