package br.com.midatec.afv.pedido;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import br.com.midatec.afv.dados.EnderecoEntregaPedido;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.modulos.DialogDataExpiracao;
import br.com.midatec.afv.pedido.task.CalculaTotaisTask;
import br.com.midatec.afv.persistence.ClienteNumeroOrdemRep;
import br.com.midatec.afv.persistence.LimiteCreditoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.StringUtils;
import java.util.Arrays;
import java.util.Stack;

public class PedidoPresenter extends BasePedidoPresenter implements Presenter<PedidoView> {

	private Stack<Aviso> mAvisos;
	
	private PedidoView mView;
	
	private Stack<Senha> mSenhasSolicitadas;
	private SaldoVerba mSaldoRepresentante;
	private SaldoVerbaBonificacao mSaldoVerbaBonificada;
	private boolean isEdicao = false;
	private String concorrentes;

	double mLimiteAtual = 0.0, mLimiteAposSalvarPedido = 0.0;
	boolean verificaPromocao = true;
	Pedido mPedido;

	@Override
	public void salvarPedido() {

		Log.i("PedidoServiceSAVE", "Salvar Pedido");

		// validações
		if (!verificaItens(mPedido.getItens())) return;

		if (mPedido.getTipoPedido().utilizaTabelaPreco() && mPedido.getTabelaPreco() != null
				&& mPedido.getTabelaPreco().getCodigo() != null && !verificaTabelaPrecoItens(mPedido.getItens())) {
			mView.showError("Pedido não pode ser realizado",
					"O pedido possui itens em uma tabela de preço exclusiva que não podem estar juntos a outros produtos em outra tabela. Por favor, verifique os produtos e ajuste as tabelas selecionadas.");
			return;
		}

		// While verificaPromocao is true, a sale order goes to the promotions screen and nothing
		// below runs. Promotions are reset and the typing date is set to today before leaving. The
		// save only continues past here with the flag false.
		if (verificaPromocao && mPedido.getTipoPedido().isVenda()) {

			Log.i("PedidoServiceVerifica", "verifica promo e pedido venda");

			resetPromocao();
			mPedido.setDataDigitacao(DataUtil.getHoje());
			mView.requestForAction(PromocoesActivity.class, 1255, new Bundle());
			return;
		}

		mView.showLoad(2131888207);

		Log.i("PedidoServiceSPedido", String.valueOf(mPedido.getValorPedido()));
		Log.i("PedidoServiceSPedido", "Verifica promoção: " + String.valueOf(verificaPromocao));

		preenchePedido();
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

                boolean isPedidoTrocaBonificacao = Param.getParam().isIgnoraLimitesNaoVenda()
                        && ((mPedido.getTipoPedido() != null && mPedido.getTipoPedido().isBonificacao())
                        || (mPedido.getTipoPedido() != null && mPedido.getTipoPedido().isTroca()));

                // Falls back to 2 decimals when the order has no company.
                int decimais = mPedido.getEmpresa() != null ? mPedido.getEmpresa().getEmpresaDecimais() : 2;
                for (ItemPedido itemPedido : mPedido.getItens()) {
                    Log.i("PedidoServiceItem", "Item fator promoção: " + Arrays.toString(itemPedido.getFatorPromocao()) + "\n" +
                            "Item fator desconto promocinal: " + String.valueOf(itemPedido.getFatorDescontoPromocional()) + "\n" +
                            "Item percentual promoção: " + String.valueOf(itemPedido.getPercentualPromocao()) + "\n" +
                            "Item valor original: " + String.valueOf(itemPedido.getValorOriginal()) + "\n" +
                            "Item valor venda: " + String.valueOf(itemPedido.getValorVenda()) + "\n");
                    Produto produto = ProdutoRep.getInstance(getContext()).getProduto(itemPedido.getCodigoProduto(), mPedido.getEmpresa().getCodigo());
                    double preco = produto != null ? produto.getPrecoMinimo() : 0.0;
                    boolean ptp = false;
                    // Both prices are rounded to the company's decimals before comparing. With 2
                    // decimals, a sale price of 9.994 becomes 9.99 and is below a minimum of
                    // 10.00. A minimum of zero, or a product not found, skips the check.
                    if (preco > 0.0 && MathUtil.Arre(itemPedido.getValorVenda(), decimais) < MathUtil.Arre(preco, decimais)) {
                        ptp = true;
                    }
                    // Pre-client policy orders are exempt. So are troca or bonificação orders when
                    // the parameter ignores non-sale limits. The first offending item stops the
                    // save.
                    if (!isGerouPreCliente && !isPedidoTrocaBonificacao && ptp) {
                        mView.showError(getString(2131887243), getString(2131887241, itemPedido.getCodigoProduto(), FormatUtil.toDecimalCifrao(preco, decimais)));
                        mView.hideLoad();
                        return;
                    }
                }

				Log.i("PedidoServiceVenda", "Valor pedido pós task: " + String.valueOf(mPedido.getValorPedido()));

				// Both stacks are created on demand and emptied on every pass. This stops
				// passwords and warnings from an earlier attempt carrying over. It must run before
				// the credit and margin checks push into them.
				if (mSenhasSolicitadas == null) {
					mSenhasSolicitadas = new Stack<>();
				}
				mSenhasSolicitadas.clear();

				// Set back to true once totals are computed, so the next save attempt passes
				// through promotions again.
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
					mView.hideLoad();
					return;
				}

				// verificacao de limite de credito
                mLimiteAtual = LimiteCreditoRep.getInstance(getContext()).getLimiteDisponivel(
								mPedido.getCliente(),
								mPedido.getNumeroPedidoERP());

                double valorPedidoAtual = mPedido.getValorPedido();

                if (mPedido.getTipoPedido() != null && !mPedido.isOrcamento()) {

                    // Remaining limit after this order, e.g. limit 1000.00 and order 1200.00 give
                    // -200.00, which triggers the client's credit policy below.
                    mLimiteAposSalvarPedido = mLimiteAtual - valorPedidoAtual;

                    if (mPedido.getCondicaoPagto().isValidaLC() && mPedido.getTipoPedido().isVenda() && mLimiteAposSalvarPedido < 0) {
                        // Client flags are checked in order and only the first match applies:
                        // block, then password, then warning, then document. The document case
                        // turns the order into an orçamento, so the verba checks further down are
                        // skipped.
                        if (mPedido.getCliente().bloqueiaLimiteCred()) {
                            mView.showPedidoError(231,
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

                        // From here on, mLimiteAtual holds the bonification limit instead of the
                        // available credit.
                        mLimiteAtual = mPedido.getCliente().getLimiteCreditoBonificacao();

                        if (mPedido.getCliente().bloqueiaLimiteCredBonif()) {
                            mView.showPedidoError(232,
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
                    // Orçamentos, and orders without a type, leave the limit unchanged.
                    mLimiteAposSalvarPedido = mLimiteAtual;
                }

				if (!mPedido.isOrcamento()) {
					// verifica se possui verba bonificada
					if (Param.getParam().isUtilizaVerbaBonificada()
							&& mSaldoVerbaBonificada != null
							&& mPedido.getTipoPedido().isLocalDebitoVerbaBonif()
							&& (mSaldoVerbaBonificada.getSaldo() + mPedido.getVerbaBonificada()) < 0) {
						mView.showError(
								2131888920,
								getString(2131887309,
											MathUtil.Arre(Math.abs(mPedido.getVerbaBonificada()), mNumeroCasasDecimais), MathUtil.Arre(mSaldoVerbaBonificada.getSaldo(), mNumeroCasasDecimais)));
						mView.hideLoad();
						return;
					} else if (mSaldoRepresentante != null) {
						// Example: balance 100, verba used 150, tolerance 30 gives -20. With verba
						// gerada enabled and 40 generated, the total is 20 and the order passes.
						// The error message shows the amount without the tolerance.
						final double verbaDisponivel = mSaldoRepresentante.getSaldoRepresentante() - mPedido.getVerbaUtilizada();
						double saldoRepresentante = verbaDisponivel;
						saldoRepresentante += mSaldoRepresentante.getTolerancia();
						saldoRepresentante = Param.getParam().isUtilizaVerbaGerada() ? saldoRepresentante +
								mPedido.getVerbaGerada() : saldoRepresentante;

						// Only blocks when the order actually uses verba and negative verba is not
						// allowed.
						if ((saldoRepresentante < 0) && !Param.getParam().isPermiteVerbaNegativa() && (mPedido.getVerbaUtilizada() > 0)) {
							mView.showError(2131888920,
									getString(2131888919, MathUtil.Arre(verbaDisponivel, 2), MathUtil.Arre(mSaldoRepresentante.getTolerancia(), 2)));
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
					// Web proposals that have a responsible person skip the margin rule.
					if (!mPedido.isPropostaWeb() || !Param.getParam().hasResponsavelPropostaWeb()) {
						if (Param.getParam().getComportamentoMargem() != 3) {
							mView.showPedidoError(234);
							mView.hideLoad();
							return;
						} else {
							mSenhasSolicitadas.push(Senha.SENHA_MARGEM);
						}
					}
				}

				// The error callback hides the loading indicator itself.
				if (!validaRepresentacaoMaxima()) {
					return;
				}
				// Runs last, after every check that can push a password request.
				solicitaSenhas();
            }

			@Override
			public void onUpdate(Progress progress, Progress total) {

			}

			@Override
			public void onError(int code, Exception e) {
				// Only the loading indicator is hidden; no message is shown on failure.
				mView.hideLoad();
			}

			@Override
			public void onFinish(TaskFragment task) {
				task.finish(mView.getSupportFragmentManager());
			}
		});
		// The task is added under tag "21" and removed again in onFinish.
		mView.getSupportFragmentManager().beginTransaction().add(task, "21").commit();
	}


	@Override
	protected <T extends BasePedido> void savePedidoHolder(T pedido) {
		// Only Pedido instances can be stored; any other BasePedido subtype throws
		// ClassCastException on the cast.
		PedidoHolder.save((Pedido) pedido);
	}

	/**
	 * Menu indexes mean different actions for each tipoSalvar. An unknown type or index does
	 * nothing.
	 */
	public void selecaoPedido(String tipoSalvar, int indexItem) {
		switch (tipoSalvar) {
		case "1":
			// Index 0 starts a new order only for sale types; otherwise the order is finalized.
			if (indexItem == 0 && mPedido.getTipoPedido().getVenda().equals("S")) {
				saveAndStartNewOrder(indexItem);
			} else {
				salvaPedidoEFinaliza(indexItem);
			}
			break;
		case "2":
			if (indexItem == 0) {
				mView.onAplicaPercVerbaAvulsa(mPedido, indexItem);
			} else {
				salvaPedidoEFinaliza();
			}
			break;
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

	public void showDialogDataExpiracao() {
		DialogDataExpiracao f = new DialogDataExpiracao();
		f.attachListener(dados -> enviaB2BEFinaliza(dados));
		f.showDialog(getView().getSupportFragmentManager());
	}

	@Override
	protected void showAutoCompletes(int... valuesToShow) {
		super.showAutoCompletes(valuesToShow);
	}

	@Override
	protected void showAutoCompleteEnderecoEntrega() {
		super.showAutoCompleteEnderecoEntrega();
		getView().OnChangeEnderecoList(mEderecoAdicionalList);
	}

	@Override
	protected void updateViewState() {
		super.updateViewState();
		if (Param.getParam().isSelecionaRepresentanteNaOrdem()) {
			getView().selecionaRepresentante(true);
		}
		// Pre-clients cannot switch the order to orçamento.
		getView().enableOrcamento(!mPedido.getCliente().isPreCliente());

		// esconde a margem para tipo de pedido (bonificacao)
		if (mPedido.getTipoPedido() != null) {
			getView().showMargem(!mPedido.getTipoPedido().isBonificacao());
		}
		// desconto suframa
		getView().showDescontoSuframa(mPedido.getCliente().getTipoPessoa().equals("F"));
		// tabela de preco
		if (mPedido.getTabelaPreco() != null) {
			getView().showRetorno(mPedido.getTabelaPreco().isExibeRetorno());
		} else {
			// Without a tabela de preço, the user must be able to pick one.
			getView().enableTabelaPreco(true);
		}

		getView().setPercentualMargemVisibility(isExibeValorMargem());
	}

	@Override
	public boolean validaPedido(BaseInfoInterface deste) {

		if (super.validaPedido(deste)) {
			InfoInterface d = (InfoInterface) deste;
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
			// Editing an order whose number equals the client's code skips the lookup.
			if (Param.getParam().isBloqDuplicacaoNumOrdem()
					&& !StringUtils.isNullOrEmpty(d.provideNumeroCliente())
					&& (!isEdicao || StringUtils
					.isNullOrEmpty(mPedido.getCliente().getCodigoCliente()) || !mPedido
					.getCliente().getCodigoCliente()
					.equals(d.provideNumeroCliente()))) {

				// A number counts as used if it is found in either repository.
				duplicado = (ClienteNumeroOrdemRep.getInstance(getContext())
						.hasClienteNumeroOrdem(mPedido.getCliente().getCodigoCliente(),
								d.provideNumeroCliente()) ||
						PedidoRep.getInstance(getContext())
								.hasClienteNumeroOrdem(mPedido.getCliente().getCodigoCliente(),
								d.provideNumeroCliente()));
			}
			// Only new orders are blocked. While editing, a duplicate found above does not stop
			// the save.
			if (!isEdicao && duplicado) {
				mView.showNumeroDeOrdemUtilizada();
				return false;
			}

			mPedido.setNumeroPedidoCliente(d.provideNumeroCliente());
			mPedido.setNomeComprador(d.provideNomeComprador());
			mPedido.setDataPrevistaEntrega(d.provideDataEntrega());
			Pair<EnderecoEntregaPedido, Boolean> enderecoEntrega = d.provideEnderecoEntrega();
			if (enderecoEntrega != null) {
				// A true second value means the delivery address requires a valid município.
				if (enderecoEntrega.second && !d.isEnderecoMunicioValid()) {
					mView.showErrorMunicio();
					return false;
				}

				mPedido.setEnderecoEntregaPedido(enderecoEntrega.first);
			}

			// A client with pending venda-obrigatória orders cannot save an order of another type.
			// The message depends on whether an orçamento or a sale is being saved.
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

			if (mPedido.getTipoPedido() != null && mPedido.getTipoPedido().isOpTriangular() && StringUtils.isNullOrEmpty(mPedido.getOpTriangClientesId())) {
				mView.showErrorOpTriangularClienteObrigatorio();
				return false;
			}

			// Returns true once the save has started. The later asynchronous checks can still stop
			// it.
			salvarPedido();

			return true;
		}
		return false;
	}

	public boolean validaRepresentacaoMaxima() {
		return RepresentacaoMaximaValidator.isValid(getContext(), mPedido, message -> {
			mView.showPedidoError(458, message);
			mView.hideLoad();
		});
	}

	public void saveAndStartNewOrder() {
		salvaPedidoEFinaliza();
		// The new order starts from the same mPedido reference that was just saved.
		mView.onNovoPedido(mPedido);
	}

	private enum Aviso {
		AVISO_LIMITE_CRED, AVISO_LIMITE_CRED_BONIF,

		SOLICITA_DOCUMENTO_CRED, SOLICITA_DOCUMENTO_CRED_BONIF;
	}

	private enum Senha {
		SENHA_MARGEM, SENHA_LIMITE_CRED_BONIF, SENHA_LIMITE_CRED;
	}
}
