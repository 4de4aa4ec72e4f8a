/*
 * Loads a product's prices off the main thread and passes on only those with progressive
 * discounts. buscaPrecos gets an AsyncBuscaTask from AsynchronousProviders using the view's
 * fragment manager, sets its background work and listener, runs it and records it in
 * asyncConclude. detachView clears those tasks and drops the view.
 */
package br.com.midatec.afv.produto.descontoprogressivo;

import android.os.Bundle;

import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.produto.AsyncBuscaTask;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.util.Presenter;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class DescontoProgressivoPresenter implements Presenter<DescontoProgressivoView> {
  private DescontoProgressivoView mView;
  private List<PrecoProduto> mPrecos;

  private AsyncConclude asyncConclude = new AsyncConclude();

  @Override
  public void attachView(DescontoProgressivoView v) {
    mView = v;
  }

  public void buscaPrecos(final String codigoProduto, final String codigoEmpresa,
                          final String codigoTabPreco) {
    AsyncBuscaTask asyncBuscaTask = AsynchronousProviders.of(AsyncBuscaTask.class, mView.getSupportFragmentManager());
    asyncBuscaTask.setOnAsyncBuscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {

      @Override
      public Object doInBackground(Object object) {
        PrecoProdutoRep precoProdutoRep = PrecoProdutoRep.getInstance(mView.getContext());
        List<PrecoProduto> precos = precoProdutoRep.getAllPorProduto(codigoEmpresa,
          codigoProduto, codigoTabPreco);
        // Keeps non-null entries that report hasDescontoProgressivo. Guava's filter returns a live
        // view, so it is copied into an ArrayList before being returned.
        final List<PrecoProduto> precosComProgressivos = new ArrayList<>(
                Collections2.filter(precos, new Predicate<PrecoProduto>() {
                  @Override
                  public boolean apply(PrecoProduto input) {
                    return input != null && input.hasDescontoProgressivo();
                  }
                }));
        return precosComProgressivos;
      }});

    asyncBuscaTask.attachListener(new OnCompleteAsynchronousListener<Object>() {
      @Override
      public void onBegin(String tag) {
        mView.showLoad(0);
      }

      @Override
      public void onFinish(Asynchronous async) {
        mView.hideLoad();
      }

      // A fresh list replaces any earlier result. A result that is not a List, or is empty, leads
      // to the placeholder rather than a setList call.
      @Override
      public void onSuccess(String tag, Object result) {
        mPrecos = new ArrayList<>();
        if (result instanceof List) {
          List<PrecoProduto> precos = (List<PrecoProduto>) result;
          if (!precos.isEmpty())
            mPrecos.addAll(precos);
        }
        if (mPrecos.isEmpty())
          mView.showPlaceHolderNaoHaPrecos();
        else
          mView.setList(mPrecos);
      }

      // Errors, cancellation and progress are not passed on to the view here.
      @Override
      public void onError(String errorMessage, Exception e) {

      }

      @Override
      public void onCancelled(String tag, Object results) {

      }

      @Override
      public void onProgress(String tag, Progress progress) {

      }
    });
    asyncConclude.add(asyncBuscaTask.execute(codigoProduto));
  }

  @Override
  public void detachView() {
    // Tasks are cleared with the view's fragment manager before mView is set to null, because the
    // clear needs the view.
    if (asyncConclude != null)
      asyncConclude.clear(mView.getSupportFragmentManager());

    mView = null;
  }

  @Override
  public void onAcvitvityResult(int requestCode, Bundle data) {

  }
}
