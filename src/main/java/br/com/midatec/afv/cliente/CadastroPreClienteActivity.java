/*
 * Fills a form from the client passed in the intent, validates it on save, completes the client's
 * remaining fields and inserts it, then returns the client to the caller. The form is prefilled
 * only on a fresh start, so text typed before a rotation is kept by the views instead of being
 * overwritten from the client. Validation marks each bad field and stops before the client object
 * is touched.
 */
package br.com.midatec.afv.cliente;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;

/**
 * Pre-registration of a client: a short form (name, trade name, phone, e-mail) over the client
 * that DialogAdicionaCliente prepared from the CPF/CNPJ (and the CNPJ lookup), saved to
 * GUA_CLIENTES with status P (pre-client, completed later in CadastroClienteActivity). Returns
 * RESULT_OK with the client in {@link CadastroClienteActivity#RESULT_CLIENT}.
 */
public class CadastroPreClienteActivity extends AppCompatActivity {
    private Cliente mCliente;
    private TextInputLayout mInputRazao;
    private TextInputLayout mInputFantasia;
    private TextInputLayout mInputTelefone;
    private TextInputLayout mInputEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_pre_cliente);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The client is expected to be present, because getCgccpf is called on it straight away.
        mCliente = getIntent().getParcelableExtra(CadastroClienteActivity.EXTRA_CLIENT);
        ((TextView) findViewById(R.id.text_cgccpf)).setText(mCliente.getCgccpf());
        mInputRazao = findViewById(R.id.input_razao_social);
        mInputFantasia = findViewById(R.id.input_nome_fantasia);
        mInputTelefone = findViewById(R.id.input_telefone);
        mInputEmail = findViewById(R.id.input_email);
        if (savedInstanceState == null) {
            mInputRazao.getEditText().setText(mCliente.getRazaoSocial());
            mInputFantasia.getEditText().setText(mCliente.getNomeFantasia());
            mInputTelefone.getEditText().setText(mCliente.getTelefone());
            mInputEmail.getEditText().setText(mCliente.getEmail());
        }
        findViewById(R.id.button_salvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
            }
        });
    }

    /**
     * The text is trimmed, so a field holding only spaces counts as empty.
     */
    private static String texto(TextInputLayout input) {
        return input.getEditText().getText().toString().trim();
    }

    /**
     * Sets or clears the field's error, so a field fixed since the last attempt loses its old
     * message; returns whether the field is filled.
     */
    private boolean obrigatorio(TextInputLayout input) {
        if (StringUtils.isNullOrEmpty(texto(input))) {
            input.setError(getString(R.string.str_campo_obrigatorio));
            return false;
        }
        input.setError(null);
        return true;
    }

    private void salvar() {
        // The non-short-circuit & evaluates all three checks, so every empty required field gets
        // its error in one pass. With && only the first empty field would be marked.
        boolean valido = obrigatorio(mInputRazao) & obrigatorio(mInputFantasia) & obrigatorio(mInputTelefone);
        String email = texto(mInputEmail);
        // E-mail is optional: empty passes, and anything else must match the platform's e-mail
        // pattern.
        if (!email.isEmpty() && !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mInputEmail.setError(getString(R.string.str_email_invalido));
            valido = false;
        }
        if (!valido) {
            return;
        }
        // The client is changed only after every check passes, so a rejected attempt leaves it as
        // it came in.
        mCliente.setRazaoSocial(texto(mInputRazao));
        mCliente.setNomeFantasia(texto(mInputFantasia));
        mCliente.setTelefone(texto(mInputTelefone));
        mCliente.setEmail(email);
        // These fields are not on the form; they are set here on every save.
        mCliente.setStatus(Cliente.PRE_CLIENTE);
        mCliente.setDataCadastro(DataUtil.getHoje());
        mCliente.setEmpresaPadrao(Param.getParam().getCodigoEmpresa());
        mCliente.setEnviado("N");
        // If the insert fails, an alert is shown and the screen stays open, with no result set.
        if (!ClienteRep.getInstance(this).insert(mCliente)) {
            GuaDialog.showAlertaOk(this, R.string.error, R.string.message_cliente_nao_salvo);
            return;
        }
        Intent data = new Intent();
        // The caller reads the updated client from this extra.
        data.putExtra(CadastroClienteActivity.RESULT_CLIENT, mCliente);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
