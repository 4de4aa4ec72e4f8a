/*
 * Screen listing recent product entries filtered by period. The spinner's selection starts an
 * UltimasEntradasTask for that number of days. Its result fills a ProdutoListAdapter, updates the
 * total count and switches between the list and an empty-state placeholder fragment. Only one
 * search task lives at a time under a fixed tag, and the entries cache that the task fills in the
 * application object is cleared when the activity is destroyed. Discount, comparison and wish-list
 * features are turned off here.
 */
package br.com.midatec.afv.produto;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.FiltroSpinner;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UltimasEntradasActivity extends ProdutoBaseActivity implements AdapterView.OnItemSelectedListener{

    /**
     * Fragment tag used to find and replace the running search.
     */
    private static final String BUSCA_ENTRADAS = "busca_entradas";
    private RecyclerView mRecyclerView;
    private ProdutoListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ultimas_entradas_produto);
        bindToolbar();
        bindSpinner();
        // The spinner's first onItemSelected arrives after layout, so the recycler and adapter
        // exist by the time the first search starts and its result is shown.
        bindRecycler();
    }

    private void bindSpinner(){
        List<FiltroSpinner> filtroSpinners = new ArrayList<>();

        // Each option's value is passed as the day count; 0 is the "all entries" choice.
        filtroSpinners.add(new FiltroSpinner(0, getString(R.string.todas_entradas)));
        filtroSpinners.add(new FiltroSpinner(7, getString(R.string.ha_uma_semana)));
        filtroSpinners.add(new FiltroSpinner(30, getString(R.string.ha_um_mes)));
        filtroSpinners.add(new FiltroSpinner(90, getString(R.string.ha_tres_meses)));

        Spinner spinner = (Spinner) findViewById(R.id.spinner_filtro_entradas);
        ArrayAdapter<FiltroSpinner> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_normal_item, filtroSpinners);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_normal_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(this);
    }

    private void bindRecycler(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_ultimas_entradas);
        // Landscape tablets get a two-column grid, other devices a vertical list.
        if (Utils.isLandScapeTablet(this)) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        }
        // Starts with an empty list so mAdapter exists before showPlaceholder reads it.
        setAdapter(Collections.EMPTY_LIST);
    }

    private void setAdapter(List<EntradaProduto> produtoList){
        // The count label is updated on every load, including empty ones.
        ViewUtil.setValue(produtoList.size(), findViewById(R.id.textViewCountTotal));
        // The adapter is created once, and later loads only swap its list.
        if(mAdapter  == null) {
            mAdapter = new ProdutoListAdapter(this, produtoList, this);
            mRecyclerView.setAdapter(mAdapter);
        }else{
            mAdapter.setList(produtoList);
        }
    }

    private void showPlaceholder(){
        // Relies on mAdapter having been set in bindRecycler.
        if(mAdapter.getItemCount() > 0){
            mRecyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.placeholder).setVisibility(View.GONE);
        }else{
            mRecyclerView.setVisibility(View.GONE);
            findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
            // A new placeholder fragment replaces the old one on each empty result.
            PlaceHolderFragment fragment = PlaceHolderFragment.newInstance(R.string.empty_produto_entradas);
            getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();
        }
    }

    private void startTask(int dias) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        UltimasEntradasTask mTaskFragment  = (UltimasEntradasTask) fm.findFragmentByTag(BUSCA_ENTRADAS);
        // A previous search is cancelled and removed, so only the latest period's search stays
        // active.
        if(mTaskFragment != null){
            mTaskFragment.cancel();
            ft.remove(mTaskFragment).commit();
            // A committed transaction cannot be reused, so a fresh one is started for the add.
            ft = fm.beginTransaction();
        }

        // "E" is the entry type passed to the task, which also uses it in its cache key.
        mTaskFragment = UltimasEntradasTask.newInstance("E", dias);
        // The listener must be attached before the add is committed, because the task captures it
        // when the fragment is created.
        mTaskFragment.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public void onBegin(int taskId) {
                showLoad(R.string.preparando_busca);
            }

            @Override
            public void onUpdate(Progress progress, Progress totalProgress) {

            }

            @Override
            public void onSuccess(int taskId, Object resultado) {
                List<EntradaProduto> produtoList = (List<EntradaProduto>) resultado;
                setAdapter(produtoList);
                showPlaceholder();
                hideLoad();
            }

            @Override
            public void onError(int taskId, Exception error) {
                // On failure the list is emptied, so the screen shows the placeholder instead of
                // stale entries.
                setAdapter(Collections.EMPTY_LIST);
                showPlaceholder();
                hideLoad();
                //TODO implementar erro
            }

            @Override
            public void onFinish(TaskFragment taskFragment) {
                // Lets the task fragment remove itself through this activity's fragment manager.
                taskFragment.finish(getSupportFragmentManager());
            }

            @Override
            public Context getmContext() {
                return UltimasEntradasActivity.this;
            }
        });
        ft.add(mTaskFragment, BUSCA_ENTRADAS).commit();
    }

    /**
     * The discount callbacks do nothing because enableDesconto and enableDescontoProgressivo
     * return false on this screen.
     */
    @Override
    public void onShowDescontoProgressivo(Produto produto, double preco) {

    }

    @Override
    public void onDesconto(Parcelable result) {

    }

    @Override
    public boolean enableComparacao() {
        return false;
    }

    @Override
    public boolean enableDesconto() {
        return false;
    }

    @Override
    public boolean enableDescontoProgressivo() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the cache makes the next visit query the repository again instead of reusing
        // stored results.
        GuaApp.getInstance().clearEntradaCache();
    }

    @Override
    protected void updateWishListCount(int newCount) {
        //não tem lista para atualizar
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the selected filter object rather than the position; every selection, including
        // the initial one, restarts the search.
        FiltroSpinner filtro = (FiltroSpinner) parent.getSelectedItem();
        startTask(filtro.getValor());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
