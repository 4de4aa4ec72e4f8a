package br.com.midatec.afv.verba.manutencao;

import android.content.Context;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.verba.destino.DestinoVerbaActivity;
import br.com.midatec.afv.verba.destino.DestinoVerbaPresenter;
import br.com.midatec.afv.verba.destino.DestinoVerbaView;
import br.com.midatec.afv.verba.movimentacao.MovimentacaoVerbaActivity;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The representatives' verba balances: a transfer starts from a balance (DestinoVerbaActivity picks
 * the destination), and the balances are read again when it comes back done.
 */
public class ManutencaoVerbaActivity extends BaseAppCompactActivity implements DestinoVerbaView,
        VerbaRepresentanteAdapter.VerbaActionListener {

    private static final int TRANSFERENCIA_REQUEST_CODE = 1002;

    private VerbaRepresentanteAdapter mAdapter;
    private RecyclerView mRecyclerViewVerbas;
    private ProgressBar mProgress;
    private DestinoVerbaPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manutencao_verba);
        bindToolbar();
        mProgress = findViewById(R.id.progress_verbas);

        mAdapter = new VerbaRepresentanteAdapter(this, new ArrayList<>(), true);
        mAdapter.setListener(this);
        mRecyclerViewVerbas = findViewById(R.id.recycler_view_verbas);
        mRecyclerViewVerbas.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecyclerViewVerbas.setAdapter(mAdapter);

        mPresenter = new DestinoVerbaPresenter();
        mPresenter.attachView(this);
        mPresenter.buscaSaldos(null, null);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TRANSFERENCIA_REQUEST_CODE && resultCode == RESULT_OK) {
            mPresenter.buscaSaldos(null, null);
        }
    }

    @Override
    public void onTransferirVerba(SaldoVerba saldoVerba, List<SaldoVerba> listaSaldo) {
        DestinoVerbaActivity.start(this, TRANSFERENCIA_REQUEST_CODE, saldoVerba);
    }

    @Override
    public void onVerbaClick(SaldoVerba saldoVerba) {
    }

    @Override
    public void onVerMovimentacoes(SaldoVerba saldoVerba) {
        MovimentacaoVerbaActivity.start(this, TRANSFERENCIA_REQUEST_CODE, saldoVerba);
    }

    @Override
    public void showPlaceholderEmpty() {
        findViewById(R.id.frame_layout_placeholder).setVisibility(View.VISIBLE);
        mRecyclerViewVerbas.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_placeholder,
                PlaceHolderFragment.newInstance(R.string.error_place_holder_verbas)).commit();
    }

    @Override
    public void showSaldosDestino(List<SaldoVerba> result) {
        findViewById(R.id.frame_layout_placeholder).setVisibility(View.GONE);
        mRecyclerViewVerbas.setVisibility(View.VISIBLE);
        mAdapter.setList(result);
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
