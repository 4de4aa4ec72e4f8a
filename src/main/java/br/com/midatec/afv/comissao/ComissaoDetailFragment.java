/*
 * Shows the items of one closed commission, with a footer of totals and a filter by event. On
 * first creation the presenter loads the items by the commission's item code and delivers them
 * through the public setList. That stores them as the full list and asks the presenter to build
 * the filter options, which arrive through setFilter. The filter dialog calls onFilter, which
 * derives a filtered subset from the full list and shows it without replacing the full list. The
 * full list, the filters and the filtered subset are saved in the instance state and restored
 * without reloading.
 */
package br.com.midatec.afv.comissao;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.comissao.filtro.DialogFiltro;
import br.com.midatec.afv.comissao.filtro.Filtro;
import br.com.midatec.afv.dados.ComissaoFechada;
import br.com.midatec.afv.dados.ItemComissao;
import br.com.midatec.util.BaseFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;

import java.util.ArrayList;
import java.util.List;

public class ComissaoDetailFragment extends BaseFragment implements ItemComissaoView,
        DialogFiltro.OnFilterListener {

    public static final String EXTRA_COMISSAO = "comissao";
    private static final String EXTRA_LIST = "list";
    private static final String EXTRA_FILTERED_LIST = "filtered_list";
    private static final String EXTRA_FILTERS = "filters";

    private RecyclerView mRecyclerView;
    private ItemComissaoAdapter mAdapter;
    private ProgressDialog mProgress;
    private ItemComissaoPresenter mPresenter;
    private View mView;
    private TextView textValorTotal;
    private TextView textPercentualComissao;
    private TextView textBaseComissao;
    private View footerComissao;

    /**
     * mList holds the full, unfiltered items from the presenter or the saved state. mComissaoList
     * is only the empty list the adapter starts with.
     */
    private List<ItemComissao> mList,
            mComissaoList = new ArrayList<>();
    /**
     * An empty filtered list means no filter is applied, and the full list is shown instead.
     */
    private ArrayList<ItemComissao> mFilteredList = new ArrayList<>();
    /**
     * Null until the presenter calls setFilter or the state is restored; it is passed as is to the
     * filter dialog.
     */
    private ArrayList<Filtro> mFiltros;

    private void bindElements(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list_comissao);
        textValorTotal = (TextView) view.findViewById(R.id.cell_valor_total);
        textPercentualComissao = (TextView) view.findViewById(R.id.cell_percentual_comissao);
        textBaseComissao = (TextView) view.findViewById(R.id.cell_base_comissao);
        footerComissao = view.findViewById(R.id.footer_comissao);

        mAdapter = new ItemComissaoAdapter(getContext(), mComissaoList);
        mRecyclerView.setAdapter(mAdapter);

        bindProgress();
    }

    private void bindProgress() {
        mProgress = new ProgressDialog(getContext());
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);
    }

    public static ComissaoDetailFragment newInstance(ComissaoFechada comissao) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_COMISSAO, comissao);

        ComissaoDetailFragment fragment = new ComissaoDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // The child manager makes dialogs and placeholders children of this fragment.
        return getChildFragmentManager();
    }

    @Override
    public void hideLoad() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_comissao_detail_fragment, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_comissao_detail, container, false);

        // The presenter is kept if the view is recreated on the same instance; it is attached
        // again each time.
        if (mPresenter == null) {
            mPresenter = new ItemComissaoPresenter();
        }
        mPresenter.attachView(this);

        setHasOptionsMenu(true);

        return mView;
    }

    @Override
    public void onDestroy() {
        hideLoad();

        if (mPresenter != null) {
            mPresenter.detachView();
        }

        super.onDestroy();
    }

    @Override
    public void onFilter(List<Filtro> filtros) {
        // Each filter run starts from the full list. The subset is not narrowed further.
        mFilteredList.clear();

        for (ItemComissao item : mList) {
            for (Filtro filtro : filtros) {
                // An item is added once per filter whose event name matches. With events A, B, A
                // and filters [A], the subset is the two A items. Repeated filter names would add
                // an item more than once. The item's event must be non-null.
                if (item.getEvento().equals(filtro.getEventName())) {
                    mFilteredList.add(item);
                }
            }
        }

        // If nothing matches, or the filters are empty, the full list is shown. The false flag
        // keeps mList and the filter options unchanged.
        setList(mFilteredList.isEmpty() ? mList : mFilteredList, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filtrar) {
            DialogFiltro df = DialogFiltro.newInstance(mFiltros);
            df.setListener(this);
            df.showDialog(getSupportFragmentManager());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The cast requires mList to be an ArrayList. If mList is null, null is stored, and
        // restoring falls back to loading again.
        outState.putParcelableArrayList(EXTRA_LIST, (ArrayList<? extends Parcelable>) mList);

        // An empty list is created here so the saved state always holds a filter list, even if the
        // presenter never sent one.
        if (mFiltros == null) {
            mFiltros = new ArrayList<>();
        }
        outState.putParcelableArrayList(EXTRA_FILTERS, new ArrayList<>(mFiltros));
        outState.putParcelableArrayList(EXTRA_FILTERED_LIST, mFilteredList);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindElements(view);

        ComissaoFechada comissao = getArguments().getParcelable(EXTRA_COMISSAO);

        // Restoring happens only when a full list was saved; otherwise the load starts over.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList(EXTRA_LIST) != null) {
            mList = savedInstanceState.getParcelableArrayList(EXTRA_LIST);
            mFilteredList = savedInstanceState.getParcelableArrayList(EXTRA_FILTERED_LIST);
            mFiltros = savedInstanceState.getParcelableArrayList(EXTRA_FILTERS);
            // The filtered list may be missing from the bundle, so null is treated like no filter.
            setList(mFilteredList == null || mFilteredList.isEmpty() ? mList : mFilteredList, false);

        } else {
            // First creation, or no list saved yet: the presenter loads the items by the commission's item code.
            mPresenter.loadList(comissao.getCodigoItem());
        }
    }

    @Override
    public void setFilter(ArrayList<Filtro> filtros) {
        // Called by the presenter after createFilterList; these options feed the filter dialog.
        mFiltros = filtros;
    }

    @Override
    public void setList(List<ItemComissao> list) {
        // Presenter entry point; the true flag makes this list the new full list and rebuilds the
        // filters.
        setList(list, true);
    }

    @Override
    public void showError(int severityLevel, String message) {

    }

    @Override
    public void showError(int severityLevel, int messageId) {
        GuaDialog.showAlertaOk(getContext(), severityLevel, messageId);
    }

    @Override
    public void showError(String severityLevel, String message) {

    }

    @Override
    public void showLoad(int messageId) {
        if (mProgress != null) {
            mProgress.setMessage(getString(messageId));
            mProgress.show();
        }
    }

    @Override
    public void showToast(int messageId) {

    }

    @Override
    public void showToast(String message) {

    }

    private void setList(List<ItemComissao> list, boolean fromPresenter) {
        // list must be non-null. An empty list hides the recycler and footer and shows a
        // placeholder instead.
        if (list.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mView.findViewById(R.id.place_holder_container).setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().replace(R.id.place_holder_container, PlaceHolderFragment.newInstance(R.string.message_tarefa_place_holder_empty)).commit();
            footerComissao.setVisibility(View.GONE);

        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mView.findViewById(R.id.place_holder_container).setVisibility(View.GONE);
            // Only the adapter's displayed list changes; mComissaoList remains the adapter's
            // initial list.
            mAdapter.setList(list);
            mRecyclerView.smoothScrollToPosition(0);
            footerComissao.setVisibility(View.VISIBLE);

            Double totalValor = 0d,
                    totalBaseComissao = 0d,
                    totalBase = 0d,
                    totalBaseValida = 0d;

            for (ItemComissao item : list) {
                totalValor += item.getValor();

                // Only items with a positive value count toward the base totals, but every item
                // counts toward totalValor.
                if (item.getValor() > 0) {
                    totalBase += item.getValorBase();

                    if (item.getTipoLancamento() != null) {
                        // Only items whose launch type code is 6 count toward the weighted
                        // percentage, and a null launch type is skipped.
                        if (item.getTipoLancamento().getnCodigo() == 6) {
                            totalBaseComissao += item.getValorBase() * item.getValorPercentual();
                            totalBaseValida += item.getValorBase();
                        }
                    }
                }
            }

            textBaseComissao.setText(FormatUtil.toDecimalCifrao(totalBase));
            // This is a base-weighted average. Bases 100 and 300 with percentages 2 and 4 give
            // (200 + 1200) / 400 = 3.5. With no valid base it shows 0 instead of dividing by zero.
            textPercentualComissao.setText(FormatUtil.toDecimalCifrao(totalBaseValida > 0 ? totalBaseComissao / totalBaseValida : 0d));
            textValorTotal.setText(FormatUtil.toDecimalCifrao(totalValor));
        }

        // Only presenter deliveries replace mList and the filter options; filter results and
        // restores do not.
        if (fromPresenter) {
            mList = list;
            mPresenter.createFilterList(list);
        }
    }
}
