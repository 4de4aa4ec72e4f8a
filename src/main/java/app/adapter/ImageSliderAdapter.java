package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import app.fragment.ImagemProdutoFragment;

/**
 * One ImagemProdutoFragment page per image path (or URL) of a product.
 */
public class ImageSliderAdapter extends FragmentStatePagerAdapter {

    private final List urls;
    private final String produto;

    public ImageSliderAdapter(FragmentManager fm, List urls, String produto) {
        super(fm);
        this.urls = urls;
        this.produto = produto;
    }

    @Override
    public Fragment getItem(int position) {
        return ImagemProdutoFragment.newInstance((String) urls.get(position), produto);
    }

    @Override
    public int getCount() {
        return urls.size();
    }
}
