package br.com.privario.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.ProdutoAdapter;
import app.fragment.ImageSliderFragment;
import app.fragment.ProdutoPagerFragment;
import app.tasks.RecommendationFragment;
import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.Utils;
import br.com.privario.model.ItemProductCatalog;
import db.Database;

/**
 * A product's page: its images, its data sheet or multimedia and its details in tabs, and the
 * products bought together with it. The product comes in the extra "extra_produto", as a Produto or
 * as a catalogue item.
 */
public class ProductDetailActivity extends AppCompatActivity implements TaskFragment.OnTaskListener,
        ProdutoAdapter.ProdutoClickListener {

    public static final String EXTRA_PRODUTO = "extra_produto";
    private static final String TAG_RECOMENDACAO = "recomendacao";
    /**
     * Recommendation type of the "bought together" products (PDS_TIPO).
     */
    private static final int TIPO_COMPRE_JUNTO = 1;

    private RecyclerView mRecomendacoes;
    private View mRecomendacoesTitulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Produto produto = getProduto();
        setTitle(produto.getDescricao());

        mRecomendacoesTitulo = findViewById(R.id.product_detail_recomendacoes_titulo);
        mRecomendacoes = findViewById(R.id.product_detail_recomendacoes);
        mRecomendacoes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        if (savedInstanceState == null) {
            String[] imagens = Utils.retornaImagensProduto(produto.getCodigo());
            ArrayList<String> urls = imagens == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(imagens));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.product_detail_imagens, ImageSliderFragment.newInstance(urls, produto.getCodigo()))
                    .replace(R.id.product_detail_pager, ProdutoPagerFragment.newInstance(produto,
                            Database.getInstance(this).getMultimidia(produto)))
                    .commit();
        }

        TaskFragment task = (TaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_RECOMENDACAO);
        if (task == null) {
            task = RecommendationFragment.newInstance(produto, TIPO_COMPRE_JUNTO);
            task.attachListener(this);
            getSupportFragmentManager().beginTransaction().add(task, TAG_RECOMENDACAO).commit();
        } else {
            task.attachListener(this);
        }
    }

    private Produto getProduto() {
        Parcelable extra = getIntent().getParcelableExtra(EXTRA_PRODUTO);
        if (extra instanceof ItemProductCatalog) {
            return ((ItemProductCatalog) extra).getProduto();
        }
        return (Produto) extra;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProdutoClick(Produto produto) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra(EXTRA_PRODUTO, produto);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Context getmContext() {
        return this;
    }

    @Override
    public void onBegin(int taskId) {
    }

    @Override
    public void onUpdate(Progress progress, Progress progress2) {
    }

    @Override
    public void onSuccess(int taskId, Object result) {
        List produtos = (List) result;
        mRecomendacoes.setAdapter(new ProdutoAdapter(this, produtos));
        int visibility = produtos.isEmpty() ? View.GONE : View.VISIBLE;
        mRecomendacoesTitulo.setVisibility(visibility);
        mRecomendacoes.setVisibility(visibility);
    }

    @Override
    public void onError(int taskId, Exception error) {
        mRecomendacoesTitulo.setVisibility(View.GONE);
        mRecomendacoes.setVisibility(View.GONE);
    }

    @Override
    public void onFinish(TaskFragment fragment) {
        fragment.finish(getSupportFragmentManager());
    }
}
