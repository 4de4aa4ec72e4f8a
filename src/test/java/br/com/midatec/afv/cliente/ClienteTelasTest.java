/*
 * Robolectric tests that open client-related screens over a database seeded by
 * AppClienteTeste.abreApp, drive their views, and check either the list contents or the result
 * code and intent each activity sets. Each test opens its own app, so the tests share no state.
 * Two helpers read lists: textos lays a RecyclerView out so its rows exist and collects their
 * texts, and nomes reads the contacts held by the adapter instead of what is on screen.
 */
package br.com.midatec.afv.cliente;

import static br.com.midatec.afv.app.AppTeste.idle;
import static br.com.midatec.afv.cliente.AppClienteTeste.cliente;
import static br.com.midatec.afv.cliente.AppClienteTeste.espera;
import static br.com.midatec.afv.cliente.AppClienteTeste.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.bens.ScannerActivity;
import br.com.midatec.afv.contatos.ContatosActivity;
import br.com.midatec.afv.dados.Contato;
import br.com.midatec.afv.pedidomultiloja.ClienteInvalido;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The client screens reached from other screens: contacts (main menu), the contact form of the
 * client form, the barcode/QR scanner and the multi-store order helpers.
 */
@Config(application = GuaApp.class)
@RunWith(RobolectricTestRunner.class)
public class ClienteTelasTest {

    /** The texts of the views with the given id that the list shows. */
    private static List<String> textos(RecyclerView rv, int id) {
        // Measuring and laying out at a fixed 480x4000 size is what makes the RecyclerView create
        // and bind its rows under Robolectric; without it getChildCount is zero. Some callers
        // ignore the returned list and call this only so that findViewHolderForAdapterPosition
        // finds a holder afterwards.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<String> textos = new ArrayList<>();
        // Only the rows that fit in the 4000px height are visited, and rows without a view of the
        // given id are skipped rather than failing.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i).findViewById(id);
            // The cast assumes that the view with this id is a TextView; any other type throws
            // ClassCastException.
            if (v != null) textos.add(((TextView) v).getText().toString());
        }
        return textos;
    }

    /** The names of the contacts the contacts screen lists. */
    @SuppressWarnings("unchecked")
    private static List<String> nomes(RecyclerView rv) {
        List<String> nomes = new ArrayList<>();
        try {
            // The adapter's private field "contatos" is read by reflection, so a renamed field
            // raises NoSuchFieldException, which is rethrown as IllegalStateException. The names
            // come in the adapter's list order, and a null list gives an empty result.
            java.lang.reflect.Field campo = rv.getAdapter().getClass().getDeclaredField("contatos");
            campo.setAccessible(true);
            List<Contato> contatos = (List<Contato>) campo.get(rv.getAdapter());
            if (contatos != null) for (Contato c : contatos) nomes.add(c.getNome());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return nomes;
    }

    @Test
    public void contatosBuscaAniversariantesEOsDeUmCliente() {
        // The birthday is three days ahead, so it falls inside the upcoming-birthday window.
        // Calendar.add rolls the month and the year: a run on 30/12 formats as "02/01".
        Calendar daqui3 = Calendar.getInstance();
        daqui3.add(Calendar.DAY_OF_MONTH, 3);
        String aniversario = new SimpleDateFormat("dd/MM").format(daqui3.getTime());
        // Joana's birthday is bound to the ? parameter, while Rui's is fixed at "01/06". Only
        // Joana belongs to C1, which the per-client check at the end relies on.
        ActivityController<GuaMainActivity> main = AppClienteTeste.abreApp(
                cliente("C1", "Mercado Alfa", "11.111.111/0001-91", "A"),
                cliente("C2", "Padaria Beta", "22.222.222/0001-91", "A"),
                sql("INSERT INTO GUA_CONTATOS (CTA_CODIGO, CTA_NOME, CTA_TELEFONE, CTA_ANIVERSARIO, CTA_EMAIL, CTA_HOBBY, CTA_TIME, CTA_CARGO) VALUES ('C1', 'Joana Prado', '1130001000', ?, 'joana@alfa.com', '', '', 'Compras')", aniversario),
                sql("INSERT INTO GUA_CONTATOS (CTA_CODIGO, CTA_NOME, CTA_TELEFONE, CTA_ANIVERSARIO, CTA_HOBBY, CTA_TIME, CTA_CARGO) VALUES ('C2', 'Rui Beta', '1130002000', '01/06', '', '', 'Gerente')"));
        ContatosActivity contatos = AppClienteTeste.<ContatosActivity>abreMenu(main, R.id.menu_main_contatos).get();
        RecyclerView rv = contatos.findViewById(R.id.recycler_view);

        ((SearchViewCustom) contatos.findViewById(R.id.searchView)).setQuery("rui", true);
        // The search with submit=true filters asynchronously, so espera polls until the list holds
        // only Rui before the assertion. The lowercase "rui" matching "Rui Beta" shows that the
        // search ignores case.
        espera(() -> nomes(rv).equals(List.of("Rui Beta")));
        assertEquals(List.of("Rui Beta"), nomes(rv));

        // Upcoming birthdays (next 15 days).
        SearchViewCustom busca = contatos.findViewById(R.id.searchView);
        // The suggestion list is the search view's second child. It is made visible and laid out
        // through textos so that position 0, the upcoming-birthdays entry, has a holder to click.
        RecyclerView sugestoes = (RecyclerView) busca.getChildAt(1);
        sugestoes.setVisibility(View.VISIBLE);
        textos(sugestoes, R.id.text_item_type_title);
        sugestoes.findViewHolderForAdapterPosition(0).itemView.performClick();
        espera(() -> nomes(rv).equals(List.of("Joana Prado")));
        assertEquals(List.of("Joana Prado"), nomes(rv));

        // The contacts of one client, as the cuts screen opens it.
        Intent doCliente = new Intent(main.get(), ContatosActivity.class).putExtra(ContatosActivity.EXTRA_CODIGO_CLIENTE, "C1");
        ContatosActivity deUm = Robolectric.buildActivity(ContatosActivity.class, doCliente).setup().get();
        idle();
        assertEquals(List.of("Joana Prado"), nomes(deUm.findViewById(R.id.recycler_view)));
    }

    @Test
    public void contatoNovoDoCadastroVoltaPreenchido() {
        ActivityController<GuaMainActivity> main = AppClienteTeste.abreApp(cliente("C1", "Mercado Alfa", "11.111.111/0001-91", "A"));
        Intent intent = new Intent(main.get(), CadastroContatoClienteActivity.class).putExtra(CadastroContatoClienteActivity.ARG_CLIENTE, "C1");
        CadastroContatoClienteActivity tela = Robolectric.buildActivity(CadastroContatoClienteActivity.class, intent).setup().get();
        androidx.appcompat.widget.Toolbar toolbar = tela.findViewById(R.id.toolbar);

        // Name left empty: refused.
        toolbar.getMenu().performIdentifierAction(R.id.action_salvar_contato, 0);
        assertFalse(tela.isFinishing());

        ((TextInputLayout) tela.findViewById(R.id.edit_text_nome)).getEditText().setText("Joana Prado");
        ((TextInputLayout) tela.findViewById(R.id.edit_text_email)).getEditText().setText("joana@alfa.com");
        // With the name and email filled, saving finishes with RESULT_OK and returns the contact
        // as a Parcelable under ARG_CONTATO.
        toolbar.getMenu().performIdentifierAction(R.id.action_salvar_contato, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        Contato contato = shadowOf(tela).getResultIntent().getParcelableExtra(CadastroContatoClienteActivity.ARG_CONTATO);
        assertEquals("Joana Prado", contato.getNome());
        assertEquals("joana@alfa.com", contato.getEmail());
    }

    @Test
    public void contatoNascidoEm29DeFevereiroEGravado() {
        ActivityController<GuaMainActivity> main = AppClienteTeste.abreApp(cliente("C1", "Mercado Alfa", "11.111.111/0001-91", "A"));
        Intent intent = new Intent(main.get(), CadastroContatoClienteActivity.class).putExtra(CadastroContatoClienteActivity.ARG_CLIENTE, "C1");
        CadastroContatoClienteActivity tela = Robolectric.buildActivity(CadastroContatoClienteActivity.class, intent).setup().get();

        ((TextInputLayout) tela.findViewById(R.id.edit_text_nome)).getEditText().setText("Joana Prado");
        ((TextInputLayout) tela.findViewById(R.id.text_input_aniversario)).getEditText().setText("2902");
        ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_salvar_contato, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        Contato contato = shadowOf(tela).getResultIntent().getParcelableExtra(CadastroContatoClienteActivity.ARG_CONTATO);
        assertEquals("29/02", contato.getAniversario());
    }

    @Test
    public void scannerDevolveOCodigoLido() throws Exception {
        ActivityController<GuaMainActivity> main = AppClienteTeste.abreApp();
        ScannerActivity.start(main.get(), ScannerActivity.MODE_SCANNER.QRCODE);
        // ScannerActivity.start launches from main, and inicia picks up that started activity.
        ScannerActivity scanner = AppClienteTeste.<ScannerActivity>inicia(main.get()).get();

        // A QR code made and read by ZXing, as the camera preview hands it to the scanner view.
        com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode("P-200", com.google.zxing.BarcodeFormat.QR_CODE, 120, 120);
        int[] pixels = new int[120 * 120];
        for (int y = 0; y < 120; y++) for (int x = 0; x < 120; x++) pixels[y * 120 + x] = qr.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        com.google.zxing.Result lido = new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(120, 120, pixels))));
        // handleResult is fed the decoded Result directly, and it must finish with RESULT_OK and
        // the text under SCAN_RESULT.
        scanner.handleResult(lido);

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("P-200", shadowOf(scanner).getResultIntent().getStringExtra(ScannerActivity.SCAN_RESULT));
    }

    @Test
    public void clientesComErroSoContinuaComTodosMarcados() {
        ActivityController<GuaMainActivity> main = AppClienteTeste.abreApp();
        ArrayList<ClienteInvalido> invalidos = new ArrayList<>();
        invalidos.add(new ClienteInvalido("C1", "Mercado Alfa", "11.111.111/0001-91", "Bloqueado"));
        invalidos.add(new ClienteInvalido("C2", "Padaria Beta", "22.222.222/0001-91", "Sem limite"));
        // The two invalid clients are passed under the literal key "extra_clientes_com_erro".
        Intent intent = new Intent(main.get(), ClientesComErroActivity.class).putParcelableArrayListExtra("extra_clientes_com_erro", invalidos);
        ClientesComErroActivity tela = Robolectric.buildActivity(ClientesComErroActivity.class, intent).setup().get();
        RecyclerView rv = tela.findViewById(R.id.recycler);
        // Called only to lay out the list, so that both rows have holders for the checkbox clicks
        // below.
        textos(rv, R.id.text_cgccpf);
        // Continue starts disabled, and it is enabled only after the checkboxes of both rows,
        // positions 0 and 1, are clicked.
        assertFalse(tela.findViewById(R.id.buttonContinuar).isEnabled());
        for (int i = 0; i < 2; i++) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.checkbox).performClick();
        assertTrue(tela.findViewById(R.id.buttonContinuar).isEnabled());
        tela.findViewById(R.id.buttonContinuar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }
}
