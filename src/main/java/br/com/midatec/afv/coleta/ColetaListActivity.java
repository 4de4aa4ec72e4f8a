package br.com.midatec.afv.coleta;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.coleta.adapter.ColetaListAdapter;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaConcorrente;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The coletas of the month, newest first. A coleta opens in ColetaMainActivity; one not sent yet
 * can be deleted from its row menu.
 */
public class ColetaListActivity extends BaseAppCompactActivity implements ColetaView.ListColetaView,
        ColetaListAdapter.OnClickListener {

    private ColetaPresenter mPresenter;
    private ColetaListAdapter mAdapter;
    private ProgressBar mProgress;
    private boolean mVoltou;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coleta_list);
        bindToolbar();
        mProgress = findViewById(R.id.progress_coleta);
        RecyclerView recyclerView = findViewById(R.id.list_coleta);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ColetaListAdapter(this, new ArrayList<>(), this);
        recyclerView.setAdapter(mAdapter);

        mPresenter = new ColetaPresenter();
        mPresenter.attachView(this);
        mPresenter.loadList(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mVoltou = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mVoltou) {
            mVoltou = false;
            mAdapter.resetSelection();
            mPresenter.loadList();
        }
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onClick(Coleta coleta) {
        ColetaMainActivity.start(this, coleta);
    }

    @Override
    public void onExcluir(Coleta coleta, int position) {
        mPresenter.excluirColeta(coleta, position);
    }

    @Override
    public void setList(List<Coleta> data) {
        mAdapter.setList(data);
        findViewById(R.id.text_view_empty).setVisibility(data == null || data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void excluirColeta(int position) {
        mAdapter.getList().remove(position);
        mAdapter.notifyItemRemoved(position);
    }

    // The items and competitors of a coleta are handled in ColetaMainActivity; this list starts
    // none of those actions.
    @Override
    public void showDialogConcorrentes(List<ColetaConcorrente> data) {
    }

    @Override
    public void finishConcorrente() {
    }

    @Override
    public void excluirConcorrente(int position) {
    }

    @Override
    public void excluirItem(int position) {
    }

    @Override
    public ColetaPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showLoad(int resMessage) {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoad() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void showError(int titulo, String message) {
        GuaDialog.showToast(this, message);
    }

    @Override
    public void showError(int titulo, int message) {
        GuaDialog.showToast(this, message);
    }

    @Override
    public void showError(String titulo, String message) {
        GuaDialog.showToast(this, message);
    }

    @Override
    public void showToast(int message) {
        GuaDialog.showToast(this, message);
    }

    @Override
    public void showToast(String message) {
        GuaDialog.showToast(this, message);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
