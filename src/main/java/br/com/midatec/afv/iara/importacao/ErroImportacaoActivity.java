/*
 * Shows the rows an import rejected in a vertical list, and lets the user either go on with what
 * was imported or drop it. Callers launch it through start, which puts the error list and the
 * imported count into the intent and waits for a result under REQUEST_CODE_ERRO_IMPORTACAO.
 * onCreate reads both values back, fills the list and builds a subtitle from the two counts. Each
 * button sets RESULT_OK or RESULT_CANCELED before the screen finishes.
 */
package br.com.midatec.afv.iara.importacao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.BaseAppCompactActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe responsável por exibir na tela a lista de erros decorridos de uma importação do arquivo.
 *
 */
public class ErroImportacaoActivity extends BaseAppCompactActivity implements View.OnClickListener {

    /**
     * ImportaArquivosActivity matches this code in onActivityResult to choose between opening the
     * catalog and discarding the import.
     */
    public static final int REQUEST_CODE_ERRO_IMPORTACAO = 998;

    public static final String EXTRA_ERROS = "extra_erros";
    public static final String EXTRA_QTD_IMPORTADOS = "extra_qtd_importados";


    public static void start(final Activity activity, final ArrayList<ItemErroImportacao> erros, int quantidadeImportados) {
        final Intent intent = new Intent(activity, ErroImportacaoActivity.class);
        intent.putExtra(EXTRA_ERROS, erros);
        intent.putExtra(EXTRA_QTD_IMPORTADOS, quantidadeImportados);
        // Started for a result so the caller learns which button closed the screen.
        activity.startActivityForResult(intent, REQUEST_CODE_ERRO_IMPORTACAO);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.importacao_error_fragment);

        // getErros never returns null, so the adapter gets an empty list at worst.
        final BaseAdapter<ItemErroImportacao> dataAdapter = new ErroImportacaoAdapter(this, getErros());
        final RecyclerView recyclerView = findViewById(R.id.recycler_view_erro);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(new ContextThemeWrapper(this, R.style.DividerStyle), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(dataAdapter);
        // Starts the list at its first error row.
        recyclerView.smoothScrollToPosition(0);


        findViewById(R.id.bt_positivo).setOnClickListener(this);
        findViewById(R.id.bt_negativo).setOnClickListener(this);

        int qtdImportados = getQuantidadeImportados();
        // The total counts each error row as one record that was not imported. For example, 8
        // imported and 2 errors give a qtdTotal of 10, and both numbers are passed as format
        // arguments.
        int qtdTotal = qtdImportados + dataAdapter.getItemCount();
        final TextView tvSubtitulo = findViewById(R.id.tv_subtitulo);
        tvSubtitulo.setText(getString(R.string.msg_asterisco_importado, qtdImportados, qtdTotal));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bt_positivo:
                setResult(RESULT_OK);
                break;
            case R.id.bt_negativo:
                setResult(RESULT_CANCELED);
                break;
        }
        // Runs for any view routed here. A view other than the two buttons finishes with the
        // activity's default result, RESULT_CANCELED.
        finish();
    }

    public List<ItemErroImportacao> getErros(){
        final Intent intent = getIntent();
        ArrayList<ItemErroImportacao> erros = intent.getParcelableArrayListExtra(EXTRA_ERROS);
        // A missing extra gives an empty list, so the screen shows no rows instead of failing.
        if ( erros == null ) erros = new ArrayList<>();
        return erros;
    }

    public int getQuantidadeImportados() {
        final Intent intent = getIntent();
        // Falls back to 0 when the caller did not send the count.
        return intent.getIntExtra(EXTRA_QTD_IMPORTADOS, 0);
    }

}
