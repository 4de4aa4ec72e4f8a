/*
 * Shows a web page in a dialog fragment whose URL comes from the argument bundle built by
 * newInstance. The views are looked up in onViewCreated, and onActivityCreated then configures the
 * WebView and starts the load, so it relies on that lifecycle order. WebViewController shows the
 * progress bar while a page loads and reveals the close button when it finishes. A load error
 * shows a toast and dismisses the dialog. Every dismissal, whether by the button, a cancel or an
 * error, notifies the optional OnFinishListener, and onResume sizes the window each time the
 * dialog comes back to the foreground.
 */
package br.com.midatec.afv.novidades;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.util.Utils;

public class NovidadesDialog extends DialogFragment implements View.OnClickListener {
    public static String EXTRA_URL = "EXTRA_URL";
    public static String TAG = "NovidadesDialog";
    private ProgressBar progressBar;
    private ImageButton buttonClose;
    private WebView webView;
    private OnFinishListener listener;

    /**
     * Inner (non-static) class, so it uses the enclosing dialog's progressBar and buttonClose
     * fields, which onViewCreated must already have set.
     */
    class WebViewController extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            buttonClose.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The fragment may already be detached when the callback arrives, so the toast is only
            // shown while an activity is present.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Erro:" + description, Toast.LENGTH_SHORT).show();
            }
            // Dismissal also runs onDismiss, so the finish listener fires on error as well.
            dismiss();
        }
    }

    @Override
    public int getTheme() {
        return R.style.CustomAppThemeNoTitleBar;
    }

    /**
     * Needs the views from onViewCreated and the EXTRA_URL argument, so the dialog has to be
     * created through newInstance.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initializeView() {
        setCancelable(true);
        buttonClose.setOnClickListener(this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setNetworkAvailable(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new NovidadesDialog.WebViewController());
        webView.loadUrl(getArguments().getString(EXTRA_URL));
    }

    /**
     * The URL travels in the arguments bundle rather than a field, so a recreated fragment reloads
     * the same page.
     */
    public static NovidadesDialog newInstance(String url) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_URL, url);
        NovidadesDialog fragment = new NovidadesDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imageButtonClose) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        // Inflates with the container as root, using the single-argument-root overload of inflate.
        return inflater.inflate(R.layout.layout_novidades, rootView);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Runs on every resume so the size is reapplied after rotation. On a landscape tablet the
     * width is 80% of the display, for example 1280 px gives 1280 * 80 / 100 = 1024 px. Otherwise
     * it fills the width, and the height always fills the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();

        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = Utils.isLandScapeTablet(getContext()) ? (size.x * 80) / 100 : WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        buttonClose = view.findViewById(R.id.imageButtonClose);
        webView = view.findViewById(R.id.webView);
    }

    public void setFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Skips showing when the manager already holds a fragment under this tag, so repeated calls do
     * not stack duplicate dialogs.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }

}
