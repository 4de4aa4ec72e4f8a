/*
 * Shows the progressive-discount price tiers of one product in a window 95% of the screen wide.
 * Static start puts product, company, price table, quantity, packaging code and financial factor
 * into the Intent. onCreate binds the views, attaches a DescontoProgressivoPresenter and asks it
 * to load prices. The presenter then calls back through the DescontoProgressivoView methods to
 * switch between the loading view, the list and the placeholder. The list uses a
 * PrecoDescontoAdapter built from the factor, quantity and packaging read back from the Intent.
 */
package br.com.midatec.afv.produto.descontoprogressivo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;

import java.util.List;

public class DescontoProgressivoActivity extends BaseAppCompactActivity
implements DescontoProgressivoView {
  /**
   * Intent extra keys; the getters below must read each one with the same key and type that start
   * writes.
   */
  private static final String EXTRA_PRODUTO = "extra_produto";
  private static final String EXTRA_FATORFINANCEIRO = "extra_fatorfinanceiro";
  private static final String EXTRA_EMPRESA = "extra_empresa";
  private static final String EXTRA_TABPRECO = "extra_tabpreco";
  private static final String EXTRA_QUANTIDADE = "extra_quantidade";
  private static final String EXTRA_EMBALAGEM = "extra_embalagem";


  private DescontoProgressivoPresenter mPresenter;
  private RecyclerView mRecyclerViewFaixas;
  private FrameLayout mPlaceHolder;
  private PrecoDescontoAdapter mAdapter;
  private View mLoad;

  /**
   * Short form with quantity 0 and no packaging code, so no tier row gets highlighted.
   */
  public static void start(Context context, String codigoProduto, Double fatorFinanceiro,
                           String codigoEmp, String codigoTabPreco) {
    start(context, codigoProduto, fatorFinanceiro, codigoEmp, codigoTabPreco, 0, null);
  }

  public static void start(Context context, String codigoProduto, Double fatorFinanceiro,
                           String codigoEmp, String codigoTabPreco, double quantidade,
                           String cod3d) {
    // A null product code opens nothing.
    if (codigoProduto == null) return;

    Intent i = new Intent(context, DescontoProgressivoActivity.class);
    i.putExtra(EXTRA_EMPRESA, codigoEmp);
    i.putExtra(EXTRA_TABPRECO, codigoTabPreco);
    i.putExtra(EXTRA_PRODUTO, codigoProduto);
    i.putExtra(EXTRA_EMBALAGEM, cod3d);
    i.putExtra(EXTRA_QUANTIDADE, quantidade);
    i.putExtra(EXTRA_FATORFINANCEIRO, fatorFinanceiro);
    context.startActivity(i);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_desconto_progressivo);

    // For example, a 1080-pixel-wide display gives a 1026-pixel window, with the height wrapping
    // the content.
    Point size = new Point();
    getWindow().getWindowManager().getDefaultDisplay().getSize(size);
    getWindow().setLayout((int) (0.95d * size.x), WindowManager.LayoutParams.WRAP_CONTENT);

    bindToolbar();
    bindViews();

    // attachView must come before buscaPrecos, because the presenter reads the view's fragment
    // manager and context as soon as the search starts.
    if (mPresenter == null)
      mPresenter = new DescontoProgressivoPresenter();

    mPresenter.attachView(this);
    mPresenter.buscaPrecos(getCodigoProduto(), getEmpresa(),
        getTabPreco());

  }

  @Override
  public void hideLoad() {
    mLoad.setVisibility(View.GONE);
  }

  private void bindViews() {
    mRecyclerViewFaixas = findViewById(R.id.rv_faixas);
    mPlaceHolder = findViewById(R.id.frame_placeholder);
    mLoad = findViewById(R.id.loading);
    mRecyclerViewFaixas.setHasFixedSize(true);
    mRecyclerViewFaixas.setLayoutManager(new LinearLayoutManager(getContext()));
  }

  private String getCodigoProduto() {
    return getIntent().getStringExtra(EXTRA_PRODUTO);
  }

  @Override
  public Context getContext() {
    return this;
  }

  private String getEmbalagem() {
    return getIntent().getStringExtra(EXTRA_EMBALAGEM);
  }

  private String getEmpresa() {
    return getIntent().getStringExtra(EXTRA_EMPRESA);
  }

  /**
   * Defaults to 1 when the extra is absent, so prices are shown unscaled.
   */
  private double getFatorFinanceiro() {
    return getIntent().getDoubleExtra(EXTRA_FATORFINANCEIRO, 1);
  }

  /**
   * Defaults to 0, and the nested adapter highlights a tier only for a positive quantity.
   */
  private double getQuantidade() {
    return getIntent().getDoubleExtra(EXTRA_QUANTIDADE, 0);
  }

  private String getTabPreco() {
    return getIntent().getStringExtra(EXTRA_TABPRECO);
  }

  /**
   * A null or empty list shows the placeholder instead. The adapter is built once; later calls
   * only swap the list, so the factor, quantity and packaging stay as first read.
   */
  @Override
  public void setList(List<PrecoProduto> precos) {
    if (precos == null || precos.isEmpty()) {
      showPlaceHolderNaoHaPrecos();
    } else {
      mRecyclerViewFaixas.setVisibility(View.VISIBLE);
      mPlaceHolder.setVisibility(View.GONE);
      if (mAdapter == null) {
        mAdapter = new PrecoDescontoAdapter(this, precos,
            getFatorFinanceiro(), getQuantidade(), getEmbalagem());
        mRecyclerViewFaixas.setAdapter(mAdapter);
      } else {
        mAdapter.setList(precos);
      }
    }
  }

  @Override
  public void showError(String title, String msg) {
    GuaDialog.showAlertaOk(getContext(), title, msg);
  }

  @Override
  public void showError(int titleId, String msg) {
    GuaDialog.showAlertaOk(getContext(), titleId, msg);
  }

  @Override
  public void showError(int titleId, int msgId) {
    GuaDialog.showAlertaOk(getContext(), titleId, msgId);
  }

  /**
   * Hides both the list and the placeholder so that only the loading view shows. hideLoad does not
   * restore them; setList or the placeholder does.
   */
  @Override
  public void showLoad(int messageId) {
    mRecyclerViewFaixas.setVisibility(View.GONE);
    mPlaceHolder.setVisibility(View.GONE);
    mLoad.setVisibility(View.VISIBLE);
  }

  /**
   * replace swaps out any earlier placeholder fragment in the frame, so repeated calls do not
   * stack fragments.
   */
  private void showPlaceHolder(String message) {
    mRecyclerViewFaixas.setVisibility(View.GONE);
    mPlaceHolder.setVisibility(View.VISIBLE);
    Fragment phFrag = PlaceHolderFragment.newInstance(message);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.frame_placeholder, phFrag).commit();
  }

  @Override
  public void showPlaceHolderNaoHaPrecos() {
    showPlaceHolder("Nenhum desconto progressivo encontrado para esse produto.");
  }

  @Override
  public void showToast(int messageId) {
    GuaDialog.showToast(getContext(), messageId);
  }

  @Override
  public void showToast(String msg) {
    GuaDialog.showToast(getContext(), msg);
  }
}
