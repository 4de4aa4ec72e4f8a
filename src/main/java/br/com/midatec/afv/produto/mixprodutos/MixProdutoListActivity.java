package br.com.midatec.afv.produto.mixprodutos;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.FiltroSpinner;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.produto.filtro.DialogFiltroMixProdutos;
import br.com.midatec.util.BaseAppCompactActivity;

/**
 * The products a client has bought (extra "codigo_cliente"), over the period chosen in the filter.
 * A product opens its monthly history beside the list when the layout has room for it, otherwise
 * in MixProdutoDetailActivity.
 */
public class MixProdutoListActivity extends BaseAppCompactActivity implements MixProdutoAdapter.OnMixProdutoListener,
        DialogFiltroMixProdutos.OnFilterListener {

    private static final String EXTRA_CODIGO_CLIENTE = "codigo_cliente";
    private static final String STATE_PERIODO = "periodo";

    private String mCodigoCliente;
    private FiltroSpinner mPeriodo;
    private boolean mTwoPane;
    private RecyclerView mRecyclerView;
    private View mEmptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_produto_list);
        bindToolbar();

        mCodigoCliente = getIntent().getStringExtra(EXTRA_CODIGO_CLIENTE);
        if (savedInstanceState != null) {
            mPeriodo = savedInstanceState.getParcelable(STATE_PERIODO);
        }

        mTwoPane = findViewById(R.id.mix_produto_detail_container) != null;
        mEmptyView = findViewById(R.id.mix_produto_empty);
        mRecyclerView = findViewById(R.id.mix_produto_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        carregaLista();
    }

    /**
     * Without a chosen period every month counts (-1).
     */
    private void carregaLista() {
        int meses = mPeriodo == null ? -1 : mPeriodo.getValor();
        List<ItemPedido> itens = ItemPedidoRep.getInstance().getMixProduto(meses, mCodigoCliente, null);
        mRecyclerView.setAdapter(new MixProdutoAdapter(this, itens, this, mTwoPane));
        mEmptyView.setVisibility(itens.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(ItemPedido itemPedido) {
        if (mTwoPane) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mix_produto_detail_container, MixProdutoDetailFragment.newInstance(itemPedido))
                    .commit();
        } else {
            Intent intent = new Intent(this, MixProdutoDetailActivity.class);
            intent.putExtra("item_pedido", itemPedido);
            startActivity(intent);
        }
    }

    @Override
    public void onFilter(FiltroSpinner periodo) {
        mPeriodo = periodo;
        carregaLista();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mix_produtos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_filtro_mix) {
            DialogFiltroMixProdutos.newInstance(mPeriodo).showDialog(getSupportFragmentManager());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PERIODO, mPeriodo);
    }
}
