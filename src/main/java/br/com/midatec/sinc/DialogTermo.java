/*
 * Shows a terms text in a non-cancelable dialog and reports accept or reject to an OnTermoResult.
 * The text comes from the fragment arguments: a URL is loaded into a WebView with JavaScript on,
 * and anything else is converted to HTML and loaded inline. WebViewController drives setLoading,
 * so the accept button stays disabled while a page loads. The buttons report only when a listener
 * exists. The toolbar navigation always rejects and closes, and a page load error shows a toast
 * and closes without a result.
 */
package br.com.midatec.sinc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

public class DialogTermo extends BaseDialog implements View.OnClickListener {

    public static final String TAG = DialogTermo.class.getName();

    private static final String EXTRA_TERMO = "extra_termo";

    private static final String EXTRA_TITLE = "extra_title";

    private WebView mWebView;

    private ProgressBar mProgressBar;

    private Button mButtonAceito;

    private Button mButtonRejeito;

    private OnTermoResult mOnTermoResult;

    /**
     * Both strings are stored in the arguments bundle so they survive fragment recreation.
     */
    public static DialogTermo newInstance(String termo, String title) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TERMO, termo);
        args.putString(EXTRA_TITLE, title);
        DialogTermo dialogo = new DialogTermo();
        dialogo.setArguments(args);
        return dialogo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_termo, container, false);
    }

    @Override
    protected void init(View v) {
        // Back presses and outside taps cannot close the dialog, so the user must accept, reject
        // or use the toolbar navigation. The click listeners are set after bindViews, because that
        // step looks up the buttons.
        setCancelable(false);
        bindViews(v);
        bindToolbar(v);
        initialize();

        mButtonAceito.setOnClickListener(this);
        mButtonRejeito.setOnClickListener(this);
    }

    private void bindToolbar(View v){
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle( getTitle() );
        // Navigation counts as a rejection and closes the dialog even when no listener is set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mOnTermoResult != null) {
                    mOnTermoResult.onReject();
                }
                dismiss();
            }
        });
    }

    private void bindViews(View v) {
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_web_view);
        mButtonAceito = (Button) v.findViewById(R.id.button_acordo);
        mButtonRejeito = (Button) v.findViewById(R.id.button_rejeitar);
        mWebView = (WebView) v.findViewById(R.id.web_view);
        // Accept starts disabled and is only enabled when a page finishes loading.
        Utils.disableButton( mButtonAceito );
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialize(){
        String termo = getTermo();

        mWebView.setNetworkAvailable(true);

        mWebView.setHorizontalScrollBarEnabled(false);

        // The client is set before any load, so the first onPageStarted/onPageFinished pair
        // reaches setLoading.
        mWebView.setWebViewClient(new WebViewController());

        // Only the URL branch turns on JavaScript and the wide viewport; inline text keeps the
        // default settings.
        if( isURL( termo )) {
            final WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            mWebView.setHorizontalScrollBarEnabled(false);
            // pega apenas a url
            mWebView.loadUrl( termo.trim() );
        } else {
            String html = StringUtils.toHtml( termo ).toString();
            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    private String getTermo(){
        if( getArguments() != null ) {
            // Empty string when there are no arguments or no terms key.
            return getArguments().getString(EXTRA_TERMO, "");
        }
        return "";
    }

    private String getTitle(){
        if( getArguments() != null ) {
            // Falls back to "Termo" when the arguments or the title key are missing.
            return getArguments().getString(EXTRA_TITLE, "Termo" );
        }
        return "Termo";
    }

    public void setOnTermoResult(OnTermoResult onTermoResult) {
        this.mOnTermoResult = onTermoResult;
    }



    private void setLoading(boolean isLoading){
        mProgressBar.setVisibility( isLoading ? View.VISIBLE : View.GONE );
        if(isLoading) {
            Utils.disableButton( mButtonAceito );
        } else {
            Utils.enableButton( mButtonAceito );
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that implements OnTermoResult becomes the listener. setOnTermoResult can
        // set one otherwise, and whichever call runs later wins.
        if( context instanceof OnTermoResult) {
            mOnTermoResult = (OnTermoResult) context;
        }
    }

    @Override
    public void onClick(View v) {

        // Without a listener the click is ignored and the dialog stays open.
        if( mOnTermoResult == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.button_acordo:
                mOnTermoResult.onAccept();
            break;
            case R.id.button_rejeitar:
                mOnTermoResult.onReject();
            break;
        }

        dismiss();
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public void onResume() {
        // On tablets only, changeWidth(80) is applied before the base resume runs.
        if(Utils.isTablet( getContext() ) ) {
            changeWidth(80);
        }
        super.onResume();
    }

    private boolean isURL(String termo) {
        return StringUtils.isURL(termo);
    }

    public interface OnTermoResult{

        void onAccept();

        void onReject();
    }

    class WebViewController extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            setLoading(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Finishing a page enables accept again. A new navigation disables it again through
            // onPageStarted or shouldOverrideUrlLoading.
            setLoading(false);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            if( getActivity() != null ){
                Toast.makeText(getActivity(), "Erro:" + description,
                        Toast.LENGTH_SHORT).show();
            }

            // Closes without calling onAccept or onReject, so the listener gets no result for a
            // failed load.
            dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView's default handling. Links that pass isURL are
            // loaded into this same WebView, and other links are dropped.
            if( isURL(url) ) {
                setLoading(true);
                view.loadUrl(url);
            }
            return true;
        }
    }
}
