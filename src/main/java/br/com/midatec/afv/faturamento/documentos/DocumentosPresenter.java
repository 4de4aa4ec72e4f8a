/*
 * Loads the documents of one billing record on a background thread for DocumentosView and hands
 * the result back on the main thread. buscarDocumentos queries FaturamentoDocumentosRep, drops
 * entries whose file is absent from the billing files directory, and reports either the list or
 * the empty placeholder. The activity attaches and detaches the view. Each callback checks for a
 * detached view, and detachView disposes every running load.
 */
package br.com.midatec.afv.faturamento.documentos;

import android.os.Bundle;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.afv.dados.FaturamentoDocumento;
import br.com.midatec.afv.persistence.FaturamentoDocumentosRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Presenter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentosPresenter implements Presenter<DocumentosView> {

  private final Faturamento mFaturamento;
  private final CompositeDisposable mCompositeDisposable;
  private final String mDirPathDocumentos;
  private DocumentosView mView;

  public DocumentosPresenter(Faturamento faturamento) {
    this.mFaturamento = faturamento;
    mCompositeDisposable = new CompositeDisposable();
    // Directory of billing files with any trailing separator removed, because exists() adds its
    // own "/" before each file name.
    mDirPathDocumentos =
        FormatUtil.removeEndDirSeparator(ApplicationPath.getInstance().getPathFaturamentos());
  }

  /**
   * Any error, including a null result from exists(), ends in the empty placeholder; a list goes
   * to showDocumentos.
   */
  private DisposableSingleObserver<List<FaturamentoDocumento>> documentosObserver() {
    return new DisposableSingleObserver<List<FaturamentoDocumento>>() {
      @Override
      public void onError(Throwable e) {
        if (mView != null) {
          mView.showPlaceholderEmpty();
        }
      }

      @Override
      public void onSuccess(List<FaturamentoDocumento> list) {
        if (mView != null) {
          mView.showDocumentos(list);
        }
      }
    };
  }

  // Keeps only the documents whose file is present; null when none is left
  private List<FaturamentoDocumento> exists(List<FaturamentoDocumento> documentos) {
    if (documentos == null) {
      return null;
    }
    List<FaturamentoDocumento> novosDocumentos = new ArrayList<>();
    for (FaturamentoDocumento faturamentoDocumento : documentos) {
      // For example, directory /data/fat and file a.pdf give the path /data/fat/a.pdf.
      File file =
          new File(mDirPathDocumentos.concat("/").concat(faturamentoDocumento.getArquivo()));
      if (file.exists()) {
        novosDocumentos.add(faturamentoDocumento);
      }
    }

    // Returning null rather than an empty list makes the Rx map step fail. That failure routes the
    // no-file case to onError and so to the placeholder.
    if (novosDocumentos.isEmpty()) {
      return null;
    } else {
      return novosDocumentos;
    }
  }

  private List<FaturamentoDocumento> getDocumentos(Faturamento faturamento) {
    return FaturamentoDocumentosRep.getInstance().getAllByFaturamento(faturamento);
  }

  private void hideLoad() {
    if (mView != null) {
      mView.hideLoad();
    }
  }

  private void showLoad(Disposable disposable) {
    if (mView != null) {
      mView.showLoad(-1);
    }
  }

  /**
   * The repository query and the file checks run on the io scheduler, and results are delivered on
   * the main thread. showLoad runs when the chain is subscribed, on the calling thread, and
   * doFinally hides the progress after success, error or disposal. The disposable is kept so
   * detachView can cancel it.
   */
  public void buscarDocumentos() {
    final Disposable subscribe =
        Single.just(mFaturamento)
            .subscribeOn(Schedulers.io())
            .map(this::getDocumentos)
            .map(this::exists)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(this::showLoad)
            .doFinally(this::hideLoad)
            .subscribeWith(documentosObserver());
    mCompositeDisposable.add(subscribe);
  }

  @Override
  public void detachView() {
    // Cancels pending loads before dropping the view, so no callback arrives afterwards.
    if (mCompositeDisposable != null) mCompositeDisposable.dispose();
    mView = null;
  }

  public Faturamento getFaturamento() {
    return mFaturamento;
  }

  @Override
  public void onAcvitvityResult(int i, Bundle bundle) {}

  @Override
  public void attachView(DocumentosView documentosView) {
    mView = documentosView;
  }
}
