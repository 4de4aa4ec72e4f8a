/*
 * Shows a client's receivables as Titulo rows, filtered by a spinner choice, and loads each
 * filter's list in a background TaskFragment. onCreate binds the RecyclerView and spinner, reads
 * the client code, and on first creation selects the spinner position given by
 * EXTRA_SITUACAO_TITULOS. onItemSelected turns the chosen filter into flags for TitulosTask, whose
 * success callback replaces mListTitulos, hands it to the adapter and refreshes count and total.
 * The adapter calls back through OnTitulosListener to open the justification dialog, share a
 * boleto PDF, and ask whether justification buttons may appear.
 */
package br.com.midatec.afv.titulo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.FiltroSpinner;
import br.com.midatec.afv.dados.Titulo;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pdf.PDFTitulo;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.titulo.dialog.DialogJustificativaTitulos;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TitulosActivity extends BaseAppCompactActivity implements Spinner.OnItemSelectedListener,
        TitulosAdapter.OnTitulosListener {

    /**
     * These values are both filter values and spinner positions, because montarFiltro adds its
     * entries in value order 0 to 4.
     */
    public static final int JUSTIFICAR = 4;
    public static final int VENCIDOS = 3;
    public static final int TODOS = 0;

    public static final String EXTRA_SITUACAO_TITULOS = "extra_situacao_titulos";
    public static final String EXTRA_CLIENTE_CODIGO = "extra_cliente_codigo";

    /**
     * BUSCA_TITULOS tags the headless loading fragment; FILTRO is the bundle key for the selected
     * filter.
     */
    private static final String BUSCA_TITULOS = "busca_titulos";
    private static final String FILTRO = "filtro";

    private Spinner mSpinner;
    private TitulosAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Shared by calcularTotal and clickJustificativa; starts empty and is replaced on every load,
     * not mutated.
     */
    private List<Titulo> mListTitulos = new ArrayList<>();
    private FiltroSpinner mFiltro;
    private String mClienteCodigo;


    /**
     * Called before bindSpinner in onCreate, so mAdapter and mRecyclerView exist by the time a
     * spinner selection starts a load.
     */
    private void bindRecyclerView() {
        mRecyclerView = findViewById(R.id.title_recyclerview);
        mAdapter = new TitulosAdapter(this, mListTitulos, this);
        LinearLayoutManager lmSecoes = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(lmSecoes);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindSpinner() {
        mSpinner = findViewById(R.id.titulo_spi_filtro);
        ArrayAdapter<FiltroSpinner> adapter = new ArrayAdapter<>(this, R.layout.custom_spiner_item, montarFiltro());
        adapter.setDropDownViewResource(R.layout.drop_down_textview);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(this);

    }

    /**
     * Uses the same per-row formula as the adapter's total: cartório expense plus interest plus
     * original value. For example 10 + 2.5 + 100 gives 112.5 for one titulo; an empty list gives
     * 0.
     */
    private double calcularTotal() {

        double total = 0;
        for (Titulo titulo: mListTitulos) {
            total += titulo.getVrDespesaCartorio() + titulo.getTaxaJuros() + titulo.getValorOriginal();
        }

        return total;
    }

    private int getSituacaoTitulos() {
        if(getIntent() != null) {
            return getIntent().getIntExtra(EXTRA_SITUACAO_TITULOS, TODOS);
        }

        return TODOS;
    }

    /**
     * Each entry's index equals its value, so a situation value can be used directly as a spinner
     * position. The JUSTIFICAR entry exists only when the activity was opened with that situation,
     * so position 4 can be selected only then.
     */
    private List<FiltroSpinner> montarFiltro() {
        List<FiltroSpinner> result = new ArrayList<>();
        result.add(new FiltroSpinner(TODOS, "Todos"));
        result.add(new FiltroSpinner(1, "\u00c0 Receber"));
        result.add(new FiltroSpinner(2, "Vencem Hoje"));
        result.add(new FiltroSpinner(VENCIDOS, "Vencidos"));

        if (getSituacaoTitulos() == JUSTIFICAR) {
            result.add(new FiltroSpinner(JUSTIFICAR, "A Justificar"));
        }

        return result;
    }

    private void setQuantidadeTitulos(int quantidade) {
        ViewUtil.setValue(quantidade, findViewById(R.id.titulo_txv_quantidade));
    }

    /**
     * Formats the amount as currency before writing it to the total view.
     */
    private void setValorTotalTitulos(double valor) {
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(valor), findViewById(R.id.titulo_txv_total));
    }
    /**
     * Each call adds a new TitulosTask fragment carrying the filter flags and grace days; the
     * listener below updates the list and summary on the main screen.
     */
    private void startTask(final String clienteCodigo,final boolean filtroVencidos,
                          final boolean filtroReceber,final boolean filtroVencemHoje, final int diasCarencia) {
        TaskFragment fragment = TitulosTask.newInstance(clienteCodigo, filtroVencidos, filtroReceber, filtroVencemHoje, diasCarencia);
        fragment.attachListener(new TaskFragment.OnTaskListener() {

            @Override
            public void onBegin(int id) {
                showLoad(R.string.default_msg_loadByDados);
            }

            @Override
            public void onSuccess(int id, Object result) {
                // Unchecked cast of the task result; reassigning the field makes calcularTotal and
                // clickJustificativa work on the new data.
                mListTitulos = (List<Titulo>) result;

                // An empty result swaps the list for the empty-state layout; otherwise the list is
                // shown and the adapter receives the new data.
                if (0 == mListTitulos.size()) {
                    mRecyclerView.setVisibility(View.GONE);
                    findViewById(R.id.titulo_lin_vazio).setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    findViewById(R.id.titulo_lin_vazio).setVisibility(View.GONE);
                    mAdapter.setList(mListTitulos);
                }

                // Count and total are taken from the freshly assigned list after the loader is
                // hidden.
                hideLoad();
                setQuantidadeTitulos(mListTitulos.size());
                setValorTotalTitulos(calcularTotal());
            }

            @Override
            public void onUpdate(Progress progress, Progress oldProgress) {
            }

            @Override
            public void onError(int id, Exception e) {
                // On failure the screen is reset to an empty list with zero count and total, and
                // the toast shows the exception message, or a generic internal-error string when
                // the exception is null.
                hideLoad();
                mListTitulos = new ArrayList<>();
                mAdapter.setList(mListTitulos);
                mRecyclerView.setVisibility(View.GONE);
                findViewById(R.id.titulo_lin_vazio).setVisibility(View.VISIBLE);
                setQuantidadeTitulos(0);
                setValorTotalTitulos(0);
                GuaDialog.showToast(TitulosActivity.this, e != null ? e.getMessage() : getString(R.string.msg_erro_interno));
            }

            @Override
            public void onFinish(TaskFragment fragment) {
                // The finished fragment removes itself through the activity's fragment manager.
                fragment.finish(getSupportFragmentManager());
            }

            @Override
            public Context getmContext() {
                return TitulosActivity.this;
            }

        });
        // Added without a container, so the fragment only runs the task and owns no view.
        getSupportFragmentManager().beginTransaction().add(fragment, BUSCA_TITULOS).commit();
    }

    /**
     * Called from the row's justification button with the row's current adapter position.
     */
    @Override
    public void clickJustificativa(final Titulo titulo, final int position) {
        // Reuses the justification of another installment of the same document, if any
        final Collection<Titulo> collection = Collections2.filter(mListTitulos, new Predicate<Titulo>() {
          @Override
          public boolean apply(Titulo item) {
              return titulo != null && item != null && !StringUtils.isNullOrEmpty(item.getNumeroDocumento())
                      && item.getNumeroDocumento().equals(titulo.getNumeroDocumento())
                      && !StringUtils.isNullOrEmpty(item.getJustificativa());
          }
        });

        // Only the first match in list order is copied, and this happens before the dialog opens
        // so the dialog starts with that text.
        if (collection.size() > 0) {
            Titulo t = collection.iterator().next();
            titulo.setJustificativa(t.getJustificativa());
        }

        DialogJustificativaTitulos dialog = DialogJustificativaTitulos.newInstance(titulo);
        dialog.setListener(new DialogJustificativaTitulos.OnTituloListener() {
            @Override
            public void onSuccess() {
                // Only the affected row is rebound, which repaints its button as green with the
                // justification label.
                mAdapter.notifyItemChanged(position);
            }
        });
        dialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Requires a linha digitável; without one a toast is shown and nothing is generated.
     */
    @Override
    public void enviarBoletoCliente(final Titulo titulo) {
        if(StringUtils.isNullOrEmpty(titulo.getLinhaDigitavel())) {
            Toast.makeText(this, R.string.msg_sem_linha_digitavel, Toast.LENGTH_LONG).show();
            return;
        }

        // Image name is "Boleto" followed by the client code, e.g. code 123 gives "Boleto123".
        String imageCodigoBarras = String.format("Boleto%s", titulo.getCliente().getCodigoCliente());
        // Renders the barcode from the linha digitável and saves it; on N or later the file is
        // passed to AndroidUtil.getEnvidoUriContentProvider. Any exception is toasted and logged
        // through GeradorLog, and execution still continues to the PDF step.
        try {

            Bitmap bitmap = Utils.generateCodigoBarrasBoleto(titulo.getLinhaDigitavel());
            File file = Utils.saveImageByBitmap(bitmap, imageCodigoBarras);

            if (file.exists()) {
                if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                    AndroidUtil.getEnvidoUriContentProvider(this, file);
                } else {
                    Uri.fromFile(file);
                }
            } else {
                GuaDialog.showToast(this, "Erro ao gerar c\u00f3digo de barras");
            }

        } catch (Exception e) {
            GuaDialog.showToast(this, e.getMessage());
            GeradorLog.InsereLog(null, "enviarBoletoCliente", e);
        }

        try {

            // The PDF step regenerates and saves the barcode independently of the block above.
            Bitmap bitmap = Utils.generateCodigoBarrasBoleto(titulo.getLinhaDigitavel());
            File file = Utils.saveImageByBitmap(bitmap, imageCodigoBarras);

            Empresa empresa;
            // The PDF issuer comes from the titulo's beneficiary name and CNPJ when a name is
            // present, otherwise from the default company in EmpresaRep.
            if(!StringUtils.isNullOrEmpty(titulo.getBeneficiarioRazao())) {
                empresa = new Empresa();
                empresa.setNome(titulo.getBeneficiarioRazao());
                empresa.setCnpj(titulo.getBeneficiarioCnpj());
            } else {
                EmpresaRep repo = EmpresaRep.getInstance(this);
                empresa = repo.getEmpresaPadrao();
            }

            PDFTitulo pdfTitulo = new PDFTitulo(titulo, file, empresa);
            Intent intent = pdfTitulo.create();
            // Subject and body are filled from string resources with the document number, linha
            // digitável, formatted due date and formatted original value.
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.boleto_subject, titulo.getNumeroDocumento()));
            intent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.boleto_assunto, titulo.getNumeroDocumento(), titulo.getLinhaDigitavel(),
                            DataUtil.format(titulo.getDataVencimento()),
                            FormatUtil.toDecimalCifrao(titulo.getValorOriginal()))
            );
            startActivity(Intent.createChooser(intent, getString(R.string.enviar_boleto_email)));
        } catch (Exception e) {
            e.printStackTrace();
            GuaLog.getInstance().e(" gerar pdf t\u00edtulo", e);
            Toast.makeText(getApplicationContext(), "Erro ao gerar pdf", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Order matters: the layout must be set before the bind methods look up their views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);

        bindToolbar();
        setTitle(R.string.titulos);

        bindRecyclerView();
        bindSpinner();

        if (getIntent().getExtras() != null) {
            // Stays null when no extras were passed, and that null is handed to the task as the
            // client code.
            mClienteCodigo = getIntent().getExtras().getString(EXTRA_CLIENTE_CODIGO);
        }

        if (savedInstanceState == null) {
            // Runs only on first creation; the situation value is used as a position, e.g.
            // VENCIDOS (3) selects "Vencidos". Passing false disables the selection animation.
            mSpinner.setSelection(getSituacaoTitulos(), false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mFiltro = ((FiltroSpinner) parent.getSelectedItem());
        String title = getString(R.string.title_title);

        if (mFiltro.getValor() == TODOS) {
            title = getString(R.string.title_title);
            startTask(mClienteCodigo, false, false, false, 0);
        } else if (mFiltro.getValor() == 1) {
            title = getString(R.string.title_title_toRecieve);
            startTask(mClienteCodigo, false, true, false, 0);
        } else if (mFiltro.getValor() == 2) {
            startTask(mClienteCodigo, false, false, true, 0);
            title = getString(R.string.title_title_expired_today);
        } else if (mFiltro.getValor() == VENCIDOS) {
            startTask(mClienteCodigo, true, false, false, 0);
            title = getString(R.string.title_title_expired);
        } else if (mFiltro.getValor() == JUSTIFICAR) {
            // Uses the same flag and title as VENCIDOS but also passes the grace days configured
            // in Param.
            startTask(mClienteCodigo, true, false, false, Param.getParam().getDiasCarencia());
            title = getString(R.string.title_title_expired);
        }

        setTitle(title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mFiltro is null until the first selection arrives, so an early save stores null.
        outState.putParcelable(FILTRO, mFiltro);
    }

    /**
     * Depends only on how the activity was opened, not on the current spinner choice; the adapter
     * also requires each row to be overdue.
     */
    @Override
    public boolean showJustificativa() {
        if(getIntent() != null && getIntent().hasExtra(EXTRA_SITUACAO_TITULOS)) {
            int tipo = getIntent().getIntExtra(EXTRA_SITUACAO_TITULOS, -1);
            return tipo == VENCIDOS || tipo == JUSTIFICAR;
        }

        return false;
    }

}
