/*
 * Screen that lists the documents of one billing record (Faturamento), lets the user tick some of
 * them, and either sends their files by e-mail or opens one as a PDF. start() passes the record as
 * a parcelable extra. onCreate builds the views and adapter, restores any saved selection and
 * attaches a DocumentosPresenter, and onPostCreate asks that presenter to load. The presenter
 * answers through showDocumentos or showPlaceholderEmpty, while the adapter reports each row's
 * share and view actions back through SelectableListener. The adapter owns the selection, which is
 * written to the saved state so it survives recreation.
 */
package br.com.midatec.afv.faturamento.documentos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.afv.dados.FaturamentoDocumento;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MimeType;
import br.com.midatec.util.Utils;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentosActivity extends BaseAppCompactActivity
    implements DocumentosView, SelectableDocumentoAdapter.SelectableListener {

  /**
   * Intent extra key under which start() stores the Faturamento and onCreate reads it back.
   */
  private static final String EXTRA_FATURAMENTO = "extra_faturamento";
  /**
   * Saved-state key for the adapter's selected documents.
   */
  private static final String SAVE_SELECTEDS = "save_selecteds";

  private RecyclerView mRecyclerView;
  private SelectableDocumentoAdapter mAdapter;
  private DocumentosPresenter mPresenter;
  private View mPlaceHolder;
  private ProgressBar mProgress;
  private List<FaturamentoDocumento> mDocumentos;
  /**
   * Set when the activity is rebuilt from saved state, so showDocumentos keeps the restored
   * selection instead of selecting every document.
   */
  private boolean mIsRestore;

  public static void start(Context context, Faturamento faturamento) {
    Intent intent = new Intent(context, DocumentosActivity.class);
    intent.putExtra(EXTRA_FATURAMENTO, faturamento);
    context.startActivity(intent);
  }

  /**
   * Starts the adapter with an empty list, because rows arrive later through showDocumentos. It
   * needs mRecyclerView, so it must run after bindViews.
   */
  private void bindRecyclerView() {
    mAdapter = new SelectableDocumentoAdapter(this, new ArrayList<>(), this);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerView.setAdapter(mAdapter);
  }

  private void bindViews() {
    mRecyclerView = (RecyclerView) findViewById(R.id.documento_list);
    mPlaceHolder = findViewById(R.id.container_placeholder);
    mProgress = (ProgressBar) findViewById(R.id.progressBar);
  }

  /**
   * Returns null while the adapter has never had a selection set; compartilharArquivos treats that
   * like an empty selection.
   */
  private List<FaturamentoDocumento> getFaturamentoDocumentosSelecionados() {
    return mAdapter.getSelecteds();
  }

  /**
   * Opens the document's file through the intent built by Utils.geraIntentParaAbrirPDF.
   */
  public void abrirArquivo(FaturamentoDocumento faturamentoDocumento) {
    final Intent intent =
        Utils.geraIntentParaAbrirPDF(this, faturamentoDocumento.getDocumentoFile());
    startActivity(intent);
  }

  /**
   * Sends the given documents' files in one e-mail intent addressed to the record's client. A null
   * or empty list only shows a toast. Each document is mapped to its file path, with a null entry
   * becoming an empty string, and the MIME type is derived from that path list. The subject is the
   * fixed prefix plus the record's nota fiscal, and when there is no client the recipient is an
   * empty string.
   */
  public void compartilharArquivos(List<FaturamentoDocumento> faturamentoDocumentosSelecionados) {
    if (faturamentoDocumentosSelecionados == null || faturamentoDocumentosSelecionados.isEmpty()) {
      showToast(R.string.nao_ha_itens_selecionados);
      return;
    }

    final ArrayList<String> arquivos =
        new ArrayList<>(
            Collections2.transform(
                faturamentoDocumentosSelecionados,
                input -> {
                  if (input != null) return input.getDocumentoFile().getPath();
                  return "";
                }));
    Faturamento faturamento = mPresenter.getFaturamento();
    Cliente cliente = faturamento.getCliente();
    Intent intent =
        Utils.geraIntentParaEnviarPorEmail(
            this,
            null,
            cliente != null ? cliente.getEmail() : "",
            "[Documentos] NF: " + mPresenter.getFaturamento().getNotaFiscal(),
            arquivos,
            MimeType.getMimeType(arquivos));

    startActivity(intent);
  }

  @Override
  public void hideLoad() {
    mProgress.setVisibility(View.GONE);
  }

  /**
   * Row menu share action: shares just that one document through the same path as the toolbar
   * action.
   */
  @Override
  public void onCompartilharDocumento(FaturamentoDocumento faturamentoDocumento) {
    compartilharArquivos(Collections.singletonList(faturamentoDocumento));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_documentos);

    // Without the record there is nothing to show, so the screen closes right after the toast.
    Faturamento faturamento = getIntent().getParcelableExtra(EXTRA_FATURAMENTO);
    if (faturamento == null) {
      showToast(R.string.error_nullpointer);
      finish();
      return;
    }

    bindToolbar();
    setTitle(getString(R.string.CFatura, faturamento.getNotaFiscal()));
    bindViews();
    bindRecyclerView();
    // On recreation the saved selection is put back before any data loads, and mIsRestore stops
    // the first load from replacing it.
    if (savedInstanceState != null) {
      mIsRestore = true;
      mAdapter.setSelecteds(savedInstanceState.getParcelableArrayList(SAVE_SELECTEDS));
    }
    // The presenter is created last, once the views it drives exist; attaching it is what lets its
    // results reach this screen.
    mPresenter = new DocumentosPresenter(faturamento);
    mPresenter.attachView(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.documento_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // The presenter is null when onCreate returned early. Detaching disposes the pending load and
    // stops callbacks to this destroyed screen.
    if (mPresenter != null) mPresenter.detachView();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_compartilhar) {
      // Shares the ticked documents; the event is still passed on to super.
      compartilharArquivos(getFaturamentoDocumentosSelecionados());
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Loading starts here, after onCreate has attached the presenter.
    mPresenter.buscarDocumentos();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the current selection, which may be null, so onCreate can restore it.
    outState.putParcelableArrayList(SAVE_SELECTEDS, (ArrayList) mAdapter.getSelecteds());
  }

  @Override
  public void onVisualizarDocumento(FaturamentoDocumento faturamentoDocumento) {
    abrirArquivo(faturamentoDocumento);
  }

  @Override
  public void showDocumentos(List<FaturamentoDocumento> faturamentoDocumentos) {
    // On a fresh start every loaded document begins selected, so the share action sends all of
    // them unless the user unticks some.
    mDocumentos = faturamentoDocumentos;
    mPlaceHolder.setVisibility(View.GONE);
    mRecyclerView.setVisibility(View.VISIBLE);
    if (!mIsRestore) {
      mAdapter.setSelecteds(faturamentoDocumentos);
    }
    mAdapter.setList(mDocumentos);
  }

  @Override
  public void showError(int i, int i1) {}

  @Override
  public void showLoad(int i) {
    mProgress.setVisibility(View.VISIBLE);
  }

  @Override
  public void showPlaceholderEmpty() {
    // Shown when the presenter finds no documents or the load fails. It swaps the list for a
    // placeholder fragment holding the nenhum_documento_encontrado message.
    mPlaceHolder.setVisibility(View.VISIBLE);
    mRecyclerView.setVisibility(View.GONE);
    PlaceHolderFragment placeHolderFragment =
        PlaceHolderFragment.newInstance(R.string.nenhum_documento_encontrado);
    this.getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.container_placeholder, placeHolderFragment)
        .commit();
  }

  @Override
  public void showToast(String s) {}

  @Override
  public void showError(int i, String s) {}

  @Override
  public void showToast(int msgCodigo) {
    GuaDialog.showToast(this, msgCodigo);
  }

  @Override
  public void showError(String s, String s1) {}

  @Override
  public Context getContext() {
    return this;
  }
}
