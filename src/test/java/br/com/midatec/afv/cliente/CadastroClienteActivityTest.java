/*
 * Opens the client form through the real app start and the client list, then drives it as a user
 * would. The tests save, pick a photo and a carrier, type masked phones, add a contact, and create
 * a client from a CNPJ lookup served on localhost. app writes the base data: client C1 with an
 * address, a municipality, a branch group, one contact and one required additional field 501. It
 * appends each test's extra SQL after that data. abreLista and edita reach the form from the main
 * menu and the list's row menu. Results go back through receiveResult with the callers' intents,
 * and queries on the app's database check what was saved.
 */
package br.com.midatec.afv.cliente;

import static br.com.midatec.afv.app.AppTeste.idle;
import static br.com.midatec.afv.cliente.AppClienteTeste.cliente;
import static br.com.midatec.afv.cliente.AppClienteTeste.consulta;
import static br.com.midatec.afv.cliente.AppClienteTeste.espera;
import static br.com.midatec.afv.cliente.AppClienteTeste.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.parametro.Param;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The client form (CadastroClienteActivity and its tabs) opened from the client list's row menu:
 * a required field left empty is refused, saving writes the client, its contacts, its additional
 * fields and queues the added photo; saved again, the client keeps its contacts once; the
 * working-hours check closes the form outside the hours.
 * A new client comes from the list's add button: the CNPJ looked up prefills the form, and the
 * saved client is shown back in the list.
 */
@Config(application = GuaApp.class)
@RunWith(RobolectricTestRunner.class)
public class CadastroClienteActivityTest {

    /**
     * The base rows come first and the test's statements after them, because abreApp runs them in
     * order. An extra UPDATE or INSERT can therefore change C1 or add to its data.
     */
    private static ActivityController<GuaMainActivity> app(Object[]... mais) {
        java.util.List<Object[]> sql = new java.util.ArrayList<>(java.util.Arrays.asList(
                cliente("C1", "Mercado Alfa", "11.111.111/0001-91", "A"),
                sql("UPDATE GUA_CLIENTES SET CLI_PESSOA = 'F', CLI_CGCCPF = '529.982.247-25', CLI_TELEFONE = '1133334444', CLI_EMAIL = 'compras@alfa.com',"
                        + " CLI_EMAILNF = 'nf@alfa.com', CLI_INSCRESTADUAL = 'ISENTO', CLI_CODRAMO = 'R1', CLI_TIPOPESSOA = 'P', CLI_CONDICAOENTREGA = 'C',"
                        + " CLI_ENDERECO = 'Rua Um', CLI_NUMERO = '10', CLI_BAIRRO = 'Centro', CLI_CEP = '13010-000', CLI_CODIGOMUNICIPIO = '3509502'"
                        + " WHERE CLI_CODIGOCLIENTE = 'C1'"),
                sql("INSERT INTO GUA_MUNICIPIOS (MUN_CODIGOMUNICIPIO, MUN_NOME, MUN_ESTADO) VALUES ('3509502', 'CAMPINAS', 'SP')"),
                sql("INSERT INTO GUA_GRUPOS (PRG_CODIGO, PRG_DESCRICAO, PRG_TIPO) VALUES ('R1', 'Varejo', 'R')"),
                sql("INSERT INTO GUA_CONTATOS (CTA_CODIGO, CTA_NOME, CTA_TELEFONE, CTA_EMAIL, CTA_HOBBY, CTA_TIME, CTA_CARGO) VALUES ('C1', 'Joana Prado', '1130001000', 'joana@alfa.com', '', '', 'Compras')"),
                sql("INSERT INTO GUA_CAMPOSADICIONAIS (CAD_CODIGO, CAD_TABELA, CAD_OBRIGATORIO, CAD_DESCRICAO, CAD_TIPO, CAD_HINT, CAD_STATUS) VALUES (501, 'GUA_CLIENTES', 'S', 'Gerente', '1', 'Gerente', '1')")));
        sql.addAll(java.util.Arrays.asList(mais));
        // abreApp starts the app over a fresh database and then runs these statements on the
        // database the app opened.
        ActivityController<GuaMainActivity> main = AppClienteTeste.abreApp(sql.toArray(new Object[0][]));
        // the system creates the manifest's providers with the app (Picasso takes its context there)
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "br.com.midatec.afv.com.squareup.picasso");
        return main;
    }

    private static ClienteListActivity abreLista(Object[]... mais) {
        ActivityController<GuaMainActivity> main = app(mais);
        // The value is set after the start, on the parameters the start already loaded.
        Param.getParam().setAlteraCliente("S"); // PAR_ALTERACLIENTE as the sync loads it
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(main, R.id.menu_main_clientes).get();
        // Declares a camera feature on the package manager, so any screen opened from this list
        // that checks for one finds it.
        shadowOf(lista.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        // The test then waits until no fragment tagged CarregaClientesTask.TAG remains, so the
        // list's load has ended before row 0 is used.
        lista.findViewById(R.id.btn_bloqueados_financeiro).performClick();
        espera(() -> lista.getSupportFragmentManager().findFragmentByTag(CarregaClientesTask.TAG) == null);
        return lista;
    }

    private static CadastroClienteActivity edita(ClienteListActivity lista) {
        // Runs the edit action of row 0, which is C1 in these tests, and builds the form that the
        // action started, with its intent.
        ClienteListActivityTest.acaoDaLinha(lista, 0, R.id.actionEditar);
        return AppClienteTeste.<CadastroClienteActivity>inicia(lista).get();
    }

    private static CadastroClienteActivity abreEdicao(Object[]... mais) {
        return edita(abreLista(mais));
    }

    private static EditText campo(Activity tela, int id) {
        // The id must name a TextInputLayout, since the cast fails for any other view; the text is
        // read through the layout's inner EditText.
        return ((TextInputLayout) tela.findViewById(id)).getEditText();
    }

    @Test
    public void edicaoRecusaCampoVazioESalvaClienteContatosDadosEFotos() throws Exception {
        CadastroClienteActivity tela = abreEdicao();
        ViewPager paginas = tela.findViewById(R.id.container);
        androidx.appcompat.widget.Toolbar toolbar = tela.findViewById(R.id.toolbar);

        // The required additional field is empty: refused, the form jumps to its tab.
        toolbar.getMenu().performIdentifierAction(R.id.action_save_cliente, 0);
        // The save is posted to the looper; after idling, a refused save leaves the form open.
        idle();
        assertFalse(tela.isFinishing());
        // The form has switched to page index 6, the tab that holds the empty required field.
        assertEquals(6, paginas.getCurrentItem());

        ((TextInputLayout) tela.findViewById(501)).getEditText().setText("Carlos");

        // A photo from the system photo picker.
        androidx.fragment.app.Fragment fotos = null;
        // The loop keeps the last CadastroClienteFotosFragment among the attached fragments; the
        // code below needs that tab to exist.
        for (androidx.fragment.app.Fragment f : tela.getSupportFragmentManager().getFragments()) {
            if (f instanceof CadastroClienteFotosFragment) fotos = f;
        }
        io.github.yavski.fabspeeddial.FabSpeedDial fab = fotos.getView().findViewById(R.id.fab);
        fab.openMenu();
        fab.findViewById(R.id.escolherFoto).performClick();
        // The picker was started for a result. Taking its intent lets receiveResult hand the
        // picked file back to that same request.
        Intent seletor = shadowOf(tela).getNextStartedActivityForResult().intent;
        java.io.File imagem = java.io.File.createTempFile("foto", ".jpg");
        // A small temporary .jpg file; the form receives its Uri.fromFile as the picked photo.
        java.nio.file.Files.write(imagem.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(tela).receiveResult(seletor, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(imagem)));
        idle();

        toolbar.getMenu().performIdentifierAction(R.id.action_save_cliente, 0);
        idle();
        // The second save closes the form with RESULT_OK and sets CLI_ENVIADO to 'N', although the
        // base row had 'S'.
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("N", consulta("select CLI_ENVIADO from GUA_CLIENTES where CLI_CODIGOCLIENTE = 'C1'"));
        // Additional data is stored as [code:value]. The code 501 is the field's CAD_CODIGO and
        // also the id of its view, which is why findViewById(501) reached the field.
        assertEquals("[501:Carlos];", consulta("select CDA_CONTCAMPO from GUA_DADOSADICIONAIS where CDA_CLIENTE = 'C1'"));
        assertEquals("Joana Prado", consulta("select CTA_NOME from GUA_CONTATOS where CTA_CODIGO = 'C1'"));
        // The queued photo is read back as the IEN_TIPO 1 row. Its name starts with C1's CPF
        // '529.982.247-25' stripped of punctuation, 52998224725, followed by an underscore.
        String foto = consulta("select IEN_NOME from GUA_ITENSENVIAR where IEN_TIPO = 1");
        assertTrue(String.valueOf(foto), foto != null && foto.startsWith("52998224725_"));
    }

    /** The first tab's carrier field opens the carriers of the client's freight (CIF); the one picked is shown in it. */
    @Test
    public void transportadoraDoCadastroAbreAsDoFreteEFicaNoCampo() {
        CadastroClienteActivity tela = abreEdicao();
        while (shadowOf(tela).getNextStartedActivityForResult() != null) ;
        EditText transportadora = campo(tela, R.id.text_input_transportadora);
        transportadora.performClick();
        // The loop above drained every activity the form started for a result while opening. The
        // intent taken after the click is therefore the carrier list's.
        Intent lista = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(br.com.midatec.afv.pedido.TransportadoraActivity.class.getName(), lista.getComponent().getClassName());
        // The freight type "C" matches the CLI_CONDICAOENTREGA 'C' set on C1's base row.
        assertEquals("C", lista.getStringExtra("extra_tipo_frete"));
        // The carrier comes back as a Transportadora under result_transportadora. The field shows
        // its name, not its code "1".
        shadowOf(tela).receiveResult(lista, Activity.RESULT_OK, new Intent().putExtra("result_transportadora", new br.com.midatec.afv.dados.Transportadora("1", "TRANSPORTES UM")));
        idle();
        assertEquals("TRANSPORTES UM", transportadora.getText().toString());
    }

    /** The references tab's phone fields take the phone mask as typed. */
    @Test
    public void telefoneDaReferenciaTomaAMascara() {
        EditText fone = campo(abreEdicao(), R.id.edit_text_telefone_referencia_comercial_2);
        fone.setText("1133335555");
        // The ten digits "1133335555" become "(11) 3333-5555": the first two in parentheses, then
        // a hyphen after four of the remaining eight.
        assertEquals("(11) 3333-5555", fone.getText().toString());
    }

    @Test
    public void edicaoSalvaDuasVezesMantemOsDoisContatos() {
        // Adds a second contact next to Joana Prado and fills field 501, so each save passes the
        // required-field check.
        ClienteListActivity lista = abreLista(sql("INSERT INTO GUA_CONTATOS (CTA_CODIGO, CTA_NOME) VALUES ('C1', 'Rui Prado')"),
                sql("INSERT INTO GUA_DADOSADICIONAIS (CDA_CLIENTE, CDA_CONTCAMPO) VALUES ('C1', '[501:Carlos];')"));
        // Each round opens the form for C1 and saves it. The contact count must stay 2 after every
        // save instead of growing.
        for (int vez = 1; vez <= 2; vez++) {
            CadastroClienteActivity tela = edita(lista);
            ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save_cliente, 0);
            idle();
            assertTrue(tela.isFinishing());
            assertEquals("2", consulta("select count(*) from GUA_CONTATOS where CTA_CODIGO = 'C1'"));
            // back in the list, which searches the saved client again
            shadowOf(lista).receiveResult(tela.getIntent(), Activity.RESULT_OK, shadowOf(tela).getResultIntent());
            assertEquals(java.util.List.of("C1"), ClienteListActivityTest.esperaLista(lista, "C1"));
        }
    }

    @Test
    public void edicaoSalvaMantemB2BMargemETipoDeFreteDoCliente() {
        // These values are set on C1 but the form does not show them; the save must write them
        // back unchanged.
        CadastroClienteActivity tela = edita(abreLista(sql("UPDATE GUA_CLIENTES SET CLI_TEMB2B = 'S', CLI_MARGEMCONTRIBUICAOMINIMA = 12.5, CLI_TIPOCALCULOFRETE = 2"
                + " WHERE CLI_CODIGOCLIENTE = 'C1'"), sql("INSERT INTO GUA_DADOSADICIONAIS (CDA_CLIENTE, CDA_CONTCAMPO) VALUES ('C1', '[501:Carlos];')")));
        ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save_cliente, 0);
        idle();
        assertTrue(tela.isFinishing());
        // SQLite's || joins the three columns into one string, so "S|12.5|2" checks all three
        // values at once.
        assertEquals("S|12.5|2", consulta("select CLI_TEMB2B || '|' || CLI_MARGEMCONTRIBUICAOMINIMA || '|' || CLI_TIPOCALCULOFRETE from GUA_CLIENTES where CLI_CODIGOCLIENTE = 'C1'"));
    }

    @Test
    public void novoClienteConsultadoPeloCnpjPreencheOFormularioESalva() throws Exception {
        // The lookup server answers only for the registered CNPJ, with the given fields.
        standin.CnpjLookupStandIn receita = new standin.CnpjLookupStandIn();
        receita.register("45.678.901/0001-75", java.util.Map.of("nome", "PADARIA CENTRAL LTDA", "fantasia", "PADARIA CENTRAL", "logradouro", "RUA DOIS",
                "numero", "20", "bairro", "CENTRO", "cep", "13010-100", "municipio", "CAMPINAS", "uf", "SP", "telefone", "1133335555", "email", "contato@padaria.com"));
        // start(0) returns the port it listens on. The lookup's base URL goes into the
        // afv.url.cnpj property, which the finally block clears.
        System.setProperty("afv.url.cnpj", "http://127.0.0.1:" + receita.start(0) + "/v1/cnpj/");
        try {
            ActivityController<GuaMainActivity> main = app();
            // Setting the seller code makes the new client belong to representative 7, which the
            // query below checks through CLI_REPRESENTANTE.
            Param.getParam().setCodigoVendedor(AppClienteTeste.REPRESENTANTE); // PAR_CODIGO as the sync loads it
            ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(main, R.id.menu_main_clientes).get();
            // Waits for the list's first load to end before the fab is used.
            espera(() -> lista.getSupportFragmentManager().findFragmentByTag(CarregaClientesTask.TAG) == null);
            io.github.yavski.fabspeeddial.FabSpeedDial fab = lista.findViewById(R.id.fab_dial_menu);
            fab.openMenu();
            fab.findViewById(R.id.menu_cadastro_completo).performClick();
            idle();
            // The dialog fragment is found by its class-name tag. Its AlertDialog holds the CNPJ
            // field and the positive button.
            androidx.appcompat.app.AlertDialog alerta = (androidx.appcompat.app.AlertDialog) ((DialogAdicionaCliente) lista.getSupportFragmentManager()
                    .findFragmentByTag(DialogAdicionaCliente.class.getName())).getDialog();
            ((EditText) alerta.findViewById(R.id.edit_cgccpf)).setText("45.678.901/0001-75");
            alerta.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // The test waits until the list has started the form. peek leaves the intent in place
            // for inicia below.
            assertTrue(espera(() -> shadowOf(lista).peekNextStartedActivity() != null));
            // Kept as pedido so the form's result can later return to the list under the request
            // that started the form.
            Intent pedido = shadowOf(lista).peekNextStartedActivityForResult().intent;
            CadastroClienteActivity tela = AppClienteTeste.<CadastroClienteActivity>inicia(lista).get();
            // The form comes prefilled with the lookup's nome and logradouro values.
            assertEquals("PADARIA CENTRAL LTDA", campo(tela, R.id.text_input_razao_social).getText().toString());
            assertEquals("RUA DOIS", campo(tela, R.id.text_input_address_street).getText().toString());

            // What the lookup does not give: state registration, NF e-mail, a contact, the required field.
            campo(tela, R.id.text_input_inscricao_estadual).setText("ISENTO");
            campo(tela, R.id.text_input_email_nf).setText("nf@padaria.com");
            tela.findViewById(R.id.cliente_contatos_fab).performClick();
            // The contacts fab starts the contact form for a result, and the contact form is built
            // from that intent.
            CadastroContatoClienteActivity contato = AppClienteTeste.<CadastroContatoClienteActivity>inicia(tela).get();
            campo(contato, R.id.edit_text_nome).setText("Rui Lima");
            campo(contato, R.id.edit_text_telefone).setText("11987654321"); // the phone field takes its mask
            ((androidx.appcompat.widget.Toolbar) contato.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_salvar_contato, 0);
            // Hands the saved contact back to the client form through the request that started the
            // contact form.
            shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(contato).getResultIntent());
            campo(tela, 501).setText("Carlos");
            ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save_cliente, 0);
            idle();

            assertTrue(tela.isFinishing());
            // The new client is found by its CNPJ with status 'N', not sent, representative 7 and
            // the looked-up street. Its municipality code 3509502 is the GUA_MUNICIPIOS row for
            // CAMPINAS/SP, matching the lookup's municipio and uf.
            String codigo = consulta("select CLI_CODIGOCLIENTE from GUA_CLIENTES where CLI_CGCCPF = '45.678.901/0001-75' and CLI_STATUS = 'N' and CLI_ENVIADO = 'N'"
                    + " and CLI_REPRESENTANTE = '7' and CLI_ENDERECO = 'RUA DOIS' and CLI_CODIGOMUNICIPIO = '3509502' and CLI_EMAILNF = 'nf@padaria.com'");
            assertNotNull(codigo);
            assertEquals("Rui Lima", consulta("select CTA_NOME from GUA_CONTATOS where CTA_CODIGO = ?", codigo));
            // Eleven digits give five before the hyphen, "(11) 98765-4321"; the ten-digit
            // reference phone above gets four.
            assertEquals("(11) 98765-4321", consulta("select CTA_TELEFONE from GUA_CONTATOS where CTA_CODIGO = ?", codigo));
            assertEquals("[501:Carlos];", consulta("select CDA_CONTCAMPO from GUA_DADOSADICIONAIS where CDA_CLIENTE = ?", codigo));
            // Back in the list, the new client is searched and shown.
            shadowOf(lista).receiveResult(pedido, Activity.RESULT_OK, shadowOf(tela).getResultIntent());
            // Given the form's result, the list searches for the new code and shows only that
            // client.
            assertEquals(java.util.List.of(codigo), ClienteListActivityTest.esperaLista(lista, codigo));
        } finally {
            // Runs even when an assertion fails, so the server stops and the property does not
            // reach later tests.
            receita.stop();
            System.clearProperty("afv.url.cnpj");
        }
    }

    @Test
    public void foraDoHorarioDeTrabalhoOFormularioAvisaQueOAppFecha() {
        // Today's working hours (Date.getDay() digit) do not include now; the device is offline.
        int hora = new java.util.Date().getHours();
        // The window never contains the current hour. Before noon it is 13:00 to 13:30, later than
        // now; from noon on it is 01:00 to 01:30, earlier than now. At 09h, for example, the
        // window starts at 13:00.
        String[] janela = hora < 12 ? new String[]{"13:00", "13:10", "13:20", "13:30"} : new String[]{"01:00", "01:10", "01:20", "01:30"};
        // With no active network the device counts as offline, so the check relies on the device
        // clock.
        shadowOf((android.net.ConnectivityManager) GuaApp.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // HTR_DIASEMANA holds today's Date.getDay() value, 0 for Sunday through 6 for Saturday, so
        // the row applies today.
        CadastroClienteActivity tela = abreEdicao(sql("INSERT INTO GUA_HORARIOTRABALHO (HTR_CODIGO, HTR_DIASEMANA, HTR_HORARIOINICIAL, HTR_INICIOINTERVALO,"
                + " HTR_FIMINTERVALO, HTR_HORARIOFINAL) VALUES (1, ?, ?, ?, ?, ?)", String.valueOf(new java.util.Date().getDay()), janela[0], janela[1], janela[2], janela[3]));
        // Opening the form is enough to show the working-hours dialog; no save is needed.
        assertNotNull(tela.getSupportFragmentManager().findFragmentByTag(br.com.midatec.afv.app.horario.DialogHorarioTrabalho.class.getName()));
    }

    @Test
    public void horaDaRedeSemRespostaUsaORelogioEAvisaQueOAppFecha() {
        // Online, but the time server never answers: the request gives up and the device clock is checked.
        System.setProperty("afv.ntp.host", "127.0.0.1");
        try {
            int hora = new java.util.Date().getHours();
            String[] janela = hora < 12 ? new String[]{"13:00", "13:10", "13:20", "13:30"} : new String[]{"01:00", "01:10", "01:20", "01:30"};
            CadastroClienteActivity tela = abreEdicao(sql("INSERT INTO GUA_HORARIOTRABALHO (HTR_CODIGO, HTR_DIASEMANA, HTR_HORARIOINICIAL, HTR_INICIOINTERVALO,"
                    + " HTR_FIMINTERVALO, HTR_HORARIOFINAL) VALUES (1, ?, ?, ?, ?, ?)", String.valueOf(new java.util.Date().getDay()), janela[0], janela[1], janela[2], janela[3]));
            java.util.function.BooleanSupplier aviso = () -> tela.getSupportFragmentManager().findFragmentByTag(br.com.midatec.afv.app.horario.DialogHorarioTrabalho.class.getName()) != null;
            // Each espera waits at most 10 s, so the two calls allow up to 20 s, enough to outlast
            // the request's 11 s before the dialog appears.
            assertTrue(espera(aviso) || espera(aviso)); // the request gives up after 11 s
        } finally {
            System.clearProperty("afv.ntp.host");
        }
    }

    @Test
    public void noIntervaloDeTrabalhoOFormularioAvisaQueOAppFecha() {
        // The device's zone makes it 12:mm; today's break runs from 11:59 to 13:59; the device is offline.
        java.util.TimeZone zona = java.util.TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour, so local time becomes 12:mm. At 15:40 UTC,
        // for example, the zone is GMT-3 and local time is 12:40. The offset ranges from GMT-11 to
        // GMT+12.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+d", 12 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour())));
        try {
            shadowOf((android.net.ConnectivityManager) GuaApp.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // getDay() runs after the zone change, so it gives the weekday in that zone, and 12:mm
            // falls inside the 11:59 to 13:59 break.
            CadastroClienteActivity tela = abreEdicao(sql("INSERT INTO GUA_HORARIOTRABALHO (HTR_CODIGO, HTR_DIASEMANA, HTR_HORARIOINICIAL, HTR_INICIOINTERVALO,"
                    + " HTR_FIMINTERVALO, HTR_HORARIOFINAL) VALUES (1, ?, '00:00', '11:59', '13:59', '23:59')", String.valueOf(new java.util.Date().getDay())));
            assertNotNull(tela.getSupportFragmentManager().findFragmentByTag(br.com.midatec.afv.app.horario.DialogHorarioTrabalho.class.getName()));
        } finally {
            // Restores the JVM's default zone for later tests.
            java.util.TimeZone.setDefault(zona);
        }
    }
}
