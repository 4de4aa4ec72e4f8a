package br.com.midatec.afv.pedido;

import br.com.midatec.afv.pedido.task.AjustePrecoPedidoMultilojaService;
import br.com.midatec.afv.pedido.task.AjustePrecoService;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaHolder;

import c2.h_2;

import d2.c_2;

import f2.d_2;

import java.util.List;

import p2.a_2;

/**
 * Multi-store variant. It adjusts a clone so the order in PedidoMultilojaHolder stays untouched
 * until confirmation.
 */
public class AjustePrecoMultilojaPresenter extends BaseAjustePrecoPresenter {

    private PedidoMultiloja mPedido;
    private PedidoMultiloja mPedidoOriginal;

    @Override
    public void ajustaPreco() {
        mNumeroCasasDecimais = mView.getExtraCasasDecimais();

        mPedidoOriginal = PedidoMultilojaHolder.getData();

        // Without an order there is nothing to adjust. The screen finishes at once.
        if (mPedidoOriginal == null) {
            mView.finaliza(null);
            return;
        }

        mPedido = mPedidoOriginal.clone();

        Cabecalho cabecalho = mView.getExtraCabecalho();
        // Without a header extra no adjustment runs, and the screen stays in its loading state.
        if (cabecalho != null) {
            cabecalho.setPrazoAntigo(mPedido.getPrazoMedio());

            if (mView != null) {
                // The duplication flag is always false for multi-store orders.
                c_2 disposable = (c_2) h_2.e(new AjustePrecoService.Param(mPedido, cabecalho, false, mNumeroCasasDecimais))
                        .c(subscription -> doOnSubscribe((c_2) subscription))
                        .b(this::doAfterTerminate)
                        .f(ajustePrecoFunction())
                        .i(a_2.b())
                        .g(b2.c_2.d())
                        .j(ajustePrecoObserver());
                mCompositeDisposable.b(disposable);
            }
        }
    }

    @Override
    protected d_2 ajustePrecoFunction() {
        return param -> new AjustePrecoPedidoMultilojaService().apply((AjustePrecoService.Param) param);
    }

    @Override
    protected void confirmaAplicacao(List<ItemPedidoAjuste> list) {
        confirmaAplicacao(mPedido, list);
    }

    @Override
    public void onSaveInstance() {
        // The original is saved, not the adjusted clone, so a recreated screen adjusts from the
        // same starting point.
        PedidoMultilojaHolder.save(mPedidoOriginal);
    }

    @Override
    protected BasePedido<?> pedidoAjustado() {
        return mPedido;
    }

    @Override
    protected BasePedido<?> pedidoOriginal() {
        return mPedidoOriginal;
    }
}
