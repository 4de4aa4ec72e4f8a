/*
 * Shows an invoice's items and footer totals and serves as the view driven by
 * DetailsFaturamentoPresenter. newInstance stores the Faturamento in the fragment arguments.
 * onCreateView inflates the layout, binds views, installs an empty adapter and attaches the
 * presenter. onActivityCreated asks the presenter to load the items. The presenter then calls back
 * showLoad, showItens or a placeholder, hideLoad and the footer setters. The options menu opens
 * the documents screen or the invoice's tracking link.
 */
package br.com.midatec.afv.faturamento.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.afv.dados.ItemFaturamento;
import br.com.midatec.afv.faturamento.documentos.DocumentosActivity;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailsFaturamentoFragment extends Fragment implements DetailsFaturamentoView {

    public static final String TAG = "DetailsFaturamentoFragment";
    /**
     * Shown in each footer field by clearFooter while the totals are being recomputed.
     */
    private static final String DEFAULT_CLEAR = "-";

    public static final String EXTRA_FATURAMENTO = "extra_faturamento";

    private RecyclerView mRecylerItens;
    private DetailsFaturamentoPresenter mPresenter;
    private FrameLayout mPlaceholder;
    private DetailsFaturamentoAdapter mAdapter;
    private ProgressBar mProgress;
    private TextView mTextComissaoMedia;
    private TextView mTextValorTotal;
    private TextView mTextValorComissao;
    /**
     * Kept only so onDestroy can clear the menu.
     */
    private Menu mMenu;


    /**
     * Stored as a Parcelable in the arguments, so the invoice survives fragment recreation.
     */
    public static DetailsFaturamentoFragment newInstance(Faturamento faturamento) {

        final Bundle args = new Bundle();
        final DetailsFaturamentoFragment fragment = new DetailsFaturamentoFragment();
        args.putParcelable(EXTRA_FATURAMENTO, faturamento);
        fragment.setArguments(args);

        return fragment;
    }

    private void bindViews(View v) {
        mTextComissaoMedia = (TextView) v.findViewById(R.id.det_invoice_comissao_media);
        mTextValorTotal = (TextView) v.findViewById(R.id.det_invoice_valor_total);
        mTextValorComissao = (TextView) v.findViewById(R.id.det_invoice_valor_comissao);
        mPlaceholder = (FrameLayout) v.findViewById(R.id.placeholder_layout);
        mRecylerItens = (RecyclerView) v.findViewById(R.id.recyclerView);
        mProgress = (ProgressBar) v.findViewById(R.id.progress_det_faturamento_frag);
    }

    private void bindRecyclerViewEAdapter() {
        // Starts empty; showItens later hands the loaded list to the adapter through setList.
        mAdapter = new DetailsFaturamentoAdapter(getContext(), new ArrayList<ItemFaturamento>());
        mRecylerItens.setHasFixedSize(true);
        mRecylerItens.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mRecylerItens.setAdapter(mAdapter);
    }

    private Faturamento getFaturamento() {
        // Reads the arguments on every call. The tracking handler edits the returned Faturamento
        // and then reads it again through this method.
        return (getArguments() != null) ? getArguments().<Faturamento>getParcelable(EXTRA_FATURAMENTO) : null;
    }

    private void showPlaceholder(String mensagem){
        mPlaceholder.setVisibility(View.VISIBLE);
        mRecylerItens.setVisibility(View.GONE);
        PlaceHolderFragment fragment = PlaceHolderFragment.newInstance(mensagem);
        // The message is hosted as a child fragment in mPlaceholder, and replace keeps repeated
        // calls from stacking placeholders.
        getSupportFragmentManager().beginTransaction().replace(mPlaceholder.getId(), fragment).commit();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already created and attached mPresenter, so this call relies on that
        // order. It also runs after every recreation, reloading the items.
        mPresenter.buscaItens(getFaturamento());

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
        inflater.inflate(R.menu.menu_details_faturamento, menu);

        // Toggles the item at position 1 of the inflated menu: it is visible only when the
        // tracking link isn't blank after trimming. A link of "  " hides it.
        if (getFaturamento() != null && getFaturamento().getLinkRastreamento() != null && !StringUtils.isNullOrEmpty(getFaturamento().getLinkRastreamento().trim())) {
            menu.getItem(1).setVisible(true);
        }else {
            menu.getItem(1).setVisible(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_details_faturamento,
                container,
                false);
        bindViews(v);
        bindRecyclerViewEAdapter();

        // A surviving fragment instance reuses its presenter, and only the new view is attached.
        if (mPresenter == null) {
            mPresenter = new DetailsFaturamentoPresenter();
        }
        mPresenter.attachView(this);

        return v;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        if (mMenu != null) {
            mMenu.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both checks run independently, and super is always called afterwards.
        if(item.getItemId() == R.id.menu_imagens){
            DocumentosActivity.start(getContext(), getFaturamento());
        }

        if(item.getItemId() == R.id.menu_rastrear){

            if (getFaturamento() != null && getFaturamento().getLinkRastreamento() != null) {

                if(!getFaturamento().getLinkRastreamento().contains("https://") && !getFaturamento().getLinkRastreamento().contains("http://"))
                    getFaturamento().setLinkRastreamento("https://" + getFaturamento().getLinkRastreamento());

                // All spaces are removed after prefixing, and the result is stored back, so later
                // taps reuse the normalized link.
                getFaturamento().setLinkRastreamento(getFaturamento().getLinkRastreamento().replace(" ", ""));

                final Uri uri = Uri.parse(getFaturamento().getLinkRastreamento());
                // ACTION_VIEW leaves the choice of app that opens the link to the system.
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void clearFooter() {
        // All three footer fields show "-" until the presenter posts fresh totals.
        setFooterComissaoMedia(DEFAULT_CLEAR);
        setFooterVrComissao(DEFAULT_CLEAR);
        setFooterVrTotal(DEFAULT_CLEAR);
    }

    @Override
    public void hideLoad() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void setFooterComissaoMedia(String valor) {
        mTextComissaoMedia.setText(valor);
    }

    @Override
    public void setFooterVrComissao(String valor) {
        mTextValorComissao.setText(valor);
    }

    @Override
    public void setFooterVrTotal(String valor) {
        mTextValorTotal.setText(valor);
    }

    @Override
    public void showItens(List<ItemFaturamento> itens) {
        mPlaceholder.setVisibility(View.GONE);
        mRecylerItens.setVisibility(View.VISIBLE);
        mAdapter.setList(itens);
    }

    @Override
    public void showLoad(int message) {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPlaceHolderEmpty() {
        showPlaceholder(getString(R.string.faturamento_itens_vazio));
    }

    @Override
    public void showPlaceHolderError() {
        showPlaceholder(getString(R.string.faturamento_itens_erro));
    }

    /**
     * The generic MvpView messages are no-ops here; failures surface only through the error
     * placeholder.
     */
    @Override
    public void showToast(int message) { /* VAZIO */}

    @Override
    public void showError(int title, int message) { /* VAZIO */}

    @Override
    public void showError(int title, String message) { /* VAZIO */}

    @Override
    public void showToast(String message) { /* VAZIO */}

    @Override
    public void showError(String title, String message) { /* VAZIO */}


}
