/*
 * Shows a one-column list of suggested products, lets the user tick which ones to keep, and hands
 * the ticked ones to the presenter to add to the current order. The activity is started for a
 * result with either a Lista or a menu id. onCreate reads them from saved state or the intent, and
 * initView creates the presenter and asks it for products. The presenter answers through the
 * CatalogoIaraView callbacks: bindListaProdutos, the footer setters, the progress dialog and
 * onFinalizeAndReturn. mProdutosAdicionados is the shared selection: the adapter's check
 * callbacks, the select/unselect menu items and bindListaProdutos all change it, and
 * onSaveInstanceState stores its product codes so a recreated screen keeps the same ticks.
 */
package br.com.midatec.afv.pedido.sugestao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.iara.IaraFactory;
import br.com.midatec.afv.iara.IaraPlaceHolderEmpty;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.produto.ProdutoCatalogoAdapter;
import br.com.midatec.async.Progress;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GridModeSpan;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.log.MyLog;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class CatalogoIaraSugestaoActivity extends BaseAppCompactActivity implements CatalogoIaraView,
        ProdutoCatalogoAdapter.OnCheckedProductChange {
    private static final String EXTRA_IARA_MENU_ID = "extra_menu_id";
    /**
     * Request code that start passes to startActivityForResult, so the caller can recognise the
     * result coming back from this screen.
     */
    public static final int REQUEST_CODE_IARA_SUGESTAO = 1003;
    /**
     * Bundle key for the codes of the ticked products, saved in onSaveInstanceState and read back
     * in onCreate.
     */
    private static final String EXTRA_PRODUTOS_MARCADOS = "extra_produtos_adicionados";
    private RecyclerView mRecyclerSugeridos;

    CatalogoSugestaoAdapter mAdapter;
    /**
     * Suggestion list taken from the intent or saved state, or built in initView from mIaraId when
     * only the id was given.
     */
    Lista mListaSugerida;

    private CatalogoIaraPresenter mPresenter;
    private LoadDialog progressDialog;
    private ConstraintLayout mFooter;
    private TextView textViewQuantidade;
    private TextView textViewTotal;
    /**
     * Products currently ticked. It is passed to the adapter and to the presenter for totals and
     * for adding to the order.
     */
    private ArrayList<Produto> mProdutosAdicionados = new ArrayList<>();
    /**
     * Product codes restored from saved state. Null means a fresh start, which makes
     * bindListaProdutos tick products by eligibility instead of restoring the saved choice.
     */
    private ArrayList<String> mSaveProdutos = null;
    /**
     * Last total shown in the footer. onChecked and onUnchecked adjust it by one item's value
     * instead of recomputing the whole sum.
     */
    private double mValorTotal = 0;

    private Menu mMenu;
    private String mIaraId;

    @Override
    public Context getContext() {
        // Application context, used for the repository lookups in isAdicionar.
        return getApplicationContext();
    }

    private void disableMenu() {
        // Posted to the toolbar's message queue, so the menu is cleared after UI work already
        // queued there has run, not in the middle of it.
        mToolbar.post(
                new Runnable() {
                    @Override
                    public void run() {
                        mToolbar.getMenu().clear();
                    }
                }
        );
    }

    private void initView() {
        bindToolbar();
        mRecyclerSugeridos = findViewById(R.id.recycler_sugestao_catalogo);
        mFooter = findViewById(R.id.catalago_produto_addTodos);
        textViewTotal = findViewById(R.id.tv_total_catalogo_input);
        textViewQuantidade = findViewById(R.id.tv_quantidade_catalogo_input);

        TextView textViewMensagem = findViewById(R.id.tv_title_catalogo_input);

        textViewMensagem.setText(R.string.mensagem_manter_selecionados);

        // The presenter is created once per instance. When only an id is known, a Lista is built
        // with that id as its code so the presenter always receives a list.
        if (mPresenter == null) {
            if(mListaSugerida == null && mIaraId != null) {
                mListaSugerida = new Lista(mIaraId, null);
            }
            mPresenter = new CatalogoIaraPresenter(mListaSugerida);
        }

        mPresenter.attachView(this);

        // With an id, products are requested only when IaraFactory reports the list as ready;
        // otherwise nothing is loaded here. Without an id, the given list's products are fetched.
        if(mIaraId != null) {
            if(IaraFactory.isListaPronta(mIaraId)) {
                mPresenter.buscaListaById(mIaraId);
            }
        } else if(mListaSugerida != null) {
            mPresenter.buscaProdutos();
        }
    }
    /**
     * Decides whether a product may be ticked. Example with stock blocking on, stock 0 and pending
     * entries: if future-entry selection is allowed and the entries sum to 5, quantidade becomes 5
     * and the product is accepted; if that selection is not allowed, quantidade stays 0 and it is
     * rejected.
     */
    private boolean isAdicionar(Produto produto) {
        Comissao comissao;
        comissao = ComissaoRep.getInstance(getContext()).getById(produto.getCodComissao());
        // For an order type that does not use a price table, a product whose commission is not
        // margin-based is rejected whatever its stock.
        if(mPresenter != null && mPresenter.getPedido() != null
                && !mPresenter.getPedido().getTipoPedido().utilizaTabelaPreco() && comissao != null && !comissao.isMargem()) {
            return false;
        }

        double quantidade = produto.getQtdEstoque();

        // When stock blocking is off, every product that passes the commission check is eligible.
        if (!Param.getParam().isBloqueiaSemEstoque()) {
            return true;
        }

        // With no stock and no pending entries, the product is rejected before any entry sum is
        // queried.
        if (quantidade <= 0 && !EntradaProdutoRep.getInstance(getContext()).hasEntradas(produto.getCodigo())) {
            return false;
        }

        if (Param.getParam().isPermiteSelecaoEntradaFutura() && EntradaProdutoRep.getInstance(getContext()).hasEntradas(produto.getCodigo()))
            quantidade += EntradaProdutoRep.getInstance(getContext()).getSomaProximaEntradas("P", Param.getParam().getCodigoEmpresa(), produto.getCodigo());

        if (quantidade <= 0)
            return false;

        return true;
    }

    /**
     * Rebuilds the selection from scratch. Ticking all adds only eligible products. Unticking all
     * clears each product's checked flag and leaves the list empty.
     */
    private void notifyChangeStateCheckBoxs(boolean checked) {
        mProdutosAdicionados.clear();

        if (checked) {
            for (Produto produto : mAdapter.getProdutos()) {
                if (isAdicionar(produto)) mProdutosAdicionados.add(produto);
            }
        } else {
            for (Produto produto : mAdapter.getProdutos()) {
                produto.setItemGuaraniChecked(false);
            }
        }

        mAdapter.notifyDataSetChanged();
        // The total is posted to the main looper, so it runs after the current message finishes
        // instead of inside this call.
        new Handler(Looper.getMainLooper()).post(() -> mPresenter.setTotal(mProdutosAdicionados));

        onEnableButtonAdicionar(checked);
    }

    /**
     * Does nothing while the menu has not been created yet; onCreateOptionsMenu syncs the state
     * later. A disabled add icon is drawn at half alpha (127 of 255), and disabling also makes
     * "select all" visible again.
     */
    private void onEnableButtonAdicionar(boolean isEnable) {
        if(mMenu != null) {
            mMenu.findItem(R.id.action_add).setEnabled(isEnable);
            mMenu.findItem(R.id.action_add).getIcon().setAlpha(isEnable ? 255 : 127);
            if(!isEnable) {
                mMenu.findItem(R.id.action_select).setVisible(true);
            }
            mMenu.findItem(R.id.action_unselect).setVisible(isEnable);
        }
    }

    private void onFinalize(int resultCode) {
        setResult(resultCode);
        finish();
    }

    private void showItens(boolean visibility) {
        int finalVisibility = visibility ? View.VISIBLE : View.GONE;
        mFooter.setVisibility(finalVisibility);
        mRecyclerSugeridos.setVisibility(finalVisibility);
    }

    /**
     * Sets the initial selection. On a fresh start every product is taken. After a restore only
     * products whose codes were saved are taken, and an empty saved list means nothing is ticked.
     */
    @Override
    public void bindListaProdutos(List<Produto> produtos){
        if(mSaveProdutos == null) {
            mProdutosAdicionados.addAll(produtos);
        } else {
            mProdutosAdicionados.clear();
            if(!mSaveProdutos.isEmpty()) {
                // Null products are skipped, and a product matches when its code is among the
                // saved codes.
                mProdutosAdicionados.addAll(new ArrayList(Collections2.filter(produtos, new Predicate<Produto>() {
                    @Override
                    public boolean apply(Produto produto) {
                        return produto != null && mSaveProdutos.contains(produto.getCodigo());
                    }
                })));
            }
        }

        new Handler(Looper.getMainLooper()).post(() -> mPresenter.setTotal(mProdutosAdicionados));

        onEnableButtonAdicionar(!mProdutosAdicionados.isEmpty());

        showItens(true);

        // A new adapter is built each time products arrive, and it receives the presenter's order.
        mAdapter = new CatalogoSugestaoAdapter(this, produtos, mProdutosAdicionados, this, mPresenter.getPedido());
        mAdapter.setModeSpan(GridModeSpan.MODE_SUGESTAO_VENDAS);
        try {
            // Removes the first item decoration, if any. getItemDecorationAt throws when there is
            // none; that case is only logged.
            mRecyclerSugeridos.removeItemDecoration(mRecyclerSugeridos.getItemDecorationAt(0));
        } catch (Exception e){
            MyLog.e("CatalogoIaraSugestaoActivity.bindListaProdutos", e);
        }
        mRecyclerSugeridos.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerSugeridos.setAdapter(mAdapter);

        // Jumps to the last row and later, through the post below, back to row 0.
        if(mAdapter.getItemCount() != 0) {
            mRecyclerSugeridos.scrollToPosition(mAdapter.getItemCount() - 1);
            if (mSaveProdutos == null) notifyChangeStateCheckBoxs(true);
        }

        // On a fresh start the selection is recomputed from eligibility alone. A restored
        // selection is kept as chosen by the branch above.
        if (mSaveProdutos == null) {
            mProdutosAdicionados.clear();

            for (Produto produto : mAdapter.getProdutos()) {
                if (isAdicionar(produto)) mProdutosAdicionados.add(produto);
            }
        }

        mAdapter.notifyDataSetChanged();
        // Posted so the total and the final scroll run after the data-set change above has been
        // handled.
        new Handler(Looper.getMainLooper()).post(() -> {
            mPresenter.setTotal(mProdutosAdicionados);
            mRecyclerSugeridos.scrollToPosition(0);
        });


        // Stops at the first product with no stock when stock blocking is on. The future-entry
        // alert is shown at most once, and only when one of the future-selection settings allows
        // it.
        for (Produto produto : mAdapter.getProdutos()) {
            if (Param.getParam().isBloqueiaSemEstoque() && produto.getQtdEstoque() <= 0) {
                if ((Param.getParam().isPermiteSelecaoEntradaFutura() && Param.getParam().isSelecionaProximasEntradas())
                        || Param.getParam().getPermiteSelecaoEntradaFutura().equals("S")) {
                    GuaDialog.showAlertaOk(this, R.string.atencao, getString(R.string.messageProdutoEntradaFutura, ""));
                }
                break;
            }
        }
    }

    @Override
    public void onShowPermiteSelecionarProximasEntradasMessage(String message) {
        // No action required because this Activity not use this method
    }

    @Override
    protected void bindToolbar() {
        super.bindToolbar();
        // Lists with code "3" use their own description as the title; every other list uses the
        // generic suggestion title.
        if (mListaSugerida != null && mListaSugerida.getCodigo().equals("3"))
            setTitle(mListaSugerida.getDescricao());
        else
            setTitle(R.string.title_sugestao);
    }

    @Override
    public void hideLoad() {
        // Finds the dialog by tag so it can also be dismissed after recreation.
        // dismissAllowingStateLoss avoids an exception when state was already saved, as in
        // onDestroy.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("LOAD_DIALOG");

        if (fragment != null)
            ((DialogFragment) fragment).dismissAllowingStateLoss();
    }

    @Override
    public void hideProgressAddItensPedido() {
        if (progressDialog != null)
            progressDialog.dismissAllowingStateLoss();
    }

    /**
     * Locking pins the screen to the sensor variant of the current orientation. Unlocking also
     * clears the not-touchable window flag and restores full user rotation.
     */
    public void lockDeviceRotation(boolean isLocked) {

        if (isLocked) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
    }

    @Override
    public void onChecked(Produto produto, int position) {
        // The contains check ignores repeated ticks. Example: a footer total of 100 and an item
        // worth 25 show 125.
        if (!mProdutosAdicionados.contains(produto)) {
            mProdutosAdicionados.add(produto);
            if(!mMenu.findItem(R.id.action_add).isEnabled()) {
                onEnableButtonAdicionar(true);
            }
            // "Select all" stays visible only while some listed product is still unticked.
            mMenu.findItem(R.id.action_select).setVisible(mProdutosAdicionados.size() != mAdapter.getProdutos().size());
            setFooterQuantidadeSelecionada(mProdutosAdicionados.size());
            setFooterTotal(mValorTotal + mPresenter.getValorTotalItem(produto.getCodigo()));
        }
    }

    @Override
    public void onUnchecked(Produto produto, int position) {
        if (mProdutosAdicionados.contains(produto)) {
            mProdutosAdicionados.remove(produto);
            if(mProdutosAdicionados.isEmpty()) {
                onEnableButtonAdicionar(false);
            }
            mMenu.findItem(R.id.action_select).setVisible(true);
            setFooterQuantidadeSelecionada(mProdutosAdicionados.size());
            // Subtracts the same per-item value that onChecked added, so the footer returns to its
            // previous total.
            setFooterTotal(mValorTotal - mPresenter.getValorTotalItem(produto.getCodigo()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogo_iara_sugestao);

        // Recovers a LoadDialog that the fragment manager restored after recreation, so it can
        // still be updated and dismissed.
        progressDialog = (LoadDialog) getSupportFragmentManager().findFragmentByTag("LOAD_DIALOG");

        lockDeviceRotation(true);

        // Saved state takes precedence over the intent, so a recreated screen keeps the list, id
        // and ticked codes it had.
        if (savedInstanceState != null) {
            mListaSugerida = savedInstanceState.getParcelable("extra_lista_sugestao");
            mSaveProdutos = savedInstanceState.getStringArrayList(EXTRA_PRODUTOS_MARCADOS);
            mIaraId = savedInstanceState.getString(EXTRA_IARA_MENU_ID);
        } else if (getIntent().getExtras() != null) {
            mListaSugerida = getIntent().getParcelableExtra("extra_lista_sugestao");
            mIaraId = getIntent().getStringExtra(EXTRA_IARA_MENU_ID);
        }

        initView();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Asks for confirmation only when products are listed; an empty or unloaded screen
                // closes at once with RESULT_CANCELED.
                if (mAdapter != null && mAdapter.getProdutos() != null && !mAdapter.getProdutos().isEmpty()) {
                    int titleId = mListaSugerida != null && mListaSugerida.getCodigo().equals("3") ?
                            R.string.title_sair_sugestoes_venda_cadastro : R.string.title_sugestao;
                    GuaDialog.showAlertaSimNao(CatalogoIaraSugestaoActivity.this,
                            titleId,
                            R.string.message_sair_sugestoes_venda, (dialog, which) -> onFinalizeCancel());
                } else {
                    onFinalizeCancel();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_iara_catalogo, menu);

        mMenu = menu;
        // The menu can be created after bindListaProdutos ran with mMenu still null. Those enable
        // calls were skipped, and the menu state is taken from the current selection here.
        onEnableButtonAdicionar(!mProdutosAdicionados.isEmpty());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Detaches the view first so the presenter stops calling back into an activity being
        // destroyed, then closes any dialogs still open.
        mPresenter.detachView();
        hideLoad();
        hideProgressAddItensPedido();
        super.onDestroy();
    }

    @Override
    public void onFinalizeAndReturn() {
        onFinalize(RESULT_OK);
    }

    public void onFinalizeCancel() {
        onFinalize(RESULT_CANCELED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i == R.id.action_add) {
            // The presenter adds the ticked products. The screen closes only when it calls
            // onFinalizeAndReturn.
            mPresenter.addSugestaoVenda(mProdutosAdicionados);
        } else if (i == R.id.action_select) {
            if(mAdapter != null && !mAdapter.getProdutos().isEmpty()) {
                notifyChangeStateCheckBoxs(true);
            }
        } else if (i == R.id.action_unselect) {
            if(mAdapter != null && !mAdapter.getProdutos().isEmpty()) {
                notifyChangeStateCheckBoxs(false);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The field itself is overwritten with the current codes, so a later bindListaProdutos in
        // this same instance takes the restore branch.
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_lista_sugestao", mListaSugerida);
        outState.putString(EXTRA_IARA_MENU_ID, mIaraId);

        if(mSaveProdutos == null) {
            mSaveProdutos = new ArrayList<>();
        }

        mSaveProdutos.clear();

        for(Produto produto : mProdutosAdicionados) {
            mSaveProdutos.add(produto.getCodigo());
        }

        outState.putStringArrayList(EXTRA_PRODUTOS_MARCADOS, mSaveProdutos);
    }

    @Override
    public void setFooterQuantidadeSelecionada(int quantidade) {
        textViewQuantidade.setText(getString(R.string.quantidadeSelecionada, quantidade));
    }

    @Override
    public void setFooterTotal(double total) {
        mValorTotal = total;
        // The number of decimal places comes from the company of the presenter's order.
        textViewTotal.setText(FormatUtil.toDecimalCifrao(total, mPresenter.getPedido().getEmpresa().getEmpresaDecimais()));
    }

    @Override
    public void showAjusteTabelaPrecoFixo() {
        Toast.makeText(this, R.string.messageAjusteTabelaFixo, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showErroAddItensRamoExclusivo() {
        //No action required
    }

    @Override
    public void showErroAddItensTrocaHistorico() {
        Toast.makeText(this, R.string.messageErrorTrocaHistorico, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showError(int titleId, String message) {
        GuaDialog.showAlertaOk(this, titleId, message);
    }

    @Override
    public void showError(String title, String message) {
        GuaDialog.showAlertaOk(this, title, message);
    }

    @Override
    public void showError(int titleId, int messageId) {
        GuaDialog.showAlertaOk(this, titleId, messageId);
    }

    @Override
    public void showLoad(int message) {
        LoadDialog.newInstance(message).show(getSupportFragmentManager());
    }

    @Override
    public void showLoadAddItensPedido(int message) {
        // Same code "3" rule as the toolbar title. The dialog is kept in progressDialog so updates
        // and dismissal reach it.
        int mensagemTitulo = mListaSugerida != null && mListaSugerida.getCodigo().equals("3") ?
                R.string.titleCriandoSugestaoVenda : R.string.title_sugestao;

        progressDialog = LoadDialog.newInstance(mensagemTitulo, R.string.messageLoad);

        // Progress style 100 is what lets updateProgressAddItensPedido report percentage and
        // total.
        progressDialog.setStyleProgress(100);
        progressDialog.show(getSupportFragmentManager());
    }

    @Override
    public void showPlaceHolderEmpty() {
        // Hides the list, footer and menu, then shows a placeholder chosen by the menu id or,
        // without one, by the list code, together with the order's client.
        showItens(false);
        onEnableButtonAdicionar(false);
        disableMenu();
        IaraPlaceHolderEmpty mensagemPlaceHolderVazio = IaraFactory.createPlaceHolderEmpty(
                mIaraId == null ? mListaSugerida.getCodigo() : mIaraId, mPresenter.getPedido().getCliente());
        PlaceHolderFragment placeHolderFragment = PlaceHolderFragment.newInstance(mensagemPlaceHolderVazio.getMessage(), mensagemPlaceHolderVazio.getIcon());
        getSupportFragmentManager().beginTransaction().replace(R.id.iara_catalogo_fragment, placeHolderFragment).commit();
    }

    @Override
    public void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showToast(String mensagemAjuste) {
        Toast.makeText(this, mensagemAjuste, Toast.LENGTH_LONG).show();
    }

    @Override
    public void updateProgressAddItensPedido(Progress progress) {
        // Reports the percentage and total from Progress to the dialog created by
        // showLoadAddItensPedido or recovered in onCreate.
        progressDialog.setProgress(progress.getPercentage(), progress.getTotal());
    }

    /**
     * Each extra is written only when it is non-null. onCreate accepts either one being absent.
     */
    private static void start(Activity activity, Lista listaSugerida, String iaraMenuId) {
        Intent intent = new Intent(activity, CatalogoIaraSugestaoActivity.class);

        if(iaraMenuId != null) {
            intent.putExtra(EXTRA_IARA_MENU_ID, iaraMenuId);
        }

        if(listaSugerida != null) {
            intent.putExtra("extra_lista_sugestao", (Parcelable) listaSugerida);
        }

        activity.startActivityForResult(intent, REQUEST_CODE_IARA_SUGESTAO);
    }

    /**
     * Opens the screen for a given suggestion list, with no menu id.
     */
    public static void start(Activity activity, Lista listaSugerida) {
        start(activity, listaSugerida, null);
    }

    /**
     * Opens the screen from a menu id alone; initView builds the Lista from that id.
     */
    public static void start(Activity activity, String iaraMenuId) {
        start(activity, null, iaraMenuId);
    }
}
