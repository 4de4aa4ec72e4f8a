package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.parametro.ParametrosRep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The items of an order started from the app's start: the items page's FAB opens the
 * catalogue, a product opens the item editor, which adds it with its quantity and price; the list
 * sorts and removes items; a discount over the table's limit asks the supervisor's password; a product with grades
 * takes its quantities on the segregation screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class ItemPedidoTest {

    @Before
    public void dados() {
        AppPedidoTeste.abreApp();
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        AppPedidoTeste.catalogo();
    }

    @Test
    public void itemDoCatalogoEntraNoPedidoEAListaOrdenaERemove() {
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");

        ItemPedidoActivity editor = AppPedidoTeste.editor(tela, "Feijao");
        AppPedidoTeste.salvaItem(editor, "2", null);
        assertTrue(editor.isFinishing());
        editor = AppPedidoTeste.editor(tela, "Arroz");
        assertEquals("P1", editor.getPresenter().mProduto.getCodigo());
        AppPedidoTeste.salvaItem(editor, "3", null);
        assertTrue(editor.isFinishing());

        List<ItemPedido> itens = tela.getPresenter().mPedido.getItens();
        assertEquals(2, itens.size());
        assertEquals("P1", itens.get(1).getCodigoProduto());
        assertEquals(3.0, itens.get(1).getQuantidadeVendida(), 0.001);
        assertEquals(100.0, itens.get(1).getValorVenda(), 0.001);

        // sort by description: Arroz before Feijao
        tela.getPresenter().listaItens();
        shadowOf(tela).clickMenuItem(R.id.action_ordenar_itens);
        AppTeste.idle();
        ListView opcoes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        opcoes.performItemClick(null, 0, 0);
        AppTeste.idle();
        assertEquals("P1", tela.getPresenter().mPedido.getItens().get(0).getCodigoProduto());

        // the row's delete button removes the item from the order
        RecyclerView lista = tela.findViewById(R.id.recyclerView);
        AppPedidoTeste.mede(lista);
        assertEquals(2, lista.getAdapter().getItemCount());
        lista.getChildAt(0).findViewById(R.id.button_excluir).performClick();
        AppTeste.idle();
        assertEquals(1, tela.getPresenter().mPedido.getItens().size());
        assertEquals("P2", tela.getPresenter().mPedido.getItens().get(0).getCodigoProduto());
    }

    @Test
    public void descontoAcimaDoLimitePedeSenhaESenhaErradaRecusa() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_EXIGESENHAULTRAPASSA = 'S'");
        db.close();
        ParametrosRep.getInstance(GuaApp.getInstance()).load(AppPedidoTeste.REPRESENTANTE, AppPedidoTeste.EMPRESA);
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");

        ItemPedidoActivity editor = AppPedidoTeste.editor(tela, "Arroz");
        AppPedidoTeste.salvaItem(editor, "1", "20");
        Dialog senha = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.guadialog_senha_input) != null) senha = d;
        }
        assertNotNull(senha);
        ((com.google.android.material.textfield.TextInputLayout) senha.findViewById(R.id.guadialog_senha_input)).getEditText().setText("1");
        ((AlertDialog) senha).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTeste.idle();

        assertTrue(senha.isShowing());
        assertFalse(editor.isFinishing());
        assertEquals(0, tela.getPresenter().mPedido.getItens().size());
    }

    /** A discount typed with the decimal comma, first the lone ",": the editor stays up and ",5" saves the item at 0.5% off. */
    @Test
    public void descontoDigitadoComVirgulaGravaOItem() {
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        ItemPedidoActivity editor = AppPedidoTeste.editor(tela, "Arroz");
        android.widget.EditText campo = ((com.google.android.material.textfield.TextInputLayout) editor.findViewById(R.id.input_desconto)).getEditText();
        campo.requestFocus();
        campo.setText(",");
        AppTeste.idle();

        AppPedidoTeste.salvaItem(editor, "2", ",5");
        assertTrue(editor.isFinishing());
        ItemPedido item = tela.getPresenter().mPedido.getItens().get(0);
        assertEquals(2.0, item.getQuantidadeVendida(), 0.001);
        assertEquals(99.5, item.getValorVenda(), 0.001);
    }

    /**
     * The item's row on the items page shows no margin when the parameter shows no margin value
     * (PAR_EXIBEVALORMARGEM N, no semaphore), and no commission for a preposto.
     */
    @Test
    public void linhaDoItemOcultaMargemEComissaoPeloParametro() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_EXIBEVALORMARGEM = 'N', PAR_PREPOSTO = 1, PAR_UTILIZAGUARANIAFVPREPOSTO = 'S'");
        db.close();
        ParametrosRep.getInstance(GuaApp.getInstance()).load(AppPedidoTeste.REPRESENTANTE, AppPedidoTeste.EMPRESA);
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");

        ItemPedidoActivity editor = AppPedidoTeste.editor(tela, "Arroz");
        AppPedidoTeste.salvaItem(editor, "3", null);
        assertTrue(editor.isFinishing());
        tela.getPresenter().listaItens();
        RecyclerView lista = tela.findViewById(R.id.recyclerView);
        assertTrue(AppPedidoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        AppPedidoTeste.mede(lista);
        android.view.View linha = lista.getChildAt(0);
        assertEquals(android.view.View.VISIBLE, linha.findViewById(R.id.text_valor_total).getVisibility());
        for (int id : new int[]{R.id.text_percentual_margem, R.id.status_margem, R.id.textPercentualComissao, R.id.textBaseComissao}) {
            assertEquals(android.view.View.GONE, linha.findViewById(id).getVisibility());
        }
    }

    /** A product with grades opens the segregation screen: G=3 where G sells in 2s is refused on its row; P=1, M=3, G=2 make the item 6 with three segregations. */
    @Test
    public void gradeRecusaMultiploErradoNaLinhaESomaAsSegregacoesNoItem() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        AppPedidoTeste.produto(db, "P0", "Camiseta", 20.0, 50);
        db.execSQL("UPDATE GUA_PRODUTOS SET PRO_SEGREGACAO = 2 WHERE PRO_CODIGO = 'P0'");
        db.execSQL("INSERT INTO GUA_SEGREGACAO (PRS_CODPRODUTO, PRS_CODSEGREGACAO, PRS_DESCRICAO, PRS_QTDEMULTIPLO) VALUES ('P0', 'P', 'P', 0), ('P0', 'M', 'M', 0), ('P0', 'G', 'G', 2)");
        db.close();
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        ItemPedidoActivity editor = AppPedidoTeste.editor(tela, "Camiseta");
        android.content.Intent pedido = shadowOf(editor).getNextStartedActivityForResult().intent;
        br.com.midatec.afv.produto.segregacao.SegregacaoActivity grade = org.robolectric.Robolectric.buildActivity(
                br.com.midatec.afv.produto.segregacao.SegregacaoActivity.class, pedido).setup().get();
        android.view.ViewGroup linhas = grade.findViewById(R.id.content_view_segregacoes);
        com.google.android.material.textfield.TextInputLayout[] campos = new com.google.android.material.textfield.TextInputLayout[3];
        for (int i = 0; i < 3; i++) campos[i] = linhas.getChildAt(i).findViewById(R.id.text_input_segregacao);

        String[] quantidades = {"1", "3", "3"};
        for (int i = 0; i < 3; i++) campos[i].getEditText().setText(quantidades[i]);
        grade.findViewById(R.id.image_button_save).performClick();
        assertFalse(grade.isFinishing());
        assertEquals(grade.getString(R.string.msg_error_qtd_multiplo), String.valueOf(campos[2].getError()));

        campos[2].getEditText().setText("2");
        grade.findViewById(R.id.image_button_save).performClick();
        assertTrue(grade.isFinishing());
        shadowOf(editor).receiveResult(pedido, android.app.Activity.RESULT_OK, shadowOf(grade).getResultIntent());
        AppTeste.idle();
        shadowOf(editor).clickMenuItem(R.id.action_salvar_item);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the editor saves 300 ms later

        ItemPedido item = tela.getPresenter().mPedido.getItens().get(0);
        assertEquals(6.0, item.getQuantidadeVendida(), 0.001);
        assertEquals(3, item.getSegregacoes().size());
        assertEquals(2.0, item.getSegregacoes().get(2).getQuantidade(), 0.001);
        // the item's row on the order lists its three segregations under their header
        tela.getPresenter().listaItens();
        RecyclerView lista = tela.findViewById(R.id.recyclerView);
        assertTrue(AppPedidoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        AppPedidoTeste.mede(lista);
        assertEquals(4, ((RecyclerView) lista.getChildAt(0).findViewById(R.id.recycler_view)).getChildCount());
    }

    /** The item editor's Genius counts the clients that bought the product: all of them, then those of C1's neighbourhood, then of its city. */
    @Test
    public void geniusContaOsClientesDaEscolha() {
        for (String c : new String[]{"C2", "C3", "C4"}) AppPedidoTeste.cliente(c, "Cliente " + c, "11222333000181");
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_BAIRRO = CASE WHEN CLI_CODIGOCLIENTE = 'C3' THEN 'MOOCA' ELSE 'CENTRO' END");
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_CODIGOMUNICIPIO = '3509502' WHERE CLI_CODIGOCLIENTE = 'C4'");
        for (String c : new String[]{"C2", "C3", "C4"}) {
            db.execSQL("INSERT INTO GUA_HISTPEDITENS (HPI_CODIGOEMPRESA, HPI_NUMPEDIDOEMP, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOCLIENTE, HPI_CODIGOPRODUTO, HPI_QTDEVENDIDA, HPI_VALORVENDA)"
                    + " VALUES ('01', ?, ?, ?, 'P1', 2, 100)", new Object[]{"9" + c, AppPedidoTeste.TIPO_VENDA, c});
        }
        db.close();
        ItemPedidoActivity editor = AppPedidoTeste.editor(AppPedidoTeste.pedidoNaPaginaDeItens("C1"), "Arroz");

        menu(editor, R.id.menu_item_genius);
        Dialog genius = ShadowDialog.getLatestDialog();
        android.widget.TextView clientes = genius.findViewById(R.id.txt_genius_qtde_clientes);
        assertEquals("3", clientes.getText().toString());
        ((android.widget.RadioButton) genius.findViewById(R.id.RdoBtn_Genius_Buscar30Dias)).performClick();
        assertEquals("1", clientes.getText().toString());
        ((android.widget.RadioButton) genius.findViewById(R.id.RdoBtn_Genius_Buscar60Dias)).performClick();
        assertEquals("2", clientes.getText().toString());
    }

    /**
     * The editor's menu: Salvar puts the item in the order; the item opened again offers its product's
     * information, its prices, the cards' settings and Excluir, which takes it out of the order.
     */
    @Test
    public void menuDoEditorSalvaMostraInformacoesEExcluiOItem() {
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        ItemPedidoActivity editor = AppPedidoTeste.editor(tela, "Arroz");
        ((android.widget.EditText) editor.findViewById(R.id.input_quantidade)).setText("2");
        menu(editor, R.id.action_salvar_item);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the editor saves 300 ms later
        assertTrue(editor.isFinishing());
        assertEquals(1, tela.getPresenter().mPedido.getItens().size());

        editor = AppPedidoTeste.editor(tela, "Arroz");
        menu(editor, R.id.action_info_produto);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Preços lists the product's price for the order's one financial factor
        menu(editor, R.id.menu_item_precos);
        RecyclerView precos = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        assertEquals(1, precos.getChildCount());
        // Personalizar cards lists the editor's six cards to reorder and hide
        menu(editor, R.id.menu_item_personalizar_cards);
        RecyclerView cards = AppTeste.proxima(editor).findViewById(R.id.RecyclerItemPedidoSettings);
        AppPedidoTeste.mede(cards);
        assertEquals(6, cards.getChildCount());
        menu(editor, R.id.action_excluir_item);
        assertTrue(editor.isFinishing());
        assertEquals(0, tela.getPresenter().mPedido.getItens().size());
    }

    /**
     * The editor's Preços dialog open when the system ends the process comes back with the editor,
     * from the saved state as a device parcels it, and lists the product's price again.
     */
    @Test
    public void precosAbertoVoltaDepoisDoFimDoProcesso() {
        ItemPedidoActivity editor = AppPedidoTeste.editor(AppPedidoTeste.pedidoNaPaginaDeItens("C1"), "Arroz");
        menu(editor, R.id.menu_item_precos);
        String atual = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPrecoVendaAtual)).getText().toString();

        android.os.Bundle estado = new android.os.Bundle();
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(editor, estado);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeBundle(estado);
        parcel.setDataPosition(0);
        android.os.Bundle lido = parcel.readBundle(ItemPedidoActivity.class.getClassLoader());
        parcel.recycle();
        ItemPedidoActivity denovo = org.robolectric.Robolectric.buildActivity(ItemPedidoActivity.class, editor.getIntent()).setup(lido).get();
        AppTeste.idle();

        Dialog precos = ((androidx.fragment.app.DialogFragment) denovo.getSupportFragmentManager()
                .findFragmentByTag(br.com.midatec.afv.pedido.view.dialog.DialogPrecosItem.class.getName())).getDialog();
        assertEquals(atual, ((android.widget.TextView) precos.findViewById(R.id.tvPrecoVendaAtual)).getText().toString());
        assertEquals(1, ((RecyclerView) precos.findViewById(R.id.recycler_view)).getChildCount());
    }

    /**
     * An item saved with its FCP (2 % on the ST base above the own base: 100.00 with MVA 40 gives 0.80), opened again
     * when the system ends the process, comes back from the saved state as a device parcels it with that FCP.
     */
    @Test
    public void itemReabertoVoltaDoFimDoProcessoComOFcp() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_EMPRESAFAT SET EMP_ESTADO = 'SP'");
        db.execSQL("UPDATE GUA_PRODUTOS SET PRO_NCM = '1006' WHERE PRO_CODIGO = 'P1'");
        db.execSQL("INSERT INTO GUA_TRIBUTACAOMARGEM (TRM_CLASFISCAL, TRM_UFORIGEM, TRM_UFDESTINO, TRM_PESSOA, TRM_FCP) VALUES ('1006', 'SP', 'SP', 'J', 2)");
        db.execSQL("INSERT INTO GUA_TRIBUTACAO (PRT_CLASFISCAL, PRT_UFORIGEM, PRT_UFDESTINO, PRT_PESSOA, PRT_TIPOBUSCA, PRT_MVA, PRT_ICMSORIGEM, PRT_ICMSDESTINO)"
                + " VALUES ('1006', 'SP', 'SP', 'J', 4, 40, 18, 18)");
        db.close();
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        AppPedidoTeste.salvaItem(AppPedidoTeste.editor(tela, "Arroz"), "1", null);
        assertEquals(0.8, tela.getPresenter().mPedido.getItem("P1").getValorFCP(), 0.001);
        ItemPedidoActivity editor = AppPedidoTeste.editor(tela, "Arroz");

        android.os.Bundle estado = new android.os.Bundle();
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(editor, estado);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeBundle(estado);
        parcel.setDataPosition(0);
        android.os.Bundle lido = parcel.readBundle(ItemPedidoActivity.class.getClassLoader());
        parcel.recycle();
        ItemPedidoActivity denovo = org.robolectric.Robolectric.buildActivity(ItemPedidoActivity.class, editor.getIntent()).setup(lido).get();
        AppTeste.idle();

        assertEquals(0.8, ((ItemPresenter) denovo.getPresenter()).getItem().getValorFCP(), 0.001);
        assertEquals(0.8, ((ItemPresenter) denovo.getPresenter()).getItem().getValorFCPUnit(), 0.001);
    }

    /**
     * With entry selection on (PAR_PERMITESELECAOENTRADAFUTURA), the editor's Últimas entradas lists the product's
     * incoming stock; the entry picked there is the one the saved item debits.
     */
    @Test
    public void ultimasEntradasEscolheAEntradaQueOItemDebita() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_PERMITESELECAOENTRADAFUTURA = 'S'"); // the order's start loads it
        db.execSQL("INSERT INTO GUA_ENTRADASPROD (PRE_CODIGO, PRE_EMBALAGEM, PRE_ESTOQUE, PRE_DATAENTRADA, PRE_TIPO) VALUES ('P1', 'UN', '20', '2030-03-15', 'P')");
        db.close();
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        ItemPedidoActivity editor = AppPedidoTeste.editor(tela, "Arroz");

        menu(editor, R.id.action_ultimas_entradas);
        Dialog entradas = ShadowDialog.getLatestDialog();
        RecyclerView lista = entradas.findViewById(R.id.rv_entradas);
        AppPedidoTeste.mede(lista);
        AppPedidoTeste.linha(lista, "15/03/2030").performClick();
        AppTeste.idle();
        assertEquals("Próxima entrada selecionada", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(entradas.isShowing());

        AppPedidoTeste.salvaItem(editor, "2", null);
        assertEquals("2030-03-15", tela.getPresenter().mPedido.getItens().get(0).getEstoqueDebitar());
    }

    /** Picks the item of the editor's toolbar menu, as a tap on it does. */
    private static void menu(ItemPedidoActivity editor, int item) {
        editor.invalidateOptionsMenu();
        AppTeste.idle();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) editor.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(item) != null && menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        AppTeste.idle();
    }

    /** The editor's Repetir última venda button: the client's last invoiced sale of the product (4 UN) fills the quantity; the menu's history lists that sale. */
    @Test
    public void repetirUltimaVendaPoeAQuantidadeDaUltimaVenda() {
        AppPedidoTeste.pedido("900", "C1", "FATURADO", 400.0, "S");
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_HISTPEDCAB SET HPC_DESCRICAOFRETE = 'C' WHERE HPC_NUMPEDIDOEMP = '900'");
        db.execSQL("INSERT INTO GUA_HISTPEDITENS (HPI_CODIGOEMPRESA, HPI_NUMPEDIDOEMP, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOCLIENTE, HPI_CODIGOPRODUTO,"
                + " HPI_DESCRICAOPRODUTO, HPI_QTDEVENDIDA, HPI_QTDECORTADA, HPI_VALORVENDA, HPI_CODEMBALAGEM) VALUES ('01', '900', '1', 'C1', 'P1', 'Arroz tipo 1', 4, 0, 100.0, 'UN')");
        db.close();
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        ItemPedidoActivity editor = AppPedidoTeste.editor(tela, "Arroz");
        assertTrue(AppPedidoTeste.espera(() -> editor.findViewById(R.id.text_view_item_ultima_venda).getTag() != null));

        android.widget.TextView repetir = editor.findViewById(R.id.button_card_item_ultima_venda);
        assertEquals("Repetir última venda", repetir.getText().toString());
        repetir.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the quantity follows 100 ms later
        assertEquals("4", ((android.widget.EditText) editor.findViewById(R.id.input_quantidade)).getText().toString());
        // the menu's Histórico lists that sale
        menu(editor, R.id.menu_item_historico_pedido);
        RecyclerView historico = ShadowDialog.getLatestDialog().findViewById(R.id.list_gua_list_item);
        assertEquals(1, historico.getChildCount());
    }

    private static org.robolectric.shadows.ShadowActivity shadowOf(android.app.Activity a) {
        return org.robolectric.Shadows.shadowOf(a);
    }

    /** Estoque futuro from the item editor: one quantity box for the immediate stock and one per future entry, the entries one under the other. */
    @Test
    public void estoqueFuturoMostraUmCampoPorEstoqueEAsEntradasUmaSobAOutra() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_PERMITESELECAOENTRADAFUTURA = 'Y'");
        db.execSQL("INSERT INTO GUA_LOCAISESTOQUE (LDE_CODIGO, LDE_DESCRICAO, LDE_DATAENTREGA) VALUES ('F1', 'Chegada 1', '2030-01-10'), ('F2', 'Chegada 2', '2030-02-10')");
        db.execSQL("INSERT INTO GUA_ESTOQUEEMPRESAFUTURO (ESF_EMPRESA, ESF_CODIGO, ESF_ESTOQUE, ESF_LOCAL) VALUES ('01', 'P1', 10, 'F1'), ('01', 'P1', 20, 'F2')");
        db.close();
        ParametrosRep.getInstance(GuaApp.getInstance()).load(AppPedidoTeste.REPRESENTANTE, AppPedidoTeste.EMPRESA);
        ItemPedidoActivity editor = AppPedidoTeste.editor(AppPedidoTeste.pedidoNaPaginaDeItens("C1"), "Arroz");

        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.menu_item_estoque_futuro);
        android.app.Activity futuro = AppTeste.proxima(editor);
        android.view.View tela = futuro.findViewById(android.R.id.content);
        AppPedidoTeste.mede(tela);
        assertEquals(3, campos(tela));
        android.view.ViewGroup entradas = futuro.findViewById(R.id.view_disp_futura_container);
        assertEquals(3, entradas.getChildCount());
        assertTrue(entradas.getChildAt(2).getTop() >= entradas.getChildAt(1).getBottom());
    }

    /**
     * An item of 3 with 2 from the future stock F1, opened again, switched to its CX packaging and left with back: the
     * order's item keeps its 2 from F1.
     */
    @Test
    public void itemReabertoEDeixadoMantemOEstoqueFuturoEscolhido() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_PERMITESELECAOENTRADAFUTURA = 'Y'");
        db.execSQL("INSERT INTO GUA_LOCAISESTOQUE (LDE_CODIGO, LDE_DESCRICAO, LDE_DATAENTREGA) VALUES ('F1', 'Chegada 1', '2030-01-10'), ('F2', 'Chegada 2', '2030-02-10')");
        db.execSQL("INSERT INTO GUA_ESTOQUEEMPRESAFUTURO (ESF_EMPRESA, ESF_CODIGO, ESF_ESTOQUE, ESF_LOCAL) VALUES ('01', 'P1', 10, 'F1'), ('01', 'P1', 20, 'F2')");
        db.execSQL("UPDATE GUA_PRODUTOS SET PRO_EMBALAGENS = 'UN;1;1;1;N@CX;6;1;1;N' WHERE PRO_CODIGO = 'P1'");
        db.execSQL("INSERT INTO GUA_PRECOS (PRP_CODIGO, PRP_TABELAPRECO, PRP_UNIVENDA, PRP_CODIGOEMPRESA, PRP_PRECOS, PRP_DESCONTONORMAL, PRP_DESCONTOFLEX, PRP_ACRESCIMOMAX, PRP_CODIGOCOMISSAO, PRP_ALTERAPRECO)"
                + " VALUES ('P1', 'T1', 'CX', '01', 600, 5, 10, 3, 'C5', 'S')");
        db.close();
        ParametrosRep.getInstance(GuaApp.getInstance()).load(AppPedidoTeste.REPRESENTANTE, AppPedidoTeste.EMPRESA);
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        ItemPedidoActivity editor = AppPedidoTeste.editor(tela, "Arroz");
        shadowOf(editor).clickMenuItem(R.id.menu_item_estoque_futuro);
        android.content.Intent escolha = shadowOf(editor).getNextStartedActivityForResult().intent;
        android.app.Activity futuro = org.robolectric.Robolectric.buildActivity(br.com.midatec.afv.pedido.estoque.futuro.EstoqueFuturoActivity.class, escolha).setup().get();
        ((android.widget.EditText) futuro.findViewById(R.id.input_edit_disp_imediata_qtde)).setText("1");
        android.view.ViewGroup entradas = futuro.findViewById(R.id.view_disp_futura_container);
        ((android.widget.EditText) entradas.getChildAt(1).findViewById(R.id.textInputEditTextQuantidade)).setText("2");
        futuro.findViewById(R.id.button_concluir).performClick();
        shadowOf(editor).receiveResult(escolha, android.app.Activity.RESULT_OK, shadowOf(futuro).getResultIntent());
        AppTeste.idle();
        AppPedidoTeste.salvaItem(editor, "3", null);

        ItemPedidoActivity reaberto = AppPedidoTeste.editor(tela, "Arroz");
        br.com.midatec.guaranilib.view.MaterialSpinner<Object> embalagens = reaberto.findViewById(R.id.spinner_embalagem);
        embalagens.setSelection(embalagens.getAdapter().getItem(1));
        embalagens.getOnItemSelectedListener().onItemSelected(embalagens, null, 1, 0);
        AppTeste.idle();
        reaberto.onBackPressed();
        AppTeste.idle();

        ItemPedido item = tela.getPresenter().mPedido.getItem("P1");
        assertEquals("F1", item.getEstoquesFuturos().get(0).getLocal());
        assertEquals(2.0, item.getEstoquesFuturos().get(0).getEstoqueSelecionado(), 0.001);
    }

    /** The product's freight kept for the client (CIF 5 %) is what the item is charged: 3 x 100.00 gives 15.00 of freight. */
    @Test
    public void freteDoProdutoParaOClienteEntraNoItem() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("INSERT INTO GUA_PRODUTOFRETE (TIPOBUSCA, MUNICIPIO, PRODUTO, CLIENTE, PERCFRETECIF, PERCFRETEFOB, PERCFRETECIFFOB) VALUES ('1', '', 'P1', 'C1', '5', '5', '5')");
        db.close();
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        AppPedidoTeste.salvaItem(AppPedidoTeste.editor(tela, "Arroz"), "3", null);
        assertEquals(15.0, tela.getPresenter().mPedido.getItens().get(0).getFrete(), 0.001);
    }

    /**
     * The ideal price shown as the item's table price (PAR_MARGEMALEGRETE) when the product's volume freight for the
     * client (0.1 m³ at 50.00, 5.00 of a 100.00 price) beats its 0 % freight: cost 60.00 over 1 - (5 % freight + 5 %
     * commission) gives 66.67.
     */
    @Test
    public void valorIdealComFretePorVolumeContaOFreteComoPercentual() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_MARGEMALEGRETE = 'S', PAR_EXIBEVALORMARGEM = 'S'");
        db.execSQL("UPDATE GUA_PRODUTOS SET PRO_VOLUME = '0.1', PRO_PRECUSTO = 60 WHERE PRO_CODIGO = 'P1'");
        db.execSQL("INSERT INTO GUA_PRODUTOFRETE (TIPOBUSCA, MUNICIPIO, PRODUTO, CLIENTE, PERCFRETECIF, PERCFRETEFOB, PERCFRETECIFFOB, VRMETROCUBICOFRETECIF)"
                + " VALUES ('1', '', 'P1', 'C1', '0', '0', '0', '50')");
        db.close();
        ParametrosRep.getInstance(GuaApp.getInstance()).load(AppPedidoTeste.REPRESENTANTE, AppPedidoTeste.EMPRESA);
        ItemPedidoActivity editor = AppPedidoTeste.editor(AppPedidoTeste.pedidoNaPaginaDeItens("C1"), "Arroz");

        android.widget.TextView original = editor.findViewById(R.id.edittext_item_valor_unitario_original);
        assertEquals("66.67", original.getText().toString());
    }

    /**
     * A client that takes whole packages (12 to the package, sold by the unit) and a table maximum of 40: 40 typed
     * goes down to 36, the largest multiple within the maximum, and OK saves 36.
     */
    @Test
    public void quantidadeAcimaDoMaximoDesceAoMultiploAnterior() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_OBRIGARMULTIPLOEMB = 'S'");
        db.execSQL("UPDATE GUA_PRODUTOS SET PRO_QTDEEMBALAGEM = 12 WHERE PRO_CODIGO = 'P1'");
        db.execSQL("UPDATE GUA_PRECOS SET PRP_QTDEMAXIMA = 40 WHERE PRP_CODIGO = 'P1'");
        db.close();
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        ItemPedidoActivity editor = AppPedidoTeste.editor(tela, "Arroz");
        AppPedidoTeste.salvaItem(editor, "40", null);
        assertEquals("36", ((android.widget.EditText) editor.findViewById(R.id.input_quantidade)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppTeste.idle();
        assertEquals(36.0, tela.getPresenter().mPedido.getItens().get(0).getQuantidadeVendida(), 0.001);
    }

    private static int campos(android.view.View v) {
        int n = v instanceof android.widget.EditText ? 1 : 0;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) n += campos(((android.view.ViewGroup) v).getChildAt(i));
        return n;
    }
}
