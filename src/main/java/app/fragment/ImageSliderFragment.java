/*
 * Pages through product images in a ViewPager and draws a row of dot indicators under it, with one
 * dot per page. onCreateView reads the image list from the arguments and puts in a placeholder
 * when the list is empty. It then builds the adapter and only after that calls setupDots, because
 * the dot count is taken from the adapter. onPageSelected relies on the dots array that setupDots
 * filled, and it lights the dot for the current page.
 */
package app.fragment;

import br.com.midatec.afv.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ImageSliderAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageSliderFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Set by setupDots and read by onPageSelected; both stay unset until onCreateView has run.
     */
    private int dotCount;
    private ImageView[] dots;
    private ImageSliderAdapter sliderAdapter;
    private LinearLayout dotsLayout;
    private ViewPager pager;
    /**
     * Raw list of image strings taken from the arguments, or a new empty list when there are none.
     */
    private List urls;

    /**
     * Stores the list under "url_list" and the product id under "arg_produto", the keys
     * onCreateView reads; the raw ArrayList is passed on unchecked as a list of strings.
     */
    public static ImageSliderFragment newInstance(ArrayList list, String produto) {
        ImageSliderFragment fragment = new ImageSliderFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("url_list", list);
        args.putString("arg_produto", produto);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupDots() {
        // The number of dots follows the adapter's page count, not the urls list directly.
        dotCount = sliderAdapter.getCount();
        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dots[i] = new ImageView(this.getActivity());
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 4 on the left and right, so adjacent dots sit 8 pixels apart.
            params.setMargins(4, 0, 4, 0);

            dotsLayout.addView(dots[i], params);
        }
        // Marks the first page as active; this assumes the adapter reports at least one page, or
        // dots[0] is out of bounds.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.active_dot));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View and = inflater.inflate(R.layout.image_slider_frag, container, false);

        pager = and.findViewById(R.id.view_pager);
        dotsLayout = and.findViewById(R.id.viewPagerCountDots);
        // Registered before the adapter is set, so page selections that follow setup are reported
        // to onPageSelected.
        pager.addOnPageChangeListener(this);

        // Stays null when there are no arguments and is passed to the adapter as is.
        String id = null;
        if (getArguments() != null) {
            urls = getArguments().getStringArrayList("url_list");
            id = getArguments().getString("arg_produto");
        } else {
            urls = new ArrayList();
        }
        String imgNotFoud = "NOIMAGE";

        // Always show at least one page, as a placeholder when there are no images
        if (urls.isEmpty()) {
            urls.add(imgNotFoud);
        }

        // Receives the urls list, which may now hold only the "NOIMAGE" placeholder string.
        sliderAdapter = new ImageSliderAdapter(getChildFragmentManager(), urls, id);
        pager.setAdapter(sliderAdapter);
        setupDots();

        return and;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Resets every dot first and then activates only the one at position, so exactly one dot
        // is active after each selection.
        for (int i = 0; i < dotCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dot));
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.active_dot));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
