/*
 * Hosts the mix detail screen for one order item received in the "item_pedido" intent extra. The
 * title shows the item's code and description, and a MixProdutoDetailFragment is added to the
 * container. Without that extra, the screen gets neither a title nor a fragment.
 */
package br.com.midatec.afv.produto.mixprodutos;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.util.BaseAppCompactActivity;

public class MixProdutoDetailActivity extends BaseAppCompactActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mix_produto_detail);

        bindToolbar();

        ItemPedido itemPedido = getIntent().getParcelableExtra("item_pedido");

        if (itemPedido != null) {
            setTitle(getString(R.string.code_name, itemPedido.getCodigoProduto(), itemPedido.getDescricaoProduto()));
            // The fragment is added only on first creation. On recreation the fragment manager
            // restores the existing fragment, and adding it again would stack a second copy.
            if (savedInstanceState == null) {
                MixProdutoDetailFragment mixProdutoDetailFragment = MixProdutoDetailFragment.newInstance(itemPedido);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.activity_mix_produto_detail_container, mixProdutoDetailFragment)
                        .commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's home button closes this screen, and the event is still passed to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
