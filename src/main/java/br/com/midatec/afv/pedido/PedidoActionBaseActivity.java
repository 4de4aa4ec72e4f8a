/*
 * Handles the per-order menu actions raised by a list adapter: duplicate, duplicate to another
 * client, edit, delete, email as PDF, resend, export products, send sales suggestions and view
 * billings. Duplicate and edit first load the full order with CarregaPedidoTask and run
 * PedidoValidator. They then either copy the order directly with DuplicaPedidoTask or go through
 * header and price adjustment screens whose results come back in onActivityResult. The order is
 * handed between screens through the static PedidoHolder. Most actions store their order in
 * mPedidoSelecionado, and later callbacks and activity results read it from there, so it must
 * still hold that order when they arrive.
 */
package br.com.midatec.afv.pedido;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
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
import br.com.midatec.afv.pedido.exeptions.DuplicaPedidoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException;
import br.com.midatec.afv.pedido.item.CarregaPedidoTask;
import br.com.midatec.afv.pedido.task.GeraPedidoPdfTask;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.PedidoRedeRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.task.GuaTask;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.task.TaskFragment2;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.ClienteBloqueadoPassValidator;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

/**
 * Several listener methods below have empty bodies, so those menu options have no effect in this
 * class unless a subclass overrides them.
 */
public class PedidoActionBaseActivity extends BaseAppCompactActivity implements PedidoResultAdapter.OnMenuOptionPedidoListener {

    /**
     * Request codes let onActivityResult tell the steps apart, so they must stay distinct. Both
     * adjust codes open PedidoActivity, but only REQUEST_AJUSTE_DUPLICAR adds the client and the
     * duplication flag.
     */
    private static final int REQUEST_CLIENTE = 3;

    private static final int REQUEST_AJUSTE_DUPLICAR = 7;
    private static final int REQUEST_AJUSTE_EDITAR = 8;
    private static final int REQUEST_NOVO_CABECALHO = 11;

    /**
     * Tag under which enviarEmail adds the PDF task fragment to the fragment manager.
     */
    private static final String TAG_PDF_TASK = "99";

    /**
     * Set at the start of most actions, then replaced by the fully loaded order when
     * CarregaPedidoTask succeeds. Read later by onActivityResult, getCasasDecimais, enviarEmail
     * and the suggestion dialog.
     */
    private Pedido mPedidoSelecionado;
    /**
     * Set only in duplicaPedido, and put into the PedidoActivity intent when a duplicate-adjust
     * result arrives.
     */
    private Cliente mClienteSelecionado;
    /**
     * Created lazily on the first export and then reused for every later export.
     */
    private AsyncConclude asyncConclude;

    /**
     * Loads the complete order. If PedidoValidator allows duplication, it duplicates the order for
     * the order's own client.
     */
    @Override
    public void onDuplicar(final Pedido pedido, int position) {
        MyLog.e("onDuplicar");
        mPedidoSelecionado = pedido;

        CarregaPedidoTask task = CarregaPedidoTask.newInstance(pedido);
        task.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public Context getmContext() {
                // Returns null here, whereas the PDF task listener in enviarEmail returns the
                // activity.
                return null;
            }

            @Override
            public void onBegin(int id) {
                // Shows a loading dialog when the load begins. Both onError and onSuccess call
                // hideLoad.
                LoadDialog.newInstance(R.string.carregando_pedido).show(getSupportFragmentManager());
            }

            @Override
            public void onUpdate(Progress progress1, Progress progress2) {

            }

            @Override
            public void onError(int id, Exception e) {
                // A load failure only hides the loading state; no message is shown to the user.
                hideLoad();
            }

            @Override
            public void onSuccess(int id, Object response) {

                hideLoad();

                // The loaded order replaces the one passed in from the list, so later steps work
                // on the full data.
                mPedidoSelecionado = (Pedido) response;

                PedidoValidator validator = new PedidoValidator(PedidoActionBaseActivity.this, mPedidoSelecionado);
                // When permiteDuplicar returns false, nothing more happens in this callback.
                if (validator.permiteDuplicar()) {
                    duplicaPedido(mPedidoSelecionado, mPedidoSelecionado.getCliente());
                }
            }

            @Override
            public void onFinish(TaskFragment fragment) {
                // Hands the finished task fragment back to the fragment manager through its finish
                // method.
                fragment.finish(getSupportFragmentManager());
            }
        });
        task.start(getSupportFragmentManager());
    }

    /**
     * Duplicar com cliente escolhido
     */
    @Override
    public void onDuplicarCliente(final Pedido pedido, int position) {
        MyLog.e("onDuplicarCliente");
        mPedidoSelecionado = pedido;

        CarregaPedidoTask task = CarregaPedidoTask.newInstance(pedido);
        task.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public Context getmContext() {
                return null;
            }

            @Override
            public void onBegin(int id) {
                LoadDialog.newInstance(R.string.carregando_pedido).show(getSupportFragmentManager());
            }

            @Override
            public void onUpdate(Progress progress1, Progress progress2) {

            }

            @Override
            public void onError(int id, Exception e) {
                hideLoad();
            }

            @Override
            public void onSuccess(int id, Object response) {

                hideLoad();

                mPedidoSelecionado = (Pedido) response;

                PedidoValidator validator = new PedidoValidator(PedidoActionBaseActivity.this, mPedidoSelecionado);
                if (validator.permiteDuplicar()) {
                    Intent intent = new Intent(PedidoActionBaseActivity.this, ClienteListActivity.class);
                    // The cast picks the Parcelable overload of putExtra for the ModeListCliente
                    // value.
                    intent.putExtra("extra_select_mode", (Parcelable) ModeListCliente.SELECAO);
                    startActivityForResult(intent, REQUEST_CLIENTE);
                }
            }

            @Override
            public void onFinish(TaskFragment fragment) {
                fragment.finish(getSupportFragmentManager());
            }

        });
        task.start(getSupportFragmentManager());
    }

    /**
     * EDITAR PEDIDO--------------------------------------------------
     **/

    @Override
    public void onEditar(final Pedido pedido) {
        mPedidoSelecionado = pedido;

        CarregaPedidoTask task = CarregaPedidoTask.newInstance(pedido);
        task.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public Context getmContext() {
                return null;
            }

            @Override
            public void onBegin(int id) {
                LoadDialog.newInstance(R.string.carregando_pedido).show(getSupportFragmentManager());
            }

            @Override
            public void onUpdate(Progress progress1, Progress progress2) {

            }

            @Override
            public void onError(int id, Exception e) {
                hideLoad();
            }

            @Override
            public void onSuccess(int id, Object response) {

                hideLoad();

                mPedidoSelecionado = (Pedido) response;

                PedidoValidator validator = new PedidoValidator(PedidoActionBaseActivity.this, mPedidoSelecionado);
                validator.permiteEditar(new PedidoValidator.DuplicarListener() {
                    @Override
                    public void onFail(PedidoException exception) {

                        // getMsg holds a string resource id, and 0 means none, so the text then
                        // falls back to getMessage. For example, getMsg() == 0 shows the
                        // exception's own text.
                        String mensagem = exception.getMsg() != 0 ? getString(exception.getMsg()): exception.getMessage();

                        GuaDialog.mostraMensagem(PedidoActionBaseActivity.this,R.string.erro,mensagem);
                    }

                    @Override
                    public void onSuccess() {
                        requestAjusteEditar(mPedidoSelecionado);
                    }
                });
            }

            @Override
            public void onFinish(TaskFragment fragment) {
                fragment.finish(getSupportFragmentManager());
            }

        });
        task.start(getSupportFragmentManager());

    }

    @Override
    public void onItemClick(int position, View view) {
    }

    /**
     * Starts a new order for the same client, with CNPJ validation, draft mode, stock sync and the
     * check-in flow switched on.
     */
    @Override
    public void onNovoPedido(Pedido pedido) {
        PedidoStarter.build(pedido.getCliente())
                .isValidaCnpj(true)
                .isRascunho(true)
                .isSincronizaEstoque(true)
                .isCheckinFlow(true)
                .start(this);
    }

    /**
     * Called once an order was deleted, so a screen listing it can drop it.
     */
    protected void onPedidoExcluido(Pedido pedido) {
    }

    /**
     * Results of the steps of duplicate and edit: the chosen client, the new header, then the
     * adjusted order, which opens in PedidoActivity through PedidoHolder.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results that carry data are handled. Any other result, and every handled one,
        // still reaches super below.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_NOVO_CABECALHO) {
                // The edited header from AjustaCabecalhoActivity. If it is missing, a toast is
                // shown and the price adjustment step is not opened.
                Cabecalho cabecalho = data.getParcelableExtra("result_cabecalho");
                if (cabecalho == null) {
                    GuaDialog.showToast(this, R.string.cant_get_edit_cabecalho);
                    return;
                }
                requestAjusteDuplicar(cabecalho);
            } else if (requestCode == REQUEST_CLIENTE) {
                // The client is re-read from ClienteRep by its code, so duplicaPedido gets the
                // stored record rather than the parcel. mPedidoSelecionado must still hold the
                // order loaded in onDuplicarCliente.
                Cliente cliente = data.getParcelableExtra("cliente_result");
                duplicaPedido(mPedidoSelecionado, ClienteRep.getInstance(this).getByParam(0, cliente.getCodigoCliente()));
            } else if (requestCode == REQUEST_AJUSTE_DUPLICAR || requestCode == REQUEST_AJUSTE_EDITAR) {
                // The adjusted order is taken from PedidoHolder; a null here shows a toast and
                // stops.
                Pedido pedido = PedidoHolder.getData();
                if (pedido == null) {
                    GuaDialog.showToast(this, R.string.cant_get_pedido);
                    return;
                }
                Intent intent = new Intent(this, PedidoActivity.class);
                if (requestCode == REQUEST_AJUSTE_DUPLICAR) {
                    intent.putExtra("extra_cliente", mClienteSelecionado);
                    intent.putExtra("duplicacao", true);
                }
                // Only a copy without items goes into the intent. The full order, items included,
                // is saved to PedidoHolder again just before PedidoActivity starts.
                intent.putExtra("extra_pedido", pedido.cloneSemItens());
                intent.putExtra("extra_itens_on_hold", true);
                PedidoHolder.save(pedido);
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the client for later steps, then validates it for duplication. On success, a client
     * with the warning flag is asked to confirm, a client with the password flag must pass the
     * password dialog, and any other client goes straight to ajustaDuplicacao. onInventario and
     * onError do nothing, so duplication simply stops.
     */
    private void duplicaPedido(final Pedido pedidoAtual, Cliente cliente) {

        mClienteSelecionado = cliente;

        ClienteValidator validator = new ClienteValidator(this, cliente);
        validator.validateToDuplicar(pedidoAtual, new ClienteValidator.OnValidateListener() {
            @Override
            public void onSucess() {

                // The warning flag is checked first, so a client with both flags only gets the
                // yes/no confirmation and is never asked for the password.
                if (cliente.isAvisoBloqueio()) {
                    GuaDialog.showAlertaSimNao(
                            PedidoActionBaseActivity.this
                            , R.string.duplicar_pedido
                            , R.string.cliente_bloq_aviso
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ajustaDuplicacao(cliente);
                                }
                            });

                } else if (cliente.isSenhaBloqueio()) {
                    GuaDialog.mostraMensageSenha(PedidoActionBaseActivity.this
                            , getString(R.string.cliente_bloq_titulo)
                            , getString(R.string.senha)
                            , new ClienteBloqueadoPassValidator()
                            , new GuaDialog.OnPassListener() {
                                // Cancelling or failing the password leaves the duplication
                                // unfinished, with no further message from this class.
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError() {

                                }

                                @Override
                                public void onSucess() {
                                    ajustaDuplicacao(cliente);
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
     * The parameter isDuplicacaoIdentica picks the path: a direct copy with no screens, or a
     * header screen followed by price adjustment.
     */
    private void ajustaDuplicacao(final Cliente cliente) {

        if (Param.getParam().isDuplicacaoIdentica()) {
            requestAjusteDuplicarIdentico(cliente);
        } else {
            // The order is saved to PedidoHolder before the header screen opens. Its result
            // returns under REQUEST_NOVO_CABECALHO and leads to requestAjusteDuplicar.
            PedidoHolder.save(mPedidoSelecionado);
            AjustaCabecalhoActivity.start(this, cliente, REQUEST_NOVO_CABECALHO);
        }
    }

    private void requestAjusteDuplicarIdentico(Cliente cliente) {
        // Budget balance record looked up by the salesperson code from the parameters, and passed
        // to the duplication task.
        SaldoVerba saldoVerba = SaldoRep.getInstance(this).getById(Param.getParam().getCodigoVendedor());
        // The order is copied as it is through the duplication rules, and saved.
        DuplicaPedidoTask task = DuplicaPedidoTask.newInstance(mPedidoSelecionado, cliente, saldoVerba, getCasasDecimais());
        // The Boolean result is not inspected: any success shows the same toast.
        task.attachListener(new TaskFragment2.OnTaskListener<Boolean>() {
            @Override
            public void onBegin(String tag) {
                showLoad(R.string.duplicando_pedido);
            }

            @Override
            public void onUpdate(Progress last, Progress current) {
            }

            @Override
            public void onSuccess(String tag, Boolean result) {
                hideLoad();
                GuaDialog.showToast(PedidoActionBaseActivity.this, R.string.result_duplicar_pedido);
            }

            @Override
            public void onError(String tag, Exception e) {
                hideLoad();
                // A DuplicaPedidoException carries a string resource id and optional format
                // arguments. Any other exception gets the generic duplication error.
                if (e instanceof DuplicaPedidoException) {
                    DuplicaPedidoException dpE = (DuplicaPedidoException) e;
                    GuaDialog.mostraMensagem(PedidoActionBaseActivity.this, R.string.title_duplicar_pedido,
                            dpE.args != null ? getString(dpE.message, dpE.args) : getString(dpE.message));
                } else {
                    GuaDialog.mostraMensagem(PedidoActionBaseActivity.this, R.string.title_duplicar_pedido, R.string.error_duplicar_pedido);
                }
            }

            @Override
            public void onFinish(TaskFragment2<Boolean> finished) {
                finished.finish(getSupportFragmentManager());
            }
        });
        task.start(getSupportFragmentManager());
    }

    /**
     * Duplication path: adjusts prices of the selected order against the new header, with the
     * clone flag set.
     */
    private void requestAjusteDuplicar(Cabecalho pedidoNovo) {

        mostraDialogAjustePrecosItens(mPedidoSelecionado, pedidoNovo
                , getCasasDecimais(), REQUEST_AJUSTE_DUPLICAR, true);
    }

    /**
     * Edit path: uses mPedidoSelecionado with no new header and the clone flag cleared.
     */
    private void requestAjusteEditar(Pedido pedidoAtual) {

        mostraDialogAjustePrecosItens(mPedidoSelecionado, null
                , getCasasDecimais(), REQUEST_AJUSTE_EDITAR, false);
    }

    /**
     * Decimal places come from the order's company. Any exception, such as a NullPointerException
     * when the company or order is null, falls back to 2.
     */
    private int getCasasDecimais() {

        try {
            return mPedidoSelecionado.getEmpresa().getEmpresaDecimais();
        } catch (Exception e) {
            return 2;
        }
    }

    /**
     * The order goes through PedidoHolder rather than the intent. The request code decides which
     * branch of onActivityResult handles the result.
     */
    private void mostraDialogAjustePrecosItens(Pedido pedidoAtual, Cabecalho cabecalho, Integer maxDecimaisEmpresa, int request, boolean isClonar) {

        Intent intent = new Intent(PedidoActionBaseActivity.this, AjustePrecoAcitivity.class);
        PedidoHolder.save(pedidoAtual);
        intent.putExtra("extra_casasdecimais", maxDecimaisEmpresa);
        intent.putExtra("extra_duplicacao", isClonar);
        intent.putExtra("extra_cabecalho", cabecalho);
        startActivityForResult(intent, request);
    }

    /**
     * Enviar EMAIL-------------------------------------------------------------
     */
    private void requestEmailOptions(final int option) {

        int msg = R.string.deseja_salvar_logo_marca;

        GuaDialog.showAlertaSimNao(this
                , R.string.enviar_email
                , msg
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        enviarEmail(option, true);
                    }
                }
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        enviarEmail(option, false);
                    }
                });
    }

    /**
     * With isSelecionaPdf on, the user picks a model from the tipo_pdf list. The chosen index is
     * mapped through the parallel tipo_pdf_cod array, so picking the second entry uses
     * tipo_pdf_cod[1]; both arrays must keep the same order and length. Otherwise the configured
     * PDF type is used.
     */
    @Override
    public void onEmail(final Pedido pedido, int position) {
        mPedidoSelecionado = pedido;

        if (Param.getParam().isSelecionaPdf()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.selecione_modelo));
            builder.setSingleChoiceItems(R.array.tipo_pdf, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int value) {
                    requestEmailOptions(getResources().getIntArray(R.array.tipo_pdf_cod)[value]);
                    di.dismiss();
                }
            });
            builder.create().show();
        } else {
            requestEmailOptions(Param.getParam().getTipoPdf());
        }
    }

    /**
     * Builds the PDF into the send folder. The task's success response is an Intent that is
     * started directly.
     */
    private void enviarEmail(int tipoPDF, boolean isLogoMarca) {
        TaskFragment _enviarEmailTask = GeraPedidoPdfTask
                .newInstance(mPedidoSelecionado, tipoPDF, isLogoMarca
                        , ApplicationPath.getInstance().envioFolder());

        _enviarEmailTask.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public Context getmContext() {
                return PedidoActionBaseActivity.this;
            }

            @Override
            public void onBegin(int id) {
                LoadDialog.newInstance(R.string.gerando_arquivo)
                        .show(getSupportFragmentManager());
            }

            @Override
            public void onUpdate(Progress progress1, Progress progress2) {

            }

            @Override
            public void onError(int id, Exception e) {
                // Dismisses the fragment tagged LOAD_DIALOG if one exists, and casts it to
                // DialogFragment. dismissAllowingStateLoss avoids the IllegalStateException thrown
                // after the activity state is saved.
                Fragment loading = getSupportFragmentManager()
                        .findFragmentByTag("LOAD_DIALOG");
                if (loading != null) {
                    ((DialogFragment) loading).dismissAllowingStateLoss();
                }
                MyLog.e(e);
                showErrorEnviarPdf(e);
            }

            @Override
            public void onSuccess(int id, Object response) {
                Fragment loading = getSupportFragmentManager()
                        .findFragmentByTag("LOAD_DIALOG");
                if (loading != null) {
                    ((DialogFragment) loading).dismissAllowingStateLoss();
                }

                Intent intent = (Intent) response;
                startActivity(intent);
            }

            @Override
            public void onFinish(TaskFragment fragment) {
                fragment.finish(getSupportFragmentManager());
            }
        });
        // This task is added with its own transaction under TAG_PDF_TASK, rather than through
        // task.start as the load tasks are.
        getSupportFragmentManager()
                .beginTransaction()
                .add(_enviarEmailTask, TAG_PDF_TASK)
                .commit();

    }

    /**
     * An IOException is reported as a storage permission problem, an iText DocumentException as a
     * PDF generation error, and anything else as a generic send error.
     */
    private void showErrorEnviarPdf(Exception exception) {
        int message = R.string.erro_no_envio;
        if (exception instanceof IOException) {
            message = R.string.perm_storage;
        } else if (exception instanceof DocumentException) {
            message = R.string.erro_gerar_pdf;
        }

        GuaDialog.showAlertaOk(this, R.string.title_erro_enviar_email, getString(message));
    }

    /**
     * Opens billings filtered by the order's ERP number.
     */
    @Override
    public void onVerFaturamentos(Pedido pedido) {
        FaturamentoActivity.start(this
                , pedido.getNumeroPedidoERP(), Filtro.TipoFiltroQuery.CODIGO_PEDIDO);
    }

    @Override
    public void onEnviarPropostaWeb(Pedido pedido, int position) {

    }

    @Override
    public void onReenviar(Pedido pedido, int position) {
        mPedidoSelecionado = pedido;

        // The guards run in this order and each returns early. The database is touched only when
        // resending is allowed, the order did not come from the ERP and it was already sent.
        if (!Param.getParam().isPermiteReenvio()) {
            GuaDialog.showAlertaOk(this
                    , R.string.reenvio
                    , getString(R.string.reenvio_aviso_config
                            , pedido.getEmpresa().getNome())
            );
            return;
        }

        if (pedido.isVeioDoErp()) {
            GuaDialog.mostraMensagem(this
                    , R.string.reenvio
                    , R.string.reeviar_pedido_msg_erpDe
            );
            return;
        }

        if (!pedido.isEnviado()) {
            GuaDialog.showToast(this, R.string.nao_permitido_enviar);
            return;
        }

        PedidoRep rep = PedidoRep.getInstance(this);
        // The in-memory order gets permiteRecuperar "S" and status "REENVIO" only when the
        // database update reports success.
        boolean updateReenvio = rep.updateSetReenvio(pedido);
        if (updateReenvio) {
            pedido.setPermiteRecuperar("S");
            pedido.setStatus("REENVIO");
            GuaDialog.showToast(this, R.string.pedido_para_reenvio);
        } else {
            GuaDialog.mostraMensagemErro(this
                    , R.string.reenvio
                    , R.string.reenvio_snao_foi_possivel_atualaizar);
        }
    }

    /**
     * The in-memory flag is cleared before the database update and stays false even if that update
     * fails.
     */
    @Override
    public void onReenviarRepmais(Pedido pedido, int position) {

        pedido.setEnviadoRepmais(false);

        PedidoRep rep = PedidoRep.getInstance(this);
        boolean atualizado = rep.updateStatusPedidoRepmais(pedido);
        if (atualizado) {
            GuaDialog.showToast(this, R.string.pedido_para_reenvio);
        } else {
            GuaDialog.mostraMensagemErro(this
                    , R.string.reenvio
                    , R.string.reenvio_snao_foi_possivel_atualaizar);
        }
    }

    @Override
    public void onEnviarOrcamentoCliente(Pedido pedido, int position) {

    }


    @Override
    public void onDownload(Pedido pedido, int position) {

    }

    @Override
    public void onExportarProdutos(Pedido pedido, int position) {
        mPedidoSelecionado = pedido;
        try {
            PedidoValidator validator = new PedidoValidator(this, pedido);
            // permiteExportarProdutos may throw PedidoException. Its getMsg value is passed on as
            // the resource id of the alert text.
            if (validator.permiteExportarProdutos()) {
                exportaProdutos(pedido);
            }
        } catch (PedidoException e) {
            GuaDialog.showAlertaOk(this, R.string.erro_exportar_produtos, e.getMsg());
        }
    }

    private void exportaProdutos(Pedido pedido) {

        if (asyncConclude == null) {
            asyncConclude = new AsyncConclude();
        }

        ExportaProdutosExcelProvider.run(this, pedido, asyncConclude);
    }

    /**
     * Any PedidoException from permiteExcluir aborts with a message; its return value is not used.
     * An order linked to a network order gets a confirmation listing the ERP numbers of all orders
     * in that network. Otherwise an empty message with the plain delete title is shown.
     */
    @Override
    public void onExcluir(final Pedido pedido, int position) {
        mPedidoSelecionado = pedido;

        try {
            PedidoValidator validator = new PedidoValidator(this, pedido);
            validator.permiteExcluir();

        } catch (PedidoException e) {
            String msg = e.getMsg() != 0 ? getString(e.getMsg()) : e.getMessage();
            GuaDialog.mostraMensagem(this
                    , R.string.erro_excluir_pedido, msg);
            return;
        }

        // The network order is looked up only when the order has a network number, keyed by
        // company code and that number.
        PedidoRede pedidoRede = StringUtils.isNullOrEmpty(pedido.getNumeroPedidoRede())
                ? null
                : PedidoRedeRep.getInstance().getPedidoRede(pedido.getEmpresa().getCodigo(), pedido.getNumeroPedidoRede());

        StringBuilder msg = new StringBuilder();
        int titulo = 0;
        int positiveBt = 0;

        if (pedidoRede != null) {
            /** Lista os números ERP dos pedidos da rede. **/
            String pedidoAtual = "\n";
            // Starts with a newline, and each number then goes on its own line. For ERP numbers 10
            // and 11 the text is "\n\n10\n11".
            StringBuilder numerosPedidos = new StringBuilder(pedidoAtual);
            for (Pedido pedidoEnviadoErp : pedidoRede.getPedidos()) {
                numerosPedidos.append("\n")
                        .append(pedidoEnviadoErp.getNumeroPedidoERP());
            }
            msg.append(getString(R.string.msg_excluir_pedido_rede, numerosPedidos.toString()));

            titulo = R.string.alerta;
            positiveBt = R.string.sim;
        } else {
            msg = new StringBuilder("");
            titulo = R.string.title_excluir_pedido;
            positiveBt = R.string.excluir;
        }

        GuaDialog.builder(this)
                .setCancelable(false)
                .setTitle(titulo)
                .setMessage(msg.toString())
                .setNegativeButton(R.string.cancelar, null)
                .setPositiveButton(positiveBt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Deletion runs in DeletaPedidoTask only after the positive button. A true
                        // result calls onPedidoExcluido and shows a snackbar on the
                        // app_bar_catalogo view. A false result shows an alert with an empty
                        // message.
                        DeletaPedidoTask task = new DeletaPedidoTask(new GuaTask.TaskInterface<Pedido, Boolean>() {

                            @Override
                            public Context requestContext() {
                                return PedidoActionBaseActivity.this;
                            }

                            @Override
                            public void onBegin() {
                                showLoad(R.string.excluindo_pedido);
                            }

                            public void onUpdate(int progress) {

                            }

                            @Override
                            public void onError(Exception e) {

                                hideLoad();

                                GuaDialog.showAlertaOk(PedidoActionBaseActivity.this
                                        , R.string.erro_excluir_pedido
                                        , e.getMessage());
                            }

                            @Override
                            public void onSucess(Boolean response) {

                                hideLoad();

                                if (response) {
                                    // Hook for subclasses, for example to remove the order from a
                                    // list they show.
                                    onPedidoExcluido(pedido);
                                    GuaDialog.snack(findViewById(R.id.app_bar_catalogo), R.string.pedido_excluido);
                                } else {
                                    GuaDialog.showAlertaOk(PedidoActionBaseActivity.this
                                            , R.string.erro_excluir_pedido, "");
                                }
                            }
                        });

                        task.execute(pedido);

                    }
                }) // fim positive listener
                .show();
    }

    /**
     * Shows five text fields for suggestions. On send, their texts are read in order, empty ones
     * as empty strings, and SugestaoVendaTask runs on mPedidoSelecionado.
     */
    @Override
    public void onSugestao(Pedido pedido, int position) {

        mPedidoSelecionado = pedido;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.inflate_sugestao_pedido, null);
        builder.setView(dialogLayout);

        final EditText[] editTexts = new EditText[5];
        editTexts[0] = dialogLayout.findViewById(R.id.et_s1);
        editTexts[1] = dialogLayout.findViewById(R.id.et_s2);
        editTexts[2] = dialogLayout.findViewById(R.id.et_s3);
        editTexts[3] = dialogLayout.findViewById(R.id.et_s4);
        editTexts[4] = dialogLayout.findViewById(R.id.et_s5);

        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .setPositiveButton(R.string.enviar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String[] sugestoes = new String[editTexts.length];
                        for (int j = 0; j < editTexts.length; j++) {
                            sugestoes[j] = editTexts[j].getText().toString();
                        }
                        new SugestaoVendaTask(PedidoActionBaseActivity.this, sugestoes)
                                .execute(mPedidoSelecionado);
                    }
                }).setTitle(R.string.sugestao).show();
    }

    /**
     * This activity reports a single-pane layout, and replaceFragment does nothing.
     */
    @Override
    public boolean isTwoPanne() {
        return false;
    }


    @Override
    public void replaceFragment(Fragment fragment) {

    }

    /**
     * The listener asks for its context and activity here, and both are this activity.
     */
    @Override
    public Context getListenerContext() {
        return this;
    }

    @Override
    public Activity getListenerActivity() {
        return this;
    }
}
