/*
 * Shows one product page in one of two ways. When a Multimidia entry is given, its file from the
 * media storage folder is loaded into a zoomable web view. Otherwise the detail panel is shown
 * with the product's data sheet text. Both objects are read back from the fragment arguments that
 * newInstance stores.
 */
package app.fragment;

import br.com.midatec.afv.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.privario.model.Multimidia;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.util.view.TouchyWebView;

import app.storage.MediaStorage;

public class MultimidiaFragment extends Fragment {

    /**
     * Reads the Produto back from the arguments on each call; this requires newInstance to have
     * set them.
     */
    private Produto getProduto() {
        return getArguments().getParcelable("arg_produto");
    }

    /**
     * May return null, since newInstance accepts a null Multimidia; onCreateView picks the text
     * branch in that case.
     */
    private Multimidia getMultimidia() {
        return getArguments().getParcelable("arg_multimidia");
    }

    public static MultimidiaFragment newInstance(Produto produto, Multimidia multimidia) {
        Bundle args = new Bundle();
        MultimidiaFragment fragment = new MultimidiaFragment();
        args.putParcelable("arg_produto", produto);
        args.putParcelable("arg_multimidia", multimidia);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.multimidia_fragment, container, false);

        TouchyWebView multimidiaView = (TouchyWebView) v.findViewById(R.id.web_view);
        // Wide viewport with overview mode makes the loaded page fit the screen width, and zoom
        // lets the user enlarge it.
        multimidiaView.getSettings().setBuiltInZoomControls(true);
        multimidiaView.getSettings().setDefaultTextEncodingName("utf-8");
        multimidiaView.getSettings().setLoadWithOverviewMode(true);
        multimidiaView.getSettings().setUseWideViewPort(true);
        multimidiaView.getSettings().setSupportZoom(true);
        multimidiaView.getSettings().setBuiltInZoomControls(true);

        // Chooses the web view when there is a media entry, and the text panel otherwise.
        if (getMultimidia() != null) {
            String folder = MediaStorage.getInstance(getContext()).getFolderPath();
            multimidiaView.loadUrl("file://" + folder + "/" + getMultimidia().getPath());
            multimidiaView.setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.detalhe_view).setVisibility(View.VISIBLE);
            // The replacements are literal, not regex: "A(\n)B(\pipe)C" becomes "A", a line break,
            // and then "B|C".
            TextView textView = (TextView) v.findViewById(R.id.detalhe_text);
            // Stored data sheet encodes line breaks and pipes as placeholders
            textView.setText(getProduto().getFichaDeDados()
                    .replace("(\\n)", "\n")
                    .replace("(\\pipe)", "|"));
        }
        return v;
    }
}
