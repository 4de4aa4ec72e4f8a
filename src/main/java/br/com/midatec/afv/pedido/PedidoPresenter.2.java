package br.com.midatec.afv.pedido;
import android.util.Log;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ClientePrazoEntrega;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.EnderecoAdicional;
import br.com.midatec.afv.dados.EnderecoEntregaPedido;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.persistence.ClientePrazoEntregaRep;
import br.com.midatec.afv.persistence.CondicaoPagamentoRep;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.EnderecoAdicionalRep;
import br.com.midatec.afv.persistence.EnderecoEntregaPedidoRep;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.PedidoPadraoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.afv.persistence.TipoPedidoRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.Utils;

import com.google.common.primitives.Ints;

public class PedidoPresenter extends BasePedidoPresenter implements Presenter<PedidoView> {

    Pedido mPedido;
    private PedidoView mView;

    /**
     * Fills mPedido with defaults for a new order, taken from the customer, the standard order or
     * the customer's last order. A null cliente returns mPedido unchanged.
     */
    private Pedido getPedidoPadrao(Cliente cliente, String tipoPedido) {
        if (cliente == null)
            return mPedido;
        else
            mPedido.setTipoCalculoFrete(cliente.getTipoCalculoFrete());
        Pedido ultimo = null;
        // The standard order is used only for new customers. Other customers, or a new customer
        // without one, fall back to their last order of this type.
        Pedido pedidoPadrao = cliente.isNovo() ? PedidoPadraoRep.getInstance(getContext()).getPedido(): null;

        if(pedidoPadrao != null)
            ultimo = pedidoPadrao;
        else
            ultimo = PedidoRep.getInstance(getContext()).getUltimoPedido(cliente, tipoPedido);
        Empresa empresaPadrao = EmpresaRep.getInstance(getContext()).getById(cliente.getEmpresaPadrao());

        // The customer's default company wins. The last order's company is used only when the
        // customer has none.
        Empresa empresa = empresaPadrao != null ? empresaPadrao : ultimo != null ? ultimo.getEmpresa() : null;

        mPedido.setEmpresa(empresa);
        TipoPedido tipo =
                ultimo  != null                            ? ultimo.getTipoPedido()                                           : null;
        tipo =      tipoPedido != null  ? TipoPedidoRep.getInstance(getContext()).getTipoPedidoPorTipo(4): tipo;
        mPedido.setTipoPedido(tipo);

        // Freight type, in order of priority: the customer's delivery condition if it maps to a
        // freight letter, then the last order's non-blank freight, then CIF.
        String frete =  retornaFretePorLetra(cliente.getCondicaoEntrega()).length()>0
                                        ? cliente.getCondicaoEntrega()
                                        : ultimo != null && !ultimo.getFrete().trim().isEmpty()
                                            ? ultimo.getFrete() //pega tipo de frete ultimo pedido do cliente
                                            : Frete.TipoFrete.C.getValue(); //pega frete CIF padrao


        // The type is stored only when it maps to a known freight letter. Otherwise mPedido keeps
        // its previous freight.
        if(!retornaFretePorLetra(frete).isEmpty())
            mPedido.setFrete(frete); //seta tipo de frete do cliente (var: frete) na classe Pedido


        int pagadorFrete = 0;

        if (frete != null) {
            Frete freteCliente = cliente.getFrete(frete.charAt(0),
                    mPedido.getEmpresa() != null ? mPedido.getEmpresa().getCodigo() : null);
            if (freteCliente != null) { //Cliente possui o frete
                mPedido.setPercentualFrete(freteCliente.getPercentualFrete());
                mPedido.setVrMetroCubicoFrete(freteCliente.getValorMetroCubico());
                // An empty default payer in the customer's freight leaves the payer at 0.
                mPedido.setPagadorFrete(!freteCliente.getPagadorFretePadrao().isEmpty() ? Integer.parseInt(freteCliente.getPagadorFretePadrao()): pagadorFrete);
                // Calculation type: an empty value takes the customer's type, a negative one the
                // global parameter, and any other value is used as parsed. For example, "2" gives
                // 2, and "-1" gives Param's value.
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

        // Copies the chosen calculation type back to the order's customer so both report the same
        // value.
        this.mPedido.getCliente().setTipoCalculoFrete(this.mPedido.getTipoCalculoFrete());

        // The price table is searched only in the default company. When there is no default
        // company or no match, the last order's table is used.
        TabelaPrecos tabela = empresaPadrao != null ?
                TabelaPrecoRep.getInstance(getContext()).getById(cliente.getCodigoTabPreco(), empresaPadrao.getCodigo())
                : null;

        tabela = tabela == null ? ultimo != null ? ultimo.getTabelaPreco() : null : tabela;
        mPedido.setTabelaPreco(tabela);
        FormaPagamento forma = ultimo != null ? ultimo.getFormaPagto() : null;
        mPedido.setFormaPagto(forma);
        CondicaoPagamento condicao = ultimo != null ? ultimo.getCondicaoPagto() : null;
        mPedido.setCondicaoPagto(condicao);

        // The twelve installment terms are copied only when there is a last order.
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

        // With open terms, the condition is looked up again by the order's average term. If
        // nothing matches, both the condition and all twelve terms are cleared to 0.
        if ( mPedido.getCondicaoPagto()!=null && Param.getParam().isPrazoAberto()){
            condicao = CondicaoPagamentoRep.getInstance( getContext() ).getCondicaoPagamento(mPedido.getPrazoMedio());

                if(condicao == null){
                    this.mPedido.setCondicaoPagto(null);
                    this.mPedido.setPrazos(0,0,0,0,0,0,0,0,0,0,0,0);
                }else{
                    mPedido.getCondicaoPagto().setPrazoList(Ints.h(mPedido.getListaPrazoAberto()));
                }
        }

        }


    // Uses the last order's carrier, then the customer's. Either one counts only when it has a
    // code.
    Transportadora transportadora = getUltimaTransportadora(ultimo, cliente);
    mPedido.setTransportadora(transportadora);

    // A non-zero customer loyalty value wins, then the last order's, then 100. Anything outside
    // 0..100 becomes 100, so 120 or -5 both give 100.
    double desconto = cliente.getDescFidelidade() == 0.0 ? ultimo != null ? ultimo.getFidelidade() : 100.0
                : cliente.getDescFidelidade();
    desconto = (desconto < 0.0 || desconto > 100.0) ? 100.0 : desconto;
    mPedido.setFidelidade(desconto);

    if (ultimo != null) {
        mPedido.setPercentualBonificacao(ultimo.getPercentualBonificacao());
    }

    return mPedido;
    }

    /**
     * Returns a carrier only when its code is non-null, preferring the last order over the
     * customer. Otherwise returns null.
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

    private boolean hasDocumentoCliente() {
        return Utils.hasDocumentoCliente(mPedido.getCliente());

    }

    /**
     * A null item list counts as no blocked items.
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
     * A null item list counts as no rejected items.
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
     * True only when no item has a negative entry sequence. An empty list gives true. Unlike the
     * two checks above, the item list must be non-null here.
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
     * Loads the order into the view and validates each stored selection against the lists
     * available now. Selections that are no longer valid are cleared before being written back to
     * mPedido.
     */
    private void inicializaPedido() {
        // The order component is created and injected only once. Later calls reuse the existing
        // injection.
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

        // "N" when the Repmais integration is on, "S" otherwise.
        mPedido.setEnviadoRepmais( GuaSharedRep.getInstance().isIntegradoRepmais() ? "N" : "S" );
        mPedido.setPreposto(mPedido.getmRepresentante() != null ? mPedido.getmRepresentante().getPreposto()
                : Param.getParam().getPreposto());
        mFormaPagamentoSelecionada = mPedido.getFormaPagto();
        mCondicaoPagamentoSelecionada = mPedido.getCondicaoPagto();
        mFatorDescontoSelecionado = mPedido.getDesconto();
        mTabelaSelecionada = mPedido.getTabelaPreco();
        // An existing freight selection is kept. The snapshot is built from the order's own
        // freight fields only when none exists.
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
        // With no loyalty table entry for this company and percentage, the loyalty discount
        // becomes 0.0.
        if(mFidelidadeSelecionada != null){
            Fidelidade fidelidade = FidelidadeRep.getInstance(GuaApp.getInstance()).getFidelidade(mPedido.getEmpresa(), mFidelidadeSelecionada);
            mPedido.setDescontoFidelidade(fidelidade == null ? 0.0 : fidelidade.getDesconto());
        }

        // Alerta quando o percentual de fidelidade do cliente nao esta entre os permitidos
        mFidelidadeList = FidelidadeRep.getInstance(getContext()).getPercentuaisPermitidos();
        // The alert is checked only when permitted percentages exist and either the parameter or
        // the customer restriction applies. The comparison uses exact double equality.
        if(mFidelidadeList.size() > 0){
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
        // A stored delivery date wins. Otherwise the customer-company term is used when it is
        // above 0. Otherwise the customer's minimum term is used when it is below 999. Failing all
        // of these, no date is set.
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

        // Without a company, values are shown with 2 decimal places.
        mNumeroCasasDecimais = mPedido.getEmpresa() != null ? mPedido.getEmpresa().getEmpresaDecimais() : 2;
        String desconto = toDecimal(mPedido.getDesconto(), mNumeroCasasDecimais);
        // A negative discount is shown as a positive factor, so -1.5 shows as 1.5. A positive
        // discount is shown as a discount. Zero sets neither field.
        if(mPedido.getDesconto() < 0) {
            desconto = toDecimal(mPedido.getDesconto() * -1.0);
            mView.setFator(desconto);
        } else if(mPedido.getDesconto() > 0){
            mView.setDesconto(desconto);
        }


        mView.setBonificacao(FormatUtil.toDecimal(Double.valueOf(mPedido.getPercentualBonificacao())));
        mView.setPercDescontoFinanceiro(FormatUtil.toDecimal(Double.valueOf(mPedido.getPercDescontoFinanceiro())));
        // Lists are loaded in dependency order: company, order type, payment form, condition, then
        // price table. Each level is loaded and validated only when its parent is valid, so an
        // invalid parent leaves the later selections unchecked.
        carregaListasAutocompletes(10, 1);
        showAutoCompletes(10, 1);
        updateViewState();
        if (mPedido.getEmpresa() != null) {
            if( !isEmpresaValida(mPedido.getEmpresa()) ){
                mPedido.setEmpresa(null);
            }else{
                setNumeroCasasDecimais(mPedido.getEmpresa());
                // Company parameters are reloaded before the order types that depend on them are
                // loaded.
                ParametrosRep.getInstance(getContext()).load(sharedPreferences.getString("PAR_CODIGO",""), mPedido.getEmpresa().getCodigo());
            }
        }
        carregaListasAutocompletes(2);
        showAutoCompletes(2);

        if (mPedido.getTipoPedido() != null) {
            if(!isTipoPedidoValido(mPedido.getTipoPedido())){
                mPedido.setTipoPedido(null);
            }else{
                carregaListasAutocompletes(3);
                showAutoCompletes(3);

                if (mPedido.getFormaPagto() != null) {
                    if(!isFormaPagamentoValida(mFormaPagamentoSelecionada)){
                        mFormaPagamentoSelecionada = null;
                    }else{
                        carregaListasAutocompletes(4);
                        showAutoCompletes(4);
                        if (mCondicaoPagamentoSelecionada != null) {
                            if(!isCondicaoValida(mCondicaoPagamentoList, mCondicaoPagamentoSelecionada)){
                                mCondicaoPagamentoSelecionada    = null;
                                if(Param.getParam().isPrazoAberto()) {
                                    // With open terms, an invalid condition marks all twelve terms
                                    // as -1.
                                    this.mPedido.setPrazos(-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1);
                                }
                                mView.enableTabelaPreco(true);
                            }else{
                              if(Param.getParam().isPrazoAberto()) {
                                mCondicaoPagamentoSelecionada.setPrazoList(Ints.h(mPedido.getListaPrazoAberto()));
                              }
                                carregaListasAutocompletes(5);
                                showAutoCompletes(5);
                                if (mTabelaSelecionada != null) {
                                    if(!isTabelaPrecoValida(mTabelaPrecosList, mTabelaSelecionada)){
                                        mTabelaSelecionada = null;
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // With no payment form, the condition and price table are cleared as well.
                    mCondicaoPagamentoSelecionada    = null;
                    mTabelaSelecionada = null;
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
        if(mEderecoAdicionalList.isEmpty()){
            mView.enableEnderecoAdicional(false);
        }
        if(!isEnderecoEntregaValido(mPedido.getCliente())){
            // -1 marks that the order has no delivery address.
            mPedido.setCodigoEnderecoEntrega(-1);
            mView.setEnderecoEntrega(null);
        }
        EnderecoAdicional enderecoEntrega = EnderecoAdicionalRep.getInstance(getContext()).getById(String.valueOf(mPedido.getCodigoEnderecoEntrega()));
        if(enderecoEntrega != null) {
            mView.setEnderecoEntrega(enderecoEntrega);
        }
        carregaListasAutocompletes(9);
        showAutoCompletes(9);
        if(!isFidelidadeValida(mPedido.getFidelidade())){
            // An invalid loyalty percentage resets the selection to 100.
            mFidelidadeSelecionada    = 100.0;
        }
        carregaListasAutocompletes(7);
        showAutoCompletes(7);

        // This write-back must come after all the validation above, so that cleared selections
        // overwrite the values stored in mPedido.
        mPedido.setFormaPagto(mFormaPagamentoSelecionada);
        mPedido.setCondicaoPagto(mCondicaoPagamentoSelecionada);
        mPedido.setDesconto(mFatorDescontoSelecionado);
        mPedido.setTabelaPreco(mTabelaSelecionada);
        mPedido.setFrete(mFreteSelecionado != null && mFreteSelecionado.getTipoFrete() != null ? mFreteSelecionado.getTipoFrete().name() : null);
        mPedido.setPercentualFrete(mFreteSelecionado.getPercentualFrete());
        // The payer is parsed as an integer, so the selected freight's default payer must be
        // numeric.
        mPedido.setPagadorFrete(Integer.parseInt(mFreteSelecionado.getPagadorFretePadrao()));
        // Same rule as when loading: empty takes the customer's type, negative takes the global
        // parameter.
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

        // Once a web proposal is approved, every item is unblocked.
        if(mPedido.getStatus() != null
                && !mPedido.getStatus().isEmpty()
                && mPedido.getStatus().equals("PROPOSTA WEB APROVADA")){

            for (ItemPedido item : mPedido.getItens()) {
                item.setItemPropBloqueado("N");
            }
        }
        EnderecoEntregaPedido enderecoEntregaPedido = null;
        // A per-order delivery address is looked up only for orders with an ERP number, a type and
        // a company code.
        if (mPedido.getNumeroPedidoERP() != null && mPedido.getTipoPedido() != null && mPedido.getEmpresa() != null && mPedido.getEmpresa().getCodigo() != null) {
            enderecoEntregaPedido = EnderecoEntregaPedidoRep.getInstance(getContext()).getByPedido(mPedido.getNumeroPedidoERP(), mPedido.getTipoPedido().getCodigo(), mPedido.getEmpresa().getCodigo());
        }
        if(enderecoEntregaPedido != null){
            mView.setEnderecoEntregaPedido(enderecoEntregaPedido);
        }
        // The Suframa discount is shown only for customers of person type "F".
        mView.showDescontoSuframa(mPedido.getCliente().getTipoPessoa().equals("F"));
        mView.showPedido(mPedido);
    }

}
