/*
 * Lists AdapterClienteCorte entries for clients, narrowed by an optional period and a search
 * query, in either a one-pane or a two-pane layout. Every change of filter or query goes through
 * executeTaskCorte. It stores the filter, refreshes the filter badge and adds a CorteTask
 * fragment. That fragment's listener shows a load dialog, hands the result to loadingListCorte and
 * then dismisses the dialog. The adapter calls back through CorteListAdapter.OnMenuOptionListener
 * to open contacts, client details or the cut detail. The detail goes into a side fragment when
 * the detail container exists and into CorteDetailActivity otherwise. The filter and the current
 * list are saved in the instance state, so a recreated activity shows them again without running
 * the task.
 */
package br.com.midatec.afv.cortes;

import br.com.midatec.afv.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.cliente.ClienteDetailActivity;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.cliente.SearchViewCustom;
import br.com.midatec.afv.contatos.ContatosActivity;
import br.com.midatec.afv.cortes.filtro.DialogFiltro;
import br.com.midatec.afv.cortes.filtro.Filtro;
import br.com.midatec.afv.dados.AdapterClienteCorte;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CorteListActivity extends AppCompatActivity implements SearchViewCustom.OnQueryTextListener,
        CorteListAdapter.OnMenuOptionListener {

    /**
     * Tag under which each CorteTask fragment is added to the support fragment manager.
     */
    private static final String EXTRA_BUSCA_CORTES = "BUSCA_CORTES";
    /**
     * Bundle keys for the filter and the loaded list, written in onSaveInstanceState and read back
     * in onCreate.
     */
    private static final String EXTRA_FILTRO = "FILTRO";
    private static final String EXTRA_LIST_CORTES = "LIST_CORTES";
    private CorteListAdapter mAdapter;
    /**
     * Holds R.id.container, where the empty-list placeholder fragment is placed; it is shown only
     * when a result is empty.
     */
    private FrameLayout mContainerEmpty;
    private FrameLayout mContainerLayout;
    /**
     * Current filter; the search callbacks change its query in place, while the filter dialog
     * replaces it with the instance it returns.
     */
    private Filtro mFiltro;
    /**
     * Stays null until onCreateOptionsMenu runs, so badge refreshes requested before then are
     * skipped.
     */
    private Menu mMenu;
    private SearchViewCustom mSearchView;
    /**
     * True only when the inflated layout contains R.id.cortes_detail_container.
     */
    private boolean mTwoPane;

    /**
     * The adapter starts with an empty list; rows arrive later through setList in
     * loadingListCorte.
     */
    private void bindRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rv_main);
        mAdapter = new CorteListAdapter(this, Collections.emptyList(), this);
        recyclerView.setAdapter(mAdapter);
    }

    private void bindSearchView() {
        mSearchView = findViewById(R.id.search_view);
        mSearchView.setOnQueryTextListener(this);
        // Both open and close callbacks do nothing and return false.
        mSearchView.setOnOpenCloseListener(new SearchViewCustom.OnOpenCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }

            @Override
            public boolean onOpen() {
                return false;
            }
        });
    }

    private void bindToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        // The action bar is non-null here because the toolbar was installed on the previous line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Only a period counts toward the badge, so the value is 0 or 1; a search query is never
     * counted.
     */
    private int countFilters() {
        return mFiltro.hasPeriod() ? 1 : 0;
    }

    /**
     * The filter becomes the current one before the badge refresh so the count reflects it. Each
     * call adds a new task fragment, which removes itself in onFinish.
     */
    private void executeTaskCorte(Filtro filtro) {
        mFiltro = filtro;
        setMenuBadgeCount();
        TaskFragment taskFragment = CorteTask.newInstance(filtro);
        taskFragment.attachListener(new TaskFragment.OnTaskListener<List<AdapterClienteCorte>>() {

            @Override
            public Context getmContext() {
                return CorteListActivity.this;
            }

            @Override
            public void onBegin(int i) {
                showLoad();
            }

            @Override
            public void onError(int i, Exception e) {
                hideLoad();
                GuaDialog.showToast(CorteListActivity.this, R.string.erro_desconhecido);
            }

            @Override
            public void onFinish(TaskFragment taskFragment) {
                taskFragment.finish(getSupportFragmentManager());
            }

            @Override
            public void onSuccess(int i, List<AdapterClienteCorte> list) {
                // The list is applied before the load dialog is dismissed.
                loadingListCorte(list);
                hideLoad();
            }

            @Override
            public void onUpdate(Progress progress, Progress progress1) {
            }
        });
        getSupportFragmentManager().beginTransaction().add(taskFragment, EXTRA_BUSCA_CORTES).commit();
    }

    private void hideLoad() {
        // The dismissal is posted to the current thread's Handler, so the lookup runs after
        // messages already queued. dismissAllowingStateLoss avoids an exception if the activity
        // state was already saved.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The LOAD_DIALOG tag is the one used to find the dialog from showLoad; if none is
                // found, nothing happens.
                DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("LOAD_DIALOG");
                if (fragment != null) {
                    fragment.dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * An empty list swaps the content layout for a placeholder fragment; a non-empty list shows
     * the content layout again. In two-pane mode any open detail fragment is removed, so the side
     * pane does not keep showing an entry from the previous result.
     */
    private void loadingListCorte(List<AdapterClienteCorte> list) {
        if (list.isEmpty()) {
            mContainerLayout.setVisibility(View.GONE);
            mContainerEmpty.setVisibility(View.VISIBLE);
            PlaceHolderFragment placeHolderFragment = PlaceHolderFragment.newInstance(R.string.placeholder_empty_list_corte);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, placeHolderFragment).commit();
        } else {
            mContainerLayout.setVisibility(View.VISIBLE);
            mContainerEmpty.setVisibility(View.GONE);
        }

        if (isTwoPanel()) {
            Fragment fragment = getFragManager().findFragmentByTag("CORTE_DETAIL_FRAGMENT");
            if (fragment != null) {
                getFragManager().beginTransaction().remove(fragment).commit();
            }
        }
        // The adapter's setList also clears its selected row.
        mAdapter.setList(list);
    }

    /**
     * The filter icon must be a LayerDrawable with a R.id.badge layer for ViewUtil to draw the
     * count.
     */
    private void setMenuBadgeCount() {
        if (mMenu != null) {
            ViewUtil.setBadgeCount(this, (LayerDrawable) mMenu.findItem(R.id.action_filter).getIcon(), countFilters(), R.id.badge);
        }
    }

    /**
     * Cancelling reruns the query only when the dialog's filter differs from the current one by
     * equals; applying always reruns it.
     */
    private void showFiltroDialog() {
        DialogFiltro dialogFiltro = DialogFiltro.newInstance(mFiltro);
        dialogFiltro.setListener(new DialogFiltro.OnFilterListener() {
            @Override
            public void onCancel(Filtro filtro) {
                if (!mFiltro.equals(filtro)) {
                    executeTaskCorte(filtro);
                }
            }
            @Override
            public void onFilter(Filtro filtro) {
                executeTaskCorte(filtro);
            }
        }).showDialog(getSupportFragmentManager());

    }

    /**
     * Removed again by hideLoad through the LOAD_DIALOG tag.
     */
    private void showLoad() {
        LoadDialog.newInstance(R.string.placeholder_wait_load_data).show(getSupportFragmentManager());
    }

    /**
     * The methods from here to onVisualizarClientes serve the adapter's OnMenuOptionListener
     * callbacks.
     */
    @Override
    public FragmentManager getFragManager() {
        return getSupportFragmentManager();
    }

    @Override
    public Context getListenerContext() {
        return this;
    }

    @Override
    public boolean isTwoPanel() {
        return mTwoPane;
    }

    @Override
    public void onContatos(Cliente cliente) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, ContatosActivity.class);

        // ContatosActivity receives only the client code, under extra_codigo_cliente.
        bundle.putString("extra_codigo_cliente", cliente.getCodigoCliente());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cortes);
        // Two-pane mode is detected from the layout chosen for the device, not from a setting.
        if (findViewById(R.id.cortes_detail_container) != null) {
            mTwoPane = true;
        }

        // Views are bound before the lists and containers are used, because loadingListCorte needs
        // mAdapter and both containers.
        bindToolbar();
        bindSearchView();
        bindRecyclerView();
        mFiltro = new Filtro();
        mContainerEmpty = findViewById(R.id.container);
        mContainerLayout = findViewById(R.id.content_layout);

        // On first launch a query runs at once with the default filter; on recreation the saved
        // filter and list are used and no task runs.
        if (savedInstanceState != null) {
            mFiltro = savedInstanceState.getParcelable(EXTRA_FILTRO);

            ArrayList<AdapterClienteCorte> listSaved = savedInstanceState.getParcelableArrayList(EXTRA_LIST_CORTES);
            if (listSaved != null) {
                loadingListCorte(listSaved);
            }
        } else {
            executeTaskCorte(mFiltro);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_desempenho, menu);
        mMenu = menu;
        // Refreshed here because executeTaskCorte may already have run in onCreate, while mMenu
        // was still null.
        setMenuBadgeCount();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The Up arrow behaves like the back button.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            }
            case R.id.action_filter: {
                showFiltroDialog();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reacts only when the text becomes blank, such as "" or "  ". It stores that text as the
     * query and reruns the task, so the list returns to its unsearched state; typing non-blank
     * text does nothing until submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.trim().isEmpty()) {
            mFiltro.setQuery(newText);
            executeTaskCorte(mFiltro);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Changes the current filter object in place, and that same instance is passed on as the
        // new filter.
        mFiltro.setQuery(query);
        executeTaskCorte(mFiltro);
        mSearchView.hideKeyboard();
        return true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_FILTRO, mFiltro);
        // Saving the adapter's list lets onCreate restore it without querying again.
        outState.putParcelableArrayList(EXTRA_LIST_CORTES, (ArrayList<? extends Parcelable>) mAdapter.getList());
    }

    @Override
    public void onShowDetailClienteCortes(Cliente cliente, AdapterClienteCorte adapterClienteCorte) {
        // The fragment is tagged CORTE_DETAIL_FRAGMENT, the tag loadingListCorte uses to remove it
        // after a reload. In one-pane mode the entry and filter travel as CLIENTE_CORTE and FILTRO
        // extras.
        if (isTwoPanel()) {
            CorteDetailFragment fragment = CorteDetailFragment.newInstance(adapterClienteCorte, mFiltro);
            getSupportFragmentManager().beginTransaction().replace(R.id.cortes_detail_container, fragment, "CORTE_DETAIL_FRAGMENT").commit();
        } else {
            Intent intent = new Intent(this, CorteDetailActivity.class);
            intent.putExtra("CLIENTE_CORTE", adapterClienteCorte);
            intent.putExtra("FILTRO", mFiltro);
            startActivity(intent);
        }
    }

    /**
     * ClienteDetailActivity receives the client code under item_id.
     */
    @Override
    public void onVisualizarClientes(String codigoCliente) {
        Intent intent = new Intent(this, ClienteDetailActivity.class);
        intent.putExtra("item_id", codigoCliente);
        startActivity(intent);
    }
}
