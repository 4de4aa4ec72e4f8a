/*
 * Runs the price adjustment for a single order taken from PedidoHolder, working on a clone so the
 * original stays available for saved state. In the duplication case it may return the clone
 * unchanged, or stop when the maximum-representation check fails. Otherwise it fills in missing
 * header values from the original order. It then maps the order through AjustePrecoPedidoService
 * on the io scheduler and delivers the result on the main thread to the base class observer.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.R;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.task.AjustePrecoPedidoService;
import br.com.midatec.afv.pedido.task.AjustePrecoService;
import br.com.midatec.util.StringUtils;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Function;

import java.util.List;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class AjustePrecoPresenter extends BaseAjustePrecoPresenter {

    private Pedido mPedido;
    private Pedido mPedidoOriginal;

    @Override
    public void ajustaPreco() {
        mNumeroCasasDecimais = mView.getExtraCasasDecimais();
        boolean duplicacao = mView.getExtraDuplicacao();

        mPedidoOriginal = PedidoHolder.getData();

        if (mPedidoOriginal == null) {
            mView.finaliza(null);
            return;
        }

        mPedido = mPedidoOriginal.clone();
        // The order's company decimals override the intent extra when a company is set, e.g. an
        // extra of 2 and company decimals of 4 give 4.
        mNumeroCasasDecimais = mPedido.getEmpresa() != null ? mPedido.getEmpresa().getEmpresaDecimais() : mNumeroCasasDecimais;

        // An identical duplication skips adjustment entirely: the unmodified clone goes straight
        // back to the view.
        if (duplicacao && Param.getParam().isDuplicacaoIdentica()) {
            mView.finaliza(mPedido);
            return;
        }

        // When the check fails, the validator's message opens an error dialog whose OK cancels the
        // screen; returning here starts no adjustment.
        if (duplicacao && !validaRepresentacaoMaxima()) {
            return;
        }

        Cabecalho cabecalho = mView.getExtraCabecalho();
        // Without a header extra, a new header is built around the order's own client, so the
        // freight lookup below can still run.
        if (cabecalho == null) {
            cabecalho = new Cabecalho();
            cabecalho.setClienteNovo(mPedido.getCliente());
        }

        // The original average term is recorded before adjusting so the new and old terms can be
        // compared.
        cabecalho.setPrazoAntigo(mPedido.getPrazoMedio());

        // The new freight is derived from the first character of the original's freight and its
        // company code (none when the original has no company). This runs only when the header
        // has no freight yet, has a client, and the original's freight is non-empty.
        if (!cabecalho.hasFreteNovo() && cabecalho.hasClienteNovo() && !StringUtils.isNullOrEmpty(mPedidoOriginal.getFrete())) {
            cabecalho.setFreteNovo(cabecalho.getClienteNovo().getFrete(mPedidoOriginal.getFrete().charAt(0),
                    mPedidoOriginal.getEmpresa() != null ? mPedidoOriginal.getEmpresa().getCodigo() : null));
        }

        // On duplication, the header lacks discount factor, ideal margin or bonus percentage only
        // where the caller did not set them, so these three steps copy those values from the
        // original order one by one.
        if (duplicacao && !cabecalho.hasFatorDesconto()) {
            cabecalho.setFatorDescontoNovo(mPedidoOriginal.getDesconto());
        }

        if (duplicacao && !cabecalho.hasMargemIdeal()) {
            cabecalho.setMargemIdealNova(mPedidoOriginal.getValorMargemIdealCab());
        }

        if (duplicacao && !cabecalho.hasPercBonificacao()) {
            cabecalho.setPercBonificacaoNovo(mPedidoOriginal.getPercentualBonificacao());
        }

        if (mView != null) {
            // Unlike the multi-store presenter, the duplication flag is passed on to the service
            // here.
            Disposable disposable = (Disposable) Single.just(new AjustePrecoService.Param(mPedido, cabecalho, duplicacao, mNumeroCasasDecimais))
                    .doOnSubscribe(subscription -> doOnSubscribe(subscription))
                    .doAfterTerminate(this::doAfterTerminate)
                    .map(ajustePrecoFunction())
                    .subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(ajustePrecoObserver());
            mCompositeDisposable.add(disposable);
        }

    }

    private boolean validaRepresentacaoMaxima() {
        // The validator reports its failure message through this callback, which shows it under
        // the orders title.
        return RepresentacaoMaximaValidator.isValid(mView.getContext(), mPedido, (message) -> {
            mView.showError(R.string.pedidos, message);
        });
    }

    @Override
    protected Function ajustePrecoFunction() {
        return param -> new AjustePrecoPedidoService().apply((AjustePrecoService.Param) param);
    }

    @Override
    protected void confirmaAplicacao(List<ItemPedidoAjuste> list) {
        confirmaAplicacao(mPedido, list);
    }

    @Override
    public void onSaveInstance() {
        PedidoHolder.save(mPedidoOriginal);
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
