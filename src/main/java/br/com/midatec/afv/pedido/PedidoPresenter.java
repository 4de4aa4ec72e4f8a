/*
 * Drives the order screen behind a PedidoView. It creates, loads, duplicates or restores a Pedido,
 * keeps the header selections held in the base presenter (forma, condição, tabela, frete,
 * fidelidade) in step with it, and pushes values into the view. Saving runs salvarPedido, then an
 * optional promotions screen, then CalculaTotaisTask, then price, header, item, credit, verba and
 * margin checks, which fill the mSenhasSolicitadas and mAvisos stacks. solicitaSenhas and then
 * showAvisos drain those stacks one dialog at a time, and a confirmed dialog re-enters the drain;
 * once the aviso stack is empty, finaliza either sends a B2B order or persists it through
 * finalizaPedidoInternal. Totals run on TaskFragments added under the tag "21", and results from
 * other screens return through onActivityResult by request code.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.CamposAdicionais;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemRelatorioVisita;
import br.com.midatec.afv.dados.MotivoNaoVenda;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.mapa.GeocodingCallback;
import br.com.midatec.afv.mapa.LocationService;
import br.com.midatec.afv.mapa.ReverseGeocodingExecutor;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.modulos.SendImagesS3Worker;
import br.com.midatec.afv.pedido.modulos.b2b.B2BService;
import br.com.midatec.afv.pedido.modulos.b2b.EnviaUnicoPedidoTask;
import br.com.midatec.afv.pedidomultiloja.ClienteInvalido;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.ItemRelatorioVisitaRep;
import br.com.midatec.afv.persistence.MotivoNaoVendaRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.SaldoVerbaBonificacaoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.StringUtils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ClientePrazoEntrega;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.EnderecoAdicional;
import br.com.midatec.afv.dados.EnderecoEntregaPedido;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.persistence.ClientePrazoEntregaRep;
import br.com.midatec.afv.persistence.CondicaoPagamentoRep;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.EnderecoAdicionalRep;
import br.com.midatec.afv.persistence.EnderecoEntregaPedidoRep;
import br.com.midatec.afv.persistence.PedidoPadraoRep;
import br.com.midatec.afv.persistence.TipoPedidoRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;
import com.google.common.primitives.Ints;
import br.com.midatec.afv.pedido.exeptions.PedidoException;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Objects;
import java.util.HashMap;
import br.com.midatec.afv.dados.DadosAdicionais;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.afv.persistence.CamposAdicionaisRep;
import br.com.midatec.afv.persistence.DadosAdicionaisRep;
import java.util.HashSet;
import android.content.Intent;
import br.com.midatec.afv.pedido.modulos.ShorterLink;
import br.com.midatec.afv.pedido.modulos.b2b.OrderUrls;
import br.com.midatec.afv.pedido.task.CalculaTotaisTask;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import br.com.midatec.afv.pedido.feira.PedidoFeira;
import br.com.midatec.afv.pedido.task.BuscaItensRemotoTask;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.ItemPedidoSegregacaoRep;
import br.com.midatec.afv.persistence.ObservacaoRep;
import android.os.Bundle;
import br.com.midatec.afv.dados.CondicaoPagamentoFaixa;
import br.com.midatec.afv.dados.FaixaPedido;
import br.com.midatec.afv.dados.PrazoFaixaValor;
import br.com.midatec.afv.persistence.CondicaoPagamentoFaixaRep;
import br.com.midatec.afv.persistence.DescontoProgressivoRep;
import br.com.midatec.afv.persistence.FaixaPedidoRep;
import br.com.midatec.afv.persistence.PrazoFaixaValorRep;
import java.util.Arrays;
import br.com.midatec.afv.customerx.CustomerXTracker;
import br.com.midatec.afv.customerx.CustomerXTracking;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.mapa.MapaCheckInActivity;
import br.com.midatec.afv.pedido.view.dialog.DialogNaoVenda;
import br.com.midatec.afv.pedido.view.dialog.DialogValorMix;
import br.com.midatec.util.DialogLoadFragment;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.modulos.DialogDataExpiracao;
import br.com.midatec.afv.persistence.ClienteNumeroOrdemRep;
import br.com.midatec.afv.persistence.LimiteCreditoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.pedido.exeptions.PedidoLimitesLocalEstoqueException;
import br.com.midatec.afv.pedido.view.dialog.DialogProdutoConsumo;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;

/**
 * Holds one Pedido (mPedido) and the attached PedidoView between attachView and detachView. Most
 * methods dereference mView and mPedido without checks, so they expect a view to be attached and
 * an order to be loaded by inicializa or restorePedido first.
 */
public class PedidoPresenter extends BasePedidoPresenter implements Presenter<PedidoView> {

    /**
     * Request code passed to startForResult for the link chooser in enviaLinkB2B. Both
     * onActivityResult and onAcvitvityResultCancel answer it with mView.finaliza(), so the screen
     * closes whether or not the link was shared.
     */
    private static final int REQUEST_ENVIAR_LINK_B2B = 1112;

    /**
     * Handled in onActivityResult: the returned Cliente replaces the order's client, a Rascunho is
     * saved and the header is reinitialised.
     */
    public static final int REQUEST_VER_CLIENTE = 118;

    /**
     * Set by attachView and cleared by detachView; task callbacks that arrive after detachView
     * would dereference null, and finalizaPedidoInternal checks isViewAttached first for that
     * reason.
     */
    private PedidoView mView;
    /**
     * Created once in the constructor and disposed in detachView. A disposed CompositeDisposable
     * disposes anything added to it later straight away, so a link requested after detachView
     * never reaches its observer.
     */
    private final CompositeDisposable mCompositeDisposable;

    /**
     * The order being edited. inicializa, novoPedido and the REQUEST_TROCA_CABECALHO result
     * replace this reference, so callers must not keep an older one.
     */
    Pedido mPedido;

    // Pedido em edicao. O pedido ja foi salvo antes da
    // chamada para listar os pedidos.
    // Nessas situacao, quando o usuario pressionar o backUp
    // o presenter tomara outro comportamento diferente de ao fazer um
    // pedido novo
    private boolean isEdicao = false;

    // Se o usuario clicar em salvar, o pedido eh salvo
    // dependemdo do resultdo o clique em backButton devera setar
    // para comportamento diferente
    private boolean isPedidoSalvo;

    /**
     * Copied into the visit report by finalizaPedidoInternal when it is non-empty.
     */
    private String concorrentes;
    /**
     * Gate for the DialogProdutoConsumo step in verificaItens: at 0 the dialog is shown and the
     * save stops; accepting increments it and calls salvarPedido again, which then passes;
     * rejecting sets it back to 0.
     */
    private int showProdutoConsumoCheck;
    /**
     * Credit still available, read from LimiteCreditoRep during the save, or replaced by the
     * client's bonificação limit; showAvisosLimiteCred shows it formatted.
     */
    double mLimiteAtual;
    /**
     * Available limit minus the order value, e.g. 1000 − 1200 = −200; a negative value starts the
     * credit-limit rules in salvarPedido.
     */
    double mLimiteAposSalvarPedido;

    // representa o saldo atribuido ao representante logado
    private SaldoVerba mSaldoRepresentante;
    // representa o saldo de verba para bonificacao de cliente
    private SaldoVerbaBonificacao mSaldoVerbaBonificada;

    /**
     * Set through hasItensOnHold; when true, inicializa takes the order kept in PedidoHolder
     * instead of reloading it from the database, so unsaved item edits survive.
     */
    private boolean isItensOnHold = false;

    /**
     * When true, saving a venda order first opens PromocoesActivity. The REQUEST_PROMOCAO result
     * sets it to false so the second salvarPedido call goes on, and the totals callback sets it
     * back to true for the next attempt.
     */
    boolean verificaPromocao = true;

    /**
     * Filled during salvarPedido and drained by solicitaSenhas. As a stack it is asked in reverse
     * order: if SENHA_LIMITE_CRED is pushed before SENHA_MARGEM, the margin password is asked
     * first.
     */
    private Stack<Senha> mSenhasSolicitadas;
    /**
     * Drained by showAvisos after every password has been given; an empty stack leads to finaliza,
     * and a null stack does nothing.
     */
    private Stack<Aviso> mAvisos;

    /**
     * Passwords collected before saving; both credit kinds open the same credit password dialog in
     * solicitaSenhas.
     */
    private enum Senha {
        SENHA_MARGEM,
        SENHA_LIMITE_CRED_BONIF,
        SENHA_LIMITE_CRED,
    }

    /**
     * Warnings shown before saving. The two SOLICITA_DOCUMENTO values are pushed together with
     * setOrcamento(true), so those orders are saved as orçamento.
     */
    private enum Aviso {
        AVISO_LIMITE_CRED,
        AVISO_LIMITE_CRED_BONIF,
        SOLICITA_DOCUMENTO_CRED,
        SOLICITA_DOCUMENTO_CRED_BONIF,
    }

    /**
     * Injection runs only when a pedido component already exists; otherwise inicializaPedido,
     * restorePedido or the REQUEST_TROCA_CABECALHO result creates the component for mPedido and
     * injects then.
     */
    public PedidoPresenter() {
        if (GuaApp.getInstance().getPedidoComponent() != null) {
            GuaApp.getInstance().getPedidoComponent().inject(this);
        }

        mCompositeDisposable = new CompositeDisposable();
    }

    private void ajustaPrecoItens() {
        Param.getParam().isDuplicacaoIdentica();
        mPedido.clone();
    }

    /**
     * Starts from the repository's tables for the empresa, client, forma, selected condição and
     * fidelidade, then narrows them by up to three filters in turn. mFidelidadeSelecionada is
     * unboxed here, so it must be set first (inicializaPedido or restorePedido do that).
     */
    private List<TabelaPrecos> buscaTabelasPermitidas(FormaPagamento pagamento) {
        List<TabelaPrecos> tabelasPermitidas =
                TabelaPrecoRep.getInstance(getContext())
                        .getTabelasPrecoPermitidas(getPedido().getEmpresa(),
                                getPedido().getCliente(),
                                pagamento,
                                mCondicaoPagamentoSelecionada,
                                mFidelidadeSelecionada.doubleValue());

        // Fidelidade filter: a table with no fidelidade percentages is kept, and one with
        // percentages is kept only if one equals the selected value. For example with 95.0
        // selected, a table with [90.0, 95.0] stays and one with [90.0] goes.
        if (Param.getParam().isPermiteAlterarFidelidadePedido()) {
            List<TabelaPrecos> tabelasPermitidasAux = new ArrayList<>();
            for (int x = 0; x < tabelasPermitidas.size(); x++) {
                List<Double> percDescVigencia =
                        FidelidadeRep.getInstance(getContext()).getPercentuaisFidelidadeTabela(tabelasPermitidas.get(x).getCodigo());
                if (percDescVigencia == null || percDescVigencia.isEmpty()) {
                    tabelasPermitidasAux.add(tabelasPermitidas.get(x));
                } else {
                    for (int y = 0; y < percDescVigencia.size(); y++) {
                        if (mFidelidadeSelecionada.equals(percDescVigencia.get(y))) {
                            tabelasPermitidasAux.add(tabelasPermitidas.get(x));
                            break;
                        }
                    }
                }
            }

            tabelasPermitidas = tabelasPermitidasAux;
        }

        // Client restriction: a table stays only if one of its percentages equals the client's
        // descFidelidade exactly. Unlike the filter above, a table with an empty list is removed
        // here.
        if(mPedido.getCliente().isRestringeClienteFidelidade()){
            for(int i=0; i < tabelasPermitidas.size(); i++){
                boolean existeIgual = false;

                List<Double> perFid = FidelidadeRep.getInstance(getContext()).
                        getPercentuaisFidelidadeTabela(tabelasPermitidas.get(i).getCodigo());

                for (int o = 0; o < perFid.size(); o++) {
                    if (mPedido.getCliente().getDescFidelidade() == perFid.get(o).doubleValue()) {
                        existeIgual = true;
                    }
                }
                if(existeIgual == false){
                    tabelasPermitidas.remove(i);
                    // the next table moved into position i
                    i--;
                }
            }
        }

        // Frete filter, applied only when the client has a condicaoEntrega and the frete type may
        // not be changed by parameter.
        if (getPedido().getCliente().getCondicaoEntrega() != null &&
                !getPedido().getCliente().getCondicaoEntrega().equals("")) {
            if (!Param.getParam().isAlteraTipoFrete()) {
                List<TabelaPrecos> tabelasPermitidasAux = new ArrayList<>();
                // Only the first letter of the client's condicaoEntrega is compared.
                Character condEntregaCliente = getPedido().getCliente().getCondicaoEntrega().charAt(0);
                boolean existeIgual;
                for (int i = 0; i < tabelasPermitidas.size(); i++) {
                    existeIgual = false;
                    // A table with no tiposFrete is allowed for any client; otherwise a character
                    // of tiposFrete must match, e.g. "C;F" is kept for a client whose
                    // condicaoEntrega starts with 'F'.
                    if (tabelasPermitidas.get(i).getTiposFrete() == null || tabelasPermitidas.get(i).getTiposFrete().equals("")) {
                        tabelasPermitidasAux.add(tabelasPermitidas.get(i));
                    } else {
                        for (Character condEntregaTabela : tabelasPermitidas.get(i).getTiposFrete().toCharArray()) {
                            if ((condEntregaTabela.equals(';')
                                    && tabelasPermitidas.get(i).getTiposFrete().indexOf(condEntregaTabela) == tabelasPermitidas.get(i).getTiposFrete().length())
                                    || condEntregaTabela.equals(condEntregaCliente)) {
                                existeIgual = true;
                                break;
                            }
                        }
                        if (existeIgual) {
                            tabelasPermitidasAux.add(tabelasPermitidas.get(i));
                        }
                    }
                }
                tabelasPermitidas = tabelasPermitidasAux;
            }
        }
        return tabelasPermitidas;
    }


    /**
     * Sends the B2B order with the link chosen in DialogDataExpiracao. Nothing is sent offline;
     * the task runs through AsynchronousProviders bound to the view's fragment manager, and its
     * listener reports progress and errors on the view.
     */
    private void enviaB2BEFinaliza(final String link) {
        if (!AndroidUtil.isOnline(GuaApp.getInstance())) {
            getView().showError(R.string.title_fail, R.string.message_online);
            return;
        }

        EnviaUnicoPedidoTask enviaPedidoTask = AsynchronousProviders.of(EnviaUnicoPedidoTask.class, mView.getSupportFragmentManager());
        enviaPedidoTask.attachListener(new OnAsynchronousListener<B2BService.B2BResult>() {

            @Override
            public void onBegin(String key) {
                super.onBegin(key);
                getView().showLoad(R.string.message_sending_orders_b2b);

            }

            @Override
            public void onError(String key, Exception e) {
                super.onError(key, e);

                getView().showError(R.string.title_fail, R.string.message_error_noexplain);
            }

            // Hides the loader and releases the task from the fragment manager whether the send
            // worked or not.
            @Override
            public void onFinish(Asynchronous asynchronous) {
                super.onFinish(asynchronous);
                getView().hideLoad();
                asynchronous.finish(getView().getSupportFragmentManager());
            }

            @Override
            public void onSuccess(String key, B2BService.B2BResult value) {
                super.onSuccess(key, value);
                List<ClienteInvalido> pedidosErro = value.getPedidosComErro();

                // When some orders came back with errors, the dialog gets the error list, the
                // count sent and whether at least one was sent; the draft and the client flag are
                // left alone in that case.
                if(pedidosErro != null && !value.getPedidosComErro().isEmpty()) {
                    mView.showDialogPedidosNaoGerados(value.getPedidosComErro(),
                            value.getTotalPedidosEnviados(), value.getTotalPedidosEnviados() > 0 ? true : false);
                } else {
                    // start SendImagesS3Worker before deleting PedidoB2B
                    SendImagesS3Worker.start(mPedido.getEmpresa().getCodigo(), value.getContainerImages(), getString(R.string.progress_b2b));
                    removeRascunho();
                    getView().onB2BEnviado();

                    mPedido.getCliente().setTemB2B("S");
                    mPedido.getCliente().setTemB2B("S");
                    // Stores the temB2B value "S" for the client in the database as well, so the
                    // flag is kept after this screen closes.
                    ClienteRep.getInstance(getContext()).atualizaCampoB2B(mPedido.getCliente(), "S");

                }
            }
        });
        // Runs the task with the current order and the link from the expiry dialog.
        enviaPedidoTask.execute(enviaPedidoTask.param(mPedido, link));
    }

    /**
     * Android N and later require a mode flag; older versions only have the one-argument form.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }


    /**
     * Reached once the aviso stack is empty. B2B orders go to the expiry dialog and B2B send
     * instead of a local save. For venda orders with the finalisation question enabled and
     * superaPercLimite other than "0" or "2", the view shows its options, which come back through
     * selecaoPedido.
     */
    private void finaliza() {
        if (mPedido.isB2b()) {
            showDialogDataExpiracao();
            return;
        }

        if (Param.getParam().isPerguntaFinalizacaoHabilitada() && mPedido.getTipoPedido().isVenda()
                && !mPedido.getTipoPedido().getSuperaPercLimite().equals("0")
                && !mPedido.getTipoPedido().getSuperaPercLimite().equals("2")) {
            mView.showPedidoOpcoes();
        } else {
            salvaPedidoEFinaliza();
        }
    }

    /**
     * When the location parameter is "S" and both coordinates exist, stores them on the order and
     * asks for an address. finalizaPedidoInternal is called right after execute returns, so the
     * address only reaches the saved record if the callback has already run by then.
     */
    private boolean finalizaPedido() {
        if ("S".equals(Param.getParam().getUtilizaLocalizacao())) {
            Pair localizacao = LocationService.locationPair(getContext());
            if (localizacao.first != null && localizacao.second != null) {
                mPedido.setLatitude((Double) localizacao.first);
                mPedido.setLongitude((Double) localizacao.second);
                new ReverseGeocodingExecutor(getContext())
                        .execute((Double) localizacao.first, (Double) localizacao.second,
                                new GeocodingCallback() {
                    public void onAddressReceived(String address) {
                        String endereco = address;
                        if (!StringUtils.isNullOrEmpty(address)) {
                            endereco = address.trim();
                            // A trailing comma is swapped for a space, e.g. "Rua A, 10," becomes
                            // "Rua A, 10 ".
                            if (endereco.charAt(endereco.length() - 1) == ',') {
                                endereco = StringUtils.replaceAtPosition(endereco,
                                        endereco.length() - 1, ' ');
                            }

                            mPedido.setEnderecoVenda(endereco);
                        }
                    }

                    public void onError(String message) {
                        Log.e("RGeocodingExecutor", message);
                    }
                });
                return finalizaPedidoInternal();
            }
        }
        return finalizaPedidoInternal();
    }

    /**
     * Persists the order and its side effects in this order: web proposal status, database row,
     * client status, visit report, verba balances, then draft removal. Returns false without
     * saving when no view or context exists or the insert fails, and callers then only hide the
     * loader.
     */
    final boolean finalizaPedidoInternal() {
        if (!isViewAttached()) {
            Log.w("PedidoPresenter", "finalizaPedidoInternal invoked without attached view; aborting.");
            return false;
        }

        // By operator precedence the block runs only when a web proposal exists and at least one
        // of these holds: the "ignore limits" parameter is off, the type is neither troca nor
        // bonificação, or the type is aprovacaoProposta.
        if ((!Param.getParam().isIgnoraLimitesNaoVenda()
                || !mPedido.getTipoPedido().isTroca() && !mPedido.getTipoPedido().isBonificacao()
                || GuaSharedRep.getInstance().hasPropostaWeb() && mPedido.getTipoPedido().isAprovacaoProposta())
                && GuaSharedRep.getInstance().hasPropostaWeb()) {
            // Items not yet approved are blocked with motivo "exigeAprovacao", so
            // hasItensBloqueados below reports them.
            if (mPedido.getTipoPedido().isAprovacaoProposta()) {
                // items not yet approved must go through proposal approval
                for (ItemPedido itemPedido : mPedido.getItens()) {
                    if (!itemPedido.isItemPropAprovado()) {
                        itemPedido.setItemPropBloqueado("S");
                        itemPedido.setMotivoProposta("exigeAprovacao");
                    }
                }
            }

            boolean hasItensBloqueados = hasItensBloqueados();
            if ((mPedido.getStatus() == null || !mPedido.getStatus().equals("PROPOSTA WEB APROVADA"))
                    && mPedido.getStatusProposta() != null) {
                mPedido.getStatusProposta().equals("PROPOSTA WEB APROVADA");
            }

            // Any blocked item turns the order into an orçamento with status and statusProposta
            // "PROPOSTA WEB REPROVADA"; otherwise the proposal fields are emptied.
            if (hasItensBloqueados) {
                mPedido.setStatus("PROPOSTA WEB REPROVADA");
                mPedido.setOrcamento(true);
                mPedido.setProposta("S");
                mPedido.setStatusProposta("PROPOSTA WEB REPROVADA");
            } else {
                mPedido.setStatusProposta("");
                mPedido.setProposta("");
            }
        }

        Context context = getContext();
        if (context == null) {
            return false;
        }

        // If the insert fails, none of the later updates run, so no client, visit or balance
        // changes are written for an order that was not stored.
        if (!PedidoRep.getInstance(context).insertOrUpdate(mPedido, mNumeroCasasDecimais)) {
            if (mView != null) {
                mView.showPedidoError(BasePedidoView.ERRO_INSERCAO_BANCO);
            }
            return false;
        }

        // Records the last purchase, then moves a client whose status is not "A", "N" or "P" to
        // "A", in memory and in the database.
        ClienteRep.getInstance(context).updateUltimaCompra(mPedido.getCliente(), true);
        if (!mPedido.getCliente().isStatus("A") && !mPedido.getCliente().isStatus("N")
                && !mPedido.getCliente().isStatus("P")) {
            mPedido.getCliente().setStatus("A");
            ClienteRep.getInstance(context).setAtivo(mPedido.getCliente());
        }

        // The visit report comes from the view; its end hour is the current time in 24-hour
        // "HH:mm" form, e.g. "14:05", and it is linked to the order's ERP number.
        ItemRelatorioVisita relatorioVisita = mView.getRelatorioVisita();
        if (relatorioVisita != null) {
            Date agora = Calendar.getInstance(new Locale("pt", "br")).getTime();
            relatorioVisita.setHoraFinal(new SimpleDateFormat("HH:mm").format(agora));
            relatorioVisita.setPedido("S");
            relatorioVisita.setPedidoCodigo(mPedido.getNumeroPedidoERP());
            // A report without a preCliente value is marked "C".
            if (relatorioVisita.getPreCliente() == null) {
                relatorioVisita.setPreCliente("C");
            }

            if (!StringUtils.isNullOrEmpty(concorrentes)) {
                relatorioVisita.setConcorrentes(concorrentes);
            }

            boolean visitaInserida = false;

            // A report carrying a non-sale motivo is switched to the VENDA motivo with an empty
            // observation. Then either the client's previous visit row is updated with the new end
            // hour and order code, or a new row is inserted.
            if (relatorioVisita.getMotivoNaoVenda() != null && relatorioVisita.getMotivoNaoVenda().getTipo() != MotivoNaoVenda.VENDA) {
                relatorioVisita.setMotivoNaoVenda(MotivoNaoVendaRep.getInstance(context).getPorTipo(MotivoNaoVenda.VENDA));
                relatorioVisita.setObservacao("");

                Pair visitaAnterior = ItemRelatorioVisitaRep.getInstance(getContext())
                        .shouldUpdatePreviousVisit(relatorioVisita.getCliente());
                if ((Boolean) visitaAnterior.first) {
                    ItemRelatorioVisita anterior = (ItemRelatorioVisita) visitaAnterior.second;
                    ItemRelatorioVisitaRep.getInstance(getContext())
                            .updateItemRelatorioVisita(mPedido.getCliente().getCodigoCliente(),
                                    anterior.getPedidoCodigo(), anterior.getHoraFinal(),
                                    relatorioVisita.getHoraFinal(), relatorioVisita.getPedidoCodigo());
                } else {
                    visitaInserida = ItemRelatorioVisitaRep.getInstance(getContext()).insert(relatorioVisita);
                }
            }

            // If the insert above succeeded the || stops there; otherwise, including after the
            // update branch, an insert is attempted here. The toast shows only when one of them
            // returned true.
            if (visitaInserida || ItemRelatorioVisitaRep.getInstance(context).insert(relatorioVisita)) {
                mView.showToast(R.string.relatorio_visita_salvo);
            }
        }

        // Verba balances change only for real orders, not orçamentos: the representative's balance
        // is debited by getVerbaUtilizada and written back.
        if (!mPedido.isOrcamento()) {
            if (mSaldoRepresentante != null) {
                mSaldoRepresentante.debitaSaldo(mPedido.getVerbaUtilizada());
                SaldoRep.getInstance(context).insert(mSaldoRepresentante);
            }

            // The bonificação balance changes only when that parameter is on, by the order's
            // getVerbaBonificada.
            if (Param.getParam().isUtilizaVerbaBonificada()) {
                if (mSaldoVerbaBonificada != null) {
                    mSaldoVerbaBonificada.atualizaSaldo(mPedido.getVerbaBonificada());
                    SaldoVerbaBonificacaoRep.getInstance().insert(mSaldoVerbaBonificada);
                }
            }
        }

        // The client's Rascunho is dropped once the order is stored.
        Rascunho.removeRascunho(mPedido.getCliente().getCodigoCliente());
        return true;
    }

    /**
     * Shared by both password dialogs. Success pops the next password through solicitaSenhas;
     * cancel and error do nothing, so the chain stops there with no save.
     */
    private GuaDialog.OnPassListener getDefaultOnPassListener() {
        return new GuaDialog.OnPassListener() {
            @Override
            public void onSucess() {
                solicitaSenhas();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError() {
            }
        };
    }

    /**
     * Keeps the fields whose getObrigatorio equals the filter exactly; novoPedido passes "S" to
     * get the mandatory ones.
     */
    private static List<CamposAdicionais> getFilterOutput(List<CamposAdicionais> objects, String filter) {
        List<CamposAdicionais> filtered = new ArrayList<>();
        for (CamposAdicionais object : objects) {
            if (object.getObrigatorio().equals(filter)) {
                filtered.add(object);
            }
        }

        return filtered;
    }

    /**
     * Maps a warning to the message code passed to showAviso. The two document warnings pick one
     * of two codes depending on whether the client has a document, per Utils.hasDocumentoCliente.
     */
    private int getMessageByAviso(Aviso aviso) {
        switch (aviso) {
            case AVISO_LIMITE_CRED:
                return 444;
            case AVISO_LIMITE_CRED_BONIF:
                return 445;
            case SOLICITA_DOCUMENTO_CRED:
                if (hasDocumentoCliente()) {
                    return 447;
                } else {
                    return 448;
                }
            case SOLICITA_DOCUMENTO_CRED_BONIF:
                if (hasDocumentoCliente()) {
                    return 449;
                } else {
                    return 450;
                }
        }

        return -1;
    }

    /**
     * Fills a new order's header from a template: the default PedidoPadrao for a new client,
     * otherwise the client's last order of the given type. Returns mPedido unchanged for a null
     * client. The client's own settings take priority field by field, and the last order fills
     * what the client lacks.
     */
    private Pedido getPedidoPadrao(Cliente cliente, String tipoPedido) {
        if (cliente == null)
            return mPedido;
        else
            mPedido.setTipoCalculoFrete(cliente.getTipoCalculoFrete());
        Pedido ultimo = null;
        // The default order is used only for clients flagged isNovo.
        Pedido pedidoPadrao = cliente.isNovo() ? PedidoPadraoRep.getInstance(getContext()).getPedido(): null;

        if(pedidoPadrao != null)
            ultimo = pedidoPadrao;
        else
            ultimo = PedidoRep.getInstance(getContext()).getUltimoPedido(cliente, tipoPedido);
        Empresa empresaPadrao = EmpresaRep.getInstance(getContext()).getById(cliente.getEmpresaPadrao());

        // Empresa: the client's empresaPadrao when it exists, else the last order's, else null.
        Empresa empresa = empresaPadrao != null ? empresaPadrao : ultimo != null ? ultimo.getEmpresa() : null;

        mPedido.setEmpresa(empresa);
        TipoPedido tipo =
                ultimo  != null                            ? ultimo.getTipoPedido()                                           : null;
        // Any non-null tipoPedido argument switches the type to the EXIGEVENDABONIFICADA type from
        // the repository; the argument's value itself is not used. Both callers here pass null, so
        // the type comes from the last order.
        tipo =      tipoPedido != null  ? TipoPedidoRep.getInstance(getContext()).getTipoPedidoPorTipo(TipoPedidoRep.EXIGEVENDABONIFICADA): tipo;
        mPedido.setTipoPedido(tipo);

        // Frete letter: the client's condicaoEntrega when retornaFretePorLetra recognises it, else
        // the last order's non-blank frete, else CIF.
        String frete =  retornaFretePorLetra(cliente.getCondicaoEntrega()).length()>0
                                        ? cliente.getCondicaoEntrega()
                                        : ultimo != null && !ultimo.getFrete().trim().isEmpty()
                                            ? ultimo.getFrete() //pega tipo de frete ultimo pedido do cliente
                                            : Frete.TipoFrete.C.getValue(); //pega frete CIF padrao


        // The letter is stored on the order only when retornaFretePorLetra recognises it; the
        // values below are still looked up by its first character.
        if(!retornaFretePorLetra(frete).isEmpty())
            mPedido.setFrete(frete); //seta tipo de frete do cliente (var: frete) na classe Pedido


        int pagadorFrete = 0;

        // Percent, m³ value, payer and calculation type come from the client's Frete for this
        // letter and empresa; if the client has none for the letter, the order keeps its current
        // values.
        if (frete != null) {
            Frete freteCliente = cliente.getFrete(frete.charAt(0),
                    mPedido.getEmpresa() != null ? mPedido.getEmpresa().getCodigo() : null);
            if (freteCliente != null) { //Cliente possui o frete
                mPedido.setPercentualFrete(freteCliente.getPercentualFrete());
                mPedido.setVrMetroCubicoFrete(freteCliente.getValorMetroCubico());
                // An empty pagadorFretePadrao gives payer 0; any other value must parse as an
                // integer.
                mPedido.setPagadorFrete(!freteCliente.getPagadorFretePadrao().isEmpty() ? Integer.parseInt(freteCliente.getPagadorFretePadrao()): pagadorFrete);
                // Calculation type rule: empty uses the client's type, a negative number uses the
                // Param default, anything else is used as is. For example "2" gives 2, "-1" gives
                // the parameter value and "" gives the client's.
                this.mPedido.setTipoCalculoFrete(
                        ( !freteCliente.getTipoCalculoFrete().isEmpty()
                          ?
                            ( (Integer.parseInt(freteCliente.getTipoCalculoFrete()) >= 0)
                              ? Integer.parseInt(freteCliente.getTipoCalculoFrete())
                              : Param.getParam().getTipoCalculoFrete()
                            )
                          : cliente.getTipoCalculoFrete()
                        )
                );
            }
        } else {
            // This branch reads the first entry of the client's frete list, so that list must not
            // be empty here.
            String codEmpresa = null;
            if(getPedido().getEmpresa() != null)
            {
                codEmpresa = getPedido().getEmpresa().getCodigo();
            }

            mPedido.setPercentualFrete(cliente.getPercentualFrete(Frete.TipoFrete.C,codEmpresa));
            mPedido.setVrMetroCubicoFrete(cliente.getVrMetroCubicoFrete(Frete.TipoFrete.C,codEmpresa));
            mPedido.setPagadorFrete(  !cliente.getFreteList().get(0).getPagadorFretePadrao().isEmpty()
                                    ? Integer.parseInt(cliente.getFreteList().get(0).getPagadorFretePadrao())
                                    : pagadorFrete
            );
            this.mPedido.setTipoCalculoFrete(
                    (!cliente.getFreteList().get(0).getTipoCalculoFrete().isEmpty()
                            ?
                            ( (Integer.parseInt(cliente.getFreteList().get(0).getTipoCalculoFrete()) >= 0)
                                    ?
                     Integer.parseInt(cliente.getFreteList().get(0).getTipoCalculoFrete())
                                : Param.getParam().getTipoCalculoFrete()
                            )
                            : cliente.getTipoCalculoFrete()
                    )
            );
        }

        // The client carries the same calculation type, in step with restorePedido, which notes
        // that the desconto map reads it from the client.
        this.mPedido.getCliente().setTipoCalculoFrete(this.mPedido.getTipoCalculoFrete());

        // Price table: the client's table under the empresaPadrao, else the last order's table.
        TabelaPrecos tabela = empresaPadrao != null ?
                TabelaPrecoRep.getInstance(getContext()).getById(cliente.getCodigoTabPreco(), empresaPadrao.getCodigo())
                : null;

        tabela = tabela == null ? ultimo != null ? ultimo.getTabelaPreco() : null : tabela;
        mPedido.setTabelaPreco(tabela);
        // Forma and condição are copied from the last order, or set to null when there is none.
        FormaPagamento forma = ultimo != null ? ultimo.getFormaPagto() : null;
        mPedido.setFormaPagto(forma);
        CondicaoPagamento condicao = ultimo != null ? ultimo.getCondicaoPagto() : null;
        mPedido.setCondicaoPagto(condicao);

        // The twelve prazos are copied only from a last order.
        if (ultimo != null) {
            mPedido.setPrz1(ultimo.getPrz1());
            mPedido.setPrz2(ultimo.getPrz2());
            mPedido.setPrz3(ultimo.getPrz3());
            mPedido.setPrz4(ultimo.getPrz4());
            mPedido.setPrz5(ultimo.getPrz5());
            mPedido.setPrz6(ultimo.getPrz6());
            mPedido.setPrz7(ultimo.getPrz7());
            mPedido.setPrz8(ultimo.getPrz8());
            mPedido.setPrz9(ultimo.getPrz9());
            mPedido.setPrz10(ultimo.getPrz10());
            mPedido.setPrz11(ultimo.getPrz11());
            mPedido.setPrz12(ultimo.getPrz12());

        // With open prazos, the condição is looked up by the order's prazo médio. If none is
        // found, the condição is cleared and all prazos set to 0; if one is found, the order's
        // current condição gets the order's open prazo list, and the found object is not stored.
        if ( mPedido.getCondicaoPagto()!=null && Param.getParam().isPrazoAberto()){
            condicao = CondicaoPagamentoRep.getInstance( getContext() ).getCondicaoPagamento(mPedido.getPrazoMedio());

                if(condicao == null){
                    this.mPedido.setCondicaoPagto(null);
                    this.mPedido.setPrazos(0,0,0,0,0,0,0,0,0,0,0,0);
                }else{
                    mPedido.getCondicaoPagto().setPrazoList(Ints.toArray(mPedido.getListaPrazoAberto()));
                }
        }

        }


    // Transportadora: the last order's when it has a codigo, else the client's when it has one,
    // else null.
    Transportadora transportadora = getUltimaTransportadora(ultimo, cliente);
    mPedido.setTransportadora(transportadora);

    // Fidelidade: the client's descFidelidade when it is not 0, else the last order's value, else
    // 100. Values below 0 or above 100 become 100, so 120 gives 100 and a client with 0 and no
    // last order gets 100.
    double desconto = cliente.getDescFidelidade() == 0.0 ? ultimo != null ? ultimo.getFidelidade() : 100.0
                : cliente.getDescFidelidade();
    desconto = (desconto < 0.0 || desconto > 100.0) ? 100.0 : desconto;
    mPedido.setFidelidade(desconto);

    // The bonificação percentage is taken only from a last order.
    if (ultimo != null) {
        mPedido.setPercentualBonificacao(ultimo.getPercentualBonificacao());
    }

    return mPedido;
    }

    /**
     * The last order wins over the client; a transportadora without a codigo counts as missing.
     */
    private Transportadora getUltimaTransportadora(Pedido ultimo, Cliente cliente) {
        if (ultimo != null && ultimo.getTransportadora() != null && ultimo.getTransportadora().getCodigo() != null)
        {
            return ultimo.getTransportadora();
        } else if (cliente != null && cliente.getTransportadora() != null && cliente.getTransportadora().getCodigo() != null) {
            return cliente.getTransportadora();
        }
        return null;
    }

    /**
     * Delegates to Utils for the order's client; getMessageByAviso uses it to choose a message.
     */
    private boolean hasDocumentoCliente() {
        return Utils.hasDocumentoCliente(mPedido.getCliente());

    }

    /**
     * True as soon as one item is proposal-blocked; a null item list gives false.
     */
    private boolean hasItensBloqueados() {
        if(mPedido.getItens() != null) {
            for (ItemPedido item : mPedido.getItens()) {
                if (item.isItemPropostaBloqueado())
                    return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one item is not approved in the proposal; a null item list gives false.
     */
    private boolean hasItensReprovados() {
        if(mPedido.getItens() != null) {
            for (ItemPedido item : mPedido.getItens()) {
                if (!item.isItemPropAprovado())
                    return true;
            }
        }
        return false;
    }

    /**
     * False when any item has a negative entry sequence, true otherwise, including for an empty
     * list; inicializa renumbers the items when it returns false.
     */
    private boolean hasSequencia(){
        for(ItemPedido item : mPedido.getItens()){
            if(item.getSequenciaDigitacao() < 0){
                return false;
            }
        }
        return true;
    }

    /**
     * Pushes mPedido into the view and the base presenter's selected fields, then revalidates the
     * header as a chain: empresa, tipo, forma, condição and tabela, each list loaded only after
     * the previous choice proved valid, because each list depends on that choice. Invalid choices
     * are cleared, and the selections are finally written back to the order.
     */
    private void inicializaPedido() {
        // Creates and injects the pedido component on first use, since the constructor skips
        // injection when none exists.
        if(GuaApp.getInstance().getPedidoComponent() == null) {
            GuaApp.getInstance().createPedidoComponent(mPedido);
            GuaApp.getInstance().getPedidoComponent().inject(this);
        }
        Log.i("PedidoInit", "Passou aqui." );
        setNumeroCasasDecimais(mEmpresa);
        mView.setOrcamento(mPedido.isOrcamento());
        mView.setB2B(mPedido.isB2b());
        mView.setTranportadora(mPedido.getTransportadora());
        mView.setObservacao(mPedido.getObservacao());
        mView.setObservacaoInterna(mPedido.getObservacaoInterna());
        mView.setNomeComprador(mPedido.getNomeComprador());
        mView.setNumeroCliente(mPedido.getNumeroPedidoCliente());
        mView.setOrdemProgramada(mPedido.isOrdemProgramada());
        mView.setDataBaseFat(mPedido.getDataBaseFat());
        mView.setPermiteEntregaParcial(mPedido.isPermiteEntregaParcial());
        mView.setIsSomaFrete(mPedido.isSomaFrete());

        // Marked "N" when the installation integrates with Repmais and "S" otherwise.
        mPedido.setEnviadoRepmais( GuaSharedRep.getInstance().isIntegradoRepmais() ? "N" : "S" );
        // The preposto comes from the order's representative when there is one, else from the
        // parameters.
        mPedido.setPreposto(mPedido.getmRepresentante() != null ? mPedido.getmRepresentante().getPreposto()
                : Param.getParam().getPreposto());
        mFormaPagamentoSelecionada = mPedido.getFormaPagto();
        mCondicaoPagamentoSelecionada = mPedido.getCondicaoPagto();
        mFatorDescontoSelecionado = mPedido.getDesconto();
        mTabelaSelecionada = mPedido.getTabelaPreco();
        // A frete already selected is kept; restoreCabecalhoPedido relies on this, since it sets
        // mFreteSelecionado before calling here.
        if (mFreteSelecionado == null) {
            mFreteSelecionado = new Frete(mPedido.getFrete(), mPedido.getPercentualFrete(),
                    mPedido.getVrMetroCubicoFrete(),
                    Integer.toString(mPedido.getPagadorFrete()),
                    Integer.toString(mPedido.getTipoCalculoFrete()),
                    mPedido.getTipoBaseFrete());
        }
        mFidelidadeSelecionada = mPedido.getFidelidade();
        mMargemIdealSelecionada = mPedido.getValorMargemIdealCab();
        mPercBonificacaoSelecionada = mPedido.getPercentualBonificacao();
        // The desconto for the selected fidelidade comes from its Fidelidade record, or is 0 when
        // none exists.
        if(mFidelidadeSelecionada != null){
            Fidelidade fidelidade = FidelidadeRep.getInstance(GuaApp.getInstance()).getFidelidade(mPedido.getEmpresa(), mFidelidadeSelecionada);
            mPedido.setDescontoFidelidade(fidelidade == null ? 0.0 : fidelidade.getDesconto());
        }

        // Alerta quando o percentual de fidelidade do cliente nao esta entre os permitidos
        mFidelidadeList = FidelidadeRep.getInstance(getContext()).getPercentuaisPermitidos();
        if(mFidelidadeList.size() > 0){
            // The alert applies when the parameter is set, or when the client has altFidelidade
            // and restricts fidelidade; it fires if the client's descFidelidade equals none of the
            // allowed percentages.
            if(Param.getParam().isExibeBloqueadoDocUnico()||
               mPedido.getCliente().getAltFidelidade() != null &&
               mPedido.getCliente().isRestringeClienteFidelidade()
             )   {
                boolean temPercentual = false;
                for (int i = 0; i < mFidelidadeList.size(); i++) {
                    if (mPedido.getCliente().getDescFidelidade() == mFidelidadeList.get(i).doubleValue()) {
                        temPercentual = true;
                    }
                }
                if (!temPercentual) {
                    mView.showRestricaoAlert();
                }
            }
        }
        // An order's own delivery date wins. Otherwise today plus the client-empresa prazo when it
        // is above 0, else today plus prazoMinimoEnt when that is below 999; otherwise no date is
        // set.
        if (mPedido.getDataPrevistaEntrega() != null) {
            mView.setDataPrevistaEntrega(mPedido.getDataPrevistaEntrega());
        } else {
            ClientePrazoEntrega clientePrazoEntrega = null;
            if (mPedido.getCliente() != null && mPedido.getEmpresa() != null) {
                clientePrazoEntrega = ClientePrazoEntregaRep.getInstance(getContext()).getPrazoClienteEmpresa(mPedido.getCliente().getCodigoCliente(), mPedido.getEmpresa().getCodigo());
            }
            if (clientePrazoEntrega != null && clientePrazoEntrega.getPrazo() > 0) {
                mView.setDataPrevistaEntrega(DataUtil.somaToHoje(clientePrazoEntrega.getPrazo()));

            } else if (mPedido.getCliente().getPrazoMinimoEnt() < 999) {
                mView.setDataPrevistaEntrega(DataUtil.somaToHoje(mPedido.getCliente().getPrazoMinimoEnt()));
            }
        }

        // Decimal places follow the empresa, or 2 without one.
        mNumeroCasasDecimais = mPedido.getEmpresa() != null ? mPedido.getEmpresa().getEmpresaDecimais() : 2;
        String desconto = toDecimal(mPedido.getDesconto(), mNumeroCasasDecimais);
        // A negative desconto is shown as a fator without its sign, e.g. −5 appears as fator 5; a
        // positive one fills the desconto field, and 0 fills neither.
        if(mPedido.getDesconto() < 0) {
            desconto = toDecimal(mPedido.getDesconto() * -1.0);
            mView.setFator(desconto);
        } else if(mPedido.getDesconto() > 0){
            mView.setDesconto(desconto);
        }


        mView.setBonificacao(FormatUtil.toDecimal(Double.valueOf(mPedido.getPercentualBonificacao())));
        mView.setPercDescontoFinanceiro(FormatUtil.toDecimal(Double.valueOf(mPedido.getPercDescontoFinanceiro())));
        carregaListasAutocompletes(AUTOCOMPLETE_REPRESENTANTE, AUTOCOMPLETE_EMPRESA);
        showAutoCompletes(AUTOCOMPLETE_REPRESENTANTE, AUTOCOMPLETE_EMPRESA);
        updateViewState();
        // An empresa no longer valid is dropped; a valid one sets decimals and reloads parameters
        // for the stored PAR_CODIGO and this empresa.
        if (mPedido.getEmpresa() != null) {
            if( !isEmpresaValida(mPedido.getEmpresa()) ){
                mPedido.setEmpresa(null);
            }else{
                setNumeroCasasDecimais(mPedido.getEmpresa());
                // Parameters are reloaded before the tipo list is built, so that list and the
                // later checks read values for this empresa.
                ParametrosRep.getInstance(getContext()).load(sharedPreferences.getString("PAR_CODIGO",""), mPedido.getEmpresa().getCodigo());
            }
        }
        carregaListasAutocompletes(AUTOCOMPLETE_TIPOPEDIDO);
        showAutoCompletes(AUTOCOMPLETE_TIPOPEDIDO);

        // Each level below runs only when the level above is set and valid; an invalid tipo is
        // cleared and forma, condição and tabela are left unchecked.
        if (mPedido.getTipoPedido() != null) {
            if(!isTipoPedidoValido(mPedido.getTipoPedido())){
                mPedido.setTipoPedido(null);
            }else{
                carregaListasAutocompletes(AUTOCOMPLETE_FORMA);
                showAutoCompletes(AUTOCOMPLETE_FORMA);

                // This tests the order's forma, while the validity check and the reset below use
                // mFormaPagamentoSelecionada.
                if (mPedido.getFormaPagto() != null) {
                    if(!isFormaPagamentoValida(mFormaPagamentoSelecionada)){
                        mFormaPagamentoSelecionada = null;
                    }else{
                        carregaListasAutocompletes(AUTOCOMPLETE_CONDICAO);
                        showAutoCompletes(AUTOCOMPLETE_CONDICAO);
                        if (mCondicaoPagamentoSelecionada != null) {
                            if(!isCondicaoValida(mCondicaoPagamentoList, mCondicaoPagamentoSelecionada)){
                                mCondicaoPagamentoSelecionada    = null;
                                if(Param.getParam().isPrazoAberto()) {
                                    // With open prazos an invalid condição also gets −1 in every
                                    // prazo, and the price table field is reopened for choice.
                                    this.mPedido.setPrazos(-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1);
                                }
                                mView.enableTabelaPreco(true);
                            }else{
                              // A valid condição under open prazos receives the order's own prazo
                              // list before the tabela list is built.
                              if(Param.getParam().isPrazoAberto()) {
                                mCondicaoPagamentoSelecionada.setPrazoList(Ints.toArray(mPedido.getListaPrazoAberto()));
                              }
                                carregaListasAutocompletes(AUTOCOMPLETE_TABELA);
                                showAutoCompletes(AUTOCOMPLETE_TABELA);
                                if (mTabelaSelecionada != null) {
                                    if(!isTabelaPrecoValida(mTabelaPrecosList, mTabelaSelecionada)){
                                        mTabelaSelecionada = null;
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // Without a forma, condição and tabela selections are both cleared.
                    mCondicaoPagamentoSelecionada    = null;
                    mTabelaSelecionada = null;
                }
            }
        }
        // The transportadora list is loaded so its validity can be checked; an invalid one is
        // cleared on the order and the view.
        carregaListasAutocompletes(AUTOCOMPLETE_TRANSPORTADORA);
        if(!isTransportadoraValida(mPedido.getTransportadora())){
            mPedido.setTransportadora(null);
            mView.setTranportadora(null);
        }
        carregaListasAutocompletes(AUTOCOMPLETE_ENDERECO_ENTREGA);
        showAutoCompletes(AUTOCOMPLETE_ENDERECO_ENTREGA);
        // No additional address for the client disables that field.
        if(mEderecoAdicionalList.isEmpty()){
            mView.enableEnderecoAdicional(false);
        }
        // An invalid delivery address is stored as code −1.
        if(!isEnderecoEntregaValido(mPedido.getCliente())){
            mPedido.setCodigoEnderecoEntrega(-1);
            mView.setEnderecoEntrega(null);
        }
        // The address is looked up by the stored code as text; −1 or an unknown code yields null
        // and leaves the field as is.
        EnderecoAdicional enderecoEntrega = EnderecoAdicionalRep.getInstance(getContext()).getById(String.valueOf(mPedido.getCodigoEnderecoEntrega()));
        if(enderecoEntrega != null) {
            mView.setEnderecoEntrega(enderecoEntrega);
        }
        carregaListasAutocompletes(AUTOCOMPLETE_FIDELIDADE);
        showAutoCompletes(AUTOCOMPLETE_FIDELIDADE);
        // An invalid fidelidade falls back to 100.
        if(!isFidelidadeValida(mPedido.getFidelidade())){
            mFidelidadeSelecionada    = 100.0;
        }
        carregaListasAutocompletes(AUTOCOMPLETE_FRETE);
        showAutoCompletes(AUTOCOMPLETE_FRETE);

        // Writes the checked selections back, so a choice cleared above also becomes null on the
        // order.
        mPedido.setFormaPagto(mFormaPagamentoSelecionada);
        mPedido.setCondicaoPagto(mCondicaoPagamentoSelecionada);
        mPedido.setDesconto(mFatorDescontoSelecionado);
        mPedido.setTabelaPreco(mTabelaSelecionada);
        // Frete stores the enum name or null; the fields below read mFreteSelecionado directly, so
        // it must not be null at this point.
        mPedido.setFrete(mFreteSelecionado != null && mFreteSelecionado.getTipoFrete() != null ? mFreteSelecionado.getTipoFrete().name() : null);
        mPedido.setPercentualFrete(mFreteSelecionado.getPercentualFrete());
        // The payer text must parse as an integer here; an empty string would throw.
        mPedido.setPagadorFrete(Integer.parseInt(mFreteSelecionado.getPagadorFretePadrao()));
        // Same rule as getPedidoPadrao: a negative value uses the Param default and an empty one
        // uses the client's type.
        mPedido.setTipoCalculoFrete(
                (!mFreteSelecionado.getTipoCalculoFrete().isEmpty()
                        ?
                        ((Integer.parseInt(mFreteSelecionado.getTipoCalculoFrete()) >= 0)
                                ? Integer.parseInt(mFreteSelecionado.getTipoCalculoFrete())
                                : Param.getParam().getTipoCalculoFrete()
                        )
                        : mPedido.getCliente().getTipoCalculoFrete()
                )
        );
        mPedido.setVrMetroCubicoFrete(mFreteSelecionado != null ? mFreteSelecionado.getValorMetroCubico() : 0);
        mPedido.setTipoBaseFrete(mFreteSelecionado.getTipoBaseFrete());
        mPedido.setFidelidade(mFidelidadeSelecionada);
        mPedido.getCliente().setTipoCalculoFrete(this.mPedido.getTipoCalculoFrete());
        mView.setValorFrete(String.valueOf(mPedido.getFreteValor()));

        // An approved web proposal unblocks every item.
        if(mPedido.getStatus() != null
                && !mPedido.getStatus().isEmpty()
                && mPedido.getStatus().equals("PROPOSTA WEB APROVADA")){

            for (ItemPedido item : mPedido.getItens()) {
                item.setItemPropBloqueado("N");
            }
        }
        EnderecoEntregaPedido enderecoEntregaPedido = null;
        // The delivery record is looked up only when number, tipo and empresa code all exist.
        if (mPedido.getNumeroPedidoERP() != null && mPedido.getTipoPedido() != null && mPedido.getEmpresa() != null && mPedido.getEmpresa().getCodigo() != null) {
            enderecoEntregaPedido = EnderecoEntregaPedidoRep.getInstance(getContext()).getByPedido(mPedido.getNumeroPedidoERP(), mPedido.getTipoPedido().getCodigo(), mPedido.getEmpresa().getCodigo());
        }
        if(enderecoEntregaPedido != null){
            mView.setEnderecoEntregaPedido(enderecoEntregaPedido);
        }
        // The suframa desconto is shown for clients with tipoPessoa "F", and showPedido then hands
        // the whole order to the view.
        mView.showDescontoSuframa(mPedido.getCliente().getTipoPessoa().equals("F"));
        mView.showPedido(mPedido);
    }

    /**
     * Item and limit rules in order; a failed rule shows its error and returns false. Some
     * bonificação cases save the order themselves through salvaPedidoEFinaliza and still return
     * false, so the caller stops its own flow after a save has already happened. Orçamentos skip
     * everything after the verba checks.
     */
    private boolean isItensValidos(boolean ignorarTabelaPreco) {
        // Valida o percentual mínimo de comissão exigido pelos parâmetros.
        if (mPedido.getTipoPedido().geraComissao() && Param.getParam().getComissaoMinima() > 0d && Param.getParam().getComissaoMinima() > mPedido.getPercentualComissao()) {
            mView.showPedidoError(BasePedidoView.ERRO_COMISSAO_MINIMA, FormatUtil.toDecimal(mPedido.getPercentualComissao()), FormatUtil.toDecimal(Param.getParam().getComissaoMinima()));
            return false;
        } else if(Param.getParam().isPcvAd()) {
            HashMap comissaoPorItem = null;

            // Per-item commission is loaded only when the type uses a price table and tables are
            // not ignored; otherwise null is passed to PoliticaComissaoMargem.
            if(!ignorarTabelaPreco && mPedido.getTipoPedido().utilizaTabelaPreco()){
                comissaoPorItem = ComissaoRep.getInstance(getContext()).getComissaoPedido(mPedido);
            }

            if(PoliticaComissaoMargem.bloqueia(mPedido.getItens(),comissaoPorItem, mPedido.getTipoPedido())) {
                mView.showPedidoError(BasePedidoView.ERRO_COMISSAO_PCV);
                return false;
            }
        }

        // The bonificação value allowed for this ERP number caps bonificação types that require a
        // venda.
        double valorBonificacaoPermitida = PedidoRep.getInstance(getContext()).getValorBonificacaoPermitida(mPedido.getNumeroPedidoERP());

        if (mPedido.getTipoPedido().isBonificacao() && mPedido.getTipoPedido().isExigeVendaBonificada() && mPedido.getValorPedidoSemImpostos() > valorBonificacaoPermitida) {
            mView.showPedidoError(BasePedidoView.ERRO_BONIFICACAO_VALOR, FormatUtil.toDecimal(valorBonificacaoPermitida));
            return false;
        }

        // A blank local débito (a single space or null) skips the verba check.
        if (mPedido.getTipoPedido().isBonificacao() && mPedido.getTipoPedido().getLocalDebito() != null && !mPedido.getTipoPedido().getLocalDebito().equals(" ")) {
            // "V" debits the representative's verba: an order above that balance is refused unless
            // negative verba is allowed, and a representative without a balance row passes.
            if (mPedido.getTipoPedido().getLocalDebito().equals("V") == true) {
                SaldoVerba saldoVerba = new SaldoVerba();
                saldoVerba = SaldoRep.getInstance(getContext()).getById(Param.getParam().getCodigoVendedor());
                if (saldoVerba != null && saldoVerba.getSaldoRepresentante() < mPedido.getValorPedidoSemImpostos()) {
                    if (!Param.getParam().isPermiteVerbaNegativa()) {
                        mView.showPedidoError(BasePedidoView.ERRO_VERBA_INDISPONIVEL, saldoVerba.getSaldoRepresentante(), saldoVerba.getTolerancia());
                        return false;
                    }
                }
            } else if (mPedido.getTipoPedido().getLocalDebito().equals("B") == true) {
                if (!Param.getParam().isPermiteVerbaNegativa()) {
                    SaldoVerbaBonificacao saldoVerba = new SaldoVerbaBonificacao();
                    saldoVerba = SaldoVerbaBonificacaoRep.getInstance().getById(Param.getParam().getCodigoVendedor());
                    if (saldoVerba.getSaldo() < mPedido.getValorPedidoSemImpostos()) {
                        mView.showPedidoError(BasePedidoView.ERRO_VERBA_INDISPONIVEL, saldoVerba.getSaldo(), 0.0);
                        return false;
                    }
                }
            }
        }

        // Pedido de Orçamento não passa pelas validações seguintes.
        if (mPedido.isOrcamento()) {
            return true;
        }

        double percLimite;

        // Dynamic limit from the client's last order: (value − minimum product total) × 100 /
        // value, capped by the parameter. For example 1000 and 800 give 20%, and a cap of 15 gives
        // 15%.
        if (Param.getParam().isLimiteVerbaAvulsaDinamico()) {
            final String numeroPedidoEmpUltimoPedidoHasBonif = getNumeroPedidoEmpUltimoPedidoHasBonificacao();
            final Pedido ultimoPedido = PedidoRep.getInstance().getUltimoPedido(mPedido.getCliente(), numeroPedidoEmpUltimoPedidoHasBonif);
            final double verbaDisponivel = ultimoPedido != null ? ultimoPedido.getValorPedidoSemImpostos() - ultimoPedido.getValorTotalMinProdutos() : 0.0;
            // 0% when no last order exists, or when its minimum total is not positive and it used
            // no verba avulsa.
            if (ultimoPedido == null || ultimoPedido.getValorTotalMinProdutos() <= 0.0 && ultimoPedido.getPercVerbaAvulsa() == 0.0) {
                percLimite = 0.0;
            } else {
                percLimite = Math.min((verbaDisponivel * 100) / ultimoPedido.getValorPedidoSemImpostos(), Param.getParam().getPercMaxVerbaFinalizacao());
            }
        } else {
            // Otherwise the limit is the fixed percentage of the order type.
            percLimite = mPedido.getTipoPedido().getPercLimite();
        }

        //Bonificação que compartilha a verba avulsa com o último pedido
        if(mPedido.getTipoPedido().isBonificacao() && Param.getParam().isCompartVerbaAvulsaBonificacao()){

           // Only applies when a sale eligible for bonificação exists; the value still free is the
           // limit minus the verba avulsa that order used, applied to its value.
           String numeroPedidoEmpUltimoPedidoHasBonif = getNumeroPedidoEmpUltimoPedidoHasBonificacao();
            if (!StringUtils.isNullOrEmpty(numeroPedidoEmpUltimoPedidoHasBonif)) {
                Pedido ultimoPedido = PedidoRep.getInstance().getUltimoPedido(mPedido.getCliente(), numeroPedidoEmpUltimoPedidoHasBonif);
                double percRestanteLivre = percLimite - ultimoPedido.getPercVerbaAvulsa();
                // For example a limit of 10%, 4% used and a last order of 1000 give 6% free and 60
                // available; a negative remainder counts as 0.
                double valorUtilizado = ultimoPedido.getValorPedidoSemImpostos() * (percRestanteLivre > 0.0 ? percRestanteLivre / 100 : 0.0);
                // Orders below the free value skip this switch and go on to the checks below.
                if (mPedido.getValorPedidoSemImpostos() >= valorUtilizado) {
                    String superaPercLimite = mPedido.getTipoPedido().getSuperaPercLimite();
                    boolean hasPercLimite = TipoPedidoRep.getInstance(GuaApp.getInstance()).hasPercLimite(mPedido.getTipoPedido().getCodigo());
                    boolean hasSuperaPercLimite = TipoPedidoRep.getInstance(GuaApp.getInstance()).hasSuperaPercLimite(mPedido.getTipoPedido().getCodigo());
                    // For a type without a percentage limit, superaPercLimite stays "1" only when
                    // the type has that setting and it is "1"; anything else becomes "0".
                    if (!hasPercLimite) {
                        if (hasSuperaPercLimite && "1".equals(superaPercLimite))
                            superaPercLimite = "1";
                        else
                            superaPercLimite = "0";
                    }
                    // "0" saves at once with the origin order recorded. "2" asks for the release
                    // password while the bonificação is locked, otherwise saves. Other values
                    // refuse with the figures. All three return false, so the caller does not
                    // continue.
                    switch (superaPercLimite) {
                        case "0":
                            mPedido.setPedidoOrigemBonificacao(numeroPedidoEmpUltimoPedidoHasBonif);
                            salvaPedidoEFinaliza();
                            return false;
                        case "2":
                            if (mPedido.isBonificacaoLocked()) {
                                mView.showDialogLimiteBonificacaoLiberaSenha(mPedido, toDecimal(percRestanteLivre), String.valueOf(ultimoPedido.getValorPedidoSemImpostos()), valorUtilizado + "");
                            } else {
                                mPedido.setPedidoOrigemBonificacao(getNumeroPedidoEmpUltimoPedidoHasBonificacao());
                                salvaPedidoEFinaliza();
                            }
                            return false;
                        default:
                            String tituloPedido = mPedido.getTipoPedido().getDescricao().trim();
                            if (!(percRestanteLivre > 0.0))
                                percRestanteLivre = 0.0;
                            mView.showPedidoError(BasePedidoView.ERRO_LIMITE_BONIFICACAO_ULTRAPASSADO, tituloPedido, FormatUtil.toPercent(percRestanteLivre), ultimoPedido.getValorPedidoSemImpostos(), valorUtilizado, mPedido.getValorPedidoSemImpostos());
                            return false;
                    }
                }

            }
        }


        // Further bonificação rules apply only with a positive limit.
        if (percLimite > 0.0) {
            if(mPedido.getTipoPedido().isBonificacao()) {

                String numeroPedidoEmpUltimoPedidoHasBonif = getNumeroPedidoEmpUltimoPedidoHasBonificacao();
                if (!StringUtils.isNullOrEmpty(numeroPedidoEmpUltimoPedidoHasBonif)) {

                    Pedido pedidoBonificado = PedidoRep.getInstance().getBonificacao(numeroPedidoEmpUltimoPedidoHasBonif);

                    // Another bonificação already tied to the same sale refuses this one; an order
                    // that is itself that bonificação passes.
                    if (!(pedidoBonificado == null) && !Objects.equals(pedidoBonificado.getNumeroPedidoERP(), mPedido.getNumeroPedidoERP())) {
                        mView.showPedidoError(BasePedidoView.ERRO_JA_EXISTE_PEDIDO_BONIFICACAO, numeroPedidoEmpUltimoPedidoHasBonif);
                        return false;
                    }
                }

                double percUtilizado;
                // The value the client may receive as bonificação, computed by the repository from
                // the limit percentage.
                double valorBonificacaoPermitidaCliente = PedidoRep.getInstance(getContext()).getValorBonificacaoPermitida(mPedido.getTipoPedido() != null ? percLimite : 0d, mPedido.getCliente().getCodigoCliente());

                Pedido ultimoPedido = PedidoRep.getInstance().getUltimoPedido(mPedido.getCliente(), numeroPedidoEmpUltimoPedidoHasBonif);

                double valorUltimoPedido = ultimoPedido != null ? ultimoPedido.getValorPedidoSemImpostos() : 0.0;

                // calculo do percentual baseado no valor total do pedido.
                final double totalPedido = mPedido.getValorPedidoSemImpostos();
                // Share of the last order used, e.g. 50 × 100 / 1000 = 5%, shown in the release
                // dialog.
                percUtilizado = totalPedido * 100 / valorUltimoPedido;

                //Seta para falso se o valor do pedido não ultrapassa o valor permitido
                if (mPedido.getValorPedidoSemImpostos() <= valorBonificacaoPermitidaCliente )
                    mPedido.setBonificacaoLocked(false);

                // Same switch as above. In the default case an order within the allowed value
                // records its origin and falls through to the price rules.
                switch (mPedido.getTipoPedido().getSuperaPercLimite()) {
                    case "0":
                        mPedido.setPedidoOrigemBonificacao(numeroPedidoEmpUltimoPedidoHasBonif);
                        salvaPedidoEFinaliza();
                        return false;
                    case "2":
                        if (mPedido.isBonificacaoLocked()) {
                            mView.showDialogLimiteBonificacaoLiberaSenha(mPedido, toDecimal(percUtilizado), String.valueOf(valorUltimoPedido), valorBonificacaoPermitidaCliente + "");
                        } else {
                            mPedido.setPedidoOrigemBonificacao(getNumeroPedidoEmpUltimoPedidoHasBonificacao());
                            salvaPedidoEFinaliza();
                        }
                        return false;
                    default:
                        if (mPedido.getValorPedidoSemImpostos() > valorBonificacaoPermitidaCliente) {
                            String tituloPedido = mPedido.getTipoPedido().getDescricao().trim();
                            String percentualLimite = FormatUtil.toPercent(percLimite);
                            double totalPedidoDouble = mPedido.getValorPedidoSemImpostos();
                            mView.showPedidoError(BasePedidoView.ERRO_LIMITE_BONIFICACAO_ULTRAPASSADO, tituloPedido, percentualLimite, valorUltimoPedido, valorBonificacaoPermitidaCliente, totalPedidoDouble);
                            return false;
                        }
                        mPedido.setPedidoOrigemBonificacao(getNumeroPedidoEmpUltimoPedidoHasBonificacao());
                        break;
                }

            }

        }
        // The last step is the pricing rule check, whose true result means blocked, hence the
        // negation.
        return !isNotPoliticaPrecoSemRegras(ignorarTabelaPreco);
    }

    /**
     * Returns true when a pricing rule blocks the order, after showing its message. Runs only when
     * tables are not ignored, and only for venda orders that are not B2B. The Pedido checks throw
     * on the first rule broken; specific subclasses are caught before PedidoException, as Java
     * requires.
     */
    private boolean isNotPoliticaPrecoSemRegras(boolean ignorarTabelaPreco) {
        if(!ignorarTabelaPreco){
            Fidelidade fidelidade = FidelidadeRep.getInstance(getContext()).getFidelidade(mPedido.getEmpresa(), mPedido.getFidelidade());
            try {
                // Stock is checked first, then the minimum, then the maximum, so only the first
                // failure is reported.
                if (!mPedido.isB2b() && mPedido.getTipoPedido().isVenda()){
                    mPedido.isEstoquePositivoValido();
                    mPedido.isValorMinimoAtingido(fidelidade);
                    mPedido.isValorMaximoAtingido();
                }
            } catch (PedidoException.PedidoComEstoqueFisicoInvalidoException e) {
                // The entrada futura minimum is compared with the total of entradas rather than
                // the order value.
                e.printStackTrace();
                mView.showErrorEstoqueFisicoInvalido();
                return true;
            } catch (PedidoException.PedidoValorMinimoEntradaFuturaException e) {
                e.printStackTrace();
                mView.showPedidoValorMinimo(FormatUtil.toDecimal(mPedido.getValorMinimoPedidoEntradaFutura(fidelidade)), mPedido.getTipoValorMinimoEntradaFutura(fidelidade), mPedido.getValorTotalEntradas(getContext()), 0, "ValorMinimoEntrada");
                return true;
            } catch (PedidoException.PedidoValorMinimoException e) {
                e.printStackTrace();
                Log.i("PedidoServiceExeception", "PedidoValor minimo");

                // Promotions are reset before the minimum-value message, so the item values return
                // to their pre-promotion prices.
                resetPromocao();
                mView.showPedidoValorMinimo(FormatUtil.toDecimal(mPedido.getValorMinimoPedido(fidelidade)), mPedido.getTipoValorMinino(fidelidade), mPedido.getValorMercadoria(), 0, "ValorMinimo");
                return true;
            } catch (PedidoException.PedidoValorMinimoProdutoEstoqueFisicoException e) {
                e.printStackTrace();
                mView.showPedidoValorMinimo(FormatUtil.toDecimal(mPedido.getValorMinimoPedido(fidelidade)), mPedido.getTipoValorMinino(fidelidade), mPedido.getValorPedidoProdutosComEstoque(), 0, "ValorMinimoEstoqueFisico");
                return true;
            } catch (PedidoException.PedidoParcelaMinimaEntradaFuturaException e) {
                e.printStackTrace();
                // Installment value is the entradas total split evenly, e.g. 600 over 3 parcelas
                // gives 200, then rounded to 2 places for display.
                double valorParcela = MathUtil.Arre(mPedido.getValorTotalEntradas(getContext()) / mPedido.getNumeroParcelas(), mNumeroCasasDecimais);
                mView.showPedidoValorMinimo(FormatUtil.toDecimal(mPedido.getValorMinimoParcelaEntradaFutura(fidelidade)), mPedido.getTipoValorMinimoParcelaEntradaFutura(fidelidade), MathUtil.Arre(valorParcela, 2), mPedido.getNumeroParcelas(), "ValorParcelaMínimaEntrada");
                return true;
            } catch (PedidoException.PedidoParcelaMinimaException e) {
                e.printStackTrace();
                double valorParcela = MathUtil.Arre(mPedido.getValorPedidoSemImpostos() / mPedido.getNumeroParcelas(), mNumeroCasasDecimais);
                mView.showPedidoValorMinimo(FormatUtil.toDecimal(mPedido.getValorMinimoParcela(fidelidade)), mPedido.getTipoValorMininoParcela(fidelidade), MathUtil.Arre(valorParcela, 2), mPedido.getNumeroParcelas(), "ValorParcelaMínima");
                return true;
            } catch (PedidoException.PedidoParcelaMinimaProdutoEstoqueFisicoException e) {
                e.printStackTrace();
                double valorParcela = MathUtil.Arre(mPedido.getValorPedidoProdutosComEstoque() / mPedido.getNumeroParcelas(), mNumeroCasasDecimais);
                mView.showPedidoValorMinimo(FormatUtil.toDecimal(mPedido.getValorMinimoParcela(fidelidade)), mPedido.getTipoValorMininoParcela(fidelidade), MathUtil.Arre(valorParcela, 2), mPedido.getNumeroParcelas(), "ValorParcelaMínimaEstoqueFisico");
                return true;
            } catch (PedidoException.PedidoValorMaximoException e) {
                // The maximum value message shows the limit only.
                mView.showPedidoError(BasePedidoView.ERRO_VALOR_MAXIMO, FormatUtil.toDecimal(mPedido.getValorMaximoPedido()));
                return true;
            } catch (PedidoException e) {
                // Any other rule of these checks is only logged. The method then returns false, so they never
                // block the order.
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sets up a new or duplicated order for the client: creates mPedido when needed, checks the
     * client's registration and mandatory custom fields, then either restores the client's
     * Rascunho or fills a default header, and finishes with inicializaPedido.
     */
    private void novoPedido(Cliente cliente) {
        if (cliente == null) {
            mView.showToast(R.string.cliente_nao_encontrado);
            return;
        }

        // A new order for a pre-cliente, or when the parameter says so, starts as an orçamento.
        if (mPedido == null) {
            mPedido = new Pedido();
            mPedido.setCliente(cliente);

            if (cliente.isPreCliente() || Param.getParam().isIniciaComoOrcamento()) {
                mPedido.setOrcamento(true);
            }
        }

        // When duplicating for another client, the copied order switches to that client under the
        // same orçamento rule.
        if (getView().getIsDuplicacao() && mPedido.getCliente() != cliente) {
            mPedido.setCliente(cliente);

            if (cliente.isPreCliente() || Param.getParam().isIniciaComoOrcamento()) {
                mPedido.setOrcamento(true);
            }
        }

        Cliente clienteStatus = cliente;
        if (clienteStatus == null) {
            mView.showToast(R.string.cliente_nao_encontrado);
            return;
        }

        // isClienteIncompleto reports through an exception; its message is shown and the order is
        // not started.
        try {
            clienteStatus.isClienteIncompleto();
        } catch (Exception e) {
            mView.onCadastroClienteIncompleto(R.string.erro, e.getMessage());
            return;
        }

        // Custom field check for regular clients; the messages shown here do not stop the order
        // from being set up.
        if(!cliente.isPreCliente()) {

            List<CamposAdicionais> listaDadosPersonalizadosCli = new ArrayList<>(); //LISTA DE CAMPOS PERSONALIZADOS
            listaDadosPersonalizadosCli = CamposAdicionaisRep.getInstance(getContext()).getCamposGuaClientes();

            List<DadosAdicionais> dadosVinculadosCli = new ArrayList<>();
            dadosVinculadosCli = DadosAdicionaisRep.getInstance(getContext()).getAllPorCliente(cliente.getCodigoCliente());

            List<Dados> listaCPCliente = new ArrayList<>();

            // Only the first DadosAdicionais row of the client is parsed.
            if (!listaDadosPersonalizadosCli.isEmpty() && !dadosVinculadosCli.isEmpty()) {

                // DISCRIMINA CAMPO E RESPECTIVO DADO
                String stringVinculada = dadosVinculadosCli.get(0).getCampoConteudo();
                // Expected format "[code:value];", e.g. "[1:abc];[2:];" gives campo 1 = "abc" and
                // campo 2 = "" because Java split drops the trailing empty part. A code that is
                // not an integer would throw.
                String[] split = stringVinculada.split("];");

                for (int i = 0; i < split.length; i++) {
                    String[] split2 = split[i].split(":");
                    Dados dados = new Dados();
                    dados.setCampo(Integer.parseInt(split2[0].replace("[","")));
                    //Verifica se string tem Dado
                    if (split2.length > 1) {
                        dados.setDado(split2[1]);

                    } else {
                        dados.setDado("");
                    }
                    listaCPCliente.add(dados);
                }

                // Counts the mandatory field codes that appear among the filled ones.
                if (!listaCPCliente.isEmpty()) {
                    List<Integer> cod_CamposPreenchidosCli = new ArrayList<>();
                    List<CamposAdicionais> dadosPersonalizadosCli_MandatoriosCli = getFilterOutput(listaDadosPersonalizadosCli,"S");

                    for (CamposAdicionais dados : dadosPersonalizadosCli_MandatoriosCli) {
                        cod_CamposPreenchidosCli.add(dados.getCodigoCampo());
                    }
                    List<Integer> cod_CamposExistentesCli = new ArrayList<>();
                    for (Dados dados : listaCPCliente) {
                        cod_CamposExistentesCli.add(dados.getCampo());
                    }

                    List<Integer> listaIntersect = new ArrayList<Integer>();

                    int tamlistaDadosPersonalizadosCli = cod_CamposPreenchidosCli.size();
                    int tamlistaDadosVinculadosCli = cod_CamposExistentesCli.size();
                    for (int i = 0; i < tamlistaDadosPersonalizadosCli; i++) {
                        for (int j = 0; j < tamlistaDadosVinculadosCli; j++) {
                            if (cod_CamposPreenchidosCli.get(i).equals(cod_CamposExistentesCli.get(j))) {
                                listaIntersect.add(cod_CamposExistentesCli.get(j));
                            }
                        }
                    }

                    // Warns only when some but not all mandatory fields appear, e.g. mandatory {1,
                    // 2, 3} and filled {1, 5}: 1 match out of 3. When none match, this branch does
                    // not warn.
                    if (!listaIntersect.isEmpty() && cod_CamposPreenchidosCli.size() > listaIntersect.size()) {
                        if (Param.getParam().isAlteraCliente()) {
                            mView.onCadastroClienteIncompleto(R.string.erro, "Campos Personalizados obrigatórios incompletos.");
                        }
                    }
                }
            } else {
                // No filled data at all, yet mandatory fields exist: the same warning, again only
                // when the client may be edited.
                if (!listaDadosPersonalizadosCli.isEmpty()) {
                    List<Integer> cod_CamposPreenchidosCli = new ArrayList<>();

                    List<CamposAdicionais> dadosPersonalizadosCli_MandatoriosCli = getFilterOutput(listaDadosPersonalizadosCli,"S");

                    for (CamposAdicionais dados : dadosPersonalizadosCli_MandatoriosCli) {
                        cod_CamposPreenchidosCli.add(dados.getCodigoCampo());
                    }

                    if (!cod_CamposPreenchidosCli.isEmpty()) {
                        if (Param.getParam().isAlteraCliente()) {
                            mView.onCadastroClienteIncompleto(R.string.erro, "Campos Personalizados obrigatórios incompletos.");
                        }
                    }
                }
            }
        }

        // A draft restore replaces mPedido entirely; only orders with items switch the views to
        // edit mode.
        if (mView.isVerificaRascunho()) {
//      restaura pedido a partir do rascunho

            try {
                mPedido = Rascunho.getRascunho(cliente.getCodigoCliente());
                if(mPedido.hasItens())
                handleViews(EDICAO, mPedido.getTabelaPreco());

                // Same reset of fatorFinanceiroSalvo as after loading an edited order in
                // inicializa.
                mPedido.setFatorFinanceiroSalvo(-1);

            } catch (Exception e) {
                e.printStackTrace();
                mView.showToast(R.string.rascunho_corrompido);
                // A draft that cannot be read is discarded and replaced by a fresh order with
                // default values.
                Rascunho.removeRascunho(cliente.getCodigoCliente());

                mPedido = new Pedido();
                mPedido.setCliente(cliente);
                if (cliente.isPreCliente() || Param.getParam().isIniciaComoOrcamento()) {
                    mPedido.setOrcamento(true);
                }

                getPedidoPadrao(mPedido.getCliente(), null);
            }

        } else if (!mView.getIsDuplicacao()) {

            // Without a draft, a new order gets default values; a duplicate keeps the copied
            // header.
            getPedidoPadrao(mPedido.getCliente(), null);
        }

        // The fator field starts from the order's fatorCab; a parameter fator inicial overrides it
        // when no draft is being restored.
        mView.setFator(toDecimal(mPedido.getFatorCab()));
        if (!mView.isVerificaRascunho() && Param.getParam().hasFatorInicial()) {
            mView.setFator(toDecimal(Param.getParam().getFatorInicial()));
        }


        inicializaPedido();
    }




    /**
     * Stamps the date typed, marks the order unsent and ties each observation from the view to the
     * ERP number; a null list becomes empty.
     */
    private void preenchePedido() {
        mPedido.setDataDigitacao(DataUtil.getHoje());
        mPedido.setEnviado("N");


        List<Observacao> observacoes = mView.provideObservacoes();
        if (observacoes == null) observacoes = new ArrayList<>();
        for (Observacao o : observacoes) {
            o.setCodigoPedido(mPedido.getNumeroPedidoERP());
        }
        // The order stores a new list, so later changes to the view's list do not reach it.
        mPedido.setObservacoes(new ArrayList<>(observacoes));
    }

    /**
     * With no order or client no dialog opens and the password chain stops.
     */
    private void requisitaSenhaCred() {
        if (mPedido != null && mPedido.getCliente() != null)
            GuaDialog.mostraMensagemSenhaLimiteCred(getContext(), mPedido.getNumeroPedidoERP(), mPedido.getCliente().getCodigoCliente(), getDefaultOnPassListener());
    }

    private void requisitaSenhaMargem() {
        GuaDialog.mostraMensageSenhaMargem(getContext(), getDefaultOnPassListener());
    }

    /**
     * Undoes promotional pricing so promotions can be applied again: the promotional bonificação
     * orders are cleared, and each item with a promotion percentage gets its prices restored.
     */
    private void resetPromocao() {
        Log.i("PedidoService","Reset promoções");
        mPedido.setPedidosBonificacao(new ArrayList<>());
        
        for (ItemPedido item : mPedido.getItens()) {

            if (item.getPercentualPromocao() > 0) {
                // Removing p% divides by (1 − p/100), e.g. 90 with 10% gives 90 / 0.9 = 100,
                // rounded to the order's decimals.
                item.setValorVenda(MathUtil.Arre(item.getValorVenda() / (1 - item.getPercentualPromocao() / 100),mNumeroCasasDecimais));
                item.setValorOriginal(MathUtil.Arre(item.getValorOriginal() / (1 - item.getPercentualPromocao() / 100),mNumeroCasasDecimais));
                item.setPercentualPromocao(0);
                item.setFatorPromocao(new double[0]);

                // Stored pre-promotion values, when both are non-zero, replace the computed ones.
                if(item.getValorOriginalSemPromocao() != 0 && item.getValorVendaSemPromocao() != 0){
                    item.setValorVenda(item.getValorVendaSemPromocao());
                    item.setValorOriginal(item.getValorOriginalSemPromocao());
                }
            }

        }
    }

    /**
     * Puts the saved copy's verba back into the in-memory balances, because finalizaPedidoInternal
     * debits the whole order again on save; without it an edited order would be counted twice.
     */
    private void resetVerba() {

        // Nothing to adjust without an order or without either balance.
        if (mPedido == null || (mSaldoRepresentante == null && mSaldoVerbaBonificada == null))
            return;

        Pedido pedidoBase = PedidoRep.getInstance().getPedido(
                mPedido.getNumeroPedidoERP(),
                mPedido.getTipoPedido().getCodigo(),
                mPedido.getEmpresa().getCodigo());

        // A new order has no saved copy, so the balances stay as loaded.
        if (pedidoBase != null) {
            if (mSaldoRepresentante != null)
                mSaldoRepresentante.creditaSaldo(pedidoBase.getVerbaUtilizada());

            if (mSaldoVerbaBonificada != null)
                mSaldoVerbaBonificada.atualizaSaldo(-pedidoBase.getVerbaBonificada());
        }
    }

    /**
     * Rejecting a header adjustment rebuilds the header from the order's own values and
     * reinitialises the screen.
     */
    private void restoreCabecalhoPedido() {
        String fator = toDecimal(mPedido.getFatorCab());
        mView.setFator(fator);

        if (!StringUtils.isNullOrEmpty(mPedido.getFrete())) {
            switch (mPedido.getFrete()) {
                case "F":
                    mView.setFrete(Frete.TipoFrete.F);
                    onSelectFrete(Frete.TipoFrete.F);
                    break;
                case "S":
                    mView.setFrete(Frete.TipoFrete.S);
                    onSelectFrete(Frete.TipoFrete.S);
                    break;
                // "F" and "S" map to their types; any other letter is shown as CIF.
                default:
                    mView.setFrete(Frete.TipoFrete.C);
                    onSelectFrete(Frete.TipoFrete.C);
                    break;
            }
            // Rebuilt after onSelectFrete so the order's stored values replace whatever the
            // selection set, and inicializaPedido keeps them because mFreteSelecionado is not
            // null.
            mFreteSelecionado = new Frete(mPedido.getFrete(), mPedido.getPercentualFrete(), mPedido.getVrMetroCubicoFrete(), Integer.toString(mPedido.getPagadorFrete()), Integer.toString(mPedido.getTipoCalculoFrete()), mPedido.getTipoBaseFrete());
        }
        inicializaPedido();
    }

    /**
     * One warning per call: the dialog's button calls back into this method, and an empty stack
     * goes on to finaliza.
     */
    private void showAvisos() {
        mView.hideLoad();
        if (mAvisos != null) {
            if (mAvisos.empty()) {
                finaliza();
            }
            else {
                Aviso aviso = mAvisos.pop();
                switch (aviso) {
                    case AVISO_LIMITE_CRED:
                    case AVISO_LIMITE_CRED_BONIF:
                    case SOLICITA_DOCUMENTO_CRED:
                    case SOLICITA_DOCUMENTO_CRED_BONIF:
                        showAvisosLimiteCred(aviso);
                        break;
                }
            }
        }
    }

    /**
     * The warning shows the available limit and the order's liquid value as currency.
     */
    private void showAvisosLimiteCred(Aviso aviso) {
        mView.showAviso(getMessageByAviso(aviso), (dialogInterface, i) -> showAvisos(),
                FormatUtil.toDecimalCifrao(mLimiteAtual),
                FormatUtil.toDecimalCifrao(mPedido.getValorPedido()));
    }

    /**
     * One password per call; the dialog's success listener calls back into this method, and an
     * empty stack moves on to the warnings.
     */
    private void solicitaSenhas() {
        mView.hideLoad();

        if (mSenhasSolicitadas != null) {
            if (mSenhasSolicitadas.empty()) {
                showAvisos();
            }
            else {
                Senha senha = mSenhasSolicitadas.pop();
                switch (senha) {
                    case SENHA_MARGEM:
                        requisitaSenhaMargem();
                        break;
                    case SENHA_LIMITE_CRED:
                    case SENHA_LIMITE_CRED_BONIF:
                        requisitaSenhaCred();
                        break;
                }
            }
        }
    }

    /**
     * Renumbers the items 1, 2, 3 and so on in list order.
     */
    private void updateSequenciaItens() {
        int sequenciaItens = 0;
        for (ItemPedido item : mPedido.getItens()) {
            item.setSequenciaDigitacao(++sequenciaItens);
        }
    }

    /**
     * Drops active promotions that no longer fit the payment term, e.g. after a header change, and
     * tells the user which ones were removed.
     */
    private void verificaPromocoesValidas() {
        // The loop runs over a copy so that removing from the order's set during iteration is
        // allowed.
        HashSet<Promocao> promocoesAtivas = new HashSet<>(mPedido.getPromocoesAtivas());

        if (!promocoesAtivas.isEmpty()) {
            StringBuilder promocoesRemovidas = new StringBuilder();
            for (Promocao promocao : promocoesAtivas) {
                // Without a condição every promotion is removed; otherwise a promotion stays only
                // if valid for the condição's prazo médio.
                if (mPedido.getCondicaoPagto() == null || !promocao.isValidaPorPrazo(mPedido.getCondicaoPagto().getPrazoMedio())) {
                    mPedido.getPromocoesAtivas().remove(promocao);

                    promocoesRemovidas.append("\n -");
                    promocoesRemovidas.append(promocao.getDescricao());
                }
            }

            if (promocoesRemovidas.length() > 0) {
                promocoesRemovidas.insert(0, "Promoções removidas:");
                mView.showToast(promocoesRemovidas.toString());
            }
        }
    }

    /**
     * An exclusive order table requires every item to be on an exclusive table, and an item on an
     * exclusive table must share the order's table code. For example order table T1 with an item
     * on exclusive table T2 is refused.
     */
    private boolean verificaTabelaPrecoItens(List<ItemPedido> itens) {
        String codigoTabelaPedido = getPedido().getTabelaPreco().getCodigo();
        boolean isTabelaExclusiva = getPedido().getTabelaPreco().isExclusiva();
        boolean tabelaPrecoValida = true;

        for (ItemPedido item : itens) {
            if (isTabelaExclusiva && !item.getTabela().isExclusiva()) {
                tabelaPrecoValida = false;
                break;
            }

            if (item.getTabela().isExclusiva() && item.getTabela().getCodigo() != null && !item.getTabela().getCodigo().equals(codigoTabelaPedido)) {
                tabelaPrecoValida = false;
                break;
            }
        }

        return tabelaPrecoValida;
    }

    /**
     * Refreshes the view only when a date exists.
     */
    public void atualizaDataPrevistaEntrega() {
        if(mPedido.getDataPrevistaEntrega() != null) {
            mView.setDataPrevistaEntrega(mPedido.getDataPrevistaEntrega());
        }
    }

    /**
     * Code/value pair parsed from a client's custom field string in novoPedido; getCampo unboxes,
     * so setCampo must have been called first.
     */
    private class Dados {
        private Integer campo;
        private String  dado;

        public int getCampo() { return campo; }

        public String getDado() { return dado; }

        public void setCampo(int campo) {
            this.campo = campo;
        }

        public void setDado(String dado) {
            this.dado = dado;
        }
    }

    /**
     * Recalculates totals on mPedido itself, unlike listaItens, which works on a clone, and then
     * fills every summary, margin and verba field of the view.
     */
    public void calculaTotais() {
        TaskFragment calculaTotaisTaskFragment = new CalculaTotaisTask(mPedido, false);
        calculaTotaisTaskFragment.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public Context getmContext() {
                return getContext();
            }

            @Override
            public void onBegin(int taskId) {
                mView.showLoad(R.string.msg_calculando_totais);
            }

            @Override
            public void onUpdate(Progress p, Progress total) {

            }

            @Override
            public void onError(int taskId, Exception e) {
                mView.hideLoad();
            }

            @Override
            public void onFinish(TaskFragment task) {
                task.finish(mView.getSupportFragmentManager());
            }

            @Override
            public void onSuccess(int taskId, Object result) {
                mView.hideLoad();
                mView.setDescontoAcumulado(FormatUtil.toDecimalCifrao(mPedido.getDescontoAcumulado()));
                mView.setPercentualDesconto(FormatUtil.toDecimalCifrao(mPedido.getPercentualDescontoConcedido()));
                mView.setDescontoFaixaValor(FormatUtil.toDecimalCifrao(mPedido.getDescontoFaixaValor()));
                mView.setDescontoFormaPagamento(FormatUtil.toDecimalCifrao(mPedido.getDescontoFormaPgto()));
                mView.setDescontoCondicaoPagamento(FormatUtil.toDecimalCifrao(mPedido.getValorDescontoCondicaoPagamento()));
                mView.setDescontoFidelidade(FormatUtil.toDecimalCifrao(mPedido.getDescontoFidelidade()));
                mView.setDescontoCliente(FormatUtil.toDecimalCifrao(mPedido.getTotalDescontoCliente()));
                mView.setPercentualDescontoCliente(FormatUtil.toDecimalCifrao(mPedido.getCliente().getDesconto()));
                mView.setDescontoFiscal(FormatUtil.toDecimalCifrao(mPedido.getValorDescontoFiscal()));

                mView.setValorBruto(FormatUtil.toDecimalCifrao(mPedido.getValorBruto()));
                mView.setValorDesconto(FormatUtil.toDecimalCifrao(mPedido.getValorDesconto()));
                mView.setValorMercadoria(FormatUtil.toDecimalCifrao(mPedido.getValorBruto() - mPedido.getValorDesconto()));
                mView.setValorLiquido(FormatUtil.toDecimalCifrao(mPedido.getValorPedido()));

                mView.setValorIpi(FormatUtil.toDecimalCifrao(mPedido.getValorIPI()));
                mView.setValorSt(FormatUtil.toDecimalCifrao(mPedido.getValorST()));
                mView.setValorFcp(FormatUtil.toDecimalCifrao(mPedido.getValorFCP()));

                mView.setValorBaseComissao(FormatUtil.toDecimalCifrao(mPedido.getValorBaseComissao()));

                // A commission that rounds to zero turns the commission warning on.
                if (MathUtil.roundEquals(mPedido.getValorComissao(), 0D)) {
                    mView.setStatusComissaoAviso(true);
                } else {
                    mView.setStatusComissaoAviso(false);
                }

                mView.setValorComissao(FormatUtil.toDecimalCifrao(mPedido.getValorComissao()));

                mView.setRetornoCobrado(FormatUtil.toDecimalCifrao(mPedido.getTotalRetornoCobrado()));
                mView.setRetornoPago(FormatUtil.toDecimalCifrao(mPedido.getTotalRetornoPago()));

                mView.setValorFrete(FormatUtil.toDecimalCifrao(mPedido.getFreteValor()));

                mView.setQuantidadeItens(FormatUtil.toDecimalCifrao(mPedido.getQuantidadeItens()));
                mView.setQuantidadeVolumes(FormatUtil.toDecimalCifrao(mPedido.getQuantidadeVolumes()));
                mView.setMetrosCubicos(FormatUtil.toDecimalCifrao(mPedido.getMetrosCubicos()));
                mView.setQuantidadePecas(FormatUtil.toDecimalCifrao(mPedido.getQuantidadePecas()));

                mView.setDescontoPorcentagem(FormatUtil.toDecimalCifrao(mPedido.getDesconto()));

                mView.setPesoTotal(FormatUtil.toDecimalCifrao(mPedido.getPeso()));
                mView.setPesoLiquido(FormatUtil.toDecimalCifrao(mPedido.getPesoLiquido()));

                mView.setPercentualComissao(FormatUtil.toDecimalCifrao(mPedido.getPercentualComissao()));
                mView.setPercentualDescontoConcebido(FormatUtil.toDecimalCifrao(mPedido.getPercentualDescontoConcedido()));
                mView.setPercentualClienteComissao(FormatUtil.toDecimalCifrao(mPedido.getCliente().getPercAdicionalComissao()));
                mView.showMargem(!mPedido.getTipoPedido().isBonificacao());
                mView.setTotaisPorEstoque(mPedido.getEstoqueFuturoResumos());
                mView.setMargemStatus(mPedido.getStatusMargem());
                // A positive adjustment index scales the margin, e.g. 12.5 × 1.1 = 13.75.
                double indiceAjusteOperacional = Param.getParam().getIndiceAjusteOperacional();
                double margemFinal;
                if (indiceAjusteOperacional > 0) {
                    margemFinal = mPedido.valorMargem * indiceAjusteOperacional;
                } else {
                    margemFinal = mPedido.valorMargem;
                }
                mView.setPercentualMargem(FormatUtil.toPercent(margemFinal, 4));
                mView.setPedidoMix(FormatUtil.toDecimalCifrao(mPedido.mediaPonderadaItens()));
                mView.setPedidoMixComImpostos(FormatUtil.toDecimalCifrao(mPedido.mediaPonderadaItensComImposto()));

                mView.setNumeroParcelas(mPedido.getNumeroParcelas());

                mView.setValoresTabelasPreco(mPedido.getValoresPorTabela());
                mView.setValidaMinimoTabelasPreco(mPedido.getTipoPedido().isVenda());
                mView.setTabelasPreco(mPedido.getTabelasPreco());

                mView.setValorTotalComTaxaFinanceira(FormatUtil.toDecimalCifrao(mPedido.getValorComTaxaFinanceira()));
                mView.setValorTaxaFinanceira(FormatUtil.toDecimalCifrao(mPedido.getValorTaxaFinanceira()));

                mView.setDesdobramentos(mPedido.getValorTaxaFinanceira() != 0D ? mPedido.getParcelas() : null);

                mView.showDescontoFiscal(mPedido.getCliente().getTipoPessoa().equals("F"));

                mView.setValorDescontoFinanceiro(FormatUtil.toDecimalCifrao(mPedido.getValorDescontoFinanceiro()));

                mView.highlightsColorLineGroups();
                mView.setPrecoBrutoVendaMargem(FormatUtil.toDecimalCifrao(mPedido.getValorBruto(), mNumeroCasasDecimais));
                mView.setDescontoMargem(FormatUtil.toDecimalCifrao(mPedido.getValorDesconto(), mNumeroCasasDecimais));
                double precoVenda = mPedido.getValorBruto() - mPedido.getValorDesconto();
                mView.setPrecoVendaMargem(FormatUtil.toDecimalCifrao(precoVenda, mNumeroCasasDecimais));
                mView.setImpostosMargem(FormatUtil.toDecimalCifrao(mPedido.getImpostosPisCofinsIcms(), mNumeroCasasDecimais));
                double impostos = mPedido.getValorBruto() - mPedido.getValorDesconto() - mPedido.getImpostosPisCofinsIcms();
                mView.setLucroBrutoMargem(FormatUtil.toDecimalCifrao(impostos, mNumeroCasasDecimais));
                mView.setComissaoMargem(FormatUtil.toDecimalCifrao(mPedido.getValorComissao(), mNumeroCasasDecimais));
                mView.setFreteMargem(FormatUtil.toDecimalCifrao(mPedido.getValorFreteTotais(), mNumeroCasasDecimais));
                mView.setDespesasOperacionaisMargem(FormatUtil.toDecimalCifrao(mPedido.getDespesaOperacional(), mNumeroCasasDecimais));
                mView.setBonificacaoMargem(FormatUtil.toDecimal(mPedido.getPercentualBonificacao(), mNumeroCasasDecimais));

                double lucroOperacional;
                double recDescontoContratoReal, recDescontoTabela;
                // Contract desconto: base "C" uses the sale price, otherwise sale price plus IPI,
                // ST and FCP; e.g. 2% of 1000 gives 20, rounded to 2 places.
                if (mPedido.getCliente().getBaseCalculoContrato().equals("C")) {
                    recDescontoContratoReal = mPedido.getCliente().getDesconto() * precoVenda / 100;
                    recDescontoContratoReal = MathUtil.Arre(recDescontoContratoReal, 2);
                } else {
                    double baseCalculoContrato =
                            (mPedido.getValorIPI() + precoVenda + mPedido.getValorST() + mPedido.getValorFCP());
                    recDescontoContratoReal = mPedido.getCliente().getDesconto() * baseCalculoContrato / 100;
                    recDescontoContratoReal = MathUtil.Arre(recDescontoContratoReal, 2);
                }

                // A financial factor of 0 or less counts as 1, which leaves the table desconto at
                // 0.
                double fatorFinanceiro = mPedido.retornaFatorFinanceiro();

                if (fatorFinanceiro > 0) {
                    fatorFinanceiro = mPedido.retornaFatorFinanceiro();
                } else {
                    fatorFinanceiro = 1;
                }

                // Table desconto is (factor − 1) × sale price, e.g. 1.03 on 1000 gives 30; used
                // only when the type uses a price table.
                recDescontoTabela = 0D;
                if (mPedido.getTipoPedido().utilizaTabelaPreco()) {
                    double tempPerc = ((100 * fatorFinanceiro) - 100) / 100;
                    recDescontoTabela += tempPerc * precoVenda;
                }

                // Operating profit is the gross margin minus commission, frete, operating cost,
                // the bonificação percentage and both desconto amounts.
                lucroOperacional = impostos - mPedido.getValorComissao() - mPedido.getValorFreteTotais()
                        - mPedido.getDespesaOperacional() - mPedido.getPercentualBonificacao()
                        - recDescontoContratoReal - recDescontoTabela;


                mView.setLucroOperacionalMargem(FormatUtil.toDecimalCifrao(lucroOperacional, mNumeroCasasDecimais));


                mView.setCustoTotalMargem(FormatUtil.toDecimalCifrao(mPedido.getCustoProdutos(), mNumeroCasasDecimais));
                // Product cost is subtracted to give the net value used by the tax steps below.
                double lucroLiquido = lucroOperacional - mPedido.getCustoProdutos();


                mView.setLucroLiquidoMargem(FormatUtil.toDecimalCifrao(lucroLiquido, mNumeroCasasDecimais));

                // Cálculo imposto
                double paramIRLP = mPedido.getEmpresa().getLucroPresumidoIR();
                double paramCSLLLP = mPedido.getEmpresa().getLucroPresumidoCSLL();
                double paramIR = mPedido.getEmpresa().getIr();
                double paramCSLL = mPedido.getEmpresa().getCsll();
                double irSemTratamento;

                // A presumed IR rate other than 0 or 100 is applied to the sale price; 0 or 100
                // switches the base to the net value. For example 8% of 1000 at fidelidade 100
                // gives 80, and an IR of 15 then gives 12.
                if (paramIRLP != 0 && paramIRLP != 100) {
                    irSemTratamento = MathUtil.Arre((paramIRLP / 100) * precoVenda *
                                    (mPedido.getFidelidade() / 100),
                            6);
                } else {
                    irSemTratamento = MathUtil.Arre((paramIRLP / 100) * lucroLiquido *
                                    (mPedido.getFidelidade() / 100),
                            6);
                }

                // The IR rate applies after the presumed base; a negative result counts as 0.
                irSemTratamento = irSemTratamento * paramIR / 100;
                double ir = MathUtil.Arre((irSemTratamento < 0 ? 0 : irSemTratamento), 6);

                double csllSemTratamento;

                // CSLL follows the same rules as IR, with its own presumed rate and rate.
                if (paramCSLLLP != 0 && paramCSLLLP != 100) {
                    csllSemTratamento = (paramCSLLLP / 100) * precoVenda;
                    csllSemTratamento = MathUtil.Arre((mPedido.getFidelidade() / 100) *
                            csllSemTratamento, 6);
                } else {
                    csllSemTratamento = (paramCSLLLP / 100) * lucroLiquido;
                    csllSemTratamento = MathUtil.Arre((mPedido.getFidelidade() / 100) *
                                    csllSemTratamento,
                            6);
                }

                csllSemTratamento = csllSemTratamento * paramCSLL / 100;
                double csll = MathUtil.Arre((csllSemTratamento < 0 ? 0 : csllSemTratamento), 6);

                // Net value after IR and CSLL is shown as the contribution margin.
                lucroLiquido = lucroLiquido - ir - csll;

                mView.setIRMargem(FormatUtil.toDecimalCifrao(ir, mNumeroCasasDecimais));
                mView.setCSLLMargem(FormatUtil.toDecimalCifrao(csll, mNumeroCasasDecimais));

                mView.setMargemContribuicao(FormatUtil.toDecimalCifrao(lucroLiquido, mNumeroCasasDecimais));

                double tempValue;

                // The percentage base is operating profit or the sale price, chosen by parameter,
                // e.g. 100 on 1000 gives 10%; a zero index is treated as 1.
                if (Param.getParam().isBaseCalculoMargemLucroOperacional()) {
                    tempValue = (lucroLiquido / lucroOperacional) * 100;
                    // Se tiver parametro de indice, multiplica pelo indice.
                    tempValue = tempValue * (Param.getParam().getIndiceAjusteOperacional() != 0
                            ? Param.getParam().getIndiceAjusteOperacional() : 1);
                } else {
                    tempValue = (lucroLiquido / precoVenda) * 100;
                    // Se tiver parametro de indice, multiplica pelo indice.
                    tempValue = tempValue * (Param.getParam().getIndiceAjusteOperacional() != 0
                            ? Param.getParam().getIndiceAjusteOperacional() : 1);
                }

                mPedido.setMargemContribuicao(tempValue);

                mView.setPercMargem(FormatUtil.toDecimal(tempValue, mNumeroCasasDecimais));
                // The verba panels are refreshed after every totals run.
                getVerbaGeral();
                getVerbaBonificada();

                Log.i("PedidoServiceCalcT", "Valor pedido posterior: " + mPedido.getValorPedido());
            }
        });
        // Every totals task in this class uses the fragment tag "21".
        mView.getSupportFragmentManager().beginTransaction().add(calculaTotaisTaskFragment, "21").commit();
    }

    /**
     * After the base class loads, the address list is replaced by the client's additional
     * addresses.
     */
    @Override
    protected void carregaListasAutocompleteEnderecoEntrega() {
        super.carregaListasAutocompleteEnderecoEntrega();
        EnderecoAdicionalRep repo = EnderecoAdicionalRep.getInstance(getContext());
        updateEnderecosEntrega(repo.getAllPorCliente(mPedido.getCliente().getCodigoCliente()));
    }

    /**
     * Clears pending asynchronous work bound to the fragment manager, disposes the Rx
     * subscriptions and drops the view.
     */
    @Override
    public void detachView() {
        if (asyncConclude != null && mView !=null) {
            asyncConclude.clear(mView.getSupportFragmentManager());
        }

        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }

        mView = null;
    }

    /**
     * Builds the quote link from the client's CGC/CPF, shortens it on the io scheduler, then opens
     * an e-mail chooser on the main thread. The result arrives under REQUEST_ENVIAR_LINK_B2B.
     */
    public void enviaLinkB2B() {
        // Single.just evaluates its argument at once, so the link is built on the calling thread;
        // only ShorterLink.shorten runs in the background.
        Disposable disposableLink =
            Single.just(OrderUrls.buildQuoteLink(
                mPedido.getCliente().getCgccpf())
            )
            .subscribeOn(Schedulers.io())
            .map(ShorterLink::shorten)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new io.reactivex.rxjava3.observers.DisposableSingleObserver<String>() {
                @Override
                public void onSuccess(String urlCompleta) {
                    Intent intent = new Intent();
                    intent.setType("text/plain");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mPedido.getCliente().getEmail()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "[B2B] Link para acesso");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_link_b2b, urlCompleta));
                    // A failed shortening only shows a toast and leaves the screen open.
                    getView().startForResult(Intent.createChooser(intent, getString(R.string.title_enviar_link_b2b)), REQUEST_ENVIAR_LINK_B2B);
                }

                @Override
                public void onError(Throwable e) {
                    GuaDialog.showToast(getContext(), R.string.msg_erro_link_b2b);
                }
            });
        mCompositeDisposable.add(disposableLink);
    }

    public String getConcorrentes() {

        return concorrentes;
    }

    /**
     * Fetches items from the feira web service for the client and appends them to the order.
     */
    public void getItensRemoto() {
        // The URL is the parameter value followed directly by the client id.
        String url = Param.getParam().getWebServiceFeira() + mPedido.getCliente().getId();

        BuscaItensRemotoTask task = BuscaItensRemotoTask.newInstance(url, mPedido);
        task.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public void onBegin(int task) {
                mView.showLoad(R.string.aguarde_buscando_feirao);
            }

            @Override
            public void onUpdate(Progress progress, Progress mTotalProgree) {

            }

            @Override
            public void onSuccess(int task, Object result) {
                mView.hideLoad();
                PedidoFeira pedidoFeira = (PedidoFeira) result;
                // Items are added, not replaced, and the order's observation is overwritten with
                // the feira name.
                for (ItemPedido vo : pedidoFeira.itemPedidoList) {
                    mPedido.addItem(vo);
                }
                // listaItens recalculates totals for the enlarged list.
                mPedido.setObservacao(pedidoFeira.getFeira());
                listaItens();
                mView.showToast(getString(R.string.msg_feirao_qtde_itens_retornado, pedidoFeira.itemPedidoList.size()));
            }

            @Override
            public void onError(int task, Exception ex) {
                mView.hideLoad();
                mView.showToast(getString(R.string.msg_feirao_qtde_itens_retornado, 0));
            }

            @Override
            public void onFinish(TaskFragment taskFragment) {
                taskFragment.finish(mView.getSupportFragmentManager());
            }

            @Override
            public Context getmContext() {
                // This listener supplies no context.
                return null;
            }
        });

        task.start(mView.getSupportFragmentManager());
    }

    /**
     * ERP number of the client's last sale eligible for bonificação, or null or empty when there
     * is none.
     */
    public String getNumeroPedidoEmpUltimoPedidoHasBonificacao() {
        String codigoCliente = mPedido.getCliente().getCodigoCliente();

        return PedidoRep.getInstance().getNumeroPedidoEmpUltimoPedidoVendaParaBonif(codigoCliente);
    }

    @Override
    public BasePedido getPedido() {
        return mPedido;
    }

    @Override
    protected BasePedido getPedidoHolder() {
        return PedidoHolder.getData();
    }

    @Override
    protected List<TabelaPrecos> getTabelasPermitidas() {
        return buscaTabelasPermitidas(mFormaPagamentoSelecionada);
    }

    /**
     * Lists order types for the client and empresa filtered by the finalisation parameter, which
     * is turned into an SQL IN clause.
     */
    public List<TipoPedido> getTiposPedidoParam() {
        List<TipoPedido> tiposPedido = new ArrayList<>();
        String strTiposPedidoParam = Param.getParam().getTiposPedidoFinalizacao();
        String arg;
        if (!StringUtils.isNullOrEmpty(strTiposPedidoParam)) {

            // The parameter must end with ';': "01;02;" becomes " TPP_CODIGO IN ('01','02','", and
            // dropping the last three characters plus appending "')" gives " TPP_CODIGO IN
            // ('01','02')".
            StringBuilder tiposPedidoArg = new StringBuilder(" TPP_CODIGO IN ('");
            tiposPedidoArg.append(strTiposPedidoParam.replace(";", "','"));

            // descarta o ultimo separador
            arg = tiposPedidoArg.substring(0, tiposPedidoArg.length() - 3);

            arg += "')";
        } else {
            // An empty parameter yields a condition that matches every type.
            arg = " 1 = 1 ";
        }

        tiposPedido = TipoPedidoRep.getInstance(getContext())
                .getTipoPedidoPorClienteParam(mPedido.getCliente().getCodigoCliente()
                        , mPedido.getEmpresa().getCodigo()
                        , arg);

        return tiposPedido;
    }

    /**
     * Shows the bonificação balance and this order's bonificação verba; both stay 0 for
     * orçamentos, when the parameter is off or when there is no balance.
     */
    public void getVerbaBonificada() {
        double verbaBonificaSaldoAnterior = 0;
        double verbaBonificaSaldoOrdem = 0;

        if (Param.getParam().isUtilizaVerbaBonificada() && !mPedido.isOrcamento()) {
            if (mSaldoVerbaBonificada != null) {
                verbaBonificaSaldoAnterior = mSaldoVerbaBonificada.getSaldo();
                verbaBonificaSaldoOrdem = mPedido.getVerbaBonificada();
            }
        }

        mView.setVerbaBonificadaSaldoAnterior(FormatUtil.toDecimalCifrao(verbaBonificaSaldoAnterior, mNumeroCasasDecimais));
        mView.setVerbaBonificaSaldoOrdem(FormatUtil.toDecimalCifrao(verbaBonificaSaldoOrdem, mNumeroCasasDecimais));
    }

    /**
     * Fills the verba panel: the current balance, what this order uses and generates, and the
     * projected future balance. Everything stays 0 for orçamentos or without a representative
     * balance.
     */
    public void getVerbaGeral() {
        double verbaSaldoAnterior = 0;
        double verbaDebito = 0;
        double verbaSaldoOrdem = 0;
        double verba = 0;
        double verbaCredito = 0;
        double verbaSaldoFuturo = 0;

        if (!mPedido.isOrcamento() && mSaldoRepresentante != null) {
            // The saved copy supplies the number for the credit and total queries; a new order
            // passes null.
            Pedido pedidoErp = PedidoRep.getInstance().getPedido(mPedido.getNumeroPedidoERP(),
                    mPedido.getTipoPedido().getCodigo(),
                    mPedido.getEmpresa().getCodigo());

            verbaSaldoAnterior = mSaldoRepresentante.getSaldoRepresentante();
            verba = mPedido.getVerbaGerada();
            verbaDebito = mPedido.getVerbaUtilizada();

            // The order's net effect on verba: generated minus used when generated verba counts,
            // e.g. 50 − 30 = 20; otherwise −30.
            if (Param.getParam().isUtilizaVerbaGerada()) {
                verbaSaldoOrdem = verba - Math.abs(verbaDebito);
            } else {
                verbaSaldoOrdem = 0 - Math.abs(verbaDebito);
            }

            String numeroPedido = null;
            if (pedidoErp != null) {
                numeroPedido = pedidoErp.getNumeroPedidoERP();
            }

            // Future balance is the repository's overall total plus this order's net effect.
            verbaCredito = PedidoRep.getInstance().getCreditoVerbaGeral(numeroPedido);
            verbaSaldoFuturo = PedidoRep.getInstance().getVerbaTotalGeral(numeroPedido) + verba - Math.abs(verbaDebito);
        }

        mView.setVerbaSaldoAnterior(FormatUtil.toDecimalCifrao(verbaSaldoAnterior, mNumeroCasasDecimais));
        mView.setVerbaDebito(FormatUtil.toDecimalCifrao(verbaDebito, mNumeroCasasDecimais));
        mView.setVerbaSaldoOrdem(FormatUtil.toDecimalCifrao(verbaSaldoOrdem, mNumeroCasasDecimais));

        // The credit field shows the verba generated by this order; the general credit from the
        // repository goes to its own field.
        mView.setVerbaCredito(FormatUtil.toDecimalCifrao(verba, mNumeroCasasDecimais));
        mView.setVerbaCreditoGeral(FormatUtil.toDecimalCifrao(verbaCredito, mNumeroCasasDecimais));
        mView.setVerbaSaldoFuturo(FormatUtil.toDecimalCifrao(verbaSaldoFuturo, mNumeroCasasDecimais));
    }

    public void hasItensOnHold(boolean isItensOnHold) {
        this.isItensOnHold = isItensOnHold;
    }

    public void hideAcrescimos() {
        getView().hideAcrescimos();
    }

    /**
     * Entry point for the screen: edits the order given by the view, duplicates it when the view
     * asks for duplication, or starts a new order for the client.
     */
    public void inicializa(Cliente cliente) {
        GuaApp app = GuaApp.getInstance();
        // The application cache is cleared before anything is read.
        app.clearCache();

        mView.hideAcrescimos();

        Pedido pedido = mView.getPedido();

        // Balances load first so resetVerba below can adjust them.
        mSaldoRepresentante = SaldoRep.getInstance(getContext()).getById(Param.getParam().getCodigoVendedor());
        mSaldoVerbaBonificada = SaldoVerbaBonificacaoRep.getInstance().getById(Param.getParam().getCodigoVendedor());
        // Editing: isEdicao changes the behaviour of back navigation and of the order number
        // check.
        if (pedido != null && !mView.getIsDuplicacao()) {
            isEdicao = true;
            mView.setTitleEdicao();

            Pedido pedidoOnHold = PedidoHolder.getData();

            // obtem as observacoes
            List<Observacao> observacoes = ObservacaoRep.getInstance(getContext()).getAllByPedido(pedido.getNumeroPedidoERP());

            // An order kept in PedidoHolder wins over the database when items are on hold, so
            // unsaved edits survive.
            if (isItensOnHold && pedidoOnHold != null) {
                mPedido = pedidoOnHold;
                if (observacoes != null) {
                    pedidoOnHold.setObservacoes(observacoes);
                }
            } else {
                // obtem o pedido (nao reaproveita)
                mPedido = PedidoRep.getInstance(getContext())
                        .getPedido(pedido.getNumeroPedidoERP(),
                                pedido.getTipoPedido().getCodigo(),
                                pedido.getEmpresa().getCodigo());

                // obtem os itens do pedido
                mPedido.setItens(ItemPedidoRep.getInstance().getAllItens(mPedido));

                if (observacoes != null && mPedido != null) {

                    mPedido.setObservacoes(observacoes);
                }
            }

            // Items without a valid sequence are renumbered 1, 2, 3 and so on.
            if (!hasSequencia()) {
                updateSequenciaItens();
            }

            // obtem as segregacoes dos itens
            for (ItemPedido itemPedido : mPedido.getItens()) {
                itemPedido.setSegregacoes(
                        ItemPedidoSegregacaoRep.getInstance(getContext())
                                .getAllItens(itemPedido)
                );
            }

            // Promotions are undone so they can be re-evaluated when the order is saved again.
            resetPromocao();

            // The saved verba is returned to the balances before the order is debited again on
            // save.
            resetVerba();

            mPedido.setFatorFinanceiroSalvo(-1.0);
            // Switches the views to edit mode for the order's price table.
            handleViews(EDICAO, mPedido.getTabelaPreco());

            if (Param.getParam().isPrazoAberto() && mPedido.getCondicaoPagto() != null) {
                mPedido.getCondicaoPagto().setPrazoList(Ints.toArray(mPedido.getListaPrazoAberto()));
            }

            inicializaPedido();
        } else if (pedido != null && mView.getIsDuplicacao()) {
            mView.setTitleEdicao();

            Pedido pedidoOnHold = PedidoHolder.getData();

            // obtem as observacoes
            List<Observacao> observacoes = ObservacaoRep.getInstance(getContext()).getAllByPedido(pedido.getNumeroPedidoERP());

            // For a copy, observations replace the held ones only when the list is not empty.
            if (isItensOnHold && pedidoOnHold != null) {
                mPedido = pedidoOnHold;
                if (observacoes != null && !observacoes.isEmpty()) {
                    pedidoOnHold.setObservacoes(observacoes);
                }
            } else {
                // obtem o pedido (nao reaproveita)
                mPedido = PedidoRep.getInstance(getContext())
                        .getPedido(pedido.getNumeroPedidoERP(),
                                pedido.getTipoPedido().getCodigo(),
                                pedido.getEmpresa().getCodigo());

                // obtem os itens do pedido
                mPedido.setItens(ItemPedidoRep.getInstance().getAllItens(mPedido));

                if (observacoes != null && !observacoes.isEmpty() && mPedido != null) {

                    mPedido.setObservacoes(observacoes);
                }
            }

            // obtem as segregacoes dos itens
            for (ItemPedido itemPedido : mPedido.getItens()) {
                itemPedido.setSegregacoes(
                        ItemPedidoSegregacaoRep.getInstance(getContext())
                                .getAllItens(itemPedido)
                );

                //	limpa os valores referentes ao faturamento
                itemPedido.setQuanidadeFaturada(0d);
                itemPedido.setDe(0);
                itemPedido.setAte(0);
                itemPedido.setMotivoProposta(null);
            }


            resetVerba();

            mPedido.setFatorFinanceiroSalvo(-1.0);
            handleViews(DUPLICACAO, mPedido.getTabelaPreco());

            if (Param.getParam().isPrazoAberto() && mPedido.getCondicaoPagto() != null) {
                mPedido.getCondicaoPagto().setPrazoList(Ints.toArray(mPedido.getListaPrazoAberto()));
            }

            // Both the pocket and the ERP numbers get the same new id, so the copy is saved as a
            // new row.
            String idPed = Utils.getIdData();
            // garante um novo pedido, desconsidera o numero original
            mPedido.setNumeroPedidoPocket(idPed);
            mPedido.setNumeroPedidoERP(idPed);

            // Header billing data, the status and the internal observation are not carried into
            // the copy; with no status it is saved as NAO ENVIADO.
            mPedido.setStatus(null);
            mPedido.setDtaFaturamento(null);
            mPedido.setValorFaturado(0.0);
            mPedido.setNotasFiscais(null);
            mPedido.setObservacaoInterna(null);

            // novo cliente ou pedido
            novoPedido(cliente);
        } else {
            // No order given: a brand new order for the client.
            novoPedido(cliente);
        }
    }

    /**
     * True only when every item is eligible for the given fidelidade factor; an order without
     * items returns true.
     */
    @Override
    protected boolean isAlteraFidelidade(Double fator) {
        for (ItemPedido itemPedido : mPedido.getItens()) {
            if (!TabelaPrecoRep.getInstance(getView().getContext()).isProdutoFidelidade(itemPedido, fator))
                return false;
        }
        return true;
    }

    /**
     * Header completeness checks in order; the first failure shows its error and returns false.
     * isVersaoAntiga adds the delivery address and delivery date rules.
     */
    @Override
    public boolean isCabecalhoPreenchido(boolean isVersaoAntiga) {
        if (!super.isCabecalhoPreenchido(isVersaoAntiga)) {
            return false;
        }

        // With representative selection enabled, an empty representative blocks the order.
        if (Param.getParam().isSelecionaRepresentanteNaOrdem() && mPedido.getRepresentante().isEmpty()) {
            mView.showErrorRepresentanteInvalido();
            return false;
        }

        if (mPedido.getEmpresa() == null) {
            mView.showErrorEmpresaInvalida();
            return false;
        }

        if (mPedido.getTipoPedido() == null) {
            mView.showErrorTipoPedidoInvalido();
            return false;
        }

        if (mFormaPagamentoSelecionada == null) {
            mView.showErrorFormaPagamento();
            return false;
        }

        if (mCondicaoPagamentoSelecionada == null) {
            mView.showErrorCondicaoPagamento();
            return false;
        }

        // A price table is required only when the order type uses one.
        if (mPedido.getTipoPedido().utilizaTabelaPreco()) {
            if (mTabelaSelecionada == null) {
                mView.showErrorTabelaPreco();
                return false;
            }
        }

        // The view's own field validation runs after the presenter's required fields.
        if (!mView.isValidState()) {
            mView.showErrors();
            return false;
        }

        // The delivery rules below apply only when isVersaoAntiga is true.
        if (isVersaoAntiga) {
            if (Param.getParam().isObrigaEndEntrega() && !isEnderecoEntregaValido(mPedido.getCliente())) {
                mView.showErrorEnderecoEntrega();
                return false;
            }

            // With a required date, the date must exist and fall on or after today plus the
            // client-empresa prazo, or else plus prazoMinimoEnt when that is between 1 and 998.
            if (Param.getParam().isObrigaDataEntrega()) {
                if (mPedido.getDataPrevistaEntrega() == null || mPedido.getDataPrevistaEntrega().isEmpty()) {
                    mView.showErrorPrevisaoEntrega();
                    return false;
                }

                ClientePrazoEntrega cliPrazoEntrega = null;
                if (null != mPedido.getCliente() && null != mPedido.getEmpresa()) {
                    cliPrazoEntrega = ClientePrazoEntregaRep.getInstance(getContext()).getPrazoClienteEmpresa(mPedido.getCliente().getCodigoCliente(),
                            mPedido.getEmpresa().getCodigo());
                }

                // For example a prazo of 5 and a date 3 days from now fails, and the error offers
                // today plus 5.
                if (cliPrazoEntrega != null && cliPrazoEntrega.getPrazo() > 0) {
                    Calendar hoje = DataUtil.zeroTimeCalendar();

                    if (DataUtil.soma(hoje, cliPrazoEntrega.getPrazo()).compareTo(DataUtil.parse(mPedido.getDataPrevistaEntrega())) > 0) {
                        mView.showErrorPrevisaoEntrega(DataUtil.somaToHoje(cliPrazoEntrega.getPrazo()));
                        return false;
                    }
                } else {
                    if (mPedido.getCliente().getPrazoMinimoEnt() > 0 && mPedido.getCliente().getPrazoMinimoEnt() < 999) {
                        Calendar hoje = DataUtil.zeroTimeCalendar();

                        if (DataUtil.soma(hoje, mPedido.getCliente().getPrazoMinimoEnt()).compareTo(DataUtil.parse(mPedido.getDataPrevistaEntrega())) > 0) {
                            mView.showErrorPrevisaoEntrega(DataUtil.somaToHoje(mPedido.getCliente().getPrazoMinimoEnt()));
                            return false;
                        }
                    }
                }
            } else if (!StringUtils.isNullOrEmpty(mPedido.getDataPrevistaEntrega())) {
                Calendar hoje = Calendar.getInstance();
                hoje.set(Calendar.HOUR_OF_DAY, 0);
                hoje.set(Calendar.MINUTE, 0);
                hoje.set(Calendar.SECOND, 0);
                hoje.set(Calendar.MILLISECOND, 0);
                if (hoje.getTime().compareTo(DataUtil.parse(mPedido.getDataPrevistaEntrega())) > 0) {
                    mView.showErrorDataPrevistaInvalida();
                    return false;
                }
            }
        }

        if (mPedido.getTipoPedido() != null) {
            // A triangular operation needs the linked client ids.
            if (mPedido.getTipoPedido().isOpTriangular()) {
                if (StringUtils.isNullOrEmpty(mPedido.getOpTriangClientesId())) {
                    mView.showErrorOpTriangularClienteObrigatorio();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Copies the header fields from the view into the order, validates them and, when everything
     * passes, writes the selections into mPedido. validate=false is used for header edits and
     * saves a Rascunho; validate=true is used from salvarPedido and also runs the item and value
     * checks. Returns false whenever the flow stops.
     */
    public boolean isCabecalhoValido(boolean validate, double desconto, double acrescimo, boolean orcamento,
                                     double frete,
                                     String obs3,
                                     double percTransportadora,
                                     double percBonificacao,
                                     String observacaoInterna,
                                     double percDescFinan,
                                     double mMargemIdealSelecionada) {

        // Desconto and acréscimo are combined by getDescontoFator into one factor.
        double fatorDesconto = getDescontoFator(desconto, acrescimo);

        // Atualizando dados do pedido a partir dos campos da view
        mPedido.setOrcamento(orcamento);
        mPedido.setFreteValor(frete);
        mPedido.setObservacao(obs3);
        mPedido.setObservacaoInterna(observacaoInterna);

        // These fields are written before any check, so the order keeps them even when false is
        // returned.
        mView.enableBonificacao(mPedido.getTipoPedido() != null && mPedido.getTipoPedido().isGeraBonificacao());

        // A financial desconto of 100% or more is refused.
        if (percDescFinan >= 100d){
            mView.showErrorDescontoFinanceiro();
            return false;
        }

        mPedido.setPercDescontoFinanceiro(percDescFinan);

        // The combined factor must stay below 100 and fit the desconto range for the current
        // value.
        if (fatorDesconto >= 100) {
            mView.showErrorFatorDesconto();
            return false;
        }

        if (!mPedido.descValidoFaixaVrAtual(fatorDesconto)) {
            mView.showErrorFatorDescontoFaixa();
            return false;
        }

        mFatorDescontoSelecionado = fatorDesconto;
        this.mMargemIdealSelecionada = mMargemIdealSelecionada;

        this.mPercBonificacaoSelecionada = percBonificacao;

        // dados que vem do seletor de frete
        // se não puder alterar o seletor não possui valores
        if (mFreteSelecionado != null ) {
            // The frete percentage is taken only when a frete selection exists.
            mFreteSelecionado.setPercentualFrete(percTransportadora);
        }

        // A complete header may still need adjusting: the user either accepts
        // requestAjusteCabecalho, which comes back as REQUEST_TROCA_CABECALHO, or rejects and the
        // header is restored. Both paths return false here.
        if (isCabecalhoPreenchido(validate)) {
            if (precisaAjusteCabecalho()) {
                mView.requestForAction(R.string.title_ajuste_cabecalho, R.string.msg_ajuste_cabecalho, new BasePedidoView.RequestForActionInterface() {
                    @Override
                    public void onAccept() {
                        requestAjusteCabecalho();
                    }

                    @Override
                    public void onReject() {
                        restoreCabecalhoPedido();
                    }
                });
                return false;
            }

            // pedido
            mPedido.setFormaPagto(mFormaPagamentoSelecionada);
            // The selections are copied into the order only after the header is known to be
            // complete.
            mPedido.setCondicaoPagto(mCondicaoPagamentoSelecionada);
            mPedido.setTabelaPreco(mTabelaSelecionada);
            // frete
            mPedido.setFrete(mFreteSelecionado.getTipoFrete().name());
            mPedido.setPercentualFrete(mFreteSelecionado.getPercentualFrete());
            mPedido.setVrMetroCubicoFrete(mFreteSelecionado.getValorMetroCubico());
            // An empty payer value counts as 0.
            mPedido.setPagadorFrete(!mFreteSelecionado.getPagadorFretePadrao().isEmpty() ? Integer.parseInt(mFreteSelecionado.getPagadorFretePadrao()) : 0);
            int tipoCalculoFrete;

            // Here a negative calculation type falls back to the client's type, while
            // inicializaPedido falls back to the Param default.
            if (!mFreteSelecionado.getTipoCalculoFrete().isEmpty()) {
                if(Integer.parseInt(mFreteSelecionado.getTipoCalculoFrete()) >= 0) {
                    tipoCalculoFrete = Integer.parseInt(mFreteSelecionado.getTipoCalculoFrete());
                } else {
                    tipoCalculoFrete = mPedido.getCliente().getTipoCalculoFrete();
                }
            } else {
                tipoCalculoFrete = mPedido.getCliente().getTipoCalculoFrete();
            }
            mPedido.setTipoCalculoFrete(tipoCalculoFrete);
            mPedido.getCliente().setTipoCalculoFrete(tipoCalculoFrete);

            // The fidelidade desconto comes from its Fidelidade record for the empresa, or 0.
            mPedido.setFidelidade(mFidelidadeSelecionada);

            Fidelidade fidelidade = FidelidadeRep.getInstance(GuaApp.getInstance()).getFidelidade(mPedido.getEmpresa(), mFidelidadeSelecionada);
            mPedido.setDescontoFidelidade(fidelidade != null ? fidelidade.getDesconto(): 0.0d);

            mPedido.setDesconto(mFatorDescontoSelecionado);
            mPedido.setValorMargemIdealCab(mMargemIdealSelecionada);
            mPedido.setPercentualBonificacao(mPercBonificacaoSelecionada);

            // Open prazos: with dated prazos the condição's list is copied into a 12-slot array
            // padded with 0, e.g. [30, 60] gives [30, 60, 0, …]; otherwise the list is passed as
            // it is.
            if (Param.getParam().isPrazoAberto()) {
                if (Param.getParam().isUtilizaDataPrazoAberto()) {
                    int[] prazos = new int[]{0 ,0 ,0 ,0 ,0 , 0, 0, 0, 0, 0, 0, 0};

                    for (int i=0; i<12; i++) {
                        if (i <= mCondicaoPagamentoSelecionada.getPrazoList().length-1) {
                            prazos[i] = mCondicaoPagamentoSelecionada.getPrazoList()[i];
                        }
                    }

                    mPedido.setPrazos(prazos);
                } else {
                    mPedido.setPrazos(mCondicaoPagamentoSelecionada.getPrazoList());
                }
            }

            // Atualiza valores de desconto
            mPedido.atualizaDescontoAcumulado();

            // bloqueia se o pedido é de venda obrigatoria
            if (mPedido.getTipoPedido().isVendaObrigatoria() &&
                    !PedidoRep.getInstance(getContext()).existePedidosTipoVenda(mPedido.getCliente())) {
                // A type that requires a prior venda is refused when the client has no venda
                // order.
                mView.showPedidoError(BasePedidoView.ERRO_ORDEM_EXIGE_VENDA);
                return false;
            }

            // Switches the views to typing mode before the item checks.
            handleViews(DIGITACAO, mPedido.getTabelaPreco());

            // Any header desconto or acréscimo is refused when one item sits on a fixed-price
            // table, and the message names that table.
            if (mPedido.getTipoPedido().utilizaTabelaPreco() && (acrescimo != 0 || desconto != 0)) {
                for (ItemPedido itemPedido : mPedido.getItens()) {
                    if (itemPedido.getTabela().isPrecoFixo()) {
                        mView.showPedidoError(BasePedidoView.ERRO_ITENS_PRECOFIXO, itemPedido.getTabela().getDescricao());
                        return false;
                    }
                }
            }

            // Orders without pricing rules skip the table-based item checks and the general
            // maximum desconto.
            boolean isPoliticaSemRegras = mPedido.getTipoPedido().isPoliticaSemRegras();

            // Item checks and commission checks run only when validating.
            if (validate && !isItensValidos(isPoliticaSemRegras)) {
                return false;
            }

            if (validate && !mPedido.isComissaoValida()) {
                mView.showPedidoError(BasePedidoView.ERRO_COMISSAO_PCV);
                return false;
            }

            // CIF frete can be locked for every order, or only for clients without a CIF
            // percentage for this empresa.
            if(Param.getParam().isTravaFreteCif() &&
                    mPedido.isFreteCif()) {
                mView.showPedidoError(BasePedidoView.ERRO_FRETE_EMPRESA);
                return false;
            }

            if (Param.getParam().isTravaFreteCifClienteSemPercentual()
                    && mPedido.isFreteCif() &&
                    mPedido.getCliente().getPercentualFrete(Frete.TipoFrete.C, mPedido.getEmpresa() == null ? null : mPedido.getEmpresa().getCodigo()) <= 0) {
                mView.showPedidoError(BasePedidoView.ERRO_FRETE_CLIENTE);
                return false;
            }

            // A maximum of 0 means no general desconto limit.
            if (!isPoliticaSemRegras && Param.getParam().getDescontoGeralMaximo() != 0 &&
                    mPedido.getDesconto() > Param.getParam().getDescontoGeralMaximo()) {
                mView.showPedidoError(BasePedidoView.ERRO_DESCONTO_CABECALHO);
                return false;
            }

            TabelaPrecos tabelaPrecos = mPedido.getTabelaPreco();
            double codFidel = mPedido.getFidelidade();

            // A non-exclusive table must list, in its praça, the praça derived from the order's
            // fidelidade.
            if (mPedido.getTipoPedido().utilizaTabelaPreco()
                    && !tabelaPrecos.isExclusiva()
                    && !tabelaPrecos.getPraca().contains(String.valueOf(Fidelidade.getPraca(codFidel)))) {
                mView.showPedidoError(BasePedidoView.ERRO_TABELA_DOCUMENTO);
                return false;
            }

            // Prazo médio comes from the open prazo list or from the condição, to match how the
            // prazos were set above.
            int prazoMedio;
            if (Param.getParam().isPrazoAberto()) {
                prazoMedio = mPedido.getPrazoMedio(mPedido.getCondicaoPagto().getPrazoList());
            } else {
                prazoMedio = mPedido.getCondicaoPagto().getPrazoMedio();
            }

            // The condição is checked against the client's maximum prazo; a pass clears an earlier
            // error on the view.
            if (!verificaNovaCondicao(mPedido.getCondicaoPagto(), mPedido.getCliente().getPrazoMaximo(), prazoMedio)) {
                mView.showErrorCondicaoPagamentoInvalida();
                return false;
            }

            mView.removeErrorCondicaoPagamentoInvalida();

            // Value range rules apply only when validating real orders, not orçamentos.
            if (validate && !mPedido.isOrcamento()) {

                if (!Param.getParam().isBloqueiaDescontoCabecalho()) {
                    double valorBruto = mPedido.getValorBruto();
                    double descontoProgressivo = 0.0d;

                    // With the parameter on, items with a progressive desconto are taken out of
                    // the gross value so that the range lookup below uses the rest, e.g. 1000 with
                    // 200 of such items looks up the range for 800.
                    if(Param.getParam().isFaixaNaoConsideraDescProg()) {
                        for (int i = 0; i < mPedido.getItens().size(); i++) {
                            if (DescontoProgressivoRep.getInstance().getPrecosDescProgressivos(mPedido.getItens().get(i).getCodigoProduto(),
                                    mPedido.getTabelaPreco().getCodigo(),
                                    mPedido.getItens().get(i).getEmbalagem().getCodigo(), mPedido.getEmpresa().getCodigo(), mPedido.getItens().get(i).getQuantidadeVendida(),
                                    mPedido.getItens().get(i).getValorTabela()).size() > 0) {
                                mPedido.setValorBruto(mPedido.getValorBruto() - mPedido.getItens().get(i).getValorBruto());
                                descontoProgressivo += mPedido.getItens().get(i).getValorBruto();
                            }
                        }
                    }

                    // Weights are totalled for the range lookup.
                    double pesoBruto = 0;
                    double pesoLiquido = 0;

                    for (int i=0; i < mPedido.getItens().size(); i++) {
                        pesoBruto += mPedido.getItens().get(i).getPeso();
                        pesoLiquido += mPedido.getItens().get(i).getPesoLiquido();
                    }

                    mPedido.setPesoTotalBruto(pesoBruto);
                    mPedido.setPesoTotalLiquido(pesoLiquido);

                    FaixaPedido faixaPedidoVigente = FaixaPedidoRep.getInstance().getByPedido(mPedido);
                    FaixaPedido faixaPedidoSubsequente = FaixaPedidoRep.getInstance().getProximaFaixa(mPedido, faixaPedidoVigente);

                    // The full gross value is put back right after the range lookup.
                    mPedido.setValorBruto(valorBruto);
                    // The desconto percentage uses the full gross value, e.g. 50 on 1000 gives
                    // 5.00%.
                    double percentualDescontoVigente = MathUtil.Arre(MathUtil.Arre(mPedido.getValorDesconto(), 2) / valorBruto * 100, 2);

                    if (faixaPedidoVigente != null && percentualDescontoVigente > faixaPedidoVigente.getPercDescontoMax()) {
                        // An excessive desconto is still allowed when the web proposal route can
                        // take it: a proposal, a responsible person, the password requirement and
                        // a range that generates proposals.
                        if (!(GuaSharedRep.getInstance().hasPropostaWeb() &&
                                Param.getParam().hasResponsavelPropostaWeb() &&
                                Param.getParam().isExigeSenhaPropostaWeb() &&
                                faixaPedidoVigente.isGeraProposta())) {
                            // Base 1 describes the range with the order value; other bases use the
                            // gross value. Both add how much is missing to reach the next range.
                            if (Param.getParam().getCalcBaseValorFaixa() == 1) {
                                String mensagem = faixaPedidoVigente + "\n" +
                                        "Valor Venda: R$ " + FormatUtil.toDecimalCifrao(mPedido.getValorPedido(), 2) + " \n" +
                                        "Valor Desc. Progressivo: R$ " + FormatUtil.toDecimalCifrao(descontoProgressivo, 2) + " \n" +
                                        "Valor Considerado: R$ " + FormatUtil.toDecimalCifrao(mPedido.getValorPedido() - descontoProgressivo, 2) + " \n";
                                if (faixaPedidoSubsequente != null) {
                                    double valorFatante = faixaPedidoSubsequente.getValorInicial() -  mPedido.getValorPedido();
                                    mensagem += "\n" + "Valor para atingir a próxima faixa de R$ " + FormatUtil.toDecimalCifrao(faixaPedidoSubsequente.getValorInicial(),2) + ": R$ " + FormatUtil.toDecimalCifrao(valorFatante,2)+"\n";
                                }
                                mView.showPedidoError(BasePedidoView.ERRO_DESCONTO_CABECALHO_EXCEDIDO, mensagem);
                            } else{
                                String mensagem = faixaPedidoVigente + "\n" +
                                        "Valor Bruto: R$ " + FormatUtil.toDecimalCifrao(mPedido.getValorBruto(), 2) + " \n" +
                                        "Valor Desc. Progressivo: R$ " + FormatUtil.toDecimalCifrao(descontoProgressivo, 2) + " \n" +
                                        "Valor Considerado: R$ " + FormatUtil.toDecimalCifrao(mPedido.getValorBruto() - descontoProgressivo, 2) + " \n";
                                if (faixaPedidoSubsequente != null) {
                                    double valorFatante = faixaPedidoSubsequente.getValorInicial() -  mPedido.getValorBruto();
                                    mensagem += "\n" + "Valor para atingir a próxima faixa de R$ " + FormatUtil.toDecimalCifrao(faixaPedidoSubsequente.getValorInicial(),2) + ": R$ " + FormatUtil.toDecimalCifrao(valorFatante,2)+"\n";
                                }
                                mView.showPedidoError(BasePedidoView.ERRO_DESCONTO_CABECALHO_EXCEDIDO, mensagem);
                            }
                            return false;
                        }
                    }
                }

                // Condição ranges by goods value apply only without open prazos.
                if (!Param.getParam().isPrazoAberto()) {
                    CondicaoPagamentoFaixa condicaoPagtoMatch = CondicaoPagamentoFaixaRep.getInstance(getContext()).getByPedido(mPedido);
                    double vrVenda = mPedido.getValorMercadoria();

                    if (condicaoPagtoMatch != null && !condicaoPagtoMatch.valida(vrVenda)) {
                        mView.showPedidoError(BasePedidoView.ERRO_CONDICAO_VALOR, FormatUtil.toDecimalCifrao(condicaoPagtoMatch.getValorInicial()),
                                FormatUtil.toDecimalCifrao(condicaoPagtoMatch.getValorFinal()),
                                FormatUtil.toDecimalCifrao(vrVenda));
                        return false;
                    }
                }

                // With value-based prazos, the gross value must fall in a range and the prazo
                // médio must not exceed that range's maximum.
                if (Param.getParam().isUtilizaPrazoFaixaValor()) {
                    PrazoFaixaValor prazoFaixaValor = PrazoFaixaValorRep.getInstance().getByValorBruto(mPedido.getValorBruto());

                    if (prazoFaixaValor == null) {
                        mView.showPedidoError(BasePedidoView.ERRO_CONDICAO_VALOR_NAO_ENCONTRADO);
                        return false;
                    }

                    int prazoMedioVigente = Param.getParam().isPrazoAberto() ? getPedido().getPrazoMedio() : getPedido().getCondicaoPagto().getPrazoMedio();

                    if(!prazoFaixaValor.isPrazoMedioMaxValido(prazoMedioVigente)) {
                        mView.showPedidoError(BasePedidoView.ERRO_CONDICAO_VALOR_BRUTO, FormatUtil.toDecimalCifrao(prazoFaixaValor.getValorInicial()), FormatUtil.toDecimalCifrao(prazoFaixaValor.getValorFinal()), String.valueOf(prazoFaixaValor.getPrazoMedioMax()), FormatUtil.toDecimalCifrao(mPedido.getValorBruto()));
                        return false;
                    }
                }
            }

            mPedido.getFatorCab();

            // Header-only saves keep a Rascunho so the header survives leaving the screen.
            if (!validate) {
                Rascunho.salvaRascunho(mPedido);
            }

            return true;
        }

        return false;
    }

    /**
     * Read from the parameters on each call; updateViewState uses it for the margin visibility.
     */
    public boolean isExibeValorMargem() {
         return Param.getParam().isExibeValorMargem();
    }

    /**
     * Set by salvaPedidoEFinaliza; onCancelarPedido checks it to close the screen directly.
     */
    public boolean isPedidoSalvo(){
        return isPedidoSalvo;
    }

    /**
     * Valida os campos mínimos para retornar, nos casos de errro nas validações
     * @return true para permitir retornar, ou false caso contrário
     */
    public boolean isRestoreCabecalhoPreenchido() {

        // Unlike isCabecalhoPreenchido, these checks read the order's own fields rather than the
        // presenter's selections.
        if (Param.getParam().isSelecionaRepresentanteNaOrdem() && mPedido.getRepresentante().isEmpty()) {
            mView.showErrorRepresentanteInvalido();
            return false;
        }

        if (mPedido.getEmpresa() == null) {
            mView.showErrorEmpresaInvalida();
            return false;
        }

        if (mPedido.getTipoPedido() == null) {
            mView.showErrorTipoPedidoInvalido();
            return false;
        }

        if (mPedido.getFormaPagto() == null) {
            mView.showErrorFormaPagamento();
            return false;
        }

        if (mPedido.getCondicaoPagto() == null) {
            mView.showErrorCondicaoPagamento();
            return false;
        }

        if (mPedido.getTipoPedido().utilizaTabelaPreco() && mPedido.getTabelaPreco() == null) {
            mView.showErrorTabelaPreco();
            return false;
        }

        return true;
    }

    /**
     * Reloads the delivery address list and disables the field when the client has none.
     */
    public void listEnderecos() {

        carregaListasAutocompletes(AUTOCOMPLETE_ENDERECO_ENTREGA);

        showAutoCompletes(AUTOCOMPLETE_ENDERECO_ENTREGA);

        if (mEderecoAdicionalList.isEmpty()) {
            mView.enableEnderecoAdicional(false);
        }
    }

    /**
     * Recalculates the item list in the background and shows it; does nothing without an order or
     * a view.
     */
    @Override
    public void listaItens() {
        if (mPedido == null || mView == null) {
            return;
        }
        // The task works on a clone, so the live order changes only when the task succeeds.
        final Pedido paramPedido = mPedido.clone();

        TaskFragment calculaTotaisTask = new CalculaTotaisTask(paramPedido, true);

        calculaTotaisTask.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public Context getmContext() {
                return getContext();
            }

            @Override
            public void onBegin(int requestCode) {
                mView.showInnerLoad();
            }

            @Override
            public void onUpdate(Progress progress, Progress progressAtual) {

            }

            @Override
            public void onError(int requestCode, Exception e) {
                mView.hideLoad();
            }

            @Override
            public void onFinish(TaskFragment taskFragment) {
                taskFragment.finish(mView.getSupportFragmentManager());
            }

            @Override
            public void onSuccess(int requestCode, Object resultado) {
                mView.hideInnerLoad();

                // Only these fields return from the clone; other totals on mPedido stay as they
                // were until calculaTotais runs.
                mPedido.setItens(paramPedido.getItens());
                mPedido.setVerbaGerada(paramPedido.getVerbaGerada());
                mPedido.setVerbaUtilizada(paramPedido.getVerbaUtilizada());
                mPedido.setValoresPorTabela(paramPedido.getValoresPorTabela());
                mPedido.setVerbaBonificada(paramPedido.getVerbaBonificada());
                mPedido.setValorPedido(paramPedido.getValorPedido());
                mPedido.setValorTaxaFinanceira(paramPedido.getValorTaxaFinanceira());

                mView.showItens(mPedido.getItens(), mPedido);
            }
        });

        mView.getSupportFragmentManager().beginTransaction()
                .add(calculaTotaisTask, "21")
                .commit();
    }

    /**
     * Handles results from other screens by request code after the base class has processed them.
     */
    @Override
    public void onActivityResult(int requestCode, Bundle data) {
        super.onActivityResult(requestCode, data);

        switch (requestCode) {
            case REQUEST_CLIENTE:
                // A new client is started only when the result lacks the "cliente_result" key.
                if (!data.containsKey("cliente_result")) {
                    Cliente cliente = data.getParcelable("CadastroClienteActivity.extra_new_client");
                    inicializa(cliente);
                }
                break;
            // After the client is edited, the order is reported as saved, as orçamento or as
            // venda.
            case REQUEST_EDIT_CLIENTE:
                Cliente clienteEspecial = data.getParcelable("CadastroClienteActivity.extra_new_client");

                if (mPedido.isOrcamento()) {
                    mView.onOrcamentoSalvo(mPedido.getNumeroPedidoERP(), mPedido.isPropostaWeb());
                } else {
                    mView.onPedidoSalvo(mPedido.getNumeroPedidoERP());
                }

                break;
            // A returned client replaces the order's client, is saved in the Rascunho and the
            // header is rebuilt.
            case REQUEST_VER_CLIENTE:
                Cliente clienteEnderecoAdicional = data.getParcelable("CadastroClienteActivity.extra_new_client");

                if (clienteEnderecoAdicional != null) {
                    mPedido.setCliente(clienteEnderecoAdicional);

                    Rascunho.salvaRascunho(mPedido);

                    inicializaPedido();
                }
                break;
            case REQUEST_ENVIAR_LINK_B2B:
                mView.finaliza();
                break;
            // Promotions were applied on the other screen, so the save runs again with the
            // promotion step switched off.
            case REQUEST_PROMOCAO:
                verificaPromocao = false;

                Log.i("PedidoServiceREQUEST", "REQUEST_PROMOCAO");

                for (ItemPedido itemPedido: mPedido.getItens()) {
                    Log.i("PedidoServiceREQUEST", "Item fator promoção: " + Arrays.toString(itemPedido.getFatorPromocao()) +
                            "\nItem fator desconto promocinal: " + String.valueOf(itemPedido.getFatorDescontoPromocional()) +
                            "\nItem percentual promoção: " + String.valueOf(itemPedido.getPercentualPromocao()) +
                            "\nItem valor original: " + String.valueOf(itemPedido.getValorOriginal()) +
                            "\nItem valor venda: " + String.valueOf(itemPedido.getValorVenda()) + "\n"
                    );
                }

                salvarPedido();
                break;
            // The adjusted header arrives through PedidoHolder; the pedido component is rebuilt
            // around the new order so injected objects follow it.
            case REQUEST_TROCA_CABECALHO:
                if (PedidoHolder.hasData()) {
                    mPedido = PedidoHolder.getData();
                }

                // libera o componente do pedido anterior
                if (GuaApp.getInstance().getPedidoComponent() != null) {
                    GuaApp.getInstance().releasePedidoComponent();
                }

                // cria novo componente com o pedido atual
                GuaApp.getInstance().createPedidoComponent(mPedido);
                GuaApp.getInstance().getPedidoComponent().inject(this);

                getView().setTranportadora(mPedido.getTransportadora());

                getView().showToast(R.string.msg_cabecalho_ajustado);

                // Promotions that no longer fit the new payment term are dropped.
                verificaPromocoesValidas();
        }
    }

    /**
     * A cancelled client edit still reports the order as an orçamento, a cancelled link still
     * closes the screen, and a cancelled header adjustment restores the previous header.
     */
    @Override
    public void onAcvitvityResultCancel(int requestCode) {
        super.onAcvitvityResultCancel(requestCode);

        switch (requestCode) {
            case REQUEST_EDIT_CLIENTE:
                mView.onOrcamentoSalvo(mPedido.getNumeroPedidoERP(), mPedido.isPropostaWeb());
                break;
            case REQUEST_ENVIAR_LINK_B2B:
                mView.finaliza();
                break;
            case REQUEST_TROCA_CABECALHO:
                restoreCabecalhoPedido();
                break;
        }
    }

    /**
     * Back action: a saved order closes the screen, an edited one shows its own alert, and a new
     * one may need a reason for no sale first.
     */
    @Override
    public void onCancelarPedido() {
        if (isPedidoSalvo) {
            mView.finaliza(mPedido.getNumeroPedidoERP());
        } else {
            if (isEdicao) {
                mView.showAlertaEdicao();
            } else {
                // When a reason is required and no previous visit can be updated, a fresh visit
                // row replaces any existing one and the reason dialog opens.
                if (Param.getParam().isJustificativaNaoVenda()) {
                    ItemRelatorioVisitaRep itemRelRep = ItemRelatorioVisitaRep.getInstance(getContext());
                    String codigoCliente = mPedido.getCliente().getCodigoCliente();

                    @SuppressWarnings("ConstantConditions")
                    boolean shouldUpdate = ItemRelatorioVisitaRep.getInstance(getContext())
                            .shouldUpdatePreviousVisit(codigoCliente).first;
                    if (shouldUpdate) {
                        mView.showAlertaNaoSalvo();
                    } else {
                        // The client's existing visit row is deleted after its agenda time is
                        // copied onto it.
                        ItemRelatorioVisita item = itemRelRep.getPorCliente(codigoCliente);

                        if (item != null) {
                            item.setHorarioAgenda(mPedido.getCliente().getAgendaVisitas().getHorario());
                            itemRelRep.delete(item);
                        }

                        item = new ItemRelatorioVisita();
                        item.setData(DataUtil.getHoje());
                        item.setCliente(codigoCliente);
                        item.setHoraInicial(DataUtil.getHora());
                        item.setHoraFinal(DataUtil.getHora());
                        item.setPreCliente("C");
                        item.setObservacao("");
                        item.setCheckin("N");

                        // A check-in position kept as "lat;lng" in MapaCheckInActivity is copied
                        // to the visit and then cleared, so it is not reused for another visit.
                        if (MapaCheckInActivity.latlngStr != null) {
                            String[] split = MapaCheckInActivity.latlngStr.split(";");
                            item.setLatitude(Double.parseDouble(split[0]));
                            item.setLongitude(Double.parseDouble(split[1]));

                            MapaCheckInActivity.latlngStr = null;
                        }

                        // The screen closes once the dialog returns a result.
                        DialogNaoVenda dialog = DialogNaoVenda.newInstance(item);
                        dialog.setOnResultListener(result -> mView.finaliza());
                        dialog.show(mView.getSupportFragmentManager());
                    }
                } else {
                    // Without the reason parameter, an alert about the unsaved order is shown.
                    mView.getRelatorioVisita();
                    mView.showAlertaNaoSalvo();
                }
            }
        }
    }

    /**
     * After an empresa is chosen, proposes today plus the client-empresa prazo, or else plus
     * prazoMinimoEnt when below 999.
     */
    public void onSelectDataPrevisaClienteEmpresa(Empresa empresa) {
        if (empresa != null) {
            ClientePrazoEntrega c = null;

            if(mPedido.getCliente() != null)
                c = ClientePrazoEntregaRep.getInstance(getContext()).getPrazoClienteEmpresa(mPedido.getCliente().getCodigoCliente(), empresa.getCodigo());

            if (c != null && c.getPrazo() > 0) {
                mView.setDataPrevistaEntrega(DataUtil.somaToHoje(c.getPrazo()));
            } else if (mPedido.getCliente().getPrazoMinimoEnt() < 999) {
                mView.setDataPrevistaEntrega(DataUtil.somaToHoje(mPedido.getCliente().getPrazoMinimoEnt()));
            }
        }
    }

    /**
     * The date is checked against today and against today plus the client's prazo, but errors here
     * only warn: the chosen date is stored in any case.
     */
    public void onSelectDataPrevisao(Calendar selectedCal) {
        Calendar today = Calendar.getInstance();

        if (DataUtil.comparaSomenteData(selectedCal, today) == -1)
            mView.showErrorPrazoEntregaPassado();

        ClientePrazoEntrega c = null;

        if(mPedido.getCliente() != null && mPedido.getEmpresa() != null)
            c = ClientePrazoEntregaRep.getInstance(getContext()).getPrazoClienteEmpresa(mPedido.getCliente().getCodigoCliente(), mPedido.getEmpresa().getCodigo());

        if (c != null && c.getPrazo() > 0) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, c.getPrazo());
            if (DataUtil.comparaSomenteData(selectedCal, cal) == -1)
                mView.showErrorPrazoEntregaCliente(c.getPrazo());
        } else if (mPedido.getCliente().getPrazoMinimoEnt() > 0 && mPedido.getCliente().getPrazoMinimoEnt() < 999) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, mPedido.getCliente().getPrazoMinimoEnt());
            if (DataUtil.comparaSomenteData(selectedCal, cal) == -1)
                mView.showErrorPrazoEntregaCliente(mPedido.getCliente().getPrazoMinimoEnt());
        }

        // The chosen date is stored on the order and shown again in the view.
        mPedido.setDataPrevistaEntrega(DataUtil.format(selectedCal));
        mView.setDataPrevistaEntrega(mPedido.getDataPrevistaEntrega());
    }

    /**
     * A null selection keeps the current address.
     */
    public void onSelectEndereco(EnderecoAdicional o) {
        if (o != null)
            mPedido.setCodigoEnderecoEntrega(o.getCodigo());
    }

    /**
     * A negative position only returns the count; a removal also saves the Rascunho.
     */
    public int removeItem(int itemPosition) {
        if (itemPosition >= 0) {
            mPedido.deleteItem(itemPosition);
            Rascunho.salvaRascunho(mPedido);
        }

        return mPedido.getItens().size();
    }

    @Override
    public void removeRascunho() {
        Rascunho.removeRascunho(mPedido.getCliente().getCodigoCliente());
    }

    /**
     * Replaces item prices with a mix value chosen in a dialog; refused when value ranges are in
     * use.
     */
    public void requestValorMix() {
        if (Param.getParam().isUtilizaFaixaValor()) {
            mView.showError(R.string.erro_aplicar_valor_padrao, R.string.mensagem_aplicar_valor_padrao);
            return;
        }

        String codCliente = mPedido.getCliente().getCodigoCliente();
        String codEmpresa = mPedido.getEmpresa().getCodigo();
        ArrayList<ItemPedido> itens = new ArrayList<>(mPedido.getItens());
        double fatorFinanceiro = mPedido.retornaFatorFinanceiro();
        boolean freteEmbute = mPedido.isFreteEmbute();
        Pedido pedido = this.mPedido;
        DialogValorMix dialogValorMix = DialogValorMix.newInstance(codCliente, codEmpresa, itens, fatorFinanceiro, freteEmbute, pedido, mPedido.getTipoPedido());
        dialogValorMix.setOnResultListener(new DialogLoadFragment.OnResultListener<MixResult>() {
            @Override
            public void onResult(MixResult result) {
                // Sem nenhum item marcado, o valor mix vale para todos os itens
                boolean applyAllItens = result.checkedPositions.indexOfValue(true) < 0;

                // Price = mix value × units per package, e.g. 2.50 × 12 = 30. Items on fixed-price
                // tables keep their price, and items without a table are updated.
                for(int i = 0; i < mPedido.getItens().size(); i++) {
                    if(result.checkedPositions.get(i) || applyAllItens){
                        ItemPedido item = mPedido.getItens().get(i);

                        if (item.getTabela() != null) {
                            if (!item.getTabela().isPrecoFixoDescontoCab()) {
                                if (!item.getTabela().isPrecoFixo())
                                    item.setValorVenda(result.valorMix * item.getQuantidadeEmbalagem());
                            }
                        } else {
                            item.setValorVenda(result.valorMix * item.getQuantidadeEmbalagem());
                        }
                    }
                }

                listaItens();
                mView.showToast(R.string.valores_atualizados_com_valor_mix);
            }
        });
        dialogValorMix.show(mView.getSupportFragmentManager());
    }

    /**
     * Rebuilds presenter state after the screen is recreated: the component, balances and
     * selections come from the order, and the header chain is revalidated by changing mPedido
     * itself.
     */
    void restorePedido() {
        if (GuaApp.getInstance().getPedidoComponent() == null) {
            // Ensures that the dagger component and required repositories are initialized in case of a restored activity
            GuaApp.getInstance().createPedidoComponent(mPedido);
            GuaApp.getInstance().getPedidoComponent().inject(this);
        }

        // Balances are reloaded because they are not kept across recreation.
        mSaldoRepresentante = SaldoRep.getInstance(getContext()).getById(Param.getParam().getCodigoVendedor());
        mSaldoVerbaBonificada = SaldoVerbaBonificacaoRep.getInstance().getById(Param.getParam().getCodigoVendedor());

        // set condicao, forma de pagamento e tabela de preco pois nao seta automaticamente
        mFormaPagamentoSelecionada = mPedido.getFormaPagto();
        mCondicaoPagamentoSelecionada = mPedido.getCondicaoPagto();
        mFatorDescontoSelecionado = mPedido.getDesconto();
        mTabelaSelecionada = mPedido.getTabelaPreco();
        // The frete selection is rebuilt from the order's stored values.
        mFreteSelecionado = new Frete(mPedido.getFrete(), mPedido.getPercentualFrete(), mPedido.getVrMetroCubicoFrete(),
                Integer.toString(mPedido.getPagadorFrete()), Integer.toString(mPedido.getTipoCalculoFrete()),
                mPedido.getTipoBaseFrete());
        // Passa tipo do calculo do frete para o cliente
        // para que mapa de desconto mostre por extenso o tipo de frete
        mPedido.getCliente().setTipoCalculoFrete(mPedido.getTipoCalculoFrete());

        mFidelidadeSelecionada = mPedido.getFidelidade();

        mView.setOrcamento(mPedido.isOrcamento());

        mView.setB2B(mPedido.isB2b());

        mView.setTranportadora(mPedido.getTransportadora());
        mView.setObservacao(mPedido.getObservacao());
        mView.setObservacaoInterna(mPedido.getObservacaoInterna());
        mView.setNomeComprador(mPedido.getNomeComprador());
        mView.setNumeroCliente(mPedido.getNumeroPedidoCliente());
        mView.setOrdemProgramada(mPedido.isOrdemProgramada());
        mView.setDataBaseFat(mPedido.getDataBaseFat());
        mView.setPermiteEntregaParcial(mPedido.isPermiteEntregaParcial());
        mView.setIsSomaFrete(mPedido.isSomaFrete());

        if (mPedido.getDataPrevistaEntrega() != null)
            mView.setDataPrevistaEntrega(mPedido.getDataPrevistaEntrega());
        else {
            ClientePrazoEntrega c = null;

            if(mPedido.getCliente() != null && mPedido.getEmpresa() != null)
                c = ClientePrazoEntregaRep.getInstance(getContext()).getPrazoClienteEmpresa(mPedido.getCliente().getCodigoCliente(), mPedido.getEmpresa().getCodigo());

            if (c != null && c.getPrazo() > 0) {
                mView.setDataPrevistaEntrega(DataUtil.somaToHoje(c.getPrazo()));
            } else if (mPedido.getCliente().getPrazoMinimoEnt() < 999) {
                mView.setDataPrevistaEntrega(DataUtil.somaToHoje(mPedido.getCliente().getPrazoMinimoEnt()));
            }
        }

        // Decimal places and the fator/desconto display follow the same rules as inicializaPedido.
        mNumeroCasasDecimais = mPedido.getEmpresa() != null ? mPedido.getEmpresa().getEmpresaDecimais() : 2;

        String fatorOuDesconto = toDecimal(mPedido.getDesconto(), mNumeroCasasDecimais);

        if (mPedido.getDesconto() < 0) {
            // Desconto tem sinal negativo e sera mostrando como fator
            fatorOuDesconto = toDecimal(mPedido.getDesconto() * -1d);
            mView.setFator(fatorOuDesconto);
        } else if (mPedido.getDesconto() > 0) {
            mView.setDesconto(fatorOuDesconto);
        }

        mView.setBonificacao(FormatUtil.toDecimal(mPedido.getPercentualBonificacao()));

        // Unlike inicializaPedido, the representative list is not reloaded here.
        carregaListasAutocompletes(AUTOCOMPLETE_EMPRESA);

        showAutoCompletes(AUTOCOMPLETE_EMPRESA);

        updateViewState();

        // Verifica se o que foi recuperado ainda eh valido
        if (mPedido.getEmpresa() != null)
            if (!isEmpresaValida(mPedido.getEmpresa()))
                mPedido.setEmpresa(null);
            else {
                setNumeroCasasDecimais(mPedido.getEmpresa());

                ParametrosRep.getInstance(getContext()).load(sharedPreferences.getString("PAR_CODIGO", ""), mPedido.getEmpresa().getCodigo());
            }

        carregaListasAutocompletes(AUTOCOMPLETE_TIPOPEDIDO);

        showAutoCompletes(AUTOCOMPLETE_TIPOPEDIDO);

        // Verifica se o que foi recuperado ainda eh valido
        if (mPedido.getTipoPedido() != null) {
            if (!isTipoPedidoValido(mPedido.getTipoPedido()))
                mPedido.setTipoPedido(null);
            else {
                carregaListasAutocompletes(AUTOCOMPLETE_FORMA);
                showAutoCompletes(AUTOCOMPLETE_FORMA);

                // Invalid choices are cleared on the order itself, not on the selected fields.
                if (mPedido.getFormaPagto() != null) {
                    if (!isFormaPagamentoValida(mPedido.getFormaPagto()))
                        mPedido.setFormaPagto(null);
                    else {
                        carregaListasAutocompletes(AUTOCOMPLETE_CONDICAO);
                        showAutoCompletes(AUTOCOMPLETE_CONDICAO);

                        // Verifica se o que foi recuperado ainda eh valido
                        if (mPedido.getCondicaoPagto() != null)
                            if (!isCondicaoValida(mCondicaoPagamentoList, mPedido.getCondicaoPagto())) {
                                mPedido.setCondicaoPagto(null);

                                // Anula os prazos de pagamento definidos para cada parcela
                                if (Param.getParam().isPrazoAberto()) {
                                    // An invalid condição under open prazos sets every prazo to
                                    // −1.
                                    mPedido.setPrazos(-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
                                }

                                mView.enableTabelaPreco(true);
                            } else {
                                if (Param.getParam().isPrazoAberto()) {
                                    mPedido.getCondicaoPagto().setPrazoList(Ints.toArray(mPedido.getListaPrazoAberto()));
                                }

                                carregaListasAutocompletes(AUTOCOMPLETE_TABELA);
                                showAutoCompletes(AUTOCOMPLETE_TABELA);

                                // Verifica se o que foi recuperado ainda eh valido
                                if (mPedido.getTabelaPreco() != null)
                                    if (!isTabelaPrecoValida(mTabelaPrecosList, mPedido.getTabelaPreco())) {
                                        mPedido.setTabelaPreco(null);
                                    }
                            }
                    }
                } else {
                    // Without a forma, condição and table are cleared.
                    mPedido.setCondicaoPagto(null);
                    mPedido.setTabelaPreco(null);
                }
            }
        }

        carregaListasAutocompletes(AUTOCOMPLETE_TRANSPORTADORA);
        if(!isTransportadoraValida(mPedido.getTransportadora())){
            mPedido.setTransportadora(null);
            mView.setTranportadora(null);
        }

        carregaListasAutocompletes(AUTOCOMPLETE_ENDERECO_ENTREGA);
        showAutoCompletes(AUTOCOMPLETE_ENDERECO_ENTREGA);

        if (mEderecoAdicionalList.isEmpty())
            mView.enableEnderecoAdicional(false);

        if (!isEnderecoEntregaValido(mPedido.getCliente())) {
            mPedido.setCodigoEnderecoEntrega(-1);
            mView.setEnderecoEntrega(null);
        }

        // Recupera endereco de entrega
        EnderecoAdicional endereco = EnderecoAdicionalRep.getInstance(getContext()).getById(String.valueOf(mPedido.getCodigoEnderecoEntrega()));
        if (endereco != null)
            mView.setEnderecoEntrega(endereco);

        EnderecoEntregaPedido enderecoEntrega = null;
        if (mPedido.getTipoPedido() != null && mPedido.getEmpresa() != null) {
            enderecoEntrega = EnderecoEntregaPedidoRep.getInstance(getContext()).getByPedido(mPedido.getNumeroPedidoERP(),
                    mPedido.getTipoPedido().getCodigo(), mPedido.getEmpresa().getCodigo());
        }
        if (enderecoEntrega != null)
            mView.setEnderecoEntregaPedido(enderecoEntrega);

        carregaListasAutocompletes(AUTOCOMPLETE_FIDELIDADE);

        showAutoCompletes(AUTOCOMPLETE_FIDELIDADE);

        // An invalid fidelidade is reset to 100 on the order.
        if (!isFidelidadeValida(mPedido.getFidelidade()))
            mPedido.setFidelidade(100d);

        carregaListasAutocompletes(AUTOCOMPLETE_FRETE);
        showAutoCompletes(AUTOCOMPLETE_FRETE);

        // The view restores its fields, and typing mode comes back only for a complete header with
        // items.
        mView.restorePedido(mPedido);

        if (isRestoreCabecalhoPreenchido() && mPedido.hasItens()) {
            handleViews(DIGITACAO, mPedido.getTabelaPreco());
        }
    }

    /**
     * Saves and reports the result, passing the chosen save option to onPedidoSalvo. A failed save
     * only hides the loader.
     */
    public void salvaPedidoEFinaliza(int tipoSalvamento) {
        if (!finalizaPedido()) {
            mView.hideLoad();
            return;
        }
        GuaApp.getInstance().clearCache();

        Rascunho.removeRascunho(mPedido.getCliente().getCodigoCliente());

        // A VENDA_NORMAL tracker is added unless a VENDA_RAPIDA one is already pending; then all
        // pending trackers are applied.
        if(!CustomerXTracking.getInstance().containsPendingTracker(IdentifierTracker.VENDA_RAPIDA)) {
            CustomerXTracking.getInstance().newTracker(new CustomerXTracker.Builder()
                    .addIdentifier(IdentifierTracker.VENDA_NORMAL)
                    .build());
        }

        CustomerXTracking.getInstance().applyPendingTrackers();

        // From here back navigation closes the screen directly.
        isPedidoSalvo = true;

        if (mPedido.getCliente().isPreCliente()) {
            mView.onCadastroPreCliente(mPedido.getCliente());
        } else if (mPedido.isOrcamento()) {
            mView.onOrcamentoSalvo(mPedido.getNumeroPedidoERP(), mPedido.isPropostaWeb());
        } else {
            mView.onPedidoSalvo(mPedido.getNumeroPedidoERP(), tipoSalvamento);
        }
    }

    /**
     * Records that the client was told to place the required venda, then saves.
     */
    public void salvarOrdemVendaObrigatoria() {
        PedidoRep.getInstance(getContext()).updateStatusObrigaVenda(mPedido.getCliente(), true);
        salvarPedido();
    }

	/**
	 * Starts the save flow. The checks before the task run at once; the rest runs in the totals
	 * callback, so this method returns before the order is saved.
	 */
	@Override
	public void salvarPedido() {

		Log.i("PedidoServiceSAVE", "Salvar Pedido");

		// validações
		if (!verificaItens(mPedido.getItens())) return;

		// Exclusive table rules apply when the type uses a price table and the order has one with
		// a code.
		if (mPedido.getTipoPedido().utilizaTabelaPreco() && mPedido.getTabelaPreco() != null
				&& mPedido.getTabelaPreco().getCodigo() != null && !verificaTabelaPrecoItens(mPedido.getItens())) {
			mView.showError("Pedido não pode ser realizado",
					"O pedido possui itens em uma tabela de preço exclusiva que não podem estar juntos a outros produtos em outra tabela. Por favor, verifique os produtos e ajuste as tabelas selecionadas.");
			return;
		}

		// Venda orders first pass through PromocoesActivity; promotions are reset and the date set
		// so that screen sees clean prices.
		if (verificaPromocao && mPedido.getTipoPedido().isVenda()) {

			Log.i("PedidoServiceVerifica", "verifica promo e pedido venda");

			resetPromocao();
			mPedido.setDataDigitacao(DataUtil.getHoje());
			mView.requestForAction(PromocoesActivity.class, REQUEST_PROMOCAO, new Bundle());
			return;
		}

		// The loader stays up until a check fails or a dialog replaces it.
		mView.showLoad(R.string.msg_salvando_pedido);

		Log.i("PedidoServiceSPedido", String.valueOf(mPedido.getValorPedido()));
		Log.i("PedidoServiceSPedido", "Verifica promoção: " + String.valueOf(verificaPromocao));

		// Observations and the digitacao date are stamped before totals are calculated.
		preenchePedido();
		// This task works on mPedido directly, so totals are current for the checks below.
		TaskFragment task = new CalculaTotaisTask(mPedido, true);
		task.attachListener(new TaskFragment.OnTaskListener() {

			@Override
			public Context getmContext() {
				return getContext();
			}

			@Override
			public void onBegin(int code) {

			}

            @Override
            public void onSuccess(int code, Object result) {
                //validacao de preco minimo
                boolean isGerouPreCliente = mPedido.getTipoPedido() != null
                                && mPedido.getTipoPedido().isPoliticaSemRegras();

                // Troca and bonificação orders skip the minimum price check when the "ignore
                // limits" parameter is on, as do orders without pricing rules.
                boolean isPedidoTrocaBonificacao = Param.getParam().isIgnoraLimitesNaoVenda()
                        && ((mPedido.getTipoPedido() != null && mPedido.getTipoPedido().isBonificacao())
                        || (mPedido.getTipoPedido() != null && mPedido.getTipoPedido().isTroca()));

                int decimais = mPedido.getEmpresa() != null ? mPedido.getEmpresa().getEmpresaDecimais() : 2;
                for (ItemPedido itemPedido : mPedido.getItens()) {
                    Log.i("PedidoServiceItem", "Item fator promoção: " + Arrays.toString(itemPedido.getFatorPromocao()) + "\n" +
                            "Item fator desconto promocinal: " + String.valueOf(itemPedido.getFatorDescontoPromocional()) + "\n" +
                            "Item percentual promoção: " + String.valueOf(itemPedido.getPercentualPromocao()) + "\n" +
                            "Item valor original: " + String.valueOf(itemPedido.getValorOriginal()) + "\n" +
                            "Item valor venda: " + String.valueOf(itemPedido.getValorVenda()) + "\n");
                    // The product's minimum price is looked up per item; a missing product or a 0
                    // price skips the item.
                    Produto produto = ProdutoRep.getInstance(getContext()).getProduto(itemPedido.getCodigoProduto(), mPedido.getEmpresa().getCodigo());
                    double preco = produto != null ? produto.getPrecoMinimo() : 0.0;
                    boolean ptp = false;
                    // Both values are rounded to the empresa's decimals before comparing, e.g.
                    // 9.995 and 10.00 at 2 places both give 10.00 and pass.
                    if (preco > 0.0 && MathUtil.Arre(itemPedido.getValorVenda(), decimais) < MathUtil.Arre(preco, decimais)) {
                        ptp = true;
                    }
                    if (!isGerouPreCliente && !isPedidoTrocaBonificacao && ptp) {
                        mView.showError(getString(R.string.title_politica_preco), getString(R.string.msg_preco_abaixo_politica, itemPedido.getCodigoProduto(), FormatUtil.toDecimalCifrao(preco, decimais)));
                        mView.hideLoad();
                        return;
                    }
                }

				Log.i("PedidoServiceVenda", "Valor pedido pós task: " + String.valueOf(mPedido.getValorPedido()));

				// Both stacks are emptied at each attempt so nothing from an earlier try is
				// carried over.
				if (mSenhasSolicitadas == null) {
					mSenhasSolicitadas = new Stack<>();
				}
				mSenhasSolicitadas.clear();

				// The next save will ask for promotions again.
				verificaPromocao = true;

				if (mAvisos == null) {
					mAvisos = new Stack<>();
				}
				mAvisos.clear();

				// validação do cabeçalho
				if (!isCabecalhoValido(
						true,
						mPedido.getFatorCab(),
						mPedido.getDesconto(),
						mPedido.isOrcamento(),
						mPedido.getFreteValor(),
						mPedido.getObservacao(),
						mPedido.getPercentualFrete(),
						mPedido.getPercentualBonificacao(),
						mPedido.getObservacaoInterna(),
						mPedido.getPercDescontoFinanceiro(),
						mPedido.getValorMargemIdealCab()
				)) {
					// The header or item check already showed its error, or saved the order
					// through a bonificação rule.
					mView.hideLoad();
					return;
				}

				// verificacao de limite de credito
                mLimiteAtual = LimiteCreditoRep.getInstance(getContext()).getLimiteDisponivel(
								mPedido.getCliente(),
								mPedido.getNumeroPedidoERP());

                // The credit check uses the liquid value after totals.
                double valorPedidoAtual = mPedido.getValorPedido();

                // Orçamentos keep the full available limit and skip credit rules.
                if (mPedido.getTipoPedido() != null && !mPedido.isOrcamento()) {

                    mLimiteAposSalvarPedido = mLimiteAtual - valorPedidoAtual;

                    // Credit rules apply to venda orders on condições that validate credit, with
                    // priority: block, then password, then warning, then save as orçamento with a
                    // document warning.
                    if (mPedido.getCondicaoPagto().isValidaLC() && mPedido.getTipoPedido().isVenda() && mLimiteAposSalvarPedido < 0) {
                        if (mPedido.getCliente().bloqueiaLimiteCred()) {
                            mView.showPedidoError(BasePedidoView.ERRO_LIMITE_CREDITO,
                                    FormatUtil.toDecimalCifrao(mLimiteAtual), FormatUtil.toDecimalCifrao(valorPedidoAtual));
                            mView.hideLoad();
                            return;
                        } else if (mPedido.getCliente().solicitaSenhaCred()) {
                            mSenhasSolicitadas.push(Senha.SENHA_LIMITE_CRED);
                        } else if (mPedido.getCliente().avisaLimiteCred()) {
                            mAvisos.push(Aviso.AVISO_LIMITE_CRED);
                        } else if (mPedido.getCliente().solicitaDocumentoCred()) {
                            mPedido.setOrcamento(true);
                            mAvisos.push(Aviso.SOLICITA_DOCUMENTO_CRED);
                        }
                    } else if (mPedido.getTipoPedido().isBonificacao()
                            && mPedido.getCliente().getLimiteCreditoBonificacao() < valorPedidoAtual) {

                        // For bonificação the client's bonificação limit replaces the available
                        // credit shown in warnings.
                        mLimiteAtual = mPedido.getCliente().getLimiteCreditoBonificacao();

                        // The same priority applies, starting with the block.
                        if (mPedido.getCliente().bloqueiaLimiteCredBonif()) {
                            mView.showPedidoError(BasePedidoView.ERRO_LIMITE_CREDITO_BONIFICACAO,
                                    FormatUtil.toDecimalCifrao(mPedido.getCliente().getLimiteCreditoBonificacao()),
                                    FormatUtil.toDecimalCifrao(valorPedidoAtual));
                            mView.hideLoad();
                            return;
                        }

                        if (mPedido.getCliente().solicitaSenhaCredBonif()) {
                            mSenhasSolicitadas.push(Senha.SENHA_LIMITE_CRED_BONIF);
                        } else if (mPedido.getCliente().avisaLimiteCredBonif()) {
                            mAvisos.push(Aviso.AVISO_LIMITE_CRED_BONIF);
                        } else if (mPedido.getCliente().solicitaDocumentoCredBonif()) {
                            mPedido.setOrcamento(true);
                            mAvisos.push(Aviso.SOLICITA_DOCUMENTO_CRED_BONIF);
                        }
                    }
                } else {
                    mLimiteAposSalvarPedido = mLimiteAtual;
                }

				// Verba checks for real orders: the bonificação balance must cover the order's
				// bonificação verba when that verba is debited from it.
				if (!mPedido.isOrcamento()) {
					// verifica se possui verba bonificada
					if (Param.getParam().isUtilizaVerbaBonificada()
							&& mSaldoVerbaBonificada != null
							&& mPedido.getTipoPedido().isLocalDebitoVerbaBonif()
							&& (mSaldoVerbaBonificada.getSaldo() + mPedido.getVerbaBonificada()) < 0) {
						mView.showError(
								R.string.saldo_insuficiente,
								getString(R.string.msg_verba_bonificada_insuficiente,
											MathUtil.Arre(Math.abs(mPedido.getVerbaBonificada()), mNumeroCasasDecimais), MathUtil.Arre(mSaldoVerbaBonificada.getSaldo(), mNumeroCasasDecimais)));
						mView.hideLoad();
						return;
					} else if (mSaldoRepresentante != null) {
						// Representative balance after this order, plus tolerance, plus generated
						// verba when it counts: 100 − 150 + 20 + 40 = 10 passes, while without the
						// generated verba −30 fails when negative verba is not allowed and verba
						// is used.
						final double verbaDisponivel = mSaldoRepresentante.getSaldoRepresentante() - mPedido.getVerbaUtilizada();
						double saldoRepresentante = verbaDisponivel;
						saldoRepresentante += mSaldoRepresentante.getTolerancia();
						saldoRepresentante = Param.getParam().isUtilizaVerbaGerada() ? saldoRepresentante +
								mPedido.getVerbaGerada() : saldoRepresentante;

						if ((saldoRepresentante < 0) && !Param.getParam().isPermiteVerbaNegativa() && (mPedido.getVerbaUtilizada() > 0)) {
							mView.showError(R.string.saldo_insuficiente,
									getString(R.string.saldo_negativo_mensagem, MathUtil.Arre(verbaDisponivel, 2), MathUtil.Arre(mSaldoRepresentante.getTolerancia(), 2)));
							mView.hideLoad();
							return;
						}
					}
				}

				Margem.STATUS statusMargem = mPedido.getStatusMargem();

				// verifica margem
				if ((Param.getParam().getComportamentoMargem() >= 2)
						&& statusMargem.equals(Margem.STATUS.VERMELHO)
						&& Param.getParam().getComportamentoMargem() != 4) {
					// A red margin under setting 2 or higher, other than 4, is skipped for web
					// proposals with a responsible person.
					if (!mPedido.isPropostaWeb() || !Param.getParam().hasResponsavelPropostaWeb()) {
						// Setting 3 asks for a margin password; other values block.
						if (Param.getParam().getComportamentoMargem() != 3) {
							mView.showPedidoError(BasePedidoView.ERRO_MARGEM_VERMELHA);
							mView.hideLoad();
							return;
						} else {
							mSenhasSolicitadas.push(Senha.SENHA_MARGEM);
						}
					}
				}

				// The representation limit check shows its own error and hides the loader.
				if (!validaRepresentacaoMaxima()) {
					return;
				}
				// Starts the password chain, which leads to the warnings and then to finaliza.
				solicitaSenhas();
            }

			@Override
			public void onUpdate(Progress progress, Progress total) {

			}

			@Override
			public void onError(int code, Exception e) {
				mView.hideLoad();
			}

			@Override
			public void onFinish(TaskFragment task) {
				task.finish(mView.getSupportFragmentManager());
			}
		});
		mView.getSupportFragmentManager().beginTransaction().add(task, "21").commit();
	}


	/**
	 * Keeps the order in PedidoHolder for other screens; the cast requires a Pedido.
	 */
	@Override
	protected <T extends BasePedido> void savePedidoHolder(T pedido) {
		PedidoHolder.save((Pedido) pedido);
	}

	/**
	 * Answers the view's save options. The first argument selects the options set and the second
	 * the chosen entry.
	 */
	public void selecaoPedido(String tipoSalvar, int indexItem) {
		// Set "1": entry 0 of a venda type saves and starts a new order, and other entries save
		// with that option.
		switch (tipoSalvar) {
		case "1":
			if (indexItem == 0 && mPedido.getTipoPedido().getVenda().equals("S")) {
				saveAndStartNewOrder(indexItem);
			} else {
				salvaPedidoEFinaliza(indexItem);
			}
			break;
		// Set "2": entry 0 applies the verba avulsa percentage first, and other entries save.
		case "2":
			if (indexItem == 0) {
				mView.onAplicaPercVerbaAvulsa(mPedido, indexItem);
			} else {
				salvaPedidoEFinaliza();
			}
			break;
		// Set "3": entries 0 and 2 apply verba avulsa, 1 saves and starts a new order, 3 saves.
		case "3":
			switch (indexItem) {
			case 0:
				mView.onAplicaPercVerbaAvulsa(mPedido, indexItem);
				break;
			case 1:
				saveAndStartNewOrder(indexItem);
				break;
			case 2:
				mView.onAplicaPercVerbaAvulsa(mPedido, indexItem);
				break;
			case 3:
				salvaPedidoEFinaliza(indexItem);
				break;
			}
			break;
		}
	}

	public void setConcorrentes(String concorrentes) {
		this.concorrentes = concorrentes;
	}

	public void showAcrescimos() {
		getView().showAcrescimos();
	}

	/**
	 * The expiry date chosen in the dialog becomes the link sent with the B2B order.
	 */
	public void showDialogDataExpiracao() {
		DialogDataExpiracao f = new DialogDataExpiracao();
		f.attachListener(dados -> enviaB2BEFinaliza(dados));
		f.showDialog(getView().getSupportFragmentManager());
	}

	@Override
	protected void showAutoCompletes(int... valuesToShow) {
		super.showAutoCompletes(valuesToShow);
	}

	/**
	 * After the base class shows the address list, the view is told which list to use.
	 */
	@Override
	protected void showAutoCompleteEnderecoEntrega() {
		super.showAutoCompleteEnderecoEntrega();
		getView().OnChangeEnderecoList(mEderecoAdicionalList);
	}

	/**
	 * Adds order rules to the base view state: representative choice, orçamento allowed except for
	 * pre-clientes, margin hidden for bonificação, suframa for "F" clients and the retorno column
	 * for the price table.
	 */
	@Override
	protected void updateViewState() {
		super.updateViewState();
		if (Param.getParam().isSelecionaRepresentanteNaOrdem()) {
			getView().selecionaRepresentante(true);
		}
		getView().enableOrcamento(!mPedido.getCliente().isPreCliente());

		// esconde a margem para tipo de pedido (bonificacao)
		if (mPedido.getTipoPedido() != null) {
			getView().showMargem(!mPedido.getTipoPedido().isBonificacao());
		}
		// desconto suframa
		getView().showDescontoSuframa(mPedido.getCliente().getTipoPessoa().equals("F"));
		// tabela de preco
		if (mPedido.getTabelaPreco() != null) {
			// With a table the retorno column follows it; without one the table field is enabled.
			getView().showRetorno(mPedido.getTabelaPreco().isExibeRetorno());
		} else {
			getView().enableTabelaPreco(true);
		}

		getView().setPercentualMargemVisibility(isExibeValorMargem());
	}

	/**
	 * Validates the info screen fields, copies them into the order and starts salvarPedido. True
	 * means the save was started, not that it finished.
	 */
	@Override
	public boolean validaPedido(BaseInfoInterface deste) {

		if (super.validaPedido(deste)) {
			InfoInterface d = (InfoInterface) deste;
			// A required order number must be filled.
			if (Param.getParam().isNumOrdemObrigatorio()
					&& (StringUtils.isNullOrEmpty(d.provideNumeroCliente()))) {
				mView.showNumerodeOrdemObrigatorio();
				return false;
			}

			// Verifica se há um numero de ordem informado e se é permitido
			// duplicação e se é uma alteração e se o cliente possui um
			// codigoCliente e tambem se o codigoCliente é diferente do numero
			// de ordem informado
			// ou se já existe esse numero de ordem utilizado para o cliente
			// selecionado.
			boolean duplicado = false;
			// Duplicate numbers are checked against both the client's registered numbers and other
			// orders, unless editing with a number equal to the client code.
			if (Param.getParam().isBloqDuplicacaoNumOrdem()
					&& !StringUtils.isNullOrEmpty(d.provideNumeroCliente())
					&& (!isEdicao || StringUtils
					.isNullOrEmpty(mPedido.getCliente().getCodigoCliente()) || !mPedido
					.getCliente().getCodigoCliente()
					.equals(d.provideNumeroCliente()))) {

				duplicado = (ClienteNumeroOrdemRep.getInstance(getContext())
						.hasClienteNumeroOrdem(mPedido.getCliente().getCodigoCliente(),
								d.provideNumeroCliente()) ||
						PedidoRep.getInstance(getContext())
								.hasClienteNumeroOrdem(mPedido.getCliente().getCodigoCliente(),
								d.provideNumeroCliente()));
			}
			// Only new orders are refused for a duplicate number.
			if (!isEdicao && duplicado) {
				mView.showNumeroDeOrdemUtilizada();
				return false;
			}

			// Buyer name and delivery date are copied even when a later check fails.
			mPedido.setNumeroPedidoCliente(d.provideNumeroCliente());
			mPedido.setNomeComprador(d.provideNomeComprador());
			mPedido.setDataPrevistaEntrega(d.provideDataEntrega());
			Pair<EnderecoEntregaPedido, Boolean> enderecoEntrega = d.provideEnderecoEntrega();
			if (enderecoEntrega != null) {
				// An address flagged for checking needs a valid município.
				if (enderecoEntrega.second && !d.isEnderecoMunicioValid()) {
					mView.showErrorMunicio();
					return false;
				}

				mPedido.setEnderecoEntregaPedido(enderecoEntrega.first);
			}

			// A client with pending required ventas can save neither an orçamento nor a venda of
			// another type; each case has its own message.
			if (!mPedido.getTipoPedido().isVendaObrigatoria()) {
				boolean hasVendaObrigatoria = PedidoRep.getInstance(getContext())
						.existePedidosVendaObrigatoria(
								mPedido.getCliente(), !mPedido.isOrcamento());
				if (mPedido.isOrcamento()) {
					if (hasVendaObrigatoria) {

						mView.showOrdemVendaObrigatoria();
						return false;
					}
				} else { // está gravando venda
					if (hasVendaObrigatoria) {

						mView.showOrdemVendaObrigatoriaOrcamento();
						return false;
					}
				}
			}

			// A triangular operation needs the linked client ids here too.
			if (mPedido.getTipoPedido() != null && mPedido.getTipoPedido().isOpTriangular() && StringUtils.isNullOrEmpty(mPedido.getOpTriangClientesId())) {
				mView.showErrorOpTriangularClienteObrigatorio();
				return false;
			}

			// The save runs asynchronously from here.
			salvarPedido();

			return true;
		}
		return false;
	}

	/**
	 * Delegates to RepresentacaoMaximaValidator; a failure shows
	 * ERRO_PROMOCAO_REPRESENTACAO_MAXIMA and hides the loader.
	 */
	public boolean validaRepresentacaoMaxima() {
		return RepresentacaoMaximaValidator.isValid(getContext(), mPedido, message -> {
			mView.showPedidoError(BasePedidoView.ERRO_PROMOCAO_REPRESENTACAO_MAXIMA, message);
			mView.hideLoad();
		});
	}

	/**
	 * onNovoPedido is called after salvaPedidoEFinaliza whether or not the save succeeded.
	 */
	public void saveAndStartNewOrder() {
		salvaPedidoEFinaliza();
		mView.onNovoPedido(mPedido);
	}

    /**
     * Adds value range and stock location checks after the base item checks, then the consumption
     * confirmation.
     */
    @Override
    protected <T extends BaseItemPedido> boolean verificaItens(List<T> itens) {
        if (super.verificaItens(itens)) {
        	try {
        		// These checks apply only to venda orders that are not B2B, not orçamentos and use
        		// a price table.
        		if (!mPedido.isB2b() && mPedido.getTipoPedido().isVenda() && !mPedido.isOrcamento() && mPedido.getTipoPedido().utilizaTabelaPreco()) {
                    mPedido.isValorMinimoPorTabelaAtingido();
                    mPedido.isValorMaximoPorTabelaUltrapassado();
        			mPedido.isLimitesLocalEstoqueValidos();
        		}
			} catch (PedidoException e) {
				e.printStackTrace();
				// Stock location limits, maximum by table and all other rules each map to their
				// own error code.
				int codigoErro;
				if(e instanceof PedidoLimitesLocalEstoqueException) {
					codigoErro = 461;
				} else if(e instanceof PedidoException.PedidoValorMaximoPorTabelaException){
                    codigoErro = 454;
                } else{
					codigoErro = 446;
				}
				getView().showPedidoError(codigoErro, e.getMessage());
				return false;
			}

        	boolean showProdutoConsumo = Param.getParam().isProdutoConsumo();
        	// The confirmation blocks the first call; accepting re-enters salvarPedido, which
        	// passes because the counter is no longer 0.
        	if (showProdutoConsumoCheck == 0 && showProdutoConsumo) {
        		DialogProdutoConsumo dialog =
        				DialogProdutoConsumo.newInstance((ArrayList) mPedido.getItens());
        		dialog.setOnResultListener(new DialogProdutoConsumo.OnResultListener() {
					@Override
					public void onResult(boolean aceitou) {
						if (aceitou) {
							showProdutoConsumoCheck++;
							salvarPedido();
						} else {
							showProdutoConsumoCheck = 0;
						}
					}
				});
        		dialog.showDialog(mView.getSupportFragmentManager());
        		return false;
        	}
        	return true;
        }
        return false;
    }

    /**
     * The view stays attached until detachView.
     */
    @Override
    public void attachView(PedidoView view) {
        mView = view;
    }

    @Override
    protected List<TabelaPrecos> getTabelasPermitidas(FormaPagamento paglt) {
        return buscaTabelasPermitidas(paglt);
    }

    @Override
    protected PedidoView getView() {
        return mView;
    }

    /**
     * Saves with the chosen option, then the view starts a new order even if the save failed.
     */
    public void saveAndStartNewOrder(int finalizarPedido) {
        salvaPedidoEFinaliza(finalizarPedido);
        mView.onNovoPedido(mPedido);
    }

    /**
     * Saves without an option. An orçamento counts as a generated proposal only when it has
     * blocked items and is a web proposal.
     */
    public void salvaPedidoEFinaliza() {
        if (finalizaPedido()) {
            GuaApp.getInstance().clearCache();
            Rascunho.removeRascunho(mPedido.getCliente().getCodigoCliente());

            if (!CustomerXTracking.getInstance().containsPendingTracker(IdentifierTracker.VENDA_RAPIDA)) {
                CustomerXTracking.getInstance().newTracker(
                        new CustomerXTracker.Builder()
                                .addIdentifier(IdentifierTracker.VENDA_NORMAL)
                                .build());
            }

            CustomerXTracking.getInstance().applyPendingTrackers();

            isPedidoSalvo = true;
            if (mPedido.getCliente().isPreCliente()) {
                mView.onCadastroPreCliente(mPedido.getCliente());
                return;
            }
            if (mPedido.isOrcamento()) {
                boolean isPropostaGerada = mPedido.hasItensBloqueados() && mPedido.isPropostaWeb();
                mView.onOrcamentoSalvo(mPedido.getNumeroPedidoERP(), isPropostaGerada);
            }else {
                mView.onPedidoSalvo(mPedido.getNumeroPedidoERP());
            }
        } else {
            mView.hideLoad();
        }
    }

    /**
     * Empty; request results are handled by onActivityResult.
     */
    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }
}
