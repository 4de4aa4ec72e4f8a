/*
 * Lists the verba movements of the SaldoVerba carried in the intent and handles editing and
 * deleting them. onCreate wires the adapter and a MovimentacaoVerbaPresenter, then queries through
 * the presenter, which answers via the MovimentacaoVerbaView methods implemented here. Row actions
 * arrive through MovimentacaoActionListener: an edit opens TransferirVerbaActivity and reloads on
 * RESULT_OK, while a delete goes straight to MovimentacaoVerbaRep after a yes/no dialog.
 */
package br.com.midatec.afv.verba.movimentacao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.MovimentacaoVerba;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.persistence.MovimentacaoVerbaRep;
import br.com.midatec.afv.verba.transferencia.TransferirVerbaActivity;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The verba movements of one representative (both sides of a transfer), newest first; the ones
 * not sent yet can be edited or deleted.
 */
public class MovimentacaoVerbaActivity extends BaseAppCompactActivity implements MovimentacaoVerbaView,
        MovimentacaoVerbaAdapter.MovimentacaoActionListener {

    /**
     * Intent key under which start stores the SaldoVerba Parcelable and buscaMovimentacoes reads
     * it back.
     */
    private static final String EXTRA_SALDO_VERBA = "extra_saldo_verba";
    /**
     * Tags the edit screen's result so onActivityResult reloads only for edits, not for other
     * requests.
     */
    private static final int EDITAR_REQUEST_CODE = 1003;

    private MovimentacaoVerbaPresenter mPresenter;
    private MovimentacaoVerbaAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgress;

    /** The result is RESULT_OK once a movement was edited or deleted, which changes the balances. */
    public static void start(Activity activity, int requestCode, SaldoVerba saldoVerba) {
        Intent intent = new Intent(activity, MovimentacaoVerbaActivity.class);
        intent.putExtra(EXTRA_SALDO_VERBA, saldoVerba);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimentacao_verba);
        bindToolbar();
        mProgress = findViewById(R.id.progress_movimentacoes);

        mAdapter = new MovimentacaoVerbaAdapter(this, new ArrayList<>());
        mAdapter.setListener(this);
        mRecyclerView = findViewById(R.id.recycler_view_movimentacoes);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        mPresenter = new MovimentacaoVerbaPresenter();
        mPresenter.attachView(this);
        buscaMovimentacoes();
    }

    private void buscaMovimentacoes() {
        // Read from the intent on every call, so a reload after an edit queries the same
        // representative as the first load.
        SaldoVerba saldoVerba = getIntent().getParcelableExtra(EXTRA_SALDO_VERBA);
        // The filter is built the same way each time: status TODAS and both dates null.
        mPresenter.buscaMovimentacao(new Filtro(saldoVerba, MovimentacaoStatus.TODAS, null, null));
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the edit screen reports a change; a back press without saving leaves
        // the list as it is.
        if (requestCode == EDITAR_REQUEST_CODE && resultCode == RESULT_OK) {
            buscaMovimentacoes();
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onEdit(int position, MovimentacaoVerba movimentacao) {
        // The movement itself is handed to the transfer screen for editing; its answer comes back
        // to onActivityResult under EDITAR_REQUEST_CODE.
        TransferirVerbaActivity.start(this, EDITAR_REQUEST_CODE, movimentacao);
    }

    @Override
    public void onDelete(int position, MovimentacaoVerba movimentacao) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.movimentacao_verba_msg_excluir)
                .setPositiveButton(R.string.dialogText_Sim, (dialog, which) -> {
                    // The delete runs on the main thread inside the dialog's click handler; the
                    // row is removed only when the repository returns true, otherwise nothing
                    // changes and no message is shown.
                    if (MovimentacaoVerbaRep.getInstance().delete(movimentacao)) {
                        mAdapter.removeItem(position);
                        setResult(RESULT_OK);
                        // The total is recomputed from the adapter's list after the removal rather
                        // than subtracted; e.g. rows of 100.00 and 30.00 with the 30.00 row
                        // deleted leave 100.00 in the footer.
                        setFooterValorTotal(FormatUtil.toDecimalCifrao(total(mAdapter.getList())));
                    }
                })
                .setNegativeButton(R.string.dialogText_Nao, null)
                .show();
    }

    /**
     * Plain double sum of getValor; an empty list gives 0.
     */
    private static double total(List<MovimentacaoVerba> movimentacoes) {
        double total = 0;
        for (MovimentacaoVerba movimentacao : movimentacoes) {
            total += movimentacao.getValor();
        }
        return total;
    }

    @Override
    public void showPlaceholderEmpty() {
        findViewById(R.id.frame_layout_placeholder).setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        setFooterValorTotal(FormatUtil.toDecimalCifrao(0));
        // Replaces any placeholder fragment already in the frame, so repeated empty loads do not
        // stack fragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_placeholder,
                PlaceHolderFragment.newInstance(R.string.message_tarefa_place_holder_empty)).commit();
    }

    @Override
    public void showMovimentacoes(List<MovimentacaoVerba> movimentacaoVerbas) {
        findViewById(R.id.frame_layout_placeholder).setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.setList(movimentacaoVerbas);
        setFooterValorTotal(FormatUtil.toDecimalCifrao(total(movimentacaoVerbas)));
    }

    @Override
    public void setFooterValorTotal(String valorFormatado) {
        ((TextView) findViewById(R.id.text_view_valor_total)).setText(valorFormatado);
    }

    @Override
    public void showLoad(int resMessage) {
        // resMessage is not shown; only the progress bar appears.
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoad() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void showError(int titulo, String message) {
        // The three showError overloads ignore the title and show only the message as a toast.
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
