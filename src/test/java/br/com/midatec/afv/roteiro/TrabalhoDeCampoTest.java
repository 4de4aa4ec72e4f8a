/*
 * Drives each field job from the app's start through its screens as a user would, then checks what
 * it stored by querying the database with AppCampo.linhas. Every test starts the app with
 * AppCampo.abre, directly or through a helper, giving the licensed module and the rows it needs.
 * Most then open a main-menu entry with menu, start each screen the previous one asked for with
 * inicia, and find dialog fragments with dialogo. They run the main looper with idle after each
 * step whose work is posted back. Private helpers at the end reach the release-code form, the
 * questionnaire typing screen and the coleta catalogue, click recycler rows and pick popup-menu
 * entries.
 */
package br.com.midatec.afv.roteiro;

import static br.com.midatec.afv.app.AppTeste.idle;
import static br.com.midatec.afv.roteiro.AppCampo.abre;
import static br.com.midatec.afv.roteiro.AppCampo.dialogo;
import static br.com.midatec.afv.roteiro.AppCampo.inicia;
import static br.com.midatec.afv.roteiro.AppCampo.linhas;
import static br.com.midatec.afv.roteiro.AppCampo.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.coleta.ColetaListActivity;
import br.com.midatec.afv.coleta.ColetaMainActivity;
import br.com.midatec.afv.coleta.ConsultaCatalogoColetaActivity;
import br.com.midatec.afv.coleta.cadastro.CadastroColetaActivity;
import br.com.midatec.afv.coleta.cadastro.CadastroConcorrenteDialog;
import br.com.midatec.afv.dashboard.CardItem;
import br.com.midatec.afv.wizard.ListaWizardActivity;
import br.com.midatec.afv.despesas.DialogCadastroDespesa;
import br.com.midatec.afv.despesas.RelatorioDespesasActivity;
import br.com.midatec.afv.questionario.details.QuestionarioDetailActivity;
import br.com.midatec.afv.questionario.digitacao.DigitacaoQuestionarioActivity;
import br.com.midatec.afv.questionario.listagem.QuestionarioListActivity;
import br.com.midatec.afv.senha.GeraSenhaActivity;
import br.com.midatec.afv.senha.GeradorSenhaActivity;
import br.com.midatec.afv.settings.ItemTouchHelperAdapter;
import br.com.midatec.afv.settings.SettingGraficoActivity;
import br.com.midatec.afv.settings.SettingsActivity;
import br.com.midatec.afv.settings.SharedPreferencesValues;
import br.com.midatec.util.ClienteInadimplenteValidator;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The field jobs, each from the app's start (launcher, database gate, main menu) to what it
 * stores.
 */
@Config(application = GuaApp.class)
@RunWith(RobolectricTestRunner.class)
public class TrabalhoDeCampoTest {

    /**
     * Today in the yyyy-MM-dd form that the agenda and visit-report date columns are written and
     * queried with. It is computed once, when the class loads.
     */
    private static final String HOJE = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * Tomorrow in the same form, taken as now plus 86,400,000 ms, that is 24 hours.
     */
    private static final String AMANHA = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));

    /** The day's agenda client, marked "no sale" from its row menu, is stored in the day's visit report; its row menu then lists the competitors. */
    @Test
    public void roteiroDoDiaMarcaNaoVendaNoRelatorio() {
        // Visit planning is switched on, and C1 is scheduled once today at 09:00 and once tomorrow
        // at 10:00. One no-sale reason has code 5, and one group of type N is the single row the
        // competitor dialog lists later.
        abre(new String[]{AppCampo.AGENDA},
                "UPDATE GUA_PARAMETROS SET PAR_UTILIZAPLANOVISITAS = 'S'",
                "INSERT INTO GUA_AGENDAVISITAS (AGV_PERIODICIDADE, AGV_DATABASE, AGV_HORARIO, AGV_CODIGOCLIENTE, AGV_REPRESENTANTE, AGV_ENVIADO)"
                        + " VALUES ('0', '" + HOJE + "', '09:00', 'C1', '7', 'S'), ('0', '" + AMANHA + "', '10:00', 'C1', '7', 'S')",
                "INSERT INTO GUA_MOTIVOSNV (MNV_CODIGO, MNV_DESCRICAO, MNV_TIPO) VALUES ('5', 'LOJA FECHADA', 1)",
                "INSERT INTO GUA_GRUPOS (PRG_CODIGO, PRG_DESCRICAO, PRG_TIPO) VALUES ('N1', 'Atacado Rival', 'N')");
        RoteiroActivity roteiro = menu(R.id.menu_main_roteiro, RoteiroActivity.class);
        TextView total = roteiro.findViewById(R.id.textViewTotalClientes);
        // C1 is scheduled on two days but the total shows 1, the route screen counting only the
        // day it opens on.
        assertEquals("1", total.getText().toString());
        // the statistics are named: the total, in the agenda's frame, under "Total de clientes"
        ViewGroup frame = roteiro.findViewById(R.id.layout_total_clientes);
        // The label is taken as the child just before the total in the same frame. This lookup
        // depends on the layout keeping the label right before the number.
        TextView rotulo = (TextView) frame.getChildAt(frame.indexOfChild(total) - 1);
        assertTrue(rotulo.isShown() && "Total de clientes".equals(rotulo.getText().toString()));

        // Selecting today on the calendar is what starts the day's detail screen, which inicia
        // then picks up from the route screen's started intents.
        roteiro.onDateSelected(roteiro.findViewById(R.id.materialCalendarView), CalendarDay.today(), true);
        RoteiroDetailActivity dia = inicia(roteiro, RoteiroDetailActivity.class);
        RecyclerView lista = dia.findViewById(R.id.recycler_view);
        // A RecyclerView creates and binds row views only after measure and layout. The list is
        // therefore laid out at 480×800 before findViewHolderForAdapterPosition can return row 0.
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 800);
        View linha = lista.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mercado Um", ((TextView) linha.findViewById(R.id.tv_nome)).getText().toString());
        // Today's row shows the overflow button, since the visit report's actions are offered for
        // today.
        assertEquals(View.VISIBLE, linha.findViewById(R.id.iv_overflow).getVisibility());

        // The overflow opens a popup menu, and escolheNoPopup clicks its no-sale entry by its
        // string resource title. The reason dialog then appears as a dialog fragment of the day's
        // screen.
        linha.findViewById(R.id.iv_overflow).performClick();
        escolheNoPopup(dia.getString(R.string.nao_venda));
        // The positive button confirms with reason 5, the only reason inserted, and idle lets the
        // write finish before the query.
        DialogRoteiroMotivos motivos = dialogo(dia, DialogRoteiroMotivos.class);
        ((AlertDialog) motivos.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // One visit-report item holds today's date, client C1, reason 5 as the occurrence and the
        // 09:00 agenda time. Tomorrow's schedule adds no row.
        assertEquals(Collections.singletonList(HOJE + "|C1|5|09:00"),
                linhas("SELECT RDI_DATA, RDI_CLIENTE, RDI_OCORRENCIA, RDI_HORARIOAGENDA FROM GUA_RDVITENS"));

        // the visited client's row menu lists the competitors to tick
        linha.findViewById(R.id.iv_overflow).performClick();
        escolheNoPopup(dia.getString(R.string.title_concorrentes));
        // AppCampo.tela gives the dialog's decor view, searched for its recycler. One child means
        // the one type-N group inserted at start.
        RecyclerView concorrentes = AppCampo.tela(dialogo(dia, DialogInformaConcorrentes.class)).findViewById(R.id.recyclerView);
        assertEquals(1, concorrentes.getChildCount());

        // the next day's agenda lists its client with no row menu: the visit report's actions are for today only
        java.util.Calendar amanha = java.util.Calendar.getInstance();
        // Calendar.add moves to the next day and rolls over month and year ends.
        amanha.add(java.util.Calendar.DAY_OF_MONTH, 1);
        roteiro.onDateSelected(roteiro.findViewById(R.id.materialCalendarView), CalendarDay.from(amanha), true);
        // A fresh detail screen for tomorrow, started from the same route screen and laid out the
        // same way before its first row is read.
        RecyclerView outroDia = inicia(roteiro, RoteiroDetailActivity.class).findViewById(R.id.recycler_view);
        outroDia.measure(0, 0);
        outroDia.layout(0, 0, 480, 800);
        assertEquals(View.GONE, outroDia.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_overflow).getVisibility());
    }

    /** With the visit report's route (no agenda), a client whose report item holds a reason and a scheduled time is listed in the default state. */
    @Test
    public void roteiroDoRdvListaClienteSemAgenda() {
        // Here only the visit report is switched on, with no agenda rows. Today's report grid and
        // one item for C1 make up the whole route: reason 5, times 09:05 to 09:40, check-in N and
        // agenda time 09:00.
        abre(new String[]{AppCampo.AGENDA},
                "UPDATE GUA_PARAMETROS SET PAR_TEMRDV = 'S'",
                "INSERT INTO GUA_MOTIVOSNV (MNV_CODIGO, MNV_DESCRICAO, MNV_TIPO) VALUES ('5', 'LOJA FECHADA', 1)",
                "INSERT INTO GUA_RDVGRADE (RDG_DATA, RDG_ENVIADO, RDG_FINALIZADO) VALUES ('" + HOJE + "', 'N', 'N')",
                "INSERT INTO GUA_RDVITENS (RDI_DATA, RDI_CLIENTE, RDI_HORAINICIAL, RDI_HORAFINAL, RDI_OCORRENCIA, RDI_PRECLIENTE, RDI_CHECKIN, RDI_HORARIOAGENDA)"
                        + " VALUES ('" + HOJE + "', 'C1', '09:05', '09:40', '5', 'C', 'N', '09:00')");
        RoteiroActivity roteiro = menu(R.id.menu_main_roteiro, RoteiroActivity.class);
        roteiro.onDateSelected(roteiro.findViewById(R.id.materialCalendarView), CalendarDay.today(), true);
        RecyclerView lista = inicia(roteiro, RoteiroDetailActivity.class).findViewById(R.id.recycler_view);
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 800);
        View linha = lista.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mercado Um", ((TextView) linha.findViewById(R.id.tv_nome)).getText().toString());
        // Although the item holds reason 5, the row's no-sale text stays hidden, which is the
        // default state the test expects.
        assertEquals(View.GONE, linha.findViewById(R.id.textViewNaoVenda).getVisibility());
    }

    /** Today's visit that ended in an order (no no-sale reason) counts in the route's visits with order. */
    @Test
    public void visitaComPedidoContaNasEstatisticasDoRoteiro() {
        // Today's agenda has C1, and the report item for it records an order (RDI_PEDIDO S, order
        // code 101) with check-in S and no occurrence. The route's counters should therefore see
        // one visit with order and none without sale.
        abre(new String[]{AppCampo.AGENDA},
                "UPDATE GUA_PARAMETROS SET PAR_UTILIZAPLANOVISITAS = 'S'",
                "INSERT INTO GUA_AGENDAVISITAS (AGV_PERIODICIDADE, AGV_DATABASE, AGV_HORARIO, AGV_CODIGOCLIENTE, AGV_REPRESENTANTE, AGV_ENVIADO)"
                        + " VALUES ('0', '" + HOJE + "', '09:00', 'C1', '7', 'S')",
                "INSERT INTO GUA_RDVGRADE (RDG_DATA, RDG_ENVIADO, RDG_FINALIZADO) VALUES ('" + HOJE + "', 'N', 'N')",
                "INSERT INTO GUA_RDVITENS (RDI_DATA, RDI_CLIENTE, RDI_HORAINICIAL, RDI_HORAFINAL, RDI_PEDIDO, RDI_PRECLIENTE, RDI_CHECKIN, RDI_HORARIOAGENDA, RDI_PEDIDOCODIGO)"
                        + " VALUES ('" + HOJE + "', 'C1', '09:05', '09:40', 'S', 'C', 'S', '09:00', '101')");
        RoteiroActivity roteiro = menu(R.id.menu_main_roteiro, RoteiroActivity.class);
        assertEquals("1", ((TextView) roteiro.findViewById(R.id.textViewVisitaComPedido)).getText().toString());
        // A visit with order must not also count as a visit without sale.
        assertEquals("0", ((TextView) roteiro.findViewById(R.id.textViewVisitasSemVendas)).getText().toString());
    }

    /** A yearly visit whose base date is four years ago today is on today's agenda. */
    @Test
    public void visitaAnualDeQuatroAnosAtrasEstaNaAgendaDeHoje() {
        java.util.Calendar base = java.util.Calendar.getInstance();
        // Calendar.add on the year keeps today's month and day, so the base date falls on today's
        // day of the year four years back.
        base.add(java.util.Calendar.YEAR, -4);
        // Periodicity A with that base date is the only schedule. The total of 1 can only come
        // from the yearly row matching today.
        abre(new String[]{AppCampo.AGENDA},
                "UPDATE GUA_PARAMETROS SET PAR_UTILIZAPLANOVISITAS = 'S'",
                "INSERT INTO GUA_AGENDAVISITAS (AGV_PERIODICIDADE, AGV_DATABASE, AGV_HORARIO, AGV_CODIGOCLIENTE, AGV_REPRESENTANTE, AGV_ENVIADO)"
                        + " VALUES ('A', '" + new SimpleDateFormat("yyyy-MM-dd").format(base.getTime()) + "', '09:00', 'C1', '7', 'S')");
        RoteiroActivity roteiro = menu(R.id.menu_main_roteiro, RoteiroActivity.class);
        assertEquals("1", ((TextView) roteiro.findViewById(R.id.textViewTotalClientes)).getText().toString());
    }

    /** Today's route, with no client yet, finalized from its menu is stored finalized; reopened, it is stored open again. */
    @Test
    public void roteiroDoDiaFinalizadoEReabertoFicaGravado() {
        // Only visit planning is switched on, and no agenda or report row is inserted here before
        // the route is finished.
        abre(new String[]{AppCampo.AGENDA}, "UPDATE GUA_PARAMETROS SET PAR_UTILIZAPLANOVISITAS = 'S'");
        RoteiroActivity roteiro = menu(R.id.menu_main_roteiro, RoteiroActivity.class);
        roteiro.onDateSelected(roteiro.findViewById(R.id.materialCalendarView), CalendarDay.today(), true);
        RoteiroDetailActivity dia = inicia(roteiro, RoteiroDetailActivity.class);
        // The finish menu item asks for confirmation, and the latest dialog's positive button
        // confirms it.
        shadowOf(dia).clickMenuItem(R.id.menu_finalizar_roteiro);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Collections.singletonList("S"), linhas("SELECT RDG_FINALIZADO FROM GUA_RDVGRADE WHERE RDG_DATA = ?", HOJE));
        // The same menu item, clicked on a finalized route, reopens it with no dialog clicked, and
        // the grid row goes back to N.
        shadowOf(dia).clickMenuItem(R.id.menu_finalizar_roteiro);
        idle();
        assertEquals(Collections.singletonList("N"), linhas("SELECT RDG_FINALIZADO FROM GUA_RDVGRADE WHERE RDG_DATA = ?", HOJE));
    }

    /** A client scheduled from the next day's route at a time it already has that day is refused; no second visit is stored. */
    @Test
    public void agendamentoRepetidoNoDiaEscolhidoNaoGrava() {
        // Changing schedules is allowed, and C1 already has tomorrow at 10:00.
        abre(new String[]{AppCampo.AGENDA},
                "UPDATE GUA_PARAMETROS SET PAR_UTILIZAPLANOVISITAS = 'S', PAR_ALTERARAGENDAMENTOS = 'S'",
                "INSERT INTO GUA_AGENDAVISITAS (AGV_PERIODICIDADE, AGV_DATABASE, AGV_HORARIO, AGV_CODIGOCLIENTE, AGV_REPRESENTANTE, AGV_ENVIADO)"
                        + " VALUES ('0', '" + AMANHA + "', '10:00', 'C1', '7', 'S')");
        RoteiroActivity roteiro = menu(R.id.menu_main_roteiro, RoteiroActivity.class);
        java.util.Calendar amanha = java.util.Calendar.getInstance();
        amanha.add(java.util.Calendar.DAY_OF_MONTH, 1);
        roteiro.onDateSelected(roteiro.findViewById(R.id.materialCalendarView), CalendarDay.from(amanha), true);
        RoteiroDetailActivity dia = inicia(roteiro, RoteiroDetailActivity.class);
        // Adding a client starts a client picker for a result. The test answers that request
        // directly with RESULT_OK and C1, read through ClienteRep, under the cliente_result extra.
        shadowOf(dia).clickMenuItem(R.id.menu_adicionar_fast_client);
        android.content.Intent selecao = shadowOf(dia).getNextStartedActivityForResult().intent;
        shadowOf(dia).receiveResult(selecao, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("cliente_result",
                br.com.midatec.afv.persistence.ClienteRep.getInstance(GuaApp.getInstance()).getById("C1")));
        // The scheduling dialog then opens. Its time is set to 10:00, the same time C1 already has
        // tomorrow, and the first period entry is chosen.
        View tela = AppCampo.tela(dialogo(dia, DialogRoteiroAgendamento.class));
        android.widget.TimePicker hora = tela.findViewById(R.id.dialog_roteiro_agendamento_timepicker_hora);
        hora.setCurrentHour(10);
        hora.setCurrentMinute(0);
        br.com.midatec.guaranilib.view.MaterialSpinner<Object> periodo = tela.findViewById(R.id.dialog_roteiro_agendamento_periodo_spinner);
        periodo.setSelection(periodo.getAdapter().getItem(0));
        ((AlertDialog) dialogo(dia, DialogRoteiroAgendamento.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the count for C1 tomorrow at 10:00 must still be 1: the repeat was
        // refused, not stored beside the first.
        idle();

        assertEquals(Collections.singletonList("1"),
                linhas("SELECT count(*) FROM GUA_AGENDAVISITAS WHERE AGV_CODIGOCLIENTE = 'C1' AND AGV_DATABASE = ? AND AGV_HORARIO = '10:00'", AMANHA));
    }

    /** A release code for an overdue title, made from the client code entered, is the one the app's check accepts; it can be copied. */
    @Test
    public void senhaDeTituloVencidoLiberaOCliente() {
        // geraSenha picks the form by the title its row shows, so the string must match the list's
        // text exactly.
        GeraSenhaActivity gera = geraSenha("Título vencido");
        ViewGroup campos = gera.findViewById(R.id.conteudo);
        // The overdue-title form shows a single field, the client code.
        assertEquals(1, campos.getChildCount());
        EditText cliente = ((com.google.android.material.textfield.TextInputLayout) campos.getChildAt(0)).getEditText();
        cliente.setText("004711");
        gera.findViewById(R.id.button_gerar).performClick();
        String codigo = ((TextView) gera.findViewById(R.id.resultado)).getText().toString();

        // The code made for client 004711 must pass ClienteInadimplenteValidator for that client.
        // It must fail for 004712, a code only one apart.
        assertTrue(codigo, new ClienteInadimplenteValidator("004711").accept(codigo));
        assertFalse(new ClienteInadimplenteValidator("004712").accept(codigo));
        // Clicking the edit card puts the code on the clipboard, checked through the primary
        // clip's first item.
        gera.findViewById(R.id.card_editar).performClick();
        ClipboardManager clipboard = (ClipboardManager) gera.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(codigo, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A discount release code asked with only a decimal point as the percentage marks that field instead of closing the app. */
    @Test
    public void senhaDeDescontoComPercentualSoComPontoMarcaOCampo() {
        GeraSenhaActivity gera = geraSenha("Desconto/Acréscimo");
        ViewGroup campos = gera.findViewById(R.id.conteudo);
        // The discount form has three fields, filled in order with 1001, P1 and a lone decimal
        // point as the percentage.
        assertEquals(3, campos.getChildCount());
        String[] valores = {"1001", "P1", "."};
        for (int i = 0; i < valores.length; i++) {
            ((com.google.android.material.textfield.TextInputLayout) campos.getChildAt(i)).getEditText().setText(valores[i]);
        }
        gera.findViewById(R.id.button_gerar).performClick();

        // The third field gets the not-filled error text and the result view stays disabled. The
        // lone point is handled as an empty field, and no code is produced.
        assertEquals(gera.getString(R.string.msg_erro_campo_nao_preenchido),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) campos.getChildAt(2)).getError()));
        assertFalse(gera.findViewById(R.id.resultado).isEnabled());
    }

    /** The release-code form of the given kind, from the main menu's release codes. */
    private GeraSenhaActivity geraSenha(String tipo) {
        // No module is licensed; the release-code menu entry is shown without one.
        abre(new String[0]);
        GeradorSenhaActivity senhas = menu(R.id.menu_main_senhas, GeradorSenhaActivity.class);
        RecyclerView lista = senhas.findViewById(R.id.lista_senhas);
        lista.measure(0, 0);
        // Laid out 2000 px tall so the rows are bound before the loop reads each one's title.
        lista.layout(0, 0, 480, 2000);
        // Each row is compared by its title text and the matching one is clicked. inicia then
        // takes the screen that click started from the list's started intents.
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            View linha = lista.findViewHolderForAdapterPosition(i).itemView;
            if (tipo.equals(((TextView) linha.findViewById(R.id.textViewTituloSenha)).getText().toString())) {
                linha.performClick();
            }
        }
        GeraSenhaActivity gera = inicia(senhas, GeraSenhaActivity.class);
        return gera;
    }

    /** The dashboard cards reordered and one hidden in the settings; the dashboard shows them so at its next build. */
    @Test
    public void configuracaoDosCardsMudaODashboard() {
        // main holds the first build of the main screen and is replaced by the rebuilt one further
        // down.
        GuaMainActivity main = abre(new String[0]);
        SettingsActivity settings = menu(R.id.menu_main_configuracoes, SettingsActivity.class);
        settings.findViewById(R.id.linerLayoutChart).performClick();
        SettingGraficoActivity grafico = inicia(settings, SettingGraficoActivity.class);
        RecyclerView cards = grafico.findViewById(R.id.recyclerViewChart);
        cards.measure(0, 0);
        cards.layout(0, 0, 480, 4000);
        int total = cards.getAdapter().getItemCount();
        assertTrue(total >= 3);
        // the first card dragged to the end, the one now first switched off
        ((ItemTouchHelperAdapter) cards.getAdapter()).onItemMove(0, total - 1);
        cards.measure(0, 0);
        cards.layout(0, 0, 480, 4000);
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switchSetting).performClick();
        // Back finishes the settings screen, and the card list is then read from
        // SharedPreferencesValues.GRAFICO as stored.
        grafico.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(grafico.isFinishing());

        // The expected list is the stored card order filtered to visible cards. With 5 cards, for
        // example, 4 types remain after the hide, which the count check confirms as total - 1.
        List<Integer> esperado = new ArrayList<>();
        for (CardItem card : SharedPreferencesValues.GRAFICO.getCardItem(grafico)) {
            if (card.isVisible()) esperado.add(card.getType());
        }
        assertEquals(total - 1, esperado.size());
        // The main screen is rebuilt, so the dashboard reads the card settings again as it would
        // on a rotation or return.
        main = AppCampo.recria();
        idle();
        // The dashboard recycler is found by its numeric id. Each adapter position's view type is
        // collected in order and compared with the visible card types.
        RecyclerView dashboard = main.findViewById(2131298565);
        List<Integer> mostrado = new ArrayList<>();
        for (int i = 0; i < dashboard.getAdapter().getItemCount(); i++) {
            mostrado.add(dashboard.getAdapter().getItemViewType(i));
        }
        assertEquals(esperado, mostrado);
    }


    /** An expense with its type, value, note number and a camera photo enters the day's report, its total, and the photo the send queue. */
    @Test
    public void despesaComFotoEntraNoRelatorio() throws Exception {
        // Expense reports need the RDV module. Code 3 is the only expense type inserted, and it is
        // the type the stored item carries.
        abre(new String[]{AppCampo.RDV}, "INSERT INTO GUA_TIPODESPESA (TDS_CODIGO, TDS_DESCRICAO) VALUES ('3', 'COMBUSTIVEL')");
        // Camera permission is granted up front, so the camera action starts the capture intent
        // without a permission request.
        shadowOf(GuaApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
        RelatorioDespesasActivity relatorio = menu(R.id.menu_main_despesas, RelatorioDespesasActivity.class);
        relatorio.findViewById(R.id.fab_add_despesa).performClick();
        DialogCadastroDespesa cadastro = dialogo(relatorio, DialogCadastroDespesa.class);
        View tela = AppCampo.tela(cadastro);
        ((EditText) tela.findViewById(R.id.editText_valor)).setText("4590");
        ((EditText) tela.findViewById(R.id.editText_descricao)).setText("Posto");
        ((EditText) tela.findViewById(R.id.editText_nota)).setText("000123");

        ((io.github.yavski.fabspeeddial.FabSpeedDial) tela.findViewById(R.id.fabPlus)).openMenu();
        tela.findViewById(R.id.action_camera).performClick();
        // pedidoParaResultado skips earlier for-result intents until one with the image-capture
        // action. fotografa then writes an 8×8 JPEG at its EXTRA_OUTPUT uri, as a camera app
        // would, before the result is delivered.
        android.content.Intent camera = AppCampo.pedidoParaResultado(relatorio, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        AppCampo.fotografa(camera);
        // RESULT_OK with no data, since with EXTRA_OUTPUT the photo is in the file rather than in
        // the result intent.
        shadowOf(relatorio).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        idle();
        ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();

        // The value typed as 4590 is stored as 45.9, the field reading digits as cents (4590 /
        // 100). The item is stored with its type, note number and sent flag N.
        assertEquals(Collections.singletonList("Posto|3|45.9|000123|N"),
                linhas("SELECT RDI_DESCRICAO, RDI_TIPODESPESA, RDI_VALOR, RDI_NOTA, RDI_ENVIADO FROM GUA_RDVDESPESASITENS"));
        // The report header's total equals the single item's value, and the screen shows it
        // formatted by FormatUtil.
        assertEquals(Collections.singletonList("45.9"), linhas("SELECT RDD_VALORTOTAL FROM GUA_RDVDESPESA"));
        assertEquals(br.com.midatec.util.FormatUtil.toDecimalCifrao(45.9),
                ((TextView) relatorio.findViewById(R.id.text_view_valor_total)).getText().toString());
        // The send queue holds one entry, the photo's name.
        List<String> fila = linhas("SELECT IEN_NOME FROM GUA_ITENSENVIAR");
        assertEquals(1, fila.size());
        // the queued photo is the one stored in the expense images folder
        java.io.File[] fotos = new java.io.File(br.com.midatec.afv.app.ApplicationPath.getInstance().getPathImagensDespesas()).listFiles();
        // Exactly one file is in the expense image folder, and its name starts with the queued
        // name.
        assertEquals(1, fotos.length);
        assertTrue(fotos[0].getName(), fotos[0].getName().startsWith(fila.get(0)));
    }

    /** A camera photo deleted from the expense before saving is neither queued for sending nor kept; the expense is saved without it. */
    @Test
    public void fotoExcluidaAntesDeSalvarNaoEntraNaFilaDeEnvio() throws Exception {
        abre(new String[]{AppCampo.RDV}, "INSERT INTO GUA_TIPODESPESA (TDS_CODIGO, TDS_DESCRICAO) VALUES ('3', 'COMBUSTIVEL')");
        shadowOf(GuaApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
        RelatorioDespesasActivity relatorio = menu(R.id.menu_main_despesas, RelatorioDespesasActivity.class);
        relatorio.findViewById(R.id.fab_add_despesa).performClick();
        View tela = AppCampo.tela(dialogo(relatorio, DialogCadastroDespesa.class));
        ((EditText) tela.findViewById(R.id.editText_valor)).setText("1250");
        ((EditText) tela.findViewById(R.id.editText_descricao)).setText("Pedagio");

        ((io.github.yavski.fabspeeddial.FabSpeedDial) tela.findViewById(R.id.fabPlus)).openMenu();
        tela.findViewById(R.id.action_camera).performClick();
        android.content.Intent camera = AppCampo.pedidoParaResultado(relatorio, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        AppCampo.fotografa(camera);
        shadowOf(relatorio).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        idle();
        // The image strip is laid out so row 0 and its delete button exist before the click.
        RecyclerView fotos = tela.findViewById(R.id.recyclerViewImagens);
        fotos.measure(0, 0);
        fotos.layout(0, 0, 1080, 400);
        assertEquals(1, fotos.getAdapter().getItemCount());
        fotos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_delete).performClick();
        idle();
        ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();

        // 1250 is stored as 12.5, cents again. The expense is saved though its only photo was
        // removed.
        assertEquals(Collections.singletonList("Pedagio|12.5"), linhas("SELECT RDI_DESCRICAO, RDI_VALOR FROM GUA_RDVDESPESASITENS"));
        assertEquals(Collections.emptyList(), linhas("SELECT IEN_NOME FROM GUA_ITENSENVIAR"));
        java.io.File[] guardadas = new java.io.File(br.com.midatec.afv.app.ApplicationPath.getInstance().getPathImagensDespesas()).listFiles();
        // listFiles returns null when the folder does not exist, and that is counted as zero
        // files.
        assertEquals(0, guardadas == null ? 0 : guardadas.length);
    }

    /** A sent expense report marked unsent again by its date has its header and its expenses queued once more. */
    @Test
    public void despesaEnviadaVoltaParaAFilaPelaData() {
        // No photo here, so the saved expense has only its header and its item.
        abre(new String[]{AppCampo.RDV}, "INSERT INTO GUA_TIPODESPESA (TDS_CODIGO, TDS_DESCRICAO) VALUES ('3', 'COMBUSTIVEL')");
        RelatorioDespesasActivity relatorio = menu(R.id.menu_main_despesas, RelatorioDespesasActivity.class);
        relatorio.findViewById(R.id.fab_add_despesa).performClick();
        View tela = AppCampo.tela(dialogo(relatorio, DialogCadastroDespesa.class));
        ((EditText) tela.findViewById(R.id.editText_valor)).setText("1250");
        ((EditText) tela.findViewById(R.id.editText_descricao)).setText("Pedagio");
        ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
        // Both header and item are marked sent directly in the database, as after a finished send.
        br.com.midatec.afv.app.AppTeste.banco().execSQL("UPDATE GUA_RDVDESPESA SET RDD_ENVIADO = 'S'");
        br.com.midatec.afv.app.AppTeste.banco().execSQL("UPDATE GUA_RDVDESPESASITENS SET RDI_ENVIADO = 'S'");

        // updateStatusPorData with today's date returns true and sets both sent flags back to N.
        assertTrue(br.com.midatec.afv.persistence.RelatorioDespesaRep.getInstance(relatorio)
                .updateStatusPorData(br.com.midatec.util.DataUtil.getHoje(true)));
        assertEquals(Collections.singletonList("N"), linhas("SELECT RDD_ENVIADO FROM GUA_RDVDESPESA"));
        assertEquals(Collections.singletonList("Pedagio|N"), linhas("SELECT RDI_DESCRICAO, RDI_ENVIADO FROM GUA_RDVDESPESASITENS"));
    }

    /** A PDF attached to an expense and renamed opens, from the expense's document list, in a PDF reader. */
    @Test
    public void documentoDaDespesaAbreNoLeitorDePdf() throws Exception {
        abre(new String[]{AppCampo.RDV});
        RelatorioDespesasActivity relatorio = menu(R.id.menu_main_despesas, RelatorioDespesasActivity.class);
        relatorio.findViewById(R.id.fab_add_despesa).performClick();
        View tela = AppCampo.tela(dialogo(relatorio, DialogCadastroDespesa.class));
        ((io.github.yavski.fabspeeddial.FabSpeedDial) tela.findViewById(R.id.fabPlus)).openMenu();
        // The attachment action starts a chooser for a result, and pedidoParaResultado finds it by
        // ACTION_CHOOSER.
        tela.findViewById(R.id.action_add_attachment).performClick();
        android.content.Intent escolha = AppCampo.pedidoParaResultado(relatorio, android.content.Intent.ACTION_CHOOSER);
        java.io.File pdf = new java.io.File(GuaApp.getInstance().getCacheDir(), "Recibo.pdf");
        // A minimal file starting with a PDF header is written to the cache dir and returned as
        // the pick through the content uri AndroidUtil builds for it.
        java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes());
        shadowOf(relatorio).receiveResult(escolha, android.app.Activity.RESULT_OK, new android.content.Intent().setData(br.com.midatec.util.AndroidUtil.getEnvidoUriContentProvider(GuaApp.getInstance(), pdf)));
        idle();
        android.content.Intent renomear;
        // After the pick the screen starts the rename screen for a result. Earlier for-result
        // intents, with no component or of another class, are skipped.
        do renomear = shadowOf(relatorio).getNextStartedActivityForResult().intent;
        while (renomear.getComponent() == null || !renomear.getComponent().getClassName().endsWith("RenomeiaArquivoActivity"));
        br.com.midatec.afv.cliente.parecer.RenomeiaArquivoActivity renomeia = org.robolectric.Robolectric.buildActivity(
                br.com.midatec.afv.cliente.parecer.RenomeiaArquivoActivity.class, renomear).setup().get();
        ((com.google.android.material.textfield.TextInputLayout) renomeia.findViewById(R.id.input_layout_descricao)).getEditText().setText("Recibo Posto");
        renomeia.findViewById(R.id.btn_alterar).performClick();
        // The rename screen's own result code and intent are fed back to the report screen as the
        // answer to that request.
        shadowOf(relatorio).receiveResult(renomear, shadowOf(renomeia).getResultCode(), shadowOf(renomeia).getResultIntent());
        idle();

        RecyclerView documentos = tela.findViewById(R.id.recyclerViewDocumentos);
        documentos.measure(0, 0);
        documentos.layout(0, 0, 1080, 400);
        // Earlier started activities are cleared, so the next one read is the one the document
        // click starts.
        shadowOf(relatorio).clearNextStartedActivities();
        documentos.findViewHolderForAdapterPosition(0).itemView.performClick();
        // That start is a chooser wrapping the viewer intent in EXTRA_INTENT. "Recibo Posto" shows
        // up at the end of its path as "_recibo_posto.pdf": lowercased, the space turned to an
        // underscore, after a prefix.
        android.content.Intent leitor = shadowOf(relatorio).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_VIEW, leitor.getAction());
        assertTrue(leitor.getData().toString(), leitor.getData().getPath().endsWith("_recibo_posto.pdf"));
    }

    /** A questionnaire's four kinds of question answered for a client, refused while a required one is empty, saved with the GpsService position. */
    @Test
    public void questionarioRespondidoComAPosicao() {
        // Questions 11 to 14 take types 1 to 4 in order. 11 and 12 get options A and B; 13, the
        // yes/no, and 14, the free text, have no option rows.
        abre(new String[]{AppCampo.QUESTIONARIO},
                "INSERT INTO GUA_QUIZ (QUI_CODIGO, QUI_DESCRICAO, QUI_DATAINICIO, QUI_DATAFIM) VALUES ('1', 'Pesquisa de loja', '2020-01-01', '2099-12-31')",
                "INSERT INTO GUA_QUIZCLIENTE (QUC_CLIENTE, QUC_QUIZ) VALUES ('C1', '1')",
                "INSERT INTO GUA_QUIZPERGUNTA (QIP_CODIGO, QIP_QUIZ, QIP_DESCRICAO, QIP_TIPO) VALUES ('11', '1', 'Marcas expostas', 1)",
                "INSERT INTO GUA_QUIZPERGUNTA (QIP_CODIGO, QIP_QUIZ, QIP_DESCRICAO, QIP_TIPO) VALUES ('12', '1', 'Tamanho da loja', 2)",
                "INSERT INTO GUA_QUIZPERGUNTA (QIP_CODIGO, QIP_QUIZ, QIP_DESCRICAO, QIP_TIPO) VALUES ('13', '1', 'Tem freezer', 3)",
                "INSERT INTO GUA_QUIZPERGUNTA (QIP_CODIGO, QIP_QUIZ, QIP_DESCRICAO, QIP_TIPO) VALUES ('14', '1', 'Comentario', 4)",
                "INSERT INTO GUA_QUIZRESPOSTA (QIR_PERGUNTA, QIR_LETRA, QIR_DESCRICAO) VALUES ('11', 'A', 'Marca A')",
                "INSERT INTO GUA_QUIZRESPOSTA (QIR_PERGUNTA, QIR_LETRA, QIR_DESCRICAO) VALUES ('11', 'B', 'Marca B')",
                "INSERT INTO GUA_QUIZRESPOSTA (QIR_PERGUNTA, QIR_LETRA, QIR_DESCRICAO) VALUES ('12', 'A', 'Pequena')",
                "INSERT INTO GUA_QUIZRESPOSTA (QIR_PERGUNTA, QIR_LETRA, QIR_DESCRICAO) VALUES ('12', 'B', 'Grande')");
        // Both location permissions are granted so the position can be read when saving.
        shadowOf(GuaApp.getInstance()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Waits until the typing screen has built all four question views.
        DigitacaoQuestionarioActivity digitacao = digitaQuestionario(4);
        ViewGroup perguntas = digitacao.findViewById(R.id.ll_content);

        // the position GpsService reports
        android.location.Location posicao = new android.location.Location("gps");
        posicao.setLatitude(-23.55);
        posicao.setLongitude(-46.63);
        // A GpsService created directly receives the position. The saved answers carry -23.55 and
        // -46.63, the values set here.
        org.robolectric.Robolectric.buildService(br.com.midatec.util.GpsService.class).create().get().onLocationChanged(posicao);
        idle();

        // the single choice left empty: refused
        ((ViewGroup) perguntas.getChildAt(0).findViewById(R.id.ll_opcoes)).getChildAt(1).performClick();
        ((android.widget.RadioGroup) perguntas.getChildAt(2).findViewById(R.id.rg_opcoes)).check(1);
        ((EditText) perguntas.getChildAt(3).findViewById(R.id.et_resposta)).setText("Bem arrumada");
        // Question 12, the single choice, is still empty. Its error text shows and nothing is
        // stored.
        digitacao.findViewById(R.id.btn_salvar).performClick();
        assertEquals(View.VISIBLE, perguntas.getChildAt(1).findViewById(R.id.tv_erro).getVisibility());
        assertTrue(linhas("SELECT * FROM GUA_QUIZITEM").isEmpty());

        ((android.widget.RadioGroup) perguntas.getChildAt(1).findViewById(R.id.rg_opcoes)).check(1);
        // RadioGroup.check(1) selects the button with id 1. The expected rows show it stands for B
        // on question 12 and S on question 13.
        digitacao.findViewById(R.id.btn_salvar).performClick();
        idle();
        assertTrue(digitacao.isFinishing());
        // The answer columns are joined with ifnull, so the one each question type fills shows as
        // a single value per row, ordered by question code.
        assertEquals(java.util.Arrays.asList("11|B|C1|-23.55|-46.63", "12|B|C1|-23.55|-46.63", "13|S|C1|-23.55|-46.63", "14|Bem arrumada|C1|-23.55|-46.63"),
                linhas("SELECT QZI_PERGUNTA, ifnull(QZI_RESPOSTA, '') || ifnull(QZI_BINARIO, '') || ifnull(QZI_TEXT, ''), QZI_CLIENTE, QZI_LATITUDE, QZI_LONGITUDE FROM GUA_QUIZITEM WHERE QZI_QUIZ = '1' ORDER BY QZI_PERGUNTA"));
    }

    /** A questionnaire with its free text left blank, the warning declined once and then confirmed, stores each answer once. */
    @Test
    public void questionarioComTextoEmBrancoGravaCadaRespostaUmaVez() {
        abre(new String[]{AppCampo.QUESTIONARIO},
                "INSERT INTO GUA_QUIZ (QUI_CODIGO, QUI_DESCRICAO, QUI_DATAINICIO, QUI_DATAFIM) VALUES ('1', 'Pesquisa de loja', '2020-01-01', '2099-12-31')",
                "INSERT INTO GUA_QUIZCLIENTE (QUC_CLIENTE, QUC_QUIZ) VALUES ('C1', '1')",
                "INSERT INTO GUA_QUIZPERGUNTA (QIP_CODIGO, QIP_QUIZ, QIP_DESCRICAO, QIP_TIPO) VALUES ('13', '1', 'Tem freezer', 3)",
                "INSERT INTO GUA_QUIZPERGUNTA (QIP_CODIGO, QIP_QUIZ, QIP_DESCRICAO, QIP_TIPO) VALUES ('14', '1', 'Comentario', 4)");
        // Only the yes/no and the free text; the text is left blank.
        DigitacaoQuestionarioActivity digitacao = digitaQuestionario(2);
        ViewGroup perguntas = digitacao.findViewById(R.id.ll_content);

        ((android.widget.RadioGroup) perguntas.getChildAt(0).findViewById(R.id.rg_opcoes)).check(1);
        // Saving with blank text asks for confirmation, and the negative button declines. The
        // later confirmation must not store anything twice: the final check expects 13 and 14 once
        // each.
        digitacao.findViewById(R.id.btn_salvar).performClick();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        digitacao.findViewById(R.id.btn_salvar).performClick();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(digitacao.isFinishing());
        assertEquals(java.util.Arrays.asList("13", "14"), linhas("SELECT QZI_PERGUNTA FROM GUA_QUIZITEM WHERE QZI_QUIZ = '1' ORDER BY QZI_PERGUNTA"));
    }

    /** Today's coleta at a client gets a product from the coleta catalogue with quantity, shelf price, a photo and a competitor. */
    @Test
    public void coletaRecebeProdutoComFotoEConcorrente() throws Exception {
        ConsultaCatalogoColetaActivity catalogo = catalogoDaColeta();
        shadowOf(GuaApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
        RecyclerView produtos = catalogo.findViewById(R.id.lista_consulta_produto);
        // clica lays out the list and clicks row 0, the only product P1, which starts the
        // registration screen.
        clica(produtos, 0);
        CadastroColetaActivity cadastro = inicia(catalogo, CadastroColetaActivity.class);

        ((com.google.android.material.textfield.TextInputLayout) cadastro.findViewById(R.id.layout_quantidade)).getEditText().setText("12");
        ((com.google.android.material.textfield.TextInputLayout) cadastro.findViewById(R.id.layout_valor_gondola)).getEditText().setText("9.90");
        // With camera permission already granted, the add-image button goes straight to the
        // capture intent.
        cadastro.findViewById(R.id.btnAddImage).performClick();
        android.content.Intent camera = AppCampo.pedidoParaResultado(cadastro, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        AppCampo.fotografa(camera);
        shadowOf(cadastro).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        // The competitor dialog is filled with EAN, description and price 8.50 and saved. Only
        // then is the coleta item saved from the menu.
        shadowOf(cadastro).clickMenuItem(R.id.action_add_concorrente);
        CadastroConcorrenteDialog concorrente = dialogo(cadastro, CadastroConcorrenteDialog.class);
        View form = AppCampo.tela(concorrente);
        ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.layout_ean)).getEditText().setText("7891000100103");
        ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.layout_descricao)).getEditText().setText("Cafe rival");
        ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.layout_preco)).getEditText().setText("8.50");
        form.findViewById(R.id.btnSave).performClick();
        idle();
        shadowOf(cadastro).clickMenuItem(R.id.action_save);
        idle();

        assertTrue(cadastro.isFinishing());
        // 9.90 is stored as 9.9, and the quantity 12 goes to the stock column under coleta 1.
        assertEquals(Collections.singletonList("1|P1|9.9|12"), linhas("SELECT CIT_CODIGOCOLETA, CIT_PRODUTO, CIT_PRECO, CIT_ESTOQUE FROM GUA_COLETAITENS"));
        // The item's photo is linked through GUA_COLETAITEMFOTO to one stored photo row.
        assertEquals(1, linhas("SELECT * FROM GUA_COLETAITEMFOTO JOIN GUA_COLETAFOTO ON ITF_CODIGOFOTO = FOT_CODIGO").size());
        // The competitor is joined to the item through its item code, with price 8.50 stored as
        // 8.5.
        assertEquals(Collections.singletonList("7891000100103|Cafe rival|8.5"),
                linhas("SELECT CCR_EAN13, CCR_DESCRICAO, CCR_PRECO FROM GUA_COLETACONCORRENTES JOIN GUA_COLETAITENS ON CCR_CODIGOITEM = CIT_CODIGO"));
    }

    /** The first competitor photo, taken once the camera is allowed, is stored with the competitor; back in the catalogue the product is marked collected. */
    @Test
    public void fotoDoConcorrenteAposPermissaoEMarcaDeColetadoNoCatalogo() throws Exception {
        ConsultaCatalogoColetaActivity catalogo = catalogoDaColeta();
        RecyclerView produtos = catalogo.findViewById(R.id.lista_consulta_produto);
        clica(produtos, 0);
        CadastroColetaActivity cadastro = inicia(catalogo, CadastroColetaActivity.class);

        ((com.google.android.material.textfield.TextInputLayout) cadastro.findViewById(R.id.layout_quantidade)).getEditText().setText("12");
        ((com.google.android.material.textfield.TextInputLayout) cadastro.findViewById(R.id.layout_valor_gondola)).getEditText().setText("9.90");
        shadowOf(cadastro).clickMenuItem(R.id.action_add_concorrente);
        CadastroConcorrenteDialog concorrente = dialogo(cadastro, CadastroConcorrenteDialog.class);
        View form = AppCampo.tela(concorrente);
        // the camera is not allowed yet: the system asks, and the user allows it
        form.findViewById(R.id.btnAddImage).performClick();
        shadowOf(GuaApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
        // The first click found no camera permission. The permission is granted and the activity's
        // own callback is called with REQUEST_CAMERA, as the system would after the user allowed
        // it.
        cadastro.onRequestPermissionsResult(CadastroColetaActivity.REQUEST_CAMERA,
                new String[]{android.Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // The capture intent appears only after the grant. This photo belongs to the competitor,
        // not the item.
        android.content.Intent camera = AppCampo.pedidoParaResultado(cadastro, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        AppCampo.fotografa(camera);
        shadowOf(cadastro).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.layout_ean)).getEditText().setText("7891000100103");
        ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.layout_descricao)).getEditText().setText("Cafe rival");
        form.findViewById(R.id.btnSave).performClick();
        idle();
        shadowOf(cadastro).clickMenuItem(R.id.action_save);
        idle();

        assertTrue(cadastro.isFinishing());
        assertEquals(Collections.singletonList("1"), linhas("SELECT count(*) FROM GUA_COLETACONCORRENTESFOTO JOIN GUA_COLETAFOTO ON COF_CODIGOFOTO = FOT_CODIGO"));
        // No photo is linked to the item itself.
        assertEquals(Collections.singletonList("0"), linhas("SELECT count(*) FROM GUA_COLETAITEMFOTO"));

        // back in the catalogue, the product just collected shows the collected mark
        shadowOf(catalogo).receiveResult(cadastro.getIntent(), shadowOf(cadastro).getResultCode(), shadowOf(cadastro).getResultIntent());
        // The registration screen's own intent, result code and data are handed back to the
        // catalogue as the answer to its request.
        idle();
        produtos.measure(0, 0);
        // Laid out again so row 0 is rebound with the collected mark.
        produtos.layout(0, 0, 480, 2000);
        assertEquals(View.VISIBLE, produtos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageColeta).getVisibility());
    }

    /** Back from a coleta to the coleta list, the list is read again and no longer shows the coleta removed meanwhile. */
    @Test
    public void voltaDaColetaRecarregaALista() {
        // The coleta row exists from the start. It is deleted later, while the list screen is
        // stopped.
        abre(new String[]{AppCampo.COLETA},
                "INSERT INTO GUA_COLETA (COL_CODIGO, COL_CLIENTE, COL_DATA, COL_ENVIADO) VALUES (1, 'C1', date('now'), 'N')");
        GuaMainActivity main = br.com.midatec.afv.app.AppTeste.main.get();
        // The menu item is dispatched straight to onOptionsItemSelected. The list is built with an
        // ActivityController kept so its lifecycle can be driven by hand.
        main.onOptionsItemSelected(br.com.midatec.afv.app.AppTeste.menu().findItem(R.id.menu_main_coleta));
        org.robolectric.android.controller.ActivityController<ColetaListActivity> coletas = org.robolectric.Robolectric.buildActivity(
                ColetaListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView lista = coletas.get().findViewById(R.id.list_coleta);
        // espera runs the looper until the list, loaded off the main thread, has its one row.
        assertTrue(AppCampo.espera(() -> lista.getAdapter().getItemCount() == 1));
        clica(lista, 0);
        inicia(coletas.get(), ColetaMainActivity.class);
        // Pause and stop, as when the coleta screen covers the list; the row is then deleted
        // behind it.
        coletas.pause().stop();
        br.com.midatec.afv.app.AppTeste.banco().execSQL("DELETE FROM GUA_COLETA WHERE COL_CODIGO = ?", new Object[]{1});

        // restart() runs onRestart then onStart, as the system does on a return; resume() then onResume
        coletas.restart().resume();
        // After the return the list must drop to zero rows, which happens only if it reads the
        // database again.
        assertTrue(AppCampo.espera(() -> lista.getAdapter().getItemCount() == 0));
    }

    /** The products carried from the catalogue go into a new product list (GUA_LISTA, GUA_LISTAITENS) through the new-list dialog, its title and buttons in words. */
    @Test
    public void assistenteCriaListaComOsProdutos() {
        abre(new String[0]);
        // the extras ProdutoCatalogoPresenter.showListaWizard hands on
        android.os.Bundle extras = new android.os.Bundle();
        // The product codes, client C1 and the default company, passed under the wizard's own
        // keys.
        extras.putStringArrayList(ListaWizardActivity.KEY_CODIGOSPRODUTOS, new ArrayList<>(java.util.Arrays.asList("P1", "P2")));
        extras.putParcelable(ListaWizardActivity.KEY_CLIENTE, br.com.midatec.afv.persistence.ClienteRep.getInstance(GuaApp.getInstance()).getById("C1"));
        extras.putParcelable(ListaWizardActivity.KEY_EMPRESA, br.com.midatec.afv.persistence.EmpresaRep.getInstance(GuaApp.getInstance()).getEmpresaPadrao());
        extras.putString("key_codigotabela", "");
        // The wizard is started directly with those extras rather than from the catalogue.
        ListaWizardActivity wizard = org.robolectric.Robolectric.buildActivity(ListaWizardActivity.class,
                new android.content.Intent(GuaApp.getInstance(), ListaWizardActivity.class).putExtras(extras)).setup().get();
        idle();
        wizard.findViewById(R.id.button_new_list).performClick();
        br.com.midatec.afv.pedido.view.dialog.DialogNewGuaList nova = dialogo(wizard, br.com.midatec.afv.pedido.view.dialog.DialogNewGuaList.class);
        View form = AppCampo.tela(nova);
        assertEquals("Criar uma nova lista", ((TextView) form.findViewById(R.id.txtTitleDialogGLista)).getText().toString());
        assertEquals("Confirmar", ((TextView) form.findViewById(R.id.buttonConfirm)).getText().toString());
        assertEquals("Cancelar", ((TextView) form.findViewById(R.id.buttonCancel)).getText().toString());
        ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.textInputNome)).getEditText().setText("Lista do mes");
        // Confirming with the name typed creates the list and its items.
        form.findViewById(R.id.buttonConfirm).performClick();
        idle();

        // The new list is found by its name. Its code, whatever was assigned, then selects its
        // items: P1 and P2 in code order.
        List<String> listas = linhas("SELECT LIS_CODIGO FROM GUA_LISTA WHERE LIS_DESCRICAO = ?", "Lista do mes");
        assertEquals(1, listas.size());
        String codigo = listas.get(0);
        assertEquals(java.util.Arrays.asList("P1", "P2"),
                linhas("SELECT LIT_CODIGOPRODUTO FROM GUA_LISTAITENS WHERE LIT_CODIGOLISTAGUARANI = ? ORDER BY LIT_CODIGOPRODUTO", codigo));
    }

    /**
     * Measures and lays out at 480×2000 so the row is bound, clicks it, and runs the looper for
     * what the click posts.
     */
    private static void clica(RecyclerView lista, int posicao) {
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 2000);
        lista.findViewHolderForAdapterPosition(posicao).itemView.performClick();
        idle();
    }

    /** Clicks the entry with that title in the popup menu just shown. */
    static void escolheNoPopup(String titulo) {
        // The popup is shown through the looper, so the looper runs before the latest popup window
        // is read.
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu rows sit in a ListView somewhere inside the popup's content view.
        ListView lista = procuraLista(popup.getContentView());
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Each adapter item is a MenuItem, matched by its title text.
            if (titulo.equals(String.valueOf(((android.view.MenuItem) lista.getAdapter().getItem(i)).getTitle()))) {
                // performItemClick with a null view fires the list's item listener for position i,
                // as a tap on that row would.
                lista.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached when no entry has that title.
        throw new AssertionError("no " + titulo);
    }

    /**
     * Depth-first search, children in order. It returns the view itself if it is a ListView, else
     * the first ListView found below it, or null when there is none.
     */
    private static ListView procuraLista(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView l = procuraLista(((ViewGroup) view).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** The questionnaire list, its only questionnaire, its only client: the typing screen once it shows its questions. */
    private static DigitacaoQuestionarioActivity digitaQuestionario(int quantasPerguntas) {
        QuestionarioListActivity lista = menu(R.id.menu_main_questionarios, QuestionarioListActivity.class);
        RecyclerView questionarios = lista.findViewById(R.id.questionario_list);
        // Each step waits with espera for its background load: one questionnaire here, then one
        // client, then the given number of question views.
        assertTrue(AppCampo.espera(() -> questionarios.getAdapter().getItemCount() == 1));
        clica(questionarios, 0);
        QuestionarioDetailActivity detalhe = inicia(lista, QuestionarioDetailActivity.class);
        RecyclerView clientes = detalhe.findViewById(R.id.clientes_list_cliente_questionario);
        assertTrue(AppCampo.espera(() -> clientes.getAdapter().getItemCount() == 1));
        clica(clientes, 0);
        DigitacaoQuestionarioActivity digitacao = inicia(detalhe, DigitacaoQuestionarioActivity.class);
        ViewGroup perguntas = digitacao.findViewById(R.id.ll_content);
        assertTrue(AppCampo.espera(() -> perguntas.getChildCount() == quantasPerguntas));
        return digitacao;
    }

    /** Today's coleta at C1 (product P1 in its catalogue), opened from the coleta list: its catalogue once it lists P1. */
    private static ConsultaCatalogoColetaActivity catalogoDaColeta() {
        // P1 is a product of company 01, and coleta 1 is for C1, dated today by SQLite's
        // date('now').
        abre(new String[]{AppCampo.COLETA},
                "INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO, PRO_STATUS, PRO_QTDEEMBALAGEM, PRO_CORLEGENDANORMAL) VALUES ('P1', '01', 'Cafe 500g', 'A', 1, 'AZ')",
                "INSERT INTO GUA_COLETA (COL_CODIGO, COL_CLIENTE, COL_DATA, COL_ENVIADO) VALUES (1, 'C1', date('now'), 'N')");
        ColetaListActivity coletas = menu(R.id.menu_main_coleta, ColetaListActivity.class);
        RecyclerView lista = coletas.findViewById(R.id.list_coleta);
        assertTrue(AppCampo.espera(() -> lista.getAdapter().getItemCount() == 1));
        clica(lista, 0);
        ColetaMainActivity coleta = inicia(coletas, ColetaMainActivity.class);
        // The add-product button opens the coleta catalogue. It is awaited until it lists P1, the
        // only product.
        coleta.findViewById(R.id.fab_add_produto).performClick();
        ConsultaCatalogoColetaActivity catalogo = inicia(coleta, ConsultaCatalogoColetaActivity.class);
        RecyclerView produtos = catalogo.findViewById(R.id.lista_consulta_produto);
        assertTrue(AppCampo.espera(() -> produtos.getAdapter().getItemCount() == 1));
        return catalogo;
    }
}
