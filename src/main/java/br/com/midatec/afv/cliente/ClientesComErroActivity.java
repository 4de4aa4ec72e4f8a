/*
 * Lists the clients that failed validation, each with a checkbox, and enables Continue only once
 * every client has been checked. The count of checked clients is kept in step by adapter callbacks
 * and drives the progress bar and its color. The chosen button ends the screen with RESULT_OK or
 * RESULT_CANCELED, returned to the fragment that started it with REQUEST_CLIENTES_ERRO. On
 * recreation the selection and count are restored together from the saved state.
 */
package br.com.midatec.afv.cliente;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedidomultiloja.ClienteInvalido;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ClientesComErroActivity extends BaseAppCompactActivity implements View.OnClickListener, ClientesComErroAdapter.OnClienteComErrorCheckedChange{
    public static final int REQUEST_CLIENTES_ERRO = 1000;

    private static final String EXTRA_CLIENTES_COM_ERRO = "extra_clientes_com_erro";
    private static final String EXTRA_CLIENTES_SELECTED = "extra_selected";
    private ClientesComErroAdapter mAdapter;
    private Button mButtonContinuar;
    private ProgressBar mProgress;
    private RecyclerView mRecyclerClientes;
    /**
     * Must equal the adapter's selected list size for the progress to be right;
     * onClienteCheckedChange and the restore in onCreate keep them equal.
     */
    private int mQtdClientesMarcados = 0;

    private void bindRecyclerView() {
        mRecyclerClientes.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new ClientesComErroAdapter(this, getClientes(), this);
        mRecyclerClientes.setAdapter(mAdapter);
    }

    private void finaliza(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * Reads the list from the intent on every call; updateProgress uses its size as the
     * denominator.
     */
    private List<ClienteInvalido> getClientes() {
        return getIntent().getParcelableArrayListExtra(EXTRA_CLIENTES_COM_ERRO);
    }

    private void setColorProgress(int color) {
        int colorValue = ContextCompat.getColor(this, color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mProgress.setProgressTintList(ColorStateList.valueOf(colorValue));
        } else {
            // Before Lollipop there is no tint list, so the progress drawable is tinted with a
            // color filter.
            mProgress.getProgressDrawable().setColorFilter(colorValue, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void start(Fragment fragment, List<ClienteInvalido> clientes) {
        Intent intent = new Intent(fragment.getContext(), ClientesComErroActivity.class);
        // The cast requires the list to be an ArrayList at runtime, otherwise it throws
        // ClassCastException.
        intent.putParcelableArrayListExtra(EXTRA_CLIENTES_COM_ERRO, (ArrayList<? extends Parcelable>) clientes);
        fragment.startActivityForResult(intent, REQUEST_CLIENTES_ERRO);
    }

    private void updateProgress() {
        // With 2 of 3 checked, 2/3*100 = 66.67 truncates to 66, so Continue stays disabled until
        // all are checked; an empty list gives 0/0 = NaN, which casts to 0.
        int percent = (int) (((double) mQtdClientesMarcados / (double) getClientes().size()) * 100.0D);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mProgress.setProgress(percent, true);
        } else {
            mProgress.setProgress(percent);
        }
        if (percent == 100) {
            Utils.enableButton(mButtonContinuar);
            setColorProgress(R.color.progresso_completo);
        } else {
            Utils.disableButton(mButtonContinuar);
            setColorProgress(R.color.cor_padrao_progresso);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonCancelar:
                finaliza(RESULT_CANCELED);
                return;
            case R.id.buttonContinuar:
                finaliza(RESULT_OK);
                return;
            default:
                return;
        }
    }

    /**
     * z is the checkbox's new state, so each toggle moves the count by one.
     */
    public void onClienteCheckedChange(boolean z) {
        if (z) {
            this.mQtdClientesMarcados++;
        } else {
            this.mQtdClientesMarcados--;
        }
        updateProgress();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_clientes_com_erro);
        // Width -1 is MATCH_PARENT, and the height is 85% of the screen height.
        getWindow().setLayout(-1, (int) (((float) getResources().getDisplayMetrics().heightPixels) * 0.85f));
        this.mProgress = (ProgressBar) findViewById(R.id.progress);
        this.mRecyclerClientes = (RecyclerView) findViewById(R.id.recycler);
        this.mButtonContinuar = (Button) findViewById(R.id.buttonContinuar);
        this.mButtonContinuar.setOnClickListener(this);
        findViewById(R.id.buttonCancelar).setOnClickListener(this);
        bindRecyclerView();
        if (bundle != null) {
            List list = bundle.getParcelableArrayList(EXTRA_CLIENTES_SELECTED);
            if (list != null && !list.isEmpty()) {
                // The adapter's selection and the count are both set from the same list so the
                // progress matches the checked boxes.
                this.mAdapter.setSelecionados(list);
                this.mQtdClientesMarcados = list.size();
            }
        }
        updateProgress();
    }

    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The adapter's selection is its own ArrayList field, so the raw cast holds.
        bundle.putParcelableArrayList(EXTRA_CLIENTES_SELECTED, (ArrayList) this.mAdapter.getSelecioandos());
    }
}
