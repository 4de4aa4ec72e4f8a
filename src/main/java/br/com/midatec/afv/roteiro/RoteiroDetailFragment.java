/*
 * Shows one day's visit route as a list of clients and handles the actions on each client:
 * starting an order (after a check-in when required), recording a no-sale, a no-visit or an
 * off-route visit with a motive, removing a client from the agenda, e-mail, phone and navigation.
 * The current date, visit report and client list are kept in the arguments Bundle rather than in
 * fields. Getters read that Bundle; the put helpers and mudaAgendaParaDia rewrite it, then push
 * the data to RoteiroListAdapter and ask the host RoteiroActivity to refresh its statistics.
 * Actions that open another screen use startActivityForResult and carry on in onActivityResult,
 * with mClienteSelecionado remembering the client across the round trip. Data is read and written
 * through the repository singletons.
 */
package br.com.midatec.afv.roteiro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.ClienteDetailActivity;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.cliente.ModeListCliente;
import br.com.midatec.afv.dados.AgendaVisitas;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ItemRelatorioVisita;
import br.com.midatec.afv.dados.MotivoNaoVenda;
import br.com.midatec.afv.dados.RelatorioVisita;
import br.com.midatec.afv.mapa.LocationUtil;
import br.com.midatec.afv.mapa.MapaCheckInActivity;
import br.com.midatec.afv.mapa.MapsActivity;
import br.com.midatec.afv.mapa.MarcadorCliente;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.PedidoActivity;
import br.com.midatec.afv.pedido.PedidoStarter;
import br.com.midatec.afv.persistence.AgendaVisitaRep;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.ItemRelatorioVisitaRep;
import br.com.midatec.afv.persistence.RelatorioVisitaRep;
import br.com.midatec.comunicator.activity.EmailActivity;
import br.com.midatec.comunicator.dados.MapaEmails;
import br.com.midatec.comunicator.dados.ParametrosEmail;
import br.com.midatec.comunicator.util.GMailSender;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RoteiroDetailFragment extends Fragment implements OnMenuOptionRoteiroListener,
        DialogFiltro.OnClickDialogListener, DialogRoteiroAgendamento.OnClickDialogRoteiroListener {

    private static final String TAG = RoteiroDetailFragment.class.getName();

    /**
     * Request code passed to requestPermissions when the phone-call permission is missing.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 2;

    /**
     * Keys into the arguments Bundle, which is this fragment's working store for the client list,
     * report, date and default motive; they are rewritten at runtime, not only set at creation.
     */
    public static final String ARG_LISTA_CLIENTE = "extra_lista_cliente";
    public static final String ARG_RELATORIO = "arg_relatorio";
    public static final String ARG_MOTIVO_VENDA = "extra_motivo_venda";
    public static final String ARG_DATA = "extra_date";

    public static final int RESULT_SUCESSO = 1;
    /**
     * Request codes for the screens launched from this fragment, matched in onActivityResult: the
     * order screen, single client selection for an off-route visit, and client selection for fast
     * scheduling.
     */
    public static int RESULTADO_PEDIDO = 15;
    public static int REQUISICAO_CLIENTE = 14;
    public static int REQUISICAO_CLIENTE_ADD = 16;


    /**
     * Set only by the three-argument continuaPedido, from the check-in answer: true when it was
     * "S".
     */
    public boolean mChekin;
    private Menu mMenu;
    private RoteiroListAdapter mAdapter;
    public boolean cancelar;
    /**
     * Motive types handed to DialogRoteiroMotivos; salvarFuroRoteiro treats any value other than
     * NAO_VENDA and NAO_VISITA as an off-route visit, which also writes the agenda.
     */
    private final int NAO_VISITA = 16;
    private final int NAO_VENDA = 17;
    private final int FURO_ROTEIRO = 18;
    private final int REQUEST_INVENTARIO = 12;
    private Filtros mFiltros;

    private View mTextSemRegistro;
    /**
     * Client whose action is waiting on another screen; onActivityResult reads it and may replace
     * it with the returned "cliente_result" extra.
     */
    private Cliente mClienteSelecionado;

    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList or the cast throws; the
     * date is stored as a Serializable Calendar and read back by getDate.
     */
    public static RoteiroDetailFragment newInstance(List<Cliente> clientes, RelatorioVisita relatorioVisita, Calendar data,
                                                    MotivoNaoVenda motivoNaoVenda) {
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(ARG_LISTA_CLIENTE, (ArrayList<Cliente>) clientes);
        arguments.putParcelable(ARG_RELATORIO, relatorioVisita);
        arguments.putSerializable(ARG_DATA, data);
        arguments.putParcelable(ARG_MOTIVO_VENDA, motivoNaoVenda);
        RoteiroDetailFragment fragment = new RoteiroDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Adding a client to the route needs the report's permission check against the current list
     * size; fast add skips that check and leads to the scheduling dialog instead. Every case falls
     * through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_roteiro_mapa:
                clickMapa();
                break;
            case R.id.menu_finalizar_roteiro:
                // The same menu item toggles between finishing and reopening, depending on the
                // report's current state.
                if (getRelatorio().isFinalizado()) {
                    reabrirRelatorio();
                } else {
                    finalizarRelatorio();
                }
                break;
            case R.id.menu_adicionar_cliente:

                if (getRelatorio().permiteIncluirFuroRoteiro(getListaClientes().size())) {
                    Intent intent = new Intent(getContext(), ClienteListActivity.class);
                    intent.putExtra("extra_select_mode", (Parcelable) ModeListCliente.SELECAO);
                    startActivityForResult(intent, REQUISICAO_CLIENTE);
                } else {
                    GuaDialog.showAlertaOk(getContext(), R.string.msg_aviso, R.string.msg_rateio_roteiro);
                }
                break;
            case R.id.action_filtrar:
                DialogFiltro.newInstance(mFiltros, this).showDialog(getActivity().getSupportFragmentManager());
                break;
            case R.id.menu_adicionar_fast_client:
                Intent intent = new Intent(getContext(), ClienteListActivity.class);
                intent.putExtra("extra_select_mode", (Parcelable) ModeListCliente.SELECAO);
                startActivityForResult(intent, REQUISICAO_CLIENTE_ADD);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands the adapter an empty list before the argument list, then refreshes the host
     * statistics.
     */
    public void updateList() {
        mAdapter.setList(new ArrayList<Cliente>());
        mAdapter.setList(getListaClientes());
        setEstatisticas();
    }

    private void limpaFiltros() {
        mFiltros = new Filtros();
    }

    /**
     * The Play services prompt is shown without returning, so the connectivity check below still
     * runs; the map opens only when the device is online.
     */
    private void clickMapa() {
        if (!AndroidUtil.servicesConnected(getContext())) {
            GuaDialog.showAlertaOpcao(getContext(), R.string.title_alerta, R.string.msg_atualizar_positivacao,
                    R.string.action_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms&hl=pt_BR")));
                        }
                    }, R.string.cancelar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

        }

        if (!AndroidUtil.isOnline(getContext())) {
            GuaDialog.showAlertaOk(getContext(), R.string.ti_aviso, R.string.msg_internet_conecte);
        } else {
            abrirMapa();
        }
    }

    /**
     * After confirmation, marks the report finished with "S", saves it, swaps the menu icon to the
     * check mark and reloads the adapter rows; mMenu must already be set by onCreateOptionsMenu.
     */
    private void finalizarRelatorio() {
        GuaDialog.showAlertaSimNao(getContext(), R.string.titulo_finalizar_roteiro, R.string.cancela_relatorio, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RelatorioVisita relatorio = getRelatorio();
                relatorio.setFinalizado("S");
                RelatorioVisitaRep.getInstance(getContext()).update(relatorio);
                mMenu.findItem(R.id.menu_finalizar_roteiro).setIcon(R.drawable.baseline_check_white_24);
                hideItensMenu(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the collapsing header only when a date argument exists; month and weekday names
        // use the Portuguese (Brazil) locale and are capitalized.
        if(getDate() != null) {
            Activity activity = getActivity();
            activity.findViewById(R.id.toolbar_catalogo);
            CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout);
            if (appBarLayout != null) {
                String dia = Utils.getDay(getDate().getTime());
                String mes = FormatUtil.capitalize(getDate().getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("pt", "br")));
                    String mesano = mes + " " + dia + ", " + getDate().get(Calendar.YEAR);

                ((TextView) getActivity().findViewById(R.id.text_dia)).setText(dia);
                ((TextView) getActivity().findViewById(R.id.text_mes)).setText(mes);
                ((TextView) getActivity().findViewById(R.id.text_ano)).setText(FormatUtil.capitalize(getDate().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("pt", "br"))));


                // Tablets show "Month day, year" as the toolbar title; phones get a two-space
                // title so the day, month and weekday text views carry the date instead.
                if (Utils.isTablet(getContext())) {
                    appBarLayout.setTitle(mesano);
                } else {
                    appBarLayout.setTitle("  ");
                    appBarLayout.setTitleEnabled(true);
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_roteiro_list, container, false);
        bindTextViewSemRegistros(rootView);
        bindRecyclerView(rootView);

        // getFiltros creates a default Filtros when none exists yet, so mFiltros is never null
        // after the view is built.
        mFiltros = getFiltros();

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;

        inflater.inflate(R.menu.menu_roteiro, mMenu);
        // The per-client menu group starts hidden; adding a route client is offered only when the
        // shown date is today, and fast add only when the parameter allows changing schedules.
        mMenu.setGroupVisible(R.id.grupo_roteiro_cliente, false);
        if (!DataUtil.isHoje((Calendar) getArguments().getSerializable(RoteiroDetailFragment.ARG_DATA))) {
            menu.findItem(R.id.menu_adicionar_cliente).setVisible(false);
        }
        if(Param.getParam().isPermiteAlterarAgendamentos()){
            menu.findItem(R.id.menu_adicionar_fast_client).setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void bindTextViewSemRegistros(View rootView) {
        mTextSemRegistro = rootView.findViewById(R.id.text_sem_registros);
    }

    /**
     * The adapter receives this fragment as its listener, so row actions come back through the
     * OnMenuOptionRoteiroListener methods below; the empty-state view must be bound before
     * verificarRegistros runs.
     */
    private void bindRecyclerView(View rootView) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        List<Cliente> clientes = getListaClientes();
        mAdapter = new RoteiroListAdapter(clientes, getRelatorio(), RoteiroDetailFragment.this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        verificarRegistros();
    }

    private List<Cliente> getListaClientes() {
        return getArguments().getParcelableArrayList(ARG_LISTA_CLIENTE);
    }


    private Filtros getFiltros() {
        if (mFiltros == null) {
            mFiltros = new Filtros();
        }
        return mFiltros;
    }

    /**
     * The map opens only with more than one client. For none, or a null list, it shows the
     * no-clients message; for exactly one, the message asking for at least two clients.
     */
    private void abrirMapa() {
        Intent mapaIntent = new Intent(getContext(), MapsActivity.class);
        ArrayList<MarcadorCliente> marcadorClienteList = new ArrayList<>();

        if (getListaClientes() != null && getListaClientes().size() > 1) {
            for (Cliente cliente : getListaClientes()) {
                marcadorClienteList.add(new MarcadorCliente(
                        cliente.getCodigoCliente(),
                        cliente.getStatus(),
                        cliente.getRazaoSocial(),
                        cliente.getNomeFantasia(),
                        cliente.getCgccpf(),
                        cliente.getTelefone(),
                        cliente.getLatitude(),
                        cliente.getLongitude(),
                        cliente.getUltimaCompra(),
                        Double.valueOf(cliente.getValorUltimaCompra()),
                        "",
                        cliente.getEndereco(),
                        cliente.getNumero(),
                        cliente.getMunicipio().getCidade()));

            }
            // Markers travel as an ArrayList extra; each one copies address, contact and
            // last-purchase data, with an empty string in one position and the city taken from the
            // client's municipality.
            mapaIntent.putExtra("extra_cliente", marcadorClienteList);
            startActivity(mapaIntent);
        } else {
            GuaDialog.mostraMensagem(getContext(), R.string.ti_aviso,
                    getListaClientes() == null || getListaClientes().size() == 0 ? R.string.nao_ha_clientes_para_exibir : R.string.msg_selecao_dois_clientes);
        }
    }

    @Override
    public Context getListenerContext() {
        return getContext();
    }


    /**
     * The report in the arguments wins; when it is null the lookup runs on every call, since
     * verificaRelatorio's result is not stored back.
     */
    private RelatorioVisita getRelatorio() {
        RelatorioVisita relatorioVisita = getArguments().getParcelable(ARG_RELATORIO);
        return relatorioVisita == null ? verificaRelatorio() : relatorioVisita;
    }

    /**
     * Looks up the report for the shown date. Only when none exists and the date is today does it
     * insert a new report with both flags "N" and, if the insert succeeds, attach the latest
     * items. For other dates a missing report stays null.
     */
    private RelatorioVisita verificaRelatorio() {
        RelatorioVisita relatorioPorData = RelatorioVisitaRep.getInstance(getContext()).getPorData(getDataString());
        Calendar hoje = Calendar.getInstance();
        if (relatorioPorData == null && Utils.diasEntreDatas(hoje, getDate()) == 0) {
            relatorioPorData = new RelatorioVisita(getDataString(), null, "N", "N", null);
            if (RelatorioVisitaRep.getInstance(getContext()).insert(relatorioPorData)) {

                List<ItemRelatorioVisita> itensRelatorioVisita = ItemRelatorioVisitaRep.getInstance(getContext()).getUltimos(relatorioPorData);
                relatorioPorData.setItensRelatorioVisita(itensRelatorioVisita);
            }
        }
        return relatorioPorData;
    }

    /**
     * Formats the argument date as yyyy-MM-dd, the key used to look up reports and stamp new
     * items; a null date argument makes this throw.
     */
    private String getDataString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(getDate().getTime());
    }

    private Calendar getDate() {
        return (Calendar) getArguments().getSerializable(ARG_DATA);
    }

    private MotivoNaoVenda getMotivoNaoVenda() {
        return getArguments().getParcelable(ARG_MOTIVO_VENDA);
    }


    /**
     * The empty-state text shows only for a non-null empty list; a null list hides it as well.
     */
    private void verificarRegistros() {
        if (getListaClientes() != null && getListaClientes().size() == 0) {
            mTextSemRegistro.setVisibility(View.VISIBLE);
        } else {
            mTextSemRegistro.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. A successful check-in result must carry both the check-in
        // and photo extras to continue to the order; otherwise the error dialog is shown.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK && requestCode == MapaCheckInActivity.REQUEST_CHECKIN) {
                if (data != null && data.hasExtra("extra_fez_checkin") &&
                        data.hasExtra("extra_fotos_ok")) {
                    String location = data.getStringExtra("location_lat_long");
                    // The check-in extra decides whether the order is allowed ("S") or not ("N");
                    // the location is a "lat;lng" string later parsed in startPedido.
                    boolean isPermitirPedido = data.getBooleanExtra("extra_fez_checkin", false);
                    continuaPedido(mClienteSelecionado, isPermitirPedido ? "S" : "N", location);
                } else {
                    mostraDialogErroCheckin();
                }
            }
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A returned client replaces the selected one; without the extra, the client
                    // chosen before launching stays selected.
                    Cliente extra = data.getParcelableExtra("cliente_result");
                    mClienteSelecionado = extra == null ? mClienteSelecionado : extra;
                }
                if (requestCode == REQUISICAO_CLIENTE) {
                    // Compares against today's agenda, not the shown date's, using Cliente
                    // equality; a client already scheduled gets a warning, otherwise the off-route
                    // motive dialog opens.
                    List<Cliente> clientes = ClienteRep.getInstance(getContext()).getClientesAgenda(getFiltros().getOrdenacao()
                            .tipo, Calendar.getInstance().getTime());
                    if (clientes.contains(mClienteSelecionado)) {
                        GuaDialog.mostraMensagem(getContext(), R.string.ti_aviso, R.string.msg_cliente_agenda);
                    } else {

                        mostraDialogMotivos(FURO_ROTEIRO, mClienteSelecionado, getRelatorio());
                    }
                } else if (requestCode == REQUISICAO_CLIENTE_ADD) {
                    DialogRoteiroAgendamento dialogAgendamento = DialogRoteiroAgendamento.newInstance(mClienteSelecionado.getNomeFantasia(),
                            mClienteSelecionado.getCodigoCliente(), getDate());
                    dialogAgendamento.setmListener(this);
                    dialogAgendamento.show(getFragmentManager());
                } else if (requestCode == RESULTADO_PEDIDO) {
                    // Coming back from an order reloads the route for today, whatever date was
                    // shown before.
                    mudaAgendaParaDia(Calendar.getInstance());
                } else if (requestCode == REQUEST_INVENTARIO) {
                    onNovoPedido(mClienteSelecionado);
                }
            }

        }

    }

    private void mostraDialogErroCheckin() {
        GuaDialog.showAlertaOk(getContext(), R.string.title_alerta, "Erro ao realizar o Check-in, tente novamente.");
    }

    /**
     * The listener saves the motive, reloads the list and shows a toast; if saving throws, the
     * exception is only printed and no toast or reload happens.
     */
    private void mostraDialogMotivos(int tipoMotivo, final Cliente cliente, final RelatorioVisita relatorio) {
        DialogRoteiroMotivos dialogMotivos = DialogRoteiroMotivos.newInstance(tipoMotivo);
        dialogMotivos.setListener(new DialogRoteiroMotivos.OnResultListener() {
            @Override
            public void onResult(HashMap<Integer, Object> result) {
                try {
                    salvarFuroRoteiro(result, relatorio, cliente, tipoMotivo);
                    updateClientesList();
                    Toast.makeText(getListenerContext(), R.string.procedimento_cliente_finalizado, Toast.LENGTH_LONG).show();
                } catch (InserirItemRelatorioVisitaException e) {
                    e.printStackTrace();
                } catch (InserirFuroRoteiroException e) {
                    e.printStackTrace();
                }
            }
        });
        dialogMotivos.show(getFragmentManager());
    }

    /**
     * Deletes the client's agenda entry and, on success, reloads the shown day first so
     * getRelatorio reads the refreshed report. A matching report item with a date is then given
     * the agenda time, removed from the report and deleted from storage.
     */
    @Override
    public void onExcluir(Cliente cliente) {
        String mensagem;
        AgendaVisitas agendaVisitas = cliente.getAgendaVisitas();
        if (AgendaVisitaRep.getInstance(getContext()).delete(agendaVisitas)) {
            mudaAgendaParaDia(getDate());
            ItemRelatorioVisita itemCliente = getRelatorio().getItemCliente(cliente);
            if(itemCliente != null && itemCliente.getData() != null){
                itemCliente.setHorarioAgenda(cliente.getAgendaVisitas().getHorario());
                getRelatorio().removeItem(itemCliente);
                ItemRelatorioVisitaRep.getInstance(getContext()).delete(itemCliente);
            }
            mensagem = getString(R.string.cliente_excluido_sucesso);
        } else {
            mensagem = getString(R.string.cliente_excluido_erro);
        }
        Toast.makeText(getContext(), mensagem, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onIrParaCliente(Cliente cliente) {
        // Builds "street, number - city" from the client and hands it to LocationUtil for
        // navigation.
        String endereco = cliente.getEndereco() + ", " + cliente.getNumero() + " - " + cliente.getMunicipio().getCidade();
        LocationUtil.goToClient(getContext(), endereco);
    }

    /**
     * Remembers the client for the result callbacks. Check-in is required only when the tracking
     * module exists and the check-in parameter is on; otherwise the order goes ahead as checked in
     * ("S") without touching mChekin.
     */
    @Override
    public void onNovoPedido(Cliente cliente) {
        mClienteSelecionado = cliente;
        boolean hasRastreioModule = GuaSharedRep.getInstance().hasRastreioModule();
        if (hasRastreioModule && Param.getParam().isUtilizaCheckIn()) {
            MapaCheckInActivity.start(this, cliente);

        } else {
            continuaPedido(cliente, getRelatorio(), "S", null);
        }


    }

    /**
     * Variant used after check-in; records the answer in mChekin before continuing with the
     * current report.
     */
    private void continuaPedido(Cliente cliente, String isChekin, String location) {
        mChekin = isChekin.equals("S");
        continuaPedido(cliente, getRelatorio(), isChekin, location);
    }

    @Override
    public void onMarcarNaoVenda(Cliente cliente) {
        mostraDialogMotivos(NAO_VENDA, cliente, getRelatorio());
    }

    /**
     * Fills the scheduled time when missing so the item carries it when handed to delete; the item
     * leaves the in-memory report and the list reloads only if the delete succeeds. A client with
     * no report item makes getItemCliente return null here.
     */
    @Override
    public void onDesfazerMotivos(Cliente cliente) {
        ItemRelatorioVisita itemCliente = getRelatorio().getItemCliente(cliente);
        if (itemCliente.getHorarioAgenda() == null) {
            itemCliente.setHorarioAgenda(cliente.getAgendaVisitas().getHorario());
        }
        if (ItemRelatorioVisitaRep.getInstance(getContext()).delete(itemCliente)) {
            getRelatorio().removeItem(itemCliente);
            updateClientesList();
        }
    }

    @Override
    public void onEnviarEmail(Cliente cliente) {

        // With configured sender credentials, a message is built in-app and opened in
        // EmailActivity; otherwise the system share chooser is used with the client's address
        // prefilled.
        if ((ParametrosEmail.usuario != null && ParametrosEmail.usuario.length() > 0) &&
                (ParametrosEmail.senha != null && ParametrosEmail.senha.length() > 0)) {

            Intent intent = new Intent(getContext(), EmailActivity.class);

            String destinatario = cliente.getEmail();
            // A client without e-mail gets "-" as recipient so the message can still be built; the
            // recipient field stays editable in EmailActivity.
            if (destinatario == null || destinatario.length() == 0)
                destinatario = "-";

            GMailSender sender = new GMailSender(
                    ParametrosEmail.usuario,
                    ParametrosEmail.senha,
                    Collections.singletonList(destinatario),
                    getString(R.string.orcamento_para, cliente.getNomeFantasia()),
                    getString(R.string.assinatura_ghia),
                    null);

            try {
                javax.mail.internet.MimeMessage emailMessage = sender.createEmailMessage();
                // The built MimeMessage is registered in MapaEmails and only its id goes into the
                // intent; any failure while building shows the send-error alert.
                intent.putExtra(EmailActivity.EXTRA_EMAIL_ID, MapaEmails.addEmailMessage(emailMessage));
                intent.putExtra(EmailActivity.EXTRA_TRAVA_EMAIL, EmailActivity.TRAVA_EMAIL_FALSE);
                intent.putExtra("extra_usuario", ParametrosEmail.usuario);
                intent.putExtra("extra_senha", ParametrosEmail.senha);
                intent.putExtra(EmailActivity.EXTRA_TIPO_ACAO, EmailActivity.TIPO_ACAO_ENVIO_EMAIL_SISTEMA);
                intent.putExtra(EmailActivity.EXTRA_HABILITA_CAMPO_PARA, true);
                startActivity(intent);
            } catch (Exception e) {
                GuaDialog.showAlertaOk(getContext(), R.string.title_alerta, R.string.msg_erro_envio_email);
                e.printStackTrace();
            }

        } else {
            try {
                // Fallback through other apps; if no app can take the intent, the thrown exception
                // leads to the no-e-mail-app message.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setType("file/*");
                emailIntent.putExtra(EmailActivity.EXTRA_TRAVA_EMAIL, EmailActivity.TRAVA_EMAIL_TRUE);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{cliente.getEmail()});
                startActivity(Intent.createChooser(emailIntent, getString(R.string.chooser_email)));
            } catch (Exception e) {
                GuaDialog.mostraMensagem(getContext(), R.string.ti_aviso, R.string.msg_sem_app_email);
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onMarcarNaoVisita(Cliente cliente) {
        mostraDialogMotivos(NAO_VISITA, cliente, getRelatorio());


    }

    @Override
    public void onVisualizarCadastro(String codigoCliente) {
        Intent intent = new Intent(getContext(), ClienteDetailActivity.class);
        intent.putExtra("item_id", codigoCliente);
        startActivity(intent);
    }

    /**
     * Without CALL_PHONE this call only asks for the permission and returns without dialing; with
     * it, the client's phone number is dialed.
     */
    @Override
    public void onLigar(Cliente cliente) {

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            AndroidUtil.actionDial(getContext(), cliente.getTelefone());
        }

    }

    /**
     * The source follows the parameters: agenda when enabled, otherwise RDV when enabled,
     * otherwise an empty list. Each client is then kept only if verificaClienteFiltro accepts it
     * for the current report and the selected categories, and the result replaces the argument
     * list.
     */
    @Override
    public void onFiltrar(Filtros filtros) {
        List<Cliente> clientes = new ArrayList<>();
        if (Param.getParam().isHabilitaAgenda()) {
            clientes = ClienteRep.getInstance(getContext()).getClientesAgenda(filtros.getOrdenacao().tipo, getDate().getTime());
        } else if (Param.getParam().isTemRdv()) {
            clientes = ClienteRep.getInstance(getContext()).getClientesRDV(filtros.getOrdenacao().tipo, getDate().getTime());
        }
        List<Cliente> clientesFiltrados = new ArrayList<>();
        for (Cliente cliente : clientes) {
            if (verificaClienteFiltro(cliente, getRelatorio(), filtros.getCategorias())) {
                clientesFiltrados.add(cliente);
            }
        }

        putClientes(clientesFiltrados);
        mAdapter.setList(getListaClientes());
        verificarRegistros();
    }

    /**
     * Reloads the shown day's clients with the fixed ordering 'H' instead of the filter's
     * ordering, and gives the adapter a report from verificaRelatorio, which may create today's
     * report if it is still missing.
     */
    private void updateClientesList() {
        List<Cliente> clientes = new ArrayList<>();
        if (Param.getParam().isHabilitaAgenda()) {
            clientes = ClienteRep.getInstance(getContext()).getClientesAgenda('H', getDate().getTime());
        } else if (Param.getParam().isTemRdv()) {
            clientes = ClienteRep.getInstance(getContext()).getClientesRDV('H', getDate().getTime());
        }
        // The list is written to the arguments first because the empty-state check and the
        // statistics read it from there.
        putClientes(clientes);
        verificarRegistros();
        setEstatisticas();
        mAdapter.setRelatorioVisita(verificaRelatorio());
        mAdapter.setList(clientes);
    }

    /**
     * Statistics live in the host activity, so this does nothing when the fragment sits in another
     * activity.
     */
    private void setEstatisticas() {
        if (getActivity() instanceof RoteiroActivity) {
            RoteiroActivity roteiroActivity = (RoteiroActivity) getActivity();
            roteiroActivity.setEstatisticas();
        }
    }

    /**
     * Stores the list as the current client list; the cast requires an ArrayList.
     */
    private void putClientes(List<Cliente> clientes) {
        getArguments().putParcelableArrayList(ARG_LISTA_CLIENTE, (ArrayList<Cliente>) clientes);
    }

    /**
     * Saves a motive for a client. The item is reused when the report has one, otherwise created
     * with the shown date, start time HH:mm:ss and end time HH:mm from the same instant, and
     * preCliente "C". Off-route visits also write the agenda and the item is saved only if that
     * write succeeded; no-sale and no-visit only save the item and reload the report's items.
     * Failures throw the matching exception with the observation; success returns 1.
     */
    public int salvarFuroRoteiro(HashMap<Integer, Object> result, RelatorioVisita relatorio, Cliente cliente, int tipoMotivo)
            throws InserirFuroRoteiroException, InserirItemRelatorioVisitaException {

        boolean inseridoComSucesso = false;
        String observacao = (String) result.get(DialogRoteiroMotivos.OBSERVACAO);
        MotivoNaoVenda motivoSelecionado = (MotivoNaoVenda) result.get(DialogRoteiroMotivos.MOTIVOSELECIONADO);
        // AGENDAR is unboxed, so the result map must contain it; the hour and frequency are read
        // only when scheduling was chosen.
        boolean agendar = (boolean) result.get(DialogRoteiroMotivos.AGENDAR);
        String horaAgendar = "";
        Integer frequenciaAgendar;
        if (agendar) {
            horaAgendar = (String) result.get(DialogRoteiroMotivos.HORA_AGENDAR);
            frequenciaAgendar = (Integer) result.get(DialogRoteiroMotivos.FREQUENCIA_AGENDAR);
            GuaDialog.showToast(getContext(), horaAgendar);
        }


        ItemRelatorioVisita itemCliente = relatorio.getItemCliente(cliente);
        if (itemCliente == null) {
            itemCliente = new ItemRelatorioVisita();
            itemCliente.setData(getDataString());
            itemCliente.setCliente(cliente.getCodigoCliente());
            Date dataAtual = Calendar.getInstance(new Locale("pt", "br")).getTime();

            SimpleDateFormat formatadorHoraComSegundos = new SimpleDateFormat("HH:mm:ss");
            itemCliente.setHoraInicial(formatadorHoraComSegundos.format(dataAtual));

            SimpleDateFormat formatadorHoraSemSegundos = new SimpleDateFormat("HH:mm");
            itemCliente.setHoraFinal(formatadorHoraSemSegundos.format(dataAtual));

            itemCliente.setPreCliente("C");
        }
        if (cliente.getAgendaVisitas() != null && cliente.getAgendaVisitas().getHorario() != null) {
            itemCliente.setHorarioAgenda(cliente.getAgendaVisitas().getHorario());
        }
        itemCliente.setObservacao(observacao);
        itemCliente.setMotivoNaoVenda(motivoSelecionado);

        if (tipoMotivo != NAO_VENDA && tipoMotivo != NAO_VISITA) {
            // furo de roteiro: inclui ou move o cliente para a agenda do dia
            AgendaVisitas agenda = cliente.getAgendaVisitas();
            // A client not on any agenda gets a new entry for the report's date, with the time of
            // day of the shown date, flag "S" and the seller's code.
            if (agenda == null) {
                agenda = new AgendaVisitas("0", relatorio.getData(),
                        new SimpleDateFormat("HH:mm").format(getDate().getTime()),
                        cliente.getCodigoCliente(), null,
                        "S", Param.getParam().getCodigoVendedor());
                inseridoComSucesso = AgendaVisitaRep.getInstance(getListenerContext()).insert(agenda);

            } else {

                String dataBaseAntesFuro = agenda.getDataBase();
                // A client already on an agenda is moved: to the shown date when scheduling,
                // otherwise to the report's date, and the scheduled hour replaces the old one when
                // scheduling.
                agenda.setDataBase(agendar ? getDataString() : relatorio.getData());
                itemCliente.setDataBaseAntesFuro(dataBaseAntesFuro);
                if (agendar) {
                    itemCliente.setDataBaseAntesFuro(getDataString());
                    agenda.setHorario(horaAgendar);
                }
                inseridoComSucesso = AgendaVisitaRep.getInstance(getListenerContext()).update(agenda);
            }

            List<AgendaVisitas> roteiro = new ArrayList<AgendaVisitas>();
            roteiro = AgendaVisitaRep.getInstance(getContext()).getAll();
            if (roteiro.size() > 0) {
                int i = 0;
                for (i = 0; i < roteiro.size(); i++) {
                    boolean retorno = false;
                    String setData = itemCliente.getData();
                    setData = setData.replace("-", "/");
                    // The item date yyyy-MM-dd becomes yyyy/MM/dd, which the Date string
                    // constructor parses, and is then reformatted as dd/MM/yyyy to match an agenda
                    // entry's base date; the first entry matching client and date gives the item
                    // its scheduled time.
                    String dataString = new SimpleDateFormat("dd/MM/yyyy").format(new Date(setData));
                    retorno = roteiro.get(i).getCodigoCliente().equals(itemCliente.getCliente())
                            && roteiro.get(i).getDataBase().equals(dataString);
                    if (retorno) {
                        itemCliente.setHorarioAgenda(roteiro.get(i).getHorario());
                        break;
                    }
                }
            }
            if (inseridoComSucesso) {
                inseridoComSucesso = ItemRelatorioVisitaRep.getInstance(getContext()).insert(itemCliente);
            }
            if (!inseridoComSucesso) {
                throw new InserirFuroRoteiroException(observacao);
            }
            // Reloads the shown day so the moved or added client appears on the route.
            mudaAgendaParaDia(getDate());
            return 1;
        } else {
            inseridoComSucesso = ItemRelatorioVisitaRep.getInstance(getContext()).insert(itemCliente);
            if (inseridoComSucesso) {
                relatorio.setItensRelatorioVisita(
                        ItemRelatorioVisitaRep.getInstance(getContext()).getAllItens(relatorio));
            } else {
                throw new InserirItemRelatorioVisitaException(observacao);
            }
        }
        return 1;

    }

    /**
     * Competitors can be recorded only for a client that already has a report item; otherwise the
     * finishing options are offered first.
     */
    @Override
    public void onInformarConcorrente(Cliente cliente) {

        ItemRelatorioVisita itemCliente = getRelatorio().getItemCliente(cliente);
        if (itemCliente == null) {
            showRoteiroClienteOptions(cliente);
        } else {
            showDialogInformaConcorrente(cliente);
        }

    }

    @Override
    public void onInsertSuccess() {
        updateClientesList();
    }

    private void showDialogInformaConcorrente(final Cliente cliente) {
        final ItemRelatorioVisita itemCliente = getRelatorio().getItemCliente(cliente);
        if (itemCliente == null) {
            showRoteiroClienteOptions(cliente);
        }
        DialogInformaConcorrentes dlConcorrente = DialogInformaConcorrentes.newInstance(cliente.getCodigoCliente());
        dlConcorrente.setOnConcorrenteListener(new DialogInformaConcorrentes.OnSelectConcorrenteListener() {
            @Override
            public void onSelectConcorrentes(String result) {
                if (itemCliente != null) {
                    itemCliente.setConcorrentes(result);
                    if (ItemRelatorioVisitaRep.getInstance(getContext()).insert(itemCliente)) {
                        Toast.makeText(getContext(), R.string.concorrente_adicionado_sucesso, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dlConcorrente.show(getActivity().getSupportFragmentManager(), "DialogInformaConcorrentes");
    }

    /**
     * The listener is attached after the dialog is shown; it is read only when the user picks an
     * option. Option 0 starts an order, 1 marks no-sale and 2 marks no-visit, and the dialog is
     * dismissed after any choice.
     */
    private void showRoteiroClienteOptions(final Cliente cliente) {
        final DialogSelecionaOpcaoRoteiroCliente dialogSelecionaOpcaoFinalizacao = DialogSelecionaOpcaoRoteiroCliente.newInstance();
        dialogSelecionaOpcaoFinalizacao.showDialog(getChildFragmentManager());
        DialogSelecionaOpcaoRoteiroCliente.ResultOpcaoRoteiroCliente resultOpcaoRoteiroCliente = new DialogSelecionaOpcaoRoteiroCliente.ResultOpcaoRoteiroCliente() {
            @Override
            public void onResultOpcaoRoteiroCliente(int item) {
                switch (item) {
                    case 0:
                        onNovoPedido(cliente);
                        break;
                    case 1:
                        onMarcarNaoVenda(cliente);
                        break;
                    case 2:
                        onMarcarNaoVisita(cliente);
                        break;
                    default:
                        break;
                }
                dialogSelecionaOpcaoFinalizacao.dismiss();
            }
        };
        dialogSelecionaOpcaoFinalizacao.setResultOpcaoRoteiroCliente(resultOpcaoRoteiroCliente);
    }

    private boolean verificaClienteFiltro(Cliente cliente, RelatorioVisita relatorioVisita, Filtros.Categorias categorias) {
        boolean hasAlgumItemSelecionado = false;
        // With no report or no category selected, every client passes. Otherwise a client passes
        // only if its item exists and at least one selected category matches, since categories
        // are combined with OR. Tipo 3 counts for furoAgenda, 2 for naoVisitados and 1 for
        // semVenda, which need a motive. Tipo 4 or pedido "S" counts for positivados, pedido "S"
        // also without a motive.
        if (relatorioVisita != null && categorias.hasFiltroSelecionado()) {
            ItemRelatorioVisita itemCliente = relatorioVisita
                    .getItemCliente(cliente);
            if (itemCliente != null && itemCliente.getMotivoNaoVenda() != null) {
                // Example: a client whose item has a VENDA_FORA_ROTEIRO motive and pedido "S"
                // passes when either furoAgenda or positivados is selected.
                if (categorias.furoAgenda && itemCliente.getMotivoNaoVenda()
                        .getTipo() == MotivoNaoVenda.VENDA_FORA_ROTEIRO) {
                    hasAlgumItemSelecionado = true;
                }
                if (categorias.positivados
                        && (itemCliente.getMotivoNaoVenda().getTipo() == MotivoNaoVenda.VENDA
                        || (itemCliente.getPedido() != null && itemCliente.getPedido().equals("S")) )) {
                    hasAlgumItemSelecionado = true;
                }
                if (categorias.naoVisitados
                        && itemCliente.getMotivoNaoVenda().getTipo() == MotivoNaoVenda.NAO_VISITA) {
                    hasAlgumItemSelecionado = true;
                }
                if (categorias.semVenda
                        && itemCliente.getMotivoNaoVenda().getTipo() == MotivoNaoVenda.NAO_VENDA) {
                    hasAlgumItemSelecionado = true;
                    return hasAlgumItemSelecionado;
                }
            } else if (itemCliente != null && categorias.positivados && "S".equals(itemCliente.getPedido())) {
                hasAlgumItemSelecionado = true;
            }
        } else {
            hasAlgumItemSelecionado = true;
        }
        return hasAlgumItemSelecionado;
    }

    /**
     * Re-sends the current argument list to the adapter so the rows redraw for the changed
     * finished state.
     */
    private void hideItensMenu(boolean exibir) {
        mAdapter.setList(getListaClientes());
    }

    private void reabrirRelatorio() {
        // A report already sent cannot be reopened; otherwise it is set back to "N", saved and the
        // menu icon reverts.
        if (!getRelatorio().isEnviado()) {
            RelatorioVisita relatorio = getRelatorio();
            relatorio.setFinalizado("N");
            RelatorioVisitaRep.getInstance(getContext()).update(relatorio);
            mMenu.findItem(R.id.menu_finalizar_roteiro).setIcon(R.drawable.ic_assignment_late_white_24dp);
            hideItensMenu(true);
        } else {
            GuaDialog.mostraMensagemErro(getContext(), R.string.label_atencao, R.string.msg_reabrir_roteiro);
        }
    }

    private void putRelatorio(RelatorioVisita relatorioVisita) {
        getArguments().putParcelable(ARG_RELATORIO, relatorioVisita);
    }

    private void putDate(Calendar data) {
        getArguments().putSerializable(ARG_DATA, data);
    }

    private void mudaAgendaParaDia(Calendar data) {
        mudaAgendaParaDia(data, false);
    }

    /**
     * Order matters: the date goes into the arguments first because getDataString reads it to find
     * that day's report. The report may be null, in which case getRelatorio falls back to
     * verificaRelatorio. Clients come from the agenda when it is enabled or RDV is off, otherwise
     * from RDV, using the current ordering. Filters are reset only after loading.
     */
    private void mudaAgendaParaDia(Calendar data, boolean isClearFiltro) {
        putDate(data);
        putRelatorio(RelatorioVisitaRep.getInstance(getContext()).getPorData(getDataString()));
        putClientes(Param.getParam().isHabilitaAgenda() || !Param.getParam().isTemRdv()
                ? ClienteRep.getInstance(getContext()).getClientesAgenda(getFiltros().getOrdenacao().tipo, data.getTime())
                : ClienteRep.getInstance(getContext()).getClientesRDV(getFiltros().getOrdenacao().tipo, data.getTime()));
        mAdapter.setRelatorioVisita(getRelatorio());
        mAdapter.setList(getListaClientes());

        verificarRegistros();
        setEstatisticas();
        if (isClearFiltro) {
            limpaFiltros();
        }
    }

    /**
     * The order screen gets the client reloaded from storage by code. A new item is stamped like
     * in salvarFuroRoteiro and also takes the default motive from the arguments, an empty
     * observation, the check-in flag and the agenda time; an existing item keeps its own check-in
     * value.
     */
    public void startPedido(Cliente cliente, RelatorioVisita relatorioVisita, String isChekin, String location) {
        ItemRelatorioVisita itemCliente = relatorioVisita.getItemCliente(cliente);
        Cliente clienteBd = ClienteRep.getInstance(getContext()).getById(cliente.getCodigoCliente());

        if (itemCliente == null) {
            itemCliente = new ItemRelatorioVisita();
            itemCliente.setData(getDataString());
            itemCliente.setCliente(cliente.getCodigoCliente());
            Date dataAtual = Calendar.getInstance(new Locale("pt", "br")).getTime();

            SimpleDateFormat formatadorHoraComSegundos = new SimpleDateFormat("HH:mm:ss");
            itemCliente.setHoraInicial(formatadorHoraComSegundos.format(dataAtual));

            SimpleDateFormat formatadorHoraSemSegundos = new SimpleDateFormat("HH:mm");
            itemCliente.setHoraFinal(formatadorHoraSemSegundos.format(dataAtual));

            itemCliente.setPreCliente("C");
            itemCliente.setMotivoNaoVenda(getMotivoNaoVenda());
            itemCliente.setObservacao("");
            itemCliente.setCheckin(isChekin);
            itemCliente.setHorarioAgenda(cliente.getAgendaVisitas().getHorario());
        }


        String[] split = null;
        // The location is "lat;lng" and is applied only when both parts exist; for example
        // "-23,5;-46,6" gives latitude -23.5 and longitude -46.6.
        if (location != null) {
            split = location.split(";");
        }
        if (split != null && split.length >= 2) {
            itemCliente.setLatitude(parseCoordinate(split[0]));
            itemCliente.setLongitude(parseCoordinate(split[1]));
        }

        Intent pedidoIntent = new Intent(getContext(), PedidoActivity.class);
        pedidoIntent.putExtra("extra_relatorio", itemCliente);
        pedidoIntent.putExtra("extra_cliente", clienteBd);
        // Started for RESULTADO_PEDIDO, so returning with RESULT_OK reloads today's route.
        startActivityForResult(pedidoIntent, RESULTADO_PEDIDO);
    }

    /**
     * Accepts a comma as decimal separator by turning it into a dot before parsing; null or
     * non-numeric text throws NumberFormatException back to startPedido.
     */
    private double parseCoordinate(String location) {
        if (location == null) {
            throw new NumberFormatException("Coordinate value is null");
        }
        String localValue = location.replace(',', '.');
        return Double.parseDouble(localValue);
    }

    /**
     * PedidoStarter runs its checks with block warning and stock sync on and visit-plan validation
     * off; its callback ignores the intent it receives and opens the order through startPedido.
     */
    private void continuaPedido(Cliente cliente, RelatorioVisita relatorioVisita, String isCheckin, String location) {
        PedidoStarter.build(cliente)
                .isAvisoBloqueio(true)
                .isValidaPlanoVisita(false)
                .isSincronizaEstoque(true)
                .intent(getFragmentManager(), intent -> {
                    startPedido(cliente, relatorioVisita, isCheckin, location);
                });
    }

}
