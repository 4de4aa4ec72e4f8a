/*
 * Robolectric tests for the product screens that work them the way a user would. Each test opens
 * the app with AppProdutoTeste.abreApp, changes the seeded data with AppProdutoTeste.sql, and
 * reaches a screen through AppTeste.abreMenu or Robolectric.buildActivity. It then asserts on view
 * texts, started intents, generated PDF files or database rows. A screen started by another screen
 * is not run here on its own: the test takes the intent from shadowOf(...).getNextStartedActivity
 * and builds that activity itself. The static helpers mede, linha, textos, primeira, rotulo and
 * menuDaLinha lay views out and find rows, texts and controls for every test.
 */
package br.com.midatec.afv.produto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.cortes.CorteDetailActivity;
import br.com.midatec.afv.cortes.CorteListActivity;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.preco.ConsultaPrecoActivity;
import br.com.midatec.guaranilib.view.MaterialSpinner;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The product screens of the main menu: price lookup, inactive products and cuts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class ProdutoTelasTest {

    /** Company, table, term (factor 1.05) and a 4 % discount give 100 × 1.05 × 0.96; the row's menu shows the discount limits. */
    @Test
    public void consultaPreco_daOPrecoFinalEOsLimitesDeDesconto() {
        // The returned controller is kept but never read again. Only the app start that abreApp
        // performs matters to this test.
        ActivityController<GuaMainActivity> main = AppProdutoTeste.abreApp();
        // The price lookup is opened from the main menu. Every spinner choice below is made on
        // this instance.
        ConsultaPrecoActivity activity = AppTeste.abreMenu(R.id.menu_main_consulta_preco);

        MaterialSpinner<Empresa> empresa = activity.findViewById(R.id.spinner_empresa);
        // The first company is chosen, and AppTeste.idle is called before the table spinner's
        // adapter is read. The tables are read only after the company choice has had its turn on
        // the main looper.
        empresa.setSelection(empresa.getAdapter().getItem(0));
        AppTeste.idle();
        MaterialSpinner<TabelaPrecos> tabela = activity.findViewById(R.id.spinner_tabela);
        tabela.setSelection(tabela.getAdapter().getItem(0));
        MaterialSpinner<CondicaoPagamento> condicao = activity.findViewById(R.id.spinner_condicao);
        // The first payment term is chosen. In this test's data it carries the 1.05 factor that
        // the price below includes.
        condicao.setSelection(condicao.getAdapter().getItem(0));
        AppTeste.idle();
        com.google.android.material.textfield.TextInputLayout desconto = activity.findViewById(R.id.text_input_desconto);
        // The field takes the text "4", so the price is computed with a 4 % discount.
        desconto.getEditText().setText("4");
        // The apply button loads the list with the company, table, term and discount chosen above.
        activity.findViewById(R.id.image_button_aplicar).performClick();

        RecyclerView lista = activity.findViewById(R.id.recycler_view);
        // Asserts that AppProdutoTeste.espera reports true for the condition that the list has
        // both seeded products.
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 2));
        // The list is laid out so that its rows exist as child views; linha reads only the
        // children.
        mede(lista);
        View arroz = linha(lista, "Arroz tipo 1");
        // 100 × 1.05 = 105.00, and 105.00 × (1 − 0.04) = 105.00 × 0.96 = 100.80. The match is on a
        // substring of any text in the row, and the failure message lists all of the row's texts.
        assertTrue(textos(arroz).toString(), textos(arroz).stream().anyMatch(t -> t.contains("100.80")));
        // a price row sells nothing: none of the order catalogue's quick-sale buttons shows
        for (int botao : new int[]{R.id.button_item_adicionar, R.id.button_item_remover, R.id.buttonSegregacao,
                R.id.button_item_estoque_futuro, R.id.cb_item_product_add, R.id.buttonMultiItem}) {
            // isShown is false when the button or any of its ancestors is not visible. A button
            // absent from the row layout makes findViewById return null, and the test fails with a
            // NullPointerException.
            assertTrue(activity.getResources().getResourceEntryName(botao), !arroz.findViewById(botao).isShown());
        }

        // Clicking the overflow marker opens the row's PopupMenu, which ShadowPopupMenu then
        // records as the latest one.
        arroz.findViewById(R.id.textViewOverflow).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // The popup's click listener is called directly with the discount item, just as a tap on
        // that entry would.
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item_produto_desconto));
        AppTeste.idle();
        DialogFragment dialogo = null;
        // The fragment manager's fragments are searched for the discount dialog. If several match,
        // the last one is used; if none match, dialogo stays null and the next line throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogDesconto) dialogo = (DialogDesconto) f;
        }
        // The dialog's decor view is laid out before its texts are collected.
        mede(dialogo.getDialog().getWindow().getDecorView());
        List<String> limites = textos(dialogo.getDialog().getWindow().getDecorView());
        // The limit appears formatted with two decimals and a percent sign.
        assertTrue(limites.toString(), limites.stream().anyMatch(t -> t.contains("5.00%")));
    }


    /** The listed products go to an A4 catalogue PDF (cards with EAN-13 barcodes) handed to an e-mail intent. */
    @Test
    public void catalogoPdf_geraOArquivoEOEmail() throws Exception {
        ActivityController<GuaMainActivity> main = AppProdutoTeste.abreApp();
        // consultaListada has chosen company and table but no term, and the list holds both
        // products.
        ConsultaPrecoActivity activity = consultaListada(main);

        // The options-menu item is fired through the shadow, without opening the menu.
        shadowOf(activity).clickMenuItem(R.id.action_gerar_pdf_catalogo);
        // The catalogue options screen is started for a result. Its intent is taken here so that
        // the result can be handed back to this request later.
        Intent opcoes = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity(); // the same start, in the list of all started screens
        assertEquals(DialogCatalogoOpcoes.class.getName(), opcoes.getComponent().getClassName());
        // The options screen is built from the captured intent, because the started activity is
        // not run on its own.
        DialogCatalogoOpcoes dialogo = Robolectric.buildActivity(DialogCatalogoOpcoes.class, opcoes).setup().get();
        ((android.widget.CheckBox) dialogo.findViewById(R.id.checkBoxRelatorioCatalogoPrecos)).setChecked(true);
        // The positive button sets the options screen's result code and intent, which the shadow
        // holds.
        dialogo.findViewById(R.id.buttonPositivo).performClick();
        // The options screen's result is handed to the lookup as the answer to its request. This
        // is what starts the PDF generation and the e-mail.
        shadowOf(activity).receiveResult(opcoes, shadowOf(dialogo).getResultCode(), shadowOf(dialogo).getResultIntent());

        // A one-element array lets the lambda below store the intent it finds, since a lambda can
        // only write through an effectively final reference.
        Intent[] email = new Intent[1];
        // The first activity started after the options result is kept as the e-mail intent.
        assertTrue(AppProdutoTeste.espera(() -> (email[0] = shadowOf(activity).getNextStartedActivity()) != null));
        // Only files in the send folder whose names start with "catalogo" and end in ".pdf" count.
        // If the folder does not exist, listFiles returns null and the next line throws.
        java.io.File[] pdfs = new java.io.File(br.com.midatec.afv.app.ApplicationPath.getInstance().envioFolder())
                .listFiles((d, n) -> n.startsWith("catalogo") && n.endsWith(".pdf"));
        // Exactly one catalogue file: a leftover or a second one fails the test.
        assertEquals(1, pdfs.length);
        com.itextpdf.text.pdf.PdfReader pdf = new com.itextpdf.text.pdf.PdfReader(pdfs[0].getPath());
        // The first page's width is compared with iText's A4 width within one point.
        assertEquals(com.itextpdf.text.PageSize.A4.getWidth(), pdf.getPageSize(1).getWidth(), 1);
        String texto = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(pdf, 1);
        assertTrue(texto, texto.contains("Arroz tipo 1") && texto.contains("Feijao preto"));
        // The started intent is a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, email[0].getAction());
        Intent envio = email[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // The first recipient in EXTRA_EMAIL is checked against the representative's address in
        // the seeded data.
        assertEquals("rep@exemplo.com.br", envio.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }


    /** With an exempt price table the catalogue PDF shows the package price, like the list price, without the term's factor (1.05). */
    @Test
    public void catalogoPdf_tabelaIsentaMostraOPrecoDaEmbalagemSemOFator() throws Exception {
        ActivityController<GuaMainActivity> main = AppProdutoTeste.abreApp();
        // Every price table in the database is marked exempt, not only the one the test chooses.
        AppProdutoTeste.sql("UPDATE GUA_CABTABPRECO SET PRC_ISENTA = 'S'");
        // Product P1 gets a second packaging, CX, which the price row inserted next refers to.
        AppProdutoTeste.sql("UPDATE GUA_PRODUTOS SET PRO_EMBALAGENS = 'UN;1;1;1;N@CX;12;12;1;N' WHERE PRO_CODIGO = 'P1'");
        // A CX price of 1100.0 is added for P1 in the test's table and company, so the catalogue
        // has a package price to print.
        AppProdutoTeste.sql("INSERT INTO GUA_PRECOS (PRP_CODIGO, PRP_TABELAPRECO, PRP_UNIVENDA, PRP_CODIGOEMPRESA, PRP_PRECOS, PRP_DESCONTONORMAL, PRP_DESCONTOFLEX, PRP_ACRESCIMOMAX)"
                + " VALUES ('P1', ?, 'CX', ?, 1100.0, 5, 10, 3)", AppProdutoTeste.TABELA, AppProdutoTeste.EMPRESA);
        ConsultaPrecoActivity activity = AppTeste.abreMenu(R.id.menu_main_consulta_preco);
        MaterialSpinner<Empresa> empresa = activity.findViewById(R.id.spinner_empresa);
        empresa.setSelection(empresa.getAdapter().getItem(0));
        AppTeste.idle();
        MaterialSpinner<TabelaPrecos> tabela = activity.findViewById(R.id.spinner_tabela);
        tabela.setSelection(tabela.getAdapter().getItem(0));
        MaterialSpinner<CondicaoPagamento> condicao = activity.findViewById(R.id.spinner_condicao);
        condicao.setSelection(condicao.getAdapter().getItem(0));
        AppTeste.idle();
        // No discount is typed, so the list carries only table prices.
        activity.findViewById(R.id.image_button_aplicar).performClick();
        RecyclerView lista = activity.findViewById(R.id.recycler_view);
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 2));

        shadowOf(activity).clickMenuItem(R.id.action_gerar_pdf_catalogo);
        Intent opcoes = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The same start also sits in the list of all started screens. Taking it out here keeps
        // the wait below on the e-mail intent and not on this one.
        shadowOf(activity).getNextStartedActivity();
        DialogCatalogoOpcoes dialogo = Robolectric.buildActivity(DialogCatalogoOpcoes.class, opcoes).setup().get();
        ((android.widget.CheckBox) dialogo.findViewById(R.id.checkBoxRelatorioCatalogoPrecos)).setChecked(true);
        dialogo.findViewById(R.id.buttonPositivo).performClick();
        shadowOf(activity).receiveResult(opcoes, shadowOf(dialogo).getResultCode(), shadowOf(dialogo).getResultIntent());

        // Any started activity after the options result ends the wait. The intent itself is not
        // checked again in this test.
        assertTrue(AppProdutoTeste.espera(() -> shadowOf(activity).getNextStartedActivity() != null));
        java.io.File[] pdfs = new java.io.File(br.com.midatec.afv.app.ApplicationPath.getInstance().envioFolder())
                .listFiles((d, n) -> n.startsWith("catalogo") && n.endsWith(".pdf"));
        String texto = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(new com.itextpdf.text.pdf.PdfReader(pdfs[0].getPath()), 1);
        // Commas and dots are both removed, so the check holds whether the formatter groups with
        // dots and separates decimals with a comma or the other way round. For example, "100,00
        // UN" and "100.00 UN" both become "10000 UN".
        String digitos = texto.replace(",", "").replace(".", "");
        // "10000 UN" is 100.00 and "110000 CX" is 1100.00. With the 1.05 factor applied they would
        // read "10500 UN" and "115500 CX".
        assertTrue(texto, digitos.contains("10000 UN") && digitos.contains("110000 CX"));
    }

    /**
     * Inactive products from the main menu (no product has an order), the client's product mix
     * (as the client detail opens it) and the last stock entries (as the dashboard card opens them): an
     * entry of two months ago is listed under all entries; the last week has none and says so.
     */
    @Test
    public void inatividadeMixEUltimasEntradas() {
        ActivityController<GuaMainActivity> main = AppProdutoTeste.abreApp();
        InatividadeActivity activity = AppTeste.abreMenu(R.id.menu_main_inatividade);
        RecyclerView lista = activity.findViewById(R.id.recycler_view);
        // The adapter is checked for null first, because the list may not have one yet when the
        // wait begins.
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2));
        mede(lista);
        assertTrue(textos(lista).toString(), textos(lista).contains("Feijao preto"));

        // A finished order header for client C1 dated today. The mix screen below lists products
        // from this history.
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO,"
                + " HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO) VALUES ('01', '700', 'C1', 'F', 100, date('now'), '1', '7', 'S', 'N', 'N')");
        // Its single item is P2, so the mix of C1 has exactly one product.
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOEMPRESA, HPI_DESCRICAOPRODUTO,"
                + " HPI_QTDEVENDIDA, HPI_VALORVENDA, HPI_CODIGOCLIENTE, HPI_DTPEDIDO, HPI_CODEMBALAGEM, HPI_QTDEEMBALAGEM)"
                + " VALUES ('700', 'P2', '1', '01', 'Feijao preto', 2, 50, 'C1', date('now'), 'UN', 1)");
        // The client code goes in the "codigo_cliente" extra, as the client detail sends it.
        Intent mix = new Intent(GuaApp.getInstance(), br.com.midatec.afv.produto.mixprodutos.MixProdutoListActivity.class).putExtra("codigo_cliente", "C1");
        br.com.midatec.afv.produto.mixprodutos.MixProdutoListActivity mixActivity =
                Robolectric.buildActivity(br.com.midatec.afv.produto.mixprodutos.MixProdutoListActivity.class, mix).setup().get();
        RecyclerView itensMix = mixActivity.findViewById(R.id.mix_produto_list);
        mede(itensMix);
        assertEquals(1, itensMix.getAdapter().getItemCount());
        // The single mix row is tapped, and its detail screen's intent is captured next.
        itensMix.getChildAt(0).performClick();
        Intent detalhe = shadowOf(mixActivity).getNextStartedActivity();
        assertEquals(br.com.midatec.afv.produto.mixprodutos.MixProdutoDetailActivity.class.getName(), detalhe.getComponent().getClassName());
        // The detail is built through setup only. An exception while it starts with the intent the
        // list produced fails the test.
        Robolectric.buildActivity(br.com.midatec.afv.produto.mixprodutos.MixProdutoDetailActivity.class, detalhe).setup();

        // both products now bought this month: "Sem compras neste mês" finds none, and the count says so
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOEMPRESA, HPI_CODIGOCLIENTE, HPI_DTPEDIDO) VALUES ('701', 'P1', '01', 'C9', date('now'))");
        android.widget.Spinner meses = activity.findViewById(R.id.spinner);
        // The listener is called with position 0 directly, so the filter runs even though the
        // spinner may already report that position.
        meses.getOnItemSelectedListener().onItemSelected(meses, null, 0, 0);
        // The test waits until the container shows before it reads the count.
        assertTrue(AppProdutoTeste.espera(() -> activity.findViewById(R.id.container).getVisibility() == View.VISIBLE));
        // The count reads "0" and not an empty text.
        assertEquals("0", ((TextView) activity.findViewById(R.id.textview_quantidade)).getText().toString());

        // A stock entry of P1 dated 60 days ago: inside the unfiltered list, outside the last
        // week.
        AppProdutoTeste.sql("INSERT INTO GUA_ENTRADASPROD (PRE_CODIGO, PRE_EMBALAGEM, PRE_ESTOQUE, PRE_DATAENTRADA, PRE_TIPO) VALUES ('P1', 'UN', '5', date('now', '-60 days'), 'E')");
        UltimasEntradasActivity entradas = Robolectric.buildActivity(UltimasEntradasActivity.class,
                new Intent(GuaApp.getInstance(), UltimasEntradasActivity.class)).setup().get();
        RecyclerView listaEntradas = entradas.findViewById(R.id.recycler_ultimas_entradas);
        // With no filter applied, the one entry is listed.
        assertTrue(AppProdutoTeste.espera(() -> listaEntradas.getAdapter() != null && listaEntradas.getAdapter().getItemCount() == 1));
        android.widget.Spinner periodo = entradas.findViewById(R.id.spinner_filtro_entradas);
        periodo.setSelection(1);
        // what the spinner reports after its layout pass on a device
        periodo.getOnItemSelectedListener().onItemSelected(periodo, null, 1, 0);
        // After position 1 is chosen, the 60-day-old entry must drop out.
        assertTrue(AppProdutoTeste.espera(() -> listaEntradas.getAdapter().getItemCount() == 0));
        AppTeste.idle();
        // The empty message is the TextView inside the placeholder layout, found in two steps
        // because the inner id may occur elsewhere on the screen.
        TextView vazio = entradas.findViewById(R.id.placeholder).findViewById(R.id.text_place_holder);
        assertTrue(vazio.isShown());
        assertEquals("Nenhuma entrada de produto no período", vazio.getText().toString());
    }

    /** The client with a cut order is listed; its detail shows the cut item; the filter shows only its own controls and narrows the list by period. */
    @Test
    public void cortes_listaOClienteEODetalheDoCorte() {
        ActivityController<GuaMainActivity> main = AppProdutoTeste.abreApp();
        // An order header for client C1 dated today, with a cancellation date and reason. It is
        // the order the cut below belongs to.
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO,"
                + " HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO, HPC_DTCANCELAMENTO, HPC_MOTIVO) VALUES ('01', '900', 'C1', 'F', 200, date('now'), '1', '7', 'S', date('now'), 'Falta')");
        // A cut of 3 UN of P1 at 100 each on order '900', dated 10 days ago. The date puts it
        // outside the filter's default period used at the end.
        AppProdutoTeste.sql("INSERT INTO GUA_CORTES (COR_DESCRICAOPRODUTO, COR_PRODUTO, COR_QUANTIDADE, COR_EMBALAGEM, COR_VRUNIT, COR_CODIGOMARCA, COR_PEDIDO, COR_CLIENTE, COR_DATACORTE)"
                + " VALUES ('Arroz tipo 1', 'P1', 3, 'UN', 100, 'M1', '900', 'C1', date('now', '-10 days'))");
        CorteListActivity activity = AppTeste.abreMenu(R.id.menu_main_cortes);
        RecyclerView lista = activity.findViewById(R.id.rv_main);
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        mede(lista);
        // The row shows the client's name, which comes from the seeded client C1.
        assertTrue(textos(lista).toString(), textos(lista).stream().anyMatch(t -> t.contains("Cliente Um")));

        // Tapping the only row starts the detail screen, whose intent is captured next.
        lista.getChildAt(0).performClick();
        Intent detalhe = shadowOf(activity).getNextStartedActivity();
        assertEquals(CorteDetailActivity.class.getName(), detalhe.getComponent().getClassName());
        CorteDetailActivity corte = Robolectric.buildActivity(CorteDetailActivity.class, detalhe).setup().get();
        AppTeste.idle();
        View raiz = corte.getWindow().getDecorView();
        // The root is measured again inside the condition, so that each check sees the texts bound
        // since the last one.
        assertTrue(AppProdutoTeste.espera(() -> {
            mede(raiz);
            return textos(raiz).stream().anyMatch(t -> t.contains("Arroz tipo 1"));
        }));
        // the cut item's unit value is COR_VRUNIT and its total that times the quantity
        assertEquals(br.com.midatec.util.FormatUtil.toDecimal(100.0), ((TextView) raiz.findViewById(R.id.txt_valor_unitario)).getText().toString());
        // 100.0 × 3 = 300.0. Both expected strings go through FormatUtil.toDecimal, so the format
        // is the one the screen uses.
        assertEquals(br.com.midatec.util.FormatUtil.toDecimal(300.0), ((TextView) raiz.findViewById(R.id.txt_valor_total)).getText().toString());

        // the cuts' filter: its apply button is labelled, no date error shows over the default period and none of
        // the route, commission or order filters' controls show; applied, today's period leaves out the cut of 10 days ago
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        AppTeste.idle();
        // The filter dialog is the first fragment of type DialogFiltro. get() throws if the menu
        // item did not add one.
        View filtro = ((DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof br.com.midatec.afv.cortes.filtro.DialogFiltro).findFirst().get()).getDialog().getWindow().getDecorView();
        assertEquals("Aplicar", ((TextView) filtro.findViewById(R.id.dialogFiltroOk)).getText().toString());
        assertTrue(!filtro.findViewById(R.id.dialog_filtro_date_error).isShown());
        // assertNull means these ids are absent from the dialog's layout altogether, not merely
        // hidden.
        for (int id : new int[]{R.id.chk_furo_agenda, R.id.button_neutral, R.id.btn_ok}) assertNull(filtro.findViewById(id));
        // the two dates come filled, each still under its label (the TextInputLayout's, not a hint the date hides)
        TextView de = filtro.findViewById(R.id.editTextDialgFiltroDe), ate = filtro.findViewById(R.id.editTextDialgFiltroAte);
        // Both date fields hold text before the user touches them.
        assertTrue(de.getText().length() > 0 && ate.getText().length() > 0);
        assertEquals("De", rotulo(de));
        assertEquals("Até", rotulo(ate));
        // Applying keeps today's period. The cut dated 10 days ago then falls outside it, and the
        // list empties.
        filtro.findViewById(R.id.dialogFiltroOk).performClick();
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 0));
    }

    /** The price lookup's "Legendas" shows its title and each marker of the product rows with its meaning. */
    @Test
    public void legendas_mostraOTituloEOSignificadoDasMarcas() {
        AppProdutoTeste.abreApp();
        ConsultaPrecoActivity activity = AppTeste.abreMenu(R.id.menu_main_consulta_preco);
        shadowOf(activity).clickMenuItem(R.id.action_info);
        AppTeste.idle();
        // The legend dialog is found by the TAG constant it is shown with.
        DialogFragment dialogo = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DialogLegendasProdutos.TAG);
        View raiz = dialogo.getDialog().getWindow().getDecorView();
        mede(raiz);
        List<String> textos = textos(raiz);
        // containsAll needs each text as a whole TextView text; a longer text that only contains
        // one of them does not count.
        assertTrue(textos.toString(), textos.containsAll(java.util.Arrays.asList("Legendas", "Com estoque", "Sem estoque", "Promoção", "Lançamento", "Mix do cliente")));
        ArrayList<View> promocao = new ArrayList<>();
        // findViewsWithText matches any view whose text contains "Promoção", ignoring case. get(0)
        // is the first match in the hierarchy.
        raiz.findViewsWithText(promocao, "Promoção", View.FIND_VIEWS_WITH_TEXT);
        // Index 0 of the relative drawables is the start drawable, that is, the marker icon beside
        // the label.
        assertTrue(((TextView) promocao.get(0)).getCompoundDrawablesRelative()[0] != null);
    }

    /** Lists the two products in the price lookup (company and table chosen). */
    static ConsultaPrecoActivity consultaListada(ActivityController<GuaMainActivity> main) {
        // The lookup is opened from the menu, the first company and first table are chosen, and no
        // term or discount is set.
        ConsultaPrecoActivity activity = AppTeste.abreMenu(R.id.menu_main_consulta_preco);
        MaterialSpinner<Empresa> empresa = activity.findViewById(R.id.spinner_empresa);
        empresa.setSelection(empresa.getAdapter().getItem(0));
        AppTeste.idle();
        MaterialSpinner<TabelaPrecos> tabela = activity.findViewById(R.id.spinner_tabela);
        tabela.setSelection(tabela.getAdapter().getItem(0));
        // Idle after the table choice, before the apply button is pressed.
        AppTeste.idle();
        activity.findViewById(R.id.image_button_aplicar).performClick();
        RecyclerView lista = activity.findViewById(R.id.recycler_view);
        // Both seeded products must be listed before the activity is returned.
        assertTrue(AppProdutoTeste.espera(() -> lista.getAdapter().getItemCount() == 2));
        mede(lista);
        return activity;
    }

    /**
     * Runs a product row's overflow menu item: clicks the row's overflow marker, calls the latest
     * popup's click listener with the item, then calls AppTeste.idle. An item missing from the
     * menu is passed as null to the listener.
     */
    static void menuDaLinha(View linha, int item) {
        linha.findViewById(R.id.textViewOverflow).performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        AppTeste.idle();
    }

    /**
     * From a product row: its detail page (image slider → image viewer), the comparison
     * of two products and the shared product card.
     */
    @Test
    public void produto_detalheImagemComparacaoECompartilhamento() throws Exception {
        ActivityController<GuaMainActivity> main = AppProdutoTeste.abreApp();
        // Writes a 4×4 JPEG as "P1_01.jpg" into the first folder of Param's local image list,
        // creating the folder if needed, so the detail page has an image to show.
        java.io.File imagens = new java.io.File(br.com.midatec.afv.parametro.Param.getParam().getLocalImagem()[0]);
        imagens.mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(imagens, "P1_01.jpg"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the detail's first page shows the data sheet; the comparison names the groups by their codes
        AppProdutoTeste.sql("UPDATE GUA_PRODUTOS SET PRO_FICHA_DADOS = 'Grao longo(\\n)Pacote 5 kg' WHERE PRO_CODIGO = 'P1'");
        // There is no WHERE clause, so both products get the same subgroup, segment and line
        // codes.
        AppProdutoTeste.sql("UPDATE GUA_PRODUTOS SET PRO_CODIGOSUBGRUPO = 'B1', PRO_SEGMENTO = 'S1', PRO_LINHA = 'L1'");
        ConsultaPrecoActivity activity = consultaListada(main);
        RecyclerView lista = activity.findViewById(R.id.recycler_view);

        // The information item starts the product detail, whose intent is captured and built
        // below.
        menuDaLinha(linha(lista, "Arroz tipo 1"), R.id.item_produto_informacao);
        Intent detalhe = shadowOf(activity).getNextStartedActivity();
        assertEquals(br.com.privario.ui.activities.ProductDetailActivity.class.getName(), detalhe.getComponent().getClassName());
        br.com.privario.ui.activities.ProductDetailActivity produto =
                Robolectric.buildActivity(br.com.privario.ui.activities.ProductDetailActivity.class, detalhe).setup().get();
        AppTeste.idle();
        assertEquals("Arroz tipo 1", String.valueOf(produto.getTitle()));
        View imagem = produto.findViewById(R.id.product_detail_imagens);
        mede(imagem);
        // The first ImageView inside the image slider, searched depth-first, is the one tapped. If
        // there is none it is null and the click throws.
        android.widget.ImageView foto = primeira(imagem, android.widget.ImageView.class);
        ((View) foto).performClick();
        Intent visor = shadowOf(produto).getNextStartedActivity();
        assertEquals(ImagensProdutoViewerActivity.class.getName(), visor.getComponent().getClassName());
        ImagensProdutoViewerActivity fotos = Robolectric.buildActivity(ImagensProdutoViewerActivity.class, visor).setup().get();
        // The image viewer built from the captured intent shows its pager.
        assertEquals(View.VISIBLE, fotos.findViewById(R.id.viewPager).getVisibility());

        // Each comparison item marks its row's product. The view button then opens the comparison
        // of the two marked products.
        menuDaLinha(linha(lista, "Arroz tipo 1"), R.id.item_produto_comparar);
        menuDaLinha(linha(lista, "Feijao preto"), R.id.item_produto_comparar);
        activity.findViewById(R.id.buttonVisualizar).performClick();
        Intent compara = shadowOf(activity).getNextStartedActivity();
        assertEquals(br.com.midatec.afv.produto.comparacao.ComparaProdutoActivity.class.getName(), compara.getComponent().getClassName());
        br.com.midatec.afv.produto.comparacao.ComparaProdutoActivity comparacao =
                Robolectric.buildActivity(br.com.midatec.afv.produto.comparacao.ComparaProdutoActivity.class, compara).setup().get();
        // The comparison is laid out, the looper is idled, and it is laid out again, so that
        // content bound during the idle also becomes children before the texts are read.
        View raiz = comparacao.getWindow().getDecorView();
        mede(raiz);
        AppTeste.idle();
        mede(raiz);
        List<String> campos = textos(raiz);
        assertTrue(campos.toString(), campos.contains("Arroz tipo 1") && campos.contains("Feijao preto"));

        // The samples item shares the product card. The wait below ends at the first activity
        // started after it.
        menuDaLinha(linha(lista, "Feijao preto"), R.id.item_product_amostras);
        Intent[] compartilha = new Intent[1];
        assertTrue(AppProdutoTeste.espera(() -> (compartilha[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, compartilha[0].getAction());
    }

    /**
     * The product's detail page turned on its side while the products bought with it still load
     * shows those products on the turned page.
     */
    @Test
    public void produto_detalheGiradoMostraOsCompradosJunto() {
        ActivityController<GuaMainActivity> main = AppProdutoTeste.abreApp();
        // P1 gets a data sheet text before the detail opens.
        AppProdutoTeste.sql("UPDATE GUA_PRODUTOS SET PRO_FICHA_DADOS = 'Grao longo' WHERE PRO_CODIGO = 'P1'");
        // P2 is recorded as related to P1 in company '01', so it is the product the detail loads
        // as bought together.
        AppProdutoTeste.sql("INSERT INTO GUA_PRODUTOSSEMELHANTES (PDS_EMPRESA, PDS_PRODUTO, PDS_SEMELHANTE, PDS_TIPO) VALUES ('01', 'P1', 'P2', '1')");
        ConsultaPrecoActivity activity = consultaListada(main);
        menuDaLinha(linha(activity.findViewById(R.id.recycler_view), "Arroz tipo 1"), R.id.item_produto_informacao);
        Intent detalhe = shadowOf(activity).getNextStartedActivity();

        // the products bought together load in the background; the page turns before they arrive
        List<Runnable> fila = new ArrayList<>();
        // From here AsyncTask work is queued in fila and not run, so the detail's background load
        // is still pending when the screen is rebuilt.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(fila::add);
        ActivityController<br.com.privario.ui.activities.ProductDetailActivity> tela =
                Robolectric.buildActivity(br.com.privario.ui.activities.ProductDetailActivity.class, detalhe).setup();
        // recreate destroys the detail and builds a new instance; after this, tela.get() returns
        // the new one.
        tela.recreate();
        // Tasks started from here run at once on the calling thread. The queued ones are then run
        // in the order they were queued, and the looper is idled so their results reach the
        // rebuilt screen.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable tarefa : fila) tarefa.run();
        AppTeste.idle();

        RecyclerView juntos = tela.get().findViewById(R.id.product_detail_recomendacoes);
        // The bought-together list must be visible on the rebuilt page, not only on the one
        // destroyed.
        assertEquals(View.VISIBLE, juntos.getVisibility());
        mede(juntos);
        assertTrue(textos(juntos).toString(), textos(juntos).stream().anyMatch(t -> t.contains("Feijao preto")));
    }

    /** A product row goes into one of the user's saved lists. */
    @Test
    public void listaSalva_recebeOProdutoDaLinha() {
        ActivityController<GuaMainActivity> main = AppProdutoTeste.abreApp();
        // One saved list, code 1, "Feira", with LIS_BLOQUEADA set to 'N'.
        AppProdutoTeste.sql("INSERT INTO GUA_LISTA (LIS_CODIGO, LIS_DESCRICAO, LIS_BLOQUEADA) VALUES (1, 'Feira', 'N')");
        ConsultaPrecoActivity activity = consultaListada(main);
        RecyclerView lista = activity.findViewById(R.id.recycler_view);
        menuDaLinha(linha(lista, "Arroz tipo 1"), R.id.item_produto_lista);
        DialogFragment dialogo = null;
        // The wait ends once a fragment with the DialogGuaList class name as tag exists or once
        // any fragment at all exists. The loop below then picks out the DialogGuaList; if none is
        // found, dialogo stays null and the dialog access throws.
        assertTrue(AppProdutoTeste.espera(() -> activity.getSupportFragmentManager().findFragmentByTag(
                br.com.midatec.afv.pedido.view.dialog.DialogGuaList.class.getName()) != null || !activity.getSupportFragmentManager().getFragments().isEmpty()));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof br.com.midatec.afv.pedido.view.dialog.DialogGuaList) dialogo = (DialogFragment) f;
        }
        View conteudo = dialogo.getDialog().getWindow().getDecorView();
        RecyclerView listas = conteudo.findViewById(R.id.list_gua_list_item);
        // The dialog's list shows the single saved list.
        assertTrue(AppProdutoTeste.espera(() -> listas.getAdapter().getItemCount() == 1));
        mede(listas);
        // Tapping that list's row adds the row's product to it.
        listas.getChildAt(0).performClick();
        AppTeste.idle();
        // The item is checked straight in the database through the connection AppTeste.banco
        // returns.
        android.database.sqlite.SQLiteDatabase db = AppTeste.banco();
        // The list code is compared as the text '1'.
        android.database.Cursor c = db.rawQuery("SELECT LIT_CODIGOPRODUTO FROM GUA_LISTAITENS WHERE LIT_CODIGOLISTAGUARANI = '1'", null);
        assertTrue(c.moveToFirst());
        // The first item of list 1 must be P1, the product of the row used.
        assertEquals("P1", c.getString(0));
        // The cursor is closed after the read.
        c.close();
    }


    /**
     * Returns the first view of the given type in a depth-first, pre-order walk: the view itself
     * first, then each child's subtree in child order. It returns null when no view matches.
     */
    static <T> T primeira(View view, Class<T> tipo) {
        if (tipo.isInstance(view)) return tipo.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T achada = primeira(((ViewGroup) view).getChildAt(i), tipo);
                if (achada != null) return achada;
            }
        }
        return null;
    }


    /** The label over a field: the hint of the TextInputLayout that encloses it, or null. */
    public static String rotulo(View campo) {
        // Walks up from the field through its parents and stops at the first parent that is not a
        // View. The root's parent or a null parent ends the walk.
        for (Object v = campo; v instanceof View; v = ((View) v).getParent()) {
            // A TextInputLayout with no hint yields the string "null" here, because String.valueOf
            // is given a null reference.
            if (v instanceof TextInputLayout) return String.valueOf(((TextInputLayout) v).getHint());
        }
        return null;
    }

    /**
     * Gives the view an exact size of 1080 by 4000 pixels and lays it out at the origin. A
     * RecyclerView then creates child views for the rows that fit in 4000 pixels, and linha and
     * textos read only existing children.
     */
    static void mede(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /**
     * Returns the first row child that has any text containing the given text as a substring;
     * otherwise it fails with an AssertionError that lists the whole list's texts.
     */
    static View linha(RecyclerView lista, String texto) {
        mede(lista); // the screen may have laid the list out again since (a bar shown, a row changed)
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (textos(lista.getChildAt(i)).stream().anyMatch(t -> t.contains(texto))) return lista.getChildAt(i);
        }
        throw new AssertionError(texto + " not in " + textos(lista));
    }

    /**
     * Collects the text of every TextView in the subtree, parent before children, in child order.
     * Hidden views and empty texts are included, and a view that is not a TextView adds nothing of
     * its own.
     */
    static List<String> textos(View view) {
        List<String> textos = new ArrayList<>();
        if (view instanceof TextView) textos.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textos.addAll(textos(((ViewGroup) view).getChildAt(i)));
        }
        return textos;
    }
}
