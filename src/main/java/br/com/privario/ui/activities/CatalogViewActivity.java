package br.com.privario.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.adapter.PageAdapter;
import app.db.CatalogoRepository;
import app.fragment.CatalogoListFragment;
import app.listener.CatalogTaskListener;
import app.tasks.CatalogPageLoader;
import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.util.GuaDialog;
import br.com.privario.model.Categoria;
import br.com.privario.model.ProductGroup;
import br.com.privario.model.SubCategoria;
import cart.CartNotifier;

/**
 * The catalogue viewer. It opens on the list of catalogues; a catalogue leads to its categories
 * (CategoriaActivity, request 1), and the category or subcategory chosen there is laid out here in
 * pages of products. The toolbar shows how many products are in the cart.
 */
public class CatalogViewActivity extends AppCompatActivity implements CatalogTaskListener {

    private static final int REQUEST_CATEGORIA = 1;
    private static final String TAG_LISTA = "lista_catalogos";

    private ViewPager mPager;
    private View mListaContainer;
    private ProgressBar mProgress;
    private TextView mCartBadge;
    private CatalogPageLoader mLoader;

    private final BroadcastReceiver mCartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCart();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPager = findViewById(R.id.catalogo_pager);
        mListaContainer = findViewById(R.id.catalogo_lista_container);
        mProgress = findViewById(R.id.catalogo_progress);
        mCartBadge = findViewById(R.id.catalogo_cart_badge);

        if (savedInstanceState == null) {
            ArrayList catalogos = CatalogoRepository.getInstance(this).getAll();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.catalogo_lista_container, CatalogoListFragment.newInstance(catalogos), TAG_LISTA)
                    .commit();
        }
        updateCart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mCartReceiver,
                new IntentFilter(CartNotifier.ACTION_CART_COUNT));
        updateCart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCartReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mLoader != null) {
            mLoader.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Shows the number of distinct products in the cart.
     */
    public void updateCart() {
        mCartBadge.setText(getString(R.string.catalogo_carrinho, ((GuaApp) getApplication()).getCarrinho().size()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CATEGORIA && resultCode == RESULT_OK && data != null) {
            Categoria categoria = data.getParcelableExtra(CategoriaActivity.EXTRA_CATEGORIA);
            SubCategoria subCategoria = data.getParcelableExtra(CategoriaActivity.EXTRA_SUBCATEGORIA);
            setTitle(subCategoria != null ? subCategoria.getTitle() : categoria.getName());
            mLoader = new CatalogPageLoader(this, ((GuaApp) getApplication()).getCurrentCatalog(), categoria,
                    subCategoria, null, null);
            mLoader.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // From the pages, back returns to the list of catalogues.
        if (mPager.getVisibility() == View.VISIBLE) {
            mPager.setAdapter(null);
            mPager.setVisibility(View.GONE);
            mListaContainer.setVisibility(View.VISIBLE);
            setTitle(R.string.catalogo_titulo);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onStartTask() {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishTask(ProductGroup result) {
        mProgress.setVisibility(View.GONE);
        mListaContainer.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);
        mPager.setAdapter(new PageAdapter(getSupportFragmentManager(), result.getPages()));
        getSupportActionBar().setSubtitle(getResources().getQuantityString(R.plurals.produto, result.getCount(), result.getCount()));
    }

    @Override
    public void onError(Exception error) {
        mProgress.setVisibility(View.GONE);
        GuaDialog.mostraMensagemErro(this, R.string.catalogo_titulo, String.valueOf(error.getMessage()));
    }
}
