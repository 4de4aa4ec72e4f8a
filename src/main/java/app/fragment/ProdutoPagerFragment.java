/*
 * Shows a product in two tabs over a ViewPager2 whose pages come from ProdutoPagerAdapter. The
 * product and the optional multimedia entry are read from the arguments and passed to the adapter.
 * The pager opens on page 1, and TabLayoutMediator labels tab 0 as details and every other tab as
 * image.
 */
package app.fragment;

import br.com.midatec.afv.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.ProdutoPagerAdapter;

import br.com.privario.model.Multimidia;
import br.com.midatec.afv.dados.Produto;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class ProdutoPagerFragment extends Fragment {
    public static ProdutoPagerFragment newInstance(Produto produto, Multimidia multimidia) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("produto", produto);
        bundle.putParcelable("multimidia", multimidia);
        ProdutoPagerFragment fragment = new ProdutoPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.nested_tablayout_frag, container, false);
        ViewPager2 viewPager = (ViewPager2) parentView.findViewById(R.id.viewpager);
        Produto produto = getArguments().getParcelable("produto");
        // May be null, since newInstance accepts a null Multimidia; the adapter receives it as is.
        Multimidia multimidia = getArguments().getParcelable("multimidia");
        viewPager.setAdapter(new ProdutoPagerAdapter(this, produto, multimidia));
        // Opens on the second page, which the mediator labels as the image tab, instead of the
        // details tab.
        viewPager.setCurrentItem(1, true);

        TabLayout tabLayout = (TabLayout) parentView.findViewById(R.id.tabs);

        // The mediator is attached after the adapter is set; TabLayoutMediator.attach throws if
        // the ViewPager2 has no adapter yet.
        new TabLayoutMediator(tabLayout, viewPager,
            (tab, position) -> {
            // Position 0 is the details tab, and any other position is labeled as image.
            if (position == 0) {
                tab.setText(R.string.tab_detalhe);
            } else {
                tab.setText(R.string.tab_imagem);
            }
        }).attach();

        return parentView;
    }
}
