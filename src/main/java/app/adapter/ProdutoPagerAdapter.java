/*
 * Backs a ViewPager2 with exactly two pages for one product: position 0 shows its Multimidia and
 * the other page shows its details. FragmentStateAdapter calls createFragment whenever a page is
 * needed, so both pages are built from the same two fields.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.fragment.MultimidiaFragment;
import app.fragment.ProdutoDetalhesFragment;

import br.com.privario.model.Multimidia;
import br.com.midatec.afv.dados.Produto;

public class ProdutoPagerAdapter extends FragmentStateAdapter {

    private final Produto produto;

    private final Multimidia multimidia;

    public ProdutoPagerAdapter(Fragment fragment, Produto produto, Multimidia multimidia) {
        super(fragment);
        this.produto = produto;
        this.multimidia = multimidia;
    }

    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return MultimidiaFragment.newInstance(produto, multimidia);
        }

        // Reached for position 1, the only other index that getItemCount allows.
        return ProdutoDetalhesFragment.newInstance(produto);
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
