/*
 * Compares products side by side, using the Produto list passed under KEY_PRODUTOS. onCreate first
 * binds the RecyclerView and its ComparaProdutoAdapter, then attaches itself to a
 * ComparacaoPresenter and asks it to build the sections. The presenter answers through setList,
 * which uses mAdapter, so the adapter must be bound first.
 */
package br.com.midatec.afv.produto.comparacao;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.produto.comparacao.model.Section;
import br.com.midatec.util.BaseAppCompactActivity;

import java.util.ArrayList;
import java.util.List;

public class ComparaProdutoActivity extends BaseAppCompactActivity
        implements ComparacaoView {

    public static final String KEY_PRODUTOS = "produtos";
    private ComparaProdutoAdapter mAdapter;
    private ComparacaoPresenter mPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compara_produtos);
        bindToolbar();
        bindRecyclerView();

        // The field is null on each new activity, so a presenter is created on every onCreate.
        if (mPresenter == null) {
            mPresenter = new ComparacaoPresenter();
        }
        mPresenter.attachView(this);
        mPresenter.createSectionList(getProdutos());
    }

    private ArrayList<Produto> getProdutos() {
        // Reads the product parcelables put in the intent extras.
        return getIntent().getExtras().getParcelableArrayList(KEY_PRODUTOS);
    }

    @Override
    public void showError(int titulo, int descricao) {

    }

    @Override
    public void showError(String titulo, String descricao) {

    }

    @Override
    public void showLoad(int id) {
        super.showLoad(id);
    }

    @Override
    public void hideLoad() {
        super.hideLoad();
    }

    @Override
    public void showToast(int id) {

    }

    @Override
    public void showToast(String s) {

    }

    @Override
    public void showError(int tag, String message) {

    }

    @Override
    public Context getContext() {
        // The presenter uses this context to look up group descriptions in GrupoRep.
        return this;
    }

    private void bindRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ComparaProdutoAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setList(List<Section> sections) {
        // Replaces the adapter's section list and redraws everything at once.
        mAdapter.setSections(sections);
        mAdapter.notifyAllSectionsDataSetChanged();
    }
}
