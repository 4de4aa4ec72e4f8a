/*
 * Drives the header and saving of one order that covers several client stores. inicializa builds
 * the order from a saved draft or from the clients given to attachClientes, then inicializaPedido
 * fills the view and checks each header choice in turn. isCabecalhoValido writes the header back
 * into the order before the order is saved. Totals and order generation run as background tasks
 * whose results go back to the view. attachView and attachClientes must come before inicializa,
 * and the static TEM_RESTRICAO flag carries the client fidelity restriction into the price-table
 * filter.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.customerx.CustomerXTracking;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.pedido.BaseInfoInterface;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.BasePedidoPresenter;
import br.com.midatec.afv.pedido.BasePedidoView;
import br.com.midatec.afv.pedido.Rascunho;
import br.com.midatec.afv.pedido.modulos.DialogDataExpiracao;
import br.com.midatec.afv.pedido.modulos.SendImagesS3Worker;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.Conclude;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.StringUtils;

import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.List;

public class PedidoMultilojaPresenter extends BasePedidoPresenter implements Presenter<PedidoMultilojaView> {
	/**
	 * Clients given by attachClientes. They fill a new order, decide the fidelity restriction in
	 * inicializaPedido, and are the key used to remove the draft.
	 */
	private List<Cliente> mClientes;
	private PedidoMultilojaView mView;
	/**
	 * Replaced by a loaded draft, by a new order, or by the holder's data after a header change
	 * returns.
	 */
	PedidoMultiloja mPedido;
	/**
	 * Static and shared across instances. inicializaPedido sets or clears it for each order, and
	 * a non-B2B finalizaPedido also clears it.
	 */
	public static boolean TEM_RESTRICAO;
	/**
	 * Set by the expiration dialog for B2B orders and cleared when each save task finishes, so
	 * every B2B save asks for the date again.
	 */
	private String mDataExpiracao;

	/**
	 * Injection happens here only if the component already exists; otherwise inicializaPedido
	 * creates it and injects later.
	 */
	public PedidoMultilojaPresenter() {
		super();
		if (GuaApp.getInstance().getPedidoMultilojaComponent() != null) {
			GuaApp.getInstance().getPedidoMultilojaComponent().inject(this);
		}
	}

	public void attachClientes(ArrayList<Cliente> clientes) {
		mClientes = clientes;
	}

	/**
	 * Starts from the repository's tables for the company, clients, payment form, condition and
	 * fidelity, then applies up to three filters in turn, each working on the previous result.
	 */
	private List<TabelaPrecos> buscaTabelasPermitidas(FormaPagamento formaPagamentoSelecionada) {

		List<TabelaPrecos> tabelasTemp = new ArrayList<>();
		List<TabelaPrecos> tabelasPrecos = TabelaPrecoRep.getInstance(getContext())
				.getTabelasPrecoPermitidasMultiloja(getPedido().getEmpresa(), mPedido.getClientes(), formaPagamentoSelecionada, mCondicaoPagamentoSelecionada, mFidelidadeSelecionada);

		// Keeps a table if it has no fidelity percentages, or if one of them equals the selected
		// fidelity. For example, with 95.0 selected, a table with [90.0, 95.0] stays, a table with
		// [100.0] is dropped, and a table with no percentages stays.
		if (Param.getParam().isPermiteAlterarFidelidadePedido()){
			for (int i = 0; i < tabelasPrecos.size(); i++) {
				List<Double> percentuaisFidelidadeTabela = FidelidadeRep.getInstance(getContext()).getPercentuaisFidelidadeTabela(tabelasPrecos.get(i).getCodigo());
				if (percentuaisFidelidadeTabela != null && !percentuaisFidelidadeTabela.isEmpty()) {
					for (int i1 = 0; i1 < percentuaisFidelidadeTabela.size(); i1++) {
						if (mFidelidadeSelecionada.equals(percentuaisFidelidadeTabela.get(i1))) {
							tabelasTemp.add(tabelasPrecos.get(i));
							break;
						}
					}
				} else {
					tabelasTemp.add(tabelasPrecos.get(i));
				}
			}
			tabelasPrecos = tabelasTemp;
		}

		// This flag is static, so it is shared by every presenter. In this class it is set in
		// inicializaPedido and cleared there or by a non-B2B finalizaPedido.
		if (TEM_RESTRICAO) {
			// Removes tables that have no percentage equal to the first client's fidelity. The
			// list is edited in place, so j is stepped back after each removal to avoid skipping
			// the element that moves into slot j.
			for (int j = 0; j < tabelasPrecos.size(); j++) {
				List<Double> percentuaisFidelidadeTabela = FidelidadeRep.getInstance(getContext()).getPercentuaisFidelidadeTabela(tabelasPrecos.get(j).getCodigo());

				boolean temFidelidadeIgualCliente = false;
				for (int k = 0; k < percentuaisFidelidadeTabela.size(); k++) {
					if (mPedido.getCliente().getDescFidelidade() == percentuaisFidelidadeTabela.get(k)){
						temFidelidadeIgualCliente = true;
					}
				}

				if (!temFidelidadeIgualCliente){
					tabelasPrecos.remove(j);
					j--;
				}
			}
		}

		// Filtra Tabelas de Preço para o tipo de frete informado no cliente
		if ((getPedido().getCliente().getCondicaoEntrega() != null && !getPedido().getCliente().getCondicaoEntrega().isEmpty())
				&& !Param.getParam().isAlteraTipoFrete()) {
			List<TabelaPrecos> tabelasFrete = new ArrayList<>();
			Character condicaoEntrega = getPedido().getCliente().getCondicaoEntrega().charAt(0);
			for (int x = 0; x < tabelasPrecos.size(); x++) {

				if (tabelasPrecos.get(x).getTiposFrete() != null && !tabelasPrecos.get(x).getTiposFrete().equals("")) {
					boolean condicaoEntregaIgual = false;
					for (Character tipoFreteFiltro : tabelasPrecos.get(x).getTiposFrete().toCharArray()) {
						if ((tipoFreteFiltro.equals(';') && (tabelasPrecos.get(x).getTiposFrete().indexOf(tipoFreteFiltro) == tabelasPrecos.get(x).getTiposFrete().length()))
								|| tipoFreteFiltro.equals(condicaoEntrega)) {
							condicaoEntregaIgual = true;
							break;
						}
					}

					if (condicaoEntregaIgual) {
						tabelasFrete.add(tabelasPrecos.get(x));
					}
				}else{
					tabelasFrete.add(tabelasPrecos.get(x));
				}
			}
			tabelasPrecos = tabelasFrete;
		}

		return tabelasPrecos;
	}

	@Override
	public void detachView() {
		// Clears the pending task results from the fragment manager before the view reference is
		// dropped.
		if (asyncConclude != null && mView != null) {
			asyncConclude.clear(mView.getSupportFragmentManager());
		}
		mView = null;
	}

	/**
	 * Removes the draft and applies pending trackers. A B2B order then calls finaliza; any other
	 * order clears the static restriction flag before finishSuccess.
	 */
	public void finalizaPedido() {
		removeRascunho();
		CustomerXTracking.getInstance().applyPendingTrackers();
		if (mPedido.isB2b()) {
			mView.finaliza();
		}else {
			PedidoMultilojaPresenter.TEM_RESTRICAO = false;
			mView.finishSuccess();
		}
	}

	@Override
	public BasePedido getPedido() {
		return mPedido;
	}

	@Override
	protected BasePedido getPedidoHolder() {
		return PedidoMultilojaHolder.getData();
	}

	@Override
	protected List<TabelaPrecos> getTabelasPermitidas() {
		return buscaTabelasPermitidas(mFormaPagamentoSelecionada);
	}

	public boolean hasItens() {
		return mPedido.hasItens();
	}

	/**
	 * Clears the application cache first so that lists are reloaded for this order.
	 */
	public void inicializa() {
	    GuaApp.getInstance().clearCache();

		// A draft is used only when it has items; then the view enters edit mode and the
		// network-typing switch follows the draft when the parameter allows it, or is turned off
		// otherwise. If loading fails, the error is logged and the draft is deleted so the next
		// open starts from scratch.
		if (mView.isVerificaRascunho()) {
			try {
				mPedido = Rascunho.getRascunhoMultiloja(mView.getClientes());
				if (mPedido != null) {
					if (mPedido.hasItens()) {
						handleViews(EDICAO, mPedido.getTabelaPreco());
						if (Param.getParam().isPermiteDigitacaoRede()) {
							mView.enableDigitacaoRede(true);
							mView.setDigitacaoRede(mPedido.isDigitacaoRede());
						}else{
							mView.enableDigitacaoRede(false);
							mView.setDigitacaoRede(false);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				GeradorLog.InsereLog(null, "Erro ao recuperar o rascunho: " + e.getMessage());

				mView.showToast(R.string.msg_remove_rascunho);
				Rascunho.removeRascunhoMultiloja(mView.getClientes());
			}
		}

		// With no draft, or a draft with no clients, a new order is built from mClientes and the
		// network-typing switch follows the parameter.
		if (mPedido == null || mPedido.getClientes() == null || mPedido.getClientes().isEmpty()) {
			mPedido = new PedidoMultiloja();
			mPedido.setClientes(mClientes);
			mView.enableDigitacaoRede(Param.getParam().isPermiteDigitacaoRede());
			mView.setDigitacaoRede(Param.getParam().isPermiteDigitacaoRede());
		}

		// A blank or missing client delivery condition falls back to the value of
		// Frete.TipoFrete.C.
		String condicaoEntrega;
		if (mPedido.getCliente().getCondicaoEntrega() != null && !StringUtils.isNullOrEmpty(mPedido.getCliente().getCondicaoEntrega().trim())) {
			condicaoEntrega = mPedido.getCliente().getCondicaoEntrega();
		} else {
			condicaoEntrega = Frete.TipoFrete.C.getValue();
		}

		// The order's freight is set only when the letter resolves to a known freight.
		if (!retornaFretePorLetra(condicaoEntrega).isEmpty()) {
			mPedido.setFrete( condicaoEntrega);
		}

		// With no condition, the rates come from type C for the order's company. Otherwise they
		// come from the client's freight record for the condition's first letter, and are left
		// unchanged when no record exists.
		if (condicaoEntrega == null) {

            String empresa = null;
            if ( getPedido().getEmpresa()!= null) {
                empresa =  getPedido().getEmpresa().getCodigo();
            }

            mPedido.setPercentualFrete(mPedido.getCliente().getPercentualFrete(Frete.TipoFrete.C,
			empresa ));
			mPedido.setVrMetroCubicoFrete(mPedido.getCliente().getVrMetroCubicoFrete(Frete.TipoFrete.C,
					empresa));
		} else {
			Frete frete;
			String empresa = null;
			if (mPedido.getEmpresa() != null) {
				empresa = mPedido.getEmpresa().getCodigo();
			}

			frete = mPedido.getCliente().getFrete(condicaoEntrega.charAt(0), empresa);
			if (frete != null) {
				mPedido.setPercentualFrete(frete.getPercentualFrete());
				mPedido.setVrMetroCubicoFrete(frete.getValorMetroCubico());
			}
		}

		mView.setFator(toDecimal(mPedido.getFatorCab()));

		// Only a fresh order (no draft check) takes the freight calculation type from the client,
		// and the initial factor parameter, when present, replaces the factor shown.
		if (!mView.isVerificaRascunho()) {

			mPedido.setTipoCalculoFrete(mPedido.getCliente().getTipoCalculoFrete());
			if (Param.getParam().hasFatorInicial()) {
				mView.setFator(toDecimal(Param.getParam().getFatorInicial()));
			}
		}

		if (GuaSharedRep.getInstance().isExibeAboutMultiloja()) {
			mView.showAboutMultiloja();
		}

		Param.getParam().isPermiteDigitacaoRede();

		inicializaPedido();
	}

	/**
	 * Creates the dependency component if it is missing so injected fields exist, then pushes the
	 * order's fields to the view and copies its selections into the presenter.
	 * restoreCabecalhoPedido also calls this to rebuild the header from the order.
	 */
	private void inicializaPedido() {
		if (GuaApp.getInstance().getPedidoMultilojaComponent() == null) {
			GuaApp.getInstance().createPedidoMultilojaComponent(mPedido);
			GuaApp.getInstance().getPedidoMultilojaComponent().inject(this);
		}

		setNumeroCasasDecimais(mEmpresa);
		
		// With automatic decimals the discount is shown with two places; otherwise it uses the
		// company's decimal count set just above.
		String desconto = Param.getParam().isDecimaisAuto() ? FormatUtil.formatToPlainStringWith2CasasDecimais(mPedido.getDesconto()) :
			FormatUtil.toDecimal(mPedido.getDesconto(), mNumeroCasasDecimais);
        mView.setDesconto(desconto);

        mView.setB2B(mPedido.isB2b());
		mView.setBonificacao(FormatUtil.toDecimal(mPedido.getPercentualBonificacao()));
		mView.setObservacao(mPedido.getObservacao());
		mView.setObservacaoInterna(mPedido.getObservacaoInterna());
		mView.setOrdemProgramada(mPedido.isOrdemProgramada());
		mView.setDataBaseFat(mPedido.getDataBaseFat());
		mView.setPermiteEntregaParcial(mPedido.isPermiteEntregaParcial());
		mView.setIsSomaFrete(mPedido.isSomaFrete());
		mView.setPercDescontoFinanceiro(FormatUtil.toDecimal(mPedido.getPercDescontoFinanceiro()));

		mFormaPagamentoSelecionada = mPedido.getFormaPagto();
		mCondicaoPagamentoSelecionada = mPedido.getCondicaoPagto();
		mFatorDescontoSelecionado = mPedido.getDesconto();
		mTabelaSelecionada = mPedido.getTabelaPreco();
		// The freight selection is rebuilt from the order. Payer and calculation type become
		// strings here and are parsed back in isCabecalhoValido.
		mFreteSelecionado = new Frete(mPedido.getFrete(), mPedido.getPercentualFrete(), mPedido.getVrMetroCubicoFrete(), Integer.toString(mPedido.getPagadorFrete()), Integer.toString(mPedido.getTipoCalculoFrete()), mPedido.getTipoBaseFrete());
		double fidelidadePermitida = 0.0d;
		//Caso restrição de fidelidade seja ativada não deixá-la seja trocada utilizando a mesma da fidelidade restrita
		boolean travarFidelidade = false;

		// The first client that restricts fidelity wins: its fidelity is selected and locked, the
		// static flag is set, and the permitted list is checked. Later clients are ignored. For
		// example, clients A (no restriction) and B (restricted at 95.0) lead to 95.0 being
		// locked.
		if (mClientes.size() > 0) {
			for (int i =  0; i < mClientes.size(); i++) {
				if (mClientes.get(i).isRestringeClienteFidelidade()) {
					fidelidadePermitida = mClientes.get(i).getDescFidelidade();
					this.mFidelidadeSelecionada = fidelidadePermitida;
					travarFidelidade = true;
					TEM_RESTRICAO = true;

					//Se tem restrição faz a verificação da fidelidade que deve ser permitida
					verificaRestricaoFidelidade(fidelidadePermitida);
					break;
				} else {
					this.mFidelidadeSelecionada = mPedido.getFidelidade();
				}
			}
		}

		// With no restricted client, the order's own fidelity is used and the shared flag is
		// cleared for this order.
		if (!travarFidelidade) {
			this.mFidelidadeSelecionada = mPedido.getFidelidade();
			TEM_RESTRICAO = false;
		}

		carregaListasAutocompletes(AUTOCOMPLETE_REPRESENTANTE, AUTOCOMPLETE_EMPRESA);
		showAutoCompletes(AUTOCOMPLETE_REPRESENTANTE, AUTOCOMPLETE_EMPRESA);

		// An invalid company is cleared. A valid one sets the decimal count and loads parameters
		// for the stored code and that company.
		if (mPedido.getEmpresa() != null) {
			if (isEmpresaValida(mPedido.getEmpresa())) {
				setNumeroCasasDecimais(mPedido.getEmpresa());
				ParametrosRep.getInstance(GuaApp.getInstance()).load(sharedPreferences.getString("PAR_CODIGO", ""), mPedido.getEmpresa().getCodigo());
			} else {
				mPedido.setEmpresa(null);
			}
		}

		updateViewState();

		carregaListasAutocompletes(AUTOCOMPLETE_TIPOPEDIDO);
		showAutoCompletes(AUTOCOMPLETE_TIPOPEDIDO);

		// Checks each choice in order: order type, payment form, condition, table. Each list is
		// loaded only after the previous choice is valid, and an invalid choice is cleared.
		if (mPedido.getTipoPedido() != null) {
            if (!isTipoPedidoValido(mPedido.getTipoPedido())) {
                mPedido.setTipoPedido(null);
            } else {
				carregaListasAutocompletes(AUTOCOMPLETE_FORMA);
				showAutoCompletes(AUTOCOMPLETE_FORMA);

				if (mFormaPagamentoSelecionada != null) {
					if (!isFormaPagamentoValida(mFormaPagamentoSelecionada)) {
					    mPedido.setFormaPagto(null);
					    mFormaPagamentoSelecionada = null;
					} else {
                        carregaListasAutocompletes(AUTOCOMPLETE_CONDICAO);
                        showAutoCompletes(AUTOCOMPLETE_CONDICAO);

                        if (mCondicaoPagamentoSelecionada != null) {
                            if (!isCondicaoValida(mCondicaoPagamentoList, mCondicaoPagamentoSelecionada)) {
                              mPedido.setCondicaoPagto(null);
                              mCondicaoPagamentoSelecionada = null;
                            } else {

                                // With open terms, the condition's term list is replaced by the
                                // order's own open terms.
                                if (Param.getParam().isPrazoAberto()) {
                                    mCondicaoPagamentoSelecionada.setPrazoList(Ints.toArray(mPedido.getListaPrazoAberto()));
                                }

								carregaListasAutocompletes(AUTOCOMPLETE_TABELA);
								showAutoCompletes(AUTOCOMPLETE_TABELA);

                                if (mTabelaSelecionada != null && !isTabelaPrecoValida(mTabelaPrecosList, mTabelaSelecionada)) {
                                    mPedido.setTabelaPreco(null);
                                    mTabelaSelecionada = null;
                                }
                            }
                        }
                    }
				} else {
					mPedido.setCondicaoPagto(null);
					mPedido.setTabelaPreco(null);
					mCondicaoPagamentoSelecionada = null;
					mTabelaSelecionada = null;
				}
			}
		}

		carregaListasAutocompletes(AUTOCOMPLETE_FRETE);
		showAutoCompletes(AUTOCOMPLETE_FRETE);

		carregaListasAutocompletes(AUTOCOMPLETE_TRANSPORTADORA);

		// An invalid carrier is cleared on both the order and the view.
		if(!isTransportadoraValida(mPedido.getTransportadora())){
            mPedido.setTransportadora(null);
			mView.setTranportadora(null);
		}else{
			mView.setTranportadora(mPedido.getTransportadora());
		}

		carregaListasAutocompletes(AUTOCOMPLETE_FIDELIDADE);
		showAutoCompletes(AUTOCOMPLETE_FIDELIDADE);
        
        // A fidelity not accepted by the loaded list falls back to 100.0.
        if (!isFidelidadeValida(mFidelidadeSelecionada)) {
			mPedido.setFidelidade(100.0);
			mFidelidadeSelecionada = 100.0;
		}

		// Writes the checked selections back so the order matches what the view shows.
		mPedido.setFormaPagto(mFormaPagamentoSelecionada);
		mPedido.setCondicaoPagto(mCondicaoPagamentoSelecionada);
		mPedido.setDesconto(mFatorDescontoSelecionado);
		mPedido.setTabelaPreco(mTabelaSelecionada);
		mPedido.setFrete(mFreteSelecionado != null && mFreteSelecionado.getTipoFrete() != null ? mFreteSelecionado.getTipoFrete().name() : null);
		mPedido.setPercentualFrete(mFreteSelecionado.getPercentualFrete());
		mPedido.setVrMetroCubicoFrete(mFreteSelecionado.getValorMetroCubico());
		mPedido.setFidelidade((mFidelidadeSelecionada));

		// A restricted fidelity overrides whatever was chosen above, and the field is disabled so
		// it cannot be changed.
		if (travarFidelidade) {
			mPedido.setFidelidade(fidelidadePermitida);
			mView.enableFidelidade(false);
		}

		mView.showPedido(mPedido);
		mView.montaTotais();
	}

	@Override
	public boolean isCabecalhoPreenchido(boolean exibeMensagem) {
		if (!super.isCabecalhoPreenchido(exibeMensagem)) {
			return false;
		}

		if ((Param.getParam().isSelecionaRepresentanteNaOrdem()) && mPedido.getRepresentante().isEmpty()){
			mView.showErrorRepresentanteInvalido();
			return false;
		}

		if (mPedido.getEmpresa() == null){
			mView.showErrorEmpresaInvalida();
			return false;
		}

		if (mPedido.getTipoPedido() == null){
			mView.showErrorTipoPedidoInvalido();
			return false;
		}

		if (mFormaPagamentoSelecionada == null) {
			mView.showErrorFormaPagamento();
			return false;
		}

		if (mCondicaoPagamentoSelecionada == null){
			mView.showErrorCondicaoPagamento();
			return false;
		}

		if (mPedido.getTipoPedido().utilizaTabelaPreco() && mTabelaSelecionada == null){
			mView.showErrorTabelaPreco();
			return false;
		}

		if (!mView.isValidState()) {
			mView.showErrors();
			return false;
		}

		return true;
	}

	/**
	 * Freight value, bonus and freight sum are stored before any check, so they stay on the order
	 * even when validation fails.
	 */
	public boolean isCabecalhoValido(boolean isItemPedidoEmEdicao, double fator, double descontoInformado, double freteValor, double percFrete, double bonificacao, double descontoFinanceiro) {

		double descontoAplicado = getDescontoFator(fator, descontoInformado);
		mPedido.setFreteValor(freteValor);
		mPedido.setPercentualBonificacao(bonificacao);
		mPedido.setSomaFrete(mView.provideSomaFrete());
		
		// A financial discount of 100 or more is rejected; any lower value is stored.
		if (descontoFinanceiro >= 100d) {
			mView.showErrorDescontoFinanceiro();
			return false;
		} else {
			mPedido.setPercDescontoFinanceiro(descontoFinanceiro);
		}
		// The discount derived from factor and entered discount must stay below 100 and inside the
		// order's band for its current value.
		if (descontoAplicado >= 100d) {
			mView.showErrorFatorDesconto();		
			return false;
		}

		if (!mPedido.descValidoFaixaVrAtual(descontoAplicado)) {
			mView.showErrorFatorDescontoFaixa();
			return false;
		}

		mFatorDescontoSelecionado = descontoAplicado;

		if (mFreteSelecionado != null) {
			mFreteSelecionado.setPercentualFrete(percFrete);
		}

		if (!isCabecalhoPreenchido(isItemPedidoEmEdicao)) {
			return false;
        }

		// When the header needs adjusting, the user is asked: accepting requests the adjustment
		// and rejecting restores the header. Either way this call returns false and nothing else
		// is written.
		if (precisaAjusteCabecalho()) {
			mView.requestForAction(R.string.dialog_msg_atencao, R.string.action_msg_diferenca_cabecalho, new BasePedidoView.RequestForActionInterface() {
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

		mPedido.setFormaPagto(mFormaPagamentoSelecionada);
		mPedido.setCondicaoPagto(mCondicaoPagamentoSelecionada);
		mPedido.setTabelaPreco(mTabelaSelecionada);
		mPedido.setFrete(mFreteSelecionado.getTipoFrete().name());
		mPedido.setPercentualFrete(mFreteSelecionado.getPercentualFrete());
		mPedido.setVrMetroCubicoFrete(mFreteSelecionado.getValorMetroCubico());
		// An empty payer string becomes 0.
		mPedido.setPagadorFrete(!mFreteSelecionado.getPagadorFretePadrao().isEmpty() ? Integer.parseInt(mFreteSelecionado.getPagadorFretePadrao()) : 0);

		// A non-negative parsed calculation type is used as is; a negative or empty one falls back
		// to the client's. For example, "2" gives 2, while "-1" or "" give the client's value. The
		// result is stored on both the order and the client.
		int tipoCalculoAuxiliar = 0;
		if (!mFreteSelecionado.getTipoCalculoFrete().isEmpty()) {
			if (Integer.parseInt(mFreteSelecionado.getTipoCalculoFrete()) >= 0) {
				tipoCalculoAuxiliar = Integer.parseInt(mFreteSelecionado.getTipoCalculoFrete());
			} else {
				tipoCalculoAuxiliar = mPedido.getCliente().getTipoCalculoFrete();
			}
		} else {
			tipoCalculoAuxiliar = mPedido.getCliente().getTipoCalculoFrete();
		}

		mPedido.setTipoCalculoFrete(tipoCalculoAuxiliar);
		mPedido.getCliente().setTipoCalculoFrete(tipoCalculoAuxiliar);

		mPedido.setFidelidade(mFidelidadeSelecionada);
		mPedido.setDesconto(mFatorDescontoSelecionado);

		// With open terms and term dates, the terms are copied into a fixed 12-slot array with
		// zeros after them, so {30, 60} becomes {30, 60, 0, ... }.
		if (Param.getParam().isPrazoAberto()) {
			if (Param.getParam().isUtilizaDataPrazoAberto()) {
				int[] prazos = new int[12];
				for (int i = 0; i < mCondicaoPagamentoSelecionada.getPrazoList().length; i++) {
					prazos[i] = mCondicaoPagamentoSelecionada.getPrazoList()[i];
				}
				mPedido.setPrazos(prazos);
			} else {
				mPedido.setPrazos(mCondicaoPagamentoSelecionada.getPrazoList());
			}
		}

		mPedido.atualizaDescontoAcumulado();
		handleViews(DIGITACAO, mTabelaSelecionada);
		
		// Any non-zero factor or entered discount is refused when an item comes from a fixed-price
		// table.
		if (descontoInformado != 0 || fator != 0) {
			for (BaseItemPedido itemPedido : mPedido.getItens()) {
				if (itemPedido.getTabela().isPrecoFixo()) {		
					mView.showPedidoError(BasePedidoView.ERRO_ITENS_PRECOFIXO,
							itemPedido.getTabela().getDescricao());
					return false;	
				}
			}
		}
		
		// Orders whose type has no policy rules skip the maximum-discount check, and a maximum of
		// 0 disables that check for every order.
		boolean isPoliticaMinCaixMoq = mPedido.getTipoPedido().isPoliticaSemRegras();
		if (Param.getParam().isTravaFreteCif() && mPedido.isFreteCif()) {
		    mView.showPedidoError(BasePedidoView.ERRO_FRETE_EMPRESA);
		    return false; 
		}
		if (Param.getParam().isTravaFreteCifClienteSemPercentual() && mPedido.isFreteCif() &&
				(mPedido.getCliente().getPercentualFrete(Frete.TipoFrete.C, mPedido.getEmpresa() == null ? null : mPedido.getEmpresa().getCodigo()) <= 0d)) {
		    mView.showPedidoError(BasePedidoView.ERRO_FRETE_CLIENTE); //PERCENTUAL DE FRETE NAO PODE SER ZERO PARA FRETE CIF
		    return false;
		}
		if (!isPoliticaMinCaixMoq && Param.getParam().getDescontoGeralMaximo() != 0 && mFatorDescontoSelecionado > Param.getParam().getDescontoGeralMaximo()) {
			mView.showPedidoError(BasePedidoView.ERRO_DESCONTO_CABECALHO);
			return false;
		}
		
		TabelaPrecos tabelaPreco = mTabelaSelecionada;
		double fidelidade = mFidelidadeSelecionada;
		
		if (!mPedido.getTipoPedido().utilizaTabelaPreco()) {
		    mView.showPedidoError(BasePedidoView.ERRO_TIPO_PEDIDO);
		    return false;
		}
		
		// A non-exclusive table must list the praca derived from the selected fidelity.
		if (tabelaPreco != null	&& !tabelaPreco.isExclusiva() && !tabelaPreco.getPraca().contains(String.valueOf(Fidelidade.getPraca(fidelidade)))) {
			mView.showPedidoError(BasePedidoView.ERRO_TABELA_DOCUMENTO);
			return false;
		}

		// With open terms, the average term comes from the order's term list; otherwise from the
		// condition.
		int prazoMedio = Param.getParam().isPrazoAberto() ? mPedido.getPrazoMedio(mCondicaoPagamentoSelecionada.getPrazoList()) : mCondicaoPagamentoSelecionada.getPrazoMedio();
		if (!verificaNovaCondicao(mCondicaoPagamentoSelecionada, mPedido.getPrazoMaximo(), prazoMedio)) {
			mView.showErrorCondicaoPagamentoInvalida();
			return false;
		} else {
			mView.removeErrorCondicaoPagamentoInvalida();
		}

		return true;
	}

	@Override
	public void listaItens() {
		// Does nothing until both the component and the order exist.
		if ((GuaApp.getInstance()).getPedidoMultilojaComponent() == null) {
			return;
		}
		if (mPedido == null) {
			return;
		}
		calculaTotais();
	}

	@Override
	public void onAcvitvityResult(int requestCode, Bundle bundle) {
	}

	@Override
	public void onActivityResult(int requestCode, Bundle data) {
		super.onActivityResult(requestCode, data);
		// After a header change, the order from the holder replaces the current one, and the
		// component is rebuilt so its dependencies refer to that order.
		if (requestCode == REQUEST_TROCA_CABECALHO) {
			PedidoMultiloja pedidoMultiloja = PedidoMultilojaHolder.getData();
			if(pedidoMultiloja != null) {
				mPedido = pedidoMultiloja;
			}

            if (GuaApp.getInstance().getPedidoMultilojaComponent() != null) {
                GuaApp.getInstance().releasePedidoMultilojaComponent();
            }

            GuaApp.getInstance().createPedidoMultilojaComponent(mPedido);
            GuaApp.getInstance().getPedidoMultilojaComponent().inject(this);

            getView().updateTotais();
            getView().setTranportadora(mPedido.getTransportadora());
            getView().showToast(R.string.msg_item_alterado);
		}
	}

	@Override
	public void onAcvitvityResultCancel(int requestCode) {
		super.onAcvitvityResultCancel(requestCode);
		// Cancelling a header change rebuilds the header from the order that is still held.
		if (requestCode == REQUEST_TROCA_CABECALHO) {
			restoreCabecalhoPedido();
		}
	}

	@Override
	public void onCancelarPedido() {
		mView.showAlertaNaoSalvo();
	}

	@Override
	protected boolean isAlteraFidelidade(Double fidelidade) {
		for (ItemPedidoMultiloja itemPedido : mPedido.getItens()) {
			TabelaPrecoRep tabelaRep = TabelaPrecoRep.getInstance(getView().getContext());
			if (!tabelaRep.isProdutoFidelidade(itemPedido, fidelidade)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The network-order switch of the header: the order is typed for the client network or per
	 * store.
	 */
	public void changeDigitacaoRede(boolean value) {
		mPedido.setDigitacaoRede(value);
	}

	public boolean removeItem(String codigo) {
		return mPedido.removeItem(codigo);
	}
	
	/**
	 * Resets the factor from the order and re-runs inicializaPedido, discarding header choices not
	 * written to the order.
	 */
	private void restoreCabecalhoPedido() {
		mView.setFator(toDecimal(mPedido.getFatorCab()));
		inicializaPedido();
	}

	@Override
	public void removeRascunho() {
		Rascunho.removeRascunhoMultiloja(mClientes);
	}

	@Override
	public void salvarPedido() {

		if (!verificaItens(mPedido.getItens())) {
			return;
		}

		if (mPedido.isB2b()) {
			if (!AndroidUtil.isOnline(GuaApp.getInstance())) {
				getView().showError(R.string.error_title,  R.string.message_no_conection);
				return;
			}

			if (StringUtils.isNullOrEmpty(mDataExpiracao)) {
				showDialogDataExpiracao();
				return;
			}
		}

		// View fields are copied into the order before header validation, because that validation
		// reads the order's own values.
		mPedido.setDigitacaoRede(mView.provideDigitacaoRede());
		mPedido.setObservacaoInterna(mView.provideObservacaoInterna());
		mPedido.setObservacao(mView.provideObservacao());

		List<Observacao> observacoes = mView.provideObservacoes();
		if (observacoes == null) {
			observacoes = new ArrayList<>();
		}
		mPedido.setObservacoes(new ArrayList<>(observacoes));

		if (!isCabecalhoValido(true, mPedido.getFatorCab(), mPedido.getDesconto(), mPedido.getFreteValor(), mPedido.getPercentualFrete(), mPedido.getPercentualBonificacao(), mPedido.getPercDescontoFinanceiro())) {
			return;
		}

		// The task receives the order and expiration date. Its results for each client come back
		// through the listener; pending results are kept in asyncConclude.
		GeneratePedidosTask generateRep = AsynchronousProviders.of(GeneratePedidosTask.class, mView.getSupportFragmentManager());
		generateRep.attachListener(new OnAsynchronousListener<GeneratePedidosTask.Result>() {
			@Override
			public void onBegin(String tag) {
				mView.showLoad(R.string.dialog_msg_aguarde_salvar);
			}

			@Override
			public void onSuccess(String tag, GeneratePedidosTask.Result result) {

				// B2B image uploads are queued for the order's company whatever the result.
				if (mPedido.isB2b()) {
					// enfileira imagens para envio
					SendImagesS3Worker.start(mPedido.getEmpresa().getCodigo(), result.containerImages, getString(R.string.title_notification_sync_pendentes));
				}

				// A failed network-typed order shows a single error. Every other case shows the
				// clients whose orders failed and the number generated.
				if (!result.success && result.isDigitacaoRede) {
					mView.showError(result.titleError, result.error);
					return;
				}

				mView.showDialogPedidosNaoGerados(new ArrayList<>(result.clientesComErro),
						result.qtdPedidosGerados, result.success);
			}

			@Override
			public void onError(String tag, Exception e) {
				mView.showError(R.string.error_title, e.toString());
			}

			@Override
			public void onProgress(String tag, Progress progress) {
				mView.updateProgress(progress);
			}

			@Override
			public void onFinish(Asynchronous asynchronous) {
				mView.hideLoad();
				mDataExpiracao = null;
			}
		});

		GeneratePedidosTask.Param param = generateRep.param(mPedido, mDataExpiracao);
		// Created lazily and shared with calculaTotais; detachView clears it.
		if (asyncConclude == null) {
			asyncConclude = new AsyncConclude();
		}		
		Conclude conclude = generateRep.execute(param);
		asyncConclude.add(conclude);
	}

	/**
	 * View fields are copied only while a view is attached, but the draft is saved in both cases.
	 */
	public void salvarRascunho() {
		if (mView != null) {
			mPedido.setObservacao(mView.provideObservacao());
			mPedido.setObservacoes(mView.provideObservacoes() != null ? new ArrayList<>(mView.provideObservacoes()) : new ArrayList<Observacao>());
			mPedido.setObservacaoInterna(mView.provideObservacaoInterna());
			mPedido.setSomaFrete(mView.provideSomaFrete());
			mPedido.setDataBaseFat(mView.provideDataBaseFat());
		}

		Rascunho.salvaRascunho(mPedido);
	}

	@Override
	protected <T extends BasePedido> void savePedidoHolder(T pedido) {
		PedidoMultilojaHolder.save((PedidoMultiloja) pedido);
	}

	public void calculaTotais() {

		// On success with a true result the item list and totals refresh; a false result shows
		// only a toast.
		CalculaTotaisMultilojaTask task = AsynchronousProviders.of(CalculaTotaisMultilojaTask.class, mView.getSupportFragmentManager());
		task.attachListener(new OnAsynchronousListener<CalculaTotaisMultilojaTask.Result>() {
			@Override
			public void onBegin(String tag) {
			}

			@Override
			public void onSuccess(String tag, CalculaTotaisMultilojaTask.Result result) {
				if (result.result) {
					mView.showItens(mPedido.hasItens());
					mView.updateTotais();
				} else {
					mView.showToast(R.string.msg_erro_calcular_totais);
				}
			}

			@Override
			public void onError(String tag, Exception e) {
				mView.showError(R.string.error_title, e.toString());
			}

			@Override
			public void onProgress(String tag, Progress progress) {
				mView.updateProgress(progress);
			}

			@Override
			public void onFinish(Asynchronous asynchronous) {
			}
		});

		if (asyncConclude == null) {
			asyncConclude = new AsyncConclude();
		}

		Conclude conclude = task.execute(mPedido);
		asyncConclude.add(conclude);
	}

	@Override
	public boolean validaPedido(BaseInfoInterface view) {
		// Saving runs only after the base validation passes. true is returned even though
		// salvarPedido may stop early.
		if (super.validaPedido(view)) {
			salvarPedido();
			return true;
		}
		return false;
	}

	@Override
	public void attachView(PedidoMultilojaView view) {
		mView = view;
	}

	@Override
	protected List<TabelaPrecos> getTabelasPermitidas(FormaPagamento formaPagamentoSelecionada) {
		return buscaTabelasPermitidas(formaPagamentoSelecionada);
	}

	private void showDialogDataExpiracao() {
		DialogDataExpiracao dialogDataExpiracao = new DialogDataExpiracao();
		dialogDataExpiracao.attachListener(dataExpiracao -> {
			mDataExpiracao = dataExpiracao;
			salvarPedido();
		});
		dialogDataExpiracao.showDialog(getView().getSupportFragmentManager());
	}

	@Override
	protected PedidoMultilojaView getView() {
		return mView;
	}

	/**
	 * Tells the view when the restricted fidelity is not among the permitted percentages. For
	 * example, 95.0 against [90.0, 100.0] calls temRestricao.
	 */
	private void verificaRestricaoFidelidade(double fidelidadePermitida) {
		List<Double> percentuaisFidelidade = FidelidadeRep.getInstance(getContext()).getPercentuaisPermitidos();

		boolean temFidelidadePermitida = false;
		for (int j = 0; j < percentuaisFidelidade.size(); j++) {
			if (fidelidadePermitida == percentuaisFidelidade.get(j)) {
				temFidelidadePermitida = true;
			}
		}

		if (!temFidelidadePermitida) {
			mView.temRestricao();
		}
	}
}
