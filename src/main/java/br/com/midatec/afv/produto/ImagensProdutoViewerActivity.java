/*
 * Shows a product's images, or those of one of its segregations, in a swipeable pager with a "n of
 * total" counter. Each start overload puts the product code in the intent, plus optionally a
 * segregation code or the path of an image to open first. onCreate uses those extras for the
 * title. onPostCreate loads the image paths through Utils, fills a CarrosselImagensAdapter with
 * them and jumps to the requested image. mTotalImagens is set in onPostCreate and read by the
 * scroll callback to draw the counter.
 */
package br.com.midatec.afv.produto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import java.io.File;

public class ImagensProdutoViewerActivity extends BaseAppCompactActivity
        implements ViewPager.OnPageChangeListener {

    private static final String EXTRA_SELECTED = "extra_posicao";
    private static final String EXTRA_CODIGO_SEGREGACAO = "extra_codigo_segregacao";
    private static final String EXTRA_CODIGO_PRODUTO = "extra_codigo_produto";

    /**
     * Number of images loaded in onPostCreate; it stays 0 when none are found, and in that case
     * the pager and its listener are never set up.
     */
    private int mTotalImagens;

    public static void start(Context context, String codigo) {
        Intent i = new Intent(context, ImagensProdutoViewerActivity.class);
        i.putExtra(EXTRA_CODIGO_PRODUTO, codigo);
        context.startActivity(i);
    }

    public static void start(Context context, String codigo, String codigoSegregacao) {
        Intent i = new Intent(context, ImagensProdutoViewerActivity.class);
        i.putExtra(EXTRA_CODIGO_PRODUTO, codigo);
        i.putExtra(EXTRA_CODIGO_SEGREGACAO, codigoSegregacao);
        context.startActivity(i);
    }

    /**
     * The file's path is later matched against the loaded paths by exact string equality, so it
     * must be in the same form Utils returns them.
     */
    public static void start(Context context, String codigo, File file) {
        Intent i = new Intent(context, ImagensProdutoViewerActivity.class);
        i.putExtra(EXTRA_CODIGO_PRODUTO, codigo);
        i.putExtra(EXTRA_SELECTED, file.getPath());
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagens_produto_viewer);

        bindToolbar();

        // With a segregation code the title is built from the segregacao_detalhes format with the
        // product and segregation codes; otherwise it is just the product code.
        if (!StringUtils.isNullOrEmpty(getExtraCodigoSegregacao())) {
            setTitle(getString(R.string.segregacao_detalhes, getExtraCodigoProduto(), getExtraCodigoSegregacao()));
        } else {
            setTitle(getExtraCodigoProduto());
        }
    }

    private String getExtraCodigoProduto() {
        return getIntent().getStringExtra(EXTRA_CODIGO_PRODUTO);
    }

    private String getExtraCodigoSegregacao() {
        return getIntent().getStringExtra(EXTRA_CODIGO_SEGREGACAO);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        String[] mImages;

        // The same emptiness test as in onCreate picks the image source, so the title and the
        // images refer to the same product or segregation.
        if (!StringUtils.isNullOrEmpty(getExtraCodigoSegregacao())) {
            mImages = Utils.retornaImagensProdutoSegregacao(getExtraCodigoProduto(), getExtraCodigoSegregacao());
        } else {
            mImages = Utils.retornaImagensProduto(getExtraCodigoProduto());
        }

        if (mImages == null || mImages.length == 0) {
            findViewById(R.id.image_no_image).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.image_no_image).setVisibility(View.GONE);
            findViewById(R.id.viewPager).setVisibility(View.VISIBLE);

            mTotalImagens = mImages.length;

            // behavior 1: only the current page's fragment is resumed
            CarrosselImagensAdapter adapter = new CarrosselImagensAdapter(getSupportFragmentManager(), 1);
            adapter.setImagens(mImages);

            ViewPager mViewPager = findViewById(R.id.viewPager);
            mViewPager.setAdapter(adapter);
            // The offscreen limit equals the image count, so every page fragment is kept alive
            // instead of being rebuilt when swiping back.
            mViewPager.setOffscreenPageLimit(mImages.length);
            mViewPager.addOnPageChangeListener(this);

            String toOpen = getIntent().getStringExtra(EXTRA_SELECTED);

            // The jump happens only on first creation, so a recreated activity is not moved back
            // to the requested image.
            if (savedInstanceState == null && !StringUtils.isNullOrEmpty(toOpen))
                mViewPager.setCurrentItem(getIndexFromImageInImagens(mImages, toOpen));
        }
    }

    /**
     * Linear search for toOpen by string equality, with 0 as the fallback; with paths
     * {"a.jpg","b.jpg"}, "b.jpg" gives 1 while "c.jpg" or an empty value gives 0.
     */
    private int getIndexFromImageInImagens(String[] mImages, String toOpen) {
        if (StringUtils.isNullOrEmpty(toOpen)) return 0;
        if (mImages == null || mImages.length == 0) return 0;

        for (int i = 0; i < mImages.length; i++) {
            if (toOpen.equals(mImages[i]))
                return i;
        }

        return 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The counter is 1-based: on position 0 of 5 images it is formatted with 1 and 5; it is
        // refreshed on every scroll callback, while onPageSelected and onPageScrollStateChanged do
        // nothing.
        TextView mCounter = findViewById(R.id.viewPager_counter);
        mCounter.setText(getString(R.string.numero_de_numero, Integer.valueOf(position + 1), Integer.valueOf(mTotalImagens)));
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Pager adapter that creates one ImagemFragment per image path; being state-based, pages it
     * drops are destroyed and keep only their saved state.
     */
    public static class CarrosselImagensAdapter extends FragmentStatePagerAdapter {
        private String[] imagens;

        public CarrosselImagensAdapter(FragmentManager fm) {
            super(fm);
        }

        public CarrosselImagensAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            // With no images set, the pager is empty.
            if(imagens != null) return imagens.length;
            else return 0;
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end of the array yields a blank Fragment instead of an index
            // error.
            if (imagens.length <= position)
                return new Fragment();

            return ImagemFragment.newInstance(imagens[position]);
        }

        public void setImagens(String[] imagens) {
            this.imagens = imagens;
        }
    }
}
