/*
 * Shows one product image with Picasso, loading it over HTTP(S) when the string looks like an
 * image URL and from a local file otherwise. Tapping the image opens ImagensProdutoViewerActivity
 * for the product.
 */
package app.fragment;

import br.com.midatec.afv.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.midatec.afv.produto.ImagensProdutoViewerActivity;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.regex.Pattern;

public class ImagemProdutoFragment extends Fragment {
    /**
     * Compiled once per instance in the constructor and used in onCreateView to decide between
     * remote and local loading.
     */
    private Pattern urlPattern;
    public ImagemProdutoFragment() {
        urlPattern = Pattern.compile("(http(s?):/)(/[^/]+)+\\.(?:jpe?g|gif|png)(\\?.*)?");
    }

    public static Fragment newInstance(String uri, String id) {
        ImagemProdutoFragment fragment =  new ImagemProdutoFragment();
        Bundle args = new Bundle();
        args.putString("arg_image", uri);
        args.putString("arg_produto", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View and = inflater.inflate(R.layout.gallery_item_frag, container, false);
        ImageView imageView = (ImageView) and.findViewById(R.id.multimidia);

        // Assumes the arguments were set by newInstance; getArguments() would otherwise be null
        // here.
        String imagePah = getArguments().getString("arg_image");
        String produto = getArguments().getString("arg_produto");
        // Remote image URLs are loaded directly, anything else as a local file
        if (urlPattern.matcher(imagePah).matches()) {
            // The remote branch loads at natural size, while the file branch below applies fit and
            // centerCrop; both show broken_image on error.
            Picasso.get().load(imagePah).error(R.drawable.broken_image).into(imageView);
        } else {
            Picasso.get()
                    .load(new File(imagePah))
                    .fit()
                    .centerCrop()
                    .error(ContextCompat.getDrawable(getContext(), R.drawable.broken_image))
                    .into(imageView);
        }
        // The path is wrapped in a File for the viewer in both branches.
        imageView.setOnClickListener(v -> ImagensProdutoViewerActivity.start(getContext(), produto, new File(imagePah)));

        return and;
    }
}
