/*
 * Shows one order's detail screen and carries out the per-order actions that the list adapter
 * forwards here: sales suggestion, delete, e-mailing the PDF, duplicating for the same or another
 * client, editing, exporting products, resending, and sending a budget or a web proposal. Most
 * actions first store the order in mPedidoSelecionado. Duplicate and edit then reload the full
 * order with CarregaPedidoTask and check it with PedidoValidator. They park the order in
 * PedidoHolder and open AjustePrecoAcitivity. onActivityResult dispatches on the request code and
 * moves on to PedidoActivity, to the send providers, or to rebuilding the detail fragment.
 * asyncConclude gathers the send executions and is cleared in onDestroy.
 */
package br.com.midatec.afv.pedido;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.MyBus;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.cliente.ClienteValidator;
import br.com.midatec.afv.cliente.ModeListCliente;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PedidoRede;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.faturamento.FaturamentoActivity;
import br.com.midatec.afv.faturamento.Filtro;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pdf.SugestaoVendaTask;
import br.com.midatec.afv.pedido.exeptions.DuplicaPedidoEditavelException;
import br.com.midatec.afv.pedido.exeptions.DuplicaPedidoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException;
import br.com.midatec.afv.pedido.item.CarregaPedidoTask;
import br.com.midatec.afv.pedido.modulos.orcamento.DialogOrcamentoOpcoes;
import br.com.midatec.afv.pedido.modulos.orcamento.EnviaOrcamentoCliente;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoOpcoes;
import br.com.midatec.afv.pedido.modulos.proposta.DialogPropostaOpcoes;
import br.com.midatec.afv.pedido.modulos.proposta.EnviaPropostaWeb;
import br.com.midatec.afv.pedido.modulos.proposta.PropostaOpcoes;
import br.com.midatec.afv.pedido.task.GeraPedidoPdfTask;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.PedidoRedeRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.task.GuaTask;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.task.TaskFragment2;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.ClienteBloqueadoPassValidator;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.ResultEvent;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the adapter's menu listener and as the TaskFragment2 listener for the Boolean
 * duplication task, so the tag-based onBegin, onError, onSuccess and onFinish methods below belong
 * to that task.
 */
public class PedidoDetailActivity extends BaseAppCompactActivity implements PedidoResultAdapter.OnMenuOptionPedidoListener, TaskFragment2.OnTaskListener<Boolean> {

    /**
     * Bundle key used only by onSaveInstanceState and onRestoreInstanceState for the selected
     * order.
     */
    private static final String EXTRA_PEDIDO = "extra_pedido";
    /**
     * Request codes for startActivityForResult, together with REQUEST_NOVO_CABECALHO below;
     * onActivityResult tells flows apart only by these values, so each must stay distinct (3, 7,
     * 8, 9, 11, 13, 14, 15).
     */
    private static final int REQUEST_CLIENTE = 3;
    private static final int REQUEST_AJUSTE_DUPLICAR = 7;
    private static final int REQUEST_AJUSTE_EDITAR = 8;
    /**
     * Tag under which the duplication task fragment is added in onPostResume and looked up again
     * in duplicacao, so an existing instance is reused.
     */
    private static final String TAG_DUPLICA_PEDIDO_TASK = "duplica_pedido_task";
    /**
     * Fragment tag of the PDF generation task added in enviarEmail.
     */
    private static final String TAG_PDF_TASK = "99";
    private static final int REQUEST_ENVIA_ORCAMENTO = 9;
    private static final int REQUEST_CODE_ORCAMENTO_OPCOES = 13;
    private static final int REQUEST_ENVIA_PROPOSTA = 14;
    private static final int REQUEST_CODE_PROPOSTA_OPCOES = 15;
    /**
     * The order the current action works on. Each menu callback overwrites it first, the
     * CarregaPedidoTask callbacks replace it with the loaded order, and it is saved through
     * cloneSemItens when state is saved.
     */
    private Pedido mPedidoSelecionado;
    /**
     * Client chosen for a duplication, set in duplicaPedido and read when the adjusted duplicate
     * comes back or when an editable duplicate is opened.
     */
    private Cliente mClienteSelecionado;
    /**
     * Duplication task created in duplicacao, attached in onPostResume and removed in onError.
     */
    private DuplicaPedidoTask mTaskFragment;
    /**
     * Collects the send executions so that onDestroy can clear them through the fragment manager;
     * created in onCreate.
     */
    private AsyncConclude asyncConclude;
    /**
     * Result code whose returned Cabecalho leads into requestAjusteDuplicar.
     */
    private static final int REQUEST_NOVO_CABECALHO = 11;


    /**
     * Reports two-pane mode when the detail container view is present in the current layout.
     */
    @Override
    public boolean isTwoPanne() {
        return  findViewById(R.id.item_detail_container) != null;
    }

    @Override
    public Activity getListenerActivity() {
        return this;
    }

    @Override
    public Context getListenerContext() {
        return getContext();
    }

    /**
     * Does nothing here; this activity swaps its detail fragment directly in onActivityResult.
     */
    @Override
    public void replaceFragment(Fragment newfragment) {

    }

    /**
     * Returns the activity with its own type, so anonymous listeners, where this is the listener,
     * can reach it.
     */
    private PedidoDetailActivity getContext() {
        return this;
    }

    @Override
    public void onItemClick(int position, View v) {

    }

    /**
     * Builds a dialog with five text fields; OK gathers their texts in field order and runs
     * SugestaoVendaTask on the selected order.
     */
    @Override
    public void onSugestao(Pedido pedido, int position) {
        // The OK listener reads the field, not the parameter, so the order used is whatever
        // mPedidoSelecionado holds when OK is pressed.
        this.mPedidoSelecionado = pedido;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_sugestao_venda, null);

        builder.setView(view);

        // Final so the listener can read it; slot i maps to the i-th field, e.g. operacao[2] comes
        // from etSugestaoOrdemServico3.
        final EditText[] editTexts = new EditText[5];
        editTexts[0] = (EditText) view.findViewById(R.id.etSugestaoOrdemServico);
        editTexts[1] = (EditText) view.findViewById(R.id.etSugestaoOrdemServico2);
        editTexts[2] = (EditText) view.findViewById(R.id.etSugestaoOrdemServico3);
        editTexts[3] = (EditText) view.findViewById(R.id.etSugestaoOrdemServico4);
        editTexts[4] = (EditText) view.findViewById(R.id.etSugestaoOrdemServico5);

        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        })
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] operacao = new String[editTexts.length];
                        for (int i = 0; i < editTexts.length; i++) {
                            // Empty fields are passed on as empty strings; nothing is trimmed or
                            // checked.
                            operacao[i] = editTexts[i].getText().toString();
                        }

                        new SugestaoVendaTask(getContext(), operacao).execute(mPedidoSelecionado);
                    }
                })
                .setTitle(R.string.sugestao_vendas)
        ;
        builder.show();
    }

    /**
     * Checks with PedidoValidator first, then builds a confirmation that depends on whether the
     * order belongs to a network order. Confirming runs DeletaPedidoTask, and on success returns
     * the removed order to the caller and closes the screen.
     */
    @Override
    public void onExcluir(Pedido pedido, int position) {
        mPedidoSelecionado = pedido;

        try {
            PedidoValidator validator = new PedidoValidator(this, pedido);
            validator.permiteExcluir();
        }
        catch (PedidoException e)
        {
            // Prefers the exception's string resource and falls back to its raw message when
            // getMsg() is 0.
            GuaDialog.mostraMensagem(this, R.string.title_pedido_excluir, e.getMsg() != 0 ? getString(e.getMsg()) : e.getMessage() );
            return;
        }
        // Stays empty when the order has no bonus orders, so the plain confirmation then shows
        // only the title and buttons.
        String msg = "";

        PedidoRede pedidoRede = null;
        // The network lookup runs only when the order has a network number; if none is found
        // pedidoRede stays null and the single-order branch is used.
        if(!StringUtils.isNullOrEmpty(pedido.getNumeroPedidoRede())){
            pedidoRede = PedidoRedeRep.getInstance().getPedidoRede(pedido.getEmpresa().getCodigo(), pedido.getNumeroPedidoRede());
        }

        StringBuilder builder;
        int titulo;
        // Holds a string resource id for the positive button label, not a list position.
        int Position;
        if(pedidoRede != null) {
            // Starts with a newline and adds one before each number, so network orders 100 and 200
            // give "\n\n100\n200" inside the formatted title.
            StringBuilder numeros = new StringBuilder("\n");
            List<Pedido> pedidos = pedidoRede.getPedidos();

            for (Pedido pedidoRed : pedidos) {
                numeros.append("\n");
                numeros.append(pedidoRed.getNumeroPedidoERP());
            }

            builder = new StringBuilder(getString(R.string.titulo_excluir_pedido_rede, numeros.toString()));

            Position = R.string.msg_excluir;
            titulo = R.string.title_excluir_rede;
        } else {
            if (!StringUtils.isNullOrEmpty(mPedidoSelecionado.getNumerosPedidosBonificados())) {
                msg = getResources().getString(R.string.title_excluir_pedido_bonificados, mPedidoSelecionado.getNumeroPedidoERP());
            }
            builder = new StringBuilder(msg);

            Position = R.string.action_yes;
            titulo = R.string.title_comprovacao;
        }

        GuaDialog.builder(this)
                .setCancelable(false)
                .setTitle(titulo)
                .setMessage(builder.toString())
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(Position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task deletes the pedido passed to execute, while the success path
                        // reports mPedidoSelecionado, which was set to that same order above.
                        new DeletaPedidoTask(new GuaTask.TaskInterface<Pedido, Boolean>() {
                            @Override
                            public void onBegin() {
                                // Calls the base class showLoad explicitly because this code runs
                                // inside an anonymous class.
                                PedidoDetailActivity.super.showLoad(R.string.deleting_pedido);
                            }

                            @Override
                            public void onError(Exception e) {
                                PedidoDetailActivity.super.hideLoad();
                                GuaDialog.showAlertaOk(getContext(), R.string.title_pedido_excluir, e.getMessage());
                            }

                            @Override
                            public Context requestContext() {
                                return getContext();
                            }

                            @Override
                            public void onSucess(Boolean result) {

                                PedidoDetailActivity.super.hideLoad();

                                if (result) {

                                    GuaDialog.snack(findViewById(R.id.fabNovoPedido), R.string.pedido_deleted_sucess);

                                    Intent intent = new Intent();
                                    // Sends back the cloneSemItens copy under result_exclui_pedido
                                    // with RESULT_OK before finish, so the calling screen learns
                                    // which order was removed.
                                    intent.putExtra("result_exclui_pedido", mPedidoSelecionado.cloneSemItens());
                                    setResult(RESULT_OK, intent);
                                    finish();

                                } else {
                                    // A false result shows the delete alert with an empty message.
                                    GuaDialog.showAlertaOk(getContext(), R.string.title_pedido_excluir, "");
                                }
                            }

                            public void onUpdate(int progress) {

                            }
                        }).execute(pedido);
                    }
                }).show();


    }

    /**
     * When the parameter asks for a PDF choice, a single-choice list picks the report type;
     * otherwise the configured default type is used directly.
     */
    @Override
    public void onEmail(Pedido pedido, int position) {

        mPedidoSelecionado = pedido;

        if (Param.getParam().isSelecionaPdf()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.enviar_pdf_espelho));

            builder.setSingleChoiceItems(R.array.nome_opcoes_relatorio, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The clicked index selects the value from valor_opcoes_relatorio, so that
                    // array must match nome_opcoes_relatorio in order and length; e.g. picking the
                    // second name uses the second value.
                    int tipoRelatorio = getResources().getIntArray(R.array.valor_opcoes_relatorio)[which];
                    requestEmailOptions(tipoRelatorio);
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            int tipoRelatorio = Param.getParam().getTipoPdf();
            requestEmailOptions(tipoRelatorio);
        }

    }

    /**
     * Both answers continue to enviarEmail with the same report type and differ only in the
     * boolean flag.
     */
    private void requestEmailOptions(final int tipoRelatorio) {
        GuaDialog.showAlertaSimNao(this, R.string.usar_email,
                R.string.pergunta_existe_email,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //sim
                        enviarEmail(tipoRelatorio, true);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nao
                        enviarEmail(tipoRelatorio, false);
                    }
                });
    }

    /**
     * Runs GeraPedidoPdfTask as a fragment with the order, report type, e-mail flag and send
     * folder. Its success result must be an Intent, which is started directly; a different type
     * would fail the cast.
     */
    private void enviarEmail(int tipoRelatorio, boolean comEmail) {
        TaskFragment task = GeraPedidoPdfTask.newInstance(mPedidoSelecionado, tipoRelatorio, comEmail, ApplicationPath.getInstance().envioFolder());

        task.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public void onBegin(int requestCode) {
                LoadDialog.newInstance(R.string.send_email).show(getSupportFragmentManager());
            }

            @Override
            public void onUpdate(Progress progress, Progress total) {

            }

            @Override
            public void onSuccess(int requestCode, Object result) {
                // The loading dialog is found by its tag and dismissed allowing state loss, so the
                // callback still works when it arrives after state was saved.
                Fragment frag = getSupportFragmentManager().findFragmentByTag("LOAD_DIALOG");
                if(frag != null) {
                   ((DialogFragment)frag).dismissAllowingStateLoss();
                }
                startActivity((Intent) result);
            }

            @Override
            public void onError(int requestCode, Exception exception) {
                Fragment frag = getSupportFragmentManager().findFragmentByTag("LOAD_DIALOG");
                if(frag != null) {
                    ((DialogFragment)frag).dismissAllowingStateLoss();
                }
                MyLog.e(exception);
                // Errors are logged and then mapped to a user message by exception type.
                showErrorEnviarPdf(exception);
            }

            @Override
            public void onFinish(TaskFragment task) {
                task.finish(getSupportFragmentManager());
            }

            @Override
            public Context getmContext() {
                return getContext();
            }
        });

        // Adding the fragment under TAG_PDF_TASK is what brings the task into the fragment
        // manager.
        getSupportFragmentManager().beginTransaction().add(task, TAG_PDF_TASK).commit();
    }

    /**
     * Picks the message from the exception type: IOException gives the PDF generation error, iText
     * DocumentException the send error, and anything else the unknown-error text.
     */
    private void showErrorEnviarPdf(Exception exception) {

        String msg = "";
        if (exception instanceof IOException) {
            msg = getString(R.string.ocorreu_erro_gerar_pdf);
        } else if (exception instanceof DocumentException) {
            msg = getString(R.string.ocorreu_erro_enviar_pdf);
        } else {
            msg = getString(R.string.ocorreu_erro_desconhecido);
        }

        GuaDialog.showAlertaOk(this, R.string.error_enviar_pdf, msg);
    }

    /**
     * Ends the duplication task through its own finish with the fragment manager.
     */
    @Override
    public void onFinish(TaskFragment2<Boolean> task) {
        task.finish(getSupportFragmentManager());
    }

    /**
     * Loads the full order, and when duplication is allowed opens the client list in selection
     * mode; the chosen client comes back under REQUEST_CLIENTE and continues in duplicaPedido.
     */
    @Override
    public void onDuplicarCliente(final Pedido pedido, int position) {
        MyLog.e("onDuplicarCliente");

        mPedidoSelecionado = pedido;

        final CarregaPedidoTask task1 = CarregaPedidoTask.newInstance(pedido);
        task1.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public void onBegin(int requestCode) {

                LoadDialog.newInstance(R.string.title_msg_aguarde).show(getSupportFragmentManager());
            }

            @Override
            public void onUpdate(Progress progress, Progress total) {

            }

            @Override
            public void onSuccess(int requestCode, Object result) {
                hideLoad();
                // From here on the loaded order replaces the one the adapter passed in.
                mPedidoSelecionado = (Pedido) result;

                PedidoValidator validator = new PedidoValidator(getContext(), mPedidoSelecionado);

                if (validator.permiteDuplicar()) {
                    Intent intent = new Intent(getContext(), ClienteListActivity.class);

                    // The Parcelable cast selects the putExtra overload that stores the mode as a
                    // Parcelable.
                    intent.putExtra("extra_select_mode", (Parcelable) ModeListCliente.SELECAO);

                    startActivityForResult(intent, REQUEST_CLIENTE);
                }
            }

            @Override
            public void onError(int requestCode, Exception exception) {
                // A load failure only hides the loading dialog; no message is shown.
                hideLoad();
            }

            @Override
            public void onFinish(TaskFragment task) {
                task.finish(getSupportFragmentManager());
            }

            @Override
            public Context getmContext() {
                return null;
            }
        });

        task1.start(getSupportFragmentManager());
    }


    /**
     * Same loading and check as onDuplicarCliente, but the duplicate keeps the order's own client.
     */
    @Override
    public void onDuplicar(final Pedido pedido, int position) {
        MyLog.e("onDuplicar");

        mPedidoSelecionado = pedido;

        final CarregaPedidoTask task1 = CarregaPedidoTask.newInstance(pedido);
        task1.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public void onBegin(int requestCode) {

                LoadDialog.newInstance(R.string.title_msg_aguarde).show(getSupportFragmentManager());
            }

            @Override
            public void onUpdate(Progress progress, Progress total) {

            }

            @Override
            public void onSuccess(int requestCode, Object result) {
                hideLoad();
                mPedidoSelecionado = (Pedido) result;

                PedidoValidator validator = new PedidoValidator(getContext(), mPedidoSelecionado);

                if (validator.permiteDuplicar()) {
                    duplicaPedido(mPedidoSelecionado, mPedidoSelecionado.getCliente());
                }
            }

            @Override
            public void onError(int requestCode, Exception exception) {
                hideLoad();
            }

            @Override
            public void onFinish(TaskFragment task) {
                task.finish(getSupportFragmentManager());
            }

            @Override
            public Context getmContext() {
                return null;
            }
        });

        task1.start(getSupportFragmentManager());
    }

    /**
     * Loads the full order and asks permiteEditar, which reports through a callback: success opens
     * price adjustment in edit mode, failure shows the validator's message.
     */
    @Override
    public void onEditar(final Pedido pedido) {
        mPedidoSelecionado = pedido;

        final CarregaPedidoTask task1 = CarregaPedidoTask.newInstance(pedido);
        task1.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public void onBegin(int requestCode) {

                LoadDialog.newInstance(R.string.title_msg_aguarde).show(getSupportFragmentManager());
            }

            @Override
            public void onUpdate(Progress progress, Progress total) {

            }

            @Override
            public void onSuccess(int requestCode, Object result) {
                hideLoad();
                mPedidoSelecionado = (Pedido) result;

                final PedidoValidator validator = new PedidoValidator(getContext(), mPedidoSelecionado);

                validator.permiteEditar(new PedidoValidator.DuplicarListener() {
                    @Override
                    public void onSuccess() {
                        requestAjusteEditar(mPedidoSelecionado);
                    }

                    @Override
                    public void onFail(PedidoException exception) {
                        GuaDialog.mostraMensagem(getContext(), R.string.error_editar_pedido, exception.getMsg() != 0 ? getString(exception.getMsg()) : exception.getMessage());
                    }
                });
            }

            @Override
            public void onError(int requestCode, Exception exception) {
                hideLoad();
            }

            @Override
            public void onFinish(TaskFragment task) {
                task.finish(getSupportFragmentManager());
            }

            @Override
            public Context getmContext() {
                return null;
            }
        });

        task1.start(getSupportFragmentManager());
    }

    /**
     * Exports only when permiteExportarProdutos returns true; a PedidoException shows its getMsg()
     * value in an alert.
     */
    @Override
    public void onExportarProdutos(final Pedido pedido, int position) {
        mPedidoSelecionado = pedido;

        try {
            PedidoValidator validator = new PedidoValidator(this, pedido);
            if(validator.permiteExportarProdutos()) {
                exportaProdutos(pedido);
            }

        }  catch (PedidoException e) {
            GuaDialog.showAlertaOk(this,R.string.exportar_produtos, e.getMsg() );
        }
    }

    /**
     * Reads the current seller's balance by seller code and hands it, with the selected order and
     * the given client, to duplicacao.
     */
    private void requestAjusteDuplicarIdentico(Cliente cliente) {
        SaldoRep saldoRep = SaldoRep.getInstance(this);

        SaldoVerba saldoVerba = saldoRep.getById(Param.getParam().getCodigoVendedor());

        duplicacao(mPedidoSelecionado, cliente, saldoVerba);
    }

    /**
     * The parameter mPedidoSelecionado shadows the field. An existing task fragment found by tag
     * is reused; only when none exists is a new one built with the company's decimal places.
     */
    private void duplicacao(final Pedido mPedidoSelecionado, Cliente cliente, final SaldoVerba saldoVerba) {

        int casasDecimais = mPedidoSelecionado.getEmpresa().getEmpresaDecimais();

        mTaskFragment = (DuplicaPedidoTask) getSupportFragmentManager().findFragmentByTag(TAG_DUPLICA_PEDIDO_TASK);

        if (mTaskFragment == null) {
            mTaskFragment = DuplicaPedidoTask.newInstance(mPedidoSelecionado, cliente, saldoVerba, casasDecimais);
        }
    }

    /**
     * Duplication variant: passes the returned header and duplicacao=true under
     * REQUEST_AJUSTE_DUPLICAR.
     */
    private void requestAjusteDuplicar(Cabecalho cabecalho) {

        mostraDialogAjustePrecosItens(mPedidoSelecionado, cabecalho, getCasasDecimais(), REQUEST_AJUSTE_DUPLICAR, true);
    }

    /**
     * Edit variant: no header, duplicacao=false, and REQUEST_AJUSTE_EDITAR so the result opens the
     * edited order.
     */
    private void requestAjusteEditar(Pedido pedido) {
        mostraDialogAjustePrecosItens(mPedidoSelecionado, null, getCasasDecimais(), REQUEST_AJUSTE_EDITAR, false);
    }

    /**
     * Any exception yields 2; e.g. with no order selected the null dereference is caught and 2 is
     * returned, which is what onCreate passes since no order is selected there yet.
     */
    private int getCasasDecimais() {
        try {
            return  mPedidoSelecionado.getEmpresa().getEmpresaDecimais();
        }
        catch (Exception e){
            return 2;
        }
    }

    private void exportaProdutos(Pedido pedido){

        // Hands the export to ExportaProdutosExcelProvider together with asyncConclude.
        ExportaProdutosExcelProvider.run(this, pedido, asyncConclude);
    }


    /**
     * The order goes through the static PedidoHolder rather than the intent; only decimals, the
     * duplication flag and the header travel as extras. The request code chooses which
     * onActivityResult branch reads the adjusted order back.
     */
    private void mostraDialogAjustePrecosItens(Pedido mPedidoSelecionado,Cabecalho cabecalho, Integer casasDecimais, final int request_ajuste_duplicar, boolean duplicacao) {


        Intent intent = new Intent(this, AjustePrecoAcitivity.class);

        PedidoHolder.save(mPedidoSelecionado);

        intent.putExtra("extra_casasdecimais", casasDecimais);
        intent.putExtra("extra_duplicacao", duplicacao);
        intent.putExtra("extra_cabecalho", cabecalho);
        startActivityForResult(intent, request_ajuste_duplicar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The fragment is created only on first launch; on recreation the fragment manager
        // restores the one already added.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            PedidoDetailFragment fragment = PedidoDetailFragment.newInstance(
                    getIntent().getStringExtra("item_id"),
                    getIntent().getStringExtra("arg_tipopedido"),
                    getIntent().getStringExtra("arg_codigoempresa"),
                    getIntent().getBooleanExtra("arg_isorcamentoweb", false),
                    -1,
                    getIntent().getBooleanExtra("arg_ispropostaweb", false),
                    getCasasDecimais()
            );
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment)
                    .commit();
        }

        // Must exist before any export or send adds to it and before onDestroy clears it.
        asyncConclude = new AsyncConclude();

        // The send providers are obtained here when the Intent flags are set, and again on each send.
        if (getIntent().getBooleanExtra("arg_isorcamentoweb", false)) {
            enviaOrcamentoTask = AsynchronousProviders.of(EnviaOrcamentoCliente.class, getSupportFragmentManager());
        }
        if (getIntent().getBooleanExtra("arg_ispropostaweb", false)) {
            enviaPropostaWebTask = AsynchronousProviders.of(EnviaPropostaWeb.class, getSupportFragmentManager());
        }

    }


    /**
     * The first block handles only RESULT_OK for header, client and adjustment returns. The budget
     * and proposal checks that follow are independent ifs, and the chooser returns are handled
     * whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (resultCode == RESULT_OK) {

            //aguarda a saida do cabecalho do pedido
            if (requestCode == REQUEST_NOVO_CABECALHO && data != null) {
                Cabecalho cabecalho = data.getParcelableExtra("result_cabecalho");
                if(cabecalho == null){
                    GuaDialog.showToast(this, R.string.cant_get_edit_cabecalho);
                    return;
                }
                requestAjusteDuplicar(cabecalho);
            }else if (requestCode == REQUEST_CLIENTE && data != null) {

                Cliente cliente = data.getParcelableExtra("cliente_result");

                // The picked client is reloaded from ClienteRep by its code, with 0 as the first
                // argument, and that copy is used for the duplication.
                Cliente parceiro = ClienteRep.getInstance(this).getByParam(0, cliente.getCodigoCliente());

                duplicaPedido(mPedidoSelecionado, parceiro);
            } else if (requestCode == REQUEST_AJUSTE_DUPLICAR && data != null) {

                // The adjusted order is read back from the holder; if it is gone, a toast is shown
                // and nothing opens.
                Pedido pedido = PedidoHolder.getData();

                if( pedido == null){
                    GuaDialog.showToast(this,R.string.cant_get_pedido);
                    return;
                }

                Intent intent = new Intent(this, PedidoActivity.class);
                intent.putExtra("extra_cliente", mClienteSelecionado);
                // The intent carries only the cloneSemItens copy, and the full order is saved to
                // the holder again right before PedidoActivity starts.
                intent.putExtra("extra_pedido", pedido.cloneSemItens());
                intent.putExtra("extra_itens_on_hold", true);
                intent.putExtra("duplicacao", true);

                PedidoHolder.save(pedido);

                startActivity(intent);
            } else if (requestCode == REQUEST_AJUSTE_EDITAR && data != null) {

                Pedido pedidoFilho = PedidoHolder.getData();

                if( pedidoFilho == null){
                    GuaDialog.showToast(this,R.string.cant_get_pedido);
                    return;
                }
                Intent intent = new Intent(this, PedidoActivity.class);
                intent.putExtra("extra_pedido",pedidoFilho.cloneSemItens());
                intent.putExtra("extra_itens_on_hold", true);

                PedidoHolder.save(pedidoFilho);

                startActivity(intent);


            }
        }

        // The options dialog's result starts the actual budget send for the order still held in
        // mPedidoSelecionado; with no order selected nothing is sent.
        if (requestCode == REQUEST_CODE_ORCAMENTO_OPCOES && resultCode == RESULT_OK && data != null) {
            OrcamentoOpcoes result = data.getParcelableExtra("result_opcoes");
            if(result == null){
                GuaDialog.showToast(this,R.string.orcamento_opcoes_not_found);
            }else{
                if(mPedidoSelecionado != null) {
                    enviarOrcamento(mPedidoSelecionado, result);
                }
            }
        }
        // After the chooser returns, the order is posted on MyBus and the detail fragment is
        // rebuilt with the budget flag from the intent and the proposal flag forced to false.
        if (requestCode == REQUEST_ENVIA_ORCAMENTO && mPedidoSelecionado != null) {
            MyBus.getInstance().post(mPedidoSelecionado);
            PedidoDetailFragment fragment = PedidoDetailFragment.newInstance(
                    getIntent().getStringExtra("item_id"),
                    getIntent().getStringExtra("arg_tipopedido"),
                    getIntent().getStringExtra("arg_codigoempresa"),
                    getIntent().getBooleanExtra("arg_isorcamentoweb", false),
                    -1,
                    false,
                    getCasasDecimais()
            );

            // commitAllowingStateLoss is used because this runs from onActivityResult, where a
            // plain commit can throw if state is already saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commitAllowingStateLoss();
        }
        if (requestCode == REQUEST_CODE_PROPOSTA_OPCOES && resultCode == RESULT_OK && data != null) {
            PropostaOpcoes result = data.getParcelableExtra("result_opcoes");
            if(result == null){
                GuaDialog.showToast(this,R.string.proposta_opcoes_not_found);
            }else{
                if(mPedidoSelecionado != null) {
                    enviarPropostaWeb(mPedidoSelecionado, result);
                }
            }
        }
        // Mirror of the budget branch: the budget flag is forced to false and the proposal flag
        // comes from the intent; there is no null check on the selected order here.
        if (requestCode == REQUEST_ENVIA_PROPOSTA) {
            MyBus.getInstance().post(mPedidoSelecionado);
            PedidoDetailFragment fragment = PedidoDetailFragment.newInstance(
                    getIntent().getStringExtra("item_id"),
                    getIntent().getStringExtra("arg_tipopedido"),
                    getIntent().getStringExtra("arg_codigoempresa"),
                    false,
                    -1,
                    getIntent().getBooleanExtra("arg_ispropostaweb", false),
                    getCasasDecimais()
            );

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commitAllowingStateLoss();
        }
        // Called last so the base class and its fragments also receive the result.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Stores the target client, then lets ClienteValidator decide; the inventory and error
     * callbacks do nothing.
     */
    private void duplicaPedido(final Pedido pedido, final Cliente cliente) {

        mClienteSelecionado = cliente;

        ClienteValidator validator = new ClienteValidator(this, cliente);

        validator.validateToDuplicar(pedido, new ClienteValidator.OnValidateListener() {
            @Override
            public void onSucess() {
                // The block flags are read from the target client, cliente.
                // A warning block asks for a yes/no confirmation, a password block asks for a
                // password, and otherwise duplication continues at once. Cancel or a wrong
                // password just stops.
                if (cliente.isAvisoBloqueio()) {
                    GuaDialog.showAlertaSimNao(getContext(), R.string.duplicar_pedido, R.string.pergunta_bloqueado,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    ajustaDuplicacao(cliente);
                                }
                            }

                    );
                } else if (cliente.isSenhaBloqueio()) {

                    GuaDialog.mostraMensageSenha(getContext(), getString(R.string.pergunta_senha_bloqueado_duplicar),
                            getString(R.string.duplicar_pedido_bloqueado),
                            new ClienteBloqueadoPassValidator(),
                            new GuaDialog.OnPassListener() {
                                @Override
                                public void onSucess() {
                                    ajustaDuplicacao(cliente);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError() {

                                }
                            });

                } else {
                    ajustaDuplicacao(cliente);
                }
            }

            @Override
            public void onInventario() {

            }

            @Override
            public void onError() {

            }
        });


    }

    /**
     * Saves the order to the holder and opens price adjustment in duplication mode under
     * REQUEST_AJUSTE_DUPLICAR.
     */
    private void ajustaDuplicacao(Cliente cliente) {

        PedidoHolder.save(mPedidoSelecionado);
        mostraDialogAjustePrecosItens(mPedidoSelecionado, null, getCasasDecimais(), REQUEST_AJUSTE_DUPLICAR, true);
    }

    @Override
    public void onBegin(String tag) {
        // Start of the duplication task: shows the duplicating message.
        showLoad(R.string.duplicando_pedido);
    }

    /**
     * Hides the load and removes the task fragment, then shows a message chosen by exception type.
     */
    @Override
    public void onError(String tag, Exception e) {
        hideLoad();
        getSupportFragmentManager().beginTransaction().remove(mTaskFragment).commit();
        if (e instanceof DuplicaPedidoException) {
            DuplicaPedidoException dpE = (DuplicaPedidoException) e;
            // With arguments, the message resource is formatted with them; without, the resource
            // is shown as is.
            if (dpE.args != null) {
                GuaDialog.mostraMensagem(this, R.string.title_duplicar_pedido, getString(dpE.message, dpE.args));
            } else {
                GuaDialog.mostraMensagem(this, R.string.title_duplicar_pedido, dpE.message);
            }
        } else if (e instanceof DuplicaPedidoEditavelException) {

            // O pedido duplicado é editavel
            GuaDialog.showAlertaOpcao(this, R.string.title_pedido_editavel, R.string.alert_duplica_pedido_editavel, R.string.editar_pedido,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Choosing to edit duplicates a cloneSemItens copy to
                            // mClienteSelecionado through PedidoRep, passing null and false, and
                            // opens that copy in PedidoActivity.
                            Intent intent = new Intent(getContext(), PedidoActivity.class);
                            Pedido pedido = mPedidoSelecionado.cloneSemItens();
                            PedidoRep.getInstance(getContext()).duplicaPedido(pedido, mClienteSelecionado, null, getCasasDecimais(), false);
                            intent.putExtra("extra_pedido", pedido);

                            startActivity(intent);
                        }

                    },
                    R.string.action_cancel, null

            );

        }else {
            // Any other exception shows the generic duplication error.
            GuaDialog.mostraMensagem(this, R.string.title_duplicar_pedido, R.string.error_duplicar_pedido);
        }
    }

    /**
     * Duplication finished: hides the load and confirms with a snackbar anchored to the new-order
     * button.
     */
    @Override
    public void onSuccess(String tag, Boolean result) {
        hideLoad();
        GuaDialog.snack(findViewById(R.id.fabNovoPedido), R.string.result_duplicar_pedido);
    }

    @Override
    public void onUpdate(Progress progress, Progress total) {

    }

    @Override
    protected void onDestroy() {
        // Clears pending async work through the fragment manager before the base class tears the
        // activity down.
        asyncConclude.clear(getSupportFragmentManager());
        super.onDestroy();
    }

    @Override
    public void onNovoPedido(Pedido pedido) {

        // Starts a new order for the same client as a draft, with CNPJ validation, stock sync and
        // the check-in flow turned on.
        PedidoStarter.build(pedido.getCliente())
                .isValidaCnpj(true)
                .isRascunho(true)
                .isSincronizaEstoque(true)
                .isCheckinFlow(true)
                .start(PedidoDetailActivity.this);
    }

    /**
     * Adds the pending duplication task only after the activity has resumed, when a plain commit
     * no longer conflicts with saved state.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mTaskFragment != null) {
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, TAG_DUPLICA_PEDIDO_TASK).commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The saved copy is the cloneSemItens version; when present it is reloaded with
        // CarregaPedidoTask.
        mPedidoSelecionado = savedInstanceState.getParcelable(EXTRA_PEDIDO);

        if (mPedidoSelecionado != null) {
            final CarregaPedidoTask task1 = CarregaPedidoTask.newInstance(mPedidoSelecionado);
            task1.attachListener(new TaskFragment.OnTaskListener() {
                @Override
                public void onBegin(int requestCode) {

                    LoadDialog.newInstance(R.string.title_msg_aguarde).show(getSupportFragmentManager());
                }

                @Override
                public void onUpdate(Progress progress, Progress total) {

                }

                @Override
                public void onSuccess(int requestCode, Object result) {
                    hideLoad();
                    // A successful reload replaces the saved copy; on error the saved copy stays
                    // in the field.
                    mPedidoSelecionado = (Pedido) result;
                }

                @Override
                public void onError(int requestCode, Exception exception) {
                    hideLoad();
                }

                @Override
                public void onFinish(TaskFragment task) {
                    task.finish(getSupportFragmentManager());
                }

                @Override
                public Context getmContext() {
                    return null;
                }
            });

            task1.start(getSupportFragmentManager());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mPedidoSelecionado != null) {
            // Only the cloneSemItens copy is stored in the bundle.
            outState.putParcelable(EXTRA_PEDIDO, mPedidoSelecionado.cloneSemItens());
        }
    }

    /**
     * Resend checks run in order: the parameter must allow resends, the order must not come from
     * the ERP, and it must already be sent. Only then is it marked for resend in the database.
     */
    @Override
    public void onReenviar(Pedido pedido, int position) {
        mPedidoSelecionado = pedido;

        if (!Param.getParam().isPermiteReenvio()) {
            GuaDialog.showAlertaOk(this, R.string.title_re_enviar, getString(R.string.error_reenviar_pedido, pedido.getEmpresa().getNome()));
            return;
        }

        if (pedido.isVeioDoErp()) {
            GuaDialog.mostraMensagem(this, R.string.title_re_enviar, R.string.erro_pedido_veio_erp);
            return;
        }

        if (pedido.isEnviado()) {
            // On a successful update the in-memory order also gets permiteRecuperar "S" and status
            // "REENVIO", so the screen matches the database.
            if (PedidoRep.getInstance(this).updateSetReenvio(pedido)) {
                pedido.setPermiteRecuperar("S");
                pedido.setStatus("REENVIO");
                GuaDialog.showToast(this, R.string.dialog_re_enviado);
                return;
            }
        } else {

            GuaDialog.showToast(this, R.string.dialog_re_enviado_not_allowed);
            return;
        }
        // Reached only when the order was sent but updateSetReenvio returned false.
        GuaDialog.mostraMensagemErro(this, R.string.title_re_enviar, R.string.msg_erro_interno);
    }

    @Override
    public void onReenviarRepmais(Pedido pedido, int position) {

        // The flag is cleared in memory before saving and stays cleared even if the update fails.
        pedido.setEnviadoRepmais(false);

        if (PedidoRep.getInstance(this).updateStatusPedidoRepmais(pedido)){
            GuaDialog.showToast(this, R.string.dialog_re_enviado);
        }
        else {
            GuaDialog.mostraMensagemErro(this, R.string.title_re_enviar, R.string.msg_erro_interno);
        }
    }

    @Override
    public void onDownload(Pedido pedido, int position) {

    }

    @Override
    public void onVerFaturamentos(Pedido pedido) {

        // Opens billing filtered by the order's ERP number.
        FaturamentoActivity.start(this,pedido.getNumeroPedidoERP(),Filtro.TipoFiltroQuery.CODIGO_PEDIDO);
    }

    /**
     * Validation comes first; a budget goes straight to the options dialog, and any other order
     * asks for confirmation first. A null order is stored and nothing else happens.
     */
    @Override
    public void onEnviarOrcamentoCliente(Pedido pedido, int position) {

        mPedidoSelecionado = pedido;

        if (pedido != null) {
            try {
                PedidoValidator validator = new PedidoValidator(this, pedido);

                if(validator.permiteEnviarOrcamento()) {
                    if (pedido.isOrcamento()) {
                        enviarOrcamento();
                    } else {
                        GuaDialog.showAlertaOkCancelar(
                                this,
                                R.string.enviar_orcamento_web,
                                R.string.advalerdosat,
                                (dialogInterface, i) -> enviarOrcamento());
                    }
                }
            } catch (PedidoException e) {
                // The same message fallback as in delete: resource text when getMsg() is non-zero,
                // otherwise the raw message.
                GuaDialog.mostraMensagem(this, R.string.enviar_orcamento_cliente, e.getMsg() != 0 ? getString(e.getMsg()) : e.getMessage());
            }

        }
    }

    @Override
    public void onEnviarPropostaWeb(Pedido pedido, int position) {

        mPedidoSelecionado = pedido;

        if (pedido != null) {
            try {
                PedidoValidator validator = new PedidoValidator(this, pedido);

                // The same validation as for the budget; the proposal's own options screen follows.
                if(validator.permiteEnviarOrcamento()) {
                    if (pedido.isOrcamento()) {
                        enviarPropostaWeb();
                    } else {
                        GuaDialog.showAlertaOkCancelar(
                                this,
                                R.string.enviar_orcamento_web,
                                R.string.advalerdosat,
                                (dialogInterface, i) -> enviarPropostaWeb());
                    }
                }
            } catch (PedidoException e) {
                GuaDialog.mostraMensagem(this, R.string.enviar_orcamento_cliente, e.getMsg() != 0 ? getString(e.getMsg()) : e.getMessage());
            }

        }
    }

    /**
     * No-argument overload: only opens the options dialog; its result reaches
     * enviarOrcamento(Pedido, OrcamentoOpcoes) through onActivityResult.
     */
    private void enviarOrcamento() {
        startActivityForResult(new Intent(this, DialogOrcamentoOpcoes.class),REQUEST_CODE_ORCAMENTO_OPCOES);
    }
    private void enviarPropostaWeb() {
        startActivityForResult(new Intent(this, DialogPropostaOpcoes.class),REQUEST_CODE_PROPOSTA_OPCOES);
    }

    /**
     * Hold the current send providers; each send reassigns them, and the cancel buttons read them
     * at click time.
     */
    EnviaOrcamentoCliente enviaOrcamentoTask;
    private EnviaPropostaWeb enviaPropostaWebTask;


    /**
     * Executa o envio do orçamento e abre o seletor de aplicativos com o resultado
     */
    private void enviarOrcamento(final Pedido pedido, OrcamentoOpcoes opcoes) {

        // A fresh provider is fetched for every send, replacing any earlier one in the field.
        enviaOrcamentoTask = AsynchronousProviders.of(EnviaOrcamentoCliente.class, getSupportFragmentManager());

        OnAsynchronousListener<Intent> valueListener = new OnAsynchronousListener<Intent>() {

            @Override
            public void onBegin(String tag) {
                LoadDialog loadDialog = LoadDialog.newInstance(R.string.weborcamento, R.string.enviando_orcamento);
                // The lambda reads the field when clicked, so it cancels whichever provider the
                // field holds at that moment.
                loadDialog.setButton(R.string.action_cancel,(dialog,which)-> enviaOrcamentoTask.cancel());

                loadDialog.show(getSupportFragmentManager());
            }

            @Override
            public void onSuccess(String tag, Intent intent) {
                //enviando objeto informando o sucesso no envio
                EventBus.getDefault().post(new ResultEvent<Boolean>(true));

                if(intent != null) {

                    // The chooser's return arrives under REQUEST_ENVIA_ORCAMENTO, which posts the
                    // order and rebuilds the detail fragment.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.weborcamento)), REQUEST_ENVIA_ORCAMENTO);
                }
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {

                // Finishes the async unit through the fragment manager before hiding the loading
                // dialog.
                asynchronous.finish(getSupportFragmentManager());

                hideLoad();
            }

            @Override
            public void onError(String tag, Exception exception) {
                GuaDialog.showAlertaOk(getListenerContext(), R.string.error_enviar_orcamento, exception.getMessage());
            }

        };

        enviaOrcamentoTask.attachListener(valueListener);

        // The execution is registered in asyncConclude so onDestroy can clear it.
        asyncConclude.add(enviaOrcamentoTask.execute(enviaOrcamentoTask.param(pedido, opcoes)));

    }


    /**
     * Same flow as the budget send, using EnviaPropostaWeb and REQUEST_ENVIA_PROPOSTA; here
     * onFinish only hides the loading dialog.
     */
    private void enviarPropostaWeb(final Pedido pedido, PropostaOpcoes result) {

        enviaPropostaWebTask = AsynchronousProviders.of(EnviaPropostaWeb.class, getSupportFragmentManager());


        OnAsynchronousListener<Intent> valueListener = new OnAsynchronousListener<Intent>() {

            @Override
            public void onBegin(String tag) {
                LoadDialog loadDialog = LoadDialog.newInstance(R.string.webproposta, R.string.enviando_proposta);
                loadDialog.setButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enviaPropostaWebTask.cancel();
                    }
                });
                loadDialog.show(getSupportFragmentManager());
            }

            @Override
            public void onSuccess(String tag, Intent intent) {
                EventBus.getDefault().post(new ResultEvent<Boolean>(true));

                if(intent != null) {

                    // The chooser uses the web-budget title, and its return is handled under
                    // REQUEST_ENVIA_PROPOSTA.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.weborcamento)), REQUEST_ENVIA_PROPOSTA);
                }
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {

                hideLoad();

            }

            @Override
            public void onError(String tag, Exception exception) {
                GuaDialog.showAlertaOk(getListenerContext(), R.string.error_enviar_proposta, exception.getMessage());
            }

        };

        enviaPropostaWebTask.attachListener(valueListener);

        asyncConclude.add(enviaPropostaWebTask.execute(enviaPropostaWebTask.param(pedido, result)));

    }


}
