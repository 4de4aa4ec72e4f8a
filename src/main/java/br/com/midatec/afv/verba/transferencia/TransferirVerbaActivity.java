/*
 * Screen for entering an amount and history to transfer between an origin and a destination
 * SaldoVerba. It handles a new transfer, with both balances passed in, or an edit of an existing
 * MovimentacaoVerba, with balances reloaded from SaldoRep by its representative codes. onCreate
 * resolves the two balances, finishing with RESULT_CANCELED if either is missing, then fills the
 * fields. transfereVerba validates the input, writes the movement through MovimentacaoVerbaRep
 * and, on success, returns the updated balances and the movement to the caller.
 */
package br.com.midatec.afv.verba.transferencia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.MovimentacaoVerba;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.persistence.MovimentacaoVerbaRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.ViewUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;

public class TransferirVerbaActivity extends BaseAppCompactActivity implements View.OnClickListener {

    private static final String EXTRA_ORIGEM = "extra_origem";
    private static final String EXTRA_DESTINO = "extra_destino";
    private static final String EXTRA_MOVIMENTACAO = "extra_movimentacao";
    private static final String SAVE_VALOR = "save_valor";
    public static final String RESULT_ORIGEM = "result_origem";
    public static final String RESULT_DESTINO = "result_destino";
    public static final String RESULT_MOVIMENTACAO = "result_movimentacao";

    private SaldoVerba mOrigem;
    private SaldoVerba mDestino;
    private MovimentacaoVerba mMovimentacao;

    /**
     * Starts a new transfer; the caller gets the result in onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode, SaldoVerba origem, SaldoVerba destino) {
        Intent intent = new Intent(activity, TransferirVerbaActivity.class);
        intent.putExtra(EXTRA_ORIGEM, origem);
        intent.putExtra(EXTRA_DESTINO, destino);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts an edit of an existing movement; origin and destination are looked up from its codes
     * in onCreate.
     */
    public static void start(Activity activity, int requestCode, MovimentacaoVerba movimentacao) {
        Intent intent = new Intent(activity, TransferirVerbaActivity.class);
        intent.putExtra(EXTRA_MOVIMENTACAO, movimentacao);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transferir_verba_activity);
        bindToolbar();
        mOrigem = getExtraOrigem();
        mDestino = getExtraDestino();
        mMovimentacao = getExtraMovimentacao();

        // For an edit, balances from SaldoRep replace any passed as extras.
        if(mMovimentacao != null) {
            mOrigem = SaldoRep.getInstance(this).getById(mMovimentacao.getCodigoRepresentanteOrigem());
            mDestino = SaldoRep.getInstance(this).getById(mMovimentacao.getCodigoRepresentanteDestino());
        }

        // Nothing below can run without both balances, so the screen closes at once and return
        // skips the view setup.
        if(mOrigem == null || mDestino == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        ((Button) findViewById(R.id.button_cancelar)).setOnClickListener(this);

        Button buttonTransferir = (Button) findViewById(R.id.button_transferir);
        buttonTransferir.setText(getString(R.string.transferir_verba_action_transferir));
        buttonTransferir.setOnClickListener(this);

        ((TextInputEditText) findViewById(R.id.edit_text_historico)).setOnEditorActionListener((v, actionId, event) -> {
            // && binds tighter than ||, so either an Enter key event or the IME Done action
            // submits; returning false leaves the editor's default handling in place.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                transfereVerba();
            }
            return false;
        });

        ViewUtil.setValue(mOrigem.getNome(), findViewById(R.id.vendedor_origem));
        ViewUtil.setValue(mDestino.getNome(), findViewById(R.id.vendedor_destino));
        // The available balance shown is the origin's, and it is the limit checked in
        // transfereVerba.
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(mOrigem.getSaldoRepresentante()), findViewById(R.id.saldo_disposnivel));

        ((TextInputEditText) findViewById(R.id.edit_text_valor)).setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ((TextInputEditText) findViewById(R.id.edit_text_valor)).setKeyListener(DigitsKeyListener.getInstance(true, true));

        // On first creation an edit pre-fills value and history; after recreation only the value
        // saved in onSaveInstanceState is put back.
        if (savedInstanceState == null) {
            if(mMovimentacao != null) {
                ViewUtil.setValue(mMovimentacao.getValor(), findViewById(R.id.layout_valor));
                ViewUtil.setValue(mMovimentacao.getHistorico(), findViewById(R.id.layout_historico));
            }
        } else {
            ViewUtil.setValue(savedInstanceState.getString(SAVE_VALOR), findViewById(R.id.layout_valor));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_VALOR, getValorText());
    }

    @Override
    public void onClick(View v) {
        // Cancelling returns the launching intent, so the caller gets its own extras back with
        // RESULT_CANCELED.
        Intent resultIntent = getIntent();
        switch (v.getId()) {
            case R.id.button_transferir:
                transfereVerba();
                break;
            case R.id.button_cancelar:
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
                break;
        }
    }

    private void transfereVerba() {
        // Pega os componentes de interface
        TextInputLayout layoutValor = (TextInputLayout) findViewById(R.id.layout_valor);
        TextInputLayout layoutHistorico = (TextInputLayout) findViewById(R.id.layout_historico);

        // Guards against a layout without these fields; nothing is reported in that case.
        if (layoutValor == null || layoutHistorico == null) {
            return;
        }
        // Reseta os erros de interface
        layoutValor.setError(null);
        layoutHistorico.setError(null);

        // Stays zero when the layout has no edit text, which then fails the greater-than-zero
        // check.
        BigDecimal valor = BigDecimal.ZERO;
        if (layoutValor.getEditText() != null) {
            try {
                // An empty or non-numeric field throws NumberFormatException and shows the
                // invalid-value error.
                valor = new BigDecimal(layoutValor.getEditText().getText().toString());
            } catch (NumberFormatException e) {
                layoutValor.setError("Valor inválido");
                return;
            }
        }

        // Rejects fractions below one with more than three decimal places: 0.0001 has intValue 0
        // and scale 4 so it fails, while 1.0001 (intValue 1) and 0.001 (scale 3) pass on to the
        // next checks.
        if (valor.intValue() == 0 && valor.scale() > 3) {
            layoutValor.setError("Valor inválido");
            return;
        }

        if (valor.compareTo(BigDecimal.ZERO) <= 0) {
            layoutValor.setError("O valor deve ser maior que zero");
            return;
        }

        // The value may equal the origin's balance but not exceed it: with a balance of 100.0, 100
        // passes and 100.01 is reported as unavailable.
        if(valor.compareTo(BigDecimal.valueOf(mOrigem.getSaldoRepresentante())) > 0) {
            layoutValor.setError("Valor indisponível");
            return;
        }

        String historico = null;
        if (layoutHistorico.getEditText() != null) {
            historico = layoutHistorico.getEditText().getText().toString();
            // A history containing the pipe character is rejected; an empty history is allowed and
            // stored as an empty string.
            if (!StringUtils.isNullOrEmpty(historico)
                    && historico.contains("|")) {
                layoutHistorico.setError("\"|\" não é permitido");
                return;
            }
        }

        // An edit updates the passed movement object in place, keeping its other fields; origin,
        // destination, date, value and history are always overwritten, with the date set to today.
        MovimentacaoVerba movimentacao = mMovimentacao == null ? new MovimentacaoVerba() : mMovimentacao;
        movimentacao.setCodigoRepresentanteOrigem(mOrigem.getCodigoRepresentante());
        movimentacao.setCodigoRepresentanteDestino(mDestino.getCodigoRepresentante());
        movimentacao.setData(DataUtil.getHoje());
        movimentacao.setValor(valor.doubleValue());
        movimentacao.setHistorico(historico);

        // Only a successful insert debits the origin and credits the destination in memory, by
        // the amount stored as a double on the movement, and returns RESULT_OK with both balances
        // and the movement. Otherwise the screen stays open with the balances unchanged.
        if(MovimentacaoVerbaRep.getInstance().insert(movimentacao)) {
            mOrigem.debitaSaldo(valor.doubleValue());
            mDestino.creditaSaldo(valor.doubleValue());
            Intent intent = getIntent();
            intent.putExtra(RESULT_ORIGEM, mOrigem);
            intent.putExtra(RESULT_DESTINO, mDestino);
            intent.putExtra(RESULT_MOVIMENTACAO, movimentacao);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Returns null when the screen was started for an edit, as does getExtraDestino.
     */
    public SaldoVerba getExtraOrigem() {
        return getIntent().getParcelableExtra(EXTRA_ORIGEM);
    }

    public SaldoVerba getExtraDestino() {
        return getIntent().getParcelableExtra(EXTRA_DESTINO);
    }

    public MovimentacaoVerba getExtraMovimentacao() {
        return getIntent().getParcelableExtra(EXTRA_MOVIMENTACAO);
    }

    /**
     * Returns an empty string when the layout has no edit text.
     */
    private String getValorText() {
        TextInputLayout layoutValor = (TextInputLayout) findViewById(R.id.layout_valor);
        if(layoutValor.getEditText() != null) {
            return layoutValor.getEditText().getText().toString();
        }
        return "";
    }
}
