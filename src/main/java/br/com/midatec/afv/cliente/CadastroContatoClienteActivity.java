/*
 * Creates or edits a single client contact and hands it back to the calling screen as an activity
 * result. onCreate reads the client code and an optional existing Contato from the intent, binds
 * the views and wires the toolbar, then pre-fills the fields when a contact was passed. The save
 * menu runs validaCampos, builds a Contato from the trimmed fields and finishes with RESULT_OK
 * carrying it under ARG_CONTATO. Back finishes without setting a result, so the caller gets
 * Android's default RESULT_CANCELED. Param's isObrigaTelefoneContatos drives both the phone check
 * and its hint.
 */
package br.com.midatec.afv.cliente;

import br.com.midatec.afv.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import br.com.ellero.canarinho.watcher.TelefoneTextWatcher;
import br.com.midatec.afv.dados.Contato;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.AniversarioTextWatcher;
import br.com.midatec.util.InputValidatorHelper;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.ValidadorAniversario;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CadastroContatoClienteActivity extends AppCompatActivity {

    /**
     * Intent extra keys. The caller passes the client code under ARG_CLIENTE and may pass an
     * existing contact under ARG_CONTATO, and the built contact is returned under ARG_CONTATO.
     */
    public static final String ARG_CLIENTE = "ARGS_CLIENTE";
    public static final String ARG_CONTATO = "ARGS_CONTATO";

    private String mCodigoCliente;
    private Contato mContato;

    private TextInputLayout textInputNome;
    private TextInputLayout textInputTelefone;
    private TextInputLayout textInputEmail;
    private TextInputLayout textInputCargo;
    private TextInputLayout textInputHobby;
    private TextInputLayout textInputTime;
    private TextInputLayout textInputAniversario;

    private TextInputEditText editTextTelefone;

    /**
     * Clears the four checked errors, then tests every rule without stopping, so all failing
     * fields show their messages at once. The name is always required, and the phone only when the
     * parameter asks for it. Email and birthday are validated only when non-empty, the birthday
     * without trimming. Example: blank name with email "abc" flags both fields and returns false.
     */
    private boolean validaCampos() {
        boolean isValid = true;
        textInputNome.setError(null);
        textInputTelefone.setError(null);
        textInputEmail.setError(null);
        textInputAniversario.setError(null);
        if (StringUtils.isNullOrEmpty(textInputNome.getEditText().getText().toString().trim())) {
            textInputNome.setError("Campo obrigat\u00f3rio");
            isValid = false;
        }

        if(Param.getParam().isObrigaTelefoneContatos()){
            if (StringUtils.isNullOrEmpty(textInputTelefone.getEditText().getText().toString().trim())) {
                textInputTelefone.setError("Campo obrigat\u00f3rio");
                isValid = false;
            }
        }

        // Email is checked trimmed, like name and phone.
        if (!textInputEmail.getEditText().getText().toString().trim().isEmpty()
                && !InputValidatorHelper.isValidEmail(textInputEmail.getEditText().getText().toString().trim())) {
            textInputEmail.setError(getString(R.string.str_email_invalido));
            isValid = false;
        }

        if (!textInputAniversario.getEditText().getText().toString().isEmpty()
                && !ValidadorAniversario.getInstance().ehValido(textInputAniversario.getEditText().getText().toString())) {
            textInputAniversario.setError(getString(R.string.str_formato_invalido));
            isValid = false;
        }

        return isValid;

    }

    /**
     * In both branches a new Contato is built from the current fields and returned; the contact
     * received through the intent is not modified.
     */
    private void addContact() {
        Contato contato = null;
        if (mContato != null) {
            contato = bindContato();
            finishContact(contato);
        } else {
            contato = bindContato();
            finishContact(contato);
        }
    }

    /**
     * Argument order is client code, name, hobby, team, phone, birthday, role, email, and it must
     * match Contato's constructor. Each value is trimmed by getString.
     */
    private Contato bindContato() {
        return new Contato(mCodigoCliente,
                getString(textInputNome),
                getString(textInputHobby), getString(textInputTime),
                getString(textInputTelefone), getString(textInputAniversario),
                getString(textInputCargo), getString(textInputEmail));
    }


    /**
     * The result must be set before finish() for the caller to receive RESULT_OK with the contact.
     */
    private void finishContact(Contato contato) {
        Intent intent = new Intent();
        intent.putExtra(ARG_CONTATO, contato);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * This overloads Activity.getString(int) by parameter type, so resource lookups such as
     * getString(R.string...) still reach the framework method.
     */
    private String getString(TextInputLayout editText) {
        return editText.getEditText().getText().toString().trim();
    }

    private String getText(String text) {
        return text != null ?  text : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null mContato means a new contact is being added.
        mCodigoCliente = getIntent().getStringExtra(ARG_CLIENTE);
        mContato = getIntent().getParcelableExtra(ARG_CONTATO);
        setContentView(R.layout.activity_cadastro_contato_cliente);
        bindViews();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_cadastro_cliente_salvar_editar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item triggers the save path. The click is consumed even when
                // validation fails, which leaves the screen open showing the errors.
                if (validaCampos()) {
                    addContact();
                }
                return true;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(R.string.str_add_contato);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

        // When editing, each field is pre-filled with the existing contact's trimmed value.
        if (mContato != null) {
            textInputNome.getEditText().setText(getText(mContato.getNome().trim()));
            textInputHobby.getEditText().setText(getText(mContato.getHobby().trim()));
            textInputTime.getEditText().setText(getText(mContato.getTime().trim()));
            textInputTelefone.getEditText().setText(getText(mContato.getTelefone().trim()));
            textInputAniversario.getEditText().setText(getText(mContato.getAniversario().trim()));
            textInputCargo.getEditText().setText(getText(mContato.getCargo().trim()));
            textInputEmail.getEditText().setText(getText(mContato.getEmail().trim()));
        }
    }

    private void bindViews() {
        textInputNome = findViewById(R.id.edit_text_nome);
        textInputTelefone = findViewById(R.id.edit_text_telefone);
        textInputEmail = findViewById(R.id.edit_text_email);
        textInputCargo = findViewById(R.id.edit_text_cargo);
        textInputHobby = findViewById(R.id.edit_text_hobby);
        textInputTime = findViewById(R.id.edit_text_time_futebol);
        textInputAniversario = findViewById(R.id.text_input_aniversario);
        // The birthday field gets a formatting watcher, and the phone mask is attached to the edit
        // text found by its own id.
        textInputAniversario.getEditText().addTextChangedListener(new AniversarioTextWatcher());
        editTextTelefone = findViewById(R.id.entTelefone);
        editTextTelefone.addTextChangedListener(new TelefoneTextWatcher(null));

        if (Param.getParam().isObrigaTelefoneContatos())
        {
            // Replaces the layout's phone hint with a fixed literal that marks the field as
            // required.
            textInputTelefone.setHint("Telefone *");
        }

    }
}
