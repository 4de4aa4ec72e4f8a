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
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.dados.TabelaPrecos;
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

import disposable.DisposableGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class PedidoPresenter extends BasePedidoPresenter implements Presenter<PedidoView> {

    private static final int REQUEST_ENVIAR_LINK_B2B = 1112;

    public static final int REQUEST_VER_CLIENTE = 118;

    private PedidoView mView;
    private final DisposableGroup mCompositeDisposable;

    Pedido mPedido;

    private boolean isEdicao = false;

    private boolean isPedidoSalvo;

    private String concorrentes;
    private int showProdutoConsumoCheck;
    double mLimiteAtual;
    double mLimiteAposSalvarPedido;

    private SaldoVerba mSaldoRepresentante;
    private SaldoVerbaBonificacao mSaldoVerbaBonificada;

    private boolean isItensOnHold = false;

    boolean verificaPromocao = true;

    private Stack<Senha> mSenhasSolicitadas;
    private Stack<Aviso> mAvisos;

    private enum Senha {
        SENHA_MARGEM,
        SENHA_LIMITE_CRED_BONIF,
        SENHA_LIMITE_CRED,
    }

    private enum Aviso {
        AVISO_LIMITE_CRED,
        AVISO_LIMITE_CRED_BONIF,
        SOLICITA_DOCUMENTO_CRED,
        SOLICITA_DOCUMENTO_CRED_BONIF,
    }

    public PedidoPresenter() {
        // Injection is skipped when no order component exists, leaving injected fields at their
        // defaults.
        if (GuaApp.getInstance().getPedidoComponent() != null) {
            GuaApp.getInstance().getPedidoComponent().inject(this);
        }

        mCompositeDisposable = new DisposableGroup();
    }

    private void ajustaPrecoItens() {
        Param.getParam().isDuplicacaoIdentica();
        mPedido.clone();
    }

    private List<TabelaPrecos> buscaTabelasPermitidas(FormaPagamento pagamento) {
        List<TabelaPrecos> tabelasPermitidas =
                TabelaPrecoRep.getInstance(getContext())
                        .getTabelasPrecoPermitidas(getPedido().getEmpresa(),
                                getPedido().getCliente(),
                                pagamento,
                                mCondicaoPagamentoSelecionada,
                                mFidelidadeSelecionada.doubleValue());

        // When fidelity may be changed, tables with no fidelity percentages stay. The others stay
        // only if one of their percentages equals the selected value.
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

        // The client's fidelity percentage must match one of the table's percentages exactly. A
        // table with no percentages is dropped. The index steps back after a removal so no table
        // is skipped.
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

        // The freight filter applies only when the client has a delivery condition and the freight
        // type may not be changed. Only its first character is compared: a client condition
        // starting with 'C' keeps a table with types "C;F". Tables with no freight types always
        // stay.
        if (getPedido().getCliente().getCondicaoEntrega() != null &&
                !getPedido().getCliente().getCondicaoEntrega().equals("")) {
            if (!Param.getParam().isAlteraTipoFrete()) {
                List<TabelaPrecos> tabelasPermitidasAux = new ArrayList<>();
                Character condEntregaCliente = getPedido().getCliente().getCondicaoEntrega().charAt(0);
                boolean existeIgual;
                for (int i = 0; i < tabelasPermitidas.size(); i++) {
                    existeIgual = false;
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


    private void enviaB2BEFinaliza(final String link) {
        // Checked before creating the task so nothing is queued offline.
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

                // If any order failed, the draft is kept and no images are sent. The last argument
                // is true when at least one order was still sent.
                if(pedidosErro != null && !value.getPedidosComErro().isEmpty()) {
                    mView.showDialogPedidosNaoGerados(value.getPedidosComErro(),
                            value.getTotalPedidosEnviados(), value.getTotalPedidosEnviados() > 0 ? true : false);
                } else {
                    // start SendImagesS3Worker before deleting PedidoB2B
                    SendImagesS3Worker.start(mPedido.getEmpresa().getCodigo(), value.getContainerImages(), getString(R.string.progress_b2b));
                    // The draft is removed only when every order was accepted.
                    removeRascunho();
                    getView().onB2BEnviado();

                    mPedido.getCliente().setTemB2B("S");
                    mPedido.getCliente().setTemB2B("S");
                    // The B2B flag is persisted so the client record agrees with the in-memory
                    // one.
                    ClienteRep.getInstance(getContext()).atualizaCampoB2B(mPedido.getCliente(), "S");

                }
            }
        });
        enviaPedidoTask.execute(enviaPedidoTask.param(mPedido, link));
    }

    public static Spanned fromHtml(String html) {
        // The flag-taking overload exists from API 24. FROM_HTML_MODE_LEGACY matches what the
        // older one-argument call produces.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }


    private void finaliza() {
        // B2B orders stop here at the expiry-date dialog and are not saved by this path.
        if (mPedido.isB2b()) {
            showDialogDataExpiracao();
            return;
        }

        // Options are offered only for sale types whose limit flag is neither "0" nor "2". Every
        // other case saves directly.
        if (Param.getParam().isPerguntaFinalizacaoHabilitada() && mPedido.getTipoPedido().isVenda()
                && !mPedido.getTipoPedido().getSuperaPercLimite().equals("0")
                && !mPedido.getTipoPedido().getSuperaPercLimite().equals("2")) {
            mView.showPedidoOpcoes();
        } else {
            salvaPedidoEFinaliza();
        }
    }

    private boolean finalizaPedido() {
        // Location is captured only when the parameter is exactly "S" and both coordinates are
        // present. The order is finalized either way. The address is filled in by the geocoding
        // callback, not by this method.
        if ("S".equals(Param.getParam().getUtilizaLocalizacao())) {
            Pair localizacao = LocationService.locationPair(getContext());
            if (localizacao.first != null && localizacao.second != null) {
                mPedido.setLatitude((Double) localizacao.first);
                mPedido.setLongitude((Double) localizacao.second);
                new ReverseGeocodingExecutor(getContext())
                        .execute((Double) localizacao.first, (Double) localizacao.second,
                                endereco -> mPedido.setEnderecoLocalizacao(endereco));
                return finalizaPedidoInternal();
            }
        }
        return finalizaPedidoInternal();
    }

    /**
     * Returns false without saving when the view is detached or there is no context. Callers must
     * treat false as the order not being stored.
     */
    final boolean finalizaPedidoInternal() {
        if (!isViewAttached()) {
            Log.w("PedidoPresenter", "finalizaPedidoInternal invoked without attached view; aborting.");
            return false;
        }

        // The block runs only when a web proposal exists, because of the trailing &&
        // hasPropostaWeb(). Since && binds tighter than ||, the inner test passes when any of
        // these holds: non-sale limits are not ignored, the type is neither exchange nor bonus, or
        // the type is proposal approval.
        if ((!Param.getParam().isIgnoraLimitesNaoVenda()
                || !mPedido.getTipoPedido().isTroca() && !mPedido.getTipoPedido().isBonificacao()
                || GuaSharedRep.getInstance().hasPropostaWeb() && mPedido.getTipoPedido().isAprovacaoProposta())
                && GuaSharedRep.getInstance().hasPropostaWeb()) {
            if (mPedido.getTipoPedido().isAprovacaoProposta()) {
                // items not yet approved must go through proposal approval
                for (ItemPedido itemPedido : mPedido.getItens()) {
                    if (!itemPedido.isItemPropAprovado()) {
                        itemPedido.setItemPropBloqueado("S");
                        itemPedido.setMotivoProposta("exigeAprovacao");
                    }
                }
            }

            // This is computed after the loop above on purpose. In an approval proposal, any item
            // not yet approved counts as blocked here.
            boolean hasItensBloqueados = hasItensBloqueados();
            if ((mPedido.getStatus() == null || !mPedido.getStatus().equals("PROPOSTA WEB APROVADA"))
                    && mPedido.getStatusProposta() != null) {
                mPedido.getStatusProposta().equals("PROPOSTA WEB APROVADA");
            }

            // Any blocked item turns the order into a rejected web proposal saved as a quote.
            // Otherwise both proposal fields are cleared.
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

        // If saving fails, the method returns before the client, visit report, balances and draft
        // are touched. None of them change for an order that was not stored.
        if (!PedidoRep.getInstance(context).insertOrUpdate(mPedido, mNumeroCasasDecimais)) {
            if (mView != null) {
                mView.showPedidoError(233);
            }
            return false;
        }

        ClienteRep.getInstance(context).updateUltimaCompra(mPedido.getCliente(), true);
        // Clients with status A, N or P keep it. Any other status is switched to A and persisted.
        if (!mPedido.getCliente().isStatus("A") && !mPedido.getCliente().isStatus("N")
                && !mPedido.getCliente().isStatus("P")) {
            mPedido.getCliente().setStatus("A");
            ClienteRep.getInstance(context).setAtivo(mPedido.getCliente());
        }

        ItemRelatorioVisita relatorioVisita = mView.getRelatorioVisita();
        if (relatorioVisita != null) {
            // "HH:mm" is the 24-hour clock, so a quarter past two in the afternoon is stored as
            // 14:15.
            Date agora = Calendar.getInstance(new Locale("pt", "br")).getTime();
            relatorioVisita.setHoraFinal(new SimpleDateFormat("HH:mm").format(agora));
            relatorioVisita.setPedido("S");
            relatorioVisita.setPedidoCodigo(mPedido.getNumeroPedidoERP());
            // A visit without a pre-client flag defaults to "C".
            if (relatorioVisita.getPreCliente() == null) {
                relatorioVisita.setPreCliente("C");
            }

            // A visit carrying a non-sale reason other than type 4 gets type 4 instead, and its
            // observation is cleared.
            if (relatorioVisita.getMotivoNaoVenda() != null && relatorioVisita.getMotivoNaoVenda().getTipo() != 4) {
                relatorioVisita.setMotivoNaoVenda(MotivoNaoVendaRep.getInstance(context).getPorTipo(4));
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
                    ItemRelatorioVisitaRep.getInstance(getContext()).insert(relatorioVisita);
                }
            }

            if (!StringUtils.isNullOrEmpty(concorrentes)) {
                relatorioVisita.setConcorrentes(concorrentes);
            }

            if (ItemRelatorioVisitaRep.getInstance(context).insert(relatorioVisita)) {
                mView.showToast(R.string.relatorio_visita_salvo);
            }
        }

        // Only non-quote orders debit balances. A proposal rejected above is flagged as a quote,
        // so it leaves both balances untouched.
        if (!mPedido.isOrcamento()) {
            if (mSaldoRepresentante != null) {
                mSaldoRepresentante.debitaSaldo(mPedido.getVerbaUtilizada());
                SaldoRep.getInstance(context).insert(mSaldoRepresentante);
            }

            if (Param.getParam().isUtilizaVerbaBonificada()) {
                if (mSaldoVerbaBonificada != null) {
                    mSaldoVerbaBonificada.atualizaSaldo(mPedido.getVerbaBonificada());
                    SaldoVerbaBonificacaoRep.getInstance().insert(mSaldoVerbaBonificada);
                }
            }
        }

        // The draft is removed last, and only when the order was saved.
        Rascunho.removeRascunho(mPedido.getCliente().getCodigoCliente());
        return true;
    }

    /**
     * Only a successful password moves on to the next requested password. Cancel and error end the
     * chain.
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
     * Keeps entries whose required flag equals the filter exactly, in their original order.
     * Returns an empty list for an empty input.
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
     * The document variants choose their message by whether the client has a document. A null
     * aviso throws from the switch.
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


}
