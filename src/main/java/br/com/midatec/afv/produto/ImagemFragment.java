/*
 * Fragment that shows one image from a local file path, given through newInstance and kept in the
 * arguments. Picasso loads the file, scales it to the view with fit and centerCrop, and falls back
 * to the quadro_branco drawable when loading fails.
 */
package br.com.midatec.afv.produto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.io.File;

import br.com.midatec.afv.R;

public class ImagemFragment extends Fragment {
    private static final String EXTRA_IMAGEM = "extra_imagem";

    /**
     * Returns an empty path when the fragment has no arguments, so the load gets an empty path
     * instead of a null one.
     */
    private String getImagem() {
        if (getArguments() != null) {
            return getArguments().getString(EXTRA_IMAGEM);
        }

        return "";
    }

    public static ImagemFragment newInstance(String imagem) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_IMAGEM, imagem);

        ImagemFragment imagemFragment = new ImagemFragment();
        imagemFragment.setArguments(bundle);
        return imagemFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.item_imagem, container, false);

        // fit() waits until the ImageView is measured and resizes to it, and centerCrop() needs
        // such a resize; any load error shows the fallback drawable.
        Picasso.get()
                .load(new File(getImagem()))
                .fit()
                .centerCrop()
                .error(R.drawable.quadro_branco)
                .into((ImageView) view.findViewById(R.id.image));

        return view;
    }
}
