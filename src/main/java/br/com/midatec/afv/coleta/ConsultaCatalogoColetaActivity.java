/*
 * Product catalog screen for picking products into a collection (coleta). It builds on the shared
 * catalog activity, switches most of its options off, and wires the filter balloons to searches in
 * ProdutoCatalogoColetaPresenter. A tapped product goes to the presenter. requestColeta and
 * requestEditColeta open CadastroColetaActivity for a new or an existing item, and their results
 * go back to the presenter by request code. On back, the current coleta is returned to the caller.
 */
package br.com.midatec.afv.coleta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import br.com.midatec.afv.R;
import br.com.midatec.afv.coleta.adapter.ProdutoColetaAdapter;
import br.com.midatec.afv.coleta.cadastro.CadastroColetaActivity;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.produto.ProdutoCatalogoBaseActivity;
import br.com.midatec.afv.produto.ProdutoCatalogoPresenter;
import br.com.midatec.util.GuaDialog;

import java.util.List;
import java.util.Set;

public class ConsultaCatalogoColetaActivity extends ProdutoCatalogoBaseActivity {

    public static final String EXTRA_QUERY = "extra_query";
    public static final String EXTRA_COLETA = "extra_coleta";
    private ProdutoCatalogoColetaPresenter mPresenter;
    /**
     * When true, a balloon click resets the filters first. onRestoreInstanceState sets it false so
     * its restoring click keeps the filters, and every click sets it back to true.
     */
    private boolean clearFilter = true;
    /**
     * Coleta from EXTRA_COLETA, or null if none was passed; it goes to the presenter and the
     * adapter and is returned on back.
     */
    private Coleta mColeta;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_consulta_catalogo_coleta);
    }

    @Override
    protected void bindRecyclerView() {
        mRecyclerView = ((RecyclerView) findViewById(R.id.lista_consulta_produto));
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new ProdutoColetaAdapter(this, mProductList, mColeta, this);
        mRecyclerView.setAdapter((ProdutoColetaAdapter)mAdapter);
        setListModeSpan(this);
    }

    @Override
    protected ProdutoCatalogoPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = null;
        if (data != null){
            bundle = data.getExtras();
        }
        // A result without data passes a null bundle; the presenter tells results apart by request
        // code.
        mPresenter.onAcvitvityResult(requestCode, bundle);
    }

    @Override
    public void requestColeta(Coleta coleta, Produto produto){
        Intent intent = new Intent(this, CadastroColetaActivity.class);
        Bundle bundle = new Bundle();
        // Sent under the keys "coleta" and "produto" with REQUEST_COLETA; the edit request below
        // sends one item under "edit" with REQUEST_COLETA_EDIT, so the two results can be told
        // apart.
        bundle.putParcelable("coleta", coleta);
        bundle.putParcelable("produto", produto);
        intent.putExtras(bundle);
        startActivityForResult(intent, ProdutoCatalogoPresenter.REQUEST_COLETA);
    }

    @Override
    public void requestEditColeta(ColetaItem coletaItem) {
        Intent intent = new Intent(this, CadastroColetaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("edit", coletaItem);
        intent.putExtras(bundle);
        startActivityForResult(intent, ProdutoCatalogoPresenter.REQUEST_COLETA_EDIT);
    }

    @Override
    public void showAlertOk(int titleId, int msgId) {
        GuaDialog.showAlertaOk(this, titleId, msgId);
    }

    //region SEARCH BUTTONS
    @Override
    public void onBallonSelected(View v) {

        if (clearFilter) {
            resetFilter();
        }

        // The favorites button starts no search; clicking it only resets the filters when
        // clearFilter is set.
        switch (v.getId()) {
            case R.id.btn_estoque:
                mPresenter.buscaMixCliente();
                break;
            case R.id.btn_cortes:
                mPresenter.buscaCortes();
                break;
            case R.id.btn_favoritos:
                break;
            case R.id.btn_ideal:
                mPresenter.buscaMixIdeal();
                break;
            case R.id.btn_todos:
                mPresenter.buscaTodos();
                break;
        }

        clearFilter = true;
    }

    /**
     * These overrides set the shared catalog's options; among them only the balloons and search
     * are enabled.
     */
    @Override
    protected boolean enableSelecaoEmbalagem() {
        return false;
    }

    @Override
    public boolean enableAddWishList() {
        return false;
    }

    @Override
    public boolean enableDesconto() {
        return false;
    }

    @Override
    public boolean enableDescontoProgressivo() {
        return false;
    }

    @Override
    public boolean enablePesquisar() {
        return false;
    }

    @Override
    protected boolean enableFiltroComEstoqueDefault() {
        return false;
    }

    @Override
    protected boolean enableFiltroComPrecoDefault() {
        return false;
    }

    @Override
    protected boolean enableDigitados() {
        return false;
    }

    @Override
    protected boolean enableGerarPdfCatalogo() {
        return false;
    }

    @Override
    protected boolean enableBallon() {
        return true;
    }

    @Override
    protected boolean enableResumo() {
        return false;
    }

    @Override
    protected boolean enableSearch() {
        return true;
    }

    @Override
    protected boolean showFiltroPorQuantidadeEmEstoque() {
        return false;
    }

    @Override
    protected boolean enableWizard() {
        return false;
    }

    @Override
    public void onClickProduto(Produto produto, int position) {
        // The position is not used; the presenter gets only the product.
        mPresenter.addColeta(produto);
    }

    @Override
    protected boolean validForm() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mColeta must be read before the presenter is built, because the presenter receives it in
        // its constructor.
        if (getIntent().hasExtra(EXTRA_COLETA)){
            mColeta = getIntent().getParcelableExtra(EXTRA_COLETA);
        }

        if (mPresenter == null){
            mPresenter = new ProdutoCatalogoColetaPresenter(mColeta, null);
        }


        // A search type the caller passed under EXTRA_QUERY is run before the view is attached.
        if (getIntent().hasExtra(EXTRA_QUERY)){
            mPresenter.buscaPorQuery((ProdutoCatalogoPresenter.SEARCH_TYPE) getIntent().getSerializableExtra(EXTRA_QUERY));
        }
        mPresenter.attachView(this);

        // Back is handled here so the caller always gets RESULT_OK with the coleta instead of a
        // cancel.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable(EXTRA_COLETA, ConsultaCatalogoColetaActivity.this.mColeta);
                intent.putExtras(bundle);
                // The coleta goes back under EXTRA_COLETA and may be
                // null if none was passed in.
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        // Only a fresh start clicks the all-products button; a re-created activity restores its
        // balloon or search in onRestoreInstanceState instead.
        if (savedInstanceState == null){
            findViewById(R.id.btn_todos).performClick();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Set before the restoring click so that click keeps the restored filters.
        clearFilter = false;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("BALLOON_SELECTED")) {
                findViewById(savedInstanceState.getInt("BALLOON_SELECTED")).performClick();
                // The saved find query defaults to an empty string and is trimmed.
                mQueryFindPosition = savedInstanceState.getCharSequence("FIND_POSITION_QUERY", "").toString().trim();
            }else{
                restoreSearch();
            }
        }
    }

    @Override
    public void updateProdutoList(List<Produto> results) {
        // On empty results only the empty message shows, and mProductList and the adapter keep the
        // previous list.
        if (!results.isEmpty()) {
            mProductList = results;
            ((ProdutoColetaAdapter)mAdapter).setColeta(mColeta);
            mAdapter.setList(results);
            findViewById(R.id.message_empty).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.message_empty).setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setColetaSet(Set<String> results){
        ((ProdutoColetaAdapter)mAdapter).setColeta(mColeta);
        mAdapter.updateColetaSet(results);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setMixGrupoEconomicoSet(Set<String> results) {
        // não faz nada
    }

    @Override
    public void setMixSet(Set<String> results) {
        // não faz nada
    }

    @Override
    public void startActivity(Object intent) {
        startActivity((Intent) intent);
    }

    /**
     * The discount, checking and ordering callbacks do nothing on this screen.
     */
    @Override
    public void onDesconto(Parcelable produto) {

    }

    @Override
    public void onChecked(Produto produto, int position) {

    }

    @Override
    public void onUnchecked(Produto produto, int position) {

    }

    @Override
    public void onOrder(int order) {

    }


    @Override
    public void onShowPermiteSelecionarProximasEntradasMessage(String message) {

    }

    @Override
    public void onShowProximasEntradas(Produto produto, Context context) {
        getPresenter().showProximasEntradas(produto, getContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including when the form activity covers this screen.
        saveListProperty(this);
    }
}
