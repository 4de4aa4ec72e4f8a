package br.com.midatec.afv.pedido;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.customerx.CustomerXTracker;
import br.com.midatec.afv.customerx.CustomerXTracking;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.ClientePrazoEntrega;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.EnderecoAdicional;
import br.com.midatec.afv.dados.EnderecoEntregaPedido;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemRelatorioVisita;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.mapa.MapaCheckInActivity;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.pedido.view.dialog.DialogNaoVenda;
import br.com.midatec.afv.pedido.view.dialog.DialogValorMix;
import br.com.midatec.afv.persistence.ClientePrazoEntregaRep;
import br.com.midatec.afv.persistence.EnderecoAdicionalRep;
import br.com.midatec.afv.persistence.EnderecoEntregaPedidoRep;
import br.com.midatec.afv.persistence.ItemRelatorioVisitaRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.SaldoVerbaBonificacaoRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.DialogLoadFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Presenter;

import com.google.common.primitives.Ints;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PedidoPresenter extends BasePedidoPresenter implements Presenter<PedidoView> {

    Pedido mPedido;

    // Se o usuario clicar em salvar, o pedido eh salvo
    // dependemdo do resultdo o clique em backButton devera setar
    // para comportamento diferente
    private boolean isPedidoSalvo;
    // Pedido em edicao. O pedido ja foi salvo antes da
    // chamada para listar os pedidos.
    // Nessas situacao, quando o usuario pressionar o backUp
    // o presenter tomara outro comportamento diferente de ao fazer um
    // pedido novo
    private boolean isEdicao = false;

    // representa o saldo de verba para bonificacao de cliente
    private SaldoVerbaBonificacao mSaldoVerbaBonificada;

    // representa o saldo atribuido ao representante logado
    private SaldoVerba mSaldoRepresentante;


    private PedidoView mView;

    @Override
    public void onCancelarPedido() {
        // Checks run in this order: saved order, then edit of an existing order, then a new
        // unsaved order. Only the last may ask for a no-sale justification.
        if (isPedidoSalvo) {
            mView.finaliza(mPedido.getNumeroPedidoERP());
        } else {
            if (isEdicao) {
                mView.showAlertaEdicao();
            } else {
                if (Param.getParam().isJustificativaNaoVenda()) {
                    ItemRelatorioVisitaRep itemRelRep = ItemRelatorioVisitaRep.getInstance(getContext());
                    String codigoCliente = mPedido.getCliente().getCodigoCliente();

                    // Only the first element of the returned pair is used.
                    @SuppressWarnings("ConstantConditions")
                    boolean shouldUpdate = ItemRelatorioVisitaRep.getInstance(getContext())
                            .shouldUpdatePreviousVisit(codigoCliente).first;
                    if (shouldUpdate) {
                        mView.showAlertaNaoSalvo();
                    } else {
                        ItemRelatorioVisita item = itemRelRep.getPorCliente(codigoCliente);

                        // Any existing visit record for this client is deleted before a new one is
                        // built.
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

                        // The shared position must hold two numbers separated by ';', latitude
                        // first. It is cleared after use so a later visit does not reuse these
                        // coordinates.
                        if (MapaCheckInActivity.latlngStr != null) {
                            String[] split = MapaCheckInActivity.latlngStr.split(";");
                            item.setLatitude(Double.parseDouble(split[0]));
                            item.setLongitude(Double.parseDouble(split[1]));

                            MapaCheckInActivity.latlngStr = null;
                        }

                        DialogNaoVenda dialog = DialogNaoVenda.newInstance(item);
                        // The view finishes only after the no-sale dialog reports a result.
                        dialog.setOnResultListener(result -> mView.finaliza());
                        dialog.show(mView.getSupportFragmentManager());
                    }
                } else {
                    mView.getRelatorioVisita();
                    mView.showAlertaNaoSalvo();
                }
            }
        }
    }

    public void onSelectDataPrevisaClienteEmpresa(Empresa empresa) {
        if (empresa != null) {
            ClientePrazoEntrega c = null;

            if(mPedido.getCliente() != null)
                c = ClientePrazoEntregaRep.getInstance(getContext()).getPrazoClienteEmpresa(mPedido.getCliente().getCodigoCliente(), empresa.getCodigo());

            // The client/company term wins when it is greater than zero. Otherwise the client's
            // minimum term is used when it is below 999, so 0 gives today and 999 or more leaves
            // the date unset. Example: a term of 5 sets today plus 5 days.
            if (c != null && c.getPrazo() > 0) {
                mView.setDataPrevistaEntrega(DataUtil.somaToHoje(c.getPrazo()));
            } else if (mPedido.getCliente().getPrazoMinimoEnt() < 999) {
                mView.setDataPrevistaEntrega(DataUtil.somaToHoje(mPedido.getCliente().getPrazoMinimoEnt()));
            }
        }
    }

    /**
     * The past-date and minimum-term checks only show warnings. The selected date is always stored
     * on the order and shown, even when a warning was raised.
     */
    public void onSelectDataPrevisao(Calendar selectedCal) {
        Calendar today = Calendar.getInstance();

        if (DataUtil.comparaSomenteData(selectedCal, today) == -1)
            mView.showErrorPrazoEntregaPassado();

        ClientePrazoEntrega c = null;

        if(mPedido.getCliente() != null && mPedido.getEmpresa() != null)
            c = ClientePrazoEntregaRep.getInstance(getContext()).getPrazoClienteEmpresa(mPedido.getCliente().getCodigoCliente(), mPedido.getEmpresa().getCodigo());

        // A client/company term greater than zero takes precedence over the client's own minimum
        // term. The minimum term only applies between 1 and 998. Example: with a term of 3 days
        // from the 10th, choosing the 12th warns, while the 13th passes.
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

        mPedido.setDataPrevistaEntrega(DataUtil.format(selectedCal));
        mView.setDataPrevistaEntrega(mPedido.getDataPrevistaEntrega());
    }

    public void onSelectEndereco(EnderecoAdicional o) {
        if (o != null)
            mPedido.setCodigoEnderecoEntrega(o.getCodigo());
    }

    /**
     * A negative position removes nothing and does not save the draft. The current item count is
     * returned either way.
     */
    public int removeItem(int itemPosition) {
        if (itemPosition >= 0) {
            mPedido.deleteItem(itemPosition);
            // The draft is saved after every removal so a restore sees the shortened list.
            Rascunho.salvaRascunho(mPedido);
        }

        return mPedido.getItens().size();
    }

    @Override
    public void removeRascunho() {
        Rascunho.removeRascunho(mPedido.getCliente().getCodigoCliente());
    }

    public void requestValorMix() {
        // When value ranges are enabled, the mix value is refused before the dialog opens.
        if (Param.getParam().isUtilizaFaixaValor()) {
            mView.showError(R.string.erro_aplicar_valor_padrao, R.string.mensagem_aplicar_valor_padrao);
            return;
        }

        String codCliente = mPedido.getCliente().getCodigoCliente();
        String codEmpresa = mPedido.getEmpresa().getCodigo();
        // The dialog receives a new list holding the same item objects, not the order's own list.
        List<ItemPedido> itens = new ArrayList<>(mPedido.getItens());
        double fatorFinanceiro = mPedido.retornaFatorFinanceiro();
        boolean freteEmbute = mPedido.isFreteEmbute();
        Pedido pedido = this.mPedido;
        DialogValorMix dialogValorMix = DialogValorMix.newInstance(codCliente, codEmpresa, itens, fatorFinanceiro, freteEmbute, pedido, mPedido.getTipoPedido());
        dialogValorMix.setOnResultListener(new DialogLoadFragment.OnResultListener<MixResult>() {
            @Override
            public void onResult(MixResult result) {
                // Sem nenhum item marcado, o valor mix vale para todos os itens
                boolean applyAllItens = result.checkedPositions.indexOfValue(true) < 0;

                // Positions in checkedPositions are indexes into the order's item list, the same
                // order as the copy handed to the dialog. A checked item with a price table keeps
                // its price when the table is fixed-price or fixed-price-with-header-discount.
                // Items with no table always take the mix value. Example: mix 2.50 with a package
                // quantity of 12 gives a sale value of 30.00.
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
     * Each autocomplete list is loaded only after its parent field is validated: company, order
     * type, payment form, condition, price table. An invalid parent clears the value and stops
     * checks further down the chain.
     */
    void restorePedido() {
        // Creating the component here needs mPedido already set, because it is passed to
        // createPedidoComponent.
        if (GuaApp.getInstance().getPedidoComponent() == null) {
            // Ensures that the dagger component and required repositories are initialized in case of a restored activity
            GuaApp.getInstance().createPedidoComponent(mPedido);
            GuaApp.getInstance().getPedidoComponent().inject(this);
        }

        // Both balances are looked up by the logged-in seller's code.
        mSaldoRepresentante = SaldoRep.getInstance(getContext()).getById(Param.getParam().getCodigoVendedor());
        mSaldoVerbaBonificada = SaldoVerbaBonificacaoRep.getInstance().getById(Param.getParam().getCodigoVendedor());

        // set condicao, forma de pagamento e tabela de preco pois nao seta automaticamente
        mFormaPagamentoSelecionada = mPedido.getFormaPagto();
        mCondicaoPagamentoSelecionada = mPedido.getCondicaoPagto();
        mFatorDescontoSelecionado = mPedido.getDesconto();
        mTabelaSelecionada = mPedido.getTabelaPreco();
        // Payer and calculation type are passed to Frete as strings built from the order's integer
        // codes.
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

        // The count comes from the stored company before it is validated. It is set again below
        // only when the company is still valid.
        mNumeroCasasDecimais = mPedido.getEmpresa().getEmpresaDecimais();

        String fatorOuDesconto = toDecimal(mPedido.getDesconto(), mNumeroCasasDecimais);

        // A negative discount is stored as a factor and shown without its sign, so -1.05 appears
        // as the factor 1.05. A positive value is shown as a discount, and zero fills neither
        // field.
        if (mPedido.getDesconto() < 0) {
            // Desconto tem sinal negativo e sera mostrando como fator
            fatorOuDesconto = toDecimal((double) mPedido.getDesconto() * -1d);
            mView.setFator(fatorOuDesconto);
        } else if (mPedido.getDesconto() > 0) {
            mView.setDesconto(fatorOuDesconto);
        }

        mView.setBonificacao(FormatUtil.toDecimal(mPedido.getPercentualBonificacao()));

        carregaListasAutocompletes(1);

        showAutoCompletes(1);

        updateViewState();

        // Verifica se o que foi recuperado ainda eh valido
        if (mPedido.getEmpresa() != null)
            if (!isEmpresaValida(mPedido.getEmpresa()))
                mPedido.setEmpresa(null);
            else {
                setNumeroCasasDecimais(mPedido.getEmpresa());

                // Representative parameters are reloaded for the restored company.
                ParametrosRep.getInstance(getContext()).load(sharedPreferences.getString("PAR_CODIGO", ""), mPedido.getEmpresa().getCodigo());
            }

        carregaListasAutocompletes(2);

        showAutoCompletes(2);

        // Verifica se o que foi recuperado ainda eh valido
        if (mPedido.getTipoPedido() != null) {
            if (!isTipoPedidoValido(mPedido.getTipoPedido()))
                mPedido.setTipoPedido(null);
            else {
                carregaListasAutocompletes(3);
                showAutoCompletes(3);

                if (mPedido.getFormaPagto() != null) {
                    if (!isFormaPagamentoValida(mPedido.getFormaPagto()))
                        mPedido.setFormaPagto(null);
                    else {
                        carregaListasAutocompletes(4);
                        showAutoCompletes(4);

                        // Verifica se o que foi recuperado ainda eh valido
                        if (mPedido.getCondicaoPagto() != null)
                            if (!isCondicaoValida(mCondicaoPagamentoList, mPedido.getCondicaoPagto())) {
                                mPedido.setCondicaoPagto(null);

                                // Anula os prazos de pagamento definidos para cada parcela
                                if (Param.getParam().isPrazoAberto()) {
                                    // Twelve -1 values clear the term of every installment when
                                    // open terms are in use.
                                    mPedido.setPrazos(-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
                                }

                                mView.enableTabelaPreco(true);
                            } else {
                                if (Param.getParam().isPrazoAberto()) {
                                    // With open terms, the restored condition takes its
                                    // installment terms from the order.
                                    mPedido.getCondicaoPagto().setPrazoList(Ints.toArray(mPedido.getListaPrazoAberto()));
                                }

                                carregaListasAutocompletes(5);
                                showAutoCompletes(5);

                                // Verifica se o que foi recuperado ainda eh valido
                                if (mPedido.getTabelaPreco() != null)
                                    if (!isTabelaPrecoValida(mTabelaPrecosList, mPedido.getTabelaPreco())) {
                                        mPedido.setTabelaPreco(null);
                                    }
                            }
                    }
                } else {
                    // Without a payment form, the condition and price table cannot stand, so both
                    // are dropped.
                    mPedido.setCondicaoPagto(null);
                    mPedido.setTabelaPreco(null);
                }
            }
        }

        carregaListasAutocompletes(6);
        if(!isTransportadoraValida(mPedido.getTransportadora())){
            mPedido.setTransportadora(null);
            mView.setTranportadora(null);
        }

        carregaListasAutocompletes(8);
        showAutoCompletes(8);

        if (mEderecoAdicionalList.isEmpty())
            mView.enableEnderecoAdicional(false);

        if (!isEnderecoEntregaValido(mPedido.getCliente())) {
            // -1 marks the order as having no delivery address code.
            mPedido.setCodigoEnderecoEntrega(-1);
            mView.setEnderecoEntrega(null);
        }

        // Recupera endereco de entrega
        EnderecoAdicional endereco = EnderecoAdicionalRep.getInstance(getContext()).getById(String.valueOf(mPedido.getCodigoEnderecoEntrega()));
        if (endereco != null)
            mView.setEnderecoEntrega(endereco);

        EnderecoEntregaPedido enderecoEntrega = EnderecoEntregaPedidoRep.getInstance(getContext()).getByPedido(mPedido.getNumeroPedidoERP(),
                mPedido.getTipoPedido().getCodigo(), mPedido.getEmpresa().getCodigo());
        if (enderecoEntrega != null)
            mView.setEnderecoEntregaPedido(enderecoEntrega);

        carregaListasAutocompletes(9);

        showAutoCompletes(9);

        // An invalid loyalty value falls back to 100.
        if (!isFidelidadeValida(mPedido.getFidelidade()))
            mPedido.setFidelidade(100d);

        carregaListasAutocompletes(7);
        showAutoCompletes(7);

        mView.restorePedido(mPedido);

        // Item views are refreshed only when the header is complete and the order already has
        // items.
        if (isRestoreCabecalhoPreenchido() && mPedido.hasItens()) {
            handleViews(1, mPedido.getTabelaPreco());
        }
    }

    public void salvaPedidoEFinaliza(int tipoSalvamento) {
        // When finalization fails, the draft, cache and trackers are left untouched and the view's
        // loading state is cleared.
        if (!finalizaPedido()) {
            mView.hideLoad();
            return;
        }
        GuaApp.getInstance().clearCache();

        Rascunho.removeRascunho(mPedido.getCliente().getCodigoCliente());

        // A normal-sale tracker is added only when no quick-sale tracker is pending. This way the
        // same save is not tracked under both identifiers.
        if(!CustomerXTracking.getInstance().containsPendingTracker(IdentifierTracker.VENDA_RAPIDA)) {
            CustomerXTracking.getInstance().newTracker(new CustomerXTracker.Builder()
                    .addIdentifier(IdentifierTracker.VENDA_NORMAL)
                    .build());
        }

        CustomerXTracking.getInstance().applyPendingTrackers();

        // This is set only after a successful finalizaPedido. A later back press then takes the
        // first branch of onCancelarPedido and finishes with the ERP number.
        isPedidoSalvo = true;

        // A pre-client takes precedence over a quote. Only a regular order receives
        // tipoSalvamento.
        if (mPedido.getCliente().isPreCliente()) {
            mView.onCadastroPreCliente(mPedido.getCliente());
        } else if (mPedido.isOrcamento()) {
            mView.onOrcamentoSalvo(mPedido.getNumeroPedidoERP(), mPedido.isPropostaWeb());
        } else {
            mView.onPedidoSalvo(mPedido.getNumeroPedidoERP(), tipoSalvamento);
        }
    }

    /**
     * The client's mandatory-sale status is updated before the order is saved.
     */
    public void salvarOrdemVendaObrigatoria() {
        PedidoRep.getInstance(getContext()).updateStatusObrigaVenda(mPedido.getCliente(), true);
        salvarPedido();
    }
}
