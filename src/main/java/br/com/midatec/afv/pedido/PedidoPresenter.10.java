package br.com.midatec.afv.pedido;

import android.os.Bundle;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.customerx.CustomerXTracker;
import br.com.midatec.afv.customerx.CustomerXTracking;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.exeptions.PedidoException;
import br.com.midatec.afv.pedido.exeptions.PedidoLimitesLocalEstoqueException;
import br.com.midatec.afv.pedido.view.dialog.DialogProdutoConsumo;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.util.Presenter;
import java.util.ArrayList;
import java.util.List;

/**
 * Regras de montagem e validacao de pedido
 */

public class PedidoPresenter extends BasePedidoPresenter implements Presenter<PedidoView> {

	Pedido mPedido;
    private PedidoView mView;
    private boolean isPedidoSalvo;

    private enum Senha {
        SENHA_MARGEM,
        SENHA_LIMITE_CRED_BONIF,
        SENHA_LIMITE_CRED
    }

    private enum Aviso {
        AVISO_LIMITE_CRED,
        AVISO_LIMITE_CRED_BONIF,
        SOLICITA_DOCUMENTO_CRED,
        SOLICITA_DOCUMENTO_CRED_BONIF
    }
    
    private int showProdutoConsumoCheck;
    @Override
    protected <T extends BaseItemPedido> boolean verificaItens(List<T> itens) {
        // The base item checks must pass first; the table limits apply only to non-B2B sale orders
        // that are not budgets and use a price table.
        if (super.verificaItens(itens)) {
        	try {
        		if (!mPedido.isB2b() && mPedido.getTipoPedido().isVenda() && !mPedido.isOrcamento() && mPedido.getTipoPedido().utilizaTabelaPreco()) {
                    mPedido.isValorMinimoPorTabelaAtingido();
                    mPedido.isValorMaximoPorTabelaUltrapassado();
        			mPedido.isLimitesLocalEstoqueValidos();
        		}
			} catch (PedidoException e) {
				e.printStackTrace();
				// Each failure maps to a code: 461 for local stock limits, 454 for the table
				// maximum, and 446 for any other PedidoException.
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

        	// The consumption-product dialog interrupts the save only while the counter is 0 and
        	// the parameter is on. Returning false stops this attempt.
        	boolean showProdutoConsumo = Param.getParam().isProdutoConsumo();
        	if (showProdutoConsumoCheck == 0 && showProdutoConsumo) {
        		DialogProdutoConsumo dialog =
        				DialogProdutoConsumo.newInstance((ArrayList) mPedido.getItens());
        		dialog.setOnResultListener(new DialogProdutoConsumo.OnResultListener() {
					@Override
					public void onResult(boolean aceitou) {
						if (aceitou) {
							// Accepting raises the counter, so the re-run of salvarPedido passes
							// this check. Declining resets it, so the next attempt asks again.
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

    public void saveAndStartNewOrder(int finalizarPedido) {
        // onNovoPedido is called after this returns, whatever the save outcome.
        salvaPedidoEFinaliza(finalizarPedido);
        mView.onNovoPedido(mPedido);
    }

    public void salvaPedidoEFinaliza() {
        if (finalizaPedido()) {
            GuaApp.getInstance().clearCache();
            Rascunho.removeRascunho(mPedido.getCliente().getCodigoCliente());

            // A normal-sale tracker is added only when no quick-sale tracker is pending.
            if (!CustomerXTracking.getInstance().containsPendingTracker(IdentifierTracker.VENDA_RAPIDA)) {
                CustomerXTracking.getInstance().newTracker(
                        new CustomerXTracker.Builder()
                                .addIdentifier(IdentifierTracker.VENDA_NORMAL)
                                .build());
            }

            CustomerXTracking.getInstance().applyPendingTrackers();

            // The flag is set before the branches, so a pre-client save that returns early still
            // counts as saved.
            isPedidoSalvo = true;
            if (mPedido.getCliente().isPreCliente()) {
                mView.onCadastroPreCliente(mPedido.getCliente());
                return;
            }
            if (mPedido.isOrcamento()) {
                // A proposal counts as generated only when the budget has blocked items and is a
                // web proposal.
                boolean isPropostaGerada = mPedido.hasItensBloqueados() && mPedido.isPropostaWeb();
                mView.onOrcamentoSalvo(mPedido.getNumeroPedidoERP(), isPropostaGerada);
            }else {
                mView.onPedidoSalvo(mPedido.getNumeroPedidoERP());
            }
        } else {
            mView.hideLoad();
        }
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }

    private class Dados {
        private Integer campo;
        private String dado;

        public int getCampo() {
            return campo;
        }

        public String getDado() {
            return dado;
        }

        public void setCampo(int campo) {
            this.campo = campo;
        }

        public void setDado(String dado) {
            this.dado = dado;
        }
    }
}
